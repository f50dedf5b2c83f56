package com.meldelio.model;

import com.meldelio.Constants;

/**
 * A video playback event of the video tracker; the event name may carry a detail after ':', as in
 * "keyframe:25".
 */
public class MoviePlaybackNotification implements Notification {

	private String videoName;
	private String eventName;
	private int position;
	private int duration;

	/**
	 * When they come from Tracker, position and duration are VideoView milliseconds.
	 */
	public MoviePlaybackNotification(String videoName, String eventName, int position, int duration) {
		this.videoName = videoName;
		this.eventName = eventName;
		this.position = position;
		this.duration = duration;
	}

	@Override
	public String getName() {
		// Every playback event shares this name; the kind of event is in getEventName.
		return Constants.NOTIFICATION_MOVIE_PLAYBACK;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getEventName() {
		return eventName;
	}

	public int getPosition() {
		return position;
	}

	public int getDuration() {
		return duration;
	}
}

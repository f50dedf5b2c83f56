package com.meldelio.video;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.VideoView;

import com.meldelio.Constants;
import com.meldelio.Meldelio;
import com.meldelio.Utils;
import com.meldelio.model.MoviePlaybackNotification;

/**
 * Follows one VideoView: reports its start, completion and close, and runs a Stalker on its own
 * thread for keyframes, pauses and resumes. Every report comes back to the creating thread as a
 * MoviePlaybackNotification.
 */
public class Tracker {

	private VideoView source;
	private String videoName;
	private Handler handler;
	private Stalker stalker;
	/**
	 * These are volatile because the Stalker's thread reads them while other threads set them.
	 */
	private volatile boolean paused = false;
	private volatile boolean complete = false;

	public Tracker(VideoView videoView) {
		this.source = videoView;
		// The name comes from VideoView's private mUri field, and is "undefined" when it is not
		// found.
		Object uri = Utils.getFieldValue(videoView, "mUri");
		this.videoName = (null == uri ? "undefined" : uri.toString());
		// A Handler built without a Looper binds to the creating thread, so the Tracker must be
		// created on a thread with a Looper. Notifications are evaluated there.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				Meldelio.evaluateNotification(new MoviePlaybackNotification(data.getString(Constants.MESSAGE_KEY_VIDEO_NAME),
						data.getString(Constants.MESSAGE_KEY_EVENT), data.getInt(Constants.MESSAGE_KEY_POSITION),
						data.getInt(Constants.MESSAGE_KEY_DURATION)));
			}
		};
		// the app's own completion listener still runs after ours
		final MediaPlayer.OnCompletionListener appListener = (MediaPlayer.OnCompletionListener) Utils.getFieldValue(videoView,
				"mOnCompletionListener");
		// The app's listener must be read before this call replaces it.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// complete is set before the report so the Stalker sees it.
				setComplete(true);
				handler.sendMessage(buildVideoMessage(videoName, Constants.VIDEO_EVENT_COMPLETE, getCurrentPosition(), getDuration()));
				if (null != appListener) {
					appListener.onCompletion(mp);
				}
			}
		});
		handler.sendMessage(buildVideoMessage(videoName, Constants.VIDEO_EVENT_START, getCurrentPosition(), getDuration()));
		// The keyframes are looked up by the video name.
		stalker = new Stalker(this, Meldelio.getVideoKeyframes(videoName));
		new Thread(stalker).start();
	}

	/**
	 * Message.obtain takes a pooled message, so each one is sent only once.
	 */
	public static Message buildVideoMessage(String videoName, String event, int position, int duration) {
		Bundle data = new Bundle();
		data.putString(Constants.MESSAGE_KEY_VIDEO_NAME, videoName);
		data.putString(Constants.MESSAGE_KEY_EVENT, event);
		data.putInt(Constants.MESSAGE_KEY_POSITION, position);
		data.putInt(Constants.MESSAGE_KEY_DURATION, duration);
		Message message = Message.obtain();
		message.setData(data);
		return message;
	}

	/**
	 * Stops the Stalker and reports the video closed.
	 */
	public void shutdown() {
		// The Stalker is told to stop first; the close report then carries the position at
		// shutdown.
		stalker.shutdown();
		handler.sendMessage(buildVideoMessage(videoName, Constants.VIDEO_EVENT_CLOSED, getCurrentPosition(), getDuration()));
	}

	public boolean isPlaying() {
		return source.isPlaying();
	}

	public int getCurrentPosition() {
		return source.getCurrentPosition();
	}

	public int getDuration() {
		return source.getDuration();
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public String getVideoName() {
		return videoName;
	}

	public Handler getHandler() {
		return handler;
	}

	public VideoView getSource() {
		return source;
	}
}

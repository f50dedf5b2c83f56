package com.meldelio.model;

/**
 * An event raised outside the app's own methods (video playback, ads), matched against the
 * config's notifications.
 */
public interface Notification {

	/**
	 * This name is matched against the config's notifications.
	 */
	String getName();
}

/*
 * A Notification whose name is always "Ad", carrying the ad event name passed to its constructor.
 */
package com.meldelio.model;

public class AdNotification implements Notification {

	private String name = "Ad";
	private String eventName;

	public AdNotification(String eventName){
		this.eventName = eventName;
	}

	@Override
	public String getName(){
		return name;
	}

	public String getEventName(){
		return this.eventName;
	}
}

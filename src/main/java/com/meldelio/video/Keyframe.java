/*
 * Marks a point in a video as a percentage of its length and records when it last fired, so a
 * poller can test positions against a window around that point.
 */
package com.meldelio.video;

public class Keyframe {
	
	private int percentage;
	private long lastTriggered;
	
	public Keyframe( int percentage ) {
		this.percentage = percentage;
	}
	
	public int[] getRange( int duration ) {
		// Example: 25 of a 10000 duration gives 2500, so the range is [2000, 3000].
		int nominal = this.percentage * duration / 100;
		
		int[] range = new int[2];
		range[0] = nominal - 500;
		range[1] = nominal + 500;
		
		return range;
		
	}

	public int getPercentage() {
		return this.percentage;
	}
	
	public long getLastTriggered() {
		return this.lastTriggered;
	}
	
	public void setLastTriggered( long time ) {
		this.lastTriggered = time;
	}
	
}

/*
 * Polls a Tracker once a second on its own thread and turns playback changes into resume, keyframe
 * and pause messages sent through the tracker's handler. It shares the paused and complete flags
 * with the Tracker: complete is cleared whenever playback is seen, and paused is set or cleared on
 * each transition. The last polled position and duration are kept so that a pause message reports
 * where playback stopped and a keyframe does not fire again while the position stays in its
 * window. The loop runs until shutdown() is called; anything thrown ends it and is logged.
 */
package com.meldelio.video;

import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class Stalker implements Runnable {
	
	/**
	 * Atomic, so a shutdown requested from another thread is seen by the polling loop.
	 */
	private AtomicBoolean shutdown;
	private int lastPosition;
	private int lastDuration;
	private List<Keyframe> keyframes;
	private Tracker tracker;
	
	public Stalker( Tracker tracker, List<Keyframe> keyframes ) {
		this.shutdown = new AtomicBoolean( false );
		// MIN_VALUE means no position has been polled yet, which blocks a pause message before
		// playback has ever started.
		this.lastPosition = Integer.MIN_VALUE;
		this.tracker = tracker;
		this.keyframes = keyframes;
	}
	
	public void shutdown() {
		this.shutdown.set( true );
	}
	
	public boolean isShutdown() {
		return this.shutdown.get();
	}
	
	public void run() {
		
		try{
		while( !isShutdown() ) {
			if( this.tracker.isPlaying() ) {
				// playing
				this.tracker.setComplete(false);
				
				int position = this.tracker.getCurrentPosition();
				int duration = this.tracker.getDuration();

				if( this.tracker.isPaused() ) {
					// we have resumed after pausing
					this.tracker.setPaused( false );
					Message pauseMessage = Tracker.buildVideoMessage( this.tracker.getVideoName(), "resume", position, duration );
					this.tracker.getHandler().sendMessage( pauseMessage );
				}
				for( Keyframe k : this.keyframes ) {
					int[] range = k.getRange( duration );
					if( range[0] <= position && position <= range[1] ) {
						long lastTime = k.getLastTriggered();
						long nowTime = System.currentTimeMillis();
						// A keyframe fires at most once per second, and not again while the position
						// stays in its window since the last poll.
						if( nowTime - lastTime > 1000 && !( range[0] <= this.lastPosition && this.lastPosition <= range[1] ) ) {
							// hasn't been triggered recently
							Message keyframeMessage = Tracker.buildVideoMessage( this.tracker.getVideoName(), "keyframe:" + k.getPercentage(), position, duration );
							this.tracker.getHandler().sendMessage( keyframeMessage );
							k.setLastTriggered( System.currentTimeMillis() );
							// Sends at most one keyframe message per poll, even when the windows
							// of several keyframes overlap the position.
							break;
						}
					}
				}
				this.lastPosition = position;
				this.lastDuration = duration;
				
			} else {
				// paused
				if( !this.tracker.isPaused() && this.lastPosition != Integer.MIN_VALUE && !this.tracker.isComplete() ) {
					// we have just started pausing
					this.tracker.setPaused( true );
					Message pauseMessage = Tracker.buildVideoMessage( this.tracker.getVideoName(), "pause", this.lastPosition, this.lastDuration );
					this.tracker.getHandler().sendMessage( pauseMessage );
				}
				
			}
			try{
				Thread.sleep( 1000 );
			} catch ( InterruptedException e ) {
				// ignored; the loop keeps polling until shutdown is requested
			}
		}
		} catch( Throwable t ) {
			Log.e( "MeldelioError", Log.getStackTraceString( t ) );
		}
	}

}

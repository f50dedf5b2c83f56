/*
 * Forwards four Cordova activity callbacks to MeldelioActivityHandler, passing the activity, an
 * event name and the callback's arguments, and only afterwards lets DroidGap run its own handling.
 */
package com.meldelio.model.cordova;

import android.content.Intent;
import android.os.Bundle;

import com.meldelio.model.activity.MeldelioActivityHandler;

import org.apache.cordova.DroidGap;

/**
 * Cordova activity that reports each overridden lifecycle callback to MeldelioActivityHandler
 * before handing it on to DroidGap.
 */
public class EDroidGap extends DroidGap {
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	// On a first launch savedInstanceState is null, so the handler receives a one-element
    	// array holding null rather than a null array.
    	MeldelioActivityHandler.onLifecycleMethod(this, "onCreate", new Object [] {savedInstanceState});
		super.onCreate(savedInstanceState);
	}
    @Override
    protected void onResume() {
    	MeldelioActivityHandler.onLifecycleMethod(this, "onResume", null);
        super.onResume();
    }
    @Override
    protected void onPause() {
    	MeldelioActivityHandler.onLifecycleMethod(this, "onPause", null);
        super.onPause();
    }
   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// This callback is reported under the name "onResult", and both codes arrive boxed as
    	// Integer objects.
    	MeldelioActivityHandler.onLifecycleMethod(this, "onResult", new Object [] {requestCode, resultCode, data});
    	super.onActivityResult(requestCode, resultCode, data);
	}
}

package com.meldelio.model.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity that reports each lifecycle callback to MeldelioActivityHandler before handing it on to
 * Activity.
 */
public class MeldelioActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The handler sees each event before Activity's own handling of it.
		MeldelioActivityHandler.onLifecycleMethod(this, "onCreate", new Object [] {savedInstanceState});
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onStart() {
		// Callbacks without arguments pass null, not an empty array.
		MeldelioActivityHandler.onLifecycleMethod(this, "onStart", null);
		super.onStart();
	}
	@Override
	protected void onRestart() {
		MeldelioActivityHandler.onLifecycleMethod(this, "onRestart", null);
		super.onRestart();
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
	protected void onStop() {
		MeldelioActivityHandler.onLifecycleMethod(this, "onStop", null);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		MeldelioActivityHandler.onLifecycleMethod(this, "onDestroy", null);
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reported under the name "onResult", so rules must match that name.
		MeldelioActivityHandler.onLifecycleMethod(this, "onResult", new Object [] {requestCode, resultCode, data});
		super.onActivityResult(requestCode, resultCode, data);
	}
}

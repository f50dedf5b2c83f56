package com.meldelio.model.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.meldelio.Constants;
import com.meldelio.Meldelio;

/**
 * Receives the lifecycle callbacks of the Meldelio base classes. The first activity created starts
 * the library with the client and app ids of the application's manifest meta-data; every callback
 * is then evaluated as an event.
 */
public class MeldelioActivityHandler {

	public static void onLifecycleMethod(Object source, String method, Object[] args) {
		try {
			// Every onCreate of an Activity calls bootstrap, not only the first.
			if (source instanceof Activity && Constants.ACTIVITY_CREATE.equals(method)) {
				Activity activity = (Activity) source;
				Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
						PackageManager.GET_META_DATA).metaData;
				// Without meta-data this throws; the exception is logged and the event is not
				// evaluated.
				Meldelio.bootstrap(activity, metaData.getString(Constants.CLIENT_ID), metaData.getString(Constants.APP_ID));
			}
			Meldelio.evaluateEvent(source, method, args);
		} catch (Exception e) {
			Log.e(Constants.ERROR_TAG, Log.getStackTraceString(e));
		}
	}
}

package com.brimeria.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meldelio.Utils;

import org.json.JSONObject;

import org.acra.ACRA;

/**
 * What the tests' host does besides Robolectric.
 */
public class Hosts {

    /**
     * @return the WebView of a Cordova activity
     */
    public static WebView appView(Activity activity) {
        // The content frame's first child is taken to be the Cordova WebView; any other first
        // child makes this cast throw ClassCastException.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * @return what a plugin last handed to the page of the activity for the callback id
     */
    public static String pageCallback(Activity activity, String callbackId) {
        String url = shadowOf(appView(activity)).getLastLoadedUrl();
        String prefix = "javascript:cordova.callbackSuccess(" + JSONObject.quote(callbackId) + ",";
        // Drops the prefix and the trailing ");" so only the argument is left. Returns null when
        // the last load was not a success callback for this id.
        return (url.startsWith(prefix) ? url.substring(prefix.length(), url.length() - 2) : null);
    }

    /**
     * ACRA starts once a JVM, and Robolectric makes a new Application for every test.
     */
    public static void resetAcra() {
        try {
            java.lang.reflect.Field application = Utils.getField(ACRA.class, "mApplication");
            application.setAccessible(true);
            // The field is static, so the target object is null. Clearing it lets the next test's
            // Application start ACRA again.
            application.set(null, null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for Apache Cordova 2.x's CordovaInterface (not served in the 2.x API this app calls):
 * what a plugin gets of its host activity.
 */
package org.apache.cordova.api;

import android.app.Activity;

/**
 * Cordova's interface has more methods than this.
 */
public interface CordovaInterface {

    Activity getActivity();
}

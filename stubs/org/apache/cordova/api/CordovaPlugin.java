/*
 * Stand-in for Apache Cordova 2.x's CordovaPlugin (not served in the 2.x API this app calls): a
 * plugin named in res/xml/config.xml, run by DroidGap when the page calls one of its actions.
 */
package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova's execute has a default returning false.
 */
public abstract class CordovaPlugin {

    public CordovaInterface cordova;

    /**
     * @return false for an action the plugin does not have
     */
    public abstract boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException;
}

/*
 * Stand-in for Apache Cordova 2.x's CallbackContext (not served in the 2.x API this app calls):
 * hands a plugin's result to the page that called it.
 */
package org.apache.cordova.api;

import android.webkit.WebView;

import org.json.JSONObject;

public class CallbackContext {

    private String callbackId;
    private WebView webView;

    public CallbackContext(String callbackId, WebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success(String message) {
        // Cordova sends a PluginResult instead; this loads a URL.
        webView.loadUrl("javascript:cordova.callbackSuccess(" + JSONObject.quote(callbackId) + ","
                + JSONObject.quote(message) + ");");
    }
}

package com.meldelio.socket;

import android.webkit.WebView;

/**
 * The object exposed to the tag page's JavaScript as "WebSocketFactory", bound to the page's
 * WebView.
 */
public class WebSocketFactory {

	private WebView webview;

	public WebSocketFactory(WebView webview) {
		// Keeps the WebView it was created for.
		this.webview = webview;
	}
}

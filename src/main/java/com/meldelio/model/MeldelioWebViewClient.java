package com.meldelio.model;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelio.Constants;
import com.meldelio.Meldelio;

/**
 * Watches the hidden tag page: a URL in the library's own scheme, meldelio://&lt;callback id&gt;/&lt;result&gt;,
 * is the page calling back and is not loaded; the tag page finishing marks the page loaded.
 */
public class MeldelioWebViewClient extends WebViewClient {

	private JavascriptProcessor jsProcessor;

	public MeldelioWebViewClient(JavascriptProcessor jsProcessor) {
		this.jsProcessor = jsProcessor;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(Constants.JS_COMM_PROTOCOL)) {
			// For example, the scheme followed by "42/a%20b" gives id "42" and result "a b". With
			// no slash, the whole rest is the id and the result is "".
			String callback = url.substring(Constants.JS_COMM_PROTOCOL.length());
			int slash = callback.indexOf('/');
			String id = (-1 == slash ? callback : callback.substring(0, slash));
			String result = (-1 == slash ? "" : Uri.decode(callback.substring(slash + 1)));
			jsProcessor.processCallback(id, result);
			// Returning true stops the WebView from loading the callback URL.
			return true;
		}
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Only an exact match of the tag page URL marks the page loaded; other loads do not.
		if (url.equals(Meldelio.getTagContainerUrl())) {
			Meldelio.setWaitingForWebview(false);
			Meldelio.webviewLoaded();
		}
	}
}

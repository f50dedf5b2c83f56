package com.meldelio.model;

/**
 * JavaScript for the tag page with the callback that takes the page's result for its id.
 */
public class JavascriptWithCallback {

	private String javascript;
	private JavascriptResultCallback callback;

	/**
	 * The id and the result flag are the caller's key and hint; only the script and the callback are
	 * kept.
	 */
	public JavascriptWithCallback(String id, String javascript, boolean hasResult, JavascriptResultCallback callback) {
		// Both are returned unchanged by the getters; nothing else of the call is kept.
		this.javascript = javascript;
		this.callback = callback;
	}

	public String getJavascript() {
		return javascript;
	}

	public JavascriptResultCallback getCallback() {
		return callback;
	}
}

package com.meldelio.model;

/**
 * Holds a JavascriptWithCallback while the page's answer is awaited.
 */
public class JavascriptWithCallbackQueueItem {

	private JavascriptWithCallback payload;

	public JavascriptWithCallbackQueueItem(JavascriptWithCallback payload) {
		// Wraps the payload; getPayload returns this same instance.
		this.payload = payload;
	}

	public JavascriptWithCallback getPayload() {
		return payload;
	}
}

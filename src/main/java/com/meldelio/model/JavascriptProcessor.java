package com.meldelio.model;

/**
 * Sends JavaScript to the tag page and routes the page's callbacks to their registered handlers.
 */
public interface JavascriptProcessor {

	void process(String javascript);

	void process(JavascriptWithCallback payload);

	/**
	 * Registers a callback for an id without sending script; processCallback later delivers by id.
	 */
	void addCallbackForIdWithoutProcessingJS(String id, JavascriptResultCallback callback);

	void processCallback(String id, String result);
}

package com.meldelio.model;

/**
 * Receives the result the tag page sends back for a callback id.
 */
public interface JavascriptResultCallback {

	/**
	 * Gets the URL-decoded text after the id, or "" when there is none.
	 */
	void process(String result);
}

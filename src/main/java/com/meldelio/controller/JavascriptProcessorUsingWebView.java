/*
 * Runs JavaScript strings in a WebView and delivers results to registered callbacks. The class is
 * itself a Handler: process packs the script into a Message and handleMessage calls loadUrl on the
 * thread whose Looper the handler is bound to. Callbacks are stored by id in a map. When the page
 * reports a result, processCallback looks up the id, removes the entry and invokes the callback.
 * process(JavascriptWithCallback) only runs the script; its callback must be registered separately
 * through addCallbackForIdWithoutProcessingJS.
 */
package com.meldelio.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.meldelio.Meldelio;
import com.meldelio.model.JavascriptProcessor;
import com.meldelio.model.JavascriptResultCallback;
import com.meldelio.model.JavascriptWithCallback;
import com.meldelio.model.JavascriptWithCallbackQueueItem;

import java.util.HashMap;
import java.util.Map;

public class JavascriptProcessorUsingWebView extends Handler implements
		JavascriptProcessor {
	/**
	 * Bundle key shared by process, which writes the script, and handleMessage, which reads it
	 * back.
	 */
	private static String KEY_JS = "js";

	private WebView webview;
	/**
	 * Pending callbacks keyed by id. An entry is removed when its result arrives, so each callback
	 * fires at most once, and registering an id again replaces the earlier callback.
	 */
	private Map<String, JavascriptWithCallbackQueueItem> javascriptQueue;

	public JavascriptProcessorUsingWebView(WebView webview) {
		this.webview = webview;
		javascriptQueue = new HashMap<String, JavascriptWithCallbackQueueItem>();
	}

	@Override
	public void handleMessage(Message msg) {
		String js = msg.getData().getString(KEY_JS);
		// The "javascript:" prefix makes loadUrl evaluate the script in the current page instead
		// of navigating away.
		webview.loadUrl("javascript:" + js);
	}

	@Override
	public void process(String javascript) {
		// In privacy mode the script is dropped silently and no message is queued.
		if (!Meldelio.isPrivacyMode()) {
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString(KEY_JS, javascript);
			msg.setData(bundle);
			// Queued rather than run directly, so loadUrl happens in handleMessage on the
			// handler's Looper thread, not on the caller's thread.
			sendMessage(msg);
		}
	}

	@Override
	public void process(JavascriptWithCallback payload) {
		process(payload.getJavascript());
	}

	@Override
	public void addCallbackForIdWithoutProcessingJS(String id,
			JavascriptResultCallback callback) {
		// Wrap up the payload & callback for later retrieval and execution
		JavascriptWithCallback jsWithCallback = new JavascriptWithCallback(id,
				null, false, callback);
		JavascriptWithCallbackQueueItem queueItem = new JavascriptWithCallbackQueueItem(
				jsWithCallback);
		javascriptQueue.put(id, queueItem);
	}

	@Override
	public void processCallback(String id, String result) {
		// A result for an unknown id is ignored. Any exception, including one thrown by the
		// callback, is logged and not rethrown.
		try {
			// If the ID from the JS callback is in the queue, retrieve the
			// queue item from the hashmap
			if (true == javascriptQueue.containsKey(id)) {
				// Remove the associated payload/callback from the javascript
				// queue
				JavascriptWithCallbackQueueItem item = javascriptQueue
						.remove(id);

				JavascriptWithCallback payload = item.getPayload();
				JavascriptResultCallback callback = payload.getCallback();

				// Execute the callback with the result
				callback.process(result);
			}
		} catch (Exception e) {
			Log.e("MeldelioError", Log.getStackTraceString(e));
		}
	}
}

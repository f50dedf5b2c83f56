package com.meldelio.model;

import java.io.Serializable;
import java.util.Date;

/**
 * JavaScript waiting in a queue for the tag page, with the rule that made it and the context
 * params of the moment. Saved with the queues, so it is Serializable.
 */
public class QueueItem implements Serializable {

	/**
	 * Changing this makes queues saved earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String js;
	private String ruleId;
	private Date date;
	private String params;

	public QueueItem(String js, String ruleId, Date date, String params) {
		this.js = js;
		this.ruleId = ruleId;
		this.date = date;
		this.params = params;
	}

	/**
	 * @return the js, escaped to sit inside a double-quoted JavaScript string
	 */
	public String getJs() {
		// Backslashes go first, or the escapes added for quotes would be doubled. For example, a"b
		// becomes a\"b.
		return js.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * @return the params, escaped to sit inside a single-quoted JavaScript string
	 */
	public String getJSParams() {
		return params.replace("\\", "\\\\").replace("'", "\\'");
	}
}

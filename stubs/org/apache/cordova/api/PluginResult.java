/*
 * Stand-in for the Cordova 2.x API (no registry serves it): a status and a message, JSON-encoded
 * for the page. A result without a message carries its status name.
 */
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {

	public enum Status {
		NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
	}

	private final Status status;
	private final String encodedMessage;

	public PluginResult(Status status) {
		this(status, status.name());
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.encodedMessage = JSONObject.quote(message);
	}

	public PluginResult(Status status, JSONObject message) {
		this.status = status;
		this.encodedMessage = message.toString();
	}

	/** The page's call that carries this result to the callback with the given id. */
	String toJavascript(String callbackId) {
		return "javascript:cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
				+ (status == Status.OK) + "," + status.ordinal() + "," + encodedMessage + ")";
	}
}

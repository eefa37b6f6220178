/*
 * Stand-in for the Cordova 2.x API (no registry serves it): answers one call of the page, once,
 * as a javascript: call loaded into the activity's WebView on the UI thread.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;

public class CallbackContext {

	private final String callbackId;
	private final Activity activity;
	private final WebView webView;
	private boolean finished;

	public CallbackContext(String callbackId, Activity activity, WebView webView) {
		this.callbackId = callbackId;
		this.activity = activity;
		this.webView = webView;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public synchronized void sendPluginResult(PluginResult result) {
		if (finished) {
			return;
		}
		finished = true;
		final String url = result.toJavascript(callbackId);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}

	public void success(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(JSONObject message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void error(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}

	public void error(JSONObject message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}
}

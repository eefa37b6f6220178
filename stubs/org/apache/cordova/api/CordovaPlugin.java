/*
 * Stand-in for the Cordova 2.x API (no registry serves it): the base of a plugin that answers
 * through a CallbackContext. PluginManager creates it and gives it the activity and the WebView.
 */
package org.apache.cordova.api;

import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

	public CordovaInterface cordova;
	public WebView webView;

	/** Runs an action called by the page; false means the action is not handled. */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}

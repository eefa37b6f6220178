package com.braravel.plugins.webhistory;

import android.util.Log;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Android implementation of a Cordova plugin for managing the history.
 */
public class WebHistoryPlugin extends CordovaPlugin {

	private static final String TAG = WebHistoryPlugin.class.getSimpleName();

	@Override
	public boolean execute(String action, final JSONArray args,
			final CallbackContext callbackContext) {
		boolean handled = true;

		// Both actions touch the WebView, so they run on the UI thread. execute returns true at
		// once and the result arrives later through callbackContext.
		if (action.equals("clear_history")) {
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					clearHistory(callbackContext);
				}
			});
		} else if (action.equals("go_back")) {
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					goBack(callbackContext, args);
				}
			});
		} else {
			// Returning false for any other action lets Cordova report it as unhandled.
			handled = false;
		}

		return handled;
	}

	/**
	 * Clears the current webViews history. Called via Cordova.exec() from
	 * JavaScript.
	 * 
	 * @param callbackContext
	 */
	private void clearHistory(CallbackContext callbackContext) {
		try {
			this.webView.clearHistory();
			callbackContext.success();
		} catch (Exception e) {
			callbackContext.error("exception: " + e.getMessage());
		}
	}

	/**
	 * Calls goBack() if not exiting the activity, else finishes the activity.
	 * Called via Cordova.exec() from JavaScript.
	 * 
	 * @param callbackContext
	 */
	private void goBack(CallbackContext callbackContext,
			final JSONArray args) {
		try {
			// args[0] must be a boolean. If it is missing or of another type, getBoolean throws
			// and the error callback fires.
			final boolean topLevel = args.getBoolean(0);
			Log.v(TAG, "In back; topLevel = " + topLevel);
			// At the top level, finishing the activity takes the place of history navigation.
			if (topLevel) {
				 this.cordova.getActivity().finish();
			} else {
				webView.goBack();
			}
			callbackContext.success();
		} catch (JSONException e) {
			callbackContext.error("exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

}

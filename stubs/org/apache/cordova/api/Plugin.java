/*
 * Stand-in for the Cordova 2.x API (no registry serves it): an old-style plugin, which returns
 * its PluginResult; the result goes back to the page the way a CallbackContext sends it.
 */
package org.apache.cordova.api;

import org.json.JSONArray;

public abstract class Plugin extends CordovaPlugin {

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		callbackContext.sendPluginResult(execute(action, args, callbackContext.getCallbackId()));
		return true;
	}
}

/*
 * A Cordova plugin that shares content through an Android ACTION_SEND intent. execute reads
 * subject, text and mimeType from the first JSON argument and passes them to doSendIntent. It then
 * reports OK, or JSON_EXCEPTION if parsing fails.
 */
package com.gardarix.plugins.share;

import android.content.Intent;
import android.text.Html;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Share extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		PluginResult pluginResult = null;
		try {
			// The action name is never checked, so every call shares. A missing object or key
			// throws JSONException before any intent is sent.
			JSONObject jo = args.getJSONObject(0);
			doSendIntent(jo.getString("subject"), jo.getString("text"), jo.getString("mimeType"));
			pluginResult = new PluginResult(PluginResult.Status.OK);
		} catch (JSONException e) {
			pluginResult = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
		return pluginResult;
	}
	
	/*
	 * Starts a send intent for sharing the given subject and text in the given mime type
	 */
	private void doSendIntent(String subject, String text, String mimeType) {
		final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		// null check in case no mimeType passed
		if (mimeType != null) {
			sendIntent.setType(mimeType);
		} else {
			sendIntent.setType("text/plain");
		}
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject );
		// HTML text is parsed by Html.fromHtml, so "<b>Hi</b>" is sent as bold "Hi" rather than
		// raw tags.
		if (mimeType.contains("text/html")) {
	        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(text));
		} else {
	        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		}
		// Launches with request code 0 and this plugin as the result receiver.
		this.cordova.startActivityForResult(this, sendIntent, 0);
	}
}

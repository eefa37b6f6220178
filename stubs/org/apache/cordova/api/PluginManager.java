/*
 * Stand-in for the Cordova 2.x API (no registry serves it): the plugin registry. It reads the
 * plugin names and classes from res/xml/config.xml and is the JavaScript interface through
 * which the page calls them; each plugin is created once and given the activity and WebView.
 */
package org.apache.cordova.api;

import android.content.res.XmlResourceParser;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class PluginManager {

	private final CordovaInterface ctx;
	private final WebView webView;
	private final Map<String, String> classNames = new HashMap<String, String>();
	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

	public PluginManager(WebView webView, CordovaInterface ctx) {
		this.ctx = ctx;
		this.webView = webView;
		XmlResourceParser xml = ctx.getActivity().getResources().getXml(ctx.getActivity().getResources()
				.getIdentifier("config", "xml", ctx.getActivity().getPackageName()));
		try {
			for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlPullParser.START_TAG && xml.getName().equals("plugin")) {
					classNames.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("res/xml/config.xml cannot be read", e);
		} finally {
			xml.close();
		}
	}

	/** Called by the page: runs the action of the named plugin; the answer carries callbackId. */
	@JavascriptInterface
	public void exec(String service, String action, String callbackId, String argsJson) {
		CallbackContext callbackContext = new CallbackContext(callbackId, ctx.getActivity(), webView);
		CordovaPlugin plugin = getPlugin(service);
		try {
			if (plugin == null) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
			} else if (!plugin.execute(action, new JSONArray(argsJson), callbackContext)) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
			}
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
		}
	}

	private synchronized CordovaPlugin getPlugin(String service) {
		CordovaPlugin plugin = plugins.get(service);
		if (plugin == null && classNames.containsKey(service)) {
			try {
				plugin = (CordovaPlugin) Class.forName(classNames.get(service)).newInstance();
			} catch (Exception e) {
				return null;
			}
			plugin.cordova = ctx;
			plugin.webView = webView;
			plugins.put(service, plugin);
		}
		return plugin;
	}
}

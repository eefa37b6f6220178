/*
 * Stand-in for Cordova 2.x's DroidGap (no registry serves that API): an activity that shows a
 * WebView, with the splash screen, load timeout and errorUrl that its properties set, the
 * plugins of res/xml/config.xml behind the "_cordovaNative" JavaScript interface, and activity
 * results handed to the plugin that asked for them.
 */
package org.apache.cordova;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.io.IOException;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginManager;

public class DroidGap extends Activity implements CordovaInterface {

	private static final String ASSETS = "file:///android_asset/";

	public WebView appView;
	private Dialog splashDialog;
	private final Bundle properties = new Bundle();
	private final Handler handler = new Handler();
	private CordovaPlugin activityResultCallback;
	private boolean pageLoaded;
	private int loads;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				pageLoaded = true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				DroidGap.this.onReceivedError(errorCode, description, failingUrl);
			}
		});
		appView.addJavascriptInterface(new PluginManager(appView, this), "_cordovaNative");
		setContentView(appView);
	}

	public void setIntegerProperty(String name, int value) {
		properties.putInt(name, value);
	}

	public void setStringProperty(String name, String value) {
		properties.putString(name, value);
	}

	/** Shows the "splashscreen" drawable for up to time ms and loads the url. */
	public void loadUrl(String url, int time) {
		int splash = properties.getInt("splashscreen");
		if (splash != 0) {
			ImageView image = new ImageView(this);
			image.setImageResource(splash);
			splashDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			splashDialog.setContentView(image);
			splashDialog.setCancelable(false);
			splashDialog.show();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					splashDialog.dismiss();
				}
			}, time);
		}
		loadUrl(url);
	}

	/** Loads the url; a missing asset, or no page after "loadUrlTimeoutValue" ms, is an error. */
	public void loadUrl(final String url) {
		if (url.startsWith(ASSETS)) {
			try {
				getAssets().open(url.substring(ASSETS.length())).close();
			} catch (IOException e) {
				onReceivedError(WebViewClient.ERROR_FILE_NOT_FOUND, "File not found", url);
				return;
			}
		}
		final int load = ++loads;
		pageLoaded = false;
		appView.loadUrl(url);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!pageLoaded && load == loads) {
					onReceivedError(WebViewClient.ERROR_TIMEOUT,
							"The connection to the server was unsuccessful.", url);
				}
			}
		}, properties.getInt("loadUrlTimeoutValue", 20000));
	}

	/** A page did not load: errorUrl, when set, is shown instead. */
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		String errorUrl = properties.getString("errorUrl");
		if (errorUrl != null && !errorUrl.equals(failingUrl)) {
			appView.loadUrl(errorUrl);
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (splashDialog != null) {
			splashDialog.dismiss();
		}
		super.onDestroy();
	}

	public void endActivity() {
		finish();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		activityResultCallback = command;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		CordovaPlugin callback = activityResultCallback;
		activityResultCallback = null;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}
}

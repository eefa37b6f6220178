package com.brareno.baseactivity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Set;

import org.apache.cordova.DroidGap;

/**
 * <p>
 * Base activity for the apps. Provides base-level activity lifecycle
 * methods and implementation. This class should not be implemented directly.
 * Rather, pick one of the "BrareNoActivity*" classes for your application.
 * 
 */

public class BaseBrareNoActivity extends DroidGap {

	static final String TAG = BaseBrareNoActivity.class.getSimpleName();
	boolean loadError = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		// On a push launch, the page load is deferred to onStart; otherwise it starts here.
		if (bundle != null && bundle.containsKey("push")) {
			Log.v(TAG,
					"extras not null, key set should contain push, not starting cordova from onCreate");
			Set<String> keyset = bundle.keySet();
			for (String key : keyset)
				Log.v(TAG, "key = " + key);
		} else {
			startCordova();
			Log.v(TAG, "intent extras is null, starting cordova from onCreate");
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		Bundle bundle = this.getIntent().getExtras();
		// On a push launch, the page loads here. Clearing "push" afterwards keeps later onStart
		// calls from reloading it.
		if (bundle != null && bundle.containsKey("push")) {
			startCordova();
			Log.v(TAG, "started by push notification, reloading webview");
			bundle.clear();
			getIntent().removeExtra("push");
		}

		// start flurry session
		Context context = getApplicationContext();
		String flurryKey = context.getResources().getString(
				R.string.flurry_api_key);
		// An empty key in resources disables Flurry sessions.
		if (flurryKey.length() > 0)
			FlurryAgent.onStartSession(context, flurryKey);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// end flurry session
		FlurryAgent.onEndSession(this);
		// if loadError is true then the page failed to load, so the activity
		// is ended.
		if (loadError) {
			super.endActivity();
		}
		loadError = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onReceivedError(int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(errorCode, description, failingUrl);
		loadError = true;
	}
	
	private void startCordova() {
        super.setIntegerProperty("splashscreen", R.drawable.splash);
        // If the page has not loaded after 20000 ms, errorUrl is shown.
        super.setIntegerProperty("loadUrlTimeoutValue", 20000);
        super.setStringProperty("errorUrl", "file:///android_asset/www/error.html");
        // The second argument keeps the splash screen up for as long as 25000 ms while index.html
        // loads.
        super.loadUrl("file:///android_asset/www/index.html", 25000);
	}
}

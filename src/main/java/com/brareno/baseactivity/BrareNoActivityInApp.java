/*
 * Adds in-app billing to the base activity's lifecycle. The shared InAppBillingPlugin instance is
 * initialised after the base creation, cleaned up after the base destruction, and given every
 * activity result once the base class has seen it.
 */
package com.brareno.baseactivity;

import android.content.Intent;
import android.os.Bundle;

import com.norrirex.ngin.billing.InAppBillingPlugin;

/**
 * <p>
 * Activity class for apps support in-app billing
 * 
 */

public class BrareNoActivityInApp extends BaseBrareNoActivity {
	private final InAppBillingPlugin inApp = InAppBillingPlugin.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inApp.initializeInAppBilling(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		inApp.cleanUp();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		inApp.handleActivityResult (requestCode, resultCode, data);
	}
}

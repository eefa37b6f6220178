/*
 * Combines push registration and in-app billing on top of the base activity. onCreate hands the
 * launching intent's extras to PushNotificationPlugin, registers for push, then initialises
 * billing. Destruction and activity results go to the billing plugin after the base class has
 * handled them.
 */
package com.brareno.baseactivity;

import android.content.Intent;
import android.os.Bundle;

import com.norrirex.ngin.billing.InAppBillingPlugin;
import com.norrirex.ngin.push.PushNotificationPlugin;

/**
 * <p>
 * Activity class for apps support in-app billing and Google Play push notifications
 * 
 */

public class BrareNoActivityInAppPush extends BaseBrareNoActivity {
	private final InAppBillingPlugin inApp = InAppBillingPlugin.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushNotificationPlugin.setPushNotificationData(this.getIntent()
				.getExtras());
		PushNotificationPlugin.registerPushNotification(this);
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

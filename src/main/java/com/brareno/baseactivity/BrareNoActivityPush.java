package com.brareno.baseactivity;

import android.os.Bundle;

import com.norrirex.ngin.push.PushNotificationPlugin;

/**
 * <p>
 * Activity class for apps that use Google Play push notifications
 * 
 */

public class BrareNoActivityPush extends BaseBrareNoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Launch extras, which may be null, go to the push plugin before registration.
		PushNotificationPlugin.setPushNotificationData(this.getIntent()
				.getExtras());
		PushNotificationPlugin.registerPushNotification(this);
	}
}

/*
 * Handles an incoming push message by recording beltanorActivity as the activity class, then
 * handing the message to the base service's onMessage.
 */
package com.beltanor.sport.android;

import android.content.Context;
import android.content.Intent;

import com.norrirex.ngin.push.BaseGCMIntentService;

public class GCMIntentService extends BaseGCMIntentService {


	@Override
	protected void onMessage(Context context, Intent intent) {
		activityClass = beltanorActivity.class;
		super.onMessage(context, intent);
	}
}

/*
 * Stand-in for the GCM client library (no registry serves it): the service that GCM's
 * broadcasts reach, which stores or clears the registration id and calls the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	/** Called for SERVICE_NOT_AVAILABLE; true registers again with getSenderIds. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	protected String[] getSenderIds(Context context) {
		throw new IllegalStateException("sender id(s) not set");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else if (intent.getStringExtra("unregistered") != null) {
				String oldId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldId);
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				if (onRecoverableError(context, error)) {
					// Registers again at once; the GCM client library instead schedules the retry
					// with a growing backoff delay.
					GCMRegistrar.register(context, getSenderIds(context));
				}
			} else if (error != null) {
				onError(context, error);
			}
		}
	}
}

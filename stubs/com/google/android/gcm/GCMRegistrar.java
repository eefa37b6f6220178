/*
 * Stand-in for the GCM client library (no registry serves it): checks that the device and the
 * app's manifest can take push, keeps the registration id, and sends the registration request
 * to Google's services framework the way a device does. Google's GCM server is not rebuilt:
 * whoever plays it answers with a REGISTRATION broadcast.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";
	static final String GSF_PACKAGE = "com.google.android.gsf";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Throws when the device has no Google services framework to talk to GCM. */
	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	/** Throws when the manifest lacks the C2D_MESSAGE permission or a receiver guarded by SEND. */
	public static void checkManifest(Context context) {
		String packageName = context.getPackageName();
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPermissionInfo(packageName + ".permission.C2D_MESSAGE", 0);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission "
					+ packageName + ".permission.C2D_MESSAGE");
		}
		for (String action : new String[] {ACTION_REGISTRATION, ACTION_RECEIVE}) {
			boolean found = false;
			for (ResolveInfo receiver : packageManager.queryBroadcastReceivers(
					new Intent(action).setPackage(packageName), 0)) {
				found |= PERMISSION_SEND.equals(receiver.activityInfo.permission);
			}
			if (!found) {
				throw new IllegalStateException("No receiver guarded by " + PERMISSION_SEND
						+ " for action " + action);
			}
		}
	}

	/** Sends the registration request; the answer comes as a REGISTRATION broadcast. */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTER);
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(PROPERTY_REG_ID, regId).commit();
	}
}

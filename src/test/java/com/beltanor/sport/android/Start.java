/*
 * Starts the app the way Android would and then plays the -Dsteps script, by default "launch;
 * stop". After each step, report() runs the services that were started and prints the requests
 * sent to other packages, the activities started, new notifications and any change to the WebView
 * URL. The script keeps one current activity in controller, so page, load, overlay and stop need
 * an earlier launch or tap. Step words are split on spaces with a limit of four, so a page step's
 * JSON may contain spaces.
 */
package com.beltanor.sport.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app under Robolectric the way Android starts it, then runs the steps given in
 * -Dsteps (separated by ';') and prints what each did, with the app's log:
 * launch [activity class] (default: the launcher's activity), tap (the last notification),
 * page SERVICE ACTION [JSON args] (the page calls a plugin), gcm REGISTRATION|RECEIVE
 * [key=value ...] (GCM's server broadcasts to the app), load URL, overlay (a dialog covers the app
 * and goes), stop (the user leaves).
 * Not a test: README's start command runs it on demand.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The activity from the latest launch or tap; stop destroys it but keeps it here.
	 */
	private ActivityController<DroidGap> controller;
	/**
	 * The URL last printed, so report prints only changes.
	 */
	private String lastUrl;
	/**
	 * Makes each page call's callback id unique, as Share0, then Share1.
	 */
	private int calls;
	/**
	 * How many notifications report has already printed.
	 */
	private int notifications;

	@Test
	public void run() throws Exception {
		// Sends the app's log to the console, interleaved with the step output.
		ShadowLog.stream = System.out;
		// A phone with Google Play has Google's services framework, which GCM needs.
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);
		// Steps are separated by ';' and trimmed, so "launch; stop" is two steps.
		for (String step : System.getProperty("steps", "launch; stop").split(";")) {
			// The limit of four keeps everything after the action as one argument word, for
			// example "page Share share [{...}]".
			String[] words = step.trim().split(" +", 4);
			System.out.println("\n>>> " + step.trim());
			if (words[0].equals("launch")) {
				launch(words.length > 1 ? new Intent(app, Class.forName(words[1]))
						: app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			} else if (words[0].equals("tap")) {
				// Relaunches with the intent saved in the newest notification; with none posted,
				// lastNotification throws.
				launch(shadowOf(lastNotification().contentIntent).getSavedIntent());
			} else if (words[0].equals("page")) {
				((PluginManager) shadowOf(controller.get().appView).getJavascriptInterface("_cordovaNative"))
						.exec(words[1], words[2], words[1] + calls++, words.length > 3 ? words[3] : "[]");
			} else if (words[0].equals("gcm")) {
				Intent broadcast = new Intent("com.google.android.c2dm.intent." + words[1]);
				broadcast.addCategory(app.getPackageName());
				// Scans every word of the step, so key=value pairs can appear anywhere; a value
				// cannot contain spaces, and splitting with a limit of two keeps any '=' inside
				// the value, so "alert=a=b" gives alert with "a=b".
				for (String extra : step.trim().split(" +")) {
					if (extra.contains("=")) {
						broadcast.putExtra(extra.split("=", 2)[0], extra.split("=", 2)[1]);
					}
				}
				app.sendBroadcast(broadcast);
			} else if (words[0].equals("load")) {
				controller.get().loadUrl(words[1]);
			} else if (words[0].equals("overlay")) {
				// A dialog covering the app pauses the activity, and its going away resumes it.
				controller.pause().resume();
			} else if (words[0].equals("stop")) {
				controller.pause().stop();
				// Shows whether stopping ended the activity before destroy ends it in every case.
				System.out.println("activity finishing after stop: " + controller.get().isFinishing());
				controller.destroy();
			}
			report();
		}
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent) throws Exception {
		System.out.println("starting " + describe(intent));
		controller = Robolectric.buildActivity(
				(Class<DroidGap>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		// Reset so the new activity's first URL is printed even if it matches the last one.
		lastUrl = null;
		System.out.println("splash screen showing: "
				+ (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
	}

	/** Runs the app's services that were started, and prints what else the app asked for. */
	private void report() {
		// Delivers pending broadcasts so the services they start are queued, then runs
		// GCMIntentService on its worker looper as AppTest does.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
				System.out.println("GCMIntentService runs " + describe(intent));
				ServiceController<GCMIntentService> service =
						Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
				shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
				service.destroy();
			} else {
				System.out.println("service request sent: " + describe(intent));
			}
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			System.out.println("activity started: " + describe(intent));
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Counts up to the current total, so each step prints only notifications posted since the
		// last report.
		for (; notifications < shadowOf(manager).getAllNotifications().size(); notifications++) {
			Notification notification = lastNotification();
			System.out.println("notification posted: " + notification.extras.get(Notification.EXTRA_TITLE)
					+ " / " + notification.extras.get(Notification.EXTRA_TEXT) + ", tap opens "
					+ describe(shadowOf(notification.contentIntent).getSavedIntent()));
		}
		// No URL before the first launch; a javascript: URL is a plugin's answer to the page.
		String url = controller == null ? null : shadowOf(controller.get().appView).getLastLoadedUrl();
		if (url != null && !url.equals(lastUrl)) {
			System.out.println((url.startsWith("javascript:") ? "answer to the page: " : "WebView loaded: ") + url);
			lastUrl = url;
		}
	}

	private Notification lastNotification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The newest notification in the shadow's list; with none posted, get(-1) throws.
		return shadowOf(manager).getAllNotifications().get(shadowOf(manager).getAllNotifications().size() - 1);
	}

	/**
	 * The intent's own text followed by each extra as key=value.
	 */
	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(intent.toString());
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				text.append(' ').append(key).append('=').append(intent.getExtras().get(key));
			}
		}
		return text.toString();
	}
}

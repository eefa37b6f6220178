/*
 * Runs the app under Robolectric and checks what it does through three paths: launching its
 * activities with ActivityController, calling Cordova plugins through the "_cordovaNative"
 * JavaScript interface and reading back the javascript: answer URL, and sending GCM broadcasts.
 * Robolectric only records the services an app starts, so runServices must follow every launch and
 * broadcast: it runs GCMIntentService by hand. It also collects requests sent to other packages
 * into the shared requests list, which tests clear before counting new ones.
 */
package com.beltanor.sport.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.brareno.baseactivity.BrareNoActivityInApp;
import com.brareno.baseactivity.BrareNoActivityInAppPush;
import com.norrirex.ngin.billing.InAppBillingPlugin;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.PluginManager;
import org.junit.Before;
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

/** The app's jobs, through its activities, the page's plugin calls and GCM's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * The page the launcher activity loads; webHistory also pushes it as a history entry.
	 */
	private static final String INDEX = "file:///android_asset/www/index.html";
	/**
	 * The extra keys a push carries through to the page, in the order the startup_args JSON is
	 * expected to list them.
	 */
	private static final String[] IDS = {"team_id", "gallery_id", "photo_id", "post_id", "game_id",
			"event_id", "article_id", "video_id"};

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Service intents with no component, such as the REGISTER request GCMRegistrar.register sends
	 * to the gsf package; runServices fills it and tests clear it before counting.
	 */
	private final List<Intent> requests = new ArrayList<Intent>();

	/**
	 * GCMRegistrar.checkDevice throws when com.google.android.gsf is not installed, so every test
	 * runs on a device that has it.
	 */
	@Before
	public void deviceWithGoogleServices() {
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);
	}

	/**
	 * The activity class comes from the intent's component, so the intent must be explicit;
	 * setup() drives create through resume, and runServices then runs whatever startup asked for,
	 * such as push registration.
	 */
	@SuppressWarnings("unchecked")
	private ActivityController<DroidGap> launch(Intent intent) throws Exception {
		ActivityController<DroidGap> controller = Robolectric.buildActivity(
				(Class<DroidGap>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		runServices();
		return controller;
	}

	/**
	 * The intent for the manifest's launcher activity.
	 */
	private ActivityController<DroidGap> launch() throws Exception {
		return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** The page calls a plugin; returns the answer's "ok,status,message". */
	private String page(DroidGap activity, String service, String action, String args) {
		// The object DroidGap.onCreate registered on its WebView.
		PluginManager bridge = (PluginManager) shadowOf(activity.appView).getJavascriptInterface("_cordovaNative");
		// The callback id is the service name, so the answer URL can be recognised by its opening.
		bridge.exec(service, action, service, args);
		// Idling the main looper runs any answer posted to it before the URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		String url = shadowOf(activity.appView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("javascript:cordova.callbackFromNative(\"" + service + "\","));
		// Keeps what follows the first comma, which the assert places just after the quoted
		// service, and drops the last character; a URL ending in "Share",true,1,"OK") gives
		// true,1,"OK".
		return url.substring(url.indexOf(',') + 1, url.length() - 1);
	}

	/** GCM's server broadcasts to the app; the service it starts runs. */
	private void gcm(String action, String... extras) {
		// GCM's server adds the app's package as the category; the extras come as key, value
		// pairs, so an odd count throws at extras[i + 1].
		Intent intent = new Intent("com.google.android.c2dm.intent." + action).addCategory(app.getPackageName());
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// The manifest's GCMBroadcastReceiver turns this into a start of GCMIntentService, which
		// runServices then runs.
		app.sendBroadcast(intent);
		runServices();
	}

	private void runServices() {
		// Delivers pending broadcasts first, so the services they start are in the queue.
		shadowOf(Looper.getMainLooper()).idle();
		// Drains the queue; running a service can start more, as a SERVICE_NOT_AVAILABLE error
		// sends a new REGISTER request.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (intent.getComponent() == null) {
				requests.add(intent);
				continue;
			}
			// Every explicit service start is expected to be GCMIntentService.
			assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
			ServiceController<GCMIntentService> service =
					Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
			// An IntentService handles its intent on its own worker looper, so that looper is
			// idled to run onHandleIntent before destroy.
			shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
			service.destroy();
		}
	}

	private boolean logged(String tag, String message) {
		// Matches the whole message for the tag, not a prefix.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void launcherShowsSplashLoadsIndexStartsFlurryAndRegistersForPush() throws Exception {
		ActivityController<DroidGap> controller = launch();
		assertTrue(controller.get() instanceof beltanorActivity);
		assertEquals(INDEX, shadowOf(controller.get().appView).getLastLoadedUrl());
		// setup() left the splash dialog showing; its content's first child is the image the
		// "splashscreen" property named.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ImageView splash = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.splash, shadowOf(splash.getDrawable()).getCreatedFromResId());
		assertTrue(logged("FlurryAgent", "session started for " + app.getPackageName()
				+ " with key " + app.getString(R.string.flurry_api_key)));

		// Startup sent exactly one registration request, addressed to the gsf package, with the
		// project id as sender.
		assertEquals(1, requests.size());
		assertEquals("com.google.android.c2dm.intent.REGISTER", requests.get(0).getAction());
		assertEquals("com.google.android.gsf", requests.get(0).getPackage());
		assertEquals(app.getString(R.string.push_project_id), requests.get(0).getStringExtra("sender"));

		// A pause followed by a resume, as when a dialog covers the app, must not end the session,
		// while a stop must.
		controller.pause().resume();
		assertFalse(logged("FlurryAgent", "session ended for " + app.getPackageName()));
		controller.pause().stop();
		assertTrue(logged("FlurryAgent", "session ended for " + app.getPackageName()));
		// After a normal page, stopping does not finish the activity; compare pageThatFails.
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void storedRegistrationIdIsKeptWithoutNewRequest() throws Exception {
		launch();
		// The first launch registers, and this broadcast stores APA-1, so the second launch finds
		// it and sends no request.
		gcm("REGISTRATION", "registration_id", "APA-1");
		requests.clear();
		DroidGap activity = launch().get();
		assertTrue(requests.isEmpty());
		assertEquals("true,1,{\"regid\":\"APA-1\"}", page(activity, "PushNotification", "get_push_settings", "[]"));
	}

	@Test
	public void pushLaunchLoadsPageOnceInOnStartAndHandsIdsToThePage() throws Exception {
		Intent intent = new Intent(app, beltanorActivity.class).putExtra("push", "push");
		for (String id : IDS) {
			intent.putExtra(id, id + "-7");
		}
		// Built with create only, to show that the page is not loaded before onStart.
		ActivityController<beltanorActivity> controller = Robolectric.buildActivity(beltanorActivity.class, intent).create();
		assertNull(shadowOf(controller.get().appView).getLastLoadedUrl());
		// Runs onStart twice; the page must load once, one "started by push notification" log must
		// appear, and the push extra is removed so the second onStart does not treat the launch as
		// a push again.
		controller.start().resume().pause().stop().restart().start();
		assertEquals(INDEX, shadowOf(controller.get().appView).getLastLoadedUrl());
		assertEquals(1, ShadowLog.getLogsForTag("BaseBrareNoActivity").stream()
				.filter(item -> item.msg.startsWith("started by push notification")).count());
		assertFalse(controller.get().getIntent().hasExtra("push"));
		// The page gets every id back as a JSON object, in IDS order.
		assertEquals("true,1,{\"team_id\":\"team_id-7\",\"gallery_id\":\"gallery_id-7\",\"photo_id\":\"photo_id-7\","
				+ "\"post_id\":\"post_id-7\",\"game_id\":\"game_id-7\",\"event_id\":\"event_id-7\","
				+ "\"article_id\":\"article_id-7\",\"video_id\":\"video_id-7\"}",
				page(controller.get(), "PushNotification", "startup_args", "[]"));
	}

	@Test
	public void pageThatFailsShowsErrorUrlAndEndsActivityOnStop() throws Exception {
		ActivityController<DroidGap> controller = launch();
		// DroidGap.loadUrl cannot open the asset, so onReceivedError shows the errorUrl; after
		// that, stop finishes the activity.
		controller.get().loadUrl("file:///android_asset/www/missing.html");
		assertEquals("file:///android_asset/www/error.html", shadowOf(controller.get().appView).getLastLoadedUrl());
		controller.pause().stop();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void gcmRegistrationStoresClearsRetriesAndLogsErrors() throws Exception {
		DroidGap activity = launch().get();
		requests.clear();
		gcm("REGISTRATION", "registration_id", "APA-2");
		// A registration_id is stored, an unregistered answer stores "", and get_push_settings
		// reports the stored value.
		assertEquals("true,1,{\"regid\":\"APA-2\"}", page(activity, "PushNotification", "get_push_settings", "[]"));
		gcm("REGISTRATION", "unregistered", "true");
		assertEquals("true,1,{\"regid\":\"\"}", page(activity, "PushNotification", "get_push_settings", "[]"));

		// SERVICE_NOT_AVAILABLE sends one new REGISTER request with the same sender;
		// ACCOUNT_MISSING sends none and is only logged by onError.
		gcm("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		assertEquals(1, requests.size());
		assertEquals(app.getString(R.string.push_project_id), requests.get(0).getStringExtra("sender"));
		gcm("REGISTRATION", "error", "ACCOUNT_MISSING");
		assertEquals(1, requests.size());
		assertTrue(logged("BaseGCMIntentService", "Received error (un)registering GCM, error ID: ACCOUNT_MISSING"));
	}

	@Test
	public void gcmMessagePostsNotificationThatOpensTheAppWithIds() throws Exception {
		launch();
		// List.of is unmodifiable, so it is copied before the ids are appended.
		List<String> extras = new ArrayList<String>(List.of("alert", "Kick-off"));
		for (String id : IDS) {
			extras.add(id);
			extras.add(id + "-9");
		}
		// The alert, plus every id paired with "-9", as one RECEIVE broadcast.
		gcm("RECEIVE", extras.toArray(new String[0]));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.push_title), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Kick-off", notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Tapping the notification opens beltanorActivity with push=push and every id, which
		// startup_args later hands to the page.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(beltanorActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("push", tap.getStringExtra("push"));
		for (String id : IDS) {
			assertEquals(id + "-9", tap.getStringExtra(id));
		}

		// A message without alert gives the notification empty text.
		gcm("RECEIVE", "team_id", "3");
		notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("", notification.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void pushPluginAnswersStartupArgsSettingsAndRejectsOtherActions() throws Exception {
		DroidGap activity = launch().get();
		// Without a push launch startup_args answers "OK" and the regid is ""; an unknown action
		// fails with status 3.
		assertEquals("true,1,\"OK\"", page(activity, "PushNotification", "startup_args", "[]"));
		assertEquals("true,1,{\"regid\":\"\"}", page(activity, "PushNotification", "get_push_settings", "[]"));
		assertEquals("false,3,\"INVALID_ACTION\"", page(activity, "PushNotification", "register", "[]"));
	}

	@Test
	public void shareSendsStyledHtmlOrPlainTextAndReportsMissingKey() throws Exception {
		DroidGap activity = launch().get();
		// With mimeType text/html the text is sent as styled text: "<b>2-1</b>" becomes "2-1" with
		// one span over its three characters.
		assertEquals("true,1,\"OK\"", page(activity, "Share", "share",
				"[{\"subject\":\"Score\",\"text\":\"<b>2-1</b>\",\"mimeType\":\"text/html\"}]"));
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/html", sent.getType());
		assertEquals("Score", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		Spanned styled = (Spanned) sent.getCharSequenceExtra(Intent.EXTRA_TEXT);
		assertEquals("2-1", styled.toString());
		assertEquals(1, styled.getSpans(0, 3, Object.class).length);

		page(activity, "Share", "share", "[{\"subject\":\"Score\",\"text\":\"<b>2-1</b>\",\"mimeType\":\"text/plain\"}]");
		// With text/plain the markup is sent as it was given.
		assertEquals("<b>2-1</b>", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		// A missing text key fails with status 4 and starts no activity.
		assertEquals("false,4,\"JSON_EXCEPTION\"", page(activity, "Share", "share", "[{\"subject\":\"Score\"}]"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void webHistoryClearsGoesBackFinishesAndRejectsBadCalls() throws Exception {
		DroidGap activity = launch().get();
		assertEquals("true,1,\"OK\"", page(activity, "WebHistory", "clear_history", "[]"));
		// clear_history reaches the WebView.
		assertTrue(shadowOf(activity.appView).wasClearHistoryCalled());

		// Two entries let the WebView go back.
		shadowOf(activity.appView).pushEntryToHistory(INDEX);
		shadowOf(activity.appView).pushEntryToHistory("file:///android_asset/www/error.html");
		// go_back with false goes back one page and leaves the activity running.
		assertEquals("true,1,\"OK\"", page(activity, "WebHistory", "go_back", "[false]"));
		assertEquals(1, shadowOf(activity.appView).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		// go_back with no argument fails with status 5 and an exception message; go_back with true
		// finishes the activity.
		assertTrue(page(activity, "WebHistory", "go_back", "[]").startsWith("false,5,\"exception: "));
		assertEquals("false,3,\"INVALID_ACTION\"", page(activity, "WebHistory", "forward", "[]"));
		assertEquals("true,1,\"OK\"", page(activity, "WebHistory", "go_back", "[true]"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void inAppActivityAnswersPurchaseUnpaid() throws Exception {
		// With the IabHelper on this classpath every purchase flow ends with USER_CANCELED, which
		// the plugin reports as a cancelled subscription with status 5; check_subscription then
		// stays false.
		DroidGap activity = launch(new Intent(app, BrareNoActivityInApp.class)).get();
		assertEquals("false,5,{\"subscription_purchased\":false,\"subscription_cancelled\":true,"
				+ "\"subscription_refunded\":false,\"subscription_expired\":false}",
				page(activity, "InAppBilling", "purchase_subscription", "[]"));
		assertEquals("true,1,\"false\"", page(activity, "InAppBilling", "check_subscription", "[]"));
		assertEquals("true,1,\"cleared subscriptions\"", page(activity, "InAppBilling", "clear_subscription", "[]"));
	}

	/** A store that answers every purchase flow with the given response: only the tests pay. */
	static class TestStore extends IabHelper {
		final int response;
		final List<String> calls = new ArrayList<String>();

		TestStore(int response) {
			super(RuntimeEnvironment.getApplication(), "");
			this.response = response;
		}

		@Override
		public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
			calls.add("purchase " + sku);
			listener.onIabPurchaseFinished(new IabResult(response, "store answer"), new Purchase(sku));
		}

		@Override
		public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
			calls.add("consume " + purchase.getSku());
		}

		@Override
		public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
			calls.add("result " + requestCode);
			return true;
		}
	}

	@Test
	public void paidOrAlreadyOwnedPurchaseIsRecordedClearedAndResultsAreForwarded() throws Exception {
		DroidGap activity = launch(new Intent(app, BrareNoActivityInApp.class)).get();
		TestStore paid = new TestStore(IabHelper.BILLING_RESPONSE_RESULT_OK);
		// Puts the store into the plugin's singleton, so that the next purchase flow goes to it.
		ReflectionHelpers.setField(InAppBillingPlugin.getInstance(), "billingHelper", paid);
		assertEquals("true,1,{\"subscription_purchased\":true}", page(activity, "InAppBilling", "purchase_subscription", "[]"));
		String sku = app.getString(R.string.purchase_string);
		// A result of BILLING_RESPONSE_RESULT_OK is consumed after the purchase and recorded, so
		// check_subscription answers "true".
		assertEquals(List.of("purchase " + sku, "consume " + sku), paid.calls);
		assertEquals("true,1,\"true\"", page(activity, "InAppBilling", "check_subscription", "[]"));
		// The activity result reaches the billing helper: it is the third call, after purchase and
		// consume.
		shadowOf(activity).callOnActivityResult(213543, Activity.RESULT_OK, new Intent());
		assertEquals("result 213543", paid.calls.get(2));

		page(activity, "InAppBilling", "clear_subscription", "[]");
		// clear_subscription resets the record to false.
		assertEquals("true,1,\"false\"", page(activity, "InAppBilling", "check_subscription", "[]"));
		// A response of 7 is also reported as purchased and recorded, but it is not consumed.
		TestStore owned = new TestStore(7);
		ReflectionHelpers.setField(InAppBillingPlugin.getInstance(), "billingHelper", owned);
		assertEquals("true,1,{\"subscription_purchased\":true}", page(activity, "InAppBilling", "purchase_subscription", "[]"));
		assertEquals(List.of("purchase " + sku), owned.calls);
		assertEquals("true,1,\"true\"", page(activity, "InAppBilling", "check_subscription", "[]"));
	}

	@Test
	public void inAppPushActivityRegistersAndReportsBillingNotSupported() throws Exception {
		// This activity registers for push at startup, as the launcher does.
		DroidGap activity = launch(new Intent(app, BrareNoActivityInAppPush.class)).get();
		assertEquals(1, requests.size());
		// After a failed setup, purchase_subscription answers "Billing not supported" with status
		// 5.
		InAppBillingPlugin.getInstance().onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
		assertEquals("false,5,\"Billing not supported\"", page(activity, "InAppBilling", "purchase_subscription", "[]"));
	}
}

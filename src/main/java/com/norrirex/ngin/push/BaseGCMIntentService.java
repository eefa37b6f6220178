/*
 * Handles GCM registration events and incoming push messages for the app. Registration and
 * unregistration store or clear the registration id in the shared PushNotificationPlugin.settings,
 * creating it if the service runs before the plugin has. Each message becomes a notification whose
 * tap opens activityClass, carrying the message's id extras across so the app can deep link. A
 * subclass must set activityClass before any message arrives.
 */
package com.norrirex.ngin.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class BaseGCMIntentService extends GCMBaseIntentService
{
	private final String TAG = BaseGCMIntentService.class.getSimpleName();
	private static final int NOTIFYID = 194801394;
	
	/** activity started from the push notification - set in derived classes to run the correct activity */
	protected Class<?> activityClass;
	
	@Override
	protected void onRegistered(Context context, String reg_id)
	{
		Log.v(TAG, "Registered with GCM, Reg ID: " + reg_id);

		// The service can start when the app's UI is not running, so the shared static settings
		// may not exist yet.
		if (PushNotificationPlugin.settings == null)
		{
			PushNotificationPlugin.settings = new PushNotificationSettings(context);
		}
		PushNotificationPlugin.settings.setGcmRegId(reg_id);
	}

	@Override
	protected void onUnregistered(Context context, String reg_id)
	{
		Log.v(TAG, "Unregistered with GCM");

		if (PushNotificationPlugin.settings == null)
		{
			PushNotificationPlugin.settings = new PushNotificationSettings(context);
		}
		// An empty id marks the device as unregistered, the same value getGcmRegId returns when
		// nothing was stored.
		PushNotificationPlugin.settings.setGcmRegId("");
	}

	@Override
	protected void onError(Context context, String error_id)
	{
		Log.e(TAG, "Received error (un)registering GCM, error ID: " +  error_id);
	}

	@Override
	protected void onMessage(Context context, Intent message)
	{
		Log.v(TAG, "Received message from GCM");
		String alert = message.getStringExtra("alert");
		// A message without an "alert" extra still produces a notification, with empty body text.
		if (alert == null)
		{
			alert = "";
		}
		
		// strings for notification deep link
		String team_id = message.getStringExtra("team_id");
		// Any id missing from the message is null here and is copied to the notification intent as
		// null.
		String gallery_id = message.getStringExtra("gallery_id");
		String photo_id = message.getStringExtra("photo_id");
		String post_id = message.getStringExtra("post_id");
		String game_id = message.getStringExtra("game_id");
		String event_id = message.getStringExtra("event_id");
		String article_id = message.getStringExtra("article_id");
		String video_id = message.getStringExtra("video_id");
		
		Log.i(TAG, "notification intent will start activity " + activityClass.getSimpleName());
		Intent notificationIntent = new Intent(context, activityClass);
		
		try {
			notificationIntent.putExtra("push", "push");
			notificationIntent.putExtra("team_id", team_id);
			notificationIntent.putExtra("gallery_id", gallery_id);
			notificationIntent.putExtra("photo_id", photo_id);
			notificationIntent.putExtra("post_id", post_id);
			notificationIntent.putExtra("game_id", game_id);
			notificationIntent.putExtra("event_id", event_id);
			notificationIntent.putExtra("article_id", article_id);
			notificationIntent.putExtra("video_id", video_id);

			// The activity is started from outside an activity context, which requires a new task.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Exception e) {
			Log.e(TAG, "Caught exception filling extra bundle");
		}
		

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
	    .setSmallIcon(R.drawable.ic_notification)
	    .setContentTitle(getApplicationContext().getString(R.string.push_title))
	    .setContentText(alert)
	    .setAutoCancel(true);	    
		
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so tapping the notification opens the ids of the latest message.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 
	            0, notificationIntent,
	            PendingIntent.FLAG_UPDATE_CURRENT);
		
		
	    mBuilder.setContentIntent(pendingIntent);
	    NotificationManager mNotificationManager =
	        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    // NOTIFYID allows the notification to be updated later on.
	    mNotificationManager.notify(NOTIFYID, mBuilder.build());

	}

	@Override
	protected boolean onRecoverableError(Context context, String error_id)
	{
		Log.i(TAG, "Received recoverable error: " + error_id);
		// Logs the error, then leaves the retry decision to the GCM base class.
		return super.onRecoverableError(context, error_id);
	}

	@Override
	protected String[] getSenderIds(Context context)
	{
		// Needs PushNotificationPlugin.settings to exist, as registerPushNotification or the
		// callbacks above create it.
		String senderId = PushNotificationPlugin.settings.getProjectId();
		return new String[] {senderId};
	}

}

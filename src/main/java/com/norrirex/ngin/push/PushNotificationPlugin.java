/*
 * Provides the push-notification side of the Cordova bridge. The host activity calls
 * registerPushNotification at startup. It creates the shared settings, checks GCM support, and
 * either saves an existing registration id or starts registration, whose result reaches
 * BaseGCMIntentService.onRegistered. setPushNotificationData turns the launch extras into
 * push_json. execute returns that JSON for "startup_args" and the stored registration id for
 * "get_push_settings".
 */
package com.norrirex.ngin.push;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationPlugin extends Plugin
{
	private static final String TAG = PushNotificationPlugin.class.getSimpleName();
	
	/**
	 * Shared with BaseGCMIntentService, which reads and lazily creates it.
	 */
	public static PushNotificationSettings settings;
	
	/** startup push JSON */
	public static JSONObject push_json = null;
	
	public static String intentAction;
		
    /**
     * When registration is started here, the id is not available yet; it is saved later by the
     * service's onRegistered, so "get_push_settings" returns "" until then.
     */
    public static void registerPushNotification(Activity a)
    {
        settings = new PushNotificationSettings(a);
        
        GCMRegistrar.checkDevice(a);
        GCMRegistrar.checkManifest(a);
        
        if (GCMRegistrar.isRegistered(a.getApplicationContext()))
        {
        	String regid = GCMRegistrar.getRegistrationId(a.getApplicationContext());
        	settings.setGcmRegId(regid);
        	Log.i(TAG, "Reg ID = " + settings.getGcmRegId());
        }
        else
        {
        	Log.i(TAG, "Registering for GCM");
        	GCMRegistrar.register(a.getApplicationContext(), settings.getProjectId());
        }
    }
    
    /**
     * Set push bundle data to be returned on next request
     */
    public static void setPushNotificationData(Bundle extras)
    {
    	// Null extras clear earlier data, so "startup_args" then returns OK without a payload.
    	if (extras != null)
    	{
    		push_json = new JSONObject();
            try {
				// Keys missing from the extras give null values, and org.json drops a key put with
				// null, e.g. extras with only team_id produce {"team_id":"…"}.
				push_json.put("team_id", extras.getString("team_id"));
				push_json.put("gallery_id", extras.getString("gallery_id"));
				push_json.put("photo_id", extras.getString("photo_id"));
				push_json.put("post_id", extras.getString("post_id"));
				push_json.put("game_id", extras.getString("game_id"));
				push_json.put("event_id", extras.getString("event_id"));
				push_json.put("article_id", extras.getString("article_id"));
				push_json.put("video_id", extras.getString("video_id"));
				Log.v(TAG, "push JSON = " + push_json.toString());
			} catch (JSONException e) {
				Log.e(TAG, "Error constructing notification push JSON");
				e.printStackTrace();
			}
    	}
    	else
    	{
    		push_json = null;
    	}
    }

    @Override
    public PluginResult execute(String action, JSONArray data, String callbackId) {
    	PluginResult result;
    	
    	Log.v(TAG, "inside PushNotification plugin, action = " + action);

    	if (action.equals("startup_args"))
    	{
    		// return the stored push data, if any
    		if (PushNotificationPlugin.push_json != null) {
    			// push_json is not cleared after being returned, so every call sends the same data
    			// until setPushNotificationData replaces it.
    			result = new PluginResult(PluginResult.Status.OK, PushNotificationPlugin.push_json);
    		}
    		else {
    			result = new PluginResult(PluginResult.Status.OK);
    		}
    	}
    	else if (action.equals("get_push_settings"))
    	{
    		// This local object shadows the static push_json, so the startup data is left
    		// untouched.
    		JSONObject push_json = new JSONObject();
                try {
        			push_json.put("regid", settings.getGcmRegId());
                    result = new PluginResult(PluginResult.Status.OK, push_json);
                }catch (JSONException e){
                	Log.e(TAG, "Error constructing notification settings JSON");
                	result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
                }    		
    	}
	    else
	    {
		    result = new PluginResult(PluginResult.Status.INVALID_ACTION);
	    }
        
    	return result;
    }

    
}

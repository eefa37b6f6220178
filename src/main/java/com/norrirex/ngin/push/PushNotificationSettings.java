/*
 * Stores the GCM project id and the device's registration id in a private SharedPreferences file
 * named by a string resource. Each construction copies the project id from resources into the file
 * again. Getters return "" when nothing was saved, and setGcmRegId commits at once.
 */
package com.norrirex.ngin.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushNotificationSettings
{
	public static String PREFS_NAME;
	
	private static final String PROJECTID = "PROJECTID";
	private static final String GCM_REG_ID = "GCM_REG_ID";
	
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
	
	public PushNotificationSettings(Context c)
	{
		PREFS_NAME = c.getResources().getString(R.string.prefs_name);
		settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        setProjectId(c.getResources().getString(R.string.push_project_id));
	}
	
	public String getProjectId()
	{
		return settings.getString(PROJECTID, "");
	}
	
	public String getGcmRegId()
	{
		return settings.getString(GCM_REG_ID, "");
	}
	
	private void setProjectId(String projectid)
	{
		editor.putString(PROJECTID, projectid);
        editor.commit();
	}
	
	public void setGcmRegId(String regid)
	{
		editor.putString(GCM_REG_ID, regid);
        editor.commit();		
	}
}

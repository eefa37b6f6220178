/*
 * Stand-in for the Cordova 2.x API (no registry serves it): what a plugin may ask of the activity.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {

	Activity getActivity();

	/** Starts an activity whose result is handed to the given plugin's onActivityResult. */
	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);
}

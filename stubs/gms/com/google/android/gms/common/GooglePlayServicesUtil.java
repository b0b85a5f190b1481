/*
 * Stand-in for Google Play services maps (com.google.android.gms), a map renderer plus the Play
 * services app, neither of which can run here. A plain own replacement of only the members that
 * LocalEvents calls: it keeps markers, listeners and the camera, and draws no map.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	/** The stand-in is always there. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (" + errorCode + ").").create();
	}
}

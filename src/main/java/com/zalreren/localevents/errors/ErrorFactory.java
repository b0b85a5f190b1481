/*
 * Opens ErrorHandlingActivity with the error string under "key_error_code", then plays the
 * Util.animPage transition. The no-internet and location-disabled codes are matched by
 * case-insensitive equality and launched for a result with request codes 140 and 150. Any other
 * code opens the screen without a result.
 */
package com.zalreren.localevents.errors;

import android.app.Activity;
import android.content.Intent;

import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.util.Util;

public class ErrorFactory
{


	public static void fetchError(Activity pActivity,String pError)
	{

		// A null pError throws NullPointerException here, before any activity starts.
		if(pError.compareToIgnoreCase(Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString())==0)
		{
			Intent tIntent = new Intent(pActivity, ErrorHandlingActivity.class);
			tIntent.putExtra("key_error_code", pError);
			pActivity.startActivityForResult(tIntent, 140);
			Util.animPage(pActivity);
		}
		else if(pError.compareToIgnoreCase(Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString())==0)
		{
			Intent tIntent = new Intent(pActivity, ErrorHandlingActivity.class);
			tIntent.putExtra("key_error_code", pError);
			pActivity.startActivityForResult(tIntent, 150);
			Util.animPage(pActivity);
		}
		else {
			Intent tIntent = new Intent(pActivity, ErrorHandlingActivity.class);
			tIntent.putExtra("key_error_code", pError);
			pActivity.startActivity(tIntent);
			Util.animPage(pActivity);
		}

	}


	
}

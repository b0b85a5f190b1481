/*
 * Fetches a popup's content and shows it in a PopupFragment dialog. A Popup carries the body, a
 * Base64 image, a URL, a popup type, a reference ID and an item category ID, plus an error flag
 * that starts true. AsyncGetPopup fills one in doInBackground, either from a local drawable for
 * the installation category or from the getUserPopup SOAP call. onPostExecute then hands the
 * fields to the dialog in a Bundle, but only if the flag was cleared. The SOAP request is signed
 * with the hash timestamp held in MyApplication, and each reply or hash error refreshes that
 * timestamp.
 */
package com.zalreren.localevents.classes;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class Popup {

	/**
	 * Starts true so that any Popup not reaching a success branch counts as an error; only the two
	 * successful paths in doInBackground set it to false.
	 */
	boolean hasError = true;

	String Body = "";
	String IMAGEToBase64String = "";
	String Url = "";
	String popupType = "0";
	String TimeStamp = "";
	String RefId = "0";
	String ItemCategoryId = "0";

	public boolean isError() {
		return hasError;
	}

	public void setError(boolean ve) {
		hasError = ve;
	}

	public String getRefID() {
		return RefId;
	}

	public void setRefID(String pValue) {
		RefId = pValue;
	}

	public String getItemCategoryId() {
		return ItemCategoryId;
	}

	public void setItemCategoryId(String pValue) {
		ItemCategoryId = pValue;
	}

	public String getBody() {
		return Body;
	}

	public void setBody(String pValue) {
		Body = pValue;
	}

	public String getIMAGEToBase64String() {
		return IMAGEToBase64String;
	}

	public void setIMAGEToBase64String(String pValue) {
		IMAGEToBase64String = pValue;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String Url) {
		this.Url = Url;
	}

	public String getPopupType() {
		return popupType;
	}

	public void setPopupType(String pValue) {
		popupType = pValue;
	}

	/**
	 * Takes its arguments as strings: params[0] must parse as an integer item category, and every
	 * other category also needs indexes 1 to 15, which are sent as the request's place, machine
	 * and location fields.
	 */
	public static class AsyncGetPopup extends AsyncTask<String, Integer, Popup> {

		Activity activity;
		/**
		 * Set in onPreExecute, which AsyncTask runs on the UI thread before doInBackground, so the
		 * background step can read the user and hash data from it.
		 */
		MyApplication appSession;

		public AsyncGetPopup(Activity pActivity) {
			this.activity = pActivity;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Popup v) {

			// show the popup data in a PopupFragment, passed through a bundle
			if (v.isError() == false) {

				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				// Removing any fragment already tagged "popupDialog" in the same transaction keeps
				// at most one popup dialog on screen; addToBackStack(null) lets the Back button
				// undo the transaction.
				Fragment prev = activity.getFragmentManager().findFragmentByTag("popupDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// create and show the dialog.
				DialogFragment popupFragment = PopupFragment.newInstance();
				Bundle dialogArgs = new Bundle();
				dialogArgs.putString("Body", v.getBody());
				// Reads the field directly rather than through its getter; the value is the same.
				dialogArgs.putString("IMAGEToBase64String", v.IMAGEToBase64String);
				dialogArgs.putString("ItemCategoryId", v.getItemCategoryId());
				dialogArgs.putString("RefID", v.getRefID());
				dialogArgs.putString("Url", v.getUrl());
				dialogArgs.putString("PopupType", v.getPopupType());
				popupFragment.setArguments(dialogArgs);
				try {
					popupFragment.show(ft, "popupDialog");
				} catch (IllegalStateException e) {
					// the activity already saved its state or was destroyed, so the popup is not shown
					Log.e("AsyncGetPopup", "popup not shown", e);
				}

			}
		}

		@Override
		protected void onPreExecute() {
			appSession = ((MyApplication) activity.getApplication());
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Popup doInBackground(String... params) {
			Popup o = new Popup();

			// The value is trimmed before parsing, so " 3 " and "3" select the same branch; the
			// installation category is built locally with no network call.
			if (Integer.parseInt(params[0].trim()) == MyEnums.ItemCategoy.Instalation.getValue()) {
				o.setBody("");
				o.setUrl("");
				o.setPopupType("");
				o.setRefID("");
				o.setItemCategoryId("" + MyEnums.ItemCategoy.Instalation.getValue());

				int icon = 0;

				// A French default locale picks the about_fr drawable, and any other language
				// picks about_en.
				if (Locale.getDefault().getLanguage().trim().toLowerCase().equals("fr"))
					icon = activity.getResources().getIdentifier("about_fr", "drawable", "com.zalreren.localevents");
				else
					icon = activity.getResources().getIdentifier("about_en", "drawable", "com.zalreren.localevents");

				Drawable drawable = activity.getResources().getDrawable(icon);
				// The cast requires the resolved drawable to be a BitmapDrawable.
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				// compress the image
				byte[] bitmapdata = Util.getCompressedByteArrayFromBitmap(bitmap);

				// NO_WRAP makes the Base64 text a single line with no line breaks.
				String encodedImage = Base64.encodeToString(bitmapdata, 0, bitmapdata.length, Base64.NO_WRAP);
				o.setIMAGEToBase64String(encodedImage);
				o.setError(false);
			}

			else {

				SoapCall call = new SoapCall("getUserPopup", Helper.URL_POPUP, activity.getBaseContext());
				SoapObject req = call.GetSoapObject();

				// The hash is an HMAC-MD5, keyed with the session key, over the email, the guid
				// and the stored hash timestamp, so it depends on the timestamp this method
				// updates after each reply.
				req.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[] { appSession.getUser_2().getEmail(), appSession.getUser_2().getGuid(), appSession.getHashTimeStamp() })));

				req.addProperty("pUsername", appSession.getUser_2().getEmail());
				req.addProperty("pGuid", appSession.getUser_2().getGuid());
				// params[13] and params[14] are the latitude and longitude, which are also reused
				// when an error is logged below.
				req.addProperty("pItemCategory", params[0]);
				req.addProperty("pNearbyPlace", params[1]);
				req.addProperty("pMachineKey", params[2]);
				req.addProperty("pLogCountry", params[3]);
				req.addProperty("pLogProvince", params[4]);
				req.addProperty("pLogCity", params[5]);
				req.addProperty("pLogSubLocality", params[6]);
				req.addProperty("pLogFeatureName", params[7]);
				req.addProperty("pLogPremises", params[8]);
				req.addProperty("pLogSubAdminArea", params[9]);
				req.addProperty("pLogThoroughfare", params[10]);
				req.addProperty("pLogSubThoroughfare", params[11]);
				req.addProperty("pLogPostalCode", params[12]);
				req.addProperty("pLogLat", params[13]);
				req.addProperty("pLogLng", params[14]);
				req.addProperty("pLogCountryCode", params[15]);

				SoapCall.SoapResponse result = call.InvokeMethod(req);

				// With no response, the error is saved to the database only if the network was
				// available. If the error text holds the hash error code, the timestamp parsed
				// from it replaces the stored one, so the next request is signed with it. hasError
				// stays true, and no dialog is shown.
				if (result.response == null) {
					if (result.isNetworkAvailable) {
						DBOperationAppError appError = new DBOperationAppError(activity);
						appError.addError("AsyncGetPopup - [doInBackground]", result.error, params[13], params[14]);
					}
					if (result.error.contains(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())) {
						String t = Helper.getTimeStampFromError(result.error);
						appSession.setHashTimeStamp(t);
						Log.e("Time Stamp [Error - AsyncGetPopup]", t);
					}
				} else {
					SoapObject response = (SoapObject) result.response;
					// The reply's TimeStamp is stored before the popup fields are read, so later
					// signed calls use the newest value.
					appSession.setHashTimeStamp(response.getPrimitivePropertyAsString("TimeStamp"));
					Log.e("Time Stamp [AsyncGetPopup]", response.getPrimitivePropertyAsString("TimeStamp"));

					// Server property names map onto the Popup fields: HtmlBody becomes Body, and
					// the others keep their names.
					o.setBody(response.getPrimitivePropertyAsString("HtmlBody"));
					o.setUrl(response.getPrimitivePropertyAsString("Url"));
					o.setPopupType(response.getPrimitivePropertyAsString("popupType"));
					o.setRefID(response.getPrimitivePropertyAsString("RefId"));
					o.setItemCategoryId(response.getPrimitivePropertyAsString("ItemCategoryId"));
					o.setIMAGEToBase64String(response.getPrimitivePropertyAsString("IMAGEToBase64String"));

					o.setError(false);
				}
			}
			// On the failure path the fields keep their defaults and hasError is still true.
			return o;
		}
	}
}

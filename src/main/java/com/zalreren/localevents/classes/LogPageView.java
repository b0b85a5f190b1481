/*
 * Reports a page view to a SOAP web service without blocking the caller. logView gathers device
 * and location parameters through Helper.setLogParameters and hands them to AsyncLogView, whose
 * onPreExecute fetches the application session on the UI thread before doInBackground builds and
 * sends the logViewPage request. The request is signed with an HMAC over the user's guid and the
 * session's hash timestamp. A failed call is recorded locally and, on a hash error, the server's
 * timestamp is saved into the session for later requests.
 */
package com.zalreren.localevents.classes;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.soap.SoapCall;

import org.ksoap2.serialization.SoapObject;

public class LogPageView {
	
	int itemActionCategory;
	Activity activity;
	
	public LogPageView(Activity pActivity,int pItemActionCategory){
		itemActionCategory = pItemActionCategory;
		activity = pActivity;
	}
	/**
	 * Each call starts a new task, since an AsyncTask instance can be executed only once; nothing
	 * is returned to the caller.
	 */
	public void logView(){
		
		String[] allParams = Helper.setLogParameters(activity,null);
		
		AsyncLogView itemLogView = new AsyncLogView(activity,itemActionCategory);
		itemLogView.execute(allParams);
	}
	public static class AsyncLogView extends AsyncTask<String, Integer, Void> {
		
		Activity activity ;
		MyApplication appSession;
		int itemActionCategory;
		
		
		public AsyncLogView(Activity pActivity,int pItemActionCategory){
			activity = pActivity;
			itemActionCategory = pItemActionCategory;
		} 
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
		}

		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		protected void onPreExecute() {
			// appSession is set here because doInBackground reads it for the key, guid and
			// timestamp.
			appSession = (MyApplication) activity.getApplication();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Void doInBackground(String... params) {
			
			HomePosts homeData = new HomePosts();
			
			String METHOD_NAME = "logViewPage";
			SoapCall call = new SoapCall(METHOD_NAME,Helper.URL_GENERAL,activity.getBaseContext());
			
			//Declaring and assigning values for parameters
			SoapObject request = call.GetSoapObject();
			String pAction =  "";
			
			int pItemActionCategory =  itemActionCategory;
			// params must hold at least 14 entries: 0 is the machine key, 1 to 10 the address
			// parts from country to postal code, 11 and 12 latitude and longitude, 13 the country
			// code.
			String pMachineKey = params[0];
			
			String pLogLat = params[11];
			String pLogLng = params[12];
			
			String pLogCountry = params[1];
			String pLogProvince = params[2];
			String pLogCity = params[3];
			String pLogSubLocality = params[4];
			String pLogFeatureName = params[5];
			
			String pLogPremises = params[6];
			String pLogSubAdminArea= params[7];
			String pLogThoroughfare = params[8];
			String pLogSubThoroughfare = params[9];
			String pLogPostalCode = params[10];
			
			String pLogCountryCode = params[13];

			// The signed message combines an empty action, the user's guid and the current hash
			// timestamp, keyed with the session key.
			request.addProperty("pHash",Cryptography.hmacMD5Digest(appSession.getKey(),Cryptography.getMessage(
					new String[]{pAction,appSession.getUser_2().getGuid(),appSession.getHashTimeStamp()})));
			request.addProperty("pGuid",appSession.getUser_2().getGuid());
			
			request.addProperty("pItemActionCategory",pItemActionCategory);
					
			request.addProperty("pMachineKey",pMachineKey);
			
			request.addProperty("pLogCountry",pLogCountry);
			request.addProperty("pLogProvince",pLogProvince);	
			request.addProperty("pLogCity",pLogCity);
			request.addProperty("pLogSubLocality",pLogSubLocality);	
			
			request.addProperty("pLogFeatureName",pLogFeatureName);		
			request.addProperty("pLogPremises",pLogPremises);				
			request.addProperty("pLogSubAdminArea",pLogSubAdminArea);		
			request.addProperty("pLogThoroughfare",pLogThoroughfare);				
			request.addProperty("pLogSubThoroughfare",pLogSubThoroughfare);
			
			request.addProperty("pLogPostalCode",pLogPostalCode);
			
			request.addProperty("pLogLat",pLogLat);			
			request.addProperty("pLogLng",pLogLng);		

			request.addProperty("pLogCountryCode",pLogCountryCode);
			
			
			SoapCall.SoapResponse result  = call.InvokeMethod(request);
			
			// A null response means the call failed; the error is written to the local error table
			// only when the network was available, with params 11 and 12 as the position.
			if (result.response==null){
				
				if (result.isNetworkAvailable){
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError("MainLogoActivity - AsyncLogRefreshNearby[doInBackground]", result.error, params[11], params[12]);
				}
					
				// On a hash error the server's timestamp is parsed from the error text and stored,
				// so later requests sign with it; this request is not retried.
				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())>-1){
					//Obtain new hash
					String timeStamp = Helper.getTimeStampFromError(result.error);						
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - AsyncLogRefreshNearby]", timeStamp);
				}
			}
			
			return null;
		}
		
		
	};
	

}

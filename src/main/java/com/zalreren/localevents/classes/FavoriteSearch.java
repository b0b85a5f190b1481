/*
 * Holds one saved favorite search as plain fields with getters and setters, and fetches the
 * logged-in user's saved searches from a SOAP user service on a background thread. The nested task
 * reads the application session in onPreExecute, then doInBackground signs the request with a hash
 * built from the session key, the user's guid and the stored hash timestamp, and adds fourteen
 * location values taken from its params. A successful reply updates the session timestamp and is
 * turned into an array of FavoriteSearch objects inside a FavoriteSearchItems. A failed reply is
 * logged to the local error table when the network is up, may resync the timestamp from a hash
 * error, and is marked with an error string.
 */
package com.zalreren.localevents.classes;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.soap.SoapCall;

import org.ksoap2.serialization.SoapObject;

public class FavoriteSearch {
   

	/**
	 * Numeric fields start at 0 and text fields at an empty string, so a FavoriteSearch built
	 * without the server reply reads as blank rather than null.
	 */
	private int ID = 0;
	private int FK_ITEM_CATEGORY_ID = 0;
	private String CATEGORY = "";
	private String SUB_CATEGORY = "";
	private String TYPE = "";
	private String LANGUAGE_CODE = "";
	private String LOCATION_TYPE = "";
	private String FROM_PRICE = "";
	private String TO_PRICE = "";
	private String BEDROOMS = "";
	private String WASHROOMS = "";
	private String POSTED_BY = "";
	private String EMPLOYEE_TYPE = "";
	private String RSS_CHANNEL_SOURCE = "";
	private String COUNTRY_CODE = "";
	private String NATIONALITY_CODE = "";
	private String TEXT = "";
	private String PARAMETERS = "";
	private String FAVORITE_NAME = "";
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getFK_ITEM_CATEGORY_ID() {
		return FK_ITEM_CATEGORY_ID;
	}
	public void setFK_ITEM_CATEGORY_ID(int fK_ITEM_CATEGORY_ID) {
		FK_ITEM_CATEGORY_ID = fK_ITEM_CATEGORY_ID;
	}
	public String getCATEGORY() {
		return CATEGORY;
	}
	public void setCATEGORY(String cATEGORY) {
		CATEGORY = cATEGORY;
	}
	public String getSUB_CATEGORY() {
		return SUB_CATEGORY;
	}
	public void setSUB_CATEGORY(String sUB_CATEGORY) {
		SUB_CATEGORY = sUB_CATEGORY;
	}
	public String getTYPE() {
		return TYPE;
	}
	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}
	public String getLANGUAGE_CODE() {
		return LANGUAGE_CODE;
	}
	public void setLANGUAGE_CODE(String lANGUAGE_CODE) {
		LANGUAGE_CODE = lANGUAGE_CODE;
	}
	public String getLOCATION_TYPE() {
		return LOCATION_TYPE;
	}
	public void setLOCATION_TYPE(String lOCATION_TYPE) {
		LOCATION_TYPE = lOCATION_TYPE;
	}
	public String getFROM_PRICE() {
		return FROM_PRICE;
	}
	public void setFROM_PRICE(String fROM_PRICE) {
		FROM_PRICE = fROM_PRICE;
	}
	public String getTO_PRICE() {
		return TO_PRICE;
	}
	public void setTO_PRICE(String tO_PRICE) {
		TO_PRICE = tO_PRICE;
	}
	public String getBEDROOMS() {
		return BEDROOMS;
	}
	public void setBEDROOMS(String bEDROOMS) {
		BEDROOMS = bEDROOMS;
	}
	public String getWASHROOMS() {
		return WASHROOMS;
	}
	public void setWASHROOMS(String wASHROOMS) {
		WASHROOMS = wASHROOMS;
	}
	public String getPOSTED_BY() {
		return POSTED_BY;
	}
	public void setPOSTED_BY(String pOSTED_BY) {
		POSTED_BY = pOSTED_BY;
	}
	public String getEMPLOYEE_TYPE() {
		return EMPLOYEE_TYPE;
	}
	public void setEMPLOYEE_TYPE(String eMPLOYEE_TYPE) {
		EMPLOYEE_TYPE = eMPLOYEE_TYPE;
	}
	public String getRSS_CHANNEL_SOURCE() {
		return RSS_CHANNEL_SOURCE;
	}
	public void setRSS_CHANNEL_SOURCE(String rSS_CHANNEL_SOURCE) {
		RSS_CHANNEL_SOURCE = rSS_CHANNEL_SOURCE;
	}
	public String getCOUNTRY_CODE() {
		return COUNTRY_CODE;
	}
	public void setCOUNTRY_CODE(String cOUNTRY_CODE) {
		COUNTRY_CODE = cOUNTRY_CODE;
	}
	public String getNATIONALITY_CODE() {
		return NATIONALITY_CODE;
	}
	public void setNATIONALITY_CODE(String nATIONALITY_CODE) {
		NATIONALITY_CODE = nATIONALITY_CODE;
	}
	public String getTEXT() {
		return TEXT;
	}
	public void setTEXT(String tEXT) {
		TEXT = tEXT;
	}
	public String getPARAMETERS() {
		return PARAMETERS;
	}
	public void setPARAMETERS(String pARAMETERS) {
		PARAMETERS = pARAMETERS;
	}
	public String getFAVORITE_NAME() {
		return FAVORITE_NAME;
	}
	public void setFAVORITE_NAME(String fAVORITE_NAME) {
		FAVORITE_NAME = fAVORITE_NAME;
	}
	
	
	/**
	 * Async Task to load the current logged user favorite searches.
	 */
	public static class AsyncGetUserFavoriteSearches extends AsyncTask<String, Integer, FavoriteSearchItems>{
		
		/*******************************************************
		 * Activity.
		 ******************************************************/
		Activity activity;
		
		/*********************************************
		 * Application.
		 ****************************************************/
		MyApplication appSession ;
		
		/********************************************
		 * List View.
		 ****************************************************/
		ListView list;
		
		/********************************************
		 * Constructor.
		 ****************************************************/
		public AsyncGetUserFavoriteSearches(Activity pActivity, ListView list) {
			this.activity = pActivity;
			this.list = list;
		}
		
		/**
		 * Adds nothing beyond the AsyncTask default cancel handling.
		 */
		@Override
        protected void onCancelled()
        {
            super.onCancelled();
        }
		
		@Override
        protected void onPostExecute(FavoriteSearchItems result)
        {
			// A null result and a result with a non-blank error string both fall through with no
			// effect; only a blank error string counts as success, and doInBackground sets the
			// error text on every failed call.
			if(result != null){
				if(result.error.trim().length() == 0){
					int count = result.items.length;
				}
			}
			
        }
		
		@Override
		protected void onPreExecute() {
			// The session must be read here, on the UI thread before doInBackground runs, because
			// doInBackground uses appSession for the key, guid and timestamp; calling
			// doInBackground directly would leave it null.
			appSession = (MyApplication)activity.getApplication();
		}
		
		@Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
            
        }
		
		@Override
		protected FavoriteSearchItems doInBackground(String... params) {

			// Before call the SOAP Services we need to Append to the Request Object some general data:

			SoapCall oSC = new SoapCall ("getUserFavoriteSearch", Helper.URL_USER_SERVICE, activity.getBaseContext());
			SoapObject request = oSC.GetSoapObject();

			// Append the General Parameters to the Request
			String aux = Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()}));
			request.addProperty("pHash", aux);
			request.addProperty("pGuid", appSession.getUser_2().getGuid());

			// Add the parameters of method
			request.addProperty("pMachineKey", params[0]); // Machine Key
			request.addProperty("pLogCountry", params[1]); // User Country
			request.addProperty("pLogProvince", params[2]); // User Province
			request.addProperty("pLogCity", params[3]); // User City
			request.addProperty("pLogSubLocality", params[4]); // User SubLocality
			request.addProperty("pLogFeatureName", params[5]); // User FeatureName
			request.addProperty("pLogPremises", params[6]); // User Premises
			request.addProperty("pLogSubAdminArea", params[7]); // User SubAdminArea
			request.addProperty("pLogThoroughfare", params[8]); // User Thoroughfare
			request.addProperty("pLogSubThoroughfare", params[9]); // User SubThoroughfare
			request.addProperty("pLogPostalCode", params[10]); // User PostalCode
			request.addProperty("pLogLat", params[11]); // User Lat
			request.addProperty("pLogLng", params[12]); // User Lng
			request.addProperty("pLogCountryCode", params[13]); // User CountryCode
			
			// Call the SOAP Service Using the object SoapCall
			SoapCall.SoapResponse response = oSC.InvokeMethod(request);
			
			FavoriteSearchItems oFSI = new FavoriteSearchItems();

			// Check if we have some response.
			if(response.response != null){
				// Parse Object for this Request
				SoapObject bodyIn = (SoapObject) response.response;
				
				// The results should be in a SoapObject called itemsList.
				String tmp_timeStamp = bodyIn.getPropertyAsString("TimeStamp");
				// Storing the reply's TimeStamp in the session is what lets the next request build
				// a matching hash.
				appSession.setHashTimeStamp(tmp_timeStamp);
				Log.e("Time Stamp [AsyncGetUserFavoriteSearches]",tmp_timeStamp);
				bodyIn = (SoapObject) bodyIn.getProperty("itemsList");
				// The array is sized by the number of children of itemsList, so an empty list
				// yields a zero-length items array rather than null.
				FavoriteSearch[] item_array = new FavoriteSearch[bodyIn.getPropertyCount()];
				
				// Read the Soap Object and creates an Array of Items.
				for(int i=0; i<item_array.length; i++){
					SoapObject pii = (SoapObject) bodyIn.getProperty(i);
					FavoriteSearch saved_item ;
					
					// Any exception while reading one entry, such as a non-numeric ID or
					// FK_ITEM_CATEGORY_ID failing Integer.parseInt, leaves a null at that index
					// instead of aborting the loop, so readers of items must skip null entries.
					try 
					{
						saved_item = new FavoriteSearch();

						saved_item.setID(Integer.parseInt(pii.getPropertyAsString("ID")));
						saved_item.setBEDROOMS(pii.getPropertyAsString("BEDROOMS"));
						saved_item.setCATEGORY(pii.getPropertyAsString("CATEGORY"));
						saved_item.setSUB_CATEGORY(pii.getPropertyAsString("SUB_CATEGORY"));
						saved_item.setEMPLOYEE_TYPE(pii.getPropertyAsString("EMPLOYEE_TYPE"));
						saved_item.setFAVORITE_NAME(pii.getPropertyAsString("FAVORITE_NAME"));
						saved_item.setFK_ITEM_CATEGORY_ID(Integer.parseInt(pii.getPropertyAsString("FK_ITEM_CATEGORY_ID")));
						saved_item.setFROM_PRICE(pii.getPropertyAsString("FROM_PRICE"));
						saved_item.setTO_PRICE(pii.getPropertyAsString("TO_PRICE"));
						saved_item.setLANGUAGE_CODE(pii.getPropertyAsString("LANGUAGE_CODE"));
						saved_item.setLOCATION_TYPE(pii.getPropertyAsString("LOCATION_TYPE"));
						saved_item.setPARAMETERS(pii.getPropertyAsString("PARAMETERS"));
						saved_item.setPOSTED_BY(pii.getPropertyAsString("POSTED_BY"));
						saved_item.setRSS_CHANNEL_SOURCE(pii.getPropertyAsString("RSS_CHANNEL_SOURCE"));
						saved_item.setTEXT(pii.getPropertyAsString("TEXT"));
						saved_item.setTYPE(pii.getPropertyAsString("TYPE"));
						saved_item.setWASHROOMS(pii.getPropertyAsString("WASHROOMS"));
						saved_item.setCOUNTRY_CODE(pii.getPropertyAsString("COUNTRY_CODE"));
						saved_item.setNATIONALITY_CODE(pii.getPropertyAsString("NATIONALITY_CODE"));
						
						item_array[i] = saved_item;
					} 
					catch (Exception e) 
					{	
						item_array[i] = null;
					}					
				}
				
				// Set the Item Array to the Item Collection
				oFSI.items = item_array;
			}
			else{
				// Save in the Log The Error from the Service
				if(response.isNetworkAvailable){
					DBOperationAppError DBoaa = new DBOperationAppError(activity);
					// Latitude and longitude (params 11 and 12) are stored with the error text so
					// the logged failure carries the user's position.
					DBoaa.addError("FavoriteSearch - AsyncGetUserFavoriteSearches[doInBackground]", response.error, params[11], params[12]);
				}
				
				// Check if the Error Is HASH Error
				if(response.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1){
					String tmp_timeStamp = Helper.getTimeStampFromError(response.error);
					appSession.setHashTimeStamp(tmp_timeStamp);
					Log.e("Time Stamp [Error - AsyncGetUserFavoriteSearches]",tmp_timeStamp);
				}
				
				// The items array is never assigned on this path, so callers should test the error
				// string before reading items.
				oFSI.setError("error");
			}

			return oFSI;
		}
		
	}
}

/*
 * Holds one wishlist entry, meaning the item's own fields plus a block of log-location fields, and
 * sends it to the server through a SOAP call in AsyncAddWishlist. That task signs the request with
 * an HMAC over the user's email, guid and the session's hash timestamp. When no response arrives
 * it queues the item as pending; otherwise it refreshes the session timestamp from the reply. When
 * messages are enabled and the server returns a positive id, onPostExecute copies the id,
 * thumbnail and body onto the same item and stores it offline. It does so directly, or, when a
 * place id is set, through SaveOfflineNearbyPlace, which first fetches place details over HTTP and
 * builds an HTML body.
 */
package com.zalreren.localevents.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationOfflineWishlist;
import com.zalreren.localevents.DB.DBOperationWishlist;
import com.zalreren.localevents.R;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Every field starts with a non-null default ("0", "0.0", "" or "1", and 0 for the numbers), so
 * the getters that fill the SOAP request return a value even when a setter was never called.
 */
public class WishlistItem {
	@SuppressWarnings("unused")
	private String ID = "0";
	@SuppressWarnings("unused")
	private int SERVER_ID = 0;
	@SuppressWarnings("unused")
	private String REF_ID ="0";
	@SuppressWarnings("unused")
	private String FK_ITEM_CATEGORY_ID ="0";
	@SuppressWarnings("unused")
	private String LATITUDE = "0.0";
	@SuppressWarnings("unused")
	private String LONGITUDE = "0.0";
	@SuppressWarnings("unused")
	private String WIKI_PAGEID = "0";
	@SuppressWarnings("unused")
	private String WIKI_PAGE_URL = "";
	@SuppressWarnings("unused")
	private String WIKI_LANG = "";
	@SuppressWarnings("unused")
	private String WIKI_IMAGE_URL = "";
	@SuppressWarnings("unused")
	private String WIKI_DIRECTION = "";
	@SuppressWarnings("unused")
	private String IMAGE = "";
	@SuppressWarnings("unused")
	private String SUBJECT = "";
	@SuppressWarnings("unused")
	private String BODY = "";
	@SuppressWarnings("unused")
	private String PARAMETER = "";
	@SuppressWarnings("unused")
	private String GOOGLE_PLACE_ID = ""; 
	@SuppressWarnings("unused")
	private String ITEM_DATE = "";
	@SuppressWarnings("unused")
	private String DATE = "";
	@SuppressWarnings("unused")
	private String SHARED_PARAM = "";
	@SuppressWarnings("unused")
	private String POST_STATUS = "1";
	@SuppressWarnings("unused")
	private String FLAG_DISPLAY_ADDRESS = "0"; 
	/**
	 * Distance is kept only on the client and is not part of the request built in
	 * AsyncAddWishlist.
	 */
	@SuppressWarnings("unused")
	private double Distance = 0;

	public double getDistance() {
		return Distance;
	}

	public void setDistance(double distance) {
		Distance = distance;
	}

	/**
	 * Set from the server's Message only after an add returns a value above zero, so it stays 0
	 * for items the server has not confirmed.
	 */
	public int getSERVER_ID() {
		return SERVER_ID;
	}

	public void setSERVER_ID(int sERVER_ID) {
		SERVER_ID = sERVER_ID;
	}
	
	// LOG LOCATION
	@SuppressWarnings("unused")
	private String logLat="";
	@SuppressWarnings("unused")
	private String logLng="";
	@SuppressWarnings("unused")
	private String logMachineKey="";
	@SuppressWarnings("unused")
	private String logCountry="";
	@SuppressWarnings("unused")
	private String logProvince="";
	@SuppressWarnings("unused")
	private String logCity="";
	@SuppressWarnings("unused")
	private String logSubLocality="";
	@SuppressWarnings("unused")
	private String logFeatureName="";
	@SuppressWarnings("unused")
	private String logPremises="";
	@SuppressWarnings("unused")
	private String logSubAdminArea=""; 
	@SuppressWarnings("unused")
	private String logThoroughfare=""; 
	@SuppressWarnings("unused")
	private String logSubThoroughfare=""; 
	/**
	 * logNeighbors and logWards are not among the pLog properties sent by AsyncAddWishlist, unlike
	 * the other log fields.
	 */
	@SuppressWarnings("unused")
	private String logNeighbors=""; 
	@SuppressWarnings("unused")
	private String logWards=""; 
	@SuppressWarnings("unused")
	private String logPostalCode=""; 
	@SuppressWarnings("unused")
	private String logCountryCode = ""; 

	public String getLogCountryCode() {
		return logCountryCode;
	}
	public void setLogCountryCode(String LogCountryCode) {
		this.logCountryCode = LogCountryCode;
	}
	
	public String getFlagDisplayAddress() {
		return FLAG_DISPLAY_ADDRESS;
	}
	public void setFlagDisplayAddress(String fLAG_DISPLAY_ADDRESS) {
		FLAG_DISPLAY_ADDRESS = fLAG_DISPLAY_ADDRESS;
	}
	public String getPostStatus() {
		return POST_STATUS;
	}
	public void setPostStatus(String PostStatus) {
		this.POST_STATUS = PostStatus;
	}
	public WishlistItem() {
		super();
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getRefID() {
		return REF_ID;
	}
	public void setRefID(String rEF_ID) {
		REF_ID = rEF_ID;
	}
	
	public String getItemCategory() {
		return FK_ITEM_CATEGORY_ID;
	}
	public void setItemCategory(String fK_ITEM_CATEGORY_ID) {
		FK_ITEM_CATEGORY_ID = fK_ITEM_CATEGORY_ID;
	}
	public String getWikiPageId() {
		return WIKI_PAGEID;
	}
	public void setWikiPageId(String wIKI_PAGEID) {
		WIKI_PAGEID = wIKI_PAGEID;
	}
	public String getWikiPageUrl() {
		return WIKI_PAGE_URL;
	}
	public void setWikiPageUrl(String wIKI_PAGE_URL) {
		WIKI_PAGE_URL = wIKI_PAGE_URL;
	}
	public String getWikiLang() {
		return WIKI_LANG;
	}
	public void setWikiLang(String wIKI_LANG) {
		WIKI_LANG = wIKI_LANG;
	}
	public String getWikiImageUrl() {
		return WIKI_IMAGE_URL;
	}
	public void setWikiImageUrl(String wIKI_IMAGE_URL) {
		WIKI_IMAGE_URL = wIKI_IMAGE_URL;
	}
	public String getWikiDirection() {
		// A blank direction falls back to "ltr": "  " gives "ltr", while "rtl" is returned
		// unchanged.
		return WIKI_DIRECTION.trim().length() == 0 ? "ltr" : WIKI_DIRECTION;
	}
	public void setWikiDirection(String wIKI_DIRECTION) {
		WIKI_DIRECTION = wIKI_DIRECTION;
	}
	public String getImage() {
		return IMAGE;
	}
	public void setImage(String iMAGE) {
		IMAGE = iMAGE;
	}
	public String getSubject() {
		return SUBJECT;
	}
	public void setSubject(String sUBJECT) {
		SUBJECT = sUBJECT;
	}
	public String getBody() {
		return BODY;
	}
	public void setBody(String bODY) {
		BODY = bODY;
	}
	public String getParam() {
		return PARAMETER;
	}
	public void setParam(String pPARAMETER) {
		PARAMETER = pPARAMETER;
	}
	public String getGooglePlaceId() {
		return GOOGLE_PLACE_ID;
	}
	public void setGooglePlaceId(String pGooglePlaceId) {
		GOOGLE_PLACE_ID = pGooglePlaceId;
	}
	public String getItemDate() {
		return ITEM_DATE;
	}
	public void setItemDate(String iTEM_DATE) {
		ITEM_DATE = iTEM_DATE;
	}
	public String getDate() {
		return DATE;
	}
	public void setDate(String dATE) {
		DATE = dATE;
	}
	public String getLatitude() {
		return LATITUDE;
	}
	public void setLatitude(String aLATITUDE) {
		LATITUDE = aLATITUDE;
	}
	public String getLongitude() {
		return LONGITUDE;
	}
	public void setLongitude(String aLONGITUDE) {
		LONGITUDE = aLONGITUDE;
	}
	public String getLogLat() {
		return logLat;
	}
	public void setLogLat(String logLat) {
		this.logLat = logLat;
	}
	public String getLogLng() {
		return logLng;
	}
	public void setLogLng(String logLng) {
		this.logLng = logLng;
	}
	public String getLogMachineKey() {
		return logMachineKey;
	}
	public void setLogMachineKey(String logMachineKey) {
		this.logMachineKey = logMachineKey;
	}
	public String getLogCountry() {
		return logCountry;
	}
	public void setLogCountry(String logCountry) {
		this.logCountry = logCountry;
	}

	public String getLogCity() {
		return logCity;
	}
	public void setLogCity(String logCity) {
		this.logCity = logCity;
	}
	public String getLogFeatureName() {
		return logFeatureName;
	}
	public void setLogFeatureName(String logFeatureName) {
		this.logFeatureName = logFeatureName;
	}
	public String getLogPremises() {
		return logPremises;
	}
	public void setLogPremises(String logPremises) {
		this.logPremises = logPremises;
	}
	public String getLogSubAdminArea() {
		return logSubAdminArea;
	}
	public void setLogSubAdminArea(String logSubAdminArea) {
		this.logSubAdminArea = logSubAdminArea;
	}
	public String getLogThoroughfare() {
		return logThoroughfare;
	}
	public void setLogThoroughfare(String logThoroughfare) {
		this.logThoroughfare = logThoroughfare;
	}
	public String getLogSubThoroughfare() {
		return logSubThoroughfare;
	}
	public void setLogSubThoroughfare(String logSubThoroughfare) {
		this.logSubThoroughfare = logSubThoroughfare;
	}
	public String getLogNeighbors() {
		return logNeighbors;
	}
	public void setLogNeighbors(String logNeighbors) {
		this.logNeighbors = logNeighbors;
	}
	public String getLogWards() {
		return logWards;
	}
	public void setLogWards(String logWards) {
		this.logWards = logWards;
	}
	public String getLogPostalCode() {
		return logPostalCode;
	}
	public void setLogPostalCode(String logPostalCode) {
		this.logPostalCode = logPostalCode;
	}
	
	public String getLogProvince() {
		return logProvince;
	}
	public void setLogProvince(String logProvince) {
		this.logProvince = logProvince;
	}
	
	public String getLogSubLocality() {
		return logSubLocality;
	}
	public void setLogSubLocality(String logSubLocality) {
		this.logSubLocality = logSubLocality;
	}
		
	public String getSharedParam() {
		return SHARED_PARAM;
	}
	public void setSharedParam(String sHARED_PARAM) {
		SHARED_PARAM = sHARED_PARAM;
	}

	
	
	//ASYNC TASK ADD WISH LIST
	public static class AsyncAddWishlist extends AsyncTask<WishlistItem, Integer, WishlistTimeStamp> {

		/* ACTIVITY */
		Activity activity;
		
		/* INTENT */
		Intent loadPage = null;
		
		/* APP SESSION */
		MyApplication appSession;
		
		/* WISHLIST ITEM */
		WishlistItem wishlistItem = null;
		
		// showToast in onPostExecute 
		private boolean _DISPLAY_MSG = true;
		
		/**
		 * pDisplayMsg gates both the wait screen in onPreExecute and all of onPostExecute,
		 * including the server-id update and the offline save. With false, the task only sends the
		 * request and queues a pending row on failure.
		 */
		public AsyncAddWishlist(Activity pActivity, boolean pDisplayMsg) {
			/* INIT ACTIVITY */
			this.activity = pActivity;
			
			/* CREATE NEW INSTANCE OF WAIT PAGE */
			loadPage = new Intent(activity, WaitActivity.class);
			
			// showToast in onPostExecute 
			_DISPLAY_MSG = pDisplayMsg;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Runs on the UI thread after doInBackground. The wishlistItem field was assigned there,
		 * so it refers to the item passed to execute.
		 */
		@Override
		protected void onPostExecute(WishlistTimeStamp result) {
			// SHOW MESSAGE & CLOSE PAGE
			if (_DISPLAY_MSG) {
				// CLOSE THE WAIT SCREEN
				activity.finishActivity(10);
	
				// Message is parsed as an integer. Any negative value, including the "-1" set
				// locally when there is no response, goes to the error path. "0" only shows the
				// toast, and a positive value is the new server id. For example, "42" sets
				// SERVER_ID to 42, copies thumbnail and body, and triggers the offline save.
				if (Integer.parseInt(result.getMessage()) > -1) {
					Util.showToast(activity.getApplicationContext(), 
							       activity.getResources().getText(R.string.wishlist_added).toString(),Toast.LENGTH_LONG, 
							       Util.RESULT_STATUS.OKAY);
					// UPDATE THE ID ON THE CLIENT
					if(Integer.parseInt(result.getMessage()) > 0){
						wishlistItem.setSERVER_ID(Integer.parseInt(result.getMessage()));
						wishlistItem.setImage(result.getThumbnail());
						wishlistItem.setBody(result.getWHBody());
						
						// A blank place id means the server body is stored as is. Otherwise
						// SaveOfflineNearbyPlace replaces the body just set with an HTML table
						// built from place details, and saves only if that details request yields
						// a result.
						if(wishlistItem.getGooglePlaceId().trim().length() == 0){
							// SAVE OFFLINE
							DBOperationOfflineWishlist offlineWishList = new DBOperationOfflineWishlist(activity);
							offlineWishList.addOfflineWishlist(wishlistItem);
						}else{
							// SAVE OFFLINE
							SaveOfflineNearbyPlace offlineNearby = new SaveOfflineNearbyPlace(activity,wishlistItem);
							offlineNearby.execute();
						}
					}
				}else{
					// Reached when Message is negative, so any failed or offline add ends here
					// when messages are enabled.
					ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_ERROR_ADD_WISHLIST.toString());
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// appSession is read here on the UI thread before doInBackground uses it for the hash
			// and the user fields.
			appSession =  (MyApplication) activity.getApplication();
			
			if (_DISPLAY_MSG){
				// Request code 10 matches finishActivity(10) in onPostExecute, which closes this
				// same wait screen.
				activity.startActivityForResult(loadPage, 10);
				
				Util.animPage(activity);;
			}
		}
		

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected WishlistTimeStamp doInBackground(WishlistItem... params) {
			// Only the first argument is used, and it is kept in the field so that onPostExecute
			// can update the same object.
			wishlistItem = params[0];
			
			// INIT SOAP CALL OBJECT
			SoapCall call = new SoapCall("addWishlist", Helper.URL_WISHLIST,activity.getBaseContext());
			// The pHash added next is an HMAC-MD5 keyed with the session key over email, guid and
			// the current hash timestamp. That timestamp is replaced below from every reply or
			// hash error, so the next request signs with the newest value.
			SoapObject request = call.GetSoapObject();
			
			// PRE CONTROL CODE
			request.addProperty("pHash",Cryptography.hmacMD5Digest(
					appSession.getKey(), 
					Cryptography.getMessage(new String[] {
							appSession.getUser_2().getEmail(), 
							appSession.getUser_2().getGuid(), 
							appSession.getHashTimeStamp()})));
			
			// PASS PARAMS
			request.addProperty("pRefID", wishlistItem.getRefID());
			request.addProperty("pItemCategoryID", wishlistItem.getItemCategory());
			request.addProperty("pWikiPageid", wishlistItem.getWikiPageId());
			request.addProperty("pWikiPageUrl", wishlistItem.getWikiPageUrl());
			request.addProperty("pWikiLangCode", wishlistItem.getWikiLang());
			request.addProperty("pWikiImageUrl", wishlistItem.getWikiImageUrl());
			request.addProperty("pSubject", wishlistItem.getSubject());
			
			/* NO BODY FOR THE CATEGORIES ADS + HOUSING + JOBS + NEWS + PROMOTION */
			int pCategoryId = Integer.parseInt(wishlistItem.getItemCategory());
			
			// getItemCategory must hold an integer string, such as the default "0". Five
			// categories send an empty pBody, and every other category sends the item's body.
			if (pCategoryId == MyEnums.ItemCategoy.Ads.getValue() ||
				pCategoryId == MyEnums.ItemCategoy.Housing.getValue() ||
				pCategoryId == MyEnums.ItemCategoy.Job.getValue() ||
				pCategoryId == MyEnums.ItemCategoy.News.getValue() ||
				pCategoryId == MyEnums.ItemCategoy.Promotion.getValue()) {
				request.addProperty("pBody", "");
			} else {
				request.addProperty("pBody", wishlistItem.getBody());
			}
			
			request.addProperty("pParam", wishlistItem.getParam());
			request.addProperty("pGooglePlaceId", wishlistItem.getGooglePlaceId());
			request.addProperty("pFlagDisplayAddress", wishlistItem.getFlagDisplayAddress());
			request.addProperty("pLat", wishlistItem.getLatitude());
			request.addProperty("pLng", wishlistItem.getLongitude());
			request.addProperty("pUsername", appSession.getUser_2().getEmail());
			request.addProperty("pGuid", appSession.getUser_2().getGuid());
			request.addProperty("pMachineKey", wishlistItem.getLogMachineKey());
			request.addProperty("pLogCountry", wishlistItem.getLogCountry());
			request.addProperty("pLogProvince", wishlistItem.getLogProvince());
			request.addProperty("pLogCity", wishlistItem.getLogCity());
			request.addProperty("pLogSubLocality", wishlistItem.getLogSubLocality());
			request.addProperty("pLogFeatureName", wishlistItem.getLogFeatureName());
			request.addProperty("pLogPremises", wishlistItem.getLogPremises());
			request.addProperty("pLogSubAdminArea", wishlistItem.getLogSubAdminArea());
			request.addProperty("pLogThoroughfare", wishlistItem.getLogThoroughfare());
			request.addProperty("pLogSubThoroughfare", wishlistItem.getLogSubThoroughfare());
			request.addProperty("pLogPostalCode", wishlistItem.getLogPostalCode());
			request.addProperty("pLogLat", wishlistItem.getLogLat());
			request.addProperty("pLogLng", wishlistItem.getLogLng());
			request.addProperty("pLogCountryCode", wishlistItem.getLogCountryCode());
			
			WishlistTimeStamp serverResult = new WishlistTimeStamp();
			 
			// The call runs synchronously on this background thread. A null response is handled as
			// a failure whatever its cause, and isNetworkAvailable only decides whether an error
			// row is logged.
			SoapCall.SoapResponse result = call.InvokeMethod(request);
			
			// NO RESPONSE FROM THE SERVER
			if(result.response == null){
				// SAVE OFFLINE
				DBOperationWishlist wishlist = new DBOperationWishlist(activity);
				// The untouched params item is written as a pending wishlist row before any error
				// handling.
				wishlist.addPendingWishlist(params[0]);
				
				// PERFORM ERROR HANDLING ONLY IF THE NETWORK IS UP 
				if(result.isNetworkAvailable){
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError("AsyncAddWishlist - ItemActionFragment[doInBackground]",result.error,wishlistItem.getLogLat(), wishlistItem.getLogLng());
				}

				// A hash error carries a timestamp inside the error text. Storing it in the
				// session lets the next signed request use it.
				if(result.error.contains(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())){
					String timeStamp = Helper.getTimeStampFromError(result.error);
					
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - AsyncAddWishlist]", timeStamp);
				}

				// MSG
				serverResult.setMessage("-1");
			}else {
				SoapObject soapResult = (SoapObject) result.response;
				// The reply's TimeStamp becomes the session hash timestamp that the next pHash is
				// computed over.
				appSession.setHashTimeStamp(soapResult.getPrimitivePropertyAsString("TimeStamp"));
				Log.e("Time Stamp [AsyncAddWishlist]", soapResult.getPrimitivePropertyAsString("TimeStamp"));
				serverResult.setWHBody(soapResult.getPrimitivePropertyAsString("WHBody"));
				serverResult.setThumbnail(soapResult.getPrimitivePropertyAsString("Thumbnail"));
				// Message is kept as a string here and parsed as an integer in onPostExecute.
				serverResult.setMessage(soapResult.getPrimitivePropertyAsString("Message"));
			}
			 
			// OUTCOME
			return serverResult;
		}
	}
	
	/**
	 * Fetches place details for the item's place id, turns them into an HTML table stored as the
	 * item's body, and saves the item offline. Any exception in fetch or parse ends without
	 * saving.
	 */
	public static class SaveOfflineNearbyPlace extends AsyncTask<Void, Integer, String> {
		/**
		 * Collects the parsed name, location, place id and first type used when building the body.
		 */
		Nearby nearby = new Nearby();
		Activity activity = null;
		WishlistItem wishlistItem = null;
		
		public SaveOfflineNearbyPlace(Activity pActivity, WishlistItem pWishlistItem) { 
			this.activity = pActivity;
			wishlistItem = pWishlistItem;
		} 

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			// An empty string, which doInBackground returns on any fetch error, skips everything.
			// JSON without a "result" key also saves nothing.
			int length = result.length();

			try {
				if (length > 0) {
					JSONObject json = new JSONObject(result);
					if (json.has("result")) {

						JSONObject jsonResult = json.getJSONObject("result");

						nearby.setName(jsonResult.getString("name"));
						JSONObject geo = (JSONObject) jsonResult.get("geometry");
						
						JSONObject jsonLocation = (JSONObject) geo.get("location");
						
						nearby.setLat(jsonLocation.getString("lat"));
						nearby.setLng(jsonLocation.getString("lng"));

						nearby.setPlaceId(wishlistItem.getGooglePlaceId());

						// DetailHeader is an inner class, so nearby.new binds it to this Nearby
						// instance.
						Nearby.DetailHeader header = nearby.new DetailHeader();
						header.setPlaceId(wishlistItem.getGooglePlaceId());
						header.setVicinity(jsonResult.getString("vicinity"));

						if (jsonResult.has("rating"))
							header.setRating(jsonResult.getString("rating"));

						if (jsonResult.has("website"))
							header.setWebsite(jsonResult.getString("website"));

						if (jsonResult.has("international_phone_number"))
							header.setInternationalPhoneNumber(jsonResult
									.getString("international_phone_number"));

						// weekday_text is read as the string form of a JSON array and flattened
						// into lines when the body is built.
						if (jsonResult.has("opening_hours")) {
							// DETAILS OF OPENING HOURS
							JSONObject openHours= (JSONObject) jsonResult.get("opening_hours");
							header.setWeekDays(openHours.getString("weekday_text"));
						}

						if (jsonResult.has("types")) {
							JSONArray jArray = jsonResult.getJSONArray("types");
							// Only the first entry of the types array is kept as the place type.
							nearby.setPlaceType(jArray.get(0).toString());
						}
						
						String tempBody;
						String direction;
						// float_Html puts the place-type label at the line's end side: left in
						// right-to-left layout (direction 1), right otherwise.
						String float_Html;
						
						// DETERMINE DIRECTION
						if(activity.getResources().getConfiguration().getLayoutDirection() == 1){
							direction =  "rtl";
							float_Html = "left";
						} else {
							direction =  "ltr";
							float_Html = "right";
						}

						/**********************************************************************************************/
						// NAME + OPENING HOURS + WEBSITE + PHONE
						tempBody = "<table style='font-size:" + Helper._FONT_SIZE +"; width:100%; direction:"+ direction +";' cellpadding='0' cellspacing='1px'>";
						tempBody += "<tr><td colspan='2'><b>"+ TextUtils.htmlEncode(nearby.getName()) +"</b><br>&nbsp;</td></tr>";
						// Brackets and quotes are stripped, the text is HTML-encoded, and then
						// commas become <br>. Because the <br> tags are added after encoding, they
						// stay as tags. For example, ["Mon: 9-5","Tue: 9-5"] becomes Mon:
						// 9-5<br>Tue: 9-5, and a comma inside one day's text also breaks the line.
						tempBody += header.getWeekDays().trim().length() == 0 ? "" : 
									"<tr><td colspan = '2' valign='top'>"+ TextUtils.htmlEncode(header.getWeekDays().trim().replace("[", "").replace("]", "").replace("\"", "")).replace(",", "<br>") + "<br>&nbsp;</td></tr>";
						tempBody += header.getWebsite().trim().length() == 0 ? "" : 
									"<tr><td style='white-space: nowrap;' valign='top'>"+ activity.getResources().getString(R.string.website) +"</td><td>"+ TextUtils.htmlEncode(header.getWebsite()) + "</td></tr>";
						tempBody += header.getInternationalPhoneNumber().trim().length() == 0 ? "" :
									"<tr><td style='white-space: nowrap;' valign='top'>"+ activity.getResources().getString(R.string.phone) +"</td><td>"+ TextUtils.htmlEncode(header.getInternationalPhoneNumber()) + "</td></tr>";

						/**********************************************************************************************/
						// RATING + ADDRESS
						tempBody += "<tr><td colspan='2'>"+ TextUtils.htmlEncode(header.getVicinity().trim()) + "</td></tr>";
						// The address and rating rows are always written, unlike the optional
						// hours, website and phone rows above.
						tempBody += "<tr><td colspan='2' style='white-space: nowrap;'>"+ activity.getResources().getString(R.string.rating) + ": <font color='"+ Helper.RED_COLOR +"'>"+ TextUtils.htmlEncode(header.getRating().toString()) + "</font></td></tr>";
						
						/**********************************************************************************************/
						// GOOGLE PLACE TYPE
						tempBody += "<tr><td colspan='2' style='white-space: nowrap;' >" + "<font color='" + Helper.BLUE_COLOR 
								+ "' style='float:"+ float_Html +"'>" + 
								Helper.getGoogleNearbyPlaceType(activity, nearby.getPlaceType())
								+ "</font></td></tr>";

						/**********************************************************************************************/
						// END
						tempBody +=  "</table>";

						// SAVE OFFLINE
						wishlistItem.setBody(tempBody);
						// The saved item carries this generated table in place of the server's
						// WHBody set in AsyncAddWishlist.
						DBOperationOfflineWishlist offlineWishList = new DBOperationOfflineWishlist(activity);
						offlineWishList.addOfflineWishlist(wishlistItem);
						
					}

				}
			} catch (Exception e) {}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(Void... param) {
			String s = "";
			try {
				// Builds a Place Details JSON request for the item's place id, relative to
				// Helper.GOOGLE_API_URL.
				String url = Helper.GOOGLE_API_URL + "/maps/api/place/details/json?key=YOUR_API_KEY&placeid="+ wishlistItem.getGooglePlaceId();

				URL obj = new URL(url);
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();
				try {
					// optional default is GET
					con.setRequestMethod("GET");

					// This sends the request, and the status is not checked. For an error status
					// getInputStream throws, which the outer catch absorbs so that "" is returned.
					con.getResponseCode();
					
					BufferedReader in = new BufferedReader(new InputStreamReader(
							con.getInputStream()));
					try {
						String inputLine;
						StringBuffer response = new StringBuffer();

						// Lines are joined without separators, which leaves the JSON text
						// parseable.
						while ((inputLine = in.readLine()) != null) {
							response.append(inputLine);
						}

						s = response.toString();
					} finally {
						// The reader is closed even when reading fails, before the connection is
						// disconnected in the outer finally.
						in.close();
					}
				} finally {
					con.disconnect();
				}
			} catch (Exception e) {
			}

			// Returns "" on any exception, which onPostExecute treats as nothing to save.
			return s;
		}
	}
}

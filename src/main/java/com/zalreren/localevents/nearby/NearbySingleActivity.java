/*
 * Shows the details of one nearby place. onCreate reads the place id, place type, history body and
 * parent category from the intent extras, checks connectivity and starts GetNearbyPlace. That task
 * downloads the place-details JSON in the background, then on the UI thread parses it into the
 * shared `nearby` object, fills the list, builds HTML summaries and the action-dialog parameters.
 * Only after a successful parse does it start LogNearbyItemView. That task sends a SOAP log
 * request built from `nearby`, stores the returned timestamp and popup flag, and may then fetch a
 * popup. setLocation must run before the download finishes, because the distance shown comes from
 * `locationInfo`.
 */
package com.zalreren.localevents.nearby;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.Nearby;
import com.zalreren.localevents.classes.Popup;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Both callback interfaces are implemented with empty bodies, so dialog and popup results cause no
 * action here.
 */
public class NearbySingleActivity extends Activity
                                  implements ItemActionFragment.IItemAction, PopupFragment.IPopup{

	Activity activity = this;
	String wishlistParam = "";
	String directionParam = "";
	/**
	 * Both are filled from the intent extras and forwarded unchanged: the parent category goes to
	 * the list adapter and the log request, and the history body goes to the log request.
	 */
	String HistoryBody = "";
	String ParentItemCategory = "";

	/**
	 * The place id is taken from the extras and used in the details URL, the header item, the
	 * dialog's postID and the log request.
	 */
	String placeID;
	String googlePlaceType;
	RelativeLayout waitLayout;
	String placeName;
	MyApplication appSession;
	LocationFinder locationFinder;
	LocationInfo locationInfo;

	/**
	 * Shared by both tasks: GetNearbyPlace fills it on the UI thread, and LogNearbyItemView later
	 * reads its name, coordinates and items from a background thread.
	 */
	Nearby nearby = new Nearby();
	/**
	 * Holds "0" until a successful log response overwrites it with the server's HasPopup value;
	 * LogNearbyItemView.onPostExecute parses it as an integer.
	 */
	String hasPopup = "0";
	/**
	 * Maps FontSizes.names keys to Integer sizes in dip, taken from the application object.
	 */
	Hashtable sizes;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The layout must be set first, because the findViewById calls below and setFontSize
		// depend on it.
		setContentView(R.layout.activity_nearby_single);
		
		appSession = (MyApplication) getApplication();
		sizes = appSession.getFontSizes();
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
	 	// Applies the language stored in local settings before any text is shown.
	 	Util.checkAppLanguage(this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
	 	waitLayout = (RelativeLayout)findViewById(R.id.waitLayout);
	 	waitLayout.setVisibility(View.GONE);
	 	Helper.setProgressbarColor(this);
	 						
	 	// Runs before the task starts, so `locationInfo` is ready when onPostExecute computes the
	 	// distance.
	 	setLocation();
	 				
		Bundle bundle = getIntent().getExtras();
		// Only the place-id extra decides whether anything loads; without it the activity just
		// finishes.
		if (bundle != null && bundle.get("key_nearby_place_id") != null) {

			placeID = bundle.get("key_nearby_place_id").toString();
			googlePlaceType = bundle.get("key_nearby_place_type").toString();
	 		HistoryBody = bundle.get("key_body").toString();
	 		// Unlike the extras above, this uses getString, which returns null when the key is
	 		// absent instead of being dereferenced.
	 		ParentItemCategory = bundle.getString("key_parent_item_category"); 
	 					
			// Connectivity is checked here and again inside initiate before the download starts.
			boolean isNetAvail = Util.isNetworkAvailable(this);
			boolean isInternetAvail = Util.isInternetAvailable();
			if(isNetAvail && isInternetAvail ) {
				initiate();
			}							
			else {
				// When internet is unavailable the no-internet error is raised; otherwise the
				// network check failed, and the location-disabled code is raised. For example,
				// isNetAvail false with isInternetAvail true gives LOCATION_DISABLED.
				if (!isInternetAvail) {
					finish();
					ErrorFactory.fetchError(activity ,Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
				}
				else {
					finish();
					ErrorFactory.fetchError(activity ,Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
				}						
			}	
			
		}
		else
			finish();	
		
		// The close button finishes the activity and plays the page animation; it is wired up on
		// every path, including ones that already called finish.
		RelativeLayout layoutCircleClose = (RelativeLayout)findViewById(R.id.layoutCircleClose);
		layoutCircleClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NearbySingleActivity.this.finish();
				Util.animPage(activity);
			}
		});
				
		setFontSize();

	}
	
	private void setFontSize() {
		
		TextView txtName = (TextView)findViewById(R.id.txtName);
		// All sizes are applied in dip units, using the values held in `sizes`.
		txtName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.page_header)).intValue() );
		
		TextView txtWaitMessage = (TextView)findViewById(R.id.txtWaitMessage);
		TextView txtWait = (TextView)findViewById(R.id.txtWait);
		txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text_xxlarger)).intValue() );
		txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text_xxlarger)).intValue() );
		
	}
	
	private void initiate () {
		
		// Connectivity is rechecked so that the download only starts when both checks pass.
		boolean isNetAvail = Util.isNetworkAvailable(this);
		boolean isInternetAvail = Util.isInternetAvailable();
		
		if(isNetAvail && isInternetAvail ) {								
			GetNearbyPlace selectedJob = new  GetNearbyPlace();
			selectedJob.execute();
		}
		else {
			if (!isInternetAvail) {
				ErrorFactory.fetchError(activity ,Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
				finish();
			}	
			else if (!isNetAvail) {
				ErrorFactory.fetchError(activity ,Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
				finish();
			}	
		}		
	}
	
	/**
	 * A search location kept in the session is used when it has a LatLng; otherwise LocationFinder
	 * supplies the device location.
	 */
	private void setLocation() {
		
		if (appSession.getMySearchLocationInfo().getLatLng() == null) {
			locationFinder = new LocationFinder(this);
			locationInfo = locationFinder.getLocationInfo();	
		}
		else {
			locationInfo = new LocationInfo();
			appSession.getMySearchLocationInfo().copyTo(locationInfo);
		}	
		
	}	
	
	/**
	 * Downloads the details JSON as a String; on any failure the result is the empty string, which
	 * onPostExecute treats as no connection.
	 */
	private class GetNearbyPlace extends AsyncTask<Void, Integer, String> {

		/**
		 * Resolved when the task is constructed, which happens in initiate on the UI thread, so
		 * both onPreExecute and onPostExecute can toggle it.
		 */
		RelativeLayout mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);

		@Override
		protected String doInBackground(Void... param) {

			// `result` stays "" when any exception occurs, because the empty catch below leaves it
			// untouched.
			String result="",url="";
			HttpURLConnection con = null;
			BufferedReader in = null;

			try {

				// Builds the place-details JSON request from Helper.GOOGLE_API_URL and the place
				// id from the extras.
				url = Helper.GOOGLE_API_URL + "/maps/api/place/details/json?key=YOUR_API_KEY&placeid=" + placeID;

				URL obj = new URL(url);
				con = (HttpURLConnection) obj.openConnection();
				con.setRequestMethod("GET");

				// Sends the request. getInputStream then throws for error status codes, which
				// routes those responses to the empty-result path.
				con.getResponseCode();

				in = new BufferedReader(new InputStreamReader(con.getInputStream()));

				String inputLine;
				StringBuffer response = new StringBuffer();

				// Lines are appended without separators; this is harmless for JSON, since line
				// breaks there are only whitespace.
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
				
				result = response.toString();
			}

			catch (Exception e) {
			}

			finally {
				// The reader may already be closed; closing it again and any exception from that
				// are ignored, and the connection is always released.
				try {
					if (in != null)
						in.close();
				}
				catch (Exception e) {
				}
				if (con != null)
					con.disconnect();
			}

			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// The wait screen is hidden on every outcome, including a failed download.
			mainContentLayout.setVisibility(View.VISIBLE);
			waitLayout.setVisibility(View.GONE);

			// A length of 0 means the download failed; see the else branch below.
			int length = result.length();

			try {
				if (length > 0) {
					JSONObject json = new JSONObject(result);
						
					// A response without a "result" key leaves the page empty and raises no error.
					if (json.has("result")) {
						
						JSONObject resultObject = json.getJSONObject("result");
						
						//Main name
						nearby.setName(resultObject.getString("name"));
						
						//Lat & Lng
						JSONObject geometry =  (JSONObject) resultObject.get("geometry");
						JSONObject location = (JSONObject) geometry.get("location");
						nearby.setLat(location.getString("lat"));
						nearby.setLng(location.getString("lng"));
						nearby.setPlaceId(placeID);
						
						//items (header, review)
						Nearby.DetailHeader header = nearby.new DetailHeader();
						header.setPlaceId(placeID);
						header.setVicinity(resultObject.getString("vicinity"));
						// Distance is the haversine value between the place and `locationInfo`;
						// concatenating "" turns it into a string.
						header.setDistance(Util.haversine(Double.parseDouble(location.getString("lat")),
								                          Double.parseDouble(location.getString("lng")), 
								                          locationInfo.getLatitude(), 
								                          locationInfo.getLongitude()) + "");
						
						
						// Rating, website, phone and hours are set only when present in the JSON.
						if (resultObject.has("rating"))
							header.setRating(resultObject.getString("rating"));
						
						if (resultObject.has("website"))
							header.setWebsite(resultObject.getString("website"));
						
						if (resultObject.has("international_phone_number"))
							header.setInternationalPhoneNumber(resultObject.getString("international_phone_number"));
						
						if (resultObject.has("opening_hours")) {
							JSONObject opening_hours =  (JSONObject) resultObject.get("opening_hours");
							// weekday_text is a JSON array, so getString returns its JSON text.
							// The HTML below strips brackets and quotes and turns commas into line
							// breaks: ["Mon: 9","Tue: 10"] becomes Mon: 9<br>Tue: 10.
							header.setWeekDays(opening_hours.getString("weekday_text"));
						}	
						
						if (resultObject.has("types")) {
							JSONArray types = resultObject.getJSONArray("types");
							// Only the first listed type is kept as the place type.
							nearby.setPlaceType(types.get(0).toString());
						}
						
						if (resultObject.has("photos")) {
							JSONArray photosJson = resultObject.getJSONArray("photos");
							// The array is sized to the JSON photo count; each entry keeps its
							// reference, width and height as strings.
							Nearby.Photo[] photos = new Nearby.Photo[photosJson.length()];   
							for (int i = 0; i < photos.length; i++) {
								photos[i] = nearby.new Photo();
								JSONObject photo = (JSONObject) photosJson.get(i);
								photos[i].setPhotoReference(photo.getString("photo_reference"));
								photos[i].setPhotoWidth(photo.getString("width"));
								photos[i].setPhotoHeight(photo.getString("height"));
							}
							
							header.setPhotos(photos);
						}
						
						TextView txtName = (TextView) findViewById(R.id.txtName);
						txtName.setText(nearby.getName());
							
				        // The order header-then-reviews is what the adapter and the log task's
				        // cast of items[0] depend on.
				        ArrayList <Nearby.NearbyItem> myList = new ArrayList<Nearby.NearbyItem>();
				        myList.add(header);
										  
					  	if (resultObject.has("reviews")) {
						  	JSONArray reviewsJson = resultObject.getJSONArray("reviews");
						  	for (int i = 0; i < reviewsJson.length(); i++) {
							  	Nearby.Review googleReview = nearby.new Review();  
							  	JSONObject review = (JSONObject) reviewsJson.get(i);
							  	// Author name, rating, text and time are required; a missing one
							  	// throws, and the catch at the end drops the rest of the setup,
							  	// including the list, the action button and logging.
							  	googleReview.setAuthorName(review.getString("author_name"));
								
							  	if (review.has("profile_photo_url"))
							  		googleReview.setProfilePhotoUrl(review.getString("profile_photo_url"));
							  	
							    googleReview.setRating(review.getString("rating"));
							    googleReview.setText(review.getString("text"));
							    googleReview.setTime(review.getString("time"));
							    
							    myList.add(googleReview);
							  }
						  }
				
						nearby.setItems(myList);
						ListView placeComments = (ListView) findViewById(R.id.placeComments);
						CustomNearbyCommentList adapter = new CustomNearbyCommentList(activity, ParentItemCategory, nearby.getItems());
						placeComments.setAdapter(adapter);
					
						
				        // RTL layouts give dir "rtl" and float "left"; all other layouts give
				        // "ltr" and "right". These values go into the HTML style attributes below.
				        int direction = getResources().getConfiguration().getLayoutDirection();
				        String dir = "ltr", nameFloat ="left";
				    	if (direction == View.LAYOUT_DIRECTION_RTL) {
				    		dir = "rtl";
				    		nameFloat ="left";
				    	}
				    	else {
				    		dir = "ltr";
				    		nameFloat ="right";
				    	}

						// An HTML table with the name, hours, website, phone, address, rating and
						// type label; each optional row is left out when its trimmed value is
						// empty.
						String wishListPostBody = "<table style='font-size:" + Helper._FONT_SIZE + "; " +
		                           				          "width:100%; " +
		                                                  "direction:" + dir + ";" +
		                                                  "' cellpadding='0' cellspacing='1px'>" +
		                                                  "<tr>" +
		                                                  "<td colspan='2'>" +
		                                                  "<b>" + nearby.getName() + "</b><br>&nbsp;" + 
		                                                  "</td>" +
		                                                  "</tr>" +
		                                                  ( (header.getWeekDays().trim().length() == 0 ) ? "" : "<tr><td colspan = '2' valign='top'>" + header.getWeekDays().trim().replace("[", "").replace("]", "").replace("\"", "").replace(",", "<br>") + "<br>&nbsp;</td></tr>" ) +
		                                                  ( (header.getWebsite().trim().length() == 0 ) ? "" : "<tr><td style='white-space: nowrap;' valign='top'>" + getResources().getString(R.string.website) + "</td><td>" + header.getWebsite() + "</td></tr>" ) +
		                    		                      ( (header.getInternationalPhoneNumber().trim().length() == 0 ) ? "" : "<tr><td style='white-space: nowrap;' valign='top'>" + getResources().getString(R.string.phone) + "</td><td>" + header.getInternationalPhoneNumber() + "</td></tr>" ) +
		                    		                      "<tr><td colspan='2'>" + header.getVicinity().trim() + "</td></tr>" + 
		                                                  "<tr><td colspan='2' style='white-space: nowrap;'>" + getResources().getString(R.string.rating) + ": <font color='" + Helper.RED_COLOR + "'>" + header.getRating().toString() + "</font></td></tr>" +
		                                                  "<tr><td colspan='2' style='white-space: nowrap;' " + ">" +
		                    		                      "<font color='" + Helper.BLUE_COLOR + "' style='float:" + nameFloat + "'>" + Helper.getGoogleNearbyPlaceType(activity, nearby.getPlaceType())  + "</font>" +
		                                                  "</td></tr>" +
		                                                  "</table>";
	
						// Same layout as the table above, but without the hours and website rows.
						String callPostBody = "<table style='font-size:" + Helper._FONT_SIZE + "; " +
									                  "width:100%; " +
								                      "direction:" + dir + ";" +
								                      "' cellpadding='0' cellspacing='1px'>" +
                                                      "<tr>" +
                                                      "<td colspan='2'>" +
                                                      "<b>" + nearby.getName() + "</b><br>&nbsp;" + 
                                                      "</td>" +
                                                      "</tr>" +
									                  ( (header.getInternationalPhoneNumber().trim().length() == 0 ) ? "" : "<tr><td style='white-space: nowrap;' valign='top'>" + getResources().getString(R.string.phone) + "</td><td>" + header.getInternationalPhoneNumber() + "</td></tr>" ) +
						    		                  "<tr><td colspan='2'>" + header.getVicinity().trim() + "</td></tr>" + 
	                                                  "<tr><td colspan='2'>" + getResources().getString(R.string.rating) + ": <font color='" + Helper.RED_COLOR + "'>" + header.getRating().toString() + "</font></td></tr>" +
	                                                  "<tr><td colspan='2'>" +
		                    		                  "<font color='" + Helper.BLUE_COLOR + "' style='float:" + nameFloat + "'>" + Helper.getGoogleNearbyPlaceType(activity, nearby.getPlaceType()) + "</font>" +
	                                                  "</td></tr>" +
	                                                  "</table>";
						
						// Latitude and longitude, each followed by Helper._SEPERATOR, handed to
						// the action dialog as directionParam.
						String directionParam = nearby.getLat() + Helper._SEPERATOR + 
								nearby.getLng() + Helper._SEPERATOR;
						
				        // Thirteen positional fields joined by Helper._SEPERATOR: "0", the Nearby
				        // category id, four empty fields, the name, the HTML body, lat, lng, place
				        // type, place id and "1". Inserting or removing a field shifts every later
				        // position.
				        final String wishlistParam =  "0" + Helper._SEPERATOR +
			        			                      MyEnums.ItemCategoy.Nearby.getValue() + Helper._SEPERATOR + //itemCategoryId
			        			                      Helper._SEPERATOR +
			        			                      Helper._SEPERATOR +
			        			                      Helper._SEPERATOR +
			        			                      Helper._SEPERATOR +
		      			                          nearby.getName() + Helper._SEPERATOR + //subject
			        			                      wishListPostBody + Helper._SEPERATOR + //body
			        			                      nearby.getLat() + Helper._SEPERATOR +
			        			                      nearby.getLng() + Helper._SEPERATOR + 
			        			                      googlePlaceType + Helper._SEPERATOR +
			        			                      nearby.getPlaceId() + Helper._SEPERATOR + 
			        			                      "1";
						
						// The action button is wired only after a successful parse, so the dialog
						// always receives filled parameters.
						final RelativeLayout layoutCircleAction = (RelativeLayout)findViewById(R.id.layoutCircleAction);
						layoutCircleAction.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
										    	
							    FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
							    // Any dialog already shown under this tag is removed first, so
							    // only one action dialog is open at a time.
							    Fragment prev = activity.getFragmentManager().findFragmentByTag("itemActionDialog");
							    if (prev != null) {
							        ft.remove(prev);
							    }
							    
							    ft.addToBackStack(null);
							    DialogFragment actionFragment = ItemActionFragment.newInstance();
							    
							    // Argument keys read by ItemActionFragment: sharing is empty, and
							    // the sender id is "0".
							    Bundle bundle = new Bundle();
							    bundle.putString("sharedParam", "");
							    bundle.putString("wishListParam", wishlistParam);
							    bundle.putString("directionParam", directionParam);
							    bundle.putString("itemCategoryID", "" + MyEnums.ItemCategoy.Nearby.getValue());
							    bundle.putString("userFromID", "0");
							    bundle.putString("postID", placeID);
							    // Reads the title view, which was set to the place name above.
							    bundle.putString("postSubject", txtName.getText().toString() );
							        
							    actionFragment.setArguments(bundle);
							        
							    actionFragment.show(ft, "itemActionDialog");
								
							}
						});
						
						// Logging starts only here, after `nearby` holds its items, because the
						// log task reads items[0] and the coordinates.
						LogNearbyItemView nearbyItemView = new  LogNearbyItemView();
						// setLogParameters returns the String array that LogNearbyItemView reads
						// at indices 0 to 13.
						nearbyItemView.execute(Helper.setLogParameters(activity, null)); 
									                      
					}

				}
				else {
					// Any download failure is reported as no internet, whatever its cause, and the
					// page closes.
					ErrorFactory.fetchError(activity ,Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
					finish();
				}
			}

			catch (Exception e) {
			}

		}

		@Override
		protected void onPreExecute() {

			// The content stays hidden behind the wait screen until onPostExecute swaps them back.
			mainContentLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * Sends the page-view log to the SOAP service, then, on the UI thread, fetches a popup if the
	 * response asked for one.
	 */
	private class LogNearbyItemView extends AsyncTask<String, Integer, Void> {
		      
		LogNearbyItemView() {
			
		}
		
	     @Override
	     protected Void doInBackground(String... param) {
	         
		     // Targets the LogViewItem method at Helper.URL_NEARBY.
		     SoapCall call = new SoapCall("LogViewItem", Helper.URL_NEARBY, activity.getBaseContext());
			 SoapObject request = call.GetSoapObject();
				
			 // A logged-in user sends their guid and an HMAC-MD5 of (empty, guid, timestamp) under
			 // the session key; a guest sends an empty guid and hashes with an empty guid instead.
			 // The username is empty in both cases.
			 if (appSession.isLoggedIn()) {
		         request.addProperty("pUsername", "");
		         request.addProperty("pGuid", appSession.getUser_2().getGuid());
		         request.addProperty( "pHash", Cryptography.hmacMD5Digest(appSession.getKey() , Cryptography.getMessage(new String[] { "", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp() })));
		       }	
		       else {
		       	 request.addProperty("pGuid", "");
		         request.addProperty("pUsername", "");      
		         request.addProperty( "pHash", Cryptography.hmacMD5Digest(appSession.getKey() , Cryptography.getMessage(new String[] { "", "", appSession.getHashTimeStamp() })));
		       }	
		              
			request.addProperty("pParentItemCategory", ParentItemCategory);
			request.addProperty("pParentItemCategory", HistoryBody);
			
			request.addProperty("pGooglePlaceType", googlePlaceType);
			request.addProperty("pParentItemCategory", ParentItemCategory);
			request.addProperty("pHistoryBody", HistoryBody);

			
			request.addProperty("pPlaceId", placeID);
			request.addProperty("pName", nearby.getName());
			request.addProperty("pAddress", nearby.getVicinity());
			// Website and phone come from the header item that GetNearbyPlace placed at index 0.
			request.addProperty("pWebsite", ((Nearby.DetailHeader) nearby.getItems()[0]).getWebsite());
			request.addProperty("pTel", ((Nearby.DetailHeader) nearby.getItems()[0]).getInternationalPhoneNumber());
			
			request.addProperty("pLat", nearby.getLat());
			request.addProperty("pLng", nearby.getLng());	
			
			// Indices 0 to 13 of the log array hold the machine key and the device's address
			// parts; indices 11 and 12 are the logging lat and lng.
			request.addProperty("pMachineKey", param[0]);
			request.addProperty("pLogCountry", param[1]);
			request.addProperty("pLogProvince", param[2]);
			request.addProperty("pLogCity", param[3]);
		    request.addProperty("pLogSubLocality", param[4]);
		    request.addProperty("pLogFeatureName", param[5]); 
		    request.addProperty("pLogPremises", param[6]); 
		    request.addProperty("pLogSubAdminArea", param[7]); 
		    request.addProperty("pLogThoroughfare", param[8]);  
		    request.addProperty("pLogSubThoroughfare", param[9]);  
		    request.addProperty("pLogPostalCode", param[10]);  	
		    request.addProperty("pLogLat", param[11]);
		    request.addProperty("pLogLng", param[12]);	      
		    request.addProperty("pLogCountryCode", param[13]); 
			
			SoapObject soapResult;
			
			SoapCall.SoapResponse result = call.InvokeMethod(request);	
			
		    // A null response means failure; the error is stored in the local error table only
		    // when the network was reachable.
		    if (result.response == null) {
		    	if (result.isNetworkAvailable) {
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError("NearbySingleActivity - LogNearbyItemView[doInBackground]", result.error, param[11], param[12]);
		    	}
		    
				// A hash error carries the server's timestamp; saving it in the session lets the
				// next hashed request use the current value.
				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					String timeStamp = Helper.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - LogNearbyItemView]", timeStamp);
				}
				Log.e("Time Stamp [Error - LogNearbyItemView]", result.error);	
		    }
		    else {
		    	// On success the returned TimeStamp is saved for future hashes, and HasPopup is
		    	// copied into the field read by onPostExecute.
		    	soapResult = (SoapObject) result.response;
			    String timeStamp = soapResult.getPropertyAsString("TimeStamp");
			    appSession.setHashTimeStamp(timeStamp);
			    hasPopup = soapResult.getPropertyAsString("HasPopup");
			    Log.e("Time Stamp [LogNearbyItemView]", timeStamp);	
		    }
		     
		    return null;                
		}
			   
		  @Override
		  protected void onPostExecute(Void result) {
			
			 // Only a value of 1 fetches a popup, with the Nearby category id and place type added
			 // to the log parameters; after a failed call the field is still "0".
			 if (Integer.parseInt(hasPopup) == 1) {
					Popup.AsyncGetPopup getPopup = new Popup.AsyncGetPopup(activity);
					getPopup.execute(Helper.setLogParameters(activity, new String[] {MyEnums.ItemCategoy.Nearby.getValue() + "", googlePlaceType}));
			 }
		  }
		  
		  @Override
		  protected void onCancelled() {
			  super.onCancelled();
		  }
	
		  @Override
		  protected void onPreExecute() {      
		  }
	
		  @Override
		  protected void onProgressUpdate(Integer... values) {
			  super.onProgressUpdate(values);
		  }

	}  

	/**
	 * Required by ItemActionFragment.IItemAction; this activity does nothing when the dialog calls
	 * back.
	 */
	@Override
	public void ItemctionDialogCallBack() {
		
	}



	/**
	 * Required by PopupFragment.IPopup; this activity does nothing when the popup calls back.
	 */
	@Override
	public void PopupDialogCallBack() {
	}
}

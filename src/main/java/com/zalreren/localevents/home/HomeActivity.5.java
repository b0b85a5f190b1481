package com.zalreren.localevents.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.HomePostItem;
import com.zalreren.localevents.classes.HomePosts;
import com.zalreren.localevents.classes.Housing;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.MyScrollView;
import com.zalreren.localevents.classes.ObservableWebView;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.housing.HousingSingleActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

public class HomeActivity extends Activity implements PopupFragment.IPopup {

	private class AsyncGetHousingPosts extends
	AsyncTask<String, Integer, HomePosts> {

		public AsyncGetHousingPosts() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(HomePosts result) {
			Log.e("housing count:", "" + result.getHousing().length);

			if(result.getHousing().length > 0)
			{
				final HomePostItem[] housing = result.getHousing();

				// Clears earlier cards so that a repeated load replaces the row instead of adding
				// to it.
				list_housing.removeAllViews();

				// Arrays.asList is backed by the array, so this reverses housing in place.
				// Together with the scroll to the right below, the first item ends up at the right
				// edge when direction is 1.
				if(direction==1) {
					Collections.reverse(Arrays.asList(housing));
				}
				for (final HomePostItem item : housing) {
					// entries that failed to parse are left null
					if (item == null) {
						continue;
					}
					
					View listViewItem = LayoutInflater.from(activity).inflate(
							R.layout.list_view_home_item, null, true);

					String distance = getDistance(item.getDistance());
					// The position found in housing_type_index is used to pick the label from
					// housing_type, so both arrays must list categories in the same order.
					int index = Util.getIndexFromArray(getResources().getStringArray(R.array.housing_type_index), item.getPostCategoryId());
					// City and subject come from the server and are HTML-encoded before going into
					// the WebView. The category label comes from resources and is inserted as is.
					String body = "<table style=' width:100%; direction:"+strDirection+";' " +
							"cellpadding='0' cellspacing='1px'>"+
							"<tr><td ><font style='font-size:13px;'>" + TextUtils.htmlEncode(item.getCity()) + "</font><br>&nbsp;</td></tr>"+
							"<tr><td >" + TextUtils.htmlEncode(item.getSubject()) + "</td></tr>"+
							"<tr><td ><font style='color:"+Helper.GREEN_COLOR+"; font-size:13px;'>" + getResources().getStringArray(R.array.housing_type)[index] +"&nbsp;-&nbsp;"+ distance +"</font></td></tr>"+
							"</table>";

					ObservableWebView webSubject = (ObservableWebView) listViewItem.findViewById(R.id.webSubject);
					webSubject.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, body, "text/html", "utf-8", null);

					TextView startDate = (TextView) listViewItem.findViewById(R.id.startDate);
					startDate.setVisibility(View.GONE);

					ImageView imageView = (ImageView) listViewItem.findViewById(R.id.thumbnail);
					ImageView defaultImage = (ImageView) listViewItem.findViewById(R.id.defaultImage);

					byte[] mainImage = Base64.decode(item.getTHUMBNAILToBase64String(), Base64.NO_WRAP);

					// An empty or non-image thumbnail makes decodeByteArray return null, which
					// falls back to the default drawable.
					if(mainImage != null)
					{
						Bitmap image = null;
						image = BitmapFactory.decodeByteArray(mainImage, 0,mainImage.length);

						if(image!=null) {
							imageView.setImageBitmap(image);
						}else
						{
							imageView.setVisibility(View.GONE);
							defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.housing_dark_gray));
						}	
					}else {
						imageView.setVisibility(View.GONE);
						defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.housing_dark_gray));
					}

					// ID must be a decimal integer because it is passed on as an int extra.
					final int ID = Integer.parseInt(item.getID());

					Button btnViewItem = (Button) listViewItem.findViewById(R.id.btnViewItem);
					btnViewItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(activity, HousingSingleActivity.class);
							i.putExtra("key_housing_id", ID);
							i.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Home.getValue());
							activity.startActivityForResult(i, 135);
							Util.animPage(activity);
						}
					}); 		

					list_housing.addView(listViewItem);
				}

				if(direction == 1) {
					final HorizontalScrollView scrollHousing = (HorizontalScrollView)findViewById(R.id.scrollHousing);


					// The 100 ms delay lets the newly added cards be laid out first. Scrolling
					// before layout would have no width to scroll to the right over.
					scrollHousing.postDelayed(new Runnable() {
						public void run() {
							scrollHousing.fullScroll(View.FOCUS_RIGHT);
						}
					}, 100L);

				}

			}
			// This only acts while Housing is the section being revealed. An empty result hides it
			// and moves straight on to Job. A non-empty one shows it and counts it as visible.
			if(result.getHousing().length == 0 && (nextVisibleLayout== MyEnums.ItemCategoy.Housing.getValue())) {
				layoutHousing.setVisibility(View.GONE);
				nextVisibleLayout = MyEnums.ItemCategoy.Job.getValue();
				getNextVisibleLayout();
			}else if(nextVisibleLayout== MyEnums.ItemCategoy.Housing.getValue()) {
				layoutHousing.setVisibility(View.VISIBLE);
				nextVisibleLayout = MyEnums.ItemCategoy.Job.getValue();
				layoutVisibleCounter++;
				showNextLayoutIfRequired();
			}

			// This always undoes what onPreExecute set up, whether the result is empty or the call
			// failed.
			layoutEmptySpaceHousing.setVisibility(View.GONE);
			progressBarHousing.setVisibility(View.GONE);
			layoutMainScroll.setScrollingEnabled(true);
		}

		@Override
		protected void onPreExecute() {
			progressBarHousing.setVisibility(View.VISIBLE);
			if(nextVisibleLayout== MyEnums.ItemCategoy.Housing.getValue()) {
				layoutEmptySpaceHousing.setVisibility(View.VISIBLE);
				// The scroll is posted so it runs after layout. The view is then locked at the
				// bottom while this section loads, and onPostExecute unlocks it.
				layoutMainScroll.post(new Runnable() {
		            @Override
		            public void run() {
		            	layoutMainScroll.fullScroll(View.FOCUS_DOWN);
		            }
		        });
				layoutMainScroll.setScrollingEnabled(false);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected HomePosts doInBackground(String... params) {
			HomePosts res = new HomePosts();

			SoapCall soapCall = new SoapCall("getHomeHousing", Helper.URL_HOME,activity.getBaseContext());
			SoapObject request= soapCall.GetSoapObject();
			// The HMAC-MD5 covers an empty string, the user GUID and the last timestamp from the
			// server, so a stale timestamp produces a hash the server rejects.
			request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"",appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
			request.addProperty("pGuid", appSession.getUser_2().getGuid());
			request.addProperty("pDeviceLangCode", localeLang );
			request.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));
			//Last Location
			request.addProperty("pMachineKey", params[0]);
			request.addProperty("pLogCountry", params[1]);
			request.addProperty("pLogProvince", params[2]);
			request.addProperty("pLogCity", params[3]);
			request.addProperty("pLogSubLocality", params[4]);
			request.addProperty("pLogFeatureName", params[5]);
			request.addProperty("pLogPremises", params[6]);
			request.addProperty("pLogSubAdminArea", params[7]);
			request.addProperty("pLogThoroughfare", params[8]);
			request.addProperty("pLogSubThoroughfare", params[9]);
			request.addProperty("pLogPostalCode", params[10]);
			request.addProperty("pLogLat", params[11]);
			request.addProperty("pLogLng", params[12]);
			request.addProperty("pLogCountryCode", params[13]);


			SoapCall.SoapResponse response = soapCall.InvokeMethod(request);

			if(response.response == null) {
				// Failures are only logged when the network is available.
				if(response.isNetworkAvailable) {
					DBOperationAppError db = new DBOperationAppError(activity);
					db.addError("MainLogoActivity - AsyncGetHomeHousing[doInBackground]", response.error
							,params[11],
							params[12]
							);
				}

				// On a hash error, the server's timestamp is taken from the error text so the next
				// request hashes with it.
				if (response.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())   > -1) {
					String timeStamp = Helper.getTimeStampFromError(response.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - AsyncGetHomeHousing]",  timeStamp);
				}

			} else if(response.response instanceof SoapObject) {

				SoapObject item = null;

				SoapObject objRes = (SoapObject) response.response;

				String timeStamp = objRes.getPropertyAsString("TimeStamp");

				// Every successful reply refreshes the timestamp used for the next hash.
				appSession.setHashTimeStamp(timeStamp);

				SoapObject objPlaces = (SoapObject) objRes.getProperty("Housing");
				// The array is sized to the reply, and slots whose parsing throws stay null.
				HomePostItem[] housings = new HomePostItem[objPlaces.getPropertyCount()];

				for (int i = 0; i < objPlaces.getPropertyCount(); i++) {
					item = (SoapObject) objPlaces.getProperty(i);

					// A missing property or a non-numeric coordinate drops only this item, and the
					// loop goes on.
					try {
						HomePostItem pi = new HomePostItem();
						pi.setID(item.getPropertyAsString("ID").trim());
						pi.setImageLink(item.getPropertyAsString("ImageLink").trim());
						pi.setItemCategoryId(item.getPropertyAsString("ItemCategoryId").trim());
						pi.setPageUrl(item.getPropertyAsString("PageUrl").trim());
						pi.setSubject(item.getPropertyAsString("Subject").trim());
						pi.setBody(item.getPropertyAsString("Body").trim());
						pi.setPostCategoryId(item.getPropertyAsString("PostCategoryId").trim());
						pi.setTHUMBNAILToBase64String(item.getPropertyAsString("THUMBNAILToBase64String").trim());
						// Distance is measured from the current locationInfo. Latitude and
						// Longitude are parsed without trimming.
						pi.setDistance(Util.haversine(Double.parseDouble(item.getPropertyAsString("Latitude")), Double.parseDouble(item.getPropertyAsString("Longitude")), locationInfo.getLatitude(), locationInfo.getLongitude()));
						pi.setCity(item.getPropertyAsString("City").trim());
						pi.setStartDate(Util.formatDate(activity , item.getPropertyAsString("StartDate").trim()));
						housings[i] = pi;

					} catch (Exception e) {
					}
				}

				res.setHousing(housings);

				return res;
			}

			return res;
		}

	}

	Activity activity;
	MyApplication appSession;

	MyScrollView layoutMainScroll;

	LinearLayout list_housing;

	RelativeLayout layoutEmptySpaceHousing;
	ProgressBar progressBarHousing;
	RelativeLayout layoutHousing;

	private LocationInfo locationInfo;

	String localeLang = Locale.getDefault().getLanguage();
	int direction = 0;
	String strDirection = "ltr";
	/**
	 * Sections are revealed one at a time starting from Info, and this field tracks which one is
	 * next.
	 */
	int nextVisibleLayout = MyEnums.ItemCategoy.Info.getValue();
	int layoutVisibleCounter = 0;
}

/*
 * Shows one news item, fetched by ID from a SOAP service, with its subject, body, date, category,
 * address, an embedded HTML preview, comments and images. onCreate reads the ID from the launching
 * intent and calls initiate, which checks connectivity and starts GetNews. GetNews signs and sends
 * the request off the UI thread, then fills the views and builds the strings the action dialog
 * receives; when the item reports images it starts AsyncGetImages. That task decodes the photos
 * into the shared thumbnails list, which ImagePrevAdapter and setImageHeight read. Both tasks
 * store the server timestamp in the session, and the next signed request hashes it.
 */
package com.zalreren.localevents.news;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Comment;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.News;
import com.zalreren.localevents.classes.lazyImageLoader.DefaultImage;
import com.zalreren.localevents.comment.CustomCommentListSimple;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.info.infoJScriptInterface;
import com.zalreren.localevents.soap.SoapArray;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class NewsSingleActivity extends Activity implements ItemActionFragment.IItemAction  {
	/**
	 * Application-wide session that supplies font sizes, the current user, the hash key and the
	 * timestamp mixed into every signed request.
	 */
	MyApplication appSession;
	private Context context;
	/**
	 * sharedParam is written in GetNews.doInBackground from the reply. wishlistParam and
	 * directionParam are built in GetNews.onPostExecute. Along with ownerID, newsID and
	 * newsSubject they go to the action dialog, so until the first load finishes they hold empty
	 * strings or null.
	 */
	String sharedParam = "", wishlistParam = "", directionParam = "", ownerID,
			newsID, newsSubject, parentItemCategory="";;
	/**
	 * Item coordinates parsed from the reply in doInBackground, possibly replaced by
	 * LocationFinder values in onPostExecute, then joined into wishlistParam and directionParam.
	 */
	double latitude, longitude;
	Activity activity = this;
	/**
	 * count is what ImagePrevAdapter.getCount reports. It is set to the number of decoded images
	 * just before the grid adapter is created.
	 */
	int count=0, index, imagesCount;
	ImageView imgBigView, internet;
	/**
	 * Decoded image bitmaps in the order the server returned them; grid positions and view ids
	 * index into it directly.
	 */
	ArrayList<Bitmap> thumbnails;
	ListView list;
	/**
	 * Font sizes keyed by FontSizes.names. Values are unboxed as Integer, so every key looked up
	 * here must be present.
	 */
	Hashtable sizes;
	ImagePrevAdapter imagePrevAdapter;
	/**
	 * Captured when the activity object is built. The close and action buttons restore this
	 * language because GetNews switches the app language to the item's own language code.
	 */
	String localeLang = Locale.getDefault().getLanguage();
	infoJScriptInterface myinfoJScriptInterface;
	/**
	 * Full-screen wait overlay, shown by GetNews.onPreExecute and hidden again in its
	 * onPostExecute.
	 */
	RelativeLayout waitLayout;
	int ACTION_FLAG = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_single);

		appSession = (MyApplication) getApplication();
		sizes = appSession.getFontSizes();

		// Check / Set Locale Language
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(
				activity.getApplicationContext());
		// Applies the language stored in the local settings table before any text is loaded.
		String locLang = nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage
				.getValue());
		Util.checkAppLanguage(this, locLang);

		waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
		// Starts hidden; it only appears while GetNews runs.
		waitLayout.setVisibility(View.GONE);

		context = this;
		myinfoJScriptInterface = new infoJScriptInterface(this);
		Helper.setProgressbarColor(this);
		list = (ListView) findViewById(R.id.newsComments);
		imgBigView = (ImageView) findViewById(R.id.imgBigView);
		internet = (ImageView) findViewById(R.id.internet);

		Bundle bundle = this.getIntent().getExtras();

		// Without a news ID there is nothing to load, so the activity finishes. finish() does not
		// return from onCreate, so the listeners below are still attached.
		if (bundle != null && bundle.get("key_news_id") != null) {
			newsID = bundle.get("key_news_id").toString();
			// getString returns null when the extra is absent, and that value is then sent as
			// pParentItemCategory.
			parentItemCategory = bundle.getString("key_parent_item_category");
			initiate();
		} else
			finish();

		RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
		layoutCircleClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Restores the pre-load language before closing, because GetNews may have switched
				// it to the item's language.
				Util.setAppLanguage(activity, localeLang);
				finish(); // close this activity
				Util.animPage(activity);
			}
		});

		RelativeLayout layoutCircleAction = (RelativeLayout) findViewById(R.id.layoutCircleAction);
		layoutCircleAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Util.setAppLanguage(activity, localeLang);
				// Any existing dialog with the same tag is removed first so only one action dialog
				// shows. addToBackStack lets Back dismiss it by popping the transaction.
				FragmentTransaction ft = ((Activity) activity)
						.getFragmentManager().beginTransaction();
				Fragment prev = ((Activity) activity).getFragmentManager()
						.findFragmentByTag("itemActionDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				DialogFragment actionFragment = com.zalreren.localevents.controls.ItemActionFragment
						.newInstance();
				// These values come from GetNews. If the button is pressed before loading
				// completes, the wishlist and direction strings are empty and ownerID and
				// newsSubject are null.
				Bundle bundle = new Bundle();
				bundle.putString("sharedParam", sharedParam);
				bundle.putString("wishListParam", wishlistParam);
				bundle.putString("directionParam", directionParam);
				bundle.putString("itemCategoryID",
						MyEnums.ItemCategoy.News.getValue() + "");
				bundle.putString("userFromID", ownerID);
				bundle.putString("postID", newsID);
				bundle.putString("postSubject", newsSubject);
				actionFragment.setArguments(bundle);
				actionFragment.show(ft, "itemActionDialog");
			}
		});

		// position the scrollview to the top
		ScrollView mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);
		// Resets the scroll position so the page opens at its header.
		mainScrollView.smoothScrollTo(0, 0);
		
		setFontSize();
	}

	/**
	 * Applies the session font sizes in sp units: page_header for the title, text_larger for the
	 * subject and body, text_smaller for the date, and text_xxlarger for the wait overlay.
	 */
	private void setFontSize() {
		TextView txtNewsSubject = (TextView) findViewById(R.id.txtNewsSubject);
		TextView txtComment = (TextView) findViewById(R.id.txtComment);
		txtNewsSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Integer) sizes.get(FontSizes.names.page_header));
		txtComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Integer) sizes.get(FontSizes.names.text));
		
		TextView txtCategory = (TextView) findViewById(R.id.txtCategory);
		TextView txtNewsDate = (TextView) findViewById(R.id.txtNewsDate);
		TextView txtNewsContentSubject = (TextView) findViewById(R.id.txtNewsContentSubject);
		TextView txtNews = (TextView) findViewById(R.id.txtNews);
        TextView txtAddressLabel = (TextView) findViewById(R.id.txtAddressLabel);
		TextView txtNewsAddress = (TextView) findViewById(R.id.txtNewsAddress);
		txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Integer) sizes.get(FontSizes.names.text));
		txtNewsDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Integer) sizes.get(FontSizes.names.text_smaller));
		txtNewsContentSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtNews.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtAddressLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Integer) sizes.get(FontSizes.names.text));
		txtNewsAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Integer) sizes.get(FontSizes.names.text));
		
		
		TextView txtWaitMessage = (TextView) findViewById(R.id.txtWaitMessage);
		TextView txtWait = (TextView) findViewById(R.id.txtWait);
		txtWaitMessage
				.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Integer) sizes
						.get(FontSizes.names.text_xxlarger));
		txtWait.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Integer) sizes
				.get(FontSizes.names.text_xxlarger));
	}

	/**
	 * Also called from onActivityResult to reload the item. If the network is up but internet is
	 * not, it reports NO_INTERNET and finishes. If only the network check fails, it reports the
	 * location-disabled code and finishes. If both fail, the NO_INTERNET branch runs.
	 */
	public void initiate() {
		boolean isNetAvail = Util.isNetworkAvailable(this);
		boolean isInternetAvail = Util.isInternetAvailable();
		if (isNetAvail && isInternetAvail) {
				String[] params = { newsID };
				// doInBackground reads index 0 as the news ID and indices 1 to 14 as the machine
				// key and location log fields, so a non-empty result needs at least 15 entries.
				String[] allParams = Helper.setLogParameters(activity, params);
				// An empty array is reported as location disabled. No load is started, but the
				// activity stays open.
				if (allParams.length < 1) {
					ErrorFactory.fetchError(
							activity,
							Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED
									.toString());
				} else {
					GetNews selectedNews = new GetNews();
					selectedNews.execute(allParams);
				}
		} else {
			if (!isInternetAvail) {
				ErrorFactory.fetchError(activity,
						Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET
								.toString());
				finish();
			} else if (!isNetAvail) {
				ErrorFactory
						.fetchError(
								activity,
								Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED
										.toString());
				finish();
			}
		}
	}

	// Hides the soft keyboard when touching outside the focused view
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_UP events that arrive while some view has focus are handled here; all others
		// pass straight through.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			View v = getCurrentFocus();
			if (v != null) {
				// The event is dispatched first so any focus change caused by this tap is visible
				// in getCurrentFocus below.
				boolean ret = super.dispatchTouchEvent(ev);
				View w = getCurrentFocus();
				View view;
				if (w != null){
					view = w;
				} else {
					view = v;
				}
					// Focus is unchanged, or was lost, so the tap is tested against the focused
					// view's window bounds. Example: a view at (10,200) sized 300x50 covers x
					// 10–310 and y 200–250. A tap at (100,220) keeps the keyboard; a tap at
					// (100,400) hides it.
					if (view.equals(v)) {
						Rect outRect = new Rect();
						int[] coordinates = new int[2];
						v.getLocationInWindow(coordinates);
						outRect.set(coordinates[0], coordinates[1], coordinates[0]
								+ v.getWidth(), coordinates[1] + v.getHeight());
		 
						int x = (int) ev.getX();
						int y = (int) ev.getY();
						if (outRect.contains(x, y))
							return ret;
				} else {
					// Focus moved to another EditText, so the keyboard stays up for it.
					if (view instanceof EditText) {
						return ret;
					}
				}
				
				// Any other tap hides the keyboard and clears focus, using the window token of the
				// newly focused view if there is one.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				view.clearFocus();
				return ret;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	
	// -----------------------------------------------------------------------
	// SOAP, API- getNewsByIDAndParam
	private class GetNews extends AsyncTask<String, Integer, News> {
		/**
		 * Assigned the application context in onPreExecute and used in onPostExecute to read the
		 * category string arrays.
		 */
		private Context context;
		/**
		 * Looked up when the task is built, which happens on the UI thread in initiate.
		 */
		RelativeLayout mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);


		public GetNews() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(News result) {
			// Runs on the UI thread, so the content area is shown and the wait overlay hidden
			// before any outcome is handled.
			mainContentLayout.setVisibility(View.VISIBLE);
			waitLayout.setVisibility(View.GONE);

			// A null result means the call failed or the reply could not be parsed. An ID of 0 is
			// also treated as a server error, and the page closes.
			if (result == null || result.getID() == 0) {
				ErrorFactory.fetchError(activity,
						Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
				finish();
				return;
			}
			

			// Save News timestamp
			appSession.setHashTimeStamp(result.getTimeStamp());
			Log.e("Time Stamp [GetNews]", result.getTimeStamp());
			// Switches the app language to the item's language code. The returned direction flips
			// the layout and sets the HTML direction, where 0 gives ltr and any other value gives
			// rtl.
			int direction = Util.setAppLanguage(activity,
					result.getLanguageCode());

			// Set text direction and alignment
			setLanguageTextAndDirection(direction);

			TextView txtNewsContentSubject = (TextView) findViewById(R.id.txtNewsContentSubject);
            TextView txtNews = (TextView) findViewById(R.id.txtNews);
            WebView wvOG = (WebView) findViewById(R.id.wvOG);
            WebSettings webSettings = wvOG.getSettings();
			webSettings.setJavaScriptEnabled(true);
			// The HTML loaded below runs with JavaScript and can reach myinfoJScriptInterface
			// under the name infoJS.
			wvOG.addJavascriptInterface(myinfoJScriptInterface, "infoJS");
			
			TextView txtNewsAddress = (TextView) findViewById(R.id.txtNewsAddress);
			TextView txtNewsDate = (TextView) findViewById(R.id.txtNewsDate);
			TextView txtNewsCategory = (TextView) findViewById(R.id.txtCategory);
			
			// The preview HTML is wrapped in a body with a margin and a direction. Helper's
			// font-size placeholder tokens are replaced with the session sizes, and relative
			// references resolve against the image folder base URL. An empty or blank list hides
			// the web view.
			if (result.getOGHtmlList().trim().length() > 0) {
                wvOG.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER,
                        "<html><header></header><body style=\"margin: 5px; padding: 2px; direction:" + (direction == 0 ? "ltr" : "rtl") + "; \">" + result.getOGHtmlList()
                                .replace(Helper._WIKI_LARGER_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiLargerSize).toString())
                                .replace(Helper._WIKI_LARGE_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiLargeSize).toString())
                                .replace(Helper._WIKI_SMALL_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiSmallSize).toString())
                                .replace(Helper._WIKI_SMALLER_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiSmallerSize).toString())
                                + "</body>" + "</html>", "text/html", "utf-8", null);
            }
			else
				wvOG.setVisibility(View.GONE);
            	
			
			// With no confirmed address, the address line comes from LocationFinder at the
			// coordinates doInBackground parsed. The fields are then overwritten with
			// LocationFinder's coordinates, which the wishlist and direction strings below use.
			if (result.getNewslocation().getUserConfirmedAddress().trim().length() == 0)
			{
				LocationFinder lf = new LocationFinder(activity);
				lf.setNewPosition(latitude, longitude);
				txtNewsAddress.setText(lf.getLocationInfo().getAddressSingleLine());
				latitude = lf.getLocationInfo().getLatitude();
				longitude = lf.getLocationInfo().getLongitude();
			}
			else
			{
				txtNewsAddress.setText(result.getNewslocation().getUserConfirmedAddress());
			}
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
			Date dt = new Date(result.getNewsDate());
			// The date string from the reply is turned into a Date and formatted for the default
			// locale by Util.getLocalDate.
			txtNewsDate.setText(Util.getLocalDate(appSession, dt, Locale.getDefault()));
			// news_category_index and news_category are parallel arrays. If ID "3" sits at
			// position 2 of the index array, the label shown is news_category[2].
			int index = Util.getIndexFromArray(
					context.getResources().getStringArray(
							R.array.news_category_index),
					result.getCategoryID() + "");
			txtNewsCategory.setText(context.getResources().getStringArray(
					R.array.news_category)[index]);
			txtNewsContentSubject.setText(result.getSubject());
			// Kept for the action dialog's postSubject argument.
			newsSubject = result.getSubject();
			txtNews.setText(result.getBody());
			LinearLayout layoutComment = (LinearLayout) findViewById(R.id.layoutComment);

			// Each comment date is reformatted in place before the adapter is built, so the list
			// shows the formatted dates.
			if (result.getComments().length != 0) {
			for (int i = 0; i < result.getComments().length; i++) {
				result.getComments()[i].setDate(Util.formatDate(activity,result.getComments()[i].getDate()));
			}
			
				CustomCommentListSimple adapter = new CustomCommentListSimple(
						NewsSingleActivity.this, result.getComments());
				list.setAdapter(adapter);
				Util.getListViewSize(list);
				layoutComment.setVisibility(View.VISIBLE);
			} else {
				Comment[] tempComments = new Comment[1];
				tempComments[0] = new Comment();
				CustomCommentListSimple adapter = new CustomCommentListSimple(
						NewsSingleActivity.this, result.getComments());
				// With no comments the adapter gets the empty array, and the whole comment section
				// is hidden.
				list.setAdapter(adapter);
				layoutComment.setVisibility(View.GONE);
			}
			// Fields are joined with Helper._SEPERATOR in fixed positions: ID, category, four
			// empty fields, subject, WHBody, latitude, longitude, two empty fields, then "1". The
			// consumer reads them by position, so their order must not change.
			wishlistParam = result.getID()
					+ Helper._SEPERATOR
					+ MyEnums.ItemCategoy.News.getValue()
					+ Helper._SEPERATOR
					+ Helper._SEPERATOR
					+ Helper._SEPERATOR
					+ Helper._SEPERATOR
					+ Helper._SEPERATOR
					+ result.getSubject()
					+ Helper._SEPERATOR
					+ result.getWHBody()
					+ Helper._SEPERATOR
					+ latitude// latitude is set in doInBackground()
					+ Helper._SEPERATOR
					+ longitude// longitude is set in doInBackground()
					+ Helper._SEPERATOR
					+ Helper._SEPERATOR + Helper._SEPERATOR + "1";

			// Latitude and longitude are joined the same way, with a trailing separator.
			directionParam = latitude + Helper._SEPERATOR + longitude
					+ Helper._SEPERATOR;
			ownerID = result.getOwner_ID() + "";
			
			RelativeLayout layoutMainImage = (RelativeLayout) findViewById(R.id.layoutMainImage);
			// Both image areas stay hidden unless AsyncGetImages returns at least one image.
			layoutMainImage.setVisibility(View.GONE);
			
			GridView imgNewsGrid = (GridView) findViewById(R.id.imgNewsGrid);
			imgNewsGrid.setVisibility(View.GONE);

			// Images are requested only when the item reports any. setLogParameters is given null,
			// so AsyncGetImages reads the log fields starting at index 0.
			if (result.getImageCount() > 0) {
				AsyncGetImages getImages = new AsyncGetImages();
				getImages.execute(Helper.setLogParameters(activity, null));
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground: it hides the content and shows the wait
			// overlay.
			context = getApplicationContext();
			mainContentLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected News doInBackground(String... params) {
			News item = new News();

			// FILTERING PARAMETERS
			String methodeName = "getNewsByIDAndParam";
			SoapCall call = new SoapCall(methodeName, Helper.URL_NEWS,
					activity.getBaseContext());

			SoapObject request = call.GetSoapObject();

			// The signed message combines an empty first element, the user GUID and the current
			// session timestamp. It is digested with HMAC-MD5 under the session key and sent as
			// pHash.
			String hashMessage = Cryptography.getMessage(new String[] { "",
					appSession.getUser_2().getGuid(),
					appSession.getHashTimeStamp() });

			String pHash = Cryptography.hmacMD5Digest(appSession.getKey(),
					hashMessage);

			request.addProperty("pHash", pHash);

			SoapArray myParamArray = new SoapArray();
			SoapArray myParamValArray = new SoapArray();

			// One name/value pair sends PARAM_WITH_IMAGES as 0; image data is loaded by the
			// separate getPostImages call in AsyncGetImages.
			myParamArray.add("PARAM_WITH_IMAGES");
			myParamValArray.add("0");

			PropertyInfo propParamVal = new PropertyInfo();
			propParamVal.setName("pParamValue");
			propParamVal.setValue(myParamValArray);
			propParamVal.setType(myParamValArray.getClass());// must set type
																// for array
			request.addProperty(propParamVal);

			PropertyInfo propParam = new PropertyInfo();
			propParam.setName("pParamName");
			propParam.setValue(myParamArray);
			propParam.setType(myParamArray.getClass());
			request.addProperty(propParam);

			request.addProperty("pGuid", appSession.getUser_2()
					.getGuid());
			
			request.addProperty("pParentItemCategory", parentItemCategory);

			// params[0] is the news ID that initiate placed first; the log fields follow at 1 to
			// 14.
			request.addProperty("pID", params[0]);

			request.addProperty("pMachineKey", params[1]);
			request.addProperty("pLogCountry", params[2]);
			request.addProperty("pLogProvince", params[3]);
			request.addProperty("pLogCity", params[4]);
			request.addProperty("pLogSubLocality", params[5]);
			request.addProperty("pLogFeatureName", params[6]);
			request.addProperty("pLogPremises", params[7]);
			request.addProperty("pLogSubAdminArea", params[8]);
			request.addProperty("pLogThoroughfare", params[9]);
			request.addProperty("pLogSubThoroughfare", params[10]);
			request.addProperty("pLogPostalCode", params[11]);
			request.addProperty("pLogLat", params[12]);
			request.addProperty("pLogLng", params[13]);
			request.addProperty("pLogCountryCode", params[14]);

			SoapCall.SoapResponse result = call.InvokeMethod(request);

			// The error is written to the local error table only when the network was reachable.
			// For a hash error, the server's timestamp is taken from the error text and stored so
			// the next signed request uses it. This request is not retried; the null item makes
			// onPostExecute report an error and close.
			if (result.response == null) {
				if (result.isNetworkAvailable) {
					DBOperationAppError dbError = new DBOperationAppError(
							activity);
					dbError.addError(
							"NewsSingleActivity - getNews[doInBackground]",
							result.error, params[12], params[13]);
				}
				// check for hash error and extract Timestamp
				if (result.error
						.trim()
						.indexOf(
								Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					String timeStamp = Helper
							.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - GetNews]", timeStamp);
				}
				item = null;
			} else if (result.response instanceof SoapObject) {
				// Any missing property or non-numeric value in the reply lands in the catch below
				// and nulls the whole item.
				try {
					SoapObject soapResult = (SoapObject) result.response;

					item.setID(Integer.parseInt(soapResult
							.getPropertyAsString("ID")));
					item.setOwner_ID(Integer.parseInt(soapResult
							.getPropertyAsString("OwnerID")));
					item.setImageCount(Integer.parseInt(soapResult
							.getPropertyAsString("ImagesCount")));
					item.setSubject(soapResult.getPropertyAsString("Subject"));
					item.setWHBody(soapResult.getPropertyAsString("WHBody"));
					item.setBody(soapResult.getPropertyAsString("Body"));
					item.setCategoryID(Integer.parseInt(soapResult
							.getPropertyAsString("CategoryID")));
					item.getNewslocation().setCountry(soapResult
							.getPropertyAsString("Country"));
					item.getNewslocation().setCity(soapResult
							.getPropertyAsString("City"));
					item.getNewslocation().setUserConfirmedAddress(
							soapResult.getPropertySafelyAsString("CompleteAddress"));
					item.setNewsDate(soapResult
							.getPropertyAsString("NewsDateTime"));
					item.setLanguageCode(soapResult
							.getPropertyAsString("LanguageCode"));
					item.setTimeStamp(soapResult
							.getPropertyAsString("TimeStamp"));
					// to be used when sharing this page
					sharedParam = soapResult.getPropertyAsString("SharedParam");

					item.setOGHtmlList(soapResult
							.getPropertyAsString("OGHtmlList"));

					Object commentsObj = soapResult.getProperty("comments");
					Comment[] comments = new Comment[0];

					// If the comments property is not a SoapObject, the empty array stays, and
					// onPostExecute hides the comment section.
					if (commentsObj instanceof SoapObject) {
						SoapObject commentsSoap = (SoapObject) commentsObj;
						// process the response
						comments = new Comment[commentsSoap.getPropertyCount()];

						for (int i = 0; i < commentsSoap.getPropertyCount(); i++) {
							comments[i] = new Comment();
							SoapObject commentSoap = (SoapObject) commentsSoap
									.getProperty(i);
							comments[i].setID(commentSoap.getPrimitiveProperty(
									"ID").toString());
							comments[i].setNickname(commentSoap
									.getPrimitiveProperty("Nickname")
									.toString());
							comments[i].setComment(commentSoap
									.getPrimitiveProperty("Comment").toString());
							comments[i].setDate(commentSoap
									.getPrimitiveProperty("CommentDateTime")
									.toString());
							comments[i].setThumbnail(commentSoap
									.getPrimitiveProperty("Thumbnail")
									.toString());
						}
					}
					item.setComments(comments);

					// Coordinates are parsed last; a failure here still discards everything parsed
					// above.
					latitude = Double.parseDouble(soapResult
							.getPropertyAsString("Latitude"));
					longitude = Double.parseDouble(soapResult
							.getPropertyAsString("Longitude"));

				} catch (Exception e) {
					// incomplete reply is treated as a server error
					item = null;
				}
			}
			return item;
		}
	}

//		-----------------------------------------------------------------------
		// SOAP, API- getPostImages
		private class AsyncGetImages extends
				AsyncTask<String, Integer, List<DefaultImage.PostImage>> {
			/**
			 * This task looks up its own layouts; its waitLayout shadows the activity field of the
			 * same name.
			 */
			RelativeLayout mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);
			RelativeLayout waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
			/**
			 * Read from the reply and used as the index into thumbnails for the first large image.
			 * It stays 0 if the request fails, but then the list is empty.
			 */
			int DefaultImageIndex = 0;

			public AsyncGetImages() {
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(List<DefaultImage.PostImage> result) {
				// An empty list does nothing, so the image areas keep the hidden state GetNews
				// gave them.
				if (result.size() > 0) {
					byte[][] images = new byte[result.size()][];
					String[] imagesDesc = new String[result.size()];

					for (int j = 0; j < result.size(); j++) {
						images[j] = result.get(j).postImage;
						imagesDesc[j] = result.get(j).postDescription;
					}
					
					RelativeLayout layoutMainImage = (RelativeLayout) findViewById(R.id.layoutMainImage);
					GridView imgNewsGrid = (GridView) findViewById(R.id.imgNewsGrid);

					if (images != null && images.length > 0) {
						index = 1;
						imagesCount = images.length;
						thumbnails = new ArrayList<Bitmap>();

						for (int j = 0; j < images.length; j++) {
							// Every image is decoded to a full bitmap up front; both the grid and
							// the large view read from this list.
							Bitmap lImage = BitmapFactory.decodeByteArray(
									images[j], 0, images[j].length);
							thumbnails.add(lImage);
						}

						// DefaultImageIndex must be a valid position in thumbnails, which holds
						// only the entries that decoded in doInBackground.
						imgBigView.setImageBitmap(thumbnails.get(DefaultImageIndex));
						setImageHeight(thumbnails.get(DefaultImageIndex));
						imgBigView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Position -1 is passed when the default image is tapped; a
								// thumbnail tap replaces this listener with one that passes its
								// own position.
								Util.showPostImages(activity, Integer.parseInt(newsID),
										MyEnums.ItemCategoy.News.getValue(), -1);
							}
						});

						// Set before setThumbnailsGrid so the new adapter reports the right number
						// of cells.
						count = images.length;

						setThumbnailsGrid();
						
						layoutMainImage.setVisibility(View.VISIBLE);
						imgNewsGrid.setVisibility(View.VISIBLE);
					}
					else {
						layoutMainImage.setVisibility(View.GONE);
						imgNewsGrid.setVisibility(View.GONE);
					}

				}
			}

			@Override
			protected void onPreExecute() {
				// Starts the internet indicator blinking on the UI thread while the images load.
				Util.startInternetBlink(activity, internet);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected List<DefaultImage.PostImage> doInBackground(String... params) {
				List<DefaultImage.PostImage> items = new ArrayList<DefaultImage.PostImage>();

				// FILTERING PARAMETERS
				String methodeName = "getPostImages";
				SoapCall call = new SoapCall(methodeName, Helper.URL_GENERAL,
						activity.getBaseContext());

				SoapObject request = call.GetSoapObject();
				
				// A logged-in user signs the user's email, GUID and timestamp. Otherwise two empty
				// strings and the timestamp are signed. Both use the session key.
				String hashMessage = "";
				String pHash = "";
				if (appSession.isLoggedIn())
				{
					hashMessage = Cryptography.getMessage(new String[] { appSession.getUser_2().getEmail(), appSession.getUser_2().getGuid(),
							appSession.getHashTimeStamp() });
					pHash = Cryptography.hmacMD5Digest(appSession.getKey(), hashMessage);
				}
				else
				{
					hashMessage = Cryptography.getMessage(new String[] { "", "",
							appSession.getHashTimeStamp() });
					pHash = Cryptography.hmacMD5Digest(appSession.getKey(), hashMessage);
				}
				request.addProperty("pHash", pHash);
				
				// Username and GUID are sent whatever the login state.
				request.addProperty("pUsername", appSession.getUser_2()
						.getEmail());
				request.addProperty("pGuid", appSession.getUser_2()
						.getGuid());

				request.addProperty("pRefID", newsID);
				request.addProperty("pItemCategoryID", MyEnums.ItemCategoy.News.getValue()+"");
	            // The log fields start at index 0 here because no item ID was put in front of
	            // them.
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
				
				SoapCall.SoapResponse result = call.InvokeMethod(request);

				// Same error handling as GetNews, but an empty list is returned rather than null,
				// so onPostExecute simply shows nothing.
				if (result.response == null) {
					if (result.isNetworkAvailable) 
					{
						DBOperationAppError dbError = new DBOperationAppError(activity);
						dbError.addError("PostImageActivity - AsyncGetImages[doInBackground]", result.error, params[11], params[12]);
					}	
					// check for hash error and extract Timestamp
					if (result.error
							.trim()
							.indexOf(
									Helper.ErrorCodes.ZALREREN_ERROR_HASH
											.toString()) > -1) {

						String timeStamp = Helper
								.getTimeStampFromError(result.error);
						appSession.setHashTimeStamp(timeStamp);

						Log.e("Time Stamp [Error - AsyncGetImages]", timeStamp);
					}
				} else if (result.response instanceof SoapObject) {

					SoapObject soapResult = (SoapObject) result.response;

		            // A successful reply refreshes the session timestamp for the next signed
		            // request.
		            String timeStamp = (String) soapResult.getPropertyAsString("TimeStamp");
		            appSession.setHashTimeStamp(timeStamp);
		            
		            Log.e("Time Stamp [AsyncGetImages]", timeStamp);
					
		            DefaultImageIndex = Integer.parseInt(soapResult.getPropertyAsString("DefaultImageIndex"));
		            SoapObject soapItemsResult = (SoapObject) soapResult.getProperty("itemsList");
		            
					// Each PHOTO is Base64-decoded with NO_WRAP. Entries that fail are skipped, so
					// the list can be shorter than itemsList.
					for (int i = 0; i < soapItemsResult.getPropertyCount(); i++) {
						SoapObject pii = (SoapObject) soapItemsResult.getProperty(i);
						try {
							DefaultImage.PostImage item = new DefaultImage.PostImage();
							item.postDescription = pii.getPropertyAsString("DESCRIPTION");
							item.postImage = Base64.decode(pii.getPropertyAsString("PHOTO"), Base64.NO_WRAP);

							items.add(item);

						} catch (Exception ex) {
							continue;
						}

					}
				}
				return items;
			}
		}

		/**
		 * Portrait or square images take 95% of the holder's layout height and scale their width.
		 * Example: a 400px holder gives height 380, and a 600x900 image gets width 600*380/900 =
		 * 253 with integer division. Landscape images take 95% of the display width: 1080 gives
		 * 1026, and a 1600x900 image gets height 900*1026/1600 = 577. The portrait case needs the
		 * holder to have a fixed pixel height in its layout params.
		 */
		private void setImageHeight(Bitmap image)
		{
			if (image.getHeight() >= image.getWidth())
			{
				
				RelativeLayout layoutMainImage = (RelativeLayout) findViewById(R.id.layoutMainImage);
				int imgHolderHeight = (int)((layoutMainImage.getLayoutParams().height) * .95);
				int imgHolderWidth =(image.getWidth() * imgHolderHeight) / image.getHeight();
				
				imgBigView.getLayoutParams().height = imgHolderHeight;
				imgBigView.getLayoutParams().width = imgHolderWidth;
			}
			else
			{
				Display display = getWindowManager().getDefaultDisplay();
				int imgHolderWidth =(int) (display.getWidth() * .95);
				int imgHolderHeight = (image.getHeight() * imgHolderWidth) / image.getWidth();
							
				imgBigView.getLayoutParams().height = imgHolderHeight;
				imgBigView.getLayoutParams().width = imgHolderWidth;
			}
			
		}
		
		/**
		 * Grid adapter whose size is the activity's count and whose cells show thumbnails by
		 * position.
		 */
		public class ImagePrevAdapter extends BaseAdapter {
			// Layout Inflater
			private LayoutInflater mInflater;

			// Initialize mInflater
			@SuppressWarnings({ "static-access", "deprecation" })
			public ImagePrevAdapter() {
				// Layout Inflator Inflate each xml layout file as a view object
				mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			@Override
			public int getCount() {
				return count;
			}

			// Nosey methods that we are not needing
			@Override
			public Object getItem(int position) {
				// The position itself serves as the item; callers get no bitmap from here.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressWarnings({ "deprecation", "unused" })
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final ImagePrevHolder holder;
				if (convertView == null) {
					holder = new ImagePrevHolder();
					convertView = mInflater.inflate(R.layout.thumbnail_image,
							null);
					holder.imageview = (ImageView) convertView
							.findViewById(R.id.thumbImagePrev);
					Drawable toRecycle = holder.imageview.getDrawable();
					if (toRecycle != null) {
						((BitmapDrawable) holder.imageview.getDrawable()).getBitmap().recycle();
					}
					// The listener reads the position from the view id, which getView resets on
					// every bind, so a recycled cell reports its current position.
					holder.imageview.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							final int thisPosition = v.getId();
							imgBigView.setImageBitmap(thumbnails.get(thisPosition));
							setImageHeight(thumbnails.get(thisPosition));
							// Replaces the large image's listener so that opening it shows the
							// gallery at this thumbnail's position.
							imgBigView.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Util.showPostImages(activity, Integer.parseInt(newsID), 
											MyEnums.ItemCategoy.News.getValue(), thisPosition);
								}
							});
						}
					});

					convertView.setTag(holder);
				} else {
					holder = (ImagePrevHolder) convertView.getTag();
				}

				// The view id doubles as the thumbnail position for the click listener above.
				holder.imageview.setId(position);
				holder.imageview.setImageBitmap(thumbnails.get(position));
				
				return convertView;
			}
		}

		class ImagePrevHolder {
			ImageView imageview;
		}

		/**
		 * A new adapter is created each time, so it reads the current count and thumbnails.
		 */
		private void setThumbnailsGrid() {
			GridView imagegrid = (GridView) findViewById(R.id.imgNewsGrid);
			imagePrevAdapter = new ImagePrevAdapter();
			imagegrid.setAdapter(imagePrevAdapter);
		}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results are handled; cancelled results leave the page unchanged.
		if (resultCode==RESULT_OK){
			// The caller returns the full comment list, which replaces the adapter and makes the
			// comment section visible.
			if (requestCode==120){
				ArrayList<Comment> listItems = data.getParcelableArrayListExtra("Comments");
				
				CustomCommentListSimple adapter = new CustomCommentListSimple(NewsSingleActivity.this, listItems.toArray(new Comment[listItems.size()]));
				list.setAdapter(adapter);		
				Util.getListViewSize(list);
				findViewById(R.id.layoutComment).setVisibility(View.VISIBLE);
				
				Util.showMessageDialog(activity, "", getResources().getString(R.string.comment_added),MessageFragment.IconType.Blue);
			}
			else if (requestCode==125){
				Util.showMessageDialog(activity, "", getResources().getString(R.string.report_sent),MessageFragment.IconType.Blue);
			}
			else if(requestCode == 140){
				// Request codes 140 and 150 both reload the whole item through initiate.
				initiate();
			}
			else if(requestCode == 150) {
				initiate();
			}
		}
	}
	
	/**
	 * Flips the layout direction of the scroll view. The address and comments labels are read
	 * again so they use the resources of the language GetNews just applied.
	 */
	public void setLanguageTextAndDirection(int direction) {

		// flip the screen direction
        ScrollView mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);
		mainScrollView.setLayoutDirection(direction);

        TextView txtAddressLabel = (TextView) findViewById(R.id.txtAddressLabel);
        txtAddressLabel.setText(getResources().getString(R.string.address));

		TextView txtComment = (TextView) findViewById(R.id.txtComment);
		txtComment.setText(getResources().getString(R.string.comments));
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Keeps the keyboard closed when the user returns to this page.
		Util.hideSoftKeyboard(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		   //no super call here
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    // When the system restores this activity from saved state, the app is restarted through
	    // Util rather than the page being rebuilt.
	    Util.restartApplication(this);
	}

	/**
	 * The body is empty, so the action dialog's callback has no effect on this page.
	 */
	@Override
	public void ItemctionDialogCallBack() {
	}
}

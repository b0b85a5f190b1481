/*
 * Shows one advertisement: it loads the details from a SOAP service, fills the screen, and then
 * loads the photos in a second request. onCreate reads the ad id from the intent and checks
 * connectivity. initiate then builds the location log parameters and runs GetAdverise.
 * GetAdverise.doInBackground parses the reply into an Advertise and also writes sharedParam,
 * latitude and longitude. Its onPostExecute fills the views, builds wishlistParam, directionParam
 * and ownerID for the action dialog, and starts AsyncGetImages if the ad has images.
 * AsyncGetImages decodes the photos into thumbnails, which ImagePrevAdapter shows in a grid. Every
 * response refreshes the hash timestamp held in the shared application session, and the next
 * request signs with it.
 */
package com.zalreren.localevents.advertises;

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
import android.text.Html;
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
import android.widget.TableRow;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Advertise;
import com.zalreren.localevents.classes.Comment;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.lazyImageLoader.DefaultImage;
import com.zalreren.localevents.comment.CustomCommentListSimple;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.WebsiteActivity;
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

/**
 * The close and action buttons both switch the app back to the language captured in localeLang.
 * This matters because loading an ad switches the app to the ad's own language.
 */
public class AdvertiseSingleActivity extends Activity implements ItemActionFragment.IItemAction {
	/**
	 * Comes from the key_ads_id extra and is sent as pID and pRefID. It is parsed with
	 * Integer.parseInt when the image viewer opens, so it must hold a numeric string.
	 */
	String postID;
	/**
	 * sharedParam, wishlistParam and directionParam stay empty until GetAdverise fills them. If
	 * the action dialog opens before the load finishes, it receives empty strings.
	 */
	String sharedParam = "";
	String wishlistParam = "";
	String directionParam = "";
	String HistoryBody = "";
	Activity activity = this;
	/**
	 * Number of thumbnails, returned by ImagePrevAdapter.getCount. It must be set before
	 * setThumbnailsGrid builds the adapter.
	 */
	int count = 0;
	ImagePrevAdapter imagePrevAdapter;
	int index;
	/**
	 * Decoded photos in the order the server listed them. The grid position and DefaultImageIndex
	 * are both indexes into this list.
	 */
	ArrayList<Bitmap> thumbnails;
	int imagesCount;
	ImageView internet,imgBigView;
	ListView list;
	String ownerID;
	/**
	 * Written on the background thread from the Latitude and Longitude fields, and possibly
	 * replaced in onPostExecute by the LocationFinder result. Both values feed wishlistParam and
	 * directionParam.
	 */
	double latitude,longitude;
	RelativeLayout waitLayout;
	String postSubject;
	MyApplication appSession;
	/**
	 * Font sizes keyed by FontSizes.names. Values are cast to Integer when applied, so every key
	 * looked up here must be present with an Integer value.
	 */
	Hashtable sizes;
	/**
	 * Captured when the activity is constructed, before Util.setAppLanguage switches to the ad's
	 * language, so the user's language can be restored.
	 */
	String localeLang = Locale.getDefault().getLanguage();
	private Context context;
	int ACTION_FLAG = 0;
	/**
	 * Taken from the key_parent_item_category extra. It is forwarded both to the server as
	 * pParentItemCategory and to WebsiteActivity.
	 */
	String parentItemCategory = "";
	/**
	 * Registered under the name infoJS on the web view that shows the ad's OG HTML, so scripts in
	 * that page can call it.
	 */
	infoJScriptInterface myinfoJScriptInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertise_single);
		// The cast requires the application class to be MyApplication. The session holds the user,
		// the key and the hash timestamp used by both tasks.
		this.appSession = ((MyApplication) getApplication());

		sizes = this.appSession.getFontSizes();

		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(
				activity.getApplicationContext());
		// Applies the locally stored language setting before any text is filled in.
		String lang = nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage
				.getValue());
		Util.checkAppLanguage(this, lang);

		this.waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
		// Hidden here; GetAdverise.onPreExecute shows it while the ad loads.
		this.waitLayout.setVisibility(View.GONE);

		context = this;
		this.myinfoJScriptInterface = new infoJScriptInterface(this);

		Helper.setProgressbarColor(this);
		list = (ListView) findViewById(R.id.adsComments);
		imgBigView = (ImageView) findViewById(R.id.imgBigView);
		internet = (ImageView)findViewById(R.id.internet);

		Bundle bundle = this.getIntent().getExtras();
		// Without extras or without key_ads_id there is nothing to show, so the activity closes.
		if (bundle != null && bundle.get("key_ads_id") != null) {
			postID = bundle.get("key_ads_id").toString();
			this.parentItemCategory = bundle.getString("key_parent_item_category");
			boolean isNetAvail = Util.isNetworkAvailable(this);
			boolean isInternetAvail = Util.isInternetAvailable();
			// If internet is unreachable, the no-internet code is reported. If internet is
			// reachable but the network check failed, the location-disabled code is reported
			// instead.
			if (isNetAvail && isInternetAvail)
				initiate();
			else if (!isInternetAvail) {
				this.finish();
				ErrorFactory.fetchError(activity,
						Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
			} else {
				this.finish();
				ErrorFactory.fetchError(activity,
						Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			}
		} else {
			// finish() does not end onCreate, so in every branch the listeners, scrolling and font
			// sizing below still run.
			this.finish();
		}

		RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
		layoutCircleClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Restores the language the user had before the ad's language was applied, then
				// closes with the page animation.
				Util.setAppLanguage(activity, localeLang);
				finish();
				Util.animPage(activity);
			}
		});
		RelativeLayout layoutCircleAction = (RelativeLayout) findViewById(R.id.layoutCircleAction);
		layoutCircleAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Util.setAppLanguage(activity, localeLang);
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				// Removes any dialog already shown under the same tag so only one action dialog
				// exists at a time.
				Fragment prev = activity.getFragmentManager().findFragmentByTag(
						"itemActionDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				DialogFragment actionFragment = ItemActionFragment
						.newInstance();
				// Passes the values GetAdverise produced. Before loading completes, ownerID and
				// postSubject are still null.
				Bundle bundle = new Bundle();
				bundle.putString("sharedParam", sharedParam);
				bundle.putString("wishListParam", wishlistParam);
				bundle.putString("directionParam", directionParam);
				// The item category is sent as a string built from the Ads enum value.
				bundle.putString("itemCategoryID", ""
						+ MyEnums.ItemCategoy.Ads.getValue());
				bundle.putString("userFromID", ownerID);
				bundle.putString("postID",postID);
				bundle.putString("postSubject", postSubject);


				actionFragment.setArguments(bundle);
				actionFragment.show(ft, "itemActionDialog");
			}
		});
		ScrollView mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);
		// Starts the page at the top.
		mainScrollView.smoothScrollTo(0, 0);

		Helper.hideInputService(activity);
		this.setFontSize();
	}

	/**
	 * Gives each label a DIP size from the sizes table. The header uses page_header, the date
	 * text_smaller, the subject and body text_larger, the two wait texts text_xxlarger, and the
	 * rest text.
	 */
	private void setFontSize ()
	{
		TextView txtAdsSubject = (TextView) findViewById(R.id.txtAdsSubject);
		TextView txtComment = (TextView) findViewById(R.id.txtComment);
		TextView txtCategory = (TextView) findViewById(R.id.txtCategory);
		TextView txtStartDisplayDate = (TextView) findViewById(R.id.txtStartDisplayDate);
		TextView txtAdsContentSubject = (TextView) findViewById(R.id.txtAdsContentSubject);
		TextView txtBody = (TextView) findViewById(R.id.txtBody);
		TextView txtProductTypeLabel = (TextView) findViewById(R.id.txtProductTypeLabel);
		TextView txtProductType = (TextView) findViewById(R.id.txtProductType);
		TextView txtAdsPrice = (TextView) findViewById(R.id.txtAdsPrice);
		TextView txtPrice = (TextView) findViewById(R.id.txtPrice);
		TextView txtContactLabel = (TextView) findViewById(R.id.txtContactLabel);
		TextView txtTel = (TextView) findViewById(R.id.txtTel);
		TextView txtEmail = (TextView) findViewById(R.id.txtEmail);
		TextView txtAdsWebsite = (TextView) findViewById(R.id.txtAdsWebsite);
		TextView txtWebsite = (TextView) findViewById(R.id.txtWebsite);
		TextView txtAddressLabel = (TextView) findViewById(R.id.txtAddressLabel);
		TextView txtAddress = (TextView) findViewById(R.id.txtAddress);

		txtAdsSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));
		txtComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtStartDisplayDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
		txtAdsContentSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtProductTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtProductType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtAdsPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtContactLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtAdsWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtAddressLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));

		TextView txtWaitMessage = (TextView) findViewById(R.id.txtWaitMessage);
		TextView txtWait = (TextView) findViewById(R.id.txtWait);
		txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_xxlarger));
		txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_xxlarger));
	}

	/**
	 * Repeats the connectivity checks because it is also called from onActivityResult to reload
	 * the ad.
	 */
	private void initiate() {
		boolean isNetAvail = Util.isNetworkAvailable(this);
		boolean isInternetAvail = Util.isInternetAvailable();
		if (isNetAvail && isInternetAvail) {
			String[] params = {this.postID};
			// The post id goes first. GetAdverise reads params[0] as the ad id and params[1] to
			// params[14] as log fields, so the merged array must have at least 15 entries.
			String[] allParams = Helper.setLogParameters(activity, params);
			// An empty array means the log parameters could not be built, which is reported as
			// location disabled.
			if (allParams.length < 1)
				ErrorFactory.fetchError(
						activity,
						Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED
								.toString());
			else {
				GetAdverise selectedAdvertise = new GetAdverise();
				selectedAdvertise.execute(allParams);
			}
		} else if (!isInternetAvail) {// device - internet not available
			ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
			this.finish();
		} else if (!isNetAvail) {// device - network not available
			ErrorFactory.fetchError(
					activity,
					Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED
							.toString());
			this.finish();
		}
	}

	/**
	 * Hides the soft keyboard when a finger lifts outside the focused view, unless focus moved to
	 * another EditText.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			View v = getCurrentFocus();
			if (v != null) {
				// Dispatches first so the touched child can take focus, then compares focus before
				// and after.
				boolean ret = super.dispatchTouchEvent(ev);
				View w = getCurrentFocus();
				if (w == null) {
					// If the touch cleared focus, the previously focused view is treated as the
					// current one.
					w = v;
				}

				if (w.equals(v)) {
					Rect rect = new Rect();
					int scrcoords[] = new int[2];
					v.getLocationInWindow(scrcoords);
					// The event coordinates and getLocationInWindow share the window origin. For
					// example, a view at (100, 200) sized 300 by 50 contains a touch at (150,
					// 220), so the keyboard stays.
					rect.set(scrcoords[0], scrcoords[1], scrcoords[0] + v.getWidth(),
							scrcoords[1] + v.getHeight());
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					if (rect.contains(x, y)) {
						return ret;
					}
				} else if (w instanceof EditText) {
					return ret;
				}

				// touch ended outside the focused view: hide the keyboard
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(w
						.getWindowToken(), 0);
				// Clearing focus stops the field from reopening the keyboard.
				w.clearFocus();
				return ret;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Sizes the large image to 95 percent of the available space while keeping its aspect ratio.
	 * Multiplication happens before integer division.
	 */
	private void setImageHeight(Bitmap image) {
		// Portrait or square images fit the holder's height. For an 600x800 image in a 400 px
		// holder, the height is 380 and the width is 380*600/800 = 285.
		if (image.getHeight() >= image.getWidth()) {
			RelativeLayout layoutMainImage = (RelativeLayout) findViewById(R.id.layoutMainImage);
			int imgHolderHeight = (int) (layoutMainImage.getLayoutParams().height * 0.95);
			int imgHolderWidth = imgHolderHeight * image.getWidth() / image.getHeight();
			imgBigView.getLayoutParams().height = imgHolderHeight;
			imgBigView.getLayoutParams().width = imgHolderWidth;
		} else {
			Display display = getWindowManager().getDefaultDisplay();
			// Landscape images fit the screen width. With a 1080 px display, the width is 1026,
			// and for an 800x600 image the height is 1026*600/800 = 769.
			int imgHolderWidth = (int) (display.getWidth() * 0.95);
			int imgHolderHeight = imgHolderWidth * image.getHeight() / image.getWidth();
			imgBigView.getLayoutParams().height = imgHolderHeight;
			imgBigView.getLayoutParams().width = imgHolderWidth;
		}
	}


	/**
	 * Builds a fresh adapter each call. It reads count and thumbnails, so both must already be
	 * set.
	 */
	private void setThumbnailsGrid() {
		GridView imagegrid = (GridView) findViewById(R.id.imgAdsGrid);
		imagePrevAdapter = new ImagePrevAdapter();
		imagegrid.setAdapter(imagePrevAdapter);
	}

	/**
	 * Callback from ItemActionFragment.IItemAction; the activity does nothing in response.
	 */
	public void ItemctionDialogCallBack() {

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// request flag
		savedInstanceState.putInt("destroyed", 1);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Called only when saved state exists, so a recreated activity never redisplays the ad
		// directly.
		Util.restartApplication(this);
	}
	protected void onRestart() {
		super.onRestart();
		// Returning from another activity leaves no keyboard open.
		Util.hideSoftKeyboard(this);
	}
	/**
	 * Fetches the ad's photos as Base64 strings, decodes them to bitmaps, and shows the default
	 * one large with the rest in a grid.
	 */
	private class AsyncGetImages extends AsyncTask<String, Integer, List<DefaultImage.PostImage>> {
		RelativeLayout mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);
		RelativeLayout waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
		/**
		 * Set from the server reply in doInBackground and read in onPostExecute. AsyncTask hands
		 * the value across threads in that order.
		 */
		int DefaultImageIndex = 0;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<DefaultImage.PostImage> result) {
			// With no images, the image area stays hidden as GetAdverise left it.
			if (result.size() > 0 ) {
				byte[][] images = new byte[result.size() ][];
				String[] imagesDesc = new String[result.size()];
				for (int j = 0; j < result.size(); j++) {
					images[j] = result.get(j).postImage;
					imagesDesc[j] = result.get(j).postDescription;
				}


				RelativeLayout layoutMainImage = (RelativeLayout) findViewById(R.id.layoutMainImage);
				GridView imgAdsGrid = (GridView) findViewById(R.id.imgAdsGrid);
				if (images != null && images.length > 0) {
					index = 1;
					imagesCount = images.length;
					thumbnails = new ArrayList<Bitmap>();
					for (int j = 0; j < images.length; j++) {
						// Decodes each photo in list order, so thumbnails.get(i) matches grid
						// position i. DefaultImageIndex must fall within this range.
						Bitmap lImage = BitmapFactory.decodeByteArray(
								images[j], 0, images[j].length);
						thumbnails.add(lImage);
					}
					imgBigView.setImageBitmap(thumbnails.get(DefaultImageIndex));
					setImageHeight(thumbnails.get(DefaultImageIndex));
					// The default image opens the full viewer with -1 as the position. Tapping a
					// thumbnail replaces this listener with that thumbnail's position.
					imgBigView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Util.showPostImages(activity, Integer.parseInt(postID),
									MyEnums.ItemCategoy.Ads.getValue(),
									-1);
						}
					});
					// Set before setThumbnailsGrid so the new adapter reports the right count.
					count = images.length;
					setThumbnailsGrid();
					layoutMainImage.setVisibility(View.VISIBLE);
					imgAdsGrid.setVisibility(View.VISIBLE);
				} else {
					layoutMainImage.setVisibility(View.GONE);
					imgAdsGrid.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			Util.startInternetBlink(activity, internet);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected List<DefaultImage.PostImage> doInBackground(String... params) {
			List<DefaultImage.PostImage> items = new ArrayList<DefaultImage.PostImage>();
			SoapCall soapCall = new SoapCall("getPostImages",
					Helper.URL_GENERAL, activity.getBaseContext());
			SoapObject request = soapCall.GetSoapObject();
			// The HMAC-MD5 signature covers email, guid and timestamp when logged in. When logged
			// out, empty strings take the email and guid slots. Both cases sign with the session
			// key.
			if (appSession.isLoggedIn()) {
				String message = Cryptography.getMessage(new String[] {
						appSession.getUser_2().getEmail(), appSession.getUser_2().getGuid(),
						appSession.getHashTimeStamp() });
				String hash = Cryptography.hmacMD5Digest(
						appSession.getKey(), message);
				request.addProperty("pHash", hash);
			} else {
				String message = Cryptography.getMessage(new String[] {
						"", "", appSession.getHashTimeStamp() });
				String hash = Cryptography.hmacMD5Digest(
						appSession.getKey(), message);
				request.addProperty("pHash", hash);
			}
			// Username and guid are sent whether or not the user is logged in.
			request.addProperty("pUsername", appSession.getUser_2().getEmail());
			request.addProperty("pGuid", appSession.getUser_2().getGuid());
			request.addProperty("pRefID", postID);
			request.addProperty("pItemCategoryID", "" + MyEnums.ItemCategoy.Ads.getValue());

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

			SoapCall.SoapResponse result = soapCall.InvokeMethod(request);
			// No response: the error is stored locally only when the network was up. An empty list
			// is returned, so nothing is shown.
			if (result.response == null) {
				if (result.isNetworkAvailable) {
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError("PostImageActivity - AsyncGetImages[doInBackground]", result.error, params[11], params[12]);
				}
				// A hash error carries the server's timestamp. Saving it lets the next signed
				// request use a timestamp the server accepts.
				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					String timeStamp = Helper.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - AsyncGetImages]", timeStamp);
				}
			} else {
				if (result.response instanceof SoapObject) {
					SoapObject soapResult = (SoapObject) result.response;
					// Each successful reply also refreshes the session timestamp.
					String timeStamp = soapResult.getPropertyAsString("TimeStamp");
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [AsyncGetImages]", timeStamp);
					DefaultImageIndex = Integer.parseInt(soapResult
							.getPropertyAsString("DefaultImageIndex"));
					SoapObject soapItemsResult = (SoapObject) soapResult
							.getProperty("itemsList");
					for (int i = 0; i < soapItemsResult.getPropertyCount(); i++) {
						SoapObject pii = (SoapObject) soapItemsResult
								.getProperty(i);
						// An item whose description or photo cannot be read or decoded is left
						// out, so the list can be shorter than the server's item count.
						try {
							DefaultImage.PostImage item = new DefaultImage.PostImage();
							item.postDescription = pii.getPropertyAsString("DESCRIPTION");
							item.postImage = Base64.decode(pii.getPropertyAsString("PHOTO"), Base64.NO_WRAP);
							items.add(item);
						} catch (Exception ex) { }
					}
				}
			}
			return items;
		}
	}

	/**
	 * Holds the thumbnail's ImageView so recycled rows skip findViewById.
	 */
	class ImagePrevHolder {
		ImageView imageview;
	}

	/**
	 * Serves the thumbnails list to the grid. getItem and getItemId both return the position, not
	 * the bitmap.
	 */
	public class ImagePrevAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ImagePrevAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int imagePosition = position;
			ImagePrevHolder holder;
			// A new row is inflated only when the grid has none to reuse. Reused rows get their
			// holder back from the view tag.
			if (convertView == null) {
				holder = new ImagePrevHolder();
				convertView = mInflater.inflate(R.layout.thumbnail_image, null);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.thumbImagePrev);
				Drawable toRecycle = holder.imageview.getDrawable();
				// ... If the old one is still on display, reclaim the pixels
				// ... immediately.
				if (toRecycle != null) {
					((BitmapDrawable) holder.imageview.getDrawable())
							.getBitmap().recycle();
				}
				convertView.setTag(holder);

			} else {
				holder = (ImagePrevHolder) convertView.getTag();
			}

			final int thisPosition = position;
			// Tapping a thumbnail shows it large and rebinds the large image so the viewer opens
			// at that position. For example, tapping the third thumbnail makes the viewer open at
			// 2 instead of -1.
			holder.imageview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					imgBigView.setImageBitmap(thumbnails.get(imagePosition));
					setImageHeight(thumbnails.get(imagePosition));
					imgBigView
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Util.showPostImages(activity, Integer
											.parseInt(postID),
											MyEnums.ItemCategoy.Ads.getValue(),
											thisPosition);
								}
							});
				}
			});

			// The view id is set to the grid position.
			holder.imageview.setId(position);
			holder.imageview.setImageBitmap(thumbnails.get(position));
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 120) {

				// Request code 120 returns the updated comments under the Comments extra, which
				// replaces the list adapter. The extra must be present.
				ArrayList<Comment> listItems = data.getParcelableArrayListExtra("Comments");
				CustomCommentListSimple adapter = new CustomCommentListSimple(this, listItems.toArray(new Comment[listItems.size()]));
				list.setAdapter(adapter);
				Util.getListViewSize(list);
				findViewById(R.id.layoutComment).setVisibility(View.VISIBLE);
				Util.showMessageDialog(activity, "", getResources().getString(R.string.comment_added), MessageFragment.IconType.Blue);
			}

			else if (requestCode == 125)
				Util.showMessageDialog(activity, "", getResources().getString(R.string.report_sent), MessageFragment.IconType.Blue);

			else if (requestCode == 140)
				this.initiate();
			else if (requestCode == 150)
				this.initiate();
		}
	}

	/**
	 * Loads the ad's details without image data. The photos come from AsyncGetImages afterwards.
	 */
	private class GetAdverise extends AsyncTask<String, Integer, Advertise> {
		RelativeLayout mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Advertise result) {
			// The wait screen is dismissed whether loading succeeded or not.
			mainContentLayout.setVisibility(View.VISIBLE);
			waitLayout.setVisibility(View.GONE);

			// A null result (no response or a failed parse) or an ad id of 0 is reported as a
			// server error, and the activity closes.
			if(result == null || result.getID() == 0)
			{
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
				AdvertiseSingleActivity.this.finish();
			}
			else
			{
				appSession.setHashTimeStamp(result.getTimeStamp());
				Log.e("Time Stamp [GetAdverise]", result.getTimeStamp());

				// Switches the app to the ad's language. The returned direction relabels the
				// screen and, below, sets the HTML direction: 0 means ltr, anything else rtl.
				int direction = Util.setAppLanguage(activity, result.getLanguageCode());
				setLanguageTextAndDirection(direction);

				TextView txtAdsContentSubject = (TextView) findViewById(R.id.txtAdsContentSubject);
				TextView txtBody = (TextView) findViewById(R.id.txtBody);
				WebView wvOG = (WebView) findViewById(R.id.wvOG);

				WebSettings webSettings = wvOG.getSettings();
				// JavaScript must be on for the page to reach the infoJS bridge.
				webSettings.setJavaScriptEnabled(true);

				wvOG.addJavascriptInterface(myinfoJScriptInterface, "infoJS");

				TextView txtAddress = (TextView) findViewById(R.id.txtAddress);

				TextView txtStartDisplayDate = (TextView) findViewById(R.id.txtStartDisplayDate);
				TextView txtCategory = (TextView) findViewById(R.id.txtCategory);
				TextView txtProductType = (TextView) findViewById(R.id.txtProductType);
				TextView txtPrice = (TextView) findViewById(R.id.txtPrice);
				TextView txtTel = (TextView) findViewById(R.id.txtTel);
				TextView txtEmail = (TextView) findViewById(R.id.txtEmail);
				TextView txtWebsite = (TextView) findViewById(R.id.txtWebsite);

				// The category name is picked by using the category id directly as an index into
				// buy_sell_category, so ids must be valid indexes. The subcategory text comes from
				// its position within that category.
				int pSubCategoryPos = Advertise.getSubCategoryPos(activity, result.getCategoryID(), result.getSubCategoryID());
				txtCategory.setText(context.getResources().getStringArray(R.array.buy_sell_category)[result.getCategoryID()] + " (" + Advertise.getSubCategoryDesc(activity, 
						result.getCategoryID(), pSubCategoryPos) + ")");

				if (result.getProductTypeID() > 0) {
					// The product type id is looked up in ads_product_type_index, and the matching
					// position selects the name in ads_product_type. For example, if "3" sits at
					// index 2, the name is ads_product_type[2]. An id of 0 or less hides the row.
					int index = Util.getIndexFromArray(context.getResources().getStringArray(R.array.ads_product_type_index), "" + result.getProductTypeID());
					txtProductType.setText(context.getResources().getStringArray(R.array.ads_product_type)[index]);
				}
				else {
					TableRow trProductType = (TableRow) findViewById(R.id.trProductType);
					trProductType.setVisibility(View.GONE);
				}

				// Advertise row
				txtAdsContentSubject.setText(result.getSubject());
				// Kept for the action dialog's postSubject argument.
				postSubject = result.getSubject();
				txtBody.setText(result.getBody());
				txtPrice.setText(result.getPrice());

				// Blank phone or email (after trimming) hides the whole row instead of showing an
				// empty value.
				if (result.getTel().trim().length() == 0) {
					TableRow trContact = (TableRow) findViewById(R.id.trContact);
					trContact.setVisibility(View.GONE);
				} else {
					txtTel.setText(result.getTel());

				}

				if (result.getEmail().trim().length() == 0) {
					TableRow trEmail = (TableRow) findViewById(R.id.trEmail);
					trEmail.setVisibility(View.GONE);
				} else {
					txtEmail.setText(result.getEmail());
				}				

				if(result.getOGHtmlList().trim().length() > 0){
					// Wraps the OG HTML in a body with the chosen text direction and replaces the
					// wiki font-size placeholders with sizes from the table. Relative image paths
					// resolve against the web image folder passed as the base URL.
					wvOG.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, "<html><header></header><body style=\"margin: 5px; padding: 2px; direction:" + (direction == 0 ? "ltr" : "rtl") + "; \">" + result.getOGHtmlList().replace(Helper._WIKI_LARGER_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiLargerSize).toString())
							.replace(Helper._WIKI_LARGE_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiLargeSize).toString())
							.replace(Helper._WIKI_SMALL_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiSmallSize).toString())
							.replace(Helper._WIKI_SMALLER_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiSmallerSize).toString())
							+ "</body>" + "</html>", "text/html", "utf-8", null);
				}else{
					wvOG.setVisibility(View.GONE);
				}

				if (result.getWebsite().trim().length() > 0) {
					// The trimmed URL opens in WebsiteActivity with the item category, ad id and
					// parent category, not in an outside browser.
					final String website = result.getWebsite().trim();
					txtWebsite.setText(Html.fromHtml("<u>" + website + "</u>"));
					txtWebsite.setTextColor(AdvertiseSingleActivity.this.getResources().getColor(R.color.Blue));
					txtWebsite.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(activity, WebsiteActivity.class);
							intent.putExtra("key_item_category_id", "" + MyEnums.ItemCategoy.Ads.getValue());
							intent.putExtra("key_ref_id", postID);
							intent.putExtra("key_url", website);
							intent.putExtra("key_parent_item_category", parentItemCategory);
							startActivity(intent);
							Util.animPage(activity);
						}
					});
				} else {
					TableRow trWebsite = (TableRow) findViewById(R.id.trWebsite);
					trWebsite.setVisibility(View.GONE);
				}


				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"dd-MMM-yyyy");
				Date dt = new Date(result.getStartDate());
				// The start date string becomes a Date and is shown through Util.getLocalDate in
				// the device locale.
				txtStartDisplayDate.setText(Util.getLocalDate(appSession, dt, Locale.getDefault()));

				// With no confirmed address, the text is looked up from the coordinates parsed in
				// doInBackground. The finder's coordinates then replace them for the wish-list and
				// direction values.
				if (result.getAdvertiseLocation().getUserConfirmedAddress().trim().length() == 0) {
					LocationFinder lf = new LocationFinder(activity);
					lf.setNewPosition(latitude, longitude);
					txtAddress.setText(lf.getLocationInfo()
							.getAddressSingleLine());
					latitude = lf.getLocationInfo().getLatitude();
					longitude = lf.getLocationInfo().getLongitude();
				} else {
					txtAddress.setText(result.getAdvertiseLocation().getUserConfirmedAddress());
				}

				LinearLayout layoutComment = (LinearLayout) findViewById(R.id.layoutComment);
				if(result.getComments().length != 0) {					
					// Comment dates are reformatted in place before the adapter reads them.
					for (int i = 0; i < result.getComments().length; i++){
						result.getComments()[i].setDate(Util.formatDate(activity, result.getComments()[i].getDate()));
					}
					CustomCommentListSimple adapter = new CustomCommentListSimple(AdvertiseSingleActivity.this, result.getComments());
					list.setAdapter(adapter);
					Util.getListViewSize(list);
					layoutComment.setVisibility(View.VISIBLE);
				}
				else {
					Comment[] tempComments = new Comment[1];
					tempComments[0] = new Comment();
					// No comments: the list still gets an adapter over the empty array, and the
					// comment block is hidden.
					CustomCommentListSimple adapter = new CustomCommentListSimple(AdvertiseSingleActivity.this, result.getComments());
					list.setAdapter(adapter);
					layoutComment.setVisibility(View.GONE);
				}

				// Thirteen positional fields joined by the separator: id, category, four empty
				// slots, subject, WH body, latitude, longitude, two empty slots and the display
				// flag. The empty slots keep later fields at fixed offsets.
				wishlistParam = result.getID() + Helper._SEPERATOR + 
				MyEnums.ItemCategoy.Ads.getValue() + Helper._SEPERATOR + 
				Helper._SEPERATOR + 
				Helper._SEPERATOR + 
				Helper._SEPERATOR + 
				Helper._SEPERATOR + 
				result.getSubject() + Helper._SEPERATOR +
				result.getWHBody() + Helper._SEPERATOR +  
				latitude + Helper._SEPERATOR + 
				longitude + Helper._SEPERATOR +
				Helper._SEPERATOR +
				Helper._SEPERATOR +
				result.getFlagDisplayAddress();

				// Filled only when the address may be displayed (flag 1). For example, 45.5 and
				// -73.6 give "45.5", separator, "-73.6", separator. Otherwise it is empty.
				directionParam = result.getFlagDisplayAddress() == 1 ? "" + latitude + Helper._SEPERATOR + longitude + Helper._SEPERATOR : "";
				// Sent to the action dialog as userFromID.
				ownerID = "" + result.getOwnerID();
				RelativeLayout layoutMainImage = (RelativeLayout) findViewById(R.id.layoutMainImage);
				// The image area starts hidden, and AsyncGetImages shows it only once photos have
				// decoded.
				layoutMainImage.setVisibility(View.GONE);
				GridView imgAdsGrid = (GridView) findViewById(R.id.imgAdsGrid);
				imgAdsGrid.setVisibility(View.GONE);
				if (result.getImageCount() > 0) {
					AsyncGetImages getImages = new AsyncGetImages();
					// A fresh set of log parameters without the post id, matching the indexes
					// AsyncGetImages reads.
					getImages.execute(Helper.setLogParameters(activity, null));
				}

			}
		}

		@Override
		protected void onPreExecute() {
			mainContentLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Advertise doInBackground(String... params) {
			SoapCall soapCall = new SoapCall("getAdvertiseByIDAndParam",Helper.URL_ADS, activity.getBaseContext());

			SoapObject request = soapCall.GetSoapObject();

			// The message puts an empty string in the first slot and the guid and timestamp after
			// it, whether or not the user is logged in.
			String message = Cryptography.getMessage(new String[] { "", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp() });
			String hash = Cryptography.hmacMD5Digest(appSession.getKey(), message);
			request.addProperty("pHash", hash);

			// [param name]
			SoapArray myParamArray = new SoapArray();    
			SoapArray myParamValArray = new SoapArray(); 

			myParamArray.add("PARAM_WITH_IMAGES");
			myParamValArray.add("0");

			PropertyInfo propParamVal = new PropertyInfo();
			propParamVal.setName ("pParamValue");
			propParamVal.setValue (myParamValArray); 
			propParamVal.setType (myParamValArray.getClass()); 
			request.addProperty (propParamVal); 

			PropertyInfo propParam = new PropertyInfo();
			propParam.setName ("pParamName");
			propParam.setValue (myParamArray); 
			propParam.setType (myParamArray.getClass()); 
			request.addProperty (propParam); 

			request.addProperty("pGuid", appSession.getUser_2().getGuid());
			request.addProperty("pParentItemCategory", parentItemCategory);
			// params[0] is the post id prepended in initiate; the log fields follow, one position
			// later than in AsyncGetImages.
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

			SoapCall.SoapResponse result = soapCall.InvokeMethod(request);
			Advertise item = new Advertise();
			if (result.response == null) {
				if (result.isNetworkAvailable) {
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError("AdvertiseSingleActivity - getAdvertise[doInBackground]", result.error, params[12], params[13]);
				}
				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					String timeStamp = Helper.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - GetAdvertise]", timeStamp);
				}
				// Returning null makes onPostExecute report a server error and close the screen.
				item = null;
			} else {
				if (result.response instanceof SoapObject) {
					try{
						SoapObject soapResult = (SoapObject) result.response;

						item.setID(Integer.parseInt(soapResult.getPropertyAsString("ID").toString()));
						item.setOwnerID(Integer.parseInt(soapResult.getPropertyAsString("OwnerID").toString()));				
						item.setImageCount(Integer.parseInt(soapResult.getPropertyAsString("ImagesCount").toString()));
						item.setSubject(soapResult.getPropertyAsString("Subject").toString());
						item.setWHBody(soapResult.getPropertyAsString("WHBody").toString());
						item.setBody(soapResult.getPropertyAsString("Body"));
						item.setTel(soapResult.getPropertyAsString("Tel").toString());
						item.setEmail(soapResult.getPropertyAsString("Email").toString());
						item.setWebsite(soapResult.getPropertyAsString("Website").toString());
						item.setPrice(soapResult.getPropertyAsString("Price").toString());
						item.setCategoryID(Integer.parseInt(soapResult.getPropertyAsString("CategoryID").toString()));
						item.setSubCategoryID(Integer.parseInt(soapResult.getPropertyAsString("SubCategoryID").toString()));
						item.setProductTypeID(Integer.parseInt(soapResult.getPropertyAsString("ProductTypeID").toString()));
						item.getAdvertiseLocation().setCountry(soapResult.getPropertyAsString("Country").toString());
						item.getAdvertiseLocation().setProvince(soapResult.getPropertyAsString("Province").toString());
						item.getAdvertiseLocation().setCity(soapResult.getPropertyAsString("City").toString());
						// Unlike the other fields, this is read with getPropertySafelyAsString, so
						// a missing CompleteAddress does not fail the parse.
						item.getAdvertiseLocation().setUserConfirmedAddress(soapResult.getPropertySafelyAsString("CompleteAddress").toString());

						item.setStartDate(soapResult.getPropertyAsString("StartDate").toString());
						item.setEndDate(soapResult.getPropertyAsString("EndDate").toString());
						item.setTimeStamp(soapResult.getPropertyAsString("TimeStamp").toString()); 
						item.setStartDisplayDate(soapResult.getPropertyAsString("StartDisplayDate").toString());
						item.setLanguageCode(soapResult.getPropertyAsString("LanguageCode").toString());
						item.setFlagDisplayAddress(Integer.parseInt(soapResult.getPropertyAsString("FlagDisplayAddress").toString()));
						item.setOGHtmlList(soapResult.getPropertyAsString("OGHtmlList").toString());

						Object property = null;
						// Written straight to the activity field from the background thread; the
						// action dialog reads it later.
						sharedParam = soapResult.getPropertyAsString("SharedParam").toString(); 
						property = soapResult.getProperty("comments");
						Comment[] comments = new Comment[0];
						// Comments are optional: when the property is not an object, the empty
						// array stays, and onPostExecute hides the comment block.
						if (property instanceof SoapObject) {
							SoapObject objSet = (SoapObject) property;
							comments = new Comment[objSet.getPropertyCount()];
							for (int i = 0; i < objSet.getPropertyCount(); i++) {
								comments[i] = new Comment();
								SoapObject objSetChild = (SoapObject) objSet
								.getProperty(i);
								comments[i].setID(objSetChild.getPrimitiveProperty("ID").toString());
								comments[i].setNickname(objSetChild.getPrimitiveProperty("Nickname").toString());
								comments[i].setComment(objSetChild.getPrimitiveProperty("Comment").toString());
								comments[i].setDate(objSetChild.getPrimitiveProperty("CommentDateTime").toString());
								comments[i].setThumbnail(objSetChild.getPrimitiveProperty("Thumbnail").toString());
							}
						}
						item.setComments(comments);

						// Parsed last. A failure here still discards the whole item through the
						// catch, but sharedParam has already been written.
						latitude = Double.parseDouble(soapResult.getPropertyAsString("Latitude"));
						longitude = Double.parseDouble(soapResult.getPropertyAsString("Longitude"));

					}catch(Exception ex){
						item = null;
					}

				}
			}

			return item;
		}
	}

	/**
	 * Runs after the app language has switched, so getResources returns the labels in the ad's
	 * language. The scroll view takes the given layout direction, with 0 meaning left to right.
	 */
	public void setLanguageTextAndDirection(int direction) {
		ScrollView mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);
		mainScrollView.setLayoutDirection(direction);
		TextView txtProductTypeLabel = (TextView) findViewById(R.id.txtProductTypeLabel);
		txtProductTypeLabel.setText(getResources().getString(R.string.product_type));
		TextView txtAdsPrice = (TextView) findViewById(R.id.txtAdsPrice);
		txtAdsPrice.setText(getResources().getString(R.string.price));
		TextView txtContactLabel = (TextView) findViewById(R.id.txtContactLabel);
		txtContactLabel.setText(getResources().getString(R.string.contact_number));
		TextView txtEmailLabel = (TextView) findViewById(R.id.txtEmailLabel);
		txtEmailLabel.setText(getResources().getString(R.string.email));
		TextView txtAdsWebsite = (TextView) findViewById(R.id.txtAdsWebsite);
		txtAdsWebsite.setText(getResources().getString(R.string.website));
		TextView txtAddressLabel = (TextView) findViewById(R.id.txtAddressLabel);
		txtAddressLabel.setText(getResources().getString(R.string.address));
		TextView txtComment = (TextView) findViewById(R.id.txtComment);
		txtComment.setText(getResources().getString(R.string.comments));
	}
}

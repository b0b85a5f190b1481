/*
 * Shows the full information page for one item, which a SOAP service returns as HTML and a WebView
 * renders. onCreate reads the item keys from the launching intent and sets up the WebView. It then
 * calls initiateInfo to fill locationInfo and getInfo to start InfoResult. InfoResult builds the
 * request on a worker thread from those fields and the location, and onPostExecute fills the
 * header, loads the HTML and arms the action button. The share, wishlist and direction values from
 * the reply are kept in fields for the action dialog. The chrome client feeds load progress to
 * setValue and swaps the WebView for a container while a custom view is shown.
 */
package com.zalreren.localevents.info;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Helper.ErrorCodes;
import com.zalreren.localevents.classes.InfoItem;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.soap.SoapCall.SoapResponse;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

import org.ksoap2.serialization.SoapObject;

public class CompleteInfoActivity extends Activity implements ItemActionFragment.IItemAction {
	/**
	 * Holds this activity so inner and anonymous classes can reach it where `this` would mean the
	 * inner object.
	 */
	Activity activity = this;
	MyApplication appSession;
	infoJScriptInterface myinfoJScriptInterface;
	private ProgressBar progress;
	/**
	 * initiateInfo must fill this before getInfo starts the task, because doInBackground reads its
	 * latitude and longitude on the worker thread.
	 */
	LocationInfo locationInfo = new LocationInfo();
	String imageUrl;
	String body;
	String pageid = "";
	String lang = "";
	/**
	 * An empty url selects the page-id lookup in doInBackground, both for the SOAP method name and
	 * for the property sent; any other value selects the url lookup.
	 */
	String url = "";
	String actionCategory = "";
	/**
	 * These three are set from the server reply in onPostExecute and read later when the action
	 * button is clicked. SharedParam is reset to "" at the start of every result.
	 */
	String SharedParam = "";
	String WishlistParam = "";
	String DirectionParam = "";
	String parentItemCategory = "";
	
	/**
	 * The callback and mCustomView are non-null only while a custom view is shown;
	 * onHideCustomView uses them to restore the WebView.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	private WebView wikiCompleteInfo;
	private FrameLayout customViewContainer;
	private View mCustomView;
	private myWebViewClient mWebViewClient;
	private myWebChromeClient mWebChromeClient;
	
	/**
	 * Maps FontSizes.names keys to sizes. setFontSize casts the values to Integer, and
	 * onPostExecute concatenates them into the page HTML.
	 */
	Hashtable sizes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_info);

		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(
				activity.getApplicationContext());
		// Applies the language stored under the LocallyLanguage setting before any text is loaded.
		Util.checkAppLanguage(
				this,
				nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage
						.getValue()));

		// getExtras() is dereferenced directly, so the launcher must always pass a bundle of
		// extras.
		pageid = getIntent().getExtras().getString("pageid");
		lang = getIntent().getExtras().getString("lang");
		url = getIntent().getExtras().getString("url");
		body = getIntent().getExtras().getString("body");
		imageUrl = getIntent().getExtras().getString("imageUrl");
		actionCategory = getIntent().getExtras().getString("actionCategory");
		parentItemCategory = getIntent().getExtras().getString("key_parent_item_category");

		appSession = (MyApplication) getApplication();
		sizes = appSession.getFontSizes();
		progress = (ProgressBar) this.findViewById(R.id.progressBar);
		// A range of 0 to 100 matches the percentages that WebChromeClient.onProgressChanged
		// reports.
		progress.setMax(100);

		RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
		layoutCircleClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Util.animPage(activity);
			}
		});

		
		myinfoJScriptInterface = new infoJScriptInterface(this);
		wikiCompleteInfo = (WebView) this.findViewById(R.id.wikiCompleteInfo);
		customViewContainer = (FrameLayout) this.findViewById(R.id.customViewContainer);
		mWebViewClient = new myWebViewClient();
		wikiCompleteInfo.setWebViewClient(mWebViewClient);
		// The chrome client drives the progress bar and full-screen custom views, such as embedded
		// video.
		mWebChromeClient = new myWebChromeClient();
		wikiCompleteInfo.setWebChromeClient(mWebChromeClient);
		wikiCompleteInfo.getSettings().setJavaScriptEnabled(true);
		wikiCompleteInfo.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Cached resources are used even when stale; the network is used only when the cache
		// misses.
		wikiCompleteInfo.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        wikiCompleteInfo.getSettings().setAppCacheEnabled(true);
        wikiCompleteInfo.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wikiCompleteInfo.getSettings().setSaveFormData(true);
		wikiCompleteInfo.getSettings().setEnableSmoothTransition(true);
		wikiCompleteInfo.setWebViewClient(new WebViewClient() {
			
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Links clicked in the page load inside this WebView. The infoJS bridge is
						// removed before each one, and returning true marks the load as handled
						// here.
						view.removeJavascriptInterface("infoJS");
						view.loadUrl(url);
						return true;
			}
				
			@Override
			  public void onPageFinished(WebView view, final String url) {

			  }
			 
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error the WebView is hidden, leaving the rest of the layout visible.
				wikiCompleteInfo.setVisibility(android.view.View.GONE);
				
			}
			    });
		// Exposes myinfoJScriptInterface to page scripts as infoJS. onPostExecute adds it again
		// before loading the result, since link navigation removes it.
		wikiCompleteInfo.addJavascriptInterface(myinfoJScriptInterface, "infoJS");
		
		

		// Any exception from either step is turned into an error by checking connectivity: no
		// internet first, then no network, and otherwise a server error.
		try {

			initiateInfo();
			getInfo();

		} catch (Exception ex) {
			if (!Util.isInternetAvailable()) {
				ErrorFactory.fetchError(activity, ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
			} else if (!Util.isNetworkAvailable(this)) {
				this.finishActivity(10);
				ErrorFactory.fetchError(activity, ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			} else {
				ErrorFactory.fetchError(activity, ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
			}
		}
		
		// Runs whether or not the request started, so the header size is set even on failure.
		setFontSize();

	}
	
	private void setFontSize(){
		TextView txtInfoHeader = (TextView) findViewById(R.id.txtInfoHeader);
		txtInfoHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.page_header));
	}

	/**
	 * Initiate information like user's current/last location
	 */
	private void initiateInfo() {

		// A search location with no coordinates falls back to the device location from
		// LocationFinder; otherwise the saved search location is used. Both are copied into
		// locationInfo.
		if (appSession.getMySearchLocationInfo().getLatLng() == null) {

			LocationFinder templocation = new LocationFinder(activity);
			templocation.getLocationInfo().copyTo(locationInfo);

		} else {

			appSession.getMySearchLocationInfo().copyTo(locationInfo);

		}

	}

	/**
	 * Retrieve Wikipedia information of desired location
	 */
	private void getInfo() {
		boolean isNetAvail = Util.isNetworkAvailable(activity);
		boolean isInternetAvail = Util.isInternetAvailable();

		// The request starts only when both checks pass. Otherwise internet is tested first: with
		// a network but no internet, the error is NO_INTERNET.
		if ((isNetAvail && isInternetAvail)) {

			// doInBackground reads indices 0 to 13 of this array. An empty array is reported as
			// location disabled, and no request is made.
			String[] allParams = Helper.setLogParameters(activity, null);
			if (allParams.length < 1) {
				ErrorFactory.fetchError(activity, ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			} else {
				InfoResult infoList = new InfoResult();
				infoList.execute(allParams);
			}
		} else if (!isInternetAvail) {
			ErrorFactory.fetchError(activity, ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
		} else if (!isNetAvail) {
			this.finishActivity(10);
			ErrorFactory.fetchError(activity, ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 140 and 150 both retry the request on RESULT_OK; all other results are
		// ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 140) {
				getInfo();
			} else {
				if (requestCode == 150) {
					getInfo();
				}
			}
		}
	}	
	
	@Override
	public void ItemctionDialogCallBack() {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Util.hideSoftKeyboard(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The bundle only carries a marker, because onRestoreInstanceState restarts the
        // application instead of rebuilding the page.
        savedInstanceState.putInt("destroyed", 1);
    }
    

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring from saved state restarts the whole application, so no state is rebuilt here.
        Util.restartApplication(this);
    }

    
	/**
	 * Set progressbar value
	 * @param progressValue
	 */
	public void setValue(int progressValue) {

		// Receives the WebView load percentage. Any value above 95 hides the bar: 96 hides it and
		// 95 leaves it shown. Nothing here makes it visible again.
		progress.setProgress(progressValue);
		if (progressValue > 95)
			this.progress.setVisibility(View.GONE);

	}
	

	/**
	 * doInBackground builds and sends the SOAP request off the UI thread and returns an InfoItem;
	 * on failure its error text is set. onPostExecute runs on the UI thread and branches on that
	 * error text.
	 */
	private class InfoResult extends AsyncTask<String, Integer, InfoItem> {

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}

		@Override
		protected void onPostExecute(InfoItem result) {
			try {
				TextView txtInfoHeader = (TextView) findViewById(R.id.txtInfoHeader);
				SharedParam = "";
				// An empty error means the call succeeded. Even then, GeneralInfo may hold one of
				// three missing-content error codes, compared without regard to case; a match
				// shows that error instead of the page.
				if (result.getError().trim().length() == 0) {

					// Stores the server time stamp in the session so the next request's pHash is
					// built from it.
					appSession.setHashTimeStamp(result.getTimeStamp());
					Log.e("Time Stamp [InfoResult - CompleteInfo]", result.getTimeStamp());
					if (result.getLocalGeneralInfo().compareToIgnoreCase(
							ErrorCodes.ZALREREN_E11_ERROR_WIKI_MISSING_EXTRACT
									.toString()) != 0
							&& result.getLocalGeneralInfo()
									.compareToIgnoreCase(
											ErrorCodes.ZALREREN_E12_ERROR_WIKI_NULL_EXTRACT
													.toString()) != 0
							&& result.getLocalGeneralInfo()
									.compareToIgnoreCase(
											ErrorCodes.ZALREREN_E13_ERROR_WIKI_NO_PAGEID
													.toString()) != 0) {
						wikiCompleteInfo.addJavascriptInterface(myinfoJScriptInterface, "infoJS");
						// Each font-size placeholder from Helper is replaced with the matching
						// sizes entry before loading. The asset base URL lets relative image paths
						// resolve to bundled files.
						wikiCompleteInfo.loadDataWithBaseURL("file:///android_asset/img/", result.getLocalGeneralInfo().replace(
								Helper._WIKI_SMALLER_FONT_SIZE,
								"" + sizes.get(FontSizes.names.htmlWikiSmallerSize))
								.replace(Helper._WIKI_SMALL_FONT_SIZE,
										"" + sizes.get(FontSizes.names.htmlWikiSmallSize))
								.replace(Helper._WIKI_LARGE_FONT_SIZE,
										"" + sizes.get(FontSizes.names.htmlWikiLargeSize))
								.replace(Helper._WIKI_LARGER_FONT_SIZE,
										"" + sizes.get(FontSizes.names.htmlWikiLargerSize)), "text/html", "utf-8", null);
						
						txtInfoHeader.setText(result.getTitle());
						SharedParam = result.getSharedParam();
						WishlistParam = result.getWishlistParam();
						DirectionParam = result.getDirectionParam();
						// The action button gets its listener only after a successful result, so
						// before that, clicks on it do nothing.
						RelativeLayout layoutCircleAction = (RelativeLayout) findViewById(R.id.layoutCircleAction);
						layoutCircleAction
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {

										FragmentTransaction ft = CompleteInfoActivity.this
												.activity
												.getFragmentManager()
												.beginTransaction();
										// Any dialog already shown under the same tag is removed
										// in the same transaction, so only one is ever open.
										Fragment prev = CompleteInfoActivity.this.activity
												.getFragmentManager()
												.findFragmentByTag(
														"itemActionDialog");
										if (prev != null) {
											ft.remove(prev);
										}
										ft.addToBackStack(null);
										DialogFragment actionFragment = ItemActionFragment
												.newInstance();

										// Combines the server values with actionCategory, imageUrl
										// and body taken from the intent.
										Bundle bundle = new Bundle();
										bundle.putString("sharedParam",
												SharedParam);
										bundle.putString("wishListParam",
												WishlistParam);
										bundle.putString("directionParam",
												DirectionParam);
										bundle.putString("itemCategoryID",
												actionCategory);
										bundle.putString("wikiImageUrl",
												imageUrl);
										bundle.putString("wikiSimpleBody", body);
										actionFragment.setArguments(bundle);

										actionFragment.show(ft,
												"itemActionDialog");
									}
								});
					} else {
						// On failure the header shows the raw keys; for example, page id 123 with
						// an empty url gives "123 - ".
						txtInfoHeader.setText(pageid + " - " + url);
						ErrorFactory.fetchError(activity,result.getLocalGeneralInfo());
						
					}

				} else {
					txtInfoHeader.setText(pageid + " - " + url);
					// For a hash error the error text carries a time stamp, which is stored so the
					// next request's hash uses it.
					if (result.getError().trim()
							.indexOf(ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
						
						String timeStamp = Helper.getTimeStampFromError(result.getError());
						appSession.setHashTimeStamp(timeStamp);
						Log.e("Time Stamp [Error - InfoResult - CompleteInfo]", timeStamp);
						ErrorFactory.fetchError(activity,ErrorCodes.ZALREREN_ERROR_HASH.toString());
					} else {
						ErrorFactory.fetchError(activity, ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
					}
				}
			} catch (Exception ex_onPost) {
				// Any exception while updating the views is reported as a server error.
				ErrorFactory.fetchError(activity, ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
			}
		}

		@Override
		protected void onPreExecute() {
			

		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected InfoItem doInBackground(String... params) {

			// With url "" this calls GetGeneralInfoByPageID_V1_215 and later sends pPageID; any
			// other url calls GetGeneralInfoByUrl_V1_215 and sends pUrl.
			SoapCall call = new SoapCall((url.trim().length() == 0 ? "GetGeneralInfoByPageID_V1_215" : "GetGeneralInfoByUrl_V1_215"),
					Helper.URL_INFO,
					activity.getBaseContext());

			SoapObject request = call.GetSoapObject();
			
			// pHash is an HMAC-MD5 under the session key, over a message built from "", the user
			// guid (empty when logged out) and the last stored time stamp.
			if (appSession.isLoggedIn()) {
				request.addProperty("pGuid", appSession.getUser_2().getGuid());
				request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), 
						Cryptography.getMessage(new String[] {
								"",appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()
							})
						)
					);
			}else{
				request.addProperty("pGuid", "");
				request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), 
						Cryptography.getMessage(new String[] {
								"","", appSession.getHashTimeStamp()
							})
						)
					);
			}

			
			// The coordinates are sent as strings built by concatenation.
			request.addProperty("pLat", "" + locationInfo.getLatitude());
			request.addProperty("pLng", "" + locationInfo.getLongitude());

			if (url.trim().length() == 0) {
				request.addProperty("pPageID", pageid);
			} else {
				request.addProperty("pUrl", url);
			}

			request.addProperty("pLang", lang);
			request.addProperty("pActionCategory", actionCategory);
			request.addProperty("pParentItemCategory", parentItemCategory);
			request.addProperty("pMetricType", appSession.getMetricSystem());
			// params[0] is the machine key and params[1] to params[13] the log location fields;
			// entries 11 and 12 are also passed to the error log below.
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

			
			SoapResponse result = call.InvokeMethod(request);

			InfoItem infoItem = new InfoItem();
			// A null response is logged to the local error table only when the network was
			// available. Its error text is always copied into infoItem, so onPostExecute takes the
			// error path.
			if (result.response == null) {

				if (result.isNetworkAvailable) {
					
					DBOperationAppError dbError = new DBOperationAppError(
							activity);
					dbError.addError(
							"CompleteInfoActivity - InfoResult[doInBackground]",
							result.error, params[11], params[12]);
					
				}
				infoItem.setError(result.error);
			} else {
				if (result.response instanceof SoapObject) {
					SoapObject soapResult = (SoapObject) result.response;
					// If reading any property throws, the exception text becomes the error, and
					// onPostExecute treats the result as a failure.
					try {
						
						infoItem.setLocalGeneralInfo(soapResult
								.getPrimitivePropertyAsString("GeneralInfo"));

						infoItem.setTitle(soapResult
								.getPrimitivePropertyAsString("Title"));
						
						infoItem.setTimeStamp((soapResult.getPrimitivePropertyAsString("TimeStamp")));

						infoItem.setSharedParam(soapResult
								.getPrimitivePropertyAsString("SharedParam"));

						infoItem.setWishlistParam(soapResult
								.getPrimitivePropertyAsString("WishlistParam"));

						infoItem.setDirectionParam(soapResult
								.getPrimitivePropertyAsString("DirectionParam"));

					} catch (Exception ex) {
						infoItem.setError(ex.toString());
					}
				}
			}

			return infoItem;
		}
	}
	
	 /**
	  * The custom-view methods swap the WebView and customViewContainer, using mCustomView as the
	  * flag that a view is shown.
	  */
	 class myWebChromeClient extends WebChromeClient {
		    private View mVideoProgressView;
		    private Bitmap mDefaultVideoPoster;

		    @Override
		    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		        // The orientation is ignored; the two-argument form does the work.
		        onShowCustomView(view, callback);
		    }

		    @Override
		    public void onProgressChanged(WebView view, int newProgress) {
				// Load progress goes to setValue, which hides the bar above 95.
				setValue(newProgress);
		        super.onProgressChanged(view, newProgress);

		    }

		    @Override
		    public void onShowCustomView(View view, CustomViewCallback callback) {
		        // Only one custom view at a time: a second request is refused by reporting it
		        // hidden at once.
		        if (mCustomView != null) {
		            callback.onCustomViewHidden();
		            return;
		        }

		        mCustomView = view;
		        wikiCompleteInfo.setVisibility(View.GONE);
		        customViewContainer.setVisibility(View.VISIBLE);
		        customViewContainer.addView(view);
		        customViewCallback = callback;
		    }

		    @Override
		    public View getVideoLoadingProgressView() {

		        // The loading view is inflated on first use and reused afterwards.
		        if (mVideoProgressView == null) {
		            LayoutInflater inflater = LayoutInflater.from(CompleteInfoActivity.this);
		            mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
		        }
		        return mVideoProgressView;
		    }

		    @Override
		    public void onHideCustomView() {
		        super.onHideCustomView();
		        // Does nothing when no custom view is shown.
		        if (mCustomView == null)
		            return;

		        wikiCompleteInfo.setVisibility(View.VISIBLE);
		        customViewContainer.setVisibility(View.GONE);

		        // Hide the custom view.
		        mCustomView.setVisibility(View.GONE);

		        // Remove the custom view from its container.
		        customViewContainer.removeView(mCustomView);
		        // Tells the WebView that the custom view is gone. mCustomView is cleared last, so
		        // a new one can then be shown.
		        customViewCallback.onCustomViewHidden();

		        mCustomView = null;
		    }
		}

		/**
		 * Defers every URL decision to the default WebViewClient behaviour.
		 */
		class myWebViewClient extends WebViewClient {
			
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        return super.shouldOverrideUrlLoading(view, url);
		    }
		}
	
}

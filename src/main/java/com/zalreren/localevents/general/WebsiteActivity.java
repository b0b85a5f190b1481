/*
 * Shows a web page in a WebView, with a load progress bar, a container for full-screen video, and
 * a background SOAP call that logs the visit. onCreate picks the layout by orientation, reads the
 * URL and item identifiers from the intent extras, sets up the clients, loads the page, and then
 * applies font sizes and starts the logging. The inner chrome client shares mCustomView,
 * customViewCallback, webView and customViewContainer with the activity, so full-screen video and
 * the normal page take turns being visible. onStop unloads the page and onRestart loads websiteURL
 * again.
 */
package com.zalreren.localevents.general;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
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
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

import org.ksoap2.serialization.SoapObject;

public class WebsiteActivity extends Activity {
	/**
	 * Font sizes from the application session; setFontSize looks them up by FontSizes.names keys
	 * and casts each value to Integer dip.
	 */
	Hashtable sizes;
	/**
	 * Taken from the intent extras in onCreate; LogURLView sends all four to the logging service.
	 */
	String websiteURL,itemCategory,refId,ParentItemCategory;
	TextView txtHeader;
	Activity activity = this;
	MyApplication appSession;
	private ProgressBar progress;
	private myWebViewClient mWebViewClient;
	private myWebChromeClient mWebChromeClient;
	private FrameLayout customViewContainer;
	/**
	 * Non-null only while a full-screen view supplied by the page is shown; onShowCustomView sets
	 * it and onHideCustomView clears it.
	 */
	private View mCustomView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		// In landscape the header is neither given text nor resized, in onCreate and in
		// setFontSize.
		boolean isLandscape = false;
		if (Util.getScreenOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.activity_website);
		} else {
			setContentView(R.layout.activity_website_landscape);
			isLandscape = true;
		}
		
		appSession = (MyApplication)getApplication();
		sizes = appSession.getFontSizes();
		
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		String appLanguage = nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
		Util.checkAppLanguage(this, appLanguage);
		
		progress = (ProgressBar)findViewById(R.id.progressBar); 
		progress.setMax(100);
		txtHeader = (TextView)findViewById(R.id.txtHeader);
		
		// Extras use the keys key_url, key_item_category_id, key_ref_id and
		// key_parent_item_category; key_subject is read later and only if it is present.
		websiteURL= (String)getIntent().getExtras().getString("key_url");
		itemCategory=getIntent().getExtras().getString("key_item_category_id");
		refId=getIntent().getExtras().getString("key_ref_id");
		ParentItemCategory=getIntent().getExtras().getString("key_parent_item_category");
	     
		webView = (WebView)findViewById(R.id.browser) ;
		customViewContainer = (FrameLayout)findViewById(R.id.customViewContainer);
		
        mWebViewClient = new myWebViewClient();
        webView.setWebViewClient(mWebViewClient);
        
        // Enable zooming in website
        webView.getSettings().setBuiltInZoomControls(true);
        // enable javascript on your web view
        webView.getSettings().setJavaScriptEnabled(true);
        
    	mWebChromeClient= new myWebChromeClient();
		webView.setWebChromeClient(mWebChromeClient);
			
		// Any category other than "0" (compared ignoring case) replaces mWebViewClient with the
		// client below. For example, "5" installs it, while "0" keeps myWebViewClient.
		if(itemCategory.compareToIgnoreCase("0") != 0) {
			webView.getSettings().setJavaScriptEnabled(true);
			Util.increaseWebviewLoadPerformance(webView);
			webView.setWebViewClient(new WebViewClient() {

				@Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loads every link inside this WebView and returns true, so navigation never
					// opens another app.
					view.loadUrl(url);
					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
			         // hide the web view when the page fails to load
						webView.setVisibility(View.GONE);
					
				}
				
	        });
		}
		
		if(getIntent().getExtras()!=null){
			if(getIntent().getExtras().get("key_subject")!=null) {
				if (isLandscape == false) {
					txtHeader.setText(getIntent().getExtras().getString("key_subject"));
				}
			}
		}
		webView.loadUrl(websiteURL); 
		// Sets the same chrome client instance again, so progress and full-screen callbacks keep
		// going to mWebChromeClient.
		webView.setWebChromeClient(mWebChromeClient);
		
		 RelativeLayout layoutCircleClose= (RelativeLayout)findViewById(R.id.layoutCircleClose);
		 //close button click listener
		 layoutCircleClose.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) { 
					//close the activity
					
					webView.loadUrl("about:blank");
					finish(); 
				    		
					Util.animPage(activity);
				}
			});
		 
		 // Runs after setContentView and after txtHeader has been found, because it resizes views
		 // taken from the current layout.
		 setFontSize(isLandscape);
		 
		 logView();
	}
	
	/**
	 * Resizes the header (portrait only) and the not-exist message using sizes from the session's
	 * font table.
	 */
	private void setFontSize(boolean isLandscape) {
		TextView txtNotExist = (TextView)findViewById(R.id.txtNotExist);
		
		if (isLandscape == false) {
			txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.page_header));
		}
		txtNotExist.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  (Integer)sizes.get(FontSizes.names.text_larger));
	}
	
	private void logView() {
		
		// The logging call is made only when both checks pass; otherwise an error is shown through
		// ErrorFactory.
		boolean isNetAvail = Util.isNetworkAvailable(activity); //Check If device's location is enable 
		boolean isInternetAvail = Util.isInternetAvailable();//Check if the webservice is available
		if(isNetAvail && isInternetAvail) {
			String[] allParams = Helper.setLogParameters(activity, null);
			
			// An empty parameter array counts as location being unavailable. LogURLView reads
			// indexes 0 to 13, so a non-empty array must hold at least 14 entries.
			if(allParams.length < 1) {
				 ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			} else {
				LogURLView logURLView = new LogURLView();
				logURLView.execute(allParams);
			}
			
		} else {
			if(!isInternetAvail) {
				// finishActivity closes an activity that this one started with request code 10; it
				// does not finish this activity.
				finishActivity(10);
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
			} else if (!isNetAvail) {
				finishActivity(10);
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			}
		}
	}
	
	   /**
	    * Called by the chrome client with values from 0 to 100. Any value above 95 hides the bar,
	    * so 96 hides it and 95 leaves it visible.
	    */
	   public void setValue(int progress) {
		       this.progress.setProgress(progress); 
		     if (progress > 95)
		     	this.progress.setVisibility(View.GONE);
		  
	   }
	   
	   /**
	    * Passes every decision to WebViewClient's default; it is active only when itemCategory is
	    * "0".
	    */
	   class myWebViewClient extends WebViewClient {
		   @Override
		   public boolean shouldOverrideUrlLoading(WebView view, String url) {
		       return super.shouldOverrideUrlLoading(view, url);
		   }
	   }
	   class myWebChromeClient extends WebChromeClient {
		    
		    private Bitmap mDefaultVideoPoster;
		    private View mVideoProgressView;

		    @Override
		    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
		    {
		        // The orientation is ignored, and both overloads share the single-view logic
		        // below.
		        onShowCustomView(view,callback);

		    }

		    @Override
		    public void onProgressChanged(WebView view, int newProgress) 
		    {
		      setValue(newProgress);
		      super.onProgressChanged(view, newProgress);
		    }

		    @Override
		    public void onShowCustomView(View view,CustomViewCallback callback) 
		    {
		        // if a view already exists then immediately terminate the new one
		        if (mCustomView != null) 
		        {
		            // Tells the WebView that the new view was dismissed, so only one full-screen
		            // view is ever attached.
		            callback.onCustomViewHidden();
		            return;
		        }

		        mCustomView = view;
		        // The page is hidden and the container shown, so the supplied view fills the
		        // screen until onHideCustomView reverses this.
		        webView.setVisibility(View.GONE);
		        customViewContainer.setVisibility(View.VISIBLE);
		        customViewContainer.addView(view);
		        customViewCallback = callback;
		    }

		    @Override
		    public View getVideoLoadingProgressView() 
		    {

		        // The progress view is inflated once and the same instance is returned on later
		        // calls.
		        if (mVideoProgressView == null) 
		        {   
		        	LayoutInflater lInflater = LayoutInflater.from(WebsiteActivity.this);
		            mVideoProgressView = lInflater.inflate(R.layout.video_progress,null); 
		        }
		        return mVideoProgressView;
		    }

		    @Override
		    public void onHideCustomView() 
		    {
		        super.onHideCustomView();
		        // Returns early when nothing is shown, so a hide without a matching show does not
		        // touch customViewCallback.
		        if (mCustomView == null)  
		            return;        

		        webView.setVisibility(View.VISIBLE);
		        customViewContainer.setVisibility(View.GONE);
		        mCustomView.setVisibility(View.GONE);
		        customViewContainer.removeView(mCustomView);

		        // Tells the WebView that full screen has ended. Clearing mCustomView afterwards
		        // lets the next onShowCustomView be accepted.
		        customViewCallback.onCustomViewHidden();
		        mCustomView = null;
		    } 

		}
	   
	   @Override
		protected void onDestroy() {
		   webView.loadUrl("about:blank");
		    super.onDestroy();
			}

		@Override
		protected void onStop() {
			 // The page is unloaded while the screen is hidden; onRestart loads the URL again.
			 webView.loadUrl("about:blank");
		    super.onStop();
			}

		@Override
		protected void onRestart() {
			super.onRestart();
			// Reloads from websiteURL, not the last page visited, so navigation made inside the
			// WebView is not restored.
			webView.loadUrl(websiteURL);
		}
		
	/**
	 * Sends one view-log request on a background thread; the UI callbacks do no extra work.
	 */
	private class LogURLView extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Void doInBackground(String... params) {
			SoapCall call = new SoapCall("logURLView", Helper.URL_GENERAL,activity.getBaseContext());
			SoapObject request = call.GetSoapObject();
			
			// Logged-in users send their GUID and email, and the same two values plus the stored
			// timestamp go into the HMAC-MD5 digest. Anonymous calls use empty strings in both
			// places.
			if(appSession.isLoggedIn()) {
				request.addProperty("pGuid", appSession.getUser_2().getGuid());
				request.addProperty("pUsername", appSession.getUser_2().getEmail());
				request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{appSession.getUser_2().getEmail(), appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
			} else { 
				request.addProperty("pGuid", "");
				request.addProperty("pUsername", "");
				request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"", "", appSession.getHashTimeStamp()})));
			}
			
			request.addProperty("pItemCategoryID", itemCategory);
			request.addProperty("pRefID", refId);
			request.addProperty("pUrl", websiteURL);
			request.addProperty("pParentItemCategory", ParentItemCategory);
			// Location and device values from Helper.setLogParameters are read by fixed position:
			// index 0 is the machine key, 11 and 12 are latitude and longitude, and 13 is the
			// country code.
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
			
			if(result.response == null) {
				// A failure is stored in the local error table only when the network was
				// reachable; it is logged either way.
				if(result.isNetworkAvailable) {
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError("WebsiteActivity - LogURLView[doInBackground]", result.error, params[11], params[12]);
				}
				
				// An indexOf result greater than -1 means the error text contains the hash error
				// code. The timestamp taken from that text is saved for the next request's digest.
				if(result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					String timeStamp = Helper.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - LogURLView]", timeStamp);
				}
				
				Log.e("Time Stamp [Error - LogURLView]", result.error);
				
			} else {
				// On success the TimeStamp property of the reply becomes the session's hash
				// timestamp, which the next signed call uses.
				String timeStamp = ((SoapObject) result.response).getPropertyAsString("TimeStamp");
				appSession.setHashTimeStamp(timeStamp);
				Log.e("Time Stamp [LogURLView]", timeStamp);
			}
			
			return null;
		}
		
	}
}

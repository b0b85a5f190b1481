/*
 * Shows one RSS news item's web page in a WebView and reports that view to a SOAP service in the
 * background. onCreate reads the item details from the intent extras, sets up the WebView and its
 * clients, loads the page, sizes the text and then calls logView. logView checks connectivity,
 * gathers log parameters and starts RssView. RssView posts the item, user and location fields,
 * then stores the server's returned timestamp in the application session for the next request's
 * hash. The chrome client moves pages between the WebView and a full-screen container and drives
 * the progress bar through setValue.
 */
package com.zalreren.localevents.news.rss;

import android.app.Activity;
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
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

import org.ksoap2.serialization.SoapObject;

public class RssNewsItemActivity extends Activity {

    private WebView webView;
    /**
     * Font sizes from the application session, keyed by FontSizes.names; setFontSize unboxes each
     * entry as an Integer.
     */
    Hashtable sizes;
    /**
     * Filled from intent extras in onCreate and read later by RssView's background thread.
     * itemCategory and sourceImage are never assigned here.
     */
    String websiteURL, itemImage, itemBody, refId, ParentItemCategory, itemCategory, sourceImage;
    MyApplication appSession;
    private ProgressBar progress;
    RelativeLayout waitLayout;
    Activity activity = this;
    private myWebChromeClient mWebChromeClient;
    private myWebViewClient mWebViewClient;
    private FrameLayout customViewContainer;
    /**
     * The view the page asked to show full screen, or null when none is shown; the chrome client
     * uses it to allow only one at a time.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss_news_item);

        appSession = (MyApplication)getApplication();
        // Read before setFontSize runs, which depends on this table.
        sizes = appSession.getFontSizes();

        //Check language settings
        DBOperationSettingNameValue db = new DBOperationSettingNameValue(activity.getApplicationContext());
        String settingValue= db.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
        // Applies the stored language setting before the texts below are sized and shown.
        Util.checkAppLanguage(RssNewsItemActivity.this,settingValue);

        progress = (ProgressBar)findViewById(R.id.progressBar);
        // A 0 to 100 range matches the page-load percentage passed to setValue.
        progress.setMax(100);

        waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
        // The wait overlay stays visible until the anonymous client's onPageFinished hides it.
        waitLayout.setVisibility(View.VISIBLE);

        Helper.setProgressbarColor(this);

        webView = (WebView)findViewById(R.id.browser);
        customViewContainer = (FrameLayout)findViewById(R.id.customViewContainer);
        // This client is replaced on the WebView by the anonymous client set below, so the
        // anonymous client's callbacks are the ones that run.
        mWebViewClient = new myWebViewClient();
        webView.setWebViewClient(mWebViewClient);

        mWebChromeClient = new myWebChromeClient();
        webView.setWebChromeClient(mWebChromeClient);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        Util.increaseWebviewLoadPerformance(webView);
        // Handles every link inside the page itself, hides the WebView on a load error and removes
        // the wait overlay once a page finishes.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loading the link in this same WebView and returning true keeps navigation inside
                // the activity instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            public void onReceivedError(WebView view, int errorCode,String description,String failingUrl) {
                webView.setVisibility(View.GONE);
            }

            public void onPageFinished(WebView view, String url) {
                waitLayout.setVisibility(View.GONE);
            }

        });
        // getExtras() must be non-null, so the starting intent has to carry these keys. A missing
        // key gives null, which is then loaded or sent as is.
        websiteURL = getIntent().getExtras().getString("key_url");
        itemImage = getIntent().getExtras().getString("key_image_url");
        itemBody = getIntent().getExtras().getString("key_body");
        refId = getIntent().getExtras().getString("key_ref_id");
        ParentItemCategory = getIntent().getExtras().getString("key_parent_item_category");

        //Load the website url
        webView.loadUrl(websiteURL);

        RelativeLayout layoutCircleClose  =  (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Runs after finish() so the page transition animation applies to the closing
                // activity.
                Util.animPage(activity);
            }
        });

        //Set the control font sizes
        setFontSize();

        //Log the rss view
        logView();
    }

    //Set the control font sizes
    private void setFontSize() {
        TextView txtRSSNewsHeader = (TextView) findViewById(R.id.txtRSSNewsHeader);
        TextView txtWebsiteNotExist = (TextView) findViewById(R.id.txtWebsiteNotExist);

        txtRSSNewsHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));
        txtWebsiteNotExist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));

        TextView txtWaitMessage = (TextView) findViewById(R.id.txtWaitMessage);
        TextView txtWait = (TextView) findViewById(R.id.txtWait);

        txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_xxlarger));
        txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_xxlarger));
    }

    private void logView(){
        boolean networkAvailable = Util.isNetworkAvailable(this);
        boolean  internetAvailable = Util.isInternetAvailable();

        // The report is sent only when both checks pass. Otherwise the first failed check picks
        // the error shown, and internet is tested first.
        if (networkAvailable && internetAvailable) {
            //Log the event request:
            String[] response = Helper.setLogParameters(activity,null);
            // An empty array is treated as missing location data. doInBackground reads indices 0
            // to 13, so a non-empty array must hold at least 14 entries.
            if (response.length<1) {
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                return;
            }
            RssView rss = new RssView();
            rss.execute(response);
        }else{
            if (!internetAvailable){
                this.finishActivity(10);
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
            }else{
                if (!networkAvailable){
                    this.finishActivity(10);
                    ErrorFactory.fetchError(activity,Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                }
            }
        }
    }

    /**
     * Background report of this item view. Its result is written only to the session timestamp and
     * the error log; nothing is returned to the UI.
     */
    private class RssView extends AsyncTask<String, Integer, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void params){

        }

        @Override
        protected Void doInBackground(String... params) {
            //Call web service here:
            SoapCall soapCall = new SoapCall("RSSItemView", Helper.URL_RSS_NEWS,activity.getBaseContext());
            SoapObject soapObject = soapCall.GetSoapObject();
            // The signed message always has three parts: email, guid and timestamp. A guest sends
            // empty strings for the first two, so the service gets the same fields either way.
            if (appSession.isLoggedIn()) {
                soapObject.addProperty("pGuid", appSession.getUser_2().getGuid());
                soapObject.addProperty("pUsername", appSession.getUser_2().getEmail());
                // The digest uses the session key and the current session timestamp, so it depends
                // on the timestamp stored by the previous response.
                String hashValue = Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{appSession.getUser_2().getEmail(), appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()}));
                soapObject.addProperty("pHash",hashValue);
            }else{
                soapObject.addProperty("pGuid", "");
                soapObject.addProperty("pUsername", "");
                String hashValue = Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"", "", appSession.getHashTimeStamp()}));
                soapObject.addProperty("pHash",hashValue);
            }
            soapObject.addProperty("pRefID",refId);
            soapObject.addProperty("pSourceUrl",websiteURL);
            soapObject.addProperty("pParentItemCategory",ParentItemCategory);
            soapObject.addProperty("pBody",itemBody);
            soapObject.addProperty("pImageUrl",itemImage);
            soapObject.addProperty("pMachineKey",params[0]);
            soapObject.addProperty("pLogCountry",params[1]);
            soapObject.addProperty("pLogProvince",params[2]);
            soapObject.addProperty("pLogCity",params[3]);
            soapObject.addProperty("pLogSubLocality",params[4]);
            soapObject.addProperty("pLogFeatureName",params[5]);
            soapObject.addProperty("pLogPremises",params[6]);
            soapObject.addProperty("pLogSubAdminArea",params[7]);
            soapObject.addProperty("pLogThoroughfare",params[8]);
            soapObject.addProperty("pLogSubThoroughfare",params[9]);
            // Indices 11 and 12 carry latitude and longitude and are also written to the local
            // error log below.
            soapObject.addProperty("pLogPostalCode",params[10]);
            soapObject.addProperty("pLogLat",params[11]);
            soapObject.addProperty("pLogLng",params[12]);
            soapObject.addProperty("pLogCountryCode",params[13]);
            SoapCall.SoapResponse srp = soapCall.InvokeMethod(soapObject);
            if (srp.response == null) {
                // An error is stored locally only when the network was reachable, so offline
                // failures are not recorded.
                if (srp.isNetworkAvailable) {
                    DBOperationAppError errorDB = new DBOperationAppError(activity);
                    errorDB.addError("RssNewsItemActivity - RssView[doInBackground]",srp.error,params[11],params[12]);
                }
                // When the error text contains the hash error code, the timestamp inside it is
                // stored, so the next request signs with the server's value instead of the
                // rejected one.
                if (srp.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())>-1) {
                    String timeStamp = Helper.getTimeStampFromError(srp.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - RssView]",timeStamp);
                }
                Log.e("Time Stamp [Error - RssView]",srp.error);
                return null;
            }
            SoapObject result = (SoapObject)srp.response;
            // On success the server's TimeStamp replaces the session value and is used for the
            // next hash.
            String hashValue = result.getPropertyAsString("TimeStamp");
            appSession.setHashTimeStamp(hashValue);
            Log.e("Time Stamp [RssView]",hashValue);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onCancelled(){
            super.onCancelled();
        }
    }

    class myWebChromeClient extends WebChromeClient {
        private Bitmap  mDefaultVideoPoster;
        private View    mVideoProgressView;

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The version that takes an orientation ignores it and uses the two-argument handler,
            // so both paths share one set of rules.
            onShowCustomView(view, callback);
        }

        @Override
        public void onProgressChanged( WebView webView, int p ) {
            // Forwards the load percentage to the activity's progress bar.
            setValue(p);
            super.onProgressChanged( webView, p );
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view may be shown. A second request is dismissed at once through its
            // own callback, and the current one is kept.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            // The callback is kept so that onHideCustomView can tell the page the view has closed.
            customViewCallback = callback;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on the first request and then reused for every later video load.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(RssNewsItemActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Nothing happens if no custom view is showing, so a repeated hide call does no harm.
            if (mCustomView == null)
                return;
            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);

            // Hide the custom view.
            mCustomView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            customViewContainer.removeView(mCustomView);
            // The page is told the view is gone only after it has been removed. mCustomView is
            // then cleared so a new custom view can be shown.
            customViewCallback.onCustomViewHidden();

            mCustomView = null;
        }
    }

    class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps the default behaviour; this client is replaced on the WebView in onCreate.
            return super.shouldOverrideUrlLoading(view, url);
        }

    }
    public void setValue(int progress) {
        this.progress.setProgress(progress);
        // The bar hides once loading passes 95 percent: at 96 it is gone, while at 95 it still
        // shows.
        if (progress>95){
            this.progress.setVisibility(View.GONE);
        }
    }
}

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
import com.zalreren.localevents.advertises.AdvertiseSingleActivity;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.HomePostItem;
import com.zalreren.localevents.classes.HomePosts;
import com.zalreren.localevents.classes.Housing;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.MyScrollView;
import com.zalreren.localevents.classes.ObservableWebView;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.events.EventSingleActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

public class HomeActivity extends  Activity implements PopupFragment.IPopup {

    /**
     * Read once when the activity is created. A locale change while it lives is not picked up by
     * later requests.
     */
    String localeLang = Locale.getDefault().getLanguage();
    RelativeLayout layoutEmptySpaceAds, layoutAds, layoutEmptySpaceEvents, layoutEvents;
    MyScrollView layoutMainScroll;
    LinearLayout list_ads, list_events;
    Activity activity;
    MyApplication appSession;
    ProgressBar progressBarAds, progressBarEvents;
    int direction = 0;
    /**
     * The first awaited section is Info. Each task advances this to the section that should appear
     * next, and layoutVisibleCounter counts only sections that were actually shown.
     */
    int nextVisibleLayout = MyEnums.ItemCategoy.Info.getValue();
    int layoutVisibleCounter = 0;
    String strDirection = "ltr";
    private LocationInfo locationInfo;

    /**
     * Loads the home-page advertisement strip over SOAP. execute() takes the machine key followed
     * by 13 location strings.
     */
    private class AsyncGetAdsPosts extends AsyncTask<String, Integer, HomePosts> {
        public AsyncGetAdsPosts()
        {}

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(HomePosts result) {

            if(result.getAds().length > 0)
            {
                HomePostItem[] ads = result.getAds();
                // Old cards are cleared only when new posts arrived. An empty result leaves the
                // previous cards in place.
                list_ads.removeAllViews();
                // Arrays.asList is backed by the array, so this reverses ads in place. When
                // direction is 1 the list is built last-to-first.
                if(direction == 1)
                    Collections.reverse(Arrays.asList(ads));

                for(final HomePostItem item : ads)
                {
                    // With a null root the attach flag has no effect, so the view comes back
                    // unattached and is added to the list explicitly at the end of the loop.
                    View v = LayoutInflater.from(activity).inflate(
                            R.layout.list_view_home_item,
                            null, true);

                    String distance = getDistance(item.getDistance());
                    // City and subject come from the server and are HTML-encoded because they are
                    // pasted into markup for the WebView. The distance string is inserted as it
                    // is.
                    String hb = "<table style=' width:100%; direction:" + strDirection + ";' "
                            + "cellpadding='0' cellspacing='1px'>"
                            + "<tr><td ><font style='font-size:13px;'>" + TextUtils.htmlEncode(item.getCity()) + "</font><br>&nbsp;</td></tr>"
                            + "<tr><td >" + TextUtils.htmlEncode(item.getSubject()) + "</td></tr>"
                            + "<tr><td ><font style='color:" + Helper.GREEN_COLOR + "; font-size:13px;'>" + distance + "</font></td></tr></table>";

                    TextView tvDate  = (TextView) v.findViewById(R.id.startDate);
                    tvDate.setVisibility(View.GONE);
                    ObservableWebView webView = (ObservableWebView) v.findViewById(R.id. webSubject);
                    // The image folder is the base URL so any relative reference in the markup
                    // resolves against it.
                    webView.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, hb, "text/html", "utf-8", null);

                    ImageView thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                    ImageView defaultImage = (ImageView) v.findViewById(R.id.defaultImage);

                    // An empty thumbnail string decodes to zero bytes. BitmapFactory returns null
                    // for those, so the default drawable is shown.
                    byte[] imageBlob = Base64.decode(item.getTHUMBNAILToBase64String(), Base64.NO_WRAP);
                    if(imageBlob != null)
                    {
                        Bitmap img = BitmapFactory.decodeByteArray(imageBlob, 0, imageBlob.length);
                        if (img != null) {
                            thumbnail.setImageBitmap(img);
                        } else {
                            thumbnail.setVisibility(View.GONE);
                            defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.buysell_dark_gray));
                        }
                    }
                    else
                    {
                        thumbnail.setVisibility(View.GONE);
                        defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.buysell_dark_gray));
                    }

                    // Parsed on the UI thread outside any try block, so the server must send a
                    // numeric ID.
                    final int ID = Integer.parseInt(item.getID());
                    Button btnViewItem = (Button) v.findViewById(R.id.btnViewItem);
                    btnViewItem.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(activity, AdvertiseSingleActivity.class);
                            i.putExtra("key_ads_id", ID);
                            i.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Home.getValue());
                            // Ads and events open their detail screens with the same request code,
                            // 135.
                            activity.startActivityForResult(i, 135);
                            Util.animPage(activity);
                        }
                    });
                    list_ads.addView(v);
                }

                // After reversal the first post sits at the far end, so the strip is scrolled to
                // the right to show it.
                if(direction == 1)
                {
                    final HorizontalScrollView scroll = (HorizontalScrollView)findViewById(R.id.scrollAds);
                    // The delay gives the freshly added children time to be laid out. fullScroll
                    // before that has no width to scroll to.
                    scroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scroll.fullScroll(View.FOCUS_RIGHT);
                        }
                    }, 100L);
                }
            }

            // The sections are revealed one at a time, and nextVisibleLayout holds the one being
            // waited for. This branch only acts while Ads is awaited: an empty result hides the
            // section and moves on to Housing without counting it, and a non-empty one shows it
            // and counts it.
            if(result.getAds().length == 0 && nextVisibleLayout == MyEnums.ItemCategoy.Ads.getValue())
            {
                layoutAds.setVisibility(View.GONE);
                nextVisibleLayout = MyEnums.ItemCategoy.Housing.getValue();
                getNextVisibleLayout();
            }
            else if(nextVisibleLayout == MyEnums.ItemCategoy.Ads.getValue())
            {
                layoutAds.setVisibility(View.VISIBLE);
                nextVisibleLayout = MyEnums.ItemCategoy.Housing.getValue();
                layoutVisibleCounter++;
                showNextLayoutIfRequired();
            }

            // This runs on every path because onPreExecute may have disabled scrolling and shown
            // the placeholder, and both must be undone even when this section was not the awaited
            // one.
            layoutEmptySpaceAds.setVisibility(View.GONE);
            progressBarAds.setVisibility(View.GONE);
            layoutMainScroll.setScrollingEnabled(true);
        }

        @Override
        protected void onPreExecute() {

            progressBarAds.setVisibility(View.VISIBLE);

            // Only the awaited section shows a placeholder and pins the main scroll to the bottom.
            // Scrolling stays disabled until onPostExecute turns it back on.
            if(nextVisibleLayout == MyEnums.ItemCategoy.Ads.getValue())
            {
                layoutEmptySpaceAds.setVisibility(View.VISIBLE);
                // Posted so the scroll runs after the placeholder's visibility change has been
                // laid out.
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
        protected HomePosts doInBackground(String... strINfo) {

            HomePosts result = new HomePosts();
            SoapCall s = new SoapCall("getHomeAdvertises", Helper.URL_HOME, activity.getBaseContext());
            SoapObject request = s.GetSoapObject();

            // The hash is an HMAC-MD5 keyed with the session key over an empty string, the user
            // GUID and the session's hash timestamp. It only matches if that timestamp is the one
            // last issued by the server, so it must already be in the session before this call.
            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(),
                    Cryptography.getMessage(
                            new String[]{"",
                                    appSession.getUser_2().getGuid(),
                                    appSession.getHashTimeStamp()
                            }
                    )));
            request.addProperty("pGuid", appSession.getUser_2().getGuid());
            request.addProperty("pDeviceLangCode", localeLang);
            // The date comes from the device clock, so a wrong clock sends a wrong date.
            request.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));

            // Location Tracking
            request.addProperty("pMachineKey",strINfo[0]);
            request.addProperty("pLogCountry",strINfo[1]);
            request.addProperty("pLogProvince",strINfo[2]);
            request.addProperty("pLogCity",strINfo[3]);
            request.addProperty("pLogSubLocality",strINfo[4]);
            request.addProperty("pLogFeatureName",strINfo[5]);
            request.addProperty("pLogPremises",strINfo[6]);
            request.addProperty("pLogSubAdminArea",strINfo[7]);
            request.addProperty("pLogThoroughfare",strINfo[8]);
            request.addProperty("pLogSubThoroughfare",strINfo[9]);
            request.addProperty("pLogPostalCode",strINfo[10]);
            request.addProperty("pLogLat",strINfo[11]);
            request.addProperty("pLogLng",strINfo[12]);
            request.addProperty("pLogCountryCode",strINfo[13]);

            SoapCall.SoapResponse so = s.InvokeMethod(request);
            // A null response leaves the result with no ads set. The error is stored locally only
            // when the network was reachable, so offline failures are not recorded.
            if (so.response == null) {
                if(so.isNetworkAvailable)
                {
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("MainLogoActivity - AsyncGetHomeAds[doInBackground]", so.error,  strINfo[11], strINfo[12]);
                }
                // A hash error carries a fresh server timestamp. Storing it lets the next request
                // build a matching hash; this request itself is not retried and returns an empty
                // result.
                if(so.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1)
                {
                    String timeStamp = Helper.getTimeStampFromError(so.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - AsyncGetHomeAds]", timeStamp);
                }
            }
            else if (so.response instanceof SoapObject) {

                SoapObject responseString = (SoapObject) so.response;
                String timeStamp = responseString.getPropertyAsString("TimeStamp");
                // Every successful response replaces the session timestamp, so the next call to
                // either task hashes with this value.
                appSession.setHashTimeStamp(timeStamp);

                SoapObject soapRecipeInfo = (SoapObject)responseString.getProperty("Ads");
                HomePostItem[] ads = new HomePostItem[soapRecipeInfo.getPropertyCount()];

                for(int i=0; i<soapRecipeInfo.getPropertyCount();i++)
                {
                    SoapObject s_add = (SoapObject)soapRecipeInfo.getProperty(i);
                    // A post that throws while parsing is skipped and leaves its slot in the array
                    // null, so the array length still equals the server's item count.
                    try
                    {
                        HomePostItem item = new HomePostItem();
                        item.setID(s_add.getPropertyAsString("ID").trim());
                        item.setImageLink(s_add.getPropertyAsString("ImageLink").trim());
                        item.setItemCategoryId(s_add.getPropertyAsString("ItemCategoryId").trim());
                        item.setPageUrl(s_add.getPropertyAsString("PageUrl").trim());
                        item.setSubject(s_add.getPropertyAsString("Subject").trim());
                        item.setBody(s_add.getPropertyAsString("Body").trim());
                        item.setPostCategoryId(s_add.getPropertyAsString("PostCategoryId").trim());
                        item.setTHUMBNAILToBase64String(s_add.getPropertyAsString("THUMBNAILToBase64String").trim());
                        // Distance is computed on the device from the post's coordinates and the
                        // current location. Unparseable coordinates throw here and drop the whole
                        // post through the catch below.
                        item.setDistance(Util.haversine(Double.parseDouble(s_add.getPropertyAsString("Latitude")), Double.parseDouble(s_add.getPropertyAsString("Longitude")), locationInfo.getLatitude(), locationInfo.getLongitude()));
                        item.setCity(s_add.getPropertyAsString("City").trim());
                        item.setStartDate(Util.formatDate(activity, s_add.getPropertyAsString("StartDate").trim()));

                        ads[i] = item;
                    }
                    catch (Exception ex)
                    { }
                }

                result.setAds(ads);
            }
            return result;
        }
    }

    /**
     * Same flow as the ads task, but for the events strip. Events move the sequence on to Today
     * and show a start date on each card.
     */
    private class AsyncGetEventsPosts extends AsyncTask<String, Integer, HomePosts> {
        public AsyncGetEventsPosts()
        {}

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(HomePosts result) {

            Log.e("result.getEvents().length = ", "" + result.getEvents().length);

            // The rules here mirror the ads task: reversal for direction 1, clearing only on
            // non-empty results, and per-card HTML built from encoded city and subject.
            if(result.getEvents().length > 0)
            {
                HomePostItem[] events = result.getEvents();
                list_events.removeAllViews();
                if(direction == 1)
                    Collections.reverse(Arrays.asList(events));

                for(final HomePostItem item : events)
                {
                    View v = LayoutInflater.from(activity).inflate(
                            R.layout.list_view_home_item,
                            null, true);

                    String distance = getDistance(item.getDistance());
                    String hb = "<table style=' width:100%; direction:" + strDirection + ";' "
                            + "cellpadding='0' cellspacing='1px'>"
                            + "<tr><td ><font style='font-size:13px;'>" + TextUtils.htmlEncode(item.getCity()) + "</font><br>&nbsp;</td></tr>"
                            + "<tr><td >" + TextUtils.htmlEncode(item.getSubject()) + "</td></tr>"
                            + "<tr><td ><font style='color:" + Helper.GREEN_COLOR + "; font-size:13px;'>" + distance + "</font></td></tr></table>";

                    ObservableWebView webView = (ObservableWebView) v.findViewById(R.id. webSubject);
                    webView.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, hb, "text/html", "utf-8", null);

                    TextView tvDate  = (TextView) v.findViewById(R.id.startDate);
                    tvDate.setText(item.getStartDate());

                    ImageView thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                    ImageView defaultImage = (ImageView) v.findViewById(R.id.defaultImage);

                    byte[] imageBlob = Base64.decode(item.getTHUMBNAILToBase64String(), Base64.NO_WRAP);
                    if(imageBlob != null)
                    {
                        Bitmap img = BitmapFactory.decodeByteArray(imageBlob, 0, imageBlob.length);
                        if (img != null) {
                            thumbnail.setImageBitmap(img);
                        } else {
                            thumbnail.setVisibility(View.GONE);
                            defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.news_dark_gray));
                        }
                    }
                    else
                    {
                        thumbnail.setVisibility(View.GONE);
                        defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.news_dark_gray));
                    }

                    final int ID = Integer.parseInt(item.getID());
                    Button btnViewItem = (Button) v.findViewById(R.id.btnViewItem);
                    btnViewItem.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(activity, EventSingleActivity.class);
                            i.putExtra("key_event_id", ID);
                            i.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Home.getValue());
                            activity.startActivityForResult(i, 135);
                            Util.animPage(activity);
                        }
                    });

                    list_events.addView(v);
                }

                if(direction == 1)
                {
                    final HorizontalScrollView scroll = (HorizontalScrollView)findViewById(R.id.scrollEvents);
                    scroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scroll.fullScroll(View.FOCUS_RIGHT);
                        }
                    }, 100L);
                }
            }

            // Acts only while Events is the awaited section. Empty hides it and advances to Today
            // without counting; non-empty shows and counts it.
            if(result.getEvents().length == 0 && nextVisibleLayout == MyEnums.ItemCategoy.Events.getValue())
            {
                layoutEvents.setVisibility(View.GONE);
                nextVisibleLayout = MyEnums.ItemCategoy.Today.getValue();
                getNextVisibleLayout();
            }
            else if(nextVisibleLayout == MyEnums.ItemCategoy.Events.getValue())
            {
                layoutEvents.setVisibility(View.VISIBLE);
                nextVisibleLayout = MyEnums.ItemCategoy.Today.getValue();
                layoutVisibleCounter++;
                showNextLayoutIfRequired();
            }

            // Always undone, for the same reason as in the ads task: onPreExecute may have locked
            // scrolling.
            layoutEmptySpaceEvents.setVisibility(View.GONE);
            progressBarEvents.setVisibility(View.GONE);
            layoutMainScroll.setScrollingEnabled(true);
        }

        @Override
        protected void onPreExecute() {

            progressBarEvents.setVisibility(View.VISIBLE);

            if(nextVisibleLayout == MyEnums.ItemCategoy.Events.getValue())
            {
                layoutEmptySpaceEvents.setVisibility(View.VISIBLE);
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
        protected HomePosts doInBackground(String... strINfo) {

            HomePosts result = new HomePosts();
            SoapCall s = new SoapCall("getHomeEvents", Helper.URL_HOME, activity.getBaseContext());
            SoapObject request = s.GetSoapObject();

            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(),
                    Cryptography.getMessage(
                            new String[]{"",
                                    appSession.getUser_2().getGuid(),
                                    appSession.getHashTimeStamp()
                            }
                    )));
            request.addProperty("pGuid", appSession.getUser_2().getGuid());
            request.addProperty("pDeviceLangCode", localeLang);
            request.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));

            // Location Tracking
            request.addProperty("pMachineKey",strINfo[0]);
            request.addProperty("pLogCountry",strINfo[1]);
            request.addProperty("pLogProvince",strINfo[2]);
            request.addProperty("pLogCity",strINfo[3]);
            request.addProperty("pLogSubLocality",strINfo[4]);
            request.addProperty("pLogFeatureName",strINfo[5]);
            request.addProperty("pLogPremises",strINfo[6]);
            request.addProperty("pLogSubAdminArea",strINfo[7]);
            request.addProperty("pLogThoroughfare",strINfo[8]);
            request.addProperty("pLogSubThoroughfare",strINfo[9]);
            request.addProperty("pLogPostalCode",strINfo[10]);
            request.addProperty("pLogLat",strINfo[11]);
            request.addProperty("pLogLng",strINfo[12]);
            request.addProperty("pLogCountryCode",strINfo[13]);

            SoapCall.SoapResponse so = s.InvokeMethod(request);
            if (so.response == null) {
                if(so.isNetworkAvailable)
                {
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("MainLogoActivity - AsyncGetHomeEvents[doInBackground]", so.error,  strINfo[11], strINfo[12]);
                }

                // A hash error refreshes the session timestamp for the next call; this call still
                // returns no events.
                if(so.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1)
                {
                    String timeStamp = Helper.getTimeStampFromError(so.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - AsyncGetHomeEvents]", timeStamp);
                }
            }
            else if (so.response instanceof SoapObject) {

                SoapObject responseString = (SoapObject) so.response;
                String timeStamp = responseString.getPropertyAsString("TimeStamp");
                appSession.setHashTimeStamp(timeStamp);

                // The list is read from the "Events" property. A post that fails to parse leaves a
                // null slot, as in the ads task.
                SoapObject soapRecipeInfo = (SoapObject)responseString.getProperty("Events");
                HomePostItem[] events = new HomePostItem[soapRecipeInfo.getPropertyCount()];

                for(int i=0; i<soapRecipeInfo.getPropertyCount();i++)
                {
                    SoapObject s_add = (SoapObject)soapRecipeInfo.getProperty(i);
                    try
                    {
                        HomePostItem item = new HomePostItem();
                        item.setID(s_add.getPropertyAsString("ID").trim());
                        item.setImageLink(s_add.getPropertyAsString("ImageLink").trim());
                        item.setItemCategoryId(s_add.getPropertyAsString("ItemCategoryId").trim());
                        item.setPageUrl(s_add.getPropertyAsString("PageUrl").trim());
                        item.setSubject(s_add.getPropertyAsString("Subject").trim());
                        item.setBody(s_add.getPropertyAsString("Body").trim());
                        item.setPostCategoryId(s_add.getPropertyAsString("PostCategoryId").trim());
                        item.setTHUMBNAILToBase64String(s_add.getPropertyAsString("THUMBNAILToBase64String").trim());
                        item.setDistance(Util.haversine(Double.parseDouble(s_add.getPropertyAsString("Latitude")), Double.parseDouble(s_add.getPropertyAsString("Longitude")), locationInfo.getLatitude(), locationInfo.getLongitude()));
                        item.setCity(s_add.getPropertyAsString("City").trim());
                        item.setStartDate(Util.formatDate(activity, s_add.getPropertyAsString("StartDate").trim()));

                        events[i] = item;
                    }
                    catch (Exception ex)
                    { }
                }

                result.setEvents(events);
            }
            return result;
        }
    }
}

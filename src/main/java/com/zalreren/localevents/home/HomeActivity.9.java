package com.zalreren.localevents.home;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.MyScrollView;
import com.zalreren.localevents.classes.Nearby;
import com.zalreren.localevents.classes.ObservableWebView;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.nearby.NearbySingleActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * The home screen reveals its sections one at a time. nextVisibleLayout names the section expected
 * next, and layoutVisibleCounter counts sections shown.
 */
public class HomeActivity extends Activity implements PopupFragment.IPopup {

    Activity activity;

    MyApplication appSession;

    ProgressBar progressBarToday;
    ProgressBar progressBarNearby;

    LinearLayout list_nearby;
    RelativeLayout layoutNearby;
    RelativeLayout layoutEmptySpaceNearby;

    MyScrollView layoutMainScroll;

    //Translation
    int direction = 0;
    /**
     * A value of "rtl" flips the alignment inside the generated HTML, and direction 1 changes the
     * order of the nearby strip.
     */
    String strDirection = "ltr";

    //Nearby
    List<Nearby> nearbyItems = new ArrayList<Nearby>();

    //Coordinate
    private LocationInfo locationInfo;

    /**
     * Info is the first section in the reveal sequence.
     */
    int nextVisibleLayout = MyEnums.ItemCategoy.Info.getValue();
    int layoutVisibleCounter = 0;

    /**
     * Sends the current address fields to the logRefreshNearby SOAP method. A successful response
     * is not used.
     */
    private class AsyncLogRefreshNearby extends AsyncTask<String, Integer, Void>
    {
        public AsyncLogRefreshNearby() {
            super();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {}

        @Override
        protected void onPreExecute() {
            // The progress bar shown here is not hidden by this task.
            progressBarToday.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(String... params) {
            SoapCall call = new SoapCall("logRefreshNearby", Helper.URL_HOME ,activity.getBaseContext());
            SoapObject request = call.GetSoapObject();
            // The hash is an HMAC-MD5 keyed with the session key over a message built from the
            // user guid and the stored hash timestamp, so it only validates while that timestamp
            // matches the server's.
            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[] {"",  appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
            request.addProperty("pGuid", appSession.getUser_2().getGuid());
            // The 14 params are positional: machine key at 0 through country code at 13, and the
            // caller must pass them in exactly this order.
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
            if(result.response == null){
                // Failures are written to the local error table only when the network was up, so
                // offline attempts leave no record. Indexes 11 and 12 are the latitude and
                // longitude.
                if(result.isNetworkAvailable) {
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("MainLogoActivity - AsyncLogRefreshNearby[doInBackground]", result.error, params[11], params[12]);
                }
                // A hash error carries the server's timestamp; storing it lets the next request
                // build a hash the server accepts. This call itself is not retried.
                if(result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > - 1){
                    String timeStamp = Helper.getTimeStampFromError(result.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - AsyncLogRefreshNearby]", timeStamp);
                }
            }
            return null;
        }
    }

    //Get Nearby Places
    private class GetNearbyFromGoogleAPI extends AsyncTask<String, Integer, String>
    {
        int currentPosition = 0;

        public GetNearbyFromGoogleAPI() {
            super();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            // The list is replaced on every run, so an empty or failed response leaves it empty.
            nearbyItems = new ArrayList<Nearby>();
            // An empty result means the request failed or returned nothing; see doInBackground.
            if(result.length() > 0){
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray NearbyArray = json.getJSONArray("results");

                    int size = NearbyArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject newObject = (JSONObject) NearbyArray.get(i);

                        //Get Nearby Place properties
                        Nearby nearbyBiz = new Nearby();
                        nearbyBiz.setName(newObject.getString("name"));
                        nearbyBiz.setPlaceId(newObject.getString("place_id"));
                        nearbyBiz.setVicinity(newObject.getString("vicinity"));
                        nearbyBiz.setIcon(newObject.getString("icon"));
                        //Get Photo Reference if available
                        if(newObject.has("photos")){
                            JSONArray photos = newObject.getJSONArray("photos");
                            // Only the first photo is used.
                            JSONObject photo = (JSONObject) photos.get(0);
                            nearbyBiz.setPhotoReference(photo.getString("photo_reference"));
                        }

                        //Retrieve Nearby place GeoCoordinate
                        JSONObject geometry = (JSONObject) newObject.get("geometry");
                        JSONObject location = (JSONObject) geometry.get("location");
                        nearbyBiz.setLat(location.getString("lat"));
                        nearbyBiz.setLng(location.getString("lng"));
                        //Calculate and set distance
                        nearbyBiz.setDistance("" +
                                Util.haversine(
                                        Double.parseDouble(location.getString("lat")),
                                        Double.parseDouble(location.getString("lng")),
                                        locationInfo.getLatitude(),
                                        locationInfo.getLongitude()));

                        //Get Rating if available
                        if(newObject.has("rating"))
                            nearbyBiz.setRating(newObject.getString("rating"));

                        //Get Is Open Now if available
                        if(newObject.has("opening_hours")){
                            JSONObject opening_hours = (JSONObject) newObject.get("opening_hours");
                            nearbyBiz.setOpenNow(opening_hours.getString("open_now"));
                        }

                        nearbyItems.add(nearbyBiz);
                    }

                    list_nearby.removeAllViews();
                    // Results arrive nearest first. Unless direction is 1 the list is reversed so
                    // the nearest place ends up last in the strip.
                    if(direction != 1)
                        Collections.reverse(nearbyItems);

                    for (Nearby item : nearbyItems){
                        View viewItem = LayoutInflater.from(activity)
                            .inflate(R.layout.list_view_home_web_item, null, true);

                        String align = "right";
                        // Right-to-left text puts the place type on the left, so it always sits on
                        // the trailing side.
                        if(strDirection.compareToIgnoreCase("rtl") == 0)
                            align = "left";

                        String bodyHistory = "<table style='font-size:" + Helper._FONT_SIZE + "; width:100%; " +
                                "direction:" + strDirection + ";' cellpadding='0' cellspacing='1px'>" +
                                "<tr><td colspan='2'><b>" + item.getName() + "</b><br>&nbsp;</td></tr>" +
                                "<tr><td colspan='2'>" + item.getVicinity() + "</td></tr>" +
                                "<tr><td colspan='2'>" + activity.getResources().getString(R.string.rate) + ": " +
                                    "<font color='" + Helper.RED_COLOR + "'>" + item.getRating() + "</font></td></tr>" +
                                "<tr><td colspan='2'><font color='" + Helper.BLUE_COLOR + "' style='float:" + align + "'>" +
                                    getGooglePlaceText(item.getPlaceType()) + "</font></td></tr>" +
                                "</table>";

                        //View Item
                        final Nearby tmpItem = item;
                        // tmpItem and bodyHistory are captured by the listener, so each button
                        // opens its own place rather than the last item of the loop.
                        final Button btnViewItem = ((Button) viewItem.findViewById(R.id.btnViewItem));
                        btnViewItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(activity, NearbySingleActivity.class);
                                intent.putExtra("key_nearby_place_id", tmpItem.getPlaceId());
                                intent.putExtra("key_nearby_place_type", tmpItem.getPlaceType());
                                intent.putExtra("key_body", bodyHistory);
                                intent.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Home.getValue());
                                startActivity(intent);

                                Util.animPage(activity);
                            }
                        });

                        double distance = Double.parseDouble(item.getDistance());
                        String distanceStr = getDistance(distance);
                        String strBody = distanceStr;

                        //Display Photo Reference if exist otherwise display icon
                        String image = "";
                        if(item.getPhotoReference().trim().length() > 0){
                            String width = "100";
                            // The photo is requested at most 100 pixels wide and stretched to full
                            // width at 150px high. Without a photo, the place icon is shown
                            // centred on a grey block of the same height.
                            image = "<img src='https://maps.googleapis.com/maps/api/place/photo?maxwidth=" + width + "&photoreference=" + item.getPhotoReference() + "&key=YOUR_GOOGLE_API_KEY'  width='100%' height='150px' />";
                        } else {
                            image = "<table width='100%' height='150px' valign='center' cellspacing='0' cellpadding='0' style='background-color:#e9e9e9;'>" +
                                    "<tr><td><center><img src='" + item.getIcon() + "'  width='25px'  height='25px' /></center></td></tr>" +
                                    "</table>";
                        }
                        ObservableWebView webFrame = ((ObservableWebView) viewItem.findViewById(R.id.webFrame));
                        // This local hides the field of the same name and is looked up on the
                        // activity, so the shared bar is hidden as soon as any item's image frame
                        // finishes loading.
                        final ProgressBar progressBarNearby = (ProgressBar) findViewById(R.id.progressBarNearby);

                        // Relative image paths in the generated HTML resolve against this base
                        // folder.
                        webFrame.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, getHTMLWebView(image), "text/html", "utf-8", null);

                        webFrame.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public void onProgressChanged(WebView view, int progress) {
                                // Activity.setProgress works on a 0 to 10000 scale, so WebView
                                // progress 0 to 100 is multiplied by 100; 50 becomes 5000.
                                activity.setProgress(progress * 100);
                                if (progress == 100) {
                                    progressBarNearby.setVisibility(View.GONE);
                                }
                            }
                        });

                        //Subject
                        String subject = "<table style='font-size:" + Helper._FONT_SIZE + ";width:100%;  " +
                                "direction:" + strDirection + ";' cellpadding='0' cellspacing='0px'>" +
                                "<tr><td><img src='" + item.getIcon() + "' width='17px'  />&nbsp;&nbsp;" + item.getName() + "</td></tr>" +
                                "<tr><td>" + activity.getResources().getString(R.string.rate) + ": " +
                                    "<font color='" + Helper.RED_COLOR + "'>" + item.getRating() + "</font></td></tr>" +
                                "<tr><td ><font style='color:" + Helper.GREEN_COLOR + "; font-size:13px;'>" + strBody + "</font></td></tr></table>";
                        ObservableWebView webSubject = ((ObservableWebView) viewItem.findViewById(R.id.webSubject));
                        webSubject.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, subject, "text/html", "utf-8", null);

                        list_nearby.addView(viewItem);
                    }

                    // With direction 1 the order is kept and the strip is scrolled to its right
                    // end. The 100 ms delay lets the added views be laid out first, otherwise
                    // fullScroll has no width to scroll to.
                    if(direction == 1){
                        final HorizontalScrollView scrollNearby = ((HorizontalScrollView) findViewById(R.id.scrollNearby));
                        scrollNearby.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollNearby.fullScroll(View.FOCUS_RIGHT);
                            }
                        }, 100L);
                    }
                } catch (JSONException e) {
                    layoutNearby.setVisibility(View.GONE);
                }
            }

            // Sections are revealed in sequence, and Nearby is followed by News. An empty result
            // hides this section and moves on directly. Otherwise the section is shown and counted
            // before the next step is decided.
            if(result.length() == 0 && nextVisibleLayout == MyEnums.ItemCategoy.Nearby.getValue()){
                layoutNearby.setVisibility(View.GONE);

                //Call Next Layout
                nextVisibleLayout =  MyEnums.ItemCategoy.News.getValue();
                getNextVisibleLayout();
            } else if(nextVisibleLayout == MyEnums.ItemCategoy.Nearby.getValue()){
                layoutNearby.setVisibility(View.VISIBLE);

                //Call Next Layout
                nextVisibleLayout =  MyEnums.ItemCategoy.News.getValue();
                layoutVisibleCounter ++;
                showNextLayoutIfRequired();
            }

            // These run on every path, including empty and failed results, so the scroll locked in
            // onPreExecute is always released.
            layoutEmptySpaceNearby.setVisibility(View.GONE);

            progressBarNearby.setVisibility(View.GONE);

            layoutMainScroll.setScrollingEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            progressBarNearby.setVisibility(View.VISIBLE);
            //Show ScrollView Bottom Empty Layout
            if(nextVisibleLayout == MyEnums.ItemCategoy.Nearby.getValue()){
                layoutEmptySpaceNearby.setVisibility(View.VISIBLE);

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
        protected String doInBackground(String... params) {
            String result = "";

            try {
                String types = "hospital|atm|restaurant|shopping_mall";
                // params[0] is latitude and params[1] longitude. rankby=distance returns the
                // nearest place first, and the four types are pipe-separated in one type value.
                String URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?" +
                        "location=" + params[0] + "," + params[1] + "" +
                        "&rankby=distance" +
                        "&type=" + types + "" +
                        "&key=YOUR_GOOGLE_API_KEY";

                URL url = new URL(URL);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");

                // This call forces the request to be sent; the status code is ignored. An error
                // status makes getInputStream throw, which ends in the empty result below.
                con.getResponseCode();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                result = response.toString();
            } catch (Exception ex){
                result = "";
            }

            return result;
        }
    }

}

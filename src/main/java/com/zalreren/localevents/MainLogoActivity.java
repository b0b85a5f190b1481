/*
 * Runs the launch screen: fills default settings, checks connectivity, then runs a chain of
 * background server calls before opening the home screen. onCreate writes any missing defaults for
 * page visibility, language, font size, units and calendar into the name/value store, then calls
 * StartRunning only when both network and internet are available. getKey either reuses a stored
 * machine key or fetches one through GetKey; both routes reach getUser_2 and then logOpennedApp,
 * which runs OpennedApp to fetch startup parameters, calendars, favorites and a wishlist count.
 * Depending on that count, home opens directly or after AsyncGetOfflineWishlist refreshes the
 * local wishlist. Each signed request reads the key, user and hash time stamp kept on the shared
 * application object.
 */
package com.zalreren.localevents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationAppKey;
import com.zalreren.localevents.DB.DBOperationLanguageInfo;
import com.zalreren.localevents.DB.DBOperationOfflineWishlist;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.DB.DBOperationUserFavoritesSearch;
import com.zalreren.localevents.classes.CalendarItem;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FavoriteSearch;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.OpenningPushData;
import com.zalreren.localevents.classes.ServiceTimeStamp;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.classes.WishlistItem;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.offline.OfflineWishlistActivity;
import com.zalreren.localevents.services.DBOperationService;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.MyEnums.SettingNameId;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Launch activity; every successful path ends in getOpenningPage, and every handled error path
 * ends with an ErrorFactory message and finish().
 */
public class MainLogoActivity extends Activity {
    /**
     * Application-wide session shared with the inner tasks; it carries the machine key, hash time
     * stamp and user that the signed requests read.
     */
    MyApplication appSession;
    Activity activity;
    /**
     * Settings store that onCreate reads and fills; GetKey also writes the post counter into it.
     */
    DBOperationSettingNameValue nameVal;
    /**
     * appLang is read again after onCreate: logOpennedApp sends it as the first log parameter, and
     * OpennedApp uses it to choose which stored calendar info goes into the session.
     */
    String appLang,appMetricSystem;
    String appFontSize,appCalendar_2;
    /**
     * Set to true only when no machine key was stored, so getOpenningPage can pass the
     * installation flag to the home screen.
     */
    boolean isInstalling = false;
    private LocationFinder lFinder;
    /**
     * Location snapshot taken once in onCreate; its country code picks the default units, and
     * GetKey and OpennedApp send its fields.
     */
    private LocationInfo locationInfo;

    /**
     * Sets up settings and language synchronously, then branches on connectivity; the server chain
     * starts only from the last step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_logo);
        // change landing page as per time of day
        ImageView imgLanding = (ImageView)findViewById(R.id.imgLanding);
        // Hours 7 to 17 show the white image; every other hour shows the black one. For example,
        // hour 6 gives black, 7 gives white and 18 gives black.
        Calendar cd = Calendar.getInstance();
        int localeTime = cd.get(Calendar.HOUR_OF_DAY);
        if( localeTime > 6 && localeTime < 18 ){
            imgLanding.setImageResource(R.drawable.landing_page_white);
        }
        else{
            imgLanding.setImageResource(R.drawable.landing_page_black);
        }

        activity =this;
        appSession=  (MyApplication) getApplication();
        appSession.startLocationUpdate();
        appSession.clearMySearchLocationInfo();
        appSession.resetLocationInfo();
        lFinder = new LocationFinder(activity);
        // This snapshot is read later on background threads by GetKey and OpennedApp, so those
        // requests describe the location as it was at launch.
        locationInfo = lFinder.getLocationInfo();

        nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
        // The device language is written on every launch, whether or not a language was chosen
        // earlier.
        nameVal.addNameValue(SettingNameId.DeviceLanguage.getValue(),Locale.getDefault().getLanguage());
        // Visibility defaults are filled before anything else reads settings.
        setVisiblePages();

        //get app language
        appLang= nameVal.getValue(SettingNameId.LocallyLanguage.getValue());
        // A blank or whitespace-only saved language falls back to the device language, which is
        // then stored so later launches find a value.
        if (appLang.trim().length() == 0) {
            appLang= Locale.getDefault().getLanguage();
            nameVal.addNameValue(SettingNameId.LocallyLanguage.getValue(), Locale.getDefault().getLanguage());
        }

        // The language is applied before any other page starts, so screens opened from here use
        // it.
        Util.setAppLanguage(activity, appLang);


        //set default font size if none is saved
        appFontSize= nameVal.getValue(MyEnums.SettingNameId.FontSize.getValue());
        // A missing font size is stored as the medium enum value in text form, so setFontSizes
        // always finds a saved size.
        if (appFontSize.trim().length() == 0){
            appFontSize = ""+ MyEnums.fontType.medium.getValue();
            nameVal.addNameValue(SettingNameId.FontSize.getValue(), appFontSize);
        }
        appSession.setFontSizes();

        //set default metric system unit as per country if none is saved
        appMetricSystem= nameVal.getValue(SettingNameId.MetricSystem.getValue());
        // Only a country code equal to "us" in any letter case gets US customary units. Any other
        // code, including an empty one, gets SI. For example, "US" gives USCS and "CA" gives SI.
        if (appMetricSystem.trim().length() == 0) {

            if(locationInfo.getCountryCode().toLowerCase().compareTo("us") == 0)
                appMetricSystem= ""+ MyEnums.metricSystem.USCS.getValue();
            else
                appMetricSystem= ""+ MyEnums.metricSystem.SI.getValue();
            nameVal.addNameValue(SettingNameId.MetricSystem.getValue(), appMetricSystem);
        }
        // Integer.parseInt throws NumberFormatException unless the stored value is an integer
        // string; the defaults above are written in that form.
        appSession.setMetricSystem(Integer.parseInt(appMetricSystem));


        //set app calendar from saved setting or as per device language
        appCalendar_2 =nameVal.getValue(SettingNameId.CalendarType.getValue());
        // A saved calendar type is applied as is. Otherwise the device language decides: "fa"
        // gives Shamsi and "ar" gives Hijra, and both are also stored.
        if (!"".equals(appCalendar_2)){
            appSession.setAppCalendarSetting(Integer.parseInt(appCalendar_2));
        }
        else{
            if (Locale.getDefault().getLanguage().compareToIgnoreCase("fa") == 0){
                appSession.setAppCalendarSetting(MyEnums.appCalendar.Shamsi.getValue());
                nameVal.addNameValue(SettingNameId.CalendarType.getValue(), ""+MyEnums.appCalendar.Shamsi.getValue());
            }
            else if (Locale.getDefault().getLanguage().compareToIgnoreCase("ar") == 0){
                appSession.setAppCalendarSetting(MyEnums.appCalendar.Hijra.getValue());
                nameVal.addNameValue(SettingNameId.CalendarType.getValue(), ""+MyEnums.appCalendar.Hijra.getValue());
            } else {
                // The entry is deleted before the Gregorian value is added; this branch does not
                // call setAppCalendarSetting.
                nameVal.deleteNameValue(SettingNameId.CalendarType.getValue());

                nameVal.addNameValue(SettingNameId.CalendarType.getValue(), "" + MyEnums.appCalendar.Gregorian.getValue());
            }
        }



        boolean IsNetAvail = Util.isNetworkAvailable(this);
        boolean IsInternetAvail = Util.isInternetAvailable();
        // With both checks true the chain starts directly. With internet but no network, the
        // location-disabled error is shown. With no internet, the offline wishlist decides what
        // happens.
        if (!IsNetAvail || !IsInternetAvail){
            if (IsInternetAvail){
                if(!IsNetAvail){//check location service
                    ErrorFactory.fetchError(this, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                    this.finish();
                }
                else{
                    StartRunning();
                }
            }
            else{
                //open the offline wishlist if any item is saved
                DBOperationOfflineWishlist DBWishlist = new DBOperationOfflineWishlist(activity);
                // With saved offline items, the offline wishlist page opens instead of an error;
                // with zero items, the no-internet error is shown. Both paths finish this
                // activity.
                int RowCount = DBWishlist.getOfflineWishlistCount();
                if (RowCount > 0){
                    Intent intent = new Intent(this, OfflineWishlistActivity.class);
                    startActivity(intent);
                    Util.animPage(activity);
                    finish();
                }
                else {
                    ErrorFactory.fetchError(this,Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
                    this.finish();
                }
            }
        }
        else{
            StartRunning();
        }
    }
    /**
     * Entry point of the online chain; getKey decides between the stored key and a server fetch.
     */
    private void StartRunning(){
        getKey();
    }


    /**
     * The stored user is loaded only when the session has no GUID, and it is adopted only if its
     * own GUID is non-blank. logOpennedApp runs in every case.
     */
    private void getUser_2() {

        if (appSession.getUser_2().getGuid().trim().length() == 0) {
            DBOperationUser DBUser = new DBOperationUser(this);
            com.zalreren.localevents.classes.User user = DBUser.getUser();
            if (user != null) {
                if (user.getGuid().trim().length() > 0 ) {
                    appSession.setUser(user);
                }
            }
        }

        logOpennedApp();

    }

    /**
     * Connectivity is checked again because this step may run after a GetKey round trip.
     */
    private void logOpennedApp(){
        if(Util.isNetworkAvailable(activity)&& Util.isInternetAvailable()){
            String [] log_param;
            if (Helper.getLanguageInfos(activity)){
                // The second element becomes pFlagGetCalendar in OpennedApp: "1" when
                // Helper.getLanguageInfos returns true, otherwise "0".
                log_param = new String[]{appLang,"1"};
            }
            else{
                log_param = new String[]{appLang,"0"};
            }

            // OpennedApp reads index 0 as the language, 1 as the calendar flag and 2 to 15 as the
            // machine key and location log fields, so the array must hold at least 16 entries. An
            // empty result is reported as location disabled.
            log_param = Helper.setLogParameters(activity, log_param);
            if(log_param.length < 1){
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                this.finish();
            }
            else{
                OpennedApp openApp = new OpennedApp();
                openApp.execute(log_param);
            }
        }
        else{
            // Internet is tested first, so when both checks fail the no-internet error is the one
            // shown.
            if(!Util.isInternetAvailable()){
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
                this.finish();
            }
            else if(!Util.isNetworkAvailable(activity)){
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                this.finish();
            }
        }
    }
    /**
     * Opens home with the opening flag always set and the installation flag set to "1" only after
     * a first-time key fetch. finish() keeps the back button from returning to the logo screen.
     */
    private void getOpenningPage () {
        Intent intent = new Intent(this,HomeActivity.class);
        if (isInstalling )
            intent.putExtra("key_installation_flag", "1");
        intent.putExtra("key_openning_app", true);
        startActivity(intent);
        Util.animPage(activity);
        finish();
    }

    /**
     * Passes null instead of a language prefix, so AsyncGetOfflineWishlist reads the machine key
     * at index 0 and the location fields from 1 to 13.
     */
    private void saveOfflineWishlist(){
            AsyncGetOfflineWishlist task = new AsyncGetOfflineWishlist();
            task.execute(Helper.setLogParameters(activity,null));
    }
    /**
     * An empty stored key marks a first run: the key is fetched from the server and isInstalling
     * is set. Otherwise the stored key goes into the session and the user step follows at once.
     */
    private void getKey () {

        DBOperationAppKey DBKey = new DBOperationAppKey(this);
        String key = DBKey.getUniqueKey();
        if(key.length() < 1){
            isInstalling = true;
            GetKey getKey = new GetKey();
            getKey.execute();
        }
        else{
            appSession.setKey(key);
            getUser_2();
        }
    }
    /**
     * Registers the device with the login service and receives the machine key, a hash time stamp
     * and the last post counter.
     */
    private class GetKey extends AsyncTask<Void,Integer,ServiceTimeStamp>{
        /**
         * Created when the task object is constructed in getKey, on the UI thread.
         */
        final TelephonyManager tm =
                (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        /**
         * These start empty so that, if reading the identifiers fails, empty strings are sent for
         * the ones not yet read.
         */
        String tmDeviceId = "";
        String tmSimSerial = "";
        String androidId = "";
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ServiceTimeStamp result) {
            // A non-empty Message means success. The key and time stamp are stored, the post
            // counter is saved, and the session gets the key and time stamp before getUser_2
            // continues the chain. An empty Message, which doInBackground sets on failure, shows
            // the server error and finishes.
            if(result.getMessage().length() > 0){
                DBOperationAppKey DBKey = new DBOperationAppKey(activity.getApplicationContext());
                DBKey.addUniqueKey(result.getMessage(), result.getTimeStamp());
                nameVal.addNameValue(SettingNameId.PostCounter.getValue(),result.getLastPostCounter());
                appSession.setHashTimeStamp(result.getTimeStamp());
                appSession.setKey(result.getMessage());
                Log.e("Time Stamp [GetKey]", result.getTimeStamp());
                Log.e("Last Post Counter [GetKey]", result.getLastPostCounter());
                getUser_2();
            }
            else{
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
                finish();
            }

        }

        @Override
        protected void onPreExecute() {
            // The catch ignores any exception. Because the assignments run in order, a failure at
            // getDeviceId leaves both telephony values as empty strings. Concatenating with ""
            // turns a null return into the text "null".
            try {
                androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
                tmDeviceId = "" + tm.getDeviceId();
                tmSimSerial = "" + tm.getSimSerialNumber();
            }catch (Exception ex){}
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected ServiceTimeStamp doInBackground(Void... params) {
            // The request combines location fields, Build properties and the identifiers read in
            // onPreExecute.
            SoapCall soapService = new SoapCall("getMachineKey",Helper.URL_LOGIN,activity.getBaseContext());
            SoapObject Request = soapService.GetSoapObject();

            Request.addProperty("pCountryCode", locationInfo.getCountryCode());
            Request.addProperty("pCountry", locationInfo.getCountry());
            Request.addProperty("pCity", locationInfo.getCity());
            Request.addProperty("pLat", ""+locationInfo.getLatitude());
            Request.addProperty("pLng", ""+locationInfo.getLongitude());
            Request.addProperty("pDeviceId", Build.ID);
            Request.addProperty("pDeviceManufacturer", Build.MANUFACTURER);
            Request.addProperty("pDeviceSerial", Build.SERIAL);
            Request.addProperty("pDeviceOSVersion", System.getProperty("os.version"));
            Request.addProperty("pDeviceSdkVersion", Build.VERSION.SDK);
            Request.addProperty("pDeviceModel",  Build.MODEL);
            Request.addProperty("pDeviceProduct", Build.PRODUCT);


            Request.addProperty("pDeviceTelId", tmDeviceId);
            Request.addProperty("pDeviceTelSimSerial", tmSimSerial);
            Request.addProperty("pDeviceAndroidId", androidId);

            SoapCall.SoapResponse result = soapService.InvokeMethod(Request);

            ServiceTimeStamp serviceTimeStamp = new ServiceTimeStamp();
            // A null response is recorded in the local error table with the launch coordinates.
            // The empty Message then sends onPostExecute down its failure path.
            if(result.response != null){

                SoapObject resultsRequestSOAP = (SoapObject) result.response;
                serviceTimeStamp.setMessage(resultsRequestSOAP.getPrimitivePropertyAsString("Message"));
                serviceTimeStamp.setTimeStamp(resultsRequestSOAP.getPrimitivePropertyAsString("TimeStamp"));
                serviceTimeStamp.setLastPostCounter(resultsRequestSOAP.getPrimitivePropertyAsString("LastPostCounter"));

            }else{
                DBOperationAppError DBerrror = new DBOperationAppError(activity);
                DBerrror.addError("Main Activity - GetKey[doInBackground]",result.error,""+locationInfo.getLatitude(),""+locationInfo.getLongitude() );
                serviceTimeStamp.setMessage("");
            }


            return serviceTimeStamp;
        }
    }

    /**
     * Sends the startup log and receives session parameters, calendar data, favorites, the user's
     * active status and the server's wishlist count.
     */
    private class OpennedApp extends AsyncTask<String,Integer,OpenningPushData>{
        /**
         * Hides the outer appSession field; both come from getApplication(), so they refer to the
         * same application object.
         */
        private MyApplication appSession = (MyApplication) getApplication();
        /**
         * Assigned in onPreExecute and used by the database helpers in onPostExecute.
         */
        private Context context;
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(OpenningPushData result) {

            // A blank error string marks success; the failure branch below also finishes the
            // activity.
            if(result.getError().trim().length() == 0){
                appSession.setHashTimeStamp(result.getTimeStamp());
                Log.e("Time Stamp [OpennedApp]",result.getTimeStamp());
                DBOperationLanguageInfo langInfos  = new DBOperationLanguageInfo(context);
                // Calendar i belongs to language code i, so the two arrays are parallel. Only a
                // calendar with at least one first date replaces that language's stored rows. One
                // row is added per month, pairing first date j with month length j, so twelve
                // dates give twelve rows.
                if(result.getCalendars().length > 0){//if calendars were returned from server
                    for(int i = 0 ; i < result.getCalendars().length ; i++){
                        if(result.getCalendars()[i].getFirstDatesInGreg().length > 0){
                            langInfos.deleteLangaugeInfo(result.getLangCodes()[i]);
                            for(int j = 0 ; j < result.getCalendars()[i].getFirstDatesInGreg().length ; j++){
                                langInfos.addLangaugeInfo(result.getLangCodes()[i],result.getCalendars()[i].getFirstDatesInGreg()[j],result.getCalendars()[i].getMonthLength()[j]);
                            }
                        }
                    }
                }
                // The session calendar always comes from the database, so stored rows for appLang
                // are used even when the server sent no calendars.
                appSession.setCalendarItem(langInfos.getLanguageInfo(appLang));
                appSession.setLastVersion(result.getLastVersion());
                appSession.setLocationType(result.getLocationType());
                appSession.setCopyNumber(result.getCopyNumber());
                //save my favorite searchs in db
                DBOperationUserFavoritesSearch DBFavorite = new DBOperationUserFavoritesSearch(context);
                // Stored favorites are always cleared first, so an empty server list leaves none
                // stored locally.
                DBFavorite.deleteAllUserFavorite();
                if(result.getFavorites().length > 0) {//if favorite items was returned
                    for (int i = 0; i < result.getFavorites().length; i++)
                        DBFavorite.addFavorite(result.getFavorites()[i]);
                }

                Intent intentService = new Intent(MainLogoActivity.this,DBOperationService.class);
                startService(intentService);
                //if DBUser is 0 and Result user is 1 then update my user account
                DBOperationUser DBUser = new DBOperationUser(activity);
                com.zalreren.localevents.classes.User userdb = DBUser.getUser();

                // The stored status is only raised from 0 to 1 here and is never lowered.
                if(userdb != null )
                    if ( userdb.getStatus() == 0 && result.getUserStatus() == 1 ){
                        userdb.setStatus(result.getUserStatus());
                        DBUser.updateStatus(userdb);
                    }
                DBOperationOfflineWishlist DBWishlist = new DBOperationOfflineWishlist(activity);
                // A count of -1, or one equal to the local count, opens home directly. A count of
                // 0 clears the local list first. Any other difference fetches the full list. For
                // example, server 5 and local 3 triggers the fetch, which opens home when it ends.
                if(result.getWishlistNumber() != -1 && result.getWishlistNumber() !=  DBWishlist.getOfflineWishlistCount()){//if number of wishlist items diff from the one came from server app
                    if(result.getWishlistNumber() == 0){//delete all in local app
                        DBWishlist.deleteAll();
                        getOpenningPage();
                    }
                    else{
                        saveOfflineWishlist();
                    }
                }
                else{
                    getOpenningPage();
                }
            }
            else{
                // Only a reply containing ZALREREN_SYSTEM_NOT_AVAILABLE shows that error; every other
                // failure shows the generic server error. The activity finishes in both cases.
                if(result.getError().trim().indexOf(Helper.ErrorCodes.ZALREREN_SYSTEM_NOT_AVAILABLE.toString())> -1){
                    ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_SYSTEM_NOT_AVAILABLE.toString());
                }
                else{
                    ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
                }
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so context is set before onPostExecute
            // needs it.
            context = getApplicationContext();
            Log.e("hash", appSession.getHashTimeStamp());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected OpenningPushData doInBackground(String... params) {
            SoapCall soapService = new SoapCall("getStartedAppParam",Helper.URL_GENERAL,activity.getBaseContext());


            SoapObject Request = soapService.GetSoapObject();
            // The user fields come from the session, filled by getUser_2. A session with no user
            // sends empty or null values here.
            Request.addProperty("pUsername", appSession.getUser_2().getEmail());
            Request.addProperty("pGuid", appSession.getUser_2().getGuid());
            // The HMAC-MD5 digest is keyed with the machine key over the email, GUID and current
            // hash time stamp. The time stamp must be the latest one the server issued, which
            // GetKey or an earlier response stored.
            String HashMessage = Cryptography.getMessage(new String[]{""+appSession.getUser_2().getEmail(),""+appSession.getUser_2().getGuid(),appSession.getHashTimeStamp()});
            Request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), HashMessage));// security of communication

            Request.addProperty("pCountryCode", locationInfo.getCountryCode());
            Request.addProperty("pVersionName", appSession.getVersionName());
            Request.addProperty("pDeviceOS", "ANDROID");
            Request.addProperty("pVersionCode", appSession.getVersionCode());
            Request.addProperty("pParamName", "");
            Request.addProperty("pParamValue", "");
            // Indexes 0 and 1 come from logOpennedApp; indexes 2 to 15 were added by
            // Helper.setLogParameters.
            Request.addProperty("pLangCode", params[0]);
            Request.addProperty("pFlagGetCalendar", params[1]);

            Request.addProperty("pMachineKey", params[2]);
            Request.addProperty("pLogCountry", params[3]);
            Request.addProperty("pLogProvince", params[4]);
            Request.addProperty("pLogCity", params[5]);
            Request.addProperty("pLogSubLocality", params[6]);
            Request.addProperty("pLogFeatureName", params[7]);
            Request.addProperty("pLogPremises", params[8]);
            Request.addProperty("pLogSubAdminArea", params[9]);
            Request.addProperty("pLogThoroughfare", params[10]);
            Request.addProperty("pLogSubThoroughfare", params[11]);
            Request.addProperty("pLogPostalCode", params[12]);
            Request.addProperty("pLogLat", params[13]);
            Request.addProperty("pLogLng", params[14]);
            Request.addProperty("pLogCountryCode", params[15]);

            SoapCall.SoapResponse result = soapService.InvokeMethod(Request);
            OpenningPushData items = new OpenningPushData();
            if(result.response != null) {
                SoapObject resultsRequestSOAP = (SoapObject) result.response;
                items.setTimeStamp(resultsRequestSOAP.getPrimitivePropertyAsString("TimeStamp"));
                items.setLastVersion(resultsRequestSOAP.getPrimitivePropertyAsString("LastVersion"));
                items.setLocationType(resultsRequestSOAP.getPrimitivePropertyAsString("LocationType"));
                items.setCopyNumber(Integer.parseInt(resultsRequestSOAP.getPrimitivePropertyAsString("CopyNumber")));
                items.setWishlistNumber(Integer.parseInt(resultsRequestSOAP.getPrimitivePropertyAsString("WishlistNumber")));
                items.setUserStatus(Integer.parseInt(resultsRequestSOAP.getPrimitivePropertyAsString("isActiveUser")));
                // Language codes keep the server's order; onPostExecute relies on that order to
                // pair them with calendarsList.
                SoapObject languagesCode = (SoapObject) resultsRequestSOAP.getProperty("languagesCode");
                String [] codes = new String[languagesCode.getPropertyCount()];
                for(int i = 0 ; i < languagesCode.getPropertyCount() ; i++){
                    codes[i] = languagesCode.getPropertyAsString(i);
                }
                items.setLangCodes(codes);
                SoapObject itemsList = (SoapObject) resultsRequestSOAP.getProperty("calendarsList");
                CalendarItem[] CItems = new CalendarItem[itemsList.getPropertyCount()];
                // Each calendar yields parallel arrays: first dates as strings and month lengths
                // parsed to integers, both in server order.
                for(int i = 0 ; i < itemsList.getPropertyCount() ; i++) {
                    CItems[i] = new CalendarItem();
                    SoapObject item = (SoapObject) itemsList.getProperty(i);
                    SoapObject FirstDatesItems = (SoapObject) item.getProperty("FirstDatesInGreg");
                    String[] FirstDatesInGreg = new String[FirstDatesItems.getPropertyCount()];
                    for(int j = 0 ; j < FirstDatesInGreg.length ; j++){
                        FirstDatesInGreg[j] = FirstDatesItems.getPropertyAsString(j);
                    }
                    CItems[i].setFirstDatesInGreg(FirstDatesInGreg);
                    SoapObject MonthLengthItems = (SoapObject) item.getProperty("MonthLength");
                    Integer[] MonthLength = new Integer[MonthLengthItems.getPropertyCount()];
                    for(int j = 0 ; j < MonthLength.length ; j++){
                        MonthLength[j] = Integer.parseInt(MonthLengthItems.getPropertyAsString(j));
                    }
                    CItems[i].setMonthLength(MonthLength);
                }
                items.setCalendars(CItems);
                SoapObject favoritesList = (SoapObject) resultsRequestSOAP.getProperty("favoritesList");
                FavoriteSearch[] favorites = new FavoriteSearch[favoritesList.getPropertyCount()];
                for (int i = 0 ; i < favoritesList.getPropertyCount() ; i++) {
                    SoapObject item = (SoapObject) favoritesList.getProperty(i);
                    // The entry is created before its fields are parsed. If a field fails, it
                    // keeps the fields set so far and is still saved, and the task's error is set
                    // to the call's error text.
                    try {
                        favorites[i] = new FavoriteSearch();
                        favorites[i].setID(Integer.parseInt(item.getPropertyAsString("ID")));
                        favorites[i].setFK_ITEM_CATEGORY_ID(Integer.parseInt(item.getPropertyAsString("FK_ITEM_CATEGORY_ID")));
                        favorites[i].setCATEGORY(item.getPropertyAsString("CATEGORY").trim());
                        favorites[i].setSUB_CATEGORY(item.getPropertyAsString("SUB_CATEGORY").trim());
                        favorites[i].setTYPE(item.getPropertyAsString("TYPE").trim());
                        favorites[i].setLANGUAGE_CODE(item.getPropertyAsString("LANGUAGE_CODE").trim());
                        favorites[i].setLOCATION_TYPE(item.getPropertyAsString("LOCATION_TYPE").trim());
                        favorites[i].setFROM_PRICE(item.getPropertyAsString("FROM_PRICE").trim());
                        favorites[i].setTO_PRICE(item.getPropertyAsString("TO_PRICE").trim());
                        favorites[i].setBEDROOMS(item.getPropertyAsString("BEDROOMS").trim());
                        favorites[i].setWASHROOMS(item.getPropertyAsString("WASHROOMS").trim());
                        favorites[i].setPOSTED_BY(item.getPropertyAsString("POSTED_BY").trim());
                        favorites[i].setEMPLOYEE_TYPE(item.getPropertyAsString("EMPLOYEE_TYPE").trim());
                        favorites[i].setRSS_CHANNEL_SOURCE(item.getPropertyAsString("RSS_CHANNEL_SOURCE").trim());
                        favorites[i].setCOUNTRY_CODE(item.getPropertyAsString("COUNTRY_CODE").trim());
                        favorites[i].setNATIONALITY_CODE(item.getPropertyAsString("NATIONALITY_CODE").trim());
                        favorites[i].setTEXT(item.getPropertyAsString("TEXT").trim());
                        favorites[i].setPARAMETERS(item.getPropertyAsString("PARAMETERS").trim());
                        favorites[i].setFAVORITE_NAME(item.getPropertyAsString("FAVORITE_NAME").trim());
                    }
                    catch (Exception ex){items.setError(result.error);}
                }
                items.setFavorites(favorites);

                return items;
            }
            else{


                // The failure is recorded with the log latitude and longitude at indexes 13 and
                // 14.
                DBOperationAppError DBerrror = new DBOperationAppError(activity);
                DBerrror.addError("Main Logo Activity - OpennedApp[doInBackground]",result.error,params[13],params[14]);


                // A hash error carries the server's current time stamp. Storing it in the session
                // lets the next signed request match, although this task still reports failure.
                if(result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())> -1){
                    String _timeStamp = Helper.getTimeStampFromError(result.error);
                    appSession.setHashTimeStamp(_timeStamp);
                    Log.e("Time Stamp [Error - getLocalAds]",_timeStamp );
                }
                items.setError(result.error);
                return items;
            }
        }
    }

    /**
     * Fetches the user's full offline wishlist from the server when the server count differs from
     * the local one.
     */
    private class AsyncGetOfflineWishlist extends AsyncTask<String, Integer, List<WishlistItem>>{

        public AsyncGetOfflineWishlist(){

        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        @Override
        protected void onPostExecute(List<WishlistItem> result) {
            // Only a non-empty result replaces the local wishlist. An empty list, which also comes
            // back from any failure, leaves the local rows as they were. Home opens in every case.
            if(result.size() > 0){
                DBOperationOfflineWishlist DBWishlist = new DBOperationOfflineWishlist(activity);
                DBWishlist.deleteAll();
                List<WishlistItem> AllWishlists = result;
                for(int i = 0 ; i < AllWishlists.size() ; i++){
                    DBWishlist.addOfflineWishlist(AllWishlists.get(i));
                }
            }
            getOpenningPage();
        }
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
        }
        @Override
        protected List<WishlistItem> doInBackground(String... params) {
            List<WishlistItem> items = new ArrayList<WishlistItem>();
            SoapCall soapService = new SoapCall("getOfflineWishlist",Helper.URL_WISHLIST,activity.getBaseContext());
            SoapObject Request = soapService.GetSoapObject();

            //sign the request with the app key
            String HashMessage = Cryptography.getMessage(new String[]{appSession.getUser_2().getEmail(),appSession.getUser_2().getGuid(),appSession.getHashTimeStamp()});

            Request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), HashMessage));

            Request.addProperty("pUsername", appSession.getUser_2().getEmail());
            Request.addProperty("pGuid", appSession.getUser_2().getGuid());
            Request.addProperty("pMachineKey", params[0]);
            Request.addProperty("pLogCountry", params[1]);
            Request.addProperty("pLogProvince", params[2]);
            Request.addProperty("pLogCity", params[3]);
            Request.addProperty("pLogSubLocality", params[4]);
            Request.addProperty("pLogFeatureName", params[5]);
            Request.addProperty("pLogPremises", params[6]);
            Request.addProperty("pLogSubAdminArea", params[7]);
            Request.addProperty("pLogThoroughfare", params[8]);
            Request.addProperty("pLogSubThoroughfare", params[9]);
            Request.addProperty("pLogPostalCode", params[10]);
            Request.addProperty("pLogLat", params[11]);
            Request.addProperty("pLogLng", params[12]);
            Request.addProperty("pLogCountryCode", params[13]);


            SoapCall.SoapResponse result = soapService.InvokeMethod(Request);
            Log.e("Request",Request.toString());
            if(result.response != null) {
                // A response that is not a SoapObject adds no items, so the task returns an empty
                // list.
                if (result.response instanceof SoapObject) {
                    SoapObject resultsRequestSOAP = (SoapObject) result.response;
                    //This section will set current timestamp to Application
                    String _timeStamp = resultsRequestSOAP.getPropertyAsString("TimeStamp");
                    appSession.setHashTimeStamp(_timeStamp);
                    Log.e("Time Stamp [AsyncGetWishlistList]",_timeStamp );


                    SoapObject itemsList = (SoapObject) resultsRequestSOAP.getProperty("itemsList");
                    for (int i = 0 ; i < itemsList.getPropertyCount() ; i++) {
                        SoapObject pii = (SoapObject) itemsList.getProperty(i);

                        // An item that fails to parse is skipped, so the list holds only items
                        // whose every field was read.
                        try {
                            WishlistItem wishlist = new WishlistItem();
                            wishlist.setSERVER_ID(Integer.parseInt(pii.getPropertyAsString("ID")));
                            wishlist.setRefID(pii.getPropertyAsString("REF_ID"));
                            wishlist.setItemCategory(pii.getPropertyAsString("FK_ITEM_CATEGORY_ID"));
                            wishlist.setLatitude(pii.getPropertyAsString("LATITUDE"));
                            wishlist.setLongitude(pii.getPropertyAsString("LONGITUDE"));
                            wishlist.setWikiPageId(pii.getPropertyAsString("WIKI_PAGEID"));
                            wishlist.setWikiPageUrl(pii.getPropertyAsString("WIKI_PAGE_URL"));
                            wishlist.setWikiLang(pii.getPropertyAsString("WIKI_LANG"));
                            wishlist.setWikiImageUrl(pii.getPropertyAsString("WIKI_IMAGE_URL"));
                            wishlist.setGooglePlaceId(pii.getPropertyAsString("GOOGLE_PLACE_ID"));
                            wishlist.setSubject(pii.getPropertyAsString("SUBJECT"));
                            wishlist.setBody(pii.getPropertyAsString("BODY"));
                            wishlist.setImage(pii.getPropertyAsString("THUMBNAIL"));
                            wishlist.setFlagDisplayAddress(pii.getPropertyAsString("FLAG_DISPLAY_ADDRESS"));
                            wishlist.setParam(pii.getPropertyAsString("PARAMETER"));
                            items.add(wishlist);
                        } catch (Exception ex) {


                        }
                    }
                }
            }
            else{
                // The failure is written to the local error table only when the call reports that
                // the network was available.
                if(result.isNetworkAvailable){
                    DBOperationAppError DBerrror = new DBOperationAppError(activity);
                    DBerrror.addError("MainLogoActivity - AsyncGetWishlistList[doInBackground]",result.error,params[11],params[12]);
                }
                // As in OpennedApp, a hash error supplies the server time stamp for the next
                // signed request.
                if(result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())> -1){
                    String _timeStamp = Helper.getTimeStampFromError(result.error);
                    appSession.setHashTimeStamp(_timeStamp);
                    Log.e("Time Stamp [Error - AsyncGetWishlistList]",_timeStamp );
                }

            }


            return items;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The "destroyed" entry is not read anywhere in this class.
        outState.putInt("destroyed", 1);
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Util.restartApplication(this);
    }


    // makes every page visible unless a setting is already saved for it
    private void setVisiblePages()
    {
        // Each of the ten page settings is set to "1" only when its stored value is exactly empty.
        // A value made of spaces counts as set, because compareToIgnoreCase against "" is zero
        // only for the empty string.
        if (nameVal.getValue(MyEnums.SettingNameId.VisibleAds.getValue()).toString().compareToIgnoreCase("") == 0)
        {
            nameVal.addNameValue( MyEnums.SettingNameId.VisibleAds.getValue(), "1");
        }
        if (nameVal.getValue(MyEnums.SettingNameId.VisibleEvents.getValue()).toString().compareToIgnoreCase("") == 0)
        {
            nameVal.addNameValue( MyEnums.SettingNameId.VisibleEvents.getValue(), "1");
        }
        if (nameVal.getValue(MyEnums.SettingNameId.VisibleHousing.getValue()).toString().compareToIgnoreCase("") == 0)
        {
            nameVal.addNameValue( MyEnums.SettingNameId.VisibleHousing.getValue(), "1");
        }
        if (nameVal.getValue(MyEnums.SettingNameId.VisibleInfo.getValue()).toString().compareToIgnoreCase("") == 0)
        {
            nameVal.addNameValue( MyEnums.SettingNameId.VisibleInfo.getValue(), "1");
        }
        if (nameVal.getValue(MyEnums.SettingNameId.VisibleJob.getValue()).toString().compareToIgnoreCase("") == 0)
        {
            nameVal.addNameValue( MyEnums.SettingNameId.VisibleJob.getValue(), "1");
        }
        if (nameVal.getValue(MyEnums.SettingNameId.VisibleNearby.getValue()).toString().compareToIgnoreCase("") == 0)
        {
            nameVal.addNameValue( MyEnums.SettingNameId.VisibleNearby.getValue(), "1");
        }
        if (nameVal.getValue(MyEnums.SettingNameId.VisibleNews.getValue()).toString().compareToIgnoreCase("") == 0)
        {
            nameVal.addNameValue( MyEnums.SettingNameId.VisibleNews.getValue(), "1");
        }
        if (nameVal.getValue(MyEnums.SettingNameId.VisiblePromotion.getValue()).toString().compareToIgnoreCase("") == 0)
        {
            nameVal.addNameValue( MyEnums.SettingNameId.VisiblePromotion.getValue(), "1");
        }
        if (nameVal.getValue(MyEnums.SettingNameId.VisibleRSSNews.getValue()).toString().compareToIgnoreCase("") == 0)
        {
            nameVal.addNameValue( MyEnums.SettingNameId.VisibleRSSNews.getValue(), "1");
        }
        if (nameVal.getValue(MyEnums.SettingNameId.VisibleToday.getValue()).toString().compareToIgnoreCase("") == 0)
        {
            nameVal.addNameValue( MyEnums.SettingNameId.VisibleToday.getValue(), "1");
        }
        // Only six of the ten visibility settings are logged.
        Log.e("VisibleToday", nameVal.getValue(MyEnums.SettingNameId.VisibleToday.getValue()).toString());
        Log.e("VisibleRSSNews", nameVal.getValue(MyEnums.SettingNameId.VisibleRSSNews.getValue()).toString());
        Log.e("VisiblePromotion", nameVal.getValue(MyEnums.SettingNameId.VisiblePromotion.getValue()).toString());
        Log.e("VisibleNews", nameVal.getValue(MyEnums.SettingNameId.VisibleNews.getValue()).toString());
        Log.e("VisibleNearby", nameVal.getValue(MyEnums.SettingNameId.VisibleNearby.getValue()).toString());
        Log.e("VisibleInfo", nameVal.getValue(MyEnums.SettingNameId.VisibleInfo.getValue()).toString());

    }

}

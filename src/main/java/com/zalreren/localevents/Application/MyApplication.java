/*
 * Process-wide holder for state that screens share: the current user and pending login details,
 * RSS channel, language and country maps with their key lists, the calendar item, font sizes, unit
 * and calendar settings, and locations. Many getters return plain fields, but the post counter,
 * hash timestamp and font size setting go to the local database on every call. startLocationUpdate
 * registers this object as a network location listener, and onLocationChanged updates the shared
 * locationInfo in place before setNewPosition reverse-geocodes its address. isLoggedIn restores
 * the key and user from the database while no user is held. A history of visited locations holds
 * at most ten entries, oldest first.
 */
package com.zalreren.localevents.Application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.zalreren.localevents.DB.DBOperationAppKey;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.classes.CalendarItem;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.util.MyEnums;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/* application class
* holds shared application state and listens for location updates
* */
public class MyApplication extends Application implements LocationListener {

    /**
     * Null means no user has been loaded yet, and isLoggedIn then tries the database; once set it
     * is an object owned here, filled by setUser field by field.
     */
    private User user;
    private LocationManager locationManager;
    private CalendarItem calItem;
    private String loginPostid = "";
    private int loginActionType = 0;
    private String loginSubject = "";
    private int langDirection = 0;
    private int appCalendarSetting = -1;// default
    private int copyNumber = 5;
    /**
     * Stays null until setFontSizes runs, so getFontSizes returns null before that call.
     */
    private Hashtable appFontSizes;

    //RSS CHANNEL SOURCES
    Hashtable<String, String> rssChannelSources = new Hashtable<>();
    Hashtable<String, String> rssChannelLanguages = new Hashtable<>();
    Hashtable<String, String> rssCountries = new Hashtable<>();
    /**
     * The key lists are held apart from their maps; each setter replaces only its own member, and
     * only the reset methods replace a map and its list together.
     */
    List<String> rssChannelSourcesKey = new ArrayList<>();
    List<String> rssChannelLanguagesKey = new ArrayList<>();
    List<String> rssCountriesKey = new ArrayList<>();
    //end - RSS CHANNEL SOURCES
    private LocationInfo locationInfo = new LocationInfo(); //latest location
    private LocationInfo MySearchLocationInfo = new LocationInfo(); //used to search a location in a map (my location search)
    /**
     * Oldest entry at index 0 and newest at the end; addLocationHistory caps it at 10 and moves a
     * repeated coordinate to the end.
     */
    private List<LocationHistory> locationHistory = new ArrayList<>();
    /**
     * A blank key, together with a null user, makes isLoggedIn read the key and user back from the
     * database.
     */
    private String key = "";
    private int appMetricSystem = MyEnums.metricSystem.SI.getValue();
    private String lastVersion = "";
    private String locationType = "";//filter location type

    public Hashtable getFontSizes() {
        return appFontSizes;
    }

    /**
     * Builds the size table from two inputs: the font standard, chosen by layout direction and
     * language, and the user's stored FontSize setting parsed as an int, which throws if that
     * setting is not numeric.
     */
    public void setFontSizes() {
        final Configuration configuration = this.getResources().getConfiguration();
        FontSizes fontSizes;

        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(getApplicationContext());

        // Right-to-left layouts, or a match on the language test, take the farsi standard; every
        // other layout takes the english one.
        if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL || Locale.getDefault().getLanguage() == "zh") {
            fontSizes = new FontSizes(MyEnums.fontStandard.farsi_standard.getValue(), Integer.parseInt(nameVal.getValue(MyEnums.SettingNameId.FontSize.getValue())));

        } else {
            fontSizes = new FontSizes(MyEnums.fontStandard.english_standard.getValue(), Integer.parseInt(nameVal.getValue(MyEnums.SettingNameId.FontSize.getValue())));
        }

        this.appFontSizes = fontSizes.getSizes();
    }

    public int getMetricSystem() {
        return this.appMetricSystem;
    }

    public void setMetricSystem(int pMetricSystem) {
        this.appMetricSystem = pMetricSystem;
    }

    public int getCopyNumber() {
        return this.copyNumber;
    }

    public void setCopyNumber(int pcopyNumber) {
        copyNumber = pcopyNumber;
    }

    public void startLocationUpdate() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Asks the network provider for updates at least 60000 ms apart and only after a move of
        // 25 metres or more; each update reaches onLocationChanged on this object.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                60000L, 25.0F, this);
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getHashTimeStamp() {
        // Nothing is cached; every get and set builds a new database helper and reads or writes
        // the stored timestamp.
        DBOperationAppKey DBKey = new DBOperationAppKey(this);
        return DBKey.getTimeStamp();
    }

    public void setHashTimeStamp(String pHashTimeStamp) {
        DBOperationAppKey DBKey = new DBOperationAppKey(this);
        DBKey.updateTimeStamp(pHashTimeStamp);

    }

    /**
     * Hands out increasing numbers that persist across runs: it returns the stored value and saves
     * that value plus one for the next call.
     */
    public String getPostCounter() {
        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(getApplicationContext());

        String val = nameVal.getValue(MyEnums.SettingNameId.PostCounter.getValue());

        // A blank setting means first use, so the method stores 2 and returns 1.
        if (val.trim().length() == 0) {
            nameVal.addNameValue(MyEnums.SettingNameId.PostCounter.getValue(), "2");
            return "1";
        }

        // Stored "7" saves "8" and returns "7"; a stored value that is not numeric makes parseInt
        // throw.
        int newVal = Integer.parseInt(val) + 1;
        nameVal.addNameValue(MyEnums.SettingNameId.PostCounter.getValue(), "" + newVal);

        return val;
    }

    public String getLastVersion() {
        return this.lastVersion.trim();
    }

    public void setLastVersion(String pLastVersion) {
        this.lastVersion = pLastVersion;
    }

    public String getLocationType() {
        // A blank or whitespace-only filter falls back to Helper.DEFAULT_LOCATION_TYPE; otherwise
        // the trimmed value is returned.
        return this.locationType.trim().length() == 0 ? Helper.DEFAULT_LOCATION_TYPE : this.locationType.trim();
    }

    public void setLocationType(String pLocationType) {
        this.locationType = pLocationType;
    }

    public CalendarItem getCalendarItem() {
        return this.calItem;
    }

    public void setCalendarItem(CalendarItem calItem) {
        this.calItem = calItem;
    }

    public String getLoginPostid() {
        return this.loginPostid;
    }

    public void setLoginPostid(String pLoginPostid) {
        this.loginPostid = pLoginPostid;
    }

    public void setLoginSubject(String pLoginSubject) {
        this.loginSubject = pLoginSubject;
    }

    public String getLoginSubject() {
        return this.loginSubject;
    }

    public int getLoginActionType() {
        return this.loginActionType;
    }

    public void setLoginActionType(int pLoginActionType) {
        this.loginActionType = pLoginActionType;
    }

    /**
     * Replaces the map and its key list together, so lists handed out earlier keep their old
     * contents.
     */
    public void resetRSSCountries() {
        this.rssCountries = new Hashtable<>();
        this.rssCountriesKey = new ArrayList<String>();
    }

    public void setRSSCountries(Hashtable<String, String> pCountries) {
        this.rssCountries = pCountries;
    }

    public Hashtable<String, String> getRSSCountries() {
        return this.rssCountries;
    }

    public void setRSSCountriesKey(List<String> pRssCountriesKey) {
        this.rssCountriesKey = pRssCountriesKey;
    }

    public List<String> getRSSCountriesKey() {
        return this.rssCountriesKey;
    }

    public void setRSSChannelSources(Hashtable<String, String> pChannelSources) {
        this.rssChannelSources = pChannelSources;
    }

    public Hashtable<String, String> getRSSChannelSources() {
        return this.rssChannelSources;
    }

    public void setRSSChannelSourcesKey(List<String> pRssChannelSourcesKey) {
        this.rssChannelSourcesKey = pRssChannelSourcesKey;
    }

    public List<String> getRSSChannelSourcesKey() {
        return this.rssChannelSourcesKey;
    }

    public void resetRSSChannelSources() {
        this.rssChannelSources = new Hashtable<>();
        this.rssChannelSourcesKey = new ArrayList<String>();
    }

    public void setRSSChannelLanguages(Hashtable<String, String> pChannelLanguages) {
        this.rssChannelLanguages = pChannelLanguages;
    }

    public Hashtable<String, String> getRSSChannelLanguages() {
        return this.rssChannelLanguages;
    }

    public int getAppCalendarSetting() {
        return this.appCalendarSetting;
    }

    public void setAppCalendarSetting(int appCalendarSetting) {
        this.appCalendarSetting = appCalendarSetting;
    }

    public int getLangDirection() {
        return this.langDirection;
    }

    public void setLangDirection(int langDirection) {
        this.langDirection = langDirection;
    }

    public void setRSSChannelLanguagesKey(List<String> pRssChannelLanguagesKey) {
        this.rssChannelLanguagesKey = pRssChannelLanguagesKey;
    }

    public List<String> getRSSChannelLanguagesKey() {
        return this.rssChannelLanguagesKey;
    }


    /**
     * Copies each field into a User held here instead of storing the caller's object, so later
     * changes to the argument object itself do not reach the stored user; a null argument throws
     * on the first getter.
     */
    public void setUser(User user) {
        if (this.user == null) {
            this.user = new User();
        }
        this.user.setUserId(user.getUserId());
        this.user.setDob(user.getDob());
        this.user.setEmail(user.getEmail());
        this.user.setFamily(user.getFamily());
        this.user.setGender(user.getGender());
        this.user.setGuid(user.getGuid());
        this.user.setName(user.getName());
        this.user.setNickname(user.getNickname());
        this.user.setLang(user.getLang());
        this.user.setLatitude(user.getLatitude());
        this.user.setLongitude(user.getLongitude());
        this.user.setAddress(user.getAddress());
        this.user.setTel(user.getTel());
        this.user.setWebpage(user.getWebpage());
        this.user.setStatus(user.getStatus());
    }

    /**
     * Never returns null: it creates an empty User on demand, and after that isLoggedIn no longer
     * looks in the database because the user is no longer null.
     */
    public User getUser_2() {
        if (this.user == null) {
            this.user = new User();
        }
        return this.user;
    }

    /**
     * Sets an empty User rather than null, so a later isLoggedIn does not reload the stored user
     * from the database.
     */
    public void resetUser() {
        this.user = new User();
    }

    public String getVersionName() {
        String s = "";
        try {
            // Returns an empty string if the package lookup throws NameNotFoundException.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            s = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return s;
    }

    public String getVersionCode() {
        String s = "";
        try {
            // versionCode is an int, turned into text by concatenating it with an empty string.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            s = pInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
        }
        return s;
    }

    /**
     * Earlier references from getLocationInfo keep the old object and stop seeing updates, because
     * onLocationChanged writes only to the current one.
     */
    public void resetLocationInfo() {
        this.locationInfo = new LocationInfo();
    }

    public LocationInfo getLocationInfo() {
        return this.locationInfo;
    }

    /**
     * The given object is stored as is, and later location updates change its latitude, longitude
     * and address in place.
     */
    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public LocationInfo getMySearchLocationInfo() {
        return this.MySearchLocationInfo;
    }

    /**
     * Swaps in a new empty object, so references handed out before the call keep the old search
     * values.
     */
    public void clearMySearchLocationInfo() {
        this.MySearchLocationInfo = new LocationInfo();
    }

    /**
     * return true if the user is logged in
     */
    public boolean isLoggedIn() {
        // The database restore runs only when no user is held and the key is blank; a null user
        // with a non-blank key returns false without any lookup.
        if (this.user == null) {
            if (this.key.trim().length() == 0) {
                //recreate the unique id
                DBOperationAppKey DBKey = new DBOperationAppKey(this);
                String key = DBKey.getUniqueKey();
                // Only a key longer than one character is adopted; otherwise the key stays blank
                // and a later call will try again.
                if (key.length() > 1) {
                    this.setKey(key);
                }

                //check user login
                DBOperationUser DBUser = new DBOperationUser(this);
                User userdb = DBUser.getUser();
                // A stored user is adopted only if its guid is non-blank after trimming; setUser
                // then copies its fields.
                if (userdb != null && userdb.getGuid().trim().length() > 0) {
                    this.setUser(userdb);
                }
            }

            // Still null here means neither the earlier state nor the database gave a user.
            if (this.user == null) {
                return false;
            }
        }
        // Logged in needs both a non-empty guid and status 1; a loaded user with any other status
        // is reported as not logged in.
        if (this.user.getGuid().length() > 0 && this.user.getStatus() == 1) {
            return true;
        }
        return false;
    }

    public boolean isLocationHistoryEmpty() {
        // A history with exactly one entry also counts as empty, so getLocationHistoryIndex
        // returns -1 for both 0 and 1 entries.
        return this.locationHistory.isEmpty() || getLocationHistoryLength() == 1;
    }

    public int getLocationHistoryLength() {
        return this.locationHistory.size();
    }

    public LocationHistory getLocationHistory(int index) {
        // An index outside 0 to size minus 1 throws IndexOutOfBoundsException.
        return this.locationHistory.get(index);
    }

    public void addLocationHistory(double latitude, double longitude, String aAddress) {
        // Matching uses exact double equality on both coordinates, so a point that differs in the
        // last digit counts as new.
        if (!this.locationHistory.isEmpty()) {
            //check if is not on the list before
            Object[] items = this.locationHistory.toArray();
            // The loop runs over a snapshot array, and the break stops it after one removal, so
            // index i still lines up with the list.
            for (int i = 0; i < items.length; i++) {
                if (((LocationHistory) items[i]).getLatLng().latitude == latitude &&
                        ((LocationHistory) items[i]).getLatLng().longitude == longitude) {
                    //remove this item from the list
                    this.locationHistory.remove(i);
                    break;
                }
            }
        }

        // keep at most 10 entries, dropping the oldest
        if (this.locationHistory.size() == 10) {
            this.locationHistory.remove(0);
        }
        this.locationHistory.add(new LocationHistory(new LatLng(latitude, longitude), aAddress));
    }

    public int getLocationHistoryIndex(double latitude, double longitude) {
        // Returns the position of an exact match, or the list size when no entry matches; with 3
        // entries and no match the result is 3.
        if (!this.isLocationHistoryEmpty()) {
            //look for the position in the list
            Object[] items = this.locationHistory.toArray();
            for (int i = 0; i < items.length; i++) {
                if (((LocationHistory) items[i]).getLatLng().latitude == latitude &&
                        ((LocationHistory) items[i]).getLatLng().longitude == longitude) {
                    // Matching uses the same exact double comparison as addLocationHistory.
                    return i;
                }
            }

            if (this.isLocationHistoryEmpty()) {
                return -1;
            } else {
                return items.length;
            }
        }

        return -1;
    }

    @Override
    public void onLocationChanged(Location location) {
        // An update at the same coordinates leaves the object alone and skips the geocoder call.
        if (this.locationInfo.getLatitude() != location.getLatitude()
                || this.locationInfo.getLongitude() != location.getLongitude()){
            //change only if previous values was different.
            this.locationInfo.setLatitude(location.getLatitude());
            this.locationInfo.setLongitude(location.getLongitude());
            //populate adress
            this.setNewPosition();
        }
    }

    /**
     * These three callbacks are required by LocationListener and are left empty, so status and
     * provider changes are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public void setNewPosition() {
        //***** OBTENIR ADRESSE ******
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            // Asks the platform geocoder for at most one address for the current coordinates.
            List<Address> addresses = geocoder.getFromLocation(this.locationInfo.getLatitude(),
                    this.locationInfo.getLongitude(), 1);
            StringBuilder strReturnedAddress = new StringBuilder();
            if (addresses != null) {
                // An empty result list makes get(0) throw; the catch below absorbs it, and the
                // previous address stays.
                Address returnedAddress = addresses.get(0);
                // getMaxAddressLineIndex is inclusive, hence the less-than-or-equal; each line
                // ends with a newline, including the last.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                // Written into the shared locationInfo object, so any holder of that reference
                // sees the new address.
                this.locationInfo.setAddress(strReturnedAddress.toString());
            }
        } catch (Exception e) {
        }
    }
}

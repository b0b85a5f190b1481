/*
 * Holds one history entry as a mutable bean: record ids, category, coordinates, wiki page data,
 * text content, place data, sharing and view counts, and a set of log-prefixed location fields.
 * Each getter returns its field unchanged apart from getWikiDirection, and each setter stores its
 * argument as given, with no parsing, trimming or checks.
 */
package com.zalreren.localevents.classes;

public class HistoryItem {
    /**
     * Numeric values such as ids, counts and the place type are kept as strings starting at "0",
     * so an unset item reads as "0" rather than empty or null.
     */
    private String ID = "0";
    private String REF_ID = "0";
    private String FK_ITEM_CATEGORY_ID = "0";
    /**
     * Coordinates are text starting at "0.0"; turning them into numbers is left to whoever reads
     * them.
     */
    private String LATITUDE = "0.0";
    private String LONGITUDE = "0.0";
    private String WIKI_PAGEID = "0";
    /**
     * Text fields start empty, so their getters return "" rather than null until a setter stores
     * something else.
     */
    private String WIKI_PAGE_URL = "";
    private String WIKI_LANG = "";
    private String WIKI_IMAGE_URL = "";
    private String WIKI_DIRECTION = "";
    private String IMAGE = "";
    private String SUBJECT = "";
    private String BODY = "";
    private String PARAMETER = "";
    private String PLACE_ID = "";
    private String PLACE_TYPE = "0";
    private String DATE = "";
    private String COUNT_VIEWED = "0";
    private String SHARED_PARAM = "";
    private String OWNER_ID = "0";
    /**
     * The only int field, starting at 0; its getter and setter use the flag name without
     * underscores.
     */
    private int FLAG_DISPLAY_ADDRESS = 0;
    /**
     * The log fields form a separate location record with their own coordinates as text, all
     * starting empty and independent of LATITUDE and LONGITUDE.
     */
    private String logLat = "";
    private String logLng = "";
    private String logMachineKey = "";
    private String logCountry = "";
    private String logProvince = "";
    private String logCity = "";
    private String logSubLocality = "";
    private String logFeatureName = "";
    private String logPremises = "";
    private String logSubAdminArea = "";
    private String logThoroughfare = "";
    private String logSubThoroughfare = "";
    private String logNeighbors = "";
    private String logWards = "";
    private String logPostalCode = "";

    /**
     * Leaves every field at its declared default; values arrive only through the setters.
     */
    public HistoryItem() {
    }

    public int getFlagDisplayAddress() {
        return FLAG_DISPLAY_ADDRESS;
    }

    /**
     * Any int is accepted; no range is enforced.
     */
    public void setFlagDisplayAddress(int FLAG_DISPLAY_ADDRESS) {
        this.FLAG_DISPLAY_ADDRESS = FLAG_DISPLAY_ADDRESS;
    }

    public String getOwnerId() {
        return OWNER_ID;
    }

    public void setOwnerId(String OWNER_ID) {
        this.OWNER_ID = OWNER_ID;
    }

    public String getSharedParam() {
        return SHARED_PARAM;
    }

    public void setSharedParam(String sharedParam) {
        this.SHARED_PARAM = sharedParam;
    }

    public String getCountViewed() {
        return COUNT_VIEWED;
    }

    public void setCountViewed(String countViewed) {
        this.COUNT_VIEWED = countViewed;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getRefID() {
        return REF_ID;
    }

    public void setRefID(String refID) {
        this.REF_ID = refID;
    }

    /**
     * Accessor names differ from field names here: the category accessors read and write
     * FK_ITEM_CATEGORY_ID.
     */
    public String getItemCategory() {
        return FK_ITEM_CATEGORY_ID;
    }

    public void setItemCategory(String category) {
        this.FK_ITEM_CATEGORY_ID = category;
    }

    public String getWikiPageId() {
        return WIKI_PAGEID;
    }

    public void setWikiPageId(String pageId) {
        this.WIKI_PAGEID = pageId;
    }

    public String getWikiPageUrl() {
        return WIKI_PAGE_URL;
    }

    public void setWikiPageUrl(String pageUrl) {
        this.WIKI_PAGE_URL = pageUrl;
    }

    public String getWikiLang() {
        return WIKI_LANG;
    }

    public void setWikiLang(String wikiLang) {
        this.WIKI_LANG = wikiLang;
    }

    public String getWikiImageUrl() {
        return WIKI_IMAGE_URL;
    }

    public void setWikiImageUrl(String wikiImageUrl) {
        this.WIKI_IMAGE_URL = wikiImageUrl;
    }

    /**
     * A blank or whitespace-only direction reads as "ltr", so a stored "  " returns "ltr" while a
     * stored "rtl" is returned as is; the field itself keeps what was set.
     */
    public String getWikiDirection() {
        if (WIKI_DIRECTION.trim().length() == 0) return "ltr";
        else return WIKI_DIRECTION;
    }

    public void setWikiDirection(String wikiDirection) {
        this.WIKI_DIRECTION = wikiDirection;
    }

    public String getImage() {
        return IMAGE;
    }

    public void setImage(String image) {
        this.IMAGE = image;
    }

    public String getSubject() {
        return SUBJECT;
    }

    public void setSubject(String subject) {
        this.SUBJECT = subject;
    }

    public String getBody() {
        return BODY;
    }

    public void setBody(String body) {
        this.BODY = body;
    }

    /**
     * getParam and setParam work on the PARAMETER field.
     */
    public String getParam() {
        return PARAMETER;
    }

    public void setParam(String param) {
        this.PARAMETER = param;
    }

    public String getDate() {
        return DATE;
    }

    public void setDate(String date) {
        this.DATE = date;
    }

    /**
     * Returns the string as stored; no conversion to a number happens here.
     */
    public String getLatitude() {
        return LATITUDE;
    }

    public void setLatitude(String latitude) {
        this.LATITUDE = latitude;
    }

    public String getLongitude() {
        return LONGITUDE;
    }

    public void setLongitude(String longitude) {
        this.LONGITUDE = longitude;
    }

    /**
     * Unlike LATITUDE and LONGITUDE, the log coordinates start empty rather than "0.0".
     */
    public String getLogLat() {
        return logLat;
    }

    public void setLogLat(String logLat) {
        this.logLat = logLat;
    }

    public String getLogLng() {
        return logLng;
    }

    public void setLogLng(String logLng) {
        this.logLng = logLng;
    }

    public String getLogMachineKey() {
        return logMachineKey;
    }

    public void setLogMachineKey(String logMachineKey) {
        this.logMachineKey = logMachineKey;
    }

    public String getLogCountry() {
        return logCountry;
    }

    public void setLogCountry(String logCountry) {
        this.logCountry = logCountry;
    }

    public String getLogCity() {
        return logCity;
    }

    public void setLogCity(String logCity) {
        this.logCity = logCity;
    }

    public String getLogFeatureName() {
        return logFeatureName;
    }

    public void setLogFeatureName(String logFeatureName) {
        this.logFeatureName = logFeatureName;
    }

    public String getLogPremises() {
        return logPremises;
    }

    public void setLogPremises(String logPremises) {
        this.logPremises = logPremises;
    }

    public String getLogSubAdminArea() {
        return logSubAdminArea;
    }

    public void setLogSubAdminArea(String logSubAdminArea) {
        this.logSubAdminArea = logSubAdminArea;
    }

    public String getLogThoroughfare() {
        return logThoroughfare;
    }

    public void setLogThoroughfare(String logThoroughfare) {
        this.logThoroughfare = logThoroughfare;
    }

    public String getLogSubThoroughfare() {
        return logSubThoroughfare;
    }

    public void setLogSubThoroughfare(String logSubThoroughfare) {
        this.logSubThoroughfare = logSubThoroughfare;
    }

    public String getLogNeighbors() {
        return logNeighbors;
    }

    public void setLogNeighbors(String logNeighbors) {
        this.logNeighbors = logNeighbors;
    }

    public String getLogWards() {
        return logWards;
    }

    public void setLogWards(String logWards) {
        this.logWards = logWards;
    }

    public String getLogPostalCode() {
        return logPostalCode;
    }

    public void setLogPostalCode(String logPostalCode) {
        this.logPostalCode = logPostalCode;
    }

    public String getLogProvince() {
        return logProvince;
    }

    public void setLogProvince(String logProvince) {
        this.logProvince = logProvince;
    }

    public String getLogSubLocality() {
        return logSubLocality;
    }

    public void setLogSubLocality(String logSubLocality) {
        this.logSubLocality = logSubLocality;
    }

    /**
     * PLACE_ID starts empty while PLACE_TYPE starts at "0", so an unset place has no id but a type
     * of "0".
     */
    public String getPlaceId() {
        return PLACE_ID;
    }

    public void setPlaceId(String placeId) {
        this.PLACE_ID = placeId;
    }

    public String getPlaceType() {
        return PLACE_TYPE;
    }

    public void setPlaceType(String placeType) {
        this.PLACE_TYPE = placeType;
    }
}

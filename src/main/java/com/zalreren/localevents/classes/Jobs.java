/*
 * Holds one job posting as a mutable bean: its text, contact details, category and language IDs,
 * dates, images, comments, a location, and a set of log fields describing where the post was made.
 * Most members are plain getters and setters, but a few derive values. getEndDate fills an empty
 * end date from the start date and _POST_DURATION through Util. The image path and description
 * arrays are packed into, and unpacked from, single strings joined by textSeperator. Bitmaps are
 * turned into Base64 strings, and setMainImage clamps its index against the bitmap array, so the
 * arrays these methods read must be set before they are used.
 */
package com.zalreren.localevents.classes;

import android.graphics.Bitmap;
import android.util.Base64;

import com.zalreren.localevents.util.Util;

import java.util.List;
import java.util.Vector;

public class Jobs {

    /**
     * Upper lengths for the text fields. They are static and not final, so every instance shares
     * them and any code can reassign them; no method in this class checks values against them.
     */
    public static int _MAXLENTGH_SUBJECT = 500;
    public static int _MAXLENTGH_BODY = 3000;
    public static int _MAXLENTGH_TAG = 200;
    public static int _MAXLENTGH_CONTACT = 200;
    public static int _MAXLENTGH_EMAIL = 500;
    public static int _MAXLENTGH_WEBSITE = 500;
    public static int _MAXLENTGH_COMPENSATION = 250;

    /**
     * Number passed, along with the start date, to Util when getEndDate has to fill an empty end
     * date; it is 21 by default.
     */
    public static int _POST_DURATION = 21;

    /**
     * Used both to join and to split the image path and description lists. String.split treats it
     * as a regular expression, but it holds no metacharacters, so it matches literally. An item
     * that itself contains this text would be cut in two when read back.
     */
    public final String textSeperator = ":LocalEvents:";

    private int listPosition = 0;
    /**
     * Created eagerly, so getPaidPost returns a non-null value unless setPaidPost is given null.
     */
    private PaidItem paidPost = new PaidItem();
    private int ID = 0;
    /**
     * Separate from ownerID below: getOwner_ID and getOwnerID read different fields, and setting
     * one leaves the other unchanged.
     */
    private  int owner_ID = 0;
    /**
     * Package-private raw image data, read and written only through getImages and setImages, with
     * no link to bitmapImages.
     */
    byte[][] images = null;

    private Bitmap[] bitmapImages = null;
    private String[] imagesPath = null;
    private String[] imagesDesc = null;

    private int imageCount = 0;
    /**
     * Stays -1 until setMainImage is called.
     */
    private int mainImage = -1;
    private String subject = "";
    private String body = "";
    private String WHBody = "";
    private String WebBody ="";
    private String tel = "";
    private String email = "";
    private String website = "";
    private String compensation = "";
    private String tag = "";
    private int employmentTypeID = 0;
    private int categoryID = 0;
    private int languageID = 0;
    private String  languageCode = "";
    /**
     * Dates are kept as strings; endDate stays empty until it is set or until getEndDate derives
     * it.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Null until it is set or until getJobLocation creates one on first read.
     */
    private LocationInfo jobLocation = null;
    private int FlagDisplayAddress = 0;
    private String nickname = "";
    private String TimeStamp = "";
    private Comment[] comments = null;
    private  String video = "";
    private String OGHtmlList="";

    private String loginEmail = "";
    private String loginGuid = "";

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
    private String logCountryCode = "";

    private String sharedParam = "";
    private  String errorCode = "";
    private String postCounter = "";
    /**
     * Starts as null, unlike the empty-string defaults of the other text fields.
     */
    private String mainImageBase64;
    private int ownerID;

    public String getOGHtmlList() {
        return OGHtmlList;
    }

    public void setOGHtmlList(String OGHtmlList) {
        this.OGHtmlList = OGHtmlList;
    }



    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }


    public PaidItem getPaidPost() {
        return paidPost;
    }

    public void setPaidPost(PaidItem paidPost) {
        this.paidPost = paidPost;
    }



    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }



    public String getLogCountryCode() {
        return logCountryCode;
    }

    public void setLogCountryCode(String logCountryCode) {
        this.logCountryCode = logCountryCode;
    }

    public String getPostCounter() {
        return postCounter;
    }

    public void setPostCounter(String postCounter) {
        this.postCounter = postCounter;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getWebBody() {
        return WebBody;
    }

    public void setWebBody(String webBody) {
        WebBody = webBody;
    }

    public int getFlagDisplayAddress() {
        return FlagDisplayAddress;
    }

    public void setFlagDisplayAddress(int flagDisplayAddress) {
        FlagDisplayAddress = flagDisplayAddress;
    }

    public String getWHBody() {
        return WHBody;
    }

    public void setWHBody(String WHBody) {
        this.WHBody = WHBody;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public int getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(int ownerID) {
        this.ownerID = ownerID;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        TimeStamp = timeStamp;
    }

    public String getSharedParam() {
        return sharedParam;
    }

    public void setSharedParam(String sharedParam) {
        this.sharedParam = sharedParam;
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

    public String getLoginEmail() {
        return loginEmail;
    }

    public void setLoginEmail(String loginEmail) {
        this.loginEmail = loginEmail;
    }

    public String getLoginGuid() {
        return loginGuid;
    }

    public void setLoginGuid(String loginGuid) {
        this.loginGuid = loginGuid;
    }

    public Comment[] getComments() {
        return comments;
    }

    public void setComments(Comment[] comments) {
        this.comments = comments;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Lazily creates an empty LocationInfo so callers always get an object back. The created
     * instance is kept, so later reads and changes all affect that same object.
     */
    public LocationInfo getJobLocation() {
        if (jobLocation == null)
        {
            jobLocation = new LocationInfo();
        }
        return jobLocation;
    }

    public void setJobLocation(LocationInfo jobLocation) {
        this.jobLocation = jobLocation;
    }


    public byte[][] getImages() {
        return images;
    }

    public void setImages(byte[][] images) {
        this.images = images;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * Computes the end date on demand. When the stored value is empty or all whitespace, it passes
     * the start date and _POST_DURATION to Util and stores the result. Later calls then return
     * that cached value without recomputing, even if the start date has changed since. A null
     * endDate makes trim throw.
     */
    public String getEndDate() {
        if(endDate.trim().length() == 0){
            endDate = Util.getGregorinFormattedDateFromToday(getStartDate(), _POST_DURATION);
        }
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String[] getImagesPath() {
        return imagesPath;
    }

    public void setImagesPath(String[] imagesPath) {
        this.imagesPath = imagesPath;
    }

    /**
     * Joins imagesPath with textSeperator, with no separator before the first item; for example
     * {"a.jpg","b.jpg"} gives "a.jpg:LocalEvents:b.jpg". An empty array gives "" and a null array
     * throws. Each concatenation builds a new string, so the cost grows with the square of the
     * list size.
     */
    public String getImagesPathForSql() {
        String imgPath = "";
        for (int i = 0; i < imagesPath.length; i++) {
            imgPath = imgPath + ((i == 0) ? "" : textSeperator) +  imagesPath[i];
        }
        return imgPath;
    }

    /**
     * Reverses getImagesPathForSql. Without a limit argument, split drops trailing empty items, so
     * "a.jpg:LocalEvents:" yields a single path. An empty input yields one empty path rather than
     * none.
     */
    public void setImagesPathFromSql(String imgPathSql) {
        String[] imgPath = imgPathSql.split(textSeperator);
        imagesPath = new String[imgPath.length];
        for (int i = 0; i < imgPath.length; i++) {
            imagesPath[i] = imgPath[i];
        }
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public int getEmploymentTypeID() {
        return employmentTypeID;
    }

    public void setEmploymentTypeID(int employmentTypeID) {
        this.employmentTypeID = employmentTypeID;
    }

    public int getLanguageID() {
        return languageID;
    }

    public void setLanguageID(int languageID) {
        this.languageID = languageID;
    }

    public Bitmap[] getBitmapImages() {
        return bitmapImages;
    }

    public void setBitmapImages(Bitmap[] bitmapImages) {
        this.bitmapImages = bitmapImages;
    }

    /**
     * Turns each bitmap into bytes through Util, then into Base64 with NO_WRAP so the text
     * contains no line breaks. The result has one entry per bitmap, in the same order. When there
     * are no bitmaps it returns null, not an empty array.
     */
    public String[] getImagesBase64(){

        String[] temp = null;

        if(bitmapImages != null && bitmapImages.length > 0){
            temp = new String[bitmapImages.length];

            for(int i = 0; i < bitmapImages.length; i++){
                temp[i] = Base64.encodeToString(Util.BitmapToByteArray(bitmapImages[i]), Base64.NO_WRAP);
            }
            return temp;
        }
        else{
            return temp;
        }
    }

    public void setMainImageBase64(String image){
        mainImageBase64 = image;
    }

    public String getMainImageBase64(){
        return mainImageBase64;
    }

    /**
     * Same joining as getImagesPathForSql, applied to imagesDesc; a null array throws.
     */
    public String getImagesDescForSql() {
        String imgDesc = "";
        for (int i = 0; i < imagesDesc.length; i++) {
            imgDesc = imgDesc + ((i == 0) ? "" : textSeperator) + imagesDesc[i];
        }
        return imgDesc;
    }

    /**
     * For example "red car:LocalEvents:" becomes {"red car", ""}, so an image with an empty
     * description still gets its own entry.
     */
    public void setImagesDescForSql(String imgDescSql) {
        String[] imgDesc = imgDescSql.split(textSeperator, -1);   // -1 keeps trailing empty descriptions
        imagesDesc = new String[imgDesc.length];
        for (int i = 0; i < imgDesc.length; i++) {
            imagesDesc[i] = imgDesc[i];
        }
    }

    public String[] getImagesDesc() {
        return imagesDesc;
    }

    /**
     * Copies imagesDesc into a new Vector, so changes to the returned list do not touch the array;
     * throws if imagesDesc is null.
     */
    public List<String> getImageDescAsList(){
        List<String> vect = new Vector<>();

        for (int i = 0; i < imagesDesc.length; i++) {
            vect.add(imagesDesc[i]);
        }

        return  vect;
    }

    public void setImagesDesc(String[] imagesDesc) {
        this.imagesDesc = imagesDesc;
    }

    public int getMainImage() {
        return mainImage;
    }

    /**
     * Clamps an index above the bitmap count down to that count: with 3 bitmaps, 5 becomes 3 and 3
     * stays 3. Indices are not checked against zero. Nothing is clamped when no bitmaps were set
     * beforehand, so setBitmapImages has to be called first for the clamp to apply.
     */
    public void setMainImage(int mainImage) {
        if(bitmapImages != null && mainImage > bitmapImages.length){
            this.mainImage = bitmapImages.length;
        }
        else {
            this.mainImage = mainImage;
        }
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public int getOwner_ID() {
        return owner_ID;
    }

    public void setOwner_ID(int owner_ID) {
        this.owner_ID = owner_ID;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getTag() {
        return tag;
    }

    public String getCompensation() {
        return compensation;
    }

    public void setCompensation(String compensation) {
        this.compensation = compensation;
    }

    public void setTag(String tag){
        this.tag = tag;
    }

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


}

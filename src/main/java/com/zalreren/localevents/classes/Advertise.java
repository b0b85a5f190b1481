/*
 * Holds one advertisement post in memory: its text fields, category, product type and language
 * IDs, dates, location, images, comments and a group of log* location strings. Most members are
 * plain getters and setters with no checks. Image paths and descriptions convert between String
 * arrays and single separator-joined strings in both directions, and bitmaps can be exported as
 * Base64 text. Static helpers translate between a sub-category's position in an Android
 * string-array resource, its numeric code and its display text, picking the resource set from the
 * category ID. The constructor sets every String field except mainImageBase64 to an empty string,
 * so most getters start out non-null.
 */
package com.zalreren.localevents.classes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;

import com.zalreren.localevents.R;
import com.zalreren.localevents.util.Util;

import java.util.List;
import java.util.Vector;

public class Advertise {
	
    /**
     * Length limits for the user-entered fields. No setter in this class checks them, so callers
     * must enforce them. They are static but not final, so any code can change them for every
     * instance.
     */
    public static int _MAXLENTGH_SUBJECT	= 500;
    public static int _MAXLENTGH_BODY 		= 3000;	//the maximum lentgh of the body
    public static int _MAXLENTGH_TAG		= 200;
    public static int _MAXLENTGH_CONTACT	= 200;
    public static int _MAXLENTGH_EMAIL		= 500;
    public static int _MAXLENTGH_WEBSITE	= 500;
    public static int _MAXLENTGH_PRICE		= 450;
    public static int _POST_DURATION        = 21;

	/**
	 * Separator used to join image paths and descriptions into one string and to split them back.
	 * It is passed to String.split, which treats it as a regular expression; it contains no regex
	 * metacharacters, so it matches literally. A path or description that contains this text would
	 * split into extra entries.
	 */
	public final String textSeperator=":LocalEvents:";
	
	private int listPosition;
	private PaidItem paidPost;
	//class attributes
	private int ID;
	private int ownerID;
	byte[][] images;
	private Bitmap bitmapImages[] ;
    private String mainImageBase64;
	private String imagesPath[];
	private String imagesDesc[];
	private int imageCount;
	private int mainImage;
	private String subject;
	private String body;
	private String WHBody;
	private String WebBody;
	private String tel;
	private String email;
	private String website;
	private String price;
	private String tag;

	private int subCategoryID;
	private int categoryID;
	
	private int productTypeID;
	
	private int languageID;
	private int FlagDisplayAddress;
	private String languageCode;
	private String startDate;
	private String endDate;
	private String startDisplayDate;
	
	private LocationInfo advertiseLocation;
	
	private String nickname;
	
	private String TimeStamp;
	
	private Comment[] comments;
	
	private String video;
	private String OGHtmlList;
	
	private String loginEmail;
	private String loginGuid;
	
	private String sharedParam;

	private String logLat;
	private String logLng;
	private String logMachineKey;
	private String logCountry;
	private String logProvince;
	private String logCity;
	private String logSubLocality;
	private String logFeatureName;
	private String logPremises;
	private String logSubAdminArea;
	private String logThoroughfare;
	private String logSubThoroughfare;
	private String logNeighbors;
	private String logWards;
	private String logPostalCode;
	private String logCountryCode;
	
	private String errorCode;
	private String postCounter;

	/**
	 * Object fields imagesPath, imagesDesc, images, bitmapImages, advertiseLocation, comments and
	 * mainImageBase64 start as null. paidPost starts as a fresh PaidItem. mainImage starts at -1,
	 * meaning no image is selected.
	 */
	public Advertise(){
		listPosition = 0;
		paidPost = new PaidItem();
		this.ID = 0;
		this.ownerID = 0;
		this.images = null;
		this.bitmapImages = null;
		this.imagesPath = null;
		this.imagesDesc = null;
		this.imageCount = 0;
		this.mainImage = -1; //no main image selected
		
		this.subject = "";
		this.body = "";
		this.WHBody = "";
		this.WebBody = "";
		this.tel = "";
		this.email = "";
		this.website = "";
		this.price = "";
		this.tag = "";
		this.subCategoryID = 0;
		this.categoryID = 0;
		
		this.productTypeID = 0;
		
		this.languageID = 0;
		this.FlagDisplayAddress = 0;
		this.languageCode = "";
		this.startDate = "";
		this.endDate = "";
		this.startDisplayDate = "";
		
		this.advertiseLocation = null;
		this.nickname = "";
		this.TimeStamp = "";
		
		this.comments = null;
		
		this.listPosition = 0;
		video = "";
		OGHtmlList = "";

		loginEmail = "";
		loginGuid = "";
		
		logLat = "";
		logLng = "";
		logMachineKey = "";
		logCountry = "";
		logProvince ="";
		logCity = "";
		logSubLocality = "";
		logFeatureName = "";
		logPremises = "";
		logSubAdminArea = "";
		logThoroughfare = "";
		logSubThoroughfare = "";
		logNeighbors = "";
		logWards = "";
		logPostalCode = "";
		logCountryCode = "";
		
		sharedParam = "";
		
		this.errorCode = "";
		this.postCounter = "";
		
	}
	
	public String getOGHtmlList() {
		return OGHtmlList;
	}
	public void setOGHtmlList(String oGHtmlList) {
		OGHtmlList = oGHtmlList;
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
	public void setFlagDisplayAddress(int flagAdVerised) {
		FlagDisplayAddress = flagAdVerised;
	}
	public String getWHBody() {
		return WHBody;
	}
	public void setWHBody(String wHBody) {
		WHBody = wHBody;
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
	public LocationInfo getAdvertiseLocation() {
		// Created on first access, so this getter never returns null. Setting null through
		// setAdvertiseLocation makes the next call build a new empty LocationInfo.
		if (this.advertiseLocation == null) {
			this.advertiseLocation = new LocationInfo();
		}
		
		return advertiseLocation;
	}
	public void setAdvertiseLocation(LocationInfo advertiseLocation) {
		this.advertiseLocation = advertiseLocation;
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
	public String getStartDisplayDate() {
		return startDisplayDate;
	}
	public void setStartDisplayDate(String startDisplayDate) {
		this.startDisplayDate = startDisplayDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	//getter for imagesPath attribute
	public String[] getImagesPath() {
		return imagesPath;
	}
	public void setImagesPath(String[] imagesPath) {
		this.imagesPath = imagesPath;
	}

	/**
	 * Joins imagesPath with textSeperator and puts no separator before the first element. For
	 * example, ["a.jpg","b.jpg"] gives "a.jpg:LocalEvents:b.jpg", and an empty array gives "".
	 * Throws NullPointerException while imagesPath is still at its constructor value of null.
	 */
	public String getImagesPathForSql() {
		String imgPath = "";
		
		for (int i=0; i<this.imagesPath.length; i++){
			imgPath +=  ((i==0)?"":textSeperator) + imagesPath[i];
		}
		
			
		return imgPath;
	}
	
	public void setImagesPathFromSql(String imgPathSql) {
		// Split without a limit, so Java drops trailing empty strings: "a:LocalEvents:" gives
		// ["a"]. An empty input still gives a one-element array holding "", not an empty array.
		String[] imgPath = imgPathSql.split(textSeperator);
		imagesPath = new String[imgPath.length];
		
		for (int i=0; i<imgPath.length; i++) {
				imagesPath[i] = imgPath[i];
		}
	}
	
	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	public int getSubCategoryID() {
		return subCategoryID;
	}

	public void setSubCategoryID(int subCategoryID) {
		this.subCategoryID = subCategoryID;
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
	 * Returns null when there are no bitmaps (null or zero length). Otherwise it returns one
	 * string per bitmap, in the same order, with each bitmap turned into bytes by
	 * Util.BitmapToByteArray and encoded with NO_WRAP so the output has no line breaks.
	 */
	public String[] getImagesBase64() {
		String[] temp = null;
		if (this.bitmapImages != null && this.bitmapImages.length > 0)
		{
			temp = new String[this.bitmapImages.length];
			for (int i=0; i<this.bitmapImages.length; i++)
			{
				temp[i] = Base64.encodeToString(Util.BitmapToByteArray(bitmapImages[i]), Base64.NO_WRAP);
			}
			return temp;
		}
		return temp;
	}
    /**
     * Stored independently of bitmapImages and mainImage. Nothing here derives it from them, and
     * it stays null until this setter is called.
     */
    public void setMainImageBase64(String mainImageBase64)
    {
        this.mainImageBase64 = mainImageBase64;
    }

    public String getMainImageBase64()
    {
        return mainImageBase64;
    }
    
	/**
	 * Same joining rule as getImagesPathForSql, applied to imagesDesc. Throws NullPointerException
	 * while imagesDesc is null.
	 */
	public String getImagesDescForSql() {
		String imgDesc = "";
		
		for (int i=0; i<this.imagesDesc.length; i++)
		{
			imgDesc +=  ((i==0)?"":textSeperator) + imagesDesc[i];
		}
		
			
		return imgDesc;
	}
	public void setImagesDescForSql(String imgDescSql) {
		// The -1 limit keeps trailing empty strings, so blank descriptions at the end survive:
		// "x:LocalEvents:" gives ["x",""] here, while the path parser would give ["x"]. This keeps
		// the description count in line with the number of joined entries.
		String[] imgDesc = imgDescSql.split(textSeperator, -1);
		imagesDesc = new String[imgDesc.length];
		
		for (int i=0; i<imgDesc.length; i++) {
			imagesDesc[i] = imgDesc[i];
		}
	}
	public String[] getImagesDesc() {
		return imagesDesc;
	}
	/**
	 * Copies the descriptions into a new Vector, so changes to the returned list do not affect
	 * imagesDesc. Throws NullPointerException if imagesDesc is null.
	 */
	public List<String> getImageDescAsList() {
		List<String> vect = new Vector<String>();
		
		for (int i=0; i<this.imagesDesc.length; i++)
		{
			vect.add(imagesDesc[i]);
		}
		return vect;
	}
	public void setImagesDesc(String[] imagesDesc) {
		this.imagesDesc = imagesDesc;
	}
	public int getMainImage() {
		return mainImage;
	}
	public void setMainImage(int mainImage) {
		// Only caps values that exceed the bitmap count, and caps them to the count itself. With 3
		// bitmaps, 5 becomes 3 and 3 stays 3. Negative values are stored unchanged, and nothing is
		// capped while bitmapImages is null.
		if (this.bitmapImages != null && mainImage > this.bitmapImages.length)
		{
			this.mainImage = this.bitmapImages.length;
		}
		else
		{
			this.mainImage = mainImage;
		}
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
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
	
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTag(String tag) {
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

	public int getProductTypeID() {
		return productTypeID;
	}

	public void setProductTypeID(int aProductTypeID) {
		this.productTypeID = aProductTypeID;
	}

	// get the index of sub category pos by an index value of a category and sub category
	public static int getSubCategoryPos(Activity activityContext, int pCategoryID, int pSubCategoryIndexVal){
		String subCategoriesIndex[];
		
	    // Category 1 uses the sell arrays and 2 the service arrays; every other ID, including 0,
	    // uses the buy arrays. The same mapping appears in the two helpers below.
	    switch (pCategoryID){
	    case 1:
	    	subCategoriesIndex = activityContext.getResources().getStringArray(R.array.sell_sub_category_index);
	        break;
	    case 2:
	    	subCategoriesIndex = activityContext.getResources().getStringArray(R.array.service_sub_category_index);
	        break;
	    default:
	    	subCategoriesIndex = activityContext.getResources().getStringArray(R.array.buy_sub_category_index);
	        break;
	    }

	    // Linear search that compares the decimal text of the code, ignoring case. With an index
	    // array of ["10","20","30"], code 20 returns 1. An unknown code returns 0, which looks the
	    // same as a match at position 0.
	    for (int i = 0; i < subCategoriesIndex.length; i ++){
	    	if (subCategoriesIndex[i].equalsIgnoreCase(pSubCategoryIndexVal+""))
	    		return i;
	    }
	    
	    return 0;
	}

	/**
	 * Reverse of getSubCategoryPos: maps a position to its display text. Returns "" for a negative
	 * position or category 0. A position past the end of the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getSubCategoryDesc(Activity activityContext, int pCategoryID, int pos){
		String s ="";
		
		if (pos >= 0 && pCategoryID != 0){
		    switch (pCategoryID){
			    case 1:
			        s = activityContext.getResources().getStringArray(R.array.sell_sub_category)[pos];
			        break;
			    case 2:
			        s = activityContext.getResources().getStringArray(R.array.service_sub_category)[pos];
			        break;
			    default:
			        s = activityContext.getResources().getStringArray(R.array.buy_sub_category)[pos];
			        break;
		    }
		}
	    return s;
	}

	/**
	 * Maps a position back to the numeric code by parsing that entry of the index array, so
	 * getSubCategoryCode(getSubCategoryPos(c, code)) returns code whenever the code exists.
	 * Returns 0 for a negative position or category 0, and throws NumberFormatException if the
	 * entry is not an integer.
	 */
	public static int getSubCategoryCode(Activity activityContext, int pCategoryID, int pos){
		int s =0;
		
		if (pos >= 0 && pCategoryID != 0){
		    switch (pCategoryID){
			    case 1:
			        s = Integer.parseInt(activityContext.getResources().getStringArray(R.array.sell_sub_category_index)[pos]);
			        break;
			    case 2:
			        s = Integer.parseInt(activityContext.getResources().getStringArray(R.array.service_sub_category_index)[pos]);
			        break;
			    default:
			        s = Integer.parseInt(activityContext.getResources().getStringArray(R.array.buy_sub_category_index)[pos]);
			        break;
		    }
		}
	    return s;
	}
}

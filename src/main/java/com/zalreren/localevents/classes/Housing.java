/*
 * Holds one housing listing as a mutable bean: text fields, property details, owner and
 * poster-location strings, paid-post info, and image data in three forms (raw bytes, bitmaps, and
 * path and description strings). Most accessors only read or write a field. A few fill defaults
 * lazily (location, start date, end date), clamp the main-image index, or convert image data
 * between arrays and single separator-joined strings or Base64 text. Static helpers map a
 * category's list position to its label or numeric code, and back, using string-array resources
 * chosen by housing type.
 */
package com.zalreren.localevents.classes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;

import com.zalreren.localevents.R;
import com.zalreren.localevents.util.Util;

import java.util.Date;
import java.util.List;
import java.util.Vector;

public class Housing {
	/**
	 * Length limits are public, static and not final, so they can be changed at run time; no
	 * method in this class checks fields against them.
	 */
	public static int _MAXLENTGH_SUBJECT=500;
	public static int _MAXLENTGH_BODY=3000;
	public static int _MAXLENTGH_TAG=200;
	public static int _MAXLENTGH_CONTACT=200;
	public static int _MAXLENTGH_EMAIL=500;
	public static int _MAXLENTGH_WEBSITE=500;
	/**
	 * Number of days getEndDate passes along with the start date when it has to derive an end
	 * date.
	 */
	public static int _POST_DURATION=21;
	
	/**
	 * Joins image paths and image descriptions into one string and splits them back. It contains
	 * no regex metacharacters, so String.split treats it literally.
	 */
	public final String  textSeperator=":LocalEvents:";
	private int listPosition=0;
	
	private PaidItem paidPost = new PaidItem();

	private int ID=0;
	private int ownerID=0;
	private int owner_ID=0;
	byte[][] images = null;
	private Bitmap[] bitmapImages=null;
	private String  [] imagesPath=null;
	private String  [] imagesDesc=null;
	/**
	 * Starts at -1; setMainImage limits any later value against the bitmap count.
	 */
	private int mainImage=-1;
	private int imageCount=0;
	
	private String subject="";
	private String body="";
	private String WHBody="";
	private String WebBody="";
	private String contact="";
	private String email="";
	private String website="";
	private String tag="";
	
	private int bedrooms=0;
	private int washrooms=0;
	private int isFurnished=0;
	private int isPetFriendly=0;
	private int housingPostedBy=0;
	private double size=0;
	private int sizeStandard=0;
	private String price="0.0";
	private String currency="";
	private int typeID=0;
	private int categoryID=0;
	private int languageID=0;
	private String languageCode="";
	private String startDate="";
	private String endDate="";
	private LocationInfo housingLocation=null;
	private String nickname="";
	private String TimeStamp ="";
	private Comment [] comments=null;
	private int FlagDisplayAddress=0;
	private boolean FlagDisplayDetails=false;
	
	private String video="";
	private String OGHtmlList="";
	//login info
	private String loginEmail="";
	private String loginGuid="";
	
	//Location Detailes
	private String logLat="";
	private String logLng="";
	private String logMachineKey="";
	private String logCountry="";
	private String logProvince="";
	private String logCity="";
	private String logSubLocality="";// Suburb
	private String logFeatureName="";
	private String logPremises="";
	private String logSubAdminArea="";
	private String logThoroughfare="";
	private String logSubThoroughfare="";
	private String logNeighbors="";
	private String logWards="";
	private String logPostalCode="";	
	private String logCountryCode="";	
	
	private String sharedParam="";// for url paramater
	
	private String errorCode="";// for server errors
	
	private String mainImageBase64;
	private String postCounter="";
	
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
	
	public Housing (){
		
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
	
	public boolean getFlagDisplayDetails() {
		return FlagDisplayDetails;
	}
	public void setFlagDisplayDetails(boolean flagDisplayDetails) {
		FlagDisplayDetails = flagDisplayDetails;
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
	public void setWebBody(String web) {
		this.WebBody = web;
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
	
	
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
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
	 * Creates an empty LocationInfo on first access and keeps it, so this getter never returns
	 * null; a later setHousingLocation(null) is undone on the next call.
	 */
	public LocationInfo getHousingLocation() {
		if (housingLocation==null){
			housingLocation= new LocationInfo();
		}
		return housingLocation;
	}
	public void setHousingLocation(LocationInfo housingLocation) {
		this.housingLocation = housingLocation;
	}
	public byte[][] getImages() {
		return images;
	}
	public void setImages(byte[][] images) {
		this.images = images;
	}

	/**
	 * When the start date is blank or only spaces, it is filled from
	 * Util.getCurrentGregorinDate(new Date()) and stored, so later calls return the same value
	 * instead of a fresh one. The field must not be null, because trim() is called on it.
	 */
	public String getStartDate() {
		if (startDate.trim().length()==0)
			startDate= Util.getCurrentGregorinDate(new Date());
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	/**
	 * A blank end date is derived from getStartDate() and _POST_DURATION (21) and then stored.
	 * Calling this can therefore also fill in the start date as a side effect.
	 */
	public String getEndDate() {
		if (endDate.trim().length()==0)
		endDate= Util.getGregorinFormattedDateFromToday(
				getStartDate(), _POST_DURATION);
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
	 * Joins imagesPath with the separator, with no leading separator; for example,
	 * {"a.jpg","b.jpg"} gives "a.jpg:LocalEvents:b.jpg". imagesPath starts null and must be set
	 * first, and an empty array gives "".
	 */
	public String  getImagesPathForSql(){
		String imgPath="";
		for(int i=0;i<imagesPath.length;i++){
			imgPath+=(i==0?"":textSeperator)+imagesPath[i];
		}		
		return imgPath;
	}
	/**
	 * Splits without a limit, so String.split drops trailing empty entries. For example,
	 * "a:LocalEvents:" gives one path, and "" gives one empty path. The array is rebuilt, so any
	 * earlier imagesPath is replaced.
	 */
	public void setImagesPathFromSql(String imgPathSql){
		String[] imgPath= imgPathSql.split(textSeperator);
		imagesPath = new String[imgPath.length];
		for(int i=0;i<imgPath.length;i++){
			imagesPath[i]=imgPath[i];
		}
	}

	public int getHousingCategoryID() {
		return categoryID;
	}
	public void setHousingCategoryID(int categoryID) {
		this.categoryID = categoryID;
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
	 * Encodes each bitmap as Util.BitmapToByteArray bytes and then as Base64 with NO_WRAP, so each
	 * result has no line breaks. The result keeps the order of bitmapImages. It returns null, not
	 * an empty array, when there are no bitmaps or the array is empty.
	 */
	public String [] getImagesBase64(){
		String [] temp = null;
		if (bitmapImages!=null && bitmapImages.length>0){
			temp = new String[bitmapImages.length];
			for(int i=0;i<bitmapImages.length;i++){
				temp[i]= Base64.encodeToString(Util.BitmapToByteArray(bitmapImages[i]),Base64.NO_WRAP);
			}
			return temp;					
		}
		
		return temp;
	}
	public void setMainImageBase64(String mainImageBase64){
		this.mainImageBase64=mainImageBase64;		
	}

	public String getMainImageBase64(){
		return this.mainImageBase64;		
	}
	
	/**
	 * Same join as getImagesDescForSql's path counterpart, but over imagesDesc, which also starts
	 * null and must be set first.
	 */
	public String  getImagesDescForSql(){
		String imgDesc="";
		for(int i=0;i<imagesDesc.length;i++){
			imgDesc+=(i==0?"":textSeperator)+imagesDesc[i];
		}
		return imgDesc;
	}
	/**
	 * Unlike setImagesPathFromSql, it splits with limit -1, so trailing empty descriptions are
	 * kept. For example, "x:LocalEvents:" gives {"x",""}, which keeps the description count
	 * matching the original even when the last image has no text.
	 */
	public void setImagesDescForSql(String imgDescSql){		
		String[] imgDesc= imgDescSql.split(textSeperator,-1);
		imagesDesc = new String[imgDesc.length];
		for(int i=0;i<imgDesc.length;i++){
			imagesDesc[i]=imgDesc[i];
		}
	}
	public String[] getImagesDesc() {
		return imagesDesc;
	}
	
	/**
	 * Returns a new Vector copy of imagesDesc, so adding to or removing from the list leaves the
	 * array unchanged; imagesDesc must be non-null.
	 */
	public List<String> getImageDescAsList() {
		
		List<String>vect= new Vector<String>();
		for(int i=0;i<imagesDesc.length;i++){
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
	/**
	 * The index is capped only when bitmaps are present, and the cap is the bitmap count itself.
	 * For example, with 3 bitmaps, 5 is stored as 3 while 2 stays 2. Negative values and all
	 * values set while bitmapImages is null are stored unchanged.
	 */
	public void setMainImage(int mainImage) {
		if (null!=bitmapImages && mainImage>bitmapImages.length )
			this.mainImage = bitmapImages.length;
		else
			this.mainImage = mainImage;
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
	
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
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

	
	public int getBedrooms() {
		return bedrooms;
	}
	public void setBedrooms(int bedrooms) {
		this.bedrooms = bedrooms;
	}
	public int getWashrooms() {
		return washrooms;
	}
	public void setWashrooms(int washrooms) {
		this.washrooms = washrooms;
	}
	public int getIsFurnished() {
		return isFurnished;
	}
	public void setIsFurnished(int isFurnished) {
		this.isFurnished = isFurnished;
	}
	public int getIsPetFriendly() {
		return isPetFriendly;
	}
	public void setIsPetFriendly(int isPetFriendly) {
		this.isPetFriendly = isPetFriendly;
	}
	public int getHousingPostedBy() {
		return housingPostedBy;
	}
	public void setHousingPostedBy(int housingPostedBy) {
		this.housingPostedBy = housingPostedBy;
	}
	public double getSize() {
		return size;
	}
	public void setSize(double size) {
		this.size = size;
	}
	public int getSizeStandard() {
		return sizeStandard;
	}
	public void setSizeStandard(int sizeStandard) {
		this.sizeStandard = sizeStandard;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getHousingTypeID() {
		return typeID;
	}
	public void setHousingTypeID(int typeID) {
		this.typeID = typeID;
	}
	
	/**
	 * Finds the position whose index entry equals the given code, ignoring case, in the index
	 * array for housing type 1 (rent), type 2 (sale), or any other type (other). For example, if
	 * the rent index array is {"4","7"}, code 7 gives 1.
	 */
	public static int getCategoryPos(Activity activity,int pHousingTypeID, int pCategoryIndexVal ){
		String[] categoriesIndex;
		
		switch (pHousingTypeID) {
		case 1: categoriesIndex = activity.getResources().getStringArray(R.array.housing_rent_category_index);
			break;
		case 2: categoriesIndex = activity.getResources().getStringArray(R.array.housing_sale_category_index);
			break;
		default: categoriesIndex = activity.getResources().getStringArray(R.array.housing_other_category_index);
			break;

		}
		for(int i=0;i<categoriesIndex.length ;i++){
			if (categoriesIndex[i].equalsIgnoreCase(""+pCategoryIndexVal)){
				return i;
			}
		}
		
		// A code that is not found also returns 0, which cannot be told apart from a match at the
		// first position.
		return 0;
	}
	/**
	 * Returns the label at pos from the category array for the housing type. Unlike
	 * getCategoryPos, type 0 returns "" here instead of using the "other" array, and so does any
	 * negative pos. A pos at or past the array length throws ArrayIndexOutOfBoundsException.
	 */
	public static String getCategoryDesc(Activity activity,int pHousingTypeID, int pos ){
		String[] categories;
		String val="";
		
		if (pos<0 || pHousingTypeID ==0)
			return  val;
		
		switch (pHousingTypeID) {
		case 1: categories = activity.getResources().getStringArray(R.array.housing_rent_category);
				val= categories[pos];
			break;
		case 2: categories = activity.getResources().getStringArray(R.array.housing_sale_category);
				val= categories[pos]; 
			break;
		default: categories = activity.getResources().getStringArray(R.array.housing_other_category);
			val= categories[pos];
			break;

		}
		
		return  val;
	}
	
	/**
	 * The reverse of getCategoryPos: reads the index entry at pos and parses it as an int. Type 0
	 * or a negative pos gives 0. An out-of-range pos throws ArrayIndexOutOfBoundsException, and a
	 * non-numeric entry throws NumberFormatException.
	 */
	public static int getCategoryCode(Activity activity,int pHousingTypeID, int pos ){
		String[] categoriesIndex;
		int val=0;
		
		if (pos<0 || pHousingTypeID ==0)
			return  val;
		
		switch (pHousingTypeID) {
		case 1: categoriesIndex = activity.getResources().getStringArray(R.array.housing_rent_category_index);
			val= Integer.parseInt( categoriesIndex[pos]);
			break;
		case 2: categoriesIndex = activity.getResources().getStringArray(R.array.housing_sale_category_index);
			val= Integer.parseInt( categoriesIndex[pos]);
			break;
		default: categoriesIndex = activity.getResources().getStringArray(R.array.housing_other_category_index);
			val= Integer.parseInt( categoriesIndex[pos]);
			break;

		}
		
		return  val;
	}

}

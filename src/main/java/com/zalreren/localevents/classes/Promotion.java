/*
 * Holds one promotion post as a mutable bean: text, contact details, dates, discount range,
 * category and language, images, and a set of log fields holding location and device values, all
 * read and written through plain getters and setters. The constructor sets every String except
 * mainImageBase64 to an empty string and every number to zero, except mainImage, which starts at
 * -1. It also creates a PaidItem, so getPaidPost returns an object until a setter replaces it.
 * Image paths and descriptions are kept as arrays and converted to and from one delimited string
 * by the ...ForSql methods, which join and split on textSeperator. Bitmaps can be exported as
 * Base64 strings, and the location object is created on first read.
 */
package com.zalreren.localevents.classes;

import android.graphics.Bitmap;
import android.util.Base64;

import com.zalreren.localevents.util.Util;

import java.util.List;
import java.util.Vector;

public class Promotion {
	
	/**
	 * These limits are public static and not final, so all instances share them and any code can
	 * change them at run time.
	 */
	public static int _MAXLENTGH_SUBJECT=500;
	public static int _MAXLENTGH_BODY=3000;
	public static int _MAXLENTGH_TAG=200;
	public static int _MAXLENTGH_CONTACT=200;
	public static int _MAXLENTGH_EMAIL=500;
	public static int _MAXLENTGH_WEBSITE=500;
	public static int _MAXLENTGH_DISCOUNT=2;
	public static int _MAXLENTGH_PRICE=450;
	public static int _POST_DURATION=21;
	private int ID;
	private int ownerID;
	private String subject;
	private String body;
	private String WHBody;
	private String WebBody;
	private String tel;
	private String email;
	private String website;
	private String price;
	private String logFeatureName;
	private String logPremises;
	private String logSubAdminArea;
	private String logThoroughfare;
	private String logSubThoroughfare;
	private String logNeighbors;
	private String logWards;
	private String logPostalCode ;
	private String logProvince;
	private String logSubLocality;
	private String tag;
	private String loginEmail;
	private String loginGuid;
	private String logLat;
	private String logLng;
	private String logMachineKey;
	private String logCountry;
	private String logCountryCode;
	private String logCity;
	private int categoryID;
	private int discountFrom;
	private int discountTo;
	private int languageID;
	private String languageCode;
	private String startDate;
	private String endDate;
	private String startDisplayDate;
	private int FlagDisplayAddress;
	/**
	 * Raw image bytes, one array per image. The field is package-private, so classes in this
	 * package can reach it without the accessors.
	 */
	byte[][] images;
	private String nickname;
	private String TimeStamp;
	/**
	 * Position of the main image. The constructor's -1 means none is chosen, and setMainImage caps
	 * larger values against the bitmap count.
	 */
	private int mainImage;
	private Bitmap[] bitmapImages;
	private String[] imagesPath;
	private String[] imagesDesc;
	/**
	 * Kept apart from the arrays: setImageCount stores any value, and nothing here compares it
	 * with the images, bitmapImages, imagesPath or imagesDesc lengths.
	 */
	private int imageCount;
	/**
	 * Unlike the other String fields, the constructor does not set this one, so getMainImageBase64
	 * returns null until it is set.
	 */
	private String mainImageBase64;
	private String errorCode;
	private String sharedParam;
	private String postCounter;
	private String video;
	private int listPosition;
	private PaidItem paidPost; 
	
	private String OGHtmlList;
	
	/**
	 * Left null by the constructor. getPromotionLocation creates it on first read, while
	 * setPromotionLocation can store null again.
	 */
	private LocationInfo promoLocation; 
	
	/**
	 * May be null: the constructor sets null and nothing here allocates it.
	 */
	private Comment[] comments;
	/**
	 * Delimiter for the ...ForSql join and split methods. String.split reads it as a regular
	 * expression, but it holds only letters and colons, so it matches literally. A path or
	 * description that itself contains this text would come back as extra entries.
	 */
	public final String textSeperator=":LocalEvents:";
	
	/**
	 * Gives fields starting values so their getters return empty strings or zeros. The image
	 * arrays, comments, promoLocation and mainImageBase64 are the exceptions and start as null.
	 */
	public Promotion(){
		listPosition=0;
		paidPost = new PaidItem();
		ID=0;
		ownerID=0;
		images=null;
		bitmapImages=null;
		imagesPath=null;
		imagesDesc=null;
		imageCount=0;
		mainImage=-1;
		subject="";
		body="";
		WHBody="";
		WebBody="";
		tel="";
		email="";
		website="";
		price="";
		tag="";
		categoryID=0;
		discountFrom=0;
		discountTo=0;
		languageID=0;
		languageCode="";
		startDate="";
		endDate="";
		startDisplayDate="";
		promoLocation=null;
		FlagDisplayAddress=0;
		nickname="";
		TimeStamp="";
		comments=null;
		listPosition=0;
		video="";
		OGHtmlList="";
		loginEmail="";
		loginGuid="";


		logLat="";
		logLng="";
		logMachineKey="";
		logCountry="";
		logProvince="";
		logCity="";
		logSubLocality="";
		logFeatureName="";
		logPremises="";
		logSubAdminArea="";
		logThoroughfare="";
		logSubThoroughfare="";
		logNeighbors="";
		logWards="";
		logPostalCode ="";
		logCountryCode="";
		sharedParam="";
		errorCode="";
		postCounter="";
		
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
	 * Creates an empty LocationInfo on first read and keeps it, so callers get a non-null object
	 * and their changes to it stay on this promotion.
	 */
	public LocationInfo getPromotionLocation() {
		if(promoLocation==null)promoLocation=new LocationInfo();
		return promoLocation;
	}
	public void setPromotionLocation(LocationInfo promoLocation) {
		this.promoLocation = promoLocation;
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
	
	public String[] getImagesPath() {
		return imagesPath;
	}
	public void setImagesPath(String[] imagesPath) {
		this.imagesPath = imagesPath;
	}
	/**
	 * Joins imagesPath with textSeperator between entries and none before the first. For example,
	 * {"a.jpg","b.jpg"} gives "a.jpg:LocalEvents:b.jpg", and an empty array gives "". imagesPath
	 * must be set first, because a null array throws NullPointerException at .length.
	 */
	public String getImagesPathForSql(){
		String imgPath="";
		for(int i=0;i<imagesPath.length;i++){
			imgPath+=(i==0?"":textSeperator)+imagesPath[i];
		}
		return imgPath;
	}
	
	/**
	 * Splits with no limit, so trailing empty entries are dropped: "a:LocalEvents:b:LocalEvents:"
	 * yields {"a","b"}, while an empty input yields {""}, one entry. A null argument throws
	 * NullPointerException.
	 */
	public void setImagesPathFromSql(String imgPathSql){
		String [] imgPath=imgPathSql.split(textSeperator);
		imagesPath=new String[imgPath.length];
		for(int i=0;i<imgPath.length;i++){
			imagesPath[i]=imgPath[i];
		}

	}
	public int getCategoryID() {
		return categoryID;
	}
	
	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}
	public int getDiscountFrom() {
		return discountFrom;
	}
	public void setDiscountFrom(int discountFrom) {
		this.discountFrom = discountFrom;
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
	 * Returns null when bitmapImages is null or empty. Otherwise it returns one string per bitmap,
	 * in the same order: Util.BitmapToByteArray turns each bitmap into bytes, which are
	 * Base64-encoded with NO_WRAP so the strings have no line breaks.
	 */
	public String[] getImagesBase64(){
		String [] temp=null;	
		if(bitmapImages!=null && bitmapImages.length>0){
			temp=new String[bitmapImages.length];
			for(int i=0;i<bitmapImages.length;i++){
				temp[i]=Base64.encodeToString(Util.BitmapToByteArray(bitmapImages[i]), Base64.NO_WRAP);
			}
			return temp;
		}
		return temp;
	}
	public void setMainImageBase64(String mainImageBase64) {
		this.mainImageBase64 = mainImageBase64;
	}
	
	public String getMainImageBase64() {
		return mainImageBase64;
	}
	
	
	/**
	 * Same join as getImagesPathForSql but over imagesDesc; a null imagesDesc throws
	 * NullPointerException.
	 */
	public String getImagesDescForSql(){
		String imgDesc="";
		for(int i=0;i<imagesDesc.length;i++){
			imgDesc+=(i==0?"":textSeperator)+imagesDesc[i];
		}
		return imgDesc;
	}
	
	public void setImagesDescForSql(String imgDescSql){
		
// The -1 limit keeps trailing empty strings, unlike setImagesPathFromSql: "x:LocalEvents:" yields
// {"x",""}, so an empty last description still keeps its own slot.
String [] imgDesc=imgDescSql.split(textSeperator, -1);
imagesDesc=new String[imgDesc.length];
for(int i=0;i<imgDesc.length;i++){
	imagesDesc[i]=imgDesc[i];
}

	}
	
	public String[] getImagesDesc() {
		return imagesDesc;
	}
	
	/**
	 * Copies into a new Vector, so later changes to the list leave imagesDesc untouched.
	 * imagesDesc must be non-null.
	 */
	public List<String> getImageDescAsList(){
		List<String> vect=new Vector<String>();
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
	public void setMainImage(int mainImage) {
		// Caps the value only when bitmaps exist: with 3 bitmaps, 7 becomes 3 and 2 stays 2. No
		// lower bound is applied, and when bitmapImages is null any value is stored.
		if(this.bitmapImages!=null && mainImage>this.bitmapImages.length)this.mainImage=this.bitmapImages.length;
		else this.mainImage = mainImage;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		this.ID = iD;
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

	public int getDiscountTo() {
		return discountTo;
	}

	public void setDiscountTo(int discountTo) {
		this.discountTo = discountTo;
	}


	
}

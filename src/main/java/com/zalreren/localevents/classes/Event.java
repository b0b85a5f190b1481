/*
 * Event is a mutable holder for one listing. It carries the listing's text, contact details,
 * dates, location, comments and login values, plus a set of "log" location strings. Images exist
 * side by side as raw bytes, bitmaps, paths, descriptions and one main-image Base64 string, and
 * none of these is derived from another. Paths and descriptions can be flattened into a single
 * string joined by textSeperator and split back. The static helpers link a category's numeric
 * sub-category code, its position in a string-array resource and its label, so the paired resource
 * arrays must keep the same order.
 */
package com.zalreren.localevents.classes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;

import com.zalreren.localevents.R;
import com.zalreren.localevents.util.Util;

import java.util.List;
import java.util.Vector;

public class Event 
{
	/**
	 * These limits are public, static and not final, so any code can change them at runtime. None
	 * of the setters below checks a value against them.
	 */
	public static int _MAXLENTGH_SUBJECT = 500;
	public static int _MAXLENTGH_BODY = 3000;
	public static int _MAXLENTGH_TAG = 200;
	public static int _MAXLENTGH_CONTACT = 200;
	public static int _MAXLENTGH_EMAIL = 500;
	public static int _MAXLENTGH_WEBSITE = 500;
	public static int _MAXLENTGH_PRICE = 450;
	public static int _POST_DURATION = 21;
	
	/**
	 * This marker joins and splits the image path and description lists. String.split reads it as
	 * a regular expression, but it contains only letters and colons, so it matches literally.
	 * Adding regex metacharacters would change how stored strings split.
	 */
	public final String textSeperator = ":LocalEvents:";
	
	private int listPosition = 0;
	/**
	 * This field is created when it is declared rather than in the constructor, so getPaidPost is
	 * non-null unless setPaidPost(null) is called.
	 */
	private PaidItem paidPost = new PaidItem();
	private int ID;
	private int ownerID;
	/**
	 * Unlike the other fields this one is package-private, so classes in the same package can
	 * replace the array without the setter.
	 */
	byte[][] images;
	private Bitmap[] bitmapImages;
	private String[] imagesPath;
	private String[] imagesDesc;
	private String mainImageBase64;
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
	private int categoryID;
	private int languageID;
	private String languageCode;
	private String startDate;
	private String endDate;
	private String startDisplayDate;
	private String startTime;
	private String endTime;
	private LocationInfo eventLocation;
	private String nickname;
	private String TimeStamp;
	private Comment[] comments;
	private String video;
	private String OGHtmlList;
	
	private String loginEmail;
	private String loginGuid;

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
	private String sharedParam;
	private String errorCode;
	private String postCounter;

	/**
	 * Text fields start as empty strings, so their getters return "" rather than null on a fresh
	 * object. The image arrays, eventLocation and comments stay null, and mainImageBase64 is never
	 * assigned here, so it also starts null.
	 */
	public Event()
	{
		ID = 0;
		ownerID = 0;
		images = null;
		bitmapImages = null;
		imagesPath = null;
		imagesDesc = null;
		imageCount = 0;
		// The value -1 lies outside every array index and marks that no main image has been chosen
		// yet.
		mainImage = -1;
		subject = "";
		body = "";
		WHBody = "";
		WebBody = "";
		tel = "";
		email = "";
		website = "";
		price = "";
		tag = "";
		categoryID = 0;
		languageID = 0;
		languageCode = "";
		startDate = "";
		endDate = "";
		startDisplayDate = "";
		startTime = "";
		endTime = "";
		// This stays null on purpose: getEventLocation creates the object on first access.
		this.eventLocation = null;
		nickname = "";
		TimeStamp = "";
		// getComments returns null until setComments is called, so callers must check before
		// iterating.
		comments = null;
		
		listPosition = 0;
		video = "";
		
		OGHtmlList = "";
		
		loginEmail = "";
		loginGuid = "";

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
		logPostalCode="";
		logCountryCode="";
		
		sharedParam = "";
		errorCode = "";
		postCounter = "";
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

	/**
	 * The getter returns the stored instance itself, so changes a caller makes to it show up in
	 * this event.
	 */
	public PaidItem getPaidPost() {
		return paidPost;
	}

	public void setPaidPost(PaidItem paidPost) {
		this.paidPost = paidPost;
	}

	public int getImageCount() {
		return imageCount;
	}

	/**
	 * The count is stored independently of the image arrays and is not updated when they change,
	 * so it can disagree with their lengths.
	 */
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
	 * The location is created lazily on first access and reused afterwards, so later calls share
	 * the same instance. After setEventLocation(null), the next call creates a fresh empty
	 * LocationInfo.
	 */
	public LocationInfo getEventLocation() 
	{
		if (this.eventLocation == null) 
		{
			this.eventLocation = new LocationInfo();
		}
		
		return eventLocation;
	}

	public void setEventLocation(LocationInfo eventLocation) {
		this.eventLocation = eventLocation;
	}

	/**
	 * The array is returned directly rather than copied, so edits to its elements change this
	 * event's data.
	 */
	public byte[][] getImages() 
	{
		return images;
	}

	public void setImages(byte[][] values) 
	{
		this.images = values;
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

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String[] getImagesPath() 
	{
		return imagesPath;
	}

	public void setImagesPath(String[] values) 
	{
		this.imagesPath = values;
	}
	
	/**
	 * setImagesPath or setImagesPathFromSql must run first, because the constructor leaves
	 * imagesPath null and the loop reads its length. For example, {"a.jpg","b.jpg"} gives
	 * "a.jpg:LocalEvents:b.jpg", and an empty array gives "".
	 */
	public String getImagesPathForSql()
	{
		String imgPath = "";
		
		for(int i = 0; i < imagesPath.length; i++)
		{
			// The separator goes before every element except the first, so it appears only between
			// entries and never at either end.
			imgPath = imgPath + (i == 0? "" : textSeperator) + imagesPath[i];
		}
		
		return imgPath;
	}
	
	public void setImagesPathFromSql(String values)
	{
		// With no limit argument, split drops trailing empty strings, so "a:LocalEvents:" yields
		// just ["a"]. setImagesDescForSql passes -1 so it can keep trailing empty entries.
		String[] imgPath = values.split(textSeperator);
		// Copying into a new array has the same effect as keeping the split result; either way the
		// field ends up with exactly one entry per piece.
		this.imagesPath = new String[imgPath.length];
		
		for(int i = 0; i < imgPath.length; i++)
		{
			imagesPath[i] = imgPath[i];
		}
	}
	
	public int getCategoryID() 
	{
		return categoryID;
	}

	public void setCategoryID(int values) 
	{
		this.categoryID = values;
	}

	public int getLanguageID() 
	{
		return languageID;
	}

	public void setLanguageID(int values) 
	{
		this.languageID = values;
	}

	public Bitmap[] getBitmapImages() 
	{
		return bitmapImages;
	}

	public void setBitmapImages(Bitmap[] values) 
	{
		this.bitmapImages = values;
	}
	
	/**
	 * Returns null when the bitmap array is null or empty. Otherwise each bitmap is turned into
	 * bytes by Util.BitmapToByteArray and then into Base64 without line breaks, giving one string
	 * per bitmap in the same order. The result does not use the images byte array or
	 * mainImageBase64.
	 */
	public String[] getImagesBase64()
	{
		String[] temp = null;
		
		if(bitmapImages != null && bitmapImages.length > 0)
		{
			temp = new String[bitmapImages.length];
			
			for(int i = 0; i < bitmapImages.length; i++)
			{
				temp[i] = Base64.encodeToString(Util.BitmapToByteArray(bitmapImages[i]), Base64.NO_WRAP);
			}
		}
		
		return temp;
	}

	/**
	 * This string is stored as given and is not checked against the bitmap array or mainImage.
	 */
	public void setMainImageBase64(String values) 
	{
		this.mainImageBase64 = values;
	}
	
	
	public String getMainImageBase64() 
	{
		return mainImageBase64;
	}

	/**
	 * Joins the descriptions the same way getImagesPathForSql joins paths, and it needs imagesDesc
	 * to be non-null. For example, {"front",""} becomes "front:LocalEvents:".
	 */
	public String getImagesDescForSql()
	{
		String imgDesc = "";
		
		for(int i = 0; i < imagesDesc.length; i++)
		{
			imgDesc = imgDesc + (i == 0? "" : textSeperator) + imagesDesc[i];
		}
		
		return imgDesc;
	}
	
	public void setImagesDescForSql(String values)
	{
		// The -1 limit keeps trailing empty pieces, so "front:LocalEvents:" splits back into
		// ["front",""]. This keeps blank descriptions in step with their image positions.
		String[] imgDesc = values.split(textSeperator,-1);
		this.imagesDesc = new String[imgDesc.length];
		
		for(int i = 0; i < imgDesc.length; i++)
		{
			imagesDesc[i] = imgDesc[i];
		}
	}
	
	/**
	 * The live array is returned, so a caller that changes it also changes this event.
	 */
	public String[] getImagesDesc() 
	{
		return imagesDesc;
	}

	
	/**
	 * The result is a new Vector filled element by element, so adding to or removing from the list
	 * leaves imagesDesc unchanged. imagesDesc must be non-null.
	 */
	public List<String> getImageDescAsList()
	{
		Vector<String> vect = new Vector<String>();
				
		for(int i = 0; i < imagesDesc.length; i++)
		{
			vect.add(imagesDesc[i]);
		}
	
		return vect;
	}

	
	public void setImagesDesc(String[] values) 
	{
		this.imagesDesc = values;
	}
	
	public int getMainImage() 
	{
		return mainImage;
	}

	/**
	 * The value is capped only from above, and only when bitmaps are already set, so call
	 * setBitmapImages first for the cap to apply. With 3 bitmaps, 5 is stored as 3 and 3 stays 3.
	 * Negative values and any value set while bitmapImages is null are stored unchanged.
	 */
	public void setMainImage(int values) 
	{
		if(bitmapImages!=null && values > bitmapImages.length){
			this.mainImage = bitmapImages.length;
		}else{
			this.mainImage = values;
		}
	}

	public int getID() 
	{
		return ID;
	}

	public void setID(int iD) 
	{
		ID = iD;
	}

	public String getSubject() 
	{
		return subject;
	}

	public void setSubject(String subject) 
	{
		this.subject = subject;
	}

	public String getBody() 
	{
		return body;
	}

	public void setBody(String body) 
	{
		this.body = body;
	}

	public String getTel() 
	{
		return tel;
	}

	public void setTel(String tel) 
	{
		this.tel = tel;
	}

	public String getEmail() 
	{
		return email;
	}

	public void setEmail(String email) 
	{
		this.email = email;
	}

	public String getWebsite() 
	{
		return website;
	}

	public void setWebsite(String website) 
	{
		this.website = website;
	}

	public String getTag() 
	{
		return tag;
	}

	public String getPrice() 
	{
		return price;
	}

	public void setPrice(String price) 
	{
		this.price = price;
	}

	public void setTag(String tag) 
	{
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

	
	//Static methods
	public static int getSubCategoryPos(Activity activity, int pCategoryID, int pSubCategoryIndexVal)
	{
		// The result stays 0 when no entry matches, so an unknown code maps to the first
		// sub-category position.
		int position = 0;
		String[] subCategoriesIndex;
		
		//selecting the sub-category codes of the category
		switch (pCategoryID) {
		// Category 1 reads the sell arrays and 2 the service arrays. Every other ID, including 0,
		// falls through to the buy arrays.
		case 1:
			subCategoriesIndex = activity.getResources().getStringArray(R.array.sell_sub_category_index);
			break;
			
		case 2:
			subCategoriesIndex = activity.getResources().getStringArray(R.array.service_sub_category_index);
			break;
			
		default:
			subCategoriesIndex = activity.getResources().getStringArray(R.array.buy_sub_category_index);
			break;
		}
		
		
		for(int i = 0; i < subCategoriesIndex.length; i++)
		{
			// The int is compared in its decimal string form and the first matching entry wins.
			// For example, code 7 matches an entry "7", while an entry "07" would not match.
			if(subCategoriesIndex[i].equalsIgnoreCase(pSubCategoryIndexVal + ""))
			{
				position = i;
				break;
			}
		}
		
		return position;
	}
	
	public static String getSubCategoryDesc(Activity activity, int pCategoryID, int pos)
	{
		// Returns "" when pos is negative or the category is 0, without reading any resource. Note
		// that getSubCategoryPos does read the buy array for category 0.
		String subcategoryDesc = "";
		
		//getting the sub-category description
		if(pos >= 0 && pCategoryID != 0){
			// pos must be below the chosen array's length, or the array access throws
			// ArrayIndexOutOfBoundsException. Positions from getSubCategoryPos always fit,
			// provided each label array is as long as its index array.
			switch (pCategoryID) {
			case 1:
				subcategoryDesc = activity.getResources().getStringArray(R.array.sell_sub_category)[pos];
				break;
			case 2:
				subcategoryDesc = activity.getResources().getStringArray(R.array.service_sub_category)[pos];
				break;
			default:
				subcategoryDesc = activity.getResources().getStringArray(R.array.buy_sub_category)[pos];
				break;
			}
		}
		
		return subcategoryDesc;
	}
	
	public static int getSubCategoryCode(Activity activity, int pCategoryID, int pos)
	{
		// Returns 0 when pos is negative or the category is 0.
		int subcategoryCode = 0;
		
		//getting the sub-category code
		if(pos >= 0 && pCategoryID != 0){
			// This reverses getSubCategoryPos. If the sell index array held {"10","11"}, code 11
			// would give position 1, and position 1 would give back 11. Integer.parseInt throws
			// NumberFormatException if the selected entry is not a whole number.
			switch (pCategoryID) {
			case 1:
				subcategoryCode = Integer.parseInt(activity.getResources().getStringArray(R.array.sell_sub_category_index)[pos]);
				break;
			case 2:
				subcategoryCode = Integer.parseInt(activity.getResources().getStringArray(R.array.service_sub_category_index)[pos]);
				break;
			default:
				subcategoryCode = Integer.parseInt(activity.getResources().getStringArray(R.array.buy_sub_category_index)[pos]);
				break;
			}
		}
		
		return subcategoryCode;
	}
	

}

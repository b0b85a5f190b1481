/*
 * Carries one news item's subject, bodies, tag, ids, media references, comments and a set of
 * location and login strings, mostly through plain getters and setters. A few methods transform
 * data: image paths and descriptions can be flattened into one string joined by textSeperator and
 * split back. Bitmaps can be encoded to Base64 strings, and the main-image index is capped against
 * the bitmap array. The location object is created lazily on first read, and setBitmapImages has
 * to run before setMainImage for the cap to apply, because the cap is skipped while there are no
 * bitmaps.
 */
package com.zalreren.localevents.classes;

import android.graphics.Bitmap;
import android.util.Base64;

import com.zalreren.localevents.util.Util;

import java.util.List;
import java.util.Vector;

public class News {

	/**
	 * Public and static but not final, so any code can reassign these limits; nothing in this
	 * class checks Subject, Body or Tag against them.
	 */
	public static int _MAXLENTGH_SUBJECT = 500;
	public static int _MAXLENTGH_BODY = 3000;
	public static int _MAXLENTGH_TAG = 200;

	/**
	 * Joins and splits the image path and description strings; String.split reads it as a regular
	 * expression, which here matches literally because it holds only letters and colons.
	 */
	public final String textSeperator = ":LocalEvents:";

	private int listPosition = 0;
	/**
	 * Starts as an empty PaidItem, so getPaidPost returns an object unless null is set.
	 */
	private PaidItem paidPost = new PaidItem();
	
	private int ID = 0;
	private int Owner_ID = 0;
	
	/**
	 * Has default package access, unlike the other fields, so classes in the same package can
	 * reach it directly.
	 */
	byte[][] Images = null;
	private Bitmap[] BitmapImages = null;
	private String[] ImagesPath = null;
	private String[] ImagesDesc = null;
	private int imageCount = 0;
	/**
	 * Starts at -1; setMainImage caps values against BitmapImages.
	 */
	private int MainImage = -1;
	
	/**
	 * Most string fields default to the empty string, but VideoPath, VoicePath, sharedParam and
	 * MainImageBase64 have no initializer and stay null until set.
	 */
	private String Subject = "";
	private String Body = "";
	private String WHBody = "";
	private String WebBody = "";
	
	private String Tag = "";
	private int CategoryID = 0;
	private int ImportanceID = 0;
	
	private int LanguageID = 0;
	private String languageCode = "";
	private int ParentID = 0;
	
	private String newsDate = "";	
	private LocationInfo newslocation = null;	

	private String Nickname = "";
	private String TimeStamp = "";
	
	private String VideoPath;
	private String VoicePath;
	
	private Comment[] Comments = null;
	
	private String sharedParam;

	
	private String video = "";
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
	
	
	private String MainImageBase64;

	private String OGHtmlList = "";
	

	private String logPostalCode = "";
	private String logCountryCode = "";
	private String postCounter = "";

	
	
	/**
	 * @return the OGHtmlList
	 */
	public String getOGHtmlList() {
		return OGHtmlList;
	}

	/**
	 * @param oGHtmlList
	 *            the OGHtmlList to set
	 */
	public void setOGHtmlList(String oGHtmlList) {
		OGHtmlList = oGHtmlList;
	}

	/**
	 * @return the video
	 */
	public String getVideo() {
		return video;
	}

	/**
	 * @param video
	 *            the video to set
	 */
	public void setVideo(String video) {
		this.video = video;
	}
	
	/**
	 * @return the listPosition
	 */
	public int getListPosition() {
		return listPosition;
	}

	/**
	 * @param listPosition
	 *            the listPosition to set
	 */
	public void setListPosition(int listPosition) {
		this.listPosition = listPosition;
	}
	
	/**
	 * @return the paidPost
	 */
	public PaidItem getPaidPost() {

		return paidPost;
	}

	/**
	 * @param paidPost
	 *            the paidPost to set
	 */
	public void setPaidPost(PaidItem paidPost) {
		this.paidPost = paidPost;
	}	

	/**
	 * Stored separately and not derived from Images or BitmapImages, so it holds whatever the last
	 * setImageCount call gave.
	 */
	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	/**
	 * @return the logCountryCode
	 */
	public String getLogCountryCode() {
		return logCountryCode;
	}

	/**
	 * @param logCountryCode
	 *            the logCountryCode to set
	 */
	public void setLogCountryCode(String logCountryCode) {
		this.logCountryCode = logCountryCode;
	}

	/**
	 * @return the postCounter
	 */
	public String getPostCounter() {
		return postCounter;
	}

	/**
	 * @param postCounter
	 *            the postCounter to set
	 */
	public void setPostCounter(String postCounter) {
		this.postCounter = postCounter;
	}

	public String getWebBody() {
		return WebBody;
	}

	public void setWebBody(String webBody) {
		this.WebBody = webBody;
	}

	public String getLanguageCode() {
		return this.languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getWHBody() {
		return this.WHBody;
	}

	public void setWHBody(String WHBody) {
		this.WHBody = WHBody;
	}

	public String getTimeStamp() {
		return this.TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.TimeStamp = timeStamp;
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

	public void setLogFeatureName(String featureName) {
		this.logFeatureName = featureName;
	}

	public String getLogPremises() {
		return logPremises;

	}

	public void setLogPremises(String premises) {
		this.logPremises = premises;
	}

	public String getLogSubAdminArea() {
		return logSubAdminArea;
	}

	public void setLogSubAdminArea(String subAdminArea) {
		this.logSubAdminArea = subAdminArea;
	}

	public String getLogThoroughfare() {
		return logThoroughfare;
	}

	public void setLogThoroughfare(String thoroughfare) {
		this.logThoroughfare = thoroughfare;
	}

	public String getLogSubThoroughfare() {
		return logSubThoroughfare;
	}

	public void setLogSubThoroughfare(String subThoroughfare) {
		this.logSubThoroughfare = subThoroughfare;
	}

	public String getLogNeighbors() {
		return logNeighbors;
	}

	public void setLogNeighbors(String neighbors) {
		this.logNeighbors = neighbors;
	}

	public String getLogWards() {
		return logWards;
	}

	public void setLogWards(String wards) {
		this.logWards = wards;
	}

	public String getLogPostalCode() {
		return logPostalCode;
	}

	public void setLogPostalCode(String postalCode) {
		this.logPostalCode = postalCode;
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
		return Comments;
	}

	public void setComments(Comment[] comments) {
		Comments = comments;
	}

	public String getNickname() {
		return Nickname;
	}

	public void setNickname(String nickname) {
		Nickname = nickname;
	}

	public String getVideoPath() {
		return VideoPath;
	}

	public void setVideoPath(String videoPath) {
		this.VideoPath = videoPath;
	}

	public String getVoicePath() {
		return VoicePath;
	}

	public void setVoicePath(String voicePath) {
		this.VoicePath = voicePath;
	}

	/**
	 * Creates an empty LocationInfo on first call and keeps it, so this never returns null;
	 * setting null makes the next call create a fresh one.
	 */
	public LocationInfo getNewslocation() {
		
		if (newslocation == null) {
			newslocation = new LocationInfo();
		}
		
		return newslocation;
	}

	public byte[][] getImages() {
		return Images;
	}

	public void setImages(byte[][] images) {
		Images = images;
	}

	public void setNewslocation(LocationInfo newslocation) {
		this.newslocation = newslocation;
	}

	public String getNewsDate() {
		return newsDate;
	}

	public void setNewsDate(String newsDate) {
		this.newsDate = newsDate;
	}

	public String[] getImagesPath() {
		return ImagesPath;
	}

	public void setImagesPath(String[] imagesPath) {
		ImagesPath = imagesPath;
	}

	/**
	 * Puts the separator only between paths, e.g. {"a","b"} gives "a:LocalEvents:b", and an empty
	 * array gives ""; ImagesPath must be set first, since its length is read.
	 */
	public String getImagesPathForSql() {
		String imgPath = "";

		for (int i = 0; i < ImagesPath.length; i++) {
			imgPath += (i == 0 ? "" : textSeperator) + ImagesPath[i];
		}
		return imgPath;
	}

	public void setImagesPathFromSql(String imgPathSql) {
		// Uses split without a limit, so trailing empty segments are dropped, and an empty input
		// yields one empty path rather than none.
		String[] imgPath = imgPathSql.split(textSeperator);

		ImagesPath = new String[imgPath.length];

		for (int i = 0; i < imgPath.length; i++) {
			ImagesPath[i] = imgPath[i];
		}

	}

	public int getCategoryID() {
		return CategoryID;
	}

	public void setCategoryID(int categoryID) {
		CategoryID = categoryID;
	}

	public int getImportanceID() {
		return ImportanceID;
	}

	public void setImportanceID(int importanceID) {
		ImportanceID = importanceID;
	}

	public int getLanguageID() {
		return LanguageID;
	}

	public void setLanguageID(int languageID) {
		LanguageID = languageID;
	}

	public int getParentID() {
		return ParentID;
	}

	public void setParentID(int parentID) {
		ParentID = parentID;
	}

	public Bitmap[] getBitmapImages() {
		return BitmapImages;
	}

	public void setBitmapImages(Bitmap[] bitmapImages) {
		BitmapImages = bitmapImages;
	}

	/**
	 * Encodes each bitmap through Util.BitmapToByteArray and Base64 with NO_WRAP, so no string
	 * contains line breaks; returns null, not an empty array, when there are no bitmaps.
	 */
	public String[] getImagesBase64() {

		String[] temp = null;

		if (BitmapImages != null && BitmapImages.length > 0) {

			temp = new String[BitmapImages.length];

			for (int i = 0; i < BitmapImages.length; i++) {
				temp[i] = Base64.encodeToString(
						Util.BitmapToByteArray(BitmapImages[i]), Base64.NO_WRAP);
			}

			return temp;
		} else {
			return temp;
		}
	}

	public void setMainImageBase64(String MainImageBase64) {

		this.MainImageBase64 = MainImageBase64;
	}

	public String getMainImageBase64() {

		return this.MainImageBase64;
	}

	/**
	 * Same joining as getImagesPathForSql but over ImagesDesc, which must be set first.
	 */
	public String getImagesDescForSql() {
		String imgDesc = "";

		for (int i = 0; i < ImagesDesc.length; i++) {
			imgDesc += (i == 0 ? "" : textSeperator) + ImagesDesc[i];
		}
		return imgDesc;
	}

	public void setImagesDescForSql(String imgDescSql) {
		// The -1 limit keeps trailing empty segments, so blank descriptions at the end survive:
		// "x:LocalEvents:" gives {"x",""}, where the plain split used for paths would give only
		// {"x"} and the count would shrink by one.
		String[] imgDesc = imgDescSql.split(textSeperator, -1);

		ImagesDesc = new String[imgDesc.length];

		for (int i = 0; i < imgDesc.length; i++) {
			ImagesDesc[i] = imgDesc[i];
		}

	}

	public String[] getImagesDesc() {
		return ImagesDesc;
	}

	/**
	 * Returns a fresh Vector holding the descriptions in order, so changes to it do not touch
	 * ImagesDesc.
	 */
	public List<String> getImageDescAsList() {

		List<String> vect = new Vector<String>();

		for (int i = 0; i < ImagesDesc.length; i++) {
			vect.add(ImagesDesc[i]);
		}

		return vect;
	}

	public void setImagesDesc(String[] imagesDesc) {
		ImagesDesc = imagesDesc;
	}

	public int getMainImage() {
		return MainImage;
	}

	/**
	 * Values above BitmapImages.length are lowered to that length, e.g. 5 with three bitmaps
	 * stores 3; values at or below the length, negatives included, are stored as given, and
	 * nothing is capped while BitmapImages is null.
	 */
	public void setMainImage(int mainImage) // relative to array of
											// BitmapImages
	{
		if (BitmapImages != null && mainImage > BitmapImages.length) {
			MainImage = BitmapImages.length;
		} else {
			MainImage = mainImage;
		}
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getOwner_ID() {
		return Owner_ID;
	}

	public void setOwner_ID(int owner_ID) {
		Owner_ID = owner_ID;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public String getBody() {
		return Body;
	}

	public void setBody(String body) {
		Body = body;
	}

	public String getTag() {
		return Tag;
	}

	public void setTag(String tag) {
		Tag = tag;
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

/*
 * Holds the fields of one news post as mutable properties: subject and text, an address split into
 * country code, province, city, postal code and two address lines, coordinates, a main image
 * index, a category ID, a username and a guid, plus two string arrays for images and their
 * descriptions. Every value is stored as a String, including the ones that look numeric. Each
 * getter and setter reads or writes exactly one field, with no checks or conversion, and no call
 * order is needed.
 */
package com.zalreren.localevents.classes;

public class NewsSoap {	
	/**
	 * Every scalar field starts as null, so a getter called before its setter returns null rather
	 * than an empty string.
	 */
	String pSubject = null, pNews = null,pCountryCode= null,pProvince= null,pCity= null,
		    pPostalCode= null,pAdd1= null,pAdd2= null,pLongitude= null,
		    pLatitude= null, pMainImageIndex= null,pNewsCategoryID= null,
		    pUsername= null,pGuid= null;
			 
	/**
	 * The arrays have no initializer, so they are also null until setpImages or setpImagesDesc
	 * runs; nothing here checks that the two arrays have matching lengths.
	 */
	String[] pImages, pImagesDesc;
	
	
	public String getpSubject() {
		return pSubject;
	}
	public void setpSubject(String pSubject) {
		this.pSubject = pSubject;
	}
	public String getpNews() {
		return pNews;
	}
	public void setpNews(String pNews) {
		this.pNews = pNews;
	}
	public String getpCountryCode() {
		return pCountryCode;
	}
	public void setpCountryCode(String pCountryCode) {
		this.pCountryCode = pCountryCode;
	}
	public String getpProvince() {
		return pProvince;
	}
	public void setpProvince(String pProvince) {
		this.pProvince = pProvince;
	}
	public String getpCity() {
		return pCity;
	}
	public void setpCity(String pCity) {
		this.pCity = pCity;
	}
	public String getpPostalCode() {
		return pPostalCode;
	}
	public void setpPostalCode(String pPostalCode) {
		this.pPostalCode = pPostalCode;
	}
	public String getpAdd1() {
		return pAdd1;
	}
	public void setpAdd1(String pAdd1) {
		this.pAdd1 = pAdd1;
	}
	public String getpAdd2() {
		return pAdd2;
	}
	public void setpAdd2(String pAdd2) {
		this.pAdd2 = pAdd2;
	}
	public String getpLongitude() {
		return pLongitude;
	}
	public void setpLongitude(String pLongitude) {
		this.pLongitude = pLongitude;
	}
	public String getpLatitude() {
		return pLatitude;
	}
	public void setpLatitude(String pLatitude) {
		this.pLatitude = pLatitude;
	}
	/**
	 * Returns the stored array itself, so changes a caller makes to its elements show up in this
	 * object; setpImages likewise keeps the caller's array rather than a copy.
	 */
	public String[] getpImages() {
		return pImages;
	}
	public void setpImages(String[] pImages) {
		this.pImages = pImages;
	}
	public String[] getpImagesDesc() {
		return pImagesDesc;
	}
	public void setpImagesDesc(String[] pImagesDesc) {
		this.pImagesDesc = pImagesDesc;
	}
	public String getpMainImageIndex() {
		return pMainImageIndex;
	}
	public void setpMainImageIndex(String pMainImageIndex) {
		this.pMainImageIndex = pMainImageIndex;
	}
	public String getpNewsCategoryID() {
		return pNewsCategoryID;
	}
	public void setpNewsCategoryID(String pNewsCategoryID) {
		this.pNewsCategoryID = pNewsCategoryID;
	}
	public String getpUsername() {
		return pUsername;
	}
	public void setpUsername(String pUsername) {
		this.pUsername = pUsername;
	}
	public String getpGuid() {
		return pGuid;
	}
	public void setpGuid(String pGuid) {
		this.pGuid = pGuid;
	}
}

/*
 * Holds one paid item's data as text properties: its ID, type, reference ID and item category ID,
 * plus a banner image, a value for whether that image exists, and a banner URL. Each property is
 * read and written by a plain getter and setter.
 */
package com.zalreren.localevents.classes;

import com.zalreren.localevents.util.MyEnums;

public class PaidItem {
	
	String PaidId = "";
	/**
	 * The type defaults to the integer value of MyEnums.PaidType.Free, turned into a String by
	 * concatenating it with an empty string, so an item whose type is never set reads as the free
	 * type; every other field starts as an empty string.
	 */
	String PaidType = MyEnums.PaidType.Free.getValue() + "";
	String PaidRefId = "";
	String PaidItemCategoryId = "";
	String PaidBannerImage = "";
	/**
	 * Kept as a String rather than a boolean, so whatever text is set is returned unchanged.
	 */
	String PaidBannerImageExist = "";
	String PaidBannerUrl = "";
	
	public String getPaidRefId() {
		return PaidRefId;
	}
	public void setPaidRefId(String paidRefId) {
		PaidRefId = paidRefId;
	}
	public String getPaidItemCategoryId() {
		return PaidItemCategoryId;
	}
	public void setPaidItemCategoryId(String paidItemCategoryId) {
		PaidItemCategoryId = paidItemCategoryId;
	}
	public String getPaidId() {
		return PaidId;
	}
	public void setPaidId(String paidId) {
		PaidId = paidId;
	}
	public String getPaidType() {
		return PaidType;
	}
	public void setPaidType(String paidType) {
		PaidType = paidType;
	}
	public String getPaidBannerImage() {
		return PaidBannerImage;
	}
	/**
	 * The parameter names say paidItem, but these setters write the banner image and banner URL
	 * fields.
	 */
	public void setPaidBannerImage(String paidItemImage) {
		PaidBannerImage = paidItemImage;
	}
	public String getPaidBannerUrl() {
		return PaidBannerUrl;
	}
	public void setPaidBannerUrl(String paidItemUrl) {
		PaidBannerUrl = paidItemUrl;
	}
	public String getPaidBannerImageExist() {
		return PaidBannerImageExist;
	}
	public void setPaidBannerImageExist(String paidBannerImageExist) {
		PaidBannerImageExist = paidBannerImageExist;
	}

}

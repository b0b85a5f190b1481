/*
 * Holds the data of one home screen post, set through its setters and read through its getters or,
 * for four fields, directly. Every String field starts as "" and Distance as 0, so a value that
 * was never set reads as empty rather than null. The class only stores what it is given and
 * converts nothing.
 */
package com.zalreren.localevents.classes;

/**
 * One post of a home screen strip. ID, ImageLink, PageUrl and Subject are read directly as well.
 */
public class HomePostItem {
	/**
	 * These four public fields are the same storage that their getters and setters use, so a
	 * direct write and a setter call have the same effect.
	 */
	public String ID = "";
	public String ImageLink = "";
	public String PageUrl = "";
	public String Subject = "";
	private String ImageLogoLink = "";
	private String ItemCategoryId = "";
	private String Body = "";
	private String PostCategoryId = "";
	private String THUMBNAILToBase64String = "";
	private String City = "";
	private String StartDate = "";
	/**
	 * Distance is the only numeric field; it is a double and is kept exactly as given.
	 */
	private double Distance = 0;

	public String getID() { return ID; }
	public void setID(String id) { ID = id; }
	public String getImageLink() { return ImageLink; }
	public void setImageLink(String imageLink) { ImageLink = imageLink; }
	public void setPageUrl(String pageUrl) { PageUrl = pageUrl; }
	public String getSubject() { return Subject; }
	public void setSubject(String subject) { Subject = subject; }
	public String getImageLogoLink() { return ImageLogoLink; }
	public void setImageLogoLink(String imageLogoLink) { ImageLogoLink = imageLogoLink; }
	public void setItemCategoryId(String itemCategoryId) { ItemCategoryId = itemCategoryId; }
	public String getBody() { return Body; }
	public void setBody(String body) { Body = body; }
	public String getPostCategoryId() { return PostCategoryId; }
	public void setPostCategoryId(String postCategoryId) { PostCategoryId = postCategoryId; }
	public String getTHUMBNAILToBase64String() { return THUMBNAILToBase64String; }
	public void setTHUMBNAILToBase64String(String thumbnail) { THUMBNAILToBase64String = thumbnail; }
	public String getCity() { return City; }
	public void setCity(String city) { City = city; }
	public String getStartDate() { return StartDate; }
	public void setStartDate(String startDate) { StartDate = startDate; }
	public double getDistance() { return Distance; }
	public void setDistance(double distance) { Distance = distance; }
}

/*
 * Holds one news feed entry as plain string fields plus a PaidItem, all read and written through
 * getters and setters.
 */
package com.zalreren.localevents.classes;

public class RSSNewsItem{
	/**
	 * Created with each item, so getPaidPost returns an object unless setPaidPost stores null.
	 */
	private PaidItem paidPost = new PaidItem();
	/**
	 * String fields start empty rather than null. They are package-private, so classes in this
	 * package may read or change them directly without the setters.
	 */
	String ID="";
	String Description = "";
	String Subject = "";
	String Link = "";
	String PublishDate = "";
	String ImageLink = "";
	String SourceImage = "";
	String CategoryId = "";
	String Direction ="";
	String SharedParam ="";
	
	public PaidItem getPaidPost() {
		return paidPost;
	}
	public void setPaidPost(PaidItem paidPost) {
		this.paidPost = paidPost;
	}
	public String getSharedParam() {
		return SharedParam;
	}
	public void setSharedParam(String sharedParam) {
		SharedParam = sharedParam;
	}
	public String getID() {
		return ID;
	}
	public void setCategoryId(String pCategoryId) {
		CategoryId = pCategoryId;
	}
	public String getCategoryId() {
		return CategoryId;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getSubject() {
		return Subject;
	}
	public void setSubject(String subject) {
		Subject = subject;
	}
	public String getLink() {
		return Link;
	}
	public void setLink(String link) {
		Link = link;
	}
	public String getPublishDate() {
		return PublishDate;
	}
	public void setPublishDate(String publishDate) {
		PublishDate = publishDate;
	}
	public String getImageLink() {
		return ImageLink;
	}
	public void setImageLink(String imageLink) {
		ImageLink = imageLink;
	}
	public String getSourceImage() {
		return SourceImage;
	}
	public void setSourceImage(String sourceImage) {
		SourceImage = sourceImage;
	}
	public String getDirection() {
		return Direction;
	}
	public void setDirection(String direction) {
		Direction = direction;
	}
}

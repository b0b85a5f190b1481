/*
 * Holds one pending post: an item type ID and a reference ID as ints, an image as raw bytes, and
 * text for the date, category, subject, body and WHBody. Each value is exposed through its own
 * getter and setter.
 */
package com.zalreren.localevents.classes;

public class PendingPostItem {
	/**
	 * Accessor names differ from the field names: getRefID and setRefID use REF_ID, and
	 * getItemTypeID and setItemTypeID use FK_ITEM_TYPE_ID.
	 */
	private int FK_ITEM_TYPE_ID = 0, REF_ID = 0;
	/**
	 * Only the image defaults to null; the ints start at 0 and the strings at empty.
	 */
	private byte[] IMAGE = null;
	private String DATE = "", CATEGORY = "", SUBJECT = "", BODY = "",WHBody= "";
	
	public int getRefID(){
		
		return REF_ID;
	}
	public void setRefID(int pREF_ID){
		
		REF_ID = pREF_ID;
	}
	public int getItemTypeID(){
		
		return FK_ITEM_TYPE_ID;
	}
	public void setItemTypeID(int pFK_ITEM_TYPE_ID){
		
		FK_ITEM_TYPE_ID = pFK_ITEM_TYPE_ID;
	}
	public String getCategory(){
		
		return CATEGORY;
	}
	public void setCategory(String pCategory){
		
		CATEGORY = pCategory;
	}
	public String getDate()
	{
		return DATE;
	}

	public void setDate(String pDate)
	{
		this.DATE = pDate;
	}

	public String getSubject(){
		
		return SUBJECT;
	}

	public void setSubject(String pSubject){
		
		SUBJECT = pSubject;
	}

	public String getBody()
	{
		
		return BODY;
	}

	public void setBody(String pBODY){
		
		BODY = pBODY;
	}
	
	/**
	 * Returns the stored byte array itself, not a copy.
	 */
	public byte[] getMainImage(){
		
		return IMAGE;		
	}

	public void setMainImage(byte[] pIMAGE){
		
		IMAGE = pIMAGE;
	}
	public String getWHBody(){		
		return WHBody;
	}

	public void setWHBody(String wHBody){
		WHBody = wHBody;
	}

}

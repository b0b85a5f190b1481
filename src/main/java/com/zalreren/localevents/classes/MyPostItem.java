/*
 * Plain holder for one post's fields, all kept as Strings exactly as set, with no validation or
 * conversion. The fields are package-private, so classes in the same package can read and write
 * them directly.
 */
package com.zalreren.localevents.classes;

public class MyPostItem {
	
	String ID;
	public String getEndDate() {
		return END_DATE;
	}
	public void setEndDate(String eND_DATE) {
		END_DATE = eND_DATE;
	}


	String END_DATE;
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}


	public String getItemCategoryId() {
		return FK_ITEM_CATEGORY_ID;
	}
	public void setItemCategoryId(String fK_ITEM_CATEGORY_ID) {
		FK_ITEM_CATEGORY_ID = fK_ITEM_CATEGORY_ID;
	}


	String FK_ITEM_CATEGORY_ID;

	String IMAGE;
	public String getImage() {
		return IMAGE;
	}
	public void setImage(String iMAGE) {
		IMAGE = iMAGE;
	}


	public String getSubject() {
		return SUBJECT;
	}
	public void setSubject(String sUBJECT) {
		SUBJECT = sUBJECT;
	}


	public String getBody() {
		return BODY;
	}
	public void setBody(String bODY) {
		BODY = bODY;
	}


	public String getDate() {
		return DATE;
	}
	public void setDate(String dATE) {
		DATE = dATE;
	}


	/**
	 * The active flag is a String, not a boolean; callers interpret its text.
	 */
	public String getIsActive() {
		return IS_ACTIVE;
	}
	public void setIsActive(String iS_ACTIVE) {
		IS_ACTIVE = iS_ACTIVE;
	}
	String SUBJECT;
	String BODY;

	String DATE;
	String IS_ACTIVE;
		
}

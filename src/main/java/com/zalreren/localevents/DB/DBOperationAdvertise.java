/*
 * Stores advertisements in the local SQLite table pending_ads and reads them back. Each method
 * opens its own database handle from the shared DBHandler and closes it before returning, so calls
 * do not depend on each other's order. Writes flatten an Advertise into column values, and reads
 * rebuild one from a fixed column order. Only rows with status 1 are returned by the readers. The
 * count, update and delete methods ignore status.
 */
package com.zalreren.localevents.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalreren.localevents.classes.Advertise;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access object that maps Advertise objects to rows of pending_ads and back.
 */
public class DBOperationAdvertise {
	
	/**
	 * Helper that supplies the readable and writable database handles; every method takes a fresh
	 * handle from it and closes that handle itself.
	 */
	DBHandler dbHandler;
	
	public DBOperationAdvertise(Context context){
		dbHandler = new DBHandler(context);
	}
	
	/**
	 * Inserts the advertise as a new pending row and returns the new row id, or -1 if the insert
	 * throws.
	 */
	public long addPendingAdvertise(Advertise pItem) {
		
		// Stays -1 when insertOrThrow fails, because the catch below leaves it untouched; callers
		// can test for -1 to detect a failed insert.
		long recID = -1;
		
		// Getting writable database as we want to write data
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		 
	    ContentValues values = new ContentValues();
	    
	    values.put("images_path"			,pItem.getImagesPathForSql());
	    values.put("images_desc"			,pItem.getImagesDescForSql());
	    values.put("main_image_index"		,pItem.getMainImage());
	    
	    // The main image content is stored only when there is at least one image path. In that
	    // case getMainImage() must be a valid index into getImagesBase64(). For example, with
	    // three images and a main index of 1, the second Base64 string is stored.
	    if (pItem.getImagesPathForSql().trim().length() > 0) {
	    	values.put("main_image_file"		,pItem.getImagesBase64()[pItem.getMainImage()]);
	    } else {
	    	// With no images, an empty string is stored instead of indexing into an empty array.
	    	values.put("main_image_file"		,"");
	    }
	    values.put("subject"				,pItem.getSubject());
	    values.put("body"					,pItem.getBody());
	    values.put("wh_body"				,pItem.getWHBody());
	    values.put("category_id"			,pItem.getCategoryID());
	    values.put("sub_category_id"		,pItem.getSubCategoryID());
	    values.put("product_type_id"		,pItem.getProductTypeID());
		values.put("tel"					,pItem.getTel());
	    values.put("email"					,pItem.getEmail());
	    values.put("website"				,pItem.getWebsite());
	    values.put("price"					,pItem.getPrice());
	    values.put("language_id"			,pItem.getLanguageID());
	    values.put("hashtag"				,pItem.getTag());
	    // Coordinates are stored as text by string concatenation, so 48.85 becomes "48.85". The
	    // readers turn it back into a double with Double.parseDouble.
	    values.put("latitude"				,pItem.getAdvertiseLocation().getLatitude()+"");
	    values.put("longitude"				,pItem.getAdvertiseLocation().getLongitude()+"");
	    values.put("display_address"		,pItem.getAdvertiseLocation().getUserConfirmedAddress());
	    values.put("flag_display_address"	,pItem.getFlagDisplayAddress());
	    values.put("post_start_date"		,pItem.getStartDate());
	    values.put("post_end_date"			,pItem.getEndDate());
	    values.put("post_counter"			,pItem.getPostCounter());
	    
	    // Marks every newly inserted row with status "1", the value that both readers filter on.
	    values.put("status"					,"1");
	    
	    // Inserting Row
	    try {
	    	recID = db.insertOrThrow("pending_ads", null, values);
	    }catch (Exception e){}
	    
	    // Closes the handle even when the insert failed.
	    db.close(); // Closing database connection	
	    return recID;
	}
	 
	
	 // Getting single advertise
	 public Advertise getPendingAdvertise(int id) {
	    // Returns the pending advertise with this _id and status 1. If there is no such row, it
	    // returns a blank Advertise, whose fields are left as the default constructor sets them.
	    SQLiteDatabase db = dbHandler.getReadableDatabase();
	    // The order of this column list fixes the numeric indexes read below, so any change here
	    // must be mirrored in the getString calls.
	    Cursor cursor = db.query("pending_ads", new String[] { "_id","images_path","images_desc","main_image_index","main_image_file","subject","body","wh_body","price","tel","email","website","category_id","sub_category_id","product_type_id","language_id","hashtag","latitude","longitude","display_address","flag_display_address","post_start_date","post_end_date","post_counter" }, "status=1 and _id=?",
	            new String[] { String.valueOf(id) }, null, null, null, null);
	    
	    Advertise advertise = new Advertise();
	    if (cursor != null) {
			cursor.moveToFirst();
			// Fills the object only when exactly one row matched. With zero rows the blank
			// Advertise is returned unchanged.
			if (cursor.getCount() == 1){
				// Numeric columns are read as strings and parsed. A null or non-numeric value here
				// would make Integer.parseInt throw NumberFormatException.
				advertise.setID(Integer.parseInt(cursor.getString(0)));													// _id
				advertise.setImagesPathFromSql(cursor.getString(1));													// images_path
				advertise.setImagesDescForSql(cursor.getString(2));														// images_desc
				advertise.setMainImage(Integer.parseInt(cursor.getString(3)));											// main_image_index
				advertise.setMainImageBase64(cursor.getString(4));														// main_image_file
				advertise.setSubject(cursor.getString(5));																// subject
				advertise.setBody(cursor.getString(6));																	// body
				advertise.setWHBody(cursor.getString(7));																// wh_body
				advertise.setPrice(cursor.getString(8));																// price
				advertise.setTel(cursor.getString(9));																	// telephone
				advertise.setEmail(cursor.getString(10));																// email	
				advertise.setWebsite(cursor.getString(11));																// website	
				advertise.setCategoryID(Integer.parseInt(cursor.getString(12)));										// category_id
				advertise.setSubCategoryID(Integer.parseInt(cursor.getString(13)));										// sub_category_id
				advertise.setProductTypeID(Integer.parseInt(cursor.getString(14)));										// product_type_id
				advertise.setLanguageID(Integer.parseInt(cursor.getString(15)));										// language_id
				advertise.setTag(cursor.getString(16));																	// hashtag
				// The location fields are set on the object returned by getAdvertiseLocation(),
				// not on a new location.
				advertise.getAdvertiseLocation().setLatitude(Double.parseDouble(cursor.getString(17)));					// latitude
				advertise.getAdvertiseLocation().setLongitude(Double.parseDouble(cursor.getString(18)));				// longitude
				advertise.getAdvertiseLocation().setUserConfirmedAddress(cursor.getString(19));							// display_address
				advertise.setFlagDisplayAddress(Integer.parseInt(cursor.getString(20)));								// flag_display_address
				advertise.setStartDate(cursor.getString(21));															// post_start_date
				advertise.setEndDate(cursor.getString(22));																// post_end_date
				advertise.setPostCounter(cursor.getString(23));															// post_counter
			} 
	    }
		cursor.close();
	    // return advertise
	    db.close();
	    return advertise;
	 }
	
	
	
	// Getting All Pending advertise
    public List<Advertise> getAllPendingadvertises() {
        // Returns every row with status 1, highest _id first. The list is empty when there are no
        // rows or when the query throws.
        List<Advertise> advertisesList = new ArrayList<Advertise>();
        // Select All Query
        String selectQuery = "SELECT  _id,images_path,images_desc,main_image_index,main_image_file,subject,body,wh_body,price,tel,email,website,category_id,sub_category_id,product_type_id,language_id,hashtag,latitude,longitude,display_address,flag_display_address,post_start_date,post_end_date,post_counter FROM pending_ads where status= 1 order by _id desc";
        SQLiteDatabase db = null; 
        Cursor cursor=null; 
        // If getting the database or running the query throws, cursor stays null. The loop is then
        // skipped and an empty list is returned.
        try{
            db = dbHandler.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
        }catch(Exception e){
        	
        }
 
        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
        	do {
        		// Once moveToFirst has succeeded this count is at least 1, so every row visited is
        		// converted.
        		if (cursor.getCount() > 0) {
	        		Advertise advertise = new Advertise();
					advertise.setID(Integer.parseInt(cursor.getString(0)));													// _id
					advertise.setImagesPathFromSql(cursor.getString(1));													// images_path
					advertise.setImagesDescForSql(cursor.getString(2));														// images_desc
					advertise.setMainImage(Integer.parseInt(cursor.getString(3)));											// main_image_index
					advertise.setMainImageBase64(cursor.getString(4));														// main_image_file
					advertise.setSubject(cursor.getString(5));																// subject
					advertise.setBody(cursor.getString(6));																	// body
					advertise.setWHBody(cursor.getString(7));																// wh_body
					advertise.setPrice(cursor.getString(8));																// price
					advertise.setTel(cursor.getString(9));																	// telephone
					advertise.setEmail(cursor.getString(10));																// email	
					advertise.setWebsite(cursor.getString(11));																// website	
					advertise.setCategoryID(Integer.parseInt(cursor.getString(12)));										// category_id
					advertise.setSubCategoryID(Integer.parseInt(cursor.getString(13)));										// sub_category_id
					advertise.setProductTypeID(Integer.parseInt(cursor.getString(14)));										// product_type_id
					advertise.setLanguageID(Integer.parseInt(cursor.getString(15)));										// language_id
					advertise.setTag(cursor.getString(16));																	// hashtag
					advertise.getAdvertiseLocation().setLatitude(Double.parseDouble(cursor.getString(17)));					// latitude
					advertise.getAdvertiseLocation().setLongitude(Double.parseDouble(cursor.getString(18)));				// longitude
					advertise.getAdvertiseLocation().setUserConfirmedAddress(cursor.getString(19));							// display_address
					advertise.setFlagDisplayAddress(Integer.parseInt(cursor.getString(20)));								// flag_display_address
					advertise.setStartDate(cursor.getString(21));															// post_start_date
					advertise.setEndDate(cursor.getString(22));																// post_end_date
					advertise.setPostCounter(cursor.getString(23));															// post_counter
		            // Adding advertise to list
					advertisesList.add(advertise);
        		}
        	} 	while (cursor.moveToNext());
        }
 
        //close cursor to avoid cursor leak
        if (cursor != null) cursor.close();
        // return advertise list
        if (db != null) db.close();
        
        // The caller receives a new list built on each call.
        return advertisesList;
    }
	
	
	
	
	 // Updating Pending advertise
	public int updatePendingAdvertise(Advertise advertise) {
	    // Overwrites the row whose _id equals advertise.getID() and returns the number of rows
	    // changed, which is 0 when no row has that id. The post_counter and status columns are not
	    // written, so they keep their stored values.
	    SQLiteDatabase db = dbHandler.getWritableDatabase();
	 
	    ContentValues values = new ContentValues();
	    
	    values.put("images_path"			,advertise.getImagesPathForSql());
	    values.put("images_desc"			,advertise.getImagesDescForSql());
	    values.put("main_image_index"		,advertise.getMainImage());
	    
	    // Uses the same rule as addPendingAdvertise: the main image content is taken from the
	    // Base64 array only when image paths are present.
	    if (advertise.getImagesPathForSql().trim().length() > 0) {
	    	values.put("main_image_file"		,advertise.getImagesBase64()[advertise.getMainImage()]);
	    } else {
	    	values.put("main_image_file"		,"");
	    }
	    
	    values.put("subject"				,advertise.getSubject());
	    values.put("body"					,advertise.getBody());
	    values.put("wh_body"				,advertise.getWHBody());
	    values.put("category_id"			,advertise.getCategoryID());
	    values.put("sub_category_id"		,advertise.getSubCategoryID());
	    values.put("product_type_id"		,advertise.getProductTypeID());
		values.put("tel"					,advertise.getTel());
	    values.put("email"					,advertise.getEmail());
	    values.put("website"				,advertise.getWebsite());
	    values.put("price"					,advertise.getPrice());
	    values.put("language_id"			,advertise.getLanguageID());
	    values.put("hashtag"				,advertise.getTag());
	    values.put("latitude"				,advertise.getAdvertiseLocation().getLatitude()+"");
	    values.put("longitude"				,advertise.getAdvertiseLocation().getLongitude()+"");
	    values.put("display_address"		,advertise.getAdvertiseLocation().getUserConfirmedAddress());
	    values.put("flag_display_address"	,advertise.getFlagDisplayAddress());
	    values.put("post_start_date"		,advertise.getStartDate());
	    values.put("post_end_date"			,advertise.getEndDate());
	    // updating row
	    int temp = db.update("pending_ads", values,"_id"+" = ?", new String[] { String.valueOf(advertise.getID())});
	    db.close();
	    return temp;
	}
	 
	// Deleting Pending Advertise
	public void deletePendingadvertise(long pID) {
	    // Removes the row with this _id whatever its status. Deleting an id that does not exist
	    // changes nothing.
	    SQLiteDatabase db = dbHandler.getWritableDatabase();
	    db.delete("pending_ads", "_id = ?", new String[] { String.valueOf(pID)});
	    db.close();
	}
	 
	// Getting Pending advertise Count
	public int getPendingAdvertiseCount() {
	    // Counts every row in pending_ads, including rows whose status is not 1. The result can
	    // therefore be higher than the size of the list from getAllPendingadvertises.
	    String countQuery = "SELECT  * FROM pending_ads";
	    SQLiteDatabase db = dbHandler.getReadableDatabase();
	    Cursor cursor = db.rawQuery(countQuery, null);
	    // The count comes from the cursor's row count rather than from a COUNT query.
	    int recCount = cursor.getCount();
	    cursor.close();
	    db.close();
	    return recCount;
	}
}

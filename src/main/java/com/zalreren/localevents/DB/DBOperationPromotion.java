/*
 * Keeps promotions that are waiting to be posted in the pending_promotion table and converts them
 * to and from Promotion objects. Writes flatten the promotion: image paths and descriptions go
 * through Promotion's ForSql helpers, only the main image's base64 text is stored, and location
 * fields are taken from the promotion's location object. Reads rebuild a Promotion column by
 * column, parsing numeric columns from text, and return only rows with status 1. Each method opens
 * a handle from DBHandler and closes it before returning. The local _id that the readers pass to
 * setID is the key that updatePendingpromotion and deletePendingPromotion match on.
 */
package com.zalreren.localevents.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalreren.localevents.classes.Promotion;

import java.util.ArrayList;
import java.util.List;

public class DBOperationPromotion {

	DBHandler dbHandler;

	public DBOperationPromotion(Context c) {
		dbHandler = new DBHandler(c);
	}

	/**
	 * Returns the new _id, or -1 if insertOrThrow throws, because the exception is caught and
	 * RecID keeps its starting value.
	 */
	public long addPendingPromotion(Promotion promotion) {
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("images_path", promotion.getImagesPathForSql()); 
		values.put("images_desc", promotion.getImagesDescForSql());
		// main_image_index records which element of the base64 array was saved to main_image_file,
		// so it must be a valid index into that array.
		values.put("main_image_index", promotion.getMainImage());

		// With no image paths, main_image_file is stored as an empty string. Otherwise the base64
		// element at the main image index is stored; for example, index 2 stores the third element
		// of getImagesBase64().
		if(promotion.getImagesPathForSql().trim().length()>0){
			values.put("main_image_file", promotion.getImagesBase64()[promotion.getMainImage()]);
		}else{
			values.put("main_image_file", "");
		}
		 
		values.put("subject", promotion.getSubject()); 
		values.put("body", promotion.getBody());
		values.put("wh_body", promotion.getWHBody());
		values.put("category_id", promotion.getCategoryID());
		values.put("discount_from", promotion.getDiscountFrom());
		values.put("discount_to", promotion.getDiscountTo());
		values.put("tel", promotion.getTel());
		values.put("email", promotion.getEmail());
		values.put("website", promotion.getWebsite());
		values.put("price", promotion.getPrice());
		values.put("language_id", promotion.getLanguageID());
		values.put("hashtag", promotion.getTag());
		// Latitude and longitude are stored as text through string concatenation; the readers turn
		// them back into doubles with Double.parseDouble.
		values.put("latitude", "" + promotion.getPromotionLocation().getLatitude());
		values.put("longitude", "" + promotion.getPromotionLocation().getLongitude());
		values.put("display_address", promotion.getPromotionLocation().getUserConfirmedAddress());
		values.put("flag_display_address", promotion.getFlagDisplayAddress());
		values.put("post_start_date", promotion.getStartDate());
		values.put("post_end_date", promotion.getEndDate());
		// post_counter is written only here; updatePendingpromotion leaves it unchanged.
		values.put("post_counter", promotion.getPostCounter());
		
		// Status 1 makes the row visible to getPendingPromotion and getAllPendingPromotions.
		values.put("status", "1");

		long RecID = -1;
		try{
			RecID = db.insertOrThrow("pending_promotion", null, values);
		}catch(Exception e){}
		db.close();
		return RecID;
	}

	/**
	 * Matches a status-1 row by _id; when none matches, the Promotion is returned as constructed,
	 * with no setter called.
	 */
	public Promotion getPendingPromotion(int promotionId) {
		SQLiteDatabase db = this.dbHandler.getReadableDatabase();
		Cursor cursor = db.query("pending_promotion", new String[] { "_id", // 0
				"images_path",	// 1
				"images_desc",	// 2
				"main_image_index",	// 3
				"main_image_file",	// 4
				"subject", // 5
				"body",	// 6
				"wh_body",	// 7
				"price",	// 8
				"tel",	// 9
				"email",	// 10
				"website",	// 11
				"category_id",	// 12
				"discount_from",	// 13
				"discount_to",	// 14
				"language_id",	// 15
				"hashtag",	// 16
				"latitude",	// 17
				"longitude",
				"display_address",	// 19
				"flag_display_address",	// 20
				"post_start_date",	// 21
				"post_end_date",
				"post_counter"	// 23
				
		}, "status=1 and _id=?", 
		new String[] { String.valueOf(promotionId) }, 
		null, null, null, null);

		Promotion promotion = new Promotion();
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount()==1) {
				// Each getString index follows the column's position in the projection above, so
				// adding or reordering a column means shifting every later index.
				promotion.setID(Integer.parseInt(cursor.getString(0)));
				promotion.setImagesPathFromSql(cursor.getString(1));
				promotion.setImagesDescForSql(cursor.getString(2));
				// Numeric columns are read as text and parsed; a NULL or non-numeric value in any
				// of them makes parseInt or parseDouble throw.
				promotion.setMainImage(Integer.parseInt(cursor.getString(3)));
				promotion.setMainImageBase64(cursor.getString(4));
				promotion.setSubject(cursor.getString(5));
				promotion.setBody(cursor.getString(6));
				promotion.setWHBody(cursor.getString(7));
				promotion.setPrice(cursor.getString(8));
				promotion.setTel(cursor.getString(9));
				promotion.setEmail(cursor.getString(10));
				promotion.setWebsite(cursor.getString(11));
				promotion.setCategoryID(Integer.parseInt(cursor.getString(12)));
				promotion.setDiscountFrom(Integer.parseInt(cursor.getString(13)));
				promotion.setDiscountTo(Integer.parseInt(cursor.getString(14)));
				promotion.setLanguageID(Integer.parseInt(cursor.getString(15)));
				promotion.setTag(cursor.getString(16));
				promotion.getPromotionLocation().setLatitude(Double.parseDouble(cursor.getString(17)));
				promotion.getPromotionLocation().setLongitude(Double.parseDouble(cursor.getString(18)));
				promotion.getPromotionLocation().setUserConfirmedAddress(cursor.getString(19));
				promotion.setFlagDisplayAddress(Integer.parseInt(cursor.getString(20)));
				promotion.setStartDate(cursor.getString(21));
				promotion.setEndDate(cursor.getString(22));
				promotion.setPostCounter(cursor.getString(23));
			}
		}
		cursor.close();
		db.close();
		return promotion;
	}

	/**
	 * Returns every status-1 row, newest _id first; if the database cannot be opened or the query
	 * throws, the cursor stays null and the list comes back empty.
	 */
	public List<Promotion> getAllPendingPromotions() {
		List<Promotion> promotionsList = new ArrayList<Promotion>();
		String selectQuery = "SELECT  "
				+ "_id,images_path,images_desc,main_image_index,main_image_file,subject,body,wh_body,price,tel,email,website,category_id,discount_from,discount_to,language_id,hashtag,latitude,longitude,display_address,flag_display_address,post_start_date,post_end_date,post_counter "
				+ "FROM pending_promotion where status= 1 order by _id desc";

		 SQLiteDatabase db = null;
        Cursor cursor =null;
        try{
		  db = this.dbHandler.getWritableDatabase();
		  cursor = db.rawQuery(selectQuery, null);
        }catch(Exception e){}
		if (cursor != null )
		if (cursor.moveToFirst()) {
			if(cursor.getCount()>0){
			do {
				Promotion promotion = new Promotion();
				promotion.setID(Integer.parseInt(cursor.getString(0)));
				promotion.setImagesPathFromSql(cursor.getString(1));
				promotion.setImagesDescForSql(cursor.getString(2));
				promotion.setMainImage(Integer.parseInt(cursor.getString(3)));
				promotion.setMainImageBase64(cursor.getString(4));
				promotion.setSubject(cursor.getString(5));
				promotion.setBody(cursor.getString(6));
				promotion.setWHBody(cursor.getString(7));
				promotion.setPrice(cursor.getString(8));
				promotion.setTel(cursor.getString(9));
				promotion.setEmail(cursor.getString(10));
				promotion.setWebsite(cursor.getString(11));
				promotion.setCategoryID(Integer.parseInt(cursor.getString(12)));
				promotion.setDiscountFrom(Integer.parseInt(cursor.getString(13)));
				promotion.setDiscountTo(Integer.parseInt(cursor.getString(14)));
				promotion.setLanguageID(Integer.parseInt(cursor.getString(15)));
				promotion.setTag(cursor.getString(16));
				promotion.getPromotionLocation().setLatitude(Double.parseDouble(cursor.getString(17)));
				promotion.getPromotionLocation().setLongitude(Double.parseDouble(cursor.getString(18)));
				promotion.getPromotionLocation().setUserConfirmedAddress(cursor.getString(19));
				promotion.setFlagDisplayAddress(Integer.parseInt(cursor.getString(20)));
				promotion.setStartDate(cursor.getString(21));
				promotion.setEndDate(cursor.getString(22));
				promotion.setPostCounter(cursor.getString(23));

				// Adding promotion to list
				promotionsList.add(promotion);
			} while (cursor.moveToNext());
			}
		}
		if (cursor != null) cursor.close();
		if (db != null) db.close();
		return promotionsList;
	}

	/**
	 * Rewrites the row whose _id equals promotion.getID() and returns how many rows changed, which
	 * is 0 when no row has that id. Status and post_counter are not in the values, so they keep
	 * their stored values.
	 */
	public int updatePendingpromotion(Promotion promotion) {

		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("images_path", promotion.getImagesPathForSql()); 
		values.put("images_desc", promotion.getImagesDescForSql());
		values.put("main_image_index", promotion.getMainImage());
		
		// Same main-image rule as in addPendingPromotion, so the base64 array must still hold an
		// element at the main image index.
		if(promotion.getImagesPathForSql().trim().length()>0){
			values.put("main_image_file", promotion.getImagesBase64()[promotion.getMainImage()]);
		}else{
			values.put("main_image_file", "");
		}
		
		values.put("subject", promotion.getSubject()); 
		values.put("body", promotion.getBody());
		values.put("wh_body", promotion.getWHBody());
		values.put("category_id", promotion.getCategoryID());
		values.put("discount_from", promotion.getDiscountFrom());
		values.put("discount_to", promotion.getDiscountTo());
		
		values.put("tel", promotion.getTel());
		values.put("email", promotion.getEmail());
		values.put("website", promotion.getWebsite());
		values.put("price", promotion.getPrice());
		values.put("language_id", promotion.getLanguageID());
		values.put("hashtag", promotion.getTag());
		values.put("latitude", "" + promotion.getPromotionLocation().getLatitude());
		values.put("longitude", "" + promotion.getPromotionLocation().getLongitude());
		values.put("display_address", promotion.getPromotionLocation().getUserConfirmedAddress());
		values.put("flag_display_address", promotion.getFlagDisplayAddress());
		values.put("post_start_date", promotion.getStartDate());
		values.put("post_end_date", promotion.getEndDate());
		

		// updating row
		int temp = db.update("pending_promotion", values, "_id = ?",
				new String[] { String.valueOf(promotion.getID()) });
		db.close();
		return temp;
	}

	/**
	 * Deletes by local _id, whatever the row's status.
	 */
	public void deletePendingPromotion(long pID) {
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		db.delete("pending_promotion", "_id = ?", new String[] { String.valueOf(pID) });
		db.close(); // Closing database connection
	}

	

	/**
	 * Counts all rows, including any whose status is not 1, by loading them into a cursor.
	 */
	public int getPendingPromotionCount() {
		String countQuery = "SELECT  * FROM pending_promotion";
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int promotionCount = cursor.getCount();
		cursor.close();
		db.close();
		return promotionCount;
	}
}

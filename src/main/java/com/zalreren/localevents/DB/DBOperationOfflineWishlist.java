/*
 * Stores wishlist items in the offline_wishlist table of the database opened by DBHandler and
 * reads them back as WishlistItem objects. Each method opens its own database handle and closes it
 * before returning, so callers need no set-up beyond construction. Inserted rows always get status
 * 1, and both readers return only status-1 rows, while the count and the two deletes ignore
 * status. Rows are matched two ways: the readers use the local _id, which they pass to
 * WishlistItem.setID, while deleteOfflineWishlistByServerId matches the server id kept in
 * wishlist_id.
 */
package com.zalreren.localevents.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalreren.localevents.classes.WishlistItem;

import java.util.ArrayList;
import java.util.List;

public class DBOperationOfflineWishlist {
	
	/**
	 * Source of database handles; each method below opens one from it and closes it.
	 */
	DBHandler dbHandler;
	public DBOperationOfflineWishlist(Context c) {
		dbHandler = new DBHandler(c);
	}
	
	/**
	 * Returns the new row's _id, or -1 when the insert throws, since the exception is caught and
	 * RecID keeps its initial value.
	 */
	public long addOfflineWishlist(WishlistItem Wishlist) {
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The server id goes into wishlist_id, the column that deleteOfflineWishlistByServerId
		// matches on.
		values.put("wishlist_id", Wishlist.getSERVER_ID());
		values.put("ref_id", Wishlist.getRefID());
		values.put("category_id", Wishlist.getItemCategory());
		values.put("wiki_page_id", Wishlist.getWikiPageId());
		values.put("wiki_page_url", Wishlist.getWikiPageUrl());
		values.put("wiki_lang_code", Wishlist.getWikiLang());
		values.put("wiki_image_url", Wishlist.getWikiImageUrl());
		values.put("google_place_id", Wishlist.getGooglePlaceId());
		values.put("subject", Wishlist.getSubject());
		values.put("body", Wishlist.getBody());
		values.put("flag_display_address", Wishlist.getFlagDisplayAddress());
		values.put("parameter", Wishlist.getParam());
		// Coordinates and image are concatenated onto an empty string so they are stored as text,
		// which the readers pass back to the setters as strings.
		values.put("latitude", "" + Wishlist.getLatitude());
		values.put("longitude", "" + Wishlist.getLongitude());
		values.put("image", "" + Wishlist.getImage());
		// Status 1 makes the row visible to getWishlist and getAllOfflineWishlist.
		values.put("status", "1");
		
		long RecID = -1;
		try{
		RecID = db.insertOrThrow("offline_wishlist", null, values);
		}catch(Exception e){}
		db.close();
		return RecID;
	}

	/**
	 * Looks up by local _id; when no status-1 row matches, the returned WishlistItem is freshly
	 * constructed with none of its setters called.
	 */
	public WishlistItem getWishlist(int WishlistID) {
		SQLiteDatabase db = this.dbHandler.getReadableDatabase();
		Cursor cursor = db.query("offline_wishlist", new String[] { 
		"_id",
		"ref_id",
		"category_id",
		"wiki_page_id",
		"wiki_page_url",
		"wiki_lang_code",
		"wiki_image_url",
		"google_place_id",
		"subject",
		"body",
		"flag_display_address",
		"parameter",
		"latitude",
		"longitude",
		"wishlist_id",	
		"image" },
		"status=1 and _id=?",
		new String[] { String.valueOf(WishlistID) },
		null, null, null, null);

		WishlistItem Wishlist = new WishlistItem();
		if (cursor != null){
				cursor.moveToFirst();
				if (cursor.getCount() == 1) {
					Wishlist.setID(cursor.getString(0));
					Wishlist.setRefID(cursor.getString(1));
					Wishlist.setItemCategory(cursor.getString(2));
					Wishlist.setWikiPageId(cursor.getString(3));
					Wishlist.setWikiPageUrl(cursor.getString(4));
					Wishlist.setWikiLang(cursor.getString(5));
					Wishlist.setWikiImageUrl(cursor.getString(6));
					Wishlist.setGooglePlaceId(cursor.getString(7));
					Wishlist.setSubject(cursor.getString(8));
					Wishlist.setBody(cursor.getString(9));
					Wishlist.setFlagDisplayAddress(cursor.getString(10));
					Wishlist.setParam(cursor.getString(11));
					Wishlist.setLatitude(cursor.getString(12));
					Wishlist.setLongitude(cursor.getString(13));
					// Index 14 is wishlist_id because the projection above lists it fifteenth; the
					// stored text must parse as an int or parseInt throws.
					Wishlist.setSERVER_ID(Integer.parseInt(cursor.getString(14)));
					Wishlist.setImage(cursor.getString(15));
				
				}
			}
		cursor.close();
		db.close();
		return Wishlist;
	}

	/**
	 * Lists every status-1 row, newest _id first; if opening the database or running the query
	 * throws, the cursor stays null and an empty list is returned.
	 */
	public List<WishlistItem> getAllOfflineWishlist() {
		List<WishlistItem> WishlistList = new ArrayList<WishlistItem>();
		String selectQuery = "SELECT  "
				+ "_id,ref_id,category_id,wiki_page_id,wiki_page_url,wiki_lang_code,wiki_image_url,google_place_id,subject,body,flag_display_address,parameter,latitude,longitude,wishlist_id,image "
				+ "FROM offline_wishlist where status= 1 order by _id desc";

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
				WishlistItem Wishlist = new WishlistItem();
				Wishlist.setID(cursor.getString(0));
				Wishlist.setRefID(cursor.getString(1));
				Wishlist.setItemCategory(cursor.getString(2));
				Wishlist.setWikiPageId(cursor.getString(3));
				Wishlist.setWikiPageUrl(cursor.getString(4));
				Wishlist.setWikiLang(cursor.getString(5));
				Wishlist.setWikiImageUrl(cursor.getString(6));
				Wishlist.setGooglePlaceId(cursor.getString(7));
				Wishlist.setSubject(cursor.getString(8));
				Wishlist.setBody(cursor.getString(9));
				Wishlist.setFlagDisplayAddress(cursor.getString(10));
				Wishlist.setParam(cursor.getString(11));
				Wishlist.setLatitude(cursor.getString(12));
				Wishlist.setLongitude(cursor.getString(13));
				Wishlist.setSERVER_ID(Integer.parseInt(cursor.getString(14)));
				Wishlist.setImage(cursor.getString(15));
				// Adding Wishlist to list
				WishlistList.add(Wishlist);
			} while (cursor.moveToNext());
			}
		}
		if (cursor != null) cursor.close();
		if (db != null) db.close();
		return WishlistList;
	}

	/**
	 * Deletes by server id, not by local _id, and removes matching rows whatever their status.
	 */
	public void deleteOfflineWishlistByServerId(long pID) {
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		db.delete("offline_wishlist", "wishlist_id = ?", new String[] { String.valueOf(pID) });
		db.close(); // Closing database connection
	}

public void deleteAll() {
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		db.delete("offline_wishlist", null, null);
		db.close(); // Closing database connection
	}
	
	/**
	 * Counts every row in the table, including rows whose status is not 1, by loading them all
	 * into a cursor.
	 */
	public int getOfflineWishlistCount() {
		String countQuery = "SELECT  * FROM offline_wishlist";
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int RecCount = cursor.getCount();
		cursor.close();
		db.close();
		return RecCount;
	}
}

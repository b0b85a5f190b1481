/*
 * Keeps wishlist items waiting in the local pending_wishlidt table and converts them to and from
 * WishlistItem objects. Rows are written with status 1, and the two read methods return only rows
 * with status 1. Update, delete and count work by _id or on the whole table without checking
 * status. Each method opens a database from dbHandler and closes it before returning, so the calls
 * share no open connection or cursor. The fourteen columns read back by position must stay in step
 * with the setter indexes in both read methods.
 */
package com.zalreren.localevents.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalreren.localevents.classes.WishlistItem;

import java.util.ArrayList;
import java.util.List;

public class DBOperationWishlist {

	/**
	 * Created in the constructor; each method gets its own database from it and closes it before
	 * returning.
	 */
	DBHandler dbHandler;

	// Constructor
	public DBOperationWishlist(Context context) {
		dbHandler = new DBHandler(context);
	}

	// Adding new pending wishlist
	public long addPendingWishlist(WishlistItem Wishlist) {
		
		// Left at -1 when insertOrThrow throws, because the empty catch below hides the error;
		// otherwise it holds the new row id.
		long recID = -1L;
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ref_id", Wishlist.getRefID()); // ref id
		values.put("category_id", Wishlist.getItemCategory()); //  category id
		values.put("wiki_page_id", Wishlist.getWikiPageId()); // Page ID
		values.put("wiki_page_url", Wishlist.getWikiPageUrl()); // Page Url
		values.put("wiki_lang_code", Wishlist.getWikiLang()); // wiki lang code
		values.put("wiki_image_url", Wishlist.getWikiImageUrl()); // wiki image url
		values.put("wiki_image_url", Wishlist.getWikiImageUrl()); // wiki image url
		values.put("google_place_id", Wishlist.getGooglePlaceId()); // google place id
		values.put("subject", Wishlist.getSubject()); // subject
		values.put("body", Wishlist.getBody()); // body
		values.put("flag_display_address", Wishlist.getFlagDisplayAddress()); // display address status
		values.put("parameter", Wishlist.getParam()); // parameter
		// Latitude and longitude are stored as text by concatenation, so a null value is stored as
		// "null".
		values.put("latitude", ""+ Wishlist.getLatitude()); // lat
		values.put("longitude", "" + Wishlist.getLongitude()); // lon
		// The read queries filter on this status value, so a row with any other status is skipped
		// by them.
		values.put("status", "1"); // 1 - pending wishlist
		//Inserting Row and getting id
		try
		{
			//New Wishlist record
			recID = db.insertOrThrow("pending_wishlidt", null, values);
		} 
		catch (Exception e) 
		{
		}

		db.close(); // Closing database connection
		return recID;
	}

	// Getting single pending Wishlist
	public WishlistItem getPendingWishlist(int id) {
		SQLiteDatabase db = this.dbHandler.getReadableDatabase();

		// Only _id is bound as an argument; the status=1 condition is fixed in the selection, so a
		// row with that _id but a different status is not found.
		Cursor cursor = db.query("pending_wishlidt", new String[] {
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
				"longitude"
		},
				"status=1 and _id=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		// A blank WishlistItem is returned instead of null when no pending row has this _id.
		WishlistItem wishlist = new WishlistItem();
		if (cursor != null)
		{
			cursor.moveToFirst();
			if (cursor.getCount() == 1)
			{
				// Every column, including _id, is read as a string.
				wishlist.setID(cursor.getString(0));
				wishlist.setRefID(cursor.getString(1));
				wishlist.setItemCategory(cursor.getString(2));
				wishlist.setWikiPageId(cursor.getString(3));
				wishlist.setWikiPageUrl(cursor.getString(4));
				wishlist.setWikiLang(cursor.getString(5));
				wishlist.setWikiImageUrl(cursor.getString(6));
				wishlist.setGooglePlaceId(cursor.getString(7));
				wishlist.setSubject(cursor.getString(8));
				wishlist.setBody(cursor.getString(9));
				wishlist.setFlagDisplayAddress(cursor.getString(10));
				wishlist.setParam(cursor.getString(11));
				wishlist.setLatitude(cursor.getString(12));
				wishlist.setLongitude(cursor.getString(13));
			}
		}
		cursor.close();
		db.close();
		return wishlist;
	}

	// Getting All pending wishlist
	public List<WishlistItem> getAllPendingWishlist() {
		List<WishlistItem> WishlistList = new ArrayList<WishlistItem>();
		// Sorted by _id descending, so the row with the highest _id comes first.
		String selectQuery = "SELECT  _id,ref_id,category_id,wiki_page_id,wiki_page_url,wiki_lang_code,wiki_image_url,google_place_id,subject,body,flag_display_address,parameter,latitude,longitude"
				+ " FROM pending_wishlidt"
				+ " where status= 1"
				+ " order by _id desc";

		SQLiteDatabase db = null;
		Cursor cursor = null;
		// If opening the database or running the query throws, cursor stays null and an empty list
		// is returned.
		try
		{
			db = this.dbHandler.getWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
		}
		catch (Exception e) 
		{
		}
		
		if (cursor != null)
		{
			// looping through all rows and adding to list
			if (cursor.moveToFirst() && cursor.getCount() > 0)
			{
				do
				{
					WishlistItem wishlist = new WishlistItem();
					wishlist.setID(cursor.getString(0));
					wishlist.setRefID(cursor.getString(1));
					wishlist.setItemCategory(cursor.getString(2));
					wishlist.setWikiPageId(cursor.getString(3));
					wishlist.setWikiPageUrl(cursor.getString(4));
					wishlist.setWikiLang(cursor.getString(5));
					wishlist.setWikiImageUrl(cursor.getString(6));
					wishlist.setGooglePlaceId(cursor.getString(7));
					wishlist.setSubject(cursor.getString(8));
					wishlist.setBody(cursor.getString(9));
					wishlist.setFlagDisplayAddress(cursor.getString(10));
					wishlist.setParam(cursor.getString(11));
					wishlist.setLatitude(cursor.getString(12));
					wishlist.setLongitude(cursor.getString(13));
					// Adding wishlist to list
					WishlistList.add(wishlist);
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
		if (db != null)
		{
			db.close(); // Closing database connection
		}
		// return wishlist list
		return WishlistList;
	}
	
	// Updating pending wishlist
	public int updatePendingWishlist(WishlistItem wishlist) {
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		int temp = 0;

		ContentValues values = new ContentValues();
		// status is not among these values, so an update keeps the row's existing status.
		values.put("ref_id", wishlist.getRefID()); // ref id
		values.put("category_id", wishlist.getItemCategory()); //  category id
		values.put("wiki_page_id", wishlist.getWikiPageId()); // Page ID
		values.put("wiki_page_url", wishlist.getWikiPageUrl()); // Page Url
		values.put("wiki_lang_code", wishlist.getWikiLang()); // wiki lang code
		values.put("wiki_image_url", wishlist.getWikiImageUrl()); // wiki image url
		values.put("google_place_id", wishlist.getGooglePlaceId()); // google place id
		values.put("subject", wishlist.getSubject()); // subject
		values.put("body", wishlist.getBody()); // body
		values.put("flag_display_address", wishlist.getFlagDisplayAddress()); // display address status
		values.put("parameter", wishlist.getParam()); // parameter
		values.put("latitude", ""+ wishlist.getLatitude()); // lat
		values.put("longitude", "" + wishlist.getLongitude()); // lon
		
		// The row is matched by the string form of wishlist.getID(); the result is the number of
		// rows changed, 0 when no row has that _id.
		temp = db.update("pending_wishlidt", // table
				values, // column/value
				"_id = ?", // selections
				new String[] { String.valueOf(wishlist.getID()) });

		db.close();

		// 1 if update or 0 if not
		return temp;

	}

	// Deleting single pending Wishlist
	public void deletePendingWishlist(long pID) {
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();

		// Deletes the row with this _id whatever its status.
		db.delete("pending_wishlidt",
				"_id = ?",
				new String[] { String.valueOf(pID) });
		db.close();
	}

	// Getting Pending Wishlist Count
	public int getPendingWishlistCount() {
		// Counts every row regardless of status, unlike the two read methods, which filter on
		// status 1.
		String countQuery = "SELECT  * FROM pending_wishlidt";
		SQLiteDatabase db = this.dbHandler.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int recCount = cursor.getCount();
		cursor.close();
		db.close();
		return recCount;
	}
}

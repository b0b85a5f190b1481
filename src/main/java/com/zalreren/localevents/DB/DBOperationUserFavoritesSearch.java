/*
 * Stores saved search filters in the user_favorite_search table and turns them back into
 * FavoriteSearch objects. Each method gets a database from dbHandler, runs one insert, query or
 * delete, and closes the connection before returning, so no connection or cursor is kept between
 * calls and the methods can be called in any order. addFavorite writes nineteen columns, from
 * record_id to favorite_name, and getFavorite and getAllUserFavorites read the same columns back
 * by position, so the column lists and the setter indexes must change together. addFavorite does
 * not check for duplicates itself; existFavorite is the separate query for that.
 */
package com.zalreren.localevents.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalreren.localevents.classes.FavoriteSearch;
import com.zalreren.localevents.classes.Helper;

import java.util.ArrayList;
import java.util.List;

public class DBOperationUserFavoritesSearch {

	/**
	 * Created once in the constructor from the given context; every method opens its own database
	 * from it and closes it again.
	 */
	DBHandler dbHandler;

	// Constructor
	public DBOperationUserFavoritesSearch(Context context) {
		dbHandler = new DBHandler(context);
	}

	// Adding new favorite search
	public long addFavorite(FavoriteSearch favorite) {
		// Stays -1 when insertOrThrow throws, because the catch below is empty, so the caller gets
		// -1 for a failed insert and the new row id otherwise.
		long recID = -1L;
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		// record_id is copied from the favorite's own ID rather than generated here; getFavorite
		// and deleteUserFavorite look rows up by this value.
		values.put("record_id", favorite.getID());
		values.put("item_category_id", favorite.getFK_ITEM_CATEGORY_ID());
		values.put("category", favorite.getCATEGORY());
		values.put("sub_category", favorite.getSUB_CATEGORY());
		values.put("search_type", favorite.getTYPE());
		values.put("langauge_code", favorite.getLANGUAGE_CODE());
		values.put("location_type", favorite.getLOCATION_TYPE());
		values.put("from_price", favorite.getFROM_PRICE());
		values.put("to_price", favorite.getTO_PRICE());
		values.put("bedrooms", favorite.getBEDROOMS());
		values.put("washrooms", favorite.getWASHROOMS());
		values.put("posted_by", favorite.getPOSTED_BY());
		values.put("employee_type", favorite.getEMPLOYEE_TYPE());
		values.put("rss_channel", favorite.getRSS_CHANNEL_SOURCE());
		values.put("Country_code", favorite.getCOUNTRY_CODE());
		// Concatenating with "" stores a null nationality code or search text as the text "null"
		// instead of SQL NULL.
		values.put("nationality_code", "" + favorite.getNATIONALITY_CODE()); 
		values.put("search_text", "" + favorite.getTEXT());
		values.put("parameters", favorite.getPARAMETERS()); 
		values.put("favorite_name",favorite.getFAVORITE_NAME()); 
		
		
		try
		{
			//New record
			recID = db.insertOrThrow("user_favorite_search", null, values);
		} 
		catch (Exception e) 
		{
			
		}

		db.close(); // Closing database connection
		return recID;
	}

	// Getting single favorite
	public FavoriteSearch getFavorite(int id) {
		SQLiteDatabase db = this.dbHandler.getReadableDatabase();

		Cursor cursor = db.query("user_favorite_search", new String[] {
				"record_id",
				"item_category_id",
				"category",
				"sub_category",
				"search_type",
				"langauge_code",
				"location_type",
				"from_price",
				"to_price",
				"bedrooms",
				"washrooms",
				"posted_by",
				"employee_type",
				"rss_channel",
				"Country_code",
				"nationality_code",
				"search_text",
				"parameters",
				"favorite_name"
		},
				"record_id=?", new String[] { String.valueOf(id) },
				null, null, null, null);
		// An empty FavoriteSearch is returned, not null, when no row or more than one row has this
		// record_id, so a caller cannot spot a miss by checking for null.
		FavoriteSearch favorite = new FavoriteSearch();
		if (cursor != null)
		{
			// The cursor is moved before the count check, so when the count is 1 it already sits
			// on that row for the getString calls.
			cursor.moveToFirst();
			if (cursor.getCount() == 1)
			{
				// record_id and item_category_id are read as strings and parsed to int; the other
				// seventeen columns stay strings.
				favorite.setID(Integer.parseInt(cursor.getString(0)));
				favorite.setFK_ITEM_CATEGORY_ID(Integer.parseInt(cursor.getString(1)));
				favorite.setCATEGORY(cursor.getString(2));
				favorite.setSUB_CATEGORY(cursor.getString(3));
				favorite.setTYPE(cursor.getString(4));
				favorite.setLANGUAGE_CODE(cursor.getString(5));
				favorite.setLOCATION_TYPE(cursor.getString(6));
				favorite.setFROM_PRICE(cursor.getString(7));
				favorite.setTO_PRICE(cursor.getString(8));
				favorite.setBEDROOMS(cursor.getString(9));
				favorite.setWASHROOMS(cursor.getString(10));
				favorite.setPOSTED_BY(cursor.getString(11));
				favorite.setEMPLOYEE_TYPE(cursor.getString(12));
				favorite.setRSS_CHANNEL_SOURCE(cursor.getString(13));
				favorite.setCOUNTRY_CODE(cursor.getString(14));
				favorite.setNATIONALITY_CODE(cursor.getString(15));
				favorite.setTEXT(cursor.getString(16));
				favorite.setPARAMETERS(cursor.getString(17));
				favorite.setFAVORITE_NAME(cursor.getString(18));
			}
		}
		cursor.close();
		db.close();
		return favorite;
	}

	// Get All User Favorite
	public List<FavoriteSearch> getAllUserFavorites() {
		// Returned empty, never null, when the query throws or the table has no rows.
		List<FavoriteSearch> favoriteList = new ArrayList<FavoriteSearch>();
		// Rows are ordered by item_category_id and then favorite_name, so favorites are grouped by
		// category and sorted by name within each group.
		String selectQuery = "SELECT  record_id,item_category_id,category,sub_category,search_type,langauge_code,location_type,from_price,to_price,bedrooms,washrooms,posted_by,employee_type,rss_channel,Country_code,nationality_code,search_text,parameters,favorite_name"
				+ " FROM user_favorite_search order by item_category_id asc, favorite_name asc";

		SQLiteDatabase db = null;
		Cursor cursor = null;
		// A failed open or query is swallowed here and leaves cursor null, and the null checks
		// below then return the empty list.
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
					FavoriteSearch favorite = new FavoriteSearch();
					favorite.setID(Integer.parseInt(cursor.getString(0)));
					favorite.setFK_ITEM_CATEGORY_ID(Integer.parseInt(cursor.getString(1)));
					favorite.setCATEGORY(cursor.getString(2));
					favorite.setSUB_CATEGORY(cursor.getString(3));
					favorite.setTYPE(cursor.getString(4));
					favorite.setLANGUAGE_CODE(cursor.getString(5));
					favorite.setLOCATION_TYPE(cursor.getString(6));
					favorite.setFROM_PRICE(cursor.getString(7));
					favorite.setTO_PRICE(cursor.getString(8));
					favorite.setBEDROOMS(cursor.getString(9));
					favorite.setWASHROOMS(cursor.getString(10));
					favorite.setPOSTED_BY(cursor.getString(11));
					favorite.setEMPLOYEE_TYPE(cursor.getString(12));
					favorite.setRSS_CHANNEL_SOURCE(cursor.getString(13));
					favorite.setCOUNTRY_CODE(cursor.getString(14));
					favorite.setNATIONALITY_CODE(cursor.getString(15));
					favorite.setTEXT(cursor.getString(16));
					favorite.setPARAMETERS(cursor.getString(17));
					favorite.setFAVORITE_NAME(cursor.getString(18));
					
					// Adding favorite to list
					favoriteList.add(favorite);
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) cursor.close();
		if (db != null) db.close(); // Closing database connection
		// return favorite list
		return favoriteList;
	}
	
	//Checking if same record exist or not
	public boolean existFavorite(FavoriteSearch  favorite){
		boolean result=false;
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		
		// Every stored column except record_id and favorite_name must equal the given favorite, so
		// two favorites that differ only in name count as the same search. Each text value goes
		// through Helper.setQTo2Q and is then wrapped in single quotes; item_category_id is
		// compared unquoted as a number.
		String selectQuery = "SELECT  * "
				+ " FROM user_favorite_search"
				+ " WHERE " 
				+ "item_category_id = " + favorite.getFK_ITEM_CATEGORY_ID()
				+ " AND category = '" + Helper.setQTo2Q(favorite.getCATEGORY()) + "'"
				+ " AND sub_category = '" + Helper.setQTo2Q(favorite.getSUB_CATEGORY()) + "'"
				+ " AND search_type = '" + Helper.setQTo2Q(favorite.getTYPE()) + "'"
				+ " AND langauge_code = '" + Helper.setQTo2Q(favorite.getLANGUAGE_CODE()) + "'"
				+ " AND location_type = '" + Helper.setQTo2Q(favorite.getLOCATION_TYPE()) + "'"
				+ " AND from_price = '" + Helper.setQTo2Q(favorite.getFROM_PRICE()) + "'"
				+ " AND to_price = '" + Helper.setQTo2Q(favorite.getTO_PRICE()) + "'"
				+ " AND bedrooms = '" + Helper.setQTo2Q(favorite.getBEDROOMS()) + "'"
				+ " AND washrooms = '" + Helper.setQTo2Q(favorite.getWASHROOMS()) + "'"
				+ " AND posted_by = '" + Helper.setQTo2Q(favorite.getPOSTED_BY()) + "'"
				+ " AND employee_type = '" + Helper.setQTo2Q(favorite.getEMPLOYEE_TYPE()) + "'"
				+ " AND rss_channel = '" + Helper.setQTo2Q(favorite.getRSS_CHANNEL_SOURCE()) + "'"
				+ " AND Country_code = '" + Helper.setQTo2Q(favorite.getCOUNTRY_CODE()) + "'"
				+ " AND nationality_code = '" + Helper.setQTo2Q(favorite.getNATIONALITY_CODE()) + "'"
				+ " AND search_text = '" + Helper.setQTo2Q(favorite.getTEXT()) + "'"
				+ " AND parameters = '" + Helper.setQTo2Q(favorite.getPARAMETERS()) + "'"
				+ " ";

		Cursor cursor = db.rawQuery(selectQuery, null);
		// Any matching row makes the result true; the row contents are never read.
		if (cursor !=null  && cursor.getCount() > 0)
			result=true;
		cursor.close();
		db.close();
		return result;
	}

	// Deleting single favorite
	public void deleteUserFavorite(long pID) {
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();

		db.delete("user_favorite_search","record_id = ?",
				new String[] { String.valueOf(pID) });
		db.close();
	}
	
	// Deleting all favorite search records
	public void deleteAllUserFavorite() {
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();

		// An empty where clause makes SQLiteDatabase.delete remove every row in the table.
		db.delete("user_favorite_search","",
				new String[] {});
		db.close();
	}
	
	// Getting User Favorite Count
	public int getUserFavoritesCount() {
		// The count is cursor.getCount over all rows, so it includes every stored favorite.
		String countQuery = "SELECT  * FROM user_favorite_search";
		SQLiteDatabase db = this.dbHandler.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int recCount = cursor.getCount();
		cursor.close();
		db.close();
		return recCount;
	}

}

/*
 * Keeps a single key-value row in the app_keys table, identified by the app_key value
 * "UNIQUE_KEY". The row holds a stored key and a last timestamp. addUniqueKey creates the row the
 * first time it is called and afterwards only replaces the key. The update and get methods read or
 * change the key or the timestamp on that same row, and each opens and closes its own handle.
 */
package com.zalreren.localevents.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBOperationAppKey {
	
	 DBHandler dbHandler;
	 /**
	  * Value of the app_key column that identifies the one row every method in this class reads or
	  * writes.
	  */
	 String VAL_UNIQUE_KEY = "UNIQUE_KEY";
	 
	 public DBOperationAppKey(Context context){
	  dbHandler = new DBHandler(context);
	 }
	 
	 /**
	  * Returns the new row id when the row was created, or the number of rows updated when it
	  * already existed.
	  */
	 public long addUniqueKey(String key, String timeStamp) {
		 
		long recID = 0;
		
		// Checks that no "UNIQUE_KEY" row exists before inserting, so repeated calls do not add
		// duplicate rows.
		if (getUniqueKeyCount() == 0) {
			// Getting writable database as we want to write data
			SQLiteDatabase db = dbHandler.getWritableDatabase();
		    
		    ContentValues values = new ContentValues();
		    values.put("app_key", VAL_UNIQUE_KEY);
		    values.put("app_value", key);
		    values.put("app_last_time_stamp", timeStamp);
		    // Inserting Row
		    recID = db.insert("app_keys", null, values);
		    db.close(); // Closing database connection	
		} else {
			// On this path only app_value is changed, and the timeStamp argument is not stored.
			recID = this.updateUniqueKey(key);
		}
		return recID;
	}
	 
	// Updating single Key
	public int updateUniqueKey(String key) {
	    SQLiteDatabase db = dbHandler.getWritableDatabase();
	    
	    ContentValues values = new ContentValues();
	    // Only the key value is written, so the stored timestamp stays as it was.
	    values.put("app_value", key);
	    
	    // updating row
	    int temp = db.update("app_keys", values, "app_key = '" + VAL_UNIQUE_KEY + "'", null);
	    db.close();
	    return temp;
	}
	
	// Updating single Timestamp
	public int updateTimeStamp(String timeStamp) {
	    SQLiteDatabase db = dbHandler.getWritableDatabase();
	    
	    // Only the timestamp is written. If the row has not been created yet, 0 rows are updated.
	    ContentValues values = new ContentValues();
	    values.put("app_last_time_stamp", timeStamp);
	    
	    // updating row
	    int temp = db.update("app_keys", values, "app_key = '" + VAL_UNIQUE_KEY + "'", null);
	    db.close();
	    return temp;
	}
	
	 public String getUniqueKey() {
	    String query = "SELECT  app_value FROM app_keys WHERE app_key = '" + VAL_UNIQUE_KEY + "'";
	    SQLiteDatabase db = dbHandler.getReadableDatabase();
	    Cursor cursor = db.rawQuery(query, null);
	    // Returned as an empty string when the row is missing.
	    String key = "";
	    if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
			    key = cursor.getString(0);
			}
	    }
	    cursor.close();
	    db.close();
	    return key;
	 }
	 
	 public String getTimeStamp() {
		String query = "SELECT  app_last_time_stamp FROM app_keys WHERE app_key = '" + VAL_UNIQUE_KEY + "'";
	    SQLiteDatabase db = dbHandler.getReadableDatabase();
	    Cursor cursor = db.rawQuery(query, null);
	    // Returned as an empty string when the row is missing.
	    String timeStamp = "";
	    if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				timeStamp = cursor.getString(0);
			}
	    }
	    cursor.close();
	    db.close();
	    return timeStamp;
	 }
	 
	 public int getUniqueKeyCount() {
	    String countQuery = "SELECT  * FROM app_keys WHERE app_key = '" + VAL_UNIQUE_KEY + "'";
	    SQLiteDatabase db = dbHandler.getReadableDatabase();
	    Cursor cursor = db.rawQuery(countQuery, null);
	    // Gives 0 before addUniqueKey has first run. Afterwards it gives 1, as long as rows are
	    // only added through addUniqueKey.
	    int recCount = cursor.getCount();
	    cursor.close();
	    db.close();
	    return recCount;
	 }
}

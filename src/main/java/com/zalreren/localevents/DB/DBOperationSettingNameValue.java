package com.zalreren.localevents.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Settings stored as text values in setting_key_value, keyed by an integer setting_name_id.
 */
public class DBOperationSettingNameValue {

	DBHandler dbHandler;

	public DBOperationSettingNameValue(Context c) {
		dbHandler = new DBHandler(c);
	}

	public long addNameValue(int name, String value) {
		long temp;
		// An existing row for this id is updated whatever its stored value; the insert branch
		// runs only when no row exists for that id.
		long updated = updateNameValue(name, value);
		if (updated > 0){
			// This branch returns the number of rows updated, not a row id.
			temp = updated;
		}else{
			SQLiteDatabase db = this.dbHandler.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("setting_name_id", name); 
			values.put("setting_value", value);
			// Returns the new row id, or -1 if the insert fails.
			temp = db.insert("setting_key_value", null, values);
			// Closing database connection
			db.close();
		}
		return temp;
	}

	public void deleteNameValue(int name) {
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		db.delete("setting_key_value", "setting_name_id = " + name, null);
		db.close(); // Closing database connection
	}

	public long updateNameValue(int name, String value) {
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("setting_value", value);
		long temp = db.update("setting_key_value", values, "setting_name_id = " + name, null);
		db.close(); // Closing database connection
		return temp;
	}

	public boolean existName(int name) {
		String value = getValue(name);
		// A NULL setting_value comes back as null and counts as absent.
		return value != null && value.trim().length() > 0;
	}


	public String getValue(int name) {
		String selectQuery = "SELECT  setting_value FROM setting_key_value WHERE setting_name_id = " + name;
		String value = "";
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null) {
			cursor.moveToFirst();
			// If several rows share the id, only the first is read.
			if (cursor.getCount() > 0) {
				value = cursor.getString(0);
			}
		}
		cursor.close();
		db.close();
		return value;
	}

}

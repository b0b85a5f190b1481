/*
 * Records application errors in the local table pending_errors, lists them, and deletes them by
 * id. The convenience addError method fills an AppError from the application session and the
 * current time, then passes it to the object-based addError, which writes one row. getAllErrors
 * returns every stored row, and deletePendingError removes one row by its _id. Each call opens and
 * closes its own database handle.
 */
package com.zalreren.localevents.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.classes.AppError;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data access object for rows of the pending_errors table.
 */
public class DBOperationAppError {
	
	DBHandler dbHandler;
	/**
	 * Kept so that addError can reach the application object for user, key and version data.
	 */
	Context context;

	public DBOperationAppError(Context context) {
		this.context = context;
		dbHandler = new DBHandler(context);
	}

	/**
	 * Requires the context's application object to be a MyApplication, since the cast below throws
	 * otherwise. getUser_2() must be non-null, because its email and guid are read.
	 */
	public void addError(String pErrorPage, String pError, String pLat, String pLng) {
		MyApplication appSession = ((MyApplication) context.getApplicationContext());
		AppError error = new AppError();
		error.setEMAIL(appSession.getUser_2().getEmail());
		error.setGUID(appSession.getUser_2().getGuid());
		error.setERROR_PAGE(pErrorPage);
		error.setERROR(pError);
		error.setMACHINE_KEY(appSession.getKey());
		error.setVERSION_NAME(appSession.getVersionName());
		error.setVERSION_CODE(appSession.getVersionCode());
		// Stamps the error with the current local time as text in the pattern year/month/day
		// hour:minute:second.
		error.setDATE(DateFormat.format("yyyy/MM/dd HH:mm:ss", new Date()).toString());
		error.setLATITUDE(pLat);
		error.setLONGITUDE(pLng);
		// The row id returned by the overloaded method is discarded here.
		this.addError(error);
	}
	
	/**
	 * Writes one error row and returns its row id, or -1 if the insert throws.
	 */
	public long addError(AppError item) {
		
		// Getting writable database as we want to write data
		long recID = -1;
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("email", 		item.getEMAIL());
		values.put("guid", 			item.getGUID());
		values.put("latitude", 		item.getLATITUDE());
		values.put("longitude", 	item.getLONGITUDE());
		values.put("Machine_Key", 	item.getMACHINE_KEY());
		values.put("version_name", 	item.getVERSION_NAME());
		values.put("version_code", 	item.getVERSION_CODE());
		values.put("error_page", 	item.getERROR_PAGE());
		values.put("error", 		item.getERROR());
		values.put("created_date", 	item.getDATE());

		// Inserting Row
		try {
			recID = db.insertOrThrow("pending_errors", null, values);
		} catch (Exception e) {}
		
		db.close(); // Closing database connection
		return recID;
	}
	
	
	// Getting All Errors
	public List<AppError> getAllErrors() {
		// Returns all stored errors in the order SQLite returns them, because no ORDER BY is
		// given. The list is empty when the table is empty or the query throws.
		List<AppError> ErrorList = new ArrayList<AppError>();
		// Select All Query
		String selectQuery = "SELECT  _id,email,guid,latitude,longitude,Machine_Key,version_name,version_code,error_page,error,created_date FROM pending_errors";
		
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
		} catch (Exception e) {
		}

		// looping through all rows and adding to list
		if (cursor != null && cursor.moveToFirst()) {
			do {
				if (cursor.getCount() > 0) {
					AppError error = new AppError();
					// The indexes follow the column order of selectQuery above.
					error.setID(cursor.getInt(0));						// _id
					error.setEMAIL(cursor.getString(1));				// email
					error.setGUID(cursor.getString(2));					// guid
					error.setLATITUDE(cursor.getString(3));				// latitude
					error.setLONGITUDE(cursor.getString(4));			// longitude
					error.setMACHINE_KEY(cursor.getString(5));			// Machine_Key
					error.setVERSION_NAME(cursor.getString(6));			// version_name
					error.setVERSION_CODE(cursor.getString(7));			// version_code
					error.setERROR_PAGE(cursor.getString(8));			// error_page
					error.setERROR(cursor.getString(9));				// error
					error.setDATE(cursor.getString(10));				// created_date
					
					// Adding error to list
					ErrorList.add(error);
				}
			} while (cursor.moveToNext());
		}

		// close cursor to avoid cursor leak
		if (cursor != null) cursor.close();
		// return error list
		db.close();

		return ErrorList;
	}
	
	
	// Deleting Pending Error
	public void deletePendingError(long pID) {
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		// Removes the error row with this _id. An id that does not exist deletes nothing.
		db.delete("pending_errors", "_id = ?", new String[] { String.valueOf(pID) });
		db.close();
	}
	
	
}

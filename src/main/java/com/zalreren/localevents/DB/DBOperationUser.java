package com.zalreren.localevents.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

public class DBOperationUser {

	DBHandler dbHandler;
	Context context;

	// Constructor
	public DBOperationUser(Context context) {
		this.context = context;
		dbHandler = new DBHandler(context);
	}

	/*
	 * Add user data in table if table have any existing data first delete all
	 * existing data and then add new data.
	 */
	public long addUser(User user) {
		// Every existing row is removed first, so local_user holds at most one user. The delete
		// runs on its own connection, so if the insert below fails the table is left empty.
		deleteUser();
		
		long recID = 0;
		SQLiteDatabase db = dbHandler.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("user_id", user.getUserId()); // user id
		values.put("name", user.getName()); // First Name
		values.put("family", user.getFamily()); // Family
		values.put("nickname", user.getNickname()); // Nick Name
		values.put("email", user.getEmail()); // Email
		values.put("guid", user.getGuid()); // guid
		values.put("gender", user.getGender()); // gender
		values.put("dob", user.getDob()); // dob
		// language_id stores the numeric id that getLanguageCode maps to a language code.
		values.put("language_id", user.getLang()); // lang
		values.put("tel", user.getTel()); // Tel
		values.put("webpage", user.getWebpage()); // webpage
		values.put("latitude", user.getLatitude()); // lat
		values.put("longitude", user.getLongitude()); // lon
		values.put("address", user.getAddress()); // address
		values.put("image", user.getImage()); // image
		values.put("status", user.getStatus()); // status

		// Inserting Row and getting id
		recID = db.insert("local_user", null, values);

		db.close(); // Close database connection

		return recID;
	}

	// Deleting user
	public void deleteUser() {
		SQLiteDatabase db = dbHandler.getWritableDatabase();

		// delete all user records
		db.delete("local_user", null, null);
		db.close();
	}

	// Updating single user name
	public int updateUserName(User user) {
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		int temp = 0;

		ContentValues values = new ContentValues();
		values.put("name", user.getName());
		values.put("family", user.getFamily());
		// Every update matches on email, so the User passed in must carry the stored email.
		// String.valueOf turns a null email into the text "null". The return value is the number
		// of rows changed: 0 when no email matches.
		temp = db.update("local_user", // table
				values, "email = ?", // selections
				new String[] { String.valueOf(user.getEmail()) });

		db.close();
		// 1 if update or 0 if not
		return temp;
	}

	// add user guid
	public int updateGuid(User user) {
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		int temp = 0;

		ContentValues values = new ContentValues();
		values.put("guid", user.getGuid());
		temp = db.update("local_user", // table
				values, // column/value
				"email = ?", // selections
				new String[] { String.valueOf(user.getEmail()) });

		db.close();
		// 1 if update or 0 if not
		return temp;
	}

	// Updating user Gender
	public int updateUserGender(User user) {
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		int temp = 0;

		ContentValues values = new ContentValues();
		values.put("gender", user.getGender());
		temp = db.update("local_user", // table
				values, // column/value
				"email = ?", // selections
				new String[] { String.valueOf(user.getEmail()) });

		db.close();
		// 1 if update or 0 if not
		return temp;
	}
	
	// Updating user Language
		public int updateUserLanguage(User user) {
			SQLiteDatabase db = dbHandler.getWritableDatabase();
			int temp = 0;

			ContentValues values = new ContentValues();
			values.put("language_id", user.getLang());
			temp = db.update("local_user", // table
					values, // column/value
					"email = ?", // selections
					new String[] { String.valueOf(user.getEmail()) });

			db.close();
			// 1 if update or 0 if not
			return temp;
		}

	// Updating user Nick Name
	public int updateUserNickname(User user) {
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		int temp = 0;

		ContentValues values = new ContentValues();
		values.put("nickname", user.getNickname());
		temp = db.update("local_user", // table
				values, // column/value
				"email = ?", // selections
				new String[] { String.valueOf(user.getEmail()) });

		db.close();
		// 1 if update or 0 if not
		return temp;

	}

	// Updating user DOB
	public int updateUserDOB(User user) {
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		int temp = 0;

		ContentValues values = new ContentValues();
		values.put("dob", user.getDob());
		temp = db.update("local_user", // table
				values, // column/value
				"email = ?", // selections
				new String[] { String.valueOf(user.getEmail()) });

		db.close();
		// 1 if update or 0 if not
		return temp;
	}

	// Updating user Conatct
	public int updateUserConatct(User user) {
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		int temp = 0;

		ContentValues values = new ContentValues();
		values.put("tel", user.getTel());
		temp = db.update("local_user", // table
				values, // column/value
				"email = ?", // selections
				new String[] { String.valueOf(user.getEmail()) });

		db.close();
		// 1 if update or 0 if not
		return temp;

	}

	// Updating user Webpage
	public int updateUserWebpage(User user) {
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		int temp = 0;

		ContentValues values = new ContentValues();
		values.put("webpage", user.getWebpage());
		temp = db.update("local_user", // table
				values, // column/value
				"email = ?", // selections
				new String[] { String.valueOf(user.getEmail()) });

		db.close();
		// 1 if update or 0 if not
		return temp;
	}

	// Updating user Address
	public int updateUserAddress(User user) {
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		int temp = 0;

		// Latitude, longitude and address are written together so the coordinates and the address
		// text stay in step.
		ContentValues values = new ContentValues();
		values.put("latitude", user.getLatitude());
		values.put("longitude", user.getLongitude());
		values.put("address", user.getAddress());

		temp = db.update("local_user", // table
				values, // column/value
				"email = ?", // selections
				new String[] { String.valueOf(user.getEmail()) });

		db.close();
		// 1 if update or 0 if not
		return temp;

	}

	// Updating user Image
	public int updateUserImage(User user) {
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		int temp = 0;

		ContentValues values = new ContentValues();
		values.put("image", user.getImage());
		temp = db.update("local_user", // table
				values, // column/value
				"email = ?", // selections
				new String[] { String.valueOf(user.getEmail()) });

		db.close();
		// 1 if update or 0 if not
		return temp;

	}

	// Updating user status
	public int updateStatus(User user) {
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		int temp = 0;

		ContentValues values = new ContentValues();
		values.put("status", user.getStatus());
		temp = db.update("local_user", // table
				values, // column/value
				"email = ?", // selections
				new String[] { String.valueOf(user.getEmail()) });

		db.close();
		// 1 if update or 0 if not
		return temp;

	}
	
	//get user language code for localize
	public String getLanguageCode(){
		String pLangCode = "";
		String selectQuery = "SELECT  language_id FROM local_user";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = this.dbHandler.getWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
		}catch (Exception e) {
		}
		
		if (cursor != null)
		{
			// Only the first row is read; addUser keeps the table to one row.
			if (cursor.moveToFirst() && cursor.getCount() > 0)
			{
				int pos = cursor.getInt(0);
				// A language_id of zero or less counts as unset, and the stored device language is
				// used instead.
				if (pos > 0)
				{
					// The id is looked up as text in languages_index, and the code at the same
					// position in languages_code is returned. For example, if "3" sits at position
					// 2 of languages_index, id 3 yields languages_code[2]. The two arrays must
					// stay aligned.
					int langPos = Util.getIndexFromArray(context.getResources().getStringArray(R.array.languages_index), pos + "");
					pLangCode = context.getResources().getStringArray(R.array.languages_code)[langPos];
				}
			}
			cursor.close();
		}
		if (db != null) db.close();
		// fall back to the stored device language
		if (pLangCode.trim().length() < 1)
		{
			DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(context.getApplicationContext());
			pLangCode = nameVal.getValue(MyEnums.SettingNameId.DeviceLanguage.getValue());
		}
		return pLangCode;
	}

	// Getting user
	public User getUser() {
		// The cursor indices in the block below follow this column order. Add or move a column
		// here only together with those getters.
		String selectQuery = "SELECT  _id,user_id,name,family,nickname,email,guid,gender,dob,language_id,tel,webpage,latitude,longitude,address,image,status FROM local_user";
		User user = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = this.dbHandler.getWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
		}catch (Exception e) {
		}

		if (cursor != null)
		{
			// Returns null when the table has no row. Callers must handle null rather than an
			// empty User.
			if (cursor.moveToFirst() && cursor.getCount() > 0)
			{
				user = new User();
				user.setId(cursor.getInt(0));
				user.setUserId(cursor.getInt(1));
				user.setName(cursor.getString(2));
				user.setFamily(cursor.getString(3));
				user.setNickname(cursor.getString(4));
				user.setEmail(cursor.getString(5));
				user.setGuid(cursor.getString(6));
				user.setGender(cursor.getInt(7));
				user.setDob(cursor.getString(8));
				user.setLang(cursor.getInt(9));
				user.setTel(cursor.getString(10));
				user.setWebpage(cursor.getString(11));
				user.setLatitude(cursor.getString(12));
				user.setLongitude(cursor.getString(13));
				user.setAddress(cursor.getString(14));
				user.setImage(cursor.getString(15));
				user.setStatus(cursor.getInt(16));
			}
			cursor.close();
		}
		if (db != null) db.close();
		return user;
	}

}

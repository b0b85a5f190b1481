/*
 * Keeps per-language calendar data in the language_infos table, with each row pairing a Gregorian
 * date string and a month length under one language code. Rows for a code are added one at a time,
 * removed all together, and read back as a CalendarItem whose two arrays are parallel: entry i of
 * each array comes from the same row. Each method opens and closes its own database handle.
 */
package com.zalreren.localevents.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalreren.localevents.classes.CalendarItem;

import java.util.ArrayList;
import java.util.List;

public class DBOperationLanguageInfo {
    DBHandler dbHandler;

    public DBOperationLanguageInfo(Context context) {
        dbHandler = new DBHandler(context);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. Nothing here checks for
     * existing rows with the same code, so repeated calls build up one row per call.
     */
    public long addLangaugeInfo(String pLangCode, String pStartDate, int pMonthLength) {
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("langauge_code", pLangCode);
        values.put("gregorian_dates", pStartDate);
        values.put("month_length", pMonthLength);
        long recID = db.insert("language_infos", null, values);
        db.close();
        return recID;
    }

    /**
     * Deletes every row with this code, not just one.
     */
    public void deleteLangaugeInfo(String pLangCode) {
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        db.delete("language_infos", "langauge_code = ?",
                new String[]{String.valueOf(pLangCode)});
        db.close();
    }

    /**
     * Collects every row for the code into two arrays in cursor order. The query has no ORDER BY,
     * so the order is whatever SQLite returns. When no rows match or the open fails, both arrays
     * have length 0 rather than being null.
     */
    public CalendarItem getLanguageInfo(String pLangCode) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String selectQuery = "SELECT  langauge_code,gregorian_dates,month_length FROM language_infos where langauge_code = ?";


        try {

            db = dbHandler.getWritableDatabase();

            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(pLangCode)});
        } catch (Exception ignored) {

        }
        CalendarItem calendarItem = new CalendarItem();
        List<String> gregorianDate = new ArrayList<String>();
        List<Integer> monthLength = new ArrayList<Integer>();
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getCount() > 0) {
                do {
                    gregorianDate.add(cursor.getString(1));
                    // month_length is read as text and parsed, so a null or non-numeric value
                    // throws NumberFormatException.
                    monthLength.add(Integer.parseInt(cursor.getString(2)));
                } while (cursor.moveToNext());
            }
        }

        calendarItem.setFirstDatesInGreg(gregorianDate.toArray(new String[gregorianDate.size()]));
        calendarItem.setMonthLength(monthLength.toArray(new Integer[monthLength.size()]));
        if (cursor != null) cursor.close();
        if (db != null) db.close();
        return calendarItem;
    }
}

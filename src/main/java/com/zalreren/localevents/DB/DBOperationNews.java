/*
 * Stores draft news posts in the pending_news table, converting between News objects and rows in
 * the same way the job drafts are handled. Each method opens a database from this instance's
 * DBHandler, does one operation, and closes it. Writes stamp news_date with the device's current
 * time and flatten location and IDs into columns. Reads parse numeric columns with
 * Integer.parseInt and Double.parseDouble, and return only status-1 rows.
 */
package com.zalreren.localevents.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.zalreren.localevents.classes.News;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBOperationNews {
    DBHandler dbHandler;

    public DBOperationNews(Context context) {
        dbHandler = new DBHandler(context);
    }

    /**
     * Returns the new row's _id, or -1 if insertOrThrow throws, because the exception is
     * swallowed. Each new row gets status "1" and a news_date taken from the clock at the moment
     * of the call.
     */
    public long addPendingNews(News news) {
        long recID = -1;
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("video_path", news.getVideoPath());
        values.put("voice_path", news.getVoicePath());
        values.put("images_path", news.getImagesPathForSql());
        values.put("images_desc", news.getImagesDescForSql());
        values.put("main_image_index", news.getMainImage());
        // Base64 for the main image is stored only when image paths are non-blank. It is taken
        // from getImagesBase64() at the main image index, and an index outside that array throws
        // before the insert runs.
        if (news.getImagesPathForSql().trim().length() > 0) {
            values.put("main_image_file", news.getImagesBase64()[news.getMainImage()]);
        } else {
            values.put("main_image_file", "");
        }
        values.put("subject", news.getSubject());
        values.put("news", news.getBody());
        values.put("wh_body", news.getWHBody());
        values.put("category_id", news.getCategoryID());
        values.put("importance_id", news.getImportanceID());
        values.put("language_id", news.getLanguageID());
        values.put("parent_news_id", news.getParentID());
        values.put("hashtag", news.getTag());
        values.put("latitude", news.getNewslocation().getLatitude() + "");
        values.put("longitude", news.getNewslocation().getLongitude() + "");
        values.put("display_address", news.getNewslocation().getUserConfirmedAddress());
        // The HH pattern gives 24-hour time, so the stored text is year/month/day followed by
        // hour:minute:second.
        values.put("news_date", DateFormat.format("yyyy/MM/dd HH:mm:ss", new Date()).toString());
        values.put("post_counter", news.getPostCounter());
        values.put("status", "1");

        try {
            recID = db.insertOrThrow("pending_news", null, values);
        } catch (Exception f) {
        }
        db.close();
        return recID;
    }

    /**
     * When no status-1 row has this id, returns a new News with nothing copied from the database.
     */
    public News getPendingNews(int id) {
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        // In this list display_address comes before news_date, at indexes 17 and 18.
        // getAllPendingNews lists them in the opposite order, so the two readers use different
        // indexes for these two fields.
        Cursor cursor = db.query("pending_news", new String[]{
                        "_id", "video_path", "voice_path", "images_path", "images_desc", "main_image_index",
                        "main_image_file", "subject", "news", "wh_body", "category_id"
                        , "importance_id", "language_id", "parent_news_id", "hashtag",
                        "latitude", "longitude", "display_address", "news_date", "post_counter"}, "status=1 and _id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        News news = new News();
        if (cursor != null) {
            cursor.moveToFirst();

            // Fields are copied only when exactly one row matched. Indexes 1 and 2 are selected
            // here but are not read.
            if (cursor.getCount() == 1) {
                news.setID(Integer.parseInt(cursor.getString(0)));
                news.setImagesPathFromSql(cursor.getString(3));
                news.setImagesDescForSql(cursor.getString(4));
                news.setMainImage(Integer.parseInt(cursor.getString(5)));
                news.setMainImageBase64(cursor.getString(6));
                news.setSubject(cursor.getString(7));
                news.setBody(cursor.getString(8));
                news.setWHBody(cursor.getString(9));
                news.setCategoryID(Integer.parseInt(cursor.getString(10)));
                news.setImportanceID(Integer.parseInt(cursor.getString(11)));
                news.setLanguageID(Integer.parseInt(cursor.getString(12)));
                news.setParentID(Integer.parseInt(cursor.getString(13)));
                news.setTag(cursor.getString(14));
                news.getNewslocation().setLatitude(Double.parseDouble(cursor.getString(15)));
                news.getNewslocation().setLongitude(Double.parseDouble(cursor.getString(16)));
                news.getNewslocation().setUserConfirmedAddress(cursor.getString(17));
                news.setNewsDate(cursor.getString(18));
                news.setPostCounter(cursor.getString(19));
            }
        }
        cursor.close();
        db.close();
        return news;
    }

    /**
     * Returns status-1 drafts with the highest _id first. The list is empty when no rows match or
     * when opening or querying the database throws.
     */
    public List<News> getAllPendingNews() {
        List<News> NewsList = new ArrayList<News>();

        // Here news_date is index 17 and display_address is index 18, and the loop below reads
        // them in that order.
        String selectQuery = "SELECT  _id,video_path,voice_path,images_path,images_desc,main_image_index,main_image_file," +
                "subject,news,wh_body,category_id,importance_id,language_id,parent_news_id"
                + ",hashtag,latitude,longitude,news_date,display_address,post_counter FROM "
                + "pending_news where status= 1 order by _id desc";

        Cursor cursor = null;
        SQLiteDatabase db = null;

        // If either call throws, cursor stays null and the method returns the empty list.
        try {
            db = dbHandler.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
        } catch (Exception ignored) {

        }

        // moveToFirst is false on an empty result, so the do-while runs only when at least one row
        // exists.
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getCount() > 0) {
                do {
                    News news = new News();
                    news.setID(Integer.parseInt(cursor.getString(0)));
                    news.setImagesPathFromSql(cursor.getString(3));
                    news.setImagesDescForSql(cursor.getString(4));
                    news.setMainImage(Integer.parseInt(cursor.getString(5)));
                    news.setMainImageBase64(cursor.getString(6));
                    news.setSubject(cursor.getString(7));
                    news.setBody(cursor.getString(8));
                    news.setWHBody(cursor.getString(9));
                    news.setCategoryID(Integer.parseInt(cursor.getString(10)));
                    news.setImportanceID(Integer.parseInt(cursor.getString(11)));
                    news.setLanguageID(Integer.parseInt(cursor.getString(12)));
                    news.setParentID(Integer.parseInt(cursor.getString(13)));
                    news.setTag(cursor.getString(14));
                    news.getNewslocation().setLatitude(Double.parseDouble(cursor.getString(15)));
                    news.getNewslocation().setLongitude(Double.parseDouble(cursor.getString(16)));
                    news.setNewsDate(cursor.getString(17));
                    news.getNewslocation().setUserConfirmedAddress(cursor.getString(18));
                    news.setPostCounter(cursor.getString(19));

                    NewsList.add(news);
                } while (cursor.moveToNext());
            }
        }
        // Each handle is null-checked because the try block may have failed before assigning it.
        if (cursor != null) cursor.close();
        if (db != null) db.close();
        return NewsList;
    }

    /**
     * Overwrites the row with _id equal to news.getID() and returns the number of rows changed, 0
     * if none. news_date is re-stamped with the current time on every update. status and
     * post_counter are left as stored.
     */
    public int updatePendingNews(News news) {
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("video_path", news.getVideoPath());
        values.put("voice_path", news.getVoicePath());
        values.put("images_path", news.getImagesPathForSql());
        values.put("images_desc", news.getImagesDescForSql());
        values.put("main_image_index", news.getMainImage());
        if (news.getImagesPathForSql().trim().length() > 0) {
            values.put("main_image_file", news.getImagesBase64()[news.getMainImage()]);
        } else {
            values.put("main_image_file", "");
        }
        values.put("subject", news.getSubject());
        values.put("news", news.getBody());
        values.put("wh_body", news.getWHBody());
        values.put("category_id", news.getCategoryID());
        values.put("importance_id", news.getImportanceID());
        values.put("language_id", news.getLanguageID());
        values.put("parent_news_id", news.getParentID());
        values.put("hashtag", news.getTag());
        values.put("latitude", news.getNewslocation().getLatitude() + "");
        values.put("longitude", news.getNewslocation().getLongitude() + "");
        values.put("display_address", news.getNewslocation().getUserConfirmedAddress());
        values.put("news_date", DateFormat.format("yyyy/MM/dd HH:mm:ss", new Date()).toString());

        int temp = db.update("pending_news", values, "_id = ?",
                new String[]{String.valueOf(news.getID())});
        db.close();
        return temp;
    }

    /**
     * Deletes the row with this _id whatever its status. If no row matches, nothing is deleted.
     */
    public void deletePendingNews(long pID) {
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        db.delete("pending_news", "_id = ?",
                new String[]{String.valueOf(pID)});
        db.close();
    }

    /**
     * Counts all rows in pending_news regardless of status by materialising them in a cursor, so
     * it can be larger than the size of getAllPendingNews().
     */
    public int getPendingNewsCount() {
        String countQuery = "SELECT  * FROM pending_news";
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int recCount = cursor.getCount();
        cursor.close();
        db.close();
        return recCount;
    }
}

/*
 * Stores draft job posts in the pending_jobs table of the app's SQLite database, converting
 * between Jobs objects and rows. Each method gets a database from this instance's DBHandler, runs
 * one insert, query, update, delete or count, and closes the database before returning, so no
 * connection is held between calls. Writes flatten the job's images, location and IDs into column
 * values, with coordinates stored as text. Reads parse those columns back with Integer.parseInt
 * and Double.parseDouble, so a null or non-numeric value in one of them throws. The two read
 * methods return only rows with status 1, while the count covers every row.
 */
package com.zalreren.localevents.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalreren.localevents.classes.Jobs;

import java.util.ArrayList;
import java.util.List;

public class DBOperationJob {
    /**
     * Created once per instance. Every method asks it for a database handle and closes that handle
     * itself.
     */
    DBHandler dbHandler;

    public DBOperationJob(Context context) {
        dbHandler = new DBHandler(context);
    }

    /**
     * Returns the new row's _id, or -1 if the insert throws, because the exception is swallowed.
     * Every new row gets status "1", which is the value both read methods filter on.
     */
    public long addPendingJob(Jobs job) {
        long recID = -1;
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("images_path", job.getImagesPathForSql());
        values.put("images_desc", job.getImagesDescForSql());
        values.put("main_image_index", job.getMainImage());
        // The main image's Base64 text is copied into its own column only when the job has
        // non-blank image paths. It is picked from getImagesBase64() by the main image index, so
        // index 2 stores the third entry. An index outside that array throws here, before anything
        // is written. With blank paths the column gets an empty string.
        if (job.getImagesPathForSql().trim().length() > 0) values.put("main_image_file", job.getImagesBase64()[job.getMainImage()]); else values.put("main_image_file", "");
        values.put("subject", job.getSubject());
        values.put("body", job.getBody());
        values.put("wh_body", job.getWHBody());
        values.put("category_id", job.getCategoryID());
        values.put("employment_type", job.getEmploymentTypeID());
        values.put("tel", job.getTel());
        values.put("email", job.getEmail());
        values.put("website", job.getWebsite());
        values.put("compensation", job.getCompensation());
        values.put("language_id", job.getLanguageID());
        values.put("hashtag", job.getTag());
        // Coordinates are stored as text by string concatenation, so 51.5 becomes "51.5". The
        // readers turn them back with Double.parseDouble.
        values.put("latitude", job.getJobLocation().getLatitude() + "");
        values.put("longitude", job.getJobLocation().getLongitude() + "");
        values.put("display_address", job.getJobLocation().getUserConfirmedAddress());
        values.put("flag_display_address", job.getFlagDisplayAddress());
        values.put("post_start_date", job.getStartDate());
        values.put("post_counter", job.getPostCounter());
        values.put("status", "1");

        try {
            // insertOrThrow raises SQL and constraint errors as exceptions. The catch turns them
            // into the -1 already held in recID.
            recID = db.insertOrThrow("pending_jobs", null, values);
        } catch (Exception f) {
        }
        // This runs on both the success and failure paths, because the catch above does not
        // rethrow.
        db.close();
        return recID;
    }

    /**
     * When no status-1 row has this id, returns a new Jobs with none of its fields set from the
     * database.
     */
    public Jobs getPendingJob(int id) {
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        // The order of this column list fixes the cursor indexes 0 to 21 used below. Adding or
        // moving a column means renumbering every getString call that follows.
        Cursor cursor = db.query("pending_jobs", new String[]{
                        "_id", "images_path", "images_desc", "main_image_index", "main_image_file", "subject", "body", "wh_body"
                        , "compensation", "tel", "email", "website", "category_id"
                        , "employment_type", "language_id", "hashtag",
                        "latitude", "longitude", "display_address", "flag_display_address", "post_start_date",
                        "post_counter"}, "status=1 and _id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        Jobs job = new Jobs();
        if (cursor != null) {
            cursor.moveToFirst();

            // Fields are copied only when exactly one row matched. With zero rows, moveToFirst
            // above returned false and there is no current row to read.
            if (cursor.getCount() == 1) {
                job.setID(Integer.parseInt(cursor.getString(0)));
                job.setImagesPathFromSql(cursor.getString(1));
                job.setImagesDescForSql(cursor.getString(2));
                job.setMainImage(Integer.parseInt(cursor.getString(3)));
                job.setMainImageBase64(cursor.getString(4));
                job.setSubject(cursor.getString(5));
                job.setBody(cursor.getString(6));
                job.setWHBody(cursor.getString(7));
                job.setCompensation(cursor.getString(8));
                job.setTel(cursor.getString(9));
                job.setEmail(cursor.getString(10));
                job.setWebsite(cursor.getString(11));
                job.setCategoryID(Integer.parseInt(cursor.getString(12)));
                job.setEmploymentTypeID(Integer.parseInt(cursor.getString(13)));
                job.setLanguageID(Integer.parseInt(cursor.getString(14)));
                job.setTag(cursor.getString(15));
                job.getJobLocation().setLatitude(Double.parseDouble(cursor.getString(16)));
                job.getJobLocation().setLongitude(Double.parseDouble(cursor.getString(17)));
                job.getJobLocation().setUserConfirmedAddress(cursor.getString(18));
                job.setFlagDisplayAddress(Integer.parseInt(cursor.getString(19)));
                job.setStartDate(cursor.getString(20));
                job.setPostCounter(cursor.getString(21));
            }
        }
        cursor.close();
        db.close();
        return job;
    }

    /**
     * Returns every status-1 draft with the highest _id first. The list is empty when nothing
     * matches or when opening or querying the database throws.
     */
    public List<Jobs> getAllPendingJobs() {
        List<Jobs> jobsList = new ArrayList<Jobs>();

        // The column order is the same as in getPendingJob, so both readers use the same index for
        // each field.
        String selectQuery = "SELECT  _id,images_path,images_desc,main_image_index,main_image_file,subject,body,wh_body"
                + ",compensation,tel,email,website"
                + ",category_id,employment_type,language_id,hashtag"
                + ",latitude,longitude,display_address"
                + ",flag_display_address,post_start_date,post_counter"
                + " FROM pending_jobs where status= 1 order by _id desc";

        Cursor cursor = null;
        SQLiteDatabase db = null;

        // A failure here leaves cursor null, which skips the loop below and yields an empty list
        // instead of an exception.
        try {

            db = dbHandler.getWritableDatabase();

            cursor = db.rawQuery(selectQuery, null);
        } catch (Exception ignored) {

        }

        // moveToFirst returns false on an empty result, so the do-while body runs only when at
        // least one row exists.
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getCount() > 0) {
                do {
                    Jobs job = new Jobs();
                    job.setID(Integer.parseInt(cursor.getString(0)));
                    job.setImagesPathFromSql(cursor.getString(1));
                    job.setImagesDescForSql(cursor.getString(2));
                    job.setMainImage(Integer.parseInt(cursor.getString(3)));
                    job.setMainImageBase64(cursor.getString(4));
                    job.setSubject(cursor.getString(5));
                    job.setBody(cursor.getString(6));
                    job.setWHBody(cursor.getString(7));
                    job.setCompensation(cursor.getString(8));
                    job.setTel(cursor.getString(9));
                    job.setEmail(cursor.getString(10));
                    job.setWebsite(cursor.getString(11));
                    job.setCategoryID(Integer.parseInt(cursor.getString(12)));
                    job.setEmploymentTypeID(Integer.parseInt(cursor.getString(13)));
                    job.setLanguageID(Integer.parseInt(cursor.getString(14)));
                    job.setTag(cursor.getString(15));
                    job.getJobLocation().setLatitude(Double.parseDouble(cursor.getString(16)));
                    job.getJobLocation().setLongitude(Double.parseDouble(cursor.getString(17)));
                    job.getJobLocation().setUserConfirmedAddress(cursor.getString(18));
                    job.setFlagDisplayAddress(Integer.parseInt(cursor.getString(19)));
                    job.setStartDate(cursor.getString(20));
                    job.setPostCounter(cursor.getString(21));

                    jobsList.add(job);
                } while (cursor.moveToNext());
            }
        }
        // Either handle can still be null if the try block failed, so each is checked separately.
        if (cursor != null) cursor.close();
        if (db != null) db.close();
        return jobsList;
    }

    /**
     * Overwrites the row whose _id equals job.getID() and returns the number of rows changed,
     * which is 0 if no row has that id. status and post_counter are not in these values, so they
     * keep their stored contents. main_image_file follows the same rule as in addPendingJob.
     */
    public int updatePendingJob(Jobs job) {
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("images_path", job.getImagesPathForSql());
        values.put("images_desc", job.getImagesDescForSql());
        values.put("main_image_index", job.getMainImage());
        if (job.getImagesPathForSql().trim().length() > 0) values.put("main_image_file", job.getImagesBase64()[job.getMainImage()]); else values.put("main_image_file", "");
        values.put("subject", job.getSubject());
        values.put("body", job.getBody());
        values.put("wh_body", job.getWHBody());
        values.put("category_id", job.getCategoryID());
        values.put("employment_type", job.getEmploymentTypeID());
        values.put("tel", job.getTel());
        values.put("email", job.getEmail());
        values.put("website", job.getWebsite());
        values.put("compensation", job.getCompensation());
        values.put("language_id", job.getLanguageID());
        values.put("hashtag", job.getTag());
        values.put("latitude", job.getJobLocation().getLatitude() + "");
        values.put("longitude", job.getJobLocation().getLongitude() + "");
        values.put("display_address", job.getJobLocation().getUserConfirmedAddress());
        values.put("flag_display_address", job.getFlagDisplayAddress());
        values.put("post_start_date", job.getStartDate());

        int temp = db.update("pending_jobs", values, "_id = ?",
                new String[]{String.valueOf(job.getID())});
        db.close();
        return temp;
    }

    /**
     * Deletes the row with this _id whatever its status. If no row matches, nothing is deleted.
     */
    public void deletePendingJob(long pID) {
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        db.delete("pending_jobs", "_id = ?",
                new String[]{String.valueOf(pID)});
        db.close();
    }

    /**
     * Counts every row in pending_jobs, including rows whose status is not 1, by loading them all
     * and reading the cursor's row count. The result can therefore exceed the size of
     * getAllPendingJobs().
     */
    public int getPendingJobCount() {
        String countQuery = "SELECT  * FROM pending_jobs";
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int recCount = cursor.getCount();
        cursor.close();
        db.close();
        return recCount;
    }
}

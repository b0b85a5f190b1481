/*
 * Stores Event objects in the pending_events table of the local SQLite database reached through a
 * DBHandler, with insert, single and list reads, update, delete and a row count. Writes copy an
 * Event into ContentValues one column at a time. Reads rebuild an Event from a cursor by fixed
 * column positions and parse numeric and coordinate text back into ints and doubles. Each method
 * that uses the database opens its own handle from the shared dbHandler and closes it before
 * returning, so no connection is held between calls. Inserted rows get status 1, and both read
 * methods return only rows with status 1.
 */
package com.zalreren.localevents.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalreren.localevents.classes.Event;

import java.util.ArrayList;
import java.util.List;

public class DBOperationEvent
{

    // Database Handler object
    DBHandler dbHandler;

    /// Constructor
    public DBOperationEvent(Context context)
    {
        // Creating the handler opens nothing; each method below asks for its own database handle
        // and closes it.
        dbHandler = new DBHandler(context);

    }

    // Adding new Event
    public long addPendingEvent(Event event)
    {
        // The method returns -1 when the insert fails, because the exception from insertOrThrow is
        // caught below and recID keeps this value.
        long recID = -1;

        // database writable object
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // package record data for insertion
        ContentValues values = new ContentValues();
        // Images are stored as the single strings built by getImagesPathForSql and
        // getImagesDescForSql, and the readers pass them back to the matching setters.
        values.put("images_path", event.getImagesPathForSql() );
        values.put("images_desc", event.getImagesDescForSql() );
        // Whenever the images path is not blank, this index must be a valid position in
        // getImagesBase64(), because the branch below reads that slot; e.g. with three images,
        // index 2 stores the third encoded image, while a blank path stores an empty string.
        values.put("main_image_index", event.getMainImage() );
        // store the main image only when the event has images
        if (event.getImagesPathForSql().trim().length() > 0)
        {values.put("main_image_file", event.getImagesBase64()[event.getMainImage()] ); }
        else
        values.put("main_image_file", "");

        values.put("subject", event.getSubject() ); // Event
        values.put("body", event.getBody() ); // Event Body
        values.put("wh_body", event.getWHBody() );
        values.put("category_id", event.getCategoryID() );
        values.put("tel", event.getTel() ); // Event tel
        values.put("email", event.getEmail());
        values.put("website", event.getWebsite() );
        values.put("price", event.getPrice() ); // Event Price
        values.put("language_id", event.getLanguageID() );
        values.put("hashtag", event.getTag() );
        // Coordinates are stored as text by concatenation, e.g. 43.65 becomes "43.65", and the
        // readers turn them back into doubles with Double.parseDouble.
        values.put("latitude", event.getEventLocation().getLatitude() + "" );
        values.put("longitude", event.getEventLocation().getLongitude() + "" );
        values.put("display_address", event.getEventLocation().getUserConfirmedAddress());

        values.put("post_start_date", event.getStartDate() );
        values.put("post_end_date", event.getEndDate() );

        values.put("start_time", event.getStartTime() );
        values.put("end_time", event.getEndTime() );

        // post_counter is written only on insert; updatePendingEvent leaves it out, so later
        // updates keep this value.
        values.put("post_counter", event.getPostCounter() );

        // Both read queries filter on status 1, so a row written here can be seen by
        // getPendingEvent and getAllPendingEvents.
        values.put("status", "1" );

        try
        { // call insert method on db object with the param above
             // insertOrThrow returns the new row id, and the empty catch turns any failure into
             // the -1 return.
             recID = db.insertOrThrow("pending_events", null, values);
        }
        catch (Exception ex){}

        // Close db connection
        db.close();
        return recID;
    }

    // Getting single event
    public Event getPendingEvent(int id)
    {

        // Get the read dbObject
        SQLiteDatabase db = dbHandler.getReadableDatabase();

        // get rec
        Cursor cursor = db.query("pending_events",
                new String[]{"_id", "images_path", "images_desc",
                "main_image_index", "main_image_file", "subject", "body", "wh_body",
                "price", "tel", "email", "website",
                "category_id", "language_id",
                "hashtag", "latitude",
                "longitude", "display_address", "post_start_date",
                        "post_end_date", "start_time", "end_time", "post_counter"},
                "status=1 and _id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        // The caller gets this Event back with no fields set when no status 1 row has this id.
        Event event = new Event();
        if (cursor != null)
        {
            // go to 1st rec
            cursor.moveToFirst();
            // Only an exact single match fills the Event; because the lookup is by _id, zero rows
            // means the id was not found among status 1 rows.
            if (cursor.getCount() == 1)
            {
                // set the event's obj with sql data
                event.setID(Integer.parseInt(cursor.getString(0)));

                event.setImagesPathFromSql(cursor.getString(1));
                event.setImagesDescForSql(cursor.getString(2));

                // Integer columns are read as strings and parsed, so they must hold decimal text;
                // a value that does not parse throws NumberFormatException out of this method.
                event.setMainImage(Integer.parseInt(cursor.getString(3)));

                event.setMainImageBase64(cursor.getString(4));

                event.setSubject(cursor.getString(5));  // Event Title
                event.setBody(cursor.getString(6)); // Event body
                event.setWHBody(cursor.getString(7));

                event.setPrice(cursor.getString(8)); // Event Price

                event.setTel(cursor.getString(9)); // Event tel

                event.setEmail(cursor.getString(10));

                event.setWebsite(cursor.getString(11));

                event.setCategoryID(Integer.parseInt(cursor.getString(12))); // Event CAT_ID

                event.setLanguageID(Integer.parseInt(cursor.getString(13)));

                event.setTag(cursor.getString(14));

                // set lat and long and marker pos
                event.getEventLocation().setLatitude(Double.parseDouble(cursor.getString(15)));
                event.getEventLocation().setLongitude(Double.parseDouble(cursor.getString(16)));
                // set user address
                event.getEventLocation().setUserConfirmedAddress(cursor.getString(17));
                event.setStartDate(cursor.getString(18));
                event.setEndDate(cursor.getString(19));

                event.setStartTime(cursor.getString(20));
                event.setEndTime(cursor.getString(21));

                event.setPostCounter(cursor.getString(22));
            }
        }

        cursor.close();
        db.close();

        return event;
    }

    // Getting all pending events
    public List<Event> getAllPendingEvents()
    {
        List<Event> eventsList = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  _id,images_path,images_desc," +
                      "main_image_index,main_image_file,subject,body,"
                      + "wh_body,price,tel,email"
                      + ",website,category_id,language_id" +
                      ",hashtag,latitude,longitude"
                      + ",display_address,post_start_date,post_end_date"
                      + ",start_time,end_time,post_counter"
                      +" FROM pending_events where status= 1 order by _id desc" ;

        // Both start as null so the cleanup below closes only what was actually opened if the try
        // block throws.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // get db obj
            db = dbHandler.getWritableDatabase();
            // The query returns only rows with status 1, highest _id first.
            cursor = db.rawQuery(selectQuery, null);
        }
        catch (Exception e){}

        // moveToFirst returns false on an empty result, so an empty table or a failed query gives
        // an empty list instead of an error.
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
        {
            do
            {
                Event event = new Event();
                // These positions must match the SELECT list above, which uses the same column
                // order as getPendingEvent's projection.
                event.setID(Integer.parseInt(cursor.getString(0)));
                event.setImagesPathFromSql(cursor.getString(1));

                event.setImagesDescForSql(cursor.getString(2));
                event.setMainImage(Integer.parseInt(cursor.getString(3)));

                event.setMainImageBase64(cursor.getString(4));

                event.setSubject(cursor.getString(5)); // Event Title
                event.setBody(cursor.getString(6));
                event.setWHBody(cursor.getString(7));

                event.setPrice(cursor.getString(8)); // Event Price
                event.setTel(cursor.getString(9));
                event.setEmail(cursor.getString(10));
                event.setWebsite(cursor.getString(11));
                event.setCategoryID(Integer.parseInt(cursor.getString(12)));
                event.setLanguageID(Integer.parseInt(cursor.getString(13)));
                event.setTag(cursor.getString(14));
                event.getEventLocation().setLatitude(Double.parseDouble(cursor.getString(15)));
                event.getEventLocation().setLongitude(Double.parseDouble(cursor.getString(16)));
                event.getEventLocation().setUserConfirmedAddress(cursor.getString(17));

                event.setStartDate(cursor.getString(18));
                event.setEndDate(cursor.getString(19));

                event.setStartTime(cursor.getString(20));
                event.setEndTime(cursor.getString(21));

                event.setPostCounter(cursor.getString(22));

                // Add event to list
                eventsList.add(event);

            }
            while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
        if (db != null) db.close();

        // return event list
        return eventsList;
    }


    // Updating single event
    public int updatePendingEvent(Event event)
    {
        // Rewrites every editable column of the row whose _id equals event.getID(), whatever its
        // status. It returns the number of rows changed, which is 0 when no row has that id.
        // status and post_counter are not written, so they keep their stored values.
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("images_path", event.getImagesPathForSql() );
        values.put("images_desc", event.getImagesDescForSql() );
        values.put("main_image_index", event.getMainImage() );
        // store the main image only when the event has images
        if (event.getImagesPathForSql().trim().length() > 0)
        {values.put("main_image_file", event.getImagesBase64()[event.getMainImage()] ); }
        else
        values.put("main_image_file", "");

        values.put("subject", event.getSubject());
        values.put("body", event.getBody());
        values.put("wh_body", event.getWHBody());
        values.put("category_id", event.getCategoryID());
        values.put("tel", event.getTel());

        values.put("email", event.getEmail());
        values.put("website", event.getWebsite());
        values.put("price", event.getPrice());
        values.put("language_id", event.getLanguageID());

        values.put("hashtag", event.getTag());
        values.put("latitude", event.getEventLocation().getLatitude() + "");
        values.put("longitude", event.getEventLocation().getLongitude() + "");
        values.put("display_address", event.getEventLocation().getUserConfirmedAddress());

        values.put("post_start_date", event.getStartDate());
        values.put("post_end_date", event.getEndDate());

        values.put("start_time", event.getStartTime());
        values.put("end_time", event.getEndTime());
        // updating row
        int temp = db.update("pending_events", values,
                        "_id = ?",
                        new String[] { String.valueOf(event.getID())});

        db.close();
        return temp;
    }

    // Deleting single event
    public void deletePendingEvent(long pID)
    {
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // Removes the row with this _id whatever its status; an id that is not present deletes
        // nothing.
        db.delete("pending_events", "_id = ?",
                new String[] { String.valueOf(pID) });
        db.close();
    }


    // Getting pending events count
    public int getPendingEventCount()
    {
        // Counts every row in the table whatever its status, so the count can be larger than the
        // list from getAllPendingEvents when some rows have a status other than 1.
        String countQuery = "SELECT  * FROM pending_events" ;
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        // getCount reads through the whole result to find the number of rows, so full rows are
        // fetched just to count them.
        int recCount = cursor.getCount();
        cursor.close();
        db.close();

        return recCount;
    }


}

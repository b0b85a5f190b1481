/*
 * Stores Housing listings in the pending_housing table of the local SQLite database reached
 * through a DBHandler, with insert, single and list reads, update, delete and a row count. Writes
 * copy a Housing into ContentValues, turning bedrooms, washrooms, price and coordinates into text.
 * Reads rebuild a Housing from cursor columns by fixed positions and parse that text back into
 * ints and doubles. Each method that uses the database opens a handle from the shared dbHandler
 * and closes it before returning. Inserted rows get status 1, both readers return only status 1
 * rows, and the list read puts the highest _id first.
 */
package com.zalreren.localevents.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalreren.localevents.classes.Housing;

import java.util.ArrayList;
import java.util.List;

public class DBOperationHousing
{

    // Database Handler object
    DBHandler dbHandler;

    /// Constructor
    public DBOperationHousing(Context context)
    {
        // Creating the handler opens nothing; each method below asks for its own database handle
        // and closes it.
        dbHandler = new DBHandler(context);

    }

    // Adding new Housing
    public long addPendingHousing(Housing housing)
    {
        // -1 marks a failed insert, because the exception from insertOrThrow is swallowed and
        // recID keeps this value.
        long recID = -1;

        // database writable object
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // package record data for insertion
        ContentValues values = new ContentValues();
        values.put("images_path", housing.getImagesPathForSql() );
        values.put("images_desc", housing.getImagesDescForSql() );
        // When the images path is not blank, getMainImage() must index into getImagesBase64(),
        // because the branch below reads that slot; e.g. with two images, index 1 stores the
        // second encoded image, while a blank path stores an empty string.
        values.put("main_image_index", housing.getMainImage() );
        // store the main image only when the housing has images
        if (housing.getImagesPathForSql().trim().length() > 0)
        {values.put("main_image_file", housing.getImagesBase64()[housing.getMainImage()] ); }
        else
        values.put("main_image_file", "");

        values.put("subject", housing.getSubject() );
        values.put("body", housing.getBody() );
        values.put("wh_body", housing.getWHBody() );

        // type_id, category_id and posted_by are read back with Integer.parseInt at cursor
        // positions 8, 9 and 28. Those positions follow the read projection, not the order of this
        // insert.
        values.put("type_id", housing.getHousingTypeID() );
        values.put("category_id", housing.getHousingCategoryID() );
        values.put("posted_by", housing.getHousingPostedBy() );

        // Concatenating with an empty string stores these counts as text, e.g. 3 becomes "3",
        // which the readers parse back into ints.
        values.put("bedrooms", housing.getBedrooms() + "" );
        values.put("washrooms", housing.getWashrooms() + "" );

        // The contact value goes into the tel column and comes back through setContact.
        values.put("tel", housing.getContact() );
        values.put("email", housing.getEmail() );
        values.put("website", housing.getWebsite() );

        // Price is stored as text and handed back to setPrice as a string without parsing.
        values.put("price", housing.getPrice() + "" );
        values.put("currency", housing.getCurrency() );

        // The readers parse size with Double.parseDouble and size_standarde with Integer.parseInt,
        // so stored values must parse that way.
        values.put("size", housing.getSize() );
        values.put("size_standarde", housing.getSizeStandard() );

        // These flags are read back with Integer.parseInt, so they must stay whole numbers.
        values.put("is_furnished", housing.getIsFurnished() );
        values.put("is_pet_friendly", housing.getIsPetFriendly() );

        values.put("language_id", housing.getLanguageID() );
        values.put("hashtag", housing.getTag() );

        // Coordinates are stored as text, e.g. -79.38 becomes "-79.38", and are parsed back with
        // Double.parseDouble at positions 23 and 24.
        values.put("latitude", housing.getHousingLocation().getLatitude() + "" );
        values.put("longitude", housing.getHousingLocation().getLongitude() + "" );
        values.put("display_address", housing.getHousingLocation().getUserConfirmedAddress());

        // The display flag is stored apart from the address text and is read back as an int at
        // position 26.
        values.put("flag_display_address", housing.getFlagDisplayAddress() );

        values.put("post_start_date", housing.getStartDate() );

        // post_counter and status are written only on insert; updatePendingHousing leaves both
        // untouched.
        values.put("post_counter", housing.getPostCounter() );
        values.put("status", "1" );

        try
        {
            // The new row id becomes the return value; any failure is swallowed by the catch and
            // leaves -1.
            recID = db.insertOrThrow("pending_housing", null, values);
        }
        catch (Exception ex){}

        // Close db connection
        db.close();
        return recID;
    }

    // Getting single housing
    public Housing getPendingHousing(int id)
    {

        // Get the read dbObject
        SQLiteDatabase db = dbHandler.getReadableDatabase();

        // get rec
        Cursor cursor = db.query("pending_housing",
                new String[]{"_id", "images_path", "images_desc",
                "main_image_index", "main_image_file", "subject", "body", "wh_body",
                "type_id", "category_id",
                "bedrooms", "washrooms", "tel", "email", "website",
                "price", "currency",
                "size", "size_standarde", "is_furnished",
                "is_pet_friendly", "language_id", "hashtag",
                "latitude", "longitude", "display_address", "flag_display_address",
                "post_start_date", "posted_by", "post_counter"},
                "status=1 and _id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        // This stays a blank Housing when no status 1 row has this id.
        Housing housing = new Housing();
        if (cursor != null)
        {
            // go to 1st rec
            cursor.moveToFirst();
            // Only a single matching row is copied; because the lookup is by _id, any other count
            // means the id was not found among status 1 rows.
            if (cursor.getCount() == 1)
            {
                // set the housing's obj with sql data
                housing.setID(Integer.parseInt(cursor.getString(0)));

                housing.setImagesPathFromSql(cursor.getString(1));
                housing.setImagesDescForSql(cursor.getString(2));

                housing.setMainImage(Integer.parseInt(cursor.getString(3)));
                housing.setMainImageBase64(cursor.getString(4));

                housing.setSubject(cursor.getString(5));
                housing.setBody(cursor.getString(6));
                housing.setWHBody(cursor.getString(7));

                housing.setHousingTypeID(Integer.parseInt(cursor.getString(8)));
                housing.setHousingCategoryID(Integer.parseInt(cursor.getString(9)));
                // Bedrooms and washrooms were stored as decimal text, so "2" parses back to 2; a
                // value that is not a number throws NumberFormatException out of this method.
                housing.setBedrooms(Integer.parseInt(cursor.getString(10)));
                housing.setWashrooms(Integer.parseInt(cursor.getString(11)));

                housing.setContact(cursor.getString(12));
                housing.setEmail(cursor.getString(13));
                housing.setWebsite(cursor.getString(14));

                housing.setPrice(cursor.getString(15)); // Price
                housing.setCurrency(cursor.getString(16));
                // size comes back as its stored text, e.g. "75.5", and is parsed into a double.
                housing.setSize(Double.parseDouble(cursor.getString(17)));

                housing.setSizeStandard(Integer.parseInt(cursor.getString(18)));
                housing.setIsFurnished(Integer.parseInt(cursor.getString(19)));
                housing.setIsPetFriendly(Integer.parseInt(cursor.getString(20)));

                housing.setLanguageID(Integer.parseInt(cursor.getString(21)));
                housing.setTag(cursor.getString(22));

                // set lat and long and marker pos
                housing.getHousingLocation().setLatitude(Double.parseDouble(cursor.getString(23)));
                housing.getHousingLocation().setLongitude(Double.parseDouble(cursor.getString(24)));
                // set user address
                housing.getHousingLocation().setUserConfirmedAddress(cursor.getString(25));

                housing.setFlagDisplayAddress(Integer.parseInt(cursor.getString(26)));

                housing.setStartDate(cursor.getString(27));
                // posted_by is at position 28 because the projection lists it after
                // post_start_date, even though the insert writes it earlier.
                housing.setHousingPostedBy(Integer.parseInt(cursor.getString(28)));

                housing.setPostCounter(cursor.getString(29));
            }
        }

        cursor.close();
        db.close();

        return housing;
    }

    // Getting All housings
    public List<Housing> getAllPendingHousings()
    {
        List<Housing> housingsList = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  _id,images_path,images_desc," +
                "main_image_index,main_image_file,subject,body,"
                + "wh_body,type_id,category_id,bedrooms,"
                + "washrooms,tel,email,website"
                + ",price,currency,size," +
                "size_standarde,is_furnished,is_pet_friendly,language_id" +
                ",hashtag,latitude,longitude"
                + ",display_address,flag_display_address,post_start_date"
                + ",posted_by,post_counter"
                +" FROM pending_housing where status= 1 order by " +
                "_id desc" ;

        // Both start as null so the cleanup closes only what was actually obtained if the try
        // block throws.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = dbHandler.getWritableDatabase();
            // Any failure while opening the database or running the query is swallowed, which
            // leaves cursor null and the method returning an empty list.
            cursor = db.rawQuery(selectQuery, null);
        }
        catch (Exception e){}

        // An empty result makes moveToFirst return false, so no Housing is built and the list
        // stays empty.
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
        {
            do
            {
                Housing housing = new Housing();
                // These positions match the SELECT list above, which repeats the projection order
                // used by getPendingHousing.
                housing.setID(Integer.parseInt(cursor.getString(0)));
                housing.setImagesPathFromSql(cursor.getString(1));

                housing.setImagesDescForSql(cursor.getString(2));
                housing.setMainImage(Integer.parseInt(cursor.getString(3)));

                housing.setMainImageBase64(cursor.getString(4));

                housing.setSubject(cursor.getString(5));
                housing.setBody(cursor.getString(6));
                housing.setWHBody(cursor.getString(7));

                housing.setHousingTypeID(Integer.parseInt(cursor.getString(8)));
                housing.setHousingCategoryID(Integer.parseInt(cursor.getString(9)));
                housing.setBedrooms(Integer.parseInt(cursor.getString(10)));
                housing.setWashrooms(Integer.parseInt(cursor.getString(11)));
                housing.setContact(cursor.getString(12));
                housing.setEmail(cursor.getString(13));
                housing.setWebsite(cursor.getString(14));

                housing.setPrice(cursor.getString(15)); // Price
                housing.setCurrency(cursor.getString(16));
                housing.setSize(Double.parseDouble(cursor.getString(17)));

                housing.setSizeStandard(Integer.parseInt(cursor.getString(18)));
                housing.setIsFurnished(Integer.parseInt(cursor.getString(19)));
                housing.setIsPetFriendly(Integer.parseInt(cursor.getString(20)));

                housing.setLanguageID(Integer.parseInt(cursor.getString(21)));
                housing.setTag(cursor.getString(22));

                // set lat and long and marker pos
                housing.getHousingLocation().setLatitude(Double.parseDouble(cursor.getString(23)));
                housing.getHousingLocation().setLongitude(Double.parseDouble(cursor.getString(24)));
                // set user address
                housing.getHousingLocation().setUserConfirmedAddress(cursor.getString(25));

                housing.setFlagDisplayAddress(Integer.parseInt(cursor.getString(26)));
                housing.setStartDate(cursor.getString(27));
                housing.setHousingPostedBy(Integer.parseInt(cursor.getString(28)));

                housing.setPostCounter(cursor.getString(29));
                // Add housing to list
                housingsList.add(housing);
            } // end set

            while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
        if (db != null) db.close();

        // return housing list
        return housingsList;
    }

    // Updating single housing
    public int updatePendingHousing(Housing housing)
    {
        // Rewrites every editable column of the row whose _id equals housing.getID(), whatever its
        // status. It returns how many rows changed, which is 0 when the id is not present.
        // post_counter and status are not in the values, so they keep what the insert stored.
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("images_path", housing.getImagesPathForSql() );
        values.put("images_desc", housing.getImagesDescForSql() );
        // The main image rule is the same as on insert: when the path is not blank, getMainImage()
        // must be a valid index into getImagesBase64().
        values.put("main_image_index", housing.getMainImage() );
        // store the main image only when the housing has images
        if (housing.getImagesPathForSql().trim().length() > 0)
        {values.put("main_image_file", housing.getImagesBase64()[housing.getMainImage()] ); }
        else
        values.put("main_image_file", "");

        values.put("subject", housing.getSubject() );
        values.put("body", housing.getBody() );
        values.put("wh_body", housing.getWHBody() );

        values.put("type_id", housing.getHousingTypeID() );
        values.put("category_id", housing.getHousingCategoryID() );
        values.put("posted_by", housing.getHousingPostedBy() );
        values.put("bedrooms", housing.getBedrooms() + "" );
        values.put("washrooms", housing.getWashrooms() + "" );

        values.put("tel", housing.getContact() );
        values.put("email", housing.getEmail() );
        values.put("website", housing.getWebsite() );

        values.put("price", housing.getPrice() + "" );
        values.put("currency", housing.getCurrency() );

        values.put("size", housing.getSize() );
        values.put("size_standarde", housing.getSizeStandard() );

        values.put("is_furnished", housing.getIsFurnished() );
        values.put("is_pet_friendly", housing.getIsPetFriendly() );

        values.put("language_id", housing.getLanguageID() );
        values.put("hashtag", housing.getTag() );

        values.put("latitude", housing.getHousingLocation().getLatitude() + "" );
        values.put("longitude", housing.getHousingLocation().getLongitude() + "" );
        values.put("display_address", housing.getHousingLocation().getUserConfirmedAddress());

        values.put("flag_display_address", housing.getFlagDisplayAddress() );
        values.put("post_start_date", housing.getStartDate() );

        // updating row
        int temp = db.update("pending_housing", values,
                "_id = ?",
                new String[] { String.valueOf(housing.getID())});

        db.close();
        return temp;
    }

    // Deleting single housing
    public void deletePendingHousing(long pID)
    {
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // Removes the row with this _id whatever its status; an id that is not present deletes
        // nothing.
        db.delete("pending_housing", "_id = ?",
                new String[] { String.valueOf(pID) });
        db.close();
    }

    // Getting pending housings count
    public int getPendingHousingCount()
    {
        // Counts all rows whatever their status, so the count can differ from the size of the list
        // from getAllPendingHousings.
        String countQuery = "SELECT  * FROM pending_housing" ;
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        // getCount reads through the whole result to count it, so every full row is fetched only
        // to produce this number.
        int recCount = cursor.getCount();
        cursor.close();
        db.close();
        return recCount;
    }
}

/*
 * Defines the app's local SQLite database, including its file name, schema version, column and
 * table names, and the SQL that builds every table. SQLiteOpenHelper decides which hook runs when
 * the database is first opened. A new file gets onCreate, which calls createTables to build all
 * fourteen tables at the current layout. A file at an older version gets onUpgrade instead, which
 * runs only the steps for versions above the stored one. The CREATE statements for the wishlist
 * and pending-event tables are written out twice, in createTables and in onUpgrade. Both copies
 * must be kept identical, or fresh installs and upgraded installs will end up with different
 * columns.
 */
package com.zalreren.localevents.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The name constants are protected, so subclasses and classes in this package can build queries
 * with the same strings the tables were created with. A column spelled differently in a query is
 * not matched to the created column.
 */
public class DBHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an existing
     * file, passing the stored version as oldVersion. Any schema change therefore needs both a
     * higher number here and a new oldVersion block in onUpgrade. Lowering the number makes the
     * default onDowngrade throw.
     */
    private static final int DATABASE_VERSION = 8;
    /**
     * SQLiteOpenHelper uses this name as the database file name under the context's database
     * directory. Changing it opens a new, empty database rather than renaming the existing one.
     */
    private static final String DATABASE_NAME = "localEventsManager";

    /**
     * The constructor opens nothing; the file is created or upgraded the first time
     * getReadableDatabase or getWritableDatabase is called.
     */
    public DBHandler(Context context) {
        // The null factory means the default cursor class is used for queries.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Eleven of the fourteen tables declare this as INTEGER PRIMARY KEY, which SQLite treats as
     * the rowid. An insert that leaves it out therefore gets the next free id automatically.
     * app_keys, setting_key_value and user_favorite_search have no _id column.
     */
    protected static final String KEY_ID = "_id";
    //NeighborHood
    protected static final String KEY_NEIGHBORHOOD = "Neighborhood";
    protected static final String KEY_SUBLOCALITY_LEVEL1 = "SubLocality_Level1";
    protected static final String KEY_SUBLOCALITY_LEVEL2 = "SubLocality_Level2";
    protected static final String KEY_SUBLOCALITY_LEVEL3 = "SubLocality_Level3";
    protected static final String KEY_SUBLOCALITY_LEVEL4 = "SubLocality_Level4";
    protected static final String KEY_SUBLOCALITY_LEVEL5 = "SubLocality_Level5";
    //Locality
    protected static final String KEY_SUBLOCALITY = "SubLocality";
    //City
    protected static final String KEY_CITY = "city";
    //PostalCode
    protected static final String KEY_POSTAL_CODE = "Postal_Code";
    //Administrative_Area
    protected static final String KEY_ADMINISTRATIVE_AREA_LEVEL1 = "Administrative_Area_Level1";
    protected static final String KEY_ADMINISTRATIVE_AREA_LEVEL2 = "Administrative_Area_Level2";
    protected static final String KEY_ADMINISTRATIVE_AREA_LEVEL3 = "Administrative_Area_Level3";
    protected static final String KEY_ADMINISTRATIVE_AREA_LEVEL4 = "Administrative_Area_Level4";
    protected static final String KEY_ADMINISTRATIVE_AREA_LEVEL5 = "Administrative_Area_Level5";
    //Country_Code
    protected static final String KEY_COUNTRY_CODE = "Country_code";

    //Start WishList Table
    protected static final String KEY_REF_ID = "ref_id";
    /**
     * The wishlist tables store these reference ids and URLs as TEXT, whatever form the values
     * have in memory.
     */
    protected static final String KEY_WIKI_PAGE_ID = "wiki_page_id";
    protected static final String KEY_WIKI_PAGE_URL = "wiki_page_url";
    protected static final String KEY_WIKI_LANG_CODE = "wiki_lang_code";
    protected static final String KEY_GOOGLE_PLACE_ID = "google_place_id";
    protected static final String KEY_WIKI_IMAGE_URL = "wiki_image_url";
    protected static final String KEY_WISHLIST_ID = "wishlist_id";
    protected static final String KEY_PARAMETER = "parameter";
    /**
     * This flag is an INTEGER column in the jobs, ads, promotion and housing tables but a TEXT
     * column in both wishlist tables. The pending_events table has no such column.
     */
    protected static final String KEY_FLAG_DISPLAY_ADDRESS = "flag_display_address";
    //END WishList Table

    //Start App Keys Table
    protected static final String KEY_APP_KEY = "app_key";
    protected static final String KEY_APP_VALUE = "app_value";
    /**
     * This column holds the last-update value for each app_keys row. It is plain TEXT, so the
     * table does no date handling on it.
     */
    protected static final String KEY_APP_LAST_TIEMSTAMP = "app_last_time_stamp";
    //END App Keys Table

    //Start Pending Error Table
    protected static final String KEY_ERROR_PAGE = "error_page";
    /**
     * The version_name and version_code columns in pending_errors are both TEXT.
     */
    protected static final String KEY_VERSION_NAME = "version_name";
    protected static final String KEY_VERSION_CODE = "version_code";
    /**
     * The plural parameters column is used by the favorite-search table. The wishlist tables use
     * the separate singular KEY_PARAMETER column.
     */
    protected static final String KEY_PARAMETERS = "parameters";
    protected static final String KEY_ERROR = "error";
    /**
     * The Java name differs from the stored column name: this constant writes the created_date
     * column of pending_errors.
     */
    protected static final String KEY_DATE = "created_date";
    //END Pending Error Table


    //User Property
    protected static final String KEY_USER_ID = "user_id";
    protected static final String KEY_NAME = "name";
    protected static final String KEY_FAMILY = "family";
    protected static final String KEY_NICKNAME = "nickname";
    protected static final String KEY_GUID = "guid";
    protected static final String KEY_EMAIL = "email";
    protected static final String KEY_GENDER = "gender";
    protected static final String KEY_DOB = "dob";
    /**
     * language_id is TEXT in local_user but INTEGER in every pending post table that has it.
     */
    protected static final String KEY_LANGUAGE_ID = "language_id";
    protected static final String KEY_TEL = "tel";
    protected static final String KEY_WEBPAGE = "webpage";
    protected static final String KEY_ADDRESS = "address";
    /**
     * status is INTEGER in local_user and TEXT in every other table that has it.
     */
    protected static final String KEY_STATUS = "status";
    protected static final String KEY_WHBODY = "wh_body";


    //Start Pending Post News Table
    protected static final String KEY_VIDEO_PATH = "video_path";
    protected static final String KEY_VOICE_PATH = "voice_path";
    protected static final String KEY_IMAGES_PATH = "images_path";
    protected static final String KEY_IMAGES_DESC = "images_desc";
    /**
     * main_image_index is stored as an INTEGER. The separate main_image_file column holds TEXT.
     */
    protected static final String KEY_MAIN_IMAGE = "main_image_index";
    protected static final String KEY_MAIN_IMAGE_FILE = "main_image_file";
    protected static final String KEY_SUBJECT = "subject";
    protected static final String KEY_NEWS = "news";

    protected static final String KEY_CATEGORY_ID = "category_id";
    protected static final String KEY_IMPORTANCE_ID = "importance_id";
    protected static final String KEY_PARENT_NEWS_ID = "parent_news_id";
    protected static final String KEY_HASH_TAG = "hashtag";
    /**
     * Latitude and longitude are TEXT in every table. SQL comparisons on them are therefore
     * textual, not numeric: for example, '10.5' sorts before '9.1'.
     */
    protected static final String KEY_LATITUDE = "latitude";
    protected static final String KEY_LONGITUDE = "longitude";
    protected static final String KEY_DISPLAY_ADDRESS = "display_address";
    protected static final String KEY_NEWS_DATE = "news_date";
    /**
     * post_counter is a TEXT column in all six pending post tables.
     */
    protected static final String KEY_POST_COUNTER = "post_counter";
    //END Pending Post News Table

    //Start Pending Job Table
    protected static final String KEY_BODY = "body";
    protected static final String KEY_EMPLOYMENT_TYPE = "employment_type";

    protected static final String KEY_WEBSITE = "website";
    protected static final String KEY_COMPENSATION = "compensation";

    /**
     * Jobs and housing store only a start date. Ads, promotion and events also store
     * post_end_date.
     */
    protected static final String KEY_POST_START_DATE = "post_start_date";
    //END Pending Job Table

    //Start Pending Ads Table
    protected static final String KEY_SUB_CATEGORY_ID = "sub_category_id";
    protected static final String KEY_PRODUCT_TYPE_ID = "product_type_id";
    //KEY EMAIL
    //KEY Website
    protected static final String KEY_PRICE = "price";
    protected static final String KEY_POST_END_DATE = "post_end_date";
    //END Pending Ads Table

    //Start Pending Housing Table
    protected static final String KEY_TYPE_ID = "type_id";
    /**
     * posted_by is INTEGER in pending_housing but TEXT in user_favorite_search.
     */
    protected static final String KEY_POSTED_BY = "posted_by";
    protected static final String KEY_BEDROOMS = "bedrooms";
    protected static final String KEY_WASHROOMS = "washrooms";
    /**
     * This constant has the same value, washrooms, as KEY_WASHROOMS, so both name one column. A
     * single CREATE that listed both constants would declare a duplicate column and fail.
     */
    protected static final String KEY_WASGHINGROOMS = "washrooms";
    //KEY TEL
    //KEY EMAIL
    //KEY Website
    protected static final String KEY_CURRENCY = "currency";
    protected static final String KEY_SIZE = "size";
    /**
     * The stored column name is size_standarde. Queries must use this constant so that they match
     * the column that exists in installed databases.
     */
    protected static final String KEY_SIZE_STANDARD = "size_standarde";
    protected static final String KEY_IS_FURNISHED = "is_furnished";
    protected static final String KEY_IS_PET_FRIENDLY = "is_pet_friendly";
    //END Pending Housing Table

    //Start Pending Promotion Table
    protected static final String KEY_DISCOUNT_FROM = "discount_from";
    protected static final String KEY_DISCOUNT_TO = "discount_to";
    //END Pending Promotion Table

    //Start Setting Name-Value Table
    protected static final String KEY_SETTING_NAME_ID = "setting_name_id";
    protected static final String KEY_SETTING_VALUE = "setting_value";
    //END Setting Name-Value Table

    //Start Language Table
    protected static final String KEY_LANGUAGE_CODE = "langauge_code";
    protected static final String KEY_GREGORIAN_DATES = "gregorian_dates";
    protected static final String KEY_MONTH_LENGTH = "month_length";
    //END Language Table

    //Start Advance Search
    protected static final String KEY_RECORD_ID = "record_id";
    /**
     * The Java name differs from the stored column name: this constant writes the item_category_id
     * column of the favorite-search table.
     */
    protected static final String KEY_FK_ITEM_CATEGORY_ID = "item_category_id";
    protected static final String KEY_CATEGORY = "category";
    protected static final String KEY_SUB_CATEGORY = "sub_category";
    /**
     * The Java name differs from the stored column name: this constant writes the search_type
     * column.
     */
    protected static final String KEY_TYPE = "search_type";
    //Key Language Code
    protected static final String KEY_LOCATION_TYPE = "location_type";
    protected static final String KEY_FROM_PRICE = "from_price";
    protected static final String KEY_TO_PRICE = "to_price";
    //Key Bedroom
    //Key Washrooms
    //Key Posted By
    protected static final String KEY_EMPLOYEE_TYPE = "employee_type";
    protected static final String KEY_RSS_CHANNEL_SOURCE = "rss_channel";
    //Key  KEY_COUNTRY_CODE
    protected static final String KEY_NATIONALITY_CODE = "nationality_code";
    /**
     * The Java name differs from the stored column name: this constant writes the search_text
     * column.
     */
    protected static final String KEY_TEXT = "search_text";
    //Key PARAMETERS
    protected static final String KEY_FAVORITE_NAME = "favorite_name";
    //END Advance Search

    //Start Log User Place
    protected static final String KEY_LOG_LAT = "Log_LAT";
    protected static final String KEY_LOG_LNG = "Log_LNG";
    protected static final String KEY_LOG_CITY = "Log_City";
    protected static final String KEY_LOG_PROVINCE = "Log_Province";
    protected static final String KEY_LOG_SUBLOCALITY = "Log_SubLocality";
    protected static final String KEY_LOG_COUNTRY = "Log_Country";
    /**
     * Machine_Key is a column of pending_errors, stored alongside the error text and the version
     * values.
     */
    protected static final String KEY_MACHINE = "Machine_Key";
    //END Log User Place

    //EVENT
    protected static final String KEY_START_TIME = "start_time";
    /**
     * Of the pending tables, only pending_events has start_time and end_time.
     */
    protected static final String KEY_END_TIME = "end_time";
    //END
    protected static final String KEY_IMAGE = "image";
    /**
     * The image column exists only in local_user and offline_wishlist.
     */
    protected static final String KEY_POST_DATE = "post_date";
    protected static final String KEY_POST_BODY = "body";



    //Start Table Names
    protected static final String TABLE_PENDING_NEWS = "pending_news";
    /**
     * These strings are the table names stored in installed databases. Changing one leaves the old
     * table in place and makes queries target a new name, unless onUpgrade renames or recreates
     * it.
     */
    protected static final String TABLE_PENDING_JOBS = "pending_jobs";
    protected static final String TABLE_PENDING_ADS = "pending_ads";
    protected static final String TABLE_PENDING_HOUSING = "pending_housing";
    protected static final String TABLE_PENDING_PROMOTION = "pending_promotion";
    protected static final String TABLE_PENDING_EVENT = "pending_events";
    protected static final String TABLE_OFFLINE_WISHLIST = "offline_wishlist";
    /**
     * The stored table name is pending_wishlidt exactly. onUpgrade drops and recreates the table
     * under this same string.
     */
    protected static final String TABLE_PENDING_WISHLIST = "pending_wishlidt";
    protected static final String TABLE_PENDING_ERRORS = "pending_errors";
    protected static final String TABLE_USER = "local_user";
    protected static final String TABLE_APP_KEYS = "app_keys";
    protected static final String TABLE_SETTING_KEY_VALUE = "setting_key_value";
    protected static final String TABLE_LANGUAGE_INFOS = "language_infos";
    protected static final String TABLE_FAVORITE_SEARCH = "user_favorite_search";
    //END Table Names
    protected static final String TABLE_REMEMBER_ME = "remember_me";

    /**
     * SQLiteOpenHelper calls this only when the database file has no version yet, and it wraps the
     * call in a transaction. If any statement throws, no table is kept and the version is not
     * recorded, so the next open tries again. A fresh install jumps straight to version 8, and
     * onUpgrade is not called afterwards.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }


    /**
     * Builds fourteen CREATE TABLE IF NOT EXISTS statements and then executes them. Because of IF
     * NOT EXISTS, calling this on a database that already has a table leaves that table's existing
     * columns unchanged.
     */
    private void createTables(SQLiteDatabase db) {

        // pending_news is the only pending table with video_path, voice_path, parent_news_id and
        // news_date, and it has no contact or date-range columns.
        String CREATE_PENDING_NEWS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PENDING_NEWS + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_VIDEO_PATH + " TEXT,"
                + KEY_VOICE_PATH + " TEXT,"
                + KEY_IMAGES_PATH + " TEXT,"
                + KEY_IMAGES_DESC + " TEXT,"
                + KEY_MAIN_IMAGE + " INTEGER,"
                + KEY_MAIN_IMAGE_FILE + " TEXT,"
                + KEY_SUBJECT + " TEXT,"
                + KEY_NEWS + " TEXT,"
                + KEY_WHBODY + " TEXT,"
                + KEY_CATEGORY_ID + " INTEGER,"
                + KEY_IMPORTANCE_ID + " INTEGER,"
                + KEY_LANGUAGE_ID + " INTEGER,"
                + KEY_PARENT_NEWS_ID + " INTEGER,"
                + KEY_HASH_TAG + " TEXT,"
                + KEY_LATITUDE + " TEXT,"
                + KEY_LONGITUDE + " TEXT,"
                + KEY_DISPLAY_ADDRESS + " TEXT,"
                + KEY_NEWS_DATE + " TEXT,"
                + KEY_POST_COUNTER + " TEXT,"
                + KEY_STATUS + " TEXT)";

        // pending_jobs has no video, voice or price columns. It adds employment_type, contact
        // fields, compensation, the display-address flag and a single post_start_date.
        String CREATE_PENDING_JOBS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PENDING_JOBS + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_IMAGES_PATH + " TEXT,"
                + KEY_IMAGES_DESC + " TEXT,"
                + KEY_MAIN_IMAGE + " INTEGER,"
                + KEY_MAIN_IMAGE_FILE + " TEXT,"
                + KEY_SUBJECT + " TEXT,"
                + KEY_BODY + " TEXT,"
                + KEY_WHBODY + " TEXT,"
                + KEY_CATEGORY_ID + " INTEGER,"
                + KEY_EMPLOYMENT_TYPE + " INTEGER,"
                + KEY_TEL + " TEXT,"
                + KEY_EMAIL + " TEXT,"
                + KEY_WEBSITE + " TEXT,"
                + KEY_COMPENSATION + " TEXT,"
                + KEY_LANGUAGE_ID + " INTEGER,"
                + KEY_HASH_TAG + " TEXT,"
                + KEY_LATITUDE + " TEXT,"
                + KEY_LONGITUDE + " TEXT,"
                + KEY_DISPLAY_ADDRESS + " TEXT,"
                + KEY_FLAG_DISPLAY_ADDRESS + " INTEGER,"
                + KEY_POST_START_DATE + " TEXT,"
                + KEY_POST_COUNTER + " TEXT,"
                + KEY_STATUS + " TEXT)";

        // pending_ads adds sub_category_id, product_type_id, price and an end date to the shared
        // post columns.
        String CREATE_PENDING_ADS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PENDING_ADS + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_IMAGES_PATH + " TEXT,"
                + KEY_IMAGES_DESC + " TEXT,"
                + KEY_MAIN_IMAGE + " INTEGER,"
                + KEY_MAIN_IMAGE_FILE + " TEXT,"
                + KEY_SUBJECT + " TEXT,"
                + KEY_BODY + " TEXT,"
                + KEY_WHBODY + " TEXT,"
                + KEY_CATEGORY_ID + " INTEGER,"
                + KEY_SUB_CATEGORY_ID + " INTEGER,"
                + KEY_PRODUCT_TYPE_ID + " INTEGER,"
                + KEY_TEL + " TEXT,"
                + KEY_EMAIL + " TEXT,"
                + KEY_WEBSITE + " TEXT,"
                + KEY_PRICE + " TEXT,"
                + KEY_LANGUAGE_ID + " INTEGER,"
                + KEY_HASH_TAG + " TEXT,"
                + KEY_LATITUDE + " TEXT,"
                + KEY_LONGITUDE + " TEXT,"
                + KEY_DISPLAY_ADDRESS + " TEXT,"
                + KEY_FLAG_DISPLAY_ADDRESS + " INTEGER,"
                + KEY_POST_START_DATE + " TEXT,"
                + KEY_POST_END_DATE + " TEXT,"
                + KEY_POST_COUNTER + " TEXT,"
                + KEY_STATUS + " TEXT)";

        // This definition is repeated verbatim in the oldVersion < 8 step of onUpgrade. It has
        // start and end times but no flag_display_address column.
        String CREATE_PENDING_EVENTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PENDING_EVENT + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_IMAGES_PATH + " TEXT,"
                + KEY_IMAGES_DESC + " TEXT,"
                + KEY_MAIN_IMAGE + " INTEGER,"
                + KEY_MAIN_IMAGE_FILE + " TEXT,"
                + KEY_SUBJECT + " TEXT,"
                + KEY_BODY + " TEXT,"
                + KEY_WHBODY + " TEXT,"
                + KEY_CATEGORY_ID + " INTEGER,"
                + KEY_TEL + " TEXT,"
                + KEY_EMAIL + " TEXT,"
                + KEY_WEBSITE + " TEXT,"
                + KEY_PRICE + " TEXT,"
                + KEY_LANGUAGE_ID + " INTEGER,"
                + KEY_HASH_TAG + " TEXT,"
                + KEY_LATITUDE + " TEXT,"
                + KEY_LONGITUDE + " TEXT,"
                + KEY_DISPLAY_ADDRESS + " TEXT,"
                + KEY_POST_START_DATE + " TEXT,"
                + KEY_POST_END_DATE + " TEXT,"
                + KEY_START_TIME + " TEXT,"
                + KEY_END_TIME + " TEXT,"
                + KEY_POST_COUNTER + " TEXT,"
                + KEY_STATUS + " TEXT)";

        // discount_from and discount_to are INTEGER columns, while price stays TEXT.
        String CREATE_PENDING_PROMOTION_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PENDING_PROMOTION + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_IMAGES_PATH + " TEXT,"
                + KEY_IMAGES_DESC + " TEXT,"
                + KEY_MAIN_IMAGE + " INTEGER,"
                + KEY_MAIN_IMAGE_FILE + " TEXT,"
                + KEY_SUBJECT + " TEXT,"
                + KEY_BODY + " TEXT,"
                + KEY_WHBODY + " TEXT,"
                + KEY_CATEGORY_ID + " INTEGER,"
                + KEY_DISCOUNT_FROM + " INTEGER,"
                + KEY_DISCOUNT_TO + " INTEGER,"
                + KEY_TEL + " TEXT,"
                + KEY_EMAIL + " TEXT,"
                + KEY_WEBSITE + " TEXT,"
                + KEY_PRICE + " TEXT,"
                + KEY_LANGUAGE_ID + " INTEGER,"
                + KEY_HASH_TAG + " TEXT,"
                + KEY_LATITUDE + " TEXT,"
                + KEY_LONGITUDE + " TEXT,"
                + KEY_DISPLAY_ADDRESS + " TEXT,"
                + KEY_FLAG_DISPLAY_ADDRESS + " INTEGER,"
                + KEY_POST_START_DATE + " TEXT,"
                + KEY_POST_END_DATE + " TEXT,"
                + KEY_POST_COUNTER + " TEXT,"
                + KEY_STATUS + " TEXT)";

        // In pending_housing, bedrooms and washrooms are TEXT, while size_standarde, is_furnished
        // and is_pet_friendly are INTEGER.
        String CREATE_PENDING_HOUSING_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PENDING_HOUSING + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_IMAGES_PATH + " TEXT,"
                + KEY_IMAGES_DESC + " TEXT,"
                + KEY_MAIN_IMAGE + " INTEGER,"
                + KEY_MAIN_IMAGE_FILE + " TEXT,"
                + KEY_SUBJECT + " TEXT,"
                + KEY_BODY + " TEXT,"
                + KEY_WHBODY + " TEXT,"
                + KEY_TYPE_ID + " INTEGER,"
                + KEY_CATEGORY_ID + " INTEGER,"
                + KEY_POSTED_BY + " INTEGER,"
                + KEY_BEDROOMS + " TEXT,"
                + KEY_WASHROOMS + " TEXT,"
                + KEY_TEL + " TEXT,"
                + KEY_EMAIL + " TEXT,"
                + KEY_WEBSITE + " TEXT,"
                + KEY_PRICE + " TEXT,"
                + KEY_CURRENCY + " TEXT,"
                + KEY_SIZE + " TEXT,"
                + KEY_SIZE_STANDARD + " INTEGER,"
                + KEY_IS_FURNISHED + " INTEGER,"
                + KEY_IS_PET_FRIENDLY + " INTEGER,"
                + KEY_LANGUAGE_ID + " INTEGER,"
                + KEY_HASH_TAG + " TEXT,"
                + KEY_LATITUDE + " TEXT,"
                + KEY_LONGITUDE + " TEXT,"
                + KEY_DISPLAY_ADDRESS + " TEXT,"
                + KEY_FLAG_DISPLAY_ADDRESS + " INTEGER,"
                + KEY_POST_START_DATE + " TEXT,"
                + KEY_POST_COUNTER + " TEXT,"
                + KEY_STATUS + " TEXT)";

        // webpage is part of this definition for new installs. Databases created before version 3
        // receive it through the ALTER step in onUpgrade.
        String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_USER + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_USER_ID + " INTEGER,"
                + KEY_NAME + " TEXT,"
                + KEY_FAMILY + " TEXT,"
                + KEY_NICKNAME + " TEXT,"
                + KEY_EMAIL + " TEXT,"
                + KEY_GUID + " TEXT,"
                + KEY_GENDER + " TEXT,"
                + KEY_DOB + " TEXT,"
                + KEY_LANGUAGE_ID + " TEXT,"
                + KEY_TEL + " INTEGER,"
                + KEY_WEBPAGE + " TEXT,"
                + KEY_LATITUDE + " TEXT,"
                + KEY_LONGITUDE + " TEXT,"
                + KEY_ADDRESS + " TEXT,"
                + KEY_IMAGE + " TEXT,"
                + KEY_STATUS + " INTEGER)";

        // This layout must match the copy in onUpgrade. It differs from the pending wishlist by
        // having wishlist_id and image.
        String CREATE_OFFLINE_WISHLIST_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_OFFLINE_WISHLIST + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_WISHLIST_ID + " INTEGER,"
                + KEY_REF_ID + " TEXT,"
                + KEY_CATEGORY_ID + " TEXT,"
                + KEY_WIKI_PAGE_ID + " TEXT,"
                + KEY_WIKI_PAGE_URL + " TEXT,"
                + KEY_WIKI_LANG_CODE + " TEXT,"
                + KEY_WIKI_IMAGE_URL + " TEXT,"
                + KEY_GOOGLE_PLACE_ID + " TEXT,"
                + KEY_SUBJECT + " TEXT,"
                + KEY_BODY + " TEXT,"
                + KEY_FLAG_DISPLAY_ADDRESS + " TEXT,"
                + KEY_PARAMETER + " TEXT,"
                + KEY_LATITUDE + " TEXT,"
                + KEY_LONGITUDE + " TEXT,"
                + KEY_IMAGE + " TEXT,"
                + KEY_STATUS + " TEXT)";

        // This is the same as offline_wishlist but without wishlist_id and image. It must match
        // the copy in onUpgrade.
        String CREATE_PENDING_WISHLIST_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PENDING_WISHLIST + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_REF_ID + " TEXT,"
                + KEY_CATEGORY_ID + " TEXT,"
                + KEY_WIKI_PAGE_ID + " TEXT,"
                + KEY_WIKI_PAGE_URL + " TEXT,"
                + KEY_WIKI_LANG_CODE + " TEXT,"
                + KEY_WIKI_IMAGE_URL + " TEXT,"
                + KEY_GOOGLE_PLACE_ID + " TEXT,"
                + KEY_SUBJECT + " TEXT,"
                + KEY_BODY + " TEXT,"
                + KEY_FLAG_DISPLAY_ADDRESS + " TEXT,"
                + KEY_PARAMETER + " TEXT,"
                + KEY_LATITUDE + " TEXT,"
                + KEY_LONGITUDE + " TEXT,"
                + KEY_STATUS + " TEXT)";

        // pending_errors stores the email, guid, location, machine key, app version, error page,
        // error text and created date for each error row.
        String CREATE_PENDING_ERRORS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PENDING_ERRORS + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_EMAIL + " TEXT,"
                + KEY_GUID + " TEXT,"
                + KEY_LATITUDE + " TEXT,"
                + KEY_LONGITUDE + " TEXT,"
                + KEY_MACHINE + " TEXT,"
                + KEY_VERSION_NAME + " TEXT,"
                + KEY_VERSION_CODE + " TEXT,"
                + KEY_ERROR_PAGE + " TEXT,"
                + KEY_ERROR + " TEXT,"
                + KEY_DATE + " TEXT)";

        // app_keys has no primary key or unique constraint. SQLite therefore accepts several rows
        // with the same app_key, and an update or delete by key affects every matching row.
        String CREATE_MACHINE_KEY = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_KEYS + "("
                + KEY_APP_KEY + " TEXT,"
                + KEY_APP_VALUE + " TEXT,"
                + KEY_APP_LAST_TIEMSTAMP + " TEXT)";

        // setting_name_id is the INTEGER PRIMARY KEY, so each id can have only one row. A plain
        // insert of an existing id fails with a constraint error.
        String CREATE_SETTING_NAME_VALUE = "CREATE TABLE IF NOT EXISTS " + TABLE_SETTING_KEY_VALUE + "("
                + KEY_SETTING_NAME_ID + " INTEGER  PRIMARY KEY,"
                + KEY_SETTING_VALUE + " TEXT)";

        // language_infos keys each row by _id and stores a language code, a gregorian_dates TEXT
        // value and an integer month_length.
        String CREATE_LANGUAGE_INFOS = "CREATE TABLE IF NOT EXISTS " + TABLE_LANGUAGE_INFOS + "("
                + KEY_ID + " INTEGER  PRIMARY KEY,"
                + KEY_LANGUAGE_CODE + " TEXT,"
                + KEY_GREGORIAN_DATES + " TEXT,"
                + KEY_MONTH_LENGTH + " INTEGER)";

        // This table has no primary key, so record_id values may repeat. Its washrooms column
        // comes from KEY_WASGHINGROOMS, and it has no _id column.
        String CREATE_USER_FAVORITE_SEARCH = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE_SEARCH + "("
                + KEY_RECORD_ID + " INTEGER,"
                + KEY_FK_ITEM_CATEGORY_ID + " TEXT,"
                + KEY_CATEGORY + " TEXT,"
                + KEY_SUB_CATEGORY + " TEXT,"
                + KEY_TYPE + " TEXT,"
                + KEY_LANGUAGE_CODE + " TEXT,"
                + KEY_LOCATION_TYPE + " TEXT,"
                + KEY_FROM_PRICE + " TEXT,"
                + KEY_TO_PRICE + " TEXT,"
                + KEY_BEDROOMS + " TEXT,"
                + KEY_WASGHINGROOMS + " TEXT,"
                + KEY_POSTED_BY + " TEXT,"
                + KEY_EMPLOYEE_TYPE + " TEXT,"
                + KEY_RSS_CHANNEL_SOURCE + " TEXT,"
                + KEY_COUNTRY_CODE + " TEXT,"
                + KEY_NATIONALITY_CODE + " TEXT,"
                + KEY_TEXT + " TEXT,"
                + KEY_PARAMETERS + " TEXT,"
                + KEY_FAVORITE_NAME + " TEXT)";

        // No table declares a foreign key, so the order of these statements only fixes the order
        // in which tables are created. It does not affect whether any statement succeeds.
        db.execSQL(CREATE_PENDING_NEWS_TABLE);
        db.execSQL(CREATE_PENDING_JOBS_TABLE);
        db.execSQL(CREATE_PENDING_ADS_TABLE);
        db.execSQL(CREATE_PENDING_HOUSING_TABLE);
        db.execSQL(CREATE_PENDING_PROMOTION_TABLE);
        db.execSQL(CREATE_PENDING_EVENTS_TABLE);
        db.execSQL(CREATE_PENDING_WISHLIST_TABLE);
        db.execSQL(CREATE_PENDING_ERRORS_TABLE);
        db.execSQL(CREATE_OFFLINE_WISHLIST_TABLE);
        db.execSQL(CREATE_USER_TABLE);

        // app_keys, setting_key_value, language_infos and user_favorite_search are created last.
        // Like the others, each is skipped if it already exists.
        db.execSQL(CREATE_MACHINE_KEY);
        db.execSQL(CREATE_SETTING_NAME_VALUE);
        db.execSQL(CREATE_LANGUAGE_INFOS);
        db.execSQL(CREATE_USER_FAVORITE_SEARCH);
    }

    /**
     * The three guarded blocks are independent ifs, not an else-if chain, so every step above the
     * stored version runs in order. From oldVersion 2, all three run. From 5, the wishlist rebuild
     * and the events table run. From 7, only the events table is added. SQLiteOpenHelper runs this
     * inside a transaction, so a throwing step rolls back all of them and leaves the old version
     * in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 3) {
            // ADD COLUMN gives existing user rows NULL in webpage. Limiting this to versions below
            // 3 keeps it from running on tables that already have the column, where SQLite rejects
            // a duplicate column.
            String ALTER_User_Table = "ALTER TABLE " + TABLE_USER + " ADD COLUMN " + KEY_WEBPAGE + " TEXT ";
            db.execSQL(ALTER_User_Table);
        }
        if (oldVersion < 7) {
            // The tables are dropped first because the CREATE ... IF NOT EXISTS that follows would
            // otherwise keep the old layout. Dropping them discards every stored wishlist row.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE_WISHLIST);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PENDING_WISHLIST);

            // This must stay identical to CREATE_OFFLINE_WISHLIST_TABLE in createTables, so that
            // upgraded and fresh databases have the same columns.
            String CREATE_OFFLINE_WISHLIST_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_OFFLINE_WISHLIST + "("
                    + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_WISHLIST_ID + " INTEGER,"
                    + KEY_REF_ID + " TEXT,"
                    + KEY_CATEGORY_ID + " TEXT,"
                    + KEY_WIKI_PAGE_ID + " TEXT,"
                    + KEY_WIKI_PAGE_URL + " TEXT,"
                    + KEY_WIKI_LANG_CODE + " TEXT,"
                    + KEY_WIKI_IMAGE_URL + " TEXT,"
                    + KEY_GOOGLE_PLACE_ID + " TEXT,"
                    + KEY_SUBJECT + " TEXT,"
                    + KEY_BODY + " TEXT,"
                    + KEY_FLAG_DISPLAY_ADDRESS + " TEXT,"
                    + KEY_PARAMETER + " TEXT,"
                    + KEY_LATITUDE + " TEXT,"
                    + KEY_LONGITUDE + " TEXT,"
                    + KEY_IMAGE + " TEXT,"
                    + KEY_STATUS + " TEXT)";

            // This must stay identical to CREATE_PENDING_WISHLIST_TABLE in createTables.
            String CREATE_PENDING_WISHLIST_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PENDING_WISHLIST + "("
                    + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_REF_ID + " TEXT,"
                    + KEY_CATEGORY_ID + " TEXT,"
                    + KEY_WIKI_PAGE_ID + " TEXT,"
                    + KEY_WIKI_PAGE_URL + " TEXT,"
                    + KEY_WIKI_LANG_CODE + " TEXT,"
                    + KEY_WIKI_IMAGE_URL + " TEXT,"
                    + KEY_GOOGLE_PLACE_ID + " TEXT,"
                    + KEY_SUBJECT + " TEXT,"
                    + KEY_BODY + " TEXT,"
                    + KEY_FLAG_DISPLAY_ADDRESS + " TEXT,"
                    + KEY_PARAMETER + " TEXT,"
                    + KEY_LATITUDE + " TEXT,"
                    + KEY_LONGITUDE + " TEXT,"
                    + KEY_STATUS + " TEXT)";

            // These creates run only after both drops above, so both tables come back empty with
            // the current layout.
            db.execSQL(CREATE_OFFLINE_WISHLIST_TABLE);
            db.execSQL(CREATE_PENDING_WISHLIST_TABLE);
        }
        // Version 8 introduced no new columns in other tables. This step only ensures the events
        // table exists.
        if (oldVersion < 8) {
            // Because of IF NOT EXISTS, an existing pending_events table is left with whatever
            // columns it has.
            String CREATE_PENDING_EVENTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PENDING_EVENT + "("
                    + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_IMAGES_PATH + " TEXT,"
                    + KEY_IMAGES_DESC + " TEXT,"
                    + KEY_MAIN_IMAGE + " INTEGER,"
                    + KEY_MAIN_IMAGE_FILE + " TEXT,"
                    + KEY_SUBJECT + " TEXT,"
                    + KEY_BODY + " TEXT,"
                    + KEY_WHBODY + " TEXT,"
                    + KEY_CATEGORY_ID + " INTEGER,"
                    + KEY_TEL + " TEXT,"
                    + KEY_EMAIL + " TEXT,"
                    + KEY_WEBSITE + " TEXT,"
                    + KEY_PRICE + " TEXT,"
                    + KEY_LANGUAGE_ID + " INTEGER,"
                    + KEY_HASH_TAG + " TEXT,"
                    + KEY_LATITUDE + " TEXT,"
                    + KEY_LONGITUDE + " TEXT,"
                    + KEY_DISPLAY_ADDRESS + " TEXT,"
                    + KEY_POST_START_DATE + " TEXT,"
                    + KEY_POST_END_DATE + " TEXT,"
                    + KEY_START_TIME + " TEXT,"
                    + KEY_END_TIME + " TEXT,"
                    + KEY_POST_COUNTER + " TEXT,"
                    + KEY_STATUS + " TEXT)";
            // After this block, SQLiteOpenHelper records DATABASE_VERSION as the stored version,
            // so none of these steps runs again on later opens.
            db.execSQL(CREATE_PENDING_EVENTS_TABLE);
        }


    }
}

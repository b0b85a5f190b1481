/*
 * Presents a filter form for searching advertisements, pre-filled from the "search_info" bundle in
 * the launching intent, and returns the chosen filters to the caller as intent extras. Each filter
 * pairs a button that shows a readable label with a selected_* field that holds the id or code
 * actually sent back. Tapping a filter opens a picker: ListActivity with request code 160,
 * MapActivity with 50, or DatePickerActivity with 90. onActivityResult writes each pick into both
 * the label and the field. setLocationType shows or hides the location, distance and country rows
 * from selected_location_type and reads locationInfo, so locationInfo must exist before it runs.
 */
package com.zalreren.localevents.advertises;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Advertise;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.general.DatePickerActivity;
import com.zalreren.localevents.map.MapActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class SearchAdvertisesActivity extends Activity {


    // Activity
    Activity activity = this;

    // Layouts
    RelativeLayout layoutCircleClose;
    RelativeLayout layoutCircleSubmit;
    RelativeLayout layoutDistance;
    RelativeLayout layoutLocation;
    RelativeLayout layoutCountry;
    RelativeLayout layoutSubCategory;

    // Drop Down Lists
    Button adsLanguages;
    Button adsDistance;
    Button adsLocation;
    Button adsLocationType;
    Button adsCategory;
    Button adsSubCategory;
    Button adsProductType;
    Button adsCountry;

    // Edit Text
    EditText editSearchText;
    EditText txtToDate;
    EditText txtFromDate;

    // Text View
    TextView txtDistance;
    TextView txtCountry;
    TextView txtLocation;
    TextView txtError;
    TextView txtSubCategory;

    // Image
    ImageView imgSearchTextReset;
    ImageView imgLocationTypeReset;
    ImageView imgCountryReset;
    ImageView imgDateReset1;
    ImageView imgDateReset2;
    ImageView imgLocationReset;
    ImageView imgDistanceReset;
    ImageView imgLanguageReset;
    ImageView imgAdsCategoryReset;
    ImageView imgAdsSubCategoryReset;
    ImageView imgAdsProductTypeReset;

    /**
     * Records which date field opened the date picker: 1 for the from date, 2 for the to date.
     * Both pickers share request code 90, so onActivityResult relies on this value to know which
     * field the returned date belongs to.
     */
    int CALENDAR_NUM = 0;

    /**
     * These hold the ids and codes returned to the caller, while the buttons only show labels. An
     * empty string means that filter has no value yet.
     */
    String selected_category = "";
    String selected_sub_category_ids = "";
    String selected_product_type = "";
    String selected_lang_code = "";
    String selected_distance = "";
    String selected_location_type = "";
    String selected_country_code = "";
    String selected_from_date = "";
    String selected_to_date = "";

    int adsLanguage_pos = -1;
    /**
     * Index of the chosen category in R.array.buy_sell_category_index. A value of 0 blocks the
     * sub-category picker, and a change of this value clears the chosen sub-categories.
     */
    int adsCategory_pos = 0;
    int adsProductType_pos = 0;

    /**
     * Coordinates received in "search_info". The reset buttons rebuild location data from these,
     * so a map pick can always be undone.
     */
    double originLatitude = 0;
    double originLongitude = 0;

    LocationFinder locationFinder;
    /**
     * Current location behind the form. It is replaced by map picks and by resets, and its
     * latitude and longitude are what submitSearch returns.
     */
    LocationInfo locationInfo;

    MyApplication appSession;

    /**
     * Font sizes keyed by FontSizes.names. setFontSize casts each value to Integer, so each key it
     * reads must map to an Integer.
     */
    Hashtable sizes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_advertises);

        // The font sizes come from the application object, so setFontSize depends on this lookup
        // having run first.
        appSession = (MyApplication) getApplication();
        sizes = appSession.getFontSizes();

        // Reads the stored language setting and applies it through Util.checkAppLanguage before
        // any text is filled in below.
        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
        Util.checkAppLanguage(this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

        adsCategory = (Button) findViewById(R.id.ddlAdsCategory);
        adsSubCategory = (Button) findViewById(R.id.ddlAdsSubCategory);
        adsProductType = (Button) findViewById(R.id.ddlAdsProductType);
        adsDistance = (Button) findViewById(R.id.ddlDistance);
        adsLanguages = (Button) findViewById(R.id.ddlLanguages);
        adsLocation = (Button) findViewById(R.id.txtSearchLocation);
        editSearchText = (EditText) findViewById(R.id.editSearchText);
        adsLocationType = (Button) findViewById(R.id.txtSearchLocationType);
        adsCountry = (Button) findViewById(R.id.ddlCountry);
        layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleSubmit = (RelativeLayout) findViewById(R.id.layoutCircleSubmit);

        txtFromDate = (EditText) findViewById(R.id.txtFromDate);
        txtToDate = (EditText) findViewById(R.id.txtToDate);
        txtError = (TextView) findViewById(R.id.txtError);
        this.txtDistance = (TextView) findViewById(R.id.txtDistance);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtCountry = (TextView) findViewById(R.id.txtCountry);
        txtSubCategory = (TextView) findViewById(R.id.txtSubCategory);

        layoutDistance = (RelativeLayout) findViewById(R.id.layoutDistance);
        layoutLocation = (RelativeLayout) findViewById(R.id.layoutLocation);
        layoutCountry = (RelativeLayout) findViewById(R.id.layoutCountry);
        layoutSubCategory = (RelativeLayout) findViewById(R.id.layoutSubCategory);

        // Wires the reset and picker listeners before the extras are read. The listeners only read
        // fields when they are clicked, which happens after onCreate has filled them in.
        setSearchItems();

        // This local variable finds the same view as the field txtDistance. It is the one hidden
        // below when no distance arrives.
        TextView txtDistance = (TextView) findViewById(R.id.txtDistance);

        Bundle extras = getIntent().getExtras();
        // Without a "search_info" bundle there is nothing to pre-fill, so the activity finishes.
        // finish() only schedules the close, so the listener setup after this if/else still runs.
        if (extras != null && extras.get("search_info") != null) {
            editSearchText.setText((((Bundle) extras.get("search_info")).getString("searchText")));
            selected_category = (((Bundle) extras.get("search_info")).getString("searchCategory"));
            // Maps the category id to its array position. A -1 for an unknown id is turned into 0
            // just below, so the label lookup stays in range.
            adsCategory_pos = Util.getIndexFromArray(this.getResources().getStringArray(R.array.buy_sell_category_index), selected_category);

            if (adsCategory_pos == -1)
                adsCategory_pos = 0;

            adsCategory.setText(this.getResources().getStringArray(R.array.buy_sell_category)[adsCategory_pos]);

            // Position 0, or an unknown category, has no sub-categories. The sub-category button
            // is reset and greyed.
            if (adsCategory_pos <= 0) {
                resetSubCategory();
                adsSubCategory.setText(getResources().getString(R.string.please_add_sub_category));
                adsSubCategory.setTextColor(getResources().getColor(R.color.Gray));
            } else {
                selected_sub_category_ids = (((Bundle) extras.get("search_info")).getString("searchSubCategory"));

                // Rebuilds the sub-category label from a comma-separated id list. For category "4"
                // and ids "3,7", each id is turned into a position and then a description, giving
                // "DescOf3, DescOf7". The list holds only ids, which Integer.parseInt must be able
                // to parse.
                if (selected_sub_category_ids.trim().length() > 0) {
                    String[] categories = selected_sub_category_ids.split(",");
                    String categoriesTxt = "";

                    for (String index : categories) {
                        int adsSubCategory_pos = Advertise.getSubCategoryPos(this, Integer.parseInt(selected_category), Integer.parseInt(index));
                        String adsDecs = Advertise.getSubCategoryDesc(this, Integer.parseInt(selected_category), adsSubCategory_pos);
                        // Adds ", " only once the label already has text, so there is no leading
                        // separator.
                        categoriesTxt = categoriesTxt + (categoriesTxt.trim().length() > 0 ? ", " : "") + adsDecs;
                    }
                    adsSubCategory.setText(categoriesTxt);
                } else {
                    adsSubCategory.setText(getResources().getString(R.string.please_add_sub_category));
                }
            }

            // An unknown product type also falls back to position 0, the same way the category
            // does.
            selected_product_type = (((Bundle) extras.get("search_info")).getString("searchProductType"));
            adsProductType_pos = Util.getIndexFromArray(this.getResources().getStringArray(R.array.ads_product_type_index), selected_product_type);
            if (adsProductType_pos == -1)
                adsProductType_pos = 0;

            adsProductType.setText(this.getResources().getStringArray(R.array.ads_product_type)[adsProductType_pos]);

            // A blank language code shows the "select language" prompt. So does a code not found
            // in R.array.languages_index.
            if (((Bundle) extras.get("search_info")).getString("searchLang").trim().length() != 0) {

                selected_lang_code = ((Bundle) extras.get("search_info")).getString("searchLang").trim();
                int pos = Util.getIndexFromArray(this.getResources().getStringArray(R.array.languages_index), selected_lang_code);

                if (pos != -1)
                    adsLanguages.setText(this.getResources().getStringArray(R.array.languages)[pos]);
                else
                    adsLanguages.setText(this.getResources().getString(R.string.select_language));
            } else {
                adsLanguages.setText(this.getResources().getString(R.string.select_language));
            }

            // A missing distance hides the distance label and button entirely, instead of showing
            // a default.
            if (((Bundle) extras.get("search_info")).getString("searchDistance") != null) {
                selected_distance = (((Bundle) extras.get("search_info")).getString("searchDistance"));
                int pos = Util.getIndexFromArray(this.getResources().getStringArray(R.array.event_distance_index), selected_distance);
                adsDistance.setText(this.getResources().getStringArray(R.array.event_distance)[pos]);
            } else {
                txtDistance.setVisibility(View.GONE);
                adsDistance.setVisibility(View.GONE);
            }

            // These keep the dates in the form they arrived in, and that form is returned on
            // submit. Only the text fields show the locale-formatted version.
            selected_from_date = ((Bundle) extras.get("search_info")).getString("startDate");
            selected_to_date = ((Bundle) extras.get("search_info")).getString("endDate");

            if (selected_from_date.trim().length() > 0) {
                txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_from_date), Locale.getDefault()));
            }

            if (selected_to_date.trim().length() > 0) {
                txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_to_date), Locale.getDefault()));
            }

            originLatitude = ((Bundle) extras.get("search_info")).getDouble("latitude");
            originLongitude = ((Bundle) extras.get("search_info")).getDouble("longitude");

            // Builds the location details from the incoming coordinates. setLocationType below
            // reads locationInfo, so this must run first.
            locationFinder = new LocationFinder(this, originLatitude, originLongitude);
            locationInfo = locationFinder.getLocationInfo();

            selected_location_type = (((Bundle) extras.get("search_info")).getString("locationType"));
            int pos = Util.getIndexFromArray(this.getResources().getStringArray(R.array.event_location_type_index), selected_location_type);

            adsLocationType.setText(this.getResources().getStringArray(R.array.event_location_type)[pos]);

            // An empty country code leaves the country button text unchanged here. For location
            // type "3", setLocationType then fills in the country from locationInfo.
            selected_country_code = (((Bundle) extras.get("search_info")).getString("country"));

            if (selected_country_code.trim().length() > 0) {
                pos = Util.getIndexFromArray(this.getResources().getStringArray(R.array.countries_code), selected_country_code);
                adsCountry.setText(this.getResources().getStringArray(R.array.countries)[pos]);
            }
            // Applies the visibility rules for the loaded location type once location, country and
            // distance have been set.
            setLocationType();
        } else {
            finish();
        }

        imgSearchTextReset = (ImageView) findViewById(R.id.imgSearchTextReset);
        imgSearchTextReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSearchText.setText("");
            }
        });

        // Clearing a date also hides the range error, since an open range is always accepted by
        // isValid.
        imgDateReset1 = (ImageView) findViewById(R.id.imgDateReset1);
        imgDateReset1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtFromDate.setText("");
                txtError.setVisibility(View.GONE);
                selected_from_date = "";
            }
        });

        imgDateReset2 = (ImageView) findViewById(R.id.imgDateReset2);
        imgDateReset2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtToDate.setText("");
                txtError.setVisibility(View.GONE);
                selected_to_date = "";
            }
        });

        // Opens the date picker with the current value preselected and TODAY_MAX set. CALENDAR_NUM
        // is set first so the result is routed to the from date.
        txtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CALENDAR_NUM = 1;
                Intent i = new Intent(SearchAdvertisesActivity.this, DatePickerActivity.class);
                i.putExtra("SELECTED_DATE", selected_from_date);
                i.putExtra("TODAY_MAX", true);
                startActivityForResult(i, 90);
                Util.animPage(activity);
            }
        });

        // Same as the from-date picker, but CALENDAR_NUM 2 routes the result to the to date.
        txtToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CALENDAR_NUM = 2;
                Intent i = new Intent(SearchAdvertisesActivity.this, DatePickerActivity.class);
                i.putExtra("SELECTED_DATE", selected_to_date);
                i.putExtra("TODAY_MAX", true);
                startActivityForResult(i, 90);
                Util.animPage(activity);
            }
        });

        Util.hideSoftKeyboard(this);
        // Applies the stored font sizes last, after every view has been looked up and filled in.
        setFontSize();
    }

    /**
     * Finds each label again by id and applies the stored sizes. The header uses page_header, the
     * error text uses text_smaller, and every other label and control uses text.
     */
    private void setFontSize() {
        TextView txtFilterHeader = (TextView) findViewById(R.id.txtFilterHeader);
        TextView txtText = (TextView) findViewById(R.id.txtText);
        TextView txtLocationType = (TextView) findViewById(R.id.txtLocationType);
        TextView txtCountry = (TextView) findViewById(R.id.txtCountry);
        TextView txtDistance = (TextView) findViewById(R.id.txtDistance);
        TextView txtCategory = (TextView) findViewById(R.id.txtCategory);
        TextView txtSubCategory = (TextView) findViewById(R.id.txtSubCategory);
        TextView txtProductType = (TextView) findViewById(R.id.txtProductType);
        TextView txtLanguage = (TextView) findViewById(R.id.txtLanguage);
        TextView txtDate = (TextView) findViewById(R.id.txtDate);

        txtFilterHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));
        txtText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        editSearchText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtLocationType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        adsLocationType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        adsCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        adsLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        adsDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        adsCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtSubCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        adsSubCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtProductType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        adsProductType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        adsLanguages.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtFromDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtToDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtError.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
    }

    /**
     * Clears the chosen sub-category ids and shows the placeholder label. The text colour is left
     * alone; callers that clear the category set it to grey themselves.
     */
    private void resetSubCategory() {
        selected_sub_category_ids = "";
        adsSubCategory.setText(this.getResources().getString(R.string.please_add_sub_category));
    }

    /**
     * Decides which location rows are shown for selected_location_type. "2" shows the location row
     * with a city-level address. "3" shows only the country row. "4" hides location, country and
     * distance. Any other value, including "1", shows the location and distance rows with the full
     * single-line address.
     */
    private void setLocationType() {
        switch (selected_location_type) {
            case "2":
                adsLocation.setText(locationInfo.getHighLevelAddress());
                txtLocation.setText(getResources().getString(R.string.city_search_location));
                txtCountry.setVisibility(View.GONE);
                txtDistance.setVisibility(View.GONE);
                txtLocation.setVisibility(View.VISIBLE);
                layoutCountry.setVisibility(View.GONE);
                layoutDistance.setVisibility(View.GONE);
                layoutLocation.setVisibility(View.VISIBLE);
                break;
            //Specific Country
            case "3":
                // If no country was chosen yet, the country from the current location is used, so
                // the country row is never shown empty.
                if (selected_country_code.trim().length() == 0) {
                    selected_country_code = locationInfo.getCountryCode();
                    adsCountry.setText(locationInfo.getCountry());
                }

                txtCountry.setVisibility(View.VISIBLE);
                txtDistance.setVisibility(View.GONE);
                txtLocation.setVisibility(View.GONE);
                layoutCountry.setVisibility(View.VISIBLE);
                layoutDistance.setVisibility(View.GONE);
                layoutLocation.setVisibility(View.GONE);
                break;
            //International
            case "4":
                txtCountry.setVisibility(View.GONE);
                txtDistance.setVisibility(View.GONE);
                txtLocation.setVisibility(View.GONE);
                layoutCountry.setVisibility(View.GONE);
                layoutDistance.setVisibility(View.GONE);
                layoutLocation.setVisibility(View.GONE);
                break;
            //Default value Location, Distance, Location
            default:
                adsLocation.setText(locationInfo.getAddressSingleLine());
                txtLocation.setText(getResources().getString(R.string.location));
                txtCountry.setVisibility(View.GONE);
                txtDistance.setVisibility(View.VISIBLE);
                txtLocation.setVisibility(View.VISIBLE);
                layoutCountry.setVisibility(View.GONE);
                layoutDistance.setVisibility(View.VISIBLE);
                layoutLocation.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Attaches listeners to every picker button. Each list picker starts ListActivity with request
     * code 160, the list type and the current selection. The list type comes back in the result,
     * so one request code serves them all.
     */
    private void setSearchItems() {

        setResetButtons();

        adsLocationType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_LOCATION_TYPE.toString());
                bundle.putString("key_list_selected", selected_location_type);

                Intent intent = new Intent(SearchAdvertisesActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                SearchAdvertisesActivity.this.startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });

        adsCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_COUNTRY.toString());
                bundle.putString("key_list_selected", selected_country_code);

                Intent intent = new Intent(SearchAdvertisesActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                SearchAdvertisesActivity.this.startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });

        // Opens the map at the current location with request code 50. The result comes back under
        // "post_location".
        adsLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchAdvertisesActivity.this, MapActivity.class);

                Bundle locationBundle = new Bundle();
                locationBundle.putDouble("Key_Latitude", locationInfo.getLatitude());
                locationBundle.putDouble("Key_Longitude", locationInfo.getLongitude());
                locationBundle.putString("Key_Address", locationInfo.getAddress());
                locationBundle.putBoolean("key_use_saved_search", false);
                intent.putExtra("location", locationBundle);
                startActivityForResult(intent, 50);
                Util.animPage(activity);
            }
        });

        adsCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategoryType();
            }
        });

        // Goes through selectSubCategoryType, which does nothing while no category is chosen.
        adsSubCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSubCategoryType();
            }
        });

        adsProductType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_ADS_PRODUCT_TYPE.toString());
                bundle.putString("key_list_selected", selected_product_type);

                Intent intent = new Intent(SearchAdvertisesActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                SearchAdvertisesActivity.this.startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });

        adsDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_DISTANCE.toString());
                bundle.putString("key_list_selected", selected_distance);

                Intent intent = new Intent(SearchAdvertisesActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                SearchAdvertisesActivity.this.startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });

        adsLanguages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_LANGUAGE.toString());
                bundle.putString("key_list_selected", selected_lang_code);

                Intent intent = new Intent(SearchAdvertisesActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                SearchAdvertisesActivity.this.startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });

        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports RESULT_CANCELED with no data, so the caller keeps its previous
                // filters.
                setResult(Activity.RESULT_CANCELED);
                finish();
                Util.animPage(activity);
            }
        });

        layoutCircleSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });
    }

    /**
     * Returns every filter only when isValid passes. Latitude and longitude come from
     * locationInfo, so a map pick or a reset is reflected here, not the original coordinates. The
     * stored ids are returned, not the button labels.
     */
    private void submitSearch() {

        if (isValid()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("locatioType", selected_location_type);
            resultIntent.putExtra("country", selected_country_code);
            resultIntent.putExtra("category", selected_category);
            resultIntent.putExtra("sub_category", selected_sub_category_ids);
            resultIntent.putExtra("product_type", selected_product_type);
            resultIntent.putExtra("distance", selected_distance);
            resultIntent.putExtra("startDate", selected_from_date);
            resultIntent.putExtra("endDate", selected_to_date);
            resultIntent.putExtra("latitude", locationInfo.getLatitude());
            resultIntent.putExtra("longitude", locationInfo.getLongitude());
            resultIntent.putExtra("lang", selected_lang_code);
            resultIntent.putExtra("searchText", editSearchText.getText().toString());

            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            Util.animPage(activity);
        }
    }

    /**
     * Opens the category list with the current category preselected. The result is handled in the
     * LIST_ADS_CATEGORY branch of onActivityResult.
     */
    private void selectCategoryType() {
        Bundle bundle = new Bundle();
        bundle.putString("key_list_type", MyEnums.ListTypes.LIST_ADS_CATEGORY.toString());
        bundle.putString("key_list_selected", selected_category);

        Intent intent = new Intent(SearchAdvertisesActivity.this, ListActivity.class);
        intent.putExtra("list_info", bundle);
        SearchAdvertisesActivity.this.startActivityForResult(intent, 160);
        Util.animPage(activity);
    }

    /**
     * The sub-category list is multi-select and is filtered by the category id passed as
     * key_list_param. It opens only when adsCategory_pos is not 0, so an unchosen or unknown
     * category blocks it.
     */
    private void selectSubCategoryType() {
        if (adsCategory_pos != 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_is_multi_select", true);
            bundle.putString("key_list_type", MyEnums.ListTypes.LIST_ADS_SUB_CATEGORY.toString());
            bundle.putString("key_list_selected", selected_sub_category_ids);
            bundle.putString("key_list_param", "" + selected_category);

            Intent intent = new Intent(SearchAdvertisesActivity.this, ListActivity.class);
            intent.putExtra("list_info", bundle);
            SearchAdvertisesActivity.this.startActivityForResult(intent, 160);
            Util.animPage(activity);
        }
    }

    /**
     * An open range, where either date text is empty, is always valid. Otherwise both texts are
     * parsed as "dd-MMM-yyyy" and the range fails only when the from day is after the to day;
     * equal days pass. If either text fails to parse, the exception is caught and res stays true.
     */
    private boolean isValid() {
        boolean res = true;

        if (txtFromDate.getText().toString().trim().length() == 0 || txtToDate.getText().toString().trim().length() == 0) {
            return true;
        } else {
            SimpleDateFormat curFormater = new SimpleDateFormat("dd-MMM-yyyy");
            try {
                Date dateFrom = curFormater.parse(txtFromDate.getText().toString());
                Date dateTo = curFormater.parse(txtToDate.getText().toString());

                if (dateFrom.after(dateTo)) {
                    txtError.setVisibility(View.VISIBLE);
                    res = false;
                }
            } catch (ParseException e) {

            }

        }
        return res;
    }

    /**
     * Wires each reset icon. Each one puts its field and label back to a default: an origin-based
     * location, the first array entry, or an empty code.
     */
    private void setResetButtons() {
        // Reset Location Type
        imgLocationTypeReset = (ImageView) findViewById(R.id.imgLocationTypeReset);
        imgLocationTypeReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds location from the original coordinates, which drops any map pick. It
                // then switches to type "4", and setLocationType hides the location, country and
                // distance rows.
                locationFinder = new LocationFinder(activity, originLatitude, originLongitude);
                locationInfo = locationFinder.getLocationInfo();
                selected_location_type = "4";
                int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.event_location_type_index), selected_location_type);
                adsLocationType.setText(getResources().getStringArray(R.array.event_location_type)[pos]);
                setLocationType();
            }
        });

        // Reset Country
        imgCountryReset = (ImageView) findViewById(R.id.imgCountryReset);
        imgCountryReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses a separate LocationFinder so locationInfo, and with it the returned
                // coordinates, stays unchanged. Only the country code and its label are reset.
                LocationFinder locationFinderCountry = new LocationFinder(activity, originLatitude, originLongitude);
                selected_country_code = locationFinderCountry.getLocationInfo().getCountryCode();
                adsCountry.setText(locationFinderCountry.getLocationInfo().getCountry());
            }
        });

        // Reset Location
        imgLocationReset = (ImageView) findViewById(R.id.imgLocationReset);
        imgLocationReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the original location. Type "1" shows the full single-line address and
                // any other type shows the high-level address, matching setLocationType.
                locationFinder = new LocationFinder(activity, originLatitude, originLongitude);
                locationInfo = locationFinder.getLocationInfo();
                if (selected_location_type.compareToIgnoreCase("1")==0)
                    adsLocation.setText(locationInfo.getAddressSingleLine());
                else
                    adsLocation.setText(locationInfo.getHighLevelAddress());
            }
        });

        // Reset Distance
        imgDistanceReset = (ImageView) findViewById(R.id.imgDistanceReset);
        imgDistanceReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first entry of R.array.event_distance_index and the first label of
                // R.array.event_distance are treated as the default pair.
                selected_distance = getResources().getStringArray(R.array.event_distance_index)[0];
                adsDistance.setText(getResources().getStringArray(R.array.event_distance)[0]);
            }
        });

        // Reset Category
        imgAdsCategoryReset = (ImageView) findViewById(R.id.imgAdsCategoryReset);
        imgAdsCategoryReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the first category entry and clears the sub-categories, greying their
                // button as onCreate does for position 0.
                selected_category = getResources().getStringArray(R.array.buy_sell_category_index)[0];
                adsCategory.setText(getResources().getStringArray(R.array.buy_sell_category)[0]);
                resetSubCategory();
                adsSubCategory.setTextColor(getResources().getColor(R.color.Gray));
            }
        });

        // Reset Sub Category
        imgAdsSubCategoryReset = (ImageView) findViewById(R.id.imgAdsSubCategoryReset);
        imgAdsSubCategoryReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSubCategory();
            }
        });

        // Reset Product Type
        imgAdsProductTypeReset = (ImageView) findViewById(R.id.imgAdsProductTypeReset);
        imgAdsProductTypeReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_product_type = getResources().getStringArray(R.array.ads_product_type_index)[0];
                adsProductType.setText(getResources().getStringArray(R.array.ads_product_type)[0]);
            }
        });

        // Reset Language
        imgLanguageReset = (ImageView) findViewById(R.id.imgLanguageReset);
        imgLanguageReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code with the "select language" prompt is the same state onCreate sets
                // when searchLang is blank.
                selected_lang_code = "";
                adsLanguages.setText(getResources().getString(R.string.select_language));
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (v != null) {
                boolean ret = super.dispatchTouchEvent(ev);
                View w = getCurrentFocus();
                if (w == null) {
                    // If the tap removed focus, the previously focused view is used so there is
                    // still a window token for hiding the keyboard.
                    w = v;
                }
                if (w.equals(v)) {
                    View view = v;
                    Rect outRect = new Rect();
                    int[] coordinates = new int[2];
                    view.getLocationInWindow(coordinates);
                    // Builds the view's rectangle in window coordinates. A view at (40,200) that
                    // is 300 by 60 gives (40,200)-(340,260), so a release at (100,230) counts as
                    // inside and keeps the keyboard.
                    outRect.set(coordinates[0], coordinates[1], coordinates[0] + view.getWidth(),
                            coordinates[1] + view.getHeight());
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    if (outRect.contains(x, y)) {
                        return ret;
                    }
                } else if (w instanceof EditText) {
                    return ret;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(w.getWindowToken(), 0);
                w.clearFocus();
                return ret;
            }
        }

        // Events other than ACTION_UP, and taps with nothing focused, go through unchanged.
        boolean ret = super.dispatchTouchEvent(ev);
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 90) {
                // CALENDAR_NUM was set when the picker opened. Any value other than 1 writes the
                // to date.
                if (CALENDAR_NUM == 1) {
                    selected_from_date = data.getExtras().getString("SELECTED_DATE");
                    txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_from_date), Locale.getDefault()));

                    Log.e("Search S DAte", txtFromDate.getText().toString());
                } else {
                    selected_to_date = data.getExtras().getString("SELECTED_DATE");
                    txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_to_date), Locale.getDefault()));
                }

                // in case of valid data
                txtError.setVisibility(View.GONE);
            } else if (requestCode == 50) {
                // Replaces locationInfo with the picked point, so submitSearch returns these
                // coordinates. The label follows the same type "1" versus other rule as
                // setLocationType.
                Bundle mapBundle = (Bundle) data.getExtras().get("post_location");
                locationFinder = new LocationFinder(this, mapBundle.getDouble("Key_Latitude"), mapBundle.getDouble("Key_Longitude"));
                locationInfo = locationFinder.getLocationInfo();
                if (selected_location_type.compareToIgnoreCase("1") == 0) {
                    adsLocation.setText(locationInfo.getAddressSingleLine());
                } else {
                    adsLocation.setText(locationInfo.getHighLevelAddress());
                }
            } else if (requestCode == 160) {
                String listType = data.getExtras().getString("key_list_type");
                // Each list result is a label and an id joined by Helper._SEPERATOR, so parts[0]
                // goes to the button and parts[1] to the selected_* field. The limit -1 keeps
                // trailing empty strings, so an empty id still yields parts[1].
                String[] parts = data.getExtras().getString("key_list_selected").split(Helper._SEPERATOR, -1);

                if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_LOCATION_TYPE.toString()) == 0) {
                    selected_location_type = parts[1];
                    adsLocationType.setText(parts[0]);
                    Util.getIndexFromArray(this.getResources().getStringArray(R.array.event_location_type_index), selected_location_type);
                    setLocationType();

                    // Choosing type "1" or "2" also sets a distance. Type "1" gets "10000" and
                    // type "2" gets the last entry of the distance index, and the matching label
                    // is looked up by position.
                    if (selected_location_type.compareToIgnoreCase("1") == 0 || selected_location_type.compareToIgnoreCase("2") == 0) {
                        String[] distanceIndex = this.getResources().getStringArray(R.array.event_distance_index);
                        if (selected_location_type.compareToIgnoreCase("1") == 0) {
                            selected_distance = "10000";
                        } else {
                            selected_distance = distanceIndex[distanceIndex.length - 1];
                        }

                        int pos2 = Util.getIndexFromArray(distanceIndex, selected_distance);
                        adsDistance.setText(this.getResources().getStringArray(R.array.event_distance)[pos2]);
                    }
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_COUNTRY.toString()) == 0) {
                    selected_country_code = parts[1];
                    adsCountry.setText(parts[0]);
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_ADS_CATEGORY.toString()) == 0) {
                    selected_category = parts[1];
                    adsCategory.setText(parts[0]);
                    // Sub-categories belong to one category. They are cleared when the previous
                    // position was 0 or differs from the new one, and kept when the same category
                    // is picked again.
                    int pos = Util.getIndexFromArray(this.getResources().getStringArray(R.array.buy_sell_category_index), selected_category);
                    if (adsCategory_pos == 0 || adsCategory_pos != pos) {
                        adsSubCategory.setText(getResources().getString(R.string.please_add_sub_category));
                        selected_sub_category_ids = "";
                    }
                    adsCategory_pos = pos;
                    // Position 0 greys and clears the sub-category button. Any other category
                    // turns the button blue and opens the sub-category picker right away.
                    if (adsCategory_pos == 0) {
                        resetSubCategory();
                        adsSubCategory.setText(getResources().getString(R.string.please_add_sub_category));
                        adsSubCategory.setTextColor(getResources().getColor(R.color.Gray));
                    } else {
                        adsSubCategory.setTextColor(getResources().getColor(R.color.Blue));
                        selectSubCategoryType();
                    }
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_ADS_SUB_CATEGORY.toString()) == 0) {
                    Log.e("Sub category ids:", parts[1]);
                    // The sub-category id holds the comma-separated ids picked in the multi-select
                    // list, and is stored and returned as-is.
                    selected_sub_category_ids = parts[1];
                    adsSubCategory.setText(parts[0]);
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_ADS_PRODUCT_TYPE.toString()) == 0) {
                    selected_product_type = parts[1];
                    adsProductType.setText(parts[0]);
                    // Keeps adsProductType_pos in step with the chosen product type id; it is -1
                    // when the id is not in R.array.ads_product_type_index.
                    adsProductType_pos = Util.getIndexFromArray(this.getResources().getStringArray(R.array.ads_product_type_index), selected_product_type);
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_DISTANCE.toString()) == 0) {
                    selected_distance = parts[1];
                    adsDistance.setText(parts[0]);
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_LANGUAGE.toString()) == 0) {
                    selected_lang_code = parts[1];
                    adsLanguages.setText(parts[0]);
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Hides the keyboard again when the user comes back to this screen.
        Util.hideSoftKeyboard(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores only a marker; super is not called here, so no view state goes into the bundle.
        savedInstanceState.putInt("destroyed", 1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When the system recreates this activity from saved state, the app is restarted through
        // Util.restartApplication instead of the form being rebuilt.
        Util.restartApplication(this);
    }

}

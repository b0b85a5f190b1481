/*
 * Shows a search filter form that is prefilled from the "search_info" bundle of the launching
 * intent and sends the chosen filters back to the caller as result extras. The selected_* fields
 * hold the codes that are returned, and the buttons and text fields show the matching labels. Each
 * picker is a child activity started for a result: request code 90 for the date picker, 50 for the
 * map and 160 for every list. onActivityResult tells them apart by request code and, for code 160,
 * by the list type that comes back. locationInfo must be built from the incoming coordinates
 * before setLocationType, the map picker or submitSearch reads it.
 */
package com.zalreren.localevents.events;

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

/**
 * The location type code decides which of the location, distance and country rows are visible, and
 * setLocationType applies that rule whenever the code changes.
 */
public class SearchEventsActivity extends Activity {

    /**
     * Anonymous listeners use this field as their Context, because inside a listener "this" refers
     * to the listener.
     */
    Activity activity = this;
    EditText txtFromDate, txtToDate, editSearchText;
    TextView txtError, txtDistance, txtLocation, txtCountry, txtSubCategory;
    Button eventCategory, eventDistance, eventLanguages, eventLocationType, eventLocation, eventCountry;
    RelativeLayout layoutCircleClose,layoutCircleSubmit, layoutLocation, layoutDistance, layoutCountry, layoutSubCategory;

    /**
     * Both date fields launch the picker with the same request code 90, so this records which one
     * asked: 1 for the from date, 2 for the to date. onActivityResult treats any value other than
     * 1 as the to date.
     */
    int CALENDAR_NUM = 0;
    /**
     * Each selected_* field holds a code, not a display label. An empty string means no choice was
     * made, and it is returned that way.
     */
    String selected_category = "";
    String selected_sub_category_ids = "";
    String selected_product_type = "";
    String selected_lang_code = "";
    String selected_distance = "";
    String selected_location_type = "";
    String selected_country_code = "";
    /**
     * Dates are kept as the raw strings from the incoming bundle or the date picker. The text
     * fields show the localized form made by Util.getLocalDate.
     */
    String selected_from_date = "";
    String selected_to_date = "";

    int eventLanguage_pos = -1;
    /**
     * Position in the parallel buy_sell_category_index and buy_sell_category arrays. It falls back
     * to 0 when the code is not found.
     */
    int eventCategory_pos = 0;
    int eventProductType_pos = 0;

    /**
     * The coordinates from the incoming bundle. They stay fixed while locationInfo may move to a
     * map choice, and the reset buttons rebuild the location from them.
     */
    double originLatitude = 0;
    double originLongitude = 0;
    /**
     * The currently resolved location. submitSearch returns its latitude and longitude, not the
     * origin values.
     */
    LocationInfo locationInfo;
    LocationFinder locationFinder;

    MyApplication appSession;
    /**
     * Font sizes keyed by FontSizes.names. setFontSize casts each value to Integer.
     */
    Hashtable sizes;

    ImageView  imgSearchTextReset,  imgLanguageReset,imgDateReset1, imgDateReset2, imgDistanceReset, imgLocationTypeReset, imgCountryReset, imgLocationReset, imgEventCategoryReset, imgEventProductTypeReset, imgEventSubCategoryReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_events);

        appSession = (MyApplication) getApplication();
        sizes = appSession.getFontSizes();


        // Get user language
        DBOperationSettingNameValue dbOperation = new DBOperationSettingNameValue(activity.getApplicationContext());
        // The stored language setting is passed to Util.checkAppLanguage before any view is looked
        // up.
        String user_Lang = dbOperation.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
        Util.checkAppLanguage(this, user_Lang);


        eventCategory = (Button) findViewById(R.id.ddlEventCategory);
        eventDistance = (Button) findViewById(R.id.ddlDistance);
        eventLanguages = (Button) findViewById(R.id.ddlLanguages);
        eventLocation = (Button) findViewById(R.id.txtSearchLocation);
        editSearchText = (EditText) findViewById(R.id.editSearchText);
        eventLocationType = (Button) findViewById(R.id.txtSearchLocationType);
        eventCountry = (Button) findViewById(R.id.ddlCountry);

        layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleSubmit = (RelativeLayout) findViewById(R.id.layoutCircleSubmit);

        txtFromDate = (EditText) findViewById(R.id.txtFromDate);
        txtToDate = (EditText) findViewById(R.id.txtToDate);
        txtError = (TextView) findViewById(R.id.txtError);
        txtDistance = (TextView) findViewById(R.id.txtDistance);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtCountry = (TextView) findViewById(R.id.txtCountry);
        txtSubCategory = (TextView) findViewById(R.id.txtSubCategory);


        layoutDistance = (RelativeLayout) findViewById(R.id.layoutDistance);
        layoutLocation = (RelativeLayout) findViewById(R.id.layoutLocation);
        layoutCountry = (RelativeLayout) findViewById(R.id.layoutCountry);
        layoutSubCategory = (RelativeLayout) findViewById(R.id.layoutSubCategory);


        // Wires all click and reset listeners before the bundle is read. The listeners read the
        // fields only when clicked, so they see the values set below.
        setSearchItems();
        // This local shadows the field of the same name. Both come from R.id.txtDistance, so they
        // refer to the same view.
        final TextView txtDistance = (TextView) findViewById(R.id.txtDistance);
        Bundle b = getIntent().getExtras();
        if (b != null && b.get("search_info") != null) {
            editSearchText.setText(((Bundle) b.get("search_info")).getString("searchText"));
            selected_category = ((Bundle) b.get("search_info")).getString("searchCategory");
            // A -1 result means the code is not in the index array. The position is then used on
            // the parallel label array, so an unknown code falls back to the first label.
            eventCategory_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.buy_sell_category_index), selected_category);
            if (eventCategory_pos == -1) {
                eventCategory_pos = 0;
            }

            String[] EventType = getResources().getStringArray(R.array.buy_sell_category);
            eventCategory.setText(EventType[eventCategory_pos]);

            // trim is called on the value, so the bundle must carry "searchLang", even as an empty
            // string. An empty or unknown code shows the select_language placeholder.
            if (((Bundle) b.get("search_info")).getString("searchLang").trim().length() != 0) {
                selected_lang_code = ((Bundle) b.get("search_info")).getString("searchLang").trim();
                int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_index), selected_lang_code);
                if (pos == -1) {
                    eventLanguages.setText(getResources().getString(R.string.select_language));
                } else {
                    eventLanguages.setText(getResources().getStringArray(R.array.languages)[pos]);
                }
            } else {
                eventLanguages.setText(getResources().getString(R.string.select_language));
            }

            // A missing distance hides the distance label and button. A present code must exist in
            // event_distance_index, because its position is used without a -1 check.
            if (((Bundle) b.get("search_info")).getString("searchDistance") != null) {
                selected_distance = ((Bundle) b.get("search_info")).getString("searchDistance");
                int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.event_distance_index), selected_distance);
                eventDistance.setText(getResources().getStringArray(R.array.event_distance)[pos]);
            } else {
                txtDistance.setVisibility(View.GONE);
                eventDistance.setVisibility(View.GONE);
            }

            selected_from_date = ((Bundle) b.get("search_info")).getString("startDate");
            selected_to_date = ((Bundle) b.get("search_info")).getString("endDate");

            // An empty date string leaves its field blank, which also makes isValid skip the range
            // check.
            if (selected_from_date.trim().length() > 0)
                txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_from_date), Locale.getDefault()));
            if (selected_to_date.trim().length() > 0)
                txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_to_date), Locale.getDefault()));

            // Get current location
            originLatitude = ((Bundle) b.get("search_info")).getDouble("latitude");
            originLongitude = ((Bundle) b.get("search_info")).getDouble("longitude");
            // LocationFinder turns the coordinates into a LocationInfo. setLocationType and the
            // map picker take the address and country from it.
            locationFinder = new LocationFinder(SearchEventsActivity.this, originLatitude, originLongitude);
            locationInfo = locationFinder.getLocationInfo();

            selected_location_type = ((Bundle) b.get("search_info")).getString("locationType");
            // The location type code must be non-null and present in event_location_type_index.
            // The position is used directly, and setLocationType switches on the code.
            int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.event_location_type_index), selected_location_type);
            eventLocationType.setText(getResources().getStringArray(R.array.event_location_type)[pos]);

            selected_country_code = ((Bundle) b.get("search_info")).getString("country");
            // An empty country code leaves the button as it is. For type "3", setLocationType then
            // fills it from locationInfo.
            if (selected_country_code.trim().length() > 0) {
                pos = Util.getIndexFromArray(getResources().getStringArray(R.array.countries_code), selected_country_code);
                eventCountry.setText(getResources().getStringArray(R.array.countries)[pos]);
            }
            // This call must come after locationInfo is assigned, because every branch except "4"
            // reads from it.
            setLocationType();
        } else {
            // Without the bundle the activity finishes, but onCreate still runs to the end and
            // wires the remaining listeners.
            finish();
        }
        // Reset Search text
        imgSearchTextReset = (ImageView) findViewById(R.id.imgSearchTextReset);
        imgSearchTextReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSearchText.setText("");

            }
        });
        //End

        //Reset Date
        imgDateReset1 = (ImageView) findViewById(R.id.imgDateReset1);
        // Clears both the shown date and its code, and hides any range error, so the next isValid
        // call has nothing to compare.
        imgDateReset1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtFromDate.setText("");
                txtError.setVisibility(View.GONE);
                selected_from_date = "";

            }
        });
        imgDateReset2 = (ImageView) findViewById(R.id.imgDateReset2);
        // Same as the from-date reset, applied to the to date.
        imgDateReset2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtToDate.setText("");
                txtError.setVisibility(View.GONE);
                selected_to_date = "";

            }
        });
        //End

        // date selector
        txtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before startActivityForResult, because the result only comes back
                // with request code 90.
                CALENDAR_NUM = 1;
                Intent i = new Intent(SearchEventsActivity.this, DatePickerActivity.class);
                // Passes the current date code so the picker can open on it. An empty string is
                // passed when no date is set.
                i.putExtra("SELECTED_DATE", selected_from_date);
                i.putExtra("TODAY_MAX", false);
                startActivityForResult(i, 90);
                Util.animPage(activity);
            }
        });
        txtToDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the to date as the target for the shared request code 90.
                CALENDAR_NUM = 2;
                Intent i = new Intent(SearchEventsActivity.this, DatePickerActivity.class);
                i.putExtra("SELECTED_DATE", selected_to_date);
                i.putExtra("TODAY_MAX", false);
                startActivityForResult(i, 90);
                Util.animPage(activity);
            }
        });


        // Hides the keyboard so the form opens without it, since the search text field could
        // otherwise take focus.
        Util.hideSoftKeyboard(SearchEventsActivity.this);

        // Runs last so every field it sizes has already been looked up.
        setFontSize();

    }

    //-------------------------------------------------------------------------------------------------
    // Set Font Size
    private void setFontSize() {

        // txtCountry and txtDistance are looked up again here as locals. They resolve to the same
        // views as the fields.
        TextView txtFilterHeader = (TextView) findViewById(R.id.txtFilterHeader);
        TextView txtText = (TextView) findViewById(R.id.txtText);
        TextView txtLocationType = (TextView) findViewById(R.id.txtLocationType);
        TextView txtCountry = (TextView) findViewById(R.id.txtCountry);
        TextView txtDistance = (TextView) findViewById(R.id.txtDistance);
        TextView txtCategory = (TextView) findViewById(R.id.txtCategory);
        TextView txtLanguage = (TextView) findViewById(R.id.txtLanguage);
        TextView txtDate = (TextView) findViewById(R.id.txtDate);

        // The header uses the page_header size, most rows use text, and the error uses
        // text_smaller, all in DIP. Each key must map to an Integer, because a missing entry
        // unboxes null and throws.
        txtFilterHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));
        txtText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        editSearchText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtLocationType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        eventLocationType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        eventCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        eventLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        eventDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        eventCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        eventLanguages.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtFromDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtToDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtError.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));

    }


    //-------------------------------------------------------------------------------------------------
    // Set Location Type
    private void setLocationType() {
        // Java matches the case labels regardless of order, so default covers "1" and any
        // unrecognized code. It shows the single-line address with the location and distance rows.
        // "2" shows the high-level address and hides distance. "3" shows only the country row, and
        // "4" hides all three. The code must not be null, since a String switch on null throws.
        switch (selected_location_type) {
            default:
                eventLocation.setText(locationInfo.getAddressSingleLine());
                txtLocation.setText(getResources().getString(R.string.location));
                txtCountry.setVisibility(View.GONE);
                txtDistance.setVisibility(View.VISIBLE);
                txtLocation.setVisibility(View.VISIBLE);
                layoutCountry.setVisibility(View.GONE);
                layoutDistance.setVisibility(View.VISIBLE);
                layoutLocation.setVisibility(View.VISIBLE);
                break;
            case "2":
                eventLocation.setText(locationInfo.getHighLevelAddress());
                txtLocation.setText(getResources().getString(R.string.city_search_location));
                txtCountry.setVisibility(View.GONE);
                txtDistance.setVisibility(View.GONE);
                txtLocation.setVisibility(View.VISIBLE);
                layoutCountry.setVisibility(View.GONE);
                layoutDistance.setVisibility(View.GONE);
                layoutLocation.setVisibility(View.VISIBLE);
                break;
            case "3":
                // The country is filled from locationInfo only when none is chosen, so a pick from
                // the country list survives later calls. For example, entering type "3" with an
                // empty code copies locationInfo's country code and name.
                if (selected_country_code.trim().length() == 0) {
                    selected_country_code = locationInfo.getCountryCode();
                    eventCountry.setText(locationInfo.getCountry());
                }
                txtCountry.setVisibility(View.VISIBLE);
                txtDistance.setVisibility(View.GONE);
                txtLocation.setVisibility(View.GONE);
                layoutCountry.setVisibility(View.VISIBLE);
                layoutDistance.setVisibility(View.GONE);
                layoutLocation.setVisibility(View.GONE);
                break;
            case "4":
                txtCountry.setVisibility(View.GONE);
                txtDistance.setVisibility(View.GONE);
                txtLocation.setVisibility(View.GONE);
                layoutCountry.setVisibility(View.GONE);
                layoutDistance.setVisibility(View.GONE);
                layoutLocation.setVisibility(View.GONE);
                break;
        }
    }
    //End Location Type

    //--------------------------------------------------------------------------------------------------------
    // Set Items On Search
    private void setSearchItems() {
        // Reset buttons are wired first. All list pickers below share request code 160, pass the
        // list name in key_list_type and the current code in key_list_selected, and rely on the
        // reply echoing the list type.
        setResetButtons();
        // Select location type
        eventLocationType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("key_list_type", MyEnums.ListTypes.LIST_LOCATION_TYPE.toString());
                b.putString("key_list_selected", selected_location_type);
                Intent i = new Intent(SearchEventsActivity.this, ListActivity.class);
                i.putExtra("list_info", b);
                startActivityForResult(i, 160);
                Util.animPage(activity);

            }
        });
        //End

        // Select Country
        eventCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("key_list_type", MyEnums.ListTypes.LIST_COUNTRY.toString());
                b.putString("key_list_selected", selected_country_code);
                Intent i = new Intent(SearchEventsActivity.this, ListActivity.class);
                i.putExtra("list_info", b);
                startActivityForResult(i, 160);
                Util.animPage(activity);
            }
        });
        // End

        // Select Location
        eventLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map opens at the current locationInfo, not the origin, so a second map pick
                // starts from the first one. Its reply comes back under request code 50.
                Intent i = new Intent(SearchEventsActivity.this, MapActivity.class);
                Bundle b = new Bundle();
                b.putDouble("Key_Latitude", locationInfo.getLatitude());
                b.putDouble("Key_Longitude", locationInfo.getLongitude());
                b.putString("Key_Address", locationInfo.getAddress());
                b.putBoolean("key_use_saved_search", false);
                i.putExtra("location", b);
                startActivityForResult(i, 50);
                Util.animPage(activity);
            }
        });
        //End

        // Select Category
        eventCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategoryType();
            }
        });
        //End


        // Select Distance
        eventDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("key_list_type", MyEnums.ListTypes.LIST_DISTANCE.toString());
                b.putString("key_list_selected", selected_distance);
                Intent i = new Intent(SearchEventsActivity.this, ListActivity.class);
                i.putExtra("list_info", b);
                startActivityForResult(i, 160);
                Util.animPage(activity);
            }
        });
        //End

        //Select Language
        eventLanguages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("key_list_type", MyEnums.ListTypes.LIST_LANGUAGE.toString());
                b.putString("key_list_selected", selected_lang_code);
                Intent i = new Intent(SearchEventsActivity.this, ListActivity.class);
                i.putExtra("list_info", b);
                startActivityForResult(i, 160);
                Util.animPage(activity);
            }
        });
        //End

        // Cancel
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns no data, so the caller gets RESULT_CANCELED and null extras.
                setResult(RESULT_CANCELED);
                SearchEventsActivity.this.finish();
                Util.animPage(activity);
            }
        });
        //End

        // Submit Search Data
        layoutCircleSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });
        //End

    }
    //End

    //----------------------------------------------------------------------------------------------------------------------------------------------
    // Submit Search Option
    private void submitSearch() {
        // When isValid fails, nothing is returned and the activity stays open with the error text
        // showing.
        if (isValid()) {
            Intent returnIntent = new Intent();
            // The caller must read these exact keys, including the "locatioType" spelling.
            returnIntent.putExtra("locatioType", selected_location_type);
            returnIntent.putExtra("country", selected_country_code);
            returnIntent.putExtra("category", selected_category);
            returnIntent.putExtra("sub_category", selected_sub_category_ids);
            returnIntent.putExtra("product_type", selected_product_type);
            returnIntent.putExtra("distance", selected_distance);
            returnIntent.putExtra("startDate", selected_from_date);
            returnIntent.putExtra("endDate", selected_to_date);
            // Coordinates come from locationInfo, so they reflect a map choice when one was made.
            returnIntent.putExtra("latitude", locationInfo.getLatitude());
            returnIntent.putExtra("longitude", locationInfo.getLongitude());
            returnIntent.putExtra("lang", selected_lang_code);
            // The search text is read from the field at submit time, because it is never copied
            // into a field.
            returnIntent.putExtra("searchText", editSearchText.getText().toString());
            setResult(RESULT_OK, returnIntent);
            finish();
            Util.animPage(activity);
        }

    }

    //-------------------------------------------------------------------------------------------------
    //select event category
    private void selectCategoryType() {
        // Uses the same list-picker pattern and request code 160 as the other lists. The reply is
        // matched by LIST_EVENT_CATEGORY.
        Bundle b = new Bundle();
        b.putString("key_list_type", MyEnums.ListTypes.LIST_EVENT_CATEGORY.toString());
        b.putString("key_list_selected", selected_category);
        Intent i = new Intent(SearchEventsActivity.this, ListActivity.class);
        i.putExtra("list_info", b);
        startActivityForResult(i, 160);
        Util.animPage(activity);
    }
    //End


    //-------------------------------------------------------------------------------------------------------------------------------
    // Validate Date
    private boolean isValid() {
        // The range is checked only when both date fields have text. It parses the displayed text,
        // not the stored codes, with pattern "dd-MMM-yyyy" and the default locale. A
        // ParseException is swallowed and leaves res true, so only a parsable from date strictly
        // after the to date fails. Equal dates pass because after() is strict.
        boolean res = true;
        {
            if (txtFromDate.getText().toString().trim().length() != 0 && txtToDate.getText().toString().trim().length() != 0) {
                SimpleDateFormat curFormater = new SimpleDateFormat("dd-MMM-yyyy");

                Date dateFrom = null;
                Date dateTo = null;
                try {
                    dateFrom = curFormater.parse(txtFromDate.getText().toString());
                    dateTo = curFormater.parse(txtToDate.getText().toString());
                    // If the from date is one day after the to date, this shows txtError and
                    // returns false. The error stays visible until a date is picked again or
                    // reset.
                    if (dateFrom.after(dateTo)) {
                        txtError.setVisibility(View.VISIBLE);
                        res = false;
                    }
                } catch (ParseException e) {

                }

            }
        }
        return res;
    }
    //End Date

    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Reset search options
    private void setResetButtons() {
        // Rebuilds locationInfo from the origin and sets type "4", which hides the location,
        // distance and country rows. The label comes from the parallel type arrays.
        imgLocationTypeReset = (ImageView) findViewById(R.id.imgLocationTypeReset);
        imgLocationTypeReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationFinder = new LocationFinder(activity, originLatitude, originLongitude);
                locationInfo = locationFinder.getLocationInfo();
                selected_location_type = "4";
                int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.event_location_type_index), selected_location_type);
                eventLocationType.setText(getResources().getStringArray(R.array.event_location_type)[pos]);
                setLocationType();
            }
        });

        imgCountryReset = (ImageView) findViewById(R.id.imgCountryReset);
        imgCountryReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses a separate LocationFinder, so locationInfo and any map choice stay
                // unchanged. Only the country code and label return to the origin's country.
                LocationFinder locationFinderCountry = new LocationFinder(activity, originLatitude, originLongitude);

                selected_country_code = locationFinderCountry.getLocationInfo().getCountryCode();
                eventCountry.setText(locationFinderCountry.getLocationInfo().getCountry());

            }
        });

        imgLocationReset = (ImageView) findViewById(R.id.imgLocationReset);
        imgLocationReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards any map choice and returns the location to the original coordinates.
                locationFinder = new LocationFinder(activity, originLatitude, originLongitude);
                locationInfo = locationFinder.getLocationInfo();
                // Type "1" shows the single-line address and other types the high-level address.
                if (selected_location_type.compareToIgnoreCase("1")==0)
                    eventLocation.setText(locationInfo.getAddressSingleLine());
                else
                    eventLocation.setText(locationInfo.getHighLevelAddress());
            }
        });

        imgDistanceReset = (ImageView) findViewById(R.id.imgDistanceReset);
        imgDistanceReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets distance to the first entry of the parallel distance index and label
                // arrays.
                selected_distance = getResources().getStringArray(R.array.event_distance_index)[0];
                eventDistance.setText(getResources().getStringArray(R.array.event_distance)[0]);
            }
        });

        imgEventCategoryReset = (ImageView) findViewById(R.id.imgEventCategoryReset);
        imgEventCategoryReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the category to the first entry of the parallel category arrays.
                selected_category = getResources().getStringArray(R.array.buy_sell_category_index)[0];
                eventCategory.setText(getResources().getStringArray(R.array.buy_sell_category)[0]);
            }
        });

        imgLanguageReset = (ImageView) findViewById(R.id.imgLanguageReset);
        imgLanguageReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the language code and shows the placeholder, the same state as an empty
                // incoming language.
                selected_lang_code = "";
                eventLanguages.setText(getResources().getString(R.string.select_language));
            }
        });
    }
    //End


    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Hide the keyboard when touching outside the focused field
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger lift while some view has focus is handled specially. All other events are
        // passed straight through.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (v != null) {
                // Dispatches first so that any focus change caused by this touch is visible in the
                // comparison below.
                boolean ret = super.dispatchTouchEvent(ev);
                View w = getCurrentFocus();
                if (w == null) {
                    // If dispatch cleared focus, v is used instead, so the keyboard can still be
                    // hidden with its window token.
                    w = v;

                }

                // When focus did not move, the keyboard stays only if the lift landed inside v's
                // rectangle in window coordinates. When focus moved to another EditText, the
                // keyboard is kept for it. Any other case hides the keyboard and clears focus.
                if (w.equals(v)) {
                    Rect outRect = new Rect();
                    int location[] = new int[2];
                    v.getLocationInWindow(location);
                    outRect.set(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());

                    if (outRect.contains((int) ev.getX(), (int) ev.getY())) {
                        return ret;
                    }
                } else {
                    if (w instanceof EditText) {
                        return ret;
                    }
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(w.getWindowToken(), 0);
                w.clearFocus();
                return ret;

            }
        }

        return super.dispatchTouchEvent(ev);
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Get Activity Result

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies change state. A cancelled picker leaves every field as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 90) {
                // CALENDAR_NUM tells which field the shared date picker was filling.
                if (CALENDAR_NUM == 1) {
                    selected_from_date = data.getExtras().getString("SELECTED_DATE");
                    txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_from_date), Locale.getDefault()));
                    Log.e("Search S DAte",  txtFromDate.getText().toString());
                } else {
                    selected_to_date = data.getExtras().getString("SELECTED_DATE");
                    txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_to_date), Locale.getDefault()));
                }

                // The error is hidden after any new date. isValid checks the range again on
                // submit.
                txtError.setVisibility(View.GONE);
            } else if (requestCode == 50) {
                // The map reply carries its coordinates in the "post_location" bundle.
                // locationInfo is rebuilt from them while originLatitude and originLongitude stay
                // unchanged, so the reset buttons can still return to the start.
                Bundle b = (Bundle) data.getExtras().get("post_location");
                locationFinder = new LocationFinder(SearchEventsActivity.this, b.getDouble("Key_Latitude"), b.getDouble("Key_Longitude"));
                locationInfo = locationFinder.getLocationInfo();
                if (selected_location_type.compareToIgnoreCase("1") == 0) {
                    eventLocation.setText(locationInfo.getAddressSingleLine());
                } else {
                    eventLocation.setText(locationInfo.getHighLevelAddress());
                }
            } else if (requestCode == 160) {
                // detect the list type
                String listType = data.getExtras().getString("key_list_type");

                // detect selected choice
                String[] parts = data.getExtras().getString("key_list_selected").split(Helper._SEPERATOR, -1);

                int pos = 0;
                // set the text to the slected choice
                if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_LOCATION_TYPE.toString()) == 0) {

                    // The code is set before setLocationType runs, so that call shows the rows for
                    // the new type.
                    selected_location_type = parts[1];
                    eventLocationType.setText(parts[0]);

                    pos = Util.getIndexFromArray(getResources().getStringArray(R.array.event_location_type_index), selected_location_type);

                    // fill item as needed
                    setLocationType();
                    String[] distanceIndex = getResources().getStringArray(R.array.event_distance_index);
                    // Type "1" presets distance code "10000" and type "2" presets the last
                    // distance entry. "10000" must exist in event_distance_index, because its
                    // position is used unchecked. For "2" the distance row is hidden but the code
                    // is still returned.
                    if (selected_location_type.compareToIgnoreCase("1") == 0 || selected_location_type.compareToIgnoreCase("2") == 0) {
                        if (selected_location_type.compareToIgnoreCase("1") == 0) {
                            selected_distance = "10000";
                        } else {
                            selected_distance = distanceIndex[distanceIndex.length - 1];
                        }
                        pos = Util.getIndexFromArray(distanceIndex, selected_distance);
                        eventDistance.setText(getResources().getStringArray(R.array.event_distance)[pos]);
                    }
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_COUNTRY.toString()) == 0) {
                    selected_country_code = parts[1];
                    eventCountry.setText(parts[0]);
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_EVENT_CATEGORY.toString()) == 0) {
                    selected_category = parts[1];
                    eventCategory.setText(parts[0]);

                    // Keeps eventCategory_pos in step with the chosen category code.
                    pos = Util.getIndexFromArray(getResources().getStringArray(R.array.buy_sell_category_index), selected_category);
                    eventCategory_pos = pos;
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_DISTANCE.toString()) == 0) {
                    selected_distance = parts[1];
                    eventDistance.setText(parts[0]);
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_LANGUAGE.toString()) == 0) {
                    selected_lang_code = parts[1];
                    eventLanguages.setText(parts[0]);
                }

            }
        }
    }

    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Lifecycle: hide the keyboard on restart, restart the app after a state restore
    @Override
    protected void onRestart() {
        super.onRestart();
        // Hides the keyboard again when the user returns to this screen from another activity.
        Util.hideSoftKeyboard(SearchEventsActivity.this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only a marker is stored. None of the filter fields are saved in the bundle.
        savedInstanceState.putInt("destroyed", 1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Because no form state is saved, the form is not rebuilt here. Util.restartApplication is
        // called instead.
        super.onRestoreInstanceState(savedInstanceState);
        Util.restartApplication(this);
    }
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------


}

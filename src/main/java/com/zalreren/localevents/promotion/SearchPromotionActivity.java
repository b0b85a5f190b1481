/*
 * Shows a filter form for a promotion search, filled from the "search_info" bundle in the
 * launching intent, and hands the edited filters back through setResult. onCreate copies each
 * incoming value into a selected_* field and puts its label on a button. Each button opens a
 * picker screen: ListActivity with request code 160, DatePickerActivity with 90, or MapActivity
 * with 50. onActivityResult writes the picked code and label back into the same fields.
 * submitSearch returns the fields, not the labels. setLocationType decides which location rows are
 * visible, and it needs locationInfo to be built from the coordinates first.
 */
package com.zalreren.localevents.promotion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
 * The selected_* fields hold the raw codes that are returned to the caller, while the buttons only
 * show labels, so every handler updates both together.
 */
public class SearchPromotionActivity extends Activity {

    Activity activity = this;
    EditText txtFromDate, txtToDate;
    EditText editSearchText;
    TextView txtError, txtLocation, txtCountry, txtDistance;
    RelativeLayout layoutDistance, layoutLocation, layoutCountry;
    RelativeLayout layoutCircleClose, layoutCircleSubmit, layoutSubCategory;
    MyApplication appSession;
    /**
     * CALENDAR_NUM records which date field opened the picker, 1 for the start date and 2 for the
     * end date, because both pickers use request code 90 and the result does not say which field
     * asked.
     */
    int CALENDAR_NUM = 0, promotionLanguage_pos = -1;
    /**
     * These are the coordinates from the caller's bundle. They never change, so the reset handlers
     * rebuild LocationFinder from them, while locationInfo may move to a point picked on the map.
     */
    double originLatitude = 0, originLongitude = 0;
    /**
     * An empty string means no filter is chosen, and the code tests for this with trim().length()
     * before looking up a label.
     */
    String selected_category = "", selected_lang_code = "";
    String selected_distance = "", selected_location_type = "";
    String selected_country_code = "", selected_from_date = "", selected_to_date = "";

    /**
     * Raw Hashtable from MyApplication, keyed by FontSizes.names, whose values setFontSize unboxes
     * with an (int) cast.
     */
    Hashtable sizes;
    Button promotionLocation, promotionDistance, promotionCategory, promotionLanguages, promotionCountry, promotionLocationType;
    ImageView imgDateReset1, imgDateReset2, imgSearchTextReset, imgLocationTypeReset, imgCountryReset, imgLocationReset;
    ImageView imgPromotionCategoryReset, imgDistanceReset, imgLanguageReset;
    /**
     * Both are replaced after a map pick and after the location resets, and submitSearch reads its
     * coordinates from locationInfo, so the latest of these is what gets returned.
     */
    LocationFinder locationFinder;
    LocationInfo locationInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_promotion);
        appSession = (MyApplication) getApplication();
        sizes = appSession.getFontSizes();
        // check locally language
        DBOperationSettingNameValue db = new DBOperationSettingNameValue(activity.getApplicationContext());
        String value = db.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
        Util.checkAppLanguage(activity, value);

        promotionCategory = (Button) findViewById(R.id.ddlPromotionCategory);
        promotionDistance = (Button) findViewById(R.id.ddlDistance);
        promotionLanguages = (Button) findViewById(R.id.ddlLanguages);
        promotionLocation = (Button) findViewById(R.id.txtSearchLocation);
        editSearchText = ((EditText) findViewById(R.id.editSearchText));
        promotionLocationType = (Button) findViewById(R.id.txtSearchLocationType);
        promotionCountry = (Button) findViewById(R.id.ddlCountry);
        layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleSubmit = (RelativeLayout) findViewById(R.id.layoutCircleSubmit);

        txtFromDate = (EditText) findViewById(R.id.txtFromDate);
        txtToDate = (EditText) findViewById(R.id.txtToDate);
        txtError = (TextView) findViewById(R.id.txtError);
        txtDistance = (TextView) findViewById(R.id.txtDistance);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtCountry = (TextView) findViewById(R.id.txtCountry);
        layoutDistance = (RelativeLayout) findViewById(R.id.layoutDistance);
        layoutLocation = (RelativeLayout) findViewById(R.id.layoutLocation);
        layoutCountry = (RelativeLayout) findViewById(R.id.layoutCountry);


        // Registers the click handlers, including the reset icons. It runs after the findViewById
        // calls above because the handlers use those fields, though they read the selected_*
        // values only when clicked.
        setSearchItems();

        // defaults distance
        TextView txtDistance = (TextView) findViewById(R.id.txtDistance);
        // get previous search initial values from extras
        Bundle extras = getIntent().getExtras();
        // Every value comes from the nested "search_info" bundle, which is fetched again for each
        // read. Without that bundle the activity finishes.
        if (extras != null && extras.get("search_info") != null) {
            editSearchText.setText(((Bundle) extras.get("search_info")).getString("searchText"));
            // selected_category is a comma-separated list of indexes into the promotion_category
            // array. For example, "1,3" becomes the labels at [1] and [3] joined by ", ", and an
            // empty value shows the label at [0].
            selected_category = ((Bundle) extras.get("search_info")).getString("searchCategory");

            Log.e("promo categories:", selected_category);

            if (selected_category.trim().length() > 0) {

                String[] categories = selected_category.split(",");
                String categoriesTxt = "";
                for (String index : categories) {
                    // The separator is added only once categoriesTxt has text, so the first label
                    // has no leading comma. Integer.parseInt throws NumberFormatException for any
                    // entry that is not an integer.
                    categoriesTxt += (categoriesTxt.trim().length() > 0 ? ", " : "") + getResources().getStringArray(R.array.promotion_category)[Integer.parseInt(index)];
                }
                promotionCategory.setText(categoriesTxt);

            } else {
                // The same label at [0] is restored by the category reset icon, so "no category"
                // always looks the same.
                promotionCategory.setText(getResources().getStringArray(R.array.promotion_category)[0]);
            }

            // event language
            if (((Bundle) extras.get("search_info")).getString("searchLang").trim().length() != 0) {
                selected_lang_code = ((Bundle) extras.get("search_info")).getString("searchLang").trim();
                // languages_index and languages are parallel arrays: the position of the code in
                // the first picks the display name in the second. If the code is not found (-1),
                // the select-language prompt is shown.
                int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_index), selected_lang_code);
                if (pos == -1) {
                    promotionLanguages.setText(getResources().getString(R.string.select_language));
                } else {
                    promotionLanguages.setText(getResources().getStringArray(R.array.languages)[pos]);
                }
            } else {
                promotionLanguages.setText(getResources().getString(R.string.select_language));
            }

            // When a distance code is present, its label is found through the parallel arrays
            // event_distance_index and event_distance. When it is absent, the distance label and
            // button are hidden. setLocationType, called below, may set the label's visibility
            // again.
            if (((Bundle) extras.get("search_info")).getString("searchDistance") != null) {
                selected_distance = ((Bundle) extras.get("search_info")).getString("searchDistance");
                int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.event_distance_index), selected_distance);
                promotionDistance.setText(getResources().getStringArray(R.array.event_distance)[pos]);
            } else {
                txtDistance.setVisibility(View.GONE);
                promotionDistance.setVisibility(View.GONE);
            }


            // event dates
            selected_from_date = ((Bundle) extras.get("search_info")).getString("startDate");
            // The dates are kept in their stored form in selected_from_date and selected_to_date
            // and are shown through Util.getLocalDate. The stored form is what gets returned, and
            // the shown text is what isValid parses.
            selected_to_date = ((Bundle) extras.get("search_info")).getString("endDate");
            // A blank date leaves its field empty, which isValid treats as no limit.
            if (selected_from_date.trim().length() > 0) {
                txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_from_date), Locale.getDefault()));
            }
            if (selected_to_date.trim().length() > 0) {
                txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_to_date), Locale.getDefault()));
            }
            // location
            originLatitude = ((Bundle) extras.get("search_info")).getDouble("latitude");
            originLongitude = ((Bundle) extras.get("search_info")).getDouble("longitude");
            // locationInfo has to be built here, before setLocationType and before the map and
            // submit handlers read its address and coordinates.
            locationFinder = new LocationFinder(SearchPromotionActivity.this,
                    originLatitude,
                    originLongitude);
            locationInfo = locationFinder.getLocationInfo();
            // location type
            selected_location_type = ((Bundle) extras.get("search_info")).getString("locationType");
            // The location type label is looked up the same way, through the parallel arrays
            // event_location_type_index and event_location_type.
            int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.event_location_type_index),
                    selected_location_type);
            promotionLocationType.setText(getResources().getStringArray(R.array.event_location_type)[pos]);
            // country
            selected_country_code = ((Bundle) extras.get("search_info")).getString("country");
            // A country label is set only when a code was passed. Otherwise setLocationType fills
            // the country from locationInfo when the type is "3".
            if (selected_country_code.trim().length() > 0) {
                pos = Util.getIndexFromArray(getResources().getStringArray(R.array.countries_code),
                        selected_country_code);
                promotionCountry.setText(getResources().getStringArray(R.array.countries)[pos]);
            }
            // Called last because it reads selected_location_type, selected_country_code and
            // locationInfo, which are all set above.
            setLocationType();

        } else {
            // finish() does not return from onCreate, so the listeners below are still registered
            // before the activity closes.
            finish();
        }

        imgSearchTextReset = (ImageView) findViewById(R.id.imgSearchTextReset);
        imgSearchTextReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editSearchText.setText("");
            }
        });

        imgDateReset1 = (ImageView) findViewById(R.id.imgDateReset1);
        imgDateReset1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                txtFromDate.setText("");
                // The error is hidden because clearing one end of the range removes the ordering
                // check that produced it.
                txtError.setVisibility(View.GONE);
                selected_from_date = "";
            }
        });

        imgDateReset2 = (ImageView) findViewById(R.id.imgDateReset2);
        imgDateReset2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                txtToDate.setText("");
                txtError.setVisibility(View.GONE);
                selected_to_date = "";
            }
        });

        txtFromDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // CALENDAR_NUM is set before launching so onActivityResult knows which field to
                // fill. The current stored date is passed as SELECTED_DATE, and TODAY_MAX is set
                // to true.
                CALENDAR_NUM = 1;
                Intent i = new Intent(SearchPromotionActivity.this, DatePickerActivity.class);
                i.putExtra("SELECTED_DATE", selected_from_date);
                i.putExtra("TODAY_MAX", true);
                startActivityForResult(i, 90);
                Util.animPage(activity);
            }
        });
        txtToDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same as the start-date picker, but CALENDAR_NUM 2 routes the result to the
                // end-date field.
                CALENDAR_NUM = 2;
                Intent i = new Intent(SearchPromotionActivity.this, DatePickerActivity.class);
                i.putExtra("SELECTED_DATE", selected_to_date);
                i.putExtra("TODAY_MAX", true);
                startActivityForResult(i, 90);
                Util.animPage(activity);
            }
        });


        // The keyboard is hidden on entry, and again in onRestart when coming back from a picker.
        Util.hideSoftKeyboard(this);
        // Runs after every view field above is assigned, because setFontSize sizes those same
        // views.
        setFontSize();
    }

    /**
     * Sizes every label and control in dip. page_header is used for the header, text_smaller for
     * the error text, and text for everything else. The local txtCountry and txtDistance use the
     * same ids as the fields, so they refer to the same views.
     */
    private void setFontSize() {
        TextView txtFilterHeader = (TextView) findViewById(R.id.txtFilterHeader);
        TextView txtText = (TextView) findViewById(R.id.txtText);
        TextView txtLocationType = (TextView) findViewById(R.id.txtLocationType);
        TextView txtCountry = (TextView) findViewById(R.id.txtCountry);
        TextView txtDistance = (TextView) findViewById(R.id.txtDistance);
        TextView txtCategory = (TextView) findViewById(R.id.txtCategory);
        TextView txtLanguage = (TextView) findViewById(R.id.txtLanguage);
        TextView txtDate = (TextView) findViewById(R.id.txtDate);

        // The (int) cast unboxes the map value, so a key missing from sizes would raise a
        // NullPointerException here.
        txtFilterHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.page_header));
        txtText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        editSearchText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));

        txtLocationType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        promotionLocationType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        txtCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        promotionCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        txtLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        promotionLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        txtDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        promotionDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        promotionCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        txtLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        promotionLanguages.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        txtFromDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        txtToDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text));
        txtError.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
    }

    /**
     * Shows one set of location rows for selected_location_type. "3" shows only the country row,
     * "4" hides every row, "2" shows the location row with a high-level address and the city
     * label, and any other value shows the location and distance rows with a single-line address.
     */
    private void setLocationType() {
        switch (selected_location_type) {
            case "3":
                txtCountry.setVisibility(View.VISIBLE);
                txtDistance.setVisibility(View.GONE);
                txtLocation.setVisibility(View.GONE);
                layoutCountry.setVisibility(View.VISIBLE);
                layoutDistance.setVisibility(View.GONE);
                layoutLocation.setVisibility(View.GONE);
                // The country falls back to locationInfo only when no code is chosen, so a country
                // from the caller or from the list keeps its value.
                if (selected_country_code.trim().length() == 0) {
                    selected_country_code = locationInfo.getCountryCode();
                    promotionCountry.setText(locationInfo.getCountry());
                }
                break;
            case "4":
                txtCountry.setVisibility(View.GONE);
                txtDistance.setVisibility(View.GONE);
                txtLocation.setVisibility(View.GONE);
                layoutCountry.setVisibility(View.GONE);
                layoutDistance.setVisibility(View.GONE);
                layoutLocation.setVisibility(View.GONE);
                break;
            case "2":
                // The high-level address for "2" matches the address onActivityResult shows after
                // a map pick for any type other than "1".
                promotionLocation.setText(locationInfo.getHighLevelAddress());
                txtLocation.setText(getResources().getString(R.string.city_search_location));
                txtCountry.setVisibility(View.GONE);
                txtDistance.setVisibility(View.GONE);
                txtLocation.setVisibility(View.VISIBLE);
                layoutCountry.setVisibility(View.GONE);
                layoutDistance.setVisibility(View.GONE);
                layoutLocation.setVisibility(View.VISIBLE);
                break;
            // The default branch covers "1" and also any unmatched value, including an empty
            // string.
            default:
                promotionLocation.setText(locationInfo.getAddressSingleLine());
                txtLocation.setText(getResources().getString(R.string.location));
                txtCountry.setVisibility(View.GONE);
                txtDistance.setVisibility(View.VISIBLE);
                txtLocation.setVisibility(View.VISIBLE);
                layoutCountry.setVisibility(View.GONE);
                layoutDistance.setVisibility(View.VISIBLE);
                layoutLocation.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Each list selector sends a "list_info" bundle with key_list_type and the current code as
     * key_list_selected, using request code 160. onActivityResult tells them apart by the
     * key_list_type that comes back.
     */
    private void setSearchItems() {
        setResetButtons();

        // Location type, country, distance and language all follow this same ListActivity pattern,
        // and only the list type and the current code differ.
        promotionLocationType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_LOCATION_TYPE.toString());
                bundle.putString("key_list_selected", selected_location_type);
                Intent intent = new Intent(SearchPromotionActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });
        promotionCountry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_COUNTRY.toString());
                bundle.putString("key_list_selected", selected_country_code);
                Intent intent = new Intent(SearchPromotionActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });
        promotionLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SearchPromotionActivity.this, MapActivity.class);
                Bundle data = new Bundle();
                // The map opens at the current locationInfo, which may be an earlier map pick
                // rather than the original coordinates.
                data.putDouble("Key_Latitude", locationInfo.getLatitude());
                data.putDouble("Key_Longitude", locationInfo.getLongitude());
                data.putString("Key_Address", locationInfo.getAddress());
                data.putBoolean("key_use_saved_search", false);
                i.putExtra("location", data);
                // Request code 50 routes the map's "post_location" bundle to the location branch
                // of onActivityResult.
                startActivityForResult(i, 50);
                Util.animPage(activity);
            }
        });
        promotionCategory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategoryType();
            }
        });
        promotionDistance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_DISTANCE.toString());
                bundle.putString("key_list_selected", selected_distance);
                Intent intent = new Intent(SearchPromotionActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });
        promotionLanguages.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_LANGUAGE.toString());
                bundle.putString("key_list_selected", selected_lang_code);
                Intent intent = new Intent(SearchPromotionActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });
        layoutCircleClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Closing returns RESULT_CANCELED with no data, so nothing edited here reaches the
                // caller.
                setResult(RESULT_CANCELED);
                finish();
                Util.animPage(activity);
            }
        });

        layoutCircleSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                submitSearch();
            }
        });
    }

    /**
     * Returns only when isValid passes. The extra names differ from the ones read out of
     * search_info, for example "category" instead of "searchCategory" and "lang" instead of
     * "searchLang". The coordinates come from locationInfo, so a map pick or a location reset
     * decides them.
     */
    private void submitSearch() {
        if (isValid()) {
            Intent result = new Intent();
            result.putExtra("locatioType", selected_location_type);
            result.putExtra("country", selected_country_code);
            result.putExtra("category", selected_category);
            result.putExtra("distance", selected_distance);
            result.putExtra("startDate", selected_from_date);
            result.putExtra("endDate", selected_to_date);
            result.putExtra("latitude", locationInfo.getLatitude());
            result.putExtra("longitude", locationInfo.getLongitude());
            result.putExtra("lang", selected_lang_code);
            result.putExtra("searchText", editSearchText.getText().toString());
            // setResult is called before finish so the result goes back with the closing activity.
            setResult(RESULT_OK, result);

            finish();
            Util.animPage(activity);
        }

    }

    // show selected category
    private void selectCategoryType() {

        // key_is_multi_select lets several categories be picked. The returned code string is
        // stored as selected_category, which is the comma-separated form that onCreate splits.
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_is_multi_select", true);
        bundle.putString("key_list_type", MyEnums.ListTypes.LIST_PROMOTION_CATEGORY.toString());
        bundle.putString("key_list_selected", selected_category);
        Intent intent = new Intent(this, ListActivity.class);
        intent.putExtra("list_info", bundle);
        startActivityForResult(intent, 160);
        Util.animPage(activity);
    }

    /**
     * Checks the range only when both date fields have text. It parses the shown text, not the
     * stored values, and fails only when the start is strictly after the end, so equal dates pass.
     */
    private boolean isValid() {
        boolean res = true;
        if (txtFromDate.getText().toString().trim().length() != 0 && txtToDate.getText().toString().trim().length() != 0) {
            // The pattern is used in the default locale. Text that does not fit it throws
            // ParseException, which the empty catch ignores, leaving res true so the search is
            // still submitted.
            SimpleDateFormat curFormater = new SimpleDateFormat("dd-MMM-yyyy");
            try {
                Date dateFrom = curFormater.parse(txtFromDate.getText().toString());
                Date dateTo = curFormater.parse(txtToDate.getText().toString());
                if (dateFrom.after(dateTo)) {
                    // The error stays visible until a date is picked or reset, since both of those
                    // hide it again.
                    txtError.setVisibility(View.VISIBLE);
                    res = false;
                }
            } catch (ParseException ex) {
            }
        }
        return res;
    }

    /**
     * Each reset icon puts one filter back to a default. The location resets rebuild from
     * originLatitude and originLongitude, which discards any map pick.
     */
    private void setResetButtons() {

        imgLocationTypeReset = (ImageView) findViewById(R.id.imgLocationTypeReset);
        imgLocationTypeReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds locationInfo from the original coordinates and then sets the type to
                // "4", so setLocationType hides every location row.
                locationFinder = new LocationFinder(activity, originLatitude, originLongitude);
                locationInfo = locationFinder.getLocationInfo();
                // location type
                selected_location_type = "4";
                int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.event_location_type_index),
                        selected_location_type);
                promotionLocationType.setText(getResources().getStringArray(R.array.event_location_type)[pos]);
                setLocationType();
            }
        });
        imgCountryReset = (ImageView) findViewById(R.id.imgCountryReset);
        imgCountryReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses a local LocationFinder, so the shared locationInfo and any map pick stay as
                // they are, while the country comes from the original coordinates.
                LocationFinder locationFinder = new LocationFinder(activity, originLatitude, originLongitude);
                selected_country_code = locationFinder.getLocationInfo().getCountryCode();
                promotionCountry.setText(locationFinder.getLocationInfo().getCountry());
            }
        });
        imgLocationReset = (ImageView) findViewById(R.id.imgLocationReset);
        imgLocationReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Location reset, like the map result, shows the single-line address for type "1".
                locationFinder = new LocationFinder(activity, originLatitude, originLongitude);
                // Replacing the shared locationInfo here also means submitSearch returns the
                // original coordinates from now on.
                locationInfo = locationFinder.getLocationInfo();
                if (selected_location_type.compareToIgnoreCase("1")==0)
                    promotionLocation.setText(locationInfo.getAddressSingleLine());
                else
                    promotionLocation.setText(locationInfo.getHighLevelAddress());
            }
        });
        imgDistanceReset = (ImageView) findViewById(R.id.imgDistanceReset);
        imgDistanceReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The distance resets to entry [0] of both parallel arrays, so the code and the
                // label stay matched.
                selected_distance = getResources().getStringArray(R.array.event_distance_index)[0];
                promotionDistance.setText(getResources().getStringArray(R.array.event_distance)[0]);
            }
        });
        imgPromotionCategoryReset = (ImageView) findViewById(R.id.imgPromotionCategoryReset);
        imgPromotionCategoryReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code means submitSearch sends no category. The label at [0] matches
                // what onCreate shows for an empty category.
                selected_category = "";
                promotionCategory.setText(getResources().getStringArray(R.array.promotion_category)[0]);
            }
        });
        imgLanguageReset = (ImageView) findViewById(R.id.imgLanguageReset);
        imgLanguageReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty code and the prompt label match what onCreate shows when no language
                // code is found.
                selected_lang_code = "";
                promotionLanguages.setText(getResources().getString(R.string.select_language));
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger lift with a focused view is handled, so the keyboard decision is made once
        // per tap, after the touch has been delivered.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Get current focused view
            View v = getCurrentFocus();
            // If we have a view with focus
            if (v != null) {
                // The event is dispatched first so that the touched view can take focus before the
                // focus is checked again.
                boolean result = super.dispatchTouchEvent(ev);

                // Ask for focused view again
                // Because touch event probably changed it
                View viewTmp = getCurrentFocus();

                // If focus was lost, or it stayed on the same view
                View newView = viewTmp != null ? viewTmp : v;
                // Focus stayed on the same view, or was lost entirely: the keyboard is hidden and
                // focus cleared only when the touch lands outside that view's bounds.
                if (newView.equals(v)) {
                    // Get view bounds in the window
                    android.graphics.Rect rect = new android.graphics.Rect();
                    int[] coordinates = new int[2];
                    v.getLocationInWindow(coordinates);
                    // The bounds are in window coordinates, to match the event's x and y for a
                    // touch delivered to the activity.
                    rect.set(coordinates[0], coordinates[1], coordinates[0] + v.getWidth(), coordinates[1] + v.getHeight());

                    // Get touch event coordinates
                    int x = (int) ev.getX();
                    // The float coordinates are truncated to whole pixels before the bounds test.
                    int y = (int) ev.getY();

                    // If touch was done outside the bounds of the current
                    // view...
                    if (!rect.contains(x, y)) {
                        // Hide keyboard
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        // Remove focus
                        v.clearFocus();
                    }
                }
                // If we have touched another EditText
                // we shouldn't hide keyboard
                else if (!(newView instanceof EditText)) {
                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(newView.getWindowToken(), 0);

                    // Remove focus from that newView
                    newView.clearFocus();
                }

                // Because result is already fetched
                // No need to do it again...
                return result;
            }
        }

        // Any other action, or a touch with no focused view, goes through normal dispatch without
        // touching the keyboard.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only RESULT_OK is handled, so a cancelled picker leaves every filter as it was. Request code
     * 90 comes from the date pickers, 50 from the map, and 160 from the lists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 90) {
                // Any CALENDAR_NUM other than 1 fills the end date, including the starting value
                // 0.
                if (CALENDAR_NUM == 1) {
                    selected_from_date = data.getExtras().getString("SELECTED_DATE");
                    txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_from_date), Locale.getDefault()));
                } else {
                    selected_to_date = data.getExtras().getString("SELECTED_DATE");
                    txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_to_date), Locale.getDefault()));
                }
                // The error is hidden after any date pick, and isValid checks the range again on
                // submit.
                txtError.setVisibility(View.GONE);
            } else if (requestCode == 50) {
                // The map returns its point in "post_location". A new LocationFinder replaces
                // locationInfo, so the label and the submitted coordinates both follow the new
                // point.
                Bundle bundle = (Bundle) data.getExtras().get("post_location");
                locationFinder = new LocationFinder(this, bundle.getDouble("Key_Latitude"),
                        bundle.getDouble("Key_Longitude"));
                locationInfo = locationFinder.getLocationInfo();
                // handle according to location type
                if (selected_location_type.compareToIgnoreCase("1") == 0) {
                    promotionLocation.setText(locationInfo.getAddressSingleLine());
                } else {
                    promotionLocation.setText(locationInfo.getHighLevelAddress());
                }
            } else if (requestCode == 160) {
                String listType = data.getExtras().getString("key_list_type");
                // key_list_selected arrives as a label and a code joined by Helper._SEPERATOR. The
                // limit of -1 keeps trailing empty fields, so itemVals[1] exists even when the
                // code is empty: a label followed by the separator gives [label, ""].
                String[] itemVals = data.getExtras().getString("key_list_selected").split(Helper._SEPERATOR, -1);
                if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_LOCATION_TYPE.toString()) == 0) {
                    // For every list type, index 0 is the label for the button and index 1 is the
                    // code kept in the field.
                    selected_location_type = itemVals[1];
                    promotionLocationType.setText(itemVals[0]);
                    int pos = Util.getIndexFromArray(
                            getResources().getStringArray(R.array.event_location_type_index), selected_location_type);
                    // Called after the type is stored so the visible rows and the address text
                    // follow the new type at once.
                    setLocationType();
                    // set distance
                    if (selected_location_type.compareToIgnoreCase("1") == 0 ||
                            selected_location_type.compareToIgnoreCase("2") == 0) {
                        String[] distanceIndex = getResources().getStringArray(R.array.event_distance_index);
                        if (selected_location_type.compareToIgnoreCase("1") == 0) {
                            selected_distance = "10000";
                        } else {
                            selected_distance = distanceIndex[distanceIndex.length - 1];
                        }
                        pos = Util.getIndexFromArray(distanceIndex, selected_distance);
                        promotionDistance.setText(getResources().getStringArray(R.array.event_distance)[pos]);
                    }
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_COUNTRY.toString()) == 0) {
                    selected_country_code = itemVals[1];
                    promotionCountry.setText(itemVals[0]);
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_PROMOTION_CATEGORY.toString()) == 0) {
                    // The category code string from the multi-select list is stored as it comes,
                    // in the form onCreate splits on commas.
                    selected_category = itemVals[1];
                    promotionCategory.setText(itemVals[0]);
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_DISTANCE.toString()) == 0) {
                    selected_distance = itemVals[1];
                    promotionDistance.setText(itemVals[0]);
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_LANGUAGE.toString()) == 0) {
                    selected_lang_code = itemVals[1];
                    promotionLanguages.setText(itemVals[0]);
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Hides the keyboard when coming back from a picker screen, as onCreate does on entry.
        Util.hideSoftKeyboard(this);
    }

    /**
     * The body is empty and does not call super, so no view or field state is written to the
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // On restore, Util.restartApplication is called instead of rebuilding the filters from
        // saved state.
        super.onRestoreInstanceState(savedInstanceState);
        Util.restartApplication(this);
    }
}

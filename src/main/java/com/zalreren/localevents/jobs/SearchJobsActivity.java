/*
 * Builds a search-filter screen for jobs: it reads the caller's current filter from the
 * "search_info" extra, shows each value on a button or text field, and returns the edited filter
 * with RESULT_OK. Each filter is held twice: as a code in a selected_* field and as a display
 * label on its button. The two are kept in step through parallel resource arrays, where a code
 * array and a label array share positions. Child screens are started with request codes 90 (date
 * picker), 50 (map) and 160 (every list picker), and onActivityResult writes each answer back into
 * the fields. The location type decides which of the country, distance and location rows are
 * visible, through setLocationType, which reads locationInfo and so needs it set first.
 */
package com.zalreren.localevents.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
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

public class SearchJobsActivity extends Activity {

    Activity activity = this;
    /**
     * Records which date field opened the date picker: 1 for the from date, 2 for the to date.
     * Both fields use request code 90, so onActivityResult reads this to route the returned date,
     * and any value other than 1 goes to the to date.
     */
    int CALENDAR_NUM = 0;

    RelativeLayout layoutCircleSubmit, layoutCircleClose, layoutLocation, layoutDistance, layoutCountry;
    Button jobsCategory, jobsEmplType, jobsDistance, jobsLocationType, jobsLocation, jobsLanguages, jobsCountry;
    EditText txtFromDate, txtToDate, editSearchText;
    TextView txtError, txtLocation, txtDistance, txtCountry;
    ImageView imgDateReset1, imgDateReset2, imgSearchTextReset, imgLocationTypeReset, imgCountryReset;
    ImageView imgLocationReset, imgDistanceReset, imgjobsCategoryReset, imgLanguageReset, imgEmplTypeReset;
    /**
     * Font sizes from the application object, keyed by FontSizes.names; setFontSize casts each
     * value to Integer, so a missing key would fail on unboxing.
     */
    Hashtable sizes;

    /**
     * Filter codes, not labels; these are what submitSearch returns. An empty string means no
     * choice for category, language, country and both dates.
     */
    String selected_empl_type = "", selected_category = "", selected_lang_code = "", selected_distance = "";
    String selected_location_type ="", selected_country_code ="", selected_from_date="", selected_to_date="";
    int jobsLanguage_pos = -1, jobsEmplType_pos = 0;

    /**
     * Coordinates handed in by the caller. They are kept apart from locationInfo so the reset
     * buttons can rebuild the starting location after a map pick has replaced it.
     */
    double originLatitude = 0, originLongitude = 0;
    LocationFinder locationFinder;
    /**
     * Current location shown on the location button and returned as latitude and longitude by
     * submitSearch; replaced after a map pick and by the location resets.
     */
    LocationInfo locationInfo;
    MyApplication appSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_jobs);

        appSession = (MyApplication) getApplication();
        sizes = appSession.getFontSizes();

        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
        // The stored language setting is passed to Util.checkAppLanguage before any resource
        // labels are read further down.
        String language = nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
        Util.checkAppLanguage(this, language);

        jobsEmplType        = (Button) findViewById(R.id.ddlEmployeeType);
        jobsCategory        = (Button) findViewById(R.id.ddlJobsCategory);
        jobsDistance        = (Button) findViewById(R.id.ddlDistance);
        jobsLanguages       = (Button) findViewById(R.id.ddlLanguages);
        jobsLocation        = (Button) findViewById(R.id.txtSearchLocation);
        editSearchText      = (EditText) findViewById(R.id.editSearchText);
        jobsLocationType    = (Button) findViewById(R.id.txtSearchLocationType);
        jobsCountry         = (Button) findViewById(R.id.ddlCountry);

        layoutCircleClose    = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleSubmit  = (RelativeLayout) findViewById(R.id.layoutCircleSubmit);

        txtFromDate = (EditText) findViewById(R.id.txtFromDate);
        txtToDate = (EditText) findViewById(R.id.txtToDate);
        txtError = (TextView) findViewById(R.id.txtError);
        txtDistance = (TextView) findViewById(R.id.txtDistance);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtCountry = (TextView) findViewById(R.id.txtCountry);

        layoutDistance = (RelativeLayout) findViewById(R.id.layoutDistance);
        layoutLocation = (RelativeLayout) findViewById(R.id.layoutLocation);
        layoutCountry = (RelativeLayout) findViewById(R.id.layoutCountry);

        // Listeners are attached before the extras are read, but none of them runs until a tap, so
        // each one sees the values filled in below.
        setSearchItems();
        TextView txtDistance = (TextView) findViewById(R.id.txtDistance);
        // All of the initial state comes from the "search_info" bundle. Without it the screen
        // finishes, but finish() does not return, so the listener and font setup after this block
        // still runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.get("search_info") != null) {
            editSearchText.setText(((Bundle) extras.get("search_info")).getString("searchText"));

            // The code's position in employment_type_index selects the label at the same position
            // in employment_type. For example, a code found at index 2 shows employment_type[2],
            // so the two arrays must stay in the same order.
            selected_empl_type = ((Bundle) extras.get("search_info")).getString("searchEmployeeType");
            jobsEmplType_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.employment_type_index), selected_empl_type);
            jobsEmplType.setText(getResources().getStringArray(R.array.employment_type)[jobsEmplType_pos]);

            // Category is a comma-separated list of positions into jobs_category; a blank value
            // shows the first entry of that array.
            selected_category = ((Bundle) extras.get("search_info")).getString("searchCategory");
            if(selected_category.trim().length() > 0 ) {
                String [] categories = selected_category.split(",");
                String categoriesTxt = "";
                for (String index : categories) {
                    // Each part is parsed as an int and used as an array index, and ", " is added
                    // only after the first label. For example, "1,3" shows jobs_category[1] + ", "
                    // + jobs_category[3].
                    categoriesTxt += (categoriesTxt.trim().length() > 0 ? ", " : "") + getResources().getStringArray(R.array.jobs_category)[Integer.parseInt(index)];
                }
                jobsCategory.setText(categoriesTxt);
            }else{
                jobsCategory.setText(getResources().getStringArray(R.array.jobs_category)[0]);
            }
            // A blank language code shows the select_language prompt and leaves selected_lang_code
            // empty.
            if (((Bundle) extras.get("search_info")).getString("searchLang").trim().length() != 0) {
                selected_lang_code = ((Bundle) extras.get("search_info")).getString("searchLang").trim();
                int pos = (int)Util.getIndexFromArray(getResources().getStringArray(R.array.languages_index), selected_lang_code);
                // A code not found in languages_index (position -1) also falls back to the prompt
                // instead of indexing the label array.
                if(pos == -1)
                    jobsLanguages.setText(getResources().getString(R.string.select_language));
                else
                    jobsLanguages.setText(getResources().getStringArray(R.array.languages)[pos]);
            } else {
                jobsLanguages.setText(getResources().getString(R.string.select_language));
            }
            // When no distance is supplied, the distance label and button are hidden.
            // selected_distance then stays empty and is returned that way.
            if(((Bundle) extras.get("search_info")).getString("searchDistance") != null) {
                selected_distance = ((Bundle) extras.get("search_info")).getString("searchDistance");
                int pos = (int)Util.getIndexFromArray(getResources().getStringArray(R.array.event_distance_index), selected_distance);
                jobsDistance.setText(getResources().getStringArray(R.array.event_distance)[pos]);
            } else {
                // This local txtDistance, from the lookup above, points at the same view id as the
                // field.
                txtDistance.setVisibility(View.GONE);
                jobsDistance.setVisibility(View.GONE);
            }
            // The raw date strings are kept as given: they are sent back to the picker and in the
            // result. Only the text fields show the localized form.
            selected_from_date = ((Bundle) extras.get("search_info")).getString("startDate");
            selected_to_date   = ((Bundle) extras.get("search_info")).getString("endDate");
            // Blank dates leave the field empty, which also makes isValid skip the ordering check.
            if(selected_from_date.trim().length() > 0 )
                txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_from_date), Locale.getDefault()));
            if(selected_to_date.trim().length() > 0)
                txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_to_date), Locale.getDefault()));

            // The origin coordinates become locationInfo here. This has to happen before
            // setLocationType at the end of this block, because that method reads locationInfo for
            // types "2", "3" and the default.
            originLatitude = ((Bundle) extras.get("search_info")).getDouble("latitude");
            originLongitude = ((Bundle) extras.get("search_info")).getDouble("longitude");
            locationFinder = new LocationFinder(this, originLatitude, originLongitude);
            locationInfo = locationFinder.getLocationInfo();

            // Unlike language, this lookup has no -1 guard, so the location type code is expected
            // to be in event_location_type_index.
            selected_location_type = ((Bundle) extras.get("search_info")).getString("locationType");
            int pos = (int) Util.getIndexFromArray(getResources().getStringArray(R.array.event_location_type_index), selected_location_type);
            jobsLocationType.setText(getResources().getStringArray(R.array.event_location_type)[pos]);

            // The country label is set only for a non-blank code. Otherwise setLocationType fills
            // it from the current location when the type is "3".
            selected_country_code = ((Bundle) extras.get("search_info")).getString("country");
            if(selected_country_code.trim().length() > 0){
                pos = (int)Util.getIndexFromArray(getResources().getStringArray(R.array.countries_code), selected_country_code);
                jobsCountry.setText(getResources().getStringArray(R.array.countries)[pos]);
            }
            // Applies row visibility and location text for the type just read.
            setLocationType();
        }  else {
            this.finish();
        }

        imgSearchTextReset = (ImageView) findViewById(R.id.imgSearchTextReset);
        imgSearchTextReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSearchText.setText("");
            }
        });

        imgDateReset1 = (ImageView) findViewById(R.id.imgDateReset1);
        imgDateReset1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing a date also hides the error, because isValid passes whenever either
                // date is blank.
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

        txtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before launching so the shared request code 90 can be routed back to this
                // field.
                CALENDAR_NUM = 1;
                Intent i = new Intent(SearchJobsActivity.this, DatePickerActivity.class);
                // Passes the current raw date, which may be empty, so the picker can open on it.
                i.putExtra("SELECTED_DATE", selected_from_date);
                i.putExtra("TODAY_MAX", true);
                startActivityForResult(i, 90);
                Util.animPage(activity);
            }
        });
        txtToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CALENDAR_NUM = 2;
                Intent i = new Intent(SearchJobsActivity.this, DatePickerActivity.class);
                i.putExtra("SELECTED_DATE", selected_to_date);
                i.putExtra("TODAY_MAX", true);
                startActivityForResult(i, 90);
                Util.animPage(activity);
            }
        });

        Util.hideSoftKeyboard(this);

        setFontSize();
    }

    /**
     * Applies sizes in dip from the shared map: page_header for the heading, text_smaller for the
     * error line, and text for every other label, button and field.
     */
    private void setFontSize(){

        TextView txtFilterHeader = (TextView) findViewById(R.id.txtFilterHeader);
        TextView txtText = (TextView) findViewById(R.id.txtText);
        TextView txtLocationType = (TextView) findViewById(R.id.txtLocationType);
        TextView txtCountry = (TextView) findViewById(R.id.txtCountry);
        TextView txtDistance = (TextView) findViewById(R.id.txtDistance);
        TextView txtEmploymentType = (TextView) findViewById(R.id.txtEmploymentType);
        TextView txtCategory = (TextView) findViewById(R.id.txtCategory);
        TextView txtLanguage = (TextView) findViewById(R.id.txtLanguage);
        TextView txtDate = (TextView) findViewById(R.id.txtDate);

        txtFilterHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.page_header))) ;
        txtText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        editSearchText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        txtLocationType.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        jobsLocationType.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        txtCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        jobsCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        txtLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        jobsLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        txtDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        jobsDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        txtEmploymentType.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        jobsEmplType.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        jobsCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        txtLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        jobsLanguages.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        txtFromDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        txtToDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text))) ;
        txtError.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  ((Integer) sizes.get(FontSizes.names.text_smaller))) ;

    }

    /**
     * Shows or hides the country, distance and location rows for the current type. "2" shows the
     * location row with the high-level address and the city label. "3" shows only the country row.
     * "4" hides all three. Any other value, including "1" and an empty string, shows the location
     * row with the single-line address together with the distance row.
     */
    private void setLocationType(){
        switch (selected_location_type){
            // The switch compares strings, so selected_location_type must not be null here.
            case "2":
                jobsLocation.setText(locationInfo.getHighLevelAddress());
                txtLocation.setText(getResources().getString(R.string.city_search_location));
                txtCountry.setVisibility(View.GONE);
                txtDistance.setVisibility(View.GONE);
                txtLocation.setVisibility(View.VISIBLE);
                layoutCountry.setVisibility(View.GONE);
                layoutDistance.setVisibility(View.GONE);
                layoutLocation.setVisibility(View.VISIBLE);
                break;
            case "3":
                // The country is filled from locationInfo only when none is chosen, so an explicit
                // country survives switching back to type "3".
                if(selected_country_code.trim().length() == 0) {
                    selected_country_code = locationInfo.getCountryCode();
                    jobsCountry.setText(locationInfo.getCountry());
                }
                txtCountry.setVisibility(View.VISIBLE);
                txtDistance.setVisibility(View.GONE);
                txtLocation.setVisibility(View.GONE);
                layoutCountry.setVisibility(View.VISIBLE);
                layoutDistance.setVisibility(View.GONE);
                layoutLocation.setVisibility(View.GONE);
                break;
            // All three rows are hidden; the location type reset selects this case.
            case "4":
                txtCountry.setVisibility(View.GONE);
                txtDistance.setVisibility(View.GONE);
                txtLocation.setVisibility(View.GONE);
                layoutCountry.setVisibility(View.GONE);
                layoutDistance.setVisibility(View.GONE);
                layoutLocation.setVisibility(View.GONE);
                break;
            // Any code not listed above lands here, so an unknown type behaves like the
            // distance-based search.
            default:
                jobsLocation.setText(locationInfo.getAddressSingleLine());
                txtLocation.setText(getResources().getString(R.string.location) );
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
     * Wires every picker button and the close and submit circles. Each list picker opens
     * ListActivity with request code 160 and a "list_info" bundle holding the list type and the
     * current code; onActivityResult tells the answers apart by the returned key_list_type.
     */
    private void setSearchItems(){
        setResetButtons();

		// The current type is passed as key_list_selected so the list can open on it.
		jobsLocationType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_LOCATION_TYPE.toString());
                bundle.putString("key_list_selected", selected_location_type);
                Intent intent = new Intent(SearchJobsActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });

        jobsCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_COUNTRY.toString());
                bundle.putString("key_list_selected", selected_country_code);
                Intent intent = new Intent(SearchJobsActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });

        // Opens the map on the current location, not the origin, so a second map pick starts where
        // the first one ended. The answer comes back under request code 50.
        jobsLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchJobsActivity.this, MapActivity.class);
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

        jobsEmplType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEmployeeType();
            }
        });
        jobsCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategoryType();
            }
        });
        jobsDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_DISTANCE.toString());
                bundle.putString("key_list_selected", selected_distance);
                Intent intent = new Intent(SearchJobsActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });
        jobsLanguages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_LANGUAGE.toString());
                bundle.putString("key_list_selected", selected_lang_code);
                Intent intent = new Intent(SearchJobsActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });
        // Returns RESULT_CANCELED with no extras, so none of the edits made here reach the caller.
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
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
     * Runs only when isValid passes and returns codes, not labels. The result keys are not the
     * ones read from search_info in onCreate: for example "lang" here against "searchLang" there,
     * and "locatioType" against "locationType".
     */
    private void submitSearch(){
        if(isValid()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("locatioType", selected_location_type);
            resultIntent.putExtra("country", selected_country_code);
            resultIntent.putExtra("employeeType", selected_empl_type);
            resultIntent.putExtra("category", selected_category);
            resultIntent.putExtra("distance", selected_distance);
            resultIntent.putExtra("startDate", selected_from_date);
            resultIntent.putExtra("endDate", selected_to_date);
            // The coordinates come from locationInfo, which is either the origin or the last map
            // pick.
            resultIntent.putExtra("latitude", locationInfo.getLatitude());
            resultIntent.putExtra("longitude", locationInfo.getLongitude());
            resultIntent.putExtra("lang", selected_lang_code);
            resultIntent.putExtra("searchText", editSearchText.getText().toString());
            setResult(RESULT_OK, resultIntent);

            // Finish the activity, return the intent object as a result from this activity
            finish();
            Util.animPage(activity);
        }
    }

    private void selectEmployeeType(){
        Bundle bundle = new Bundle();
        bundle.putString("key_list_type", MyEnums.ListTypes.LIST_EMPL_TYPE.toString());
        bundle.putString("key_list_selected", selected_empl_type);
        Intent intent = new Intent(SearchJobsActivity.this, ListActivity.class);
        intent.putExtra("list_info", bundle);
        startActivityForResult(intent, 160);
        Util.animPage(activity);
    }

    private void selectCategoryType(){
        Bundle bundle = new Bundle();
        bundle.putString("key_list_type", MyEnums.ListTypes.LIST_JOBS_CATEGORY.toString());
        bundle.putString("key_list_selected", selected_category);
        bundle.putBoolean("key_is_multi_select", true);
        Intent intent = new Intent(SearchJobsActivity.this, ListActivity.class);
        intent.putExtra("list_info", bundle);
        startActivityForResult(intent, 160);
        Util.animPage(activity);
    }

    /**
     * Checks only that the from date is not after the to date. It passes when either field is
     * blank, and a same-day range also passes because after() is false for equal dates.
     */
    private boolean isValid(){
        // Either field blank skips the check, which is why the date resets also hide the error.
        if(txtFromDate.getText().toString().trim().length() == 0 || txtToDate.getText().toString().trim().length() == 0 )   return true;
        // Parses the field text in the default locale. For example, "10-Mar-2020" to "05-Mar-2020"
        // fails and shows the error. If either text does not parse in this pattern, the check is
        // skipped and true is returned.
        SimpleDateFormat curFormater = new SimpleDateFormat("dd-MMM-yyyy");
        Date dateFrom = null;
        Date dateTo = null;
        try {
            dateFrom = curFormater.parse(txtFromDate.getText().toString());
            dateTo = curFormater.parse(txtToDate.getText().toString());

            // Shows the error and keeps the screen open; it stays visible until a date is reset or
            // picked again.
            if (dateFrom.after(dateTo)) {
                txtError.setVisibility(View.VISIBLE);
                return false;
            }
        } catch (ParseException e) {
        }
        return true;
    }

    /**
     * Wires the reset icons. Each one puts a filter back to its starting value: the origin
     * location, the first array entry, or an empty code with a prompt label, matching how onCreate
     * shows a missing value.
     */
    private void setResetButtons(){
        imgLocationTypeReset = (ImageView) findViewById(R.id.imgLocationTypeReset);
        // Rebuilds locationInfo from the origin and switches the type to "4", which hides the
        // country, distance and location rows through setLocationType.
        imgLocationTypeReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationFinder = new LocationFinder(activity, originLatitude, originLongitude);
                locationInfo = locationFinder.getLocationInfo();
                selected_location_type = "4";
                int pos = (int) Util.getIndexFromArray(getResources().getStringArray(R.array.event_location_type_index), selected_location_type);
                jobsLocationType.setText(getResources().getStringArray(R.array.event_location_type)[pos]);
                setLocationType();
            }
        });

        imgCountryReset = (ImageView) findViewById(R.id.imgCountryReset);
        // Uses the origin's country but builds a separate LocationFinder, so locationInfo and the
        // location button stay unchanged.
        imgCountryReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationFinder locationFinderCountry = new LocationFinder(activity, originLatitude, originLongitude);
                selected_country_code = locationFinderCountry.getLocationInfo().getCountryCode();
                jobsCountry.setText(locationFinderCountry.getLocationInfo().getCountry());
            }
        });

        imgLocationReset = (ImageView) findViewById(R.id.imgLocationReset);
        imgLocationReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the caller's origin location. Type "1" shows the single-line address
                // and other types the high-level address, as in setLocationType.
                locationFinder = new LocationFinder(activity, originLatitude, originLongitude);
                locationInfo = locationFinder.getLocationInfo();
                if (selected_location_type.compareToIgnoreCase("1")==0)
                    jobsLocation.setText(locationInfo.getAddressSingleLine());
                else
                    jobsLocation.setText(locationInfo.getHighLevelAddress());
            }
        });
        // Uses position 0 of both distance arrays, so the code and the label stay paired.
        imgDistanceReset = (ImageView) findViewById(R.id.imgDistanceReset);
        imgDistanceReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_distance = getResources().getStringArray(R.array.event_distance_index)[0];
                jobsDistance.setText(getResources().getStringArray(R.array.event_distance)[0]);
            }
        });
        // An empty code with the first label matches how onCreate shows a blank category.
        imgjobsCategoryReset = (ImageView) findViewById(R.id.imgJobsCategoryReset);
        imgjobsCategoryReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_category = "";
                jobsCategory.setText(getResources().getStringArray(R.array.jobs_category)[0]);
            }
        });
        imgEmplTypeReset = (ImageView) findViewById(R.id.imgEmplTypeReset);
        imgEmplTypeReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the category and language resets, the employment type resets to the first
                // code of its index array, not to an empty string.
                selected_empl_type = getResources().getStringArray(R.array.employment_type_index)[0];
                jobsEmplType.setText(getResources().getStringArray(R.array.employment_type)[0]);
            }
        });
        // An empty code with the select_language prompt matches onCreate's blank-language case.
        imgLanguageReset = (ImageView) findViewById(R.id.imgLanguageReset);
        imgLanguageReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_lang_code = "";
                jobsLanguages.setText(getResources().getString(R.string.select_language));
            }
        });
    }

    /**
     * On finger-up, hides the keyboard and clears focus when the tap lands away from the focused
     * view. It keeps the keyboard when the tap stays inside the focused view or moves focus to
     * another EditText. For example, a focused field at screen (40,300) of size 600x80 covers
     * (40,300)-(640,380), so a tap at (100,500) hides the keyboard.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_UP with a focused view is handled here; every other event goes straight to
        // the default dispatch.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (v != null) {
                // The event is dispatched first so that a focus change caused by this tap is
                // visible to the getCurrentFocus call that follows.
                boolean ret =  super.dispatchTouchEvent(ev);
                View w = getCurrentFocus();
                View scrcoords = w != null ? w : v;

                // Focus did not move, so the raw screen coordinates of the tap are compared with
                // the view's on-screen rectangle.
                if (scrcoords.equals(v)) {
                    Rect outRect = new Rect();
                    int[] i = new int[2];
                    v.getLocationOnScreen(i);
                    outRect.set(i[0], i[1], i[0]+v.getWidth(), i[1]+v.getHeight());
                    int x = (int) ev.getRawX(), y = (int) ev.getRawY();
                    if (outRect.contains(x,y))     return ret;
                } else if(scrcoords instanceof EditText) {
                    return ret;
                }

                // Hides the keyboard through the window token of the view that now has focus, or
                // of the previously focused view if nothing does.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(scrcoords.getWindowToken(), 0);
                scrcoords.clearFocus();
                return ret;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Routes child-screen answers by request code. Any other result code is ignored, so a
     * cancelled picker leaves every filter as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are read, since the code below reads the returned extras.
        if(resultCode == RESULT_OK) {

            // Date picker: CALENDAR_NUM, set when the picker was opened, selects the from or the
            // to field.
            if (requestCode == 90) {
                if(CALENDAR_NUM == 1) {
                    selected_from_date = data.getExtras().getString("SELECTED_DATE");
                    txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_from_date), Locale.getDefault()));
                }  else {
                    selected_to_date = data.getExtras().getString("SELECTED_DATE");
                    txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_to_date), Locale.getDefault()));
                }
                txtError.setVisibility(View.GONE);
            } else if (requestCode == 50) {

                // Map: the picked point arrives in the "post_location" bundle and replaces
                // locationInfo. Type "1" then shows the single-line address and any other type the
                // high-level one, as setLocationType does.
                Bundle mapBundle = (Bundle) data.getExtras().get("post_location");
                locationFinder = new LocationFinder(this, mapBundle.getDouble("Key_Latitude"), mapBundle.getDouble("Key_Longitude"));
                locationInfo = locationFinder.getLocationInfo();

                // compareToIgnoreCase returning 0 means the strings are equal apart from case.
                if (selected_location_type.compareToIgnoreCase("1")==0)
                    jobsLocation.setText(locationInfo.getAddressSingleLine());
                else
                    jobsLocation.setText(locationInfo.getHighLevelAddress());

            } else if (requestCode == 160) {
                // Every list picker shares request code 160; the returned key_list_type says which
                // filter to update.
                String listType = data.getExtras().getString("key_list_type");
                // key_list_selected holds the label and the code joined by Helper._SEPERATOR,
                // which split treats as a regex. The limit of -1 keeps a trailing empty part:
                // "Label" + separator + "" gives ["Label", ""], so parts[1] exists even when the
                // code is empty.
                String[] parts = data.getExtras().getString("key_list_selected").split(Helper._SEPERATOR, -1);
                // A new location type updates the rows first through setLocationType, then resets
                // the distance for types "1" and "2".
                if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_LOCATION_TYPE.toString()) == 0) {
                    selected_location_type = parts[1];
                    jobsLocationType.setText(parts[0]);
                    int pos = (int) Util.getIndexFromArray(getResources().getStringArray(R.array.event_location_type_index), selected_location_type);
                    setLocationType();

                    // Type "1" sets the distance to "10000" and type "2" to the last entry of
                    // event_distance_index. The label shown is the one at the position where that
                    // code sits in event_distance_index.
                    if(selected_location_type.compareToIgnoreCase("1")==0 || selected_location_type.compareToIgnoreCase("2")==0 ) {
                        String[]arrDistance = getResources().getStringArray(R.array.event_distance_index);
                        if(selected_location_type.compareToIgnoreCase("1")==0)
                            selected_distance = "10000";
                        else
                            selected_distance =  arrDistance[arrDistance.length-1];

                        // Reuses pos for the distance lookup; the label at that position in
                        // event_distance is shown.
                        pos = (int) Util.getIndexFromArray(arrDistance, selected_distance);
                        jobsDistance.setText(getResources().getStringArray(R.array.event_distance)[pos]);
                    }

                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_COUNTRY.toString()) == 0) {
                    // Country, category, distance, employment type and language all follow the
                    // same pattern: store the code, show the label.
                    selected_country_code = parts[1];
                    jobsCountry.setText(parts[0]);
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_JOBS_CATEGORY.toString()) == 0) {
                    // For the multi-select category list, the code part is what onCreate later
                    // splits on commas into jobs_category positions.
                    selected_category = parts[1];
                    jobsCategory.setText(parts[0]);
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_DISTANCE.toString()) == 0) {
                    selected_distance = parts[1];
                    jobsDistance.setText(parts[0]);
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_EMPL_TYPE.toString()) == 0) {
                    selected_empl_type = parts[1];
                    jobsEmplType.setText(parts[0]);
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_LANGUAGE.toString()) == 0) {
                    selected_lang_code = parts[1];
                    jobsLanguages.setText(parts[0]);
                }
            }
        }
    }

    /**
     * Hides the keyboard again when the screen comes back into view, for example after a child
     * screen closes.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Util.hideSoftKeyboard(this);
    }

    /**
     * Saves only a "destroyed" marker; no filter values go into the state bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("destroyed", 1);
    }

    /**
     * When a saved state is restored, this hands off to Util.restartApplication instead of
     * rebuilding the filter from the bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Util.restartApplication(this);
    }
}

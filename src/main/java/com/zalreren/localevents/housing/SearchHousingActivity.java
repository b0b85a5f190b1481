/*
 * Shows a filter form for housing searches, fills it from the "search_info" bundle sent by the
 * caller, and returns the chosen filters as intent extras on submit or RESULT_CANCELED on close.
 * Each choice is kept twice: as a code in a selected_* field, which is what gets returned, and as
 * a display label on a button or text field. Picker screens are started for a result with request
 * codes 90 for dates, 50 for the map and 160 for every list, and onActivityResult writes their
 * answers back into those fields. The location type code decides which location, country and
 * distance rows are visible, through setLocationType.
 */
package com.zalreren.localevents.housing;

import android.app.Activity;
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
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Housing;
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

public class SearchHousingActivity extends Activity {

	/**
	 * Kept so the anonymous click listeners below can pass the activity to helpers; inside a
	 * listener, this would be the listener itself.
	 */
	Activity activity = this;

	/**
	 * Font size table from the application session, keyed by FontSizes.names; setFontSize casts
	 * each value to Integer and applies it in dip units.
	 */
	Hashtable sizes;

	Button housingType;
	Button housingCategory;
	Button housingDistance;
	Button housingLanguages;
	Button housingLocation;
	Button housingPostedBy;
	EditText housingBedrooms;
	EditText housingWashrooms;

	ImageView imgSearchTextReset;

	RelativeLayout layoutCircleClose;
	RelativeLayout layoutCircleSubmit;

	EditText txtFromDate;
	EditText txtToDate;
	TextView txtError;

	TextView txtLocation;
	TextView txtDistance;
	RelativeLayout layoutLocation;
	RelativeLayout layoutDistance;

	EditText txtFromPrice;
	EditText txtToPrice;
	TextView txtPriceError;

	/**
	 * Tells onActivityResult which date field opened the shared request code 90: 1 means the from
	 * date and 2 the to date. Any value other than 1 is treated as the to date.
	 */
	int CALENDAR_NUM = 0;

	LocationFinder locationFinder;
	LocationInfo locationInfo;

	Button housingLocationType;
	Button housingCountry;
	EditText editSearchText;

	RelativeLayout layoutCountry;
	TextView txtCountry;

	ImageView imgLocationTypeReset;
	ImageView imgCountryReset;
	ImageView imgLocationReset;
	ImageView imgDateReset1;
	ImageView imgDateReset2;
	ImageView imgDistanceReset;
	ImageView imgHousingPostedByReset;
	ImageView imgHousingTypeReset;
	ImageView imgHousingCategoryReset;
	ImageView imgHousingBedroomsReset;
	ImageView imgHousingWashroomsReset;
	ImageView imgLanguageReset;
	ImageView imgPriceReset1;
	ImageView imgPriceReset2;

	/**
	 * Codes taken from the resource *_index arrays, not the labels shown to the user; submitSearch
	 * returns these codes, so each picker result and reset must update the field and the button
	 * text together.
	 */
	String selected_type = "";
	String selected_category = "";
	String selected_lang_code = "";
	String selected_distance = "";
	String selected_postedBy = "";
	String selected_location_type = "";
	String selected_country_code = "";

	/**
	 * Dates in the form the date picker returns; the text fields show a localized copy made by
	 * Util.getLocalDate.
	 */
	String selected_from_date = "";
	String selected_to_date = "";

	/**
	 * Position of selected_type in housing_type_index. Position 0 turns category selection off:
	 * clicks on the category button are ignored and its text is grayed. It also chooses which
	 * category array the category reset uses.
	 */
	int housingType_pos = 0;
	int housingLanguage_pos = -1;
	int housingPostedBy_pos = 0;

	/**
	 * Coordinates received from the caller. The reset buttons rebuild location data from these
	 * values, not from a point later chosen on the map.
	 */
	double originLatitude = 0.0;
	double originLongitude = 0.0;

	MyApplication appSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those calls return null.
		setContentView(R.layout.activity_search_housing);

		appSession = (MyApplication) getApplication();
		sizes = appSession.getFontSizes();

		// Reads the stored app language setting and applies it before view text is filled, so
		// labels read from resources use that language.
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());

		Util.checkAppLanguage(this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

		housingType = (Button) findViewById(R.id.ddlHousingType);
		housingCategory = (Button) findViewById(R.id.ddlHousingCategory);
		housingDistance = (Button) findViewById(R.id.ddlDistance);
		housingLanguages = (Button) findViewById(R.id.ddlLanguages);
		housingLocation = (Button) findViewById(R.id.txtSearchLocation);
		housingPostedBy = (Button) findViewById(R.id.housingPostedBy);
		housingBedrooms = (EditText) findViewById(R.id.housingBedrooms);
		housingWashrooms = (EditText) findViewById(R.id.housingWashrooms);

		editSearchText = (EditText) findViewById(R.id.editSearchText);
		housingLocationType = (Button) findViewById(R.id.txtSearchLocationType);
		housingCountry = (Button) findViewById(R.id.ddlCountry);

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

		txtFromPrice = (EditText) findViewById(R.id.txtFromPrice);
		txtToPrice = (EditText) findViewById(R.id.txtToPrice);
		txtPriceError = (TextView) findViewById(R.id.txtPriceError);

		// Wires the picker and reset listeners; it is called before the prefill below, and the
		// prefill sets only text and state, so no click can fire during it.
		setSearchItems();

		TextView txtDistance = (TextView) findViewById(R.id.txtDistance);
		// All prefill comes from the nested "search_info" bundle. Without it the activity
		// finishes, but finish() only schedules closing, so the listener setup after this block
		// still runs.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null && extras.get("search_info") != null) {
			editSearchText.setText(((Bundle) extras.get("search_info")).getString("searchText"));

			// housing posted by
			selected_postedBy = ((Bundle) extras.get("search_info")).getString("searchPostedBy");
			// Turns the code into a position in the index array, then shows the label at the same
			// position in the parallel housing_postedby array; the two arrays must stay aligned.
			housingPostedBy_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.housing_postedby_index), selected_postedBy);
			housingPostedBy.setText(getResources().getStringArray(R.array.housing_postedby)[housingPostedBy_pos]);

			// housing type
			selected_type = ((Bundle) extras.get("search_info")).getString("searchType");
			housingType_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.housing_type_index), selected_type);
			housingType.setText(getResources().getStringArray(R.array.housing_type)[housingType_pos]);

			// housing bedrooms
			housingBedrooms.setText(((Bundle) extras.get("search_info")).getString("searchBedroom").trim());

			// housing Washrooms
			housingWashrooms.setText(((Bundle) extras.get("search_info")).getString("searchWashroom").trim());

			// price
			txtFromPrice.setText(((Bundle) extras.get("search_info")).getString("searchPriceMin").trim());
			txtToPrice.setText(((Bundle) extras.get("search_info")).getString("searchPriceMax").trim());

			// housing Category
			selected_category = ((Bundle) extras.get("search_info")).getString("searchCategory");
			// Categories arrive as a comma-separated list of codes. With type "1" and categories
			// "3,5", each code is parsed together with the type to find its position, the position
			// gives a description, and the results are joined as "desc3, desc5". Both the type and
			// every code must be integers.
			if (selected_category.trim().length() > 0) {

				String[] categories = selected_category.split(",");
				String categoriesTxt = "";
				for (String index : categories) {
					// get Position
					int housingCategory_pos = Housing.getCategoryPos(this, Integer.parseInt(selected_type), Integer.parseInt(index));
					String housingDecs = Housing.getCategoryDesc(this, Integer.parseInt(selected_type), housingCategory_pos);
					// The ", " separator is added only once the text already holds a description,
					// so the first item gets no leading comma.
					categoriesTxt = categoriesTxt + (categoriesTxt.trim().length() > 0 ? ", " : "") + housingDecs;
				}
				housingCategory.setText(categoriesTxt);
			} else {
				// there is no category update display to be all
				housingCategory.setText(getResources().getStringArray(R.array.housing_rent_category)[0]);
			}

			// housing Languages
			if (((Bundle) extras.get("search_info")).getString("searchLang").trim().length() != 0) {
				selected_lang_code = ((Bundle) extras.get("search_info")).getString("searchLang").trim();
				// An unknown language code gives position -1 here, and the button then falls back
				// to the select_language prompt instead of indexing the array.
				int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_index), selected_lang_code);
				if (pos == -1) {
					housingLanguages.setText(getResources().getString(R.string.select_language));
				} else {
					housingLanguages.setText(getResources().getStringArray(R.array.languages)[pos]);
				}
			} else {
				housingLanguages.setText(getResources().getString(R.string.select_language));
			}

			// housing distance if null remove spinner
			if (((Bundle) extras.get("search_info")).getString("searchDistance") != null) {
				selected_distance = ((Bundle) extras.get("search_info")).getString("searchDistance");
				int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.event_distance_index), selected_distance);
				housingDistance.setText(getResources().getStringArray(R.array.event_distance)[pos]);
			} else {
				txtDistance.setVisibility(View.GONE);
				housingDistance.setVisibility(View.GONE);
			}

			// dates
			selected_from_date = ((Bundle) extras.get("search_info")).getString("startDate");
			selected_to_date = ((Bundle) extras.get("search_info")).getString("endDate");

			// Empty strings mean no date was chosen; the field is left blank and the empty code is
			// returned as it is on submit.
			if (selected_from_date.trim().length() > 0) {
				txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_from_date), Locale.getDefault()));
			}
			if (selected_to_date.trim().length() > 0) {
				txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_to_date), Locale.getDefault()));
			}

			// coordinates
			originLatitude = ((Bundle) extras.get("search_info")).getDouble("latitude");
			originLongitude = ((Bundle) extras.get("search_info")).getDouble("longitude");

			// get location
			locationFinder = new LocationFinder(this, originLatitude, originLongitude);
			locationInfo = locationFinder.getLocationInfo();

			// location type
			selected_location_type = ((Bundle) extras.get("search_info")).getString("locationType");

			int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.event_location_type_index), selected_location_type);
			housingLocationType.setText(getResources().getStringArray(R.array.event_location_type)[pos]);

			// Position 0 means no housing type is chosen, so the category row is grayed to match
			// the click gate in setSearchItems.
			if (housingType_pos == 0) {
				housingCategory.setTextColor(getResources().getColor(R.color.Gray));
			}

			// get country
			selected_country_code = ((Bundle) extras.get("search_info")).getString("country");
			if (selected_country_code.trim().length() > 0) {
				pos = Util.getIndexFromArray(getResources().getStringArray(R.array.countries_code), selected_country_code);
				housingCountry.setText(getResources().getStringArray(R.array.countries)[pos]);
			}

			// Runs last because it reads both locationInfo and selected_country_code, which are
			// only final at this point.
			setLocationType();

		} else {
			finish();
		}

		imgSearchTextReset = (ImageView) findViewById(R.id.imgSearchTextReset);
		imgSearchTextReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editSearchText.setText("");
			}
		});

		// The date resets also clear selected_from_date and selected_to_date, because submitSearch
		// returns those fields and not the visible text.
		imgDateReset1 = (ImageView) findViewById(R.id.imgDateReset1);
		imgDateReset1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txtFromDate.setText("");
				txtError.setVisibility(View.GONE);
				selected_from_date = "";
			}
		});

		imgDateReset2 = (ImageView) findViewById(R.id.imgDateReset2);
		imgDateReset2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txtToDate.setText("");
				txtError.setVisibility(View.GONE);
				selected_to_date = "";
			}
		});

		// The price resets clear only the text, since submitSearch and isValid read prices
		// straight from the fields.
		imgPriceReset1 = (ImageView) findViewById(R.id.imgPriceReset1);
		imgPriceReset1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txtFromPrice.setText("");
				txtPriceError.setVisibility(View.GONE);
			}
		});

		imgPriceReset2 = (ImageView) findViewById(R.id.imgPriceReset2);
		imgPriceReset2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txtToPrice.setText("");
				txtPriceError.setVisibility(View.GONE);
			}
		});

		// CALENDAR_NUM must be set before the picker starts, because both date fields share
		// request code 90 and the result can only be routed by this flag. The current code is
		// passed so the picker can open on it.
		txtFromDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CALENDAR_NUM = 1;
				Intent i = new Intent(SearchHousingActivity.this, DatePickerActivity.class);
				i.putExtra("SELECTED_DATE", selected_from_date);
				i.putExtra("TODAY_MAX", true);
				startActivityForResult(i, 90);
				Util.animPage(activity);
			}
		});

		txtToDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CALENDAR_NUM = 2;
				Intent i = new Intent(SearchHousingActivity.this, DatePickerActivity.class);
				i.putExtra("SELECTED_DATE", selected_to_date);
				i.putExtra("TODAY_MAX", true);
				startActivityForResult(i, 90);
				Util.animPage(activity);
			}
		});

		// hide keyboard
		Util.hideSoftKeyboard(this);

		// Runs after the prefill; it only changes text sizes, so its order relative to setText
		// does not matter.
		setFontSize();
	}

	/**
	 * Sizes every label and input with the "text" size, the header with page_header and both error
	 * messages with text_smaller. Each view is looked up again by id, so the local txtCountry,
	 * txtDistance and txtPriceError are the same views as the fields.
	 */
	private void setFontSize() {
		TextView txtFilterHeader = (TextView) findViewById(R.id.txtFilterHeader);
		TextView txtText = (TextView) findViewById(R.id.txtText);

		TextView txtLocationType = (TextView) findViewById(R.id.txtLocationType);
		TextView txtCountry = (TextView) findViewById(R.id.txtCountry);
		TextView txtDistance = (TextView) findViewById(R.id.txtDistance);
		TextView txtPostedBy = (TextView) findViewById(R.id.txtPostedBy);
		TextView txtHousingType = (TextView) findViewById(R.id.txtHousingType);
		TextView txtCategory = (TextView) findViewById(R.id.txtCategory);
		TextView txtBedrooms = (TextView) findViewById(R.id.txtBedrooms);
		TextView txtWashrooms = (TextView) findViewById(R.id.txtWashrooms);
		TextView txtLanguage = (TextView) findViewById(R.id.txtLanguage);
		TextView txtPrice = (TextView) findViewById(R.id.txtPrice);
		TextView txtPriceError = (TextView) findViewById(R.id.txtPriceError);
		TextView txtDate = (TextView) findViewById(R.id.txtDate);

		txtFilterHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));
		txtText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		editSearchText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));

		txtLocationType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		housingLocationType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		housingCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		housingLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		housingDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtPostedBy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		housingPostedBy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtHousingType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		housingType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		housingCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtBedrooms.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		housingBedrooms.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtWashrooms.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		housingWashrooms.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));

		txtLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		housingLanguages.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtFromPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtToPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtFromDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtToDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));

		txtPriceError.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
		txtError.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));

	}

	/**
	 * Clears the category code and shows the first rent category label, matching what the prefill
	 * shows when no category is present.
	 */
	private void resetCategory() {
		housingCategory.setText(getResources().getStringArray(R.array.housing_rent_category)[0]);
		selected_category = "";
	}

	/**
	 * Shows or hides the rows for each location type code. "2" shows the location row with a
	 * high-level address and a city caption. "3" shows only the country row and fills the country
	 * from locationInfo when none is set. "4" hides all three rows. Any other code, including "1",
	 * shows the full single-line address together with the distance row.
	 */
	private void setLocationType() {
		switch (selected_location_type) {
		case "2":
			housingLocation.setText(locationInfo.getHighLevelAddress());
			txtLocation.setText(getResources().getString(R.string.city_search_location));

			txtCountry.setVisibility(View.GONE);
			txtDistance.setVisibility(View.GONE);
			txtLocation.setVisibility(View.VISIBLE);
			layoutCountry.setVisibility(View.GONE);
			layoutDistance.setVisibility(View.GONE);
			layoutLocation.setVisibility(View.VISIBLE);

			break;
		case "3":
			// set to current location country
			if (selected_country_code.trim().length() == 0) {
				// The country falls back to the one found for the current coordinates only when no
				// code has been chosen yet, so a country picked earlier is kept.
				selected_country_code = locationInfo.getCountryCode();
				housingCountry.setText(locationInfo.getCountry());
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

		default:
			housingLocation.setText(locationInfo.getAddressSingleLine());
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
	 * Each list button starts ListActivity with the list type and the current code, and all of
	 * them use request code 160. onActivityResult tells the answers apart by the key_list_type the
	 * list screen sends back.
	 */
	private void setSearchItems() {

		setResetButtons();

		housingLocationType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type", MyEnums.ListTypes.LIST_LOCATION_TYPE.toString());
				bundle.putString("key_list_selected", selected_location_type);
				Intent intent = new Intent(SearchHousingActivity.this, com.zalreren.localevents.List.ListActivity.class);
				intent.putExtra("list_info", bundle);
				startActivityForResult(intent, 160);
				Util.animPage(activity);
			}
		});

		housingCountry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type", MyEnums.ListTypes.LIST_COUNTRY.toString());
				bundle.putString("key_list_selected", selected_country_code);
				Intent intent = new Intent(SearchHousingActivity.this, com.zalreren.localevents.List.ListActivity.class);
				intent.putExtra("list_info", bundle);
				startActivityForResult(intent, 160);
				Util.animPage(activity);
			}
		});

		// Opens the map centred on the current locationInfo; its answer returns under request code
		// 50 and replaces locationInfo.
		housingLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SearchHousingActivity.this, MapActivity.class);
				Bundle locationBundle = new Bundle();
				locationBundle.putDouble("Key_Latitude", locationInfo.getLatitude());
				locationBundle.putDouble("Key_Longitude", locationInfo.getLongitude());
				locationBundle.putString("Key_Address", locationInfo.getAddress());
				// false asks the map to start from the coordinates passed here and not from a
				// saved search.
				locationBundle.putBoolean("key_use_saved_search", false); // use default location
				intent.putExtra("location", locationBundle);
				startActivityForResult(intent, 50);
				Util.animPage(activity);
			}
		});

		housingPostedBy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type", MyEnums.ListTypes.LIST_HOUSING_POSTEDBY.toString());
				bundle.putString("key_list_selected", selected_postedBy);
				Intent intent = new Intent(SearchHousingActivity.this, com.zalreren.localevents.List.ListActivity.class);
				intent.putExtra("list_info", bundle);
				startActivityForResult(intent, 160);
				Util.animPage(activity);
			}
		});

		housingType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type", MyEnums.ListTypes.LIST_HOUSING_TYPE.toString());
				bundle.putString("key_list_selected", selected_type);
				Intent intent = new Intent(SearchHousingActivity.this, com.zalreren.localevents.List.ListActivity.class);
				intent.putExtra("list_info", bundle);
				startActivityForResult(intent, 160);
				Util.animPage(activity);
			}
		});

		// With no housing type chosen (position 0) the click does nothing, since the category list
		// depends on the type.
		housingCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (housingType_pos != 0) {
					selectCategoryType();
				}
			}
		});

		housingDistance.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type", MyEnums.ListTypes.LIST_DISTANCE.toString());
				bundle.putString("key_list_selected", selected_distance);
				Intent intent = new Intent(SearchHousingActivity.this, com.zalreren.localevents.List.ListActivity.class);
				intent.putExtra("list_info", bundle);
				startActivityForResult(intent, 160);
				Util.animPage(activity);
			}
		});

		housingLanguages.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type", MyEnums.ListTypes.LIST_LANGUAGE.toString());
				bundle.putString("key_list_selected", selected_lang_code);
				Intent intent = new Intent(SearchHousingActivity.this, com.zalreren.localevents.List.ListActivity.class);
				intent.putExtra("list_info", bundle);
				startActivityForResult(intent, 160);
				Util.animPage(activity);
			}
		});

		// Closing returns RESULT_CANCELED with no data, so the caller keeps its previous filters.
		layoutCircleClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				Util.animPage(activity);
			}
		});

		layoutCircleSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitSearch();
			}
		});
	}

	/**
	 * Returns only when isValid passes; otherwise the error labels it made visible stay on screen
	 * and the activity stays open. Latitude and longitude come from locationInfo, so a point
	 * picked on the map is returned instead of the origin. Bedrooms, washrooms and prices are
	 * returned as raw text, possibly empty.
	 */
	private void submitSearch() {
		if (isValid()) {
			Intent resultIntent = new Intent();

			resultIntent.putExtra("LocatioType", selected_location_type);
			resultIntent.putExtra("Country", selected_country_code);

			resultIntent.putExtra("postedBy", selected_postedBy);
			resultIntent.putExtra("type", selected_type);
			resultIntent.putExtra("category", selected_category);

			resultIntent.putExtra("bedrooms", housingBedrooms.getText().toString());
			resultIntent.putExtra("washrooms", housingWashrooms.getText().toString());

			resultIntent.putExtra("distance", selected_distance);
			resultIntent.putExtra("priceMin", txtFromPrice.getText().toString());
			resultIntent.putExtra("priceMax", txtToPrice.getText().toString());
			resultIntent.putExtra("startDate", selected_from_date);
			resultIntent.putExtra("endDate", selected_to_date);
			resultIntent.putExtra("latitude", locationInfo.getLatitude());
			resultIntent.putExtra("longitude", locationInfo.getLongitude());
			resultIntent.putExtra("lang", selected_lang_code);
			resultIntent.putExtra("searchText", editSearchText.getText().toString());
			setResult(RESULT_OK, resultIntent);
			finish();
			Util.animPage(activity);
		}
	}

	/**
	 * Opens the category list in multi-select mode and passes the type position as a string
	 * parameter, for example "2" for position 2, so the list can load the categories for that
	 * type. The current comma-separated codes are passed to preselect items.
	 */
	private void selectCategoryType() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("key_is_multi_select", true);
		bundle.putString("key_list_type", MyEnums.ListTypes.LIST_HOUSING_CATEGORY.toString());
		bundle.putString("key_list_selected", selected_category);
		bundle.putString("key_list_param", ("" + housingType_pos));
		Intent intent = new Intent(SearchHousingActivity.this, com.zalreren.localevents.List.ListActivity.class);
		intent.putExtra("list_info", bundle);
		startActivityForResult(intent, 160);
		Util.animPage(activity);
	}

	/**
	 * Checks both rules and does not stop at the first failure, so both error labels can be shown
	 * at once. Each rule applies only when both of its fields are filled; an empty bound is never
	 * an error.
	 */
	private boolean isValid() {
		boolean res = true;

		if (txtFromPrice.getText().toString().trim().length() != 0 && txtToPrice.getText().toString().trim().length() != 0) {
			// From 900 and to 500 fails, since 900 > 500. Equal prices pass because the comparison
			// is strict.
			if (Integer.parseInt(txtFromPrice.getText().toString().trim()) > Integer.parseInt(txtToPrice.getText().toString().trim())) {
				txtPriceError.setVisibility(View.VISIBLE);
				res = false;
			}
		}

		if (txtFromDate.getText().toString().trim().length() != 0 && txtToDate.getText().toString().trim().length() != 0) {
			// The displayed text is parsed with the pattern "dd-MMM-yyyy" in the default locale.
			// If either date fails to parse, the catch leaves res unchanged and the date rule is
			// skipped. Equal dates pass because after() is false for them.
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
	 * Wires every reset icon. Each one puts its filter back to a default code and label, and the
	 * location resets rebuild locationInfo from the original coordinates.
	 */
	private void setResetButtons() {

		imgLocationTypeReset = (ImageView) findViewById(R.id.imgLocationTypeReset);
		imgLocationTypeReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Resetting the location type discards any point picked on the map and applies
				// code "4", so setLocationType hides the location, country and distance rows.
				locationFinder = new LocationFinder(activity, originLatitude, originLongitude);
				// get location
				locationInfo = locationFinder.getLocationInfo();
				selected_location_type = "4";

				int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.event_location_type_index), selected_location_type);
				housingLocationType.setText(getResources().getStringArray(R.array.event_location_type)[pos]);

				setLocationType();
			}
		});

		imgCountryReset = (ImageView) findViewById(R.id.imgCountryReset);
		imgCountryReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses its own LocationFinder, so locationInfo and the map choice stay as they
				// are; only the country code and label move back to those of the original
				// coordinates.
				LocationFinder locationFinderCountry = new LocationFinder(activity, originLatitude, originLongitude);
				selected_country_code = locationFinderCountry.getLocationInfo().getCountryCode();
				housingCountry.setText(locationFinderCountry.getLocationInfo().getCountry());
			}
		});

		imgLocationReset = (ImageView) findViewById(R.id.imgLocationReset);
		imgLocationReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				locationFinder = new LocationFinder(activity, originLatitude, originLongitude);
				// get location
				locationInfo = locationFinder.getLocationInfo();
				// Type "1" shows the full single-line address and any other type the high-level
				// address, the same rule onActivityResult uses after the map.
				if (selected_location_type.compareToIgnoreCase("1") == 0) {
					housingLocation.setText(locationInfo.getAddressSingleLine());
				} else {
					housingLocation.setText(locationInfo.getHighLevelAddress());
				}
			}
		});

		imgDistanceReset = (ImageView) findViewById(R.id.imgDistanceReset);
		imgDistanceReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Index 0 of the distance arrays is the default; the code and its label come from
				// the same position so they stay paired.
				selected_distance = getResources().getStringArray(R.array.event_distance_index)[0];
				housingDistance.setText(getResources().getStringArray(R.array.event_distance)[0]);
			}
		});

		imgHousingPostedByReset = (ImageView) findViewById(R.id.imgHousingPostedByReset);
		imgHousingPostedByReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selected_postedBy = getResources().getStringArray(R.array.housing_postedby_index)[0];
				housingPostedBy.setText(getResources().getStringArray(R.array.housing_postedby)[0]);
			}
		});

		imgHousingTypeReset = (ImageView) findViewById(R.id.imgHousingTypeReset);
		imgHousingTypeReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the type also clears the category, because categories depend on the
				// type, and grays the category button to show it is turned off.
				selected_type = getResources().getStringArray(R.array.housing_type_index)[0];
				housingType_pos = 0;
				housingType.setText(getResources().getStringArray(R.array.housing_type)[0]);
				resetCategory();
				housingCategory.setTextColor(getResources().getColor(R.color.Gray));
			}
		});

		imgHousingCategoryReset = (ImageView) findViewById(R.id.imgHousingCategoryReset);
		imgHousingCategoryReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Picks the category arrays for the current type: position 1 uses the rent arrays,
				// 2 the sale arrays and any other position the other arrays. Index 0 of the chosen
				// pair gives the code and the label.
				switch (housingType_pos) {
				case 1:
					selected_category = getResources().getStringArray(R.array.housing_rent_category_index)[0];
					housingCategory.setText(getResources().getStringArray(R.array.housing_rent_category)[0]);
					break;
				case 2:
					selected_category = getResources().getStringArray(R.array.housing_sale_category_index)[0];
					housingCategory.setText(getResources().getStringArray(R.array.housing_sale_category)[0]);
					break;
				default:
					selected_category = getResources().getStringArray(R.array.housing_other_category_index)[0];
					housingCategory.setText(getResources().getStringArray(R.array.housing_other_category)[0]);
					break;
				}
			}
		});

		imgHousingBedroomsReset = (ImageView) findViewById(R.id.imgHousingBedroomsReset);
		imgHousingBedroomsReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				housingBedrooms.setText("");
			}
		});

		imgHousingWashroomsReset = (ImageView) findViewById(R.id.imgHousingWashroomsReset);
		imgHousingWashroomsReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				housingWashrooms.setText("");
			}
		});

		imgLanguageReset = (ImageView) findViewById(R.id.imgLanguageReset);
		imgLanguageReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selected_lang_code = "";
				housingLanguages.setText(getResources().getString(R.string.select_language));
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret;
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			View view = getCurrentFocus();

			if (view != null) {
				ret = super.dispatchTouchEvent(ev);
				View viewTmp = getCurrentFocus();
				// If dispatching left no focused view, the previously focused view is used so the
				// bounds test and the keyboard hiding still have a view to act on.
				View viewNew = viewTmp != null ? viewTmp : view;
				if (viewNew.equals(view)) {
					Rect rect = new Rect();
					int[] coordinates = new int[2];
					// The focused view's bounds in window coordinates are compared with the touch
					// point.
					view.getLocationInWindow(coordinates);
					// Bounds are built from the window position plus the width and height, e.g. a
					// view at (20, 100) sized 300x50 gives the rect (20, 100, 320, 150).
					rect.set(coordinates[0], coordinates[1], coordinates[0] + view.getWidth(), coordinates[1] + view.getHeight());
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					if (rect.contains(x, y))
						return ret;
				} else if (viewNew instanceof EditText)
					return ret;
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(viewNew.getWindowToken(), 0);
				viewNew.clearFocus();
				return ret;
			}
		}
		// Any other action, or no focused view, is passed on unchanged.
		ret = super.dispatchTouchEvent(ev);
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled pickers are ignored, so every field keeps its previous value.
		if (resultCode == RESULT_OK) {
			// One request code serves both date fields; CALENDAR_NUM, set when a field was tapped,
			// decides which one receives the date. The order error is hidden because the dates
			// have changed.
			if (requestCode == 90) {
				if (CALENDAR_NUM == 1) {
					selected_from_date = data.getExtras().getString("SELECTED_DATE");
					txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_from_date), Locale.getDefault()));
				} else {
					selected_to_date = data.getExtras().getString("SELECTED_DATE");
					txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_to_date), Locale.getDefault()));
				}
				txtError.setVisibility(View.GONE);
			} else if (requestCode == 50) {
				// The map returns its point in a nested "post_location" bundle; locationInfo is
				// rebuilt from it, and submitSearch then returns these coordinates.
				Bundle mapBundle = (Bundle) data.getExtras().get("post_location");

				locationFinder = new LocationFinder(this, mapBundle.getDouble("Key_Latitude"), mapBundle.getDouble("Key_Longitude"));
				// get location
				locationInfo = locationFinder.getLocationInfo();

				if (selected_location_type.compareToIgnoreCase("1") == 0) {
					housingLocation.setText(locationInfo.getAddressSingleLine());
				} else {
					housingLocation.setText(locationInfo.getHighLevelAddress());
				}
			} else if (requestCode == 160) { // get list requests
												// responses
				String listType = data.getExtras().getString("key_list_type");

				// Each list answer is "label", separator, "code": parts[0] is the label and
				// parts[1] the code. The -1 limit keeps trailing empty parts, so an empty code
				// still gives a parts[1] of "".
				String[] parts = data.getExtras().getString("key_list_selected").split(Helper._SEPERATOR, -1);

				if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_LOCATION_TYPE.toString()) == 0) {
					selected_location_type = parts[1];
					housingLocationType.setText(parts[0]);

					int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.event_location_type_index), selected_location_type);

					// setLocationType runs before the distance default below so the rows match the
					// new type. Type "1" sets distance "10000" and type "2" the last entry of the
					// distance index array; the label comes from the matching position.
					setLocationType();

					if ((selected_location_type.compareToIgnoreCase("1") == 0)
							|| (selected_location_type.compareToIgnoreCase("2") == 0)) {
						String[] distanceIndex = getResources().getStringArray(R.array.event_distance_index);
						if (selected_location_type.compareToIgnoreCase("1") == 0) {
							selected_distance = "10000";
						} else {
							selected_distance = distanceIndex[distanceIndex.length - 1];
						}
						pos = Util.getIndexFromArray(distanceIndex, selected_distance);
						housingDistance.setText(getResources().getStringArray(R.array.event_distance)[pos]);
					}
				} else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_COUNTRY.toString()) == 0) {
					selected_country_code = parts[1];
					housingCountry.setText(parts[0]);

				} else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_HOUSING_TYPE.toString()) == 0) {
					selected_type = parts[1];
					housingType.setText(parts[0]);

					// The category is cleared when no type was chosen before or when the type
					// changed, because old category codes belong to the old type. For example,
					// going from position 1 to 2 clears the category, turns the row blue and opens
					// the category list for type 2 right away.
					int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.housing_type_index), selected_type);
					if ((housingType_pos == 0) || (housingType_pos != pos)) {
						resetCategory();
					}
					housingType_pos = pos;
					if (housingType_pos == 0) {
						housingCategory.setTextColor(getResources().getColor(R.color.Gray));
					} else {
						housingCategory.setTextColor(getResources().getColor(R.color.Blue));
						selectCategoryType();
					}

				} else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_HOUSING_CATEGORY.toString()) == 0) {
					selected_category = parts[1];
					housingCategory.setText(parts[0]);
				} else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_HOUSING_POSTEDBY.toString()) == 0) {
					selected_postedBy = parts[1];
					housingPostedBy.setText(parts[0]);

					int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.housing_postedby_index), selected_postedBy);
					// Keeps the stored position in step with the code chosen in the list.
					housingPostedBy_pos = pos;

				} else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_DISTANCE.toString()) == 0) {
					selected_distance = parts[1];
					housingDistance.setText(parts[0]);
				} else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_LANGUAGE.toString()) == 0) {
					// The language code is stored as it comes back; the label is shown without
					// looking up the languages array.
					selected_lang_code = parts[1];
					housingLanguages.setText(parts[0]);
				}

			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from a picker screen brings this activity back, so the keyboard is hidden
		// again.
		Util.hideSoftKeyboard(this);
	}

	/**
	 * Save activity state to make sure we restart application
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Puts a marker in the saved state, so after the process is recreated the bundle is not
		// empty and onRestoreInstanceState is called.
		savedInstanceState.putInt("destroyed", 1);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The form's filters and pickers are not rebuilt from saved state; a restore restarts the
		// application instead.
		super.onRestoreInstanceState(savedInstanceState);
		// restart app
		Util.restartApplication(this);
	}
}

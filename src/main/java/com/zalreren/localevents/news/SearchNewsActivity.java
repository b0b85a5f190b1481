/*
 * Lets the user edit a news search filter and hands the result back to the screen that launched
 * it. onCreate reads the current filter from the "search_info" bundle in the launching intent and
 * shows each value as button text. Each button opens ListActivity (request 160) or MapActivity
 * (request 50). onActivityResult and the reset icons then update the shared selected_* fields and
 * locationInfo, and setLocationType shows or hides rows to match. submitSearch packs those fields
 * into a RESULT_OK intent and finishes. Views must be looked up before setSearchItems and
 * setFontSize run, and locationInfo must be resolved before setLocationType runs.
 */
package com.zalreren.localevents.news;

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
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.map.MapActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

public class SearchNewsActivity extends Activity {

	/**
	 * locationFinder is rebuilt whenever the point changes. locationInfo is the resolved address
	 * that setLocationType, the map button and submitSearch read.
	 */
	LocationFinder locationFinder;
	LocationInfo locationInfo;
	/**
	 * These are the coordinates the caller passed in. They stay fixed after onCreate, so the
	 * location and country reset icons return to the starting point even after a map pick.
	 */
	double originLatitude;
	double originLongitude;
	/**
	 * The selected_* fields hold codes, not display text. Each is sent to a picker as its current
	 * selection and returned on submit, and an empty string means nothing is chosen.
	 * selected_category holds comma-separated indexes into the news_category array.
	 */
	String selected_category;
	String selected_lang_code;
	String selected_distance;
	String selected_country_code;
	String selected_location_type;
	MyApplication appSession;
	Activity activity;
	int CALENDAR_NUM;
	EditText editSearchText;
	RelativeLayout layoutCircleSubmit;
	RelativeLayout layoutCircleClose;
	Button newsCategory;
	Button newsDistance;
	Button newsLocation;
	Button newsLocationType;
	Button newsCountry;
	Button newsLanguages;
	
	TextView txtDistance;
	TextView txtError;
	TextView txtLocation;
	TextView txtCountry;
	RelativeLayout layoutDistance;
	RelativeLayout layoutLocation;
	RelativeLayout layoutCountry;
	ImageView imgSearchTextReset;
	/**
	 * This holds font sizes from the application, keyed by FontSizes.names. setFontSize casts each
	 * value to Integer.
	 */
	Hashtable sizes;
	
	/**
	 * Each reset icon gets its listener in setResetButtons.
	 */
	ImageView imgLocationTypeReset;
	ImageView imgCountryReset;
	ImageView imgLocationReset;
	ImageView imgDistanceReset;
	ImageView imgNewsCategoryReset;
	ImageView imgLanguageReset;
	
	
	/**
	 * Gives every selection a non-null default before onCreate. onCreate overwrites these from the
	 * launching intent's extras.
	 */
	public SearchNewsActivity() {
		activity = this;
		CALENDAR_NUM = 0;
		selected_category = "";
		selected_lang_code = "";
		selected_distance = "";
		selected_location_type = "";
		selected_country_code = "";
		originLatitude = 0;
		originLongitude= 0;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_news);

		appSession = (MyApplication) getApplication();
		sizes = appSession.getFontSizes(); 
		
		// Set APP language
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		String localLang = "";
		localLang = nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
		Util.checkAppLanguage(SearchNewsActivity.this, localLang);
		
		// These fields must be assigned before setSearchItems and setFontSize, which attach
		// listeners to them and resize them.
		newsCountry = (Button)findViewById(R.id.ddlCountry);	
		newsCategory = (Button)findViewById(R.id.ddlNewsCategory);
		newsDistance = (Button)findViewById(R.id.ddlDistance);
		newsLanguages = (Button)findViewById(R.id.ddlLanguages);		
		newsLocation = (Button)findViewById(R.id.txtSearchLocation);
		newsLocationType = (Button)findViewById(R.id.txtSearchLocationType);
		
		editSearchText = (EditText) findViewById(R.id.editSearchText);
		layoutCircleClose = (RelativeLayout)findViewById(R.id.layoutCircleClose);
		layoutCircleSubmit = (RelativeLayout)findViewById(R.id.layoutCircleSubmit);
		txtError = (TextView)findViewById(R.id.txtError);
		txtDistance = (TextView)findViewById(R.id.txtDistance);
		txtLocation = (TextView)findViewById(R.id.txtLocation);
		txtCountry = (TextView)findViewById(R.id.txtCountry);
		layoutDistance = (RelativeLayout)findViewById(R.id.layoutDistance);
		layoutLocation = (RelativeLayout)findViewById(R.id.layoutLocation);
		layoutCountry = (RelativeLayout)findViewById(R.id.layoutCountry);
		
		
		// The listeners read the selected_* fields only when clicked, so registering them before
		// the extras are loaded below still sends the loaded values.
		setSearchItems();
		
		TextView txtDistance=(TextView)findViewById(R.id.txtDistance);
		
		// Get Parameters
		Bundle extras = getIntent().getExtras();
		// The whole filter comes from the "search_info" bundle. Without it, the else branch
		// finishes the activity.
		if(extras != null && extras.get("search_info") != null){
			editSearchText.setText(((Bundle)extras.get("search_info")).getString("searchText"));
			// Get category
			selected_category = ((Bundle)extras.get("search_info")).getString("searchCategory");		
			// Each comma-separated index picks a name from news_category. For example, "2,5" shows
			// entries 2 and 5 joined as "name2, name5". An empty selection shows entry 0, the same
			// label the category reset uses.
			if (selected_category.trim().length() > 0){
				String [] categories = selected_category.split(",");
				String categoriesTxt = "";
				for (String index : categories) {
					categoriesTxt += (categoriesTxt.trim().length() > 0 ? ", " : "") + getResources().getStringArray(R.array.news_category)[Integer.parseInt(index)] ;
				}
				newsCategory.setText(categoriesTxt);
			}
			else{
				newsCategory.setText(getResources().getStringArray(R.array.news_category)[0]);
			}
			
			// Get langCode
			if (((Bundle)extras.get("search_info")).getString("searchLang").trim().length() != 0){
				selected_lang_code = ((Bundle)extras.get("search_info")).getString("searchLang").trim();
				int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_index), selected_lang_code);
				
				if(pos == -1){
					newsLanguages.setText(getResources().getString(R.string.select_language));
				}else{
					newsLanguages.setText(getResources().getStringArray(R.array.languages)[pos]);	
				}					
			}else{
				newsLanguages.setText(getResources().getString(R.string.select_language));				
			}
			
			// Get distance
			if (((Bundle)extras.get("search_info")).getString("searchDistance") != null){
				selected_distance = ((Bundle)extras.get("search_info")).getString("searchDistance");
				int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.event_distance_index), selected_distance);
				newsDistance.setText(getResources().getStringArray(R.array.event_distance)[pos]);
			}
			else{
				txtDistance.setVisibility(View.GONE);
				newsDistance.setVisibility(View.GONE);
			}
			
			// LocationFinder resolves these coordinates into locationInfo (address and country),
			// which setLocationType needs below.
			originLatitude = ((Bundle)extras.get("search_info")).getDouble("latitude");
			originLongitude = ((Bundle)extras.get("search_info")).getDouble("longitude");
			locationFinder = new LocationFinder(SearchNewsActivity.this,originLatitude,originLongitude);
			
			// Get Location
			locationInfo = locationFinder.getLocationInfo();
			
			// get location type
			selected_location_type = ((Bundle)extras.get("search_info")).getString("locationType");
			// The location type code is mapped to its label through two parallel arrays,
			// event_location_type_index and event_location_type.
			int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.event_location_type_index), selected_location_type);
			newsLocationType.setText(getResources().getStringArray(R.array.event_location_type)[pos]);
			
			// get selected country
			selected_country_code = ((Bundle)extras.get("search_info")).getString("country");
			// A non-empty country code gets its name from the parallel countries_code and
			// countries arrays. An empty code is left for setLocationType, which fills it in from
			// the resolved location when the type is "3".
			if(selected_country_code.trim().length() > 0){				
				pos = Util.getIndexFromArray(getResources().getStringArray(R.array.countries_code), selected_country_code);
				newsCountry.setText(getResources().getStringArray(R.array.countries)[pos]);
			}
			// This must come after locationInfo is set, because the "1", "2" and "3" branches read
			// it.
			setLocationType();
		}
		else{
			finish();
		}
		
		
		imgSearchTextReset = (ImageView)findViewById(R.id.imgSearchTextReset);
		// This clears only the text box. The other filter values stay as they are.
		imgSearchTextReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editSearchText.setText("");
			}
		});
		
		Util.hideSoftKeyboard(this);
		
		setFontSize();

	}
	
	/**
	 * Applies the app's font sizes in dip. The page header uses page_header, the error text uses
	 * text_smaller, and every other label and button uses text.
	 */
	private void setFontSize(){
		TextView txtFilterHeader = (TextView) findViewById(R.id.txtFilterHeader);
		TextView txtText = (TextView) findViewById(R.id.txtText);
		TextView txtLocationType = (TextView) findViewById(R.id.txtLocationType);
		TextView txtCountry = (TextView) findViewById(R.id.txtCountry);
		TextView txtDistance = (TextView) findViewById(R.id.txtDistance);
		TextView txtCategory = (TextView) findViewById(R.id.txtCategory);
		TextView txtLanguage = (TextView) findViewById(R.id.txtLanguage);
		
		txtFilterHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.page_header));
		txtText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));		
		editSearchText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtLocationType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		newsLocationType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		newsCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		newsLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		newsDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		newsCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		newsLanguages.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtError.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));			
	}

	// Set location type
	private void setLocationType() {
		switch (selected_location_type) {
		case "1":// local
		default:
			newsLocation.setText(locationInfo.getAddressSingleLine());
			txtLocation.setText(getResources().getString(R.string.location));
			txtCountry.setVisibility(View.GONE);
			txtDistance.setVisibility(View.VISIBLE);
			txtLocation.setVisibility(View.VISIBLE);
			layoutCountry.setVisibility(View.GONE);
			layoutDistance.setVisibility(View.VISIBLE);
			layoutLocation.setVisibility(View.VISIBLE);
			break;
		case "2":// city
			newsLocation.setText(locationInfo.getHighLevelAddress());
			txtLocation.setText(getResources().getString(R.string.city_search_location));
			txtCountry.setVisibility(View.GONE);
			txtDistance.setVisibility(View.GONE);
			txtLocation.setVisibility(View.VISIBLE);
			layoutCountry.setVisibility(View.GONE);
			layoutDistance.setVisibility(View.GONE);
			layoutLocation.setVisibility(View.VISIBLE);
			break;
		case "3":// country
			// The country is filled in only when none is chosen. A country from the extras or the
			// picker survives switching away and back to type "3".
			if(selected_country_code.trim().length() == 0){
				selected_country_code = locationInfo.getCountryCode();
				newsCountry.setText(locationInfo.getCountry());	
			}					
			txtCountry.setVisibility(View.VISIBLE);
			txtDistance.setVisibility(View.GONE);
			txtLocation.setVisibility(View.GONE);
			layoutCountry.setVisibility(View.VISIBLE);
			layoutDistance.setVisibility(View.GONE);
			layoutLocation.setVisibility(View.GONE);
			break;
		case "4":// world
			txtCountry.setVisibility(View.GONE);
			txtDistance.setVisibility(View.GONE);
			txtLocation.setVisibility(View.GONE);
			layoutCountry.setVisibility(View.GONE);
			layoutDistance.setVisibility(View.GONE);
			layoutLocation.setVisibility(View.GONE);
			break;
		}
	}


	/**
	 * Each list button opens ListActivity with key_list_type naming the list and key_list_selected
	 * holding the current code. They all share request code 160, so onActivityResult tells them
	 * apart by the key_list_type read from the returned data.
	 */
	private void setSearchItems(){		
		// The reset icons are wired first, before the picker buttons.
		setResetButtons();
		
		// Set location type		
		newsLocationType.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				// Pass list of values
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type", MyEnums.ListTypes.LIST_LOCATION_TYPE.toString());
				bundle.putString("key_list_selected", selected_location_type);
				
				// Redirect to location type list
				Intent intent = new Intent(SearchNewsActivity.this, ListActivity.class);
				intent.putExtra("list_info", bundle);
				startActivityForResult(intent,160);
				
				Util.animPage(activity);
			}					
		});
		
		// Select Country
		newsCountry.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				// Pass list of values
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type", MyEnums.ListTypes.LIST_COUNTRY.toString());
				bundle.putString("key_list_selected", selected_country_code);
				
				// Redirect to Countries
				Intent intent = new Intent(SearchNewsActivity.this, ListActivity.class);
				intent.putExtra("list_info", bundle);					 
				startActivityForResult(intent,160);
				
				Util.animPage(activity);
			}					
		});
		
		// show map to select location
		newsLocation.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {					
				// Redirect to map activity
				Intent intent = new Intent(SearchNewsActivity.this, MapActivity.class);

				// Create location bundle
				Bundle locationBundle = new Bundle();
				// The map opens on the current locationInfo point, not necessarily the origin. Its
				// answer arrives under request code 50.
				locationBundle.putDouble("Key_Latitude", locationInfo.getLatitude());
				locationBundle.putDouble("Key_Longitude", locationInfo.getLongitude());
				locationBundle.putString("Key_Address", locationInfo.getAddress());
				locationBundle.putBoolean("key_use_saved_search", false);				
				intent.putExtra("location", locationBundle);
				
				startActivityForResult(intent, 50);
				Util.animPage(activity);
			}					
		});
		
		// show category list activity
		newsCategory.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				// Pass list of values
				Bundle bundle = new Bundle();
				// Only the category picker is multi-select. Its returned code string is stored in
				// selected_category unchanged.
				bundle.putBoolean("key_is_multi_select", true);
				bundle.putString("key_list_type", MyEnums.ListTypes.LIST_NEWS_CATEGORY.toString());
				bundle.putString("key_list_selected", selected_category);
				
				// Redirect to category list
				Intent intent = new Intent(SearchNewsActivity.this, ListActivity.class);
				intent.putExtra("list_info", bundle);					 
				startActivityForResult(intent,160);
				
				Util.animPage(activity);
			}					
		});
		
		
		// show distance list activity
		newsDistance.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				// Pass list of values
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type", MyEnums.ListTypes.LIST_DISTANCE.toString());
				bundle.putString("key_list_selected", selected_distance);
				
				// Redirect to distance list
				Intent intent = new Intent(SearchNewsActivity.this, ListActivity.class);
				intent.putExtra("list_info", bundle);	
				startActivityForResult(intent,160);
				
				Util.animPage(activity);
			}					
		});
		
		// show languages
		newsLanguages.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				// Pass list of values
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type", MyEnums.ListTypes.LIST_LANGUAGE.toString());
				bundle.putString("key_list_selected", selected_lang_code);
				
				// Redirect to lang list
				Intent intent = new Intent(SearchNewsActivity.this, ListActivity.class);
				intent.putExtra("list_info", bundle);
		
				startActivityForResult(intent,160);
				
				Util.animPage(activity);				
			}					
		});
		
		// return to news page
		layoutCircleClose.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Cancelling returns no data, so the caller can keep its previous filter.
				setResult(RESULT_CANCELED);
				finish();
				Util.animPage(activity);				
			}					
		});	
		
		// search news
		layoutCircleSubmit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				submitSearch();	
			}					
		});	
		
	}

	/**
	 * Returns the filter under keys that differ from the "search_info" keys read in onCreate, such
	 * as "LocatioType" versus "locationType" and "Lang" versus "searchLang". The caller must read
	 * these exact names. The coordinates come from locationInfo, so a map pick replaces the
	 * origin. All fields are sent whether or not their rows are visible.
	 */
	private void submitSearch(){
		Intent resultIntent = new Intent();
		resultIntent.putExtra("LocatioType",selected_location_type);
		resultIntent.putExtra("Country",selected_country_code);
		resultIntent.putExtra("Category", selected_category);
		resultIntent.putExtra("Distance", selected_distance);
		resultIntent.putExtra("Latitude", locationInfo.getLatitude());
		resultIntent.putExtra("Longitude", locationInfo.getLongitude());
		resultIntent.putExtra("Lang", selected_lang_code);
		resultIntent.putExtra("searchText", editSearchText.getText().toString());
		setResult(RESULT_OK, resultIntent);			
		finish();			
		Util.animPage(activity);		
	}

	
	/**
	 * Each icon puts one filter back to a default and updates its button text. The defaults
	 * differ: type becomes "4", category and language become empty, and distance becomes the first
	 * array entry.
	 */
	private void setResetButtons(){
		// Reset items
		imgLocationTypeReset = (ImageView)findViewById(R.id.imgLocationTypeReset);			
		
		imgLocationTypeReset.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Resetting the type picks "4" (world), which makes setLocationType hide the
				// location, distance and country rows.
				selected_location_type = "4";
				
				int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.event_location_type_index), selected_location_type);
				newsLocationType.setText(getResources().getStringArray(R.array.event_location_type)[pos]);
				setLocationType();
			}
		});
		
		imgCountryReset = (ImageView)findViewById(R.id.imgCountryReset);			
		
		imgCountryReset.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The original coordinates are resolved again, not the map-selected point. The
				// country therefore returns to the origin's country even after the user moved the
				// location.
				LocationFinder locationFinderCountry = new LocationFinder(SearchNewsActivity.this,originLatitude,originLongitude);
				selected_country_code = locationFinderCountry.getLocationInfo().getCountryCode();
				newsCountry.setText(locationFinderCountry.getLocationInfo().getCountry());
			}
		});
		
		imgLocationReset = (ImageView)findViewById(R.id.imgLocationReset);
		imgLocationReset.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Reset the location 
				locationFinder = new LocationFinder(SearchNewsActivity.this,originLatitude,originLongitude);
				locationInfo = locationFinder.getLocationInfo();
				if(selected_location_type.compareToIgnoreCase("1") == 0)
					newsLocation.setText(locationInfo.getAddressSingleLine());
				else
					newsLocation.setText(locationInfo.getHighLevelAddress());
			}
		});
		
		imgDistanceReset = (ImageView)findViewById(R.id.imgDistanceReset);
		imgDistanceReset.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Position 0 of both parallel arrays keeps the code and its label matched.
				selected_distance = getResources().getStringArray(R.array.event_distance_index)[0];
				newsDistance.setText(getResources().getStringArray(R.array.event_distance)[0]);				
			}
		});
		
		imgNewsCategoryReset = (ImageView)findViewById(R.id.imgNewsCategoryReset);			
		
		imgNewsCategoryReset.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// An empty category with label 0 matches how onCreate displays an empty category.
				selected_category = "";
				newsCategory.setText(getResources().getStringArray(R.array.news_category)[0]);
			}
		});	
		
		imgLanguageReset = (ImageView)findViewById(R.id.imgLanguageReset);
		imgLanguageReset.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				selected_lang_code = "";
				newsLanguages.setText(getResources().getString(R.string.select_language));
			}
		});

	}
	
	@Override
	public boolean dispatchTouchEvent( MotionEvent ev ) {
		// On ACTION_UP with a focused view, the keyboard is hidden and focus cleared unless the
		// touch stayed inside the still-focused view or focus moved to another EditText. Example:
		// a field at window (20,100) sized 300x50 gives the rectangle (20,100)-(320,150). A touch
		// at (150,120) keeps the keyboard, while one at (150,400) hides it. Other actions, and
		// touches with no focused view, pass straight through.
		boolean ret = false;
	    if( ev.getAction() == MotionEvent.ACTION_UP ) {
		    View v = getCurrentFocus();
		    if (v!=null) {
			    // The event is dispatched first so the tapped view can take focus. Comparing focus
			    // before and after shows whether the tap moved it.
			    ret = super.dispatchTouchEvent(ev);
			    View w = getCurrentFocus();
			    // If dispatch left nothing focused, the earlier view is used so there is still a
			    // window token to hide the keyboard from.
			    View currentFocus = w == null? v : w;
			    if( currentFocus.equals(v) ) {
				    Rect r = new Rect();
				    int coords[] = new int[2];
				    v.getLocationInWindow(coords);
				    r.set( coords[0], coords[1], coords[0] + v.getWidth(), coords[1] + v.getHeight() ); 
				    int x  = (int)ev.getX();
				    int y  = (int)ev.getY();
				    if ( r.contains( x, y ) ) return ret;
			    } else if ( currentFocus instanceof EditText ) return ret;
			    // Touch ended outside the focused field: hide the keyboard
			    InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			    mgr.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			    currentFocus.clearFocus();
		    } else ret = super.dispatchTouchEvent(ev);
	    } else 	{ ret = super.dispatchTouchEvent(ev); }
	    return ret;
	}	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data ) {
		
		// Only RESULT_OK is handled. A cancelled picker or map leaves every field unchanged.
		switch(resultCode) {
			case Activity.RESULT_OK: {
				if ( requestCode == 90 ) {
					// A RESULT_OK under request code 90 only hides the error text.
					txtError.setVisibility(View.GONE);
				}
				else if(requestCode == 50 ){
					// Get location
					Bundle bundle = (Bundle)data.getExtras().get("post_location");
					locationFinder = new LocationFinder(this, bundle.getDouble("Key_Latitude"), bundle.getDouble("Key_Longitude"));								
					locationInfo = locationFinder.getLocationInfo();
					
					// show location
					if(selected_location_type.compareToIgnoreCase("1") == 0)
						newsLocation.setText(locationInfo.getAddressSingleLine());
					else
						newsLocation.setText(locationInfo.getHighLevelAddress());
				}
				else if(requestCode == 160) {
					// Get selected list data
					String keyList = data.getExtras().getString("key_list_type");
					// The picker returns the display label and the code joined by
					// Helper._SEPERATOR. Element 0 is the label and element 1 the code. The -1
					// limit keeps a trailing empty code, so dataList[1] still exists as "" when
					// nothing was chosen.
					String[] dataList = (data.getExtras().getString("key_list_selected")).split(Helper._SEPERATOR, -1);
					
					// Location Type changed
					if(keyList.compareToIgnoreCase(MyEnums.ListTypes.LIST_LOCATION_TYPE.toString()) == 0){
						// Type and label are stored first and setLocationType rearranges the rows.
						// Only then does the distance default get chosen for the types that show
						// it.
						selected_location_type = dataList[1];
						newsLocationType.setText(dataList[0]);
						
						int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.event_location_type_index), selected_location_type);
						
						// show or hide controls
						setLocationType();
						
						// set default values
						if(selected_location_type.compareToIgnoreCase("1") == 0 || selected_location_type.compareToIgnoreCase("2") == 0){ 
							// Distance values
							String [] arrDistanceKM = getResources().getStringArray(R.array.event_distance_index);
							
							// Get default distance value
							if (selected_location_type.compareToIgnoreCase("1") == 0 )
								selected_distance = "10000";
							else {
								// get last element
								selected_distance = arrDistanceKM[arrDistanceKM.length - 1];
							}
							// set distance text
							pos = Util.getIndexFromArray(arrDistanceKM, selected_distance);
							newsDistance.setText(getResources().getStringArray(R.array.event_distance)[pos]);	
						}	
					}// Update selected country
					else if(keyList.compareToIgnoreCase(MyEnums.ListTypes.LIST_COUNTRY.toString()) == 0){
						// Country, category, distance and language results each store code and
						// label the same way and need no layout change.
						selected_country_code = dataList[1];
						newsCountry.setText(dataList[0]);
					}// update news category
					else if(keyList.compareToIgnoreCase(MyEnums.ListTypes.LIST_NEWS_CATEGORY.toString()) == 0){
						selected_category = dataList[1];
						newsCategory.setText(dataList[0]);
					}// update distance
					else if(keyList.compareToIgnoreCase(MyEnums.ListTypes.LIST_DISTANCE.toString()) == 0){
						selected_distance = dataList[1];
						newsDistance.setText(dataList[0]);
					}// update lang
					else if(keyList.compareToIgnoreCase(MyEnums.ListTypes.LIST_LANGUAGE.toString()) == 0){
						selected_lang_code = dataList[1];
						newsLanguages.setText(dataList[0]);
					}
					
				}
			}	
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();		
		// Runs when the user comes back from the picker or map screens, hiding the soft keyboard
		// through Util.
		Util.hideSoftKeyboard(this);
	}
	
	/**
	 * Saves nothing into the bundle. Recreation with saved state is handled by
	 * onRestoreInstanceState instead.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {		
    }
	
	/**
	 * When the system restores this screen from saved state, the application is restarted through
	 * Util rather than rebuilding the form from that state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Util.restartApplication(this);
	}
	
}

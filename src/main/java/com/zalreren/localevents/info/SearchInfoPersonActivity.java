/*
 * Edits the date, country and nationality filters for a search and hands them back to the calling
 * screen. It starts from a "search_info" bundle that carries "todayDate" in dd-MMM-yyyy form plus
 * a country code and a nationality code. Both list buttons open ListActivity under request code
 * 160, and the isNationality flag records which button the result belongs to. The date field opens
 * DatePickerActivity under request code 90. onActivityResult writes the choices into the fields,
 * the buttons and the flag images. Submit returns all three values with RESULT_OK, and close
 * returns RESULT_CANCELED.
 */
package com.zalreren.localevents.info;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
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
import com.zalreren.localevents.general.DatePickerActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class SearchInfoPersonActivity extends Activity {
	Activity activity = this;
	MyApplication appSession;	
	EditText editTxtDate;
	/**
	 * Holds the selected date: first taken from the incoming bundle, then replaced by the date
	 * picker result or by the reset button.
	 */
	Date date;
	Button ddlNationality;
	Button ddlCountry;
	SimpleDateFormat dateFormater;
	Hashtable sizes;
	RelativeLayout layoutCircleClose;
	RelativeLayout layoutCircleSubmit;
	/**
	 * Both codes are sent back unchanged on submit, and an empty string stands for a cleared
	 * selection.
	 */
	String nationalityCode;
	String countryCode;
	/**
	 * Written by whichever list button was pressed last and read when the request 160 result
	 * arrives, because both lists share that request code.
	 */
	boolean isNationality = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_info_person);
		
		//application session
		appSession = (MyApplication)getApplication();
		
		//set font sizes
		sizes = appSession.getFontSizes();		
		
		//set language
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(
				activity.getApplicationContext());
		Util.checkAppLanguage(this,
				nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
		
		// get user controls
		editTxtDate = (EditText) findViewById(R.id.editTxtDate);
		ddlNationality = (Button) findViewById(R.id.ddlNationality);
		ddlCountry = (Button) findViewById(R.id.ddlCountry);
		
		// Locale.US keeps English month abbreviations parseable whatever the device locale, and
		// the same pattern is used again in onActivityResult.
		this.dateFormater = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
		
		ddlNationality.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Must be set before the list opens, or the returned value would land on the
				// country button.
				isNationality = true;
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type",
						MyEnums.ListTypes.LIST_NATIONALITY.toString());
				bundle.putString("key_list_selected", nationalityCode);
				bundle.putString("key_list_param", "1");

				Intent intent = new Intent(SearchInfoPersonActivity.this,
						ListActivity.class);
				intent.putExtra("list_info", bundle);				
				// Request code 160 does not tell the two lists apart; only isNationality does.
				startActivityForResult(intent, 160);
				Util.animPage(activity);
			}
		});
		
		ddlCountry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isNationality = false;
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type",
						MyEnums.ListTypes.LIST_COUNTRY.toString());
				bundle.putString("key_list_selected", countryCode);
				bundle.putString("key_list_param", "1");

				Intent intent = new Intent(SearchInfoPersonActivity.this,
						ListActivity.class);
				intent.putExtra("list_info", bundle);				
				startActivityForResult(intent, 160);
				Util.animPage(activity);
			}
		});
		
		// get passed data items
		Bundle extras = getIntent().getExtras();
		// Without a "search_info" bundle the screen closes at once.
		if (extras != null && extras.get("search_info") != null) {
			Bundle bundleStartPage = (Bundle) extras
					.get("search_info");
			
			try {
				this.date = dateFormater.parse(bundleStartPage.getString("todayDate"));
			}
			catch(ParseException ex) {
				finish();
			}

			// set the date form value
			editTxtDate.setText(Util.getLocalFormattedMonthDayFromDate(appSession,
					this.date, Locale.getDefault()));
			
			//The value of the country of location
			countryCode = bundleStartPage.getString("country").trim();
			// Relies on countries_code and countries being parallel arrays: a code found at
			// position 3 shows countries[3] as the button label.
			int index = Util.getIndexFromArray(getResources().getStringArray(R.array.countries_code), countryCode);
			if(index == -1) {
				ddlCountry.setText(getResources().getString(R.string.select_Country));
			}
			else {
				ddlCountry.setText(getResources().getStringArray(R.array.countries)[index]);				
			}
			// An unknown but non-empty code still tries to load a flag, and setCountryImage clears
			// the image when no drawable matches.
			if(countryCode.trim().length() > 0) {
				setCountryImage();
			}							
			
			//The value of the nationality
			nationalityCode = bundleStartPage.getString("nationality").trim();
			// Nationality reuses the country code and name arrays.
			index = Util.getIndexFromArray(getResources().getStringArray(R.array.countries_code), nationalityCode);
			if(index == -1) {
				ddlNationality.setText(getResources().getString(R.string.select_Nationality));
			}
			else {
				ddlNationality.setText(getResources().getStringArray(R.array.countries)[index]);				
			}
			if(nationalityCode.trim().length() > 0) {
				setNationalityImage();
			}					
		}
		else {
			finish();
		}

		// set date text event
		editTxtDate
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(
								SearchInfoPersonActivity.this,
								DatePickerActivity.class);
						i.putExtra("SELECTED_DATE",
								Util.getFormattedDateFromDate(date));
						// Passes false for TODAY_MAX along with the current date, formatted by the
						// same helper that submitSearch uses.
						i.putExtra("TODAY_MAX", false);
						startActivityForResult(i, 90);
						Util.animPage(activity);
					}
				});				

		// set date reset image event
		ImageView imgDateReset = (ImageView) findViewById(R.id.imgDateReset);
		imgDateReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Resets to the current moment, and the label shows today through an offset of 0
				// days.
				date = new Date();
				editTxtDate.setText(Util.getLocalFormattedMonthDayFromToday(appSession, 0,
						Locale.getDefault()));
			}
		});
		
		// set country reset image event
		ImageView imgCountryReset = (ImageView) findViewById(R.id.imgCountryReset);
		imgCountryReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ddlCountry.setText(getResources().getString(R.string.select_Country));
				// Clearing sets the code to empty rather than null, so submit returns an empty
				// string.
				countryCode = "";
				ddlCountry.setCompoundDrawables(null, null, null, null);
			}
		});		
		
		// set nationality reset image event
		ImageView imgNationalityReset = (ImageView) findViewById(R.id.imgNationalityReset);
		imgNationalityReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ddlNationality.setText(getResources().getString(R.string.select_Nationality));
				nationalityCode = "";
				ddlNationality.setCompoundDrawables(null, null, null, null);
			}
		});				
		
		// set close image event
		layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
		layoutCircleClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing returns no data, so the caller keeps its previous filters.
				setResult(Activity.RESULT_CANCELED);
				finish();
				Util.animPage(activity);
			}
		});
		
		// set submit image event
		layoutCircleSubmit = (RelativeLayout) findViewById(R.id.layoutCircleSubmit);
		layoutCircleSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitSearch();
			}
		});
		
		setFontSize();
	}

	/**
	 * Looks the views up again by id; the locals shadow the fields of the same names. The header
	 * uses the page_header size and everything else uses the text size, both in dip. sizes must
	 * map these keys to Integer values or the cast fails.
	 */
	private void setFontSize() {
		TextView txtFilterHeader = (TextView) findViewById(R.id.txtFilterHeader);
		TextView txtDate = (TextView) findViewById(R.id.txtDate);
		EditText editTxtDate = (EditText) findViewById(R.id.editTxtDate);
		TextView txtNationality = (TextView) findViewById(R.id.txtNationality);
		Button ddlNationality = (Button) findViewById(R.id.ddlNationality);		
		TextView txtCountry = (TextView) findViewById(R.id.txtCountry);
		Button ddlCountry = (Button) findViewById(R.id.ddlCountry);		
		
		txtFilterHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.page_header));
		txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		editTxtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtNationality.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		ddlNationality.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		ddlCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));		
	}	
	
	private void submitSearch() {
		//handle search
		Intent resultIntent = new Intent();
		resultIntent.putExtra("country", countryCode);
		resultIntent.putExtra("nationality", nationalityCode);
		// The date goes back through the same formatter helper that the picker receives, so both
		// ends share one string form.
		resultIntent.putExtra("date", Util.getFormattedDateFromDate(date));
		setResult(Activity.RESULT_OK, resultIntent);
		finish();		
		Util.animPage(activity);
	}

	/**
	 * Loads the flag drawable named after the lower-cased code, so "DE" resolves to drawable "de".
	 * An id of 0 means no such drawable, and the image is cleared. Bounds are 6 to 40 horizontally
	 * and 0 to 40 vertically. The image goes on the right in right-to-left layouts and on the left
	 * otherwise, so it stays at the start of the text.
	 */
	private void setCountryImage() {
		//set image
		int id = getResources().getIdentifier(countryCode.toLowerCase(), "drawable", "com.zalreren.localevents");
		if(id == 0) {
			ddlCountry.setCompoundDrawables(null, null, null, null);
			return;
		}
		Drawable img = getResources().getDrawable(id);	
		img.setBounds(6, 0, 40, 40);
		
		//add compound drawable		
		Configuration config = getResources().getConfiguration();
	    if(config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
	    	ddlCountry.setCompoundDrawables(null, null, img, null);	    	
	    }
	    else {
	    	ddlCountry.setCompoundDrawables(img, null, null, null);
	    }
	}	

	/**
	 * Same flag lookup and placement as setCountryImage, applied to the nationality button.
	 */
	private void setNationalityImage() {
		//set image
		int id = getResources().getIdentifier(nationalityCode.toLowerCase(), "drawable", "com.zalreren.localevents");
		if(id == 0) {
			ddlNationality.setCompoundDrawables(null, null, null, null);
			return;
		}
		Drawable img = getResources().getDrawable(id);	
		img.setBounds(6, 0, 40, 40);
		
		//add compound drawable		
		Configuration config = getResources().getConfiguration();
	    if(config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
	    	ddlNationality.setCompoundDrawables(null, null, img, null);	    	
	    }
	    else {
	    	ddlNationality.setCompoundDrawables(img, null, null, null);
	    }
	}		
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, and the current selections stay as they were.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 90) {
				//for date picker
				try {
					dateFormater = new SimpleDateFormat("dd-MMM-yyyy",
							Locale.US);
					date = dateFormater.parse(data.getExtras().getString(
							"SELECTED_DATE"));
					editTxtDate.setText(Util
							.getLocalFormattedMonthDayFromDate(appSession, date,
									Locale.getDefault()));
				} catch (ParseException ex) {
				}
			}
			else if(requestCode == 160) {
				//for returning value from list activity
				String[] selected = data.getExtras()
						.getString("key_list_selected")
						.split(Helper._SEPERATOR, -1);
				if(isNationality) {
					ddlNationality.setText(selected[0]);
					// A code is accepted only when it is not blank and not the literal text
					// "null"; otherwise it is cleared and the flag removed.
					if(selected[1] != null && selected[1].compareToIgnoreCase("null") != 0 && selected[1].trim().length() > 0) {
						nationalityCode = selected[1];
						setNationalityImage();
					}			
					else {
						nationalityCode = "";
						ddlNationality.setCompoundDrawables(null, null, null, null);
					}
				}
				else {
					ddlCountry.setText(selected[0]);
					if(selected[1] != null && selected[1].compareToIgnoreCase("null") != 0 && selected[1].trim().length() > 0) {
						countryCode = selected[1];
						setCountryImage();
					}
					else {
						countryCode = "";
						ddlCountry.setCompoundDrawables(null, null, null, null);
					}								
				}
			}
		}
	}	
	
	// for hiding keyboard during restore
    @Override
	protected void onRestart() 
	{
		super.onRestart();
		Util.hideSoftKeyboard(this);
	}
	
    //for restarting app after it was destroyed    
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
    {
		// Only a marker is written; no field values are saved, so recreating the screen depends on
		// the application restart below.
		savedInstanceState.putInt("destroyed", 1);
	}
	
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);
		// When the system recreates this screen from saved state, the whole application is
		// restarted instead of rebuilding this screen's values.
		Util.restartApplication(this);
    }
    
}

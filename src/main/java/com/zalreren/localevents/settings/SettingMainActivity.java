/*
 * Shows the app settings screen, where the user changes the language, calendar, font size and
 * measurement system, and links to the opening-page and visible-features screens. onCreate loads
 * the four stored settings from DBOperationSettingNameValue into string fields, fills the labels
 * and wires the row click listeners. Choices made in a list screen come back through
 * onActivityResult, while the metric and calendar rows toggle in place. Each change is written at
 * once to the settings store and to MyApplication, and sets the restart flag. On close, a set flag
 * restarts the app at the page given by itemCategoryID; otherwise the activity just finishes.
 */
package com.zalreren.localevents.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationLanguageInfo;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.CalendarItem;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LogPageView;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.MyEnums.ListTypes;
import com.zalreren.localevents.util.MyEnums.SettingNameId;
import com.zalreren.localevents.util.MyEnums.appCalendar;
import com.zalreren.localevents.util.MyEnums.metricSystem;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;
import java.util.Locale;

public class SettingMainActivity extends Activity
{
	/**
	 * Application object shared with the rest of the app; calendar, metric system, font sizes and
	 * language direction are pushed into it so other screens pick up the new values.
	 */
	MyApplication appSession;
	Activity activity = this;
	
	/**
	 * Font size table from appSession keyed by FontSizes.names with Integer values in dip; it is
	 * replaced whenever the font size or language changes, then setFontSize applies it again.
	 */
	Hashtable sizes;
	
	TextView txtAppLanguage;
	
	/**
	 * The selected_ fields hold settings as strings, the form in which the settings store keeps
	 * them; numeric ones are compared through Integer.parseInt or against the enum value turned
	 * into a string. onCreate overwrites these defaults with the stored values.
	 */
	String selected_language_code = "en";
	String selected_calendar_type = "";
	String selected_font_size = "" + MyEnums.fontType.medium.getValue();
	String selected_metric_system = "" + MyEnums.metricSystem.SI.getValue();
	TextView txtCalendarType;
	RelativeLayout layoutCalendarType;
	RelativeLayout layoutCalendarTypeLine;
	
	TextView txtAppFontSize;
	TextView txtAppMetricSystem;
	
	/**
	 * Numeric page id passed to Util.restartApp by goToParentPage, so it must hold a string that
	 * parses as an int.
	 */
	String itemCategoryID;
	String googlePlaceType = "";
	ProgressBar progressBar;
	
	/**
	 * Set by any change that other screens must reflect; the close button checks it to choose
	 * between restarting the app and a plain finish.
	 */
	boolean restart = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_main);
		
		appSession = (MyApplication) getApplication();	
		
		// Fetched before setFontSize runs at the end of onCreate, which reads from this table.
		sizes = appSession.getFontSizes();
				
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		selected_language_code = nameVal.getValue(SettingNameId.LocallyLanguage.getValue());
		selected_calendar_type = nameVal.getValue(SettingNameId.CalendarType.getValue());
		selected_font_size = nameVal.getValue(SettingNameId.FontSize.getValue());
		selected_metric_system =  nameVal.getValue(SettingNameId.MetricSystem.getValue());
		
		layoutCalendarType = (RelativeLayout) findViewById(R.id.layoutCalendarType);
		layoutCalendarTypeLine = (RelativeLayout) findViewById(R.id.layoutCalendarTypeLine);
	    progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		
		// Applies the stored language before any label text is read from resources below, so the
		// strings and string arrays come in that language.
		Util.checkAppLanguage(this, selected_language_code);
		
		Bundle extras = getIntent().getExtras();
		// A caller that passes a category id gets its own page back on restart; otherwise the
		// restart target is the stored opening page setting.
		if (extras != null && extras.get("itemCategoryID") != null)
		{
			//must go back to parant page
			itemCategoryID = extras.getString("itemCategoryID");
			// The place type is optional and defaults to an empty string so goToParentPage can
			// always pass a non-null value.
			googlePlaceType = extras.get("key_nearby_place_type") ==  null ? "" : extras.getString("key_nearby_place_type");

		}else{
			DBOperationSettingNameValue db = new DBOperationSettingNameValue(this);
			itemCategoryID = "" + db.getValue(SettingNameId.AppOpenningPage.getValue()); 		
		}
		
	
		// Persian and Arabic always show the calendar row; other languages hide it when the stored
		// calendar is Gregorian and show it for any other value. For example, with language "en"
		// and a stored Gregorian value both the row and its divider line are gone.
		if (selected_language_code.compareToIgnoreCase("fa") != 0 && selected_language_code.compareToIgnoreCase("ar") != 0)
		{
			if (Integer.parseInt(selected_calendar_type) == appCalendar.Gregorian.getValue())
			{
				layoutCalendarType.setVisibility(View.GONE);
				layoutCalendarTypeLine.setVisibility(View.GONE);
			}else{
			    setCalendarType();
			}
		}else{
		    setCalendarType();			
		}	
				
		// Any exception while looking up the language name, such as a position outside the array,
		// is swallowed and leaves the label as laid out; the code array and the name array are
		// matched by position.
		try
		{
			txtAppLanguage = (TextView) findViewById(R.id.txtAppLanguage);
			int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.app_languages_code), selected_language_code);
			txtAppLanguage.setText(getResources().getStringArray(R.array.app_languages)[pos]);
			
		}catch(Exception exp)
		{
			
		}
		
		// Same position lookup for the font size: the stored value is found in font_size_index and
		// the name at that position in font_size is shown.
		try
		{
			txtAppFontSize = (TextView) findViewById(R.id.txtAppFontSize);
			int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.font_size_index), selected_font_size);
			txtAppFontSize.setText(getResources().getStringArray(R.array.font_size)[pos]);
			
		}catch(Exception exp)
		{
			
		}

		
		RelativeLayout layoutFontSize = (RelativeLayout) findViewById(R.id.layoutFontSize);
		layoutFontSize.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The list screen is told which list to show and which entry is current; its
				// result arrives in onActivityResult under request 160.
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type", ListTypes.LIST_FONT_SIZE.toString());
				bundle.putString("key_list_selected", selected_font_size);
				
				Intent intent = new Intent(SettingMainActivity.this, com.zalreren.localevents.List.ListActivity.class);
				intent.putExtra("list_info", bundle);
				// Font size and language both use request code 160; onActivityResult tells them
				// apart by the key_list_type extra echoed back in the result.
				startActivityForResult(intent, 160);
				Util.animPage(activity);
				
			}		
		});
		
		txtAppMetricSystem = (TextView) findViewById(R.id.txtAppMetricSystem);
		// Not wrapped in a try block, so the stored metric value must be found in
		// metric_system_index for the label lookup to succeed.
		int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.metric_system_index), selected_metric_system);
		txtAppMetricSystem.setText(getResources().getStringArray(R.array.metric_system)[pos]);
				
		RelativeLayout layoutMetricSystem = (RelativeLayout)  findViewById(R.id.layoutMetricSystem);
		layoutMetricSystem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only two values exist here: SI switches to USCS, and any other value switches
				// back to SI. Each click saves the new value and updates the application object
				// before refreshing the label.
				if (Integer.parseInt(selected_metric_system) == metricSystem.SI.getValue())
				{
					selected_metric_system = "" + metricSystem.USCS.getValue();
					nameVal.addNameValue(SettingNameId.MetricSystem.getValue(), selected_metric_system);
					
				}else{
					selected_metric_system = "" + metricSystem.SI.getValue();
					nameVal.addNameValue(SettingNameId.MetricSystem.getValue(), selected_metric_system);
				}
				
				appSession.setMetricSystem(Integer.parseInt(selected_metric_system));
				
				int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.metric_system_index), selected_metric_system);
				txtAppMetricSystem.setText(getResources().getStringArray(R.array.metric_system)[pos]);
				
				//must perform update for all 
				restart = true;
			}		
		});
		
		
		RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
		layoutCircleClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With pending changes the app is restarted so every screen rebuilds with the new
				// settings; without them the activity finishes with the page animation.
				if (restart)
				{
					goToParentPage();																			
				}else{
					Util.animPage(activity);
					activity.finish();
				}
			}		
		});

		
		RelativeLayout layoutOpenningPage = (RelativeLayout) findViewById(R.id.layoutOpenningPage);
		layoutOpenningPage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Started without a result code, so changes made on the opening page screen do not
				// set the restart flag.
				Intent intent = new Intent( activity, SetAppOpenningPageActivity.class);
				startActivity(intent);
				Util.animPage(activity);
			}		
		});
		
		RelativeLayout layoutVisibleMenus = (RelativeLayout) findViewById(R.id.layoutVisibleMenus);
		layoutVisibleMenus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent( activity, SetAppVisibleFeaturesActivity.class);
				// Request 210 comes back with a key_data_changed flag, which onActivityResult
				// turns into a restart.
				startActivityForResult(intent, 210);
				Util.animPage(activity);
			}		
		});

		
		RelativeLayout layoutAppLanguage = (RelativeLayout) findViewById(R.id.layoutAppLanguage);
		layoutAppLanguage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type", ListTypes.LIST_APP_LANGUAGE.toString());
				bundle.putString("key_list_selected", selected_language_code);
				
				Intent intent = new Intent(SettingMainActivity.this, com.zalreren.localevents.List.ListActivity.class);
				intent.putExtra("list_info", bundle);
				startActivityForResult(intent, 160);
				Util.animPage(activity);
			}		
		});
		
		// Arrows and font sizes are set last, after all rows exist and the sizes table is loaded.
		setArrowDirection();
		
		setFontSize();
				
		//logPageView			
		LogPageView logPageView = new LogPageView(activity, MyEnums.ItemCategoy.Setting.getValue());
		logPageView.logView();
	}
	
	/**
	 * Shows the calendar name for selected_calendar_type, stores the matching CalendarItem in
	 * appSession, and installs the row's toggle listener. An empty value is treated as Gregorian.
	 * Shamsi loads the "fa" language info, Hijra loads the "ar" one, and any other value gets a
	 * new CalendarItem. It is called from onCreate and again after a language change.
	 */
	private void setCalendarType()
	{
		if (selected_calendar_type.trim().length() == 0 )
			selected_calendar_type = "" +  appCalendar.Gregorian.getValue();
		
		DBOperationLanguageInfo langInfos = new DBOperationLanguageInfo(activity);
		txtCalendarType = (TextView) findViewById(R.id.txtCalendarType);
		if (Integer.parseInt(selected_calendar_type) == appCalendar.Shamsi.getValue())
		{
			txtCalendarType.setText(getResources().getString(R.string.shamsi));
			
			CalendarItem cal = langInfos.getLanguageInfo("fa");
			appSession.setCalendarItem(cal);

		} else 	if (Integer.parseInt(selected_calendar_type) == appCalendar.Hijra.getValue())
		{
			txtCalendarType.setText(getResources().getString(R.string.hijri));
			
			CalendarItem cal = langInfos.getLanguageInfo("ar");
			appSession.setCalendarItem(cal);
			
		}else
		{
			txtCalendarType.setText(getResources().getString(R.string.gregorian));
			
			CalendarItem cal = new CalendarItem();
			appSession.setCalendarItem(cal);
		}

		// The toggle depends on the language: with "fa" it switches between Shamsi and Gregorian,
		// with "ar" between Hijra and Gregorian. Each switch updates the application setting, the
		// field, the label, the stored value and the CalendarItem, in that order. For other
		// languages the click only sets restart.
		layoutCalendarType.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (selected_language_code.compareToIgnoreCase("fa") == 0)
				{
					if (selected_calendar_type.compareToIgnoreCase("" +appCalendar.Shamsi.getValue()) == 0)
					{
						appSession.setAppCalendarSetting(appCalendar.Gregorian.getValue());

						selected_calendar_type = "" + appCalendar.Gregorian.getValue();
						txtCalendarType.setText(getResources().getString(R.string.gregorian));	
			
						DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
						nameVal.updateNameValue(SettingNameId.CalendarType.getValue(), selected_calendar_type);
						
						CalendarItem cal = new CalendarItem();						
						appSession.setCalendarItem(cal);

					}else
					{
						appSession.setAppCalendarSetting(appCalendar.Shamsi.getValue());
						
						selected_calendar_type = "" + appCalendar.Shamsi.getValue();
						txtCalendarType.setText(getResources().getString(R.string.shamsi));	
						
						DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
						nameVal.updateNameValue(SettingNameId.CalendarType.getValue(), selected_calendar_type);
						
						DBOperationLanguageInfo langInfo = new DBOperationLanguageInfo(activity);
						CalendarItem cal = langInfo.getLanguageInfo("fa");
						appSession.setCalendarItem(cal);
					}
				}else {
					if (selected_language_code.compareToIgnoreCase("ar") == 0)
					{
						if (selected_calendar_type.compareToIgnoreCase("" +appCalendar.Hijra.getValue()) == 0)
						{
							appSession.setAppCalendarSetting(appCalendar.Gregorian.getValue());
							selected_calendar_type = "" + appCalendar.Gregorian.getValue();
							txtCalendarType.setText(getResources().getString(R.string.gregorian));	

							DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
							nameVal.updateNameValue(SettingNameId.CalendarType.getValue(), selected_calendar_type);
														
							CalendarItem cal = new CalendarItem();						
							appSession.setCalendarItem(cal);

						}else
						{
							appSession.setAppCalendarSetting(appCalendar.Hijra.getValue());
							
							selected_calendar_type = "" + appCalendar.Hijra.getValue();
							txtCalendarType.setText(getResources().getString(R.string.hijri));	
							
							DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
							nameVal.updateNameValue(SettingNameId.CalendarType.getValue(), selected_calendar_type);
							
							DBOperationLanguageInfo langInfo = new DBOperationLanguageInfo(activity);
							CalendarItem cal = langInfo.getLanguageInfo("ar");
							appSession.setCalendarItem(cal);
						}
					}
				}
				
				// Reached on every click, including languages for which nothing above changed.
				restart = true;
			}		
		});
	}
	
	
	/**
	 * Applies three text sizes from the sizes table in dip: page_header for the title, text_larger
	 * for the row headings and text for the value labels. Each cast expects the table to hold an
	 * Integer for that key.
	 */
	private void setFontSize()
	{
		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		TextView txtOpenningPage = (TextView) findViewById(R.id.txtOpenningPage);
		TextView txtVisibleMenus = (TextView) findViewById(R.id.txtVisibleMenus);
		TextView appLanguageHeader = (TextView) findViewById(R.id.appLanguageHeader);
		TextView txtCalendarTypeHeader = (TextView) findViewById(R.id.txtCalendarTypeHeader);
		TextView txtFontSizeHeader = (TextView) findViewById(R.id.txtFontSizeHeader);
		TextView txtAppLanguage = (TextView) findViewById(R.id.txtAppLanguage);
		TextView txtCalendarType = (TextView) findViewById(R.id.txtCalendarType);
		TextView txtAppFontSize = (TextView) findViewById(R.id.txtAppFontSize);
		
		txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));
		
		txtOpenningPage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtVisibleMenus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		appLanguageHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtCalendarTypeHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtFontSizeHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		
		txtAppLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtCalendarType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtAppFontSize.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only RESULT_OK carries a selection; a cancelled result is acted on only for request 100
		// below.
		if (resultCode == Activity.RESULT_OK)
        {
        	if (requestCode == 160)
        	{     
        		String ListType = data.getExtras().getString("key_list_type");
        		
        		String selected_list_data = data.getExtras().getString("key_list_selected");

            	// The returned selection is a string split by Helper._SEPERATOR, and its second
            	// part is the code used below, so it must contain at least one separator.
            	String[] items = selected_list_data.split(Helper._SEPERATOR);
            	
        		if (ListType.compareToIgnoreCase(ListTypes.LIST_APP_LANGUAGE.toString()) == 0)
        		{
        			//LIST_APP_LANGUAGE
        			if (selected_language_code.compareToIgnoreCase(items[1]) != 0)
        			{
        				restart = true;
        				selected_language_code = items[1];
        				
        				int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.app_languages_code), selected_language_code);
        				txtAppLanguage.setText(getResources().getStringArray(R.array.app_languages)[pos]);
        				
        				DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
        				// The new language is saved and the old calendar choice is deleted, so the
        				// calendar is then picked again from the language just applied.
        				nameVal.addNameValue(SettingNameId.LocallyLanguage.getValue(), selected_language_code);
        				nameVal.deleteNameValue(SettingNameId.CalendarType.getValue());
        				
        				Util.setAppLanguage(activity, selected_language_code);
        				
        				// The calendar follows the default locale after setAppLanguage: "fa" gives
        				// Shamsi, "ar" gives Hijra, anything else Gregorian. In the Gregorian case
        				// the field is not set here, but setTextLabels then reloads it from the
        				// store.
        				if (Locale.getDefault().getLanguage().compareToIgnoreCase("fa") == 0)
        				{
        					appSession.setAppCalendarSetting(appCalendar.Shamsi.getValue());
        					nameVal.addNameValue(SettingNameId.CalendarType.getValue(), "" + appCalendar.Shamsi.getValue());
        					selected_calendar_type = "" + appCalendar.Shamsi.getValue();
        					
        				} else
        				if (Locale.getDefault().getLanguage().compareToIgnoreCase("ar") == 0)
        				{
        					appSession.setAppCalendarSetting(appCalendar.Hijra.getValue());
        					nameVal.addNameValue(SettingNameId.CalendarType.getValue(), "" + appCalendar.Hijra.getValue());
        					selected_calendar_type = "" + appCalendar.Hijra.getValue();
        					
        				}else
        				{
        					appSession.setAppCalendarSetting(appCalendar.Gregorian.getValue());
        					nameVal.addNameValue(SettingNameId.CalendarType.getValue(), "" + appCalendar.Gregorian.getValue());
        				}
        				
        				
        				// Order matters: arrows and labels follow the new direction and language
        				// first, setTextLabels reloads the stored calendar type, then
        				// setCalendarType uses it to reset the calendar item and listener, and
        				// font sizes are rebuilt last.
        				setArrowDirection();
        				
        				setTextLabels();    
        				
        				setCalendarType();
        				
        				//must refresh
        				appSession.setFontSizes();
        				sizes = appSession.getFontSizes();
        				setFontSize();
        			}
        			
        		}else if (ListType.compareToIgnoreCase(ListTypes.LIST_FONT_SIZE.toString()) == 0)
        		{
        			//LIST_FONT_SIZE
        			selected_font_size = items[1];
        			
        			int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.font_size_index), selected_font_size);
    				txtAppFontSize.setText(getResources().getStringArray(R.array.font_size)[pos]);
    				
    				DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
    				nameVal.addNameValue(SettingNameId.FontSize.getValue(), selected_font_size);
    				
    				appSession.setFontSizes();
    				sizes = appSession.getFontSizes();
    				setFontSize();
    				
    				restart = true;
        		}
        	}else if (requestCode == 210)
        	{
        		// The visible features screen reports whether anything changed; only a true value
        		// asks for a restart.
        		if (data.getExtras().getBoolean("key_data_changed") == true)
        		{
        			restart = true;
        		}
        	}
        	
        }else if (resultCode == Activity.RESULT_CANCELED)
        {
        	// A cancel carrying a non-empty ERROR other than "cancel" is passed back to this
        	// activity's caller with RESULT_CANCELED, and the activity finishes. A missing, blank
        	// or "cancel" error is ignored.
        	if (requestCode == 100)
        	{
        		if (data != null)
        		{
        			if (data.getExtras().getString("ERROR") != null)                        
        			{ 
        				if (data.getExtras().getString("ERROR").trim().length() > 0)
        				{
        					if (data.getExtras().getString("ERROR").trim().compareTo("cancel") != 0)
        					{
        						Intent intent = new Intent();
        						intent.putExtra("ERROR", data.getExtras().getString("ERROR"));        				
        						setResult(Activity.RESULT_CANCELED, intent);
        						finish();
        					}
        				}
        			}   	
        		}
        	}
        }
	}
	
	/**
	 * Points the five row arrows to match the current layout direction: previous_gray in
	 * right-to-left, next_gray otherwise, so each arrow points the way the row reads forward.
	 */
	private void setArrowDirection()
	{
		Configuration config = getResources().getConfiguration();
	 	int currentDir = config.getLayoutDirection();
	 	
	 	ImageView imgNextOpenningPage = (ImageView)  findViewById(R.id.imgNextOpenningPage);
	 	ImageView imgNextVisibleMenu = (ImageView)  findViewById(R.id.imgNextVisibleMenu);
	 	ImageView imgNextAppLanguage = (ImageView)  findViewById(R.id.imgNextAppLanguage);
	 	ImageView imgNextCalendarType = (ImageView)  findViewById(R.id.imgNextCalendarType);
	 	ImageView imgNextFontSize = (ImageView)  findViewById(R.id.imgNextFontSize);
	 	 	
	 	if(currentDir == View.LAYOUT_DIRECTION_RTL)
	 	{
	 		imgNextOpenningPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.previous_gray));
	 		imgNextVisibleMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.previous_gray));
	 		imgNextAppLanguage.setBackgroundDrawable(getResources().getDrawable(R.drawable.previous_gray));
	 		imgNextCalendarType.setBackgroundDrawable(getResources().getDrawable(R.drawable.previous_gray));
	 		imgNextFontSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.previous_gray));
	 	
	 	}else{
	 		imgNextOpenningPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_gray));
	 		imgNextVisibleMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_gray));
	 		imgNextAppLanguage.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_gray));
	 		imgNextCalendarType.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_gray));
	 		imgNextFontSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_gray));
	 	} 
	}
	
	/**
	 * Rebuilds the screen in place after a language change: it applies the language, stores the
	 * direction it returns in appSession and sets that direction on the six rows. It then decides
	 * calendar row visibility from the stored value and reloads every label from resources in the
	 * new language.
	 */
	private void setTextLabels()
	{
		appSession.setLangDirection(Util.setAppLanguage(activity, selected_language_code));

		RelativeLayout layoutOpenningPage = (RelativeLayout)  findViewById(R.id.layoutOpenningPage);
		layoutOpenningPage.setLayoutDirection(appSession.getLangDirection());
		
		RelativeLayout layoutVisibleMenus = (RelativeLayout)  findViewById(R.id.layoutVisibleMenus);
		layoutVisibleMenus.setLayoutDirection(appSession.getLangDirection());
		
		RelativeLayout layoutAppLanguage = (RelativeLayout)  findViewById(R.id.layoutAppLanguage);
		layoutAppLanguage.setLayoutDirection(appSession.getLangDirection());
		
		// Looked up again by id; this is the same row view the field refers to.
		RelativeLayout layoutCalendarType = (RelativeLayout)  findViewById(R.id.layoutCalendarType);
		layoutCalendarType.setLayoutDirection(appSession.getLangDirection());
		
		RelativeLayout layoutFontSize = (RelativeLayout)  findViewById(R.id.layoutFontSize);
		layoutFontSize.setLayoutDirection(appSession.getLangDirection());
		
		RelativeLayout layoutMetricSystem = (RelativeLayout)  findViewById(R.id.layoutMetricSystem);
		layoutMetricSystem.setLayoutDirection(appSession.getLangDirection());
		
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		// The calendar type is read back from the store because onActivityResult has just
		// rewritten it; it can be empty if no value was saved.
		selected_calendar_type = nameVal.getValue(SettingNameId.CalendarType.getValue());
		
		// the calendar choice is hidden only for languages other than fa/ar that use the Gregorian calendar
		if (selected_calendar_type.trim().length() == 0 || (!"fa".equals(selected_language_code) && !"ar".equals(selected_language_code) && Integer.parseInt(selected_calendar_type) == appCalendar.Gregorian.getValue()))
		{
			layoutCalendarType.setVisibility(View.GONE);
			layoutCalendarTypeLine.setVisibility(View.GONE);
		}else{
			layoutCalendarType.setVisibility(View.VISIBLE);
			layoutCalendarTypeLine.setVisibility(View.VISIBLE);
			
			txtCalendarType = (TextView) findViewById(R.id.txtCalendarType);
			// Only reached with a non-empty value, so the parse here has a value to work on.
			if (Integer.parseInt(selected_calendar_type) == appCalendar.Shamsi.getValue())
			{
				txtCalendarType.setText(getResources().getString(R.string.shamsi));
			} else 	if (Integer.parseInt(selected_calendar_type) == appCalendar.Hijra.getValue())
			{
				txtCalendarType.setText(getResources().getString(R.string.hijri));
			}else
			{
				txtCalendarType.setText(getResources().getString(R.string.gregorian));
			}
		}
		
		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(getResources().getString(R.string.settings));
		
		TextView txtOpenningPage = (TextView) findViewById(R.id.txtOpenningPage);
		txtOpenningPage.setText(getResources().getString(R.string.openningPage));
		
		TextView txtVisibleMenus = (TextView) findViewById(R.id.txtVisibleMenus);
		txtVisibleMenus.setText(getResources().getString(R.string.visiblePages));				
		
		TextView appLanguageHeader = (TextView) findViewById(R.id.appLanguageHeader);
		appLanguageHeader.setText(getResources().getString(R.string.app_language));
		
		TextView txtCalendarTypeHeader = (TextView) findViewById(R.id.txtCalendarTypeHeader);
		txtCalendarTypeHeader.setText(getResources().getString(R.string.calendar));
		
		TextView txtFontSizeHeader = (TextView) findViewById(R.id.txtFontSizeHeader);
		txtFontSizeHeader.setText(getResources().getString(R.string.app_font_size));

		TextView txtMetricSystemHeader = (TextView) findViewById(R.id.txtMetricSystemHeader);
		txtMetricSystemHeader.setText(getResources().getString(R.string.app_metric_system));
				
		
		// The value labels are set by the same position lookup as in onCreate, using the new
		// language's arrays.
		int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.app_languages_code), selected_language_code);
		txtAppLanguage.setText(getResources().getStringArray(R.array.app_languages)[pos]);
			
		pos = Util.getIndexFromArray(getResources().getStringArray(R.array.font_size_index), selected_font_size);
		txtAppFontSize.setText(getResources().getStringArray(R.array.font_size)[pos]);
	}
	
	/**
	 * Shows the progress bar while Util.restartApp restarts the app at the page id and nearby
	 * place type captured in onCreate.
	 */
	private void goToParentPage()
	{
        progressBar.setVisibility(View.VISIBLE);
	    Util.restartApp(activity,  Integer.parseInt(itemCategoryID), googlePlaceType);						
	}
}

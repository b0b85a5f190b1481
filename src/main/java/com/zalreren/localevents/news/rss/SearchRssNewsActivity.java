/*
 * Lets the user narrow an RSS news search by free text, language, country, channel source and news
 * category. It starts from the values passed in the "search_info" bundle and hands the choices
 * back as result extras with RESULT_OK. Every picker opens ListActivity under request code 160,
 * and onActivityResult tells the replies apart by the returned list type. Language, country and
 * channel source lists are cached on the MyApplication object; when a needed list is empty, one of
 * four AsyncTask classes fetches it over SOAP behind a WaitActivity started with request code 10,
 * stores it in the session, and then opens the picker or applies the language. The selections form
 * a chain: a new language clears country and sources and drops both cached lists, and a new
 * country clears the sources and their cache. Each SOAP call signs its request with a hash over
 * the session's hash timestamp and saves the timestamp the server returns, or the one read from a
 * hash error, for the next call.
 */
package com.zalreren.localevents.news.rss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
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
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class SearchRssNewsActivity extends Activity {

	/**
	 * Kept so the anonymous listeners and the inner AsyncTask classes can pass the activity as a
	 * Context to Util, Helper and the database helpers.
	 */
	Activity activity = this;
	MyApplication appSession;
	/**
	 * Font sizes from the application, keyed by FontSizes.names; setFontSize unboxes each entry it
	 * reads as an Integer.
	 */
	Hashtable sizes ;
	EditText editSearchText;
	
	Button ddlCountry;
	Button ddlLanguage ;
	Button ddlRssNewsCategory;
	Button ddlRssChannelSource;
	RelativeLayout layoutCircleClose;
	RelativeLayout layoutCircleSubmit;
	
	/**
	 * Comma-separated category ids, empty when no category is chosen; onCreate maps each id to its
	 * display name through the news_category_index and news_category arrays.
	 */
	String selected_category = "";
	/**
	 * Comma-separated channel source ids; "0" is the key of the placeholder entry that both
	 * source-fetching tasks put first in the cached map.
	 */
	String selected_rss_channel_source ="0";
	/**
	 * Empty means no country; once it is set, a channel source click fetches sources by country
	 * and language together.
	 */
	String selected_country_code = "";
	/**
	 * Empty means no language, which keeps the country and channel controls disabled. The
	 * background tasks read this field and selected_country_code from their worker thread when
	 * building the request.
	 */
	String selected_language_code ="";
	
	ImageView imgSearchTextReset;
	ImageView imgLanguageReset;
	ImageView imgCountryReset;
	ImageView imgRssChannelReset;
	ImageView imgRssNewsCategoryReset;
	
	LocationFinder locationFinder;
	LocationInfo locationInfo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_rss_news);

		// The application object holds the cached language, country and source maps and the hash
		// timestamp, all shared with the background tasks.
		appSession = (MyApplication) getApplication();
		sizes = appSession.getFontSizes();
		
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		
		 // Applies the locally stored LocallyLanguage setting before any labels below are filled
		 // from resources.
		 Util.checkAppLanguage(this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()) );
		
		
		
		ddlRssNewsCategory = (Button) findViewById (R.id.ddlRssNewsCategory);
		ddlCountry  = (Button) findViewById (R.id.ddlCountry); ///getting from RSS
		ddlLanguage  = (Button) findViewById (R.id.ddlLanguage); ///getting from RSS
		ddlRssChannelSource  = (Button) findViewById (R.id.ddlRssChannelSource);
		editSearchText = (EditText) findViewById (R.id.editSearchText);
		
		imgLanguageReset = (ImageView) findViewById(R.id.imgLanguageReset);
		imgCountryReset = (ImageView) findViewById(R.id.imgCountryReset);
		imgRssChannelReset = (ImageView) findViewById(R.id.imgRssChannelReset);
		
		
		
		
		layoutCircleClose = (RelativeLayout) findViewById (R.id.layoutCircleClose);
		layoutCircleSubmit = (RelativeLayout) findViewById (R.id.layoutCircleSubmit);
		// Must run after the buttons, layouts and reset icons above are found, because it attaches
		// listeners to them; the search-text and category reset icons are looked up inside
		// setResetButtons.
		setSearchItems();
		
		TextView view = (TextView) findViewById (R.id.txtDistance);
		
		Bundle extras = getIntent().getExtras();
		// All prefill values come from the nested "search_info" bundle; without it the activity
		// closes through the else branch.
		if (extras != null && extras.get("search_info") != null) {

			editSearchText.setText(((Bundle) extras.get("search_info"))
					.getString("searchRssText"));

			selected_category = ((Bundle) extras.get("search_info"))
					.getString("searchRssCategory");
			
			// Example: "2,5" looks up "2" and "5" in news_category_index and joins the names at
			// those positions in news_category as "Name2, Name5". An empty value shows the first
			// news_category entry instead.
			if (selected_category.trim().length() > 0) {
				String[] categories = selected_category.split(",");
				String categoriesTxt = "";
				for (String category : categories) {
					// The id's position in the index array is used as the position in the name
					// array, so the two arrays must stay in the same order.
					int index = Util.getIndexFromArray(this
							.getResources().getStringArray(
							R.array.news_category_index), category);
					categoriesTxt += (categoriesTxt.trim().length() > 0 ? ", " : "")+ this
							.getResources().getStringArray(
							R.array.news_category)[index];
				}
				ddlRssNewsCategory.setText(categoriesTxt);
			} else {
				ddlRssNewsCategory
						.setText(getResources().getStringArray(
								R.array.news_category)[0]);
			}

			selected_country_code = ((Bundle) extras.get("search_info"))
					.getString("searchCountryCode");
			
			selected_rss_channel_source = ((Bundle) extras.get("search_info"))
					.getString("searchChannelSourceId");
			

			selected_language_code= ((Bundle) extras.get("search_info")).getString("searchRssLanguage");
			
			// A blank language falls back to the device locale, and setSelectedLanguage also
			// clears country and channel selections.
			if (selected_language_code.trim().length() == 0) {
				selected_language_code = Locale.getDefault().getLanguage();
				setSelectedLanguage(selected_language_code);
			}
			else{
				// The label comes from the cached language map, so it is only filled when
				// languages were loaded earlier in the session.
				ddlLanguage.setText((CharSequence) appSession.getRSSChannelLanguages().get(selected_language_code));
			}
			// load the languages only if they were not loaded before
			if (appSession.getRSSChannelLanguages().size() == 0) {
				
				// When this fetch runs, the country and channel labels are not set here; its
				// onPostExecute calls setSelectedLanguage, which sets both to their placeholders
				// and clears their selections.
				AsyncGetRSSLanguages rssLanguages = new AsyncGetRSSLanguages();
				rssLanguages.execute(Helper.setLogParameters(activity, null));
			}
			
			else if(selected_language_code.trim().length() > 0){
				
				// Languages are cached and a language is set, so the country and source labels are
				// restored from the cached country and source maps.
				if (selected_country_code.trim().length() > 0) {
					ddlCountry.setText((CharSequence) appSession.getRSSCountries().get(selected_country_code));
				}
				else{
					ddlCountry.setText(activity.getResources().getString(R.string.select_country));
				}
				

				if (selected_rss_channel_source.trim().length() > 0) {
					// Example: "3,7" becomes the names stored under "3" and "7" in the cached
					// source map, joined with ", ".
					String[] channel_sources = selected_rss_channel_source.split(",");
					String channelSourcesTxt = "";
					for (String index : channel_sources) {
						channelSourcesTxt += (channelSourcesTxt.trim().length() > 0 ? ", " : "")+appSession.getRSSChannelSources().get(index);
					}
					ddlRssChannelSource.setText(channelSourcesTxt);	
				}
				else{
					// Normalises an empty source selection to the placeholder key "0".
					selected_rss_channel_source = "0";
					ddlRssChannelSource.setText(activity.getResources().getString(R.string.select_source_channel));
				}
			}
			else{
				// No language: country and channel stay greyed out and show their placeholders.
				disableControls();
				ddlCountry.setText(activity.getResources().getString(R.string.select_country));
				ddlRssChannelSource.setText(activity.getResources().getString(R.string.select_source_channel));
			}

		} else {
			// finish only marks the activity to close, so the location lookup and font setup below
			// still run.
			finish();
		}
		

		
		locationFinder = new LocationFinder(this);
		locationInfo = locationFinder.getLocationInfo();
		

		// hide keyboard
		Util.hideSoftKeyboard(this);

		// set page font size
		setFontSize();
		
	
	}
/**************************************************************************************************
 * 
 *	Functions 
 * 
 **************************************************************************************************/	
	// Set Page Font Size
		private void setFontSize() {

			// The header uses the page_header size, and all other labels, buttons and the search
			// field use the text size, all in dip. Each entry must exist, because a missing one
			// fails when cast and unboxed.
			TextView txtFilterHeader = (TextView) findViewById(R.id.txtFilterHeader);
			TextView txtText = (TextView) findViewById(R.id.txtText);
			TextView txtCountry = (TextView) findViewById(R.id.txtCountry);
			TextView txtLanguage = (TextView) findViewById(R.id.txtLanguage);
			TextView txtRssChannelSource = (TextView) findViewById(R.id.txtRssChannelSource);
			TextView txtCategoryLabel = (TextView) findViewById(R.id.txtCategoryLabel);

			// set font size
			txtFilterHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(Integer) sizes.get(FontSizes.names.page_header));
			txtText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(Integer) sizes.get(FontSizes.names.text));
			
			editSearchText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(Integer) sizes.get(FontSizes.names.text));
			
			txtLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(Integer) sizes.get(FontSizes.names.text));
			ddlLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(Integer) sizes.get(FontSizes.names.text));
			 txtCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(Integer) sizes.get(FontSizes.names.text));
			 ddlCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(Integer) sizes.get(FontSizes.names.text));
			 txtRssChannelSource.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(Integer) sizes.get(FontSizes.names.text));
			 ddlRssChannelSource.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(Integer) sizes.get(FontSizes.names.text));
			 txtCategoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						(Integer) sizes.get(FontSizes.names.text));
			 ddlRssNewsCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(Integer) sizes.get(FontSizes.names.text));
		}
		

		/**************************************************************************************************
		 * 
		 *  Page Items Functions 
		 * 
		 ****************************************************************************************************/
		
		private void setSearchItems() {
			
			
			// Reset icons are wired first. Every picker below uses request code 160, so
			// onActivityResult routes each reply by its key_list_type rather than by request code.
			setResetButtons();
			
			ddlCountry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Uses the cached countries when present. Otherwise AsyncGetCountriesByLang
					// fetches them for the current language and opens the picker from its
					// onPostExecute.
					if (appSession.getRSSCountries().size() > 0) {
						selectFromRssCountryList();
					} else {
						AsyncGetCountriesByLang rssCountries = new AsyncGetCountriesByLang();
						rssCountries.execute(Helper.setLogParameters(activity, null));
					}
					
				}
			});
			
			ddlLanguage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Single-select picker seeded with the current language code; the reply
					// reaches setSelectedLanguage only if the code changed.
					Bundle bundle = new Bundle();
					bundle.putString("key_list_type",MyEnums.ListTypes.LIST_RSS_LANGUAGE_TYPE.toString());
					bundle.putString("key_list_selected", selected_language_code);
					
					Intent intent = new Intent(SearchRssNewsActivity.this,ListActivity.class);
					intent.putExtra("list_info", bundle);
					startActivityForResult(intent, 160);
					Util.animPage(activity);
					
				}
			});
			
			
			ddlRssChannelSource.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Cached sources win. Otherwise the fetch is scoped by country and language
					// when a country is chosen, else by language alone; both tasks open the picker
					// when done.
					if (appSession.getRSSChannelSources().size() > 0) {
						selectFromChannelSourceList();
					} else if (selected_country_code.trim().length() > 0) {
						AsyncGetRSSSourcesByLangAndCountry rssChannels = new AsyncGetRSSSourcesByLangAndCountry();
						rssChannels.execute(Helper.setLogParameters(activity, null));
					} else {
						AsyncGetRSSSourcesByLang rssChannels = new AsyncGetRSSSourcesByLang();
						rssChannels.execute(Helper.setLogParameters(activity, null));
					}
					
				}
			});
			
			
			ddlRssNewsCategory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {


					
					// Multi-select picker; the reply returns the chosen ids comma-separated, and
					// they replace selected_category whole.
					Bundle bundle = new Bundle();
					bundle.putString("key_list_type",MyEnums.ListTypes.LIST_NEWS_CATEGORY.toString());
					bundle.putString("key_list_selected", selected_category); // list selected value
					bundle.putBoolean("key_is_multi_select", true);
					
					Intent intent =new Intent (SearchRssNewsActivity.this, ListActivity.class);
					intent.putExtra("list_info", bundle);
					startActivityForResult(intent, 160);
					Util.animPage(activity);

					
				}
			});
			
			
			
			layoutCircleClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Cancelling returns no extras, so the caller keeps its previous search.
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


		private void selectFromChannelSourceList() {
		
			// Seeded with the current comma-separated ids, for example "3,7", so the picker can
			// show them as already chosen.
			Bundle bundle = new Bundle();
			bundle.putBoolean("key_is_multi_select", true);
			bundle.putString("key_list_type",MyEnums.ListTypes.LIST_RSS_CHANNEL_SOURCE_TYPE.toString());
			bundle.putString("key_list_selected", selected_rss_channel_source); // list selected value
			
			Intent intent =new Intent (SearchRssNewsActivity.this, ListActivity.class);
			intent.putExtra("list_info", bundle);
			startActivityForResult(intent, 160);
			Util.animPage(activity);
			
		}


		/*Intent for search Rss countries*/
		private void selectFromRssCountryList() {
			
			// Only opened once the country map is cached, either directly from the click handler
			// or after AsyncGetCountriesByLang finishes.
			Bundle bundle = new Bundle();
			bundle.putString("key_list_type",MyEnums.ListTypes.LIST_RSS_COUNTRY.toString());
			bundle.putString("key_list_selected", selected_country_code); // list selected value
			
			Intent intent =new Intent (SearchRssNewsActivity.this, ListActivity.class);
			intent.putExtra("list_info", bundle);
			startActivityForResult(intent, 160);
			Util.animPage(activity);
			
		}


		private void submitSearch()
		{
			// The caller reads these extras by these exact key names, so renaming one here breaks
			// the receiving side.
			Intent resultIntent = new Intent();
			resultIntent.putExtra("country", selected_country_code);
			resultIntent.putExtra("langauge", selected_language_code );
			resultIntent.putExtra("category", selected_category);
			resultIntent.putExtra("channelSource", selected_rss_channel_source);
			resultIntent.putExtra("searchText", editSearchText.getText().toString());
			// The result must be set before finish so it is delivered with the closing activity.
			setResult(RESULT_OK, resultIntent);
			finish();						
			Util.animPage(activity);
		}


	

	private void setResetButtons() {

		// The label comes from the language map's placeholder entry under "", and disabling
		// country and channel follows from having no language.
		imgLanguageReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ddlLanguage.setText((CharSequence) appSession.getRSSChannelLanguages().get(""));
				selected_language_code = "";
				disableControls();
				
			}
		});
		
		// Clearing the country also clears the sources and drops their cache, so the next channel
		// click fetches sources by language alone.
		imgCountryReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ddlCountry.setText(activity.getResources().getString(R.string.select_country)); 
				selected_country_code = "";
				ddlRssChannelSource.setText(activity.getResources().getString(R.string.select_source_channel));
				selected_rss_channel_source = "";
				appSession.resetRSSChannelSources();
			}
		});
		
		// Only the channel selection is cleared; the cached source map is kept for the next pick.
		imgRssChannelReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ddlRssChannelSource.setText(activity.getResources().getString(R.string.select_source_channel));
				selected_rss_channel_source = "";
			}
		});
		
		// Found here, not in onCreate, because only this method uses it.
		imgSearchTextReset = (ImageView) findViewById (R.id.imgSearchTextReset);
		imgSearchTextReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editSearchText.setText("");
			}
		});
		
		imgRssNewsCategoryReset = (ImageView) findViewById (R.id.imgRssNewsCategoryReset);
		imgRssNewsCategoryReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back to no category, shown as the first news_category entry, the same label
				// onCreate uses for an empty value.
				selected_category = "";
				ddlRssNewsCategory.setText(getResources().getStringArray(
								R.array.news_category)[0]);
				
			}
		});
		
		
	}


	/**
	 * Both setClickable and setEnabled are turned off, and the reset icons are swapped to the grey
	 * drawable and disabled, so neither the pickers nor their resets respond without a language.
	 */
	private void disableControls() {
		
		ddlRssChannelSource.setClickable(false);
		ddlRssChannelSource.setEnabled(false);
		ddlRssChannelSource.setTextColor(activity.getResources().getColor(R.color.Gray));
		imgRssChannelReset.setImageDrawable(activity.getResources().getDrawable(R.drawable.close_gray));
		imgRssChannelReset.setEnabled(false);
		
		ddlCountry.setClickable(false);
		ddlCountry.setEnabled(false);
		ddlCountry.setTextColor(activity.getResources().getColor(R.color.Gray));
		imgCountryReset.setImageDrawable(activity.getResources().getDrawable(R.drawable.close_gray));
		imgCountryReset.setEnabled(false);
	}
	
	/**
	 * Mirror of disableControls with the blue text and green reset icons; setSelectedLanguage
	 * picks between the two by whether a language code is set.
	 */
	private void enableControls() {
		
		ddlRssChannelSource.setClickable(true);
		ddlRssChannelSource.setEnabled(true);
		ddlRssChannelSource.setTextColor(activity.getResources().getColor(R.color.Blue));
		imgRssChannelReset.setImageDrawable(activity.getResources().getDrawable(R.drawable.close_green));
		imgRssChannelReset.setEnabled(true);
		
		ddlCountry.setClickable(true);
		ddlCountry.setEnabled(true);
		ddlCountry.setTextColor(activity.getResources().getColor(R.color.Blue));
		imgCountryReset.setImageDrawable(activity.getResources().getDrawable(R.drawable.close_green));
		imgCountryReset.setEnabled(true);
	}
	
	
	
	
	/**************************************************************************************************
	 * 
	 * to check if touch is touching view if not hide soft keyboard
	 * 
	 ****************************************************************************************************/

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a finger lift while something has focus, the keyboard stays when the touch lands
		// inside the focused view or focus moved to another EditText; in every other case it is
		// hidden and focus is cleared.
		boolean ret;
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			View view = this.getCurrentFocus();
			if (view != null) {
				// The event is dispatched first so any focus change caused by this touch is
				// visible in the check below.
				ret = super.dispatchTouchEvent(ev);
				View innerView = this.getCurrentFocus();
				// If dispatch cleared focus, the earlier focused view is used, which sends the
				// code down the same-view branch.
				if (innerView == null) {
					innerView = view;
				}
				if (innerView.equals(view)) {
					// keep the keyboard when the touch is inside the focused view
					Rect rect = new Rect();
					int[] location = new int[2];
					// The focused view's bounds are taken in window coordinates and tested against
					// the event position.
					view.getLocationInWindow(location);
					rect.set(location[0], location[1], location[0] + view.getWidth(),
							location[1] + view.getHeight());
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					if (rect.contains(x, y)) {
						return ret;
					}
				} else if (innerView instanceof EditText) {
					// focus moved to another text field
					return ret;
				}
				// The window token of the view that now holds focus is used to close the keyboard.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(innerView.getWindowToken(), 0);
				innerView.clearFocus();
				return ret;
			}
		}
		// Events other than a lift, or with nothing focused, pass straight through.
		ret = super.dispatchTouchEvent(ev);
		return ret;
	}
	
	/**************************************************************************************************
	 * 
	 * handle data returned from the list activity
	 * 
	 ****************************************************************************************************/


    
    @Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	

       	/*
       	 * check for success
       	 */

       	if (resultCode == RESULT_OK && requestCode == 160) {

       		// returned from list activity
       		String listType = data.getExtras().getString("key_list_type");
       		
       		// The selection arrives as display text and id joined by Helper._SEPERATOR, so
       		// parts[0] is the label and parts[1] the id. The -1 limit keeps a trailing empty id,
       		// so a selection ending in the separator still yields parts[1] as "".
       		String[] parts = data.getExtras().getString("key_list_selected").split(Helper._SEPERATOR, -1);// split the string into id and name

       		if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_RSS_COUNTRY.toString()) == 0) {
       			// The comparison ignores case, so "FR" and "fr" count as the same country and keep
       			// the current sources.
       			if (selected_country_code
                           .compareToIgnoreCase(parts[1]) != 0) {
       				
       				selected_country_code = parts[1]; // store list id
                   	ddlCountry.setText(parts[0]); // store list text

                   	// reset channel source
                   	ddlRssChannelSource.setText(activity.getResources().getString(R.string.select_source_channel));
                   	// A new country invalidates the chosen sources and the cached source map,
                   	// which was built for the old scope.
                   	selected_rss_channel_source = "";
                   	appSession.resetRSSChannelSources();
       			}
				
			}
       		else if(listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_NEWS_CATEGORY.toString()) == 0){
       			// Categories need no dependent reset, so the ids and joined label are taken as
       			// returned.
       			selected_category = parts[1]; // store list id
       			ddlRssNewsCategory.setText(parts[0]); // store list text
       		}
       		else if(listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_RSS_CHANNEL_SOURCE_TYPE.toString()) == 0){
       			selected_rss_channel_source = parts[1]; // store list id
       			// Example: "3,7" becomes the names under "3" and "7" in the cached source map
       			// joined with ","; the first name gets no leading comma because sourcesStr is
       			// still empty.
       			String[] sourcesCode = selected_rss_channel_source.split(",", -1);
       			String sourcesStr = "";
       			for (String key : sourcesCode) {
       				sourcesStr += (sourcesStr.trim().length() == 0 ? "" : ",")+appSession.getRSSChannelSources().get(key);
				}
       			ddlRssChannelSource.setText(sourcesStr); // store list text
       		}
       		else if(listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_RSS_LANGUAGE_TYPE.toString()) == 0){
       			
       			// Picking the same language again skips setSelectedLanguage, so the chosen country
       			// and sources survive.
       			if(selected_language_code
                           .compareToIgnoreCase(parts[1]) != 0){
       				
           			setSelectedLanguage(parts[1]);
       			}
       		}

       	}

   	}
    
    
    /**
     * Stores the code, shows its name from the cached language map, and enables or disables
     * country and channel controls by whether the code is blank. Both dependent selections are
     * then cleared and their caches dropped, since both lists are fetched per language.
     */
    private void setSelectedLanguage(String pLangCode){
    	selected_language_code = pLangCode; // store list id
		ddlLanguage.setText((CharSequence) appSession.getRSSChannelLanguages().get(pLangCode)); // store list text
		
		if (selected_language_code.trim().length() > 0) {
			enableControls();
		
		} else {
			disableControls();
		}

    	// reset channel source
    	ddlRssChannelSource.setText(activity.getResources().getString(R.string.select_source_channel));
    	// reset country
        ddlCountry.setText(activity.getResources().getString(R.string.select_country));
       	selected_country_code = "";
       	selected_rss_channel_source = "";
    	// Emptying these caches makes the next country or channel click fetch fresh lists for the
    	// new language.
    	appSession.resetRSSChannelSources();
       	appSession.resetRSSCountries();
    }


   	/**
   	 * Hides the keyboard again whenever the activity comes back to the front.
   	 */
   	@Override
	protected void onRestart() {


   		super.onRestart();

   		Util.hideSoftKeyboard(this);
   		

   	}

   	/**
   	 * Skipping super leaves the bundle untouched, so no view state is stored for a rebuilt
   	 * activity.
   	 */
   	@Override
   	public void onSaveInstanceState(Bundle savedInstanceState) {
   		// state is not saved; the app is restarted on restore
   	}

   	/**
   	 * super runs first so the framework's restore completes before Util.restartApplication is
   	 * called.
   	 */
   	@Override
   	protected void onRestoreInstanceState(Bundle savedInstanceState) {
   		super.onRestoreInstanceState(savedInstanceState);


   		// restart app
   		Util.restartApplication(this);
		
		

   	}
	
	/**************************************************************************************************
	 * 
	 * LISTS
	 * 
	 ****************************************************************************************************/
	
	private class AsyncGetCountriesByLang extends AsyncTask<String, Integer, Void> {

		/**
		 * Fetches countries for selected_language_code. The WaitActivity shows during the call,
		 * and afterwards the country picker opens.
		 */
		public AsyncGetCountriesByLang() {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Closes the WaitActivity started with request code 10. The picker then opens whether
			// or not the fetch succeeded, showing whatever country map is cached at that point.
			finishActivity(10);
			selectFromRssCountryList();
		}

		@Override
		protected void onPreExecute() {

			Intent loadPage = new Intent(SearchRssNewsActivity.this, WaitActivity.class);
			// Its result code 10 never matches the 160 that onActivityResult handles, so closing
			// it has no effect on the selections.
			startActivityForResult(loadPage, 10);
			Util.animPage(activity);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
		}

		@Override
		protected Void doInBackground(String... params) {

			// Runs on a worker thread; the method name given here selects the server operation at
			// Helper.URL_RSS_NEWS.
			SoapCall call = new SoapCall("getCountriesByLang", Helper.URL_RSS_NEWS, activity.getBaseContext());
			
			// pHash is an HMAC-MD5 keyed by the session key over a message built from an empty
			// first part, the user guid and the last stored hash timestamp, so each request
			// depends on the timestamp saved by the previous call.
			SoapObject request = call.GetSoapObject();

			/*
			 * getCountriesByLang(pHash,pGuid,pLanguageCode,pMachineKey,pLogCountry,pLogProvince,pLogCity,pLogSubLocality,pLogFeatureName,pLogPremises,
		                         pLogSubAdminArea,pLogThoroughfare,pLogSubThoroughfare,pLogPostalCode,pLogLat,pLogLng,pLogCountryCode)
			 * 
			 * */

			request.addProperty("pHash", Cryptography
					.hmacMD5Digest(appSession.getKey(),
							Cryptography.getMessage(new String[]{"", appSession
									.getUser_2().getGuid(),
									appSession.getHashTimeStamp()})));
			request.addProperty("pGuid", appSession.getUser_2().getGuid());
			request.addProperty("pLanguageCode", selected_language_code.trim());
			// params comes from Helper.setLogParameters and must hold at least fourteen entries,
			// since indexes 0 to 13 are read here; indexes 11 and 12 also serve as the latitude
			// and longitude in the error log.
			request.addProperty("pMachineKey", params[0]);
			request.addProperty("pLogCountry", params[1]);
			request.addProperty("pLogProvince", params[2]);
			request.addProperty("pLogCity", params[3]);
			request.addProperty("pLogSubLocality", params[4]);
			request.addProperty("pLogFeatureName", params[5]);
			request.addProperty("pLogPremises", params[6]);
			request.addProperty("pLogSubAdminArea", params[7]);
			request.addProperty("pLogThoroughfare", params[8]);
			request.addProperty("pLogSubThoroughfare", params[9]);
			request.addProperty("pLogPostalCode", params[10]);
			request.addProperty("pLogLat", params[11]);
			request.addProperty("pLogLng", params[12]);
			request.addProperty("pLogCountryCode", params[13]);

			// A null response means failure, with the reason in result.error; otherwise the
			// response is parsed as a SoapObject.
			SoapCall.SoapResponse result = call.InvokeMethod(request);

			// check for error
			if (result.response == null) {

				// check if there is a network connection
				if (result.isNetworkAvailable) {

					// save error in db
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError(
							"SearchRssNewsActivity - AsyncGetCountriesByLang[doInBackground]",
							result.error, params[11], params[12]);
				}
				
				// On a hash error the server's current timestamp is taken from the error text, so
				// the next request is signed with it.
				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					
           			String timeStamp = Helper.getTimeStampFromError(result.error);
           			appSession.setHashTimeStamp(timeStamp);
           			Log.e("Time Stamp [Error - AsyncGetCountriesByLang]" , timeStamp);
				}
				

			} else {

				// success
				if (result.response instanceof SoapObject) {
					SoapObject soapResult = (SoapObject) result.response;
					
					// Each successful reply also carries the timestamp to sign the next request
					// with.
					String timeStamp = soapResult.getPropertyAsString("TimeStamp");
           			appSession.setHashTimeStamp(timeStamp);
           			Log.e("Time Stamp [AsyncGetCountriesByLang]" , timeStamp);

					SoapObject soapSourceList = (SoapObject) soapResult
							.getProperty("parameters");


					Hashtable<String, String> rssCountries = new Hashtable();
					
					// The placeholder sits under "" as the first key, the same key an empty
					// selected_country_code stands for.
					rssCountries.put("", activity.getResources().getString(R.string.select_country));
					
					List<String>rssCountriesKey = new ArrayList<String>();
					rssCountriesKey.add("");


					// Each item adds an id-to-name pair to the map and its id to the ordered key
					// list; a repeated id overwrites the name but is appended to the list again.
					for (int z = 0; z < soapSourceList
							.getPropertyCount(); z++) {

						// items
						SoapObject pii = (SoapObject) soapSourceList
								.getProperty(z);

						// The key is added to the list only after the put succeeds, so an item
						// that throws is skipped in both and the map and list stay in step.
						try {
							
							rssCountries
									.put(pii.getPropertyAsString("id"),
											pii.getPropertyAsString("name") );
							rssCountriesKey.add(pii.getPropertyAsString("id"));
							
						} catch (Exception e) {
							
						}
					}

					// Both are stored only on success; on failure the session keeps its previous,
					// possibly empty, country data.
					appSession.setRSSCountries(rssCountries);
					appSession.setRSSCountriesKey(rssCountriesKey);

				}
			}

			return null;
		}
	}
	
	
	
	private class AsyncGetRSSLanguages extends AsyncTask<String, Integer, Void> {

		/**
		 * Loads the language list the other requests depend on. It sends no language code and,
		 * once finished, applies selected_language_code through setSelectedLanguage.
		 */
		public AsyncGetRSSLanguages() {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Runs after the map is stored, so the language label can now be looked up, and it
			// also enables or disables the dependent controls.
			setSelectedLanguage(selected_language_code);
			
			
			// Closes the WaitActivity started in onPreExecute with the same request code.
			finishActivity(10);
			
			
		}

		@Override
		protected void onPreExecute() {

			Intent loadPage = new Intent(SearchRssNewsActivity.this, WaitActivity.class);
			startActivityForResult(loadPage, 10);
			Util.animPage(activity);
			

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
		}

		@Override
		protected Void doInBackground(String... params) {

			// Same request layout as the other tasks but without pLanguageCode, because the list
			// covers all languages.
			SoapCall call = new SoapCall("getLanguages", Helper.URL_RSS_NEWS, activity.getBaseContext());
			
			SoapObject request = call.GetSoapObject();

			// Signed the same way as every call in this class: an HMAC of the empty part, user
			// guid and last hash timestamp under the session key.
			request.addProperty("pHash", Cryptography
					.hmacMD5Digest(appSession.getKey(),
							Cryptography.getMessage(new String[]{"", appSession
									.getUser_2().getGuid(),
									appSession.getHashTimeStamp()})));
			request.addProperty("pGuid", appSession.getUser_2().getGuid());
			
			request.addProperty("pMachineKey", params[0]);
			request.addProperty("pLogCountry", params[1]);
			request.addProperty("pLogProvince", params[2]);
			request.addProperty("pLogCity", params[3]);
			request.addProperty("pLogSubLocality", params[4]);
			request.addProperty("pLogFeatureName", params[5]);
			request.addProperty("pLogPremises", params[6]);
			request.addProperty("pLogSubAdminArea", params[7]);
			request.addProperty("pLogThoroughfare", params[8]);
			request.addProperty("pLogSubThoroughfare", params[9]);
			request.addProperty("pLogPostalCode", params[10]);
			request.addProperty("pLogLat", params[11]);
			request.addProperty("pLogLng", params[12]);
			request.addProperty("pLogCountryCode", params[13]);

			SoapCall.SoapResponse result = call.InvokeMethod(request);

			// check for error
			if (result.response == null) {

				// check if there is a network connection
				if (result.isNetworkAvailable) {

					// save error in db
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError(
							"SearchRssNewsActivity - AsyncGetRSSLanguages[doInBackground]",
							result.error, params[11], params[12]);
				}
				
				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					
           			String timeStamp = Helper.getTimeStampFromError(result.error);
           			appSession.setHashTimeStamp(timeStamp);
           			Log.e("Time Stamp [Error - AsyncGetRSSLanguages]" , timeStamp);
				}
				

			} else {

				// success
				if (result.response instanceof SoapObject) {
					SoapObject soapResult = (SoapObject) result.response;
					
					String timeStamp = soapResult.getPropertyAsString("TimeStamp");
           			appSession.setHashTimeStamp(timeStamp);
           			Log.e("Time Stamp [AsyncGetRSSLanguages]" , timeStamp);

					SoapObject soapLanguageList = (SoapObject) soapResult
							.getProperty("parameters");

					
					
					Hashtable<String, String> rssChannelLanguages = new Hashtable();
					
					// The placeholder under "" is the label that the language reset icon shows.
					rssChannelLanguages.put("", activity.getResources().getString(R.string.select_source_language));
					
					List<String>rssChannelLanguagesKey = new ArrayList<String>();
					rssChannelLanguagesKey.add("");


					for (int z = 0; z < soapLanguageList
							.getPropertyCount(); z++) {

						// items
						SoapObject pii = (SoapObject) soapLanguageList
								.getProperty(z);

						try {
							
							rssChannelLanguages
									.put(pii.getPropertyAsString("id"),
											pii.getPropertyAsString("name") );
							rssChannelLanguagesKey.add(pii.getPropertyAsString("id"));
							
						} catch (Exception e) {
							
						}
					}

					// Stored only on success, so after a failed call the language map may still be
					// empty and the next onCreate tries the fetch again.
					appSession.setRSSChannelLanguages(rssChannelLanguages);
					appSession.setRSSChannelLanguagesKey(rssChannelLanguagesKey);
					
					
				}
			}

			return null;
		}
	}
	
	
	
	
	
	private class AsyncGetRSSSourcesByLang extends AsyncTask<String, Integer, Void> {

		/**
		 * Fetches channel sources for the chosen language only; the click handler uses it when no
		 * country is set.
		 */
		public AsyncGetRSSSourcesByLang() {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(Void result) {
			
			finishActivity(10);
			// The source picker opens after the wait page closes, even when the fetch stored
			// nothing.
			selectFromChannelSourceList();
		}

		@Override
		protected void onPreExecute() {

			Intent loadPage = new Intent(SearchRssNewsActivity.this, WaitActivity.class);
			startActivityForResult(loadPage, 10);
			Util.animPage(activity);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
		}

		@Override
		protected Void doInBackground(String... params) {

			// Scoped by pLanguageCode alone; the sibling task adds pCountryCode.
			SoapCall call = new SoapCall("getChannelSourcesByLang", Helper.URL_RSS_NEWS, activity.getBaseContext());
			
			SoapObject request = call.GetSoapObject();

			/*
			 *   getChannelSourcesByLang(pHash,pGuid,pLanguageCode,pMachineKey,pLogCountry,pLogProvince,pLogCity,pLogSubLocality,pLogFeatureName,pLogPremises,
		                                 pLogSubAdminArea,pLogThoroughfare,pLogSubThoroughfare,pLogPostalCode,pLogLat,pLogLng,pLogCountryCode)
			 * 
			 * */

			request.addProperty("pHash", Cryptography
					.hmacMD5Digest(appSession.getKey(),
							Cryptography.getMessage(new String[]{"", appSession
									.getUser_2().getGuid(),
									appSession.getHashTimeStamp()})));
			request.addProperty("pGuid", appSession.getUser_2().getGuid());
			// A blank language is sent as an empty string, since controls that lead here are
			// disabled without a language.
			request.addProperty("pLanguageCode", selected_language_code.trim());
			request.addProperty("pMachineKey",  params[0]);
			request.addProperty("pLogCountry", params[1]);
			request.addProperty("pLogProvince", params[2]);
			request.addProperty("pLogCity", params[3]);
			request.addProperty("pLogSubLocality", params[4]);
			request.addProperty("pLogFeatureName", params[5]);
			request.addProperty("pLogPremises", params[6]);
			request.addProperty("pLogSubAdminArea", params[7]);
			request.addProperty("pLogThoroughfare", params[8]);
			request.addProperty("pLogSubThoroughfare", params[9]);
			request.addProperty("pLogPostalCode", params[10]);
			request.addProperty("pLogLat", params[11]);
			request.addProperty("pLogLng", params[12]);
			request.addProperty("pLogCountryCode", params[13]);

			SoapCall.SoapResponse result = call.InvokeMethod(request);

			// check for error
			if (result.response == null) {

				// check if there is a network connection
				if (result.isNetworkAvailable) {

					// save error in db
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError(
							"SearchRssNewsActivity - AsyncGetRSSSourcesByLang[doInBackground]",
							result.error, params[11], params[12]);
				}
				
				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					
           			String timeStamp = Helper.getTimeStampFromError(result.error);
           			appSession.setHashTimeStamp(timeStamp);
           			Log.e("Time Stamp [Error - AsyncGetRSSSourcesByLang]" , timeStamp);
				}
				

			} else {

				// success
				if (result.response instanceof SoapObject) {
					SoapObject soapResult = (SoapObject) result.response;
					
					String timeStamp = soapResult.getPropertyAsString("TimeStamp");
           			appSession.setHashTimeStamp(timeStamp);
           			Log.e("Time Stamp [AsyncGetRSSSourcesByLang]" , timeStamp);

					SoapObject soapSourceList = (SoapObject) soapResult
							.getProperty("parameters");


					Hashtable<String, String> rssChannelSources = new Hashtable();
					
					// The placeholder uses "0", matching the initial value of
					// selected_rss_channel_source, rather than the "" used for countries and
					// languages.
					rssChannelSources.put("0", activity.getResources().getString(R.string.select_source_channel));
					
					List<String>rssChannelSourcesKey = new ArrayList<String>();
					rssChannelSourcesKey.add("0");


					for (int z = 0; z < soapSourceList
							.getPropertyCount(); z++) {

						// items
						SoapObject pii = (SoapObject) soapSourceList
								.getProperty(z);

						try {
							
							rssChannelSources
									.put(pii.getPropertyAsString("id"),
											pii.getPropertyAsString("name") );
							rssChannelSourcesKey.add(pii.getPropertyAsString("id"));
							
						} catch (Exception e) {
							
						}
					}

					// Replaces the whole source cache, which setSelectedLanguage and the country
					// reset clear again when the scope changes.
					appSession.setRSSChannelSources(rssChannelSources);
					appSession.setRSSChannelSourcesKey(rssChannelSourcesKey);

				}
			}

			return null;
		}
	}
	
	
	private class AsyncGetRSSSourcesByLangAndCountry extends AsyncTask<String, Integer, Void> {

		/**
		 * Fetches channel sources for both the chosen country and the chosen language; used once a
		 * country is set.
		 */
		public AsyncGetRSSSourcesByLangAndCountry() {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(Void result) {
			
			finishActivity(10);
			// The same picker as the language-only task, so onActivityResult handles both replies
			// alike.
			selectFromChannelSourceList();
		}

		@Override
		protected void onPreExecute() {

			Intent loadPage = new Intent(SearchRssNewsActivity.this, WaitActivity.class);
			startActivityForResult(loadPage, 10);
			Util.animPage(activity);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
		}

		@Override
		protected Void doInBackground(String... params) {

			// This operation takes pCountryCode ahead of pLanguageCode, as the comment below
			// lists.
			SoapCall call = new SoapCall("getChannelSourcesByCountryAndLang", Helper.URL_RSS_NEWS, activity.getBaseContext());
			
			SoapObject request = call.GetSoapObject();

			/*
			 *   getChannelSourcesByCountryAndLang(pHash,pGuid,pCountryCode,pLanguageCode,pMachineKey,pLogCountry,pLogProvince,pLogCity,
			                                       pLogSubLocality,pLogFeatureName,pLogPremises,pLogSubAdminArea,pLogThoroughfare,
		                                           pLogSubThoroughfare,pLogPostalCode,pLogLat,pLogLng,pLogCountryCode)
			 * 
			 * */

			request.addProperty("pHash", Cryptography
					.hmacMD5Digest(appSession.getKey(),
							Cryptography.getMessage(new String[]{"", appSession
									.getUser_2().getGuid(),
									appSession.getHashTimeStamp()})));
			request.addProperty("pGuid", appSession.getUser_2().getGuid());
			// Both codes are read from the activity fields at request time, on the worker thread.
			request.addProperty("pCountryCode", selected_country_code.trim());
			request.addProperty("pLanguageCode", selected_language_code.trim());
			request.addProperty("pMachineKey",  params[0]);
			request.addProperty("pLogCountry", params[1]);
			request.addProperty("pLogProvince", params[2]);
			request.addProperty("pLogCity", params[3]);
			request.addProperty("pLogSubLocality", params[4]);
			request.addProperty("pLogFeatureName", params[5]);
			request.addProperty("pLogPremises", params[6]);
			request.addProperty("pLogSubAdminArea", params[7]);
			request.addProperty("pLogThoroughfare", params[8]);
			request.addProperty("pLogSubThoroughfare", params[9]);
			request.addProperty("pLogPostalCode", params[10]);
			request.addProperty("pLogLat", params[11]);
			request.addProperty("pLogLng", params[12]);
			request.addProperty("pLogCountryCode", params[13]);

			SoapCall.SoapResponse result = call.InvokeMethod(request);

			// check for error
			if (result.response == null) {

				// check if there is a network connection
				if (result.isNetworkAvailable) {

					// save error in db
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError(
							"SearchRssNewsActivity - AsyncGetRSSSourcesByLangAndCountry[doInBackground]",
							result.error, params[11], params[12]);
				}
				
				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					
           			String timeStamp = Helper.getTimeStampFromError(result.error);
           			appSession.setHashTimeStamp(timeStamp);
           			Log.e("Time Stamp [Error - AsyncGetRSSSourcesByLangAndCountry]" , timeStamp);
				}
				

			} else {

				// success
				if (result.response instanceof SoapObject) {
					SoapObject soapResult = (SoapObject) result.response;
					
					String timeStamp = soapResult.getPropertyAsString("TimeStamp");
           			appSession.setHashTimeStamp(timeStamp);
           			Log.e("Time Stamp [AsyncGetRSSSourcesByLangAndCountry]" , timeStamp);

					SoapObject soapSourceList = (SoapObject) soapResult
							.getProperty("parameters");


					Hashtable<String, String> rssChannelSources = new Hashtable();
					
					// Same "0" placeholder as the language-only task, so source selections mean
					// the same in both scopes.
					rssChannelSources.put("0", activity.getResources().getString(R.string.select_source_channel));
					
					List<String>rssChannelSourcesKey = new ArrayList<String>();
					rssChannelSourcesKey.add("0");


					for (int z = 0; z < soapSourceList
							.getPropertyCount(); z++) {

						// items
						SoapObject pii = (SoapObject) soapSourceList
								.getProperty(z);

						try {
							
							rssChannelSources
									.put(pii.getPropertyAsString("id"),
											pii.getPropertyAsString("name") );
							rssChannelSourcesKey.add(pii.getPropertyAsString("id"));
							
						} catch (Exception e) {
							
						}
					}

					// The cache now holds sources for this country and language; a new country or
					// language clears it before the next fetch.
					appSession.setRSSChannelSources(rssChannelSources);
					appSession.setRSSChannelSourcesKey(rssChannelSourcesKey);

				}
			}

			return null;
		}
	}
	

}

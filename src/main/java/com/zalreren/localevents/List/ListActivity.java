/*
 * Shows a full-screen pick list of codes and labels, chosen by a list type passed in through the
 * "list_info" bundle of the starting intent, and in multi-select mode returns the checked rows to
 * the caller. onCreate reads the extras, wires the buttons and calls setList, which asks
 * getItemList for the rows. getItemList picks one builder method by list type, and that builder
 * sets the header text and returns ListItem rows filtered by the search prefix. As a side effect,
 * each builder also records the preselected position in the fields index or indexes, which setList
 * resets before the build and applies right after it. Search, clear and close all rebuild or leave
 * the list through setList or finish.
 */
package com.zalreren.localevents.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ListActivity extends Activity {
	/**
	 * The one list view on the screen; setList swaps in a new adapter on each search, and the
	 * submit handler reads its checked positions.
	 */
	ListView commonList;
	RelativeLayout layoutSubmit;
	Window thisWindow;
	/**
	 * list_type chooses the builder and header, selected_item holds the caller's current code or
	 * comma-separated codes (some builders rewrite an empty value to "0"), and list_param picks a
	 * sub-array or adds a leading row for the builders that take it.
	 */
	String list_type, selected_item, list_param;
	/**
	 * Stays false unless the extras carry key_is_multi_select; it decides the choice mode, whether
	 * the submit area shows, and whether builders write index or indexes.
	 */
	Boolean multi_select = false; 
	/**
	 * Position of the single preselected row, written by the builders as they scan and reset to 0
	 * by setList; 0 is used when nothing matches.
	 */
	int index = 0;
	/**
	 * Comma-separated row positions to check in multi-select mode, such as "0,3"; builders append
	 * to it and setList clears it before each build.
	 */
	String indexes = "";
	/**
	 * Holds this activity so the anonymous listeners, where this means the listener, can call
	 * setResult, finish and the page animation.
	 */
	Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the extras are checked, so the finish path below still has a
		// content view.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_list);
		
		// Declared final because the search listener needs its window token to hide the keyboard.
		final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		layoutSubmit = (RelativeLayout) findViewById(R.id.layoutSubmit);

		//Get list infos from previews activity
		Bundle extra = getIntent().getExtras();
		// Both the extras and the nested "list_info" bundle must exist; otherwise the screen
		// closes right away.
		if (extra != null && extra.getBundle("list_info") != null){
			Bundle bundle = extra.getBundle("list_info");
			
			// These two keys are read with toString and no null check, so the caller must always
			// supply them; the two keys below are optional.
			list_type = bundle.get("key_list_type").toString();
			selected_item = bundle.get("key_list_selected").toString();
			
			if(bundle.get("key_is_multi_select") != null)
				multi_select = bundle.getBoolean("key_is_multi_select");
			
			if(bundle.get("key_list_param") != null)
				list_param =  bundle.get("key_list_param").toString(); 
		}else{
			// Returning here stops setList from running with list_type still null.
			finish();
			return;
		}
			
		//Hide Submit button if list is not mulitselect
		if(!multi_select){
			// Without multi-select there is no submit control, so the area is removed from layout
			// entirely rather than just hidden.
			layoutSubmit.setVisibility(View.GONE);
		}else{
			RelativeLayout layoutCircleSubmit = (RelativeLayout) findViewById(R.id.layoutCircleSubmit);
			layoutCircleSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent resultIntent = new Intent();
					String names = "";
					String values = "";
					
					// The array can hold positions whose value is false (rows checked then
					// unchecked), which is why each entry's value is tested before use.
					SparseBooleanArray checked = commonList.getCheckedItemPositions();
					for (int i = 0; i < checked.size(); i++) {
						if(checked.valueAt(i)){
							View selectedView = null;
							// The row is rebuilt from the adapter instead of read from the visible
							// children, so rows scrolled off screen still give their name and
							// value.
							selectedView = commonList.getAdapter().getView(checked.keyAt(i), selectedView, commonList);
							// A separator goes in only once names already holds text; for checked
							// rows named "Rent" and "Sale" with values "4" and "7", names becomes
							// "Rent, Sale" and values becomes "4,7".
							names  += names.trim().length() > 0 ? ", " : "";
							names  += ((TextView) selectedView.findViewById(R.id.txtName)).getText();
							values += values.trim().length() > 0 ? "," : "";
							values += ((TextView) selectedView.findViewById(R.id.txtValue)).getText();
						}
					}
					
					// The caller gets names and values in one string joined by Helper._SEPERATOR,
					// and gets list_type back so it can tell which list answered.
					resultIntent.putExtra("key_list_selected", names + Helper._SEPERATOR +  values); 
	 				resultIntent.putExtra("key_list_type", list_type); 
	 				
	 				// The result has to be set before finish so it is delivered to the starting
	 				// activity.
	 				activity.setResult(Activity.RESULT_OK, resultIntent);
	 				activity.finish();
					
					//Add anim
		            Util.animPage(activity);
				}
			});		
		}

		// Must be assigned before setList, which sets its adapter and choice mode.
		commonList = (ListView) findViewById(R.id.commonList);
		// An empty search builds the complete list and applies the caller's preselection.
		setList("");
		
		//Search header
		final EditText searchText = (EditText) findViewById(R.id.txtSearch);
		searchText.setOnEditorActionListener(new OnEditorActionListener() {
			 @Override
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			        boolean handled = false;
			        // Only the keyboard's search action is handled; returning false for other
			        // actions leaves them to the default handling.
			        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			            // Rebuilding resets index and indexes and applies the preselection again,
			            // this time against the filtered rows.
			            setList(v.getText().toString().trim());
			            // thisWindow is assigned later in onCreate, but this callback can only
			            // fire on user input, after onCreate has finished.
			            thisWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			            inputMethodManager.hideSoftInputFromWindow(contentLayout.getWindowToken(), 0);
			            handled = true;
			        }
			        return handled;
			 	}
		});
					
		ImageView btnRemoveTxtSearch = (ImageView) findViewById(R.id.btnRemoveTxtSearch);
		btnRemoveTxtSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text and building with an empty search brings back every row.
				searchText.setText("");
				setList("");
			}
		});
		
		RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
		layoutCircleClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes with no result set, so the caller gets the default cancel result.
				finish();
				//Add anim
	            Util.animPage(activity);
			}
		});		
		
		//Hide search if list is less than 14 in items
		if(commonList.getAdapter().getCount() < 14){
			final LinearLayout textSearchLayout = (LinearLayout) findViewById(R.id.textSearchLayout);
			textSearchLayout.setVisibility(View.GONE);
		}
			
		// Keeps the keyboard closed when the screen opens, even though the search field may take
		// focus.
		thisWindow = getWindow();
		thisWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	    // Runs last, after all the views it resizes have been found.
	    setFontSize();
	}
	
	/**
     * Set application font size
     */
	private void setFontSize(){
    	// Font sizes are shared through the application object as a table keyed by
    	// FontSizes.names.
    	final MyApplication appSession = (MyApplication) this.getApplication();
    	Hashtable fontSizes = appSession.getFontSizes();
    			
    	TextView txtListHeader = (TextView)findViewById(R.id.txtListHeader);
    	EditText txtSearch = (EditText)findViewById(R.id.txtSearch);
        	
    	//Set header and search text size
        txtListHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)fontSizes.get(FontSizes.names.page_header)));
        txtSearch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)fontSizes.get(FontSizes.names.text)));
    }
	
	/**
	 * Rebuilds the adapter for a search prefix, then applies the selection the builders recorded
	 * while making the rows.
	 */
	private void setList(String pSearch){
		
		//Apply list Adapter
		indexes = "";
		index = 0;
		// getItemList runs while this argument is evaluated, so index and indexes are filled
		// before the choice logic below reads them.
		CustomList adapter = new CustomList(this, getItemList(pSearch), list_type, multi_select);
		commonList.setAdapter(adapter);
		
		if(multi_select){
			// Multiple choice mode makes clicks toggle check state and lets the submit handler
			// read getCheckedItemPositions.
			commonList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			
			//Auto select for multi select list items
			if(indexes.trim().length() > 0){
				// Each token is a row position written by a builder; for indexes "0,3" rows 0 and
				// 3 start checked.
				String[] selectedItems = indexes.split(",");
				for (String listIndex: selectedItems) {
					commonList.setItemChecked(Integer.parseInt(listIndex), true);
				}
			}
			
			//set onClick
			commonList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					//If "All" is selected
					if (position == 0) {
						// Clears every row, including row 0 itself, before row 0 is checked again
						// on its own.
						for (int i = 0; i < commonList.getCount(); i++) {
							commonList.setItemChecked(i, false);
						}
						commonList.setItemChecked(0, true);
					} else {
						// Choosing any other row drops row 0. If no row is left checked, row 0 is
						// checked again so the list is never left empty.
						if (commonList.getCheckedItemCount() > 0)
							commonList.setItemChecked(0, false);
						else
							commonList.setItemChecked(0, true);
					}		
				}
			});
			
		}else{
			//Manual select for non multi select list items
			commonList.setItemChecked(index, true);
			// Also scrolls the list so the checked row is in view.
			commonList.setSelection(index);
		}
	}
	
	/**
	 * Chooses the builder by comparing list_type to each enum name, ignoring case, and sets the
	 * matching header; an unknown type leaves the header as it was and returns an empty array.
	 */
	private ListItem[] getItemList(String pSearchText){
		ListItem[] items = {};
		TextView txtListHeader = (TextView) findViewById(R.id.txtListHeader);
		
		if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_LOCATION_TYPE.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_location_type));
			items = getLocationType(pSearchText);
		}
		else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_LANGUAGE.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_language));
			items = getLanguages(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_COUNTRY.toString())==0){ //LIST_COUNTRY
			txtListHeader.setText(getResources().getString(R.string.header_list_country));
			items = getCountries(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_NATIONALITY.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_nationality));
			// Nationality reuses the country builder, which picks its leading row's label by
			// list_type.
			items = getCountries(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_DISTANCE.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_distance));
			items = getDistances(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_NEWS_CATEGORY.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_news_category));
			items = getNewsCategory(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_HOUSING_CATEGORY.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_housing_category));
			// list_param picks which housing sub-array is shown.
			items = getHousingCategory(pSearchText, list_param);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_HOUSING_POSTEDBY.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_housing_postedby));
			items = getHousingPostedBy(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_HOUSING_SIZE_STANDARD.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_housing_size_standard));
			items = getHousingSizeStandard(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_HOUSING_TYPE.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_housing_type));
			items = getHousingType(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_JOBS_CATEGORY.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_jobs_category));
			items = getJobsCategory(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_EMPL_TYPE.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_employment_type));
			items = getEmplymentType(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_WISHLIST.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_wishlist_type));
			items = getWishlistType(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_GENDER.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_gender_type));
			items = getGenderList(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_ADS_CATEGORY.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_ads_category));
			items = getAdsCategory(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_ADS_SUB_CATEGORY.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_ads_sub_category));
			// list_param picks which ads sub-category array is shown.
			items = getAdsSubCategory(pSearchText, list_param);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_ADS_PRODUCT_TYPE.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_ads_product_type));
			items = getAdsProductType(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_PROMOTION_CATEGORY.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_promo_category));
			items = getPromoCategory(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_INBOX_ITEM_CATEGORY_TYPE.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_inbox_category));
			items = getInboxItemCategory(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_INBOX_MESSGE_TYPE.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_inbox_message_type));
			items = getInboxMessageType(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_SYSTEM_MESSAGEG_TYPE.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_system_message_type));
			items = getContactUsMessageType(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_RSS_CHANNEL_SOURCE_TYPE.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_rss_sources));
			items = getRssChannelSources(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_RSS_LANGUAGE_TYPE.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_rss_languges));
			items = getRssChannelLanguages(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_RSS_COUNTRY.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_country));
			items = getRssChannelCountries(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_MY_POSTS_STATUS.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_my_post_status));
			items = getMyPostsStatus(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_MY_POST_CATEGORY.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_my_post_category));
			items = getMyPostsCategory(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_APP_LANGUAGE.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_language));
			items = getAppLanguages(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_YES_NO.toString())==0){
			// The yes/no list has no header text.
			txtListHeader.setText("");
			items = getYesNo(pSearchText, list_param);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_FONT_SIZE.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.app_font_size));
			items = getFontSize(pSearchText);
		}else if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_EVENT_CATEGORY.toString())==0){
			txtListHeader.setText(getResources().getString(R.string.header_list_event_category));
			items = getEventsCategory(pSearchText);
		}
		
		return items;
	}

	/**
	 * Pairs each label with the code at the same index in the two resource arrays, so the code
	 * array must be at least as long as the label array.
	 */
	private ListItem[] getLocationType(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.event_location_type);
		String[] item_code = getResources().getStringArray(R.array.event_location_type_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 // The match is tested before the search filter, so index is the row's position in the
			 // full array.
			 if(item_code[i].compareToIgnoreCase(selected_item.trim())==0){
				 item.setSelected(true);
				 index = i;
			 }
			 
			 // An empty search keeps every row, because any string starts with the empty string;
			 // otherwise the match is a case-insensitive prefix on the label.
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase().trim()))){
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Lists yes/no choices, optionally behind a "please select" row, and adds every row whatever
	 * the search text is.
	 */
	private ListItem[] getYesNo(String pSearchText, String pParam){
		String[] item_text = getResources().getStringArray(R.array.yes_no);
		String[] item_code = getResources().getStringArray(R.array.yes_no_index);
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		ListItem item;
		int addIndex = 0; 
		
		//Add Please select option
		if(pParam == null || "0".equals(pParam)){
			item = new ListItem();
			item.setResourceId(0);
			item.setName(activity.getResources().getString(R.string.please_select_option));	
			item.setValue("-1");
			items.add(item);
			
			// Shifts the later positions by one for the leading row; a match at array position 1
			// gives index 2.
			addIndex = 1;
		}
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(item_code[i].compareToIgnoreCase(selected_item.trim())==0){
				 item.setSelected(true);
				 index = i + addIndex;
			 }
			 
			 items.add(item);
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Every font size row is added whatever the search text is, so the positions always match the
	 * array.
	 */
	private ListItem[] getFontSize(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.font_size);
		String[] item_code = getResources().getStringArray(R.array.font_size_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(item_code[i].compareToIgnoreCase(selected_item.trim())==0){
				 item.setSelected(true);
				 index = i;
			 }
			 
			 items.add(item);
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Builds the same way as the location list, from the app language name and code arrays.
	 */
	private ListItem[] getAppLanguages(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.app_languages);
		String[] item_code = getResources().getStringArray(R.array.app_languages_code);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(item_code[i].compareToIgnoreCase(selected_item.trim())==0){
				 item.setSelected(true);
				 index = i;
			 }
			 
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase().trim()))){
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Builds the RSS source list from application data, with a leading row of value "0"; the
	 * counter i tracks each row's real position in the filtered list.
	 */
	private ListItem[] getRssChannelSources(String pSearchText){
		final MyApplication appSession = (MyApplication) this.getApplication();
		// The table maps source keys to display names, and the key list sets the row order, since
		// a Hashtable has no order of its own.
		Hashtable<String, String> appLanguages = appSession.getRSSChannelSources();
		List<String> appLanguagesKey = appSession.getRSSChannelSourcesKey();
	
		int i=0;
		List<ListItem> items = new ArrayList<ListItem>();
		ListItem item = new ListItem();
		item.setResourceId(0);
		item.setName(activity.getResources().getString(R.string.select_source_channel));
		item.setValue("0");
		// An empty selection becomes "0", so the leading row starts checked.
		if(selected_item.trim().length() == 0){
			selected_item = "0"; //Select all by default
		}
		// In multi-select the selection may hold several codes, such as "0,12,15".
		String[] select_items = selected_item.split(",");
		
		for (String key: select_items) {
			if("0".compareToIgnoreCase(key.trim())==0){
   				 // i is still 0 here, so a "0" token makes indexes exactly "0", marking the
   				 // leading row.
   				 indexes = "" + i;
   			 }
   		}	
			
		items.add(item);
		i++;
		
		for (String key: appLanguagesKey) {
			// A source keyed "0" is skipped because the leading row already stands for that value.
			if( key.compareToIgnoreCase("0") != 0){
				item = new ListItem();
				item.setResourceId(0);
				item.setName(appLanguages.get(key));
				item.setValue(key);
				
				if(pSearchText.trim()=="" || (appLanguages.get(key).toLowerCase().startsWith(pSearchText.toLowerCase().trim()))){
					// Every selected code is compared with this key; in multi-select the position
					// goes into indexes, otherwise the row is marked and index is set.
					for (String k: select_items) {
						 if(key.compareToIgnoreCase(k.trim())==0){
							 if(multi_select){ 
								indexes += indexes.trim().length() > 0 ? "," : "";
			   					indexes += i; 
							 }else{ 
							 	item.setSelected(true);
							 	index = i;
							 }
						 }
					}
					items.add(item);
					// i goes up only for rows that are added, so recorded positions match the
					// filtered list; with keys "5","9","12" and "9" filtered out, key "12" gets
					// position 2.
					i++;
				} 
			}
				
		}
			
		ListItem[] items_array = items.toArray(new ListItem[items.size()]);
		return items_array;
	}
	
	/**
	 * Builds the RSS language list with a leading row whose value is the empty string and whose
	 * label is stored in the same table under the empty key.
	 */
	private ListItem[] getRssChannelLanguages(String pSearchText){
		final MyApplication appSession = (MyApplication) this.getApplication();
		Hashtable<String, String> appLanguages = appSession.getRSSChannelLanguages();
		List<String> appLanguagesKey = appSession.getRSSChannelLanguagesKey();
	
		int i=0;
		List<ListItem> items = new ArrayList<ListItem>();
		ListItem item = new ListItem();
		item.setResourceId(0);
		item.setName((String)appSession.getRSSChannelLanguages().get(""));
		item.setValue("");
		
		//If "All is selected
		if("".compareToIgnoreCase(selected_item.trim())==0){
			 item.setSelected(true);
			 index = i;
		}
		
		items.add(item);
		i++;
		
		for (String key: appLanguagesKey) {
			if( key.compareToIgnoreCase("") != 0){
				item = new ListItem();
				item.setResourceId(0);
				item.setName(appLanguages.get(key));
				item.setValue(key);
				 
				// The match is tested before the filter, but i counts only added rows, so a
				// matched row that the search hides can leave index on the next visible row.
				if(key.compareToIgnoreCase(selected_item.trim())==0){
					 item.setSelected(true);
					 index = i;
				 }
				 
				if(pSearchText.trim()=="" || (appLanguages.get(key).toLowerCase().startsWith(pSearchText.toLowerCase().trim()))){
					items.add(item);
					i++;
				}
			}
				
		}
			
		ListItem[] items_array = items.toArray(new ListItem[items.size()]);
		return items_array;
	}
	
	/**
	 * Builds the same way as the RSS language list, but takes the leading row's label from a
	 * string resource.
	 */
	private ListItem[] getRssChannelCountries(String pSearchText){
		final MyApplication appSession = (MyApplication) this.getApplication();
		Hashtable<String, String> appLanguages = appSession.getRSSCountries();
		List<String> appLanguagesKey = appSession.getRSSCountriesKey();
	
		int i=0;
		List<ListItem> items = new ArrayList<ListItem>();
		ListItem item = new ListItem();
		item.setResourceId(0);
		item.setName(activity.getResources().getString(R.string.select_country));
		item.setValue("");
		
		//If "All is selected
		if("".compareToIgnoreCase(selected_item.trim())==0){
			 item.setSelected(true);
			 index = i;
		}
		
		items.add(item);
		i++;
		
		for (String key: appLanguagesKey) {
			if( key.compareToIgnoreCase("") != 0){
				item = new ListItem();
				item.setResourceId(0);
				item.setName(appLanguages.get(key));
				item.setValue(key);
				 
				if(key.compareToIgnoreCase(selected_item.trim())==0){
					 item.setSelected(true);
					 index = i;
				 }
				 
				if(pSearchText.trim()=="" || (appLanguages.get(key).toLowerCase().startsWith(pSearchText.toLowerCase().trim()))){
					items.add(item);
					i++;
				}
			}
				
		}
			
		ListItem[] items_array = items.toArray(new ListItem[items.size()]);
		return items_array;
	}
	
	/**
	 * Builds a single-select list from paired arrays, with the match tested before the search
	 * filter.
	 */
	private ListItem[] getHousingPostedBy(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.housing_postedby);
		String[] item_code = getResources().getStringArray(R.array.housing_postedby_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(item_code[i].compareToIgnoreCase(selected_item.trim())==0){
				 item.setSelected(true);
				 index = i;
			 }
			
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase().trim()))){
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Here the selection is compared untrimmed and the search text is used untrimmed, unlike the
	 * location and language lists.
	 */
	private ListItem[] getHousingSizeStandard(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.housing_size_standard);
		String[] item_code = getResources().getStringArray(R.array.housing_size_standard_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(item_code[i].compareToIgnoreCase(selected_item)==0){
				 item.setSelected(true);
				 index = i;
			 }
			
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Built the same way as the size standard list, from the housing type arrays.
	 */
	private ListItem[] getHousingType(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.housing_type);
		String[] item_code = getResources().getStringArray(R.array.housing_type_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(item_code[i].compareToIgnoreCase(selected_item)==0){
				 item.setSelected(true);
				 index = i;
			 }
			
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Chooses one of three housing category array pairs by param "1", "2" or "3"; any other param
	 * gives an empty list.
	 */
	private ListItem[] getHousingCategory(String pSearchText, String pParam){
		String[] item_text;
		String[] item_code;
		
		List<ListItem> items = new ArrayList<ListItem>();
		ListItem[] items_array;
		ListItem item;
		
		switch (pParam) {
			case "1":
				item_text = getResources().getStringArray(R.array.housing_rent_category);
				item_code = getResources().getStringArray(R.array.housing_rent_category_index);
				break;
			case "2":
				item_text = getResources().getStringArray(R.array.housing_sale_category);
				item_code = getResources().getStringArray(R.array.housing_sale_category_index);
				break;
			case "3":
				item_text = getResources().getStringArray(R.array.housing_other_category);
				item_code = getResources().getStringArray(R.array.housing_other_category_index);
				break;
			default:
				 return new ListItem[0];
		}
		
		// An empty or "0" selection becomes "0", which selects whichever row has code "0", if
		// there is one.
		if(selected_item.trim().length() == 0 || selected_item.trim().compareToIgnoreCase("0")==0){
			selected_item = "0"; //Select all by default
		}
		String[] select_items = selected_item.split(",");
		
		for (int i=0; i<item_text.length; i++ ) {
			item = new ListItem();
			item.setResourceId(0);
			item.setName(item_text[i]);
			item.setValue(item_code[i]);
			 
			if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				for (String key: select_items) {
					 // In multi-select the array position i is recorded, not a filtered position,
					 // so under a search it can point past the visible rows.
					 if(item_code[i].compareToIgnoreCase(key.trim())==0){
						 if(multi_select){ 
		   					indexes += indexes.trim().length() > 0 ? "," : ""; 
		   					indexes += i; 
						 }else{ 
		 				 	item.setSelected(true);
		 				 	index = i;
		 			 	 }
					 }
		   		 }
				 
				 items.add(item);
			 }
		}
		
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Builds the country list with each row's flag looked up as a drawable named after its code,
	 * plus an optional leading prompt row.
	 */
	private ListItem[] getCountries(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.countries);
		String[] item_code = getResources().getStringArray(R.array.countries_code);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		//Add select country for other than common screen
		if(list_param != null &&  list_param.compareToIgnoreCase("1") == 0){
			  item = new ListItem();
			  item.setResourceId(0);
			  
			  if(list_type.compareToIgnoreCase(MyEnums.ListTypes.LIST_NATIONALITY.toString())==0)
				  item.setName(getResources().getString(R.string.select_Nationality));
			  else
				  item.setName(getResources().getString(R.string.select_Country));
			  
			  items.add(item);
		}
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 // getIdentifier returns 0 when no drawable has that name, so such a country shows
			 // with no image resource.
			 int resID = getResources().getIdentifier(item_code[i], "drawable", "com.zalreren.localevents");
			 item.setResourceId(resID);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(item_code[i].compareToIgnoreCase(selected_item)==0){
				 item.setSelected(true);
				 if(list_param != null && list_param.compareToIgnoreCase("1") == 0){
					 // With the prompt row in front, array position 3 becomes row 4.
					 index = i + 1; //Increament due to select all countries
				 }else{
					 index = i;
				 }
			 }
			
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}

	/**
	 * Always starts with a "select language" row that has no value, so every match position is
	 * shifted by one.
	 */
	private ListItem[] getLanguages(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.languages);
		String[] item_code = getResources().getStringArray(R.array.languages_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		  
		//Add select language option
		item = new ListItem();
		item.setResourceId(0);
		item.setName(getResources().getString(R.string.select_language));
		items.add(item);
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(item_code[i].compareToIgnoreCase(selected_item)==0){
				 item.setSelected(true);
				 // The shift assumes the search keeps every row before the match.
				 index = i+1; //Increament due for defualt all language
			 }
			
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Single-select distance list from paired arrays, with the match tested before the filter.
	 */
	private ListItem[] getDistances(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.event_distance);
		String[] item_code = getResources().getStringArray(R.array.event_distance_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(item_code[i].compareToIgnoreCase(selected_item)==0){
				 item.setSelected(true);
				 index = i;
			 }
			
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * News categories can be single- or multi-select; an empty selection becomes "0", selecting
	 * the row whose code is "0".
	 */
	private ListItem[] getNewsCategory(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.news_category);
		String[] item_code = getResources().getStringArray(R.array.news_category_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		if(selected_item.trim().length() == 0)
			selected_item = "0"; //Select all by default
		
		String[] select_items = selected_item.split(",");
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 
				 for (String key: select_items) {
					 // A row can match more than one selected token only if codes repeat; each
					 // match appends its position again.
					 if(item_code[i].compareToIgnoreCase(key.trim())==0){
						 if(multi_select){ 
		   					indexes += indexes.trim().length() > 0 ? "," : ""; 
		   					indexes += i; 
						 }else{ 
		 				 	item.setSelected(true);
		 				 	index = i;
		 			 	 }
					 }
		   		 }
				 
				 items.add(item);
			 }
		}
		
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Built the same way as news categories, from the job category arrays.
	 */
	private ListItem[] getJobsCategory(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.jobs_category);
		String[] item_code = getResources().getStringArray(R.array.jobs_category_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		if(selected_item.trim().length() == 0)
			selected_item = "0"; //Select all by default
		
		String[] select_items = selected_item.split(",");
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 
				 for (String key: select_items) {
					 if(item_code[i].compareToIgnoreCase(key.trim())==0){
						 if(multi_select){ 
		   					indexes += indexes.trim().length() > 0 ? "," : ""; 
		   					indexes += i; 
						 }else{ 
		 				 	item.setSelected(true);
		 				 	index = i;
		 			 	 }
					 }
		   		 }
				 
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Built the same way as news categories, from the event category arrays.
	 */
	private ListItem[] getEventsCategory(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.event_category);
		String[] item_code = getResources().getStringArray(R.array.event_category_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		if(selected_item.trim().length() == 0)
			selected_item = "0"; //Select all by default
		
		String[] select_items = selected_item.split(",");
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 for (String key: select_items) {
					 if(item_code[i].compareToIgnoreCase(key.trim())==0){
						 if(multi_select){ 
		   					indexes += indexes.trim().length() > 0 ? "," : ""; 
		   					indexes += i; 
						 }else{ 
		 				 	item.setSelected(true);
		 				 	index = i;
		 			 	 }
					 }
		   		 }
				 items.add(item);
			 }
		}
		
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Here the selection test sits inside the filter, so a row hidden by the search is never
	 * marked; index still uses the array position.
	 */
	private ListItem[] getAdsCategory(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.buy_sell_category);
		String[] item_code = getResources().getStringArray(R.array.buy_sell_category_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 if(item_code[i].compareToIgnoreCase(selected_item)==0){
					 item.setSelected(true);
					 index = i;
				 }
				 items.add(item);
			 }
		}
		
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Chooses one of three sub-category array pairs by param "1", "2" or "3"; any other param
	 * gives an empty list with no default row.
	 */
	private ListItem[] getAdsSubCategory(String pSearchText, String pParam){
		String[] item_text;
		String[] item_code;
		
		List<ListItem> items = new ArrayList<ListItem>();
		ListItem[] items_array;
		ListItem item;
		
		switch (pParam) {
			case "1":
				item_text = getResources().getStringArray(R.array.sell_sub_category);
				item_code = getResources().getStringArray(R.array.sell_sub_category_index);
				break;
			case "2":
				item_text = getResources().getStringArray(R.array.service_sub_category);
				item_code = getResources().getStringArray(R.array.service_sub_category_index);
				break;
			case "3":
				item_text = getResources().getStringArray(R.array.buy_sub_category);
				item_code = getResources().getStringArray(R.array.buy_sub_category_index);
				break;
			default:
				 return new ListItem[0];
		}
		
		// The default row has value "0" and sits at position 0 ahead of every array row.
		ListItem itemDefault = new ListItem();
		 itemDefault.setResourceId(0);
		 itemDefault.setName(getResources().getString(R.string.please_add_sub_category));
		 itemDefault.setValue("0");
		 
		if(selected_item.trim().length() == 0 || selected_item.trim().compareToIgnoreCase("0") == 0){
			selected_item = "0"; //Select none by default
			// With no real selection, indexes "0" makes the default row start checked in
			// multi-select.
			indexes = "0";
		}
		
		//Add default
		items.add(itemDefault);
				 
		String[] select_items = selected_item.split(",");
		
		for (int i=0; i<item_text.length; i++ ) {
			item = new ListItem();
			item.setResourceId(0);
			item.setName(item_text[i]);
			item.setValue(item_code[i]);
			 
			if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 for (String key: select_items) {
					 if(item_code[i].compareToIgnoreCase(key.trim())==0){
						 //Position is shifted by the default item
						 if(multi_select){ 
		   					indexes += indexes.trim().length() > 0 ? "," : ""; 
		   					// Positions are array index plus one for the default row; array item 2
		   					// is recorded as 3.
		   					indexes += (i + 1); 
						 }else{ 
		 				 	item.setSelected(true);
		 				 	index = i + 1;
		 			 	 }
					 }
		   		 }
			
			 	items.add(item);
			}
		}
		
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Single-select employment types, with the match tested only on rows that pass the filter.
	 */
	private ListItem[] getEmplymentType(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.employment_type);
		String[] item_code = getResources().getStringArray(R.array.employment_type_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 if(item_code[i].compareToIgnoreCase(selected_item)==0){
					 item.setSelected(true);
					 index = i;
				 }
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Built the same way as news categories, from the promotion category arrays.
	 */
	private ListItem[] getPromoCategory(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.promotion_category);
		String[] item_code = getResources().getStringArray(R.array.promotion_category_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		if(selected_item.trim().length() == 0)
			selected_item = "0"; //Select all by default
		
		String[] select_items = selected_item.split(",");
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 for (String key: select_items) {
					 if(item_code[i].compareToIgnoreCase(key.trim())==0){
						 if(multi_select){ 
		   					indexes += indexes.trim().length() > 0 ? "," : ""; 
		   					indexes += i; 
						 }else{ 
		 				 	item.setSelected(true);
		 				 	index = i;
		 			 	 }
					 }
		   		 }
				 
				 items.add(item);
			 }
		}
		
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
		
	/**
	 * Single-select wish list types, with the match tested only on rows that pass the filter.
	 */
	private ListItem[] getWishlistType(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.wishlist_type);
		String[] item_code = getResources().getStringArray(R.array.wishlist_type_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 if(item_code[i].compareToIgnoreCase(selected_item)==0){
					 item.setSelected(true);
					 index = i;
				 }
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Single-select gender list, built like the wish list types.
	 */
	private ListItem[] getGenderList(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.user_gender);
		String[] item_code = getResources().getStringArray(R.array.user_gender_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 if(item_code[i].compareToIgnoreCase(selected_item)==0){
					 item.setSelected(true);
					 index = i;
				 }
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Single-select product types, built like the wish list types.
	 */
	private ListItem[] getAdsProductType(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.ads_product_type);
		String[] item_code = getResources().getStringArray(R.array.ads_product_type_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 if(item_code[i].compareToIgnoreCase(selected_item)==0){
					 item.setSelected(true);
					 index = i;
				 }
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Single-select inbox item categories, built like the wish list types.
	 */
	private ListItem[] getInboxItemCategory(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.inbox_item_type);
		String[] item_code = getResources().getStringArray(R.array.inbox_item_type_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 if(item_code[i].compareToIgnoreCase(selected_item)==0){
					 item.setSelected(true);
					 index = i;
				 }
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Single-select inbox message types, built like the wish list types.
	 */
	private ListItem[] getInboxMessageType(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.inbox_message_type);
		String[] item_code = getResources().getStringArray(R.array.inbox_message_type_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 if(item_code[i].compareToIgnoreCase(selected_item)==0){
					 item.setSelected(true);
					 index = i;
				 }
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	/**
	 * Single-select contact message types, built like the wish list types.
	 */
	private ListItem[] getContactUsMessageType(String pSearchText){
		String[] item_text = getResources().getStringArray(R.array.contactus_messge_type);
		String[] item_code = getResources().getStringArray(R.array.contactus_messge_type_index);
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 if(item_code[i].compareToIgnoreCase(selected_item)==0){
					 item.setSelected(true);
					 index = i;
				 }
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	private ListItem[] getMyPostsStatus(String pSearchText){
		// The labels come from string resources instead of arrays, and the first one is the prompt
		// row.
		String[] item_text = {getResources().getString(R.string.select_my_post_status),
							  getResources().getString(R.string.active),
							  getResources().getString(R.string.deactive),
							  getResources().getString(R.string.deleted)};
		
		// The codes pair with the labels above by position, so reordering one array without the
		// other mismatches values.
		String[] item_code = {"0","1","5","2"};
		
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 if(item_code[i].compareToIgnoreCase(selected_item)==0){
					 item.setSelected(true);
					 index = i;
				 }
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	private ListItem[] getMyPostsCategory(String pSearchText){
		String[] item_text = {getResources().getString(R.string.buySellHeader),
				  			  getResources().getString(R.string.housingHeader),
				  			  getResources().getString(R.string.jobsHeader),
				  			  getResources().getString(R.string.newsHeader),
				  			  getResources().getString(R.string.promotionHeader),};
		
		// Codes come from the ItemCategoy enum values turned into strings, in the same order as
		// the labels.
		String[] item_code = {"" + MyEnums.ItemCategoy.Ads.getValue(),
							  "" + MyEnums.ItemCategoy.Housing.getValue(),
							  "" + MyEnums.ItemCategoy.Job.getValue(),
							  "" + MyEnums.ItemCategoy.News.getValue(),
							  "" + MyEnums.ItemCategoy.Promotion.getValue()};
		
		ListItem item;
		ListItem[] items_array;
		
		List<ListItem> items = new ArrayList<ListItem>();
		
		//Add non selected option
		item = new ListItem();
		item.setResourceId(0);
		item.setName(getResources().getString(R.string.select_my_post_category));
		// The prompt row's value "0" is not part of the code array, so a "0" selection never marks
		// a row and index stays 0, which is this row.
		item.setValue("0");
		items.add(item);
		
		for (int i=0; i<item_text.length; i++ ) {
			 item = new ListItem();
			 item.setResourceId(0);
			 item.setName(item_text[i]);
			 item.setValue(item_code[i]);
			 
			 if(pSearchText.trim()=="" || (item_text[i].toLowerCase().startsWith(pSearchText.toLowerCase()))){
				 if(item_code[i].compareToIgnoreCase(selected_item)==0){
					 item.setSelected(true);
					 index = i + 1; //Position is shifted by the non selected option
				 }
				 items.add(item);
			 }
		}
		items_array = items.toArray(new ListItem[items.size()]);
		
		return items_array;
	}
	
	//Hide keyboard when anywhere clicked insed list page
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger lift with a focused view is handled; every other event goes straight to
		// the normal dispatch.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			View v = getCurrentFocus();
			if (v != null) {
				// The event is dispatched first so any focus change caused by this touch can be
				// seen.
				boolean ret = super.dispatchTouchEvent(ev);

				//Focused view after dispatch, falling back to the previous one
				View w = getCurrentFocus();
				// If focus was lost during dispatch, the earlier view stands in for the checks
				// below.
				if (w == null)
					w = v;

				// When focus stayed on the same view, a lift inside that view's window bounds
				// keeps the keyboard open.
				if (w.equals(v)) {
					Rect rect = new Rect();
					int scrcoords[] = new int[2];
					v.getLocationInWindow(scrcoords);
					// Bounds are built from the view's origin in the window plus its size.
					rect.set(scrcoords[0], scrcoords[1], scrcoords[0] + v.getWidth(), scrcoords[1] + v.getHeight());
					// These are the event coordinates as received by the activity, compared with
					// the view's position in the window.
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					if (rect.contains(x, y))
						return ret;
				} else if (w instanceof EditText) {
					return ret;
				}

				// Any other lift hides the keyboard and clears focus, and the dispatch result is
				// still returned.
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(w.getWindowToken(), 0);
				w.clearFocus();
				return ret;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
    protected void onRestart() { 
		// Coming back to this screen hides any keyboard left open.
		super.onRestart();
		
		//Hide soft keyboard so its not present on the screen
		Util.hideSoftKeyboard(this);
    }
	
	/**
	 * Only a "destroyed" marker is written to the saved state.
	 */
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		//Super is not called
    	savedInstanceState.putInt("destroyed", 1);
    }
	
	/**
	 * A restore after the activity was destroyed restarts the whole application instead of
	 * rebuilding this list from saved state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		
		//Restart application
		Util.restartApplication(this);	
	}
}

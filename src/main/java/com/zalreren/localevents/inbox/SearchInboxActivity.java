/*
 * Lets the user edit inbox search filters and hands them back to the calling screen. The filters
 * are a message type, an item category and a from/to date range. onCreate reads the current
 * filters from the nested "search_info" bundle and shows them. The two dropdown buttons open
 * ListActivity under request code 160, and the date fields open DatePickerActivity under request
 * code 90. onActivityResult writes each picked value back into the fields and views. Submit checks
 * the date range and returns RESULT_OK with four extras, while close returns RESULT_CANCELED.
 */
package com.zalreren.localevents.inbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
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
import com.zalreren.localevents.general.DatePickerActivity;
import com.zalreren.localevents.util.MyEnums.ListTypes;
import com.zalreren.localevents.util.MyEnums.SettingNameId;
import com.zalreren.localevents.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class SearchInboxActivity extends Activity  {
	/**
	 * Kept so the anonymous listeners can pass the activity to Util helpers, since inside them
	 * `this` is the listener.
	 */
	Activity activity = this;
	
	// All Views
	TextView txtMessageType;
	/**
	 * The dropdown buttons show display labels, while the selected* fields hold the matching codes
	 * from the *_index arrays.
	 */
	Button ddlMessageType;
	RelativeLayout layoutMessageType;
	Button ddlInboxItemCategory;
	EditText txtFromDate;
	EditText txtToDate;
    TextView txtError;
    RelativeLayout  layoutCircleClose,layoutCircleSubmit;
    ImageView imgMessageTypeReset;
    ImageView imgInboxItemCategoryReset;
    ImageView imgDateReset1;
    ImageView imgDateReset2;
    	
	// All Values
	String selectedMessageType;
	/**
	 * Like selectedMessageType, this holds a code from an index array, not a label, and it is the
	 * value returned by submitSearch.
	 */
	String selectedItemCategoryType;
	/**
	 * Tells onActivityResult which date field opened the picker: 1 means the from field, any other
	 * value means the to field. Both fields use the same request code 90.
	 */
	int CALENDAR_NUM = 0;
	/**
	 * Positions found in an index array and reused on the matching label array.
	 */
	int messageType_pos = 0, itemCategory_pos = 0;
    
    // App Global Variables
 	MyApplication appSession;
 	/**
 	 * Maps FontSizes.names keys to Integer sizes in dip, which setFontSize unboxes.
 	 */
 	Hashtable sizes;
    
    // Override methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
        
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_search_inbox);
        
        // Setup configs
		appSession = (MyApplication) this.getApplication();
		sizes = appSession.getFontSizes();
		
		// The app language is applied from the stored setting before any views are looked up.
		DBOperationSettingNameValue db_names = new DBOperationSettingNameValue(activity.getApplicationContext());
		Util.checkAppLanguage(this, db_names.getValue(SettingNameId.LocallyLanguage.getValue()));
		
		// Reference items
        ddlMessageType = (Button) findViewById(R.id.ddlMessageType);
        ddlInboxItemCategory = (Button) findViewById(R.id.ddlInboxItemCategory);
        layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleSubmit = (RelativeLayout) findViewById(R.id.layoutCircleSubmit);

        txtFromDate = (EditText) findViewById(R.id.txtFromDate);
		txtToDate = (EditText) findViewById(R.id.txtToDate);
        txtError = (TextView) findViewById(R.id.txtError);
        layoutMessageType = (RelativeLayout) findViewById(R.id.layoutMessageType);
        
        // Setup items for submission
        setSearchItems();
        
        // get the search info and push them to the UI elements
     	Bundle search_info = getIntent().getExtras();
     	// Both the extras and the nested bundle must exist. Otherwise finish() is called without
     	// setResult, so the caller gets the default canceled result, but the rest of onCreate
     	// still runs.
     	if(search_info != null && search_info.get("search_info") != null){
     		// Message Types
     		selectedMessageType = ((Bundle)search_info.get("search_info")).getString("searchMessageType");
     		// The code's position in inbox_message_type_index picks the label at the same position
     		// in inbox_message_type. For example, a code at index 2 shows label 2, so the two
     		// arrays must stay in the same order.
     		messageType_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.inbox_message_type_index), selectedMessageType);
     		ddlMessageType.setText(getResources().getStringArray(R.array.inbox_message_type)[messageType_pos]);
     		
     		// Item Category Types
     		selectedItemCategoryType = ((Bundle)search_info.get("search_info")).getString("searchItemCategoryType");
     		itemCategory_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.inbox_item_type_index), selectedItemCategoryType);
     		ddlInboxItemCategory.setText(getResources().getStringArray(R.array.inbox_item_type)[itemCategory_pos]);

     		// Start Date
     		txtFromDate.setText(((Bundle)search_info.get("search_info")).getString("startDate"));

     		// End Date
         	txtToDate.setText(((Bundle)search_info.get("search_info")).getString("endDate"));

        } else {
        	finish();
        }
     	
     
     	// Clearing a date also hides the range error, because an empty field can no longer make
     	// the range invalid.
     	imgDateReset1 =(ImageView)findViewById(R.id.imgDateReset1);
     	imgDateReset1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtFromDate.setText("");
				txtError.setVisibility(View.GONE);
			}
		});
     	imgDateReset2 =(ImageView)findViewById(R.id.imgDateReset2);
     	imgDateReset2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtToDate.setText("");
				txtError.setVisibility(View.GONE);
			}
		});
     	
     	// Add a listener to the from date field
        txtFromDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// this action is came from fromDate and set the value in our fromDate editText according to required format
				CALENDAR_NUM = 1;
				Intent date_picker = new Intent(SearchInboxActivity.this, DatePickerActivity.class);
				date_picker.putExtra("SELECTED_DATE", txtFromDate.getText().toString().trim());
				date_picker.putExtra("TODAY_MAX", true); // today is the maximum date
				// Request code 90 is shared with the to field, and CALENDAR_NUM tells the two
				// apart.
				startActivityForResult(date_picker, 90);
				
				Util.animPage(activity);
        	}
        });	
        
        // Add a listener to the to date field
        txtToDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
    			// this action is called from txtToDate and set the value in our txtToDate edittext according to required format. 
				CALENDAR_NUM = 2;
				Intent date_picker = new Intent(SearchInboxActivity.this, DatePickerActivity.class);
				date_picker.putExtra("SELECTED_DATE", txtToDate.getText().toString().trim());
				date_picker.putExtra("TODAY_MAX", true); // today is the maximum date
				startActivityForResult(date_picker, 90);
				
				Util.animPage(activity);
        	}
        });
        
        // Hide keyboard
 		Util.hideSoftKeyboard(activity);
 			
 		// Font sizes are applied last, once every view exists.
 		setFontSize();
    }
    
    /**
     * Looks the views up again into locals that shadow the fields. It sizes the header with
     * page_header, the labels, buttons and date fields with text, and the error with text_smaller.
     * A key missing from sizes unboxes null and throws a NullPointerException.
     */
    private void setFontSize() {
        TextView txtFilterHeader = (TextView)findViewById(R.id.txtFilterHeader);
        TextView txtMessageType = (TextView)findViewById(R.id.txtMessageType);
        Button ddlMessageType = (Button) findViewById(R.id.ddlMessageType);
        TextView txtCategory = (TextView)findViewById(R.id.txtCategory);
        Button ddlInboxItemCategory = (Button) findViewById(R.id.ddlInboxItemCategory);
        TextView txtDate = (TextView)findViewById(R.id.txtDate);
        EditText txtFromDate = (EditText) findViewById(R.id.txtFromDate);
		EditText txtToDate = (EditText) findViewById(R.id.txtToDate);
        TextView txtError = (TextView) findViewById(R.id.txtError);

        
		txtFilterHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.page_header));
        
        txtMessageType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
        ddlMessageType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
        
        txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
        ddlInboxItemCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
        
        txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
        txtFromDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
        txtToDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
        
		txtError.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));
    }
    
    // Custom Implementation methods
    private void setSearchItems() {
    
    	// Set up reset button listeners
    	setResetButtons();
    	
    	// Message type click listener
        ddlMessageType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMessageType();
			}
		});
        
        // Item category click listener
        ddlInboxItemCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItemCategoryType();
			}
		});
        
        // Close click listener
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without extras, so the caller receives no filter values.
				setResult(RESULT_CANCELED);
		        finish();
		        
		        Util.animPage(activity);
			}
		});
        layoutCircleSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	submitSearch();
            }
        });

    }
    
    /**
     * If the range is invalid, the screen stays open with the error showing. On success, the extra
     * names match those onCreate reads from the nested search_info bundle, and the dates go back
     * exactly as typed, without re-formatting.
     */
    private void submitSearch() {
 		if (isValid()) {

 			// Return to last activity
 			Intent result = new Intent();
 			result.putExtra("searchMessageType", selectedMessageType);
 			result.putExtra("searchItemCategoryType", selectedItemCategoryType);
 			result.putExtra("startDate", txtFromDate.getText().toString());
 			result.putExtra("endDate", txtToDate.getText().toString());
 			setResult(RESULT_OK, result);
 	        finish();
 	        
 	        Util.animPage(activity);
 		}
     }
    
 // on Message Type selection listener (list pop up)
    private void selectMessageType() {
		Bundle list_info = new Bundle();
		
		// ListActivity echoes key_list_type back, which is how onActivityResult tells this list
		// from the category list under the shared code 160.
		list_info.putString("key_list_type", ListTypes.LIST_INBOX_MESSGE_TYPE.toString());
		// The current code is sent as key_list_selected.
		list_info.putString("key_list_selected", selectedMessageType);
		
		Intent i_appointment_now = new Intent(this, ListActivity.class);
		i_appointment_now.putExtra("list_info", list_info);
		startActivityForResult(i_appointment_now, 160);
		Util.animPage(activity);
    }
    
    
    // on Item Category Type selection listener (list pop up)
    private void selectItemCategoryType() {
		Bundle list_info = new Bundle();
		
		list_info.putString("key_list_type", ListTypes.LIST_INBOX_ITEM_CATEGORY_TYPE.toString());
		list_info.putString("key_list_selected", selectedItemCategoryType);
		
		Intent i_appointment_now = new Intent(this, ListActivity.class);
		i_appointment_now.putExtra("list_info", list_info);
		startActivityForResult(i_appointment_now, 160);
		Util.animPage(activity);
    }
    
    /**
     * Fails only when both dates are filled in, both parse, and the from date is strictly later
     * than the to date. For example, a from date one day after the to date shows the error and
     * returns false. An empty field or an unparsable text returns true.
     */
    private boolean isValid() {
    	boolean res = true;
    	
    	// Range Date
		if(txtFromDate.getText().toString().trim().length() != 0 && txtToDate.getText().toString().trim().length() != 0){
			// MMM month names are parsed using the device's default locale.
			SimpleDateFormat curFormater = new SimpleDateFormat("dd-MMM-yyyy");
			Date dateFrom, dateTo;
			try {
				dateFrom = curFormater.parse(txtFromDate.getText().toString());
				dateTo = curFormater.parse(txtToDate.getText().toString());
				// after() is strict, so equal from and to dates pass.
				if(dateFrom.after(dateTo)){
					txtError.setVisibility(View.VISIBLE);
					res = false;
				}
			} catch (ParseException e) {
				// unparsable dates are not treated as an invalid range
			}
		}
    	
    	
    	return res;			
    }
    
    // reset listeners
    private void setResetButtons(){
    	// Each reset sets the code and the label to element 0 of their arrays, so position 0 acts
    	// as the default filter.
    	imgMessageTypeReset = (ImageView)findViewById(R.id.imgMessageTypeReset);
    	imgMessageTypeReset.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	    		selectedMessageType = getResources().getStringArray(R.array.inbox_message_type_index)[0];
	    		ddlMessageType.setText(getResources().getStringArray(R.array.inbox_message_type)[0]);
			}
		});    	
    	
    	imgInboxItemCategoryReset = (ImageView)findViewById(R.id.imgInboxItemCategoryReset);
    	imgInboxItemCategoryReset.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	    		selectedItemCategoryType = getResources().getStringArray(R.array.inbox_item_type_index)[0];
	    		ddlInboxItemCategory.setText(getResources().getStringArray(R.array.inbox_item_type)[0]);
			}
		});
    }
    
    // Override Fire events
    @Override 
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	
 		View viewOld, viewNew;
 		
         // Acts only on ACTION_UP while a view has focus. The event is dispatched first so child
         // views can move focus, and then the focus before and after is compared.
         if (ev.getAction() == MotionEvent.ACTION_UP){ 
             viewOld = getCurrentFocus(); 
             if (viewOld != null){ 
                 boolean retft = super.dispatchTouchEvent(ev); 
                 // If nothing has focus after dispatch, the previously focused view is used for
                 // the checks below.
                 viewNew = getCurrentFocus(); 
                 if (viewNew == null)
                     viewNew = viewOld;                

                 if (viewNew.equals(viewOld)){ 
                     Rect outRect = new Rect();                  
                     int[] coordinates = new int[2];                 
                     viewOld.getLocationOnScreen(coordinates);                   
                     // The bounds are built in screen coordinates to match getRawX/getRawY. A
                     // touch inside the still-focused field keeps its keyboard.
                     outRect.set(coordinates[0], coordinates[1], coordinates[0] + viewOld.getWidth(), coordinates[1] + viewOld.getHeight());                 
     
                     int x = (int)ev.getRawX();                 
                     int y = (int)ev.getRawY();                 
                     if(outRect.contains(x, y)) 
                         return retft; 
                 }else if (viewNew instanceof EditText) 
                     return retft; 
     
                 // Touch ended outside the focused field: hide keyboard and drop focus
                 InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
                 // Any other case, such as a touch outside the focused field on a non-text area,
                 // hides the keyboard and clears focus.
                 inputMethodManager.hideSoftInputFromWindow(viewNew.getWindowToken(), 0); 
                 viewNew.clearFocus();

                 return retft; 
             } 
     
         } 
         return super.dispatchTouchEvent(ev); 
     }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only RESULT_OK results are applied, so a cancelled picker leaves the fields unchanged.
    	if(resultCode == RESULT_OK){
        	switch (requestCode) {
        	case 90: // Date picker
    			if(CALENDAR_NUM == 1){ // for 1st(from)calendar
    				// The picker returns the date as text under the same SELECTED_DATE key that
    				// was sent to it.
    				txtFromDate.setText(data.getExtras().getString("SELECTED_DATE"));
    			}else{ // for 2nd(to) calendar
    				txtToDate.setText(data.getExtras().getString("SELECTED_DATE"));
    			}
    			txtError.setVisibility(View.GONE);
        	break;
        		
        	case 160:
        		String listType = data.getExtras().getString("key_list_type");
        		// The selection is split on Helper._SEPERATOR, and element 1 is taken as the code.
        		// A value with fewer than two parts would throw here.
        		String[] listItemString = data.getExtras().getString("key_list_selected").split(Helper._SEPERATOR);
        		// The echoed list type is matched without regard to case to choose which filter to
        		// update.
        		if (listType.compareToIgnoreCase(ListTypes.LIST_INBOX_MESSGE_TYPE.toString()) == 0) {
        			selectedMessageType = listItemString[1];
            		// The same index-to-label lookup as in onCreate, so the button shows the label
            		// at the code's position.
            		messageType_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.inbox_message_type_index), selectedMessageType);
            		ddlMessageType.setText(getResources().getStringArray(R.array.inbox_message_type)[messageType_pos]);
        		} else if (listType.compareToIgnoreCase(ListTypes.LIST_INBOX_ITEM_CATEGORY_TYPE.toString()) == 0) {
        			selectedItemCategoryType = listItemString[1];
            		itemCategory_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.inbox_item_type_index), selectedItemCategoryType);
            		ddlInboxItemCategory.setText(getResources().getStringArray(R.array.inbox_item_type)[itemCategory_pos]);
        		}
        	break;
        	}
    	}
    }
    
    @Override
 	protected void onRestart() {
 		super.onRestart();
 		
 		// Hide keyboard
 		Util.hideSoftKeyboard(activity);
 	}
    
    @Override
 	public void onSaveInstanceState(Bundle outState) {
 		// Saves only a "destroyed" marker; no filter values are saved.
 		outState.putInt("destroyed", 1);
 	}
 	
 	@Override
 	protected void onRestoreInstanceState(Bundle savedInstanceState) {
 		super.onRestoreInstanceState(savedInstanceState);
 		// Runs only when the activity is recreated from saved state, which happens after onCreate.
 		// Instead of restoring the fields, it restarts the application through Util.
 		Util.restartApplication(this);
 	}
}

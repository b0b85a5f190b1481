/*
 * Shows the user's inbox as a list loaded page by page from a SOAP service, with filters from a
 * search screen, more pages loaded while scrolling, and bulk deletion of checked items. onCreate
 * wires the controls and calls getInboxList, which checks connectivity and starts an InboxList
 * task; that task's onPostExecute joins the earlier items with the new page and builds a fresh
 * adapter. The paging counters and the four filter fields are shared state, read by the background
 * request and reset before each reload from the first page. Delete mode is turned on by a switch;
 * the delete button then sends the checked IDs through deleteAllInboxItem, which reloads from the
 * first page after a success.
 */
package com.zalreren.localevents.inbox;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.InboxItem;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.Popup;
import com.zalreren.localevents.controls.ActionMenuFragment;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.layout.swipe.Attributes;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class InboxActivity  extends Activity implements PopupFragment.IPopup, ActionMenuFragment.IActionMenu {

	//inbox
    ListView list;
    /**
     * Zero-based page index sent as pBatchNum. Zero means the result replaces the list and the
     * wait layout is shown; it is reset to 0 on a new search, on reset and after a successful
     * delete.
     */
    int batchNumber=0;
    /**
     * Last-visible position that last started a page load, so repeated onScroll calls at the same
     * position request only one page.
     */
    int lastitemVisited =0;
    ImageView internet;
    /**
     * Reference to this activity for use inside the anonymous listeners and the AsyncTask classes.
     */
    Activity activity= this;
    /**
     * Filter dates from the search screen; an empty string is passed to the service unchanged.
     */
    String startDate="";
	String endDate="";
	/**
	 * Message type filter, also parsed with Integer.parseInt for the adapter, so it must hold
	 * digits. "1" is the default and the only value for which the delete controls are shown.
	 */
	String selectedMessageType="1";    
	String selectedItemCategoryType="0";
	CheckBox radioDeleteAll;
	Switch switchDeleteAll;
	
	//controls
	int messageType_pos=0;
	RelativeLayout mainContentLayout,waitLayout;
	MyApplication appSession;
	/**
	 * Font sizes keyed by FontSizes.names; setFontSize unboxes each value to int, so every key it
	 * reads must be present.
	 */
	Hashtable sizes;
	TextView txtInboxNoRecord,inboxHeader;
	RelativeLayout layoutInboxList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inbox);
		appSession=(MyApplication) getApplication();
		sizes =appSession.getFontSizes();
		
		DBOperationSettingNameValue nameVal =new DBOperationSettingNameValue(activity.getApplicationContext());
		String currentLanguage =nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());	
		Util.checkAppLanguage(this,currentLanguage);	//Set language before seting UI Controls

		//Controls
		internet=(ImageView)findViewById(R.id.internet);
		mainContentLayout=(RelativeLayout)findViewById(R.id.mainContentLayout);
		waitLayout=(RelativeLayout)findViewById(R.id.waitLayout);
		Helper.setProgressbarColor(this);

		//inbox
		list =(ListView)findViewById(R.id.inboxList);
		this.txtInboxNoRecord =(TextView)findViewById(R.id.txtInboxNoRecord);
		this.inboxHeader =(TextView)findViewById(R.id.txtInboxHeader);
	    this.layoutInboxList=(RelativeLayout) findViewById(R.id.layoutInboxList);	    
	    //get past inbox list on 
	    list.setOnScrollListener( new AbsListView.OnScrollListener() {
	    	 public void onScrollStateChanged(AbsListView view, int scrollState)
	         {   
	       }

	         public void onScroll(AbsListView view, int firstVisibleItem,
	             int visibleItemCount, int totalItemCount)
	         {
	           // Example: with 20 rows and threshold 4, a page load starts only when
	           // firstVisibleItem + visibleItemCount is exactly 16.
	           int lastItem = firstVisibleItem + visibleItemCount;	           
	           int threshold =4;
	           if(lastItem == totalItemCount-threshold)
	           {	  
	        	   // onScroll fires many times at one position; this guard keeps it to one request
	        	   // per position.
	        	   if(lastitemVisited !=lastItem)
	        	   {	        		   
	        		   // A list holding fewer rows than Helper._LIST_SIZE_MORE_SCROLL never asks
	        		   // for more pages. batchNumber is raised before the call so the task
	        		   // requests the next page.
	        		   if(list.getAdapter().getCount()>= Helper._LIST_SIZE_MORE_SCROLL)
	        		   {
	        			   lastitemVisited =lastItem;
	        	           batchNumber++;
	        	           getInboxList();
	        		   }	    
	        	   }
	           }
	         }

	     });
	     		
		//inbox select delete item
		radioDeleteAll=(CheckBox)findViewById(R.id.radioDeleteAll);
		radioDeleteAll.setVisibility(View.GONE);
		radioDeleteAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Select-all sets every item's delete flag through the adapter and redraws; before
				// the first adapter exists there is nothing to change.
				CustomInboxArrayAdapter adapter = (CustomInboxArrayAdapter)list.getAdapter();
				if(adapter == null)
					return;
				adapter.deleteSetChecked(isChecked);
				adapter.notifyDataSetChanged();							
			}
		});
		
		//delete all inbox items (checked)
		Button btnDeleteAll=(Button)findViewById(R.id.btnDeleteAll);
		btnDeleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// IDs are comma-joined, for example "5,9". The request is sent only in delete mode
				// (select-all box visible) with at least one item checked.
				String pIDs =getIds();
				if(radioDeleteAll.getVisibility()==View.VISIBLE && pIDs.trim().length()>0)
				{
					if (Util.isNetworkAvailable(activity) && Util.isInternetAvailable()) {					
			    		// The IDs go first and the log parameters follow, so the delete task reads
			    		// pIDs at index 0 and every log field one place later than InboxList does.
			    		String []params={getIds()};
						String[] allParams = Helper.setLogParameters(activity,params);
				        // An empty parameter array is reported as the location-disabled error and
				        // no request is sent.
				        if(allParams.length <1){
				        	ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
				        }else
				        	new deleteAllInboxItem().execute(allParams);
					} else {
						// Internet reachability is checked before the network state, so only one
						// error is shown when both fail.
						if (!Util.isInternetAvailable()) {
							ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
						} else if (!Util.isNetworkAvailable(activity)) {
							ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
						}
					}
				}	    					
			}
		});
		
		final ImageView imgDeleteAll= (ImageView)findViewById(R.id.imgDeleteAll);
		
		
		switchDeleteAll=(Switch)findViewById(R.id.switchDeleteAll);
		// Turning the switch on shows the select-all box, a green icon and per-row checkboxes.
		// Turning it off hides them and clears every item's check so nothing stays marked for
		// deletion.
		switchDeleteAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
   		    @Override
   		    public void onCheckedChanged(CompoundButton cb, boolean on){
   		    	CustomInboxArrayAdapter adapter=(CustomInboxArrayAdapter)list.getAdapter(); 
   		    	if(adapter!=null) adapter.getInbox();
   		        if (on){ // Enable visibility
   		            radioDeleteAll.setVisibility(View.VISIBLE);
   		            imgDeleteAll.setBackground( getResources().getDrawable(R.drawable.delete_green)) ;
   		            if(adapter!=null) adapter.deleteSetVisible(true);
   		        }
   		        else{   // Disable visibility					
	           			radioDeleteAll.setVisibility(View.GONE);
	           			imgDeleteAll.setBackground( getResources().getDrawable(R.drawable.delete_dark_gray)) ;	           			
	           			//uncheck
	           			radioDeleteAll.setChecked(false);
	           			if(adapter!=null) adapter.deleteSetChecked(false);
	           			if(adapter!=null) adapter.deleteSetVisible(false);	           			
   		        }
   		        if(adapter!=null) adapter.notifyDataSetChanged();
   		    }
   		});		
		
		//Close Circle
		RelativeLayout layoutCircleClose =(RelativeLayout) findViewById(R.id.layoutCircleClose);
		layoutCircleClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK to the caller before closing with the page animation.
				setResult(RESULT_OK);
				finish();	
				Util.animPage(activity);
			}
		});		
		
		
       //ActionMenu Circle
       RelativeLayout layoutCircleActionMenu =(RelativeLayout) findViewById(R.id.layoutCircleActionMenu);
       layoutCircleActionMenu.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				// Any open dialog with the same tag is removed first, so only one action menu is
   				// shown. The Inbox category ID tells the menu its context, and its choices come
   				// back through the IActionMenu callbacks at the end of this class.
   				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
   				Fragment prev = activity.getFragmentManager().findFragmentByTag("actionMenuDialog");
   				if (prev != null) {
   					ft.remove(prev);
   				}
   				ft.addToBackStack(null);
   				DialogFragment mainMenuFragment =ActionMenuFragment.newInstance();
   				Bundle bundle = new Bundle();
   				bundle.putString("itemCategoryID", MyEnums.ItemCategoy.Inbox.getValue()+"");
   				mainMenuFragment.setArguments(bundle);
   				mainMenuFragment.show(ft, "actionMenuDialog");
   			}
   		 });

       // The header uses messageType_pos, which is 0 at start.
       inboxHeader.setText(getResources().getString(R.string.inbox)+" ("+getResources().getStringArray(R.array.inbox_message_type)[messageType_pos] +")");
       // First load, with batchNumber 0, so the wait layout covers the content until the task
       // ends.
       getInboxList();
       setFontSize();		
	}
	
	/**
	 * Collects the IDs of items whose delete flag is set. Example: items 5, 7 and 9 with 5 and 9
	 * checked give "5,9"; no adapter or nothing checked gives "".
	 */
	private String getIds(){		
		List<String> Ids = new ArrayList<String>();
		CustomInboxArrayAdapter adapter = (CustomInboxArrayAdapter)list.getAdapter();	
		if(adapter == null)
			return "";
		List<InboxItem> items = adapter.getInbox();
		for(int i =0; i<items.size();i++)
			if(items.get(i).getDeleteChecked())
				Ids.add(items.get(i).getID()+"");
		return TextUtils.join(",", Ids);
	}
	
	/**
	 * Applies the session font sizes in dip to the header, the empty-list text and the two
	 * wait-screen texts.
	 */
	private void setFontSize(){
		
		//Texts
		TextView txtInboxHeader =(TextView)findViewById(R.id.txtInboxHeader);
		TextView txtInboxNoRecord =(TextView)findViewById(R.id.txtInboxNoRecord);
		TextView txtWaitMessage =(TextView)findViewById(R.id.txtWaitMessage);
		TextView txtWait =(TextView)findViewById(R.id.txtWait);
		
		//Font Size	
		txtInboxHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)sizes.get(FontSizes.names.page_header));
		txtInboxNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)sizes.get(FontSizes.names.text_larger));
		txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)sizes.get(FontSizes.names.text_xxlarger));
		txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)sizes.get(FontSizes.names.text_xxlarger));
	}
	
	  
	//retur from search activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 200 matches the one used in searchMenuCallBack. The returned extras must
        // carry all four filter keys.
        if (resultCode == RESULT_OK && requestCode==200) {
        	selectedMessageType=data.getExtras().getString("searchMessageType");
    		selectedItemCategoryType=data.getExtras().getString("searchItemCategoryType");
    		startDate=data.getExtras().getString("startDate");
    		endDate=data.getExtras().getString("endDate");
    		
    		//show hide disable delete all      		
    		LinearLayout layoutDeleteAll=(LinearLayout) findViewById(R.id.layoutDeleteAll);
    		// Delete controls apply only to message type "1". For other types the layout is
    		// hidden, the switch is turned off and the select-all box is cleared and hidden.
    		if(selectedMessageType.compareToIgnoreCase("1")!=0)
    		{
    			layoutDeleteAll.setVisibility(View.GONE);    		
    			
    			final ImageView imgDeleteAll= (ImageView)findViewById(R.id.imgDeleteAll);
	   			imgDeleteAll.setBackground( getResources().getDrawable(R.drawable.delete_dark_gray)) ;
	   			switchDeleteAll.setChecked(false);
	   			radioDeleteAll.setChecked(false);
	   			radioDeleteAll.setVisibility(View.GONE);
	   			
    		}
    		else
    		{
    			layoutDeleteAll.setVisibility(View.VISIBLE);
    		}
    		
    		// Paging is reset before reloading so the filtered result replaces the list instead of
    		// being appended to it.
    		batchNumber=0;    		
    		lastitemVisited=0;
    		getInboxList();
    		// inbox_message_type_index and inbox_message_type are read as parallel arrays: the
    		// position of the type code in the first picks the label in the second.
    		messageType_pos=Util.getIndexFromArray(getResources().getStringArray(R.array.inbox_message_type_index),selectedMessageType);
			inboxHeader.setText(getResources().getString(R.string.inbox)+" ("+getResources().getStringArray(R.array.inbox_message_type)[messageType_pos] +")");
     	}
    }
    
	/**
	 * Restores the default filters only; the caller must reload the list itself.
	 */
	public void resetSearchValues(){
		selectedMessageType="1";    
		selectedItemCategoryType="0";
		startDate="";
		endDate="";
	}
	
    /**
     * For the first page the content is hidden behind the wait layout; later pages load while the
     * list stays visible. Each early exit calls closeWait so the wait layout is not left on
     * screen.
     */
    private void getInboxList() {
    	Util.startInternetBlink(activity,internet);
		boolean isNetAvail= Util.isNetworkAvailable(activity);
		boolean isInternetAvail= Util.isInternetAvailable();
		
		if (batchNumber == 0) {			
			mainContentLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
		}
		
		if(isNetAvail && isInternetAvail) {
			// With null input, the returned array holds only the log parameters, which
			// doInBackground reads from index 0 (machine key) to 13 (country code).
			String[] allParams = Helper.setLogParameters(activity,null);
			
	        if(allParams.length <1){
	        	ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
	        	closeWait();
	        }else {
				InboxList inboxList = new InboxList();
				inboxList.execute(allParams);	
	        }			
		} 
		else 
		{
			if (!isInternetAvail) {
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
				closeWait();
			} 
			else if (!isNetAvail) {
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
				closeWait();
			}
		}	
	}
    
    private void closeWait(){
		mainContentLayout.setVisibility(View.VISIBLE);
		waitLayout.setVisibility(View.GONE);
	}
    
	@Override
	protected void	onRestart(){
		super.onRestart();
		Util.hideSoftKeyboard(this);	
	}
    
    /**
     * Only a marker is stored; no list or filter state is saved, and onRestoreInstanceState
     * restarts the application instead of rebuilding the screen.
     */
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    savedInstanceState.putInt("destroyed",1);
	    
	}
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      Util.restartApplication(this);
    }
		
	/**
	 * Fetches one page of inbox items in the background and merges it into the list on the UI
	 * thread.
	 */
	private class InboxList extends AsyncTask<String, Integer, InboxItem[]> {
		LocationInfo localInfo;
		/**
		 * First visible row captured before the reload, used to restore the scroll position after
		 * the adapter is replaced.
		 */
		int currentPosition=0;	
		/**
		 * Set from the response's HasPopup field. It stays "0" when the call fails, so no popup is
		 * requested then.
		 */
		String hasPopup="0";
		
	     @Override
	     protected void onCancelled() {
	         super.onCancelled();
	     } 

	     @Override
	     protected void onPostExecute(InboxItem[] result) {
	    	// The wait layout is closed first, so it is hidden whatever the result.
	    	closeWait();	 		    	
	 		try{
		         if(result !=null){
        			if(result.length>0){
			        	 List<InboxItem> AllInboxItems=new ArrayList<InboxItem>();	  
						 // For later pages the earlier items are copied first and the new page is
						 // appended. Example: 20 rows shown plus a page of 20 gives a new adapter
						 // of 40, scrolled back to currentPosition.
						 if(batchNumber!=0 && list.getAdapter() !=null){
							 CustomInboxArrayAdapter dapter=(CustomInboxArrayAdapter)list.getAdapter();
							 List<InboxItem> prevItems =dapter.getInbox();
							 int i ;
							 for(i=0;i<prevItems.size();i++)
								 AllInboxItems.add(prevItems.get(i));
						 }		
						 
						 //keep check status
						CheckBox radioDeleteAll = (CheckBox)findViewById(R.id.radioDeleteAll);
						boolean deleteVisible = false;
						// New rows take the select-all state, and the new adapter takes the
						// current delete mode, so delete mode survives a page load.
						boolean deleteAllChecked = radioDeleteAll.isChecked();
						if(radioDeleteAll.getVisibility()== View.VISIBLE)
							deleteVisible = true;
						 
						 int i;
		        		 for(i=0;i<result.length;i++){
		        			// Slots stay null when an item failed to parse in doInBackground; they
		        			// are skipped here.
		        			if(result[i]==null) continue;
		        			if(deleteAllChecked) //if set as delete all true
		        				result[i].setDeleteChecked(deleteAllChecked);
		        			AllInboxItems.add(result[i]);
		        		 }
		        		 CustomInboxArrayAdapter adapter=new CustomInboxArrayAdapter(activity,AllInboxItems,Integer.parseInt(selectedMessageType),deleteVisible);
				         list.setAdapter(adapter);		 
				         // Single mode for the swipe layout is set on each new adapter.
				         adapter.setMode(Attributes.Mode.Single);
				         if(batchNumber!=0)
				        	 list.setSelection(currentPosition);
		        		 
			        }
			        else
			        {
			        	// An empty first page clears the list; an empty later page leaves the
			        	// shown items in place.
			        	if(batchNumber==0)list.setAdapter(null);
			        }	
	        		// Asks for any pending Inbox popup only when the server reported HasPopup as
	        		// 1.
	        		if(Integer.parseInt(hasPopup)==1){
        				Popup.AsyncGetPopup getPopup =new Popup.AsyncGetPopup(activity);	    
					    getPopup.execute(Helper.setLogParameters(activity,new String[]{ MyEnums.ItemCategoy.Inbox.getValue()+"","" }));
        			}
		        }
		        else
		        	 ErrorFactory.fetchError(activity,Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());	
		         
		         // The no-record text replaces the list whenever no adapter is set or it has no
		         // rows.
		         if(list.getAdapter() == null || list.getAdapter().getCount() ==0){	
		      	     txtInboxNoRecord.setVisibility(View.VISIBLE);
		      	     layoutInboxList.setVisibility(View.GONE);
		      	 }
		      	 else{	         		      		 
		      		 txtInboxNoRecord.setVisibility(View.GONE);
		      		 layoutInboxList.setVisibility(View.VISIBLE);
		      	 }
	 		}catch(Exception e)
	 		{
	 		}
	     }
	 
	     @Override
	     protected void onPreExecute() {
	    	 currentPosition = list.getFirstVisiblePosition(); //get current position before reload list
	    	 localInfo =appSession.getLocationInfo();	 
	     }
	 
	     @Override
	     protected void onProgressUpdate(Integer... values) {//progress percent or objects are passed by this function
	         super.onProgressUpdate(values);
	     }

		@Override
		protected InboxItem[] doInBackground(String... params) {
	      
	    	SoapCall call;
	    	// The service method depends on login state; only the logged-in call adds username and
	    	// guid.
	    	if(appSession.isLoggedIn()){
	    		call= new SoapCall("GetInboxByUser", Helper.URL_INBOX,activity.getBaseContext());
	    		Log.e("", "GetInboxByUser");
	    	}
	    	else{
	    		call= new SoapCall("GetInboxByMachineKey", Helper.URL_INBOX,activity.getBaseContext());
	    		Log.e("", "GetInboxByMachineKey");
	    	}
	    	    	
		    SoapObject request =call.GetSoapObject();
		    // The hash is an HMAC-MD5 keyed with the session key over the user's email, guid and
		    // the last server timestamp. Each successful reply sets a new timestamp for the next
		    // hash, so requests depend on the order of earlier replies.
		    request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[] {appSession.getUser_2().getEmail(),appSession.getUser_2().getGuid(),appSession.getHashTimeStamp()})));	  	              
	        
	        if(appSession.isLoggedIn()){
		        request.addProperty("pUsername",appSession.getUser_2().getEmail());	
		        request.addProperty("pGuid",appSession.getUser_2().getGuid());     
	        }
	        request.addProperty("pBatchNum",batchNumber);	        
	        request.addProperty("pFilterMessageType",selectedMessageType);
	        request.addProperty("pFilterItemCategoryType",selectedItemCategoryType);
	        request.addProperty("pFilterStartDate",startDate);
	        request.addProperty("pFilterEndDate",endDate);
	        // Log parameters from Helper.setLogParameters, read by position: index 0 is the
	        // machine key, 11 and 12 the coordinates, 13 the country code.
	        request.addProperty("pMachineKey",params[0]);
	        request.addProperty("pLogCountry",params[1]);
	        request.addProperty("pLogProvince",params[2]);
	        request.addProperty("pLogCity",params[3]);
	        request.addProperty("pLogSubLocality",params[4]);
	        request.addProperty("pLogFeatureName",params[5]);
	        request.addProperty("pLogPremises",params[6]);
	        request.addProperty("pLogSubAdminArea",params[7]);
	        request.addProperty("pLogThoroughfare",params[8]);
	        request.addProperty("pLogSubThoroughfare",params[9]);
	        request.addProperty("pLogPostalCode",params[10]);
	        request.addProperty("pLogLat",params[11]);
	        request.addProperty("pLogLng",params[12]);
	        request.addProperty("pLogCountryCode",params[13]);

	        SoapCall.SoapResponse result = call.InvokeMethod(request);			
			InboxItem[] items;			
			// With no response the error is written to the local error table only when the network
			// was up. An empty array is returned, which the UI shows as no records rather than a
			// server error.
			if (result.response == null) {	
				if(result.isNetworkAvailable){
        			DBOperationAppError dbError=new DBOperationAppError(activity);
		        	dbError.addError("InboxActivity - InboxList[doInBackground]", result.error, params[11], params[12]);
	        	}

				items = new InboxItem[0];
			} else if (result.response instanceof SoapObject) {
				SoapObject soapResult = (SoapObject) result.response;
				String timeStamp =soapResult.getPropertyAsString("TimeStamp");
				appSession.setHashTimeStamp(timeStamp);
				Log.e("Time Stamp [InboxList]", timeStamp);
				hasPopup = soapResult.getPropertyAsString("HasPopup");
				SoapObject soapItemsResult = (SoapObject) soapResult.getProperty("itemsList");
				// The array is sized to the item count in itemsList; an item whose fields fail to
				// parse leaves its slot null.
				items = new InboxItem[soapItemsResult.getPropertyCount()];
				for (int i = 0; i < items.length; i++) {
					SoapObject pii = (SoapObject) soapItemsResult.getProperty(i);
					 try{
						 InboxItem item=new InboxItem();
					     item.setID(Integer.parseInt(pii.getPrimitivePropertyAsString("ID")));
						 
						 // POST_IMAGE is Base64 text without line breaks; a blank value stores a
						 // null image.
						 if(pii.getPrimitivePropertyAsString("POST_IMAGE").trim().length()>0)
							 item.setPostImage(Base64.decode(pii.getPrimitivePropertyAsString("POST_IMAGE"),Base64.NO_WRAP));
						 else item.setPostImage(null);							 
						 item.setItemCategoryID(Integer.parseInt(pii.getPrimitivePropertyAsString("FK_ITEM_CATEGORY_ID")));
						 item.setRefID(Integer.parseInt(pii.getPrimitivePropertyAsString("REF_ID")));
						 item.setDate(Util.formatDate(activity,pii.getPrimitivePropertyAsString("DATE")));
						 item.setViewed(pii.getPrimitivePropertyAsString("VIEWED"));
						 item.setTemplateSubject(pii.getPrimitivePropertyAsString("TEMPLATE_SUBJECT"));
						 item.setTemplateBody(pii.getPrimitivePropertyAsString("TEMPLATE_BODY"));
						 item.setWHBody(pii.getPrimitivePropertyAsString("POST_WHBODY"));
						 item.setPostSubject(pii.getPrimitivePropertyAsString("POST_SUBJECT"));
						 item.setPostBody(pii.getPrimitivePropertyAsString("POST_BODY"));
						 item.setUserMessage(pii.getPrimitivePropertyAsString("USER_MESSAGE"));
						 item.setUserFromId(Integer.parseInt(pii.getPrimitivePropertyAsString("FK_USER_FROM_ID")));
						 item.setNickname(pii.getPrimitivePropertyAsString("NICKNAME"));
						 item.setPopupItemCategoryID(pii.getPrimitivePropertyAsString("POPUP_ITEM_CATEGORY_ID"));
						 item.setPopupRefID(pii.getPrimitivePropertyAsString("POPUP_REF_ID"));	
						 item.setPopupInfoUrl(pii.getPrimitivePropertyAsString("POPUP_INFO_URL"));
						 
						 items[i] = item;
					 }catch(Exception e){}					 
				}
			} else {
				items = new InboxItem[0];
			}
			return items;
		}
	}
	
	//Delete item
	private class deleteAllInboxItem extends AsyncTask<String, Integer, String>{
		LocationInfo localInfo;
		Intent loadPage=new Intent(activity, WaitActivity.class);
		
	     @Override
	     protected void onCancelled() {
	         super.onCancelled();
	     } 

	     @Override
	     protected void onPostExecute(String result) {
	    	 // Closes the WaitActivity started in onPreExecute, matched by request code 10.
	    	 activity.finishActivity(10);
	    	 // "1" means success: select-all is cleared, paging is reset and the list is reloaded
	    	 // from the first page. Any other text is passed to ErrorFactory as the error code.
	    	 if(result.compareToIgnoreCase("1")==0){	    		 	    		
	    		 radioDeleteAll.setChecked(false);
	    		 batchNumber=0;
	    		 lastitemVisited=0;
	    		 getInboxList();
		    	 Util.showToast(activity.getApplicationContext(), activity.getResources().getText(R.string.delete_inbox_success).toString(), 1,Util.RESULT_STATUS.OKAY);    	 
	    	 }
	         else{
	        	 ErrorFactory.fetchError(activity, result);
	         }
	     }
	
	     @Override
	     protected void onPreExecute() {
	    	 localInfo =appSession.getLocationInfo();
	    	 activity.startActivityForResult(loadPage, 10);
	    	 Util.animPage(activity);	 
	     }
	 
	     @Override
	     protected void onProgressUpdate(Integer... values) {//progress percent or objects are passed by this function
	         super.onProgressUpdate(values);
	     }
	
	     @Override
	     protected String doInBackground(String... params) {
			SoapCall call = new SoapCall("DeleteAllItems", Helper.URL_INBOX,activity.getBaseContext());
			SoapObject request = call.GetSoapObject();
			// This hash covers two empty strings and the timestamp, not the email and guid used by
			// InboxList, and pUsername and pGuid are sent empty when logged out.
			request.addProperty("pHash",Cryptography.hmacMD5Digest(appSession.getKey(),Cryptography.getMessage(new String[] { "", "",appSession.getHashTimeStamp() })));
			  
			if (appSession.isLoggedIn()) {// user is logged in
				request.addProperty("pUsername", appSession.getUser_2().getEmail());
				request.addProperty("pGuid", appSession.getUser_2().getGuid()); 
			} else { // user is not logged in
				request.addProperty("pUsername",""); 
				request.addProperty("pGuid",""); 
			}
			
			// IDs are at index 0, so every log field sits one index higher than in InboxList;
			// coordinates are at 12 and 13.
			request.addProperty("pIDs", params[0]);
			request.addProperty("pMachineKey", params[1]);
			request.addProperty("pLogCountry", params[2]);
			request.addProperty("pLogProvince", params[3]);
			request.addProperty("pLogCity", params[4]);
			request.addProperty("pLogSubLocality", params[5]);
			request.addProperty("pLogFeatureName", params[6]);
			request.addProperty("pLogPremises", params[7]);
			request.addProperty("pLogSubAdminArea",params[8]);
	        request.addProperty("pLogThoroughfare",params[9]);
	        request.addProperty("pLogSubThoroughfare",params[10]);
	        request.addProperty("pLogPostalCode",params[11]);
	        request.addProperty("pLogLat", params[12]);
			request.addProperty("pLogLng", params[13]);
			request.addProperty("pLogCountryCode",params[14]);
			
			SoapCall.SoapResponse result = call.InvokeMethod(request);
			String resultVal;
			if (result.response == null) {
				DBOperationAppError dbError=new DBOperationAppError(activity);
	        	dbError.addError("InboxActivity - DeleteInboxItem[doInBackground]", result.error, params[12], params[13]);
	        					
				// When the error text carries the hash error code, the server timestamp is taken
				// from that text and stored, so the next hash uses the server's time.
				if(result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())>-1)
				{
					String timeStamp =Helper.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - DeleteInboxItem]", timeStamp);
				}	
				// The error text is returned and reaches ErrorFactory in onPostExecute.
				resultVal = result.error;
			}else {
				SoapObject soapResult = (SoapObject) result.response;
				String timeStamp =soapResult.getPropertyAsString("TimeStamp");
				appSession.setHashTimeStamp(timeStamp);
				Log.e("Time Stamp [DeleteInboxItem]", timeStamp);				
				// The Message field is compared with "1" in onPostExecute.
				resultVal = soapResult.getPropertyAsString("Message");			
			}		
			return resultVal;
	     }
	}
	
	/**
	 * Popup dialogs need no follow-up from this screen.
	 */
	@Override
	public void PopupDialogCallBack(){
		//do nothing.
	}
	
	/**
	 * The current filters are passed under "search_info" so the search screen opens with them; its
	 * result arrives in onActivityResult with code 200.
	 */
	@Override
	public void searchMenuCallBack(){
		Bundle bundle = new Bundle();
		bundle.putString("searchMessageType", selectedMessageType);
    	bundle.putString("searchItemCategoryType", selectedItemCategoryType);
    	bundle.putString("startDate", startDate);
    	bundle.putString("endDate", endDate);
		
    	Intent intent = new Intent(this, SearchInboxActivity.class);
		intent.putExtra("search_info", bundle);	    	
    	
    	startActivityForResult(intent, 200);
    	Util.animPage(activity);
	}
	
	@Override
	public void deleteAllMenuCallBack(){}

	@Override
	public void addPostMenuCallBack(){}

	/**
	 * Clears paging and filters, rebuilds the header for message type "1", then reloads from the
	 * first page.
	 */
	@Override
	public void resetMenuCallBack(){
		batchNumber=0;
		lastitemVisited=0;
		resetSearchValues();
		messageType_pos=Util.getIndexFromArray(getResources().getStringArray(R.array.inbox_message_type_index),selectedMessageType);
		inboxHeader.setText(getResources().getString(R.string.inbox)+" ("+getResources().getStringArray(R.array.inbox_message_type)[messageType_pos] +")");
		getInboxList();
	}

	/**
	 * The inbox ignores the local, nearby, explore and today menu actions.
	 */
	@Override
	public void localMenuCallBack(){
		//Do nothing
	}
	
	@Override
	public void nearbyMenuCallBack(){
		//Do nothing
	}
	
	@Override
	public void exploreMenuCallBack(){
		//Do nothing
	}
	
	@Override
	public void todayMenuCallBack(){
		//Do nothing
	}
	
	
}

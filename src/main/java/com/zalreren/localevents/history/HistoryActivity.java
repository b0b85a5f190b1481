/*
 * Shows the user's history as a paged list loaded from a SOAP web service, and lets the user
 * filter it by item type or delete all of it. onCreate sets up the views, then getHistory checks
 * connectivity and location parameters before starting AsyncGetHistory. That task builds a signed
 * request in the background and merges each later batch into the list adapter. batchNumber,
 * lastitemVisited and selected_type are shared by the scroll listener, the menu callbacks and
 * onActivityResult, and each reset sets them together before calling getHistory again. The
 * session's hash timestamp is refreshed from every response, or parsed out of a hash error, and is
 * used to sign the next request.
 */
package com.zalreren.localevents.history;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.advertises.CustomAdvertisesList;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.HistoryItem;
import com.zalreren.localevents.classes.LocationFinder;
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

public class HistoryActivity extends Activity implements
		PopupFragment.IPopup, ActionMenuFragment.IActionMenu {

	/**
	 * Kept as a field so the anonymous listeners and inner AsyncTasks can reach the activity,
	 * since this inside them refers to the inner object.
	 */
	Activity activity								= this;
	MyApplication appSession;
	/**
	 * Maps FontSizes.names keys to Integer sizes in dip; setFontSize casts each value it reads to
	 * Integer.
	 */
	Hashtable sizes;

	ImageView internet;
	RelativeLayout mainContentLayout;
	RelativeLayout waitLayout;

	TextView txtNoRecord;
	TextView txtAddress;

	RelativeLayout layoutHistory;

	/**
	 * Item-type filter sent as pFilterItemType. It starts at "0", resetMenuCallBack restores "0",
	 * and a selection returned from ListActivity replaces it.
	 */
	String selected_type							= "0";

	ListView list;
	/**
	 * Zero-based batch index sent as pBatchNum. At 0 getHistory shows the wait layout and
	 * onPostExecute replaces the list; above 0 the new items are appended.
	 */
	int batchNumber									= 0;
	/**
	 * Value of lastItem that last triggered a fetch. It stops repeated onScroll calls at the same
	 * position from starting a second request for the same batch.
	 */
	int lastitemVisited								= 0;

	LocationFinder locationFinder;
    LocationInfo locationInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		appSession = (MyApplication) getApplication();
		sizes = appSession.getFontSizes();

		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(
				activity.getApplicationContext());
		Util.checkAppLanguage(this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

		internet = (ImageView) findViewById(R.id.internet);

    	mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);
		waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
		Helper.setProgressbarColor(this);
		
		txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
		
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		
		layoutHistory = (RelativeLayout) findViewById(R.id.layoutHistory);
		
		// Get CurrentLocation
		setLocation();
		// setLocation must run first because it assigns locationInfo.
		txtAddress.setText(locationInfo.getAddressSingleLine());
		
		list = (ListView) findViewById(R.id.lsHistory);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int ItemCount) {

				// Load the next batch when the list is scrolled close to its end
				int lastItem = firstVisibleItem + visibleItemCount;
				// For example, with 20 items, first visible 10 and 6 visible, lastItem is 16,
				// which equals 20 - 4, so batch 1 is requested once. The count check means only a
				// list that has reached Helper._LIST_SIZE_MORE_SCROLL items asks for more.
				if (lastItem == ItemCount - 4 && lastitemVisited != lastItem && list.getAdapter().getCount() >= Helper._LIST_SIZE_MORE_SCROLL) {
					// fetch new list
					lastitemVisited = lastItem;
					batchNumber++;
					getHistory();
				}
			}
		});
		
		/** Close button */
		RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
		layoutCircleClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				Util.animPage(activity);
			}
		});

		/** Action menu button */
		RelativeLayout layoutCircleActionMenu = (RelativeLayout) findViewById(R.id.layoutCircleActionMenu);
		layoutCircleActionMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
			    // An earlier action menu dialog with the same tag is removed in the same
			    // transaction, so at most one is shown.
			    Fragment prev = activity.getFragmentManager().findFragmentByTag("actionMenuDialog");
			    if (prev != null) {
			        ft.remove(prev);
			    }

			    ft.addToBackStack(null);

			    // Create and show the dialog.
			    DialogFragment mainMenuFragment = ActionMenuFragment.newInstance();
			    
			    Bundle bundle = new Bundle();
			    // The History category id tells the shared ActionMenuFragment which menu this
			    // screen is using; its callbacks come back through the IActionMenu methods below.
			    bundle.putString("itemCategoryID", "" + MyEnums.ItemCategoy.History.getValue());
			    mainMenuFragment.setArguments(bundle);
			    
			    mainMenuFragment.show(ft, "actionMenuDialog");
			}
		});
		
		// Starts with batch 0, so the wait layout covers the content until the first response
		// arrives.
		getHistory();

		setFontSize();
		
	}
	
	/**
	 * Uses the session's search location when it has coordinates and copies it into a new
	 * LocationInfo. Otherwise it asks a LocationFinder for the device's location. Either way
	 * locationInfo is set before onCreate reads its address.
	 */
	private void setLocation() {
		
		if (appSession.getMySearchLocationInfo().getLatLng() == null) {
			
			locationFinder = new LocationFinder(this);
			locationInfo = locationFinder.getLocationInfo();
		}
		else
		{
			locationInfo = new LocationInfo();
			appSession.getMySearchLocationInfo().copyTo(locationInfo);
		}
		
	}
	
	private void setFontSize() {

		TextView txthistoryHeader = (TextView) findViewById(R.id.txthistoryHeader);
		txthistoryHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));
		
		txtNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));

		TextView txtWaitMessage = (TextView) findViewById(R.id.txtWaitMessage);
		TextView txtWait = (TextView) findViewById(R.id.txtWait);
		txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_xxlarger));
		txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_xxlarger));
		
	}

	private void getHistory() {
		
		// Started before the connectivity checks, so the indicator runs even when a check fails.
		Util.startInternetBlink(activity, internet);

		boolean isNetAvail = Util.isNetworkAvailable(activity);
		boolean isInternetAvail = Util.isInternetAvailable();

		// if batchNumber is 0, this is the first batch, so show the wait layout
		if (batchNumber == 0) {

			mainContentLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
			
		}
		
		// Both checks must pass. If internet is unavailable, the no-internet error wins; if only
		// the network check fails, the location-disabled error is raised. Each failure branch
		// calls closeWait so the wait layout never stays up.
		if (isNetAvail && isInternetAvail) {

			String[] allParams = Helper.setLogParameters(activity, null);

			// An empty parameter array from Helper.setLogParameters is treated as location being
			// unavailable.
			if (allParams.length < 1) {
				
				// Generate app error to tell user location is not accessible
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());				
				closeWait();
			}
			else			
			{
				AsyncGetHistory history = new AsyncGetHistory();
		    	history.execute(allParams);
				
			}
			
		} else {

			if (!isInternetAvail) {

				ErrorFactory.fetchError(activity,
						Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
					
				closeWait();
			} else if(!isNetAvail){

				ErrorFactory.fetchError(activity,
						Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
				
				closeWait();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	    
	    // 160 is the request code used by searchMenuCallBack when it opens ListActivity.
	    if (resultCode == Activity.RESULT_OK  && requestCode == 160) {

	    	String listType = data.getExtras().getString("key_list_type");
	    	
	    	// The returned selection is split on Helper._SEPERATOR, and its second element becomes
	    	// the filter, so the string must contain at least one separator.
	    	String[] selected = data.getExtras().getString("key_list_selected").split(Helper._SEPERATOR);

	    	if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_WISHLIST.toString()) == 0) {
				
	    		selected_type = selected[1];
				// Both paging counters go back to zero so the filtered list reloads from its first
				// batch instead of being appended to the old one.
				batchNumber = 0;
				lastitemVisited = 0;
				getHistory();
				
			}
	    }
	}
	
	private void closeWait() {

		mainContentLayout.setVisibility(View.VISIBLE);
		waitLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		
		// Hide softkeyboard
		Util.hideSoftKeyboard(this);
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		// The flag is never read in this class. When the activity is recreated from saved state,
		// onRestoreInstanceState restarts the application rather than rebuilding the list.
		savedInstanceState.putInt("destroyed", 1);
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		
		super.onRestoreInstanceState(savedInstanceState);
		
		// restart app if activity was destroyed
		Util.restartApplication(this);
        
	}
	
	/**
	 * Fetches one batch of history items for the current batchNumber and selected_type. The UI
	 * thread then merges the batch into the list adapter.
	 */
	private class AsyncGetHistory extends AsyncTask<String, Integer, List<HistoryItem>> {

		/**
		 * List scroll position captured on the UI thread before the request, restored after a
		 * later batch replaces the adapter.
		 */
		int currentPosition = 0; 
		/**
		 * Server flag stored by doInBackground and parsed as an int in onPostExecute; it stays "0"
		 * when the response is not a SoapObject.
		 */
		String hasPopup = "0";
		
		protected void onCancelled() {

			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(List<HistoryItem> result)
		{
			
			closeWait();
			
			// An empty later batch leaves the current list and adapter untouched. Only an empty
			// first batch clears the list.
			if(result.size() > 0) {
				
				List<HistoryItem> AllHistories = new ArrayList<HistoryItem>();

				// append the new items to the previous ones if adapter not null
				if (batchNumber != 0 && list.getAdapter() != null) {				
					CustomHistoryAdapter adapter = (CustomHistoryAdapter) list.getAdapter();
					List<HistoryItem> prevHistories = adapter.getHistory();

					int i;
			        
					for (i=0; i < prevHistories.size(); i++){
						AllHistories.add(prevHistories.get(i));
			        }

					for (i=0; i < result.size(); i++){
						AllHistories.add(result.get(i));
			        }
			        
				}
				else{
					AllHistories = result;
				}
				
				final CustomHistoryAdapter adapter = new CustomHistoryAdapter(activity, AllHistories);
				list.setAdapter(adapter);
				adapter.setMode(Attributes.Mode.Single);

				// Setting a new adapter resets the scroll, so the position saved in onPreExecute
				// is restored to keep the user where they were.
				if (batchNumber != 0) {
					list.setSelection(currentPosition);
				}

				if(list.getAdapter() == null || list.getAdapter().getCount() == 0){

					txtNoRecord.setVisibility(View.VISIBLE);
					layoutHistory.setVisibility(View.GONE);
				}
				else
				{
					txtNoRecord.setVisibility(View.GONE);
					layoutHistory.setVisibility(View.VISIBLE);
				}

				if (batchNumber != 0) {
					list.setSelection(currentPosition);
				}
				
			}
			else
			{
				if (batchNumber == 0){
				
					CustomAdvertisesList adapter = null;
					list.setAdapter(adapter);

					txtNoRecord.setVisibility(View.VISIBLE);
					layoutHistory.setVisibility(View.GONE);
				}
			}
			
			// display popup if exist
			if(Integer.parseInt(hasPopup) == 1)
			{
				Popup.AsyncGetPopup getPopup = new Popup.AsyncGetPopup(activity);
				getPopup.execute(Helper.setLogParameters(activity, new String[] {""+MyEnums.ItemCategoy.History.getValue(),""}));
			}
			
		}
		
		@Override
		protected void onPreExecute()
		{
			
			// Read here because onPreExecute runs on the UI thread, where the ListView can be
			// accessed, before the request starts.
			currentPosition = list.getFirstVisiblePosition();
			
	    	
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}
		
		@Override
		protected List<HistoryItem> doInBackground(String... params) {

			List<HistoryItem> items = new ArrayList<HistoryItem>();

			SoapCall webService = new SoapCall("getHistories", Helper.URL_HISTORY, activity.getBaseContext());
	        
	        SoapObject request = webService.GetSoapObject();
	        // pHash is a digest from Cryptography.hmacMD5Digest over the user's email, guid and
	        // the session's stored hash timestamp, keyed by the session key. That timestamp must
	        // be the one the server last returned.
	        request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(
	        		new String[] {appSession.getUser_2().getEmail(), appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
	        
	        request.addProperty("pUsername", appSession.getUser_2().getEmail());
	        request.addProperty("pGuid", appSession.getUser_2().getGuid());
	        request.addProperty("pBatchNum", batchNumber);
	        request.addProperty("pFilterItemType", selected_type);
	        
	        // params comes from Helper.setLogParameters and is read by position from 0 to 13, so
	        // it must hold at least 14 entries; entries 11 and 12 are also logged with errors.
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
	        
	        SoapCall.SoapResponse result = webService.InvokeMethod(request);

	        if(result.response instanceof SoapObject)
	        {
	        	SoapObject response = (SoapObject) result.response;
	        	
	        	String TimeStamp = "";
	        	
	        	// Storing the returned timestamp makes the next request sign its hash with the
	        	// server's latest value.
	        	TimeStamp = response.getPropertyAsString("TimeStamp");
	            appSession.setHashTimeStamp(TimeStamp);
	            Log.e("Time Stamp [AsyncGetHistory]", TimeStamp);
				
	            hasPopup = response.getPropertyAsString("HasPopup");
	            SoapObject AdvertisesListObj = (SoapObject) response.getProperty("itemsList");
	        	
		        // Each child of itemsList becomes one HistoryItem. If reading or parsing any field
		        // throws, such as a non-numeric FLAG_DISPLAY_ADDRESS, that item is dropped and the
		        // loop moves on to the next one.
		        for (int i=0; i<AdvertisesListObj.getPropertyCount(); i++) {
		        	SoapObject pii = (SoapObject)AdvertisesListObj.getProperty(i);

		        	try{

		        		HistoryItem item = new HistoryItem();
		        		item.setID(pii.getPropertyAsString("ID"));
		        		item.setRefID(pii.getPropertyAsString("REF_ID"));
						item.setItemCategory(pii.getPropertyAsString("FK_ITEM_CATEGORY_ID"));
						item.setLatitude(pii.getPropertyAsString("LATITUDE"));
						item.setLongitude(pii.getPropertyAsString("LONGITUDE"));
						item.setWikiPageId(pii.getPropertyAsString("WIKI_PAGEID"));
						item.setWikiPageUrl(pii.getPropertyAsString("WIKI_PAGE_URL"));
						item.setWikiLang(pii.getPropertyAsString("WIKI_LANG"));
						item.setWikiImageUrl(pii.getPropertyAsString("WIKI_IMAGE_URL"));
						item.setWikiDirection(pii.getPropertyAsString("WIKI_DIRECTION"));
						item.setSubject(pii.getPropertyAsString("SUBJECT"));
						item.setBody(pii.getPropertyAsString("BODY"));
						item.setParam(pii.getPropertyAsString("PARAMETER"));
						item.setPlaceId(pii.getPropertyAsString("PLACE_ID"));
						item.setPlaceType(pii.getPropertyAsString("PLACE_TYPE"));
						item.setFlagDisplayAddress(Integer.parseInt(pii.getPropertyAsString("FLAG_DISPLAY_ADDRESS")));
						item.setImage(pii.getPropertyAsString("IMAGE"));
						item.setSharedParam(pii.getPropertyAsString("SHARED_PARAM"));
						item.setDate(Util.formatDate(activity, pii.getPropertyAsString("DATE")));
						
						items.add(item);		
		        		
		        	}
		        	catch(Exception ex)
		        	{
		        		
		        	}
		        }

	        }
	        else if (result.response == null) {

	        	// The error is written to the local error table only when SoapCall reports the
	        	// network was available.
	        	if(result.isNetworkAvailable)
	        	{
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError("HistoryActivity - AsyncGetHistory[doInBackground]" , result.error, params[11], params[12]);
	        	}

	        	// On a hash error, the server's timestamp is pulled from the error text and
	        	// stored, so the next request signs its hash with it.
	        	if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {

	        		String TimeStamp = Helper.getTimeStampFromError(result.error);

					appSession.setHashTimeStamp(TimeStamp);
					Log.e("Time Stamp [Error - AsyncGetHistory]", TimeStamp);
				}
	        }
	        
			return items;
		}
	}


	@Override
	public void addPostMenuCallBack() {
		
	}

	@Override
	public void PopupDialogCallBack() {
		
	}

	@Override
	public void exploreMenuCallBack() {
		
	}

	@Override
	public void nearbyMenuCallBack() {
		
	}

	@Override
	public void todayMenuCallBack() {
		
	}

	@Override
	public void localMenuCallBack() {
		
	}

	/**
	 * Opens ListActivity with the current filter as the preselected value. The result comes back
	 * to onActivityResult under request code 160.
	 */
	@Override
	public void searchMenuCallBack() {

		Bundle bundle = new Bundle();
		bundle.putString("key_list_type", MyEnums.ListTypes.LIST_WISHLIST.toString());
		bundle.putString("key_list_selected", selected_type);

		Intent intent = new Intent(this, ListActivity.class);
		intent.putExtra("list_info", bundle);

		this.startActivityForResult(intent, 160);
		Util.animPage(activity);
	}
	
	@Override
	public void resetMenuCallBack() {
		selected_type = "0";
		batchNumber = 0;
		lastitemVisited = 0;
		getHistory();
	}

	/**
	 * Runs the same connectivity and location checks as getHistory but shows no wait layout here;
	 * AsyncDeleteAllHistory opens WaitActivity instead.
	 */
	@Override
	public void deleteAllMenuCallBack() {
		
		boolean isNetAvail = Util.isNetworkAvailable(activity);
		boolean isInternetAvail = Util.isInternetAvailable();

		if (isNetAvail && isInternetAvail) {

			String[] allParams = Helper.setLogParameters(activity, null);

			if (allParams.length < 1) {
			    
				// Generate app error to tell user location is not accessible
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());				
			}
			else			
			{
				AsyncDeleteAllHistory deleteAllHistories = new AsyncDeleteAllHistory();
				deleteAllHistories.execute(allParams);
				
			}
			
		} else {

			if (!isInternetAvail) {

				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
				
			} else if(!isNetAvail){

				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			}
		}
		
	}

	/**
	 * Asks the server to delete all of the user's history. WaitActivity stays open while the
	 * request runs and is closed through request code 10 when it ends.
	 */
	private class AsyncDeleteAllHistory extends AsyncTask<String, Integer, String> {

		Intent loadPage;
		/**
		 * Shadows the outer appSession; it is set in onPreExecute, which runs before
		 * doInBackground reads it.
		 */
		MyApplication appSession;

		public AsyncDeleteAllHistory(){

			loadPage = new Intent(activity, WaitActivity.class);
			
		}
		
		protected void onCancelled() {

			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String pResult)
		{
			
			// The string "1" means success and clears the list. Any other value, including an
			// empty Message or an error string, is passed to ErrorFactory as an error code.
			if (pResult.compareToIgnoreCase("1") == 0) {

				CustomAdvertisesList adapter = null;
				list.setAdapter(adapter);

				txtNoRecord.setVisibility(View.VISIBLE);
				layoutHistory.setVisibility(View.GONE);

				// Closes the WaitActivity opened in onPreExecute with the same request code 10.
				activity.finishActivity(10);

				Util.showToast(activity.getApplicationContext(), activity.getResources().getText(R.string.all_history_deleted).toString(), Toast.LENGTH_LONG,
						Util.RESULT_STATUS.OKAY);

			} else {

				activity.finishActivity(10);

				ErrorFactory.fetchError(activity, pResult);
			}
			
		}
		
		@Override
		protected void onPreExecute()
		{
			
			// activate waitActivity
			activity.startActivityForResult(loadPage, 10);
			Util.animPage(activity);

			appSession = (MyApplication) activity.getApplication();
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {

			SoapCall webService = new SoapCall("deleteAllHistories", Helper.URL_HISTORY,
					activity.getBaseContext());

			SoapObject request = webService.GetSoapObject();
			request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(),
					Cryptography.getMessage(new String[] { appSession.getUser_2().getEmail(),
							appSession.getUser_2().getGuid(), appSession.getHashTimeStamp() })));
			request.addProperty("pUsername", appSession.getUser_2().getEmail());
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
	        
			SoapCall.SoapResponse result = webService.InvokeMethod(request);

			String message = "";

			// Any non-null response is cast to SoapObject. Its Message is returned, and the
			// TimeStamp is stored for the next signed request.
			if (result.response != null) {
				SoapObject response = (SoapObject) result.response;

				String TimeStamp = "";

				TimeStamp = response.getPropertyAsString("TimeStamp");
				appSession.setHashTimeStamp(TimeStamp);
				Log.e("Time Stamp [AsyncDeleteWishlist]", TimeStamp);

				message = response.getPropertyAsString("Message");

			} else {
				DBOperationAppError dbError = new DBOperationAppError(activity);
				dbError.addError("WishlistActivity - AsyncDeleteWishlist[doInBackground]", result.error, params[11], params[12]);

				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {

					String TimeStamp = Helper.getTimeStampFromError(result.error);

					appSession.setHashTimeStamp(TimeStamp);
					Log.e("Time Stamp [Error - AsyncDeleteWishlist]", TimeStamp);
				}

				// On failure the SoapCall error text is returned, so onPostExecute sends it to
				// ErrorFactory.
				message = result.error;
			}

			return message;
		}

	}

}

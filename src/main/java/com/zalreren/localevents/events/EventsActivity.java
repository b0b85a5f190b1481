/*
 * Shows a list of events near a chosen location, fetched page by page from a SOAP web service,
 * with thumbnails loaded in the background in small batches once scrolling stops. onCreate wires
 * the views, menus and scroll listener, then calls getLocalEvents, which checks connectivity,
 * resolves the location through setLocation and starts the getLocalEvents AsyncTask. That task's
 * onPostExecute either replaces the list (batchNumber 0) or appends to it, and queues items that
 * still need images in fetched. The activity's fields hold the shared state: the filter values,
 * sortBy, locationInfo, and batchNumber, which the scroll listener increments. Every screen or
 * menu that changes the search (search, map explore, add event, sort, reset) sets batchNumber to 0
 * before calling getLocalEvents, so the list is rebuilt from the first page.
 */
package com.zalreren.localevents.events;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.DB.DBOperationUserFavoritesSearch;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.Event;
import com.zalreren.localevents.classes.FavoriteSearch;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.InboxItem;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.Popup;
import com.zalreren.localevents.classes.lazyImageLoader.DefaultImage;
import com.zalreren.localevents.controls.ActionMenuFragment;
import com.zalreren.localevents.controls.AddFavoriteFragment;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.controls.MenuFragment;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.controls.SortMenuFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.inbox.InboxActivity;
import com.zalreren.localevents.login.MainLoginActivity;
import com.zalreren.localevents.map.MapActivity;
import com.zalreren.localevents.soap.SoapArray;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class EventsActivity extends Activity implements ItemActionFragment.IItemAction, PopupFragment.IPopup, ActionMenuFragment.IActionMenu, SortMenuFragment.ISortMenu, AddFavoriteFragment.IFavoriteCallback {

	/**
	 * Page index sent to the service as pBatchNum. 0 means a fresh search: the wait layout is
	 * shown and the list is replaced rather than appended to.
	 */
	int batchNumber=0;
	Activity activity = this;
	ListView list;
	/**
	 * Sum of first visible position and visible count at the last page request, so that onScroll
	 * requests each page only once.
	 */
	int lastitemVisited =0;
	TextView txtNoRecord,txtAddress;
	LocationFinder locationFinder;  
	LocationInfo locationInfo;
	RelativeLayout layoutUserFavorites;
	Button btnLocal, btnUserFavorite, btnExploreTop, btnAddEvents, btnEventsSearch, btnEventsReset;
	ImageView btnEventsMenu, internet;
	String localeLang = Locale.getDefault().getLanguage();
	List<Event> AllEvents=new ArrayList<Event>();
	/**
	 * Queue of events whose thumbnails still need loading. onPostExecute appends to it and the
	 * scroll-idle handler consumes it from the front.
	 */
	List<Event> fetched=new ArrayList<Event>();
	/**
	 * Image cache handed to the adapter. A new map is created each time the list is replaced, so a
	 * new search starts with no cached images.
	 */
	Map<Integer, byte[]> drawableMap;
	RelativeLayout mainContentLayout,waitLayout;
	CustomEventsList adapter=null;
	MyApplication appSession;
	/**
	 * Search filters. resetSearchValues sets their defaults, and favorites, the search screen or
	 * the map result overwrite them. selectedSearchDistance is divided by 1000 before it is sent,
	 * so the default "10000" goes out as 10.
	 */
	String selectedSearchLocationType,selectedSearchCountry,selectedSearchCategory,selectedSearchDistance,selectedSearchText,
	selectedSearchLang,startDate="",endDate="";
	/**
	 * Sort order sent as pSortBy. The sort dialog receives it and reports a new choice through the
	 * sortBy*CallBack methods.
	 */
	int sortBy= MyEnums.SortType.Distance.getValue();
	Hashtable sizes;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_events);

			internet =(ImageView)findViewById(R.id.internet);
			
			appSession=(MyApplication)getApplication();
			sizes=appSession.getFontSizes();

			// Applies the language saved in the local settings table to this activity.
			DBOperationSettingNameValue nameVal=new DBOperationSettingNameValue(activity.getApplicationContext());
			Util.checkAppLanguage(this,nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

			waitLayout=(RelativeLayout)findViewById(R.id.waitLayout);
			// Hidden at first; getLocalEvents shows it for a first-page load and closeWait hides
			// it again.
			waitLayout.setVisibility(View.GONE);
			Helper.setProgressbarColor(this);

			mainContentLayout=(RelativeLayout)findViewById(R.id.mainContentLayout);

			Button btnInbox=(Button)findViewById(R.id.btnInbox);
			btnInbox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Helper.openWait(activity);
					Intent intent=new Intent(EventsActivity.this, InboxActivity.class);
					// Request code 190 makes onActivityResult refresh the inbox badge, both when
					// the inbox returns OK and when it is cancelled.
					startActivityForResult(intent,190);
					Util.animPage(activity);
					Helper.closeWait(activity);
				}
			});

			txtNoRecord =(TextView)findViewById(R.id.txtNoRecord);
			txtAddress=(TextView)findViewById(R.id.txtAddress);
			list = (ListView)findViewById(R.id.EventsList);
			list.setOnScrollListener (new AbsListView.OnScrollListener () {
				@Override
				public void onScrollStateChanged(AbsListView listView, int scrollState) {
					// Acts only when scrolling has settled and images are queued. The 100 ms delay
					// lets the list finish laying out before the queue is drained.
					if (scrollState == SCROLL_STATE_IDLE && fetched.size()>0) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								int fetchCount;
								// At most _ASYNC_IMAGE_BATCH_UPLOAD items are taken per idle
								// event. The rest stay queued for the next time scrolling stops.
								if (fetched.size() > Helper._ASYNC_IMAGE_BATCH_UPLOAD) {
									fetchCount = Helper._ASYNC_IMAGE_BATCH_UPLOAD;
								} else {
									fetchCount = fetched.size();
								}
								List<Event> batchImageCall=new ArrayList<Event>();

								// Each pass takes the head of fetched and removes it at the end,
								// so index 0 is always the next item. A task is started every
								// _ASYNC_IMAGE_CALL_COUNT items and for the last partial group.
								// For example, with a cap of 10 and a call count of 4, ten queued
								// items give tasks of 4, 4 and 2.
								for (int i = 0; i < fetchCount; i++) {
									batchImageCall.add(fetched.get(0));

									if  (i== fetchCount-1 || (i+1)%Helper._ASYNC_IMAGE_CALL_COUNT==0){
										//call AsyncImageCall
										List<Event> tmpList=new ArrayList<Event>();
										// Copies the group into its own list before batchImageCall
										// is replaced, so each task keeps its own set of events.
										for (int j=0; j<batchImageCall.size(); j++){
											tmpList.add( batchImageCall.get(j));
										}
										batchImageCall=new ArrayList<Event>();
										DefaultImage.AsyncGetDefaultBatchImages defaultImage = new DefaultImage.AsyncGetDefaultBatchImages(activity,fetched,tmpList,MyEnums.ItemCategoy.Events.getValue());
										defaultImage.execute(Helper.setLogParameters(activity, (String[]) null));
									}
									fetched.remove(0);

								}
							}
						}, 100);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					int lastItem = firstVisibleItem + visibleItemCount;
					// Fires when the last visible position is exactly eight rows before the end.
					// With 40 rows, first visible 28 and 4 visible, 32 equals 40-8, and the next
					// page is requested.
					if(lastItem == totalItemCount-8) {
						if(lastitemVisited != lastItem )  {
							// A first page shorter than _LIST_SIZE_MORE_SCROLL never asks for more
							// pages.
							if (list.getAdapter().getCount()>= Helper._LIST_SIZE_MORE_SCROLL){
								lastitemVisited=lastItem;
								batchNumber ++;
								getLocalEvents();
							}
						}
					} 
				}
			});

			// Defaults are set first, so that a favorite below overrides only the four values it
			// stores. Country, distance and dates keep their defaults.
			resetSearchValues();
			setPopupMenus();
			Helper.hideInputService(activity);
			setFontSize();

			Bundle extra = getIntent().getExtras();
			//select saved Favorite
			if (extra!=null &&  extra.get("favorite_info")!=null){
				DBOperationUserFavoritesSearch dbSearch=new DBOperationUserFavoritesSearch(this);
				// The favorite id arrives as a string extra and is parsed as an int. A missing row
				// or a non-numeric id throws, and the empty catch at the end of onCreate ends
				// setup silently, before the first load.
				FavoriteSearch favorite= dbSearch.getFavorite(Integer.parseInt(extra.getString("favorite_info")));
				selectedSearchLocationType=favorite.getLOCATION_TYPE();
				selectedSearchCategory=favorite.getCATEGORY();
				selectedSearchText=favorite.getTEXT();
				selectedSearchLang=favorite.getLANGUAGE_CODE();
			}

			//Set User Favorite
			btnUserFavorite = (Button)findViewById(R.id.btnUserFavorite);
			btnUserFavorite.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Removes any dialog still registered under the same tag, so only one copy is
					// shown. addToBackStack lets the back key dismiss it.
					FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
					Fragment prev = activity.getFragmentManager().findFragmentByTag("addFavoriteDialog");
					if (prev != null) {
						ft.remove(prev);
					}
					ft.addToBackStack(null);

					// Create and show the dialog.
					DialogFragment newFragment = AddFavoriteFragment.newInstance(getFavoriteSearch());
					newFragment.show(ft, "addFavoriteDialog");
				}
			});
			layoutUserFavorites= (RelativeLayout)findViewById(R.id.layoutUserFavorites);
			// Kept hidden until setUserFavorites finds a non-default search that is not yet saved.
			layoutUserFavorites.setVisibility(View.GONE);

			//Explore
			btnExploreTop = (Button)findViewById(R.id.btnExploreTop); 
			btnExploreTop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					explore();
				}
			});

			// First load. batchNumber is still 0 here, so the wait layout is shown and the list is
			// built from scratch.
			getLocalEvents();
		}
		catch(Exception exp){

		}
	}

	/**
	 * Looks up each size in the session's font-size table by name and casts it to int. A key
	 * missing from the table would fail on unboxing and throw NullPointerException.
	 */
	private void setFontSize()
	{
		TextView txtEventsHeader=(TextView)findViewById(R.id.txtEventsHeader);
		TextView txtNoRecord=(TextView)findViewById(R.id.txtNoRecord);
		TextView txtAddress=(TextView)findViewById(R.id.txtAddress);
		TextView txtWhereToGo=(TextView)findViewById(R.id.txtWhereToGo);

		txtEventsHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.page_header));
		txtNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
		txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
		txtWhereToGo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smallest));

		TextView txtMainMenu=(TextView)findViewById(R.id.txtMainMenu);
		TextView txtSort=(TextView)findViewById(R.id.txtSort);
		TextView txtActionMenu=(TextView)findViewById(R.id.txtActionMenu);
		txtMainMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller)); 
		txtSort.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller)); 
		txtActionMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));

		TextView txtWaitMessage=(TextView)findViewById(R.id.txtWaitMessage);
		TextView txtWait=(TextView)findViewById(R.id.txtWait);
		txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_xxlarger));
		txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_xxlarger));

	}

	/**
	 * Each dialog button uses the same pattern: drop any fragment under the tag, add to the back
	 * stack, then show a new instance with the item category in its arguments.
	 */
	private void setPopupMenus() {
		Button btnMainMenu = (Button)findViewById(R.id.btnMainMenu);
		btnMainMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Util.openMainMenu(activity, MyEnums.ItemCategoy.Events);
			}
		});

		Button btnActionMenu = (Button)findViewById(R.id.btnActionMenu);
		btnActionMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 

				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				Fragment prev = activity.getFragmentManager().findFragmentByTag("actionMenuDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				DialogFragment mainMenuFragment = ActionMenuFragment.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("itemCategoryID", MyEnums.ItemCategoy.Events.getValue()+"");
				mainMenuFragment.setArguments(bundle);
				mainMenuFragment.show(ft, "actionMenuDialog");
			}
		});

		Button btnBarMenu = (Button)findViewById(R.id.btnBarMenu);
		btnBarMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				Fragment prev = activity.getFragmentManager().findFragmentByTag("menuBarDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				DialogFragment menuFragment = MenuFragment.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("itemCategoryID", MyEnums.ItemCategoy.Events.getValue()+"");
				menuFragment.setArguments(bundle);
				menuFragment.show(ft, "menuBarDialog");

			}
		});

		Button btnSort = (Button)findViewById(R.id.btnSort);
		btnSort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				Fragment prev = activity.getFragmentManager().findFragmentByTag("sortMenuDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				DialogFragment mainMenuFragment = SortMenuFragment.newInstance();
				Bundle bundle = new Bundle();
				bundle.putInt("itemCategoryType", MyEnums.ItemCategoy.Events.getValue());
				// Passes the current order so the dialog can show it. The new choice comes back
				// through sortByDistanceCallBack or sortByDateCallBack.
				bundle.putInt("sortType",sortBy);
				mainMenuFragment.setArguments(bundle);
				mainMenuFragment.show(ft, "sortMenuDialog");
			}
		});

	}

	/**
	 * The pending count is requested only when both the network and internet checks pass.
	 * Otherwise the badge is hidden.
	 */
	private void setInboxPendingCount(){
		RelativeLayout layoutInboxPendingCount=(RelativeLayout)findViewById(R.id.layoutInboxPendingCount);
		boolean isNetAvail = Util.isNetworkAvailable(activity);
		boolean isInternetAvail = Util.isInternetAvailable();
		if (isNetAvail && isInternetAvail){
			TextView txtInboxPendingCount=(TextView)findViewById(R.id.txtInboxPendingCount);

			InboxItem.AsyncGetPendingInboxCount getPendingCount=new InboxItem.AsyncGetPendingInboxCount(this,layoutInboxPendingCount, txtInboxPendingCount);
			getPendingCount.execute(Helper.setLogParameters(this, new String[]{}));
		}else{
			layoutInboxPendingCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the saved search location and rebuilds locationInfo from a new LocationFinder, so
	 * localMenuCallBack searches around the device again.
	 */
	public void resetLocation(){
		appSession.clearMySearchLocationInfo(); 
		locationFinder= new LocationFinder(activity);
		locationInfo=locationFinder.getLocationInfo();

	}
	/**
	 * Called by getLocalEvents before each request. If the session has no saved search point, the
	 * location comes from a new LocationFinder; otherwise the saved search location is copied into
	 * a new LocationInfo.
	 */
	private void setLocation() { 

		if (appSession.getMySearchLocationInfo().getLatLng()==null){
			locationFinder= new LocationFinder(this);
			locationInfo=locationFinder.getLocationInfo();
		}else{
			locationInfo= new LocationInfo();
			appSession.getMySearchLocationInfo().copyTo(locationInfo);
		}
	}

	private void goToLogin() {
		Intent intent=new Intent(this, MainLoginActivity.class);
		// Request code 105 makes onActivityResult hand over to Helper.goToParentLogin after a
		// successful login.
		startActivityForResult(intent,105);
		Util.animPage(activity); 
	}
	
	/**
	 * These values define the default search that IsFavoutiveDefaultSearch tests for.
	 */
	public void resetSearchValues(){
		selectedSearchLocationType=appSession.getLocationType();
		selectedSearchCountry="";
		selectedSearchCategory="0";
		selectedSearchDistance="10000";	
		selectedSearchLang="";
		selectedSearchText="";
		startDate="";
		endDate="";
	} 
	
	/**
	 * Compares only location type, category, text and language. Country, distance and dates do not
	 * count, so a search that changes only those is still treated as default.
	 */
	public boolean IsFavoutiveDefaultSearch(){
		return (selectedSearchLocationType.compareToIgnoreCase(Helper.DEFAULT_LOCATION_TYPE)==0 && selectedSearchCategory.compareToIgnoreCase("0")==0 
				&& selectedSearchText.trim().length()<=0 && selectedSearchLang.trim().length()<=0) ;
	}
	
	/**
	 * Captures the same four filters that onCreate restores from a saved favorite.
	 */
	public FavoriteSearch getFavoriteSearch(){
		FavoriteSearch favorite=new FavoriteSearch();
		favorite.setFK_ITEM_CATEGORY_ID(MyEnums.ItemCategoy.Events.getValue());
		favorite.setLOCATION_TYPE(selectedSearchLocationType);
		favorite.setCATEGORY(selectedSearchCategory);
		favorite.setTEXT(selectedSearchText);
		favorite.setLANGUAGE_CODE(selectedSearchLang);
		return favorite;
	}

	/**
	 * The save-favorite area is shown only for a non-default search that is not already stored in
	 * the local favorites table.
	 */
	private void setUserFavorites(){ 
		if (IsFavoutiveDefaultSearch())
			layoutUserFavorites.setVisibility(View.GONE);
		else{ 
			DBOperationUserFavoritesSearch userFavorite=new DBOperationUserFavoritesSearch(activity);
			if (userFavorite.existFavorite(getFavoriteSearch()))
				layoutUserFavorites.setVisibility(View.GONE);
			else{
				layoutUserFavorites.setVisibility(View.VISIBLE); 
			}
		}
	}


	/**
	 * On finger-up with a view focused, the event is dispatched first and the focus is checked
	 * afterwards. The keyboard stays open if the touch landed inside the view that was focused, or
	 * if focus moved to another EditText. Otherwise it is hidden and focus is cleared. When focus
	 * is lost during dispatch, the old view is used in its place.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View view;
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			view = this.getCurrentFocus();
			if (view != null) {
				final boolean ret = super.dispatchTouchEvent(ev);
				View viewTmp = this.getCurrentFocus();
				final View viewNew = viewTmp != null? viewTmp: view;
				if (viewNew.equals(view)) {
					final Rect rect = new Rect();
					final int[] coordinates = new int[2];
					view.getLocationInWindow(coordinates);
					// Builds the focused view's bounds in window coordinates to test them against
					// the touch point.
					rect.set(coordinates[0], coordinates[1], coordinates[0] + view.getWidth(), coordinates[1] + view.getHeight());
					final int x = (int) ev.getX();
					final int y = (int) ev.getY();
					if(rect.contains(x, y)){
						return ret;
					}
				}
				else if(viewNew instanceof EditText){
					return ret;
				}
				final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(viewNew.getWindowToken(), 0);
				viewNew.clearFocus();
				return ret;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	 
	/**
	 * Called with batchNumber already set by the caller: 0 starts a new list and any higher value
	 * fetches the next page.
	 */
	private void getLocalEvents() { 
		Util.startInternetBlink(activity,internet);
		boolean isNetAvail = Util.isNetworkAvailable(this);
		boolean isInternetAvail = Util.isInternetAvailable();
		// A new search also resets lastitemVisited, so paging from the scroll listener can fire
		// again from the start.
		if (batchNumber==0){
			lastitemVisited=0;
			mainContentLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
		}

		if (isNetAvail && isInternetAvail){
			setLocation();
			// The returned array supplies the pLog* values; doInBackground reads indices 0 to 13
			// from it. An empty array is reported as location disabled.
			String[] allParams=Helper.setLogParameters(activity,(String[]) null);
			if(allParams.length<1){
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
				closeWait();
			}else{
				getLocalEvents EventsList =new getLocalEvents();
				EventsList.execute(allParams);
			}
		}else{
			// When both checks fail, the missing internet error is the one shown.
			if (!isInternetAvail){
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
				closeWait();  
			}else if (!isNetAvail){
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
				closeWait();  	
			}
		}
	}

	/**
	 * Sends the current filters and coordinates to the search screen. Request code 200 brings the
	 * edited values back into onActivityResult.
	 */
	private void showSearchActivity(){
		Bundle bundle=new Bundle();
		bundle.putString("locationType",selectedSearchLocationType);
		bundle.putString("country",selectedSearchCountry);
		bundle.putString("searchCategory",selectedSearchCategory);
		bundle.putString("searchLang",selectedSearchLang);
		bundle.putString("searchText",selectedSearchText);
		bundle.putString("searchDistance",selectedSearchDistance);
		bundle.putString("startDate",startDate);
		bundle.putString("endDate",endDate);
		bundle.putDouble("latitude", locationInfo.getLatitude());
		bundle.putDouble("longitude", locationInfo.getLongitude());

		Intent intent=new Intent(this, SearchEventsActivity.class);
		intent.putExtra("search_info",  bundle);
		startActivityForResult(intent,200);
		Util.animPage(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			if (requestCode==200){//Search Result
				// Reads the keys exactly as the search screen returns them, including
				// "locatioType".
				selectedSearchLocationType=	data.getExtras().getString("locatioType");
				selectedSearchCountry=data.getExtras().getString("country");
				selectedSearchDistance=	data.getExtras().getString("distance");
				selectedSearchCategory=data.getExtras().getString("category");
				selectedSearchLang=data.getExtras().getString("lang");
				startDate	=	data.getExtras().getString("startDate");
				endDate	=	data.getExtras().getString("endDate");
				selectedSearchText = data.getExtras().getString("searchText");

				// Rebuilds the location from the coordinates the search screen returned. The list
				// is then refetched from its first page and the favorite area is re-evaluated for
				// the new filters.
				locationFinder=new LocationFinder(activity, data.getExtras().getDouble("latitude"), data.getExtras().getDouble("longitude")); 
				locationInfo=locationFinder.getLocationInfo();

				batchNumber=0;
				getLocalEvents();
				setUserFavorites();
			}
			else if (requestCode==50){//Explore
				// The map screen returns its chosen point in the "post_location" bundle.
				Bundle mapBundle= (Bundle)data.getExtras().get("post_location");

				locationFinder=new LocationFinder(EventsActivity.this, mapBundle.getDouble("Key_Latitude"), mapBundle.getDouble("Key_Longitude")); 
				locationInfo=locationFinder.getLocationInfo(); 
				// The point is also stored as the session's search location, because setLocation
				// inside getLocalEvents reads it from the session and would otherwise fall back to
				// the device location.
				appSession.clearMySearchLocationInfo();
				locationInfo.copyTo(appSession.getMySearchLocationInfo());
				batchNumber=0;
				getLocalEvents() ;
			}
			else if (requestCode==140 ){
				batchNumber=0;
				getLocalEvents();
			}
			else if (requestCode==170 ){//AddEvent	
				// Restores the language captured at creation, which the add-event screen may have
				// changed, before the list is reloaded.
				Util.setAppLanguage(activity,localeLang); 
				batchNumber=0;
				getLocalEvents();
				String END_DISPLAY_DATE=data.getExtras().getString("END_DISPLAY_DATE");  
				// Shows the success message with the event's end display date, converted to a
				// local date and set in bold blue HTML.
				Util.showMessageDialog(activity,
						getResources().getString(R.string.addEvent),
						String.format(getResources().getString(R.string.post_event_success),
								"<font color='"+Helper.BLUE_COLOR+"'><b>"+Util.getLocalDate(appSession, Util.getGregorinDateFromString(END_DISPLAY_DATE),Locale.getDefault()) +"</b></font>"),MessageFragment.IconType.Blue); 
			}
			else if (requestCode==125 ){//Report
				Util.showMessageDialog(this,"", getResources().getString(R.string.report_sent),MessageFragment.IconType.Blue);  
			}
			else if (requestCode==105 ){//login
				Helper.goToParentLogin(activity,MyEnums.ItemCategoy.Events.getValue()+"");		
			}
			else if (requestCode==190 ){//inbox
				setInboxPendingCount();
			}else if (requestCode==120 ){//comment
				Util.showMessageDialog(this,"", getResources().getString(R.string.comment_added),MessageFragment.IconType.Blue);  
			} 
		}
		else if (resultCode == RESULT_CANCELED) {
			// A cancelled result also restores the language, whatever the request code.
			Util.setAppLanguage(activity,localeLang); 
			if (requestCode==170 ){//AddEvent
				//ErrorMessage
				if (data!=null && data.getExtras().getString("ERROR")!=null && 
						data.getExtras().getString("ERROR").trim().length()>0 && data.getExtras().getString("ERROR").trim().compareTo("cancel")!=0){ 
					ErrorFactory.fetchError(activity, data.getExtras().getString("ERROR"));
				}
			} else if (resultCode == RESULT_CANCELED  && requestCode==190){
				setInboxPendingCount();
			}
		}
	}

	/**
	 * Called after each load, successful or not, and after connectivity errors, so the content is
	 * never left hidden behind the wait layout.
	 */
	public void closeWait(){ 
		mainContentLayout.setVisibility(View.VISIBLE);
		waitLayout.setVisibility(View.GONE);
	}
	
	public void ItemctionDialogCallBack() {}

	@Override
	protected void onRestart() {
		super.onRestart();
		Util.hideSoftKeyboard(this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("destroyed", 1);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void PopupDialogCallBack(){}

	@Override
	public void addPostMenuCallBack() {
		// Guests are sent to login with the action type set to Post. Logged-in users open the
		// add-event screen with request code 170.
		if (!appSession.isLoggedIn()){
			appSession.setLoginActionType(MyEnums.loginStarter.Post.getValue());
			goToLogin();
		}else{

			Intent intent=new Intent(this, AddEventActivity.class);
			startActivityForResult(intent,170);
			Util.animPage(activity);
		}
	}

	@Override
	public void searchMenuCallBack() {
		showSearchActivity();
	}

	@Override
	public void resetMenuCallBack() {
		// Clears all filters, reloads from the first page and hides or shows the favorite area for
		// the default search.
		batchNumber=0;
		resetSearchValues();
		getLocalEvents();	
		setUserFavorites();
	}

	@Override
	public void todayMenuCallBack() {  
	}

	@Override
	public void nearbyMenuCallBack() {  

	}

	@Override
	public void localMenuCallBack() {
		// Drops any explored or searched location and reloads around the device's own location.
		batchNumber=0;
		resetLocation();
		getLocalEvents();
	}


	@Override
	public void deleteAllMenuCallBack() {  
	}
	@Override
	public void exploreMenuCallBack() { 
		explore();
	}

	/**
	 * Opens the map centred on the current location. Its result comes back with request code 50.
	 */
	private void explore() { 
		Intent intent=new Intent(this, MapActivity.class);
		Bundle locationBundle=new Bundle();
		locationBundle.putDouble("Key_Latitude", locationInfo.getLatitude());
		locationBundle.putDouble("Key_Longitude", locationInfo.getLongitude());
		locationBundle.putString("Key_Address", locationInfo.getAddress());
		locationBundle.putBoolean("key_use_saved_search", true);

		intent.putExtra("location",  locationBundle );
		startActivityForResult(intent,50);
		Util.animPage(activity);
	}

	/**
	 * Loads one page of events on a background thread. The pre- and post-execute steps run on the
	 * UI thread and read and write the activity's fields directly.
	 */
	private class getLocalEvents extends AsyncTask<String, Integer, List<Event>> { 
		/**
		 * Snapshot of the location at start, used for the null check and for computing each item's
		 * distance.
		 */
		LocationInfo localInfo;
		/**
		 * First visible row when the request began, restored after an append so the list does not
		 * jump.
		 */
		int currentPosition=0;
		String hasPopup="0";
		int pendingInboxCount=0;
		/**
		 * batchNumber as it was when the task started, used to detect a result that a newer search
		 * has made stale.
		 */
		int requestBatch=0;
		@Override
		protected void onCancelled() { 
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<Event> result) { 
			// Drops a stale page. For example, the task started for page 2, then the user reset
			// the search and batchNumber became 0, so this result must not be added to the new
			// list. The fresh first-page task then closes the wait layout.
			if (requestBatch!=0 && batchNumber==0){
				return;
			}
			try{
				if (result!=null){ 
					if (result.size()>0){

						// Size before appending, so new items get absolute list positions. With 20
						// events shown, the fourth new item gets position 23.
						int originalSize=0;
						if (batchNumber==0)originalSize=0;
						else
							originalSize=AllEvents.size();

						// A new search, or a list that has no adapter yet, replaces everything.
						// Later pages are added to the adapter's own list and the view is
						// refreshed.
						if(batchNumber==0 || list.getAdapter()==null){
							drawableMap= new HashMap<Integer, byte[]>();
							AllEvents=result;
							adapter=new CustomEventsList(EventsActivity.this, AllEvents,drawableMap);

							list.setAdapter(adapter);
						}else if (batchNumber!=0 && list.getAdapter() !=null){
							for (int i=0; i< result.size();i++){
								adapter.getEvents().add(result.get(i));
							}

							adapter.notifyDataSetChanged();
						}

						if(batchNumber!=0)
							list.setSelection(currentPosition);

						//download images only if it is not paid
						for (int i=0; i<result.size();i++){
							// Paid banner, local banner and local paid posts are never queued for
							// images. Other items are queued only if they report images and none
							// arrived inline.
							if (! (Integer.parseInt(result.get(i).getPaidPost().getPaidType())== MyEnums.PaidType.Paid_Banner.getValue() 
									|| Integer.parseInt(result.get(i).getPaidPost().getPaidType())== MyEnums.PaidType.Paid_Banner_Locally.getValue()
									|| Integer.parseInt(result.get(i).getPaidPost().getPaidType())== MyEnums.PaidType.Paid_Locally.getValue()
									)){

								if (result.get(i).getImageCount()> 0  && result.get(i).getImages()==null ){		
									// The position lets the image loader find the matching row
									// once the images arrive.
									result.get(i).setListPosition(originalSize+i);
									fetched.add(result.get(i));					
								}
							}
						}
					}else{//result =0
						// An empty first page clears the list. An empty later page leaves the
						// existing rows in place.
						if (batchNumber==0){
							list.setAdapter(null);
						}
					}

					boolean isNetAvail = Util.isNetworkAvailable(activity);
					boolean isInternetAvail = Util.isInternetAvailable();
					RelativeLayout layoutInboxPendingCount=(RelativeLayout)findViewById(R.id.layoutInboxPendingCount);
					if (isNetAvail && isInternetAvail){ 

						// The service's HasPopup flag is the string "1" when a popup notification
						// should be fetched.
						if (Integer.parseInt(hasPopup)==1){ //Pop up notification
							Popup.AsyncGetPopup getPopup =new Popup.AsyncGetPopup(activity);
							getPopup.execute(Helper.setLogParameters(activity, new String[]{MyEnums.ItemCategoy.Events.getValue()+"",""}));
						}	 

						TextView txtInboxPendingCount=(TextView)findViewById(R.id.txtInboxPendingCount);
						// The badge uses the count returned with this response rather than making
						// a separate request.
						InboxItem.setPendingInbox(layoutInboxPendingCount,txtInboxPendingCount,pendingInboxCount);						
					}else
						layoutInboxPendingCount.setVisibility(View.GONE);
				}else{//server error
					ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
				}

				// Shows the no-record text whenever the list ends up empty, after success or after
				// a server error.
				if ((list.getAdapter()==null || list.getAdapter().getCount()==0)){
					txtNoRecord.setVisibility(View.VISIBLE);	
					list.setVisibility(View.GONE);
				}else{
					txtNoRecord.setVisibility(View.GONE);		
					list.setVisibility(View.VISIBLE);
				}
			}
			catch(Exception ex){
				Log.e("Exception:", ""+ex.getStackTrace());
			}
			// Runs even after an exception, so the wait layout is always closed here.
			closeWait();
		}  

		@Override
		protected void onPreExecute() { 
			currentPosition=list.getFirstVisiblePosition();
			requestBatch=batchNumber;
			localInfo=locationInfo;	 
			// Shows the single-line address of the location being searched.
			txtAddress.setText(locationInfo.getAddressSingleLine()); 
		}

		@Override
		protected void onProgressUpdate(Integer... values) { 
			super.onProgressUpdate(values);
		}

		@Override
		protected List<Event> doInBackground(String... params) {
			SoapCall call;
			SoapObject request;
			List<Event> items;
			// With no location snapshot, an empty list is returned and no call is made.
			if (localInfo!=null){  
				SoapCall.SoapResponse result; 
				call= new SoapCall("getLocalEvents", Helper.URL_EVENTS,activity.getBaseContext());
				request=call.GetSoapObject(); 

				try{
					// The request hash is an HMAC-MD5 with the session key over the user's guid
					// and the last server timestamp. Each response updates that timestamp, so the
					// next request's hash depends on it.
					request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"", appSession.getUser_2().getGuid(),appSession.getHashTimeStamp()})));
					request.addProperty("pGuid",appSession.getUser_2().getGuid());
					// Location types above 2 send blank address parts and keep only the
					// coordinates and the filters below. Types up to 2 send the full address of
					// locationInfo.
					if (Integer.parseInt(selectedSearchLocationType)> 2){
						request.addProperty("pCountryCode",  "");
						request.addProperty("pProvince", "");
						request.addProperty("pCity", "");
						request.addProperty("pSubLocality", "");

						request.addProperty("pFeatureName", "");
						request.addProperty("pPremises","");
						request.addProperty("pSubAdminArea", "");
						request.addProperty("pThoroughfare","");
						request.addProperty("pSubThoroughfare", "");
						request.addProperty("pPostalCode", "");
					}else{
						request.addProperty("pCountryCode",  locationInfo.getCountryCode());
						request.addProperty("pProvince", locationInfo.getProvince());
						request.addProperty("pCity",locationInfo.getCity());
						request.addProperty("pSubLocality", locationInfo.getSubLocality());

						request.addProperty("pFeatureName", locationInfo.getFeatureName());
						request.addProperty("pPremises",locationInfo.getPremises());
						request.addProperty("pSubAdminArea", locationInfo.getSubAdminArea());
						request.addProperty("pThoroughfare", locationInfo.getThoroughfare());
						request.addProperty("pSubThoroughfare", locationInfo.getSubThoroughfare());
						request.addProperty("pPostalCode", locationInfo.getZipCode());	
					}

					request.addProperty("pLat", locationInfo.getLatitude()+"");
					request.addProperty("pLng", locationInfo.getLongitude()+"");

					request.addProperty("pFilterLocationType", selectedSearchLocationType);
					// A blank country filter falls back to the country of the current location.
					request.addProperty("pFilterCountryCode", (selectedSearchCountry.trim().length()==0)?locationInfo.getCountryCode():selectedSearchCountry.trim());
					request.addProperty("pFilterStartDate",startDate);
					request.addProperty("pFilterEndDate", endDate);
					request.addProperty("pFilterCategory",selectedSearchCategory);
					request.addProperty("pFilterText",selectedSearchText);

					request.addProperty("pSortBy", sortBy);
					// Reads the activity's current batchNumber at send time, which the scroll
					// listener may have changed since onPreExecute.
					request.addProperty("pBatchNum", batchNumber);

					// Parameter names and values are sent as two arrays that pair up by index:
					// "PARAM_WITH_IMAGES" goes with "0".
					SoapArray myParamArray=new SoapArray();
					SoapArray  myParamValArray=new  SoapArray();
					myParamArray.add("PARAM_WITH_IMAGES");
					myParamValArray.add("0");

					PropertyInfo propParamVal=new PropertyInfo();
					propParamVal.setName("pParamValue");
					propParamVal.setValue(myParamValArray);
					propParamVal.setType(myParamValArray.getClass());
					request.addProperty(propParamVal);

					PropertyInfo propParam=new PropertyInfo();
					propParam.setName("pParamName");
					propParam.setValue(myParamArray);
					propParam.setType(myParamArray.getClass());
					request.addProperty(propParam);
					// Indices 0 to 13 of the setLogParameters array map in order to the pLog*
					// fields.
					request.addProperty("pMachineKey",params[0]);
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

					request.addProperty("pFilterLang", selectedSearchLang);
					// The distance filter is divided by 1000 and formatted with the US format
					// helper.
					request.addProperty("pFilterDistance", Helper.USDoubleFormat(Double.parseDouble(selectedSearchDistance)/1000));

				}
				catch(Exception ex){  
					// A failure while building the request is logged to the local error table and
					// returns an empty list. onPostExecute then shows no records rather than a
					// server error.
					DBOperationAppError dbError =new DBOperationAppError(activity);
					dbError.addError("EventsActivity - getLocalEvents[doInBackground-setting Parameters]", ex.getMessage(),params[11],params[12]);  

					items = new ArrayList<Event>();
					return items;	  
				}		  

				result= call.InvokeMethod(request);		 
				items = new ArrayList<Event>();

				// A null response is logged only when the network was up. A hash error carries a
				// fresh server timestamp, which is stored so the next request's hash can use it.
				if (result.response==null){ 
					if (result.isNetworkAvailable){

						DBOperationAppError dbError =new DBOperationAppError(activity);
						dbError.addError("EventsActivity - getLocalEvents[doInBackground]", result.error ,params[11],params[12]); 

					}

					//check Hash Error
					if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())>-1){
						String timeStamp=Helper.getTimeStampFromError(result.error);
						appSession.setHashTimeStamp(timeStamp);
						Log.e("Time Stamp [Error - getLocalEvents]", timeStamp);  
					}

				}else if (result.response instanceof SoapObject) { 
					SoapObject soapResult = (SoapObject) result.response; 
					// Each successful response refreshes the timestamp used by the next request's
					// hash.
					String timeStamp=soapResult.getPropertyAsString("TimeStamp");
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [getLocalEvents]", timeStamp);
					hasPopup=soapResult.getPropertyAsString("HasPopup"); 
					pendingInboxCount=Integer.parseInt(soapResult.getPropertyAsString("PendingInboxCount"));

					Event item;
					SoapObject soapItemsResult = (SoapObject) soapResult.getProperty("itemsList");

					// A parse failure on one item skips only that item; the rest of the page is
					// kept.
					for(int i = 0; i < soapItemsResult.getPropertyCount(); i++) {
						SoapObject itemObj = (SoapObject) soapItemsResult.getProperty(i);
						try{
							item= new Event(); 
							item.setID(Integer.parseInt(itemObj.getPropertyAsString("ID")));
							item.setSubject(itemObj.getPropertyAsString("Subject"));
							item.setOwnerID(Integer.parseInt(itemObj.getPropertyAsString("OwnerID")));	 

							byte[][] images =null;
							// An inline thumbnail is kept only when the property is a primitive.
							// It becomes a one-element image array, so onPostExecute does not
							// queue that item for image loading.
							if (itemObj.getProperty("THUMBNAILToBase64String") instanceof SoapPrimitive) {
								Base64.decode(itemObj.getPropertyAsString("THUMBNAILToBase64String"), Base64.NO_WRAP);
								images =new byte[1][];
								images[0]=Base64.decode(itemObj.getPropertyAsString("THUMBNAILToBase64String"), Base64.NO_WRAP);
							}	 
							item.setImages(images);
							item.setImageCount(Integer.parseInt(itemObj.getPropertyAsString("ImagesCount")));
							item.setVideo(itemObj.getPropertyAsString("Video"));

							item.setWHBody(itemObj.getPropertyAsString("WHBody"));
							item.getEventLocation().setLatitude(Double.parseDouble(itemObj.getPropertyAsString("Latitude")));
							item.getEventLocation().setLongitude(Double.parseDouble(itemObj.getPropertyAsString("Longitude")));
							// Distance is computed by haversine from the item's coordinates to the
							// location snapshot taken when the task started.
							item.getEventLocation().setDistance(Util.haversine(Double.parseDouble(itemObj.getPropertyAsString("Latitude")),
									Double.parseDouble(itemObj.getPropertyAsString("Longitude")), localInfo.getLatitude(), localInfo.getLongitude()));							 
							item.setStartDisplayDate(Util.formatDate(activity,itemObj.getPropertyAsString("StartDisplayDate")));
							item.setSharedParam(itemObj.getPropertyAsString("SharedParam"));
							item.getPaidPost().setPaidId(itemObj.getPropertyAsString("PaidId"));
							item.getPaidPost().setPaidType(itemObj.getPropertyAsString("PaidType"));
							item.getPaidPost().setPaidRefId(itemObj.getPropertyAsString("PaidRefId"));
							item.getPaidPost().setPaidItemCategoryId(itemObj.getPropertyAsString("PaidItemCategoryId"));
							item.getPaidPost().setPaidBannerUrl(itemObj.getPropertyAsString("PaidBannerUrl"));
							item.getPaidPost().setPaidBannerImage(itemObj.getPropertyAsString("PaidBannerImage"));
							item.getPaidPost().setPaidBannerImageExist(itemObj.getPropertyAsString("PaidBannerImageExist"));

							items.add(item);
						}
						catch(Exception exp){

						}	
					}
				}
			} else{
				items = new ArrayList<Event>();
			}
			return items;
		}
	}

	@Override
	public void sortByDistanceCallBack() {
		sortBy=MyEnums.SortType.Distance.getValue();		 
		batchNumber=0;
		getLocalEvents();
	}

	@Override
	public void sortByDateCallBack() {
		sortBy= MyEnums.SortType.Date.getValue();	
		batchNumber=0;
		getLocalEvents();

	}

	@Override
	public void sortByCountCallBack() {
	}

	@Override
	public void hideFavoriteButton() {
		layoutUserFavorites.setVisibility(View.GONE);		
	}
}

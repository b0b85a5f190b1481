/*
 * Shows a scrolling list of nearby promotions that a SOAP service returns one page at a time, with
 * search, sort, map, inbox and favorite controls around the list. getLocalPromotions checks
 * connectivity and resolves the location, then starts the inner AsyncTask. Its doInBackground
 * builds the request from the shared search fields and parses the items, and its onPostExecute
 * replaces the adapter for page 0 or appends to it for later pages. The scroll listener asks for
 * the next page near the end of the list and, once scrolling stops, hands queued items that lack a
 * thumbnail to batch image tasks. Search, map, sort and menu callbacks change the shared search
 * fields, set batchNumber back to 0 and reload.
 */
package com.zalreren.localevents.promotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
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
import com.zalreren.localevents.classes.FavoriteSearch;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.InboxItem;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.Popup;
import com.zalreren.localevents.classes.Promotion;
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

/**
 * Receives callbacks from the item, popup, action menu, sort menu and add-favorite dialog
 * fragments that this screen opens.
 */
public class PromotionActivity extends Activity implements ItemActionFragment.IItemAction,PopupFragment.IPopup,ActionMenuFragment.IActionMenu,SortMenuFragment.ISortMenu,AddFavoriteFragment.IFavoriteCallback{
	LocationFinder locationFinder;
	ListView list;
	CustomPromotionsList adapter;
	
	/**
	 * Page index sent as pBatchNum; 0 means a fresh list that replaces the adapter, and any higher
	 * value appends to it.
	 */
	int batchNumber = 0;
	
	LocationInfo locationInfo;
	String selectedSearchLocationType;
	String selectedSearchCountry;
	String selectedSearchCategoryIds;
	String selectedSearchDistance;
	String selectedSearchLang;
	String selectedSearchText;
	Activity activity = this;
	/**
	 * Last onScroll trigger position that already requested a page, so repeated scroll events at
	 * the same spot do not load the same page twice; reset to 0 whenever page 0 is loaded.
	 */
	int lastitemVisited = 0;
	/**
	 * Empty strings are sent as-is for pFilterStartDate and pFilterEndDate; the search screen can
	 * replace them through request code 200.
	 */
	String startDate = "";
	String endDate = "";
	/**
	 * Sent as pSortBy; the sort dialog callbacks change it and reload from page 0.
	 */
	int sortBy = MyEnums.SortType.Distance.getValue();
	/**
	 * Language captured when the activity is built, reapplied with Util.setAppLanguage after some
	 * child activities return.
	 */
	String localeLang = Locale.getDefault().getLanguage();
	
	MyApplication appSession;
	
	RelativeLayout layoutUserFavorites;
	
	Button btnPromotionSearch;
	Button btnUserFavorite;
	
	TextView txtCity;
	
	RelativeLayout mainContentLayout;
	
	/**
	 * List handed to the adapter when page 0 arrives; its size is read before later pages are
	 * appended to offset their list positions.
	 */
	List<Promotion> AllPromotions= new ArrayList<Promotion>();
	/**
	 * Queue of promotions that report images but arrived without a thumbnail; the scroll-idle
	 * handler drains it from the front into batch image tasks.
	 */
	List<Promotion> fetched= new ArrayList<Promotion>();
	/**
	 * Replaced with an empty map each time page 0 builds a new adapter.
	 */
	Map<Integer, byte[]> drawableMap;
	
	ImageView btnPromotionMenu;
	Button btnPromotionReset;
	Button btnAddPromotion;
	ImageView internet;
	
	Button btnLocal;
	
	Button btnExploreTop;
	TextView txtNoRecord;
	TextView txtAddress;
	
	RelativeLayout waitLayout;
	
	/**
	 * Font sizes from the application session, keyed by FontSizes.names and read as Integer dip
	 * values in setFontSize.
	 */
	Hashtable sizes;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		try{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotions);
		
		appSession =  ((MyApplication)getApplication());
		
		sizes = appSession.getFontSizes();
		
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
	    // Applies the language stored under the LocallyLanguage setting before any views are
	    // looked up or sized.
	    Util.checkAppLanguage(PromotionActivity.this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
		
		internet = (ImageView)findViewById(R.id.internet);
		
		waitLayout = (RelativeLayout)findViewById(R.id.waitLayout);
        // Hidden at start; getLocalPromotions shows it for page 0 and closeWait hides it again.
        waitLayout.setVisibility(View.GONE);
		Helper.setProgressbarColor(this);
		
		mainContentLayout = (RelativeLayout)findViewById(R.id.mainContentLayout);
		
		Button btnInbox = (Button)findViewById(R.id.btnInbox);
        btnInbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The wait overlay closes right after startActivityForResult returns; request code
				// 190 refreshes the pending inbox count whether the inbox ends with OK or cancel.
				Helper.openWait(activity);
				Intent intent;
				intent = new Intent(PromotionActivity.this, InboxActivity.class);
				startActivityForResult(intent, 190);
				Util.animPage(activity);
				Helper.closeWait(activity);
			}
		});
		
        txtNoRecord = (TextView)findViewById(R.id.txtNoRecord);
		txtAddress  = (TextView)findViewById(R.id.txtAddress);
		
		list = (ListView)findViewById(R.id.promotionList);
		// Drives both paging (onScroll) and deferred thumbnail loading (onScrollStateChanged), so
		// images are only requested while the list is at rest.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					if(fetched.size()>0){
						// Waits 100 ms after scrolling stops before draining the queue.
						new Handler().postDelayed(new Runnable() {
				  			
							@Override
				  			public void run() {
								// At most _ASYNC_IMAGE_BATCH_UPLOAD items are taken per idle
								// event; the rest stay in fetched for the next one.
								int fetchCount;
								if(fetched.size()>Helper._ASYNC_IMAGE_BATCH_UPLOAD){
									fetchCount = Helper._ASYNC_IMAGE_BATCH_UPLOAD;
								}
								else
								{
									fetchCount = fetched.size();
								}
								List<Promotion> batchImageCall = new ArrayList<Promotion>();
								for(int i=0;i<fetchCount;i++){
									// Always reads index 0 because each pass removes the head of
									// fetched further down.
									batchImageCall.add(fetched.get(0));
									// Closes a chunk every _ASYNC_IMAGE_CALL_COUNT items and at
									// the last item. If the cap were 10, the chunk size 4 and 7
									// were pending: fetchCount is 7, tasks start at i=3 and i=6,
									// with 4 and 3 items.
									if(i==fetchCount-1 || (i+1)%Helper._ASYNC_IMAGE_CALL_COUNT==0){
										
										// Copies the chunk before batchImageCall is replaced, so
										// the task keeps its own list.
										List<Promotion> tmpList = new ArrayList<Promotion>();
										for(int j=0;j<batchImageCall.size();j++){
											tmpList.add(batchImageCall.get(j));
										}
										batchImageCall = new ArrayList<Promotion>();
										// Each task gets the whole fetched queue as well as its
										// chunk, which it reads while this loop is still removing
										// items.
										DefaultImage.AsyncGetDefaultBatchImages defaultImage =
												new DefaultImage.AsyncGetDefaultBatchImages(
													activity, 
													fetched, 
													tmpList, 
													MyEnums.ItemCategoy.Promotion.getValue());
										defaultImage.execute((Helper.setLogParameters(activity, null)));
									}
									fetched.remove(0);
								}
				  			}
				  		}, 100);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				// Loads the next page when the last visible position equals totalItemCount minus
				// 4. For example, first 20, 6 visible and 30 total gives 26, which triggers once;
				// lastitemVisited blocks a second trigger at 26.
				int lastItem = firstVisibleItem + visibleItemCount;
				if(lastItem == totalItemCount-4){
					if(lastitemVisited!=lastItem){
						// Paging starts only after the adapter holds at least
						// _LIST_SIZE_MORE_SCROLL rows, so a short first page never asks for more.
						if(list.getAdapter().getCount()>=Helper._LIST_SIZE_MORE_SCROLL){
							lastitemVisited = lastItem;
							batchNumber++;
							getLocalPromotions();
						}
					}
				}
			}
		});
		
		// Must run before the favorite extras below, which overwrite four of these defaults.
		resetSearchValues();
		
		setPopupMenus();
		
		Helper.hideInputService(activity);
		
		setFontSize();
		
		//Setting Favorites
		Bundle extra = getIntent().getExtras();
		// A saved favorite id in the extras replaces the location type, categories, text and
		// language before the first load; country, distance and dates keep their reset values.
		if (extra!=null) {
			if(extra.get("favorite_info")!=null){
				
				DBOperationUserFavoritesSearch dbSearch = new DBOperationUserFavoritesSearch(PromotionActivity.this);
				// The id arrives as a string and is parsed here; a non-numeric value throws into
				// the enclosing catch.
				FavoriteSearch favorite = dbSearch.getFavorite(Integer.parseInt(extra.getString("favorite_info")));
				
				selectedSearchLocationType =  favorite.getLOCATION_TYPE();
				selectedSearchCategoryIds  =  favorite.getCATEGORY();
				selectedSearchText         =  favorite.getTEXT();
				selectedSearchLang         =  favorite.getLANGUAGE_CODE();
			}
		}
		btnUserFavorite = (Button)findViewById(R.id.btnUserFavorite);
        btnUserFavorite.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Removes any dialog still shown under the same tag so only one copy opens, and
				// adds to the back stack so Back dismisses it.
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				Fragment prev = activity.getFragmentManager().findFragmentByTag("addFavoriteDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				AddFavoriteFragment.newInstance(getFavoriteSearch()).show(ft, "addFavoriteDialog");
			}
		});
        
        layoutUserFavorites = (RelativeLayout)findViewById(R.id.layoutUserFavorites);
        layoutUserFavorites.setVisibility(View.GONE);
        
        btnExploreTop  = (Button)findViewById(R.id.btnExploreTop);
        btnExploreTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				explore();
			}
		});
	    	// First load runs last, after the search fields, listeners and fonts are set up.
	    	getLocalPromotions();
		}catch(Exception ex){
			
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setFontSize(){
		TextView txtPromotionHeader  = (TextView)findViewById(R.id.txtPromotionHeader);
		TextView txtNoRecord  = (TextView)findViewById(R.id.txtNoRecord);
		TextView txtAddress  = (TextView)findViewById(R.id.txtAddress);
		TextView txtWhereToGo  = (TextView)findViewById(R.id.txtWhereToGo);
		
		txtPromotionHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)(sizes.get(FontSizes.names.page_header)));
		txtNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)(sizes.get(FontSizes.names.text_larger)));
		txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)(sizes.get(FontSizes.names.text_smallest)));
		txtWhereToGo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)(sizes.get(FontSizes.names.text_smallest)));
		
		TextView txtMainMenu = (TextView)findViewById(R.id.txtMainMenu);
		TextView txtSort = (TextView)findViewById(R.id.txtSort);
		TextView txtActionMenu = (TextView)findViewById(R.id.txtActionMenu);
		
		txtMainMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)(sizes.get(FontSizes.names.text_smaller)));
		txtSort.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)(sizes.get(FontSizes.names.text_smaller)));
		txtActionMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)(sizes.get(FontSizes.names.text_smaller)));
		
		
		TextView txtWaitMessage = (TextView)findViewById(R.id.txtWaitMessage);
		TextView txtWait = (TextView)findViewById(R.id.txtWait);
		txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)(sizes.get(FontSizes.names.text_xxlarger)));
		txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)(sizes.get(FontSizes.names.text_xxlarger)));
		
	}
	private void setPopupMenus(){
		
		//Define Menu
		Button btnMainMenu = (Button)findViewById(R.id.btnMainMenu);
		btnMainMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.openMainMenu(activity, MyEnums.ItemCategoy.Promotion);
			}
		});
		
		//Define Item Menu
		Button btnActionMenu = (Button)findViewById(R.id.btnActionMenu);
		btnActionMenu.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
			    android.app.Fragment prev = activity.getFragmentManager().findFragmentByTag("actionMenuDialog");
			    if (prev != null) {
			        ft.remove(prev);
			    }
			    ft.addToBackStack(null);
			    DialogFragment mainMenuFragment = ActionMenuFragment.newInstance();
			    
			    Bundle bundle = new Bundle();
			    // The category is passed as a string here, while the sort dialog receives it as an
			    // int.
			    bundle.putString("itemCategoryID", MyEnums.ItemCategoy.Promotion.getValue() + "");
			    mainMenuFragment.setArguments(bundle);
			    mainMenuFragment.show(ft, "actionMenuDialog");
			}
		});
		
		//Define Menu
		Button btnBarMenu = (Button)findViewById(R.id.btnBarMenu);
        btnBarMenu.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				android.app.Fragment prev = activity.getFragmentManager().findFragmentByTag("menuBarDialog");
			    if (prev != null) {
			        ft.remove(prev);
			    }
			    ft.addToBackStack(null);
			    
			    DialogFragment menuFragment = MenuFragment.newInstance();
			    Bundle bundle = new Bundle();
			    bundle.putString("itemCategoryID", MyEnums.ItemCategoy.Promotion.getValue()+"");
			    menuFragment.setArguments(bundle);
			    menuFragment.show(ft, "menuBarDialog");
			}
		});
		
		//Define Sort menu
        Button btnSort = (Button)findViewById(R.id.btnSort);
        btnSort.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
			    Fragment prev = activity.getFragmentManager().findFragmentByTag("sortMenuDialog");
			    if (prev != null) {
			        ft.remove(prev);
			    }
			    ft.addToBackStack(null);
			    DialogFragment mainMenuFragment = SortMenuFragment.newInstance();
			    
			    Bundle bundle = new Bundle();
			    bundle.putInt("itemCategoryType", MyEnums.ItemCategoy.Promotion.getValue());
			    // Passes the current sort so the dialog opens with the active choice.
			    bundle.putInt("sortType", sortBy);
			    
			    mainMenuFragment.setArguments(bundle);
			    mainMenuFragment.show(ft, "sortMenuDialog");
			}
		});
	}
	private void setInboxPendingCount(){
		// With both network and internet available, an async task fills the badge; otherwise the
		// badge layout is hidden.
		RelativeLayout layoutInboxPendingCount = (RelativeLayout)findViewById(R.id.layoutInboxPendingCount);
		boolean isNetAvail = Util.isNetworkAvailable(activity);
    	boolean isInternetAvail = Util.isInternetAvailable();
    	
		if(isNetAvail && isInternetAvail)
		{
			TextView txtInboxPendingCount = (TextView)findViewById(R.id.txtInboxPendingCount);
	        InboxItem.AsyncGetPendingInboxCount getPendingCount = 
	        		 new InboxItem.AsyncGetPendingInboxCount(this,layoutInboxPendingCount,txtInboxPendingCount);
	        getPendingCount.execute((Helper.setLogParameters(this)));
		}
		else
		{
			layoutInboxPendingCount.setVisibility(View.GONE);
		}
	}
	
	public void resetLocation(){
		// Clears the saved search location before locating again, so the new device location
		// replaces any location chosen on the map.
		appSession.clearMySearchLocationInfo();
		locationFinder = new LocationFinder(activity);
		locationInfo = locationFinder.getLocationInfo();
	}
	private void setLocation(){
		// A saved search location with a LatLng, such as one set by the map result, wins over a
		// fresh LocationFinder lookup; it is copied into a new LocationInfo.
		if(appSession.getMySearchLocationInfo().getLatLng()==null)
		{
			locationFinder = new LocationFinder(this);
			locationInfo = locationFinder.getLocationInfo();
		}
		else
		{
			locationInfo = new LocationInfo();
			appSession.getMySearchLocationInfo().copyTo(locationInfo);
		}
	}
	private void goToLogin(){
		Intent intent;
		intent = new Intent(this, MainLoginActivity.class);
		// Request code 105 sends a successful login on to Helper.goToParentLogin.
		startActivityForResult (intent, 105);
		Util.animPage(activity);
	}
	public void resetSearchValues(){
		// Location type comes from the session, and distance defaults to "10000", which
		// doInBackground divides by 1000 and sends as 10.
		selectedSearchLocationType = appSession.getLocationType();
		selectedSearchCountry = "";
		selectedSearchCategoryIds = "";
		selectedSearchDistance = "10000";
		selectedSearchLang = "";
		selectedSearchText = "";
		startDate = "";
	    endDate = "";
	}
	/**
	 * True only for the default location type, category "0" or blank, and blank text and language. All four
	 * fields must be non-null or this throws.
	 */
	public boolean IsFavoutiveDefaultSearch(){
		return (selectedSearchLocationType.compareToIgnoreCase(Helper.DEFAULT_LOCATION_TYPE)==0 &&
				 (selectedSearchCategoryIds.trim().length() <= 0 || selectedSearchCategoryIds.compareToIgnoreCase("0")==0) &&
				 selectedSearchText.trim().length() <= 0 &&
				 selectedSearchLang.trim().length() <= 0);
	}
	public FavoriteSearch getFavoriteSearch(){
		// Builds the favorite from the current search fields; the add-favorite dialog and
		// setUserFavorites both use it, and the existence check matches on these values.
		FavoriteSearch favorite = new FavoriteSearch();
		favorite.setFK_ITEM_CATEGORY_ID(MyEnums.ItemCategoy.Promotion.getValue());
		favorite.setLOCATION_TYPE(selectedSearchLocationType);
		favorite.setCATEGORY(selectedSearchCategoryIds);
		favorite.setTEXT(selectedSearchText);
		favorite.setLANGUAGE_CODE(selectedSearchLang);
		return favorite;
	}
	private void setUserFavorites(){
		// The add-favorite bar shows only for a non-default search that the local favorites table
		// does not already hold.
		if(!IsFavoutiveDefaultSearch()){
			DBOperationUserFavoritesSearch userFavorite=new DBOperationUserFavoritesSearch(activity);
			
			if(!userFavorite.existFavorite(getFavoriteSearch()))
				layoutUserFavorites.setVisibility(View.VISIBLE);
			else
				layoutUserFavorites.setVisibility(View.GONE);
		}
		else
			layoutUserFavorites.setVisibility(View.GONE);
	}
	// Hides the soft keyboard when a touch ends outside the focused view
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    boolean result;
	    if (ev.getAction() == MotionEvent.ACTION_UP) {
	        View view = getCurrentFocus();
	        if (view != null) {
	            result = super.dispatchTouchEvent(ev);

	            View viewTmp = getCurrentFocus();
	            // Falls back to the original view when the dispatch cleared focus.
	            View viewNew = viewTmp != null ? viewTmp : view;

	            // Focus stayed on the same view, so the keyboard is kept only when the release
	            // falls inside that view's bounds.
	            if (viewNew.equals(view)) {
	                Rect rect = new Rect();
	                int[] coordinates = new int[2];

	                view.getLocationInWindow(coordinates);

	                rect.set(coordinates[0], coordinates[1], coordinates[0] + view.getWidth(), coordinates[1] + view.getHeight());

	                int x = (int) ev.getX();
	                int y = (int) ev.getY();

	                if (rect.contains(x, y)) {
	                    return result;
	                }
	            } else if (viewNew instanceof EditText) {
	                return result;
	            }

	            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	            inputMethodManager.hideSoftInputFromWindow(viewNew.getWindowToken(), 0);

	            viewNew.clearFocus();
	            return result;
	        }
	    }

	    // Any other action, or a touch with no focused view, passes straight through.
	    result = super.dispatchTouchEvent(ev);
	    return result;
	}
	
	private void getLocalPromotions(){
		// Starts the connectivity indicator on the internet icon before any check.
		Util.startInternetBlink(activity, internet);
		boolean isNetAvail = Util.isNetworkAvailable(this);
    	boolean isInternetAvail = Util.isInternetAvailable(); 
		
    	// Page 0 resets the scroll guard and swaps the content for the wait overlay; later pages
    	// load behind the visible list.
    	if(batchNumber==0){
    		lastitemVisited = 0;
    		mainContentLayout.setVisibility(View.GONE);
    		waitLayout.setVisibility(View.VISIBLE);
    	}
    	
    	if(isNetAvail && isInternetAvail)
		 {
			// Location must be resolved here because the task's onPreExecute copies locationInfo.
			setLocation();
			String[] allParams = Helper.setLogParameters(activity, null) ;
			// An empty parameter array is reported as a location-disabled error; doInBackground
			// reads indexes 0 to 13 of this array.
			if(allParams.length<1){
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
				closeWait();
			}else
			{
				getLocalPromotions PromotionsList = new  getLocalPromotions();
				PromotionsList.execute(allParams);
			}
		 }
		 else{
		  // Missing internet takes precedence; a missing network alone is reported with the
		  // location-disabled code.
		  if(!isInternetAvail)
		  {
			  ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
			  closeWait();
		  }
		  else if(!isNetAvail){
			  ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			  closeWait();
		  }
		 }
	}
	
	private void showSearchActivity(){
		// Sends the current filters and coordinates to the search screen under request code 200;
		// the result comes back through onActivityResult with different key names.
		Bundle bundle = new Bundle();
		bundle.putString("locationType", selectedSearchLocationType);
	    bundle.putString("country", selectedSearchCountry);
	    bundle.putString("searchCategory", selectedSearchCategoryIds);
	    bundle.putString("searchLang", selectedSearchLang);
	    bundle.putString("searchText", selectedSearchText);
	    bundle.putString("searchDistance", selectedSearchDistance);
	    bundle.putString("startDate", startDate);
	    bundle.putString("endDate", endDate);
	    bundle.putDouble("latitude", locationInfo.getLatitude());
	    bundle.putDouble("longitude", locationInfo.getLongitude());
		Intent intent = new Intent(this, SearchPromotionActivity.class);
		intent.putExtra("search_info",bundle);
		startActivityForResult (intent, 200);
		Util.animPage(activity);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 200, 50, 140 and 170 reload from page 0; 120, 125 and 105 only show a
		// message or continue the login; 190 refreshes the inbox badge.
		if (resultCode == RESULT_OK) {
			if(requestCode==200){
				// Reads the location type under the key "locatioType", as the search screen
				// returns it.
				selectedSearchLocationType = data.getExtras().getString("locatioType");
				selectedSearchCountry = data.getExtras().getString("country");
				selectedSearchDistance = data.getExtras().getString("distance");
				selectedSearchCategoryIds = data.getExtras().getString("category");
				selectedSearchLang = data.getExtras().getString("lang");
				startDate = data.getExtras().getString("startDate");
			    endDate = data.getExtras().getString("endDate");
				selectedSearchText = data.getExtras().getString("searchText");
				
				// A new finder at the returned coordinates replaces the current location for this
				// reload only; the session search location is left unchanged here.
				locationFinder = new LocationFinder(activity, data.getExtras().getDouble("latitude"),data.getExtras().getDouble("longitude"));
				locationInfo = locationFinder.getLocationInfo();
				batchNumber=0;
				getLocalPromotions();
				// Runs after the reload starts and re-evaluates whether the add-favorite bar
				// should show for the new filters.
				setUserFavorites();
				
			}else if(requestCode==50){
				// The map returns its point in a nested "post_location" bundle with Key_Latitude
				// and Key_Longitude.
				Bundle mapBundle = (Bundle) data.getExtras().get("post_location");
				locationFinder = new LocationFinder(this, mapBundle.getDouble("Key_Latitude"),mapBundle.getDouble("Key_Longitude"));
				locationInfo = locationFinder.getLocationInfo();
				
				// Saving the map point in the session makes later setLocation calls reuse it
				// instead of the device location.
				appSession.clearMySearchLocationInfo();
				locationInfo.copyTo(appSession.getMySearchLocationInfo());
				
				batchNumber= 0;
				getLocalPromotions();
			}else if(requestCode==140){
				batchNumber= 0;
				getLocalPromotions();
			}
			else if(requestCode==170){
				// Restores the captured language before reloading, then shows a success message
				// with the returned END_DISPLAY_DATE as a local date in bold blue HTML.
				Util.setAppLanguage(activity, localeLang);
				batchNumber= 0;
			    getLocalPromotions();
			    String END_DISPLAY_DATE = data.getExtras().getString("END_DISPLAY_DATE");
				Util.showMessageDialog(
				activity, 
				getResources().getString(R.string.addPromotion), 
				String.format(getResources().getString(R.string.post_promotion_success), "<font color='" + Helper.BLUE_COLOR + "'><b>" + Util.getLocalDate(appSession,Util.getGregorinDateFromString(END_DISPLAY_DATE), java.util.Locale.getDefault()) + "</b></font>"), 
				MessageFragment.IconType.Blue);
			}
			else if(requestCode==120){
				Util.showMessageDialog(
				activity, 
				"", 
				getResources().getString(R.string.comment_added), 
				MessageFragment.IconType.Blue);
			}else if(requestCode==125){
				Util.showMessageDialog(
				activity, 
				"", 
				getResources().getString(R.string.report_sent), 
				MessageFragment.IconType.Blue);
			}
			else if(requestCode==105){
				// After a successful login started from addPostMenuCallBack, control goes to
				// Helper.goToParentLogin with the promotion category id as a string.
				Helper.goToParentLogin(activity,MyEnums.ItemCategoy.Promotion.getValue()+"");
			}
			else if(requestCode==190){
	    		setInboxPendingCount();
			}
		}
		else if (resultCode == RESULT_CANCELED) 
	    {
			// Every cancelled result restores the captured language, whatever the request code.
			Util.setAppLanguage(activity, localeLang);
			if(requestCode==170){
				if(data!=null && data.getExtras()!=null)
	    		{
	    			// A cancelled post shows its ERROR extra unless it is blank or exactly
	    			// "cancel" after trimming.
	    			if(data.getExtras().getString("ERROR")!=null && data.getExtras().getString("ERROR").trim().length()>0 && data.getExtras().getString("ERROR").trim().compareTo("cancel")!=0)
	    			{
	    				ErrorFactory.fetchError(activity, data.getExtras().getString("ERROR"));
	    			}
	    		}
			}
			else if(requestCode==190){
	    		setInboxPendingCount();
			}
		}
	}
	
	/**
	 * Called on every finish path of a load, including failures, so the wait overlay never stays
	 * over the list.
	 */
	private void closeWait(){
		mainContentLayout.setVisibility(View.VISIBLE);
		waitLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Fetches one page of promotions. onPreExecute snapshots the UI state, doInBackground runs the
	 * SOAP call and fills hasPopup and pendingInboxCount, and onPostExecute applies the results on
	 * the UI thread.
	 */
	private class getLocalPromotions extends AsyncTask<String, Integer, List<Promotion>> {
		/**
		 * Snapshots taken in onPreExecute so the background call uses the location and page number
		 * current at start; hasPopup starts as "0" and only a successful response changes it.
		 */
		LocationInfo localInfo;
		int currentPosition = 0;
		String hasPopup = "0";
		int pendingInboxCount  = 0 ;
		int requestBatchNumber = 0;
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(List<Promotion> result) {
			// A later page that finishes after something set batchNumber back to 0 is dropped so
			// stale rows are not appended to the new list; page-0 results have no such check.
			if(requestBatchNumber!=0 && batchNumber==0)
				return;
			try{
				int originalSize = 0;
				if (result!=null){
					if(result.size()>0){
						
						// For appended pages, originalSize is read before the append and offsets
						// list positions; for example, 20 existing rows put the new item at index
						// 3 in position 23.
						if(requestBatchNumber!=0)
							originalSize = AllPromotions.size();
						
						// Appends to the adapter's own list and refreshes it; page 0, or a missing
						// adapter, builds a new adapter instead.
						if(requestBatchNumber!=0 && list.getAdapter()!=null){
							for(int i=0;i<result.size();i++){	
								adapter.getPromotions().add(result.get(i));
							}
							adapter.notifyDataSetChanged();
						}else{
							// A new page 0 discards the previous map and list so nothing from the
							// last search remains.
							drawableMap = new HashMap<Integer, byte[]>();
							AllPromotions =result;
							adapter = new CustomPromotionsList(
									PromotionActivity.this, 
									AllPromotions, 
									drawableMap);
							list.setAdapter(adapter);
						}
						
						// Restores the first visible row captured before the request, so the
						// appended rows do not move the view.
						if(requestBatchNumber!=0)
						list.setSelection(currentPosition);

						for(int i=0;i<result.size();i++){
							// Paid banner, paid-banner-locally and paid-locally items are never
							// queued for thumbnails; PaidType must parse as an int or the catch
							// below ends the update.
							if(Integer.parseInt(result.get(i).getPaidPost().getPaidType())!= MyEnums.PaidType.Paid_Banner.getValue() && 
							   Integer.parseInt(result.get(i).getPaidPost().getPaidType())!= MyEnums.PaidType.Paid_Banner_Locally.getValue() && 
							   Integer.parseInt(result.get(i).getPaidPost().getPaidType())!= MyEnums.PaidType.Paid_Locally.getValue()){  
								// Only items that report images but came without a thumbnail are
								// queued; setListPosition records where the image loader should
								// place the image.
								if(result.get(i).getImageCount()>0 && result.get(i).getImages()==null ){
									//Set Item Position for default image
									result.get(i).setListPosition(originalSize+i);
									fetched.add(result.get(i));
								}
							}
						}
						
						
					}
					else
					{
						// An empty page 0 removes the adapter so the no-record text shows below;
						// an empty later page leaves the list unchanged.
						if(requestBatchNumber==0){
							list.setAdapter(null);
						}
					}
					
					 
	                boolean isNetAvail = Util.isNetworkAvailable(activity);
	            	boolean isInternetAvail = Util.isInternetAvailable(); 
	            	RelativeLayout layoutInboxPendingCount = (RelativeLayout)findViewById(R.id.layoutInboxPendingCount); 
	                if(isNetAvail && isInternetAvail)
	        		{
	        			// A "1" in HasPopup starts the popup task; the pending count from the same
	        			// response updates the inbox badge.
	        			if(Integer.parseInt(hasPopup)==1)
	        			{
	        				Popup.AsyncGetPopup getPopup = new Popup.AsyncGetPopup(activity);
	        				getPopup.execute(Helper.setLogParameters(activity, (MyEnums.ItemCategoy.Promotion.getValue() + ""), ""));      				
	        			}
	        			TextView txtInboxPendingCount = (TextView)findViewById(R.id.txtInboxPendingCount);
	        			InboxItem.setPendingInbox(layoutInboxPendingCount, txtInboxPendingCount,pendingInboxCount);
	        		}
	        		else
	        		{
	        			layoutInboxPendingCount.setVisibility(View.GONE);
	        		}
				}
				else{
					ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
				}
				
				// Decides between the list and the no-record text from the adapter's row count,
				// after both the replace and append paths.
				if(list.getAdapter()==null || list.getAdapter().getCount()==0 ){
					txtNoRecord.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
				}
				else
				{
					txtNoRecord.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				}
			}catch(Exception ex){}
			// Runs after the catch, so the wait overlay closes even when handling the result
			// fails.
			closeWait();
		}
		
		@Override
		protected void onPreExecute() {
			// Captures the scroll position, location and page number on the UI thread before
			// doInBackground starts.
			currentPosition = list.getFirstVisiblePosition();
			localInfo = locationInfo;
			requestBatchNumber = batchNumber;

			Log.e("Country Code", Locale.getDefault().getDisplayCountry());
			Log.e("getLocalPromotions - On PreExecute " , appSession.getHashTimeStamp());
			// Shows the address being searched while the request runs.
			txtAddress.setText(locationInfo.getAddressSingleLine());
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
 
		@Override
		protected List<Promotion> doInBackground(String... params) {
			
			
				List<Promotion> items = new ArrayList<Promotion>(); 
				
				// Without a location nothing is requested and the empty list is returned, which
				// onPostExecute treats as no records.
				if(localInfo!=null)
				{
				
					SoapCall call = new SoapCall(
							"getLocalPromotionsByParam", 
							Helper.URL_PROMOTION, 
							activity.getBaseContext());		
					SoapObject request = call.GetSoapObject();
					try{
						
							// pHash is built by Cryptography.hmacMD5Digest from the session key
							// and a message made from the user GUID and the stored hash timestamp,
							// so it depends on the last timestamp the server returned.
							request.addProperty(
									"pHash",Cryptography.hmacMD5Digest(
									appSession.getKey(),
									Cryptography.getMessage(
									"",
									appSession.getUser_2().getGuid(), 
									appSession.getHashTimeStamp())));
							
							request.addProperty(
									"pGuid",
									appSession.getUser_2().getGuid());
							// A location type above 2 sends all address parts blank, while
							// latitude and longitude are still sent below; a non-numeric type
							// throws into the catch, which logs the error and returns an empty
							// list.
							if(Integer.parseInt(selectedSearchLocationType)>2){
								request.addProperty("pCountryCode","");
								request.addProperty("pProvince","");
								request.addProperty("pCity","");
								request.addProperty("pSubLocality","");
								request.addProperty("pFeatureName","");
								request.addProperty("pPremises","");
								request.addProperty("pSubAdminArea","");
								request.addProperty("pThoroughfare","");
								request.addProperty("pSubThoroughfare","");
								request.addProperty("pPostalCode","");
							}else{
								request.addProperty("pCountryCode",locationInfo.getCountryCode());
								request.addProperty("pProvince",locationInfo.getProvince());
								request.addProperty("pCity",locationInfo.getCity());
								request.addProperty("pSubLocality",locationInfo.getSubLocality());
								request.addProperty("pFeatureName",locationInfo.getFeatureName());
								request.addProperty("pPremises",locationInfo.getPremises());
								request.addProperty("pSubAdminArea",locationInfo.getSubAdminArea());
								request.addProperty("pThoroughfare",locationInfo.getThoroughfare());
								request.addProperty("pSubThoroughfare",locationInfo.getSubThoroughfare());
								request.addProperty("pPostalCode",locationInfo.getZipCode());
							}
							request.addProperty("pLat",""+locationInfo.getLatitude());
							request.addProperty("pLng",""+locationInfo.getLongitude());
							
							request.addProperty("pFilterLocationType",selectedSearchLocationType);
							// A blank selected country falls back to the country code of the
							// current location.
							request.addProperty("pFilterCountryCode",selectedSearchCountry.trim().length()==0?locationInfo.getCountryCode():selectedSearchCountry.trim());
							
							request.addProperty("pFilterStartDate",startDate);
							request.addProperty("pFilterEndDate",endDate);
							request.addProperty("pFilterCategoryIds",selectedSearchCategoryIds);
							request.addProperty("pFilterText",selectedSearchText);
							
							request.addProperty("pSortBy",sortBy);
							
							request.addProperty("pBatchNum",requestBatchNumber);
							
							// Name and value arrays are paired by position; the single pair
							// PARAM_WITH_IMAGES = "0" goes out as pParamName and pParamValue.
							SoapArray myParamArray = new SoapArray(); 
						    SoapArray myParamValArray = new SoapArray(); 
					        
							myParamArray.add("PARAM_WITH_IMAGES");
							myParamValArray.add("0");
							
							PropertyInfo propParamVal = new PropertyInfo();
							propParamVal.setName("pParamValue");
							propParamVal.setValue(myParamValArray);
							propParamVal.setType(myParamValArray.getClass());
							request.addProperty(propParamVal);
							
							PropertyInfo propParam = new PropertyInfo();
							propParam.setName("pParamName");
							propParam.setValue(myParamArray);
							propParam.setType(myParamArray.getClass());
							request.addProperty(propParam);
							
							// Indexes 0 to 13 of the array from Helper.setLogParameters are sent
							// as the machine key and log location fields in this fixed order.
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
							
							request.addProperty("pFilterLang",selectedSearchLang);
							// The distance string is divided by 1000 and formatted by
							// Helper.USDoubleFormat; the default "10000" becomes 10.
							request.addProperty("pFilterDistance",Helper.USDoubleFormat(Double.parseDouble(selectedSearchDistance)/1000));
					}catch(Exception ex)
					{
						DBOperationAppError dbError = new DBOperationAppError(activity);
						dbError.addError("PromotionActivity - getLocalPromotion[doInBackground-setting Parameters]",ex.getMessage(),params[11],params[12]);
						return items;
					}
					
					// A null response leaves items empty; the error is stored in the local error
					// table only when the network was available.
					SoapCall.SoapResponse result = call.InvokeMethod(request);
					if (result.response==null){
						if(result.isNetworkAvailable)
						{
							DBOperationAppError dbError = new DBOperationAppError(activity);
							dbError.addError("PromotionActivity - getLocalPromotion[doInBackground]",result.error,params[11],params[12]);
						}
						
						// A hash error carries a server timestamp, which is saved so the next
						// request builds pHash with it.
						if(result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1){
							String timeStamp = Helper.getTimeStampFromError(result.error);
							appSession.setHashTimeStamp(timeStamp);
							Log.e("Time Stamp [Error - getLocalPromotion]" , timeStamp);
						}
					}else{
				        if (result.response instanceof SoapObject){
				        	SoapObject soapResult = (SoapObject) result.response;
				        	// A successful response also updates the stored timestamp that the
				        	// next pHash uses.
				        	String timeStamp = soapResult.getPropertyAsString("TimeStamp");
							appSession.setHashTimeStamp(timeStamp);
							Log.e("Time Stamp [getLocalPromotions]" , timeStamp);

							hasPopup = soapResult.getPropertyAsString("HasPopup");
							// HasPopup and PendingInboxCount are read here on the background
							// thread and used in onPostExecute.
							pendingInboxCount = Integer.parseInt(soapResult.getPropertyAsString("PendingInboxCount"));
							
    						SoapObject soapItemsResult = (SoapObject)soapResult.getProperty("itemsList");
    						
    						for (int i = 0; i < soapItemsResult.getPropertyCount(); i++) {
    			                SoapObject pii = (SoapObject)soapItemsResult.getProperty(i);
    			                
    			                // Each item is parsed inside its own try, so one malformed item is
    			                // skipped and the rest of the page is kept.
    			                try{
    			                Promotion item = new Promotion();
    			                item.setID(Integer.parseInt(pii.getPropertyAsString("ID")));
    			                item.setSubject(pii.getPropertyAsString("Subject"));
    			                item.setOwnerID(Integer.parseInt(pii.getPropertyAsString("OwnerID")));
    			                
    			                byte[][] images = null;
    			                // A thumbnail exists only when the property is a SoapPrimitive; it
    			                // is decoded from Base64 without line wrapping into a one-element
    			                // image array, otherwise images stays null.
    			                if(pii.getProperty("THUMBNAILToBase64String") instanceof SoapPrimitive){
    			                	images = new byte[1][];
    			                	images[0] = Base64.decode(pii.getPropertyAsString("THUMBNAILToBase64String"), Base64.NO_WRAP);
    			                }
    			                item.setImages(images);
    			                item.setImageCount(Integer.parseInt(pii.getPropertyAsString("ImagesCount")));
    			                item.setVideo(pii.getPropertyAsString("Video"));
    			                item.setWHBody(pii.getPropertyAsString("WHBody"));
    			                item.setDiscountFrom(Integer.parseInt(pii.getPropertyAsString("DiscountFrom")));
    			                item.setDiscountTo(Integer.parseInt(pii.getPropertyAsString("DiscountTo")));
    			                
    			                // Latitude and Longitude are parsed again below to set the
    			                // haversine distance from the search location snapshot in
    			                // localInfo.
    			                item.getPromotionLocation().setLatitude(Double.parseDouble(pii.getPropertyAsString("Latitude")));
    			                item.getPromotionLocation().setLongitude(Double.parseDouble(pii.getPropertyAsString("Longitude")));
    			                //This is for distance
    			                
    			    			item.getPromotionLocation().setDistance(Util.haversine(
    			        				Double.parseDouble(pii.getPropertyAsString("Latitude")),
    			        				Double.parseDouble(pii.getPropertyAsString("Longitude")),
    			        				localInfo.getLatitude(),
    			        				localInfo.getLongitude()));
    			    			
    			                // StartDisplayDate is formatted by Util.formatDate for display
    			                // before it is stored.
    			                item.setStartDisplayDate(Util.formatDate(activity, pii.getPropertyAsString("StartDisplayDate")));
    			                item.setSharedParam(pii.getPropertyAsString("SharedParam"));
    			                item.setFlagDisplayAddress(Integer.parseInt(pii.getPropertyAsString("FlagDisplayAddress")));
    			                
    			                //Get Paid
    			                item.getPaidPost().setPaidId(pii.getPropertyAsString("PaidId"));
    			                // PaidType is kept as a string here; onPostExecute parses it as an
    			                // int to filter the thumbnail queue.
    			                item.getPaidPost().setPaidType(pii.getPropertyAsString("PaidType"));
    			                item.getPaidPost().setPaidRefId(pii.getPropertyAsString("PaidRefId"));
    			                item.getPaidPost().setPaidItemCategoryId(pii.getPropertyAsString("PaidItemCategoryId"));
    			                item.getPaidPost().setPaidBannerUrl(pii.getPropertyAsString("PaidBannerUrl"));
    			                item.getPaidPost().setPaidBannerImage(pii.getPropertyAsString("PaidBannerImage"));
    			                item.getPaidPost().setPaidBannerImageExist(pii.getPropertyAsString("PaidBannerImageExist"));
    			                items.add(item);
    			                }
    			                catch(Exception ex)
    			                {
    			                	
    			                }
    						}
				        }
					}
				}	
			// Each return statement hands back items, so onPostExecute receives an empty list
			// rather than null when the location, parameters or call fail.
			return items;
		}
	}

	@Override
	public void ItemctionDialogCallBack() {
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Hides the soft keyboard each time the activity comes back to the foreground.
		Util.hideSoftKeyboard(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
	    // Restoring saved state restarts the whole application through Util.restartApplication.
	    Util.restartApplication(this);
	}

	@Override
	public void PopupDialogCallBack() {
		
	}

	@Override
	public void addPostMenuCallBack() {
		 // Guests are sent to login with the Post starter type, and request code 105 continues
		 // from there; logged-in users open AddPromotionActivity under request code 170.
		 if(!appSession.isLoggedIn())
		 {
			 appSession.setLoginActionType(MyEnums.loginStarter.Post.getValue());
			 goToLogin();
		 }else{
			 Intent intent;
			 intent = new Intent(this, AddPromotionActivity.class);
			 startActivityForResult (intent, 170);
			 Util.animPage(activity);
		 }
	}

	@Override
	public void searchMenuCallBack() {
		showSearchActivity();
	}

	@Override
	public void resetMenuCallBack() {
		// Sets batchNumber to 0 before reloading so onPostExecute replaces the list and drops late
		// results from older pages.
		batchNumber= 0;
		resetSearchValues();
		getLocalPromotions();
		setUserFavorites();
	}

	@Override
	public void localMenuCallBack() {
		// Finds the device location again and reloads from page 0, leaving the other filters as
		// they are.
		batchNumber= 0;
		resetLocation();
		getLocalPromotions();
	}

	@Override
	public void exploreMenuCallBack() {
		explore();
	}
	
	private void explore()
	{
		Intent intent;
		intent = new Intent(this, MapActivity.class);
		Bundle locationBundle = new Bundle();
		locationBundle.putDouble("Key_Latitude", locationInfo.getLatitude());
		locationBundle.putDouble("Key_Longitude", locationInfo.getLongitude());
		locationBundle.putString("Key_Address", locationInfo.getAddress());
		// The map receives the current point and address, and its result returns through request
		// code 50.
		locationBundle.putBoolean("key_use_saved_search", true);
		
		intent.putExtra("location", locationBundle);
		startActivityForResult(intent, 50);
		Util.animPage(activity);
	}

	@Override
	public void todayMenuCallBack() {
		
	}

	@Override
	public void nearbyMenuCallBack() {
		
	}

	@Override
	public void deleteAllMenuCallBack() {
		
	}

	@Override
	public void sortByDistanceCallBack() {
		// Changing the sort reloads from page 0 with the new pSortBy, leaving the other filters as
		// they are.
		sortBy = MyEnums.SortType.Distance.getValue();
		batchNumber= 0;
		getLocalPromotions();
	}

	@Override
	public void sortByDateCallBack() {
		sortBy = MyEnums.SortType.Date.getValue();
		batchNumber= 0;
		getLocalPromotions();
	}
	
	@Override
	public void hideFavoriteButton() {
		// Called through IFavoriteCallback; hides the add-favorite bar.
		layoutUserFavorites.setVisibility(View.GONE);
		
	}

	@Override
	public void sortByCountCallBack() {
	}
}

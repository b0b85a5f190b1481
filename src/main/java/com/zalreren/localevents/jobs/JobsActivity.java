/*
 * Shows a paged list of job posts near a location, fetched from a SOAP web service, with filters,
 * sorting, favorites and lazy thumbnails. onCreate wires the buttons and the list, applies a saved
 * favorite if one was passed in, and calls getLocalJobs. That method checks connectivity, resolves
 * the location and starts the getLocalJobs task. The task's background step turns the
 * selectedSearch* fields, sortBy and batchNumber into a request and parses the reply into Jobs.
 * onPostExecute then either replaces the adapter (batch 0) or appends to it, and queues thumbnails
 * in fetched for the scroll listener to load. Menu callbacks and onActivityResult change filters,
 * sort or location, set batchNumber back to 0 and fetch again.
 */
package com.zalreren.localevents.jobs;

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
import com.zalreren.localevents.classes.Jobs;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class JobsActivity extends Activity implements
				ItemActionFragment.IItemAction, PopupFragment.IPopup, ActionMenuFragment.IActionMenu,
				SortMenuFragment.ISortMenu, AddFavoriteFragment.IFavoriteCallback{


    /**
     * Application object that supplies font sizes, the saved search location, login state, the
     * session key, the user guid and the hash timestamp used by every request.
     */
    MyApplication appSession;
	/**
	 * Zero-based page index sent as pBatchNum. A value of 0 means a fresh list that replaces the
	 * adapter, and any higher value appends. Every filter, sort or location change sets it to 0
	 * before fetching again.
	 */
	int batchNumber = 0;
	RelativeLayout waitLayout;
	RelativeLayout mainContentLayout;
	ImageView btnJobsMenu;
	ListView list;
	TextView txtNoRecord;
	Activity activity = this;
	/**
	 * The value of firstVisible plus visibleCount at which the last next-page fetch was triggered,
	 * so repeated onScroll calls at the same position do not request the same page twice.
	 * getLocalJobs resets it to 0 for the first page.
	 */
	int lastitemVisited = 0;
	LocationFinder locationFinder;
	/**
	 * Location used to build the request and to compute each job's distance; set by setLocation,
	 * resetLocation or the map result.
	 */
	LocationInfo locationInfo;
	/**
	 * Location type filter sent as pFilterLocationType; doInBackground parses it as an int, and
	 * values above 2 send blank address fields.
	 */
	String selectedSearchLocationType;
	String selectedSearchCountry;
	String selectedSearchCategoryIds;
	String selectedSearchEmployeeType;
	/**
	 * Distance filter kept as a string and divided by 1000 before it is sent, so the reset value
	 * "10000" goes out as 10.
	 */
	String selectedSearchDistance;
	String selectedSearchLang;
	String selectedSearchText;
	String startDate = "";
	String endDate = "";
	TextView txtAddress;
	TextView txtCity;
	/**
	 * Sort order sent as pSortBy; passed to the sort dialog so it can show the current choice, and
	 * changed by the sortBy callbacks.
	 */
	int sortBy = MyEnums.SortType.Distance.getValue();
	/**
	 * Device language captured once at creation and reapplied through Util.setAppLanguage after
	 * the add-job screen returns and after any canceled result.
	 */
	String localeLang = Locale.getDefault().getLanguage();
	/**
	 * List handed to a new adapter when a first page arrives; later pages are appended through
	 * adapter.getJobs() instead.
	 */
	List<Jobs> AllJobs = new ArrayList<Jobs>();
	/**
	 * Queue of listed jobs whose thumbnails were not in the response. onPostExecute appends to it,
	 * and the scroll-idle handler drains it from the front, each entry carrying its absolute list
	 * position.
	 */
	List<Jobs> fetched = new ArrayList<Jobs>();
	/**
	 * Thumbnail bytes keyed by integer, shared with CustomJobsList; a new empty map is created
	 * each time a first page replaces the adapter.
	 */
	Map<Integer, byte[]> drawableMap;
	Button btnJobsSearch;
	Button btnJobsReset;
	Button btnLocal;
	ImageView internet;
	/**
	 * Stays null until the first non-empty first page arrives.
	 */
	CustomJobsList adapter = null;

	//Filters
	Button btnUserFavorite;
	RelativeLayout layoutUserFavorites;
	Button btnExploreTop;
	/**
	 * Font size table from the application, keyed by FontSizes.names values; setFontSize reads
	 * each entry as an int.
	 */
	Hashtable sizes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every setup step runs inside this try. An exception from any of them is caught at the
		// end, so the steps after the failing one, including the first fetch, do not run.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_jobs);
			Log.e("Locale Lang",localeLang);
			appSession = (MyApplication) getApplication();
			// Must be loaded before setFontSize runs further down.
			sizes = appSession.getFontSizes();
			// Setting Settings
			DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(
					activity.getApplicationContext());
			// Setting App Language
			Util.checkAppLanguage(this,
					nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage
							.getValue()));

			internet = (ImageView) findViewById(R.id.internet);

			waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
			// Hidden at start; getLocalJobs shows it again while a first page loads.
			waitLayout.setVisibility(View.GONE);
			Helper.setProgressbarColor(this);
			mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);
			Button btnInbox = (Button) findViewById(R.id.btnInbox);
		
			btnInbox.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) {
					// Opens the inbox under request code 190. onActivityResult refreshes the
					// pending-count badge for that code whether the result is OK or canceled.
					Helper.openWait(activity);
					Intent intent = new Intent(JobsActivity.this,InboxActivity.class);
					startActivityForResult(intent, 190);
					Util.animPage(activity);
					Helper.closeWait(activity);
				}
			});

			txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
			txtAddress = (TextView) findViewById(R.id.txtAddress);

			list = (ListView) findViewById(R.id.jobsList);
			// The listener does two jobs: it loads queued thumbnails once scrolling stops, and it
			// fetches the next page when the end of the list comes near.
			list.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView arg0,
						int scrollState) {
					// Thumbnails are loaded only when the list comes to rest and at least one job
					// is queued.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if (fetched.size() > 0) {
							// Lazy load
							new android.os.Handler().postDelayed(
							new Runnable() {
								// Takes at most _ASYNC_IMAGE_BATCH_UPLOAD jobs from the front of
								// fetched and starts one image task per chunk of
								// _ASYNC_IMAGE_CALL_COUNT. For example, if those limits were 10
								// and 4 with 12 jobs queued, fetchCount is 10 and tasks start
								// after i = 3, 7 and 9 with 4, 4 and 2 jobs. The remaining 2 wait
								// for the next idle.
								public void run() {
	
	
									int fetchCount = 0;
									if (fetched.size() > Helper._ASYNC_IMAGE_BATCH_UPLOAD)
										fetchCount = Helper._ASYNC_IMAGE_BATCH_UPLOAD;
									else
										fetchCount = fetched.size();
	
									List<Jobs> batchImageCall = new ArrayList<Jobs>();
									List<Jobs> tmpList = null;
									for (int i = 0; i < fetchCount; i++) {
										// Always reads index 0, because the job just added is
										// removed at the end of each iteration.
										batchImageCall.add(fetched.get(0));
										// A chunk is closed when it reaches the chunk size or when
										// the last job of this round has been added, so a short
										// final chunk still gets its own task.
										if (i == fetchCount - 1 || (i + 1) % Helper._ASYNC_IMAGE_CALL_COUNT == 0) {
	
											// The chunk is copied into its own list before
											// batchImageCall is replaced, so each task keeps the
											// jobs it was given.
											tmpList = new ArrayList<Jobs>();
											for (int j = 0; j < batchImageCall.size(); j++)
												tmpList.add(batchImageCall.get(j));
	
											batchImageCall = new ArrayList<Jobs>();
	
											// The task gets the live fetched queue, the chunk of
											// jobs and the Job category id.
											DefaultImage.AsyncGetDefaultBatchImages defaultImage = new DefaultImage.AsyncGetDefaultBatchImages(activity, fetched, tmpList, MyEnums.ItemCategoy.Job.getValue());
											defaultImage.execute(Helper.setLogParameters(activity,null));
	
										}
										// Removing only after the job has been added moves the
										// next queued job to index 0 for the following iteration.
										fetched.remove(0);
									}
								}
							}, 100);

						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// last counts positions up to and including the last visible row. The fetch
					// fires when exactly four rows remain below it. For example, with 20 items,
					// first visible 10 and 6 visible, last is 16, which equals 20 - 4.
					int last = (firstVisibleItem + visibleItemCount);
					// The adapter-count test stops lists shorter than _LIST_SIZE_MORE_SCROLL from
					// asking for more pages.
					if (last == totalItemCount - 4
							&& lastitemVisited != last
							&& list.getAdapter().getCount() >= Helper._LIST_SIZE_MORE_SCROLL) 
					{
						// Recording the trigger point blocks a duplicate fetch while onScroll
						// keeps reporting the same position.
						lastitemVisited = (firstVisibleItem + visibleItemCount);
						++batchNumber;
						getLocalJobs();

					}
				}
			});

			// Defaults are set first, so a favorite applied below overrides only its own five
			// fields and leaves country, distance and dates at their defaults.
			resetSearchValues();
			setPopupMenus();

			Helper.hideInputService(activity);
						
			//Tune App based on Font Size
			setFontSize();
			
			// When the screen is opened with a "favorite_info" extra, the stored favorite's
			// filters replace the defaults before the first fetch.
			Bundle in = getIntent().getExtras();
			if (in != null){
				if(in.get("favorite_info") != null){
					DBOperationUserFavoritesSearch dbSearch = new DBOperationUserFavoritesSearch(JobsActivity.this);
					// The extra is a string holding an integer id. A non-numeric value throws
					// here, and the outer catch then skips the rest of setup.
					FavoriteSearch favorite = dbSearch.getFavorite(Integer.parseInt(in.getString("favorite_info")));

					selectedSearchLocationType = favorite.getLOCATION_TYPE();
					selectedSearchCategoryIds = favorite.getCATEGORY();
					selectedSearchEmployeeType = favorite.getEMPLOYEE_TYPE();
					selectedSearchText = favorite.getTEXT();
					selectedSearchLang = favorite.getLANGUAGE_CODE();
					
				}
			}
			
			btnUserFavorite = (Button) findViewById(R.id.btnUserFavorite);
			// Opens the add-favorite dialog for the current filters. Any dialog already shown
			// under the same tag is removed first, so only one is open at a time.
			btnUserFavorite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
					Fragment prev = activity.getFragmentManager().findFragmentByTag("addFavoriteDialog");
					if (prev != null) 
					    ft.remove(prev);

					// Placing the transaction on the back stack lets Back pop it.
					ft.addToBackStack(null);
										
				    // Create and show the dialog.
				    DialogFragment mainMenuFragment = AddFavoriteFragment.newInstance(
				    		getFavoriteSearch());
				    mainMenuFragment.show(ft, "addFavoriteDialog");					
				}
				
			});
			layoutUserFavorites = (RelativeLayout) findViewById(R.id.layoutUserFavorites);
			// Hidden until setUserFavorites finds a non-default search that is not already stored.
			layoutUserFavorites.setVisibility(View.GONE);
			
			btnExploreTop = (Button) findViewById(R.id.btnExploreTop);
			btnExploreTop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					explore();				
				}
			});

			
			// First page: batchNumber is still 0 here, so the wait screen is shown and the list is
			// replaced.
			getLocalJobs();
			
		}catch (Exception ex){
			}
	}
	
	/**
	 * Sets each label's size in dip from the sizes table. The (int) cast unboxes the entry, so a
	 * missing key throws, and onCreate's catch absorbs it.
	 */
	private void setFontSize(){
		//Labels
		TextView txtJobsHeader = (TextView) findViewById(R.id.txtJobsHeader);
    	// Local variable that shadows the txtNoRecord field but finds the same view.
    	TextView txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
    	TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
    	TextView txtWhereToGo = (TextView) findViewById(R.id.txtWhereToGo);
    	
    	txtJobsHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.page_header));
    	txtNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_larger));
    	txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smallest));
    	txtWhereToGo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smallest));
    	
    	//ActionBar
    	TextView txtMainMenu = (TextView) findViewById(R.id.txtMainMenu);
    	TextView txtSort = (TextView) findViewById(R.id.txtSort);
    	TextView txtActionMenu = (TextView) findViewById(R.id.txtActionMenu);
    	
    	txtMainMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
    	txtSort.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
    	txtActionMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
    	
    	//Wait Layout
    	TextView txtWaitMessage = (TextView) findViewById(R.id.txtWaitMessage);
    	TextView txtWait = (TextView) findViewById(R.id.txtWait);

    	txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_xxlarger));
    	txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_xxlarger));
	}
	
	/**
	 * Wires the four action-bar buttons. The main menu goes through Util. The other three follow
	 * one pattern: remove any dialog with the same tag, add the transaction to the back stack,
	 * then show a new fragment tagged for the Job category.
	 */
	private void setPopupMenus() {
		Button btnMainMenu = (Button) findViewById(R.id.btnMainMenu);
		btnMainMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.openMainMenu(activity, MyEnums.ItemCategoy.Job);
			}
		});

		Button btnActionMenu = (Button) findViewById(R.id.btnActionMenu);
		btnActionMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction ft = activity.getFragmentManager()
						.beginTransaction();
				Fragment prev = activity.getFragmentManager()
						.findFragmentByTag("actionMenuDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				DialogFragment mainMenuFragment = ActionMenuFragment
						.newInstance();
				Bundle bundle = new Bundle();
				// The action and bar menus receive the category as a string under
				// "itemCategoryID", while the sort dialog below receives it as an int under
				// "itemCategoryType".
				bundle.putString("itemCategoryID",
						"" + MyEnums.ItemCategoy.Job.getValue());
				mainMenuFragment.setArguments(bundle);
				mainMenuFragment.show(ft, "actionMenuDialog");
			}
		});

		Button btnBarMenu = (Button) findViewById(R.id.btnBarMenu);
		btnBarMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction ft = activity.getFragmentManager()
						.beginTransaction();
				Fragment prev = activity.getFragmentManager()
						.findFragmentByTag("menuBarDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				DialogFragment menuFragment = MenuFragment.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("itemCategoryID",
						"" + MyEnums.ItemCategoy.Job.getValue());
				menuFragment.setArguments(bundle);
				menuFragment.show(ft, "menuBarDialog");
			}
		});

		Button btnSort = (Button) findViewById(R.id.btnSort);
		btnSort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				FragmentTransaction ft = activity.getFragmentManager()
						.beginTransaction();
				Fragment prev = activity.getFragmentManager()
						.findFragmentByTag("sortMenuDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				DialogFragment mainMenuFragment = SortMenuFragment.newInstance();
				Bundle bundle = new Bundle();
				bundle.putInt("itemCategoryType",
						MyEnums.ItemCategoy.Job.getValue());
				// The dialog reports the user's choice back through sortByDistanceCallBack or
				// sortByDateCallBack.
				bundle.putInt("sortType", sortBy);
				mainMenuFragment.setArguments(bundle);
				mainMenuFragment.show(ft, "sortMenuDialog");

			}
		});

	}

	/**
	 * Refreshes the inbox badge with an async request when both the network and internet checks
	 * pass; otherwise the badge is hidden.
	 */
	private void setInboxPendingCount() {
		RelativeLayout layoutInboxPendingCount = (RelativeLayout) findViewById(R.id.layoutInboxPendingCount);

		boolean isNetAvail = Util.isNetworkAvailable(activity);
		boolean isInternetAvail = Util.isInternetAvailable();

		if (isNetAvail && isInternetAvail) {
			TextView txtInboxPendingCount = (TextView) findViewById(R.id.txtInboxPendingCount);
			InboxItem.AsyncGetPendingInboxCount getPendingCount = new InboxItem.AsyncGetPendingInboxCount(
					this, layoutInboxPendingCount, txtInboxPendingCount);
			getPendingCount.execute(Helper.setLogParameters(this, new String[0]));
		} else {
			layoutInboxPendingCount.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Clears the saved search location so the next setLocation falls back to the device location,
	 * and fetches the current location right away.
	 */
	public void resetLocation(){
		//Reset sessionLocationInfo Location
		appSession.clearMySearchLocationInfo();
		
		// get current location info
		locationFinder = new LocationFinder(activity);
		locationInfo = locationFinder.getLocationInfo();
	}
	
	/**
	 * Uses the saved search location when it has coordinates, copied into a new LocationInfo;
	 * otherwise it asks LocationFinder for the current device location.
	 */
	private void setLocation() {
		if (appSession.getMySearchLocationInfo().getLatLng() == null) {
			// get current location info
			locationFinder = new LocationFinder(this);
			locationInfo = locationFinder.getLocationInfo();

		} else {
			locationInfo = new LocationInfo();
			appSession.getMySearchLocationInfo().copyTo(locationInfo);
		}
	}

	/**
	 * Request code 105; onActivityResult hands an OK result to Helper.goToParentLogin.
	 */
	private void goToLogin() {
		Intent intent = new Intent(this, MainLoginActivity.class);
		startActivityForResult(intent, 105);
		Util.animPage(activity);
	}

	/**
	 * Default filters: the session's location type, employee type "0", distance "10000", and empty
	 * country, categories, language, text and dates.
	 */
	public void resetSearchValues(){
		
		selectedSearchLocationType = appSession.getLocationType();
		selectedSearchCountry = "";
		selectedSearchCategoryIds = "";
		selectedSearchEmployeeType = "0";
		selectedSearchDistance = "10000";
		selectedSearchLang = "";
		selectedSearchText = "";
		startDate = "";
		endDate = "";

	}
	
	/**
	 * True only when the five fields that make up a favorite are at their defaults. trim makes
	 * whitespace count as empty. Location type is compared with Helper.DEFAULT_LOCATION_TYPE
	 * rather than the session value, and a null field throws.
	 */
	public boolean IsFavoutiveDefaultSearch(){
		return (selectedSearchLocationType.compareToIgnoreCase(Helper.DEFAULT_LOCATION_TYPE)==0 &&
				selectedSearchCategoryIds.trim().length() <= 0 &&
				selectedSearchEmployeeType.compareToIgnoreCase("0")==0 &&
				selectedSearchText.trim().length() <= 0 &&
				selectedSearchLang.trim().length() <= 0);
	}
	
	/**
	 * Builds a favorite from the same five filters that IsFavoutiveDefaultSearch checks, tagged
	 * with the Job category; used both to save and to look up favorites.
	 */
	public FavoriteSearch getFavoriteSearch(){
		FavoriteSearch favorite = new FavoriteSearch();
		
		favorite.setFK_ITEM_CATEGORY_ID(MyEnums.ItemCategoy.Job.getValue());
		favorite.setLOCATION_TYPE(selectedSearchLocationType);
		favorite.setCATEGORY(selectedSearchCategoryIds);
		favorite.setEMPLOYEE_TYPE(selectedSearchEmployeeType);
		favorite.setTEXT(selectedSearchText);
		favorite.setLANGUAGE_CODE(selectedSearchLang);
		
		
		return favorite;
		
	}
	
	
	/**
	 * The favorites bar appears only when the search differs from the defaults and the database
	 * holds no matching favorite.
	 */
	private void setUserFavorites(){
		if(!IsFavoutiveDefaultSearch()){
			DBOperationUserFavoritesSearch userFavorite = new DBOperationUserFavoritesSearch(activity);
			
			if(userFavorite.existFavorite(getFavoriteSearch()))
				layoutUserFavorites.setVisibility(View.GONE);
			else
				layoutUserFavorites.setVisibility(View.VISIBLE);
		}
		else{
			layoutUserFavorites.setVisibility(View.GONE);
		}
	}
	
	
	@Override
    public boolean dispatchTouchEvent( MotionEvent ev ) 
    {
        // On finger up, when a view has focus, the keyboard is hidden and focus cleared unless the
        // touch landed inside the focused view or moved focus to another EditText.
        if( ev.getAction() == MotionEvent.ACTION_UP ) 
        {
        	View view = getCurrentFocus();
            if(view != null)
            {
                // The event is dispatched first so that any focus change caused by this touch is
                // visible below.
                boolean ret = super.dispatchTouchEvent( ev );
                
                // If touch was on EditText than no clear focus

                View viewTmp = getCurrentFocus();
                // When focus was lost during dispatch, the originally focused view is used
                // instead.
                View viewNew = viewTmp != null ? viewTmp : view;

                if( viewNew.equals( view ) )
                {
                    Rect rect = new Rect();
                    int[]  coordinates = new int[2];
                    view.getLocationInWindow( coordinates );
                    // The rectangle is built from the focused view's position in the window so the
                    // touch point can be tested against it.
                    rect.set( coordinates[0], coordinates[1], coordinates[0] + view.getWidth(), coordinates[1] + view.getHeight()  );

                    int x = (int) ev.getX();
                    int y = (int) ev.getY();

                    if( rect.contains( x, y) )
                        return ret;
                }
                else if( viewNew instanceof EditText )
                    return ret;

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Uses the window token of the view that now holds focus.
                inputMethodManager.hideSoftInputFromWindow( viewNew.getWindowToken(), 0);

                viewNew.clearFocus();

                return ret;
            }
        }

        return super.dispatchTouchEvent( ev );
    }

	/**
	 * Entry point for every fetch. For batch 0 the wait screen replaces the content and
	 * lastitemVisited is reset. With both connectivity checks passing, the location is resolved
	 * and the task started; otherwise an error is shown and the wait screen closed. The internet
	 * check is tested first, so when both fail the no-internet error is the one reported.
	 */
	private void getLocalJobs() {

		Util.startInternetBlink(activity, internet);
		
		boolean isNetAvail = Util.isNetworkAvailable(activity);
		boolean isInternetAvail = Util.isInternetAvailable();
		if (batchNumber == 0) {
			lastitemVisited = 0;
			mainContentLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
		}
		if (isNetAvail && isInternetAvail) {

			// Called on every fetch, so the saved search location, when present, overrides
			// whatever locationInfo held before.
			setLocation();

			String[] allParams = Helper.setLogParameters(activity, null);

			// An empty log parameter array is reported as a location error. The task reads indices
			// 0 to 13, so it needs at least 14 entries.
			if (allParams.length < 1) {

				ErrorFactory.fetchError(
						activity,
						Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
				closeWait();
			} else {
				getLocalJobs JobsList = new getLocalJobs();
				JobsList.execute(allParams);
			}
		} else if (!isInternetAvail) {
			// INTERNET NOT ACCESSIBLE ERROR
			ErrorFactory.fetchError(
					activity,
					Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET
							.toString());
			closeWait();
		} else if (!isNetAvail) {

			// LOC NOT FOUND ERROR
			ErrorFactory.fetchError(
					activity,
					Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED
							.toString());
			closeWait();

		}

	}

	/**
	 * Sends the current filters and coordinates to SearchJobsActivity in a "search_info" bundle
	 * under request code 200. locationInfo must already be set, which first happens when a fetch
	 * passes the connectivity checks.
	 */
	private void showSearchActivity() {
		Bundle bundle = new Bundle();
		bundle.putString("locationType", selectedSearchLocationType);
		bundle.putString("country", selectedSearchCountry);
		bundle.putString("searchCategory", selectedSearchCategoryIds);
		bundle.putString("searchEmployeeType", selectedSearchEmployeeType);
		bundle.putString("searchLang", selectedSearchLang);
		bundle.putString("searchText", selectedSearchText);
		bundle.putString("searchDistance", selectedSearchDistance);

		bundle.putString("startDate", startDate);
		bundle.putString("endDate", endDate);
		
		bundle.putDouble("latitude", locationInfo.getLatitude());
		bundle.putDouble("longitude", locationInfo.getLongitude());
		Intent intent = new Intent(this, SearchJobsActivity.class);
		intent.putExtra("search_info", bundle);
		startActivityForResult(intent, 200);
		Util.animPage(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// OK results are routed by request code: 200 search, 50 map, 140 refetch, 170 job added,
		// 120 comment, 125 report, 105 login, 190 inbox.
		if (resultCode == RESULT_OK) {
			if (requestCode == 200) {
				// These keys must match the ones SearchJobsActivity puts in its result, including
				// the "locatioType" spelling.
				selectedSearchLocationType = data.getExtras().getString(
						"locatioType");
				selectedSearchCountry = data.getExtras().getString("country");
				selectedSearchDistance = data.getExtras().getString("distance");
				selectedSearchEmployeeType = data.getExtras().getString("employeeType");
				selectedSearchCategoryIds = data.getExtras().getString(
						"category");
				selectedSearchLang = data.getExtras().getString("lang");

				startDate = data.getExtras().getString("startDate");
				endDate = data.getExtras().getString("endDate");
				selectedSearchText = data.getExtras().getString("searchText");

				// Default Location that we are in

				locationFinder = new LocationFinder(activity, data
						.getExtras().getDouble("latitude"),
						data.getExtras().getDouble("longitude"));
				locationInfo = locationFinder.getLocationInfo();

				// New filters restart paging from the first page.
				batchNumber = 0;
				getLocalJobs();
				
				// Rechecks the favorites bar against the new filters.
				setUserFavorites();

			} else if (requestCode == 50) {
				// From map
				Bundle mapBundle = (Bundle) data.getExtras()
						.get("post_location");
				// The map result becomes the session's saved search location, so the setLocation
				// call inside the following fetch picks it up.
				locationFinder = new LocationFinder(this,
						mapBundle.getDouble("Key_Latitude"),
						mapBundle.getDouble("Key_Longitude"));
				locationInfo = locationFinder.getLocationInfo();

				// Clears the session location first, then copies the new location into it.
				appSession.clearMySearchLocationInfo();
				locationInfo.copyTo(appSession.getMySearchLocationInfo());

				batchNumber = 0;
				getLocalJobs();
			} else if ((requestCode == 140)) {
				batchNumber = 0;
				getLocalJobs();
			} else if ((requestCode == 170)) {
				// From Add Post

				Util.setAppLanguage(activity, localeLang);
				
				batchNumber = 0;
				getLocalJobs();
				// The success message embeds a date computed from today plus Jobs._POST_DURATION,
				// wrapped in bold HTML in Helper.BLUE_COLOR.
				Util.showMessageDialog(
					activity,
					activity.getResources().getString(R.string.addJob),
					String.format(activity.getResources().getString(R.string.post_job_success),
							"<font color='" + Helper.BLUE_COLOR + "'><b>" + Util.getLocalDateFromToday(appSession,new Date(),Jobs._POST_DURATION,Locale.getDefault()) + "</b></font>"),
					MessageFragment.IconType.Blue);
			} else if ((requestCode == 120)) {
				// From Add Comment

				Util.showMessageDialog(
						activity,
						"",
						activity.getResources().getString(
								R.string.comment_added), MessageFragment.IconType.Blue);
			} else if ((requestCode == 125)) {
				// From Report

				Util.showMessageDialog(
						activity,
						"",
						activity.getResources().getString(
								R.string.report_sent), MessageFragment.IconType.Blue);
			} else if ((requestCode == 105)) {
				Helper.goToParentLogin(activity,""+MyEnums.ItemCategoy.Job.getValue());
			} else if ((requestCode == 190)) {
				// From Inbox

				setInboxPendingCount();

			}
		} else if (resultCode == RESULT_CANCELED) {
			// Language is reapplied for every canceled result, whatever the request code.
			Util.setAppLanguage(activity, localeLang);
			if((requestCode == 170))
			{
				if (data!= null){
					if (data.getExtras()!= null){
						if (data.getExtras().getString("ERROR") != null){
							if (data.getExtras().getString("ERROR").trim().length() > 0){
								// For a canceled add-job screen, the ERROR extra is shown unless
								// it is missing, blank or exactly "cancel" after trimming.
								if (data.getExtras().getString("ERROR").trim().compareTo("cancel") != 0)
									ErrorFactory.fetchError(activity, 
										data.getExtras().getString("ERROR"));
							}
						}
					}
				}
			}
			else if ((requestCode == 190)) {
				// From Inbox

				setInboxPendingCount();

			}
			
		}
	}

	/**
	 * Fetches one page of jobs. onPreExecute snapshots the scroll position, the page number and
	 * the location on the UI thread, doInBackground calls the service and parses the reply, and
	 * onPostExecute merges the result into the list.
	 */
	private class getLocalJobs extends AsyncTask<String, Integer, List<Jobs>> {

		LocationInfo localInfo;
		/**
		 * First visible row when the request started, restored after appending so the list stays
		 * in place.
		 */
		int currentPosition = 0;
		/**
		 * Set from the reply's HasPopup field; "1" starts the popup request in onPostExecute.
		 */
		String hasPopup = "0";
		int pendingInboxCount = 0;
		/**
		 * The batchNumber value when this request started, compared in onPostExecute to detect a
		 * reset while it ran.
		 */
		int requestBatch = 0;
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<Jobs> result) {
			// Drops a later-page result that arrives after the list was reset to batch 0. For
			// example, page 2 is in flight, the user changes the sort, and the page-2 reply is
			// discarded instead of appended to the new list. This path returns before closeWait.
			if (requestBatch != 0 && batchNumber == 0) {
				return;
			}
			try {
				if (result != null) {
					if (result.size() > 0) {

						// New List

						int originalSize = 0;

						// Starting offset for the new jobs' list positions. With 20 jobs shown and
						// 10 arriving, the queued positions are 20 to 29.
						if (batchNumber != 0) {
							originalSize = AllJobs.size();
						}
						if (batchNumber != 0
								&& list.getAdapter() != null) {

							for (int i = 0; i < result.size(); i++) {
								adapter.getJobs().add(result.get(i));
							}
							adapter.notifyDataSetChanged();
						} else {
							AllJobs = result;
							// A new list gets a new empty thumbnail map.
							drawableMap = new HashMap<Integer, byte[]>();
							AllJobs = result;
							adapter = new CustomJobsList(
									JobsActivity.this, AllJobs,
									drawableMap);
							list.setAdapter(adapter);
						}

						if (batchNumber != 0) {
							// Restores the scroll position captured in onPreExecute after the
							// append.
							list.setSelection(currentPosition);
						}


						// Queue unpaid items whose thumbnails still need loading
						for (int i = 0; i < result.size(); i++) {

							// Queues jobs that report at least one image, are not one of the three
							// paid banner or local types, and came back without a thumbnail.
							// PaidType is parsed as an int, so a non-numeric value throws into the
							// catch below.
							if (!(Integer.parseInt(result.get(i).getPaidPost().getPaidType()) == MyEnums.PaidType.Paid_Banner.getValue() ||
									Integer.parseInt(result.get(i).getPaidPost().getPaidType()) == MyEnums.PaidType.Paid_Banner_Locally.getValue() ||
									Integer.parseInt(result.get(i).getPaidPost().getPaidType()) == MyEnums.PaidType.Paid_Locally.getValue() ) &&
									result.get(i).getImageCount() > 0){
								
								if (result.get(i).getImages() == null){
									result.get(i).setListPosition(originalSize + i);
									fetched.add(result.get(i));
								}
								
							}
							
						}

					}
					else if (batchNumber == 0) {
						
						// An empty first page clears the list; an empty later page leaves it as it
						// is.
						list.setAdapter(null);
					}
					

					boolean isNetAvail = Util
							.isNetworkAvailable(activity);
  					boolean isInternetAvail = Util.isInternetAvailable();

  					RelativeLayout layoutInboxPendingCount = 
  							(RelativeLayout) findViewById(R.id.layoutInboxPendingCount);
  					
					if (isNetAvail && isInternetAvail) {
						// hasPopup keeps "0" unless the reply set it.
						if (Integer.parseInt(hasPopup) == 1){
							Popup.AsyncGetPopup getPopup = new Popup.AsyncGetPopup(activity);
				            getPopup.execute(Helper.setLogParameters(
				            		activity,
				            		new String[] { 
				            				"" + MyEnums.ItemCategoy.Job.getValue(), 
				            				""}));							
						}
		            
						TextView txtInboxPendingCount = (TextView) findViewById(R.id.txtInboxPendingCount);
						// Fills the inbox badge from the PendingInboxCount of the same reply.
						InboxItem.setPendingInbox(layoutInboxPendingCount, txtInboxPendingCount, 
								pendingInboxCount);
					}
					else{
						layoutInboxPendingCount.setVisibility(View.GONE);
					}					


				} else {
					ErrorFactory
							.fetchError(
									activity,
									Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR
											.toString());

				}

				// Shows the no-record text instead of the list when there is no adapter or it
				// holds no rows.
				if (list.getAdapter() == null
						|| list.getAdapter().getCount() == 0) {
					txtNoRecord.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);

				} else {
					txtNoRecord.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				}

			} catch (Exception ex) {
			
			}
			// Runs even when the code above threw, so the wait screen does not stay up.
			closeWait();
		}

		@Override
		protected void onPreExecute() {
			// My Location

			
				currentPosition = list.getFirstVisiblePosition();
				// Taken on the UI thread so onPostExecute can compare it with batchNumber once the
				// reply arrives.
				requestBatch = batchNumber;
				// Get default Location that we are in

				localInfo = locationInfo;
				// localInfo keeps the location as it was at start; doInBackground measures
				// distances from it.
				txtAddress.setText(locationInfo.getAddressSingleLine());
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected List<Jobs> doInBackground(String... params) {
			// Returned empty when localInfo is null or the request cannot be built; onPostExecute
			// then treats the page as having no records.
			List<Jobs> items = new ArrayList<Jobs>();

			if (localInfo != null) {
				final String METHOD_NAME = "getLocalJobsByParam";
				final String URL = Helper.URL_JOBS;

				SoapCall call = new SoapCall(METHOD_NAME, URL,JobsActivity.this.activity.getBaseContext());
				SoapObject request = call.GetSoapObject();

				try {
					// pHash is an HMAC-MD5 keyed with the session key over a message built from an
					// empty string, the user guid and the last hash timestamp from the server, so
					// it depends on the timestamp saved by the previous reply.
					request.addProperty("pHash",  Cryptography.hmacMD5Digest(appSession.getKey(),
							Cryptography.getMessage(new String[] { "",
									appSession.getUser_2().getGuid(),
									appSession.getHashTimeStamp() })));
					request.addProperty("pGuid", appSession.getUser_2()
							.getGuid());
					
					// Location types above 2 send blank address parts; types of 2 or less send the
					// address of locationInfo.
					if (Integer.parseInt(selectedSearchLocationType) > 2){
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
					}
					else{
						request.addProperty("pCountryCode", locationInfo.getCountryCode());
						request.addProperty("pProvince", locationInfo.getProvince());
						request.addProperty("pCity", locationInfo.getCity());
						request.addProperty("pSubLocality", locationInfo.getSubLocality());
						request.addProperty("pFeatureName", locationInfo.getFeatureName());
						request.addProperty("pPremises", locationInfo.getPremises());
						request.addProperty("pSubAdminArea", locationInfo.getSubAdminArea());
						request.addProperty("pThoroughfare", locationInfo.getThoroughfare());
						request.addProperty("pSubThoroughfare", locationInfo.getSubThoroughfare());
						request.addProperty("pPostalCode", locationInfo.getZipCode());
					}
					
					request.addProperty("pLat", "" + locationInfo.getLatitude());
					request.addProperty("pLng", ""
							+ locationInfo.getLongitude());

					// User Location Type set filter
					request.addProperty("pFilterLocationType",
							selectedSearchLocationType);

					// A blank country filter falls back to the country code of the current
					// location.
					request.addProperty(
							"pFilterCountryCode",
							selectedSearchCountry.trim().length() == 0 ? locationInfo
									.getCountryCode() : selectedSearchCountry
									.trim());

					request.addProperty("pFilterStartDate", startDate);
					request.addProperty("pFilterEndDate", endDate);
					request.addProperty("pFilterEmployeeType",selectedSearchEmployeeType);
					request.addProperty("pFilterCategoryIds",
							selectedSearchCategoryIds);
					request.addProperty("pFilterText", selectedSearchText);

					request.addProperty("pSortBy", sortBy);

					request.addProperty("pBatchNum", batchNumber);
										
					// Parallel arrays: the name at each index pairs with the value at the same
					// index. The values are added to the request before the names.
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
					
					// params comes from Helper.setLogParameters. Index 0 is the machine key and
					// indices 1 to 13 are log location fields, with 11 and 12 also used for error
					// logging. Fewer than 14 entries throws here and the catch below records it.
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
					request.addProperty("pFilterLang", selectedSearchLang);
					// The distance string is divided by 1000 and formatted, so "10000" becomes 10.
					// A non-numeric value throws here and is recorded by the catch below.
					request.addProperty("pFilterDistance",
							Helper.USDoubleFormat(Double.parseDouble(selectedSearchDistance) / 1000));

				} catch (Exception ex) {
					// A failure while building the request is stored in the local error table with
					// the log coordinates, and an empty list is returned.
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError("JobsActivity - getLocalJobs[doInBackground-setting Parameters]",
							ex.getMessage(),
							params[11],params[12]);

					return items;
				}
				SoapCall.SoapResponse result = call.InvokeMethod(request);
				// A null response is logged only when the network was reachable. If the error text
				// contains the hash error code, the timestamp inside it is saved so the next
				// request's hash uses it.
				if (result.response == null) {
					if (result.isNetworkAvailable){
						DBOperationAppError dbError = new DBOperationAppError(activity);
						dbError.addError("JobsActivity - getLocalJobs[doInBackground]",result.error,
								params[11],params[12]);
					}
					if (result.error.trim().indexOf(
							Helper.ErrorCodes.ZALREREN_ERROR_HASH
									.toString()) > -1) {

						String timeStamp = Helper
								.getTimeStampFromError(result.error);

						appSession.setHashTimeStamp(timeStamp);
						Log.e("Time Stamp [Error - getLocalJobs]", timeStamp);

					}

				} else if (result.response instanceof SoapObject) {

					SoapObject soapResult = (SoapObject) result.response;
					// Every successful reply carries a fresh timestamp, saved for the next
					// request's hash.
					String timeStamp = soapResult
							.getPropertyAsString("TimeStamp");

					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [getLocalJobs]", timeStamp);
					hasPopup = soapResult
							.getPropertyAsString("HasPopup");	
					pendingInboxCount = Integer.parseInt(soapResult
							.getPropertyAsString("PendingInboxCount"));
					
					SoapObject soapItemsResult = (SoapObject) soapResult
							.getProperty("itemsList");

					// Each item is parsed in its own try: an item that fails any parse is skipped
					// and the rest are kept.
					for (int i = 0; i < soapItemsResult.getPropertyCount(); i++) {
						SoapObject pii = (SoapObject) soapItemsResult
								.getProperty(i);

						try {
							Jobs item = new Jobs();
							item.setID(Integer.parseInt(pii
									.getPropertyAsString("ID")));
							item.setSubject(pii
									.getPropertyAsString("Subject"));

							item.setOwnerID(Integer.parseInt(pii
									.getPropertyAsString("OwnerID")));
							byte[][] images = null;

							// A thumbnail is decoded only when the property is a SoapPrimitive.
							// Otherwise images stays null and onPostExecute may queue the job for
							// lazy loading.
							if (pii.getProperty("THUMBNAILToBase64String") instanceof SoapPrimitive) {

								images = new byte[1][];
								images[0] = Base64.decode((String) pii
										.getPropertyAsString("THUMBNAILToBase64String"),Base64.NO_WRAP);
							}

							item.setImages(images);

							item.setImageCount(Integer.parseInt(pii
									.getPropertyAsString("ImagesCount")));
							item.setVideo(pii.getPropertyAsString("Video"));
							item.setWHBody(pii
									.getPropertyAsString("WHBody"));
							item.getJobLocation().setLatitude(
									Double.parseDouble((String) pii
											.getPropertyAsString("Latitude")));
							item.getJobLocation().setLongitude(
									Double.parseDouble((String) pii
											.getPropertyAsString("Longitude")));
							// The distance is computed with Util.haversine from the job's
							// coordinates to the location captured in onPreExecute.
							item.getJobLocation()
									.setDistance(
											Util.haversine(
													Double.parseDouble((String) pii
															.getPropertyAsString("Latitude")),
													Double.parseDouble((String) pii
															.getPropertyAsString("Longitude")),
													localInfo.getLatitude(),
													localInfo.getLongitude()));
							item.setStartDate(Util.formatDate(activity,
									pii.getPropertyAsString("StartDate")));
							item.setSharedParam(pii
									.getPropertyAsString("SharedParam"));
							item.setFlagDisplayAddress(Integer
									.parseInt(pii
											.getPropertyAsString("FlagDisplayAddress")));
							item.getPaidPost().setPaidId(pii
									.getPropertyAsString("PaidId"));
							item.getPaidPost().setPaidType(pii
									.getPropertyAsString("PaidType"));
							item.getPaidPost().setPaidRefId(pii
									.getPropertyAsString("PaidRefId"));
							item.getPaidPost().setPaidItemCategoryId(pii
									.getPropertyAsString("PaidItemCategoryId"));
							item.getPaidPost().setPaidBannerUrl(pii
									.getPropertyAsString("PaidBannerUrl"));
							item.getPaidPost().setPaidBannerImage(pii
									.getPropertyAsString("PaidBannerImage"));
							item.getPaidPost().setPaidBannerImageExist(pii
									.getPropertyAsString("PaidBannerImageExist"));

							items.add(item);
						} catch (Exception ex) {
						
						}
					}
				}
			}
			return items;
		}

	}

	/**
	 * Swaps the wait screen back for the content. Called after each processed reply and on every
	 * fetch error.
	 */
	private void closeWait() {
		mainContentLayout.setVisibility(View.VISIBLE);
		waitLayout.setVisibility(View.GONE);
	}

	@Override
	public void ItemctionDialogCallBack() {

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Util.hideSoftKeyboard(this);
	} 
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only a "destroyed" marker is written to the saved state.
		savedInstanceState.putInt("destroyed", 1);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring saved state restarts the whole application instead of rebuilding this screen.
		Util.restartApplication(this);
	}

	@Override
	public void PopupDialogCallBack() {

	}

	@Override
	public void addPostMenuCallBack() {

		// A guest is sent to login (105) with the login purpose recorded as posting; a logged-in
		// user opens AddJobActivity (170).
		if (!appSession.isLoggedIn()) {
			appSession.setLoginActionType(MyEnums.loginStarter.Post
					.getValue());
			goToLogin();
		} else {
			Intent intent = new Intent(this, AddJobActivity.class);
			startActivityForResult(intent, 170);
			Util.animPage(activity);
		}

	}

	@Override
	public void searchMenuCallBack() {
		// Search
		showSearchActivity();

	}

	@Override
	public void resetMenuCallBack() {
		// Reset

		batchNumber = 0;
		// Restores the default filters, fetches the first page and rechecks the favorites bar.
		resetSearchValues();
		getLocalJobs();
		setUserFavorites();

	}

	@Override
	public void localMenuCallBack() {
		// Local

		batchNumber = 0;
		// Clears the saved search location so the fetch uses the device location.
		resetLocation();
		getLocalJobs();

	}

	@Override
	public void exploreMenuCallBack() {
		// Explore
		explore();
	}
	
	/**
	 * Opens the map at the current location with key_use_saved_search set; the chosen point comes
	 * back under request code 50.
	 */
	private void explore(){
		Intent intent = new Intent(this, MapActivity.class);
		Bundle locationBundle = new Bundle();
		locationBundle.putDouble("Key_Latitude", locationInfo.getLatitude());
		locationBundle.putDouble("Key_Longitude", locationInfo.getLongitude());
		locationBundle.putString("Key_Address", locationInfo.getAddress());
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
		// A new sort restarts from the first page.
		sortBy = MyEnums.SortType.Distance.getValue();
		batchNumber = 0;
		getLocalJobs();

	}

	@Override
	public void sortByDateCallBack() {

		sortBy = MyEnums.SortType.Date.getValue();
		batchNumber = 0;
		getLocalJobs();

	}

	@Override
	public void sortByCountCallBack() {

	}

	@Override
	public void hideFavoriteButton() {
		// Called through IFavoriteCallback; hides the favorites bar.
		layoutUserFavorites.setVisibility(View.GONE);
		
	}
}

/*
 * Shows a paged list of housing posts near a location, fetched from a SOAP service with the user's
 * current filters. It also opens the search, map, inbox, login and posting screens, and their
 * results feed back into the same filter fields. getLocalHousing checks connectivity, resolves the
 * location through setLocation and starts the inner task, which builds the request from the
 * selected* fields, sortBy and batchNumber. The task parses items off the UI thread, then appends
 * to or replaces the adapter's data and queues items that have no thumbnail in fetched. Scrolling
 * near the end raises batchNumber and loads the next page, and when the list comes to rest,
 * fetched is drained in chunks into image-loading tasks. Filter, sort and location changes set
 * batchNumber back to 0 before reloading, so the next result replaces the list instead of
 * extending it.
 */
package com.zalreren.localevents.housing;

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
import com.zalreren.localevents.classes.FavoriteSearch;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Housing;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Receives callbacks from the item-action, popup, action-menu, sort-menu and add-favorite dialogs
 * it opens. Several of those interface methods have empty bodies here.
 */
public class HousingActivity extends Activity
		implements ItemActionFragment.IItemAction, PopupFragment.IPopup,
		ActionMenuFragment.IActionMenu, SortMenuFragment.ISortMenu,
    	AddFavoriteFragment.IFavoriteCallback
{

	MyApplication appSession;
	LocationFinder locationFinder;
	LocationInfo locationInfo;
	/**
	 * Font sizes from the application session, keyed by FontSizes.names; setFontSize casts each
	 * looked-up value to Integer.
	 */
	Hashtable sizes;
	
	RelativeLayout layoutUserFavorites;
	RelativeLayout mainContentLayout;
    RelativeLayout waitLayout;

	/**
	 * Page index sent to the service as pBatchNum. 0 means a fresh list: the wait screen is shown
	 * and the result replaces the adapter. Higher values append.
	 */
	int batchNumber = 0; 
	ImageView internet;
	/**
	 * Lets anonymous listeners and the inner task reach the activity, because inside them this
	 * refers to the listener or task.
	 */
	Activity activity = this;
	
	TextView txtNoRecord;
	TextView txtAddress;
	
	ListView list;
	Button btnAddHousing;
	Button btnUserFavorite;
	Button btnHousingReset;
	Button btnLocal;
	Button btnHousingSearch;
	ImageView btnHousingMenu;
	Button btnExploreTop;
	/**
	 * Shared with the adapter and recreated only when a first-page result builds a new adapter, so
	 * it lasts as long as that list does.
	 */
	Map<Integer, byte[]> drawableMap;
	
	/**
	 * Last bottom position that triggered a page load, so onScroll loads each position at most
	 * once. It is cleared when a first page is requested.
	 */
	int lastitemVisited=0;
	/**
	 * Both dates stay empty unless the search screen returns values for them. They are sent as
	 * pFilterStartDate and pFilterEndDate.
	 */
	String startDate = "";
	String endDate = "";
	/**
	 * Sent as pSortBy and handed to the sort menu so it can show the current choice. Only the sort
	 * callbacks change it.
	 */
	int sortBy = MyEnums.SortType.Distance.getValue();
	
	/**
	 * Filters kept as strings and passed to the request mostly unchanged. Country falls back to
	 * the location's country code, and distance is divided by 1000 before sending.
	 */
	String selectedLocationType;
	String selectedCountry;
	String selectedPostedBy;
	String selectedType;
	String selectedBedrooms;
	String selectedWashrooms;
	String selectedCategory;
	String selectedLang;
	String selectedSearchText;
	String selectedPriceMin;
	String selectedPriceMax;
	String selectedDistance;
	
	/**
	 * Captured from the default locale when the activity is constructed. Util.setAppLanguage
	 * restores it after the add-housing screen returns.
	 */
	String localeLang = Locale.getDefault().getLanguage();
	
	/**
	 * Rows of the current adapter, replaced on each first-page result. Its size before appending
	 * gives the list offset of newly queued items.
	 */
	List<Housing> AllHousing = new ArrayList<Housing>();
	/**
	 * Queue of items whose thumbnails still need loading. onPostExecute adds to its end and the
	 * scroll-idle handler removes from its head.
	 */
	List<Housing> fetched = new ArrayList<Housing>();
	/**
	 * Null until the first non-empty first-page result. Later pages add to its getHousings() list
	 * and call notifyDataSetChanged.
	 */
	CustomHousingList adapter = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// An exception anywhere in setup is caught here, so later steps in the block are skipped
		// and nothing is reported.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_housing);

            Log.e("Locale Lang", localeLang);

			appSession = (MyApplication) getApplication();
			sizes = appSession.getFontSizes();

            // Reads the locally stored language setting and passes it to Util.checkAppLanguage.
            DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
            Util.checkAppLanguage(this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

			internet = (ImageView) findViewById(R.id.internet);
			waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
			// Hidden here; getLocalHousing shows it for first-page loads, and closeWait hides it
			// again.
			waitLayout.setVisibility(View.GONE);

            Helper.setProgressbarColor(this);

			mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);
			
	        Button btnInbox = (Button) findViewById(R.id.btnInbox);
			btnInbox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
                    Helper.openWait(activity);
					Intent intent = new Intent(HousingActivity.this, InboxActivity.class);
					// Request code 190 makes onActivityResult refresh the inbox badge whether the
					// inbox returns OK or cancelled.
					startActivityForResult(intent, 190);
					Util.animPage(activity);
                    Helper.closeWait(activity);
				}
			});
        
			txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
			txtAddress = (TextView) findViewById(R.id.txtAddress);
			
			list = (ListView) findViewById(R.id.housingList);
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
	            public void onScrollStateChanged(AbsListView view, int scrollState) {
	              // Image loading waits until scrolling stops and there is something queued, so
	              // image work does not start during a fling.
	              if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && fetched.size() > 0) {
	            	  // The handler is created on the UI thread, so the runnable runs there 100 ms
	            	  // later and can safely modify fetched, which onPostExecute also fills.
	            	  Handler handler = new Handler();
	            	  Runnable r= new Runnable() {
	            	         public void run() {
	            	        	 int fetchCount;
	            	     		// Caps one idle pass at Helper._ASYNC_IMAGE_BATCH_UPLOAD items;
	            	     		// the rest stay queued for the next time scrolling stops.
	            	     		if (fetched.size() > Helper._ASYNC_IMAGE_BATCH_UPLOAD)
	            	    			fetchCount = Helper._ASYNC_IMAGE_BATCH_UPLOAD;
	            	    		else
	            	    			fetchCount = fetched.size();

	            	        	//**** Run batch image async task
	            	    		List<Housing> batchImageCall = new ArrayList<Housing>();
	            	    		for(int i=0;i<fetchCount;i++)
	            	    		{
	            	    			batchImageCall.add(fetched.get(0));

	            	    			// Closes a chunk every Helper._ASYNC_IMAGE_CALL_COUNT items or
	            	    			// at the last item. With a call count of 4 and fetchCount 7,
	            	    			// chunks close at i=3 (4 items) and i=6 (3 items), starting
	            	    			// two tasks.
	            	    			if (i==fetchCount-1 || (i+1)%Helper._ASYNC_IMAGE_CALL_COUNT==0)
	            	    			{   
	            	    				// Each task gets its own copy of the chunk, so reassigning
	            	    				// batchImageCall for the next chunk does not affect a task
	            	    				// that has already started.
	            	    				List<Housing> tmpList = new ArrayList<Housing>();
	            	    				for(int j=0;j<batchImageCall.size();j++)
	        	            	    			tmpList.add(batchImageCall.get(j));
	            	    				
	            	    				batchImageCall = new ArrayList<Housing>();
	            	    				// Receives both its chunk and the shared fetched queue,
	            	    				// plus the housing category so the batch call targets
	            	    				// housing images.
	            	    				DefaultImage.AsyncGetDefaultBatchImages defaultImage = new DefaultImage.AsyncGetDefaultBatchImages(activity, fetched, tmpList, MyEnums.ItemCategoy.Housing.getValue());
	            						defaultImage.execute(Helper.setLogParameters(activity, null));
	            	    			}
	            	    			
	            	    			fetched.remove(0);
	            	    		}
	            	         }
	            	  };
	            	  handler.postDelayed(r, 100);
	              }	
	            }
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	                int lastItem = firstVisibleItem + visibleItemCount;
	                // Fires when four rows remain below the visible window. With 20 rows, first
	                // visible 10 and 6 visible, lastItem is 16 = 20-4, so page batchNumber+1 is
	                // requested. The adapter must hold at least Helper._LIST_SIZE_MORE_SCROLL
	                // rows.
	                if(lastItem == totalItemCount - 4 && lastitemVisited!=lastItem //to avoid multiple calls for last item
	                        && list.getAdapter().getCount()  >= Helper._LIST_SIZE_MORE_SCROLL)
	                {
	                    lastitemVisited = lastItem;
	                    batchNumber++;
	        			getLocalHousing();
	                }
	            }
	        });
	        	    
			// Must run before the favorite extras are applied, otherwise it would overwrite them.
			// Country, distance and dates keep these defaults when a favorite is opened.
			resetSearchValues();
			
			setPopupMenus();
			
			Helper.hideInputService(activity);

			setFontSize();
			
		    Bundle extras = getIntent().getExtras();
		    if (extras != null) {
		    	// The extra is a string holding the saved favorite's integer id, which is looked
		    	// up in the local favorites table.
		    	if(extras.get("favorite_info") !=null )
		    	{
		    		DBOperationUserFavoritesSearch dbSearch = new DBOperationUserFavoritesSearch(this);
		    		FavoriteSearch favorite = dbSearch.getFavorite(Integer.parseInt(extras.getString("favorite_info")));
		    		selectedLocationType = favorite.getLOCATION_TYPE();
		    		selectedPostedBy = favorite.getPOSTED_BY();
		    		selectedType = favorite.getTYPE();
		    		selectedCategory = favorite.getCATEGORY();
		    		selectedLang = favorite.getLANGUAGE_CODE();
		    		selectedSearchText = favorite.getTEXT();
		    		selectedBedrooms = favorite.getBEDROOMS();
		    		selectedWashrooms = favorite.getWASHROOMS();
		    		selectedPriceMin = favorite.getFROM_PRICE();
		    		selectedPriceMax = favorite.getTO_PRICE();
		    	}
		    }
		    
		    btnUserFavorite = (Button) findViewById(R.id.btnUserFavorite);
			btnUserFavorite.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				public void onClick(View v) {
					// Removes any dialog already showing under the same tag before showing a new
					// one, so repeated taps leave one dialog. The same pattern is used in
					// setPopupMenus.
					FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
					@SuppressWarnings("deprecation")
					Fragment prev = activity.getFragmentManager().findFragmentByTag("addFavoriteDialog");
					if (prev != null) {
						ft.remove(prev);
					}
					ft.addToBackStack(null);
					 
					// Create and show the dialog.
					DialogFragment messageDialog = AddFavoriteFragment.newInstance(getFavoriteSearch());
					// The dialog gets a snapshot of the current filters from getFavoriteSearch.
					// Later filter changes do not reach it.
					messageDialog.show(ft, "addFavoriteDialog");
				}
			});

		    layoutUserFavorites = (RelativeLayout) findViewById(R.id.layoutUserFavorites);
		    // Stays hidden until setUserFavorites finds a non-default search that is not yet
		    // saved.
		    layoutUserFavorites.setVisibility(View.GONE);
		    
			btnExploreTop = (Button) findViewById(R.id.btnExploreTop);
			btnExploreTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					explore();
				}
			});
			
			// First load with batchNumber still 0, so the wait screen is shown and the result
			// replaces the list.
			getLocalHousing();
			
			
		}catch(Exception e){}
	}

	@SuppressWarnings("deprecation")
	private void setFontSize() {
		TextView txtHousingHeader = (TextView) findViewById(R.id.txtHousingHeader);
		TextView txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
		TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
		TextView txtWhereToGo = (TextView) findViewById(R.id.txtWhereToGo);

		// Each size is looked up in sizes and applied in dip units. The header, body text, menu
		// labels and wait texts use different FontSizes.names entries.
		txtHousingHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.page_header)).intValue());
		txtNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text_larger)).intValue());
		txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text_smallest)).intValue());
		txtWhereToGo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text_smallest)).intValue());
		
		TextView txtMainMenu = (TextView) findViewById(R.id.txtMainMenu);
		TextView txtSort = (TextView) findViewById(R.id.txtSort);
		TextView txtActionMenu = (TextView) findViewById(R.id.txtActionMenu);

		txtMainMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text_smaller)).intValue());
		txtSort.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text_smaller)).intValue());
		txtActionMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text_smaller)).intValue());
        TextView txtWaitMessage = (TextView) findViewById(R.id.txtWaitMessage);
        TextView txtWait = (TextView) findViewById(R.id.txtWait);
        txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text_xxlarger)).intValue());
        txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.text_xxlarger)).intValue());
        }
	
	private void setPopupMenus() {
		//*** Main Menu popup
		Button btnMainMenu = (Button) findViewById(R.id.btnMainMenu);	
		btnMainMenu.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				// Opens the main menu for the housing category through Util.openMainMenu.
				Util.openMainMenu(activity, MyEnums.ItemCategoy.Housing);
			}
		});
		
		Button btnActionMenu = (Button) findViewById(R.id.btnActionMenu);	
		btnActionMenu.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				Fragment prev = activity.getFragmentManager().findFragmentByTag("actionMenuDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				DialogFragment mainMenuFragment = ActionMenuFragment.newInstance();
				// Supply parameters input.
				Bundle bundle = new Bundle();
		        // The category id is passed as a string here, while the sort menu receives it as
		        // an int under a different key.
		        bundle.putString("itemCategoryID", "" + MyEnums.ItemCategoy.Housing.getValue());
				mainMenuFragment.setArguments(bundle);
				mainMenuFragment.show(ft, "actionMenuDialog");
			}
		});
		
		//*** Menu bar
		Button btnBarMenu = (Button) findViewById(R.id.btnBarMenu);	
		btnBarMenu.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				Fragment prev = activity.getFragmentManager().findFragmentByTag("menuBarDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				DialogFragment menuFragment = MenuFragment.newInstance();
				// Supply parameters input.
				Bundle bundle = new Bundle();
		        bundle.putString("itemCategoryID", "" + MyEnums.ItemCategoy.Housing.getValue());
				menuFragment.setArguments(bundle);
				menuFragment.show(ft, "menuBarDialog");
			}
		});

		Button btnSort = (Button) findViewById(R.id.btnSort);	
		btnSort.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				Fragment prev = activity.getFragmentManager().findFragmentByTag("sortMenuDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				DialogFragment mainMenuFragment = SortMenuFragment.newInstance();

				// Supply parameters input.
				Bundle bundle = new Bundle();
		        bundle.putInt("itemCategoryType", MyEnums.ItemCategoy.Housing.getValue());
		        // Passes the current sort so the menu can mark it; the choice comes back through
		        // sortByDistanceCallBack or sortByDateCallBack.
		        bundle.putInt("sortType", sortBy);
				mainMenuFragment.setArguments(bundle);
				mainMenuFragment.show(ft, "sortMenuDialog");
			}
		});
    }

	/**
	 * Used after the inbox screen returns. It starts a count request only when both network and
	 * internet checks pass, otherwise it hides the badge.
	 */
	private void setInboxPendingCount()
    {
        RelativeLayout layoutInboxPendingCount = (RelativeLayout) findViewById(R.id.layoutInboxPendingCount);
        boolean isNetAvail = Util.isNetworkAvailable(activity);
        boolean isInternetAvail = Util.isInternetAvailable();

        if (isNetAvail && isInternetAvail)
        {
            TextView txtInboxPendingCount = (TextView) findViewById(R.id.txtInboxPendingCount);
            InboxItem.AsyncGetPendingInboxCount getPendingCount = new InboxItem.AsyncGetPendingInboxCount(this, layoutInboxPendingCount, txtInboxPendingCount);
            getPendingCount.execute(Helper.setLogParameters(this, new String[0]));
        }
       else
            layoutInboxPendingCount.setVisibility(View.GONE);
    }

	/**
	 * Clears the saved search location and locates the device again, so the next setLocation call
	 * no longer copies the previously picked map location.
	 */
	public void resetLocation() {		
		// Need to fetch the new location
		appSession.clearMySearchLocationInfo();
		locationFinder = new LocationFinder(activity);
		locationInfo = locationFinder.getLocationInfo();    	
	}
	
	private void goToLogin() {
		Intent intent = new Intent(this, MainLoginActivity.class);
		// Request code 105; on success onActivityResult hands off to Helper.goToParentLogin with
		// the housing category.
		startActivityForResult(intent, 105);	
		Util.animPage(activity);
	}
	
	/**
	 * Default filters. "0" for posted-by and type and empty strings elsewhere are what
	 * IsFavoutiveDefaultSearch treats as no filter. The location type comes from the session
	 * setting.
	 */
	public void resetSearchValues() {
		selectedLocationType = appSession.getLocationType();
		selectedCountry = "";
		selectedPostedBy = "0";
		selectedType = "0";
		selectedCategory = "";
		// Distance is stored in the unit the search screen uses and divided by 1000 for the
		// request: "10000" is sent as 10.
		selectedDistance = "10000";
		selectedLang = "";
		selectedSearchText = "";
		selectedBedrooms = "";
		selectedWashrooms = "";
		selectedPriceMin = "";
		selectedPriceMax = "";
		startDate = "";
		endDate = "";
	}
	
    /**
     * True when every filter stored in a FavoriteSearch is at its default. Country, distance and
     * dates are not compared because a favorite does not store them. The location type is compared
     * with Helper.DEFAULT_LOCATION_TYPE, not with the session value.
     */
    public boolean IsFavoutiveDefaultSearch()
    {
    	return
			selectedLocationType.compareToIgnoreCase(Helper.DEFAULT_LOCATION_TYPE) == 0
			&& selectedPostedBy.compareToIgnoreCase("0") == 0
			&& selectedType.compareToIgnoreCase("0") == 0
			&& selectedCategory.trim().length() <= 0
			&& selectedLang.trim().length()<=0
			&& selectedSearchText.trim().length() <= 0
			&& selectedBedrooms.trim().length() <= 0
			&& selectedWashrooms.trim().length() <= 0
			&& selectedPriceMin.trim().length() <= 0
			&& selectedPriceMax.trim().length() <= 0;
    }

    /**
     * Copies exactly the fields that onCreate restores from a saved favorite, tagged with the
     * housing category. This is what is saved, and what existFavorite compares against.
     */
    public FavoriteSearch getFavoriteSearch() {
    	FavoriteSearch favorite = new FavoriteSearch();
	    favorite.setFK_ITEM_CATEGORY_ID(MyEnums.ItemCategoy.Housing.getValue());
	    favorite.setLOCATION_TYPE(selectedLocationType);
	    favorite.setPOSTED_BY(selectedPostedBy);
	    favorite.setTYPE(selectedType);
	    favorite.setCATEGORY(selectedCategory);
	    favorite.setLANGUAGE_CODE(selectedLang);
	    favorite.setTEXT(selectedSearchText);
	    favorite.setBEDROOMS(selectedBedrooms);
	    favorite.setWASHROOMS(selectedWashrooms);
	    favorite.setFROM_PRICE(selectedPriceMin);
	    favorite.setTO_PRICE(selectedPriceMax);
	    return favorite;
    }
    
	/**
	 * Shows the add-favorite bar only for a non-default search that is not already in the local
	 * favorites table; in every other case it is hidden.
	 */
	private void setUserFavorites() {		
		if (!IsFavoutiveDefaultSearch()) {
			DBOperationUserFavoritesSearch userFavorite = new DBOperationUserFavoritesSearch(activity);
			if (userFavorite.existFavorite(getFavoriteSearch())) {
				layoutUserFavorites.setVisibility(View.GONE);
			} else {
				layoutUserFavorites.setVisibility(View.VISIBLE);
			}
		} else {
			layoutUserFavorites.setVisibility(View.GONE);
		}
	}
    
	// To hide keyboard
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // On a finger lift with a focused view, the event is dispatched first so any focus change
	    // caused by the touch is visible before deciding whether to hide the keyboard.
	    if (ev.getAction() == MotionEvent.ACTION_UP) {
	        View v = getCurrentFocus();
	        if ( v != null ) {
	            boolean ret = super.dispatchTouchEvent(ev);
	            View w = getCurrentFocus();
	            if ( w == null )
	                w = v;
	            if ( w.equals(v) ) {
	                Rect outRect = new Rect();
	                int[] coordinates = new int[2];
	                v.getLocationInWindow(coordinates);
	                // Both rectangle and event coordinates are window-relative, so a tap inside
	                // the focused field keeps the keyboard open.
	                outRect.set(coordinates[0], coordinates[1], coordinates[0] + v.getWidth(), coordinates[1] + v.getHeight());
	                if (outRect.contains((int)ev.getX(), (int)ev.getY())) {
	                    return ret;
	                }
	            } else if ( w instanceof EditText ) {
	            	// Focus moved to another text field, so the keyboard stays for that field.
	            	return ret;
	            }
	            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            // Any other lift hides the keyboard and clears focus from the field.
	            imm.hideSoftInputFromWindow(w.getWindowToken(), 0);
	            w.clearFocus();
	            return ret;
	        }
	    }
	    return super.dispatchTouchEvent(ev);
	}

	/**
	 * Entry point for every list load; batchNumber must be set before calling it. Failures report
	 * an error and close the wait screen, while a started task closes it in onPostExecute.
	 */
	private void getLocalHousing() {
		Util.startInternetBlink(activity, internet);
		boolean isNetAvail = Util.isNetworkAvailable(activity);
		boolean isInternetAvail = Util.isInternetAvailable();

		// Only a first-page load resets the scroll trigger and swaps the content for the wait
		// screen; later pages load while the list stays visible.
		if (batchNumber == 0) {
			lastitemVisited = 0;
			mainContentLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
		}

		if (isNetAvail && isInternetAvail) {
			// Resolves locationInfo before the task is created, because onPreExecute and
			// doInBackground both read it.
			setLocation();
			String[] allParams = Helper.setLogParameters(activity, null);
			// An empty log-parameter array is reported as location disabled. The task reads
			// indexes 0 to 13 of this array as the pLog* properties.
			if (allParams.length < 1) {
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
				closeWait();
			} else {
				getLocalHousing housingList = new getLocalHousing();
				housingList.execute(allParams);
			}
		} else if (!isInternetAvail) {
			// The internet check is tested before the network check, so with both down the
			// no-internet error is the one shown.
			ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
			closeWait();
		} else if (!isNetAvail) {
			ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			closeWait();
		}
	}

	//*** Async ftech and load housing 
	private class getLocalHousing extends AsyncTask<String, Integer, List<Housing>> {
		/**
		 * currentPosition is the first visible row captured in onPreExecute, restored after a
		 * later page is appended. hasPopup and pendingInboxCount are filled from the response in
		 * doInBackground and read in onPostExecute.
		 */
		int currentPosition = 0;
		String hasPopup = "0";
		// Page this task was started for, taken on the UI thread when it is created.
		int requestBatch = batchNumber;
        int pendingInboxCount = 0;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        
        @Override
        protected void onPostExecute(List<Housing> result) {    
	        	// Shadows the field for the rest of the method; every page decision below uses the
	        	// page this task requested.
	        	int batchNumber = requestBatch;
	        	int originalSize = 0;
	        	try {
			  		if(result != null)
				  	{
	        			if (result.size() > 0) {
	        				// Only later pages need the current row count, as the list offset for
	        				// newly queued image loads.
	        				if (batchNumber != 0) 
		        				originalSize = AllHousing.size(); 
		        			
	        				// Later pages append to the adapter's own list. A first page, or a
	        				// later page arriving with no adapter, builds a new adapter and a new
	        				// image map from the result.
	        				if (batchNumber != 0 && list.getAdapter() != null) {
			        			for(int i=0;i<result.size();i++) 
			        				adapter.getHousings().add(result.get(i));
			        			
			        			adapter.notifyDataSetChanged();
	        				} else {
	        					drawableMap = new HashMap<Integer, byte[]>();
		        				AllHousing = result;
		        				adapter = new CustomHousingList(HousingActivity.this, AllHousing,drawableMap);
		        				list.setAdapter(adapter);
	        				}
	
		        			// Appending can reset the scroll position, so the row that was at the
		        			// top when the request started is restored.
		        			if (batchNumber != 0)			        			
		        				list.setSelection(currentPosition); 
		        			
		        			//*** queue the images to load...
		        			for(int i=0;i<result.size();i++) {		
		        				
		        				//*** no need to load default image for businesses with logo
		        				if (Integer.parseInt(result.get(i).getPaidPost().getPaidType()) == MyEnums.PaidType.Paid_Banner.getValue() || Integer.parseInt(result.get(i).getPaidPost().getPaidType()) == MyEnums.PaidType.Paid_Banner_Locally.getValue() || Integer.parseInt(result.get(i).getPaidPost().getPaidType()) == MyEnums.PaidType.Paid_Locally.getValue()) {
		        					continue;
		        				}
			        			// Only items that report images and came without a decoded
			        			// thumbnail are queued; items whose thumbnail came with the
			        			// response are not queued.
			        			if (result.get(i).getImageCount() > 0) {
			        				//*** No async task if image is already loaded
			        				if (result.get(i).getImages() == null) {
				        				// Records the row in the full list: with 20 rows already
				        				// shown, result item 3 gets position 23.
				        				result.get(i).setListPosition(originalSize + i);	
				        				fetched.add(result.get(i));
			        				}
			        			}
		        			}
	        			} else { //** IF NO RECORD FOUND
	        				// An empty first page clears the list, while an empty later page
	        				// leaves the rows already shown.
	        				if (batchNumber == 0) {
		        				list.setAdapter(null);
	        				}
	        			}

                        boolean isNetAvail = Util.isNetworkAvailable(activity);
                        boolean isInternetAvail = Util.isInternetAvailable();
                        RelativeLayout layoutInboxPendingCount = (RelativeLayout) findViewById(R.id.layoutInboxPendingCount);

                        if (isNetAvail && isInternetAvail) {
                            // The service's HasPopup flag is parsed as an integer; only 1 starts a
                            // popup fetch for the housing category.
                            if (Integer.parseInt(hasPopup) == 1) {
                                Popup.AsyncGetPopup getPopup = new Popup.AsyncGetPopup(activity);
                                getPopup.execute(Helper.setLogParameters(activity, new String[]{"" + MyEnums.ItemCategoy.Housing.getValue(), ""}));
                            }

                            TextView txtInboxPendingCount = (TextView) findViewById(R.id.txtInboxPendingCount);
                            // The pending inbox count comes from the same response, so there is no
                            // separate count request after each list load.
                            InboxItem.setPendingInbox(layoutInboxPendingCount, txtInboxPendingCount, pendingInboxCount);
                        }
                        else
                            layoutInboxPendingCount.setVisibility(View.GONE);
				  	}
		  			else
		  			{
		  				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
		  			}
		  			
		        	// The no-record text and the list are toggled by the adapter's row count,
		        	// whatever path came before.
		        	if(list.getAdapter() != null && list.getAdapter().getCount()!=0)
		        	{
		        		txtNoRecord.setVisibility(View.GONE);
		        		list.setVisibility(View.VISIBLE);
		        	}
		        	else
		        	{
		        		txtNoRecord.setVisibility(View.VISIBLE);
		        		list.setVisibility(View.GONE);
		        	}
	        	} catch(Exception e) {
                }
	        	
	        	// Runs after the try block, so the wait screen closes even if handling the result
	        	// threw.
	        	closeWait();
	        	Helper.hideInputService(activity);

	      }
      
        @Override
        protected void onPreExecute() {	
        	// Read on the UI thread before the request, so onPostExecute can return the user to
        	// this row after a later page is appended.
        	currentPosition = list.getFirstVisiblePosition();
        	// Shows the address of the location the request uses, already set by setLocation in
        	// getLocalHousing.
        	txtAddress.setText(locationInfo.getAddressSingleLine());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);

        }
        
       @Override
        protected List<Housing> doInBackground(String... params) {		
        	
        	List<Housing> items = new ArrayList<Housing>();
        	// Without a location nothing is requested and an empty list is returned, which
        	// onPostExecute handles as no records.
        	if (locationInfo != null) {
				SoapCall call = new SoapCall("getLocalHousingByParam", Helper.URL_HOUSING, activity.getBaseContext());	
				SoapObject request = call.GetSoapObject();
				// The hash is an HMAC-MD5, keyed with the session key, over a message built from
				// an empty first part, the user's GUID and the last timestamp the server returned;
				// the timestamp is updated further down.
				request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[] {"", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));			
				request.addProperty("pGuid", appSession.getUser_2().getGuid());
				// Location types above 2 send blank address parts; coordinates are sent either
				// way.
				if (Integer.parseInt(selectedLocationType) > 2) {
					request.addProperty("pCountryCode", "");
					request.addProperty("pProvince", "");
					request.addProperty("pCity", "");
					request.addProperty("pSubLocality", "");
					request.addProperty("pFeatureName", "");
					request.addProperty("pPremises", "");
					request.addProperty("pSubAdminArea", "");
					request.addProperty("pThoroughfare", "");
					request.addProperty("pSubThoroughfare", "");
					request.addProperty("pPostalCode", "");
				} else {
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
				request.addProperty("pLng", "" + locationInfo.getLongitude());
										
				request.addProperty("pFilterLocationType", selectedLocationType);
				// When no country was chosen in search, the filter uses the current location's
				// country code.
				request.addProperty("pFilterCountryCode", selectedCountry.trim().length() == 0 ? locationInfo.getCountryCode() : selectedCountry.trim());
				request.addProperty("pFilterStartDate", startDate);
				request.addProperty("pFilterEndDate", endDate);			
				request.addProperty("pFilterPostedBy", selectedPostedBy);			
				request.addProperty("pFilterType", selectedType);
				request.addProperty("pFilterCategoryIds", selectedCategory);
				request.addProperty("pFilterText", selectedSearchText);
				request.addProperty("pFilterBedrooms", selectedBedrooms);
				request.addProperty("pFilterWashrooms", selectedWashrooms);
				request.addProperty("pFilterIsPetFriendly", "");
				request.addProperty("pFilterIsFurnished", "");
				request.addProperty("pFilterSize", "");
				request.addProperty("pFilterSizeMax", "");
				request.addProperty("pFilterSizeStandard", "");
				request.addProperty("pFilterPriceMin", selectedPriceMin);
				request.addProperty("pFilterPriceMax", selectedPriceMax);	
				request.addProperty("pCurrency", "");
			    request.addProperty("pSortBy", sortBy);
			    // The page number stored when the task was created, not the current field value.
			    request.addProperty("pBatchNum", requestBatch);
			    
		 		// One extra name/value pair sent as two parallel arrays, matched by position,
		 		// under pParamName and pParamValue.
		 		SoapArray myParamArray=new SoapArray();
		 		SoapArray myParamValArray=new SoapArray(); 
		 		myParamArray.add("PARAM_WITH_IMAGES"); myParamValArray.add("0");
		 		PropertyInfo propParamVal= new PropertyInfo();
		 		propParamVal.setName("pParamValue");
		 		propParamVal.setValue(myParamValArray);
		 		propParamVal.setType(myParamValArray.getClass());
		 		request.addProperty(propParamVal);
		 			
		 		PropertyInfo propParam= new PropertyInfo();
		 		propParam.setName("pParamName");
		 		propParam.setValue(myParamArray);
		 		propParam.setType(myParamArray.getClass());
		 		request.addProperty(propParam);
			    
			    // Log fields come positionally from the array passed to execute; indexes 11 and 12
			    // are latitude and longitude, also used when logging errors below.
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
				request.addProperty("pLang", selectedLang);
				// Converts the stored distance string to a double, divides by 1000 and formats
				// with Helper.USDoubleFormat, so "10000" becomes 10.
				request.addProperty("pFilterDistance", Helper.USDoubleFormat(Double.parseDouble(selectedDistance)/1000));
				SoapCall.SoapResponse result = call.InvokeMethod(request);
				
				// Without a response, the error is saved to the local error table only when the
				// call saw a network; the list stays empty.
				if (result.response == null)
				{
                    if (result.isNetworkAvailable) {
                        DBOperationAppError dbError = new DBOperationAppError(activity);
                        dbError.addError("HousingActivity - getLocalHousing[doInBackground]", result.error, params[11], params[12]);
                    }

                    // A hash error carries the server's timestamp, which is extracted and stored
                    // so the next request hashes with it.
                    if(result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())>-1)
                    {
                        String timeStamp = Helper.getTimeStampFromError(result.error);
                        appSession.setHashTimeStamp(timeStamp);
                        Log.e("Time Stamp [Error - getLocalHousing]", timeStamp);
                    }
				}
				else if (result.response instanceof SoapObject) {
					SoapObject soapResult = (SoapObject) result.response;
					
					// Every successful response refreshes the stored timestamp used by the next
					// hash.
					String timeStamp = soapResult.getPropertyAsString("TimeStamp");
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [getLocalHousing]", timeStamp);
					
					hasPopup = soapResult.getPropertyAsString("HasPopup");
					// Parsed here in the background and applied to the badge in onPostExecute.
					pendingInboxCount = Integer.parseInt(soapResult.getPropertyAsString("PendingInboxCount"));

					SoapObject soapItemsResult = (SoapObject) soapResult.getProperty("itemsList");
					for (int i = 0; i < soapItemsResult.getPropertyCount(); i++) {					
						SoapObject pii = (SoapObject) soapItemsResult.getProperty(i);
						// Each item is parsed in its own try, so one malformed item is skipped
						// without losing the others.
						try {
							Housing item = new Housing();
							item.setID(Integer.parseInt(pii.getPropertyAsString("ID")));
							item.setSubject(pii.getPropertyAsString("Subject"));
							item.setOwnerID(Integer.parseInt(pii.getPropertyAsString("OwnerID")));
                            byte[][] images = null;
                            // The thumbnail is decoded only when the property is a primitive
                            // value; otherwise images stays null and the item may be queued for
                            // async loading.
                            if (pii.getProperty("THUMBNAILToBase64String") instanceof SoapPrimitive)
                            {
                                images = new byte[][]{Base64.decode(pii.getPropertyAsString("THUMBNAILToBase64String"), Base64.NO_WRAP)};
                            }
							item.setImages(images);
							item.setImageCount(Integer.parseInt(pii.getPropertyAsString("ImagesCount")));
							item.setVideo(pii.getPropertyAsString("Video"));
							item.setWHBody(pii.getPropertyAsString("WHBody"));
							item.getHousingLocation().setLatitude(Double.parseDouble(pii.getPropertyAsString("Latitude")));
							item.getHousingLocation().setLongitude(Double.parseDouble(pii.getPropertyAsString("Longitude")));
							// Distance is calculated on the device with the haversine formula
							// between the item's coordinates and the request location.
							item.getHousingLocation().setDistance(Util.haversine(
									Double.parseDouble(pii.getPropertyAsString("Latitude")),
									Double.parseDouble(pii.getPropertyAsString("Longitude")),
									locationInfo.getLatitude(),
									locationInfo.getLongitude()));
							
							item.setStartDate(Util.formatDate(activity, pii.getPropertyAsString("HousingStartDate")));
							item.setSharedParam(pii.getPropertyAsString("SharedParam"));
							
							item.setFlagDisplayAddress(Integer.parseInt(pii.getPropertyAsString("FlagDisplayAddress")));
							
							item.getPaidPost().setPaidId(pii.getPropertyAsString("PaidId"));
							item.getPaidPost().setPaidType(pii.getPropertyAsString("PaidType"));
							item.getPaidPost().setPaidRefId(pii.getPropertyAsString("PaidRefId"));
							item.getPaidPost().setPaidItemCategoryId(pii.getPropertyAsString("PaidItemCategoryId"));
							item.getPaidPost().setPaidBannerUrl(pii.getPropertyAsString("PaidBannerUrl"));
							item.getPaidPost().setPaidBannerImage(pii.getPropertyAsString("PaidBannerImage"));
							item.getPaidPost().setPaidBannerImageExist(pii.getPropertyAsString("PaidBannerImageExist"));
							
							items.add(item);
						} catch (Exception e) {}
					}
				}
        	}
			
			return items;
		}
	}

	/**
	 * Sends every filter plus the current coordinates to the search screen under request code 200.
	 * The values come back under different keys, read in onActivityResult.
	 */
	private void showSearchActivity() {
		Bundle bundle = new Bundle();
		bundle.putString("locationType", selectedLocationType);
		bundle.putString("country", selectedCountry);
		bundle.putString("startDate", startDate);
		bundle.putString("endDate", endDate);
		bundle.putString("searchPostedBy", selectedPostedBy);
		bundle.putString("searchType", selectedType);
		bundle.putString("searchCategory", selectedCategory);	
		bundle.putString("searchBedroom", selectedBedrooms);
		bundle.putString("searchWashroom", selectedWashrooms);
		bundle.putString("searchLang", selectedLang);
		bundle.putString("searchText", selectedSearchText);
		bundle.putString("searchPriceMin", selectedPriceMin);
		bundle.putString("searchPriceMax", selectedPriceMax);
		bundle.putString("searchDistance", selectedDistance);
		bundle.putDouble("latitude", locationInfo.getLatitude());
		bundle.putDouble("longitude", locationInfo.getLongitude());
				
    	Intent intent = new Intent(HousingActivity.this, SearchHousingActivity.class);
		intent.putExtra("search_info", bundle);
		startActivityForResult(intent, 200);	
		Util.animPage(activity);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 200 search, 50 map, 170 add housing, 105 login and 190 inbox are started
		// here. 140 reloads the first page, and 120 and 125 only show a message.
		if (resultCode == RESULT_OK) {
			if (requestCode == 200) {
				// A new search always starts from the first page, then reloads and rechecks
				// whether the add-favorite bar should show.
				batchNumber = 0;
				selectedLocationType = data.getExtras().getString("LocatioType");
				selectedCountry = data.getExtras().getString("Country");

				selectedPostedBy = data.getExtras().getString("postedBy");
				selectedType = data.getExtras().getString("type");
				selectedCategory = data.getExtras().getString("category");
				selectedPriceMin = data.getExtras().getString("priceMin");
				selectedPriceMax = data.getExtras().getString("priceMax");
				selectedBedrooms = data.getExtras().getString("bedrooms");
				selectedWashrooms = data.getExtras().getString("washrooms");
				selectedLang = data.getExtras().getString("lang");
				selectedSearchText = data.getExtras().getString("searchText");
				startDate = data.getExtras().getString("startDate");
				endDate = data.getExtras().getString("endDate");
				selectedDistance = data.getExtras().getString("distance");

				// The search screen's coordinates replace the current location for this and later
				// loads, until setLocation resolves the location again.
				locationFinder = new LocationFinder(activity, data.getExtras().getDouble("latitude"), data.getExtras().getDouble("longitude"));
				locationInfo = locationFinder.getLocationInfo();
				
				getLocalHousing();
				setUserFavorites();
			} else if (requestCode == 50) {
				// The map returns its chosen point in a nested bundle; it is resolved into an
				// address through LocationFinder.
				Bundle mapBundle = (Bundle) data.getExtras().get("post_location");
				
				locationFinder = new LocationFinder(this, mapBundle.getDouble("Key_Latitude"), mapBundle.getDouble("Key_Longitude"));				           				            
		       	locationInfo = locationFinder.getLocationInfo();
		       	
		       	// Stored as the saved search location, so setLocation copies it for later loads
		       	// while its coordinates are set.
		       	appSession.clearMySearchLocationInfo();
		       	locationInfo.copyTo(appSession.getMySearchLocationInfo());
		       	batchNumber = 0;
		       	getLocalHousing();
			} else if (requestCode == 140) {
				batchNumber = 0;
				getLocalHousing();
			} else if (requestCode == 170) {
                // Restores the language captured at construction after the add-housing screen,
                // then reloads and shows the success message.
                Util.setAppLanguage(activity, localeLang);
				batchNumber = 0;
				getLocalHousing();
                // The message inserts the local date Housing._POST_DURATION from today, in bold
                // blue HTML.
                Util.showMessageDialog(activity, getResources().getString(R.string.addHousing), String.format(getResources().getString(R.string.post_housing_success),"<font color='"+ Helper.BLUE_COLOR +"'><b>" + Util.getLocalDateFromToday(appSession, new Date(), Housing._POST_DURATION, Locale.getDefault()) + "</b></font>"), MessageFragment.IconType.Blue);
			} else if (requestCode == 120) {
				Util.showMessageDialog(activity, "", getResources().getString(R.string.comment_added), MessageFragment.IconType.Blue);
			} else if (requestCode == 125)
	              Util.showMessageDialog(activity, "", getResources().getString(R.string.report_sent), MessageFragment.IconType.Blue);
	        else if (requestCode == 105)
	        	Helper.goToParentLogin(activity, "" + MyEnums.ItemCategoy.Housing.getValue());
            else if (requestCode == 190)
                setInboxPendingCount();
		}else if(resultCode == RESULT_CANCELED){
			// Any cancelled result also restores the captured language.
			Util.setAppLanguage(activity, localeLang);
            if (requestCode == 170) {
                if (data != null && data.getExtras() != null && data.getExtras().getString("ERROR") != null
                        && data.getExtras().getString("ERROR").trim().length() > 0) {
                    // An ERROR extra of "cancel" means the user backed out and is not reported;
                    // any other non-blank value is passed to ErrorFactory.
                    if (data.getExtras().getString("ERROR").trim().compareTo("cancel") != 0)
                        ErrorFactory.fetchError(activity, data.getExtras().getString("ERROR"));
                }
            } else if(resultCode == 0 && requestCode == 190)
                setInboxPendingCount();
		}
	}

	/**
	 * Prefers the saved search location when it has coordinates; otherwise it locates the device.
	 * A copy is used, so later changes to locationInfo do not change the session value.
	 */
	private void setLocation() {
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
	
	/**
	 * Reverses the wait screen that getLocalHousing shows for first-page loads.
	 */
	private void closeWait() {
		mainContentLayout.setVisibility(View.VISIBLE);
        waitLayout.setVisibility(View.GONE);	
	}
		
	@Override
	public void ItemctionDialogCallBack() {}

	@Override
	protected void onRestart() {
		super.onRestart();
		Util.hideSoftKeyboard(this);
	}

	/**
	 * Key of the marker put into saved state. No code here reads it back.
	 */
	private static final String DESTROYED = "destroyed";
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {        
      //add integer to mark that the activity state was saved
      savedInstanceState.putInt(DESTROYED,1);           
    }

    /**
     * Any restore of saved state restarts the application through Util.restartApplication instead
     * of rebuilding this screen.
     */
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
      	Util.restartApplication(this);
    }

	@Override
	public void PopupDialogCallBack() {}

	/**
	 * Posting needs a login: logged-out users have Post recorded as the login action and go to
	 * login (105). Logged-in users open the add form (170).
	 */
	@Override
	public void addPostMenuCallBack() {
        if (!appSession.isLoggedIn()) {
            appSession.setLoginActionType(MyEnums.loginStarter.Post.getValue());
            goToLogin();
        } else {
            Intent intent = new Intent(this, AddHousingActivity.class);
            startActivityForResult(intent, 170);
            Util.animPage(activity);
        }
    }

	@Override
	public void searchMenuCallBack() {
		showSearchActivity();
	}

	@Override
	public void resetMenuCallBack() {
		// batchNumber must be 0 before the reload so the result replaces the list; the favorite
		// bar is then rechecked against the reset filters.
		batchNumber = 0;
		resetSearchValues();
		getLocalHousing();
		setUserFavorites();
	}

	@Override
	public void localMenuCallBack() {
		batchNumber = 0;
    	// Relocates the device, then reloads the first page for that location; filters are kept.
    	resetLocation();
    	getLocalHousing();
	}

	@Override
	public void exploreMenuCallBack() {
		explore();
	}

	/**
	 * Opens the map at the current location with key_use_saved_search set; the chosen point comes
	 * back under request code 50.
	 */
	private void explore() {
		Intent intent = new Intent(HousingActivity.this, MapActivity.class);
		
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
		// Each sort change reloads from page 0 so the new order replaces the list.
		sortBy = MyEnums.SortType.Distance.getValue();
		batchNumber = 0;
		getLocalHousing();
	}

	@Override
	public void sortByDateCallBack() {
		sortBy = MyEnums.SortType.Date.getValue();
		batchNumber = 0;
		getLocalHousing();
	}
	
	@Override
	public void sortByCountCallBack() {
		//not used in this page
	}

	@Override
	public void hideFavoriteButton() {
		// Called through the favorite callback, hiding the add-favorite bar without rechecking the
		// favorites table.
		layoutUserFavorites.setVisibility(View.GONE);
	}

}

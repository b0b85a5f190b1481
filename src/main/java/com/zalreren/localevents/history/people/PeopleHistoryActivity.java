/*
 * Shows a paged list of people history items loaded from a SOAP service and filtered by item type,
 * language, location type, country and distance, sorted by views, distance or date. onCreate wires
 * the buttons and menus, resolves a location, resets the filters (letting a stored favorite
 * override them), and then calls getHistory, which checks connectivity and starts
 * AsyncGetPeopleHistory. That task signs and sends the request in the background, then merges the
 * returned batch into a new CustomPeopleHistoryAdapter. The filter fields, sortBy and batchNumber
 * are shared by every path: menu callbacks and child-activity results change them, set batchNumber
 * to 0 and refetch, while scrolling near the end raises batchNumber to append the next page.
 */
package com.zalreren.localevents.history.people;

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
import android.widget.Button;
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
import com.zalreren.localevents.classes.HistoryItem;
import com.zalreren.localevents.classes.InboxItem;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.Popup;
import com.zalreren.localevents.controls.ActionMenuFragment;
import com.zalreren.localevents.controls.AddFavoriteFragment;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.controls.MenuFragment;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.controls.SortMenuFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.inbox.InboxActivity;
import com.zalreren.localevents.soap.SoapArray;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class PeopleHistoryActivity  extends Activity implements ItemActionFragment.IItemAction, PopupFragment.IPopup,SortMenuFragment.ISortMenu, ActionMenuFragment.IActionMenu,AddFavoriteFragment.IFavoriteCallback{
	/**
	 * Font sizes keyed by FontSizes.names; setFontSize casts each value to Integer, so every key
	 * it reads must map to an Integer.
	 */
	Hashtable sizes;
	/**
	 * Kept so anonymous listeners and the inner task can pass the activity without qualifying
	 * this.
	 */
	Activity activity=this;
	ListView list;
	RelativeLayout mainContentLayout;
	RelativeLayout waitLayout;
	/**
	 * Set when the launch intent carries "key_openning_app"; after the first finished fetch the
	 * main menu opens once and the flag is cleared.
	 */
	boolean isOpenApp=false;

	ImageView internet;
    TextView  txtAddress;

	/**
	 * Country code of locationInfo, refreshed each time getHistory takes the online path; it is
	 * also the default filter country.
	 */
	String localCountryCode;
	String appLanguage;
    /**
     * Item type filter; "0" stands for all items, as set by resetSearchValues and
     * resetMenuCallBack.
     */
    String selected_type;
	String selectedLangCode;
	String selectedSearchLocationType;
	String selectedSearchCountry;
	/**
	 * Distance filter in meters as a string; doInBackground divides it by 1000 and sends
	 * kilometers.
	 */
	String selectedSearchDistance;


	TextView txtNoRecord;
	/**
	 * Zero-based page index sent as pBatchNum; 0 means the list is replaced and the wait layout is
	 * shown, above 0 means results are appended.
	 */
	int batchNumber=0;
	/**
	 * The firstVisibleItem+visibleItemCount value that last triggered a page load, so repeated
	 * onScroll calls at the same position load only once.
	 */
	int lastitemVisited=0;
    int sortBy=MyEnums.SortType.Views.getValue();

    Button btnUserFavorite;
    RelativeLayout layoutUserFavorites;

    /**
     * Session object holding the signing key, the user, the hash timestamp and the cached search
     * location.
     */
    MyApplication appSession;



	//********************************************************************************************************
	//********************************************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_people);
        appSession=(MyApplication)getApplication();
		sizes=appSession.getFontSizes();

        //SET LANGUAGES
        DBOperationSettingNameValue nameVal=new DBOperationSettingNameValue(activity.getApplicationContext());
        // Passes the stored language setting on, then the same setting becomes appLanguage and the
        // default filter language.
        Util.checkAppLanguage(PeopleHistoryActivity.this,nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
        appLanguage=nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
		
		selectedLangCode=appLanguage;
        
		internet = (ImageView)findViewById(R.id.internet);
		txtNoRecord= (TextView)findViewById(R.id.txtNoRecord);
		txtAddress=(TextView) findViewById(R.id.txtAddress);


		waitLayout=(RelativeLayout)findViewById(R.id.waitLayout);
		// Hidden at first; getHistory shows it only when loading batch 0.
		waitLayout.setVisibility(View.GONE);
		Helper.setProgressbarColor(PeopleHistoryActivity.this);

		mainContentLayout=(RelativeLayout)findViewById(R.id.mainContentLayout);	
		
		list= (ListView)findViewById(R.id.lsHistory);
		// Infinite scroll: the next batch is requested when the end of the visible range reaches
		// four rows before the end of the list.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {		
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {}
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			    //LOAD THE NEXT BATCH WHEN NEARING THE END OF THE LIST
                int lastItem=firstVisibleItem+visibleItemCount;
				// Example: firstVisibleItem 6 and visibleItemCount 10 give lastItem 16; with
				// totalItemCount 20 the test 16==20-4 holds. The test is an equality, so it holds
				// only at that exact offset.
				if(lastItem==(totalItemCount-4))
				{
					if(lastitemVisited!=lastItem)//to avoid multiple calls for last item
					{
						// Requires at least Helper._LIST_SIZE_MORE_SCROLL rows, meaning the
						// previous batches were big enough that another page may exist.
						if(list.getAdapter().getCount()>=Helper._LIST_SIZE_MORE_SCROLL){//IF MORE ITEM EXISTS 
							lastitemVisited=lastItem;
							batchNumber=batchNumber+1;
							getHistory();
						}
					}	
				}
			} 
		});
	
		Button btnInbox=(Button) findViewById(R.id.btnInbox);
		btnInbox.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Helper.openWait(activity);
				Intent intent=new Intent(PeopleHistoryActivity.this, InboxActivity.class);				
				// Request code 190 is answered in onActivityResult by refreshing the pending inbox
				// count, for both RESULT_OK and RESULT_CANCELED.
				startActivityForResult(intent,190);
				Util.animPage(activity);
				Helper.closeWait(activity);	
			}
		});
		
		//SET LOCATION USING LOCATION FINDER
		setLocation();

        // Depends on setLocation having just assigned locationInfo; resetSearchValues, called
        // after this, copies this code into selectedSearchCountry.
        localCountryCode=locationInfo.getCountryCode();

		//GET THE POPUP MENU FRAGMENT
		setPopupMenus();
		
		//SET THE SEARCH VALUES
		resetSearchValues();

        //SET FONT FOR CONTROLS
        setFontSize();
		
		// Read after resetSearchValues so a favorite's values replace the defaults rather than
		// being reset by them.
		Bundle extra=getIntent().getExtras();
		if(extra!=null){
            // The opening-app flag is checked first; when it is present any favorite_info extra is
            // ignored.
            if(extra.get("key_openning_app")!=null)
            {
                isOpenApp=true;
            }
			else if (extra.get("favorite_info")!=null){
				//GET USER FAVORITE INFO
                DBOperationUserFavoritesSearch dbSearch=new DBOperationUserFavoritesSearch(PeopleHistoryActivity.this);
                // The favorite id arrives as a string and is parsed to an int; distance is not
                // taken from the favorite, so it keeps the 10000 default.
                FavoriteSearch favorite=dbSearch.getFavorite(Integer.parseInt(extra.getString("favorite_info")));

                selectedSearchLocationType = favorite.getLOCATION_TYPE();
                // Location type "3" sets the country to the local code, which resetSearchValues
                // has already assigned, so the country stays local in both branches.
                if(selectedSearchLocationType.compareTo("3")==0){
                    selectedSearchCountry=localCountryCode;
                }

                selected_type=favorite.getTYPE();
                selectedLangCode=favorite.getLANGUAGE_CODE();
			}
		}
        btnUserFavorite=(Button)findViewById(R.id.btnUserFavorite);
        btnUserFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                // Removing any dialog already shown under the same tag keeps two copies from
                // stacking; addToBackStack lets Back dismiss the new one.
                Fragment prev = activity.getFragmentManager().findFragmentByTag("addFavoriteDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // The dialog receives a snapshot of the current filters from getFavoriteSearch;
                // its hideFavoriteButton callback hides the button row again.
                DialogFragment mainMenuFragment = AddFavoriteFragment.newInstance(getFavoriteSearch());
                mainMenuFragment.show(ft, "addFavoriteDialog");
            }
        });
        layoutUserFavorites=(RelativeLayout)findViewById(R.id.layoutUserFavorites);
        // Hidden until setUserFavorites finds a non-default search that is not yet saved.
        layoutUserFavorites.setVisibility(View.GONE);


        Button btnSort= (Button) findViewById(R.id.btnSort);
        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                Fragment prev = activity.getFragmentManager().findFragmentByTag("sortMenuDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                DialogFragment mainMenuFragment = SortMenuFragment.newInstance();
                // The sort menu gets the category and the current sortBy so it can mark the active
                // choice; the pick returns through one of the sortBy*CallBack methods.
                Bundle bundle = new Bundle();//USED TO BUNDLE DATA BEFORE OPENNING SORT MENU POPUP
                bundle.putInt("itemCategoryType",MyEnums.ItemCategoy.PeopleHistory.getValue() );
                bundle.putInt("sortType",sortBy );
                mainMenuFragment.setArguments(bundle);
                mainMenuFragment.show(ft, "sortMenuDialog");
            }
        });


        //FETCH FOR HISTORY ITEMS
        getHistory();
	}

    /**
     * Applies the session's dip font sizes to the header, the empty-list text, the address, the
     * small button labels and the wait texts; it runs once, from onCreate.
     */
    private void setFontSize(){
        TextView txtHistoryHeader=(TextView)findViewById(R.id.txtHistoryHeader);
        TextView txtNoRecord=(TextView)findViewById(R.id.txtNoRecord);
        TextView txtAddress=(TextView) findViewById(R.id.txtAddress);

        // MAIN HEADER
        txtHistoryHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.page_header));
        //NO RECORD TEXT
        txtNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_larger));

        //ADDRESS TEXTVIEW
        txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smallest));

        //SMALL BUTTONS
        TextView txtMainMenu=(TextView) findViewById(R.id.txtMainMenu);
        TextView txtSort=(TextView) findViewById(R.id.txtSort);
        TextView txtActionMenu=(TextView) findViewById(R.id.txtActionMenu);
        txtMainMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));
        txtSort.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));
        txtActionMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smaller));

        // WAIT MESSAGE
        TextView txtWaitMessage=(TextView) findViewById(R.id.txtWaitMessage);
        TextView txtWait=(TextView) findViewById(R.id.txtWait);
        txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_xxlarger));
        txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_xxlarger));

    }
	
	/**
	 * Binds the bar menu, main menu and action menu buttons; the bar and action menus open as
	 * dialog fragments that get the category id as a string under "itemCategoryID".
	 */
	private void setPopupMenus()
	{
	/***************************************************************************************************************************
	 * SET THE POPUP MENUS
	 */
	Button btnBarMenu=(Button) findViewById(R.id.btnBarMenu);
	btnBarMenu.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			//OPEN DIALOG FRAGMENT POPUP
			FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
	    	// Same remove-then-show pattern as the other dialogs, keyed by "menuBarDialog".
	    	Fragment prev = activity.getFragmentManager().findFragmentByTag("menuBarDialog");
	        if (prev != null) {
	            ft.remove(prev);
	        }
	        ft.addToBackStack(null);
	        
	        //OPEN FRAMGENT
	        DialogFragment menuFragment=MenuFragment.newInstance();
            Bundle bundle = new Bundle();//USED TO BUNDLE DATA BEFORE OPENNING MENU BAR FRAGMENT POPUP
            bundle.putString("itemCategoryID",  ""+MyEnums.ItemCategoy.PeopleHistory.getValue());
            menuFragment.setArguments(bundle);
	        menuFragment.show(ft, "menuBarDialog");
		}
	});
		
	Button btnMainMenu=(Button) findViewById(R.id.btnMainMenu);
	btnMainMenu.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View v) {					
		    // The main menu is opened through Util rather than as a dialog fragment here;
		    // onPostExecute uses the same call when isOpenApp is set.
		    Util.openMainMenu(activity,MyEnums.ItemCategoy.PeopleHistory);

		}
	});

	Button btnActionMenu=(Button) findViewById(R.id.btnActionMenu);
	btnActionMenu.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			//OPEN DIALOG FRAGMENT POPUP
			FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
	    	// Action menu choices come back through the IActionMenu callbacks below, such as
	    	// searchMenuCallBack and resetMenuCallBack.
	    	Fragment prev = activity.getFragmentManager().findFragmentByTag("actionMenuDialog");
	        if (prev != null) {
	            ft.remove(prev);
	        }
	        ft.addToBackStack(null);

	        //OPEN FRAMGENT
	        DialogFragment mainMenuFragment=ActionMenuFragment.newInstance();
            Bundle bundle = new Bundle();//USED TO BUNDLE DATA BEFORE OPENNING ACTION MENU POPUP
            bundle.putString("itemCategoryID",  ""+MyEnums.ItemCategoy.PeopleHistory.getValue());
            mainMenuFragment.setArguments(bundle);
	        mainMenuFragment.show(ft, "actionMenuDialog");
		}
	});
	}
	
	/**
	 * Restores the default filters; it needs localCountryCode and appLanguage to be set first,
	 * which onCreate does before calling it. The default distance of "10000" meters is sent as 10
	 * km.
	 */
	public void resetSearchValues()
	{
		//RESET THE VALUES  
		//CATEOGORY, COUNTRY AND LANGUAGE USING LOCAL VALUES
	   	selectedSearchLocationType=Helper.DEFAULT_LOCATION_TYPE;
		selectedSearchCountry=localCountryCode;
		selected_type="0";//id for all items
		selectedSearchDistance="10000";
		selectedLangCode=appLanguage;
	}

    /**
     * Returns true when location type, item type and language all match the defaults, compared
     * ignoring case; country and distance are not compared, so a search that differs only in those
     * counts as default.
     */
    public boolean IsFavoutiveDefaultSearch(){
        if(selectedSearchLocationType.compareToIgnoreCase(Helper.DEFAULT_LOCATION_TYPE)==0 && selected_type.compareToIgnoreCase("0")==0
                && selectedLangCode.compareToIgnoreCase(appLanguage)==0){
            return true;
        }
        return false;
    }

    /**
     * Builds the favorite from category, location type, item type and language only; country and
     * distance are not stored in it.
     */
    public FavoriteSearch getFavoriteSearch(){
        FavoriteSearch favorite=new FavoriteSearch();

        favorite.setFK_ITEM_CATEGORY_ID(MyEnums.ItemCategoy.PeopleHistory.getValue());
        favorite.setLOCATION_TYPE(selectedSearchLocationType);
        favorite.setTYPE(selected_type);
        favorite.setLANGUAGE_CODE(selectedLangCode);
        return favorite;
    }
    /**
     * Shows the add-favorite row only for a non-default search that the local favorites table does
     * not already hold; in every other case it hides the row.
     */
    private void setUserFavorites(){

        if(!IsFavoutiveDefaultSearch()) {

            DBOperationUserFavoritesSearch userFavorite=new DBOperationUserFavoritesSearch(activity);

            if(userFavorite.existFavorite(getFavoriteSearch())) {
                layoutUserFavorites.setVisibility(View.GONE);
            }
            else
                layoutUserFavorites.setVisibility(View.VISIBLE);
        }
        else{
            layoutUserFavorites.setVisibility(View.GONE);
        }
    }
	
	LocationFinder locationFinder;
	LocationInfo locationInfo;

    /**
     * Prefers the session's cached search location when its LatLng is set, filling a new
     * LocationInfo from it with copyTo; otherwise it asks a LocationFinder. Either way
     * locationInfo is reassigned.
     */
    private void setLocation(){
        //SET LOCATION USING LOCATION FINDER OR LOCAL KEPT VALUES
        if(appSession.getMySearchLocationInfo().getLatLng()==null) {
			locationFinder = new LocationFinder(PeopleHistoryActivity.this);
			locationInfo = locationFinder.getLocationInfo();
		}
		else{
			//SET USING LOCAL KEPT VALUES
			locationInfo=new LocationInfo();		
			appSession.getMySearchLocationInfo().copyTo(locationInfo);
		}
    }

	/**
	 * Starts a fetch of the page at batchNumber; callers set batchNumber beforehand, to 0 for a
	 * fresh list or one higher for the next page.
	 */
	private void getHistory()
    {
        //START THE INTERNET ICON BLINK
        Util.startInternetBlink(activity, internet);		
        
		//CHECK IF NETWORK IS ALIVE
		boolean isNetAvail=Util.isNetworkAvailable(activity);
		//IF DATA CONNECTION EXISTS AND NETWORK WIFI IS ENABLED FETCH FOR DATA
		boolean isInternetAvail=Util.isInternetAvailable();
		
		// A fresh list clears the scroll guard so the first page can trigger paging again, and
		// swaps the content for the wait layout.
		if(batchNumber==0){
			lastitemVisited=0;
			mainContentLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
		}
		
		// On the online path the location is resolved again each time, so the country code follows
		// the latest cached or found location.
		if(isNetAvail && isInternetAvail)
		{			
			//SET SEARCH LOCATION USING LOCATION FINDER
			setLocation();
			localCountryCode=locationInfo.getCountryCode();
			
			//SET THE LOG PARAMETERS TO BE SENT
			String[] allParams=Helper.setLogParameters(activity, null);
			
			// An empty parameter array is treated as location being disabled; the task is not
			// started and the wait layout is closed.
			if(allParams.length<1){
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			    closeWait();
			}
			else{
			//START FETCHING FOR DATA		
			AsyncGetPeopleHistory history=new AsyncGetPeopleHistory();
			history.execute(allParams);
		   }
			
		}
		else if (!isInternetAvail)
		{
			ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
			closeWait();
		}
		else if(!isNetAvail)
		{
			ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			closeWait();
		}
	}
	
	/**
	 * Refreshes the inbox badge after returning from the inbox; when offline the badge is hidden
	 * instead of requested.
	 */
	private void setInboxPendingCount(){	
	RelativeLayout layoutInboxPendingCount=(RelativeLayout) findViewById(R.id.layoutInboxPendingCount);//INBOX PENDING COUNT	
		
	//CHECK IF NETWORK IS ALIVE
		boolean isNetAvail=Util.isNetworkAvailable(activity);
		//IF DATA CONNECTION EXISTS AND NETWORK WIFI IS ENABLED FETCH FOR DATA
		boolean isInternetAvail=Util.isInternetAvailable();
		if(isNetAvail && isInternetAvail)
        {
	        TextView txtInboxPendingCount=(TextView) findViewById(R.id.txtInboxPendingCount);//INBOX PENDING COUNT is 0 or >0
	        InboxItem.AsyncGetPendingInboxCount getPendingCount=new InboxItem.AsyncGetPendingInboxCount (this, layoutInboxPendingCount, txtInboxPendingCount);
	        // Log parameters are built from an empty extra array, unlike the popup request, which
	        // passes two values.
	        getPendingCount.execute(Helper.setLogParameters(this, new String[0]));
        }
        else{
			layoutInboxPendingCount.setVisibility(View.GONE);
        }
	}
	
	/**
	 * USED AS CALLBACK FOR ANY CHILD ACTIVITIE
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//RECIEVED FM CHILD ACTIVITY
		if(resultCode==Activity.RESULT_OK)
		{
			// Request code 200 is the search screen started by searchMenuCallBack; every filter is
			// replaced from its extras and the list restarts at batch 0.
			if(requestCode==200)//FROM SEARCH
			{
				selectedSearchLocationType=data.getExtras().getString("locationType");
				selectedSearchCountry=data.getExtras().getString("country");
				selectedSearchDistance=data.getExtras().getString("distance");
	            selected_type= data.getExtras().getString("selectedType");
				selectedLangCode=data.getExtras().getString("lang");
				
				//FETCH HISTORY FROM THE FIRST BATCH
				batchNumber=0;
				getHistory();

                // SET USER FAVORITES
                setUserFavorites();
			}

			else if (requestCode==140){
				// Request code 140 only refetches from the first batch and keeps the current
				// filters.
				batchNumber=0;
				getHistory();
			}
			else if (requestCode==120){
				Util.showMessageDialog(activity, "", getResources().getString(R.string.comment_added),  MessageFragment.IconType.Blue);
			}
			else if (requestCode==125){
				Util.showMessageDialog(activity, "", getResources().getString(R.string.report_sent),  MessageFragment.IconType.Blue);
			}
			else if(requestCode==105)//LOGIN PARENTAL
			{
                // Request code 105 forwards to the parent login with this category id as a string.
                Helper.goToParentLogin(activity,""+MyEnums.ItemCategoy.PeopleHistory.getValue());
			}
			else if(requestCode==190)//UPDATE INBOX PENDING COUNT
			{
				setInboxPendingCount();
			}
		}
		else if(resultCode==Activity.RESULT_CANCELED)
		{
			// A canceled inbox screen still refreshes the count, since items may have been read
			// before leaving.
			if(requestCode==190){	//INBOX
				setInboxPendingCount();
			}
		}
	}
	
	/**
	 * Shows the content and hides the wait layout; it is called on every error path in getHistory
	 * and at the end of onPostExecute.
	 */
	public void closeWait(){		
		mainContentLayout.setVisibility(View.VISIBLE);
		waitLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();	
		Util.hideSoftKeyboard(this);
	}
	
	/**
	 * Only a "destroyed" marker is written; no list or filter state is saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    // Save UI state changes to the savedInstanceState.
	    // This bundle will also be passed to onCreate if the process is
	    // killed and restarted.
	    savedInstanceState.putInt("destroyed", 1);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	   super.onRestoreInstanceState(savedInstanceState);
		// Any restore of saved state restarts the application through Util instead of rebuilding
		// this screen.
		Util.restartApplication(PeopleHistoryActivity.this);  
	}



    //********************************************************************************************************************************************************************************
    //********************************************************************************************************************************************************************************
    @Override
	public void PopupDialogCallBack() {
	}
	@Override
	public void addPostMenuCallBack() {
	}
	/**
	 * Passes the current filters to the search screen under "search_info"; its result returns with
	 * request code 200.
	 */
	@Override
	public void searchMenuCallBack() {		
		Bundle bundle = new Bundle();     
        bundle.putString("searchHistoryType",selected_type);
        bundle.putString("searchDistance",selectedSearchDistance);
        bundle.putString("locationType",selectedSearchLocationType);
        bundle.putString("country",selectedSearchCountry);
        bundle.putString("searchLang",selectedLangCode);   
        
		Intent intent=new Intent(PeopleHistoryActivity.this, SearchPeopleHistoryActivity.class);
        intent.putExtra("search_info", bundle);
		startActivityForResult(intent,200);
		Util.animPage(activity);
		
	}
	/**
	 * Only the item type goes back to all; language, location type, country and distance keep
	 * their values.
	 */
	@Override
	public void resetMenuCallBack() {	
		selected_type="0";//ALL
		batchNumber=0;
		
		//FETCH HISTORY
		getHistory();	

        // SET USER FAVORITES
        setUserFavorites();
	}
	@Override
	public void localMenuCallBack() {
       	
	}
	@Override
	public void nearbyMenuCallBack() {
			
	}
	@Override
	public void exploreMenuCallBack() {
			
	}
	@Override
	public void todayMenuCallBack() {
			
	}
	@Override
	public void ItemctionDialogCallBack() {	
		
	}
	@Override
	public void deleteAllMenuCallBack() {	
		
	}
    /**
     * Called from AddFavoriteFragment after a favorite is handled, so the add row disappears
     * without a database check.
     */
    @Override
    public void hideFavoriteButton() {
        layoutUserFavorites.setVisibility(View.GONE);
    }

	/**
	 * Each sort callback stores its sort type, then reloads from the first batch so pages of
	 * different orders are not mixed.
	 */
	@Override
	public void sortByDistanceCallBack() {
        sortBy=MyEnums.SortType.Distance.getValue();
        batchNumber=0;
        getHistory();
	}
	@Override
	public void sortByDateCallBack() {
        sortBy=MyEnums.SortType.Date.getValue();
        batchNumber=0;
        getHistory();
	}
	@Override
	public void sortByCountCallBack() {
        sortBy=MyEnums.SortType.Views.getValue();
        batchNumber=0;
        getHistory();
	}

    //********************************************************************************************************************************************************************************
   //********************************************************************************************************************************************************************************

   //CLASS TO FETCH FOR PEOPLE HISTORY
   private class AsyncGetPeopleHistory extends AsyncTask<String, Integer, List<HistoryItem>>{		
		/**
		 * These fields hide the activity's fields of the same name and look up the same view IDs
		 * when the task is constructed; the code below refers to the activity's fields.
		 */
		RelativeLayout mainContentLayout=(RelativeLayout)findViewById(R.id.mainContentLayout);	
		RelativeLayout waitLayout=(RelativeLayout)findViewById(R.id.waitLayout);
		/**
		 * "0" or "1" from the response's HasPopup; it stays "0" when the call fails, so no popup
		 * is fetched.
		 */
		String hasPopup="0";
        /**
         * Pending inbox count from the response, used to update the badge after the list is bound.
         */
        int pendingInboxCount=0;
		/**
		 * First visible row captured in onPreExecute, restored after the adapter is replaced for
		 * later batches.
		 */
		int currentPosition=0;

		public AsyncGetPeopleHistory() {
			super();			
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();				
		}
		
		@Override
		protected void onPostExecute(List<HistoryItem> result) {	
		// An empty result leaves a paged list untouched; only for batch 0 is the list cleared and
		// the empty text shown.
		if(result.size()>0)
		{
			List<HistoryItem> AllHistories=new ArrayList<HistoryItem>();
			
			//GET DATA FM THE PREV PAGE
			if(batchNumber!=0 && list.getAdapter() != null)
				{
				CustomPeopleHistoryAdapter adapter=(CustomPeopleHistoryAdapter)list.getAdapter();
				List<HistoryItem> prevHistories=adapter.getHistory();	
				int i;
				for(i=0;i<prevHistories.size();i++)				
					AllHistories.add(prevHistories.get(i));
				for(i=0;i<result.size();i++)				
					AllHistories.add(result.get(i));	
				}
			else
			{
				AllHistories=result;
			}	
			//BIND THE RESULTS TO LIST ADAPTER
			CustomPeopleHistoryAdapter adapter=new CustomPeopleHistoryAdapter(activity, AllHistories);
			// A new adapter resets the scroll position, which is why currentPosition is restored
			// for pages after the first.
			list.setAdapter(adapter);
			if(batchNumber!=0 )
				list.setSelection(currentPosition);
			if(list.getAdapter()!=null && list.getAdapter().getCount()!=0){
				txtNoRecord.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
			}
			else
			{
				txtNoRecord.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			}
		}
		else
		{
			if(batchNumber==0)
			{				
				list.setAdapter(null);
				txtNoRecord.setVisibility(View.VISIBLE);
			}
	   }
			//SHOW INBOX COUNT AND POPUP DIALOG IF SHOULD BE OPENED
			//INBOX PAGE
			boolean isNetAvail=Util.isNetworkAvailable(activity);
			//IF DATA CONNECTION EXISTS AND NETWORK WIFI IS ENABLED FETCH FOR DATA
			boolean isInternetAvail=Util.isInternetAvailable();
			RelativeLayout layoutInboxPendingCount=(RelativeLayout) findViewById(R.id.layoutInboxPendingCount);//INBOX PENDING COUNT			
			
			// The popup is requested with the History category, not PeopleHistory, and only when
			// the response flagged one.
			if(isNetAvail && isInternetAvail)
            {
				if(Integer.parseInt(hasPopup)==1)//IF THERE IS A POPUP FETCH FOR IT
                {
					Popup.AsyncGetPopup getPopup=new Popup.AsyncGetPopup(activity);
					getPopup.execute(Helper.setLogParameters(activity, new String[]{""+MyEnums.ItemCategoy.History.getValue(),""}));
				}

		        TextView txtInboxPendingCount=(TextView) findViewById(R.id.txtInboxPendingCount);//INBOX PENDING COUNT is 0 or >0
				InboxItem.setPendingInbox(layoutInboxPendingCount,txtInboxPendingCount,pendingInboxCount);
            }
            else{
				layoutInboxPendingCount.setVisibility(View.GONE);
            }
			
			
			// Runs for every outcome, including empty or failed results, so the wait layout never
			// stays up after a fetch.
			closeWait();
            if(isOpenApp){
                Util.openMainMenu(activity,MyEnums.ItemCategoy.PeopleHistory);
                isOpenApp=false;
               }
		}
		
		@Override
		protected void onPreExecute() {
            // Captured on the UI thread before the adapter is swapped, so setSelection can return
            // the user to the same row.
            currentPosition=list.getFirstVisiblePosition();

			//SHOW CURRENT LOCATION
			txtAddress.setText(locationInfo.getAddressSingleLine());

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
			
		
		/**
		 * Runs off the UI thread but reads the activity's filter fields, batchNumber and sortBy at
		 * that moment; a change made while it runs can end up in the request.
		 */
		@Override
		protected List<HistoryItem> doInBackground(String... params) {
			List<HistoryItem> items=new ArrayList<HistoryItem>();
			
			SoapCall call =new SoapCall("getPeopleHistoriesView", Helper.URL_HISTORY, activity.getBaseContext());		
			SoapObject request=call.GetSoapObject();

	        // The hash is an HMAC-MD5, keyed by the session key, over the email, the guid and the
	        // last server timestamp; each response updates that timestamp for the next signed
	        // call.
	        request.addProperty("pHash",
	                Cryptography.hmacMD5Digest(appSession.getKey(),
                        Cryptography.getMessage(new String[]{
                                appSession.getUser_2().getEmail(),
                                appSession.getUser_2().getGuid(),
                                appSession.getHashTimeStamp()
	                })));
		    request.addProperty("pUsername",appSession.getUser_2().getEmail());
	        request.addProperty("pGuid", appSession.getUser_2().getGuid());         
		    request.addProperty("pBatchNum", batchNumber);
		   
		    // SOAP ARRAY OF ADDITIONAL PARAMETERS
			SoapArray myParamArray = new SoapArray();
			SoapArray myParamValArray = new SoapArray();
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
			
			Log.e("sELECTED LANG CODE",selectedLangCode);
			request.addProperty("pFilterLanguageCode",selectedLangCode );
            request.addProperty("pFilterItemType",selected_type );
            request.addProperty("pFilterLocationType",selectedSearchLocationType );
			request.addProperty("pFilterCountryCode",selectedSearchCountry);
            // Example: "10000" parses to 10000.0, divided by 1000 gives 10.0 km, which
            // Helper.USDoubleFormat formats; a non-numeric distance makes parseDouble throw here.
            request.addProperty("pFilterDistance",Helper.USDoubleFormat(Double.parseDouble(selectedSearchDistance)/1000)); // DISTANCE IN KILOMETERS
            request.addProperty("pSortBy",sortBy);
			// params comes from Helper.setLogParameters and must hold at least 14 entries, indices
			// 0 to 13, or these lookups throw.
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
				
			//METHOD RESULT
			SoapCall.SoapResponse result=call.InvokeMethod(request);
			// On a null response the error is stored locally only when the network was available;
			// a hash error carries a new timestamp, which is saved so the next request signs with
			// it.
			if(result.response==null){
				if(result.isNetworkAvailable)
                {
	                DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError("HistoryActivity - AsyncGetPeopleHistory[doInBackground]", result.error, params[11], params[12]);
				}
				if(result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())>-1)//CHECK IF A HASH EXCEPTION HAPPENDED
                {
					String timeStamp=Helper.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp );
					Log.e("Time Stamp [Error - AsyncGetPeopleHistory]",timeStamp  );
				}
			}
			else if (result.response instanceof SoapObject)
			{
				// TimeStamp, HasPopup and PendingInboxCount are read before the item list; a
				// non-numeric PendingInboxCount throws out of the task.
				SoapObject soapResult=(SoapObject) result.response;
				String timeStamp=soapResult.getPropertyAsString("TimeStamp");
				appSession.setHashTimeStamp(timeStamp);
				Log.e("Time Stamp [AsyncGetPeopleHistory]",timeStamp );
				hasPopup=soapResult.getPropertyAsString("HasPopup");
                pendingInboxCount=Integer.parseInt(soapResult.getPropertyAsString("PendingInboxCount"));

				SoapObject soapItemsResult=(SoapObject) soapResult.getProperty("itemsList");
	    		//GET ALL ITEMS
				
				for(int i=0; i < soapItemsResult.getPropertyCount(); i++){	
					SoapObject pii=(SoapObject) soapItemsResult.getProperty(i);
						// Each row is parsed on its own; a row whose fields fail, for example a
						// non-numeric FLAG_DISPLAY_ADDRESS, is dropped while the rest are kept.
						try {								
							HistoryItem item=new HistoryItem();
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
							
							//PARMETER
							item.setParam(pii.getPropertyAsString("PARAMETER"));
							item.setPlaceId(pii.getPropertyAsString("PLACE_ID"));
							item.setPlaceType(pii.getPropertyAsString("PLACE_TYPE"));
							
							item.setImage(pii.getPropertyAsString("IMAGE"));	
							item.setFlagDisplayAddress(Integer.parseInt(pii.getPropertyAsString("FLAG_DISPLAY_ADDRESS")));
							item.setDate(Util.formatDate(activity, pii.getPropertyAsString("DATE")));		
							item.setCountViewed(pii.getPropertyAsString("COUNT_VIEWED"));
				            item.setOwnerId(pii.getPropertyAsString("OWNER_ID"));

                            item.setSharedParam(pii.getPropertyAsString("SHARED_PARAM"));

							items.add(item);
						}
						catch(Exception e){
							
						}				
				}				
			}		
			// An empty list is returned on any failure, so onPostExecute handles a failed call
			// like a batch with no rows.
			return items;		
		}	
	}
}

/*
 * Shows a paged list of local advertisements. The list is fetched through a SOAP call and filtered
 * by search fields held on the activity. onCreate wires the views, menus and scroll listener,
 * resets the search fields (or fills them from a saved favourite) and calls getLocalAds.
 * getLocalAds checks connectivity, resolves a location and starts the getLocalAds task: its
 * background step builds the request from the shared fields and parses the items, and its UI step
 * replaces or extends the adapter and queues ads without thumbnails in fetched. Scrolling near the
 * end loads the next batch, and going idle starts thumbnail tasks for the queue. Menu dialogs and
 * child activities report back through the callback methods and onActivityResult, which change the
 * shared fields, set batchNumber to 0 and reload.
 */
package com.zalreren.localevents.advertises;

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
import com.zalreren.localevents.classes.Advertise;
import com.zalreren.localevents.classes.Cryptography;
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

/**
 * Dialog fragments report back through the implemented callback interfaces. Several of these
 * callbacks have empty bodies, so those menu actions do nothing on this screen.
 */
public class AdvertisesActivity extends Activity implements ItemActionFragment.IItemAction, PopupFragment.IPopup,
        ActionMenuFragment.IActionMenu, SortMenuFragment.ISortMenu, AddFavoriteFragment.IFavoriteCallback {
    ListView list;
    RelativeLayout mainContentLayout;
    RelativeLayout waitLayout;
    /**
     * Page index sent as pBatchNum. 0 means a fresh load that replaces the whole list, and each
     * higher value appends one more page. Every action that changes the filter, sort or location
     * sets it back to 0 before calling getLocalAds.
     */
    int batchNumber = 0;
    TextView txtNoRecord;
    TextView txtAddress;
    Button btnAddAds;
    ImageView btnAdsMenu;
    Button btnAdsSearch;
    Button btnAdsReset;
    Button btnLocal;
    Button btnExploreTop;
    Button btnUserFavorite;
    RelativeLayout layoutUserFavorites;
    Activity activity = this;
    /**
     * Holds the scroll position that last started a page load, so the same position cannot request
     * the same page twice. getLocalAds sets it back to 0 on a fresh load.
     */
    int lastitemVisited = 0;
    /**
     * Font size table taken from the application session, keyed by FontSizes.names. setFontSize
     * casts its values to Integer and applies them in dip.
     */
    Hashtable sizes;
    /**
     * The selectedSearch fields, the dates and sortBy are sent as they are in every request.
     * resetSearchValues gives them their defaults, and a favourite or the search screen overwrites
     * them.
     */
    String selectedSearchLocationType;
    String selectedSearchCategory;
    String selectedSearchSubCategoryIds;
    String selectedSearchProductType;
    String selectedSearchCountry;
    String selectedSearchDistance;
    String selectedSearchText;
    String startDate = "";
    String endDate = "";
    int sortBy = MyEnums.SortType.Distance.getValue();
    String selectedSearchLang;
    MyApplication appSession;
    LocationFinder locationFinder;
    LocationInfo locationInfo;
    ImageView internet;
    /**
     * Captured once when the activity is created. The app language is set back to it after the
     * add-advert screen returns, whether it finished or was cancelled.
     */
    String localeLang = Locale.getDefault().getLanguage();
    /**
     * Handed to each new adapter and recreated on every fresh load, so a new list starts with an
     * empty map.
     */
    Map<Integer, byte[]> drawableMap;
    List<Advertise> AllAds = new ArrayList<Advertise>();
    // Ads still waiting for their thumbnails to be loaded
    List<Advertise> fetched = new ArrayList<Advertise>();
    /**
     * Replaced on a fresh load. On later pages new ads are added to its list instead of building a
     * new adapter.
     */
    CustomAdvertisesList adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_advertises);

            internet = (ImageView) findViewById(R.id.internet);
            appSession = (MyApplication) getApplication();
            sizes = appSession.getFontSizes();

            DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
            // Reads the language stored in the local settings table and passes it to
            // Util.checkAppLanguage.
            Util.checkAppLanguage(this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));


            waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
            // Hidden at first; getLocalAds shows it again whenever batchNumber is 0.
            waitLayout.setVisibility(View.GONE);
            Helper.setProgressbarColor(this);

            mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);

            Button btnInbox = (Button) findViewById(R.id.btnInbox);
            btnInbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helper.openWait(activity);
                    Intent intent = new Intent(AdvertisesActivity.this, InboxActivity.class);
                    // Request code 190 makes onActivityResult refresh the pending inbox count,
                    // whether the inbox returns OK or cancelled.
                    startActivityForResult(intent, 190);
                    Util.animPage(activity);
                    Helper.closeWait(activity);
                }
            });


            txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
            txtAddress = (TextView) findViewById(R.id.txtAddress);
            list = (ListView) findViewById(R.id.adsList);

            list.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView listView, int scrollState) {
                    // Thumbnail loading waits until scrolling stops and the queue is not empty,
                    // then runs after a 100 ms delay on the UI thread.
                    if (scrollState == SCROLL_STATE_IDLE && fetched.size() > 0) {
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                int fetchCount;
                                // Caps how many queued ads this idle pass takes. Whatever is left
                                // over stays in fetched for the next time scrolling stops.
                                if (fetched.size() > Helper._ASYNC_IMAGE_BATCH_UPLOAD) {
                                    fetchCount = Helper._ASYNC_IMAGE_BATCH_UPLOAD;
                                } else {
                                    fetchCount = fetched.size();
                                }

                                List<Advertise> tmpList;
                                List<Advertise> batchImageCall = new ArrayList<Advertise>();
                                for (int i = 0; i < fetchCount; i++) {
                                    batchImageCall.add(fetched.get(0));
                                    // Starts a task after every _ASYNC_IMAGE_CALL_COUNT items and
                                    // after the last item taken. For instance, with 10 items taken
                                    // and a call count of 4, tasks start after items 4, 8 and 10,
                                    // carrying 4, 4 and 2 ads.
                                    if (i == (fetchCount - 1) || (i + 1) % Helper._ASYNC_IMAGE_CALL_COUNT == 0) {
                                        // Copies the group into a separate list before
                                        // batchImageCall is replaced, so each task keeps only its
                                        // own ads.
                                        tmpList = new ArrayList<Advertise>();
                                        for (int j = 0; j < batchImageCall.size(); j++) {
                                            tmpList.add(batchImageCall.get(j));
                                        }
                                        batchImageCall = new ArrayList<Advertise>();

                                        // Each task gets the whole queue, its own group of ads and
                                        // the Ads category id, and runs with the device log
                                        // parameters.
                                        DefaultImage.AsyncGetDefaultBatchImages defaultImage =
                                                new DefaultImage.AsyncGetDefaultBatchImages(activity, fetched, tmpList, MyEnums.ItemCategoy.Ads.getValue());
                                        defaultImage.execute(Helper.setLogParameters(activity, null));
                                    }

                                    fetched.remove(0);
                                }
                            }
                        }, 100);
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Index one past the last visible row.
                    int lastItem = firstVisibleItem + visibleItemCount;

                    // A new page is requested only when exactly 8 rows remain below the visible
                    // window. Example: totalItemCount 40, firstVisibleItem 28, visibleItemCount 4
                    // gives lastItem 32 = 40 - 8, so the next batch loads. lastitemVisited stops
                    // repeated onScroll calls at 32 from loading the same page again.
                    if (lastItem == (totalItemCount - 8) && lastitemVisited != lastItem) {
                        // Lists shorter than _LIST_SIZE_MORE_SCROLL never page, so a short first
                        // result does not trigger further requests.
                        if (list.getAdapter().getCount() >= Helper._LIST_SIZE_MORE_SCROLL) {
                            lastitemVisited = lastItem;
                            batchNumber = batchNumber + 1;
                            getLocalAds();
                        }
                    }
                }
            });


            // Must run before the favourite block below, which overwrites the defaults with the
            // saved values.
            resetSearchValues();
            setPopupMenus();
            Helper.hideInputService(activity);
            setFontSize();

            Bundle b = getIntent().getExtras();
            if (b != null) {
                // The extra holds the favourite id as a string. Only six search fields come from
                // the favourite; country, distance and dates keep their reset values.
                if (b.get("favorite_info") != null) {
                    DBOperationUserFavoritesSearch dbSearch = new DBOperationUserFavoritesSearch(this);
                    FavoriteSearch favorite = dbSearch.getFavorite(Integer.parseInt(b.getString("favorite_info")));

                    selectedSearchLocationType = favorite.getLOCATION_TYPE();
                    selectedSearchCategory = favorite.getCATEGORY();
                    selectedSearchSubCategoryIds = favorite.getSUB_CATEGORY();
                    selectedSearchProductType = favorite.getTYPE();
                    selectedSearchText = favorite.getTEXT();
                    selectedSearchLang = favorite.getLANGUAGE_CODE();
                }
            }

            btnUserFavorite = (Button) findViewById(R.id.btnUserFavorite);
            // Opens the add-favourite dialog with a snapshot of the current search. Any dialog
            // already shown under the same tag is removed in the same transaction.
            btnUserFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                    Fragment prev = activity.getFragmentManager().findFragmentByTag("addFavoriteDialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }

                    ft.addToBackStack(null);
                    DialogFragment mainMenuFragment = AddFavoriteFragment.newInstance(getFavoriteSearch());
                    mainMenuFragment.show(ft, "addFavoriteDialog");
                }
            });

            layoutUserFavorites = (RelativeLayout) findViewById(R.id.layoutUserFavorites);
            // Stays hidden until setUserFavorites decides that the current search can be saved.
            layoutUserFavorites.setVisibility(View.GONE);


            btnExploreTop = (Button) findViewById(R.id.btnExploreTop);
            btnExploreTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    explore();
                }
            });

            // First load, with batchNumber still 0, so the wait layout is shown.
            getLocalAds();
        } catch (Exception ex) {

        }
    }

    /**
     * Applies sizes from the shared table to the header, the empty-list text, the address, the
     * menu labels and the wait texts.
     */
    private void setFontSize() {
        TextView txtAdsHeader = (TextView) findViewById(R.id.txtAdsHeader);
        // These locals shadow the fields of the same name; only their text size is changed here.
        TextView txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
        TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
        TextView txtWhereToGo = (TextView) findViewById(R.id.txtWhereToGo);

        txtAdsHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));
        txtNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
        txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        txtWhereToGo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smallest));

        TextView txtMainMenu = (TextView) findViewById(R.id.txtMainMenu);
        TextView txtSort = (TextView) findViewById(R.id.txtSort);
        TextView txtActionMenu = (TextView) findViewById(R.id.txtActionMenu);

        txtMainMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        txtSort.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        txtActionMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));

        TextView txtWaitMessage = (TextView) findViewById(R.id.txtWaitMessage);
        TextView txtWait = (TextView) findViewById(R.id.txtWait);

        txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_xxlarger));
        txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_xxlarger));
    }

    /**
     * Every menu button opens a dialog fragment. Any old dialog with the same tag is removed
     * first, and the new one is put on the back stack so Back closes it. The chosen item comes
     * back through this activity's callback methods.
     */
    private void setPopupMenus() {
        Button btnMainMenu = (Button) findViewById(R.id.btnMainMenu);
        btnMainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openMainMenu(activity, MyEnums.ItemCategoy.Ads);
            }
        });

        Button btnActionMenu = (Button) findViewById(R.id.btnActionMenu);
        btnActionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                Fragment prev = activity.getFragmentManager().findFragmentByTag("actionMenuDialog");
                if (prev != null) {
                    ft.remove(prev);
                }

                ft.addToBackStack(null);
                DialogFragment mainMenuFragment = ActionMenuFragment.newInstance();

                Bundle bundle = new Bundle();
                // The menu fragments receive the Ads category id as a string, while the sort menu
                // below gets it as an int.
                bundle.putString("itemCategoryID", "" + MyEnums.ItemCategoy.Ads.getValue());

                mainMenuFragment.setArguments(bundle);
                mainMenuFragment.show(ft, "actionMenuDialog");
            }
        });

        Button btnBarMenu = (Button) findViewById(R.id.btnBarMenu);
        btnBarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                Fragment prev = activity.getFragmentManager().findFragmentByTag("menuBarDialog");
                if (prev != null) {
                    ft.remove(prev);
                }

                ft.addToBackStack(null);
                DialogFragment menuFragment = MenuFragment.newInstance();

                Bundle bundle = new Bundle();
                bundle.putString("itemCategoryID", "" + MyEnums.ItemCategoy.Ads.getValue());

                menuFragment.setArguments(bundle);
                menuFragment.show(ft, "menuBarDialog");
            }
        });

        Button btnSort = (Button) findViewById(R.id.btnSort);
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

                Bundle bundle = new Bundle();
                bundle.putInt("itemCategoryType", MyEnums.ItemCategoy.Ads.getValue());
                // Passes the current sort so the fragment receives it along with the category.
                bundle.putInt("sortType", sortBy);

                mainMenuFragment.setArguments(bundle);
                mainMenuFragment.show(ft, "sortMenuDialog");
            }
        });
    }

    /**
     * Starts the pending-count task only when both connectivity checks pass. Otherwise it hides
     * the inbox badge. Called after the inbox screen returns.
     */
    private void setInboxPendingCount() {
        RelativeLayout layoutInboxPendingCount = (RelativeLayout) findViewById(R.id.layoutInboxPendingCount);
        boolean isNetAvail = Util.isNetworkAvailable(activity);
        boolean isInternetAvail = Util.isInternetAvailable();
        if (isNetAvail && isInternetAvail) {
            TextView txtInboxPendingCount = (TextView) findViewById(R.id.txtInboxPendingCount);
            InboxItem.AsyncGetPendingInboxCount getPendingCount =
                    new InboxItem.AsyncGetPendingInboxCount(this, layoutInboxPendingCount, txtInboxPendingCount);
            getPendingCount.execute(Helper.setLogParameters(this, new String[0]));
        } else {
            layoutInboxPendingCount.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the search location saved in the application session and resolves a new one through
     * LocationFinder.
     */
    public void resetLocation() {
        appSession.clearMySearchLocationInfo();

        locationFinder = new LocationFinder(activity);
        locationInfo = locationFinder.getLocationInfo();
    }

    /**
     * With no saved coordinates in the session, the device location from LocationFinder is used.
     * Otherwise the saved search location is copied into a new LocationInfo, so later changes to
     * locationInfo leave the session object as it is.
     */
    private void setLocation() {
        if (appSession.getMySearchLocationInfo().getLatLng() == null) {
            locationFinder = new LocationFinder(this);
            locationInfo = locationFinder.getLocationInfo();
        } else {
            locationInfo = new LocationInfo();
            appSession.getMySearchLocationInfo().copyTo(locationInfo);
        }
    }

    /**
     * Request code 105; onActivityResult then calls Helper.goToParentLogin for the Ads category.
     */
    private void goToLogin() {
        Intent intent = new Intent(this, MainLoginActivity.class);
        startActivityForResult(intent, 105);
        Util.animPage(activity);
    }

    /**
     * Defaults for a plain local search. The location type comes from the session, and distance
     * "10000" is sent as 10 after the division by 1000 in the request.
     */
    public void resetSearchValues() {
        selectedSearchLocationType = appSession.getLocationType();
        selectedSearchCountry = "";
        selectedSearchCategory = "0";
        selectedSearchSubCategoryIds = "";
        selectedSearchProductType = "0";
        selectedSearchDistance = "10000";
        selectedSearchLang = "";
        selectedSearchText = "";

        startDate = "";
        endDate = "";
    }

    /**
     * True only when every field that a favourite stores still holds its default. The location
     * type is compared with Helper.DEFAULT_LOCATION_TYPE, not with the session value used by
     * resetSearchValues. Country, distance and dates are not checked, just as getFavoriteSearch
     * does not save them.
     */
    public boolean IsFavoutiveDefaultSearch() {
        if (
                selectedSearchLocationType.compareToIgnoreCase(Helper.DEFAULT_LOCATION_TYPE) == 0 &&
                        selectedSearchCategory.compareToIgnoreCase("0") == 0 &&
                        selectedSearchSubCategoryIds.trim().length() <= 0 &&
                        selectedSearchProductType.compareToIgnoreCase("0") == 0 &&
                        selectedSearchText.trim().length() <= 0 &&
                        selectedSearchLang.trim().length() <= 0
                ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a new FavoriteSearch from the six favourite-relevant fields plus the Ads category id;
     * it is used both for saving and for the exists check.
     */
    public FavoriteSearch getFavoriteSearch() {
        FavoriteSearch favorite = new FavoriteSearch();
        favorite.setFK_ITEM_CATEGORY_ID(MyEnums.ItemCategoy.Ads.getValue());
        favorite.setLOCATION_TYPE(selectedSearchLocationType);
        favorite.setCATEGORY(selectedSearchCategory);
        favorite.setSUB_CATEGORY(selectedSearchSubCategoryIds);
        favorite.setTYPE(selectedSearchProductType);
        favorite.setTEXT(selectedSearchText);
        favorite.setLANGUAGE_CODE(selectedSearchLang);
        return favorite;
    }

    /**
     * Shows the add-favourite bar only when the search differs from the default and the local
     * table does not already hold an identical favourite.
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

    /**
     * On finger up while a view has focus, the event is dispatched first so the touched view can
     * take focus. The keyboard is then hidden and focus cleared, unless the tap landed inside the
     * still-focused view or focus moved to another EditText.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View view = getCurrentFocus();
            if (view != null) {
                ret = super.dispatchTouchEvent(ev);

                View viewTmp = getCurrentFocus();
                // If dispatching left nothing focused, the view that had focus before is used for
                // the checks below.
                View viewNew = viewTmp != null ? viewTmp : view;

                if (viewNew.equals(view)) { // same focused view
                    Rect rect = new Rect();
                    int[] coordinates = new int[2];
                    view.getLocationInWindow(coordinates);
                    // Builds the focused view's bounds in window coordinates to test the touch
                    // point against.
                    rect.set(coordinates[0], coordinates[1], coordinates[0] + view.getWidth(), coordinates[1] + view.getHeight());

                    int x = (int) ev.getX(), y = (int) ev.getY();
                    if (rect.contains(x, y)) {
                        return ret;
                    }
                } else if (viewNew instanceof EditText) { // changed focus
                    return ret;
                }

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(viewNew.getWindowToken(), 0);

                viewNew.clearFocus();
                return ret;
            }
        }

        // Events other than ACTION_UP, or taps with nothing focused, are passed on unchanged.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Single entry point for loading. Callers set batchNumber first: 0 for a fresh list, or the
     * next page number from the scroll listener.
     */
    private void getLocalAds() {
        Util.startInternetBlink(activity, internet);

        boolean isNetAvail = Util.isNetworkAvailable(this);
        boolean isInternetAvail = Util.isInternetAvailable();
        // A fresh load clears the paging guard and covers the content with the wait layout. Later
        // pages load with the list still visible.
        if (batchNumber == 0) {
            lastitemVisited = 0;
            mainContentLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
        }

        if (isNetAvail && isInternetAvail) {
            // Refreshes locationInfo before the task snapshots it in onPreExecute.
            setLocation();
            String[] allParams = Helper.setLogParameters(activity, null); //Passing Log Parameters
            // An empty parameter array is reported as a location-disabled error. The task reads
            // indices 0 to 13 of this array.
            if (allParams.length < 1) {
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                closeWait();
            } else {
                getLocalAds AdsList = new getLocalAds();
                AdsList.execute(allParams);
            }
        } else {
            // No internet is reported first. Internet present but network reported unavailable is
            // shown with the location-disabled code.
            if (!isInternetAvail) {
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
                closeWait();
            } else if (!isNetAvail) {
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                closeWait();
            }
        }
    }


    /**
     * Carries one page request. onPreExecute snapshots the batch, the scroll position and the
     * location on the UI thread. doInBackground fills hasPopup and pendingInboxCount from the
     * response, and onPostExecute reads them back.
     */
    private class getLocalAds extends AsyncTask<String, Integer, List<Advertise>> {
        LocationInfo localInfo;
        int currentPosition = 0;
        String hasPopup = "0";
        int pendingInboxCount = 0;
        int requestBatch = 0;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<Advertise> result) {
            // Drops a stale page. If this task asked for a later page but a fresh load has since
            // set batchNumber to 0, its rows must not be added to the new list. Example: page 2 is
            // in flight, the user picks a sort, batchNumber becomes 0, and the page 2 result is
            // discarded.
            if (requestBatch != 0 && batchNumber == 0) {
                return;
            }
            try {
                if (result != null) {
                    if (result.size() > 0) {
                        int originalSize;
                        // Offset of this page in the full list, used for list positions below. It
                        // is 0 on a fresh load because the list is replaced.
                        if (batchNumber == 0) {
                            originalSize = 0;
                        } else {
                            originalSize = AllAds.size();
                        }

                        // Replaces the data on a fresh load, or when no adapter exists yet, with a
                        // new image map. Otherwise the page is added to the adapter's list and the
                        // view refreshed.
                        if (batchNumber == 0 || list.getAdapter() == null) {
                            drawableMap = new HashMap<Integer, byte[]>();
                            AllAds = result;
                            adapter = new CustomAdvertisesList(AdvertisesActivity.this, AllAds, drawableMap);
                            list.setAdapter(adapter);
                        } else {
                            for (int i = 0; i < result.size(); i++) {
                                adapter.getAdvertises().add(result.get(i));
                            }

                            adapter.notifyDataSetChanged();
                        }

                        if (batchNumber != 0) {
                            // Restores the first visible position captured in onPreExecute after
                            // the list grows.
                            list.setSelection(currentPosition);
                        }


                        for (int i = 0; i < result.size(); i++) {
                            // Ads of the three paid banner/local types listed here are never
                            // queued. Any other ad is queued when the server reports images but
                            // sent no thumbnail. Example: with 20 rows already shown, the fourth
                            // new ad (i = 3) gets list position 23.
                            if ((Integer.parseInt(result.get(i).getPaidPost().getPaidType()) != MyEnums.PaidType.Paid_Banner.getValue() &&
                                    Integer.parseInt(result.get(i).getPaidPost().getPaidType()) != MyEnums.PaidType.Paid_Banner_Locally.getValue()) &&
                                    (Integer.parseInt(result.get(i).getPaidPost().getPaidType()) != MyEnums.PaidType.Paid_Locally.getValue())) {
                                if (result.get(i).getImageCount() > 0 && result.get(i).getImages() == null) {
                                    result.get(i).setListPosition(originalSize + i);
                                    fetched.add(result.get(i));
                                }
                            }
                        }
                    } else {
                        // An empty fresh load clears the list; an empty later page leaves the
                        // existing rows in place.
                        if (batchNumber == 0) {
                            list.setAdapter(null);
                        }
                    }

                    boolean isNetAvail = Util.isNetworkAvailable(activity);
                    boolean isInternetAvail = Util.isInternetAvailable();
                    RelativeLayout layoutInboxPendingCount = (RelativeLayout) findViewById(R.id.layoutInboxPendingCount);
                    if (isNetAvail && isInternetAvail) {
                        // HasPopup "1" from the response starts the popup task for the Ads
                        // category with an empty second argument.
                        if (Integer.parseInt(hasPopup) == 1) {
                            Popup.AsyncGetPopup getPopup = new Popup.AsyncGetPopup(activity);
                            getPopup.execute(Helper.setLogParameters(activity, new String[]{"" + MyEnums.ItemCategoy.Ads.getValue(), ""}));
                        }

                        TextView txtInboxPendingCount = (TextView) findViewById(R.id.txtInboxPendingCount);
                        // The pending inbox count arrives in the same response, so no separate
                        // call is made here.
                        InboxItem.setPendingInbox(layoutInboxPendingCount, txtInboxPendingCount, pendingInboxCount);
                    } else {
                        layoutInboxPendingCount.setVisibility(View.GONE);
                    }
                } else {
                    ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
                }

                // Shows the no-records text whenever the list has no adapter or no rows, after the
                // page has been applied.
                if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
                    txtNoRecord.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                } else {
                    txtNoRecord.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                Log.e("Exception:", "" + ex.getStackTrace());
            }
            // Runs after the try block even when an exception was logged, but not after the
            // stale-page return above.
            closeWait();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background step, so scroll position, batch and
            // location are read before anything can change them.
            currentPosition = list.getFirstVisiblePosition();
            requestBatch = batchNumber;
            localInfo = locationInfo;

            txtAddress.setText(locationInfo.getAddressSingleLine());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected List<Advertise> doInBackground(String... params) {
            List<Advertise> items;
            // With no location snapshot no request is sent, and the result is an empty list.
            if (localInfo != null) {
                SoapCall call = new SoapCall("getLocalAdvertisesByParam", Helper.URL_ADS, activity.getBaseContext());

                SoapObject request = call.GetSoapObject();

                try {
                    /*START Hash String Fields*/
                    request.addProperty("pHash", Cryptography.hmacMD5Digest(
                            appSession.getKey(),
                            Cryptography.getMessage(new String[]{
                                    "",
                                    appSession.getUser_2().getGuid(),
                                    appSession.getHashTimeStamp()})));
                    request.addProperty("pGuid", appSession.getUser_2().getGuid());
                    /*END Hash String Fields*/

                    if (Integer.parseInt(selectedSearchLocationType) > 2) {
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

                    request.addProperty("pFilterLocationType", selectedSearchLocationType);
                    // A blank country filter falls back to the country of the current location.
                    request.addProperty("pFilterCountryCode", selectedSearchCountry.trim().length() == 0 ? locationInfo.getCountryCode() : selectedSearchCountry.trim());
                    request.addProperty("pFilterStartDate", startDate);
                    request.addProperty("pFilterEndDate", endDate);
                    request.addProperty("pFilterCategory", selectedSearchCategory);
                    request.addProperty("pFilterSubCategoryIds", selectedSearchSubCategoryIds);
                    request.addProperty("pFilterProductType", selectedSearchProductType);
                    request.addProperty("pFilterText", selectedSearchText);
                    request.addProperty("pSortBy", sortBy);
                    request.addProperty("pBatchNum", batchNumber);

                    /*-----------------------------------------Parameter-----------------------------------------*/
                    SoapArray myParamArray = new SoapArray();
                    SoapArray myParamValArray = new SoapArray();

                    myParamArray.add("PARAM_WITH_IMAGES");
                    myParamValArray.add("0");

                    //----------------------PARAMS VALUES
                    PropertyInfo propParamVal = new PropertyInfo();
                    propParamVal.setName("pParamValue");
                    propParamVal.setValue(myParamValArray);
                    propParamVal.setType(myParamValArray.getClass());
                    request.addProperty(propParamVal);

                    //----------------------PARAMS NAME
                    PropertyInfo propParam = new PropertyInfo();
                    propParam.setName("pParamName");
                    propParam.setValue(myParamArray);
                    propParam.setType(myParamArray.getClass());
                    request.addProperty(propParam);

                    //-----------------------------------------End Parameter-----------------------------------------
                    /*Update User Location Information*/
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
                    // The distance string is divided by 1000 and formatted with
                    // Helper.USDoubleFormat. The default "10000" is sent as 10.
                    request.addProperty("pFilterDistance", Helper.USDoubleFormat(Double.parseDouble(selectedSearchDistance) / (double) 1000));
                } catch (Exception ex) {
                    DBOperationAppError dbError = new DBOperationAppError(AdvertisesActivity.this.activity);
                    dbError.addError("AdsActivity - getLocalAds[doInBackground-setting Parameters]", ex.getMessage(), params[11], params[12]);
                    items = new ArrayList<Advertise>();
                    return items;
                }

                SoapCall.SoapResponse result = call.InvokeMethod(request);
                items = new ArrayList<Advertise>();

                // Errors are stored only when the network was up. A hash error carries the
                // server's timestamp, which is saved so the next request hashes with it.
                if (result.response == null) {
                    if (result.isNetworkAvailable) {
                        DBOperationAppError dbError = new DBOperationAppError(AdvertisesActivity.this.activity);
                        dbError.addError("AdsActivity - getLocalAds[doInBackground]", result.error, params[11], params[12]);
                    }

                    if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
                        String timeStamp = Helper.getTimeStampFromError(result.error);
                        appSession.setHashTimeStamp(timeStamp);
                        Log.e("Time Stamp [Error - getLocalAds]", timeStamp);
                    }
                } else {
                    // The response gives a new timestamp, the popup flag, the pending inbox count
                    // and itemsList. Each entry of itemsList becomes one Advertise.
                    if (result.response instanceof SoapObject) {
                        SoapObject soapResult = (SoapObject) result.response;

                        String timeStamp = soapResult.getPropertyAsString("TimeStamp");
                        appSession.setHashTimeStamp(timeStamp);
                        Log.e("Time Stamp [getLocalAds]", timeStamp);

                        hasPopup = soapResult.getPropertyAsString("HasPopup");
                        pendingInboxCount = Integer.parseInt(soapResult.getPropertyAsString("PendingInboxCount"));

                        SoapObject soapItemsResult = (SoapObject) soapResult.getProperty("itemsList");

                        for (int i = 0; i < soapItemsResult.getPropertyCount(); i++) {
                            SoapObject pii = (SoapObject) soapItemsResult.getProperty(i);
                            // An item whose fields fail to parse is left out, and the remaining
                            // items are still read.
                            try {
                                Advertise item = new Advertise();

                                item.setID(Integer.parseInt(pii.getPropertyAsString("ID")));
                                item.setSubject(pii.getPropertyAsString("Subject"));
                                item.setOwnerID(Integer.parseInt(pii.getPropertyAsString("OwnerID")));

                                byte[][] images = null;
                                // A thumbnail is stored only when the property is a primitive.
                                // Otherwise images stays null, and onPostExecute may queue the ad
                                // for image loading.
                                if (pii.getProperty("THUMBNAILToBase64String") instanceof SoapPrimitive) {
                                    Base64.decode(pii.getPropertyAsString("THUMBNAILToBase64String"), Base64.NO_WRAP);
                                    images = new byte[1][];
                                    images[0] = Base64.decode(pii.getPropertyAsString("THUMBNAILToBase64String"), Base64.NO_WRAP);
                                }

                                item.setImages(images);
                                item.setImageCount(Integer.parseInt(pii.getPropertyAsString("ImagesCount")));
                                item.setVideo(pii.getPropertyAsString("Video"));
                                item.setWHBody(pii.getPropertyAsString("WHBody"));

                                item.getAdvertiseLocation().setLatitude(Double.parseDouble(pii.getPropertyAsString("Latitude")));
                                item.getAdvertiseLocation().setLongitude(Double.parseDouble(pii.getPropertyAsString("Longitude")));

                                // Distance is computed on the device with Util.haversine, from the
                                // ad's coordinates and the location snapshot taken for this
                                // request.
                                item.getAdvertiseLocation().setDistance(
                                        Util.haversine(
                                                Double.parseDouble(pii.getPropertyAsString("Latitude")),
                                                Double.parseDouble(pii.getPropertyAsString("Longitude")),
                                                localInfo.getLatitude(),
                                                localInfo.getLongitude()));

                                item.setStartDisplayDate(Util.formatDate(activity, pii.getPropertyAsString("StartDisplayDate")));
                                item.setFlagDisplayAddress(Integer.parseInt(pii.getPropertyAsString("FlagDisplayAddress")));
                                item.setSharedParam(pii.getPropertyAsString("SharedParam"));

                                /*Paid Post*/
                                item.getPaidPost().setPaidId(pii.getPropertyAsString("PaidId"));
                                item.getPaidPost().setPaidType(pii.getPropertyAsString("PaidType"));
                                item.getPaidPost().setPaidRefId(pii.getPropertyAsString("PaidRefId"));
                                item.getPaidPost().setPaidItemCategoryId(pii.getPropertyAsString("PaidItemCategoryId"));
                                item.getPaidPost().setPaidBannerUrl(pii.getPropertyAsString("PaidBannerUrl"));
                                item.getPaidPost().setPaidBannerImage(pii.getPropertyAsString("PaidBannerImage"));
                                item.getPaidPost().setPaidBannerImageExist(pii.getPropertyAsString("PaidBannerImageExist"));

                                items.add(item);
                            } catch (Exception ex) {

                            }
                        }
                    }
                }
            } else {
                items = new ArrayList<Advertise>();
            }
            return items;
        }
    }

    /**
     * Sends every search field plus the current coordinates to the search screen. The answer comes
     * back with request code 200.
     */
    private void showSearchActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("locationType", selectedSearchLocationType);
        bundle.putString("country", selectedSearchCountry);
        bundle.putString("searchCategory", selectedSearchCategory);
        bundle.putString("searchSubCategory", selectedSearchSubCategoryIds);
        bundle.putString("searchProductType", selectedSearchProductType);
        bundle.putString("searchLang", selectedSearchLang);
        bundle.putString("searchText", selectedSearchText);
        bundle.putString("searchDistance", selectedSearchDistance);
        bundle.putString("startDate", startDate);
        bundle.putString("endDate", endDate);
        bundle.putDouble("latitude", locationInfo.getLatitude());
        bundle.putDouble("longitude", locationInfo.getLongitude());

        Intent intent = new Intent(this, SearchAdvertisesActivity.class);
        intent.putExtra("search_info", bundle);
        startActivityForResult(intent, 200);
        Util.animPage(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 200) {
                // The keys returned by the search screen differ from the ones sent in
                // showSearchActivity, such as "locatioType" and "distance".
                selectedSearchLocationType = data.getExtras().getString("locatioType");
                selectedSearchCountry = data.getExtras().getString("country");
                selectedSearchDistance = data.getExtras().getString("distance");
                selectedSearchCategory = data.getExtras().getString("category");
                selectedSearchSubCategoryIds = data.getExtras().getString("sub_category");
                selectedSearchProductType = data.getExtras().getString("product_type");
                selectedSearchLang = data.getExtras().getString("lang");

                startDate = data.getExtras().getString("startDate");
                endDate = data.getExtras().getString("endDate");

                selectedSearchText = data.getExtras().getString("searchText");

                // The location chosen in search is used for this list but not written to the
                // session, unlike the map result below.
                locationFinder = new LocationFinder(activity, data.getExtras().getDouble("latitude"), data.getExtras().getDouble("longitude"));
                locationInfo = locationFinder.getLocationInfo();

                batchNumber = 0;
                getLocalAds();
                // Runs after the reload so the favourite bar reflects the new search fields.
                setUserFavorites();
            } else if (requestCode == 50) {
                Bundle bundle = (Bundle) data.getExtras().get("post_location");
                // The map result becomes the session's search location, so setLocation reuses it
                // on later loads and reset.
                locationFinder = new LocationFinder(this, bundle.getDouble("Key_Latitude"), bundle.getDouble("Key_Longitude"));
                locationInfo = locationFinder.getLocationInfo();

                appSession.clearMySearchLocationInfo();
                locationInfo.copyTo(appSession.getMySearchLocationInfo());

                batchNumber = 0;
                getLocalAds();
            } else if (requestCode == 140) {
                batchNumber = 0;
                getLocalAds();
            } else if (requestCode == 170) {
                // Sets the language captured at creation back, reloads from the first page, then
                // shows the end display date in bold blue inside the success message.
                Util.setAppLanguage(activity, localeLang);
                batchNumber = 0;
                getLocalAds();

                String END_DISPLAY_DATE = data.getExtras().getString("END_DISPLAY_DATE");

                Util.showMessageDialog(activity,
                        getResources().getString(R.string.addAds),
                        String.format(getResources().getString(R.string.post_ads_success), "<font color='" + Helper.BLUE_COLOR + "'><b>" +
                                Util.getLocalDate(appSession, Util.getGregorinDateFromString(END_DISPLAY_DATE), Locale.getDefault()) + "</b></font>"),
                        MessageFragment.IconType.Blue);
            } else if (requestCode == 120) {
                Util.showMessageDialog(activity, "", getResources().getString(R.string.comment_added), MessageFragment.IconType.Blue);
            } else if (requestCode == 125) {
                Util.showMessageDialog(activity, "", getResources().getString(R.string.report_sent), MessageFragment.IconType.Blue);
            } else if (requestCode == 105) {
                Helper.goToParentLogin(activity, "" + MyEnums.ItemCategoy.Ads.getValue());
            } else if (requestCode == 190) {
                setInboxPendingCount();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Any cancelled child activity sets the language back. For the add-advert screen an
            // error is shown unless it is missing, blank or "cancel".
            Util.setAppLanguage(activity, localeLang);
            if (requestCode == 170) {
                if (data != null &&
                        data.getExtras().getString("ERROR") != null &&
                        data.getExtras().getString("ERROR").trim().length() > 0 &&
                        data.getExtras().getString("ERROR").trim().compareTo("cancel") != 0) {
                    ErrorFactory.fetchError(activity, data.getExtras().getString("ERROR"));
                }
            } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 190) {
                setInboxPendingCount();
            }
        }
    }

    /**
     * Counterpart of the wait display in getLocalAds: shows the content and hides the wait layout.
     */
    public void closeWait() {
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
    public void onSaveInstanceState(android.os.Bundle outState) {
        // Only a marker value is written to the state bundle.
        outState.putInt("destroyed", 1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void PopupDialogCallBack() {
    }

    /**
     * A guest is sent to login with the Post action type recorded in the session. A logged-in user
     * opens the add-advert screen, whose result uses request code 170.
     */
    @Override
    public void addPostMenuCallBack() {
        if (!appSession.isLoggedIn()) {
            appSession.setLoginActionType(MyEnums.loginStarter.Post.getValue());
            goToLogin();
        } else {
            Intent intent = new Intent(this, AddAdvertiseActivity.class);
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
        batchNumber = 0;
        resetSearchValues();
        getLocalAds();
        setUserFavorites();
    }

    @Override
    public void localMenuCallBack() {
        batchNumber = 0;
        resetLocation();
        getLocalAds();
    }

    @Override
    public void exploreMenuCallBack() {
        explore();
    }

    /**
     * Opens the map at the current location with key_use_saved_search set. A picked location
     * returns under request code 50.
     */
    private void explore() {
        Intent intent = new Intent(this, MapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("Key_Latitude", locationInfo.getLatitude());
        bundle.putDouble("Key_Longitude", locationInfo.getLongitude());
        bundle.putString("Key_Address", locationInfo.getAddress());
        bundle.putBoolean("key_use_saved_search", true);

        intent.putExtra("location", bundle);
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
        // Changing sort restarts from page 0 so the server sends the first page in the new order.
        sortBy = MyEnums.SortType.Distance.getValue();
        batchNumber = 0;
        getLocalAds();
    }

    @Override
    public void sortByDateCallBack() {
        sortBy = MyEnums.SortType.Date.getValue();
        batchNumber = 0;
        getLocalAds();
    }

    @Override
    public void sortByCountCallBack() {
    }

    @Override
    public void hideFavoriteButton() {
        layoutUserFavorites.setVisibility(View.GONE);
    }
}

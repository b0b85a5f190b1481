/*
 * Shows a list of places near the user's current or chosen location, either for a place category
 * passed in the intent or for free text typed into a search box. Each load runs two background
 * steps in a chain: GetPaidPost asks the app's SOAP service for paid items, then its result goes
 * to getNearby, which starts GetNearbyFromGoogleAPI to call the Google Places nearby search and
 * merge those paid items into the page before filling the list. The fields batchNumber,
 * next_page_token and lastitemVisited drive paging. Setting batchNumber to zero and the token to
 * empty starts a fresh list, while scrolling to the end with a token pending appends the next
 * page. After each Places response, LogNearbyView reports the view, and both SOAP tasks store the
 * server's hash timestamp in the session. Menu callbacks and returns from the map, the inbox and
 * other child activities reset paging and reload.
 */
package com.zalreren.localevents.nearby;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zalreren.localevents.classes.Nearby;
import com.zalreren.localevents.controls.ActionMenuFragment;
import com.zalreren.localevents.controls.AddFavoriteFragment;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.controls.MenuFragment;
import com.zalreren.localevents.controls.NearbyFragment;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.inbox.InboxActivity;
import com.zalreren.localevents.map.MapActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class NearbyActivity extends Activity implements ItemActionFragment.IItemAction, PopupFragment.IPopup, ActionMenuFragment.IActionMenu, AddFavoriteFragment.IFavoriteCallback, NearbyFragment.INearbyMenu {
    /**
     * Self reference, so anonymous listeners and inner tasks can pass this Activity without
     * writing NearbyActivity.this.
     */
    Activity activity = this;

    MyApplication appSession;
    RelativeLayout mainContentLayout;
    ListView list;
    ImageView internet;
    CustomNearbyList adapter;

    /**
     * Image bytes keyed by integer, handed to CustomNearbyList. A new empty map is created each
     * time a first batch builds a new adapter, so bytes held for an earlier list are not carried
     * over.
     */
    Map<Integer, byte[]> drawableMap;

    /**
     * Paging token from the last Places response. When empty, the next request is a fresh location
     * query. When set, the next request asks only for that page. The scroll listener also loads
     * more only while it is non-empty.
     */
    String next_page_token = "";
    /**
     * Row count (first visible plus visible count) at which the last scroll-triggered load
     * started. It stops repeated onScroll callbacks at the same list end from starting several
     * loads, and it is reset to 0 when a first batch replaces the adapter.
     */
    int lastitemVisited = 0;

    TextView txtNoRecord;
    TextView txtAddress;

    RelativeLayout waitLayout;
    LocationInfo locationInfo;
    LocationFinder locationFinder;

    /**
     * Localized label for the current category, set by setGoogleImageType and passed to the
     * adapter. No branch there sets it for Search or for an unmatched type.
     */
    String googlePlaceText = "";
    /**
     * Current place category. When it equals the Search value (ignoring case), the screen is in
     * text-search mode: the search box shows and loading waits for input.
     */
    String googlePlaceType = "";

    /**
     * Text used for the Search-mode query. It is sent to both SOAP calls and stored when the user
     * adds a favorite. An empty value counts as the default search.
     */
    String selectedSearchText = "";

    /**
     * Number of Places pages loaded into the current list. At 0 the next response replaces the
     * adapter; above 0 it appends to it.
     */
    int batchNumber = 0;
    /**
     * Backing list given to a newly built adapter on the first batch.
     */
    List<Nearby> AllPlaces = new ArrayList<Nearby>();

    RelativeLayout layoutUserFavorites;
    Button btnUserFavorite;
    Button btnExploreTop;
    Button btnLocal;

    /**
     * Font size table from the session, keyed by FontSizes.names. It must hold every key
     * setFontSize reads, since each value is unboxed to an int size in dip.
     */
    Hashtable sizes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by);
        Bundle bundle = getIntent().getExtras();

        // An explicit place type in the intent selects category mode. Without one, the activity
        // starts in Search mode and opens the category picker dialog right away.
        if (bundle != null && bundle.get("key_nearby_place_type") != null) {
            googlePlaceType = bundle.getString("key_nearby_place_type");
        } else {
            googlePlaceType = MyEnums.GooglePlaceType.Search.getValue();
            openNearbyFragmnet();
        }

        // Must run after googlePlaceType is settled, because the header icon and googlePlaceText
        // are chosen from it.
        setGoogleImageType();
        this.appSession = (MyApplication) this.getApplication();
        // The font table must be loaded here, before setFontSize reads it further down.
        this.sizes = this.appSession.getFontSizes();

        //checking default application language (fixed or locally)
        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
        Util.checkAppLanguage(this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

        internet = (ImageView) findViewById(R.id.internet);

        waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
        // Kept hidden until getPaidPost shows it for a list that is empty or starting from its
        // first batch.
        waitLayout.setVisibility(View.GONE);
        Helper.setProgressbarColor(this);

        mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);

        Button btnInbox = (Button) findViewById(R.id.btnInbox);
        btnInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.openWait(activity);
                Intent intent = new Intent(NearbyActivity.this, InboxActivity.class);
                // Request code 190 is matched in onActivityResult, which refreshes the inbox badge
                // on both an OK and a cancelled return.
                startActivityForResult(intent, 190);
                Util.animPage(activity);
                Helper.closeWait(activity);
            }
        });

        txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
        txtAddress = (TextView) findViewById(R.id.txtAddress);

        //load the next batch when the list is scrolled to the end
        list = (ListView) findViewById(R.id.nearbyList);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //get paid post next batch
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (lastitemVisited != lastItem) { //to avoid multiple calls for last item
                        // An empty token means the last Places response offered no further page,
                        // so there is nothing more to fetch.
                        if (next_page_token.trim().length() > 0) {
                            lastitemVisited = lastItem;
                            getPaidPost();
                        }
                    }
                }
            }
        });

        RelativeLayout layoutSort = (RelativeLayout) findViewById(R.id.layoutSort);
        layoutSort.setVisibility(View.GONE);

        // The location is only read when internet is available. Later steps such as the category
        // load and the address text use locationInfo.
        if (Util.isInternetAvailable()) {
            //if location changed identify new address
            setLocation();
            setInboxPendingCount();
        }

        setPopupMenus();

        // setSearchText uses the txtNoRecord field, so it must stay after that view is looked up
        // above.
        setSearchText();
        registerClickCallback();

        Helper.hideInputService(activity);

        setFontSize();

        //if user select google nearby then get nearby from google
        if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Search.getValue()) != 0) {
            getPaidPost();
        }
        else {
            //if there is internet
            if (Util.isInternetAvailable()) {
                //if location changed identify new address
                setLocation();
                setInboxPendingCount();
                // Relies on setLocation just above having filled locationInfo.
                txtAddress.setText(this.locationInfo.getAddressSingleLine());

                // The favorite_info extra holds a favorite id as a string and is parsed with
                // Integer.parseInt. The stored text fills the search box and starts a fresh search
                // from the first page.
                if (bundle != null && bundle.get("favorite_info") != null) {
                    FavoriteSearch favorite;

                    DBOperationUserFavoritesSearch dbSearch = new DBOperationUserFavoritesSearch(this);
                    favorite = dbSearch.getFavorite(Integer.parseInt(bundle.getString("favorite_info")));
                    this.selectedSearchText = favorite.getTEXT();

                    EditText txtSearch = (EditText) findViewById(R.id.txtSearch);
                    txtSearch.setText(this.selectedSearchText);

                    findSearch();
                }

            }
        }

        layoutUserFavorites = (RelativeLayout) findViewById(R.id.layoutUserFavorites);
        // Starts hidden. setUserFavorites shows it after a Search-mode result when the current
        // text is not yet saved.
        layoutUserFavorites.setVisibility(View.GONE);

        // The add-favorite button is wired in every mode, since Search can be chosen later.
        btnUserFavorite = (Button) findViewById(R.id.btnUserFavorite);
        btnUserFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //User Favorites
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                // Any earlier dialog with the same tag is removed in the same transaction so two
                // copies never stack. addToBackStack lets Back dismiss the dialog.
                Fragment prev = activity.getFragmentManager().findFragmentByTag("addFavoriteDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                AddFavoriteFragment newFragment = AddFavoriteFragment.newInstance(getFavoriteSearch());
                newFragment.show(ft, "addFavoriteDialog");
            }
        });

        btnExploreTop = (Button) findViewById(R.id.btnExploreTop);
        btnExploreTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                explore();
            }
        });
    }

    /**
     * Applies dip text sizes from the session table to the header, search, address, menu and wait
     * texts. Each view looked up here must exist in activity_near_by, and each size key must be
     * present in the table.
     */
    private void setFontSize() {

        TextView txtNearbyHeader = (TextView) findViewById(R.id.txtNearbyHeader);
        TextView txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
        TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
        EditText txtSearch = (EditText) findViewById(R.id.txtSearch);
        TextView txtWhereToGo = (TextView) findViewById(R.id.txtWhereToGo);

        txtNearbyHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));
        txtNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
        txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smallest));
        txtWhereToGo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smallest));
        txtSearch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));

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
     * Shows the search box only in Search mode and wires its actions. It is called again from
     * refreshNearbyCallBack, and each call replaces the listeners set earlier. The "no records"
     * text is hidden in Search mode until a search finishes.
     */
    private void setSearchText() {
        LinearLayout textSearchLayout = (LinearLayout) findViewById(R.id.textSearchLayout);
        if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Search.getValue()) == 0) {
            textSearchLayout.setVisibility(View.VISIBLE);
            txtNoRecord.setVisibility(View.GONE);
            final EditText txtSearch = (EditText) findViewById(R.id.txtSearch);
            //set action after search button clicked
            txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Action id 3 is the IME search action. Returning false below lets the editor
                    // still apply its default handling.
                    if (actionId == 3) { //if search button clicked(keeboard)
                        selectedSearchText = txtSearch.getText().toString();

                        //hide keyboard
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

                        Helper.hideInputService(activity);

                        // Searches always restart from the first page with the stored text.
                        findSearch();
                    }
                    return false;
                }
            });

            ImageView btnRemoveTxtSearch = (ImageView) findViewById(R.id.btnRemoveTxtSearch);
            // Clearing the box also clears selectedSearchText, so later favorite checks treat the
            // search as default. The list itself is not reloaded.
            btnRemoveTxtSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText txtSearch = (EditText) findViewById(R.id.txtSearch);
                    txtSearch.setText("");
                    selectedSearchText = "";
                }
            });
        } else {
            textSearchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Zero batches and an empty token make the next Places response replace the adapter and
     * request a first page rather than appending.
     */
    private void findSearch() {
        batchNumber = 0;
        next_page_token = "";
        getPaidPost();
    }

    /**
     * Returns true when the search text is blank after trimming. For example, "   " gives true and
     * " cafe " gives false.
     */
    public boolean IsFavoutiveDefaultSearch() {
        if (selectedSearchText.trim().length() > 0)
            return false;
        return true;
    }

    /**
     * Builds a favorite record for the Nearby category holding the current search text. It is used
     * both to seed the add dialog and to check whether the search is already saved.
     */
    public FavoriteSearch getFavoriteSearch() {
        FavoriteSearch favorite = new FavoriteSearch();
        favorite.setFK_ITEM_CATEGORY_ID(MyEnums.ItemCategoy.Nearby.getValue());
        favorite.setTEXT(this.selectedSearchText);

        return favorite;
    }

    /**
     * Shows the add-favorite bar only for a non-blank search that the local favorites table does
     * not already contain.
     */
    private void setUserFavorites() {
        //if it is not default
        if (IsFavoutiveDefaultSearch() == false) {
            DBOperationUserFavoritesSearch userFavorite = new DBOperationUserFavoritesSearch(this.activity);
            if (userFavorite.existFavorite(getFavoriteSearch()) == true) {
                layoutUserFavorites.setVisibility(View.GONE);
            } else {
                layoutUserFavorites.setVisibility(View.VISIBLE);
            }
        } else {
            layoutUserFavorites.setVisibility(View.GONE);
        }
    }

    /**
     * Wires three header buttons. The main menu goes through Util. The action menu and bar menu
     * dialogs are each recreated under their own tag, with the Nearby category id in their
     * arguments.
     */
    private void setPopupMenus() {
        Button btnMainMenu = (Button) findViewById(R.id.btnMainMenu);
        btnMainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.openMainMenu(activity, MyEnums.ItemCategoy.Nearby);
            }
        });

        Button btnActionMenu = (Button) findViewById(R.id.btnActionMenu);
        btnActionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Action Menu
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                Fragment prev = activity.getFragmentManager().findFragmentByTag("actionMenuDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                DialogFragment mainMenuFragment = ActionMenuFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("itemCategoryID", MyEnums.ItemCategoy.Nearby.getValue() + "");
                mainMenuFragment.setArguments(bundle);
                mainMenuFragment.show(ft, "actionMenuDialog");
            }
        });

        Button btnBarMenu = (Button) findViewById(R.id.btnBarMenu);
        btnBarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Menu
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                Fragment prev = activity.getFragmentManager().findFragmentByTag("menuBarDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                DialogFragment mainMenuFragment = MenuFragment.newInstance();

                Bundle bundle = new Bundle();
                bundle.putString("itemCategoryID", MyEnums.ItemCategoy.Nearby.getValue() + "");
                // The bar menu also receives the current place type.
                bundle.putString("key_nearby_place_type", googlePlaceType);
                mainMenuFragment.setArguments(bundle);

                mainMenuFragment.show(ft, "menuBarDialog");
            }
        });

    }

    /*
    * hides keyboard if user touches outside of the focused view
    * */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (v != null) {
                // Dispatch runs before the check, so getCurrentFocus afterwards reflects any focus
                // change the tap caused.
                boolean ret = super.dispatchTouchEvent(event);
                View w = getCurrentFocus();
                // If the tap left no view focused, the previously focused view is used instead.
                View vv = w != null ? w : v;

                if (vv.equals(v)) {
                    Rect rect = new Rect();
                    int[] coordinates = new int[2];
                    // The focused view's window bounds are compared with the tap point.
                    v.getLocationInWindow(coordinates);
                    rect.set(coordinates[0],
                            coordinates[1],
                            coordinates[0] + v.getWidth(),
                            coordinates[1] + v.getHeight());

                    // The event position and the view rectangle are both taken in window
                    // coordinates, so contains compares like with like.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (rect.contains(x, y)) {
                        return ret;
                    }
                } else if (vv instanceof EditText) {
                    return ret;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(vv.getWindowToken(), 0);
                vv.clearFocus();
                return ret;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Matches googlePlaceType, ignoring case, against each category to choose the header icon and
     * the label. ATM and Bank share one icon. Search and any unmatched type get the search icon
     * and leave googlePlaceText as it was.
     */
    private void setGoogleImageType() {
        ImageView imgGoogleType = (ImageView) findViewById(R.id.imgGoogleType);
        if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.ATM.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_bank_white));
            googlePlaceText = getResources().getString(R.string.atm);
        } else if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Bank.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_bank_white));
            googlePlaceText = getResources().getString(R.string.bank);
        } else if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Bar.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_bar_white));
            googlePlaceText = getResources().getString(R.string.bar);
        } else if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.CarRental.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_car_white));
            googlePlaceText = getResources().getString(R.string.car_rental);
        } else if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Casino.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_casino_white));
            googlePlaceText = getResources().getString(R.string.casino);
        } else if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.CoffeeShop.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_coffee_white));
            googlePlaceText = getResources().getString(R.string.coffee_shop);
        } else if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Exchange.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_exchange_white));
            googlePlaceText = getResources().getString(R.string.money_exchange);
        } else if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.GasStation.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_gas_white));
            googlePlaceText = getResources().getString(R.string.gas_station);
        } else if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Hospital.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_hospital_white));
            googlePlaceText = getResources().getString(R.string.hospital);
        } else if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Hotel.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_hotel_white));
            googlePlaceText = getResources().getString(R.string.hotel);
        } else if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Mall.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_mall_white));
            googlePlaceText = getResources().getString(R.string.mall);
        } else if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Museum.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_museum_white));
            googlePlaceText = getResources().getString(R.string.museum);
        } else if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Parking.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_parking_white));
            googlePlaceText = getResources().getString(R.string.parking);
        } else if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Pharmacy.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_pharmecy_white));
            googlePlaceText = getResources().getString(R.string.pharmacy);
        } else if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Police.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_person_white));
            googlePlaceText = getResources().getString(R.string.police);
        } else if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Restaurant.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_restaurant_white));
            googlePlaceText = getResources().getString(R.string.restaurant);
        } else if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Subway.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_subway_white));
            googlePlaceText = getResources().getString(R.string.subway);
        } else if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Zoo.getValue()) == 0) {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.google_zoo_white));
            googlePlaceText = getResources().getString(R.string.zoo);
        } else {
            imgGoogleType.setImageDrawable(getResources().getDrawable(R.drawable.search_white));
        }
    }

    /**
     * The pending-count badge is filled by a background task only when both the network and
     * internet checks pass. Otherwise the badge is hidden.
     */
    private void setInboxPendingCount() {
        RelativeLayout layoutInboxPendingCount = (RelativeLayout) findViewById(R.id.layoutInboxPendingCount);
        boolean isNetAvail = Util.isNetworkAvailable(activity);
        boolean isInternetAvail = Util.isInternetAvailable();
        if (isNetAvail && isInternetAvail) {
            TextView txtInboxPendingCount = (TextView) findViewById(R.id.txtInboxPendingCount);
            InboxItem.AsyncGetPendingInboxCount getPendingCount = new InboxItem.AsyncGetPendingInboxCount(this, layoutInboxPendingCount, txtInboxPendingCount);
            getPendingCount.execute(Helper.setLogParameters(this));
        } else {
            layoutInboxPendingCount.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the session's saved search location and reads a new location through a LocationFinder
     * built on this activity.
     */
    public void resetLocation(){
        this.appSession.clearMySearchLocationInfo();
        locationFinder = new LocationFinder(this);
        locationInfo = locationFinder.getLocationInfo();
    }

    /**
     * Uses a location saved in the session (set after the map returns) when it has coordinates,
     * copying it into a new LocationInfo instead of sharing the session object. Otherwise it asks
     * LocationFinder.
     */
    private void setLocation() {
        if (this.appSession.getMySearchLocationInfo().getLatLng() == null) {
            locationFinder = new LocationFinder(this);
            locationInfo = locationFinder.getLocationInfo();
        } else {
            locationInfo = new LocationInfo();

            this.appSession.getMySearchLocationInfo().copyTo(locationInfo);
        }
    }

    private void registerClickCallback() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View viewClicked, int position, long id) {
                // Place id and body are read from the tapped row's views, so the adapter's row
                // layout must contain txtPlaceID and txtHistoryBody.
                TextView txtPlaceID = (TextView) viewClicked.findViewById(R.id.txtPlaceID);
                TextView txtHistoryBody = (TextView) viewClicked.findViewById(R.id.txtHistoryBody);

                parent.requestFocus();
                parent.setSelection(position);

                // The detail screen gets the current place type and the Nearby category id as its
                // parent category.
                Intent intent = new Intent(NearbyActivity.this, NearbySingleActivity.class);
                intent.putExtra("key_nearby_place_id", txtPlaceID.getText().toString());
                intent.putExtra("key_nearby_place_type", googlePlaceType);
                intent.putExtra("key_body", txtHistoryBody.getText().toString());
                intent.putExtra("key_parent_item_category", MyEnums.ItemCategoy.Nearby.getValue() + "");
                startActivity(intent);
                Util.animPage(activity);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        if (resultCode == RESULT_OK) {
            // The map returns coordinates in a "post_location" bundle. They are resolved into a
            // new LocationInfo, saved in the session by clearing and then copying, and the list
            // reloads from the first page.
            if (requestCode == 50) //from map activity (indicates that user have changed the location
            {
                Bundle mapBundle = (Bundle) data.getExtras().get("post_location");
                locationFinder = new LocationFinder(this, mapBundle.getDouble("Key_Latitude"), mapBundle.getDouble("Key_Longitude"));
                locationInfo = locationFinder.getLocationInfo();

                //save location
                this.appSession.clearMySearchLocationInfo();
                locationInfo.copyTo(this.appSession.getMySearchLocationInfo());

                batchNumber = 0;
                next_page_token = "";
                getPaidPost();
            }
            else if (requestCode == 140){
                batchNumber = 0;
                next_page_token = "";

                //if location changed identify new address
                setLocation();

                getPaidPost();
            }
            else if (requestCode == 190) {
                setInboxPendingCount();
            }
        }
        else if (resultCode == RESULT_CANCELED) {
            if (requestCode == 190) {
                setInboxPendingCount();
            }
        }

    }

    /**
     * First step of every load. The wait layout replaces the list only when the list is empty or
     * starting at batch 0, so appended pages keep the list visible. With connectivity it starts
     * GetPaidPost, whose result continues in getNearby.
     */
    public void getPaidPost() {
        Util.startInternetBlink(activity, internet);
        boolean isNetAvail = Util.isNetworkAvailable(this);
        boolean isInternetAvail = Util.isInternetAvailable();
        if (list.getCount() == 0 || batchNumber == 0) {
            mainContentLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
        }

        //only if there is internet
        if (isNetAvail && isInternetAvail) {
            // Helper supplies the machine key and log location fields that GetPaidPost reads by
            // index.
            String[] params = Helper.setLogParameters(activity, null);
            GetPaidPost paidPost = new GetPaidPost();
            paidPost.execute(params);
        }
        else
        {
            // When both checks fail, the no-internet error wins. A missing network with internet
            // present is reported with the location-disabled error code.
            if (!isInternetAvail) {
                closeWait();
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
            }
            else {
                if (!isNetAvail) {
                    closeWait();
                    ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                }
                else
                {
                    closeWait();
                }
            }
        }
    }

    /*
    * get Nearby from google API
    * */
    public void getNearby(List<Nearby> pPaidPosts) {
        boolean isNetAvail = Util.isNetworkAvailable(this);
        boolean isInternetAvail = Util.isInternetAvailable();
        if (list.getCount() == 0 || batchNumber == 0) {
            mainContentLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
        }

        //only if there is internet
        if (isNetAvail && isInternetAvail) {
            // Order matters: doInBackground reads latitude from index 0, longitude from 1 and the
            // place type from 2.
            String[] params =
                    {locationInfo.getLatitude() + "",
                            locationInfo.getLongitude() + "",
                            this.googlePlaceType};
            Log.i("params", locationInfo.getLatitude()+","+locationInfo.getLongitude()+" - type"+this.googlePlaceType);
            Helper.setLogParameters(activity, params);
            GetNearbyFromGoogleAPI nearby = new GetNearbyFromGoogleAPI(pPaidPosts);
            nearby.execute(params);
        }
        else
        {
            if (!isInternetAvail) {
                closeWait();
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
            }
            else {
                if (!isNetAvail) {
                    closeWait();
                    ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                }
                else {
                    closeWait();
                }
            }
        }
    }

    /**
     * Swaps the wait layout back for the main content. It runs at the start of each Places result
     * and on every connectivity failure path.
     */
    public void closeWait() {
        mainContentLayout.setVisibility(View.VISIBLE);
        waitLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Hides any keyboard left open when the user comes back to this screen.
        Util.hideSoftKeyboard(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Opens the place-category picker dialog under the "nearbyDialog" tag, replacing an earlier
     * instance and adding the change to the back stack.
     */
    private void openNearbyFragmnet(){
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag("nearbyDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        NearbyFragment mainMenuFragment = NearbyFragment.newInstance();
        mainMenuFragment.show(ft, "nearbyDialog");

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        // Any state restore goes through Util.restartApplication instead of rebuilding this
        // screen.
        Util.restartApplication(this);
    }

    @Override
    public void PopupDialogCallBack() {
    }

    @Override
    public void ItemctionDialogCallBack() {
    }

    @Override
    public void addPostMenuCallBack() {
    }

    /**
     * Restarts this activity explicitly in Search mode and finishes the current instance, so
     * paging, list and search state all start fresh.
     */
    @Override
    public void searchMenuCallBack() {
        Intent intent = new Intent(activity, NearbyActivity.class);
        intent.putExtra("key_nearby_place_type", MyEnums.GooglePlaceType.Search.getValue());
        startActivity(intent);
        Util.animPage(activity);
        activity.finish();
    }

    @Override
    public void resetMenuCallBack() {
    }

    /**
     * Goes back to the device location: paging is reset, the saved search location is dropped and
     * the list reloads.
     */
    @Override
    public void localMenuCallBack(){
        batchNumber = 0;
        next_page_token = "";
        resetLocation();

        getPaidPost();
    }

    @Override
    public void exploreMenuCallBack(){
        explore();
    }

    /**
     * Makes sure a location exists, then opens the map with its coordinates and address. Request
     * code 50 brings the chosen point back to onActivityResult.
     */
    private void explore(){
        if (locationInfo == null) {
            setLocation();
        }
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
        openNearbyFragmnet();
    }

    @Override
    public void deleteAllMenuCallBack() {
    }

    @Override
    public void hideFavoriteButton() {
        layoutUserFavorites.setVisibility(View.GONE);
    }

    @Override
    public void refreshNearbyCallBack(String pNearbyType){
        batchNumber = 0;
        list.setAdapter(null);
        next_page_token = "";
        googlePlaceType = pNearbyType;
        setSearchText();
        Log.e("googlePlaceType=", pNearbyType);
        if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Search.getValue()) != 0) {
            getPaidPost();
        }
    }

    //use doInBackground to do Asynchronously
    private class GetNearbyFromGoogleAPI extends AsyncTask<String, Integer, String> {
        /**
         * Paid items from GetPaidPost, merged into this page through Nearby.MixArrays when there
         * are any.
         */
        List<Nearby> paidPosts;
        /**
         * First visible row captured before the fetch and restored afterwards, so appending a page
         * does not jump the list. It stays 0 for a fresh list.
         */
        int currentPosition = 0;

        public GetNearbyFromGoogleAPI(List<Nearby> pPaidPosts) {
            super();
            this.paidPosts = pPaidPosts;
        }

        @Override
        protected void onPreExecute() {
            if (list.getCount() > 0 || batchNumber > 0) {
                currentPosition = list.getFirstVisiblePosition();
            }
            // Runs on the UI thread before the request, showing the address of the location being
            // searched.
            txtAddress.setText(locationInfo.getAddressSingleLine());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseOutput = "";
            HttpURLConnection con = null;
            BufferedReader in = null;

            try {
                String url;

                if (next_page_token.trim().length() == 0) {
                    // The type is URL-encoded and trimmed before the case-insensitive comparison.
                    // Hotel and Exchange use fixed name filters, Search uses the typed text as a
                    // name filter, and every other type is sent as a type filter.
                    if (URLEncoder.encode(params[2], "UTF-8").trim().compareToIgnoreCase(MyEnums.GooglePlaceType.Hotel.getValue()) == 0) {
                        url = Helper.GOOGLE_API_URL + "/maps/api/place/nearbysearch/json?location=" + params[0] + "," + params[1] + "&rankby=distance&name=hotel|motel&key=YOUR_GOOGLE_PLACES_API_KEY";
                    } else if (URLEncoder.encode(params[2], "UTF-8").trim().compareToIgnoreCase(MyEnums.GooglePlaceType.Exchange.getValue()) == 0) {
                        url = Helper.GOOGLE_API_URL + "/maps/api/place/nearbysearch/json?location=" + params[0] + "," + params[1] + "&rankby=distance&name=money%20exchange&key=YOUR_GOOGLE_PLACES_API_KEY";
                    } else if (URLEncoder.encode(params[2], "UTF-8").trim().compareToIgnoreCase(MyEnums.GooglePlaceType.Search.getValue()) == 0) {
                        // The search text is trimmed and URL-encoded. For example, "pizza place"
                        // becomes "pizza+place".
                        url = Helper.GOOGLE_API_URL + "/maps/api/place/nearbysearch/json?location=" + params[0] + "," + params[1] + "&rankby=distance&name=" + URLEncoder.encode(selectedSearchText.trim()) + "&key=YOUR_GOOGLE_PLACES_API_KEY";
                    } else {
                        url = Helper.GOOGLE_API_URL + "/maps/api/place/nearbysearch/json?location=" + params[0] + "," + params[1] + "&rankby=distance&type=" + URLEncoder.encode(params[2], "UTF-8") + "&key=YOUR_GOOGLE_PLACES_API_KEY";
                    }
                } else {
                    // A page request carries only the key and the token; location and type are not
                    // resent.
                    url = Helper.GOOGLE_API_URL + "/maps/api/place/nearbysearch/json?key=YOUR_GOOGLE_PLACES_API_KEY&pagetoken=" + next_page_token;
                }

                //the API key is masked in the log
                Log.e("url=", url.replace("key=YOUR_GOOGLE_PLACES_API_KEY", "key=***"));
                URL obj = new URL(url);
                con = (HttpURLConnection) obj.openConnection();

                con.setRequestMethod("GET");

                // Sends the request before reading. With an error status, getInputStream throws,
                // so the catch leaves the returned text empty.
                con.getResponseCode();

                in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                // Lines are joined without separators, which keeps the JSON valid because
                // whitespace between tokens carries no meaning.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                responseOutput = response.toString();
            } catch (Exception ex) {

            } finally {
                // Closes the reader and disconnects on every path, including after an exception.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            return responseOutput;
        }

        @Override
        protected void onPostExecute(String result) {
            closeWait();

            // An empty body skips parsing. The visibility check further down then decides from
            // whatever adapter the list already has.
            if (result.length() > 0) {
                JSONObject json;
                try {
                    json = new JSONObject(result);

                    // Stores the token for the next scroll load. Its absence marks the last page
                    // and stops scroll paging.
                    if (json.has("next_page_token")) {
                        next_page_token = json.get("next_page_token").toString();
                    } else {
                        next_page_token = "";
                    }

                    JSONArray results = json.getJSONArray("results");
                    int itemCount = results.length();

                    // Each result must have name, place_id, vicinity and geometry.location. A
                    // missing one throws JSONException, which ends parsing of the whole page at
                    // the catch below, with nothing added.
                    if (itemCount > 0) {
                        List<Nearby> items = new ArrayList<Nearby>();
                        //get information for every JSONObject
                        for (int i = 0; i < itemCount; i++) {
                            JSONObject newObject = (JSONObject) results.get(i);
                            Nearby nearbyBiz = new Nearby();
                            nearbyBiz.setName(newObject.getString("name"));

                            nearbyBiz.setPlaceId(newObject.getString("place_id"));
                            nearbyBiz.setVicinity(newObject.getString("vicinity"));

                            if (newObject.has("photos")) {
                                JSONArray photos = newObject.getJSONArray("photos");
                                // Only the first photo's reference is kept.
                                JSONObject photo = (JSONObject) photos.get(0);
                                nearbyBiz.setPhotoReference(photo.getString("photo_reference"));

                            }

                            JSONObject location = (JSONObject) ((JSONObject) newObject.get("geometry")).get("location");

                            nearbyBiz.setLat(location.getString("lat"));
                            nearbyBiz.setLng(location.getString("lng"));

                            // Distance from the searched location to the place, computed with
                            // Util.haversine and stored as a string.
                            nearbyBiz.setDistance(Util.haversine(Double.parseDouble(location.getString("lat")),
                                    Double.parseDouble(location.getString("lng")),
                                    locationInfo.getLatitude(),
                                    locationInfo.getLongitude()) + "");

                            if (newObject.has("rating")) {
                                nearbyBiz.setRating(newObject.getString("rating"));
                            }

                            if (newObject.has("opening_hours")) {
                                JSONObject opening_hours = (JSONObject) newObject.get("opening_hours");
                                nearbyBiz.setOpenNow(opening_hours.getString("open_now"));
                            }

                            items.add(nearbyBiz);
                        }
                        if (items.size() > 0) {
                            // Later pages append the merged items to the adapter's own list and
                            // refresh it. A first page builds a new adapter with a fresh image map
                            // and resets lastitemVisited so scroll paging starts over. For
                            // example, 20 results on the first page make a new adapter and set
                            // batchNumber to 1.
                            if (batchNumber > 0) {
                                if (paidPosts != null && paidPosts.size() > 0) {
                                    items = Nearby.MixArrays(items, paidPosts);
                                }
                                for (int i = 0; i < items.size(); i++) {
                                    adapter.getNearby().add(items.get(i));
                                }
                                adapter.notifyDataSetChanged();
                            }
                            else {
                                if (paidPosts != null && paidPosts.size() > 0) {
                                    items = Nearby.MixArrays(items, paidPosts);
                                }
                                drawableMap = new HashMap<Integer, byte[]>();
                                lastitemVisited = 0;
                                AllPlaces = items;
                                adapter = new CustomNearbyList(NearbyActivity.this, AllPlaces, googlePlaceType, googlePlaceText, drawableMap);
                                list.setAdapter(adapter);
                            }

                            // Restores the scroll position captured in onPreExecute once the list
                            // has rows.
                            if (list.getAdapter().getCount() != 0) {
                                list.setSelection(currentPosition);
                            }

                            // Counted only after items were actually added, so an empty page does
                            // not advance paging.
                            batchNumber++;
                        }
                        else if (list.getAdapter().getCount() == 0) {
                            list.setAdapter(null);
                        }
                    }
                    else if (batchNumber == 0) {
                        list.setAdapter(null);
                    }

                    // The favorites bar only applies to text searches.
                    if (googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Search.getValue()) == 0) {
                        setUserFavorites();
                    }
                } catch (JSONException e) {

                }
            }

            // The "no records" text shows whenever the list has no adapter or no rows, and the
            // list is hidden in that case.
            if (list.getAdapter() != null && list.getAdapter().getCount() != 0) {
                txtNoRecord.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
            } else {
                txtNoRecord.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }

            // The view is logged after every Places response, whether or not it produced rows.
            LogNearbyView logView = new LogNearbyView();
            logView.execute(Helper.setLogParameters(activity, null));
        }
    }

    /**
     * Calls the SOAP method getPaidItems and turns each returned entry into a Nearby item holding
     * paid-post data. Its result always flows on to getNearby, so a failed call only means no paid
     * items are merged.
     */
    private class GetPaidPost extends AsyncTask<String, Integer, List<Nearby>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected List<Nearby> doInBackground(String... params) {
            //params: machinekey, log values
            SoapCall call = new SoapCall("getPaidItems", Helper.URL_NEARBY, NearbyActivity.this.activity.getBaseContext());
            SoapObject request = call.GetSoapObject();
            List<Nearby> items = new ArrayList<Nearby>();

            // Requests are signed with an HMAC over the user's guid and the session's hash
            // timestamp. Logged-out requests send an empty guid and sign over an empty one.
            if(appSession.isLoggedIn()) {
                request.addProperty("pGuid", appSession.getUser_2().getGuid());
                request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage("", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp())));
            }
            else {
                request.addProperty("pGuid", "");
                request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage("", "", appSession.getHashTimeStamp())));
            }
            request.addProperty("pGooglePlaceType", googlePlaceType);
            request.addProperty("pSearchText", selectedSearchText.trim());
            // Indices follow Helper.setLogParameters: 0 is the machine key and 1 to 13 are log
            // location fields, so the array must hold at least 14 entries.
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

            //get ksoap soap
            SoapCall.SoapResponse result = call.InvokeMethod(request);

            // A null response means failure. If the network was up, the error is stored in the
            // local error table with the logged latitude and longitude. A hash error carries a
            // server timestamp, which is stored so the next signed request uses it.
            if(result.response == null) {
                if(result.isNetworkAvailable) {
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("NearbyActivity - GetPaidPost[doInBackground]", result.error, params[11], params[12]);
                }
                if(result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
                    String timeStamp = Helper.getTimeStampFromError(result.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - GetPaidPost]", timeStamp);
                }
                Log.e("Time Stamp [Error - GetPaidPost]", result.error);
            }
            else {
                SoapObject soapResult = (SoapObject) result.response;
                String timeStamp = soapResult.getPropertyAsString("TimeStamp");
                // Each successful reply carries a fresh timestamp, which is saved for signing the
                // next request.
                appSession.setHashTimeStamp(timeStamp);
                Log.e("Time Stamp [GetPaidPost]", timeStamp);

                SoapObject soapItemsResult = (SoapObject) soapResult.getProperty("itemsList");

                // An entry missing any expected property throws inside the try and is skipped,
                // while the rest of the list is kept.
                for (int i = 0; i < soapItemsResult.getPropertyCount(); i++) {
                    SoapObject pii = (SoapObject) soapItemsResult.getProperty(i);
                    try {
                        Nearby item = new Nearby();
                        item.getPaidPost().setPaidId(pii.getPropertyAsString("PaidId"));
                        item.getPaidPost().setPaidType(pii.getPropertyAsString("PaidType"));
                        item.getPaidPost().setPaidRefId(pii.getPropertyAsString("PaidRefId"));
                        item.getPaidPost().setPaidItemCategoryId(pii.getPropertyAsString("PaidItemCategoryId"));
                        item.getPaidPost().setPaidBannerUrl(pii.getPropertyAsString("PaidBannerUrl"));
                        item.getPaidPost().setPaidBannerImage(pii.getPropertyAsString("PaidBannerImage"));
                        item.getPaidPost().setPaidBannerImageExist(pii.getPropertyAsString("PaidBannerImageExist"));

                        items.add(item);
                    } catch (Exception e) {
                    }
                }
            }

            // Empty on failure, so getNearby still runs and the Places results show without paid
            // items.
            return items;
        }

        @Override
        protected void onPostExecute(List<Nearby> result) {
            //after we have the Paid Post
            getNearby(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Reports the page view to the SOAP method LogViewMainPage with the same signing and log
     * fields as GetPaidPost, plus an empty username and the search text. The reply is used only to
     * update the session's hash timestamp.
     */
    private class LogNearbyView extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(String... params) {
            //params: machinekey, log values
            SoapCall call = new SoapCall("LogViewMainPage", Helper.URL_NEARBY, NearbyActivity.this.activity.getBaseContext());
            SoapObject request = call.GetSoapObject();

            if(appSession.isLoggedIn()) {
                request.addProperty("pUsername", "");
                request.addProperty("pGuid", appSession.getUser_2().getGuid());
                request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage("", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp())));
            }
            else {
                request.addProperty("pGuid", "");
                request.addProperty("pUsername", "");
                request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage("", "", appSession.getHashTimeStamp())));
            }
            request.addProperty("pGooglePlaceType", googlePlaceType);
            request.addProperty("pPlaceSearch", selectedSearchText.trim());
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

            //get ksoap soap
            SoapCall.SoapResponse result = call.InvokeMethod(request);

            if(result.response == null) {
                if(result.isNetworkAvailable) {
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("NearbyActivity - LogNearbyView[doInBackground]", result.error, params[11], params[12]);
                }
                // Same hash error handling as GetPaidPost: the server's timestamp is read from the
                // error text and saved for the next signed call.
                if(result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {

                    String timeStamp = Helper.getTimeStampFromError(result.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - LogNearbyView]", timeStamp);
                }
                Log.e("Time Stamp [Error - LogNearbyView]", result.error);
            }
            else {
                SoapObject soapResult = (SoapObject) result.response;
                String timeStamp = soapResult.getPropertyAsString("TimeStamp");
                // Keeps the session timestamp in step with the server after a successful log call.
                appSession.setHashTimeStamp(timeStamp);
                Log.e("Time Stamp [LogNearbyView]", timeStamp);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

}

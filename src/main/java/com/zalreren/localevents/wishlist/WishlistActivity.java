/*
 * Shows the user's wishlist as a paged list fetched from a SOAP service, and first re-sends any
 * wishlist items queued locally as pending. onCreate wires the views and starts the first fetch;
 * getWishlist checks connectivity and log parameters, then runs AsyncGetWishlist, whose
 * onPostExecute merges each page into the list adapter. batchNumber, lastitemVisited and
 * selected_type are shared by the scroll listener, the menu callbacks and onActivityResult, which
 * all reset or advance them before calling getWishlist. A filter change goes through ListActivity
 * with request code 160 and comes back through onActivityResult.
 */
package com.zalreren.localevents.wishlist;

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

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.DB.DBOperationWishlist;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.Popup;
import com.zalreren.localevents.classes.WishlistItem;
import com.zalreren.localevents.controls.ActionMenuFragment;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.layout.swipe.Attributes;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class WishlistActivity extends Activity
        implements PopupFragment.IPopup, ActionMenuFragment.IActionMenu {
    Activity activity = this;
    RelativeLayout mainContentLayout;
    RelativeLayout waitLayout;
    ImageView internet;
    RelativeLayout layoutWishlist;
    ListView list;
    MyApplication appSession;
    LocationFinder locationFinder;
    LocationInfo locationInfo;
    /**
     * Item-type filter sent as pFilterItemType; it is set from the ListActivity result, and "0" is
     * the value reset restores.
     */
    String selected_type = "0";
    TextView txtAddress;
    TextView txtNoRecord;
    /**
     * Font sizes from the application session, keyed by FontSizes names; setFontSize casts each
     * value to Integer.
     */
    Hashtable sizes;
    /**
     * Zero-based page index: 0 means a fresh load that replaces the list, and any higher value
     * appends to it.
     */
    int batchNumber = 0;
    /**
     * Last value of firstVisible + visibleCount that triggered a page load, so one scroll position
     * requests only one page.
     */
    int lastitemVisited = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);
        // Runs before appSession is assigned; sendPendingWishlist works only through the database
        // and log parameters, so it needs no session.
        sendPendingWishlist();
        appSession = ((MyApplication) activity.getApplication());
        sizes = appSession.getFontSizes();
        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
        // Applies the stored language setting before the views below are looked up and filled with
        // text.
        Util.checkAppLanguage(this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

        internet = (ImageView) findViewById(R.id.internet);
        mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);
        waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
        Helper.setProgressbarColor(this);

        list = (ListView) findViewById(R.id.lsWishlist);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                int lastItem = firstVisibleItem + visibleItemCount;
                // Loads the next page when the bottom of the visible range is four rows from the
                // end. For example, with 20 rows, the first visible row at 10 and 6 rows visible,
                // lastItem is 16, which equals 20 - 4. Smaller lists, below
                // Helper._LIST_SIZE_MORE_SCROLL rows, never page.
                if (lastItem == totalItemCount - 4)
                    if (lastitemVisited != lastItem)
                        if (list.getAdapter().getCount() >= Helper._LIST_SIZE_MORE_SCROLL) {
                            //This is the flag to avoid double calling for last item ...
                            lastitemVisited = lastItem;
                            // The page number is raised before the fetch because doInBackground
                            // reads batchNumber directly.
                            batchNumber++;
                            getWishlist();
                        }
            }
        });

        txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        layoutWishlist = (RelativeLayout) findViewById(R.id.layoutWishlist);

        // locationInfo must be set here; the address label and the distance of each fetched item
        // both read it.
        setLocation();
        txtAddress.setText(locationInfo.getAddressSingleLine());

        //Close
        RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page transition animation runs after finish so it plays as this screen
                // closes.
                finish();
                Util.animPage(activity);
            }
        });

        //Action Menu
        RelativeLayout layoutCircleActionMenu = (RelativeLayout) findViewById(R.id.layoutCircleActionMenu);
        layoutCircleActionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                // Any action menu dialog already shown under the same tag is removed first, so
                // only one is open at a time.
                Fragment prev = activity.getFragmentManager().findFragmentByTag("actionMenuDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                DialogFragment mainMenuFragment = ActionMenuFragment.newInstance();
                Bundle bundle = new Bundle();
                // Tells the menu which item category opened it, as the Wishlist category value in
                // string form.
                bundle.putString("itemCategoryID", MyEnums.ItemCategoy.Wishlist.getValue() + "");
                mainMenuFragment.setArguments(bundle);
                mainMenuFragment.show(ft, "actionMenuDialog");
            }
        });

        // Show list of wihslist item
        getWishlist();
        setFontSize();
    }

    /**
     * When the session's search location has no LatLng, the device location from LocationFinder is
     * used. Otherwise the session's search location is copied into a fresh LocationInfo through
     * copyTo.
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
     * Applies session font sizes in dip units to the header, the empty-list message, the address
     * and the wait texts.
     */
    private void setFontSize() {
        TextView txtWishlstHeader = (TextView) findViewById(R.id.txtWishlstHeader);
        txtWishlstHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));

        txtNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
        txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));

        TextView txtWaitMessage = (TextView) findViewById(R.id.txtWaitMessage);
        TextView txtWait = (TextView) findViewById(R.id.txtWait);
        txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_xxlarger));
        txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_xxlarger));
    }

    /**
     * Checks connectivity and builds the log parameters before starting AsyncGetWishlist. Every
     * failing branch reports an error code through ErrorFactory and calls closeWait, so the form
     * never stays hidden. Only the first page hides the content; later pages load while the list
     * stays visible.
     */
    private void getWishlist() {
        Util.startInternetBlink(activity, internet);
        boolean isNetAvail = Util.isNetworkAvailable(activity);
        boolean isInternetAvail = Util.isInternetAvailable();
        if (batchNumber == 0) {
            //Disable form and wait for data
            mainContentLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
        }
        if (isNetAvail && isInternetAvail) {
            String[] allParam = Helper.setLogParameters(activity, null);
            // An empty parameter array marks disabled location; with it there is nothing to fill
            // the pLog properties, so the request is not sent.
            if (allParam.length < 1) {//Location disabled
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                closeWait();
            } else {
                WishlistActivity.AsyncGetWishlist wishlist = new WishlistActivity.AsyncGetWishlist();
                wishlist.execute(allParam);
            }
        } else if (!isInternetAvail) {
            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
            closeWait();
        } else if (!isNetAvail) {
            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
            closeWait();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Result from ListActivity, started by searchMenuCallBack with the same request
                // code.
                case 160://wishlist menu action
                    String listType = data.getExtras().getString("key_list_type");
                    // The selected value is split on Helper._SEPERATOR, and its second element
                    // becomes the filter, so the string needs at least two parts. For example, a
                    // string with the filter after the first separator yields that filter.
                    String[] arryVal = data.getExtras().getString("key_list_selected").split(Helper._SEPERATOR);
                    if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_WISHLIST.toString()) == 0) {
                        //Search Conditions are ready...
                        selected_type = arryVal[1];
                        // A new filter restarts paging from page 0, so the reply replaces the
                        // whole list instead of being appended.
                        batchNumber = 0;
                        lastitemVisited = 0;
                        getWishlist();
                    }
                    break;
            }
        }
    }

    /**
     * Each stored pending item is stamped with the current log parameters (indices 0 to 12),
     * taken off the pending table and sent with its own task.
     */
    private void sendPendingWishlist() {
        // The pending count is checked first, so the log parameters are only built when something
        // is queued.
        DBOperationWishlist wishlistDB = new DBOperationWishlist(activity);
        if (wishlistDB.getPendingWishlistCount() > 0) {
            List<WishlistItem> list = wishlistDB.getAllPendingWishlist();
            String[] allParam = Helper.setLogParameters(activity, null);
            // With location disabled, items stay in the pending table untouched until a later
            // call.
            if (allParam.length < 1)//Location disabled
                return;
            for (int i = 0; i < list.size(); i++) {
                WishlistItem wishlist = list.get(i);
                wishlist.setLogMachineKey(allParam[0]);
                wishlist.setLogCountry(allParam[1]);
                wishlist.setLogProvince(allParam[2]);
                wishlist.setLogCity(allParam[3]);
                wishlist.setLogSubLocality(allParam[4]);
                wishlist.setLogFeatureName(allParam[5]);
                wishlist.setLogPremises(allParam[6]);
                wishlist.setLogSubAdminArea(allParam[7]);
                wishlist.setLogThoroughfare(allParam[8]);
                wishlist.setLogSubThoroughfare(allParam[9]);
                wishlist.setLogPostalCode(allParam[10]);
                wishlist.setLogLat(allParam[11]);
                wishlist.setLogLng(allParam[12]);
                // A send that fails queues the item as pending again.
                wishlistDB.deletePendingWishlist(Long.parseLong(wishlist.getID()));
                // Each item gets its own task; the false argument is passed through to
                // WishlistItem.AsyncAddWishlist unchanged.
                WishlistItem.AsyncAddWishlist addWishlist = new WishlistItem.AsyncAddWishlist(activity, false);
                addWishlist.execute(wishlist);
            }
        }
    }

    /**
     * Reverses the wait state that getWishlist sets for page 0; it is called on every error branch
     * and after each reply.
     */
    private void closeWait() {
        mainContentLayout.setVisibility(View.VISIBLE);
        waitLayout.setVisibility(View.GONE);
    }

    /**
     * Fetches one page of wishlist items in the background and merges them into the list on the UI
     * thread. onPreExecute records the page and scroll position at start, which onPostExecute uses
     * to drop stale replies and restore the position.
     */
    private class AsyncGetWishlist extends AsyncTask<String, Integer, List<WishlistItem>> {
        /**
         * Set from the reply's HasPopup property; "1" starts a popup fetch after the list is
         * shown, and it stays "0" when the call fails.
         */
        String hasPopup = "0";
        private int currentPosition = 0;
        private int requestBatch = 0;

        public AsyncGetWishlist() {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<WishlistItem> result) {
            // Drops a reply for a later page when paging was reset to 0 while it was loading. For
            // example, a reset during a page 2 fetch makes requestBatch 2 and batchNumber 0, so
            // the old rows are not appended to the fresh list.
            if (requestBatch != 0 && batchNumber == 0) {
                return;
            }
            closeWait();
            if (result.size() > 0) {
                List<WishlistItem> AllWishlists = new ArrayList<>();
                // For later pages, a new list is built from the adapter's current items followed
                // by the new page, and it becomes a new adapter.
                if (batchNumber != 0 && list.getAdapter() != null) {
                    CustomWishlistAdapter adapter = (CustomWishlistAdapter) list.getAdapter();
                    List<WishlistItem> PrevWishlist = adapter.getWishlist();
                    for (int i = 0; i < PrevWishlist.size(); i++)
                        AllWishlists.add(PrevWishlist.get(i));
                    for (int i = 0; i < result.size(); i++)
                        AllWishlists.add(result.get(i));
                } else
                    AllWishlists = result;
                CustomWishlistAdapter adapter = new CustomWishlistAdapter(activity, AllWishlists);
                list.setAdapter(adapter);
                adapter.setMode(Attributes.Mode.Single);
                // Replacing the adapter scrolls back to the top, so later pages jump back to the
                // first visible row saved in onPreExecute.
                if (batchNumber != 0)
                    list.setSelection(currentPosition);
            } else {
                // An empty later page leaves the current list as it is; only an empty first page
                // clears the list.
                if (batchNumber == 0) { //If no result
                    CustomWishlistAdapter adapter = null;
                    list.setAdapter(adapter);
                    txtNoRecord.setVisibility(View.VISIBLE);
                    layoutWishlist.setVisibility(View.GONE);
                }
            }
            // Visibility is decided by the adapter's final count, whatever path above was taken.
            if (list.getAdapter() != null && list.getAdapter().getCount() != 0) {
                txtNoRecord.setVisibility(View.GONE);
                layoutWishlist.setVisibility(View.VISIBLE);
            } else {
                txtNoRecord.setVisibility(View.VISIBLE);
                layoutWishlist.setVisibility(View.GONE);
            }

            if (Integer.parseInt(hasPopup) == 1) {
                Popup.AsyncGetPopup getPopup = new Popup.AsyncGetPopup(activity);
                // The popup request is built from the log parameters plus the Wishlist category
                // value and an empty second value.
                getPopup.execute(Helper.setLogParameters(activity, new String[]{MyEnums.ItemCategoy.Wishlist.getValue() + "", ""}));
            }
        }

        @Override
        protected void onPreExecute() {
            // Captured on the UI thread before the background call, so the merge can restore the
            // scroll position afterwards.
            currentPosition = list.getFirstVisiblePosition();
            requestBatch = batchNumber;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected List<WishlistItem> doInBackground(String... allParam) {
            // Always returns a list, empty when the call or parsing fails, so onPostExecute can
            // read result.size() without a null check.
            List<WishlistItem> items = new ArrayList<>();
            SoapCall call = new SoapCall("getWishlist", Helper.URL_WISHLIST, activity.getBaseContext());
            SoapObject Request = call.GetSoapObject();

            // The request hash is an HMAC-MD5 under the application key over the user's email,
            // GUID and last hash time stamp from the server. A wrong stamp makes the server return
            // the hash error handled below.
            Request.addProperty("pHash",
                    Cryptography.hmacMD5Digest(((MyApplication) activity.getApplication()).getKey(),
                            Cryptography.getMessage(new String[]{
                                    ((MyApplication) activity.getApplication()).getUser_2().getEmail(),
                                    ((MyApplication) activity.getApplication()).getUser_2().getGuid(),
                                    ((MyApplication) activity.getApplication()).getHashTimeStamp()
                            })));
            Request.addProperty("pUsername", appSession.getUser_2().getEmail());
            Request.addProperty("pGuid", appSession.getUser_2().getGuid());
            Request.addProperty("pBatchNum", batchNumber);
            Request.addProperty("pFilterItemType", selected_type);
            // allParam must have at least 14 entries, indices 0 to 13, for these properties.
            Request.addProperty("pMachineKey", allParam[0]);
            Request.addProperty("pLogCountry", allParam[1]);
            Request.addProperty("pLogProvince", allParam[2]);
            Request.addProperty("pLogCity", allParam[3]);
            Request.addProperty("pLogSubLocality", allParam[4]);
            Request.addProperty("pLogFeatureName", allParam[5]);
            Request.addProperty("pLogPremises", allParam[6]);
            Request.addProperty("pLogSubAdminArea", allParam[7]);
            Request.addProperty("pLogThoroughfare", allParam[8]);
            Request.addProperty("pLogSubThoroughfare", allParam[9]);
            Request.addProperty("pLogPostalCode", allParam[10]);
            Request.addProperty("pLogLat", allParam[11]);
            Request.addProperty("pLogLng", allParam[12]);
            Request.addProperty("pLogCountryCode", allParam[13]);

            SoapCall.SoapResponse result = call.InvokeMethod(Request);
            if (result.response == null) {
                // The error is stored only when the network was reachable, so offline failures are
                // not stored.
                if (result.isNetworkAvailable) {
                    // store error ...
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("WishActivity - AsyncGetWishlist[doInBackground]", result.error, allParam[11], allParam[12]);
                }
                // On a hash error the server's time stamp is taken out of the error text and
                // stored, so the next request's hash uses it.
                if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
                    String timeStamp = Helper.getTimeStampFromError(result.error);
                    ((MyApplication) activity.getApplication()).setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - AsyncGetWishlist]", timeStamp);
                }
            } else if (result.response instanceof SoapObject) {
                SoapObject soapResult = (SoapObject) result.response;
                // Each successful reply carries a new time stamp, which replaces the one used for
                // the next hash.
                String timeStamp = soapResult.getPropertyAsString("TimeStamp");
                ((MyApplication) activity.getApplication()).setHashTimeStamp(timeStamp);
                Log.e("Time Stamp [AsyncGetWishlist]", timeStamp);
                hasPopup = soapResult.getPropertyAsString("HasPopup");
                SoapObject soapItemsResult = (SoapObject) soapResult.getProperty("itemsList");
                for (int i = 0; i < soapItemsResult.getPropertyCount(); i++) {
                    SoapObject pii = (SoapObject) soapItemsResult.getProperty(i);
                    // A row that fails to parse, such as a non-numeric LATITUDE or LONGITUDE, is
                    // skipped and the other rows are kept.
                    try {
                        WishlistItem item = new WishlistItem();
                        item.setID(pii.getPropertyAsString("ID"));
                        item.setRefID(pii.getPropertyAsString("REF_ID"));
                        item.setItemCategory(pii.getPropertyAsString("FK_ITEM_CATEGORY_ID"));
                        item.setLatitude(pii.getPropertyAsString("LATITUDE"));
                        item.setLongitude(pii.getPropertyAsString("LONGITUDE"));
                        // Distance from the location chosen in setLocation, computed with the
                        // haversine formula.
                        item.setDistance(Util.haversine(Double.parseDouble(pii.getPropertyAsString("LATITUDE")), Double.parseDouble(pii.getPropertyAsString("LONGITUDE")), locationInfo.getLatitude(), locationInfo.getLongitude()));
                        item.setWikiPageId(pii.getPropertyAsString("WIKI_PAGEID"));
                        item.setWikiPageUrl(pii.getPropertyAsString("WIKI_PAGE_URL"));
                        item.setWikiLang(pii.getPropertyAsString("WIKI_LANG"));
                        item.setWikiImageUrl(pii.getPropertyAsString("WIKI_IMAGE_URL"));
                        item.setWikiDirection(pii.getPropertyAsString("WIKI_DIRECTION"));
                        item.setSubject(pii.getPropertyAsString("SUBJECT"));
                        item.setBody(pii.getPropertyAsString("BODY"));
                        item.setParam(pii.getPropertyAsString("PARAMETER"));
                        item.setGooglePlaceId(pii.getPropertyAsString("GOOGLE_PLACE_ID"));
                        item.setImage(pii.getPropertyAsString("IMAGE"));
                        item.setSharedParam(pii.getPropertyAsString("SHARED_PARAM"));
                        item.setFlagDisplayAddress(pii.getPropertyAsString("FLAG_DISPLAY_ADDRESS"));
                        item.setDate(Util.formatDate(activity, pii.getPropertyAsString("DATE")));
                        item.setItemDate(Util.formatDate(activity, pii.getPropertyAsString("ITEM_DATE")));
                        item.setPostStatus(pii.getPropertyAsString("POST_STATUS"));
                        items.add(item);
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
            }
            return items;
        }
    }

    @Override
    public void PopupDialogCallBack() {
    }

    @Override
    public void addPostMenuCallBack() {
    }

    @Override
    public void deleteAllMenuCallBack() {
    }

    @Override
    public void searchMenuCallBack() {
        // Opens ListActivity with the current filter so it can show the selection; the reply
        // arrives in onActivityResult under code 160.
        Bundle b = new Bundle();
        b.putString("key_list_type", MyEnums.ListTypes.LIST_WISHLIST.toString());
        b.putString("key_list_selected", selected_type);
        Intent intent = new Intent(WishlistActivity.this, ListActivity.class);
        intent.putExtra("list_info", b);
        startActivityForResult(intent, 160);
        Util.animPage(activity);
    }

    @Override
    public void resetMenuCallBack() {
        // Clears the filter and paging, then refetches the first page, which replaces the list.
        selected_type = "0";
        batchNumber = 0;
        lastitemVisited = 0;
        getWishlist();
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
    protected void onRestart() {
        super.onRestart();
        // Hides any soft keyboard left open when the user comes back to this screen.
        Util.hideSoftKeyboard(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restore restarts the whole application rather than rebuilding this screen from saved
        // state.
        Util.restartApplication(this);
    }
}

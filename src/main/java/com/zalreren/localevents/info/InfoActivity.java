/*
 * Shows location-based wiki text in three web views (the device's language, the place's own
 * language and English) and loads further batches as the user scrolls. On start, initiateInfo
 * picks a coordinate (the device position or the saved search location), GetLocationByPosition
 * reverse-geocodes it into locationInfo, and mapProcessFinish copies the result into localInfo.
 * InfoResult then fetches the first batch of all three texts over SOAP and decides which view and
 * tab buttons are visible. Each view's scroll listener calls getMoreInfo near the bottom, and
 * MoreInfoResult appends the next batch for the tab that was current when it was created, then
 * restores the scroll offset. The per-tab end flags, batch numbers and scroll offsets are shared
 * state, reset by resetNearbyEndFlag and resetScroll whenever a new location is loaded.
 */
package com.zalreren.localevents.info;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.InboxItem;
import com.zalreren.localevents.classes.InfoItem;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.ObservableWebView;
import com.zalreren.localevents.classes.Popup;
import com.zalreren.localevents.classes.WSLocationInfo;
import com.zalreren.localevents.controls.ActionMenuFragment;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.controls.MenuFragment;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.inbox.InboxActivity;
import com.zalreren.localevents.map.MapActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implements three callback interfaces for the dialog and menu fragments. Of the callback
 * overrides near the end, only localMenuCallBack and exploreMenuCallBack act; the rest have empty
 * bodies.
 */
public class InfoActivity extends Activity
        implements ItemActionFragment.IItemAction, PopupFragment.IPopup, ActionMenuFragment.IActionMenu {

    /**
     * Identifies one of the three texts and its web view. local_device requests the device
     * locale's language, local requests the server-supplied countryLangCode, and english requests
     * "en". The value also picks the batch counter, end flag and saved scroll offset that a batch
     * request uses.
     */
    enum LocalInfoTab{
        local_device,
        local,
        english
    }

    /**
     * Read by mapProcessFinish after geocoding. With local, the new location only replaces
     * localInfo. With explore, it is first copied into the session's saved search location and
     * then from there into localInfo.
     */
    enum MapSearchType{
        local,
        explore
    }

    /**
     * Outer-instance reference used inside the anonymous listeners and AsyncTask classes, where
     * "this" would mean the inner object.
     */
    Activity activity               = InfoActivity.this;
    MyApplication appSession;

    RelativeLayout waitLayout;
    RelativeLayout mainContentLayout;

    infoJScriptInterface myinfoJScriptInterface;
    ObservableWebView wikiInfo;
    ObservableWebView wikiInfoLocal;
    ObservableWebView wikiInfoLocalDevice;
    RelativeLayout layoutInboxPendingCount;
    TextView txtAddress;
    TextView txtInboxPendingCount;
    Button btnExploreTop;
    ImageView internet;

    /**
     * Font-size table from MyApplication, keyed by FontSizes.names. Every lookup unboxes the value
     * as an int. The values are used both for widget text sizes and to replace the size
     * placeholders in the server's HTML.
     */
    Hashtable sizes;
    /**
     * Tab that a scroll-triggered batch request targets. MoreInfoResult copies it when
     * constructed, so a tab change while a request is running does not redirect that batch.
     */
    public LocalInfoTab localTab;
    Handler m_handler;

    /**
     * locationInfo receives the reverse-geocoded fields. GetLocationByPosition replaces it with a
     * fresh instance on each run, so no fields carry over from the previous location. localInfo is
     * the copy that InfoResult and MoreInfoResult send and that explore() passes to the map.
     */
    LocationInfo locationInfo   = new LocationInfo();
    LocationInfo localInfo      = new LocationInfo();

    /**
     * Accumulated HTML for each tab. Each new batch is appended, and the whole string is reloaded
     * into its web view, so the page grows with every batch.
     */
    String DeviceGeneralInfo    = "";
    String GeneralInfo          = "";
    String ENGeneralInfo        = "";

    /**
     * countryLangCode comes from InfoResult (the server's LangCode) and is sent as pLangCode for
     * local-tab batches. Until the first successful InfoResult it is empty.
     */
    String ENSharedParam        = "";
    String SharedParam          = "";
    String countryLangCode      = "";

    /**
     * True once a tab has no more batches to fetch. A flag is set when the initial nearby count is
     * below 20 or when a later batch comes back empty. It blocks both the scroll listener and
     * MoreInfoResult for that tab.
     */
    boolean DeviceGeneralInfoEnded  = false;
    boolean GeneralInfoEnded        = false;
    boolean ENGeneralInfoEnded      = false;

    /**
     * Sent as pBatchNumber and incremented only after a non-empty batch arrives. The first
     * scroll-triggered request for a tab therefore sends 1, the next sends 2, and an empty reply
     * leaves the number unchanged. resetScroll puts all three back to 1.
     */
    int DeviceBatchNo = 1;
    int GeneralBatchNo = 1;
    int ENBatchNo = 1;

    /**
     * Last scroll offset each listener recorded. jumpToY scrolls back to it after a batch reload,
     * which would otherwise return the page to the top.
     */
    int scrollHeightDevice      = 0;
    int scrollHeightGeneral     = 0;
    int scrollHeight            = 0;

    /**
     * Shared gate across all three views. A listener clears it before calling getMoreInfo, and
     * MoreInfoResult.onPostExecute sets it again. This stops repeated scroll events from starting
     * more requests while one is pending.
     */
    boolean scrollDetectStart = true;

    MapSearchType mapSearchType = MapSearchType.local;

    final int _MAX_BOUNDARY_POINTS   = 2;

    /**
     * Set when the launching intent carries key_openning_app. After the first InfoResult finishes,
     * the main menu opens once and the flag is cleared.
     */
    boolean isOpenApp = false;

    /**
     * Builds the screen and starts the first load. setTabs, setPopupMenus and setFontSize look up
     * views, so they need setContentView to have run. initiateInfo comes last because its tasks
     * later use the web views, txtAddress and the wait layouts assigned above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        appSession = (MyApplication)getApplication();

        sizes   = appSession.getFontSizes();

        // Reads the stored LocallyLanguage setting and passes it to Util.checkAppLanguage before
        // the views are configured.
        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity
                .getApplicationContext());
        Util.checkAppLanguage(this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage
                .getValue()));

        internet = (ImageView) findViewById(R.id.internet);
        waitLayout          = (RelativeLayout)findViewById(R.id.waitLayout);
        // The wait layout starts hidden. openWait and closeWait swap it with mainContentLayout for
        // every geocode, first load and batch reload.
        waitLayout.setVisibility(RelativeLayout.GONE);
        mainContentLayout   = (RelativeLayout)findViewById(R.id.mainContentLayout);

        Helper.setProgressbarColor(this);

        Button btnInbox = (Button)findViewById(R.id.btnInbox);
        // Opens the inbox with request code 190. onActivityResult refreshes the pending-count
        // badge for that code whether the inbox returns OK or CANCELED.
        btnInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.openWait(activity);
                Intent intent = new Intent(InfoActivity.this, InboxActivity.class);
                startActivityForResult(intent, 190);
                Util.animPage(activity);
                Helper.closeWait(activity);
            }
        });


        txtAddress = (TextView)findViewById(R.id.txtAddress);
        // One JavaScript bridge instance is shared by all three web views under the same name
        // "infoJS", so page scripts in any tab call the same object.
        myinfoJScriptInterface = new infoJScriptInterface(this);
        wikiInfo            = (ObservableWebView) findViewById(R.id.wikiInfo);
        wikiInfo.getSettings().setJavaScriptEnabled(true);
        wikiInfo.addJavascriptInterface(myinfoJScriptInterface, "infoJS");
        // Acts only once the view is scrolled more than 100 px. It records the offset for jumpToY
        // and checks whether the visible bottom is within 20% of a view height of the content's
        // end. Example: contentHeight 2000 at scale 1.5 gives 3000 px, and a height of 800 gives a
        // threshold of 960. A batch is requested once scrollY reaches 2040, while English still
        // has batches and no request is pending.
        wikiInfo.setOnScrollChangeListener(new ObservableWebView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(WebView v, int l, int t, int oldl, int oldt) {
                if (wikiInfo.getScrollY() > 100) {
                    int tmpScaledHeight = (int)Math.floor(wikiInfo.getContentHeight() * wikiInfo.getScale());
                    int tmpScrollY = wikiInfo.getScrollY();
                    int tmpHeight = wikiInfo.getHeight();
                    scrollHeight = tmpScrollY;

                    // load the next batch once the bottom 20% of the view is reached
                    if(((tmpScaledHeight - tmpScrollY) <= ( tmpHeight + (tmpHeight * 20 / 100) ))
                            && !ENGeneralInfoEnded && scrollDetectStart)
                    {
                        // Cleared before the request so further scroll events do nothing until
                        // MoreInfoResult.onPostExecute re-arms it. getMoreInfo fetches for
                        // whichever tab localTab names at that moment.
                        scrollDetectStart = false;
                        getMoreInfo();
                    }
                }
            }
        });

        // Same paging rule as the English view, but it saves its offset to scrollHeightGeneral and
        // stops once GeneralInfoEnded is set.
        wikiInfoLocal = (ObservableWebView) findViewById(R.id.wikiInfoLocal);
        wikiInfoLocal.getSettings().setJavaScriptEnabled(true);
        wikiInfoLocal.addJavascriptInterface(myinfoJScriptInterface, "infoJS");
        wikiInfoLocal.setOnScrollChangeListener(new ObservableWebView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(WebView v, int l, int t, int oldl, int oldt) {
                if (wikiInfoLocal.getScrollY() > 100) {
                    int tmpScaledHeight = (int)Math.floor(wikiInfoLocal.getContentHeight() * wikiInfoLocal.getScale());
                    int tmpScrollY = wikiInfoLocal.getScrollY();
                    int tmpHeight = wikiInfoLocal.getHeight();
                    scrollHeightGeneral = tmpScrollY;

                    if(((tmpScaledHeight - tmpScrollY) <= ( tmpHeight + (tmpHeight * 20 / 100) ))
                            && !GeneralInfoEnded && scrollDetectStart)
                    {
                        scrollDetectStart = false;
                        getMoreInfo();
                    }
                }
            }
        });

        // Same paging rule for the device-language view, saving its offset to scrollHeightDevice
        // and checking DeviceGeneralInfoEnded.
        wikiInfoLocalDevice = (ObservableWebView) findViewById(R.id.wikiInfoLocalDevice);
        wikiInfoLocalDevice.getSettings().setJavaScriptEnabled(true);
        wikiInfoLocalDevice.addJavascriptInterface(myinfoJScriptInterface, "infoJS");
        wikiInfoLocalDevice.setOnScrollChangeListener(new ObservableWebView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(WebView v, int l, int t, int oldl, int oldt) {
                if (wikiInfoLocalDevice.getScrollY() > 100) {
                    int tmpScaledHeight = (int)Math.floor(wikiInfoLocalDevice.getContentHeight() * wikiInfoLocalDevice.getScale());
                    int tmpScrollY = wikiInfoLocalDevice.getScrollY();
                    int tmpHeight = wikiInfoLocalDevice.getHeight();
                    scrollHeightDevice = tmpScrollY;


                    if(((tmpScaledHeight - tmpScrollY) <= ( tmpHeight + (tmpHeight * 20 / 100) ))
                            && !DeviceGeneralInfoEnded && scrollDetectStart)
                    {
                        scrollDetectStart = false;
                        getMoreInfo();
                    }
                }
            }
        });

        // Shows the menu dialog under the tag "menuBarDialog". Any fragment still registered with
        // that tag is removed in the same transaction, so only one copy exists. The Info category
        // id is passed as a string argument.
        Button btnBarMenu = (Button)findViewById(R.id.btnBarMenu);
        btnBarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogFragment.show() will take care of adding the fragment
                // in a transaction.  We also want to remove any currently showing
                // dialog, so make our own transaction and take care of that here.
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                Fragment prev = activity.getFragmentManager().findFragmentByTag("menuBarDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                // Create and show the dialog.
                DialogFragment menuFragment = MenuFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("itemCategoryID", ""+ MyEnums.ItemCategoy.Info.getValue());
                menuFragment.setArguments(bundle);

                menuFragment.show(ft, "menuBarDialog");
            }
        });

        // Shows the action menu under the tag "actionMenuDialog", with the same remove-then-show
        // transaction. The Info category id is passed so the menu can match this screen.
        Button btnActionMenu = (Button)findViewById(R.id.btnActionMenu);
        btnActionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogFragment.show() will take care of adding the fragment
                // in a transaction.  We also want to remove any currently showing
                // dialog, so make our own transaction and take care of that here.
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                Fragment prev = activity.getFragmentManager().findFragmentByTag("actionMenuDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                // Create and show the dialog.
                DialogFragment mainMenuFragment = ActionMenuFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("itemCategoryID", ""+ MyEnums.ItemCategoy.Info.getValue());
                mainMenuFragment.setArguments(bundle);
                mainMenuFragment.show(ft, "actionMenuDialog");
            }
        });

        // Sorting does not apply to this screen, so its control is hidden.
        RelativeLayout layoutSort = (RelativeLayout)findViewById(R.id.layoutSort);
        layoutSort.setVisibility(RelativeLayout.GONE);

        setTabs();
        setPopupMenus();
        setFontSize();
        initiateInfo();


        // Only one launch flag is honoured because of the else-if. key_installation_flag fetches a
        // popup for the Instalation category. key_openning_app defers opening the main menu until
        // the first info load finishes.
        Bundle extra = getIntent().getExtras();
        if(extra != null){
            if(extra.get("key_installation_flag") != null){
                Popup.AsyncGetPopup getPopup = new Popup.AsyncGetPopup(activity);
                getPopup.execute(Helper.setLogParameters(activity,
                        new String[]{"" + MyEnums.ItemCategoy.Instalation.getValue(),""}));
            }
            else if (extra.get("key_openning_app") != null){
                isOpenApp = true;
            }
        }

        // The top explore button and the action menu's explore entry both lead to explore().
        btnExploreTop = (Button)findViewById(R.id.btnExploreTop);
        btnExploreTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                explore();
            }
        });

    }

    /**
     * Waits before scrolling so the reloaded page has time to lay out up to the target offset. The
     * delay is the target height in whole hundreds times 6 ms. Example: 2540 px gives 25 * 6 = 150
     * ms, and any offset under 100 px scrolls at once. closeWait then reveals the content that
     * MoreInfoResult hid with openWait.
     */
    private void jumpToY(final ObservableWebView webView, int height){
        final int localHeight = height;

        int msWait = (localHeight / 100) * 6;

        webView.postDelayed(new Runnable() {
            @Override
            public void run(){
                webView.scrollTo(0,localHeight);
                closeWait();

                Log.e("-- localHeight 2", "" + localHeight);}
        }, msWait);
    }

    /**
     * Applies the sizes table in dip units to the header, tab buttons, menu labels and wait texts.
     * Each lookup is unboxed as an int.
     */
    private void setFontSize(){
        TextView txtInfoHeader = (TextView)findViewById(R.id.txtInfoHeader);
        TextView txtAddress = (TextView)findViewById(R.id.txtAddress);
        TextView txtWhereToGo = (TextView)findViewById(R.id.txtWhereToGo);

        Button btnLocalDevice = (Button)findViewById(R.id.btnLocalDevice);
        Button btnLocal = (Button)findViewById(R.id.btnLocal);
        Button btnEnglish = (Button)findViewById(R.id.btnEnglish);

        txtInfoHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.page_header));
        txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text_smallest));
        txtWhereToGo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text_smallest));

        btnLocalDevice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
        btnLocal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
        btnEnglish.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));

        TextView txtMainMenu = (TextView)findViewById(R.id.txtMainMenu);
        TextView txtSort = (TextView)findViewById(R.id.txtSort);
        TextView txtActionMenu = (TextView)findViewById(R.id.txtActionMenu);

        txtMainMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text_smaller));
        txtSort.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text_smaller));
        txtActionMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text_smaller));

        TextView txtWaitMessage = (TextView)findViewById(R.id.txtWaitMessage);
        TextView txtWait        = (TextView)findViewById(R.id.txtWait);

        txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text_xxlarger));
        txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text_xxlarger));

    }

    /**
     * The main-menu button opens the shared menu for the Info category.
     */
    private void setPopupMenus(){
        Button btnMainMenu = (Button)findViewById(R.id.btnMainMenu);
        btnMainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openMainMenu(activity, MyEnums.ItemCategoy.Info);
            }
        });
    }

    /**
     * Refreshes the inbox badge only when both the network check and the internet check pass.
     * AsyncGetPendingInboxCount is given the badge layout and its count text to update. Otherwise
     * the badge is hidden.
     */
    private void setInboxPendingCount(){
        RelativeLayout layoutInboxPendingCount = (RelativeLayout)findViewById(R.id.layoutInboxPendingCount);

        boolean isNetAvail = Util.isNetworkAvailable(activity);

        boolean isInternetAvail = Util.isInternetAvailable();

        if(isNetAvail && isInternetAvail){
            TextView txtInboxPendingCount = (TextView)findViewById(R.id.txtInboxPendingCount);

            InboxItem.AsyncGetPendingInboxCount getPendingCount =
                    new InboxItem.AsyncGetPendingInboxCount(InfoActivity.this,
                            layoutInboxPendingCount, txtInboxPendingCount);
            getPendingCount.execute(Helper.setLogParameters(this, new String[0]));
        }
        else{
            layoutInboxPendingCount.setVisibility(RelativeLayout.GONE);
        }
    }

    /**
     * Starts the location chain. Without a saved search LatLng, it geocodes the device's current
     * position and leaves mapSearchType as it was. With one, it geocodes the saved search point
     * and switches to explore. When a check fails, the internet test wins: if both fail, the
     * no-internet error is shown.
     */
    private void initiateInfo() {
        Util.startInternetBlink(activity, internet);

        boolean isNetAvail = Util.isNetworkAvailable(activity);

        boolean isInternetAvail = Util.isInternetAvailable();


        if(isNetAvail && isInternetAvail){
            if(appSession.getMySearchLocationInfo().getLatLng() == null)
            {
                LocationFinder templocation = new LocationFinder(activity);

                GetLocationByPosition google = new GetLocationByPosition();
                google.execute(
                        templocation.getLocationInfo().getLatitude() + "",
                        templocation.getLocationInfo().getLongitude() + "");

            }
            else
            {
                mapSearchType = MapSearchType.explore;

                GetLocationByPosition google = new GetLocationByPosition();
                google.execute(
                        appSession.getMySearchLocationInfo().getLatitude() + "",
                        appSession.getMySearchLocationInfo().getLongitude() + "");
            }

        }
        else if(!isInternetAvail)
        {
            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
        }
        else if(!isNetAvail)
        {
            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());

        }

    }

    /**
     * Reacts to the screens this activity starts. Code 50 comes from explore() and carries the
     * chosen map point in the "post_location" bundle. Code 190 comes from the inbox. Codes 140 and
     * 150 reload info, and 105 hands over to the parent login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            if(requestCode == 50){

                // Switches to explore mode and the local view before the new location is geocoded.
                // InfoResult later recomputes which view and tab are shown.
                mapSearchType = MapSearchType.explore;
                localTab = LocalInfoTab.local;
                wikiInfoLocal.setVisibility(WebView.VISIBLE);
                wikiInfo.setVisibility(WebView.GONE);

                resetNearbyEndFlag();

                Bundle mapBundle = (Bundle) data.getExtras().get("post_location");

                GetLocationByPosition google = new GetLocationByPosition();
                google.execute(
                        mapBundle.getDouble("Key_Latitude") + "",
                        mapBundle.getDouble("Key_Longitude") + "");

                // Runs right after execute, on the main thread. The task's onPostExecute cannot
                // run before this method returns, so offsets and batch numbers are zeroed before
                // the new location's results arrive.
                resetScroll();
            }
            else if (requestCode == 140){
                // Clears the end flags and reloads through initiateInfo, which prefers the saved
                // search location when one is set.
                resetNearbyEndFlag();
                initiateInfo();
            }
            else if (requestCode == 150){
                resetNearbyEndFlag();
                initiateInfo();
            }
            else if (requestCode == 105){
                // Hands over to Helper.goToParentLogin with the Info category id.
                Helper.goToParentLogin(activity,
                        "" + MyEnums.ItemCategoy.Info.getValue());
            }
            else if (requestCode == 190){
                setInboxPendingCount();
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            if(requestCode == 190){
                setInboxPendingCount();
            }
        }
    }

    /**
     * Re-enables scroll paging for all three tabs. It is called before any new location is
     * fetched, because a tab that ended for the old place may have more batches for the new one.
     */
    private void resetNearbyEndFlag(){
        DeviceGeneralInfoEnded  = false;
        GeneralInfoEnded        = false;
        ENGeneralInfoEnded      = false;
    }

    /**
     * Wires the tab buttons. Each one shows its own view, hides the other two views, hides itself
     * and offers the English button. Leaving English offers the device-language button when that
     * text exists, otherwise the local one, so only one alternative is shown from the English
     * view.
     */
    private void setTabs(){
        localTab = LocalInfoTab.local;

        final Button btnLocalDevice = (Button)findViewById(R.id.btnLocalDevice);
        final Button btnLocal = (Button)findViewById(R.id.btnLocal);
        final Button btnEnglish = (Button)findViewById(R.id.btnEnglish);

        btnLocalDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                localTab = LocalInfoTab.local_device;
                wikiInfoLocalDevice.setVisibility(WebView.VISIBLE);
                wikiInfoLocal.setVisibility(WebView.GONE);
                wikiInfo.setVisibility(WebView.GONE);
                btnLocalDevice.setVisibility(Button.GONE);
                btnEnglish.setVisibility(Button.VISIBLE);
            }
        });

        btnLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                localTab = LocalInfoTab.local;
                wikiInfoLocalDevice.setVisibility(WebView.GONE);
                wikiInfoLocal.setVisibility(WebView.VISIBLE);
                wikiInfo.setVisibility(WebView.GONE);
                btnLocal.setVisibility(Button.GONE);
                btnEnglish.setVisibility(Button.VISIBLE);
            }
        });

        btnEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                localTab = LocalInfoTab.english;
                wikiInfoLocalDevice.setVisibility(WebView.GONE);
                wikiInfoLocal.setVisibility(WebView.GONE);
                wikiInfo.setVisibility(WebView.VISIBLE);
                btnEnglish.setVisibility(Button.GONE);
                if (DeviceGeneralInfo.trim().length() > 0){
                    btnLocalDevice.setVisibility(Button.VISIBLE);
                }
                else if (GeneralInfo.trim().length() > 0){
                    btnLocal.setVisibility(Button.VISIBLE);
                }
            }
        });
    }

    /**
     * Reports every options item as handled without acting on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }

    /**
     * Called from GetLocationByPosition.onPostExecute once setAddress has filled locationInfo.
     * Both paths end in getInfo(LocationInfo), which copies the chosen location into localInfo for
     * the SOAP requests.
     */
    public void mapProcessFinish(){
        switch (mapSearchType) {
            case local:
                getInfo(locationInfo);
                break;
            case explore:
                // Explore mode stores the geocoded point as the session's search location, so
                // initiateInfo and explore() reuse it later.
                locationInfo.copyTo(appSession.getMySearchLocationInfo());
                getInfo(appSession.getMySearchLocationInfo());
                break;
            default:
                getInfo();
                break;
        }
    }

    /**
     * Like initiateInfo, but it always geocodes the device's current position. It clears the end
     * flags first so every tab can page again. Error precedence is the same: a missing internet
     * connection is reported before disabled location.
     */
    private void getLocalInfo(){

        boolean isNetAvail = Util.isNetworkAvailable(activity);

        boolean isInternetAvail = Util.isInternetAvailable();


        if(isNetAvail && isInternetAvail){
            resetNearbyEndFlag();

            LocationFinder templocation = new LocationFinder(activity);

            GetLocationByPosition google = new GetLocationByPosition();
            google.execute(
                    templocation.getLocationInfo().getLatitude() + "",
                    templocation.getLocationInfo().getLongitude() + "");

        }
        else if(!isInternetAvail)
        {
            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
        }
        else if(!isNetAvail)
        {
            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
        }
    }

    /**
     * localInfo is what InfoResult.doInBackground reads for coordinates, address and the infos
     * string. It must be updated before the task starts.
     */
    private void getInfo(LocationInfo location){
        location.copyTo(localInfo);
        getInfo();
    }

    /**
     * Starts the first-batch request after both connectivity checks. Helper.setLogParameters
     * supplies the log values that doInBackground reads as params[0] to params[13]. An empty array
     * is reported as a location error and no request is sent.
     */
    private void getInfo(){
        boolean isNetAvail = Util.isNetworkAvailable(activity);

        boolean isInternetAvail = Util.isInternetAvailable();


        if(isNetAvail && isInternetAvail)
        {
            String[] allParams = Helper.setLogParameters(activity, null);

            if(allParams.length < 1){
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
            }
            else{
                InfoResult infoList =
                        new InfoResult();
                infoList.execute(allParams);
            }

        }
        else if(!isInternetAvail)
        {
            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
        }
        else if(!isNetAvail)
        {
            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
        }
    }

    /**
     * Same checks and parameters as getInfo, but it starts MoreInfoResult to fetch one further
     * batch for the current tab.
     */
    private void getMoreInfo(){
        boolean isNetAvail = Util.isNetworkAvailable(activity);

        boolean isInternetAvail = Util.isInternetAvailable();


        if(isNetAvail && isInternetAvail)
        {
            String[] allParams = Helper.setLogParameters(activity, null);

            if(allParams.length < 1){
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
            }
            else{
                MoreInfoResult moreResult =
                        new MoreInfoResult();
                moreResult.execute(allParams);
            }
        }
        else if(!isInternetAvail)
        {
            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
        }
        else if(!isNetAvail)
        {
            ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
        }
    }

    /**
     * Fetches one further batch for a single tab and appends it. requestTab is fixed when
     * getMoreInfo constructs the task. That one value selects the language code, batch number,
     * accumulated string, end flag and web view used on both threads.
     */
    private class MoreInfoResult extends AsyncTask<String, Integer, String> {
        final LocalInfoTab requestTab = localTab;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Re-arms scroll detection first, so paging can resume even when the reply is an error. An
         * error marker goes to ErrorFactory instead of being rendered. Any exception in the rest
         * of the body is swallowed, leaving the tab as it was.
         */
        @Override
        protected void onPostExecute(String result) {
            try{
                scrollDetectStart = true;
                if((result.trim().indexOf("ZALREREN_ERROR_HASH") > -1) ||
                        (result.trim().indexOf("ZALREREN_E07_SERVER_ERROR") > -1)){
                    ErrorFactory.fetchError(activity, result.trim());
                }
                else{
                    // Replaces the server's font-size placeholders with this device's configured
                    // sizes before the HTML is appended. These are the same four replacements
                    // InfoResult applies to the first batch.
                    result = result
                            .replace(Helper._WIKI_SMALLER_FONT_SIZE,
                                    "" + sizes.get(FontSizes.names.htmlWikiSmallerSize))
                            .replace(Helper._WIKI_SMALL_FONT_SIZE,
                                    "" + sizes.get(FontSizes.names.htmlWikiSmallSize))
                            .replace(Helper._WIKI_LARGE_FONT_SIZE,
                                    "" + sizes.get(FontSizes.names.htmlWikiLargeSize))
                            .replace(Helper._WIKI_LARGER_FONT_SIZE,
                                    "" + sizes.get(FontSizes.names.htmlWikiLargerSize));

                    // Dispatches on the tab fixed at creation. english falls to the default
                    // branch.
                    switch (requestTab){

                        case local_device:

                            // A tab already marked as ended ignores late replies. A non-empty
                            // batch shows the wait layout, advances the batch number for the next
                            // request and reloads the whole accumulated HTML.
                            // Helper._WEB_IMAGE_FOLDER is the base URL, so relative image paths
                            // resolve against it.
                            if (!DeviceGeneralInfoEnded){
                                if (result.trim().length() > 0){
                                    openWait();
                                    DeviceBatchNo++;
                                    DeviceGeneralInfo += result;
                                    wikiInfoLocalDevice.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, DeviceGeneralInfo, "text/html", "utf-8", null);

                                    // restore the scroll position once the reloaded page is complete
                                    wikiInfoLocalDevice.setWebChromeClient(new WebChromeClient() {

                                        @Override
                                        public void onProgressChanged(WebView view, int newProgress) {

                                            if (view.getProgress() == 100) {
                                                jumpToY(wikiInfoLocalDevice, scrollHeightDevice);
                                            }

                                        }

                                    });
                                }
                                else {
                                    // An empty batch means no more content for this tab, so its
                                    // scroll listener stops requesting.
                                    DeviceGeneralInfoEnded = true;
                                }
                            }
                            break;
                        case local:
                            // Same append, reload and restore sequence for the local-language
                            // view, using GeneralBatchNo and scrollHeightGeneral.
                            if (!GeneralInfoEnded){
                                if (result.trim().length() > 0){
                                    openWait();
                                    GeneralBatchNo++;
                                    GeneralInfo += result;
                                    wikiInfoLocal.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, GeneralInfo, "text/html", "utf-8", null);

                                    wikiInfoLocal.setWebChromeClient(new WebChromeClient() {

                                        @Override
                                        public void onProgressChanged(WebView view, int newProgress) {

                                            if (view.getProgress() == 100) {
                                                jumpToY(wikiInfoLocal, scrollHeightGeneral);
                                            }

                                        }

                                    });
                                }
                                else {
                                    GeneralInfoEnded = true;
                                }
                            }
                            break;
                        default:
                            // Same sequence for the English view, using ENBatchNo and
                            // scrollHeight.
                            if (!ENGeneralInfoEnded){
                                if (result.trim().length() > 0){
                                    openWait();
                                    ENBatchNo++;
                                    ENGeneralInfo += result;
                                    wikiInfo.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, ENGeneralInfo, "text/html", "utf-8", null);

                                    wikiInfo.setWebChromeClient(new WebChromeClient() {

                                        @Override
                                        public void onProgressChanged(WebView view, int newProgress) {

                                            if (view.getProgress() == 100) {
                                                jumpToY(wikiInfo, scrollHeight);
                                            }

                                        }

                                    });
                                }
                                else {
                                    ENGeneralInfoEnded = true;
                                }
                            }
                            break;
                    }

                }
            }
            catch (Exception ex){
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
        }

        /**
         * Runs off the main thread and returns either the batch HTML from the reply's Message or
         * an error code string. The pHash digest is keyed by the session key and built from the
         * user's email, guid and the last server timestamp. Anonymous users send empty strings for
         * the first two, so the timestamp must be kept current between calls.
         */
        @Override
        protected String doInBackground(String... params) {
            SoapCall call = new SoapCall("GetMoreInfoByBatch_V1_215"
                    , Helper.URL_INFO, activity.getBaseContext());

            SoapObject request = call.GetSoapObject();
            if (appSession.isLoggedIn()){
                request.addProperty("pUsername",  appSession.getUser_2().getEmail());
                request.addProperty("pGuid",  appSession.getUser_2().getGuid());
                request.addProperty("pHash",  Cryptography.hmacMD5Digest(appSession.getKey(),
                        Cryptography.getMessage(new String[]{appSession.getUser_2().getEmail(),
                                appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
            }
            else {
                request.addProperty("pUsername", "");
                request.addProperty("pGuid", "");
                request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(),
                        Cryptography.getMessage(new String[]{"", "", appSession.getHashTimeStamp()})));
            }

            // English always asks for "en" and the device tab asks for the default locale's
            // language. The local tab uses the code the first load returned, which is empty if
            // InfoResult has not succeeded.
            if (requestTab == LocalInfoTab.english){
                request.addProperty("pLangCode", "en");
            }
            else if (requestTab == LocalInfoTab.local_device){
                request.addProperty("pLangCode", Locale.getDefault().getLanguage());
            }
            else {
                request.addProperty("pLangCode", countryLangCode);
            }
            request.addProperty("pLat",  localInfo.getLatitude() + "");
            request.addProperty("pLng",  localInfo.getLongitude() + "");

            // Each tab pages independently, so the batch number comes from the counter of the tab
            // fixed at creation.
            switch(requestTab){
                case local_device:
                    request.addProperty("pBatchNumber",  DeviceBatchNo + "");
                    break;
                case local:
                    request.addProperty("pBatchNumber",  GeneralBatchNo + "");
                    break;
                default:
                    request.addProperty("pBatchNumber",  ENBatchNo + "");
                    break;
            }

            request.addProperty("pMetricType",  Integer.valueOf(appSession.getMetricSystem()));

            // Log fields follow the fixed order of the array from Helper.setLogParameters. Indexes
            // 11 and 12 also go to the error log as coordinates.
            request.addProperty("pMachineKey",  params[0]);
            request.addProperty("pLogCountry",  params[1]);
            request.addProperty("pLogProvince",  params[2]);
            request.addProperty("pLogCity",  params[3]);
            request.addProperty("pLogSubLocality",  params[4]);
            request.addProperty("pLogFeatureName",  params[5]);
            request.addProperty("pLogPremises",  params[6]);
            request.addProperty("pLogSubAdminArea",  params[7]);
            request.addProperty("pLogThoroughfare",  params[8]);
            request.addProperty("pLogSubThoroughfare",  params[9]);
            request.addProperty("pLogPostalCode",  params[10]);
            request.addProperty("pLogLat",  params[11]);
            request.addProperty("pLogLng",  params[12]);
            request.addProperty("pLogCountryCode",  params[13]);

            // The response has three outcomes: a null response (a network or server failure, with
            // text in result.error), a SoapObject (success), or any other type, which is treated
            // as a server error.
            SoapCall.SoapResponse result = call.InvokeMethod(request);

            String info = "";
            // Failures are recorded in the local error table only when the network was available.
            // A hash error carries a fresh server timestamp, which is stored so the next pHash is
            // built from it, and the hash marker is returned. Anything else returns the
            // server-error marker.
            if (result.response == null){
                if (result.isNetworkAvailable){
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("InfoActivity - InfoResult[doInBackground]", result.error,
                            params[11], params[12]);
                }
                if(result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1){
                    String timeStamp = Helper.getTimeStampFromError(result.error);
                    appSession.setHashTimeStamp(timeStamp);

                    Log.e("Time Stamp [Error - MoreInfoResult]", timeStamp);
                    info = Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString();
                }
                else{
                    info = Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString();
                }
            }
            else if (result.response instanceof SoapObject){
                SoapObject response = (SoapObject) result.response;

                // Every successful reply updates the session timestamp used by the next pHash.
                String timeStamp = response.getPrimitivePropertyAsString("TimeStamp");
                appSession.setHashTimeStamp(timeStamp);

                Log.e("Time Stamp [MoreInfoResult]", timeStamp);

                info = response.getPrimitivePropertyAsString("Message").toString();
            }
            else{
                info = Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString();
            }
            return info;
        }
    }

    /**
     * Returns all three tabs to the top and to batch 1. It is called on every new location:
     * InfoResult.onPreExecute, the map result and localMenuCallBack.
     */
    private void resetScroll(){
        scrollHeight        = 0;
        scrollHeightDevice  = 0;
        scrollHeightGeneral = 0;

        DeviceBatchNo       = 1;
        GeneralBatchNo      = 1;
        ENBatchNo           = 1;
    }

    /**
     * Fetches the first batch of all three texts for localInfo and sets up the tabs. It runs once
     * per new location, via mapProcessFinish.
     */
    private class InfoResult extends AsyncTask<String, Integer, InfoItem> {

        RelativeLayout mainContentLayout = (RelativeLayout)findViewById(R.id.mainContentLayout);
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes values set in the
         * background step visible to onPostExecute.
         */
        int pendingInboxCount = 0;

        /**
         * Shows the wait layout and the geocoded address line before the request. It resets scroll
         * state so the new texts start at the top and page from batch 1.
         */
        @Override
        protected void onPreExecute() {
            openWait();
            txtAddress.setText(locationInfo.getAddressSingleLine());
            resetScroll();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * An empty error means success. All three texts are stored with sizes substituted, English
         * is always loaded, and then a cascade of rules chooses the visible view and tab buttons.
         * Later rules override earlier ones. Example: no device text, local text present,
         * ENPrimaryLanguage false, UI language not English. The result is the local view with only
         * the English button visible, and localTab = local.
         */
        @Override
        protected void onPostExecute(final InfoItem result) {
            try{
                if (result.getError().trim().length() == 0){
                    appSession.setHashTimeStamp(result.getTimeStamp());
                    Log.e("Time Stamp [InfoResult]", result.getTimeStamp());

                    // Default before the rules below. It stays english only when neither local
                    // text exists or the server marks English as primary.
                    localTab = LocalInfoTab.english;

                    DeviceGeneralInfo = result.getLocalDeviceGeneralInfo()
                            .replace(Helper._WIKI_SMALLER_FONT_SIZE,
                                    "" + sizes.get(FontSizes.names.htmlWikiSmallerSize))
                            .replace(Helper._WIKI_SMALL_FONT_SIZE,
                                    "" + sizes.get(FontSizes.names.htmlWikiSmallSize))
                            .replace(Helper._WIKI_LARGE_FONT_SIZE,
                                    "" + sizes.get(FontSizes.names.htmlWikiLargeSize))
                            .replace(Helper._WIKI_LARGER_FONT_SIZE,
                                    "" + sizes.get(FontSizes.names.htmlWikiLargerSize));
                    GeneralInfo = result.getLocalGeneralInfo()
                            .replace(Helper._WIKI_SMALLER_FONT_SIZE,
                                    "" + sizes.get(FontSizes.names.htmlWikiSmallerSize))
                            .replace(Helper._WIKI_SMALL_FONT_SIZE,
                                    "" + sizes.get(FontSizes.names.htmlWikiSmallSize))
                            .replace(Helper._WIKI_LARGE_FONT_SIZE,
                                    "" + sizes.get(FontSizes.names.htmlWikiLargeSize))
                            .replace(Helper._WIKI_LARGER_FONT_SIZE,
                                    "" + sizes.get(FontSizes.names.htmlWikiLargerSize));
                    ENGeneralInfo = result.getENGeneralInfo()
                            .replace(Helper._WIKI_SMALLER_FONT_SIZE,
                                    "" + sizes.get(FontSizes.names.htmlWikiSmallerSize))
                            .replace(Helper._WIKI_SMALL_FONT_SIZE,
                                    "" + sizes.get(FontSizes.names.htmlWikiSmallSize))
                            .replace(Helper._WIKI_LARGE_FONT_SIZE,
                                    "" + sizes.get(FontSizes.names.htmlWikiLargeSize))
                            .replace(Helper._WIKI_LARGER_FONT_SIZE,
                                    "" + sizes.get(FontSizes.names.htmlWikiLargerSize));

                    ENSharedParam = result.getENSharedParam();
                    SharedParam = result.getSharedParam();

                    // A count below 20 marks English as finished, so scrolling never asks for a
                    // second English batch. For example, 12 sets the flag, while 20 leaves paging
                    // enabled.
                    if (result.getENNearbyCount() < 20){
                        ENGeneralInfoEnded = true;
                    }

                    // Stored for later local-tab batch requests, which send it as pLangCode.
                    countryLangCode = result.getLocalLangCode();

                    wikiInfo.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, ENGeneralInfo, "text/html", "utf-8", null);

                    final Button btnEnglish = (Button)findViewById(R.id.btnEnglish);
                    final Button btnLocal = (Button)findViewById(R.id.btnLocal);
                    final Button btnLocalDevice = (Button)findViewById(R.id.btnLocalDevice);

                    // All tab buttons start hidden. The rules below reveal only the ones that
                    // apply.
                    btnEnglish.setVisibility(Button.GONE);
                    btnLocal.setVisibility(Button.GONE);
                    btnLocalDevice.setVisibility(Button.GONE);

                    // Device-language text takes priority as the first view. Only the English
                    // button is offered, and the device button is labelled with the server's
                    // description for later use from the English view.
                    if (DeviceGeneralInfo.trim().length() > 0){
                        localTab = LocalInfoTab.local_device;
                        wikiInfoLocalDevice.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, DeviceGeneralInfo
                                , "text/html", "utf-8", null);
                        wikiInfoLocalDevice.setVisibility(WebView.VISIBLE);
                        wikiInfoLocal.setVisibility(WebView.GONE);
                        btnEnglish.setVisibility(Button.VISIBLE);
                        btnLocalDevice.setVisibility(Button.GONE);
                        btnLocalDevice.setText(result.getDeviceLangDesc());

                        if (result.getDeviceNearbyCount() < 20){
                            DeviceGeneralInfoEnded = true;
                        }
                    }
                    else{
                        wikiInfoLocalDevice.setVisibility(WebView.GONE);
                        btnLocalDevice.setVisibility(Button.GONE);
                    }

                    // Local text is shown first only when there is no device text. Otherwise it
                    // stays hidden, with its button offered as an alternative. It follows the same
                    // below-20 rule for ending paging.
                    if (GeneralInfo.trim().length() > 0){
                        wikiInfoLocal.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, GeneralInfo
                                , "text/html", "utf-8", null);
                        if (DeviceGeneralInfo.trim().length() == 0){
                            localTab = LocalInfoTab.local;
                            wikiInfoLocal.setVisibility(WebView.VISIBLE);
                            btnEnglish.setVisibility(Button.VISIBLE);
                            btnLocal.setVisibility(Button.GONE);
                        }
                        else{
                            wikiInfoLocal.setVisibility(WebView.GONE);
                            btnEnglish.setVisibility(Button.GONE);
                            btnLocal.setVisibility(Button.VISIBLE);
                        }
                        btnLocal.setText(result.getLocalLangDesc());

                        if (result.getGeneralNearbyCount() < 20){
                            GeneralInfoEnded = true;
                        }
                    }
                    else{
                        wikiInfoLocal.setVisibility(WebView.GONE);
                        btnLocal.setVisibility(Button.GONE);
                    }

                    // With neither local text, the English view is the only content and no switch
                    // button is needed.
                    if (DeviceGeneralInfo.trim().length() == 0 && GeneralInfo.trim().length() == 0){
                        wikiInfo.setVisibility(WebView.VISIBLE);
                        btnEnglish.setVisibility(Button.GONE);
                    }

                    // When the app's UI language is English, the English view is shown. The device
                    // button is offered if device text exists, otherwise the local button.
                    // localTab is not changed here.
                    if (activity.getResources().getConfiguration().locale.getLanguage()
                            .compareToIgnoreCase("en") == 0){
                        wikiInfo.setVisibility(WebView.VISIBLE);
                        btnEnglish.setVisibility(Button.GONE);
                        if (DeviceGeneralInfo.trim().length() > 0){
                            wikiInfoLocalDevice.setVisibility(WebView.GONE);
                            btnLocalDevice.setVisibility(Button.VISIBLE);
                        }
                        else{
                            wikiInfoLocal.setVisibility(WebView.GONE);
                            btnLocal.setVisibility(Button.VISIBLE);
                        }
                    }

                    // The server's ENPrimaryLanguage flag overrides everything before it. English
                    // is shown and becomes localTab, with the device button offered if device text
                    // exists, otherwise the local one.
                    if (result.getEnPrimaryLanguage()){
                        localTab = LocalInfoTab.english;
                        wikiInfo.setVisibility(WebView.VISIBLE);
                        wikiInfoLocal.setVisibility(WebView.GONE);
                        wikiInfoLocalDevice.setVisibility(WebView.GONE);
                        btnEnglish.setVisibility(Button.GONE);
                        if (GeneralInfo.trim().length() > 0){
                            btnLocal.setVisibility(Button.GONE);
                        }
                        if (DeviceGeneralInfo.trim().length() > 0){
                            btnLocalDevice.setVisibility(Button.VISIBLE);
                        }
                        else if (GeneralInfo.trim().length() > 0){
                            btnLocal.setVisibility(Button.VISIBLE);
                        }
                    }


                    // Connectivity is checked again because the popup fetch makes its own request.
                    // A HasPopup value that does not parse as an integer throws and is reported
                    // below as a server error.
                    boolean isNetAvail = Util.isNetworkAvailable(activity);

                    boolean isInternetAvail = Util.isInternetAvailable();

                    RelativeLayout layoutInboxPendingCount = (RelativeLayout)findViewById(R.id.layoutInboxPendingCount);

                    if(isNetAvail && isInternetAvail){

                        if(Integer.parseInt(result.hasPopup()) == 1){
                            Popup.AsyncGetPopup getPopup = new Popup.AsyncGetPopup(activity);
                            getPopup.execute(Helper.setLogParameters(activity,
                                    new String[]{"" + MyEnums.ItemCategoy.Info.getValue(),""}));
                        }

                        TextView txtInboxPendingCount = (TextView)findViewById(R.id.txtInboxPendingCount);
                        // Shows the pending-inbox count returned with this reply, so no separate
                        // count request is needed on first load.
                        InboxItem.setPendingInbox(layoutInboxPendingCount,
                                txtInboxPendingCount, pendingInboxCount);
                    }
                    else{
                        layoutInboxPendingCount.setVisibility(RelativeLayout.GONE);
                    }
                }
                else{
                    // A hash failure stores the timestamp parsed from the error text, so the next
                    // request's pHash uses it, then shows the hash error. Any other failure shows
                    // the generic server error.
                    if((result.getError().trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1)){
                        appSession.setHashTimeStamp(Helper.getTimeStampFromError(result.getError()));

                        Log.e("Time Stamp [Error - InfoResult]", result.getTimeStamp());
                        ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString());
                    }
                    else{
                        ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
                    }
                }
            }
            catch (Exception ex){
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
            }


            // The wait layout is always closed, whether the load succeeded or failed. The deferred
            // main-menu open from a key_openning_app launch happens here, once, after the first
            // load.
            closeWait();
            if(isOpenApp){
                Util.openMainMenu(activity, MyEnums.ItemCategoy.Info);
                isOpenApp = false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Builds the GetGeneralInfo_V1_215 request from localInfo and the session, and maps the
         * reply into an InfoItem. Failures are reported through the item's error text rather than
         * by throwing.
         */
        @Override
        protected InfoItem doInBackground(String... params) {
            SoapCall call = new SoapCall("GetGeneralInfo_V1_215"
                    , Helper.URL_INFO, activity.getBaseContext());

            SoapObject request = call.GetSoapObject();

            Cryptography.getMessage(new String[]{"", "", appSession.getHashTimeStamp()});

            // Same credential and pHash rules as MoreInfoResult: email, guid and the last server
            // timestamp for a logged-in user, empty strings otherwise.
            if (appSession.isLoggedIn()){
                request.addProperty("pUsername",  appSession.getUser_2().getEmail());
                request.addProperty("pGuid",  appSession.getUser_2().getGuid());
                request.addProperty("pHash",  Cryptography.hmacMD5Digest(appSession.getKey(),
                        Cryptography.getMessage(new String[]{appSession.getUser_2().getEmail(),
                                appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
            }
            else {
                request.addProperty("pUsername", "");
                request.addProperty("pGuid", "");
                request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(),
                        Cryptography.getMessage(new String[]{"", "", appSession.getHashTimeStamp()})));
            }

            // Sends the structured location as the string from WSLocationInfo, plus the device's
            // language, coordinates and full address. The server uses these to return the texts
            // for all three tabs at once.
            request.addProperty("infos",  new WSLocationInfo(localInfo).getString());
            request.addProperty("pDeviceLangCode",  Locale.getDefault().getLanguage());
            request.addProperty("pLat",  localInfo.getLatitude() + "");
            request.addProperty("pLng",  localInfo.getLongitude() + "");

            request.addProperty("pFullAddress", localInfo.getAddress() + "");

            request.addProperty("pMetricType",  Integer.valueOf(appSession.getMetricSystem()));

            request.addProperty("pMachineKey",  params[0]);
            request.addProperty("pLogCountry",  params[1]);
            request.addProperty("pLogProvince",  params[2]);
            request.addProperty("pLogCity",  params[3]);
            request.addProperty("pLogSubLocality",  params[4]);
            request.addProperty("pLogFeatureName",  params[5]);
            request.addProperty("pLogPremises",  params[6]);
            request.addProperty("pLogSubAdminArea",  params[7]);
            request.addProperty("pLogThoroughfare",  params[8]);
            request.addProperty("pLogSubThoroughfare",  params[9]);
            request.addProperty("pLogPostalCode",  params[10]);
            request.addProperty("pLogLat",  params[11]);
            request.addProperty("pLogLng",  params[12]);
            request.addProperty("pLogCountryCode",  params[13]);

            SoapCall.SoapResponse result = call.InvokeMethod(request);

            InfoItem infoItem = new InfoItem();

            // A null response copies the call's error text into the item. onPostExecute then
            // decides between the hash error and the server error from that text.
            if (result.response == null){
                if (result.isNetworkAvailable){
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("InfoActivity - InfoResult[doInBackground]", result.error,
                            params[11], params[12]);
                }
                infoItem.setError(result.error);
            }
            else if (result.response instanceof SoapObject){
                SoapObject response = (SoapObject) result.response;

                // All fields are read in one try block. A missing property or an unparseable count
                // replaces the whole result with the server-error code, so the UI is never given a
                // partial item.
                try{
                    pendingInboxCount = Integer
                            .parseInt(response.getPropertyAsString("PendingInboxCount"));

                    infoItem.setENGeneralInfo(
                            response.getPrimitivePropertyAsString("ENGeneralInfo"));
                    infoItem.setLocalGeneralInfo(
                            response.getPrimitivePropertyAsString("GeneralInfo"));
                    infoItem.setLocalDeviceGeneralInfo(
                            response.getPrimitivePropertyAsString("DeviceGeneralInfo"));
                    infoItem.setDeviceLangDesc(
                            response.getPrimitivePropertyAsString("DeviceLangDesc"));
                    infoItem.setDeviceLangCode(
                            response.getPrimitivePropertyAsString("DeviceLangCode"));
                    infoItem.setLocalLangDesc(
                            response.getPrimitivePropertyAsString("LangDesc"));
                    infoItem.setLocalLangCode(
                            response.getPrimitivePropertyAsString("LangCode"));

                    infoItem.setEnPrimaryLanguage(Boolean.parseBoolean(
                            response.getPrimitivePropertyAsString("ENPrimaryLanguage")));

                    infoItem.setDeviceNearbyCount(Integer.parseInt((
                            response.getPrimitiveProperty("DeviceNearbyCount")).toString()));
                    infoItem.setGeneralNearbyCount(Integer.parseInt((
                            response.getPrimitiveProperty("GeneralNearbyCount")).toString()));
                    infoItem.setENNearbyCount(Integer.parseInt((
                            response.getPrimitiveProperty("ENNearbyCount")).toString()));

                    infoItem.setENSharedParam(
                            response.getPrimitiveProperty("ENSharedParam").toString());
                    infoItem.setSharedParam(
                            response.getPrimitiveProperty("SharedParam").toString());
                    infoItem.setTimeStamp(
                            response.getPrimitiveProperty("TimeStamp").toString());

                    infoItem.setPopupFlag(
                            response.getPrimitiveProperty("HasPopup").toString());

                }
                catch (Exception ex){
                    infoItem.setError(Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
                }
            }

            return infoItem;
        }
    }

  /**
   * Reverse-geocodes a latitude and longitude in the background. On the main thread it fills
   * locationInfo through setAddress and continues the chain with mapProcessFinish. The wait layout
   * opened here stays up until InfoResult closes it.
   */
  private class GetLocationByPosition extends AsyncTask<String, Integer, String> {
      @Override
      protected void onPreExecute() {
          openWait();
      }

      @Override
      protected void onCancelled() {
          super.onCancelled();
      }

      @Override
      protected void onPostExecute(String result) {
          setAddress(result);

          mapProcessFinish();
      }

      @Override
      protected void onProgressUpdate(Integer... values) {
          super.onProgressUpdate(values);
      }

      /**
       * Returns the raw XML reply, or "" on any failure. In the failure case setAddress parses
       * nothing, but mapProcessFinish still runs with the coordinates set below.
       */
      @Override
      protected String doInBackground(String... params) {
          String response = "";
          HttpURLConnection con = null;
          BufferedReader in = null;
          try {
              // A fresh LocationInfo holding only the requested coordinates is created before the
              // request. Even when geocoding fails, the next step sends the correct latitude and
              // longitude.
              locationInfo = new LocationInfo();
              locationInfo.setLatitude(Double.parseDouble(params[0]));
              locationInfo.setLongitude(Double.parseDouble(params[1]));

              // The coordinates are inserted exactly as passed, as text produced from the doubles.
              String url=Helper.GOOGLE_API_URL + "/maps/api/geocode/xml?latlng="
                      + params[0] + "," + params[1] + "&sensor=false";
              URL obj = new URL(url);
              con = (HttpURLConnection) obj.openConnection();

              con.setRequestMethod("GET");

              // getResponseCode sends the request. For an error status, HttpURLConnection's
              // getInputStream throws, and the catch turns that into an empty response.
              con.getResponseCode();

              in = new BufferedReader(
                      new InputStreamReader(con.getInputStream()));
              String inputLine;
              StringBuffer finalResponse = new StringBuffer();

              // readLine drops line breaks, so the XML is joined into one line, which the parser
              // accepts.
              while ((inputLine = in.readLine()) != null) {
                  finalResponse.append(inputLine);
              }
              in.close();

              response = finalResponse.toString();
          }
          catch (Exception ex){

          } finally {
              if (in != null) {
                  try { in.close(); } catch (Exception e) { }
              }
              if (con != null) {
                  con.disconnect();
              }
          }
          return response;
      }
  }

  /**
   * Parses the geocoder XML into locationInfo's address fields. DOCTYPE declarations and entity
   * expansion are switched off for the parser. A reply that fails to parse leaves doc null, so
   * nothing is set and the route keeps whatever value the fresh LocationInfo had.
   */
  private void setAddress(String xml){
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Block DOCTYPE declarations and entity expansion in the geocoder response
      try {
          dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      } catch (ParserConfigurationException e) {
      }
      dbf.setExpandEntityReferences(false);
      DocumentBuilder db = null;
      try {
          db = dbf.newDocumentBuilder();
      } catch (ParserConfigurationException e) {
      }
      Document doc = null;
      try {
          doc = db.parse(new InputSource(new StringReader(xml)));
      } catch (SAXException | IOException e) {
      }

      if(doc != null){
          doc.getDocumentElement().normalize();

          // Only a reply whose first status element reads OK, in any case, is mined for addresses.
          if (doc.getElementsByTagName("status").item(0).getTextContent().compareToIgnoreCase("OK")==0){

              NodeList nodeList = doc.getElementsByTagName("result");

              // Walks every result, not just the first. Components from later results overwrite
              // fields set by earlier ones, except the formatted address, which comes only from
              // the first result.
              for (int i = 0; i < nodeList.getLength(); i++) {
                  Node resultNode=nodeList.item(i);

                  String logMessage = "";
                  for (int j=0; j < resultNode.getChildNodes().getLength(); j++){
                      if(resultNode.getChildNodes().item(j).getNodeName().compareToIgnoreCase("type") == 0){
                          logMessage += resultNode.getChildNodes().item(j).getTextContent() + " ";
                      }
                  }

                  for (int j=0;j<resultNode.getChildNodes().getLength();j++)
                  {

                      Node childNode=resultNode.getChildNodes().item(j);
                      // the formatted address is taken from the first result only
                      if((i == 0)
                              && (childNode.getNodeName().compareToIgnoreCase("formatted_address")==0)){
                          locationInfo.setAddress(childNode.getTextContent());
                      }
                      else if (childNode.getNodeName().compareToIgnoreCase("address_component")==0){

                          String tmpLongName = "";
                          String tmpShorName = "";
                          String tmpType1 = "";
                          String tmpType2 = "";

                          // Only the first two type elements of a component are kept. The else-if
                          // order below sets a priority. Example: types [sublocality_level_1,
                          // sublocality] give tmpType1 = sublocality_level_1 and tmpType2 =
                          // sublocality. The plain sublocality test comes first and matches
                          // tmpType2, so setSubLocality receives the name.
                          for (int k=0;k<childNode.getChildNodes().getLength();k++){
                              Node componentNode = childNode.getChildNodes().item(k);
                              if (componentNode.getNodeName().equalsIgnoreCase("long_name")) {
                                  tmpLongName = componentNode.getTextContent();
                              } else
                              if (componentNode.getNodeName().equalsIgnoreCase("short_name")) {
                                  tmpShorName = componentNode.getTextContent();
                              } else
                              if (componentNode.getNodeName().equalsIgnoreCase("type")) {
                                  if (tmpType1.length() == 0) {
                                      tmpType1 = componentNode.getTextContent();
                                  } else {
                                      tmpType2 = componentNode.getTextContent();
                                  }
                              }
                          }


                          // A component updates at most one field: the first matching type in this
                          // order. Later results can replace its value.
                          if (tmpType1.compareToIgnoreCase("administrative_area_level_1")==0
                                  || tmpType2.compareToIgnoreCase("administrative_area_level_1")==0){
                              locationInfo.setAdministrativeAreaLevel1(tmpLongName);
                          }
                          else if (tmpType1.compareToIgnoreCase("administrative_area_level_2")==0
                                  || tmpType2.compareToIgnoreCase("administrative_area_level_2")==0){
                              locationInfo.setAdministrativeAreaLevel2(tmpLongName);
                          }
                          else if (tmpType1.compareToIgnoreCase("administrative_area_level_3")==0
                                  || tmpType2.compareToIgnoreCase("administrative_area_level_3")==0){
                              locationInfo.setAdministrativeAreaLevel3(tmpLongName);
                          }
                          else if (tmpType1.compareToIgnoreCase("administrative_area_level_4")==0
                                  || tmpType2.compareToIgnoreCase("administrative_area_level_4")==0){
                              locationInfo.setAdministrativeAreaLevel4(tmpLongName);
                          }
                          else if (tmpType1.compareToIgnoreCase("administrative_area_level_5")==0
                                  || tmpType2.compareToIgnoreCase("administrative_area_level_5")==0){
                              locationInfo.setAdministrativeAreaLevel5(tmpLongName);
                          }
                          else if (tmpType1.compareToIgnoreCase("locality")==0
                                  || tmpType2.compareToIgnoreCase("locality")==0){
                              locationInfo.setLocality(tmpLongName);
                          }
                          else if (tmpType1.compareToIgnoreCase("sublocality")==0
                                  || tmpType2.compareToIgnoreCase("sublocality")==0){
                              locationInfo.setSubLocality(tmpLongName);
                          }
                          else if (tmpType1.compareToIgnoreCase("sublocality_level_1")==0
                                  || tmpType2.compareToIgnoreCase("sublocality_level_1")==0){
                              locationInfo.setSubLocalityLevel1(tmpLongName);
                          }
                          else if (tmpType1.compareToIgnoreCase("sublocality_level_2")==0
                                  || tmpType2.compareToIgnoreCase("sublocality_level_2")==0){
                              locationInfo.setSubLocalityLevel2(tmpLongName);
                          }
                          else if (tmpType1.compareToIgnoreCase("sublocality_level_3")==0
                                  || tmpType2.compareToIgnoreCase("sublocality_level_3")==0){
                              locationInfo.setSubLocalityLevel3(tmpLongName);
                          }
                          else if (tmpType1.compareToIgnoreCase("sublocality_level_4")==0
                                  || tmpType2.compareToIgnoreCase("sublocality_level_4")==0){
                              locationInfo.setSubLocalityLevel4(tmpLongName);
                          }
                          else if (tmpType1.compareToIgnoreCase("sublocality_level_5")==0
                                  || tmpType2.compareToIgnoreCase("sublocality_level_5")==0){
                              locationInfo.setSubLocalityLevel5(tmpLongName);
                          }
                          else if (tmpType1.compareToIgnoreCase("ward")==0
                                  || tmpType2.compareToIgnoreCase("ward")==0){
                              locationInfo.setWard(tmpLongName);
                          }
                          else if (tmpType1.compareToIgnoreCase("neighborhood")==0
                                  || tmpType2.compareToIgnoreCase("neighborhood")==0){

                              // The first non-empty neighborhood stays in slot 1. Any differently
                              // named one, compared ignoring case, goes to slot 2, where later
                              // ones overwrite it. Example: "Centro", then "centro", then "Norte"
                              // gives Centro and Norte.
                              if (locationInfo.getNeighborhood1().
                                      trim().length() == 0){
                                  locationInfo.setNeighborhood1(tmpLongName);
                              }else{
                                  if (locationInfo.getNeighborhood1().
                                          compareToIgnoreCase(tmpLongName) != 0){
                                      locationInfo.setNeighborhood2(tmpLongName);
                                  }
                              }
                          }
                          else if (tmpType1.compareToIgnoreCase("route")==0
                                  || tmpType2.compareToIgnoreCase("route")==0){
                              locationInfo.setRoute(tmpLongName);
                          }
                          else if (tmpType1.compareToIgnoreCase("street_number")==0
                                  || tmpType2.compareToIgnoreCase("street_number")==0){
                              locationInfo.setStreetNumber(tmpLongName);
                          }
                          else if (tmpType1.compareToIgnoreCase("country")==0
                                  || tmpType2.compareToIgnoreCase("country")==0){
                              // The country's short name is used as the country code.
                              locationInfo.setCountry(tmpLongName);
                              locationInfo.setCountryCode(tmpShorName);
                          }
                          else if (tmpType1.compareToIgnoreCase("postal_code")==0
                                  && tmpType2.compareToIgnoreCase("postal_code_prefix")!=0){
                              locationInfo.setZipCode(tmpLongName);
                          }

                      }
                  }

              }
              // The city is the trimmed second-level administrative area when present, otherwise
              // the locality. For example, a result with an empty level 2 and locality "Lyon" sets
              // city "Lyon".
              if (locationInfo.getAdministrativeAreaLevel2().trim().length() == 0){
                  locationInfo.setCity(locationInfo.getLocality());
              }else{
                  locationInfo.setCity(locationInfo.getAdministrativeAreaLevel2().trim());
              }

          }

          // Runs for any parsed reply, even one whose status is not OK. An empty route becomes
          // "UNKNOWN", so later readers never get an empty route from a parsed reply.
          if (locationInfo.getRoute().trim().length() == 0){
              locationInfo.setRoute("UNKNOWN");
          }



      }
  }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Hides the soft keyboard whenever the activity comes back to the foreground.
        Util.hideSoftKeyboard(this);
    }


    /**
     * Hides the content while any load is running. closeWait reverses it, from
     * InfoResult.onPostExecute and from jumpToY after a batch reload.
     */
    private void openWait(){
        mainContentLayout.setVisibility(RelativeLayout.GONE);
        waitLayout.setVisibility(RelativeLayout.VISIBLE);
    }

    private void closeWait(){
        mainContentLayout.setVisibility(RelativeLayout.VISIBLE);
        waitLayout.setVisibility(RelativeLayout.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores only a marker, not the tab, texts or scroll state.
        savedInstanceState.putInt("destroyed", 1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Any restore of saved state restarts the application through Util.restartApplication,
        // instead of rebuilding this screen's texts and tabs.
        Util.restartApplication(this);
    }

    /**
     * These interface callbacks take no action on this screen.
     */
    @Override
    public void ItemctionDialogCallBack() {

    }

    @Override
    public void PopupDialogCallBack() {

    }

    @Override
    public void addPostMenuCallBack() {

    }

    @Override
    public void searchMenuCallBack() {

    }

    @Override
    public void resetMenuCallBack() {

    }

    /**
     * Returns to the device's own position. It leaves explore mode, clears the saved search
     * location, resets scroll and batch numbers, then geocodes the current position through
     * getLocalInfo.
     */
    @Override
    public void localMenuCallBack() {
        mapSearchType = MapSearchType.local;
        appSession.clearMySearchLocationInfo();
        resetScroll();
        getLocalInfo();
    }

    @Override
    public void exploreMenuCallBack() {
        explore();
    }

    /**
     * Opens the map at the saved search location when one exists, otherwise at the location
     * currently shown. key_use_saved_search is always true. The chosen point comes back under
     * request code 50 and is loaded in explore mode.
     */
    private void explore(){
        Intent intent = new Intent(InfoActivity.this, MapActivity.class);
        Bundle locationBundle = new Bundle();

        if(appSession.getMySearchLocationInfo().getLatLng() == null)
        {
            locationBundle.putDouble("Key_Latitude", localInfo.getLatitude());
            locationBundle.putDouble("Key_Longitude", localInfo.getLongitude());
            locationBundle.putString("Key_Address", localInfo.getAddress());
        }
        else
        {
            locationBundle.putDouble("Key_Latitude", appSession.getMySearchLocationInfo().getLatitude());
            locationBundle.putDouble("Key_Longitude", appSession.getMySearchLocationInfo().getLongitude());
            locationBundle.putString("Key_Address", appSession.getMySearchLocationInfo().getAddress());
        }
        locationBundle.putBoolean("key_use_saved_search", true);

        intent.putExtra("location", locationBundle);

        startActivityForResult(intent, 50);
        Util.animPage(activity);
    }

    /**
     * Today, nearby and delete-all menu actions take no action on this screen.
     */
    @Override
    public void todayMenuCallBack() {

    }

    @Override
    public void nearbyMenuCallBack() {

    }

    @Override
    public void deleteAllMenuCallBack() {

    }
}

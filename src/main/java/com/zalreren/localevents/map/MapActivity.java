/*
 * Lets the user pick a location on a Google map and hands it back to the calling activity. A
 * location can come from the coordinates in the starting intent, from a search typed in the
 * address field, from a tap on the map, or from stepping through the app-wide location history
 * with undo and redo. Each of these builds a new LocationFinder in lFinder and calls FindPosition,
 * which asks GoogleMapAPICall for the address and then SetMap redraws the single marker and moves
 * the camera. Submit records the chosen point in the application's history and returns it under
 * "post_location" with RESULT_OK, while the close button returns RESULT_CANCELED. initilizeMap
 * must assign map before any SetMap call, and savedLatLngHistoryIndex drives which undo and redo
 * controls show.
 */
package com.zalreren.localevents.map;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalreren.localevents.Application.LocationHistory;
import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.GoogleMapAPICall;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

public class MapActivity extends Activity {

    /**
     * Kept so the anonymous listeners below can pass this activity where an Activity is needed.
     */
    Activity activity = this;
    /**
     * Starting coordinates read from the intent bundle; with no bundle they stay 0.0, so the first
     * lookup is made at that point.
     */
    double latitude;
    double longitude;
    String address;
    /**
     * Replaced with a new LocationFinder on every selection; SetMap, sendBackAddress and the
     * logging all read whichever instance was set last.
     */
    LocationFinder lFinder;
    GoogleMap map;
    Button btnLocalUndo, btnLocalRedo;

    boolean UseSavedSearch = false;
    MarkerOptions myOption = null;
    /**
     * Position in the application's location history; -1 means no history entry is selected and
     * the undo/redo bar is hidden.
     */
    int savedLatLngHistoryIndex = -1; //location related undo and redo vars

    TextView txtAddress;
    Hashtable sizes;
    EditText searchText;
    Window thisWindow;
    MyApplication appSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_map);
        appSession = (MyApplication) getApplication();
        // Maps FontSizes.names keys to Integer dip sizes, read in setFontSize.
        sizes = appSession.getFontSizes();

        //retrieves language
        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
        // Applies the language stored in the local settings table before any text is shown.
        Util.checkAppLanguage(this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

        //Windows
        thisWindow = getWindow();
        // Keeps the soft keyboard from opening when the screen first appears.
        thisWindow.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        RelativeLayout layoutCircleSubmit = (RelativeLayout) findViewById(R.id.layoutCircleSubmit);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layoutSubmit);
        final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        btnLocalUndo = (Button) findViewById(R.id.btnLocalUndo);
        btnLocalRedo = (Button) findViewById(R.id.btnLocalRedo);
        ImageView btnRemovelocation = (ImageView) findViewById(R.id.btnRemovelocation);

        txtAddress = (TextView) findViewById(R.id.txtlocation);

        layoutCircleClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty intent is returned so the caller gets RESULT_CANCELED with no location
                // extras.
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
                Util.animPage(activity);
            }
        });

        //this function is related to the undo and redo text
        //Redo
        btnLocalRedo
                .setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyApplication MyApp = (MyApplication) getApplication();

                        // Redo moves one step forward, then loads that history entry, shows its
                        // stored address and re-runs the lookup at its coordinates.
                        // FindPosition(false) keeps the app's saved search from replacing the
                        // entry.
                        savedLatLngHistoryIndex++;

                        LocationHistory loc = MyApp.getLocationHistory(savedLatLngHistoryIndex);
                        txtAddress.setText(loc.getAddress());

                        lFinder = new LocationFinder(activity, loc.getLatLng().latitude,loc.getLatLng().longitude);

                        FindPosition(false);
                        // Refreshes the controls so redo hides once the end of the history is
                        // reached.
                        setRedoUndo();

                    }
                });

        //Undo
        btnLocalUndo
                .setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MyApplication MyApp = (MyApplication) getApplication();

                        // Undo moves one step back through the same history and repeats the redo
                        // steps for that entry.
                        savedLatLngHistoryIndex--;

                        LocationHistory loc = MyApp.getLocationHistory(savedLatLngHistoryIndex);
                        txtAddress.setText(loc.getAddress());

                        lFinder = new LocationFinder(activity, loc.getLatLng().latitude,loc.getLatLng().longitude);

                        FindPosition(false);
                        setRedoUndo();
                    }

                });

        layoutCircleSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submitting hides the keyboard first, then sends back whatever point lFinder
                // currently holds.
                thisWindow.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                Log.e("layoutCircleSubmit - Lat", lFinder.getLocationInfo().getLatitude() + "");
                Log.e("layoutCircleSubmit - Lng", lFinder.getLocationInfo().getLongitude() + "");

                sendBackAddress();
            }

        });

        btnRemovelocation
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Clears the address field and forces the keyboard open so a new search
                        // can be typed at once.
                        txtAddress.setText("");

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInputFromWindow(
                                contentLayout.getApplicationWindowToken(),
                                InputMethodManager.SHOW_FORCED, 0);
                    }
                });

        // Both searchText and txtAddress refer to the R.id.txtlocation view, so the typed query
        // and the address written back by GoogleMapAPICall share one field.
        searchText = (EditText) findViewById(R.id.txtlocation);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a lookup; any other action returns
                // false so the system handles it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // The typed text becomes a new LocationFinder query; FindPosition(false)
                    // geocodes it and redraws the marker.
                    lFinder = new LocationFinder(activity, searchText.getText().toString());
                    FindPosition(false);

                    thisWindow.setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(contentLayout.getWindowToken(), 0);

                    handled = true;

                    Log.e("searchText - Lat", lFinder.getLocationInfo().getLatitude() + "");
                    Log.e("searchText - Lng", lFinder.getLocationInfo().getLongitude() + "");
                }
                return handled;
            }
        });

        int _POSITION_SET = 0;

        if ((getIntent().getExtras() != null)
                && (getIntent().getExtras().get("location")) != null) {

            // Missing keys in this bundle fall back to Bundle defaults: false for the saved-search
            // flag, 0.0 for the coordinates and null for the address.
            Bundle bundle = (Bundle) getIntent().getExtras().get("location");
            UseSavedSearch=bundle.getBoolean("key_use_saved_search");
            latitude = bundle.getDouble("Key_Latitude");
            longitude = bundle.getDouble("Key_Longitude");
            address = bundle.getString("Key_Address");
        }

        // The map is set up before the incoming address is copied into the field, so the trimmed
        // address from the intent replaces any text written during the first lookup.
        if (_POSITION_SET == 0) {
            initilizeMap(UseSavedSearch);

            if (address != null && address.trim().length() > 0)
                searchText.setText(address.trim());
        }

        // The index is still -1 at this point unless setLocationInstance matched a saved history
        // entry, so usually the undo/redo bar starts hidden.
        setRedoUndo();
        setFontSize();

    }

    /**
     * Applies the user-chosen font sizes: header size for the title, text size for the address
     * field and the smaller size for the undo and redo labels.
     */
    private void setFontSize(){
        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        EditText txtlocation = (EditText) findViewById(R.id.txtlocation);
        TextView txtLocalUndo = (TextView) findViewById(R.id.txtLocalUndo);
        TextView txtLocalRedo = (TextView) findViewById(R.id.txtLocalRedo);

        txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));
        txtlocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtLocalUndo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        txtLocalRedo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));

    }


    /**
     * Stores the current point and the typed text in the application history first, so later
     * visits can undo back to it, and then returns the same values to the caller.
     */
    private void sendBackAddress() {

        ((MyApplication) getApplication()).addLocationHistory(
                lFinder.getLocationInfo().getLatitude(),
                lFinder.getLocationInfo().getLongitude(),
                searchText.getText().toString());

        Intent returnIntent = new Intent();
        Bundle location = new Bundle();

        location.putDouble("Key_Latitude",lFinder.getLocationInfo().getLatitude());
        location.putDouble("Key_Longitude", lFinder.getLocationInfo().getLongitude());
        location.putString("Key_Address", searchText.getText().toString());
        // The caller reads the coordinates and address from the "post_location" bundle using the
        // same Key_ names this activity reads from its incoming "location" bundle.
        returnIntent.putExtra("post_location",location);
        setResult(RESULT_OK, returnIntent);
        finish();
        Util.animPage(activity);
    }

    /**
     * Sets which of undo and redo are shown and clickable from the current history index and
     * history length.
     */
    public void setRedoUndo() {
        Log.d("setRedoUndo", "savedLatLngHistoryIndex:"
                + savedLatLngHistoryIndex);
        LinearLayout layoutBottomMap = (LinearLayout) findViewById(R.id.layoutBottomMap);

        if (savedLatLngHistoryIndex == -1) {
            //no undo redo need to show
            layoutBottomMap.setVisibility(View.GONE);
            return;
        }

        TextView txtLocalUndo = (TextView) findViewById(R.id.txtLocalUndo);
        TextView txtLocalRedo = (TextView) findViewById(R.id.txtLocalRedo);
        ImageView imgLocalUndo = (ImageView) findViewById(R.id.imgLocalUndo);
        ImageView imgLocalRedo = (ImageView) findViewById(R.id.imgLocalRedo);
        layoutBottomMap.setVisibility(View.VISIBLE);
        MyApplication MyApp = (MyApplication) getApplication();

        Log.d("setRedoUndo", "savedLatLngHistory length:"
                + MyApp.getLocationHistoryLength());

        // Example with a history length of 3: index 2 (or 3) shows undo only, index 0 shows redo
        // only, and index 1 shows both. With a length of 1 and index 0 the first branch matches,
        // so undo shows and redo is hidden.
        int historySize = MyApp.getLocationHistoryLength() ;
        if (savedLatLngHistoryIndex == (historySize)
                || savedLatLngHistoryIndex == (historySize-1)   ) {
            // last one;need to active UNDO
            btnLocalRedo.setClickable(false);
            txtLocalRedo.setVisibility(View.GONE);
            imgLocalRedo.setVisibility(View.GONE);
            btnLocalUndo.setClickable(true);
            txtLocalUndo.setVisibility(View.VISIBLE);
            imgLocalUndo.setVisibility(View.VISIBLE);
        } else {
            if (savedLatLngHistoryIndex == 0) {
                // show next
                btnLocalRedo.setClickable(true);
                txtLocalRedo.setVisibility(View.VISIBLE);
                imgLocalRedo.setVisibility(View.VISIBLE);
                btnLocalUndo.setClickable(false);
                txtLocalUndo.setVisibility(View.GONE);
                imgLocalUndo.setVisibility(View.GONE);
            } else {
                btnLocalRedo.setClickable(true);
                txtLocalRedo.setVisibility(View.VISIBLE);
                imgLocalRedo.setVisibility(View.VISIBLE);
                btnLocalUndo.setClickable(true);
                txtLocalUndo.setVisibility(View.VISIBLE);
                imgLocalUndo.setVisibility(View.VISIBLE);
            }
        }

    }

    /*dismisses the keypad when the screen is touched
          anywhere outside of the focused view
    */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Dismisses the keypad when a touch ends outside the focused view.
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View view = getCurrentFocus();
            if (view != null) {
                // The event is dispatched first so any focus change it causes is seen by the
                // checks below.
                ret = super.dispatchTouchEvent(ev);
                View w = getCurrentFocus();
                // If the touch cleared focus, the previously focused view is treated as still
                // focused.
                if (w == null) {
                    w = view;
                }
                if (w.equals(view)) {
                    Rect rect = new Rect();
                    int[] coordinates = new int[2];
                    view.getLocationOnScreen(coordinates);
                    rect.set(coordinates[0], coordinates[1], coordinates[0]
                            + view.getWidth(), coordinates[1]
                            + view.getHeight());

                    // Raw coordinates are screen-based, matching the getLocationOnScreen
                    // rectangle; a tap inside the focused view keeps the keyboard open.
                    int x = (int) ev.getRawX(), y = (int) ev.getRawY();
                    if (rect.contains(x, y)) {
                        return ret;
                    }
                } else if (w instanceof EditText) {
                    // When focus moved to another EditText the keyboard stays up for that field.
                    return ret;
                }
                // In every other case on touch release the keyboard is hidden and the field loses
                // focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(w.getWindowToken(), 0);
                w.clearFocus();
                return ret;
            }
        }
        ret = super.dispatchTouchEvent(ev);
        return ret;
    }

    /**
     * When Play services are missing, only the resolution dialog is shown and no map setup or
     * lookup happens. Otherwise it configures the map, installs the tap listener and runs the
     * first lookup at the intent coordinates.
     */
    private void initilizeMap(boolean pUserSavedSearch) // pUserSavedSearch should use as saved location search
    {
        int status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getBaseContext());

        if (status != ConnectionResult.SUCCESS) {
            // Request code 10 is the same code internetAvailable passes to finishActivity.
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,
                    requestCode);
            dialog.show();

        } else {
            try {
                // The GoogleMap is fetched from the layout's MapFragment only once and reused on
                // later calls.
                if (map == null) {

                    map = ((MapFragment) getFragmentManager().findFragmentById(
                            R.id.map)).getMap();


                    // check if map is created successfully or not
                    if (map == null) {
                        Toast.makeText(getApplicationContext(),
                                "Error creating map", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } catch (NullPointerException exception) {

            }

            // Clears markers left from any earlier call before the first lookup adds a new one.
            map.clear();

            // remove zoom controls of the map
            map.getUiSettings().setZoomControlsEnabled(false);
            // enable zoom gestures of the map
            map.getUiSettings().setZoomGesturesEnabled(true);

            // Enables the my-location layer with the my-location button
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.setMyLocationEnabled(true);

            // A tap anywhere on the map becomes the new selection and goes through the same lookup
            // as a search.
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {

                    lFinder = new LocationFinder(activity, latLng.latitude,
                            latLng.longitude);

                    FindPosition(false);
                }
            });

            // The first lookup uses the intent coordinates; with pUserSavedSearch true,
            // setLocationInstance may swap in the application's saved search location instead.
            lFinder = new LocationFinder(MapActivity.this, latitude, longitude);

            FindPosition(pUserSavedSearch);
        }

    }

    /**
     * Variant that skips setLocationInstance and does not give GoogleMapAPICall the address field,
     * so the visible text is left as it is.
     */
    private void FindPosition() {
        lFinder.getLocationInfo().setIsCenterPoint(true);
        if (internetAvailable()) {
            new GoogleMapAPICall(MapActivity.this, lFinder.getLocationInfo()).getAddressByLocation(true, false);
            SetMap();
        }
    }

    /**
     * FromApp true lets the application's saved search replace the current location before
     * geocoding. With no network, internetAvailable reports the error and neither the lookup nor
     * the map redraw runs.
     */
    private void FindPosition(boolean FromApp) {
        setLocationInstance(FromApp);

        lFinder.getLocationInfo().setIsCenterPoint(true);
        if (internetAvailable()) {
            GoogleMapAPICall googleAPI = new GoogleMapAPICall(MapActivity.this, lFinder.getLocationInfo());
            // Gives the API call the address view so it can write the resolved address into it.
            googleAPI.setTxtAddress(txtAddress);
            googleAPI.getAddressByLocation(true, false);
            SetMap();
        }
    }

    /**
     * Leaves only one marker on the map, titled with the single-line address when one is known,
     * and animates the camera to it at zoom level 18.
     */
    private void SetMap() {
        map.clear();

        if (lFinder.getLocationInfo().getAddressSingleLine().trim().length() > 0)
            myOption = new MarkerOptions()
                    .position(lFinder.getLocationInfo().getLatLng())
                    .title(lFinder.getLocationInfo().getAddressSingleLine());
        else
            myOption = new MarkerOptions().position(lFinder
                    .getLocationInfo().getLatLng());

        myOption.icon(BitmapDescriptorFactory
                .defaultMarker(BitmapDescriptorFactory.HUE_ROSE));

        // The info window is opened at once so the address shows without a tap.
        map.addMarker(myOption)
                .showInfoWindow();

        //To set full marker title
        map.setInfoWindowAdapter(new CustomInfoWindowAdapter());

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(lFinder.getLocationInfo().getLatLng()).zoom(18).build();
        map.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));


    }

    /**
     * Supplies a custom info window whose only content is the marker title drawn in black.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Inflated once per adapter and reused for every marker it renders.
         */
        private final View mWindow = getLayoutInflater().inflate(R.layout.map_title,
                null);

        @Override
        public View getInfoWindow(Marker marker) {

            // Because this returns a non-null view, the map uses it as the whole window and does
            // not call getInfoContents.
            render(marker, mWindow);
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker arg0) {
            return null;
        }

        private void render(Marker marker, View view) {
            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.title));

            // A marker added without a title gets an empty label rather than stale text from the
            // reused view.
            if (title != null) {
                // Spannable string allows us to edit the formatting of the text.
                SpannableString titleText = new SpannableString(title);
                titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                        titleText.length(), 0);

                titleUi.setText(titleText);
            } else {
                titleUi.setText("");
            }


        }

    }

    /**
     * Only when FromApp is true and the application holds a saved search with coordinates: that
     * saved info replaces lFinder's, and the history index is looked up from its latitude and
     * longitude so undo and redo start at that entry.
     */
    private void setLocationInstance(boolean FromApp) {

        //if this location details was earlier reserved, uses those details
        if (FromApp
                && (((MyApplication) getApplication())
                .getMySearchLocationInfo().getLatLng() != null)) {
            MyApplication MyApp = (MyApplication) getApplication();

            lFinder.setLocationInfo(MyApp.getMySearchLocationInfo());

            savedLatLngHistoryIndex=MyApp
                    .getLocationHistoryIndex(lFinder.getLocationInfo().getLatitude(),
                    lFinder.getLocationInfo().getLongitude());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Checks general internet access first and then network availability, each failure reporting
     * its own error code through ErrorFactory. finishActivity(10) closes any activity this one
     * started with request code 10.
     */
    private boolean internetAvailable() {
        if (!Util.isInternetAvailable()) {
            finishActivity(10);
            ErrorFactory.fetchError(activity,Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
            return false;
        } else {
            if (!Util.isNetworkAvailable(this)) {
                finishActivity(10);

                ErrorFactory.fetchError(activity,Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Removes any earlier dialog tagged "messageDialog" before showing a new MessageFragment, so
     * only one is on screen; adding to the back stack lets Back close it. Title, message and icon
     * type reach the fragment through its arguments bundle.
     */
    private void showMessageDialog(String title, String message, MessageFragment.IconType iconType) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("messageDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment newsSearchFragment = MessageFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("iconType", iconType.toString());
        newsSearchFragment.setArguments(bundle);
        newsSearchFragment.show(ft, "messageDialog");

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Hides the keyboard when the user returns to this screen from another activity.
        Util.hideSoftKeyboard(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When restored state is delivered, the whole application is restarted rather than
        // rebuilding this screen.
        Util.restartApplication(this);
    }

}

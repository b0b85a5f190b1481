/*
 * Builds and validates a buy/sell advertisement, then hands it to AddAdvertiseConfirmActivity.
 * Text fields are buttons that open an edit dialog answered through EditTextDialogCallBack. Choice
 * fields open ListActivity and return to onActivityResult under request code 160, which also takes
 * camera 30, gallery 40, map 50, image edit 60 and confirm 100. Intent extras start the form from
 * a server ad fetched by GetAdveriseSimple, from a stored pending post, or, with no extras, blank
 * with the device address when online. Each choice is kept as a label-array position plus an id
 * string, and setAppLanguage redraws every label from those positions.
 */
package com.zalreren.localevents.advertises;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAdvertise;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Advertise;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.GoogleMapAPICall;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.MyGridView;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.controls.AddressMenuFragment;
import com.zalreren.localevents.controls.EditTextMultiLineFragment;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.EditPostImageActivity;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.map.MapActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Receives two dialog callbacks. AddressMenuFragment reports which address source the user picked,
 * handled in addressMenuDialogCallBack. EditTextMultiLineFragment returns edited text together
 * with the type number it was opened with, handled in EditTextDialogCallBack.
 */
public class AddAdvertiseActivity extends Activity implements AddressMenuFragment.IAddressMenuAction
        , EditTextMultiLineFragment.IEditText{
    /**
     * Decoded, rotated bitmaps for the thumbnail grid. Index i here, in PicsPathOrigin and in
     * PicsDesc refers to the same picture, and every add and remove in this class touches all
     * three lists together.
     */
    private ArrayList<Bitmap> thumbnails;
    private ArrayList<String> PicsPathOrigin;
    /**
     * One description per picture, empty for newly added ones; filled only from a pending post or
     * from the image edit page's result.
     */
    private ArrayList<String> PicsDesc;

    Button btnStartDate;
    Button btnEndDate;

    Button ddlAdsCategory;
    Button ddlAdsSubCategory;
    Button ddlAdsProductType;
    Button ddlAdsLanguage;

    /**
     * The text fields are buttons, not EditText views. Tapping opens an edit dialog through
     * Util.openEditTextFragment, and EditTextDialogCallBack writes the edited value back into the
     * same button.
     */
    Button editAdsSubject;
    Button editAdsBody;
    Button editAdsPrice;
    Button editAdsTel;
    Button editAdsEmail;
    Button editAdsWebsite;
    Uri picUri = null;

    /**
     * Selected positions into the label arrays. -1 means no choice for language and sub-category.
     * Category 0 is the first row, which IsValid rejects. Product type 0 is also the first row,
     * and IsValid accepts it only while the category is at position 2.
     */
    int ddlAdsLanguage_pos = -1;
    int ddlAdsCategory_pos = 0;
    int ddlAdsSubCategory_pos = -1;
    int ddlAdsProductType_pos = 0;
    /**
     * Ids that match those positions, taken from the parallel *_index arrays; they are sent to
     * ListActivity as the current selection.
     */
    String selected_language = "";
    String selected_category = "";
    String selected_sub_category = "";
    String selected_product_type = "";
    /**
     * Address visibility id, "-1" until chosen. IsValid and setAppLanguage parse it with
     * Integer.parseInt, so it must hold an integer string.
     */
    String selected_view_address = "-1";
    /**
     * Index of the picture shown in the big view, where 1000 means none is shown. deletePicture
     * treats 1000 (or -1) as nothing to delete, and it hides the gallery once the index returns to
     * 1000.
     */
    int mainImageViewIndex = 1000;
    /**
     * Number of pictures. ImagePrevAdapter.getCount returns it, so it must equal the list sizes
     * before the grid is rebuilt, and the image edit result reads exactly this many descriptions.
     */
    int count = 0;
    /**
     * Index of the picture marked as main, sent to the confirm and image edit pages. deletePicture
     * shifts it when an earlier picture is removed.
     */
    int mainImageIndex = 0;

    /**
     * Id of the pending post being edited, empty for a new or copied ad; forwarded as ref_id to
     * the confirm page.
     */
    String ref_id = "";
    int _ADDRESS_PROFILE_SELECT = 0;
    int CALENDAR_NUM = 0;
    /**
     * Counter taken from the application session or from the pending post and forwarded unchanged
     * to the confirm page.
     */
    String post_counter;


    ImageView imgBigView;
    ImageView imgTelReset;
    ImageView imgEmailReset;
    ImageView imgWebsiteReset;

    /**
     * Font sizes from the application session, keyed by FontSizes.names with Integer dip values;
     * setFontSize casts and unboxes each entry.
     */
    Hashtable sizes;

    Button deletePic;
    Button editPic;
    Button submit;

    TextView txtFindMap;

    RelativeLayout layoutAddressHeader;
    RelativeLayout layoutFindAddress;
    RelativeLayout layoutImages;
    RelativeLayout layoutViewImage;

    ImageView imgMap;

    ImageView takePic;
    ImageView picGallery;

    Activity activity;
    MyApplication appSession;
    LocationFinder postLocation;
    TextView lblAddress;
    TextView address;

    String filename;
    TextView txtErrorSubject;
    TextView txtErrorPrice;
    TextView txtErrorBody;
    TextView txtErrorCategory;
    TextView txtErrorSubCategory;
    TextView txtErrorProductType;
    TextView txtErrorLanguage;
    TextView txtErrorTel;
    TextView txtErrorEmail;
    TextView txtErrorWebsite;
    TextView txtErrorAddress;
    TextView txtErrorAddressVisible;

    TextView txtAddressVisible;
    Button ddlAddressVisible;

    TextView txtAddressHeader;

    View lineImage1;

    TextView txtAddAdsHeader;
    TextView txtImgCamera;
    TextView txtImgGallery;
    TextView txtImgEdit;
    TextView txtImgDelete;
    TextView txtCategoryLabel;
    TextView txtContactLabel;
    TextView txtEmailLabel;
    TextView txtWebsiteLabel;
    TextView txtAdsContent;
    TextView txtPriceLabel;
    TextView txtLanguageLabel;
    MyGridView imgPostGrid;
    /**
     * Replaced by setThumbnailsGrid after every change to the picture lists.
     */
    private ImagePrevAdapter imagePrevAdapter;

    /**
     * Activity Life Cycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_advertise);

        // Kept so anonymous listeners and inner classes can pass the activity as a Context.
        activity = this;
        appSession = (MyApplication) getApplication();
        sizes = appSession.getFontSizes();

        txtAdsContent = (TextView) findViewById(R.id.txtAdsContent);
        editAdsSubject = (Button) findViewById(R.id.editAdsSubject);
        txtErrorSubject = (TextView) findViewById(R.id.txtErrorSubject);

        editAdsBody = (Button) findViewById(R.id.editAdsBody);
        txtErrorBody = (TextView) findViewById(R.id.txtErrorBody);

        txtPriceLabel = (TextView) findViewById(R.id.txtPriceLabel);
        editAdsPrice = (Button) findViewById(R.id.editAdsPrice);
        txtErrorPrice = (TextView) findViewById(R.id.txtErrorPrice);

        txtContactLabel = (TextView) findViewById(R.id.txtContactLabel);
        editAdsTel = (Button) findViewById(R.id.editAdsTel);
        txtErrorTel = (TextView) findViewById(R.id.txtErrorTel);

        txtEmailLabel = (TextView) findViewById(R.id.txtEmailLabel);
        editAdsEmail = (Button) findViewById(R.id.editAdsEmail);
        txtErrorEmail = (TextView) findViewById(R.id.txtErrorEmail);

        txtWebsiteLabel = (TextView) findViewById(R.id.txtWebsiteLabel);
        editAdsWebsite = (Button) findViewById(R.id.editAdsWebsite);
        txtErrorWebsite = (TextView) findViewById(R.id.txtErrorWebsite);

        txtCategoryLabel = (TextView) findViewById(R.id.txtCategoryLabel);
        ddlAdsCategory = (Button) findViewById(R.id.ddlAdsCategory);
        txtErrorCategory = (TextView) findViewById(R.id.txtErrorCategory);

        ddlAdsSubCategory = (Button) findViewById(R.id.ddlAdsSubCategory);
        txtErrorSubCategory = (TextView) findViewById(R.id.txtErrorSubCategory);

        ddlAdsProductType = (Button) findViewById(R.id.ddlAdsProductType);
        txtErrorProductType = (TextView) findViewById(R.id.txtErrorProductType);

        txtLanguageLabel = (TextView) findViewById(R.id.txtLanguageLabel);
        txtErrorLanguage = (TextView) findViewById(R.id.txtErrorLanguage);
        ddlAdsLanguage = (Button) findViewById(R.id.ddlAdsLanguage);

        txtAddressVisible  = (TextView) findViewById(R.id.txtAddressVisible);
        ddlAddressVisible = (Button) findViewById(R.id.ddlAddressVisible);
        txtErrorAddressVisible = (TextView) findViewById(R.id.txtErrorAddressVisible);

        txtAddressHeader = (TextView) findViewById(R.id.txtAddressHeader);
        txtErrorAddress = (TextView) findViewById(R.id.txtErrorAddress);
        txtFindMap = (TextView) findViewById(R.id.txtFindMap);

        txtAddAdsHeader = (TextView) findViewById(R.id.txtAddAdsHeader);
        txtImgCamera = (TextView) findViewById(R.id.txtImgCamera);
        txtImgGallery = (TextView) findViewById(R.id.txtImgGallery);
        txtImgEdit = (TextView) findViewById(R.id.txtImgEdit);
        txtImgDelete = (TextView) findViewById(R.id.txtImgDelete);

        // The lists are created before any start mode can add pictures to them.
        thumbnails = new ArrayList<Bitmap>();
        PicsPathOrigin = new ArrayList<String>();
        PicsDesc = new ArrayList<String>();

        // The category button starts on the first label, matching ddlAdsCategory_pos 0.
        // Sub-category stays hidden until a category above position 0 is chosen.
        String[] categories = getResources().getStringArray(R.array.buy_sell_category);
        ddlAdsCategory.setText(categories[0]);
        ddlAdsSubCategory.setVisibility(View.GONE);

        // Product type likewise shows row 0, matching ddlAdsProductType_pos 0.
        String[] product_types = getResources().getStringArray(R.array.ads_product_type);
        ddlAdsProductType.setText(product_types[0]);

        ddlAdsLanguage.setText(getResources().getString(R.string.select_language));

        address = (TextView) findViewById(R.id.txtPostAddress);

        // Contact fields are prefilled from the signed-in user. A pending or copied ad overwrites
        // them below, and the reset icons clear them.
        editAdsEmail.setText(appSession.getUser_2().getEmail());
        editAdsTel.setText(appSession.getUser_2().getTel());
        editAdsWebsite.setText(appSession.getUser_2().getWebpage());

        // Must run before the pending-post branch, because SetOnclickListeners assigns editPic and
        // deletePic, and setImageGalley touches both when pictures are restored.
        SetOnclickListeners();

        lineImage1 = (View) findViewById(R.id.lineImage1);
        imgPostGrid = (MyGridView) findViewById(R.id.imgPostGrid);
        imgBigView = (ImageView) findViewById(R.id.imgBigView);
        layoutImages = (RelativeLayout) findViewById(R.id.layoutImages);
        layoutViewImage = (RelativeLayout) findViewById(R.id.layoutViewImage);

        layoutAddressHeader = (RelativeLayout) findViewById(R.id.layoutAddressHeader);
        layoutFindAddress = (RelativeLayout) findViewById(R.id.layoutFindAddress);

        ddlAddressVisible.setText(getResources().getString(R.string.please_select_option));

        // Each text button opens the dialog with a type number, from 1 for subject to 6 for
        // website. EditTextDialogCallBack maps that number back to the same button, so the numbers
        // here and there must match. The maximum length comes from Advertise.
        editAdsSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openEditTextFragment(activity, 1, false, false
                        , activity.getResources().getString(R.string.subject)
                        , editAdsSubject.getText().toString(), Advertise._MAXLENTGH_SUBJECT);
            }
        });

        editAdsBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body is the only field opened with the first flag set to true.
                Util.openEditTextFragment(activity, 2, true, false
                        , activity.getResources().getString(R.string.ads_content_hint)
                        , editAdsBody.getText().toString(), Advertise._MAXLENTGH_BODY);
            }
        });

        editAdsPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openEditTextFragment(activity, 3, false, false
                        , activity.getResources().getString(R.string.price)
                        , editAdsPrice.getText().toString(), Advertise._MAXLENTGH_PRICE);
            }
        });

        editAdsTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openEditTextFragment(activity, 4, false, false
                        , activity.getResources().getString(R.string.contact_number)
                        , editAdsTel.getText().toString(), Advertise._MAXLENTGH_CONTACT);
            }
        });

        editAdsEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openEditTextFragment(activity, 5, false, false
                        , activity.getResources().getString(R.string.email)
                        , editAdsEmail.getText().toString(), Advertise._MAXLENTGH_EMAIL);
            }
        });

        editAdsWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openEditTextFragment(activity, 6, false, false
                        , activity.getResources().getString(R.string.website)
                        , editAdsWebsite.getText().toString(), Advertise._MAXLENTGH_WEBSITE);
            }
        });

        // Preselects the ad language from the device locale. languages_code, languages_index and
        // languages are parallel arrays. If the locale code is found at position 3,
        // ddlAdsLanguage_pos becomes 3, selected_language becomes languages_index[3] and the label
        // becomes languages[3]. If it is not found, -1 leaves the language unchosen.
        String lang_code= Locale.getDefault().getLanguage();
        int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_code), lang_code);
        if (pos >= 0) {
            ddlAdsLanguage_pos = pos;
            selected_language = getResources().getStringArray(R.array.languages_index)[pos];
            ddlAdsLanguage.setText(getResources().getStringArray(R.array.languages)[pos]);
        }

        // Position -1 (unknown locale) and position 0 both apply the configuration locale; any
        // other position applies the matched code. The returned layout direction is stored in the
        // session for setAppLanguage and the layouts.
        if (pos <=0){
            Locale locale = activity.getResources().getConfiguration().locale;
            appSession.setLangDirection(Util.setAppLanguage(activity, locale.getLanguage()));
        }
        else {
            appSession.setLangDirection(Util.setAppLanguage(activity,
                    getResources().getStringArray(R.array.languages_code)[pos]));
        }

        imgEmailReset = (ImageView) findViewById(R.id.imgEmailReset);
        imgEmailReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAdsEmail.setText("");
            }
        });

        imgTelReset = (ImageView) findViewById(R.id.imgTelReset);
        imgTelReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAdsTel.setText("");
            }
        });

        imgWebsiteReset = (ImageView) findViewById(R.id.imgWebsiteReset);
        imgWebsiteReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAdsWebsite.setText("");
            }
        });

        // The extras choose how the form starts. Extras that hold neither key leave the form
        // blank, with no location lookup and no post counter.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            if (extra.get("key_ads_id") != null) {
                // Copy mode opens a wait page under request code 10. AsyncTask.execute returns
                // without waiting, so finishActivity(10) at the end of this branch is reached as
                // soon as the task is queued.
                Intent loadPage = new Intent(this, WaitActivity.class);
                startActivityForResult(loadPage, 10);
                Util.animPage(activity);

                String copyId = extra.getString("key_ads_id");

                // doInBackground reads params[0] as the ad id, params[1] as a machine key and
                // params[2] to params[14] as log fields. Helper.setLogParameters must therefore
                // return at least fifteen entries in that order.
                String[] allParams = new String[1];
                allParams[0] = copyId;
                allParams = Helper.setLogParameters(activity, allParams);

                GetAdveriseSimple ads_AsyncTask = new GetAdveriseSimple();
                ads_AsyncTask.execute(allParams);
                // The copied ad carries no location or pictures, so the address comes from the
                // device and the counter from the session.
                setDefaultLocation();
                post_counter = appSession.getPostCounter();

                finishActivity(10);
            }
            else if (extra.get("key_pending_post_id") != null){
                // Pending mode reads the post from the local database by its numeric id. Any
                // exception in this block, such as a non-numeric id, is logged to the error table
                // and leaves the form filled only up to the failing step.
                Intent loadPage = new Intent(this, WaitActivity.class);
                startActivityForResult(loadPage, 10);
                Util.animPage(activity);

                try {
                    ref_id = extra.getString("key_pending_post_id");
                    DBOperationAdvertise advertiseDB = new DBOperationAdvertise(this);
                    Advertise pAdvertise = advertiseDB.getPendingAdvertise(Integer.parseInt(ref_id));
                    post_counter = pAdvertise.getPostCounter();

                    editAdsSubject.setText(pAdvertise.getSubject());
                    editAdsBody.setText(pAdvertise.getBody());
                    editAdsPrice.setText(pAdvertise.getPrice());
                    editAdsTel.setText(pAdvertise.getTel());
                    editAdsEmail.setText(pAdvertise.getEmail());
                    editAdsWebsite.setText(pAdvertise.getWebsite());

                    postLocation = new LocationFinder(this);

                    // Latitude and longitude both -1 mark a post saved without a location. The
                    // user is then warned and the address is looked up from the device position;
                    // otherwise the finder moves to the stored coordinates first.
                    if(pAdvertise.getAdvertiseLocation().getLatitude() == -1 &&
                            pAdvertise.getAdvertiseLocation().getLongitude() == -1) {
                        showMessageDialog("", getResources().getString(R.string.address_check)
                                , MessageFragment.IconType.Orange);

                        GoogleMapAPICall googleAPI = new GoogleMapAPICall(this, postLocation.getLocationInfo());
                        googleAPI.setTxtAddress(address);
                        googleAPI.getAddressByLocation(true, false);
                    }
                    else {
                        postLocation.setNewPosition(pAdvertise.getAdvertiseLocation().getLatitude(),
                                pAdvertise.getAdvertiseLocation().getLongitude());
                        GoogleMapAPICall googleAPI = new GoogleMapAPICall(this, postLocation.getLocationInfo());
                        googleAPI.setTxtAddress(address);
                        googleAPI.getAddressByLocation(true, false);
                    }

                    // A non-blank address the user confirmed earlier takes precedence over the
                    // finder's single-line address.
                    if(pAdvertise.getAdvertiseLocation().getUserConfirmedAddress().trim().length() > 0)
                        address.setText(pAdvertise.getAdvertiseLocation().getUserConfirmedAddress().trim());
                    else
                        address.setText(postLocation.getLocationInfo().getAddressSingleLine());

                    // Ids are turned back into positions by searching the *_index arrays, and the
                    // same position then picks the label. An id not in its array yields -1, and
                    // the label lookup then throws into the catch below.
                    selected_category = pAdvertise.getCategoryID() + "";
                    ddlAdsCategory_pos = Util.getIndexFromArray(getResources()
                            .getStringArray(R.array.buy_sell_category_index)
                            , selected_category);
                    ddlAdsCategory.setText(getResources().getStringArray(R.array.buy_sell_category)[ddlAdsCategory_pos]);

                    // Sub-category is only restored for a category above position 0.
                    if(ddlAdsCategory_pos > 0) {
                        selected_sub_category = pAdvertise.getSubCategoryID() + "";
                        ddlAdsSubCategory_pos = Advertise.getSubCategoryPos(this
                                , pAdvertise.getCategoryID(), pAdvertise.getSubCategoryID());
                        ddlAdsSubCategory.setText(Advertise.getSubCategoryDesc(this, pAdvertise.getCategoryID()
                                , ddlAdsSubCategory_pos));
                    }
                    else{
                        ddlAdsSubCategory.setVisibility(View.GONE);
                    }

                    selected_product_type = pAdvertise.getProductTypeID() + "";
                    ddlAdsProductType_pos = Util.getIndexFromArray(getResources()
                            .getStringArray(R.array.ads_product_type_index)
                            , selected_product_type);
                    ddlAdsProductType.setText(getResources().getStringArray(R.array.ads_product_type)[ddlAdsProductType_pos]);

                    selected_view_address = pAdvertise.getFlagDisplayAddress() + "";
                    pos = Util.getIndexFromArray(getResources().getStringArray(R.array.yes_no_index), selected_view_address);
                    ddlAddressVisible.setText(getResources().getStringArray(R.array.yes_no)[pos]);

                    // A path array whose first entry is empty means there are no pictures.
                    // Otherwise each stored path is reparsed and rotated into a thumbnail. The
                    // stored main index selects both the big view and the main mark, so it must
                    // lie within the array.
                    count = pAdvertise.getImagesPath().length;
                    if (count > 0 && pAdvertise.getImagesPath()[0].length() > 0) {
                        for (int j = 0; j < count; j++) {
                            PicsPathOrigin.add(pAdvertise.getImagesPath()[j]);
                            PicsDesc.add(pAdvertise.getImagesDesc()[j]);
                            thumbnails.add(Util.RotateImage(getContentResolver(), Uri.parse(PicsPathOrigin.get(j))));
                        }
                        imgBigView.setImageBitmap(thumbnails.get(pAdvertise.getMainImage()));
                        setImageHeight(thumbnails.get(pAdvertise.getMainImage()));
                        mainImageViewIndex = pAdvertise.getMainImage();
                        mainImageIndex = pAdvertise.getMainImage();

                        // count is already set from the path array, and the adapter reads it while
                        // the grid is built.
                        setThumbnailsGrid();
                        setImageGalley(true);
                        editAdsSubject.requestFocus();
                    } else {
                        // Resets count so the grid stays empty when the only path is blank.
                        count = 0;
                    }

                    // Language comes last because setAppLanguage indexes every label array with
                    // the current positions, which must all be valid by then.
                    selected_language = pAdvertise.getLanguageID() + "";
                    ddlAdsLanguage_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_index)
                            , selected_language);

                    setAppLanguage();
                    ddlAdsLanguage.setText(getResources().getStringArray(R.array.languages)[ddlAdsLanguage_pos]);
                }
                catch (Exception ex) {
                    // Coordinates are logged as "0.0" because none are known at this point.
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("AddAdvertiseActivity - OnCreate[From Pending Post]", ex.getMessage(), "0.0", "0.0");
                }
                finishActivity(10);
            }
        }
        else {
            // No extras: a fresh form with the device address and the session counter.
            setDefaultLocation();
            post_counter=appSession.getPostCounter();
        }
// Hide the keyboard
        Util.hideSoftKeyboard(activity);

        // Without a camera the whole picture section is hidden, including the gallery button.
        if(!Util.isCameraExist(this)){
            LinearLayout postImagesLayout = (LinearLayout) findViewById(R.id.postImagesLayout);
            postImagesLayout.setVisibility(View.GONE);
        }

        // Looks up the same view as the txtFindMap field and sets the change-address text.
        TextView txtFindMap = (TextView) findViewById(R.id.txtFindMap);
        txtFindMap.setText(getResources().getString(R.string.change_address));

        // Runs last, so every view that setFontSize references has already been found.
        setFontSize();
    }

    /**
     * Applies dip sizes from the session table: page_header for the title, text_smallest for the
     * find-on-map link, and text for every other label, field and error line.
     */
    private void setFontSize() {
        TextView txtAddAdsHeader = (TextView) findViewById(R.id.txtAddAdsHeader);
        txtAddAdsHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer)sizes.get(FontSizes.names.page_header)).intValue());

        txtLanguageLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
        ddlAdsLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP
                , ((Integer) sizes.get(FontSizes.names.text)).intValue());
        txtErrorLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());

        txtAdsContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
        editAdsSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
        txtErrorSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());

        editAdsBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
        txtErrorBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer) sizes.get(FontSizes.names.text)).intValue());

        txtPriceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
        editAdsPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
        txtErrorPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());

        txtContactLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
        editAdsTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
        txtErrorTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer) sizes.get(FontSizes.names.text)).intValue());

        txtEmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
        editAdsEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
        txtErrorEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());

        txtWebsiteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());
        editAdsWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());
        txtErrorWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());

        txtCategoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());
        ddlAdsCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());
        txtErrorCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());

        ddlAdsSubCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());
        txtErrorSubCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());

        ddlAdsProductType.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());
        txtErrorProductType.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());

        txtImgCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());
        txtImgGallery.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());
        txtImgEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());
        txtImgDelete.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());

        txtAddressVisible.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());
        ddlAddressVisible.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());

        txtErrorAddressVisible.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());

        txtAddressHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());
        txtErrorAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text)).intValue());
        txtFindMap.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(FontSizes.names.text_smallest)).intValue());

    }

    /**
     * Offline, postLocation stays null, the address view is disabled and the find-on-map row is
     * hidden; IsValid restores these later when it finds postLocation null. Online, a finder is
     * created and GoogleMapAPICall writes the looked-up address into the address view.
     */
    private void setDefaultLocation(){
        boolean isNetAvail = Util.isNetworkAvailable(this);
        if(!isNetAvail){
            postLocation = null;
            address.setEnabled(false);
            RelativeLayout layoutFindfPath = (RelativeLayout) findViewById(R.id.layoutFindfPath);
            layoutFindfPath.setVisibility(View.GONE);

        }
        else{
            postLocation = new LocationFinder(this);
            GoogleMapAPICall googleAPI;
            googleAPI = new GoogleMapAPICall(this, postLocation.getLocationInfo());
            googleAPI.setTxtAddress(address);
            googleAPI.getAddressByLocation(true, false);
        }
    }

    private void selectSubCategory()
    {
        // All list pickers share request code 160, and onActivityResult tells them apart by the
        // key_list_type echoed back. The current category id is passed as key_list_param alongside
        // the selected sub-category.
        Bundle bundle = new Bundle();
        bundle.putString("key_list_type", MyEnums.ListTypes.LIST_ADS_SUB_CATEGORY.toString());
        bundle.putString("key_list_selected", selected_sub_category);
        bundle.putString("key_list_param", selected_category + "");

        Intent intent = new Intent(this, ListActivity.class);
        intent.putExtra("list_info", bundle);

        startActivityForResult(intent, 160);
        Util.animPage(activity);
    }

    private void selectProductType()
    {
        // Opened after a sub-category is chosen, except when the category is at position 2.
        Bundle bundle = new Bundle();
        bundle.putString("key_list_type", MyEnums.ListTypes.LIST_ADS_PRODUCT_TYPE.toString());
        bundle.putString("key_list_selected", selected_product_type);

        Intent intent = new Intent(this, ListActivity.class);
        intent.putExtra("list_info", bundle);

        startActivityForResult(intent, 160);
        Util.animPage(activity);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Hides the soft keyboard when a finger lifts outside the focused field. The event is
        // dispatched first so the touched view can take focus. The keyboard stays up when the
        // touch landed inside the still-focused view or when focus moved to another EditText.
        // Other actions, and touches with no focused view, pass straight through.
        View view = null;
        boolean ret = false;

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            view = getCurrentFocus();

            if (view != null) {

                // Dispatching first lets getCurrentFocus reflect the touch; if nothing has focus
                // afterwards, the earlier view is used.
                ret = super.dispatchTouchEvent( ev );
                View viewTmp = getCurrentFocus();
                View viewNew = (viewTmp != null) ? viewTmp : view;

                // The focus stayed on the same view. A touch inside that view's
                // rectangle keeps the keyboard open.
                if (viewNew.equals( view )) {
                    Rect rect = new Rect();
                    int[] coordinates = new int[2];

                    // Builds the focused view's bounds from its position in the window and its
                    // size, then tests the touch point against them.
                    view.getLocationInWindow( coordinates );

                    rect.set( coordinates[0], coordinates[1],
                            coordinates[0] + view.getWidth(),
                            coordinates[1] + view.getHeight() );

                    int x = (int) ev.getX();
                    int y = (int) ev.getY();

                    if (rect.contains( x, y )) {
                        return ret;
                    }
                }
                else if (viewNew instanceof EditText) {
                    // Focus moved to a different EditText, so the keyboard is left up for it.
                    return ret;
                }

                // Any other case hides the keyboard and drops focus. The result of the earlier
                // dispatch is returned, so the event is not delivered twice.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE );

                inputMethodManager.hideSoftInputFromWindow(
                        viewNew.getWindowToken(), 0 );

                viewNew.clearFocus();
                return ret;
            }
        }

        return super.dispatchTouchEvent( ev );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the address menu dialog when the button is clicked
     */
    private void SetMapLocationOnclick(Button postLocationBtn)
    {
        // Removes any dialog already tagged addressMenuDialog, so only one is shown. The
        // transaction goes on the back stack so Back closes it, and the user's choice arrives in
        // addressMenuDialogCallBack.
        postLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                Fragment prev = activity.getFragmentManager().findFragmentByTag("addressMenuDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                AddressMenuFragment newFragment = AddressMenuFragment.newInstance();
                newFragment.show(ft, "addressMenuDialog");
            }
        });
    }

    private void setImageGalley(boolean show){
        // Needs editPic and deletePic assigned by SetOnclickListeners first. Showing reveals the
        // big view, the grid and the divider, and sets 10-pixel top and bottom margins on the big
        // view. Hiding collapses all three.
        editPic.setBackgroundResource(0);
        deletePic.setBackgroundResource(0);
        if (show){
            layoutViewImage.setVisibility(View.VISIBLE);
            layoutImages.setVisibility(View.VISIBLE);

            lineImage1.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params1 = imgBigView.getLayoutParams();
            ((ViewGroup.MarginLayoutParams) params1).setMargins(0, 10, 0,10);
            imgBigView.setLayoutParams(params1);
        }
        else{
            layoutViewImage.setVisibility(View.GONE);
            layoutImages.setVisibility(View.GONE);

            lineImage1.setVisibility(View.GONE);
        }
    }

    private boolean IsValid(){
        // The form is valid only when the subject is non-blank and a phone or an e-mail is given.
        // A given e-mail and website must pass Helper's checks, and the address must be non-empty
        // while network is available. Category, sub-category and language must be chosen, price
        // must be non-blank, and address visibility must be 0 or more. Product type must be above
        // 0 unless the category is at position 2. The body is not required. Example: category 2
        // with product type 0 passes; category 1 with product type 0 fails.
        if ((editAdsSubject.getText().toString().trim().length()==0)
                || ((editAdsTel.getText().toString().trim().length()==0
                && editAdsEmail.getText().toString().trim().length()==0))
                || (editAdsEmail.getText().toString().trim().length() > 0 && (!Helper.isValidEmail(editAdsEmail.getText().toString().trim())))
                || (editAdsWebsite.getText().toString().trim().length() > 0 && (!Helper.isValidURL(editAdsWebsite.getText().toString().trim())))
                || (Util.isNetworkAvailable(this) && address.getText().toString().trim().contentEquals("")
                ) || (ddlAdsSubCategory_pos == -1)
                || (ddlAdsCategory_pos == 0)
                || (ddlAdsLanguage_pos == -1)
                || (editAdsPrice.getText().toString().trim().length() == 0)
                || (Integer.parseInt(selected_view_address.trim()) < 0)
                || (!(ddlAdsCategory_pos == 0 || ddlAdsCategory_pos == 2 || ddlAdsProductType_pos > 0))
                )
        {
            // Each rule is checked again on its own, so its error line shows or hides
            // independently of the others.
            if (editAdsSubject.getText().toString().trim().contentEquals(""))
                txtErrorSubject.setVisibility(View.VISIBLE);
            else
                txtErrorSubject.setVisibility(View.GONE);

            if (editAdsTel.getText().toString().trim().length() == 0 && editAdsEmail.getText().toString().trim().length() == 0)
                txtErrorTel.setVisibility(View.VISIBLE);
            else
                txtErrorTel.setVisibility(View.GONE);

            if (editAdsEmail.getText().toString().trim().length() > 0 && (!Helper.isValidEmail(editAdsEmail.getText().toString().trim())))
                txtErrorEmail.setVisibility(View.VISIBLE);
            else
                txtErrorEmail.setVisibility(View.GONE);

            if (editAdsWebsite.getText().toString().trim().length() > 0 && (!Helper.isValidURL(editAdsWebsite.getText().toString().trim())))
                txtErrorWebsite.setVisibility(View.VISIBLE);
            else
                txtErrorWebsite.setVisibility(View.GONE);

            if (editAdsPrice.getText().toString().trim().contentEquals(""))
                txtErrorPrice.setVisibility(View.VISIBLE);
            else
                txtErrorPrice.setVisibility(View.GONE);

            // The sub-category error only changes when a category is chosen; with category 0 it
            // keeps its previous visibility.
            if (ddlAdsCategory_pos == 0)
                txtErrorCategory.setVisibility(View.VISIBLE);
            else {
                txtErrorCategory.setVisibility(View.GONE);

                if (ddlAdsSubCategory_pos == -1)
                    txtErrorSubCategory.setVisibility(View.VISIBLE);
                else
                    txtErrorSubCategory.setVisibility(View.GONE);
            }

            // The same product-type rule as above: the error shows for categories other than
            // positions 0 and 2 while product type is 0.
            if (!(ddlAdsCategory_pos == 0 || ddlAdsCategory_pos == 2 || ddlAdsProductType_pos > 0))
                txtErrorProductType.setVisibility(View.VISIBLE);
            else
                txtErrorProductType.setVisibility(View.GONE);

            if (ddlAdsLanguage_pos == -1)
                txtErrorLanguage.setVisibility(View.VISIBLE);
            else
                txtErrorLanguage.setVisibility(View.GONE);

            // A null postLocation means the form started offline. Validation then starts a new
            // location lookup, re-enables the address row and shows a toast, and leaves the
            // address error line as it was.
            if (postLocation == null) {
                postLocation = new LocationFinder(this);
                GoogleMapAPICall googleAPI;

                googleAPI = new GoogleMapAPICall(this, postLocation.getLocationInfo());
                googleAPI.setTxtAddress(address);
                googleAPI.getAddressByLocation(true, false);

                address.setEnabled(true);
                RelativeLayout layoutFindfPath = (RelativeLayout) findViewById(R.id.layoutFindfPath);
                layoutFindfPath.setVisibility(View.VISIBLE);

                Util.showToast(this, getResources().getString(R.string.networkConnectionOk_Address)
                        , Toast.LENGTH_LONG, Util.RESULT_STATUS.OKAY);
            } else if (address.getText().toString().trim().contentEquals(""))
                txtErrorAddress.setVisibility(View.VISIBLE);
            else
                txtErrorAddress.setVisibility(View.GONE);

            if (Integer.parseInt(selected_view_address.trim()) < 0)
                txtErrorAddressVisible.setVisibility(View.VISIBLE);
            else
                txtErrorAddressVisible.setVisibility(View.GONE);

            // The caller shows the general required-fields message when this returns false.
            return false;
        }else {
            // This branch runs only when every rule passed.
            txtErrorSubject.setVisibility(View.GONE);
            txtErrorTel.setVisibility(View.GONE);
            txtErrorEmail.setVisibility(View.GONE);
            txtErrorWebsite.setVisibility(View.GONE);
            txtErrorLanguage.setVisibility(View.GONE);
            txtErrorPrice.setVisibility(View.GONE);

            txtErrorCategory.setVisibility(View.GONE);
            txtErrorSubCategory.setVisibility(View.GONE);
            txtErrorAddress.setVisibility(View.GONE);
            txtErrorProductType.setVisibility(View.GONE);
            txtErrorAddressVisible.setVisibility(View.GONE);

            return true;
        }
    }

    private void setDirectionAdjustment(){
        // Chooses the next-arrow image for the current layout direction, so the arrow points
        // forward in right-to-left languages too.
        Configuration config = activity.getResources().getConfiguration() ;
        ImageView imgNext = (ImageView)findViewById(R.id.imgNext);
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            imgNext.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue));
        else
            imgNext.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.next_blue));
    }

    private void SetOnclickListeners() {
        // Called from onCreate and again at the end of setAppLanguage. setOnClickListener replaces
        // any earlier listener, so repeated calls leave one listener per view and also refresh the
        // arrow direction.
        Button findMap = (Button) findViewById(R.id.btnFindPostMap);
        SetMapLocationOnclick(findMap);
        setDirectionAdjustment();

        /**
         * Validate the post and open the confirm page
         */
        RelativeLayout layoutCircleNext = (RelativeLayout) findViewById(R.id.layoutCircleNext);
        layoutCircleNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions, not ids, are sent for category, sub-category, product type and
                // language, and the visibility flag is sent as an int; the confirm page must read
                // them the same way.
                if (IsValid()) {
                    Intent intent = new Intent(AddAdvertiseActivity.this, AddAdvertiseConfirmActivity.class);

                    Bundle adsBundle = new Bundle();
                    adsBundle.putCharSequence("ref_id", ref_id);
                    adsBundle.putCharSequence("subject", editAdsSubject.getText());
                    adsBundle.putCharSequence("body", editAdsBody.getText());
                    adsBundle.putCharSequence("price", editAdsPrice.getText());
                    adsBundle.putCharSequence("tel", editAdsTel.getText());
                    adsBundle.putCharSequence("email", editAdsEmail.getText());
                    adsBundle.putCharSequence("website", editAdsWebsite.getText());
                    adsBundle.putCharSequence("post_counter", post_counter);

                    adsBundle.putInt("category", ddlAdsCategory_pos);
                    adsBundle.putInt("sub_category", ddlAdsSubCategory_pos);
                    adsBundle.putInt("product_type", ddlAdsProductType_pos);
                    adsBundle.putInt("languagePos", ddlAdsLanguage_pos);
                    adsBundle.putInt("flagDisplayAddress", Integer.parseInt(selected_view_address));

                    // Paths and descriptions go as two lists in the same order, and mainImageIndex
                    // indexes into both.
                    adsBundle.putStringArrayList("picsPath", PicsPathOrigin);
                    adsBundle.putStringArrayList("picsDesc", PicsDesc);
                    adsBundle.putInt("mainImageIndex", mainImageIndex);

                    // An empty address sends an empty address and "-1" for both coordinates, the
                    // same pair the pending-post load treats as no location. Otherwise the
                    // coordinates come from postLocation.
                    if (address.getText().length() == 0){
                        adsBundle.putCharSequence("address", "");
                        adsBundle.putCharSequence("lng", "-1");
                        adsBundle.putCharSequence("lat", "-1");
                    }
                    else {
                        adsBundle.putCharSequence("address", address.getText());
                        adsBundle.putCharSequence("lng", postLocation.getLocationInfo().getLongitude() + "");
                        adsBundle.putCharSequence("lat", postLocation.getLocationInfo().getLatitude() + "");
                    }

                    intent.putExtra("postBundle", adsBundle);

                    // Any exception from starting the confirm page is ignored, and the form stays
                    // open.
                    try {
                        startActivityForResult(intent, 100);
                        Util.animPage(activity);
                    } catch (Exception ex) {

                    }
                }
                else{
                    // IsValid has already shown the per-field error lines; this dialog adds a
                    // general notice.
                    showMessageDialog("",activity.getResources()
                            .getString(R.string.please_enter_required_fields)
                            , MessageFragment.IconType.Red);
                }
            }

        });

        txtImgCamera = (TextView) findViewById(R.id.txtImgCamera);
        takePic = (ImageView) findViewById(R.id.imgTakePic);
        Button btnTakePic = (Button) findViewById(R.id.btnTakePic);
        btnTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakePicture();
            }
        });

        txtImgGallery = (TextView) findViewById(R.id.txtImgGallery);
        picGallery = (ImageView) findViewById(R.id.imgPicGallery);
        Button btnPicGallery = (Button) findViewById(R.id.btnPicGallery);
        btnPicGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallGalleryActivity();
            }
        });

        editPic = (Button) findViewById(R.id.btnPictureEdit);
        editPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit page receives paths and descriptions, plus the main and shown indexes
                // when there is at least one picture. Its result comes back under code 60.
                android.os.Bundle imageTakenInfo = getImageBundle(true);
                if (PicsPathOrigin.size() > 0) {
                    imageTakenInfo.putInt("main_image_index", mainImageIndex);
                    imageTakenInfo.putInt("big_image_index", mainImageViewIndex);
                }
                Intent prevImages = new Intent(AddAdvertiseActivity.this, EditPostImageActivity.class);

                prevImages.putExtra("pictures_already_selected_info", imageTakenInfo);
                startActivityForResult(prevImages, 60);
                Util.animPage(activity);
            }
        });

        deletePic = (Button) findViewById(R.id.btnPictureDelete);
        deletePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePicture();
            }
        });

        RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing returns RESULT_CANCELED with ERROR "cancel", the same marker that the
                // confirm-page branch of onActivityResult treats as a plain cancel.
                Intent intent = new Intent();
                intent.putExtra("ERROR", "cancel");
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
                Util.animPage(activity);
            }
        });

        ddlAdsCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the category list with the current id preselected; the choice returns
                // under code 160.
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_ADS_CATEGORY.toString());
                bundle.putString("key_list_selected", selected_category);

                Intent intent = new Intent(AddAdvertiseActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);

                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });

        ddlAdsSubCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSubCategory();
            }
        });

        ddlAdsProductType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectProductType();
            }
        });

        ddlAdsLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_LANGUAGE.toString());
                bundle.putString("key_list_selected", selected_language);

                Intent intent = new Intent(AddAdvertiseActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);

                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });

        ddlAddressVisible = (Button) findViewById(R.id.ddlAddressVisible);
        ddlAddressVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility list returns both a label and an id, and onActivityResult shows
                // the label directly.
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_YES_NO.toString());
                bundle.putString("key_list_selected", selected_view_address);

                Intent intent = new Intent(AddAdvertiseActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);

                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });
    }

    private void CallGalleryActivity(){
        // Allows several pictures. The picker may return them as ClipData or as a single data Uri,
        // and both are handled under code 40.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(photoPickerIntent , 40);
        Util.animPage(activity);
    }

    private android.os.Bundle getImageBundle(boolean pAddDescription){
        // Flattens the picture lists into indexed keys. With two pictures the bundle holds
        // picture_taken_size 2, picture_taken_origin0 and picture_taken_origin1, plus
        // pictures_description0 and pictures_description1 when descriptions are requested. No
        // pictures gives an empty bundle.
        android.os.Bundle imageBundle = new android.os.Bundle();
        if (PicsPathOrigin.size() > 0)
        {
            imageBundle.putInt("picture_taken_size", PicsPathOrigin.size());
            for (int i = 0; i < PicsPathOrigin.size(); i++) {
                imageBundle.putString("picture_taken_origin" + i, PicsPathOrigin.get(i));
                if (pAddDescription)
                    imageBundle.putString("pictures_description" + i, PicsDesc.get(i));
            }
        }
        return imageBundle;
    }

    /**
     * Function to set image height width
     */
    private void setImageHeight(Bitmap image) {
        // The big view takes 65 percent of the display width and a height that keeps the picture's
        // aspect ratio. Example: a 1080-pixel display gives width 702, and a 4000 by 3000 picture
        // then gets height 702 * 3000 / 4000 = 526 after integer division. The picture width must
        // not be zero, since it is the divisor.
        Display display = getWindowManager().getDefaultDisplay();
        int imgHolderWidth = (int) (display.getWidth() * 0.65);
        int height = (imgHolderWidth * image.getHeight()) / image.getWidth();
        imgBigView.getLayoutParams().height = height;
        imgBigView.getLayoutParams().width = imgHolderWidth;
    }

    private void TakePicture(){
        // Inserts an empty row into external images to get a Uri for the camera to write into. The
        // Uri is not kept; the code 30 result finds the photo as the newest row ordered by _ID.
        ContentValues cv = new ContentValues();
        Uri mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

        Intent getPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        getPic.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        startActivityForResult(getPic, 30);
        Util.animPage(activity);
    }

    private void deletePicture(){
        // Removes the picture shown in the big view from all three lists at the same index; 1000
        // (nothing shown) and -1 are skipped.
        if (mainImageViewIndex != -1 && mainImageViewIndex != 1000){
            thumbnails.remove(mainImageViewIndex);
            PicsPathOrigin.remove(mainImageViewIndex);
            PicsDesc.remove(mainImageViewIndex);

            // Keeps the main mark on the same picture. With main at 2, deleting index 1 moves it
            // to 1, deleting index 3 leaves it at 2, and deleting index 2 itself resets it to 0.
            if (mainImageViewIndex < mainImageIndex)
                mainImageIndex--;
            else if (mainImageViewIndex == mainImageIndex)
                mainImageIndex = 0;

            // Empty lists set the 1000 marker, which hides the gallery below; otherwise the big
            // view falls back to the first picture.
            if (thumbnails.size() == 0){
                mainImageViewIndex = 1000;
            }
            else{
                Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(0));
                Bitmap img = Util.RotateImage(getContentResolver(), selectedImageUri);
                imgBigView.setImageBitmap(img);
                setImageHeight(img);
                mainImageViewIndex = 0;
            }
            // count still holds the old number here, so leaving the full state of ten turns the
            // camera and gallery icons back from white to green.
            if (count == 10) {
                picGallery.setImageDrawable(getResources().getDrawable(R.drawable.gallery_green));
                takePic.setImageDrawable(getResources().getDrawable(R.drawable.camera_green));
                txtImgGallery.setTextColor(getResources().getColor(R.color.Green));
                txtImgCamera.setTextColor(getResources().getColor(R.color.Green));
            }
            // Decremented before the grid is rebuilt, because the grid takes its size from count.
            count = count - 1;

            setThumbnailsGrid();
        }
        if (mainImageViewIndex == 1000){
            setImageGalley(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; returning true still lets the options menu be displayed.
        return true;
    }

    /**
     * Notify user for picture count
     */
    private void callMaxImageCount() {
        // The limit is passed as the string "10" into the max_image_count format, matching the cap
        // in AddImages.
        Util.showToast(this, String.format(getResources().getString(R.string.max_image_count), "10")
                , Toast.LENGTH_LONG);
    }

    /**
     * Handles the results of the camera, gallery, map, image edit, confirm and list pages
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are processed here; the confirm page's cancel is handled in the
        // final branch.
        if (resultCode == RESULT_OK) {
            if (requestCode == 30) {
                // Each branch calls setAppLanguage first, which applies the chosen language again
                // and relabels the form before the result is handled.
                setAppLanguage();
                try {
                    // Reads the DATA path of the last row when external images are ordered by _ID,
                    // which is the row TakePicture inserted. If any step throws, the gallery
                    // picker opens instead.
                    String[] projection = { MediaStore.Images.Media.DATA };
                    Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID);
                    int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToLast();
                    ArrayList<String> selectedPics = new ArrayList<String>();
                    selectedPics.add(cursor.getString(column_index_data));
                    AddImages(selectedPics);
                } catch (Exception ex) {
                    CallGalleryActivity();
                }

            } else if (requestCode == 40) {
                // Nothing was picked: neither a ClipData list nor a single Uri came back.
                if (data.getClipData() == null && data.getData() == null)
                    return;

                setAppLanguage();
                try {
                    // Multiple picks arrive as ClipData items and a single pick as the data Uri.
                    // Each is turned into a file path, and AddImages skips null paths. An
                    // exception before AddImages runs adds nothing and is ignored.
                    ArrayList<String> selectedPics = new ArrayList<>();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            selectedPics.add(getPath(clipData.getItemAt(i).getUri()));
                        }
                    } else {
                        selectedPics.add(getPath(data.getData()));
                    }
                    AddImages(selectedPics);
                }
                catch (Exception ex) {
                }
            }
            else if (requestCode == 50) {
                setAppLanguage();
                // The map page returns latitude, longitude and address under post_location. The
                // finder is rebuilt at those coordinates with the returned address as confirmed. A
                // non-empty address is shown as it is; otherwise it is looked up from the
                // coordinates.
                Bundle mapBundle = (Bundle) data.getExtras().get("post_location");
                postLocation = new LocationFinder(this,
                        mapBundle.getDouble("Key_Latitude"),
                        mapBundle.getDouble("Key_Longitude"));

                postLocation.getLocationInfo().setUserConfirmedAddress(mapBundle.getString("Key_Address"));
                if(mapBundle.getString("Key_Address").length() > 0)
                    address.setText(mapBundle.getString("Key_Address"));
                else {
                    GoogleMapAPICall googleAPI = new GoogleMapAPICall(this, postLocation.getLocationInfo());
                    googleAPI.setTxtAddress(address);
                    googleAPI.getAddressByLocation(true, false);
                }

                // Attaches the address-menu listener to the find-on-map button again.
                Button postLocationBtn = (Button) findViewById(R.id.btnFindPostMap);
                SetMapLocationOnclick(postLocationBtn);
            } else if (requestCode == 60) {
                setAppLanguage();
                // The edit page changes only the main mark and the descriptions. Descriptions are
                // rebuilt for the first count pictures, so count must match PicsPathOrigin, and
                // the big view returns to the first picture.
                Bundle extras = data.getExtras();
                if (extras == null)
                    return;

                if (extras.get("pictures_already_selected_info") != null) {

                    mainImageIndex = ((android.os.Bundle) extras.get("pictures_already_selected_info")).getInt("main_image_index");
                    PicsDesc.clear();
                    for (int i = 0; i < count; i++) {
                        PicsDesc.add(((android.os.Bundle) extras.get("pictures_already_selected_info")).getString("pictures_description" + i));
                    }

                    Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(0));
                    Bitmap image = Util.RotateImage(getContentResolver(), selectedImageUri);
                    mainImageViewIndex = 0;

                    imgBigView.setImageBitmap(image);
                    setImageHeight(image);

                    setThumbnailsGrid();
                    setImageGalley(true);
                }
            } else if (requestCode == 100) {

                // The confirm page succeeded, so its display dates are passed up with the Ads
                // category id and this page closes with RESULT_OK.
                String START_DISPLAY_DATE = data.getExtras().getString("START_DISPLAY_DATE");
                String END_DISPLAY_DATE = data.getExtras().getString("END_DISPLAY_DATE");

                Intent intent = new Intent();
                intent.putExtra("FINISH_OK", "OK");
                intent.putExtra("START_DISPLAY_DATE", START_DISPLAY_DATE);
                intent.putExtra("END_DISPLAY_DATE", END_DISPLAY_DATE);
                intent.putExtra("key_item_category_id", MyEnums.ItemCategoy.Ads.getValue());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (requestCode == 160) {
                // The returned value is split on Helper._SEPERATOR, and limit -1 keeps trailing
                // empty parts. Every branch below reads parts[1] as the id, and the yes/no branch
                // reads parts[0] as the label.
                String listType = data.getExtras().getString("key_list_type");
                String back = data.getExtras().getString("key_list_selected");
                String[] parts = back.split(Helper._SEPERATOR, -1);

                if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_LANGUAGE.toString()) == 0){
                    // setAppLanguage runs before the label is set, so the label is read in the
                    // newly chosen language.
                    selected_language = parts[1];
                    ddlAdsLanguage_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_index), selected_language);

                    setAppLanguage();
                    // An unknown code (the prompt row's empty value) leaves the language
                    // unselected. The button shows the prompt text again.
                    if(ddlAdsLanguage_pos < 0) {
                        selected_language = "";
                        ddlAdsLanguage.setText(getResources().getString(R.string.select_language));
                    }
                    else
                        ddlAdsLanguage.setText(getResources().getStringArray(R.array.languages)[ddlAdsLanguage_pos]);
                }
                else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_ADS_CATEGORY.toString()) == 0) {
                    // The category label changes only when the id is found. The sub-category is
                    // reset when no category was chosen before or the category changed. Example:
                    // going from position 1 to 3 clears it and opens the sub-category list, while
                    // picking 1 again keeps it but still opens the list.
                    selected_category = parts[1];
                    int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.buy_sell_category_index)
                            , selected_category);
                    if (pos != -1)
                        ddlAdsCategory.setText(getResources()
                                .getStringArray(R.array.buy_sell_category)[pos]);

                    if  ((ddlAdsCategory_pos == 0) || (ddlAdsCategory_pos != pos)){
                        ddlAdsSubCategory.setText(getResources().getString(R.string.please_add_sub_category));
                        ddlAdsSubCategory_pos = -1;
                        selected_sub_category = "";
                    }

                    ddlAdsCategory_pos = pos;
                    if (ddlAdsCategory_pos == 0) {
                        ddlAdsSubCategory.setVisibility(View.GONE);
                    }
                    else
                    {
                        ddlAdsSubCategory.setVisibility(View.VISIBLE);
                        selectSubCategory();
                    }

                    // Position 2 hides the product-type row, and IsValid skips the product-type
                    // rule for it.
                    if (pos == 2){
                        ddlAdsProductType.setVisibility(View.GONE);
                    }else
                        ddlAdsProductType.setVisibility(View.VISIBLE);
                }
                else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_ADS_SUB_CATEGORY.toString()) == 0) {
                    // Both the category and sub-category ids are needed to find the sub-category
                    // position. A match opens the product-type list next, except for category
                    // position 2, so picking a category chains on through sub-category to product
                    // type. No match resets the sub-category.
                    selected_sub_category = parts[1];
                    int pos = Advertise.getSubCategoryPos(this, Integer.parseInt(selected_category), Integer.parseInt(selected_sub_category));

                    if (pos > -1) {
                        if (ddlAdsCategory_pos != 2)
                            selectProductType();
                        ddlAdsSubCategory.setText(Advertise.getSubCategoryDesc(this, Integer.parseInt(selected_category), pos));
                        ddlAdsSubCategory_pos = pos;
                    }
                    else{
                        ddlAdsSubCategory.setText(getResources().getString(R.string.please_add_sub_category));
                        ddlAdsSubCategory_pos = -1;
                        selected_sub_category = "";
                    }
                }
                else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_ADS_PRODUCT_TYPE.toString()) == 0){
                    // An unknown id falls back to row 0 and id "0" rather than leaving an invalid
                    // position.
                    selected_product_type = parts[1];
                    int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.ads_product_type_index),
                            selected_product_type);
                    if (pos != -1) {
                        ddlAdsProductType.setText(getResources().getStringArray(R.array.ads_product_type)[pos]);
                        ddlAdsProductType_pos = pos;
                    }
                    else{
                        selected_product_type = "0";
                        ddlAdsProductType.setText(getResources().getStringArray(R.array.ads_product_type)[0]);
                        ddlAdsProductType_pos = 0;
                    }
                }
                else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_YES_NO.toString()) == 0) {
                    // The yes/no list supplies the label in parts[0]. The scroll to the bottom is
                    // posted so it runs after the new text is laid out.
                    selected_view_address = parts[1];
                    ddlAddressVisible.setText(parts[0]);
                    final ScrollView scrollItems = (ScrollView) findViewById(R.id.scrollItems);
                    scrollItems.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollItems.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }

        }else if (resultCode == RESULT_CANCELED && requestCode == 100){
            // A cancelled confirm page with an ERROR other than "cancel" is passed up and closes
            // this page; a plain cancel, or no error text, leaves the user on the form.
            if(data != null && data.getExtras().getString("ERROR") !=null &&
                    data.getExtras().getString("ERROR").trim().length() > 0){
                if (data.getExtras().getString("ERROR").trim().compareTo("cancel") != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("ERROR", data.getExtras().getString("ERROR"));
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }
        }
    }

    private void setAppLanguage(){
        // Uses the ad's language when one is chosen, else the user's stored language code, then
        // applies it and stores the returned layout direction. It relabels every field from the
        // current positions. So ddlAdsProductType_pos and ddlAdsCategory_pos must be valid
        // indexes, selected_category must be numeric when a category is chosen, and
        // selected_view_address must be numeric.
        String langCode;
        if (ddlAdsLanguage_pos > -1) {
            langCode = getResources().getStringArray(R.array.languages_code)[ddlAdsLanguage_pos];
        }
        else{
            DBOperationUser _userInfo = new DBOperationUser(activity.getApplicationContext());
            langCode = _userInfo.getLanguageCode();
        }

        appSession.setLangDirection(Util.setAppLanguage(activity, langCode));
        ddlAdsProductType.setText(getResources().getStringArray(R.array.ads_product_type)[ddlAdsProductType_pos]);
        ddlAdsCategory.setText(getResources().getStringArray(R.array.buy_sell_category)[ddlAdsCategory_pos]);
        // The sub-category label comes from Advertise, using the category id and the current
        // sub-category position.
        if (ddlAdsCategory_pos > 0)
            ddlAdsSubCategory.setText(Advertise.getSubCategoryDesc(this
                    , Integer.parseInt(selected_category), ddlAdsSubCategory_pos));
        else
            ddlAdsSubCategory.setText(getResources().getString(R.string.please_add_sub_category));

        if (ddlAdsLanguage_pos > -1)
            ddlAdsLanguage.setText(getResources().getStringArray(R.array.languages)[ddlAdsLanguage_pos]);
        else
            ddlAdsLanguage.setText(getResources().getString(R.string.select_language));

        // A visibility id above -1 is looked up in yes_no_index; otherwise the select-option
        // prompt shows.
        if (Integer.parseInt(selected_view_address) > -1){
            int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.yes_no_index), selected_view_address);
            ddlAddressVisible.setText(getResources().getStringArray(R.array.yes_no)[pos]);
        }
        else
            ddlAddressVisible.setText(getResources().getString(R.string.please_select_option));

        // The layouts and the address text follow the stored direction, so right-to-left languages
        // mirror the form.
        LinearLayout postImagesLayout = (LinearLayout) findViewById(R.id.postImagesLayout);
        postImagesLayout.setLayoutDirection(appSession.getLangDirection());

        LinearLayout layoutAdvertiseContent = (LinearLayout) findViewById(R.id.layoutAdvertiseContent);
        layoutAdvertiseContent.setLayoutDirection(appSession.getLangDirection());

        RelativeLayout layoutTel = (RelativeLayout) findViewById(R.id.layoutTel);
        layoutTel.setLayoutDirection(appSession.getLangDirection());

        RelativeLayout layoutEmail = (RelativeLayout) findViewById(R.id.layoutEmail);
        layoutEmail.setLayoutDirection(appSession.getLangDirection());

        RelativeLayout layoutWebsite = (RelativeLayout) findViewById(R.id.layoutWebsite);
        layoutWebsite.setLayoutDirection(appSession.getLangDirection());

        LinearLayout layoutPostAddress = (LinearLayout) findViewById(R.id.layoutPostAddress);
        layoutPostAddress.setLayoutDirection(appSession.getLangDirection());

        LinearLayout layoutCloseNext= (LinearLayout) findViewById(R.id.layoutCloseNext);
        layoutCloseNext.setLayoutDirection(appSession.getLangDirection());

        TextView txtPostAddress= (TextView) findViewById(R.id.txtPostAddress);
        txtPostAddress.setTextDirection(appSession.getLangDirection());

        // Hints for phone, e-mail, website and price are cleared; only subject and body get hints
        // below.
        editAdsTel.setHint("");
        editAdsEmail.setHint("");
        editAdsWebsite.setHint("");
        editAdsPrice.setHint("");

        txtAddAdsHeader.setText(getResources().getString(R.string.addAds));
        txtImgCamera.setText(getResources().getString(R.string.camera));
        txtImgGallery.setText(getResources().getString(R.string.gallery));
        txtImgEdit.setText(getResources().getString(R.string.edit));
        txtImgDelete.setText(getResources().getString(R.string.delete));

        txtAddressHeader.setText(getResources().getString(R.string.address));
        txtErrorAddress.setText(getResources().getString(R.string.address_not_available));
        txtFindMap.setText(getResources().getString(R.string.change_address));
        txtAddressVisible.setText(getResources().getString(R.string.is_post_address_visible));
        txtErrorAddressVisible.setText(getResources().getString(R.string.please_select_option));

        txtAdsContent.setText(getResources().getString(R.string.ads_content));
        editAdsSubject.setHint(getResources().getString(R.string.subject));
        txtErrorSubject.setText(getResources().getString(R.string.please_add_ads_subject));
        editAdsBody.setHint(getResources().getString(R.string.ads_content_hint));
        editAdsBody.setLayoutDirection(appSession.getLangDirection());
        txtErrorBody.setText(getResources().getString(R.string.please_add_ads_body));

        txtPriceLabel.setText(getResources().getString(R.string.price));
        txtErrorPrice.setText(getResources().getString(R.string.please_add_ads_price));

        txtContactLabel.setText(getResources().getString(R.string.contact_number));
        txtContactLabel.setLayoutDirection(appSession.getLangDirection());
        txtErrorTel.setText(getResources().getString(R.string.please_add_contact_number));

        txtEmailLabel.setText(getResources().getString(R.string.email));
        txtEmailLabel.setLayoutDirection(appSession.getLangDirection());
        txtErrorEmail.setText(getResources().getString(R.string.please_add_email));

        txtWebsiteLabel.setText(getResources().getString(R.string.website));
        txtErrorWebsite.setText(getResources().getString(R.string.please_add_post_website));

        txtCategoryLabel.setText(getResources().getString(R.string.category));
        txtErrorCategory.setText(getResources().getString(R.string.please_select_ads_category));

        txtErrorSubCategory.setText(getResources().getString(R.string.please_select_ads_subcategory));
        txtErrorProductType.setText(getResources().getString(R.string.please_select_product_type));

        txtLanguageLabel.setText(getResources().getString(R.string.language));
        txtErrorLanguage.setText(getResources().getString(R.string.please_select_ads_language));

        // Listeners are bound again last, so the arrow image matches the new layout direction.
        SetOnclickListeners();
    }

    public void AddImages(ArrayList<String> selectedPics){
        boolean picExist;
        for (int j = 0; j < selectedPics.size(); j++) {
            if (selectedPics.get(j) != null) {
                picExist = false;
                for (int i = 0; i < PicsPathOrigin.size(); i++) {
                    if (PicsPathOrigin.get(i).startsWith("file://" + selectedPics.get(j))) {
                        picExist = true;
                    }
                }
                if (picExist == false) {
                    if (PicsPathOrigin.size() < 10){
                        PicsPathOrigin.add("file://" + selectedPics.get(j));
                        PicsDesc.add("");
                        thumbnails.add(Util.RotateImage(getContentResolver(), Uri.parse("file://" + selectedPics.get(j))));
                    }
                }
            }
        }

        // The big view moves to the last picture in the list, which is the newest one when
        // something was added.
        mainImageViewIndex = PicsPathOrigin.size() - 1;

        Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(mainImageViewIndex));
        Bitmap image = Util.RotateImage(getContentResolver(), selectedImageUri);
        imgBigView.setImageBitmap(image);
        setImageHeight(image);

        // count is refreshed from the list before the grid is rebuilt, because the adapter reads
        // it.
        count = PicsPathOrigin.size();
        if (count == 0){
            setImageGalley(false);
        }
        else {
            setThumbnailsGrid();
            setImageGalley(true);
            // At ten pictures the camera and gallery icons and labels turn white, and
            // deletePicture turns them green again when one is removed.
            if (count == 10) {
                picGallery.setImageDrawable(getResources().getDrawable(R.drawable.gallery_white));
                takePic.setImageDrawable(getResources().getDrawable(R.drawable.camera_white));
                txtImgGallery.setTextColor(getResources().getColor(R.color.White));
                txtImgCamera.setTextColor(getResources().getColor(R.color.White));
                callMaxImageCount();
            }
        }

        editAdsSubject.requestFocus();
    }

    public String getPath(Uri uri) {
        // Resolves a content Uri to its DATA column path. With no cursor it falls back to the
        // Uri's own path, and a null Uri returns null, which AddImages skips.
        String s = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                s = cursor.getString(column_index);
            } else
                s = uri.getPath();
        }
        return s;
    }

    private void setThumbnailsGrid(){
        // A new adapter is set each time, so the grid reads count, thumbnails and PicsPathOrigin
        // again.
        GridView imagegrid = (GridView) findViewById(R.id.imgPostGrid);
        imagePrevAdapter = new ImagePrevAdapter();
        imagegrid.setAdapter(imagePrevAdapter);
    }

    /**
     * Fetches one ad over SOAP in the background and fills the form from it on the main thread.
     * Pictures and location are not part of the result.
     */
    private class GetAdveriseSimple extends AsyncTask<String, Integer, Advertise> {
        RelativeLayout mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Advertise result) {
            // A zero ID marks failure, since only a parsed response sets the ID in doInBackground.
            // The error code set there is passed to ErrorFactory.
            if (result == null || result.getID() == 0) {
                ErrorFactory.fetchError(activity, result.getErrorCode());
                return;
            }

            // The server time stamp is stored for the next request's hash.
            appSession.setHashTimeStamp(result.getTimeStamp());
            Log.e("Time Stamp [GetAdveriseSimple]", result.getTimeStamp());

            // The server returns a language code, not an id. The position therefore comes from
            // languages_code, and the id from languages_index at that position.
            ddlAdsLanguage_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_code)
                    , result.getLanguageCode());
            // setAppLanguage runs here while the category and product-type positions still hold
            // their earlier values; the lines below then overwrite those labels.
            setAppLanguage();
            selected_language = getResources().getStringArray(R.array.languages_index)[ddlAdsLanguage_pos];
            ddlAdsLanguage.setText(getResources().getStringArray(R.array.languages)[ddlAdsLanguage_pos]);

            // The same id-to-position restoring as in the pending-post branch of onCreate.
            selected_category = result.getCategoryID() + "";
            ddlAdsCategory_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.buy_sell_category_index)
                    , selected_category);
            ddlAdsCategory.setText(getResources().getStringArray(R.array.buy_sell_category)[ddlAdsCategory_pos]);
            if (ddlAdsCategory_pos > 0) {
                selected_sub_category = result.getSubCategoryID() + "";
                ddlAdsSubCategory_pos = Advertise.getSubCategoryPos(activity, result.getCategoryID()
                        , result.getSubCategoryID());
                ddlAdsSubCategory.setText(Advertise.getSubCategoryDesc(activity
                        , result.getCategoryID(), ddlAdsSubCategory_pos));
                ddlAdsSubCategory.setVisibility(View.VISIBLE);
            }
            else{
                ddlAdsSubCategory.setVisibility(View.GONE);
            }
            selected_product_type = result.getProductTypeID() + "";
            ddlAdsProductType_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.ads_product_type_index)
                    , selected_product_type);
            ddlAdsProductType.setText(getResources().getStringArray(R.array.ads_product_type)[ddlAdsProductType_pos]);

            selected_view_address = result.getFlagDisplayAddress() + "";
            int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.yes_no_index), selected_view_address);
            ddlAddressVisible.setText(getResources().getStringArray(R.array.yes_no)[pos]);

            // Text fields are filled last, and the website is trimmed.
            editAdsSubject.setText(result.getSubject());
            editAdsBody.setText(result.getBody());
            editAdsPrice.setText(result.getPrice());
            editAdsTel.setText(result.getTel());
            editAdsEmail.setText(result.getEmail());
            editAdsWebsite.setText(result.getWebsite().trim());
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Advertise doInBackground(String... params) {
            Advertise item;
            // Calls getAdvertiseByIDSimple at Helper.URL_ADS.
            SoapCall call = new SoapCall("getAdvertiseByIDSimple", Helper.URL_ADS, activity.getBaseContext());

            SoapObject request = call.GetSoapObject();

            // pHash is an HMAC-MD5 keyed with the session key, computed over a message built from
            // the user's guid and the stored time stamp. That time stamp is refreshed from
            // successful responses and from the error handling below.
            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey()
                    , Cryptography.getMessage(new String[]{""
                            , appSession.getUser_2().getGuid()
                            , appSession.getHashTimeStamp()})));
            request.addProperty("pGuid", appSession.getUser_2().getGuid());

            request.addProperty("pID", params[0]);
            request.addProperty("pMachineKey", params[1]);

            request.addProperty("pLogCountry", params[2]);
            request.addProperty("pLogProvince", params[3]);
            request.addProperty("pLogCity", params[4]);
            request.addProperty("pLogSubLocality", params[5]);
            request.addProperty("pLogFeatureName", params[6]);
            request.addProperty("pLogPremises", params[7]);
            request.addProperty("pLogSubAdminArea", params[8]);
            request.addProperty("pLogThoroughfare", params[9]);
            request.addProperty("pLogSubThoroughfare", params[10]);
            request.addProperty("pLogPostalCode", params[11]);
            request.addProperty("pLogLat", params[12]);
            request.addProperty("pLogLng", params[13]);
            request.addProperty("pLogCountryCode", params[14]);

            SoapCall.SoapResponse result = call.InvokeMethod(request);
            item = new Advertise();
            // With no response, the error is logged unless it carries the MAX_COPY_REACHED code or
            // the device is offline. A hash error or MAX_COPY_REACHED carries a new time stamp,
            // which is stored. The item's error code becomes MAX_COPY_REACHED or a generic server
            // error.
            if (result.response == null) {
                if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString()) < 0 && result.isNetworkAvailable){
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("AdvertiseSingleActivity - getAdvertise[doInBackground]", result.error, params[12], params[13]);
                }
                if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1 ||
                        result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString()) > -1){
                    String timeStamp = Helper.getTimeStampFromError(result.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - GetAdvertise]", timeStamp);
                }

                if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString()) > -1)
                    item.setErrorCode(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString());
                else
                    item.setErrorCode(Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
            }
            else {
                // ID is parsed first, so a later parse failure still returns a non-zero ID with
                // some fields unset; parse errors are swallowed. A response that is not a
                // SoapObject leaves the ID unset.
                if (result.response instanceof SoapObject) {
                    try {
                        SoapObject soapResult = (SoapObject) result.response;

                        item.setID(Integer.parseInt(soapResult.getPropertyAsString("ID")));

                        item.setSubject(soapResult.getPropertyAsString("Subject"));
                        item.setBody(soapResult.getPropertyAsString("Body"));
                        item.setTel(soapResult.getPropertyAsString("Tel"));
                        item.setEmail(soapResult.getPropertyAsString("Email"));
                        item.setWebsite(soapResult.getPropertyAsString("Website"));
                        item.setPrice(soapResult.getPropertyAsString("Price"));

                        item.setCategoryID(Integer.parseInt(soapResult.getPropertyAsString("CategoryID")));
                        item.setSubCategoryID(Integer.parseInt(soapResult.getPropertyAsString("SubCategoryID")));
                        item.setProductTypeID(Integer.parseInt(soapResult.getPropertyAsString("ProductTypeID")));
                        item.setLanguageCode(soapResult.getPropertyAsString("LanguageCode"));

                        item.setFlagDisplayAddress(Integer.parseInt(soapResult.getPropertyAsString("FlagDisplayAddress")));

                        item.setTimeStamp(soapResult.getPropertyAsString("TimeStamp"));
                    } catch (Exception ex) {

                    }
                }
            }
            return item;
        }
    }

    /**
     * Grid adapter over the parallel picture lists. Its size is count, and items and item ids are
     * just positions.
     */
    public class ImagePrevAdapter extends BaseAdapter {

        private LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public int getCount() {
            return count;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates thumbnail_image only when no view is recycled, and keeps its ImageView in a
         * holder. Each bind sets the ImageView id to the position, and the click listener reads
         * that id. A recycled view therefore shows the picture it currently holds in the big view
         * and makes it the shown index.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImagePrevHolder holder;

            if (convertView == null) {
                holder = new ImagePrevHolder();
                convertView = mInflater.inflate(R.layout.thumbnail_image, null);

                holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImagePrev);
                Drawable toRecycle = holder.imageview.getDrawable();
                if (toRecycle != null)
                    ((BitmapDrawable) holder.imageview.getDrawable()).getBitmap().recycle();

                holder.imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(v.getId()));
                        Bitmap image = Util.RotateImage(getContentResolver(), selectedImageUri);

                        imgBigView.setImageBitmap(image);
                        setImageHeight(image);
                        mainImageViewIndex = v.getId();
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ImagePrevHolder) convertView.getTag();
            }
            holder.imageview.setId(position);
            holder.imageview.setImageBitmap(thumbnails.get(position));
            holder.path = PicsPathOrigin.get(position);

            return convertView;
        }
    }

    /**
     * Holder attached to each thumbnail view with setTag.
     */
    class ImagePrevHolder {
        ImageView imageview;
        String path;
    }

    private void showMessageDialog(String title, String message, MessageFragment.IconType iconType){
        // Replaces any dialog tagged messageDialog, then shows MessageFragment with the title,
        // message and icon type name as arguments.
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
        // Hides the keyboard when the user returns from another activity.
        super.onRestart();
        Util.hideSoftKeyboard(this);
    }

    @Override
    public void addressMenuDialogCallBack(AddressMenuFragment.addressType pResult){
        // Reads the stored user on every call. Profile sets a finder at the profile coordinates,
        // parsed as doubles, with the profile address confirmed. Local creates a finder at the
        // device position and shows its single-line address. Search opens MapActivity, seeded with
        // the current finder's position and confirmed address, and answered under code 50.
        DBOperationUser _userInfo = new DBOperationUser(activity.getApplicationContext());

        User user = _userInfo.getUser();
        String defaultAddress = user.getAddress();
        String defaultLat = user.getLatitude();
        String defaultLng = user.getLongitude();

        if (pResult == AddressMenuFragment.addressType.profile_address){
            postLocation = new LocationFinder(activity, Double.parseDouble(defaultLat), Double.parseDouble(defaultLng));
            postLocation.getLocationInfo().setUserConfirmedAddress(defaultAddress);
            address.setText(defaultAddress);
        }
        else if (pResult == AddressMenuFragment.addressType.local_address){
            postLocation = new LocationFinder(activity);
            address.setText(postLocation.getLocationInfo().getAddressSingleLine());
        }
        else if (pResult == AddressMenuFragment.addressType.search_address){
            Intent intent = new Intent(this, MapActivity.class);

            Bundle locationBundle = new Bundle();
            locationBundle.putDouble("Key_Latitude", postLocation.getLocationInfo().getLatitude());
            locationBundle.putDouble("Key_Longitude", postLocation.getLocationInfo().getLongitude());
            locationBundle.putString("Key_Address", postLocation.getLocationInfo().getUserConfirmedAddress());
            locationBundle.putBoolean("key_use_saved_search", false);

            intent.putExtra("location", locationBundle);

            startActivityForResult(intent, 50);
            Util.animPage(activity);
        }

    }

    @Override
    public void onSaveInstanceState(android.os.Bundle savedInstanceState) {
        // Stores only a destroyed marker; no form state is written to the bundle.
        savedInstanceState.putInt("destroyed", 1);
    }

    @Override
    protected void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
        // After recreation the form is not rebuilt; Util.restartApplication runs instead.
        super.onRestoreInstanceState(savedInstanceState);
        Util.restartApplication(this);
    }

    @Override
    public void EditTextDialogCallBack(String pText, int pType){
        // The type numbers match the openEditTextFragment calls in onCreate; any number outside 1
        // to 5 writes the website.
        if(pType == 1)
            editAdsSubject.setText(pText);
        else if(pType == 2)
            editAdsBody.setText(pText);
        else if(pType == 3)
            editAdsPrice.setText(pText);
        else if(pType == 4)
            editAdsTel.setText(pText);
        else if(pType == 5)
            editAdsEmail.setText(pText);
        else
            editAdsWebsite.setText(pText);
    }
}

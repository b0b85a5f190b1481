/*
 * Runs the screen where a user composes a housing post, starting blank, from a server copy fetched
 * by the GetHousingSimple SOAP task, or from a pending post read through DBOperationHousing. Text
 * fields are edited in a dialog fragment whose text returns through EditTextDialogCallBack.
 * Dropdowns open ListActivity and return on request code 160. Pictures from the camera (30) or
 * gallery (40) are kept in three parallel lists shown through ImagePrevAdapter, and the address
 * comes from LocationFinder, GoogleMapAPICall or MapActivity (50). After most returns,
 * setAppLanguage re-applies the post language and relabels the form. On Next, IsValid gates a
 * bundle of all values sent to AddHousingConfirmActivity (100), whose OK result also finishes this
 * screen.
 */
package com.zalreren.localevents.housing;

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
import android.view.View.OnClickListener;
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
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationHousing;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.GoogleMapAPICall;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Housing;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.controls.AddressMenuFragment;
import com.zalreren.localevents.controls.AddressMenuFragment.addressType;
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
 * Receives two kinds of callback: addressMenuDialogCallBack from the address menu dialog opened by
 * the map button, and EditTextDialogCallBack from the text-editing fragment opened by each edit
 * button.
 */
public class AddHousingActivity extends Activity implements AddressMenuFragment.IAddressMenuAction, EditTextMultiLineFragment.IEditText {
    Activity activity;
    /**
     * Post counter forwarded to the confirm screen as "post_counter"; it comes from the session
     * for new and copied posts, or from the stored pending housing.
     */
    String post_counter;
    MyApplication appSession;
    //region UI Elements
    Hashtable sizes;
    /**
     * MediaStore row created by TakePicture for the camera to write into; read back when request
     * 30 returns so the file path can be looked up.
     */
    Uri picUri = null;
    //Buttons
    Button ddlHousingPostedBy;
    Button ddlHousingType;
    Button ddlHousingCategory;
    /**
     * Bound to the same view id as txtCategoryLabel, so both fields refer to one TextView and
     * hiding either hides the category label.
     */
    TextView ddlHousingCategoryLabel;
    Button ddlSizeStandard;
    Button editCurrency;
    Button ddlHousingLanguage;
    Button ddlAddressVisible;
    Button ddlMoreDetails;
    Button editHousingSubject;
    Button editHousingBody;
    Button editBedrooms;
    Button editWashrooms;
    Button editHousingPrice;
    Button editHousingSize;
    Button editHousingTel;
    Button editHousingEmail;
    Button editHousingWebsite;
    Switch cbIsFurnished;
    Switch cbIsPetFriendly;
    RelativeLayout layoutFurnished;
    RelativeLayout layoutPetFriendly;
    Button editPic;
    Button deletePic;
    Button submit;

    //Errors
    TextView txtErrorPrice;
    TextView txtErrorCurrency;
    TextView txtErrorHousingType;
    TextView txtErrorCategory;
    TextView txtErrorHousingPostedBy;
    TextView txtErrorSubject;
    TextView txtErrorLanguage;
    TextView txtErrorTel;
    TextView txtErrorEmail;
    TextView txtErrorWebsite;
    TextView txtErrorAddress;
    TextView txtErrorSize;
    TextView txtErrorSizeStandard;
    TextView txtErrorAddressVisible;

    //Labels
    TextView txtCategoryLabel;
    TextView address;
    TextView lblAddress;
    TextView txtEmailLabel;
    TextView txtHousingSize;
    TextView txtHousingPrice;
    TextView txtTypeLabel;
    TextView txtTelLabel;
    TextView txtWebsiteLabel;
    TextView txtPostedByLabel;
    TextView txtWashroomLabel;
    TextView txtBedroomLabel;
    TextView txtErrorBody;
    TextView txtAddressHeader;
    TextView txtFindMap;
    TextView txtAddHousingHeader;
    TextView txtLanguageLabel;
    ImageView imgMap;
    TextView txtAddressVisible;
    TextView txtMoreDeatilsLabel;
    TextView txtHousingContent;
    View lineImage1;
    ImageView takePic;
    ImageView picGallery;
    ImageView imgBigView;
    TextView txtImgCamera;
    TextView txtImgGallery;
    TextView txtImgEdit;
    TextView txtImgDelete;
    RelativeLayout layoutImages;
    RelativeLayout layoutViewImage;
    RelativeLayout layoutAddressHeader;
    RelativeLayout layoutFindAddress;
    GridView imgPostGrid;
    //endregion

    //POST LOCATION
    LocationFinder postLocation;


    //Array List position
    int ddlHousingLanguage_pos = -1;
    /**
     * Positions into the housing label arrays; IsValid treats position 0 of posted-by, type and
     * category as not chosen, and setAppLanguage indexes label arrays with them, so they must stay
     * valid indices when it runs.
     */
    int ddlHousingType_pos = 0;
    int ddlHousingCategory_pos = 0;
    int ddlHousingPostedBy_pos = 0;
    int ddlSizeStandard_pos = 0;
    int ddlMoreDetails_pos = 0;

    /**
     * Ids taken from the matching index arrays, sent back to ListActivity as key_list_selected so
     * the list can mark the current choice; an empty string means nothing picked yet.
     */
    String selected_language = "";
    String selected_type = "";
    String selected_category = "";
    String selected_postedBy = "";
    String selected_size_standard = "";

    /**
     * "-1" means the address-visibility question is unanswered; IsValid, setAppLanguage and the
     * Next handler all run Integer.parseInt on it, so it must always hold an integer string.
     */
    String selected_view_address = "-1";
    /**
     * "1" shows the bedroom, washroom, size and furnished fields and makes the size standard
     * required when a size is entered; any other value hides them.
     */
    String selected_more_detail = "0";

    /**
     * Index of the picture shown in imgBigView; 1000 means none is shown, which makes
     * deletePicture skip removal and hide the gallery.
     */
    int mainImageViewIndex = 1000;
    /**
     * Number of pictures, kept equal to PicsPathOrigin.size() by AddImages and deletePicture;
     * ImagePrevAdapter.getCount returns it, and request 60 reads one description per count.
     */
    int count = 0;
    /**
     * Index of the picture marked as main, forwarded to the confirm screen; it can differ from the
     * picture currently shown in imgBigView.
     */
    int mainImageIndex = 0;
    /**
     * Pending-post id as text, set only in pending-post mode and forwarded as "ref_id"; empty
     * otherwise.
     */
    String ref_id = "";
    int ddlHousingCategoryIndex = 0;

    /**
     * The same index refers to the same picture in thumbnails, PicsPathOrigin and PicsDesc, so
     * every add and remove touches all three lists together.
     */
    private ArrayList<Bitmap> thumbnails;
    private ArrayList<String> PicsPathOrigin;
    private ArrayList<String> PicsDesc;

    ImageView imgEmailReset;
    ImageView imgTelReset;
    ImageView imgWebsiteReset;

    int _ADDRESS_PROFILE_SELECT = 0;
    String filename;
    private ImagePrevAdapter imagePrevAdapter;

    /**
     * onActivityResult sends any value other than 1 to the more-details branch, including the
     * unset 0.
     */
    int yesNoCaller = 0;//0-Not set 1-address visible 2-more details

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_housing);
        activity = this;
        appSession = (MyApplication) getApplication();
        sizes = appSession.getFontSizes();
        txtHousingContent = (TextView) findViewById(R.id.txtHousingContent);
        txtErrorSubject = (TextView) findViewById(R.id.txtErrorSubject);
        txtErrorBody = (TextView) findViewById(R.id.txtErrorBody);
        txtPostedByLabel = (TextView) findViewById(R.id.txtPostedByLabel);

        txtErrorHousingPostedBy = (TextView) findViewById(R.id.txtErrorHousingPostedBy);
        txtTypeLabel = (TextView) findViewById(R.id.txtTypeLabel);
        txtErrorHousingType = (TextView) findViewById(R.id.txtErrorHousingType);

        txtCategoryLabel = (TextView) findViewById(R.id.txtCategoryLabel);
        txtErrorCategory = (TextView) findViewById(R.id.txtErrorCategory);
        txtHousingPrice = (TextView) findViewById(R.id.txtHousingPrice);
        txtErrorPrice = (TextView) findViewById(R.id.txtErrorPrice);
        txtErrorCurrency = (TextView) findViewById(R.id.txtErrorCurrency);

        txtHousingSize = (TextView) findViewById(R.id.txtHousingSize);
        txtErrorSize = (TextView) findViewById(R.id.txtErrorSize);
        txtErrorSizeStandard = (TextView) findViewById(R.id.txtErrorSizeStandard);

        txtTelLabel = (TextView) findViewById(R.id.txtTelLabel);
        txtErrorTel = (TextView) findViewById(R.id.txtErrorTel);

        txtEmailLabel = (TextView) findViewById(R.id.txtEmailLabel);
        txtErrorEmail = (TextView) findViewById(R.id.txtErrorEmail);

        txtWebsiteLabel = (TextView) findViewById(R.id.txtWebsiteLabel);
        txtErrorWebsite = (TextView) findViewById(R.id.txtErrorWebsite);

        txtBedroomLabel = (TextView) findViewById(R.id.txtBedroomLabel);
        txtWashroomLabel = (TextView) findViewById(R.id.txtWashroomLabel);

        txtErrorLanguage = (TextView) findViewById(R.id.txtErrorLanguage);
        txtLanguageLabel = (TextView) findViewById(R.id.txtLanguageLabel);

        txtMoreDeatilsLabel = (TextView) findViewById(R.id.txtMoreDeatilsLabel);


        txtAddressVisible = (TextView) findViewById(R.id.txtAddressVisible);
        ddlAddressVisible = (Button) findViewById(R.id.ddlAddressVisible);
        txtErrorAddressVisible = (TextView) findViewById(R.id.txtErrorAddressVisible);

        txtAddressHeader = (TextView) findViewById(R.id.txtAddressHeader);
        txtErrorAddress = (TextView) findViewById(R.id.txtErrorAddress);
        txtFindMap = (TextView) findViewById(R.id.txtFindMap);

        txtAddHousingHeader = (TextView) findViewById(R.id.txtAddHousingHeader);

        txtImgCamera = (TextView) findViewById(R.id.txtImgCamera);
        txtImgGallery = (TextView) findViewById(R.id.txtImgGallery);
        txtImgEdit = (TextView) findViewById(R.id.txtImgEdit);
        txtImgDelete = (TextView) findViewById(R.id.txtImgDelete);

        thumbnails = new ArrayList<Bitmap>();
        PicsPathOrigin = new ArrayList<String>();
        PicsDesc = new ArrayList<String>();

        layoutAddressHeader = (RelativeLayout) findViewById(R.id.layoutAddressHeader);
        layoutFindAddress = (RelativeLayout) findViewById(R.id.layoutFindAddress);

        ddlHousingPostedBy = (Button) findViewById(R.id.ddlHousingPostedBy);
        ddlHousingType = (Button) findViewById(R.id.ddlHousingType);
        ddlHousingCategory = (Button) findViewById(R.id.ddlHousingCategory);
        ddlSizeStandard = (Button) findViewById(R.id.ddlSizeStandard);
        ddlHousingLanguage = (Button) findViewById(R.id.ddlHousingLanguage);
        ddlMoreDetails = (Button) findViewById(R.id.ddlMoreDetails);

        ddlHousingCategoryLabel = (TextView) findViewById(R.id.txtCategoryLabel);

        cbIsFurnished = (Switch) findViewById(R.id.cbIsFurnished);
        cbIsPetFriendly = (Switch) findViewById(R.id.cbIsPetFriendly);

        layoutFurnished = (RelativeLayout) findViewById(R.id.layoutFurnished);
        layoutPetFriendly = (RelativeLayout) findViewById(R.id.layoutPetFriendly);
        // Furnished and pet-friendly rows start hidden; displayDetails or a type change decides
        // later whether they appear.
        layoutFurnished.setVisibility(View.GONE);
        layoutPetFriendly.setVisibility(View.GONE);

        editHousingSubject = (Button) findViewById(R.id.editHousingSubject);
        editHousingBody = (Button) findViewById(R.id.editHousingBody);
        editBedrooms = (Button) findViewById(R.id.editBedrooms);
        editWashrooms = (Button) findViewById(R.id.editWashrooms);
        editHousingPrice = (Button) findViewById(R.id.editHousingPrice);
        editCurrency = (Button) findViewById(R.id.editCurrency);
        editHousingSize = (Button) findViewById(R.id.editHousingSize);
        editHousingTel = (Button) findViewById(R.id.editHousingTel);
        editHousingEmail = (Button) findViewById(R.id.editHousingEmail);
        editHousingWebsite = (Button) findViewById(R.id.editHousingWebsite);

        address = (TextView) findViewById(R.id.txtPostAddress);

        // Looks up the position of the default "0" in yes_no_index and shows the matching yes_no
        // label, keeping ddlMoreDetails_pos valid for setAppLanguage.
        ddlMoreDetails_pos= Util.getIndexFromArray(this.getResources().getStringArray(R.array.yes_no_index),selected_more_detail);
        ddlMoreDetails.setText(this.getResources().getStringArray(R.array.yes_no)[ddlMoreDetails_pos]);

        // Contact fields start with the signed-in user's email, phone and web page; loading an
        // existing post overwrites them.
        editHousingEmail.setText(appSession.getUser_2().getEmail());
        editHousingTel.setText(appSession.getUser_2().getTel());
        editHousingWebsite.setText(appSession.getUser_2().getWebpage());
        // Must run before any picture handling, because it assigns editPic, deletePic, takePic and
        // picGallery, which setImageGalley, deletePicture and AddImages use, including the
        // pending-post picture restore further down.
        SetOnclickListeners();
        lineImage1 = (View) findViewById(R.id.lineImage1);
        ddlAddressVisible.setText( getResources().getString(R.string.please_select_option));

        imgPostGrid = (GridView) findViewById(R.id.imgPostGrid);
        imgBigView = (ImageView) findViewById(R.id.imgBigView);

        layoutImages = (RelativeLayout) findViewById(R.id.layoutImages);

        layoutViewImage = (RelativeLayout) findViewById(R.id.layoutViewImage);
        // Posted-by defaults to position 1 with id "1", so a new post passes that check in IsValid
        // without a choice, while type and category stay at the rejected position 0.
        ddlHousingPostedBy.setText(getResources().getStringArray(R.array.housing_postedby)[1]);
        ddlHousingPostedBy_pos = 1;
        selected_postedBy="1";

        ddlHousingType.setText(getResources().getStringArray(R.array.housing_type)[0]);
        ddlHousingCategory.setText(getResources().getStringArray(R.array.housing_rent_category)[0]);
        ddlSizeStandard.setText(getResources().getStringArray(R.array.housing_size_standard)[0]);
        ddlHousingLanguage.setText(getResources().getString(R.string.select_language));

        // Category stays hidden until a type other than position 0 is chosen.
        ddlHousingCategory.setVisibility(View.GONE);
        ddlHousingCategoryLabel.setVisibility(View.GONE);

        // Each edit button passes a type number from 1 to 10 to the edit fragment;
        // EditTextDialogCallBack routes the returned text by that same number, so both sets of
        // numbers must match. The last argument is the length limit.
        editHousingSubject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openEditTextFragment(activity, 1, false, false, activity.getResources().getString(R.string.subject), editHousingSubject.getText().toString(), Housing._MAXLENTGH_SUBJECT);
            }
        });
        editHousingBody.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openEditTextFragment(activity, 2, true, false, activity.getResources().getString(R.string.housing_content_hint), editHousingBody.getText().toString(), Housing._MAXLENTGH_BODY);
            }
        });
        editBedrooms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bedrooms is type 3; the Next handler later runs Integer.parseInt on this text
                // whenever it is non-blank.
                Util.openEditTextFragment(activity, 3, false, true, activity.getResources().getString(R.string.bedrooms), editBedrooms.getText().toString(), 20);
            }
        });
        editWashrooms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openEditTextFragment(activity, 4, false, true, activity.getResources().getString(R.string.washrooms), editWashrooms.getText().toString(), 20);
            }
        });
        editHousingPrice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openEditTextFragment(activity, 5, false, true, activity.getResources().getString(R.string.price), editHousingPrice.getText().toString(), 20);
            }
        });
        editCurrency.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Currency is type 6; IsValid requires it only when a price has been entered.
                Util.openEditTextFragment(activity, 6, false, false, activity.getResources().getString(R.string.currency), editCurrency.getText().toString(), 50);
            }
        });
        editHousingSize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openEditTextFragment(activity, 7, false, true, activity.getResources().getString(R.string.size), editHousingSize.getText().toString(), 20);
            }
        });
        editHousingTel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openEditTextFragment(activity, 8, false, false, activity.getResources().getString(R.string.contact_number), editHousingTel.getText().toString(), Housing._MAXLENTGH_CONTACT);
            }
        });
        editHousingEmail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openEditTextFragment(activity, 9, false, false, activity.getResources().getString(R.string.email), editHousingEmail.getText().toString(), Housing._MAXLENTGH_EMAIL);
            }
        });
        editHousingWebsite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openEditTextFragment(activity, 10, false, false, activity.getResources().getString(R.string.website), editHousingWebsite.getText().toString(), Housing._MAXLENTGH_WEBSITE);
            }
        });
        //set default language
        String lang_code = Locale.getDefault().getLanguage();
        int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_code), lang_code);
        if (pos >= 0) {
            ddlHousingLanguage_pos = pos;
            selected_language = getResources().getStringArray(R.array.languages_index)[pos];
            ddlHousingLanguage.setText(getResources().getStringArray(R.array.languages)[pos]);
        }
        //use the device locale unless a listed language other than the first one was matched
        if (pos <= 0) {
            Locale locale = activity.getResources().getConfiguration().locale;
            appSession.setLangDirection(Util.setAppLanguage(activity, locale.getLanguage()));
        } else
            appSession.setLangDirection(Util.setAppLanguage(activity, getResources().getStringArray(R.array.languages_code)[pos]));

        imgEmailReset = (ImageView) findViewById(R.id.imgEmailReset);
        // Each reset icon empties its prefilled contact field; IsValid still needs either a phone
        // number or an email.
        imgEmailReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editHousingEmail.setText("");
            }
        });
        imgTelReset = (ImageView) findViewById(R.id.imgTelReset);
        imgTelReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editHousingTel.setText("");
            }
        });
        imgWebsiteReset = (ImageView) findViewById(R.id.imgWebsiteReset);
        imgWebsiteReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editHousingWebsite.setText("");
            }
        });
        // Extras decide the mode; without extras the form starts as a new post.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            if (extra.get("key_housing_id") != null) {
                // WaitActivity is opened with request 10 and closed with finishActivity(10) once
                // the setup code has run; in copy mode the SOAP task may still be running when it
                // closes.
                Intent loadPage = new Intent(this, WaitActivity.class);
                startActivityForResult(loadPage, 10);
                Util.animPage(activity);
                String copyId = extra.getString("key_housing_id");
                // setLogParameters builds the task arguments with the copied id first, followed by
                // the log fields; doInBackground reads params[0] to params[14] in that fixed
                // order.
                String[] allParams = Helper.setLogParameters(this.activity, new String[]{copyId});
                new GetHousingSimple().execute(allParams);

                // A copied post gets a fresh device location and address, because onPostExecute
                // fills text and dropdowns but never the address.
                setDefaultDateAndLocation();
                post_counter = appSession.getPostCounter();
                finishActivity(10);
            } else {//pendingPost mode
                if (extra.get("key_pending_post_id") != null) {
                    Intent loadPage = new Intent(this, WaitActivity.class);
                    startActivityForResult(loadPage, 10);
                    Util.animPage(activity);
                    try {
                        Housing pHousing;
                        ref_id = extra.getString("key_pending_post_id");
                        DBOperationHousing housingDB = new DBOperationHousing(this);
                        // Any exception in this block, including a non-numeric ref_id, is caught
                        // and logged to DBOperationAppError with "0.0" coordinates; fields filled
                        // before the exception keep their values.
                        pHousing = housingDB.getPendingHousing(Integer.parseInt(ref_id));
                        post_counter = pHousing.getPostCounter();
                        editHousingSubject.setText(pHousing.getSubject());
                        editHousingBody.setText(pHousing.getBody());
                        // The stored price may contain thousands commas, which are stripped before
                        // parsing: "1,200" becomes 1200. A zero price leaves the field empty so
                        // its hint shows; otherwise the original text is kept as is.
                        if (Double.parseDouble(pHousing.getPrice().replace(",","")) == 0)
                            editHousingPrice.setText("");
                        else
                            editHousingPrice.setText("" + (pHousing.getPrice()));
                        editCurrency.setText(pHousing.getCurrency());
                        editBedrooms.setText("" + pHousing.getBedrooms());
                        editWashrooms.setText("" + pHousing.getWashrooms());
                        // A zero size shows as an empty field rather than "0.0".
                        editHousingSize.setText("" + ((pHousing.getSize() == 0) ? "" : pHousing.getSize()));
                        editHousingTel.setText(pHousing.getContact());
                        editHousingEmail.setText(pHousing.getEmail());
                        editHousingWebsite.setText(pHousing.getWebsite());

                        //display existing address info
                        selected_view_address = "" + pHousing.getFlagDisplayAddress();
                        pos = Util.getIndexFromArray(getResources().getStringArray(R.array.yes_no_index), selected_view_address);
                        ddlAddressVisible.setText(getResources().getStringArray(R.array.yes_no)[pos]);
                        postLocation = new LocationFinder(this);

                        // Coordinates of -1/-1 mark a post saved without an address, the same
                        // marker the Next handler writes. The user is warned and the current
                        // device location is reverse-geocoded instead; otherwise the saved point
                        // is used.
                        if (pHousing.getHousingLocation().getLatitude() == -1 && pHousing.getHousingLocation().getLongitude() == -1) {
                            showMessageDialog("", getResources().getString(R.string.address_check), MessageFragment.IconType.Orange);
                            GoogleMapAPICall googleAPI = new GoogleMapAPICall(AddHousingActivity.this, postLocation.getLocationInfo());
                            googleAPI.setTxtAddress(address);
                            googleAPI.getAddressByLocation(true, false);
                        } else {
                            postLocation.setNewPosition(pHousing.getHousingLocation().getLatitude(), pHousing.getHousingLocation().getLongitude());
                            GoogleMapAPICall googleAPI = new GoogleMapAPICall(AddHousingActivity.this, postLocation.getLocationInfo());
                            googleAPI.setTxtAddress(address);
                            googleAPI.getAddressByLocation(true, false);
                        }
                        // An address the user confirmed earlier takes precedence over the
                        // single-line address derived from the location.
                        if (pHousing.getHousingLocation().getUserConfirmedAddress().trim().length() > 0)
                            address.setText(pHousing.getHousingLocation().getUserConfirmedAddress().trim());
                        else
                            address.setText(postLocation.getLocationInfo().getAddressSingleLine());
                        //end display address
                        selected_postedBy = "" + pHousing.getHousingPostedBy();
                        ddlHousingPostedBy_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.housing_postedby_index), selected_postedBy);
                        ddlHousingPostedBy.setText(getResources().getStringArray(R.array.housing_postedby)[ddlHousingPostedBy_pos]);
                        selected_type = "" + pHousing.getHousingTypeID();
                        ddlHousingType_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.housing_type_index), selected_type);
                        ddlHousingType.setText(getResources().getStringArray(R.array.housing_type)[ddlHousingType_pos]);
                        // For any chosen type, setddlHousingCategory sets the category position,
                        // and the branch below then replaces the label with
                        // Housing.getCategoryDesc for the same type and category.
                        if (ddlHousingType_pos > 0) {
                            ddlHousingCategory.setVisibility(View.VISIBLE);
                            ddlHousingCategoryLabel.setVisibility(View.VISIBLE);
                            selected_category = "" + pHousing.getHousingCategoryID();
                            setddlHousingCategory();
                        }
                        if (ddlHousingType_pos == 0) {
                            ddlHousingCategory.setVisibility(View.GONE);
                            ddlHousingCategoryLabel.setVisibility(View.GONE);
                        } else {
                            selected_category = "" + pHousing.getHousingCategoryID();
                            ddlHousingCategoryIndex = Housing.getCategoryPos(this, pHousing.getHousingTypeID(), pHousing.getHousingCategoryID());
                            ddlHousingCategory.setText(Housing.getCategoryDesc(this,pHousing.getHousingTypeID(),ddlHousingCategoryIndex));
                        }
                        cbIsFurnished.setChecked(pHousing.getIsFurnished() == 1);
                        cbIsPetFriendly.setChecked(pHousing.getIsPetFriendly() == 1);
                        //SizeStandard
                        ddlSizeStandard_pos = pHousing.getSizeStandard();
                        ddlSizeStandard.setText(getResources().getStringArray(R.array.housing_size_standard)[pHousing.getSizeStandard()]);
                        //images
                        count = pHousing.getImagesPath().length;
                        if (count > 0 && pHousing.getImagesPath()[0].length() > 0) {
                            for (int j = 0; j < count; j++) {
                                PicsPathOrigin.add(pHousing.getImagesPath()[j]);
                                PicsDesc.add(pHousing.getImagesDesc()[j]);
                                thumbnails.add(Util.RotateImage(getContentResolver(), Uri.parse(PicsPathOrigin.get(j))));
                            }
                            imgBigView.setImageBitmap(thumbnails.get(pHousing.getMainImage()));
                            setImageHeight(thumbnails.get(pHousing.getMainImage()));
                            mainImageViewIndex = pHousing.getMainImage();
                            mainImageIndex = pHousing.getMainImage();
                            setThumbnailsGrid();
                            setImageGalley(true);
                            editHousingSubject.requestFocus();
                        } else
                            count = 0;
                        // The stored language id becomes a position, and setAppLanguage relabels
                        // the whole form in that language.
                        selected_language = "" + pHousing.getLanguageID();
                        ddlHousingLanguage_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_index), selected_language);
                        setAppLanguage();
                    } catch (Exception ex) {
                        DBOperationAppError dbError = new DBOperationAppError(activity);
                        dbError.addError("AddHousingActivity - OnCreate[From Pending Post]", ex.getMessage(), "0.0", "0.0");
                    }
                    finishActivity(10);
                }
            }
        } else {
            // New post: start from the device location and a fresh post counter.
            setDefaultDateAndLocation();
            post_counter = appSession.getPostCounter();
        }
        Util.hideSoftKeyboard(activity);
        // Without a camera the whole picture section is hidden, gallery included.
        if (!Util.isCameraExist(this)) {
            LinearLayout postImagesLayout = (LinearLayout) findViewById(R.id.postImagesLayout);
            postImagesLayout.setVisibility(View.GONE);
        }
        TextView txtFindMap = (TextView) findViewById(R.id.txtFindMap);
        txtFindMap.setText(getResources().getString(R.string.change_address));
        // Detail fields start hidden here; in copy mode onPostExecute runs after onCreate returns
        // and can show them again.
        hideDetails();
        setListOnClick();
        setFontSize();


    }

    /**
     * Every label, button and switch uses the "text" size, except the page header (page_header)
     * and the change-address link (text_smallest).
     */
    private void setFontSize() {
        txtAddHousingHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));
        txtHousingContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtErrorSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtErrorBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtPostedByLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtErrorHousingPostedBy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtErrorHousingType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtCategoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtErrorCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtHousingPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtErrorPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtErrorCurrency.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtHousingSize.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtErrorSize.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtErrorSizeStandard.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        cbIsFurnished.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        cbIsPetFriendly.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtTelLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtErrorTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtEmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtErrorEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtWebsiteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtErrorWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtBedroomLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtWashroomLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtErrorLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtLanguageLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtMoreDeatilsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));

        ddlHousingPostedBy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        ddlHousingType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        ddlHousingCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        ddlSizeStandard.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        ddlHousingLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        ddlMoreDetails.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));

        editHousingSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        editHousingBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        editBedrooms.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        editWashrooms.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        editHousingPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        editCurrency.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        editHousingSize.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        editHousingTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        editHousingEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        editHousingWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));

        txtImgCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtImgGallery.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtImgEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtImgDelete.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));

        txtAddressVisible.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        ddlAddressVisible.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtErrorAddressVisible.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));

        txtAddressHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtErrorAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtFindMap.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smallest));

    }

    /**
     * Without a network, postLocation stays null, the address is disabled and the find-on-map row
     * is hidden; IsValid starts a lookup later if the network is back. With a network, the current
     * location is reverse-geocoded into the address view.
     */
    private void setDefaultDateAndLocation() {
        if (!Util.isNetworkAvailable(this)) {
            postLocation = null;
            address.setEnabled(false);
            RelativeLayout layoutFindfPath = (RelativeLayout) findViewById(R.id.layoutFindfPath);
            layoutFindfPath.setVisibility(View.GONE);
        } else {
            postLocation = new LocationFinder(this);
            GoogleMapAPICall googleAPI = new GoogleMapAPICall(AddHousingActivity.this, postLocation.getLocationInfo());
            googleAPI.setTxtAddress(address);
            googleAPI.getAddressByLocation(true, false);
        }
    }

    /**
     * Shows bedroom, washroom and size inputs. Furnished and pet-friendly rows appear only when
     * the type position is neither 0 nor 2; position 2 is the sale branch in
     * setddlHousingCategory. Example: type position 1 shows them, type position 2 hides them.
     */
    private void displayDetails() {
        txtBedroomLabel.setVisibility(View.VISIBLE);
        editBedrooms.setVisibility(View.VISIBLE);

        txtWashroomLabel.setVisibility(View.VISIBLE);
        editWashrooms.setVisibility(View.VISIBLE);

        txtHousingSize.setVisibility(View.VISIBLE);
        editHousingSize.setVisibility(View.VISIBLE);
        ddlSizeStandard.setVisibility(View.VISIBLE);
        if (ddlHousingType_pos != 0 && ddlHousingType_pos != 2) {
            layoutFurnished.setVisibility(View.VISIBLE);
            layoutPetFriendly.setVisibility(View.VISIBLE);
        } else {
            layoutFurnished.setVisibility(View.GONE);
            layoutPetFriendly.setVisibility(View.GONE);
        }
        txtErrorSize.setVisibility(View.GONE);
        txtErrorSizeStandard.setVisibility(View.GONE);
    }

    /**
     * Also hides the size error labels, so errors from an earlier validation do not stay on hidden
     * fields.
     */
    private void hideDetails() {
        txtBedroomLabel.setVisibility(View.GONE);
        editBedrooms.setVisibility(View.GONE);

        txtWashroomLabel.setVisibility(View.GONE);
        editWashrooms.setVisibility(View.GONE);

        txtHousingSize.setVisibility(View.GONE);
        editHousingSize.setVisibility(View.GONE);
        ddlSizeStandard.setVisibility(View.GONE);
        layoutFurnished.setVisibility(View.GONE);
        layoutPetFriendly.setVisibility(View.GONE);

        txtErrorSize.setVisibility(View.GONE);
        txtErrorSizeStandard.setVisibility(View.GONE);
    }

    /**
     * Every picker opens ListActivity with request code 160; onActivityResult tells them apart by
     * the key_list_type it returns, and key_list_selected sends the current id so the list can
     * show the present choice.
     */
    private void setListOnClick() {
        ddlSizeStandard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_HOUSING_SIZE_STANDARD.toString());
                bundle.putString("key_list_selected", selected_size_standard);
                Intent intent = new Intent(AddHousingActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });
        ddlHousingPostedBy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_HOUSING_POSTEDBY.toString());
                bundle.putString("key_list_selected", selected_postedBy);
                Intent intent = new Intent(AddHousingActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });
        // Category goes through selectCategoryType, which also passes the type position, because
        // the category list depends on the type.
        ddlHousingCategory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategoryType();
            }
        });
        ddlHousingLanguage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_LANGUAGE.toString());
                bundle.putString("key_list_selected", selected_language);
                Intent intent = new Intent(AddHousingActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });
        ddlHousingType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_HOUSING_TYPE.toString());
                bundle.putString("key_list_selected", selected_type);
                Intent intent = new Intent(AddHousingActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });
        ddlAddressVisible.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before launching, because both yes/no pickers return the same LIST_YES_NO
                // type and only this field tells onActivityResult which one answered.
                yesNoCaller=1;
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_YES_NO.toString());
                bundle.putString("key_list_selected", selected_view_address);

                Intent intent = new Intent(AddHousingActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });
        ddlMoreDetails.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                yesNoCaller = 2;
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_YES_NO.toString());
                bundle.putString("key_list_selected", selected_more_detail);
                // Of all the pickers here, only this one passes a key_list_param.
                bundle.putString("key_list_param", "1");

                Intent intent = new Intent(AddHousingActivity.this, ListActivity.class);
                intent.putExtra("list_info", bundle);
                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (v != null) {
                boolean ret = super.dispatchTouchEvent(ev);
                View w = getCurrentFocus();
                View scrcoords = w != null ? w : v;
                if (scrcoords.equals(v)) {
                    Rect rect = new Rect();
                    int[] coordinates = new int[2];
                    v.getLocationInWindow(coordinates);

                    // Builds the focused view's bounds in window coordinates so they can be
                    // compared with the event position.
                    rect.set(coordinates[0], coordinates[1], coordinates[0]
                            + v.getWidth(), coordinates[1] + v.getHeight());

                    int x = (int) ev.getX(), y = (int) ev.getY();
                    if (rect.contains(x, y))
                        return ret;
                } else if (scrcoords instanceof EditText)
                    return ret;

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(scrcoords.getWindowToken(), 0);
                scrcoords.clearFocus();
                return ret;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any earlier "addressMenuDialog" is removed before a new one is shown, so repeated taps do
     * not stack dialogs; the user's choice returns through addressMenuDialogCallBack.
     */
    private void SetMapLocationOnclick(Button postLocationBtn) {
        postLocationBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                Fragment prev = activity.getFragmentManager().findFragmentByTag("addressMenuDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                AddressMenuFragment newLocationFragment = AddressMenuFragment.newInstance();
                newLocationFragment.show(ft, "addressMenuDialog");
            }
        });

    }

    /**
     * Clears the backgrounds of the edit and delete buttons, then shows or hides the large
     * preview, the thumbnail area and the separator line. Showing also sets 10-pixel top and
     * bottom margins on the preview. editPic and deletePic must already be assigned by
     * SetOnclickListeners.
     */
    private void setImageGalley(boolean show) {
        editPic.setBackgroundResource(0);
        deletePic.setBackgroundResource(0);
        ViewGroup.LayoutParams params1 = null;
        if (show) {
            layoutViewImage.setVisibility(View.VISIBLE);
            layoutImages.setVisibility(View.VISIBLE);
            lineImage1.setVisibility(View.VISIBLE);

            params1 = imgBigView.getLayoutParams();
            ((ViewGroup.MarginLayoutParams) params1).setMargins(0, 10, 0, 10);
            imgBigView.setLayoutParams(params1);

        } else {
            layoutViewImage.setVisibility(View.GONE);
            layoutImages.setVisibility(View.GONE);
            lineImage1.setVisibility(View.GONE);
        }

    }

    /**
     * One combined condition decides the result. If any rule fails, each error label is shown or
     * hidden by its own test and false is returned; if all pass, every error label is hidden and
     * true is returned. Rules: subject required, phone or email required, email and website
     * checked only when filled, address required only with a network, posted-by, type, category
     * and language chosen, currency needed with a price, size standard needed when details are on
     * and a size is given, and an address-visibility answer.
     */
    private boolean IsValid() {
        TextView txtErrorddlHousingPostedBy = (TextView) findViewById(R.id.txtErrorHousingPostedBy);
        TextView txtErrorSubject = (TextView) findViewById(R.id.txtErrorSubject);
        TextView txtErrorCurrency = (TextView) findViewById(R.id.txtErrorCurrency);
        TextView txtErrorTel = (TextView) findViewById(R.id.txtErrorTel);
        TextView txtErrorEmail = (TextView) findViewById(R.id.txtErrorEmail);
        TextView txtErrorWebsite = (TextView) findViewById(R.id.txtErrorWebsite);
        TextView txtErrorHousingType = (TextView) findViewById(R.id.txtErrorHousingType);
        TextView txtErrorCategory = (TextView) findViewById(R.id.txtErrorCategory);

        TextView txtErrorLanguage = (TextView) findViewById(R.id.txtErrorLanguage);

        TextView txtErrorAddress = (TextView) findViewById(R.id.txtErrorAddress);
        TextView txtErrorSizeStandard = (TextView) findViewById(R.id.txtErrorSizeStandard);
        TextView txtErrorAddressVisible = (TextView) findViewById(R.id.txtErrorAddressVisible);

        boolean res = false;

        // Email and website are checked only when non-blank, and a blank price never needs a
        // currency. The size-standard rule applies only when selected_more_detail is "1".
        if (editHousingSubject.getText().toString().trim().length() == 0 ||
                (editHousingTel.getText().toString().trim().length() == 0 && editHousingEmail.getText().toString().trim().length() == 0) ||
                (editHousingEmail.getText().toString().trim().length() > 0 && !Helper.isValidEmail(editHousingEmail.getText().toString().trim())) ||
                (editHousingWebsite.getText().toString().trim().length() > 0 && !Helper.isValidURL(editHousingWebsite.getText().toString().trim())) ||
                (Util.isNetworkAvailable(this) && address.getText().toString().trim().contentEquals("")) ||
                ddlHousingPostedBy_pos == 0 ||
                ddlHousingType_pos == 0 ||
                ddlHousingCategory_pos == 0 ||
                ddlHousingLanguage_pos == -1 ||
                (editHousingPrice.getText().toString().trim().length()>0 && editCurrency.getText().toString().trim().length()==0) ||
                (Integer.parseInt(selected_more_detail)==1 && editHousingSize.getText().toString().trim().length()>0 && ddlSizeStandard_pos==0) ||
                Integer.parseInt(selected_view_address.trim()) < 0
                ) {
            if (ddlHousingPostedBy_pos == 0)
                txtErrorddlHousingPostedBy.setVisibility(View.VISIBLE);
            else
                txtErrorddlHousingPostedBy.setVisibility(View.GONE);
            if (editHousingSubject.getText().toString().trim().contentEquals(""))
                txtErrorSubject.setVisibility(View.VISIBLE);
            else
                txtErrorSubject.setVisibility(View.GONE);
            if (editHousingTel.getText().toString().trim().length() == 0 && editHousingEmail.getText().toString().trim().length() == 0)
                txtErrorTel.setVisibility(View.VISIBLE);
            else
                txtErrorTel.setVisibility(View.GONE);
            if (editHousingEmail.getText().toString().trim().length() > 0 && !Helper.isValidEmail(editHousingEmail.getText().toString().trim()))
                txtErrorEmail.setVisibility(View.VISIBLE);
            else
                txtErrorEmail.setVisibility(View.GONE);

            if (editHousingWebsite.getText().toString().trim().length() > 0 && !Helper.isValidURL(editHousingWebsite.getText().toString().trim()))
                txtErrorWebsite.setVisibility(View.VISIBLE);
            else
                txtErrorWebsite.setVisibility(View.GONE);

            if (editHousingPrice.getText().toString().trim().length()>0 && editCurrency.getText().toString().trim().contentEquals("") ) {
                txtErrorCurrency.setVisibility(View.VISIBLE);
            } else {
                txtErrorCurrency.setVisibility(View.GONE);
            }
            // The size-standard label is updated only while details are shown; otherwise it stays
            // hidden from hideDetails.
            if (Integer.parseInt(selected_more_detail)==1) {
                if (editHousingSize.getText().toString().trim().length()>0 && ddlSizeStandard_pos==0)
                    txtErrorSizeStandard.setVisibility(View.VISIBLE);
                else
                    txtErrorSizeStandard.setVisibility(View.GONE);
            }

            // The category error shows only after a type is chosen; with no type, the type error
            // is shown instead.
            if (ddlHousingType_pos!=0 && ddlHousingCategory_pos == 0)
                txtErrorCategory.setVisibility(View.VISIBLE);
            else
                txtErrorCategory.setVisibility(View.GONE);

            if (ddlHousingType_pos == 0)
                txtErrorHousingType.setVisibility(View.VISIBLE);
            else
                txtErrorHousingType.setVisibility(View.GONE);

            if (ddlHousingLanguage_pos == -1)
                txtErrorLanguage.setVisibility(View.VISIBLE);
            else
                txtErrorLanguage.setVisibility(View.GONE);
            // If the location was never fetched because the network was down at start, this starts
            // a lookup now, re-enables the address and shows a toast instead of the address error.
            // The result is still false, so the user taps Next again once the address has filled
            // in.
            if (postLocation == null) {
                postLocation = new LocationFinder(this);
                GoogleMapAPICall googleAPI = new GoogleMapAPICall(AddHousingActivity.this, postLocation.getLocationInfo());
                googleAPI.setTxtAddress(address);
                googleAPI.getAddressByLocation(true, false);
                address.setEnabled(true);
                RelativeLayout layoutFindfPath = (RelativeLayout) findViewById(R.id.layoutFindfPath);
                layoutFindfPath.setVisibility(View.VISIBLE);
                Util.showToast(this, getResources().getString(R.string.networkConnectionOk_Address), Toast.LENGTH_LONG, Util.RESULT_STATUS.OKAY);

            } else if (address.getText().toString().trim().contentEquals(""))
                txtErrorAddress.setVisibility(View.VISIBLE);
            else
                txtErrorAddress.setVisibility(View.GONE);
            if (Integer.parseInt(selected_view_address.trim()) < 0) {
                txtErrorAddressVisible.setVisibility(View.VISIBLE);
            } else
                txtErrorAddressVisible.setVisibility(View.GONE);

            res = false;

        } else {
            txtErrorSubject.setVisibility(View.GONE);
            txtErrorTel.setVisibility(View.GONE);
            txtErrorEmail.setVisibility(View.GONE);
            txtErrorWebsite.setVisibility(View.GONE);
            txtErrorHousingType.setVisibility(View.GONE);
            txtErrorCategory.setVisibility(View.GONE);
            txtErrorAddress.setVisibility(View.GONE);
            txtErrorddlHousingPostedBy.setVisibility(View.GONE);
            txtErrorCurrency.setVisibility(View.GONE);
            txtErrorLanguage.setVisibility(View.GONE);

            txtErrorSizeStandard.setVisibility(View.GONE);
            txtErrorAddressVisible.setVisibility(View.GONE);
            res = true;
        }
        return res;
    }
    /**
     * Flips the Next arrow icon to match the current layout direction, using the back arrow for
     * right-to-left.
     */
    private void setDirectionAdjustment() {
        Configuration config = activity.getResources().getConfiguration();
        ImageView imgNext = (ImageView) findViewById(R.id.imgNext);
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            imgNext.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue));
        else
            imgNext.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.next_blue));
    }
    /**
     * Called from onCreate and again from setAppLanguage; each call fetches the views again and
     * replaces their single click listeners, so handlers do not pile up.
     */
    private void SetOnclickListeners() {
        Button newsLocationIcon = (Button) findViewById(R.id.btnFindPostMap);
        SetMapLocationOnclick(newsLocationIcon);
        setDirectionAdjustment();
        RelativeLayout layoutCircleNext = (RelativeLayout) findViewById(R.id.layoutCircleNext);
        layoutCircleNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a valid form is bundled and sent to the confirm screen; otherwise a red
                // message asks for the required fields.
                if (IsValid()) {
                    // Go to next activity
                    Intent intent = new Intent(AddHousingActivity.this, AddHousingConfirmActivity.class);
                    Bundle housingBundle = new Bundle();
                    housingBundle.putCharSequence("ref_id", ref_id);
                    // Posted-by, type, category and language are sent as list positions, not ids.
                    housingBundle.putInt("postedBy", ddlHousingPostedBy_pos);
                    housingBundle.putCharSequence("subject", editHousingSubject.getText());
                    housingBundle.putCharSequence("body", editHousingBody.getText());
                    housingBundle.putInt("flagDisplayAddress",Integer.parseInt(selected_view_address));
                    housingBundle.putCharSequence("post_counter", post_counter);
                    // A blank bedroom or washroom count is sent as 0; other text goes through
                    // Integer.parseInt.
                    if(editBedrooms.getText().toString().trim().length()>0)
                        housingBundle.putInt("bedrooms", Integer.parseInt(editBedrooms.getText().toString()));
                    else
                        housingBundle.putInt("bedrooms", 0);
                    if(editWashrooms.getText().toString().trim().length()>0)
                        housingBundle.putInt("washrooms", Integer.parseInt(editWashrooms.getText().toString()));
                    else
                        housingBundle.putInt("washrooms", 0);

                    housingBundle.putBoolean("moreDeatils",Integer.parseInt(selected_more_detail)==1);
                    housingBundle.putCharSequence("price", editHousingPrice.getText());
                    housingBundle.putCharSequence("currency", editCurrency.getText());
                    housingBundle.putCharSequence("size", editHousingSize.getText());
                    housingBundle.putInt("sizeStandard", ddlSizeStandard_pos);
                    housingBundle.putCharSequence("tel", editHousingTel.getText());
                    housingBundle.putCharSequence("email", editHousingEmail.getText());
                    housingBundle.putCharSequence("website", editHousingWebsite.getText());
                    housingBundle.putInt("housingType", ddlHousingType_pos);
                    housingBundle.putInt("category", ddlHousingCategory_pos);
                    // Furnished and pet-friendly are sent as 1 or 0 only when their row is
                    // visible, and as -1 when it is hidden.
                    if(layoutFurnished.getVisibility()==View.VISIBLE) {
                        housingBundle.putInt("isFurnished", cbIsFurnished.isChecked()==true?1:0);
                        housingBundle.putInt("isPetFriendly", cbIsPetFriendly.isChecked()==true?1:0);
                    }
                    else {
                        housingBundle.putInt("isFurnished", -1);
                        housingBundle.putInt("isPetFriendly", -1);
                    }
                    housingBundle.putInt("languagePos", ddlHousingLanguage_pos);
                    // The three parallel picture values travel together: paths, descriptions and
                    // the main picture's index into them.
                    housingBundle.putStringArrayList("picsPath", PicsPathOrigin);
                    housingBundle.putStringArrayList("picsDesc", PicsDesc);
                    housingBundle.putInt("mainImageIndex", mainImageIndex);
                    //add location
                    if (address.getText().length() == 0) {
                        housingBundle.putCharSequence("address", "");
                        housingBundle.putCharSequence("lng", "-1");
                        housingBundle.putCharSequence("lat", "-1");
                    } else {
                        housingBundle.putCharSequence("address", address.getText());
                        housingBundle.putCharSequence("lng", "" + postLocation.getLocationInfo().getLongitude());
                        housingBundle.putCharSequence("lat", "" + postLocation.getLocationInfo().getLatitude());
                    }
                    intent.putExtra("postBundle", housingBundle);
                    try {
                        // Request 100: an OK result from the confirm screen finishes this screen
                        // with OK, and a cancel is handled in onActivityResult.
                        startActivityForResult(intent, 100);
                        Util.animPage(activity);
                    } catch (Exception ex) {
                    }
                } else
                    showMessageDialog("", activity.getResources().getString(R.string.please_enter_required_fields), MessageFragment.IconType.Red);
            }
        });

        // First assignment of takePic and picGallery, whose icons deletePicture and AddImages
        // switch between green and white as the 10-picture limit is reached or left.
        txtImgCamera = (TextView) findViewById(R.id.txtImgCamera);
        takePic = (ImageView) findViewById(R.id.imgTakePic);
        Button btnTakePic = (Button) findViewById(R.id.btnTakePic);
        btnTakePic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TakePicture();
            }
        });
        txtImgGallery = (TextView) findViewById(R.id.txtImgGallery);
        picGallery = (ImageView) findViewById(R.id.imgPicGallery);
        Button btnPicGallery = (Button) findViewById(R.id.btnPicGallery);
        btnPicGallery.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CallGalleryActivity();
            }
        });
        editPic = (Button) findViewById(R.id.btnPictureEdit);
        editPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor gets paths and descriptions, plus the main and shown picture indices
                // when any picture exists; its result returns on request 60.
                Bundle imageBundle = getImageBundle(true);
                //add main image index
                if (PicsPathOrigin.size() > 0) {
                    imageBundle.putInt("main_image_index", mainImageIndex);
                    imageBundle.putInt("big_image_index", mainImageViewIndex);
                }
                Intent editImages = new Intent(AddHousingActivity.this, EditPostImageActivity.class);
                editImages.putExtra("pictures_already_selected_info", imageBundle);
                startActivityForResult(editImages, 60);
                Util.animPage(activity);
            }
        });

        deletePic = (Button) findViewById(R.id.btnPictureDelete);
        deletePic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePicture();
            }
        });

        RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels with ERROR "cancel"; the request-100 branch of onActivityResult treats
                // that same value as a plain cancel rather than an error.
                Intent intent = new Intent();
                intent.putExtra("ERROR", "cancel");
                setResult(RESULT_CANCELED, intent);
                finish();
                Util.animPage(activity);
            }
        });
    }

    /**
     * Request 40; with EXTRA_ALLOW_MULTIPLE the picker may return several items in ClipData or a
     * single URI in data, and onActivityResult handles both.
     */
    private void CallGalleryActivity() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(photoPickerIntent, 40);
        Util.animPage(activity);
    }

    /**
     * Keys carry the picture index, e.g. picture_taken_origin0 and pictures_description0 for the
     * first picture; with no pictures the bundle is empty and has no size key.
     */
    private Bundle getImageBundle(boolean pAddDescription) {
        Bundle imageBundle = new Bundle();
        if (PicsPathOrigin.size() > 0) {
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
     * The preview is 65% of the display width, with its height scaled to keep the aspect ratio.
     * Example: a display 1080 wide gives width 702, and a 4000×3000 image gives 3000*702/4000 =
     * 526 after integer division. Multiplying before dividing keeps the precision.
     */
    private void setImageHeight(Bitmap image) {
        int imgHolderWidth;
        int height;
        Display display = getWindowManager().getDefaultDisplay();
        imgHolderWidth = (int) (display.getWidth() * 0.65);
        height = image.getHeight() * imgHolderWidth / image.getWidth();
        imgBigView.getLayoutParams().height = height;
        imgBigView.getLayoutParams().width = imgHolderWidth;
    }

    private void TakePicture() {

        // Creates an empty MediaStore image row and has the camera write into it, so request 30
        // can look up the saved file through picUri.
        Uri mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        picUri = mPhotoUri;

        Intent getPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        getPic.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        startActivityForResult(getPic, 30);
        Util.animPage(activity);
    }

    /**
     * Removes the shown picture from all three lists and keeps the main index pointing at the same
     * picture. Example: with pictures 0–3 and main 2, deleting 1 makes main 1; deleting the main
     * picture resets it to 0. The first remaining picture is then shown, or 1000 marks an empty
     * gallery.
     */
    private void deletePicture() {
        if (mainImageViewIndex != -1 && mainImageViewIndex != 1000) {
            thumbnails.remove(mainImageViewIndex);
            PicsPathOrigin.remove(mainImageViewIndex);
            PicsDesc.remove(mainImageViewIndex);
            if (mainImageViewIndex < mainImageIndex)
                mainImageIndex--;
            else if (mainImageViewIndex == mainImageIndex)
                mainImageIndex = 0;
            if (thumbnails.size() == 0)
                mainImageViewIndex = 1000;
            else {
                Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(0));
                Bitmap img = Util.RotateImage(getContentResolver(), selectedImageUri);
                imgBigView.setImageBitmap(img);
                setImageHeight(img);
                mainImageViewIndex = 0;
            }
            // Tested before the decrement: leaving the 10-picture limit turns the camera and
            // gallery icons and labels green again.
            if (count == 10) {
                picGallery.setImageDrawable(getResources().getDrawable(R.drawable.gallery_green));
                takePic.setImageDrawable(getResources().getDrawable(R.drawable.camera_green));
                txtImgGallery.setTextColor(getResources().getColor(R.color.Green));
                txtImgCamera.setTextColor(getResources().getColor(R.color.Green));
            }
            // Keeps count equal to the list size, which ImagePrevAdapter relies on.
            count--;
            setThumbnailsGrid();
        }
        if (mainImageViewIndex == 1000) {
            setImageGalley(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reports the menu as shown without adding any items.
        return true;
    }

    private void callMaxImageCount() {
        // The "10" shown to the user matches the limit enforced in AddImages.
        Util.showToast(this, String.format(getResources().getString(R.string.max_image_count),
                "10"), Toast.LENGTH_LONG);
    }

    /**
     * Passes the type position as key_list_param so the list can offer that type's categories; the
     * type-change branch of onActivityResult also calls this to open the category list right away.
     */
    private void selectCategoryType() {
        Bundle bundle = new Bundle();
        bundle.putString("key_list_type", MyEnums.ListTypes.LIST_HOUSING_CATEGORY.toString());
        bundle.putString("key_list_selected", selected_category);
        bundle.putString("key_list_param", "" + ddlHousingType_pos);

        Intent intent = new Intent(this, ListActivity.class);
        intent.putExtra("list_info", bundle);
        startActivityForResult(intent, 160);
        Util.animPage(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 30) {
                // Re-applies the post language and relabels the form before the new picture is
                // added.
                setAppLanguage();
                try {
                    // Reads the file path of the row the camera wrote by its DATA column; if
                    // anything fails, the gallery opens instead.
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = activity.managedQuery(picUri, projection, null, null, null);
                    int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToLast();

                    ArrayList<String> selectedPics = new ArrayList<String>();
                    selectedPics.add(cursor.getString(column_index_data));
                    AddImages(selectedPics);
                } catch (Exception ex) {
                    CallGalleryActivity();
                }
            } else if(requestCode == 40) {
                // Several picks arrive as ClipData, a single pick as data.getData(); each URI
                // becomes a file path, and AddImages skips null paths.
                if (data.getClipData()!=null || data.getData() != null) {
                    setAppLanguage();
                    try {
                        ArrayList<String> selectedPics = new ArrayList<String>();
                        ClipData clipData = data.getClipData();
                        if(clipData!=null) {
                            for (int i = 0; i < clipData.getItemCount(); i++)
                                selectedPics.add(getPath(clipData.getItemAt(i).getUri()));
                        }
                        else
                            selectedPics.add(getPath(data.getData()));
                        AddImages(selectedPics);
                    } catch (Exception ex) {
                    }
                }
            } else if (requestCode == 50) {
                setAppLanguage();
                // The map returns coordinates and optional address text. The address text is used
                // when present; otherwise the new point is reverse-geocoded. The map button
                // listener is attached again afterward.
                Bundle mapBundle = (Bundle) data.getExtras().get("post_location");
                postLocation = new LocationFinder(this, mapBundle.getDouble("Key_Latitude"), mapBundle.getDouble("Key_Longitude"));
                postLocation.getLocationInfo().setUserConfirmedAddress(mapBundle.getString("Key_Address"));
                if (mapBundle.getString("Key_Address").length() > 0) {
                    address.setText(mapBundle.getString("Key_Address"));
                } else {
                    GoogleMapAPICall googleAPI = new GoogleMapAPICall(AddHousingActivity.this, postLocation.getLocationInfo());
                    googleAPI.setTxtAddress(address);
                    googleAPI.getAddressByLocation(true, false);
                }
                Button postLocationBtn = (Button) findViewById(R.id.btnFindPostMap);
                SetMapLocationOnclick(postLocationBtn);
            } else if (requestCode == 60) {
                setAppLanguage();
                Bundle extras = data.getExtras();
                if (extras != null) {
                    if (extras.get("pictures_already_selected_info") != null) {
                        // The editor returns only the main picture index and descriptions; paths
                        // are unchanged. One description is read for each of count pictures, and
                        // the view returns to picture 0.
                        mainImageIndex = ((Bundle) extras.get("pictures_already_selected_info")).getInt("main_image_index");

                        PicsDesc.clear();
                        for (int i = 0; i < count; i++) {
                            PicsDesc.add(((Bundle) extras.get("pictures_already_selected_info")).getString("pictures_description" + i));
                        }

                        Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(0));
                        mainImageViewIndex = 0;
                        Bitmap image = Util.RotateImage(getContentResolver(), selectedImageUri);
                        imgBigView.setImageBitmap(image);
                        setImageHeight(image);
                        setThumbnailsGrid();
                        setImageGalley(true);
                    }
                }
            } else if (requestCode == 100) {
                // Passes success up with the housing item category id and closes this screen too.
                Intent intent = new Intent();
                intent.putExtra("FINISH_OK", "OK");
                intent.putExtra("key_item_category_id",MyEnums.ItemCategoy.Housing.getValue());
                this.setResult(RESULT_OK, intent);
                finish();
            } else if (requestCode == 160) {
                String listType = data.getExtras().getString("key_list_type");
                // The returned selection holds the display label in parts[0] and the id in
                // parts[1]; the split limit of -1 keeps trailing empty parts.
                String[] parts = data.getExtras().getString("key_list_selected").split(Helper._SEPERATOR, -1);
                if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_LANGUAGE.toString()) == 0) {
                    selected_language = parts[1];
                    ddlHousingLanguage_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_index), selected_language);
                    setAppLanguage();
                    // An id not found in languages_index clears the choice, so IsValid will ask
                    // for a language again.
                    if (ddlHousingLanguage_pos < 0) {
                        selected_language = "";
                        ddlHousingLanguage.setText(getResources().getString(R.string.select_language));
                    } else
                        ddlHousingLanguage.setText(getResources().getStringArray(R.array.languages)[ddlHousingLanguage_pos]);
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_HOUSING_SIZE_STANDARD.toString()) == 0) {
                    selected_size_standard= parts[1];
                    int pos= Util.getIndexFromArray(getResources().getStringArray(R.array.housing_size_standard_index), selected_size_standard);
                    if(pos!=-1)
                        ddlSizeStandard.setText(getResources().getStringArray(R.array.housing_size_standard)[pos]);
                    // A position of -1 is stored when the id is not found, and the label keeps its
                    // old text.
                    ddlSizeStandard_pos=pos;
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_HOUSING_POSTEDBY.toString()) == 0) {
                    selected_postedBy = parts[1];
                    int pos= Util.getIndexFromArray(getResources().getStringArray(R.array.housing_postedby_index), selected_postedBy);
                    if(pos!=-1)
                        ddlHousingPostedBy.setText(getResources().getStringArray(R.array.housing_postedby)[pos]);
                    ddlHousingPostedBy_pos=pos;
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_HOUSING_TYPE.toString()) == 0) {
                    selected_type = parts[1];
                    int pos= Util.getIndexFromArray(getResources().getStringArray(R.array.housing_type_index), selected_type);
                    if(pos!=-1)
                        ddlHousingType.setText(getResources().getStringArray(R.array.housing_type)[pos]);
                    // Compares against the old position before it is overwritten: any change of
                    // type resets the category to the first rent label, position 0 and an empty
                    // id. A non-zero type then opens the category list automatically.
                    if(ddlHousingType_pos == 0 || ddlHousingType_pos!= pos) {
                        ddlHousingCategory.setText(getResources().getStringArray(R.array.housing_rent_category)[0]);
                        ddlHousingCategory_pos = 0;
                        selected_category = "";
                    }
                    ddlHousingType_pos=pos;
                    if (ddlHousingType_pos == 0) {
                        ddlHousingCategory.setVisibility(View.GONE);
                        ddlHousingCategoryLabel.setVisibility(View.GONE);
                    } else {
                        ddlHousingCategory.setVisibility(View.VISIBLE);
                        ddlHousingCategoryLabel.setVisibility(View.VISIBLE);
                        selectCategoryType();
                    }
                    // While details are shown, this branch hides the furnished and pet-friendly
                    // rows only for type position 2.
                    if(Integer.parseInt(selected_more_detail)==1){
                        if(ddlHousingType_pos==2){
                            layoutFurnished.setVisibility(View.GONE);
                            layoutPetFriendly.setVisibility(View.GONE);
                        }
                        else{
                            layoutFurnished.setVisibility(View.VISIBLE);
                            layoutPetFriendly.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_HOUSING_CATEGORY.toString()) == 0) {
                    selected_category = parts[1];
                    setddlHousingCategory();
                } else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_YES_NO.toString()) == 0) {
                    if(yesNoCaller==1) {
                        // Stores the address-visibility id and label, then scrolls to the bottom
                        // after layout by posting the scroll to the ScrollView.
                        selected_view_address = parts[1];
                        ddlAddressVisible.setText(parts[0]);
                        final ScrollView scrollItems = (ScrollView) findViewById(R.id.scrollItems);
                        scrollItems.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollItems.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                    else {
                        // Stores the more-details answer and shows or hides the detail fields to
                        // match.
                        selected_more_detail = parts[1];
                        ddlMoreDetails_pos= Util.getIndexFromArray(getResources().getStringArray(R.array.yes_no_index),selected_more_detail);
                        ddlMoreDetails.setText(parts[0]);
                        if(Integer.parseInt(selected_more_detail)==1)
                            displayDetails();
                        else
                            hideDetails();
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == 100) {
                // A confirm-screen cancel carrying a real error is passed up and this screen
                // finishes. A missing, blank or "cancel" ERROR leaves the form open for more
                // editing.
                if (data != null && data.getExtras().getString("ERROR") != null && data.getExtras().getString("ERROR").trim().length() > 0 && data.getExtras().getString("ERROR").trim().compareTo("cancel") != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("ERROR", data.getExtras().getString("ERROR"));
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }
        }
    }

    /**
     * Picks the language code from the chosen language, or from the user's stored language when
     * none is chosen, applies it, and keeps the returned layout direction in the session. It then
     * relabels every dropdown from its position, sets layout directions, reloads localized labels,
     * errors and hints, and rebinds the click listeners.
     */
    private void setAppLanguage() {
        String langCode = "";
        if (ddlHousingLanguage_pos > -1)
            langCode = getResources().getStringArray(R.array.languages_code)[ddlHousingLanguage_pos];
        else {
            DBOperationUser _userInfo = new DBOperationUser(activity.getApplicationContext());
            langCode = _userInfo.getLanguageCode();
        }
        appSession.setLangDirection(Util.setAppLanguage(activity, langCode));
        ddlHousingPostedBy.setText(getResources().getStringArray(R.array.housing_postedby)[ddlHousingPostedBy_pos]);
        ddlHousingType.setText(getResources().getStringArray(R.array.housing_type)[ddlHousingType_pos]);
        //category
        if(ddlHousingType_pos!=0) {
            // Needs selected_type to be a numeric id whenever the type position is non-zero, since
            // it is parsed here.
            ddlHousingCategory.setText(Housing.getCategoryDesc(this, Integer.parseInt(selected_type),ddlHousingCategory_pos));
        }

        ddlSizeStandard.setText(getResources().getStringArray(R.array.housing_size_standard)[ddlSizeStandard_pos]);
        if (ddlHousingLanguage_pos > -1)
            ddlHousingLanguage.setText(getResources().getStringArray(R.array.languages)[ddlHousingLanguage_pos]);
        else
            ddlHousingLanguage.setText(getResources().getString(R.string.select_language));
        ddlMoreDetails.setText(getResources().getStringArray(R.array.yes_no)[ddlMoreDetails_pos]);
        //address visible
        if (Integer.parseInt(selected_view_address) > -1) {
            int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.yes_no_index), selected_view_address);
            ddlAddressVisible.setText(getResources().getStringArray(R.array.yes_no)[pos]);
        } else
            ddlAddressVisible.setText(getResources().getString(R.string.please_select_option));
        LinearLayout postImagesLayout = (LinearLayout) findViewById(R.id.postImagesLayout);
        postImagesLayout.setLayoutDirection(appSession.getLangDirection());
        TableLayout postImagesActionTable = (TableLayout) findViewById(R.id.postImagesActionTable);
        postImagesActionTable.setLayoutDirection(appSession.getLangDirection());
        LinearLayout layoutHousingContent = (LinearLayout) findViewById(R.id.layoutHousingContent);
        layoutHousingContent.setLayoutDirection(appSession.getLangDirection());
        RelativeLayout layoutTel = (RelativeLayout) findViewById(R.id.layoutTel);
        layoutTel.setLayoutDirection(appSession.getLangDirection());
        RelativeLayout layoutEmail = (RelativeLayout) findViewById(R.id.layoutEmail);
        layoutEmail.setLayoutDirection(appSession.getLangDirection());
        RelativeLayout layoutWebsite = (RelativeLayout) findViewById(R.id.layoutWebsite);
        layoutWebsite.setLayoutDirection(appSession.getLangDirection());
        LinearLayout layoutPostAddress = (LinearLayout) findViewById(R.id.layoutPostAddress);
        layoutPostAddress.setLayoutDirection(appSession.getLangDirection());
        LinearLayout layoutCloseNext = (LinearLayout) findViewById(R.id.layoutCloseNext);
        layoutCloseNext.setLayoutDirection(appSession.getLangDirection());
        TextView txtPostAddress = (TextView) findViewById(R.id.txtPostAddress);
        txtPostAddress.setTextDirection(appSession.getLangDirection());
        //localization
        TextView txtAddHousingHeader = (TextView) findViewById(R.id.txtAddHousingHeader);
        txtAddHousingHeader.setText(getResources().getString(R.string.addHousing));
        txtImgCamera.setText(getResources().getString(R.string.camera));
        txtImgGallery.setText(getResources().getString(R.string.gallery));
        txtImgEdit.setText(getResources().getString(R.string.edit));
        txtImgDelete.setText(getResources().getString(R.string.delete));
        txtAddressHeader.setText(getResources().getString(R.string.address));
        txtErrorAddress.setText(getResources().getString(R.string.address_not_available));
        txtFindMap.setText(getResources().getString(R.string.change_address));
        txtAddressVisible.setText(getResources().getString(R.string.is_post_address_visible));
        txtErrorAddressVisible.setText(getResources().getString(R.string.please_select_option));
        txtHousingContent.setText(getResources().getString(R.string.housing_content));
        editHousingSubject.setHint(getResources().getString(R.string.subject));
        txtErrorSubject.setText(getResources().getString(R.string.please_add_housing_subject));
        editHousingBody.setHint(getResources().getString(R.string.housing_content_hint));
        editHousingBody.setLayoutDirection(appSession.getLangDirection());
        txtErrorBody.setText(getResources().getString(R.string.please_add_housing_body));
        txtPostedByLabel.setText(getResources().getString(R.string.posted_by));
        txtErrorHousingPostedBy.setText(getResources().getString(R.string.please_select_housing_posted_by));
        txtTypeLabel.setText(getResources().getString(R.string.housing_type));
        txtErrorHousingType.setText(getResources().getString(R.string.please_select_housing_type));
        txtCategoryLabel.setText(getResources().getString(R.string.category));
        txtErrorCategory.setText(getResources().getString(R.string.please_select_housing_category));
        txtHousingPrice.setText(getResources().getString(R.string.price));
        txtErrorPrice.setText(getResources().getString(R.string.please_add_housing_price));
        txtMoreDeatilsLabel.setText(getResources().getString(R.string.more_details));
        editHousingPrice.setHint(getResources().getString(R.string.price));
        editCurrency.setHint(getResources().getString(R.string.currency));
        txtErrorCurrency.setText(getResources().getString(R.string.please_add_currency));
        txtHousingSize.setText(getResources().getString(R.string.size));
        editHousingSize.setHint(getResources().getString(R.string.size));
        txtErrorSize.setText(getResources().getString(R.string.please_add_housing_size));
        txtErrorSizeStandard.setText(getResources().getString(R.string.please_add_size_standard));
        cbIsFurnished.setText(getResources().getString(R.string.is_furnished));
        cbIsPetFriendly.setText(getResources().getString(R.string.is_pet_friendly));
        txtTelLabel.setText(getResources().getString(R.string.contact_number));
        txtErrorTel.setText(getResources().getString(R.string.please_add_contact_number));
        txtEmailLabel.setText(getResources().getString(R.string.email));
        txtErrorEmail.setText(getResources().getString(R.string.please_add_email));
        txtWebsiteLabel.setText(getResources().getString(R.string.website));
        txtErrorWebsite.setText(getResources().getString(R.string.please_add_post_website));
        txtBedroomLabel.setText(getResources().getString(R.string.bedrooms));
        txtWashroomLabel.setText(getResources().getString(R.string.washrooms));
        txtLanguageLabel.setText(getResources().getString(R.string.language));
        txtErrorLanguage.setText(getResources().getString(R.string.please_select_housing_language));

        // Clears the hints on the contact and count buttons, so empty ones show no placeholder.
        editHousingTel.setHint("");
        editHousingEmail.setHint("");
        editHousingWebsite.setHint("");
        editBedrooms.setHint("");
        editWashrooms.setHint("");
        //set up on clicks
        SetOnclickListeners();
    }

    /**
     * Type position 1 uses the rent arrays, 2 the sale arrays, and any other position the other
     * arrays. The stored category id is found in the matching index array. Example: type 2 with
     * the id at index 3 of housing_sale_category_index shows housing_sale_category[3] and stores
     * position 3; an id that is not found leaves the label and stores -1.
     */
    private void setddlHousingCategory() {
        int pos;
        switch(ddlHousingType_pos) {
            case 1://rent
                pos= Util.getIndexFromArray(getResources().getStringArray(R.array.housing_rent_category_index),selected_category);
                if(pos!=-1)
                    ddlHousingCategory.setText(getResources().getStringArray(R.array.housing_rent_category)[pos]);
                break;
            case 2://sale
                pos=Util.getIndexFromArray(getResources().getStringArray(R.array.housing_sale_category_index),selected_category);
                if(pos!=-1)
                    ddlHousingCategory.setText(getResources().getStringArray(R.array.housing_sale_category)[pos]);
                break;
            default://other
                pos= Util.getIndexFromArray(getResources().getStringArray(R.array.housing_other_category_index),selected_category);
                if(pos!=-1)
                    ddlHousingCategory.setText(getResources().getStringArray(R.array.housing_other_category)[pos]);
                break;
        }
        ddlHousingCategory_pos=pos;
    }

    public void AddImages(ArrayList<String> selectedPics) {
        for (int j = 0; j < selectedPics.size(); j++) {
            if (selectedPics.get(j) != null) {
                boolean picExist = false;
                for (int i = 0; i < PicsPathOrigin.size(); i++) {
                    if (PicsPathOrigin.get(i).startsWith("file://" + selectedPics.get(j)))
                        picExist = true;
                }
                if (!picExist && PicsPathOrigin.size() < 10) {
                    PicsPathOrigin.add("file://" + selectedPics.get(j));
                    PicsDesc.add("");
                    thumbnails.add(Util.RotateImage(getContentResolver(), Uri.parse("file://" + selectedPics.get(j))));
                }
            }
        }
        mainImageViewIndex = 0;
        Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(0));
        Bitmap image = Util.RotateImage(getContentResolver(), selectedImageUri);
        imgBigView.setImageBitmap(image);
        setImageHeight(image);
        count = PicsPathOrigin.size();
        if (count == 0) {
            setImageGalley(false);
        } else {
            setThumbnailsGrid();
            setImageGalley(true);
            if (count == 10) {//max images
                picGallery.setImageDrawable(getResources().getDrawable(R.drawable.gallery_white));
                takePic.setImageDrawable(getResources().getDrawable(R.drawable.camera_white));
                txtImgGallery.setTextColor(getResources().getColor(R.color.White));
                txtImgCamera.setTextColor(getResources().getColor(R.color.White));
                callMaxImageCount();
            }
        }
        editHousingSubject.requestFocus();
    }

    /**
     * Queries the DATA column for the file path behind a content URI; if the query returns no
     * cursor, the URI's own path is used, and a null URI gives null.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } else {
                path = uri.getPath();
            }
        }

        return path;
    }

    /**
     * A new adapter is set each time so the grid reads the current count and lists.
     */
    private void setThumbnailsGrid() {
        GridView imagegrid = (GridView) findViewById(R.id.imgPostGrid);
        imagePrevAdapter = new ImagePrevAdapter();
        imagegrid.setAdapter(imagePrevAdapter);
    }

    /**
     * Reads count, thumbnails and PicsPathOrigin from the enclosing activity, so those must agree
     * in size whenever the grid redraws.
     */
    public class ImagePrevAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public ImagePrevAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return count;
        }

        /**
         * Items are identified by position only; no object is returned.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each thumbnail's view id is set to its position, which the click handler uses to find
         * the picture. Example: tapping the third thumbnail reads id 2, shows
         * PicsPathOrigin.get(2) in the preview and sets mainImageViewIndex to 2.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImagePrevHolder holder;

            // A ViewHolder keeps references to children views to avoid
            // unnecessary calls
            // to findViewById() on each row.
            if (convertView == null) {
                holder = new ImagePrevHolder();
                convertView = mInflater.inflate(R.layout.thumbnail_image, null);
                holder.imageview = (ImageView) convertView
                        .findViewById(R.id.thumbImagePrev);
                // If the inflated layout already holds a bitmap drawable, that bitmap is recycled
                // before thumbnails are set.
                Drawable toRecycle = holder.imageview.getDrawable();
                if (toRecycle != null) {
                    ((BitmapDrawable) holder.imageview.getDrawable()).getBitmap()
                            .recycle();
                }

                holder.imageview.setOnClickListener(new OnClickListener() {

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
                // Get the ViewHolder back to get fast access to the ImageView.
                holder = (ImagePrevHolder) convertView.getTag();
            }

            // Set on every bind, because a recycled row can be reused for a different position.
            holder.imageview.setId(position);
            holder.imageview.setImageBitmap(thumbnails.get(position));
            holder.path = PicsPathOrigin.get(position);

            return convertView;
        }

    }

    /**
     * Per-row holder kept in the row view's tag: the thumbnail view and the path of the picture it
     * shows.
     */
    class ImagePrevHolder {
        ImageView imageview;
        String path;
    }


    /**
     * Removes any earlier "messageDialog" before showing a new one, and passes title, message and
     * the icon type's name as arguments.
     */
    private void showMessageDialog(String title, String message, MessageFragment.IconType iconType) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("messageDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        //dialog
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
        Util.hideSoftKeyboard(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes only a "destroyed" marker into the saved state.
        savedInstanceState.putInt("destroyed", 1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Util.restartApplication(this);
    }

    @Override
    public void addressMenuDialogCallBack(addressType pResult) {
        DBOperationUser _userInfo = new DBOperationUser(activity.getApplicationContext());
        User user = _userInfo.getUser();
        String defaultAddress = user.getAddress();
        String defaultLat = user.getLatitude();
        String defaultLng = user.getLongitude();

        if (pResult == addressType.profile_address) {
            postLocation = new LocationFinder(activity, Double.parseDouble(defaultLat), Double.parseDouble(defaultLng));
            postLocation.getLocationInfo().setUserConfirmedAddress(defaultAddress);
            address.setText(defaultAddress);
        } else if (pResult == addressType.local_address) {
            postLocation = new LocationFinder(activity);
            address.setText(postLocation.getLocationInfo().getAddressSingleLine());
        } else if (pResult == addressType.search_address) {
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
    public void EditTextDialogCallBack(String pText, int pType) {
        if(pType==1)  editHousingSubject.setText(pText);
        else if(pType==2)  editHousingBody.setText(pText);
        else if(pType==3)  editBedrooms.setText(pText);
        else if(pType==4)  editWashrooms.setText(pText);
        else if(pType==5)  editHousingPrice.setText(pText);
        else if(pType==6)  editCurrency.setText(pText);
        else if(pType==7)  editHousingSize.setText(pText);
        else if(pType==8)  editHousingTel.setText(pText);
        else if(pType==9)  editHousingEmail.setText(pText) ;
        else   editHousingWebsite.setText(pText);
    }

    /**
     * Fetches a post to copy over SOAP off the main thread, then fills the form on the main thread
     * in onPostExecute.
     */
    private class GetHousingSimple extends AsyncTask<String, Integer, Housing> {
        private Context context;


        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Housing result) {
            // Success means an item with a non-zero ID. The server time stamp is stored for the
            // next request hash, and the language is applied before any text is filled, so labels
            // match the copied post.
            if (result != null && result.getID() != 0) {
                appSession.setHashTimeStamp(result.getTimeStamp());
                Log.e("Time Stamp [GetHousing]", result.getTimeStamp());

                ddlHousingLanguage_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_code), result.getLanguageCode());
                setAppLanguage();
                if (ddlHousingLanguage_pos > -1) {
                    selected_language = getResources().getStringArray(R.array.languages_index)[ddlHousingLanguage_pos];
                    ddlHousingLanguage.setText(getResources().getStringArray(R.array.languages)[ddlHousingLanguage_pos]);
                }

                editHousingSubject.setText(result.getSubject());
                editHousingBody.setText(result.getBody());
                // Commas are stripped and the price is cut to a whole number: "1,250.75" shows as
                // 1250. Zero leaves the field empty.
                if (Double.parseDouble(result.getPrice().replace(",","")) == 0)
                    editHousingPrice.setText("");
                else
                    editHousingPrice.setText("" + ((int) Double.parseDouble(result.getPrice().replace(",",""))));
                editCurrency.setText(result.getCurrency());
                editBedrooms.setText("" + result.getBedrooms());
                editWashrooms.setText("" + result.getWashrooms());
                editHousingSize.setText("" + ((result.getSize() == 0) ? "" : result.getSize()));

                editHousingTel.setText(result.getContact());
                editHousingEmail.setText(result.getEmail());
                editHousingWebsite.setText(result.getWebsite().trim());
                //display existing address info
                selected_view_address = "" + result.getFlagDisplayAddress();
                int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.yes_no_index), selected_view_address);
                ddlAddressVisible.setText(getResources().getStringArray(R.array.yes_no)[pos]);

                // Furnished and pet-friendly are checked only for a stored value of 1.
                if(result.getIsFurnished()==1) cbIsFurnished.setChecked(true) ;
                else cbIsFurnished.setChecked(false) ;
                if(result.getIsPetFriendly()==1) cbIsPetFriendly.setChecked(true) ;
                else cbIsPetFriendly.setChecked(false) ;

                selected_postedBy = "" + result.getHousingPostedBy();
                ddlHousingPostedBy_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.housing_postedby_index), selected_postedBy);
                ddlHousingPostedBy.setText(getResources().getStringArray(R.array.housing_postedby)[ddlHousingPostedBy_pos]);
                selected_type = "" + result.getHousingTypeID();
                ddlHousingType_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.housing_type_index), selected_type);
                ddlHousingType.setText(getResources().getStringArray(R.array.housing_type)[ddlHousingType_pos]);
                if (ddlHousingType_pos > 0) {
                    ddlHousingCategory.setVisibility(View.VISIBLE);
                    ddlHousingCategoryLabel.setVisibility(View.VISIBLE);
                    selected_category = "" + result.getHousingCategoryID();
                    setddlHousingCategory();
                }
                if (ddlHousingType_pos == 0) {
                    ddlHousingCategory.setVisibility(View.GONE);
                    ddlHousingCategoryLabel.setVisibility(View.GONE);
                } else {
                    selected_category = "" + result.getHousingCategoryID();
                    ddlHousingCategoryIndex = Housing.getCategoryPos(activity,result.getHousingTypeID(),result.getHousingCategoryID());
                    ddlHousingCategory.setText(Housing.getCategoryDesc(activity,result.getHousingTypeID(),ddlHousingCategoryIndex));
                }
                //size standard
                ddlSizeStandard_pos=result.getSizeStandard();
                ddlSizeStandard.setText(getResources().getStringArray(R.array.housing_size_standard)[result.getSizeStandard()]);

                //more details
                if(result.getFlagDisplayDetails()) {
                    displayDetails();
                    selected_more_detail ="1";
                    ddlMoreDetails_pos= Util.getIndexFromArray(getResources().getStringArray(R.array.yes_no_index),selected_more_detail);
                    ddlMoreDetails.setText(getResources().getStringArray(R.array.yes_no)[ddlMoreDetails_pos]);
                }else
                    hideDetails();




            } else {
                // doInBackground always returns an item, so a zero ID carries the error code set
                // there and is passed to ErrorFactory.
                ErrorFactory.fetchError(activity, result.getErrorCode());
            }
        }

        @Override
        protected void onPreExecute() {
            context = getApplicationContext();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Housing doInBackground(String... params) {
            // The request hash uses the session key over a message built from an empty value, the
            // user guid and the last server time stamp, so the stored time stamp must match what
            // the server expects.
            SoapCall call = new SoapCall("getHousingByIDSimple", Helper.URL_HOUSING, activity.getBaseContext());
            SoapObject request = call.GetSoapObject();
            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
            request.addProperty("pGuid", appSession.getUser_2().getGuid());
            // params[0] is the id to copy, params[1] the machine key, params[2] to params[14] the
            // log location fields; params[12] and params[13] (lat and lng) are reused when logging
            // an error.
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
            //region extract the soap object
            Housing item = new Housing();
            // With no response, the error is logged unless the copy limit was hit or there is no
            // network. A hash or copy-limit error carries a new time stamp, which is saved for the
            // next call. The item gets either the copy-limit code or a generic server error code.
            if (result.response == null) {
                if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString()) < 0 && result.isNetworkAvailable){
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("AddHousingActivity - gethousingSimple[doInBackground]", result.error, params[12], params[13]);
                }
                if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1 || result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString()) > -1 ) {
                    String timeStamp = Helper.getTimeStampFromError(result.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - gethousingSimple]", timeStamp);
                }
                if(result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString()) > -1)
                    item.setErrorCode(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString());
                else
                    item.setErrorCode(Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
            }
            else if (result.response instanceof SoapObject) {
                // Fields are parsed in order; an exception stops filling at the failing field and
                // is dropped, so onPostExecute decides from whatever ID was set.
                try {
                    SoapObject soapResult = (SoapObject) result.response;
                    //fill the housing object
                    item.setID(Integer.parseInt(soapResult.getPropertyAsString("ID")));
                    item.setSubject(soapResult.getPropertyAsString("Subject"));
                    item.setBody(soapResult.getPropertyAsString("Body"));
                    item.setContact(soapResult.getPropertyAsString("Tel"));
                    item.setEmail(soapResult.getPropertyAsString("Email"));
                    item.setBedrooms(Integer.parseInt(soapResult.getPropertyAsString("Bedrooms")));
                    item.setWashrooms(Integer.parseInt(soapResult.getPropertyAsString("Washrooms")));
                    item.setPrice(soapResult.getPropertyAsString("Price"));
                    item.setCurrency(soapResult.getPropertyAsString("Currency"));
                    item.setHousingPostedBy(Integer.parseInt(soapResult.getPropertyAsString("PostedBy")));
                    item.setHousingTypeID(Integer.parseInt(soapResult.getPropertyAsString("TypeID")));
                    item.setHousingCategoryID(Integer.parseInt(soapResult.getPropertyAsString("CategoryID")));
                    item.setSize(Float.parseFloat((soapResult.getPropertyAsString("Size"))));
                    item.setSizeStandard(Integer.parseInt(soapResult.getPropertyAsString("SizeStandard")));
                    item.setIsFurnished(Integer.parseInt(soapResult.getPropertyAsString("IsFurnished")));

                    item.setIsPetFriendly(Integer.parseInt(soapResult.getPropertyAsString("IsPetFriendly")));
                    item.setLanguageCode(soapResult.getPropertyAsString("LanguageCode"));
                    item.setFlagDisplayAddress(Integer.parseInt(soapResult.getPropertyAsString("FlagDisplayAddress")));
                    item.setFlagDisplayDetails(Integer.parseInt(soapResult.getPropertyAsString("FlagDisplayDetails"))==1);

                    item.setTimeStamp(soapResult.getPropertyAsString("TimeStamp"));
                } catch (Exception ex) {

                }
            }

            // Always returns a non-null item; success or failure is read from its ID and error
            // code.
            return item;
            //endregion

        }

    }
}

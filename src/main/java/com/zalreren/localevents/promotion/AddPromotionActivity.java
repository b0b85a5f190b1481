/*
 * Collects the fields of a promotion (subject, body, price, contacts, category, language, discount
 * range, date range, address visibility, location and up to ten pictures), checks them, and hands
 * them in a bundle to AddPromotionConfirmActivity. The form starts in one of three ways: empty
 * with defaults, filled from a pending local post read through DBOperationPromotion, or copied
 * from a server promotion fetched by the GetPromotionSimple task. Text fields are buttons that
 * open an edit fragment with a type code from 1 to 8, and the entered text comes back through
 * EditTextDialogCallBack. Pickers for dates, lists, pictures and the map are started for a result
 * with fixed request codes and handled in onActivityResult. Picture state lives in three
 * index-aligned lists plus the count and two index fields, and setAppLanguage rewrites every label
 * and rebinds the listeners whenever the promotion language is applied.
 */
package com.zalreren.localevents.promotion;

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

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationPromotion;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.GoogleMapAPICall;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.Promotion;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.controls.AddressMenuFragment;
import com.zalreren.localevents.controls.EditTextMultiLineFragment;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.DatePickerActivity;
import com.zalreren.localevents.general.EditPostImageActivity;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.map.MapActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Screen for entering a promotion. It also answers the address menu dialog and the edit-text
 * dialog through the two callback interfaces it implements.
 */
public class AddPromotionActivity extends Activity implements AddressMenuFragment.IAddressMenuAction, EditTextMultiLineFragment.IEditText
{
    Activity activity;
    MyApplication appSession;
    LocationFinder posted_location;

    private ArrayList<String> PicsPathOrigin;
    /**
     * Picture descriptions, one per entry of PicsPathOrigin; new pictures get an empty string.
     */
    private ArrayList<String> PicsDesc;
    /**
     * Rotated bitmaps of the pictures, used by the grid adapter by position and by the big view.
     */
    private ArrayList<Bitmap> thumbnails;

    /**
     * Ids taken from the languages_index and promotion_category_index arrays, not positions; the
     * matching positions are kept in promotionLanguage_pos and promotionCategory_pos.
     */
    String selected_language = "", selected_category = "";
    /**
     * Address-visibility value from the yes/no list as a numeric string. "-1" means nothing chosen
     * yet; IsValid rejects any value below zero and setAppLanguage shows the placeholder for it.
     */
    String selected_view_address = "-1";
    /**
     * Dates kept as Gregorian strings in the format Util produces; the date text fields only show
     * a localized rendering of these values.
     */
    String selected_start_date = "", selected_end_date = "";

    /**
     * Taken from the session or from the pending post and passed through unchanged to the confirm
     * screen as "post_counter".
     */
    String post_counter;

    TextView txtErrorSubject, txtErrorPrice, txtErrorTel, txtErrorEmail, txtErrorCategory, txtErrorWebsite, txtErrorDiscount,
            txtErrorAddress, txtAddressVisible, txtAddressHeader, txtFindMap, txtDateHeader, txtAddPromotionHeader, txtDiscountHeader,
            txtImgCamera, txtImgGallery, txtImgDelete, txtImgEdit, txtErrorLanguage, txtLanguageLabel, txtEmailLabel, txtTelLabel, txtWebsiteLabel,
            txtPriceLabel, txtCategoryLabel, txtPostAddress, txtErrorDate, txtErrorAddressVisible, txtPromotionContent, txtErrorBody;

    Button editPromotionTel, editPromotionEmail, editPromotionWebsite, editPromotionSubject, editPromotionPrice, ddlPromotionCategory,
            ddlPromotionLanguage, editDiscountFrom, editDiscountTo, submit, editPic, deletePic, editPromotionBody, ddlAddressVisible;

    EditText txtToDate, txtFromDate;

    TextView address;

    View lineImage1;

    GridView imgPostGrid;

    ImageView imgBigView, picGallery, takePic, imgMap, imgEmailReset, imgTelReset, imgWebsiteReset;

    RelativeLayout layoutImages, layoutViewImage, layoutAddressHeader, layoutFindAddress;

    private ImagePrevAdapter imagePrevAdapter;

    /**
     * Set by TakePicture to the row the camera writes into, and read back when request 30 returns.
     */
    Uri picUri = null;

    /**
     * Cleared by setDiplayDateMessage and sent as "startDisplayDate" in the confirm bundle.
     */
    String StartDisplayDate = "";
    String filename;

    /**
     * promotionLanguage_pos is -1 while no language is chosen. promotionCategory_pos 0 is the
     * first entry of promotion_category, which IsValid treats as not chosen.
     */
    int promotionLanguage_pos = -1, promotionCategory_pos = 0;

    /**
     * mainImageViewIndex is the picture shown in the big view, with 1000 meaning none is shown;
     * mainImageIndex is the picture marked as main; count is the number of pictures and is what
     * the grid adapter reports as its size.
     */
    int mainImageViewIndex = 1000, count = 0, mainImageIndex = 0;

    /**
     * Id of the pending post being edited, or empty for a new or copied promotion; sent to the
     * confirm screen as "ref_id".
     */
    String ref_id = "";

    int _ADDRESS_PROFILE_SELECT = 0;
    /**
     * Tells the date picker result which field it belongs to: 1 for the start date; any other
     * value is treated as the end date.
     */
    int CALENDAR_NUM = 0;

    /**
     * Font sizes from the session keyed by FontSizes.names; each value is cast to Integer and
     * unboxed in setFontSize.
     */
    Hashtable sizes;

    /**
     * Binds the views, wires the edit buttons, picks the form language, fills the form from one of
     * three sources, then applies click handlers and font sizes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_promotion);
        activity = this;
        appSession = (MyApplication) getApplication();

        // Read before anything else because setFontSize at the end of onCreate depends on it.
        sizes = appSession.getFontSizes();

        ddlPromotionCategory = (Button) findViewById(R.id.ddlPromotionCategory);
        ddlPromotionLanguage = (Button) findViewById(R.id.ddlPromotionLanguage);
        editDiscountFrom = (Button) findViewById(R.id.editDiscountFrom);
        editDiscountTo = (Button) findViewById(R.id.editDiscountTo);
        editPromotionSubject = (Button) findViewById(R.id.editPromotionSubject);
        editPromotionBody = (Button) findViewById(R.id.editPromotionBody);
        editPromotionPrice = (Button) findViewById(R.id.editPromotionPrice);
        txtFromDate = (EditText) findViewById(R.id.txtFromDate);
        txtToDate = (EditText) findViewById(R.id.txtToDate);

        editPromotionTel = (Button) findViewById(R.id.editPromotionTel);
        editPromotionEmail = (Button) findViewById(R.id.editPromotionEmail);
        editPromotionWebsite = (Button) findViewById(R.id.editPromotionWebsite);

        txtErrorSubject = (TextView) findViewById(R.id.txtErrorSubject);
        txtErrorPrice = (TextView) findViewById(R.id.txtErrorPrice);
        txtErrorTel = (TextView) findViewById(R.id.txtErrorTel);
        txtErrorEmail = (TextView) findViewById(R.id.txtErrorEmail);
        txtErrorWebsite = (TextView) findViewById(R.id.txtErrorWebsite);

        txtErrorCategory = (TextView) findViewById(R.id.txtErrorCategory);
        txtErrorDiscount = (TextView) findViewById(R.id.txtErrorDiscount);

        txtErrorLanguage = (TextView) findViewById(R.id.txtErrorLanguage);
        txtErrorAddress = (TextView) findViewById(R.id.txtErrorAddress);
        txtErrorDate = (TextView) findViewById(R.id.txtErrorDate);
        txtErrorAddressVisible = (TextView) findViewById(R.id.txtErrorAddressVisible);

        txtPromotionContent = (TextView) findViewById(R.id.txtPromotionContent);
        txtErrorBody = (TextView) findViewById(R.id.txtErrorBody);
        txtPriceLabel = (TextView) findViewById(R.id.txtPriceLabel);
        txtTelLabel = (TextView) findViewById(R.id.txtTelLabel);
        txtEmailLabel = (TextView) findViewById(R.id.txtEmailLabel);
        txtLanguageLabel = (TextView) findViewById(R.id.txtLanguageLabel);
        txtWebsiteLabel = (TextView) findViewById(R.id.txtWebsiteLabel);
        txtCategoryLabel = (TextView) findViewById(R.id.txtCategoryLabel);
        txtDiscountHeader = (TextView) findViewById(R.id.txtDiscountHeader);
        txtDateHeader = (TextView) findViewById(R.id.txtDateHeader);
        txtAddressVisible = (TextView) findViewById(R.id.txtAddressVisible);
        ddlAddressVisible = (Button) findViewById(R.id.ddlAddressVisible);
        txtErrorAddressVisible = (TextView) findViewById(R.id.txtErrorAddressVisible);

        txtAddressHeader = (TextView) findViewById(R.id.txtAddressHeader);
        txtErrorAddress = (TextView) findViewById(R.id.txtErrorAddress);
        txtFindMap = (TextView) findViewById(R.id.txtFindMap);

        txtAddPromotionHeader = (TextView) findViewById(R.id.txtAddPromotionHeader);
        txtImgCamera = (TextView) findViewById(R.id.txtImgCamera);
        txtImgGallery = (TextView) findViewById(R.id.txtImgGallery);
        txtImgEdit = (TextView) findViewById(R.id.txtImgEdit);
        txtImgDelete = (TextView) findViewById(R.id.txtImgDelete);

        layoutAddressHeader = (RelativeLayout) findViewById(R.id.layoutAddressHeader);
        layoutFindAddress = (RelativeLayout) findViewById(R.id.layoutFindAddress);

        // The three picture lists are created before the pending-post branch below, which fills
        // them.
        thumbnails = new ArrayList<Bitmap>();
        PicsPathOrigin = new ArrayList<String>();
        PicsDesc = new ArrayList<String>();

        // Each edit button passes a type code (1 subject through 8 website) that
        // EditTextDialogCallBack maps back to the same button. The third argument is true only for
        // the body and the fourth only for the two discount fields.
        editPromotionSubject.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Util.openEditTextFragment(activity, 1, false, false, activity.getResources().getString(R.string.subject), editPromotionSubject.getText().toString(),Promotion._MAXLENTGH_SUBJECT);
            }
        });

        editPromotionBody.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Util.openEditTextFragment(activity, 2, true, false, activity.getResources().getString(R.string.promotion_content_hint), editPromotionBody.getText().toString(),Promotion._MAXLENTGH_BODY);
            }
        });

        editPromotionPrice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Util.openEditTextFragment(activity, 3, false, false, activity.getResources().getString(R.string.price), editPromotionPrice.getText().toString(),Promotion._MAXLENTGH_PRICE);
            }
        });

        editDiscountFrom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // IsValid parses both discount values with Integer.parseInt, so a value has at
                // most nine digits.
                Util.openEditTextFragment(activity, 4, false, true, activity.getResources().getString(R.string.from), editDiscountFrom.getText().toString(),9);
            }
        });

        editDiscountTo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Util.openEditTextFragment(activity, 5, false, true, activity.getResources().getString(R.string.to), editDiscountTo.getText().toString(), 9);
            }
        });

        editPromotionTel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Util.openEditTextFragment(activity, 6, false, false, activity.getResources().getString(R.string.contact_number), editPromotionTel.getText().toString(),Promotion._MAXLENTGH_CONTACT);
            }
        });

        editPromotionEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Util.openEditTextFragment(activity, 7, false, false, activity.getResources().getString(R.string.email), editPromotionEmail.getText().toString(),Promotion._MAXLENTGH_EMAIL);
            }
        });

        editPromotionWebsite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Util.openEditTextFragment(activity, 8, false, false, activity.getResources().getString(R.string.website), editPromotionWebsite.getText().toString(),Promotion._MAXLENTGH_WEBSITE);
            }
        });

        // Shows the first category entry, matching promotionCategory_pos 0, so IsValid fails on
        // category until the user picks one.
        ddlPromotionCategory.setText(getResources().getStringArray(R.array.promotion_category)[0]);
        ddlPromotionLanguage.setText(getResources().getString(R.string.select_language));

        address = (TextView) findViewById(R.id.txtPostAddress);

        //Default values
        editPromotionEmail.setText(appSession.getUser_2().getEmail());
        // Contact fields default to the signed-in user's values held in the session; the reset
        // icons below can clear them.
        editPromotionTel.setText(appSession.getUser_2().getTel());
        editPromotionWebsite.setText(appSession.getUser_2().getWebpage());

        // Must run before any call to setImageGalley, because editPic and deletePic are first
        // assigned inside SetOnclickListeners.
        SetOnclickListeners();
        lineImage1 = (View) findViewById(R.id.lineImage1);

        // Placeholder text that matches the initial selected_view_address of "-1".
        ddlAddressVisible.setText(getResources().getString(R.string.please_select_option));

        imgPostGrid = (GridView) findViewById(R.id.imgPostGrid);
        imgBigView = (ImageView) findViewById(R.id.imgBigView);

        layoutImages = (RelativeLayout) findViewById(R.id.layoutImages);
        layoutViewImage = (RelativeLayout) findViewById(R.id.layoutViewImage);

        TextView txtDateHeader = (TextView) findViewById(R.id.txtDateHeader);

        txtDateHeader.setText(getResources().getString(R.string.date));

        //Determine user language code
        String lang_code = Locale.getDefault().getLanguage();

        //Set Language
        int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_code), lang_code);

        // The same position indexes languages_code, languages_index and languages, so the three
        // arrays must list the languages in the same order. If the device language is found at
        // position 3, language 3 is preselected and its id stored.
        if (pos >= 0)
        {
            promotionLanguage_pos = pos;
            selected_language = getResources().getStringArray(R.array.languages_index)[pos];
            ddlPromotionLanguage.setText(getResources().getStringArray(R.array.languages)[pos]);
        }

        // When the device language is missing (-1) or is the first entry (0), the app language is
        // set from the current resource locale; otherwise from the matched code. At position 0 the
        // language is still preselected by the block above.
        if (pos <= 0) //Unfound or first entry
        {
            Locale locale = activity.getResources().getConfiguration().locale;
            appSession.setLangDirection(Util.setAppLanguage(activity,locale.getLanguage()));
        }
        else
            appSession.setLangDirection(Util.setAppLanguage(activity,getResources().getStringArray(R.array.languages_code)[pos]));

        imgEmailReset = (ImageView) findViewById(R.id.imgEmailReset);
        imgEmailReset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                editPromotionEmail.setText("");
            }
        });

        imgTelReset = (ImageView) findViewById(R.id.imgTelReset);
        imgTelReset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                editPromotionTel.setText("");
            }
        });

        imgWebsiteReset = (ImageView) findViewById(R.id.imgWebsiteReset);
        imgWebsiteReset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                editPromotionWebsite.setText("");
            }
        });

        // Without extras the form gets defaults; with "key_promotion_id" it copies a server
        // promotion; with "key_pending_post_id" it loads a locally stored pending post.
        Bundle extra = getIntent().getExtras();

        if(extra != null)
        {
            if(extra.get("key_promotion_id")!=null)
            {
                // A wait screen is opened with request 10 and closed by finishActivity(10) at the
                // end of this branch.
                Intent loadPage = new Intent(this, WaitActivity.class);
                startActivityForResult(loadPage, 10);
                Util.animPage(activity);

                String copyId = extra.getString("key_promotion_id");
                // doInBackground reads element 0 as the promotion id and elements 1 to 14 as log
                // fields, so this array must hold the id first and at least fifteen entries.
                String[] allParams = Helper.setLogParameters(activity, new String[]{copyId});

                // execute returns at once, so finishActivity(10) below runs before the task
                // completes; the form fields are filled later in onPostExecute.
                GetPromotionSimple promo = new GetPromotionSimple();
                promo.execute(allParams);

                // The copy task reads no dates or location from the server, so these come from the
                // defaults.
                setDefaultDateAndLocation();

                post_counter = appSession.getPostCounter();

                finishActivity(10);
            }
            else if (extra.get("key_pending_post_id")!=null)
            {
                Intent loadPage = new Intent(this, WaitActivity.class);
                startActivityForResult(loadPage, 10);
                Util.animPage(activity);

                try
                {
                    // Kept so the confirm screen receives the id of the pending post it is
                    // replacing.
                    ref_id = extra.getString("key_pending_post_id");

                    DBOperationPromotion apromoDB = new DBOperationPromotion(this);
                    // A non-numeric id makes Integer.parseInt throw, which is caught below and
                    // logged, leaving the form as it was.
                    Promotion promotion = apromoDB.getPendingPromotion(Integer.parseInt(ref_id));

                    post_counter = promotion.getPostCounter();

                    editPromotionSubject.setText(promotion.getSubject());
                    editPromotionBody.setText(promotion.getBody());
                    editPromotionPrice.setText(promotion.getPrice());
                    editPromotionTel.setText(promotion.getTel());
                    editPromotionEmail.setText(promotion.getEmail());
                    editPromotionWebsite.setText(promotion.getWebsite());

                    selected_start_date = promotion.getStartDate();
                    selected_end_date = promotion.getEndDate();

                    // The stored flag, for example 1, becomes "1" and is looked up in
                    // yes_no_index; the resulting position indexes yes_no, so a flag missing from
                    // that array gives an index of -1 and ends in the catch block.
                    selected_view_address = promotion.getFlagDisplayAddress() + "";

                    pos = Util.getIndexFromArray(getResources().getStringArray(R.array.yes_no_index), selected_view_address);

                    ddlAddressVisible.setText(getResources().getStringArray(R.array.yes_no)[pos]);

                    txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_start_date), Locale.getDefault()));
                    txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_end_date), Locale.getDefault()));

                    // Checks the loaded range; a start after the end clears the end date field.
                    setDiplayDateMessage();

                    posted_location = new LocationFinder(this);

                    // A latitude and longitude of -1 mark a post saved without a location; the
                    // user is told to check the address and the location comes from a new
                    // LocationFinder instead of the stored values.
                    if (promotion.getPromotionLocation().getLatitude() == -1 && promotion.getPromotionLocation().getLongitude() == -1)
                    {
                        showMessageDialog("", getResources().getString(R.string.address_check), MessageFragment.IconType.Orange);

                        GoogleMapAPICall googleAPI = new GoogleMapAPICall(this, posted_location.getLocationInfo());
                        googleAPI.setTxtAddress(address);
                        googleAPI.getAddressByLocation(true, false);
                    }
                    else
                    {
                        posted_location.setNewPosition(promotion.getPromotionLocation().getLatitude(), promotion.getPromotionLocation().getLongitude());

                        GoogleMapAPICall googleAPI = new GoogleMapAPICall(this, posted_location.getLocationInfo());
                        googleAPI.setTxtAddress(address);
                        googleAPI.getAddressByLocation(true, false);
                    }

                    // An address the user confirmed earlier takes precedence over the single-line
                    // address of the location info.
                    if (promotion.getPromotionLocation().getUserConfirmedAddress().trim().length() > 0)
                        address.setText(promotion.getPromotionLocation().getUserConfirmedAddress().trim());
                    else
                        address.setText(posted_location.getLocationInfo().getAddressSingleLine());

                    selected_category = promotion.getCategoryID() + "";

                    promotionCategory_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.promotion_category_index), selected_category);

                    ddlPromotionCategory.setText(getResources().getStringArray(R.array.promotion_category)[promotionCategory_pos]);

                    editDiscountFrom.setText(promotion.getDiscountFrom()+"");
                    editDiscountTo.setText(promotion.getDiscountTo()+"");

                    // An images array holding one empty string counts as no pictures, so count is
                    // reset to 0 in that case. For example [""] gives length 1 but fails the
                    // second test.
                    count = promotion.getImagesPath().length;

                    if (count > 0 && promotion.getImagesPath()[0].length() > 0)
                    {
                        for (int j = 0; j < count; j++)
                        {
                            PicsPathOrigin.add(promotion.getImagesPath()[j]);
                            PicsDesc.add(promotion.getImagesDesc()[j]);
                            thumbnails.add(Util.RotateImage(getContentResolver(),Uri.parse(PicsPathOrigin.get(j))));
                        }

                        // The stored main image index is used directly as an index into
                        // thumbnails, so it must be below the number of stored paths.
                        imgBigView.setImageBitmap(thumbnails.get(promotion.getMainImage()));

                        setImageHeight(thumbnails.get(promotion.getMainImage()));

                        mainImageViewIndex = promotion.getMainImage();
                        mainImageIndex = promotion.getMainImage();

                        setThumbnailsGrid();
                        setImageGalley(true);

                        editPromotionSubject.requestFocus();
                    }
                    else
                    {
                        count = 0;
                    }

                    // Language is restored last because setAppLanguage relies on the category
                    // position and address flag set above.
                    selected_language = promotion.getLanguageID() + "";
                    promotionLanguage_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_index), selected_language);

                    setAppLanguage();
                }
                catch (Exception ex)
                {
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    // Errors here are logged with "0.0" for both coordinates since no position is
                    // at hand.
                    dbError.addError("AddPromotionActivity - OnCreate[From Pending Post]", ex.getMessage(), "0.0", "0.0");
                }

                finishActivity(10);
            }
        }
        else //Default Values
        {
            setDefaultDateAndLocation();

            post_counter = appSession.getPostCounter();
        }

        // The keyboard is hidden once all fields have been filled in whatever branch ran.
        Util.hideSoftKeyboard(activity);

        //hide images if device have no camera
        if (!Util.isCameraExist(this))
        {
            // With no camera the whole picture section, gallery button included, is hidden.
            LinearLayout postImagesLayout = (LinearLayout) findViewById(R.id.postImagesLayout);
            postImagesLayout.setVisibility(View.GONE);
        }

        TextView txtFindMap = (TextView) findViewById(R.id.txtFindMap);
        txtFindMap.setText(getResources().getString(R.string.change_address));

        // Binds the date fields and the category and language pickers; distinct from
        // SetOnclickListeners.
        setOnClickListener();

        // Runs last so it applies to views that the branches above may have looked up again.
        setFontSize();
    }

    /**
     * Applies the session's "text" size to almost every label and field, the header size to the
     * header and the smallest size to the change-address link. Every key used must be present in
     * sizes with an Integer value, since each cast result is unboxed.
     */
    private void setFontSize()
    {
        txtAddPromotionHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.page_header));

        txtErrorLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtLanguageLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtPromotionContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtErrorSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtErrorBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtErrorPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtCategoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtErrorCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtPriceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtTelLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtErrorTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtEmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtErrorEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtWebsiteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtErrorWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtDiscountHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtErrorDiscount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtDateHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtFromDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtToDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtErrorDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        ddlPromotionLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        editPromotionSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        editPromotionBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        editPromotionPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        editPromotionTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        editPromotionEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        editPromotionWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        ddlPromotionCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        editDiscountFrom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        editDiscountTo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        //Images
        txtImgCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtImgGallery.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtImgEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtImgDelete.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtAddressVisible.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        ddlAddressVisible.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtErrorAddressVisible.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtAddressHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtErrorAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

        txtFindMap.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smallest));
    }

    /**
     * Start date is today and end date is today plus Promotion._POST_DURATION, both as Gregorian
     * strings rendered in the local calendar. The location part depends on network availability at
     * the time of the call.
     */
    private void setDefaultDateAndLocation()
    {
        selected_start_date = Util.getCurrentGregorinDate(new Date());
        selected_end_date = Util.getGregorinFormattedDateFromToday(new Date(), Promotion._POST_DURATION);

        txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_start_date), Locale.getDefault()));
        txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_end_date), Locale.getDefault()));

        //Location
        if(!Util.isNetworkAvailable(this)) //Disconnected
        {
            // Offline, the location is left null and the address field disabled; IsValid later
            // notices the null and starts the lookup once it is called again.
            posted_location = null;
            address.setEnabled(false);

            RelativeLayout layoutFindfPath = (RelativeLayout) findViewById(R.id.layoutFindfPath);
            layoutFindfPath.setVisibility(View.GONE);
        }
        else
        {
            // Online, a LocationFinder for the current position is handed with the address view to
            // GoogleMapAPICall, which is asked to resolve the address.
            posted_location = new LocationFinder(this);

            GoogleMapAPICall googleAPI = new GoogleMapAPICall(this, posted_location.getLocationInfo());
            googleAPI.setTxtAddress(address);
            googleAPI.getAddressByLocation(true, false);
        }
    }

    /**
     * Binds the two date fields to DatePickerActivity and the category and language buttons to
     * ListActivity.
     */
    private void setOnClickListener()
    {
        txtFromDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Set before the picker starts so the result handler for request 90 knows which
                // date to update.
                CALENDAR_NUM = 1;

                Intent i = new Intent(AddPromotionActivity.this, DatePickerActivity.class);
                i.putExtra("SELECTED_DATE", selected_start_date);
                // Passes the stored Gregorian value, not the displayed text, so the picker opens
                // on the current selection.
                i.putExtra("TODAY_MIN", true);

                startActivityForResult(i, 90);

                Util.animPage(activity);
            }
        });

        txtToDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CALENDAR_NUM = 2;

                Intent i = new Intent(AddPromotionActivity.this, DatePickerActivity.class);
                i.putExtra("SELECTED_DATE", selected_end_date);
                i.putExtra("TODAY_MIN", true);

                startActivityForResult(i, 90);

                Util.animPage(activity);
            }
        });

        ddlPromotionCategory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                // Both list pickers here and the address-visibility one share request 160; the
                // result tells them apart by the "key_list_type" it returns.
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_PROMOTION_CATEGORY.toString());
                bundle.putString("key_list_selected", selected_category);

                Intent intent = new Intent(AddPromotionActivity.this,ListActivity.class);
                intent.putExtra("list_info", bundle);

                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });

        ddlPromotionLanguage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_LANGUAGE.toString());
                bundle.putString("key_list_selected", selected_language);

                Intent intent = new Intent(AddPromotionActivity.this,ListActivity.class);
                intent.putExtra("list_info", bundle);

                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });
    }

    /**
     * On finger lift with a field focused, the event is dispatched first and focus compared
     * afterwards. The keyboard stays if focus is unchanged and the touch lies inside the focused
     * view, or if focus moved to another EditText; otherwise it is hidden and focus cleared.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View view = this.getCurrentFocus();

            if (view != null) {
                boolean ret = super.dispatchTouchEvent(ev);

                View viewTmp = this.getCurrentFocus();

                // If dispatching removed focus entirely, the previously focused view is used
                // instead.
                View viewNew = viewTmp != null ? viewTmp : view;

                // Builds the focused view's bounds from its window position. For a field at (0,
                // 200) sized 300 by 50, a lift at (100, 220) keeps the keyboard and one at (100,
                // 400) hides it.
                if (viewNew.equals(view)) {
                    Rect rect = new Rect();
                    int[] coordinates = new int[2];

                    view.getLocationInWindow(coordinates);

                    rect.set(coordinates[0], coordinates[1], coordinates[0]
                            + view.getWidth(), coordinates[1]
                            + view.getHeight());

                    int x = (int) ev.getX(), y = (int) ev.getY();

                    if (rect.contains(x, y)) {
                        return ret;
                    }
                } else if (viewNew instanceof EditText) {
                    // Moving focus to another text field is a deliberate field change, so the
                    // keyboard is left up.
                    return ret;
                }

                // Touch outside the focused field: hide the keyboard
                InputMethodManager imm = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                // Uses the window token of the view that holds focus after dispatch.
                imm.hideSoftInputFromWindow(viewNew.getWindowToken(), 0);

                viewNew.clearFocus();

                return ret;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    /**
     * Shows the address menu as a dialog fragment tagged "addressMenuDialog", removing any earlier
     * instance with that tag first so only one is shown. The chosen option comes back through
     * addressMenuDialogCallBack.
     */
    private void SetMapLocationOnclick(Button postLocationBtn)
    {
        postLocationBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                Fragment prev = activity.getFragmentManager().findFragmentByTag("addressMenuDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                DialogFragment newFragment = AddressMenuFragment.newInstance();
                newFragment.show(ft, "addressMenuDialog");
            }
        });
    }

    /**
     * Shows or hides the big picture view, the thumbnail area and the divider together. The edit
     * and delete buttons lose their background on every call, so this needs both buttons assigned.
     */
    private void setImageGalley(boolean show)
    {
        editPic.setBackgroundResource(0);
        deletePic.setBackgroundResource(0);

        if (show)
        {
            layoutViewImage.setVisibility(View.VISIBLE);
            layoutImages.setVisibility(View.VISIBLE);
            lineImage1.setVisibility(View.VISIBLE);

            // The cast requires imgBigView's layout params to be margin params; setMargins takes
            // pixel values.
            ViewGroup.LayoutParams params1 = imgBigView.getLayoutParams();
            ((ViewGroup.MarginLayoutParams)params1).setMargins(0,10,0,10);
            imgBigView.setLayoutParams(params1);
        }
        else
        {
            layoutViewImage.setVisibility(View.GONE);
            layoutImages.setVisibility(View.GONE);
            lineImage1.setVisibility(View.GONE);
        }
    }

    /**
     * One combined test decides validity; the per-field error labels are only updated when that
     * test fails. Subject, price, discount start, category, language, dates and address visibility
     * are required, one of phone or email must be set, email and website are checked only when
     * filled, and the body is not checked.
     */
    private boolean IsValid()
    {
        boolean valid = true;

        // The address is required here only while the network is available. The discount checks
        // call Integer.parseInt on the field text, which throws NumberFormatException for text
        // that is not a whole number. For a start of 30 and an end of 20 the range test fails; an
        // empty end passes.
        if (editPromotionSubject.getText().toString().trim().length() ==0 ||
                (editPromotionTel.getText().toString().trim().length() ==0 && editPromotionEmail.getText().toString().trim().length() ==0) ||
                (editPromotionEmail.getText().toString().trim().length() >0 && !Helper.isValidEmail(editPromotionEmail.getText().toString().trim())) ||
                (editPromotionWebsite.getText().toString().trim().length() >0 && !Helper.isValidURL(editPromotionWebsite.getText().toString().trim())) ||
                (Util.isNetworkAvailable(this) && address.getText().toString().trim().contentEquals("")) ||
                  editDiscountFrom.getText().toString().trim().length() == 0 ||
                (editDiscountTo.getText().toString().trim().length() > 0 && Integer.parseInt(editDiscountFrom.getText().toString().trim()) > Integer.parseInt(editDiscountTo.getText().toString().trim())) ||
                promotionCategory_pos == 0 || promotionLanguage_pos == -1 ||
                editPromotionPrice.getText().toString().trim().length() == 0 ||
                txtFromDate.getText().toString().length() == 0 ||
                Integer.parseInt(selected_view_address.trim()) < 0 ||
                txtToDate.getText().toString().length() == 0)
        {
            valid = false;

            //Subject
            if (editPromotionSubject.getText().toString().trim().contentEquals(""))
            {
                txtErrorSubject.setVisibility(View.VISIBLE);
            }
            else
                txtErrorSubject.setVisibility(View.GONE);

            //Tel && Email
            if (editPromotionTel.getText().toString().trim().length() == 0 && editPromotionEmail.getText().toString().trim().length() ==0)
            {
                txtErrorTel.setVisibility(View.VISIBLE);
            }
            else
                txtErrorTel.setVisibility(View.GONE);

            //Email
            if (editPromotionEmail.getText().toString().trim().length() >0 && !Helper.isValidEmail(editPromotionEmail.getText().toString().trim()))
            {
                txtErrorEmail.setVisibility(View.VISIBLE);
            }
            else
                txtErrorEmail.setVisibility(View.GONE);

            //Website
            if (editPromotionWebsite.getText().toString().trim().length() >0 && !Helper.isValidURL(editPromotionWebsite.getText().toString().trim()))
            {
                txtErrorWebsite.setVisibility(View.VISIBLE);
            }
            else
                txtErrorWebsite.setVisibility(View.GONE);

            //price
            if (editPromotionPrice.getText().toString().trim().contentEquals(""))
            {
                txtErrorPrice.setVisibility(View.VISIBLE);
            }
            else
                txtErrorPrice.setVisibility(View.GONE);

            //category
            if (promotionCategory_pos == 0)
            {
                txtErrorCategory.setVisibility(View.VISIBLE);
            }
            else
                txtErrorCategory.setVisibility(View.GONE);

            //Discount - Start
            if (editDiscountFrom.getText().toString().trim().length() == 0)
            {
                // An empty discount start shows the "add discount" text; the same label is reused
                // for the range error below, so its text is set on each path.
                txtErrorDiscount.setVisibility(View.VISIBLE);
                txtErrorDiscount.setText(getResources().getString(R.string.please_add_promotion_discount));
            }
            else
            {
                //Discount Range - Start Must Not Exceed End
                if (editDiscountTo.getText().toString().trim().length() > 0 && Integer.parseInt(editDiscountFrom.getText().toString().trim()) > Integer.parseInt(editDiscountTo.getText().toString().trim()))
                {
                    txtErrorDiscount.setVisibility(View.VISIBLE);
                    txtErrorDiscount.setText(getResources().getString(R.string.error_discount_range));
                }
                else
                {
                    txtErrorDiscount.setVisibility(View.GONE);
                }
            }

            //Language
            if (promotionLanguage_pos == -1)
            {
                txtErrorLanguage.setVisibility(View.VISIBLE);
            }
            else
                txtErrorLanguage.setVisibility(View.GONE);

            //Address
            if (posted_location == null)
            {
                // A null location means the screen started offline. Instead of showing an address
                // error, the lookup is started now, the address field re-enabled, the find-path
                // layout shown and a toast raised; the address error label is left as it was.
                posted_location = new LocationFinder(this);

                GoogleMapAPICall googleAPI = new GoogleMapAPICall(this, posted_location.getLocationInfo());
                googleAPI.setTxtAddress(address);
                googleAPI.getAddressByLocation(true, false);

                address.setEnabled(true);

                RelativeLayout layoutFindfPath = (RelativeLayout) findViewById(R.id.layoutFindfPath);
                layoutFindfPath.setVisibility(View.VISIBLE);

                Util.showToast(this, getResources().getString(R.string.networkConnectionOk_Address), 1, Util.RESULT_STATUS.OKAY);
            }
            else if (address.getText().toString().trim().contentEquals(""))
            {
                txtErrorAddress.setVisibility(View.VISIBLE);
            }
            else
                txtErrorAddress.setVisibility(View.GONE);

            //Date
            if (txtFromDate.getText().toString().length() == 0 || txtToDate.getText().toString().length() == 0)
            {
                // Uses the "required" message, replacing the range message that
                // setDiplayDateMessage or setAppLanguage may have put in the same label.
                txtErrorDate.setVisibility(View.VISIBLE);
                txtErrorDate.setText(getResources().getString(R.string.error_date_required));
            }
            else
                txtErrorDate.setVisibility(View.GONE);

            //ddlAddressVisible
            if (Integer.parseInt(selected_view_address.trim()) < 0)
            {
                // selected_view_address must be a parseable integer; it always comes from the
                // yes/no list or the stored flag.
                txtErrorAddressVisible.setVisibility(View.VISIBLE);
            }
            else
                txtErrorAddressVisible.setVisibility(View.GONE);
        }
        else
        {
            // Clears only the labels listed here. The date label is not changed on this path.
            txtErrorSubject.setVisibility(View.GONE);
            txtErrorTel.setVisibility(View.GONE);
            txtErrorEmail.setVisibility(View.GONE);
            txtErrorWebsite.setVisibility(View.GONE);
            txtErrorLanguage.setVisibility(View.GONE);
            txtErrorPrice.setVisibility(View.GONE);
            txtErrorCategory.setVisibility(View.GONE);
            txtErrorDiscount.setVisibility(View.GONE);
            txtErrorAddress.setVisibility(View.GONE);
            txtErrorAddressVisible.setVisibility(View.GONE);
        }

        return valid;
    }

    /**
     * Picks the arrow drawable for the next button from the current layout direction: the back
     * arrow in right-to-left layouts, the forward arrow otherwise.
     */
    private void setDirectionAdjustment()
    {
        Configuration config = activity.getResources().getConfiguration();

        ImageView imgNext = (ImageView) findViewById(R.id.imgNext);
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
            imgNext.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue));
        }else{
            imgNext.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.next_blue));
        }
    }

    /**
     * Called from onCreate and again from every setAppLanguage; setOnClickListener replaces the
     * previous listener, so repeated calls do not stack handlers. It also looks up several field
     * views again.
     */
    private void SetOnclickListeners()
    {
        Button findMap = (Button) findViewById(R.id.btnFindPostMap);
        SetMapLocationOnclick(findMap);

        setDirectionAdjustment();

        RelativeLayout layoutCircleNext = (RelativeLayout) findViewById(R.id.layoutCircleNext);
        layoutCircleNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // IsValid runs first, so the date range is only rechecked once the other fields
                // pass; setDiplayDateMessage may clear the end date and return false.
                if (IsValid() && setDiplayDateMessage())
                {
                    Intent intent = new Intent(AddPromotionActivity.this, AddPromotionConfirmActivity.class);
                    Bundle promoBundle = new Bundle();

                    // Category and language are sent as list positions, not ids, while dates are
                    // sent as Gregorian strings.
                    promoBundle.putCharSequence("ref_id", ref_id);
                    promoBundle.putCharSequence("subject", editPromotionSubject.getText());
                    promoBundle.putCharSequence("body", editPromotionBody.getText());
                    promoBundle.putCharSequence("price", editPromotionPrice.getText());
                    promoBundle.putCharSequence("tel", editPromotionTel.getText());
                    promoBundle.putCharSequence("email", editPromotionEmail.getText());
                    promoBundle.putCharSequence("website", editPromotionWebsite.getText());

                    promoBundle.putCharSequence("post_counter", post_counter);

                    promoBundle.putInt("category", promotionCategory_pos);
                    promoBundle.putCharSequence("discount_from", editDiscountFrom.getText());
                    promoBundle.putCharSequence("discount_to", editDiscountTo.getText());
                    promoBundle.putInt("languagePos", promotionLanguage_pos);

                    promoBundle.putCharSequence("startDate", selected_start_date);
                    promoBundle.putCharSequence("endDate", selected_end_date);

                    promoBundle.putCharSequence("startDisplayDate", StartDisplayDate);

                    promoBundle.putStringArrayList("picsPath", PicsPathOrigin);
                    promoBundle.putStringArrayList("picsDesc", PicsDesc);

                    promoBundle.putInt("mainImageIndex", mainImageIndex); //mainImage
                    // Safe to parse here because IsValid has already required a value of zero or
                    // more.
                    promoBundle.putInt("flagDisplayAddress", Integer.parseInt(selected_view_address)); //flagDisplayAddress

                    // An empty address sends "-1" for both coordinates, the same marker the
                    // pending-post load treats as no location. Otherwise posted_location supplies
                    // the coordinates.
                    if (address.getText().length() == 0)
                    {
                        promoBundle.putCharSequence("address", "");
                        promoBundle.putCharSequence("lng", "-1");
                        promoBundle.putCharSequence("lat", "-1");
                    }
                    else
                    {
                        promoBundle.putCharSequence("address", address.getText());
                        promoBundle.putCharSequence("lng", posted_location.getLocationInfo().getLongitude()+"");
                        promoBundle.putCharSequence("lat", posted_location.getLocationInfo().getLatitude()+"");
                    }

                    intent.putExtra("postBundle", promoBundle);
                    try
                    {
                        startActivityForResult(intent, 100);
                        Util.animPage(activity);
                    }
                    catch (Exception ex)
                    {}
                }
                else
                    showMessageDialog("", activity.getResources().getString(R.string.please_enter_required_fields), MessageFragment.IconType.Red);
            }
        });

        // Camera button
        txtImgCamera = (TextView) findViewById(R.id.txtImgCamera);
        // The camera image view is kept in a field so deletePicture and AddImages can recolor it
        // around the ten-picture limit.
        takePic = (ImageView) findViewById(R.id.imgTakePic);
        Button btnTakePic = (Button) findViewById(R.id.btnTakePic);
        btnTakePic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TakePicture();
            }
        });

        // Gallery button
        txtImgGallery = (TextView) findViewById(R.id.txtImgGallery);
        picGallery = (ImageView) findViewById(R.id.imgPicGallery);
        Button btnPicGallery = (Button) findViewById(R.id.btnPicGallery);
        btnPicGallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CallGalleryActivity();
            }
        });

        //Edit Picture
        editPic = (Button) findViewById(R.id.btnPictureEdit);
        editPic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Descriptions are included; the two indexes are added only when there are
                // pictures, and the edited values return through request 60.
                Bundle imageBundle = getImageBundle(true);

                if (PicsPathOrigin.size() > 0)
                {
                    imageBundle.putInt("main_image_index", mainImageIndex);
                    imageBundle.putInt("big_image_index", mainImageViewIndex);
                }

                Intent editImages = new Intent(AddPromotionActivity.this, EditPostImageActivity.class);
                editImages.putExtra("pictures_already_selected_info", imageBundle);

                startActivityForResult(editImages, 60);

                Util.animPage(activity);
            }
        });

        //Delete
        deletePic = (Button) findViewById(R.id.btnPictureDelete);
        deletePic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deletePicture();
            }
        });

        // Closing returns RESULT_CANCELED with ERROR "cancel" to the caller. The request 100
        // handler below ignores that same value from the confirm screen, so closing the confirm
        // screen keeps this form open.
        RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra("ERROR", "cancel");

                setResult(RESULT_CANCELED, intent);

                finish();

                Util.animPage(activity);
            }
        });

        // Looked up again because SetOnclickListeners also runs from setAppLanguage; the id is the
        // same one bound in onCreate.
        ddlAddressVisible = (Button) findViewById(R.id.ddlAddressVisible);
        ddlAddressVisible.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putString("key_list_type", MyEnums.ListTypes.LIST_YES_NO.toString());
                bundle.putString("key_list_selected", selected_view_address);

                Intent intent = new Intent(AddPromotionActivity.this,ListActivity.class);
                intent.putExtra("list_info", bundle);

                startActivityForResult(intent, 160);
                Util.animPage(activity);
            }
        });
    }

    /**
     * Opens the image picker allowing several selections; request 40 accepts either a ClipData
     * list or a single data URI.
     */
    private void CallGalleryActivity()
    {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");

        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        startActivityForResult(photoPickerIntent, 40);
        Util.animPage(activity);
    }


    /**
     * Pictures are written under keys suffixed with their index. With three pictures the bundle
     * holds picture_taken_size 3 and picture_taken_origin0 to picture_taken_origin2, plus
     * pictures_description0 to 2 when descriptions are asked for. An empty list gives an empty
     * bundle.
     */
    private Bundle getImageBundle(boolean pAddDescription)
    {
        Bundle imageBundle = new Bundle();

        if (PicsPathOrigin.size() > 0)
        {
            imageBundle.putInt("picture_taken_size", PicsPathOrigin.size());

            for (int i=0; i<PicsPathOrigin.size(); i++)
            {
                imageBundle.putString("picture_taken_origin"+i, PicsPathOrigin.get(i));

                if (pAddDescription)
                    imageBundle.putString("pictures_description"+i, PicsDesc.get(i));
            }
        }

        return imageBundle;
    }

    /**
     * Sizes the big view to 65 percent of the display width and scales the height to keep the
     * image's aspect ratio. On a 1080-pixel display the width is 702; a 1600 by 1200 image gives
     * 1200 * 702 / 1600 = 526 after integer division. The image width must not be zero.
     */
    private void setImageHeight(Bitmap image)
    {
        Display display = getWindowManager().getDefaultDisplay();
        int imgHolderWidth = (int) (display.getWidth() * 0.65);
        int height = (image.getHeight() * imgHolderWidth / image.getWidth());

        imgBigView.getLayoutParams().height = height;
        imgBigView.getLayoutParams().width = imgHolderWidth;
    }

    /**
     * Inserts an empty row in the external image store and asks the camera to write into it
     * (request 30). The result handler reads the photo back from this URI.
     */
    private void TakePicture()
    {
        // Start an activity to get picture from the camera.
        Uri mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent getPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        getPic.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        // The URI is kept in a field because the request 30 handler queries this row rather than
        // reading the returned intent.
        picUri = mPhotoUri;

        startActivityForResult(getPic, 30);
        Util.animPage(activity);
    }

    /**
     * Removes the picture shown in the big view from all three lists and keeps mainImageIndex
     * pointing at the same picture. With main at 2, deleting index 0 moves main to 1; deleting the
     * main picture makes index 0 the main one. The sentinel 1000 and -1 mean there is nothing to
     * delete.
     */
    private void deletePicture()
    {
        if (mainImageViewIndex != -1 && mainImageViewIndex != 1000)
        {
            thumbnails.remove(mainImageViewIndex);
            PicsPathOrigin.remove(mainImageViewIndex);
            PicsDesc.remove(mainImageViewIndex);

            //Main Image
            if (mainImageViewIndex < mainImageIndex)
                mainImageIndex--;
            else if (mainImageViewIndex == mainImageIndex)
                mainImageIndex = 0;

            // After the removal the big view shows the first remaining picture, or the sentinel
            // 1000 when none are left.
            if (thumbnails.size() == 0)
            {
                mainImageViewIndex = 1000;
            }
            else
            {
                Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(0));
                Bitmap img = Util.RotateImage(getContentResolver(), selectedImageUri);

                imgBigView.setImageBitmap(img);
                setImageHeight(img);
                mainImageViewIndex = 0;
            }

            // Checked before the decrement: leaving the full state of ten pictures turns the
            // camera and gallery icons and labels back to green, undoing the white set by
            // AddImages.
            if (count == 10)
            {
                picGallery.setImageDrawable(getResources().getDrawable(R.drawable.gallery_green));
                takePic.setImageDrawable(getResources().getDrawable(R.drawable.camera_green));

                //Set text Generic.
                txtImgGallery.setTextColor(getResources().getColor(R.color.Green));
                txtImgCamera.setTextColor(getResources().getColor(R.color.Green));
            }

            count--;
            setThumbnailsGrid();
        }

        // Hides the picture section once the last picture is gone.
        if(mainImageViewIndex == 1000)
        {
            setImageGalley(false);
        }
    }

    /**
     * Returns true without adding items, so the menu is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    /**
     * The "10" in the message matches the limit enforced in AddImages.
     */
    private void callMaxImageCount()
    {
        Util.showToast(this, String.format(getResources().getString(R.string.max_image_count), "10"), 1);
    }

    /**
     * Returns true only when both date fields have text, both stored dates parse, and the start is
     * not after the end; equal dates pass because after is strict. A start one day later than the
     * end clears the end field so the next IsValid fails on it. A date that fails to parse clears
     * its own field. StartDisplayDate is cleared on every call.
     */
    private boolean setDiplayDateMessage() //Check date range
    {
        boolean valid = false;

        TextView txtErrorDate = (TextView) findViewById(R.id.txtErrorDate);
        StartDisplayDate = "";

        if (txtFromDate.getText().toString().trim().length() > 0 && txtToDate.getText().toString().trim().length() > 0)
        {
            Date dtStart = Util.getGregorinDateFromString(selected_start_date);
            Date dtEnd = Util.getGregorinDateFromString(selected_end_date);

            if(dtStart != null && dtEnd != null)
            {
                Calendar now = Calendar.getInstance();
                now.setTime(new Date());

                Calendar calStart = Calendar.getInstance();
                calStart.setTime(dtStart);

                Calendar calEnd = Calendar.getInstance();
                calEnd.setTime(dtEnd);

                if (calStart.after(calEnd))
                {
                    txtErrorDate.setVisibility(View.VISIBLE);
                    txtToDate.setText("");

                    txtErrorDate.setText(getResources().getString(R.string.error_date_range));
                }
                else
                {
                    txtErrorDate.setVisibility(View.GONE);

                    valid = true; //Valid Dates
                }
            }
            else
            {
                if(dtStart == null)
                    txtFromDate.setText("");

                if(dtEnd == null)
                    txtToDate.setText("");
            }
        }

        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only successful results are handled, except a cancelled confirm screen (request 100),
        // which may carry an error to pass upward.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 90) //Date Picker
            {
                // The promotion language is re-applied first; setAppLanguage re-renders the dates
                // from the old values and then the new date is stored and rechecked below.
                setAppLanguage();

                if(CALENDAR_NUM == 1) //From - GregorinDate
                {
                    // Assumes the picker returns extras with "SELECTED_DATE" as a Gregorian
                    // string.
                    selected_start_date = data.getExtras().getString("SELECTED_DATE");
                    txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_start_date), Locale.getDefault()));
                }
                else //To - GregorinDate
                {
                    selected_end_date = data.getExtras().getString("SELECTED_DATE");
                    txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_end_date), Locale.getDefault()));
                }

                setDiplayDateMessage(); //Check date range
            }

            //Take a new picture
            else if (requestCode == 30)
            {
                // The language is re-applied before the picture is added, as in the other result
                // branches.
                setAppLanguage();

                try
                {
                    // The camera result is read from the row inserted by TakePicture. Any failure
                    // here falls back to the gallery picker.
                    String[] projection = { MediaStore.Images.Media.DATA };

                    Cursor cursor = activity.managedQuery(picUri, projection, null, null, null);
                    int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToLast();

                    ArrayList<String> selectedPics = new ArrayList<String>();
                    selectedPics.add(cursor.getString(column_index_data));

                    AddImages(selectedPics);
                }
                catch (Exception ex)
                {
                    CallGalleryActivity();
                }
            }

            // Get image form Gallery
            else if (requestCode == 40)
            {
                // Multi-selection returns ClipData; a single pick returns only the data URI; with
                // neither, nothing happens.
                if (data.getClipData() != null || data.getData() != null)
                {
                    setAppLanguage();

                    try
                    {
                        ArrayList<String> selectedPics = new ArrayList<String>();
                        ClipData clipData = data.getClipData();

                        if (clipData != null)
                        {
                            for (int i = 0; i < clipData.getItemCount(); i++)
                                selectedPics.add(getPath(clipData.getItemAt(i).getUri()));
                        }
                        else
                            selectedPics.add(getPath(data.getData()));

                        AddImages(selectedPics);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            // Get address from google map
            else if (requestCode == 50)
            {
                setAppLanguage();

                // The map returns the same keys that addressMenuDialogCallBack sends to it:
                // Key_Latitude, Key_Longitude and Key_Address.
                Bundle mapBundle = (Bundle) data.getExtras().get("post_location");

                posted_location = new LocationFinder(this, mapBundle.getDouble("Key_Latitude"), mapBundle.getDouble("Key_Longitude"));
                posted_location.getLocationInfo().setUserConfirmedAddress(mapBundle.getString("Key_Address"));

                // A non-empty returned address is shown as is; an empty one triggers a lookup from
                // the returned coordinates.
                if (mapBundle.getString("Key_Address").length() > 0)
                {
                    address.setText(mapBundle.getString("Key_Address"));
                }
                else
                {
                    GoogleMapAPICall googleAPI = new GoogleMapAPICall(this, posted_location.getLocationInfo());
                    googleAPI.setTxtAddress(address);
                    googleAPI.getAddressByLocation(true, false);
                }

                // Refind post Map
                Button postLocationBtn = (Button) findViewById(R.id.btnFindPostMap);
                // Rebinds the find-map button to the address menu.
                SetMapLocationOnclick(postLocationBtn);
            }

            else if (requestCode == 60)
            {
                setAppLanguage();

                Bundle extras = data.getExtras();
                if (extras != null)
                {
                    if(extras.get("pictures_already_selected_info")!=null)
                    {
                        // Only the main index and the descriptions are read back; the paths stay
                        // as they were. Descriptions are read for indexes 0 to count - 1, so count
                        // must equal the number of pictures.
                        mainImageIndex = ((Bundle)extras.get("pictures_already_selected_info")).getInt("main_image_index");

                        PicsDesc.clear();

                        for (int i=0; i<count; i++)
                            PicsDesc.add(((Bundle)extras.get("pictures_already_selected_info")).getString("pictures_description"+i));

                        // The big view is reset to the first picture, which requires at least one
                        // picture to be present.
                        Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(0));
                        mainImageViewIndex = 0;
                        Bitmap image = Util.RotateImage(getContentResolver(), selectedImageUri);
                        imgBigView.setImageBitmap(image);
                        setImageHeight(image);

                        setThumbnailsGrid();
                        setImageGalley(true);
                    }
                }
            }

            else if (requestCode == 100)
            {
                // A successful confirm is passed up with FINISH_OK, the display dates from the
                // confirm screen and the promotion item category, and this screen closes.
                String START_DISPLAY_DATE = data.getExtras().getString("START_DISPLAY_DATE");
                String END_DISPLAY_DATE = data.getExtras().getString("END_DISPLAY_DATE");

                Intent intent = new Intent();
                intent.putExtra("FINISH_OK", "OK");
                intent.putExtra("START_DISPLAY_DATE", START_DISPLAY_DATE);
                intent.putExtra("END_DISPLAY_DATE", END_DISPLAY_DATE);
                intent.putExtra("key_item_category_id", MyEnums.ItemCategoy.Promotion.getValue());

                setResult(RESULT_OK, intent);

                finish();
            }

            else if (requestCode == 160) //ListView
            {
                String listType = data.getExtras().getString("key_list_type");
                // The selection arrives as separator-joined parts, split with limit -1 so empty
                // trailing parts are kept. parts[0] is the shown text and parts[1] the id, as the
                // yes/no branch uses them: a selection of text "Yes" and id "1" shows "Yes" and
                // stores "1".
                String[] parts = data.getExtras().getString("key_list_selected").split(Helper._SEPERATOR, -1);

                if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_LANGUAGE.toString()) == 0)
                {
                    // The id is mapped back to a position; setAppLanguage runs before the button
                    // text is set, and with an unknown id it falls back to the user's stored
                    // language code.
                    selected_language = parts[1];
                    promotionLanguage_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_index), selected_language);

                    setAppLanguage();

                    if(promotionLanguage_pos < 0)
                    {
                        selected_language = "";

                        ddlPromotionLanguage.setText(getResources().getString(R.string.select_language));
                    }
                    else
                        ddlPromotionLanguage.setText(getResources().getStringArray(R.array.languages)[promotionLanguage_pos]);
                }
                else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_PROMOTION_CATEGORY.toString()) == 0)
                {
                    selected_category = parts[1];

                    // The button text changes only when the id is found, but the position is
                    // stored even when it is -1.
                    int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.promotion_category_index),selected_category);
                    if(pos != -1)
                      ddlPromotionCategory.setText(getResources().getStringArray(R.array.promotion_category)[pos]);

                    promotionCategory_pos = pos;
                }
                else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_YES_NO.toString()) == 0)
                {
                    selected_view_address = parts[1];
                    ddlAddressVisible.setText(parts[0]);

                    // The scroll is posted so it runs after the layout has been updated with the
                    // new choice.
                    final ScrollView scrollItems = (ScrollView) findViewById(R.id.scrollItems);
                    scrollItems.post(new Runnable() {
                        public void run() {
                            scrollItems.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }

            }
        }
        else if (resultCode == RESULT_CANCELED && requestCode == 100)
        {
            if (data != null)
            {
                // A non-empty ERROR other than "cancel" is forwarded upward as RESULT_CANCELED and
                // this screen closes; "cancel", an empty value or a missing one keeps the form
                // open. Assumes data carries extras whenever it is not null.
                if(data.getExtras().getString("ERROR") != null && data.getExtras().getString("ERROR").trim().length() > 0 && data.getExtras().getString("ERROR").trim().compareTo("cancel") != 0)
                {
                    Intent intent = new Intent();
                    intent.putExtra("ERROR", data.getExtras().getString("ERROR"));

                    setResult(RESULT_CANCELED, intent);

                    finish();
                }
            }
        }
    }

    /**
     * Applies the promotion's language to the app, then rewrites every label, hint and error text,
     * sets the layout direction of the main sections, rebinds the click handlers and rechecks the
     * dates. Called after each child screen returns and when the language changes.
     */
    private void setAppLanguage()
    {
        String langCode;

        // With no language chosen, the code comes from the user's stored profile through
        // DBOperationUser.
        if(promotionLanguage_pos > -1)
            langCode = getResources().getStringArray(R.array.languages_code)[promotionLanguage_pos];
        else
        {
            //Get languageCode From DB.
            DBOperationUser _userInfo = new DBOperationUser(activity.getApplicationContext());
            langCode = _userInfo.getLanguageCode();
        }

        appSession.setLangDirection(Util.setAppLanguage(activity,langCode));

        // promotionCategory_pos must be a valid index into promotion_category at this point.
        ddlPromotionCategory.setText(getResources().getStringArray(R.array.promotion_category)[promotionCategory_pos]);

        // Dates are rendered again because the locale may have changed the calendar used for
        // display.
        txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_start_date), Locale.getDefault()));
        txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_end_date), Locale.getDefault()));

        // selected_view_address must parse as an integer; a non-negative value must also be
        // present in yes_no_index.
        if (Integer.parseInt(selected_view_address) > -1)
        {
            int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.yes_no_index), selected_view_address);
            ddlAddressVisible.setText(getResources().getStringArray(R.array.yes_no)[pos]);
        }
        else
            ddlAddressVisible.setText(getResources().getString(R.string.please_select_option));

        LinearLayout postImagesLayout = (LinearLayout) findViewById(R.id.postImagesLayout);
        postImagesLayout.setLayoutDirection(appSession.getLangDirection());

        LinearLayout layoutPromotionContent = (LinearLayout) findViewById(R.id.layoutPromotionContent);
        layoutPromotionContent.setLayoutDirection(appSession.getLangDirection());

        RelativeLayout layoutTel = (RelativeLayout) findViewById(R.id.layoutTel);
        layoutTel.setLayoutDirection(appSession.getLangDirection());

        RelativeLayout layoutEmail = (RelativeLayout) findViewById(R.id.layoutEmail);
        layoutEmail.setLayoutDirection(appSession.getLangDirection());

        RelativeLayout layoutWebsite = (RelativeLayout) findViewById(R.id.layoutWebsite);
        layoutWebsite.setLayoutDirection(appSession.getLangDirection());

        LinearLayout layoutPostAddress = (LinearLayout) findViewById(R.id.layoutPostAddress);
        layoutPostAddress.setLayoutDirection(appSession.getLangDirection());

        LinearLayout layoutPostDiscount = (LinearLayout) findViewById(R.id.layoutPostDiscount);
        layoutPostDiscount.setLayoutDirection(appSession.getLangDirection());

        LinearLayout layoutPostDate = (LinearLayout) findViewById(R.id.layoutPostDate);
        layoutPostDate.setLayoutDirection(appSession.getLangDirection());

        LinearLayout layoutCloseNext = (LinearLayout) findViewById(R.id.layoutCloseNext);
        layoutCloseNext.setLayoutDirection(appSession.getLangDirection());

        TextView txtPostAddress = (TextView) findViewById(R.id.txtPostAddress);
        txtPostAddress.setTextDirection(appSession.getLangDirection());

        txtAddPromotionHeader.setText(getResources().getString(R.string.addPromotion));

        //Camera & Images
        TextView txtImgCamera = (TextView) findViewById(R.id.txtImgCamera);
        txtImgCamera.setText(getResources().getString(R.string.camera));

        TextView txtImgGallery = (TextView) findViewById(R.id.txtImgGallery);
        txtImgGallery.setText(getResources().getString(R.string.gallery));

        TextView txtImgEdit = (TextView) findViewById(R.id.txtImgEdit);
        txtImgEdit.setText(getResources().getString(R.string.edit));

        TextView txtImgDelete = (TextView) findViewById(R.id.txtImgDelete);
        txtImgDelete.setText(getResources().getString(R.string.delete));

        txtAddressHeader.setText(getResources().getString(R.string.address));

        txtErrorAddress.setText(getResources().getString(R.string.address_not_available));

        txtFindMap.setText(getResources().getString(R.string.change_address));
        txtAddressVisible.setText(getResources().getString(R.string.is_post_address_visible));
        txtErrorAddressVisible.setText(getResources().getString(R.string.please_select_option));

        txtLanguageLabel.setText(getResources().getString(R.string.language));
        txtErrorLanguage.setText(getResources().getString(R.string.please_select_ads_language));
        txtPromotionContent.setText(getResources().getString(R.string.promotion_content));

        editPromotionSubject.setHint(getResources().getString(R.string.subject));
        txtErrorSubject.setText(getResources().getString(R.string.please_add_promotion_subject));

        editPromotionBody.setHint(getResources().getString(R.string.promotion_content_hint));
        editPromotionBody.setLayoutDirection(appSession.getLangDirection());

        txtErrorBody.setText(getResources().getString(R.string.please_add_promotion_body));

        txtPriceLabel.setText(getResources().getString(R.string.price));
        txtErrorPrice.setText(getResources().getString(R.string.please_add_promotion_price));

        txtTelLabel.setText(getResources().getString(R.string.contact_number));
        txtTelLabel.setLayoutDirection(appSession.getLangDirection());
        txtErrorTel.setText(getResources().getString(R.string.please_add_contact_number));

        txtEmailLabel.setText(getResources().getString(R.string.email));
        txtEmailLabel.setLayoutDirection(appSession.getLangDirection());
        txtErrorEmail.setText(getResources().getString(R.string.please_add_email));

        txtWebsiteLabel.setText(getResources().getString(R.string.website));
        txtErrorWebsite.setText(getResources().getString(R.string.please_add_post_website));

        txtCategoryLabel.setText(getResources().getString(R.string.category));
        txtErrorCategory.setText(getResources().getString(R.string.please_select_promotion_category));

        txtDiscountHeader.setText(getResources().getString(R.string.discount));
        editDiscountFrom.setHint(getResources().getString(R.string.from));
        editDiscountTo.setHint(getResources().getString(R.string.to));
        txtErrorDiscount.setText(getResources().getString(R.string.please_add_promotion_discount));

        txtDateHeader.setText(getResources().getString(R.string.date));
        // Resets the date error text to the range message; IsValid switches it to the "required"
        // message when a field is empty.
        txtErrorDate.setText(getResources().getString(R.string.error_date_range));

        editPromotionPrice.setHint("");
        editPromotionTel.setHint("");
        editPromotionEmail.setHint("");
        editPromotionWebsite.setHint("");

        // Rebinding after the language change also re-selects the next arrow for the new layout
        // direction.
        SetOnclickListeners();
        // May clear the end date field and show the range error if the stored start is after the
        // end.
        setDiplayDateMessage();
    }

    /**
     * Grid adapter for the thumbnails. Its size is the count field and each position reads
     * thumbnails and PicsPathOrigin, so count must not exceed the list sizes.
     */
    public class ImagePrevAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater = (LayoutInflater) AddPromotionActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public int getCount()
        {
            return count;
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ImagePrevHolder holder;


            // New rows are inflated with a holder and a click listener; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null)
            {
                holder = new ImagePrevHolder();
                convertView = mInflater.inflate(R.layout.thumbnail_image, null);
                holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImagePrev);

                // Recycles any bitmap the inflated layout already set on the thumbnail before the
                // row's own bitmap is assigned.
                Drawable toRecycle = holder.imageview.getDrawable();
                if (toRecycle != null)
                    ((BitmapDrawable) holder.imageview.getDrawable()).getBitmap().recycle();

                // Tapping a thumbnail shows it in the big view and makes it the picture Delete
                // removes. The position used is the one last bound to the view.
                holder.imageview.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The view id is used as the list index; it is set to the current position
                        // on every bind below.
                        Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(v.getId()));

                        Bitmap image = Util.RotateImage(getContentResolver(), selectedImageUri);
                        imgBigView.setImageBitmap(image);
                        setImageHeight(image);

                        // Only the shown picture changes; mainImageIndex is left as it was.
                        mainImageViewIndex = v.getId();
                    }
                });

                convertView.setTag(holder);
            }
            else
            {
                holder = (ImagePrevHolder) convertView.getTag();
            }

            // Setting the id on each bind keeps recycled rows pointing at the position they now
            // show.
            holder.imageview.setId(position);
            holder.imageview.setImageBitmap(thumbnails.get(position));
            holder.path = PicsPathOrigin.get(position);
            return convertView;
        }
    }

    /**
     * Per-row holder storing the thumbnail view and the path of the picture bound to it.
     */
    class ImagePrevHolder
    {
        ImageView imageview;

        String path;// Original file path
    }

    /**
     * Resolves a content URI to a file path by reading the DATA column of the first row. A null
     * cursor falls back to the URI's own path, and a null URI returns null, which AddImages skips.
     */
    public String getPath(Uri uri)
    {
        String s = null;

        if (uri != null)
        {
            String[] projection = { MediaStore.Images.Media.DATA };

            Cursor cursor = managedQuery(uri, projection, null, null, null);

            if (cursor != null)
            {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                cursor.moveToFirst();

                s = cursor.getString(column_index);

            }
            else
                s = uri.getPath();
        }

        return s;
    }

    public void AddImages(ArrayList<String> selectedPics)
    {
            for (int j=0; j<selectedPics.size(); j++)
            {
                if (selectedPics.get(j) != null)
                {
                    boolean picExist = false;

                    for (int i=0; i<PicsPathOrigin.size(); i++)
                    {
                        // Prefix matching means an existing entry that begins with the new URI
                        // counts as the same picture.
                        if (PicsPathOrigin.get(i).startsWith("file://" + selectedPics.get(j)))
                            picExist = true;
                    }

                    if (!picExist && PicsPathOrigin.size() < 10)
                    {
                        PicsPathOrigin.add("file://" + selectedPics.get(j));
                        PicsDesc.add("");
                        thumbnails.add(Util.RotateImage(getContentResolver(), Uri.parse("file://" + selectedPics.get(j))));
                    }
                }
            }

            // The big view always moves to the last picture in the list, whether or not anything
            // new was added.
            mainImageViewIndex = PicsPathOrigin.size()-1;

            Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(mainImageViewIndex));
            Bitmap image = Util.RotateImage(getContentResolver(), selectedImageUri);
            imgBigView.setImageBitmap(image);
            setImageHeight(image);

            count = PicsPathOrigin.size();

            if(count == 0)
                setImageGalley(false);
            else
            {
                setThumbnailsGrid();
                setImageGalley(true);

                // At ten pictures the camera and gallery icons and labels turn white and the limit
                // message is shown; deletePicture turns them green again.
                if (count == 10)
                {
                    picGallery.setImageDrawable(getResources().getDrawable(R.drawable.gallery_white));
                    takePic.setImageDrawable(getResources().getDrawable(R.drawable.camera_white));

                    //Set text Generic.
                    txtImgGallery.setTextColor(getResources().getColor(R.color.White));
                    txtImgCamera.setTextColor(getResources().getColor(R.color.White));

                    callMaxImageCount();
                }
            }

        editPromotionSubject.requestFocus();
    }

    /**
     * A new adapter is set each time so the grid reads the current count and lists.
     */
    private void setThumbnailsGrid()
    {
        GridView imagegrid = (GridView) this.findViewById(R.id.imgPostGrid);
        imagePrevAdapter = new ImagePrevAdapter();

        imagegrid.setAdapter(imagePrevAdapter);
    }

    /**
     * Fetches a promotion by id over SOAP in the background and fills the form with its fields
     * when it finishes.
     */
    private class GetPromotionSimple extends AsyncTask<String, Integer, Promotion>
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final Promotion result)
        {
            // doInBackground always returns an item, so the failure branch reads the error code it
            // set. An ID of 0 is handled as a failure.
            if (result != null && result.getID() != 0)
            {
                // The server time stamp is stored for the hash of the next request.
                appSession.setHashTimeStamp(result.getTimeStamp());

                // The language code is mapped to a position in languages_code; that position then
                // indexes languages_index and languages, so the code must be listed there.
                promotionLanguage_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_code), result.getLanguageCode());
                setAppLanguage();

                selected_language = getResources().getStringArray(R.array.languages_index)[promotionLanguage_pos];
                ddlPromotionLanguage.setText(getResources().getStringArray(R.array.languages)[promotionLanguage_pos]);

                selected_category = result.getCategoryID() + "";
                promotionCategory_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.promotion_category_index), selected_category);

                ddlPromotionCategory.setText(getResources().getStringArray(R.array.promotion_category)[promotionCategory_pos]);

                editPromotionSubject.setText(result.getSubject());
                editPromotionBody.setText(result.getBody());
                editPromotionPrice.setText(result.getPrice());
                editPromotionTel.setText(result.getTel());
                editPromotionEmail.setText(result.getEmail());
                editPromotionWebsite.setText(result.getWebsite());

                selected_view_address = result.getFlagDisplayAddress() + "";
                final int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.yes_no_index), selected_view_address);

                ddlAddressVisible.setText(getResources().getStringArray(R.array.yes_no)[pos]);

                editDiscountFrom.setText(result.getDiscountFrom()+"");
                // The end discount is shown only when it differs from the start. With 20 and 20
                // only the start is filled; the end field keeps its current text.
                if(result.getDiscountFrom() != result.getDiscountTo())
                    editDiscountTo.setText(result.getDiscountTo()+"");
            }
            else
                ErrorFactory.fetchError(activity, result.getErrorCode());
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
        }

        /**
         * Builds the request from the session credentials and the fifteen parameters, calls the
         * service, and maps either the error text or the result properties onto a new Promotion.
         */
        @Override
        protected Promotion doInBackground(String... params)
        {
            Promotion item;

            SoapCall call = new SoapCall("getPromotionByIDSimple", Helper.URL_PROMOTION, activity.getBaseContext());

            SoapObject request = call.GetSoapObject();

            // The hash is an HMAC-MD5 digest keyed with the session key over a message built from
            // an empty first part, the user guid and the stored time stamp.
            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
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
            item = new Promotion();

            // A null response means the call failed and error holds the server or network message.
            if (result.response == null)
            {
                // Failures are logged locally except for the max-copy error and calls made without
                // a network.
                if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString()) < 0 && result.isNetworkAvailable)
                {
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("AdvertiseSingleActivity - getPromotion[doInBackground]", result.error, params[12], params[13]);
                }

                // Both the hash error and the max-copy error carry a time stamp that replaces the
                // stored one, so the next call uses the server's value.
                if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1 || result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString()) > -1)
                {
                    String timeStamp = Helper.getTimeStampFromError(result.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - getAdvertise]", timeStamp);
                }

                // The max-copy error keeps its own code; every other failure becomes the generic
                // server error code.
                if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString()) > -1)
                    item.setErrorCode(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString());
                else
                    item.setErrorCode(Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
            }
            else
            {
                try
                {
                    if (result.response instanceof SoapObject)
                    {
                        SoapObject soapResult = (SoapObject) result.response;
                        // Numeric fields are parsed with Integer.parseInt. If any step throws,
                        // fields set before it stay and the rest keep the values of a new
                        // Promotion.
                        item.setID(Integer.parseInt(soapResult.getPropertyAsString("ID")));
                        item.setSubject(soapResult.getPropertyAsString("Subject"));
                        item.setBody(soapResult.getPropertyAsString("Body"));
                        item.setTel(soapResult.getPropertyAsString("Tel"));
                        item.setEmail(soapResult.getPropertyAsString("Email"));
                        item.setWebsite(soapResult.getPropertyAsString("Website"));
                        item.setPrice(soapResult.getPropertyAsString("Price"));
                        item.setCategoryID(Integer.parseInt(soapResult.getPropertyAsString("CategoryID")));
                        item.setLanguageCode(soapResult.getPropertyAsString("LanguageCode"));
                        item.setDiscountFrom(Integer.parseInt(soapResult.getPropertyAsString("DiscountFrom")));
                        item.setDiscountTo(Integer.parseInt(soapResult.getPropertyAsString("DiscountTo")));
                        item.setFlagDisplayAddress(Integer.parseInt(soapResult.getPropertyAsString("FlagDisplayAddress")));
                        item.setTimeStamp(soapResult.getPropertyAsString("TimeStamp"));
                    }
                }
                catch (Exception ex)
                {}
            }

            return item;
        }
    }

    /**
     * Shows a message dialog tagged "messageDialog", replacing any instance already shown with
     * that tag. The icon type is passed as the enum's name string.
     */
    private void showMessageDialog(String title, String message, MessageFragment.IconType iconType)
    {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("messageDialog");

        if (prev != null)
        {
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

    /**
     * Hides the keyboard whenever the screen comes back after being stopped.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        Util.hideSoftKeyboard(this);
    }

    /**
     * Does not call super, so no view or fragment state is written to the bundle.
     */
    @Override
     public void onSaveInstanceState(Bundle savedInstanceState)
    {
    }

    /**
     * Restarts the whole application through Util instead of rebuilding this form from saved
     * state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        Util.restartApplication(this);
    }

    @Override
    public void addressMenuDialogCallBack(AddressMenuFragment.addressType pResult)
    {
        //Get Address Info
        DBOperationUser _userInfo = new DBOperationUser(activity.getApplicationContext());
        // The user's stored profile is read for every choice, though only the profile option uses
        // it.
        User user = _userInfo.getUser();

        String defaultAddress = user.getAddress();
        String defaultLat = user.getLatitude();
        String defaultLng = user.getLongitude();

        if(pResult == AddressMenuFragment.addressType.profile_address)
        {
            // The stored latitude and longitude are strings and are parsed with
            // Double.parseDouble, so they must hold numbers.
            posted_location = new LocationFinder(activity, Double.parseDouble(defaultLat), Double.parseDouble(defaultLng));
            posted_location.getLocationInfo().setUserConfirmedAddress(defaultAddress);

            address.setText(defaultAddress);
        }
        else if (pResult == AddressMenuFragment.addressType.local_address)
        {
            // Uses the device's current position and shows its single-line address.
            posted_location = new LocationFinder(activity);

            address.setText(posted_location.getLocationInfo().getAddressSingleLine());
        }
        else if(pResult == AddressMenuFragment.addressType.search_address)
        {
            // Opens the map on the current location with request 50; this needs posted_location to
            // be set.
            Intent intent = new Intent(this, MapActivity.class);

            Bundle locationBundle = new Bundle();
            locationBundle.putDouble("Key_Latitude", posted_location.getLocationInfo().getLatitude());
            locationBundle.putDouble("Key_Longitude", posted_location.getLocationInfo().getLongitude());
            locationBundle.putString("Key_Address", posted_location.getLocationInfo().getUserConfirmedAddress());
            locationBundle.putBoolean("key_use_saved_search", false);

            intent.putExtra("location", locationBundle);
            startActivityForResult(intent, 50);
            Util.animPage(activity);
        }
    }

    @Override
    public void EditTextDialogCallBack(String pText, int pType)
    {
        // Maps the type codes passed to openEditTextFragment back to their buttons; any code
        // outside 1 to 7 writes to the website field.
        if(pType == 1)
            editPromotionSubject.setText(pText);
        else if(pType == 2)
            editPromotionBody.setText(pText);
        else if(pType == 3)
            editPromotionPrice.setText(pText);
        else if(pType == 4)
            editDiscountFrom.setText(pText);
        else if(pType == 5)
            editDiscountTo.setText(pText);
        else if(pType == 6)
            editPromotionTel.setText(pText);
        else if(pType == 7)
            editPromotionEmail.setText(pText);
        else
            editPromotionWebsite.setText(pText);
    }
}

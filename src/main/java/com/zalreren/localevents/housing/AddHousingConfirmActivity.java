/*
 * Shows a read-only preview of a housing post that the previous screen passes in, then sends it to
 * a SOAP web service when the user confirms. onCreate copies the nested "postBundle" extra into
 * fields and decodes each picture into a thumbnail for the grid. It also starts an Open Graph
 * lookup for any links in the body, fills the text views and hides rows that have no value. The
 * submit button, when a user is logged in, calls submithousing. That method rebuilds a Housing
 * object from the same fields, renders two HTML versions from the text the views now show, and
 * then either stores the post in the local database or starts AsyncAddHousing. AsyncAddHousing
 * shows WaitActivity, calls the service, refreshes the session hash timestamp and ends this screen
 * through returnPostOk or returnPostError.
 */
package com.zalreren.localevents.housing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationHousing;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Housing;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.OpenGraph.OpenGraph;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.soap.SoapArray;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The fields below are assigned in onCreate and only read afterwards by submithousing, the grid
 * adapter and AsyncAddHousing, so the preview and the request both come from one snapshot of the
 * bundle.
 */
public class AddHousingConfirmActivity extends Activity {

    /**
     * Used by the anonymous click listeners and the inner task classes, where a bare this would
     * refer to the listener or task object instead of the activity.
     */
    Activity activity = AddHousingConfirmActivity.this;
    /**
     * submithousing reads the text these views show to build the HTML bodies, so whatever onCreate
     * writes into them is what appears in those bodies.
     */
    TextView txtHousingBy, txtSubject, txtBody, txtHousingLang, txtHousingType, txtCategory, txtBedrooms, txtWashrooms, txtSize,
            txtIsFurnished, txtIsPetFriendly, txtAddress, txtTel, txtEmail, txtPrice,
            txtWebsite, txtBedroomsLabel, txtWashroomsLabel, txtTelLabel, txtEmailLabel, txtWebsiteLabel, txtAddressLabel,
            txtHousingByLabel, txtSizeLabel, txtIsFurnishedLabel, txtIsPetFriendlyLabel, txtPriceLabel;
    /**
     * housingPostedBy, housingType, category and sizeStandard are positions into string arrays,
     * not server codes. isFurnished and isPetFriendly use -1 for not given (the row is hidden), 0
     * for no and any other value for yes. flagAddressVisible equal to 1 keeps the typed address.
     */
    int mainImageIndex = 0, housingType = 0, sizeStandard = 0, category = 0, housingPostedBy = 0, languageId = 0, isFurnished = 0,
            isPetFriendly = 0, bedrooms = 0, washrooms = 0, flagAddressVisible = 0;
    /**
     * Decides whether the bedroom, washroom, size, furnished and pet rows are shown and included
     * in the HTML. It is also sent as the PARAM_FLAG_DISPLAY_DETAILS parameter value "1" or "0".
     */
    boolean displayDetails = false;
    /**
     * An empty ref_id marks a new post, and a non-empty one is parsed as the integer id of a row
     * already in the local pending store. tag is never assigned in this class, so it is always
     * sent as an empty string.
     */
    String body = "", subject = "", price = "", currency = "", language = "", size = "", tel = "", email = "", website = "", tag = "", ref_id = "", post_counter = "";
    /**
     * Null means the post has no coordinates. In that case submithousing saves the post locally or
     * returns without calling the service.
     */
    LocationFinder postLocation;
    /**
     * Font sizes keyed by FontSizes.names; setFontSize unboxes each value as an Integer, so every
     * key it reads must be present.
     */
    Hashtable sizes;
    /**
     * Compressed bitmaps in the same order as PicsPath; the grid adapter reads entry i for grid
     * cell i.
     */
    ArrayList<Bitmap> thumbnails;
    /**
     * PicsPath holds content URI strings and PicsDesc their descriptions, paired by index;
     * doInBackground reads the description at the same index as each image.
     */
    private ArrayList<String> PicsPath, PicsDesc;
    /**
     * Number of cells the grid adapter reports; it stays 0 when there are no pictures.
     */
    int count = 0;
    ImagePrevAdapter imagePrevAdapter;
    MyApplication appSession;
    /**
     * Filled in the background by the AsyncOpenGraph task started in onCreate. doInBackground
     * sends whatever ids it holds at the moment of submitting as pOpenGraphIds.
     */
    OpenGraph openGraph = new OpenGraph();

    /**
     * Everything is prepared here in one pass: fields from the bundle, thumbnails, link previews,
     * view text and visibility, then listeners and font sizes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_housing_confirm);

        // The application object holds the logged-in user, the machine key, the layout direction
        // and the hash timestamp used by the request.
        appSession = (MyApplication) getApplication();
        sizes = appSession.getFontSizes();
        // Default location from the device; it is replaced or set to null below when the bundle
        // supplies coordinates.
        postLocation = new LocationFinder(this);

        txtBedrooms = (TextView) findViewById(R.id.txtBedrooms);
        txtHousingBy = (TextView) findViewById(R.id.txtHousingBy);
        txtWashrooms = (TextView) findViewById(R.id.txtWashrooms);
        txtSubject = (TextView) findViewById(R.id.txtHousingSubject);
        txtBody = (TextView) findViewById(R.id.txtHousingBody);
        txtTel = (TextView) findViewById(R.id.txtHousingTel);
        txtEmail = (TextView) findViewById(R.id.txtHousingEmail);
        txtWebsite = (TextView) findViewById(R.id.txtHousingWebsite);
        txtHousingLang = (TextView) findViewById(R.id.txtHousingLang);
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtSize = (TextView) findViewById(R.id.txtSize);
        txtHousingType = (TextView) findViewById(R.id.txtHousingType);
        txtCategory = (TextView) findViewById(R.id.txtCategory);
        txtIsFurnished = (TextView) findViewById(R.id.txtIsFurnished);
        txtIsPetFriendly = (TextView) findViewById(R.id.txtIsPetFriendly);
        txtAddress = (TextView) findViewById(R.id.txtHousingAddress);

        txtBedroomsLabel = (TextView) findViewById(R.id.txtBedroomsLabel);
        txtWashroomsLabel = (TextView) findViewById(R.id.txtWashroomsLabel);

        txtTelLabel = (TextView) findViewById(R.id.txtHousingTelLabel);
        txtEmailLabel = (TextView) findViewById(R.id.txtHousingEmailLabel);
        txtWebsiteLabel = (TextView) findViewById(R.id.txtHousingWebsiteLabel);
        txtAddressLabel = (TextView) findViewById(R.id.txtHousingAddressLabel);
        txtSizeLabel = (TextView) findViewById(R.id.txtSizeLabel);
        txtIsFurnishedLabel = (TextView) findViewById(R.id.txtIsFurnishedLabel);
        txtIsPetFriendlyLabel = (TextView) findViewById(R.id.txtIsPetFriendlyLabel);
        txtHousingByLabel = (TextView) findViewById(R.id.txtHousingByLabel);
        txtPriceLabel = (TextView) findViewById(R.id.txtPriceLabel);

        // All inputs arrive inside one nested Bundle under "postBundle". Without it finish() is
        // called, but finish() does not stop onCreate, so the code after this block still runs
        // with the default field values.
        Bundle extra = getIntent().getExtras();
        if (extra != null && extra.get("postBundle") != null) {
            Bundle bundle = (Bundle) extra.get("postBundle");

            // Each key here must match, letter for letter, the key the sending screen writes,
            // including "moreDeatils".
            displayDetails = bundle.getBoolean("moreDeatils");
            ref_id = bundle.getCharSequence("ref_id").toString();
            housingPostedBy = bundle.getInt("postedBy");
            body = bundle.getCharSequence("body").toString();
            subject = bundle.getCharSequence("subject").toString();
            bedrooms = bundle.getInt("bedrooms");
            washrooms = bundle.getInt("washrooms");
            tel = bundle.getCharSequence("tel").toString();
            email = bundle.getCharSequence("email").toString();
            price = bundle.getCharSequence("price").toString();
            currency = bundle.getCharSequence("currency").toString();
            size = bundle.getCharSequence("size").toString();
            sizeStandard = bundle.getInt("sizeStandard");
            // The website is normalized by Helper.FormatUrl once here, so the preview, the HTML
            // bodies and pWebsite all carry the same formatted value.
            website = Helper.FormatUrl(bundle.getCharSequence("website").toString());
            isFurnished = bundle.getInt("isFurnished");
            isPetFriendly = bundle.getInt("isPetFriendly");
            housingType = bundle.getInt("housingType");
            category = bundle.getInt("category");
            flagAddressVisible = bundle.getInt("flagDisplayAddress");
            // The post counter is not interpreted here; it is passed unchanged to Housing and sent
            // as pPostCounter.
            post_counter = bundle.getString("post_counter");

            // languagePos indexes two parallel arrays: languages_index gives the numeric id that
            // is sent, and languages gives the display name. Both arrays must list languages in
            // the same order.
            languageId = Integer
                    .parseInt(getResources().getStringArray(R.array.languages_index)[bundle.getInt("languagePos")]);
            language = getResources().getStringArray(
                    R.array.languages)[bundle.getInt("languagePos")];

            // Only when both lat and lng are exactly "-1" is the location treated as absent. A
            // single "-1" is parsed as a real coordinate, and any other non-numeric text makes
            // Double.parseDouble throw.
            if ("-1".equals(bundle.getCharSequence("lat").toString()) && "-1".equals(bundle.getCharSequence("lng").toString())) {
                postLocation = null;
            } else {
                postLocation = new LocationFinder(this, Double.parseDouble(bundle.getCharSequence("lat").toString()),
                        Double.parseDouble(bundle.getCharSequence("lng").toString()));

                // With the flag set to 1 the user's typed address is stored as the confirmed
                // address. Otherwise the coarser high-level address derived from the coordinates
                // is stored, and that is what is displayed and sent as pDisplayAdd.
                if (flagAddressVisible == 1) {
                    postLocation.getLocationInfo().setUserConfirmedAddress(bundle.getCharSequence("address").toString());
                } else {
                    postLocation.getLocationInfo()
                            .setUserConfirmedAddress(postLocation.getLocationInfo().getHighLevelAddress());
                }

            }

            // The main image is identified by its position in PicsPath and is sent unchanged as
            // pMainImageIndex.
            mainImageIndex = bundle.getInt("mainImageIndex");
            PicsPath = bundle.getStringArrayList("picsPath");
            PicsDesc = bundle.getStringArrayList("picsDesc");

            GridView imgPostGrid = (GridView) findViewById(R.id.imgPostGrid);
            // Each URI is rotated and compressed before it is shown. submithousing decodes the
            // same URIs again for the upload instead of reusing these thumbnails.
            if (PicsPath.size() > 0) {
                thumbnails = new ArrayList<Bitmap>();
                for (int i = 0; i < PicsPath.size(); i++) {
                    Bitmap compressedImage = Util
                            .getCompressedBitmap(Util.RotateImage(getContentResolver(), Uri.parse(PicsPath.get(i))));
                    thumbnails.add(compressedImage);
                }
                // count is set only after the list is complete, so getCount never reports more
                // cells than thumbnails holds.
                count = PicsPath.size();
                setThumbnailsGrid();

                imgPostGrid.setVisibility(View.VISIBLE);
            } else {
                imgPostGrid.setVisibility(View.GONE);
            }
        } else {
            finish();
        }

        // search for open graphs
        List<String> pUrls = Helper.getUrlsFromBody(body);
        // Links found in the body start an Open Graph fetch whose preview renders into the
        // OGContent WebView. The log parameters passed to execute carry the housing category
        // value.
        if (pUrls.size() > 0) {
            String allParams[] = Helper.setLogParameters(activity,
                    new String[]{MyEnums.ItemCategoy.Housing.getValue() + ""});

            WebView OGContent = (WebView)findViewById(R.id.OGContent);
            OpenGraph.AsyncOpenGraph asyncCall = new OpenGraph.AsyncOpenGraph(this, openGraph, OGContent, pUrls);
            asyncCall.execute(allParams);
        }

        // The same position is later looked up in housing_postedby_index by submithousing to get
        // the numeric code that is sent, so both arrays must share an order.
        txtHousingBy.setText(getResources().getStringArray(R.array.housing_postedby)[housingPostedBy]);
        txtSubject.setText(subject);
        txtBody.setText(body);
        txtTel.setText(tel);
        txtEmail.setText(email);
        txtWebsite.setText(website);
        txtHousingLang.setText(language);
        // A blank price hides the whole price row and clears txtPrice. The HTML builders test the
        // price field itself, so they also leave the price out.
        if (price.trim().length() > 0) {
            txtPrice.setText(price + " " + currency);
        } else {
            TableRow trPrice = (TableRow) findViewById(R.id.trPrice);
            trPrice.setVisibility(View.GONE);
            txtPrice.setText("");
        }
        txtHousingType.setText(getResources().getStringArray(R.array.housing_type)[housingType]);
        // The category text depends on both the type and the category position.
        // Housing.getCategoryDesc resolves that pair, and submithousing uses
        // Housing.getCategoryCode for the same pair.
        txtCategory.setText(Housing.getCategoryDesc(activity, housingType, category));
        // The confirmed address wins when it is non-empty; otherwise the single-line geocoded
        // address is shown. With no location the view keeps its layout text.
        if (postLocation != null && postLocation.getLocationInfo().getUserConfirmedAddress().length() > 0) {
            txtAddress.setText(postLocation.getLocationInfo().getUserConfirmedAddress());
        } else if (postLocation != null) {
            txtAddress.setText(postLocation.getLocationInfo().getAddressSingleLine());
        }

        // Numbers are turned into text with "" +. For example, bedrooms 3 shows as "3", and the
        // HTML bodies copy that text.
        if (displayDetails) {
            txtBedrooms.setText("" + bedrooms);
            txtWashrooms.setText("" + washrooms);
            // For a blank size only the value view is hidden, while its label row stays visible.
            // Otherwise the value is followed by the unit name at position sizeStandard in
            // housing_size_standard, for example "85 " plus that name.
            if (size.trim().length() > 0) {
                txtSize.setText(size.trim() + " " + getResources().getStringArray(R.array.housing_size_standard)[sizeStandard]);
            } else {
                txtSize.setVisibility(View.GONE);
            }

            // The three-way value decides the row: -1 hides it, 0 shows the "no" string and
            // anything else shows the "yes" string. The same rule is applied to pet-friendly
            // below.
            if (isFurnished == -1) {
                TableRow layoutIsFurnished = (TableRow) findViewById(R.id.layoutIsFurnished);
                layoutIsFurnished.setVisibility(View.GONE);
            } else if (isFurnished == 0) {
                txtIsFurnished.setText(getResources().getString(R.string.no));
            } else {
                txtIsFurnished.setText(getResources().getString(R.string.yes));
            }

            if (isPetFriendly == -1) {
                TableRow layoutIsPetFriendly = (TableRow) findViewById(R.id.layoutIsPetFriendly);
                layoutIsPetFriendly.setVisibility(View.GONE);
            } else if (isPetFriendly == 0) {
                txtIsPetFriendly.setText(getResources().getString(R.string.no));
            } else {
                txtIsPetFriendly.setText(getResources().getString(R.string.yes));
            }

        } else {
            TableLayout layoutSpecialties = (TableLayout) findViewById(R.id.layoutSpecialties);
            TableRow layoutWashrooms = (TableRow) findViewById(R.id.layoutWashrooms);
            TableRow layoutBedrooms = (TableRow) findViewById(R.id.layoutBedrooms);
            TableRow layoutSize = (TableRow) findViewById(R.id.layoutSize);

            layoutSpecialties.setVisibility(View.GONE);
            layoutWashrooms.setVisibility(View.GONE);
            layoutBedrooms.setVisibility(View.GONE);
            layoutSize.setVisibility(View.GONE);


        }

        // SetOnclickListeners also sets the back arrow for the layout direction. Font sizes are
        // applied last, after every view has its text.
        SetOnclickListeners();
        setFontSize();
    }

    /**
     * Applies dip sizes from the session table. The header uses page_header, the subject and body
     * use text_larger, and every other label and value uses text. A missing key unboxes null and
     * throws NullPointerException.
     */
    private void setFontSize() {
        TextView txtAddHousingHeader = (TextView) findViewById(R.id.txtAddHousingHeader);

        TextView txtHousingSubject = (TextView) findViewById(R.id.txtHousingSubject);
        TextView txtHousingBody = (TextView) findViewById(R.id.txtHousingBody);
        TextView txtHousingByLabel = (TextView) findViewById(R.id.txtHousingByLabel);
        TextView txtCategoryLabel = (TextView) findViewById(R.id.txtCategoryLabel);
        TextView txtHousingTypeLabel = (TextView) findViewById(R.id.txtHousingTypeLabel);
        TextView txtBedroomsLabel = (TextView) findViewById(R.id.txtBedroomsLabel);
        TextView txtWashroomsLabel = (TextView) findViewById(R.id.txtWashroomsLabel);
        TextView txtHousingTelLabel = (TextView) findViewById(R.id.txtHousingTelLabel);
        TextView txtHousingTel = (TextView) findViewById(R.id.txtHousingTel);
        TextView txtHousingEmailLabel = (TextView) findViewById(R.id.txtHousingEmailLabel);
        TextView txtHousingEmail = (TextView) findViewById(R.id.txtHousingEmail);
        TextView txtHousingWebsiteLabel = (TextView) findViewById(R.id.txtHousingWebsiteLabel);
        TextView txtHousingWebsite = (TextView) findViewById(R.id.txtHousingWebsite);
        TextView txtHousingLangLabel = (TextView) findViewById(R.id.txtHousingLangLabel);

        TextView txtSizeLabel = (TextView) findViewById(R.id.txtSizeLabel);
        TextView txtIsFurnishedLabel = (TextView) findViewById(R.id.txtIsFurnishedLabel);
        TextView txtIsPetFriendlyLabel = (TextView) findViewById(R.id.txtIsPetFriendlyLabel);

        TextView txtHousingAddressLabel = (TextView) findViewById(R.id.txtHousingAddressLabel);

        //apply text size
        txtAddHousingHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.page_header));

        // These local lookups use the same ids as some fields, so they resize the same view
        // objects the fields refer to.
        txtHousingSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text_larger));
        txtHousingBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text_larger));
        txtHousingByLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtHousingBy.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtCategoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtHousingTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtHousingType.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtBedroomsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtBedrooms.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtWashroomsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtWashrooms.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtHousingTelLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtHousingTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtHousingEmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtHousingEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtHousingWebsiteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtHousingWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtHousingLangLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtHousingLang.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtPriceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));

        txtSizeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtSize.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));

        txtIsFurnishedLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));

        txtIsFurnished.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));

        txtIsPetFriendlyLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));

        txtIsPetFriendly.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));

        txtHousingAddressLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));

        // TextViews
        TextView txtContentOffense = (TextView) findViewById(R.id.txtContentOffense);
        // The report-content views are sized here too; nothing else in this class reads or changes
        // them.
        TextView txtOffensive = (TextView) findViewById(R.id.txtOffensive);
        TextView txtPorno = (TextView) findViewById(R.id.txtPorno);
        TextView txtViolent = (TextView) findViewById(R.id.txtViolent);
        TextView txtWrongInfo = (TextView) findViewById(R.id.txtWrongInfo);

        txtContentOffense.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtOffensive.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtPorno.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtViolent.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
        txtWrongInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (Integer) sizes.get(FontSizes.names.text));
    }

    /**
     * In a right-to-left configuration the back button gets the next_blue image, otherwise
     * back_blue, so the arrow points toward the start edge in both directions.
     */
    private void setDirectionAdjustment() {
        Configuration config = activity.getResources().getConfiguration();
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);

        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            imgBack.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.next_blue));
        } else {
            imgBack.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue));
        }
    }

    /**
     * Back returns RESULT_CANCELED with ERROR "cancel". Submit first checks the login: without a
     * user it only shows the invalid-user error through ErrorFactory and leaves the screen open.
     */
    private void SetOnclickListeners() {
        setDirectionAdjustment();
        RelativeLayout layoutCircleBack = (RelativeLayout) findViewById(R.id.layoutCircleBack);
        layoutCircleBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("ERROR", "cancel");
                setResult(RESULT_CANCELED, intent);
                finish();
                // The page animation is requested after finish() so the closing transition uses
                // the app's animation.
                Util.animPage(activity);
            }
        });

        final RelativeLayout layoutCircleSubmit = (RelativeLayout) findViewById(R.id.layoutCircleSubmit);
        layoutCircleSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!appSession.isLoggedIn()) {

                    ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_E01_USER_INVALID.toString());
                } else {
                    // The submit button is hidden before the work starts and no code here shows it
                    // again, so one tap starts at most one submission; every path afterwards
                    // finishes the activity.
                    layoutCircleSubmit.setVisibility(View.GONE);
                    submithousing();// add a new post
                }
            }
        });

    }

    /**
     * Called once from onCreate after thumbnails and count are ready; a new adapter is created on
     * each call.
     */
    private void setThumbnailsGrid() {
        GridView imgPostGrid = (GridView) findViewById(R.id.imgPostGrid);
        imagePrevAdapter = new ImagePrevAdapter();
        imgPostGrid.setAdapter(imagePrevAdapter);
    }

    /**
     * Caches the thumbnail ImageView of an inflated cell so a recycled cell needs no further
     * findViewById.
     */
    class ImagePrevHolder {
        ImageView imageview;
    }

    /**
     * Reads count and thumbnails straight from the enclosing activity, so those fields must be set
     * before the grid asks for views. getItem and getItemId simply return the position.
     */
    public class ImagePrevAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        /**
         * The inflater comes from the activity's system service, so cells are built with the
         * activity's context and theme.
         */
        public ImagePrevAdapter() {
            super();
            this.mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returns the shared count field rather than thumbnails.size(), so count must be kept in
         * step with the list.
         */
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
         * A cell is inflated only when the grid offers no view to reuse; otherwise the holder
         * comes back from the tag. Either way the image view's id is set to the position and its
         * bitmap to thumbnails at that position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ImagePrevHolder holder;
            if (convertView == null) {
                holder = new ImagePrevHolder();

                convertView = mInflater.inflate(R.layout.thumbnail_image, null);
                holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImagePrev);
                Drawable toRecycle = holder.imageview.getDrawable();
                if (toRecycle != null) {
                    ((BitmapDrawable) holder.imageview.getDrawable()).getBitmap().recycle();
                }
                convertView.setTag(holder);
            } else {
                holder = (ImagePrevHolder) convertView.getTag();
            }

            holder.imageview.setId(position);
            holder.imageview.setImageBitmap(thumbnails.get(position));

            return convertView;
        }
    }

    /**
     * Builds the full Housing object from the fields and the current view text, then chooses
     * between saving locally and sending in the background, depending on whether a location
     * exists.
     */
    private void submithousing() {
        Housing housingInfo = new Housing();
        // Converts the posted-by position into its numeric code. For example, position 1 reads the
        // string at index 1 of housing_postedby_index and parses it as an int.
        housingInfo.setHousingPostedBy(
                Integer.parseInt(getResources().getStringArray(R.array.housing_postedby_index)[housingPostedBy]));
        housingInfo.setSubject(subject);
        housingInfo.setBody(body);
        housingInfo.setContact(tel);
        housingInfo.setEmail(email);
        housingInfo.setWebsite(website);
        housingInfo.setTag(tag);
        housingInfo.setHousingTypeID(housingType);
        // The category sent is the code for the type and category position pair, not the raw
        // position stored in the field.
        housingInfo.setHousingCategoryID(Housing.getCategoryCode(this, housingType, category));
        housingInfo.setFlagDisplayAddress(flagAddressVisible);
        housingInfo.setPostCounter(post_counter);

        housingInfo.setBedrooms(bedrooms);
        housingInfo.setWashrooms(washrooms);
        housingInfo.setPrice(price);
        housingInfo.setCurrency(currency);
        housingInfo.setFlagDisplayDetails(displayDetails);
        // A non-blank size must be numeric text such as "85.5", or Double.parseDouble throws. A
        // blank size sends 0.0 with standard 0.
        if (size.trim().length() > 0) {
            housingInfo.setSize(Double.parseDouble(size));
            housingInfo.setSizeStandard(sizeStandard);
        } else {
            housingInfo.setSize(0.0);
            housingInfo.setSizeStandard(0);
        }
        housingInfo.setIsFurnished(isFurnished);
        housingInfo.setIsPetFriendly(isPetFriendly);

        housingInfo.setLanguageID(languageId);
        // Image paths, freshly decoded bitmaps and descriptions are set in the same index order,
        // and the main image stays a position into that order.
        housingInfo.setImagesPath(PicsPath.toArray(new String[PicsPath.size()]));
        Bitmap[] bb = new Bitmap[PicsPath.size()];
        for (int i = 0; i < bb.length; i++) {
            Bitmap compressedImage = Util
                    .getCompressedBitmap(Util.RotateImage(getContentResolver(), Uri.parse(PicsPath.get(i))));
            bb[i] = compressedImage;
        }
        housingInfo.setBitmapImages(bb);
        housingInfo.setImagesDesc(PicsDesc.toArray(new String[PicsDesc.size()]));
        housingInfo.setMainImage(mainImageIndex);
        // user configuration login details
        housingInfo.setLoginEmail(appSession.getUser_2().getEmail());
        housingInfo.setLoginGuid(appSession.getUser_2().getGuid());
        housingInfo.setLogMachineKey(appSession.getKey());

        // The housing location is the post's chosen location, but every Log field describes where
        // the device is now, taken from a new LocationFinder.
        if (postLocation != null) {
            housingInfo.setHousingLocation(postLocation.getLocationInfo());

            LocationFinder currLocation = new LocationFinder(activity);
            LocationInfo locationInfo = currLocation.getLocationInfo();
            // Joins the sublocality with each non-blank trimmed level, separated by ", ". For
            // example, "Centre" with level 1 "North" and the other levels blank gives "Centre,
            // North". The base value is always included and is not trimmed.
            housingInfo.setLogSubLocality(locationInfo.getSubLocality()
                    + (locationInfo.getSubLocalityLevel1().trim().length() == 0 ? ""
                    : ", " + locationInfo.getSubLocalityLevel1().trim())
                    + (locationInfo.getSubLocalityLevel2().trim().length() == 0 ? ""
                    : ", " + locationInfo.getSubLocalityLevel2().trim())
                    + (locationInfo.getSubLocalityLevel3().trim().length() == 0 ? ""
                    : ", " + locationInfo.getSubLocalityLevel3().trim())
                    + (locationInfo.getSubLocalityLevel4().trim().length() == 0 ? ""
                    : ", " + locationInfo.getSubLocalityLevel4().trim())
                    + (locationInfo.getSubLocalityLevel5().trim().length() == 0 ? ""
                    : ", " + locationInfo.getSubLocalityLevel5().trim()));

            // Built the same way as the sublocality: level 1 comes first, then each non-blank
            // trimmed level 2 to 5 prefixed with ", ".
            housingInfo.setLogProvince(locationInfo.getAdministrativeAreaLevel1()
                    + (locationInfo.getAdministrativeAreaLevel2().trim().length() == 0 ? ""
                    : ", " + locationInfo.getAdministrativeAreaLevel2().trim())
                    + (locationInfo.getAdministrativeAreaLevel3().trim().length() == 0 ? ""
                    : ", " + locationInfo.getAdministrativeAreaLevel3().trim())
                    + (locationInfo.getAdministrativeAreaLevel4().trim().length() == 0 ? ""
                    : ", " + locationInfo.getAdministrativeAreaLevel4().trim())
                    + (locationInfo.getAdministrativeAreaLevel5().trim().length() == 0 ? ""
                    : ", " + locationInfo.getAdministrativeAreaLevel5().trim()));

            housingInfo.setLogCity(locationInfo.getCity());
            housingInfo.setLogCountry(locationInfo.getCountry());
            housingInfo.setLogFeatureName(locationInfo.getFeatureName());
            housingInfo.setLogPremises(locationInfo.getPremises());
            housingInfo.setLogSubAdminArea(locationInfo.getSubAdminArea());
            housingInfo.setLogSubThoroughfare(locationInfo.getSubThoroughfare());
            housingInfo.setLogThoroughfare(locationInfo.getThoroughfare());
            housingInfo.setLogPostalCode(locationInfo.getZipCode());
            housingInfo.setLogLat("" + locationInfo.getLatitude());
            housingInfo.setLogLng("" + locationInfo.getLongitude());
            housingInfo.setLogCountryCode(locationInfo.getCountryCode());
        }
        // Two HTML tables are built from the text the views now show. The compact one has the bold
        // subject, the non-empty contact rows, rooms when details are on, the address at 10px and
        // a green "type (category)" line. The web one adds a colon column, posted-by, furnished,
        // pet and size rows, and puts the price label before the price. User-entered text passes
        // through encodeHtml, while labels, type and category are inserted as they are.
        String direction;
        String priceHtmlFloat;
        // Right-to-left sets direction rtl and floats the price left; otherwise ltr and right.
        // Either way the price sits at the trailing edge of the last row.
        if (appSession.getLangDirection() == View.LAYOUT_DIRECTION_RTL) {
            direction = "rtl";
            priceHtmlFloat = "left";
        } else {
            direction = "ltr";
            priceHtmlFloat = "right";
        }

        //add FORMATTED BODY
        housingInfo.setWHBody("<table style='font-size:" + Helper._FONT_SIZE + "; width:100%;direction:" + direction + ";' cellpadding='0' cellspacing='1px'>"
                + "<tr><td colspan='2'><b>" + encodeHtml(subject) + "</b><br>&nbsp;</td></tr>"

                + (txtTel.getText().toString().trim().length() == 0 ? "" :
                "<tr><td style='white-space: nowrap;' valign='top'>" + txtTelLabel.getText() + "</td><td>" + encodeHtml(txtTel.getText()) + "</td></tr>")
                + (txtEmail.getText().toString().trim().length() == 0 ? "" :
                "<tr><td style='white-space: nowrap;' valign='top'>" + txtEmailLabel.getText() + "</td><td>" + encodeHtml(txtEmail.getText()) + "</td></tr>")
                + (txtWebsite.getText().toString().trim().length() == 0 ? "" :
                "<tr><td style='white-space: nowrap;' valign='top'>" + txtWebsiteLabel.getText() + "</td><td>" + encodeHtml(txtWebsite.getText()) + "</td></tr>")

                + (displayDetails ?
                "<tr><td style='white-space: nowrap;'>" + txtBedroomsLabel.getText() + "</td><td>" + txtBedrooms.getText() + "</td></tr>"
                        + "<tr><td style='white-space: nowrap;'>" + txtWashroomsLabel.getText() + "</td><td>" + txtWashrooms.getText() + "</td></tr>"
                        + "" : "")

                + "<tr><td valign='top' style='white-space: nowrap;'>" + txtAddressLabel.getText() + "</td><td  style='font-size:10px;'>" + encodeHtml(txtAddress.getText()) + "</td></tr>"
                + "<tr><td colspan='2' >"
                + "<font color='" + Helper.GREEN_COLOR + "'>" + txtHousingType.getText() + " (" + txtCategory.getText() + ")</font>"

                + (price.trim().length() == 0 ? "" :
                "<font color='" + Helper.BLUE_COLOR + "' style='float:" + priceHtmlFloat + ";'> " + encodeHtml(txtPrice.getText()) + "</font>")
                + "</td></tr>"
                + "</table>");

        //add WEB VERSION BODY
        housingInfo.setWebBody("<table style='font-size:" + Helper._FONT_SIZE + "; width:100%;direction:" + direction + ";' cellpadding='0' cellspacing='2px'>"

                + "<tr><td style='white-space: nowrap;'>" + txtHousingByLabel.getText() + "</td><td width='15px'>:</td><td>" + txtHousingBy.getText() + "</td></tr>"

                + (displayDetails ?
                "<tr><td colspan='3' style='white-space: nowrap;'>" + txtIsFurnishedLabel.getText() + " " + txtIsFurnished.getText() + "</td></tr>"
                        + "<tr><td colspan='3' style='white-space: nowrap;'>" + txtIsPetFriendlyLabel.getText() + " " + txtIsPetFriendly.getText() + "</td></tr>"
                        + "<tr><td style='white-space: nowrap;'>" + txtBedroomsLabel.getText() + "</td><td >:</td><td>" + txtBedrooms.getText() + "</td></tr>"
                        + "<tr><td style='white-space: nowrap;'>" + txtWashroomsLabel.getText() + "</td><td >:</td><td>" + txtWashrooms.getText() + "</td></tr>"

                        + (txtSize.getText().toString().trim().length() == 0 ? "" :
                        "<tr><td style='white-space: nowrap;'>" + txtSizeLabel.getText() + "</td><td >:</td><td>" + encodeHtml(txtSize.getText()) + "</td></tr>")
                        + "" : "")

                + (txtTel.getText().toString().trim().length() == 0 ? "" :
                "<tr><td style='white-space: nowrap;'>" + txtTelLabel.getText() + "</td><td >:</td><td>" + encodeHtml(txtTel.getText()) + "</td></tr>")
                + (txtEmail.getText().toString().trim().length() == 0 ? "" :
                "<tr><td style='white-space: nowrap;'>" + txtEmailLabel.getText() + "</td><td >:</td><td>" + encodeHtml(txtEmail.getText()) + "</td></tr>")
                + (txtWebsite.getText().toString().trim().length() == 0 ? "" :
                "<tr><td style='white-space: nowrap;'>" + txtWebsiteLabel.getText() + "</td><td >:</td><td>" + encodeHtml(txtWebsite.getText()) + "</td></tr>")

                + "<tr><td valign='top' style='white-space: nowrap;'>" + txtAddressLabel.getText() + "</td><td valign='top'>:</td><td  style='font-size:10px;'>" + encodeHtml(txtAddress.getText()) + "</td></tr>"
                + "<tr><td colspan='3' style='white-space: nowrap;'>"
                + "<font color='" + Helper.GREEN_COLOR + "'>" + txtHousingType.getText() + " (" + txtCategory.getText() + ")</font>"

                + (price.trim().length() == 0 ? "" :
                "<font color='" + Helper.BLUE_COLOR + "' style='float:" + priceHtmlFloat + ";'> " + txtPriceLabel.getText() + ": " + encodeHtml(txtPrice.getText()) + "</font>")
                + "</td></tr>"
                + "</table>");

        // With no location the service is not called. A new post (empty ref_id) is added to the
        // local pending store and returns the post-housing error code. A post that already came
        // from that store returns an empty error and nothing is written. Both return
        // RESULT_CANCELED.
        if (postLocation == null) // no post location: keep as pending
        {
            String err = "";
            if (ref_id.trim().length() == 0) {
                DBOperationHousing aDB = new DBOperationHousing(activity);
                aDB.addPendingHousing(housingInfo);
                err = Helper.ErrorCodes.ZALREREN_ERROR_POST_HOUSING.toString();
            }
            Intent intent = new Intent();
            intent.putExtra("ERROR", err);
            setResult(RESULT_CANCELED, intent);
            finish();
        } else {
            // With a location the request is sent in the background; the activity finishes only
            // when onPostExecute reports the outcome.
            AsyncAddHousing addhousing = new AsyncAddHousing();
            addhousing.execute(housingInfo);
        }
    }

    /**
     * Sends the post and reports the result as an Object[] of two slots: slot 0 is a Boolean
     * success flag and slot 1 the error text that onPostExecute matches against known error codes.
     */
    private class AsyncAddHousing extends AsyncTask<Housing, Integer, Object[]> {

        Context context;
        DBOperationHousing db;
        /**
         * Receives the row id returned when a failed post is added to or updated in the local
         * pending store.
         */
        long tempNewsID = 0;
        /**
         * Intent for the waiting screen shown while the request runs.
         */
        Intent loadPage = new Intent(AddHousingConfirmActivity.this, WaitActivity.class);

        public AsyncAddHousing() {
            super();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs on the UI thread before the request. It starts WaitActivity with request code 10,
         * which onPostExecute closes with finishActivity(10), so the two numbers must stay equal.
         */
        @Override
        protected void onPreExecute() {
            context = getApplicationContext();
            startActivityForResult(loadPage, 10);
            Util.animPage(activity);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread. It first closes the waiting screen, then picks one result path;
         * every path, including an exception, ends this activity.
         */
        @Override
        protected void onPostExecute(Object[] result) {

            finishActivity(10);// close the wait activity
            try {
                // On success a post that came from the pending store (non-empty ref_id) is deleted
                // there by its integer id under the housing category, and then RESULT_OK is
                // returned.
                if (result != null && result[0] != null && (boolean) result[0] == true) {
                    if (ref_id.trim().length() > 0) {
                        Helper.dbRemoveItem(activity, Integer.parseInt(ref_id), MyEnums.ItemCategoy.Housing.getValue()); //remove from pending posts
                    }

                    returnPostOk();
                } else {
                    String err = "";
                    // The hash error's text carries a server timestamp. It is stored in the
                    // session so the next pHash is computed with it, and the error is shown
                    // through ErrorFactory; err stays empty for the returned result.
                    if (result != null && result[0] != null && result[1].toString().contains(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())) {
                        String timeStamp = Helper.getTimeStampFromError(result[1].toString().trim());
                        //Set date in app session
                        appSession.setHashTimeStamp(timeStamp);
                        Log.e("Time Stamp [Error - AsyncAddHousing]", timeStamp);
                        ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString());
                    } else if (result != null && result[0] != null && result[1].toString().contains(Helper.ErrorCodes.ZALREREN_E01_USER_INVALID.toString())) {
                        err = Helper.ErrorCodes.ZALREREN_E01_USER_INVALID.toString();
                    } else if (result != null && result[0] != null && result[1].toString().contains(Helper.ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString())) {
                        if (ref_id.trim().length() > 0) {
                            Helper.dbRemoveItem(activity, Integer.parseInt(ref_id), MyEnums.ItemCategoy.Housing.getValue()); //remove from pending posts
                        }
                        err = Helper.ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString();
                    } else
                    {
                        err = Helper.ErrorCodes.ZALREREN_ERROR_POST_HOUSING.toString();
                    }

                    returnPostError(err);
                }
            } catch (Exception ex) {
                returnPostError(Helper.ErrorCodes.ZALREREN_ERROR_POST_HOUSING.toString());
            }
        }

        /**
         * Runs off the UI thread. It fills one addPostHousing SOAP request from the Housing
         * object, invokes it against the housing URL, and turns the response or error into the
         * two-slot result.
         */
        @Override
        protected Object[] doInBackground(Housing... housing) {
            // Stays false with an empty error unless the server confirms success or a failed
            // call records its error below. An exception also leaves it as it was at that point.
            Object[] callbackResult = new Object[]{false, ""};
            try {
                SoapCall call = new SoapCall("addPostHousing", Helper.URL_HOUSING,
                        activity.getBaseContext());
                // pHash is an HMAC-MD5 keyed with the machine key over a message built from the
                // login email, guid and session hash timestamp. Both the success path and the
                // hash-error path update that timestamp, so each request uses the latest one
                // received.
                SoapObject request = call.GetSoapObject();

                //set hash value
                request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{appSession.getUser_2().getEmail()
                        , appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
                //set HOUSING info
                request.addProperty("pPostCounter", housing[0].getPostCounter());
                // The subject, raw body and both HTML renderings are all sent, so the server
                // receives the plain text together with its two formatted forms.
                request.addProperty("pSubject", housing[0].getSubject());
                request.addProperty("pBody", housing[0].getBody());
                request.addProperty("pWHBody", housing[0].getWHBody());
                request.addProperty("pWebBody", housing[0].getWebBody());
                request.addProperty("pTag", housing[0].getTag());
                request.addProperty("pFlagDisplayAddress", Integer.valueOf(housing[0].getFlagDisplayAddress()));

                // These location fields require a non-null housing location. That holds because
                // submithousing starts this task only when postLocation is not null.
                request.addProperty("pCountryCode", housing[0].getHousingLocation().getCountryCode());
                request.addProperty("pAdministrativeAreaLevel1", housing[0].getHousingLocation().getAdministrativeAreaLevel1());
                request.addProperty("pAdministrativeAreaLevel2", housing[0].getHousingLocation().getAdministrativeAreaLevel2());
                request.addProperty("pAdministrativeAreaLevel3", housing[0].getHousingLocation().getAdministrativeAreaLevel3());
                request.addProperty("pAdministrativeAreaLevel4", housing[0].getHousingLocation().getAdministrativeAreaLevel4());
                request.addProperty("pAdministrativeAreaLevel5", housing[0].getHousingLocation().getAdministrativeAreaLevel5());

                request.addProperty("pNeighborhood", housing[0].getHousingLocation().getNeighborhood());
                request.addProperty("pCity", housing[0].getHousingLocation().getCity());
                request.addProperty("pWard", housing[0].getHousingLocation().getWard());
                request.addProperty("pSubLocality", housing[0].getHousingLocation().getSubLocality());

                request.addProperty("pSublocalityLevel1", housing[0].getHousingLocation().getSubLocalityLevel1());
                request.addProperty("pSublocalityLevel2", housing[0].getHousingLocation().getSubLocalityLevel2());
                request.addProperty("pSublocalityLevel3", housing[0].getHousingLocation().getSubLocalityLevel3());
                request.addProperty("pSublocalityLevel4", housing[0].getHousingLocation().getSubLocalityLevel4());
                request.addProperty("pSublocalityLevel5", housing[0].getHousingLocation().getSubLocalityLevel5());
                request.addProperty("pPostalCode", housing[0].getHousingLocation().getZipCode());

                request.addProperty("pLongitude", "" + housing[0].getHousingLocation().getLongitude());
                request.addProperty("pLatitude", "" + housing[0].getHousingLocation().getLatitude());
                request.addProperty("pDisplayAdd", housing[0].getHousingLocation().getUserConfirmedAddress());

                // With no images, pImages and pImagesDesc are sent as empty strings. Otherwise
                // both become SoapArray properties, with descriptions taken by the image's index,
                // so imageDesc must be at least as long as imagesBase64.
                String[] imagesBase64 = housing[0].getImagesBase64();
                String[] imageDesc = housing[0].getImagesDesc();
                if (imagesBase64 == null || imagesBase64.length == 0) {
                    request.addProperty("pImages", "");
                    request.addProperty("pImagesDesc", "");
                } else {
                    SoapArray myImageArray = new SoapArray();
                    SoapArray myImageDescArray = new SoapArray();
                    for (int i = 0; i < imagesBase64.length; i++) {
                        myImageArray.add(imagesBase64[i]);
                        myImageDescArray.add(imageDesc[i]);
                    }
                    PropertyInfo propImagesDesc = new PropertyInfo();
                    propImagesDesc.setName("pImagesDesc");
                    propImagesDesc.setValue(myImageDescArray);
                    propImagesDesc.setType(myImageDescArray.getClass());
                    request.addProperty(propImagesDesc);

                    PropertyInfo propImages = new PropertyInfo();
                    propImages.setName("pImages");
                    propImages.setValue(myImageArray);
                    propImages.setType(myImageArray.getClass());
                    request.addProperty(propImages);
                }

                // pParamName and pParamValue are parallel arrays: name i goes with value i. Here
                // PARAM_FLAG_DISPLAY_DETAILS pairs with "1" or "0" and pOpenGraphIds with the Open
                // Graph id list.
                SoapArray myParamArray = new SoapArray();
                SoapArray myParamValArray = new SoapArray();
                myParamArray.add("PARAM_FLAG_DISPLAY_DETAILS");
                myParamValArray.add(housing[0].getFlagDisplayDetails() ? "1" : "0");

                myParamArray.add("pOpenGraphIds");
                myParamValArray.add(openGraph.getIdList());

                PropertyInfo propParamVal = new PropertyInfo();
                propParamVal.setName("pParamValue");
                propParamVal.setValue(myParamValArray);
                propParamVal.setType(myParamValArray.getClass());
                request.addProperty(propParamVal);
                PropertyInfo propParam = new PropertyInfo();
                propParam.setName("pParamName");
                propParam.setValue(myParamArray);
                propParam.setType(myParamArray.getClass());
                request.addProperty(propParam);

                // Numeric fields are sent as decimal strings through "" +. For example, a blank
                // size goes out as pSize "0.0" with pSizeStandard "0".
                request.addProperty("pMainImageIndex", "" + housing[0].getMainImage());

                request.addProperty("pHousingTypeID", "" + housing[0].getHousingTypeID());
                request.addProperty("pHousingCategoryID", "" + housing[0].getHousingCategoryID());
                request.addProperty("pLangID", "" + housing[0].getLanguageID());

                request.addProperty("pBedrooms", "" + housing[0].getBedrooms());
                request.addProperty("pWashingrooms", "" + housing[0].getWashrooms());
                request.addProperty("pIsFurnished", "" + housing[0].getIsFurnished());
                request.addProperty("pIsPetFriendly", "" + housing[0].getIsPetFriendly());

                request.addProperty("pPostedBy", "" + housing[0].getHousingPostedBy());
                request.addProperty("pSize", "" + housing[0].getSize());
                request.addProperty("pSizeStandard", "" + housing[0].getSizeStandard());
                request.addProperty("pPrice", "" + housing[0].getPrice());
                request.addProperty("pCurrency", housing[0].getCurrency());

                request.addProperty("pTel", housing[0].getContact());
                request.addProperty("pEmail", housing[0].getEmail());
                request.addProperty("pWebsite", housing[0].getWebsite());
                // The start and end dates are whatever the Housing object holds, since
                // submithousing sets neither.
                request.addProperty("pStartDate", "" + housing[0].getStartDate());
                request.addProperty("pEndDate", "" + housing[0].getEndDate());
                request.addProperty("pUsername", housing[0].getLoginEmail());
                request.addProperty("pGuid", housing[0].getLoginGuid());
                request.addProperty("pMachineKey", housing[0].getLogMachineKey());

                // logs parameters
                request.addProperty("pLogCountry", housing[0].getLogCountry());
                // Each Log parameter carries the device's location captured in submithousing, not
                // the post's address.
                request.addProperty("pLogProvince", housing[0].getLogProvince());
                request.addProperty("pLogCity", housing[0].getLogCity());
                request.addProperty("pLogSubLocality", housing[0].getLogSubLocality());
                request.addProperty("pLogFeatureName", housing[0].getLogFeatureName());
                request.addProperty("pLogPremises", housing[0].getLogPremises());
                request.addProperty("pLogSubAdminArea", housing[0].getLogSubAdminArea());
                request.addProperty("pLogThoroughfare", housing[0].getLogThoroughfare());
                request.addProperty("pLogSubThoroughfare", housing[0].getLogSubThoroughfare());
                request.addProperty("pLogPostalCode", housing[0].getLogPostalCode());
                request.addProperty("pLogLat", housing[0].getLogLat());
                request.addProperty("pLogLng", housing[0].getLogLng());
                request.addProperty("pLogCountryCode", housing[0].getLogCountryCode());

                // InvokeMethod returns either a response object or error text, together with a
                // flag telling whether a network was available.
                SoapCall.SoapResponse result = call.InvokeMethod(request);

                if (result.response != null) {
                    SoapObject soapResult = (SoapObject) result.response;

                    //Set date in app session
                    appSession.setHashTimeStamp(soapResult.getPrimitivePropertyAsString("TimeStamp"));
                    // The new timestamp is logged and stored before the message is checked, so it
                    // is refreshed even when the server rejects the post.
                    Log.e("Time Stamp [AsyncAddHousing]", soapResult.getPrimitivePropertyAsString("TimeStamp"));

                    // Success only when the Message property equals "1", ignoring case. Any other
                    // value leaves slot 1 empty, which onPostExecute treats as the generic
                    // post-housing error.
                    callbackResult[0] = (soapResult.getPrimitivePropertyAsString("Message").compareToIgnoreCase("1") == 0);
                    callbackResult[1] = "";

                } else {
                    // Apart from duplicates, a failed call keeps the post locally: a new row when
                    // ref_id is empty, otherwise an update of the row with that id. The error is
                    // logged to the app error table only when a network was available.
                    if (!result.error.contains(Helper.ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString())) {
                        db = new DBOperationHousing(activity);
                        if (ref_id.trim().length() == 0) {
                            tempNewsID = db.addPendingHousing(housing[0]);
                        } else {
                            housing[0].setID(Integer.parseInt(ref_id));
                            tempNewsID = db.updatePendingHousing(housing[0]);
                        }

                        if (result.isNetworkAvailable) //log network (not connectivity) errors
                        {
                            DBOperationAppError dbError = new DBOperationAppError(activity);
                            dbError.addError("Confirm housing - AsyncAddHousing[doInBackground]", result.error, housing[0].getLogLat(), housing[0].getLogLng());
                        }

                        callbackResult[0] = false;
                        callbackResult[1] = result.error;
                    } else {
                        // For a duplicate nothing is stored locally; only the error text is
                        // returned, and slot 0 keeps its initial false.
                        callbackResult[1] = result.error;
                    }
                }

            } catch (Exception e) {
                // The exception message is logged with the device coordinates, and the result
                // keeps whatever values were set before the exception.
                DBOperationAppError dbError = new DBOperationAppError(activity);
                dbError.addError("Confirm housing - AsyncAddHousing[doInBackground]", e.getMessage(), housing[0].getLogLat(), housing[0].getLogLng());
            }
            return callbackResult;
        }
    }

    /**
     * Null becomes an empty string; any other text has its HTML special characters escaped. For
     * example, "A&B <x>" becomes "A&amp;B &lt;x&gt;".
     */
    private static String encodeHtml(CharSequence text) {
        return text == null ? "" : TextUtils.htmlEncode(text.toString());
    }

    /**
     * The caller recognizes success by RESULT_OK and the FINISH_OK extra with value "OK".
     */
    private void returnPostOk() {
        Intent intent = new Intent();
        intent.putExtra("FINISH_OK", "OK");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Failures return RESULT_CANCELED with the error code in ERROR, which is an empty string when
     * no specific code applies.
     */
    private void returnPostError(String err) {
        Intent intent = new Intent();
        intent.putExtra("ERROR", err);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Hides the soft keyboard whenever the activity comes back from being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Util.hideSoftKeyboard(this);
    }

    /**
     * Saves only a "destroyed" marker of 1 and none of the post fields, so a recreated instance
     * cannot rebuild this preview from saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("destroyed", 1);
    }

    //fix when restoring from background
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Called only when the system recreates the activity with saved state. After the normal
        // restore the whole application is restarted instead of rebuilding this screen.
        super.onRestoreInstanceState(savedInstanceState);
        //recall the mainactivity
        Util.restartApplication(this);
    }
}

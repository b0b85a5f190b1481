/*
 * Shows one job posting. It reads the job id from the launching intent, fetches the job over a
 * SOAP call in a background task, and fills the page's text views, HTML web view, contact rows,
 * address and comment list from the reply. When the job reports images, a second background task
 * fetches them and decodes them into bitmaps that the large image view and the thumbnail grid
 * adapter both use. Values built from the job (shared, wishlist and direction parameters, owner
 * id, subject) are kept in fields so the action dialog can be handed them when it opens. Each
 * request is signed with the session key and a stored timestamp, which successful replies and hash
 * errors refresh in the application session.
 */
package com.zalreren.localevents.jobs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Comment;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Jobs;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.lazyImageLoader.DefaultImage;
import com.zalreren.localevents.comment.CustomCommentListSimple;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.WebsiteActivity;
import com.zalreren.localevents.info.infoJScriptInterface;
import com.zalreren.localevents.soap.SoapArray;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class JobsSingleActivity extends Activity implements ItemActionFragment.IItemAction {

    /**
     * Set to this in onCreate; GetJob uses it to read the category and employment-type string
     * arrays.
     */
    private Context context;
    /**
     * Job id kept as text from the intent extra. It is sent as pID and pRefID, and
     * Integer.parseInt reads it when the image viewer opens, so it must hold an integer for those
     * clicks.
     */
    String postID ;
    MyApplication appSession;
    /**
     * Font-size table from the application session. setFontSize casts each value it looks up to
     * Integer, so every key it reads must map to an Integer.
     */
    Hashtable sizes;
    /**
     * These three stay empty until a job reply is parsed; the action dialog gets whatever values
     * they hold at the moment it opens.
     */
    String sharedParam = "";
    String wishlistParam = "";
    String directionParam = "";
    /**
     * Stays null until a job loads; it is passed to the action dialog as userFromID.
     */
    String ownerID;
    ListView list;
    Activity activity = this;
    String postSubject;
    infoJScriptInterface myinfoJScriptInterface;
    /**
     * Captured when the activity object is built, before checkAppLanguage or the job's language
     * code change the app language; both circle buttons restore it.
     */
    String localeLang = Locale.getDefault().getLanguage();
    int ACTION_FLAG =0 ;
    ImagePrevAdapter imagePrevAdapter;
    int imagesCount;
    ImageView imgBigView , internet ;
    int index;
    /**
     * Number of cells the thumbnail grid adapter reports; it must be set before the adapter is
     * attached.
     */
    int count =0;
    /**
     * Decoded image bitmaps, indexed by grid position; both the large view and the adapter read
     * them.
     */
    ArrayList<Bitmap> thumbnails ;
    RelativeLayout waitLayout;
    /**
     * Job coordinates, parsed from the reply in the background task and possibly replaced by the
     * location finder's values. They are then written into the wishlist and direction parameters.
     */
    double latitude;
    double longitude;
    /**
     * Passed on to the job request and to WebsiteActivity. It becomes null when the extra is
     * absent, because Bundle.getString replaces this empty default.
     */
    String parentItemCategory = "";
    /**
     * Sets up the page and starts the load. The stored language setting is applied first and the
     * wait overlay is hidden. The job load starts only when an id extra is present and both
     * connectivity checks pass; otherwise the activity finishes, raising an error first when a
     * connectivity check failed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs_single);
        appSession = (MyApplication) getApplication();

        sizes = appSession.getFontSizes();

        DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
        // Applies the locally stored language choice before any text is shown.
        Util.checkAppLanguage(this ,nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

        waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
        waitLayout.setVisibility(View.GONE);

        context = this;
        myinfoJScriptInterface = new infoJScriptInterface(this);
        Helper.setProgressbarColor(this);
        list = (ListView) findViewById(R.id.jobsComments);
        imgBigView = (ImageView)findViewById(R.id.imgBigView);
        internet = (ImageView)findViewById(R.id.internet);
        Bundle bundle = getIntent().getExtras();
        // The extra may be of any type; toString turns it into the text sent to the server.
        if (bundle != null && bundle.get("key_jobs_id") != null) {

            postID = bundle.get("key_jobs_id").toString();

            parentItemCategory =  bundle.getString("key_parent_item_category");

            if (Util.isInternetAvailable() && Util.isNetworkAvailable(activity)) {
                initiate();
            } else {
                // Only the internet check is told apart; when it passed, the failing network check
                // is reported with the location-disabled code.
                if (!Util.isInternetAvailable()) {
                    // finish() only schedules closing and does not return, so the error is still
                    // raised and the listeners and font sizes below are still set up.
                    finish();
                    ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
                } else {
                    finish();
                    ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                }
            }
        }
        else{
            finish();
        }

        RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the language captured at startup, undoing the switch to the job's
                // language made when it loaded.
                Util.setAppLanguage(activity, localeLang);
                finish();
                Util.animPage(activity);
            }
        });

        RelativeLayout layoutCircleAction = (RelativeLayout) findViewById(R.id.layoutCircleAction);
        layoutCircleAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.setAppLanguage(activity, localeLang);
                // Any dialog already shown under the same tag is removed in this transaction
                // before the new one is shown.
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                Fragment prev = activity.getFragmentManager().findFragmentByTag("itemActionDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                DialogFragment actionFragment = ItemActionFragment.newInstance();
                // Hands the dialog the values built from the loaded job. Before the reply arrives,
                // the three parameter strings are empty and ownerID and postSubject are null.
                Bundle bundle = new Bundle();
                bundle.putString("sharedParam", sharedParam);
                bundle.putString("wishListParam", wishlistParam);
                bundle.putString("directionParam", directionParam);
                bundle.putString("itemCategoryID", MyEnums.ItemCategoy.Job.getValue() + "");
                bundle.putString("userFromID", ownerID);
                bundle.putString("postID", postID);
                bundle.putString("postSubject", postSubject);
                actionFragment.setArguments(bundle);
                actionFragment.show(ft, "itemActionDialog");
            }
        });


        // Starts the page scrolled to its top.
        ScrollView mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);
        mainScrollView.smoothScrollTo(0, 0);

        Helper.hideInputService(activity);

        setFontSize();
    }

    /**
     * Sizes each label from the session table, all in dip. Headers use page_header, most fields
     * use text, the subject and body use text_larger, the start date uses text_smaller, and the
     * wait overlay uses text_xxlarger.
     */
    private void setFontSize(){
        TextView txtJobsSubject = (TextView) findViewById(R.id.txtJobsSubject);
        TextView txtComment = (TextView) findViewById(R.id.txtComment);

        txtJobsSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));
        txtComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));


        TextView txtCategory = (TextView) findViewById(R.id.txtCategory);
        TextView txtStartDate = (TextView) findViewById(R.id.txtStartDate);
        TextView txtJobsContentSubject = (TextView) findViewById(R.id.txtJobsContentSubject);
        TextView txtBody = (TextView) findViewById(R.id.txtBody);
        TextView txtJobEmplymentType = (TextView) findViewById(R.id.txtJobEmplymentType);
        TextView txtEmplymentType = (TextView) findViewById(R.id.txtEmplymentType);
        TextView txtJobCompensation = (TextView) findViewById(R.id.txtJobCompensation);
        TextView txtCompensation = (TextView) findViewById(R.id.txtCompensation);

        TextView txtContactLabel = (TextView) findViewById(R.id.txtContactLabel);
        TextView txtTel = (TextView) findViewById(R.id.txtTel);
        TextView txtEmail = (TextView) findViewById(R.id.txtEmail);
        TextView txtJobWebsite = (TextView) findViewById(R.id.txtJobWebsite);
        TextView txtWebsite = (TextView) findViewById(R.id.txtWebsite);
        TextView txtAddressLabel = (TextView) findViewById(R.id.txtAddressLabel);
        TextView txtAddress = (TextView) findViewById(R.id.txtAddress);

        txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtStartDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
        txtJobsContentSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
        txtBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
        txtJobEmplymentType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtEmplymentType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtJobCompensation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtCompensation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));

        txtContactLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtJobWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));

        txtAddressLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
        txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));

        TextView txtWaitMessage = (TextView) findViewById(R.id.txtWaitMessage);
        TextView txtWait = (TextView) findViewById(R.id.txtWait);

        txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_xxlarger));
        txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_xxlarger));
    }

    /**
     * Re-checks connectivity, then builds the request parameters and runs GetJob on them: the job
     * id first, then the fields appended by Helper.setLogParameters. It is called from onCreate
     * and again for results 140 and 150 to reload the page.
     */
    private void initiate(){
        boolean isNetAvail = Util.isNetworkAvailable(activity);
        boolean isInternetAvail= Util.isInternetAvailable();
        if (isNetAvail && isInternetAvail){

            String [] params = {postID};
            String[] allParams = Helper.setLogParameters(activity , params);

            // An empty parameter array is reported with the location-disabled code and no request
            // is sent; the activity stays open in that case.
            if (allParams.length < 1) {
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
            } else {
                GetJob selectedJob = new GetJob();
                selectedJob.execute(allParams);
            }
        }
        else{
            // The checks are tested in this order, so a device failing both gets the no-internet
            // code; here the error is raised before finish().
            if (!isInternetAvail) {
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
                finish();
            } else if (!isNetAvail) {
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
                finish();
            }
        }
    }

    /**
     * Hides the soft keyboard when a tap ends away from the focused view. On ACTION_UP with a
     * focused view, the event is dispatched first so focus can move. The keyboard stays if focus
     * stayed on the same view and the touch lies inside its window bounds, or if focus moved to
     * another EditText. Otherwise the keyboard is hidden and focus is cleared.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatchTouchEvent;
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View view = this.getCurrentFocus();
            if (view != null) {
                dispatchTouchEvent = super.dispatchTouchEvent(ev);
                View viewTmp = getCurrentFocus();
                // If dispatching removed focus entirely, the old view is used so its keyboard is
                // still hidden.
                View viewNew = viewTmp != null ? viewTmp : view;

                if(viewNew.equals(view)) {
                    Rect rect = new Rect();
                    int[] coordinates = new int[2];

                    view.getLocationInWindow(coordinates);

                    // Example: a field at window position (10, 200) sized 300 by 50 gives the rect
                    // 10,200 to 310,250. A touch at (100, 220) lies inside it, so the keyboard
                    // stays.
                    rect.set(coordinates[0], coordinates[1], coordinates[0] + view.getWidth(), coordinates[1] + view.getHeight());

                    int x = (int) ev.getX();
                    int y = (int) ev.getY();

                    if(rect.contains(x, y)) {
                        return dispatchTouchEvent;
                    }
                }
                else if (viewNew instanceof EditText) {
                    return dispatchTouchEvent;
                }

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(viewNew.getWindowToken(), 0);
                viewNew.clearFocus();

                return dispatchTouchEvent;
            }
        }

        // Touches other than ACTION_UP, or with nothing focused, pass through unchanged.
        dispatchTouchEvent = super.dispatchTouchEvent(ev);
        return dispatchTouchEvent;
    }

    /**
     * Loads one job. While it runs, the wait overlay replaces the content; the SOAP reply is
     * parsed off the main thread into a Jobs object, and the main thread then fills the page. A
     * null result, or one whose ID is 0, shows a server error and closes the activity.
     */
    private class GetJob extends AsyncTask<String, Integer, Jobs> {
        /**
         * Looked up when the task is constructed, so the task must be created after
         * setContentView.
         */
        RelativeLayout mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);

        public GetJob(){
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Jobs result) {
            mainContentLayout.setVisibility(View.VISIBLE);
            waitLayout.setVisibility(View.GONE);
            // A missing reply or a parse failure yields null; an ID of 0 is handled the same way.
            if (result!=null && result.getID() != 0)
            {
                // Stores the reply's timestamp so the next signed request, including the image
                // fetch started below, uses it.
                appSession.setHashTimeStamp(result.getTimeStamp());
                Log.e("Time Stamp [GetJob]" , result.getTimeStamp());
                // Switches the app language to the job's own language. The returned direction (0
                // gives ltr in the HTML below, anything else rtl) also sets the layout direction
                // of the labels.
                int direction = Util.setAppLanguage(activity , result.getLanguageCode());

                setLanguageTextAndDirection(direction);

                TextView txtJobsContentSubject = (TextView) findViewById(R.id.txtJobsContentSubject);
                TextView txtBody = (TextView) findViewById(R.id.txtBody);
                WebView wvOG = (WebView) findViewById(R.id.wvOG);
                WebSettings webSettings = wvOG.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // Exposes infoJScriptInterface to scripts in the OG HTML under the name infoJS;
                // JavaScript is enabled on the line before so scripts can reach it.
                wvOG.addJavascriptInterface(myinfoJScriptInterface, "infoJS");
                TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
                TextView txtStartDate = (TextView) findViewById(R.id.txtStartDate);

                TextView txtCategory = (TextView) findViewById(R.id.txtCategory);
                TextView txtEmplymentType = (TextView) findViewById(R.id.txtEmplymentType);
                TextView txtCompensation = (TextView) findViewById(R.id.txtCompensation);

                TextView txtTel = (TextView) findViewById(R.id.txtTel);
                TextView txtEmail = (TextView) findViewById(R.id.txtEmail);
                TextView txtWebsite = (TextView) findViewById(R.id.txtWebsite);

                // The category id from the server is used directly as an index into jobs_category,
                // so it must lie within that array's bounds; the employment type id below is used
                // the same way.
                txtCategory.setText(context.getResources().getStringArray(R.array.jobs_category)[result.getCategoryID()]);
                txtJobsContentSubject.setText(result.getSubject());
                postSubject = result.getSubject();

                txtBody.setText(result.getBody());
                txtCompensation.setText(result.getCompensation());


                txtEmplymentType.setText(context.getResources().getStringArray(R.array.employment_type)[result.getEmploymentTypeID()]);

                // A blank phone number hides the whole row instead of showing an empty value;
                // email and website below follow the same rule.
                if (result.getTel().trim().length() == 0){
                    TableRow trContact = (TableRow) findViewById(R.id.trContact);
                    trContact.setVisibility(View.GONE);
                }
                else{
                    txtTel.setText(result.getTel());
                }

                if (result.getEmail().trim().length() == 0){
                    TableRow trEmail = (TableRow) findViewById(R.id.trEmail);
                    trEmail.setVisibility(View.GONE);
                }
                else{
                    txtEmail.setText(result.getEmail());
                }

                if (result.getOGHtmlList().trim().length() > 0) {
                    // Wraps the OG HTML in a body whose direction follows the job's language and
                    // replaces the wiki font-size placeholders with the session's HTML sizes. The
                    // base URL lets relative paths resolve against the web image folder.
                    wvOG.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, "<html><header></header><body style=\"margin: 5px; padding: 2px; direction:" + (direction == 0 ? "ltr" : "rtl") + "; \">" +
                            result.getOGHtmlList().replace(Helper._WIKI_LARGER_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiLargerSize).toString()).replace(Helper._WIKI_LARGE_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiLargeSize).toString()).replace(Helper._WIKI_SMALL_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiSmallSize).toString()).replace(Helper._WIKI_SMALLER_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiSmallerSize).toString()) +
                            "</body>" +
                            "</html>", "text/html", "utf-8", null);
                }
                else{
                    wvOG.setVisibility(View.GONE);
                }

                if (result.getWebsite().trim().length() > 0) {

                    // A trimmed final copy for the click listener, which opens the link inside
                    // WebsiteActivity together with the job category, the job id and the parent
                    // category.
                    final String website = result.getWebsite().trim();
                    txtWebsite.setText(Html.fromHtml("<u>" + website + "</u>"));
                    txtWebsite.setTextColor(getResources().getColor(R.color.Blue));
                    txtWebsite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, WebsiteActivity.class);
                            intent.putExtra("key_item_category_id", MyEnums.ItemCategoy.Job.getValue() + "");
                            intent.putExtra("key_ref_id", postID);
                            intent.putExtra("key_url", website);
                            intent.putExtra("key_parent_item_category", parentItemCategory);
                            startActivity(intent);
                            Util.animPage(activity);
                        }
                    });

                }
                else{
                    TableRow trWebsite = (TableRow) findViewById(R.id.trWebsite);
                    trWebsite.setVisibility(View.GONE);
                }

                SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
                // StartDate arrives as text and is parsed by the Date(String) constructor, then
                // formatted for the default locale.
                Date dt = new Date(result.getStartDate());
                txtStartDate.setText(Util.getLocalDate(appSession , dt , Locale.getDefault()));

                // Without a confirmed address, the address is looked up from the coordinates
                // parsed in the background, and the finder's coordinates then replace them. This
                // has to happen before the wishlist and direction strings below read latitude and
                // longitude.
                if (result.getJobLocation().getUserConfirmedAddress().trim().length() == 0) {
                    final LocationFinder lf = new LocationFinder(activity);
                    lf.setNewPosition(latitude, longitude);
                    txtAddress.setText(lf.getLocationInfo().getAddressSingleLine());
                    latitude = lf.getLocationInfo().getLatitude();
                    longitude = lf.getLocationInfo().getLongitude();
                }
                else {
                    txtAddress.setText(result.getJobLocation().getUserConfirmedAddress());
                }

                final LinearLayout layoutComment =(LinearLayout) findViewById(R.id.layoutComment);

                // Each comment date is reformatted in place before the adapter is built, so the
                // list shows the display form.
                if (result.getComments().length != 0)
                {
                    for (int i=0 ; i < result.getComments().length ; i++) {
                        result.getComments()[i].setDate(Util.formatDate(activity, result.getComments()[i].getDate()));
                    }

                    CustomCommentListSimple adapter = new
                            CustomCommentListSimple(JobsSingleActivity.this, result.getComments());
                    list.setAdapter(adapter);
                    Util.getListViewSize(list);
                    layoutComment.setVisibility(View.VISIBLE);
                }
                else
                {
                    Comment[] tempComments = new Comment[1];
                    tempComments[0] = new Comment();

                    // With no comments, the adapter gets the empty array and the comment section
                    // stays hidden.
                    CustomCommentListSimple adapter = new
                            CustomCommentListSimple(JobsSingleActivity.this, result.getComments());
                    list.setAdapter(adapter);
                    layoutComment.setVisibility(View.GONE);
                }


                // Joins thirteen fields with the separator: id, job category, four empty fields,
                // subject, WH body, latitude, longitude, two empty fields, and the display-address
                // flag. A field's position is fixed by the number of separators before it, so a
                // new field must keep the others in place.
                wishlistParam = result.getID() + Helper._SEPERATOR
                        + MyEnums.ItemCategoy.Job.getValue()  + Helper._SEPERATOR
                        + Helper._SEPERATOR
                        + Helper._SEPERATOR
                        + Helper._SEPERATOR
                        + Helper._SEPERATOR
                        + result.getSubject() + Helper._SEPERATOR
                        + result.getWHBody() + Helper._SEPERATOR
                        + latitude + Helper._SEPERATOR
                        + longitude + Helper._SEPERATOR
                        + Helper._SEPERATOR
                        + Helper._SEPERATOR
                        + result.getFlagDisplayAddress();

                // Coordinates are offered for directions only when the display-address flag is 1.
                // For example, 25.2 and 55.3 give 25.2, separator, 55.3, separator; any other flag
                // gives an empty string.
                directionParam = result.getFlagDisplayAddress() == 1 ? "" + latitude + Helper._SEPERATOR + longitude + Helper._SEPERATOR : "";
                ownerID = "" + result.getOwnerID();

                // The image area starts hidden and is shown only by the image task; that task runs
                // only when the job reports at least one image.
                RelativeLayout layoutMainImage = (RelativeLayout) findViewById(R.id.layoutMainImage);
                layoutMainImage.setVisibility(RelativeLayout.GONE);

                GridView imgJobGrid = (GridView) findViewById(R.id.imgJobGrid);
                imgJobGrid.setVisibility(GridView.GONE);
                if(result.getImageCount()> 0 )
                {
                    AsyncGetImages getImages = new AsyncGetImages();
                    // No job id is passed here, so the image task's parameters start with the
                    // machine key.
                    getImages.execute(Helper.setLogParameters(activity, null));
                }
            }
            else {
                ErrorFactory.fetchError(activity , Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
                finish();
            }
        }

        @Override
        protected void onPreExecute() {

            // Hides the content and shows the wait overlay; onPostExecute restores both whatever
            // the outcome.
            mainContentLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Jobs doInBackground(String... params) {

            // Builds and sends the getJobsByIDAndParam request. params holds the job id at index
            // 0, the machine key at index 1, and thirteen log fields at indexes 2 to 14.
            SoapCall call = new SoapCall("getJobsByIDAndParam",
                    Helper.URL_JOBS,
                    activity.getBaseContext());

            SoapObject request = call.GetSoapObject();

            // Signs the request with the session key over a message of an empty first part, the
            // user guid and the stored timestamp; a hash error in the reply carries a new
            // timestamp, which is stored below.
            request.addProperty("pHash", Cryptography.hmacMD5Digest(
                    appSession.getKey(),
                    Cryptography.getMessage(
                            new String[]{"", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()}))
            );



            // Names and values go in two arrays kept at matching positions; here the single pair
            // PARAM_WITH_IMAGES and 0 is sent.
            SoapArray myParamArray = new SoapArray();
            SoapArray myParamValArray = new SoapArray();
            myParamArray.add("PARAM_WITH_IMAGES");
            myParamValArray.add("0");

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


            request.addProperty("pGuid", appSession.getUser_2().getGuid());
            request.addProperty("pParentItemCategory" , parentItemCategory);
            // The latitude and longitude at indexes 12 and 13 are also used when logging a failed
            // call below.
            request.addProperty("pID", params[0] );
            request.addProperty("pMachineKey" , params[1]);
            request.addProperty("pLogCountry" , params[2]);
            request.addProperty("pLogProvince" , params[3]);
            request.addProperty("pLogCity" , params[4]);
            request.addProperty("pLogSubLocality" , params[5]);
            request.addProperty("pLogFeatureName" , params[6]);
            request.addProperty("pLogPremises" , params[7]);
            request.addProperty("pLogSubAdminArea" , params[8]);
            request.addProperty("pLogThoroughfare" , params[9]);
            request.addProperty("pLogSubThoroughfare" , params[10]);
            request.addProperty("pLogPostalCode" , params[11]);
            request.addProperty("pLogLat" , params[12]);
            request.addProperty("pLogLng" , params[13]);
            request.addProperty("pLogCountryCode" , params[14]);


            SoapCall.SoapResponse result = call.InvokeMethod(request);

            Jobs item = new Jobs();

            // With no reply, the error is saved to the local error table only when the network was
            // reported available.
            if(result.response == null){


                if (result.isNetworkAvailable){

                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("JobsSingleActivity - getJob[doInBackground]" , result.error , params[12] , params[13]);
                }

                // A hash error carries a fresh timestamp; storing it lets the next request, such
                // as a reload through initiate, be signed with it.
                if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1){

                    String timeStamp = Helper.getTimeStampFromError(result.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - getAdvertise]" , timeStamp);
                }
                // A null item makes onPostExecute show the server error and close the page.
                item = null;
            }
            else if (result.response instanceof SoapObject){

                try{

                    SoapObject response = (SoapObject)result.response;

                    // Numeric fields go through parseInt, so a missing or non-numeric value
                    // throws, and the catch below turns the whole reply into null.
                    item.setID(Integer.parseInt(response.getPropertyAsString("ID")));
                    item.setOwnerID(Integer.parseInt(response.getPropertyAsString("OwnerID")));
                    item.setImageCount(Integer.parseInt(response.getPropertyAsString("ImagesCount")));
                    item.setSubject(response.getPropertyAsString("Subject"));
                    item.setWHBody(response.getPropertyAsString("WHBody"));
                    item.setBody(response.getPropertyAsString("Body"));
                    item.setTel(response.getPropertyAsString("Tel"));
                    item.setEmail(response.getPropertyAsString("Email"));
                    item.setWebsite(response.getPropertyAsString("Website"));
                    item.setCompensation(response.getPropertyAsString("Compensation"));
                    item.setCategoryID(Integer.parseInt(response.getPropertyAsString("CategoryID")));
                    item.setEmploymentTypeID(Integer.parseInt(response.getPropertyAsString("EmployeeTypeID")));
                    item.getJobLocation().setCountry(response.getPropertyAsString("Country"));
                    item.getJobLocation().setProvince(response.getPropertyAsString("Province"));
                    item.getJobLocation().setCity(response.getPropertyAsString("City"));
                    // Only the complete address uses the safe getter, so a reply without it is
                    // still accepted; the plain getters on the other fields throw into the catch
                    // when a property is missing.
                    item.getJobLocation().setUserConfirmedAddress(response.getPropertySafelyAsString("CompleteAddress"));

                    item.setStartDate(response.getPropertyAsString("StartDate"));
                    item.setLanguageCode(response.getPropertyAsString("LanguageCode"));
                    item.setFlagDisplayAddress(Integer.parseInt(response.getPropertyAsString("FlagDisplayAddress")));
                    item.setTimeStamp(response.getPropertyAsString("TimeStamp"));
                    // Written to the activity field from the background thread; it is read when
                    // the action dialog opens.
                    sharedParam = response.getPropertyAsString("SharedParam");

                    item.setOGHtmlList(response.getPropertyAsString("OGHtmlList"));

                    // The comments node counts only when it is a SoapObject; otherwise the job
                    // gets a zero-length array, which onPostExecute treats as having no comments.
                    Object commentsObj = response.getProperty("comments");
                    Comment[] comments = new Comment[0];

                    if (commentsObj instanceof SoapObject){

                        SoapObject commentsSoap = (SoapObject)commentsObj;
                        // Each child is cast to SoapObject and must carry all five primitive
                        // properties; otherwise the catch drops the whole reply.
                        comments = new Comment[commentsSoap.getPropertyCount()];
                        for(int i = 0 ; i < commentsSoap.getPropertyCount() ; i++) {

                            comments[i] = new Comment();

                            SoapObject commentSoap = (SoapObject)commentsSoap.getProperty(i);
                            comments[i].setID(commentSoap.getPrimitiveProperty("ID").toString());
                            comments[i].setNickname(commentSoap.getPrimitiveProperty("Nickname").toString());
                            comments[i].setComment(commentSoap.getPrimitiveProperty("Comment").toString());
                            comments[i].setDate(commentSoap.getPrimitiveProperty("CommentDateTime").toString());
                            comments[i].setThumbnail(commentSoap.getPrimitiveProperty("Thumbnail").toString());
                        }
                    }
                    item.setComments(comments);

                    // Coordinates are parsed last, straight into the activity fields;
                    // onPostExecute may replace them.
                    latitude = Double.parseDouble(response.getPropertyAsString("Latitude"));
                    longitude = Double.parseDouble(response.getPropertyAsString("Longitude"));

                }
                catch (Exception e){
                    item = null;
                }
            }

            // A reply that is neither null nor a SoapObject returns the unfilled Jobs object.
            return item;
        }
    }

    /**
     * Sizes the large image view to the bitmap's aspect ratio. Tall or square images take 95% of
     * the container's layout height, with the width scaled to match; wide images take 95% of the
     * display width, with the height scaled. Example: a 400 px container and an image 600 wide by
     * 800 high give a height of 380 and a width of 380*600/800 = 285. A 1080 px display and an 800
     * by 600 image give 1026 by 769 after integer division.
     */
    private void setImageHeight(Bitmap image){
        if( image.getHeight() >= image.getWidth()){
            RelativeLayout layoutMainImage = (RelativeLayout) findViewById(R.id.layoutMainImage);
            int imgHolderHeight = (int) (layoutMainImage.getLayoutParams().height * 0.95);
            int imgHolderWidth = imgHolderHeight * image.getWidth() / image.getHeight();
            imgBigView.getLayoutParams().height = imgHolderHeight;
            imgBigView.getLayoutParams().width = imgHolderWidth;
        }
        else{
            Display display = getWindowManager().getDefaultDisplay();
            int imgHolderWidth = (int) (display.getWidth() * 0.95);
            int imgHolderHeight = imgHolderWidth * image.getHeight() / image.getWidth();

            imgBigView.getLayoutParams().height = imgHolderHeight;
            imgBigView.getLayoutParams().width= imgHolderWidth;
        }
    }

    /**
     * Keeps a grid cell's thumbnail ImageView in the cell's tag, so recycled cells skip
     * findViewById.
     */
    class ImagePrevHolder {
        ImageView imageview;
    }

    /**
     * Fetches the job's images through getPostImages, decodes them into bitmaps on the main
     * thread, and shows the default one large with all of them in the thumbnail grid. A failed
     * call or skipped entries give a shorter or empty list; an empty list leaves the image area
     * hidden.
     */
    private class AsyncGetImages extends AsyncTask<String, Integer, List<DefaultImage.PostImage>> {
        RelativeLayout mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);
        RelativeLayout waitLayout = (RelativeLayout)findViewById(R.id.waitLayout);
        /**
         * Set from the reply in the background and reset to 0 in onPostExecute when it falls
         * outside the decoded list.
         */
        int DefaultImageIndex = 0;

        public AsyncGetImages(){

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<DefaultImage.PostImage> result) {

            // An empty list leaves the image area hidden, as GetJob left it.
            if(result.size() > 0) {


                byte[][] images = new byte[result.size()][];
                String[] imagesDesc = new String[result.size()];
                for (int j = 0; j < result.size(); j++) {
                    images[j] = result.get(j).postImage;
                    imagesDesc[j] = result.get(j).postDescription;
                }

                RelativeLayout layoutMainImage = (RelativeLayout) findViewById(R.id.layoutMainImage);

                GridView imgJobGrid = (GridView) findViewById(R.id.imgJobGrid);
                if (images != null && images.length > 0) {

                    index = 1;
                    imagesCount = images.length;

                    thumbnails = new ArrayList<>();

                    for (int j=0; j<images.length ; j++) {
                        Bitmap lImage = BitmapFactory.decodeByteArray(images[j], 0, images[j].length);
                        thumbnails.add(lImage);
                    }

                    // Example: a reply naming default index 3 with two images shows image 0.
                    if (DefaultImageIndex < 0 || DefaultImageIndex >= thumbnails.size()) {
                        DefaultImageIndex = 0;
                    }
                    imgBigView.setImageBitmap(thumbnails.get(DefaultImageIndex));
                    setImageHeight(thumbnails.get(DefaultImageIndex));

                    imgBigView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes -1 as the position; tapping a thumbnail replaces this
                            // listener with one that passes that thumbnail's position.
                            Util.showPostImages(activity, Integer.parseInt(postID), MyEnums.ItemCategoy.Job.getValue(), -1);
                        }
                    });


                    // count has to be set before the adapter is attached, because the grid sizes
                    // itself from getCount.
                    count = images.length;
                    setThumbnailsGrid();

                    layoutMainImage.setVisibility(View.VISIBLE);
                    imgJobGrid.setVisibility(View.VISIBLE);
                } else {
                    layoutMainImage.setVisibility(View.GONE);
                    imgJobGrid.setVisibility(View.GONE);

                }
            }

        }

        @Override
        protected void onPreExecute() {

            // Starts the blinking indicator on the internet icon while the request runs.
            Util.startInternetBlink(activity, internet);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected List<DefaultImage.PostImage> doInBackground(String... params) {

            List<DefaultImage.PostImage> items = new ArrayList<DefaultImage.PostImage>();

            SoapCall call = new SoapCall("getPostImages",
                    Helper.URL_GENERAL,
                    activity.getBaseContext());

            SoapObject request = call.GetSoapObject();

            // When logged in, the signature covers the user's email and guid; otherwise those two
            // parts are empty. The timestamp is the one GetJob just stored.
            if (appSession.isLoggedIn()) {
                request.addProperty("pHash", Cryptography.hmacMD5Digest(
                        appSession.getKey(),
                        Cryptography.getMessage(
                                new String[]{appSession.getUser_2().getEmail(), appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()}))
                );
            }
            else{
                request.addProperty("pHash", Cryptography.hmacMD5Digest(
                        appSession.getKey(),
                        Cryptography.getMessage(
                                new String[]{"", "", appSession.getHashTimeStamp()}))
                );
            }

            request.addProperty("pUsername", appSession.getUser_2().getEmail());
            request.addProperty("pGuid", appSession.getUser_2().getGuid());
            request.addProperty("pRefID", postID);
            request.addProperty("pItemCategoryID", MyEnums.ItemCategoy.Job.getValue() + "");
            // With no id in front, the machine key is at index 0 and the latitude and longitude
            // are at indexes 11 and 12.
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

            SoapCall.SoapResponse result = call.InvokeMethod(request);

            if (result.response == null) {

                if (result.isNetworkAvailable){
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("PostImageActivity - AsyncGetImages[doInBackground]" , result.error , params[11] , params[12]);
                }

                // As in GetJob, a hash error's timestamp is stored so the next call can be signed
                // with it.
                if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1){

                    String timeStamp = Helper.getTimeStampFromError(result.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - AsyncGetImages]" , timeStamp);
                }
            }
            else if(result.response instanceof SoapObject) {

                SoapObject response = (SoapObject) result.response;


                // A successful reply also carries a new timestamp, stored for the next signed
                // call.
                String timeStamp = response.getPropertyAsString("TimeStamp");
                appSession.setHashTimeStamp(timeStamp);
                Log.e("Time Stamp [AsyncGetImages]" , timeStamp);

                // The default index and the item list are read before any image is decoded.
                DefaultImageIndex = Integer.parseInt(response.getPropertyAsString("DefaultImageIndex"));
                SoapObject soapItemsResult = (SoapObject) (response.getProperty("itemsList"));

                for (int i = 0; i < soapItemsResult.getPropertyCount(); i++) {
                    SoapObject pii = (SoapObject) soapItemsResult.getProperty(i);
                    // An entry whose description or photo is missing, or whose photo is not valid
                    // Base64, is skipped, so the list may be shorter than the server's.
                    try {
                        DefaultImage.PostImage item = new DefaultImage.PostImage();
                        item.postDescription = pii.getPropertyAsString("DESCRIPTION");
                        item.postImage = Base64.decode(pii.getPropertyAsString("PHOTO"), Base64.NO_WRAP);
                        items.add(item);
                    } catch (Exception e) {

                    }
                }
            }
            return items;
        }
    }

    /**
     * Attaches a new adapter, which reads count and thumbnails each time it draws; call it only
     * after both are filled.
     */
    private void setThumbnailsGrid() {
        GridView imagegrid = (GridView) findViewById(R.id.imgJobGrid);
        imagePrevAdapter = new ImagePrevAdapter();
        imagegrid.setAdapter(imagePrevAdapter);



    }

    /**
     * Grid adapter over the shared thumbnails list. Each position serves as both item and id, and
     * the activity's count field sets its size.
     */
    public class ImagePrevAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public int getCount() {
            return count;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public ImagePrevAdapter() {
            mInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Inflates a cell only when no recycled one is given. Each bind sets the image view's id
         * to the position, so the click handler, attached once per cell, can read which thumbnail
         * the cell now shows.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ImagePrevHolder holder;
            if (convertView == null) {
                holder = new ImagePrevHolder();
                convertView = mInflater.inflate(R.layout.thumbnail_image, null);
                holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImagePrev);

                // If the inflated layout supplies a drawable, its bitmap is recycled; the cast
                // requires it to be a BitmapDrawable.
                Drawable toRecycle = holder.imageview.getDrawable();
                if(toRecycle != null) {
                    ((BitmapDrawable) holder.imageview.getDrawable()).getBitmap().recycle();
                }


                holder.imageview.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Reads the position from the view id at click time, since a recycled cell
                        // may now show a different thumbnail than when the listener was set.
                        final int clickedPosition = v.getId();
                        imgBigView.setImageBitmap(thumbnails.get(clickedPosition));
                        setImageHeight(thumbnails.get(clickedPosition));
                        // Replaces the large view's listener so the image viewer opens at the
                        // tapped image.
                        imgBigView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.showPostImages(activity, Integer.parseInt(postID), MyEnums.ItemCategoy.Job.getValue(), clickedPosition);
                            }
                        });

                    }
                });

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
     * Acts only on RESULT_OK, by request code. 120 replaces the comment list with the Comments
     * extra and confirms, 125 confirms a sent report, and 140 or 150 reload the whole job through
     * initiate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 120){

                ArrayList<Comment> listItems = data.getParcelableArrayListExtra("Comments");

                // The returned list replaces the shown comments rather than adding to them, and it
                // is shown as given, without the date reformatting done on the first load.
                CustomCommentListSimple adapter = new CustomCommentListSimple(this, listItems.toArray(new Comment[listItems.size()]));
                list.setAdapter(adapter);

                Util.getListViewSize(list);
                findViewById(R.id.layoutComment).setVisibility(View.VISIBLE);

                Util.showMessageDialog(activity, "",
                        getResources().getString(R.string.comment_added), MessageFragment.IconType.Blue);
            }
            else if (requestCode == 125){
                Util.showMessageDialog(activity, "",
                        getResources().getString(R.string.report_sent), MessageFragment.IconType.Blue);
            }
            else if (requestCode == 140){

                initiate();
            }
            else if (requestCode == 150){
                initiate();
            }
        }
    }

    /**
     * Required by ItemActionFragment.IItemAction; the activity does nothing here.
     */
    @Override
    public void ItemctionDialogCallBack() {
    }

    /**
     * Re-reads each static label from resources after GetJob sets the app language to the job's,
     * and applies the given direction to the main scroll view's layout.
     */
    public void setLanguageTextAndDirection(int direction){

        ScrollView mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);
        mainScrollView.setLayoutDirection(direction);

        TextView txtJobEmplymentType = (TextView) findViewById(R.id.txtJobEmplymentType);
        txtJobEmplymentType.setText(getResources().getString(R.string.employment_type));
        TextView txtJobCompensation = (TextView) findViewById(R.id.txtJobCompensation);
        txtJobCompensation.setText(getResources().getString(R.string.job_compensation));

        TextView txtContactLabel = (TextView) findViewById(R.id.txtContactLabel);
        txtContactLabel.setText(getResources().getString(R.string.contact_number));

        TextView txtEmailLabel = (TextView) findViewById(R.id.txtEmailLabel);
        txtEmailLabel.setText(getResources().getString(R.string.email));

        TextView txtJobWebsite = (TextView) findViewById(R.id.txtJobWebsite);
        txtJobWebsite.setText(getResources().getString(R.string.website));

        TextView txtAddressLabel = (TextView) findViewById(R.id.txtAddressLabel);
        txtAddressLabel.setText(getResources().getString(R.string.address));

        TextView txtComment = (TextView) findViewById(R.id.txtComment);
        txtComment.setText(getResources().getString(R.string.comments));

    }
    /**
     * Hides any keyboard left open when the user comes back to the page.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Util.hideSoftKeyboard(this);
    }

    /**
     * Stores a flag in the saved state. When the system later restores this activity from saved
     * state, onRestoreInstanceState restarts the whole application instead of rebuilding the page.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putInt("destroyed" , 1);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Util.restartApplication(this);
    }



}

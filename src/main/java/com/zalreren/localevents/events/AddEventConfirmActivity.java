/*
 * Shows a read-only preview of an event passed in the "postBundle" extra and, once the user
 * confirms, either sends it to the events SOAP service or stores it locally as pending. onCreate
 * copies the bundle into fields, fills the labels and the thumbnail grid, and starts an Open Graph
 * lookup for links in the body. submitEvent later reads those same fields and the on-screen label
 * texts to build an Event with two HTML bodies. AsyncAddEvent posts it behind a wait screen and
 * closes the activity through returnPostOk or returnPostError. The openGraph object and the
 * session's hash time stamp are shared between these background calls.
 */
package com.zalreren.localevents.events;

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
import android.widget.TableRow;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationEvent;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.Event;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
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
import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Fields are package-private and are read by the inner AsyncAddEvent and ImagePrevAdapter, which
 * run after onCreate and rely on the values it set.
 */
public class AddEventConfirmActivity extends Activity {
	
	/**
	 * Alias for the outer instance, used as a Context inside listeners and inner classes, where
	 * this would mean the inner object.
	 */
	Activity activity = this;
	
	/**
	 * Parallel lists from the bundle: entry i of PicsDesc describes the picture whose URI string
	 * is entry i of PicsPath. doInBackground reads descriptions at the same index as the images.
	 */
	private ArrayList<String> PicsPath, PicsDesc;
	/**
	 * Location of the event itself, or null when the bundle sent "-1" for both coordinates; null
	 * makes submitEvent skip the network call.
	 */
	LocationFinder postLocation;
	/**
	 * mainImageIndex points into PicsPath, category indexes R.array.event_category, and languageId
	 * is parsed from R.array.languages_index.
	 */
	int mainImageIndex = 0, category = 0,languageId = 0;
	ImagePrevAdapter imagePrevAdapter;
	/**
	 * Every value defaults to an empty string, so the later trim checks and HTML building work
	 * when a value is absent. In this class tag is only set here, so it is sent as empty.
	 */
	String price ="", body="", subject="", tel="", email="", website="", tag="", ref_id = "", post_counter = "",startDate = "",endDate = "",startTime = "",endTime = "";
    TextView txtStartDate,txtEndDate,txtTime,txtCategory,txtAddress,txtAddressLabel,txtStartDateLabel,txtEndDateLabel,txtTimeLabel,txtWebsite,txtEmail,txtTel,txtPrice,txtWebsiteLabel,txtTelLabel,txtEmailLabel,txtPriceLabel;
    /**
     * Number of thumbnails the grid adapter reports; it stays 0 when there are no pictures.
     */
    int count = 0;
    /**
     * Compressed previews kept in PicsPath order, so grid position i shows picture i.
     */
    ArrayList<Bitmap> thumbnails;
    MyApplication appSession;
    /**
     * Font sizes keyed by FontSizes.names and read in setFontSize. Each key used there must hold
     * an Integer, or the int cast fails.
     */
    Hashtable sizes;
    
    /**
     * Filled by the AsyncOpenGraph task started in onCreate. doInBackground sends its getIdList()
     * as pOpenGraphIds, so the request carries whatever that task has stored by then.
     */
    OpenGraph openGraph = new OpenGraph();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_event_confirm);
		
		// The session is needed before setFontSize and submitEvent, which read font sizes, login
		// details and the key from it.
		appSession = ((MyApplication)getApplication());
        sizes = appSession.getFontSizes();
        
        // Finder for the current location. It is replaced when the bundle is present, so it stays
        // in use only when the extra is missing.
        postLocation = new LocationFinder(this);
		
		txtAddress = (TextView)findViewById(R.id.txtEventAddress);
		txtEndDate = (TextView)findViewById(R.id.txtEndDate);
		txtTel = (TextView)findViewById(R.id.txtEventTel);
		txtEmail = (TextView)findViewById(R.id.txtEventEmail);
		txtWebsite = (TextView)findViewById(R.id.txtEventWebsite);
		txtPrice = (TextView)findViewById(R.id.txtEventPrice);
		txtStartDate = (TextView)findViewById(R.id.txtStartDate);
		txtTime = (TextView)findViewById(R.id.txtTime);
		txtCategory = (TextView)findViewById(R.id.txtCategory);
		
		txtAddressLabel = (TextView)findViewById(R.id.txtEventAddressLabel);
		txtStartDateLabel = (TextView)findViewById(R.id.txtStartDateLabel);
		txtEndDateLabel = (TextView)findViewById(R.id.txtEndDateLabel);
		txtTimeLabel = (TextView)findViewById(R.id.txtTimeLabel);
		txtWebsiteLabel = (TextView)findViewById(R.id.txtEventWebsiteLabel);
		txtTelLabel = (TextView)findViewById(R.id.txtEventTelLabel);
		txtEmailLabel = (TextView)findViewById(R.id.txtEventEmailLabel);
		txtPriceLabel = (TextView)findViewById(R.id.txtPriceLabel);
		
		// get bundle data
		Bundle extra = getIntent().getExtras();
		if(extra != null && extra.get("postBundle")!= null){
			Bundle bundle = (Bundle) extra.get("postBundle");
			// Each text key read here must exist in the bundle, because calling toString on a
			// missing CharSequence throws.
			ref_id = bundle.getCharSequence("ref_id").toString();
			body = bundle.getCharSequence("body").toString();
			subject = bundle.getCharSequence("subject").toString();
			tel = bundle.getCharSequence("tel").toString();
			email = bundle.getCharSequence("email").toString();
			// The website is normalised by Helper.FormatUrl, and that form is both shown and sent.
			website = Helper.FormatUrl(bundle.getCharSequence("website").toString());
			price = bundle.getCharSequence("price").toString();
			category = bundle.getInt("category");
			post_counter = bundle.getString("post_counter");
			
            // An empty or whitespace-only price hides the whole price row.
            if (price.trim().length() == 0) {
                TableRow trPrice = (TableRow) findViewById(R.id.trPrice);
                trPrice.setVisibility(View.GONE);
            }
            


			int langPos = bundle.getInt("languagePos");
			// langPos is a position in the language list. The matching entry of
			// R.array.languages_index is parsed as the numeric languageId sent as pLangID; for
			// example, position 2 reads the third entry.
			languageId = Integer.parseInt(this.getResources().getStringArray(R.array.languages_index)[langPos]);


			// Only the pair "-1","-1" means no location. Any other pair, even one with a single
			// "-1", is parsed as coordinates.
			if("-1".equals(bundle.getCharSequence("lat").toString()) && "-1".equals(bundle.getCharSequence("lng").toString())){
				postLocation = null;
			}else{
				postLocation = new LocationFinder(this,Double.parseDouble(bundle.getCharSequence("lat").toString()),Double.parseDouble(bundle.getCharSequence("lng").toString()));
				// The user-confirmed address is stored on the location, so it is preferred for
				// display and sent as pDisplayAdd.
				postLocation.getLocationInfo().setUserConfirmedAddress(bundle.getCharSequence("address").toString());
			}

			startDate = bundle.getCharSequence("startDate").toString();
			endDate = bundle.getCharSequence("endDate").toString();
			startTime = bundle.getCharSequence("startTime").toString();
			endTime = bundle.getCharSequence("endTime").toString();
            // An end time without a start time is dropped, so neither the time row nor pEndTime
            // ever carries an end time on its own.
            if(startTime.trim().length() == 0 )
                endTime ="";
			
			mainImageIndex = bundle.getInt("mainImageIndex");
			
			PicsPath = bundle.getStringArrayList("picsPath");
			PicsDesc = bundle.getStringArrayList("picsDesc");
			GridView imgPostGrid = (GridView) findViewById(R.id.imgPostGrid);
			// picsPath must be present. An empty list hides the grid and leaves count at 0.
			if(PicsPath.size() > 0){
				thumbnails = new ArrayList<Bitmap>();
				for(int i = 0; i < PicsPath.size(); i++){					
					// Each URI is rotated and then compressed. submitEvent repeats this work for
					// the upload instead of reusing these thumbnails.
					Bitmap compressedImage = Util.getCompressedBitmap(Util.RotateImage(getContentResolver(), Uri.parse(PicsPath.get(i))));
					thumbnails.add(compressedImage);	
				}
				// count is set before the adapter is attached, so getCount reports every
				// thumbnail.
				count = PicsPath.size();
				setThumbnailsGrid();
				imgPostGrid.setVisibility(View.VISIBLE);
			}else{
				imgPostGrid.setVisibility(View.GONE);
			}
        }else{
        	// finish() only marks the activity to close. The rest of onCreate still runs, using
        	// the empty defaults.
        	finish();
        }
		
		// OG
		List<String> pUrls = Helper.getUrlsFromBody(body);
		// Links found in the body start an Open Graph lookup that fills the OGContent WebView and
		// the shared openGraph. Without links nothing is fetched, and the id list sent later comes
		// from an untouched OpenGraph.
		if(pUrls.size() > 0){
			String[] allParams = Helper.setLogParameters(activity,new String[]{""+MyEnums.ItemCategoy.Events.getValue()});
			WebView OGContent = (WebView)findViewById(R.id.OGContent);
			OpenGraph.AsyncOpenGraph asyncCall = new OpenGraph.AsyncOpenGraph(this,openGraph,OGContent,pUrls);
			asyncCall.execute(allParams);
		}
		
		TextView txtSubject = (TextView)findViewById(R.id.txtEventSubject);
		txtSubject.setText(subject);
		TextView txtBody = (TextView)findViewById(R.id.txtEventBody);
		txtBody.setText(body);
		txtTel.setText(tel);
		txtEmail.setText(email);
		txtWebsite.setText(website);
		txtPrice.setText(price);

        // Dates are converted from the bundle's string form by Util.getLocalDate for the default
        // locale. submitEvent later compares these displayed texts, not the raw strings.
        txtStartDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(startDate), Locale.getDefault()));
        txtEndDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(endDate), Locale.getDefault()));

        // When the start and end dates match (start trimmed, case ignored), the end-date row is
        // hidden and the start label becomes the plain date string.
        if (startDate.trim().compareToIgnoreCase(endDate) ==0){
            TableRow trEndDate = (TableRow) findViewById(R.id.trEndDate);
            TextView txtStartDateLabel = (TextView)findViewById(R.id.txtStartDateLabel);
            trEndDate.setVisibility(View.GONE);
            txtStartDateLabel.setText(getResources().getString(R.string.date));
        }

		// The user-confirmed address is shown first; if it is empty, the location's single-line
		// address is used. With no location, the layout's own address text stays.
		if(postLocation != null && postLocation.getLocationInfo().getUserConfirmedAddress().length()>0)
			txtAddress.setText(postLocation.getLocationInfo().getUserConfirmedAddress());
		else if(postLocation != null)
			txtAddress.setText(postLocation.getLocationInfo().getAddressSingleLine());

        if(startTime.trim().length() > 0) {
            
            // For Persian and Arabic locales the times go through Helper.toPersianNumber. With
            // start 10:30 and end 12:00 the text reads from: 10:30 to: 12:00, using the localized
            // from/to strings. With no end time only the from part appears.
            if ((Locale.getDefault().getLanguage().compareToIgnoreCase("fa") == 0) || (Locale.getDefault().getLanguage().compareToIgnoreCase("ar") == 0)) {
                if (endTime.trim().length() == 0)
                    txtTime.setText(getResources().getString(R.string.from) + ": " + Helper.toPersianNumber(startTime));
                else
                    txtTime.setText(getResources().getString(R.string.from) + ": " + Helper.toPersianNumber(startTime) + " " + getResources().getString(R.string.to) + ": " + Helper.toPersianNumber(endTime));
            } else {
                if (endTime.trim().length() == 0)
                    txtTime.setText(getResources().getString(R.string.from) + ": " + startTime);
                else
                    txtTime.setText(getResources().getString(R.string.from) + ": " + startTime + " " + getResources().getString(R.string.to) + ": " + endTime);
            }
        }else{
            // With no start time the time row is hidden, and submitEvent also leaves the time row
            // out of both HTML bodies.
            TableRow trTime = (TableRow) findViewById(R.id.trTime);
            trTime.setVisibility(View.GONE);
        }
		
		// category must be a valid index into R.array.event_category.
		txtCategory.setText(this.getResources().getStringArray(R.array.event_category)[category]);
		
        // Listeners and font sizes come last because they use the views and the appSession set up
        // above.
        SetOnclickListeners();
        setFontSize();

		
	}
	
	/**
	 * Applies the session font sizes in dip: page_header for the title, text_larger for subject
	 * and body, and text for each label, value and content-report option. It uses the
	 * txtPriceLabel field assigned in onCreate, so it must run after those lookups.
	 */
	private void setFontSize(){
		
		TextView txtAddEventHeader = (TextView) findViewById(R.id.txtAddEventHeader);
		
		TextView txtEventSubject = (TextView) findViewById(R.id.txtEventSubject);
		TextView txtEventBody = (TextView) findViewById(R.id.txtEventBody);
		
		TextView txtEventTelLabel = (TextView) findViewById(R.id.txtEventTelLabel);
		TextView txtEventTel = (TextView) findViewById(R.id.txtEventTel);
		
		TextView txtEventEmailLabel = (TextView) findViewById(R.id.txtEventEmailLabel);
		TextView txtEventEmail = (TextView) findViewById(R.id.txtEventEmail);
		
		TextView txtEventWebsiteLabel = (TextView) findViewById(R.id.txtEventWebsiteLabel);
		TextView txtEventWebsite = (TextView) findViewById(R.id.txtEventWebsite);
	
		TextView txtEventPrice = (TextView) findViewById(R.id.txtEventPrice);
		
		TextView txtCategoryLabel = (TextView) findViewById(R.id.txtCategoryLabel);
		TextView txtCategory = (TextView) findViewById(R.id.txtCategory);
	
		TextView txtStartDateLabel = (TextView) findViewById(R.id.txtStartDateLabel);
		TextView txtStartDate = (TextView) findViewById(R.id.txtStartDate);
		
		TextView txtEndDateLabel = (TextView) findViewById(R.id.txtEndDateLabel);
		TextView txtEndDate = (TextView) findViewById(R.id.txtEndDate);
		
		TextView txtTimeLabel = (TextView) findViewById(R.id.txtTimeLabel);
		TextView txtTime = (TextView) findViewById(R.id.txtTime);

		TextView txtEventAddressLabel = (TextView) findViewById(R.id.txtEventAddressLabel);
		
		
		txtAddEventHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.page_header));
		
		txtEventSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text_larger));
		txtEventBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text_larger));
		
		txtEventTelLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
		txtEventTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
		
		txtEventEmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
		txtEventEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
		
		txtEventWebsiteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
		txtEventWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
	
		txtPriceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
		txtEventPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
		
		txtCategoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
		txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
	
		txtStartDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
		txtStartDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
		
		txtEndDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
		txtEndDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));


		txtEventAddressLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
		
		txtTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
	
		
		TextView txtContentOffense = (TextView)findViewById(R.id.txtContentOffense);
		TextView txtOffensive = (TextView)findViewById(R.id.txtOffensive);
		TextView txtPorno = (TextView)findViewById(R.id.txtPorno);
		TextView txtViolent = (TextView)findViewById(R.id.txtViolent);
        TextView txtWrongInfo = (TextView)findViewById(R.id.txtWrongInfo);
		
    	txtContentOffense.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
    	txtOffensive.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
    	txtPorno.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
    	txtViolent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
    	txtWrongInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sizes.get(FontSizes.names.text));
	}

    /**
     * Chooses the back arrow drawable by the resource layout direction: next_blue for
     * right-to-left, back_blue otherwise.
     */
    private void setDirectionAdjustment(){
        Configuration config = activity.getResources().getConfiguration();
        ImageView imgBack = (ImageView)findViewById(R.id.imgBack);

        if(config.getLayoutDirection()==View.LAYOUT_DIRECTION_RTL)
            imgBack.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.next_blue));
        else
            imgBack.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue));
    }

	private void SetOnclickListeners(){
        // The arrow drawable is set before the click handlers are attached.
        setDirectionAdjustment();

		// back button
        final RelativeLayout layoutCircleBack = (RelativeLayout) findViewById(R.id.layoutCircleBack);
        layoutCircleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
				// Back returns RESULT_CANCELED with ERROR "cancel", so the caller can tell a user
				// cancel apart from a failed post.
				Intent intent = new Intent();
				intent.putExtra("ERROR", "cancel");
				setResult(RESULT_CANCELED,intent);
				finish();

                Util.animPage(activity);
            }
            });

        final RelativeLayout layoutCircleSubmit = (RelativeLayout) findViewById(R.id.layoutCircleSubmit);
        layoutCircleSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

 		        // check if user login
		        if(!appSession.isLoggedIn())
		        {
		        	// A logged-out user only sees the invalid-user error, and the submit button
		        	// stays visible.
		        	ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_E01_USER_INVALID.toString());
		        }else{
                    // The submit button is hidden before posting so a second tap cannot start
                    // another submit. Nothing in this class makes it visible again.
                    layoutCircleSubmit.setVisibility(View.GONE);
		        	submitEvent();
		        }
            }
        });

        }
	
	/**
	 * Attaches the adapter, which reads count and thumbnails. It is called only after both are
	 * set.
	 */
	private void setThumbnailsGrid(){
		GridView imgPostGrid = (GridView) findViewById(R.id.imgPostGrid);
		imagePrevAdapter = new ImagePrevAdapter();		
		imgPostGrid.setAdapter(imagePrevAdapter);
	}
	
	/**
	 * Copies the fields into an Event, compresses the pictures again, and adds the login details.
	 * When the event has a location, it also adds the device's current location as log data. It
	 * then builds two HTML summaries from the on-screen texts and either stores the event locally
	 * or starts AsyncAddEvent.
	 */
	private void submitEvent()
	{
		Event eventInfo = new Event();
		
		eventInfo.setSubject(subject);
		eventInfo.setBody(body);
		eventInfo.setTel(tel);
		eventInfo.setEmail(email);
		eventInfo.setWebsite(website);
		eventInfo.setTag(tag);
		eventInfo.setCategoryID(category);
		eventInfo.setPrice(price);
		eventInfo.setLanguageID(languageId);

		eventInfo.setPostCounter(post_counter);
		eventInfo.setStartDate(startDate);
		eventInfo.setEndDate(endDate);
		eventInfo.setStartTime(startTime);
		eventInfo.setEndTime(endTime);
		

		// set the pics
		eventInfo.setImagesPath(PicsPath.toArray(new String[PicsPath.size()]));	
		
		// Images are read again from their URIs and compressed. bb keeps PicsPath order, so
		// mainImageIndex and the descriptions line up with it.
		Bitmap[] bb = new Bitmap[PicsPath.size()]; 
		for(int i = 0; i < bb.length; i++){	
			Bitmap compressedImage = Util.getCompressedBitmap(Util.RotateImage(getContentResolver(), Uri.parse(PicsPath.get(i))));
			bb[i] = compressedImage;
		}
		eventInfo.setBitmapImages(bb);
		
		eventInfo.setImagesDesc(PicsDesc.toArray(new String[PicsDesc.size()]));
		eventInfo.setMainImage(mainImageIndex);
		
		// set the login and location details
		eventInfo.setLoginEmail(appSession.getUser_2().getEmail());
		eventInfo.setLoginGuid(appSession.getUser_2().getGuid());
		eventInfo.setLogMachineKey(appSession.getKey());
		// Log location is collected only when the event has a location, which is also the only
		// case that reaches the server.
		if(postLocation != null){
			eventInfo.setEventLocation(postLocation.getLocationInfo());
			
			String _currCountry = "";
			String _currState1 = "";
			String _currState2 = "";
			String _currCity = "";
			String _currSubLocality = "";
			String _currFeatureName = "";
			String _currPremises = "";
			String _currSubAdmin = "";
			String _currStreet = "";
			String _currSubStreet = "";
			String _currZipCode = "";
			LocationInfo userCurrPosInfo;
			// A separate finder for where the device is now. Its values go into the Log fields,
			// while the event's own place stays in the event location.
			LocationFinder currLocation = new LocationFinder(activity);// user current location

			userCurrPosInfo = currLocation.getLocationInfo();

			// -- save the current user sub locality with its non-empty levels 1 to 5
			_currSubLocality+= userCurrPosInfo.getSubLocality();
			_currSubLocality+= userCurrPosInfo.getSubLocalityLevel1().trim().length() == 0 ? "" : ", " + userCurrPosInfo.getSubLocalityLevel1().trim();
			_currSubLocality+= userCurrPosInfo.getSubLocalityLevel2().trim().length() == 0 ? "" : ", " + userCurrPosInfo.getSubLocalityLevel2().trim();
			_currSubLocality+= userCurrPosInfo.getSubLocalityLevel3().trim().length() == 0 ? "" : ", " + userCurrPosInfo.getSubLocalityLevel3().trim();
			_currSubLocality+= userCurrPosInfo.getSubLocalityLevel4().trim().length() == 0 ? "" : ", " + userCurrPosInfo.getSubLocalityLevel4().trim();
			_currSubLocality+= userCurrPosInfo.getSubLocalityLevel5().trim().length() == 0 ? "" : ", " + userCurrPosInfo.getSubLocalityLevel5().trim();

			// -- save the current user administrative level 1 with the non-empty levels 2 to 5
			_currState1+= userCurrPosInfo.getAdministrativeAreaLevel1();
			_currState1+= userCurrPosInfo.getAdministrativeAreaLevel2().trim().length() == 0 ? "" : ", " + userCurrPosInfo.getAdministrativeAreaLevel2().trim();
			_currState1+= userCurrPosInfo.getAdministrativeAreaLevel3().trim().length() == 0 ? "" : ", " + userCurrPosInfo.getAdministrativeAreaLevel3().trim();
			_currState1+= userCurrPosInfo.getAdministrativeAreaLevel4().trim().length() == 0 ? "" : ", " + userCurrPosInfo.getAdministrativeAreaLevel4().trim();
			_currState1+= userCurrPosInfo.getAdministrativeAreaLevel5().trim().length() == 0 ? "" : ", " + userCurrPosInfo.getAdministrativeAreaLevel5().trim();
			
			_currCountry = userCurrPosInfo.getCountry();
			_currCity = userCurrPosInfo.getCity();
			_currState2 = userCurrPosInfo.getSubAdminArea();
			_currFeatureName = userCurrPosInfo.getFeatureName();
			_currPremises = userCurrPosInfo.getPremises();
			_currStreet = userCurrPosInfo.getThoroughfare();
			_currSubStreet = userCurrPosInfo.getSubThoroughfare();
			_currZipCode = userCurrPosInfo.getZipCode();

			
			eventInfo.setLogSubLocality(_currSubLocality);
			eventInfo.setLogProvince(_currState1);
			eventInfo.setLogCity(_currCity);
			eventInfo.setLogCountry(_currCountry);
			eventInfo.setLogFeatureName(_currFeatureName);
			eventInfo.setLogPremises(_currPremises);
			eventInfo.setLogSubAdminArea(_currState2);
			eventInfo.setLogSubThoroughfare(_currSubStreet);
			eventInfo.setLogThoroughfare(_currStreet);
			eventInfo.setLogPostalCode(_currZipCode);
			// Current coordinates are sent as text.
			eventInfo.setLogLat(""+userCurrPosInfo.getLatitude());
			eventInfo.setLogLng(""+userCurrPosInfo.getLongitude());
			eventInfo.setLogCountryCode(userCurrPosInfo.getCountryCode());
		}
		
		// set web hybrid body
		String direction = "";
		String float_side = "";

		// Right-to-left sessions render the tables as rtl with the price floated left;
		// left-to-right sessions float it right.
		if(appSession.getLangDirection() == View.LAYOUT_DIRECTION_RTL)
		{
			direction = "rtl";
			float_side = "left";
		}
		else
		{
			direction = "ltr";
			float_side = "right";
		}
		
		
		// Two-column table: the bold subject, then tel, email and website rows only when their
		// text is non-blank, one date row or separate start and end rows, an optional time row,
		// the address, and a last row with the category in green and the price in blue. Values
		// pass through htmlText, while labels and the category text are inserted as they are.
		eventInfo.setWHBody("<table style='font-size:"+ Helper._FONT_SIZE +"; width:100%; direction:"+ direction +";' cellpadding='0' cellspacing='1px'>" +
				"<tr><td colspan='2'><b>"+ htmlText(subject) +"</b><br>&nbsp;</td></tr>" +
				(txtTel.getText().toString().trim().length() == 0 ? "" : "<tr><td style='white-space: nowrap;' valign='top'>"+ txtTelLabel.getText() +"</td><td>"+ htmlText(txtTel.getText()) +"</td></tr>") +
				(txtEmail.getText().toString().trim().length() == 0 ? "" : "<tr><td style='white-space: nowrap;' valign='top'>"+ txtEmailLabel.getText() +"</td><td>"+ htmlText(txtEmail.getText()) +"</td></tr>") +
				(txtWebsite.getText().toString().trim().length() == 0 ? "" : "<tr><td  style='white-space: nowrap;' valign='top'>"+ txtWebsiteLabel.getText() +"</td><td>"+ htmlText(txtWebsite.getText()) +"</td></tr>") +
                 (txtStartDate.getText().toString().trim().compareToIgnoreCase(txtEndDate.getText().toString().trim()) == 0 ? "<tr><td  style='white-space: nowrap;'>"+ getResources().getString(R.string.date) +"</td><td>"+  htmlText(txtStartDate.getText())+"</td></tr>" : "<tr><td  style='white-space: nowrap;'>"+ txtStartDateLabel.getText() +"</td><td>"+  htmlText(txtStartDate.getText())+"</td></tr>"+
                "<tr><td  style='white-space: nowrap;'>"+ txtEndDateLabel.getText() +"</td><td>"+  htmlText(txtEndDate.getText())+"</td></tr>") +
                (startTime.trim().length() == 0 ? "" : "<tr><td  style='white-space: nowrap;'>"+ txtTimeLabel.getText() +"</td><td>"+  htmlText(txtTime.getText())+"</td></tr>") +
				"<tr><td valign='top'  style='white-space: nowrap;'>"+ txtAddressLabel.getText() +"</td><td  style='font-size:10px;'>"+ htmlText(txtAddress.getText()) +"</td></tr>" +
				"<tr><td colspan='2' >"+
                    "<font color='" + Helper.GREEN_COLOR + "'>" + txtCategory.getText() +
                    (price.trim().length() == 0 ? "" : "</font><font color='" + Helper.BLUE_COLOR + "' style='float:" + float_side + ";'> " + htmlText(price) + "</font>")+                    
	                "</td></tr>" +
			"</table>");
		
		// Same layout as the WH body, but without the subject, with a ':' column between label and
		// value, and with the price label written before the price.
		eventInfo.setWebBody("<table style='font-size:"+ Helper._FONT_SIZE +"; width:100%; direction:"+ direction +";' cellpadding='0' cellspacing='2px'>" +
				(txtTel.getText().toString().trim().length() == 0 ? "" : "<tr><td style='white-space: nowrap;' valign='top'>"+ txtTelLabel.getText() +"</td><td width='15px'>:</td><td>"+ htmlText(txtTel.getText()) +"</td></tr>") +
				(txtEmail.getText().toString().trim().length() == 0 ? "" : "<tr><td style='white-space: nowrap;' valign='top'>"+ txtEmailLabel.getText() +"</td><td width='15px'>:</td><td>"+ htmlText(txtEmail.getText()) +"</td></tr>") +
				(txtWebsite.getText().toString().trim().length() == 0 ? "" : "<tr><td  style='white-space: nowrap;' valign='top'>"+ txtWebsiteLabel.getText() +"</td><td >:</td><td>"+ htmlText(txtWebsite.getText()) +"</td></tr>") +
                (txtStartDate.getText().toString().trim().compareToIgnoreCase(txtEndDate.getText().toString().trim()) == 0 ? "<tr><td  style='white-space: nowrap;'>"+ getResources().getString(R.string.date) +"</td><td>"+  htmlText(txtStartDate.getText())+"</td></tr>" : "<tr><td  style='white-space: nowrap;'>"+ txtStartDateLabel.getText() +"</td><td >:</td><td>"+  htmlText(txtStartDate.getText())+"</td></tr>"+
                "<tr><td  style='white-space: nowrap;'>"+ txtEndDateLabel.getText() +"</td><td >:</td><td>"+  htmlText(txtEndDate.getText())+"</td></tr>") +
                (startTime.trim().length() == 0 ? "" : "<tr><td  style='white-space: nowrap;'>"+ txtTimeLabel.getText() +"</td><td >:</td><td>"+  htmlText(txtTime.getText())+"</td></tr>") +
                "<tr><td valign='top'  style='white-space: nowrap;'>"+ txtAddressLabel.getText() +"</td><td valign='top'>:</td><td  style='font-size:10px;'>"+ htmlText(txtAddress.getText()) +"</td></tr>" +
				"<tr><td colspan='3' style='white-space: nowrap;'>"+
                    "<font color='" + Helper.GREEN_COLOR + "'>" + txtCategory.getText() + "</font>" +
                    (price.trim().length() == 0 ? "" : "<font color='" + Helper.BLUE_COLOR + "' style='float:" + float_side + ";'> " + txtPriceLabel.getText() +": " + htmlText(price) + "</font>")+                 
	               "</td></tr>" +
						"</table>");

		// Without a location, only a new event is saved as pending and reported as
		// ZALREREN_ERROR_POST_EVENTS. An update saves nothing and returns an empty ERROR.
		if(postLocation == null)
		{
			String err = "";
			
			// only a new event (not an update of an existing one) is stored as pending
			if(ref_id.trim().length() == 0)
			{
				// Only here, with no location and a new event, is a pending copy stored locally.
				DBOperationEvent db = new DBOperationEvent(activity);
				db.addPendingEvent(eventInfo);
				err = Helper.ErrorCodes.ZALREREN_ERROR_POST_EVENTS.toString();
			}
			
			Intent intent = new Intent();
			intent.putExtra("ERROR", err);
			// The caller always gets RESULT_CANCELED on this path; err is empty for an edited
			// event.
			setResult(RESULT_CANCELED,intent);
			finish();
		}
		else
		{
			// With a location the post runs in the background, and the activity closes from
			// onPostExecute.
			AsyncAddEvent addEvent = new AsyncAddEvent();			
			addEvent.execute(eventInfo);
		}
		
	}
	
	/**
	 * Posts the Event as one addEventPost SOAP call. onPreExecute opens WaitActivity with request
	 * code 10, doInBackground sends the request and returns {success flag, error text}, and
	 * onPostExecute closes the wait screen and turns that pair into a result for the caller.
	 */
	private class AsyncAddEvent extends AsyncTask<Event, Integer, Object[]>{
		 
		/**
		 * Application context, set in onPreExecute.
		 */
		Context context;
		/**
		 * Row id returned by the pending store when the call fails.
		 */
		long tempNewsID = 0;
		/**
		 * Wait screen shown during the call. Request code 10 links the startActivityForResult call
		 * in onPreExecute to finishActivity in onPostExecute.
		 */
		Intent loadPage = new Intent(AddEventConfirmActivity.this, WaitActivity.class);
		DBOperationEvent db;

	    @Override
		protected void onCancelled() {
			super.onCancelled();
		}
	    
	    @Override
	    protected void onPostExecute(Object[] result) {
	        
	    	// Closes the wait screen opened with request code 10.
	    	finishActivity(10);
	        
	        try
	        {
	        	 if(result != null && result[0] != null && (boolean)result[0] == true ){
		        	// On success of an edit (ref_id set), the stored copy of the item is removed
		        	// through Helper.dbRemoveItem before RESULT_OK is returned.
		        	if(ref_id.trim().length() > 0)
						Helper.dbRemoveItem(activity, (Integer.parseInt(ref_id)), MyEnums.ItemCategoy.Events.getValue());
					
					returnPostOk();
		        }else{	        	
		        	 String err = "";
		        	 
		        	 // Error text is matched by substring. For a hash error, the server time stamp
		        	 // is taken from the text into the session and the hash error is shown. err
		        	 // stays empty, so the caller receives an empty ERROR.
		        	 if(result != null && result[0] != null && result[1].toString().contains(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())){
		        		 // update time stamp with last
			        	   String timeStamp = Helper.getTimeStampFromError(result[1].toString().trim());
			        	   appSession.setHashTimeStamp(timeStamp);
			        	   Log.e("Time Stamp [Error - AsyncAddEvent]",timeStamp);
			        	   // fetch error message
			        	   ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()); 
	        		 }else if(result != null && result[0] != null&& result[1].toString().contains(Helper.ErrorCodes.ZALREREN_E01_USER_INVALID.toString()))
	        		 {
	        			 // An invalid user is passed back to the caller as its error code.
	        			 err = Helper.ErrorCodes.ZALREREN_E01_USER_INVALID.toString();
	        		 }
		        	 else if(result != null && result[0] != null && result[1].toString().contains(Helper.ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString()))
		        	 {
		            	// A duplicate post also removes a stored edited item; for this case
		            	// doInBackground saved no pending copy.
		            	if(ref_id.trim().length() > 0)
		    				Helper.dbRemoveItem(activity, (Integer.parseInt(ref_id)), MyEnums.ItemCategoy.Events.getValue());
		        		 err = Helper.ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString();
		        	 }
		        	 else
		        	 {
		        		 // Any other failure becomes the post-events error, including {false, ""}
		        		 // from a Message other than "1" or from a caught exception.
		        		 err = Helper.ErrorCodes.ZALREREN_ERROR_POST_EVENTS.toString();
		        	 }
		           
	        		returnPostError(err);	
		        }
	        }
	        catch(Exception ex)
	        {
	        	// any failure here is reported as a post error
	        	returnPostError(Helper.ErrorCodes.ZALREREN_ERROR_POST_EVENTS.toString());
	        }
	    }

	    @Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the wait screen is up before the
			// request starts.
			context = getApplicationContext();
			startActivityForResult(loadPage,10);
            Util.animPage(activity);
	    }

		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	 
		@Override
		protected Object[] doInBackground(Event... event) {
			// 0 : is added correctly or not -- 1 : error
			Object[] callbackResult = {false,""};
			
			// If an exception is thrown before the response is read, the initial {false, ""} is
			// returned.
			try{

				 //Create request
				 SoapCall call = new SoapCall("addEventPost",Helper.URL_EVENTS,activity.getBaseContext());
				 SoapObject request = call.GetSoapObject();
				 
				//add required params
	             request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(),Cryptography.getMessage(new String[]{appSession.getUser_2().getEmail(),appSession.getUser_2().getGuid(),appSession.getHashTimeStamp()})));
				 request.addProperty("pPostCounter", event[0].getPostCounter());
				 request.addProperty("pSubject", event[0].getSubject());
				 request.addProperty("pBody",  event[0].getBody());
				 request.addProperty("pWHBody",  event[0].getWHBody());
				 request.addProperty("pWebBody",  event[0].getWebBody());
				 // Numeric values such as category and language are sent as strings.
				 request.addProperty("pCategoryID",  ""+event[0].getCategoryID());
				 request.addProperty("pPrice",  event[0].getPrice());
				 
				 request.addProperty("pTel",  event[0].getTel());
				 request.addProperty("pEmail",  event[0].getEmail());				 
				 request.addProperty("pWebsite",  event[0].getWebsite());
				 request.addProperty("pEventStartDate",  event[0].getStartDate());
				 request.addProperty("pEventEndDate",  event[0].getEndDate());
				 request.addProperty("pStartTime",  event[0].getStartTime());
				 request.addProperty("pEndTime",  event[0].getEndTime());
				 
				 request.addProperty("pLangID", "" + event[0].getLanguageID());
				 request.addProperty("pTag",  event[0].getTag());
				 
				 // location params
				 request.addProperty("pCountryCode",  event[0].getEventLocation().getCountryCode());
				 request.addProperty("pAdministrativeAreaLevel1",  event[0].getEventLocation().getAdministrativeAreaLevel1());
				 request.addProperty("pAdministrativeAreaLevel2",  event[0].getEventLocation().getAdministrativeAreaLevel2());
				 request.addProperty("pAdministrativeAreaLevel3",  event[0].getEventLocation().getAdministrativeAreaLevel3());
				 request.addProperty("pAdministrativeAreaLevel4",  event[0].getEventLocation().getAdministrativeAreaLevel4());
				 request.addProperty("pAdministrativeAreaLevel5",  event[0].getEventLocation().getAdministrativeAreaLevel5());
				 
                 request.addProperty("pNeighborhood",  event[0].getEventLocation().getNeighborhood());
                 request.addProperty("pCity",  event[0].getEventLocation().getCity());
                 request.addProperty("pWard",  event[0].getEventLocation().getWard());
                 
				 request.addProperty("pSubLocality",  event[0].getEventLocation().getSubLocality());
				 request.addProperty("pSublocalityLevel1",  event[0].getEventLocation().getSubLocalityLevel1());
				 request.addProperty("pSublocalityLevel2",  event[0].getEventLocation().getSubLocalityLevel2());
				 request.addProperty("pSublocalityLevel3",  event[0].getEventLocation().getSubLocalityLevel3());
				 request.addProperty("pSublocalityLevel4",  event[0].getEventLocation().getSubLocalityLevel4());
				 request.addProperty("pSublocalityLevel5",  event[0].getEventLocation().getSubLocalityLevel5());
				 
				 request.addProperty("pPostalCode",  event[0].getEventLocation().getZipCode());
				 request.addProperty("pDisplayAdd",  event[0].getEventLocation().getUserConfirmedAddress());
				 request.addProperty("pLongitude", "" +  event[0].getEventLocation().getLongitude());				 
				 request.addProperty("pLatitude", "" + event[0].getEventLocation().getLatitude());
				 
				 // set Images
		    	String[] imagesBase64 = event[0].getImagesBase64();
		    	String[] imageDesc = event[0].getImagesDesc();
				// Image strings and their descriptions are sent as two parallel SoapArray
				// properties. imageDesc must have at least as many entries as imagesBase64,
				// because it is read at the same index. With no images, both properties are sent
				// as empty strings.
				if(imagesBase64 == null || imagesBase64.length == 0){
					request.addProperty("pImages", "");
					request.addProperty("pImagesDesc", "");
		    	}else{
			    	SoapArray myImageArray = new SoapArray();
			    	SoapArray myImageDescArray = new SoapArray();
		            for(int i=0; i< imagesBase64.length; i++ ){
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
				
				// add the open graph params				
				SoapArray myParamArray = new SoapArray();
				SoapArray myParamValArray = new SoapArray();
		    	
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
		    	 
		    	 // Index of the main image within the images sent above.
		    	 request.addProperty("pMainImageIndex",  ""+event[0].getMainImage());
		    	 
				 // add log params
				 request.addProperty("pUsername",  event[0].getLoginEmail());
				 request.addProperty("pGuid",  event[0].getLoginGuid());
				 request.addProperty("pMachineKey",  event[0].getLogMachineKey());
				 request.addProperty("pLogCountry",  event[0].getLogCountry());
				 request.addProperty("pLogProvince",  event[0].getLogProvince());
				 request.addProperty("pLogCity",  event[0].getLogCity());
				 request.addProperty("pLogSubLocality",  event[0].getLogSubLocality());
				 request.addProperty("pLogFeatureName",  event[0].getLogFeatureName());
				 request.addProperty("pLogPremises",  event[0].getLogPremises());
				 request.addProperty("pLogSubAdminArea",  event[0].getLogSubAdminArea());
				 request.addProperty("pLogThoroughfare",  event[0].getLogThoroughfare());
				 request.addProperty("pLogSubThoroughfare",  event[0].getLogSubThoroughfare());
				 request.addProperty("pLogPostalCode",  event[0].getLogPostalCode());
				 request.addProperty("pLogLat",  event[0].getLogLat());
				 request.addProperty("pLogLng", event[0].getLogLng());
				 request.addProperty("pLogCountryCode",  event[0].getLogCountryCode());
				 
				 SoapCall.SoapResponse result = call.InvokeMethod(request);
				 
				 // A non-null response means the service answered. Its TimeStamp is stored for the
				 // next hash before success is judged.
				 if(result.response != null)
				 {
					 SoapObject response = (SoapObject) result.response; 
		        	 
					 appSession.setHashTimeStamp(response.getPrimitivePropertyAsString("TimeStamp"));
				     Log.e("Time Stamp [AsyncAddEvent]",response.getPrimitivePropertyAsString("TimeStamp"));
		        	 
					 // Only a Message of "1" (compared ignoring case) counts as success. Any other
					 // value gives {false, ""}, which onPostExecute reports as
					 // ZALREREN_ERROR_POST_EVENTS.
					 callbackResult[0] = response.getPrimitivePropertyAsString("Message").compareToIgnoreCase("1") == 0 ? true : false;
					 callbackResult[1] = "";
				 }
				 else
				 {
					 // For any failure other than a duplicate post, the event is kept as pending:
					 // a new row for a new event, or an update of row ref_id for an edit.
					 // tempNewsID receives the returned id.
					 if(!result.error.contains(Helper.ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString())){
						db = new DBOperationEvent(activity);
						
						if( ref_id.trim().length() == 0)
						{
							tempNewsID = db.addPendingEvent(event[0]);							
						}
						else 
						{
							event[0].setID(Integer.parseInt(ref_id));
							tempNewsID = db.updatePendingEvent(event[0]);
						}
						
						// The failure is written to the local error table only when the network
						// was available.
						if(result.isNetworkAvailable)
						{
				    		DBOperationAppError dbError = new DBOperationAppError(activity);
				    		dbError.addError("Confirm event - AsyncAddEvent[doInBackground]", result.error,event[0].getLogLat(),event[0].getLogLng());
						}
					 }
					 
					 callbackResult[0] = false;
					 // The error text is returned so onPostExecute can match the hash, user and
					 // duplicate codes.
					 callbackResult[1] = result.error;
				 }
			 }catch(Exception ex)
			 {
	    		// Exceptions are logged with their message and the log coordinates; the result
	    		// keeps whatever values it held when the exception was thrown.
	    		DBOperationAppError dbError = new DBOperationAppError(activity);
	    		dbError.addError("Confirm event - AsyncAddEvent[doInBackground]", ex.getMessage(),event[0].getLogLat(),event[0].getLogLng());
			 }
			
			return callbackResult;
		}
	
	}
	
	/**
	 * Returns RESULT_OK with the event's dates under START_DISPLAY_DATE and END_DISPLAY_DATE.
	 */
	private void returnPostOk()
	{
    	Intent intent = new Intent();
    	// The dates returned are the raw bundle strings, not the local forms shown on screen.
    	intent.putExtra("FINISH_OK", "OK");
    	intent.putExtra("START_DISPLAY_DATE", startDate);
    	intent.putExtra("END_DISPLAY_DATE", endDate);
		setResult(RESULT_OK,intent);
		finish();
	}
	
	/**
	 * Escapes <, >, &, and both quote marks for HTML. For example, "a<b" becomes "a&lt;b".
	 */
	private static String htmlText(CharSequence text){
		return TextUtils.htmlEncode(text.toString());
	}

	/**
	 * Returns RESULT_CANCELED with the given code under ERROR. An empty code comes from the hash
	 * case or from an edited event without a location.
	 */
	private void returnPostError(String err){
    	Intent intent = new Intent();
    	intent.putExtra("ERROR", err);
    	setResult(RESULT_CANCELED,intent);
    	finish();
	}
	
	/**
	 * Grid adapter over thumbnails. Positions run from 0 to count-1, and each item and item id is
	 * simply its position.
	 */
	public class ImagePrevAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		
		public ImagePrevAdapter() {
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImagePrevHolder holder;
			// Holder pattern: a new view is inflated and tagged with its holder, and a reused view
			// gets its holder back from the tag.
			if (convertView == null) {
				holder = new ImagePrevHolder();
				convertView = mInflater.inflate(R.layout.thumbnail_image, null);
					
				holder.imageview = (ImageView)convertView.findViewById(R.id.thumbImagePrev);
				
				// If the freshly inflated ImageView already holds a bitmap drawable, that bitmap
				// is recycled before a thumbnail replaces it.
				Drawable toRecycle = holder.imageview.getDrawable();
				if (toRecycle != null) 
					((BitmapDrawable)holder.imageview.getDrawable()).getBitmap().recycle();
							
				convertView.setTag(holder);
			} else {
				holder = (ImagePrevHolder) convertView.getTag();
			}

			// The ImageView id is set to the position, and the thumbnail is set on every call so a
			// reused view shows the right picture.
			holder.imageview.setId(position);
			holder.imageview.setImageBitmap(thumbnails.get(position));

			return convertView;
		}
	
	}
	
	/**
	 * Holds the ImageView of one grid cell.
	 */
	class ImagePrevHolder {
		ImageView imageview;
	}

	@Override
    protected void onRestart(){

        super.onRestart();
        // The soft keyboard is hidden when the user returns to this screen.
        Util.hideSoftKeyboard(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Only a destroyed flag is saved; none of the event fields are.
        savedInstanceState.putInt("destroyed", 1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        // Restoring saved state restarts the application through Util.restartApplication instead
        // of rebuilding this preview.
        Util.restartApplication(this);
    }
}

/*
 * Shows a promotion draft, received in the "postBundle" extra, as a read-only confirmation screen
 * and then submits it. onCreate copies the bundle into fields, decodes thumbnails, starts an Open
 * Graph fetch for URLs in the body and fills the text views. submitPromotion builds a Promotion
 * from those fields and from the rendered view text, including two HTML summaries. Without a
 * location the Promotion is saved locally as pending; with one, AsyncAddPromotion uploads it over
 * SOAP and stores it as pending if the call fails. The outcome goes back to the caller through
 * setResult, and the hash timestamp in appSession is refreshed from responses so that the next
 * request signs with it.
 */
package com.zalreren.localevents.promotion;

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
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationPromotion;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.OpenGraph.OpenGraph;
import com.zalreren.localevents.classes.Promotion;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.soap.SoapArray;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The caller receives RESULT_OK with FINISH_OK and the two display dates, or RESULT_CANCELED with
 * an ERROR code. That code is "cancel" from the back button, and an empty string when a pending
 * post without a location is submitted again or after a hash error.
 */
public class AddPromotionConfirmActivity extends Activity {

	/**
	 * Kept so that the anonymous listeners and the AsyncTask can reach the activity, because
	 * `this` inside them refers to the inner object.
	 */
	Activity activity = this;
	/**
	 * Null means the draft has no location, with lat and lng both "-1". That null decides in
	 * submitPromotion whether the post is uploaded or only saved as pending.
	 */
	LocationFinder postLocation;
	
	/**
	 * Position of the main picture within PicsPath; it is sent unchanged as pMainImageIndex.
	 */
	int mainImageIndex= 0;
	/**
	 * A position in the promotion_category arrays, not the server ID. submitPromotion maps it
	 * through promotion_category_index.
	 */
	int category = 0; 
	/**
	 * Resolved in onCreate from the bundle's languagePos through the languages_index resource
	 * array.
	 */
	int languageId = 0;
	/**
	 * 1 shows the address the user typed. Any other value replaces it with the finder's high-level
	 * address.
	 */
	int flagAddressVisible = 0;
	
	/**
	 * Built once in onCreate and read by position in the adapter. It stays null when the draft has
	 * no pictures, and the adapter is then never created.
	 */
	ArrayList<Bitmap> thumbnails;
	/**
	 * Content URI strings. They are decoded again in submitPromotion instead of reusing the
	 * thumbnails.
	 */
	private ArrayList<String> PicsPath;
	/**
	 * Parallel to PicsPath: the upload reads a description at each image index, so it needs at
	 * least as many entries as there are images.
	 */
	private ArrayList<String> PicsDesc;
	
	String price = "";
	String body = "";
	String subject = "";
	String tel = "";
	String email = "";
	String website = "";
	/**
	 * Display text for the discount, such as "10%" or "10% - 30%". The numeric bounds are kept
	 * separately in discount_from and discount_to.
	 */
	String discount = "";
	String discount_from = "";
	String discount_to = "";
	String tag = "";
	/**
	 * A non-empty value is the integer local ID of a pending post being resubmitted. It is removed
	 * from, or updated in, the pending store depending on the outcome.
	 */
	String ref_id = "";
	String post_counter = "";
	/**
	 * startDate and endDate hold the dates exactly as received and are uploaded unchanged. The two
	 * display dates are derived from them for the caller only.
	 */
	String startDate = "";
	String endDate = "";
	String startDisplayDate = "";
	String endDisplayDate = "";
	/**
	 * Number of pictures, returned by the adapter's getCount. It is set only after thumbnails is
	 * filled, so the two stay the same size.
	 */
	int count = 0;
	MyApplication appSession ; 
	TextView txtSubject;
	TextView txtBody;
	TextView txtTel ;
	TextView txtEmail;
	TextView txtWebsite;
	TextView txtDiscount;
	TextView txtPrice;
	TextView txtStartDate;
	TextView txtEndDate;
	TextView txtAddress;
	TextView txtCategory;
	
	//labels
	TextView txtTelLabel;
	TextView txtEmailLabel;
	TextView txtWebsiteLabel;
	TextView txtStartDateLabel;
	TextView txtEndDateLabel;
	TextView txtAddressLabel;
	TextView txtDiscountLabel;
	TextView txtPromotionPriceLabel;
	
	/**
	 * Maps FontSizes.names keys to Integer dip sizes. Reads cast to Integer, so a missing key
	 * would throw on unboxing.
	 */
	Hashtable sizes ;
	
	/**
	 * Filled asynchronously by AsyncOpenGraph. The upload reads getIdList() when it runs and sends
	 * whatever the object holds at that moment.
	 */
	OpenGraph openGraph = new OpenGraph();

	/**
	 * The order matters: views are looked up first, the bundle is parsed into fields, and only
	 * then are the texts set, font sizes applied and listeners attached. finish() does not return,
	 * so without postBundle the rest still runs with the empty defaults.
	 */
	@Override	
	protected void onCreate(Bundle savedInstanceState) {//****************************************************
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_promotion_confirm);
		
		appSession = (MyApplication) getApplication();
		sizes  = appSession.getFontSizes();
		// Instantiate the Location Finder Class 
		postLocation = new LocationFinder(this);
		
		
		txtSubject = (TextView)findViewById(R.id.txtPromotionSubject);
		txtBody = (TextView)findViewById(R.id.txtPromotionBody);
		txtTel = (TextView)findViewById(R.id.txtPromotionTel);
		txtEmail = (TextView)findViewById(R.id.txtPromotionEmail);
		txtWebsite = (TextView)findViewById(R.id.txtPromotionWebsite);
		txtDiscount = (TextView)findViewById(R.id.txtDiscount);
		txtPrice = (TextView)findViewById(R.id.txtPromotionPrice);
		txtStartDate = (TextView)findViewById(R.id.txtStartDate);
		txtEndDate = (TextView)findViewById(R.id.txtEndDate);
		
		txtAddress = (TextView)findViewById(R.id.txtPromotionAddress);
		txtCategory = (TextView)findViewById(R.id.txtCategory);
		//labels
		txtTelLabel = (TextView)findViewById(R.id.txtPromotionTelLabel);
		txtEmailLabel = (TextView)findViewById(R.id.txtPromotionEmailLabel);
		txtWebsiteLabel = (TextView)findViewById(R.id.txtPromotionWebsiteLabel);
		txtStartDateLabel = (TextView)findViewById(R.id.txtStartDateLabel);
		txtEndDateLabel = (TextView)findViewById(R.id.txtEndDateLabel);
		txtAddressLabel = (TextView)findViewById(R.id.txtPromotionAddressLabel);
		txtDiscountLabel = (TextView)findViewById(R.id.txtDiscountLabel);
		txtPromotionPriceLabel = (TextView)findViewById(R.id.txtPromotionPriceLabel);

		Bundle extra = getIntent().getExtras();
		if (extra != null && extra.get("postBundle") != null) {
			Bundle bundle = (android.os.Bundle) extra.get("postBundle");

			// Each getCharSequence(...).toString() needs its key present. A missing key yields
			// null, and toString then throws.
			ref_id = bundle.getCharSequence("ref_id").toString();
			body = bundle.getCharSequence("body").toString();
			subject = bundle.getCharSequence("subject").toString();
			tel = bundle.getCharSequence("tel").toString();
			email = bundle.getCharSequence("email").toString();
			// The website is passed through Helper.FormatUrl once here, and that form is used both
			// on screen and in the upload.
			website = Helper.FormatUrl(bundle.getCharSequence("website").toString());
			price = bundle.getCharSequence("price").toString();
			category = bundle.getInt("category");
			flagAddressVisible = bundle.getInt("flagDisplayAddress");
			
			// Read with getString, so a missing key leaves null here instead of throwing.
			post_counter = bundle.getString("post_counter"); 
			
			// Both bounds are trimmed before being compared. With from "10" and to "" (or "10"),
			// to becomes "10" and discount reads "10%". With from "10" and to "30", discount reads
			// "10% - 30%", with digits localized by Helper.toLocalNumberFormat.
			discount_from = bundle.getCharSequence("discount_from").toString().trim();
			discount_to = bundle.getCharSequence("discount_to").toString().trim();
			if(discount_from.compareToIgnoreCase(discount_to)==0 || discount_to.length()==0){
				discount_to = discount_from;
				discount = Helper.toLocalNumberFormat(Locale.getDefault(), discount_from +"" )+"%";
			}else{
				discount = Helper.toLocalNumberFormat(Locale.getDefault(), discount_from +"" ) +"% - " + Helper.toLocalNumberFormat(Locale.getDefault(), discount_to+"" ) + "%";
			}
			

			// discount_to can only still be empty here when discount_from was empty too, because
			// the branch above copies discount_from into it.
			if(discount_to.length()==0){
				discount_to = String.format(getResources().getString(R.string.percent_off), discount_from);
			}
			
			// The picker position indexes languages_index, and that entry is parsed as the
			// language ID. An out-of-range position or a non-numeric entry throws.
			int langPos = bundle.getInt("languagePos");
			languageId = Integer.parseInt(getResources()
					.getStringArray(R.array.languages_index)[langPos]);

			// PostLocation
			if (bundle.getCharSequence("lat").toString().equals("-1")
					&& bundle.getCharSequence("lng").toString().equals("-1")) {

				postLocation = null;
			} else {
				postLocation = new LocationFinder(this, Double.parseDouble(bundle.getCharSequence("lat").toString()),
						Double.parseDouble(bundle.getCharSequence("lng").toString()));
				// The confirmed address set here is what the screen shows and what is uploaded as
				// pDisplayAdd. When the flag is not 1, the high-level address takes its place.
				if(flagAddressVisible==1){
					postLocation
					.getLocationInfo()
					.setUserConfirmedAddress(
							bundle
									.getCharSequence("address")
									.toString());
				}
				else {
					postLocation
					.getLocationInfo()
					.setUserConfirmedAddress(
							postLocation.getLocationInfo().getHighLevelAddress());

				}
			}

			// Both strings must be in the form Util.getGregorinDateFromString parses, since they
			// are parsed here and again for display.
			startDate = bundle.getCharSequence("startDate").toString();
			endDate = bundle.getCharSequence("endDate").toString();
			
			// The display end date is capped at today plus Promotion._POST_DURATION days. With a
			// duration of D days and an end date D+15 days ahead, endDisplayDate becomes today+D.
			// An end date within the limit is kept as given.
			Date pEndDate = Util.getGregorinDateFromString(endDate); 
			Calendar calEnd = Calendar.getInstance();
			calEnd.setTime(pEndDate);
			// Today in local format. It is uploaded as pStartDisplayDate and returned to the
			// caller, while endDisplayDate stays in the Gregorian format.
			startDisplayDate = Util.getLocalDate(appSession, Util.getDateFromToday(0), Locale.getDefault());
			Calendar maxEndDate = Calendar.getInstance();
			maxEndDate.setTime(Util.getDateFromToday(0));
			maxEndDate.add( Calendar.DATE, Promotion._POST_DURATION);
			
			if(maxEndDate.before(calEnd)){
				endDisplayDate = Util.getGregorinFormattedDateFromToday(Promotion._POST_DURATION);

			}else{
				endDisplayDate = endDate; 
			}
			
			mainImageIndex = bundle.getInt("mainImageIndex");

			// getStringArrayList returns null for a missing key, and the size() call just below
			// would then throw. Both lists must therefore be supplied.
			PicsPath = bundle.getStringArrayList("picsPath");
			PicsDesc = bundle.getStringArrayList("picsDesc");

			GridView imgPostGrid = (GridView) findViewById(R.id.imgPostGrid);

			// Each picture is rotated, compressed and kept in memory. count is set after the loop
			// so that getCount never exceeds the list size.
			if (PicsPath.size() > 0) {
				thumbnails = new ArrayList<Bitmap>();
				for (int i = 0; i < PicsPath.size(); i++) {
					Bitmap compressedImage = Util
							.getCompressedBitmap(Util.RotateImage(getContentResolver(), Uri.parse(PicsPath.get(i))));
					thumbnails.add(compressedImage);
				}
				count = PicsPath.size();
				setThumbnailsGrid();
				imgPostGrid.setVisibility(View.VISIBLE);
			}

			else {
				// With no pictures the grid is hidden and no adapter is set, so thumbnails is
				// never read.
				imgPostGrid.setVisibility(View.GONE);
			}

		} else
			finish();
		
		//>> Open Graph 
		List<String> pUrls = Helper.getUrlsFromBody(body);
		if(pUrls.size()>0){
			
			String[] allParams = Helper.setLogParameters(activity, new String[]{ MyEnums.ItemCategoy.Promotion.getValue() +""});
			
			WebView OGContent = (WebView)findViewById(R.id.OGContent);	
			
			OpenGraph.AsyncOpenGraph asyncCall = new OpenGraph.AsyncOpenGraph(this,openGraph, OGContent, pUrls);
			asyncCall.execute(allParams);
		}

		// These texts are not only for display: submitPromotion reads them back from the views to
		// build the HTML bodies. They must be set before the submit button can be used.
		txtSubject.setText(subject);
		txtBody.setText(body);
		txtTel.setText(tel); 
		txtEmail.setText(email);
		txtWebsite.setText(website);
		txtDiscount.setText(discount);
		
		txtPrice.setText(price);
		// Both dates are shown from the original strings, so the screen can show an end date later
		// than the capped endDisplayDate.
		txtStartDate.setText(
				Util.getLocalDate(appSession, Util.getGregorinDateFromString(startDate),
						Locale.getDefault()));
		txtEndDate.setText(
				Util.getLocalDate(appSession, Util.getGregorinDateFromString(endDate),
						Locale.getDefault()));
		// Address shown: empty without a location, the confirmed address when it is non-empty, and
		// otherwise the finder's single-line address.
		if (postLocation == null) {
			txtAddress.setText("");
		} else if (postLocation.getLocationInfo().getUserConfirmedAddress().length() > 0) {
			txtAddress.setText(postLocation.getLocationInfo()
					.getUserConfirmedAddress());
		} else {
			txtAddress.setText(postLocation.getLocationInfo()
					.getAddressSingleLine());
		}

		txtCategory.setText(getResources().getStringArray(
				R.array.promotion_category)[category]);

		// Listeners and font sizes come last, after every view reference and text has been set.
		SetOnclickListeners();
		setFontSize();

	}
	
	/**
	 * Applies dip sizes from appSession: page_header to the title, text_larger to subject and
	 * body, and text to the other labels and values. The local label variables look up the same
	 * view IDs as the fields they shadow.
	 */
	private void setFontSize() {//*************************************************************
		//TextView
		TextView txtAddPromotionHeader = (TextView)findViewById(R.id.txtAddPromotionHeader);
		TextView txtTelLabel = (TextView)findViewById(R.id.txtPromotionTelLabel);
		TextView txtEmailLabel = (TextView)findViewById(R.id.txtPromotionEmailLabel);
		TextView txtCategoryLabel =(TextView)findViewById(R.id.txtCategoryLabel);
		TextView txtWebsiteLabel =(TextView)findViewById(R.id.txtPromotionWebsiteLabel);
		TextView txtDiscountLabel =(TextView)findViewById(R.id.txtDiscountLabel);
		TextView txtStartDateLabel =(TextView)findViewById(R.id.txtStartDateLabel);
		TextView txtEndDateLabel =(TextView)findViewById(R.id.txtEndDateLabel);
		TextView txtAddressLabel =(TextView)findViewById(R.id.txtPromotionAddressLabel);
		
		//SetTextSize
		txtAddPromotionHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.page_header)); 
		txtSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_larger));
		txtBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_larger));
		
		txtTelLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		
		txtEmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		
		txtCategoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));

		txtPromotionPriceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
	
		txtCategoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
	
		txtWebsiteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
	
		txtDiscountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtDiscount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
	
		txtStartDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtStartDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
	
		txtEndDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtEndDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
	
		txtAddressLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		
		// Five further text views in the layout receive the plain text size. They take no part in
		// submission.
		TextView txtContentOffense = (TextView)findViewById(R.id.txtContentOffense);
		TextView txtOffensive = (TextView)findViewById(R.id.txtOffensive);
		TextView txtPorno = (TextView)findViewById(R.id.txtPorno);
		TextView txtViolent = (TextView)findViewById(R.id.txtViolent);
		TextView txtWrongInfo = (TextView)findViewById(R.id.txtWrongInfo);
		
		txtContentOffense.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtOffensive.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtPorno.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtViolent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtWrongInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		
	}
	
	/**
	 * Picks the back button image by layout direction: next_blue in right-to-left layouts,
	 * back_blue otherwise.
	 */
	private void setDirectionAdjustment(){
		Configuration config = activity.getResources().getConfiguration();
		 
		//Control logo direction
		ImageView imgBack = (ImageView)findViewById(R.id.imgBack);

		if(config.getLayoutDirection()==android.util.LayoutDirection.RTL){
			imgBack.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.next_blue));
		}else{
			imgBack.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue));

		}
		
	}

	/**
	 * Sets the back image's direction first, then wires the back and submit buttons.
	 */
	private void SetOnclickListeners() {//****************************************************
		setDirectionAdjustment();
		
		RelativeLayout layoutCircleBack = (RelativeLayout)findViewById(R.id.layoutCircleBack);
		layoutCircleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//***********************************************
				// Cancelling reports ERROR "cancel" with RESULT_CANCELED. The page animation runs
				// after finish().
				Intent intent = new Intent();
				intent.putExtra("ERROR", "cancel");
				setResult(RESULT_CANCELED, intent);
				finish();
				Util.animPage(activity);
			}
		});
		
		final RelativeLayout layoutCircleSubmit = (RelativeLayout)findViewById(R.id.layoutCircleSubmit);
		layoutCircleSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//***************************************
				
				// A user who is not logged in gets an error and the button stays visible.
				// Otherwise the button is hidden before submitting, which blocks a second tap, and
				// each outcome of submitPromotion that completes ends in finish().
				if(!appSession.isLoggedIn()){
					ErrorFactory.fetchError(activity,Helper.ErrorCodes.ZALREREN_E01_USER_INVALID.toString());
				}
				else{
					layoutCircleSubmit.setVisibility(View.GONE);
					submitPromotion();
				}
			}
		});
	}
	
	/**
	 * Attaches a new ImagePrevAdapter, which serves count thumbnails from the thumbnails list.
	 */
	private void setThumbnailsGrid() {// ***********************************************************************************************

		GridView imgPostGrid = (GridView) findViewById(R.id.imgPostGrid);
		imagePrevAdapter = new ImagePrevAdapter();
		imgPostGrid.setAdapter(imagePrevAdapter);
	}
	
	
	/**
	 * Copies every field into a Promotion, adds two HTML summaries, and then either saves it as
	 * pending or uploads it. A location decides which.
	 */
	private void submitPromotion(){
		
		Promotion promotionInfo = new Promotion();
		
		promotionInfo.setSubject(subject);
		promotionInfo.setBody(body);
		promotionInfo.setTel(tel);
		promotionInfo.setEmail(email);
		promotionInfo.setWebsite(website);
		promotionInfo.setTag(tag);
		
		// Maps the picker position to the server category ID through the parallel
		// promotion_category_index array.
		int categoryCode = Integer.parseInt(getResources().getStringArray(
				R.array.promotion_category_index)[category]);
		promotionInfo.setCategoryID(categoryCode);
		// Both bounds must be integer strings, or parseInt throws. A single discount sends the
		// same value for from and to, because onCreate copied it.
		promotionInfo.setDiscountFrom(Integer.parseInt(discount_from));
		promotionInfo.setDiscountTo(Integer.parseInt(discount_to));
		promotionInfo.setPrice(price);
		
		promotionInfo.setLanguageID(languageId);
		promotionInfo.setFlagDisplayAddress(flagAddressVisible);
		
		promotionInfo.setPostCounter(post_counter);
		promotionInfo.setStartDate(startDate);
		// The upload receives the end date as entered. Only the caller sees the capped
		// endDisplayDate.
		promotionInfo.setEndDate(this.endDate);
		promotionInfo.setStartDisplayDate(startDisplayDate);
		
		promotionInfo.setImagesPath((String[]) PicsPath
				.toArray(new String[PicsPath.size()]));
		
		//convert images to bitmaps to be submitted
		Bitmap[] bitmaps = new Bitmap[PicsPath.size()];
		
		// Each image is decoded again from its URI with rotation and compression, in PicsPath
		// order, so it stays aligned with PicsDesc and mainImageIndex.
		for(int i=0; i<bitmaps.length; i++){
			//get current orientation
			Bitmap compressedImage = Util
					.getCompressedBitmap(Util.RotateImage(getContentResolver(), Uri.parse(PicsPath.get(i))));
			bitmaps[i] = compressedImage;
		}

		promotionInfo.setBitmapImages(bitmaps);
		promotionInfo.setImagesDesc((String[]) PicsDesc
				.toArray(new String[PicsDesc.size()]));
		promotionInfo.setMainImage(mainImageIndex);
		
		// The login email and GUID come from appSession and are used both as request fields and,
		// in doInBackground, inside the hash.
		promotionInfo.setLoginEmail(appSession.getUser_2().getEmail());
		promotionInfo.setLoginGuid(appSession.getUser_2().getGuid());		
		promotionInfo.setLogMachineKey(appSession.getKey());
		
		// The promotion's location is the draft's chosen point. The log fields come from a new
		// LocationFinder at the device's current position, so the two can differ.
		if(this.postLocation!=null){
			// >> Insert Location
			promotionInfo.setPromotionLocation(postLocation.getLocationInfo());
			
			//>> LOG location info 
			LocationFinder currLocation = new LocationFinder(activity);
			LocationInfo locationInfo = currLocation.getLocationInfo();
			// Non-blank levels are trimmed and appended after ", ". With sub-locality "A" and
			// levels "B", " ", "C", "", "", the result is "A, B, C". The first part is not
			// trimmed.
			promotionInfo.setLogSubLocality(
					locationInfo.getSubLocality() +
					((locationInfo.getSubLocalityLevel1().trim().length()==0)?"":", "+ locationInfo.getSubLocalityLevel1().trim()) + 
					((locationInfo.getSubLocalityLevel2().trim().length()==0)?"":", "+ locationInfo.getSubLocalityLevel2().trim())+ 
					((locationInfo.getSubLocalityLevel3().trim().length()==0)?"":", "+ locationInfo.getSubLocalityLevel3().trim())+
					((locationInfo.getSubLocalityLevel4().trim().length()==0)?"":", "+ locationInfo.getSubLocalityLevel4().trim())+
					((locationInfo.getSubLocalityLevel5().trim().length()==0)?"":", "+ locationInfo.getSubLocalityLevel5().trim()));
			// Province joins administrative area level 1 with levels 2 to 5 the same way, skipping
			// blank levels.
			promotionInfo.setLogProvince(locationInfo.getAdministrativeAreaLevel1() + 
					((locationInfo.getAdministrativeAreaLevel2().trim().length()==0)?"":", "+ locationInfo.getAdministrativeAreaLevel2().trim()) + 
					((locationInfo.getAdministrativeAreaLevel3().trim().length()==0)?"":", "+ locationInfo.getAdministrativeAreaLevel3().trim()) + 
					((locationInfo.getAdministrativeAreaLevel4().trim().length()==0)?"":", "+ locationInfo.getAdministrativeAreaLevel4().trim()) + 
					((locationInfo.getAdministrativeAreaLevel5().trim().length()==0)?"":", "+ locationInfo.getAdministrativeAreaLevel5().trim()));
			
			promotionInfo.setLogCity(locationInfo.getCity());
			promotionInfo.setLogCountry(locationInfo.getCountry());
			promotionInfo.setLogFeatureName(locationInfo.getFeatureName());
			promotionInfo.setLogPremises(locationInfo.getPremises());
			promotionInfo.setLogSubAdminArea(locationInfo.getSubAdminArea());
			promotionInfo.setLogSubThoroughfare(locationInfo.getSubThoroughfare());
			promotionInfo.setLogThoroughfare(locationInfo.getThoroughfare());
			promotionInfo.setLogPostalCode(locationInfo.getZipCode());
			promotionInfo.setLogLat(locationInfo.getLatitude()+"");
			promotionInfo.setLogLng(locationInfo.getLongitude()+"");
			promotionInfo.setLogCountryCode(locationInfo.getCountryCode());

		}


		
		
		// For right-to-left text the table direction is rtl and the price floats left. For
		// left-to-right it is ltr and floats right, so the price sits at the end side.
		String _align;
		String _dir;		
		String fontSizePX = Helper._FONT_SIZE; 
		if(appSession.getLangDirection() == 1){ // rtl
			_align = "left";
			_dir = "rtl";
			
		}else{ // ltr
			_align = "right";
			_dir = "ltr";
		}
		

	//---------
	// WHbody
	//---------
		String WHBody = 
		"<table style='font-size:"+fontSizePX+"; width:100%; direction:"+_dir+";' " +
				"cellpadding='0' cellspacing='1px'>" 
		+ "<tr><td colspan='2'><b>"+ TextUtils.htmlEncode(txtSubject.getText().toString()) +"</b><br>&nbsp;</td></tr>" 
		+ ((txtTel.getText().toString().trim().length()==0)?"":("<tr><td style='white-space: nowrap;' valign='top'>"+ txtTelLabel.getText() +"</td><td>"+ TextUtils.htmlEncode(txtTel.getText().toString())  +"</td></tr>"))
		+ ((txtEmail.getText().toString().trim().length()==0)?"": ("<tr><td style='white-space: nowrap;' valign='top'>"+ txtEmailLabel.getText()+"</td><td>"+ TextUtils.htmlEncode(txtEmail.getText().toString()) +"</td></tr>"))
		+ ((txtWebsite.getText().toString().trim().length()==0)?"":("<tr><td style='white-space: nowrap;' valign='top'>"+ txtWebsiteLabel.getText() +"</td><td>"+ TextUtils.htmlEncode(txtWebsite.getText().toString()) +"</td></tr>"))
		+ "<tr><td style='white-space: nowrap;'>"+ txtStartDateLabel.getText()+"</td><td>"+ txtStartDate.getText() +"</td></tr>"
		+ "<tr><td style='white-space: nowrap;'>"+ txtEndDateLabel.getText()+"</td><td>"+ txtEndDate.getText() +"</td></tr>"
		+ "<tr><td style='white-space: nowrap;' valign='top'>"+ txtAddressLabel.getText() +"</td><td  style='font-size:10px;'>"+ TextUtils.htmlEncode(txtAddress.getText().toString()) +"</td></tr>"
		+"<tr><td colspan='2' >" 
				+	"<font color='"+ Helper.GREEN_COLOR +"'>"+ txtCategory.getText()	+"</font>"	
				+	"<font color='"+ Helper.BLUE_COLOR +"' style='float:"+ _align +";'> "+ TextUtils.htmlEncode(txtPrice.getText().toString())  +"</font>"  
		 + "</td></tr>"
		+"</table>";
		
		
	//-----------
	// Web Body
	//-----------
		String Webbody = 
				"<table style='font-size:"+fontSizePX+"; width:100%; direction:"+_dir+";' " +
						"cellpadding='0' cellspacing='2px'>" 
				+ "<tr><td style='white-space: nowrap;'>"+ txtDiscountLabel.getText()+"</td><td >:</td><td><font style='color:red;'>"+ TextUtils.htmlEncode(discount) +"<font></td></tr>"
				+ ((txtTel.getText().toString().trim().length()==0)?"":("<tr><td style='white-space: nowrap;' valign='top'>"+ txtTelLabel.getText() +"</td><td width='15px'>:</td><td>"+ TextUtils.htmlEncode(txtTel.getText().toString())  +"</td></tr>"))
				+ ((txtEmail.getText().toString().trim().length()==0)?"": ("<tr><td style='white-space: nowrap;' valign='top'>"+ txtEmailLabel.getText()+"</td><td width='15px'>:</td><td>"+ TextUtils.htmlEncode(txtEmail.getText().toString()) +"</td></tr>"))
				+ ((txtWebsite.getText().toString().trim().length()==0)?"":("<tr><td  style='white-space: nowrap;' valign='top'>"+ txtWebsiteLabel.getText() +"</td><td >:</td><td>"+ TextUtils.htmlEncode(txtWebsite.getText().toString()) +"</td></tr>"))
				+ "<tr><td style='white-space: nowrap;'>"+ txtStartDateLabel.getText()+"</td><td >:</td><td>"+ txtStartDate.getText() +"</td></tr>"
				+ "<tr><td style='white-space: nowrap;'>"+ txtEndDateLabel.getText()+"</td><td >:</td><td>"+ txtEndDate.getText() +"</td></tr>"
				+ "<tr><td style='white-space: nowrap;' valign='top'>"+ txtAddressLabel.getText() +"</td><td valign='top'>:</td><td  style='font-size:10px;'>"+ TextUtils.htmlEncode(txtAddress.getText().toString()) +"</td></tr>"
				+"<tr><td colspan='3' style='white-space: nowrap;'>" 
						+	"<font color='"+ Helper.GREEN_COLOR +"'>"+ txtCategory.getText()	+"</font>"	
						+	"<font color='"+ Helper.BLUE_COLOR +"' style='float:"+ _align +";'> "+ TextUtils.htmlEncode(txtPromotionPriceLabel.getText().toString()) + ": " +TextUtils.htmlEncode(txtPrice.getText().toString())  +"</font>"  
				 + "</td></tr>"
				+"</table>";

		// Both summaries travel with the Promotion and are sent as pWHBody and pWebBody, or kept
		// in the pending record.
		promotionInfo.setWHBody(WHBody);
		promotionInfo.setWebBody(Webbody);
		
		// Without a location nothing is uploaded. A new post is saved as pending and returns
		// ZALREREN_ERROR_POST_PROMOTION; a post that is already pending returns an empty error and is
		// not saved again.
		if(postLocation==null){ 
			String err="";
			if(this.ref_id.trim().length()==0){ // not pending post
				new DBOperationPromotion(activity).addPendingPromotion(promotionInfo);
				err =Helper.ErrorCodes.ZALREREN_ERROR_POST_PROMOTION.toString();
			}
			
			// RESULT_CANCELED is returned here even when the post was saved as pending. The ERROR
			// extra tells the two cases apart.
			Intent intent = new Intent();
			intent.putExtra("ERROR", err);
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		else{
			// Runs only with a location, because doInBackground reads the promotion location
			// without a null check.
			AsyncAddPromotion addPromotion = new AsyncAddPromotion();
			addPromotion.execute(promotionInfo);
		}
		
	}
	
	ImagePrevAdapter imagePrevAdapter;

	/**
	 * Serves count grid items whose item and ID are the position itself. The image comes from
	 * thumbnails at that position.
	 */
	public class ImagePrevAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ImagePrevAdapter() {
			mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the holder pattern: a new view is inflated and its ImageView stored in the tag,
			// and a reused view gets it back from the tag. This matters because setId(position)
			// replaces the thumbImagePrev ID, so a later lookup by that ID would fail.
			final ImagePrevHolder holder;

			if (convertView == null) {
				holder = new ImagePrevHolder();
				convertView = mInflater.inflate(R.layout.thumbnail_image, null);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.thumbImagePrev);

				// If the freshly inflated layout already has a drawable, its bitmap is recycled
				// before the thumbnail replaces it. The cast assumes that drawable is a
				// BitmapDrawable.
				Drawable toRecycle = holder.imageview.getDrawable();
				if (toRecycle != null) {
					((BitmapDrawable) holder.imageview.getDrawable())
							.getBitmap().recycle();
				}
				convertView.setTag(holder);
			} else
				holder = (ImagePrevHolder) convertView.getTag();

			holder.imageview.setId(position);

			holder.imageview.setImageBitmap(thumbnails.get(position));

			return convertView;
		}
	}

	/**
	 * Holds the thumbnail ImageView for one grid cell, stored as the cell's tag.
	 */
	class ImagePrevHolder {
		ImageView imageview;
	}

	/* submit */
	private class AsyncAddPromotion extends AsyncTask<Promotion, Integer, Object[]> {

		Context context;

		Intent loadPage = new Intent(activity, WaitActivity.class);
		long tempNewsID = 0;
		DBOperationPromotion db;

		public AsyncAddPromotion() {
		};

		@Override
		protected void onCancelled() {
			super.onCancelled();			
		}

		@Override
		protected void onPostExecute(Object[] result) {
			// Closes the wait screen before any outcome is handled, so it is dismissed on every
			// path, including the exception path.
			AddPromotionConfirmActivity.this.finishActivity(10);
			try {
				// On success, a resubmitted pending post (ref_id non-empty) is deleted from local
				// storage before OK is returned.
				if (result != null && result[0] != null && (Boolean) result[0]) {			
					if (ref_id.trim().length() > 0) { // pending post
						Helper.dbRemoveItem(activity, (Integer.parseInt(ref_id)), MyEnums.ItemCategoy.Promotion.getValue());
					}
					returnPostOk();
				} else {
					// Errors are matched by substring of the error text. A hash error stores the
					// timestamp parsed from it and shows the error, then returns an empty ERROR.
					// An invalid user and a duplicate map to their codes, and anything else to the
					// generic post error. A server reply whose Message is not "1" has an empty
					// error text, so it falls into the generic case.
					String err = "";
					if (result != null && result[0] != null
							&& result[1].toString().contains(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())) {
						String timeStamp = Helper.getTimeStampFromError(result[1].toString().trim());
						appSession.setHashTimeStamp(timeStamp);
						Log.e("Time Stamp [Error - AsyncAddPromotion]", timeStamp);

						ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString());
					} else if (result != null && result[0] != null
							&& result[1].toString().contains(Helper.ErrorCodes.ZALREREN_E01_USER_INVALID.toString())) {
						err = Helper.ErrorCodes.ZALREREN_E01_USER_INVALID.toString();
					} else if (result != null && result[0] != null
							&& result[1].toString().contains(Helper.ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString())) {

						// A duplicate also removes the pending copy, as success does, while
						// doInBackground skipped saving it.
						if (ref_id.trim().length() > 0) { // pending post
							Helper.dbRemoveItem(activity, (Integer.parseInt(ref_id)),
									MyEnums.ItemCategoy.Promotion.getValue());
						}

						err = Helper.ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString();
					} else {
						err = Helper.ErrorCodes.ZALREREN_ERROR_POST_PROMOTION.toString();
					}
					returnPostError(err);
				}
			} catch (Exception e) {
				returnPostError(Helper.ErrorCodes.ZALREREN_ERROR_POST_PROMOTION.toString());
			}
		}

		@Override
		protected void onPreExecute() {
			context = getApplicationContext();
			// Runs on the UI thread before doInBackground, so the wait screen is up during the
			// whole SOAP call.
			AddPromotionConfirmActivity.this.startActivityForResult(loadPage, 10);
			Util.animPage(activity);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Object[] doInBackground(Promotion... promotion) {

			// Starts as {false, ""}. If an exception is caught below, this default is returned
			// unchanged, and onPostExecute then reports the generic post error.
			Object[] callbackResult = { false, "" };
			try {

				SoapCall call = new SoapCall("addPostPromotion", Helper.URL_PROMOTION, activity.getBaseContext());
				SoapObject request = call.GetSoapObject();

				// pHash save

				request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(),
						Cryptography.getMessage(new String[] { appSession.getUser_2().getEmail(),
								appSession.getUser_2().getGuid(), appSession.getHashTimeStamp() })));

				request.addProperty("pPostCounter", promotion[0].getPostCounter());
				request.addProperty("pSubject", promotion[0].getSubject());
				request.addProperty("pBody", promotion[0].getBody());
				request.addProperty("pWHBody", promotion[0].getWHBody());
				request.addProperty("pWebBody", promotion[0].getWebBody());
				request.addProperty("pPromoCategoryID", promotion[0].getCategoryID() + "");
				request.addProperty("pDiscountFrom", promotion[0].getDiscountFrom() + "");
				request.addProperty("pDiscountTo", promotion[0].getDiscountTo() + "");

				request.addProperty("pPrice", promotion[0].getPrice());

				request.addProperty("pTel", promotion[0].getTel());
				request.addProperty("pEmail", promotion[0].getEmail());
				request.addProperty("pWebsite", promotion[0].getWebsite());
				request.addProperty("pStartDate", promotion[0].getStartDate());
				request.addProperty("pEndDate", promotion[0].getEndDate());

				request.addProperty("pStartDisplayDate", promotion[0].getStartDisplayDate());

				request.addProperty("pLangID", promotion[0].getLanguageID() + "");
				request.addProperty("pFlagDisplayAddress", promotion[0].getFlagDisplayAddress());
				request.addProperty("pTag", promotion[0].getTag());

				// Map
				request.addProperty("pCountryCode", promotion[0].getPromotionLocation().getCountryCode());
				request.addProperty("pAdministrativeAreaLevel1", promotion[0].getPromotionLocation()
						.getAdministrativeAreaLevel1());
				request.addProperty("pAdministrativeAreaLevel2", promotion[0].getPromotionLocation()
						.getAdministrativeAreaLevel2());
				request.addProperty("pAdministrativeAreaLevel3", promotion[0].getPromotionLocation()
						.getAdministrativeAreaLevel3());
				request.addProperty("pAdministrativeAreaLevel4", promotion[0].getPromotionLocation()
						.getAdministrativeAreaLevel4());
				request.addProperty("pAdministrativeAreaLevel5", promotion[0].getPromotionLocation()
						.getAdministrativeAreaLevel5());

				request.addProperty("pNeighborhood", promotion[0].getPromotionLocation().getNeighborhood());
				request.addProperty("pCity", promotion[0].getPromotionLocation().getCity());
				request.addProperty("pWard", promotion[0].getPromotionLocation().getWard());
				request.addProperty("pSubLocality", promotion[0].getPromotionLocation().getSubLocality());

				// 5 additional locality levels >>>
				request.addProperty("pSublocalityLevel1", promotion[0].getPromotionLocation().getSubLocalityLevel1());
				request.addProperty("pSublocalityLevel2", promotion[0].getPromotionLocation().getSubLocalityLevel2());
				request.addProperty("pSublocalityLevel3", promotion[0].getPromotionLocation().getSubLocalityLevel3());
				request.addProperty("pSublocalityLevel4", promotion[0].getPromotionLocation().getSubLocalityLevel4());
				request.addProperty("pSublocalityLevel5", promotion[0].getPromotionLocation().getSubLocalityLevel5());
				// <<< 5 additional locality levels

				request.addProperty("pPostalCode", promotion[0].getPromotionLocation().getZipCode());
				request.addProperty("pDisplayAdd", promotion[0].getPromotionLocation().getUserConfirmedAddress());
				request.addProperty("pLongitude", promotion[0].getPromotionLocation().getLongitude() + "");
				request.addProperty("pLatitude", promotion[0].getPromotionLocation().getLatitude() + "");

				String[] imagesBase64 = promotion[0].getImagesBase64();
				String[] imageDesc = promotion[0].getImagesDesc();

				// With no images both fields are sent as empty strings. Otherwise descriptions and
				// images are sent as SoapArray properties, in the same order.
				if (imagesBase64 == null || imagesBase64.length == 0) {
					request.addProperty("pImages", "");
					request.addProperty("pImagesDesc", "");

				} else // promotion
				{
					SoapArray myImageArray = new SoapArray();
					SoapArray myImageDescArray = new SoapArray();

					// imageDesc is indexed with the image index. A shorter description array
					// throws, the catch below logs it, and the task returns failure.
					for (int i = 0; i < (imagesBase64.length); i++) {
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

				// >>> Extra Paramerters
				// > Open Graph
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
				// < Open Graph
				// <<< Extra Paramerters

				request.addProperty("pMainImageIndex", promotion[0].getMainImage() + "");
				request.addProperty("pUsername", promotion[0].getLoginEmail());
				request.addProperty("pGuid", promotion[0].getLoginGuid());

				request.addProperty("pMachineKey", promotion[0].getLogMachineKey());

				// Log location
				request.addProperty("pLogCountry", promotion[0].getLogCountry());
				request.addProperty("pLogProvince", promotion[0].getLogProvince());
				request.addProperty("pLogCity", promotion[0].getLogCity());
				request.addProperty("pLogSubLocality", promotion[0].getLogSubLocality());
				request.addProperty("pLogFeatureName", promotion[0].getLogFeatureName());
				request.addProperty("pLogPremises", promotion[0].getLogPremises());
				request.addProperty("pLogSubAdminArea", promotion[0].getLogSubAdminArea());
				request.addProperty("pLogThoroughfare", promotion[0].getLogThoroughfare());
				request.addProperty("pLogSubThoroughfare", promotion[0].getLogSubThoroughfare());
				request.addProperty("pLogPostalCode", promotion[0].getLogPostalCode());
				request.addProperty("pLogLat", promotion[0].getLogLat());
				request.addProperty("pLogLng", promotion[0].getLogLng());
				request.addProperty("pLogCountryCode", promotion[0].getLogCountryCode());

				// A non-null response counts as success only when its Message equals "1", ignoring
				// case. Its TimeStamp is stored for the next hash either way.
				SoapCall.SoapResponse result = call.InvokeMethod(request);

				if (result.response != null) {
					SoapObject resultString = (SoapObject) result.response;
					appSession.setHashTimeStamp(resultString.getPrimitivePropertyAsString("TimeStamp"));
					Log.e("Time Stamp [AsyncAddPromotion]",
							resultString.getPrimitivePropertyAsString("TimeStamp"));

					callbackResult[0] = (resultString.getPrimitivePropertyAsString("Message").compareToIgnoreCase("1") == 0);
					callbackResult[1] = "";

				} else {

					// On a duplicate post error, don't save to pending
					if (!result.error.contains(Helper.ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString())) {

						db = new DBOperationPromotion(activity);
						if (ref_id.trim().length() == 0) { // not pending post
															// --> add
							tempNewsID = db.addPendingPromotion(promotion[0]);
						} else { // pending post --> update
							promotion[0].setID(Integer.parseInt(ref_id));
							tempNewsID = db.updatePendingpromotion(promotion[0]);
						}
						/* add Error */
						if (result.isNetworkAvailable) {
							DBOperationAppError dbError = new DBOperationAppError(activity);
							dbError.addError("Confirm promotion - AsyncAddPromotion[doInBackground]",
									result.error, promotion[0].getLogLat(), promotion[0].getLogLng());
						}
					}

					// The server error text goes back in slot 1 so that onPostExecute can match it
					// against the known error codes.
					callbackResult[0] = false;
					callbackResult[1] = result.error;
				}

			} catch (Exception e) {
				/* add Error */
				DBOperationAppError dbError = new DBOperationAppError(activity);
				dbError.addError("Confirm promotion - AsyncAddPromotion[doInBackground]", e.getMessage(),
						promotion[0].getLogLat(), promotion[0].getLogLng());
			}
			return callbackResult;
		}
	}
	
	/**
	 * Returns the display dates, today and the capped end date, so the caller can show the
	 * promotion's live period.
	 */
	private void returnPostOk() {
		Intent intent = new Intent();
		intent.putExtra("FINISH_OK", "OK");
		
		intent.putExtra("START_DISPLAY_DATE", startDisplayDate); 
		intent.putExtra("END_DISPLAY_DATE", endDisplayDate); 
		
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns the error code with RESULT_CANCELED and closes the screen.
	 */
	private void returnPostError(String err) {
		Intent intent = new Intent();
		intent.putExtra("ERROR", err);
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Hides the soft keyboard whenever the screen comes back into view after being stopped.
		Util.hideSoftKeyboard(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restart the app
		super.onRestoreInstanceState(savedInstanceState);
		// Any restored instance state restarts the whole application instead of rebuilding this
		// screen.
		Util.restartApplication(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Intentionally does not call super
	}
	
}

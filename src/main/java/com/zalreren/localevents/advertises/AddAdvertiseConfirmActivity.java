/*
 * Shows a read-only preview of an advert passed in through the "postBundle" extra, and sends it to
 * the server when the user submits. onCreate unpacks the bundle into fields, decodes thumbnails
 * for the grid, starts an Open Graph lookup for any URLs in the body and fills the labels.
 * submitAdvertise then copies those fields and the on-screen label texts into an Advertise and
 * builds two HTML bodies. If the advert has no location it is queued locally; otherwise
 * AsyncAddAdvertise sends it as a SOAP request and stores it as pending on failure. onPostExecute
 * maps the outcome to a RESULT_OK or RESULT_CANCELED intent for the caller.
 */
package com.zalreren.localevents.advertises;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAdvertise;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Advertise;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Helper.ErrorCodes;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.OpenGraph.OpenGraph;
import com.zalreren.localevents.classes.OpenGraph.OpenGraph.AsyncOpenGraph;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.soap.SoapArray;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.soap.SoapCall.SoapResponse;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.MyEnums.ItemCategoy;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class AddAdvertiseConfirmActivity extends Activity {
	/**
	 * Kept so anonymous listeners and the inner task can pass this activity where an Activity or
	 * Context is needed.
	 */
	Activity activity = this;
	MyApplication appSession;
	/**
	 * Both dates are set in onCreate in the format Util produces. Start is today and end is
	 * Advertise._POST_DURATION ahead. They are sent with the advert and returned to the caller by
	 * returnPostOk.
	 */
	String selected_start_date, selected_end_date;
	ImagePrevAdapter imagePrevAdapter;
	/**
	 * Null means the advert has no location, because both lat and lng arrived as "-1".
	 * submitAdvertise then queues the advert locally instead of sending it.
	 */
	LocationFinder postLocation;
	
	//CONTROLS
	TextView txtAddress,txtTel,txtEmail,txtWebsite,txtPrice,
		txtCategory,txtSubCategory,txtProductType,
		txtAddressLabel,txtStartDateLabel,txtEndDateLabel,
		txtWebsiteLabel,txtTelLabel,txtEmailLabel,txtProductTypeLabel,
		txtPriceLabel,txtDisplayDate,txtEndDate,txtStartDate;
	/**
	 * Font sizes from the application, keyed by FontSizes.names and read as Integer dip values in
	 * setFontSize.
	 */
	Hashtable sizes;
	/**
	 * One compressed, rotated bitmap per entry in PicsPath, decoded in onCreate and shown by
	 * ImagePrevAdapter.
	 */
	ArrayList<Bitmap> thumbnails;
	/**
	 * Image URI strings and their descriptions in parallel lists. doInBackground pairs each image
	 * with its description by index.
	 */
	private ArrayList<String> PicsPath, PicsDesc;
	
	/**
	 * Position in PicsPath of the image sent as the main one. It is passed through unchanged.
	 */
	int mainImageIndex = 0;
	
	/**
	 * These three hold spinner positions from the previous screen, not server IDs. submitAdvertise
	 * maps category and productType through the *_index arrays.
	 */
	int category = 0;
	int subCategory = 0;
	int productType = 0;
	/**
	 * Already a server language ID, looked up from languages_index by the passed position.
	 */
	int languageId = 0;
	/**
	 * A value of 1 shows the address the user typed. Any other value shows only the high-level
	 * address from the location lookup.
	 */
	int flagAddressVisible = 0;
	String price = "";
	String body = "";
	String subject = "";
	String tel = "";
	String email = "";
	String website = "";
	String tag = "";
	/**
	 * Non-empty when this advert came from a locally stored pending row, and holds that row's ID.
	 * It decides whether the pending row is added, updated or removed.
	 */
	String ref_id = "";
	String post_counter = "";
	/**
	 * Number of thumbnails, reported by ImagePrevAdapter as its count, so it must match
	 * thumbnails.size(). It stays 0 when there are no pictures.
	 */
	int count = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_advertise_confirm);
		
		// The application object holds the session user, the key, the hash time stamp and the font
		// sizes used throughout.
		appSession = (MyApplication)getApplication();
		sizes = appSession.getFontSizes();
		
		// A default finder is created first. It is replaced below by one at the passed
		// coordinates, or set to null.
		postLocation = new LocationFinder(this);
		

		txtAddress = (TextView)findViewById(R.id.txtAdsAddress);
		txtTel = (TextView)findViewById(R.id.txtAdsTel);
		txtEmail = (TextView)findViewById(R.id.txtAdsEmail);
		txtWebsite = (TextView)findViewById(R.id.txtAdsWebsite);
		txtPrice = (TextView)findViewById(R.id.txtAdsPrice);
		txtCategory = (TextView)findViewById(R.id.txtCategory);
		txtSubCategory = (TextView)findViewById(R.id.txtSubCategory);
		txtProductType = (TextView)findViewById(R.id.txtProductType);
		txtAddressLabel = (TextView)findViewById(R.id.txtAdsAddressLabel);
		txtStartDateLabel = (TextView)findViewById(R.id.txtStartDateLabel);
		txtEndDateLabel = (TextView)findViewById(R.id.txtEndDateLabel);
		txtWebsiteLabel = (TextView)findViewById(R.id.txtAdsWebsiteLabel);
		txtTelLabel = (TextView)findViewById(R.id.txtAdsTelLabel);
		txtEmailLabel = (TextView)findViewById(R.id.txtAdsEmailLabel);
		txtProductTypeLabel = (TextView)findViewById(R.id.txtProductTypeLabel);
		txtPriceLabel = (TextView)findViewById(R.id.txtPriceLabel);
		
		// The dates are fixed when the screen opens, not when the user submits.
		selected_start_date = Util.getCurrentGregorinDate(new Date());
		selected_end_date = Util.getGregorinFormattedDateFromToday(new Date(),Advertise._POST_DURATION);
		Bundle extra = getIntent().getExtras();
		// finish() does not return from onCreate. Without postBundle, the code after this if/else
		// still runs with the field defaults.
		if (extra != null && extra.get("postBundle") != null) {
			Bundle b = (Bundle)extra.get("postBundle");
			// Each getCharSequence result is dereferenced, so the caller must supply every one of
			// these keys.
			ref_id = b.getCharSequence("ref_id").toString();
			//SET MAIN INPUTS
			body = b.getCharSequence("body").toString();
			subject = b.getCharSequence("subject").toString();
			tel = b.getCharSequence("tel").toString();
			email = b.getCharSequence("email").toString();
			// The website is normalised by Helper.FormatUrl before it is displayed and sent.
			website = Helper.FormatUrl(b.getCharSequence("website").toString());
			price = b.getCharSequence("price").toString();
			category = b.getInt("category");
			subCategory = b.getInt("sub_category");
			productType = b.getInt("product_type");
			flagAddressVisible = b.getInt("flagDisplayAddress");
			post_counter = b.getString("post_counter");
			int langPos = b.getInt("languagePos");
			// Maps the spinner position to a server language ID. For example, position 2 reads
			// element 2 of languages_index and parses it as an int.
			languageId = Integer.parseInt(getResources().getStringArray(R.array.languages_index)[langPos]);
			// Only both coordinates equal to "-1" mark an advert without location. If just one is
			// "-1", a finder is still built at those coordinates.
			if ("-1".equals(b.getCharSequence("lat").toString())
					&& "-1".equals(b.getCharSequence("lng").toString())) {
				postLocation = null;
			}
			else {
				postLocation = new LocationFinder(this, 
						Double.parseDouble(b.getCharSequence("lat").toString()), 
						Double.parseDouble(b.getCharSequence("lng").toString()));
				// With the flag at 1 the typed address is kept; otherwise the geocoded high-level
				// address replaces it.
				if (flagAddressVisible == 1) {
					postLocation.getLocationInfo().setUserConfirmedAddress(
							b.getCharSequence("address").toString());
				}
				else {
					postLocation.getLocationInfo().setUserConfirmedAddress(
							postLocation.getLocationInfo().getHighLevelAddress());	
				}
			}
			
			//SET IMAGE URL (BUNDLE)
			mainImageIndex = b.getInt("mainImageIndex");
			// Both lists are read without null checks, so the caller must always send them, even
			// if empty.
			PicsPath = b.getStringArrayList("picsPath");
			PicsDesc = b.getStringArrayList("picsDesc");
			GridView imgPostGrid = (GridView) findViewById(R.id.imgPostGrid);
			if (PicsPath.size()>0) {
				thumbnails = new ArrayList<Bitmap>();
				for (int i=0;i<PicsPath.size();i++) {
					// Each image is rotated through the content resolver and then compressed.
					// submitAdvertise repeats this work to build the upload bitmaps.
					Bitmap compressedImage = Util.getCompressedBitmap(
							Util.RotateImage(getContentResolver(), Uri.parse(PicsPath.get(i))));
					thumbnails.add(compressedImage);
				}
				// count is set before setThumbnailsGrid so the new adapter reports the right size.
				count = PicsPath.size();
				setThumbnailsGrid();
				imgPostGrid.setVisibility(View.VISIBLE);
			}
			else {
				imgPostGrid.setVisibility(View.GONE);
			}
		}
		else
			finish();
		
		//OpenGraph
		List<String> pUrls = Helper.getUrlsFromBody(body);
		if (pUrls.size() > 0) {
			// The log parameters carry the Ads item category value.
			String[] allParams = Helper.setLogParameters(activity, new String[]{ 
					"" + MyEnums.ItemCategoy.Ads.getValue() });
			WebView OGContent = (WebView) findViewById(R.id.OGContent);
			AsyncOpenGraph asyncCall = new AsyncOpenGraph (this, openGraph, OGContent, pUrls);
			asyncCall.execute(allParams);
		}
		
		
		//SET TXT
		TextView txtSubject = (TextView)findViewById(R.id.txtAdsSubject);
		txtSubject.setText(subject);
		TextView txtBody = (TextView)findViewById(R.id.txtAdsBody);
		txtBody.setText(body);	
		txtTel.setText(tel);
		txtEmail.setText(email);
		txtWebsite.setText(website);
		txtPrice.setText(price);
		// Prefers the user-confirmed address and falls back to the single-line geocoded address.
		// With no location, txtAddress is not set here.
		if (postLocation != null && postLocation.getLocationInfo().getUserConfirmedAddress().length() > 0) {
			txtAddress.setText(postLocation.getLocationInfo().getUserConfirmedAddress());
		}
		else if (postLocation != null) {
			txtAddress.setText(postLocation.getLocationInfo().getAddressSingleLine());
		}
		// category indexes the display array directly. The same position indexes
		// buy_sell_category_index in submitAdvertise.
		txtCategory.setText(getResources().getStringArray(R.array.buy_sell_category)[category]);
		txtSubCategory.setText(Advertise.getSubCategoryDesc(this, category, subCategory));
		// Product type 0 hides the product type row and leaves txtProductType unset.
		if (productType == 0) {
			TableRow layoutProductType = (TableRow)findViewById(R.id.layoutProductType);
			layoutProductType.setVisibility(View.GONE);
		}
		else {
			txtProductType.setText(getResources().getStringArray(R.array.ads_product_type)[productType]);
		}
		
		// The listeners and the direction-dependent back icon are set only after all fields are
		// loaded.
		SetOnclickListeners();
		setFontSize();
	}
	/**
	 * Applies dip sizes from the sizes table: page_header for the header, text_larger for subject
	 * and body, text for everything else. Each value is cast to Integer and unboxed, so every key
	 * used must be present.
	 */
	private void setFontSize() {
		TextView txtAddAdsHeader = (TextView)findViewById(R.id.txtAddAdsHeader);
		TextView txtAdsSubject = (TextView)findViewById(R.id.txtAdsSubject);
		
		TextView txtAdsBody = (TextView)findViewById(R.id.txtAdsBody);

		TextView txtAdsTelLabel = (TextView)findViewById(R.id.txtAdsTelLabel);
		TextView txtAdsTel = (TextView)findViewById(R.id.txtAdsTel);

		TextView txtAdsEmailLabel = (TextView)findViewById(R.id.txtAdsEmailLabel);
		TextView txtAdsEmail = (TextView)findViewById(R.id.txtAdsEmail);

		TextView txtAdsWebsiteLabel = (TextView)findViewById(R.id.txtAdsWebsiteLabel);
		TextView txtAdsWebsite = (TextView)findViewById(R.id.txtAdsWebsite);

		TextView txtAdsPrice = (TextView)findViewById(R.id.txtAdsPrice);
		TextView txtCategoryLabel = (TextView)findViewById(R.id.txtCategoryLabel);
		TextView txtCategory = (TextView)findViewById(R.id.txtCategory);
		TextView txtSubCategoryLabel = (TextView)findViewById(R.id.txtSubCategoryLabel);
		TextView txtSubCategory = (TextView)findViewById(R.id.txtSubCategory);
		TextView txtProductTypeLabel = (TextView)findViewById(R.id.txtProductTypeLabel);
		TextView txtProductType = (TextView)findViewById(R.id.txtProductType);
		TextView txtAdsAddressLabel = (TextView)findViewById(R.id.txtAdsAddressLabel);
		
		txtAddAdsHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.page_header));
		txtAdsSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text_larger));
		
		txtAdsBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text_larger));
		
		txtAdsTelLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		txtAdsTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		
		txtAdsEmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		txtAdsEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		
	
		txtAdsWebsiteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		txtAdsWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		

		// Uses the field txtPriceLabel looked up in onCreate, since no local copy is declared in
		// this method.
		txtPriceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		txtAdsPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		
		txtCategoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		
		txtSubCategoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		txtSubCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		
		
		txtProductTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		txtProductType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		
		txtAdsAddressLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		
		// The content-offense labels are sized like the other body text.
		TextView txtContentOffense = (TextView)findViewById(R.id.txtContentOffense);
		TextView txtOffensive = (TextView)findViewById(R.id.txtOffensive);
		TextView txtPorno = (TextView)findViewById(R.id.txtPorno);
		TextView txtViolent = (TextView)findViewById(R.id.txtViolent);
		TextView txtWrongInfo = (TextView)findViewById(R.id.txtWrongInfo);
		txtContentOffense.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		txtOffensive.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		txtPorno.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		txtViolent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		txtWrongInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				(Integer)sizes.get(FontSizes.names.text));
		
	}
	/**
	 * In right-to-left layouts the back arrow must point the other way, so the "next" drawable is
	 * used as the back icon.
	 */
	private void setDirectionAdjustment() {
		Configuration config = activity.getResources().getConfiguration();
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		
		if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
			imgBack.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.next_blue));
		else 
			imgBack.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue));
	}

	private void SetOnclickListeners() {
		setDirectionAdjustment();
		RelativeLayout layoutCircleBack = (RelativeLayout) findViewById(R.id.layoutCircleBack);
		layoutCircleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller gets RESULT_CANCELED with ERROR set to "cancel", which tells a user
				// back press apart from a failed post.
				Intent intent = new Intent();
				intent.putExtra("ERROR","cancel");
				setResult(RESULT_CANCELED, intent);
				finish();
				Util.animPage(activity);
			}
		});
		
		final RelativeLayout layoutCircleSubmit = (RelativeLayout) findViewById(R.id.layoutCircleSubmit);
		layoutCircleSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-out user gets the invalid-user error, and the submit button stays
				// visible.
				if (!appSession.isLoggedIn()) {
					ErrorFactory.fetchError(activity,
							ErrorCodes.ZALREREN_E01_USER_INVALID.toString());
				}
				else {
					// The submit button is hidden before posting so it cannot be pressed twice
					// while the post is in progress.
					layoutCircleSubmit.setVisibility(View.GONE);
					submitAdvertise();
				}
			}
		});
	}
	/**
	 * Binds a new adapter that reads thumbnails and count.
	 */
	private void setThumbnailsGrid() {
		GridView imgPostGrid=(GridView)findViewById(R.id.imgPostGrid);  
        imagePrevAdapter=new ImagePrevAdapter();
        imgPostGrid.setAdapter(imagePrevAdapter);  
	}
	
	/**
	 * Builds the Advertise from the fields and from label texts on screen, so it depends on
	 * onCreate having filled them.
	 */
	private void submitAdvertise() {
		//Advertise information
		Advertise advertiseInfo  = new Advertise();
		advertiseInfo.setSubject(subject);
		advertiseInfo.setBody(body);
		advertiseInfo.setTel(tel);
		advertiseInfo.setEmail(email);
		advertiseInfo.setWebsite(website);
		advertiseInfo.setTag(tag);
		// Translates the spinner position to the server category code; for example, position 3
		// reads buy_sell_category_index[3]. The sub-category code is then looked up from that
		// code, not from the position.
		int categoryCode = Integer.parseInt(getResources().getStringArray(R.array.buy_sell_category_index)[category]);
		advertiseInfo.setCategoryID(categoryCode);
		advertiseInfo.setSubCategoryID(Advertise.getSubCategoryCode(this, categoryCode, subCategory));
		advertiseInfo.setProductTypeID(Integer.parseInt(getResources().getStringArray(R.array.ads_product_type_index)[productType]));
		advertiseInfo.setPrice(price);
		advertiseInfo.setLanguageID(languageId);
		advertiseInfo.setFlagDisplayAddress(flagAddressVisible);
		advertiseInfo.setPostCounter(post_counter);
		advertiseInfo.setStartDate(selected_start_date);
		advertiseInfo.setEndDate(selected_end_date);
		advertiseInfo.setStartDisplayDate(selected_start_date);
		//IMAGES
		advertiseInfo.setImagesPath(PicsPath.toArray(new String[PicsPath.size()]));
		Bitmap[] bb = new Bitmap[PicsPath.size()];
		for (int i=0;i<bb.length;i++) {
			Bitmap compressedImage = Util.getCompressedBitmap(
					Util.RotateImage(getContentResolver(), Uri.parse(PicsPath.get(i))));
			bb[i] = compressedImage;
		}
		advertiseInfo.setBitmapImages(bb);
		advertiseInfo.setImagesDesc(PicsDesc.toArray(new String[PicsDesc.size()]));
		advertiseInfo.setMainImage(mainImageIndex);
		advertiseInfo.setLoginEmail(appSession.getUser_2().getEmail());
		advertiseInfo.setLoginGuid(appSession.getUser_2().getGuid());
		advertiseInfo.setLogMachineKey(appSession.getKey());
		
		//LOCATION INFO
		if (postLocation != null) {
			advertiseInfo.setAdvertiseLocation(postLocation.getLocationInfo());
			LocationFinder currLocation = new LocationFinder(activity);
			LocationInfo locationInfo =  currLocation.getLocationInfo();
			// Joins the sub-locality with each non-blank level, separated by ", ". For example,
			// "Centre" with levels "North" and "" gives "Centre, North". The levels are trimmed;
			// the base value is not.
			advertiseInfo.setLogSubLocality(locationInfo.getSubLocality()+
					(locationInfo.getSubLocalityLevel1().trim().length() == 0 ? "" :", " + 
							locationInfo.getSubLocalityLevel1().trim())+
					(locationInfo.getSubLocalityLevel2().trim().length() == 0 ? "" :", "+
							locationInfo.getSubLocalityLevel2().trim())+
					(locationInfo.getSubLocalityLevel3().trim().length() == 0 ? "" :", "+
							locationInfo.getSubLocalityLevel3().trim())+
					(locationInfo.getSubLocalityLevel4().trim().length() == 0 ? "" :", "+
							locationInfo.getSubLocalityLevel4().trim())+
					(locationInfo.getSubLocalityLevel5().trim().length() == 0 ? "" :", "+
							locationInfo.getSubLocalityLevel5().trim()));
			// Builds the province the same way, from administrative area level 1 followed by the
			// non-blank levels 2 to 5.
			advertiseInfo.setLogProvince(locationInfo.getAdministrativeAreaLevel1()+
					(locationInfo.getAdministrativeAreaLevel2().trim().length() == 0 ? "" :", "+
							locationInfo.getAdministrativeAreaLevel2().trim())+
					(locationInfo.getAdministrativeAreaLevel3().trim().length() == 0 ? "" :", "+
							locationInfo.getAdministrativeAreaLevel3().trim())+
					(locationInfo.getAdministrativeAreaLevel4().trim().length() == 0 ? "" :", "+
							locationInfo.getAdministrativeAreaLevel4().trim())+
					(locationInfo.getAdministrativeAreaLevel5().trim().length() == 0 ? "" :", "+
							locationInfo.getAdministrativeAreaLevel5().trim()));
			advertiseInfo.setLogCity(locationInfo.getCity());
			advertiseInfo.setLogCountry(locationInfo.getCountry());
			advertiseInfo.setLogFeatureName(locationInfo.getFeatureName());
			advertiseInfo.setLogPremises(locationInfo.getPremises());
			advertiseInfo.setLogSubAdminArea(locationInfo.getSubAdminArea());
			advertiseInfo.setLogSubThoroughfare(locationInfo.getSubThoroughfare());
			advertiseInfo.setLogThoroughfare(locationInfo.getThoroughfare());
			advertiseInfo.setLogPostalCode(locationInfo.getZipCode());
			// Coordinates are stored as strings by concatenating them with an empty string.
			advertiseInfo.setLogLat(""+locationInfo.getLatitude());
			advertiseInfo.setLogLng(""+locationInfo.getLongitude());
			advertiseInfo.setLogCountryCode(locationInfo.getCountryCode());
			
			
		}

		//WHITES BOARD
		String direction = "";
		String priceHtmlFloat= "";
		if (appSession.getLangDirection() == View.LAYOUT_DIRECTION_RTL) {
			direction = "rtl"; //(float:left)
			priceHtmlFloat = "left";
		}
		else {
			direction = "ltr";
			priceHtmlFloat = "right";
		}
		// Builds a two-column table: the bold subject, then tel, email and website rows only when
		// their trimmed text is non-blank, the address row always, and a final row with category,
		// sub-category and price. User text goes through TextUtils.htmlEncode; label texts from
		// resources are inserted as they are.
		advertiseInfo.setWHBody(
				"<table style='font-size:"+Helper._FONT_SIZE+"; width:100%; direction:"+direction+";' "+
					"cellpadding='0' cellspacing='1px'>"+
					"<tr><td colspan='2'><b>"+TextUtils.htmlEncode(subject)+"</b><br>&nbsp;</td></tr>"+
					"" + (txtTel.getText().toString().trim().length() == 0 ? "" : 
						"<tr><td style='white-space: nowrap;' valign='top'>" + txtTelLabel.getText() + "</td>" +
						"<td>" + TextUtils.htmlEncode(txtTel.getText().toString()) + "</td></tr>")+
					"" + (txtEmail.getText().toString().trim().length() == 0 ? "" : 
						"<tr><td style='white-space: nowrap;' valign='top'>" + txtEmailLabel.getText() + "</td>" +
						"<td>" + TextUtils.htmlEncode(txtEmail.getText().toString()) + "</td></tr>")+
					"" + (txtWebsite.getText().toString().trim().length() == 0 ? "" : 
						"<tr><td  style='white-space: nowrap;' valign='top'>" + txtWebsiteLabel.getText() + "</td>" +
						"<td>" + TextUtils.htmlEncode(txtWebsite.getText().toString()) + "</td></tr>")+
					"<tr><td valign='top'  style='white-space: nowrap;'>"+txtAddressLabel.getText()+
						"</td><td  style='font-size:10px;'>"+TextUtils.htmlEncode(txtAddress.getText().toString())+"</td></tr>"+
					"<tr><td colspan='2' >"+
						"<font color='"+ Helper.GREEN_COLOR+"'>"+txtCategory.getText() +
						" (" + txtSubCategory.getText() + ")"+
						"</font><font color='"+Helper.BLUE_COLOR+"' style='float:"+priceHtmlFloat+";'> "+TextUtils.htmlEncode(price)+"</font>" +
					"</td></tr>"+
				"</table>");
		
		//WEB
		advertiseInfo.setWebBody(
				"<table style='font-size:"+Helper._FONT_SIZE+"; width:100%; direction:"+direction+";' " +
						"cellpadding='0' cellspacing='2px'>"+
					"" + (txtProductType.getText().toString().trim().length() == 0 ? "" : 
						"<tr><td style='white-space: nowrap;'>" + txtProductTypeLabel.getText() + "</td>" +
						"<td width='15px'>:</td><td>" + txtProductType.getText() + "</td></tr>")+
					"" + (txtTel.getText().toString().trim().length() == 0 ? "" : 
						"<tr><td style='white-space: nowrap;' valign='top'>" + txtTelLabel.getText() + "</td>" +
						"<td width='15px'>:</td><td>" + TextUtils.htmlEncode(txtTel.getText().toString()) + "</td></tr>")+
					"" + (txtEmail.getText().toString().trim().length() == 0 ? "" : 
							"<tr><td style='white-space: nowrap;' valign='top'>" + txtEmailLabel.getText() + "</td>" +
							"<td width='15px'>:</td><td>" + TextUtils.htmlEncode(txtEmail.getText().toString()) + "</td></tr>")+
					"" + (txtWebsite.getText().toString().trim().length() == 0 ? "" : 
							"<tr><td  style='white-space: nowrap;' valign='top'>" + txtWebsiteLabel.getText() + "</td>" +
							"<td >:</td><td>" + TextUtils.htmlEncode(txtWebsite.getText().toString()) + "</td></tr>")+
					"<tr><td valign='top'  style='white-space: nowrap;'>"+txtAddressLabel.getText()+
						"</td><td valign='top'>:</td><td  style='font-size:10px;'>"+TextUtils.htmlEncode(txtAddress.getText().toString())+"</td></tr>"+
					"<tr><td colspan='3' style='white-space: nowrap;'>"+
						"<font color='"+ Helper.GREEN_COLOR+"'>"+txtCategory.getText() +
						" (" + txtSubCategory.getText() + ")"+
						"</font>" +
						"<font color='"+Helper.BLUE_COLOR+"' style='float:"+priceHtmlFloat+";'> " + txtPriceLabel.getText() + ": "+TextUtils.htmlEncode(price)+"</font>" +
					"</td></tr>"+
				"</table>");

		// Without a post location nothing is sent to the server. A fresh advert is queued locally
		// and reported as ZALREREN_ERROR_POST_ADS. An advert that already has a ref_id returns an
		// empty error and adds no new row.
		if (postLocation == null) {
			//SAVE POST ITEM TO LOCAL DB
			String err = "";
			if (ref_id.trim().length() == 0) {
				DBOperationAdvertise pendingDB = new DBOperationAdvertise(activity);
				pendingDB.addPendingAdvertise(advertiseInfo);
				err = ErrorCodes.ZALREREN_ERROR_POST_ADS.toString();
			}
			Intent intent = new Intent();
			intent.putExtra("ERROR", err);
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		else {
			// With a location, the upload runs off the UI thread, and its onPostExecute finishes
			// this activity.
			AsyncAddAdvertise addAdvertise = new AsyncAddAdvertise();
			addAdvertise.execute(advertiseInfo);
		}
	}

	/**
	 * On success, FINISH_OK is set to "OK" and the display dates chosen in onCreate are returned
	 * with it.
	 */
	private void returnPostOk() {
		Intent intent = new Intent();
		intent.putExtra("FINISH_OK", "OK");
		intent.putExtra("START_DISPLAY_DATE",selected_start_date);
		intent.putExtra("END_DISPLAY_DATE",selected_end_date);
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * On failure, RESULT_CANCELED is returned with the error code string in ERROR. That string may
	 * be empty.
	 */
	private void returnPostError(String err) {
		Intent intent = new Intent();
		intent.putExtra("ERROR",err);
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	/**
	 * Result index 0 is a Boolean success flag and index 1 is the server error text or "".
	 * onPreExecute opens WaitActivity with request code 10 and onPostExecute closes it with
	 * finishActivity(10), so the two codes must stay equal.
	 */
	private class AsyncAddAdvertise extends AsyncTask<Advertise, Integer, Object[]> {
		Context context;
		DBOperationAdvertise db;
		/**
		 * Holds the value returned by addPendingAdvertise or updatePendingAdvertise.
		 */
		long tempNewsID = 0;
		Intent loadPage = new Intent(AddAdvertiseConfirmActivity.this, WaitActivity.class);
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(Object[] result) {
			// Closes the wait screen before handling the outcome.
			finishActivity(10);
			try {
				// On success, a pending advert that was retried (ref_id set) is removed from local
				// storage before OK is returned.
				if (result != null && result[0] != null && (Boolean)result[0]) {
					if (ref_id.trim().length() > 0) {
						Helper.dbRemoveItem(activity, Integer.parseInt(ref_id), ItemCategoy.Ads.getValue());
					}
					returnPostOk();
				}
				else {
					String err = "";
					// A hash error carries a server time stamp, which is saved on the session for
					// the next pHash. The error is shown here, and err stays "", so the caller
					// gets an empty ERROR.
					if (result != null && result[0] != null && 
							result[1].toString().contains(ErrorCodes.ZALREREN_ERROR_HASH.toString())) {
						String timeStamp = Helper.getTimeStampFromError(result[1].toString().trim());
						appSession.setHashTimeStamp(timeStamp);
						Log.e("Time Stamp [Error - AsyncAddAdvertise]", timeStamp);
						ErrorFactory.fetchError(activity, ErrorCodes.ZALREREN_ERROR_HASH.toString());
					}
					else if (result != null && result[0] != null && 
							result[1].toString().contains(ErrorCodes.ZALREREN_E01_USER_INVALID.toString())) {
						err = ErrorCodes.ZALREREN_E01_USER_INVALID.toString();
					}
					else if (result != null && result[0] != null && 
							result[1].toString().contains(ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString())) {
						if (ref_id.trim().length() > 0) {
							Helper.dbRemoveItem(activity, Integer.parseInt(ref_id), ItemCategoy.Ads.getValue());
						}
						err = ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString();
					}
					else {
						err = ErrorCodes.ZALREREN_ERROR_POST_ADS.toString();
					}
					returnPostError(err);
				}
			}
			catch (Exception ex) {
				returnPostError(ErrorCodes.ZALREREN_ERROR_POST_ADS.toString());
			}
		}
		@Override
		protected void onPreExecute() {
			context = getApplicationContext();
			// Request code 10 pairs with finishActivity(10) in onPostExecute.
			startActivityForResult(loadPage, 10);
			Util.animPage(activity);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected Object[] doInBackground(Advertise... advertise) {
			// Default result is failure with an empty message. If an exception is caught below,
			// this is returned unchanged. No error code then matches in onPostExecute, and it
			// falls through to ZALREREN_ERROR_POST_ADS.
			Object[] callbackResult = new Object[]{false,""};
			//SEND TO SERVER
			try {
				// Calls the SOAP operation addPostAdvertise at Helper.URL_ADS.
				SoapCall call = new SoapCall("addPostAdvertise", Helper.URL_ADS ,activity.getBaseContext());
				SoapObject request = call.GetSoapObject(); 
				
				// pHash is an HMAC-MD5 of the login email, the GUID and the last server time
				// stamp, keyed by the session key. Each reply replaces the stored time stamp, so
				// the next request hashes the new one.
				request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), 
						Cryptography.getMessage(new String[]{ 
								appSession.getUser_2().getEmail(), 
								appSession.getUser_2().getGuid(), 
								appSession.getHashTimeStamp() })));
				request.addProperty("pPostCounter", advertise[0].getPostCounter());
				request.addProperty("pSubject", advertise[0].getSubject());
				request.addProperty("pBody", advertise[0].getBody());
				request.addProperty("pFlagDisplayAddress", advertise[0].getFlagDisplayAddress());
				request.addProperty("pWHBody", advertise[0].getWHBody());
				request.addProperty("pWebBody", advertise[0].getWebBody());
				request.addProperty("pAdsCategoryID", "" + advertise[0].getCategoryID());
				request.addProperty("pAdsSubCategoryID","" + advertise[0].getSubCategoryID());
				request.addProperty("pAdsProductTypeID", ""+advertise[0].getProductTypeID());
				request.addProperty("pPrice", advertise[0].getPrice());
				request.addProperty("pTel", advertise[0].getTel());
				request.addProperty("pEmail", advertise[0].getEmail());
				request.addProperty("pWebsite", advertise[0].getWebsite());
				request.addProperty("pStartDate", advertise[0].getStartDate());
				request.addProperty("pEndDate", advertise[0].getEndDate());
				request.addProperty("pStartDisplayDate", advertise[0].getStartDisplayDate());
				request.addProperty("pLangID", ""+advertise[0].getLanguageID());
				request.addProperty("pTag", advertise[0].getTag());
				// getAdvertiseLocation is dereferenced for every field. This is possible because
				// submitAdvertise starts this task only when a location is set.
				request.addProperty("pCountryCode", advertise[0].getAdvertiseLocation().getCountryCode());
				request.addProperty("pAdministrativeAreaLevel1", advertise[0].getAdvertiseLocation().getAdministrativeAreaLevel1());
				request.addProperty("pAdministrativeAreaLevel2", advertise[0].getAdvertiseLocation().getAdministrativeAreaLevel2());
				request.addProperty("pAdministrativeAreaLevel3", advertise[0].getAdvertiseLocation().getAdministrativeAreaLevel3());
				request.addProperty("pAdministrativeAreaLevel4", advertise[0].getAdvertiseLocation().getAdministrativeAreaLevel4());
				request.addProperty("pAdministrativeAreaLevel5", advertise[0].getAdvertiseLocation().getAdministrativeAreaLevel5());
				request.addProperty("pNeighborhood", advertise[0].getAdvertiseLocation().getNeighborhood());
				request.addProperty("pCity", advertise[0].getAdvertiseLocation().getCity());
				request.addProperty("pWard", advertise[0].getAdvertiseLocation().getWard());
				request.addProperty("pSubLocality", advertise[0].getAdvertiseLocation().getSubLocality());
				request.addProperty("pSublocalityLevel1", advertise[0].getAdvertiseLocation().getSubLocalityLevel1());
				request.addProperty("pSublocalityLevel2", advertise[0].getAdvertiseLocation().getSubLocalityLevel2());
				request.addProperty("pSublocalityLevel3", advertise[0].getAdvertiseLocation().getSubLocalityLevel3());
				request.addProperty("pSublocalityLevel4", advertise[0].getAdvertiseLocation().getSubLocalityLevel4());
				request.addProperty("pSublocalityLevel5", advertise[0].getAdvertiseLocation().getSubLocalityLevel5());
				request.addProperty("pPostalCode", advertise[0].getAdvertiseLocation().getZipCode());
				request.addProperty("pDisplayAdd", advertise[0].getAdvertiseLocation().getUserConfirmedAddress());
				request.addProperty("pLongitude", "" + advertise[0].getAdvertiseLocation().getLongitude());
				request.addProperty("pLatitude", "" + advertise[0].getAdvertiseLocation().getLatitude());
				
				String[] imagesBase64 = advertise[0].getImagesBase64();
				String[] imageDesc = advertise[0].getImagesDesc();
				
				// With no images, both image properties are sent as empty strings. Otherwise
				// images and descriptions go as parallel SoapArrays, so imageDesc must be at least
				// as long as imagesBase64.
				if (imagesBase64 == null ||imagesBase64.length == 0) {
					request.addProperty("pImages", "");
					request.addProperty("pImagesDesc", "");
				}
				else {
					SoapArray myImageArray = new SoapArray();
					SoapArray myImageDescArray = new SoapArray();
					for (int i=0;i<imagesBase64.length;i++) {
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
				
				//OpenGraph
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
				
				request.addProperty("pMainImageIndex", ""+advertise[0].getMainImage());
				request.addProperty("pUsername", advertise[0].getLoginEmail());
				request.addProperty("pGuid", advertise[0].getLoginGuid());
				request.addProperty("pMachineKey", advertise[0].getLogMachineKey());
				request.addProperty("pLogCountry", advertise[0].getLogCountry());
				request.addProperty("pLogProvince", advertise[0].getLogProvince());
				request.addProperty("pLogCity", advertise[0].getLogCity());
				request.addProperty("pLogSubLocality", advertise[0].getLogSubLocality());
				request.addProperty("pLogFeatureName", advertise[0].getLogFeatureName());
				request.addProperty("pLogPremises", advertise[0].getLogPremises());
				request.addProperty("pLogSubAdminArea", advertise[0].getLogSubAdminArea());
				request.addProperty("pLogThoroughfare", advertise[0].getLogThoroughfare());
				request.addProperty("pLogSubThoroughfare", advertise[0].getLogSubThoroughfare());
				request.addProperty("pLogPostalCode", advertise[0].getLogPostalCode());
				request.addProperty("pLogLat", advertise[0].getLogLat());
				request.addProperty("pLogLng", advertise[0].getLogLng());
				request.addProperty("pLogCountryCode", advertise[0].getLogCountryCode());
				
				SoapResponse result = call.InvokeMethod(request);
				if (result.response != null) {
					SoapObject soapResult = (SoapObject)result.response;
					// The reply's time stamp is stored for the next pHash. A Message of "1",
					// compared ignoring case, means success.
					appSession.setHashTimeStamp(soapResult.getPrimitivePropertyAsString("TimeStamp"));
					Log.e("Time Stamp [AsyncAddAdvertise]", soapResult.getPrimitivePropertyAsString("TimeStamp"));
					callbackResult[0] = soapResult.getPrimitivePropertyAsString("Message").compareToIgnoreCase("1") == 0;
					callbackResult[1] = "";
				}
				else {
					// On any failure other than a duplicate, the advert is saved as pending. It is
					// added when new, or updated in place under the ref_id it came from.
					if (!result.error.contains(ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString())) {
						//SAVE PENDING ADVERTISE TO LOCAL DB
						db = new DBOperationAdvertise(activity);
						if (ref_id.trim().length() == 0) {
							tempNewsID = db.addPendingAdvertise(advertise[0]);
						}
						else {
							advertise[0].setID(Integer.parseInt(ref_id));
							tempNewsID = db.updatePendingAdvertise(advertise[0]);
						}
						
						// The error goes to the local error table only when the network was
						// available.
						if (result.isNetworkAvailable) {
							DBOperationAppError dbError = new DBOperationAppError(activity);
							dbError.addError("Confirm advertise - AsyncAddAdvertise[doInBackground]", 
									result.error, advertise[0].getLogLat(), advertise[0].getLogLng());
						}
					}
					//RETURN ERROR
					callbackResult[0] = false;
					callbackResult[1] = result.error;
				}
			}
			catch (Exception ex) {
				// The exception message is logged to the local error table together with the
				// advert's log coordinates.
				DBOperationAppError dbError = new DBOperationAppError(activity);
				dbError.addError("Confirm advertise - AsyncAddAdvertise[doInBackground]", 
						ex.getMessage(), advertise[0].getLogLat(), advertise[0].getLogLng());
			}
			return callbackResult;
		}
	}
	/**
	 * Caches the thumbnail ImageView on each grid cell so reused cells skip findViewById.
	 */
	class ImagePrevHolder {
		ImageView imageview;
	}
	/**
	 * Each position serves as both its item and its ID; cell images come from thumbnails by
	 * position.
	 */
	public class ImagePrevAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public ImagePrevAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		/**
		 * Returns count, not thumbnails.size(), so the two must agree.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImagePrevHolder holder;
			// A cell is inflated only when no view is passed in for reuse; otherwise its holder is
			// read from the tag.
			if (convertView == null) {
				holder = new ImagePrevHolder();
				convertView = mInflater.inflate(R.layout.thumbnail_image, null);
				
				holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImagePrev);
				//HAS PREVIOUS IMAGE
				Drawable toRecycle = holder.imageview.getDrawable();
				if (toRecycle != null) {
					((BitmapDrawable)holder.imageview.getDrawable()).getBitmap().recycle();
				}
				convertView.setTag(holder);
			} else {
				holder = (ImagePrevHolder) convertView.getTag();
			}
			// The ImageView's ID is set to its grid position.
			holder.imageview.setId(position);
			holder.imageview.setImageBitmap(thumbnails.get(position));
			return convertView;
		}
	}
	
	@Override
	protected void onRestart() {
		  super.onRestart();
		  // Hides the soft keyboard whenever the activity comes back after being stopped.
		  Util.hideSoftKeyboard(this);
	}
	 @Override
	 public void onSaveInstanceState(Bundle savedInstanceState) {
	  // Stores only a "destroyed" flag; none of the advert data is saved.
	  savedInstanceState.putInt("destroyed", 1);
	 }
	 @Override
	 protected void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
	  // On any restore, control passes to Util.restartApplication instead of rebuilding this
	  // preview from saved state.
	  Util.restartApplication(this);
	  return;
	 }
	 
		
	/**
	 * Created with the activity. Field initialisers run before onCreate, so the object exists when
	 * onCreate passes it to the Open Graph task and when doInBackground reads its id list.
	 */
	OpenGraph openGraph = new OpenGraph();

}

/*
 * Shows a news post handed over in the "newsBundle" extra for a last check, then sends it.
 * onCreate reads the text, category and language positions, location and image URIs from the
 * bundle, builds the thumbnail grid, starts an OpenGraph fetch for URLs in the body and fills the
 * views. The send button calls submitNews, which packs the fields into a News object with two HTML
 * summaries. A post with no location is stored locally as pending when it is new. Otherwise
 * AsyncAddNews posts it by SOAP while WaitActivity is shown. The outcome goes back to the caller
 * through setResult, with a "FINISH_OK" or "ERROR" extra.
 */
package com.zalreren.localevents.news;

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
import com.zalreren.localevents.DB.DBOperationNews;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Helper.ErrorCodes;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.News;
import com.zalreren.localevents.classes.OpenGraph.OpenGraph;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.soap.SoapArray;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.MyEnums.ItemCategoy;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class AddNewsConfirmActivity extends Activity {

	/**
	 * Content URI strings of the chosen images. The same index is used in thumbnails, in the
	 * bitmaps built in submitNews and in PicsDesc.
	 */
	private ArrayList<String> PicsPath;
	private ArrayList<String> PicsDesc;
	MyApplication appSession;
	/**
	 * Font size table from the application, keyed by FontSizes.names. setFontSize unboxes each
	 * value as an Integer, so every key it uses must be present.
	 */
	Hashtable sizes;
	/**
	 * Null means the post has no location, which happens when lat and lng are both "-1".
	 * submitNews chooses between local storage and the server call on this field.
	 */
	LocationFinder newsLocation;
	ImagePrevAdapter imagePrevAdapter;
	/**
	 * Filled once in onCreate in PicsPath order. ImagePrevAdapter reads it by grid position.
	 */
	ArrayList<Bitmap> thumbnails;
	Activity activity = this;
 	/**
 	 * Index into PicsPath of the image chosen as main. It is sent as pMainImageIndex.
 	 */
 	int mainImageIndex = 0;
	int categoryPos = 0;
	int languagePos = 0;
	int languageId = 0;
	/**
	 * importance and tag are not read from the bundle. submitNews copies whatever these fields
	 * hold into the News object.
	 */
	int importance=0;
	String news="";
	String subject="";
	String tag="";
	/**
	 * When not blank, this is parsed as an int and names a stored pending-news row. A failed send
	 * updates that row instead of adding a new one, and a success or duplicate result removes it.
	 */
	String ref_id="";
	String post_counter="";
	TextView txtNewsAddressLabel;
	TextView txtNewsAddress;
	TextView txtCategory;
	TextView txtLanguage;
	/**
	 * Item count reported by ImagePrevAdapter.getCount. It stays 0 unless images exist, so the
	 * grid shows nothing until thumbnails is fully built.
	 */
	int count = 0;
	/**
	 * Filled by AsyncOpenGraph. doInBackground reads its id list when the post is sent, so it
	 * holds whatever had arrived by the time the user tapped send.
	 */
	OpenGraph openGraph = new OpenGraph();    

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_news_confirm);
		
		appSession = (MyApplication) getApplication();
        sizes = appSession.getFontSizes();
        
        // This default is replaced by a LocationFinder built from the bundle's coordinates, or set
        // to null when both are "-1".
        newsLocation = new LocationFinder(this);
		txtNewsAddressLabel = (TextView) findViewById(R.id.txtNewsAddressLabel);
		txtNewsAddress = (TextView) findViewById(R.id.txtNewsAddress);
		txtCategory = (TextView) findViewById(R.id.txtCategory);
        
        Bundle extra = getIntent().getExtras();
        // finish() only marks the activity to close. The rest of onCreate still runs, with the
        // fields at their defaults.
        if (extra != null && extra.get("newsBundle") != null) { 
        	
        	Bundle bundle = (Bundle)extra.get("newsBundle");
        	this.ref_id = bundle.getCharSequence("ref_id").toString();
    		this.news = bundle.getCharSequence("news").toString();
    		this.subject = bundle.getCharSequence("subject").toString();
    		this.categoryPos = bundle.getInt("categoryPos");  
    		this.languagePos = bundle.getInt("languagePos"); 
    		// The spinner position picks the entry of languages_index parsed as the language id.
    		// The same position picks the display name from languages at 164, so the two arrays
    		// must line up.
    		this.languageId = Integer.parseInt(this.getResources().getStringArray(R.array.languages_index)[this.languagePos]);
    		this.post_counter = bundle.getString("post_counter");
    		
    		// Only the exact text "-1" in both lat and lng means no location. A pair with one real
    		// value still builds a LocationFinder.
    		if (bundle.getCharSequence("lat").toString().equals("-1") && bundle.getCharSequence("lng").toString().equals("-1")){
        		newsLocation = null;
        	}
    		else {
    			newsLocation = new LocationFinder(this,Double.parseDouble(bundle.getCharSequence("lat").toString()),Double.parseDouble(bundle.getCharSequence("lng").toString()));
    			// The address the user confirmed is stored on the location info. It takes priority
    			// over the geocoded line when the address is shown at 157.
    			newsLocation.getLocationInfo().setUserConfirmedAddress(bundle.getCharSequence("address").toString());
    		}
        	this.mainImageIndex = bundle.getInt("mainImageIndex");  
    		this.PicsPath = bundle.getStringArrayList("picsPath");
    		this.PicsDesc = bundle.getStringArrayList("picsDesc");
    		GridView imgPostGrid = (GridView) findViewById(R.id.imgPostGrid);
    		if(this.PicsPath.size() > 0)
    		{
    			thumbnails = new ArrayList<Bitmap>();
    			for (int i = 0; i < this.PicsPath.size(); i++) {
    				// Each image is rotated through Util.RotateImage from its content URI and then
    				// compressed, all on the UI thread.
    				Bitmap compressedImage = Util.getCompressedBitmap(Util.RotateImage(getContentResolver(), Uri.parse(this.PicsPath.get(i))));
    				thumbnails.add(compressedImage);
				}
    				    			
    			// count is set only after every thumbnail is in the list, so the adapter never
    			// asks for a position that does not exist yet.
    			this.count = this.PicsPath.size();
    			setThumbnailsGrid();
    			imgPostGrid.setVisibility(View.VISIBLE);
    		}
    		else
    			imgPostGrid.setVisibility(View.GONE);
        }
        else
        	this.finish();
        
        //OpenGraph
        List<String> pUrls = Helper.getUrlsFromBody(this.news);
        if (pUrls.size() > 0){
        	// The log parameters, built with the News category value, become the AsyncTask
        	// arguments of the OpenGraph fetch.
        	String[] allParams = Helper.setLogParameters(activity, new String[]{""+ MyEnums.ItemCategoy.News.getValue()});
			WebView OGContent = ((WebView)findViewById(R.id.OGContent));
			// Runs on its own: it fills openGraph and the OGContent web view while the user is
			// still looking at the screen.
			OpenGraph.AsyncOpenGraph asyncCall = new OpenGraph.AsyncOpenGraph(this,openGraph, OGContent,pUrls); 
			asyncCall.execute(allParams);
        }

        
		Configuration config = activity.getResources().getConfiguration();
		Locale locale = config.locale;
		// Logs the current locale's language code at error level.
		Log.e("Lang", locale.getLanguage());
		
		TextView txtNewsSubject = (TextView) findViewById(R.id.txtNewsSubject);
		txtNewsSubject.setText(subject);
		
		TextView txtNews = (TextView) findViewById(R.id.txtNews);
		txtNews.setText(news); 
		
		// Shows the confirmed address when it is non-empty, otherwise the single-line geocoded
		// address. With no location the view keeps its layout text. This text is later put into
		// both HTML bodies.
		if(newsLocation != null && newsLocation.getLocationInfo().getUserConfirmedAddress().length() > 0)
			txtNewsAddress.setText(newsLocation.getLocationInfo().getUserConfirmedAddress());			
		else if (newsLocation != null)
			txtNewsAddress.setText(newsLocation.getLocationInfo().getAddressSingleLine());			
		
        // categoryPos picks the display name here, and the id from news_category_index in
        // submitNews, so those arrays must be parallel.
        txtCategory.setText(getResources().getStringArray(R.array.news_category)[this.categoryPos]);
        txtLanguage = (TextView) findViewById(R.id.txtLanguage);
        txtLanguage.setText(getResources().getStringArray(R.array.languages)[this.languagePos]);
        		
        
        // Set OnClick Listeners
        SetOnclickListeners();
        // This must run after txtLanguage is assigned at 163, because setFontSize sizes that view.
        setFontSize();
	}

	/**
	 * Applies dip sizes from the sizes table: page_header for the header, text_larger for subject
	 * and body, and text for the labels, values and content-report captions.
	 */
	private void setFontSize() {
		TextView txtAddNewsHeader = (TextView) findViewById(R.id.txtAddNewsHeader);
		TextView txtNewsSubject = (TextView) findViewById(R.id.txtNewsSubject);
		TextView txtNews = (TextView) findViewById(R.id.txtNews);
		TextView txtCategoryLabel = (TextView) findViewById(R.id.txtCategoryLabel);
		TextView txtLanguageLabel = (TextView) findViewById(R.id.txtLanguageLabel);
		TextView txtNewsAddressLabel = (TextView) findViewById(R.id.txtNewsAddressLabel);
		txtAddNewsHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer) this.sizes.get(FontSizes.names.page_header)));
		txtNewsSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer) this.sizes.get(FontSizes.names.text_larger)));
		txtNews.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer) this.sizes.get(FontSizes.names.text_larger)));	
		txtCategoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer) this.sizes.get(FontSizes.names.text)));		
		txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer) this.sizes.get(FontSizes.names.text)));	
		txtLanguageLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer) this.sizes.get(FontSizes.names.text)));		
		txtLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer) this.sizes.get(FontSizes.names.text)));		
		txtNewsAddressLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer) this.sizes.get(FontSizes.names.text)));	
		
		TextView txtContentOffense = (TextView) findViewById(R.id.txtContentOffense);
		TextView txtOffensive = (TextView) findViewById(R.id.txtOffensive);
		TextView txtPorno = (TextView) findViewById(R.id.txtPorno);
		TextView txtViolent = (TextView) findViewById(R.id.txtViolent);
		TextView txtWrongInfo = (TextView) findViewById(R.id.txtWrongInfo);
		
		txtContentOffense.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer) this.sizes.get(FontSizes.names.text)));	
		txtOffensive.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer) this.sizes.get(FontSizes.names.text)));	
		txtPorno.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer) this.sizes.get(FontSizes.names.text)));	
		txtViolent.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer) this.sizes.get(FontSizes.names.text)));	
		txtWrongInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer) this.sizes.get(FontSizes.names.text)));	
		
	}
	
    
	/**
	 * Uses the next_blue drawable for the back control when the layout direction is right-to-left,
	 * and back_blue otherwise.
	 */
	private void setDirectionAdjustment() {
        Configuration config = activity.getResources().getConfiguration();
        ImageView imgBack = (ImageView)findViewById(R.id.imgBack);
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
        	imgBack.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.next_blue));	                        	
       	else
       		imgBack.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue));	                        		
	}
	
	private void SetOnclickListeners() {
    	
		// Adjust back arrow
		setDirectionAdjustment();		
		
		// Set OnClick Listener for
		// Back button
		RelativeLayout layoutCircleBack = (RelativeLayout)findViewById(R.id.layoutCircleBack);
		// Back returns RESULT_CANCELED with ERROR set to "cancel", so the caller can tell a user
		// cancel from a failed post.
		layoutCircleBack.setOnClickListener(new View.OnClickListener() {			
			 @Override
	         public void onClick(View v) {
				 // Return to add news with error
				 Intent intent = new Intent();
				 intent.putExtra("ERROR", "cancel");
				 setResult(RESULT_CANCELED, intent);
				 finish();				 
				 // The page transition animation is started after finish(), for the closing
				 // screen.
				 Util.animPage(activity);				             		             
	         }
	      });	
		
		// Send button
		final RelativeLayout layoutCircleSubmit = (RelativeLayout)findViewById(R.id.layoutCircleSubmit);
		layoutCircleSubmit.setOnClickListener(new View.OnClickListener() {			
			 @Override
	            public void onClick(View v) {
				 // When not logged in, only an error is shown. The send button stays visible and
				 // nothing is submitted.
				 if (!appSession.isLoggedIn()){
		        	 ErrorFactory.fetchError(activity, ErrorCodes.ZALREREN_E01_USER_INVALID.toString());        		
				 }
				 else {			 
					 // The send button is hidden on the first tap so the post is submitted once.
					 // It is shown again after a hash error so the post can be resent.
					 layoutCircleSubmit.setVisibility(View.GONE);
					 submitNews();
				 }
	         }
	      });	
		
	}
	
	
   /**
    * Builds a new adapter on every call. The adapter reads count and thumbnails from the activity,
    * not from a copy of its own.
    */
   private void setThumbnailsGrid()
   {
   	
   	GridView imgPostGrid = (GridView) findViewById(R.id.imgPostGrid);            
   	imagePrevAdapter = new ImagePrevAdapter();
   	imgPostGrid.setAdapter(imagePrevAdapter);
   }
	   	


	/**
	 * Packs the screen's data into a News object and sends it, or stores it, depending on
	 * newsLocation.
	 */
	private void submitNews() {
		News newsInfo = new News();
		
		newsInfo.setSubject(this.subject);
		newsInfo.setBody(this.news);
		newsInfo.setTag(this.tag);
		// Maps the category position to its id through news_category_index, parsed as an int.
		newsInfo.setCategoryID(Integer.parseInt(this.getResources().getStringArray(R.array.news_category_index)[this.categoryPos]));
		newsInfo.setImportanceID(this.importance);
		newsInfo.setLanguageID(this.languageId);
		newsInfo.setPostCounter(this.post_counter);
		newsInfo.setParentID(0);
		newsInfo.setImagesPath(this.PicsPath.toArray(new String[this.PicsPath.size()]));
		
		// Each image is decoded again from its URI with the same rotate-and-compress steps as
		// onCreate, giving one bitmap per PicsPath entry in the same order.
		Bitmap[] bitmapArray = new Bitmap[PicsPath.size()];
		for (int i = 0; i < bitmapArray.length; i++) {
			Bitmap compressedImage = Util.getCompressedBitmap(Util.RotateImage(getContentResolver(), Uri.parse(this.PicsPath.get(i))));
			bitmapArray[i] = compressedImage;
		}		
		newsInfo.setBitmapImages(bitmapArray);
		newsInfo.setImagesDesc(this.PicsDesc.toArray(new String[this.PicsDesc.size()]));
		newsInfo.setMainImage(this.mainImageIndex);
		// Email, guid and machine key come from the current session. They are sent as pUsername,
		// pGuid and pMachineKey.
		newsInfo.setLoginEmail(appSession.getUser_2().getEmail());
		newsInfo.setLoginGuid(appSession.getUser_2().getGuid());
		newsInfo.setLogMachineKey(appSession.getKey());		
		
		// newsLocation is the post's own place. A fresh LocationFinder(activity), built like the
		// default in onCreate, supplies the separate Log* fields.
		if (newsLocation != null)
        {
			newsInfo.setNewslocation(newsLocation.getLocationInfo());
		    LocationFinder currLocation = new LocationFinder(activity);
			LocationInfo locationInfo = currLocation.getLocationInfo();	
			
			// Log Location information
			newsInfo.setLogSubLocality(locationInfo.getSubLocality() +
					(locationInfo.getSubLocalityLevel1().trim().length() == 0 ? "" : ", "+locationInfo.getSubLocalityLevel1().trim()) +
					(locationInfo.getSubLocalityLevel2().trim().length() == 0 ? "" : ", "+locationInfo.getSubLocalityLevel2().trim()) +
					(locationInfo.getSubLocalityLevel3().trim().length() == 0 ? "" : ", "+locationInfo.getSubLocalityLevel3().trim()) +
					(locationInfo.getSubLocalityLevel4().trim().length() == 0 ? "" : ", "+locationInfo.getSubLocalityLevel4().trim()) +
					(locationInfo.getSubLocalityLevel5().trim().length() == 0 ? "" : ", "+locationInfo.getSubLocalityLevel5().trim()));
			// Like the sub-locality text above, each further level is trimmed and appended after
			// ", " only when it is non-empty. For example, level1 "North", level2 " " and level3
			// "East" give "North, East". The first part is used untrimmed.
			newsInfo.setLogProvince(locationInfo.getAdministrativeAreaLevel1() +
					(locationInfo.getAdministrativeAreaLevel2().trim().length() == 0 ? "" : ", "+locationInfo.getAdministrativeAreaLevel2().trim()) +
					(locationInfo.getAdministrativeAreaLevel3().trim().length() == 0 ? "" : ", "+locationInfo.getAdministrativeAreaLevel3().trim()) +
					(locationInfo.getAdministrativeAreaLevel4().trim().length() == 0 ? "" : ", "+locationInfo.getAdministrativeAreaLevel4().trim()) +
					(locationInfo.getAdministrativeAreaLevel5().trim().length() == 0 ? "" : ", "+locationInfo.getAdministrativeAreaLevel5().trim()));
			newsInfo.setLogCity(locationInfo.getCity());
			newsInfo.setLogCountry(locationInfo.getCountry());
			newsInfo.setLogFeatureName(locationInfo.getFeatureName());
			newsInfo.setLogPremises(locationInfo.getPremises());
			newsInfo.setLogSubAdminArea(locationInfo.getSubAdminArea());
			newsInfo.setLogSubThoroughfare(locationInfo.getSubThoroughfare());
			newsInfo.setLogThoroughfare(locationInfo.getThoroughfare());
			newsInfo.setLogPostalCode(locationInfo.getZipCode());
			// Coordinates are turned into strings by concatenation, because the Log* fields and
			// the SOAP properties carry text.
			newsInfo.setLogLat(""+locationInfo.getLatitude());
			newsInfo.setLogLng(""+locationInfo.getLongitude());
			newsInfo.setLogCountryCode(""+locationInfo.getCountryCode());
        }
		
			// Right-to-left sessions get direction rtl and the category floated left. Otherwise it
			// is ltr, floated right.
			String direction="ltr"; String priceHtmlFloat="right";
			if (this.appSession.getLangDirection() == View.LAYOUT_DIRECTION_RTL){direction="rtl";priceHtmlFloat="left";}
			
			// The subject and body are HTML-encoded. The trimmed body is cut when it is longer
			// than 150 characters: a 200-character body becomes its first 150 characters plus
			// "...". A body of 150 characters or fewer is encoded whole and untrimmed. The address
			// label and category text are inserted as they are.
			newsInfo.setWHBody("<table style='font-size:"+Helper._FONT_SIZE+"; width:100%; direction:"+direction+";' cellpadding='0' cellspacing='1px'>" +
							   "<tr><td colspan='2'><b>"+TextUtils.htmlEncode(this.subject)+"</b></td></tr>" +
							   "<tr><td colspan='3'>"+(this.news.trim().length() > 150 ? TextUtils.htmlEncode(this.news.trim().substring(0, 150)) + "...": TextUtils.htmlEncode(this.news))+"</td></tr>" +
							   "<tr><td valign='top'  style='white-space: nowrap;'>"+txtNewsAddressLabel.getText()+"</td><td  style='font-size:10px;'>"+TextUtils.htmlEncode(txtNewsAddress.getText().toString())+"</td></tr>" +
							   "<tr><td colspan='2' ><font color='#8DC63F' style='float:"+priceHtmlFloat+";'>"+txtCategory.getText() +"</font>"+ 
							   "</td></tr>" +
							  "</table>"						   
			);
			// Unlike WHBody, this table has only the address row, with a ":" column, and the
			// category row.
			newsInfo.setWebBody("<table style='font-size:"+Helper._FONT_SIZE+"; width:100%; direction:"+direction+";' cellpadding='0' cellspacing='1px'>" +
					   "<tr>"+
							   "<td valign='top'  style='white-space: nowrap;'>"+txtNewsAddressLabel.getText()+"</td>"+ 
							   "<td width='15px' valign='top'>:</td>"+ 
							   "<td  style='font-size:10px;'>"+TextUtils.htmlEncode(txtNewsAddress.getText().toString())+"</td>" +
					   "</tr>" +
					   "<tr><td colspan='2' style='white-space: nowrap;'><font color='#8DC63F' style='float:"+priceHtmlFloat+";'>"+txtCategory.getText() +"</font>"+ 
					   "</td></tr>" +
					  "</table>" 
			);		
		
        // Without a location, a new post (blank ref_id) is saved as pending and
        // ZALREREN_ERROR_POST_NEWS is shown. A post with a ref_id is not stored again. Both cases
        // end with RESULT_CANCELED and no extra.
        if (newsLocation == null) {
        	
        	//save in db
        	if (this.ref_id.trim().length() == 0){
				DBOperationNews db = new DBOperationNews(activity);					
		    	db.addPendingNews(newsInfo);
		    	ErrorFactory.fetchError(activity, ErrorCodes.ZALREREN_ERROR_POST_NEWS.toString());  
        	}
        	Intent intent = new Intent();
        	setResult(RESULT_CANCELED, intent);
			finish();			
        }
        else
        {
			// An AsyncTask runs only once, so each send creates a new instance. This also covers a
			// resend after a hash error.
			AsyncAddNews addNews = new AsyncAddNews();
			addNews.execute(newsInfo);
        }
	}

	
    /**
     * Writes nothing to the bundle and does not call super, so no view state is saved here.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }   

	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Any restore of this activity restarts the application, rather than rebuilding this
        // screen.
        super.onRestoreInstanceState(savedInstanceState);     
        
        Util.restartApplication(this);
    }

	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Hides the soft keyboard whenever the activity comes back to the foreground, for example
		// after WaitActivity closes.
		Util.hideSoftKeyboard(this);
	}

		
	/**
	 * Success path: RESULT_OK with FINISH_OK set to "OK", then the activity closes.
	 */
	private void returnPostOk() {
		 Intent intent = new Intent();
		 intent.putExtra("FINISH_OK", "OK");
		 setResult(RESULT_OK, intent);
		 finish();	
	}
	
	/**
	 * Every failure returned to the caller uses RESULT_CANCELED, with the error code text in the
	 * ERROR extra.
	 */
	private void returnPostError(String err) {
		 Intent intent = new Intent();
		 intent.putExtra("ERROR", err);
		 setResult(RESULT_CANCELED, intent);
		 finish();	
	}

    
  //// Async Object

	private class AsyncAddNews extends AsyncTask<News, Integer, Object[]> {
		
		/**
		 * Background send task. onPreExecute opens the wait screen, doInBackground makes the SOAP
		 * call and stores failures, and onPostExecute closes the wait screen and picks the result
		 * to return.
		 */
		Context context;
		DBOperationNews db;
		/**
		 * Row id returned by addPendingNews or updatePendingNews when a failed send is stored.
		 */
		long tempNewsID = 0;
		/**
		 * The wait screen is started with request code 10 in onPreExecute and closed by
		 * finishActivity(10) in onPostExecute, so the two codes must match.
		 */
		Intent loadPage = new Intent(AddNewsConfirmActivity.this, WaitActivity.class);

		
		protected void onCancelled() {
			super.onCancelled();		
		}

		/**
		 * Closes the wait screen before handling the result, so any error dialog or return to the
		 * caller happens without it.
		 */
		protected void onPostExecute(Object[] result) {		
			finishActivity(10);
			try {
				// The branches are tried in order, so a successful result never reaches the
				// error-text checks. Any exception while reading the result also ends as
				// ZALREREN_ERROR_POST_NEWS.
				if (result != null && result[0] != null && (Boolean)result[0]) {
					// Remove item from DB if exists
					if (ref_id.trim().length() > 0)					
						Helper.dbRemoveItem(activity, Integer.parseInt(ref_id), ItemCategoy.News.getValue());			
					
					returnPostOk();
				}
				else if (result != null && result[0] != null && result[1].toString().contains(ErrorCodes.ZALREREN_ERROR_HASH.toString())) {
					String timeStamp = Helper.getTimeStampFromError(result[1].toString().trim());
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - AsyncAddNews]", timeStamp);
					findViewById(R.id.layoutCircleSubmit).setVisibility(View.VISIBLE);
					ErrorFactory.fetchError(activity, ErrorCodes.ZALREREN_ERROR_HASH.toString());					 
				}	
				else if (result != null && result[0] != null && result[1].toString().contains(ErrorCodes.ZALREREN_E01_USER_INVALID.toString())) {
					returnPostError(ErrorCodes.ZALREREN_E01_USER_INVALID.toString());
				} 
				else if (result != null && result[0] != null && result[1].toString().contains(ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString())) {
					
					// Remove item from DB if exists
					if (ref_id.trim().length() > 0)					
						Helper.dbRemoveItem(activity, Integer.parseInt(ref_id), ItemCategoy.News.getValue());	
					
					returnPostError(ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString());
				} 
				else returnPostError(ErrorCodes.ZALREREN_ERROR_POST_NEWS.toString());
				
			} catch (Exception e) {
				returnPostError(ErrorCodes.ZALREREN_ERROR_POST_NEWS.toString());
			}
		}


		@Override
		protected void onPreExecute() {
			context = getApplicationContext();
			// Shows the wait screen before the background work starts.
			startActivityForResult(loadPage,10);
			Util.animPage(activity);
		}
		

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Object[] doInBackground(News... news) {

			// Default result. If an exception occurs, this {false, ""} is returned. In
			// onPostExecute, false fails the success check, and "" contains none of the error
			// codes, so it ends as ZALREREN_ERROR_POST_NEWS.
			Object[] callbackResult = { false, "" };

			try {

				// Setup the call
				SoapCall call = new SoapCall("addPostNews", Helper.URL_NEWS, activity.getBaseContext());
				// The pHash added next is Cryptography.hmacMD5Digest, keyed with the machine key,
				// over Cryptography.getMessage of email, guid and the stored hash timestamp. It
				// therefore changes each time a new TimeStamp is stored.
				SoapObject request = call.GetSoapObject();
				
				// Add the properties to the object
				request.addProperty("pHash", Cryptography.hmacMD5Digest(
						appSession.getKey(),Cryptography.getMessage(new String[] { appSession.getUser_2().getEmail(), appSession.getUser_2().getGuid(), appSession.getHashTimeStamp() })));
				
				request.addProperty("pPostCounter", news[0].getPostCounter());
				request.addProperty("pSubject", news[0].getSubject());
				request.addProperty("pNews", news[0].getBody());
				request.addProperty("pWHBody", news[0].getWHBody());	
				request.addProperty("pWebBody", news[0].getWebBody());	
				request.addProperty("pTag", news[0].getTag());

				// Location Informations
				request.addProperty("pCountryCode",news[0].getNewslocation().getCountryCode());
				request.addProperty("pAdministrativeAreaLevel1",news[0].getNewslocation().getAdministrativeAreaLevel1());
				request.addProperty("pAdministrativeAreaLevel2",news[0].getNewslocation().getAdministrativeAreaLevel2());
				request.addProperty("pAdministrativeAreaLevel3",news[0].getNewslocation().getAdministrativeAreaLevel3());
				request.addProperty("pAdministrativeAreaLevel4",news[0].getNewslocation().getAdministrativeAreaLevel4());
				request.addProperty("pAdministrativeAreaLevel5",news[0].getNewslocation().getAdministrativeAreaLevel5());
				request.addProperty("pNeighborhood",news[0].getNewslocation().getNeighborhood());
				request.addProperty("pCity",news[0].getNewslocation().getCity());
				request.addProperty("pWard",news[0].getNewslocation().getWard());				
				request.addProperty("pSubLocality",news[0].getNewslocation().getSubLocality());
				request.addProperty("pSublocalityLevel1",news[0].getNewslocation().getSubLocalityLevel1());
				request.addProperty("pSublocalityLevel2",news[0].getNewslocation().getSubLocalityLevel2());
				request.addProperty("pSublocalityLevel3",news[0].getNewslocation().getSubLocalityLevel3());				
				request.addProperty("pSublocalityLevel4",news[0].getNewslocation().getSubLocalityLevel4());
				request.addProperty("pSublocalityLevel5",news[0].getNewslocation().getSubLocalityLevel5());	
				request.addProperty("pPostalCode",news[0].getNewslocation().getZipCode());
				request.addProperty("pDisplayAdd",news[0].getNewslocation().getUserConfirmedAddress());
				request.addProperty("pLongitude",""+news[0].getNewslocation().getLongitude());
				request.addProperty("pLatitude",""+news[0].getNewslocation().getLatitude());


				// IMAGES
				// Add images to array
				String[] imagesBase64 = news[0].getImagesBase64();
				// Descriptions are read at the same index as each image, so there must be at least
				// as many descriptions as images.
				String[] imageDesc = news[0].getImagesDesc();

				// check array is valid first
				if (imagesBase64 != null && imagesBase64.length != 0) {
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

				} else {
					request.addProperty("pImages", "");
					request.addProperty("pImagesDesc", "");
				}
				
				// OpenGraph
				SoapArray myParamArray = new SoapArray();
				// Name and value arrays pair up by index: "pOpenGraphIds" at index 0 goes with the
				// OpenGraph id list at index 0. Any extra parameter must be added to both arrays
				// in the same order.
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
				

				// Numbers are sent as strings, built by concatenation.
				request.addProperty("pMainImageIndex",""+news[0].getMainImage());
				request.addProperty("pNewsCategoryID",""+ news[0].getCategoryID());
				request.addProperty("pNewsImportanceID", ""+ news[0].getImportanceID());
				request.addProperty("pLangID", ""+ news[0].getLanguageID());
				
				request.addProperty("pParentNewsID", ""+ news[0].getParentID());	
				request.addProperty("pUsername", news[0].getLoginEmail());
				request.addProperty("pGuid", news[0].getLoginGuid());
				request.addProperty("pMachineKey", news[0].getLogMachineKey());

				// Log info
				request.addProperty("pLogCountry",news[0].getLogCountry());
				request.addProperty("pLogProvince",news[0].getLogProvince());
				request.addProperty("pLogCity",news[0].getLogCity());
				request.addProperty("pLogSubLocality",news[0].getLogSubLocality());
				request.addProperty("pLogFeatureName",news[0].getLogFeatureName()); 
				request.addProperty("pLogPremises",news[0].getLogPremises());
				request.addProperty("pLogSubAdminArea",news[0].getLogSubAdminArea());
				request.addProperty("pLogThoroughfare",news[0].getLogThoroughfare());
				request.addProperty("pLogSubThoroughfare",news[0].getLogSubThoroughfare());
				request.addProperty("pLogPostalCode",news[0].getLogPostalCode());
				request.addProperty("pLogLat",news[0].getLogLat());
				request.addProperty("pLogLng",news[0].getLogLng());
				request.addProperty("pLogCountryCode",news[0].getLogCountryCode());
				
				// Invoke the call
				SoapCall.SoapResponse result = call.InvokeMethod(request);
				// A response means the server answered. Its TimeStamp replaces the stored one for
				// the next hash, and success is a Message equal to "1", compared ignoring case.
				if (result.response != null) {

					Log.i("AsyncAddNews", "result:" + result.response.toString());
					SoapObject soapResult = (SoapObject) result.response;
					
					appSession.setHashTimeStamp(soapResult.getPrimitivePropertyAsString("TimeStamp"));
					Log.e("Time Stamp [AsyncAddNews]", soapResult.getPrimitivePropertyAsString("TimeStamp"));															
					callbackResult[0] = (soapResult.getPrimitivePropertyAsString("Message").compareToIgnoreCase("1") == 0);
					callbackResult[1] = "";													
				}
				else {
					
					// When there is no response and the error is not a duplicate, the post is kept
					// locally: added as new, or updated when it came from a stored row. The server
					// error is logged only when the network was reachable.
					if (!result.error.contains(ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString())){
						db = new DBOperationNews(activity);										
						if (ref_id.trim().length() == 0)
							tempNewsID = db.addPendingNews(news[0]);
						else {
							// Gives the News object the stored row's id, so updatePendingNews
							// changes that row instead of adding a new one.
							news[0].setID(Integer.parseInt(ref_id));
							tempNewsID = db.updatePendingNews(news[0]);
						}
						if(result.isNetworkAvailable){
							// Add Server side Error!!!
							DBOperationAppError dbError = new DBOperationAppError(activity);
							dbError.addError("Confirm News - AsyncAddNews[doInBackground]", result.error, news[0].getLogLat(), news[0].getLogLng());
						}
					}
				  	callbackResult[0] = false;
					callbackResult[1] = result.error;
				}
				
			} catch (Exception ex) {
				// Add Error!!!
				DBOperationAppError dbError = new DBOperationAppError(activity);
				// After logging the exception, the method returns what callbackResult holds at
				// that point, normally the default.
				dbError.addError("Confirm News - AsyncAddNews[doInBackground]", ex.getMessage(), news[0].getLogLat(), news[0].getLogLng());
			}
			return callbackResult;
		}
		
	}

	/**
	 * Caches the thumbnail ImageView on each grid cell, so a reused cell skips findViewById.
	 */
	class ImagePrevHolder {
        ImageView imageview;
	}

	/**
	 * Grid adapter over thumbnails. It reports count items and uses each position as both the item
	 * and the item id.
	 */
	public class ImagePrevAdapter extends BaseAdapter {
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
              if (convertView == null) {
            	holder = new ImagePrevHolder();
            	convertView = mInflater.inflate(R.layout.thumbnail_image, null);
      			holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImagePrev);
				// On a newly inflated cell, any bitmap already in the layout's ImageView is
				// recycled before the thumbnail replaces it. This assumes that drawable is a
				// BitmapDrawable.
				Drawable toRecycle = holder.imageview.getDrawable(); 
				if (toRecycle != null)
					((BitmapDrawable) holder.imageview.getDrawable()).getBitmap().recycle();
				convertView.setTag(holder);
              } else {
            	  holder = (ImagePrevHolder) convertView.getTag();
              }
              // The view id is set to the grid position, so each thumbnail view can be matched to
              // its index in PicsPath.
              holder.imageview.setId(position);
              holder.imageview.setImageBitmap(thumbnails.get(position));              
        return convertView;
		}
	}

}

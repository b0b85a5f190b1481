/*
 * Shows one housing post loaded from a SOAP service, with its images and comments, and hands its
 * details to an item-action dialog. onCreate reads the post id from the intent extras and calls
 * initiate, which checks connectivity and starts Gethousing with the id followed by the log values
 * from Helper.setLogParameters. Gethousing parses the response into a Housing in the background,
 * and also writes sharedParam, latitude and longitude straight into the activity. Its
 * onPostExecute fills the views and builds wishlistParam, directionParam and ownerID. If the post
 * has images it starts AsyncGetImages, which decodes them into thumbnails and sets count, the two
 * fields ImagePrevAdapter reads. The close and action buttons, onActivityResult and the
 * saved-state callbacks cover the rest of the screen's lifecycle.
 */
package com.zalreren.localevents.housing;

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
import com.zalreren.localevents.classes.Housing;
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

/**
 * Implements ItemActionFragment.IItemAction only to receive the dialog callback, whose body here
 * is empty.
 */
public class HousingSingleActivity extends Activity implements ItemActionFragment.IItemAction{
	/**
	 * Comes from the "key_housing_id" extra. It is sent as pID and as pRefID for images, and
	 * parsed with Integer.parseInt when the image viewer is opened.
	 */
	String housingID;
	/**
	 * Stays null until Gethousing.onPostExecute runs, so an action dialog opened before then gets
	 * a null postSubject.
	 */
	String housingSubject;
	ImageView internet;
	RelativeLayout waitLayout;
	MyApplication appSession;
	ListView list;
	/**
	 * Filled from the SharedParam response field inside doInBackground; the next two are built in
	 * onPostExecute. All three stay empty strings until the post loads.
	 */
	String sharedParam =""; 
	String wishlistParam ="";
	String directionParam ="";
	/**
	 * Font-size table from MyApplication keyed by FontSizes.names; setFontSize unboxes each value
	 * as Integer, so every key it reads must be present.
	 */
	Hashtable sizes;
	/**
	 * Comes from getString, which yields null when the extra is missing; it is forwarded unchanged
	 * as pParentItemCategory and to WebsiteActivity.
	 */
	String parentItemCategory="";
	/**
	 * Kept so the anonymous listeners and AsyncTask inner classes can reach the activity without
	 * qualifying this.
	 */
	Activity activity = this;
	ImageView imgBigView;
	infoJScriptInterface myinfoJScriptInterface;
	private Context context;
	//image thumbnails
	ArrayList<Bitmap> thumbnails;
	/**
	 * Item count for ImagePrevAdapter; 0 until AsyncGetImages sets it to the number of images just
	 * before building the grid.
	 */
	int count=0;
	int imagesCount;
	int index;
	/**
	 * Device language captured when the activity is constructed, before onCreate switches
	 * languages; it is restored before leaving or opening the action dialog.
	 */
	String localeLang =Locale.getDefault().getLanguage();
	String ownerID;
	ImagePrevAdapter imagePrevAdapter;
	/**
	 * Parsed from the response in doInBackground, possibly replaced with LocationFinder values,
	 * then embedded in wishlistParam and directionParam.
	 */
	double latitude;
	double longitude;
	int ACTION_FLAG =0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved-state bundle is not used to restore content; onRestoreInstanceState restarts
		// the application instead.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_housing_single);	
		appSession = ((MyApplication) this.getApplication());
		
		// Must be assigned before setFontSize at the end of this method and before Gethousing
		// formats the OG HTML.
		sizes = appSession.getFontSizes();
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		// Applies the language stored in local settings before any label text is set.
		Util.checkAppLanguage(this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
	
		waitLayout =(RelativeLayout) findViewById(R.id.waitLayout);
		// Hidden at start; Gethousing.onPreExecute shows it while the request runs.
		waitLayout.setVisibility(View.GONE);
		context = this;
		// Bound to the OG WebView as "infoJS" once the post has loaded.
		myinfoJScriptInterface = new infoJScriptInterface(this);
		Helper.setProgressbarColor(this);
		list = (ListView) findViewById(R.id.HousingComments);
		imgBigView = (ImageView)findViewById(R.id.imgBigView);
		internet =(ImageView)findViewById(R.id.internet);
		Bundle bundle = getIntent().getExtras();
		// Without extras, or without "key_housing_id", the activity finishes; finish() does not
		// return from onCreate, so the listeners and setFontSize below still run.
		if(bundle !=null){
			if(bundle.get("key_housing_id")!=null){
				housingID = bundle.get("key_housing_id").toString();
				parentItemCategory = bundle.getString("key_parent_item_category") ;
				// Only called when an id is present, so housingID is set before any request uses
				// it.
				initiate();
		    }
			else
			{
				finish();
			}	
		}
		else
		{
			finish(); 
		}	
		RelativeLayout layoutCircleClose=(RelativeLayout)findViewById(R.id.layoutCircleClose);
		layoutCircleClose.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Puts back the language captured at construction, since onPostExecute may have
				// switched to the post's language.
				Util.setAppLanguage(activity , localeLang);
				finish();
				Util.animPage(activity);
						
				}
		});
		RelativeLayout layoutCircleAction=(RelativeLayout)findViewById(R.id.layoutCircleAction);
		layoutCircleAction.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Language is restored before the dialog is built so its texts use the device
				// language.
				Util.setAppLanguage(activity , localeLang);
    			FragmentTransaction ft =  activity.getFragmentManager().beginTransaction();
		        // A dialog already shown under the same tag is removed in the same transaction, so
		        // at most one action dialog is attached.
		        Fragment prev =	activity.getFragmentManager().findFragmentByTag("itemActionDialog");
		        if (prev != null) {
		            ft.remove(prev);
		        }
		        // Adding to the back stack lets Back dismiss the dialog by popping this
		        // transaction.
		        ft.addToBackStack(null);

		        // Create and show the dialog.
				DialogFragment actionFragment = ItemActionFragment.newInstance();
				// These values are read when the button is tapped, so a tap before the post loads
				// sends empty strings and null owner and subject.
				Bundle bundle=new Bundle() ;
				bundle.putString("sharedParam", sharedParam);
				bundle.putString("wishListParam", wishlistParam);
				bundle.putString("directionParam", directionParam);
				bundle.putString("itemCategoryID",  "" +MyEnums.ItemCategoy.Housing.getValue());
				bundle.putString("userFromID",  ownerID); 
				bundle.putString("postID",  housingID); 
				bundle.putString("postSubject",  housingSubject); 
				actionFragment.setArguments(bundle);	 
		        // show() adds the fragment under "itemActionDialog" and commits the transaction
		        // begun above.
		        actionFragment.show(ft, "itemActionDialog");	
		       
						
				}
		});
		ScrollView mainScrollView =(ScrollView)findViewById(R.id.mainScrollView);
        // Starts the page at the top.
        mainScrollView.smoothScrollTo(0, 0);
		setFontSize();
	}
	/**
	 * Applies dip text sizes from the sizes table: headers use page_header, the wait texts
	 * text_xxlarger, and most labels and values text.
	 */
	private void setFontSize(){
		TextView txtHousingSubject = (TextView) findViewById(R.id.txtHousingSubject);
		TextView txtComment = (TextView) findViewById(R.id.txtComment);
		txtHousingSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.page_header));
		txtComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));

		TextView txtCategory = (TextView) findViewById(R.id.txtCategory);
		TextView txtHousingDate = (TextView) findViewById(R.id.txtHousingDate);
		TextView txtHousingContentSubject = (TextView) findViewById(R.id.txtHousingContentSubject);
		TextView txtHousingBody = (TextView) findViewById(R.id.txtHousingBody);

		//Housing Details
		TextView txtHouseIsFurnished =(TextView)findViewById(R.id.txtHouseIsFurnished);
		TextView txtIsFurnished =(TextView)findViewById(R.id.txtIsFurnished);
		TextView txtHouseIsPetFriendly =(TextView)findViewById(R.id.txtHouseIsPetFriendly);
		TextView txtIsPetFriendly =(TextView)findViewById(R.id.txtIsPetFriendly);
		TextView txtHousingBedrooms =(TextView)findViewById(R.id.txtHousingBedrooms);
		TextView txtBedrooms =(TextView)findViewById(R.id.txtBedrooms);
		TextView txtHousingWashrooms =(TextView)findViewById(R.id.txtHousingWashrooms);
		TextView txtWashrooms =(TextView)findViewById(R.id.txtWashrooms);
		TextView txtHousingPrice =(TextView)findViewById(R.id.txtHousingPrice);
		TextView txtPrice =(TextView)findViewById(R.id.txtPrice);
		TextView txtHousingSize =(TextView)findViewById(R.id.txtHousingSize);
		TextView txtSize =(TextView)findViewById(R.id.txtSize);

		TextView txtHousingContact =(TextView)findViewById(R.id.txtHousingContact);
		TextView txtContact =(TextView)findViewById(R.id.txtContact);
		TextView txtHousingWebsite =(TextView)findViewById(R.id.txtHousingWebsite);
		TextView txtWebsite =(TextView)findViewById(R.id.txtWebsite);
		TextView txtHousingAddressLabel = (TextView) findViewById(R.id.txtHousingAddressLabel);

		TextView txtHousingAddress = (TextView) findViewById(R.id.txtHousingAddress);
		
		txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		txtHousingDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text_smaller));
		txtHousingContentSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text_larger));
		txtHousingBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text_larger));
		//Housing Details
		txtHouseIsFurnished.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		txtIsFurnished.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		txtHouseIsPetFriendly.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		txtIsPetFriendly.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		
		txtHousingBedrooms.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		txtBedrooms.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		
		txtHousingWashrooms.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		txtWashrooms.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		
		txtHousingPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		
		txtHousingSize.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		txtSize.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));

		txtHousingContact.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		txtContact.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		txtHousingWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		txtWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		txtHousingAddressLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		txtHousingAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text));
		
		TextView txtWaitMessage = (TextView) findViewById(R.id.txtWaitMessage);
		TextView txtWait = (TextView) findViewById(R.id.txtWait);
		txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text_xxlarger));
		txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer) sizes.get(FontSizes.names.text_xxlarger));
	}
	/***
	 * Starts the process for getting the housing when the network is available.
	 */
	public void initiate(){
		// Both checks must pass before a request is sent. If the internet check fails, the
		// no-internet error is reported first whatever the network check says; if only the network
		// check fails, the location-disabled code is reported. Both failure branches finish the
		// activity.
		boolean isNetAvail = Util.isNetworkAvailable(activity);
		boolean isInternetAvail= Util.isInternetAvailable();
		if(isNetAvail && isInternetAvail){
			// setLogParameters prepends nothing; it returns the given array extended with log
			// values. Gethousing.doInBackground reads indices 0 to 14, so the id must stay first.
			String[] params = {housingID};
			String[] allParams = Helper.setLogParameters(activity,params);
			// An empty array means no log values could be built; the error is shown but the
			// activity stays open with no request sent.
			if(allParams.length<1){
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			}
			else
			{
				Gethousing selectedhousing = new Gethousing(); 
				selectedhousing.execute(allParams);
			}

		}
		else if(isInternetAvail==false){
			ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());	
			finish();
		}
		else if(isNetAvail==false){
			ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			finish();
		}

	}
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	  if (ev.getAction() == MotionEvent.ACTION_UP) {
    	    View v = getCurrentFocus();
    	    if (v != null) {
    	      boolean ret = super.dispatchTouchEvent(ev);
    	      View w = getCurrentFocus();
    	      View temp = w;
    	      // When nothing holds focus after dispatch, the previously focused view is used so
    	      // the keyboard can still be hidden.
    	      if(w == null){
    	    	  temp = v;
    	      }
    	      if (temp.equals(v)) {
    	        Rect r = new Rect();
    	        int[] coordinates = new int[2];
    	        v.getLocationInWindow(coordinates);
    	        // Example: a view at window position (10, 200) sized 300x50 gives the rectangle
    	        // (10, 200, 310, 250); a touch at (50, 220) keeps the keyboard, one at (50, 400)
    	        // hides it.
    	        r.set(coordinates[0], coordinates[1], coordinates[0]
    	            + v.getWidth(), coordinates[1] + v.getHeight());
    	        int x = (int) ev.getX();
    	        int y = (int) ev.getY();
    	        if (r.contains(x, y))
    	          return ret;
    	      }
    	      else if(temp instanceof EditText) {
    	        return ret;
    	      }
    	      InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
    	          Activity.INPUT_METHOD_SERVICE
    	      );
    	      inputMethodManager.hideSoftInputFromWindow(
    	          temp.getWindowToken(),
    	          0
    	      );
    	      temp.clearFocus(); 
    	      return ret;
    	    }
    	  }
    	  // Other actions, or ACTION_UP with nothing focused, pass through unchanged.
    	  return super.dispatchTouchEvent(ev);
    }    
    
	/**
	 * Builds a new adapter on every call; it must run after thumbnails and count are set, because
	 * getView and getCount read them.
	 */
	private void setThumbnailsGrid(){
		//Load images
		GridView imagegrid = (GridView) findViewById(R.id.imgHousingGrid);
		imagePrevAdapter = new ImagePrevAdapter();
		imagegrid.setAdapter(imagePrevAdapter);
		

}	
	/**
	 * Sizes imgBigView to keep the bitmap's aspect ratio with integer arithmetic. Portrait or
	 * square images take 95% of layoutMainImage's layout-param height, so a fixed pixel height is
	 * needed there. Example: 600x800 with a 400 px holder gives 380 high and 600*380/800 = 285
	 * wide. Landscape images take 95% of the display width: 800x600 on a 1080 px display gives
	 * 1026 wide and 600*1026/800 = 769 high.
	 */
	private void setImageHeight(Bitmap image){
		if (image.getHeight() >= image.getWidth()){
			RelativeLayout layoutMainImage = (RelativeLayout)findViewById(R.id.layoutMainImage);
			int imgHolderHeight = (int) (layoutMainImage.getLayoutParams().height*0.95) ;
			int imgHolderWidth = image.getWidth()*imgHolderHeight/image.getHeight() ; 
			imgBigView.getLayoutParams().height = imgHolderHeight;
			imgBigView.getLayoutParams().width = imgHolderWidth;
		}
		else
		{
			Display display = getWindowManager().getDefaultDisplay(); 
			int imgHolderWidth = (int) (display.getWidth()*0.95);
			int imgHolderHeight = image.getHeight()*imgHolderWidth/image.getWidth() ; 
			imgBigView.getLayoutParams().height = imgHolderHeight;
			imgBigView.getLayoutParams().width = imgHolderWidth;
		}
	}
@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK){   
			if(requestCode == 120){
				ArrayList<Comment> listItems = data.getParcelableArrayListExtra("Comments");
				// The parcelable list is copied into an array because CustomCommentListSimple
				// takes Comment[].
				CustomCommentListSimple adapter = new CustomCommentListSimple(this, listItems.toArray(new Comment[listItems.size()]));
				list.setAdapter(adapter);
				Util.getListViewSize(list);
				// Shows the comment section even when it was hidden because the post had no
				// comments.
				findViewById(R.id.layoutComment).setVisibility(View.VISIBLE);
				Util.showMessageDialog(activity, "",getResources().getString(R.string.comment_added),MessageFragment.IconType.Blue);
				
				
			}
			else if(requestCode == 125){
				Util.showMessageDialog(activity, "",getResources().getString(R.string.report_sent),MessageFragment.IconType.Blue);
				
			}
			else if(requestCode == 140){
				//Refresh Data
				initiate();
			}
			else if(requestCode == 150){
				//Refresh
				initiate();
			}
			
		}
	}
	
	/**
	 * Called after Util.setAppLanguage has switched to the post's language. It sets the scroll
	 * view's layout direction and reloads each label from resources so the labels match that
	 * language.
	 */
	public void setLanguageTextAndDirection(int direction){
		ScrollView mainScrollView = (ScrollView)findViewById(R.id.mainScrollView);
		mainScrollView.setLayoutDirection(direction);
		//Housing Details
		TextView txtHousingBedrooms = (TextView) findViewById(R.id.txtHousingBedrooms);
		txtHousingBedrooms.setText(getResources().getString(R.string.bedrooms));
		
		TextView txtHousingWashrooms = (TextView) findViewById(R.id.txtHousingWashrooms);
		txtHousingWashrooms.setText(getResources().getString(R.string.washrooms));
		
		TextView txtHousingPrice = (TextView) findViewById(R.id.txtHousingPrice);
		txtHousingPrice.setText(getResources().getString(R.string.price));
		
		TextView txtHousingSize = (TextView) findViewById(R.id.txtHousingSize);
		txtHousingSize.setText(getResources().getString(R.string.size));
		
		//Housing Details
		TextView txtHouseIsFurnished = (TextView) findViewById(R.id.txtHouseIsFurnished);
		txtHouseIsFurnished.setText(getResources().getString(R.string.housing_is_furnished));
		
		TextView txtHouseIsPetFriendly = (TextView) findViewById(R.id.txtHouseIsPetFriendly);
		txtHouseIsPetFriendly.setText(getResources().getString(R.string.housing_is_pet_friendly));
		
		//Post by
		 TextView txtHousingPostedBy = (TextView) findViewById(R.id.txtHousingPostedBy);
		 txtHousingPostedBy.setText(getResources().getString(R.string.posted_by));
		
		//Contact
		 TextView txtHousingContact = (TextView) findViewById(R.id.txtHousingContact);
		 txtHousingContact.setText(getResources().getString(R.string.contact));
		 
		 TextView txtEmailLabel = (TextView) findViewById(R.id.txtEmailLabel);
		 txtEmailLabel.setText(getResources().getString(R.string.email));
		 
		 //Website
		 TextView txtHousingWebsite = (TextView) findViewById(R.id.txtHousingWebsite);
		 txtHousingWebsite.setText(getResources().getString(R.string.website));
		 
		 TextView txtHousingAddressLabel = (TextView) findViewById(R.id.txtHousingAddressLabel);
		 txtHousingAddressLabel.setText(getResources().getString(R.string.address));
		 
		 //Comment
		 TextView txtComment = (TextView) findViewById(R.id.txtComment);
		 txtComment.setText(getResources().getString(R.string.comments));
	}
	
	/**
	 * Loads the post. Run by initiate with the id followed by 14 log values; the result is a
	 * Housing, or null on failure.
	 */
	private class Gethousing extends AsyncTask<String, Integer, Housing> {
		/**
		 * Field initializers run when initiate constructs the task on the UI thread, so the lookup
		 * is done before execute.
		 */
		RelativeLayout mainContentLayout = (RelativeLayout)findViewById(R.id.mainContentLayout);
		/**
		 * Application context set in onPreExecute and used for the string arrays in onPostExecute.
		 */
		private Context context;
		

		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute( Housing result){
			mainContentLayout.setVisibility(View.VISIBLE);
			waitLayout.setVisibility(View.GONE);
			// A null result, or a Housing that was never filled, so its ID is 0, shows the server
			// error and closes the screen.
			if (result == null || result.getID() == 0){
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());		
				finish();
			}
			else{
				// The server's timestamp is stored so the next pHash is built with it.
				appSession.setHashTimeStamp(result.getTimeStamp());
				Log.e("Time Stamp [GetHousing]",result.getTimeStamp());
				// Switches to the post's language; the returned direction drives both the layout
				// direction and the HTML direction below, 0 meaning ltr.
				int direction = Util.setAppLanguage(activity , result.getLanguageCode());
				setLanguageTextAndDirection(direction);
				TextView txtHousingContentSubject = (TextView) findViewById(R.id.txtHousingContentSubject);
				 TextView txtHousing = (TextView) findViewById(R.id.txtHousingBody);
				 
				 WebView wvOG = (WebView)findViewById(R.id.wvOG);
					WebSettings webSettings = wvOG.getSettings();
					// JavaScript is enabled and the interface bound before any HTML is loaded, so
					// scripts in the OG content can reach "infoJS".
					webSettings.setJavaScriptEnabled(true);
					wvOG.addJavascriptInterface(myinfoJScriptInterface,"infoJS");
				 
				 TextView txtHousingAddress = (TextView) findViewById(R.id.txtHousingAddress);
				

				
				 TextView txtHousingDate = (TextView) findViewById(R.id.txtHousingDate);
				 TextView txtHousingCategory = (TextView) findViewById(R.id.txtCategory);
				 //Housing Details
				 TextView txtBedrooms = (TextView) findViewById(R.id.txtBedrooms);
				 TextView txtWashrooms = (TextView) findViewById(R.id.txtWashrooms);
				 TextView txtHousingPrice = (TextView) findViewById(R.id.txtPrice);
				 TextView txtPostedBy = (TextView) findViewById(R.id.txtPostedBy);
				 TextView txtSize = (TextView) findViewById(R.id.txtSize);
				 TextView txtHouseIsFurnished =(TextView)findViewById(R.id.txtHouseIsFurnished);
 			TextView txtIsFurnished =(TextView)findViewById(R.id.txtIsFurnished);
 			TextView txtHouseIsPetFriendly =(TextView)findViewById(R.id.txtHouseIsPetFriendly);
 			TextView txtIsPetFriendly =(TextView)findViewById(R.id.txtIsPetFriendly);
 			TextView txtContact =(TextView)findViewById(R.id.txtContact);
 			TextView txtEmail =(TextView)findViewById(R.id.txtEmail);
 			TextView txtWebsite =(TextView)findViewById(R.id.txtWebsite);
				 
				 txtBedrooms.setText("" + result.getBedrooms());
				 txtWashrooms.setText("" + result.getWashrooms());
				 // Thousand separators are stripped before the zero test: "1,200" becomes 1200.0,
				 // so the row shows "1,200" plus the currency; "0" or "0.00" hides the price row.
				 if (Double.parseDouble(result.getPrice().replace(",", "")) == 0){
					  TableRow trPrice= (TableRow)findViewById(R.id.trPrice);
					  trPrice.setVisibility(View.GONE);
					  
					}
                 else
                 {
					 txtHousingPrice.setText(result.getPrice() + " " +result.getCurrency());
                 }
					 
				 // 1 means yes; any other value shows no.
				 if(result.getIsFurnished()==1){
				  txtIsFurnished.setText(getResources().getString(R.string.yes));
				}
				 else
				 {
					 txtIsFurnished.setText(getResources().getString(R.string.no));
				 }
				if(result.getIsPetFriendly()==1){
					txtIsPetFriendly.setText(getResources().getString(R.string.yes));
				}
				else
				{
					txtIsPetFriendly.setText(getResources().getString(R.string.no));
				}
				
				 // A contact that is blank after trimming hides its row instead of showing an
				 // empty value.
				 if (result.getContact().trim().length()==0){
					  TableRow trContact= (TableRow)findViewById(R.id.trContact);
					  trContact.setVisibility(View.GONE);
					  
					}
				
				 else
				 {
					  txtContact.setText(result.getContact());
				 }
			
					
				 if (result.getEmail().trim().length()==0){
					  TableRow trEmail= (TableRow)findViewById(R.id.trEmail);
					  trEmail.setVisibility(View.GONE);
					  
					}
				 else
				 {
					 txtEmail.setText(result.getEmail());
				 }

				 // Wraps the OG HTML in a body whose CSS direction follows the language, ltr for
				 // direction 0 and rtl otherwise. Each Helper font-size placeholder token is
				 // replaced with the matching htmlWiki size from the sizes table. Relative
				 // references resolve against Helper._WEB_IMAGE_FOLDER.
				 if(result.getOGHtmlList().trim().length()>0){
						
						wvOG.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, (new StringBuilder()).append("<html><header></header><body style=\"margin: 5px; padding: 2px; direction:")
     						    .append(direction==0?"ltr":"rtl")
     							   .append(";  \">")
     						    .append(result.getOGHtmlList().replace(Helper._WIKI_LARGER_FONT_SIZE,sizes.get(FontSizes.names.htmlWikiLargerSize).toString())
								        .replace(Helper._WIKI_LARGE_FONT_SIZE,sizes.get(FontSizes.names.htmlWikiLargeSize).toString())
								        .replace(Helper._WIKI_SMALL_FONT_SIZE,sizes.get(FontSizes.names.htmlWikiSmallSize).toString())
								        .replace(Helper._WIKI_SMALLER_FONT_SIZE,sizes.get(FontSizes.names.htmlWikiSmallerSize).toString()))
     						    .append("</body>").append("</html>").toString() ,
										"text/html","utf-8",null);
					}
					else
					{
						wvOG.setVisibility(View.GONE);
					}
				if(result.getWebsite().trim().length()>0) {
						// Copied to a final local so the click listener can capture it.
						final String website = result.getWebsite().trim();
						txtWebsite.setText(Html.fromHtml(
				                "<u>" + website + "</u>"));
						txtWebsite.setTextColor(getResources().getColor(R.color.Blue));
						// A tap opens WebsiteActivity with the item category, the post id, the URL
						// and the parent category rather than an external browser.
						txtWebsite.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
							    Intent intent = new Intent(activity,WebsiteActivity.class);																
								intent.putExtra("key_item_category_id", "" +MyEnums.ItemCategoy.Housing.getValue());
								intent.putExtra("key_ref_id", housingID);
								intent.putExtra("key_url", website);
								intent.putExtra("key_parent_item_category",parentItemCategory);
								startActivity(intent);
								Util.animPage(activity);	 
							}
						});
					}					   
					else
					{
						TableRow trWebsite= (TableRow)findViewById(R.id.trWebsite);
						trWebsite.setVisibility(View.GONE);
					}
					
			
				 // A size of 0 leaves txtSize with its layout text. Otherwise the size is followed
				 // by the housing_size_standard entry at index getSizeStandard.
				 if(result.getSize()!=0){
					 txtSize.setText(result.getSize()+" "+ context.getResources().getStringArray(R.array.housing_size_standard)[result.getSizeStandard()]); 
				 }
				 
				 
				 // Without a confirmed address, the address line comes from a LocationFinder
				 // placed at the parsed coordinates. The coordinates are then replaced with the
				 // finder's values, so the wishlist and direction strings below use them.
				 if(result.getHousingLocation().getUserConfirmedAddress().trim().length()==0 ){
					 LocationFinder lf = new LocationFinder(activity);
						lf.setNewPosition(latitude, longitude);
						txtHousingAddress.setText(lf.getLocationInfo().getAddressSingleLine());	
						latitude = lf.getLocationInfo().getLatitude();
						longitude = lf.getLocationInfo().getLongitude();
				 }
					
				 else{
						txtHousingAddress.setText(result.getHousingLocation().getUserConfirmedAddress());	
					}
		
			
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");	
				// The HousingStartDate text is parsed by the Date(String) constructor and then
				// formatted for the default locale through Util.getLocalDate.
				Date dt = new Date(result.getStartDate());
				txtHousingDate.setText(Util.getLocalDate(appSession,dt, Locale.getDefault()));
				// Position of the category inside the array matching its type; it indexes the
				// category name chosen below.
				int categoryPos = Housing.getCategoryPos(activity,result.getHousingTypeID(),result.getHousingCategoryID());
				// Type 1 uses the rent categories and type 2 the sale categories; any other type
				// uses the other categories. Example: type 2 shows housing_type[2] followed by the
				// sale category in parentheses.
				switch(result.getHousingTypeID()){	
				case 1:
					txtHousingCategory.setText(context.getResources().getStringArray(R.array.housing_type)[result.getHousingTypeID()] + " (" + context.getResources().getStringArray(R.array.housing_rent_category)[categoryPos]+ ")");
					break;
				case 2:
					txtHousingCategory.setText(context.getResources().getStringArray(R.array.housing_type)[result.getHousingTypeID()] + " (" + context.getResources().getStringArray(R.array.housing_sale_category)[categoryPos]+ ")");
					//Sales hide the furnished and pet-friendly details
					txtHouseIsFurnished.setVisibility(View.GONE);
					txtIsFurnished.setVisibility(View.GONE);
					
					txtHouseIsPetFriendly.setVisibility(View.GONE);
					txtIsPetFriendly.setVisibility(View.GONE);
					break;
				default:
					txtHousingCategory.setText(context.getResources().getStringArray(R.array.housing_type)[result.getHousingTypeID()] + " (" + context.getResources().getStringArray(R.array.housing_other_category)[categoryPos]+ ")");
				}	
				
				txtHousingContentSubject.setText(result.getSubject());
				// Kept for the action dialog's postSubject.
				housingSubject = result.getSubject();
				txtHousing.setText(result.getBody());	
				// Finds the PostedBy code among the housing_postedby_index strings and shows the
				// housing_postedby entry at the same index. For example, a code found at index 2
				// shows housing_postedby[2].
				int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.housing_postedby_index), result.getHousingPostedBy()+"") ;
				txtPostedBy.setText(context.getResources().getStringArray(R.array.housing_postedby)[pos]);
			
				// When the server flag is off, all detail rows are hidden, both label and value
				// views.
				if(result.getFlagDisplayDetails()==false){
		
		 TextView txtHousingBedrooms = (TextView) findViewById(R.id.txtHousingBedrooms);
		
				 TextView txtHousingWashrooms = (TextView) findViewById(R.id.txtHousingWashrooms);
				 TextView txtHousingSize = (TextView) findViewById(R.id.txtHousingSize);	
		
					txtHousingBedrooms.setVisibility(View.GONE);
					txtBedrooms.setVisibility(View.GONE);
				
					txtHousingWashrooms.setVisibility(View.GONE);
					txtWashrooms.setVisibility(View.GONE);
				
					txtHousingSize.setVisibility(View.GONE);
					txtSize.setVisibility(View.GONE);
				
					txtHouseIsFurnished.setVisibility(View.GONE);
					txtIsFurnished.setVisibility(View.GONE);
				
					txtHouseIsPetFriendly.setVisibility(View.GONE);
					txtIsPetFriendly.setVisibility(View.GONE);				
				}	
				
				LinearLayout layoutComment=(LinearLayout)findViewById(R.id.layoutComment);
				if (result.getComments().length!=0){
					// Comment dates are reformatted in place through Util.formatDate before the
					// adapter sees them.
					for(int i =0;i< result.getComments().length;i++){
						result.getComments()[i].setDate(Util.formatDate(activity,result.getComments()[i].getDate()));
					}
					CustomCommentListSimple adapter = new CustomCommentListSimple(HousingSingleActivity.this, result.getComments());
					list.setAdapter(adapter);
					Util.getListViewSize(list);
					layoutComment.setVisibility(View.VISIBLE);
				}
				else
				{
					Comment[] tempComments = new Comment[1];
					tempComments[0] = new Comment();
			
					
					// The empty array from the response is still set as the adapter, and the
					// section is hidden.
					CustomCommentListSimple adapter = new CustomCommentListSimple(HousingSingleActivity.this, result.getComments());
					list.setAdapter(adapter);
					layoutComment.setVisibility(View.GONE);
				}	
				// Fields are joined with Helper._SEPERATOR in a fixed order that leaves empty
				// slots. The order is id and category, four empty slots, then subject, WHBody,
				// latitude and longitude, two empty slots, then the display-address flag.
				wishlistParam = result.getID() +Helper._SEPERATOR + MyEnums.ItemCategoy.Housing.getValue() + Helper._SEPERATOR + Helper._SEPERATOR +
						Helper._SEPERATOR + Helper._SEPERATOR + Helper._SEPERATOR + result.getSubject() + Helper._SEPERATOR + 
						result.getWHBody() + Helper._SEPERATOR + latitude + Helper._SEPERATOR + longitude + Helper._SEPERATOR + Helper._SEPERATOR + Helper._SEPERATOR + 
						result.getFlagDisplayAddress() ; 
				// Coordinates are shared for directions only when the display-address flag is 1;
				// otherwise the string stays empty.
				directionParam = (result.getFlagDisplayAddress() == 1)?latitude + Helper._SEPERATOR + longitude + Helper._SEPERATOR:"";
				ownerID =  result.getOwnerID() + "";
				
				 // The image area stays hidden unless AsyncGetImages later finds at least one
				 // image.
				 RelativeLayout layoutMainImage = (RelativeLayout)findViewById(R.id.layoutMainImage);
				 layoutMainImage.setVisibility(View.GONE);
				 GridView imgHousingGrid = (GridView) findViewById(R.id.imgHousingGrid);
				 imgHousingGrid.setVisibility(View.GONE);
				 
				if (result.getImageCount()>0) {
					AsyncGetImages getImages = new AsyncGetImages();
					// setLogParameters with null returns only the log values, so image request
					// parameters start at index 0 with the machine key, one place earlier than in
					// Gethousing.
					getImages.execute(Helper.setLogParameters(activity, null));
				}
			}
			
		}
		
		@Override
		protected void onPreExecute() {
			context = getApplicationContext();
			mainContentLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected Housing doInBackground(String... params) {

			SoapCall call = new SoapCall("getHousingByIDAndParam", Helper.URL_HOUSING,activity.getBaseContext());
			SoapObject request = call.GetSoapObject();
			// pHash is Cryptography.hmacMD5Digest keyed with the session key over
			// Cryptography.getMessage of an empty first part, the user's guid and the stored hash
			// timestamp.
			request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(),Cryptography.getMessage(new String[]{ "" ,appSession.getUser_2().getGuid(),appSession.getHashTimeStamp()})));
		
			
			
			// pParamName and pParamValue are parallel arrays, so entry i of one pairs with entry i
			// of the other; the only pair sent is PARAM_WITH_IMAGES = "0".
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
			request.addProperty("pParentItemCategory",parentItemCategory);
			// params[0] is the housing id; indices 1 to 14 are the log values in the order
			// setLogParameters produced them.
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
			Housing item =new Housing();
			// On a null response, the error is stored in the local error table only when the
			// network was reachable. If the error carries the hash error code, the server's
			// timestamp is taken from the message so the next request hashes with it. Returning
			// null makes onPostExecute show the server error.
			if (result.response == null){
				if (result.isNetworkAvailable){
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError("HousingSingleActivity - gethousing[doInBackground]", result.error, params[12], params[13]);
				}
				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1){
					String timeStamp = Helper.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - getAdvertise]",timeStamp);	
				}
				item = null;
			}
			else if(result.response instanceof SoapObject)	{
				try{
					SoapObject soapResult = (SoapObject) result.response;	
				    item.setID(Integer.parseInt(soapResult.getPropertyAsString("ID")));
					item.setOwnerID(Integer.parseInt(soapResult.getPropertyAsString("OwnerID")));
					item.setImageCount(Integer.parseInt(soapResult.getPropertyAsString("ImagesCount")));
					item.setMainImage(Integer.parseInt(soapResult.getPropertyAsString("DefaultImageIndex")));
					item.setSubject(soapResult.getPropertyAsString("Subject"));
					item.setWHBody(soapResult.getPropertyAsString("WHBody"));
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
					item.setSize(Float.parseFloat(soapResult.getPropertyAsString("Size")));
					item.setSizeStandard(Integer.parseInt(soapResult.getPropertyAsString("SizeStandard")));
					item.getHousingLocation().setCountry(soapResult.getPropertyAsString("Country"));
					item.getHousingLocation().setCity(soapResult.getPropertyAsString("City"));
					item.getHousingLocation().setUserConfirmedAddress(soapResult.getPropertySafelyAsString("CompleteAddress"));
					item.setIsFurnished(Integer.parseInt(soapResult.getPropertyAsString("IsFurnished")));
					item.setIsPetFriendly(Integer.parseInt(soapResult.getPropertyAsString("IsPetFriendly")));
					item.setStartDate(soapResult.getPropertyAsString("HousingStartDate"));
					item.setLanguageCode(soapResult.getPropertyAsString("LanguageCode"));
					item.setFlagDisplayAddress(Integer.parseInt(soapResult.getPropertyAsString("FlagDisplayAddress")));
					// Stored as a boolean: 1 is true and any other value is false.
					item.setFlagDisplayDetails(Integer.parseInt(soapResult.getPropertyAsString("FlagDisplayDetails"))==1?true:false);
					item.setTimeStamp(soapResult.getPropertyAsString("TimeStamp"));
					// Written from the background thread directly into the activity field that the
					// action dialog reads.
					sharedParam=soapResult.getPropertyAsString("SharedParam");
					item.setOGHtmlList(soapResult.getPropertyAsString("OGHtmlList"));
					Object commentsObj = soapResult.getProperty("comments");
					Comment[] comments = new Comment[0];
						// Anything other than a SoapObject leaves the zero-length array, which
						// hides the comment section later.
						if (commentsObj instanceof SoapObject){
							SoapObject commentsSoap = (SoapObject)commentsObj;
							comments = new Comment[commentsSoap.getPropertyCount()]; 
							for(int i =0 ;i< commentsSoap.getPropertyCount();i++){
								comments[i] = new Comment();
								// Each child of the comments object is one comment; a child that
								// is not a SoapObject throws and turns the whole result into null.
								SoapObject commentSoap = (SoapObject)commentsSoap.getProperty(i);
								comments[i].setID(commentSoap.getPrimitiveProperty("ID").toString());
								comments[i].setNickname(commentSoap.getPrimitiveProperty("Nickname").toString());
								comments[i].setComment(commentSoap.getPrimitiveProperty("Comment").toString());
								comments[i].setDate(commentSoap.getPrimitiveProperty("CommentDateTime").toString());
								comments[i].setThumbnail(commentSoap.getPrimitiveProperty("Thumbnail").toString());
								
							}
						}
								
						item.setComments(comments);
					// Written here and read in onPostExecute, where a missing confirmed address
					// can replace them.
					latitude = Double.parseDouble(soapResult.getPropertyAsString("Latitude"));
					longitude= Double.parseDouble(soapResult.getPropertyAsString("Longitude"));
				}
				catch(Exception ex1){
					item = null;
					
				}
			
			}
			return item;
		}
			
	}
	/**
	 * Grid adapter over the thumbnails list; getCount reads the activity's count field, and items
	 * and ids are just positions.
	 */
	public class ImagePrevAdapter extends BaseAdapter {
		private LayoutInflater mInflater ;
		public ImagePrevAdapter() {
		    mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImagePrevHolder holder;
			// A view is inflated and its click listener attached only when none is recycled;
			// recycled views keep their listener and holder through the tag.
			if (convertView == null) {
				holder = new ImagePrevHolder();
	
				 convertView = mInflater.inflate(R.layout.thumbnail_image, null);
				 holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImagePrev);
		             Drawable toRecycle = holder.imageview.getDrawable();
		             if(toRecycle !=null){
		            	 ((BitmapDrawable) holder.imageview.getDrawable()).getBitmap().recycle();
		             }
		                	            
					        holder.imageview.setOnClickListener(new View.OnClickListener() {
					        
					             @Override
					             public void onClick(View v) {
					            	 // The position is read from the view id set in getView rather
					            	 // than captured, so a recycled view reports its current
					            	 // position. A tap shows that thumbnail large, resizes it, and
					            	 // makes a tap on the large image open the viewer at that
					            	 // index.
					            	 final int tappedPosition = v.getId();
					            	 imgBigView.setImageBitmap(thumbnails.get(tappedPosition));
					            	 setImageHeight(thumbnails.get(tappedPosition));
										imgBigView.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Util.showPostImages(activity, Integer.parseInt(housingID), MyEnums.ItemCategoy.Housing.getValue() ,tappedPosition);
												}
									});
					             }
					      });
			          convertView.setTag(holder);
			     }
			     else{
		             holder = (ImagePrevHolder)convertView.getTag();
		          }
		         
					// Set on every call, including for recycled views, because the click listener
					// relies on it.
					holder.imageview.setId(position);

			   holder.imageview.setImageBitmap(thumbnails.get(position));
			   
		     
		      return convertView;
		}

	}
	
	/**
	 * Caches the thumbnail ImageView in the row view's tag so recycled rows skip findViewById.
	 */
	class ImagePrevHolder {
		ImageView imageview;
	}
	
	/**
	 * Loads the post's images. It receives only the log values; an empty list means failure or no
	 * images.
	 */
	private class AsyncGetImages extends AsyncTask<String, Integer, List<DefaultImage.PostImage>> {
		RelativeLayout mainContentLayout = (RelativeLayout)findViewById(R.id.mainContentLayout);
		RelativeLayout waitLayout = (RelativeLayout)findViewById(R.id.waitLayout);
		
		/**
		 * Index of the image shown large; 0 until doInBackground parses DefaultImageIndex, and it
		 * must be smaller than the number of images decoded.
		 */
		int DefaultImageIndex = 0;
		public AsyncGetImages() {
			
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute( List<DefaultImage.PostImage> result){
			 // An empty list changes nothing, so the image area stays hidden from
			 // Gethousing.onPostExecute.
			 if(result.size()>0){
				 byte[][] images = new byte[result.size()][];
				 String[] imagesDesc = new String[result.size()];
				 for(int j=0 ; j < result.size();j++){
					 images[j] = result.get(j).postImage;
					 imagesDesc[j] = result.get(j).postDescription;
				 }
				 RelativeLayout layoutMainImage = (RelativeLayout)findViewById(R.id.layoutMainImage);
				 GridView imgHousingGrid = (GridView) findViewById(R.id.imgHousingGrid);
				if(images !=null){
					if(images.length>0){
							index=1;
							imagesCount = images.length;
							// A new list replaces any earlier one, so a reload never mixes old and
							// new bitmaps.
							thumbnails = new ArrayList<Bitmap>();
							for (int j = 0;j<images.length;j++){
								Bitmap lImage = BitmapFactory.decodeByteArray(images[j], 0, images[j].length);
								 thumbnails.add(lImage);
							}
							imgBigView.setImageBitmap(thumbnails.get(DefaultImageIndex));
							setImageHeight(thumbnails.get(DefaultImageIndex));
							
							// Unlike a thumbnail tap, a tap on the initially shown image opens the
							// viewer with -1 instead of a position.
							imgBigView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Util.showPostImages(activity, Integer.parseInt(housingID), MyEnums.ItemCategoy.Housing.getValue() ,-1);
								}
							});
							// Set before setThumbnailsGrid because the new adapter's getCount
							// reads it.
							count=images.length;
							setThumbnailsGrid();
							layoutMainImage.setVisibility(View.VISIBLE);
							imgHousingGrid.setVisibility(View.VISIBLE);
							
						}
						else{
							layoutMainImage.setVisibility(View.GONE);
							imgHousingGrid.setVisibility(View.GONE);
						}
				}
				else{
					layoutMainImage.setVisibility(View.GONE);
					imgHousingGrid.setVisibility(View.GONE);
				}
				}
				
			}
		
		
		@Override
		protected void onPreExecute() {
			Util.startInternetBlink(activity,internet);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
        @Override
		protected  List<DefaultImage.PostImage> doInBackground(String... params) {
        	// Stays empty when the call fails, which onPostExecute treats as no images.
        	List<DefaultImage.PostImage> items = new ArrayList<DefaultImage.PostImage>();
        	SoapCall call = new SoapCall("getPostImages", Helper.URL_GENERAL,activity.getBaseContext());
			SoapObject request = call.GetSoapObject();
			// When logged in, the hash message includes the user's email and guid; otherwise both
			// parts are empty strings. pUsername and pGuid are sent from getUser_2 in both cases.
			if (appSession.isLoggedIn()){
				request.addProperty("pHash",Cryptography.hmacMD5Digest(appSession.getKey(),Cryptography.getMessage(new String[]{appSession.getUser_2().getEmail(),appSession.getUser_2().getGuid(),appSession.getHashTimeStamp()})));
			}
			else
			{
				request.addProperty("pHash",Cryptography.hmacMD5Digest(appSession.getKey(),Cryptography.getMessage(new String[]{"","",appSession.getHashTimeStamp()})));
			}	
			request.addProperty("pUsername", appSession.getUser_2().getEmail());
			request.addProperty("pGuid", appSession.getUser_2().getGuid());
			request.addProperty("pRefID", housingID);
			request.addProperty("pItemCategoryID", "" +MyEnums.ItemCategoy.Housing.getValue());
			// Indices are one lower than in Gethousing because no id was placed in front of the
			// log values.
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
			// Same failure handling as Gethousing: log only when the network was up, and refresh
			// the timestamp from a hash error.
			if (result.response == null){
				if (result.isNetworkAvailable){
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError("PostImageActivity - AsyncGetImages[doInBackground]", result.error,params[11],params[12]);
				}
				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1){
					String timeStamp = Helper.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - AsyncGetImages]",timeStamp);	
				}
				
			}
			else if(result.response instanceof SoapObject)	{
				SoapObject soapResult = (SoapObject) result.response;	
				
				
				// A successful reply also carries a new timestamp for the next hashed request.
				String timeStamp = soapResult.getPropertyAsString("TimeStamp");
				appSession.setHashTimeStamp(timeStamp);
				Log.e("Time Stamp [AsyncGetImages]",timeStamp);	
				DefaultImageIndex = Integer.parseInt(soapResult.getPropertyAsString("DefaultImageIndex"));	
				SoapObject soapItemsResult = (SoapObject)soapResult.getProperty("itemsList"); 
				// Each child holds a DESCRIPTION and a Base64 PHOTO decoded with NO_WRAP; an item
				// that fails to read is skipped and the rest are kept.
				for(int i =0 ;i< soapItemsResult.getPropertyCount();i++){
					SoapObject pii = (SoapObject)soapItemsResult.getProperty(i);
					 try{
						 DefaultImage.PostImage item = new DefaultImage.PostImage();
						 item.postDescription = pii.getPropertyAsString("DESCRIPTION");
						 item.postImage =  Base64.decode(pii.getPropertyAsString("PHOTO"),Base64.NO_WRAP);
						 items.add(item);
					 }
					 catch(Exception ex1){
						
					 }
				}
				
			}
			return items;
		}
	}

	@Override
	public void ItemctionDialogCallBack() {

	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Hides any keyboard left open when the user returns to this screen.
		Util.hideSoftKeyboard(this);
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
			// Stores only a "destroyed" marker; none of the loaded post is saved.
			savedInstanceState.putInt("destroyed", 1);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		  super.onRestoreInstanceState(savedInstanceState);
		  // Any restore from saved state restarts the application through Util.restartApplication
		  // instead of rebuilding this screen.
		  Util.restartApplication(this);	
	}
	

}

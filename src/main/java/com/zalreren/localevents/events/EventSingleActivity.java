/*
 * Shows one event's details on a single screen: onCreate reads the event id from the launching
 * intent, checks connectivity and calls initiate, which runs GetEvent to fetch the event over SOAP
 * and fill the views. When the event reports images, GetEvent's completion starts AsyncGetImages,
 * which decodes the photos into the shared thumbnails list. The big preview and the
 * ImagePrevAdapter grid both read that list. Both tasks sign their requests with an HMAC built
 * from the session key and the session hash timestamp, and both store a corrected timestamp when
 * the server reports a hash error. Values derived from the loaded event (shared, wishlist and
 * direction parameters, owner id, subject) are kept in fields and handed to ItemActionFragment
 * when the action button is tapped.
 */
package com.zalreren.localevents.events;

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
import android.view.View.OnClickListener;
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
import com.zalreren.localevents.classes.Event;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Helper.ErrorCodes;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.lazyImageLoader.DefaultImage.PostImage;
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
 * Implements ItemActionFragment.IItemAction so the action dialog it shows can call back into this
 * activity; the fields below are written by the background tasks and read later by click listeners
 * and the thumbnail adapter.
 */
public class EventSingleActivity extends Activity
	implements ItemActionFragment.IItemAction
{	
	/**
	 * Overlay shown while GetEvent runs; its onPreExecute shows it and hides the main content, and
	 * its onPostExecute reverses both.
	 */
	RelativeLayout waitLayout;
	private Context context;
	ListView list;
	/**
	 * Bridge object exposed to the open-graph WebView under the JavaScript name infoJS.
	 */
	infoJScriptInterface myinfoJScriptInterface;
	MyApplication appSession;
	/**
	 * Font size table from the application, keyed by FontSizes.names; values are cast to Integer
	 * as dip sizes in setFontSize and turned into text for the HTML placeholders.
	 */
	Hashtable sizes;
	/**
	 * Parsed from the server response in GetEvent.doInBackground; replaced by LocationFinder's
	 * values when the event has no confirmed address, then used to build wishlistParam and
	 * directionParam.
	 */
	double latitude;
	double longitude;
	/**
	 * These three are passed to ItemActionFragment and stay empty until GetEvent has loaded the
	 * event, so opening the action dialog before loading finishes sends empty values.
	 */
	String sharedParam = "";
	String wishlistParam = "";
	String directionParam = "";
	String HistoryBody = "";
	/**
	 * Set from the event in GetEvent.onPostExecute; null until then.
	 */
	String ownerID;
	String postID;
	String postSubject;
	/**
	 * Category of the screen that opened this one, taken from the intent and forwarded both to the
	 * server request and to WebsiteActivity.
	 */
	String parentItemCategory = "";
	Activity activity = this;
	/**
	 * Number of cells the thumbnail grid reports through getCount; zero until AsyncGetImages has
	 * decoded the images.
	 */
	int count = 0;
	/**
	 * Device language captured when the activity is constructed; the close and action buttons
	 * restore it because loading the event switches the app to the event's own language.
	 */
	String localeLang = Locale.getDefault().getLanguage();
	int ACTION_FLAG =  0 ;
	ImagePrevAdapter imagePrevAdapter; 
	ImageView imgBigView;
	ImageView internet;
	int index;
	int imagesCount;
	/**
	 * Decoded bitmaps in reply order; the big preview and every grid cell index into this list by
	 * position.
	 */
	ArrayList<Bitmap> thumbnails;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_single);
		appSession = (MyApplication) getApplication();
		sizes = appSession.getFontSizes();
		
		// Applies the language stored in the local settings table before any text is set on the
		// page.
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		Util.checkAppLanguage(this, 
				nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
		
		waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
		waitLayout.setVisibility(View.GONE);
		
		context = this;
		myinfoJScriptInterface = new infoJScriptInterface(this);
		Helper.setProgressbarColor(this);
		
		list = (ListView) findViewById(R.id.eventComments);
		imgBigView = (ImageView) findViewById(R.id.imgBigView);
		internet = (ImageView)findViewById(R.id.internet);
	    
        Bundle bundle = getIntent().getExtras();	
    	// The screen needs key_event_id in its extras; without it the activity finishes
    	// immediately.
    	if (bundle != null && bundle.get("key_event_id") != null  ) 
    	{			
    		postID = bundle.get("key_event_id").toString();  		
    		
    		parentItemCategory = bundle.getString("key_parent_item_category");
			boolean isNetAvail = Util.isNetworkAvailable(this);
			boolean isInternetAvail = Util.isInternetAvailable();
			// Both checks must pass; when the internet check fails the no-internet error is shown,
			// otherwise only the network check failed and the location-disabled error code is
			// used.
			if(isNetAvail && isInternetAvail == true)
			{
				initiate();
			}
			else
			{
				if(isInternetAvail == false)
				{
					this.finish();
					ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
				}
				else
				{
					this.finish();
					ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
				}
			}
    	}
    	else
    	{
    		this.finish();
    	}
            	
        // finish() does not end this method, so the buttons below are still wired and fonts still
        // set even when the activity is closing.
        RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new OnClickListener() {
        	public void onClick(View v)
        	{
        		// Restores the device language, since loading the event may have switched the app
        		// to the event's language, then closes with the page animation.
        		Util.setAppLanguage(activity, localeLang);
        		finish();
        		
        		Util.animPage(activity);
        	}
        });     
        
        RelativeLayout layoutCircleAction = (RelativeLayout) findViewById(R.id.layoutCircleAction);
        layoutCircleAction.setOnClickListener(new OnClickListener() {
        	public void onClick(View v)
        	{
        		
        		Util.setAppLanguage(activity, localeLang);
        		
        		// Removes any action dialog already shown under the same tag and adds the
        		// transaction to the back stack, so only one dialog exists and Back dismisses it.
        		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                Fragment prev = activity.getFragmentManager().findFragmentByTag("itemActionDialog");
                
                if (prev != null) 
                {
                    ft.remove(prev);
                }

                ft.addToBackStack(null);

                // create and show the dialog.
                DialogFragment actionFragment = ItemActionFragment.newInstance();
                
                // The dialog's arguments are the values computed from the loaded event; before
                // GetEvent finishes, the three parameter strings are empty and ownerID and
                // postSubject are null.
                Bundle bundle = new Bundle();
        		bundle.putString("sharedParam", sharedParam);
        		bundle.putString("wishListParam" , wishlistParam);
        		bundle.putString("directionParam" , directionParam);
        		bundle.putString("itemCategoryID" , "" + MyEnums.ItemCategoy.Events.getValue());
        		bundle.putString("userFromID" , ownerID);
        		bundle.putString("postID" , postID);
        		bundle.putString("postSubject" , postSubject);        	        		
        		actionFragment.setArguments(bundle);
                actionFragment.show(ft, "itemActionDialog");
        	}
        });
                        
        // Starts the page scrolled to the top and hides the keyboard; setFontSize runs last and
        // relies on the sizes table loaded at the start of onCreate.
        ScrollView mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);
        mainScrollView.smoothScrollTo(0, 0);
       	
        Helper.hideInputService(activity);
        setFontSize();
	}
	
	/**
	 * Applies the user's font sizes in dip to every label and value on the page and to the wait
	 * overlay. Each lookup casts the table entry to Integer and unboxes it, so every FontSizes
	 * name used here must be present in the table.
	 */
	private void setFontSize() {
		
		TextView txtEventSubject = (TextView) findViewById(R.id.txtEventSubject);
		TextView txtComment = (TextView) findViewById(R.id.txtComment);
		TextView txtCategory = (TextView) findViewById(R.id.txtCategory);
		TextView txtStartDisplayDate = (TextView) findViewById(R.id.txtStartDisplayDate);
		TextView txtEventContentSubject = (TextView) findViewById(R.id.txtEventContentSubject);
		TextView txtEventPrice = (TextView) findViewById(R.id.txtEventPrice);
		TextView txtPrice = (TextView) findViewById(R.id.txtPrice);
		TextView txtContactLabel = (TextView) findViewById(R.id.txtContactLabel);
		TextView txtTel = (TextView) findViewById(R.id.txtTel);
		TextView txtEmail = (TextView) findViewById(R.id.txtEmail);
		
		TextView txtEventWebsite = (TextView) findViewById(R.id.txtEventWebsite);
		TextView txtWebsite = (TextView) findViewById(R.id.txtWebsite);
		TextView txtAddressLabel = (TextView) findViewById(R.id.txtAddressLabel);
		TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
		TextView txtStartDateLabel = (TextView) findViewById(R.id.txtStartDateLabel);
		TextView txtStartDate = (TextView) findViewById(R.id.txtStartDate);
		TextView txtEndDateLabel = (TextView) findViewById(R.id.txtEndDateLabel);
		TextView txtEndDate = (TextView) findViewById(R.id.txtEndDate);
		TextView txtTimeLabel = (TextView) findViewById(R.id.txtTimeLabel);
		
		TextView txtTime = (TextView) findViewById(R.id.txtTime);
		
		
		txtEventSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.page_header)).intValue());
		txtComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
		txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
		txtStartDisplayDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text_smaller)).intValue());
		txtEventContentSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text_larger)).intValue());
		txtEventPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
		txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
		txtContactLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
		txtTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
		txtEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
		
		txtEventWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
		txtWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
		txtAddressLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
		txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
		txtStartDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
		txtStartDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
		txtEndDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
		txtEndDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
		txtTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
		
		
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text)).intValue());
		
		
		TextView txtWaitMessage = (TextView) findViewById(R.id.txtWaitMessage);
		TextView txtWait = (TextView) findViewById(R.id.txtWait);
		txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text_xxlarger)).intValue());
		txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Integer) sizes.get(FontSizes.names.text_xxlarger)).intValue());
		
	}
	
	/**
	 * Loads the event: re-checks connectivity, since it is also called from onActivityResult,
	 * appends the log parameters to the event id and starts GetEvent. On a failed check it shows
	 * the error and finishes the activity.
	 */
	private void initiate() {
		
		boolean isNetAvail = Util.isNetworkAvailable(this);
		boolean isInternetAvail = Util.isInternetAvailable();
		if(isNetAvail && isInternetAvail == true)
		{						
			String params[] = { postID };
						
			// GetEvent reads index 0 of this array as the event id and indexes 1 to 14 as the log
			// values; an empty array is reported as the location-disabled error and no request is
			// made.
			params = Helper.setLogParameters(activity, params);
			if (params.length < 1) {
				ErrorFactory.fetchError(
						activity,
						ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED
								.toString());
			} else {
			
				GetEvent selectedEvent = new GetEvent();	
				selectedEvent.execute(params);
			}
		}
		else
		{
			if(isInternetAvail == false)
			{
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
				this.finish();					
			}
			else if(isNetAvail == false)
			{
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
				this.finish();					
			}
		}
		
	}

	/**
	 * Hides the soft keyboard when a tap ends outside the focused view. On ACTION_UP it remembers
	 * the focused view, dispatches normally, and then keeps the keyboard if the tap lies inside
	 * that unchanged view or focus moved to another EditText; otherwise it hides the keyboard and
	 * clears focus. The normal dispatch result is returned on every path.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) 
    {
        if (ev.getAction() == MotionEvent.ACTION_UP) 
        {
            View view = getCurrentFocus();
            
            // Dispatching first lets the tapped view take focus before the comparison below.
            boolean ret = super.dispatchTouchEvent(ev);
            if (view != null)
            {
                View viewTmp = getCurrentFocus();
                // When focus was lost entirely, the old view stands in so its keyboard can still
                // be hidden.
                View viewNew = viewTmp != null ? viewTmp : view;

                if (viewNew.equals(view)) 
                {
                    Rect rect = new Rect();
                    int[] coordinates = new int[2];

                    view.getLocationInWindow(coordinates);

                    // Builds the view's bounds from its window position and size, e.g. a view at
                    // (100, 200) sized 300 by 50 gives (100, 200, 400, 250); a tap at (150, 220)
                    // falls inside and keeps the keyboard open.
                    rect.set(coordinates[0], coordinates[1],
        			coordinates[0] + view.getWidth(),
                    coordinates[1] + view.getHeight());

                    int x = (int) ev.getX();
                    int y = (int) ev.getY();

                    if (rect.contains(x, y)) 
                    {
                        return ret;
                    }
                }
                else if (viewNew instanceof EditText) 
                {
                    return ret;
                }

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(viewNew.getWindowToken(), 0);
                viewNew.clearFocus();
            }
            return ret;
        }

        return super.dispatchTouchEvent(ev);
    }

	/**
	 * Fetches one event by id on a worker thread and fills the page on the UI thread. A null
	 * result means the request failed or could not be parsed; onPostExecute then shows a server
	 * error and finishes the activity.
	 */
	private class GetEvent extends AsyncTask<String, Integer, Event>
	{
		/**
		 * Looked up when the task is constructed, which happens on the UI thread inside initiate
		 * after the layout is set.
		 */
		RelativeLayout mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);	
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Event result)
		{						
			
			mainContentLayout.setVisibility(View.VISIBLE);			
			waitLayout.setVisibility(View.GONE);
			// An Event is accepted only when it exists and has a non-zero ID; the returned
			// timestamp is stored first so later signed requests, including AsyncGetImages, use
			// it.
			if (result != null && result.getID() != 0)
			{	
				
				appSession.setHashTimeStamp(result.getTimeStamp());
				Log.e("Time Stamp [GetEvent]", result.getTimeStamp());
				// Switches the app language to the event's language code; the returned layout
				// direction drives both the page layout and the direction style of the HTML below.
				int direction = Util.setAppLanguage(activity, result.getLanguageCode());
				
				// Must run after the language switch so the labels are reloaded in the new
				// language.
				setLanguageTextAndDirection(direction);
				TextView txtEventContentSubject = (TextView) findViewById(R.id.txtEventContentSubject);
				WebView wvOG = (WebView) findViewById(R.id.wvOG);
				
				WebSettings webSettings = wvOG.getSettings();
				// JavaScript is enabled and the infoJS bridge added before any content is loaded
				// into the WebView.
				webSettings.setJavaScriptEnabled(true);
				wvOG.addJavascriptInterface(myinfoJScriptInterface, "infoJS");
				
				TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
				TextView txtStartDisplayDate = (TextView) findViewById(R.id.txtStartDisplayDate);
				TextView txtCategory = (TextView) findViewById(R.id.txtCategory);

				TextView txtPrice = (TextView) findViewById(R.id.txtPrice);
				TextView txtTel = (TextView) findViewById(R.id.txtTel);
				TextView txtEmail = (TextView) findViewById(R.id.txtEmail);	
				TextView txtWebsite = (TextView) findViewById(R.id.txtWebsite);
				TextView txtStartDate = (TextView) findViewById(R.id.txtStartDate);
				TextView txtEndDate = (TextView) findViewById(R.id.txtEndDate);				
				TextView txtTime = (TextView) findViewById(R.id.txtTime);
				
				// The category ID indexes the event_category string array directly, so it must be
				// a valid index into it; for example ID 0 shows the first entry.
				txtCategory.setText(context.getResources().getStringArray(R.array.event_category)[result.getCategoryID()]);				

				txtEventContentSubject.setText(result.getSubject());
				// Kept so the action dialog can receive the subject.
				postSubject = result.getSubject();
				
				// Contact, email and price rows are hidden when the value is blank after trimming,
				// rather than showing an empty row.
				if(result.getTel().trim().length() == 0)
				{
					TableRow trContact = (TableRow) findViewById(R.id.trContact);
					 trContact.setVisibility(View.GONE);
				}
				else
				{					
					txtTel.setText(result.getTel());
				}
				
				if(result.getEmail().trim().length() == 0)
				{
					TableRow trEmail = (TableRow) findViewById(R.id.trEmail);
					trEmail.setVisibility(View.GONE);
				}
				else
				{
					txtEmail.setText(result.getEmail());
				}
				
				if(result.getPrice().trim().length() == 0)
				{
					TableRow trPrice = (TableRow) findViewById(R.id.trPrice);
					trPrice.setVisibility(View.GONE);
				}
				else
				{
					txtPrice.setText(result.getPrice());
				}
									
				
				// Non-empty open-graph HTML is wrapped in a page whose body direction follows the
				// event language; the Helper font placeholders are replaced with the user's HTML
				// sizes, and the image folder serves as base URL so relative references resolve
				// against it.
				if(result.getOGHtmlList().trim().length() > 0)
				{					
					wvOG.loadDataWithBaseURL(
							Helper._WEB_IMAGE_FOLDER,
									"<html><header></header><body style=\"margin: 5px; padding: 2px; direction:" +			
									((direction == View.LAYOUT_DIRECTION_LTR) ? "ltr" : "rtl") +
									"; \">" + result.getOGHtmlList()
									.replace(Helper._WIKI_LARGER_FONT_SIZE,sizes.get(FontSizes.names.htmlWikiLargerSize).toString())
									.replace(Helper._WIKI_LARGE_FONT_SIZE,sizes.get(FontSizes.names.htmlWikiLargeSize).toString())
									.replace(Helper._WIKI_SMALL_FONT_SIZE,sizes.get(FontSizes.names.htmlWikiSmallSize).toString())
									.replace(Helper._WIKI_SMALLER_FONT_SIZE,sizes.get(FontSizes.names.htmlWikiSmallerSize).toString())
								 + "</body>" +
									"</html>",
							"text/html", "utf-8", null);				
				}
				else
				{
					wvOG.setVisibility(View.GONE);	
				}
				
				// A website becomes an underlined blue link that opens WebsiteActivity with the
				// trimmed URL plus the category, event id and parent category.
				if(result.getWebsite().trim().length() > 0)
				{
					// Copied to a final local so the click listener can capture it.
					final String website = result.getWebsite().trim();
					
					txtWebsite.setText(Html.fromHtml("<u>" + website + "</u>"));
					txtWebsite.setTextColor(getResources().getColor(R.color.Blue));
					txtWebsite.setOnClickListener(new OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	Intent intent = new Intent(activity, WebsiteActivity.class);
				        	intent.putExtra("key_item_category_id", "" + MyEnums.ItemCategoy.Events.getValue());
				        	intent.putExtra("key_ref_id", postID);
				        	intent.putExtra("key_url", website);
				        	intent.putExtra("key_parent_item_category", parentItemCategory);
				        	startActivity(intent );
				        	
				        	Util.animPage(activity);
				        }
				    });
				}
				else
				{
					TableRow trWebsite = (TableRow) findViewById(R.id.trWebsite);
					trWebsite.setVisibility(View.GONE);
				}
				
				TableRow trEndDate = (TableRow) findViewById(R.id.trEndDate);
				TextView txtStartDateLabel = (TextView) findViewById(R.id.txtStartDateLabel);
				SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
				// Dates are parsed with the Date(String) constructor and shown through
				// Util.getLocalDate in the default locale.
				Date dt = new Date(result.getStartDisplayDate());				
				txtStartDisplayDate.setText(Util.getLocalDate(appSession, dt , Locale.getDefault()));				
				Date dtStart = new Date(result.getStartDate());				
				txtStartDate.setText(Util.getLocalDate(appSession, dtStart , Locale.getDefault()));				
				
				// Equal start and end strings after trimming mean a one-day event: the end-date
				// row is hidden and the start label becomes the plain date label, overriding what
				// setLanguageTextAndDirection set earlier.
				if(result.getStartDate().toString().trim().compareTo(result.getEndDate().toString().trim()) == 0)
				{
					trEndDate.setVisibility(View.GONE);
					txtStartDateLabel.setText(getResources().getString(R.string.date));
				}
				else
				{
					Date dtEnd = new Date(result.getEndDate());
					txtEndDate.setText(Util.getLocalDate(appSession , dtEnd, Locale.getDefault()));
				}				
				
				// Shows the start time alone, or both times between the from and to strings; in
				// Persian or Arabic the digits go through Helper.toPersianNumber. For example
				// start 18:00 with end 21:00 gives the from string, 18:00, the to string and 21:00
				// joined by spaces.
				if(result.getStartTime().trim().length() > 0)
				{
					String time;
					if(Locale.getDefault().getLanguage().compareToIgnoreCase("fa") == 0 || Locale.getDefault().getLanguage().compareToIgnoreCase("ar") == 0)
					{
						if(result.getEndTime().trim().length() == 0)
						{
							time = Helper.toPersianNumber(result.getStartTime());
						}
						else
						{
							time = getResources().getString(R.string.from) + " " + Helper.toPersianNumber(result.getStartTime()) + " " +
							 getResources().getString(R.string.to) + " " + Helper.toPersianNumber(result.getEndTime());
						}							
					}
					else
					{
						if(result.getEndTime().trim().length() == 0)
						{
							time = result.getStartTime();							
						}
						else
						{
							time = getResources().getString(R.string.from) + " " + result.getStartTime() + " " +
							 getResources().getString(R.string.to) + " " + result.getEndTime();
						}	
					}
					txtTime.setText(time);
				}
				else
				{
					TableRow trTime = (TableRow) findViewById(R.id.trTime);
					trTime.setVisibility(View.GONE);
				}
				
				// Without a user-confirmed address, LocationFinder resolves one from the server
				// coordinates and its coordinates replace the fields; this must come before
				// wishlistParam and directionParam are built from them.
				if(result.getEventLocation().getUserConfirmedAddress().trim().length() == 0)
				{
					LocationFinder lf = new LocationFinder(activity);
					lf.setNewPosition(latitude, longitude);	
					
					txtAddress.setText(lf.getLocationInfo().getAddressSingleLine());
					latitude = lf.getLocationInfo().getLatitude();
					longitude =  lf.getLocationInfo().getLongitude();
				}
				else
				{
					txtAddress.setText(result.getEventLocation().getUserConfirmedAddress());
				}
				
				LinearLayout layoutComment = (LinearLayout) findViewById(R.id.layoutComment);				
				
				// Comment dates are reformatted in place with Util.formatDate before the adapter
				// is built; with no comments an adapter is still set but the comment section is
				// hidden.
				if(result.getComments().length != 0)
				{		
					for(int i = 0; i < result.getComments().length; i++)
					{
						result.getComments()[i].setDate(Util.formatDate(activity, result.getComments()[i].getDate()));
					}
					CustomCommentListSimple adapter = new CustomCommentListSimple(EventSingleActivity.this, result.getComments());
					list.setAdapter(adapter);						
					Util.getListViewSize(list);	
					layoutComment.setVisibility(View.VISIBLE);
				}
				else
				{
					Comment[] tempComments = new Comment[1];
					tempComments[0] = new Comment();
					
					CustomCommentListSimple adapter = new CustomCommentListSimple(EventSingleActivity.this, result.getComments());
					list.setAdapter(adapter);
					layoutComment.setVisibility(View.GONE);
					
				}
				
				// Joins thirteen fields with Helper._SEPERATOR: id, events category, four empty
				// fields, subject, WHBody, latitude, longitude, two empty fields and the literal
				// 1.
				wishlistParam = result.getID() + Helper._SEPERATOR +
						MyEnums.ItemCategoy.Events.getValue() + Helper._SEPERATOR +
						Helper._SEPERATOR +
						Helper._SEPERATOR +
						Helper._SEPERATOR +
						Helper._SEPERATOR + 
						result.getSubject() + Helper._SEPERATOR + result.getWHBody() + 
						Helper._SEPERATOR + latitude + Helper._SEPERATOR + longitude +
						Helper._SEPERATOR +	Helper._SEPERATOR + Helper._SEPERATOR + "1";
				
				// Latitude and longitude followed by a trailing separator.
				directionParam = latitude + Helper._SEPERATOR + longitude + Helper._SEPERATOR;
				
				ownerID = "" + result.getOwnerID();
								
				// The image area stays hidden unless AsyncGetImages delivers at least one image.
				RelativeLayout layoutMainImage = (RelativeLayout) findViewById(R.id.layoutMainImage);
				layoutMainImage.setVisibility(View.GONE);
				
				GridView imgEventGrid = (GridView) findViewById(R.id.imgEventGrid);
				imgEventGrid.setVisibility(View.GONE);
				
				if(result.getImageCount() > 0)
				{
					AsyncGetImages getImages = new AsyncGetImages();
					// AsyncGetImages receives only the log parameters, without an event id; it
					// reads postID from the activity field instead.
					getImages.execute(Helper.setLogParameters(activity, null));
				}				
				
			}
			else	
			{
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
				finish();
			}
		}
		@Override
		protected void onPreExecute()
		{			
			mainContentLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}
		/**
		 * Builds the getEventByID request, signs it, invokes it and maps the reply to an Event.
		 * Returns null on a missing response or any parse exception; a reply of any other type
		 * returns the new Event unchanged, which onPostExecute accepts only with a non-zero ID.
		 */
		@Override
		protected Event doInBackground(String... params)
		{
			SoapCall call = new SoapCall("getEventByID", Helper.URL_EVENTS, activity.getBaseContext());
			SoapObject request = call.GetSoapObject();
			// pHash is an HMAC-MD5 keyed with the session key over a message built from an empty
			// first part, the user GUID and the current hash timestamp; the timestamp part is why
			// a corrected timestamp is stored on hash errors below.
			request.addProperty("pHash", 
					Cryptography.hmacMD5Digest(appSession.getKey(), 		    
					Cryptography.getMessage(new String[]{"", appSession.getUser_2().getGuid() , appSession.getHashTimeStamp()})));
														
			SoapArray myParamArray = new SoapArray();			
			SoapArray myParamValArray = new SoapArray();
			
			// Parameter names and values travel in two arrays matched by position; this request
			// sends PARAM_WITH_IMAGES as 0, and the images are fetched separately by
			// AsyncGetImages when ImagesCount is above zero.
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
			request.addProperty("pParentItemCategory", parentItemCategory);
			// params[0] is the event id from initiate and indexes 1 to 14 are the log values, so a
			// shorter array throws ArrayIndexOutOfBoundsException here.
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
			Event item = new Event();
			// Failures are written to the local error table only when the network was up, using
			// params 12 and 13, the log latitude and longitude.
			if (result.response == null)
			{							
				if (result.isNetworkAvailable == true)
				{
					DBOperationAppError dbError =
							new DBOperationAppError(activity);				
					dbError.addError("EventSingleActivity - getEvent[doInBackground]", result.error, params[12], params[13]);
				}
				// A hash error carries the server's timestamp; storing it in the session means the
				// next signed request, such as a reload through initiate, is built with it.
				if (result.error.trim().indexOf(ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1 )
				{
					String timeStamp = Helper.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					
					Log.e("Time Stamp [Error - GetEvent]" , timeStamp);
				}
				item = null;
			}
			else if (result.response instanceof SoapObject)
			{
				try
				{
					SoapObject soapResult = (SoapObject) result.response;
					// Numeric fields go through Integer.parseInt, so a missing or non-numeric
					// value throws and the catch below turns the whole result into null.
					item.setID(Integer.parseInt(soapResult.getPropertyAsString("ID")));
					item.setOwnerID(Integer.parseInt(soapResult.getPropertyAsString("OwnerID")));
					item.setImageCount(Integer.parseInt(soapResult.getPropertyAsString("ImagesCount")));					
					item.setSubject(soapResult.getPropertyAsString("Subject"));
					item.setWHBody(soapResult.getPropertyAsString("WHBody"));
					item.setTel(soapResult.getPropertyAsString("Tel"));
					item.setEmail(soapResult.getPropertyAsString("Email"));
					item.setWebsite(soapResult.getPropertyAsString("Website"));
					item.setPrice(soapResult.getPropertyAsString("Price"));
					item.setCategoryID(Integer.parseInt(soapResult.getPropertyAsString("CategoryID")));
					item.getEventLocation().setCountry(soapResult.getPropertyAsString("Country"));
					item.getEventLocation().setProvince(soapResult.getPropertyAsString("Province"));
					item.getEventLocation().setCity(soapResult.getPropertyAsString("City"));
					item.getEventLocation().setUserConfirmedAddress(soapResult.getPropertySafelyAsString("CompleteAddress"));
					item.setStartDate(soapResult.getPropertyAsString("StartDate"));
					item.setEndDate(soapResult.getPropertyAsString("EndDate"));
					item.setStartTime(soapResult.getPropertyAsString("StartTime"));
					item.setEndTime(soapResult.getPropertyAsString("EndTime"));
					item.setTimeStamp(soapResult.getPropertyAsString("TimeStamp"));
					item.setStartDisplayDate(soapResult.getPropertyAsString("StartDisplayDate"));
					item.setLanguageCode(soapResult.getPropertyAsString("LanguageCode"));	
					item.setOGHtmlList(soapResult.getPropertyAsString("OGHtmlList"));
					
					// Written on the worker thread and read later on the UI thread when the action
					// dialog opens.
					sharedParam = soapResult.getPropertyAsString("SharedParam");
					
					// The comments property is parsed only when it is a SoapObject; otherwise the
					// event gets an empty array, which onPostExecute treats as no comments.
					Object commentsObj = soapResult.getProperty("comments");					
					Comment[] comments = new Comment[0];
					if(commentsObj instanceof SoapObject)
					{
						SoapObject commentsSoap = (SoapObject)commentsObj;					
						comments = new Comment[commentsSoap.getPropertyCount()];
						
						for(int i = 0; i < commentsSoap.getPropertyCount(); i++)
						{
							comments[i] = new Comment();
							SoapObject commentSoap = (SoapObject) commentsSoap.getProperty(i);
							comments[i].setID(commentSoap.getPrimitiveProperty("ID").toString());
							comments[i].setNickname(commentSoap.getPrimitiveProperty("Nickname").toString());
							comments[i].setComment(commentSoap.getPrimitiveProperty("Comment").toString());
							comments[i].setDate(commentSoap.getPrimitiveProperty("CommentDateTime").toString());
							
							comments[i].setThumbnail(commentSoap.getPrimitiveProperty("Thumbnail").toString());
						}
					}
					
					item.setComments(comments);		
					
					// Coordinates go straight into the activity fields for onPostExecute, which
					// may replace them with resolved ones.
					latitude = Double.parseDouble(soapResult.getPropertyAsString("Latitude"));
					longitude = Double.parseDouble(soapResult.getPropertyAsString("Longitude"));					
																			
				}	
				catch (Exception e)
				{
					item = null;
				}
			}															
			return item;		
		}
	}
	
	/**
	 * Downloads the event's images after GetEvent succeeds, decodes them and shows the preview and
	 * thumbnail grid. DefaultImageIndex is set on the worker thread from the reply and read in
	 * onPostExecute to choose the first image shown.
	 */
	private class AsyncGetImages extends AsyncTask<String, Integer, List<PostImage>>
	{
		int DefaultImageIndex = 0;
		public AsyncGetImages()
		{
			
		}
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<PostImage> result)
		{
			// A failed request returns an empty list, so nothing here runs and the image area
			// stays hidden as GetEvent left it.
			if(result.size() > 0)
			{
				// Splits the PostImage list into parallel byte and description arrays.
				byte[][] images = new byte[result.size()][];
				String[] imagesDesc = new String[result.size()];
				for(int j = 0; j < result.size(); j++)
				{
					images[j] = result.get(j).postImage;
					imagesDesc[j] = result.get(j).postDescription;
				}
				
				RelativeLayout layoutMainImage = (RelativeLayout) findViewById(R.id.layoutMainImage);
				GridView imgEventGrid = (GridView) findViewById(R.id.imgEventGrid);
				
				if(images != null && images.length > 0)
				{
					
					
					index = 1;
					imagesCount = images.length;				
					thumbnails = new ArrayList<Bitmap>();	
					
					for (int j = 0; j < images.length; j++) 
					{
						// Each byte array is decoded with BitmapFactory; thumbnails keeps the
						// reply order so grid positions match.
						Bitmap lImage = BitmapFactory.decodeByteArray(images[j], 0, images[j].length);		 
						thumbnails.add(lImage);
					}				
					// The image at the server's DefaultImageIndex is shown first and sized by
					// setImageHeight; tapping it opens the image viewer with -1 as the last
					// argument, while a later thumbnail tap passes that thumbnail's position.
					imgBigView.setImageBitmap(thumbnails.get(DefaultImageIndex)); 
					setImageHeight(thumbnails.get(DefaultImageIndex));
					imgBigView.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							Util.showPostImages(activity, Integer.parseInt(postID), MyEnums.ItemCategoy.Events.getValue(), -1);
						}
					});
					// count must be set before setThumbnailsGrid attaches the adapter, because
					// getCount returns it.
					count = images.length;	
					setThumbnailsGrid();
					layoutMainImage.setVisibility(View.VISIBLE);
					imgEventGrid.setVisibility(View.VISIBLE);
				}
				else
				{
					layoutMainImage.setVisibility(View.GONE);
					imgEventGrid.setVisibility(View.GONE);
				}				
			}		
		}
		@Override
		protected void onPreExecute()
		{	
			Util.startInternetBlink(activity, internet);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}
		
		/**
		 * Builds the getPostImages request for this event and returns the decoded images in reply
		 * order; a failed request yields an empty list rather than null.
		 */
		@Override
		protected List<PostImage> doInBackground(String... params)
		{
			List<PostImage> items = new ArrayList<PostImage>();		
			
			SoapCall call = new SoapCall("getPostImages", Helper.URL_GENERAL, activity.getBaseContext());
			SoapObject request = call.GetSoapObject();
			// Logged-in users sign with their email, GUID and timestamp; guests sign with two
			// empty parts and the timestamp.
			if(appSession.isLoggedIn()){
				request.addProperty("pHash", 
						Cryptography.hmacMD5Digest(appSession.getKey(), 		    
						Cryptography.getMessage(new String[]{appSession.getUser_2().getEmail() , appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
			}else {
				request.addProperty("pHash", 
						Cryptography.hmacMD5Digest(appSession.getKey(), 		    
						Cryptography.getMessage(new String[]{"" , "", appSession.getHashTimeStamp()})));
			}
			request.addProperty("pUsername", appSession.getUser_2().getEmail());
			request.addProperty("pGuid", appSession.getUser_2().getGuid()); 
			request.addProperty("pRefID", postID);
			request.addProperty("pItemCategoryID", "" + MyEnums.ItemCategoy.Events.getValue());
			// Here params carries no event id, so the log values run from index 0 to 13 and the
			// event is identified by pRefID.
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
			if (result.response == null)
			{					
				if (result.isNetworkAvailable == true)
				{
					DBOperationAppError dbError =
							new DBOperationAppError(activity);				
					dbError.addError("PostImageActivity - AsyncGetImages[doInBackground]", result.error, params[11], params[12]);
				}
				
				if (result.error.trim().indexOf(ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1 )
				{
					String timeStamp = Helper.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					
					Log.e("Time Stamp [Error - AsyncGetImages]" , timeStamp);
				}	
			}
			else if (result.response instanceof SoapObject)
			{
				SoapObject soapResult = (SoapObject) result.response;
				
				// A successful reply carries a fresh timestamp, stored for the next signed
				// request.
				String timeStamp = soapResult.getPropertyAsString("TimeStamp");
				appSession.setHashTimeStamp(timeStamp);
				
				Log.e("Time Stamp [AsyncGetImages]" , timeStamp);
											
				DefaultImageIndex = Integer.parseInt(soapResult.getPropertyAsString("DefaultImageIndex"));
				
				SoapObject soapItemsResult = (SoapObject) soapResult.getProperty("itemsList");							
				
				for (int i = 0; i < soapItemsResult.getPropertyCount(); i++)
				{
					// Each entry's PHOTO is Base64 decoded without line wrapping; an entry that
					// fails to read or decode is skipped and the rest are kept.
					SoapObject pii = (SoapObject)soapItemsResult.getProperty(i);		
										
					try
					{						
						PostImage item = new PostImage();
						item.postDescription = pii.getPropertyAsString("DESCRIPTION");
						item.postImage = Base64.decode(pii.getPropertyAsString("PHOTO") , Base64.NO_WRAP);
						
						items.add(item);
					}
					catch (Exception ex)
					{						
					}
				}
			}		
			return items;		
		}
	}
	
	/**
	 * Required by ItemActionFragment.IItemAction; the body is empty, so the dialog's callback
	 * changes nothing on this screen.
	 */
	@Override
	public void ItemctionDialogCallBack()
	{
		
	}
		
	/**
	 * Grid adapter over the shared thumbnails list and the count field; each item and its id are
	 * simply the position.
	 */
	public class ImagePrevAdapter extends BaseAdapter
    {
		
		private LayoutInflater mInflater;
		   public ImagePrevAdapter() {
		      // Cache the LayoutInflater to avoid asking for a new one each time.
		   
		      mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   }

		   /**
		    * The number of items is the number of loaded thumbnails.
		    *
		    * @see android.widget.ListAdapter#getCount()
		    */
		   public int getCount() {
		      return count;
		   }

		   /**
		    * The position itself is returned as the item.
		    *
		    * @see android.widget.ListAdapter#getItem(int)
		    */		  
		   public Object getItem(int position) {
		      return position;
		   }

		   /**
		    * Use the array index as a unique id.
		    *
		    * @see android.widget.ListAdapter#getItemId(int)
		    */
		   public long getItemId(int position) {
		      return position;
		   }

		   /**
	 * Make a view to hold each thumbnail.
	 *
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	   public View getView(final int position, View convertView, ViewGroup parent) {
		      // A ViewHolder keeps references to children views to avoid unneccessary calls
		      // to findViewById() on each cell.
		      final ImagePrevHolder holder;

		      // When convertView is not null, we can reuse it directly, there is no need
		      // to re-inflate it. We only inflate a new View when the convertView supplied
		      // by the GridView is null.
		      if (convertView == null) {
		         convertView = mInflater.inflate(R.layout.thumbnail_image, null);

		         // Creates a ViewHolder and stores a reference to the image view
		         // we want to bind data to.
		         holder = new ImagePrevHolder();
		         holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImagePrev);
		         
		         Drawable old = holder.imageview.getDrawable();
		         if (old != null)
		        	 ((BitmapDrawable)holder.imageview.getDrawable()).getBitmap().recycle();
		         
		         
		         holder.imageview.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						
						
						// Reads the position stored as the view id in getView; that bitmap
						// replaces the big preview, whose click then opens the viewer at the same
						// position.
						final int clickedPosition = v.getId();
						imgBigView.setImageBitmap(thumbnails.get(clickedPosition)); 
						setImageHeight(thumbnails.get(clickedPosition));
						imgBigView.setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								Util.showPostImages(activity, Integer.parseInt(postID), MyEnums.ItemCategoy.Events.getValue(), clickedPosition);
							}
						});
					}
				});
		         // Bind the data efficiently with the holder.
		         convertView.setTag(holder);
		      } else {
		         // Get the ViewHolder back to get fast access to the ImageView.
		         holder = (ImagePrevHolder) convertView.getTag();
		      }

		      // Rewritten on every bind, so a recycled cell's listener reads its current position
		      // rather than the one it was created for.
		      holder.imageview.setId(position);
		      		            
		      holder.imageview.setImageBitmap(thumbnails.get(position));		      
		      return convertView;
	   }
	}

	// Holds a thumbnail cell's view
	class ImagePrevHolder {
		   ImageView imageview;		   
	}		

	/**
	 * Sizes the big preview to keep the bitmap's aspect ratio. Portrait or square images take 95%
	 * of the holder's layout height: a 400 holder gives 380, and a 600 by 800 image then gets
	 * width 380*600/800 = 285. Landscape images take 95% of the display width: 1080 gives 1026,
	 * and an 800 by 600 image gets height 1026*600/800 = 769 after integer division.
	 */
	private void setImageHeight(Bitmap image)
	{		
		if(image.getHeight() >= image.getWidth())
		{
			RelativeLayout layoutMainImage = (RelativeLayout) findViewById(R.id.layoutMainImage);
			int imgHolderHeight = (int) (layoutMainImage.getLayoutParams().height * 0.95);
			int imgHolderWidth = (imgHolderHeight * image.getWidth()) / image.getHeight();
			imgBigView.getLayoutParams().height = imgHolderHeight;
			imgBigView.getLayoutParams().width = imgHolderWidth;
		}
		else
		{
			Display display = getWindowManager().getDefaultDisplay();
			int imgHolderWidth = (int) (display.getWidth() * 0.95);
			int imgHolderHeight = (imgHolderWidth * image.getHeight()) / image.getWidth() ;
			imgBigView.getLayoutParams().height = imgHolderHeight;
			imgBigView.getLayoutParams().width = imgHolderWidth;
		}				
	}
	
	/**
	 * Creates a new adapter on each call, so the grid picks up the current count and thumbnails.
	 */
	private void setThumbnailsGrid()
	{
		GridView imagegrid = (GridView) findViewById(R.id.imgEventGrid);
					
		imagePrevAdapter = new ImagePrevAdapter();
		imagegrid.setAdapter(imagePrevAdapter);			
	}
	
	/**
	 * Handles results from child screens only when RESULT_OK. Code 120 replaces the comment list
	 * with the Comments extra and shows a confirmation, 125 shows a report-sent message, and 140
	 * and 150 reload the event through initiate.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{  
		// See which child activity is calling us back.
		if (resultCode != RESULT_OK) return;
		
	    if (requestCode == 120)
	    {
	    	// The returned list is copied into an array for the same adapter type used on first
	    	// load; the data intent must carry it.
	    	ArrayList<Comment> listItems = data.getParcelableArrayListExtra("Comments");
	    	CustomCommentListSimple adapter = new CustomCommentListSimple(EventSingleActivity.this, listItems.toArray(new Comment[listItems.size()]));
			list.setAdapter(adapter);						
			Util.getListViewSize(list);	
			findViewById(R.id.layoutComment).setVisibility(View.VISIBLE);
			
			Util.showMessageDialog(activity, 
					"", 
					getResources().getString(R.string.comment_added),
					MessageFragment.IconType.Blue);
	    }
	    else if (requestCode == 125)
		{
	    	Util.showMessageDialog(activity, 
					"", 
					getResources().getString(R.string.report_sent),
					MessageFragment.IconType.Blue);
		}
	    else if (requestCode == 140)
		{
	    	initiate();
		}
	    else if (requestCode == 150)
		{
	    	initiate();
		}	        
	}
	
	/**
	 * Reloads each label from resources after the app language changes and applies the layout
	 * direction to the scroll view; the start-date label set here may be replaced afterwards for
	 * one-day events.
	 */
	public void setLanguageTextAndDirection(int direction) {
	
		ScrollView mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);	
		mainScrollView.setLayoutDirection(direction);
		
		TextView txtEventPrice = (TextView) findViewById(R.id.txtEventPrice);
		txtEventPrice.setText(getResources().getString(R.string.price));
		
		TextView txtContactLabel = (TextView) findViewById(R.id.txtContactLabel);
		txtContactLabel.setText(getResources().getString(R.string.contact_number));
		
		TextView txtEmailLabel = (TextView) findViewById(R.id.txtEmailLabel);
		txtEmailLabel.setText(getResources().getString(R.string.email));
		
		TextView txtEventWebsite = (TextView) findViewById(R.id.txtEventWebsite);
		txtEventWebsite.setText(getResources().getString(R.string.website));
		
		TextView txtAddressLabel = (TextView) findViewById(R.id.txtAddressLabel);
		txtAddressLabel.setText(getResources().getString(R.string.address));
		
		TextView txtStartDateLabel = (TextView) findViewById(R.id.txtStartDateLabel);
		txtStartDateLabel.setText(getResources().getString(R.string.start_date));
		
		TextView txtEndDateLabel = (TextView) findViewById(R.id.txtEndDateLabel);
		txtEndDateLabel.setText(getResources().getString(R.string.end_date));
		
		TextView txtTimeLabel = (TextView) findViewById(R.id.txtTimeLabel);
		txtTimeLabel.setText(getResources().getString(R.string.time));
		
		
		TextView txtComment = (TextView) findViewById(R.id.txtComment);
		txtComment.setText(getResources().getString(R.string.comments));        		
		
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Hides the soft keyboard each time the activity returns from the stopped state.
		Util.hideSoftKeyboard(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  // Stores only a marker value; none of the page state is saved.
	  savedInstanceState.putInt("destroyed", 1);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
	  
	  // Any restore from saved state restarts the application through Util.restartApplication
	  // instead of rebuilding this page from the bundle.
	  Util.restartApplication(this);
	}
}

/*
 * Collects the fields of a local event and hands them in one Bundle to AddEventConfirmActivity.
 * The fields are subject, body, price, contacts, category, language, a date range, optional times,
 * up to ten pictures and an address. The form starts empty with today's date and the device
 * position, or is filled from a pending event in the local database, or from an existing event
 * fetched by a SOAP call in a background task. Text fields come back through
 * EditTextDialogCallBack, and every picker activity (date, list, map, camera, gallery, image
 * editor) returns through onActivityResult, keyed by request code. Three parallel lists, plus
 * count and two index fields, hold the picture state that the thumbnail grid adapter reads.
 */
package com.zalreren.localevents.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ContentValues;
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
import android.text.format.Time;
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
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationEvent;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.Event;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.GoogleMapAPICall;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.MyGridView;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.controls.AddressMenuFragment;
import com.zalreren.localevents.controls.AddressMenuFragment.addressType;
import com.zalreren.localevents.controls.EditTextMultiLineFragment;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.controls.MessageFragment.IconType;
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
 * Implements the address-menu and text-edit callbacks so the dialog fragments this screen opens
 * can hand their results back here.
 */
public class AddEventActivity extends Activity implements AddressMenuFragment.IAddressMenuAction, EditTextMultiLineFragment.IEditText{
	
	/**
	 * Holds this activity for use inside anonymous listeners, where this would refer to the
	 * listener.
	 */
	Activity activity;
	
	Uri picUri = null;
	/**
	 * Shared index into the languages, languages_code and languages_index arrays; -1 means no
	 * language chosen, which IsValid rejects and setAppLanguage answers by falling back to the
	 * user's stored language.
	 */
	int ddlEventLanguage_pos=-1;
	/**
	 * Index into the event_category and event_category_index arrays; position 0 is the entry shown
	 * at start, and IsValid counts it as no category chosen.
	 */
	int ddlEventCategory_pos=0;
	
	/**
	 * Times as zero-padded "HH:mm" strings, or empty when unset; these values are validated and
	 * sent, while the time boxes only display them, possibly with Persian digits.
	 */
	String selected_start_time, selected_end_time;		
	
	/**
	 * These boxes only display dates and times; the values that are checked and sent live in the
	 * selected_* strings.
	 */
	EditText txtFromDate, txtToDate, txtStartTime, txtEndTime;
	TextView txtEventContent, txtErrorSubject, txtErrorBody, txtPriceLabel, txtContactLabel, txtErrorTel, txtEmailLabel, txtErrorEmail, txtWebsiteLabel, txtErrorWebsite, txtCategoryLabel, txtErrorCategory;
	TextView txtLanguageLabel, txtErrorLanguage, txtDateHeader, txtTimeHeader, txtErrorDate, txtErrorTime, txtImgCamera, txtImgGallery, txtImgEdit, txtImgDelete, txtAddressHeader;
	TextView txtFindMap, txtErrorAddress, txtAddEventHeader;
	TextView address;
	
	Button editEventSubject, editEventBody, editEventPrice, editEventTel, editEventEmail, editEventWebsite, ddlEventCategory, ddlEventLanguage, editPic, deletePic;
	Button btnStartTime, btnEndTime;
	
	RelativeLayout layoutViewImage, layoutImages, layoutFindAddress, layoutAddressHeader;
	
	View lineImage1;
	ImageView imgBigView, imgMap;
	ImageView takePic, picGallery;
	
	ImageView imgEmailReset, imgTelReset, imgWebsiteReset, imgEndTimeReset;
	
	/**
	 * Kept on the instance but the grid is looked up again by id in setThumbnailsGrid.
	 */
	MyGridView imgPostGrid;
	/**
	 * Thumbnails, paths and descriptions are parallel lists: index i in each refers to the same
	 * picture, so every add or remove must touch all three.
	 */
	private ArrayList<Bitmap> thumbnails;
	private ArrayList<String> PicsPathOrigin;
	private ArrayList<String> PicsDesc;
	private ImagePrevAdapter imagePrevAdapter;
	
	LocationFinder postLocation;	
	
	/**
	 * Language and category hold index strings from languages_index and event_category_index; the
	 * dates hold Gregorian date strings that Util.getGregorinDateFromString parses.
	 */
	String selected_language="", selected_category="", selected_start_date="", selected_end_date="";
	String filename;	
	/**
	 * Position of the picture in the large preview; 1000 means none is shown, and deletePicture
	 * also treats -1 as none.
	 */
	int mainImageViewIndex = 1000;
	/**
	 * Number of pictures; ImagePrevAdapter.getCount returns it, so it must equal the list sizes
	 * before the grid is rebuilt.
	 */
	int count =0;
	/**
	 * Position of the picture marked as main; sent to the confirmation screen and to the image
	 * editor, and shifted by deletePicture.
	 */
	int mainImageIndex = 0;
	MyApplication appSession;
	/**
	 * Font sizes keyed by FontSizes.names, read as Integer in setFontSize.
	 */
	Hashtable sizes;
	
	/**
	 * Local id of the pending post being resumed, or empty for a new or copied event; forwarded as
	 * "ref_id".
	 */
	String ref_id="";
	String post_counter;
	
	int _ADDRESS_PROFILE_SELECT=0;
	
	Button submit;
	
	/**
	 * Records which date button opened the date picker, 1 for start and 2 for end, because both
	 * use request code 90 and the result must be routed to the right field.
	 */
	int CALENDAR_NUM=0;
	
	/**
	 * Finds the views, prefills contacts from the session user, wires listeners, picks the event
	 * language from the device locale, then fills the form in one of three modes chosen by the
	 * intent extras before applying fonts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_event);
		
		activity = this;
		appSession = (MyApplication)getApplication();
		// The size table must be loaded here because setFontSize runs at the end of onCreate.
		sizes=appSession.getFontSizes();
		
		txtEventContent = (TextView)findViewById(R.id.txtEventContent);
	    editEventSubject = (Button)findViewById(R.id.editEventSubject);		
	    txtErrorSubject = (TextView)findViewById(R.id.txtErrorSubject);
	    editEventBody = (Button)findViewById(R.id.editEventBody);
	    txtErrorBody = (TextView)findViewById(R.id.txtErrorBody);
	    txtPriceLabel = (TextView)findViewById(R.id.txtPriceLabel);
	    editEventPrice = (Button)findViewById(R.id.editEventPrice);	    
	    txtContactLabel = (TextView)findViewById(R.id.txtContactLabel);
	    editEventTel = (Button)findViewById(R.id.editEventTel);
	    txtErrorTel = (TextView)findViewById(R.id.txtErrorTel);
	    txtEmailLabel = (TextView)findViewById(R.id.txtEmailLabel);
		editEventEmail = (Button)findViewById(R.id.editEventEmail);
		txtErrorEmail=(TextView)findViewById(R.id.txtErrorEmail);
		txtWebsiteLabel = (TextView)findViewById(R.id.txtWebsiteLabel);
		editEventWebsite = (Button)findViewById(R.id.editEventWebsite);
		txtErrorWebsite = (TextView)findViewById(R.id.txtErrorWebsite);
		txtCategoryLabel = (TextView)findViewById(R.id.txtCategoryLabel);
	    ddlEventCategory = (Button)findViewById(R.id.ddlEventCategory);
		txtErrorCategory = (TextView)findViewById(R.id.txtErrorCategory);		
		txtLanguageLabel = (TextView)findViewById(R.id.txtLanguageLabel);
		txtErrorLanguage = (TextView)findViewById(R.id.txtErrorLanguage);		
		txtDateHeader = (TextView)findViewById(R.id.txtDateHeader);
		txtFromDate = (EditText) findViewById(R.id.txtFromDate);
		txtToDate = (EditText) findViewById(R.id.txtToDate);
		txtErrorDate = (TextView) findViewById(R.id.txtErrorDate);
		txtTimeHeader = (TextView)findViewById(R.id.txtTimeHeader);
		txtStartTime = (EditText) findViewById(R.id.txtStartTime);
		txtEndTime = (EditText) findViewById(R.id.txtEndTime);
		txtErrorTime = (TextView) findViewById(R.id.txtErrorTime);
		
		// Times start empty so checkTimeValidity accepts the form until the user picks a time.
		selected_start_time="";
		selected_end_time="";
		
		// For Farsi and Arabic locales only the displayed text is converted with
		// Helper.toPersianNumber; the stored strings keep their original digits so they can still
		// be split and parsed.
		if (Locale.getDefault().getLanguage().compareToIgnoreCase("fa")==0 || Locale.getDefault().getLanguage().compareToIgnoreCase("ar")==0) {
			txtStartTime.setText(Helper.toPersianNumber(selected_start_time));
			txtEndTime.setText(Helper.toPersianNumber(selected_end_time));
		}
		else {
			txtStartTime.setText(selected_start_time);
			txtEndTime.setText(selected_end_time);			
		}
		
		ddlEventLanguage = (Button)findViewById(R.id.ddlEventLanguage);		
		txtAddressHeader = (TextView)findViewById(R.id.txtAddressHeader);
		txtErrorAddress = (TextView)findViewById(R.id.txtErrorAddress);
		txtFindMap = (TextView)findViewById(R.id.txtFindMap);
				
		txtAddEventHeader = (TextView)findViewById(R.id.txtAddEventHeader);		
		txtImgCamera = (TextView)findViewById(R.id.txtImgCamera);
		txtImgGallery = (TextView)findViewById(R.id.txtImgGallery);
		txtImgEdit = (TextView)findViewById(R.id.txtImgEdit);
		txtImgDelete = (TextView)findViewById(R.id.txtImgDelete);	
		
		thumbnails = new ArrayList<Bitmap>();
		PicsPathOrigin = new ArrayList<String>();
		PicsDesc=new ArrayList<String>();
		
		// Shows entry 0 of the category list, the same position IsValid treats as not chosen.
		ddlEventCategory.setText(getResources().getStringArray(R.array.event_category)[0]);
		ddlEventLanguage.setText(getResources().getString(R.string.select_language));
		
		address = (TextView) findViewById(R.id.txtPostAddress);
		
		// Contact fields start with the signed-in user's email, phone and web page; the reset
		// icons below clear them.
		editEventEmail.setText(this.appSession.getUser_2().getEmail());
		editEventTel.setText(this.appSession.getUser_2().getTel());			
		editEventWebsite.setText(this.appSession.getUser_2().getWebpage());		
		
		// Must run before the pending branch below, because it assigns editPic and deletePic,
		// which setImageGalley uses.
		SetOnclickListeners();
		
		lineImage1 = (View) findViewById(R.id.lineImage1);
		imgPostGrid = (MyGridView) findViewById(R.id.imgPostGrid);
		imgBigView = (ImageView) findViewById(R.id.imgBigView);
		
		layoutImages = (RelativeLayout) findViewById(R.id.layoutImages);
		layoutViewImage = (RelativeLayout) findViewById(R.id.layoutViewImage);
		
		layoutAddressHeader = (RelativeLayout) findViewById(R.id.layoutAddressHeader);
		layoutFindAddress = (RelativeLayout) findViewById(R.id.layoutFindAddress);	
		
		txtDateHeader.setText(getResources().getString(R.string.date));
		txtTimeHeader.setText(getResources().getString(R.string.time));						

		// Each edit button passes a type number (1 subject through 6 website), the label, the
		// current text and a maximum length; EditTextDialogCallBack uses that number to route the
		// edited text back.
		editEventSubject.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {								
				Util.openEditTextFragment(activity, 1, false, false, activity.getResources().getString(R.string.subject),editEventSubject.getText().toString(), Event._MAXLENTGH_SUBJECT);				
			}			
		});
		
		editEventBody.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {								
				Util.openEditTextFragment(activity, 2, true, false, activity.getResources().getString(R.string.event_content_hint),editEventBody.getText().toString(),Event._MAXLENTGH_BODY);				
			}			
		});
		
		editEventPrice.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {								
				Util.openEditTextFragment(activity, 3, false, false, activity.getResources().getString(R.string.price),editEventPrice.getText().toString(), Event._MAXLENTGH_PRICE);				
			}			
		});
		
		editEventTel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {								
				Util.openEditTextFragment(activity, 4, false, false, activity.getResources().getString(R.string.contact_number),editEventTel.getText().toString(),Event._MAXLENTGH_CONTACT);				
			}			
		});
		
		editEventEmail.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {								
				Util.openEditTextFragment(activity, 5, false, false, activity.getResources().getString(R.string.email),editEventEmail.getText().toString(), Event._MAXLENTGH_EMAIL);				
			}			
		});
		
		editEventWebsite.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {								
				Util.openEditTextFragment(activity, 6, false, false, activity.getResources().getString(R.string.website),editEventWebsite.getText().toString(), Event._MAXLENTGH_WEBSITE);				
			}			
		});
				
		// Preselects the event language by finding the device language code in languages_code; the
		// three language arrays share positions, so a match at position 2 sets selected_language
		// to languages_index[2] and shows languages[2].
		String lang_code=Locale.getDefault().getLanguage();		
		int pos=Util.getIndexFromArray(getResources().getStringArray(R.array.languages_code),lang_code);	
		
		if (pos>=0) {
			ddlEventLanguage_pos=pos;
			selected_language=getResources().getStringArray(R.array.languages_index)[pos];
			ddlEventLanguage.setText(getResources().getStringArray(R.array.languages)[pos]);				
		}							
		
		// When no match is found (-1) or the match is position 0, the current configuration locale
		// is applied instead of an array entry; the direction returned by Util.setAppLanguage is
		// stored in the session.
		if (pos<=0) {
	        Locale locale = activity.getResources().getConfiguration().locale;
			 appSession.setLangDirection(Util.setAppLanguage(activity, locale.getLanguage()));	
        }
		else
			appSession.setLangDirection(Util.setAppLanguage(activity, getResources().getStringArray(R.array.languages_code)[pos]));
				
		imgEmailReset = (ImageView) findViewById(R.id.imgEmailReset);		
		imgEmailReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editEventEmail.setText("");
			}
		});
		
		imgTelReset = (ImageView) findViewById(R.id.imgTelReset);		
		imgTelReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editEventTel.setText("");
			}
		});
		
		imgWebsiteReset = (ImageView) findViewById(R.id.imgWebsiteReset);		
		imgWebsiteReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editEventWebsite.setText("");
			}
		});
		
		// Clears the end time value and its display and hides the time error, since
		// checkTimeValidity always accepts an empty end time.
		imgEndTimeReset = (ImageView) findViewById(R.id.imgEndTimeReset);		
		imgEndTimeReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selected_end_time ="";			    
			    txtEndTime.setText("");
			    TextView txtErrorTime = (TextView)findViewById(R.id.txtErrorTime);		
				txtErrorTime.setVisibility(View.GONE);
			}
		});		
		
		// Extras choose the mode: key_event_id copies a server event, key_pending_post_id resumes
		// a locally saved event, and no extras start a fresh form.
		Bundle b = getIntent().getExtras();
		if(b != null) {
			//Copy of an existing event: load its data from the server
			if (b.get("key_event_id")!= null) {
				// The wait screen is opened with request code 10 and closed with
				// finishActivity(10) at the end of the branch.
				Intent loadPage=new Intent(this, WaitActivity.class);			
				startActivityForResult(loadPage, 10);
				Util.animPage(activity);								
				
				String copyId=b.getString("key_event_id");
				// doInBackground reads indices 0 to 14 of this array, so it needs the event id at
				// 0 followed by the machine key and the location log values from
				// Helper.setLogParameters.
				String[] allParams=Helper.setLogParameters(activity, new String[]{copyId});
				
				// execute returns at once; onPostExecute later overwrites text, dates, times,
				// category and language, so the defaults set next remain only where the reply does
				// not replace them, such as the location.
				new GetEventSimple().execute(allParams);
				
				setDefaultDateAndLocation();								
				post_counter=this.appSession.getPostCounter();
				
				finishActivity(10);											
			}
			else if (b.get("key_pending_post_id")!=null) {
				Intent loadPage=new Intent(this, WaitActivity.class);			
				startActivityForResult(loadPage, 10);
				Util.animPage(activity);		
								
				try {
					// Any failure in this block, such as a non-numeric id or a missing event, goes
					// to the catch below, which logs to the local error table and leaves the form
					// partly filled.
					ref_id=b.getString("key_pending_post_id");
					DBOperationEvent  eventDB=new DBOperationEvent(this);
					Event pEvent=eventDB.getPendingEvent(Integer.parseInt(ref_id));
					// A resumed event keeps its own post counter rather than taking the session's.
					post_counter=pEvent.getPostCounter();
					
					editEventSubject.setText(pEvent.getSubject());
					editEventBody.setText(pEvent.getBody());
					editEventPrice.setText(pEvent.getPrice());
					editEventTel.setText(pEvent.getTel());
					editEventEmail.setText(pEvent.getEmail());
					editEventWebsite.setText(pEvent.getWebsite());
										
					selected_start_date = pEvent.getStartDate();
					selected_end_date = pEvent.getEndDate();	

					// Dates are stored as Gregorian strings and shown in the local calendar
					// through Util.getLocalDate.
					txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_start_date), Locale.getDefault()));
					txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_end_date), Locale.getDefault()));					
						
					selected_start_time=pEvent.getStartTime();
					selected_end_time=pEvent.getEndTime();
					
					if (Locale.getDefault().getLanguage().compareToIgnoreCase("fa")==0 || Locale.getDefault().getLanguage().compareToIgnoreCase("ar")==0) {
						txtStartTime.setText(Helper.toPersianNumber(selected_start_time));
						txtEndTime.setText(Helper.toPersianNumber(selected_end_time));
					}
					else {
						txtStartTime.setText(selected_start_time);
						txtEndTime.setText(selected_end_time);
					}									
								
					// Validates the stored range at once; an end date that is now in the past
					// clears the To box and shows the past-date message.
					setDiplayDateMessage();
										
					postLocation = new LocationFinder(this);
					// Latitude and longitude both -1 mark an event saved without a location (the
					// next button stores -1 for an empty address); the user is warned and the
					// address is looked up from the current position instead.
					if (pEvent.getEventLocation().getLatitude()==-1 && pEvent.getEventLocation().getLongitude()==-1) {
						showMessageDialog("", getResources().getString(R.string.address_check), IconType.Orange);					
						GoogleMapAPICall googleAPI = new GoogleMapAPICall (this, postLocation.getLocationInfo());					
						googleAPI.setTxtAddress(this.address);
						googleAPI.getAddressByLocation(true, false);						
					}
					else {
						// Otherwise the finder is moved to the stored coordinates before the
						// address lookup.
						postLocation.setNewPosition(pEvent.getEventLocation().getLatitude(), pEvent.getEventLocation().getLongitude());
						GoogleMapAPICall googleAPI = new GoogleMapAPICall (this, postLocation.getLocationInfo());
						googleAPI.setTxtAddress(this.address);
						googleAPI.getAddressByLocation(true, false);
					}
					
					// An address the user confirmed earlier takes precedence over the single-line
					// address built from the location.
					if (pEvent.getEventLocation().getUserConfirmedAddress().trim().length()>0)
						this.address.setText(pEvent.getEventLocation().getUserConfirmedAddress().trim());
					else
						this.address.setText(postLocation.getLocationInfo().getAddressSingleLine());												
												
					// Converts the stored category id to its position in event_category_index and
					// shows the label at the same position in event_category.
					selected_category = pEvent.getCategoryID()+"";
					ddlEventCategory_pos=Util.getIndexFromArray(getResources().getStringArray(R.array.event_category_index),selected_category);										
					ddlEventCategory.setText(getResources().getStringArray(R.array.event_category)[ddlEventCategory_pos]);	
					
					// An image array holding one empty path counts as no pictures, and count is
					// reset to 0 in the else branch.
					this.count = pEvent.getImagesPath().length;
					if (this.count>0 && pEvent.getImagesPath()[0].length()>0){
						for (int j = 0; j < this.count; j++) {													
							
							this.PicsPathOrigin.add(pEvent.getImagesPath()[j]);										
							this.PicsDesc.add(pEvent.getImagesDesc()[j]);
							
							this.thumbnails.add(Util.RotateImage(getContentResolver(), Uri.parse(this.PicsPathOrigin.get(j))));
						}

						// The stored main-image index sets both the large preview and the main
						// marker.
						this.imgBigView.setImageBitmap(this.thumbnails.get(pEvent.getMainImage()));
						setImageHeight(this.thumbnails.get(pEvent.getMainImage()));
						this.mainImageViewIndex = pEvent.getMainImage();
						this.mainImageIndex = pEvent.getMainImage();																

						// The grid is built only after count and the lists are filled, because the
						// adapter reads them.
						setThumbnailsGrid();							
						setImageGalley(true);
						
						this.editEventSubject.requestFocus();							
					}
					else
						this.count = 0;					
									
					selected_language=pEvent.getLanguageID()+"";
					// setAppLanguage reads ddlEventLanguage_pos, so the position must be set
					// before the call.
					ddlEventLanguage_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_index), selected_language);										
					
					setAppLanguage();											
					
					ddlEventLanguage.setText(getResources().getStringArray(R.array.languages)[ddlEventLanguage_pos]);									
					
					
				} catch(Exception ex) {
					DBOperationAppError dbError=new DBOperationAppError(activity);
					dbError.addError("AddEventActivity - OnCreate[From Pending Post]", ex.getMessage(), "0.0","0.0");				
				}
				
				finishActivity(10);																										
			}								
			
		} else {
			setDefaultDateAndLocation();
			post_counter=this.appSession.getPostCounter();			
		}
						
		Util.hideSoftKeyboard(activity);
		
		// Without a camera the whole pictures section is hidden, gallery picking included.
		if (!Util.isCameraExist(this))
		{
			LinearLayout postImagesLayout = (LinearLayout) findViewById(R.id.postImagesLayout);
			postImagesLayout.setVisibility(View.GONE);			
		}
		
		// These locals find the same views as the fields of the same names.
		TextView txtFindMap = (TextView) findViewById(R.id.txtFindMap);
		txtFindMap.setText(getResources().getString(R.string.change_address));

		RelativeLayout layoutAddressHeader = (RelativeLayout) findViewById(R.id.layoutAddressHeader);
		RelativeLayout layoutFindAddress = (RelativeLayout) findViewById(R.id.layoutFindAddress);
		
		// The address visibility option is not used for events
		TextView txtAddressVisible = (TextView) findViewById(R.id.txtAddressVisible);
		Button ddlAddressVisible = (Button) findViewById(R.id.ddlAddressVisible);	
		txtAddressVisible.setVisibility(View.GONE);
		ddlAddressVisible.setVisibility(View.GONE);
		
		layoutAddressHeader.setVisibility(View.VISIBLE);
		layoutFindAddress.setVisibility(View.VISIBLE);										
		// Runs last, after every text view used in setFontSize has been assigned.
		setFontSize();
	}

	/**
	 * Applies the session font sizes in dip: page_header for the title, text_smallest for the map
	 * link and text for all else; each of the three keys must be present, since a missing one
	 * unboxes null and throws.
	 */
	private void setFontSize(){
						
		TextView txtAddEventHeader = (TextView)findViewById(R.id.txtAddEventHeader);
		txtAddEventHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.page_header));	
		txtLanguageLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		ddlEventLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtErrorLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtEventContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		editEventSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtErrorSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		editEventBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtErrorBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
	    txtPriceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
	    editEventPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
	    txtContactLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
	    editEventTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
	    txtErrorTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtEmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		editEventEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtErrorEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtWebsiteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		editEventWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));		
		txtErrorWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtCategoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
	    ddlEventCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtErrorCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));		
		txtDateHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		
		txtFromDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtToDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtErrorDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtTimeHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtStartTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtEndTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtErrorTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));			
		
		txtImgCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtImgGallery.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtImgEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtImgDelete.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		
		txtAddressHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtErrorAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text));
		txtFindMap.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_smallest));							
	}
	
	/**
	 * Sets both dates to today, then either disables the address when offline or starts a location
	 * lookup that fills the address box.
	 */
	private void setDefaultDateAndLocation() {
		selected_start_date = Util.getCurrentGregorinDate(new Date());
		selected_end_date = selected_start_date;
		
		txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_start_date), Locale.getDefault()));
		txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_end_date), Locale.getDefault()));
		
		boolean isNetAvail=Util.isNetworkAvailable(this);
		
		if (isNetAvail==false) {
			// A null postLocation marks the offline start; IsValid checks for it and retries the
			// lookup once the user presses next.
			postLocation=null;
			this.address.setEnabled(false);			
			
			RelativeLayout layoutFindfPath=(RelativeLayout) findViewById(R.id.layoutFindfPath);
			layoutFindfPath.setVisibility(View.GONE);
		}
		else {
			postLocation = new LocationFinder(this);		
			
			GoogleMapAPICall googleAPI = new GoogleMapAPICall (this, postLocation.getLocationInfo());
			googleAPI.setTxtAddress(this.address);
			googleAPI.getAddressByLocation(true, false);						
		}			
	}
	
	/**
	 * On finger lift, lets the touch run first and then hides the keyboard and clears focus,
	 * unless the tap landed inside the view that still has focus or focus moved to another
	 * EditText.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
		    View v = getCurrentFocus();
		    if ( v != null ) {
		        boolean retval = super.dispatchTouchEvent( ev );
		        View vNew = getCurrentFocus();
		        // If focus vanished during dispatch, the previously focused view supplies the
		        // window token for hiding the keyboard.
		        if ( vNew == null ) vNew = v;
		        if ( vNew.equals( v ) ) {
		            Rect r = new Rect();
		            int[] coords = new int[2];
		            v.getLocationInWindow( coords );
		            // Builds the focused view's bounds in window coordinates; a view at (40,300)
		            // sized 200x50 gives 40..240 by 300..350, so a lift at (100,320) keeps the
		            // keyboard and one at (100,500) hides it.
		            r.set( coords[0], coords[1], coords[0] + v.getWidth(), coords[1] + v.getHeight() );
		            int x = (int) ev.getX();
		            int y = (int) ev.getY();
		            if ( r.contains(x,y) )
		                return retval;
		        } else if ( ( vNew instanceof EditText ) ) return retval;
		        InputMethodManager mngr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        mngr.hideSoftInputFromWindow( vNew.getWindowToken(), 0 );
		        vNew.clearFocus();
		        return retval;
		    }
		}
		return super.dispatchTouchEvent( ev );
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
	 * The map button opens the address menu dialog, whose choice comes back through
	 * addressMenuDialogCallBack.
	 */
	private void SetMapLocationOnclick(Button postLocationBtn) {				
		postLocationBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {					
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
			    // Any dialog already shown under the same tag is removed in the same transaction,
			    // so only one menu is on screen; show commits the transaction.
			    Fragment prev = activity.getFragmentManager().findFragmentByTag("addressMenuDialog");
			    if (prev != null) {
			        ft.remove(prev);
			    }
			    ft.addToBackStack(null);
			    
			    // Create and show the dialog.
			    DialogFragment newFragment = AddressMenuFragment.newInstance();
			    newFragment.show(ft, "addressMenuDialog");
			}
		});
	}
	
	/**
	 * Shows or hides the large preview, thumbnail grid and divider together, and clears the edit
	 * and delete button backgrounds each time; editPic and deletePic must already be assigned.
	 */
	private void setImageGalley(boolean show) {
		editPic.setBackgroundResource(0);
		deletePic.setBackgroundResource(0);
		if (show) {
			layoutViewImage.setVisibility(View.VISIBLE);			
			layoutImages.setVisibility(View.VISIBLE);		
			lineImage1.setVisibility(View.VISIBLE);
			
			ViewGroup.LayoutParams params1= (ViewGroup.LayoutParams)imgBigView.getLayoutParams();
			((ViewGroup.MarginLayoutParams) params1).setMargins(0, 10, 0, 10);
			imgBigView.setLayoutParams(params1);
		}
		else
		{
			layoutViewImage.setVisibility(View.GONE);					
			layoutImages.setVisibility(View.GONE);					
			lineImage1.setVisibility(View.GONE);
		}
	}
		
	//Check all required fields
	private boolean IsValid(){
		
		// Fails when the subject is empty, both phone and email are empty, a non-empty email or
		// website is malformed, the address is empty while online, no category or language is
		// chosen, or either date box is empty; body, price and times are not checked here.
		if (editEventSubject.getText().toString().trim().length()==0 || 
				(editEventTel.getText().toString().trim().length()==0 && editEventEmail.getText().toString().trim().length() == 0) ||
				(editEventEmail.getText().toString().trim().length() > 0 && !Helper.isValidEmail(editEventEmail.getText().toString().trim())) ||
				(editEventWebsite.getText().toString().trim().length() > 0 && !Helper.isValidURL(editEventWebsite.getText().toString().trim())) ||
				(Util.isNetworkAvailable(this)==true && this.address.getText().toString().trim().contentEquals("")) ||				
				ddlEventCategory_pos==0 || ddlEventLanguage_pos==-1 || 
				txtFromDate.getText().toString().length()==0 || txtToDate.getText().toString().length()==0){
			
			
			// The failing branch tests each rule again so that only the labels of the broken
			// fields are shown.
			if (editEventSubject.getText().toString().trim().contentEquals(""))
				txtErrorSubject.setVisibility(View.VISIBLE);
			else
				txtErrorSubject.setVisibility(View.GONE);
			
			if (editEventTel.getText().toString().trim().length()==0 && editEventEmail.getText().toString().trim().length() == 0)
				txtErrorTel.setVisibility(View.VISIBLE);
			else
				txtErrorTel.setVisibility(View.GONE);
			
			if ((editEventEmail.getText().toString().trim().length() > 0 && !Helper.isValidEmail(editEventEmail.getText().toString().trim())))
				txtErrorEmail.setVisibility(View.VISIBLE);
			else
				txtErrorEmail.setVisibility(View.GONE);
			
			if ((editEventWebsite.getText().toString().trim().length() > 0 && !Helper.isValidURL(editEventWebsite.getText().toString().trim())))
				txtErrorWebsite.setVisibility(View.VISIBLE);
			else
				txtErrorWebsite.setVisibility(View.GONE);			
						
			if (ddlEventCategory_pos==0)
				txtErrorCategory.setVisibility(View.VISIBLE);
			else
				txtErrorCategory.setVisibility(View.GONE);
							
			if (ddlEventLanguage_pos==-1)
				txtErrorLanguage.setVisibility(View.VISIBLE);
			else
				txtErrorLanguage.setVisibility(View.GONE);

			// After an offline start the first failed check retries the location lookup,
			// re-enables the address and shows a toast instead of the address error.
			if (postLocation==null)
			{
				postLocation = new LocationFinder(this);		
				
				GoogleMapAPICall googleAPI = new GoogleMapAPICall (this, postLocation.getLocationInfo());
				googleAPI.setTxtAddress(this.address);
				googleAPI.getAddressByLocation(true, false);				
				this.address.setEnabled(true);

				RelativeLayout layoutFindfPath=(RelativeLayout) findViewById(R.id.layoutFindfPath);
				layoutFindfPath.setVisibility(View.VISIBLE);				
				
				Util.showToast(this, getResources().getString(R.string.networkConnectionOk_Address), Toast.LENGTH_LONG, Util.RESULT_STATUS.OKAY);
			}				
			else if (this.address.getText().toString().trim().contentEquals(""))					
				txtErrorAddress.setVisibility(View.VISIBLE);			
			else
				txtErrorAddress.setVisibility(View.GONE);	
			
			if (txtFromDate.getText().toString().length()==0 || txtToDate.getText().toString().length()==0) {				
				txtErrorDate.setVisibility(View.VISIBLE);									
				
				// Replaces the range text that setAppLanguage puts in this label with the
				// required-date message.
				txtErrorDate.setText(getResources().getString(R.string.error_date_required));
			}
			else {				
				txtErrorDate.setVisibility(View.GONE);
			}			
			
			return false;			
		}
		else {
			// On success only these errors are hidden here. The date message is managed by the
			// failing branch or by its own checks.
			txtErrorSubject.setVisibility(View.GONE);
			txtErrorTel.setVisibility(View.GONE);					
			txtErrorEmail.setVisibility(View.GONE);
			txtErrorWebsite.setVisibility(View.GONE);
			txtErrorLanguage.setVisibility(View.GONE);
			txtErrorCategory.setVisibility(View.GONE);
			txtErrorAddress.setVisibility(View.GONE);
		}
		
		//Okay! go ahead		
		return true;			
	}
	
	/**
	 * Picks the next arrow image from the current layout direction so it follows the reading
	 * direction.
	 */
	private void setDirectionAdjustment(){
		
		Configuration config = activity.getResources().getConfiguration();
		
		ImageView imgNext = (ImageView)findViewById(R.id.imgNext);
		if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {			
			imgNext.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue));
		} else {
			imgNext.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.next_blue));
		}						
	}
	
	/**
	 * Wires every button of the form; it runs from onCreate and again from setAppLanguage, each
	 * time reassigning the image fields and replacing the listeners.
	 */
	private void SetOnclickListeners(){		
						
		Button findMap = (Button) findViewById(R.id.btnFindPostMap);
		SetMapLocationOnclick(findMap);
		
		setDirectionAdjustment();
		RelativeLayout layoutCircleNext = (RelativeLayout) findViewById(R.id.layoutCircleNext);
		
		layoutCircleNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
									
				// Short-circuit order: the time and date checks run only after IsValid passes, and
				// the date check may clear the To box when the range is wrong.
				if (IsValid()==true && checkTimeValidity()==true && setDiplayDateMessage()==true){												
					Intent intent = new Intent(AddEventActivity.this, AddEventConfirmActivity.class); 
					Bundle EventBundle = new Bundle();
					
					// Key names must match what AddEventConfirmActivity reads; category and
					// language travel as array positions, dates as Gregorian strings and times as
					// "HH:mm" or empty.
					EventBundle.putCharSequence("ref_id", ref_id);						
					EventBundle.putCharSequence("subject", editEventSubject.getText());
					EventBundle.putCharSequence("body", editEventBody.getText());
					EventBundle.putCharSequence("price", editEventPrice.getText());
					EventBundle.putCharSequence("tel", editEventTel.getText());

					EventBundle.putCharSequence("email", editEventEmail.getText());
					EventBundle.putCharSequence("website", editEventWebsite.getText());
					
					EventBundle.putCharSequence("post_counter", post_counter);					
																										
					EventBundle.putInt("category", ddlEventCategory_pos);
					EventBundle.putInt("languagePos", ddlEventLanguage_pos);
					
					EventBundle.putCharSequence("startDate", selected_start_date);
					EventBundle.putCharSequence("endDate", selected_end_date);
					
					EventBundle.putCharSequence("startTime", selected_start_time);
					EventBundle.putCharSequence("endTime", selected_end_time);
					
					EventBundle.putStringArrayList("picsPath", PicsPathOrigin);
					EventBundle.putStringArrayList("picsDesc", PicsDesc);
					
					// The main picture index is sent along with the paths and descriptions.
					EventBundle.putInt("mainImageIndex", mainImageIndex);
					
					// An empty address is sent with -1 coordinates, the same marker the
					// pending-event branch reads as having no location.
					if (AddEventActivity.this.address.getText().length() == 0) {						
						EventBundle.putCharSequence("address", "");
						EventBundle.putCharSequence("lng", "-1");
						EventBundle.putCharSequence("lat", "-1");
					} 
					else {
						EventBundle.putCharSequence("address", AddEventActivity.this.address.getText());
						EventBundle.putCharSequence("lng", postLocation.getLocationInfo().getLongitude()+"");
						EventBundle.putCharSequence("lat", postLocation.getLocationInfo().getLatitude()+"");							
					}					
										
					intent.putExtra("postBundle", EventBundle);
					try{						
						// Request code 100; onActivityResult finishes this screen on success,
						// passes real errors up and keeps the form open after a plain cancel.
						AddEventActivity.this.startActivityForResult(intent, 100);
						Util.animPage(activity);	
					}
					catch(Exception ex){}				
				}
				else
					showMessageDialog("", activity.getResources().getString(R.string.please_enter_required_fields), IconType.Red);					
			}
		});
		
		//Take Picture Button
		txtImgCamera = (TextView) findViewById(R.id.txtImgCamera);				
		takePic = (ImageView) findViewById(R.id.imgTakePic);
		Button btnTakePic = (Button) findViewById(R.id.btnTakePic);

		btnTakePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				TakePicture();
			}
		});
		
		//Choose Picture from Gallery Button
		txtImgGallery = (TextView) findViewById(R.id.txtImgGallery);		
		picGallery = (ImageView) findViewById(R.id.imgPicGallery);
		Button btnPicGallery = (Button) findViewById(R.id.btnPicGallery);

		btnPicGallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CallGalleryActivity();
			}
		});
			
		//Edit Picture
		editPic = (Button) findViewById(R.id.btnPictureEdit);
		editPic.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
							
				// The image editor gets every path and description, plus the main and shown
				// indices only when pictures exist; its result returns with request code 60.
				Bundle b = getImageBundle(true);					
				if (PicsPathOrigin.size()>0) {
					b.putInt("main_image_index", mainImageIndex);
					b.putInt("big_image_index", mainImageViewIndex);
				}			
				
				Intent i = new Intent(AddEventActivity.this, EditPostImageActivity.class);  
				i.putExtra("pictures_already_selected_info", b);
				AddEventActivity.this.startActivityForResult(i, 60);
				Util.animPage(activity);
			}
		});

		//Delete Picture
		deletePic = (Button) findViewById(R.id.btnPictureDelete);
		deletePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePicture();
				
			}
		});
		
		// Cancel
		RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
		layoutCircleClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing reports RESULT_CANCELED with ERROR set to "cancel".
				Intent intent = new Intent();				
				intent.putExtra("ERROR", "cancel");
				setResult(RESULT_CANCELED, intent);				
				finish();	
				Util.animPage(activity);
			}
		});
				
		Button btnFromDate = (Button) findViewById(R.id.btnFromDate);		
		btnFromDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both date pickers use request code 90, so CALENDAR_NUM records which date the
				// result belongs to; the picker also receives the current value, a today minimum
				// and a twelve-month range.
				CALENDAR_NUM=1;
				Intent i = new Intent(AddEventActivity.this, DatePickerActivity.class);
				i.putExtra("SELECTED_DATE", selected_start_date);
				i.putExtra("TODAY_MIN", true);
				i.putExtra("NUMBER_MONTH_FUTURE", 12);
				
				AddEventActivity.this.startActivityForResult(i, 90);
				Util.animPage(activity);
			}
		});
		
		Button btnToDate = (Button) findViewById(R.id.btnToDate);
		btnToDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CALENDAR_NUM=2;						
				Intent i = new Intent(AddEventActivity.this, DatePickerActivity.class);
				i.putExtra("SELECTED_DATE", selected_end_date);				
				i.putExtra("TODAY_MIN", true);
				i.putExtra("NUMBER_MONTH_FUTURE", 12);
				
				AddEventActivity.this.startActivityForResult(i, 90);
				Util.animPage(activity);
			}
		});			
			
		Button btnStartTime = (Button) findViewById(R.id.btnStartTime);
		btnStartTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	    			
				// An existing "HH:mm" value seeds the dialog, so "08:30" opens at 8 and 30; with
				// no start time the dialog opens at 19:00.
				String[] timeParam=selected_start_time.split(":");
				
			    TimePickerDialog startTimePickerDialog = new TimePickerDialog(AddEventActivity.this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {						
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Builds a zero-padded 24-hour string, so hour 7 and minute 5 give
						// "07:05", then re-checks the range so the error appears at once.
						selected_start_time=new StringBuilder().append(hourOfDay<10 ? "0" : "").append(hourOfDay).append(":")
					    		  .append(minute<10 ? "0" : "").append(minute).toString();
											
						if (Locale.getDefault().getLanguage().compareToIgnoreCase("fa")==0 || Locale.getDefault().getLanguage().compareToIgnoreCase("ar")==0) 
							txtStartTime.setText(Helper.toPersianNumber(selected_start_time));
						else 
							txtStartTime.setText(selected_start_time);
						
						checkTimeValidity();					
					}
				}, timeParam.length==2 ? Integer.parseInt(timeParam[0]) : 19, timeParam.length==2 ? Integer.parseInt(timeParam[1]) : 00, true);
			    startTimePickerDialog.show();
			} 
		});
		
		Button btnEndTime= (Button) findViewById(R.id.btnEndTime);
		btnEndTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// Same pattern as the start time, with the dialog opening at 23:00 when no end
				// time is set.
				String[] timeParam=selected_end_time.split(":");
			    	
				TimePickerDialog endTimePickerDialog = new TimePickerDialog(AddEventActivity.this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						selected_end_time=new StringBuilder().append(hourOfDay<10 ? "0" : "").append(hourOfDay).append(":")
					    		  .append(minute<10 ? "0" : "").append(minute).toString();
						
						if (Locale.getDefault().getLanguage().compareToIgnoreCase("fa")==0 || Locale.getDefault().getLanguage().compareToIgnoreCase("ar")==0) 
							txtEndTime.setText(Helper.toPersianNumber(selected_end_time));
						else
							txtEndTime.setText(selected_end_time);
					
						checkTimeValidity();
					}
				}, timeParam.length ==2 ? Integer.parseInt(timeParam[0]) : 23, timeParam.length==2 ? Integer.parseInt(timeParam[1]) : 00, true);
				
			    endTimePickerDialog.show();
			} 
		});
						
		// The category list opens with request code 160 and the current selection; the result is
		// routed by its list type.
		ddlEventCategory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				Bundle bundle = new Bundle();				
				
				bundle.putString("key_list_type", MyEnums.ListTypes.LIST_EVENT_CATEGORY.toString());					
				bundle.putString("key_list_selected", selected_category);
				
				Intent intent = new Intent(AddEventActivity.this, ListActivity.class);
				intent.putExtra("list_info", bundle);									
				
				startActivityForResult(intent, 160);				
				Util.animPage(activity);
				
			}
		});
		
		// The language list shares request code 160 with the category list and is told apart by
		// key_list_type.
		ddlEventLanguage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {			
				Bundle bundle = new Bundle();				
				bundle.putString("key_list_type", MyEnums.ListTypes.LIST_LANGUAGE.toString());					
				bundle.putString("key_list_selected", selected_language);
				
				Intent intent = new Intent(AddEventActivity.this, ListActivity.class);
				intent.putExtra("list_info", bundle);									
				
				startActivityForResult(intent, 160);
				Util.animPage(activity);
			}
		});							
	}
	
	/**
	 * Opens a picker for images that allows several selections; results come back with request
	 * code 40 as ClipData or as a single data URI.
	 */
	private void CallGalleryActivity() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent .setType("image/*");
		photoPickerIntent .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		
		startActivityForResult(photoPickerIntent, 40);	
		Util.animPage(activity);		
	}

	/**
	 * Flattens the pictures into indexed keys: two pictures give picture_taken_size 2,
	 * picture_taken_origin0 and 1, and pictures_description0 and 1 when descriptions are asked
	 * for; an empty list gives an empty bundle.
	 */
	private Bundle getImageBundle(boolean pAddDescription) {
		
		Bundle b = new Bundle();
		
		if (PicsPathOrigin.size()>0) {
			b.putInt("picture_taken_size", PicsPathOrigin.size());
			
			for (int i = 0; i < PicsPathOrigin.size(); i++) {
				b.putString("picture_taken_origin" + i, PicsPathOrigin.get(i));
				
				if (pAddDescription)
					b.putString("pictures_description" + i, PicsDesc.get(i));			
			}			
			
			return b;			
		}
		else
			return b;
	}

	/**
	 * Sets the preview to 65 percent of the display width and a height that keeps the bitmap's
	 * aspect ratio with integer division: a 1080 display gives 702, and a 1600x1200 bitmap gives
	 * 702*1200/1600 = 526; a bitmap of width zero would throw ArithmeticException.
	 */
	@SuppressWarnings("deprecation")
	private void setImageHeight(Bitmap image) {

		Display display  = this.getWindowManager().getDefaultDisplay();
		int imgHolderWidth = (int)(display.getWidth() * 0.65);
		int height 	  = ((imgHolderWidth) * image.getHeight())/image.getWidth();

		imgBigView.getLayoutParams().height = height;
		imgBigView.getLayoutParams().width = imgHolderWidth;
	}
	
	/**
	 * Inserts an empty media store row and asks the camera to write the photo there; the URI is
	 * not kept, and the result handler for code 30 reads the newest image row instead.
	 */
	private void TakePicture(){		
				
		Uri mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		
		Intent getPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);		
		getPic.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
					
		startActivityForResult(getPic, 30);				
		Util.animPage(activity);
	 }
		                
	/**
	 * Removes the picture shown in the large preview from all three lists; when the index is -1 or
	 * 1000 nothing is removed.
	 */
	private void deletePicture(){
			
		if (this.mainImageViewIndex != -1 && this.mainImageViewIndex != 1000 ){
			this.thumbnails.remove(mainImageViewIndex);
			this.PicsPathOrigin.remove(mainImageViewIndex);
			this.PicsDesc.remove(mainImageViewIndex);
			
			// Keeps the main marker on the same picture: with main at 3, deleting 1 moves it to 2,
			// while deleting the main picture itself resets it to 0.
			if(this.mainImageViewIndex < this.mainImageIndex){
				this.mainImageIndex -= 1;
			}
			else if(this.mainImageViewIndex == this.mainImageIndex){
				this.mainImageIndex = 0;
			}
			
			// With no pictures left the preview index becomes 1000, which hides the gallery below;
			// otherwise the first picture is shown.
			if(thumbnails.size() == 0){			
				mainImageViewIndex = 1000;
			}
			else {
				Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(0));
				Bitmap img = Util.RotateImage(getContentResolver(), selectedImageUri);
				
				imgBigView.setImageBitmap(img);
				setImageHeight(img);
				mainImageViewIndex=0;
			}
		
			// Count is still the old size here, so 10 means the list was full; freeing a slot
			// turns the camera and gallery controls back to green after AddImages turned them
			// white.
			if(count == 10){
				picGallery.setImageDrawable(getResources().getDrawable(
						R.drawable.gallery_green));
				takePic.setImageDrawable(getResources().getDrawable(
						R.drawable.camera_green));
				txtImgGallery.setTextColor(getResources().getColor(R.color.Green));
				txtImgCamera.setTextColor(getResources().getColor(R.color.Green));
			}
			// Decremented before rebuilding the grid so the adapter's count matches the shortened
			// lists.
			count--;
			setThumbnailsGrid();
		}
			
		if(mainImageViewIndex == 1000){			
			setImageGalley(false);
		}		
	}
		    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Reports the ten-picture limit, the same limit AddImages enforces.
	 */
	private void callMaxImageCount() {
		String msg;
		msg = String.format(getResources().getString(R.string.max_image_count),"10");
		Util.showToast(this, msg , Toast.LENGTH_LONG);
	}
	
	/**
	 * Returns true only when both date boxes have text, both date strings parse, the start is not
	 * after the end and the end is not before today; an empty box returns false without a message.
	 */
	private boolean setDiplayDateMessage() {
		
		boolean validDate=false;
		
		TextView txtErrorDate = (TextView) findViewById(R.id.txtErrorDate);		
		
		if (txtFromDate.getText().toString().trim().length()>0 && txtToDate.getText().toString().trim().length() > 0) {
			
			Date dtStart= Util.getGregorinDateFromString(selected_start_date);
			Date dtEnd = Util.getGregorinDateFromString(selected_end_date);			
			
			if (dtStart!=null && dtEnd!=null) { 
				Calendar now = Calendar.getInstance();
				Date dt = new Date();
				// The year, month and day constructor gives today at midnight, so an end date of
				// today is not counted as past.
				now.setTime(new Date(dt.getYear(), dt.getMonth(), dt.getDate()));				
				
				Calendar calStart = Calendar.getInstance();
				calStart.setTime(dtStart);
			    Calendar calEnd = Calendar.getInstance();
			    calEnd.setTime(dtEnd);
											
				// A start on the 10th with an end on the 8th fails here; the To box is cleared so
				// the user must pick the end again.
				if (calStart.after(calEnd)) {
					txtErrorDate.setVisibility(View.	VISIBLE);
					txtToDate.setText("");
					txtErrorDate.setText(getResources().getString(R.string.error_date_range));
				}
				else if (now.after(calEnd)){
					txtErrorDate.setVisibility(View.VISIBLE);
					txtToDate.setText("");
					txtErrorDate.setText(getResources().getString(R.string.error_date_is_past));
				}
				else
					validDate=true;
			}
			else {				
				// A date string that does not parse clears its box, so the next IsValid reports
				// the date as required.
				if (dtStart==null)
					txtFromDate.setText("");
				if (dtEnd==null)
					txtToDate.setText("");				
			}			
		}
		
		return validDate; 
	}
	
	/**
	 * Compares the times only when both are set: an empty end time always passes and hides the
	 * error, and an empty start time returns true without touching the label.
	 */
	private boolean checkTimeValidity(){		
		
		boolean validTime=true;
		
		TextView txtErrorTime = (TextView) findViewById(R.id.txtErrorTime);
		if (selected_start_time.trim().length()!=0) {
			
			if (selected_end_time.trim().length()==0)
				txtErrorTime.setVisibility(View.GONE);
			else {		
				String[] startTimeParam=selected_start_time.split(":");
				Time startTime = new Time();
						
				// Both strings must be "HH:mm"; they come from onTimeSet or from a loaded event.
				startTime.hour=Integer.parseInt(startTimeParam[0]);
				startTime.minute=Integer.parseInt(startTimeParam[1]);
				
				String[] endTimeParam=selected_end_time.split(":");
				Time endTime = new Time();
						
				endTime.hour=Integer.parseInt(endTimeParam[0]);
				endTime.minute=Integer.parseInt(endTimeParam[1]);
							
				// Only hour and minute are set on the two Time objects, so 20:00 against 18:30
				// shows the error and returns false, while equal times pass.
				if (startTime.after(endTime)){
					txtErrorTime.setVisibility(View.VISIBLE);
					validTime = false;
				}
				else
					txtErrorTime.setVisibility(View.GONE);					
			}			
		}
		
		return validTime;
	}
	
	/**
	 * Routes each returning activity by request code; most handlers first call setAppLanguage,
	 * which reapplies the event language and refreshes labels, dates and listeners before the
	 * result is used.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
				
		if(resultCode == RESULT_OK){			
			
			if (requestCode==90) {
				
				setAppLanguage();				
				
				// CALENDAR_NUM 1 stores the start date; any other value stores the end date.
				if (CALENDAR_NUM==1){
					selected_start_date=data.getExtras().getString("SELECTED_DATE");	

					txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_start_date), Locale.getDefault()));
				}
				else {
					selected_end_date=data.getExtras().getString("SELECTED_DATE");				
					txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_end_date), Locale.getDefault()));											
				}
				
				this.setDiplayDateMessage();
			}			
			else if (requestCode == 30) { //take picture from camera
				setAppLanguage();
								
				try {												
	
					// Reads the image rows ordered by _ID and takes the last as the new photo,
					// passing its file path to AddImages; any failure opens the gallery picker
					// instead.
					String[] projection = { MediaStore.Images.Media.DATA };

					@SuppressWarnings("deprecation")
					Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID);
					int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToLast();		
					
					ArrayList<String> selectedPics=new ArrayList<String>();
					selectedPics.add(cursor.getString(column_index_data));
					AddImages(selectedPics);		
					
				} catch (Exception ex) {										
					CallGalleryActivity();
				}																						
			} 
			else if (requestCode == 40) { //picture from gallery				
				
				// A multiple selection arrives as ClipData and a single one as data; each URI
				// becomes a file path through getPath, and an exception drops the whole selection
				// silently.
				if(data.getClipData()!=null || data.getData() != null){
					setAppLanguage();
					
					try {						
						ArrayList<String> selectedPics=new ArrayList<String>();				
						
						ClipData clipData= data.getClipData();		
					    if (clipData != null) {						        							    	
					    	for(int i = 0; i < clipData.getItemCount(); i++){
					            ClipData.Item item = clipData.getItemAt(i);
					            Uri uri = item.getUri();
					            selectedPics.add(this.getPath(uri));						            					            						            
					        }						        						        
					    }
					    else {
							Uri selectedImageUri = data.getData();
							selectedPics.add(this.getPath(selectedImageUri));								
					    }	
											
						AddImages(selectedPics);
						
					} catch (Exception ex) {		
					}		
				}
			}
			else if (requestCode == 50) {				
				setAppLanguage();
				
				// The map result carries latitude, longitude and address in the post_location
				// bundle; a new finder is placed there and the chosen address is kept as
				// confirmed.
				Bundle mapBundle=(Bundle) data.getExtras().get("post_location");				
									
				postLocation = new LocationFinder(this, (double) mapBundle.getDouble("Key_Latitude"), (double)mapBundle.getDouble("Key_Longitude"));
				postLocation.getLocationInfo().setUserConfirmedAddress(mapBundle.getString("Key_Address"));
				if (mapBundle.getString("Key_Address").length()>0)
					this.address.setText(mapBundle.getString("Key_Address"));
				else {
					GoogleMapAPICall googleAPI = new GoogleMapAPICall (this, postLocation.getLocationInfo());					
					googleAPI.setTxtAddress(this.address);
					googleAPI.getAddressByLocation(true, false);
				}									
				
				Button postLocationBtn = (Button) findViewById(R.id.btnFindPostMap);
				SetMapLocationOnclick(postLocationBtn);
			} 
			else if (requestCode == 60) { //update image description
				setAppLanguage();
				
				Bundle extras = data.getExtras();
				// The editor's result replaces the main index and rebuilds count descriptions from
				// pictures_description0 onward; paths stay as they were, and the preview returns
				// to the first picture.
				if (extras != null && extras.get("pictures_already_selected_info") != null) {
					this.mainImageIndex = ((Bundle)extras.get("pictures_already_selected_info")).getInt("main_image_index");

					this.PicsDesc.clear();
					for (int i = 0; i < this.count; i++) 
						this.PicsDesc.add(((Bundle)extras.get("pictures_already_selected_info")).getString("pictures_description"+i));
					
					Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(0));
					mainImageViewIndex = 0;
					Bitmap image = Util.RotateImage(getContentResolver(), selectedImageUri);
					imgBigView.setImageBitmap(image);
					setImageHeight(image);	
					
					setThumbnailsGrid();
					setImageGalley(true);
				}				
			}
			else if (requestCode == 100) {				
				
				// Success from the confirmation screen passes the display dates and the events
				// category id up and closes this form.
				String START_DISPLAY_DATE=data.getExtras().getString("START_DISPLAY_DATE");
				String END_DISPLAY_DATE=data.getExtras().getString("END_DISPLAY_DATE");				
								
				Intent intent = new Intent();				
				intent.putExtra("FINISH_OK", "OK");
				intent.putExtra("START_DISPLAY_DATE", START_DISPLAY_DATE);
				intent.putExtra("END_DISPLAY_DATE", END_DISPLAY_DATE);
				intent.putExtra("key_item_category_id", MyEnums.ItemCategoy.Events.getValue());
				
				setResult(RESULT_OK, intent);
				finish();
				
			} 
			else if (requestCode == 160){
				
				String listType=data.getExtras().getString("key_list_type");
				// The selected value is split on Helper._SEPERATOR with limit -1 so trailing empty
				// parts are kept; the second part holds the index string that is looked up in the
				// arrays.
				String[] parts=data.getExtras().getString("key_list_selected").split(Helper._SEPERATOR, -1);			
				
				if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_LANGUAGE.toString())==0){
					selected_language=parts[1];
					ddlEventLanguage_pos=Util.getIndexFromArray(getResources().getStringArray(R.array.languages_index),selected_language);		
		
					setAppLanguage();					
					
					// No match counts as no language chosen.
					if (ddlEventLanguage_pos<0){
						selected_language="";
						ddlEventLanguage.setText(getResources().getString(R.string.select_language));
					}					
					else {
						ddlEventLanguage.setText(getResources().getStringArray(R.array.languages)[ddlEventLanguage_pos]);
					}
				}
				else if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_EVENT_CATEGORY.toString())==0){					
					// The label changes only when the category is found, but the position is
					// stored either way.
					selected_category=parts[1];
					int pos=Util.getIndexFromArray(getResources().getStringArray(R.array.event_category_index),selected_category);
					
					if (pos!=-1)
						ddlEventCategory.setText(getResources().getStringArray(R.array.event_category)[pos]);		
					
					this.ddlEventCategory_pos=pos;
				}
			}			
		}
		else if (requestCode == 100 && resultCode == 0){			
			if (data!=null && data.getExtras().getString("ERROR")!=null && data.getExtras().getString("ERROR").trim().length()>0 && data.getExtras().getString("ERROR").trim().compareTo("cancel")!=0){			
				
				Intent intent = new Intent();				
				intent.putExtra("ERROR", data.getExtras().getString("ERROR"));
				
				setResult(RESULT_CANCELED, intent);				
				finish();								
			}
		}
		
		
	}	
		
	/**
	 * Picks the language code from the chosen position or, when none is chosen, from the user
	 * record in the local database, applies it, then reformats the dates, relabels every view and
	 * sets layout directions; ddlEventCategory_pos must be a valid index here.
	 */
	private void setAppLanguage() {		
		
		String langCode;
		if (this.ddlEventLanguage_pos>-1) {
			langCode = getResources().getStringArray(R.array.languages_code)[ddlEventLanguage_pos];
		}
		else {
			DBOperationUser _userInfo = new DBOperationUser(activity.getApplicationContext());			
			langCode = _userInfo.getLanguageCode();
		}
				
		// The direction returned here drives every setLayoutDirection call below.
		appSession.setLangDirection(Util.setAppLanguage(activity, langCode));
		
		txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_start_date), Locale.getDefault()));
		txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_end_date), Locale.getDefault()));
		
		ddlEventCategory.setText(getResources().getStringArray(R.array.event_category)[ddlEventCategory_pos]);
		if (ddlEventLanguage_pos>-1)
			ddlEventLanguage.setText(getResources().getStringArray(R.array.languages)[ddlEventLanguage_pos]);
		else
			ddlEventLanguage.setText(getResources().getString(R.string.select_language));
		
		LinearLayout postImagesLayout = (LinearLayout) findViewById(R.id.postImagesLayout);
		postImagesLayout.setLayoutDirection(appSession.getLangDirection());
		LinearLayout layoutEventContent = (LinearLayout) findViewById(R.id.layoutEventContent);
		layoutEventContent.setLayoutDirection(appSession.getLangDirection());
		RelativeLayout layoutTel = (RelativeLayout) findViewById(R.id.layoutTel);
		layoutTel.setLayoutDirection(appSession.getLangDirection());
		RelativeLayout layoutEmail = (RelativeLayout) findViewById(R.id.layoutEmail);
		layoutEmail.setLayoutDirection(appSession.getLangDirection());
		RelativeLayout layoutWebsite = (RelativeLayout) findViewById(R.id.layoutWebsite);
		layoutWebsite.setLayoutDirection(appSession.getLangDirection());
		LinearLayout layoutPostAddress = (LinearLayout) findViewById(R.id.layoutPostAddress);
		layoutPostAddress.setLayoutDirection(appSession.getLangDirection());
		
		LinearLayout layoutPostDate = (LinearLayout) findViewById(R.id.layoutPostDate);
		layoutPostDate.setLayoutDirection(appSession.getLangDirection());
		
		LinearLayout layoutCloseNext = (LinearLayout) findViewById(R.id.layoutCloseNext);
		layoutCloseNext.setLayoutDirection(appSession.getLangDirection());
		
		TextView txtPostAddress = (TextView) findViewById(R.id.txtPostAddress);
		txtPostAddress.setTextDirection(appSession.getLangDirection());
					
		// Contact hints are cleared rather than relabelled.
		editEventTel.setHint("");
		editEventEmail.setHint("");
		editEventWebsite.setHint("");
		editEventPrice.setHint("");
								
		txtAddEventHeader.setText(getResources().getString(R.string.addEvent));										
		txtImgCamera.setText(getResources().getString(R.string.camera));
		txtImgGallery.setText(getResources().getString(R.string.gallery));
		txtImgEdit.setText(getResources().getString(R.string.edit));
		txtImgDelete.setText(getResources().getString(R.string.delete));
		txtAddressHeader.setText(getResources().getString(R.string.address));
		txtErrorAddress.setText(getResources().getString(R.string.address_not_available));
		txtFindMap.setText(getResources().getString(R.string.change_address));

		txtEventContent.setText(getResources().getString(R.string.event_content));
		editEventSubject.setHint(getResources().getString(R.string.subject));
		txtErrorSubject.setText(getResources().getString(R.string.please_add_event_subject));
		editEventBody.setHint(getResources().getString(R.string.event_content_hint));
		
		editEventBody.setLayoutDirection(appSession.getLangDirection());		
		txtErrorBody.setText(getResources().getString(R.string.please_add_event_body));
		txtPriceLabel.setText(getResources().getString(R.string.price));
		txtContactLabel.setText(getResources().getString(R.string.contact_number));
		
		txtContactLabel.setLayoutDirection(appSession.getLangDirection());
		txtErrorTel.setText(getResources().getString(R.string.please_add_contact_number));
		txtEmailLabel.setText(getResources().getString(R.string.email));
		
		txtEmailLabel.setLayoutDirection(appSession.getLangDirection());
		txtErrorEmail.setText(getResources().getString(R.string.please_add_email));
		txtWebsiteLabel.setText(getResources().getString(R.string.website));
		txtErrorWebsite.setText(getResources().getString(R.string.please_add_post_website));
		txtCategoryLabel.setText(getResources().getString(R.string.category));
		txtErrorCategory.setText(getResources().getString(R.string.please_select_event_category));
					
		txtLanguageLabel.setText(getResources().getString(R.string.language));
		txtErrorLanguage.setText(getResources().getString(R.string.please_select_event_language));
		txtDateHeader.setText(getResources().getString(R.string.date));
		txtTimeHeader.setText(getResources().getString(R.string.time));
		// Resets the date label to the range message; IsValid switches it to the required message
		// when needed.
		txtErrorDate.setText(getResources().getString(R.string.error_date_range));
		txtErrorTime.setText(getResources().getString(R.string.error_time_range));		
		
		// Rewires the listeners so the next arrow is chosen again for the new direction, then
		// repeats the date check.
		SetOnclickListeners();
		setDiplayDateMessage();
	}
		
	public void AddImages (ArrayList<String> selectedPics){
		
		for (int j=0; j<selectedPics.size(); j++) {		
		
			if (selectedPics.get(j)!=null) {							
									
				boolean picExist = false;
				
				//Check if this picture was already added
				for (int i = 0; i < this.PicsPathOrigin.size(); i++) {
					if (this.PicsPathOrigin.get(i).startsWith("file://"+selectedPics.get(j)))
						picExist = true;
				}
				
				if (picExist==false && this.PicsPathOrigin.size()<10) {
					this.PicsPathOrigin.add("file://"+selectedPics.get(j));
					PicsDesc.add("");
	
					this.thumbnails.add(Util.RotateImage(getContentResolver(), Uri.parse("file://"+selectedPics.get(j))));
				}																			
			}
		}
		
		// After adding, the first picture is shown large and count is synced to the list size
		// before the grid is rebuilt.
		this.mainImageViewIndex = 0;
		
		Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(0));
		Bitmap image = Util.RotateImage(getContentResolver(), selectedImageUri);
		
		imgBigView.setImageBitmap(image);
		setImageHeight(image);
		
		count = PicsPathOrigin.size();
		
		if (count == 0) {
			setImageGalley(false);
		}
		else {
			setThumbnailsGrid();			
			setImageGalley(true);
			
			if (count == 10) {
				picGallery.setImageDrawable(getResources().getDrawable(R.drawable.gallery_white));
				takePic.setImageDrawable(getResources().getDrawable(R.drawable.camera_white));											
				txtImgGallery.setTextColor(getResources().getColor(R.color.White));
				txtImgCamera.setTextColor(getResources().getColor(R.color.White));
				callMaxImageCount();
			}								
		} 
		
		this.editEventSubject.requestFocus();				 		
	}
	
	/**
	 * For a media URI returns the DATA column of the first row; when the query gives no cursor the
	 * URI's own path is used, and a null URI gives null, which AddImages skips.
	 */
	public String getPath(Uri uri) {		
		String s = null;

		if (uri != null) {
			String[] projection = { MediaStore.Images.Media.DATA };    
			Cursor cursor = managedQuery(uri, projection, null, null, null); 

			if (cursor != null)  {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();      
				s = cursor.getString(column_index);
			} else //uri.path is the path
				s = uri.getPath();
		}

		return s;
	}	

	/**
	 * A fresh adapter is set each time so the grid reads the current count and lists.
	 */
	private void setThumbnailsGrid() {				

		GridView imagegrid = (GridView) findViewById(R.id.imgPostGrid);
		imagePrevAdapter = new ImagePrevAdapter();		     
		imagegrid.setAdapter(imagePrevAdapter);		
	}

	/**
	 * One grid cell per picture; count is the size, and getItem and getItemId both return the
	 * position.
	 */
	public class ImagePrevAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		@SuppressWarnings({ "static-access" })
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

		/**
		 * Inflates a thumbnail cell once and reuses it through the holder; each bind sets the view
		 * id to the position so the click handler can find which picture was tapped.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImagePrevHolder holder; 
			if (convertView == null) {
				holder = new ImagePrevHolder();
				convertView = mInflater.inflate(R.layout.thumbnail_image, null);
				holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImagePrev);

				//Recycle a previous bitmap to avoid OutOfMemory errors
				Drawable toRecycle = holder.imageview.getDrawable();
				if (toRecycle != null) {
					((BitmapDrawable)holder.imageview.getDrawable()).getBitmap().recycle();	                
				}

				holder.imageview.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {							
						// A tap shows that picture large and makes it the shown picture for
						// delete, without changing the main picture.
						Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(v.getId()));						
						Bitmap image = Util.RotateImage(getContentResolver(), selectedImageUri);
						imgBigView.setImageBitmap(image);
						setImageHeight(image);
						
						mainImageViewIndex = v.getId();
					}		
				});	

				convertView.setTag(holder);
			} else {
				holder = (ImagePrevHolder) convertView.getTag();				
			}			

			// The id is reassigned on every bind, so a reused cell reports its current position.
			holder.imageview.setId(position);
			holder.imageview.setImageBitmap(thumbnails.get(position));	
			
			holder.path = PicsPathOrigin.get(position);

			return convertView;
		}      
	}

	/**
	 * Caches the thumbnail view and path of a grid cell.
	 */
	class ImagePrevHolder 	{		 
		ImageView imageview;
		String path;
	}
	
	/**
	 * Replaces any dialog under the messageDialog tag and passes title, message and the icon type
	 * name as arguments.
	 */
	private void showMessageDialog(String title, String message, IconType iconType) {
				
		FragmentTransaction ft = getFragmentManager().beginTransaction();
	    Fragment prev = getFragmentManager().findFragmentByTag("messageDialog");
	    
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    
	    ft.addToBackStack(null);
	    
	    // Create and show the dialog.	    
	    DialogFragment  newsSearchFragment = MessageFragment.newInstance();
	    
	    Bundle bundle=new Bundle();
		bundle.putString("title", title);
		bundle.putString("message", message);
		bundle.putString("iconType", iconType.toString());
		
		newsSearchFragment.setArguments(bundle);
	    
	    newsSearchFragment.show(ft,"messageDialog");	    
	}
	
	@Override
	protected void onRestart() {		
		super.onRestart();
		Util.hideSoftKeyboard(this);			
	}
	
	/**
	 * Profile uses the stored user address and parses its latitude and longitude strings as
	 * doubles, throwing on non-numeric text; local uses the current position; search opens the map
	 * with the current location and request code 50, so postLocation must exist.
	 */
	@Override
	public void addressMenuDialogCallBack(addressType pResult) {		
				
		DBOperationUser _userInfo = new DBOperationUser(activity.getApplicationContext());
		User user=_userInfo.getUser();
		
		String defaultAddress=user.getAddress();
		String defaultLat=user.getLatitude();
		String defaultLng=user.getLongitude();
						
		if (pResult == addressType.profile_address) {
			this.postLocation = new LocationFinder(activity,Double.parseDouble(defaultLat),Double.parseDouble(defaultLng));			
			this.postLocation.getLocationInfo().setUserConfirmedAddress(defaultAddress);
			this.address.setText(defaultAddress);
		} 		
		else if (pResult == addressType.local_address) {
			this.postLocation = new LocationFinder(activity);
			this.address.setText(this.postLocation.getLocationInfo().getAddressSingleLine());
		} 
		else if (pResult == addressType.search_address) {
			Intent intent = new Intent(AddEventActivity.this, MapActivity.class); 
			Bundle locationBundle = new Bundle();
			
			locationBundle.putDouble("Key_Latitude", postLocation.getLocationInfo().getLatitude());
			locationBundle.putDouble("Key_Longitude", postLocation.getLocationInfo().getLongitude());
			locationBundle.putString("Key_Address", postLocation.getLocationInfo().getUserConfirmedAddress());
			locationBundle.putBoolean("key_use_saved_search", false);
			intent.putExtra("location", (Bundle)locationBundle);		
			startActivityForResult(intent, 50);
			Util.animPage(activity);
		}
	}
	
	/**
	 * Stores only a marker; no form data is saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {		
	  savedInstanceState.putInt("destroyed", 1);
	}
	
	/**
	 * A restored instance restarts the application instead of rebuilding the form.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {		
		super.onRestoreInstanceState(savedInstanceState);		
						
		Util.restartApplication(this);
	}
	
	/**
	 * Types 1 to 5 map to subject, body, price, phone and email; any other number goes to the
	 * website.
	 */
	@Override
	public void EditTextDialogCallBack(String pText, int pType) {		
		if (pType == 1) //Subject
			editEventSubject.setText(pText);
		else if (pType == 2) //Content
			editEventBody.setText(pText);
		else if (pType == 3) //Price
			editEventPrice.setText(pText);
		else if (pType == 4) //Tel
			editEventTel.setText(pText);
		else if (pType == 5) //email
			editEventEmail.setText(pText);
		else //website
			editEventWebsite.setText(pText);				
	}		
	
	/**
	 * Fetches an existing event from the server in the background for copy mode and fills the form
	 * with it.
	 */
	private class GetEventSimple extends AsyncTask<String, Integer, Event> {
		RelativeLayout mainContentLayout=(RelativeLayout) findViewById(R.id.mainContentLayout);
			
		public GetEventSimple() {}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * doInBackground always returns an item, so success is a nonzero ID; the server time stamp
		 * is saved for the next hash before the fields are filled.
		 */
		@Override
		protected void onPostExecute(Event result) {		
			
			if (result != null && result.getID() != 0 ) {							
			
				appSession.setHashTimeStamp(result.getTimeStamp());
				Log.e("Time Stamp [GetEventSimple]", result.getTimeStamp());
				
				// Here the language is found by its code in languages_code, whereas the pending
				// branch looks up its id in languages_index.
				ddlEventLanguage_pos=Util.getIndexFromArray(getResources().getStringArray(R.array.languages_code),result.getLanguageCode());
				setAppLanguage();						
				
				selected_language=getResources().getStringArray(R.array.languages_index)[ddlEventLanguage_pos];
				ddlEventLanguage.setText(getResources().getStringArray(R.array.languages)[ddlEventLanguage_pos]);						
				
				selected_category = result.getCategoryID()+"";			
				ddlEventCategory_pos=Util.getIndexFromArray(getResources().getStringArray(R.array.event_category_index),selected_category);			
				ddlEventCategory.setText(getResources().getStringArray(R.array.event_category)[ddlEventCategory_pos]);
							
				editEventSubject.setText(result.getSubject());
				editEventBody.setText(result.getBody());
				editEventPrice.setText(result.getPrice());
				editEventTel.setText(result.getTel());
				editEventEmail.setText(result.getEmail());
				editEventWebsite.setText(result.getWebsite().trim());
				
				selected_start_date = result.getStartDate();
				selected_end_date = result.getEndDate();	
				
				txtFromDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_start_date), Locale.getDefault()));
				txtToDate.setText(Util.getLocalDate(appSession, Util.getGregorinDateFromString(selected_end_date), Locale.getDefault()));
																
				selected_start_time=result.getStartTime();
				selected_end_time=result.getEndTime();
				
				if (Locale.getDefault().getLanguage().compareToIgnoreCase("fa")==0 || Locale.getDefault().getLanguage().compareToIgnoreCase("ar")==0) {
					txtStartTime.setText(Helper.toPersianNumber(selected_start_time));
					txtEndTime.setText(Helper.toPersianNumber(selected_end_time));
				}
				else {
					txtStartTime.setText(selected_start_time);
					txtEndTime.setText(selected_end_time);
				}												
			}
			else
				ErrorFactory.fetchError(activity, result.getErrorCode());							
		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Signs the request with an HMAC-MD5 digest of the session key over the user guid and the
		 * last server time stamp, then sends the id and log parameters 0 to 14.
		 */
		@Override
		protected Event doInBackground(String... params) {
			
			SoapCall call = new SoapCall("getEventByIDSimple",Helper.URL_EVENTS,activity.getBaseContext());
			SoapObject request = call.GetSoapObject();
			
			request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage( new String[]{ "", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()}  )));			
			
			request.addProperty("pGuid", appSession.getUser_2().getGuid());
			
			request.addProperty("pID", params[0]);
			request.addProperty("pMachineKey", params[1]);
			
			request.addProperty("pLogCountry", params[2]); //pLogCountry
			request.addProperty("pLogProvince", params[3]); //pLogProvince
			request.addProperty("pLogCity", params[4]); //pLogCity
			
			request.addProperty("pLogSubLocality", params[5]); //pLogSubLocality
			request.addProperty("pLogFeatureName", params[6]); //pLogFeatureName
			
			request.addProperty("pLogPremises", params[7]); //pLogPremises 
			request.addProperty("pLogSubAdminArea", params[8]); //pLogSubAdminArea
			request.addProperty("pLogThoroughfare", params[9]); //pLogThoroughfare
			request.addProperty("pLogSubThoroughfare", params[10]); //pLogSubThoroughfare
			request.addProperty("pLogPostalCode", params[11]); //pLogPostalCode
			
			request.addProperty("pLogLat", params[12]); //PLat
			request.addProperty("pLogLng", params[13]); //PLng
			request.addProperty("pLogCountryCode", params[14]); //pLogCountryCode			
						
			//Get result from server
			final SoapCall.SoapResponse result = call.InvokeMethod(request);

			Event item = new Event();

			// A null response is logged locally unless it is the max-copy error or the network was
			// down; hash and max-copy errors carry a time stamp that is saved for the next call.
			if (result.response == null) {
				
				//Log the error unless it is the max copy limit or the network is unavailable
				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString())<0 && result.isNetworkAvailable){
					DBOperationAppError dbError=new DBOperationAppError(activity);
					dbError.addError("EventSingleActivity - getEvent[doInBackground]", result.error, params[12],params[13]);
				}
					
				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1 || result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString())>-1){								
					String timeStamp=Helper.getTimeStampFromError(result.error);					
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - getEvent]", timeStamp);
				}
							
				// The item gets the max-copy code or, for any other failure, the generic server
				// error code.
				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString())>-1)
					item.setErrorCode(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString());
				else
					item.setErrorCode(Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
				
			}	
			else {				
				// Copies the reply's properties into the item, taking the end date from
				// EndDateTime; a parse failure is swallowed and leaves the item partly filled.
				if (result.response instanceof SoapObject) {
					try {
						SoapObject soapResult = (SoapObject) result.response;									
						
						item.setID(Integer.parseInt(soapResult.getPropertyAsString("ID")));
						item.setSubject(soapResult.getPropertyAsString("Subject"));
						item.setBody(soapResult.getPropertyAsString("Body"));
						
						item.setTel(soapResult.getPropertyAsString("Tel"));
						item.setEmail(soapResult.getPropertyAsString("Email"));
						item.setWebsite(soapResult.getPropertyAsString("Website"));
						item.setPrice(soapResult.getPropertyAsString("Price"));
						
						item.setCategoryID(Integer.parseInt(soapResult.getPropertyAsString("CategoryID")));
						
						item.setStartDate(soapResult.getPropertyAsString("StartDate"));										
						item.setEndDate(soapResult.getPropertyAsString("EndDateTime"));
																						
						item.setStartTime(soapResult.getPropertyAsString("StartTime"));
						item.setEndTime(soapResult.getPropertyAsString("EndTime"));
						item.setLanguageCode(soapResult.getPropertyAsString("LanguageCode"));
						
						item.setTimeStamp(soapResult.getPropertyAsString("TimeStamp"));
					
						
					}
					catch(Exception ex) {}
				} 
			}

			return item;
		}
	}	
}

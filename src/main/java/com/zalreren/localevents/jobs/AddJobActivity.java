/*
 * Builds and checks the form for a job post, then hands the values to AddJobConfirmActivity as one
 * bundle. The form holds the subject, body, compensation, contacts, category, employment type,
 * language, address, address visibility and pictures. Text values sit on Buttons. Tapping one
 * opens an edit-text fragment, which returns its text through EditTextDialogCallBack by type
 * number. List picks, pictures, map results and the confirm outcome all come back through
 * onActivityResult, keyed by request code. The form starts empty, from a pending post in the local
 * database, or from a job fetched by id in GetJobSimple. Picture paths, descriptions and
 * thumbnails are parallel lists that must stay the same length and order, and count mirrors their
 * size.
 */
package com.zalreren.localevents.jobs;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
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
import com.zalreren.localevents.DB.DBOperationJob;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes.names;
import com.zalreren.localevents.classes.GoogleMapAPICall;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Helper.ErrorCodes;
import com.zalreren.localevents.classes.Jobs;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.controls.AddressMenuFragment;
import com.zalreren.localevents.controls.AddressMenuFragment.addressType;
import com.zalreren.localevents.controls.EditTextMultiLineFragment;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.EditPostImageActivity;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.map.MapActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.MyEnums.ItemCategoy;
import com.zalreren.localevents.util.MyEnums.ListTypes;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements both fragment callback interfaces so that the address menu dialog and the edit-text
 * fragment can report the user's choice straight back to this activity.
 */
public class AddJobActivity extends Activity implements AddressMenuFragment.IAddressMenuAction, EditTextMultiLineFragment.IEditText {
	Activity activity;
	LocationFinder postLocation;
	MyApplication appSession;
	/**
	 * Font-size table from the application session, keyed by FontSizes.names, whose values
	 * setFontSize casts to Integer and applies as dip sizes.
	 */
	Hashtable sizes;
	/**
	 * The subject, body, compensation and contact fields are Buttons, not EditTexts. Their text is
	 * the value that IsValid checks and the Next handler copies into the bundle.
	 */
	Button ddlJobCategory,ddlEmploymentType,ddlJobLanguage,
			editJobSubject,editJobBody,editJobCompensation,editJobTel,editJobEmail,editJobWebsite,ddlAddressVisible,
			editPic,deletePic;
	ImageView imgEmailReset,imgTelReset,imgWebsiteReset,imgBigView;
	TextView txtLanguageLabel,txtPostAddress,
			txtErrorSubject,txtErrorBody,txtErrorCompensation,txtErrorTel,txtErrorEmail,txtErrorWebsite,
			txtErrorEmploymentType,txtErrorCategory,txtErrorAddress,txtEmploymentTypeLabel,txtErrorLanguage,
			txtTelLabel,txtEmailLabel,txtWebsiteLabel,txtCategoryLabel,txtCompensationLabel,txtJobsContent,
			txtAddressHeader,txtFindMap,txtAddJobHeader,txtImgCamera,txtImgGallery,txtImgEdit,txtImgDelete,lblAddress;
	TextView txtErrorAddressVisible,txtAddressVisible;
	RelativeLayout layoutAddressHeader,layoutImages,layoutViewImage,layoutFindAddress;
	GridView imgPostGrid;
	View lineImage1;
	private ArrayList<String> PicsPathOrigin; 
	private ArrayList<Bitmap> thumbnails;
	private ArrayList<String> PicsDesc;
	Uri picUri = null;
	ImageView takePic;
	ImageView picGallery;
	ImageView imgMap;
	/**
	 * jobLanguage_pos of -1 means no language chosen. Category and employment type start at 0, the
	 * first entry of their string arrays, which IsValid treats as not chosen.
	 */
	int jobLanguage_pos = -1,jobCategory_pos=0,employmentType_pos=0;
	/**
	 * Each selected_ value is a code taken from the matching index array, kept as a string.
	 * selected_view_address stays "-1" until a yes/no choice is made, and it is parsed as an int
	 * wherever it is checked.
	 */
	String selected_language="",selected_category="",selected_employment_type="",selected_view_address="-1";

	int _ADDRESS_PROFILE_SELECT=0; 
	String filename;	
	/**
	 * mainImageViewIndex is the picture now shown in the big view, with 1000 meaning none is
	 * shown. mainImageIndex is the picture marked as main for the post. count is the number of
	 * pictures and also the grid's item count.
	 */
	int mainImageViewIndex=1000,count=0,mainImageIndex = 0;
	/**
	 * ref_id holds the pending post id only when a pending post is being reopened, and is empty
	 * otherwise. post_counter comes from the pending post or from the app session.
	 */
	String ref_id = "",post_counter;
	/**
	 * Binds every view, prefills the contact fields from the session user and wires the editors.
	 * It then picks a default language from the device locale and fills the form from whichever
	 * start the intent extras ask for.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_job);
		activity = this;
		appSession = (MyApplication)getApplication();
		// The font sizes are read once here; setFontSize applies them at the end of onCreate,
		// after every view field has been assigned.
		sizes = appSession.getFontSizes();

		ddlJobCategory= (Button)findViewById(R.id.ddlJobCategory);
		ddlEmploymentType= (Button)findViewById(R.id.ddlEmploymentType);
		ddlJobLanguage= (Button)findViewById(R.id.ddlJobLanguage);

		txtLanguageLabel= (TextView)findViewById(R.id.txtLanguageLabel);
		txtErrorLanguage= (TextView)findViewById(R.id.txtErrorLanguage);

		txtJobsContent= (TextView)findViewById(R.id.txtJobsContent);
		
		editJobSubject= (Button)findViewById(R.id.editJobSubject);
		txtErrorSubject= (TextView)findViewById(R.id.txtErrorSubject);

		editJobBody= (Button) findViewById(R.id.editJobBody);
		txtErrorBody= (TextView)findViewById(R.id.txtErrorBody);

		txtCompensationLabel= (TextView)findViewById(R.id.txtCompensationLabel);
		editJobCompensation= (Button)findViewById(R.id.editJobCompensation);
		txtErrorCompensation= (TextView)findViewById(R.id.txtErrorCompensation);
		
		txtTelLabel= (TextView)findViewById(R.id.txtTelLabel);
		editJobTel= (Button)findViewById(R.id.editJobTel);
		txtErrorTel= (TextView)findViewById(R.id.txtErrorTel);

		txtEmailLabel= (TextView)findViewById(R.id.txtEmailLabel);
		editJobEmail= (Button)findViewById(R.id.editJobEmail);
		txtErrorEmail= (TextView)findViewById(R.id.txtErrorEmail);

		txtWebsiteLabel= (TextView)findViewById(R.id.txtWebsiteLabel);
		editJobWebsite= (Button)findViewById(R.id.editJobWebsite);
		txtErrorWebsite= (TextView)findViewById(R.id.txtErrorWebsite);

		txtEmploymentTypeLabel= (TextView)findViewById(R.id.txtEmploymentTypeLabel);
		txtErrorEmploymentType= (TextView)findViewById(R.id.txtErrorEmploymentType);
		
		txtCategoryLabel= (TextView)findViewById(R.id.txtCategoryLabel);	
		txtErrorCategory= (TextView)findViewById(R.id.txtErrorCategory);

		txtPostAddress= (TextView)findViewById(R.id.txtPostAddress);
		txtAddressVisible= (TextView)findViewById(R.id.txtAddressVisible);
		ddlAddressVisible= (Button)findViewById(R.id.ddlAddressVisible);
		txtErrorAddressVisible= (TextView)findViewById(R.id.txtErrorAddressVisible);

		txtAddressHeader= (TextView)findViewById(R.id.txtAddressHeader);
		txtErrorAddress= (TextView)findViewById(R.id.txtErrorAddress);
		txtFindMap= (TextView)findViewById(R.id.txtFindMap);
		txtAddJobHeader= (TextView)findViewById(R.id.txtAddJobHeader);
		
		txtImgCamera= (TextView)findViewById(R.id.txtImgCamera);
		txtImgGallery= (TextView)findViewById(R.id.txtImgGallery);
		txtImgEdit= (TextView)findViewById(R.id.txtImgEdit);
		txtImgDelete= (TextView)findViewById(R.id.txtImgDelete);
		
		layoutAddressHeader= (RelativeLayout)findViewById(R.id.layoutAddressHeader);
		layoutFindAddress= (RelativeLayout)findViewById(R.id.layoutFindAddress);

		thumbnails = new ArrayList<Bitmap>();		
		PicsPathOrigin = new ArrayList <String>();
		PicsDesc = new ArrayList <String>();
		// Category and employment type labels start on element 0 of their arrays, matching the 0
		// positions set in the field declarations.
		ddlJobCategory.setText(this.getResources().getStringArray(R.array.jobs_category)[0]);
		ddlEmploymentType.setText(this.getResources().getStringArray(R.array.employment_type)[0]);
		ddlJobLanguage.setText(this.getResources().getString(R.string.select_language));
		
		// Contact fields are prefilled from the logged-in user; the reset icons wired below clear
		// them back to empty.
		editJobEmail.setText(appSession.getUser_2().getEmail());
		editJobTel.setText(appSession.getUser_2().getTel());
		editJobWebsite.setText(appSession.getUser_2().getWebpage());
		// Must run before any picture loading below, because it assigns editPic and deletePic,
		// which setImageGalley touches on every call.
		SetOnclickListeners();
		lineImage1= (View)findViewById(R.id.lineImage1);
		ddlAddressVisible.setText(getResources().getString(R.string.please_select_option));
	
		imgPostGrid = (GridView) findViewById(R.id.imgPostGrid);				
		imgBigView = (ImageView) findViewById(R.id.imgBigView);

		layoutImages = (RelativeLayout)findViewById(R.id.layoutImages);
		layoutViewImage=(RelativeLayout)findViewById(R.id.layoutViewImage);


	    // Each editor passes a type number (1 subject, 2 body, 3 compensation, 4 tel, 5 email, 6
	    // website) to Util.openEditTextFragment. EditTextDialogCallBack maps the same numbers back
	    // to these Buttons, so the two sets must stay in step.
	    editJobSubject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	Util.openEditTextFragment(activity,1,false,false,activity.getResources().getString(R.string.subject),
            			editJobSubject.getText().toString(),Jobs._MAXLENTGH_SUBJECT);
            }
        });


	    editJobBody.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The body is the only editor that passes true as the first flag.
            	Util.openEditTextFragment(activity,2,true,false,activity.getResources().getString(R.string.job_content_hint),
            			editJobBody.getText().toString(),Jobs._MAXLENTGH_BODY);
            }
        });

	    editJobCompensation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Compensation uses the body's length limit, Jobs._MAXLENTGH_BODY.
            	Util.openEditTextFragment(activity,3,false,false,activity.getResources().getString(R.string.job_compensation),
            			editJobCompensation.getText().toString(),Jobs._MAXLENTGH_BODY );
            }
        });

	    editJobTel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Util.openEditTextFragment(activity,4,false,false,activity.getResources().getString(R.string.contact_number),
            			editJobTel.getText().toString(),Jobs._MAXLENTGH_CONTACT );
            }
        });

	    editJobEmail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Util.openEditTextFragment(activity,5,false,false,activity.getResources().getString(R.string.email),
            			editJobEmail.getText().toString(),Jobs._MAXLENTGH_EMAIL);
            }
        });

	    editJobWebsite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Util.openEditTextFragment(activity,6,false,false,activity.getResources().getString(R.string.website),
            			editJobWebsite.getText().toString(),Jobs._MAXLENTGH_WEBSITE);
            	 
            }
        });
	    
		// The device language chooses the default ad language. For example, if the device code is
		// found at position 3 of languages_code, position 3 of languages_index becomes the
		// selected code and position 3 of languages becomes the label.
		String lang_code = Locale.getDefault().getLanguage();
		
		int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_code), lang_code);
		if (pos>=0) {
			jobLanguage_pos = pos;
			selected_language = getResources().getStringArray(R.array.languages_index)[pos];
			ddlJobLanguage.setText(getResources().getStringArray(R.array.languages)[pos]);
		}
		 
		// A position of -1 (not found) or 0 takes the app language from the current configuration
		// locale; any other position takes it from the matched language code.
		if (pos <=0) {
			Locale locale = activity.getResources().getConfiguration().locale;
			appSession.setLangDirection(Util.setAppLanguage(activity, locale.getLanguage()));
		}else {
			appSession.setLangDirection(Util.setAppLanguage(activity, getResources().getStringArray(R.array.languages_code)[pos]));
		}

		imgEmailReset = (ImageView)findViewById(R.id.imgEmailReset);
		imgEmailReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	editJobEmail.setText("");
            }
        });

		imgTelReset = (ImageView)findViewById(R.id.imgTelReset);
		imgTelReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	editJobTel.setText("");
            }
        });

		imgWebsiteReset = (ImageView)findViewById(R.id.imgWebsiteReset);
		imgWebsiteReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	editJobWebsite.setText("");
            }
        });

		// With key_jobs_id the activity copies a job from the server, and with key_pending_post_id
		// it reopens a locally saved pending post. With no extras it starts empty at the current
		// location. Extras that carry neither key skip both branches and the default-location
		// step.
		Bundle extra = getIntent().getExtras();	       
        if (extra != null) {
        	//Copy item
            if(extra.get("key_jobs_id") != null){
            	// WaitActivity is shown under request code 10 and is closed by finishActivity(10).
            	// GetJobSimple runs asynchronously, so the wait screen closes before the fetch
            	// returns, and the fields fill in later in onPostExecute.
            	Intent loadPage = new Intent(this, WaitActivity.class);
            	startActivityForResult(loadPage, 10);
            	Util.animPage(activity);
           
				String copyId = extra.getString("key_jobs_id");
				String logParams[] = {copyId};
				// The copied job's id goes first in the log array, which is where doInBackground
				// reads pID.
				String[] allParams = Helper.setLogParameters(activity,logParams);
				new GetJobSimple().execute(allParams);
				setDefaultDateAndLocation();
				// Both copy and empty starts take the post counter from the session; only a
				// pending post brings its own.
				post_counter = appSession.getPostCounter();
				finishActivity(10);
            }else if(extra.get("key_pending_post_id") != null){
            	Intent loadPage = new Intent(this, WaitActivity.class);
            	startActivityForResult(loadPage, 10);
            	Util.animPage(activity);
            	try
            	{
	            	ref_id = extra.getString("key_pending_post_id");
	            	
	            	DBOperationJob jobDB= new DBOperationJob(this);
	            	// parseInt throws on a non-numeric id, and any failure in this block lands in
	            	// the catch below.
	            	Jobs pJob = jobDB.getPendingJob(Integer.parseInt(ref_id));
	            	post_counter = pJob.getPostCounter();
	            	editJobSubject.setText(pJob.getSubject());
	            	editJobBody.setText(pJob.getBody());
	            	editJobCompensation.setText(pJob.getCompensation());
	            	editJobTel.setText(pJob.getTel());
	            	editJobEmail.setText(pJob.getEmail());
	            	editJobWebsite.setText(pJob.getWebsite());
	            	
	            	// Stored ids are turned into strings so they can be looked up in the string
	            	// index arrays, as with the category and employment type below.
	            	selected_view_address = (pJob.getFlagDisplayAddress()+"");
	            	
	            	pos = Util.getIndexFromArray(getResources().getStringArray(R.array.yes_no_index), selected_view_address);
	            	ddlAddressVisible.setText(getResources().getStringArray(R.array.yes_no)[pos]);
	            	
	    			postLocation = new LocationFinder(this);
	    			// Coordinates of -1/-1 are the stored marker for no address; the Next handler
	    			// writes the same "-1" values when the address text is empty. In that case the
	    			// user is warned and the current location is reverse-geocoded instead.
	    			if (pJob.getJobLocation().getLatitude() == -1 && pJob.getJobLocation().getLongitude() == -1) {
	    				showMessageDialog("", getResources().getString(R.string.address_check), MessageFragment.IconType.Orange);
	    				GoogleMapAPICall googleAPI = new GoogleMapAPICall(this,postLocation.getLocationInfo());
	    				googleAPI.setTxtAddress(txtPostAddress);
	    				googleAPI.getAddressByLocation(true,false);
	    			}else {
		            	postLocation.setNewPosition(pJob.getJobLocation().getLatitude(),pJob.getJobLocation().getLongitude());
						GoogleMapAPICall googleAPI = new GoogleMapAPICall(this,postLocation.getLocationInfo());
						googleAPI.setTxtAddress(txtPostAddress);
						googleAPI.getAddressByLocation(true,false);
	    			}
	    			
	    			// An address confirmed by the user takes priority over the single-line address
	    			// built from the location info.
	    			if (pJob.getJobLocation().getUserConfirmedAddress().trim().length() > 0) {
	    				txtPostAddress.setText(pJob.getJobLocation().getUserConfirmedAddress().trim());
	    			}else {
	    				txtPostAddress.setText(postLocation.getLocationInfo().getAddressSingleLine());
	    			}

	    			selected_category = (pJob.getCategoryID()+"");
	    			jobCategory_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.jobs_category_index), selected_category);
	    			ddlJobCategory.setText(getResources().getStringArray(R.array.jobs_category)[jobCategory_pos]);
	    			selected_employment_type = (pJob.getEmploymentTypeID()+"");
	    			employmentType_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.employment_type_index), selected_employment_type);
	    			ddlEmploymentType.setText(getResources().getStringArray(R.array.employment_type)[employmentType_pos]);
	    			
	            	// An image array whose first path is empty counts as no images, and count is
	            	// reset to 0 so the thumbnail grid shows nothing.
	            	count = pJob.getImagesPath().length;
	            	if ( count > 0 && pJob.getImagesPath()[0].length() > 0) {
						for (int j2 = 0; j2 < count; j2++) {
							PicsPathOrigin.add(pJob.getImagesPath()[j2]);
							PicsDesc.add(pJob.getImagesDesc()[j2]);
							thumbnails.add(Util.RotateImage(getContentResolver(),Uri.parse(PicsPathOrigin.get(j2))));
						}
						// The stored main image index chooses both the picture in the big view and
						// the main picture sent on Next.
						imgBigView.setImageBitmap(thumbnails.get(pJob.getMainImage()));
						setImageHeight(thumbnails.get(pJob.getMainImage()));
						mainImageViewIndex = pJob.getMainImage();
						mainImageIndex = pJob.getMainImage();
						setThumbnailsGrid();
						setImageGalley(true);
						editJobSubject.requestFocus();
	            	}else {
	            		count = 0;
	            	}

	            	selected_language = (pJob.getLanguageID()+"");
	    			jobLanguage_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_index), selected_language);
	    			
	    			// Runs last because it relabels every field from the positions and codes set
	    			// above, and it reads jobCategory_pos, employmentType_pos and
	    			// selected_view_address.
	    			setAppLanguage();
				}catch(Exception ex){
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError("AddJobActivity - OnCreate[From Pending Post]",ex.getMessage(), "0.0", "0.0");
				}
            	finishActivity(10);
            }
        }else {
			setDefaultDateAndLocation();
			post_counter = appSession.getPostCounter();
        }
		
     	Util.hideSoftKeyboard(activity);
        // Without a camera the whole picture section is hidden, gallery selection included.
        if (!Util.isCameraExist(AddJobActivity.this)) {
        	
        	LinearLayout postImagesLayout = (LinearLayout)findViewById(R.id.postImagesLayout);
        	postImagesLayout.setVisibility(View.GONE);
		}
        
    	// This local variable looks up the same view as the txtFindMap field.
    	TextView txtFindMap = (TextView)findViewById(R.id.txtFindMap);
    	txtFindMap.setText(getResources().getString(R.string.change_address));
		
    	setListOnClick();
    	setFontSize();
	}
	

	/**
	 * Gives every label, error text and field the names.text size, the header the page_header
	 * size, and the map link the text_smallest size.
	 */
	private void setFontSize() {
		txtAddJobHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.page_header)).intValue());
		txtJobsContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtErrorSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtErrorBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtErrorCompensation.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtErrorEmploymentType.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtCategoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtErrorCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtCompensationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtTelLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtErrorTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtEmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtErrorEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtWebsiteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtErrorWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtEmploymentTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtErrorLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtLanguageLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		ddlJobCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		ddlEmploymentType.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		ddlJobLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		editJobSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		editJobBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		editJobCompensation.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		editJobTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		editJobEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		editJobWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtImgCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtImgGallery.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtImgEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtImgDelete.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		
		txtAddressVisible.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		ddlAddressVisible.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtErrorAddressVisible.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());

		txtAddressHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtErrorAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text)).intValue());
		txtFindMap.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((Integer)sizes.get(names.text_smallest)).intValue());
	}

	/**
	 * Offline, postLocation is left null, the address text is disabled and the map row is hidden;
	 * IsValid later builds the location once it runs with a null postLocation. Online, the current
	 * location is looked up and reverse-geocoded into txtPostAddress.
	 */
	private void setDefaultDateAndLocation() {
		if (!Util.isNetworkAvailable(this)) {		
			postLocation = null;
			txtPostAddress.setEnabled(false);
			RelativeLayout layoutFindfPath = (RelativeLayout)findViewById(R.id.layoutFindfPath);
			layoutFindfPath.setVisibility(View.GONE);
		}else {
			postLocation = new LocationFinder(this);
			GoogleMapAPICall googleAPI = new GoogleMapAPICall(this,postLocation.getLocationInfo());
			googleAPI.setTxtAddress(txtPostAddress);
			googleAPI.getAddressByLocation(true,false);
		}
	}
	
	/**
	 * Each dropdown opens ListActivity under request code 160 with its list type and current code.
	 * onActivityResult tells the four lists apart by the returned key_list_type, so they can share
	 * one request code.
	 */
	private void setListOnClick() {
		ddlJobCategory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type",ListTypes.LIST_JOBS_CATEGORY.toString());
				bundle.putString("key_list_selected",selected_category);					
				Intent intent = new Intent(AddJobActivity.this,ListActivity.class);
				intent.putExtra("list_info",bundle);
				startActivityForResult(intent, 160);
			    Util.animPage(activity);
			}
		});

		ddlJobLanguage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type",ListTypes.LIST_LANGUAGE.toString());
				bundle.putString("key_list_selected",selected_language);					
				Intent intent = new Intent(AddJobActivity.this,ListActivity.class);
				intent.putExtra("list_info",bundle);
				startActivityForResult(intent, 160);
			    Util.animPage(activity);
			}
		});
		
		ddlEmploymentType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type",ListTypes.LIST_EMPL_TYPE.toString());
				bundle.putString("key_list_selected",selected_employment_type);					
				Intent intent = new Intent(AddJobActivity.this,ListActivity.class);
				intent.putExtra("list_info",bundle);
				startActivityForResult(intent, 160);
			    Util.animPage(activity);
			}
		});
}
	
	// Hides the soft keyboard when touching outside the focused view
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // Only ACTION_UP with a focused view is handled. The event is dispatched first so that any
	    // focus change caused by the tap is already visible when the focus is read again.
	    if (ev.getAction() == MotionEvent.ACTION_UP) {
	        View v = getCurrentFocus();
	        if (v != null) {
	            boolean ret = super.dispatchTouchEvent(ev);
	            View w = getCurrentFocus();
	            // When the tap cleared focus, the view that was focused before is the one whose
	            // keyboard gets hidden.
	            if (w == null)
	            	w = v;
	            if (w.equals(v)) {
	                Rect outRect = new Rect();
	                int[] coordinates = new int[2];
	                // The focused view's bounds are taken in window coordinates and compared with
	                // the event position. A tap inside the still-focused view keeps the keyboard,
	                // and so does a move of focus to another EditText.
	                v.getLocationInWindow(coordinates);
	                outRect.set(coordinates[0], coordinates[1], coordinates[0] + v.getWidth(), coordinates[1] + v.getHeight());

	                int x = (int)ev.getX();
	                int y = (int)ev.getY();
	                if(outRect.contains(x, y))
	                    return ret;
	            } else if (w instanceof EditText) {
	            	return ret;
	            }

	            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(w.getWindowToken(), 0);
	            w.clearFocus();
	            return ret;
	        }
	    }
	    return super.dispatchTouchEvent(ev);
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Handles configuration changes with only the default behaviour.
		super.onConfigurationChanged(newConfig);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    /**
     * Shows AddressMenuFragment under the tag addressMenuDialog, first removing any dialog still
     * registered under that tag. The user's pick arrives in addressMenuDialogCallBack.
     */
    private void SetMapLocationOnclick(Button postLocationBtn) {
 		postLocationBtn.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				
 				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
 		        Fragment prev = activity.getFragmentManager().findFragmentByTag("addressMenuDialog");
 		        if (prev != null) {
 		            ft.remove(prev);
 		        }
 		        ft.addToBackStack(null);
 		 
 		        // Create and show the dialog.
 		        DialogFragment addressMenuFragment = AddressMenuFragment.newInstance();
 		        addressMenuFragment.show(ft, "addressMenuDialog");
 				
 			}
 		});
 	}
 
	
    /**
     * Clears the edit and delete button backgrounds on every call, so editPic and deletePic must
     * already be assigned. Showing the gallery also gives the big image 10-pixel top and bottom
     * margins through setMargins.
     */
    private void setImageGalley(boolean show) {
		editPic.setBackgroundResource(0);
		deletePic.setBackgroundResource(0);
	   if (show) {
			layoutViewImage.setVisibility(View.VISIBLE);
			layoutImages.setVisibility(View.VISIBLE);
			lineImage1.setVisibility(View.VISIBLE);
			MarginLayoutParams params1 = (MarginLayoutParams) imgBigView.getLayoutParams();
			params1.setMargins(0, 10, 0, 10);
			imgBigView.setLayoutParams(params1);
		}else {
			layoutViewImage.setVisibility(View.GONE);
			layoutImages.setVisibility(View.GONE);
			lineImage1.setVisibility(View.GONE);
	   }
	   
	}



	/**
	 * One combined test decides the result. Only when it fails is each error label's visibility
	 * recomputed one by one; when it passes, every label is hidden. The body is not required,
	 * while subject, compensation, and at least one of tel or email are.
	 */
	private boolean IsValid() {
		boolean result = true;
		
		if (editJobSubject.getText().toString().trim().length() == 0 ||
				(editJobTel.getText().toString().trim().length() == 0 && editJobEmail.getText().toString().trim().length() == 0) ||
				(editJobEmail.getText().toString().trim().length() > 0 && !Helper.isValidEmail(editJobEmail.getText().toString().trim())) ||
				(editJobWebsite.getText().toString().trim().length() > 0 && !Helper.isValidURL(editJobWebsite.getText().toString().trim())) ||
				((Util.isNetworkAvailable(this) && txtPostAddress.getText().toString().trim().contentEquals("")))||
				(employmentType_pos == 0) || (jobCategory_pos == 0) || (jobLanguage_pos == -1)
				|| (Integer.parseInt(selected_view_address.trim()) <0) || editJobCompensation.getText().toString().trim().length() == 0) {
			result = false;

			if (editJobSubject.getText().toString().trim().contentEquals("")) {
				txtErrorSubject.setVisibility(View.VISIBLE);
			}else {
				txtErrorSubject.setVisibility(View.GONE);
			}
			
			if ((editJobTel.getText().toString().trim().length() == 0 && editJobEmail.getText().toString().trim().length() == 0)) {
				txtErrorTel.setVisibility(View.VISIBLE);
			}else {
				txtErrorTel.setVisibility(View.GONE);
			}

			if ((editJobEmail.getText().toString().trim().length() > 0 && !Helper.isValidEmail(editJobEmail.getText().toString().trim()))) {
				txtErrorEmail.setVisibility(View.VISIBLE);
			}else {
				txtErrorEmail.setVisibility(View.GONE);
			}

			if ((editJobWebsite.getText().toString().trim().length() > 0 && !Helper.isValidURL(editJobWebsite.getText().toString().trim()))) {
				txtErrorWebsite.setVisibility(View.VISIBLE);
			}else {
				txtErrorWebsite.setVisibility(View.GONE);
			}
			
			
			if (editJobCompensation.getText().toString().trim().contentEquals("")) {
				txtErrorCompensation.setVisibility(View.VISIBLE);
			}else {
				txtErrorCompensation.setVisibility(View.GONE);
			}

			if (jobCategory_pos == 0) {
				txtErrorCategory.setVisibility(View.VISIBLE);
			}else {
				txtErrorCategory.setVisibility(View.GONE);
			}

			if (employmentType_pos == 0) {
				txtErrorEmploymentType.setVisibility(View.VISIBLE);
			}else {
				txtErrorEmploymentType.setVisibility(View.GONE);
			}
			
			if (jobLanguage_pos == -1) {
				txtErrorLanguage.setVisibility(View.VISIBLE);
			}else {
				txtErrorLanguage.setVisibility(View.GONE);
			}
			
			// A null postLocation means the form started offline. Validation then builds the
			// location, starts reverse geocoding, re-enables the address row and shows a toast,
			// rather than showing the address error.
			if (postLocation==null) {
				postLocation = new LocationFinder(this);
				GoogleMapAPICall googleAPI = new GoogleMapAPICall(this,postLocation.getLocationInfo());
				googleAPI.setTxtAddress(txtPostAddress);
				googleAPI.getAddressByLocation(true,false);
				txtPostAddress.setEnabled(true);
				RelativeLayout layoutFindfPath = (RelativeLayout)findViewById(R.id.layoutFindfPath);
				layoutFindfPath.setVisibility(View.VISIBLE);
				Util.showToast(activity,getResources().getString(R.string.networkConnectionOk_Address), 1, Util.RESULT_STATUS.OKAY);
			}else if (txtPostAddress.getText().toString().trim().contentEquals("")) {
				txtErrorAddress.setVisibility(View.VISIBLE);
			}else {
				txtErrorAddress.setVisibility(View.GONE);
			}

			// The address-visibility error follows the same "-1" test used in the combined
			// condition.
			if (Integer.parseInt(selected_view_address.trim()) < 0) {
				txtErrorAddressVisible.setVisibility(View.VISIBLE);
			}else {
				txtErrorAddressVisible.setVisibility(View.GONE);
			}

			
			
		}else {
			txtErrorCategory.setVisibility(View.GONE);
			txtErrorCompensation.setVisibility(View.GONE);
			txtErrorTel.setVisibility(View.GONE);
			txtErrorEmail.setVisibility(View.GONE);
			txtErrorSubject.setVisibility(View.GONE);
			txtErrorEmploymentType.setVisibility(View.GONE);
			txtErrorAddress.setVisibility(View.GONE);
			txtErrorAddressVisible.setVisibility(View.GONE);
			txtErrorWebsite.setVisibility(View.GONE);
			txtErrorLanguage.setVisibility(View.GONE);
		}
		
		return result;
		
	}
	
	/**
	 * In a right-to-left layout the Next circle shows the back arrow drawable, and otherwise the
	 * next arrow.
	 */
	private void setDirectionAdjustment() {
		Configuration config = activity.getResources().getConfiguration(); 		
	    ImageView imgNext= (ImageView)findViewById(R.id.imgNext);
	    
	    if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {		    
	    	imgNext.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue));
	    }else {
	    	imgNext.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.next_blue));
	    }  
	}

	/**
	 * Wires the map button, Next, camera, gallery, picture edit and delete, Close, and the
	 * address-visibility dropdown. setAppLanguage calls this again after a locale switch, which
	 * replaces these listeners and looks up the same views again.
	 */
	private void SetOnclickListeners() {
        Button newsLocationIcon = (Button) findViewById(R.id.btnFindPostMap);
		SetMapLocationOnclick(newsLocationIcon);
		setDirectionAdjustment();
		
		//Next
		RelativeLayout layoutCircleNext = (RelativeLayout)findViewById(R.id.layoutCircleNext);
		layoutCircleNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Category, employment type and language go to the confirm screen as array
				// positions, not as codes. The picture lists go as they are, together with the
				// main image index.
				if (IsValid()) {
					Intent intent = new Intent(AddJobActivity.this, AddJobConfirmActivity.class);
					
					Bundle jobBundle = new Bundle();
					jobBundle.putCharSequence("ref_id", ref_id);
					jobBundle.putCharSequence("subject", editJobSubject.getText());
					jobBundle.putCharSequence("body", editJobBody.getText());
					jobBundle.putCharSequence("compensation", editJobCompensation.getText());
					jobBundle.putCharSequence("tel", editJobTel.getText());
					jobBundle.putCharSequence("email", editJobEmail.getText());
					jobBundle.putCharSequence("website",  editJobWebsite.getText());
					jobBundle.putCharSequence("post_counter",  post_counter);
					jobBundle.putInt("employmentType", employmentType_pos);
					jobBundle.putInt("category", jobCategory_pos);
					jobBundle.putInt("languagePos",jobLanguage_pos);
					jobBundle.putStringArrayList("picsPath", PicsPathOrigin);
					jobBundle.putStringArrayList("picsDesc", PicsDesc);
					jobBundle.putInt("mainImageIndex",mainImageIndex);
					// selected_view_address is already known to parse as an int here, because
					// IsValid rejected anything below 0.
					jobBundle.putInt("flagDisplayAddress", Integer.parseInt(selected_view_address));

					// An empty address sends "-1" for both coordinates, the same marker the
					// pending-post branch of onCreate checks. A non-empty address relies on
					// postLocation having been set.
					if (txtPostAddress.getText().length() == 0) {
						jobBundle.putCharSequence("address","");
						jobBundle.putCharSequence("lng", "-1");
						jobBundle.putCharSequence("lat", "-1");
					}else {
						jobBundle.putCharSequence("address", txtPostAddress.getText());
						jobBundle.putCharSequence("lng", postLocation.getLocationInfo().getLongitude()+"");
						jobBundle.putCharSequence("lat", postLocation.getLocationInfo().getLatitude()+"");
					}
					intent.putExtra("postBundle",  jobBundle);
					
					try {
						// Request code 100 marks the confirm screen; its OK or error result closes
						// this activity in onActivityResult.
						startActivityForResult(intent,100);
					    Util.animPage(activity);
					} catch (Exception e) {}
				}else {
					showMessageDialog("", activity.getResources().getString(R.string.please_enter_required_fields), MessageFragment.IconType.Red);
				}
			}
		});
    	
		//Take Picture
		txtImgCamera = (TextView) findViewById(R.id.txtImgCamera);
		// The camera and gallery icons and labels are kept in fields so that AddImages and
		// deletePicture can recolour them at the ten-picture cap.
		takePic = (ImageView)findViewById(R.id.imgTakePic);			
		
		Button btnTakePic = (Button)findViewById(R.id.btnTakePic);	
		btnTakePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TakePicture();
			}
		});

		txtImgGallery = (TextView) findViewById(R.id.txtImgGallery);
		picGallery = (ImageView) findViewById(R.id.imgPicGallery);
		Button btnPicGallery = (Button)findViewById(R.id.btnPicGallery);
		btnPicGallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CallGalleryActivity();
			}
		});


			// Opens EditPostImageActivity under request code 60 with paths and descriptions. The
			// main and shown indexes are added only when at least one picture exists.
			editPic = (Button)findViewById(R.id.btnPictureEdit);
			editPic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle imageBundle = getImageBundle(true);
					if (PicsPathOrigin.size()>0) {
						imageBundle.putInt("main_image_index", mainImageIndex);
						imageBundle.putInt("big_image_index", mainImageViewIndex);
					}
					Intent editImages = new Intent(AddJobActivity.this, EditPostImageActivity.class);
					editImages.putExtra("pictures_already_selected_info", imageBundle);
					startActivityForResult(editImages,60);
				    Util.animPage(activity);
				}
			});


			deletePic =(Button)findViewById(R.id.btnPictureDelete);
			deletePic.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					deletePicture();
				}

			});
			
			
			//Close
			RelativeLayout layoutCircleClose = (RelativeLayout)findViewById(R.id.layoutCircleClose);
			// Close returns RESULT_CANCELED with ERROR set to "cancel", the same value
			// onActivityResult ignores when the confirm screen is cancelled.
			layoutCircleClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("ERROR", "cancel");
					setResult(RESULT_CANCELED, intent);
					finish();
				    Util.animPage(activity);
				}
			});
			
			ddlAddressVisible = (Button)findViewById(R.id.ddlAddressVisible);
			ddlAddressVisible.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The address-visibility choice uses the shared list screen and request code
					// 160, like the other dropdowns.
					Bundle bundle = new Bundle();
					bundle.putString("key_list_type",MyEnums.ListTypes.LIST_YES_NO.toString());
					bundle.putString("key_list_selected",selected_view_address);					

					Intent intent = new Intent(AddJobActivity.this,ListActivity.class);
					intent.putExtra("list_info",bundle);
					startActivityForResult(intent, 160);
				    Util.animPage(activity);
				  			   	
				}
			});

	}

	/**
	 * Multiple selection is allowed, so the result may arrive as ClipData holding several items or
	 * as a single data URI; request code 40 handles both.
	 */
	private void CallGalleryActivity() {
		// Create intent to pick images
	    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
	    // Set the type to 'image'
	    photoPickerIntent.setType("image/*");
	    photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true); 
	    // Launching the Intent
	    startActivityForResult(photoPickerIntent,40);
	    Util.animPage(activity);
	}
	
    /**
     * Writes picture_taken_size plus numbered picture_taken_origin and, on request,
     * pictures_description keys. For example, two pictures give size 2, origin0, origin1,
     * description0 and description1. With no pictures the bundle is empty.
     */
    private Bundle getImageBundle(boolean pAddDescription){
    	Bundle imageBundle = new Bundle();
		if (PicsPathOrigin.size() > 0) {
		    imageBundle.putInt("picture_taken_size", PicsPathOrigin.size());
	    	for (int i=0;i<PicsPathOrigin.size();i++) {
		    	imageBundle.putString("picture_taken_origin"+i, PicsPathOrigin.get(i));
		    	if (pAddDescription) {
			    	imageBundle.putString("pictures_description"+i,PicsDesc.get(i));
				}
	    	}
    	}
	    return imageBundle;
    }

	/**
	 * Sizes the big view to 65% of the display width while keeping the picture's aspect ratio,
	 * multiplying before dividing in integer maths. For example, a 1080 display gives width 702,
	 * and a 1600x1200 picture gives height 1200*702/1600 = 526.
	 */
	private void setImageHeight(Bitmap image) {
		Display display = getWindowManager().getDefaultDisplay();
		int imgHolderWidth = (int) (display.getWidth() * 0.65);
		int height = ((image.getHeight() * imgHolderWidth)/ image.getWidth());
		imgBigView.getLayoutParams().height = height;
		imgBigView.getLayoutParams().width = (int) (imgHolderWidth);

	}
	
	/**
	 * Inserts an empty MediaStore row and passes its URI to the camera as the output target. The
	 * request 30 handler reads the newest MediaStore row rather than this URI.
	 */
	private void TakePicture() {
		Uri mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
	    Intent getPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		getPic.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
		startActivityForResult(getPic, 30);
	    Util.animPage(activity);
	}
	
	/**
	 * Removes the picture shown in the big view from all three lists. A main index after it shifts
	 * down, and deleting the main picture itself resets the main index to 0. For example, with
	 * pictures 0–3 and main 2, deleting 1 makes main 1. The big view then shows picture 0, or the
	 * sentinel 1000 when none remain.
	 */
	private void deletePicture() {
		if (mainImageViewIndex != -1 && mainImageViewIndex != 1000){
			thumbnails.remove(mainImageViewIndex);
			PicsPathOrigin.remove(mainImageViewIndex);
			PicsDesc.remove(mainImageViewIndex);
			if (mainImageViewIndex<mainImageIndex) {
				mainImageIndex--;
			}else if (mainImageViewIndex ==mainImageIndex) {
				mainImageIndex = 0;
			}
			
			if (thumbnails.size() == 0) {
				mainImageViewIndex = 1000;
			}else {
				Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(0));
				Bitmap img  = Util.RotateImage(getContentResolver(),selectedImageUri);
				imgBigView.setImageBitmap(img);
				setImageHeight(img);
				mainImageViewIndex=0;
			}		
			
			// The check runs before count is decremented, so only a drop from exactly ten pictures
			// turns the camera and gallery icons back to green.
			if (count==10){
				picGallery.setImageDrawable(getResources().getDrawable(R.drawable.gallery_green));
				takePic.setImageDrawable(getResources().getDrawable(R.drawable.camera_green));
				txtImgGallery.setTextColor(getResources().getColor(R.color.Green));
				txtImgCamera.setTextColor(getResources().getColor(R.color.Green));
			}
			count--;	
			setThumbnailsGrid();
		}
		if (mainImageViewIndex == 1000){
			setImageGalley(false);
		}
	}
	
	/**
	 * Fills the max_image_count message with the literal ten, matching the limit AddImages
	 * enforces.
	 */
	private void callMaxImageCount() {
		 Util.showToast(this, String.format(getResources().getString(R.string.max_image_count), "10"), 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Every OK result is routed by request code. A cancellation matters only for the confirm
		// screen (100); other cancelled screens leave the form unchanged.
		if(resultCode == RESULT_OK )
		{
			if (requestCode == 30) {
				try {
					// Takes the most recent image in the media store
					String[] projection = { MediaStore.Images.Media.DATA };
				    // Reads every external image's file path ordered by _ID and takes the last row
				    // as the picture just taken. If that fails, the gallery picker opens instead.
				    Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,null,MediaStore.Images.Media._ID);
				    int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				    cursor.moveToLast();
				    ArrayList<String> selectedPics = new ArrayList<String>();
				    selectedPics.add(cursor.getString(column_index_data));
				    
					AddImages(selectedPics);
				}catch(Exception ex) {
					CallGalleryActivity();
				}
			}else if (requestCode == 40) {
				// Several picks come as ClipData and one pick as getData. Each URI is turned into
				// a file path by getPath, and AddImages skips null paths.
				if (data.getClipData() != null || data.getData() != null) {
					try {
						ArrayList<String> selectedPics = new ArrayList<String>();
						ClipData clipData = data.getClipData();
						if (clipData != null) {
							for (int i = 0; i < clipData.getItemCount(); i++) {
								ClipData.Item item = clipData.getItemAt(i);
								Uri uri = item.getUri();
								selectedPics.add(getPath(uri));
								}
						}else {
							selectedPics.add(getPath(data.getData()));
						}
					    
						 AddImages(selectedPics);
					}catch (Exception e) {}
				}
		   	
			}else if (requestCode == 50) {

				// Language and labels are re-applied first. The map returns a post_location bundle
				// with latitude, longitude and address. An empty address is filled in by reverse
				// geocoding the new position.
				setAppLanguage();
				Bundle mapBundle = (Bundle) data.getExtras().get("post_location");
				postLocation = new LocationFinder(this,mapBundle.getDouble("Key_Latitude"),mapBundle.getDouble("Key_Longitude"));
				postLocation.getLocationInfo().setUserConfirmedAddress(mapBundle.getString("Key_Address"));
				if (mapBundle.getString("Key_Address").length() > 0) {
					txtPostAddress.setText(mapBundle.getString("Key_Address"));
				}else {
					 GoogleMapAPICall googleAPI = new GoogleMapAPICall(this,postLocation.getLocationInfo());
					 googleAPI.setTxtAddress(txtPostAddress);
					 googleAPI.getAddressByLocation(true,false);
				}
				Button postLocationBtn = (Button)findViewById(R.id.btnFindPostMap);
				// The map button listener is wired again after setAppLanguage has already rewired
				// all listeners.
				SetMapLocationOnclick(postLocationBtn);
				
			}else if (requestCode == 60) {
				// Only the main index and the descriptions are taken back from the editor. The
				// loop reads count descriptions, so the editor must return one per existing
				// picture, while paths and thumbnails stay unchanged.
				Bundle extras = data.getExtras();
				if (extras != null ) {
					if (extras.get("pictures_already_selected_info")!=null) {
						mainImageIndex = ((Bundle) extras.get("pictures_already_selected_info")).getInt("main_image_index");	

						PicsDesc.clear();
						for (int i = 0; i < count; i++) {
							PicsDesc.add( (((Bundle) extras.get("pictures_already_selected_info")).getString("pictures_description"+i)));
						} 
					}else {
						return;
					}
				}else {
					return;
				}
				
		        // After editing, the big view goes back to picture 0 and the grid is rebuilt.
		        Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(0));
		        mainImageViewIndex = 0;
		        Bitmap image = Util.RotateImage(getContentResolver() , selectedImageUri);
		        imgBigView.setImageBitmap(image);
 		        setImageHeight(image);
		        setThumbnailsGrid();
		        setImageGalley(true);
			}else if (requestCode==100) {
				Intent intent = new Intent();
				intent.putExtra("FINISH_OK", "OK");
				intent.putExtra("key_item_category_id", ItemCategoy.Job.getValue());
				setResult(RESULT_OK, intent);
				finish();

			}else if (requestCode==160) {
				// key_list_selected is split on Helper._SEPERATOR with limit -1, so trailing empty
				// parts are kept. parts[0] is the display text and parts[1] the code; for example
				// a yes/no pick shows parts[0] and stores parts[1] in selected_view_address.
				String listType = data.getExtras().getString("key_list_type");
				String[] parts = data.getExtras().getString("key_list_selected").split(Helper._SEPERATOR, -1);
				// Language
				if (listType.compareToIgnoreCase(ListTypes.LIST_LANGUAGE.toString()) == 0 ) {
					selected_language = parts[1];	
					
					// setAppLanguage runs before the label is set, so the label is read from the
					// newly chosen language's resources. A code not found gives -1, which makes
					// setAppLanguage fall back to the user's stored language and resets the label.
					jobLanguage_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_index), selected_language);
					setAppLanguage();
					
					if (jobLanguage_pos < 0) {
						selected_language = "";
						ddlJobLanguage.setText( getResources().getString(R.string.select_language));	
					}else {
						ddlJobLanguage.setText( getResources().getStringArray(R.array.languages)[jobLanguage_pos]);
					}
				
				// Jobs Category
				}else if (listType.compareToIgnoreCase(ListTypes.LIST_JOBS_CATEGORY.toString()) == 0 ) {
					selected_category = parts[1];	

					// A code not found keeps the old label but still stores -1 as the position.
					int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.jobs_category_index), selected_category);
					if (pos != -1) {
						ddlJobCategory.setText(getResources().getStringArray(R.array.jobs_category)[pos]);
					}
					jobCategory_pos = pos;
					
				// Employment Type 
				}else if (listType.compareToIgnoreCase(ListTypes.LIST_EMPL_TYPE.toString()) == 0 ) {
					selected_employment_type = parts[1];	

					// Employment type follows the same lookup as category: the label changes only
					// for a found code, and the position is stored either way.
					int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.employment_type_index), selected_employment_type);
					if (pos != -1) {
						ddlEmploymentType.setText(getResources().getStringArray(R.array.employment_type)[pos]);
					}	
					employmentType_pos= pos;
				
				// Give Yes or No options 
				}else if (listType.compareToIgnoreCase(ListTypes.LIST_YES_NO.toString()) == 0 ) {	
					//Selected Address
					selected_view_address = parts[1];	
					ddlAddressVisible.setText(parts[0]);	
	
	             	// The scroll is posted so that it runs after the new label has been laid out,
	             	// bringing the bottom of the form into view.
	             	final ScrollView  scrollItems = (ScrollView) findViewById(R.id.scrollItems);
	    			scrollItems.post(new Runnable() {        
	    			    @Override
	    			     public void run() {
	    			    	 scrollItems.fullScroll(View.FOCUS_DOWN);
	    			    }
	    			});		
				}
			}			

		} else if (resultCode == RESULT_CANCELED && requestCode==100) {
			// A confirm screen cancelled with an ERROR other than "cancel" passes that error on to
			// this activity's caller and closes it. A plain cancel leaves the user on the form.
			if (data != null) {
				if (data.getExtras().getString("ERROR") !=null && 
					data.getExtras().getString("ERROR").trim().length() > 0 && 
					data.getExtras().getString("ERROR").trim().compareTo("cancel") != 0) {
					Intent intent = new Intent();
					intent.putExtra("ERROR", data.getExtras().getString("ERROR"));
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			}
		}
	}

		
	/**
	 * Takes the language code from jobLanguage_pos, or from the user's stored language when none
	 * is chosen, and switches the app locale. It then reloads every label, hint and layout
	 * direction from the new resources and rewires the listeners. jobCategory_pos and
	 * employmentType_pos must be valid array indexes and selected_view_address must be numeric.
	 */
	private void setAppLanguage(){
		String langCode;
		if (jobLanguage_pos > -1) {
			langCode = getResources().getStringArray(R.array.languages_code)[jobLanguage_pos];
		}else {
			DBOperationUser _userInfo = new DBOperationUser(activity.getApplicationContext());
			langCode = _userInfo.getLanguageCode();
		}

		// The direction returned for the new locale is stored in the session, and each
		// setLayoutDirection call below reads it back.
		appSession.setLangDirection(Util.setAppLanguage(activity, langCode));
		
		ddlJobCategory.setText(getResources().getStringArray(R.array.jobs_category)[jobCategory_pos]);
		ddlEmploymentType.setText(getResources().getStringArray(R.array.employment_type)[employmentType_pos]);
		
		// Any value above -1 is looked up in yes_no_index to show its label in the new language;
		// otherwise the please-select prompt is shown.
		if (Integer.parseInt(selected_view_address) > -1) {
			int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.yes_no_index), selected_view_address);
			ddlAddressVisible.setText(getResources().getStringArray(R.array.yes_no)[pos]);
		}else {
			ddlAddressVisible.setText(getResources().getString(R.string.please_select_option));
		}
		
		LinearLayout postImagesLayout = (LinearLayout)findViewById(R.id.postImagesLayout);
		postImagesLayout.setLayoutDirection(appSession.getLangDirection());

		LinearLayout layoutJobsContent = (LinearLayout)findViewById(R.id.layoutJobsContent);
		layoutJobsContent.setLayoutDirection(appSession.getLangDirection());
		
		// Tel,Email,Website,Post Address
		RelativeLayout layoutTel = (RelativeLayout)findViewById(R.id.layoutTel);
		layoutTel.setLayoutDirection(appSession.getLangDirection());
		RelativeLayout layoutEmail = (RelativeLayout)findViewById(R.id.layoutEmail);
		layoutEmail.setLayoutDirection(appSession.getLangDirection());
		RelativeLayout layoutWebsite = (RelativeLayout)findViewById(R.id.layoutWebsite);
		layoutWebsite.setLayoutDirection(appSession.getLangDirection());
		LinearLayout layoutPostAddress = (LinearLayout)findViewById(R.id.layoutPostAddress);
		layoutPostAddress.setLayoutDirection(appSession.getLangDirection());
		LinearLayout layoutCloseNext = (LinearLayout)findViewById(R.id.layoutCloseNext);
		layoutCloseNext.setLayoutDirection(appSession.getLangDirection());

		txtPostAddress.setTextDirection(appSession.getLangDirection());
		
		txtAddJobHeader.setText(getResources().getString(R.string.addJob));
		txtImgCamera.setText(getResources().getString(R.string.camera));
		txtImgGallery.setText(getResources().getString(R.string.gallery));
		txtImgEdit.setText(getResources().getString(R.string.edit));
		txtImgDelete.setText(getResources().getString(R.string.delete));

		txtAddressHeader.setText(getResources().getString(R.string.address));
		txtErrorAddress.setText(getResources().getString(R.string.address_not_available));
		txtFindMap.setText(getResources().getString(R.string.change_address));

		txtAddressVisible.setText(getResources().getString(R.string.is_post_address_visible));
		txtErrorAddressVisible.setText(getResources().getString(R.string.please_select_option));
		txtLanguageLabel.setText(getResources().getString(R.string.language));
		txtErrorLanguage.setText(getResources().getString(R.string.please_select_ads_language));
 		txtJobsContent.setText(getResources().getString(R.string.job_content));
 		editJobSubject.setHint(getResources().getString(R.string.subject));
 		txtErrorSubject.setText(getResources().getString(R.string.please_add_job_subject));
 		editJobBody.setHint(getResources().getString(R.string.job_content_hint));
 		editJobBody.setLayoutDirection(appSession.getLangDirection());
 		txtErrorBody.setText(getResources().getString(R.string.please_add_job_body));
	 	txtCompensationLabel.setText(getResources().getString(R.string.job_compensation));	
 		txtErrorCompensation.setText(getResources().getString(R.string.please_add_job_compensation));
 		txtTelLabel.setText(getResources().getString(R.string.contact_number));
 		txtTelLabel.setLayoutDirection(appSession.getLangDirection());
 		txtErrorTel.setText(getResources().getString(R.string.please_add_contact_number));
 		txtEmailLabel.setText(getResources().getString(R.string.email));
 		txtEmailLabel.setLayoutDirection(appSession.getLangDirection());
 		txtErrorEmail.setText(getResources().getString(R.string.please_add_email));
 		txtWebsiteLabel.setText(getResources().getString(R.string.website));
 		txtErrorWebsite.setText(getResources().getString(R.string.please_add_post_website));
 		txtEmploymentTypeLabel.setText(getResources().getString(R.string.job_employment_type));
 		txtErrorEmploymentType.setText(getResources().getString(R.string.please_select_employment_type));
 		txtCategoryLabel.setText(getResources().getString(R.string.category));
 		txtErrorCategory.setText(getResources().getString(R.string.please_select_job_category));
 		
 		// The compensation and contact Buttons get empty hints, so only subject and body show hint
 		// text.
 		editJobCompensation.setHint("");
 		editJobTel.setHint("");
 		editJobEmail.setHint("");
 		editJobWebsite.setHint("");
 		
		// Rewiring also picks the Next arrow drawable again for the new layout direction.
		SetOnclickListeners();
	}
	
	public void AddImages(ArrayList<String> selectedPics) {
		for(int j = 0; j < selectedPics.size(); j++) {
			if (selectedPics.get(j) != null ){
				boolean picExist = false;
				for (int i=0;i<PicsPathOrigin.size();i++) {
					if (PicsPathOrigin.get(i).startsWith("file://" + selectedPics.get(j))) {
						picExist = true;
					}
				}
				if (!picExist && PicsPathOrigin.size() < 10) {
					PicsPathOrigin.add("file://" + selectedPics.get(j));
					PicsDesc.add("");
					thumbnails.add(Util.RotateImage(getContentResolver(),Uri.parse("file://" + selectedPics.get(j))));
				}
			}
		}
		
		// The displayed index points to the first picture, which the big view below shows.
		mainImageViewIndex = 0;
        // Reads index 0 before count is checked, so at least one picture must be in the list when
        // this runs.
        Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(0));
        Bitmap image = Util.RotateImage(getContentResolver() , selectedImageUri);
        imgBigView.setImageBitmap(image);
        setImageHeight(image);
        
		// count is reset from the list size, keeping the grid's item count equal to the number of
		// thumbnails.
		count = PicsPathOrigin.size();
		
		if (count == 0) {
			setImageGalley(false);
		}else {
			setThumbnailsGrid();
			setImageGalley(true);
			// At exactly ten pictures the camera and gallery icons and labels turn white and the
			// cap message is shown; deletePicture turns them green again.
			if (count == 10) {
				picGallery.setImageDrawable(getResources().getDrawable(R.drawable.gallery_white));
				takePic.setImageDrawable(getResources().getDrawable(R.drawable.camera_white));
				txtImgGallery.setTextColor(getResources().getColor(R.color.White));
				txtImgCamera.setTextColor(getResources().getColor(R.color.White));
				callMaxImageCount();
			}
		}
        editJobSubject.requestFocus();
	}


	/**
	 * Looks the URI up in MediaStore for its file path. A null cursor falls back to the URI's own
	 * path, and a null URI returns null.
	 */
	public String getPath(Uri uri) 
	{
	    String path = null;
	    if( uri != null )
	    {
	        String[] projection = { MediaStore.Images.Media.DATA };
	        Cursor cursor = managedQuery(uri, projection, null, null, null);
	       if(cursor != null ){
	            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA );
	            cursor.moveToFirst();
	            path = cursor.getString(column_index);
	        } else
	            path = uri.getPath();
	         
	    }
	    return path;
	}

	/**
	 * A new adapter is set on every call, so the grid redraws with the current count and
	 * thumbnails.
	 */
	private void setThumbnailsGrid() {
		GridView imagegrid = (GridView) findViewById(R.id.imgPostGrid);
		imagePrevAdapter = new ImagePrevAdapter();
		imagegrid.setAdapter(imagePrevAdapter);
	}

	
	//Gallery
	private ImagePrevAdapter imagePrevAdapter;
	/**
	 * The item count is the activity's count, and getView indexes thumbnails and PicsPathOrigin by
	 * position, so count must never exceed the size of those lists.
	 */
	public class ImagePrevAdapter extends BaseAdapter {  
		private LayoutInflater mInflater;  
		public ImagePrevAdapter() {mInflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );  }  
	
		@Override  
		public int getCount() {return AddJobActivity.this.count;}  
	
		@Override  
		public Object getItem(int position) {return position;}  
	
		@Override  
		public long getItemId(int position) {return position;}  
	
		@Override  
		public View getView(final int position, View convertView, ViewGroup parent) {  
			final ImagePrevHolder holder;  
			if (convertView == null) {
				holder = new ImagePrevHolder();   
				convertView  = mInflater.inflate(R.layout.thumbnail_image, null);  
				holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImagePrev);  
			    // A freshly inflated thumbnail's ImageView has any existing bitmap recycled before
			    // use.
			    Drawable toRecycle = holder.imageview.getDrawable();
			    if (toRecycle != null) {
			    	((BitmapDrawable) holder.imageview.getDrawable()).getBitmap().recycle();
			    }
			    holder.imageview.setOnClickListener( new OnClickListener(){  
		            public void onClick(View v) {  
				 		// The click reads the position from the view id, which getView resets on
				 		// every bind, so a recycled row opens its current picture. A click changes
				 		// only the shown picture, not the main one.
				 		Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(v.getId()));

				        Bitmap image = Util.RotateImage(getContentResolver(),selectedImageUri);
				        imgBigView.setImageBitmap(image);
						setImageHeight(image);
				        
		              mainImageViewIndex = v.getId();
		            }  
		        });
		        convertView.setTag(holder);	  
			}else {  
				holder = (ImagePrevHolder) convertView.getTag();  
			}
			// Storing the position as the view id is what lets the click listener, created once
			// per inflated view, find the right picture.
			holder.imageview.setId(position);
			holder.imageview.setImageBitmap(thumbnails.get(position));
			holder.path = PicsPathOrigin.get(position);  
			return convertView;  
		}     
	}

	class ImagePrevHolder { 
		ImageView imageview;  
		String path;  
	}  
	
	/**
	 * Replaces any dialog under the tag messageDialog and passes the title, message and icon name
	 * to MessageFragment as arguments.
	 */
	private void showMessageDialog(String title,String message,MessageFragment.IconType iconType) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("messageDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment newsSearchFragment  = MessageFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("iconType", iconType.toString());
        
        newsSearchFragment.setArguments(bundle);
        newsSearchFragment.show(ft, "messageDialog");	     		
	}
	
	/**
	 * Fetches one job by id from the SOAP service getJobsByIDSimple. doInBackground builds the
	 * request and maps the reply into a Jobs object, and onPostExecute fills the form on the UI
	 * thread.
	 */
	private class GetJobSimple extends AsyncTask<String, Integer, Jobs> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Jobs result) {
			// An ID of 0 marks failure: it is what a new Jobs object holds when no reply or no
			// parsable ID came back. The stored error code is then shown through ErrorFactory.
			if (result == null || result.getID() == 0) {
				ErrorFactory.fetchError(activity,result.getErrorCode());
			}else {
				// The server timestamp is stored so the next request's hash can be built from it.
				appSession.setHashTimeStamp(result.getTimeStamp());
				Log.e("Time Stamp [GetJob]", result.getTimeStamp());
				
				// The language is found by its code in languages_code, and setAppLanguage runs
				// before the dropdowns are filled, so their labels come from the job's language.
				jobLanguage_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_code), result.getLanguageCode());
				setAppLanguage();

				selected_language = getResources().getStringArray(R.array.languages_index)[jobLanguage_pos];
				ddlJobLanguage.setText(getResources().getStringArray(R.array.languages)[jobLanguage_pos]);
				
				editJobSubject.setText(result.getSubject());
				editJobBody.setText(result.getBody());
				editJobCompensation.setText(result.getCompensation());
				editJobTel.setText(result.getTel());
				editJobEmail.setText(result.getEmail());
				editJobWebsite.setText(result.getWebsite());
				
				
				selected_view_address = (result.getFlagDisplayAddress()+"");
				int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.yes_no_index),selected_view_address);
				ddlAddressVisible.setText(getResources().getStringArray(R.array.yes_no)[pos]);
				

				selected_category = (result.getCategoryID()+"");
				jobCategory_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.jobs_category_index), selected_category);
				ddlJobCategory.setText(getResources().getStringArray(R.array.jobs_category)[jobCategory_pos]);
				
				selected_employment_type = (result.getEmploymentTypeID()+"");
				employmentType_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.employment_type_index), selected_employment_type);
				ddlEmploymentType.setText(getResources().getStringArray(R.array.employment_type)[employmentType_pos]);
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Jobs doInBackground(String... params) {
			// params[0] is the job id. params[1] to params[14] are the log fields in the order
			// built by Helper.setLogParameters, with 12 as latitude and 13 as longitude.
			SoapCall call = new SoapCall("getJobsByIDSimple",Helper.URL_JOBS,activity.getBaseContext());
			SoapObject request = call.GetSoapObject();
	 
			// The hash is Cryptography.hmacMD5Digest keyed with the session key, over the message
			// built from an empty string, the user's guid and the last stored timestamp. That is
			// why the timestamp must be kept current after each reply or error.
			request.addProperty("pHash",Cryptography.hmacMD5Digest(appSession.getKey(),Cryptography.getMessage(new String[] {"",appSession.getUser_2().getGuid(),appSession.getHashTimeStamp()})));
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
			Jobs item = new Jobs();
			

			// A missing response is logged unless the error is max-copy or the network is down. A
			// hash error or max-copy error carries a timestamp, which is extracted and stored. The
			// item keeps ID 0 and gets either the max-copy code or a server-error code.
			if (result.response == null) {
				if (result.error.trim().indexOf(ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString()) < 0 && result.isNetworkAvailable) {
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError("AddJobsActivity - getJobSingle[doInBackground]",result.error, params[12],params[13]);
				}

				if (result.error.trim().indexOf(ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1 || result.error.trim().indexOf(ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString()) > -1) {
					String timeStamp = Helper.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);				
					Log.e("Time Stamp [Error - getJobSingle]", timeStamp);
				}
				
				if (result.error.trim().indexOf(ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString()) > -1) {
					item.setErrorCode(ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString());
				}else {
					item.setErrorCode(ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString());
				}

			} else {					
	            // The ID is parsed first, so if a later field fails to parse, the item keeps a
	            // nonzero ID with the remaining fields unset.
	            if (result.response instanceof SoapObject) {
	            	try {
	 	            	SoapObject soapResult = (SoapObject)result.response;
	 	            	item.setID(Integer.parseInt(soapResult.getPropertyAsString("ID")));
		            	item.setSubject(soapResult.getPropertyAsString("Subject"));
		            	item.setBody(soapResult.getPropertyAsString("Body"));
		            	item.setTel(soapResult.getPropertyAsString("Tel"));
		            	item.setEmail(soapResult.getPropertyAsString("Email"));
		            	item.setWebsite(soapResult.getPropertyAsString("Website"));
		            	item.setCompensation(soapResult.getPropertyAsString("Compensation"));
		            	item.setCategoryID(Integer.parseInt(soapResult.getPropertyAsString("CategoryID")));
		            	item.setLanguageCode(soapResult.getPropertyAsString("LanguageCode"));
		            	// The employment type is read from the property named EmployeeTypeID.
		            	item.setEmploymentTypeID(Integer.parseInt(soapResult.getPropertyAsString("EmployeeTypeID")));
		            	item.setFlagDisplayAddress(Integer.parseInt(soapResult.getPropertyAsString("FlagDisplayAddress")));
		            	
		            	item.setTimeStamp(soapResult.getPropertyAsString("TimeStamp"));
	            	} catch(Exception ex) {}
				}
			} 		
			return item;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Util.hideSoftKeyboard(this);

	}
	
	// Map
	@Override
	public void addressMenuDialogCallBack(addressType pResult) {
 		DBOperationUser _userInfo = new DBOperationUser(activity.getApplicationContext());
		User user = _userInfo.getUser();
		String defaultAddress = user.getAddress();
 		String defaultLat = user.getLatitude();
 		String defaultLng = user.getLongitude();

		if (pResult == addressType.profile_address) {
			postLocation = new LocationFinder(activity,Double.parseDouble(defaultLat),Double.parseDouble(defaultLng));
			postLocation.getLocationInfo().setUserConfirmedAddress(defaultAddress);
			txtPostAddress.setText(defaultAddress);
		}else if (pResult == addressType.local_address) {
			
			postLocation = new LocationFinder(activity);
			txtPostAddress.setText(postLocation.getLocationInfo().getAddressSingleLine());
		}else if (pResult == addressType.search_address) {
 		   
			Intent intent = new Intent(this, MapActivity.class);
			 
			Bundle location = new Bundle();
			// The map screen starts from the current post location and its confirmed address, and
			// returns its result through request code 50.
			location.putDouble("Key_Latitude", postLocation.getLocationInfo().getLatitude());
			location.putDouble("Key_Longitude", postLocation.getLocationInfo().getLongitude());
			location.putString("Key_Address", postLocation.getLocationInfo().getUserConfirmedAddress());
			location.putBoolean("key_use_saved_search", false);
			intent.putExtra("location",location);
				
			startActivityForResult(intent,50);
			Util.animPage(activity);
		}
	
	}
	
	/**
	 * Only the destroyed marker is written; no form values are put in the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Marks that the activity state was saved
		savedInstanceState.putInt("destroyed", 1);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
		// The application is restarted instead of restoring the state
		Util.restartApplication(this);
	}

	/**
	 * The type numbers match those passed to Util.openEditTextFragment in onCreate. Any number
	 * other than 1 to 5, 6 included, sets the website.
	 */
	@Override
	public void EditTextDialogCallBack(String pText, int pType) {
		if (pType == 1) {
			editJobSubject.setText(pText);		
		}else if (pType == 2) {
			editJobBody.setText(pText);
		}else if (pType == 3) {
			editJobCompensation.setText(pText);
		}else if (pType == 4) {
			editJobTel.setText(pText);
		}else if (pType == 5) {
			editJobEmail.setText(pText);
		}else {
			editJobWebsite.setText(pText);
		}
		
	}
}

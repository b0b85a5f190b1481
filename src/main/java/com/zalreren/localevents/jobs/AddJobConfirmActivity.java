/*
 * Shows a read-only preview of a job post whose fields arrive in a nested "postBundle" extra, then
 * submits it to a SOAP service when the user confirms. onCreate fills the fields and views,
 * rotates and compresses the picked images into a thumbnail grid, and starts an OpenGraph lookup
 * for any URLs in the body. submitJob builds a Jobs object with two HTML renderings of the post
 * and the device's current location as log data. AsyncAddJob sends that object, stores it locally
 * as a pending job when the send fails, and ends the activity with RESULT_OK or RESULT_CANCELED
 * plus an "ERROR" extra.
 */
package com.zalreren.localevents.jobs;

import android.annotation.TargetApi;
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
import com.zalreren.localevents.DB.DBOperationJob;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes.names;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Jobs;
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
 * Fields hold the post values from the incoming bundle; submitJob reads them to build the request
 * and AsyncAddJob reads ref_id and openGraph.
 */
public class AddJobConfirmActivity extends Activity{
	Activity activity=this;
	TextView txtSubject;
	TextView txtBody;
	TextView txtTelLabel;
	TextView txtTel;
	TextView txtEmailLabel;
	TextView txtEmail;
	TextView txtWebsiteLabel;
	TextView txtWebsite;
	TextView txtAddressLabel;
	TextView txtAddress;
	TextView txtEmplType;
	TextView txtCompensation;
	TextView txtCategory;
	TextView txtJobCompensationLabel;
	/**
	 * Index into PicsPath of the image marked as main; it is sent to the server as a string.
	 */
	int mainImageIndex=0;
	/**
	 * category and employmentType are positions in the display string arrays, and the same
	 * positions pick numeric ids from the parallel *_index arrays in submitJob.
	 */
	int category=0;
	int employmentType=0;
	int languageId=0;
	/**
	 * Value 1 means the user-typed address is shown; any other value uses the location's
	 * high-level address instead.
	 */
	int flagAddressVisible=0;
	String compensation="";
	String body="";
	String subject="";
	String tel="";
	String email="";
	String website="";
	String tag="";
	/**
	 * Empty for a new post; otherwise parsed as the integer id of a locally stored pending job,
	 * which is updated or removed depending on the send result.
	 */
	String ref_id="";
	String post_counter="";
	/**
	 * Image URI strings and their descriptions, index-aligned; submitJob turns both into arrays of
	 * the same order.
	 */
	private ArrayList<String> PicsPath;
	private ArrayList<String> PicsDesc;
	/**
	 * One compressed bitmap per PicsPath entry, in the same order; the adapter reads it by grid
	 * position.
	 */
	ArrayList<Bitmap> thumbnails;
	/**
	 * Number of grid cells returned by ImagePrevAdapter.getCount; set only after thumbnails is
	 * filled.
	 */
	int count=0;
	ImagePrevAdapter imagePrevAdapter;
	LocationFinder postLocation;
	MyApplication appSession;
	/**
	 * Filled by the background OpenGraph lookup started in onCreate; its id list goes into the
	 * submit request.
	 */
	OpenGraph openGraph=new OpenGraph();
	/**
	 * Font sizes from the application, keyed by FontSizes.names; each value is cast to Integer and
	 * used as a dip size.
	 */
	Hashtable sizes;
	/**
	 * Reads the post bundle into fields, prepares location and thumbnails, then fills the text
	 * views; listeners and font sizes are set last because they use views found here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_job_confirm);
		appSession=(MyApplication)getApplication();
		sizes=appSession.getFontSizes();
		postLocation=new LocationFinder(this);
		txtSubject=(TextView)findViewById(R.id.txtJobSubject);
		txtBody=(TextView)findViewById(R.id.txtJobBody);
		txtTel=(TextView)findViewById(R.id.txtJobTel);
		txtEmail=(TextView)findViewById(R.id.txtJobEmail);
		txtWebsite=(TextView)findViewById(R.id.txtJobWebsite);
		txtCompensation=(TextView)findViewById(R.id.txtJobCompensation);
		txtAddress=(TextView)findViewById(R.id.txtJobAddress);
		txtEmplType=(TextView)findViewById(R.id.txtEmplType);
		txtCategory=(TextView)findViewById(R.id.txtCategory);
		txtTelLabel=(TextView)findViewById(R.id.txtJobTelLabel);
		txtEmailLabel=(TextView)findViewById(R.id.txtJobEmailLabel);
		txtWebsiteLabel=(TextView)findViewById(R.id.txtJobWebsiteLabel);
		txtAddressLabel=(TextView)findViewById(R.id.txtJobAddressLabel);
		txtJobCompensationLabel=(TextView)findViewById(R.id.txtJobCompensationLabel);
		// Without the nested bundle the activity finishes, but finish() does not return, so the
		// rest of onCreate still runs with the empty default fields.
		Bundle extra=getIntent().getExtras();
		if(extra!=null &&extra.get("postBundle")!=null){
			Bundle args=(Bundle)extra.get("postBundle");
			// Each getCharSequence(...).toString() requires the key to be present in the bundle,
			// otherwise a NullPointerException ends onCreate.
			ref_id=args.getCharSequence("ref_id").toString();
			body=args.getCharSequence("body").toString();
			subject=args.getCharSequence("subject").toString();
			tel=args.getCharSequence("tel").toString();
			email=args.getCharSequence("email").toString();
			website=Helper.FormatUrl(args.getCharSequence("website").toString());
			compensation=args.getCharSequence("compensation").toString();
			employmentType=args.getInt("employmentType");
			category=args.getInt("category");
			flagAddressVisible=args.getInt("flagDisplayAddress");
			post_counter=args.getString("post_counter");
			int langPos=args.getInt("languagePos");
			// Maps the spinner position to a numeric language id, e.g. languagePos 2 reads the
			// third entry of languages_index and parses it as an int.
			languageId=Integer.parseInt(getResources().getStringArray(R.array.languages_index)[langPos]);
			// Both coordinates equal to "-1" mark a post without a location; postLocation then
			// stays null, and submitJob saves locally instead of calling the server.
			if("-1".equals(args.getCharSequence("lat").toString())&&"-1".equals(args.getCharSequence("lng").toString())){
				postLocation=null;
			}
			else{
				postLocation=new LocationFinder(this,Double.parseDouble(args.getCharSequence("lat").toString()), Double.parseDouble(args.getCharSequence("lng").toString()));
				// With the flag set, the address typed by the user is shown and sent; otherwise
				// only the coarser high-level address from the coordinates is used.
				if(flagAddressVisible==1)
					postLocation.getLocationInfo().setUserConfirmedAddress(args.getCharSequence("address").toString());
				else
					postLocation.getLocationInfo().setUserConfirmedAddress(postLocation.getLocationInfo().getHighLevelAddress());
			}
			mainImageIndex=args.getInt("mainImageIndex");
			PicsPath = args.getStringArrayList("picsPath");
			PicsDesc = args.getStringArrayList("picsDesc");
			GridView imgPostGrid=(GridView)findViewById(R.id.imgPostGrid);
			// PicsPath must be non-null here; an empty list hides the grid and leaves count at 0.
			if(PicsPath.size()>0){
				thumbnails=new ArrayList<Bitmap>();
				for(int i=0;i<PicsPath.size();i++){
					// Each image is read through the content resolver, rotated, then compressed;
					// submitJob repeats the same steps to build the upload bitmaps.
					Bitmap bmpImg=Util.RotateImage(getContentResolver(),Uri.parse(PicsPath.get(i)));
					Bitmap compressedBmp=Util.getCompressedBitmap(bmpImg);
					thumbnails.add(compressedBmp);
				}
				// count must match thumbnails.size() before the adapter is attached, since getView
				// indexes thumbnails by position.
				count=PicsPath.size();
				setThumbnailsGrid();
				imgPostGrid.setVisibility(View.VISIBLE);
			}else{
				imgPostGrid.setVisibility(View.GONE);
			}
		}
		else
			finish();
		// Only when the body contains URLs is the OpenGraph task started; it renders into the
		// OGContent WebView and records ids in openGraph for the later submit.
		List<String> pUrls = Helper.getUrlsFromBody(body);
		if (pUrls.size() > 0) {
			String[] LogParams = Helper.setLogParameters(activity,
					new String[] { MyEnums.ItemCategoy.Job.getValue() + "" });
			WebView OGContent = (WebView) findViewById(R.id.OGContent);
			// get OpenGraph details
			OpenGraph.AsyncOpenGraph asyncCall = new OpenGraph.AsyncOpenGraph(this,openGraph, OGContent, pUrls);
			asyncCall.execute(LogParams);
		}
		txtBody.setText(body);
		txtSubject.setText(subject);
		txtTel.setText(tel);
		txtEmail.setText(email);
		txtWebsite.setText(website);
		txtCompensation.setText(compensation);
		// Shows the confirmed address when one is set, falls back to the single-line geocoded
		// address, and leaves the field as laid out when there is no location.
		if(postLocation!=null&&postLocation.getLocationInfo().getUserConfirmedAddress().length()>0)
			txtAddress.setText(postLocation.getLocationInfo().getUserConfirmedAddress());
		else if(postLocation!=null)
			txtAddress.setText(postLocation.getLocationInfo().getAddressSingleLine());
		// The stored positions index the display arrays directly, so a position past the array end
		// throws here.
		txtEmplType.setText(getResources().getStringArray(R.array.employment_type)[employmentType]);
		txtCategory.setText(getResources().getStringArray(R.array.jobs_category)[category]);
		SetOnclickListeners();
		setFontSize();
	}
	/**
	 * Applies dip sizes from the shared table: the header uses page_header, subject and body use
	 * text_larger, and every label, value and report-option text uses text.
	 */
	private void setFontSize(){
		TextView txtAddJobHeader=(TextView)findViewById(R.id.txtAddJobHeader);
		TextView txtJobTelLabel=(TextView)findViewById(R.id.txtJobTelLabel);
		TextView txtJobEmailLabel=(TextView)findViewById(R.id.txtJobEmailLabel);
		TextView txtCategoryLabel=(TextView)findViewById(R.id.txtCategoryLabel);
		TextView txtJobWebsiteLabel=(TextView)findViewById(R.id.txtJobWebsiteLabel);
		TextView txtEmplTypeLabel=(TextView)findViewById(R.id.txtEmplTypeLabel);
		TextView txtJobAddressLabel=(TextView)findViewById(R.id.txtJobAddressLabel);
		txtAddJobHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.page_header));
		txtSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text_larger));
		txtBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text_larger));
		txtJobTelLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
		txtTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
		txtJobEmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
		txtEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
		txtCategoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
		txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
		txtJobCompensationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
		txtCompensation.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
		txtEmplTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
		txtEmplType.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
		txtJobWebsiteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
		txtWebsite.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
		txtJobAddressLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
		TextView txtContentOffense=(TextView) findViewById(R.id.txtContentOffense);
		TextView txtOffensive=(TextView) findViewById(R.id.txtOffensive);
		TextView txtPorno=(TextView) findViewById(R.id.txtPorno);
		TextView txtViolent=(TextView) findViewById(R.id.txtViolent);
		TextView txtWrongInfo=(TextView) findViewById(R.id.txtWrongInfo);
		txtContentOffense.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
        txtOffensive.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
        txtPorno.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
        txtViolent.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
        txtWrongInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(names.text));
	}
    /**
     * On layouts running right-to-left the back button shows the "next" arrow image so it still
     * points toward the previous screen; getLayoutDirection needs API level 17.
     */
    @TargetApi(17)
	private void setDirectionAdjustment(){
    	Configuration config;
		config  = activity.getResources().getConfiguration();
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			imgBack.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.next_blue));
			}
		else {
			imgBack.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue));
		}
	}
	
	/**
	 * Back cancels with ERROR "cancel" and plays the page animation after finishing; submit
	 * requires a logged-in session.
	 */
	private void SetOnclickListeners(){
		setDirectionAdjustment();
		RelativeLayout layoutCircleBack = (RelativeLayout) findViewById(R.id.layoutCircleBack);
		layoutCircleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("ERROR", "cancel");
				setResult(RESULT_CANCELED, intent);
				finish();
				Util.animPage(activity);
			}
		});
		final RelativeLayout layoutCircleSubmit=(RelativeLayout)findViewById(R.id.layoutCircleSubmit);
		layoutCircleSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Without a login only an error is shown and the submit button stays visible.
				if(!appSession.isLoggedIn()){
					ErrorFactory.fetchError(activity,Helper.ErrorCodes.ZALREREN_E01_USER_INVALID.toString());
				}
				else{
					// The submit button is hidden before the task starts so a second tap cannot
					// send the post twice; it is not shown again because every task result
					// finishes the activity.
					layoutCircleSubmit.setVisibility(View.GONE);
					submitJob();
				}
			}
		});
	}
	/**
	 * Attaches a new adapter that draws from thumbnails and count.
	 */
	private void setThumbnailsGrid(){
		GridView imgPostGrid=(GridView)findViewById(R.id.imgPostGrid);
		imagePrevAdapter=new ImagePrevAdapter();
		imgPostGrid.setAdapter(imagePrevAdapter);
	}
	/*
	 * Submitting job post
	 */	
	private class AsyncAddJob extends AsyncTask<Jobs,Integer,Object[]>{
		/**
		 * context is set in onPreExecute; db is created only when a failed send is saved locally.
		 */
		Context context;
		DBOperationJob db;
		/**
		 * Holds the row id returned by the local add or update of a pending job.
		 */
		long tempNewsID=0;
		/**
		 * Waiting screen launched with request code 10 in onPreExecute and closed by
		 * finishActivity(10) in onPostExecute; both must use the same code.
		 */
		Intent loadPage=new Intent(AddJobConfirmActivity.this,WaitActivity.class);
		public AsyncAddJob() {

		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		/**
		 * result[0] is the success Boolean and result[1] the server or network error text; every
		 * branch ends the activity, except the hash branch, which still falls through to
		 * returnPostError with an empty code.
		 */
		@Override
		protected void onPostExecute(Object[] result) {
			finishActivity(10);
			try{
				// On success a locally stored copy of this post is deleted, since the server now
				// holds it.
				if (result != null && result[0] != null
						&& (boolean) result[0] == true) {
					if (ref_id.trim().length() > 0) {
						Helper.dbRemoveItem(activity, Integer.parseInt(ref_id),
								MyEnums.ItemCategoy.Job.getValue());						
					}
					returnPostOk();
				} else {
					String err = "";
					// A hash error carries a timestamp; storing it lets the next hashed request
					// use the server's time, and the user sees the hash error instead of a code in
					// the result.
					if (result != null && result[0] != null
							&& result[1].toString().contains(
									Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())) {		
						String timeStamp = Helper.getTimeStampFromError(result[1]
								.toString().trim());
						appSession.setHashTimeStamp(timeStamp);
						Log.e("Time Stamp [Error - AsyncAddJobs]", timeStamp);
						ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString());
					} else if (result != null && result[0] != null
							&& result[1].toString().contains(
									Helper.ErrorCodes.ZALREREN_E01_USER_INVALID
											.toString()))
						err = Helper.ErrorCodes.ZALREREN_E01_USER_INVALID.toString();
					else if (result != null && result[0] != null && 
							result[1].toString().contains(Helper.ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString())){	
							if (ref_id.trim().length() > 0) {
								Helper.dbRemoveItem(activity, Integer.parseInt(ref_id),
										MyEnums.ItemCategoy.Job.getValue());									
							}
							err=Helper.ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString();
						}else
						err = Helper.ErrorCodes.ZALREREN_ERROR_POST_JOB.toString();
					returnPostError(err);
				}}
				catch(Exception e){
					returnPostError(Helper.ErrorCodes.ZALREREN_ERROR_POST_JOB.toString());
				}
		}
		/**
		 * Runs on the UI thread before the request, showing the waiting screen over this activity.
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
		 * Sends every job field as a named SOAP property, with numbers converted to strings via
		 * +"", then reads TimeStamp and Message from the reply; only a Message equal to "1" (any
		 * case) counts as success.
		 */
		@Override
		protected Object[] doInBackground(Jobs... job) {
			// This default is what onPostExecute receives when an exception is thrown below, and
			// it leads to ZALREREN_ERROR_POST_JOB there.
			Object[] callbackResult = {false,""} ;	
			try {	
				String link = Helper.URL_JOBS;
				SoapCall call = new SoapCall("addPostJobs", link,activity.getBaseContext());
				SoapObject request = call.GetSoapObject();
				// pHash is an HMAC-MD5 of the user's email, guid and the last stored timestamp,
				// keyed with the app key; each reply's TimeStamp replaces that stored value for
				// the next call.
				request.addProperty("pHash",Cryptography.hmacMD5Digest(appSession.getKey(),Cryptography.getMessage
						(new String[] {appSession.getUser_2().getEmail(),appSession.getUser_2().getGuid(),appSession.getHashTimeStamp()})));
				request.addProperty("pPostCounter",job[0].getPostCounter());
				request.addProperty("pSubject",job[0].getSubject());
				request.addProperty("pBody",job[0].getBody());
				request.addProperty("pWHBody",job[0].getWHBody());
				request.addProperty("pWebBody",job[0].getWebBody());	
				request.addProperty("pJobsCategoryID", job[0].getCategoryID()+"");
				request.addProperty("pCompensation", job[0].getCompensation());
				request.addProperty("pTel",job[0].getTel());
				request.addProperty("pEmail", job[0].getEmail());
				request.addProperty("pWebsite", job[0].getWebsite());
				request.addProperty("pStartDate", job[0].getStartDate()+"");
				request.addProperty("pEndDate", job[0].getEndDate()+"");
				request.addProperty("pEmployeeType", job[0].getEmploymentTypeID()+"");
				request.addProperty("pLangID", job[0].getLanguageID()+"");
				request.addProperty("pTag", job[0].getTag());
				request.addProperty("pFlagDisplayAddress", job[0].getFlagDisplayAddress());			
				// Location fields come from the post location; job[0].getJobLocation() is set only
				// when postLocation was non-null, which is the only case where this task is
				// started.
				request.addProperty("pCountryCode", job[0].getJobLocation().getCountryCode());
				request.addProperty("pAdministrativeAreaLevel1", job[0].getJobLocation().getAdministrativeAreaLevel1());
				request.addProperty("pAdministrativeAreaLevel2", job[0].getJobLocation().getAdministrativeAreaLevel2());
				request.addProperty("pAdministrativeAreaLevel3", job[0].getJobLocation().getAdministrativeAreaLevel3());
				request.addProperty("pAdministrativeAreaLevel4", job[0].getJobLocation().getAdministrativeAreaLevel4());
				request.addProperty("pAdministrativeAreaLevel5", job[0].getJobLocation().getAdministrativeAreaLevel5());
				request.addProperty("pNeighborhood", job[0].getJobLocation().getNeighborhood());		
				request.addProperty("pCity", job[0].getJobLocation().getCity());		
				request.addProperty("pWard", job[0].getJobLocation().getWard());
				request.addProperty("pSubLocality", job[0].getJobLocation().getSubLocality());
				request.addProperty("pSublocalityLevel1", job[0].getJobLocation().getSubLocalityLevel1());
				request.addProperty("pSublocalityLevel2", job[0].getJobLocation().getSubLocalityLevel2());
				request.addProperty("pSublocalityLevel3", job[0].getJobLocation().getSubLocalityLevel3());
				request.addProperty("pSublocalityLevel4", job[0].getJobLocation().getSubLocalityLevel4());
				request.addProperty("pSublocalityLevel5", job[0].getJobLocation().getSubLocalityLevel5());
				request.addProperty("pPostalCode", job[0].getJobLocation().getZipCode());
				request.addProperty("pDisplayAdd",job[0].getJobLocation().getUserConfirmedAddress());
				request.addProperty("pLongitude", job[0].getJobLocation().getLongitude()+"");
				request.addProperty("pLatitude", job[0].getJobLocation().getLatitude()+"");
				String[] images=job[0].getImagesBase64();
				String[] imagesDesc=job[0].getImagesDesc();
				// With no images both properties are sent as empty strings instead of arrays.
				if (images == null || images.length == 0) {
					request.addProperty("pImages", "");
					request.addProperty("pImagesDesc", "");
				} else {
					//  Add images array to soap call
					 SoapArray myImageArray = new SoapArray();
					 SoapArray myImageDescArray = new SoapArray();
					 // Descriptions are read by the same index as images, so imagesDesc must be at
					 // least as long as images.
					 for(int i=0;i<images.length;i++){
						 myImageArray.add(images[i]);
						 myImageDescArray.add(imagesDesc[i]);
					 }
					 PropertyInfo piImagesDesc = new PropertyInfo();
					 piImagesDesc.setName("pImagesDesc");
					 piImagesDesc.setValue(myImageDescArray);
					 piImagesDesc.setType(myImageDescArray.getClass());
					 request.addProperty(piImagesDesc);
				
					 PropertyInfo pi = new PropertyInfo();
					 pi.setName("pImages");
					 pi.setValue(myImageArray);
					 pi.setType(myImageArray.getClass());
					 request.addProperty(pi);
				}
				
				// Add OpenGraph parameter and value list - start
				SoapArray myParamArray = new SoapArray();
				SoapArray myParamValArray = new SoapArray();
				
				myParamArray.add("pOpenGraphIds");
				myParamValArray.add(openGraph.getIdList());

				PropertyInfo prop = new PropertyInfo();
				prop.setName("pParamValue");
				prop.setValue(myParamValArray);
				prop.setType(myParamValArray.getClass());
				request.addProperty(prop);

				prop = new PropertyInfo();
				prop.setName("pParamName");
				prop.setValue(myParamArray);
				prop.setType(myParamArray.getClass());
				request.addProperty(prop);
				// Add OpenGraph parameter and value list - end								
				request.addProperty("pMainImageIndex",job[0].getMainImage()+"");
				request.addProperty("pUsername",job[0].getLoginEmail());
				request.addProperty("pGuid",job[0].getLoginGuid());
				request.addProperty("pMachineKey",job[0].getLogMachineKey());
				request.addProperty("pLogCountry",job[0].getLogCountry());
				request.addProperty("pLogProvince",job[0].getLogProvince());
				request.addProperty("pLogCity",job[0].getLogCity());
				request.addProperty("pLogSubLocality",job[0].getLogSubLocality());
				request.addProperty("pLogFeatureName",job[0].getLogFeatureName());
				request.addProperty("pLogPremises",job[0].getLogPremises());
				request.addProperty("pLogSubAdminArea",job[0].getLogSubAdminArea());
				request.addProperty("pLogThoroughfare",job[0].getLogThoroughfare());
				request.addProperty("pLogSubThoroughfare",job[0].getLogSubThoroughfare());
				request.addProperty("pLogPostalCode",job[0].getLogPostalCode());
				request.addProperty("pLogLat",job[0].getLogLat());
				request.addProperty("pLogLng",job[0].getLogLng());
				request.addProperty("pLogCountryCode",job[0].getLogCountryCode());
				SoapCall.SoapResponse result = call.InvokeMethod(request);
				// A non-null response means the server answered; its TimeStamp is stored even when
				// Message reports failure.
				if(result.response!=null){
					 SoapObject soapResult = (SoapObject) result.response;
					appSession.setHashTimeStamp(soapResult.getPrimitivePropertyAsString("TimeStamp"));
					Log.e("Time Stamp [AsyncAddJobs]", soapResult.getPrimitivePropertyAsString("TimeStamp"));
					 	callbackResult[0]  = soapResult.getPrimitivePropertyAsString("Message").compareToIgnoreCase("1") == 0;					 	
						callbackResult[1]  = "";
				}else{	//post already exist on server - don't save it again
					// Any failure other than a duplicate is kept locally: a new post is added as
					// pending, and an existing one (ref_id set) is updated under that id.
					if(!result.error.contains(Helper.ErrorCodes.ZALREREN_ERROR_DUPLICATE_POST.toString())){						
							db = new DBOperationJob(activity);
							if(ref_id.trim().length()==0)
								 tempNewsID= db.addPendingJob(job[0]);
							else{
								job[0].setID(Integer.parseInt(ref_id));
								 tempNewsID=db.updatePendingJob(job[0]);
							}
							// The error is logged to the local error table only when the network
							// was up, so plain offline failures are not recorded.
							if(result.isNetworkAvailable){
								DBOperationAppError dbError=new DBOperationAppError(activity);
								dbError.addError("Confirm Job - AsyncAddJob[doInBackground]", result.error,job[0].getLogLat(),job[0].getLogLng());
							}
					}
						callbackResult[0]  = false;
						callbackResult[1]  = result.error;
				}
			} catch (Exception e) {
				// The exception message is logged and the default {false, ""} result is returned.
				DBOperationAppError dbError=new DBOperationAppError(activity);
				dbError.addError("Confirm Job - AsyncAddJob[doInBackground]", e.getMessage(),job[0].getLogLat(),job[0].getLogLng());
			}
			return callbackResult;
		}
	}
	/**
	 * Copies the fields into a Jobs object, then either starts AsyncAddJob or, without a location,
	 * stores the job locally and returns cancelled.
	 */
	private void submitJob(){
		Jobs jobInfo=new Jobs();
		jobInfo.setSubject(subject);
		jobInfo.setBody(body);
		jobInfo.setTel(tel);
		jobInfo.setEmail(email);
		jobInfo.setWebsite(website);
		jobInfo.setTag(tag);
		// Display positions are turned into server ids through the *_index arrays, e.g. category 3
		// sends the parsed fourth entry of jobs_category_index.
		jobInfo.setCategoryID(Integer.parseInt(getResources().getStringArray(R.array.jobs_category_index)[category]));
		jobInfo.setEmploymentTypeID(Integer.parseInt(getResources().getStringArray(R.array.employment_type_index)[employmentType]));
		jobInfo.setCompensation(compensation);
		jobInfo.setLanguageID(languageId);
		jobInfo.setFlagDisplayAddress(flagAddressVisible);
		jobInfo.setPostCounter(post_counter);
		jobInfo.setImagesPath(PicsPath.toArray(new String[PicsPath.size()]));
		// Upload bitmaps are rebuilt from the URIs with the same rotate and compress steps instead
		// of reusing the grid thumbnails.
		Bitmap[] bb = new Bitmap[PicsPath.size()];
		for(int i = 0; i < bb.length; i++){
			Bitmap bmpImg=Util.RotateImage(getContentResolver(),Uri.parse(PicsPath.get(i)));
			Bitmap compressedBmp=Util.getCompressedBitmap(bmpImg);	
			bb[i] = compressedBmp;
		}
		jobInfo.setBitmapImages(bb);
		jobInfo.setImagesDesc(PicsDesc.toArray(new String[PicsDesc.size()]));
		jobInfo.setMainImage(mainImageIndex);
		jobInfo.setLoginEmail(appSession.getUser_2().getEmail());
		jobInfo.setLoginGuid(appSession.getUser_2().getGuid());
		jobInfo.setLogMachineKey(appSession.getKey());
		// Log fields describe the device's current position, read through a fresh LocationFinder,
		// and are filled only when the post has a location.
		if(postLocation!=null){
			jobInfo.setJobLocation(postLocation.getLocationInfo());
			LocationFinder currentLoc=new LocationFinder(activity);
			LocationInfo lInfo=currentLoc.getLocationInfo();
			// Non-blank sublocality levels are appended with ", ", e.g. sublocality "A", level1
			// "B", level2 "" gives "A, B"; the province string joins area levels the same way.
			jobInfo.setLogSubLocality(lInfo.getSubLocality()+
					(lInfo.getSubLocalityLevel1().trim().length()==0?"":", "+lInfo.getSubLocalityLevel1().trim())+
					(lInfo.getSubLocalityLevel2().trim().length()==0?"":", "+lInfo.getSubLocalityLevel2().trim())+
					(lInfo.getSubLocalityLevel3().trim().length()==0?"":", "+lInfo.getSubLocalityLevel3().trim())+
					(lInfo.getSubLocalityLevel4().trim().length()==0?"":", "+lInfo.getSubLocalityLevel4().trim())+
					(lInfo.getSubLocalityLevel5().trim().length()==0?"":", "+lInfo.getSubLocalityLevel5().trim())
					);
			jobInfo.setLogProvince(lInfo.getAdministrativeAreaLevel1()+
					(lInfo.getAdministrativeAreaLevel2().trim().length()==0?"":", "+lInfo.getAdministrativeAreaLevel2().trim())+
					(lInfo.getAdministrativeAreaLevel3().trim().length()==0?"":", "+lInfo.getAdministrativeAreaLevel3().trim())+
					(lInfo.getAdministrativeAreaLevel4().trim().length()==0?"":", "+lInfo.getAdministrativeAreaLevel4().trim())+
					(lInfo.getAdministrativeAreaLevel5().trim().length()==0?"":", "+lInfo.getAdministrativeAreaLevel5().trim())
					);
			jobInfo.setLogCity(lInfo.getCity());
			jobInfo.setLogCountry(lInfo.getCountry());
			jobInfo.setLogFeatureName(lInfo.getFeatureName());
			jobInfo.setLogPremises(lInfo.getPremises());
			jobInfo.setLogSubAdminArea(lInfo.getSubAdminArea());
			jobInfo.setLogSubThoroughfare(lInfo.getSubThoroughfare());
			jobInfo.setLogThoroughfare(lInfo.getThoroughfare());
			jobInfo.setLogPostalCode(lInfo.getZipCode());
			jobInfo.setLogLat(lInfo.getLatitude()+"");
			jobInfo.setLogLng(lInfo.getLongitude()+"");
			jobInfo.setLogCountryCode(lInfo.getCountryCode());
		}
		// A language direction of 1 makes the tables right-to-left and floats the compensation to
		// the left; any other value keeps left-to-right with it floated right.
		String direct="ltr";
		String otherDirect="right";
		if(appSession.getLangDirection()==1){
			direct="rtl";
			otherDirect="left";
		}
		// Two-column table with the subject in bold; tel, email and website rows appear only when
		// their text is non-blank, user text is HTML-encoded, and labels, category and employment
		// type are inserted as they are.
		jobInfo.setWHBody("<table style='font-size:"+Helper._FONT_SIZE+"; width:100%; direction:"+direct+";' cellpadding='0' cellspacing='1px'>"+
							"<tr><td colspan='2'><b>"+TextUtils.htmlEncode(subject)+"</b><br>&nbsp;</td></tr>"+
					((txtTel.getText().toString().trim().length()==0)?"":"<tr><td style='white-space: nowrap;' valign='top'>"+txtTelLabel.getText()+"</td><td>"+TextUtils.htmlEncode(txtTel.getText().toString())+"</td></tr>")+
					((txtEmail.getText().toString().trim().length()==0)?"":"<tr><td style='white-space: nowrap;' valign='top'>"+txtEmailLabel.getText()+"</td><td>"+TextUtils.htmlEncode(txtEmail.getText().toString())+"</td></tr>")+
					((txtWebsite.getText().toString().trim().length()==0)?"":"<tr><td style='white-space: nowrap;' valign='top'>"+txtWebsiteLabel.getText()+"</td><td>"+TextUtils.htmlEncode(txtWebsite.getText().toString())+"</td></tr>")+
							"<tr><td style='white-space: nowrap;' valign='top'>"+txtAddressLabel.getText()+"</td><td style='font-size:10px;'>"+TextUtils.htmlEncode(txtAddress.getText().toString())+"</td></tr>"+
							"<tr><td colspan='2' >"+
							"<font color='"+Helper.GREEN_COLOR+"'>"+txtCategory.getText()+" ("+txtEmplType.getText()+") </font>"+
							"<font color='"+Helper.BLUE_COLOR+"' style='float:"+otherDirect+";'>"+TextUtils.htmlEncode(txtCompensation.getText().toString())+"</font>"+
							"</td></tr>"+
					"</table>");
		// Three-column variant without the subject row: a colon column separates labels from
		// values, and the compensation is prefixed with its label.
		jobInfo.setWebBody("<table style='font-size:"+Helper._FONT_SIZE+"; width:100%; direction:"+direct+";' cellpadding='0' cellspacing='2px'>"+
				((txtTel.getText().toString().trim().length()==0)?"":"<tr><td style='white-space: nowrap;' valign='top'>"+txtTelLabel.getText()+"</td>" +
						"<td width='15px'>:</td><td>"+TextUtils.htmlEncode(txtTel.getText().toString())+"</td></tr>")+
				((txtEmail.getText().toString().trim().length()==0)?"":"<tr><td style='white-space: nowrap;' valign='top'>"+txtEmailLabel.getText()+"</td>" +
						"<td width='15px'>:</td><td>"+TextUtils.htmlEncode(txtEmail.getText().toString())+"</td></tr>")+
				((txtWebsite.getText().toString().trim().length()==0)?"":"<tr><td  style='white-space: nowrap;' valign='top'>"+txtWebsiteLabel.getText()+"</td>" +
						"<td >:</td><td>"+TextUtils.htmlEncode(txtWebsite.getText().toString())+"</td></tr>")+
						"<tr><td style='white-space: nowrap;' valign='top'>"+txtAddressLabel.getText()+"</td>" +
								"<td valign='top'>:</td><td style='font-size:10px;'>"+TextUtils.htmlEncode(txtAddress.getText().toString())+"</td></tr>"+
						"<tr><td colspan='3' style='white-space: nowrap;'>"+
						"<font color='"+Helper.GREEN_COLOR+"'>"+txtCategory.getText()+" ("+txtEmplType.getText()+") </font>"+
						"<font color='"+Helper.BLUE_COLOR+"' style='float:"+otherDirect+";'> "+txtJobCompensationLabel.getText()+": "+TextUtils.htmlEncode(txtCompensation.getText().toString())+"</font>"+
						"</td></tr>"+
			   "</table>");	
		// Without a location only a new post is saved as pending and the job posting error is
		// shown; an existing pending post is left unchanged, and both cases return RESULT_CANCELED
		// with no ERROR extra.
		if(postLocation==null){
			if(ref_id.trim().length()==0){
				DBOperationJob db=new DBOperationJob(activity);
				db.addPendingJob(jobInfo);
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_ERROR_POST_JOB.toString());
				
			}
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		else
		{				
			AsyncAddJob addJob=new AsyncAddJob();
			addJob.execute(jobInfo);	
		}
	}
	/**
	 * Returns RESULT_OK with the "FINISH_OK" extra to the caller.
	 */
	private void returnPostOk() {
		Intent intent = new Intent();
		intent.putExtra("FINISH_OK","OK");
		setResult(RESULT_OK, intent);
		finish(); 
	}

	/**
	 * Returns RESULT_CANCELED with the error code in the "ERROR" extra; the code may be empty
	 * after a hash error.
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
	 * Only a "destroyed" marker is saved; none of the post fields are kept in the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) { 
		savedInstanceState.putInt("destroyed", 1);
	} 
	/**
	 * Any restore of saved state restarts the whole application instead of rebuilding this screen.
	 */
	@Override 
	protected void onRestoreInstanceState(Bundle savedInstanceState) { 
		super.onRestoreInstanceState(savedInstanceState); 
		Util.restartApplication(this);
	}
	/**
	 * Grid adapter over the outer thumbnails list; items and ids are the positions themselves, and
	 * the cell count comes from the outer count field.
	 */
	public class ImagePrevAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ImagePrevAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImagePrevHolder holder;
			// A cell is inflated only when there is no recycled view; its ImageView is cached in a
			// holder stored as the view's tag.
			if (convertView == null) {
				holder = new ImagePrevHolder();
				convertView = mInflater.inflate(R.layout.thumbnail_image, null);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.thumbImagePrev);

				// A drawable that came with the inflated layout has its bitmap recycled before the
				// cell is used.
				Drawable dx = holder.imageview.getDrawable();

				if (dx != null) {
					((BitmapDrawable) holder.imageview.getDrawable()).getBitmap()
							.recycle();
				}

				convertView.setTag(holder);
			} else {
				holder = (ImagePrevHolder) convertView.getTag();
			}
			// The ImageView id is set to the grid position, then the thumbnail at that position is
			// shown; position must stay below thumbnails.size().
			holder.imageview.setId(position);
			holder.imageview.setImageBitmap(thumbnails.get(position));
			return convertView;
		}
	}

	/**
	 * Holds the one ImageView of a grid cell so recycled cells skip findViewById.
	 */
	class ImagePrevHolder {
		ImageView imageview;
	}
}

/*
 * Shows the images attached to one post as a swipeable gallery. onCreate picks a portrait or
 * landscape layout and reads the post id, item category and starting index from the intent extras.
 * getPostImages then checks connectivity and the log parameters before it starts AsyncGetImages.
 * That task fetches the images over a SOAP call off the UI thread and decodes each Base64 photo,
 * and its onPostExecute adds one zoomable view per image to the ViewFlipper. Swipes and the two
 * arrow images move through the flipper via SwipeGestureDetector, which keeps the shared index in
 * step with the displayed child and its description.
 */
package com.zalreren.localevents.general;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.TouchImageView;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PostImageActivity extends Activity
{
	MyApplication appSession;
	Hashtable sizes;
	Activity activity = this;	
	ImageView imgGalleryLeft;
	ImageView imgGalleryRight;

	/**
	 * Position of the image currently shown. It is taken from the "key_index" extra, replaced by
	 * the server default when it is -1, and wrapped by moveLeft/moveRight to stay within 0 to
	 * childCount-1.
	 */
	int index = 0;
	String postId;
	String itemCategoryId; 
	private ViewFlipper gallery;
	/**
	 * mImages and mImagesDesc are parallel arrays filled in onPostExecute, one slot per fetched
	 * image in flipper-child order; the move methods read mImagesDesc[index] to update the
	 * caption.
	 */
	private Bitmap [] mImages;
	private String [] mImagesDesc;
	TextView imgDesc;
	LinearLayout imgDescLayout;

	/**
	 * A fling counts as a swipe only when it travels more than 120 pixels horizontally and its
	 * horizontal velocity exceeds 200 pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * The listener and the detector wrapping it are created with the activity; the flipper's touch
	 * listener and the arrow click listeners both go through this one instance.
	 */
	private SwipeGestureDetector swipeGestureDetector = new SwipeGestureDetector(this);
	private final GestureDetector detector = new GestureDetector(swipeGestureDetector);
	private Animation.AnimationListener mAnimationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		boolean isLandscape = false;

		// The landscape flag recorded here is passed to setFontSize, which skips the header sizing
		// in landscape.
		if (Util.getScreenOrientation(PostImageActivity.this) == Configuration.ORIENTATION_PORTRAIT)
		{
			setContentView(R.layout.activity_view_post_images);
		}
		else
		{
			setContentView(R.layout.activity_view_post_images_landscape);
			isLandscape = true;
		}

		activity = this;
		appSession = (MyApplication) getApplication();
		sizes = appSession.getFontSizes();	
		
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		Util.checkAppLanguage(PostImageActivity.this, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));

		imgDesc = (TextView)findViewById(R.id.imgDesc);
		imgDescLayout = (LinearLayout)findViewById(R.id.imgDescLayout);
		imgGalleryLeft = (ImageView) findViewById(R.id.imgGalleryStart);
		imgGalleryRight = (ImageView) findViewById(R.id.imgGalleryRight);

		RelativeLayout layoutCircleClose = (RelativeLayout)findViewById(R.id.layoutCircleClose);
		layoutCircleClose.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				PostImageActivity.this.finish();
				Util.animPage(PostImageActivity.this.activity);
			}
		});		

		// Without extras, postId and itemCategoryId stay null and index stays 0, and the images
		// are still requested.
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			postId = extras.get("key_ref_id").toString();
			itemCategoryId = extras.get("key_item_category_id").toString();			
			// The extra is parsed from its string form, so a non-numeric value throws
			// NumberFormatException here.
			index = Integer.parseInt(extras.get("key_index").toString());
		}
		
		getPostImages();
		setFontSize(isLandscape);
	}

	/**
	 * Sizes are taken from the application's shared font table as dip values; the header is
	 * resized only in portrait, and the description text in both orientations.
	 */
	private void setFontSize(boolean isLandscape)
	{
		TextView imagesHeader = (TextView)findViewById(R.id.imagesHeader);
		TextView imgDesc = (TextView)findViewById(R.id.imgDesc);

		if (!isLandscape) {
			imagesHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.page_header));
		}

		imgDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
	}

	private void getPostImages()
	{
		boolean isNetAvail = Util.isNetworkAvailable(activity);
		boolean isInternetAvail = Util.isInternetAvailable();

		// Both checks must pass before fetching; when both fail, only the no-internet error is
		// reported, because that branch is tested first.
		if (isNetAvail && isInternetAvail)
		{
			//Call Helper for logging
			String[] allParams = Helper.setLogParameters(PostImageActivity.this.activity, null);

			// An empty parameter array is reported as location disabled; otherwise doInBackground
			// reads entries 0 to 13 of it.
			if (allParams.length < 1)
			{
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			}
			else
			{
				AsyncGetImages getImages = new AsyncGetImages();
				getImages.execute(allParams);
			}
		}
		else
		{
			if (!isInternetAvail) {
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
			}
			else if (!isNetAvail) {
				// Reached only when the internet check passed but the network check failed, and
				// reported as location disabled.
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// On a finger-up while a view has focus, the soft keyboard is hidden and focus cleared,
		// unless the tap fell inside the focused view or focus moved to another EditText.
		boolean dispatchTouchEvent = false;

		if (ev.getAction() == MotionEvent.ACTION_UP) 
		{
			final View view = getCurrentFocus();
			if (view != null) 
			{
				// The event is dispatched before the checks so a tapped field can take focus
				// first; the result of that dispatch is what every branch returns.
				dispatchTouchEvent = super.dispatchTouchEvent(ev);

				/*
				 * getCurrentFocus() may return null after dispatching,
				 * so fall back to the originally focused view.
				 */
				final View viewTmp = getCurrentFocus();
				final View viewNew = viewTmp != null ? viewTmp : view;

				if (viewNew.equals(view)) 
				{
					final Rect rect = new Rect();
					final int[] coordinates = new int[2];
					view.getLocationInWindow(coordinates);
					// The focused view's bounds in window coordinates, compared with the event
					// position to tell a tap on the field itself from a tap elsewhere.
					rect.set(coordinates[0], coordinates[1], coordinates[0] + view.getWidth(), coordinates[1] + view.getHeight());
					final int x = (int) ev.getX();
					final int y = (int) ev.getY();
					if (rect.contains(x, y)) return dispatchTouchEvent;
				} 
				else if (viewNew instanceof EditText) return dispatchTouchEvent;

				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(viewNew.getWindowToken(), 0);
				viewNew.clearFocus();
				return dispatchTouchEvent;
			}
		}

		dispatchTouchEvent = super.dispatchTouchEvent(ev);
		return dispatchTouchEvent;
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();
		// Hides any keyboard left open when the activity comes back from being stopped.
		Util.hideSoftKeyboard(this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putInt("destroyed", 1);

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
	}


	/**
	 * Turns horizontal flings into gallery moves; the same moveLeft/moveRight are called by the
	 * arrow images. Both need onPostExecute to have set gallery and mImagesDesc with at least one
	 * image.
	 */
	class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener 
	{
		Context context;

		public SwipeGestureDetector(Context context) 
		{
			this.context = context;
		}

		@Override
		@SuppressLint("NewApi")
		public boolean onSingleTapConfirmed(MotionEvent e) 
		{
			return super.onSingleTapConfirmed(e);		

		}
		
		/**
		 * Shows the previous child and decrements index with wraparound. With 3 images, index 0
		 * becomes -1 and then 2, matching the flipper's own wrap from first to last child.
		 */
		public void moveRight()		
		{
			gallery.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.right_in));    
			gallery.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.right_out));  

			gallery.showPrevious();
			
			index--;
			if (index < 0)
				index = gallery.getChildCount() - 1;

			// The caption panel is shown only when the trimmed description is non-empty, otherwise
			// it is removed from the layout.
			if (mImagesDesc[index].trim().length() > 0)
			{
				imgDescLayout.setVisibility(View.VISIBLE);
				imgDesc.setText(mImagesDesc[index].trim());				
			}
			else
			{
				imgDescLayout.setVisibility(View.GONE);	
			}
		}
		
		/**
		 * Shows the next child and increments index with wraparound. With 3 images, index 2
		 * becomes 3 and then 0.
		 */
		public void moveLeft()		
		{
			gallery.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_in));    
			gallery.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_out));  

			gallery.showNext();
			
			index++;
			if (index > gallery.getChildCount() - 1)
				index = 0;

			if (mImagesDesc[index].trim().length() > 0)
			{
				imgDescLayout.setVisibility(View.VISIBLE);
				imgDesc.setText(mImagesDesc[index].trim());				
			}
			else
			{
				imgDescLayout.setVisibility(View.GONE);	
			}
		}

		/**
		 * e1 is where the fling began and e2 where it ended. A start at x=400 and an end at x=250
		 * gives 150 > 120, which is a right-to-left swipe, so moveLeft shows the next image. Any
		 * exception is swallowed and the fling reported unhandled.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
		{
			Util.hideSoftKeyboard(activity);

			try 
			{
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE	&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
				{
					moveLeft();
					return true;
				}

				// left to right swipe
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE	&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
				{
					moveRight();
					return true;
				}

			} 
			catch (Exception e) 
			{
			}
			return false;
		}	
	}

	/**
	 * One item from the server: its description text and the raw image bytes decoded from Base64.
	 */
	private class PostImage
	{
		public String postDescription = "";	
		public byte[] postImage = null;	
	}

	/**
	 * onPreExecute swaps the content for the wait layout, doInBackground returns the fetched
	 * items, and onPostExecute restores the content and builds the gallery. The two layouts are
	 * looked up when the task is constructed in getPostImages.
	 */
	private class AsyncGetImages extends AsyncTask<String, Integer, List<PostImage>>
	{	
		RelativeLayout mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout); 		
		RelativeLayout waitLayout = (RelativeLayout) findViewById(R.id.waitLayout); 

		/**
		 * Written in doInBackground from the response and read in onPostExecute when index is -1;
		 * AsyncTask runs the two in that order.
		 */
		int DefaultImageIndex = 0;

		public AsyncGetImages() 
		{
			super();
		}	

		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}	

		@Override
		protected void	onPostExecute(List<PostImage> post)
		{				
			mainContentLayout.setVisibility(View.VISIBLE);
			waitLayout.setVisibility(View.GONE);	

			// An empty list leaves the flipper empty and the arrow listeners unset, with only the
			// content layout made visible.
			if (post.size() > 0)
			{
				gallery = (ViewFlipper)findViewById(R.id.imgGallery);	
				mImages = new Bitmap [post.size()];
				mImagesDesc = new String [post.size()];

				for (int i=0;i<post.size();i++)
				{										
					mImagesDesc [i] = post.get(i).postDescription;
					
					mImages [i] = BitmapFactory.decodeByteArray(post.get(i).postImage, 0, post.get(i).postImage.length);					
					
					TouchImageView imageView = new TouchImageView(activity);

					Display display = getWindowManager().getDefaultDisplay(); 

					// Each holder is 95% of the display width, with a height that keeps the
					// bitmap's aspect ratio. For example, a 1080 px display gives 1026, and an
					// 800x600 image gives 1026*600/800 = 769 after integer division. Multiplying
					// before dividing keeps that precision.
					int imgHolderWidth = (int)(display.getWidth() * 0.95);					
					int imgHolderHeight = (imgHolderWidth * mImages[i].getHeight() / mImages[i].getWidth());					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgHolderWidth, imgHolderHeight);				        
					params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
					params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
					
					imageView.setLayoutParams(params);		
					imageView.setImageBitmap(mImages [i]);	
					// The tag holds the bitmap size as "width;height", for example "800;600".
					imageView.setTag(mImages [i].getWidth() + ";" + mImages [i].getHeight());						

					// Each image sits in a full-size RelativeLayout so its centering rules are
					// applied against the whole page.
					RelativeLayout galleryImageLayout = new RelativeLayout(activity);
					galleryImageLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					galleryImageLayout.addView(imageView);

					gallery.addView(galleryImageLayout);

				}			 

				gallery.setOnTouchListener(new View.OnTouchListener() 
				{
					@Override
					public boolean onTouch(View view, MotionEvent event) 
					{
						// Every touch on the flipper passes through the gesture detector, which is
						// how flings on the images reach onFling.
						return !detector.onTouchEvent(event); 
					}
				});		
				
				// -1 asks for the image the server marked as default.
				if (index == -1)
					index = DefaultImageIndex;
				
				// Steps the flipper forward index times from its first child so the displayed
				// image matches index; index 2, for example, means two showNext calls.
				for (int i = 0; i < index; i++)
				{
					gallery.showNext(); 
				}
					
				if (mImagesDesc[index].trim().length() > 0)
				{
					imgDescLayout.setVisibility(View.VISIBLE);
					imgDesc.setText(mImagesDesc[index].trim());				
				}
				else
				{
					imgDescLayout.setVisibility(View.GONE);	
				}
				
				imgGalleryLeft.setOnClickListener(new View.OnClickListener() 
				{					
					@Override
					public void onClick(View v) 
					{
						swipeGestureDetector.moveLeft();
					}
				});
				
				imgGalleryRight.setOnClickListener(new View.OnClickListener() 
				{					
					@Override
					public void onClick(View v) 
					{
						swipeGestureDetector.moveRight();
					}
				});
				
				// With a single image there is nothing to move to, so both arrows are hidden.
				if (post.size() == 1)
				{
					imgGalleryLeft.setVisibility(View.GONE);
					imgGalleryRight.setVisibility(View.GONE);
				}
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

		@Override
		protected List<PostImage> doInBackground(String... p) 
		{		
			// Starts empty and is returned empty on any failure, which onPostExecute treats as
			// nothing to show.
			List<PostImage> items = new ArrayList<PostImage>();	

			SoapCall call = new SoapCall("getPostImages", Helper.URL_GENERAL, PostImageActivity.this.activity.getBaseContext());
			SoapObject request = call.GetSoapObject();	

			// pHash is an HMAC-MD5 under the session key over email, guid and the last server
			// timestamp; when not logged in, blank strings take the place of email and guid.
			if (appSession.isLoggedIn()) {
				request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[] {appSession.getUser_2().getEmail(), appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));	
			} else {
				request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[] {"", "", appSession.getHashTimeStamp()})));	
			}	
			request.addProperty("pUsername", appSession.getUser_2().getEmail());	
			request.addProperty("pGuid", appSession.getUser_2().getGuid());
			request.addProperty("pRefID", postId);
			request.addProperty("pItemCategoryID", itemCategoryId);
			// Log parameters arrive in a fixed order from Helper.setLogParameters: the machine key
			// first, then the location fields, with latitude and longitude at 11 and 12.
			request.addProperty("pMachineKey", p[0]);
			request.addProperty("pLogCountry", p[1]);
			request.addProperty("pLogProvince", p[2]);
			request.addProperty("pLogCity", p[3]);
			request.addProperty("pLogSubLocality", p[4]);
			request.addProperty("pLogFeatureName", p[5]);
			request.addProperty("pLogPremises", p[6]);
			request.addProperty("pLogSubAdminArea", p[7]);
			request.addProperty("pLogThoroughfare", p[8]);
			request.addProperty("pLogSubThoroughfare", p[9]);
			request.addProperty("pLogPostalCode", p[10]);	
			request.addProperty("pLogLat", p[11]);	
			request.addProperty("pLogLng", p[12]);
			request.addProperty("pLogCountryCode", p[13]);			

			SoapCall.SoapResponse result = call.InvokeMethod(request);

			// On a null response, the error is stored locally only when the network was reachable.
			// A hash error carries the server's timestamp, which is kept so the next pHash is
			// built with it.
			if (result.response == null)
			{	
				if (result.isNetworkAvailable) {
					DBOperationAppError dbError = new DBOperationAppError(activity);
					dbError.addError("PostImageActivity - AsyncGetImages[doInBackground]", result.error, p[11], p[12]);
				}
				if (result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					String timeStamp = Helper.getTimeStampFromError(result.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - AsyncGetImages]", timeStamp);
				}
			}
			else
			{
				if (result.response instanceof SoapObject)
				{				
					SoapObject soapResult = (SoapObject) result.response;

					// A successful response also refreshes the timestamp used for the next hashed
					// request.
					String timeStamp = soapResult.getPropertyAsString("TimeStamp");
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [AsyncGetImages]", timeStamp);

					DefaultImageIndex = Integer.parseInt(soapResult.getPropertyAsString("DefaultImageIndex"));					
					
					SoapObject soapItemsResult = (SoapObject) soapResult.getProperty("itemsList");

					// Items whose fields are missing or fail to Base64-decode are skipped, so the
					// returned list can be shorter than the server's list.
					for (int i = 0; i < soapItemsResult.getPropertyCount(); i++) 
					{ 
						SoapObject pii = (SoapObject) soapItemsResult.getProperty(i);					
						PostImage item;
						try 
						{
							item = new PostImage();					
							item.postDescription = pii.getPropertyAsString("DESCRIPTION");
							item.postImage = Base64.decode(pii.getPropertyAsString("PHOTO"), Base64.NO_WRAP);
							items.add(item);					
						} 
						catch (Exception ex) 
						{
							ex.getMessage();
						}
					}	
				}
			}

			return items;
		}
	}	
}

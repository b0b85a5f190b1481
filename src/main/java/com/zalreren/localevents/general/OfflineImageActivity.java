/*
 * Shows a full-screen, swipeable gallery of images stored offline. onCreate reads a category id, a
 * starting index and a list of post ids from a nested "imageBundle" extra, and closes at once if
 * any of them is missing or malformed. getPostImages then decodes each wishlist item's Base64
 * image, wraps it in a centred TouchImageView, adds it to a ViewFlipper and steps forward to the
 * starting index. The inner SwipeGestureDetector handles both flings and the arrow buttons, and
 * keeps the shared index field in step with the flipper so the description strip matches the shown
 * image. Touches that end outside the focused view hide the soft keyboard.
 */
package com.zalreren.localevents.general;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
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
import com.zalreren.localevents.DB.DBOperationOfflineWishlist;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.TouchImageView;
import com.zalreren.localevents.classes.WishlistItem;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Handles view of full size image gallery
 */
public class OfflineImageActivity extends Activity {
	
	/**
	 * The inner listener and click handlers use this as the context for animations and keyboard
	 * helpers.
	 */
	Activity activity= this;
	//MyApplication struct
	MyApplication appSession;

	/**
	 * Minimum horizontal travel in pixels between the down and up events of a fling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	/**
	 * Compared with the absolute onFling velocityX, which GestureDetector reports in pixels per
	 * second.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Parallel to postIds and to the flipper's children, so one index addresses all three.
	 */
	private Bitmap[] mImages;
	private String[] mImagesDesc;
		
	private Animation.AnimationListener mAnimationListener;
	
	private ViewFlipper gallery;
	/**
	 * Field initialisers run before onCreate. The same listener instance serves the detector and
	 * the arrow buttons, so both paths move index the same way.
	 */
	private SwipeGestureDetector swipeGestureDetector = new SwipeGestureDetector(this);
    private final GestureDetector detector = new GestureDetector(swipeGestureDetector);
	
	String itemCategoryId;
	ArrayList<String> postIds;
	
	/**
	 * Position of the flipper child on screen. A caller value of -1 is treated as 0.
	 */
	int index=0;

	TextView imgDesc;
	
	LinearLayout imgDescLayout;
	ImageView imgGalleryLeft,imgGalleryRight;
	
	/**
	 * Keyed by FontSizes.names, with Integer dip sizes as values, as the casts in setFontSize
	 * require.
	 */
	Hashtable sizes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		//get view
		setContentView(R.layout.activity_view_offline_images);
		activity = this;
		appSession=(MyApplication)getApplication();
		sizes=appSession.getFontSizes();
		
		String langname;
		//Set the language shared preference
		DBOperationSettingNameValue setVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		// Reads the stored language setting and applies it through Util.checkAppLanguage.
		langname=setVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
		Util.checkAppLanguage(this,langname);


		imgDesc=(TextView)findViewById(R.id.imgDesc);
		imgDescLayout=(LinearLayout)findViewById(R.id.imgDescLayout);		
		imgGalleryLeft=(ImageView)findViewById(R.id.imgGalleryStart);
		imgGalleryRight=(ImageView)findViewById(R.id.imgGalleryRight);

		RelativeLayout layoutCircleClose = (RelativeLayout)findViewById(R.id.layoutCircleClose);
		//Close the activity and animate the transition
		layoutCircleClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes first, then runs the page transition animation.
				finish(); Util.animPage(activity);
			}
		});
		
	    Bundle extras = getIntent().getExtras();
	    // Without the nested bundle there are no post ids to load, so the activity closes before
	    // getPostImages runs.
	    if (extras != null && extras.get("imageBundle")!=null) {
	        try{
	        	Bundle bundle= (Bundle)extras.get("imageBundle");
	        	itemCategoryId = bundle.get("key_item_category_id").toString();
	        	// A missing key or a non-numeric value throws here, and the catch closes the
	        	// activity.
	        	index=Integer.parseInt(bundle.get("key_index").toString());
	        	postIds=bundle.getStringArrayList("key_ref_id");
	        }catch(Exception ex){
	        	finish();
	        	return;
	        }
		}else{
			finish();
			return;
		}
		getPostImages();
		
		setFontSize();
	}

	private void setFontSize(){
		TextView imagesHeader = (TextView)findViewById(R.id.imagesHeader);
		TextView imgDesc = (TextView)findViewById(R.id.imgDesc);
		
		imagesHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.page_header));
		imgDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text_larger));
		
	}

	
	//Gets the images and adds it to the view flipper
	private void getPostImages(){
		 gallery=(ViewFlipper)findViewById(R.id.imgGallery);
	
		 mImages= new Bitmap[postIds.size()];	      
		 mImagesDesc= new String[postIds.size()];
		 
		 // Only the Wishlist category fills the flipper and the arrays.
		 if(Integer.parseInt(itemCategoryId)==MyEnums.ItemCategoy.Wishlist.getValue()){
			 
			DBOperationOfflineWishlist dbOW = new DBOperationOfflineWishlist(this);
			WishlistItem item = null;
			
			//for each post ref, add the image to the holder
			 for(int i=0;i<postIds.size();i++){
				 //Get the current post
				 item = dbOW.getWishlist(Integer.parseInt(postIds.get(i)));
				 
				//Retrieving image from database and converting it to proper format
			        mImagesDesc[i]= "";
		    		// The image is stored as unwrapped Base64 text and is decoded to bytes, then
		    		// to a Bitmap.
		    		byte[] outImage=Base64.decode(item.getImage(),Base64.NO_WRAP);
			        mImages[i]= BitmapFactory.decodeByteArray(outImage, 0, outImage.length);

			        //get display width and scale the image height to it
			        TouchImageView imgGallery = new TouchImageView(activity);		        
			        Display display = getWindowManager().getDefaultDisplay(); 
			    	// The holder takes 95% of the display width and keeps the image's aspect
			    	// ratio. For example, a 1080 px display gives 1026, and an 800x600 bitmap
			    	// gives 600*1026/800 = 769 after integer division.
			    	int imgHolderWidth = (int) (display.getWidth() * 0.95);
			    	int imgHolderHeight = mImages[i].getHeight() * imgHolderWidth / mImages[i].getWidth();
			    	
			    	// Centres the image on both axes inside its wrapper layout.
			    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( (imgHolderWidth),  imgHolderHeight);params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			        
			        imgGallery.setLayoutParams(params);
			        imgGallery.setImageBitmap(mImages[i]);
			        // The tag records the bitmap's own size as "width;height", for example
			        // "800;600".
			        imgGallery.setTag(mImages[i].getWidth() + ";" + mImages[i].getHeight());

			        //Add the image to the view flipper
			        RelativeLayout addRelativeLayout = new RelativeLayout(activity);			        
			        // Each image gets a full-size RelativeLayout wrapper so the centring rules
			        // have a parent to act on.
			        addRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
			        addRelativeLayout.addView(imgGallery);
			        
			        gallery.addView(addRelativeLayout);
			 }
			 
		 }

	     //alter onTouch event
	     gallery.setOnTouchListener(new View.OnTouchListener(){
		     @Override
		     public boolean onTouch(View v, MotionEvent me){
		    	 // The result is inverted. The listener returns false after the detector reports a
		    	 // handled event and true, consuming the touch, otherwise.
		    	 if(detector.onTouchEvent(me))
		    	 {
		    	 // swipe duly detected
		    	 return false;
		    	 }
		    	 else
		    	 {
		    	 // swipe not detected
		    	 return true;
		    	 }
		     }
		 });
	     
			if (index==-1)
				index=0;

			// Advances from the first child until the flipper matches index. For example, index 2
			// takes two showNext calls.
			for(int i=0; i<index; i++){
				gallery.showNext();
			}

			// The strip is shown only when the trimmed description is non-empty.
			if (mImagesDesc[index].trim().length()>0){
				imgDescLayout.setVisibility(View.VISIBLE);
				imgDesc.setText(mImagesDesc[index].trim());
			}else{
				imgDescLayout.setVisibility(View.GONE);				
			}
			
		 //Image gallery navigation
	    	imgGalleryLeft.setOnClickListener(new View.OnClickListener() {

	    	    @Override
	    	    public void onClick(View v) {
	    	    	// The left arrow shows the next image, the same as a right-to-left swipe.
	    	    	swipeGestureDetector.moveLeft();
	    	    }
	    	});

	    	imgGalleryRight.setOnClickListener(new View.OnClickListener() {

	    	    @Override
	    	    public void onClick(View v) {
	    	    	swipeGestureDetector.moveRight();

	    	    }
	    	});


	    	// With a single image the arrows are hidden.
	    	if (postIds.size()==1){
	    		imgGalleryLeft.setVisibility(View.GONE);
	    		imgGalleryRight.setVisibility(View.GONE);
	    	}
	}
	
	
	//Swipe gesture detector
	class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
		//for context
		Context context;
		public SwipeGestureDetector(Context c) {
			this.context = c;			
		}

		@SuppressLint("NewApi")
		@Override
      public boolean onSingleTapConfirmed(MotionEvent e) {        
            return super.onSingleTapConfirmed(e);
      }
		
		/**
		 * Shows the previous child and decrements index, wrapping to the last child as ViewFlipper
		 * itself does. With 3 images, index 0 becomes -1, then 2.
		 */
		public void moveRight(){
			gallery.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.right_in));
			gallery.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.right_out));
			gallery.showPrevious();
			index--;
			if (index<0)
				index=gallery.getChildCount()-1;
			
			if (mImagesDesc[index].trim().length()>0){
				imgDescLayout.setVisibility(View.VISIBLE);
				imgDesc.setText(mImagesDesc[index].trim());
			}else{
				imgDescLayout.setVisibility(View.GONE);				
			}

		}
		
		/**
		 * Shows the next child and increments index, wrapping to 0. With 3 images, index 2 becomes
		 * 3, then 0.
		 */
		public void moveLeft(){
			gallery.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_in));
			gallery.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_out));
			gallery.showNext();
			index++;
			if (index>gallery.getChildCount()-1)
				index=0;
			
			if (mImagesDesc[index].trim().length()>0){
				imgDescLayout.setVisibility(View.VISIBLE);
				imgDesc.setText(mImagesDesc[index].trim());
			}else{
				imgDescLayout.setVisibility(View.GONE);				
			}
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
	    	// The keyboard is hidden on every fling, whether or not it moves the gallery.
	    	Util.hideSoftKeyboard(activity);
	    	
			try {
				// The finger moved left by more than the threshold. For example, a start x of 500
				// and an end x of 300 gives 200 > 120, and with velocityX -250 (|−250| > 200) it
				// moves to the next image.
				if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                // right to left swipe
					moveLeft();
					result = true;
	            }else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					moveRight();
					result = true;
				}
			} catch (Exception e) {
			}
			// True only when one of the two swipe branches ran.
			return result;
		}
	}


		    
    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
	    // When the finger lifts over a focused view, the event is dispatched first, and focus
	    // before and after is then compared.
	    if ( ev.getAction() == MotionEvent.ACTION_UP ) {
	        View v = getCurrentFocus();
	        if ( v != null ) {
	            boolean ret = super.dispatchTouchEvent( ev );
	            View w = getCurrentFocus();
	            if ( w == null ) w = v;
	            // Focus did not move. If the touch landed outside the view's window bounds, the
	            // keyboard is hidden and focus cleared.
	            if ( w.equals( v ) ) {
	                Rect outRect = new Rect();
	                int[] loc = new int[2];
	                v.getLocationInWindow( loc );
	                outRect.set( loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight() );
	                if ( ! outRect.contains( (int)ev.getX(), (int)ev.getY() ) ) {
	                    InputMethodManager within = (InputMethodManager)
	            		getSystemService( INPUT_METHOD_SERVICE );
	                    within.hideSoftInputFromWindow( w.getWindowToken(), 0 );
	                    w.clearFocus();
	                }
	            } else {
	                // Focus moved to another view. The keyboard is dismissed unless that view is
	                // an EditText.
	                if ( w instanceof EditText ) {
	                	// focus moved to an edit text, keep the keyboard
	                } else {
	                    InputMethodManager outside = (InputMethodManager)
	            		getSystemService( INPUT_METHOD_SERVICE );
	                    outside.hideSoftInputFromWindow( w.getWindowToken(), 0 );
	                    w.clearFocus();
	                }
	            }
	            // Returns the result of the single super dispatch above, so the event is not
	            // dispatched twice.
	            return ret;
	        }
	    }
	    return super.dispatchTouchEvent( ev );
	}

    @Override 
    protected void onRestart() {
    	super.onRestart();
    	// Hides any keyboard left open when the activity comes back to the foreground.
    	Util.hideSoftKeyboard(this);
    }
    

@Override
public void onSaveInstanceState(Bundle savedInstanceState) {

  // Save UI state changes to the savedInstanceState.
  // This bundle will be passed to onCreate if the process is
  // killed and restarted.
  savedInstanceState.putInt("destroyed", 1);

  super.onSaveInstanceState(savedInstanceState);
}

@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	// Any restore of saved state restarts the application through Util instead of rebuilding the
	// gallery.
	Util.restartApplication(this);
  }
}

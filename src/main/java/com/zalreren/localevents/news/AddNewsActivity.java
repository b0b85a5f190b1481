/*
 * Screen for composing a news post with a subject, a body, a category, a language, an address with
 * coordinates and pictures, which it checks and then passes in one Bundle to
 * AddNewsConfirmActivity. onCreate either reloads a pending post from DBOperationNews, when the
 * launching intent has key_pending_post_id, or starts fresh and resolves the device location to an
 * address through GoogleMapAPICall. Pictures are held in three index-aligned lists
 * (PicsPathOrigin, PicsDesc, thumbnails), and count mirrors their size for the thumbnail grid.
 * Each child screen (camera, gallery, map, list picker, image editor, confirm) is started for a
 * result, and onActivityResult routes its reply by request code. Picking a language re-applies the
 * app locale, and setAppLanguage then reloads every label, sets the layout directions and
 * re-attaches the click listeners.
 */
package com.zalreren.localevents.news;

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
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import android.widget.Toast;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationNews;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.GoogleMapAPICall;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.News;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.controls.AddressMenuFragment;
import com.zalreren.localevents.controls.AddressMenuFragment.addressType;
import com.zalreren.localevents.controls.EditTextMultiLineFragment;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.general.EditPostImageActivity;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.map.MapActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class AddNewsActivity extends Activity implements
		AddressMenuFragment.IAddressMenuAction,EditTextMultiLineFragment.IEditText  {

	Uri picUri = null;
	MyApplication appSession;
	Button ddlNewsCategory;
	Button ddlNewsLanguage;
	Activity activity;
	ImageView imgMap;
	TextView txtPostAddress;
	ImageView imgBigView;
	RelativeLayout layoutViewImage;
	RelativeLayout layoutImages;
	View lineImage1;
	GridView imgPostGrid;
	
	ImageView takePic;
	ImageView picGallery;
	
	TextView txtAddJobHeader;
	TextView txtImgCamera;
	TextView txtImgGallery;
	TextView txtImgEdit;
	TextView txtImgDelete;
	/**
	 * Index of the picture shown in imgBigView. 1000 means no picture is shown: deletePicture then
	 * removes nothing and hides the gallery.
	 */
	int mainImageViewIndex=1000;
	String filename;
	private ImagePrevAdapter imagePrevAdapter;
	private ArrayList<String> PicsPathOrigin;
	private ArrayList<String> PicsDesc;
	private ArrayList<Bitmap> thumbnails;
    Button deletePic;
    Button editPic;
    TextView txtAddressHeader;
    TextView txtErrorAddress;
    LocationFinder postLocation;
    /**
     * Picture count that ImagePrevAdapter reports to the grid. It is set by onCreate and AddImages
     * and decremented by deletePicture, and the edit result handler reads it to know how many
     * descriptions to rebuild.
     */
    int count =0;
    /**
     * Index of the picture marked as main. It is sent to the confirm screen and to the image
     * editor, and deletePicture shifts it when an earlier picture is removed.
     */
    int mainImageIndex = 0;
    /**
     * Pending post id as a string. It stays "" for a new post and is forwarded to the confirm
     * screen.
     */
    String ref_id="";
    
    String selected_category = "";
    String selected_language = "";
    /**
     * Position in the parallel language arrays. -1 means no language matched, and setAppLanguage
     * then falls back to the stored user's language code.
     */
    int selected_language_pos =-1;
    /**
     * Starts at 0 to match the first news_category label that onCreate puts on the button, while
     * selected_category stays "" until the user picks one.
     */
    int selected_category_pos =0;
    int _ADDRESS_PROFILE_SELECT =0;
    String post_counter;
    /**
     * Maps FontSizes.names keys to dip sizes. setFontSize casts each value to Integer.
     */
    Hashtable sizes;
	TextView txtFindMap;
	
	
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState); 
       setContentView(R.layout.activity_add_news);
       activity = this;
       appSession = (MyApplication)getApplication();  
     
       
       sizes = appSession.getFontSizes();
	   ddlNewsCategory  = (Button)findViewById(R.id.ddlNewsCategory);
	   ddlNewsLanguage = (Button)findViewById(R.id.ddlNewsLanguage);
	   txtAddressHeader = (TextView)findViewById(R.id.txtAddressHeader);
	   txtErrorAddress = (TextView)findViewById(R.id.txtErrorAddress);
	   txtFindMap = (TextView)findViewById(R.id.txtFindMap);
	   txtAddJobHeader=(TextView) findViewById(R.id.txtAddJobHeader);
	   txtImgCamera=(TextView) findViewById(R.id.txtImgCamera);
	   txtImgGallery=(TextView) findViewById(R.id.txtImgGallery);
	   txtImgEdit=(TextView) findViewById(R.id.txtImgEdit);
	   txtImgDelete=(TextView) findViewById(R.id.txtImgDelete);

       // The lists must exist before the pending-post branch below fills them.
       thumbnails = new ArrayList<Bitmap>(); 
       PicsPathOrigin = new ArrayList<String>();
       PicsDesc = new ArrayList<String>();

       // The button shows the first category, but selected_category is still "", so IsValid
       // reports a missing category until one is chosen from the list.
       ddlNewsCategory.setText(getResources().getStringArray(R.array.news_category)[0]);
       ddlNewsLanguage.setText(getResources().getString(R.string.select_language));
	   editNewsSubject = (Button)findViewById(R.id.editNewsSubject);
	   editNewsBody = (Button)findViewById(R.id.editNewsBody);
	   // Request type 1 tells EditTextDialogCallBack to write the edited text back into the
	   // subject button. Type 2, used below, sends it to the body.
	   editNewsSubject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.openEditTextFragment(activity,1,false,false,activity.getResources().getString(R.string.subject)
						                      ,editNewsSubject.getText().toString(), News._MAXLENTGH_SUBJECT);
			}
		});
	   editNewsBody.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View view) {
			Util.openEditTextFragment(activity,2,true,false,activity.getResources().getString(R.string.news_content_hint),
					editNewsBody.getText().toString(), News._MAXLENTGH_BODY);
		}
	   });
	   
	   String lang_code = Locale.getDefault().getLanguage();
	   
	   // languages_code, languages_index and languages are parallel arrays. If the device language
	   // equals entry 3 of languages_code, selected_language becomes languages_index[3] and the
	   // button shows languages[3].
	   int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_code),lang_code);
	   
	   if(pos >=0){
		   selected_language_pos = pos;
		   selected_language = getResources().getStringArray(R.array.languages_index)[pos];
		   ddlNewsLanguage.setText(getResources().getStringArray(R.array.languages)[pos]);
	   }
	   
	   // A missing match (-1) and a match on the first entry (0) both take the locale from the
	   // current resource configuration. Only a later position applies the matched code.
	   if(pos <=0){
		  Locale locale = activity.getResources().getConfiguration().locale;
	      appSession.setLangDirection(Util.setAppLanguage(activity,locale.getLanguage()));
	   }else{
	      appSession.setLangDirection(Util.setAppLanguage(activity,getResources().getStringArray(R.array.languages_code)[pos]));
	   }

	   setListOnClick();
	  	   	  
	   txtPostAddress = (TextView)findViewById(R.id.txtPostAddress);
	   
	   // This must run before any setImageGalley call, because that method uses editPic and
	   // deletePic, which are assigned here.
	   SetOnclickListeners();

       lineImage1 = findViewById(R.id.lineImage1);
       imgPostGrid = (GridView) findViewById(R.id.imgPostGrid);
       imgBigView = (ImageView) findViewById(R.id.imgBigView);
       layoutImages = (RelativeLayout) findViewById(R.id.layoutImages);
       layoutViewImage = (RelativeLayout) findViewById(R.id.layoutViewImage);

		Bundle extra = getIntent().getExtras();
		if (extra != null && extra.get("key_pending_post_id") != null) {

			// WaitActivity covers the screen under request 10 while the pending post loads.
			// finishActivity(10) below closes it whether loading succeeded or failed.
			Intent loadPage = new Intent(this, WaitActivity.class);
			startActivityForResult(loadPage, 10);
			Util.animPage(activity);

			try {
		    
				ref_id = extra.getString("key_pending_post_id");
				DBOperationNews newsDB = new DBOperationNews(this);
				// A ref_id that is not a number throws NumberFormatException, which lands in the
				// catch below.
				News pNews = newsDB.getPendingNews(Integer.parseInt(ref_id));

				selected_language = "" + pNews.getLanguageID();
				// The stored language id is turned back into a position so that setAppLanguage and
				// the language label can index the parallel arrays.
				selected_language_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_index),selected_language);
				setAppLanguage();
				
				post_counter=pNews.getPostCounter();
				editNewsSubject.setText(pNews.getSubject());
				editNewsBody.setText(pNews.getBody());
				
				ddlNewsLanguage.setText(getResources().getStringArray(R.array.languages)[selected_language_pos]);
				postLocation = new LocationFinder(this);
				
				// A latitude and longitude of -1 together mean the saved post has no location. The
				// user is warned, and the address is resolved from the current device position.
				if(pNews.getNewslocation().getLatitude() == -1 && pNews.getNewslocation().getLongitude() == -1){
					
					showMessageDialog("", getResources().getString(R.string.address_check), MessageFragment.IconType.Orange);
					GoogleMapAPICall googleAPI = new GoogleMapAPICall(this,postLocation.getLocationInfo());
					googleAPI.setTxtAddress(txtPostAddress);
					googleAPI.getAddressByLocation(true, false);
					
				}else{
					postLocation.setNewPosition(pNews.getNewslocation().getLatitude(),pNews.getNewslocation().getLongitude());
					GoogleMapAPICall googleAPI = new GoogleMapAPICall(this,postLocation.getLocationInfo());
					googleAPI.setTxtAddress(txtPostAddress);
					googleAPI.getAddressByLocation(true, false);
				}
				
				// An address the user confirmed takes priority over the single-line
				// reverse-geocoded address.
				if(pNews.getNewslocation().getUserConfirmedAddress().trim().length() >0){
					 txtPostAddress.setText(pNews.getNewslocation().getUserConfirmedAddress().trim());
			     }else{
					 txtPostAddress.setText(postLocation.getLocationInfo().getAddressSingleLine());
				 }
				
				selected_category_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.news_category_index), ""+pNews.getCategoryID());
				selected_category = getResources().getStringArray(R.array.news_category)[selected_category_pos];
				ddlNewsCategory.setText(getResources().getStringArray(R.array.news_category)[selected_category_pos]);

			   count = pNews.getImagesPath().length;
				// The image array holds one empty path when the post has no pictures, so an empty
				// first entry is treated as "no pictures" and count is reset to 0.
				if (count > 0 && pNews.getImagesPath()[0].length()>0) {//check if image exists
							for (int j = 0; j < count; j++) {
								PicsPathOrigin.add(pNews.getImagesPath()[j]);
								PicsDesc.add(pNews.getImagesDesc()[j]);
								thumbnails.add(Util.RotateImage(getContentResolver(),Uri.parse(PicsPathOrigin.get(j))));
							}
							
							// The post's main picture is both the one shown large and the one
							// marked main.
							Bitmap image = thumbnails.get(pNews.getMainImage());
							imgBigView.setImageBitmap(image);
							mainImageViewIndex=pNews.getMainImage();
							mainImageIndex=pNews.getMainImage();
							setThumbnailsGrid();
							setImageGalley(true);
							editNewsSubject.requestFocus();
				} else {
					count = 0;
				}
					
			} catch (Exception ex) {
			  // The failure is logged with placeholder coordinates, and the screen stays open with
			  // whatever fields were filled before the exception.
			  DBOperationAppError dbError = new DBOperationAppError(activity);
			  dbError.addError("AddNewsActivity - OnCreate[From Pending Post]",ex.getMessage(), "0.0", "0.0");
			  
			}
			
			//dismiss pending posts wait screen 
			finishActivity(10);
			
		}else{
			post_counter = appSession.getPostCounter();
			
			// When offline, postLocation stays null and the address controls are disabled. IsValid
			// creates the LocationFinder later, once the network is back.
			if (!Util.isNetworkAvailable(this)) {
			    postLocation = null;
				txtPostAddress.setEnabled(false);
				RelativeLayout layoutFindfPath = (RelativeLayout) findViewById(R.id.layoutFindfPath);
				layoutFindfPath.setVisibility(View.GONE);
			
			} else {
				
				postLocation = new LocationFinder(this);
				GoogleMapAPICall googleAPI = new GoogleMapAPICall(this,postLocation.getLocationInfo());
				googleAPI.setTxtAddress(txtPostAddress);
				googleAPI.getAddressByLocation(true, false);
				
			}
			
		}
				
		Util.hideSoftKeyboard(activity);
		
		// Without a camera, the whole picture section is hidden, including the gallery button.
		if (!Util.isCameraExist(this)) {
			LinearLayout postImagesLayout = (LinearLayout) findViewById(R.id.postImagesLayout);
			postImagesLayout.setVisibility(View.GONE);
		} 
		
		TextView txtFindMap =(TextView)findViewById(R.id.txtFindMap);
		txtFindMap.setText(getResources().getString(R.string.change_address));
		
		RelativeLayout layoutAddressHeader = (RelativeLayout)findViewById(R.id.layoutAddressHeader);
		RelativeLayout layoutFindAddress = (RelativeLayout)findViewById(R.id.layoutFindAddress);
		TextView txtAddressVisible = (TextView)findViewById(R.id.txtAddressVisible);
		Button ddlAddressVisible = (Button)findViewById(R.id.ddlAddressVisible);
		
		// For news posts, the address-visibility picker is hidden and the address header and
		// finder are always shown.
		txtAddressVisible.setVisibility(View.GONE);
		ddlAddressVisible.setVisibility(View.GONE);
		layoutAddressHeader.setVisibility(View.VISIBLE);
		layoutFindAddress.setVisibility(View.VISIBLE);
	
		
		// This runs last because it needs sizes and the views found above.
		setFontSize();
		
   }
   
   /**
    * Applies dip sizes from sizes to the labels, buttons and error texts. Every key used here must
    * map to an Integer, or the cast throws ClassCastException. The map link uses text_smallest,
    * and everything else uses text.
    */
   private void setFontSize(){
		TextView txtAddNewsHeader = (TextView)findViewById(R.id.txtAddNewsHeader);
		TextView txtLanguageLabel = (TextView)findViewById(R.id.txtLanguageLabel);
		TextView txtErrorLanguage = (TextView)findViewById(R.id.txtErrorLanguage);
		TextView txtNewsContent = (TextView)findViewById(R.id.txtNewsContent);
		TextView txtErrorSubject = (TextView)findViewById(R.id.txtErrorSubject);
		TextView txtErrorBody = (TextView)findViewById(R.id.txtErrorBody);
		TextView txtCategoryLabel = (TextView)findViewById(R.id.txtCategoryLabel);
		TextView txtErrorCategory = (TextView)findViewById(R.id.txtErrorCategory);
		
		
		txtAddNewsHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.page_header));
		txtNewsContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		txtErrorSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		txtErrorBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		txtCategoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		txtErrorCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		txtErrorLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		txtLanguageLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		
		ddlNewsCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		ddlNewsLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		ddlNewsCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		editNewsSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		editNewsBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		
		txtImgCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		txtImgGallery.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		txtImgEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		txtImgDelete.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		txtAddressHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		txtErrorAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text));
		txtFindMap.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(Integer)sizes.get(FontSizes.names.text_smallest));
     
	}
   
   
   /**
    * When a finger lifts, the event is dispatched first and focus is checked afterwards. The
    * keyboard stays open if the tap fell inside the still-focused view, or if focus moved to
    * another EditText. Any other case hides the keyboard and clears focus.
    */
   @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			View v = this.getCurrentFocus();

			if (v != null) {
				boolean ret = super.dispatchTouchEvent(ev);

				View w = this.getCurrentFocus();

				// view holding focus after the event was dispatched
				View focused = (w != null) ? w : v;

				if (focused.equals(v)) {
					Rect outRect = new Rect();
					int[] coordinates = new int[2];

					// Bounds are taken in screen coordinates to match getRawX and getRawY. For
					// example, a view at (20,300) that is 400 by 60 gives a rect from (20,300) to
					// (420,360), so a lift at raw (100,330) keeps the keyboard.
					v.getLocationOnScreen(coordinates);

					outRect.set(coordinates[0], coordinates[1], coordinates[0]
							+ v.getWidth(), coordinates[1] + v.getHeight());

					int x = (int) ev.getRawX();
					int y = (int) ev.getRawY();

					if (outRect.contains((int) x, (int) y)) {
						return ret;
					}
				} else if (focused instanceof EditText) {
					return ret;
				}

				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
				focused.clearFocus();
				return ret;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

       
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onDestroy() {
      super.onDestroy();
    }
    Button editNewsSubject;
    Button editNewsBody;
    /**
     * Opens the AddressMenuFragment dialog and removes any earlier dialog with the same tag, so
     * only one is shown. The user's choice comes back through addressMenuDialogCallBack.
     */
    private void SetMapLocationOnclick(Button postLocationBtn){
		postLocationBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				Fragment prev = activity.getFragmentManager().findFragmentByTag("addressMenuDialog");
				if (prev != null) {
				    ft.remove(prev);
				}
				ft.addToBackStack(null);
				AddressMenuFragment addressMenuDialog = AddressMenuFragment.newInstance();
				addressMenuDialog.show(ft, "addressMenuDialog");
			}
		});
    }
	
	/**
	 * Shows or hides the large preview, the thumbnail strip and the divider together. It needs
	 * editPic and deletePic to be assigned already. setMargins takes pixels, so the margins are 10
	 * px above and below.
	 */
	private void setImageGalley(boolean show){

		editPic.setBackgroundResource(0);
		deletePic.setBackgroundResource(0);

		if(show == true){
		//set big image preview visible to true
        layoutViewImage.setVisibility(View.VISIBLE);
            //thumbnails image gallery set visible to true
        layoutImages.setVisibility(View.VISIBLE);
            //line
        lineImage1.setVisibility(View.VISIBLE);
   
        ViewGroup.LayoutParams params1 = imgBigView.getLayoutParams();
        ((ViewGroup.MarginLayoutParams) params1).setMargins(0,10,0,10);
        imgBigView.setLayoutParams(params1);
		
		}else{
			//hide big image preview
	        layoutViewImage.setVisibility(View.GONE);
	        //hide thumbnails image gallery
	        layoutImages.setVisibility(View.GONE);
	        //line
	        lineImage1.setVisibility(View.GONE);
			}
	}
    
	/**
	 * Hides the subject, category, language and address errors. onActivityResult calls it first on
	 * every return from a child screen.
	 */
	private void resetError(){
		TextView txtErrorSubject = (TextView)findViewById(R.id.txtErrorSubject);
		TextView txtErrorCategory = (TextView)findViewById(R.id.txtErrorCategory);
		TextView txtErrorLanguage = (TextView)findViewById(R.id.txtErrorLanguage);
		TextView txtErrorAddress = (TextView)findViewById(R.id.txtErrorAddress);
		
		txtErrorSubject.setVisibility(View.GONE);
		txtErrorCategory.setVisibility(View.GONE);
		txtErrorLanguage.setVisibility(View.GONE);
		txtErrorAddress.setVisibility(View.GONE);
		
	}
	
	/**
	 * Requires a subject, a category and a language. An address is required only while the network
	 * is available, and the body is never checked. On failure, each error label is set visible or
	 * hidden to match its own field, and the method returns false.
	 */
	private boolean IsValid(){
		
		TextView txtErrorSubject = (TextView)findViewById(R.id.txtErrorSubject);
		TextView txtErrorCategory = (TextView)findViewById(R.id.txtErrorCategory);
		TextView txtErrorLanguage = (TextView)findViewById(R.id.txtErrorLanguage);
		TextView txtErrorAddress = (TextView)findViewById(R.id.txtErrorAddress);
		
		if(editNewsSubject.getText().toString().trim().contentEquals("") || 
		   (Util.isNetworkAvailable(this) && txtPostAddress.getText().toString().trim().contentEquals("")) ||
		   selected_category.trim().length() ==0 ||
		   selected_language.trim().length() ==0 ){
			
				if(editNewsSubject.getText().toString().trim().contentEquals("")){
					txtErrorSubject.setVisibility(View.VISIBLE);
				}else{ 
					txtErrorSubject.setVisibility(View.GONE);
				}
				
				if(selected_category.trim().length() ==0){
					txtErrorCategory.setVisibility(View.VISIBLE);
				}else{
					txtErrorCategory.setVisibility(View.GONE);
				}

				if(selected_language.trim().length() ==0){
					txtErrorLanguage.setVisibility(View.VISIBLE);
				}else{
					txtErrorLanguage.setVisibility(View.GONE);
				}

				// A null postLocation means the screen opened offline. Rather than flagging the
				// address, this starts a location lookup now, re-enables the address controls and
				// shows a toast.
				if(postLocation == null){
					postLocation = new LocationFinder(this);
					GoogleMapAPICall googleAPI = new GoogleMapAPICall(this,postLocation.getLocationInfo());
					googleAPI.setTxtAddress(txtPostAddress);
					googleAPI.getAddressByLocation(true, false);
					txtPostAddress.setEnabled(true);
					RelativeLayout layoutFindfPath = (RelativeLayout)findViewById(R.id.layoutFindfPath);
					layoutFindfPath.setVisibility(View.VISIBLE);
					
				    Util.showToast(this, getResources().getString(R.string.networkConnectionOk_Address),
				    Toast.LENGTH_LONG, Util.RESULT_STATUS.OKAY);

				}else if(txtPostAddress.getText().toString().trim().contentEquals("")){
					txtErrorAddress.setVisibility(View.VISIBLE);
				}else{
					txtErrorAddress.setVisibility(View.GONE);
				}
				
			return false;
		}else{
			txtErrorSubject.setVisibility(View.GONE);
			txtErrorCategory.setVisibility(View.GONE);
			txtErrorAddress.setVisibility(View.GONE);
			return true;
		}
	}
	   
   private void setDirectionAdjustment(){
	   
	   Configuration config = activity.getResources().getConfiguration();
	   ImageView imgNext = (ImageView) findViewById(R.id.imgNext);
	   
	   // The next arrow uses the back drawable under right-to-left layout, so the arrow points in
	   // the reading direction.
	   if(config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
		  imgNext.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue));
		}else{
		  imgNext.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.next_blue));
	   }
   }
	    
   /**
    * This runs from onCreate and again from every setAppLanguage call. setOnClickListener replaces
    * the earlier listener on the same view, so repeat calls do not stack listeners.
    */
   private void SetOnclickListeners() {
	   
    	  Button newsLocationIcon = (Button)findViewById(R.id.btnFindPostMap);
    	  SetMapLocationOnclick(newsLocationIcon);
    	
    	  setDirectionAdjustment();
    	  RelativeLayout layoutCircleNext = (RelativeLayout)findViewById(R.id.layoutCircleNext);
    	  layoutCircleNext.setOnClickListener(new OnClickListener() {
		  public void onClick(View v) {
			  
			 // The confirm screen gets every field by key. The category and language go as
			 // positions in their arrays, and the pictures go as the path and description lists
			 // plus the main index.
			 if(IsValid()){
					Intent intent = new Intent(AddNewsActivity.this, AddNewsConfirmActivity.class);
					Bundle newsBundle = new Bundle();
					
				    newsBundle.putCharSequence("ref_id",ref_id);	
					newsBundle.putCharSequence("subject", editNewsSubject.getText());
					newsBundle.putCharSequence("news", editNewsBody.getText());
					newsBundle.putInt("categoryPos",selected_category_pos);
					newsBundle.putInt("languagePos", selected_language_pos);
					newsBundle.putStringArrayList("picsPath",PicsPathOrigin);
					newsBundle.putStringArrayList("picsDesc",PicsDesc);
					newsBundle.putInt("mainImageIndex",mainImageIndex);
					newsBundle.putCharSequence("post_counter",post_counter);
					
					// An empty address is sent with "-1" for both coordinates, the same "no
					// location" pair that onCreate reads back from a pending post.
					if(txtPostAddress.getText().length()==0){
						newsBundle.putCharSequence("address","");
					    newsBundle.putCharSequence("lng","-1");
					    newsBundle.putCharSequence("lat","-1");
					}else{
						newsBundle.putCharSequence("address", txtPostAddress.getText());
					    newsBundle.putCharSequence("lng", "" + postLocation.getLocationInfo().getLongitude());
					    newsBundle.putCharSequence("lat", "" + postLocation.getLocationInfo().getLatitude());
					}
					
					
					intent.putExtra("newsBundle", newsBundle);

					try{
						// Request 100 is handled in onActivityResult. RESULT_OK closes this screen
						// too, and a cancel carrying an ERROR other than "cancel" is passed up.
						startActivityForResult(intent, 100);
						Util.animPage(activity);
					}catch(Exception ex){
						
				    }
					
			 }else{
				 
				 showMessageDialog("", activity.getResources().getString(R.string.please_enter_required_fields), MessageFragment.IconType.Red);
				 
			}//else from valid
			  
          }
        });
        
        txtImgCamera=(TextView) findViewById(R.id.txtImgCamera);
	    takePic=(ImageView) findViewById(R.id.imgTakePic);
		
       Button btnTakePic = (Button) findViewById(R.id.btnTakePic);
        btnTakePic.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
              // Camera and gallery only open while fewer than 10 pictures are held. AddImages also
              // enforces the limit for multi-selections.
              if(PicsPathOrigin.size() < 10)
            	  TakePicture(); 
            }
        });
        txtImgGallery=(TextView) findViewById(R.id.txtImgGallery);
        picGallery=(ImageView) findViewById(R.id.imgPicGallery);
	    
        Button btnPicGallery = (Button) findViewById(R.id.btnPicGallery);
        btnPicGallery.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(PicsPathOrigin.size() < 10){
            	  CallGalleryActivity();
                }
            }
        });

    	editPic = (Button) findViewById(R.id.btnPictureEdit);
        editPic.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Sends paths and descriptions, plus the main and displayed indexes when pictures
            	// exist. Request 60 returns the edited main index and descriptions.
            	final Bundle imageBundle = getImageBundle(true);

        		if (PicsPathOrigin.size() > 0) {
		            imageBundle.putInt("main_image_index",mainImageIndex);
		            imageBundle.putInt("big_image_index",mainImageViewIndex);
		        }
        		Intent editImages = new Intent(AddNewsActivity.this, EditPostImageActivity.class);
        		editImages.putExtra("pictures_already_selected_info", imageBundle);
        		startActivityForResult(editImages, 60);
                Util.animPage(activity);

            }
        });
        

        deletePic = (Button) findViewById(R.id.btnPictureDelete);
        deletePic.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	deletePicture();
             }
        });
        
        // A close is reported as RESULT_CANCELED with ERROR "cancel", the same value
        // onActivityResult ignores when the confirm screen closes this way.
        RelativeLayout layoutCircleClose = (RelativeLayout)findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new OnClickListener() {
		  public void onClick(View v) {
			  Intent intent = new Intent();
			  intent.putExtra("ERROR", "cancel");
			  setResult(RESULT_CANCELED,intent);
			  finish();
			  Util.animPage(activity);
		  }
		});
	}
	
    /**
     * Both pickers share request 160. ListActivity returns key_list_type, which is how
     * onActivityResult tells a category choice from a language choice.
     */
    private void setListOnClick(){
    	
    	ddlNewsCategory.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	Bundle bundle = new Bundle();
            	bundle.putString("key_list_type", MyEnums.ListTypes.LIST_NEWS_CATEGORY.toString());
            	bundle.putString("key_list_selected", selected_category);
            	Intent intent = new Intent(AddNewsActivity.this,ListActivity.class);
            	intent.putExtra("list_info", bundle);
            	startActivityForResult(intent, 160);
        		Util.animPage(activity);
            }
        });

    	ddlNewsLanguage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	Bundle bundle = new Bundle();
            	bundle.putString("key_list_type", MyEnums.ListTypes.LIST_LANGUAGE.toString());
            	bundle.putString("key_list_selected", selected_language);
            	Intent intent = new Intent(AddNewsActivity.this,ListActivity.class);
            	intent.putExtra("list_info", bundle);
            	startActivityForResult(intent, 160);
        		Util.animPage(activity);
            }
        });
    }
   
/**
 * Request 40. With EXTRA_ALLOW_MULTIPLE, several picks arrive as ClipData and a single pick may
 * arrive as getData, and onActivityResult handles both.
 */
private void CallGalleryActivity() {

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);

        photoPickerIntent.setType("image/*");
        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(photoPickerIntent, 40);
        Util.animPage(activity);

	}
    
    /**
     * Keys are picture_taken_size, then picture_taken_origin0 to n-1, and optionally
     * pictures_description0 to n-1. With no pictures the bundle is empty and has no size key.
     */
    private Bundle getImageBundle(boolean pAddDescription) {

    	Bundle imageBundle = new Bundle();
    	
	    if (PicsPathOrigin.size()>0) {
	            imageBundle.putInt("picture_taken_size",PicsPathOrigin.size());
	        for (int i=0; i < PicsPathOrigin.size(); i++) {
	        	imageBundle.putString("picture_taken_origin"+i,PicsPathOrigin.get(i));
	        	if(pAddDescription){
	              imageBundle.putString("pictures_description" + i,PicsDesc.get(i));
	        	}
	        }
	    }else{
	          return imageBundle;
	    }
    	
    	return imageBundle;
    }
	    
    /**
     * Fits the preview to 65% of the display width and keeps the aspect ratio. For example, on a
     * 1080 px display the width is 702, and a 1600 by 1200 image gets 1200*702/1600 = 526 (integer
     * division). Multiplying before dividing avoids truncating the ratio to 0.
     */
    private void setImageHeight(Bitmap image){
	    Display display = getWindowManager().getDefaultDisplay();
		int imgHolderWidth=  (int)(display.getWidth()*0.65);
	    int height = image.getHeight() * imgHolderWidth/ image.getWidth();
		imgBigView.getLayoutParams().height = height;
        imgBigView.getLayoutParams().width = imgHolderWidth;
    }
	
	/*Launch the camera, saving the photo into the media store*/
	private void TakePicture()
	{
		// Inserts an empty media-store row so the camera has a Uri to write into. onActivityResult
		// does not read this Uri back; it queries the store for the row with the highest _ID
		// instead.
		Uri mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		Intent getPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		getPic.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
		startActivityForResult(getPic, 30);
		Util.animPage(activity);
	}

	
	// Removes the currently viewed image and refreshes the thumbnails grid
	private void deletePicture() {

		if (mainImageViewIndex != -1 && mainImageViewIndex != 1000) {
			thumbnails.remove(mainImageViewIndex);
			PicsPathOrigin.remove(mainImageViewIndex);
		    PicsDesc.remove(mainImageViewIndex);
			
		    if(mainImageViewIndex<mainImageIndex){
		    	mainImageIndex=mainImageIndex-1;
		    }else if(mainImageViewIndex==mainImageIndex){
		    	mainImageIndex=0;
		    }
		    if (thumbnails.size() == 0) {
		    	mainImageViewIndex = 1000;
			}else{
				Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(0));
				imgBigView.setImageBitmap(Util.RotateImage(getContentResolver(), selectedImageUri));
				mainImageViewIndex = 0;
			}
		     
			// At 10 pictures, AddImages turned the camera and gallery icons white. Dropping below
			// 10 restores the green icons, so the check runs before count is decremented.
			if(count==10){
				picGallery.setImageDrawable(getResources().getDrawable(R.drawable.gallery_green));
				takePic.setImageDrawable(getResources().getDrawable(R.drawable.camera_green));
				txtImgGallery.setTextColor(getResources().getColor(R.color.Green));
			    txtImgCamera.setTextColor(getResources().getColor(R.color.Green));

			}
			
			count --;
			setThumbnailsGrid();
		}
		
		// A view index of 1000 means nothing is left to show, so the preview area is hidden.
		if (mainImageViewIndex == 1000){
			setImageGalley(false);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private void callMaxImageCount(){
    	// The limit 10 is formatted into the max_image_count text.
    	String msg = String.format(getResources().getString(R.string.max_image_count), "10");
    	
    	Util.showToast(this, msg, Toast.LENGTH_LONG);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		resetError();

		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 30) { // result from camera
	    
	    		try{
	            String[] projection = { MediaStore.Images.Media.DATA };
                // The images are sorted by _ID and the cursor moves to the last row, whose DATA
                // path is taken as the new photo. Any failure here opens the gallery instead.
                Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection, null, null, MediaStore.Images.Media._ID);
                int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToLast();
                
                ArrayList<String> selectedPics = new ArrayList<String>();
                selectedPics.add(cursor.getString(column_index_data));
                
                AddImages(selectedPics);
                
	            }catch(Exception ex){
	              CallGalleryActivity();
	             }
			} else if (requestCode == 40) {// action gallery
				
				// Helper.getImagePath turns each content Uri into a file path for AddImages. Any
				// exception during this is swallowed, and the selection is dropped.
				if (data.getClipData() != null || data.getData() != null) {
			    
				    try {
						ArrayList<String> selectedPics = new ArrayList<String>();
						ClipData clipData = data.getClipData();
						
						if (clipData != null) {
							for (int i = 0; i < clipData.getItemCount(); i++) {
								selectedPics.add(Helper.getImagePath(activity,clipData.getItemAt(i).getUri()));
								}
						} else {
							selectedPics.add(Helper.getImagePath(activity,data.getData()));
						}
					AddImages(selectedPics);
					}catch (Exception ex) {}
				}
				
			}else if(requestCode==50){
			
				// The map screen may have changed locale state, so the language is re-applied
				// first. The location is then rebuilt from the returned latitude and longitude,
				// and the returned address is stored as user-confirmed.
				setAppLanguage();
				Bundle mapBundle = (Bundle)data.getExtras().get("post_location");
				postLocation = new LocationFinder(this, mapBundle.getDouble("Key_Latitude"),mapBundle.getDouble("Key_Longitude"));
				postLocation.getLocationInfo().setUserConfirmedAddress(mapBundle.getString("Key_Address"));
				
				// A non-empty returned address is shown as is. Otherwise the address is reverse
				// geocoded from the new coordinates.
				if(mapBundle.getString("Key_Address").length() > 0){
		    		txtPostAddress.setText(mapBundle.getString("Key_Address"));
		    	}else{
					GoogleMapAPICall googleAPI = new GoogleMapAPICall(this,postLocation.getLocationInfo());
					googleAPI.setTxtAddress(txtPostAddress);
					googleAPI.getAddressByLocation(true, false);
				}
				
				Button postLocationBtn = (Button)findViewById(R.id.btnFindPostMap);
				SetMapLocationOnclick(postLocationBtn);
    		
			}else if(requestCode==60){
			
			     Bundle extras = data.getExtras();
			     if(extras!=null && extras.get("pictures_already_selected_info") !=null){
			    	 // Only the main index and the descriptions come back. Paths and thumbnails
			    	 // are kept, so PicsDesc is rebuilt for count entries, which relies on count
			    	 // equalling the list size. The preview resets to the first picture.
			    	 mainImageIndex = ((Bundle)extras.get("pictures_already_selected_info")).getInt("main_image_index");
			    	 PicsDesc.clear();
					 for(int i=0;i<count;i++){
					    PicsDesc.add(((Bundle)extras.get("pictures_already_selected_info")).getString("pictures_description"+i));
					 }
					 Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(0));
					 mainImageViewIndex = 0;
					 Bitmap image=Util.RotateImage(getContentResolver(), selectedImageUri);
					 imgBigView.setImageBitmap(image);
					 setImageHeight(image);
					 setThumbnailsGrid();
					 setImageGalley(true);
			     }
			}else if(requestCode==100){
				  // The post was confirmed, so this screen closes as well with FINISH_OK.
				  Intent intent = new Intent();
				  intent.putExtra("FINISH_OK","OK");
				  setResult(RESULT_OK,intent);
				  finish();
			}else if(requestCode == 160){
				String listType = data.getExtras().getString("key_list_type");
				// The limit -1 keeps trailing empty pieces. parts[1] is the id looked up in the
				// index arrays.
				String[] parts = data.getExtras().getString("key_list_selected").split(Helper._SEPERATOR, -1);
				
				if(listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_NEWS_CATEGORY.toString()) ==0){
					selected_category = parts[1];
					// An id missing from news_category_index leaves the old label in place, but
					// the -1 position is still stored.
					int pos = Util.getIndexFromArray(getResources().getStringArray(R.array.news_category_index), selected_category);
					if(pos !=-1){
					 ddlNewsCategory.setText(getResources().getStringArray(R.array.news_category)[pos]);
					}
					
					selected_category_pos = pos;
				
			    }else if(listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_LANGUAGE.toString()) ==0){
					selected_language = parts[1];
					selected_language_pos = Util.getIndexFromArray(getResources().getStringArray(R.array.languages_index),selected_language);
					setAppLanguage();
					// An unknown language id clears the selection and restores the prompt label,
					// so IsValid will flag the language.
					if(selected_language_pos <0){
					   selected_language ="";
					   ddlNewsLanguage.setText(getResources().getString(R.string.select_language));
					}else 
					   ddlNewsLanguage.setText(getResources().getStringArray(R.array.languages)[selected_language_pos]);
			    }
		    }
		 }else if((resultCode == Activity.RESULT_CANCELED) && (requestCode == 100)){
		 		  // A plain "cancel" from the confirm screen keeps the user here. Only another
		 		  // non-empty ERROR is passed up, and this screen then closes.
		 		  if(data!=null  && 
		   			 data.getExtras().getString("ERROR") !=null &&
					 data.getExtras().getString("ERROR").trim().length() > 0 &&
					 data.getExtras().getString("ERROR").trim().compareTo("cancel") !=0){
					  
					  Intent intent = new Intent();
					  intent.putExtra("ERROR",data.getExtras().getString("ERROR"));
					  setResult(RESULT_CANCELED,intent);
					  finish();
				  }
	    }
    }
	
	/**
	 * Takes the language code from the selected position, or from the stored user when the
	 * position is -1. It applies that code as the app locale and keeps the resulting direction in
	 * appSession. Because the locale changed, every label is read again from resources and each
	 * container's layout direction is reset. The listeners are re-attached at the end.
	 */
	private void setAppLanguage(){
		String langCode = "";
		if(selected_language_pos >-1){
		   langCode =getResources().getStringArray(R.array.languages_code)[selected_language_pos];
		}else{
			DBOperationUser _userInfo = new DBOperationUser(activity.getApplicationContext());
			langCode = _userInfo.getLanguageCode();
		}
		
	   appSession.setLangDirection(Util.setAppLanguage(activity,langCode));
	   
	   // The category label is re-read at selected_category_pos so it appears in the new language.
	   ddlNewsCategory.setText(getResources().getStringArray(R.array.news_category)[selected_category_pos]);
 	   LinearLayout postImagesLayout = (LinearLayout)findViewById(R.id.postImagesLayout);
	   postImagesLayout.setLayoutDirection(appSession.getLangDirection());
	   LinearLayout layoutNewsContent = (LinearLayout)findViewById(R.id.layoutNewsContent);
	   layoutNewsContent.setLayoutDirection(appSession.getLangDirection());
	   LinearLayout layoutPostAddress = (LinearLayout)findViewById(R.id.layoutPostAddress);
	   layoutPostAddress.setLayoutDirection(appSession.getLangDirection());
	   LinearLayout layoutCloseNext = (LinearLayout)findViewById(R.id.layoutCloseNext);
	   layoutCloseNext.setLayoutDirection(appSession.getLangDirection());
   
	   // This local has the same view id as the field, so it refers to the same TextView.
	   TextView txtPostAddress = (TextView)findViewById(R.id.txtPostAddress);
	   txtPostAddress.setTextDirection(appSession.getLangDirection());
	   
	   TextView txtAddNewsHeader = (TextView)findViewById(R.id.txtAddNewsHeader);
	   txtAddNewsHeader.setText(getResources().getString(R.string.addAds));
	   TextView txtImgCamera = (TextView)findViewById(R.id.txtImgCamera);
	   txtImgCamera.setText(getResources().getString(R.string.camera));
	   TextView txtImgGallery = (TextView)findViewById(R.id.txtImgGallery);
	   txtImgGallery.setText(getResources().getString(R.string.gallery));
	   TextView txtImgEdit = (TextView)findViewById(R.id.txtImgEdit);
	   txtImgEdit.setText(getResources().getString(R.string.edit));
	   TextView txtImgDelete = (TextView)findViewById(R.id.txtImgDelete);
	   txtImgDelete.setText(getResources().getString(R.string.delete));
	   TextView txtAddressHeader = (TextView)findViewById(R.id.txtAddressHeader);
	   txtAddressHeader.setText(getResources().getString(R.string.address));
	   TextView txtErrorAddress = (TextView)findViewById(R.id.txtErrorAddress);
	   txtErrorAddress.setText(getResources().getString(R.string.address_not_available));
	   TextView txtFindMap = (TextView)findViewById(R.id.txtFindMap);
	   txtFindMap.setText(getResources().getString(R.string.change_address));
	   TextView txtLanguageLabel = (TextView)findViewById(R.id.txtLanguageLabel);
	   txtLanguageLabel.setText(getResources().getString(R.string.language));
	   TextView txtErrorLanguage = (TextView)findViewById(R.id.txtErrorLanguage);
	   txtErrorLanguage.setText(getResources().getString(R.string.please_select_ads_language));
	   TextView txtNewsContent = (TextView)findViewById(R.id.txtNewsContent);
	   txtNewsContent.setText(getResources().getString(R.string.news_content));
	   editNewsSubject.setHint(getResources().getString(R.string.subject));
	   editNewsSubject.setLayoutDirection(appSession.getLangDirection());
	   TextView txtErrorSubject = (TextView)findViewById(R.id.txtErrorSubject);
	   txtErrorSubject.setText(getResources().getString(R.string.please_add_news_subject));
	   editNewsBody.setHint(getResources().getString(R.string.news_content_hint));
	   editNewsBody.setLayoutDirection(appSession.getLangDirection());
	   TextView txtErrorBody = (TextView)findViewById(R.id.txtErrorBody);
	   txtErrorBody.setText(getResources().getString(R.string.please_add_news_body));
   	   TextView txtCategoryLabel = (TextView)findViewById(R.id.txtCategoryLabel);
	   txtCategoryLabel.setText(getResources().getString(R.string.category));
	   TextView txtErrorCategory = (TextView)findViewById(R.id.txtErrorCategory);
	   txtErrorCategory.setText(getResources().getString(R.string.please_select_news_category));
	   SetOnclickListeners();
	   
   }
   	
	public void AddImages(ArrayList<String> selectedPics) {

		for (int j = 0; j < selectedPics.size(); j++) {

			if (selectedPics.get(j) != null) {

				boolean picExist = false;
				for (int i = 0; i < PicsPathOrigin.size(); i++) {
					// stored paths carry a file:// prefix
					if (PicsPathOrigin.get(i).startsWith("file://"+ selectedPics.get(j))) {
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

		mainImageViewIndex = PicsPathOrigin.size() - 1;
		final Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(mainImageViewIndex));
		Bitmap image=Util.RotateImage(getContentResolver(), selectedImageUri);
		imgBigView.setImageBitmap(image);
		setImageHeight(image);
		// count is reset from the list size here, so the grid and the edit handler see the real
		// total.
		count = PicsPathOrigin.size();

		if (count == 0) {
			setImageGalley(false);
		} else {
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
		
		editNewsSubject.requestFocus();
	}
	
	/**
	 * A new adapter is set on every change, so the grid reads the current count again.
	 */
	private void setThumbnailsGrid() {

		GridView imagegrid = (GridView) findViewById(R.id.imgPostGrid);
		imagePrevAdapter = new ImagePrevAdapter();
		imagegrid.setAdapter(imagePrevAdapter);
	}
	
	class ImagePrevHolder {
		ImageView imageview;
		String path;
	}

	/**
	 * getCount returns the outer count field, not a list size. getItem and getItemId both return
	 * the position itself.
	 */
	public class ImagePrevAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public ImagePrevAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImagePrevHolder holder;
			if (convertView == null) {
				holder = new ImagePrevHolder();
				convertView = mInflater.inflate(R.layout.thumbnail_image, null);
				holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImagePrev);
				Drawable toRecycle = holder.imageview.getDrawable();
                if (toRecycle != null) {
                  ((BitmapDrawable) holder.imageview.getDrawable()).getBitmap().recycle();
                }
                
				// The click handler reads the view's id, which getView sets to the bound position.
				// For example, a recycled view bound to position 4 has id 4, so a tap shows
				// PicsPathOrigin.get(4) and makes 4 the displayed index.
				holder.imageview.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                    
                      final Uri selectedImageUri = Uri.parse(PicsPathOrigin.get(v.getId()));
                      Bitmap image = Util.RotateImage(getContentResolver(),selectedImageUri); 
                      imgBigView.setImageBitmap(image);
                      setImageHeight(image);
					  mainImageViewIndex = v.getId();
			        }
				});
				
				convertView.setTag(holder);
		    
			} else {
				holder = (ImagePrevHolder) convertView.getTag();
			}
	    
			// The id is set on every bind, because recycled views keep the id from their previous
			// position.
			holder.imageview.setId(position);
			holder.imageview.setImageBitmap(thumbnails.get(position));
			holder.path = PicsPathOrigin.get(position);
	    
			return convertView;
		}
	}
	   
	/**
	 * Replaces any dialog tagged messageDialog. The icon travels as its enum name in the
	 * arguments.
	 */
	private void showMessageDialog(String title,String message,final MessageFragment.IconType iconType){
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag("messageDialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
		
			DialogFragment newsSearchFragment = MessageFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putString("title",title);
			bundle.putString("message",message);
			bundle.putString("iconType",iconType.toString());
			newsSearchFragment.setArguments(bundle);
			newsSearchFragment.show(ft, "messageDialog");
	}
	
	@Override 
	protected void onRestart() { 
	     super.onRestart(); 
	     Util.hideSoftKeyboard(this);	     
	}
	
	/**
	 * Nothing is written to the bundle, and the superclass method is not called.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	
     }

     @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Instead of restoring fields, a restored instance restarts the application through
		// Util.restartApplication.
		Util.restartApplication(this);
	 }

	/**
	 * Rebuilds postLocation according to the menu choice. The profile choice parses the stored
	 * user's coordinate strings, which throws NumberFormatException if they are not numbers. The
	 * local choice uses the current device location. The search choice opens MapActivity seeded
	 * from the current postLocation, and its result arrives as request 50.
	 */
	@Override
	public void addressMenuDialogCallBack(addressType pResult) {
		
		DBOperationUser _userInfo = new DBOperationUser(activity.getApplicationContext());
		User user = _userInfo.getUser();
		String defaultAddress = user.getAddress();
		String defaultLat = user.getLatitude();
		String defaultLng = user.getLongitude();
		
		if(pResult == addressType.profile_address){
	    	
			postLocation =  new LocationFinder(activity,Double.parseDouble(defaultLat),Double.parseDouble(defaultLng));
			postLocation.getLocationInfo().setUserConfirmedAddress(defaultAddress);
			txtPostAddress.setText(defaultAddress);
	    	         
	     }else if(pResult ==  addressType.local_address){

	       postLocation = new LocationFinder(activity);
	       txtPostAddress.setText(postLocation.getLocationInfo().getAddressSingleLine());
	   
	     } else if(pResult == addressType.search_address){
			   

			     Intent intent = new Intent(this,MapActivity.class);
			     Bundle locationBundle = new Bundle();
			     locationBundle.putDouble("Key_Latitude",postLocation.getLocationInfo().getLatitude());
			     locationBundle.putDouble("Key_Longitude",postLocation.getLocationInfo().getLongitude());
			     locationBundle.putString("Key_Address",postLocation.getLocationInfo().getUserConfirmedAddress());
				 locationBundle.putBoolean("key_use_saved_search", false);
				 intent.putExtra("location", locationBundle);
			     startActivityForResult(intent, 50);
			     Util.animPage(activity);
			   
			
	}
	}

	@Override
	public void EditTextDialogCallBack(String pText,int pType) {
		// Type 1 is the subject button. Any other type writes to the body button.
		if(pType ==  1){
			editNewsSubject.setText(pText);
		}else{
			editNewsBody.setText(pText);
		}
		
	}

}

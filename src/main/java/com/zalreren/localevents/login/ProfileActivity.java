/*
 * Shows the signed-in user's profile from the local user database and lets the user change one
 * field at a time, either inline or through a picker activity, then sends that field to the SOAP
 * user service and saves it locally once the service accepts it. Click listeners and
 * onActivityResult set the shared updateType field, plus any selection fields such as
 * selected_dob, selected_image, postLocation or the picked ids, and then call sendUpdateRequest.
 * sendUpdateRequest checks connectivity, gathers log parameters and runs UpdateUserProfile. Its
 * doInBackground picks the service method from updateType and onPostExecute applies the reply to
 * the database and views using the same field, so these fields must stay unchanged until the task
 * finishes. A wait screen started with request code 10 covers the call and is closed by
 * finishActivity(10).
 */
package com.zalreren.localevents.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationLanguageInfo;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.CircularImageView;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LogPageView;
import com.zalreren.localevents.classes.ResizeAnimation;
import com.zalreren.localevents.classes.ServiceTimeStamp;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.controls.PictureMenuFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.map.MapActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements PictureMenuFragment.IPictureMenuAction so the picture menu dialog opened from
 * imgGetPic can report the chosen action back through pictureMenuDialogCallBack.
 */
public class ProfileActivity extends Activity implements
		PictureMenuFragment.IPictureMenuAction
{

	/**
	 * Gallery and camera start external activities, and their results come back in
	 * onActivityResult under request codes 35 and 30, where the image is encoded and sent. Delete
	 * needs no picker, so it sets updateType and sends the request at once.
	 */
	@Override
	public void pictureMenuDialogCallBack(PictureMenuFragment.PictureActionType pictureAction)
	{
		if (pictureAction == PictureMenuFragment.PictureActionType.gallery)
		{
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			// setAction replaces the ACTION_PICK given to the constructor, so the activity is
			// launched with ACTION_GET_CONTENT while keeping the image MIME filter.
			photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(photoPickerIntent, 35);
			Util.animPage(activity);
		}
		else if (pictureAction == PictureMenuFragment.PictureActionType.take_pic)
		{
			// use standard intent to capture an image
			Uri mPhotoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			// The MediaStore insert above creates an empty image row, and its Uri is passed as
			// EXTRA_OUTPUT so the camera writes the photo there instead of returning it in the
			// intent. The code 30 branch of onActivityResult then reads the newest row of the
			// media table to find the file.
			Intent getPic = new Intent("android.media.action.IMAGE_CAPTURE");
			// we will handle the returned data in onActivityResult
			getPic.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			startActivityForResult(getPic, 30);
			Util.animPage(activity);

		}
		else if (pictureAction == PictureMenuFragment.PictureActionType.delete_pic)
		{
			// DeleteImage sends pImage as an empty string; on success onPostExecute stores an
			// empty image and shows the default person drawable.
			updateType = ProfileUpdateType.DeleteImage;
			sendUpdateRequest();
		}
	}

	/**
	 * Names the single field that one round of sendUpdateRequest and UpdateUserProfile handles.
	 * doInBackground maps each value to a service method name and its parameters, and
	 * onPostExecute maps it to the matching local database update. Image and DeleteImage both go
	 * to updateUserImage and differ only in the pImage value.
	 */
	enum ProfileUpdateType
	{
		Image, DeleteImage, Nickname, Name, DOB, Gender, Language, Tel, Webpage, Address
	}

	/**
	 * Activity Members
	 */
	Bitmap selected_image_bitmap;
	/**
	 * Base64 text (NO_WRAP) of the compressed bitmap from the gallery or camera. It is sent as
	 * pImage and, after success, saved as the user's image while selected_image_bitmap is shown in
	 * imgUser.
	 */
	String selected_image = "";
	/**
	 * Alias for this activity, used inside anonymous listeners and the inner task, where "this"
	 * would refer to the inner object.
	 */
	Activity activity = this;
	MyApplication appSession;
	/**
	 * Font size table from MyApplication, keyed by FontSizes.names; setFontSize casts each value
	 * to Integer and unboxes it, so every key it uses must be present.
	 */
	Hashtable sizes;
	/**
	 * Written by the click and result handlers and read by both doInBackground and onPostExecute
	 * of UpdateUserProfile, so it must be set before sendUpdateRequest and left alone until the
	 * reply is handled.
	 */
	ProfileUpdateType updateType;
	/**
	 * DOB text copied from editDOB on submit; sent as pDOB and, after success, shown in txtDOB and
	 * saved to the user row.
	 */
	String selected_dob = "";

	/**
	 * The "_origin" ids hold the value currently saved for the user and are passed to ListActivity
	 * as the preselected item. The plain ids hold the value just picked and replace the origin
	 * only after the service accepts it.
	 */
	String selected_lang_id_origin = "";
	String selected_lang_id = "";
	String selected_gender_id_origin = "";
	String selected_gender_id = "";

	// Location
	LocationFinder postLocation;

	/**
	 * 0 while the user image is shrunk (nickname shown, camera icon hidden) and 1 while it is
	 * expanded; the layoutImgUser click toggles between the two.
	 */
	int _IMG_SCALE = 0;

	/**
	 * Activity UI
	 */
	// layout
	RelativeLayout layoutEditName;
	RelativeLayout layoutName;
	RelativeLayout layoutEditNickname;

	RelativeLayout layoutNickname;
	RelativeLayout layoutEditPhone;
	RelativeLayout layoutPhone;
	RelativeLayout layoutEditWebpage;

	RelativeLayout layoutWebpage;
	RelativeLayout layoutEditDOB;
	RelativeLayout layoutDOB;

	RelativeLayout layoutLang;
	RelativeLayout layoutGender;
	RelativeLayout layoutAddress;
	RelativeLayout layoutImgUser;

	// Text
	TextView nickname;
	TextView nameFamily;
	TextView txtWebpageError;
	TextView email;

	TextView phone;
	TextView webpage;
	TextView address;

	EditText editName;
	EditText editFamily;
	EditText editNickname;

	EditText editPhone;
	EditText editWebpage;
	EditText editDOB;

	TextView txtNickname;
	TextView txtDOB;

	TextView lang;
	TextView gender;

	// Image
	CircularImageView imgUser;
	ImageView imgGetPic;

	/**
	 * Numeric string of the calendar setting, filled by setCalendarType; it is parsed with
	 * Integer.parseInt there and sent as pCalendarType with each DOB update.
	 */
	String selected_calendar_type = "";

	/**
	 * Views are bound before listeners are attached and before getUserInfo fills them. getUserInfo
	 * may start the login page and finish this activity. setFontSize and setCalendarType run after
	 * binding because they use the bound fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		/**
		 * App language setting
		 */
		appSession = (MyApplication) getApplication();
		sizes = appSession.getFontSizes();
		// correct language
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(
				activity.getApplicationContext());
		// The stored local language setting is applied through Util.checkAppLanguage before any
		// profile text is set.
		String langParam = nameVal
				.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
		Util.checkAppLanguage(this, langParam);
		Util.hideSoftKeyboard(this);

		/**
		 * Bind Components
		 */
		// text
		nameFamily = (TextView) findViewById(R.id.txtUserName);
		email = (TextView) findViewById(R.id.txtEmail);
		nickname = (TextView) findViewById(R.id.lbNickname);
		txtNickname = (TextView) findViewById(R.id.txtNickname);

		phone = (TextView) findViewById(R.id.txtPhone);
		webpage = (TextView) findViewById(R.id.txtWebpage);
		txtWebpageError = (TextView) findViewById(R.id.txtWebpageError);
		address = (TextView) findViewById(R.id.txtAddress);

		editName = (EditText) findViewById(R.id.editName);
		editFamily = (EditText) findViewById(R.id.editFamily);
		editNickname = (EditText) findViewById(R.id.editNickname);

		editPhone = (EditText) findViewById(R.id.editPhone);
		editWebpage = (EditText) findViewById(R.id.editWebpage);
		editDOB = (EditText) findViewById(R.id.editDOB);

		txtDOB = (TextView) findViewById(R.id.txtDOB);
		imgGetPic = (ImageView) findViewById(R.id.imgGetPic);

		gender = (TextView) findViewById(R.id.txtUserGender);
		lang = (TextView) findViewById(R.id.txtUserLang);
		// The camera icon starts hidden and is shown only while the image is expanded (_IMG_SCALE
		// == 1).
		imgGetPic.setVisibility(View.GONE);

		// layout
		layoutEditName = (RelativeLayout) findViewById(R.id.layoutEditName);
		layoutName = (RelativeLayout) findViewById(R.id.layoutName);
		layoutEditNickname = (RelativeLayout) findViewById(R.id.layoutEditNickname);
		layoutNickname = (RelativeLayout) findViewById(R.id.layoutNickname);
		layoutEditPhone = (RelativeLayout) findViewById(R.id.layoutEditPhone);
		layoutPhone = (RelativeLayout) findViewById(R.id.layoutPhone);
		layoutEditWebpage = (RelativeLayout) findViewById(R.id.layoutEditWebpage);
		layoutWebpage = (RelativeLayout) findViewById(R.id.layoutWebpage);
		layoutEditDOB = (RelativeLayout) findViewById(R.id.layoutEditDOB);
		layoutDOB = (RelativeLayout) findViewById(R.id.layoutDOB);
		layoutLang = (RelativeLayout) findViewById(R.id.layoutLang);
		layoutGender = (RelativeLayout) findViewById(R.id.layoutGender);
		layoutAddress = (RelativeLayout) findViewById(R.id.layoutAddress);
		layoutImgUser = (RelativeLayout) findViewById(R.id.layoutImgUser);

		// image

		imgUser = (CircularImageView) findViewById(R.id.imgUser);

		// Toggles the header between expanded and shrunk image. Expanding passes height + 20 as
		// the first size argument over 800 ms; shrinking passes -10 - height / 2 over 1200 ms. For
		// a 200 px header that gives 220 when expanding and -10 - 100 = -110 when shrinking, with
		// 200 as the second argument in both cases.
		layoutImgUser.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				if (_IMG_SCALE == 0)
				{

					ResizeAnimation resizeAnimation = new ResizeAnimation(
							layoutImgUser, layoutImgUser.getHeight() + 20,
							layoutImgUser.getHeight());
					resizeAnimation.setDuration(800);
					layoutImgUser.startAnimation(resizeAnimation);

					Configuration config = getResources().getConfiguration();
					Animation anim;
					// Right-to-left layouts load the _rtl variant of each scale animation, and
					// left-to-right layouts load the plain one.
					if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
						anim = AnimationUtils.loadAnimation(activity,
								R.anim.scale_up_image_rtl);
					else
						anim = AnimationUtils.loadAnimation(activity,
								R.anim.scale_up_image);
					imgUser.startAnimation(anim);
					// The camera icon and the nickname label swap visibility with each toggle, so
					// the picture menu can be reached only from the expanded state.
					imgGetPic.setVisibility(View.VISIBLE);
					nickname.setVisibility(View.GONE);
					_IMG_SCALE = 1;

				}
				else
				{
					Configuration config = getResources().getConfiguration();
					Animation anim;
					if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
						anim = AnimationUtils.loadAnimation(activity,
								R.anim.scale_down_image_rtl);
					else
						anim = AnimationUtils.loadAnimation(activity,
								R.anim.scale_down_image);

					imgUser.startAnimation(anim);

					ResizeAnimation resizeAnimation = new ResizeAnimation(
							layoutImgUser, -10 - (layoutImgUser.getHeight() / 2),
							layoutImgUser.getHeight());
					resizeAnimation.setDuration(1200);
					layoutImgUser.startAnimation(resizeAnimation);

					imgGetPic.setVisibility(View.GONE);
					nickname.setVisibility(View.VISIBLE);
					_IMG_SCALE = 0;
				}
			}

		});

		/**
		 * Events
		 */
		// Name and Family
		layoutName.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// resetEditLayouts first returns every inline editor to display mode, so at most
				// one of the five inline fields is open for editing at a time.
				resetEditLayouts();
				layoutName.setVisibility(View.GONE);
				layoutEditName.setVisibility(View.VISIBLE);

			}
		});
		// submit
		ImageView imgNameSubmit = (ImageView) findViewById(R.id.imgNameSubmit);
		// Trimmed input is compared with the stored name and family ignoring case, so an edit that
		// changes only letter case sends nothing. The editor closes right away, before the service
		// replies; onPostExecute later updates the shown name.
		imgNameSubmit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// check if value changed
				DBOperationUser _userInfo = new DBOperationUser(
						activity.getApplicationContext());
				User user = _userInfo.getUser();
				if (user.getName().compareToIgnoreCase(
						editName.getText().toString().trim()) != 0
						|| user.getFamily().compareToIgnoreCase(
								editFamily.getText().toString().trim()) != 0)
				{
					updateType = ProfileUpdateType.Name;
					sendUpdateRequest();
				}
				layoutEditName.setVisibility(View.GONE);
				layoutName.setVisibility(View.VISIBLE);
			}
		});

		// Nickname
		layoutNickname.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				resetEditLayouts();
				layoutNickname.setVisibility(View.GONE);
				layoutEditNickname.setVisibility(View.VISIBLE);

			}
		});
		// submit
		ImageView imgEditNicknameSubmit = (ImageView) findViewById(R.id.imgEditNicknameSubmit);
		// Same pattern as the name submit: only a case-insensitive difference from the stored
		// nickname sends an update, and the editor closes at once whatever the outcome.
		imgEditNicknameSubmit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// check if value changed
				DBOperationUser _userInfo = new DBOperationUser(
						activity.getApplicationContext());
				User user = _userInfo.getUser();
				if (user.getNickname().compareToIgnoreCase(
						editNickname.getText().toString().trim()) != 0)
				{
					updateType = ProfileUpdateType.Nickname;
					sendUpdateRequest();
				}
				layoutNickname.setVisibility(View.VISIBLE);
				layoutEditNickname.setVisibility(View.GONE);

			}
		});

		// phone
		layoutPhone.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				resetEditLayouts();
				layoutPhone.setVisibility(View.GONE);
				layoutEditPhone.setVisibility(View.VISIBLE);

			}
		});

		// Webpage
		layoutWebpage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Opening the webpage editor also hides any validation message left from an
				// earlier failed submit.
				resetEditLayouts();
				layoutWebpage.setVisibility(View.GONE);
				layoutEditWebpage.setVisibility(View.VISIBLE);
				txtWebpageError.setVisibility(View.GONE);
			}
		});

		// submit phone
		ImageView imgEditPhoneSubmit = (ImageView) findViewById(R.id.imgEditPhoneSubmit);
		// Only a case-insensitive difference from the stored phone number sends an update; the
		// editor closes before the reply arrives.
		imgEditPhoneSubmit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// check if value changed
				DBOperationUser _userInfo = new DBOperationUser(
						activity.getApplicationContext());
				User user = _userInfo.getUser();
				if (user.getTel().compareToIgnoreCase(
						editPhone.getText().toString().trim()) != 0)
				{
					updateType = ProfileUpdateType.Tel;
					sendUpdateRequest();
				}
				layoutPhone.setVisibility(View.VISIBLE);
				layoutEditPhone.setVisibility(View.GONE);
			}
		});

		// submit webpage
		ImageView imgEditWebpageSubmit = (ImageView) findViewById(R.id.imgEditWebpageSubmit);
		// Non-empty text must pass Helper.isValidURL; if it fails, the error label shows and the
		// editor stays open. Empty text skips validation, so clearing the field is accepted and
		// sent whenever the stored webpage is non-empty.
		imgEditWebpageSubmit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// check if value changed
				DBOperationUser _userInfo = new DBOperationUser(
						activity.getApplicationContext());
				User user = _userInfo.getUser();
				if (editWebpage.getText().toString().trim().length() > 0
						&& Helper.isValidURL(editWebpage.getText().toString().trim()) == false)
				{
					txtWebpageError.setVisibility(View.VISIBLE);
				}
				else
				{
					if (user.getWebpage().compareToIgnoreCase(
							editWebpage.getText().toString().trim()) != 0)
					{
						updateType = ProfileUpdateType.Webpage;
						sendUpdateRequest();
					}
					txtWebpageError.setVisibility(View.GONE);
					layoutWebpage.setVisibility(View.VISIBLE);
					layoutEditWebpage.setVisibility(View.GONE);
				}
			}
		});

		// Close
		RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
		// Closes the profile screen with the shared page transition animation.
		layoutCircleClose.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
				Util.animPage(activity);
			}
		});

		layoutDOB.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				resetEditLayouts();
				layoutDOB.setVisibility(View.GONE);
				layoutEditDOB.setVisibility(View.VISIBLE);
			}
		});

		// submit dob
		ImageView imgDOBSubmit = (ImageView) findViewById(R.id.imgDOBSubmit);
		// Unlike the other inline editors, this one stays open after submit. onPostExecute closes
		// it only on success and turns the text red when the service reports an invalid date. The
		// comparison uses trimmed text, while selected_dob keeps the text exactly as typed.
		imgDOBSubmit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				DBOperationUser _userInfo = new DBOperationUser(
						activity.getApplicationContext());
				User user = _userInfo.getUser();
				if (user.getDob().compareToIgnoreCase(
						editDOB.getText().toString().trim()) != 0)
				{
					updateType = ProfileUpdateType.DOB;
					selected_dob = editDOB.getText().toString();
					sendUpdateRequest();
				}
			}
		});

		// Any dialog already tagged "pictureMenuDialog" is removed in the same transaction that
		// shows the new one, so only one picture menu exists. addToBackStack lets the back key
		// dismiss it.
		imgGetPic.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// turn off all edit option
				resetEditLayouts();

				// If the dialog is already showing, hide it.
				FragmentTransaction ft = activity.getFragmentManager()
						.beginTransaction();
				Fragment prev = activity.getFragmentManager()
						.findFragmentByTag("pictureMenuDialog");
				if (prev != null)
					ft.remove(prev);
				ft.addToBackStack(null);

				PictureMenuFragment.newInstance().show(ft, "pictureMenuDialog");
				return;

			}
		});

		// Opens ListActivity for gender with the saved id preselected. Language uses the same
		// request code 160, so onActivityResult tells the two results apart by the returned
		// key_list_type.
		layoutGender.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				resetEditLayouts();
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type",
						MyEnums.ListTypes.LIST_GENDER.toString());
				bundle.putString("key_list_selected",
						selected_gender_id_origin);

				Intent intent = new Intent(ProfileActivity.this,
						ListActivity.class);
				intent.putExtra("list_info", bundle);
				startActivityForResult(intent, 160);
				Util.animPage(activity);
			}
		});

		layoutLang.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				resetEditLayouts();
				Bundle bundle = new Bundle();
				bundle.putString("key_list_type",
						MyEnums.ListTypes.LIST_LANGUAGE.toString());
				bundle.putString("key_list_selected",
						selected_lang_id_origin);

				Intent intent = new Intent(ProfileActivity.this,
						ListActivity.class);
				intent.putExtra("list_info", bundle);
				startActivityForResult(intent, 160);
				Util.animPage(activity);
			}
		});

		// Passes the current coordinates and confirmed address to MapActivity, which relies on
		// getUserInfo having created postLocation. The result returns under request code 50 as a
		// "post_location" bundle.
		layoutAddress.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				resetEditLayouts();
				Intent intent = new Intent(ProfileActivity.this,
						MapActivity.class);
				Bundle postBundle = new Bundle();
				postBundle.putDouble("Key_Latitude",
						postLocation.getLocationInfo().getLatitude());
				postBundle.putDouble("Key_Longitude",
						postLocation.getLocationInfo().getLongitude());
				postBundle.putString(
						"Key_Address",
						postLocation.getLocationInfo()
								.getUserConfirmedAddress());
				postBundle.putBoolean("key_use_saved_search", false);
				intent.putExtra("location", postBundle);
				startActivityForResult(intent, 50);
				Util.animPage(activity);
			}
		});

		/**
		 * Get user Info
		 */
		getUserInfo();

		// Starts the image in the shrunk state to match _IMG_SCALE == 0. In onCreate the header
		// has not been laid out, so getHeight() returns 0 and the first argument is -10. This path
		// always uses the left-to-right animation.
		Animation anim = AnimationUtils.loadAnimation(activity,
				R.anim.scale_down_image);
		imgUser.startAnimation(anim);

		ResizeAnimation resizeAnimation = new ResizeAnimation(layoutImgUser, -10 - (layoutImgUser.getHeight() / 2),
				layoutImgUser.getHeight());
		resizeAnimation.setDuration(1000);
		layoutImgUser.startAnimation(resizeAnimation);

		setFontSize();
		setCalendarType();
		// Records a page view for the Profile category.
		LogPageView logPageView = new LogPageView(activity,
				MyEnums.ItemCategoy.Profile.getValue());
		logPageView.logView();
	}

	/**
	 * Reads the calendar setting, using Gregorian's value when it is blank, and appends the
	 * calendar name in parentheses to the DOB label. editDOB gets the date-format hint for that
	 * calendar. Any value other than Shamsi or Hijra falls through to Gregorian. A non-numeric
	 * setting makes Integer.parseInt throw NumberFormatException.
	 */
	private void setCalendarType()
	{
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(
				activity.getApplicationContext());
		selected_calendar_type = nameVal
				.getValue(MyEnums.SettingNameId.CalendarType.getValue());
		if (selected_calendar_type.trim().length() == 0)
			selected_calendar_type = ""
					+ MyEnums.appCalendar.Gregorian.getValue();
		new DBOperationLanguageInfo(activity);
		String value = "";

		TextView lblDOB = (TextView) findViewById(R.id.lblDOB);
		if (Integer.parseInt(selected_calendar_type) == MyEnums.appCalendar.Shamsi
				.getValue())
		{
			lblDOB.setText(lblDOB.getText() + " ("
					+ getResources().getString(R.string.shamsi) + ")");
			value = activity.getResources().getString(
					R.string.dob_hint_shamsi);
		}
		else if (Integer.parseInt(selected_calendar_type) == MyEnums.appCalendar.Hijra
				.getValue())
		{
			lblDOB.setText(lblDOB.getText() + " ("
					+ getResources().getString(R.string.hijri) + ")");
			value = activity.getResources().getString(R.string.dob_hint_hijri);
		}
		else
		{
			lblDOB.setText(lblDOB.getText() + " ("
					+ getResources().getString(R.string.gregorian) + ")");
			value = activity.getResources().getString(R.string.dob_hint_greg);
		}
		editDOB.setHint(value);

		// The second DOB label, used in edit mode, copies the final text so both modes show the
		// same calendar name.
		TextView lblDOB2 = (TextView) findViewById(R.id.lblDOB2);
		lblDOB2.setText(lblDOB.getText());

	}

	/**
	 * Page headers use page_header, labels and shown values use text_larger, and edit fields and
	 * the error label use text, all in dip. Labels that have no field are looked up by id here;
	 * the local txtNickname finds the same view as the field of that name.
	 */
	private void setFontSize()
	{
		TextView txtProfileHeader = (TextView) findViewById(R.id.txtProfileHeader);
		TextView lblUserName = (TextView) findViewById(R.id.lblUserName);
		TextView lblNickname = (TextView) findViewById(R.id.lblNickname);
		TextView lblNickname2 = (TextView) findViewById(R.id.lblNickname2);
		TextView lblUserLang = (TextView) findViewById(R.id.lblUserLang);
		TextView lblDOB = (TextView) findViewById(R.id.lblDOB);
		TextView lblDOB2 = (TextView) findViewById(R.id.lblDOB2);

		TextView lblUserGender = (TextView) findViewById(R.id.lblUserGender);
		TextView lblPhone = (TextView) findViewById(R.id.lblPhone);
		TextView lblPhone2 = (TextView) findViewById(R.id.lblPhone2);

		TextView lblWebpage = (TextView) findViewById(R.id.lblWebpage);
		TextView lblWebpage2 = (TextView) findViewById(R.id.lblWebpage2);

		TextView txtNickname = (TextView) findViewById(R.id.txtNickname);
		TextView txtUserLang = (TextView) findViewById(R.id.txtUserLang);
		TextView txtUserGender = (TextView) findViewById(R.id.txtUserGender);
		TextView txtPhone = (TextView) findViewById(R.id.txtPhone);
		TextView txtWebpage = (TextView) findViewById(R.id.txtWebpage);

		TextView lblAddress = (TextView) findViewById(R.id.lblAddress);

		// text views (Large)

		txtProfileHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.page_header))
						.intValue());

		nickname.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		email.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		webpage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		nameFamily.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());

		lblUserName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		lblNickname.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		lblNickname2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		lblUserLang.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		lblDOB.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		lblDOB2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		lblUserGender.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		lblPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		lblPhone2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		lblWebpage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		lblWebpage2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());

		lblAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());

		txtNickname.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		txtUserLang.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		txtDOB.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		txtUserGender.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		txtPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());
		txtWebpage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text_larger))
						.intValue());

		// end of text views (large)
		// Text (Normal)
		txtWebpageError.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text)).intValue());
		editName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text)).intValue());
		editFamily.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text)).intValue());
		editNickname.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text)).intValue());

		editPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text)).intValue());
		editWebpage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text)).intValue());
		editDOB.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				((Integer) sizes.get(FontSizes.names.text)).intValue());

	}

	/**
	 * Puts name, nickname, phone, webpage and DOB back into display mode. Language, gender,
	 * address and picture have no inline editor, so they need no reset here.
	 */
	private void resetEditLayouts()
	{
		layoutName.setVisibility(View.VISIBLE);
		layoutEditName.setVisibility(View.GONE);

		layoutNickname.setVisibility(View.VISIBLE);
		layoutEditNickname.setVisibility(View.GONE);

		layoutPhone.setVisibility(View.VISIBLE);
		layoutEditPhone.setVisibility(View.GONE);

		layoutWebpage.setVisibility(View.VISIBLE);
		layoutEditWebpage.setVisibility(View.GONE);

		layoutDOB.setVisibility(View.VISIBLE);
		layoutEditDOB.setVisibility(View.GONE);

	}

	/**
	 * Loads the single stored user. A missing user or one still in Pending status opens
	 * MainLoginActivity and finishes this screen. Otherwise it fills both the display and edit
	 * views and prepares postLocation for the address picker.
	 */
	private void getUserInfo()
	{
		DBOperationUser _userInfo = new DBOperationUser(
				activity.getApplicationContext());
		User user = _userInfo.getUser();

		if (user != null
				&& user.getStatus() != User.UserStatus.Pending.getValue())
		{

			nickname.setText(user.getNickname());
			txtNickname.setText(user.getNickname());
			// "Name, Family" is shown only when both parts are non-blank; otherwise nameFamily
			// keeps the text from the layout.
			if (user.getName().trim().length() > 0
					&& user.getFamily().trim().length() > 0)
				nameFamily.setText(user.getName() + ", " + user.getFamily());
			email.setText(user.getEmail());
			editName.setText(user.getName());
			editFamily.setText(user.getFamily());
			editNickname.setText(user.getNickname());
			editPhone.setText(user.getTel());
			editWebpage.setText(user.getWebpage());
			// The length filters are installed after the stored values are set, so they limit
			// later typing and do not cut the loaded text.
			setMaxLength();

			/**
			 * Language
			 */

			selected_lang_id_origin = "" + user.getLang();
			// The language id is found by its string position in languages_index, and the label is
			// taken from languages at the same position, so both arrays must keep the same order.
			// A position of -1 shows the "select language" prompt.
			int pos = Util
					.getIndexFromArray(
							getResources().getStringArray(R.array.languages_index),
							"" + user.getLang());
			lang.setText(pos == -1 ? getResources().getString(
					R.string.select_language) : getResources().getStringArray(
					R.array.languages)[pos]);

			selected_gender_id_origin = "" + user.getGender();
			// A gender of -1 shows empty text; otherwise the id is used directly as the index into
			// user_gender. The save path in onPostExecute looks the id up through
			// user_gender_index instead.
			gender.setText(user.getGender() == -1 ? ""
					: getResources().getStringArray(R.array.user_gender)[user
							.getGender()]);

			phone.setText(user.getTel());
			webpage.setText(user.getWebpage());
			address.setText(user.getAddress());
			txtDOB.setText(user.getDob());

			// image
			if (user.getImage().trim().length() > 0)
			{
				// The stored image is Base64 with NO_WRAP, the same encoding onActivityResult uses
				// when it builds selected_image.
				byte[] image = Base64.decode(user.getImage(), Base64.NO_WRAP);
				Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0,
						image.length);

				imgUser.setImageBitmap(bitmap);
			}
			else
				imgUser.setImageDrawable(getResources().getDrawable(
						R.drawable.person));

			// Location
			if (user.getAddress().trim().length() > 0)
			{
				postLocation = new LocationFinder(this,
						Double.parseDouble(user.getLatitude()),
						Double.parseDouble(user.getLongitude()));

				postLocation.getLocationInfo().setUserConfirmedAddress(
						user.getAddress());
			}
			else
			{
				postLocation = new LocationFinder(this);
			}

		}
		else
		// move to login page
		{

			Intent intent = new Intent(this, MainLoginActivity.class);
			startActivity(intent);
			Util.animPage(activity);
			finish();
		}
	}

	/**
	 * Caps each editable text field at the length constant User defines for that column.
	 */
	private void setMaxLength()
	{
		editName.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(User._MAXLENTGH_NAME) });

		editFamily.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(User._MAXLENTGH_FAMILY) });

		editNickname.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(User._MAXLENTGH_NICKNAME) });

		editPhone.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(User._MAXLENTGH_TEL) });

		editWebpage.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(User._MAXLENTGH_WEBPAGE) });

	}

	/**
	 * On a finger-up while some view has focus, the event is first dispatched normally. If focus
	 * stayed on the same view and the touch lies inside its window rectangle, nothing more
	 * happens. If focus moved to another EditText, the keyboard stays open. Otherwise the keyboard
	 * is hidden and focus is cleared. Example: a focused field at window position (40,300) and
	 * size 200x50 covers (40,300) to (240,350); a tap at (100,500) falls outside, so the keyboard
	 * hides.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			View v = getCurrentFocus();
			if (v != null)
			{
				boolean r = super.dispatchTouchEvent(ev);
				View w = getCurrentFocus();
				// A null focus after dispatch means focus was dropped, so the previously focused
				// view is used for the checks.
				View view = (w == null ? v : w);
				if (view.equals(v))
				{
					Rect outR = new Rect();
					int[] location = new int[2];
					v.getLocationInWindow(location);
					// The focused view's rectangle in the window is compared with the touch
					// coordinates from the event.
					outR.set(location[0], location[1], location[0]
							+ v.getWidth(), location[1] + v.getHeight());
					int x = (int) ev.getX();
					int y = (int) ev.getY();

					if (outR.contains(x, y))
					{
						return r;
					}
				}
				else
				{
					if (view instanceof EditText)
					{
						return r;
					}
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				view.clearFocus();
				return r;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Only RESULT_OK results are handled: 50 for the map, 160 for the gender or language list, 35
	 * for the gallery and 30 for the camera. The wait screen's code 10 matches no branch. Each
	 * branch sets the shared selection fields before any request is sent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{

			if (requestCode == 50)
			{
				// The map returns the new coordinates and confirmed address; postLocation is
				// replaced so the Address request and its success handler both read the new
				// location.
				Bundle bundle = (Bundle) data.getExtras().get("post_location");

				postLocation = new LocationFinder(this,
						bundle.getDouble("Key_Latitude"),
						bundle.getDouble("Key_Longitude"));
				postLocation.getLocationInfo().setUserConfirmedAddress(
						bundle.getString("Key_Address"));
				updateType = ProfileUpdateType.Address;
				sendUpdateRequest();
			}

			if (requestCode == 160)
			{
				String listType = data.getExtras().getString(
						"key_list_type");
				// The returned selection is split on Helper._SEPERATOR with limit -1, which keeps
				// trailing empty parts, and the id is taken from the second part.
				String[] parts = data.getExtras()
						.getString("key_list_selected")
						.split(Helper._SEPERATOR, -1);
				if (listType.compareToIgnoreCase(MyEnums.ListTypes.LIST_GENDER
						.toString()) == 0)
				{

					selected_gender_id = parts[1];
					// Connectivity is checked before updateType changes, so an offline device
					// leaves any earlier updateType in place.
					if (readyToSendOut())
					{
						updateType = ProfileUpdateType.Gender;
						sendUpdateRequest();
					}

				}
				else
				{
					selected_lang_id = parts[1];

					int pos = Util
							.getIndexFromArray(
									getResources().getStringArray(R.array.languages_index),
									selected_lang_id);
					// An id not found in languages_index falls back to "0"; a known id is replaced
					// by the array's own spelling of it.
					if (pos < 0)
						selected_lang_id = "" + 0;
					else
						selected_lang_id = getResources().getStringArray(
								R.array.languages_index)[pos];

					if (readyToSendOut())
					{
						updateType = ProfileUpdateType.Language;
						sendUpdateRequest();
					}
				}

			}

			// The gallery result needs either clip data or a data Uri. When clip data is present,
			// only its first item is used.
			if (requestCode == 35
					&& (data.getClipData() != null || data.getData() != null))
			{
				/**
				 * Decode the image
				 */
				Uri selectedImageUri = null;
				String selectedImagePath = "";
				try
				{
					ClipData clipData = data.getClipData();
					if (clipData != null)
						selectedImagePath = Helper.getImagePath(activity,
								clipData.getItemAt(0).getUri());
					else
						selectedImagePath = Helper.getImagePath(activity,
								data.getData());

					selectedImageUri = Uri.parse("file://"
							+ selectedImagePath);

					selected_image_bitmap = Util
							.getCompressedBitmap(Util.RotateImage(
									getContentResolver(),
									selectedImageUri));
					selected_image = Base64.encodeToString(
							Util.BitmapToByteArray(selected_image_bitmap),
							Base64.NO_WRAP);

					if (readyToSendOut())
					{
						updateType = ProfileUpdateType.Image;
						sendUpdateRequest();
					}

				}
				catch (Exception ex)
				{
					// Any failure while resolving, decoding or encoding the picture shows the
					// profile-update error, and no request is sent.
					ErrorFactory.fetchError(activity,
							Helper.ErrorCodes.ZALREREN_E14_ERROR_UPDATE_PROFILE
									.toString());
				}
			}

			if (requestCode == 30)
			{
				String selectedImagePath = "";
				try
				{
					// get the path to the image from the database
					String[] projection =
					{ MediaStore.Images.Media.DATA };
					// The photo is found by querying all external images ordered by _ID and moving
					// to the last row, which is the most recently inserted entry, such as the one
					// created before the camera was launched.
					Cursor cursor = activity.managedQuery(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							projection, null, null, MediaStore.Images.Media._ID);
					int column_index_data = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToLast();
					selectedImagePath = cursor.getString(column_index_data);
					Uri selectedImageUri = Uri
							.parse("file://" + selectedImagePath);
					selected_image_bitmap = Util
							.getCompressedBitmap(Util.RotateImage(
									getContentResolver(), selectedImageUri));
					selected_image = Base64.encodeToString(
							Util.BitmapToByteArray(selected_image_bitmap),
							Base64.NO_WRAP);

					if (readyToSendOut())
					{
						updateType = ProfileUpdateType.Image;
						sendUpdateRequest();
					}

				}
				catch (Exception ex2)
				{
					ErrorFactory.fetchError(activity,
							Helper.ErrorCodes.ZALREREN_E14_ERROR_UPDATE_PROFILE
									.toString());
				}
			}

		}
	}

	// update user profile
	private void sendUpdateRequest()
	{
		if (readyToSendOut())
		{
			String[] params = Helper.setLogParameters(activity, null);

			if (params.length < 1)
			{
				// fetch GPS disabled alert.

				ErrorFactory.fetchError(
						activity,
						Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED
								.toString());

			}
			else
			{
				UpdateUserProfile updateUser = new UpdateUserProfile();
				updateUser.execute(params);
			}
		}
	}

	/**
	 * Returns false after showing an error when Util.isInternetAvailable fails and, separately,
	 * when Util.isNetworkAvailable fails; the second case reports the
	 * ZALREREN_DEVICE_ERROR_LOCATION_DISABLED code.
	 */
	private boolean readyToSendOut()
	{
		if (Util.isInternetAvailable() == false)
		{
			ErrorFactory.fetchError(activity,
					Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET
							.toString());
			return false;
		}

		if (Util.isNetworkAvailable(activity) == false)
		{
			ErrorFactory
					.fetchError(
							activity,
							Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED
									.toString());
			return false;
		}
		return true;
	}

	// Update user profile async
	private class UpdateUserProfile extends
			AsyncTask<String, Integer, ServiceTimeStamp>
	{

		public UpdateUserProfile()
		{

		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		/**
		 * A non-blank Message means the service accepted the update. The returned TimeStamp
		 * becomes the session hash timestamp used in the next pHash. The changed field is then
		 * written to the local user row and its view. finishActivity(10) runs on both success and
		 * failure, so the wait screen always closes.
		 */
		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(ServiceTimeStamp result)
		{

			if (result.getMessage().trim().length() > 0)
			{
				String timeStamp = result.getTimeStamp();
				appSession.setHashTimeStamp(timeStamp);
				Log.e("Time Stamp [UpdateUserProfile]", timeStamp);

				DBOperationUser usrDB = new DBOperationUser(activity);
				User user = usrDB.getUser();

				if (updateType == ProfileUpdateType.Image)
				{
					user.setImage(selected_image);
					usrDB.updateUserImage(user);

					imgUser.setImageBitmap(selected_image_bitmap);

				}
				else if (updateType == ProfileUpdateType.Name)
				{

					user.setName(editName.getText().toString());
					user.setFamily(editFamily.getText().toString());

					usrDB.updateUserName(user);

					// The separator is added only for a non-blank name, e.g. name "" with family
					// "B" shows "B", and name "A" with family "B" shows "A, B".
					nameFamily.setText(user.getName().trim() + (user.getName().trim().length()>0? ", ":"") + user.getFamily());
				}
				else if (updateType == ProfileUpdateType.Nickname)
				{

					user.setNickname(editNickname.getText().toString());
					usrDB.updateUserNickname(user);

					nickname.setText(user.getNickname());
					txtNickname.setText(user.getNickname());
				}
				else if (updateType == ProfileUpdateType.Tel)
				{

					user.setTel(editPhone.getText().toString());
					usrDB.updateUserConatct(user);

					phone.setText(user.getTel());
				}
				else if (updateType == ProfileUpdateType.Webpage)
				{

					user.setWebpage(editWebpage.getText().toString());
					usrDB.updateUserWebpage(user);

					webpage.setText(user.getWebpage());
				}
				else if (updateType == ProfileUpdateType.Address)
				{

					user.setAddress(postLocation.getLocationInfo()
							.getUserConfirmedAddress());
					user.setLatitude(postLocation.getLocationInfo()
							.getLatitude() + "");
					user.setLongitude(postLocation.getLocationInfo()
							.getLongitude() + "");
					usrDB.updateUserAddress(user);

					address.setText(postLocation.getLocationInfo()
							.getUserConfirmedAddress());
				}
				else if (updateType == ProfileUpdateType.DeleteImage)
				{
					user.setImage("");
					usrDB.updateUserImage(user);
					imgUser.setImageDrawable(getResources().getDrawable(
							R.drawable.person));
				}
				else if (updateType == ProfileUpdateType.DOB)
				{
					txtDOB.setText(selected_dob);
					user.setDob(selected_dob);
					usrDB.updateUserDOB(user);
					editDOB.setTextColor(activity.getResources().getColor(
							R.color.Black));
					// A successful DOB update closes the DOB editor and resets the text colour
					// that a date-invalid reply may have turned red.
					layoutDOB.setVisibility(View.VISIBLE);
					layoutEditDOB.setVisibility(View.GONE);
				}
				else if (updateType == ProfileUpdateType.Gender)
				{

					// The origin id moves forward only on success, so the next gender list opens
					// with the value the service accepted.
					selected_gender_id_origin = selected_gender_id;
					int pos = Util
							.getIndexFromArray(
									getResources().getStringArray(R.array.user_gender_index),
									selected_gender_id_origin);
					if (pos != -1)
						gender.setText(getResources().getStringArray(
								R.array.user_gender)[pos]);
					user.setGender(Integer.parseInt(selected_gender_id));
					usrDB.updateUserGender(user);
				}
				else if (updateType == ProfileUpdateType.Language)
				{

					// The language view and row are updated only when the new id differs from the
					// saved origin.
					if (selected_lang_id_origin
							.compareToIgnoreCase(selected_lang_id) != 0)
					{

						selected_lang_id_origin = selected_lang_id;
						int pos = Util
								.getIndexFromArray(
										getResources().getStringArray(R.array.languages_index),
										selected_lang_id_origin);
						if (pos < 0)
							lang.setText(getResources().getString(
									R.string.select_language));
						else
							lang.setText(getResources().getStringArray(
									R.array.languages)[pos]);
						user.setLang(Integer.parseInt(selected_lang_id));
						usrDB.updateUserLanguage(user);
					}
				}
			}
			else
			{
				// On a hash error, the timestamp is extracted from the error text and stored in
				// the session before the error is shown, so the next pHash is computed with that
				// timestamp.
				if (result.getError().trim()
						.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1)
				{
					appSession.setHashTimeStamp(Helper.getTimeStampFromError(result.getError()));
					Log.e("Time Stamp [Error - UpdateUserProfile]", Helper.getTimeStampFromError(result.getError()));
					ErrorFactory.fetchError(activity,
							Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString());
				}
				else if (result.getError().contains(
						Helper.ErrorCodes.ZALREREN_E01_USER_INVALID.toString()))
				{
					ErrorFactory.fetchError(activity,
							Helper.ErrorCodes.ZALREREN_E01_USER_INVALID
									.toString());
				}
				else if (result.getError()
						.contains(
								Helper.ErrorCodes.ZALREREN_E16_ERROR_DATE_INVALID
										.toString()))
				{
					// A date-invalid reply only turns the DOB text red and leaves the editor open
					// for correction, without an error dialog.
					editDOB.setTextColor(activity.getResources().getColor(
							R.color.Red));
				}
				else
				{
					ErrorFactory
							.fetchError(
									activity,
									Helper.ErrorCodes.ZALREREN_E14_ERROR_UPDATE_PROFILE
											.toString());
				}

			}

			finishActivity(10);
		}

		/**
		 * Starts WaitActivity with request code 10 so onPostExecute can close it with
		 * finishActivity(10).
		 */
		@Override
		protected void onPreExecute()
		{

			Intent loadPage = new Intent(ProfileActivity.this, WaitActivity.class);
			startActivityForResult(loadPage, 10);
			Util.animPage(activity);
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}

		/**
		 * Picks the service method from updateType, adds the identity, field and log parameters,
		 * and returns a ServiceTimeStamp. An unset updateType leaves call null; the resulting
		 * exception is caught and the message is set empty, which onPostExecute treats as failure.
		 */
		@Override
		protected ServiceTimeStamp doInBackground(String... params)
		{

			ServiceTimeStamp serviceTimeStamp = new ServiceTimeStamp();
			SoapCall call = null;
			if (updateType == ProfileUpdateType.Image
					|| updateType == ProfileUpdateType.DeleteImage)
				call = new SoapCall("updateUserImage", Helper.URL_USER_SERVICE,
						activity.getBaseContext());
			else if (updateType == ProfileUpdateType.Name)
				call = new SoapCall("updateUserName", Helper.URL_USER_SERVICE,
						activity.getBaseContext());
			else if (updateType == ProfileUpdateType.Nickname)
				call = new SoapCall("updateUserNickname",
						Helper.URL_USER_SERVICE, activity.getBaseContext());
			else if (updateType == ProfileUpdateType.Tel)
				call = new SoapCall("updateUserTel", Helper.URL_USER_SERVICE,
						activity.getBaseContext());
			else if (updateType == ProfileUpdateType.Webpage)
				call = new SoapCall("updateUserWebpage",
						Helper.URL_USER_SERVICE, activity.getBaseContext());
			else if (updateType == ProfileUpdateType.Address)
				call = new SoapCall("updateUserAddress",
						Helper.URL_USER_SERVICE, activity.getBaseContext());
			else if (updateType == ProfileUpdateType.DOB)
				call = new SoapCall("updateUserDOB", Helper.URL_USER_SERVICE,
						activity.getBaseContext());
			else if (updateType == ProfileUpdateType.Gender)
				call = new SoapCall("updateUserGender",
						Helper.URL_USER_SERVICE, activity.getBaseContext());
			else if (updateType == ProfileUpdateType.Language)
				call = new SoapCall("updateUserLanguage",
						Helper.URL_USER_SERVICE, activity.getBaseContext());

			try
			{
				SoapObject request = call.GetSoapObject();

				// A logged-in session sends the user's email and guid, plus pHash as an HMAC-MD5
				// digest under the session key of those two values and the session hash timestamp.
				// Otherwise both are empty strings and the digest covers only the timestamp.
				if (appSession.isLoggedIn())
				{
					// call webservice
					request.addProperty("pUsername", appSession.getUser_2()
							.getEmail());
					// get guid
					request.addProperty("pGuid", appSession.getUser_2().getGuid());

					request.addProperty("pHash", Cryptography.hmacMD5Digest(
							appSession.getKey(), Cryptography.getMessage(new String[]
							{
							appSession.getUser_2().getEmail(),
									appSession.getUser_2().getGuid(),
									appSession.getHashTimeStamp()

							})));

				}
				else
				{
					// call webservice
					request.addProperty("pUsername", "");
					// get guid
					request.addProperty("pGuid", "");

					request.addProperty("pHash", Cryptography.hmacMD5Digest(
							appSession.getKey(), Cryptography.getMessage(new String[]
							{ "", "", appSession.getHashTimeStamp()

							})));

				}

				// Each updateType adds only its own fields; Name sends trimmed name and family,
				// while Nickname, Tel and Webpage send the text untrimmed.
				if (updateType == ProfileUpdateType.Image)
				{
					request.addProperty("pImage", selected_image);
				}
				else if (updateType == ProfileUpdateType.Name)
				{
					request.addProperty("pName", editName.getText().toString()
							.trim());
					request.addProperty("pFamily", editFamily.getText()
							.toString().trim());
				}
				else if (updateType == ProfileUpdateType.Nickname)
				{
					request.addProperty("pNickname", editNickname.getText()
							.toString());
				}
				else if (updateType == ProfileUpdateType.Tel)
				{
					request.addProperty("pTel", editPhone.getText().toString());
				}
				else if (updateType == ProfileUpdateType.Webpage)
				{
					request.addProperty("pWebpage", editWebpage.getText()
							.toString());
				}
				else if (updateType == ProfileUpdateType.Address)
				{
					// Every address component from LocationFinder is sent, plus coordinates as
					// decimal strings and the confirmed display address.
					request.addProperty("pCountryCode", postLocation
							.getLocationInfo().getCountryCode());
					request.addProperty("pAdministrativeAreaLevel1",
							postLocation.getLocationInfo()
									.getAdministrativeAreaLevel1());
					request.addProperty("pAdministrativeAreaLevel2",
							postLocation.getLocationInfo()
									.getAdministrativeAreaLevel2());
					request.addProperty("pAdministrativeAreaLevel3",
							postLocation.getLocationInfo()
									.getAdministrativeAreaLevel3());
					request.addProperty("pAdministrativeAreaLevel4",
							postLocation.getLocationInfo()
									.getAdministrativeAreaLevel4());
					request.addProperty("pAdministrativeAreaLevel5",
							postLocation.getLocationInfo()
									.getAdministrativeAreaLevel5());
					request.addProperty("pNeighborhood", postLocation
							.getLocationInfo().getNeighborhood());
					request.addProperty("pCity", postLocation.getLocationInfo()
							.getCity());
					request.addProperty("pWard", postLocation.getLocationInfo()
							.getWard());

					request.addProperty("pSubLocality", postLocation
							.getLocationInfo().getSubLocality());
					request.addProperty("pSublocalityLevel1", postLocation
							.getLocationInfo().getSubLocalityLevel1());
					request.addProperty("pSublocalityLevel2", postLocation
							.getLocationInfo().getSubLocalityLevel2());
					request.addProperty("pSublocalityLevel3", postLocation
							.getLocationInfo().getSubLocalityLevel3());
					request.addProperty("pSublocalityLevel4", postLocation
							.getLocationInfo().getSubLocalityLevel4());
					request.addProperty("pSublocalityLevel5", postLocation
							.getLocationInfo().getSubLocalityLevel5());
					request.addProperty("pPostalCode", postLocation
							.getLocationInfo().getZipCode());

					request.addProperty("pLatitude", postLocation
							.getLocationInfo().getLatitude() + "");
					request.addProperty("pLongitude", postLocation
							.getLocationInfo().getLongitude() + "");
					request.addProperty("pDisplayAdd", postLocation
							.getLocationInfo().getUserConfirmedAddress());
				}
				else if (updateType == ProfileUpdateType.DeleteImage)
				{
					request.addProperty("pImage", "");
				}
				else if (updateType == ProfileUpdateType.DOB)
				{
					// The DOB goes out together with the calendar type, so the service knows which
					// calendar the date text uses.
					request.addProperty("pDOB", selected_dob);
					request.addProperty("pCalendarType", selected_calendar_type);
				}
				else if (updateType == ProfileUpdateType.Gender)
				{
					request.addProperty("pGenderId", selected_gender_id);
				}
				else if (updateType == ProfileUpdateType.Language)
				{
					request.addProperty("pLangId", selected_lang_id);
				}

				/**
				 * Parameter Log add machine info
				 */
				request.addProperty("pMachineKey", params[0]);
				// Machine key and log location come from setLogParameters by fixed position;
				// params[11] and params[12] are latitude and longitude, also used when logging
				// errors below.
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

				User user = new User();

				// No response: if the network was available, the error is stored in the local
				// app-error table with the log coordinates. The error text is copied into the
				// result so onPostExecute can match error codes.
				if (result.response == null)
				{
					if (result.isNetworkAvailable)
					{
						DBOperationAppError dbError = new DBOperationAppError(
								activity);
						dbError.addError("ProfileActivity - UpdateUserProfile[doInBackground]", result.error, params[11], params[12]);
					}
					serviceTimeStamp.setError(result.error);
				}
				else
				{
					SoapObject soapResult;
					soapResult = (SoapObject) result.response;
					try
					{
						// A reply missing Message or TimeStamp sets an empty message, so
						// onPostExecute takes the failure path.
						serviceTimeStamp
								.setMessage(soapResult
										.getPrimitivePropertyAsString("Message"));
						serviceTimeStamp.setTimeStamp(soapResult
								.getPrimitivePropertyAsString("TimeStamp"));
					}
					catch (Exception ex)
					{
						serviceTimeStamp.setMessage("");
					}
				}

			}
			catch (Exception ex)
			{
				serviceTimeStamp.setMessage("");
			}

			return serviceTimeStamp;
		}

	}

	/**
	 * handle configuration changes
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{

	}

	/**
	 * Restored state is not used; the application is restarted through Util.restartApplication.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		Util.restartApplication(this);
	}

	// hide keyboard
	@Override
	protected void onRestart()
	{
		// Hides the keyboard when the screen comes back from another activity, such as a picker or
		// the wait screen.
		super.onRestart();
		Util.hideSoftKeyboard(this);
	}
}

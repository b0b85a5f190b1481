/*
 * Shows the pictures that the calling activity passes in a ViewFlipper and lets the user edit a
 * description for each picture and mark one as the main picture, then returns the results.
 * onCreate reads the "pictures_already_selected_info" bundle into parallel arrays and adds one
 * flipper child per picture, in the same order as the arrays. The field index holds the position
 * currently shown. Swipe flings and the arrow buttons both go through moveLeft or moveRight, which
 * save the visible edits into the arrays before they switch pictures. Submit writes back the
 * visible picture's edits and returns one description per picture plus the main index; close
 * cancels.
 */
package com.zalreren.localevents.general;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Arrays;
import java.util.Hashtable;

public class EditPostImageActivity extends Activity {
	Activity activity;
	MyApplication appSession;
	private ViewFlipper gallery;
	/**
	 * Parallel arrays of length newsImagesCount, allocated only when that count is above zero;
	 * slot i matches flipper child i.
	 */
	private Bitmap[] mImages;
	private String[] mAddrOrigin, mImagesDesc;
	private boolean[] mImageMain;
	TextView txtImageNumberVal, txtImageDesc;
	EditText txtImageDescVal;
	Hashtable sizes;
	CheckBox chbMainImage;
	ImageView selectedImage;
	/**
	 * index is the 0-based position now shown; defaultImage is the position of the main picture
	 * that is returned on submit.
	 */
	int index = 0, defaultImage = 0;

	/**
	 * Fling thresholds, compared with the raw MotionEvent x distance in pixels and the x velocity
	 * that GestureDetector reports in pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private Animation.AnimationListener mAnimationListener;

	/**
	 * The listener is created at field initialisation so that the touch listener and the arrow
	 * buttons share one instance, and through it one index.
	 */
	private SwipeGestureDetector swipeGestureDetector = new SwipeGestureDetector(
			this);
	private final GestureDetector detector = new GestureDetector(
			swipeGestureDetector);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_image);

		activity = this;
		// Application shared varaiable
		appSession = ((MyApplication) activity.getApplication());
		sizes = appSession.getFontSizes();

		// set the app language

		DBOperationSettingNameValue dbSettingNameValue = new DBOperationSettingNameValue(
				activity.getApplicationContext());
		String locallyLanguage = dbSettingNameValue
				.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue());
		Util.checkAppLanguage(this, locallyLanguage);

		Util.hideSoftKeyboard(activity);
		txtImageDescVal = (EditText) findViewById(R.id.txtImageDescVal);
		txtImageNumberVal = (TextView) findViewById(R.id.txtImageNumberVal);
		txtImageDesc = (TextView) findViewById(R.id.txtImageDesc);
		RelativeLayout btnNext = (RelativeLayout) findViewById(R.id.btnNext);
		RelativeLayout btnPrevious = (RelativeLayout) findViewById(R.id.btnPrevious);

		RelativeLayout layoutCircleSubmit = (RelativeLayout) findViewById(R.id.layoutCircleSubmit);
		layoutCircleSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The arrays exist only when at least one picture arrived; with none there is
				// nothing to return, so the result is cancelled.
				if (mImagesDesc != null && mImagesDesc.length > 0) {
					// Edits of the visible picture reach the array only on navigation, so they
					// must be copied here before the result is built.
					mImagesDesc[index] = txtImageDescVal.getText().toString();
					// Unchecking the box never clears defaultImage, so the previous main index is
					// still returned; checking it makes the visible picture the main one.
					if (chbMainImage.isChecked()) {
					defaultImage = index;
					}

					Bundle returnBundle = new Bundle();
					returnBundle.putInt("main_image_index", defaultImage);

					// Keys use the same "pictures_description" + i pattern that onCreate reads, so
					// the caller can read them back by position.
					for (int i = 0; i < mImagesDesc.length; i++) {
						returnBundle.putString("pictures_description" + i,
								mImagesDesc[i]);
					}

					Intent resultIntent = new Intent();
					resultIntent.putExtra("pictures_already_selected_info",
							returnBundle);

					setResult(Activity.RESULT_OK, resultIntent);
					finish();
					Util.animPage(activity);
				} else {
					setResult(Activity.RESULT_CANCELED);
					finish();
					Util.animPage(activity);
				}
			}
		});

		RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
		layoutCircleClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
				Util.animPage(activity);
			}
		});

		chbMainImage = (CheckBox) findViewById(R.id.chbMainImage);
		chbMainImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.hideSoftKeyboard(activity);
			}
		});

		int newsImagesCount = 0;

		// Receive images from the calling activity
		Bundle extras = getIntent().getExtras();
		// Expected input is a nested bundle with the count, the main and starting indexes, and one
		// origin URI and description per position.
		if (extras != null
				&& extras.get("pictures_already_selected_info") != null) {
			newsImagesCount = ((Bundle) extras
					.get("pictures_already_selected_info"))
					.getInt("picture_taken_size");
			defaultImage = ((Bundle) extras
					.get("pictures_already_selected_info"))
					.getInt("main_image_index");

			index = ((Bundle) extras.get("pictures_already_selected_info"))
					.getInt("big_image_index");

			// Example: a starting index of 1 with 5 pictures shows the label "(2/5)" after the
			// image string.
			txtImageNumberVal.setText(getResources().getString(R.string.image)
					+ " (" + (index + 1) + "/" + newsImagesCount + ")");
		}

		if (newsImagesCount > 0) {
			mImages = new Bitmap[newsImagesCount];
			mAddrOrigin = new String[newsImagesCount];
			mImagesDesc = new String[newsImagesCount];
			mImageMain = new boolean[newsImagesCount];

			for (int i = 0; i < newsImagesCount; i++) {
				// Each origin and each description key must be present: getString returns null for
				// a missing key and the following toString throws.
				mImages[i] = Util.RotateImage(getContentResolver(), Uri
						.parse(((Bundle) extras
								.get("pictures_already_selected_info"))
								.getString(
										"picture_taken_origin" + i).toString()));

				mAddrOrigin[i] = ((Bundle) extras
						.get("pictures_already_selected_info"))
						.getString(
								"picture_taken_origin" + i).toString();

				mImagesDesc[i] = ((Bundle) extras
						.get("pictures_already_selected_info"))
						.getString("pictures_description" + i)
						.toString();

				// Only the slot at defaultImage starts as true; if defaultImage is outside the
				// range, no slot does.
				mImageMain[i] = (defaultImage == i) ? true
						: false;

				// The form fields are filled only from the starting picture; the other slots are
				// shown later by moveLeft or moveRight.
				if (index == i) {
					if (defaultImage == i) {
						chbMainImage.setChecked(true);
					}
					txtImageDescVal.setText(mImagesDesc[i]);
				}
			}

			txtImageDesc.setText(String.format(
					getResources().getString(R.string.img_description),
					(index + 1)));

			chbMainImage.setText(String.format(
					getResources().getString(R.string.isMainPostImage),
					(index + 1)));

			gallery = (ViewFlipper) findViewById(R.id.imgGallery);

			for (int j = 0; j < newsImagesCount; j++) {
				ImageView imageView = new ImageView(this);

				// Each view is laid out at twice the bitmap's width and height, for example
				// 640x480 becomes 1280x960, centred in its wrapper.
				LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						mImages[j].getWidth() * 2, mImages[j]
								.getHeight() * 2);
				layoutParams
						.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
				imageView.setLayoutParams(layoutParams);

				imageView.setImageBitmap(mImages[j]);

				// The tag keeps the bitmap's own size as a "width;height" string, for example
				// "640;480".
				imageView.setTag(mImages[j].getWidth() + ";"
						+ mImages[j].getHeight());
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				// Each picture is wrapped in a full-size RelativeLayout so that the centring rules
				// have a parent that fills the flipper.
				RelativeLayout galleryImageLayout = new RelativeLayout(this);
				galleryImageLayout.setLayoutParams(imageLayoutParams);
				galleryImageLayout.addView(imageView);
				gallery.addView(galleryImageLayout);
			}

			gallery.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					// The result is inverted: a down event is not consumed by the listener's
					// default onDown, so returning true here keeps the later events of the gesture
					// coming to the gallery; once a fling is handled, false is returned.
					if (!detector.onTouchEvent(motionEvent)) {
						return true;
					} else {
						return false;
					}
				}
			});

			// A flipper starts at child 0, so it is stepped forward index times to show the
			// starting picture; no animations are set yet, so these steps are not animated.
			for (int j = 0; j < index; j++) {
				gallery.showNext();
			}

			// Previous uses the right-swipe path, which goes back one picture; next uses the
			// left-swipe path.
			btnPrevious.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					swipeGestureDetector.moveRight();
				}
			});

			btnNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					swipeGestureDetector.moveLeft();
				}
			});
		}

		// With one picture there is nothing to step to, so both arrows are hidden; a fling still
		// runs and wraps back to position 0.
		if (newsImagesCount == 1) {
			btnPrevious.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
		}

		// Both calls need the views that setContentView created, and the font sizes loaded above.
		setDirectionAdjustment();
		setFontSize();
	}


	/**
	 * Each size in the sizes table is an Integer applied in dip; a missing key makes the unboxing
	 * throw. The views are looked up again, and these lookups return the same views that onCreate
	 * stored.
	 */
	private void setFontSize() {
		// localizing the fonts size
		TextView galleryHeader = (TextView) findViewById(R.id.galleryHeader);

		// localizing the fonts size
		TextView txtImageNumberVal = (TextView) findViewById(R.id.txtImageNumberVal);

		// localizing the fonts size
		TextView txtImageDesc = (TextView) findViewById(R.id.txtImageDesc);

		// localizing the fonts size
		EditText txtImageDescVal = (EditText) findViewById(R.id.txtImageDescVal);

		// localizing the fonts size
		CheckBox chbMainImage = (CheckBox) findViewById(R.id.chbMainImage);

		// setting font size for header
		galleryHeader
				.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP,
						((Integer) sizes.get(FontSizes.names.page_header))
								.intValue());

		// setting font size for number in the description of image
		txtImageNumberVal
				.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP,
						((Integer) sizes.get(FontSizes.names.text)).intValue());

		// setting font size for the description of image
		txtImageDesc
				.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP,
						((Integer) sizes.get(FontSizes.names.text)).intValue());

		// setting font size for the edit text of the description
		txtImageDescVal
				.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP,
						((Integer) sizes.get(FontSizes.names.text_larger))
								.intValue());

		// setting font size for image main check box
		chbMainImage
				.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP,
						((Integer) sizes.get(FontSizes.names.text))
								.intValue());
	}

	/**
	 * Responsible for change direction of the arrows according to the page
	 * direction
	 */
	private void setDirectionAdjustment() {
		// In a right-to-left layout the two drawables are swapped, so that each button's arrow
		// matches the way its step moves.
		ImageView imgPrevious = (ImageView) findViewById(R.id.imgPrevious);
		ImageView imgNext = (ImageView) findViewById(R.id.imgNext);
		Configuration config = activity.getResources().getConfiguration();
		if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			imgPrevious.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.next));
			imgNext.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.previous));
		} else {
			imgPrevious.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.previous));
			imgNext.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.next));
		}
	}

	/**
	 * Non-static inner class, so its moves read and update the activity's index, arrays and views
	 * directly.
	 */
	class SwipeGestureDetector extends SimpleOnGestureListener {
		Context context;

		public SwipeGestureDetector(Context context) {
			this.context = context;
		}

		@Override
		@SuppressLint("NewApi")
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		/**
		 * Steps back one picture. The flipper moves first, the edits are saved under the old
		 * index, and then index is decremented with wrap-around: with 3 pictures, 0 becomes -1 and
		 * then 2, just as showPrevious wraps from the first child to the last.
		 */
		public void moveRight() {
			gallery.setInAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.right_in));
			gallery.setOutAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.right_out));

			gallery.showPrevious();

			mImagesDesc[index] = txtImageDescVal.getText().toString();

			// Checking main clears every flag before the current one is set, so at most one flag
			// is true afterwards; leaving the box unchecked sets only the current slot false.
			if (chbMainImage.isChecked()) {
				Arrays.fill(mImageMain, false);
				defaultImage = index;
			}
			mImageMain[index] = (chbMainImage.isChecked()) ? true : false;

			index--;

			if (index < 0) {
				index = gallery.getChildCount() - 1;
			}
			// The form is reloaded from the arrays at the new index, so the text and the checkbox
			// reflect what was saved there earlier.
			txtImageDescVal.setText(mImagesDesc[index]);
			chbMainImage.setChecked(mImageMain[index]);
			txtImageNumberVal.setText(getResources().getString(R.string.image)
					+ "(" + (index + 1) + "/" + gallery.getChildCount() + ")");
			txtImageDesc.setText(String.format(
					getResources().getString(R.string.img_description),
					(index + 1)));

			chbMainImage.setText(String.format(
					getResources().getString(R.string.isMainPostImage),
					(index + 1)));
		}

		/**
		 * Mirror of moveRight going forward: with 3 pictures, index 2 becomes 3, then wraps to 0,
		 * in step with showNext.
		 */
		public void moveLeft() {
			gallery.setInAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.left_in));
			gallery.setOutAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.left_out));

			gallery.showNext();

			mImagesDesc[index] = txtImageDescVal.getText().toString();

			if (chbMainImage.isChecked()) {
				Arrays.fill(mImageMain, false);
				defaultImage = index;
			}

			mImageMain[index] = (chbMainImage.isChecked()) ? true : false;

			index++;

			if (index > gallery.getChildCount() - 1) {
				index = 0;
			}

			txtImageDescVal.setText(mImagesDesc[index]);
			chbMainImage.setChecked(mImageMain[index]);
			txtImageNumberVal.setText(getResources().getString(R.string.image)
					+ "(" + (index + 1) + "/" + gallery.getChildCount() + ")");
			txtImageDesc.setText(String.format(
					getResources().getString(R.string.img_description),
					(index + 1)));
			chbMainImage.setText(String.format(
					getResources().getString(R.string.isMainPostImage),
					(index + 1)));
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Any fling first hides the keyboard, even one too short or too slow to change
			// pictures.
			Util.hideSoftKeyboard(activity);
			try {
				// Example: a finger moving from x=400 to x=250 covers 150 px, which is more than
				// 120; at a speed of 900 px/s it steps forward. Any exception in the checks is
				// swallowed and the method returns false.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					moveLeft();
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					moveRight();
					return true;
				}
			} catch (Exception e) {
				// nothing
			}
			return false;
		}

	}

	/**
	 * Hides the soft keyboard when touching outside the focused view
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only finger-up events with a focused view are examined; all other events are dispatched
		// unchanged.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			View v = this.getCurrentFocus();
			if (v != null) {
				// The event is dispatched first, so the focus after the tap can be compared with
				// the focus before it.
				boolean ret = super.dispatchTouchEvent(event);

				// If the tap removed focus entirely, the earlier view stands in for it.
				View w = this.getCurrentFocus();
				if (w == null) {
					w = v;
				}

				// With focus unchanged, a tap inside the focused view's bounds in the window keeps
				// the keyboard open; a tap outside them falls through and hides it.
				if (w.equals(v)) {
					Rect outRect = new Rect();
					int[] location = new int[2];
					v.getLocationInWindow(location);
					outRect.set(location[0], location[1], location[0]
							+ v.getWidth(), location[1] + v.getHeight());
					int x = (int) event.getX();
					int y = (int) event.getY();

					if (outRect.contains(x, y)) {
						return ret;
					}
				} else if (w instanceof EditText) {
					return ret;
				}

				// Otherwise the keyboard is closed and focus is cleared from the view that held
				// it.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(w.getWindowToken(), 0);
				w.clearFocus();

				return ret;
			}
		}
		boolean ret = super.dispatchTouchEvent(event);
		return ret;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// The keyboard is hidden again when the activity comes back from the stopped state.
		Util.hideSoftKeyboard(this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The marker is added before super, so it is saved with the rest of the instance state.
		savedInstanceState.putInt("destroyed", 1);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// When the activity is recreated from saved state, it calls Util.restartApplication
		// instead of continuing with the rebuilt screen.
		Util.restartApplication(this);
	}
}

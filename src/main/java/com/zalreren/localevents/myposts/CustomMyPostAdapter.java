/*
 * Fills the rows of the user's own posts, each inside a SwipeLayout whose actions let the user
 * view the post or post a copy. getView passes each row's layout to bindSwipe, which keeps the row
 * open or closed for its position when rows are recycled. The view action hands the post to
 * Util.goToPaidAds with MyPosts as the parent. The copy action looks up the category in three
 * parallel arrays to choose the Add* screen and the extra that carries the post id. The category
 * title comes from CustomHistoryAdapter.getCategoryTitle, and the status comes from the post's
 * numeric isActive code.
 */
package com.zalreren.localevents.myposts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.advertises.AddAdvertiseActivity;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.MyPostItem;
import com.zalreren.localevents.events.AddEventActivity;
import com.zalreren.localevents.history.CustomHistoryAdapter;
import com.zalreren.localevents.housing.AddHousingActivity;
import com.zalreren.localevents.jobs.AddJobActivity;
import com.zalreren.localevents.layout.swipe.BaseSwipeAdapter;
import com.zalreren.localevents.layout.swipe.SwipeLayout;
import com.zalreren.localevents.promotion.AddPromotionActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;
import java.util.List;

/**
 * Rows of the user's own posts. Each row is a SwipeLayout (MyPostsActivity opens it on a tap)
 * whose actions open the post's page and post a copy: the category's Add* screen loads the post
 * by the id it reads and returns to MyPostsActivity under request code 170. News posts have no
 * copy path in AddNewsActivity, so their rows offer no copy.
 */
public class CustomMyPostAdapter extends BaseSwipeAdapter<MyPostItem> {

	// The Add* screen and the extra it reads the copied post's id from, by category.
	private static final int[] COPY_CATEGORIES = { MyEnums.ItemCategoy.Ads.getValue(), MyEnums.ItemCategoy.Events.getValue(),
			MyEnums.ItemCategoy.Housing.getValue(), MyEnums.ItemCategoy.Job.getValue(), MyEnums.ItemCategoy.Promotion.getValue() };
	/**
	 * The three arrays are parallel: index i of COPY_CATEGORIES picks the screen and the key at
	 * index i. For example, Job is index 3, which gives AddJobActivity with key_jobs_id. A new
	 * category needs an entry at the same index in all three arrays.
	 */
	private static final Class<?>[] COPY_SCREENS = { AddAdvertiseActivity.class, AddEventActivity.class,
			AddHousingActivity.class, AddJobActivity.class, AddPromotionActivity.class };
	private static final String[] COPY_KEYS = { "key_ads_id", "key_event_id", "key_housing_id", "key_jobs_id", "key_promotion_id" };

	private final Activity activity;
	private final List<MyPostItem> result;
	Hashtable sizes;

	public CustomMyPostAdapter(Activity activity, List<MyPostItem> result) {
		super(activity, R.layout.list_view_my_post_item, result);
		this.activity = activity;
		this.result = result;
		sizes = ((MyApplication) activity.getApplication()).getFontSizes();
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		Util.checkAppLanguage(activity, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
	}

	public List<MyPostItem> getMyPosts() {
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyPostItem post = result.get(position);
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.list_view_my_post_item, parent, false);

		// The category id is parsed once, and the title, the view action and the copy action all
		// use it; a value that is not a number throws NumberFormatException.
		final int category = Integer.parseInt(post.getItemCategoryId());
		TextView txtCategory = (TextView) convertView.findViewById(R.id.txtCategory);
		TextView txtBody = (TextView) convertView.findViewById(R.id.txtBody);
		TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
		TextView txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
		ImageView imgPost = (ImageView) convertView.findViewById(R.id.imgPost);

		txtCategory.setText(CustomHistoryAdapter.getCategoryTitle(activity, category));
		txtBody.setText(Html.fromHtml(post.getBody().replace(Helper._FONT_SIZE, sizes.get(FontSizes.names.htmlSize).toString())));
		// Shown as a range, for example "start - end", from the post's two date strings.
		txtDate.setText(post.getDate() + " - " + post.getEndDate());
		txtStatus.setText(getStatusName(post.getIsActive()));

		// A blank image string hides the picture; otherwise it is decoded as Base64 without line
		// wraps.
		if (post.getImage().trim().length() > 0) {
			byte[] image = Base64.decode(post.getImage(), Base64.NO_WRAP);
			imgPost.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
			imgPost.setVisibility(View.VISIBLE);
		} else {
			imgPost.setVisibility(View.GONE);
		}

		// getSwipeLayoutResourceId gives R.id.swipe. bindSwipe shows the row open or closed as it
		// was last left at this position and replaces the listener left by a recycled row.
		final SwipeLayout swipe = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
		bindSwipe(swipe, position);

		convertView.findViewById(R.id.btnViewPost).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing without animation fires the listener set by bindSwipe, which removes
				// this position from the open ones, so the row is shown closed on return.
				swipe.close(false);
				Util.goToPaidAds(activity, category, MyEnums.ItemCategoy.MyPosts.getValue(), post.getID());
			}
		});

		// A linear search of COPY_CATEGORIES; a category not in it, such as News, leaves the value
		// at -1.
		int copy = -1;
		for (int i = 0; i < COPY_CATEGORIES.length; i++)
			if (COPY_CATEGORIES[i] == category)
				copy = i;
		final int copyIndex = copy;
		Button btnCopyPost = (Button) convertView.findViewById(R.id.btnCopyPost);
		// With -1 the button is GONE and cannot be tapped, so the listener below only runs with a
		// valid index into COPY_SCREENS and COPY_KEYS.
		btnCopyPost.setVisibility(copyIndex < 0 ? View.GONE : View.VISIBLE);
		btnCopyPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is closed before the Add* screen opens, as with the view action.
				swipe.close(false);
				Intent intent = new Intent(activity, COPY_SCREENS[copyIndex]);
				intent.putExtra(COPY_KEYS[copyIndex], post.getID());
				activity.startActivityForResult(intent, 170);
				Util.animPage(activity);
			}
		});

		txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
		txtStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
		return convertView;
	}

	/**
	 * Status titles as the my-posts search shows them: 1 active, 5 deactivated, 2 deleted.
	 */
	private String getStatusName(String isActive) {
		// The code is trimmed and parsed, so a value that is not a number throws. A code other
		// than 1, 5 or 2, for example 3, gives an empty status.
		int value = Integer.parseInt(isActive.trim());
		return value == 1 ? activity.getResources().getString(R.string.active) : value == 5 ? activity.getResources().getString(R.string.deactive)
				: value == 2 ? activity.getResources().getString(R.string.deleted) : "";
	}
}

/*
 * Binds pending posts into swipe rows, one per item of the list handed to the base adapter. Each
 * bind fills the texts, renders the body as HTML and decodes the stored main image bytes when
 * there are any. It then wires the row's resend button to the Add screen for the post's item type.
 * The item type comes from the same position in two parallel arrays. Text sizes come from the
 * application's shared font-size table. The stored language is applied once, when the adapter is
 * built.
 */
package com.zalreren.localevents.pendings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Html;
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
import com.zalreren.localevents.classes.PendingPostItem;
import com.zalreren.localevents.events.AddEventActivity;
import com.zalreren.localevents.history.CustomHistoryAdapter;
import com.zalreren.localevents.housing.AddHousingActivity;
import com.zalreren.localevents.jobs.AddJobActivity;
import com.zalreren.localevents.layout.swipe.BaseSwipeAdapter;
import com.zalreren.localevents.layout.swipe.SwipeLayout;
import com.zalreren.localevents.news.AddNewsActivity;
import com.zalreren.localevents.promotion.AddPromotionActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;
import java.util.List;

/**
 * Swipe rows of the posts saved on the device but not sent. The row's action resends the post:
 * its Add* screen reloads it by key_pending_post_id and returns to PendingPostActivity under
 * request code 130, which asks getPostType for the type of the post resent last.
 */
public class CustomPendingPostArrayAdapter extends BaseSwipeAdapter<PendingPostItem> {

	/**
	 * CATEGORIES and ADD_SCREENS are read by the same index, so an entry added to one needs its
	 * screen at that index in the other; for example, a Job post matches index 1 and opens
	 * AddJobActivity.
	 */
	private static final int[] CATEGORIES = { MyEnums.ItemCategoy.News.getValue(), MyEnums.ItemCategoy.Job.getValue(),
			MyEnums.ItemCategoy.Housing.getValue(), MyEnums.ItemCategoy.Ads.getValue(), MyEnums.ItemCategoy.Promotion.getValue(),
			MyEnums.ItemCategoy.Events.getValue() };
	private static final Class<?>[] ADD_SCREENS = { AddNewsActivity.class, AddJobActivity.class, AddHousingActivity.class,
			AddAdvertiseActivity.class, AddPromotionActivity.class, AddEventActivity.class };

	private final Activity activity;
	private final int resource;
	private final List<PendingPostItem> result;
	/**
	 * Set only in the resend click, just before the Add screen starts, so the host reads the type
	 * of the tapped post when request 130 returns.
	 */
	private int postType = 0;
	/**
	 * Maps FontSizes.names keys to Integer sizes in dip; every key read in getView must be present
	 * as an Integer or the unboxing there fails.
	 */
	Hashtable sizes;

	public CustomPendingPostArrayAdapter(Activity activity, int resource, List<PendingPostItem> result) {
		super(activity, resource, result);
		this.activity = activity;
		this.resource = resource;
		this.result = result;
		sizes = ((MyApplication) activity.getApplication()).getFontSizes();
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		// Applied before any row is bound, so category titles from getCategoryTitle come out in
		// the stored language.
		Util.checkAppLanguage(activity, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
	}

	/**
	 * Item category of the post resent last, 0 before any.
	 */
	public int getPostType() {
		return postType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PendingPostItem post = result.get(position);
		// A recycled row keeps its old views, so every field below is set on each bind rather than
		// only when the row is inflated.
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(resource, parent, false);

		TextView txtType = (TextView) convertView.findViewById(R.id.txtType);
		TextView txtSubject = (TextView) convertView.findViewById(R.id.txtSubject);
		TextView txtCategory = (TextView) convertView.findViewById(R.id.txtCategory);
		TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
		TextView txtBody = (TextView) convertView.findViewById(R.id.txtBody);
		ImageView imgPost = (ImageView) convertView.findViewById(R.id.imgPost);

		txtType.setText(CustomHistoryAdapter.getCategoryTitle(activity, post.getItemTypeID()));
		txtSubject.setText(post.getSubject());
		txtCategory.setText(post.getCategory());
		txtDate.setText(post.getDate());
		txtBody.setText(Html.fromHtml(post.getBody()));
		if (post.getMainImage() != null) {
			imgPost.setImageBitmap(BitmapFactory.decodeByteArray(post.getMainImage(), 0, post.getMainImage().length));
			imgPost.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than leaving the old bitmap, so a recycled row never shows the image of
			// the post bound to it earlier.
			imgPost.setVisibility(View.GONE);
		}

		// Held final because the click listener closes this row's swipe before the Add screen
		// opens.
		final SwipeLayout swipe = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
		bindSwipe(swipe, position);

		Button btnResend = (Button) convertView.findViewById(R.id.btnResend);
		btnResend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each entry is checked against the post's type; a type matching none of them
				// opens nothing and leaves postType unchanged.
				for (int i = 0; i < CATEGORIES.length; i++) {
					if (CATEGORIES[i] == post.getItemTypeID()) {
						swipe.close(false);
						postType = post.getItemTypeID();
						Intent intent = new Intent(activity, ADD_SCREENS[i]);
						// The ref id travels as a string extra, which the Add screen uses to
						// reload the saved post.
						intent.putExtra("key_pending_post_id", post.getRefID() + "");
						activity.startActivityForResult(intent, 130);
						// The page transition must follow the start call to apply to it.
						Util.animPage(activity);
					}
				}
			}
		});

		// Sizes are reapplied on every bind, so a change in the shared table shows on the next
		// redraw.
		txtType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
		txtSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
		txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
		txtBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		return convertView;
	}
}

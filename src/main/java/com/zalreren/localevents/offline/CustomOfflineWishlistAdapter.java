/*
 * Fills the rows of the wishlist stored on the device and, on a tap, opens its pictures full
 * screen. The rows reuse the history row layout without the date, and take their title and image
 * from the static helpers of CustomHistoryAdapter. A tap collects the ids of the rows that have a
 * picture, finds where the tapped row falls among them, and hands both to OfflineImageActivity in
 * one bundle.
 */
package com.zalreren.localevents.offline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.WishlistItem;
import com.zalreren.localevents.general.OfflineImageActivity;
import com.zalreren.localevents.history.CustomHistoryAdapter;
import com.zalreren.localevents.layout.swipe.BaseSwipeAdapter;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Rows of the wishlist kept on the device for use without internet. A tap on a row with a
 * picture opens the pictures of all such rows full screen, starting at this one.
 */
public class CustomOfflineWishlistAdapter extends BaseSwipeAdapter<WishlistItem> {

	private final Activity activity;
	private final List<WishlistItem> result;
	Hashtable sizes;

	public CustomOfflineWishlistAdapter(Activity activity, List<WishlistItem> result) {
		super(activity, R.layout.list_view_saved_item, result);
		this.activity = activity;
		this.result = result;
		sizes = ((MyApplication) activity.getApplication()).getFontSizes();
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		Util.checkAppLanguage(activity, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WishlistItem item = result.get(position);
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.list_view_saved_item, parent, false);

		TextView txtType = (TextView) convertView.findViewById(R.id.txtType);
		TextView txtSubject = (TextView) convertView.findViewById(R.id.txtSubject);
		TextView txtBody = (TextView) convertView.findViewById(R.id.txtBody);
		// The shared layout has a date field that wishlist rows do not fill, so it is hidden on
		// each bind.
		convertView.findViewById(R.id.txtDate).setVisibility(View.GONE);

		// The category string is trimmed and parsed as in the history rows; a value that is not a
		// number throws.
		txtType.setText(CustomHistoryAdapter.getCategoryTitle(activity, Integer.parseInt(item.getItemCategory().trim())));
		txtSubject.setText(item.getSubject());
		txtBody.setText(Html.fromHtml(item.getBody().replace(Helper._FONT_SIZE, sizes.get(FontSizes.names.htmlSize).toString())));
		// A blank image string hides the picture view.
		CustomHistoryAdapter.setImage((ImageView) convertView.findViewById(R.id.imgItem), item.getImage());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OfflineImageActivity loads each picture by the row's local id; rows without a
				// picture are left out, so the index counts only rows with one.
				ArrayList<String> ids = new ArrayList<String>();
				// Stays at -1 until the tapped row is met among the rows that have a picture.
				int index = -1;
				// Example: rows A (picture), B (none), C (picture); tapping C gives ids [A, C] and
				// index 1.
				for (WishlistItem wish : result) {
					if (wish.getImage().trim().length() > 0) {
						// The comparison is by reference, so another row with equal fields is not
						// taken for the tapped one.
						if (wish == item)
							index = ids.size();
						ids.add(wish.getID());
					}
				}
				// A tapped row without a picture opens nothing.
				if (index < 0)
					return;
				// Every value, including the index and the category, is passed as a string, inside
				// one bundle under "imageBundle".
				Bundle bundle = new Bundle();
				bundle.putString("key_item_category_id", MyEnums.ItemCategoy.Wishlist.getValue() + "");
				bundle.putString("key_index", index + "");
				bundle.putStringArrayList("key_ref_id", ids);
				Intent intent = new Intent(activity, OfflineImageActivity.class);
				intent.putExtra("imageBundle", bundle);
				activity.startActivity(intent);
				Util.animPage(activity);
			}
		});

		// Sizes are set on each bind, so a recycled row takes the current font size table.
		txtType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
		txtSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		return convertView;
	}
}

/*
 * Builds one swipeable list row per saved wishlist item, on the list_view_saved_item layout. The
 * constructor reads the app's font-size table once and applies the stored language setting.
 * getView then fills a row in three steps: the texts and picture, then the distance line in the
 * chosen unit system, then a tap handler. The tap handler and the category title both go through
 * CustomHistoryAdapter's shared helpers. The font sizes are applied last, so every bound row ends
 * with the current sizes.
 */
package com.zalreren.localevents.wishlist;

import android.app.Activity;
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
import com.zalreren.localevents.history.CustomHistoryAdapter;
import com.zalreren.localevents.layout.swipe.BaseSwipeAdapter;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;

/**
 * Rows of the user's wishlist, with the distance from the page's location where the item shows
 * its address. A tap opens the item's page, with Wishlist as the parent category.
 */
public class CustomWishlistAdapter extends BaseSwipeAdapter<WishlistItem> {

	/**
	 * Both fields keep the constructor's arguments; getView inflates through this activity and
	 * reads rows from this list by position.
	 */
	private final Activity activity;
	/**
	 * getWishlist returns this same list reference, the one getView indexes into.
	 */
	private final List<WishlistItem> result;
	MyApplication appSession;
	/**
	 * Raw table keyed by FontSizes.names: the text_* entries are cast to Integer and used as dip
	 * sizes, and htmlSize is used through toString() inside HTML.
	 */
	Hashtable sizes;

	public CustomWishlistAdapter(Activity activity, List<WishlistItem> result) {
		super(activity, R.layout.list_view_saved_item, result);
		this.activity = activity;
		this.result = result;
		appSession = (MyApplication) activity.getApplication();
		sizes = appSession.getFontSizes();
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		// Runs once at construction, before any row is built, with the stored value of the
		// LocallyLanguage setting.
		Util.checkAppLanguage(activity, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
	}

	public List<WishlistItem> getWishlist() {
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView keeps whatever the previous row set, so every text, the distance
		// visibility and the click handler below are set again for each position.
		final WishlistItem item = result.get(position);
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.list_view_saved_item, parent, false);

		TextView txtType = (TextView) convertView.findViewById(R.id.txtType);
		TextView txtSubject = (TextView) convertView.findViewById(R.id.txtSubject);
		TextView txtBody = (TextView) convertView.findViewById(R.id.txtBody);
		TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
		TextView txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);

		// The category is stored as text; it is trimmed and parsed, so text that is not an integer
		// throws NumberFormatException here and again in the tap handler.
		txtType.setText(CustomHistoryAdapter.getCategoryTitle(activity, Integer.parseInt(item.getItemCategory().trim())));
		txtSubject.setText(item.getSubject());
		// The body carries a font-size placeholder that is swapped for the htmlSize entry before
		// Html.fromHtml turns it into styled text.
		txtBody.setText(Html.fromHtml(item.getBody().replace(Helper._FONT_SIZE, sizes.get(FontSizes.names.htmlSize).toString())));
		txtDate.setText(item.getDate());
		CustomHistoryAdapter.setImage((ImageView) convertView.findViewById(R.id.imgItem), item.getImage());

		// Only a trimmed value of exactly "1" shows the distance; any other flag hides it.
		if (item.getFlagDisplayAddress().trim().compareTo("1") == 0) {
			// Under 1 km in meters and under 1 mile in feet, e.g. 0.4567 km gives "457 m".
			DecimalFormat df = new DecimalFormat("#.##");
			double distance = item.getDistance();
			// The stored distance is in kilometres: it becomes metres by times 1000, or miles
			// through Helper._km_to_mile. With "#.##", 3.14159 shows as "3.14" and 2.0 as "2".
			if (appSession.getMetricSystem() == MyEnums.metricSystem.SI.getValue()) {
				txtDistance.setText(distance < 1 ? df.format(Math.round(distance * 1000)) + " " + activity.getResources().getString(R.string.meter)
						: df.format(distance) + " " + activity.getResources().getString(R.string.km));
			} else {
				// Below one mile, the distance is shown in feet, for example 0.25 mile gives
				// round(1320) = "1320 feet".
				double distanceMile = distance * Helper._km_to_mile;
				txtDistance.setText(distanceMile < 1 ? df.format(Math.round(distanceMile * 5280)) + " " + activity.getResources().getString(R.string.feet)
						: df.format(distanceMile) + " " + activity.getResources().getString(R.string.mile));
			}
			txtDistance.setVisibility(View.VISIBLE);
		} else {
			// GONE, not INVISIBLE, so a recycled row that showed a distance does not keep its
			// space.
			txtDistance.setVisibility(View.GONE);
		}

		// A new listener is set on each bind and captures this position's final item, so a
		// recycled view opens the row it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A wishlist item keeps no place type, so the nearby page gets an empty one.
				CustomHistoryAdapter.openItem(activity, Integer.parseInt(item.getItemCategory().trim()), item.getRefID(), item.getGooglePlaceId(),
						"", item.getBody(), item.getWikiPageUrl(), item.getWikiPageId(), item.getWikiLang(), item.getWikiImageUrl(),
						item.getParam(), MyEnums.ItemCategoy.Wishlist.getValue());
			}
		});

		txtType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
		txtSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
		txtDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
		return convertView;
	}
}

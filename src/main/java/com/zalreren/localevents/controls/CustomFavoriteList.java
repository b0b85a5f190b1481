/*
 * Shows favorite searches from a list that mixes category headers with favorites, choosing one of
 * two row layouts for each entry. getView fills header rows with the category title and favorite
 * rows with name, text and the hidden ids, and binds each favorite's swipe layout. The delete
 * button edits the same list object the adapter was built with and then refreshes, so that list is
 * shared state and is changed in place.
 */
package com.zalreren.localevents.controls;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.DB.DBOperationUserFavoritesSearch;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FavoriteSearch;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.history.CustomHistoryAdapter;
import com.zalreren.localevents.layout.swipe.BaseSwipeAdapter;
import com.zalreren.localevents.layout.swipe.SwipeLayout;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;
import java.util.List;

/**
 * Saved favorite searches under their category headers (entries with ID 0). Each favorite is a
 * swipe row that carries its id and category in the hidden txtID and txtItemCategoryID, which
 * FavoritesFragment reads on a tap; its action deletes the favorite from the device, with its
 * header once the category is empty, and shows the no-record text once nothing is left.
 */
public class CustomFavoriteList extends BaseSwipeAdapter<FavoriteSearch> {

	private static final int HEADER_TYPE = 0;
	private static final int FAVORITE_TYPE = 1;

	private final Activity activity;
	private final List<FavoriteSearch> result;
	private final TextView txtNoRecord;
	/**
	 * Font sizes from the application, read with FontSizes.names keys and cast to Integer as dip
	 * sizes.
	 */
	Hashtable sizes;

	public CustomFavoriteList(Activity activity, List<FavoriteSearch> result, TextView txtNoRecord) {
		super(activity, R.layout.list_view_favorite_item, result);
		this.activity = activity;
		this.result = result;
		this.txtNoRecord = txtNoRecord;
		sizes = ((MyApplication) activity.getApplication()).getFontSizes();
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		// The stored LocallyLanguage setting goes to Util.checkAppLanguage once, when the adapter
		// is built, not for each row.
		Util.checkAppLanguage(activity, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
	}

	@Override
	public int getViewTypeCount() {
		// Two matches the two values getItemViewType returns, so the list recycles header and
		// favorite rows apart and each reused convertView already has the right layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// An ID of 0 marks a header, so a favorite shown as a row needs a non-zero ID.
		return result.get(position).getID() == 0 ? HEADER_TYPE : FAVORITE_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FavoriteSearch favorite = result.get(position);
		if (getItemViewType(position) == HEADER_TYPE) {
			if (convertView == null)
				convertView = activity.getLayoutInflater().inflate(R.layout.list_view_favorite_header_item, parent, false);
			TextView txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
			txtHeader.setText(CustomHistoryAdapter.getCategoryTitle(activity, favorite.getFK_ITEM_CATEGORY_ID()));
			txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
			return convertView;
		}
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.list_view_favorite_item, parent, false);

		TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
		TextView txtText = (TextView) convertView.findViewById(R.id.txtText);
		txtName.setText(favorite.getFAVORITE_NAME());
		txtText.setText(favorite.getTEXT());
		((TextView) convertView.findViewById(R.id.txtID)).setText(favorite.getID() + "");
		((TextView) convertView.findViewById(R.id.txtItemCategoryID)).setText(favorite.getFK_ITEM_CATEGORY_ID() + "");

		SwipeLayout swipe = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
		bindSwipe(swipe, position);

		Button btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DBOperationUserFavoritesSearch(activity).deleteUserFavorite(favorite.getID());
				// The index is looked up again because the position captured when the row was
				// bound can be stale after earlier deletions. E.g. [header A, f1, header B, f2]:
				// deleting f1 leaves [A, B, f2], A is followed by header B and goes; deleting f2
				// then leaves [B] with index 1 equal to size 1, so B goes and the list is empty.
				int index = result.indexOf(favorite);
				result.remove(index);
				// The header goes too when no favorite of its category follows it.
				if (result.get(index - 1).getID() == 0 && (index == result.size() || result.get(index).getID() == 0))
					result.remove(index - 1);
				// Swiped rows are closed before the refresh so none stays open on a row that now
				// shows another entry.
				closeAllItems();
				notifyDataSetChanged();
				if (result.size() == 0)
					txtNoRecord.setVisibility(View.VISIBLE);
			}
		});

		txtName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
		return convertView;
	}
}

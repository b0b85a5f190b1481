/*
 * Shows the locally stored offline wishlist in a ListView, with an optional filter by item
 * category. getWishlist reads every row from DBOperationOfflineWishlist, drops the rows that do
 * not match selected_type, and swaps the list's adapter or the no-record text. The search menu
 * opens ListActivity with request code 160. Its result sets selected_type, and the reset menu
 * clears it; both then reload the list. Font sizes come from the application's shared size table.
 */
package com.zalreren.localevents.offline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationOfflineWishlist;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.WishlistItem;
import com.zalreren.localevents.controls.ActionMenuFragment;
import com.zalreren.localevents.layout.swipe.Attributes;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class OfflineWishlistActivity extends Activity implements
		ActionMenuFragment.IActionMenu {

	TextView txtNoRecord;

	MyApplication appSession;
	Hashtable sizes;

	ListView list;

	Activity activity = this;

	/**
	 * Category filter kept across reloads: "0" keeps every row, and any other value must equal an
	 * item's getItemCategory exactly to keep it.
	 */
	String selected_type = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_offline_wishlist);
		
		appSession = (MyApplication) getApplication();
		sizes = appSession.getFontSizes();
		
		// check language
        DBOperationSettingNameValue settingDB = new DBOperationSettingNameValue(
                activity.getApplicationContext());
        String lang = settingDB.getValue(MyEnums.SettingNameId.LocallyLanguage
                .getValue());
        Util.checkAppLanguage(this, lang);

		Helper.setProgressbarColor(this);

		list = (ListView) findViewById(R.id.lsWishlist);

		txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
		
        RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		
		// getWishlist and setFontSize both write to list and txtNoRecord, so they must run after
		// the findViewById lookups above.
		getWishlist();
		
		setFontSize();

	}

	private void setFontSize() {
		
		TextView txtWishlstHeader = (TextView)findViewById(R.id.txtWishlstHeader);
		// The size table's values are cast and unboxed to Integer, so a missing key would throw a
		// NullPointerException here.
		txtWishlstHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.page_header));
		
		txtNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_larger));
		
	}

	/**
	 * Each call re-reads every row from the database and filters in memory. For example, with
	 * selected_type "3" and categories "3", "5", "3", two rows stay.
	 */
	private void getWishlist() {

		DBOperationOfflineWishlist offlineWishList = new DBOperationOfflineWishlist(
				activity);

		List<WishlistItem> wishlists = offlineWishList
				.getAllOfflineWishlist();
		// A chosen type keeps only its item category's rows; "0" keeps them all.
		for (Iterator<WishlistItem> it = wishlists.iterator(); it.hasNext();) {
			// Removing through the iterator rather than the list keeps the traversal valid while
			// rows are dropped.
			String category = it.next().getItemCategory();
			if (!selected_type.equals("0") && !selected_type.equals(category))
				it.remove();
		}

		// An empty result shows the no-record text in place of the list's rows.
		if (wishlists.size() == 0) {
			txtNoRecord.setVisibility(View.VISIBLE);
			list.setAdapter(null);
		} else {
			txtNoRecord.setVisibility(View.GONE);
			// A new adapter is built on each reload, so rows from an earlier filter do not remain.
			CustomOfflineWishlistAdapter adapter = new CustomOfflineWishlistAdapter(
					activity, wishlists);
			list.setAdapter(adapter);
			adapter.setMode(Attributes.Mode.Single);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (resultCode == RESULT_OK) {

			// 160 is the request code that searchMenuCallBack uses to open ListActivity.
			if (requestCode == 160) {

				String listType = data.getExtras().getString(
						"key_list_type");
				String items = data.getExtras().getString(
						"key_list_selected");

				// The second part of the split string becomes the filter, so the returned value
				// needs at least two parts. For example, "a" + separator + "4" gives "4"; a single
				// part throws ArrayIndexOutOfBoundsException.
				String[] listItems = items.split(Helper._SEPERATOR);

				// Only a wishlist-type result (case ignored) changes the filter; other list types
				// leave it and the shown rows as they are.
				if (listType
						.compareToIgnoreCase(MyEnums.ListTypes.LIST_WISHLIST.toString()) == 0) {
					selected_type = listItems[1];
					getWishlist();
				}

			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Util.hideSoftKeyboard(this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// super is deliberately not called
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restoring saved state does not rebuild this screen; it calls Util.restartApplication
		// instead.
		Util.restartApplication(this);

	}

	/**
	 * These menu actions have empty bodies and do nothing on this screen.
	 */
	@Override
	public void addPostMenuCallBack() {
	}

	@Override
	public void searchMenuCallBack() {
		Bundle bundle = new Bundle();
		bundle.putString("key_list_type",
				MyEnums.ListTypes.LIST_WISHLIST.toString());
		// The current filter goes to the list screen with the list type, so that screen receives
		// the present selection.
		bundle.putString("key_list_selected", selected_type);

		// opened by search button in this page
		Intent singleTabPage = new Intent(this, ListActivity.class);
		singleTabPage.putExtra("list_info", bundle);
		startActivityForResult(singleTabPage, 160);
		Util.animPage(activity);
	}

	@Override
	public void resetMenuCallBack() {
		selected_type = "0";
		getWishlist();
	}

	@Override
	public void localMenuCallBack() {
	}

	@Override
	public void nearbyMenuCallBack() {
	}

	@Override
	public void exploreMenuCallBack() {
	}

	@Override
	public void todayMenuCallBack() {
	}

	@Override
	public void deleteAllMenuCallBack() {
	}

}

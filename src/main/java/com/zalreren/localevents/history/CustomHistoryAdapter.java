/*
 * Fills the rows of the user's browsing history and opens an item's page again when its row is
 * tapped. Each row shows a HistoryItem's category title, subject, HTML body, date and optional
 * Base64 image, with text sizes from the application's font size table. A tap goes through
 * openItem, which first checks for internet and then chooses the page by the item category,
 * passing History as the parent category. The static helpers setImage, getCategoryTitle and
 * openItem take everything through parameters, so other adapters, such as those of my posts and
 * the offline wishlist, call them for their own rows.
 */
package com.zalreren.localevents.history;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;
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
import com.zalreren.localevents.classes.HistoryItem;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.info.CompleteInfoActivity;
import com.zalreren.localevents.layout.swipe.BaseSwipeAdapter;
import com.zalreren.localevents.nearby.NearbySingleActivity;
import com.zalreren.localevents.news.rss.RssNewsItemActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;
import java.util.List;

/**
 * Rows of the user's own browsing history. A tap opens the item's page again, as the people
 * history rows do, with History as the parent category.
 */
public class CustomHistoryAdapter extends BaseSwipeAdapter<HistoryItem> {

	private final Activity activity;
	private final List<HistoryItem> result;
	/**
	 * Font size table of the application, keyed by FontSizes.names; row text sizes read its values
	 * as Integer, and htmlSize is read through toString to fill the HTML bodies.
	 */
	Hashtable sizes;

	public CustomHistoryAdapter(Activity activity, List<HistoryItem> result) {
		super(activity, R.layout.list_view_saved_item, result);
		this.activity = activity;
		this.result = result;
		sizes = ((MyApplication) activity.getApplication()).getFontSizes();
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		// The language saved in settings is applied here, before any row asks the resources for
		// its category title.
		Util.checkAppLanguage(activity, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
	}

	/**
	 * Returns the list the adapter shows, the same one given to the constructor, so changes to it
	 * appear after the adapter is told its data changed.
	 */
	public List<HistoryItem> getHistory() {
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HistoryItem history = result.get(position);
		// A recycled row keeps its old texts and listener, so every field below is set again on
		// each call.
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.list_view_saved_item, parent, false);

		TextView txtType = (TextView) convertView.findViewById(R.id.txtType);
		TextView txtSubject = (TextView) convertView.findViewById(R.id.txtSubject);
		TextView txtBody = (TextView) convertView.findViewById(R.id.txtBody);
		TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
		ImageView imgHistory = (ImageView) convertView.findViewById(R.id.imgItem);

		// The category is kept as a string; it is trimmed and parsed, and a value that is not a
		// number throws NumberFormatException.
		txtType.setText(getCategoryTitle(activity, Integer.parseInt(history.getItemCategory().trim())));
		txtSubject.setText(history.getSubject());
		// Stored bodies carry the Helper._FONT_SIZE placeholder, which is replaced by the htmlSize
		// value before the HTML is parsed.
		txtBody.setText(Html.fromHtml(history.getBody().replace(Helper._FONT_SIZE, sizes.get(FontSizes.names.htmlSize).toString())));
		txtDate.setText(history.getDate());
		setImage(imgHistory, history.getImage());

		// The listener is replaced on each bind, so a recycled row opens its current item and not
		// the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// History is passed as the parent category, so the page that opens gets
				// "key_parent_item_category" set to History.
				openItem(activity, Integer.parseInt(history.getItemCategory().trim()), history.getRefID(), history.getPlaceId(),
						history.getPlaceType(), history.getBody(), history.getWikiPageUrl(), history.getWikiPageId(),
						history.getWikiLang(), history.getWikiImageUrl(), history.getParam(), MyEnums.ItemCategoy.History.getValue());
			}
		});

		txtType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
		txtSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
		return convertView;
	}

	/**
	 * Shows a Base64 (no wrap) image, or hides the view when there is none.
	 */
	public static void setImage(ImageView view, String base64) {
		// The string must not be null; an empty or blank one hides the view. Base64.decode throws
		// IllegalArgumentException on bad Base64, and if the bytes are not an image,
		// decodeByteArray returns null and the view shows nothing.
		if (base64.trim().length() > 0) {
			byte[] image = Base64.decode(base64, Base64.NO_WRAP);
			view.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Title of an item category: its page header where it has one, else the category's name.
	 */
	public static String getCategoryTitle(Activity activity, int itemCategory) {
		// categories and titles are parallel arrays: categories[i] gets the title titles[i]. For
		// example, Job maps to jobsHeader. Info and CompleteInfo share infoHeader.
		int[] categories = { MyEnums.ItemCategoy.Nearby.getValue(), MyEnums.ItemCategoy.Ads.getValue(), MyEnums.ItemCategoy.Info.getValue(),
				MyEnums.ItemCategoy.CompleteInfo.getValue(), MyEnums.ItemCategoy.Today.getValue(), MyEnums.ItemCategoy.Housing.getValue(),
				MyEnums.ItemCategoy.Job.getValue(), MyEnums.ItemCategoy.News.getValue(), MyEnums.ItemCategoy.Promotion.getValue(),
				MyEnums.ItemCategoy.RSSNews.getValue() };
		int[] titles = { R.string.nearbyHeader, R.string.buySellHeader, R.string.infoHeader, R.string.infoHeader, R.string.todayHeader,
				R.string.housingHeader, R.string.jobsHeader, R.string.newsHeader, R.string.promotionHeader, R.string.rssNewsHeader };
		// The first match wins; no category appears twice in the array.
		for (int i = 0; i < categories.length; i++)
			if (categories[i] == itemCategory)
				return activity.getResources().getString(titles[i]);
		// A category without a header falls back to the toString of its enum constant, and a value
		// that matches no constant gives an empty title.
		for (MyEnums.ItemCategoy category : MyEnums.ItemCategoy.values())
			if (category.getValue() == itemCategory)
				return category.toString();
		return "";
	}

	/**
	 * Opens the page of a saved item (history or wishlist) by its category, with the extras that
	 * page reads. Post pages open through Util.goToPaidAds, which maps each category to its page.
	 */
	public static void openItem(Activity activity, int itemCategory, String refId, String placeId, String placeType, String body,
			String wikiPageUrl, String wikiPageId, String wikiLang, String wikiImageUrl, String param, int parentItemCategory) {
		// Without internet, an error is shown and no page opens.
		if (!Util.isInternetAvailable()) {
			ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
			return;
		}
		Intent intent;
		if (itemCategory == MyEnums.ItemCategoy.Nearby.getValue()) {
			intent = new Intent(activity, NearbySingleActivity.class);
			intent.putExtra("key_nearby_place_id", placeId);
			intent.putExtra("key_nearby_place_type", placeType);
			intent.putExtra("key_body", body);
		} else if (itemCategory == MyEnums.ItemCategoy.CompleteInfo.getValue() || itemCategory == MyEnums.ItemCategoy.Info.getValue()
				|| itemCategory == MyEnums.ItemCategoy.Today.getValue()) {
			// Info, CompleteInfo and Today open the same page with the wiki fields; actionCategory
			// tells that page which of the three it is.
			intent = new Intent(activity, CompleteInfoActivity.class);
			intent.putExtra("url", wikiPageUrl);
			intent.putExtra("pageid", wikiPageId);
			intent.putExtra("lang", wikiLang);
			intent.putExtra("body", body);
			intent.putExtra("imageUrl", wikiImageUrl);
			intent.putExtra("actionCategory", itemCategory + "");
		} else if (itemCategory == MyEnums.ItemCategoy.RSSNews.getValue()) {
			// The parameter holds "link;image url".
			String[] parts = param.split(";", -1);
			intent = new Intent(activity, RssNewsItemActivity.class);
			intent.putExtra("key_body", body);
			// The split uses limit -1, so a trailing empty part is kept: "link;" gives an empty
			// image url. The parameter is expected to hold a ';'.
			intent.putExtra("key_url", parts[0]);
			intent.putExtra("key_image_url", parts[1]);
			intent.putExtra("key_ref_id", refId);
		} else {
			// goToPaidAds starts its own page, so this branch returns before the common extras and
			// the page animation below.
			Util.goToPaidAds(activity, itemCategory, parentItemCategory, refId);
			return;
		}
		// Every branch that reaches here sends the parent category as a string, like the other
		// extras.
		intent.putExtra("key_parent_item_category", parentItemCategory + "");
		activity.startActivity(intent);
		Util.animPage(activity);
	}
}

/*
 * Lists every pending post of six kinds stored on the device: news, jobs, housing, ads, promotions
 * and events. Each is turned into a PendingPostItem holding a subject, type id, localized category
 * label, date, reference id, HTML body, WH body and decoded main image. getPendingPostList builds
 * the combined list and hands it to CustomPendingPostArrayAdapter, toggling the no-record text
 * when it is empty. When a screen returns with request code 130, onActivityResult reapplies the
 * language captured at construction. It then shows a success dialog chosen by the adapter's post
 * type, or reports an error, and always rebuilds the list.
 */
package com.zalreren.localevents.pendings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAdvertise;
import com.zalreren.localevents.DB.DBOperationEvent;
import com.zalreren.localevents.DB.DBOperationHousing;
import com.zalreren.localevents.DB.DBOperationJob;
import com.zalreren.localevents.DB.DBOperationNews;
import com.zalreren.localevents.DB.DBOperationPromotion;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Advertise;
import com.zalreren.localevents.classes.Event;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Housing;
import com.zalreren.localevents.classes.Jobs;
import com.zalreren.localevents.classes.News;
import com.zalreren.localevents.classes.PendingPostItem;
import com.zalreren.localevents.classes.Promotion;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.layout.swipe.Attributes;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class PendingPostActivity extends Activity {

	TextView txtPendingPostNoRecord;
	RelativeLayout layoutPendingPostList;

	MyApplication appSession;
	Hashtable sizes;

	ListView list;

	Activity activity = this;

	/**
	 * Captured when the activity object is constructed, before onCreate runs. It is passed to
	 * Util.setAppLanguage on every activity result.
	 */
	String localeLang = Locale.getDefault().getLanguage();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pending_post);
		
		appSession = (MyApplication) getApplication();
		sizes = appSession.getFontSizes();

		// check language
        DBOperationSettingNameValue settingDB = new DBOperationSettingNameValue(
                activity.getApplicationContext());
        String lang = settingDB.getValue(MyEnums.SettingNameId.LocallyLanguage
                .getValue());
        Util.checkAppLanguage(this, lang);

		list = (ListView) findViewById(R.id.pendingPostList);

		txtPendingPostNoRecord = (TextView) findViewById(R.id.txtPendingPostNoRecord);

		layoutPendingPostList = (RelativeLayout) findViewById(R.id.layoutPendingPostList);
		
		
        RelativeLayout layoutCircleClose = (RelativeLayout) findViewById(R.id.layoutCircleClose);
        layoutCircleClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                // The page animation runs right after finish so it applies to the closing
                // transition.
                Util.animPage(activity);
            }
        });
		
		getPendingPostList();
		
		setFontSize();

	}

	private void setFontSize() {
		
		TextView txtPendingHeader = (TextView)findViewById(R.id.txtPendingHeader);
		txtPendingHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.page_header));
		
		txtPendingPostNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer)sizes.get(FontSizes.names.text_larger));
		
	}

	/**
	 * Rebuilds the whole list from the database on each call. Rows appear grouped in the order
	 * news, jobs, housing, ads, promotions, events, each group in the order its query returns.
	 */
	private void getPendingPostList() {

		List<PendingPostItem> postList = new ArrayList<PendingPostItem>();

		// build pending list of news

		PendingPostItem pItem;

		DBOperationNews newsDB = new DBOperationNews(activity);
		List<News> pNews = newsDB.getAllPendingNews();

		// Shared scratch index that several of the loops below reuse for category lookups.
		int ii;

		for (int i = 0; i < pNews.size(); i++) {
			pItem = new PendingPostItem();

			pItem.setSubject(pNews.get(i).getSubject());
			pItem.setItemTypeID(MyEnums.ItemCategoy.News.getValue());

			// The numeric category id is turned into a string and looked up in the parallel index
			// array. The found position indexes the label array, so both arrays must share order
			// and length. For example, with index array {"1","2","5"} and id 5, ii is 2 and the
			// third label is used.
			ii = Util.getIndexFromArray(getResources().getStringArray(
					R.array.news_category_index),
					pNews.get(i).getCategoryID() + "");

			pItem.setCategory(getResources().getStringArray(R.array.news_category)[ii]);
			pItem.setDate(pNews.get(i).getNewsDate());
			pItem.setRefID(pNews.get(i).getID());

			// The trimmed body is cut to its first 150 characters with "..." appended. A
			// 200-character body becomes 153 characters; one of exactly 150 stays whole.
			String body = (pNews.get(i).getBody().trim().length() > 150) ? pNews
					.get(i).getBody().trim().substring(0, 150) + "..." : pNews
					.get(i).getBody().trim();
			
			// The body is HTML text, so the address follows after two break tags.
			pItem.setBody(body + "<br><br>" + pNews.get(i).getNewslocation().getAddress());
			pItem.setWHBody(pNews.get(i).getWHBody());

			// An image is decoded only when the main-image index is non-negative and at least one
			// image path exists. It is decoded from the stored Base64 text without line wrapping;
			// otherwise the item's image is null.
			if (pNews.get(i).getMainImage() >= 0
					&& pNews.get(i).getImagesPath().length > 0) {
				pItem.setMainImage(Base64.decode(pNews.get(i).getMainImageBase64(),
						Base64.NO_WRAP));
			} else {
				pItem.setMainImage(null);
			}

			postList.add(pItem);
		}

		// build pending list of jobs

		DBOperationJob jobDB = new DBOperationJob(activity);
		List<Jobs> pJobs = jobDB.getAllPendingJobs();

		for (int i = 0; i < pJobs.size(); i++) {
			pItem = new PendingPostItem();

			pItem.setSubject(pJobs.get(i).getSubject());
			pItem.setItemTypeID(MyEnums.ItemCategoy.Job.getValue());

			ii = Util.getIndexFromArray(
					getResources().getStringArray(R.array.jobs_category_index),
					pJobs.get(i).getCategoryID() + "");

			pItem.setCategory(getResources().getStringArray(R.array.jobs_category)[ii]);
			pItem.setDate(pJobs.get(i).getStartDate());
			pItem.setRefID(pJobs.get(i).getID());
			// Job bodies list contact, website and address on separate HTML lines, then the
			// employment type in green and the compensation in blue. Unlike the category, the
			// employment type id indexes its label array directly, not through an index array.
			pItem.setBody(activity.getResources().getString(R.string.contact) + ": " + pJobs.get(i).getTel()
					+ "<br>" + activity.getResources().getString(R.string.website) + ": "
					+ pJobs.get(i).getWebsite() + "<br>"
					+ activity.getResources().getString(R.string.address) + ": "
					+ pJobs.get(i).getJobLocation().getAddress() + "<br>"
					+ "<font color='" + Helper.GREEN_COLOR + "'>"
					+ activity.getResources().getStringArray(R.array.employment_type)[pJobs.get(i).getEmploymentTypeID()]
					+ " </font>" + "<font color='" + Helper.BLUE_COLOR + "'>"
					+ pJobs.get(i).getCompensation() + "</font>");

			pItem.setWHBody(pJobs.get(i).getWHBody());

			if (pJobs.get(i).getMainImage() >= 0
					&& pJobs.get(i).getImagesPath().length > 0) {
				pItem.setMainImage(Base64.decode(pJobs.get(i).getMainImageBase64(),
						Base64.NO_WRAP));
			} else {
				pItem.setMainImage(null);
			}

			postList.add(pItem);
		}

		// build pending list of housings

		DBOperationHousing housingDB = new DBOperationHousing(activity);
		List<Housing> housing = housingDB.getAllPendingHousings();

		for (int i = 0; i < housing.size(); i++) {
			pItem = new PendingPostItem();

			pItem.setSubject(housing.get(i).getSubject());
			pItem.setItemTypeID(MyEnums.ItemCategoy.Housing.getValue());

			// The housing type label is found through its index array. The sub-category comes from
			// Housing helpers using both type and category ids, giving a label such as "Type
			// (Sub)".
			int pos = Util.getIndexFromArray(
					getResources().getStringArray(R.array.housing_type_index),
					housing.get(i).getHousingTypeID() + "");

			int sub_category_pos = Housing.getCategoryPos(activity,
					housing.get(i).getHousingTypeID(), housing.get(i)
							.getHousingCategoryID());

			String subCategory = Housing.getCategoryDesc(activity, housing
					.get(i).getHousingTypeID(), sub_category_pos);

			pItem.setCategory(getResources().getStringArray(R.array.housing_type)[pos] + " ("
					+ subCategory + ")");
			pItem.setDate(housing.get(i).getStartDate());
			pItem.setRefID(housing.get(i).getID());
			pItem.setBody(activity.getResources().getString(R.string.contact) + ": "
					+ housing.get(i).getContact() + "<br>"
					+ activity.getResources().getString(R.string.bedrooms) + ": "
					+ housing.get(i).getBedrooms() + ", "
					+ activity.getResources().getString(R.string.washrooms) + ": "
					+ housing.get(i).getWashrooms() + "<br>"
					+ activity.getResources().getString(R.string.address) + ": "
					+ housing.get(i).getHousingLocation().getAddress()
					+ "<br>" + "<font color='" + Helper.BLUE_COLOR + "'> "
					+ housing.get(i).getPrice() + "</font>");

			pItem.setWHBody(housing.get(i).getWHBody());

			if (housing.get(i).getMainImage() >= 0
					&& housing.get(i).getImagesPath().length > 0) {
				pItem.setMainImage(Base64.decode(housing.get(i)
						.getMainImageBase64(), Base64.NO_WRAP));
			} else {
				pItem.setMainImage(null);
			}

			postList.add(pItem);
		}

		// build pending list of advertise

		DBOperationAdvertise advertiseDB = new DBOperationAdvertise(activity);
		List<Advertise> advertises = advertiseDB.getAllPendingadvertises();

		for (int i = 0; i < advertises.size(); i++) {
			pItem = new PendingPostItem();

			pItem.setSubject(advertises.get(i).getSubject());
			pItem.setItemTypeID(MyEnums.ItemCategoy.Ads.getValue());

			// Ads resolve a main category through the buy/sell index array and a sub-category
			// through Advertise helpers, combined as "Category (Sub)".
			ii = Util
					.getIndexFromArray(
							getResources().getStringArray(R.array.buy_sell_category_index),
							advertises.get(i).getCategoryID() + "");

			int sub_category_pos = Advertise.getSubCategoryPos(activity,
					advertises.get(i).getCategoryID(), advertises.get(i)
							.getSubCategoryID());

			String subCategory = Advertise.getSubCategoryDesc(activity,
					advertises.get(i).getCategoryID(), sub_category_pos);

			pItem.setCategory(getResources().getStringArray(R.array.buy_sell_category)[ii] + " ("
					+ subCategory + ")");
			pItem.setDate(advertises.get(i).getStartDate());
			pItem.setRefID(advertises.get(i).getID());
			pItem.setBody(activity.getResources().getString(R.string.contact) + ": "
					+ advertises.get(i).getTel() + "<br>"
					+ activity.getResources().getString(R.string.website) + ": "
					+ advertises.get(i).getWebsite() + "<br>"
					+ activity.getResources().getString(R.string.address) + ": "
					+ advertises.get(i).getAdvertiseLocation().getAddress()
					+ "<br>" + "<font color='" + Helper.BLUE_COLOR + "'> "
					+ advertises.get(i).getPrice() + "</font>");

			pItem.setWHBody(advertises.get(i).getWHBody());

			if (advertises.get(i).getMainImage() >= 0
					&& advertises.get(i).getImagesPath().length > 0) {
				pItem.setMainImage(Base64.decode(advertises.get(i)
						.getMainImageBase64(), Base64.NO_WRAP));
			} else {
				pItem.setMainImage(null);
			}

			postList.add(pItem);
		}

		// build pending list of promotion

		DBOperationPromotion promoDB = new DBOperationPromotion(activity);
		List<Promotion> promos = promoDB.getAllPendingPromotions();

		for (int i = 0; i < promos.size(); i++) {
			pItem = new PendingPostItem();

			pItem.setSubject(promos.get(i).getSubject());
			pItem.setItemTypeID(MyEnums.ItemCategoy.Promotion.getValue());

			ii = Util
					.getIndexFromArray(
							getResources().getStringArray(R.array.promotion_category_index),
							promos.get(i).getCategoryID() + "");

			// Promotions and the events below use a single category label with no sub-category.
			pItem.setCategory(getResources().getStringArray(R.array.promotion_category)[ii]);
			pItem.setDate(promos.get(i).getStartDate());

			pItem.setRefID(promos.get(i).getID());
			pItem.setBody(activity.getResources().getString(R.string.contact) + ": "
					+ promos.get(i).getTel() + "<br>"
					+ activity.getResources().getString(R.string.website) + ": "
					+ promos.get(i).getWebsite() + "<br>"
					+ activity.getResources().getString(R.string.address) + ": "
					+ promos.get(i).getPromotionLocation().getAddress()
					+ "<br>" + "<font color='" + Helper.BLUE_COLOR + "'> "
					+ promos.get(i).getPrice() + "</font>");

			pItem.setWHBody(promos.get(i).getWHBody());

			if (promos.get(i).getMainImage() >= 0
					&& promos.get(i).getImagesPath().length > 0) {
				pItem.setMainImage(Base64.decode(promos.get(i)
						.getMainImageBase64(), Base64.NO_WRAP));
			} else {
				pItem.setMainImage(null);
			}

			postList.add(pItem);
		}

		// build pending list of events

		DBOperationEvent eventDB = new DBOperationEvent(activity);
		List<Event> events = eventDB.getAllPendingEvents();

		for (int i = 0; i < events.size(); i++) {
			pItem = new PendingPostItem();

			pItem.setSubject(events.get(i).getSubject());
			pItem.setItemTypeID(MyEnums.ItemCategoy.Events.getValue());

			ii = Util.getIndexFromArray(
					getResources().getStringArray(R.array.event_category_index),
					events.get(i).getCategoryID() + "");

			pItem.setCategory(getResources().getStringArray(R.array.event_category)[ii]);
			pItem.setDate(events.get(i).getStartDate());
			pItem.setRefID(events.get(i).getID());
			pItem.setBody(activity.getResources().getString(R.string.contact) + ": "
					+ events.get(i).getTel() + "<br>"
					+ activity.getResources().getString(R.string.website) + ": "
					+ events.get(i).getWebsite() + "<br>"
					+ activity.getResources().getString(R.string.address) + ": "
					+ events.get(i).getEventLocation().getAddress()
					+ "<br>" + "<font color='" + Helper.BLUE_COLOR + "'> "
					+ events.get(i).getPrice() + "</font>");

			pItem.setWHBody(events.get(i).getWHBody());

			if (events.get(i).getMainImage() >= 0
					&& events.get(i).getImagesPath().length > 0) {
				pItem.setMainImage(Base64.decode(events.get(i)
						.getMainImageBase64(), Base64.NO_WRAP));
			} else {
				pItem.setMainImage(null);
			}

			postList.add(pItem);
		}

		// Clearing the adapter first detaches the old one before the rebuilt list is attached.
		list.setAdapter(null);

		CustomPendingPostArrayAdapter adapter = new CustomPendingPostArrayAdapter(
				activity, R.layout.list_view_pending_post_item, postList);
		list.setAdapter(adapter);

		adapter.setMode(Attributes.Mode.Single);

		// An empty combined list shows the no-record text and hides the list container; otherwise
		// the reverse.
		if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
			txtPendingPostNoRecord.setVisibility(View.VISIBLE);
			layoutPendingPostList.setVisibility(View.GONE);
		} else {
			txtPendingPostNoRecord.setVisibility(View.GONE);
			layoutPendingPostList.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			// The captured language is reapplied before any dialog text is read from resources.
			Util.setAppLanguage(activity, localeLang);
			if (requestCode == 130) {

				String START_DISPLAY_DATE = data.getExtras().getString(
						"START_DISPLAY_DATE");
				String END_DISPLAY_DATE = data.getExtras().getString(
						"END_DISPLAY_DATE");

				// The post type comes from the adapter now attached. Promotions and events have no
				// branch here, so a successful result for them shows no dialog.
				int post_type = ((CustomPendingPostArrayAdapter) list
						.getAdapter()).getPostType();

				if (post_type == MyEnums.ItemCategoy.Ads.getValue()) {

					// The ad message is formatted with the returned start and end display dates,
					// each bold and blue.
					Util.showMessageDialog(
							activity,
							getResources().getString(R.string.addAds),
							String.format(
									getResources().getString(
											R.string.post_ads_success),
									"<font color='" + Helper.BLUE_COLOR + "'>"
											+ "<b>" + START_DISPLAY_DATE
											+ "</b>" + "</font>",
									"<font color='" + Helper.BLUE_COLOR + "'>"
											+ "<b>" + END_DISPLAY_DATE + "</b>"
											+ "</font>"),
							MessageFragment.IconType.Blue);

				} else if (post_type == MyEnums.ItemCategoy.Job.getValue()) {

					// The job message shows the date that lies Jobs._POST_DURATION from today.
					Util.showMessageDialog(
							activity,
							getResources().getString(R.string.addJob),
							String.format(
									getResources().getString(
											R.string.post_job_success),
									"<font color='" + Helper.BLUE_COLOR + "'>"
											+ "<b>"
											+ Util.getGregorinFormattedDateFromToday(Jobs._POST_DURATION) + "</b>"
											+ "</font>"),
							MessageFragment.IconType.Blue);

				} else if (post_type == MyEnums.ItemCategoy.Housing.getValue()) {

					// Housing works the same way, using Housing._POST_DURATION.
					Util.showMessageDialog(
							activity,
							getResources().getString(R.string.addHousing),
							String.format(
									getResources().getString(
											R.string.post_housing_success),
									"<font color='" + Helper.BLUE_COLOR + "'>"
											+ "<b>"
											+ Util.getGregorinFormattedDateFromToday(Housing._POST_DURATION) + "</b>"
											+ "</font>"),
							MessageFragment.IconType.Blue);

				} else if (post_type == MyEnums.ItemCategoy.News.getValue()) {

					// The news message receives an empty string as its format argument.
					Util.showMessageDialog(
							activity,
							getResources().getString(R.string.addNews),
							String.format(
									getResources().getString(
											R.string.post_news_success), ""),
							MessageFragment.IconType.Blue);

				}

			}

		} else if (resultCode == RESULT_CANCELED) {
			Util.setAppLanguage(activity, localeLang);
			if (requestCode == 130) {

				if (data != null) {

					// A cancelled result reports an error only when the ERROR extra is present and
					// not blank. A trimmed value of exactly "cancel" (case-sensitive) stays
					// silent; any other value goes, untrimmed, to ErrorFactory.
					if (data.getExtras().getString("ERROR") != null
							&& data.getExtras().getString("ERROR").trim()
									.length() > 0) {

						if (data.getExtras().getString("ERROR").trim()
								.compareTo("cancel") != 0)
							ErrorFactory.fetchError(activity, data.getExtras()
									.getString("ERROR"));

					}
				}
			}
		}
		// The list is rebuilt after every result, whatever its code, so it reflects the tables as
		// the returning screen left them.
		getPendingPostList();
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
		
		// Restoring saved state calls Util.restartApplication instead of rebuilding this screen
		// from the bundle.
		Util.restartApplication(this);

	}

}

/*
 * Shows the app's main navigation menu as a full-screen dialog with a transparent background.
 * onCreateView applies the stored language through Util, then inflates the menu. It hides each
 * section whose visibility setting is not "1", greys out Favorites when the user has none, marks
 * the current section in green and sets every label to one font size. Most rows start their
 * section's activity, brought to front if it already exists, and then dismiss the menu. The caller
 * must put an "itemCategoryID" string in the arguments before the dialog is shown, because
 * onCreateView reads it unguarded.
 */
package com.zalreren.localevents.controls;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.DB.DBOperationUserFavoritesSearch;
import com.zalreren.localevents.R;
import com.zalreren.localevents.advertises.AdvertisesActivity;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.events.EventsActivity;
import com.zalreren.localevents.history.people.PeopleHistoryActivity;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.housing.HousingActivity;
import com.zalreren.localevents.info.InfoActivity;
import com.zalreren.localevents.info.TodayInfoActivity;
import com.zalreren.localevents.jobs.JobsActivity;
import com.zalreren.localevents.nearby.NearbyActivity;
import com.zalreren.localevents.news.NewsActivity;
import com.zalreren.localevents.news.rss.RssNewsActivity;
import com.zalreren.localevents.promotion.PromotionActivity;
import com.zalreren.localevents.util.MyEnums.ItemCategoy;
import com.zalreren.localevents.util.MyEnums.SettingNameId;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

public class MainMenuFragment extends DialogFragment {

	/**
	 * Host activity, cached in onCreateView; the click listeners use it later as the Intent
	 * context and to reach the fragment manager.
	 */
	Activity activity;

	/**
	 * Application object cast to MyApplication; it is used only to fetch the font-size table
	 * below.
	 */
	MyApplication appSession;

	/**
	 * Raw table taken from the application's font sizes, keyed by FontSizes.names entries;
	 * setFontSize casts its values to Integer.
	 */
	Hashtable sizes;

	/**
	 * Runs once the dialog window exists, so the layout size can be forced here to fill the screen
	 * in both directions.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		Dialog dialog = getDialog();
		// getDialog() returns null when the fragment is not shown as a dialog, so the window is
		// only touched when one exists.
		if (dialog != null)
		{
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets the window's enter and exit animation style; this runs after onCreateView, on the
		// same dialog window.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

	}
	
	/**
	 * Builds the fragment with no arguments, so the caller still has to attach a Bundle holding
	 * "itemCategoryID".
	 */
	public static MainMenuFragment newInstance()
	{
		return new MainMenuFragment();
	}
	
	
	/**
	 * Adds nothing beyond the superclass; kept as an override only.
	 */
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	}
	
	/**
	 * Builds the whole menu in one pass: language, window setup, inflation, the current-section
	 * highlight, one listener and visibility check per row, the favorites row, then font sizes.
	 * The container is passed to inflate only for layout parameters, with attachToRoot false,
	 * because the dialog attaches the view itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		this.activity = getActivity();
		appSession = (MyApplication)activity.getApplication();
		sizes = appSession.getFontSizes();
		
		// Reads the stored language id from the name/value settings table and hands it to
		// Util.checkAppLanguage before any view is inflated.
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());

		String locallyLanguageId = nameVal.getValue(SettingNameId.LocallyLanguage.getValue());
		
		Util.checkAppLanguage(activity, locallyLanguageId);
		
		// A window feature must be requested before content is set on the window, which is why
		// this sits in onCreateView rather than after the view is returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		// The transparent window background lets the inflated layout's own drawing show through in
		// place of the default dialog frame.
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		// A second settings reader, created with the activity as context, serves all the
		// visibility lookups below.
		DBOperationSettingNameValue db = new DBOperationSettingNameValue(activity);
		
		final View v = inflater.inflate(R.layout.fragment_main_menu, container, false);
		
		// The value stays a string here; setItemColor parses it with Integer.parseInt, so a
		// missing or non-numeric value throws there.
		String itemCategoryID = getArguments().getString("itemCategoryID");

		RelativeLayout layoutCircleClose = (RelativeLayout) v.findViewById(R.id.layoutCircleClose);
		
		// The close area only dismisses the dialog and starts no activity.
		layoutCircleClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainMenuFragment.this.dismiss();
			}
			
		});
		
		// Only the row whose category matches the argument turns green; all other rows keep the
		// colours set in the layout.
		setItemColor(v, itemCategoryID);
		
		final RelativeLayout btnMenuHome = (RelativeLayout) v.findViewById(R.id.btnMenuHome);
		
		// Only this row and the News row paint themselves LightGray before navigating; the other
		// rows navigate without a highlight.
		btnMenuHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			// highlight menu item
				btnMenuHome.setBackgroundColor(activity.getResources().getColor(R.color.LightGray));	
				
				Intent intent = new Intent(activity, HomeActivity.class);
				// FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing HomeActivity in the task to the
				// top instead of stacking a second copy, so repeated menu use does not grow the
				// back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        startActivity(intent);
		        // Util.animPage is called right after startActivity, with the host activity, for
		        // the page transition.
		        Util.animPage(activity);

		        // The menu closes only after the new activity has been requested, so it does not
		        // stay on screen over the target page.
		        MainMenuFragment.this.dismiss();
				
			}
			
		});
		
		final RelativeLayout btnMenuNews = (RelativeLayout) v.findViewById(R.id.btnMenuNews);
		
		btnMenuNews.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// highlight menu item
				btnMenuNews.setBackgroundColor(activity.getResources().getColor(R.color.LightGray));	
			
				Intent intent = new Intent(activity, NewsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        startActivity(intent);
		        Util.animPage(activity);
		        
		        MainMenuFragment.this.dismiss();

			}
			
		});
		
		// A row stays visible only when its setting equals "1", ignoring case. For example, "1"
		// compares as 0 and the row stays, while "0" or any other text compares non-zero, so both
		// the button and its separator line become GONE. The listener above is still attached, but
		// a GONE view takes no taps. The same rule repeats below for each section, each with its
		// own setting id.
		if (db.getValue(SettingNameId.VisibleNews.getValue()).toString().compareToIgnoreCase("1") != 0)
		{
			RelativeLayout lineMenuNews = (RelativeLayout) v.findViewById(R.id.lineMenuNews);

			btnMenuNews.setVisibility(View.GONE);
			lineMenuNews.setVisibility(View.GONE);
		}

		RelativeLayout btnMenuOfficialNews = (RelativeLayout) v.findViewById(R.id.btnMenuOfficialNews);
		
		btnMenuOfficialNews.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(activity, RssNewsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        startActivity(intent);
		        Util.animPage(activity);
		        
		        MainMenuFragment.this.dismiss();

			}
			
		});

		// Official news uses its own flag, VisibleRSSNews, so it can be hidden independently of
		// the News row above.
		if (db.getValue(SettingNameId.VisibleRSSNews.getValue()).toString().compareToIgnoreCase("1") != 0)
		{
			RelativeLayout lineMenuOfficialNews = (RelativeLayout) v.findViewById(R.id.lineMenuOfficialNews);

			btnMenuOfficialNews.setVisibility(View.GONE);
			lineMenuOfficialNews.setVisibility(View.GONE);
		}
		
		RelativeLayout btnMenuHousing = (RelativeLayout) v.findViewById(R.id.btnMenuHousing);
		
		btnMenuHousing.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(activity, HousingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        startActivity(intent);
		        Util.animPage(activity);
		        
		        MainMenuFragment.this.dismiss();

			}
			
		});

		// Housing row and separator are hidden under the same "1"-only rule, keyed by
		// VisibleHousing.
		if (db.getValue(SettingNameId.VisibleHousing.getValue()).toString().compareToIgnoreCase("1") != 0)
		{
			RelativeLayout lineMenuHousing = (RelativeLayout) v.findViewById(R.id.lineMenuHousing);

			btnMenuHousing.setVisibility(View.GONE);
			lineMenuHousing.setVisibility(View.GONE);
		}

		RelativeLayout btnMenuInfo = (RelativeLayout) v.findViewById(R.id.btnMenuInfo);
		
		btnMenuInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(activity, InfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        startActivity(intent);
		        Util.animPage(activity);
		        
		        MainMenuFragment.this.dismiss();

			}
			
		});

		// Info row visibility is keyed by VisibleInfo; hiding it does not affect the Today row,
		// which has its own flag.
		if (db.getValue(SettingNameId.VisibleInfo.getValue()).toString().compareToIgnoreCase("1") != 0)
		{
			RelativeLayout lineMenuInfo = (RelativeLayout) v.findViewById(R.id.lineMenuInfo);

			btnMenuInfo.setVisibility(View.GONE);
			lineMenuInfo.setVisibility(View.GONE);
		}

		RelativeLayout btnMenuToday = (RelativeLayout) v.findViewById(R.id.btnMenuToday);
		
		btnMenuToday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(activity, TodayInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        startActivity(intent);
		        Util.animPage(activity);
		        
		        MainMenuFragment.this.dismiss();

			}
			
		});

		// Today row visibility is keyed by VisibleToday.
		if (db.getValue(SettingNameId.VisibleToday.getValue()).toString().compareToIgnoreCase("1") != 0)
		{
			RelativeLayout lineMenuToday = (RelativeLayout) v.findViewById(R.id.lineMenuToday);

			btnMenuToday.setVisibility(View.GONE);
			lineMenuToday.setVisibility(View.GONE);
		}
		
		RelativeLayout btnMenuBuySell = (RelativeLayout) v.findViewById(R.id.btnMenuBuySell);
		
		btnMenuBuySell.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(activity, AdvertisesActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        startActivity(intent);
		        Util.animPage(activity);
		        
		        MainMenuFragment.this.dismiss();

			}
			
		});

		// The buy/sell row opens AdvertisesActivity and is gated by the VisibleAds setting.
		if (db.getValue(SettingNameId.VisibleAds.getValue()).toString().compareToIgnoreCase("1") != 0)
		{
			RelativeLayout lineMenuBuySell = (RelativeLayout) v.findViewById(R.id.lineMenuBuySell);

			btnMenuBuySell.setVisibility(View.GONE);
			lineMenuBuySell.setVisibility(View.GONE);
		}

		RelativeLayout btnMenuEvents = (RelativeLayout) v.findViewById(R.id.btnMenuEvents);
		
		btnMenuEvents.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(activity, EventsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        startActivity(intent);
		        Util.animPage(activity);
		        
		        MainMenuFragment.this.dismiss();

			}
			
		});

		// Events row visibility is keyed by VisibleEvents.
		if (db.getValue(SettingNameId.VisibleEvents.getValue()).toString().compareToIgnoreCase("1") != 0)
		{
			RelativeLayout lineMenuEvents = (RelativeLayout) v.findViewById(R.id.lineMenuEvents);

			btnMenuEvents.setVisibility(View.GONE);
			lineMenuEvents.setVisibility(View.GONE);
		}

		RelativeLayout btnMenuPromo = (RelativeLayout) v.findViewById(R.id.btnMenuPromo);
		
		btnMenuPromo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(activity, PromotionActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        startActivity(intent);
		        Util.animPage(activity);
		        
		        MainMenuFragment.this.dismiss();

			}
			
		});

		// Promotion row visibility is keyed by VisiblePromotion.
		if (db.getValue(SettingNameId.VisiblePromotion.getValue()).toString().compareToIgnoreCase("1") != 0)
		{
			RelativeLayout lineMenuPromo = (RelativeLayout) v.findViewById(R.id.lineMenuPromo);

			btnMenuPromo.setVisibility(View.GONE);
			lineMenuPromo.setVisibility(View.GONE);
		}

		RelativeLayout btnMenuJob = (RelativeLayout) v.findViewById(R.id.btnMenuJob);
		
		btnMenuJob.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(activity, JobsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        startActivity(intent);
		        Util.animPage(activity);
		        
		        MainMenuFragment.this.dismiss();

			}
			
		});

		// Job row visibility is keyed by VisibleJob.
		if (db.getValue(SettingNameId.VisibleJob.getValue()).toString().compareToIgnoreCase("1") != 0)
		{
			RelativeLayout lineMenuJob = (RelativeLayout) v.findViewById(R.id.lineMenuJob);

			btnMenuJob.setVisibility(View.GONE);
			lineMenuJob.setVisibility(View.GONE);
		}
		
		RelativeLayout btnMenuNearby = (RelativeLayout) v.findViewById(R.id.btnMenuNearby);
		
		btnMenuNearby.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(activity, NearbyActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        startActivity(intent);
		        Util.animPage(activity);
		        
		        MainMenuFragment.this.dismiss();

			}
			
		});
		// Nearby row visibility is keyed by VisibleNearby.
		if (db.getValue(SettingNameId.VisibleNearby.getValue()).toString().compareToIgnoreCase("1") != 0)
		{
			RelativeLayout lineMenuNearby = (RelativeLayout) v.findViewById(R.id.lineMenuNearby);

			btnMenuNearby.setVisibility(View.GONE);
			lineMenuNearby.setVisibility(View.GONE);
		}

		// People history is the one navigation row with no visibility setting, so it is always
		// shown.
		RelativeLayout btnMenuPeopleHistory = (RelativeLayout) v.findViewById(R.id.btnMenuPeopleHistory);
		
		btnMenuPeopleHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(activity, PeopleHistoryActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        startActivity(intent);
		        Util.animPage(activity);
		        
		        MainMenuFragment.this.dismiss();

			}
			
		});

		// The favorites count decides whether the Favorites row gets a click listener at all.
		DBOperationUserFavoritesSearch db2 = new DBOperationUserFavoritesSearch(activity);
		int userFavoritezCount = db2.getUserFavoritesCount();
		
		// With zero favorites, or any non-positive count, the label is only greyed and no listener
		// is attached, so tapping the row does nothing.
		if (userFavoritezCount <= 0)
		{
			TextView txtMenuFavorites = (TextView) v.findViewById(R.id.txtMenuFavorites);

			txtMenuFavorites.setTextColor(activity.getResources().getColor(R.color.MediumGray));
		}
		else
		{
			RelativeLayout btnMenuSearchFavorites = (RelativeLayout) v.findViewById(R.id.btnMenuSearchFavorites);
			
			
			// Unlike the section rows, this opens another dialog on top of the menu and does not
			// dismiss the menu.
			btnMenuSearchFavorites.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
			         // Any dialog already tagged "favoritesDialog" is removed in the same
			         // transaction, so a second tap replaces it rather than stacking two copies.
			         Fragment prev = activity.getFragmentManager().findFragmentByTag("favoritesDialog");
			         if (prev != null) {
			             ft.remove(prev);
			         }
			         // Adding the transaction to the back stack lets the Back key pop the
			         // favorites dialog and leave the menu showing.
			         ft.addToBackStack(null);
			 
			         // create and show the dialog
					FavoritesFragment favFragment = FavoritesFragment.newInstance();
					// DialogFragment.show with a transaction adds the fragment under the tag and
					// commits that transaction itself.
					favFragment.show(ft, "favoritesDialog");
				
				}
				
			});
		}

		// Font sizes are applied last, to hidden rows as well, since setFontSize looks up every
		// label regardless of visibility.
		setFontSize(v);
        
		
		return v;
	}


	/**
	 * All thirteen menu labels get the same text_larger entry from the shared table, in dip units.
	 * If the table has no such entry, the null cast to Integer fails on unboxing with a
	 * NullPointerException.
	 */
	private void setFontSize(View v)
	{
		TextView txtMenuHome = (TextView) v.findViewById(R.id.txtMenuHome);
		TextView txtMenuInfo = (TextView) v.findViewById(R.id.txtMenuInfo);
		TextView txtMenuNearby = (TextView) v.findViewById(R.id.txtMenuNearby);
		TextView txtMenuToday = (TextView) v.findViewById(R.id.txtMenuToday);
		TextView txtMenuHousing = (TextView) v.findViewById(R.id.txtMenuHousing);
		TextView txtMenuJob = (TextView) v.findViewById(R.id.txtMenuJob);
		TextView txtMenuBuySell = (TextView) v.findViewById(R.id.txtMenuBuySell);
		TextView txtMenuPromo = (TextView) v.findViewById(R.id.txtMenuPromo);
		TextView txtMenuEvents = (TextView) v.findViewById(R.id.txtMenuEvents);
		TextView txtMenuNews = (TextView) v.findViewById(R.id.txtMenuNews);
		TextView txtMenuOfficialNews = (TextView) v.findViewById(R.id.txtMenuOfficialNews);
		TextView txtMenuPeopleHistory = (TextView) v.findViewById(R.id.txtMenuPeopleHistory);
		TextView txtMenuFavorites = (TextView) v.findViewById(R.id.txtMenuFavorites);
	
		txtMenuHome.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuNearby.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuToday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuHousing.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuJob.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuBuySell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuPromo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuEvents.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuNews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuOfficialNews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuPeopleHistory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));
		txtMenuFavorites.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_larger));

	}
	
	
	/**
	 * The parsed category is compared with each ItemCategoy value in turn, and the first match
	 * swaps that row's icon to its green drawable and its text to Green. For example, if the id
	 * equals ItemCategoy.Ads.getValue(), only the buy/sell row changes. An id that matches no
	 * branch leaves every row in its layout colours, and Favorites has no branch at all.
	 */
	private void setItemColor(View v, String itemCategoryId)
	{
		// Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so
		// the argument must be a decimal number.
		int itemCategory = Integer.parseInt(itemCategoryId);
		
		if (itemCategory == ItemCategoy.Home.getValue())
		{

			ImageView imgMenuHome = (ImageView) v.findViewById(R.id.imgMenuHome);
			TextView txtMenuHome = (TextView) v.findViewById(R.id.txtMenuHome);
			
			imgMenuHome.setBackgroundResource(R.drawable.home_green);
			txtMenuHome.setTextColor(getResources().getColor(R.color.Green));

		
		}
		else if (itemCategory == ItemCategoy.Ads.getValue())
		{

			ImageView imgMenuBuySell = (ImageView) v.findViewById(R.id.imgMenuBuySell);
			TextView txtMenuBuySell = (TextView) v.findViewById(R.id.txtMenuBuySell);
			
			imgMenuBuySell.setBackgroundResource(R.drawable.buy_sell_green);
			txtMenuBuySell.setTextColor(getResources().getColor(R.color.Green));
		
		}
		else if (itemCategory == ItemCategoy.Housing.getValue())
		{
			
			ImageView imgMenuHousing = (ImageView) v.findViewById(R.id.imgMenuHousing);
			TextView txtMenuHousing = (TextView) v.findViewById(R.id.txtMenuHousing);
			
			imgMenuHousing.setBackgroundResource(R.drawable.housing_green);
			txtMenuHousing.setTextColor(getResources().getColor(R.color.Green));
		}
		else if (itemCategory == ItemCategoy.Info.getValue())
		{
		
			ImageView imgMenuInfo = (ImageView) v.findViewById(R.id.imgMenuInfo);
			TextView txtMenuInfo = (TextView) v.findViewById(R.id.txtMenuInfo);
			
			imgMenuInfo.setBackgroundResource(R.drawable.information_green);
			txtMenuInfo.setTextColor(getResources().getColor(R.color.Green));


		}
		else if (itemCategory == ItemCategoy.Job.getValue())
		{
		
			ImageView imgMenuJob = (ImageView) v.findViewById(R.id.imgMenuJob);
			TextView txtMenuJob = (TextView) v.findViewById(R.id.txtMenuJob);
			
			imgMenuJob.setBackgroundResource(R.drawable.job_green);
			txtMenuJob.setTextColor(getResources().getColor(R.color.Green));
		}
		else if (itemCategory == ItemCategoy.Events.getValue())
		{
		
			ImageView imgMenuEvents = (ImageView) v.findViewById(R.id.imgMenuEvents);
			TextView txtMenuEvents = (TextView) v.findViewById(R.id.txtMenuEvents);
			
			// The Events row uses the today_green drawable, the same one the Today branch uses
			// below.
			imgMenuEvents.setBackgroundResource(R.drawable.today_green);
			txtMenuEvents.setTextColor(getResources().getColor(R.color.Green));
		}
		else if (itemCategory == ItemCategoy.Today.getValue())
		{

			ImageView imgMenuToday = (ImageView) v.findViewById(R.id.imgMenuToday);
			TextView txtMenuToday = (TextView) v.findViewById(R.id.txtMenuToday);
			
			imgMenuToday.setBackgroundResource(R.drawable.today_green);
			txtMenuToday.setTextColor(getResources().getColor(R.color.Green));

		
		}
		else if (itemCategory == ItemCategoy.Nearby.getValue())
		{
		
			ImageView imgMenuNearby = (ImageView) v.findViewById(R.id.imgMenuNearby);
			TextView txtMenuNearby = (TextView) v.findViewById(R.id.txtMenuNearby);
			
			imgMenuNearby.setBackgroundResource(R.drawable.nearby_green);
			txtMenuNearby.setTextColor(getResources().getColor(R.color.Green));
		}
		else if (itemCategory == ItemCategoy.Promotion.getValue())
		{
		
			ImageView imgMenuPromo = (ImageView) v.findViewById(R.id.imgMenuPromo);
			TextView txtMenuPromo = (TextView) v.findViewById(R.id.txtMenuPromo);
			
			imgMenuPromo.setBackgroundResource(R.drawable.promotion_green);
			txtMenuPromo.setTextColor(getResources().getColor(R.color.Green));
		}
		else if (itemCategory == ItemCategoy.News.getValue())
		{
		
			ImageView imgMenuNews = (ImageView) v.findViewById(R.id.imgMenuNews);
			TextView txtMenuNews = (TextView) v.findViewById(R.id.txtMenuNews);
			
			imgMenuNews.setBackgroundResource(R.drawable.news_green);
			txtMenuNews.setTextColor(getResources().getColor(R.color.Green));
		}
		else if (itemCategory == ItemCategoy.RSSNews.getValue())
		{
		
			ImageView imgMenuOfficialNews = (ImageView) v.findViewById(R.id.imgMenuOfficialNews);
			TextView txtMenuOfficialNews = (TextView) v.findViewById(R.id.txtMenuOfficialNews);
			
			// Official news reuses news_green, so both news rows show the same green icon when
			// selected.
			imgMenuOfficialNews.setBackgroundResource(R.drawable.news_green);
			txtMenuOfficialNews.setTextColor(getResources().getColor(R.color.Green));
		}
		else if (itemCategory == ItemCategoy.PeopleHistory.getValue())
		{
		
			ImageView imgMenuPeopleHistory = (ImageView) v.findViewById(R.id.imgMenuPeopleHistory);
			TextView txtMenuPeopleHistory = (TextView) v.findViewById(R.id.txtMenuPeopleHistory);
			
			imgMenuPeopleHistory.setBackgroundResource(R.drawable.history_green);
			txtMenuPeopleHistory.setTextColor(getResources().getColor(R.color.Green));
		}
		
	}



} // end class

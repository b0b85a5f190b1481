package com.zalreren.localevents.home;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.R;
import com.zalreren.localevents.advertises.AddAdvertiseActivity;
import com.zalreren.localevents.advertises.AdvertisesActivity;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Housing;
import com.zalreren.localevents.classes.InboxItem;
import com.zalreren.localevents.classes.Jobs;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.controls.MenuFragment;
import com.zalreren.localevents.controls.MessageFragment;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.errors.ErrorFactory;
import com.zalreren.localevents.events.AddEventActivity;
import com.zalreren.localevents.events.EventsActivity;
import com.zalreren.localevents.housing.AddHousingActivity;
import com.zalreren.localevents.housing.HousingActivity;
import com.zalreren.localevents.inbox.InboxActivity;
import com.zalreren.localevents.info.InfoActivity;
import com.zalreren.localevents.info.TodayInfoActivity;
import com.zalreren.localevents.jobs.AddJobActivity;
import com.zalreren.localevents.jobs.JobsActivity;
import com.zalreren.localevents.login.LoginActivity;
import com.zalreren.localevents.login.SignupActivity;
import com.zalreren.localevents.nearby.NearbyActivity;
import com.zalreren.localevents.news.AddNewsActivity;
import com.zalreren.localevents.news.NewsActivity;
import com.zalreren.localevents.news.rss.RssNewsActivity;
import com.zalreren.localevents.promotion.AddPromotionActivity;
import com.zalreren.localevents.promotion.PromotionActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Home screen that wires the browse, post, inbox and menu buttons, and turns results from child
 * screens into confirmation dialogs.
 */
public class HomeActivity extends Activity  implements PopupFragment.IPopup  {

	Activity activity;
	/**
	 * Captured once when the instance is built, not when onActivityResult runs.
	 */
	String localeLang =  Locale.getDefault().getLanguage();
	private TextView txtAddress;
	MyApplication appSession;
	Hashtable sizes;
	private LocationFinder lFinder;
	private LocationInfo locationInfo;
	/**
	 * Defaults to left-to-right until setDirection reads the configuration.
	 */
	int direction=0;
	String strDirection = "ltr";
	/**
	 * Stays 0 until an add button is pressed.
	 */
	int postItemCategoryId = 0;

	/**
	 * Post buttons all start their screens under code 170, login and signup under 110, and the
	 * inbox under 190.
	 */
	private void setOnclickButton() {
		Button btnInbox = (Button)findViewById(R.id.btnInbox);
		btnInbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Helper.openWait(activity);

				Intent intent;
				intent = new Intent(HomeActivity.this, InboxActivity.class);
				// Request code 190 marks the inbox return in onActivityResult.
				startActivityForResult(intent, 190);

				Util.animPage(activity);
				Helper.closeWait(activity);
			}
		});

		Button btnBrowseLogin = (Button)findViewById(R.id.btnBrowseLogin);
		btnBrowseLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(HomeActivity.this, LoginActivity.class);
				// The flag is passed as the string "0", not a boolean.
				intent.putExtra("ForgetPassword","0");
				startActivityForResult(intent, 110);
				Util.animPage(activity);
			}
		});


		Button btnBrowseCreateAccount = (Button)findViewById(R.id.btnBrowseCreateAccount);
		btnBrowseCreateAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(HomeActivity.this, SignupActivity.class);
				// Signup uses the same code as login, so both get the same handling on return.
				startActivityForResult(intent, 110);

				Util.animPage(activity);
			}
		});

		Button btnAddHousing = (Button)findViewById(R.id.btnAddHousing);
		btnAddHousing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Posting requires a session. Signed-out users are sent to login instead, and no
				// category is recorded.
				if(appSession.isLoggedIn())
                {
					Intent intent;
					intent = new Intent(HomeActivity.this, AddHousingActivity.class);
					startActivityForResult(intent, 170);
					Util.animPage(activity);
                }else
                {
                    Helper.goToLogin(activity);
                }
			}
		});

		Button btnAddAds = (Button)findViewById(R.id.btnAddAds);
		btnAddAds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(appSession.isLoggedIn())
				{
					// This is set before the launch so that onActivityResult can pick the right
					// success message. It keeps the last value until another add button overwrites
					// it.
					postItemCategoryId = MyEnums.ItemCategoy.Ads.getValue();
					Intent intent;
					intent = new Intent(HomeActivity.this, AddAdvertiseActivity.class);
					startActivityForResult(intent, 170);
					Util.animPage(activity);
				}else
				{
					Helper.goToLogin(activity);
				}
			}
		});

		Button btnAddEvents = (Button)findViewById(R.id.btnAddEvents);
		btnAddEvents.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(appSession.isLoggedIn())
				{
					postItemCategoryId = MyEnums.ItemCategoy.Events.getValue();
					Intent intent;
					intent = new Intent(HomeActivity.this, AddEventActivity.class);
					startActivityForResult(intent, 170);
					Util.animPage(activity);
				}else
				{
					Helper.goToLogin(activity);
				}
			}
		});

		Button btnAddPromotion = (Button)findViewById(R.id.btnAddPromotion);
		btnAddPromotion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(appSession.isLoggedIn())
				{
					postItemCategoryId = MyEnums.ItemCategoy.Promotion.getValue();
					Intent intent;
					intent = new Intent(HomeActivity.this, AddPromotionActivity.class);
					startActivityForResult(intent, 170);
					Util.animPage(activity);
				}else
				{
					Helper.goToLogin(activity);
				}
			}
		});

		Button btnAddJobs = (Button)findViewById(R.id.btnAddJobs);
		btnAddJobs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(appSession.isLoggedIn())
				{
					postItemCategoryId = MyEnums.ItemCategoy.Job.getValue();
					Intent intent;
					intent = new Intent(HomeActivity.this, AddJobActivity.class);
					startActivityForResult(intent, 170);

					Util.animPage(activity);
				}else
				{
					Helper.goToLogin(activity);
				}
			}
		});

		Button btnAddNews = (Button)findViewById(R.id.btnAddNews);
		btnAddNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(appSession.isLoggedIn())
				{
					postItemCategoryId = MyEnums.ItemCategoy.News.getValue();
					Intent intent;
					intent = new Intent(HomeActivity.this, AddNewsActivity.class);
					startActivityForResult(intent, 170);
					Util.animPage(activity);
				}else
				{
					Helper.goToLogin(activity);
				}

			}
		});
	}

	private void setBrowsingButtons()
	{
		Button btnBrowseAds = (Button)findViewById(R.id.btnBrowseAds);
		Button btnBrowseHousing = (Button)findViewById(R.id.btnBrowseHousing);
		Button btnBrowseNews = (Button)findViewById(R.id.btnBrowseNews);
		Button btnBrowseJobs = (Button)findViewById(R.id.btnBrowseJobs);
		Button btnBrowseEvents = (Button)findViewById(R.id.btnBrowseEvents);
		Button btnBrowsePromo = (Button)findViewById(R.id.btnBrowsePromo);
		Button btnBrowseInfo = (Button)findViewById(R.id.btnBrowseInfo);
		Button btnBrowseToday = (Button)findViewById(R.id.btnBrowseToday);
		Button btnBrowseRssNews = (Button)findViewById(R.id.btnBrowseRssNews);
		Button btnBrowseNearby = (Button)findViewById(R.id.btnBrowseNearby);

		btnBrowseAds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, AdvertisesActivity.class);
				// With REORDER_TO_FRONT, a browse screen already in the task is brought forward
				// instead of a second copy being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				Util.animPage(activity);

			}
		});

		btnBrowseHousing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, HousingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				Util.animPage(activity);
			}
		});

		btnBrowseNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, NewsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				Util.animPage(activity);
			}
		});

		btnBrowseJobs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, JobsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				Util.animPage(activity);
			}
		});

		btnBrowseEvents.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, EventsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				Util.animPage(activity);
			}
		});

		btnBrowsePromo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, PromotionActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				Util.animPage(activity);
			}
		});

		btnBrowseInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, InfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				Util.animPage(activity);
			}
		});

		btnBrowseToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, TodayInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				Util.animPage(activity);
			}
		});

		btnBrowseRssNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, RssNewsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				Util.animPage(activity);
			}
		});

		btnBrowseNearby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, NearbyActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				Util.animPage(activity);
			}
		});

	}

	private void setPopupMenus()
	{
		Button btnMainMenu = (Button)findViewById(R.id.btnMainMenu);
		btnMainMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.openMainMenu(activity, MyEnums.ItemCategoy.Home );
			}
		});

		Button btnBarMenu = (Button)findViewById(R.id.btnBarMenu);
		btnBarMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				// Any dialog already shown under this tag is removed first, so repeated taps never
				// stack two menus.
				Fragment prev = activity.getFragmentManager().findFragmentByTag("menuBarDialog");

				if (prev != null) {
					ft.remove(prev);
				}
				// Putting the transaction on the back stack lets Back dismiss the dialog by
				// popping it.
				ft.addToBackStack(null);

				// Create and show the dialog.
				DialogFragment menuFragment = MenuFragment.newInstance();

				// Optionally pass in arguments
				Bundle bundle = new Bundle();
				// The category goes to the menu as a decimal string, not an int.
				bundle.putString("itemCategoryID", "" + MyEnums.ItemCategoy.Home.getValue());
				menuFragment.setArguments(bundle);

				menuFragment.show(ft, "menuBarDialog");


			}
		});


	}

	/**
	 * Shows or hides the inbox pending-count badge depending on connectivity.
	 */
	private void setInboxPendingCount()
	{
		RelativeLayout layoutInboxPendingCount = (RelativeLayout)findViewById(R.id.layoutInboxPendingCount);
		boolean isNetAvail =  Util.isNetworkAvailable(activity);
		boolean isInternetAvail =  Util.isInternetAvailable();

		// The badge is fetched only when both checks pass. Otherwise it is hidden, so no stale
		// count stays on screen.
		if(isNetAvail && isInternetAvail) {

			TextView txtInboxPendingCount = (TextView) findViewById(R.id.txtInboxPendingCount);
			InboxItem.AsyncGetPendingInboxCount getPendingCount = new InboxItem.AsyncGetPendingInboxCount(this, layoutInboxPendingCount, txtInboxPendingCount);
			getPendingCount.execute(Helper.setLogParameters(this, new String[0]));

		}else
		{
			layoutInboxPendingCount.setVisibility(View.GONE);
		}
	}

	private void setFontSize()
	{
		TextView txtHomeHeader = (TextView)findViewById(R.id.txtHomeHeader);
		// Each lookup casts to Integer and then unboxes. sizes must hold every key used here as an
		// Integer, or this throws a NullPointerException or a ClassCastException.
		txtHomeHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.page_header));

		TextView txtMainMenu = (TextView)findViewById(R.id.txtMainMenu);
		txtMainMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));

		TextView txtWaitMessage = (TextView)findViewById(R.id.txtWaitMessage);
		TextView txtWait = (TextView)findViewById(R.id.txtWait);
		txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_xxlarger));
		txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_xxlarger));

		// txtAddress must be assigned before this runs.
		txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
	}

    /**
     * Fills the address line from the location finder's single-line address.
     */
    private void setLocation()
    {
        lFinder = new LocationFinder(this);
        locationInfo = lFinder.getLocationInfo();
		txtAddress.setText(locationInfo.getAddressSingleLine());
    }

	private void setDirection()
	{
		Configuration config = activity.getResources().getConfiguration();
		direction = config.getLayoutDirection();
		// Both LTR and LOCALE give "ltr". Every other value gives "rtl".
		strDirection = ((direction == View.LAYOUT_DIRECTION_LTR || direction== View.LAYOUT_DIRECTION_LOCALE) ? "ltr" : "rtl") ;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// See which child activity is calling us back.
			if (resultCode == Activity.RESULT_OK) {
				// All add screens share request code 170, so the category saved in
				// postItemCategoryId when the button was pressed is the only thing that tells
				// which screen finished. If it matches none of the branches below, no dialog is
				// shown.
				if (requestCode == 170) {

					// This reapplies the language captured when this activity instance was
					// created, before any resource strings are read for the dialog.
					Util.setAppLanguage(activity, localeLang);

					if (postItemCategoryId == MyEnums.ItemCategoy.Ads.getValue()) {

						// Ads, Events and Promotion take their end date from the result extras, so
						// those screens must return data holding END_DISPLAY_DATE. News, Housing
						// and Job instead work it out from today plus a fixed duration.
						String END_DISPLAY_DATE = data.getExtras().getString("END_DISPLAY_DATE");
						Util.showMessageDialog(activity, getResources().getString(R.string.addAds),
								String.format(getResources().getString(R.string.post_ads_success), "<font color='"+ Helper.BLUE_COLOR+"'><b>"+ Util.getLocalDate(appSession, Util.getGregorinDateFromString(END_DISPLAY_DATE), Locale.getDefault())+ "</b></font>"), MessageFragment.IconType.Blue);
					} else if (postItemCategoryId == MyEnums.ItemCategoy.News.getValue()) {

						Util.showMessageDialog(activity, getResources().getString(R.string.addNews),
								String.format(getResources().getString(R.string.post_news_success), ""), MessageFragment.IconType.Blue);
					} else if (postItemCategoryId == MyEnums.ItemCategoy.Housing.getValue()) {
						Util.showMessageDialog(activity, getResources().getString(R.string.addHousing),
								String.format(getResources().getString(R.string.post_housing_success), "<font color='"+ Helper.BLUE_COLOR+"'><b>"+ Util.getLocalDateFromToday(appSession, new Date(), Housing._POST_DURATION , Locale.getDefault())+ "</b></font>" ), MessageFragment.IconType.Blue);
					} else if (postItemCategoryId == MyEnums.ItemCategoy.Job.getValue()) {
						Util.showMessageDialog(activity, getResources().getString(R.string.addJob),
								String.format(getResources().getString(R.string.post_job_success), "<font color='"+ Helper.BLUE_COLOR+"'><b>"+ Util.getLocalDateFromToday(appSession, new Date(), Jobs._POST_DURATION , Locale.getDefault())+ "</b></font>" ), MessageFragment.IconType.Blue);
					} else if (postItemCategoryId == MyEnums.ItemCategoy.Events.getValue()) {

						String END_DISPLAY_DATE = data.getExtras().getString("END_DISPLAY_DATE");
						Util.showMessageDialog(activity, getResources().getString(R.string.addEvent),
								String.format(getResources().getString(R.string.post_event_success), "<font color='"+ Helper.BLUE_COLOR+"'><b>"+ Util.getLocalDate(appSession, Util.getGregorinDateFromString(END_DISPLAY_DATE), Locale.getDefault())+ "</b></font>"), MessageFragment.IconType.Blue);
					} else if (postItemCategoryId == MyEnums.ItemCategoy.Promotion.getValue()) {

						String END_DISPLAY_DATE = data.getExtras().getString("END_DISPLAY_DATE");
						Util.showMessageDialog(activity, getResources().getString(R.string.addPromotion),
								String.format(getResources().getString(R.string.post_promotion_success), "<font color='"+ Helper.BLUE_COLOR+"'><b>"+ Util.getLocalDate(appSession, Util.getGregorinDateFromString(END_DISPLAY_DATE), Locale.getDefault())+ "</b></font>"), MessageFragment.IconType.Blue);
					}
				} else if(requestCode == 190){

					// Coming back from the inbox refreshes the badge, since the pending count may
					// have changed there.
					setInboxPendingCount();

				}else if(requestCode == 110 || requestCode == 105){
					setInboxPendingCount();
					RelativeLayout layoutLogin = (RelativeLayout)findViewById(R.id.layoutLogin);
					layoutLogin.setVisibility(View.GONE);
					Util.showMessageDialog(activity, "", getResources().getString(R.string.login_ok) , MessageFragment.IconType.Blue);
				}
			}
		}

	/**
	 * Loads the home content only when the network and internet checks pass and logging parameters
	 * could be built. Otherwise it raises the matching error.
	 */
	private void getHomePosts()
	{
		boolean isNetAvail =  Util.isNetworkAvailable(this);
		boolean isInternetAvail =  Util.isInternetAvailable();

		if(isNetAvail && isInternetAvail) {

			String[] allParams;

            allParams = Helper.setLogParameters(activity, null);
            // An empty parameter array is treated as location being off, and then no posts are
            // loaded.
            if (allParams.length < 1 )
            {
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
            }
            else
            {
			    getNextVisibleLayout();
            }

		}else {
			// The no-internet check comes first, so when both checks fail only that error is
			// reported.
			if(!isInternetAvail)
			{
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
			}else if(!isNetAvail){

				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			}

		}
	}

}

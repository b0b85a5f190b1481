package com.zalreren.localevents.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.LocationFinder;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.MyScrollView;
import com.zalreren.localevents.classes.Nearby;
import com.zalreren.localevents.classes.Popup;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Home screen that stacks one section per item category and loads them one after another, in a
 * fixed order, as the user scrolls to the bottom.
 */
public class HomeActivity extends Activity implements PopupFragment.IPopup {
	Activity activity;
	MyApplication appSession;
	Hashtable sizes;
	RelativeLayout waitLayout;
	RelativeLayout mainContentLayout;
	DBOperationSettingNameValue db;
	String localeLang = Locale.getDefault().getLanguage();
	boolean isOpenApp = false;
	private TextView txtAddress;
	private LocationInfo locationInfo;
	MyScrollView layoutMainScroll;
	int direction = 0;
	String strDirection = "ltr";
	int postItemCategoryId = 0;
	private LocationFinder lFinder;
	List<Nearby> nearbyItems = new ArrayList<Nearby>();
	String nearbyType = "";
	/**
	 * Both cursors start at Info so the first pass of getNextVisibleLayout matches the Info
	 * branch. nextVisibleLayout is the category waiting to load, openLayoutCalled the one allowed
	 * to load next.
	 */
	int nextVisibleLayout = MyEnums.ItemCategoy.Info.getValue();
	/**
	 * Number of sections shown so far. The wait screen gives way to content at two, or earlier
	 * when the sequence runs out.
	 */
	int layoutVisibleCounter = 0;
	int openLayoutCalled = MyEnums.ItemCategoy.Info.getValue();
	RelativeLayout layoutAds;
	RelativeLayout layoutEvents;
	RelativeLayout layoutHousing;
	RelativeLayout layoutInfo;
	RelativeLayout layoutJobs;
	RelativeLayout layoutNearby;
	RelativeLayout layoutNews;
	RelativeLayout layoutPromo;
	RelativeLayout layoutRssNews;
	RelativeLayout layoutToday;
	RelativeLayout layoutEmptySpaceAds;
	RelativeLayout layoutEmptySpaceHousing;
	RelativeLayout layoutEmptySpaceJobs;
	RelativeLayout layoutEmptySpaceEvents;
	RelativeLayout layoutEmptySpaceNews;
	RelativeLayout layoutEmptySpacePromo;
	RelativeLayout layoutEmptySpaceInfo;
	RelativeLayout layoutEmptySpaceToday;
	RelativeLayout layoutEmptySpaceRssNews;
	RelativeLayout layoutEmptySpaceNearby;
	LinearLayout list_ads;
	LinearLayout list_housing;
	LinearLayout list_jobs;
	LinearLayout list_events;
	LinearLayout list_news;
	LinearLayout list_promo;
	LinearLayout list_info;
	LinearLayout list_today;
	LinearLayout list_rss_news;
	LinearLayout list_nearby;
	ProgressBar progressBarNearby;
	ProgressBar progressBarInfo;
	ProgressBar progressBarToday;
	ProgressBar progressBarRssNews;
	ProgressBar progressBarHousing;
	ProgressBar progressBarAds;
	ProgressBar progressBarPromo;
	ProgressBar progressBarJobs;
	ProgressBar progressBarEvents;
	ProgressBar progressBarNews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		activity = this;
		appSession = (MyApplication) getApplication();
		sizes = appSession.getFontSizes();
		// Location updates start and the stored search location is cleared on every creation of
		// this screen, so the home feed begins from the current position.
		appSession.startLocationUpdate();
		appSession.clearMySearchLocationInfo();
		appSession.resetLocationInfo();
		// A signed-in user has no use for the login prompt.
		if (appSession.isLoggedIn()) {
			RelativeLayout layoutLogin = (RelativeLayout) findViewById(R.id.layoutLogin);
			layoutLogin.setVisibility(View.GONE);
		}
		db = new DBOperationSettingNameValue(this);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		RelativeLayout layoutWhereToGo = (RelativeLayout) findViewById(R.id.layoutWhereToGo);
		layoutWhereToGo.setVisibility(View.GONE);
		setLocation();
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(
				activity.getApplicationContext());
		Util.checkAppLanguage(
				this,
				nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage
						.getValue()));
		// The wait screen covers the content until enough sections have loaded.
		// showNextLayoutIfRequired and the fall-through branch of getNextVisibleLayout swap the
		// two back.
		waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
		waitLayout.setVisibility(View.VISIBLE);
		mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);
		mainContentLayout.setVisibility(View.GONE);

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			// The launch extras are checked in this order and only one is acted on. The
			// installation flag wins over the opening-page flag, which wins over a category id.
			if (extra.get("key_installation_flag") != null) {
				Popup.AsyncGetPopup getPopup = new Popup.AsyncGetPopup(activity);
				getPopup.execute(Helper.setLogParameters(
						activity,
						new String[] {
								MyEnums.ItemCategoy.Instalation.getValue()
										+ "", "" }));
			}
			else if (extra.get("key_openning_app") != null && extra.getBoolean("key_openning_app")) {
				DBOperationSettingNameValue db = new DBOperationSettingNameValue(
						this);
				// Appending "" turns a missing setting into the text "null" rather than a null
				// reference.
				String value = db
						.getValue(MyEnums.SettingNameId.AppOpenningPage
								.getValue()) + "";
				getOpenningPage(value);
			}
			else if (extra.get("key_item_category_id") != null && pageIsVisible(extra.get("key_item_category_id").toString())) {
				getOpenningPage(extra.get("key_item_category_id").toString());
			}
		}

		// HOME page segments
		layoutInfo = (RelativeLayout) findViewById(R.id.layoutInfo);
		layoutNearby = (RelativeLayout) findViewById(R.id.layoutNearby);
		layoutRssNews = (RelativeLayout) findViewById(R.id.layoutRssNews);
		layoutToday = (RelativeLayout) findViewById(R.id.layoutToday);
		layoutHousing = (RelativeLayout) findViewById(R.id.layoutHousing);
		layoutAds = (RelativeLayout) findViewById(R.id.layoutAds);
		layoutPromo = (RelativeLayout) findViewById(R.id.layoutPromo);
		layoutJobs = (RelativeLayout) findViewById(R.id.layoutJobs);
		layoutEvents = (RelativeLayout) findViewById(R.id.layoutEvents);
		layoutNews = (RelativeLayout) findViewById(R.id.layoutNews);

		// Every section, spacer and progress bar starts hidden. Each is revealed only once its
		// category is loaded, so sections turned off in settings never appear.
		layoutInfo.setVisibility(View.GONE);
		layoutNearby.setVisibility(View.GONE);
		layoutRssNews.setVisibility(View.GONE);
		layoutToday.setVisibility(View.GONE);
		layoutHousing.setVisibility(View.GONE);
		layoutAds.setVisibility(View.GONE);
		layoutPromo.setVisibility(View.GONE);
		layoutJobs.setVisibility(View.GONE);
		layoutEvents.setVisibility(View.GONE);
		layoutNews.setVisibility(View.GONE);

		layoutEmptySpaceAds = (RelativeLayout) findViewById(R.id.layoutEmptySpaceAds);
		layoutEmptySpaceHousing = (RelativeLayout) findViewById(R.id.layoutEmptySpaceHousing);
		layoutEmptySpaceJobs = (RelativeLayout) findViewById(R.id.layoutEmptySpaceJobs);
		layoutEmptySpaceEvents = (RelativeLayout) findViewById(R.id.layoutEmptySpaceEvents);
		layoutEmptySpaceNews = (RelativeLayout) findViewById(R.id.layoutEmptySpaceNews);
		layoutEmptySpaceRssNews = (RelativeLayout) findViewById(R.id.layoutEmptySpaceRssNews);
		layoutEmptySpacePromo = (RelativeLayout) findViewById(R.id.layoutEmptySpacePromo);
		layoutEmptySpaceInfo = (RelativeLayout) findViewById(R.id.layoutEmptySpaceInfo);
		layoutEmptySpaceToday = (RelativeLayout) findViewById(R.id.layoutEmptySpaceToday);
		layoutEmptySpaceNearby = (RelativeLayout) findViewById(R.id.layoutEmptySpaceNearby);

		layoutEmptySpaceAds.setVisibility(View.GONE);
		layoutEmptySpaceHousing.setVisibility(View.GONE);
		layoutEmptySpaceJobs.setVisibility(View.GONE);
		layoutEmptySpaceEvents.setVisibility(View.GONE);
		layoutEmptySpaceNews.setVisibility(View.GONE);
		layoutEmptySpaceRssNews.setVisibility(View.GONE);
		layoutEmptySpacePromo.setVisibility(View.GONE);
		layoutEmptySpaceInfo.setVisibility(View.GONE);
		layoutEmptySpaceToday.setVisibility(View.GONE);
		layoutEmptySpaceNearby.setVisibility(View.GONE);

		list_ads = (LinearLayout) findViewById(R.id.list_ads);
		list_news = (LinearLayout) findViewById(R.id.list_news);
		list_housing = (LinearLayout) findViewById(R.id.list_housing);
		list_jobs = (LinearLayout) findViewById(R.id.list_jobs);
		list_events = (LinearLayout) findViewById(R.id.list_events);
		list_promo = (LinearLayout) findViewById(R.id.list_promo);
		list_info = (LinearLayout) findViewById(R.id.list_info);
		list_today = (LinearLayout) findViewById(R.id.list_today);
		list_rss_news = (LinearLayout) findViewById(R.id.list_rss_news);
		list_nearby = (LinearLayout) findViewById(R.id.list_nearby);

        progressBarNearby = (ProgressBar) findViewById(R.id.progressBarNearby);
        progressBarInfo = (ProgressBar) findViewById(R.id.progressBarInfo);
        progressBarToday = (ProgressBar) findViewById(R.id.progressBarToday);
        progressBarRssNews = (ProgressBar) findViewById(R.id.progressBarRssNews);
        progressBarHousing = (ProgressBar) findViewById(R.id.progressBarHousing);
        progressBarAds = (ProgressBar) findViewById(R.id.progressBarAds);
        progressBarPromo = (ProgressBar) findViewById(R.id.progressBarPromo);
        progressBarJobs = (ProgressBar) findViewById(R.id.progressBarJobs);
        progressBarEvents = (ProgressBar) findViewById(R.id.progressBarEvents);
        progressBarNews = (ProgressBar) findViewById(R.id.progressBarNews);

        progressBarNearby.setVisibility(View.GONE);
        progressBarInfo.setVisibility(View.GONE);
        progressBarToday.setVisibility(View.GONE);
        progressBarRssNews.setVisibility(View.GONE);
        progressBarHousing.setVisibility(View.GONE);
        progressBarAds.setVisibility(View.GONE);
        progressBarPromo.setVisibility(View.GONE);
        progressBarJobs.setVisibility(View.GONE);
        progressBarEvents.setVisibility(View.GONE);
        progressBarNews.setVisibility(View.GONE);

		layoutMainScroll = (MyScrollView) findViewById(R.id.layoutMainScroll);
		// Reaching the bottom pulls in the next enabled section, so sections after the first ones
		// load only on demand.
		layoutMainScroll
				.setOnBottomReachedListener(new MyScrollView.OnBottomReachedListener() {
					@Override
					public void onBottomReached() {
						getNextVisibleLayout();
					}
				});

		setOnclickButton();
		setBrowsingButtons();
		setRefreshPosts();
        setInboxPendingCount();
		setFontSize();
		setPopupMenus();
		setDirection();
		setLocation();
        // Kept last, after every view field above has been bound.
        getHomePosts();
	}

	/**
	 * Keeps loading sections until two are visible. On reaching exactly two it shows the content
	 * and hides the wait screen.
	 */
	private void showNextLayoutIfRequired() {
        if(layoutVisibleCounter < 2) {
            getNextVisibleLayout();
        }
        if (layoutVisibleCounter == 2) {
            // Posted to the view queue so the scroll to the top runs after the newly added rows
            // are laid out; an immediate call would be overridden by the pending layout.
            layoutMainScroll.post(new Runnable() {
                @Override
                public void run() {
                    layoutMainScroll.smoothScrollTo(0, 0);
                }
            });
            mainContentLayout.setVisibility(View.VISIBLE);
            waitLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Steps through the categories in this fixed order: Info, Nearby, News, Events, Today,
     * Promotion, Ads, Housing, Job, RSSNews, then Home, which matches no branch.
     */
    private void getNextVisibleLayout() {

        // A category counts as enabled only when its visibility setting equals "1", ignoring case.
        // Any other value skips it.
        if (nextVisibleLayout == MyEnums.ItemCategoy.Info.getValue() && openLayoutCalled == MyEnums.ItemCategoy.Info.getValue()) {
            // Advanced before the setting is read, so a skipped category cannot be entered again.
            openLayoutCalled = MyEnums.ItemCategoy.Nearby.getValue();
            // if "INFO" is not visible, step "Nearby"
            if (db.getValue(MyEnums.SettingNameId.VisibleInfo.getValue())
                    .toString().compareToIgnoreCase("1") != 0) {
                // A disabled category moves nextVisibleLayout along as well and recurses at once.
                // With every category disabled this walks all ten branches in one call and lands
                // in the final else.
                nextVisibleLayout = MyEnums.ItemCategoy.Nearby.getValue();
                getNextVisibleLayout();
            }
            // else display "Info" news
            else {
                // When a section is loaded, nextVisibleLayout stays put here. Until it is moved to
                // match openLayoutCalled, further calls fall through to the final else.
                getPosts(MyEnums.ItemCategoy.Info.getValue());
            }
        } else if (nextVisibleLayout == MyEnums.ItemCategoy.Nearby.getValue() && openLayoutCalled == MyEnums.ItemCategoy.Nearby.getValue()) {
            openLayoutCalled = MyEnums.ItemCategoy.News.getValue();
            // if "Nearby" is not visible, step "News"
            if (db.getValue(MyEnums.SettingNameId.VisibleNearby.getValue())
                    .toString().compareToIgnoreCase("1") != 0) {
                nextVisibleLayout = MyEnums.ItemCategoy.News.getValue();
                getNextVisibleLayout();
            }
            // else display "Nearby" news
            else {
                getPosts(MyEnums.ItemCategoy.Nearby.getValue());
            }
        } else if (nextVisibleLayout == MyEnums.ItemCategoy.News.getValue() && openLayoutCalled == MyEnums.ItemCategoy.News.getValue()) {
            openLayoutCalled = MyEnums.ItemCategoy.Events.getValue();
            // if "News" is not visible, step "Events"
            if (db.getValue(MyEnums.SettingNameId.VisibleNews.getValue())
                    .toString().compareToIgnoreCase("1") != 0) {
                nextVisibleLayout = MyEnums.ItemCategoy.Events.getValue();
                getNextVisibleLayout();
            }
            // else display "News" news
            else {
                getPosts(MyEnums.ItemCategoy.News.getValue());
            }
        } else if (nextVisibleLayout == MyEnums.ItemCategoy.Events.getValue() && openLayoutCalled == MyEnums.ItemCategoy.Events.getValue()) {
            openLayoutCalled = MyEnums.ItemCategoy.Today.getValue();
            // if "Events" is not visible, step "Today"
            if (db.getValue(MyEnums.SettingNameId.VisibleEvents.getValue())
                    .toString().compareToIgnoreCase("1") != 0) {
                nextVisibleLayout = MyEnums.ItemCategoy.Today.getValue();
                getNextVisibleLayout();
            }
            // else display "Events" news
            else {
                getPosts(MyEnums.ItemCategoy.Events.getValue());
            }
        } else if (nextVisibleLayout == MyEnums.ItemCategoy.Today.getValue() && openLayoutCalled == MyEnums.ItemCategoy.Today.getValue()) {
            openLayoutCalled = MyEnums.ItemCategoy.Promotion.getValue();
            // if "Today" is not visible, step "Promotion"
            if (db.getValue(MyEnums.SettingNameId.VisibleToday.getValue())
                    .toString().compareToIgnoreCase("1") != 0) {
                nextVisibleLayout = MyEnums.ItemCategoy.Promotion.getValue();
                getNextVisibleLayout();
            }
            // else display "Today" news
            else {
                getPosts(MyEnums.ItemCategoy.Today.getValue());
            }
        } else if (nextVisibleLayout == MyEnums.ItemCategoy.Promotion.getValue() && openLayoutCalled == MyEnums.ItemCategoy.Promotion.getValue()) {
            openLayoutCalled = MyEnums.ItemCategoy.Ads.getValue();
            // if "Promotion" is not visible, step "Ads"
            if (db.getValue(MyEnums.SettingNameId.VisiblePromotion.getValue())
                    .toString().compareToIgnoreCase("1") != 0) {
                nextVisibleLayout = MyEnums.ItemCategoy.Ads.getValue();
                getNextVisibleLayout();
            }
            // else display "Promotion" news
            else {
                getPosts(MyEnums.ItemCategoy.Promotion.getValue());
            }
        } else if (nextVisibleLayout == MyEnums.ItemCategoy.Ads.getValue() && openLayoutCalled == MyEnums.ItemCategoy.Ads.getValue()) {
            openLayoutCalled = MyEnums.ItemCategoy.Housing.getValue();
            // if "Ads" is not visible, step "Housing"
            if (db.getValue(MyEnums.SettingNameId.VisibleAds.getValue())
                    .toString().compareToIgnoreCase("1") != 0) {
                nextVisibleLayout = MyEnums.ItemCategoy.Housing.getValue();
                getNextVisibleLayout();
            }
            // else display "Ads" news
            else {
                getPosts(MyEnums.ItemCategoy.Ads.getValue());
            }
        } else if (nextVisibleLayout == MyEnums.ItemCategoy.Housing.getValue() && openLayoutCalled == MyEnums.ItemCategoy.Housing.getValue()) {
            openLayoutCalled = MyEnums.ItemCategoy.Job.getValue();
            // if "Housing" is not visible, step "Job"
            if (db.getValue(MyEnums.SettingNameId.VisibleHousing.getValue())
                    .toString().compareToIgnoreCase("1") != 0) {
                nextVisibleLayout = MyEnums.ItemCategoy.Job.getValue();
                getNextVisibleLayout();
            }
            // else display "Housing" news
            else {
                getPosts(MyEnums.ItemCategoy.Housing.getValue());
            }
        } else if (nextVisibleLayout == MyEnums.ItemCategoy.Job.getValue() && openLayoutCalled == MyEnums.ItemCategoy.Job.getValue()) {
            openLayoutCalled = MyEnums.ItemCategoy.RSSNews.getValue();
            // if "Job" is not visible, step "RSSNews"
            if (db.getValue(MyEnums.SettingNameId.VisibleJob.getValue())
                    .toString().compareToIgnoreCase("1") != 0) {
                nextVisibleLayout = MyEnums.ItemCategoy.RSSNews.getValue();
                getNextVisibleLayout();
            }
            // else display "Job" news
            else {
                getPosts(MyEnums.ItemCategoy.Job.getValue());
            }
        } else if (nextVisibleLayout == MyEnums.ItemCategoy.RSSNews.getValue() && openLayoutCalled == MyEnums.ItemCategoy.RSSNews.getValue()) {
            // Home is the end marker. After it neither cursor matches any branch again.
            openLayoutCalled = MyEnums.ItemCategoy.Home.getValue();
            // if "RSSNews" is not visible, step "Home"
            if (db.getValue(MyEnums.SettingNameId.VisibleRSSNews.getValue())
                    .toString().compareToIgnoreCase("1") != 0) {
                nextVisibleLayout = MyEnums.ItemCategoy.Home.getValue();
                getNextVisibleLayout();
            }
            // else display "RSSNews" news
            else {
                getPosts(MyEnums.ItemCategoy.RSSNews.getValue());
            }
        } else {
            if (layoutVisibleCounter < 2) {
                mainContentLayout.setVisibility(View.VISIBLE);
                waitLayout.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Each refresh button reloads only its own category through getPosts. The sequence cursors are
	 * left untouched, so a refresh never moves the load order forward.
	 */
	private void setRefreshPosts() {
		Button btnRefreshNearby = (Button) findViewById(R.id.btnRefreshNearby);
		btnRefreshNearby.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPosts(MyEnums.ItemCategoy.Nearby.getValue());
			}
		});
		Button btnRefreshInfo = (Button) findViewById(R.id.btnRefreshInfo);
		btnRefreshInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPosts(MyEnums.ItemCategoy.Info.getValue());
			}
		});
		Button btnRefreshRssNews = (Button) findViewById(R.id.btnRefreshRssNews);
		btnRefreshRssNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPosts(MyEnums.ItemCategoy.RSSNews.getValue());
			}
		});
		Button btnRefreshToday = (Button) findViewById(R.id.btnRefreshToday);
		btnRefreshToday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPosts(MyEnums.ItemCategoy.Today.getValue());
			}
		});
		Button btnRefreshHousing = (Button) findViewById(R.id.btnRefreshHousing);
		btnRefreshHousing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPosts(MyEnums.ItemCategoy.Housing.getValue());
			}
		});
		Button btnRefreshAds = (Button) findViewById(R.id.btnRefreshAds);
		btnRefreshAds.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPosts(MyEnums.ItemCategoy.Ads.getValue());
			}
		});
		Button btnRefreshPromo = (Button) findViewById(R.id.btnRefreshPromo);
		btnRefreshPromo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPosts(MyEnums.ItemCategoy.Promotion.getValue());
			}
		});
		Button btnRefreshJobs = (Button) findViewById(R.id.btnRefreshJobs);
		btnRefreshJobs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPosts(MyEnums.ItemCategoy.Job.getValue());
			}
		});
		Button btnRefreshEvents = (Button) findViewById(R.id.btnRefreshEvents);
		btnRefreshEvents.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPosts(MyEnums.ItemCategoy.Events.getValue());
			}
		});
		Button btnRefreshNews = (Button) findViewById(R.id.btnRefreshNews);
		btnRefreshNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPosts(MyEnums.ItemCategoy.News.getValue());
			}
		});
	}

}

/*
 * Builds the home screen as a column of horizontal strips, one per content category, and fills
 * them one at a time in a fixed order: Info, Nearby, News, Events, Today, Promotion, Ads, Housing,
 * Job, RSSNews. onCreate wires the buttons and calls getHomePosts, which starts
 * getNextVisibleLayout; that method skips strips whose visibility setting is not "1" and has
 * getPosts start the matching AsyncTask. Each task fetches items in doInBackground from a SOAP
 * endpoint, or from the Places nearby search for Nearby, and then draws its strip on the UI thread
 * in onPostExecute. onPostExecute either hides an empty strip and moves on, or shows the strip and
 * counts it. Once two strips are shown, the wait screen gives way to the content, and later strips
 * load each time the main scroll view reaches its bottom. The fields nextVisibleLayout,
 * openLayoutCalled and layoutVisibleCounter carry this progress, and every SOAP reply refreshes
 * the session hash timestamp that signs the next request.
 */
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
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.TypedValue;
import com.zalreren.localevents.advertises.AddAdvertiseActivity;
import com.zalreren.localevents.advertises.AdvertisesActivity;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Housing;
import com.zalreren.localevents.classes.InboxItem;
import com.zalreren.localevents.classes.Jobs;
import com.zalreren.localevents.controls.MenuFragment;
import com.zalreren.localevents.controls.MessageFragment;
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
import java.util.Date;
import com.zalreren.localevents.history.people.PeopleHistoryActivity;
import java.text.DecimalFormat;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.advertises.AdvertiseSingleActivity;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.HomePostItem;
import com.zalreren.localevents.classes.HomePosts;
import com.zalreren.localevents.classes.ObservableWebView;
import com.zalreren.localevents.events.EventSingleActivity;
import com.zalreren.localevents.soap.SoapCall;
import java.util.Arrays;
import java.util.Collections;
import org.ksoap2.serialization.SoapObject;
import com.zalreren.localevents.housing.HousingSingleActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ScrollView;
import com.zalreren.localevents.info.CompleteInfoActivity;
import com.zalreren.localevents.jobs.JobsSingleActivity;
import com.zalreren.localevents.news.NewsSingleActivity;
import com.zalreren.localevents.promotion.PromotionSingleActivity;
import android.graphics.drawable.Drawable;
import com.zalreren.localevents.news.rss.RssNewsItemActivity;
import com.zalreren.localevents.nearby.NearbySingleActivity;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the home feed. Every strip task is an inner class, so it reads and writes this activity's
 * fields directly: in onPreExecute and onPostExecute on the UI thread, and in doInBackground from
 * a worker thread, where it reads appSession, localeLang and locationInfo. The
 * PopupFragment.IPopup callback is implemented further down as an empty method.
 */
public class HomeActivity extends Activity implements PopupFragment.IPopup {
	/**
	 * Holds this instance so that anonymous listeners and inner tasks can pass the Activity
	 * without writing HomeActivity.this; onCreate assigns it before any listener or task can use
	 * it.
	 */
	Activity activity;
	MyApplication appSession;
	/**
	 * Font sizes from the application session, keyed by FontSizes.names. Each value is cast to int
	 * and applied as a dip text size. The Today strip also writes these values into its HTML in
	 * place of Helper's wiki font-size placeholders.
	 */
	Hashtable sizes;
	/**
	 * The wait screen stays visible from onCreate until showNextLayoutIfRequired has counted two
	 * shown strips, or until getNextVisibleLayout runs out of steps with fewer than two shown.
	 * Either of those paths swaps it with mainContentLayout.
	 */
	RelativeLayout waitLayout;
	RelativeLayout mainContentLayout;
	/**
	 * Settings store. getNextVisibleLayout reads the per-category visibility flags here, where "1"
	 * means shown, and pageIsVisible reads them as numbers. onCreate creates it before the intent
	 * extras are examined, because pageIsVisible needs it at that point.
	 */
	DBOperationSettingNameValue db;
	/**
	 * The device language, taken once when the activity object is built. Every request sends it as
	 * pDeviceLangCode, and onActivityResult reapplies it after an add-post screen returns, so a
	 * language change made by another screen does not alter it.
	 */
	String localeLang = Locale.getDefault().getLanguage();
	boolean isOpenApp = false;
	private TextView txtAddress;
    //Coordinate
	private LocationInfo locationInfo;
	MyScrollView layoutMainScroll;
    //Translation
    // 0 = left to right, 1 = right to left
	int direction = 0;
	/**
	 * Goes into the CSS direction property of every HTML snippet that the strips load into their
	 * web views, so text in those snippets follows the layout direction.
	 */
	String strDirection = "ltr";
	/**
	 * The add buttons set this just before they start an add screen with request code 170, and
	 * onActivityResult reads it to choose the success message. It therefore names the last add
	 * screen that was opened. The value is left at 0 until one of those buttons is tapped.
	 */
	int postItemCategoryId = 0;
	/**
	 * Recreated on each setLocation call and used only there to read the current LocationInfo.
	 */
	private LocationFinder lFinder;
    //Nearby
	List<Nearby> nearbyItems = new ArrayList<Nearby>();
	String nearbyType = "";
	/**
	 * The strip the chain is waiting on. It starts at Info. Each task's onPostExecute advances it
	 * once it has handled the pending strip, and getNextVisibleLayout advances it when a strip is
	 * hidden by settings. The value Home marks the end of the chain, since no step matches it.
	 */
	int nextVisibleLayout = MyEnums.ItemCategoy.Info.getValue();
	/**
	 * Counts the strips the chain has shown. showNextLayoutIfRequired keeps loading strips
	 * automatically while the count is below 2 and reveals the content when it reaches 2; after
	 * that, further strips are counted but load only on scroll.
	 */
	int layoutVisibleCounter = 0;
	/**
	 * The step that getNextVisibleLayout may start next. Each step moves it one step ahead as soon
	 * as it starts. While Info is loading, nextVisibleLayout is still Info but this field is
	 * already Nearby, so a bottom-reached event matches no branch and the same strip is not
	 * started twice.
	 */
	int openLayoutCalled = MyEnums.ItemCategoy.Info.getValue();
	/**
	 * Strip containers. onCreate hides all of them, and each becomes visible only when its task
	 * returns entries while it is the chain's pending strip.
	 */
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
	/**
	 * Placeholder views, one under each strip. onPreExecute shows the pending strip's placeholder
	 * so the scroll view can be pushed to the bottom while that strip loads, and onPostExecute
	 * hides it again.
	 */
	RelativeLayout layoutEmptySpaceAds;
	RelativeLayout layoutEmptySpaceHousing;
	RelativeLayout layoutEmptySpaceJobs;
	RelativeLayout layoutEmptySpaceEvents;
	RelativeLayout layoutEmptySpaceNews;
	RelativeLayout layoutEmptySpacePromo;
	RelativeLayout layoutEmptySpaceInfo;
    // Layout containers.
	RelativeLayout layoutEmptySpaceToday;
	RelativeLayout layoutEmptySpaceRssNews;
	RelativeLayout layoutEmptySpaceNearby;
	/**
	 * Item rows inside the horizontal scroll views. Each onPostExecute clears and refills only its
	 * own row, and only when the response holds entries; an empty response leaves the previous
	 * items in place.
	 */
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
	/**
	 * Per-strip spinners. Each onPreExecute shows its spinner and onPostExecute hides it. For
	 * Info, Today and Nearby, the web views' chrome clients also hide the spinner when a page
	 * reports progress 100.
	 */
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
		// The cast requires the manifest's application class to be MyApplication; the session
		// object then supplies font sizes, location, the login state and the hash key and
		// timestamp used by every request.
		appSession = (MyApplication) getApplication();
		sizes = appSession.getFontSizes();
		// Location updates start first, and the search location and stored location info are
		// cleared before setLocation reads them below. Reordering these calls would let the first
		// address shown come from earlier stored state.
		appSession.startLocationUpdate();
		appSession.clearMySearchLocationInfo();
		appSession.resetLocationInfo();
		// A logged-in user does not see the login and create-account row. onActivityResult hides
		// the same row after a login or signup returns with RESULT_OK.
		if (appSession.isLoggedIn()) {
			RelativeLayout layoutLogin = (RelativeLayout) findViewById(R.id.layoutLogin);
			layoutLogin.setVisibility(View.GONE);
		}
		db = new DBOperationSettingNameValue(this);
		// txtAddress has to be found before the setLocation call below, because setLocation writes
		// the single-line address into it.
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		RelativeLayout layoutWhereToGo = (RelativeLayout) findViewById(R.id.layoutWhereToGo);
		layoutWhereToGo.setVisibility(View.GONE);
		setLocation();
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(
				activity.getApplicationContext());
		// Applies the language stored under the LocallyLanguage setting to this activity before
		// the wait screen and content are prepared.
		Util.checkAppLanguage(
				this,
				nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage
						.getValue()));
		waitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
		// The content stays hidden behind the wait screen until showNextLayoutIfRequired or the
		// end of getNextVisibleLayout swaps the two views.
		waitLayout.setVisibility(View.VISIBLE);
		mainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);
		mainContentLayout.setVisibility(View.GONE);

		Bundle extra = getIntent().getExtras();
		// The extras trigger at most one action, checked in this order: the installation popup,
		// opening the start page stored in the AppOpenningPage setting, or opening the page for a
		// given category if its visibility setting allows it. In every case this activity goes on
		// building the home screen, which stays beneath the opened page.
		if (extra != null) {
			if (extra.get("key_installation_flag") != null) {
				// The popup task receives log parameters built from a two-entry array: the
				// Instalation category value as text, and an empty string.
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
				// Appending "" turns the stored setting into a String. getOpenningPage then does
				// nothing when that string is blank or names Home.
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

		// Every strip starts hidden. A strip appears only when its task returns at least one entry
		// while the chain is waiting on it.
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

		// The placeholders stay hidden until the pending strip's onPreExecute shows one of them.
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

        // The spinners start hidden. A task shows its own spinner when it starts, including a task
        // started by a refresh button.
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
		// Reaching the bottom advances the chain to the next pending strip. While that strip
		// loads, onPreExecute turns scrolling off and openLayoutCalled has already moved ahead, so
		// repeated bottom events do not start the same strip again.
		layoutMainScroll
				.setOnBottomReachedListener(new MyScrollView.OnBottomReachedListener() {
					@Override
					public void onBottomReached() {
						getNextVisibleLayout();
					}
				});

		// Listeners, the inbox badge, the font sizes and the layout direction are all set before
		// getHomePosts starts the first task. Task results are delivered only after onCreate
		// returns, so direction and strDirection are already in place when the first strip is
		// drawn.
		setOnclickButton();
		setBrowsingButtons();
		setRefreshPosts();
        setInboxPendingCount();
		setFontSize();
		setPopupMenus();
		setDirection();
		// Reads the location again after the setup above, refreshing both txtAddress and
		// locationInfo just before the first fetch is started.
		setLocation();
        // Checks connectivity and the location parameters, then starts the strip chain at its
        // current step.
        getHomePosts();
	}

	/**
	 * Runs after a strip has been shown and counted. Trace: Info is shown, so the count is 1 and
	 * the next strip starts loading. If Nearby comes back empty, its task moves straight on to
	 * News. When News is shown, the count becomes 2 and the content is revealed. A count above 2
	 * does nothing here, so later strips wait for a bottom-reached event.
	 */
	private void showNextLayoutIfRequired() {
        if(layoutVisibleCounter < 2) {
            getNextVisibleLayout();
        }
        if (layoutVisibleCounter == 2) {
            // The scroll to the top is posted so that it runs after the pending layout pass; the
            // loading strips' onPreExecute had scrolled the view to its bottom.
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
     * A chain of steps, one per category, each guarded by two fields: nextVisibleLayout must name
     * the step and openLayoutCalled must still allow it. Entering a step moves openLayoutCalled to
     * the following category. A step whose setting is not "1" advances nextVisibleLayout and
     * recurses, so a run of hidden strips is skipped in one call. Otherwise getPosts starts that
     * strip's task, and the task's onPostExecute advances nextVisibleLayout later.
     */
    private void getNextVisibleLayout() {

        // Any stored value other than "1", compared ignoring case, counts as hidden, so "0" and an
        // empty value both skip the strip.
        if (nextVisibleLayout == MyEnums.ItemCategoy.Info.getValue() && openLayoutCalled == MyEnums.ItemCategoy.Info.getValue()) {
            openLayoutCalled = MyEnums.ItemCategoy.Nearby.getValue();
            // if "INFO" is not visible, step "Nearby"
            if (db.getValue(MyEnums.SettingNameId.VisibleInfo.getValue())
                    .toString().compareToIgnoreCase("1") != 0) {
                nextVisibleLayout = MyEnums.ItemCategoy.Nearby.getValue();
                getNextVisibleLayout();
            }
            // else display "Info" news
            else {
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
                // Nearby has no SOAP list call. getPosts starts the Places nearby search for
                // restaurants and, alongside it, a log request.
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
                // The News task's onPostExecute moves the chain to Events whether or not News had
                // entries; it differs only in whether the strip is counted.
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
                // Events is the only strip that keeps the start date visible on each item.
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
                // The Today strip draws web items built from HTML subjects rather than the
                // thumbnail layout.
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
                // After Promotion, the chain continues with Ads, and then Housing and Job.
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
                // Housing items also show a type label taken from the housing_type arrays.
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
            // RSSNews is the last step. Its next value, Home, matches no branch, so every later
            // call lands in the final else.
            openLayoutCalled = MyEnums.ItemCategoy.Home.getValue();
            // if "RSSNews" is not visible, step "Home"
            if (db.getValue(MyEnums.SettingNameId.VisibleRSSNews.getValue())
                    .toString().compareToIgnoreCase("1") != 0) {
                nextVisibleLayout = MyEnums.ItemCategoy.Home.getValue();
                getNextVisibleLayout();
            }
            // else display "RSSNews" news
            else {
                // The RSS strip shows no distance; its items are drawn with their own layout, a
                // title and a publish date.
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
	 * Each refresh button calls getPosts for its own category directly. Unless that category is
	 * the chain's pending strip, its task only redraws the row and does not move the chain. An
	 * empty reply leaves the old items in place, because the row is cleared only when there are
	 * entries.
	 */
	private void setRefreshPosts() {
		Button btnRefreshNearby = (Button) findViewById(R.id.btnRefreshNearby);
		btnRefreshNearby.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refreshing Nearby runs the restaurant search again and sends another refresh log
				// request.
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

	/**
	 * Request codes used by these buttons: 190 for the inbox, 110 for login and signup, and 170
	 * for every add-post screen. onActivityResult uses them to refresh the inbox badge, to hide
	 * the login row, or to show the post confirmation.
	 */
	private void setOnclickButton() {
		Button btnInbox = (Button)findViewById(R.id.btnInbox);
		btnInbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wait overlay is opened before the inbox is started and closed right after
				// startActivityForResult returns, which happens before the inbox screen finishes.
				Helper.openWait(activity);

				Intent intent;
				intent = new Intent(HomeActivity.this, InboxActivity.class);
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
				// The login screen gets ForgetPassword set to "0".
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
				startActivityForResult(intent, 110);

				Util.animPage(activity);
			}
		});

		Button btnAddHousing = (Button)findViewById(R.id.btnAddHousing);
		btnAddHousing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A user who is not logged in is sent to the login flow instead, and
				// postItemCategoryId is left as it was.
				if(appSession.isLoggedIn())
                {
					// Set before the screen starts, so that on return onActivityResult shows the
					// housing message with a date computed from today plus Housing._POST_DURATION.
					postItemCategoryId = MyEnums.ItemCategoy.Housing.getValue();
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
					// On return, the Ads confirmation takes its end date from the END_DISPLAY_DATE
					// extra sent back by the add screen.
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
					// The Events confirmation also reads END_DISPLAY_DATE from the result intent,
					// so the add screen has to supply it.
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
					// The Promotion confirmation likewise formats the returned END_DISPLAY_DATE in
					// the local calendar.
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
					// The Job confirmation computes its date from today plus Jobs._POST_DURATION
					// instead of reading a returned extra.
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
					// The News confirmation formats its message with an empty argument, so it
					// shows no date.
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

	/**
	 * Each browse button opens the full list screen for one category.
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running instance of that screen forward
	 * instead of stacking a new one, and no result is expected back.
	 */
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

				// This opens a plain list screen; unlike the add buttons, it does not require a
				// login.
				Intent intent = new Intent(activity, AdvertisesActivity.class);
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
				// Opens the full nearby list. Unlike the start-page path in getOpenningPage, no
				// place type extra is passed here.
				Intent intent = new Intent(activity, NearbyActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				Util.animPage(activity);
			}
		});

	}

	/**
	 * Two menus: the main menu helper, opened with the Home category, and a bar-menu dialog
	 * fragment.
	 */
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
				// Any dialog already shown under the tag "menuBarDialog" is removed in the same
				// transaction, which is then added to the back stack, so back closes the new
				// dialog and only one copy is shown.
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				Fragment prev = activity.getFragmentManager().findFragmentByTag("menuBarDialog");

				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				DialogFragment menuFragment = MenuFragment.newInstance();

				// Optionally pass in arguments
				Bundle bundle = new Bundle();
				// The fragment receives the Home category value as text under itemCategoryID.
				bundle.putString("itemCategoryID", "" + MyEnums.ItemCategoy.Home.getValue());
				menuFragment.setArguments(bundle);

				menuFragment.show(ft, "menuBarDialog");


			}
		});


	}

	/**
	 * The badge is filled by an async task only when both the network check and the internet check
	 * pass; otherwise it is hidden. onActivityResult calls this again after the inbox, login or
	 * signup screens return.
	 */
	private void setInboxPendingCount()
	{
		RelativeLayout layoutInboxPendingCount = (RelativeLayout)findViewById(R.id.layoutInboxPendingCount);
		boolean isNetAvail =  Util.isNetworkAvailable(activity);
		boolean isInternetAvail =  Util.isInternetAvailable();

		if(isNetAvail && isInternetAvail) {

			TextView txtInboxPendingCount = (TextView) findViewById(R.id.txtInboxPendingCount);
			// The task gets the badge container and its text view, so it can fill in the count or
			// change the badge once the reply arrives.
			InboxItem.AsyncGetPendingInboxCount getPendingCount = new InboxItem.AsyncGetPendingInboxCount(this, layoutInboxPendingCount, txtInboxPendingCount);
			getPendingCount.execute(Helper.setLogParameters(this, new String[0]));

		}else
		{
			layoutInboxPendingCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies the session font sizes, in dip, to the header, the menu label, the wait texts and
	 * the address line. Each lookup is cast to int, so each of these FontSizes keys must hold a
	 * number in sizes.
	 */
	private void setFontSize()
	{
		TextView txtHomeHeader = (TextView)findViewById(R.id.txtHomeHeader);
		txtHomeHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.page_header));

		TextView txtMainMenu = (TextView)findViewById(R.id.txtMainMenu);
		txtMainMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));

		TextView txtWaitMessage = (TextView)findViewById(R.id.txtWaitMessage);
		TextView txtWait = (TextView)findViewById(R.id.txtWait);
		txtWaitMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_xxlarger));
		txtWait.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_xxlarger));

		txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) sizes.get(FontSizes.names.text_smaller));
	}

    /**
     * Builds a new LocationFinder, stores its LocationInfo for the distance calculations, and
     * shows the single-line address. txtAddress must already be found when this runs.
     */
    private void setLocation()
    {
        lFinder = new LocationFinder(this);
        locationInfo = lFinder.getLocationInfo();
		txtAddress.setText(locationInfo.getAddressSingleLine());
    }

	/**
	 * Sets the numeric direction used to reverse strips and the CSS keyword used in HTML.
	 */
	private void setDirection()
	{
		Configuration config = activity.getResources().getConfiguration();
		direction = config.getLayoutDirection();
		// LAYOUT_DIRECTION_LOCALE is treated as "ltr" as well; any other value gives "rtl".
		strDirection = ((direction == View.LAYOUT_DIRECTION_LTR || direction== View.LAYOUT_DIRECTION_LOCALE) ? "ltr" : "rtl") ;

	}

	/**
	 * Only RESULT_OK results are handled. The item screens are started with request code 135,
	 * which matches no branch here, so coming back from one of them changes nothing on this
	 * screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// See which child activity is calling us back.
			if (resultCode == Activity.RESULT_OK) {
				// 170 is the code shared by every add screen; postItemCategoryId tells which one
				// returned.
				if (requestCode == 170) {

					// The language captured in localeLang is applied again, so the confirmation
					// text uses it even if the add screen changed the language.
					Util.setAppLanguage(activity, localeLang);

					if (postItemCategoryId == MyEnums.ItemCategoy.Ads.getValue()) {

						// The date arrives as text in END_DISPLAY_DATE, is parsed as a Gregorian
						// date, and is then shown in the local calendar and locale, wrapped in
						// bold blue HTML.
						String END_DISPLAY_DATE = data.getExtras().getString("END_DISPLAY_DATE");
						Util.showMessageDialog(activity, getResources().getString(R.string.addAds),
								String.format(getResources().getString(R.string.post_ads_success), "<font color='"+ Helper.BLUE_COLOR+"'><b>"+ Util.getLocalDate(appSession, Util.getGregorinDateFromString(END_DISPLAY_DATE), Locale.getDefault())+ "</b></font>"), MessageFragment.IconType.Blue);
					} else if (postItemCategoryId == MyEnums.ItemCategoy.News.getValue()) {

						Util.showMessageDialog(activity, getResources().getString(R.string.addNews),
								String.format(getResources().getString(R.string.post_news_success), ""), MessageFragment.IconType.Blue);
					} else if (postItemCategoryId == MyEnums.ItemCategoy.Housing.getValue()) {
						// Housing gets no date back; the message shows the date
						// Housing._POST_DURATION after today, formatted by
						// Util.getLocalDateFromToday.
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

					setInboxPendingCount();

				}else if(requestCode == 140 || requestCode == 150){
					// The error screen reports the connection or the location back: load again.
					getHomePosts();
				}else if(requestCode == 110 || requestCode == 105){
					// A login (110) or, judging by the shared branch, another login-type return
					// (105) refreshes the badge, hides the login row and shows the login
					// confirmation.
					setInboxPendingCount();
					RelativeLayout layoutLogin = (RelativeLayout)findViewById(R.id.layoutLogin);
					layoutLogin.setVisibility(View.GONE);
					Util.showMessageDialog(activity, "", getResources().getString(R.string.login_ok) , MessageFragment.IconType.Blue);
				}
			}
		}

	/**
	 * Starts the chain only when both connectivity checks pass and the location parameters are not
	 * empty. The chain fields are never reset here, so when an error screen returns (codes 140 or
	 * 150) the chain resumes from the step it had reached.
	 */
	private void getHomePosts()
	{
		boolean isNetAvail =  Util.isNetworkAvailable(this);
		boolean isInternetAvail =  Util.isInternetAvailable();

		if(isNetAvail && isInternetAvail) {

			String[] allParams;

            // The same parameter array is later built again by getPosts for each fetch. An empty
            // array is reported as location disabled.
            allParams = Helper.setLogParameters(activity, null);
            if (allParams.length < 1 )
            {
                ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
            }
            else
            {
			    getNextVisibleLayout();
            }

		}else {
			// Missing internet is reported first; otherwise a failed network check is also
			// reported with the location-disabled code.
			if(!isInternetAvail)
			{
				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
			}else if(!isNetAvail){

				ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
			}

		}
	}
	
	/**
	 * Starts one category's fetch. It refreshes locationInfo first, builds the location log
	 * parameters that the SOAP tasks read at indices 0 through 13, and starts the matching task.
	 * An unknown category id starts nothing. Without connectivity, it reports the same errors as
	 * getHomePosts.
	 */
	private void getPosts(int pItemCategoryId){
		boolean isNetAvail = Util.isNetworkAvailable(this);
		boolean isInternetAvail = Util.isInternetAvailable();
		if(isNetAvail && isInternetAvail){
			
			// locationInfo is updated before any task starts, because doInBackground computes
			// distances from it on a worker thread.
			setLocation();
			 
			String[] allParams = null;
			allParams = Helper.setLogParameters(activity, allParams);
				
				// An empty parameter array means no location could be gathered, so no task starts
				// and the chain waits at its current step.
				if(allParams.length<1){
					ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
				}
				else if(MyEnums.ItemCategoy.Ads.getValue() == pItemCategoryId){
					AsyncGetAdsPosts posts = new AsyncGetAdsPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.Housing.getValue() == pItemCategoryId){
					AsyncGetHousingPosts posts = new AsyncGetHousingPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.Job.getValue() == pItemCategoryId){
					AsyncGetJobsPosts posts = new AsyncGetJobsPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.RSSNews.getValue() == pItemCategoryId){
					AsyncGetRssNewsPosts posts = new AsyncGetRssNewsPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.Promotion.getValue() == pItemCategoryId){
					AsyncGetPromotionsPosts posts = new AsyncGetPromotionsPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.Events.getValue() == pItemCategoryId){
					AsyncGetEventsPosts posts = new AsyncGetEventsPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.News.getValue() == pItemCategoryId){
					AsyncGetNewsPosts posts = new AsyncGetNewsPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.Info.getValue() == pItemCategoryId){
					AsyncGetInfoPosts posts = new AsyncGetInfoPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.Today.getValue() == pItemCategoryId){
					AsyncGetTodayPosts posts = new AsyncGetTodayPosts();
					posts.execute(allParams);
				}
				else if(MyEnums.ItemCategoy.Nearby.getValue() == pItemCategoryId){
					// The Places task takes latitude, longitude and place type as strings; only
					// restaurants are requested from the home screen.
					String[] params={locationInfo.getLatitude()+"",locationInfo.getLongitude()+"",MyEnums.GooglePlaceType.Restaurant.getValue()};
					nearbyType = MyEnums.GooglePlaceType.Restaurant.getValue();
					GetNearbyFromGoogleAPI nearby = new GetNearbyFromGoogleAPI();
					nearby.execute(params);
					
					// The log task runs alongside the search with the full location parameters.
					// Its onPreExecute shows the Nearby spinner, and the search's onPostExecute
					// hides it.
					AsyncLogRefreshNearby logNearby = new AsyncLogRefreshNearby();
					logNearby.execute(allParams);
				}
		}
		else if(!isInternetAvail ){
			ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString());
		}
		else if(!isNetAvail ){
			ErrorFactory.fetchError(activity, Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString());
		}
		
	}
	
	/**
	 * Cuts long text at a word boundary. Only strings longer than MAX_TEXT change: the cut is at
	 * the first space at or after MAX_TEXT-5. Example with MAX_TEXT 200 and 250 characters: the
	 * search starts at index 195; if the first space is at 198, the result is the first 198
	 * characters followed by "...". With no space from 195 on, the text is returned whole.
	 */
	private String getMaxText(String str, int MAX_TEXT){
		String result = str;
		int ext_max = MAX_TEXT - 5;
		int index = 0;
		if(result.length()>MAX_TEXT){
			index = result.indexOf(" ", ext_max);
			if(index>0)
				result = result.substring(0, index) + "...";
		}
		return result;
	}
	
	
	/**
	 * Maps a place type to its localized label by comparing against each MyEnums.GooglePlaceType
	 * value, ignoring case. An unmatched type gives an empty string.
	 */
	private String getGooglePlaceText(String googlePlaceType){
		String result = "";
		if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.ATM.getValue()) == 0)
			result = getResources().getString(R.string.atm);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Bank.getValue()) == 0)
			result = getResources().getString(R.string.bank);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Bar.getValue()) == 0)
			result = getResources().getString(R.string.bar);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.CarRental.getValue()) == 0)
			result = getResources().getString(R.string.car_rental);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Casino.getValue()) == 0)
			result = getResources().getString(R.string.casino);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.CoffeeShop.getValue()) == 0)
			result = getResources().getString(R.string.coffee_shop);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Exchange.getValue()) == 0)
			result = getResources().getString(R.string.money_exchange);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.GasStation.getValue()) == 0)
			result = getResources().getString(R.string.gas_station);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Hospital.getValue()) == 0)
			result = getResources().getString(R.string.hospital);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Hotel.getValue()) == 0)
			result = getResources().getString(R.string.hotel);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Mall.getValue()) == 0)
			result = getResources().getString(R.string.mall);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Museum.getValue()) == 0)
			result = getResources().getString(R.string.museum);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Parking.getValue()) == 0)
			result = getResources().getString(R.string.parking);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Pharmacy.getValue()) == 0)
			result = getResources().getString(R.string.pharmacy);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Police.getValue()) == 0)
			result = getResources().getString(R.string.police);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Restaurant.getValue()) == 0)
			result = getResources().getString(R.string.restaurant);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Subway.getValue()) == 0)
			result = getResources().getString(R.string.subway);
		else if(googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Zoo.getValue()) == 0)
			result = getResources().getString(R.string.zoo);
		
		return result;
	}
	
	/**
	 * Wraps an HTML fragment in a page whose body has zero margin and padding, so an image with
	 * width 100% fills the web frame edge to edge.
	 */
	private String getHTMLWebView(String str){
		String html = "<html><body style='margin:0;padding:0;'>";
        html += str;
        html += "</body></html>";
        return html;
	}
	
	/**
	 * Formats a distance in kilometres. With SI units, values under 1 km are shown in whole
	 * metres: 0.4567 becomes round(456.7) = 457. Larger values keep two decimals, so 3.14159
	 * becomes 3.14. Otherwise the value is converted with Helper._km_to_mile; under 1 mile it is
	 * shown in feet, so a converted 0.25 gives 0.25 × 5280 = 1320. Larger values are shown in
	 * miles with two decimals.
	 */
	private String getDistance(double distance){
		String distanceStr = "";
		DecimalFormat df = new DecimalFormat("#.##");
		if(appSession.getMetricSystem() == MyEnums.metricSystem.SI.getValue())
		{
			if(distance < 1)
				distanceStr = df.format(Math.round(distance * 1000)) + " " + activity.getResources().getString(R.string.meter);
			else 
				distanceStr = df.format(distance) + " " + activity.getResources().getString(R.string.km);
		}
		else 
		{
			// The conversion happens before the comparison with 1, so the switch to feet depends
			// on the converted value, not on kilometres.
			distance = distance * Helper._km_to_mile;
			
			if(distance < 1){
				distance = Math.round(distance * 5280);
				distanceStr = df.format(distance) + " " + activity.getResources().getString(R.string.feet);
			}else
				distanceStr = df.format(distance) + " " + activity.getResources().getString(R.string.mile);
		}
		return distanceStr;
	}
	
	/**
	 * Decides whether a category's page may be opened from an intent. A blank value gives false.
	 * PeopleHistory gives true without a setting. Other known categories read their visibility
	 * setting, where blank or 0 means hidden and any other integer means visible. An unknown
	 * category leaves result empty and so gives false. A non-numeric value makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	private boolean pageIsVisible(String value){
		boolean isVisible = false;
		String result = "";
		if(value.trim().length() != 0){
			if(Integer.parseInt(value) == MyEnums.ItemCategoy.Ads.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleAds.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Events.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleEvents.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Housing.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleHousing.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Job.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleJob.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Info.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleInfo.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Today.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleToday.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Nearby.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleNearby.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Promotion.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisiblePromotion.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.News.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleNews.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.RSSNews.getValue())
				result = db.getValue(MyEnums.SettingNameId.VisibleRSSNews.getValue());
			else if(Integer.parseInt(value) == MyEnums.ItemCategoy.PeopleHistory.getValue())
				return true;
			
			// The setting is parsed as an integer here, so "2" also counts as visible.
			// getNextVisibleLayout, by contrast, accepts only "1".
			if(result.trim().length() == 0 || Integer.parseInt(result) == 0)
				isVisible = false;
			else 
				isVisible = true;
		}
		return isVisible;
	}
	
	/**
	 * Opens the list screen for a category id given as text. A blank value or Home does nothing.
	 * Every number that is not one of the listed categories falls through to
	 * PeopleHistoryActivity.
	 */
	private void getOpenningPage(String value){
    	
    	if(value.trim().length() != 0 && Integer.parseInt(value) != MyEnums.ItemCategoy.Home.getValue())
    	{
    		Intent intent;
    		if(Integer.parseInt(value) == MyEnums.ItemCategoy.Ads.getValue())
    			intent = new Intent(this, AdvertisesActivity.class);
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Events.getValue())
    			intent = new Intent(this, EventsActivity.class);
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Housing.getValue())
    			intent = new Intent(this, HousingActivity.class);
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Job.getValue())
    			intent = new Intent(this, JobsActivity.class);
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Info.getValue()){
    			intent = new Intent(this, InfoActivity.class);
    		}
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Today.getValue())
    			intent = new Intent(this, TodayInfoActivity.class);
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Nearby.getValue()) {
    			intent = new Intent(this, NearbyActivity.class);
    			// Forwards the place type from this activity's own intent, so a caller can open
    			// the nearby list already filtered.
    			intent.putExtra("key_nearby_place_type", getIntent().getStringExtra("key_nearby_place_type"));
    		}
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.Promotion.getValue())
    			intent = new Intent(this, PromotionActivity.class);
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.News.getValue()){
    			intent = new Intent(this, NewsActivity.class);
    		}
    		else if(Integer.parseInt(value) == MyEnums.ItemCategoy.RSSNews.getValue())
    			intent = new Intent(this, RssNewsActivity.class);
    		else 
    			intent = new Intent(this, PeopleHistoryActivity.class);
    		startActivity(intent);
    		
    		Util.animPage(activity);
    	}
    	
    }
	
	// Nothing to do when the popup reports back.
	@Override
	public void PopupDialogCallBack() {
	}

    /**
     * The Ads strip task. doInBackground calls getHomeAdvertises and parses the Ads list into
     * HomePostItem entries with a distance from the current location. onPostExecute draws the row
     * and advances the chain from Ads to Housing. A failed call returns the HomePosts object just
     * as it was constructed.
     */
    private class AsyncGetAdsPosts extends AsyncTask<String, Integer, HomePosts> {
        public AsyncGetAdsPosts()
        {}

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(HomePosts result) {

            // length counts null slots too, so a reply whose entries all failed to parse still
            // takes this branch and clears the row.
            if(result.getAds().length > 0)
            {
                HomePostItem[] ads = result.getAds();
                list_ads.removeAllViews();
                // Arrays.asList is backed by the array, so Collections.reverse reorders the ads
                // array itself, and the loop below walks it in reversed order.
                if(direction == 1)
                    Collections.reverse(Arrays.asList(ads));

                for(final HomePostItem item : ads)
                {
                    // entries that failed to parse are left null
                    if (item == null) continue;
                    // Each item is inflated with no parent and then added to list_ads at the end
                    // of the loop.
                    View v = LayoutInflater.from(activity).inflate(
                            R.layout.list_view_home_item,
                            null, true);

                    String distance = getDistance(item.getDistance());
                    // City and subject are HTML-encoded before they are placed into the table; the
                    // distance text comes from getDistance.
                    String hb = "<table style=' width:100%; direction:" + strDirection + ";' "
                            + "cellpadding='0' cellspacing='1px'>"
                            + "<tr><td ><font style='font-size:13px;'>" + TextUtils.htmlEncode(item.getCity()) + "</font><br>&nbsp;</td></tr>"
                            + "<tr><td >" + TextUtils.htmlEncode(item.getSubject()) + "</td></tr>"
                            + "<tr><td ><font style='color:" + Helper.GREEN_COLOR + "; font-size:13px;'>" + distance + "</font></td></tr></table>";

                    TextView tvDate  = (TextView) v.findViewById(R.id.startDate);
                    // Ads do not show a start date; of the thumbnail strips, only Events keeps it
                    // visible.
                    tvDate.setVisibility(View.GONE);
                    ObservableWebView webView = (ObservableWebView) v.findViewById(R.id. webSubject);
                    webView.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, hb, "text/html", "utf-8", null);

                    ImageView thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                    ImageView defaultImage = (ImageView) v.findViewById(R.id.defaultImage);

                    // The thumbnail is Base64 text without line wraps. When the bytes do not form
                    // an image, decodeByteArray returns null and the category icon is shown
                    // instead.
                    byte[] imageBlob = Base64.decode(item.getTHUMBNAILToBase64String(), Base64.NO_WRAP);
                    if(imageBlob != null)
                    {
                        Bitmap img = BitmapFactory.decodeByteArray(imageBlob, 0, imageBlob.length);
                        if (img != null) {
                            thumbnail.setImageBitmap(img);
                        } else {
                            thumbnail.setVisibility(View.GONE);
                            defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.buysell_dark_gray));
                        }
                    }
                    else
                    {
                        thumbnail.setVisibility(View.GONE);
                        defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.buysell_dark_gray));
                    }

                    // The ID must be a decimal integer; it is passed to the detail screen as an
                    // int extra.
                    final int ID = Integer.parseInt(item.getID());
                    Button btnViewItem = (Button) v.findViewById(R.id.btnViewItem);
                    btnViewItem.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(activity, AdvertiseSingleActivity.class);
                            i.putExtra("key_ads_id", ID);
                            i.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Home.getValue());
                            // Started for a result with code 135, which onActivityResult does not
                            // act on.
                            activity.startActivityForResult(i, 135);
                            Util.animPage(activity);
                        }
                    });
                    list_ads.addView(v);
                }

                // After the row is filled, the jump to its right end is delayed by 100 ms so that
                // it happens after the new children are laid out.
                if(direction == 1)
                {
                    final HorizontalScrollView scroll = (HorizontalScrollView)findViewById(R.id.scrollAds);
                    scroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scroll.fullScroll(View.FOCUS_RIGHT);
                        }
                    }, 100L);
                }
            }

            // An empty reply while Ads is pending hides the strip and starts the next step
            // straight away, whatever the counter says, so a bottom-reached load carries on until
            // a strip with entries appears.
            if(result.getAds().length == 0 && nextVisibleLayout == MyEnums.ItemCategoy.Ads.getValue())
            {
                layoutAds.setVisibility(View.GONE);
                nextVisibleLayout = MyEnums.ItemCategoy.Housing.getValue();
                getNextVisibleLayout();
            }
            else if(nextVisibleLayout == MyEnums.ItemCategoy.Ads.getValue())
            {
                layoutAds.setVisibility(View.VISIBLE);
                nextVisibleLayout = MyEnums.ItemCategoy.Housing.getValue();
                layoutVisibleCounter++;
                showNextLayoutIfRequired();
            }

            // Cleanup runs for every reply: it hides the placeholder and spinner and turns
            // scrolling back on after onPreExecute turned it off.
            layoutEmptySpaceAds.setVisibility(View.GONE);
            progressBarAds.setVisibility(View.GONE);
            layoutMainScroll.setScrollingEnabled(true);
        }

        @Override
        protected void onPreExecute() {

            progressBarAds.setVisibility(View.VISIBLE);

            if(nextVisibleLayout == MyEnums.ItemCategoy.Ads.getValue())
            {
                layoutEmptySpaceAds.setVisibility(View.VISIBLE);
                layoutMainScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutMainScroll.fullScroll(View.FOCUS_DOWN);
                    }
                });

                layoutMainScroll.setScrollingEnabled(false);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected HomePosts doInBackground(String... strINfo) {

            // A fresh HomePosts object is returned even on failure, so onPostExecute treats a
            // failed call the same way as the empty state of that object.
            HomePosts result = new HomePosts();
            SoapCall s = new SoapCall("getHomeAdvertises", Helper.URL_HOME, activity.getBaseContext());
            SoapObject request = s.GetSoapObject();

            // The pHash signature covers an empty first field, the user GUID and the last server
            // timestamp, keyed with the session key; see the hash note in the Info task.
            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(),
                    Cryptography.getMessage(
                            new String[]{"",
                                    appSession.getUser_2().getGuid(),
                                    appSession.getHashTimeStamp()
                            }
                    )));
            request.addProperty("pGuid", appSession.getUser_2().getGuid());
            request.addProperty("pDeviceLangCode", localeLang);
            request.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));

            // Location Tracking
            request.addProperty("pMachineKey",strINfo[0]);
            // The location log fields take indices 1 to 13 of the array from
            // Helper.setLogParameters, with latitude at 11 and longitude at 12. Those same two
            // values go into the error log below.
            request.addProperty("pLogCountry",strINfo[1]);
            request.addProperty("pLogProvince",strINfo[2]);
            request.addProperty("pLogCity",strINfo[3]);
            request.addProperty("pLogSubLocality",strINfo[4]);
            request.addProperty("pLogFeatureName",strINfo[5]);
            request.addProperty("pLogPremises",strINfo[6]);
            request.addProperty("pLogSubAdminArea",strINfo[7]);
            request.addProperty("pLogThoroughfare",strINfo[8]);
            request.addProperty("pLogSubThoroughfare",strINfo[9]);
            request.addProperty("pLogPostalCode",strINfo[10]);
            request.addProperty("pLogLat",strINfo[11]);
            request.addProperty("pLogLng",strINfo[12]);
            request.addProperty("pLogCountryCode",strINfo[13]);

            SoapCall.SoapResponse so = s.InvokeMethod(request);
            // A null response is recorded in the app error table only if the network was
            // reachable. A hash error carries a server timestamp, which is stored so that the next
            // request signs with it.
            if (so.response == null) {
                if(so.isNetworkAvailable)
                {
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("MainLogoActivity - AsyncGetHomeAds[doInBackground]", so.error,  strINfo[11], strINfo[12]);
                }
                if(so.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1)
                {
                    String timeStamp = Helper.getTimeStampFromError(so.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - AsyncGetHomeAds]", timeStamp);
                }
            }
            else if (so.response instanceof SoapObject) {

                // On success, the TimeStamp in the reply becomes the session's signing timestamp.
                SoapObject responseString = (SoapObject) so.response;
                String timeStamp = responseString.getPropertyAsString("TimeStamp");
                appSession.setHashTimeStamp(timeStamp);

                SoapObject soapRecipeInfo = (SoapObject)responseString.getProperty("Ads");
                // The array is sized to the reply count. An entry whose parsing throws, for
                // example because of a missing property or an unparsable coordinate, is left null,
                // and onPostExecute skips it.
                HomePostItem[] ads = new HomePostItem[soapRecipeInfo.getPropertyCount()];

                for(int i=0; i<soapRecipeInfo.getPropertyCount();i++)
                {
                    SoapObject s_add = (SoapObject)soapRecipeInfo.getProperty(i);
                    try
                    {
                        HomePostItem item = new HomePostItem();
                        item.setID(s_add.getPropertyAsString("ID").trim());
                        item.setImageLink(s_add.getPropertyAsString("ImageLink").trim());
                        item.setItemCategoryId(s_add.getPropertyAsString("ItemCategoryId").trim());
                        item.setPageUrl(s_add.getPropertyAsString("PageUrl").trim());
                        item.setSubject(s_add.getPropertyAsString("Subject").trim());
                        item.setBody(s_add.getPropertyAsString("Body").trim());
                        item.setPostCategoryId(s_add.getPropertyAsString("PostCategoryId").trim());
                        item.setTHUMBNAILToBase64String(s_add.getPropertyAsString("THUMBNAILToBase64String").trim());
                        // The distance is computed in the background from the item's coordinates
                        // and locationInfo, which getPosts refreshed before this task started.
                        item.setDistance(Util.haversine(Double.parseDouble(s_add.getPropertyAsString("Latitude")), Double.parseDouble(s_add.getPropertyAsString("Longitude")), locationInfo.getLatitude(), locationInfo.getLongitude()));
                        item.setCity(s_add.getPropertyAsString("City").trim());
                        item.setStartDate(Util.formatDate(activity, s_add.getPropertyAsString("StartDate").trim()));

                        ads[i] = item;
                    }
                    catch (Exception ex)
                    { }
                }

                result.setAds(ads);
            }
            return result;
        }
    }

    /**
     * The Events strip task. It has the same flow as Ads but calls getHomeEvents, reads the Events
     * list, keeps the start date visible and advances the chain from Events to Today.
     */
    private class AsyncGetEventsPosts extends AsyncTask<String, Integer, HomePosts> {
        public AsyncGetEventsPosts()
        {}

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(HomePosts result) {

            // Logs the count of returned events, null slots included, at error level.
            Log.e("result.getEvents().length = ", "" + result.getEvents().length);

            if(result.getEvents().length > 0)
            {
                HomePostItem[] events = result.getEvents();
                list_events.removeAllViews();
                if(direction == 1)
                    Collections.reverse(Arrays.asList(events));

                for(final HomePostItem item : events)
                {
                    // entries that failed to parse are left null
                    if (item == null) continue;
                    View v = LayoutInflater.from(activity).inflate(
                            R.layout.list_view_home_item,
                            null, true);

                    String distance = getDistance(item.getDistance());
                    String hb = "<table style=' width:100%; direction:" + strDirection + ";' "
                            + "cellpadding='0' cellspacing='1px'>"
                            + "<tr><td ><font style='font-size:13px;'>" + TextUtils.htmlEncode(item.getCity()) + "</font><br>&nbsp;</td></tr>"
                            + "<tr><td >" + TextUtils.htmlEncode(item.getSubject()) + "</td></tr>"
                            + "<tr><td ><font style='color:" + Helper.GREEN_COLOR + "; font-size:13px;'>" + distance + "</font></td></tr></table>";

                    ObservableWebView webView = (ObservableWebView) v.findViewById(R.id. webSubject);
                    webView.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, hb, "text/html", "utf-8", null);

                    TextView tvDate  = (TextView) v.findViewById(R.id.startDate);
                    // The start date was already formatted by Util.formatDate in doInBackground.
                    tvDate.setText(item.getStartDate());

                    ImageView thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                    ImageView defaultImage = (ImageView) v.findViewById(R.id.defaultImage);

                    // A thumbnail that does not decode shows the news icon; the Events strip
                    // reuses that drawable.
                    byte[] imageBlob = Base64.decode(item.getTHUMBNAILToBase64String(), Base64.NO_WRAP);
                    if(imageBlob != null)
                    {
                        Bitmap img = BitmapFactory.decodeByteArray(imageBlob, 0, imageBlob.length);
                        if (img != null) {
                            thumbnail.setImageBitmap(img);
                        } else {
                            thumbnail.setVisibility(View.GONE);
                            defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.news_dark_gray));
                        }
                    }
                    else
                    {
                        thumbnail.setVisibility(View.GONE);
                        defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.news_dark_gray));
                    }

                    final int ID = Integer.parseInt(item.getID());
                    Button btnViewItem = (Button) v.findViewById(R.id.btnViewItem);
                    btnViewItem.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(activity, EventSingleActivity.class);
                            i.putExtra("key_event_id", ID);
                            i.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Home.getValue());
                            // The event id goes to the detail screen under key_event_id, with Home
                            // given as the parent category.
                            activity.startActivityForResult(i, 135);
                            Util.animPage(activity);
                        }
                    });

                    list_events.addView(v);
                }

                if(direction == 1)
                {
                    final HorizontalScrollView scroll = (HorizontalScrollView)findViewById(R.id.scrollEvents);
                    scroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scroll.fullScroll(View.FOCUS_RIGHT);
                        }
                    }, 100L);
                }
            }

            // An empty reply while Events is pending hides the strip and moves straight on to
            // Today.
            if(result.getEvents().length == 0 && nextVisibleLayout == MyEnums.ItemCategoy.Events.getValue())
            {
                layoutEvents.setVisibility(View.GONE);
                nextVisibleLayout = MyEnums.ItemCategoy.Today.getValue();
                getNextVisibleLayout();
            }
            else if(nextVisibleLayout == MyEnums.ItemCategoy.Events.getValue())
            {
                layoutEvents.setVisibility(View.VISIBLE);
                nextVisibleLayout = MyEnums.ItemCategoy.Today.getValue();
                layoutVisibleCounter++;
                showNextLayoutIfRequired();
            }

            layoutEmptySpaceEvents.setVisibility(View.GONE);
            progressBarEvents.setVisibility(View.GONE);
            layoutMainScroll.setScrollingEnabled(true);
        }

        @Override
        protected void onPreExecute() {

            progressBarEvents.setVisibility(View.VISIBLE);

            // Only the pending strip shows its placeholder and locks scrolling; a refresh shows
            // just the spinner.
            if(nextVisibleLayout == MyEnums.ItemCategoy.Events.getValue())
            {
                layoutEmptySpaceEvents.setVisibility(View.VISIBLE);
                layoutMainScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutMainScroll.fullScroll(View.FOCUS_DOWN);
                    }
                });

                layoutMainScroll.setScrollingEnabled(false);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected HomePosts doInBackground(String... strINfo) {

            HomePosts result = new HomePosts();
            SoapCall s = new SoapCall("getHomeEvents", Helper.URL_HOME, activity.getBaseContext());
            SoapObject request = s.GetSoapObject();

            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(),
                    Cryptography.getMessage(
                            new String[]{"",
                                    appSession.getUser_2().getGuid(),
                                    appSession.getHashTimeStamp()
                            }
                    )));
            request.addProperty("pGuid", appSession.getUser_2().getGuid());
            request.addProperty("pDeviceLangCode", localeLang);
            request.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));

            // Location Tracking
            request.addProperty("pMachineKey",strINfo[0]);
            request.addProperty("pLogCountry",strINfo[1]);
            request.addProperty("pLogProvince",strINfo[2]);
            request.addProperty("pLogCity",strINfo[3]);
            request.addProperty("pLogSubLocality",strINfo[4]);
            request.addProperty("pLogFeatureName",strINfo[5]);
            request.addProperty("pLogPremises",strINfo[6]);
            request.addProperty("pLogSubAdminArea",strINfo[7]);
            request.addProperty("pLogThoroughfare",strINfo[8]);
            request.addProperty("pLogSubThoroughfare",strINfo[9]);
            request.addProperty("pLogPostalCode",strINfo[10]);
            request.addProperty("pLogLat",strINfo[11]);
            request.addProperty("pLogLng",strINfo[12]);
            request.addProperty("pLogCountryCode",strINfo[13]);

            SoapCall.SoapResponse so = s.InvokeMethod(request);
            // The failure handling matches the Ads task: the error is logged when the network was
            // up, and the timestamp is taken from a hash error.
            if (so.response == null) {
                if(so.isNetworkAvailable)
                {
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("MainLogoActivity - AsyncGetHomeEvents[doInBackground]", so.error,  strINfo[11], strINfo[12]);
                }

                if(so.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1)
                {
                    String timeStamp = Helper.getTimeStampFromError(so.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - AsyncGetHomeEvents]", timeStamp);
                }
            }
            else if (so.response instanceof SoapObject) {

                SoapObject responseString = (SoapObject) so.response;
                String timeStamp = responseString.getPropertyAsString("TimeStamp");
                appSession.setHashTimeStamp(timeStamp);

                // The reply's list property is Events, and each child is read as one SoapObject
                // item.
                SoapObject soapRecipeInfo = (SoapObject)responseString.getProperty("Events");
                HomePostItem[] events = new HomePostItem[soapRecipeInfo.getPropertyCount()];

                for(int i=0; i<soapRecipeInfo.getPropertyCount();i++)
                {
                    SoapObject s_add = (SoapObject)soapRecipeInfo.getProperty(i);
                    try
                    {
                        HomePostItem item = new HomePostItem();
                        item.setID(s_add.getPropertyAsString("ID").trim());
                        item.setImageLink(s_add.getPropertyAsString("ImageLink").trim());
                        item.setItemCategoryId(s_add.getPropertyAsString("ItemCategoryId").trim());
                        item.setPageUrl(s_add.getPropertyAsString("PageUrl").trim());
                        item.setSubject(s_add.getPropertyAsString("Subject").trim());
                        item.setBody(s_add.getPropertyAsString("Body").trim());
                        item.setPostCategoryId(s_add.getPropertyAsString("PostCategoryId").trim());
                        item.setTHUMBNAILToBase64String(s_add.getPropertyAsString("THUMBNAILToBase64String").trim());
                        item.setDistance(Util.haversine(Double.parseDouble(s_add.getPropertyAsString("Latitude")), Double.parseDouble(s_add.getPropertyAsString("Longitude")), locationInfo.getLatitude(), locationInfo.getLongitude()));
                        item.setCity(s_add.getPropertyAsString("City").trim());
                        // Util.formatDate turns the raw StartDate into display text before the
                        // item is stored.
                        item.setStartDate(Util.formatDate(activity, s_add.getPropertyAsString("StartDate").trim()));

                        events[i] = item;
                    }
                    catch (Exception ex)
                    { }
                }

                result.setEvents(events);
            }
            return result;
        }
    }

	/**
	 * The Housing strip task. It calls getHomeHousing, reads the Housing list, adds a housing-type
	 * label next to the distance, and advances the chain from Housing to Job.
	 */
	private class AsyncGetHousingPosts extends
	AsyncTask<String, Integer, HomePosts> {

		public AsyncGetHousingPosts() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(HomePosts result) {
			// Logs the number of returned housing slots, null entries included.
			Log.e("housing count:", "" + result.getHousing().length);

			if(result.getHousing().length > 0)
			{
				final HomePostItem[] housing = result.getHousing();

				list_housing.removeAllViews();

				if(direction==1) {
					Collections.reverse(Arrays.asList(housing));
				}
				for (final HomePostItem item : housing) {
					// entries that failed to parse are left null
					if (item == null) {
						continue;
					}
					
					View listViewItem = LayoutInflater.from(activity).inflate(
							R.layout.list_view_home_item, null, true);

					String distance = getDistance(item.getDistance());
					// The two arrays are parallel: the position of PostCategoryId in
					// housing_type_index selects the label from housing_type. For example, a match
					// at position 2 shows housing_type[2].
					int index = Util.getIndexFromArray(getResources().getStringArray(R.array.housing_type_index), item.getPostCategoryId());
					String body = "<table style=' width:100%; direction:"+strDirection+";' " +
							"cellpadding='0' cellspacing='1px'>"+
							"<tr><td ><font style='font-size:13px;'>" + TextUtils.htmlEncode(item.getCity()) + "</font><br>&nbsp;</td></tr>"+
							"<tr><td >" + TextUtils.htmlEncode(item.getSubject()) + "</td></tr>"+
							"<tr><td ><font style='color:"+Helper.GREEN_COLOR+"; font-size:13px;'>" + getResources().getStringArray(R.array.housing_type)[index] +"&nbsp;-&nbsp;"+ distance +"</font></td></tr>"+
							"</table>";

					ObservableWebView webSubject = (ObservableWebView) listViewItem.findViewById(R.id.webSubject);
					webSubject.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, body, "text/html", "utf-8", null);

					TextView startDate = (TextView) listViewItem.findViewById(R.id.startDate);
					startDate.setVisibility(View.GONE);

					ImageView imageView = (ImageView) listViewItem.findViewById(R.id.thumbnail);
					ImageView defaultImage = (ImageView) listViewItem.findViewById(R.id.defaultImage);

					// A thumbnail that does not decode shows the housing icon instead.
					byte[] mainImage = Base64.decode(item.getTHUMBNAILToBase64String(), Base64.NO_WRAP);

					if(mainImage != null)
					{
						Bitmap image = null;
						image = BitmapFactory.decodeByteArray(mainImage, 0,mainImage.length);

						if(image!=null) {
							imageView.setImageBitmap(image);
						}else
						{
							imageView.setVisibility(View.GONE);
							defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.housing_dark_gray));
						}	
					}else {
						imageView.setVisibility(View.GONE);
						defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.housing_dark_gray));
					}

					final int ID = Integer.parseInt(item.getID());

					Button btnViewItem = (Button) listViewItem.findViewById(R.id.btnViewItem);
					btnViewItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(activity, HousingSingleActivity.class);
							// The housing id goes out under key_housing_id with request code 135.
							i.putExtra("key_housing_id", ID);
							i.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Home.getValue());
							activity.startActivityForResult(i, 135);
							Util.animPage(activity);
						}
					}); 		

					list_housing.addView(listViewItem);
				}

				if(direction == 1) {
					final HorizontalScrollView scrollHousing = (HorizontalScrollView)findViewById(R.id.scrollHousing);


					scrollHousing.postDelayed(new Runnable() {
						public void run() {
							scrollHousing.fullScroll(View.FOCUS_RIGHT);
						}
					}, 100L);

				}

			}
			// An empty reply while Housing is pending hides it and starts Job.
			if(result.getHousing().length == 0 && (nextVisibleLayout== MyEnums.ItemCategoy.Housing.getValue())) {
				layoutHousing.setVisibility(View.GONE);
				nextVisibleLayout = MyEnums.ItemCategoy.Job.getValue();
				getNextVisibleLayout();
			}else if(nextVisibleLayout== MyEnums.ItemCategoy.Housing.getValue()) {
				layoutHousing.setVisibility(View.VISIBLE);
				nextVisibleLayout = MyEnums.ItemCategoy.Job.getValue();
				layoutVisibleCounter++;
				showNextLayoutIfRequired();
			}

			layoutEmptySpaceHousing.setVisibility(View.GONE);
			progressBarHousing.setVisibility(View.GONE);
			layoutMainScroll.setScrollingEnabled(true);
		}

		@Override
		protected void onPreExecute() {
			progressBarHousing.setVisibility(View.VISIBLE);
			// The placeholder and the scroll lock apply only while Housing is the chain's pending
			// strip.
			if(nextVisibleLayout== MyEnums.ItemCategoy.Housing.getValue()) {
				layoutEmptySpaceHousing.setVisibility(View.VISIBLE);
				layoutMainScroll.post(new Runnable() {
		            @Override
		            public void run() {
		            	layoutMainScroll.fullScroll(View.FOCUS_DOWN);
		            }
		        });
				layoutMainScroll.setScrollingEnabled(false);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected HomePosts doInBackground(String... params) {
			HomePosts res = new HomePosts();

			SoapCall soapCall = new SoapCall("getHomeHousing", Helper.URL_HOME,activity.getBaseContext());
			SoapObject request= soapCall.GetSoapObject();
			request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"",appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
			request.addProperty("pGuid", appSession.getUser_2().getGuid());
			request.addProperty("pDeviceLangCode", localeLang );
			request.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));
			//Last Location
			request.addProperty("pMachineKey", params[0]);
			request.addProperty("pLogCountry", params[1]);
			request.addProperty("pLogProvince", params[2]);
			request.addProperty("pLogCity", params[3]);
			request.addProperty("pLogSubLocality", params[4]);
			request.addProperty("pLogFeatureName", params[5]);
			request.addProperty("pLogPremises", params[6]);
			request.addProperty("pLogSubAdminArea", params[7]);
			request.addProperty("pLogThoroughfare", params[8]);
			request.addProperty("pLogSubThoroughfare", params[9]);
			request.addProperty("pLogPostalCode", params[10]);
			request.addProperty("pLogLat", params[11]);
			request.addProperty("pLogLng", params[12]);
			request.addProperty("pLogCountryCode", params[13]);


			SoapCall.SoapResponse response = soapCall.InvokeMethod(request);

			// A failed call is logged only if the network was available. A hash error resets the
			// session timestamp from the error text.
			if(response.response == null) {
				if(response.isNetworkAvailable) {
					DBOperationAppError db = new DBOperationAppError(activity);
					db.addError("MainLogoActivity - AsyncGetHomeHousing[doInBackground]", response.error
							,params[11],
							params[12]
							);
				}

				if (response.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString())   > -1) {
					String timeStamp = Helper.getTimeStampFromError(response.error);
					appSession.setHashTimeStamp(timeStamp);
					Log.e("Time Stamp [Error - AsyncGetHomeHousing]",  timeStamp);
				}

			} else if(response.response instanceof SoapObject) {

				SoapObject item = null;

				SoapObject objRes = (SoapObject) response.response;

				String timeStamp = objRes.getPropertyAsString("TimeStamp");

				// Every successful reply replaces the signing timestamp, including replies that
				// carry no items.
				appSession.setHashTimeStamp(timeStamp);

				SoapObject objPlaces = (SoapObject) objRes.getProperty("Housing");
				HomePostItem[] housings = new HomePostItem[objPlaces.getPropertyCount()];

				// Each Housing child is parsed separately, so one bad entry leaves just its own
				// slot null.
				for (int i = 0; i < objPlaces.getPropertyCount(); i++) {
					item = (SoapObject) objPlaces.getProperty(i);

					try {
						HomePostItem pi = new HomePostItem();
						pi.setID(item.getPropertyAsString("ID").trim());
						pi.setImageLink(item.getPropertyAsString("ImageLink").trim());
						pi.setItemCategoryId(item.getPropertyAsString("ItemCategoryId").trim());
						pi.setPageUrl(item.getPropertyAsString("PageUrl").trim());
						pi.setSubject(item.getPropertyAsString("Subject").trim());
						pi.setBody(item.getPropertyAsString("Body").trim());
						pi.setPostCategoryId(item.getPropertyAsString("PostCategoryId").trim());
						pi.setTHUMBNAILToBase64String(item.getPropertyAsString("THUMBNAILToBase64String").trim());
						pi.setDistance(Util.haversine(Double.parseDouble(item.getPropertyAsString("Latitude")), Double.parseDouble(item.getPropertyAsString("Longitude")), locationInfo.getLatitude(), locationInfo.getLongitude()));
						pi.setCity(item.getPropertyAsString("City").trim());
						pi.setStartDate(Util.formatDate(activity , item.getPropertyAsString("StartDate").trim()));
						housings[i] = pi;

					} catch (Exception e) {
					}
				}

				res.setHousing(housings);

				return res;
			}

			return res;
		}

	}

	/**
	 * The Info strip task. It uses the web-item layout: the subject and distance go in one web
	 * view, and the image from ImageLink goes in another. It calls getHomeInfo and advances the
	 * chain from Info to Nearby. Tapping an item opens the full info page with its URL and id.
	 */
	private class AsyncGetInfoPosts extends AsyncTask<String, Integer, HomePosts> {
		public AsyncGetInfoPosts() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final HomePosts result) {
			// length counts null slots, so a reply whose entries all failed to parse still clears
			// and redraws the row.
			if (result.getInfos().length > 0) {
				final HomePostItem[] infos = result.getInfos();
				HomeActivity.this.list_info.removeAllViews();
				if (HomeActivity.this.direction == 1) {
					Collections.reverse(Arrays.asList(infos));
				}
				for (final HomePostItem pi : infos) {
					// entries that failed to parse are left null
					if (pi == null) continue;
					final View view = LayoutInflater.from(HomeActivity.this.activity)
							.inflate(R.layout.list_view_home_web_item, null, true);
					final String Distance = HomeActivity.this.getDistance(pi.getDistance());

					final String body = "<table style=' width:100%; direction:" + HomeActivity.this.strDirection
							+ ";' cellpadding='0' cellspacing='1px'>" + "<tr><td >" + TextUtils.htmlEncode(pi.getSubject())
							+ "</td></tr>" + "<tr><td ><font style='color:" + Helper.GREEN_COLOR
							+ "; font-size:13px;'>" + Distance + "</font></td></tr></table>";

					final ObservableWebView webSubject = (ObservableWebView) view
							.findViewById(R.id.webSubject);
					// This finds the activity's own Info spinner, the same view as the field; each
					// subject page hides it when it finishes loading.
					final ProgressBar progressBarInfo = (ProgressBar) HomeActivity.this
							.findViewById(R.id.progressBarInfo);
					webSubject.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, body, "text/html",
							"utf-8", null);

					webSubject.setWebChromeClient(new WebChromeClient() {
						@Override
						public void onProgressChanged(final WebView view, final int progress) {
							// Activity.setProgress uses a 0 to 10000 scale, so a page progress of
							// 100 becomes 10000, a full bar.
							HomeActivity.this.activity.setProgress(progress * 100); //Make the bar disappear after URL is loaded

							// Hide the progress bar once loading is complete
							if (progress == 100) {
								progressBarInfo.setVisibility(View.GONE);
							}
						}
					});

					final ObservableWebView webFrame = (ObservableWebView) view
							.findViewById(R.id.webFrame);
					final ImageView defaultImage = (ImageView) view.findViewById(R.id.defaultImage);
					final String imgUrl = pi.getImageLink();
					// An item with an image link shows that image at full width and 150px high.
					// Without one, the frame is hidden and the information icon is shown.
					if (imgUrl.trim().length() > 0) {
						final String imgStr = "<img src='" + TextUtils.htmlEncode(imgUrl) + "' width='100%' height='150px' />";
						webFrame.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER,
								HomeActivity.this.getHTMLWebView(imgStr), "text/html", "utf-8", null);
					} else {
						webFrame.setVisibility(View.GONE);
						defaultImage.setImageDrawable(HomeActivity.this.activity.getResources()
								.getDrawable(R.drawable.information_dark_gray));
					}

					final HomePostItem tmpItem = pi;
					final Button btnViewItem = (Button) view.findViewById(R.id.btnViewItem);
					btnViewItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							final Intent intent = new Intent(HomeActivity.this.activity,
									CompleteInfoActivity.class);
							// The detail screen gets the page URL, the id, the device language,
							// Info as the action category, the subject as its body text, and the
							// image link.
							intent.putExtra("url", tmpItem.PageUrl);
							intent.putExtra("pageid", tmpItem.ID);
							intent.putExtra("lang", HomeActivity.this.localeLang);
							intent.putExtra("actionCategory",
									MyEnums.ItemCategoy.Info.getValue() + "");
							intent.putExtra("body", tmpItem.Subject);
							intent.putExtra("imageUrl", tmpItem.ImageLink);
							intent.putExtra("key_parent_item_category",
									MyEnums.ItemCategoy.Home.getValue() + "");
							HomeActivity.this.activity.startActivity(intent);
							Util.animPage(HomeActivity.this.activity);
						}
					});

					HomeActivity.this.list_info.addView(view);
				}
				if (HomeActivity.this.direction == 1) {
					final HorizontalScrollView scrollInfo = (HorizontalScrollView) HomeActivity.this
							.findViewById(R.id.scrollInfo);
					scrollInfo.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollInfo.fullScroll(ScrollView.FOCUS_RIGHT);
						}
					}, 100L);

				}
			}

			// An empty reply while Info is pending hides the strip and moves on to Nearby.
			if (result.getInfos().length == 0
					&& HomeActivity.this.nextVisibleLayout == MyEnums.ItemCategoy.Info.getValue()) {
				HomeActivity.this.layoutInfo.setVisibility(View.GONE);
				HomeActivity.this.nextVisibleLayout = MyEnums.ItemCategoy.Nearby.getValue();
				HomeActivity.this.getNextVisibleLayout();
			} else if (HomeActivity.this.nextVisibleLayout == MyEnums.ItemCategoy.Info.getValue()) {
				HomeActivity.this.layoutInfo.setVisibility(View.VISIBLE);
				HomeActivity.this.nextVisibleLayout = MyEnums.ItemCategoy.Nearby.getValue();
				HomeActivity.this.layoutVisibleCounter++;
				HomeActivity.this.showNextLayoutIfRequired();
			}
			HomeActivity.this.layoutEmptySpaceInfo.setVisibility(View.GONE);
			HomeActivity.this.progressBarInfo.setVisibility(View.GONE);
			HomeActivity.this.layoutMainScroll.setScrollingEnabled(true);
		}

		@Override
		protected void onPreExecute() {
			HomeActivity.this.progressBarInfo.setVisibility(View.VISIBLE);
			// Info is the first strip of the chain, so this branch usually runs during the initial
			// load behind the wait screen.
			if (HomeActivity.this.nextVisibleLayout == MyEnums.ItemCategoy.Info.getValue()) {
				HomeActivity.this.layoutEmptySpaceInfo.setVisibility(View.VISIBLE);
				HomeActivity.this.layoutMainScroll.post(new Runnable() {

					@Override
					public void run() {
						HomeActivity.this.layoutMainScroll
								.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
				HomeActivity.this.layoutMainScroll.setScrollingEnabled(false);
			}
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected HomePosts doInBackground(final String... params) {
			final HomePosts result = new HomePosts();

			final SoapCall soapCall = new SoapCall("getHomeInfo", Helper.URL_HOME,
					HomeActivity.this.activity.getBaseContext());
			final SoapObject soapObj = soapCall.GetSoapObject();
			// The hash is an HMAC-MD5 keyed by the session key over the empty string, the user
			// GUID and the last server timestamp. A stale timestamp yields an ZALREREN_ERROR_HASH
			// error, and the timestamp taken from that error is stored so the next request signs
			// with it.
			soapObj.addProperty("pHash", Cryptography.hmacMD5Digest(HomeActivity.this.appSession.getKey(),
					Cryptography.getMessage(new String[] { "",
							HomeActivity.this.appSession.getUser_2().getGuid(),
							HomeActivity.this.appSession.getHashTimeStamp() })));
			soapObj.addProperty("pGuid", HomeActivity.this.appSession.getUser_2().getGuid());
			soapObj.addProperty("pDeviceLangCode", HomeActivity.this.localeLang);
			soapObj.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));
			soapObj.addProperty("pMachineKey", params[0]);
			soapObj.addProperty("pLogCountry", params[1]);
			soapObj.addProperty("pLogProvince", params[2]);
			soapObj.addProperty("pLogCity", params[3]);
			soapObj.addProperty("pLogSubLocality", params[4]);
			soapObj.addProperty("pLogFeatureName", params[5]);
			soapObj.addProperty("pLogPremises", params[6]);
			soapObj.addProperty("pLogSubAdminArea", params[7]);
			soapObj.addProperty("pLogThoroughfare", params[8]);
			soapObj.addProperty("pLogSubThoroughfare", params[9]);
			soapObj.addProperty("pLogPostalCode", params[10]);
			soapObj.addProperty("pLogLat", params[11]);
			soapObj.addProperty("pLogLng", params[12]);
			soapObj.addProperty("pLogCountryCode", params[13]);
			final SoapCall.SoapResponse SOAPResult = soapCall.InvokeMethod(soapObj);

			// On failure, the error is logged if the network was up, and a hash error stores the
			// timestamp it carries.
			if (SOAPResult.response == null) {
				if (SOAPResult.isNetworkAvailable) {
					final DBOperationAppError DBAE = new DBOperationAppError(HomeActivity.this.activity);
					DBAE.addError("MainLogoActivity - AsyncGetHomeInfos[doInBackground]",
							SOAPResult.error, params[11], params[12]);
				}
				if (SOAPResult.error.trim()
						.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					final String tag = Helper.getTimeStampFromError(SOAPResult.error);
					HomeActivity.this.appSession.setHashTimeStamp(tag);
					Log.e("Time Stamp [Error - AsyncGetHomeInfos]", tag);
				}
			} else {
				if (SOAPResult.response instanceof SoapObject) {
					final SoapObject response = ((SoapObject) SOAPResult.response);
					final String TimeStamp = response.getPropertyAsString("TimeStamp");
					HomeActivity.this.appSession.setHashTimeStamp(TimeStamp);
					// The reply's list property is named Info.
					final SoapObject jobSO = (SoapObject) response.getProperty("Info");
					final HomePostItem[] infos = new HomePostItem[jobSO.getPropertyCount()];
					for (int i = 0; i < jobSO.getPropertyCount(); i++) {
						final SoapObject pii = (SoapObject) jobSO.getProperty(i);
						try {
							final HomePostItem postItem = new HomePostItem();
							postItem.setID(pii.getPropertyAsString("ID").trim());
							postItem.setImageLink(pii.getPropertyAsString("ImageLink").trim());
							postItem.setItemCategoryId(pii.getPropertyAsString("ItemCategoryId").trim());
							postItem.setPageUrl(pii.getPropertyAsString("PageUrl").trim());
							postItem.setSubject(pii.getPropertyAsString("Subject").trim());
							postItem.setBody(pii.getPropertyAsString("Body").trim());
							postItem.setPostCategoryId(pii.getPropertyAsString("PostCategoryId").trim());
							postItem.setTHUMBNAILToBase64String(
									pii.getPropertyAsString("THUMBNAILToBase64String").trim());
							final double Distance = Util.haversine(
									Double.parseDouble(pii.getPropertyAsString("Latitude")),
									Double.parseDouble(pii.getPropertyAsString("Longitude")),
									HomeActivity.this.locationInfo.getLatitude(),
									HomeActivity.this.locationInfo.getLongitude());
							postItem.setDistance(Distance);
							postItem.setCity(pii.getPropertyAsString("City").trim());
							// StartDate is stored as received here; Info does not pass it through
							// Util.formatDate.
							postItem.setStartDate(pii.getPropertyAsString("StartDate").trim());

							infos[i] = postItem;
						} catch (final Exception e) {
						}
					}

					result.setInfos(infos);
				}
			}
			return result;
		}
	}

	/**
	 * The Jobs strip task. It calls getHomeJobs, reads the Jobs list, hides the start date and
	 * advances the chain from Job to RSSNews.
	 */
	private class AsyncGetJobsPosts extends AsyncTask<String, Integer, HomePosts> {
		public AsyncGetJobsPosts() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final HomePosts result) {
			if (result.getJobs().length > 0) {
				final HomePostItem[] jobs = result.getJobs();
				HomeActivity.this.list_jobs.removeAllViews();
				if (HomeActivity.this.direction == 1) {
					// The jobs array is reversed in place through its list view.
					Collections.reverse(Arrays.asList(jobs));
				}
				for (final HomePostItem pi : jobs) {
					// entries that failed to parse are left null
					if (pi == null) continue;
					final View view = LayoutInflater.from(HomeActivity.this.activity).inflate(
							R.layout.list_view_home_item, null, true);
					final String Distance = HomeActivity.this.getDistance(pi.getDistance());

					final String body = "<table style=' width:100%; direction:" + HomeActivity.this.strDirection
							+ ";' cellpadding='0' cellspacing='1px'>" + "<tr><td ><font style='font-size:13px;'>"
							+ TextUtils.htmlEncode(pi.getCity()) + "</font><br>&nbsp;</td></tr>" + "<tr><td >"
							+ TextUtils.htmlEncode(pi.getSubject()) + "</td></tr>" + "<tr><td ><font style='color:"
							+ Helper.GREEN_COLOR + "; font-size:13px;'>" + Distance
							+ "</font></td></tr></table>";

					final ObservableWebView webSubject = (ObservableWebView) view
							.findViewById(R.id.webSubject);
					webSubject.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, body, "text/html",
							"utf-8", null);

					final TextView startDate = (TextView) view.findViewById(R.id.startDate);
					startDate.setVisibility(View.GONE);

					final ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);
					final ImageView defaultImage = (ImageView) view.findViewById(R.id.defaultImage);
					// A thumbnail that does not decode shows the job icon.
					final byte[] mainImage = Base64.decode(pi.getTHUMBNAILToBase64String(), Base64.NO_WRAP);
					if (mainImage != null) {
						final Bitmap bmp = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
						if (bmp != null) {
							imageView.setImageBitmap(bmp);
						} else {
							imageView.setVisibility(View.GONE);
							defaultImage.setImageDrawable(HomeActivity.this.activity.getResources()
									.getDrawable(R.drawable.job_dark_gray));
						}
					} else {
						imageView.setVisibility(View.GONE);
						defaultImage.setImageDrawable(HomeActivity.this.activity.getResources()
								.getDrawable(R.drawable.job_dark_gray));
					}
					final int ID = Integer.parseInt(pi.getID());
					final Button btnViewItem = (Button) view.findViewById(R.id.btnViewItem);
					btnViewItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							final Intent intent = new Intent(HomeActivity.this.activity,
									JobsSingleActivity.class);
							// The job id goes out under key_jobs_id, with request code 135.
							intent.putExtra("key_jobs_id", ID);
							intent.putExtra("key_parent_item_category",
									MyEnums.ItemCategoy.Home.getValue() + "");
							HomeActivity.this.activity.startActivityForResult(intent,
									135);
							Util.animPage(HomeActivity.this.activity);
						}
					});

					HomeActivity.this.list_jobs.addView(view);
				}
				if (HomeActivity.this.direction == 1) {
					final HorizontalScrollView scrollJobs = (HorizontalScrollView) HomeActivity.this
							.findViewById(R.id.scrollJobs);
					scrollJobs.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollJobs.fullScroll(ScrollView.FOCUS_RIGHT);
						}
					}, 100L);

				}
			}
			// An empty reply while Job is pending hides the strip and starts RSSNews, the last
			// step.
			if (result.getJobs().length == 0
					&& HomeActivity.this.nextVisibleLayout == MyEnums.ItemCategoy.Job.getValue()) {
				HomeActivity.this.layoutJobs.setVisibility(View.GONE);
				HomeActivity.this.nextVisibleLayout = MyEnums.ItemCategoy.RSSNews.getValue();
				HomeActivity.this.getNextVisibleLayout();
			} else if (HomeActivity.this.nextVisibleLayout == MyEnums.ItemCategoy.Job.getValue()) {
				HomeActivity.this.layoutJobs.setVisibility(View.VISIBLE);
				HomeActivity.this.nextVisibleLayout = MyEnums.ItemCategoy.RSSNews.getValue();
				HomeActivity.this.layoutVisibleCounter++;
				HomeActivity.this.showNextLayoutIfRequired();
			}
			HomeActivity.this.layoutEmptySpaceJobs.setVisibility(View.GONE);
			HomeActivity.this.progressBarJobs.setVisibility(View.GONE);
			HomeActivity.this.layoutMainScroll.setScrollingEnabled(true);
		}

		@Override
		protected void onPreExecute() {
			HomeActivity.this.progressBarJobs.setVisibility(View.VISIBLE);
			// The placeholder and scroll lock apply only while Job is pending.
			if (HomeActivity.this.nextVisibleLayout == MyEnums.ItemCategoy.Job.getValue()) {
				HomeActivity.this.layoutEmptySpaceJobs.setVisibility(View.VISIBLE);
				HomeActivity.this.layoutMainScroll.post(new Runnable() {

					@Override
					public void run() {
						HomeActivity.this.layoutMainScroll.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
				HomeActivity.this.layoutMainScroll.setScrollingEnabled(false);
			}
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected HomePosts doInBackground(final String... params) {
			final HomePosts result = new HomePosts();

			final SoapCall soapCall = new SoapCall("getHomeJobs", Helper.URL_HOME,
					HomeActivity.this.activity.getBaseContext());
			final SoapObject soapObj = soapCall.GetSoapObject();
			soapObj.addProperty("pHash", Cryptography.hmacMD5Digest(HomeActivity.this.appSession.getKey(),
					Cryptography.getMessage(new String[] { "",
							HomeActivity.this.appSession.getUser_2().getGuid(),
							HomeActivity.this.appSession.getHashTimeStamp() })));
			soapObj.addProperty("pGuid", HomeActivity.this.appSession.getUser_2().getGuid());
			soapObj.addProperty("pDeviceLangCode", HomeActivity.this.localeLang);
			soapObj.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));
			soapObj.addProperty("pMachineKey", params[0]);
			soapObj.addProperty("pLogCountry", params[1]);
			soapObj.addProperty("pLogProvince", params[2]);
			soapObj.addProperty("pLogCity", params[3]);
			soapObj.addProperty("pLogSubLocality", params[4]);
			soapObj.addProperty("pLogFeatureName", params[5]);
			soapObj.addProperty("pLogPremises", params[6]);
			soapObj.addProperty("pLogSubAdminArea", params[7]);
			soapObj.addProperty("pLogThoroughfare", params[8]);
			soapObj.addProperty("pLogSubThoroughfare", params[9]);
			soapObj.addProperty("pLogPostalCode", params[10]);
			soapObj.addProperty("pLogLat", params[11]);
			soapObj.addProperty("pLogLng", params[12]);
			soapObj.addProperty("pLogCountryCode", params[13]);
			final SoapCall.SoapResponse SOAPResult = soapCall.InvokeMethod(soapObj);

			// The failure handling matches the other strips: the error is logged when the network
			// was up, and the timestamp is resynced on a hash error.
			if (SOAPResult.response == null) {
				if (SOAPResult.isNetworkAvailable) {
					final DBOperationAppError DBAE = new DBOperationAppError(HomeActivity.this.activity);
					DBAE.addError("MainLogoActivity - AsyncGetHomeJobs[doInBackground]",
							SOAPResult.error, params[11], params[12]);
				}
				if (SOAPResult.error.trim()
						.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					final String tag = Helper.getTimeStampFromError(SOAPResult.error);
					HomeActivity.this.appSession.setHashTimeStamp(tag);
					Log.e("Time Stamp [Error - AsyncGetHomeJobs]", tag);
				}
			} else {
				if (SOAPResult.response instanceof SoapObject) {
					final SoapObject response = ((SoapObject) SOAPResult.response);
					final String TimeStamp = response.getPropertyAsString("TimeStamp");
					HomeActivity.this.appSession.setHashTimeStamp(TimeStamp);
					// The reply's list property is Jobs, and each child is parsed into one slot.
					final SoapObject jobSO = (SoapObject) response.getProperty("Jobs");
					final HomePostItem[] jobs = new HomePostItem[jobSO.getPropertyCount()];
					for (int i = 0; i < jobSO.getPropertyCount(); i++) {
						final SoapObject pii = (SoapObject) jobSO.getProperty(i);
						try {
							final HomePostItem postItem = new HomePostItem();
							postItem.setID(pii.getPropertyAsString("ID").trim());
							postItem.setImageLink(pii.getPropertyAsString("ImageLink").trim());
							postItem.setItemCategoryId(pii.getPropertyAsString("ItemCategoryId").trim());
							postItem.setPageUrl(pii.getPropertyAsString("PageUrl").trim());
							postItem.setSubject(pii.getPropertyAsString("Subject").trim());
							postItem.setBody(pii.getPropertyAsString("Body").trim());
							postItem.setPostCategoryId(pii.getPropertyAsString("PostCategoryId").trim());
							postItem.setTHUMBNAILToBase64String(
									pii.getPropertyAsString("THUMBNAILToBase64String").trim());
							final double Distance = Util.haversine(
									Double.parseDouble(pii.getPropertyAsString("Latitude")),
									Double.parseDouble(pii.getPropertyAsString("Longitude")),
									HomeActivity.this.locationInfo.getLatitude(),
									HomeActivity.this.locationInfo.getLongitude());
							postItem.setDistance(Distance);
							postItem.setCity(pii.getPropertyAsString("City").trim());
							// StartDate is formatted for display even though the Jobs strip hides
							// the date view.
							final String startDate = Util.formatDate(HomeActivity.this.activity,
									pii.getPropertyAsString("StartDate").trim());
							postItem.setStartDate(startDate);

							jobs[i] = postItem;
						} catch (final Exception e) {
						}
					}

					result.setJobs(jobs);
				}
			}
			return result;
		}
	}
	
	/**
	 * HTML-encodes text for the News and Promotion strips. A null value produces the literal text
	 * "null", as string concatenation would; for example a null city shows as null in the first
	 * row.
	 */
	private static String htmlText(String text) {
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}
	
	/**
	 * The News strip task. It calls getHomeNews, reads the News list, draws thumbnail items with
	 * city, subject and distance, and advances the chain from News to Events.
	 */
	private class AsyncGetNewsPosts extends
	AsyncTask<String, Integer, HomePosts> {
		
		public AsyncGetNewsPosts(){}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(HomePosts result) {
			
			if(result.getNews().length > 0) {
				HomePostItem[] news = result.getNews();
				
				//Clear Views
				list_news.removeAllViews();
				
				// The news array itself is reversed, because Arrays.asList writes through to it.
				if (direction == 1)
			        Collections.reverse(Arrays.asList(news));
				
				//News
				for (final HomePostItem newsItem : news) {
		            // Items that failed to parse are left null
		            if (newsItem == null) continue;
		            
		            // Inflate list_view_item
		            final View v = LayoutInflater.from(activity).inflate(R.layout.list_view_home_item, null, true);
		            
		            //Calculate Distance
		    		String distanceWeb = getDistance(newsItem.getDistance());
		    		    		
		    		//webSubject
		    		String str = "<table style=' width:100%; "+
		    	               "direction:"+strDirection+";' "+
		    	               "cellpadding='0' cellspacing='1px'>";
		    		// City and subject go through htmlText, so a missing value appears as "null"
		    		// rather than breaking the string.
		    		str += "<tr><td ><font style='font-size:13px;'>"+ htmlText(newsItem.getCity()) +"</font><br>&nbsp;</td></tr>";
		    		str += "<tr><td >"+htmlText(newsItem.getSubject())+"</td></tr>"+
		    				"<tr><td ><font style='color:"+Helper.GREEN_COLOR+"; font-size:13px;'>"+distanceWeb+"</font></td></tr>"+
		    	               "</table>";
		            
		            ObservableWebView webSubject = (ObservableWebView)v.findViewById(R.id.webSubject);
		            webSubject.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, str , "text/html", "utf-8", null);
		            
		            TextView startDate = (TextView)v.findViewById(R.id.startDate);
		            startDate.setVisibility(View.GONE);
		            
		            ImageView imageView = (ImageView)v.findViewById(R.id.thumbnail);
		            ImageView defaultImage = (ImageView)v.findViewById(R.id.defaultImage);
		            
		            // A thumbnail that does not decode shows the news icon.
		            byte[] decodedBytes = Base64.decode(newsItem.getTHUMBNAILToBase64String(),Base64.NO_WRAP);
		            if (decodedBytes != null){
			             Bitmap nImage = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
			             if(nImage != null){
			            	 imageView.setImageBitmap(nImage);
			             }else{
			            	imageView.setVisibility(View.GONE);
			            	defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.news_dark_gray));
			             }
			        }else{
			        	imageView.setVisibility(View.GONE);
		            	defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.news_dark_gray));
			         }
		            
		            final int ID = Integer.parseInt(newsItem.getID());
		            Button btnViewItem = (Button) v.findViewById(R.id.btnViewItem);
		            btnViewItem.setOnClickListener(new View.OnClickListener() {
		                public void onClick(View v) {
		                	Intent intent = new Intent(activity, NewsSingleActivity.class);
		    				// The news id goes out under key_news_id; request code 135 is not
		    				// handled on return.
		    				intent.putExtra("key_news_id", ID);
		    				intent.putExtra("key_parent_item_category", ""+MyEnums.ItemCategoy.Home.getValue());
		    				activity.startActivityForResult(intent, 135);
		    				Util.animPage(activity);
		                }
		            });    
						 
					// Add item to the list
					list_news.addView(v);
				}
				
				if (direction == 1){
					final HorizontalScrollView scrollNews = (HorizontalScrollView)findViewById(R.id.scrollNews);
					
			    	scrollNews.postDelayed(new Runnable() {
			    		           @Override
			    		           public void run() {
			    		           	scrollNews.fullScroll(View.FOCUS_RIGHT);
			    		           }
			    	}, 100L);
				}
			}
			
			
			// An empty reply while News is pending hides the strip and starts Events.
			if (result.getNews().length == 0 && nextVisibleLayout ==MyEnums.ItemCategoy.News.getValue()){
					layoutNews.setVisibility(View.GONE);
					nextVisibleLayout = MyEnums.ItemCategoy.Events.getValue();
					getNextVisibleLayout();
			}else if (nextVisibleLayout ==MyEnums.ItemCategoy.News.getValue()){
				layoutNews.setVisibility(View.VISIBLE);
				nextVisibleLayout = MyEnums.ItemCategoy.Events.getValue();
				layoutVisibleCounter++;
				showNextLayoutIfRequired();
			}
			
			layoutEmptySpaceNews.setVisibility(View.GONE);
			progressBarNews.setVisibility(View.GONE);
			layoutMainScroll.setScrollingEnabled(true);
		}
		
		@Override
		protected void onPreExecute() {
			progressBarNews.setVisibility(View.VISIBLE);
			
			// Only the pending strip pushes the scroll view down and locks it.
			if (nextVisibleLayout ==MyEnums.ItemCategoy.News.getValue()){
				layoutEmptySpaceNews.setVisibility(View.VISIBLE);
				layoutMainScroll.post(new Runnable() {
			        @Override
			        public void run() {
			        	layoutMainScroll.fullScroll(View.FOCUS_DOWN);
			        }
			    });
				layoutMainScroll.setScrollingEnabled(false);
			}
			
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
		
		@Override
		protected HomePosts doInBackground(String... params) {
			HomePosts result = new HomePosts();
			
			SoapCall soapcall = new SoapCall("getHomeNews", Helper.URL_HOME, activity.getBaseContext());
			SoapObject req = soapcall.GetSoapObject();
			
			//hash over empty text + guid + timestamp
			req.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp() })));
			req.addProperty("pGuid", appSession.getUser_2().getGuid());
			req.addProperty("pDeviceLangCode", localeLang);
			req.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));
			req.addProperty("pMachineKey", params[0]);
			req.addProperty("pLogCountry", params[1]);
			req.addProperty("pLogProvince", params[2]);
			req.addProperty("pLogCity", params[3]);
			req.addProperty("pLogSubLocality", params[4]);
			req.addProperty("pLogFeatureName", params[5]);
			req.addProperty("pLogPremises", params[6]);
			req.addProperty("pLogSubAdminArea", params[7]);
			req.addProperty("pLogThoroughfare", params[8]);
			req.addProperty("pLogSubThoroughfare", params[9]);
			req.addProperty("pLogPostalCode", params[10]);
			req.addProperty("pLogLat", params[11]);
			req.addProperty("pLogLng", params[12]);
			req.addProperty("pLogCountryCode", params[13]);
			
			
			SoapCall.SoapResponse soapResponse = soapcall.InvokeMethod(req);
			// On failure, the error is logged if the network was reachable, and the timestamp is
			// resynced on a hash error.
			if (soapResponse.response == null) {		
				
				if(soapResponse.isNetworkAvailable){
					
		    		DBOperationAppError dbapperror = new DBOperationAppError(activity);
		    		dbapperror.addError("MainLogoActivity - AsyncGetHomeNews[doInBackground]", soapResponse.error, params[11], params[12]);
				}
				
				if(soapResponse.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1){
					
			    	//Hash error: resynchronize the timestamp from the server's error
				    String strTimeStamp = Helper.getTimeStampFromError(soapResponse.error);
				    appSession.setHashTimeStamp(strTimeStamp);
				    Log.e("Time Stamp [Error - AsyncGetHomeNews]", strTimeStamp);
			    }
			}else if (soapResponse.response instanceof SoapObject){
		 		SoapObject soapResult = (SoapObject)soapResponse.response;
		 		
		 		//get time stamp
		 		String _TS = soapResult.getPropertyAsString("TimeStamp");
		 		appSession.setHashTimeStamp(_TS);
		 		
		 		// The reply's list property is News; each child becomes one HomePostItem slot.
		 		SoapObject newslist = (SoapObject) soapResult.getProperty("News");
		 		
		 		HomePostItem[] newsDataArray = new HomePostItem[newslist.getPropertyCount()];
		 		for (int i = 0; i < newslist.getPropertyCount(); i++) {
			    	SoapObject newsItem = (SoapObject) newslist.getProperty(i);
			    	try {
			    		HomePostItem newsDataRoot = new HomePostItem();
				    	
				    	newsDataRoot.setID(newsItem.getPropertyAsString("ID").trim());
				    	newsDataRoot.setImageLink(newsItem.getPropertyAsString("ImageLink").trim());
				    	newsDataRoot.setItemCategoryId(newsItem.getPropertyAsString("ItemCategoryId").trim());
				    	newsDataRoot.setPageUrl(newsItem.getPropertyAsString("PageUrl").trim());
				    	newsDataRoot.setSubject(newsItem.getPropertyAsString("Subject").trim());
				    	newsDataRoot.setBody(newsItem.getPropertyAsString("Body").trim());
				    	newsDataRoot.setPostCategoryId(newsItem.getPropertyAsString("PostCategoryId").trim());
				    	newsDataRoot.setTHUMBNAILToBase64String(newsItem.getPropertyAsString("THUMBNAILToBase64String").trim());
				    	newsDataRoot.setDistance(Util.haversine(Double.parseDouble(newsItem.getPropertyAsString("Latitude")),
				    											Double.parseDouble(newsItem.getPropertyAsString("Longitude")),
				    											locationInfo.getLatitude(),
				    											locationInfo.getLongitude()));
				    	newsDataRoot.setCity(newsItem.getPropertyAsString("City").trim());
				    	// StartDate is formatted with Util.formatDate, although this strip hides
				    	// the date view.
				    	newsDataRoot.setStartDate(Util.formatDate(activity, newsItem.getPropertyAsString("StartDate").trim()));
				    	
				    	newsDataArray[i] = newsDataRoot;
			    	}catch(Exception ex){
			    		
			    	}
			    }
		 		result.setNews(newsDataArray);
		 		return result;
			}
			
			return result;
		}
	}

	/**
	 * The Promotion strip task. It calls getHomePromotions, reads the Promotions list and advances
	 * the chain from Promotion to Ads; otherwise it follows the News layout.
	 */
	private class AsyncGetPromotionsPosts extends
	AsyncTask<String, Integer, HomePosts> {

public AsyncGetPromotionsPosts(){}

@Override
protected void onCancelled() {
	super.onCancelled();
}

@Override
protected void onPostExecute(HomePosts result) {
	
	if(result.getPromotions().length > 0) {
		HomePostItem[] promo = result.getPromotions();
		
		//Clear Views
		list_promo.removeAllViews();
		
		// Reverses the promo array itself for right-to-left layouts.
		if (direction == 1)
	        Collections.reverse(Arrays.asList(promo));
		
		//promotions
		for (final HomePostItem promoItem : promo) {
            // Items that failed to parse are left null
            if (promoItem == null) continue;
            
            // Inflate list_view_item
            final View v = LayoutInflater.from(activity).inflate(R.layout.list_view_home_item, null, true);
            
            //Calculate Distance
    		String distanceWeb = getDistance(promoItem.getDistance());
    		    		
    		//webSubject
    		String str = "<table style=' width:100%; "+
    	               "direction:"+strDirection+";' "+
    	               "cellpadding='0' cellspacing='1px'>";
    		// htmlText encodes the city and subject and turns a null value into the text "null".
    		str += "<tr><td ><font style='font-size:13px;'>"+ htmlText(promoItem.getCity()) +"</font><br>&nbsp;</td></tr>";
    		str += "<tr><td >"+htmlText(promoItem.getSubject())+"</td></tr>"+
    				"<tr><td ><font style='color:"+Helper.GREEN_COLOR+"; font-size:13px;'>"+distanceWeb+"</font></td></tr>"+
    	               "</table>";
            
            ObservableWebView webSubject = (ObservableWebView)v.findViewById(R.id.webSubject);
            webSubject.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, str , "text/html", "utf-8", null);
            
            TextView startDate = (TextView)v.findViewById(R.id.startDate);
            startDate.setVisibility(View.GONE);
            
            ImageView imageView = (ImageView)v.findViewById(R.id.thumbnail);
            ImageView defaultImage = (ImageView)v.findViewById(R.id.defaultImage);
            
            // A thumbnail that does not decode shows the promotion icon.
            byte[] decodedBytes = Base64.decode(promoItem.getTHUMBNAILToBase64String(),Base64.NO_WRAP);
            if (decodedBytes != null){
	             Bitmap nImage = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
	             if(nImage != null){
	            	 imageView.setImageBitmap(nImage);
	             }else{
	            	imageView.setVisibility(View.GONE);
	            	defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.promotion_dark_gray));
	             }
	        }else{
	        	imageView.setVisibility(View.GONE);
            	defaultImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.promotion_dark_gray));
	         }
            
            final int ID = Integer.parseInt(promoItem.getID());
            Button btnViewItem = (Button) v.findViewById(R.id.btnViewItem);
            btnViewItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	Intent intent = new Intent(activity, PromotionSingleActivity.class);
    				// The promotion id goes out under key_promotion_id, with request code 135.
    				intent.putExtra("key_promotion_id", ID);
    				intent.putExtra("key_parent_item_category", ""+MyEnums.ItemCategoy.Home.getValue());
    				activity.startActivityForResult(intent, 135);
    				Util.animPage(activity);
                }
            });    
		 
			// Add item to the list
			list_promo.addView(v);
		}
		
		if (direction == 1){
			final HorizontalScrollView scrollPromo = (HorizontalScrollView)findViewById(R.id.scrollPromo);
	    	scrollPromo.postDelayed(new Runnable() {
	    		           @Override
	    		           public void run() {
	    		           	scrollPromo.fullScroll(View.FOCUS_RIGHT);
	    		           }
	    	}, 100L);
		}
		
	}
	
	// An empty reply while Promotion is pending hides the strip and starts Ads.
	if (result.getPromotions().length == 0 && nextVisibleLayout ==MyEnums.ItemCategoy.Promotion.getValue()){
		layoutPromo.setVisibility(View.GONE);
		nextVisibleLayout = MyEnums.ItemCategoy.Ads.getValue();
		getNextVisibleLayout();
	}else if(nextVisibleLayout ==MyEnums.ItemCategoy.Promotion.getValue()){
		layoutPromo.setVisibility(View.VISIBLE);
		nextVisibleLayout = MyEnums.ItemCategoy.Ads.getValue();
		layoutVisibleCounter++;
		showNextLayoutIfRequired();
	}
	
	layoutEmptySpacePromo.setVisibility(View.GONE);
	progressBarPromo.setVisibility(View.GONE);
	layoutMainScroll.setScrollingEnabled(true);
}

@Override
protected void onPreExecute() {
	progressBarPromo.setVisibility(View.VISIBLE);
	
	// The placeholder and scroll lock apply only while Promotion is pending.
	if (nextVisibleLayout ==MyEnums.ItemCategoy.Promotion.getValue()){
		layoutEmptySpacePromo.setVisibility(View.VISIBLE);
		layoutMainScroll.post(new Runnable() {
	        @Override
	        public void run() {
	        	layoutMainScroll.fullScroll(View.FOCUS_DOWN);
	        }
	    });
		layoutMainScroll.setScrollingEnabled(false);
	}
	
}

@Override
protected void onProgressUpdate(Integer... progress) {
    super.onProgressUpdate(progress);
}

@Override
protected HomePosts doInBackground(String... params) {
	HomePosts result = new HomePosts();
	
	SoapCall soapcall = new SoapCall("getHomePromotions", Helper.URL_HOME, activity.getBaseContext());
	SoapObject req = soapcall.GetSoapObject();
	
	//hash over empty text + guid + timestamp
	req.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp() })));
	req.addProperty("pGuid", appSession.getUser_2().getGuid());
	req.addProperty("pDeviceLangCode", localeLang);
	req.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));
	req.addProperty("pMachineKey", params[0]);
	req.addProperty("pLogCountry", params[1]);
	req.addProperty("pLogProvince", params[2]);
	req.addProperty("pLogCity", params[3]);
	req.addProperty("pLogSubLocality", params[4]);
	req.addProperty("pLogFeatureName", params[5]);
	req.addProperty("pLogPremises", params[6]);
	req.addProperty("pLogSubAdminArea", params[7]);
	req.addProperty("pLogThoroughfare", params[8]);
	req.addProperty("pLogSubThoroughfare", params[9]);
	req.addProperty("pLogPostalCode", params[10]);
	req.addProperty("pLogLat", params[11]);
	req.addProperty("pLogLng", params[12]);
	req.addProperty("pLogCountryCode", params[13]);
	
	
	SoapCall.SoapResponse soapResponse = soapcall.InvokeMethod(req);
	// The failure handling is the same as in the other strips: the error is logged when the
	// network was up, and a hash error resets the timestamp.
	if (soapResponse.response == null) {		
		
		if(soapResponse.isNetworkAvailable){
			
    		DBOperationAppError dbapperror = new DBOperationAppError(activity);
    		dbapperror.addError("MainLogoActivity - AsyncGetHomePromotions[doInBackground]", soapResponse.error, params[11], params[12]);
		}
		
		if(soapResponse.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1){
			
	    	//Hash error: resynchronize the timestamp from the server's error
		    String strTimeStamp = Helper.getTimeStampFromError(soapResponse.error);
		    appSession.setHashTimeStamp(strTimeStamp);
		    Log.e("Time Stamp [Error - AsyncGetHomePromotions]", strTimeStamp);
	    }
	}else if (soapResponse.response instanceof SoapObject){
 		SoapObject soapResult = (SoapObject)soapResponse.response;
 		
 		//get time stamp
 		String _TS = soapResult.getPropertyAsString("TimeStamp");
 		appSession.setHashTimeStamp(_TS);
 		
 		// The reply's list property is Promotions; the variable names are shared with the News
 		// task.
 		SoapObject newslist = (SoapObject) soapResult.getProperty("Promotions");
 		
 		HomePostItem[] newsDataArray = new HomePostItem[newslist.getPropertyCount()];
 		for (int i = 0; i < newslist.getPropertyCount(); i++) {
	    	SoapObject newsItem = (SoapObject) newslist.getProperty(i);
	    	try {
	    		HomePostItem newsDataRoot = new HomePostItem();
		    	
		    	newsDataRoot.setID(newsItem.getPropertyAsString("ID").trim());
		    	newsDataRoot.setImageLink(newsItem.getPropertyAsString("ImageLink").trim());
		    	newsDataRoot.setItemCategoryId(newsItem.getPropertyAsString("ItemCategoryId").trim());
		    	newsDataRoot.setPageUrl(newsItem.getPropertyAsString("PageUrl").trim());
		    	newsDataRoot.setSubject(newsItem.getPropertyAsString("Subject").trim());
		    	newsDataRoot.setBody(newsItem.getPropertyAsString("Body").trim());
		    	newsDataRoot.setPostCategoryId(newsItem.getPropertyAsString("PostCategoryId").trim());
		    	newsDataRoot.setTHUMBNAILToBase64String(newsItem.getPropertyAsString("THUMBNAILToBase64String").trim());
		    	newsDataRoot.setDistance(Util.haversine(Double.parseDouble(newsItem.getPropertyAsString("Latitude")),
		    											Double.parseDouble(newsItem.getPropertyAsString("Longitude")),
		    											locationInfo.getLatitude(),
		    											locationInfo.getLongitude()));
		    	newsDataRoot.setCity(newsItem.getPropertyAsString("City").trim());
		    	newsDataRoot.setStartDate(Util.formatDate(activity, newsItem.getPropertyAsString("StartDate").trim()));
		    	
		    	newsDataArray[i] = newsDataRoot;
	    	}catch(Exception ex){
	    		
	    	}
	    }
 		result.setPromotions(newsDataArray);
 		return result;
	}
	
	return result;
}
	
}

    /**
     * The RSS news strip task. It calls getHomeRssNews and draws each item with a title, a publish
     * date and a web frame showing a source logo above the article image. It advances the chain
     * from RSSNews to Home, which ends the chain. Tapping an item opens the article with a
     * ready-made HTML body.
     */
    private class AsyncGetRssNewsPosts extends AsyncTask< String, Integer, HomePosts> {

        public AsyncGetRssNewsPosts() {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(HomePosts result) {
            if (result.getRssNews().length > 0) {
                HomePostItem[] tmpResult = result.getRssNews();
                list_rss_news.removeAllViews();
                // The list from Arrays.asList writes through, so reversing it reorders tmpResult
                // before the loop.
                if (direction == 1) {
                    List<HomePostItem> lstItem = Arrays.asList(tmpResult);
                    Collections.reverse(lstItem);
                }
                for (final HomePostItem item : tmpResult) {
                    // entries that failed to parse are left null
                    if (item == null) continue;
                    final View listViewItem = LayoutInflater.from(activity).inflate(R.layout.list_view_home_rss_news_item, null, true);
                    TextView title = (TextView) listViewItem.findViewById(R.id.title);
                    title.setText(item.getSubject());
                    TextView publishDate = (TextView) listViewItem.findViewById(R.id.publishDate);
                    // The publish date is shown exactly as the server sent it.
                    publishDate.setText(item.getStartDate());
                    String htmlImgFormat = "";
                    ObservableWebView webFrame = (ObservableWebView) listViewItem.findViewById(R.id.webFrame);
                    String imgUrl = item.getImageLink();
                    if(imgUrl.trim().length() > 0) {
                        // With an image link, the frame shows the 15px-high logo followed by the
                        // article image at full width and 150px.
                        htmlImgFormat = "<img src='" + TextUtils.htmlEncode(item.getImageLogoLink()) + "'  height='15px'  /><br><img src='" + TextUtils.htmlEncode(item.getImageLink()) + "' width='100%' height='150px'   />";
                        Log.e("--imgHtml", htmlImgFormat);
                    } else {
                        // Without an image link, the frame shows the logo above a gray box holding
                        // news_dark_gray.png, which resolves against Helper._WEB_IMAGE_FOLDER, the
                        // base URL passed to loadDataWithBaseURL.
                        htmlImgFormat = "<img src='" + TextUtils.htmlEncode(item.getImageLogoLink()) + "' height='15px'  /><br><table width='100%' height='100%' style='background-color:#e9e9e9;' valign='center'><tr><td><center><img src='news_dark_gray.png'  width='25px'  height='25px' /></center></td></tr></table><br>";
                    }
                    webFrame.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, getHTMLWebView(htmlImgFormat), "text/html", "utf-8", null);
                    // The parallel arrays news_category_index and news_category turn
                    // PostCategoryId into the category label shown under the article.
                    int posCategory = Util.getIndexFromArray(activity.getResources().getStringArray(R.array.news_category_index), (item.getPostCategoryId()));
                    final String categoryText = activity.getResources().getStringArray(R.array.news_category)[posCategory];
                    // The summary is limited with getMaxText: a body over 200 characters is cut at
                    // the first space from index 195 and ends with "...".
                    final String briefNews = getMaxText(item.getBody(), 200);
                    // The HTML body is built here and captured by the click listener, so the
                    // detail screen gets the image, the subject, the summary and the category
                    // without another request.
                    final String body = "<div style='font-size:" + Helper._FONT_SIZE + "; padding:0; direction:" + strDirection + ";'><img src=\"" + TextUtils.htmlEncode(item.ImageLink)  + "\" width='40px' /> <br><br><b>" + TextUtils.htmlEncode(item.getSubject()) + "</b><br>" + briefNews + "</div><br><font color='" + Helper.GREEN_COLOR + "'>" + categoryText + "</font>";
                    final HomePostItem tmpItem = item;
                    Button btnViewItem = (Button) listViewItem.findViewById(R.id.btnViewItem);
                    btnViewItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, RssNewsItemActivity.class);
                            intent.putExtra("key_body", body);
                            intent.putExtra("key_url", tmpItem.PageUrl);
                            intent.putExtra("key_image_url", tmpItem.ImageLink);
                            intent.putExtra("key_ref_id", tmpItem.ID);
                            intent.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Home.getValue());
                            activity.startActivity(intent);
                            Util.animPage(activity);
                        }
                    });
                    list_rss_news.addView(listViewItem);
                }
                if (direction == 1) {
                    final HorizontalScrollView scrollRssNews = (HorizontalScrollView) findViewById(R.id.scrollRssNews);
                    scrollRssNews.postDelayed(new Runnable() {
                        public void run() {
                            scrollRssNews.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    }, 100L);
                }
            }
            // When RSSNews is pending, either branch sets nextVisibleLayout to Home, after which
            // getNextVisibleLayout only reaches its final else.
            if (result.getRssNews().length == 0 && nextVisibleLayout == MyEnums.ItemCategoy.RSSNews.getValue()) {
                layoutRssNews.setVisibility(View.GONE);
                nextVisibleLayout = MyEnums.ItemCategoy.Home.getValue();
                getNextVisibleLayout();
            } else if (nextVisibleLayout == MyEnums.ItemCategoy.RSSNews.getValue()) {
                layoutRssNews.setVisibility(View.VISIBLE);
                nextVisibleLayout = MyEnums.ItemCategoy.Home.getValue();
                layoutVisibleCounter++;
                showNextLayoutIfRequired();
            }
            layoutEmptySpaceRssNews.setVisibility(View.GONE);
            progressBarRssNews.setVisibility(View.GONE);
            layoutMainScroll.setScrollingEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            progressBarRssNews.setVisibility(View.VISIBLE);
            // The placeholder and scroll lock apply only while RSSNews is the pending strip.
            if (nextVisibleLayout == MyEnums.ItemCategoy.RSSNews.getValue()) {
                layoutEmptySpaceRssNews.setVisibility(View.VISIBLE);
                layoutMainScroll.post(new Runnable() {
                    @Override public void run() {
                        layoutMainScroll.fullScroll(View.FOCUS_DOWN);
                    }
                });
                layoutMainScroll.setScrollingEnabled(false);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected HomePosts doInBackground(String... params) {
            HomePosts result = new HomePosts();
            SoapCall objSoapCall = new SoapCall("getHomeRssNews", Helper.URL_HOME, activity.getBaseContext());
            SoapObject request = objSoapCall.GetSoapObject();
            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
            request.addProperty("pGuid", appSession.getUser_2().getGuid());

            request.addProperty("pDeviceLangCode", localeLang);
            request.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));
            request.addProperty("pMachineKey", params[0]);
            request.addProperty("pLogCountry", params[1]);
            request.addProperty("pLogProvince", params[2]);
            request.addProperty("pLogCity", params[3]);
            request.addProperty("pLogSubLocality", params[4]);
            request.addProperty("pLogFeatureName", params[5]);
            request.addProperty("pLogPremises", params[6]);
            request.addProperty("pLogSubAdminArea", params[7]);
            request.addProperty("pLogThoroughfare", params[8]);
            request.addProperty("pLogSubThoroughfare", params[9]);
            request.addProperty("pLogPostalCode", params[10]);
            request.addProperty("pLogLat", params[11]);
            request.addProperty("pLogLng", params[12]);
            request.addProperty("pLogCountryCode", params[13]);

            SoapCall.SoapResponse objSoapResponse = objSoapCall.InvokeMethod(request);
            // On failure, the error is logged if the network was up, and a hash error stores the
            // timestamp it carries.
            if(objSoapResponse.response == null) {
                if(objSoapResponse.isNetworkAvailable) {
                    DBOperationAppError objError = new DBOperationAppError(activity);
                    objError.addError("MainLogoActivity - AsyncGetHomeRssNews[doInBackground]", objSoapResponse.error, params[11], params[12]);
                }
                if(objSoapResponse.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
                    String timeStamp = Helper.getTimeStampFromError(objSoapResponse.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - AsyncGetHomeRssNews]", timeStamp);
                }
            } else if (objSoapResponse.response instanceof SoapObject) {
                SoapObject response = (SoapObject)objSoapResponse.response;
                String timeStamp = response.getPropertyAsString("TimeStamp");
                appSession.setHashTimeStamp(timeStamp);
                SoapObject nodRssNewsPosts = (SoapObject) response.getProperty("RssNews");
                // The items carry no coordinates and get no distance; ImageLogoLink is read in
                // addition to the common fields.
                HomePostItem[] items = new HomePostItem[nodRssNewsPosts.getPropertyCount()];
                for (int i = 0; i < nodRssNewsPosts.getPropertyCount(); i++) {
                    SoapObject nodItemInfo = (SoapObject) nodRssNewsPosts.getProperty(i);
                    try {
                        HomePostItem tmp = new HomePostItem();
                        tmp.setID(nodItemInfo.getPropertyAsString("ID").trim());
                        tmp.setImageLink(nodItemInfo.getPropertyAsString("ImageLink").trim());
                        tmp.setItemCategoryId(nodItemInfo.getPropertyAsString("ItemCategoryId").trim());
                        tmp.setPageUrl(nodItemInfo.getPropertyAsString("PageUrl").trim());
                        tmp.setSubject(nodItemInfo.getPropertyAsString("Subject").trim());
                        tmp.setBody(nodItemInfo.getPropertyAsString("Body").trim());
                        tmp.setPostCategoryId(nodItemInfo.getPropertyAsString("PostCategoryId").trim());
                        tmp.setTHUMBNAILToBase64String(nodItemInfo.getPropertyAsString("THUMBNAILToBase64String").trim());
                        tmp.setCity(nodItemInfo.getPropertyAsString("City").trim());
                        tmp.setStartDate(nodItemInfo.getPropertyAsString("StartDate").trim());
                        tmp.setImageLogoLink(nodItemInfo.getPropertyAsString("ImageLogoLink").trim());
                        items[i] = tmp;
                    } catch (Exception exp) { }
                }
                result.setRssNews(items);
                return result;
            }
            return result;
        }
    }

    /**
     * The Today strip task. It calls getHomeToday, reads the TodayInfo list, draws HTML subjects
     * with styling fitted to the app's font sizes, and opens the full info page on tap. It
     * advances the chain from Today to Promotion.
     */
    private class AsyncGetTodayPosts extends AsyncTask< String, Integer, HomePosts> {

        public AsyncGetTodayPosts() {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(HomePosts result) {
            if (result.getTodays().length > 0) {
                HomePostItem[] tmpResult = result.getTodays();
                list_today.removeAllViews();
                // The list from Arrays.asList writes through, so the items are reversed in place.
                if (direction == 1) {
                    List<HomePostItem> lstItem = Arrays.asList(tmpResult);
                    Collections.reverse(lstItem);
                }
                for (final HomePostItem item : tmpResult) {
                    // entries that failed to parse are left null
                    if (item == null) continue;
                    final View listViewItem = LayoutInflater.from(activity).inflate(R.layout.list_view_home_web_item, null, true);
                    ObservableWebView webSubject = (ObservableWebView) listViewItem.findViewById(R.id.webSubject);
                    // The subject HTML is cut to about 200 characters by getMaxText. The
                    // occurrences of "table" get a direction style inserted, and Helper's four
                    // wiki font-size placeholders are replaced with values from sizes before the
                    // page is loaded.
                    webSubject.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER,
                            "<div style='direction:" + strDirection + ";'>" +
                                getMaxText(item.getSubject(), 200)
                                    .replace("table", "table style='direction:" + strDirection + ";'")
                                    .replace(Helper._WIKI_SMALLER_FONT_SIZE, "" + sizes.get(FontSizes.names.htmlWikiSmallerSize))
                                    .replace(Helper._WIKI_SMALL_FONT_SIZE, "" + sizes.get(FontSizes.names.htmlWikiSmallSize))
                                    .replace(Helper._WIKI_LARGE_FONT_SIZE, "" + sizes.get(FontSizes.names.htmlWikiLargeSize))
                                    .replace(Helper._WIKI_LARGER_FONT_SIZE, "" + sizes.get(FontSizes.names.htmlWikiLargerSize))
                            + "</div>",
                            "text/html", "utf-8", null);
                    ObservableWebView webFrame = (ObservableWebView) listViewItem.findViewById(R.id.webFrame);
                    ImageView defaultImage = (ImageView) listViewItem.findViewById(R.id.defaultImage);
                    String imgUrl = item.getImageLink();
                    // An item with an image link shows the image at full width and 150px high.
                    // Otherwise the frame is hidden and the information icon is shown.
                    if(imgUrl.trim().length() > 0) {
                        webFrame.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER,
                                getHTMLWebView("<img src='" + TextUtils.htmlEncode(imgUrl) + "' width='100%' height='150px'  />"),
                                "text/html", "utf-8", null);
                    } else {
                        webFrame.setVisibility(View.GONE);
                        Drawable icon = activity.getResources().getDrawable(R.drawable.information_dark_gray);
                        defaultImage.setImageDrawable(icon);
                    }
                    // The Today spinner is hidden when an image frame reports progress 100, that
                    // is 10000 on the activity progress scale.
                    final ProgressBar progressBarToday = ((ProgressBar) findViewById(R.id.progressBarToday));
                    webFrame.setWebChromeClient(new WebChromeClient() {
                        public void onProgressChanged(WebView view, int progress) {
                            activity.setProgress(progress * 100);
                            if(progress == 100) {
                                progressBarToday.setVisibility(View.GONE);
                            }
                        }
                    });
                    final HomePostItem tmpItem = item;
                    Button btnViewItem = (Button) listViewItem.findViewById(R.id.btnViewItem);
                    btnViewItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, CompleteInfoActivity.class);
                            intent.putExtra("url", tmpItem.PageUrl);
                            intent.putExtra("pageid", tmpItem.ID);
                            intent.putExtra("lang", localeLang);
                            // The detail screen gets Today as the action category, with the page
                            // URL, id, language, subject and image link.
                            intent.putExtra("actionCategory", "" + MyEnums.ItemCategoy.Today.getValue());
                            intent.putExtra("body", tmpItem.Subject);
                            intent.putExtra("imageUrl", tmpItem.ImageLink);
                            intent.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Home.getValue());
                            activity.startActivity(intent);
                            Util.animPage(activity);
                        }
                    });
                    list_today.addView(listViewItem);
                }
                if (direction == 1) {
                    final HorizontalScrollView scrollToday = (HorizontalScrollView) findViewById(R.id.scrollToday);
                    scrollToday.postDelayed(new Runnable() {
                        public void run() {
                            scrollToday.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    }, 100L);

                }
            }
            // An empty reply while Today is pending hides the strip and starts Promotion.
            if (result.getTodays().length == 0 && nextVisibleLayout == MyEnums.ItemCategoy.Today.getValue()) {
                layoutToday.setVisibility(View.GONE);
                nextVisibleLayout = MyEnums.ItemCategoy.Promotion.getValue();
                getNextVisibleLayout();
            } else if (nextVisibleLayout == MyEnums.ItemCategoy.Today.getValue()) {
                layoutToday.setVisibility(View.VISIBLE);
                nextVisibleLayout = MyEnums.ItemCategoy.Promotion.getValue();
                layoutVisibleCounter++;
                showNextLayoutIfRequired();
            }
            layoutEmptySpaceToday.setVisibility(View.GONE);
            progressBarToday.setVisibility(View.GONE);
            layoutMainScroll.setScrollingEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            progressBarToday.setVisibility(View.VISIBLE);
            // Only the pending strip pushes the scroll view down and locks it.
            if (nextVisibleLayout == MyEnums.ItemCategoy.Today.getValue()) {
                layoutEmptySpaceToday.setVisibility(View.VISIBLE);
                layoutMainScroll.post(new Runnable() {
                    @Override public void run() {
                        layoutMainScroll.fullScroll(View.FOCUS_DOWN);
                    }
                });
                layoutMainScroll.setScrollingEnabled(false);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected HomePosts doInBackground(String... params) {
            HomePosts result = new HomePosts();
            SoapCall objSoapCall = new SoapCall("getHomeToday", Helper.URL_HOME, activity.getBaseContext());
            SoapObject request = objSoapCall.GetSoapObject();
            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
            request.addProperty("pGuid", appSession.getUser_2().getGuid());

            request.addProperty("pDeviceLangCode", localeLang);
            request.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));
            request.addProperty("pMachineKey", params[0]);
            request.addProperty("pLogCountry", params[1]);
            request.addProperty("pLogProvince", params[2]);
            request.addProperty("pLogCity", params[3]);
            request.addProperty("pLogSubLocality", params[4]);
            request.addProperty("pLogFeatureName", params[5]);
            request.addProperty("pLogPremises", params[6]);
            request.addProperty("pLogSubAdminArea", params[7]);
            request.addProperty("pLogThoroughfare", params[8]);
            request.addProperty("pLogSubThoroughfare", params[9]);
            request.addProperty("pLogPostalCode", params[10]);
            request.addProperty("pLogLat", params[11]);
            request.addProperty("pLogLng", params[12]);
            request.addProperty("pLogCountryCode", params[13]);

            SoapCall.SoapResponse objSoapResponse = objSoapCall.InvokeMethod(request);
            // On failure, the error is logged if the network was reachable, and the timestamp is
            // resynced on a hash error.
            if(objSoapResponse.response == null) {
                if(objSoapResponse.isNetworkAvailable) {
                    DBOperationAppError objError = new DBOperationAppError(activity);
                    objError.addError("MainLogoActivity - AsyncGetHomeTodayInfo[doInBackground]", objSoapResponse.error, params[11], params[12]);
                }
                if(objSoapResponse.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
                    String timeStamp = Helper.getTimeStampFromError(objSoapResponse.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - AsyncGetHomeTodayInfo]", timeStamp);
                }
            } else if (objSoapResponse.response instanceof SoapObject) {
                SoapObject response = (SoapObject)objSoapResponse.response;
                String timeStamp = response.getPropertyAsString("TimeStamp");
                appSession.setHashTimeStamp(timeStamp);
                // The reply's list property is TodayInfo; StartDate is stored without formatting.
                SoapObject nodTodaysPosts = (SoapObject) response.getProperty("TodayInfo");
                HomePostItem[] items = new HomePostItem[nodTodaysPosts.getPropertyCount()];
                for (int i = 0; i < nodTodaysPosts.getPropertyCount(); i++) {
                    SoapObject nodItemInfo = (SoapObject) nodTodaysPosts.getProperty(i);
                    try {
                        HomePostItem tmp = new HomePostItem();
                        tmp.setID(nodItemInfo.getPropertyAsString("ID").trim());
                        tmp.setImageLink(nodItemInfo.getPropertyAsString("ImageLink").trim());
                        tmp.setItemCategoryId(nodItemInfo.getPropertyAsString("ItemCategoryId").trim());
                        tmp.setPageUrl(nodItemInfo.getPropertyAsString("PageUrl").trim());
                        tmp.setSubject(nodItemInfo.getPropertyAsString("Subject").trim());
                        tmp.setBody(nodItemInfo.getPropertyAsString("Body").trim());
                        tmp.setPostCategoryId(nodItemInfo.getPropertyAsString("PostCategoryId").trim());
                        tmp.setTHUMBNAILToBase64String(nodItemInfo.getPropertyAsString("THUMBNAILToBase64String").trim());
                        tmp.setCity(nodItemInfo.getPropertyAsString("City").trim());
                        tmp.setStartDate(nodItemInfo.getPropertyAsString("StartDate").trim());
                        items[i] = tmp;
                    } catch (Exception exp) { }
                }
                result.setTodays(items);
                return result;
            }
            return result;
        }
    }

    /**
     * Sends a logRefreshNearby record with the signed user and the location parameters whenever
     * getPosts starts a Nearby search. It draws nothing and leaves the chain alone.
     */
    private class AsyncLogRefreshNearby extends AsyncTask<String, Integer, Void>
    {
        public AsyncLogRefreshNearby() {
            super();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {}

        @Override
        protected void onPreExecute() {
            // The nearby task that runs beside this one hides it again.
            progressBarNearby.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(String... params) {
            // No language or date is sent; only the hash, the GUID and the 14 location parameters
            // are sent.
            SoapCall call = new SoapCall("logRefreshNearby", Helper.URL_HOME ,activity.getBaseContext());
            SoapObject request = call.GetSoapObject();
            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[] {"",  appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
            request.addProperty("pGuid", appSession.getUser_2().getGuid());
            request.addProperty("pMachineKey", params[0]);
            request.addProperty("pLogCountry", params[1]);
            request.addProperty("pLogProvince", params[2]);
            request.addProperty("pLogCity", params[3]);
            request.addProperty("pLogSubLocality", params[4]);
            request.addProperty("pLogFeatureName", params[5]);
            request.addProperty("pLogPremises", params[6]);
            request.addProperty("pLogSubAdminArea", params[7]);
            request.addProperty("pLogThoroughfare", params[8]);
            request.addProperty("pLogSubThoroughfare", params[9]);
            request.addProperty("pLogPostalCode", params[10]);
            request.addProperty("pLogLat", params[11]);
            request.addProperty("pLogLng", params[12]);
            request.addProperty("pLogCountryCode", params[13]);

            SoapCall.SoapResponse result = call.InvokeMethod(request);
            // A successful reply is not read, so this task changes the signing timestamp only when
            // a hash error returns one.
            if(result.response == null){
                if(result.isNetworkAvailable) {
                    DBOperationAppError dbError = new DBOperationAppError(activity);
                    dbError.addError("MainLogoActivity - AsyncLogRefreshNearby[doInBackground]", result.error, params[11], params[12]);
                }
                if(result.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > - 1){
                    String timeStamp = Helper.getTimeStampFromError(result.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - AsyncLogRefreshNearby]", timeStamp);
                }
            }
            return null;
        }
    }

    //Get Nearby Places
    private class GetNearbyFromGoogleAPI extends AsyncTask<String, Integer, String>
    {
        int currentPosition = 0;

        public GetNearbyFromGoogleAPI() {
            super();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            // Parses the Places JSON into Nearby entries, fills the Nearby row and advances the
            // chain from Nearby to News. An empty string, which doInBackground returns for any
            // failure, skips parsing and is treated as having no results.
            nearbyItems = new ArrayList<Nearby>();
            if(result.length() > 0){
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray NearbyArray = json.getJSONArray("results");

                    int size = NearbyArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject newObject = (JSONObject) NearbyArray.get(i);

                        //Get Nearby Place properties
                        Nearby nearbyBiz = new Nearby();
                        // name, place_id, vicinity and icon are read with getString, which throws
                        // JSONException when one is missing. That exception ends parsing for the
                        // whole reply, not just the one place.
                        nearbyBiz.setName(newObject.getString("name"));
                        nearbyBiz.setPlaceId(newObject.getString("place_id"));
                        nearbyBiz.setVicinity(newObject.getString("vicinity"));
                        nearbyBiz.setIcon(newObject.getString("icon"));
                        //Get Photo Reference if available
                        if(newObject.has("photos")){
                            JSONArray photos = newObject.getJSONArray("photos");
                            JSONObject photo = (JSONObject) photos.get(0);
                            nearbyBiz.setPhotoReference(photo.getString("photo_reference"));
                        }

                        //Retrieve Nearby place GeoCoordinate
                        JSONObject geometry = (JSONObject) newObject.get("geometry");
                        JSONObject location = (JSONObject) geometry.get("location");
                        // The coordinates are kept as text and also parsed for the haversine
                        // distance, which is stored as a string and parsed back when the item is
                        // drawn.
                        nearbyBiz.setLat(location.getString("lat"));
                        nearbyBiz.setLng(location.getString("lng"));
                        //Calculate and set distance
                        nearbyBiz.setDistance("" +
                                Util.haversine(
                                        Double.parseDouble(location.getString("lat")),
                                        Double.parseDouble(location.getString("lng")),
                                        locationInfo.getLatitude(),
                                        locationInfo.getLongitude()));

                        //Get Rating if available
                        if(newObject.has("rating"))
                            nearbyBiz.setRating(newObject.getString("rating"));

                        //Get Is Open Now if available
                        if(newObject.has("opening_hours")){
                            JSONObject opening_hours = (JSONObject) newObject.get("opening_hours");
                            nearbyBiz.setOpenNow(opening_hours.getString("open_now"));
                        }

                        nearbyItems.add(nearbyBiz);
                    }

                    list_nearby.removeAllViews();
                    // Results arrive nearest first. With direction 1 the list is reversed, as in
                    // the other strips.
                    if(direction == 1)
                        Collections.reverse(nearbyItems);

                    for (Nearby item : nearbyItems){
                        View viewItem = LayoutInflater.from(activity)
                            .inflate(R.layout.list_view_home_web_item, null, true);

                        // The type label floats to the right in left-to-right layouts and to the
                        // left in right-to-left layouts.
                        String align = "right";
                        if(strDirection.compareToIgnoreCase("rtl") == 0)
                            align = "left";

                        // This HTML, with name, vicinity, rating and type label, is passed to the
                        // detail screen as key_body. The names are inserted without HTML encoding.
                        String bodyHistory = "<table style='font-size:" + Helper._FONT_SIZE + "; width:100%; " +
                                "direction:" + strDirection + ";' cellpadding='0' cellspacing='1px'>" +
                                "<tr><td colspan='2'><b>" + item.getName() + "</b><br>&nbsp;</td></tr>" +
                                "<tr><td colspan='2'>" + item.getVicinity() + "</td></tr>" +
                                "<tr><td colspan='2'>" + activity.getResources().getString(R.string.rate) + ": " +
                                    "<font color='" + Helper.RED_COLOR + "'>" + item.getRating() + "</font></td></tr>" +
                                "<tr><td colspan='2'><font color='" + Helper.BLUE_COLOR + "' style='float:" + align + "'>" +
                                    getGooglePlaceText(item.getPlaceType()) + "</font></td></tr>" +
                                "</table>";

                        //View Item
                        final Nearby tmpItem = item;
                        final Button btnViewItem = ((Button) viewItem.findViewById(R.id.btnViewItem));
                        btnViewItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(activity, NearbySingleActivity.class);
                                intent.putExtra("key_nearby_place_id", tmpItem.getPlaceId());
                                intent.putExtra("key_nearby_place_type", tmpItem.getPlaceType());
                                intent.putExtra("key_body", bodyHistory);
                                intent.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Home.getValue());
                                startActivity(intent);

                                Util.animPage(activity);
                            }
                        });

                        double distance = Double.parseDouble(item.getDistance());
                        String distanceStr = getDistance(distance);
                        String strBody = distanceStr;

                        //Display Photo Reference if exist otherwise display icon
                        String image = "";
                        // With a photo reference, the frame loads the Places photo endpoint at
                        // maxwidth 100 and shows it at full width and 150px high. Otherwise it
                        // shows the place icon, 25px square, centred in a gray box.
                        if(item.getPhotoReference().trim().length() > 0){
                            String width = "100";
                            image = "<img src='" + Helper.GOOGLE_API_URL + "/maps/api/place/photo?maxwidth=" + width + "&photoreference=" + item.getPhotoReference() + "&key=YOUR_GOOGLE_API_KEY'  width='100%' height='150px' />";
                        } else {
                            image = "<table width='100%' height='150px' valign='center' cellspacing='0' cellpadding='0' style='background-color:#e9e9e9;'>" +
                                    "<tr><td><center><img src='" + item.getIcon() + "'  width='25px'  height='25px' /></center></td></tr>" +
                                    "</table>";
                        }
                        ObservableWebView webFrame = ((ObservableWebView) viewItem.findViewById(R.id.webFrame));
                        final ProgressBar progressBarNearby = (ProgressBar) findViewById(R.id.progressBarNearby);

                        webFrame.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, getHTMLWebView(image), "text/html", "utf-8", null);

                        // The shared Nearby spinner is hidden once any photo frame reaches 100,
                        // that is 10000 on the activity progress scale.
                        webFrame.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public void onProgressChanged(WebView view, int progress) {
                                activity.setProgress(progress * 100);
                                if (progress == 100) {
                                    progressBarNearby.setVisibility(View.GONE);
                                }
                            }
                        });

                        //Subject
                        String subject = "<table style='font-size:" + Helper._FONT_SIZE + ";width:100%;  " +
                                "direction:" + strDirection + ";' cellpadding='0' cellspacing='0px'>" +
                                "<tr><td><img src='" + item.getIcon() + "' width='17px'  />&nbsp;&nbsp;" + item.getName() + "</td></tr>" +
                                "<tr><td>" + activity.getResources().getString(R.string.rate) + ": " +
                                    "<font color='" + Helper.RED_COLOR + "'>" + item.getRating() + "</font></td></tr>" +
                                "<tr><td ><font style='color:" + Helper.GREEN_COLOR + "; font-size:13px;'>" + strBody + "</font></td></tr></table>";
                        ObservableWebView webSubject = ((ObservableWebView) viewItem.findViewById(R.id.webSubject));
                        webSubject.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, subject, "text/html", "utf-8", null);

                        list_nearby.addView(viewItem);
                    }

                    if(direction == 1){
                        final HorizontalScrollView scrollNearby = ((HorizontalScrollView) findViewById(R.id.scrollNearby));
                        scrollNearby.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollNearby.fullScroll(View.FOCUS_RIGHT);
                            }
                        }, 100L);
                    }
                } catch (JSONException e) {
                    // A malformed reply hides the strip. Clearing result then sends the code below
                    // into the empty branch, so the chain still moves on.
                    layoutNearby.setVisibility(View.GONE);
                    result = "";
                }
            }

            // A blank reply or a list with no places hides the strip and starts News when Nearby
            // is pending; otherwise the strip is shown and counted.
            if((result.length() == 0 || nearbyItems.isEmpty()) && nextVisibleLayout == MyEnums.ItemCategoy.Nearby.getValue()){
                layoutNearby.setVisibility(View.GONE);

                //Call Next Layout
                nextVisibleLayout =  MyEnums.ItemCategoy.News.getValue();
                getNextVisibleLayout();
            } else if(nextVisibleLayout == MyEnums.ItemCategoy.Nearby.getValue()){
                layoutNearby.setVisibility(View.VISIBLE);

                //Call Next Layout
                nextVisibleLayout =  MyEnums.ItemCategoy.News.getValue();
                layoutVisibleCounter ++;
                showNextLayoutIfRequired();
            }

            layoutEmptySpaceNearby.setVisibility(View.GONE);

            // This also hides the spinner that the parallel log task showed when it started.
            progressBarNearby.setVisibility(View.GONE);

            layoutMainScroll.setScrollingEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            progressBarNearby.setVisibility(View.VISIBLE);
            //Show ScrollView Bottom Empty Layout
            if(nextVisibleLayout == MyEnums.ItemCategoy.Nearby.getValue()){
                layoutEmptySpaceNearby.setVisibility(View.VISIBLE);

                layoutMainScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutMainScroll.fullScroll(View.FOCUS_DOWN);
                    }
                });
                layoutMainScroll.setScrollingEnabled(false);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {
            // Issues one GET to the Places nearby search and returns the body. Lines are joined
            // without separators, which JSON parsing tolerates. Any exception, including an error
            // status from getInputStream, gives an empty string.
            String result = "";
            HttpURLConnection con = null;
            BufferedReader in = null;

            try {
                String types = params[2];
                // params[0] is latitude and params[1] longitude. rankby=distance returns the
                // nearest place first, and params[2] is the requested place type.
                String URL = Helper.GOOGLE_API_URL + "/maps/api/place/nearbysearch/json?" +
                        "location=" + params[0] + "," + params[1] + "" +
                        "&rankby=distance" +
                        "&type=" + types + "" +
                        "&key=YOUR_GOOGLE_API_KEY";

                URL url = new URL(URL);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");

                // The status code is requested before the body is read; for an error status,
                // getInputStream throws, and the catch below returns an empty result.
                con.getResponseCode();
                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                result = response.toString();
            } catch (Exception ex){
                result = "";
            } finally {
                // The reader is closed again in finally, which covers a failure before the
                // explicit close; a second close is caught and ignored.
                if (in != null) {
                    try { in.close(); } catch (Exception e) { }
                }
                if (con != null) {
                    con.disconnect();
                }
            }

            return result;
        }
    }

}

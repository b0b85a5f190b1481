/*
 * Robolectric tests of the app launch through MainLogoActivity and the flows it leads to. They
 * cover the first-install key, reuse of the key and the logged-in user, the offline wishlist, the
 * error screens and their settings buttons, reloads once the internet is back, logout of a user
 * the server has dropped, error upload, and server popups. Each test runs after Device.setUp and
 * drives the main looper through Device. Server state is read and changed by reflection through
 * Device.server, and tests that call reachable(false) turn reachability back on in a finally
 * block, because that server lives for the whole process.
 */
package com.zalreren.localevents;

import static com.zalreren.localevents.Device.reachable;
import static com.zalreren.localevents.Device.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationAppKey;
import com.zalreren.localevents.DB.DBOperationOfflineWishlist;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.WishlistItem;
import com.zalreren.localevents.errors.ErrorHandlingActivity;
import com.zalreren.localevents.general.OfflineImageActivity;
import com.zalreren.localevents.general.WebsiteActivity;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.login.LoginActivity;
import com.zalreren.localevents.login.ProfileActivity;
import com.zalreren.localevents.news.NewsActivity;
import com.zalreren.localevents.offline.OfflineWishlistActivity;
import com.zalreren.localevents.services.DBOperationService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import localevents.stub.UserMethods;

/**
 * Each test gets a fresh application and database from the runner, but the server's lists and maps
 * carry over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLogoActivityTest {

	/** A 1x1 PNG, the picture of a wishlist row. */
	private static final String PICTURE = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	/**
	 * The test's application context; the DB helpers and the cast to MyApplication all use it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void device() {
		// Starts the server if it is not running yet and simulates the network-provider location
		// at Device.LAT/LNG before any launch.
		Device.setUp();
	}

	@Test
	public void firstInstallGetsKeyAndOpensHome() {
		MainLogoActivity logo = Robolectric.buildActivity(MainLogoActivity.class).setup().get();
		// Idles the main looper for up to 20 s until the logo screen starts something; after a
		// timeout this is null, which the next assert catches.
		Intent next = Device.nextStartedActivity(logo);

		assertNotNull(next);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// The installation flag is "1" only on this first launch; the later-launch test checks
		// that it is absent.
		assertEquals("1", next.getStringExtra("key_installation_flag"));
		assertTrue(next.getBooleanExtra("key_openning_app", false));
		// The machine key the server issued is stored, and the error upload service runs.
		assertEquals(32, new DBOperationAppKey(app).getUniqueKey().length());
		assertEquals(DBOperationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void laterLaunchReusesTheKeyKeepsTheLoggedInUserAndRefillsTheOfflineWishlist() throws Exception {
		// Device.start already ran one launch, so the key read next exists before the login.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().get();
		String key = new DBOperationAppKey(app).getUniqueKey();
		Device.logIn(home, "marie@example.com", "secret1");
		// The user's GUID in the server store becomes the owner of the wishlist rows added below.
		String guid = UserMethods.stored("marie@example.com", "GUID");
		// Machine count before the relaunch; the same count at the end shows that the relaunch
		// registered no new machine.
		int devices = ((Map<?, ?>) server("machines")).size();
		putOnServerWishlist(guid);

		// The second launch; any intermediate screens are skipped until HomeActivity is started.
		Intent next = Device.nextStartedActivity(Robolectric.buildActivity(MainLogoActivity.class).setup().get(), HomeActivity.class);

		assertTrue(next.getBooleanExtra("key_openning_app", false));
		assertNull(next.getStringExtra("key_installation_flag"));
		assertEquals(key, new DBOperationAppKey(app).getUniqueKey());
		assertEquals(devices, ((Map<?, ?>) server("machines")).size());
		MyApplication session = (MyApplication) app;
		assertTrue(session.isLoggedIn());
		assertEquals("marie@example.com", session.getUser_2().getEmail());
		// The server's wishlist count (2) differed from the local one (0): getOfflineWishlist replaced the table.
		List<WishlistItem> rows = new DBOperationOfflineWishlist(app).getAllOfflineWishlist();
		assertEquals(2, rows.size());
		// The asserted order is the reverse of putOnServerWishlist's insertion: the row with ID 2
		// comes first, then ID 1.
		assertEquals("Bike for sale", rows.get(0).getSubject());
		assertEquals("Street fair", rows.get(1).getSubject());
		assertEquals(PICTURE, rows.get(1).getImage());
	}

	@Test
	public void withoutInternetTheSavedWishlistOpensWithItsPictures() throws Exception {
		Device.start();
		// No one is logged in, so the rows are owned by the machine key, the device's own
		// wishlist.
		putOnServerWishlist(new DBOperationAppKey(app).getUniqueKey());
		// This online launch fills the local wishlist table before the server is made unreachable.
		Device.nextStartedActivity(Robolectric.buildActivity(MainLogoActivity.class).setup().get());
		reachable(false);
		try {
			// The started screen is read right after setup, with no looper run, so the offline
			// choice must be made during setup.
			Intent next = shadowOf(Robolectric.buildActivity(MainLogoActivity.class).setup().get()).getNextStartedActivity();
			assertEquals(OfflineWishlistActivity.class.getName(), next.getComponent().getClassName());
			OfflineWishlistActivity offline = Robolectric.buildActivity(OfflineWishlistActivity.class, next).setup().visible().get();
			Device.run(200);
			List<String> texts = Device.visibleTexts(offline);
			assertTrue(texts.toString(), texts.contains("Street fair") && texts.contains("Bike for sale"));

			// The second row has the picture; a tap opens it full screen.
			((ListView) offline.findViewById(R.id.lsWishlist)).getChildAt(1).performClick();
			Intent images = shadowOf(offline).getNextStartedActivity();
			assertEquals(OfflineImageActivity.class.getName(), images.getComponent().getClassName());
			OfflineImageActivity gallery = Robolectric.buildActivity(OfflineImageActivity.class, images).setup().get();
			// One flipper child: only the Street fair row has a picture.
			assertEquals(1, ((ViewFlipper) gallery.findViewById(R.id.imgGallery)).getChildCount());
			gallery.findViewById(R.id.layoutCircleClose).performClick();
			assertTrue(gallery.isFinishing());

			// Its search keeps the rows of the type chosen (Buy and sell); a type with none (Jobs) shows no record.
			offline.searchMenuCallBack();
			// Positions 3 and 5 are rows of the type list that the search opens; the asserts after
			// each pick show which type each one is.
			Forms.pickNext(offline, 3);
			Device.run(200);
			texts = Device.visibleTexts(offline);
			assertTrue(texts.toString(), texts.contains("Bike for sale") && !texts.contains("Street fair"));
			offline.searchMenuCallBack();
			Forms.pickNext(offline, 5);
			Device.run(200);
			texts = Device.visibleTexts(offline);
			assertTrue(texts.toString(), texts.contains("No record found") && !texts.contains("Bike for sale"));
			offline.findViewById(R.id.layoutCircleClose).performClick();
			assertTrue(offline.isFinishing());
		} finally {
			reachable(true);
		}
	}

	@Test
	public void withoutInternetAndNoSavedRowsTheErrorScreenOffersTheSettings() throws Exception {
		// Offline from the very first launch, so nothing is stored locally and no offline wishlist
		// can open.
		reachable(false);
		try {
			MainLogoActivity logo = Robolectric.buildActivity(MainLogoActivity.class).setup().get();
			ShadowActivity.IntentForResult error = shadowOf(logo).getNextStartedActivityForResult();
			// Request code 140 marks the no-internet error; the Wi-Fi settings screen is started
			// with the same code below.
			assertEquals(140, error.requestCode);
			assertEquals(Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_NO_INTERNET.toString(), error.intent.getStringExtra("key_error_code"));
			ErrorHandlingActivity screen = Robolectric.buildActivity(ErrorHandlingActivity.class, error.intent).setup().visible().get();
			assertTrue(Device.visibleTexts(screen).contains(app.getString(R.string.internetNotAvailable)));

			screen.findViewById(R.id.btnEnableMobileData).performClick();
			// The mobile-data button opens the data-roaming settings.
			assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
			screen.findViewById(R.id.btnEnableWifi).performClick();
			ShadowActivity.IntentForResult wifi = shadowOf(screen).getNextStartedActivityForResult();
			assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.intent.getAction());
			assertEquals(140, wifi.requestCode);
			// Still offline on the way back: the screen stays.
			shadowOf(screen).receiveResult(wifi.intent, Activity.RESULT_CANCELED, null);
			assertFalse(screen.isFinishing());
			reachable(true);
			// The same cancelled result now finishes the screen with RESULT_OK, so the screen
			// checks connectivity again rather than using the settings' result code.
			shadowOf(screen).receiveResult(wifi.intent, Activity.RESULT_CANCELED, null);
			assertTrue(screen.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		} finally {
			reachable(true);
		}
	}

	@Test
	public void homeAndListScreenReloadWhenTheErrorScreenReportsTheInternetBack() throws Exception {
		// Started online so the machine key exists; the server is cut before Home is built.
		Intent start = Device.start();
		reachable(false);
		try {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().visible().get();
			// Home's own error intent is kept, so its result can be delivered to Home at the end.
			Intent homeError = Device.nextStartedActivity(home, ErrorHandlingActivity.class);
			home.findViewById(R.id.btnBrowseNews).performClick();
			NewsActivity news = Robolectric.buildActivity(NewsActivity.class, Device.nextStartedActivity(home, NewsActivity.class))
					.setup().visible().get();
			Intent error = Device.nextStartedActivity(news, ErrorHandlingActivity.class);
			ErrorHandlingActivity screen = Robolectric.buildActivity(ErrorHandlingActivity.class, error).setup().visible().get();
			screen.findViewById(R.id.btnEnableWifi).performClick();
			Intent wifi = shadowOf(screen).getNextStartedActivity();
			reachable(true);
			shadowOf(screen).receiveResult(wifi, Activity.RESULT_CANCELED, null);
			assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
			// Before the result reaches the list, no popup fragment exists.
			assertNull(news.getFragmentManager().findFragmentByTag("popupDialog"));

			// The list asks the server again: its reply's popup shows.
			shadowOf(news).receiveResult(error, shadowOf(screen).getResultCode(), null);
			Device.run(1500);
			assertNotNull(news.getFragmentManager().findFragmentByTag("popupDialog"));

			// Home leaves its wait view and shows its first sections.
			shadowOf(home).receiveResult(homeError, Activity.RESULT_OK, null);
			// Polls for up to 20 s, since Home reloads in the background.
			Device.runUntil(() -> home.findViewById(R.id.layoutNearby).isShown(), 20000);
			assertTrue(home.findViewById(R.id.layoutInfo).isShown());
		} finally {
			reachable(true);
		}
	}

	@Test
	public void withoutNetworkShowsTheLocationErrorUntilItIsBack() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept, so it can be put back after the error screen opens.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the launch gives the location error with code 150, not the
		// no-internet error.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainLogoActivity logo = Robolectric.buildActivity(MainLogoActivity.class).setup().get();

		ShadowActivity.IntentForResult next = shadowOf(logo).getNextStartedActivityForResult();
		assertEquals(ErrorHandlingActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(150, next.requestCode);
		assertEquals(Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString(),
				next.intent.getStringExtra("key_error_code"));
		// The logo screen finishes itself once it has started the error screen.
		assertTrue(logo.isFinishing());

		ErrorHandlingActivity screen = Robolectric.buildActivity(ErrorHandlingActivity.class, next.intent).setup().visible().get();
		assertTrue(Device.visibleTexts(screen).contains(app.getString(R.string.locationDisabled)));
		screen.findViewById(R.id.btnEnablelocation).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		assertEquals(150, settings.requestCode);
		shadowOf(cm).setActiveNetworkInfo(network);
		shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void userTheServerNoLongerKnowsIsLoggedOutAndOfferedTheLogin() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		Device.logIn(home, "omar@example.com", "secret1");
		((List<Map<String, String>>) server("users")).removeIf(u -> "omar@example.com".equals(u.get("EMAIL")));

		// Bar menu, My account, Profile: a new nickname is refused with E01.
		home.findViewById(R.id.btnBarMenu).performClick();
		Device.run(200);
		dialog(home, "menuBarDialog").findViewById(R.id.layoutMyAccount).performClick();
		Device.run(200);
		dialog(home, "myAccountMenuDialog").findViewById(R.id.layoutProfile).performClick();
		Intent profileIntent = Device.nextStartedActivity(home, ProfileActivity.class);
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup().visible().get();
		profile.findViewById(R.id.layoutNickname).performClick();
		((TextView) profile.findViewById(R.id.editNickname)).setText("Omar2");
		profile.findViewById(R.id.imgEditNicknameSubmit).performClick();
		Intent error = Device.nextStartedActivity(profile, ErrorHandlingActivity.class);
		// Checked with contains, so the extra may carry more text around the error code.
		assertTrue(error.getStringExtra("key_error_code").contains(Helper.ErrorCodes.ZALREREN_E01_USER_INVALID.toString()));

		ErrorHandlingActivity screen = Robolectric.buildActivity(ErrorHandlingActivity.class, error).setup().visible().get();
		assertTrue(Device.visibleTexts(screen).contains(app.getString(R.string.error_invalid_user)));
		// The local user row and the session are already cleared when the error screen opens,
		// before any button is pressed.
		assertNull(new DBOperationUser(app).getUser());
		assertFalse(((MyApplication) app).isLoggedIn());
		screen.findViewById(R.id.btnLogin).performClick();
		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The login is started for result with request code 110.
		assertEquals(110, login.requestCode);
	}

	/**
	 * Returns the view of the dialog fragment with this tag; it throws NullPointerException if no
	 * such fragment is attached.
	 */
	private static View dialog(Activity activity, String tag) {
		return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void failedCallIsLoggedAndUploadedByTheService() throws Exception {
		Device.start();
		// The upload service started by the first launch; its intent is kept so the service can be
		// run by hand later.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		String key = new DBOperationAppKey(app).getUniqueKey();
		// The server has lost this device: the next launch's getStartedAppParam is refused.
		((Map<?, ?>) server("machines")).remove(key);
		MainLogoActivity logo = Robolectric.buildActivity(MainLogoActivity.class).setup().get();
		Intent error = Device.nextStartedActivity(logo);
		assertEquals(Helper.ErrorCodes.ZALREREN_E07_SERVER_ERROR.toString(), error.getStringExtra("key_error_code"));
		// The refused call left exactly one row in the local error table.
		assertEquals(1, new DBOperationAppError(app).getAllErrors().size());

		List<Map<String, String>> uploaded = (List<Map<String, String>>) server("errors");
		// The uploaded entry is read at this index, so the upload must append to the server's
		// list.
		int before = uploaded.size();
		Robolectric.buildService(DBOperationService.class, service).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 10000;
		while (!new DBOperationAppError(app).getAllErrors().isEmpty() && System.currentTimeMillis() < end) Device.run(50);

		assertTrue(new DBOperationAppError(app).getAllErrors().isEmpty());
		Map<String, String> kept = uploaded.get(before);
		// The page name joins the screen name and the failing step, in the form checked here.
		assertEquals("Main Logo Activity - OpennedApp[doInBackground]", kept.get("pErrorPage"));
		assertTrue(kept.get("pError"), kept.get("pError").contains("unknown machine key"));
		assertEquals(key, kept.get("pMachineKey"));
		assertTrue(kept.get("pVersionCode").length() > 0);
	}

	@Test
	public void firstInstallHomeShowsTheWelcomePopupWhoseLinkOpensHowItWorks() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		// One second of looper time for the first-install popup to appear.
		Device.run(1000);

		DialogFragment popup = (DialogFragment) home.getFragmentManager().findFragmentByTag("popupDialog");
		assertTrue(popup.getDialog().isShowing());
		View view = popup.getView();
		assertEquals(View.VISIBLE, view.findViewById(R.id.imgMain).getVisibility());
		String body = shadowOf((WebView) view.findViewById(R.id.txtHtmlBody)).getLastLoadDataWithBaseURL().data;
		assertTrue(body, body.contains(app.getString(R.string.welcome)) && body.contains(app.getString(R.string.view_help_video)));

		view.findViewById(R.id.imgMoreInfo).performClick();
		Intent website = shadowOf(home).getNextStartedActivity();
		assertEquals(WebsiteActivity.class.getName(), website.getComponent().getClassName());
		// The how-it-works URL ends with the language code, here "en".
		assertEquals(Helper.URL_HOW_IT_WORKS + "en", website.getStringExtra("key_url"));
		assertEquals(app.getString(R.string.how_locally_works), website.getStringExtra("key_subject"));
	}

	@Test
	public void newsListRepliesBringEachServerPopupOnce() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();

		// The popup for every screen comes first, on the first News list; it points nowhere.
		DialogFragment welcome = popupOnNewsList(home);
		assertTrue(body(welcome).contains("Welcome to LocalEvents."));
		assertEquals(View.GONE, welcome.getView().findViewById(R.id.imgMain).getVisibility());
		assertEquals(View.GONE, welcome.getView().findViewById(R.id.imgMoreInfo).getVisibility());
		welcome.getView().findViewById(R.id.layoutCircleClose).performClick();
		Device.run(100);
		// A null activity shows that the close button removed the popup fragment.
		assertNull(welcome.getActivity());

		// The News popup with its picture and link comes next; the link opens in WebsiteActivity.
		DialogFragment news = popupOnNewsList(home);
		assertTrue(body(news).contains("Festival season:"));
		assertEquals(View.VISIBLE, news.getView().findViewById(R.id.imgMain).getVisibility());
		news.getView().findViewById(R.id.txtUrl).performClick();
		// Waits on the NewsActivity that hosts this popup, which starts the website screen.
		Intent site = Device.nextStartedActivity(news.getActivity(), WebsiteActivity.class);
		assertEquals("https://www.mtl.org/en/events", site.getStringExtra("key_url"));

		// Each was shown once to this viewer: the next list reply has HasPopup 0.
		assertNull(popupOnNewsList(home));
	}

	/** Opens the News list from Home's Browse button; returns the popup it shows, or null. */
	private static DialogFragment popupOnNewsList(HomeActivity home) {
		// Each call opens a new NewsActivity and gives its server reply 1.5 s; the result is null
		// when that reply brings no popup.
		home.findViewById(R.id.btnBrowseNews).performClick();
		Intent intent = Device.nextStartedActivity(home, NewsActivity.class);
		NewsActivity list = Robolectric.buildActivity(NewsActivity.class, intent).setup().visible().get();
		Device.run(1500);
		return (DialogFragment) list.getFragmentManager().findFragmentByTag("popupDialog");
	}

	private static String body(DialogFragment popup) {
		// The last HTML loaded into the popup's body web view.
		return shadowOf((WebView) popup.getView().findViewById(R.id.txtHtmlBody)).getLastLoadDataWithBaseURL().data;
	}

	/** Two rows of the device's wishlist kept by the server, as addWishlist stores them; one has a picture. */
	@SuppressWarnings("unchecked")
	private static void putOnServerWishlist(String owner) throws Exception {
		// The server's own list is changed in place, so the next wishlist request sees these rows.
		List<Map<String, String>> wishlist = (List<Map<String, String>>) server("wishlist");
		// Columns: ID, REF_ID, category id, subject, body, thumbnail; the second row has an empty
		// thumbnail.
		String[][] rows = {{"1", "7", "26", "Street fair", "<p>Saturday on Rue Peel</p>", PICTURE},
				{"2", "9", "4", "Bike for sale", "<p>A city bike, barely used</p>", ""}};
		for (String[] row : rows) {
			Map<String, String> w = new HashMap<>();
			w.put("OWNER", owner);
			w.put("ID", row[0]);
			w.put("REF_ID", row[1]);
			w.put("FK_ITEM_CATEGORY_ID", row[2]);
			w.put("SUBJECT", row[3]);
			w.put("BODY", row[4]);
			w.put("THUMBNAIL", row[5]);
			// Both rows sit at the device's simulated location.
			w.put("LATITUDE", "" + Device.LAT);
			w.put("LONGITUDE", "" + Device.LNG);
			wishlist.add(w);
		}
	}
}

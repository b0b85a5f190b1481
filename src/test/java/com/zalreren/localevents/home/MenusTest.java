/*
 * Tests Home's two menus. Each main-menu and bar-menu row is tapped through click, which opens the
 * menu, taps the row, takes the started intent and dismisses the dialog if it is still up, so the
 * next call opens it afresh. A setting written before launch hides a main-menu row. A newer
 * version is stored in the server's machines store before the Version-row tests launch Home; the
 * store link that row opens depends on whether anything on the phone handles the market link. The
 * bar menu's rows also change with login state and with posts kept pending on the device.
 */
package com.zalreren.localevents.home;

import static com.zalreren.localevents.Device.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.zalreren.localevents.DB.DBOperationNews;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.Device;
import com.zalreren.localevents.R;
import com.zalreren.localevents.advertises.AdvertisesActivity;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.News;
import com.zalreren.localevents.contactus.ContactUsActivity;
import com.zalreren.localevents.events.EventsActivity;
import com.zalreren.localevents.general.WebsiteActivity;
import com.zalreren.localevents.history.HistoryActivity;
import com.zalreren.localevents.history.people.PeopleHistoryActivity;
import com.zalreren.localevents.info.InfoActivity;
import com.zalreren.localevents.info.TodayInfoActivity;
import com.zalreren.localevents.jobs.JobsActivity;
import com.zalreren.localevents.login.MainLoginActivity;
import com.zalreren.localevents.login.ProfileActivity;
import com.zalreren.localevents.myposts.MyPostsActivity;
import com.zalreren.localevents.nearby.NearbyActivity;
import com.zalreren.localevents.pendings.PendingPostActivity;
import com.zalreren.localevents.news.NewsActivity;
import com.zalreren.localevents.news.rss.RssNewsActivity;
import com.zalreren.localevents.promotion.PromotionActivity;
import com.zalreren.localevents.settings.SettingMainActivity;
import com.zalreren.localevents.util.MyEnums.SettingNameId;
import com.zalreren.localevents.wishlist.WishlistActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	@Test
	public void mainMenuRowsOpenTheirScreensAndHiddenOnesDoNotShow() {
		Device.start();
		// Device.start runs first, then VisibleHousing is set to 0 before Home is built, so the
		// main menu opens with the Housing row hidden.
		new DBOperationSettingNameValue(RuntimeEnvironment.getApplication()).addNameValue(SettingNameId.VisibleHousing.getValue(), "0");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();

		// rows and screens are parallel arrays: row i must start screens[i], including Home's own
		// row.
		int[] rows = {R.id.btnMenuHome, R.id.btnMenuNews, R.id.btnMenuOfficialNews, R.id.btnMenuInfo, R.id.btnMenuToday,
				R.id.btnMenuBuySell, R.id.btnMenuEvents, R.id.btnMenuPromo, R.id.btnMenuJob, R.id.btnMenuNearby,
				R.id.btnMenuPeopleHistory};
		Class<?>[] screens = {HomeActivity.class, NewsActivity.class, RssNewsActivity.class, InfoActivity.class,
				TodayInfoActivity.class, AdvertisesActivity.class, EventsActivity.class, PromotionActivity.class,
				JobsActivity.class, NearbyActivity.class, PeopleHistoryActivity.class};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), click(home, R.id.btnMainMenu, "mainMenuDialog", rows[i]).getComponent().getClassName());
		}
		// The menu is opened again by hand to inspect a row, since click dismisses it.
		home.findViewById(R.id.btnMainMenu).performClick();
		Device.run(200);
		View menu = dialog(home, "mainMenuDialog");
		assertEquals(View.GONE, menu.findViewById(R.id.btnMenuHousing).getVisibility());
		// With no favourites saved, the Favourites row opens nothing.
		menu.findViewById(R.id.btnMenuSearchFavorites).performClick();
		Device.run(200);
		assertNull(home.getFragmentManager().findFragmentByTag("favoritesDialog"));
	}

	@Test
	public void barMenuRowsOpenTheirPagesAndTheStoreLink() throws Exception {
		HomeActivity home = homeAfterANewerVersion();

		// Each entry holds a row id as text, parsed back with Integer.parseInt, plus the URL
		// ending the page must open and the page-view category the server must log.
		String[][] pages = {{"" + R.id.layoutAboutUs, "AboutUs.aspx?lang=en", "31"}, {"" + R.id.layoutFAQ, "Faq.aspx?lang=en", "32"},
				{"" + R.id.layoutPolicy, "Policy.aspx?lang=en", "33"}, {"" + R.id.layoutHowItWorks, "HowItWorks.aspx?lang=en", "30"}};
		for (String[] page : pages) {
			Intent website = click(home, R.id.btnBarMenu, "menuBarDialog", Integer.parseInt(page[0]));
			assertEquals(WebsiteActivity.class.getName(), website.getComponent().getClassName());
			assertTrue(website.getStringExtra("key_url"), website.getStringExtra("key_url").endsWith(page[1]));
			// The server's views are polled for up to 10000 ms, then asserted so that a missing
			// view fails with its category.
			Device.runUntil(() -> logged(page[2]), 10000);
			assertTrue("page view " + page[2], logged(page[2]));
		}
		assertEquals(WishlistActivity.class.getName(), click(home, R.id.btnBarMenu, "menuBarDialog", R.id.layoutWishlist).getComponent().getClassName());
		assertEquals(HistoryActivity.class.getName(), click(home, R.id.btnBarMenu, "menuBarDialog", R.id.layoutHistory).getComponent().getClassName());
		assertEquals(SettingMainActivity.class.getName(), click(home, R.id.btnBarMenu, "menuBarDialog", R.id.layoutSettings).getComponent().getClassName());
		// The Version row's intent must carry the market: URI with the app's package id.
		assertEquals("market://details?id=com.zalreren.localevents",
				click(home, R.id.btnBarMenu, "menuBarDialog", R.id.layoutVersion).getData().toString());
		// Logged out, My account and Contact us lead to the login.
		assertEquals(MainLoginActivity.class.getName(), click(home, R.id.btnBarMenu, "menuBarDialog", R.id.layoutContactUs).getComponent().getClassName());

		// No pending post: no Pending row.
		home.findViewById(R.id.btnBarMenu).performClick();
		Device.run(200);
		// The Pending row is hidden while none is stored. The menu is closed with its own close
		// button before the pending post is written.
		assertEquals(View.GONE, dialog(home, "menuBarDialog").findViewById(R.id.layoutPendings).getVisibility());
		dialog(home, "menuBarDialog").findViewById(R.id.layoutCircleClose).performClick();
		Device.run(200);
		// A post kept on the device while it was offline: the Pending row opens the pending posts.
		News pending = new News();
		pending.setSubject("Written offline");
		// Empty image arrays and a blank LocationInfo are set rather than left null.
		pending.setImagesPath(new String[0]);
		pending.setImagesDesc(new String[0]);
		pending.setNewslocation(new LocationInfo());
		new DBOperationNews(home).addPendingNews(pending);
		assertEquals(PendingPostActivity.class.getName(), click(home, R.id.btnBarMenu, "menuBarDialog", R.id.layoutPendings).getComponent().getClassName());

		// Logged in: My account shows Profile and My posts, and Contact us opens its screen.
		Device.logIn(home, "menus@example.com", "secret1");
		Device.run(500);
		// The next recorded start is taken and dropped, so the click below returns the Contact us
		// start rather than one left by the login.
		shadowOf(home).getNextStartedActivity();
		assertEquals(ContactUsActivity.class.getName(), click(home, R.id.btnBarMenu, "menuBarDialog", R.id.layoutContactUs).getComponent().getClassName());
		assertEquals(ProfileActivity.class.getName(), clickAccount(home, R.id.layoutProfile).getComponent().getClassName());
		assertEquals(MyPostsActivity.class.getName(), clickAccount(home, R.id.layoutMyPosts).getComponent().getClassName());
	}

	@Test
	public void versionRowFallsBackToTheWebStoreWhenNothingHandlesMarket() throws Exception {
		HomeActivity home = homeAfterANewerVersion();
		// The phone has a browser but no store app.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=com.zalreren.localevents")), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals("https://play.google.com/store/apps/details?id=com.zalreren.localevents",
				click(home, R.id.btnBarMenu, "menuBarDialog", R.id.layoutVersion).getData().toString());
	}

	/** Home of a launch after another device has reported a newer version of the app. */
	private static HomeActivity homeAfterANewerVersion() throws Exception {
		Device.start();
		// A second device's entry with VersionCode 2 goes into the machines store under its own
		// key, between the first start and the launch.
		Map<String, String> newer = new HashMap<>();
		newer.put("VersionName", "1.1");
		newer.put("VersionCode", "2");
		machines().put("newer-device", newer);
		return Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
	}

	private static Intent clickAccount(HomeActivity home, int row) {
		home.findViewById(R.id.btnBarMenu).performClick();
		Device.run(200);
		// The My account row opens a second dialog, whose row is tapped there. Unlike click, this
		// helper dismisses neither dialog.
		dialog(home, "menuBarDialog").findViewById(R.id.layoutMyAccount).performClick();
		Device.run(200);
		dialog(home, "myAccountMenuDialog").findViewById(row).performClick();
		Device.run(200);
		return shadowOf(home).getNextStartedActivity();
	}

	/** Opens a menu with its button and taps a row; returns the screen the row starts. */
	private static Intent click(HomeActivity home, int button, String tag, int row) {
		home.findViewById(button).performClick();
		// Each tap gets a 200 ms run. getNextStartedActivity pops the next recorded start, so a
		// start left unread would be returned by a later call.
		Device.run(200);
		dialog(home, tag).findViewById(row).performClick();
		Device.run(200);
		Intent next = shadowOf(home).getNextStartedActivity();
		// The row may already have closed the menu, so the dialog is dismissed only if it is still
		// there, letting the next call show it again.
		DialogFragment open = (DialogFragment) home.getFragmentManager().findFragmentByTag(tag);
		if (open != null) open.dismiss();
		Device.run(100);
		return next;
	}

	private static View dialog(HomeActivity home, String tag) {
		// Throws a NullPointerException if no fragment has the tag.
		return ((DialogFragment) home.getFragmentManager().findFragmentByTag(tag)).getView();
	}

	/** Whether the server holds a page view of the category. */
	@SuppressWarnings("unchecked")
	private static boolean logged(String category) {
		try {
			// Counts only entries whose KIND is page and whose pItemActionCategory equals the
			// category, e.g. "31" for About us.
			for (Map<String, String> v : (List<Map<String, String>>) server("views"))
				if ("page".equals(v.get("KIND")) && category.equals(v.get("pItemActionCategory"))) return true;
			return false;
		} catch (Exception e) {
			// The server lookup's checked exception is rethrown unchecked, so logged can be called
			// inside runUntil's lambda.
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, String>> machines() throws Exception {
		// Unchecked cast of the server's machines store, which maps a device key to its version
		// fields.
		return (Map<String, Map<String, String>>) server("machines");
	}
}

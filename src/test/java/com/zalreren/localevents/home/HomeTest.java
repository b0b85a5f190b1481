/*
 * Tests Home's section strips against the in-test server. Posts and an "on this day" entry are put
 * into the server's stores before launch. Home is then scrolled until each section appears in
 * SECTIONS order, and each strip's first item is tapped to check the page and id it opens. Other
 * tests cover the inbox badge, refresh, See all buttons, and the settings that hide a section and
 * choose the page opened at launch. Everything added is tracked in added and todayEntry and
 * removed in the @After method. addPost and removePosts are public so other tests can use them.
 */
package com.zalreren.localevents.home;

import static com.zalreren.localevents.Device.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalreren.localevents.DB.DBOperationAppKey;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.Device;
import com.zalreren.localevents.R;
import com.zalreren.localevents.advertises.AdvertiseSingleActivity;
import com.zalreren.localevents.classes.MyScrollView;
import com.zalreren.localevents.events.EventSingleActivity;
import com.zalreren.localevents.events.EventsActivity;
import com.zalreren.localevents.housing.HousingSingleActivity;
import com.zalreren.localevents.inbox.InboxActivity;
import com.zalreren.localevents.info.CompleteInfoActivity;
import com.zalreren.localevents.jobs.JobsSingleActivity;
import com.zalreren.localevents.nearby.NearbySingleActivity;
import com.zalreren.localevents.news.NewsActivity;
import com.zalreren.localevents.news.NewsSingleActivity;
import com.zalreren.localevents.news.rss.RssNewsItemActivity;
import com.zalreren.localevents.promotion.PromotionSingleActivity;
import com.zalreren.localevents.util.MyEnums.SettingNameId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** The sections in the order the code reveals them. */
	private static final int[] SECTIONS = {R.id.layoutInfo, R.id.layoutNearby, R.id.layoutNews, R.id.layoutEvents,
			R.id.layoutToday, R.id.layoutPromo, R.id.layoutAds, R.id.layoutHousing, R.id.layoutJobs, R.id.layoutRssNews};

	private Element todayEntry;

	/** The posts put into the server's store, taken out after each test so that other lists never read them. */
	private static final List<Map<String, String>> added = new ArrayList<>();

	@After
	public void removeTodayEntry() throws Exception {
		// Detaches the entry from its parent in the shared Document, leaving the server's data as
		// it was before the test.
		if (todayEntry != null) todayEntry.getParentNode().removeChild(todayEntry);
		removePosts();
	}

	public static void removePosts() throws Exception {
		((List<?>) server("posts")).removeAll(added);
		added.clear();
	}

	@Test
	public void sectionsLoadInOrderAsTheUserScrollsAndEachItemOpensItsPage() throws Exception {
		// The six post strips read the posts stored by the add-post calls; the day's "on this day" entry is
		// put beside those of data.xml, which can't hold every day.
		Map<String, String> ids = new HashMap<>();
		// Category ids 2, 26, 14, 4, 5 and 11 feed the news, events, promo, ads, housing and jobs
		// strips, as the html checks below pair them. ids keeps each returned ID by category for
		// the open checks.
		for (String[] post : new String[][] {{"2", "Night market"}, {"26", "Jazz evening"}, {"14", "Two for one"},
				{"4", "Bike for sale"}, {"5", "Studio to rent"}, {"11", "Barista wanted"}})
			ids.put(post[0], addPost(post[0], post[1]));
		todayEntry = addTodayEntry("Founding of the test harbour");

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		// Waits up to 20000 ms for Nearby, the second section, which shows together with Info.
		Device.runUntil(() -> shown(home, R.id.layoutNearby), 20000);
		// The first two show together; each later one when the user reaches the bottom.
		assertTrue(shown(home, R.id.layoutInfo) && !shown(home, R.id.layoutNews));
		// From index 2 on, each section needs a scroll of its own, and once it shows every later
		// section must still be hidden. Example: at i = 3 (Events), sections 4 to 9 are checked
		// hidden.
		for (int i = 2; i < SECTIONS.length; i++) {
			scrollUntilShown(home, SECTIONS[i]);
			assertTrue("section " + i, shown(home, SECTIONS[i]));
			for (int j = i + 1; j < SECTIONS.length; j++) assertTrue("section " + j + " before " + i, !shown(home, SECTIONS[j]));
		}

		assertTrue(html(home, R.id.list_news, R.id.webSubject).contains("Night market"));
		assertTrue(html(home, R.id.list_events, R.id.webSubject).contains("Jazz evening"));
		assertTrue(html(home, R.id.list_promo, R.id.webSubject).contains("Two for one"));
		assertTrue(html(home, R.id.list_ads, R.id.webSubject).contains("Bike for sale"));
		assertTrue(html(home, R.id.list_housing, R.id.webSubject).contains("Studio to rent"));
		assertTrue(html(home, R.id.list_jobs, R.id.webSubject).contains("Barista wanted"));
		assertTrue(html(home, R.id.list_today, R.id.webSubject).contains("Founding of the test harbour"));
		// The RSS strip's row has a title TextView rather than a web view, so its text is compared
		// directly.
		assertEquals("Snow removal starts across downtown", ((TextView) row(home, R.id.list_rss_news).findViewById(R.id.title)).getText());

		// Each strip's first item must open its single page with the id addPost returned. The
		// extra is read through get and toString, so the check holds whatever type the id extra
		// has.
		assertEquals(ids.get("2"), open(home, R.id.list_news, NewsSingleActivity.class).getExtras().get("key_news_id").toString());
		assertEquals(ids.get("26"), open(home, R.id.list_events, EventSingleActivity.class).getExtras().get("key_event_id").toString());
		assertEquals(ids.get("14"), open(home, R.id.list_promo, PromotionSingleActivity.class).getExtras().get("key_promotion_id").toString());
		assertEquals(ids.get("4"), open(home, R.id.list_ads, AdvertiseSingleActivity.class).getExtras().get("key_ads_id").toString());
		assertEquals(ids.get("5"), open(home, R.id.list_housing, HousingSingleActivity.class).getExtras().get("key_housing_id").toString());
		assertEquals(ids.get("11"), open(home, R.id.list_jobs, JobsSingleActivity.class).getExtras().get("key_jobs_id").toString());
		// The info and today strips both open CompleteInfoActivity and are told apart by
		// actionCategory 3 or 12. The today entry's pageId 299 must come through as pageid.
		assertEquals("3", open(home, R.id.list_info, CompleteInfoActivity.class).getStringExtra("actionCategory"));
		Intent today = open(home, R.id.list_today, CompleteInfoActivity.class);
		assertEquals("12", today.getStringExtra("actionCategory"));
		assertEquals("299", today.getStringExtra("pageid"));
		// The first RSS article must carry key_ref_id 2001 from the server's data.
		assertEquals("2001", open(home, R.id.list_rss_news, RssNewsItemActivity.class).getStringExtra("key_ref_id"));
		// No Nearby place is added by the test, so only a non-empty place id is required.
		assertTrue(open(home, R.id.list_nearby, NearbySingleActivity.class).getStringExtra("key_nearby_place_id").length() > 0);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void refreshReloadsItsSectionAndSeeAllOpensTheList() throws Exception {
		// A message to this device that it has not read yet.
		Device.start();
		// The unread message is addressed to this device's unique key and stored with VIEWED 0
		// before Home launches.
		Map<String, String> message = new HashMap<>();
		message.put("TO", new DBOperationAppKey(RuntimeEnvironment.getApplication()).getUniqueKey());
		message.put("VIEWED", "0");
		((List<Map<String, String>>) server("inbox")).add(message);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		Device.runUntil(() -> shown(home, R.id.layoutNearby), 20000);
		// The badge must show, with exactly one pending message.
		assertEquals(View.VISIBLE, home.findViewById(R.id.layoutInboxPendingCount).getVisibility());
		assertEquals("1", ((TextView) home.findViewById(R.id.txtInboxPendingCount)).getText().toString());
		((List<Map<String, String>>) server("inbox")).remove(message);
		scrollUntilShown(home, R.id.layoutEvents);

		// The post is stored after Home has already loaded News, so only the refresh can bring it
		// into the strip.
		addPost("2", "Fresh bread at the corner");
		home.findViewById(R.id.btnRefreshNews).performClick();
		// Polls up to 20000 ms. The assert after it repeats the check, so a timeout fails here.
		Device.runUntil(() -> html(home, R.id.list_news, R.id.webSubject).contains("Fresh bread at the corner"), 20000);
		assertTrue(html(home, R.id.list_news, R.id.webSubject).contains("Fresh bread at the corner"));

		home.findViewById(R.id.btnBrowseNews).performClick();
		// For the See all and inbox buttons, only the started intent's target class is checked;
		// those screens are not built.
		assertEquals(NewsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btnInbox).performClick();
		assertEquals(InboxActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hiddenSectionIsSkippedAndTheOpeningPageOpensAtLaunch() throws Exception {
		Device.start();
		DBOperationSettingNameValue settings = new DBOperationSettingNameValue(RuntimeEnvironment.getApplication());
		// Hides Info and sets the opening page to 26, the same category id the events posts use
		// above.
		settings.addNameValue(SettingNameId.VisibleInfo.getValue(), "0");
		settings.addNameValue(SettingNameId.AppOpenningPage.getValue(), "26");

		// The next launch opens Home, which opens the Events list; Home itself shows no Info section.
		Intent homeIntent = Device.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().visible().get();
		// The first start that Home records must be the Events list.
		assertEquals(EventsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Scrolling to RSS news, the last section, reveals every section that is allowed to show.
		scrollUntilShown(home, R.id.layoutRssNews);
		assertTrue(shown(home, R.id.layoutRssNews) && shown(home, R.id.layoutNearby));
		assertTrue(!shown(home, R.id.layoutInfo));
	}

	private static boolean shown(HomeActivity home, int section) {
		// Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
		return home.findViewById(section).getVisibility() == View.VISIBLE;
	}

	/** The user scrolls Home to its bottom until the section shows. */
	private static void scrollUntilShown(HomeActivity home, int section) {
		MyScrollView scroll = home.findViewById(R.id.layoutMainScroll);
		// Loops for up to 20000 ms. Each pass scrolls to y equal to the last child's height, the
		// content's bottom, then runs 100 ms so the next section can load.
		for (long end = System.currentTimeMillis() + 20000; !shown(home, section) && System.currentTimeMillis() < end;) {
			scroll.scrollTo(0, scroll.getChildAt(scroll.getChildCount() - 1).getHeight());
			Device.run(100);
		}
	}

	private static View row(HomeActivity home, int list) {
		// The strip's first child view, or null when the strip has no rows.
		return ((ViewGroup) home.findViewById(list)).getChildAt(0);
	}

	private static String html(HomeActivity home, int list, int webView) {
		View row = row(home, list);
		// An empty strip yields "", so contains checks fail and runUntil keeps polling. Otherwise
		// it returns the HTML last passed to the row's web view through loadDataWithBaseURL.
		return row == null ? "" : shadowOf((WebView) row.findViewById(webView)).getLastLoadDataWithBaseURL().data;
	}

	/** Taps the strip's first item; returns the page it opens. */
	private static Intent open(HomeActivity home, int list, Class<?> page) {
		row(home, list).findViewById(R.id.btnViewItem).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(page.getName(), next.getComponent().getClassName());
		// Every item opened from Home must carry parent category 27.
		assertEquals("27", next.getExtras().get("key_parent_item_category"));
		return next;
	}

	/** A post of the category near the device, in the server's store as the add-post calls leave it. */
	@SuppressWarnings("unchecked")
	public static String addPost(String category, String subject) throws Exception {
		// Device.setUp is called before the store is read, so addPost can run before Home
		// launches.
		Device.setUp();
		List<Map<String, String>> posts = (List<Map<String, String>>) server("posts");
		Map<String, String> p = new HashMap<>();
		// IDs follow the store's size: with 4 posts stored, the new post gets "5".
		p.put("ID", String.valueOf(posts.size() + 1));
		p.put("ItemCategoryId", category);
		p.put("STATUS", "1");
		p.put("Subject", subject);
		p.put("WHBody", subject);
		p.put("OwnerID", "0");
		p.put("OwnerNickname", "Tester");
		p.put("ImagesCount", "0");
		p.put("PaidType", "0");
		p.put("PaidBannerImageExist", "0");
		p.put("CategoryID", "1");
		p.put("TypeID", "1");
		p.put("City", "Montreal");
		p.put("CountryCode", "CA");
		p.put("LANG_ID", "1");
		// Placed 0.001 degrees of latitude from the device's position so that the post counts as
		// near it.
		p.put("Latitude", String.valueOf(Device.LAT + 0.001));
		p.put("Longitude", String.valueOf(Device.LNG));
		// The US locale keeps the month abbreviation in English whatever the default locale is.
		// NewsDateTime copies the same stamp.
		p.put("DATE", new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US).format(new Date()));
		p.put("NewsDateTime", p.get("DATE"));
		posts.add(p);
		added.add(p);
		return p.get("ID");
	}

	/** An English "on this day" entry of today in the server's data. */
	private static Element addTodayEntry(String title) throws Exception {
		Document data = (Document) server("data");
		Element e = data.createElement("today");
		// The day attribute is today's day and English month abbreviation, so the entry matches
		// whatever day the test runs.
		e.setAttribute("day", new SimpleDateFormat("dd-MMM", Locale.US).format(new Date()));
		for (String[] a : new String[][] {{"year", "1701"}, {"country", "ca"}, {"nationality", ""}, {"pageId", "299"},
				{"lang", "en"}, {"title", title}, {"image", ""}, {"url", ""}})
			e.setAttribute(a[0], a[1]);
		e.setTextContent("A harbour is founded for the tests.");
		// Appended to the shared Document's root and returned so the @After method can detach it.
		data.getDocumentElement().appendChild(e);
		return e;
	}
}

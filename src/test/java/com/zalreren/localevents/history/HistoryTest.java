/*
 * Checks the History screen after the user opens an RSS article and a Nearby place. Rows must come
 * newest first, the type filter must narrow them to the article and reopen it, and Trash all must
 * empty the list. The public static helpers each perform one navigation and then poll until the
 * target list has loaded. Other tests can reuse them. home logs in a fresh account whose address
 * is made unique with nanoTime.
 */
package com.zalreren.localevents.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalreren.localevents.Device;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.nearby.NearbyActivity;
import com.zalreren.localevents.nearby.NearbySingleActivity;
import com.zalreren.localevents.news.rss.RssNewsActivity;
import com.zalreren.localevents.news.rss.RssNewsItemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Test
	public void historyListsOpenedPagesNewestFirstFiltersReopensAndTrashesAll() {
		// The name only prefixes the new account's email address.
		HomeActivity home = home("history");

		// An RSS article from its list, then a coffee place from Nearby.
		RssNewsActivity rss = rssNews(home);
		ListView articles = rss.findViewById(R.id.RSSNewsList);
		// The article's intent is built and set up, not just started, because the later History
		// checks expect the opened pages to appear there.
		articles.performItemClick(articles.getChildAt(0), 0, 0);
		Intent article = Device.nextStartedActivity(rss, RssNewsItemActivity.class);
		Robolectric.buildActivity(RssNewsItemActivity.class, article).setup();
		Device.run(1000);
		NearbyActivity nearby = coffeePlaces(home);
		ListView places = nearby.findViewById(R.id.nearbyList);
		places.performItemClick(places.getChildAt(0), 0, 0);
		// The first coffee place is handled the same way: its page is set up, not only started.
		Robolectric.buildActivity(NearbySingleActivity.class, Device.nextStartedActivity(nearby, NearbySingleActivity.class)).setup();
		Device.run(1500);

		// Menu, History: the place first, then the article.
		HistoryActivity history = fromMenu(home, R.id.layoutHistory, HistoryActivity.class);
		ListView rows = history.findViewById(R.id.lsHistory);
		assertPlaceThenArticle(rows);

		// The type filter (160) leaves the article, whose row opens it again.
		assertEquals(article.getStringExtra("key_url"), filterToTheArticle(history, rows).getStringExtra("key_url"));

		// Trash all empties the list.
		history.findViewById(R.id.layoutCircleActionMenu).performClick();
		Device.run(200);
		menu(history, "actionMenuDialog").findViewById(R.id.btnTrashAll).performClick();
		View noRecord = history.findViewById(R.id.txtNoRecord);
		// Polls for up to 10000 ms until the no-record text shows, instead of checking right after
		// the tap.
		Device.runUntil(() -> noRecord.getVisibility() == View.VISIBLE, 10000);
		assertTrue(Device.visibleTexts(history).contains("No record found"));
	}

	/** Home, logged in with a new account. */
	public static HomeActivity home(String name) {
		// Home is built from Device.start's intent, set up and made visible before the login runs
		// on it.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		Device.logIn(home, name + System.nanoTime() + "@example.com", "secret1");
		return home;
	}

	/** Home's RSS news list, loaded. */
	public static RssNewsActivity rssNews(HomeActivity home) {
		// A click only records the start, so the started intent is built into a live RSS list.
		// runUntil then polls up to 10000 ms until the list has an adapter.
		home.findViewById(R.id.btnBrowseRssNews).performClick();
		RssNewsActivity rss = Robolectric.buildActivity(RssNewsActivity.class, Device.nextStartedActivity(home, RssNewsActivity.class))
				.setup().visible().get();
		ListView articles = rss.findViewById(R.id.RSSNewsList);
		Device.runUntil(() -> articles.getAdapter() != null, 10000);
		Device.run(200);
		return rss;
	}

	/** The main menu's Nearby, then the coffee places, loaded. */
	public static NearbyActivity coffeePlaces(HomeActivity home) {
		// Nearby is reached through the main menu dialog, which is looked up by its tag after a
		// 200 ms run.
		home.findViewById(R.id.btnMainMenu).performClick();
		Device.run(200);
		menu(home, "mainMenuDialog").findViewById(R.id.btnMenuNearby).performClick();
		NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class, Device.nextStartedActivity(home, NearbyActivity.class))
				.setup().visible().get();
		Device.run(200);
		// The Nearby screen shows its own dialog, and its coffee row starts the place search that
		// fills nearbyList.
		menu(nearby, "nearbyDialog").findViewById(R.id.layoutCoffee).performClick();
		ListView places = nearby.findViewById(R.id.nearbyList);
		Device.runUntil(() -> places.getAdapter() != null, 10000);
		Device.run(200);
		return nearby;
	}

	/** A row of Home's menu opens a list screen; its list loaded. */
	public static <T extends Activity> T fromMenu(HomeActivity home, int row, Class<T> screen) {
		// The bar menu dialog is opened and the given row tapped, then the started screen is
		// built.
		home.findViewById(R.id.btnBarMenu).performClick();
		Device.run(200);
		menu(home, "menuBarDialog").findViewById(row).performClick();
		T opened = Robolectric.buildActivity(screen, Device.nextStartedActivity(home, screen)).setup().visible().get();
		Device.run(200);
		// The screen must contain a waitLayout view, or findViewById returns null here. It counts
		// as loaded once that view is GONE.
		Device.runUntil(() -> opened.findViewById(R.id.waitLayout).getVisibility() == View.GONE, 10000);
		return opened;
	}

	/** The rows show Café du Square, then the first RSS article. */
	public static void assertPlaceThenArticle(ListView rows) {
		// Exactly two rows. Index 0, the newest, is the place opened last. Index 1 is the article,
		// which also shows its type text.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Café du Square", text(rows, 0, R.id.txtSubject));
		assertEquals("Snow removal starts across downtown", text(rows, 1, R.id.txtSubject));
		assertEquals("RSS news", text(rows, 1, R.id.txtType));
	}

	/** The screen's type filter (action menu, Search, rc 160) set to RSS news; the remaining row's tap. Returns what it opens. */
	public static Intent filterToTheArticle(Activity screen, ListView rows) {
		// Action menu, then Search, which must start the type list for a result with request code
		// 160.
		screen.findViewById(R.id.layoutCircleActionMenu).performClick();
		Device.run(200);
		menu(screen, "actionMenuDialog").findViewById(R.id.btnSearch).performClick();
		IntentForResult toList = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(160, toList.requestCode);
		ListActivity types = Robolectric.buildActivity(ListActivity.class, toList.intent).setup().visible().get();
		ListView typeRows = types.findViewById(R.id.commonList);
		// Rows are made through the adapter's getView with no recycled view, so every type is
		// reachable even if off screen. The row whose name is RSS news is clicked.
		for (int i = 0; i < typeRows.getAdapter().getCount(); i++) {
			View row = typeRows.getAdapter().getView(i, null, typeRows);
			if ("RSS news".equals(((TextView) row.findViewById(R.id.txtName)).getText().toString())) row.performClick();
		}
		// The type list's result code and intent are handed back to the screen through its shadow.
		shadowOf(screen).receiveResult(toList.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		// Polls until the filtered list holds exactly one row.
		Device.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000);
		assertEquals("Snow removal starts across downtown", text(rows, 0, R.id.txtSubject));
		// Taps a fresh view of the remaining row. The intent it starts must target
		// RssNewsItemActivity.
		rows.getAdapter().getView(0, null, rows).performClick();
		Intent opened = Device.nextStartedActivity(screen);
		assertEquals(RssNewsItemActivity.class.getName(), opened.getComponent().getClassName());
		return opened;
	}

	/** The content of a dialog that the screen shows. */
	public static View menu(Activity activity, String tag) {
		// Reads the dialog window's decor view. If no fragment has the tag, findFragmentByTag
		// gives null and this throws a NullPointerException.
		return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
	}

	private static String text(ListView list, int position, int view) {
		// Builds a fresh row view at the position and reads one TextView's text from it.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(view)).getText().toString();
	}
}

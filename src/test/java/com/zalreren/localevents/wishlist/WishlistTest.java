/*
 * Drives the app under Robolectric to check the wishlist end to end. It saves an RSS article and
 * then a coffee place to the offline wishlist through each list row's action dialog. It then opens
 * the wishlist from the menu and checks the row order, the type filter and the intent the
 * remaining row starts. The save helper reads the stored wishlist count before each click and
 * waits for it to grow, so each save has finished before the next step runs.
 */
package com.zalreren.localevents.wishlist;

import static com.zalreren.localevents.history.HistoryTest.assertPlaceThenArticle;
import static com.zalreren.localevents.history.HistoryTest.coffeePlaces;
import static com.zalreren.localevents.history.HistoryTest.filterToTheArticle;
import static com.zalreren.localevents.history.HistoryTest.fromMenu;
import static com.zalreren.localevents.history.HistoryTest.home;
import static com.zalreren.localevents.history.HistoryTest.menu;
import static com.zalreren.localevents.history.HistoryTest.rssNews;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.zalreren.localevents.DB.DBOperationOfflineWishlist;
import com.zalreren.localevents.Device;
import com.zalreren.localevents.R;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.nearby.NearbyActivity;
import com.zalreren.localevents.news.rss.RssNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WishlistTest {

	@Test
	public void wishlistListsSavedItemsNewestFirstFiltersAndOpensThem() {
		HomeActivity home = home("wishlist");
		// Used only to count stored wishlist rows, so that save() can tell when each write has
		// landed.
		DBOperationOfflineWishlist saved = new DBOperationOfflineWishlist(home);

		// An RSS article, then a coffee place, saved from their lists' item actions.
		RssNewsActivity rss = rssNews(home);
		// The article is saved before the place, so the place is the newer entry and is expected
		// first in the wishlist.
		save(rss, ((ListView) rss.findViewById(R.id.RSSNewsList)).getChildAt(0), saved);
		NearbyActivity nearby = coffeePlaces(home);
		save(nearby, ((ListView) nearby.findViewById(R.id.nearbyList)).getChildAt(0), saved);

		// Menu, Wishlist: the place first, then the article; the type filter (160) leaves the article, whose row opens it.
		WishlistActivity wishlist = fromMenu(home, R.id.layoutWishlist, WishlistActivity.class);
		ListView rows = wishlist.findViewById(R.id.lsWishlist);
		assertPlaceThenArticle(rows);
		// filterToTheArticle returns the intent the article's row starts, whose key_url extra must
		// be the saved article's link.
		assertEquals("https://montreal-daily.example/2026/12/snow-removal", filterToTheArticle(wishlist, rows).getStringExtra("key_url"));
	}

	/** A list row's item actions, then add to the wishlist; waits for the saved copy. */
	private static void save(Activity list, View row, DBOperationOfflineWishlist saved) {
		// The count is taken before the click, so the wait below looks for a new row rather than
		// for any row.
		int before = saved.getOfflineWishlistCount();
		row.findViewById(R.id.imgAction).performClick();
		// Gives the UI time to show the action dialog before menu() looks it up by its tag.
		Device.run(200);
		menu(list, "itemActionDialog").findViewById(R.id.layoutWishlist).performClick();
		// The write can finish after the click returns. Polling ends once the count rises, or at
		// the 10000 limit.
		Device.runUntil(() -> saved.getOfflineWishlistCount() > before, 10000);
	}
}

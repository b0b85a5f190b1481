package com.zalreren.localevents.news.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationOfflineWishlist;
import com.zalreren.localevents.Device;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.AppError;
import com.zalreren.localevents.classes.WishlistItem;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RssNewsActivityTest {

	private Intent searchRequest;

	@Test
	public void listPagesAndARowOpensTheArticle() {
		RssNewsActivity rss = openFromHome();
		ListView list = rss.findViewById(R.id.RSSNewsList);
		// The newest of all channels' items first, one page of 20.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("Snow removal starts across downtown", subject(list, 0));

		// Scrolling near the end asks for the next page, which is appended.
		for (int i = 0; i < 12 && list.getAdapter().getCount() == 20; i++) {
			list.setSelection(i);
			Device.runUntil(() -> list.getAdapter().getCount() > 20, 300);
		}
		assertEquals(24, list.getAdapter().getCount());

		// A row's actions: share sends the item's title and link.
		list.setSelection(0);
		Device.run(200);
		list.getChildAt(0).findViewById(R.id.imgAction).performClick();
		Device.run(200);
		((ItemActionFragment) rss.getFragmentManager().findFragmentByTag("itemActionDialog")).getDialog()
				.findViewById(R.id.layoutShare).performClick();
		Intent share = Device.nextStartedActivity(rss).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Snow removal starts across downtown https://montreal-daily.example/2026/12/snow-removal",
				share.getStringExtra(Intent.EXTRA_TEXT));
		// Saving it to the wishlist keeps it on the device with its link and picture.
		list.getChildAt(0).findViewById(R.id.imgAction).performClick();
		Device.run(200);
		((ItemActionFragment) rss.getFragmentManager().findFragmentByTag("itemActionDialog")).getDialog()
				.findViewById(R.id.layoutWishlist).performClick();
		DBOperationOfflineWishlist offline = new DBOperationOfflineWishlist(rss);
		Device.runUntil(() -> offline.getOfflineWishlistCount() > 0, 10000);
		WishlistItem saved = offline.getAllOfflineWishlist().get(0);
		assertEquals("Snow removal starts across downtown", saved.getSubject());
		assertTrue(saved.getParam(), saved.getParam().startsWith("https://montreal-daily.example/2026/12/snow-removal;"));

		// The row opens the article in the item screen, which logs the view.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = Device.nextStartedActivity(rss, RssNewsItemActivity.class);
		RssNewsItemActivity item = Robolectric.buildActivity(RssNewsItemActivity.class, next).setup().get();
		Device.run(1500);
		WebView browser = item.findViewById(R.id.browser);
		assertEquals("https://montreal-daily.example/2026/12/snow-removal", shadowOf(browser).getLastLoadedUrl());
		// A video played full screen shows in the article's place.
		View video = new View(item);
		shadowOf(browser).getWebChromeClient().onShowCustomView(video, () -> { });
		assertTrue(video.getParent() != null && browser.getVisibility() == View.GONE);
		for (AppError e : new DBOperationAppError(item).getAllErrors()) {
			assertFalse(e.getERROR_PAGE(), e.getERROR_PAGE().contains("RssView"));
		}
	}

	@Test
	public void searchShowsOnlyTheMatchingItems() {
		RssNewsActivity rss = openFromHome();
		SearchRssNewsActivity search = openSearch(rss);

		// Language French, country Canada (lists from the server), then a text.
		pick(search, R.id.ddlLanguage, "French");
		pick(search, R.id.ddlCountry, "Canada");
		((EditText) search.findViewById(R.id.editSearchText)).setText("victoire");
		submit(rss, search);

		// The French item of the Paris channel that also holds the text is left out by the country.
		ListView list = rss.findViewById(R.id.RSSNewsList);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Victoire en prolongation", subject(list, 0));
		// The search can be kept as a favourite.
		assertEquals(View.VISIBLE, rss.findViewById(R.id.layoutUserFavorites).getVisibility());
	}

	@Test
	public void textWithNoMatchShowsNoRecord() {
		RssNewsActivity rss = openFromHome();
		SearchRssNewsActivity search = openSearch(rss);
		((EditText) search.findViewById(R.id.editSearchText)).setText("volcano");
		submit(rss, search);

		assertEquals(View.VISIBLE, rss.findViewById(R.id.txtNoRecord).getVisibility());
		assertEquals(View.GONE, rss.findViewById(R.id.RSSNewsList).getVisibility());
	}

	/** Home's RSS browse button, then the list's first page. */
	private static RssNewsActivity openFromHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().get();
		home.findViewById(R.id.btnBrowseRssNews).performClick();
		RssNewsActivity rss = Robolectric.buildActivity(RssNewsActivity.class, Device.nextStartedActivity(home, RssNewsActivity.class))
				.setup().visible().get();
		ListView list = rss.findViewById(R.id.RSSNewsList);
		Device.runUntil(() -> list.getAdapter() != null, 10000);
		Device.run(200);
		return rss;
	}

	/** The action menu's search (rc 200); its languages load from the server. */
	private SearchRssNewsActivity openSearch(RssNewsActivity rss) {
		rss.findViewById(R.id.btnActionMenu).performClick();
		Device.run(200);
		DialogFragment menu = (DialogFragment) rss.getFragmentManager().findFragmentByTag("actionMenuDialog");
		menu.getDialog().findViewById(R.id.btnSearch).performClick();
		searchRequest = Device.nextStartedActivity(rss, SearchRssNewsActivity.class);
		SearchRssNewsActivity search = Robolectric.buildActivity(SearchRssNewsActivity.class, searchRequest).setup().visible().get();
		Device.run(1500);
		return search;
	}

	/** Taps a picker of the search screen and the list row with the given name. */
	private static void pick(SearchRssNewsActivity search, int picker, String name) {
		search.findViewById(picker).performClick();
		Intent request = Device.nextStartedActivity(search, ListActivity.class);
		ListActivity list = Robolectric.buildActivity(ListActivity.class, request).setup().visible().get();
		ListView rows = list.findViewById(R.id.commonList);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.txtName)).getText().toString())) {
				rows.getChildAt(i).performClick();
			}
		}
		shadowOf(search).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		Device.run(200);
	}

	/** The search screen's submit, handed back to the list, which reloads. */
	private void submit(RssNewsActivity rss, SearchRssNewsActivity search) {
		search.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(rss).receiveResult(searchRequest, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		View wait = rss.findViewById(R.id.waitLayout);
		Device.runUntil(() -> wait.getVisibility() == View.GONE, 10000);
		Device.run(200);
	}

	private static String subject(ListView list, int position) {
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.txtSubject)).getText().toString();
	}
}

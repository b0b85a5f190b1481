/*
 * Tests saving a News search as a named favourite and reopening it. A search through
 * SearchNewsActivity offers the save. The addFavoriteDialog saves it under the name typed, or
 * refuses an empty name. Saved entries are checked on the server through
 * Device.server("favorites"), a list of column-name maps. Then Home is launched again, and the
 * favourite is reopened from the main menu's favourites dialog. browseNews and search are shared
 * by both tests.
 */
package com.zalreren.localevents.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalreren.localevents.DB.DBOperationUserFavoritesSearch;
import com.zalreren.localevents.Device;
import com.zalreren.localevents.Forms;
import com.zalreren.localevents.R;
import com.zalreren.localevents.home.HomeActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Test
	public void savedSearchReopensFromTheMainMenuAndComesBackAtTheNextLaunch() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		// The first test logs in before browsing, so the favourite is saved for that account.
		Device.logIn(home, "favourites@example.com", "secret1");
		NewsActivity news = browseNews(home);

		// A search for "harbour" offers to save it.
		search(news, "harbour");
		// The save offer shows only after a search has been applied to the list.
		assertEquals(View.VISIBLE, news.findViewById(R.id.layoutUserFavorites).getVisibility());

		// Saved under the name typed in the favourite dialog.
		news.findViewById(R.id.btnUserFavorite).performClick();
		Device.run(200);
		View dialog = ((DialogFragment) news.getFragmentManager().findFragmentByTag("addFavoriteDialog")).getView();
		((TextView) dialog.findViewById(R.id.editName)).setText("Harbour news");
		dialog.findViewById(R.id.layoutSubmit).performClick();
		// The save offer hides once the favourite is stored.
		Device.runUntil(() -> news.findViewById(R.id.layoutUserFavorites).getVisibility() == View.GONE, 10000);
		assertEquals(View.GONE, news.findViewById(R.id.layoutUserFavorites).getVisibility());
		// favorites() fetches the list anew each call. The last entry is the one just saved.
		Map<String, String> saved = favorites().get(favorites().size() - 1);
		assertEquals("Harbour news", saved.get("FAVORITE_NAME"));
		assertEquals("harbour", saved.get("TEXT"));
		assertEquals("2", saved.get("FK_ITEM_CATEGORY_ID"));

		// The next launch wipes the device's favourites and takes them back from the service.
		HomeActivity next = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		// After the relaunch the device holds exactly one favourite, the one taken back from the
		// service.
		assertEquals(1, new DBOperationUserFavoritesSearch(RuntimeEnvironment.getApplication()).getUserFavoritesCount());

		// Main menu, Favourites: the row reopens News with the saved search.
		next.findViewById(R.id.btnMainMenu).performClick();
		Device.run(200);
		((DialogFragment) next.getFragmentManager().findFragmentByTag("mainMenuDialog")).getView()
				.findViewById(R.id.btnMenuSearchFavorites).performClick();
		Device.run(200);
		ListView rows = ((DialogFragment) next.getFragmentManager().findFragmentByTag("favoritesDialog")).getView()
				.findViewById(R.id.favoritesList);
		// The saved favourite's row is read at adapter position 1.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("Harbour news", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		// The click passes the row, its position and the adapter's id, as a real tap on the row
		// would.
		rows.performItemClick(row, 1, rows.getItemIdAtPosition(1));
		Intent reopened = shadowOf(next).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), reopened.getComponent().getClassName());
		// The reopened News screen gets the server's ID of the favourite as favorite_info.
		assertEquals(saved.get("ID"), reopened.getStringExtra("favorite_info"));
		NewsActivity favourite = Robolectric.buildActivity(NewsActivity.class, reopened).setup().visible().get();
		Device.run(500);
		SearchNewsActivity searchAgain = Robolectric.buildActivity(SearchNewsActivity.class,
				Forms.clickInDialog(favourite, R.id.btnActionMenu, "actionMenuDialog", R.id.btnSearch, null)).setup().get();
		// The search screen opened from the reopened list is prefilled with the saved text.
		assertEquals("harbour", ((TextView) searchAgain.findViewById(R.id.editSearchText)).getText().toString());
	}

	@Test
	public void favouriteWithoutANameIsRefused() throws Exception {
		// No login here. The refusal comes from the name check alone.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		NewsActivity news = browseNews(home);
		search(news, "market");
		// The count is taken before the attempt, so the check below proves nothing was added.
		int before = favorites().size();

		news.findViewById(R.id.btnUserFavorite).performClick();
		Device.run(200);
		View dialog = ((DialogFragment) news.getFragmentManager().findFragmentByTag("addFavoriteDialog")).getView();
		((TextView) dialog.findViewById(R.id.editName)).setText("  ");
		dialog.findViewById(R.id.layoutSubmit).performClick();
		Device.run(500);
		// The dialog shows the error, keeps the server's list unchanged and stays open.
		assertEquals("Please enter a name.", ((TextView) dialog.findViewById(R.id.txtError)).getText().toString());
		assertEquals(before, favorites().size());
		assertTrue(dialog.isShown());
	}

	/** Searches the list for a text through its Search screen. */
	private static void search(NewsActivity news, String text) {
		// A null class is passed, and only the started intent is used.
		Intent searchIntent = Forms.clickInDialog(news, R.id.btnActionMenu, "actionMenuDialog", R.id.btnSearch, null);
		SearchNewsActivity search = Robolectric.buildActivity(SearchNewsActivity.class, searchIntent).setup().get();
		((TextView) search.findViewById(R.id.editSearchText)).setText(text);
		search.findViewById(R.id.layoutCircleSubmit).performClick();
		// Handing the result back applies the search to the list. The 500 ms run lets the list
		// reload.
		shadowOf(news).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Device.run(500);
	}

	private static NewsActivity browseNews(HomeActivity home) {
		home.findViewById(R.id.btnBrowseNews).performClick();
		Intent intent = Device.nextStartedActivity(home, NewsActivity.class);
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().visible().get();
		// Gives the News list 1.5 s to load before a test works on it.
		Device.run(1500);
		return news;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> favorites() throws Exception {
		// The server's store is returned untyped and cast to rows of column names to values.
		return (List<Map<String, String>>) Device.server("favorites");
	}
}

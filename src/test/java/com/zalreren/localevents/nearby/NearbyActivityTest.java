/*
 * Tests the Nearby places screens: opening them from Home's main menu, choosing a place type or a
 * keyword, paging the results, a place's details and website, and saving a place to the offline
 * wishlist. Dialogs are found by their fragment tags and their rows clicked. Started activities
 * are built by hand from Device.nextStartedActivity. List rows are read through the adapter's
 * getView, so rows off screen can be checked as well as those shown.
 */
package com.zalreren.localevents.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.DB.DBOperationOfflineWishlist;
import com.zalreren.localevents.Device;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.AppError;
import com.zalreren.localevents.classes.WishlistItem;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.general.WebsiteActivity;
import com.zalreren.localevents.home.HomeActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NearbyActivityTest {

	@Test
	public void keywordPagesATypeListsPlacesAndAPlaceShowsItsDetails() throws Exception {
		// The screen opens with no place type, so the types dialog shows first.
		NearbyActivity nearby = openFromMainMenu();

		// A keyword: the places around the device, nearest first, 20 to a page.
		chooseInMenu(nearby, R.id.layoutSearch);
		search(nearby, "Montréal");
		ListView list = nearby.findViewById(R.id.nearbyList);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("Café du Square", text(list, 0, R.id.txtName));
		// Scrolling to the end follows the page token.
		for (int i = 0; i < 20 && list.getAdapter().getCount() == 20; i++) {
			list.setSelection(i);
			Device.runUntil(() -> list.getAdapter().getCount() > 20, 300);
		}
		assertEquals(24, list.getAdapter().getCount());

		// A place type from the action menu's Nearby.
		nearby.findViewById(R.id.btnActionMenu).performClick();
		Device.run(200);
		((DialogFragment) nearby.getFragmentManager().findFragmentByTag("actionMenuDialog")).getDialog()
				.findViewById(R.id.btnNearby).performClick();
		// The action menu's Nearby shows the types dialog again, and a coffee type is picked from
		// it.
		chooseInMenu(nearby, R.id.layoutCoffee);
		Device.runUntil(() -> list.getAdapter() != null, 10000);
		Device.run(200);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Café du Square", text(list, 0, R.id.txtName));
		// The distance has the form of digits followed by " m".
		assertTrue(text(list, 0, R.id.txtDistance), text(list, 0, R.id.txtDistance).matches("\\d+ m"));

		// The place: details, then the reviews; the website opens in the app's browser.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The row click starts the place's screen, which is built here from that intent.
		NearbySingleActivity place = Robolectric.buildActivity(NearbySingleActivity.class, Device.nextStartedActivity(nearby, NearbySingleActivity.class))
				.setup().visible().get();
		ListView details = place.findViewById(R.id.placeComments);
		// The details list gets an adapter once loading ends. Row 0 holds the place's details and
		// row 1 its first review.
		Device.runUntil(() -> details.getAdapter() != null, 10000);
		Device.run(1000);
		assertEquals("Café du Square", ((TextView) place.findViewById(R.id.txtName)).getText().toString());
		assertEquals("1010 Rue Sainte-Catherine Ouest, Montréal", text(details, 0, R.id.txtAddress));
		assertEquals("+1 514-555-0101", text(details, 0, R.id.txtPhone));
		assertEquals("4.4", text(details, 0, R.id.txtRating));
		assertTrue(text(details, 0, R.id.txtWorkingHour).startsWith("Monday: 7:00 AM – 7:00 PM"));
		assertEquals("Julie M.", text(details, 1, R.id.txtAuthor));
		assertEquals("Good espresso and quiet in the morning.", text(details, 1, R.id.txtComment));
		// The website link opens in the app's browser with the URL in key_url, not in an outside
		// browser.
		details.getChildAt(0).findViewById(R.id.txtWebsite).performClick();
		Intent website = Device.nextStartedActivity(place, WebsiteActivity.class);
		assertEquals("https://cafe-du-square.example", website.getStringExtra("key_url"));
		// The app's browser loads it and logs the view (logURLView).
		ActivityController<WebsiteActivity> shown = Robolectric.buildActivity(WebsiteActivity.class, website).setup();
		WebsiteActivity browser = shown.get();
		WebView page = browser.findViewById(R.id.browser);
		assertEquals("https://cafe-du-square.example", shadowOf(page).getLastLoadedUrl());
		// Left and come back to, it loads the page again; a video played full screen shows in its place.
		shown.pause().stop().restart().start().resume();
		assertEquals("https://cafe-du-square.example", shadowOf(page).getLastLoadedUrl());
		// A plain View and an empty callback stand in for a full-screen video. The WebView is
		// hidden while it shows.
		View video = new View(browser);
		shadowOf(page).getWebChromeClient().onShowCustomView(video, () -> { });
		assertTrue(video.getParent() != null && page.getVisibility() == View.GONE);
		@SuppressWarnings("unchecked")
		List<Map<String, String>> views = (List<Map<String, String>>) Device.server("views");
		// Waits for the server's list of views to end with this URL, then checks that it was
		// logged with the url kind.
		Device.runUntil(() -> views.size() > 0 && "https://cafe-du-square.example".equals(views.get(views.size() - 1).get("pUrl")), 10000);
		assertEquals("url", views.get(views.size() - 1).get("KIND"));
		// The list pages and the place view were logged.
		for (AppError e : new DBOperationAppError(place).getAllErrors()) {
			assertFalse(e.getERROR_PAGE(), e.getERROR_PAGE().startsWith("Nearby"));
		}
	}

	@Test
	public void keywordWithNoMatchShowsNoRecord() {
		NearbyActivity nearby = openFromMainMenu();
		chooseInMenu(nearby, R.id.layoutSearch);
		search(nearby, "volcano");

		// With no match, the no-record text replaces the list.
		assertEquals(View.VISIBLE, nearby.findViewById(R.id.txtNoRecord).getVisibility());
		assertEquals(View.GONE, nearby.findViewById(R.id.nearbyList).getVisibility());
	}

	@Test
	public void aPlaceSavedToTheWishlistIsKeptWithItsDetails() {
		NearbyActivity nearby = openFromMainMenu();
		chooseInMenu(nearby, R.id.layoutCoffee);
		ListView list = nearby.findViewById(R.id.nearbyList);
		Device.runUntil(() -> list.getAdapter() != null, 10000);
		Device.run(200);
		// The row's action icon opens the item action dialog, which is found by its tag.
		list.getChildAt(0).findViewById(R.id.imgAction).performClick();
		Device.run(200);
		Dialog actions = ((ItemActionFragment) nearby.getFragmentManager().findFragmentByTag("itemActionDialog")).getDialog();
		// A place takes no comment, report or share.
		assertFalse(actions.findViewById(R.id.layoutComment).isShown() || actions.findViewById(R.id.layoutReport).isShown()
				|| actions.findViewById(R.id.layoutShare).isShown());
		actions.findViewById(R.id.layoutWishlist).performClick();

		// Kept offline with the body built from the place's details.
		DBOperationOfflineWishlist offline = new DBOperationOfflineWishlist(nearby);
		// The wishlist entry is written later, so the test waits until the offline table has a
		// row.
		Device.runUntil(() -> offline.getOfflineWishlistCount() > 0, 10000);
		WishlistItem saved = offline.getAllOfflineWishlist().get(0);
		assertEquals("Café du Square", saved.getSubject());
		// The saved body must carry the place's phone and website. The body is the failure
		// message.
		assertTrue(saved.getBody(), saved.getBody().contains("+1 514-555-0101") && saved.getBody().contains("cafe-du-square.example"));
	}

	/** Home's main menu, its Nearby row; with no place type, the screen offers the types. */
	private static NearbyActivity openFromMainMenu() {
		// Home is built without visible() here, since only its menu button is clicked.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().get();
		home.findViewById(R.id.btnMainMenu).performClick();
		Device.run(200);
		((DialogFragment) home.getFragmentManager().findFragmentByTag("mainMenuDialog")).getDialog()
				.findViewById(R.id.btnMenuNearby).performClick();
		NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class, Device.nextStartedActivity(home, NearbyActivity.class))
				.setup().visible().get();
		Device.run(200);
		return nearby;
	}

	/** A row of the place types dialog (NearbyFragment). */
	private static void chooseInMenu(NearbyActivity nearby, int row) {
		// Runs before the dialog is looked up and after the row is clicked, so the fragment is
		// shown and the click has had its effect.
		Device.run(200);
		((DialogFragment) nearby.getFragmentManager().findFragmentByTag("nearbyDialog")).getDialog()
				.findViewById(row).performClick();
		Device.run(200);
	}

	/** Types the keyword and presses the keyboard's search. */
	private static void search(NearbyActivity nearby, String keyword) {
		EditText box = nearby.findViewById(R.id.txtSearch);
		box.setText(keyword);
		// The keyboard's search action starts the search, just as a Search key press would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		View wait = nearby.findViewById(R.id.waitLayout);
		// The first short run lets the wait layout appear. Without it the GONE check could pass
		// before the search had even started.
		Device.run(200);
		Device.runUntil(() -> wait.getVisibility() == View.GONE, 10000);
		Device.run(200);
	}

	private static String text(ListView list, int position, int id) {
		// A null convertView makes getView build a fresh row, so any position can be read, not
		// only those on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}

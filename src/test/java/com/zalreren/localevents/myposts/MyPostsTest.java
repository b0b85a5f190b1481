/*
 * Drives the app's post screens end to end under Robolectric. Each test logs a fresh account into
 * Home, posts through an Add form and its confirm screen, then works on My posts or Pending posts.
 * The helpers run in a fixed order: loggedIn returns Home, newsForm or eventForm (through form)
 * opens and fills an Add screen, send submits it through Forms.send, and openMyPosts walks the
 * menu dialogs to the list. tap shows a row's buttons before one is clicked. Each started activity
 * is built by hand from the intent its click started, and results are handed back with
 * receiveResult.
 */
package com.zalreren.localevents.myposts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalreren.localevents.Device;
import com.zalreren.localevents.Forms;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.errors.ErrorHandlingActivity;
import com.zalreren.localevents.events.AddEventActivity;
import com.zalreren.localevents.events.AddEventConfirmActivity;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.housing.AddHousingActivity;
import com.zalreren.localevents.housing.AddHousingConfirmActivity;
import com.zalreren.localevents.housing.HousingTest;
import com.zalreren.localevents.login.AccountTest;
import com.zalreren.localevents.news.AddNewsActivity;
import com.zalreren.localevents.news.AddNewsConfirmActivity;
import com.zalreren.localevents.news.NewsSingleActivity;
import com.zalreren.localevents.pendings.PendingPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Menu, My account, My posts: the user's posts, their filter, page and copy; Menu, Pending posts: the resend. */
@RunWith(RobolectricTestRunner.class)
public class MyPostsTest {

	@Test
	public void myPostsListsTheUsersPostsFiltersThemAndOpensOne() {
		// A new account per test keeps My posts empty at the start, so the row counts below count
		// only this test's posts.
		HomeActivity home = loggedIn("mia");
		// The nanoTime suffix makes each subject unique, so a row shows only this run's post.
		String news = "Bake sale " + System.nanoTime(), event = "Jazz night " + System.nanoTime();
		// The news is sent before the event, so the event is the newer post and should sit in row
		// 0.
		send(home, newsForm(home, news), AddNewsConfirmActivity.class, news);
		send(home, eventForm(home, event), AddEventConfirmActivity.class, event);

		// Newest first.
		MyPostsActivity myPosts = openMyPosts(home);
		ListView list = (ListView) myPosts.findViewById(R.id.lsPosts);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(AccountTest.shows(list.getChildAt(0), event));
		assertTrue(AccountTest.shows(list.getChildAt(1), news));

		// The action menu's search, with the News category.
		Intent searchIntent = Forms.clickInDialog(myPosts, R.id.layoutCircleActionMenu, "actionMenuDialog", R.id.btnSearch,
				SearchMyPostsActivity.class);
		// The search screen is built from the intent that the menu click started, and its result
		// is handed back by hand further down.
		SearchMyPostsActivity search = Robolectric.buildActivity(SearchMyPostsActivity.class, searchIntent).setup().visible().get();
		// Index 4 of the category picker gives the News header, as the next assertion checks.
		Forms.pick(search, R.id.btnSearchPostCategory, 4);
		assertEquals(search.getString(R.string.newsHeader), ((TextView) search.findViewById(R.id.btnSearchPostCategory)).getText().toString());
		search.findViewById(R.id.layoutCircleSubmit).performClick();
		// receiveResult hands the search screen's code and intent to My posts as if the screen had
		// closed, and that starts the filtered reload.
		shadowOf(myPosts).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// Waits for the filtered list to drop to the one news row, then runs 200 ms more before
		// reading the first child.
		Device.runUntil(() -> list.getAdapter().getCount() == 1, 10000);
		Device.run(200);
		assertTrue(AccountTest.shows(list.getChildAt(0), news));

		// A tap shows the row's actions; View opens the post's page.
		tap(list.getChildAt(0));
		// The View button is reached through the row's actions, which the tap above has shown.
		list.getChildAt(0).findViewById(R.id.btnViewPost).performClick();
		Intent pageIntent = Device.nextStartedActivity(myPosts, NewsSingleActivity.class);
		NewsSingleActivity page = Robolectric.buildActivity(NewsSingleActivity.class, pageIntent).setup().visible().get();
		// The post's page fills in after it starts, so the test waits for the subject to appear
		// among its visible texts.
		Device.runUntil(() -> Device.visibleTexts(page).contains(news), 10000);
		assertTrue(Device.visibleTexts(page).contains(news));

		// With the status Deleted nothing matches: the rows go and the no-record text shows.
		searchIntent = Forms.clickInDialog(myPosts, R.id.layoutCircleActionMenu, "actionMenuDialog", R.id.btnSearch,
				SearchMyPostsActivity.class);
		search = Robolectric.buildActivity(SearchMyPostsActivity.class, searchIntent).setup().visible().get();
		// None of this test's posts was deleted, so this filter must leave zero rows.
		Forms.pick(search, R.id.btnPostStatus, 3);
		search.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(myPosts).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Device.runUntil(() -> myPosts.findViewById(R.id.txtNoRecord).isShown(), 10000);
		assertTrue(myPosts.findViewById(R.id.txtNoRecord).isShown());
		// The list is hidden, not just emptied, while the no-record text shows.
		assertFalse(list.isShown());
	}

	@Test
	public void aRepostedHousingOfferIsPostedAgain() {
		HomeActivity home = loggedIn("noor");
		String offer = "Loft on Rue Peel " + System.nanoTime();
		home.findViewById(R.id.btnAddHousing).performClick();
		// HousingTest.send fills the housing form with the subject, "3" and "1450" and submits it.
		HousingTest.send(home, Device.nextStartedActivity(home, AddHousingActivity.class), offer, "3", "1450");
		MyPostsActivity myPosts = openMyPosts(home);
		ListView list = (ListView) myPosts.findViewById(R.id.lsPosts);

		// repost returns only after the server's copy has filled the subject, so the field reads
		// below see copied values.
		AddHousingActivity copy = repost(myPosts, list, AddHousingActivity.class, R.id.editHousingSubject);
		assertEquals(offer, text(copy, R.id.editHousingSubject));
		assertEquals("3", text(copy, R.id.editBedrooms));
		assertEquals("CAD", text(copy, R.id.editCurrency));
		// My posts is the parent here, so the confirm screen's result goes back to the list.
		// RESULT_OK means the repost was accepted.
		assertEquals(Activity.RESULT_OK, send(myPosts, copy, AddHousingConfirmActivity.class, offer));
		// Two rows are expected: the original offer and its repost, both with the same subject.
		Device.runUntil(() -> list.getAdapter().getCount() == 2, 10000);
		Device.run(200);
		assertTrue(AccountTest.shows(list.getChildAt(0), offer));
		assertTrue(AccountTest.shows(list.getChildAt(1), offer));
	}

	@Test
	public void aRepostPastTheCopyNumberShowsTheLimit() {
		String event = "Chess club " + System.nanoTime();
		HomeActivity home = loggedIn("omar");
		send(home, eventForm(home, event), AddEventConfirmActivity.class, event);
		MyPostsActivity myPosts = openMyPosts(home);
		ListView list = (ListView) myPosts.findViewById(R.id.lsPosts);

		// data.xml's CopyNumber is 3.
		for (int i = 0; i < 3; i++) {
			// Each copy's form is closed without sending. The three copy requests alone are enough
			// for the fourth to be refused below.
			repost(myPosts, list, AddEventActivity.class, R.id.editEventSubject).finish();
		}
		tap(list.getChildAt(0));
		list.getChildAt(0).findViewById(R.id.btnCopyPost).performClick();
		// The fourth copy's form is built. Instead of filling in, it starts the error screen.
		AddEventActivity fourth = Robolectric.buildActivity(AddEventActivity.class,
				Device.nextStartedActivity(myPosts, AddEventActivity.class)).setup().visible().get();
		Intent error = Device.nextStartedActivity(fourth, ErrorHandlingActivity.class);
		// The error screen gets the reason as the key_error_code extra, which holds the enum
		// constant's name.
		assertEquals(Helper.ErrorCodes.ZALREREN_MAX_COPY_REACHED.toString(), error.getStringExtra("key_error_code"));
		ErrorHandlingActivity screen = Robolectric.buildActivity(ErrorHandlingActivity.class, error).setup().visible().get();
		assertTrue(Device.visibleTexts(screen).contains(screen.getString(R.string.error_max_copy)));
		// The refused copy leaves the form's subject empty.
		assertEquals("", text(fourth, R.id.editEventSubject));
	}

	@Test
	public void aNewsPostWhoseSendFailedIsResentFromPendingPosts() throws Exception {
		HomeActivity home = loggedIn("pia");
		String news = "Lost cat " + System.nanoTime();
		Activity form = newsForm(home, news);
		// Sending fails while the device is unreachable, so the confirm screen returns
		// RESULT_CANCELED and the post is kept as pending.
		Device.reachable(false);
		try {
			assertEquals(Activity.RESULT_CANCELED, send(home, form, AddNewsConfirmActivity.class, news));
		} finally {
			// Reachability is restored in finally, so a failed assertion cannot leave later steps
			// or tests offline.
			Device.reachable(true);
		}

		home.findViewById(R.id.btnBarMenu).performClick();
		// The menu's Pending posts row is there only because of the failed send.
		AccountTest.dialog(home, "menuBarDialog").findViewById(R.id.layoutPendings).performClick();
		PendingPostActivity pending = Robolectric.buildActivity(PendingPostActivity.class,
				Device.nextStartedActivity(home, PendingPostActivity.class)).setup().visible().get();
		ListView rows = (ListView) pending.findViewById(R.id.pendingPostList);
		// The pending list is read after a short run. Exactly one row is expected: the failed
		// news.
		Device.run(200);
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(AccountTest.shows(rows.getChildAt(0), news));

		// A tap shows the row's Send, which opens the form filled from the row.
		tap(rows.getChildAt(0));
		rows.getChildAt(0).findViewById(R.id.btnResend).performClick();
		Intent resendIntent = Device.nextStartedActivity(pending, AddNewsActivity.class);
		AddNewsActivity resend = Robolectric.buildActivity(AddNewsActivity.class, resendIntent).setup().visible().get();
		// Gives the resend form a second to fill its fields from the pending row.
		Device.run(1000);
		assertEquals(news, text(resend, R.id.editNewsSubject));
		// Pending posts is the parent, so it receives the confirm screen's result and reloads.
		assertEquals(Activity.RESULT_OK, send(pending, resend, AddNewsConfirmActivity.class, news));
		Device.run(500);
		// Once its only row is sent, Pending posts shows the no-record text.
		assertEquals(View.VISIBLE, pending.findViewById(R.id.txtPendingPostNoRecord).getVisibility());

		// The menu has no Pending posts row any more, and the server has the post.
		home.findViewById(R.id.btnBarMenu).performClick();
		// The menu hides the Pending posts row once nothing is pending.
		assertEquals(View.GONE, AccountTest.dialog(home, "menuBarDialog").findViewById(R.id.layoutPendings).getVisibility());
		// My posts shows the resent post as the account's only row.
		ListView mine = (ListView) openMyPosts(home).findViewById(R.id.lsPosts);
		assertEquals(1, mine.getAdapter().getCount());
		assertTrue(AccountTest.shows(mine.getChildAt(0), news));
	}

	/** Home after a person logged in with a new account. */
	private static HomeActivity loggedIn(String name) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		Device.run(500);
		// The nanoTime in the address gives each test a new account. The password is the same for
		// all.
		Device.logIn(home, name + System.nanoTime() + "@example.com", "secret1");
		return home;
	}

	/** Home's Add news, typed. */
	private static AddNewsActivity newsForm(HomeActivity home, String subject) {
		// The news form gets a subject and a body, then the first category.
		return form(home, R.id.btnAddNews, AddNewsActivity.class, R.id.ddlNewsCategory, R.id.editNewsSubject, subject,
				R.id.editNewsBody, "Seen near the park.");
	}

	/** Home's Add event, typed: today, a phone number. */
	private static AddEventActivity eventForm(HomeActivity home, String subject) {
		// The event form also gets a phone number, which makes three id and text pairs.
		return form(home, R.id.btnAddEvents, AddEventActivity.class, R.id.ddlEventCategory, R.id.editEventSubject, subject,
				R.id.editEventBody, "Every Thursday from eight.", R.id.editEventTel, "514-555-0142");
	}

	/** The form of one of Home's Add buttons: the fields typed (id, text pairs), the first category picked. */
	private static <T extends Activity> T form(HomeActivity home, int button, Class<T> screen, int category, Object... fieldsAndTexts) {
		// Home's Add button starts the form, which is then built from the started intent and given
		// a second to load.
		home.findViewById(button).performClick();
		T form = Robolectric.buildActivity(screen, Device.nextStartedActivity(home, screen)).setup().visible().get();
		Device.run(1000);
		// fieldsAndTexts alternates a view id and its text. newsForm passes four items, which
		// makes two Forms.type calls. An odd count would overrun the array at i + 1, and a swapped
		// pair would fail the casts.
		for (int i = 0; i < fieldsAndTexts.length; i += 2) {
			Forms.type(form, (Integer) fieldsAndTexts[i], (String) fieldsAndTexts[i + 1]);
		}
		// The category is picked after typing, always at index 1.
		Forms.pick(form, category, 1);
		return form;
	}

	/** Next on the form and Submit on its confirm screen (Forms.send); returns the confirm screen's result. */
	private static int send(Activity parent, Activity form, Class<? extends Activity> confirmScreen, String subject) {
		// The form's own intent is passed as the request, so Forms.send can hand the confirm
		// screen's result back to the parent.
		return Forms.send(parent, form.getIntent(), form, confirmScreen, subject);
	}

	/** Menu, My account, My posts, loaded. */
	private static MyPostsActivity openMyPosts(HomeActivity home) {
		// Three clicks in order: the bar menu, its My account row, then that dialog's My posts
		// row. Each dialog is found by its fragment tag.
		home.findViewById(R.id.btnBarMenu).performClick();
		AccountTest.dialog(home, "menuBarDialog").findViewById(R.id.layoutMyAccount).performClick();
		AccountTest.dialog(home, "myAccountMenuDialog").findViewById(R.id.layoutMyPosts).performClick();
		MyPostsActivity myPosts = Robolectric.buildActivity(MyPostsActivity.class,
				Device.nextStartedActivity(home, MyPostsActivity.class)).setup().visible().get();
		ListView list = (ListView) myPosts.findViewById(R.id.lsPosts);
		// The list has no adapter until its first load ends, so the test waits for one, then runs
		// 200 ms before rows are read.
		Device.runUntil(() -> list.getAdapter() != null, 10000);
		Device.run(200);
		return myPosts;
	}

	/** The first row's Repost: the category's form, once the server's copy has filled its subject. */
	private static <T extends Activity> T repost(MyPostsActivity myPosts, ListView list, Class<T> screen, int subject) {
		// Tap and Copy use the first row, which is the newest post.
		tap(list.getChildAt(0));
		list.getChildAt(0).findViewById(R.id.btnCopyPost).performClick();
		T form = Robolectric.buildActivity(screen, Device.nextStartedActivity(myPosts, screen)).setup().visible().get();
		// An empty subject means the server's copy has not arrived yet. The form is returned still
		// open, for the caller to send or finish.
		Device.runUntil(() -> text(form, subject).length() > 0, 10000);
		return form;
	}

	/** A finger's tap in the middle of the view. */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// Down and up happen at the same point, with the up 50 ms later, so the view sees a short
		// tap.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		// Runs 300 ms after the tap before callers look up the row's buttons.
		Device.run(300);
	}

	private static String text(Activity activity, int id) {
		// Reads a field's text. The view at the id must be a TextView, or the cast throws.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

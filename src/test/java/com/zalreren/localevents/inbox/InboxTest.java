/*
 * Exercises messaging between two users of one app instance: a poster who posts an ad and a buyer
 * who writes to them from the ad's page. phoneOf switches users by deleting the stored user,
 * resetting MyApplication and logging in again from a fresh Home, so the order of calls decides
 * who is acting. Each screen started by a click is built from its recorded intent, and results are
 * returned with receiveResult. Loading is awaited by polling until the screen's waitLayout is
 * GONE. The tests check sending, the Home badge count, the inbox list, marking rows unread, the
 * category search, marking conversations read and bulk delete.
 */
package com.zalreren.localevents.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.Device;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.advertises.AdsTest;
import com.zalreren.localevents.advertises.AdvertiseSingleActivity;
import com.zalreren.localevents.advertises.AdvertisesActivity;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.inbox.message.InboxMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own pair of
	 * accounts. Messages from another test do not change the badge count.
	 */
	private final String poster = "poster" + System.nanoTime() + "@example.com", buyer = "buyer" + System.nanoTime() + "@example.com";

	@Test
	public void buyerMessagesTheAdPosterWhoReadsAndAnswers() {
		String subject = "Canoe for sale " + System.nanoTime();
		postAd(subject);

		// The buyer's message; a blank one is not sent.
		InboxMessageActivity chat = messageFromAdPage(buyer);
		ListView messages = chat.findViewById(R.id.messagesList);
		assertEquals(subject, ((TextView) chat.findViewById(R.id.subject)).getText().toString());
		send(chat, "   ");
		// The blank message leaves the list with no adapter at all, which shows that nothing was
		// sent or loaded.
		assertNull(messages.getAdapter());
		send(chat, "Is the canoe still available?");
		// The newest message is the adapter's last row, at getCount() - 1.
		assertEquals("Is the canoe still available?", text(messages, messages.getAdapter().getCount() - 1, R.id.txtMessage));

		// The poster: the badge counts the message; the inbox row opens the conversation, where the poster answers.
		HomeActivity home = phoneOf(poster);
		assertEquals(View.VISIBLE, home.findViewById(R.id.layoutInboxPendingCount).getVisibility());
		assertEquals("1", ((TextView) home.findViewById(R.id.txtInboxPendingCount)).getText().toString());
		InboxActivity inbox = openInbox(home);
		ListView rows = inbox.findViewById(R.id.inboxList);
		assertEquals(subject, text(rows, 0, R.id.txtSubject));
		// The click goes to a row view freshly made by the adapter, not one attached to the list.
		// It therefore depends on the row's own click listener.
		rows.getAdapter().getView(0, null, rows).performClick();
		InboxMessageActivity conversation = Robolectric.buildActivity(InboxMessageActivity.class,
				Device.nextStartedActivity(inbox, InboxMessageActivity.class)).setup().visible().get();
		ListView thread = conversation.findViewById(R.id.messagesList);
		// The conversation loads asynchronously. Reading the adapter before it is set would throw.
		Device.runUntil(() -> thread.getAdapter() != null, 10000);
		assertEquals("Is the canoe still available?", text(thread, thread.getAdapter().getCount() - 1, R.id.txtMessage));
		assertEquals("Tester", text(thread, thread.getAdapter().getCount() - 1, R.id.txtSenderInfo));
		send(conversation, "Yes, come and see it.");
		assertEquals("Yes, come and see it.", text(thread, thread.getAdapter().getCount() - 1, R.id.txtMessage));
		// After the answer, the thread holds three rows.
		assertEquals(3, thread.getAdapter().getCount());
	}

	@Test
	public void inboxMarksUnreadFiltersDeletesAndItsBadgeFallsOnceRead() {
		String subject = "Tent for four " + System.nanoTime();
		postAd(subject);
		send(messageFromAdPage(buyer), "Does the tent have a rain fly?");

		// The unread conversation is marked; the category filter (200) leaves it out or keeps it.
		HomeActivity home = phoneOf(poster);
		InboxActivity inbox = openInbox(home);
		ListView rows = inbox.findViewById(R.id.inboxList);
		assertEquals("Does the tent have a rain fly?", text(rows, 0, R.id.txtMessage));
		// An unread conversation's message text is drawn in bold.
		assertEquals(Typeface.BOLD, ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtMessage)).getTypeface().getStyle());
		// Jobs does not match the ad's category, so the list empties. Buy and sell brings the row
		// back.
		search(inbox, "Jobs");
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.txtInboxNoRecord).getVisibility());
		search(inbox, "Buy and sell");
		assertEquals(subject, text(rows, 0, R.id.txtSubject));

		// Once the conversation is read, Home's badge falls on the way back.
		assertEquals(View.VISIBLE, home.findViewById(R.id.layoutInboxPendingCount).getVisibility());
		// Opening the conversation is what marks it read. The activity only needs setup, not
		// visible.
		rows.getAdapter().getView(0, null, rows).performClick();
		Robolectric.buildActivity(InboxMessageActivity.class, Device.nextStartedActivity(inbox, InboxMessageActivity.class)).setup();
		Device.run(1500);
		inbox.findViewById(R.id.layoutCircleClose).performClick();
		// Closing the inbox and returning its result to Home makes Home refresh the badge. The
		// badge is then polled until GONE.
		shadowOf(home).receiveResult(inbox.getIntent(), shadowOf(inbox).getResultCode(), shadowOf(inbox).getResultIntent());
		View badge = home.findViewById(R.id.layoutInboxPendingCount);
		Device.runUntil(() -> badge.getVisibility() == View.GONE, 10000);
		assertEquals(View.GONE, badge.getVisibility());

		// The bulk delete removes the checked row.
		inbox = openInbox(home);
		ListView left = inbox.findViewById(R.id.inboxList);
		// Delete mode is turned on, the first row's checkbox is ticked, and delete removes it. The
		// list then shows the no-record view.
		inbox.findViewById(R.id.switchDeleteAll).performClick();
		left.getAdapter().getView(0, null, left).findViewById(R.id.chkDelete).performClick();
		inbox.findViewById(R.id.btnDeleteAll).performClick();
		View noRecord = inbox.findViewById(R.id.txtInboxNoRecord);
		Device.runUntil(() -> noRecord.getVisibility() == View.VISIBLE, 10000);
		assertEquals(View.VISIBLE, noRecord.getVisibility());

		// On the empty inbox, delete mode, its select-all and delete leave the no-record view.
		inbox.findViewById(R.id.switchDeleteAll).performClick();
		inbox.findViewById(R.id.switchDeleteAll).performClick();
		inbox.findViewById(R.id.radioDeleteAll).performClick();
		inbox.findViewById(R.id.btnDeleteAll).performClick();
		assertEquals(View.VISIBLE, noRecord.getVisibility());
	}

	/** Posts an ad from the Ads list as the poster, whose own ad offers no message entry. */
	private void postAd(String subject) {
		// The poster logs in on a fresh Home before posting, so the ad belongs to them.
		Device.logIn(Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().get(), poster, "secret1");
		AdvertisesActivity ads = AdsTest.openAds();
		AdsTest.postAd(ads, subject, 1, 1);
		AdvertiseSingleActivity page = AdsTest.openFirstPost(ads, R.id.adsList, AdvertiseSingleActivity.class);
		// Checks that the poster's own ad page offers no message entry.
		assertEquals(View.GONE, itemAction(page, R.id.layoutInboxMessage).getVisibility());
	}

	/** On another phone, the user opens the newest ad's page and its actions' message entry. */
	private static InboxMessageActivity messageFromAdPage(String email) {
		// Switches to the given user. The first row of the ads list is the newest ad, which is the
		// one just posted.
		phoneOf(email);
		AdvertisesActivity ads = AdsTest.openAds();
		AdvertiseSingleActivity page = AdsTest.openFirstPost(ads, R.id.adsList, AdvertiseSingleActivity.class);
		itemAction(page, R.id.layoutInboxMessage).performClick();
		InboxMessageActivity chat = Robolectric.buildActivity(InboxMessageActivity.class,
				Device.nextStartedActivity(page, InboxMessageActivity.class)).setup().visible().get();
		View wait = chat.findViewById(R.id.waitLayout);
		Device.runUntil(() -> wait.getVisibility() == View.GONE, 10000);
		return chat;
	}

	/** A row of the page's item actions (ItemActionFragment). */
	private static View itemAction(Activity page, int row) {
		// Opens the item-action dialog. The row is looked up in the dialog of the fragment tagged
		// "itemActionDialog".
		page.findViewById(R.id.layoutCircleAction).performClick();
		Device.run(200);
		return ((DialogFragment) page.getFragmentManager().findFragmentByTag("itemActionDialog")).getDialog().findViewById(row);
	}

	/** The inbox's search (200): the item category of this name. */
	private static void search(InboxActivity inbox, String category) {
		inbox.findViewById(R.id.layoutCircleActionMenu).performClick();
		Device.run(200);
		((DialogFragment) inbox.getFragmentManager().findFragmentByTag("actionMenuDialog")).getDialog().findViewById(R.id.btnSearch).performClick();
		IntentForResult toSearch = shadowOf(inbox).getNextStartedActivityForResult();
		// The inbox opens its search with request code 200.
		assertEquals(200, toSearch.requestCode);
		SearchInboxActivity search = Robolectric.buildActivity(SearchInboxActivity.class, toSearch.intent).setup().get();
		// Tapping the category field starts ListActivity for a result. Any row whose name equals
		// the category is tapped. If none matches, nothing is picked and the search runs
		// unfiltered.
		search.findViewById(R.id.ddlInboxItemCategory).performClick();
		IntentForResult toList = shadowOf(search).getNextStartedActivityForResult();
		ListActivity list = Robolectric.buildActivity(ListActivity.class, toList.intent).setup().visible().get();
		ListView types = list.findViewById(R.id.commonList);
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			View row = types.getAdapter().getView(i, null, types);
			if (category.equals(((TextView) row.findViewById(R.id.txtName)).getText().toString())) row.performClick();
		}
		// The chosen category goes back to the search first. Then the search is submitted and its
		// result goes back to the inbox.
		shadowOf(search).receiveResult(toList.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		search.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(inbox).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		View wait = inbox.findViewById(R.id.waitLayout);
		// The short run gives the reload a chance to show the wait layout. Without it, the poll
		// could find the layout still GONE from before and return at once.
		Device.run(200);
		Device.runUntil(() -> wait.getVisibility() == View.GONE, 10000);
	}

	/**
	 * The host's part: the user's own phone, which is this app with no stored user (the app has no log-out), started
	 * again and logged in from Home. Returns Home, with the login's result.
	 */
	private static HomeActivity phoneOf(String email) {
		// Clearing the stored user and the application's in-memory user makes the next Home start
		// as a guest. Only then can a different email log in.
		new DBOperationUser(RuntimeEnvironment.getApplication()).deleteUser();
		((MyApplication) RuntimeEnvironment.getApplication()).resetUser();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		Device.logIn(home, email, "secret1");
		Device.run(1500);
		return home;
	}

	/** Home's Inbox button (190), its list loaded. */
	private static InboxActivity openInbox(HomeActivity home) {
		home.findViewById(R.id.btnInbox).performClick();
		IntentForResult toInbox = shadowOf(home).getNextStartedActivityForResult();
		// Home starts the inbox with request code 190. Home's later receiveResult relies on this
		// request.
		assertEquals(190, toInbox.requestCode);
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, toInbox.intent).setup().visible().get();
		View wait = inbox.findViewById(R.id.waitLayout);
		Device.runUntil(() -> wait.getVisibility() == View.GONE, 10000);
		return inbox;
	}

	/** Types a message and taps send; waits for the conversation to reload. */
	private static void send(InboxMessageActivity chat, String message) {
		((TextView) chat.findViewById(R.id.message)).setText(message);
		chat.findViewById(R.id.sendMessage).performClick();
		View wait = chat.findViewById(R.id.waitLayout);
		// As in search, a short run comes before the poll so the send can begin. The run
		// afterwards lets the reloaded list settle before it is read.
		Device.run(300);
		Device.runUntil(() -> wait.getVisibility() == View.GONE, 10000);
		Device.run(300);
	}

	private static String text(ListView list, int position, int view) {
		// Reads a text from a new row view that the adapter builds for the position. The list's
		// own children are not used.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(view)).getText().toString();
	}
}

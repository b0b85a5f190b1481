/*
 * End-to-end Robolectric tests of the action circle on a News row and on a post's page:
 * directions, share, report, comment, saving to the wishlist online and offline, and the
 * full-screen pictures. Every test first posts its own item with postFromHome, which opens Home's
 * News list and leaves the new post as the list's first row. The rowAction and pageAction helpers
 * then tap an entry of the "itemActionDialog" fragment. Each started screen is built by hand from
 * the intent its caller started, and its result is fed back with receiveResult. That is how the
 * user's path from one screen to the next is rebuilt.
 */
package com.zalreren.localevents.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalreren.localevents.DB.DBOperationOfflineWishlist;
import com.zalreren.localevents.DB.DBOperationWishlist;
import com.zalreren.localevents.Device;
import com.zalreren.localevents.Forms;
import com.zalreren.localevents.MainLogoActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.comment.CommentActivity;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.general.PostImageActivity;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.login.MainLoginActivity;
import com.zalreren.localevents.offline.OfflineWishlistActivity;
import com.zalreren.localevents.report.ReportActivity;
import com.zalreren.localevents.wishlist.WishlistActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The action circle of a News row or page (ItemActionFragment): directions, share, wishlist, comment, report; the images. */
@RunWith(RobolectricTestRunner.class)
public class NewsActionsTest {

	@Test
	public void directionsLeadFromTheDeviceToThePostAndShareSendsItsSubject() throws Exception {
		// The nanoTime suffix makes the subject unique, so assertions on lists that also hold
		// other tests' posts match only this run's post.
		String subject = "Lantern walk " + System.nanoTime();
		NewsActivity news = postFromHome(home(), subject);

		// Directions: the Google Maps app, from the device to the post's place.
		rowAction(news, R.id.layoutDirection);
		Intent maps = Device.nextStartedActivity(news);
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
		String uri = maps.getData().toString();
		// The start address is built with %f under Locale.ENGLISH, which gives six decimals and a
		// dot. For example, 45.5 becomes "45.500000". The destination, by contrast, is plain
		// double concatenation, where 45.5 stays "45.5". So the two halves of the link are checked
		// in different text forms.
		assertTrue(uri, uri.contains("saddr=" + String.format(java.util.Locale.ENGLISH, "%f,%f", Device.LAT, Device.LNG)));
		assertTrue(uri, uri.contains("daddr=" + Device.LAT + "," + Device.LNG));

		// Without the Google Maps app, the same link goes to a map-capable app of the device.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		// A VIEW/http activity is registered so that the fallback link has an activity to resolve
		// to. With checkActivities(true), Robolectric throws when a started intent resolves to
		// nothing, so the intent aimed at the maps package fails and the app's fallback path runs.
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(news.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(news.getPackageManager()).addIntentFilterForActivity(browser, web);
		shadowOf(news.getApplication()).checkActivities(true);
		rowAction(news, R.id.layoutDirection);
		Intent anyMap = Device.nextStartedActivity(news);
		// A null component means the fallback intent is implicit and carries the same link as the
		// first one.
		assertEquals(null, anyMap.getComponent());
		assertEquals(uri, anyMap.getData().toString());
		// Activity checking is switched back off so that the share chooser started next is not
		// rejected.
		shadowOf(news.getApplication()).checkActivities(false);

		rowAction(news, R.id.layoutShare);
		// The share is started inside a chooser, so the ACTION_SEND intent is read from the
		// chooser's EXTRA_INTENT.
		Intent share = Device.nextStartedActivity(news).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(subject, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aCommentShowsOnThePageAndOnItsReopening() {
		String subject = "Book swap " + System.nanoTime();
		NewsActivity news = postFromHome(home(), subject);
		NewsSingleActivity page = openPost(news);

		comment(page, "Count me in!");
		// The visible texts are passed as the failure message, so a failed run shows what the page
		// did display.
		assertTrue(Device.visibleTexts(page).toString(), Device.visibleTexts(page).contains("Count me in!"));

		// Opening the post a second time from the list shows that the comment is read back rather
		// than only added to the first page.
		NewsSingleActivity again = openPost(news);
		assertTrue(Device.visibleTexts(again).contains("Count me in!"));
		assertTrue(Device.visibleTexts(again).contains("Tester"));
	}

	@Test
	public void aReportOfSomeoneElsesPostNeedsAReasonAndIsKept() throws Exception {
		// One person posts (signing up from the News list); another logs in on the same Home and reports the post.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		String subject = "Free puppies " + System.nanoTime();
		postFromHome(home, subject);
		// A second, freshly named account logs in on the same Home, so the reporter is not the
		// poster of the first row.
		Device.logIn(home, "reporter" + System.nanoTime() + "@example.com", "secret1");
		NewsActivity news = openNews(home);

		rowAction(news, R.id.layoutReport);
		// The report screen is built from the very intent the list started. The same intent is
		// passed back in receiveResult so the list can match its request.
		Intent reportIntent = Device.nextStartedActivity(news, ReportActivity.class);
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, reportIntent).setup().visible().get();
		assertEquals(subject, ((TextView) report.findViewById(R.id.txtItemSubject)).getText().toString());
		// Submitting with no reason ticked must show the layoutMsg warning instead of finishing.
		report.findViewById(R.id.layoutCircleSubmit).performClick();
		assertTrue(report.findViewById(R.id.layoutMsg).isShown());

		report.findViewById(R.id.cbWrongInfo).performClick();
		((TextView) report.findViewById(R.id.editReport)).setText("The date is wrong.");
		report.findViewById(R.id.layoutCircleSubmit).performClick();
		Forms.waitFinished(report);
		assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
		// Robolectric does not deliver activity results by itself. This hands the report screen's
		// code and data to the News list, as onActivityResult would receive them.
		shadowOf(news).receiveResult(reportIntent, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
		Device.run(300);
		assertTrue(dialogTexts(news, "messageDialog").contains(news.getString(R.string.report_sent)));

		@SuppressWarnings("unchecked")
		List<Map<String, String>> reports = (List<Map<String, String>>) Device.server("reports");
		// The last entry of the server's list is taken as this test's report. The flags are kept
		// as the strings "true" and "false".
		Map<String, String> kept = reports.get(reports.size() - 1);
		assertEquals("true", kept.get("has_wrong_content"));
		assertEquals("false", kept.get("is_offensive"));
		assertEquals("The date is wrong.", kept.get("DESCRIPTION"));
	}

	@Test
	public void aPostSavedToTheWishlistOpensOfflineAtTheNextLaunch() throws Exception {
		String subject = "Night market " + System.nanoTime();
		NewsActivity news = postFromHome(home(), subject);
		rowAction(news, R.id.layoutWishlist);
		// Saving is asynchronous, so the test polls the local offline wishlist table for up to
		// 10000 ms.
		Device.runUntil(() -> new DBOperationOfflineWishlist(news).getOfflineWishlistCount() > 0, 10000);

		// With the network marked unreachable, the launcher screen opens the offline wishlist as
		// its next screen instead of going online.
		Device.reachable(false);
		try {
			Intent next = shadowOf(Robolectric.buildActivity(MainLogoActivity.class).setup().get()).getNextStartedActivity();
			assertEquals(OfflineWishlistActivity.class.getName(), next.getComponent().getClassName());
			OfflineWishlistActivity offline = Robolectric.buildActivity(OfflineWishlistActivity.class, next).setup().visible().get();
			Device.run(200);
			assertTrue(Device.visibleTexts(offline).toString(), Device.visibleTexts(offline).contains(subject));
		} finally {
			// Reachability is restored in finally, so a failed assertion does not leave the device
			// offline for later steps.
			Device.reachable(true);
		}
	}

	@Test
	public void aSaveWithoutInternetIsResentByTheWishlistScreen() throws Exception {
		HomeActivity home = home();
		String subject = "Jazz night " + System.nanoTime();
		NewsActivity news = postFromHome(home, subject);
		// The pending table holds saves that could not reach the server. Reading it before and
		// after the wishlist screen opens shows the resend.
		DBOperationWishlist pending = new DBOperationWishlist(news);
		Device.reachable(false);
		try {
			rowAction(news, R.id.layoutWishlist);
			Device.runUntil(() -> pending.getPendingWishlistCount() > 0, 10000);
		} finally {
			Device.reachable(true);
		}
		// Exactly one pending save is expected, which confirms the offline tap was queued once and
		// not duplicated.
		assertEquals(1, pending.getPendingWishlistCount());

		home.findViewById(R.id.btnBarMenu).performClick();
		Device.run(200);
		((DialogFragment) home.getFragmentManager().findFragmentByTag("menuBarDialog")).getDialog().findViewById(R.id.layoutWishlist).performClick();
		Robolectric.buildActivity(WishlistActivity.class, Device.nextStartedActivity(home, WishlistActivity.class)).setup().visible().get();
		@SuppressWarnings("unchecked")
		List<Map<String, String>> wishlist = (List<Map<String, String>>) Device.server("wishlist");
		// The server list is polled until this subject appears. The pending count then has to drop
		// to zero, showing the queued save was cleared after sending.
		Device.runUntil(() -> wishlist.stream().anyMatch(w -> subject.equals(w.get("SUBJECT"))), 10000);
		assertTrue(wishlist.stream().anyMatch(w -> subject.equals(w.get("SUBJECT"))));
		assertEquals(0, pending.getPendingWishlistCount());
	}

	@Test
	public void thePagesPictureOpensThePostsPicturesFullScreen() throws Exception {
		// Two pictures are posted, so the full-screen gallery must hold exactly two pages.
		NewsActivity news = postFromHome(home(), "Mural unveiled " + System.nanoTime(), Forms.picture(), Forms.picture());
		NewsSingleActivity page = openPost(news);
		Device.runUntil(() -> page.findViewById(R.id.layoutMainImage).isShown(), 10000);

		page.findViewById(R.id.imgBigView).performClick();
		PostImageActivity images = Robolectric.buildActivity(PostImageActivity.class, Device.nextStartedActivity(page, PostImageActivity.class))
				.setup().visible().get();
		ViewFlipper gallery = images.findViewById(R.id.imgGallery);
		Device.runUntil(() -> gallery.getChildCount() > 0, 10000);
		assertEquals(2, gallery.getChildCount());
		assertEquals(0, gallery.getDisplayedChild());
		// The imgGalleryStart tap advances the flipper: 0 goes to 1, and a second tap wraps back
		// to 0.
		images.findViewById(R.id.imgGalleryStart).performClick();
		assertEquals(1, gallery.getDisplayedChild());
		images.findViewById(R.id.imgGalleryStart).performClick();
		assertEquals(0, gallery.getDisplayedChild());
	}

	/** Home, logged in with a new account. */
	static HomeActivity home() {
		// Device.start() supplies the launch intent for Home.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		// The nanoTime in the address gives each call a new account.
		Device.logIn(home, "actions" + System.nanoTime() + "@example.com", "secret1");
		return home;
	}

	/** Home's News list, where the user (a guest signs up) posts a news item, with pictures from the gallery; it heads the list. */
	static NewsActivity postFromHome(HomeActivity home, String subject, File... pictures) {
		NewsActivity news = openNews(home);
		// Without pictures, the shared NewsTest.post form path is used with category row 1 and the
		// form's own language (0).
		if (pictures.length == 0) {
			NewsTest.post(news, subject, "All welcome.", 1, 0);
			return news;
		}
		Intent addIntent = Forms.postAction(news, AddNewsActivity.class, "Newsman");
		AddNewsActivity form = Robolectric.buildActivity(AddNewsActivity.class, addIntent).setup().visible().get();
		Device.run(1000);
		Forms.type(form, R.id.editNewsSubject, subject);
		Forms.type(form, R.id.editNewsBody, "All welcome.");
		Forms.pick(form, R.id.ddlNewsCategory, 1);
		// The gallery app hands back the chosen pictures.
		form.findViewById(R.id.btnPicGallery).performClick();
		Intent gallery = Device.nextStartedActivity(form);
		// The first picture seeds the ClipData, so the loop adds only the rest from index 1. For
		// two pictures, that gives items 0 and 1.
		ClipData chosen = ClipData.newRawUri("", Uri.fromFile(pictures[0]));
		for (int i = 1; i < pictures.length; i++) chosen.addItem(new ClipData.Item(Uri.fromFile(pictures[i])));
		Intent result = new Intent();
		result.setClipData(chosen);
		// This plays the gallery app's answer: RESULT_OK with the multi-picture ClipData, as a
		// multiple-choice pick returns it.
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, result);
		// Forms.send runs the confirmation screen and returns its result code. RESULT_OK means the
		// post went through.
		assertEquals(Activity.RESULT_OK, Forms.send(news, addIntent, form, AddNewsConfirmActivity.class, subject));
		return news;
	}

	static NewsActivity openNews(HomeActivity home) {
		home.findViewById(R.id.btnBrowseNews).performClick();
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, Device.nextStartedActivity(home, NewsActivity.class))
				.setup().visible().get();
		// The pause after setup lets the list's load finish, so callers can read the first row
		// right away.
		Device.run(1000);
		return news;
	}

	/** The texts of a dialog that the screen shows. */
	static List<String> dialogTexts(Activity activity, String tag) {
		List<String> texts = new ArrayList<>();
		// The dialog is found by its fragment tag. Its content view is walked rather than the
		// Dialog window.
		collect(((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// The walk is depth-first in pre-order: a TextView's text is added before its children's.
		// Buttons and EditTexts count as well, because they extend TextView.
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		// The loop only runs for ViewGroups, so leaf views stop the recursion.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Clicks an entry of the first row's action circle. */
	static void rowAction(NewsActivity news, int entry) {
		((ListView) news.findViewById(R.id.newsList)).getChildAt(0).findViewById(R.id.imgAction).performClick();
		// Clicking the row's imgAction shows the "itemActionDialog" fragment. The pause lets the
		// fragment transaction run before its dialog is looked up.
		Device.run(200);
		((ItemActionFragment) news.getFragmentManager().findFragmentByTag("itemActionDialog")).getDialog().findViewById(entry).performClick();
		Device.run(200);
	}

	/** The first row's page. */
	static NewsSingleActivity openPost(NewsActivity news) {
		((ListView) news.findViewById(R.id.newsList)).getChildAt(0).findViewById(R.id.btnViewPost).performClick();
		// The page is built from the intent the list started, so it opens the row that was tapped.
		NewsSingleActivity page = Robolectric.buildActivity(NewsSingleActivity.class, Device.nextStartedActivity(news, NewsSingleActivity.class))
				.setup().visible().get();
		Device.run(1500);
		return page;
	}

	/** Comments from the page's action circle: an empty comment first, which the screen refuses; the page gets the comments back. */
	public static void comment(Activity page, String text) {
		// The page's own action circle starts the comment screen. pageAction returns that intent
		// so the result can be matched back to it.
		Intent commentIntent = pageAction(page, R.id.layoutComment, CommentActivity.class);
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, commentIntent).setup().visible().get();
		comment.findViewById(R.id.layoutCircleSubmit).performClick();
		// The first submit has an empty field and must show txtErrorComment without finishing.
		assertTrue(comment.findViewById(R.id.txtErrorComment).isShown());
		((TextView) comment.findViewById(R.id.editComment)).setText(text);
		comment.findViewById(R.id.layoutCircleSubmit).performClick();
		Forms.waitFinished(comment);
		// The comment screen's result is handed back to the page, which then shows the new
		// comment.
		shadowOf(page).receiveResult(commentIntent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		Device.run(300);
	}

	/** Clicks an entry of the page's action circle; returns the screen it starts. */
	static Intent pageAction(Activity page, int entry, Class<?> screen) {
		page.findViewById(R.id.layoutCircleAction).performClick();
		Device.run(200);
		((ItemActionFragment) page.getFragmentManager().findFragmentByTag("itemActionDialog")).getDialog().findViewById(entry).performClick();
		// The fragment is looked up after the pause; unlike rowAction, no wait follows the entry
		// tap, because only the started intent is needed.
		return Device.nextStartedActivity(page, screen);
	}
}

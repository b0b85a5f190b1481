/*
 * End-to-end Robolectric tests of the News screens: posting through the add form and its
 * confirmation, the form's subject check, search by text, category and country, opening a post,
 * pictures and their editor, and a link preview in a post's body. Most tests post through the
 * static post helper, which NewsActionsTest reuses. Each post makes the list reload, so the new
 * item becomes its first row. Every started screen is built from the intent its caller started,
 * and its result is handed back with receiveResult. Posts and wishlist entries land in a
 * server-side list read through Device.server, where the nanoTime-suffixed subjects keep each
 * test's items apart.
 */
package com.zalreren.localevents.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalreren.localevents.Device;
import com.zalreren.localevents.Forms;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.general.EditPostImageActivity;
import com.zalreren.localevents.home.HomeActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	@SuppressWarnings("unchecked")
	public void postedNewsHeadsTheNewsListAndHomeStrip() throws Exception {
		NewsActivity news = Forms.openFromHome(R.id.btnBrowseNews, NewsActivity.class);
		String subject = "Street fair " + System.nanoTime();

		post(news, subject, "Music and food stalls all afternoon.", 1, 0);
		// The server keeps it with the device's city and country.
		Map<String, String> stored = ((List<Map<String, String>>) Device.server("posts")).stream()
				.filter(p -> subject.equals(p.get("Subject"))).findFirst().get();
		// The server stores the device's city and country code alongside the post, so they are
		// checked on the stored map rather than on screen.
		assertEquals("Montréal CA", stored.get("City") + " " + stored.get("CountryCode"));

		// The first row shows the post (its HTML body holds the subject) and its poster.
		ListView list = (ListView) news.findViewById(R.id.newsList);
		// The row renders its body as HTML, so the subject is looked for in that HTML rather than
		// in a TextView.
		assertTrue(Forms.html(list.getChildAt(0), R.id.htmlContent).contains(subject));
		assertTrue(Device.visibleTexts(news).contains("Newsman"));
		// Home's News strip, which loads when the page is scrolled to its end, holds it too.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
		Device.run(1500);
		View page = home.findViewById(R.id.layoutMainScroll);
		// Scrolling to the height of the scroll view's only child reaches its end, which is what
		// makes Home load its News strip.
		page.scrollTo(0, ((ViewGroup) page).getChildAt(0).getHeight());
		Device.run(1500);
		View first = ((ViewGroup) home.findViewById(R.id.list_news)).getChildAt(0);
		assertTrue(Forms.html(first, R.id.webSubject).contains(subject));
		// and opens it.
		first.findViewById(R.id.btnViewItem).performClick();
		// The strip's own view button must start NewsSingleActivity.
		Intent intent = Device.nextStartedActivity(home, NewsSingleActivity.class);
		NewsSingleActivity single = Robolectric.buildActivity(NewsSingleActivity.class, intent).setup().visible().get();
		Device.run(1500);
		assertTrue(Device.visibleTexts(single).contains(subject));
	}

	@Test
	public void newsWithoutSubjectIsRefusedByTheForm() {
		Intent addIntent = Forms.postAction(Forms.openFromHome(R.id.btnBrowseNews, NewsActivity.class), AddNewsActivity.class, "Newsman");
		AddNewsActivity form = Robolectric.buildActivity(AddNewsActivity.class, addIntent).setup().visible().get();
		Device.run(1000);
		Forms.type(form, R.id.editNewsBody, "A body without a subject.");
		Forms.pick(form, R.id.ddlNewsCategory, 1);

		// Next is tapped with the subject left empty.
		form.findViewById(R.id.layoutCircleNext).performClick();
		Device.run(300);
		// The subject error must be visible, and no confirmation screen may be started.
		assertEquals(View.VISIBLE, form.findViewById(R.id.txtErrorSubject).getVisibility());
		assertFalse(Forms.started(form, AddNewsConfirmActivity.class));
	}

	@Test
	public void searchShowsOnlyTheMatchingNewsOrNoRecord() {
		NewsActivity news = Forms.openFromHome(R.id.btnBrowseNews, NewsActivity.class);
		String word = "kermesse" + System.nanoTime();
		// Four posts set up the filter. Only "Hockey " + word has the word, the category picked in
		// search (5), and the device's language. "Local" has category 1, "Hockey elsewhere" lacks
		// the word, and the French one was posted in language row 2.
		post(news, "Local " + word, "In the park.", 1, 0);
		post(news, "Hockey " + word, "Finals tonight.", 5, 0);
		post(news, "Hockey elsewhere " + System.nanoTime(), "Not the word.", 5, 0);
		post(news, "Hockey en français " + word, "Ce soir.", 5, 2);

		// Text and the Sports category, in the device's language (English).
		Intent searchIntent = Forms.clickInDialog(news, R.id.btnActionMenu, "actionMenuDialog", R.id.btnSearch, SearchNewsActivity.class);
		SearchNewsActivity search = Robolectric.buildActivity(SearchNewsActivity.class, searchIntent).setup().visible().get();
		((TextView) search.findViewById(R.id.editSearchText)).setText(word);
		search.findViewById(R.id.ddlNewsCategory).performClick();
		Intent categoryIntent = Device.nextStartedActivity(search, ListActivity.class);
		ListActivity categories = Robolectric.buildActivity(ListActivity.class, categoryIntent).setup().visible().get();
		ListView rows = (ListView) categories.findViewById(R.id.commonList);
		// The category list row is tapped through performItemClick at position 5, with the row's
		// view and id, as a user's tap would deliver them.
		rows.performItemClick(rows.getChildAt(5), 5, rows.getItemIdAtPosition(5));
		categories.findViewById(R.id.layoutCircleSubmit).performClick();
		// The category list's result is handed back to the search screen, as onActivityResult
		// would receive it.
		shadowOf(search).receiveResult(categoryIntent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
		// Where: "My country", which is the device's, Canada (the posts are stored with it).
		Forms.pick(search, R.id.txtSearchLocationType, 2);
		assertEquals("Canada", ((TextView) search.findViewById(R.id.ddlCountry)).getText().toString());
		search.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(news).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Device.run(1500);

		ListView list = (ListView) news.findViewById(R.id.newsList);
		// Exactly one row is expected after the search, following the trace of the four posts
		// above.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Forms.html(list.getChildAt(0), R.id.htmlContent).contains("Hockey " + word));

		// Sorted by date instead of distance, the match stays alone.
		Forms.clickInDialog(news, R.id.btnSort, "sortMenuDialog", R.id.btnSortByDate, null);
		Device.run(1500);
		assertEquals(1, list.getAdapter().getCount());

		// A text no post holds shows the no-record text.
		searchIntent = Forms.clickInDialog(news, R.id.btnActionMenu, "actionMenuDialog", R.id.btnSearch, SearchNewsActivity.class);
		search = Robolectric.buildActivity(SearchNewsActivity.class, searchIntent).setup().visible().get();
		((TextView) search.findViewById(R.id.editSearchText)).setText("nothing like it " + word);
		search.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(news).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Device.run(1500);
		// When nothing matches, the no-record text shows and the list itself is hidden.
		assertEquals(View.VISIBLE, news.findViewById(R.id.txtNoRecord).getVisibility());
		assertFalse(list.isShown());
	}

	@Test
	public void aRowOpensThePostWithItsBodyAddressAndCategory() {
		NewsActivity news = Forms.openFromHome(R.id.btnBrowseNews, NewsActivity.class);
		String subject = "Library reopens " + System.nanoTime();
		post(news, subject, "New reading rooms on the second floor.", 4, 0);

		ListView list = (ListView) news.findViewById(R.id.newsList);
		list.getChildAt(0).findViewById(R.id.btnViewPost).performClick();
		Intent intent = Device.nextStartedActivity(news, NewsSingleActivity.class);
		NewsSingleActivity single = Robolectric.buildActivity(NewsSingleActivity.class, intent).setup().visible().get();
		Device.run(1500);

		List<String> texts = Device.visibleTexts(single);
		assertTrue(texts.toString(), texts.contains(subject));
		assertTrue(texts.contains("New reading rooms on the second floor."));
		// Category row 4 is shown as "Business" on the page.
		assertTrue(texts.contains("Business"));
		// The address comes from the device's location and is matched as a substring of a longer
		// text.
		assertTrue(texts.stream().anyMatch(t -> t.contains("Rue Sainte-Catherine Ouest")));
	}

	@Test
	public void newsWithAPictureShowsItsThumbnailAndImageStrip() throws Exception {
		NewsActivity news = Forms.openFromHome(R.id.btnBrowseNews, NewsActivity.class);
		String subject = "New mural " + System.nanoTime();
		Intent addIntent = Forms.postAction(news, AddNewsActivity.class, "Newsman");
		AddNewsActivity form = Robolectric.buildActivity(AddNewsActivity.class, addIntent).setup().visible().get();
		Device.run(1000);
		Forms.type(form, R.id.editNewsSubject, subject);
		Forms.type(form, R.id.editNewsBody, "Painted on the wall of the old bank.");
		Forms.pick(form, R.id.ddlNewsCategory, 9);
		// A picture from the gallery, then its description in the picture editor.
		form.findViewById(R.id.btnPicGallery).performClick();
		Intent gallery = shadowOf(form).getNextStartedActivity();
		// The gallery button must start an ACTION_PICK intent. A single picked picture comes back
		// as the result's data Uri.
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Forms.picture())));
		form.findViewById(R.id.btnPictureEdit).performClick();
		Intent editIntent = Device.nextStartedActivity(form, EditPostImageActivity.class);
		EditPostImageActivity edit = Robolectric.buildActivity(EditPostImageActivity.class, editIntent).setup().visible().get();
		((TextView) edit.findViewById(R.id.txtImageDescVal)).setText("The mural at noon");
		edit.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(form).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals(Activity.RESULT_OK, Forms.send(news, addIntent, form, AddNewsConfirmActivity.class, subject));

		// When the list stops scrolling, the row's thumbnail loads.
		ListView list = (ListView) news.findViewById(R.id.newsList);
		// Robolectric does not really scroll, so the list's scroll listener is called directly
		// with SCROLL_STATE_IDLE. That is the signal that starts the thumbnail load.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Device.run(1500);
		ImageView thumbnail = (ImageView) list.getChildAt(0).findViewById(R.id.imgNews);
		assertTrue(thumbnail.isShown() && thumbnail.getDrawable() != null);

		// The post shows its picture strip.
		list.getChildAt(0).findViewById(R.id.btnViewPost).performClick();
		Intent intent = Device.nextStartedActivity(news, NewsSingleActivity.class);
		NewsSingleActivity single = Robolectric.buildActivity(NewsSingleActivity.class, intent).setup().visible().get();
		Device.run(1500);
		GridView strip = (GridView) single.findViewById(R.id.imgNewsGrid);
		assertTrue(strip.isShown());
		// One picture was posted, so the page's strip must hold exactly one cell.
		assertEquals(1, strip.getAdapter().getCount());
	}

	@Test
	public void thePictureEditorsPreviousButtonGoesBackAndNextGoesOn() throws Exception {
		NewsActivity news = Forms.openFromHome(R.id.btnBrowseNews, NewsActivity.class);
		AddNewsActivity form = Robolectric.buildActivity(AddNewsActivity.class, Forms.postAction(news, AddNewsActivity.class, "Newsman"))
				.setup().visible().get();
		Device.run(1000);
		// Three separate picks, each a single-Uri result, leave three pictures on the form.
		for (int i = 0; i < 3; i++) {
			form.findViewById(R.id.btnPicGallery).performClick();
			shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(Forms.picture())));
		}
		form.findViewById(R.id.btnPictureEdit).performClick();
		EditPostImageActivity edit = Robolectric.buildActivity(EditPostImageActivity.class,
				Device.nextStartedActivity(form, EditPostImageActivity.class)).setup().visible().get();
		// The editor opens on the picture in the big view, the last one picked; Previous goes back, Next comes on.
		TextView number = (TextView) edit.findViewById(R.id.txtImageNumberVal);
		// The editor opens on the last picture picked, numbered (3/3). Previous moves to (2/3),
		// and Next returns to (3/3).
		assertTrue(number.getText().toString().endsWith("(3/3)"));
		edit.findViewById(R.id.btnPrevious).performClick();
		assertTrue(number.getText().toString(), number.getText().toString().endsWith("(2/3)"));
		edit.findViewById(R.id.btnNext).performClick();
		assertTrue(number.getText().toString().endsWith("(3/3)"));
	}

	@Test
	public void aLinkInTheBodyShowsItsPagePreview() throws Exception {
		// A web page that the stand-in server can reach.
		HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		byte[] page = ("<html><head><meta property=\"og:title\" content=\"Harbour festival\"/>"
				+ "<meta property=\"og:description\" content=\"Boats and music all weekend\"/></head></html>").getBytes("UTF-8");
		web.createContext("/festival", exchange -> {
			// The length is sent up front from the byte count, so the body is written in one piece
			// and the exchange is closed.
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		web.start();
		try {
			NewsActivity news = Forms.openFromHome(R.id.btnBrowseNews, NewsActivity.class);
			String subject = "Harbour " + System.nanoTime();
			// The link is built from the port the server actually bound, and is placed inside the
			// body text.
			post(news, subject, "Details on http://127.0.0.1:" + web.getAddress().getPort() + "/festival today.", 7, 0);

			ListView list = (ListView) news.findViewById(R.id.newsList);
			list.getChildAt(0).findViewById(R.id.btnViewPost).performClick();
			Intent intent = Device.nextStartedActivity(news, NewsSingleActivity.class);
			NewsSingleActivity single = Robolectric.buildActivity(NewsSingleActivity.class, intent).setup().visible().get();
			// The server reads the page first, so the preview may take a while on a busy machine.
			Device.runUntil(() -> {
				try {
					return Forms.html(single.getWindow().getDecorView(), R.id.wvOG).contains("Harbour festival");
				} catch (NullPointerException notLoadedYet) {
					return false;
				}
			}, 15000);
			String preview = Forms.html(single.getWindow().getDecorView(), R.id.wvOG);
			// Both the og:title and og:description values must appear in the preview's HTML.
			assertTrue(preview, preview.contains("Harbour festival") && preview.contains("Boats and music all weekend"));
		} finally {
			// stop(0) shuts the server down without waiting, even when an assertion failed.
			web.stop(0);
		}
	}

	/**
	 * Posts news at the device's address through the form and its confirmation, in the language of a row of the
	 * language list (0: the form's own choice, the device's); the list then reloads.
	 */
	static void post(NewsActivity news, String subject, String body, int category, int language) {
		Intent addIntent = Forms.postAction(news, AddNewsActivity.class, "Newsman");
		AddNewsActivity form = Robolectric.buildActivity(AddNewsActivity.class, addIntent).setup().visible().get();
		Device.run(1000);
		Forms.type(form, R.id.editNewsSubject, subject);
		Forms.type(form, R.id.editNewsBody, body);
		Forms.pick(form, R.id.ddlNewsCategory, category);
		// Language 0 skips the picker and keeps the form's own choice; any other value picks that
		// row of the language list.
		if (language > 0) {
			Forms.pick(form, R.id.ddlNewsLanguage, language);
		}
		// Forms.send returns the confirmation's result code, and RESULT_OK is required before
		// callers read the reloaded list.
		assertEquals(Activity.RESULT_OK, Forms.send(news, addIntent, form, AddNewsConfirmActivity.class, subject));
	}
}

package com.zalreren.localevents.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalreren.localevents.Device;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.login.MainLoginActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void postedNewsHeadsTheNewsListAndHomeStrip() {
		NewsActivity news = openNews();
		String subject = "Street fair " + System.nanoTime();

		post(news, subject, "Music and food stalls all afternoon.", 1);

		// The first row shows the post (its HTML body holds the subject) and its poster.
		ListView list = (ListView) news.findViewById(R.id.newsList);
		assertTrue(html(list.getChildAt(0)).contains(subject));
		assertTrue(Device.visibleTexts(news).contains("Newsman"));
		// Home's News strip, which loads when the page is scrolled to its end, holds it too.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
		Device.run(1500);
		View page = home.findViewById(R.id.layoutMainScroll);
		page.scrollTo(0, ((ViewGroup) page).getChildAt(0).getHeight());
		Device.run(1500);
		View first = ((ViewGroup) home.findViewById(R.id.list_news)).getChildAt(0);
		assertTrue(shadowOf((WebView) first.findViewById(R.id.webSubject)).getLastLoadDataWithBaseURL().data.contains(subject));
	}

	@Test
	public void newsWithoutSubjectIsRefusedByTheForm() {
		AddNewsActivity form = Robolectric.buildActivity(AddNewsActivity.class, postAction(openNews())).setup().visible().get();
		Device.run(1000);
		type(form, R.id.editNewsBody, "A body without a subject.");
		pick(form, R.id.ddlNewsCategory, 1);

		form.findViewById(R.id.layoutCircleNext).performClick();
		Device.run(300);
		assertEquals(View.VISIBLE, form.findViewById(R.id.txtErrorSubject).getVisibility());
		for (Intent next = shadowOf(form).getNextStartedActivity(); next != null; next = shadowOf(form).getNextStartedActivity()) {
			assertFalse(next.getComponent().getClassName().equals(AddNewsConfirmActivity.class.getName()));
		}
	}

	@Test
	public void searchShowsOnlyTheMatchingNewsOrNoRecord() {
		NewsActivity news = openNews();
		String word = "kermesse" + System.nanoTime();
		post(news, "Local " + word, "In the park.", 1);
		post(news, "Hockey " + word, "Finals tonight.", 5);
		post(news, "Hockey elsewhere " + System.nanoTime(), "Not the word.", 5);

		// Text and the Sports category.
		Intent searchIntent = clickInDialog(news, R.id.btnActionMenu, "actionMenuDialog", R.id.btnSearch, SearchNewsActivity.class);
		SearchNewsActivity search = Robolectric.buildActivity(SearchNewsActivity.class, searchIntent).setup().visible().get();
		((TextView) search.findViewById(R.id.editSearchText)).setText(word);
		search.findViewById(R.id.ddlNewsCategory).performClick();
		Intent categoryIntent = Device.nextStartedActivity(search, ListActivity.class);
		ListActivity categories = Robolectric.buildActivity(ListActivity.class, categoryIntent).setup().visible().get();
		ListView rows = (ListView) categories.findViewById(R.id.commonList);
		rows.performItemClick(rows.getChildAt(5), 5, rows.getItemIdAtPosition(5));
		categories.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(search).receiveResult(categoryIntent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
		search.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(news).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Device.run(1500);

		ListView list = (ListView) news.findViewById(R.id.newsList);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(html(list.getChildAt(0)).contains("Hockey " + word));

		// Sorted by date instead of distance, the match stays alone.
		clickInDialog(news, R.id.btnSort, "sortMenuDialog", R.id.btnSortByDate, null);
		Device.run(1500);
		assertEquals(1, list.getAdapter().getCount());

		// A text no post holds shows the no-record text.
		searchIntent = clickInDialog(news, R.id.btnActionMenu, "actionMenuDialog", R.id.btnSearch, SearchNewsActivity.class);
		search = Robolectric.buildActivity(SearchNewsActivity.class, searchIntent).setup().visible().get();
		((TextView) search.findViewById(R.id.editSearchText)).setText("nothing like it " + word);
		search.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(news).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Device.run(1500);
		assertEquals(View.VISIBLE, news.findViewById(R.id.txtNoRecord).getVisibility());
		assertFalse(list.isShown());
	}

	@Test
	public void aRowOpensThePostWithItsBodyAddressAndCategory() {
		NewsActivity news = openNews();
		String subject = "Library reopens " + System.nanoTime();
		post(news, subject, "New reading rooms on the second floor.", 4);

		ListView list = (ListView) news.findViewById(R.id.newsList);
		list.getChildAt(0).findViewById(R.id.btnViewPost).performClick();
		Intent intent = Device.nextStartedActivity(news, NewsSingleActivity.class);
		NewsSingleActivity single = Robolectric.buildActivity(NewsSingleActivity.class, intent).setup().visible().get();
		Device.run(1500);

		List<String> texts = Device.visibleTexts(single);
		assertTrue(texts.toString(), texts.contains(subject));
		assertTrue(texts.contains("New reading rooms on the second floor."));
		assertTrue(texts.contains("Business"));
		assertTrue(texts.stream().anyMatch(t -> t.contains("Rue Sainte-Catherine Ouest")));
	}

	/** Home's Browse button opens the News list, which loads its first page. */
	static NewsActivity openNews() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		home.findViewById(R.id.btnBrowseNews).performClick();
		Intent intent = Device.nextStartedActivity(home, NewsActivity.class);
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().visible().get();
		Device.run(1500);
		return news;
	}

	/** The list's post action: a guest signs up first (the login screens), then the form opens. */
	static Intent postAction(NewsActivity news) {
		Intent next = clickInDialog(news, R.id.btnActionMenu, "actionMenuDialog", R.id.btnAddPost, null);
		if (next.getComponent().getClassName().equals(MainLoginActivity.class.getName())) {
			Activity main = Device.signUp(next, "Newsman", "news" + System.nanoTime() + "@example.com");
			shadowOf(news).receiveResult(next, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
			next = Device.nextStartedActivity(news, AddNewsActivity.class);
		}
		return next;
	}

	/** Posts news at the device's address through the form and its confirmation; the list then reloads. */
	static void post(NewsActivity news, String subject, String body, int category) {
		Intent addIntent = postAction(news);
		AddNewsActivity form = Robolectric.buildActivity(AddNewsActivity.class, addIntent).setup().visible().get();
		Device.run(1000);
		type(form, R.id.editNewsSubject, subject);
		type(form, R.id.editNewsBody, body);
		pick(form, R.id.ddlNewsCategory, category);
		form.findViewById(R.id.layoutCircleNext).performClick();
		Intent confirmIntent = Device.nextStartedActivity(form, AddNewsConfirmActivity.class);
		AddNewsConfirmActivity confirm = Robolectric.buildActivity(AddNewsConfirmActivity.class, confirmIntent).setup().visible().get();
		assertTrue(Device.visibleTexts(confirm).contains(subject));
		confirm.findViewById(R.id.layoutCircleSubmit).performClick();
		waitFinished(confirm);
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		shadowOf(form).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		shadowOf(news).receiveResult(addIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		Device.run(1500);
	}

	/**
	 * Opens a dialog with a button of the screen and clicks a view of the dialog; returns the screen this starts
	 * (of the given class, or any when null).
	 */
	static Intent clickInDialog(Activity activity, int button, String tag, int view, Class<?> screen) {
		activity.findViewById(button).performClick();
		Device.run(200);
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
		dialog.getView().findViewById(view).performClick();
		Device.run(200);
		if (shadowOf(activity).peekNextStartedActivity() == null) {
			return null;
		}
		return screen == null ? shadowOf(activity).getNextStartedActivity() : Device.nextStartedActivity(activity, screen);
	}

	/** Types a text field's value in its edit dialog (EditTextMultiLineFragment). */
	static void type(Activity activity, int field, String text) {
		activity.findViewById(field).performClick();
		Device.run(200);
		View dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("editTextDialog")).getView();
		((TextView) dialog.findViewById(R.id.txtBody)).setText(text);
		dialog.findViewById(R.id.layoutCircleSubmit).performClick();
		Device.run(200);
	}

	/** Picks a row of the list screen that a button opens. */
	static void pick(Activity activity, int button, int position) {
		activity.findViewById(button).performClick();
		Intent intent = Device.nextStartedActivity(activity, ListActivity.class);
		ListActivity pickList = Robolectric.buildActivity(ListActivity.class, intent).setup().visible().get();
		ListView rows = (ListView) pickList.findViewById(R.id.commonList);
		rows.getAdapter().getView(position, null, rows).performClick();
		shadowOf(activity).receiveResult(intent, shadowOf(pickList).getResultCode(), shadowOf(pickList).getResultIntent());
	}

	/** The HTML that a list row shows in its web view. */
	static String html(View row) {
		return shadowOf((WebView) row.findViewById(R.id.htmlContent)).getLastLoadDataWithBaseURL().data;
	}

	static void waitFinished(Activity activity) {
		long end = System.currentTimeMillis() + 20000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			Device.run(50);
		}
	}
}

/*
 * Tests the information screens: the nearby-pages WebView, the full article page, the website and
 * item-action links, map exploration, today's entries with a nationality and date search, and the
 * history of viewed pages. Page content is read from ShadowWebView.getLastLoadDataWithBaseURL
 * rather than from rendered views. Links are followed by calling the infoJScriptInterface
 * registered as "infoJS" directly. jsCall finds the arguments for that call in the page html, so
 * no click in the page is needed. Choices in pickers come from ListActivity via pick. Dialog
 * buttons are reached through menuButton by fragment tag. Every started screen is built from its
 * recorded intent.
 */
package com.zalreren.localevents.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalreren.localevents.Device;
import com.zalreren.localevents.Forms;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.HistoryItem;
import com.zalreren.localevents.errors.ErrorHandlingActivity;
import com.zalreren.localevents.general.DatePickerActivity;
import com.zalreren.localevents.general.WebsiteActivity;
import com.zalreren.localevents.history.people.PeopleHistoryActivity;
import com.zalreren.localevents.history.people.SearchPeopleHistoryActivity;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.map.MapActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void infoListsNearbyPagesOpensPageWebsiteActionsAndExplores() {
		InfoActivity info = open(R.id.btnBrowseInfo, InfoActivity.class);
		WebView english = info.findViewById(R.id.wikiInfo);
		String html = shadowOf(english).getLastLoadDataWithBaseURL().data;
		// Nearest first: Rue Sainte-Catherine is a block away; the French pages make the local tab.
		assertTrue(html, html.indexOf("Rue Sainte-Catherine") < html.indexOf("Old Montreal"));
		// The local-language tab is labelled with the language of the local pages.
		assertEquals("Français", ((TextView) info.findViewById(R.id.btnLocal)).getText().toString());
		infoJScriptInterface js = (infoJScriptInterface) shadowOf(english).getJavascriptInterface("infoJS");

		// The page's link opens the full article.
		String[] more = jsCall(html, "goToMainWikiPage", "'101'");
		// goToMainWikiPage takes six string arguments, in the order they appear in the page's
		// call.
		js.goToMainWikiPage(more[0], more[1], more[2], more[3], more[4], more[5]);
		CompleteInfoActivity page = Robolectric.buildActivity(CompleteInfoActivity.class, Device.nextStartedActivity(info))
				.setup().visible().get();
		Device.run(1000);
		assertEquals("Old Montreal", ((TextView) page.findViewById(R.id.txtInfoHeader)).getText().toString());
		String article = shadowOf((WebView) page.findViewById(R.id.wikiCompleteInfo)).getLastLoadDataWithBaseURL().data;
		assertTrue(article, article.contains("stone buildings"));
		// A video played full screen shows in the page's place.
		View video = new View(page);
		// onShowCustomView is called directly with a plain view. The view must end up shown, in
		// place of the article.
		shadowOf((WebView) page.findViewById(R.id.wikiCompleteInfo)).getWebChromeClient().onShowCustomView(video, () -> { });
		assertTrue(video.isShown());
		page.findViewById(R.id.layoutCircleAction).performClick();
		Device.run(200);
		assertNotNull(page.getFragmentManager().findFragmentByTag("itemActionDialog"));

		// A page with a website opens it; the item actions open from the list too.
		String[] site = jsCall(html, "goToWebsite", "parcolympique");
		js.goToWebsite(site[0], site[1], site[2], site[3], site[4]);
		Intent web = Device.nextStartedActivity(info);
		assertEquals(WebsiteActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://parcolympique.qc.ca/", web.getStringExtra("key_url"));
		String[] actions = jsCall(html, "setItemActions", "Old Montreal");
		js.setItemActions(actions[0], actions[1], actions[2], actions[3]);
		Device.run(200);
		assertNotNull(info.getFragmentManager().findFragmentByTag("itemActionDialog"));

		// Explore: a point picked on the map lists the pages from there.
		info.findViewById(R.id.btnExploreTop).performClick();
		IntentForResult toMap = shadowOf(info).getNextStartedActivityForResult();
		// The map is opened with request code 50.
		assertEquals(50, toMap.requestCode);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, toMap.intent).setup().visible().get();
		Device.run(1000);
		View mapView = map.findViewById(R.id.map);
		// The tap lands on the map's top-right corner, so the chosen point differs from the
		// starting location. The html must then change.
		float x = mapView.getWidth() - 1, y = 0;
		long now = SystemClock.uptimeMillis();
		// A DOWN followed by an UP at the same spot and time makes a single tap.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		Device.run(1000);
		map.findViewById(R.id.layoutCircleSubmit).performClick();
		// RESULT_OK is passed explicitly, together with the map's result intent.
		shadowOf(info).receiveResult(toMap.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		Device.run(2000);
		String explored = shadowOf(english).getLastLoadDataWithBaseURL().data;
		assertNotEquals(html, explored);
		assertTrue(explored, explored.contains("Old Montreal"));
	}

	@Test
	public void unknownPageShowsTheWikiError() {
		InfoActivity info = open(R.id.btnBrowseInfo, InfoActivity.class);
		infoJScriptInterface js = (infoJScriptInterface) shadowOf((WebView) info.findViewById(R.id.wikiInfo))
				.getJavascriptInterface("infoJS");
		// Page id 999 has no page. The article screen then starts ErrorHandlingActivity with the
		// error code checked below.
		js.goToMainWikiPage("", "999", "en", "3", "", "");
		CompleteInfoActivity page = Robolectric.buildActivity(CompleteInfoActivity.class, Device.nextStartedActivity(info))
				.setup().get();
		Intent error = Device.nextStartedActivity(page);
		assertEquals(ErrorHandlingActivity.class.getName(), error.getComponent().getClassName());
		assertEquals("ZALREREN_E13_ERROR_WIKI_NO_PAGEID", error.getStringExtra("key_error_code"));
	}

	@Test
	public void todaySearchShowsTheDaysEntriesOfANationality() {
		TodayInfoActivity today = open(R.id.btnBrowseToday, TodayInfoActivity.class);
		WebView english = today.findViewById(R.id.wikiToday);
		// Today's date is formatted like the page's heading, e.g. "3 March" in US English.
		String shown = new SimpleDateFormat("d MMMM", Locale.US).format(new Date());
		assertTrue(shown, shadowOf(english).getLastLoadDataWithBaseURL().data.contains(shown));

		today.findViewById(R.id.btnActionMenu).performClick();
		Device.run(200);
		menuButton(today, "actionMenuDialog", R.id.btnSearch).performClick();
		IntentForResult toSearch = shadowOf(today).getNextStartedActivityForResult();
		assertEquals(200, toSearch.requestCode);
		SearchInfoPersonActivity search = Robolectric.buildActivity(SearchInfoPersonActivity.class, toSearch.intent).setup().get();

		// Nationality: the list's first row clears it; then Sweden, from the country list.
		search.findViewById(R.id.ddlNationality).performClick();
		// The first pick chooses the list's "select nationality" row, which clears the field.
		// Sweden is then picked from a freshly opened list.
		pick(search, search.getString(R.string.select_Nationality));
		search.findViewById(R.id.ddlNationality).performClick();
		pick(search, "Sweden");
		assertEquals("Sweden", ((TextView) search.findViewById(R.id.ddlNationality)).getText().toString());

		// Date: 14 July, picked in the month grid.
		search.findViewById(R.id.editTxtDate).performClick();
		IntentForResult toPicker = shadowOf(search).getNextStartedActivityForResult();
		DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class, toPicker.intent).setup().visible().get();
		// The signed difference gives the number and direction of month clicks. For example, from
		// October (9), JULY (6) minus 9 is -3, so previous-month is clicked three times.
		int months = Calendar.JULY - Calendar.getInstance().get(Calendar.MONTH);
		for (int i = 0; i < Math.abs(months); i++)
			picker.findViewById(months > 0 ? R.id.btnNextMonth : R.id.btnPreviousMonth).performClick();
		// The grid's 42 cells are found by resource name, btnDay1 to btnDay42. Any cell reading
		// "14" is tapped.
		for (int i = 1; i <= 42; i++) {
			TextView day = picker.findViewById(picker.getResources().getIdentifier("btnDay" + i, "id", picker.getPackageName()));
			if ("14".equals(day.getText().toString())) day.performClick();
		}
		picker.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(search).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		search.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(today).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Device.run(1500);
		String html = shadowOf(english).getLastLoadDataWithBaseURL().data;
		// With Sweden and 14 July chosen, the Swedish entry must appear and an entry of another
		// nationality on that day must not.
		assertTrue(html, html.contains("14 July") && html.contains("Ingmar Bergman born"));
		assertFalse(html, html.contains("Bastille"));
	}

	@Test
	public void dayWithoutEntriesShowsNoRecord() {
		TodayInfoActivity today = open(R.id.btnBrowseToday, TodayInfoActivity.class);
		WebView english = today.findViewById(R.id.wikiToday);
		// No two days in a row have entries.
		for (int i = 0; i < 2 && !shadowOf(english).getLastLoadDataWithBaseURL().data.contains("No record found"); i++) {
			today.findViewById(R.id.btnInfoNextDay).performClick();
			Device.run(1500);
		}
		assertTrue(shadowOf(english).getLastLoadDataWithBaseURL().data.contains("No record found."));
	}

	@Test
	public void peopleHistoryListsViewedPagesNewestFirstAndOpensThem() {
		InfoActivity info = open(R.id.btnBrowseInfo, InfoActivity.class);
		WebView english = info.findViewById(R.id.wikiInfo);
		String html = shadowOf(english).getLastLoadDataWithBaseURL().data;
		infoJScriptInterface js = (infoJScriptInterface) shadowOf(english).getJavascriptInterface("infoJS");
		// Viewing pages 101 and then 102 records both in the people history, 102 last.
		for (String pageId : new String[] {"'101'", "'102'"}) {
			String[] more = jsCall(html, "goToMainWikiPage", pageId);
			js.goToMainWikiPage(more[0], more[1], more[2], more[3], more[4], more[5]);
			Robolectric.buildActivity(CompleteInfoActivity.class, Device.nextStartedActivity(info)).setup();
			Device.run(1000);
		}

		PeopleHistoryActivity people = peopleHistory(info);
		people.findViewById(R.id.btnSort).performClick();
		Device.run(200);
		menuButton(people, "sortMenuDialog", R.id.btnSortByDate).performClick();
		Device.run(1500);

		ListView rows = people.findViewById(R.id.lsHistory);
		// After sorting by date, 102 (Mount Royal) comes before 101 (Old Montreal), so the newest
		// view is first.
		assertEquals("Mount Royal", ((HistoryItem) rows.getAdapter().getItem(0)).getSubject());
		assertEquals("Old Montreal", ((HistoryItem) rows.getAdapter().getItem(1)).getSubject());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Information", ((TextView) row.findViewById(R.id.txtType)).getText().toString());
		row.findViewById(R.id.btnViewSource).performClick();
		Intent page = Device.nextStartedActivity(people);
		assertEquals(CompleteInfoActivity.class.getName(), page.getComponent().getClassName());
		// View source reopens the article with the stored page id and action category as extras.
		assertEquals("102", page.getStringExtra("pageid"));
		assertEquals("3", page.getStringExtra("actionCategory"));
	}

	@Test
	public void peopleHistorySearchThatNothingMatchesShowsNoRecord() {
		// Comes from a fresh Home without viewing anything.
		PeopleHistoryActivity people = peopleHistory(Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().get());
		people.findViewById(R.id.btnActionMenu).performClick();
		Device.run(200);
		menuButton(people, "actionMenuDialog", R.id.btnSearch).performClick();
		IntentForResult toSearch = shadowOf(people).getNextStartedActivityForResult();
		assertEquals(200, toSearch.requestCode);
		SearchPeopleHistoryActivity search = Robolectric.buildActivity(SearchPeopleHistoryActivity.class, toSearch.intent)
				.setup().get();
		search.findViewById(R.id.ddlHistoryType).performClick();
		// History type Today, with the language cleared and then set to Persian, matches nothing
		// in the history. The no-record label must show.
		pick(search, "Today");
		search.findViewById(R.id.ddlLanguages).performClick();
		pick(search, search.getString(R.string.select_language));
		search.findViewById(R.id.ddlLanguages).performClick();
		pick(search, "Persian");
		search.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(people).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Device.run(1500);
		assertEquals(View.VISIBLE, people.findViewById(R.id.txtNoRecord).getVisibility());
		assertTrue(Device.visibleTexts(people).contains("No record found"));
	}

	/** Starts the app, opens Home and taps one of its browse buttons (Forms.openFromHome); returns the screen it opens, loaded. */
	private static <T extends Activity> T open(int button, Class<T> screen) {
		T activity = Forms.openFromHome(button, screen);
		// The extra run lets the opened screen finish loading its page.
		Device.run(500);
		return activity;
	}

	/** Opens people history from the screen's main menu, loaded. */
	private static PeopleHistoryActivity peopleHistory(Activity from) {
		from.findViewById(R.id.btnMainMenu).performClick();
		Device.run(200);
		menuButton(from, "mainMenuDialog", R.id.btnMenuPeopleHistory).performClick();
		PeopleHistoryActivity people = Robolectric.buildActivity(PeopleHistoryActivity.class, Device.nextStartedActivity(from))
				.setup().visible().get();
		// The run lets the history list load before it is read.
		Device.run(1500);
		return people;
	}

	/** In the list the screen has just opened, taps the row of this name and hands the choice back. */
	private static void pick(Activity screen, String name) {
		IntentForResult toList = shadowOf(screen).getNextStartedActivityForResult();
		ListActivity list = Robolectric.buildActivity(ListActivity.class, toList.intent).setup().visible().get();
		ListView rows = list.findViewById(R.id.commonList);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (name.equals(((TextView) row.findViewById(R.id.txtName)).getText().toString())) row.performClick();
		}
		// If no row carries the name, the list returns no RESULT_OK. The failure message then
		// names the missing row.
		assertEquals(name, Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(screen).receiveResult(toList.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	private static View menuButton(Activity activity, String tag, int id) {
		// Framework fragments are used, so the dialog is found through getFragmentManager by its
		// tag.
		return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
	}

	/** The arguments of the page's first infoJS call of this method whose arguments hold the given text. */
	private static String[] jsCall(String html, String method, String containing) {
		// Entities are decoded with &amp; last. That way "&amp;quot;" becomes the text "&quot;"
		// rather than a quote.
		String page = html.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		// The lazy group takes everything between the call's parentheses up to "); return false;",
		// which ends the onclick handler.
		Matcher call = Pattern.compile("infoJS\\." + method + "\\((.*?)\\); return false;").matcher(page);
		while (call.find()) {
			if (!call.group(1).contains(containing)) continue;
			List<String> args = new ArrayList<>();
			// Each argument is a single-quoted string that may hold backslash escapes. Removing
			// the backslashes turns 'it\'s' into it's.
			Matcher arg = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'").matcher(call.group(1));
			while (arg.find()) args.add(arg.group(1).replaceAll("\\\\(.)", "$1"));
			return args.toArray(new String[0]);
		}
		// No matching call fails the test and prints the whole html.
		throw new AssertionError(method + " with " + containing + " is not in " + html);
	}
}

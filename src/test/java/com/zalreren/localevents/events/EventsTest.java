/*
 * Drives the event screens under Robolectric. Each test opens the Events list from Home, posts
 * events with the shared post helper, and then checks what the list, the search screen or the
 * single-event page shows. Subjects and search words carry a System.nanoTime suffix, so this run's
 * rows can be told apart from rows other tests leave in the list. post is handed the live
 * EventsActivity, since Forms.send receives it with the add intent, and the tests then read that
 * same activity's list.
 */
package com.zalreren.localevents.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalreren.localevents.Device;
import com.zalreren.localevents.Forms;
import com.zalreren.localevents.R;
import com.zalreren.localevents.general.WebsiteActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Test
	public void postedEventShowsUntilItsEndDateAndHeadsTheList() {
		EventsActivity events = Forms.openFromHome(R.id.btnBrowseEvents, EventsActivity.class);
		// The nanoTime suffix makes the subject unique, so the contains check on the first row can
		// match only this post.
		String subject = "Jazz night " + System.nanoTime();

		// Starts today (0 months on with a null day) and ends on the 15th one month on, with no
		// website.
		post(events, subject, 0, null, 1, "15", "");

		// The success dialog tells the event's last day, the 15th of next month.
		Calendar end = Calendar.getInstance();
		// The date is built the same way the form picks it: add one month, then set the day.
		// Example: on the 3rd of a month, add gives the 3rd of next month and set gives the 15th
		// of next month. The dialog must show that date in the default locale's MEDIUM format.
		end.add(Calendar.MONTH, 1);
		end.set(Calendar.DAY_OF_MONTH, 15);
		// The success dialog is found by its fragment tag, and its content view holds the message
		// text.
		View dialog = ((DialogFragment) events.getFragmentManager().findFragmentByTag("messageDialog")).getView();
		String message = ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString();
		// The message is passed as the assertion text, so a failure shows what the dialog actually
		// said.
		assertTrue(message, message.contains(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(end.getTime())));
		ListView list = (ListView) events.findViewById(R.id.EventsList);
		// The new event must head the list, so only the row at position 0 is read, through its
		// HTML content.
		assertTrue(Forms.html(list.getChildAt(0), R.id.htmlContent).contains(subject));
	}

	@Test
	public void eventEndingBeforeItStartsIsRefusedByTheForm() {
		// Reaches the add form through the same post action and argument that post uses, but this
		// form is never sent.
		Intent addIntent = Forms.postAction(Forms.openFromHome(R.id.btnBrowseEvents, EventsActivity.class), AddEventActivity.class, "Eventer");
		AddEventActivity form = Robolectric.buildActivity(AddEventActivity.class, addIntent).setup().visible().get();
		Device.run(1000);
		Forms.type(form, R.id.editEventSubject, "Picnic");
		Forms.type(form, R.id.editEventTel, "514-555-0100");
		Forms.pick(form, R.id.ddlEventCategory, 5);
		// It starts next month and keeps today as its end.
		Forms.pickDate(form, R.id.btnFromDate, 1, "20");

		// Tapping Next runs the form's date check. An end before the start must show the date
		// error and never start the confirmation screen.
		form.findViewById(R.id.layoutCircleNext).performClick();
		Device.run(300);
		assertEquals(View.VISIBLE, form.findViewById(R.id.txtErrorDate).getVisibility());
		assertFalse(Forms.started(form, AddEventConfirmActivity.class));
	}

	@Test
	public void searchByDatesShowsOnlyTheEventsOfThoseDays() {
		EventsActivity events = Forms.openFromHome(R.id.btnBrowseEvents, EventsActivity.class);
		// Both posts share the word, so the search text alone would match both and only the date
		// range tells them apart.
		String word = "marche" + System.nanoTime();
		post(events, "Today " + word, 0, null, 0, null, "");
		// The second post starts and ends on the 20th one month on, which is outside a
		// today-to-today range.
		post(events, "Next month " + word, 1, "20", 1, "20", "");

		// From today to today, with the word.
		Intent searchIntent = Forms.clickInDialog(events, R.id.btnActionMenu, "actionMenuDialog", R.id.btnSearch, SearchEventsActivity.class);
		// The search screen is built from the intent that the action menu's Search row started, so
		// its result can be returned against that same intent.
		SearchEventsActivity search = Robolectric.buildActivity(SearchEventsActivity.class, searchIntent).setup().visible().get();
		((TextView) search.findViewById(R.id.editSearchText)).setText(word);
		// With 0 months on and a null day, both ends are set to today.
		Forms.pickDate(search, R.id.txtFromDate, 0, null);
		Forms.pickDate(search, R.id.txtToDate, 0, null);
		search.findViewById(R.id.layoutCircleSubmit).performClick();
		// The two activities were built separately, so the search's result code and intent are
		// delivered to the Events screen through its shadow.
		shadowOf(events).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Device.run(1500);

		ListView list = (ListView) events.findViewById(R.id.EventsList);
		// Exactly one row must remain: the today post matches and the next-month post is filtered
		// out.
		assertEquals(1, list.getAdapter().getCount());
		String row = Forms.html(list.getChildAt(0), R.id.htmlContent);
		assertTrue(row, row.contains("Today " + word));
	}

	@Test
	public void aRowOpensTheEventAndItsWebsite() {
		EventsActivity events = Forms.openFromHome(R.id.btnBrowseEvents, EventsActivity.class);
		String subject = "Book fair " + System.nanoTime();
		// A website is given so that the single-event page has a link to tap.
		post(events, subject, 0, null, 0, null, "https://bookfair.example");

		ListView list = (ListView) events.findViewById(R.id.EventsList);
		// Tapping the first row's view button only records the start, so the started intent is
		// taken and built into a live single-event activity.
		list.getChildAt(0).findViewById(R.id.btnViewPost).performClick();
		Intent intent = Device.nextStartedActivity(events, EventSingleActivity.class);
		EventSingleActivity single = Robolectric.buildActivity(EventSingleActivity.class, intent).setup().visible().get();
		Device.run(1500);

		// The subject and phone must each appear as a whole shown text. The street is matched only
		// as part of a text.
		List<String> texts = Device.visibleTexts(single);
		assertTrue(texts.toString(), texts.contains(subject));
		assertTrue(texts.contains("514-555-0100"));
		assertTrue(texts.stream().anyMatch(t -> t.contains("Rue Sainte-Catherine Ouest")));
		single.findViewById(R.id.txtWebsite).performClick();
		Intent website = Device.nextStartedActivity(single, WebsiteActivity.class);
		// The website tap starts WebsiteActivity with the entered URL unchanged in key_url.
		assertEquals("https://bookfair.example", website.getStringExtra("key_url"));
	}

	/**
	 * Posts an event at the device's address from a day to a day, each some months on (null: today), through the
	 * form and its confirmation; the list then reloads.
	 */
	static void post(EventsActivity events, String subject, int startMonthsOn, String startDay, int endMonthsOn, String endDay,
			String website) {
		// Each call opens a fresh add form from the list's post action. The intent is kept because
		// Forms.send needs it along with the list.
		Intent addIntent = Forms.postAction(events, AddEventActivity.class, "Eventer");
		AddEventActivity form = Robolectric.buildActivity(AddEventActivity.class, addIntent).setup().visible().get();
		Device.run(1000);
		Forms.type(form, R.id.editEventSubject, subject);
		Forms.type(form, R.id.editEventBody, "All welcome.");
		Forms.type(form, R.id.editEventTel, "514-555-0100");
		// An empty website leaves the field untouched. website must not be null, since isEmpty is
		// called on it.
		if (!website.isEmpty()) {
			Forms.type(form, R.id.editEventWebsite, website);
		}
		// Every posted event gets category position 1.
		Forms.pick(form, R.id.ddlEventCategory, 1);
		// The language list's prompt row clears the language; English, its first language, is kept.
		Forms.pick(form, R.id.ddlEventLanguage, 0);
		Forms.pick(form, R.id.ddlEventLanguage, 1);
		assertEquals("English", ((TextView) form.findViewById(R.id.ddlEventLanguage)).getText().toString());
		// A null day with 0 months on picks today. Otherwise the day is taken in the month that
		// many months ahead.
		Forms.pickDate(form, R.id.btnFromDate, startMonthsOn, startDay);
		Forms.pickDate(form, R.id.btnToDate, endMonthsOn, endDay);
		// Forms.send must end with RESULT_OK, meaning the confirmation accepted the post.
		assertEquals(Activity.RESULT_OK, Forms.send(events, addIntent, form, AddEventConfirmActivity.class, subject));
	}
}

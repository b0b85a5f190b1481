/*
 * Exercises the settings flows under Robolectric by building each started screen from the intent
 * the previous one launched. The helpers form a chain: menuRow taps a bar-menu row and returns the
 * started intent, build turns any intent into its live screen through the class named in its
 * component, open combines a tap with build, and pick works a ListActivity and hands its choice
 * back. Results between screens are delivered by hand with receiveResult. Checks read what the
 * screens show, including the HTML given to web views, and the values stored through
 * DBOperationSettingNameValue.
 */
package com.zalreren.localevents.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.Device;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.MainLogoActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.contactus.ContactUsActivity;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.info.InfoActivity;
import com.zalreren.localevents.login.MainLoginActivity;
import com.zalreren.localevents.nearby.NearbyActivity;
import com.zalreren.localevents.util.MyEnums.SettingNameId;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings (language, calendar, font size, units), the opening page, the visible sections, and contact us. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The JVM default locale as it stood before the test; picking a language may change it.
	 */
	private Locale deviceLocale;

	@Before
	public void keepLocale() {
		deviceLocale = Locale.getDefault();
	}

	@After
	public void restoreLocale() {
		// Restoring it keeps a language chosen in one test from reaching formatting in later ones.
		Locale.setDefault(deviceLocale);
	}

	@Test
	public void settingsRestartHomeWithTheNewLanguageFontAndUnits() {
		HomeActivity home = build(Device.start());
		// Home's strips load asynchronously; waiting up to 20000 ms for a closing font tag means
		// at least one strip's HTML has arrived.
		Device.runUntil(() -> webTexts(home).contains("</font>"), 20000);
		float menuTextSize = ((TextView) home.findViewById(R.id.txtMainMenu)).getTextSize();
		// (?s) lets .* run across line breaks; the pattern needs a font element whose text ends in
		// a space and a metric unit, such as >1.2 km</font>.
		assertTrue(webTexts(home).matches("(?s).*>[^<>]+ (m|km)</font>.*"));

		Intent toSettings = menuRow(home, R.id.layoutSettings);
		// The settings intent carries Home's category id so it can be passed on when settings
		// closes.
		assertEquals("27", toSettings.getStringExtra("itemCategoryID"));
		SettingMainActivity settings = build(toSettings);
		pick(settings, R.id.layoutAppLanguage, "Persian");
		// Persian brings its Shamsi calendar, which toggles with Gregorian in place.
		TextView calendar = settings.findViewById(R.id.txtCalendarType);
		// Choosing Persian already set the calendar text to Shamsi before any tap; each tap on the
		// row flips it.
		assertEquals(settings.getString(R.string.shamsi), calendar.getText().toString());
		settings.findViewById(R.id.layoutCalendarType).performClick();
		assertEquals(settings.getString(R.string.gregorian), calendar.getText().toString());
		settings.findViewById(R.id.layoutCalendarType).performClick();
		assertEquals(settings.getString(R.string.shamsi), calendar.getText().toString());
		pick(settings, R.id.layoutFontSize, "Large");
		// One tap switches the unit system from metric to US.
		settings.findViewById(R.id.layoutMetricSystem).performClick();
		List<String> shown = Device.visibleTexts(settings);
		assertTrue(shown.toString(), shown.contains("Persian") && shown.contains("Large") && shown.contains("US (miles, feet)"));
		DBOperationSettingNameValue stored = new DBOperationSettingNameValue(settings);
		// The choices are stored before settings closes: fa for the language and numeric codes for
		// calendar, size and units.
		assertEquals("fa", stored.getValue(SettingNameId.LocallyLanguage.getValue()));
		assertEquals("2", stored.getValue(SettingNameId.CalendarType.getValue()));
		assertEquals("2", stored.getValue(SettingNameId.FontSize.getValue()));
		assertEquals("1", stored.getValue(SettingNameId.MetricSystem.getValue()));
		// The Shamsi month table that the start loaded into language_infos is the session's calendar.
		assertTrue(((MyApplication) settings.getApplication()).getCalendarItem().FirstDatesInGreg.length > 0);

		settings.findViewById(R.id.layoutCircleClose).performClick();
		// Closing starts Home anew instead of returning to it, so the new settings apply to a
		// fresh screen.
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
		// The category id comes back under a different extra key than the one it left with.
		assertEquals("27", restart.getStringExtra("key_item_category_id"));
		HomeActivity again = build(restart);
		Device.runUntil(() -> webTexts(again).contains("</font>"), 20000);
		// The Large choice makes the menu text bigger than the size recorded before.
		assertTrue(((TextView) again.findViewById(R.id.txtMainMenu)).getTextSize() > menuTextSize);
		// Persian is written right to left.
		String strip = webTexts(again);
		assertTrue(strip, strip.contains("direction:rtl"));
		// Units now read feet or miles, and no strip still shows metres or kilometres.
		assertTrue(strip, strip.matches("(?s).*>[^<>]+ (ft|mi)</font>.*") && !strip.matches("(?s).*>[^<>]+ (m|km)</font>.*"));
	}

	@Test
	public void settingsFromNearbyComeBackToItsPlaceType() {
		// open taps the Nearby button on a freshly started Home and builds the screen it launches.
		NearbyActivity nearby = open(build(Device.start()), R.id.btnBrowseNearby);
		// The place-type dialog needs scheduler time to attach before its fragment can be found.
		Device.run(200);
		((DialogFragment) nearby.getFragmentManager().findFragmentByTag("nearbyDialog")).getView()
				.findViewById(R.id.layoutHospital).performClick();
		// Waits for the hospital results to list a known name.
		Device.runUntil(() -> Device.visibleTexts(nearby).contains("Hôpital Centre-Ville"), 20000);

		Intent toSettings = menuRow(nearby, R.id.layoutSettings);
		// Settings opened from Nearby carries the chosen place type rather than a Home category.
		assertEquals("hospital", toSettings.getStringExtra("key_nearby_place_type"));
		SettingMainActivity settings = build(toSettings);
		settings.findViewById(R.id.layoutMetricSystem).performClick();
		settings.findViewById(R.id.layoutCircleClose).performClick();
		// Closing settings starts a screen that, once built, starts Nearby in turn; that second
		// start is the one checked.
		Intent nearbyAgain = Device.nextStartedActivity(build(shadowOf(settings).getNextStartedActivity()));
		assertEquals(NearbyActivity.class.getName(), nearbyAgain.getComponent().getClassName());
		NearbyActivity again = build(nearbyAgain);
		Device.runUntil(() -> Device.visibleTexts(again).contains("Hôpital Centre-Ville"), 20000);
		List<String> shown = Device.visibleTexts(again);
		assertTrue(shown.toString(), shown.contains("Hôpital Centre-Ville"));
		// A digit followed by ft shows distances are now in feet after the units toggle.
		assertTrue(shown.toString(), shown.toString().matches(".*\\d ft.*"));
	}

	@Test
	public void openingPageOpensOnLaunchAndHiddenSectionsLeaveHomeAndMenu() {
		HomeActivity home = build(Device.start());
		SettingMainActivity settings = build(menuRow(home, R.id.layoutSettings));
		SetAppOpenningPageActivity opening = open(settings, R.id.layoutOpenningPage);
		// Picking Info as the opening page and closing finishes the picker.
		opening.findViewById(R.id.radioInfo).performClick();
		opening.findViewById(R.id.layoutCircleClose).performClick();
		assertTrue(opening.isFinishing());

		// The next launch goes from Home to the chosen section.
		HomeActivity launched = build(Device.nextStartedActivity(Robolectric.buildActivity(MainLogoActivity.class).setup().get()));
		assertEquals(InfoActivity.class.getName(), Device.nextStartedActivity(launched).getComponent().getClassName());

		// Hiding that section clears the opening page; Home and the main menu leave it out.
		SetAppVisibleFeaturesActivity visible = open(settings, R.id.layoutVisibleMenus);
		visible.findViewById(R.id.radioInfo).performClick();
		visible.findViewById(R.id.layoutCircleClose).performClick();
		// The switch screen's result goes back to settings; the stored values below show that
		// hiding Info turned it off and also emptied the opening page.
		shadowOf(settings).receiveResult(visible.getIntent(), shadowOf(visible).getResultCode(), shadowOf(visible).getResultIntent());
		DBOperationSettingNameValue stored = new DBOperationSettingNameValue(settings);
		assertEquals("0", stored.getValue(SettingNameId.VisibleInfo.getValue()));
		assertEquals("", stored.getValue(SettingNameId.AppOpenningPage.getValue()));

		// Closing settings rebuilds Home; waiting for Nearby means the section list has been
		// drawn.
		settings.findViewById(R.id.layoutCircleClose).performClick();
		HomeActivity again = build(shadowOf(settings).getNextStartedActivity());
		Device.runUntil(() -> Device.visibleTexts(again).contains("Nearby"), 20000);
		List<String> shown = Device.visibleTexts(again);
		assertFalse(shown.toString(), shown.contains("Information"));
		assertTrue(shown.toString(), shown.contains("Nearby"));
		again.findViewById(R.id.btnMainMenu).performClick();
		// The main menu dialog needs scheduler time before its fragment can be found.
		Device.run(200);
		View menu = ((DialogFragment) again.getFragmentManager().findFragmentByTag("mainMenuDialog")).getView();
		// The Info entry is hidden while Nearby's stays visible.
		assertFalse(menu.findViewById(R.id.btnMenuInfo).isShown());
		assertTrue(menu.findViewById(R.id.btnMenuNearby).isShown());
	}

	@Test
	public void theLastVisibleSectionCannotBeHidden() {
		HomeActivity home = build(Device.start());
		SettingMainActivity settings = build(menuRow(home, R.id.layoutSettings));
		SetAppVisibleFeaturesActivity visible = open(settings, R.id.layoutVisibleMenus);
		// All ten section switches with Events last; clicking each in turn tries to hide every
		// section.
		int[] switches = {R.id.radioInfo, R.id.radioBuySell, R.id.radioOfficialNews, R.id.radioNews, R.id.radioPromo,
				R.id.radioNearby, R.id.radioToday, R.id.radioJob, R.id.radioHousing, R.id.radioEvents};
		for (int id : switches) {
			visible.findViewById(id).performClick();
		}
		// The last click is refused: Events stays on both on screen and in storage, while an
		// earlier one such as Housing was turned off.
		assertTrue(((Switch) visible.findViewById(R.id.radioEvents)).isChecked());
		DBOperationSettingNameValue stored = new DBOperationSettingNameValue(visible);
		assertEquals("1", stored.getValue(SettingNameId.VisibleEvents.getValue()));
		assertEquals("0", stored.getValue(SettingNameId.VisibleHousing.getValue()));
	}

	@Test
	public void contactUsAsksForLoginThenSendsTheMessage() {
		HomeActivity home = build(Device.start());
		// Before login, the Contact us row leads to the login screen instead of the form.
		assertEquals(MainLoginActivity.class.getName(), menuRow(home, R.id.layoutContactUs).getComponent().getClassName());
		logIn(home, "reader@example.com");

		ContactUsActivity contact = contactUsWithType(home, "Suggestion");
		((EditText) contact.findViewById(R.id.txtSystemMessage)).setText("A farmers' market list would help.");
		contact.findViewById(R.id.layoutCircleSubmit).performClick();
		// Submitting shows the wait screen while the message goes out.
		assertEquals(WaitActivity.class.getName(), Device.nextStartedActivity(contact).getComponent().getClassName());
		// Waits up to 20000 ms for the confirmation dialog the send raises.
		Device.runUntil(() -> contact.getFragmentManager().findFragmentByTag("messageDialog") != null, 20000);
		DialogFragment sent = (DialogFragment) contact.getFragmentManager().findFragmentByTag("messageDialog");
		assertNotNull(sent);
		assertEquals(contact.getString(R.string.system_messge_sent),
				((TextView) sent.getView().findViewById(R.id.txtMessage)).getText().toString());
		// The message box is emptied once the message is sent.
		assertEquals("", ((EditText) contact.findViewById(R.id.txtSystemMessage)).getText().toString());
	}

	@Test
	public void anEmptyMessageIsRefused() {
		HomeActivity home = build(Device.start());
		logIn(home, "writer@example.com");
		ContactUsActivity contact = contactUsWithType(home, "Question");
		((EditText) contact.findViewById(R.id.txtSystemMessage)).setText("   ");
		contact.findViewById(R.id.layoutCircleSubmit).performClick();
		assertEquals(contact.getString(R.string.please_add_messge), ((TextView) contact.findViewById(R.id.txtError)).getText().toString());
		assertTrue(contact.findViewById(R.id.txtError).isShown());
		// No screen starts, so nothing was sent.
		assertNull(shadowOf(contact).getNextStartedActivity());
	}

	private static <T extends Activity> T build(Intent intent) {
		// A tap that started nothing gives a null intent; asserting here fails with a clear
		// message instead of a NullPointerException later.
		assertNotNull(intent);
		@SuppressWarnings("unchecked")
		Class<T> screen = (Class<T>) classOf(intent);
		// setup() takes the screen through its create-to-resume lifecycle.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps a row of the screen and builds the screen it starts. */
	private static <T extends Activity> T open(Activity from, int row) {
		from.findViewById(row).performClick();
		// Reads the shadow's queue directly, so a tap that starts nothing yields null and build
		// fails.
		return build(shadowOf(from).getNextStartedActivity());
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A class that can't be loaded fails the test without a checked exception in every
			// helper's signature.
			throw new AssertionError(e);
		}
	}

	/** The screen's bar menu, then one of its rows; returns the screen the row starts. */
	private static Intent menuRow(Activity screen, int row) {
		screen.findViewById(R.id.btnBarMenu).performClick();
		// The bar menu is a dialog fragment; 200 ms of scheduler time lets it attach before
		// findFragmentByTag looks it up.
		Device.run(200);
		((DialogFragment) screen.getFragmentManager().findFragmentByTag("menuBarDialog")).getView().findViewById(row).performClick();
		return Device.nextStartedActivity(screen);
	}

	/** Opens the list behind a row of the screen, taps the item with this text and hands the choice back. */
	private static void pick(Activity screen, int row, String item) {
		ListActivity list = open(screen, row);
		ListView rows = list.findViewById(R.id.commonList);
		// populateItems makes the list create its row views, which findItemContainingText then
		// searches.
		shadowOf(rows).populateItems();
		shadowOf(rows).findItemContainingText(item).performClick();
		// The list's result goes back to the calling screen under the list's own intent, as if the
		// list had returned normally.
		shadowOf(screen).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	private static ContactUsActivity contactUsWithType(HomeActivity home, String type) {
		ContactUsActivity contact = build(menuRow(home, R.id.layoutContactUs));
		pick(contact, R.id.txtMessageType, type);
		// The picked type must show in the message-type field.
		assertEquals(type, ((EditText) contact.findViewById(R.id.txtMessageType)).getText().toString());
		return contact;
	}

	/** A person logs in from Home's Login button (Device.logIn); the screens Home started so far are done with. */
	private static void logIn(HomeActivity home, String email) {
		// The password is fixed; only the address changes between tests.
		Device.logIn(home, email, "secret-25");
		assertTrue(((MyApplication) home.getApplication()).isLoggedIn());
		// Each getNextStartedActivity call takes one queued start off; emptying the queue means
		// the next menuRow sees only the screen its own tap started.
		while (shadowOf(home).getNextStartedActivity() != null) {
			// the screens started so far are done with
		}
	}

	/** The HTML that the screen's web views were given (Home's strips are web views). */
	private static String webTexts(Activity activity) {
		StringBuilder html = new StringBuilder();
		// Starts from the window's decor view so every web view in the layout is reached.
		collectWeb(activity.getWindow().getDecorView(), html);
		return html.toString();
	}

	private static void collectWeb(View view, StringBuilder html) {
		// Web views never given data are skipped; the shadow keeps only the last
		// loadDataWithBaseURL call.
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
			html.append(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
		}
		// Depth-first over children, so the HTML joins in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectWeb(((ViewGroup) view).getChildAt(i), html);
			}
		}
	}
}

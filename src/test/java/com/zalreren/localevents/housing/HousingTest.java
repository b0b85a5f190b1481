/*
 * Covers the housing section end to end: a guest signs up and posts a housing ad, the ad appears
 * in the housing list and on its own page, and the list is narrowed by bedrooms or by a price
 * range. Screens that another screen starts are not launched by Robolectric, so each one is built
 * by hand from the recorded intent. Its result is then handed back with receiveResult.
 * openHousing, post and send create posts. openSearch and submit run one search and return its
 * result to the list. Subjects end in System.nanoTime(), so rows left by other runs cannot satisfy
 * the contains checks.
 */
package com.zalreren.localevents.housing;

import static com.zalreren.localevents.Forms.clickInDialog;
import static com.zalreren.localevents.Forms.html;
import static com.zalreren.localevents.Forms.openFromHome;
import static com.zalreren.localevents.Forms.pick;
import static com.zalreren.localevents.Forms.pickNext;
import static com.zalreren.localevents.Forms.type;
import static com.zalreren.localevents.advertises.AdsTest.assertActionsOpen;
import static com.zalreren.localevents.advertises.AdsTest.firstRow;
import static com.zalreren.localevents.advertises.AdsTest.message;
import static com.zalreren.localevents.advertises.AdsTest.openFirstPost;
import static com.zalreren.localevents.advertises.AdsTest.rowsHtml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import com.zalreren.localevents.Device;
import com.zalreren.localevents.Forms;
import com.zalreren.localevents.R;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.login.MainLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HousingTest {

	@Test
	public void housingPostedFromHomeShowsItsDialogAndItsPage() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		Device.run(1000);
		// A guest signs up first, then Home's Add housing button opens the form.
		home.findViewById(R.id.btnAddHousing).performClick();
		// As a guest, the Add button starts the login screen instead of the form; the sign-up
		// result must reach Home before the second click starts AddHousingActivity.
		Intent login = Device.nextStartedActivity(home, MainLoginActivity.class);
		Activity main = Device.signUp(login, "Landlord", "housing" + System.nanoTime() + "@example.com");
		// Passing the login intent lets Home's shadow match the result to its original request and
		// call onActivityResult.
		shadowOf(home).receiveResult(login, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
		home.findViewById(R.id.btnAddHousing).performClick();
		Intent addIntent = Device.nextStartedActivity(home, AddHousingActivity.class);
		String subject = "Bright two-bedroom near the metro " + System.nanoTime();
		send(home, addIntent, subject, "2", "1250");
		// After a successful send, Home shows a message whose title is the addHousing string.
		assertEquals(home.getString(R.string.addHousing), message(home, "title"));

		HousingActivity housing = openHousing();
		assertTrue(html(firstRow(housing, R.id.housingList), R.id.htmlContent).contains(subject));
		HousingSingleActivity page = openFirstPost(housing, R.id.housingList, HousingSingleActivity.class);
		List<String> texts = Device.visibleTexts(page);
		assertTrue(texts.contains(subject));
		// These texts follow from send picking index 1 in the posted-by and type dropdowns, and
		// from the price being shown with its currency, e.g. "1250" and "CAD" become "1250 CAD".
		assertTrue(texts.contains("Rent (Apartment)"));
		assertTrue(texts.contains("Owner"));
		assertTrue(texts.contains("1250 CAD"));
		assertActionsOpen(page);
	}

	@Test
	public void bedroomsOrPriceLeaveOnlyTheMatchingPosts() {
		HousingActivity housing = openHousing();
		// Both bedrooms and price differ, so each filter below keeps exactly one post: 4 bedrooms
		// matches only the large one, and the 700–900 range holds 800 but not 2400.
		String small = "Studio flat " + System.nanoTime(), large = "Family house " + System.nanoTime();
		post(housing, small, "1", "800");
		post(housing, large, "4", "2400");

		SearchHousingActivity search = openSearch(housing);
		((TextView) search.findViewById(R.id.housingBedrooms)).setText("4");
		submit(housing, search);
		String rows = rowsHtml(housing, R.id.housingList);
		assertTrue(rows.contains(large));
		assertFalse(rows.contains(small));

		// Bedrooms is set empty, so the price range alone decides this search.
		search = openSearch(housing);
		((TextView) search.findViewById(R.id.housingBedrooms)).setText("");
		((TextView) search.findViewById(R.id.txtFromPrice)).setText("700");
		((TextView) search.findViewById(R.id.txtToPrice)).setText("900");
		submit(housing, search);
		rows = rowsHtml(housing, R.id.housingList);
		assertTrue(rows.contains(small));
		assertFalse(rows.contains(large));
	}

	@Test
	public void aPriceRangeTheWrongWayRoundIsRefused() {
		SearchHousingActivity search = openSearch(openHousing());
		((TextView) search.findViewById(R.id.txtFromPrice)).setText("1500");
		((TextView) search.findViewById(R.id.txtToPrice)).setText("900");
		// From 1500 is above To 900. The error label must show and the screen must not finish, so
		// no result goes back to the list.
		search.findViewById(R.id.layoutCircleSubmit).performClick();

		assertEquals(View.VISIBLE, search.findViewById(R.id.txtPriceError).getVisibility());
		assertFalse(search.isFinishing());
	}

	static HousingActivity openHousing() {
		return openFromHome(R.id.btnBrowseHousing, HousingActivity.class);
	}

	static void post(HousingActivity housing, String subject, String bedrooms, String price) {
		// Forms.postAction supplies the form's intent for the name "Landlord". send then fills in
		// that form and submits it.
		send(housing, Forms.postAction(housing, AddHousingActivity.class, "Landlord"), subject, bedrooms, price);
	}

	/** Fills the form (a rented apartment by its owner) and sends it from the confirm page. */
	public static void send(Activity parent, Intent addIntent, String subject, String bedrooms, String price) {
		AddHousingActivity form = Robolectric.buildActivity(AddHousingActivity.class, addIntent).setup().visible().get();
		Device.run(1000);
		type(form, R.id.editHousingSubject, subject);
		type(form, R.id.editHousingBody, "Heated, close to shops and parks.");
		type(form, R.id.editBedrooms, bedrooms);
		type(form, R.id.editWashrooms, "1");
		type(form, R.id.editHousingPrice, price);
		type(form, R.id.editCurrency, "CAD");
		type(form, R.id.editHousingTel, "514-555-0142");
		pick(form, R.id.ddlHousingPostedBy, 1);
		pick(form, R.id.ddlHousingType, 1);
		pickNext(form, 1);
		pick(form, R.id.ddlAddressVisible, 1);
		// Forms.send submits the form through the confirm page and returns the parent's result
		// code. Anything other than RESULT_OK fails the posting here.
		assertEquals(Activity.RESULT_OK, Forms.send(parent, addIntent, form, AddHousingConfirmActivity.class, subject));
	}

	static SearchHousingActivity openSearch(HousingActivity housing) {
		// Taps the action menu, then the Search button in the dialog tagged "actionMenuDialog".
		// Returns the intent that the tap started.
		Intent intent = clickInDialog(housing, R.id.btnActionMenu, "actionMenuDialog", R.id.btnSearch, SearchHousingActivity.class);
		return Robolectric.buildActivity(SearchHousingActivity.class, intent).setup().visible().get();
	}

	static void submit(HousingActivity housing, SearchHousingActivity search) {
		search.findViewById(R.id.layoutCircleSubmit).performClick();
		// The search's own intent is passed, so the list's shadow pairs the result with the
		// request that opened the search. The run afterwards lets the list reload before the rows
		// are read.
		shadowOf(housing).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Device.run(1500);
	}
}

/*
 * Drives the promotion screens end to end under Robolectric: each test reaches the add-promotion
 * form from Home, from the promotions list's post action or from its action menu, fills it through
 * postPromotion and checks what comes out. postPromotion is shared by all three tests. It types
 * fixed price, discount, phone, address-visibility and date choices, varies only subject and
 * category, and passes the form's outcome back to the screen that opened it. Subjects carry
 * System.nanoTime(), so the assertions match only the posts this run made, whether read from the
 * home dialog, the filtered list after a search or the single-promotion page.
 */
package com.zalreren.localevents.promotion;

import static com.zalreren.localevents.Forms.clickInDialog;
import static com.zalreren.localevents.Forms.html;
import static com.zalreren.localevents.Forms.openFromHome;
import static com.zalreren.localevents.Forms.pick;
import static com.zalreren.localevents.Forms.pickDate;
import static com.zalreren.localevents.Forms.type;
import static com.zalreren.localevents.jobs.JobsTest.attachPicture;
import static com.zalreren.localevents.jobs.JobsTest.dialogText;
import static com.zalreren.localevents.jobs.JobsTest.withCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import com.zalreren.localevents.Device;
import com.zalreren.localevents.Forms;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.login.MainLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

	@Test
	public void homesDialogShowsTheEndOfThePostedPromotionsDisplay() {
		// Device.start() supplies the launch intent; the first tap on the add button leads to the
		// login screen rather than the form.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		home.findViewById(R.id.btnAddPromotion).performClick();
		Intent login = Device.nextStartedActivity(home, MainLoginActivity.class);
		// The nanoTime suffix gives every run a new address, so the sign-up never repeats one an
		// earlier run used.
		Activity main = Device.signUp(login, "Shopkeeper", "promo" + System.nanoTime() + "@example.com");
		// Handing the login screen's result back to Home is what lets the second tap open the
		// promotion form instead of login again.
		shadowOf(home).receiveResult(login, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
		home.findViewById(R.id.btnAddPromotion).performClick();

		// The display asked runs from today to a 28th at least four weeks on, which the post's duration cuts short.
		postPromotion(home, Device.nextStartedActivity(home, AddPromotionActivity.class), "Winter sale " + System.nanoTime(), 2);

		Calendar end = Calendar.getInstance();
		// 21 days on from today; Calendar.add carries past month and year ends, and the date is
		// then formatted as the dialog is expected to show it, medium style in the default locale.
		end.add(Calendar.DATE, 21);
		assertTrue(dialogText(home).contains(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(end.getTime())));
	}

	@Test
	public void searchShowsOnlyThePromotionsOfTheCategory() {
		PromotionActivity promotions = openFromHome(R.id.btnBrowsePromo, PromotionActivity.class);
		String tag = "Bargain" + System.nanoTime();
		// Both posts share the tag but get categories 2 and 3, so the search text alone would
		// match both and only the category narrows it to one.
		postPromotion(promotions, Forms.postAction(promotions, AddPromotionActivity.class, "Poster"), tag + " shoes", 2);
		postPromotion(promotions, clickInDialog(promotions, R.id.btnActionMenu, "actionMenuDialog", R.id.btnAddPost, AddPromotionActivity.class), tag + " laptops", 3);

		Intent searchIntent = clickInDialog(promotions, R.id.btnActionMenu, "actionMenuDialog", R.id.btnSearch, SearchPromotionActivity.class);
		SearchPromotionActivity search = Robolectric.buildActivity(SearchPromotionActivity.class, searchIntent).setup().visible().get();
		((TextView) search.findViewById(R.id.editSearchText)).setText(tag);
		search.findViewById(R.id.ddlPromotionCategory).performClick();
		Intent categories = Device.nextStartedActivity(search, ListActivity.class);
		ListActivity pickList = Robolectric.buildActivity(ListActivity.class, categories).setup().visible().get();
		ListView rows = (ListView) pickList.findViewById(R.id.commonList);
		// performItemClick needs a row view, which the adapter builds on the fly; row 3 must be
		// the category the laptops post got with index 3 for the single match below to hold.
		rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
		pickList.findViewById(R.id.layoutCircleSubmit).performClick();
		// The picked category travels back as the list's result, then the search's own result goes
		// to the promotions screen, which reloads with the filter.
		shadowOf(search).receiveResult(categories, shadowOf(pickList).getResultCode(), shadowOf(pickList).getResultIntent());
		search.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(promotions).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// Gives the filtered reload 1500 ms of scheduler time before the list is read.
		Device.run(1500);

		ListView list = (ListView) promotions.findViewById(R.id.promotionList);
		// Exactly one row: the shoes post shares the tag but not the category.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(html(list.getChildAt(0), R.id.htmlContent).contains(tag + " laptops"));
	}

	@Test
	public void aPromotionOpensWithItsFieldsAndPicture() throws IOException {
		PromotionActivity promotions = openFromHome(R.id.btnBrowsePromo, PromotionActivity.class);
		String subject = "Spa week " + System.nanoTime();
		Intent addIntent = Forms.postAction(promotions, AddPromotionActivity.class, "Poster");
		// withCamera prepares the intent so attachPicture can put one picture on the form; the
		// form is built here so the overload that takes it can be used.
		AddPromotionActivity form = Robolectric.buildActivity(AddPromotionActivity.class, withCamera(addIntent)).setup().visible().get();
		attachPicture(form);
		postPromotion(promotions, addIntent, form, subject, 5);

		ListView list = (ListView) promotions.findViewById(R.id.promotionList);
		// Row 0 is taken to be the post just made.
		list.getChildAt(0).findViewById(R.id.btnViewPost).performClick();
		Intent intent = Device.nextStartedActivity(promotions, PromotionSingleActivity.class);
		PromotionSingleActivity page = Robolectric.buildActivity(PromotionSingleActivity.class, intent).setup().visible().get();
		Device.run(1500);

		List<String> texts = Device.visibleTexts(page);
		assertTrue(texts.contains(subject));
		// Category index 5 is expected to show as Beauty, and the phone is the one postPromotion
		// always types.
		assertTrue(texts.contains("Beauty"));
		assertTrue(texts.contains("514 555 0123"));
		// One grid cell for the one attached picture, and the large preview is on screen.
		assertEquals(1, ((GridView) page.findViewById(R.id.imgPromotionGrid)).getAdapter().getCount());
		assertTrue(page.findViewById(R.id.imgBigView).isShown());
	}

	/**
	 * Fills the promotion form (its address comes from the device location; its display from today to the 28th of
	 * the month after the proposed end's), sends it from the confirm screen and hands the results back to the screen
	 * that opened the form.
	 */
	static void postPromotion(Activity parent, Intent addIntent, String subject, int category) {
		// Builds the form from the same intent later given to Forms.send, so the result can be
		// matched to that request.
		postPromotion(parent, addIntent, Robolectric.buildActivity(AddPromotionActivity.class, addIntent).setup().visible().get(), subject, category);
	}

	static void postPromotion(Activity parent, Intent addIntent, AddPromotionActivity form, String subject, int category) {
		// Lets the form's startup work run for a second of scheduler time before any field is
		// touched.
		Device.run(1000);
		type(form, R.id.editPromotionSubject, subject);
		type(form, R.id.editPromotionPrice, "49.99");
		type(form, R.id.editDiscountFrom, "10");
		type(form, R.id.editDiscountTo, "30");
		type(form, R.id.editPromotionTel, "514 555 0123");
		// Category and the address-visibility choice are picked by list index, not by text.
		pick(form, R.id.ddlPromotionCategory, category);
		pick(form, R.id.ddlAddressVisible, 1);
		// The from-date takes the picker's first choice with no day given; the to-date moves one
		// step on and takes day 28.
		pickDate(form, R.id.txtFromDate, 0, null);
		pickDate(form, R.id.txtToDate, 1, "28");
		// Forms.send goes through the confirm screen and returns the result code the opener
		// receives; anything but RESULT_OK fails the calling test here.
		assertEquals(Activity.RESULT_OK, Forms.send(parent, addIntent, form, AddPromotionConfirmActivity.class, subject));
	}
}

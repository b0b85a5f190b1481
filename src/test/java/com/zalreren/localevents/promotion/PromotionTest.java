package com.zalreren.localevents.promotion;

import static com.zalreren.localevents.Forms.clickInDialog;
import static com.zalreren.localevents.Forms.html;
import static com.zalreren.localevents.Forms.pick;
import static com.zalreren.localevents.Forms.type;
import static com.zalreren.localevents.Forms.waitFinished;
import static com.zalreren.localevents.jobs.JobsTest.addAfterLogin;
import static com.zalreren.localevents.jobs.JobsTest.attachPicture;
import static com.zalreren.localevents.jobs.JobsTest.dialogText;
import static com.zalreren.localevents.jobs.JobsTest.openFromHome;
import static com.zalreren.localevents.jobs.JobsTest.withCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import com.zalreren.localevents.Device;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.general.DatePickerActivity;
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
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		home.findViewById(R.id.btnAddPromotion).performClick();
		Intent login = Device.nextStartedActivity(home, MainLoginActivity.class);
		Activity main = Device.signUp(login, "Shopkeeper", "promo" + System.nanoTime() + "@example.com");
		shadowOf(home).receiveResult(login, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
		home.findViewById(R.id.btnAddPromotion).performClick();

		// The display asked runs from today to a 28th at least four weeks on, which the post's duration cuts short.
		postPromotion(home, Device.nextStartedActivity(home, AddPromotionActivity.class), "Winter sale " + System.nanoTime(), 2);

		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, 21);
		assertTrue(dialogText(home).contains(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(end.getTime())));
	}

	@Test
	public void searchShowsOnlyThePromotionsOfTheCategory() {
		PromotionActivity promotions = openFromHome(R.id.btnBrowsePromo, PromotionActivity.class);
		String tag = "Bargain" + System.nanoTime();
		postPromotion(promotions, addAfterLogin(promotions, AddPromotionActivity.class), tag + " shoes", 2);
		postPromotion(promotions, clickInDialog(promotions, R.id.btnActionMenu, "actionMenuDialog", R.id.btnAddPost, AddPromotionActivity.class), tag + " laptops", 3);

		Intent searchIntent = clickInDialog(promotions, R.id.btnActionMenu, "actionMenuDialog", R.id.btnSearch, SearchPromotionActivity.class);
		SearchPromotionActivity search = Robolectric.buildActivity(SearchPromotionActivity.class, searchIntent).setup().visible().get();
		((TextView) search.findViewById(R.id.editSearchText)).setText(tag);
		search.findViewById(R.id.ddlPromotionCategory).performClick();
		Intent categories = Device.nextStartedActivity(search, ListActivity.class);
		ListActivity pickList = Robolectric.buildActivity(ListActivity.class, categories).setup().visible().get();
		ListView rows = (ListView) pickList.findViewById(R.id.commonList);
		rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
		pickList.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(search).receiveResult(categories, shadowOf(pickList).getResultCode(), shadowOf(pickList).getResultIntent());
		search.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(promotions).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Device.run(1500);

		ListView list = (ListView) promotions.findViewById(R.id.promotionList);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(html(list.getChildAt(0), R.id.htmlContent).contains(tag + " laptops"));
	}

	@Test
	public void aPromotionOpensWithItsFieldsAndPicture() throws IOException {
		PromotionActivity promotions = openFromHome(R.id.btnBrowsePromo, PromotionActivity.class);
		String subject = "Spa week " + System.nanoTime();
		Intent addIntent = addAfterLogin(promotions, AddPromotionActivity.class);
		AddPromotionActivity form = Robolectric.buildActivity(AddPromotionActivity.class, withCamera(addIntent)).setup().visible().get();
		attachPicture(form);
		postPromotion(promotions, addIntent, form, subject, 5);

		ListView list = (ListView) promotions.findViewById(R.id.promotionList);
		list.getChildAt(0).findViewById(R.id.btnViewPost).performClick();
		Intent intent = Device.nextStartedActivity(promotions, PromotionSingleActivity.class);
		PromotionSingleActivity page = Robolectric.buildActivity(PromotionSingleActivity.class, intent).setup().visible().get();
		Device.run(1500);

		List<String> texts = Device.visibleTexts(page);
		assertTrue(texts.contains(subject));
		assertTrue(texts.contains("Beauty"));
		assertTrue(texts.contains("514 555 0123"));
		assertEquals(1, ((GridView) page.findViewById(R.id.imgPromotionGrid)).getAdapter().getCount());
		assertTrue(page.findViewById(R.id.imgBigView).isShown());
	}

	/**
	 * Fills the promotion form (its address comes from the device location; its display from today to the 28th of
	 * the month after the proposed end's), sends it from the confirm screen and hands the results back to the screen
	 * that opened the form.
	 */
	static void postPromotion(Activity parent, Intent addIntent, String subject, int category) {
		postPromotion(parent, addIntent, Robolectric.buildActivity(AddPromotionActivity.class, addIntent).setup().visible().get(), subject, category);
	}

	static void postPromotion(Activity parent, Intent addIntent, AddPromotionActivity form, String subject, int category) {
		Device.run(1000);
		type(form, R.id.editPromotionSubject, subject);
		type(form, R.id.editPromotionPrice, "49.99");
		type(form, R.id.editDiscountFrom, "10");
		type(form, R.id.editDiscountTo, "30");
		type(form, R.id.editPromotionTel, "514 555 0123");
		pick(form, R.id.ddlPromotionCategory, category);
		pick(form, R.id.ddlAddressVisible, 1);
		pickDate(form, R.id.txtFromDate, null);
		pickDate(form, R.id.txtToDate, "28");
		form.findViewById(R.id.layoutCircleNext).performClick();
		Intent confirmIntent = Device.nextStartedActivity(form, AddPromotionConfirmActivity.class);
		AddPromotionConfirmActivity confirm = Robolectric.buildActivity(AddPromotionConfirmActivity.class, confirmIntent).setup().visible().get();
		confirm.findViewById(R.id.layoutCircleSubmit).performClick();
		waitFinished(confirm);
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		shadowOf(form).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		shadowOf(parent).receiveResult(addIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		Device.run(1500);
	}

	/** Picks a date with the picker that a field opens: the date it proposes, or the given day of the month after. */
	static void pickDate(Activity form, int field, String dayOfNextMonth) {
		form.findViewById(field).performClick();
		Intent intent = Device.nextStartedActivity(form, DatePickerActivity.class);
		DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class, intent).setup().visible().get();
		if (dayOfNextMonth != null) {
			picker.findViewById(R.id.btnNextMonth).performClick();
			day((ViewGroup) picker.getWindow().getDecorView(), dayOfNextMonth).performClick();
		}
		picker.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(form).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static View day(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			View found = child instanceof Button && text.equals(((Button) child).getText().toString()) ? child
					: child instanceof ViewGroup ? day((ViewGroup) child, text) : null;
			if (found != null) return found;
		}
		return null;
	}
}

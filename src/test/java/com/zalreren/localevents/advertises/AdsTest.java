package com.zalreren.localevents.advertises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import com.zalreren.localevents.DB.DBOperationAdvertise;
import com.zalreren.localevents.Device;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Advertise;
import com.zalreren.localevents.errors.ErrorHandlingActivity;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.login.MainLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void postedAdHeadsTheListAndTheHomeStrip() {
		AdvertisesActivity ads = openAds();
		String subject = "Road bike for sale " + System.nanoTime();

		postAd(ads, subject, 1, 1);

		assertEquals(ads.getString(R.string.addAds), message(ads, "title"));
		assertTrue(html(firstRow(ads, R.id.adsList)).contains(subject));

		// Home shows its sections one by one as a person scrolls to the bottom.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		Device.run(2000);
		ScrollView scroll = (ScrollView) home.findViewById(R.id.layoutMainScroll);
		ViewGroup strip = (ViewGroup) home.findViewById(R.id.list_ads);
		for (int i = 0; i < 10 && strip.getChildCount() == 0; i++) {
			scroll.scrollTo(0, scroll.getChildAt(0).getBottom());
			Device.run(1000);
		}
		WebView first = (WebView) strip.getChildAt(0).findViewById(R.id.webSubject);
		assertTrue(shadowOf(first).getLastLoadDataWithBaseURL().data.contains(subject));
	}

	@Test
	public void searchByProductTypeLeavesOnlyThatType() {
		AdvertisesActivity ads = openAds();
		String bike = "New city bike " + System.nanoTime(), chair = "Used office chair " + System.nanoTime();
		postAd(ads, bike, 1, 1);
		postAd(ads, chair, 1, 2);

		clickInDialog(ads, R.id.btnActionMenu, "actionMenuDialog", R.id.btnSearch);
		Intent searchIntent = Device.nextStartedActivity(ads, SearchAdvertisesActivity.class);
		SearchAdvertisesActivity search = Robolectric.buildActivity(SearchAdvertisesActivity.class, searchIntent).setup().visible().get();
		pick(search, R.id.ddlAdsProductType, 2);
		search.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(ads).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Device.run(1500);

		String rows = rowsHtml(ads, R.id.adsList);
		assertTrue(rows.contains(chair));
		assertFalse(rows.contains(bike));
	}

	@Test
	public void anAdWithAPictureShowsItInTheListAndOnItsPage() throws Exception {
		// The host's part: the phone has a camera (so the form offers pictures) and a picture in its gallery.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kayak.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AdvertisesActivity ads = openAds();
		String subject = "Kayak and paddle " + System.nanoTime();
		AddAdvertiseActivity form = openForm(ads);
		form.findViewById(R.id.btnPicGallery).performClick();
		Intent gallery = Device.nextStartedActivity(form);
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		fillAd(form, subject, 1, 2);
		sendAd(ads, form);

		// The list fetches missing thumbnails when scrolling stops.
		ListView list = (ListView) ads.findViewById(R.id.adsList);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Device.run(1500);
		assertEquals(View.VISIBLE, firstRow(ads, R.id.adsList).findViewById(R.id.imgAdvertise).getVisibility());

		AdvertiseSingleActivity page = openFirstPost(ads, R.id.adsList, AdvertiseSingleActivity.class);
		List<String> texts = Device.visibleTexts(page);
		assertTrue(texts.contains(subject));
		assertTrue(texts.contains("350"));
		assertTrue(texts.contains("514-555-0199"));
		assertTrue(texts.contains("Used"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.imgAdsGrid).getVisibility());
		assertActionsOpen(page);
	}

	@Test
	public void anAdThatFailsToSendIsKeptAsPending() {
		AdvertisesActivity ads = openAds();
		String subject = "Snow tyres " + System.nanoTime();
		AddAdvertiseActivity form = openForm(ads);
		fillAd(form, subject, 1, 2);
		// The host's part: the connection drops while the ad is sent.
		ProxySelector network = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException failure) {
			}
		});
		try {
			confirmAndSend(ads, form, AddAdvertiseConfirmActivity.class, Activity.RESULT_CANCELED);
		} finally {
			ProxySelector.setDefault(network);
		}

		Intent error = Device.nextStartedActivity(ads, ErrorHandlingActivity.class);
		assertEquals("ZALREREN_ERROR_POST_ADS", error.getStringExtra("key_error_code"));
		List<Advertise> pending = new DBOperationAdvertise(ads).getAllPendingadvertises();
		assertEquals(subject, pending.get(pending.size() - 1).getSubject());
	}

	@Test
	public void anAdWithoutPriceIsRefusedByTheForm() {
		AddAdvertiseActivity form = openForm(openAds());
		type(form, R.id.editAdsSubject, "Sofa");
		type(form, R.id.editAdsTel, "514-555-0199");
		form.findViewById(R.id.layoutCircleNext).performClick();
		Device.run(300);

		assertEquals(View.VISIBLE, form.findViewById(R.id.txtErrorPrice).getVisibility());
		assertEquals(form.getString(R.string.please_enter_required_fields), message(form, "message"));
		for (Intent next = shadowOf(form).getNextStartedActivity(); next != null; next = shadowOf(form).getNextStartedActivity())
			assertNotEquals(AddAdvertiseConfirmActivity.class.getName(), next.getComponent().getClassName());
	}

	public static AdvertisesActivity openAds() {
		return openFromHome(R.id.btnBrowseAds, AdvertisesActivity.class);
	}

	static AddAdvertiseActivity openForm(AdvertisesActivity ads) {
		AddAdvertiseActivity form = Robolectric.buildActivity(AddAdvertiseActivity.class, openPostForm(ads, "Seller")).setup().visible().get();
		Device.run(1000);
		return form;
	}

	/** Opens a list screen with Home's Browse button and waits for its first page. */
	public static <T extends Activity> T openFromHome(int button, Class<T> screen) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		home.findViewById(button).performClick();
		Intent intent = Device.nextStartedActivity(home, screen);
		T list = Robolectric.buildActivity(screen, intent).setup().visible().get();
		Device.run(1500);
		return list;
	}

	/** The list's post action: a guest signs up first. Returns the intent of the form it opens. */
	public static Intent openPostForm(Activity list, String nickname) {
		clickInDialog(list, R.id.btnActionMenu, "actionMenuDialog", R.id.btnAddPost);
		Intent next = Device.nextStartedActivity(list);
		if (next.getComponent().getClassName().equals(MainLoginActivity.class.getName())) {
			Activity main = Device.signUp(next, nickname, nickname.toLowerCase() + System.nanoTime() + "@example.com");
			shadowOf(list).receiveResult(next, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
			next = Device.nextStartedActivity(list);
		}
		return next;
	}

	/** Opens the page of a list screen's first row and waits for the post. */
	public static <T extends Activity> T openFirstPost(Activity list, int rows, Class<T> page) {
		firstRow(list, rows).findViewById(R.id.btnViewPost).performClick();
		Intent intent = Device.nextStartedActivity(list, page);
		T opened = Robolectric.buildActivity(page, intent).setup().visible().get();
		Device.run(1500);
		return opened;
	}

	/** The page's action circle opens the item actions (ItemActionFragment). */
	public static void assertActionsOpen(Activity page) {
		page.findViewById(R.id.layoutCircleAction).performClick();
		Device.run(200);
		assertNotNull(page.getFragmentManager().findFragmentByTag("itemActionDialog"));
	}

	/** Posts an ad from the list: see fillAd. */
	public static void postAd(AdvertisesActivity ads, String subject, int category, int productType) {
		AddAdvertiseActivity form = openForm(ads);
		fillAd(form, subject, category, productType);
		sendAd(ads, form);
	}

	/** Fills the form: subject, body, price, phone, the category (Sell 1, Service 2, Buy 3), its first
	 * sub-category, the product type (1 New, 2 Used; none for a service) and a shown address. */
	static void fillAd(AddAdvertiseActivity form, String subject, int category, int productType) {
		type(form, R.id.editAdsSubject, subject);
		type(form, R.id.editAdsBody, "Aluminium frame, 54 cm, new tyres.");
		type(form, R.id.editAdsPrice, "350");
		type(form, R.id.editAdsTel, "514-555-0199");
		pick(form, R.id.ddlAdsCategory, category);
		pickNext(form, 0);
		if (category != 2) pickNext(form, productType);
		pick(form, R.id.ddlAddressVisible, 1);
	}

	static void sendAd(AdvertisesActivity ads, AddAdvertiseActivity form) {
		confirmAndSend(ads, form, AddAdvertiseConfirmActivity.class, Activity.RESULT_OK);
	}

	/** Goes from a filled form on to its confirm page, sends the post and hands the results back up to the parent. */
	public static void confirmAndSend(Activity parent, Activity form, Class<? extends Activity> confirmPage, int result) {
		form.findViewById(R.id.layoutCircleNext).performClick();
		Intent confirmIntent = Device.nextStartedActivity(form, confirmPage);
		Activity confirm = Robolectric.buildActivity(confirmPage, confirmIntent).setup().visible().get();
		confirm.findViewById(R.id.layoutCircleSubmit).performClick();
		waitFinished(confirm);
		assertEquals(result, shadowOf(confirm).getResultCode());
		shadowOf(form).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		shadowOf(parent).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		Device.run(1500);
	}

	/** A field ("title", "message") of the message dialog that the screen shows. */
	public static String message(Activity activity, String field) {
		return activity.getFragmentManager().findFragmentByTag("messageDialog").getArguments().getString(field);
	}

	/** Opens a dialog with a button of the screen and clicks a view of the dialog. */
	public static void clickInDialog(Activity activity, int button, String tag, int view) {
		activity.findViewById(button).performClick();
		Device.run(200);
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
		dialog.getView().findViewById(view).performClick();
		Device.run(200);
	}

	/** Types a text field's value in its edit dialog (EditTextMultiLineFragment). */
	public static void type(Activity activity, int field, String text) {
		activity.findViewById(field).performClick();
		Device.run(200);
		View dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("editTextDialog")).getView();
		((TextView) dialog.findViewById(R.id.txtBody)).setText(text);
		dialog.findViewById(R.id.layoutCircleSubmit).performClick();
		Device.run(200);
	}

	/** Picks a row of the list screen that a button opens. */
	public static void pick(Activity activity, int button, int position) {
		activity.findViewById(button).performClick();
		pickNext(activity, position);
	}

	/** Picks a row of the list screen that the activity has opened. */
	public static void pickNext(Activity activity, int position) {
		Intent intent = Device.nextStartedActivity(activity, ListActivity.class);
		ListActivity pickList = Robolectric.buildActivity(ListActivity.class, intent).setup().visible().get();
		ListView rows = (ListView) pickList.findViewById(R.id.commonList);
		rows.getAdapter().getView(position, null, rows).performClick();
		shadowOf(activity).receiveResult(intent, shadowOf(pickList).getResultCode(), shadowOf(pickList).getResultIntent());
	}

	/** The first row of a list screen, built by its adapter. */
	public static View firstRow(Activity activity, int list) {
		ListView rows = (ListView) activity.findViewById(list);
		return rows.getAdapter().getView(0, null, rows);
	}

	/** The HTML of every row of a list screen. */
	public static String rowsHtml(Activity activity, int list) {
		ListView rows = (ListView) activity.findViewById(list);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) all.append(html(rows.getAdapter().getView(i, null, rows)));
		return all.toString();
	}

	/** The HTML that a list row shows in its web view. */
	public static String html(View row) {
		return shadowOf((WebView) row.findViewById(R.id.htmlContent)).getLastLoadDataWithBaseURL().data;
	}

	public static void waitFinished(Activity activity) {
		long end = System.currentTimeMillis() + 20000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			Device.run(50);
		}
	}
}

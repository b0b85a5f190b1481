/*
 * Drives the ad screens end to end under Robolectric: opening the list from home, filling and
 * sending the add form, searching by product type, attaching a gallery picture, and keeping ads as
 * pending when sending fails or no network is present. The static helpers form one path that other
 * tests reuse: openAds reaches the list, openForm builds the form from the list's post action,
 * fillAd types and picks the fields, and sendAd passes the form's result back to the list through
 * Forms.send. Results are read from the adapters' rows, the message dialog's arguments and the
 * pending ads table. Subjects carry System.nanoTime() so each run's rows can be told apart.
 */
package com.zalreren.localevents.advertises;

import static com.zalreren.localevents.Forms.clickInDialog;
import static com.zalreren.localevents.Forms.html;
import static com.zalreren.localevents.Forms.openFromHome;
import static com.zalreren.localevents.Forms.pick;
import static com.zalreren.localevents.Forms.pickNext;
import static com.zalreren.localevents.Forms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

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
import com.zalreren.localevents.Forms;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Advertise;
import com.zalreren.localevents.errors.ErrorHandlingActivity;
import com.zalreren.localevents.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void postedAdHeadsTheListAndTheHomeStrip() {
		AdvertisesActivity ads = openAds();
		String subject = "Road bike for sale " + System.nanoTime();

		postAd(ads, subject, 1, 1);

		// A successful post shows the message dialog whose title is the addAds string; message
		// reads that title from the dialog fragment's arguments.
		assertEquals(ads.getString(R.string.addAds), message(ads, "title"));
		// Row 0 is checked because a newly posted ad is expected at the head of the list.
		assertTrue(html(firstRow(ads, R.id.adsList), R.id.htmlContent).contains(subject));

		// Home shows its sections one by one as a person scrolls to the bottom.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		Device.run(2000);
		ScrollView scroll = (ScrollView) home.findViewById(R.id.layoutMainScroll);
		ViewGroup strip = (ViewGroup) home.findViewById(R.id.list_ads);
		// At most ten scroll-and-pause rounds, stopping as soon as the ads strip has a child; if
		// the strip stays empty, getChildAt(0) below returns null and the test fails with a
		// NullPointerException.
		for (int i = 0; i < 10 && strip.getChildCount() == 0; i++) {
			scroll.scrollTo(0, scroll.getChildAt(0).getBottom());
			Device.run(1000);
		}
		WebView first = (WebView) strip.getChildAt(0).findViewById(R.id.webSubject);
		// The strip's subject is a WebView, so its text is read from the last loadDataWithBaseURL
		// call its shadow recorded.
		assertTrue(shadowOf(first).getLastLoadDataWithBaseURL().data.contains(subject));
	}

	@Test
	public void searchByProductTypeLeavesOnlyThatType() {
		AdvertisesActivity ads = openAds();
		// Both ads are in category 1 (Sell) and differ only in product type: 1 New for the bike, 2
		// Used for the chair.
		String bike = "New city bike " + System.nanoTime(), chair = "Used office chair " + System.nanoTime();
		postAd(ads, bike, 1, 1);
		postAd(ads, chair, 1, 2);

		// clickInDialog returns the intent that opened the search screen, which is needed later to
		// route its result back.
		Intent searchIntent = clickInDialog(ads, R.id.btnActionMenu, "actionMenuDialog", R.id.btnSearch, SearchAdvertisesActivity.class);
		SearchAdvertisesActivity search = Robolectric.buildActivity(SearchAdvertisesActivity.class, searchIntent).setup().visible().get();
		// Index 2 is the chair's product type, so only the chair should survive the filter.
		pick(search, R.id.ddlAdsProductType, 2);
		search.findViewById(R.id.layoutCircleSubmit).performClick();
		// The two activities were built separately, so the search screen's result code and intent
		// are handed to the list with receiveResult, which delivers them to the list as an
		// activity result.
		shadowOf(ads).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Device.run(1500);

		// rowsHtml joins the HTML of every row, so the checks cover the whole filtered list, not
		// only its first row.
		String rows = rowsHtml(ads, R.id.adsList);
		assertTrue(rows.contains(chair));
		assertFalse(rows.contains(bike));
	}

	@Test
	public void anAdWithAPictureShowsItInTheListAndOnItsPage() throws Exception {
		// The host's part: the phone has a camera (so the form offers pictures) and a picture in its gallery.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		AdvertisesActivity ads = openAds();
		String subject = "Kayak and paddle " + System.nanoTime();
		AddAdvertiseActivity form = openForm(ads);
		// The gallery button starts a picking activity; its intent is captured so a result can
		// answer it.
		form.findViewById(R.id.btnPicGallery).performClick();
		Intent gallery = Device.nextStartedActivity(form);
		// The answer is RESULT_OK with a file Uri from Forms.picture() as the chosen image.
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Forms.picture())));
		// Category 1 (Sell) with product type 2, which is why the page later lists Used.
		fillAd(form, subject, 1, 2);
		sendAd(ads, form, subject);

		// The list fetches missing thumbnails when scrolling stops.
		ListView list = (ListView) ads.findViewById(R.id.adsList);
		// Calling the listener directly with SCROLL_STATE_IDLE mimics a finished scroll without
		// moving the list.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Device.run(1500);
		assertEquals(View.VISIBLE, firstRow(ads, R.id.adsList).findViewById(R.id.imgAdvertise).getVisibility());

		AdvertiseSingleActivity page = openFirstPost(ads, R.id.adsList, AdvertiseSingleActivity.class);
		List<String> texts = Device.visibleTexts(page);
		assertTrue(texts.contains(subject));
		// The price, body and phone are the fixed values typed by fillAd.
		assertTrue(texts.contains("350"));
		assertTrue(texts.contains("Aluminium frame, 54 cm, new tyres."));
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
		// Every URI is routed to an HTTP proxy at loopback port 1, where nothing is expected to
		// listen, so the post request cannot connect.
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
			// Forms.send returns the form's result code; RESULT_CANCELED means the ad was not
			// posted.
			assertEquals(Activity.RESULT_CANCELED, Forms.send(ads, form.getIntent(), form, AddAdvertiseConfirmActivity.class, subject));
		} finally {
			// Restoring the default selector in finally keeps later tests in the same JVM on the
			// normal network even when the assertion fails.
			ProxySelector.setDefault(network);
		}

		// The failed post opens ErrorHandlingActivity with the post-ads error code as an extra.
		Intent error = Device.nextStartedActivity(ads, ErrorHandlingActivity.class);
		assertEquals("ZALREREN_ERROR_POST_ADS", error.getStringExtra("key_error_code"));
		// The newest pending ad is expected last, so the final entry is compared; an empty pending
		// list fails the test at get.
		List<Advertise> pending = new DBOperationAdvertise(ads).getAllPendingadvertises();
		assertEquals(subject, pending.get(pending.size() - 1).getSubject());
	}

	@Test
	public void anAdWithoutAnAddressWrittenOfflineIsKeptAsPending() {
		AdvertisesActivity ads = openAds();
		String subject = "Rowing machine " + System.nanoTime();
		// The post intent is built while the network is still up; only the form is created after
		// it goes away.
		Intent addIntent = Forms.postAction(ads, AddAdvertiseActivity.class, "Seller");
		// The host's part: the phone has no network while the ad is written, so it has no address.
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) ads.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The current NetworkInfo is saved before clearing it so the finally block can put it
		// back.
		NetworkInfo connected = ((ConnectivityManager) ads.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With a null active network, getActiveNetworkInfo reports no connection while the form is
		// created, filled and sent.
		network.setActiveNetworkInfo(null);
		try {
			AddAdvertiseActivity form = Robolectric.buildActivity(AddAdvertiseActivity.class, addIntent).setup().visible().get();
			fillAd(form, subject, 1, 2);
			assertEquals(Activity.RESULT_CANCELED, Forms.send(ads, addIntent, form, AddAdvertiseConfirmActivity.class, subject));
		} finally {
			network.setActiveNetworkInfo(connected);
		}

		// As in the failed-send case, the last pending entry must be this ad.
		List<Advertise> pending = new DBOperationAdvertise(ads).getAllPendingadvertises();
		assertEquals(subject, pending.get(pending.size() - 1).getSubject());
	}

	@Test
	public void anAdWithoutPriceIsRefusedByTheForm() {
		// Subject and phone are filled, but the price stays empty and no category or address is
		// picked.
		AddAdvertiseActivity form = openForm(openAds());
		type(form, R.id.editAdsSubject, "Sofa");
		type(form, R.id.editAdsTel, "514-555-0199");
		// layoutCircleNext is the step toward the confirm screen; a missing required field keeps
		// the form open instead.
		form.findViewById(R.id.layoutCircleNext).performClick();
		Device.run(300);

		assertEquals(View.VISIBLE, form.findViewById(R.id.txtErrorPrice).getVisibility());
		assertEquals(form.getString(R.string.please_enter_required_fields), message(form, "message"));
		// The confirm activity must not have been started, showing that validation stopped the ad
		// before sending.
		assertFalse(Forms.started(form, AddAdvertiseConfirmActivity.class));
	}

	public static AdvertisesActivity openAds() {
		// The list is reached through the home screen's browse-ads button.
		return openFromHome(R.id.btnBrowseAds, AdvertisesActivity.class);
	}

	static AddAdvertiseActivity openForm(AdvertisesActivity ads) {
		// Builds the form from the intent that the list's post action produces for the "Seller"
		// entry, then pauses 1000 ms before returning it.
		AddAdvertiseActivity form = Robolectric.buildActivity(AddAdvertiseActivity.class, Forms.postAction(ads, AddAdvertiseActivity.class, "Seller"))
				.setup().visible().get();
		Device.run(1000);
		return form;
	}

	/** Opens the page of a list screen's first row and waits for the post. */
	public static <T extends Activity> T openFirstPost(Activity list, int rows, Class<T> page) {
		// The first row's view-post button starts the page; the started intent is read back and
		// used to build the page activity.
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
		sendAd(ads, form, subject);
	}

	/** Fills the form: subject, body, price, phone, the category (Sell 1, Service 2, Buy 3), its first
	 * sub-category, the product type (1 New, 2 Used; none for a service) and a shown address. */
	static void fillAd(AddAdvertiseActivity form, String subject, int category, int productType) {
		type(form, R.id.editAdsSubject, subject);
		type(form, R.id.editAdsBody, "Aluminium frame, 54 cm, new tyres.");
		type(form, R.id.editAdsPrice, "350");
		type(form, R.id.editAdsTel, "514-555-0199");
		pick(form, R.id.ddlAdsCategory, category);
		// Each pickNext fills the next choice the form shows, so the order matters: sub-category
		// first, then product type.
		pickNext(form, 0);
		// A service (category 2) has no product type, so no second pick is made for it.
		if (category != 2) pickNext(form, productType);
		pick(form, R.id.ddlAddressVisible, 1);
	}

	static void sendAd(AdvertisesActivity ads, AddAdvertiseActivity form, String subject) {
		// Every posting helper asserts RESULT_OK here, so a failed send stops the calling test
		// before its own checks.
		assertEquals(Activity.RESULT_OK, Forms.send(ads, form.getIntent(), form, AddAdvertiseConfirmActivity.class, subject));
	}

	/** A field ("title", "message") of the message dialog that the screen shows. */
	public static String message(Activity activity, String field) {
		// If no dialog tagged messageDialog is shown, findFragmentByTag returns null and the call
		// fails the test with a NullPointerException.
		return activity.getFragmentManager().findFragmentByTag("messageDialog").getArguments().getString(field);
	}

	/** The first row of a list screen, built by its adapter. */
	public static View firstRow(Activity activity, int list) {
		ListView rows = (ListView) activity.findViewById(list);
		// getView with a null convertView makes the adapter build a fresh row, so the row can be
		// read even if the ListView has not laid it out.
		return rows.getAdapter().getView(0, null, rows);
	}

	/** The HTML of every row of a list screen. */
	public static String rowsHtml(Activity activity, int list) {
		ListView rows = (ListView) activity.findViewById(list);
		StringBuilder all = new StringBuilder();
		// Rows are built from the adapter for every index below getCount(), including rows off
		// screen; an empty adapter yields an empty string.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) all.append(html(rows.getAdapter().getView(i, null, rows), R.id.htmlContent));
		return all.toString();
	}
}

package com.zalreren.localevents.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalreren.localevents.Device;
import com.zalreren.localevents.Forms;
import com.zalreren.localevents.R;
import com.zalreren.localevents.home.HomeTest;
import com.zalreren.localevents.news.NewsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	@After
	public void removePosts() throws Exception {
		HomeTest.removePosts();
	}

	@Test
	public void exploreFromAListPicksAPointAndTheListReloadsAroundIt() throws Exception {
		String subject = "Corner bakery opens " + System.nanoTime();
		HomeTest.addPost("2", subject);
		NewsActivity news = Forms.openFromHome(R.id.btnBrowseNews, NewsActivity.class);
		String nearDevice = distance(news, subject);

		// The list's explore action opens the map on the list's point.
		news.findViewById(R.id.btnExploreTop).performClick();
		IntentForResult explore = shadowOf(news).getNextStartedActivityForResult();
		assertEquals(50, explore.requestCode);
		assertTrue(explore.intent.getBundleExtra("location").getBoolean("key_use_saved_search"));
		MapActivity map = Robolectric.buildActivity(MapActivity.class, explore.intent).setup().visible().get();
		Device.run(1000);

		// A tap right of the centre picks a point east of the starting one.
		View mapView = map.findViewById(R.id.map);
		float x = mapView.getWidth() / 2f + 100, y = mapView.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		Device.run(1000);
		// The stand-in's reverse geocode gives the address of its place nearest to the tap.
		String address = ((TextView) map.findViewById(R.id.txtlocation)).getText().toString();
		assertTrue(address, address.contains("1001 Rue Sainte-Catherine Ouest"));

		map.findViewById(R.id.layoutCircleSubmit).performClick();
		Bundle picked = shadowOf(map).getResultIntent().getBundleExtra("post_location");
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		assertTrue(picked.getDouble("Key_Longitude") > Device.LNG);
		assertEquals(address, picked.getString("Key_Address"));

		// The list reloads around the picked point, whose address (the geocoder's) shows above it: the post is
		// farther now.
		shadowOf(news).receiveResult(explore.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		Device.run(1500);
		assertTrue(((TextView) news.findViewById(R.id.txtAddress)).getText().toString().contains("1001 Rue Sainte-Catherine Ouest"));
		assertNotEquals(nearDevice, distance(news, subject));

		// "Local" goes back to the device's own location.
		Forms.clickInDialog(news, R.id.btnActionMenu, "actionMenuDialog", R.id.btnLocal, null);
		Device.run(1500);
		assertEquals(nearDevice, distance(news, subject));
	}

	/** The distance the list shows on the row of the post. */
	private static String distance(NewsActivity news, String subject) {
		ListView list = news.findViewById(R.id.newsList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			WebView html = row.findViewById(R.id.htmlContent);
			if (html != null && shadowOf(html).getLastLoadDataWithBaseURL().data.contains(subject))
				return ((TextView) row.findViewById(R.id.txtDistance)).getText().toString();
		}
		throw new AssertionError("no row of " + subject);
	}
}

package com.zalreren.localevents.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalreren.localevents.Device;
import com.zalreren.localevents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	@Test
	public void tapOnTheMapSetsTheLocationAndItsAddress() {
		Device.start();
		// As a list screen's explore action opens it.
		Bundle location = new Bundle();
		location.putDouble("Key_Latitude", Device.LAT);
		location.putDouble("Key_Longitude", Device.LNG);
		location.putBoolean("key_use_saved_search", true);
		Intent intent = new Intent().putExtra("location", location);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().visible().get();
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
		assertEquals(Device.LAT, picked.getDouble("Key_Latitude"), 0.001);
		assertTrue(picked.getDouble("Key_Longitude") > Device.LNG);
		assertEquals(address, picked.getString("Key_Address"));
	}
}

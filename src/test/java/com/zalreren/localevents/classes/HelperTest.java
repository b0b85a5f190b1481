/*
 * Checks two Helper functions under Robolectric. setLogParameters appends the machine key and
 * location fields to the given prefix values, and getTimeStampFromError takes the part of a fault
 * text after its first '|' up to the next one, or an empty string when there is no '|'.
 */
package com.zalreren.localevents.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zalreren.localevents.Application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

	@Test
	public void logParametersFollowThePrefixAndNeedALocation() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		MyApplication appSession = (MyApplication) activity.getApplication();
		appSession.setKey("machine-key");
		// With a key but no location set, the result is empty even for a two-value prefix.
		assertEquals(0, Helper.setLogParameters(activity, "en", "1").length);

		LocationInfo location = appSession.getLocationInfo();
		location.setLatitude(45.5);
		location.setLongitude(-73.6);
		location.setCountry("Canada");
		location.setCountryCode("CA");
		// With a location set, two prefix values give 16 entries: key and country follow the
		// prefix, and latitude, longitude and country code fill the last three.
		String[] params = Helper.setLogParameters(activity, new String[]{"en", "1"});
		assertEquals(16, params.length);
		assertArrayEquals(new String[]{"en", "1", "machine-key", "Canada"}, java.util.Arrays.copyOf(params, 4));
		assertEquals("45.5", params[13]);
		assertEquals("-73.6", params[14]);
		assertEquals("CA", params[15]);
		// A null prefix still gives 14 entries, which is 16 minus the two prefix values.
		assertEquals(14, Helper.setLogParameters(activity, (String[]) null).length);
	}

	@Test
	public void timeStampIsReadFromTheFaultText() {
		assertEquals("05-Mar-2024 14:30:00", Helper.getTimeStampFromError("ZALREREN_ERROR_HASH|05-Mar-2024 14:30:00"));
		assertEquals("1709648400", Helper.getTimeStampFromError(
				"Server was unable to process request. ---> ZALREREN_E01_USER_INVALID|1709648400|"));
		assertEquals("", Helper.getTimeStampFromError("ZALREREN_E07_SERVER_ERROR"));
	}
}

package com.zalreren.localevents.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBOperationSettingNameValueTest {

	@Test
	public void storesUpdatesAndDeletesSettings() {
		DBOperationSettingNameValue settings = new DBOperationSettingNameValue(RuntimeEnvironment.getApplication());
		assertFalse(settings.existName(7));
		assertTrue(settings.addNameValue(7, "en") > 0);
		// A second add for the same id updates the row (one row updated) instead of inserting.
		assertEquals(1, settings.addNameValue(7, "fa"));
		assertEquals("fa", settings.getValue(7));
		settings.deleteNameValue(7);
		assertEquals("", settings.getValue(7));
		// A blank value is a stored row too, which the next add updates.
		settings.addNameValue(8, "");
		settings.addNameValue(8, "2");
		assertEquals("2", settings.getValue(8));
	}
}

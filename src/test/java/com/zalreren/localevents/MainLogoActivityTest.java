package com.zalreren.localevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalreren.localevents.DB.DBOperationAppKey;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.errors.ErrorHandlingActivity;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.services.DBOperationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainLogoActivityTest {

	@Before
	public void device() {
		Device.setUp();
	}

	@Test
	public void firstInstallGetsKeyAndOpensHome() {
		MainLogoActivity logo = Robolectric.buildActivity(MainLogoActivity.class).setup().get();
		Intent next = Device.nextStartedActivity(logo);

		assertNotNull(next);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("key_installation_flag"));
		assertTrue(next.getBooleanExtra("key_openning_app", false));
		// The machine key the server issued is stored, and the error upload service runs.
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(32, new DBOperationAppKey(app).getUniqueKey().length());
		assertEquals(DBOperationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkShowsTheErrorScreen() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainLogoActivity logo = Robolectric.buildActivity(MainLogoActivity.class).setup().get();

		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(ErrorHandlingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Helper.ErrorCodes.ZALREREN_DEVICE_ERROR_LOCATION_DISABLED.toString(),
				next.getStringExtra("key_error_code"));
		assertTrue(logo.isFinishing());
	}
}

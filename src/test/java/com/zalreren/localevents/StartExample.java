package com.zalreren.localevents;

import android.content.Intent;

import com.zalreren.localevents.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: MainLogoActivity on a new install, followed to the screen the app reaches, whose
 * visible texts are printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() {
		Intent next = Device.start();
		if (next == null) {
			throw new AssertionError("the app reached no screen from MainLogoActivity");
		}
		System.out.println("MainLogoActivity opened " + next.getComponent().getShortClassName());
		if (!HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
			return;
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		Device.run(5000);
		System.out.println("Home screen, visible texts:");
		for (String text : Device.visibleTexts(home)) {
			System.out.println("  " + text.replace('\n', ' '));
		}
	}
}

/*
 * Checks that a comment written through an ad page's item actions shows on that same page. It
 * opens the ad list, posts an ad with a unique subject and opens the first row's page, then
 * comments there.
 */
package com.zalreren.localevents.advertises;

import static org.junit.Assert.assertTrue;

import com.zalreren.localevents.Device;
import com.zalreren.localevents.R;
import com.zalreren.localevents.news.NewsActionsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The item actions on an ad's page (AdvertiseSingleActivity), which handles their results itself. */
@RunWith(RobolectricTestRunner.class)
public class AdsActionsTest {

	@Test
	public void aCommentOnAnAdsPageShowsThere() {
		AdvertisesActivity ads = AdsTest.openAds();
		// The nanoTime suffix keeps this run's ad apart from ads left by earlier runs.
		AdsTest.postAd(ads, "Canoe for rent " + System.nanoTime(), 1, 2);
		AdvertiseSingleActivity page = AdsTest.openFirstPost(ads, R.id.adsList, AdvertiseSingleActivity.class);

		NewsActionsTest.comment(page, "Is it still free on Sunday?");
		assertTrue(Device.visibleTexts(page).toString(), Device.visibleTexts(page).contains("Is it still free on Sunday?"));
	}
}

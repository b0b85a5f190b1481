package com.zalreren.localevents.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalreren.localevents.Device;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.nearby.NearbyActivity;
import com.zalreren.localevents.nearby.NearbySingleActivity;
import com.zalreren.localevents.news.rss.RssNewsActivity;
import com.zalreren.localevents.news.rss.RssNewsItemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Test
	public void historyListsOpenedPagesNewestFirstFiltersReopensAndTrashesAll() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		Device.logIn(home, "history" + System.nanoTime() + "@example.com", "secret1");

		// An RSS article from its list, then a coffee place from Nearby.
		home.findViewById(R.id.btnBrowseRssNews).performClick();
		RssNewsActivity rss = Robolectric.buildActivity(RssNewsActivity.class, Device.nextStartedActivity(home, RssNewsActivity.class))
				.setup().visible().get();
		ListView articles = rss.findViewById(R.id.RSSNewsList);
		Device.runUntil(() -> articles.getAdapter() != null, 10000);
		Device.run(200);
		articles.performItemClick(articles.getChildAt(0), 0, 0);
		Intent article = Device.nextStartedActivity(rss, RssNewsItemActivity.class);
		Robolectric.buildActivity(RssNewsItemActivity.class, article).setup();
		Device.run(1000);
		home.findViewById(R.id.btnMainMenu).performClick();
		Device.run(200);
		menu(home, "mainMenuDialog").findViewById(R.id.btnMenuNearby).performClick();
		NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class, Device.nextStartedActivity(home, NearbyActivity.class))
				.setup().visible().get();
		Device.run(200);
		menu(nearby, "actionMenuDialog").findViewById(R.id.layoutCoffee).performClick();
		ListView places = nearby.findViewById(R.id.nearbyList);
		Device.runUntil(() -> places.getAdapter() != null, 10000);
		Device.run(200);
		places.performItemClick(places.getChildAt(0), 0, 0);
		Robolectric.buildActivity(NearbySingleActivity.class, Device.nextStartedActivity(nearby, NearbySingleActivity.class)).setup();
		Device.run(1500);

		// Menu, History: the place first, then the article.
		home.findViewById(R.id.btnBarMenu).performClick();
		Device.run(200);
		menu(home, "menuBarDialog").findViewById(R.id.layoutHistory).performClick();
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, Device.nextStartedActivity(home, HistoryActivity.class))
				.setup().visible().get();
		ListView rows = history.findViewById(R.id.lsHistory);
		Device.runUntil(() -> rows.getAdapter() != null, 10000);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Café du Square", text(rows, 0, R.id.txtSubject));
		assertEquals("Snow removal starts across downtown", text(rows, 1, R.id.txtSubject));
		assertEquals("RSS news", text(rows, 1, R.id.txtType));

		// The type filter (160) leaves the article, whose row opens it again.
		history.findViewById(R.id.layoutCircleActionMenu).performClick();
		Device.run(200);
		menu(history, "actionMenuDialog").findViewById(R.id.btnSearch).performClick();
		IntentForResult toList = shadowOf(history).getNextStartedActivityForResult();
		assertEquals(160, toList.requestCode);
		ListActivity types = Robolectric.buildActivity(ListActivity.class, toList.intent).setup().visible().get();
		ListView typeRows = types.findViewById(R.id.commonList);
		for (int i = 0; i < typeRows.getAdapter().getCount(); i++) {
			View row = typeRows.getAdapter().getView(i, null, typeRows);
			if ("RSS news".equals(((TextView) row.findViewById(R.id.txtName)).getText().toString())) row.performClick();
		}
		shadowOf(history).receiveResult(toList.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		Device.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000);
		assertEquals("Snow removal starts across downtown", text(rows, 0, R.id.txtSubject));
		rows.getAdapter().getView(0, null, rows).performClick();
		Intent again = Device.nextStartedActivity(history);
		assertEquals(RssNewsItemActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(article.getStringExtra("key_url"), again.getStringExtra("key_url"));

		// Trash all empties the list.
		history.findViewById(R.id.layoutCircleActionMenu).performClick();
		Device.run(200);
		menu(history, "actionMenuDialog").findViewById(R.id.btnTrashAll).performClick();
		View noRecord = history.findViewById(R.id.txtNoRecord);
		Device.runUntil(() -> noRecord.getVisibility() == View.VISIBLE, 10000);
		assertTrue(Device.visibleTexts(history).contains("No record found"));
	}

	private static View menu(Activity activity, String tag) {
		return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
	}

	private static String text(ListView list, int position, int view) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(view)).getText().toString();
	}
}

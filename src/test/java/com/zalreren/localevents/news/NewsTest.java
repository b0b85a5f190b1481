package com.zalreren.localevents.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalreren.localevents.Device;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.login.MainLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void postedNewsHeadsTheNewsList() {
		NewsActivity news = openNews();
		String subject = "Street fair on Sainte-Catherine " + System.nanoTime();

		// The list's post action asks a guest to log in, then opens the form.
		clickInDialog(news, R.id.btnActionMenu, "actionMenuDialog", R.id.btnAddPost);
		Intent login = Device.nextStartedActivity(news, MainLoginActivity.class);
		Activity main = Device.signUp(login, "Newsman", "news" + System.nanoTime() + "@example.com");
		shadowOf(news).receiveResult(login, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
		Intent addIntent = Device.nextStartedActivity(news, AddNewsActivity.class);
		AddNewsActivity form = Robolectric.buildActivity(AddNewsActivity.class, addIntent).setup().visible().get();
		Device.run(1000);

		type(form, R.id.editNewsSubject, subject);
		type(form, R.id.editNewsBody, "Music and food stalls all afternoon.");
		pick(form, R.id.ddlNewsCategory, 1);
		form.findViewById(R.id.layoutCircleNext).performClick();
		Intent confirmIntent = Device.nextStartedActivity(form, AddNewsConfirmActivity.class);
		AddNewsConfirmActivity confirm = Robolectric.buildActivity(AddNewsConfirmActivity.class, confirmIntent).setup().visible().get();
		assertTrue(Device.visibleTexts(confirm).contains(subject));
		confirm.findViewById(R.id.layoutCircleSubmit).performClick();
		waitFinished(confirm);
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		shadowOf(form).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		shadowOf(news).receiveResult(addIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		Device.run(1500);

		// The first row shows the post (its HTML body holds the subject) and its poster.
		ListView list = (ListView) news.findViewById(R.id.newsList);
		assertTrue(html(list.getChildAt(0)).contains(subject));
		assertTrue(Device.visibleTexts(news).contains("Newsman"));
	}

	/** Home's Browse button opens the News list, which loads its first page. */
	static NewsActivity openNews() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		home.findViewById(R.id.btnBrowseNews).performClick();
		Intent intent = Device.nextStartedActivity(home, NewsActivity.class);
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().visible().get();
		Device.run(1500);
		return news;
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
		Intent intent = Device.nextStartedActivity(activity, ListActivity.class);
		ListActivity pickList = Robolectric.buildActivity(ListActivity.class, intent).setup().visible().get();
		ListView rows = (ListView) pickList.findViewById(R.id.commonList);
		rows.getAdapter().getView(position, null, rows).performClick();
		shadowOf(activity).receiveResult(intent, shadowOf(pickList).getResultCode(), shadowOf(pickList).getResultIntent());
	}

	/** The HTML that a list row shows in its web view. */
	static String html(View row) {
		return shadowOf((WebView) row.findViewById(R.id.htmlContent)).getLastLoadDataWithBaseURL().data;
	}

	public static void waitFinished(Activity activity) {
		long end = System.currentTimeMillis() + 20000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			Device.run(50);
		}
	}
}

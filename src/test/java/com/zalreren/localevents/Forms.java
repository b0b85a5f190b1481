package com.zalreren.localevents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.general.DatePickerActivity;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.login.MainLoginActivity;

import org.robolectric.Robolectric;

/** A person's steps on the app's forms, menus and pickers, as the post screens of every category use them. */
public final class Forms {

	private Forms() {
	}

	/** The start, then a Home button that opens a screen (a list, which loads its first page). */
	public static <T extends Activity> T openFromHome(int button, Class<T> screen) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		home.findViewById(button).performClick();
		T opened = Robolectric.buildActivity(screen, Device.nextStartedActivity(home, screen)).setup().visible().get();
		Device.run(1500);
		return opened;
	}

	/** A list's post action (action menu): a guest signs up first (the login screens), then the form opens. */
	public static Intent postAction(Activity list, Class<?> form, String nickname) {
		Intent next = clickInDialog(list, R.id.btnActionMenu, "actionMenuDialog", R.id.btnAddPost, null);
		if (next.getComponent().getClassName().equals(MainLoginActivity.class.getName())) {
			Activity main = Device.signUp(next, nickname, nickname.toLowerCase() + System.nanoTime() + "@example.com");
			shadowOf(list).receiveResult(next, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
			next = Device.nextStartedActivity(list, form);
		}
		return next;
	}

	/**
	 * Sends a filled form: its next button opens the confirmation (which shows the subject), whose send button posts
	 * it; the results go back to the form and to the list, which reloads. Returns the confirmation's result code.
	 */
	public static int send(Activity list, Intent addIntent, Activity form, Class<? extends Activity> confirmScreen, String subject) {
		form.findViewById(R.id.layoutCircleNext).performClick();
		Intent confirmIntent = Device.nextStartedActivity(form, confirmScreen);
		Activity confirm = Robolectric.buildActivity(confirmScreen, confirmIntent).setup().visible().get();
		if (!Device.visibleTexts(confirm).contains(subject)) {
			throw new AssertionError("the confirmation does not show " + subject);
		}
		confirm.findViewById(R.id.layoutCircleSubmit).performClick();
		waitFinished(confirm);
		shadowOf(form).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		shadowOf(list).receiveResult(addIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		Device.run(1500);
		return shadowOf(confirm).getResultCode();
	}

	/**
	 * Opens a dialog with a button of the screen and clicks a view of the dialog; returns the screen this starts
	 * (of the given class, or any when null), or null when it starts none.
	 */
	public static Intent clickInDialog(Activity activity, int button, String tag, int view, Class<?> screen) {
		activity.findViewById(button).performClick();
		Device.run(200);
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
		dialog.getView().findViewById(view).performClick();
		Device.run(200);
		if (shadowOf(activity).peekNextStartedActivity() == null) {
			return null;
		}
		return screen == null ? shadowOf(activity).getNextStartedActivity() : Device.nextStartedActivity(activity, screen);
	}

	/** Types a field's value in its edit dialog (EditTextMultiLineFragment). */
	public static void type(Activity activity, int field, String text) {
		activity.findViewById(field).performClick();
		Device.run(200);
		View dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("editTextDialog")).getView();
		((TextView) dialog.findViewById(R.id.txtBody)).setText(text);
		dialog.findViewById(R.id.layoutCircleSubmit).performClick();
		Device.run(200);
	}

	/** Picks a row of the single-choice list screen that a button opens. */
	public static void pick(Activity activity, int button, int position) {
		activity.findViewById(button).performClick();
		pickNext(activity, position);
	}

	/** Picks a row of the single-choice list screen that the activity has opened itself (a category's sub-categories). */
	public static void pickNext(Activity activity, int position) {
		Intent intent = Device.nextStartedActivity(activity, ListActivity.class);
		ListActivity pickList = Robolectric.buildActivity(ListActivity.class, intent).setup().visible().get();
		ListView rows = (ListView) pickList.findViewById(R.id.commonList);
		rows.getAdapter().getView(position, null, rows).performClick();
		shadowOf(activity).receiveResult(intent, shadowOf(pickList).getResultCode(), shadowOf(pickList).getResultIntent());
	}

	/** Picks a date in the date picker that a view opens: the day shown (null: the one selected) some months on. */
	public static void pickDate(Activity activity, int view, int monthsOn, String day) {
		activity.findViewById(view).performClick();
		Intent intent = Device.nextStartedActivity(activity, DatePickerActivity.class);
		DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class, intent).setup().visible().get();
		for (int i = 0; i < monthsOn; i++) {
			picker.findViewById(R.id.btnNextMonth).performClick();
		}
		for (int i = 1; day != null && i <= 42; i++) {
			TextView cell = (TextView) picker.findViewById(picker.getResources().getIdentifier("btnDay" + i, "id", picker.getPackageName()));
			if (cell != null && cell.isShown() && cell.getText().toString().equals(day)) {
				cell.performClick();
				break;
			}
		}
		picker.findViewById(R.id.layoutCircleSubmit).performClick();
		shadowOf(activity).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** A picture in the phone's storage, as the camera or the gallery gives it: a small PNG file. */
	public static File picture() throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x80);
			}
		}
		File file = File.createTempFile("picture", ".png");
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		return file;
	}

	/** Whether the activity has started a screen of the class (the started screens are taken off). */
	public static boolean started(Activity activity, Class<?> screen) {
		boolean found = false;
		for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
			found |= next.getComponent().getClassName().equals(screen.getName());
		}
		return found;
	}

	/** The HTML that a view shows in one of its web views. */
	public static String html(View view, int webView) {
		return shadowOf((WebView) view.findViewById(webView)).getLastLoadDataWithBaseURL().data;
	}

	/** Runs the main looper until the activity has finished (its background call answered). */
	public static void waitFinished(Activity activity) {
		long end = System.currentTimeMillis() + 20000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			Device.run(50);
		}
	}
}

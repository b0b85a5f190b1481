/*
 * Robolectric tests that post, search for, open and refuse jobs, and keep a job pending when it
 * fails to send. Most tests open the jobs list from Home with Forms.openFromHome and build the add
 * form from the intent that the list started. They fill the form with fill and hand it to
 * Forms.send, which goes through AddJobConfirmActivity and back to the list. Subjects end in
 * System.nanoTime so that a contains check matches only the job this test posted, not jobs stored
 * by earlier runs. withCamera, attachPicture and dialogText are public so that other tests can use
 * them.
 */
package com.zalreren.localevents.jobs;

import static com.zalreren.localevents.Forms.clickInDialog;
import static com.zalreren.localevents.Forms.html;
import static com.zalreren.localevents.Forms.openFromHome;
import static com.zalreren.localevents.Forms.pick;
import static com.zalreren.localevents.Forms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import com.zalreren.localevents.DB.DBOperationJob;
import com.zalreren.localevents.Device;
import com.zalreren.localevents.Forms;
import com.zalreren.localevents.R;
import com.zalreren.localevents.errors.ErrorHandlingActivity;
import com.zalreren.localevents.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	@Test
	public void postedJobHeadsTheListAndTheHomeStrip() {
		JobsActivity jobs = openFromHome(R.id.btnBrowseJobs, JobsActivity.class);
		// The nanoTime suffix makes the subject unique, so the checks on the list and on Home
		// cannot match an older job with the same words.
		String subject = "Barista wanted " + System.nanoTime();

		// Forms.postAction gives the intent that opens AddJobActivity for the "Poster" action;
		// postJob must get this same intent, because Forms.send uses it to return the result to
		// the list.
		postJob(jobs, Forms.postAction(jobs, AddJobActivity.class, "Poster"), subject, 1, 2);

		ListView list = (ListView) jobs.findViewById(R.id.jobsList);
		// Row 0 is the top of the list, so this checks that the new job is shown first.
		assertTrue(html(list.getChildAt(0), R.id.htmlContent).contains(subject));
		assertTrue(dialogText(jobs).contains("Your job has been posted."));

		// A fresh Home shows its first sections; scrolling down loads the next ones, down to Jobs.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().visible().get();
		// The Jobs strip on a freshly built Home is empty until Home has loaded the sections above
		// it.
		ViewGroup strip = (ViewGroup) home.findViewById(R.id.list_jobs);
		ViewGroup scroll = (ViewGroup) home.findViewById(R.id.layoutMainScroll);
		// Polls for up to 30 seconds of wall-clock time and stops as soon as the strip has a
		// child. If it never gets one, getChildAt(0) gives null and the assertion below fails with
		// an exception.
		for (long end = System.currentTimeMillis() + 30000; strip.getChildCount() == 0 && System.currentTimeMillis() < end; ) {
			Device.run(200);
			// Scrolls to the full height of the scroll view's content, which is the bottom, so
			// that Home loads its next sections.
			scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		}
		// The strip puts the subject into a WebView with loadDataWithBaseURL; the shadow keeps the
		// data of the last such load, which is what is checked here.
		assertTrue(shadowOf((WebView) strip.getChildAt(0).findViewById(R.id.webSubject)).getLastLoadDataWithBaseURL().data.contains(subject));
	}

	@Test
	public void searchShowsOnlyTheJobsOfTheEmploymentType() {
		JobsActivity jobs = openFromHome(R.id.btnBrowseJobs, JobsActivity.class);
		String tag = "Cook" + System.nanoTime();
		// Both jobs share the tag and differ only in employment type (1 for full time, 2 for part
		// time), so the search result shows whether the filter works.
		postJob(jobs, Forms.postAction(jobs, AddJobActivity.class, "Poster"), tag + " full time", 1, 1);
		// The second job is opened from the action menu dialog instead of postAction, so the test
		// also covers that path into AddJobActivity.
		postJob(jobs, clickInDialog(jobs, R.id.btnActionMenu, "actionMenuDialog", R.id.btnAddPost, AddJobActivity.class), tag + " part time", 1, 2);

		// Keeps the intent that starts the search, because receiveResult below needs it to match
		// the request the list made.
		Intent searchIntent = clickInDialog(jobs, R.id.btnActionMenu, "actionMenuDialog", R.id.btnSearch, SearchJobsActivity.class);
		SearchJobsActivity search = Robolectric.buildActivity(SearchJobsActivity.class, searchIntent).setup().visible().get();
		((TextView) search.findViewById(R.id.editSearchText)).setText(tag);
		// Position 2 of the search spinner is expected to be the same type as position 2 of the
		// form's spinner, which is the part-time job.
		pick(search, R.id.ddlEmployeeType, 2);
		search.findViewById(R.id.layoutCircleSubmit).performClick();
		// Robolectric does not pass results between activities that were built separately, so the
		// search result is given to the list by hand. This is what makes the list run its search.
		shadowOf(jobs).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Device.run(1500);

		ListView list = (ListView) jobs.findViewById(R.id.jobsList);
		// A count of 1 means the full-time job with the same tag was filtered out.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(html(list.getChildAt(0), R.id.htmlContent).contains(tag + " part time"));
	}

	@Test
	public void aJobOpensWithItsFieldsAndPicture() throws IOException {
		JobsActivity jobs = openFromHome(R.id.btnBrowseJobs, JobsActivity.class);
		String subject = "Night nurse " + System.nanoTime();
		Intent addIntent = Forms.postAction(jobs, AddJobActivity.class, "Poster");
		// withCamera must run before the form is built, so that the picture buttons exist when
		// attachPicture clicks the gallery button.
		AddJobActivity form = Robolectric.buildActivity(AddJobActivity.class, withCamera(addIntent)).setup().visible().get();
		attachPicture(form);
		// Category 5 and employment type 4 are the spinner positions that the job page is expected
		// to show as "Health care" and "Temporary".
		fill(form, subject, "18 dollars an hour", 5, 4);
		Forms.send(jobs, addIntent, form, AddJobConfirmActivity.class, subject);

		ListView list = (ListView) jobs.findViewById(R.id.jobsList);
		list.getChildAt(0).findViewById(R.id.btnViewPost).performClick();
		// Takes the intent that the View button started, so that the single-job page can be built
		// from it.
		Intent intent = Device.nextStartedActivity(jobs, JobsSingleActivity.class);
		JobsSingleActivity page = Robolectric.buildActivity(JobsSingleActivity.class, intent).setup().visible().get();
		Device.run(1500);

		List<String> texts = Device.visibleTexts(page);
		assertTrue(texts.contains(subject));
		assertTrue(texts.contains("Health care"));
		assertTrue(texts.contains("Temporary"));
		assertTrue(texts.contains("18 dollars an hour"));
		// This phone number is the one that fill always types.
		assertTrue(texts.contains("514 555 0199"));
		// The picture grid holds exactly one item, the picture attached from the gallery.
		assertEquals(1, ((GridView) page.findViewById(R.id.imgJobGrid)).getAdapter().getCount());
		assertTrue(page.findViewById(R.id.imgBigView).isShown());
	}

	@Test
	public void aJobWithoutCompensationIsRefusedByTheForm() {
		JobsActivity jobs = openFromHome(R.id.btnBrowseJobs, JobsActivity.class);
		AddJobActivity form = Robolectric.buildActivity(AddJobActivity.class, Forms.postAction(jobs, AddJobActivity.class, "Poster")).setup().visible().get();

		// An empty compensation is the only required field left blank, so it alone should stop the
		// form.
		fill(form, "Dishwasher " + System.nanoTime(), "", 1, 1);
		form.findViewById(R.id.layoutCircleNext).performClick();
		Device.run(200);
		// Forms.started is false because the confirm screen was never opened.
		assertFalse(Forms.started(form, AddJobConfirmActivity.class));
		assertEquals(View.VISIBLE, form.findViewById(R.id.txtErrorCompensation).getVisibility());
		assertTrue(dialogText(form).contains("Please fill in the required fields."));
	}

	@Test
	public void aJobThatFailsToSendIsKeptPending() {
		JobsActivity jobs = openFromHome(R.id.btnBrowseJobs, JobsActivity.class);
		String subject = "Courier " + System.nanoTime();
		Intent addIntent = Forms.postAction(jobs, AddJobActivity.class, "Poster");
		AddJobActivity form = Robolectric.buildActivity(AddJobActivity.class, addIntent).setup().visible().get();
		fill(form, subject, "By the delivery", 2, 3);

		// The phone loses its connection while the job is sent.
		ProxySelector network = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Any scheme starting with "http" (so https as well) is sent through an HTTP proxy
				// on a local port where the connection is expected to fail. Other schemes connect
				// directly.
				return Collections.singletonList(uri.getScheme().startsWith("http")
						? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException failure) {
			}
		});
		try {
			Forms.send(jobs, addIntent, form, AddJobConfirmActivity.class, subject);
		} finally {
			// Restoring in finally keeps the network working for later tests even when send
			// throws.
			ProxySelector.setDefault(network);
		}

		Intent error = Device.nextStartedActivity(jobs, ErrorHandlingActivity.class);
		// The error screen receives the error code as the "key_error_code" extra.
		assertEquals("ZALREREN_ERROR_POST_JOB", error.getStringExtra("key_error_code"));
		// get(0) expects the unsent job to be the first pending job stored locally, and it throws
		// if none was kept.
		assertEquals(subject, new DBOperationJob(jobs).getAllPendingJobs().get(0).getSubject());
	}

	/** Fills the job form, sends it from the confirm screen and hands the results back to the list. */
	static void postJob(JobsActivity jobs, Intent addIntent, String subject, int category, int employmentType) {
		// The form is built from the intent the list started, so that Forms.send can report back
		// to that list.
		AddJobActivity form = Robolectric.buildActivity(AddJobActivity.class, addIntent).setup().visible().get();
		fill(form, subject, "18 dollars an hour", category, employmentType);
		Forms.send(jobs, addIntent, form, AddJobConfirmActivity.class, subject);
	}

	/** The phone has a camera, so the post forms show their picture buttons. */
	public static Intent withCamera(Intent form) {
		// Turns on the camera feature in the shadow package manager for the whole application. It
		// returns the same intent unchanged, so the call can wrap the intent in a buildActivity
		// call.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		return form;
	}

	/** Picks a picture in the phone's gallery with the form's gallery button. */
	public static void attachPicture(Activity form) throws IOException {
		form.findViewById(R.id.btnPicGallery).performClick();
		// The gallery click starts a picker activity. The test takes that intent and answers it
		// itself, with RESULT_OK and a file URI for Forms.picture().
		Intent gallery = shadowOf(form).getNextStartedActivity();
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Forms.picture())));
	}

	/** Fills the job form (its address comes from the device location). */
	static void fill(AddJobActivity form, String subject, String compensation, int category, int employmentType) {
		// Runs the device for 1000 ms before typing. The pick arguments are spinner positions, and
		// address visibility is always set to position 1.
		Device.run(1000);
		type(form, R.id.editJobSubject, subject);
		type(form, R.id.editJobCompensation, compensation);
		type(form, R.id.editJobTel, "514 555 0199");
		pick(form, R.id.ddlJobCategory, category);
		pick(form, R.id.ddlEmploymentType, employmentType);
		pick(form, R.id.ddlAddressVisible, 1);
	}

	/** The message of the dialog that the screen shows. */
	public static String dialogText(Activity activity) {
		// findFragmentByTag returns null when no "messageDialog" is shown, and getView then
		// throws, failing the test.
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("messageDialog");
		return ((TextView) dialog.getView().findViewById(R.id.txtMessage)).getText().toString();
	}
}

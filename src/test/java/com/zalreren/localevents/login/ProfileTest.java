/*
 * Robolectric tests of the profile screen. profile signs an account in and walks the Home menu
 * dialogs to ProfileActivity. Each test edits fields through edit, through pick on a list screen,
 * or through the picture menu, and waits with until for the new value to appear on screen. It then
 * compares the UserMethods stub's stored columns with the user read from DBOperationUser. Pictures
 * is registered under the media store authority for the camera path and hands out file paths in
 * the test's temporary folder.
 */
package com.zalreren.localevents.login;

import static com.zalreren.localevents.login.AccountTest.dialog;
import static com.zalreren.localevents.login.AccountTest.home;
import static com.zalreren.localevents.login.AccountTest.started;
import static com.zalreren.localevents.login.AccountTest.type;
import static com.zalreren.localevents.login.AccountTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.Device;
import com.zalreren.localevents.List.ListActivity;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.map.MapActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localevents.stub.UserMethods;

/** Menu, My account, Profile: each edit is stored by the server and in local_user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards; the picture files are
	 * written into it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void typedFieldsAreStored() {
		// Each test signs in with a different email, so edits are checked against that account
		// alone.
		ProfileActivity profile = profile("ava@example.com");
		assertTrue(Device.visibleTexts(profile).contains("ava@example.com"));
		assertTrue(Device.visibleTexts(profile).contains("Tester"));

		// The name editor has two fields, name and family, so two id and text pairs are passed.
		edit(profile, R.id.layoutName, R.id.imgNameSubmit, R.id.editName, "Ava", R.id.editFamily, "Stone");
		// The profile shows name and family joined as "Ava, Stone".
		until(() -> text(profile, R.id.txtUserName).equals("Ava, Stone"));
		edit(profile, R.id.layoutNickname, R.id.imgEditNicknameSubmit, R.id.editNickname, "avas");
		until(() -> text(profile, R.id.txtNickname).equals("avas"));
		edit(profile, R.id.layoutPhone, R.id.imgEditPhoneSubmit, R.id.editPhone, "514-555-0199");
		until(() -> text(profile, R.id.txtPhone).equals("514-555-0199"));
		edit(profile, R.id.layoutWebpage, R.id.imgEditWebpageSubmit, R.id.editWebpage, "https://ava.example.com");
		until(() -> text(profile, R.id.txtWebpage).equals("https://ava.example.com"));
		edit(profile, R.id.layoutDOB, R.id.imgDOBSubmit, R.id.editDOB, "1990/05/17");
		until(() -> text(profile, R.id.txtDOB).equals("1990/05/17"));

		String email = "ava@example.com";
		// Joins the six stored columns with spaces, so one assertion checks them all.
		assertEquals("Ava Stone avas 514-555-0199 https://ava.example.com 1990/05/17", UserMethods.stored(email, "NAME") + " "
				+ UserMethods.stored(email, "FAMILY") + " " + UserMethods.stored(email, "NICKNAME") + " " + UserMethods.stored(email, "PHONE")
				+ " " + UserMethods.stored(email, "WEBPAGE") + " " + UserMethods.stored(email, "DOB"));
		User local = new DBOperationUser(profile).getUser();
		assertEquals("Ava Stone avas 514-555-0199 https://ava.example.com 1990/05/17", local.getName() + " " + local.getFamily() + " "
				+ local.getNickname() + " " + local.getTel() + " " + local.getWebpage() + " " + local.getDob());
	}

	@Test
	public void aDateOfBirthThatIsNoDateTurnsRed() {
		ProfileActivity profile = profile("ben@example.com");
		TextView dob = profile.findViewById(R.id.editDOB);
		// Keeps the colour the field had before the edit, so that until can wait for a change.
		int black = dob.getCurrentTextColor();

		// Month 13 and day 45 make this an invalid date.
		edit(profile, R.id.layoutDOB, R.id.imgDOBSubmit, R.id.editDOB, "1990/13/45");
		until(() -> dob.getCurrentTextColor() != black);
		assertEquals(profile.getResources().getColor(R.color.Red), dob.getCurrentTextColor());
		// The editor stays open after a refused date.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.layoutEditDOB).getVisibility());
		// The server's DOB stays empty, so nothing was sent.
		assertEquals("", UserMethods.stored("ben@example.com", "DOB"));
	}

	@Test
	public void genderAndLanguageFromTheLists() {
		ProfileActivity profile = profile("cleo@example.com");

		pick(profile, R.id.layoutGender, "Female");
		until(() -> text(profile, R.id.txtUserGender).equals("Female"));
		pick(profile, R.id.layoutLang, "French");
		until(() -> text(profile, R.id.txtUserLang).equals("French"));

		// Both "Female" and "French" are stored as id "2" on the server and as 2 in the local
		// user.
		assertEquals("2", UserMethods.stored("cleo@example.com", "FK_GENDER_ID"));
		assertEquals("2", UserMethods.stored("cleo@example.com", "PREFERRED_LANGUAGE"));
		User local = new DBOperationUser(profile).getUser();
		assertEquals(2, local.getGender());
		assertEquals(2, local.getLang());
	}

	@Test
	public void addressFromTheMap() {
		ProfileActivity profile = profile("dan@example.com");
		profile.findViewById(R.id.layoutAddress).performClick();
		Intent request = started(MapActivity.class);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, request).setup().visible().get();
		Device.run(1000);
		map.findViewById(R.id.layoutCircleSubmit).performClick();
		// The map's result is handed back to the profile by hand, as with any screen built
		// separately.
		shadowOf(profile).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

		// The address comes from the device location that Device sets, so a known street is
		// expected.
		until(() -> text(profile, R.id.txtAddress).contains("1001 Rue Sainte-Catherine Ouest"));
		assertEquals(text(profile, R.id.txtAddress), UserMethods.stored("dan@example.com", "ADDRESS"));
		// The stored longitude must be within 0.001 of Device.LNG.
		assertEquals(Device.LNG, Double.parseDouble(UserMethods.stored("dan@example.com", "LONGITUDE")), 0.001);
		assertEquals(text(profile, R.id.txtAddress), new DBOperationUser(profile).getUser().getAddress());
	}

	@Test
	public void pictureFromTheCameraOrTheGalleryThenDeleted() throws IOException {
		ProfileActivity profile = profile("eve@example.com");
		// Registers Pictures for MediaStore.AUTHORITY. The folder is set afterwards, because
		// onCreate does not set it and insert needs it.
		Pictures pictures = Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		pictures.folder = folder.getRoot();
		profile.findViewById(R.id.layoutImgUser).performClick();

		pictureMenu(profile, R.id.layoutTakePic);
		Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
		// The app inserts a media row before starting the camera. files.get(0) is that row's path,
		// IMG_0.png, and the test writes a 64 by 48 PNG there.
		photo(new File(pictures.files.get(0)), 64, 48); // the camera app saves into the row made for it
		// The camera returns an empty intent, so the app has to find the picture through the media
		// row.
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// Waits until the local user has an image, which means the upload has finished.
		until(() -> new DBOperationUser(profile).getUser().getImage().length() > 0);
		String fromCamera = UserMethods.stored("eve@example.com", "PHOTO");
		assertEquals(fromCamera, new DBOperationUser(profile).getUser().getImage());

		pictureMenu(profile, R.id.layoutGallery);
		Intent gallery = started(Intent.ACTION_GET_CONTENT);
		File picked = photo(folder.newFile("picked.png"), 32, 32);
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Waits for the local image to change from the camera one, since it is not empty at this
		// point.
		until(() -> !new DBOperationUser(profile).getUser().getImage().equals(fromCamera));
		assertEquals(UserMethods.stored("eve@example.com", "PHOTO"), new DBOperationUser(profile).getUser().getImage());

		pictureMenu(profile, R.id.layoutDelete);
		until(() -> new DBOperationUser(profile).getUser().getImage().isEmpty());
		// Deleting empties the photo both on the server and locally.
		assertEquals("", UserMethods.stored("eve@example.com", "PHOTO"));
	}

	@Test
	public void loggedOutMyAccountLeadsToTheLogin() {
		HomeActivity home = home();
		home.findViewById(R.id.btnBarMenu).performClick();
		dialog(home, "menuBarDialog").findViewById(R.id.layoutMyAccount).performClick();
		// Logged out, My account starts the login screens for a result with request code 105, the
		// same code as Add news.
		assertEquals(105, shadowOf(home).getNextStartedActivityForResult().requestCode);
	}

	/** A logged-in user opens Menu, My account, Profile. */
	private static ProfileActivity profile(String email) {
		HomeActivity home = home();
		Device.logIn(home, email, "secret1");
		home.findViewById(R.id.btnBarMenu).performClick();
		dialog(home, "menuBarDialog").findViewById(R.id.layoutMyAccount).performClick();
		dialog(home, "myAccountMenuDialog").findViewById(R.id.layoutProfile).performClick();
		// Three dialogs are clicked in turn: menuBarDialog, then myAccountMenuDialog, then Profile
		// starts ProfileActivity.
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, started(ProfileActivity.class)).setup().get();
		// Runs the device for 200 ms so the profile can fill its fields before the test reads
		// them.
		Device.run(200);
		return profile;
	}

	/** Opens a field's editor, types the values into the fields and submits. */
	private static void edit(Activity profile, int field, int submit, Object... idsAndTexts) {
		profile.findViewById(field).performClick();
		// The arguments alternate an Integer view id and its String text. An odd count throws an
		// index error, and the wrong types throw a cast error.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			type(profile, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
		}
		profile.findViewById(submit).performClick();
	}

	/** Opens the list of the field and taps the row of the name. */
	private static void pick(Activity profile, int field, String name) {
		profile.findViewById(field).performClick();
		Intent request = started(ListActivity.class);
		ListActivity list = Robolectric.buildActivity(ListActivity.class, request).setup().get();
		ListView rows = list.findViewById(R.id.commonList);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row view is built from the adapter, because rows off screen have no views in
			// the ListView.
			View row = rows.getAdapter().getView(i, null, rows);
			if (name.equals(((TextView) row.findViewById(R.id.txtName)).getText().toString())) {
				// There is no break, so every row with this name is clicked.
				row.performClick();
			}
		}
		// The list's result is handed back even when no row matched.
		shadowOf(profile).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Taps the camera icon of the enlarged picture and the row of the picture menu. */
	private static void pictureMenu(Activity profile, int row) {
		profile.findViewById(R.id.imgGetPic).performClick();
		// The camera icon opens pictureMenuDialog, and the chosen row starts the camera or the
		// gallery, or deletes the picture.
		dialog(profile, "pictureMenuDialog").findViewById(row).performClick();
	}

	private static File photo(File file, int width, int height) throws IOException {
		// Writes an all-black RGB image of the given size as a PNG to the file and returns the
		// same file.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** The phone's media store as the camera path uses it: a new row names a file, and a query lists the files. */
	public static class Pictures extends ContentProvider {
		/**
		 * Entry i is the path of IMG_i.png in folder; the list is never cleared, so paths stay in
		 * insert order.
		 */
		final List<String> files = new ArrayList<>();
		File folder;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			files.add(new File(folder, "IMG_" + files.size() + ".png").getPath());
			// The id is the new size, so the first insert returns id 1 for IMG_0.png.
			return ContentUris.withAppendedId(uri, files.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Ignores the projection, selection and sort, and returns one DATA column that lists
			// every file inserted so far.
			MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			for (String file : files) {
				rows.addRow(new Object[] {file});
			}
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			// Always gives "image/png", whatever the URI.
			return "image/png";
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			// Deletes nothing and reports zero rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			// Updates nothing and reports zero rows.
			return 0;
		}
	}

	private static String text(Activity activity, int id) {
		// Used with until to poll a TextView's current text.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

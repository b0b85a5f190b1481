/*
 * Robolectric tests of login, signup with a mailed code, and password reset, run against the
 * UserMethods stub. Tests use the stub to add accounts and to read stored columns such as CODE,
 * STATUS and PASSWORD. The test builds each screen itself: started polls the application's queue
 * of started activities and skips WaitActivity, and until runs the device until a condition holds.
 * Results are then handed back by hand with receiveResult, from the innermost screen outward.
 * ProfileTest reuses home, started, type, until and dialog.
 */
package com.zalreren.localevents.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalreren.localevents.DB.DBOperationUser;
import com.zalreren.localevents.Device;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.User;
import com.zalreren.localevents.errors.ErrorHandlingActivity;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.home.HomeActivity;
import com.zalreren.localevents.news.AddNewsActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localevents.stub.UserMethods;

/** Log in, sign up with the mailed code, reset a forgotten password: from Home's Login, Create account and Add buttons. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void loginFromHomeLetsTheUserPost() {
		HomeActivity home = home();
		// Device.logIn signs this email in from Home; the checks below read the result on screen,
		// from the local user, and from the Add button.
		Device.logIn(home, "lena@example.com", "secret1");

		assertEquals(View.GONE, home.findViewById(R.id.layoutLogin).getVisibility());
		assertTrue(shows(dialog(home, "messageDialog"), "You are signed in."));
		User stored = new DBOperationUser(home).getUser();
		assertEquals("lena@example.com", stored.getEmail());
		assertEquals(User.UserStatus.Active.getValue(), stored.getStatus());
		home.findViewById(R.id.btnAddNews).performClick();
		// Once signed in, Add news opens AddNewsActivity directly instead of the login screens.
		assertEquals(AddNewsActivity.class.getName(), started(AddNewsActivity.class).getComponent().getClassName());
	}

	@Test
	public void loginRefusesAnEmptyEmailAWrongPasswordAndAnUnknownEmail() {
		HomeActivity home = home();
		// A known account lets the loop below check a wrong password apart from an unknown email.
		UserMethods.addActiveUser("Omar", "omar@example.com", "secret1");
		LoginActivity login = open(home, R.id.btnBrowseLogin, LoginActivity.class);

		// Only the password is typed, so the email is empty.
		type(login, R.id.editTextPassword, "secret1");
		login.findViewById(R.id.btnSignin).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.txtErrorEmail).getVisibility());
		// A null here means no wait screen was started, so no request was sent.
		assertNull(shadowOf(login).getNextStartedActivity()); // no wait screen: nothing was sent

		// A wrong password and an unknown email must both give the same message.
		for (String[] wrong : new String[][] {{"omar@example.com", "wrong1"}, {"nobody@example.com", "secret1"}}) {
			type(login, R.id.editTextEmail, wrong[0]);
			type(login, R.id.editTextPassword, wrong[1]);
			login.findViewById(R.id.btnSignin).performClick();
			until(() -> login.findViewById(R.id.layoutMsg).getVisibility() == View.VISIBLE);
			assertTrue(Device.visibleTexts(login).contains("The email or password is not correct."));
		}
		// After both refusals the login screen is still open and no user is stored locally.
		assertTrue(!login.isFinishing() && new DBOperationUser(login).getUser() == null);
	}

	@Test
	public void signupWithTheMailedCodeAfterAResend() {
		HomeActivity home = home();
		home.findViewById(R.id.btnBrowseCreateAccount).performClick();
		// The signup intent is kept, because Home's result is later matched against it.
		Intent form = started(SignupActivity.class);
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, form).setup().get();
		signUp(signup, "Sara", "sara@example.com");
		Intent codeScreen = started(VerificationCodeActivity.class);
		VerificationCodeActivity verify = Robolectric.buildActivity(VerificationCodeActivity.class, codeScreen).setup().get();
		// Reads the code the stub stored for this email before asking for a second one.
		String firstCode = UserMethods.stored("sara@example.com", "CODE");

		verify.findViewById(R.id.txtResendCode).performClick();
		// The resend link hides itself once the new code has been sent.
		until(() -> verify.findViewById(R.id.txtResendCode).getVisibility() == View.GONE);
		String secondCode = UserMethods.stored("sara@example.com", "CODE");
		// A resend must replace the code, not repeat it.
		assertNotEquals(firstCode, secondCode);
		// The first code no longer works after the resend.
		type(verify, R.id.editTextCode, firstCode);
		verify.findViewById(R.id.layoutSubmit).performClick();
		until(() -> verify.findViewById(R.id.txtMsg).getVisibility() == View.VISIBLE);
		assertTrue(Device.visibleTexts(verify).contains("The code is not correct."));

		type(verify, R.id.editTextCode, secondCode);
		verify.findViewById(R.id.layoutSubmit).performClick();
		// A correct code makes the code screen finish; the results are then passed outward to
		// signup and then to Home.
		until(verify::isFinishing);
		// The code screen returns no data, only its result code.
		shadowOf(signup).receiveResult(codeScreen, shadowOf(verify).getResultCode(), null);
		// Signup finishes as soon as it receives the code screen's result.
		assertTrue(signup.isFinishing());
		shadowOf(home).receiveResult(form, shadowOf(signup).getResultCode(), shadowOf(signup).getResultIntent());

		assertEquals(View.GONE, home.findViewById(R.id.layoutLogin).getVisibility());
		User stored = new DBOperationUser(home).getUser();
		assertEquals("Sara", stored.getNickname());
		assertEquals(User.UserStatus.Active.getValue(), stored.getStatus());
		// The stub stores the status of an active account as "1".
		assertEquals("1", UserMethods.stored("sara@example.com", "STATUS"));
	}

	@Test
	public void signupWithAUsedEmailIsRefused() {
		HomeActivity home = home();
		UserMethods.addActiveUser("Ali", "ali@example.com", "secret1");
		SignupActivity signup = open(home, R.id.btnBrowseCreateAccount, SignupActivity.class);

		signUp(signup, "Ali2", "ali@example.com");
		until(() -> signup.findViewById(R.id.layoutMsg).getVisibility() == View.VISIBLE);
		assertTrue(Device.visibleTexts(signup).contains("This e-mail address is already registered."));
		// The existing account keeps its nickname, so the second signup changed nothing.
		assertEquals("Ali", UserMethods.stored("ali@example.com", "NICKNAME"));
	}

	@Test
	public void unverifiedAccountIsVerifiedAtLogin() {
		HomeActivity home = home();
		SignupActivity signup = open(home, R.id.btnBrowseCreateAccount, SignupActivity.class);
		signUp(signup, "Noor", "noor@example.com");
		// The person leaves the code screen; the account stays pending.
		started(VerificationCodeActivity.class);

		// Add news while logged out goes through the login screens (request 105).
		home.findViewById(R.id.btnAddNews).performClick();
		// Logged out, Add news opens MainLoginActivity, and its button opens LoginActivity.
		Intent gate = started(MainLoginActivity.class);
		MainLoginActivity main = Robolectric.buildActivity(MainLoginActivity.class, gate).setup().get();
		main.findViewById(R.id.btnGoToLogin).performClick();
		Intent form = started(LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, form).setup().get();
		type(login, R.id.editTextEmail, "noor@example.com");
		type(login, R.id.editTextPassword, "secret1");
		login.findViewById(R.id.btnSignin).performClick();
		// Logging in to a pending account opens the code screen instead of finishing.
		Intent codeScreen = started(VerificationCodeActivity.class);
		VerificationCodeActivity verify = Robolectric.buildActivity(VerificationCodeActivity.class, codeScreen).setup().get();
		type(verify, R.id.editTextCode, UserMethods.stored("noor@example.com", "CODE"));
		verify.findViewById(R.id.layoutSubmit).performClick();
		until(verify::isFinishing);
		// Results go back in order: code screen to login, login to the gate screen, gate screen to
		// Home.
		shadowOf(login).receiveResult(codeScreen, shadowOf(verify).getResultCode(), null);
		shadowOf(main).receiveResult(form, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		shadowOf(home).receiveResult(gate, shadowOf(main).getResultCode(), null);

		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertEquals(View.GONE, home.findViewById(R.id.layoutLogin).getVisibility());
		assertEquals(User.UserStatus.Active.getValue(), new DBOperationUser(home).getUser().getStatus());
	}

	@Test
	public void forgottenPasswordIsResetWithTheMailedCode() {
		HomeActivity home = home();
		// Add news while logged out opens the gate screen, and its forgotten-password button opens
		// LoginActivity.
		MainLoginActivity main = open(home, R.id.btnAddNews, MainLoginActivity.class);
		LoginActivity login = open(main, R.id.btnMainForgetPassword, LoginActivity.class);
		sendResetCode(login, "yusuf@example.com");

		// Uses the code the stub stored, so the reset must succeed and the login screen must
		// finish.
		resetPassword(login, UserMethods.stored("yusuf@example.com", "CODE"));
		until(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("newpass1", UserMethods.stored("yusuf@example.com", "PASSWORD"));
		// A successful reset also stores the user locally as active.
		assertEquals(User.UserStatus.Active.getValue(), new DBOperationUser(home).getUser().getStatus());
	}

	@Test
	public void passwordResetWithAWrongCodeShowsTheCodeMessage() {
		HomeActivity home = home();
		LoginActivity login = open(home, R.id.btnBrowseLogin, LoginActivity.class);
		login.findViewById(R.id.btnForgetPassword).performClick();
		sendResetCode(login, "mina@example.com");

		// Picks a code that cannot match: "000000", or "111111" when the stored code happens to be
		// "000000".
		resetPassword(login, "000000".equals(UserMethods.stored("mina@example.com", "CODE")) ? "111111" : "000000");
		// A wrong reset code opens the error screen instead of showing a message on the form.
		Intent error = started(ErrorHandlingActivity.class);
		Activity screen = Robolectric.buildActivity(ErrorHandlingActivity.class, error).setup().get();

		assertTrue(Device.visibleTexts(screen).contains("The verification code is not valid."));
		// The password keeps its old value, oldpass1.
		assertEquals("oldpass1", UserMethods.stored("mina@example.com", "PASSWORD"));
	}

	/** Home as the start opens it on a new install. */
	static HomeActivity home() {
		// Device.start() is the launch intent; the 500 ms run lets Home finish its first work
		// before a test clicks.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.start()).setup().get();
		Device.run(500);
		return home;
	}

	/** Fills the signup form (password secret1) and sends it. */
	private static void signUp(SignupActivity signup, String nickname, String email) {
		type(signup, R.id.editTextNickname, nickname);
		type(signup, R.id.editTextEmail, email);
		type(signup, R.id.editTextPassword, "secret1");
		type(signup, R.id.editTextRepeatPassword, "secret1");
		signup.findViewById(R.id.layoutCircleSubmit).performClick();
	}

	/** An account (password oldpass1) that asks the login screen in forgotten-password mode for a code. */
	private static void sendResetCode(LoginActivity login, String email) {
		// Creates the account before asking, so the stub has an email to store a code for.
		UserMethods.addActiveUser("Reader", email, "oldpass1");
		type(login, R.id.editTextEmail, email);
		// In forgotten-password mode the sign-in button asks for the code.
		login.findViewById(R.id.btnSignin).performClick();
		until(() -> login.findViewById(R.id.layoutResetPwd).getVisibility() == View.VISIBLE);
		// The stub must have stored a code, because resetPassword reads it.
		assertNotNull(UserMethods.stored(email, "CODE"));
	}

	/** Fills the reset form with the code and the new password newpass1, and sends it. */
	private static void resetPassword(LoginActivity login, String code) {
		type(login, R.id.editTextCode, code);
		type(login, R.id.editTextNewPassword, "newpass1");
		type(login, R.id.editTextRepeatNewPassword, "newpass1");
		login.findViewById(R.id.btnResetPwd).performClick();
	}

	/** Clicks the button and sets up the screen of the given class that it starts. */
	static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
		// The click must start the given screen next, or started fails.
		from.findViewById(button).performClick();
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The next screen of the given class that the app starts, passing over the wait screens. */
	static Intent started(Class<? extends Activity> screen) {
		// Matches by full class name, which is how started(String) compares explicit intents.
		return started(screen.getName());
	}

	/** The next screen that the app starts, by class or (for another app's screen) by action, passing over the wait screens. */
	static Intent started(String screen) {
		// Polls every 20 ms of device time for up to 20 seconds of wall-clock time. Each poll
		// takes one intent off the application's queue, so intents that are passed over are gone.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			Device.run(20);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Explicit intents are named by component class, and intents for another app by their
			// action, such as MediaStore.ACTION_IMAGE_CAPTURE.
			String name = next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
			if (screen.equals(name)) {
				return next;
			}
			// An intent for WaitActivity is dropped and polling goes on. Any other unexpected
			// intent fails the test at once: for example, a WaitActivity intent followed by a
			// LoginActivity intent returns LoginActivity when LoginActivity is asked for.
			if (next != null && !WaitActivity.class.getName().equals(name)) {
				throw new AssertionError("started " + next + " instead of " + screen);
			}
		}
		throw new AssertionError(screen + " was not started");
	}

	/** Runs the looper until the condition holds. */
	static void until(BooleanSupplier condition) {
		// Checks the condition before running the device, so a condition that already holds
		// returns at once. Otherwise it runs the device 20 ms between checks and fails after 20
		// seconds of wall-clock time.
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Device.run(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
		}
	}

	public static View dialog(Activity activity, String tag) {
		// Runs the device 100 ms before the lookup. A missing tag gives null, and getView then
		// throws.
		Device.run(100);
		return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView();
	}

	/** Whether a shown text of the view holds the text. */
	public static boolean shows(View view, String text) {
		// Counts a TextView only while it is shown; because EditText extends TextView, typed text
		// counts too.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		// Searches the children depth-first and stops at the first match.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}

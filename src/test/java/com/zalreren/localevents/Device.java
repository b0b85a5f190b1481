package com.zalreren.localevents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.zalreren.localevents.login.LoginActivity;
import com.zalreren.localevents.login.MainLoginActivity;
import com.zalreren.localevents.login.SignupActivity;
import com.zalreren.localevents.login.VerificationCodeActivity;

import localevents.stub.StubServer;
import localevents.stub.UserMethods;

/**
 * The host's part of a run (the phone): a device location near the stand-in server's places (GazetteerGeocoder
 * answers its address), the stand-in server, and a main looper that is run until the app has
 * done what a step waits for.
 */
public final class Device {

	public static final double LAT = 45.5009, LNG = -73.5715;

	private Device() {
	}

	/** Starts the stand-in server and gives the device its location (its address is GazetteerGeocoder's answer). */
	public static void setUp() {
		StubServer.startOnce();
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(LAT);
		location.setLongitude(LNG);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(location);
	}

	/** The start as the app runs it: MainLogoActivity sets up the session; returns the screen it opens. */
	public static Intent start() {
		setUp();
		return nextStartedActivity(Robolectric.buildActivity(MainLogoActivity.class).setup().get());
	}

	/** Runs the main looper (and so the app's AsyncTask results) until the next activity is started. */
	public static Intent nextStartedActivity(Activity from) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			SystemClock.sleep(20);
		}
		return null;
	}

	/** Runs the main looper for the given time, so background calls can answer. */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
	}

	/** The texts a person sees on the activity's screen, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				texts.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Runs the main looper until the activity has started a screen of the given class (skipping wait screens). */
	public static Intent nextStartedActivity(Activity from, Class<?> screen) {
		for (Intent next = nextStartedActivity(from); next != null; next = nextStartedActivity(from)) {
			if (next.getComponent().getClassName().equals(screen.getName())) {
				return next;
			}
		}
		return null;
	}

	/**
	 * Signs up and verifies a new user through the login screens that the intent opens (MainLoginActivity, sign-up,
	 * the verification code, which the stand-in mails to its output). Returns the login screen, finished with
	 * its result for the screen that opened it.
	 */
	public static Activity signUp(Intent mainLogin, String nickname, String email) {
		Activity main = Robolectric.buildActivity(MainLoginActivity.class, mainLogin).setup().get();
		main.findViewById(R.id.btnGoToSignup).performClick();
		Intent signupIntent = shadowOf(main).getNextStartedActivity();
		Activity signup = Robolectric.buildActivity(SignupActivity.class, signupIntent).setup().get();
		((TextView) signup.findViewById(R.id.editTextNickname)).setText(nickname);
		((TextView) signup.findViewById(R.id.editTextEmail)).setText(email);
		((TextView) signup.findViewById(R.id.editTextPassword)).setText("secret1");
		((TextView) signup.findViewById(R.id.editTextRepeatPassword)).setText("secret1");
		PrintStream out = System.out;
		ByteArrayOutputStream mail = new ByteArrayOutputStream();
		System.setOut(new PrintStream(mail, true));
		Intent verifyIntent;
		try {
			signup.findViewById(R.id.layoutCircleSubmit).performClick();
			verifyIntent = nextStartedActivity(signup, VerificationCodeActivity.class);
		} finally {
			System.setOut(out);
		}
		Matcher code = Pattern.compile("verification code for " + Pattern.quote(email) + ": (\\d+)").matcher(mail.toString());
		if (!code.find()) {
			throw new IllegalStateException("no verification code mailed: " + mail);
		}
		Activity verify = Robolectric.buildActivity(VerificationCodeActivity.class, verifyIntent).setup().get();
		((TextView) verify.findViewById(R.id.editTextCode)).setText(code.group(1));
		verify.findViewById(R.id.layoutSubmit).performClick();
		long end = System.currentTimeMillis() + 20000;
		while (!verify.isFinishing() && System.currentTimeMillis() < end) {
			run(50);
		}
		shadowOf(signup).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
		shadowOf(main).receiveResult(signupIntent, shadowOf(signup).getResultCode(), shadowOf(signup).getResultIntent());
		return main;
	}

	/**
	 * A person logs in from Home's Login button, with an active account that is put into the stand-in
	 * server's store (as signup and its verification code leave it). Home gets the login's result.
	 */
	public static void logIn(Activity home, String email, String password) {
		UserMethods.addActiveUser("Tester", email, password);
		home.findViewById(R.id.btnBrowseLogin).performClick();
		Intent form = shadowOf(home).getNextStartedActivity();
		Activity login = Robolectric.buildActivity(LoginActivity.class, form).setup().get();
		((TextView) login.findViewById(R.id.editTextEmail)).setText(email);
		((TextView) login.findViewById(R.id.editTextPassword)).setText(password);
		login.findViewById(R.id.btnSignin).performClick();
		for (long end = System.currentTimeMillis() + 20000; !login.isFinishing() && System.currentTimeMillis() < end;) {
			run(20);
		}
		shadowOf(home).receiveResult(form, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	/** Runs the main looper until the condition holds or the time is up. */
	public static void runUntil(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			run(50);
		}
	}

	/** A field of the in-process stand-in server (which may be another class loader's copy of StubServer). */
	public static Object server(String field) throws Exception {
		Object server = System.getProperties().get(StubServer.class.getName());
		java.lang.reflect.Field f = server.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(server);
	}

	/** Takes the stand-in server off the device's internet, or back. */
	public static void reachable(boolean on) throws Exception {
		call("reachable", new Class<?>[] {boolean.class}, on);
	}

	/** Calls a method of the in-process stand-in server (which may be another class loader's copy of StubServer). */
	static Object call(String method, Class<?>[] types, Object... args) throws Exception {
		Object server = System.getProperties().get(StubServer.class.getName());
		java.lang.reflect.Method m = server.getClass().getDeclaredMethod(method, types);
		m.setAccessible(true);
		return m.invoke(server, args);
	}
}

/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): users. Signup with an e-mailed verification
 * code, verification, code re-send, login, password reset and the profile edits. The stand-in sends no mail: a
 * code is printed to the server's output instead.
 */
package localevents.stub;

import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import localevents.stub.StubServer.Fault;
import localevents.stub.StubServer.X;

public final class UserMethods {

	/** Helper._SEPERATOR of the app, between the user id and the guid of a signup answer. */
	static final String SEPARATOR = "~#~";
	static final String[] PROFILE = {"ID", "GUID", "NAME", "FAMILY", "NICKNAME", "FK_GENDER_ID", "DOB", "PREFERRED_LANGUAGE",
			"EMAIL", "PHOTO", "LATITUDE", "LONGITUDE", "ADDRESS", "PHONE", "WEBPAGE", "STATUS"};
	/** The system property under which StubServer.startOnce shares its users with the tests of every class loader. */
	private static final SecureRandom RANDOM = new SecureRandom();

	private UserMethods() {}

	static void register(StubServer s) {
		s.on("signup", r -> {
			String email = r.get("pEmail").trim();
			if (email.isEmpty() || r.get("pPwd").isEmpty()) throw new Fault("ZALREREN_E02_ERROR_ADD_RECORD");
			if (byEmail(s, email) != null) throw new Fault("ZALREREN_ERROR_EMAIL_ALREADY_EXIST");
			Map<String, String> u = newUser(s.users, r.get("pNickname").trim(), email, r.get("pPwd"));
			sendCode(u);
			return StubServer.msg(u.get("ID") + SEPARATOR + u.get("GUID"));
		});

		s.on("VerifyUserByCode", r -> {
			Map<String, String> u = byEmail(s, r.get("pEmail"));
			boolean ok = u != null && !r.get("pCode").trim().isEmpty() && r.get("pCode").trim().equals(u.get("CODE"));
			if (ok) {
				u.put("STATUS", "1");
				u.remove("CODE");
			}
			return StubServer.msg(ok ? "1" : "0");
		});

		// Sends a new code: the signup code again, or the code of a password reset.
		s.on("ResendVerificationCode", r -> {
			Map<String, String> u = byEmail(s, r.get("pEmail"));
			if (u == null) throw new Fault("ZALREREN_ERROR_EMAIL_DOES_NOT_EXIST");
			sendCode(u);
			return StubServer.msg("1");
		});

		s.on("login", r -> {
			Map<String, String> u = byEmail(s, r.get("pUser"));
			if (u == null || !u.get("PASSWORD").equals(r.get("pPassword")))
				throw new Fault("ZALREREN_E01_USER_INVALID|" + StubServer.ts());
			return profile(u);
		});

		// The code came by mail, so a reset also confirms the address.
		s.on("ResetPassword", r -> {
			Map<String, String> u = byEmail(s, r.get("pEmail"));
			if (u == null) throw new Fault("ZALREREN_ERROR_EMAIL_DOES_NOT_EXIST");
			if (r.get("pVerificationCode").trim().isEmpty() || !r.get("pVerificationCode").trim().equals(u.get("CODE")))
				throw new Fault("ZALREREN_E15_ERROR_CODE_INVALID");
			if (r.get("pNewPassword").isEmpty()) throw new Fault("ZALREREN_E09_ERROR_EDIT_RECORD");
			u.put("PASSWORD", r.get("pNewPassword"));
			u.put("STATUS", "1");
			u.remove("CODE");
			return profile(u);
		});

		// The profile edits: each stores its fields, so that a later login answers them.
		update(s, "updateUserName", (u, r) -> {
			u.put("NAME", r.get("pName").trim());
			u.put("FAMILY", r.get("pFamily").trim());
		});
		update(s, "updateUserNickname", (u, r) -> u.put("NICKNAME", required(r.get("pNickname"))));
		update(s, "updateUserTel", (u, r) -> u.put("PHONE", r.get("pTel").trim()));
		update(s, "updateUserWebpage", (u, r) -> u.put("WEBPAGE", r.get("pWebpage").trim()));
		update(s, "updateUserAddress", (u, r) -> {
			u.put("LATITUDE", String.valueOf(number(r.get("pLatitude"))));
			u.put("LONGITUDE", String.valueOf(number(r.get("pLongitude"))));
			u.put("ADDRESS", required(r.get("pDisplayAdd")));
		});
		update(s, "updateUserDOB", (u, r) -> u.put("DOB", dob(r.get("pDOB").trim(), r.get("pCalendarType").trim())));
		update(s, "updateUserGender", (u, r) -> u.put("FK_GENDER_ID", String.valueOf(id(r.get("pGenderId")))));
		update(s, "updateUserLanguage", (u, r) -> u.put("PREFERRED_LANGUAGE", String.valueOf(id(r.get("pLangId")))));
		// An empty image deletes the photo.
		update(s, "updateUserImage", (u, r) -> {
			try {
				Base64.getDecoder().decode(r.get("pImage").trim());
			} catch (IllegalArgumentException e) {
				throw new Fault("ZALREREN_E14_ERROR_UPDATE_PROFILE");
			}
			u.put("PHOTO", r.get("pImage").trim());
		});
	}

	/** A profile edit of the active user of pGuid: stores the fields and answers {Message "1", TimeStamp}. */
	private static void update(StubServer s, String method, BiConsumer<Map<String, String>, StubServer.Req> edit) {
		s.on(method, r -> {
			Map<String, String> u = s.user(r);
			if (u == null || !"1".equals(u.get("STATUS"))) throw new Fault("ZALREREN_E01_USER_INVALID");
			edit.accept(u, r);
			return StubServer.msg("1");
		});
	}

	private static String required(String value) {
		if (value.trim().isEmpty()) throw new Fault("ZALREREN_E14_ERROR_UPDATE_PROFILE");
		return value.trim();
	}

	private static double number(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			throw new Fault("ZALREREN_E14_ERROR_UPDATE_PROFILE");
		}
	}

	private static int id(String value) {
		try {
			int id = Integer.parseInt(value.trim());
			if (id >= 0) return id;
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new Fault("ZALREREN_E14_ERROR_UPDATE_PROFILE");
	}

	/**
	 * A date of birth as the user typed it (year, month and day, split by '/', '-' or '.') in the calendar of
	 * pCalendarType (1 Gregorian, 2 Shamsi, 3 Hijri): a real day, and no later than today for a Gregorian one.
	 */
	private static String dob(String text, String calendarType) {
		String[] ymd = text.split("[/.-]");
		try {
			int year = Integer.parseInt(ymd[0]), month = Integer.parseInt(ymd[1]), day = Integer.parseInt(ymd[2]);
			boolean valid;
			if ("2".equals(calendarType)) valid = month >= 1 && month <= 12 && day >= 1 && day <= (month <= 6 ? 31 : 30);
			else if ("3".equals(calendarType)) valid = month >= 1 && month <= 12 && day >= 1 && day <= 30;
			else valid = !LocalDate.of(year, month, day).isAfter(LocalDate.now());
			if (valid && ymd.length == 3 && year > 0) return text;
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException | DateTimeException e) {
			// refused below
		}
		throw new Fault("ZALREREN_E16_ERROR_DATE_INVALID");
	}

	/** A new user, pending until its code is verified, added to the users. */
	private static Map<String, String> newUser(List<Map<String, String>> users, String nickname, String email, String password) {
		Map<String, String> u = new LinkedHashMap<>();
		for (String f : PROFILE) u.put(f, "");
		u.put("ID", String.valueOf(users.size() + 1));
		u.put("GUID", UUID.randomUUID().toString());
		u.put("NICKNAME", nickname);
		u.put("FK_GENDER_ID", "-1");
		u.put("PREFERRED_LANGUAGE", "0");
		u.put("EMAIL", email);
		u.put("LATITUDE", "0");
		u.put("LONGITUDE", "0");
		u.put("STATUS", "0");
		u.put("PASSWORD", password);
		users.add(u);
		return u;
	}

	/**
	 * For tests: an active account in the store of the server this JVM runs, as signup and its verification
	 * leave it; an account of this e-mail that an earlier test made is activated with this password.
	 */
	public static void addActiveUser(String nickname, String email, String password) {
		Map<String, String> u = byEmail(store(), email);
		if (u == null) u = newUser(store(), nickname, email, password);
		u.put("PASSWORD", password);
		u.put("STATUS", "1");
	}

	/** For tests: the stored field of the user with this e-mail (e.g. the CODE last mailed, or NICKNAME), or null. */
	public static String stored(String email, String field) {
		Map<String, String> u = byEmail(store(), email);
		return u == null ? null : u.get(field);
	}

	/**
	 * The users of the running server, which startOnce keeps in the system properties: each class loader of a test
	 * JVM has its own copy of these classes, so its field is read by reflection.
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> store() {
		Object server = System.getProperties().get(StubServer.class.getName());
		try {
			java.lang.reflect.Field users = server.getClass().getDeclaredField("users");
			users.setAccessible(true);
			return (List<Map<String, String>>) users.get(server);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user as login answers it: the profile fields as direct children, then TimeStamp. */
	static X profile(Map<String, String> u) {
		return StubServer.row(u, PROFILE).put("TimeStamp", StubServer.ts());
	}

	static Map<String, String> byEmail(StubServer s, String email) {
		return byEmail(s.users, email);
	}

	private static Map<String, String> byEmail(List<Map<String, String>> users, String email) {
		for (Map<String, String> u : users) if (u.get("EMAIL").equalsIgnoreCase(email.trim())) return u;
		return null;
	}

	private static void sendCode(Map<String, String> u) {
		u.put("CODE", String.format("%06d", RANDOM.nextInt(1000000)));
		System.out.println("[stub mail] verification code for " + u.get("EMAIL") + ": " + u.get("CODE"));
	}
}

/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): users. Signup with an e-mailed verification
 * code, verification, code re-send, login and password reset. The stand-in sends no mail: a code is printed to
 * the server's output instead.
 */
package localevents.stub;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import localevents.stub.StubServer.Fault;
import localevents.stub.StubServer.X;

final class UserMethods {

	/** Helper._SEPERATOR of the app, between the user id and the guid of a signup answer. */
	static final String SEPARATOR = "~#~";
	static final String[] PROFILE = {"ID", "GUID", "NAME", "FAMILY", "NICKNAME", "FK_GENDER_ID", "DOB", "PREFERRED_LANGUAGE",
			"EMAIL", "PHOTO", "LATITUDE", "LONGITUDE", "ADDRESS", "PHONE", "WEBPAGE", "STATUS"};
	private static final SecureRandom RANDOM = new SecureRandom();

	private UserMethods() {}

	static void register(StubServer s) {
		s.on("signup", r -> {
			String email = r.get("pEmail").trim();
			if (email.isEmpty() || r.get("pPwd").isEmpty()) throw new Fault("ZALREREN_E02_ERROR_ADD_RECORD");
			if (byEmail(s, email) != null) throw new Fault("ZALREREN_ERROR_EMAIL_ALREADY_EXIST");
			Map<String, String> u = new LinkedHashMap<>();
			for (String f : PROFILE) u.put(f, "");
			u.put("ID", String.valueOf(s.users.size() + 1));
			u.put("GUID", UUID.randomUUID().toString());
			u.put("NICKNAME", r.get("pNickname").trim());
			u.put("FK_GENDER_ID", "-1");
			u.put("PREFERRED_LANGUAGE", "0");
			u.put("EMAIL", email);
			u.put("LATITUDE", "0");
			u.put("LONGITUDE", "0");
			u.put("STATUS", "0");
			u.put("PASSWORD", r.get("pPwd"));
			s.users.add(u);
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
	}

	/** The user as login answers it: the profile fields as direct children, then TimeStamp. */
	static X profile(Map<String, String> u) {
		return StubServer.row(u, PROFILE).put("TimeStamp", StubServer.ts());
	}

	static Map<String, String> byEmail(StubServer s, String email) {
		for (Map<String, String> u : s.users) if (u.get("EMAIL").equalsIgnoreCase(email.trim())) return u;
		return null;
	}

	private static void sendCode(Map<String, String> u) {
		u.put("CODE", String.format("%06d", RANDOM.nextInt(1000000)));
		System.out.println("[stub mail] verification code for " + u.get("EMAIL") + ": " + u.get("CODE"));
	}
}

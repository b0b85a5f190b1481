package com.zalreren.localevents.classes;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signing of the SOAP requests: pHash = hmacMD5Digest(key, getMessage(parts...)).
 */
public class Cryptography {

	/** Joins the signed parts, in the order given. */
	private static final String MESSAGE_SEPARATOR = "|";

	/**
	 * HMAC-MD5 of the message under the key, both UTF-8, as 32 lowercase hex digits. An empty key
	 * (no machine key yet) gives "".
	 */
	public static String hmacMD5Digest(String key, String message) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** The parts joined by "|", a null part as "". */
	public static String getMessage(String... parts) {
		StringBuilder message = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				message.append(MESSAGE_SEPARATOR);
			message.append(parts[i] == null ? "" : parts[i]);
		}
		return message.toString();
	}
}

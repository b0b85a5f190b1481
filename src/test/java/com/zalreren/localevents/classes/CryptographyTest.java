/*
 * Checks the HMAC-MD5 helper against a known key and message, and that getMessage makes the
 * signature depend on the order of its parts.
 */
package com.zalreren.localevents.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CryptographyTest {

	@Test
	public void signsWithHmacMd5OverTheOrderedParts() {
		// RFC 2104 test vector
		assertEquals("750c783e6ab0b503eaa86e310a5db738",
				Cryptography.hmacMD5Digest("Jefe", "what do ya want for nothing?"));
		assertNotEquals(Cryptography.hmacMD5Digest("key", Cryptography.getMessage("mail", "guid", "ts")),
				Cryptography.hmacMD5Digest("key", Cryptography.getMessage("guid", "mail", "ts")));
	}
}

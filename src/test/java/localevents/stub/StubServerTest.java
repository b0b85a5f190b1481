/*
 * Exercises the local test server directly, without the app: hand-built SOAP 1.1 envelopes over
 * HTTP POST and a reverse-geocode GET. call() posts one method to the Login.asmx endpoint of the
 * server that StubServer.startOnce() starts. field() then pulls one tag's text out of the reply.
 * The first test needs a key issued by getMachineKey before getStartedAppParam answers, and checks
 * that a key never issued gives a SOAP Fault. The second test reads the base URL the server
 * publishes in a system property and checks the address returned for a point.
 */
package localevents.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The stand-in server alone, over plain HTTP: the start's key handshake, a fault, and the reverse geocode. */
public class StubServerTest {

	private static String call(String method, String params) throws Exception {
		// startOnce() gives the base URL, to which the service path is appended directly.
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.startOnce() + "Login.asmx").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		// The SOAPAction header names the method in the test namespace, matching the body element
		// written below.
		c.setRequestProperty("SOAPAction", "\"http://localevents.test/" + method + "\"");
		try (OutputStream o = c.getOutputStream()) {
			o.write(("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<v:Body><" + method + " xmlns=\"http://localevents.test/\">" + params + "</" + method + "></v:Body></v:Envelope>")
					.getBytes(StandardCharsets.UTF_8));
		}
		// A SOAP fault comes back with a non-200 status, and getInputStream throws for error
		// codes, so such replies are read from the error stream.
		try (InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String field(String xml, String name) {
		// The text starts after the opening tag: name plus 2 for '<' and '>', e.g. "status" gives
		// "<status>" of 8 chars. The tag must be present and carry no attributes. Only its first
		// occurrence is read, and CDATA markers are stripped from the result.
		int i = xml.indexOf("<" + name + ">") + name.length() + 2;
		return xml.substring(i, xml.indexOf("</" + name + ">", i)).replace("<![CDATA[", "").replace("]]>", "");
	}

	@Test
	public void issuedMachineKeyIsAcceptedAndAnUnknownOneIsAFault() throws Exception {
		// The Android id is sent as an xsi nil element. The issued key comes back in the Message
		// element.
		String key = field(call("getMachineKey", "<pCountryCode>CA</pCountryCode><pDeviceAndroidId i:null=\"true\"/>"), "Message");
		assertTrue(key.length() > 0);

		// Empty username and guid, with the key just issued.
		String start = call("getStartedAppParam", "<pUsername></pUsername><pGuid></pGuid><pVersionName>1.0</pVersionName>"
				+ "<pVersionCode>7</pVersionCode><pFlagGetCalendar>1</pFlagGetCalendar><pMachineKey>" + key + "</pMachineKey>");
		assertTrue(start, start.contains("<getStartedAppParamResponse xmlns=\"http://localevents.test/\"><getStartedAppParamResult>"));
		assertEquals("1.0.7", field(start, "LastVersion"));
		assertEquals("0", field(start, "WishlistNumber"));
		assertEquals("0", field(start, "isActiveUser"));
		assertTrue(start.contains("<languagesCode><item><![CDATA[fa]]></item><item><![CDATA[ar]]></item></languagesCode>"));
		// Hijri 1 Rajab 1446 = 01-Jan-2025, 1 Sha'ban = 31-Jan-2025: a 30-day month.
		assertTrue(start.contains("<MonthLength><item><![CDATA[30]]></item>"));

		// Only a key that was never issued is sent. The reply must be a soap:Fault whose
		// faultstring carries the server error code.
		String fault = call("getStartedAppParam", "<pMachineKey>not-issued</pMachineKey>");
		assertTrue(field(fault, "faultstring").contains("ZALREREN_E07_SERVER_ERROR"));
		assertTrue(fault.contains("<soap:Fault><faultcode>"));
	}

	@Test
	public void reverseGeocodeGivesTheNearestAddressOfTheGazetteer() throws Exception {
		String base = StubServer.startOnce();
		// The property holds the base URL without its trailing character, so the geocode path,
		// which starts with '/', joins onto it directly.
		assertEquals(base.substring(0, base.length() - 1), System.getProperty("localevents.google"));
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("localevents.google")
				+ "/maps/api/geocode/xml?latlng=45.5009,-73.5715&sensor=false").openConnection();
		String xml = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals("OK", field(xml, "status"));
		assertEquals("1001 Rue Sainte-Catherine Ouest, Montréal, QC H3B 1H1, Canada", field(xml, "formatted_address"));
		// The country comes back as an address component with both its long and short name.
		assertTrue(xml.contains("<long_name>Canada</long_name><short_name>CA</short_name><type>country</type>"));
	}
}

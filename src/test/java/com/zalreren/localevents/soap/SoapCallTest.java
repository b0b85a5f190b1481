/*
 * Runs SoapCall against a real local HTTP endpoint. startEndpoint serves a fixed envelope for each
 * request. The call helper sets the status and body the next reply will use, builds a request with
 * a hash, a batch number and a string array, and invokes it. Each request's SOAPAction header and
 * body are recorded in requests, so the tests check what went out as well as how SoapCall decodes
 * a result, a fault or a missing network.
 */
package com.zalreren.localevents.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.zalreren.localevents.classes.Helper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// SoapCall needs only a Context.
@Config(application = android.app.Application.class)
public class SoapCallTest {

	/**
	 * A SOAP 1.1 envelope; %s takes the body that the next answer carries.
	 */
	private static final String ENVELOPE = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>%s</soap:Body></soap:Envelope>";

	private HttpServer server;
	private String url;
	/**
	 * JUnit makes a new instance for each test, so this list starts empty and requests.get(0) is
	 * the first call of that test.
	 */
	private final List<String> requests = new ArrayList<String>();
	private int status;
	private String answer;

	@Before
	public void startEndpoint() throws Exception {
		// Port 0 lets the system pick a free loopback port; a backlog of 0 means the default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The handler records header and body as one string, then replies with whatever status and
		// answer the call helper last set.
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestHeaders().getFirst("SOAPAction") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = String.format(ENVELOPE, answer).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The context at / takes any path, so the .asmx path only has to look like a service
		// address.
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Service.asmx";
	}

	@After
	public void stopEndpoint() {
		// Stops at once and frees the port before the next test.
		server.stop(0);
	}

	private SoapCall.SoapResponse call(String method, int status, String answer) {
		// Set before the call because the handler reads them while it runs.
		this.status = status;
		this.answer = answer;
		SoapCall call = new SoapCall(method, url, RuntimeEnvironment.getApplication());
		SoapObject request = call.GetSoapObject();
		request.addProperty("pHash", "h1");
		request.addProperty("pBatchNum", 2);
		SoapArray names = new SoapArray();
		names.add("PARAM_WITH_IMAGES");
		names.add("pOpenGraphIds");
		// Wrapped in a PropertyInfo typed with its own class, so the list goes out as an array of
		// string elements, which the first test checks.
		PropertyInfo prop = new PropertyInfo();
		prop.setName("pParamName");
		prop.setValue(names);
		prop.setType(names.getClass());
		request.addProperty(prop);
		return call.InvokeMethod(request);
	}

	@Test
	public void answersComeBackAsSentAndFaultsAsTheirText() {
		SoapCall.SoapResponse result = call("getEvents", 200,
				"<getEventsResponse xmlns=\"" + Helper.NAMESPACE + "\"><getEventsResult>"
						+ "<TimeStamp>20240101120000</TimeStamp><Message><![CDATA[]]></Message><THUMBNAILToBase64String/>"
						+ "<itemsList><Event><ID>7</ID></Event><Event><ID>8</ID></Event></itemsList>"
						+ "</getEventsResult></getEventsResponse>");
		String request = requests.get(0);
		// The SOAPAction header is the namespace plus the method name, in quotes.
		assertTrue(request, request.startsWith("\"" + Helper.NAMESPACE + "getEvents\" "));
		assertTrue(request, request.matches("(?s).*>h1</pHash>.*>2</pBatchNum>"
				+ ".*<pParamName><string[^>]*>PARAM_WITH_IMAGES</string><string[^>]*>pOpenGraphIds</string></pParamName>.*"));
		assertTrue(result.isNetworkAvailable);
		assertEquals("", result.error);
		SoapObject record = (SoapObject) result.response;
		assertEquals("20240101120000", record.getPropertyAsString("TimeStamp"));
		assertEquals("", record.getPropertyAsString("Message"));
		// An empty element comes back as a nested object, not a primitive.
		assertFalse(record.getProperty("THUMBNAILToBase64String") instanceof SoapPrimitive);
		SoapObject list = (SoapObject) record.getProperty("itemsList");
		assertEquals(2, list.getPropertyCount());
		assertEquals("8", ((SoapObject) list.getProperty(1)).getPropertyAsString("ID"));

		result = call("InboxPendingCount", 200,
				"<InboxPendingCountResponse><InboxPendingCountResult>3</InboxPendingCountResult></InboxPendingCountResponse>");
		// A plain value result is a SoapPrimitive whose text parses as the count.
		assertTrue(result.response instanceof SoapPrimitive);
		assertEquals(3, Integer.parseInt(result.response.toString()));

		result = call("getEvents", 500, "<soap:Fault><faultcode>soap:Server</faultcode>"
				+ "<faultstring>ZALREREN_ERROR_HASH 20240101120500</faultstring><detail/></soap:Fault>");
		// A 500 carrying a fault gives no response and puts the fault string in error.
		assertNull(result.response);
		assertEquals("ZALREREN_ERROR_HASH 20240101120500", result.error);
	}

	@Test
	public void sendsNothingWithoutConnectivity() {
		Context context = RuntimeEnvironment.getApplication();
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SoapCall.SoapResponse result = new SoapCall("getEvents", url, context).InvokeMethod();
		assertFalse(result.isNetworkAvailable);
		assertNull(result.response);
		assertEquals("", result.error);
		// No request reached the endpoint, and error stays empty in the offline case.
		assertTrue(requests.isEmpty());
	}
}

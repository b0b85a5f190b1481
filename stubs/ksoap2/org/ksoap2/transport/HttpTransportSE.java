/*
 * Stand-in for ksoap2-android (org.ksoap2), which no package registry here serves.
 * A small own replacement of only the members that LocalEvents calls.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;

/** Posts a SOAP 1.1 envelope to one URL over HttpURLConnection and hands the answer back to it. */
public class HttpTransportSE {

	private static final int TIMEOUT = 20000;

	private final String url;

	/** Keeps the last request and answer in requestDump and responseDump. */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * Sends the envelope with the given SOAPAction and parses the answer into it. A status other
	 * than 200 or 202 fails, unless the answer is XML (a SOAP Fault comes with 500).
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		try {
			byte[] request = envelope.writeRequest().getBytes(StandardCharsets.UTF_8);
			if (debug)
				requestDump = new String(request, StandardCharsets.UTF_8);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request);
			}
			int status = connection.getResponseCode();
			String contentType = connection.getContentType();
			boolean xml = contentType != null && contentType.contains("xml");
			if (status != 200 && status != 202 && !xml) {
				connection.disconnect();
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null)
				throw new IOException("HTTP request failed, HTTP status: " + status);
			byte[] answer;
			try (InputStream stream = in) {
				answer = stream.readAllBytes();
			}
			connection.disconnect();
			if (debug)
				responseDump = new String(answer, StandardCharsets.UTF_8);
			envelope.parseResponse(new ByteArrayInputStream(answer));
		} catch (IOException e) {
			// Callers show and search the message, so it is never null.
			if (e.getMessage() == null)
				throw new IOException(e.toString(), e);
			throw e;
		}
	}
}

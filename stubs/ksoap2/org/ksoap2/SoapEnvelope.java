/*
 * Stand-in for ksoap2-android (org.ksoap2), which no package registry here serves.
 * A small own replacement of only the members that LocalEvents calls.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

/**
 * A SOAP envelope: writes the request body and reads the answer. The transport hands it the
 * bytes both ways.
 */
public abstract class SoapEnvelope {

	/** SOAP 1.1. */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public final int version;

	public SoapEnvelope(int version) {
		if (version != VER11)
			throw new IllegalArgumentException("Only SOAP 1.1 is supported: " + version);
		this.version = version;
	}

	/** The whole request document. */
	public abstract String writeRequest();

	/** Reads a response document; a SOAP Fault is kept and thrown later by the reader of the answer. */
	public abstract void parseResponse(InputStream in) throws IOException;
}

/*
 * Stand-in for ksoap2-android (org.ksoap2), which no package registry here serves.
 * A small own replacement of only the members that LocalEvents calls.
 */
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP 1.1 Fault sent by the server. The message is the faultstring (the faultcode when there
 * is none), never null.
 */
public class SoapFault extends IOException {

	public final String faultcode;
	public final String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultstring != null ? faultstring : faultcode != null ? faultcode : "");
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}

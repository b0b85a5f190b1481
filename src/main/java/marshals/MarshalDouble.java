/*
 * Makes ksoap2 envelopes map xsd:double to Double: register adds the mapping, readInstance parses
 * the element's text with Double.valueOf, and writeInstance sends the value's toString().
 */
package marshals;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Lets a SOAP envelope send and read doubles as xsd:double.
 */
public class MarshalDouble implements Marshal {

	public Object readInstance(String text) {
		return Double.valueOf(text);
	}

	public String writeInstance(Object value) {
		return value.toString();
	}

	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(SoapEnvelope.XSD, "double", Double.class, this);
	}
}

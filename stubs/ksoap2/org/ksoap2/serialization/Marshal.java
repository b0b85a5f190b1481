/*
 * Stand-in for ksoap2-android (org.ksoap2), which no package registry here serves.
 * A small own replacement of only the members that LocalEvents calls.
 */
package org.ksoap2.serialization;

/**
 * Converts one Java type to and from the text of a typed SOAP element. register() tells the
 * envelope the xsd type and Java class that it handles (SoapSerializationEnvelope.addMapping).
 */
public interface Marshal {

	Object readInstance(String text);

	String writeInstance(Object value);

	void register(SoapSerializationEnvelope envelope);
}

/*
 * Stand-in for ksoap2-android (org.ksoap2), which no package registry here serves.
 * A small own replacement of only the members that LocalEvents calls.
 */
package org.ksoap2.serialization;

/** One named value of a SoapObject. */
public class PropertyInfo {

	private String name;
	private Object value;
	private Object type;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/** The declared type (a Class); the value itself decides how it is written. */
	public void setType(Object type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public Object getType() {
		return type;
	}
}

/*
 * Stand-in for ksoap2-android (org.ksoap2), which no package registry here serves.
 * A small own replacement of only the members that LocalEvents calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP element with named properties in order: the request that a caller fills, or an element
 * of the answer that has child elements (or none at all).
 */
public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.setName(name);
		info.setValue(value);
		return addProperty(info);
	}

	public SoapObject addProperty(PropertyInfo info) {
		properties.add(info);
		return this;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public Object getProperty(int index) {
		return properties.get(index).getValue();
	}

	/** The first property of that name; throws when there is none. */
	public Object getProperty(String name) {
		PropertyInfo info = find(name);
		if (info == null)
			throw new RuntimeException("illegal property: " + name);
		return info.getValue();
	}

	public String getPropertyAsString(int index) {
		return getProperty(index).toString();
	}

	public String getPropertyAsString(String name) {
		return getProperty(name).toString();
	}

	/** Like getPropertyAsString, but "" when the property is missing or null. */
	public String getPropertySafelyAsString(String name) {
		PropertyInfo info = find(name);
		return info == null || info.getValue() == null ? "" : info.getValue().toString();
	}

	/** The property when it is text; an empty primitive when it is an element (such as {@code <X/>}). */
	public Object getPrimitiveProperty(String name) {
		Object value = getProperty(name);
		return value instanceof SoapObject ? new SoapPrimitive(null, name, "") : value;
	}

	public String getPrimitivePropertyAsString(String name) {
		Object value = getPrimitiveProperty(name);
		return value == null ? "" : value.toString();
	}

	List<PropertyInfo> properties() {
		return properties;
	}

	private PropertyInfo find(String name) {
		for (PropertyInfo info : properties)
			if (name.equals(info.getName()))
				return info;
		return null;
	}

	/** name{prop=value; ...}; an element of the answer is named "anyType", so {@code <X/>} reads "anyType{}". */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append('{');
		for (PropertyInfo info : properties)
			text.append(info.getName()).append('=').append(info.getValue()).append("; ");
		return text.append('}').toString();
	}
}

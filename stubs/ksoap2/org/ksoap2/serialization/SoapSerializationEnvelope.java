/*
 * Stand-in for ksoap2-android (org.ksoap2), which no package registry here serves.
 * A small own replacement of only the members that LocalEvents calls.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a SoapObject as the SOAP 1.1 request body and reads the answer: an element with child
 * elements becomes a SoapObject, one with text only a SoapPrimitive, an empty one an empty
 * SoapObject. Answers carry no xsi:type, except for a type that a Marshal was registered for.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET style: the request's parameters are in the method's namespace. */
	public boolean dotNet;

	private Object bodyOut;
	private Object bodyIn;
	private final Map<Class<?>, String> typeNames = new HashMap<Class<?>, String>();
	private final Map<String, Marshal> marshals = new HashMap<String, Marshal>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The marshal reads and writes values of clazz as the type namespace:name. */
	public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
		typeNames.put(clazz, name);
		marshals.put(namespace + ":" + name, marshal);
	}

	/**
	 * The single child of the answer's body element (null when it has none, a Vector of them when
	 * it has several). Throws the SoapFault when the server answered with one.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault)
			throw (SoapFault) bodyIn;
		SoapObject body = (SoapObject) bodyIn;
		if (body == null || body.getPropertyCount() == 0)
			return null;
		if (body.getPropertyCount() == 1)
			return body.getProperty(0);
		Vector<Object> all = new Vector<Object>();
		for (int i = 0; i < body.getPropertyCount(); i++)
			all.add(body.getProperty(i));
		return all;
	}

	@Override
	public String writeRequest() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder();
		xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">")
				.append("<v:Header /><v:Body>");
		String tag = dotNet ? request.getName() : "n0:" + request.getName();
		xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(request.getNamespace())).append("\">");
		for (PropertyInfo info : request.properties())
			writeProperty(xml, info.getName(), info.getValue());
		xml.append("</").append(tag).append("></v:Body></v:Envelope>");
		return xml.toString();
	}

	private void writeProperty(StringBuilder xml, String name, Object value) {
		xml.append('<').append(name);
		if (value == null) {
			xml.append(" i:null=\"true\" />");
			return;
		}
		if (value instanceof List) {
			// An array: one child element per item.
			xml.append('>');
			for (Object item : (List<?>) value)
				writeProperty(xml, "string", item);
		} else if (value instanceof SoapObject) {
			xml.append('>');
			for (PropertyInfo info : ((SoapObject) value).properties())
				writeProperty(xml, info.getName(), info.getValue());
		} else {
			String type = typeNames.get(value.getClass());
			Marshal marshal = type == null ? null : marshals.get(XSD + ":" + type);
			if (type == null)
				type = value instanceof String ? "string" : value instanceof Integer ? "int"
						: value instanceof Long ? "long" : value instanceof Boolean ? "boolean" : null;
			if (type != null)
				xml.append(" i:type=\"d:").append(type).append('"');
			xml.append('>').append(escape(marshal != null ? marshal.writeInstance(value) : value.toString()));
		}
		xml.append("</").append(name).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\r", "&#13;");
	}

	@Override
	public void parseResponse(InputStream in) throws IOException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(in);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Malformed SOAP answer: " + e.getMessage(), e);
		}
		Element body = child(document.getDocumentElement(), ENV, "Body");
		Element content = body == null ? null : firstElement(body);
		if (content == null)
			throw new IOException("Malformed SOAP answer: no Body element");
		if (ENV.equals(content.getNamespaceURI()) && "Fault".equals(content.getLocalName())) {
			Element code = child(content, null, "faultcode");
			Element string = child(content, null, "faultstring");
			bodyIn = new SoapFault(code == null ? null : code.getTextContent(),
					string == null ? null : string.getTextContent());
		} else {
			bodyIn = readObject(content);
		}
	}

	private SoapObject readObject(Element element) {
		SoapObject object = new SoapObject(XSD, "anyType");
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				object.addProperty(n.getLocalName(), readValue((Element) n));
		return object;
	}

	/** A SoapObject for an element with child elements or no children at all, else a SoapPrimitive. */
	private Object readValue(Element element) {
		if (firstElement(element) != null || element.getFirstChild() == null)
			return readObject(element);
		String text = element.getTextContent();
		String type = element.getAttributeNS(XSI, "type");
		if (type.length() > 0) {
			int colon = type.indexOf(':');
			String namespace = element.lookupNamespaceURI(colon < 0 ? null : type.substring(0, colon));
			Marshal marshal = marshals.get(namespace + ":" + type.substring(colon + 1));
			if (marshal != null)
				return marshal.readInstance(text);
		}
		return new SoapPrimitive(element.getNamespaceURI(), element.getLocalName(), text);
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	private static Element child(Element parent, String namespace, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && localName.equals(n.getLocalName())
					&& (namespace == null || namespace.equals(n.getNamespaceURI())))
				return (Element) n;
		return null;
	}
}

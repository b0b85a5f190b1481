/*
 * Stand-in for the app's SOAP backend and for the Google web APIs (geocode, places), neither of which can be
 * had here. A small JDK-only HTTP server on loopback keeping its data in memory: SOAP 1.1 calls are dispatched
 * on the method name (any path, any namespace), each method doing its work on what earlier calls stored, plus
 * data.xml beside this file for what no call can add. Any pHash is accepted; every answer carries a fresh
 * TimeStamp; an error is a SOAP fault whose faultstring holds the Helper.ErrorCodes name the client looks for.
 * Methods are registered area by area (StartMethods, UserMethods, HomeMethods, ...); the Google paths are in Google.
 * The HTTP layer is a plain socket loop rather than com.sun.net.httpserver, because the app sends raw '|' in
 * its Places queries (type=a|b, name=hotel|motel), which that server rejects with 400.
 */
package localevents.stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StubServer {

	/** A SOAP method: reads the request, answers the content of its Result element. */
	interface Method { X call(Req r); }

	/** Becomes a SOAP fault whose faultstring is the message. */
	static class Fault extends RuntimeException {
		Fault(String faultString) { super(faultString); }
	}

	/** One element of an answer: text (written as CDATA), or child elements (none: an empty element). */
	static class X {
		String name = "item";
		final String text;
		final List<X> kids = new ArrayList<>();
		X() { this.text = null; }
		X(String text) { this.text = text; }
		/** Adds a named field: an X as it is, anything else as its text. */
		X put(String name, Object value) {
			X k = value instanceof X ? (X) value : new X(String.valueOf(value));
			k.name = name;
			kids.add(k);
			return this;
		}
		/** Adds a list item. */
		X add(Object value) { return put("item", value); }
		void write(StringBuilder b) {
			b.append('<').append(name).append('>');
			if (text != null) b.append("<![CDATA[").append(text.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
			else for (X k : kids) k.write(b);
			b.append("</").append(name).append('>');
		}
	}

	/** A SOAP request: parameters by local name, in document order; arrays as the texts of their children. */
	static class Req {
		final String method;
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, List<String>> arrays = new HashMap<>();
		Req(String method) { this.method = method; }
		/** The first value sent under this name, or "" (absent or null). */
		String get(String name) { String v = p.get(name); return v == null ? "" : v; }
		int num(String name, int dflt) {
			try { return Integer.parseInt(get(name).trim()); } catch (NumberFormatException e) { return dflt; }
		}
		List<String> array(String name) { List<String> a = arrays.get(name); return a == null ? new ArrayList<>() : a; }
	}

	// ---- state, all in memory ----
	final Map<String, Method> methods = new HashMap<>();
	final Map<String, Map<String, String>> machines = new LinkedHashMap<>(); // machine key -> device record
	final List<Map<String, String>> users = new ArrayList<>();     // fields as login answers them, plus PASSWORD
	final List<Map<String, String>> errors = new ArrayList<>();    // uploaded client errors
	final List<Map<String, String>> views = new ArrayList<>();     // page and URL view logs
	final List<Map<String, String>> wishlist = new ArrayList<>();  // OWNER + the getOfflineWishlist/getWishlist fields
	final List<Map<String, String>> inbox = new ArrayList<>();     // TO (guid or machine key) + the inbox row fields
	final List<Map<String, String>> favorites = new ArrayList<>(); // GUID + the favoritesList fields
	// ItemCategoryId (2 News, 4 Ads, 5 Housing, 11 Job, 14 Promotion, 26 Events), STATUS ("1" active), THUMBNAILToBase64String,
	// and the fields under the names the client reads (ID, OwnerID, Subject, Body, WHBody, Latitude, Longitude, City, StartDate, ...)
	final List<Map<String, String>> posts = new ArrayList<>();
	final List<Map<String, String>> comments = new ArrayList<>();  // REF_ID, ItemCategoryId + the comment fields the client reads
	final List<Map<String, String>> reports = new ArrayList<>();   // REF_ID, ItemCategoryId, the four reasons, DESCRIPTION, REPORTER
	final List<Map<String, String>> openGraphs = new ArrayList<>(); // link previews: ID, URL, TITLE, DESCRIPTION, IMAGE
	final Set<String> popupsShown = new HashSet<>();               // viewer + "#" + popup id
	final Document data;

	private volatile ServerSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});
	private static String started;

	StubServer(int port) throws Exception {
		try (InputStream in = StubServer.class.getResourceAsStream("data.xml")) {
			data = parse(in);
		}
		StartMethods.register(this);
		UserMethods.register(this);
		HomeMethods.register(this);
		PostMethods.register(this);
		AdsHousingMethods.register(this);
		JobsPromotionMethods.register(this);
		ActionMethods.register(this);
		MyPostsMethods.register(this);
		RssMethods.register(this);
		NearbyMethods.register(this);
		InfoMethods.register(this);
		InboxMethods.register(this);
		SettingsMethods.register(this);
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws Exception {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("LocalEvents stand-in server on " + s.base());
		s.run();
	}

	/** Starts one in-process server per JVM on a free loopback port and points the app's settings at it. */
	public static synchronized String startOnce() {
		if (started == null) {
			// A port already given by the build (localevents.server) is used, so that classes loaded
			// before this call and other class loaders of the same JVM reach the same server.
			String given = System.getProperty("localevents.server");
			try {
				StubServer s = new StubServer(given == null ? 0 : java.net.URI.create(given).getPort());
				Thread t = new Thread(s::run, "stub-server-accept");
				t.setDaemon(true);
				t.start();
				started = s.base();
				// Tests of every class loader reach the serving instance here (see reachable).
				System.getProperties().put(StubServer.class.getName(), s);
			} catch (java.net.BindException inUse) {
				started = given; // served already by this JVM's copy in another class loader
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("localevents.server", started);
			System.setProperty("localevents.google", started.substring(0, started.length() - 1));
		}
		return started;
	}

	String base() { return "http://127.0.0.1:" + socket.getLocalPort() + "/"; }

	void on(String method, Method m) { methods.put(method, m); }

	/** Stops listening, as for a device without internet, or listens again on the same port. */
	synchronized void reachable(boolean on) throws IOException {
		if (!on) socket.close();
		else if (socket.isClosed()) {
			socket = new ServerSocket(socket.getLocalPort(), 50, InetAddress.getLoopbackAddress());
			Thread t = new Thread(this::run, "stub-server-accept");
			t.setDaemon(true);
			t.start();
		}
	}

	// ---- HTTP: one request per connection ----
	void run() {
		while (!socket.isClosed()) {
			try {
				Socket c = socket.accept();
				pool.execute(() -> serve(c));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket c) {
		try (Socket s = c) {
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int i = h.indexOf(':');
				if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
			}
			byte[] body = readBody(in, headers);
			String target = line.length > 1 ? line[1] : "/";
			String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
			Map<String, String> query = query(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
			int status = 200;
			String type = "text/xml; charset=utf-8";
			String answer;
			synchronized (this) {
				if (path.startsWith("/maps/api/")) {
					answer = Google.answer(this, path, query);
					if (answer == null) { status = 404; answer = ""; }
					else if (path.endsWith("/json")) type = "application/json; charset=utf-8";
				} else if ("POST".equals(line[0])) {
					try {
						answer = soap(body);
					} catch (Fault f) {
						status = 500;
						answer = fault(f.getMessage());
					}
				} else {
					status = 404;
					answer = "";
				}
			}
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			OutputStream os = s.getOutputStream();
			os.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Internal Server Error")
					+ "\r\nContent-Type: " + type + "\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			os.write(out);
			os.flush();
		} catch (Exception e) {
			// the client went away or sent no request; nothing to answer
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') b.write(c);
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0;
					n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
				b.write(in.readNBytes(n));
				readLine(in);
			}
			while (!readLine(in).isEmpty()) { /* trailers */ }
			return b.toByteArray();
		}
		String len = headers.get("content-length");
		return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len));
	}

	static Map<String, String> query(String q) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
		return m;
	}

	private static String decode(String s) {
		try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
	}

	// ---- SOAP ----
	private String soap(byte[] body) {
		Element call;
		try {
			call = firstChild(firstByName(parse(new ByteArrayInputStream(body)).getDocumentElement(), "Body"));
		} catch (Exception e) {
			throw new Fault("ZALREREN_E07_SERVER_ERROR: unreadable request");
		}
		if (call == null) throw new Fault("ZALREREN_E07_SERVER_ERROR: no method in the request");
		Req r = new Req(local(call));
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			List<String> items = new ArrayList<>();
			for (Node i = n.getFirstChild(); i != null; i = i.getNextSibling())
				if (i instanceof Element) items.add(i.getTextContent());
			r.arrays.putIfAbsent(local(n), items);
			r.p.putIfAbsent(local(n), isNull((Element) n) ? "" : n.getTextContent());
		}
		Method m = methods.get(r.method);
		if (m == null) throw new Fault("ZALREREN_E07_SERVER_ERROR: unknown method " + r.method);
		X result = m.call(r);
		result.name = r.method + "Result";
		String prefix = call.getNodeName().contains(":") ? call.getNodeName().substring(0, call.getNodeName().indexOf(':')) : "";
		String ns = call.getAttribute(prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
				+ "http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + r.method + "Response xmlns=\"" + esc(ns) + "\">");
		result.write(b);
		return b.append("</").append(r.method).append("Response></soap:Body></soap:Envelope>").toString();
	}

	static String fault(String text) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(text)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	}

	// ---- XML helpers (prefixes are stripped by hand, so undeclared ones do no harm) ----
	static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder db = f.newDocumentBuilder();
		return db.parse(in);
	}

	static String local(Node n) {
		String s = n.getNodeName();
		return s.substring(s.indexOf(':') + 1);
	}

	static Element firstChild(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) return (Element) n;
		return null;
	}

	static Element firstByName(Element e, String localName) {
		if (local(e).equals(localName)) return e;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			Element found = n instanceof Element ? firstByName((Element) n, localName) : null;
			if (found != null) return found;
		}
		return null;
	}

	private static boolean isNull(Element e) {
		for (int i = 0; i < e.getAttributes().getLength(); i++) {
			Node a = e.getAttributes().item(i);
			if (local(a).equals("null") && "true".equals(a.getNodeValue())) return true;
		}
		return false;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The data file's elements of one tag. */
	List<Element> data(String tag) {
		List<Element> l = new ArrayList<>();
		NodeList nl = data.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++) l.add((Element) nl.item(i));
		return l;
	}

	String setting(String name) {
		for (Element e : data("setting")) if (e.getAttribute("name").equals(name)) return e.getTextContent().trim();
		return "";
	}

	// ---- shared rules of the service ----
	/** A fresh opaque TimeStamp (the client only echoes it back into its pHash). */
	static String ts() { return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()); }

	/** The usual answer of a write: {Message, TimeStamp}. */
	static X msg(String message) { return new X().put("Message", message).put("TimeStamp", ts()); }

	/** Copies the named fields of a stored record into a list row ("" for a field it lacks). */
	static X row(Map<String, String> rec, String... fields) {
		X x = new X();
		for (String f : fields) x.put(f, rec.getOrDefault(f, ""));
		return x;
	}

	/** The device record of the call's pMachineKey; a key this service never issued is refused. */
	Map<String, String> machine(Req r) {
		Map<String, String> m = machines.get(r.get("pMachineKey").trim());
		if (m == null) throw new Fault("ZALREREN_E07_SERVER_ERROR: unknown machine key");
		return m;
	}

	/** The signed-up user of the call's pGuid, or null for a guest; a guid this service does not hold is refused. */
	Map<String, String> user(Req r) {
		String guid = r.get("pGuid").trim();
		if (guid.isEmpty()) return null;
		for (Map<String, String> u : users) if (guid.equals(u.get("GUID"))) return u;
		throw new Fault("ZALREREN_E01_USER_INVALID");
	}

	/** Whose wishlist and inbox a call reads: the user's guid, or the machine key for a guest. */
	static String owner(Req r) {
		String guid = r.get("pGuid").trim();
		return guid.isEmpty() ? r.get("pMachineKey").trim() : guid;
	}

	int pendingInbox(String owner) {
		int n = 0;
		for (Map<String, String> m : inbox) if (owner.equals(m.get("TO")) && "0".equals(m.get("VIEWED"))) n++;
		return n;
	}

	/** The next popup the viewer has not seen on this screen (category) and nearby place type, or null. */
	Element popupFor(String viewer, String category, String place) {
		for (Element p : data("popup")) {
			boolean screen = p.getAttribute("category").equals("0") || p.getAttribute("category").equals(category.trim());
			boolean near = p.getAttribute("place").isEmpty() || p.getAttribute("place").equalsIgnoreCase(place.trim());
			if (screen && near && !popupsShown.contains(viewer + "#" + p.getAttribute("id"))) return p;
		}
		return null;
	}

	/** The gazetteer's nearest address (data.xml) within 100 km, or null: what a reverse geocode answers. */
	Element nearestAddress(double lat, double lng) {
		Element best = null;
		double bestDist = Google.GEOCODE_METRES;
		for (Element a : data("address")) {
			double d = haversineMetres(Double.parseDouble(a.getAttribute("lat")), Double.parseDouble(a.getAttribute("lng")), lat, lng);
			if (d <= bestDist) { bestDist = d; best = a; }
		}
		return best;
	}

	/** A gazetteer address on one line, as a geocoder formats it. */
	static String formatted(Element a) {
		return a.getAttribute("number") + " " + a.getAttribute("route") + ", " + a.getAttribute("locality") + ", "
				+ a.getAttribute("admin1Short") + " " + a.getAttribute("postal") + ", " + a.getAttribute("country");
	}

	static double haversineMetres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}

/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): the methods of the start and of the
 * system jobs (machine key, start parameters, offline wishlist, error upload, popups, view logs, inbox badge).
 */
package localevents.stub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;

import localevents.stub.StubServer.X;

final class StartMethods {

	static final String[] FAVORITE = {"ID", "FK_ITEM_CATEGORY_ID", "CATEGORY", "SUB_CATEGORY", "TYPE", "LANGUAGE_CODE",
			"LOCATION_TYPE", "FROM_PRICE", "TO_PRICE", "BEDROOMS", "WASHROOMS", "POSTED_BY", "EMPLOYEE_TYPE",
			"RSS_CHANNEL_SOURCE", "COUNTRY_CODE", "NATIONALITY_CODE", "TEXT", "PARAMETERS", "FAVORITE_NAME"};
	static final String[] OFFLINE_WISH = {"ID", "REF_ID", "FK_ITEM_CATEGORY_ID", "LATITUDE", "LONGITUDE", "WIKI_PAGEID",
			"WIKI_PAGE_URL", "WIKI_LANG", "WIKI_IMAGE_URL", "GOOGLE_PLACE_ID", "SUBJECT", "BODY", "THUMBNAIL",
			"FLAG_DISPLAY_ADDRESS", "PARAMETER"};

	private StartMethods() {}

	static void register(StubServer s) {
		// A new install asks for its key; a device seen before (same Android id) gets its key and post counter back.
		s.on("getMachineKey", r -> {
			String androidId = r.get("pDeviceAndroidId").trim();
			Map<String, String> m = null;
			if (!androidId.isEmpty() && !androidId.equals("null"))
				for (Map<String, String> known : s.machines.values())
					if (androidId.equals(known.get("pDeviceAndroidId"))) m = known;
			if (m == null) {
				m = new HashMap<>(r.p);
				m.put("KEY", UUID.randomUUID().toString().replace("-", ""));
				m.put("LastPostCounter", "0");
				s.machines.put(m.get("KEY"), m);
			}
			return new X().put("Message", m.get("KEY")).put("TimeStamp", StubServer.ts())
					.put("LastPostCounter", m.get("LastPostCounter"));
		});

		s.on("getStartedAppParam", r -> {
			Map<String, String> m = s.machine(r);
			m.put("VersionName", r.get("pVersionName").trim());
			m.put("VersionCode", r.get("pVersionCode").trim());
			// A guid the service no longer holds starts as a guest: this reply's fault would only show the
			// server error and close the app at every launch, while the next call of a screen shows E01.
			Map<String, String> user;
			try {
				user = s.user(r);
			} catch (StubServer.Fault unknownUser) {
				user = null;
			}
			X langs = new X(), calendars = new X();
			if (r.get("pFlagGetCalendar").trim().equals("1")) {
				for (Element c : s.data("calendar")) {
					langs.add(c.getAttribute("lang"));
					calendars.add(calendar(c.getTextContent().trim().split("\\s+")));
				}
			}
			X favs = new X();
			if (user != null)
				for (Map<String, String> f : s.favorites)
					if (user.get("GUID").equals(f.get("GUID"))) favs.add(StubServer.row(f, FAVORITE));
			String owner = StubServer.owner(r);
			int wishes = 0;
			for (Map<String, String> w : s.wishlist) if (owner.equals(w.get("OWNER"))) wishes++;
			return new X().put("TimeStamp", StubServer.ts())
					.put("LastVersion", lastVersion(s))
					.put("LocationType", s.setting("LocationType"))
					.put("CopyNumber", s.setting("CopyNumber"))
					.put("WishlistNumber", wishes)
					.put("isActiveUser", user != null && "1".equals(user.get("STATUS")) ? 1 : 0)
					.put("languagesCode", langs)
					.put("calendarsList", calendars)
					.put("favoritesList", favs);
		});

		s.on("getOfflineWishlist", r -> {
			s.user(r);
			String owner = StubServer.owner(r);
			X items = new X();
			for (Map<String, String> w : s.wishlist) if (owner.equals(w.get("OWNER"))) items.add(StubServer.row(w, OFFLINE_WISH));
			return new X().put("TimeStamp", StubServer.ts()).put("itemsList", items);
		});

		s.on("addError", r -> {
			Map<String, String> e = new HashMap<>(r.p);
			e.put("RECEIVED", now());
			s.errors.add(e);
			return StubServer.msg("1");
		});

		s.on("getUserPopup", r -> {
			s.user(r);
			String viewer = StubServer.owner(r);
			Element p = s.popupFor(viewer, r.get("pItemCategory"), r.get("pNearbyPlace"));
			if (p == null) throw new StubServer.Fault("No popup for this page");
			s.popupsShown.add(viewer + "#" + p.getAttribute("id"));
			return new X().put("TimeStamp", StubServer.ts())
					.put("HtmlBody", p.getTextContent().trim())
					.put("Url", p.getAttribute("url"))
					.put("popupType", p.getAttribute("type"))
					.put("RefId", p.getAttribute("refId"))
					.put("ItemCategoryId", p.getAttribute("itemCategoryId"))
					.put("IMAGEToBase64String", p.getAttribute("image"));
		});

		s.on("logViewPage", r -> {
			s.user(r);
			log(s, r, "page");
			return StubServer.msg("1");
		});

		s.on("logURLView", r -> {
			s.user(r);
			log(s, r, "url");
			return new X().put("TimeStamp", StubServer.ts());
		});

		// The badge count: the caller's messages not yet viewed. A plain integer, no TimeStamp.
		s.on("InboxPendingCount", r -> {
			s.user(r);
			return new X(String.valueOf(s.pendingInbox(StubServer.owner(r))));
		});
	}

	/** One calendar: the first day of each month, and each month's length up to the next first day. */
	private static X calendar(String[] firstDays) {
		X firsts = new X(), lengths = new X();
		SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
		try {
			for (int i = 0; i + 1 < firstDays.length; i++) {
				long days = TimeUnit.MILLISECONDS.toDays(f.parse(firstDays[i + 1]).getTime() - f.parse(firstDays[i]).getTime() + 3600000);
				firsts.add(firstDays[i]);
				lengths.add(days);
			}
		} catch (java.text.ParseException e) {
			throw new IllegalStateException("data.xml: " + e.getMessage());
		}
		return new X().put("FirstDatesInGreg", firsts).put("MonthLength", lengths);
	}

	/** The newest version any device has reported, as versionName.versionCode. */
	private static String lastVersion(StubServer s) {
		String last = "";
		long best = -1;
		for (Map<String, String> m : s.machines.values()) {
			try {
				long code = Long.parseLong(m.getOrDefault("VersionCode", ""));
				if (code > best) { best = code; last = m.get("VersionName") + "." + code; }
			} catch (NumberFormatException e) {
				// this device has not reported its version yet
			}
		}
		return last;
	}

	private static void log(StubServer s, StubServer.Req r, String kind) {
		Map<String, String> v = new HashMap<>(r.p);
		v.put("KIND", kind);
		v.put("DATE", now());
		s.views.add(v);
	}

	private static String now() { return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US).format(new Date()); }
}

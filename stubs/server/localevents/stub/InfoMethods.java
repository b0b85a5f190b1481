/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): local info, Today and people history.
 * Local info answers the info pages of data.xml near a position, one HTML list per language (English, the
 * place's own language, the device language) and one full page by id or URL; reading a full page records a
 * view. Today answers the "on this day" entries of data.xml for a day (todayEntries, also for getHomeToday).
 * People history answers the views recorded in StubServer.views by every area, grouped by item.
 *
 * A view that people history reads is a record of StubServer.views holding FK_ITEM_CATEGORY_ID; records
 * without it are other logs and are passed over. Its keys (an absent one reads as ""):
 *   FK_ITEM_CATEGORY_ID  the item's category: 2 News, 3 Info, 4 Ads, 5 Housing, 11 Job, 12 Today, 14 Promotion,
 *                        20 Nearby, 21 RSSNews, 26 Events (MyEnums.ItemCategoy)
 *   REF_ID               the post or RSS item id; WIKI_PAGEID, WIKI_PAGE_URL, WIKI_LANG, WIKI_IMAGE_URL,
 *                        WIKI_DIRECTION ("ltr"/"rtl") for info and Today pages; PLACE_ID, PLACE_TYPE for a place
 *   SUBJECT, BODY (HTML), PARAMETER (RSS: "link;imageLink"), IMAGE (base64), OWNER_ID, SHARED_PARAM
 *   LATITUDE, LONGITUDE  the item's position ("" when it has none); FLAG_DISPLAY_ADDRESS "1" to offer directions
 *   LANG                 the item's language code ("" = any language)
 *   VIEWER, DATE         StubServer.owner of the call; "dd-MMM-yyyy HH:mm:ss"
 *   pLogLat, pLogLng, pLogCity, pLogCountryCode: the viewer's LOG parameters as the call sent them
 * view(r, category, ...) builds such a record. Views of the same item (category, REF_ID, WIKI_PAGEID,
 * WIKI_PAGE_URL, WIKI_LANG, PLACE_ID) make one row, counted in COUNT_VIEWED.
 */
package localevents.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

import localevents.stub.StubServer.Req;
import localevents.stub.StubServer.X;

final class InfoMethods {

	static final int BATCH = 20;
	static final String SEPARATOR = "~#~";   // Helper._SEPERATOR
	static final String APOSTROPHE = "~COMMA~"; // Helper._COMMA: the client turns it back into an apostrophe
	static final String[] HISTORY_ROW = {"REF_ID", "FK_ITEM_CATEGORY_ID", "LATITUDE", "LONGITUDE", "WIKI_PAGEID",
			"WIKI_PAGE_URL", "WIKI_LANG", "WIKI_IMAGE_URL", "WIKI_DIRECTION", "SUBJECT", "BODY", "PARAMETER", "PLACE_ID",
			"PLACE_TYPE", "IMAGE", "FLAG_DISPLAY_ADDRESS", "DATE"};

	private InfoMethods() {}

	static void register(StubServer s) {
		// The pages near the point, in English, in the place's language and in the device language (when
		// it is neither); a blank list means that tab is absent.
		s.on("GetGeneralInfo_V1_215", r -> {
			double[] at = at(r, "pLat", "pLng");
			String local = mostUsedLanguage(near(s, at, null)), device = r.get("pDeviceLangCode").trim();
			if (device.equals("en") || device.equals(local)) device = "";
			int metric = r.num("pMetricType", 0);
			List<Element> en = near(s, at, "en"), general = near(s, at, local), own = near(s, at, device);
			String address = r.get("pFullAddress").trim();
			return new X().put("PendingInboxCount", s.pendingInbox(StubServer.owner(r)))
					.put("ENGeneralInfo", en.isEmpty() ? "<p>No local information around here.</p>" : list(en, 0, at, metric))
					.put("GeneralInfo", list(general, 0, at, metric))
					.put("DeviceGeneralInfo", list(own, 0, at, metric))
					.put("DeviceLangDesc", languageName(device)).put("DeviceLangCode", device)
					.put("LangDesc", languageName(local)).put("LangCode", local)
					.put("ENPrimaryLanguage", String.valueOf(local.isEmpty()))
					.put("DeviceNearbyCount", Math.min(BATCH, own.size()))
					.put("GeneralNearbyCount", Math.min(BATCH, general.size()))
					.put("ENNearbyCount", Math.min(BATCH, en.size()))
					.put("ENSharedParam", share(address, en)).put("SharedParam", share(address, general))
					.put("TimeStamp", StubServer.ts())
					.put("HasPopup", s.popupFor(StubServer.owner(r), "3", "") == null ? "0" : "1");
		});

		// The next batch of one tab (pBatchNumber 1 is the second batch); "" past the last page.
		s.on("GetMoreInfoByBatch_V1_215", r -> {
			double[] at = at(r, "pLat", "pLng");
			return new X().put("TimeStamp", StubServer.ts())
					.put("Message", list(near(s, at, r.get("pLangCode").trim()), r.num("pBatchNumber", 1), at, r.num("pMetricType", 0)));
		});

		s.on("GetGeneralInfoByPageID_V1_215", r -> page(s, r, find(s, "pageId", r.get("pPageID").trim(), r.get("pLang").trim())));
		s.on("GetGeneralInfoByUrl_V1_215", r -> page(s, r, find(s, "url", r.get("pUrl").trim(), r.get("pLang").trim())));

		// "On this day": the day's entries, filtered by where they happened and the person's nationality,
		// those of the searched place's country first.
		s.on("GetTodayInfo", r -> {
			String country = r.get("pCountryCode").trim(), date = r.get("pTodayDate").trim();
			List<Element> ofCountry = new ArrayList<>();
			for (Element e : s.data("today")) if (e.getAttribute("country").equalsIgnoreCase(country)) ofCountry.add(e);
			String local = mostUsedLanguage(ofCountry);
			List<Element> en = today(s, r, date, "en"), general = local.isEmpty() ? new ArrayList<>() : today(s, r, date, local);
			String day;
			try {
				day = new SimpleDateFormat("d MMMM", Locale.US).format(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).parse(date));
			} catch (java.text.ParseException e) {
				day = date;
			}
			return new X().put("PendingInboxCount", s.pendingInbox(StubServer.owner(r)))
					.put("ENGeneralInfo", todayList(day, en))
					.put("GeneralInfo", general.isEmpty() ? "" : todayList(day, general))
					.put("LangDesc", languageName(local))
					.put("ENPrimaryLanguage", String.valueOf(local.isEmpty()))
					.put("TimeStamp", StubServer.ts())
					.put("HasPopup", s.popupFor(StubServer.owner(r), "12", "") == null ? "0" : "1");
		});

		// What people viewed: the recorded views around the device, by type, language and place.
		s.on("getPeopleHistoriesView", r -> {
			double[] at = at(r, "pLogLat", "pLogLng");
			String type = r.get("pFilterItemType").trim(), lang = r.get("pFilterLanguageCode").trim();
			Map<String, List<Integer>> items = new LinkedHashMap<>(); // item -> the indexes of its views, oldest first
			for (int i = 0; i < s.views.size(); i++) {
				Map<String, String> v = s.views.get(i);
				String category = v.get("FK_ITEM_CATEGORY_ID");
				if (category == null || !(type.isEmpty() || type.equals("0") || type.equals(category))) continue;
				if (!lang.isEmpty() && !v.getOrDefault("LANG", "").isEmpty() && !lang.equalsIgnoreCase(v.get("LANG"))) continue;
				if (!around(v, r, at)) continue;
				String key = String.join("|", category, v.get("REF_ID"), v.get("WIKI_PAGEID"), v.get("WIKI_PAGE_URL"),
						v.get("WIKI_LANG"), v.get("PLACE_ID"));
				items.computeIfAbsent(key, k -> new ArrayList<>()).add(i);
			}
			List<List<Integer>> rows = new ArrayList<>(items.values());
			Comparator<List<Integer>> newest = Comparator.comparingInt(l -> -l.get(l.size() - 1));
			int sort = r.num("pSortBy", 3);
			if (sort == 1) rows.sort(Comparator.comparingDouble(l -> distance(s.views.get(l.get(l.size() - 1)), at)));
			else if (sort == 2) rows.sort(newest);
			else rows.sort(Comparator.comparingInt((List<Integer> l) -> -l.size()).thenComparing(newest));
			X list = new X();
			int from = Math.max(0, r.num("pBatchNum", 0)) * BATCH;
			for (List<Integer> l : rows.subList(Math.min(from, rows.size()), Math.min(from + BATCH, rows.size()))) {
				Map<String, String> last = s.views.get(l.get(l.size() - 1));
				X row = new X().put("ID", l.get(l.size() - 1) + 1);
				for (String f : HISTORY_ROW) row.put(f, last.getOrDefault(f, ""));
				list.add(row.put("COUNT_VIEWED", l.size()).put("OWNER_ID", last.getOrDefault("OWNER_ID", "0"))
						.put("SHARED_PARAM", last.getOrDefault("SHARED_PARAM", "")));
			}
			return new X().put("TimeStamp", StubServer.ts())
					.put("HasPopup", s.popupFor(StubServer.owner(r), "17", "") == null ? "0" : "1")
					.put("PendingInboxCount", s.pendingInbox(StubServer.owner(r))).put("itemsList", list);
		});
	}

	/** The "on this day" entries of a date ("dd-MMM-yyyy" or "dd-MMM") in one language, oldest first. */
	static List<Element> todayEntries(StubServer s, String date, String lang) {
		List<Element> entries = new ArrayList<>();
		String day = date.trim().length() >= 6 ? date.trim().substring(0, 6) : date.trim();
		for (Element e : s.data("today"))
			if (e.getAttribute("day").equalsIgnoreCase(day) && e.getAttribute("lang").equals(lang)) entries.add(e);
		entries.sort(Comparator.comparingInt(e -> Integer.parseInt(e.getAttribute("year"))));
		return entries;
	}

	/** A people-history view of this call (see the top): its parameters, the item's fields, VIEWER and DATE. */
	static Map<String, String> view(Req r, String category, String... fields) {
		Map<String, String> v = new HashMap<>(r.p);
		v.put("FK_ITEM_CATEGORY_ID", category);
		for (int i = 0; i + 1 < fields.length; i += 2) v.put(fields[i], fields[i + 1]);
		v.put("VIEWER", StubServer.owner(r));
		v.put("DATE", new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US).format(new Date()));
		return v;
	}

	/** The day's entries of the search: the searched country and nationality ("" = any), the place's country first. */
	private static List<Element> today(StubServer s, Req r, String date, String lang) {
		String country = r.get("pSearchCountryCode").trim(), nationality = r.get("pSearchNationalityCode").trim();
		List<Element> entries = new ArrayList<>();
		for (Element e : todayEntries(s, date, lang))
			if ((country.isEmpty() || country.equalsIgnoreCase(e.getAttribute("country")))
					&& (nationality.isEmpty() || nationality.equalsIgnoreCase(e.getAttribute("nationality")))) entries.add(e);
		String here = r.get("pCountryCode").trim();
		entries.sort(Comparator.comparing(e -> !e.getAttribute("country").equalsIgnoreCase(here)));
		return entries;
	}

	private static String todayList(String day, List<Element> entries) {
		StringBuilder b = new StringBuilder("<div style=\"font-size:~WIKI_LARGER_FONT_SIZE~px\"><b>").append(StubServer.esc(day))
				.append("</b></div>");
		if (entries.isEmpty()) b.append("<p style=\"font-size:~WIKI_SMALL_FONT_SIZE~px\">No record found.</p>");
		for (Element e : entries)
			b.append("<div style=\"margin:8px 0\"><div style=\"font-size:~WIKI_LARGE_FONT_SIZE~px\"><b>")
					.append(e.getAttribute("year")).append("</b> ").append(StubServer.esc(e.getAttribute("title")))
					.append("</div><div style=\"font-size:~WIKI_SMALL_FONT_SIZE~px\">").append(StubServer.esc(e.getTextContent().trim()))
					.append("</div>").append(readMore(e, "12")).append("</div>");
		return b.toString();
	}

	/** Info pages within HomeMethods.HOME_METRES of the point, nearest first: of one language, or all (null). */
	private static List<Element> near(StubServer s, double[] at, String lang) {
		List<Element> pages = new ArrayList<>();
		if (at == null || "".equals(lang)) return pages;
		for (Element e : s.data("info"))
			if ((lang == null || e.getAttribute("lang").equals(lang)) && distance(e, at) <= HomeMethods.HOME_METRES) pages.add(e);
		pages.sort(Comparator.comparingDouble(e -> distance(e, at)));
		return pages;
	}

	/** The language other than English that most of these pages are in, or "". */
	private static String mostUsedLanguage(List<Element> pages) {
		Map<String, Integer> count = new HashMap<>();
		String best = "";
		for (Element e : pages) {
			String lang = e.getAttribute("lang");
			if (lang.equals("en")) continue;
			count.merge(lang, 1, Integer::sum);
			if (best.isEmpty() || count.get(lang) > count.get(best)) best = lang;
		}
		return best;
	}

	private static String languageName(String lang) {
		if (lang.isEmpty()) return "";
		String name = Locale.forLanguageTag(lang).getDisplayLanguage(Locale.forLanguageTag(lang));
		return name.isEmpty() ? lang : name.substring(0, 1).toUpperCase(Locale.forLanguageTag(lang)) + name.substring(1);
	}

	private static String share(String address, List<Element> pages) {
		if (pages.isEmpty()) return "";
		List<String> titles = new ArrayList<>();
		for (Element e : pages.subList(0, Math.min(BATCH, pages.size()))) titles.add(e.getAttribute("title"));
		return (address.isEmpty() ? "" : address + ": ") + String.join(", ", titles);
	}

	/** One batch of the pages as HTML, each with its distance and its links; "" past the last page. */
	private static String list(List<Element> pages, int batch, double[] at, int metric) {
		StringBuilder b = new StringBuilder();
		for (Element e : pages.subList(Math.min(batch * BATCH, pages.size()), Math.min((batch + 1) * BATCH, pages.size()))) {
			double metres = distance(e, at);
			String away = metric == 1 ? String.format(Locale.US, "%.1f mi", metres / 1609.344) : String.format(Locale.US, "%.1f km", metres / 1000);
			b.append("<div style=\"margin:8px 0\"><div style=\"font-size:~WIKI_LARGE_FONT_SIZE~px\"><b>")
					.append(StubServer.esc(e.getAttribute("title"))).append("</b></div><div style=\"font-size:~WIKI_SMALLER_FONT_SIZE~px\">")
					.append(StubServer.esc(e.getAttribute("city"))).append(" · ").append(away)
					.append("</div><div style=\"font-size:~WIKI_SMALL_FONT_SIZE~px\">").append(StubServer.esc(e.getTextContent().trim()))
					.append("</div>").append(readMore(e, "3")).append(" | ").append(actions(e, "3")).append(website(e, "3")).append("</div>");
		}
		return b.toString();
	}

	/** The full page of an info page or Today entry, or the wiki error the client checks for. */
	private static X page(StubServer s, Req r, Element e) {
		if (e == null)
			return new X().put("GeneralInfo", "ZALREREN_E13_ERROR_WIKI_NO_PAGEID").put("Title", "").put("TimeStamp", StubServer.ts())
					.put("SharedParam", "").put("WishlistParam", "").put("DirectionParam", "");
		String category = r.get("pActionCategory").trim().isEmpty() ? (isToday(e) ? "12" : "3") : r.get("pActionCategory").trim();
		String text = e.getTextContent().trim(), lang = e.getAttribute("lang");
		String where = isToday(e) ? e.getAttribute("year") : e.getAttribute("city") + " · " + e.getAttribute("lat") + ", " + e.getAttribute("lng");
		String html = "<div style=\"font-size:~WIKI_SMALL_FONT_SIZE~px\"><p style=\"font-size:~WIKI_SMALLER_FONT_SIZE~px\">"
				+ StubServer.esc(where) + "</p><p>" + StubServer.esc(text) + "</p><p>" + actions(e, category) + website(e, category) + "</p></div>";
		s.views.add(view(r, category, "REF_ID", "0", "WIKI_PAGEID", e.getAttribute("pageId"), "WIKI_PAGE_URL", e.getAttribute("url"),
				"WIKI_LANG", lang, "WIKI_IMAGE_URL", e.getAttribute("image"),
				"WIKI_DIRECTION", lang.equals("fa") || lang.equals("ar") ? "rtl" : "ltr", "SUBJECT", e.getAttribute("title"),
				"BODY", StubServer.esc(text), "LATITUDE", e.getAttribute("lat"), "LONGITUDE", e.getAttribute("lng"),
				"FLAG_DISPLAY_ADDRESS", isToday(e) ? "0" : "1", "LANG", lang, "OWNER_ID", "0", "SHARED_PARAM", shareText(e)));
		return new X().put("GeneralInfo", html).put("Title", e.getAttribute("title")).put("TimeStamp", StubServer.ts())
				.put("SharedParam", shareText(e)).put("WishlistParam", wishlist(e, category)).put("DirectionParam", direction(e));
	}

	/** The info page (else the Today entry) whose attribute has this value, in the language asked for, else in English. */
	private static Element find(StubServer s, String attribute, String value, String lang) {
		Element any = null;
		if (value.isEmpty()) return null;
		for (String tag : new String[] {"info", "today"})
			for (Element e : s.data(tag)) {
				if (!e.getAttribute(attribute).equals(value)) continue;
				if (e.getAttribute("lang").equals(lang)) return e;
				if (any == null || e.getAttribute("lang").equals("en")) any = e;
			}
		return any;
	}

	private static boolean isToday(Element e) { return e.getTagName().equals("today"); }

	private static String readMore(Element e, String category) {
		return link("Read more", "goToMainWikiPage", e.getAttribute("url"), e.getAttribute("pageId"), e.getAttribute("lang"), category,
				e.getTextContent().trim().replace("'", APOSTROPHE), e.getAttribute("image"));
	}

	private static String actions(Element e, String category) {
		return link("Share, save, directions", "setItemActions", shareText(e), wishlist(e, category), direction(e), category);
	}

	private static String website(Element e, String category) {
		if (e.getAttribute("url").isEmpty()) return "";
		return " | " + link("Website", "goToWebsite", e.getAttribute("url"), category, e.getAttribute("pageId"), e.getAttribute("title"), "");
	}

	/** A link that calls the app's infoJS interface with these texts. */
	private static String link(String label, String method, String... args) {
		StringBuilder call = new StringBuilder("infoJS.").append(method).append('(');
		for (int i = 0; i < args.length; i++)
			call.append(i == 0 ? "'" : ", '").append(args[i].replace("\\", "\\\\").replace("'", "\\'")).append('\'');
		return "<a href=\"#\" onclick=\"" + StubServer.esc(call.append("); return false;").toString()) + "\">" + label + "</a>";
	}

	private static String shareText(Element e) {
		return e.getAttribute("title") + ": " + e.getTextContent().trim() + (e.getAttribute("url").isEmpty() ? "" : " " + e.getAttribute("url"));
	}

	/** refId, category, page id, page URL, language, image, subject, body, lat, lng, param, place id, display flag. */
	private static String wishlist(Element e, String category) {
		return String.join(SEPARATOR, "0", category, e.getAttribute("pageId"), e.getAttribute("url"), e.getAttribute("lang"),
				e.getAttribute("image"), e.getAttribute("title"), e.getTextContent().trim(), e.getAttribute("lat"), e.getAttribute("lng"),
				"", "", isToday(e) ? "0" : "1");
	}

	private static String direction(Element e) {
		return isToday(e) ? "" : String.join(SEPARATOR, e.getAttribute("lat"), e.getAttribute("lng"), e.getAttribute("title"));
	}

	/** Whether a view falls in the location filter: 1 within pFilterDistance km, 2 the same city, 3 the country. */
	private static boolean around(Map<String, String> v, Req r, double[] at) {
		switch (r.get("pFilterLocationType").trim()) {
		case "1":
			double km;
			try { km = Double.parseDouble(r.get("pFilterDistance").trim()); } catch (NumberFormatException e) { km = 10; }
			return distance(v, at) <= km * 1000;
		case "2":
			return r.get("pLogCity").trim().equalsIgnoreCase(v.getOrDefault("pLogCity", "").trim());
		case "3":
			return r.get("pFilterCountryCode").trim().equalsIgnoreCase(v.getOrDefault("pLogCountryCode", "").trim());
		default:
			return true;
		}
	}

	/** Metres from the point to a view: to the item's position, else to where the viewer was. */
	private static double distance(Map<String, String> v, double[] at) {
		double[] item = point(v.get("LATITUDE"), v.get("LONGITUDE"));
		if (item == null || (item[0] == 0 && item[1] == 0)) item = point(v.get("pLogLat"), v.get("pLogLng"));
		return item == null || at == null ? Double.MAX_VALUE : StubServer.haversineMetres(item[0], item[1], at[0], at[1]);
	}

	private static double distance(Element e, double[] at) {
		double[] p = point(e.getAttribute("lat"), e.getAttribute("lng"));
		return p == null ? Double.MAX_VALUE : StubServer.haversineMetres(p[0], p[1], at[0], at[1]);
	}

	private static double[] at(Req r, String lat, String lng) { return point(r.get(lat), r.get(lng)); }

	private static double[] point(String lat, String lng) {
		try {
			return new double[] {Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim())};
		} catch (RuntimeException e) {
			return null;
		}
	}
}

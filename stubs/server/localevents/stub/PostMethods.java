/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): the post store's list, detail and add rules
 * shared by the six post categories (News and Events here), the post images and the link previews (Open Graph).
 * A category's own methods call list, detail and add with its category id, its own filter and its own fields;
 * AdsHousingMethods and JobsPromotionMethods do the same for theirs.
 */
package localevents.stub;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localevents.stub.StubServer.Fault;
import localevents.stub.StubServer.Req;
import localevents.stub.StubServer.X;

final class PostMethods {

	static final String NEWS = "2", ADS = "4", HOUSING = "5", JOB = "11", PROMOTION = "14", EVENTS = "26";
	/** Rows of one list page (the client asks for the next page once it holds Helper._LIST_SIZE_MORE_SCROLL rows). */
	static final int PAGE = 20;
	static final double DEFAULT_KM = 10;
	/** The list row fields of every category (POSTITEM); a category adds its own after them. */
	static final String[] ROW = {"ID", "Subject", "OwnerID", "ImagesCount", "Video", "WHBody", "Latitude", "Longitude",
			"SharedParam", "PaidId", "PaidType", "PaidRefId", "PaidItemCategoryId", "PaidBannerUrl", "PaidBannerImage",
			"PaidBannerImageExist"};
	/** The detail fields of every category; a category adds its own. */
	static final String[] DETAIL = {"ID", "OwnerID", "ImagesCount", "Subject", "WHBody", "LanguageCode", "SharedParam",
			"OGHtmlList", "Country", "Province", "City", "CompleteAddress", "Latitude", "Longitude"};
	static final String[] COMMENT = {"ID", "Nickname", "Comment", "CommentDateTime", "Thumbnail"};
	static final String DATE_TIME = "dd-MMM-yyyy HH:mm:ss", DATE = "dd-MMM-yyyy";

	private PostMethods() {}

	static void register(StubServer s) {
		s.on("getLocalNewsByParam", r -> list(s, r, NEWS, p -> anyOf(r.get("pFilterCategoryIds"), p.get("CategoryID")),
				r.get("pLang"), "NewsDateTime", "OwnerNickname"));
		s.on("getNewsByIDAndParam", r -> detail(s, r, NEWS, "Body", "CategoryID", "NewsDateTime"));
		s.on("addPostNews", r -> {
			Map<String, String> p = add(s, r, NEWS, "pNews", "Body", "pNewsCategoryID", "CategoryID",
					"pNewsImportanceID", "ImportanceID", "pParentNewsID", "ParentNewsID");
			p.put("NewsDateTime", p.get("DATE"));
			return StubServer.msg("1");
		});

		s.on("getLocalEvents", r -> list(s, r, EVENTS, p -> anyOf(r.get("pFilterCategory"), p.get("CategoryID"))
				&& within(p, r.get("pFilterStartDate"), r.get("pFilterEndDate")),
				r.get("pFilterLang"), "StartDisplayDate"));
		s.on("getEventByID", r -> detail(s, r, EVENTS, "Tel", "Email", "Website", "Price", "CategoryID", "StartDate", "EndDate",
				"StartTime", "EndTime", "StartDisplayDate"));
		s.on("addEventPost", r -> {
			Map<String, String> p = add(s, r, EVENTS, "pBody", "Body", "pCategoryID", "CategoryID", "pPrice", "Price",
					"pTel", "Tel", "pEmail", "Email", "pWebsite", "Website", "pEventStartDate", "StartDate",
					"pEventEndDate", "EndDate", "pStartTime", "StartTime", "pEndTime", "EndTime");
			p.put("StartDisplayDate", p.get("StartDate"));
			return StubServer.msg("1");
		});

		s.on("getPostImages", r -> {
			Map<String, String> p = byId(s, r.get("pItemCategoryID"), r.get("pRefID"));
			X items = new X();
			int count = p == null ? 0 : Integer.parseInt(p.get("ImagesCount"));
			for (int i = 0; i < count; i++)
				items.add(new X().put("DESCRIPTION", p.get("IMAGE_DESC" + i)).put("PHOTO", p.get("IMAGE" + i)));
			return new X().put("TimeStamp", StubServer.ts())
					.put("DefaultImageIndex", p == null ? "0" : p.get("DefaultImageIndex")).put("itemsList", items);
		});

		// One thumbnail per asked id, in the asked order ("" for a post without pictures).
		s.on("getPostDefaultImages", r -> {
			X items = new X();
			for (String id : r.array("pRefIDs")) {
				Map<String, String> p = byId(s, r.get("pItemCategoryID"), id);
				items.add(new X().put("PHOTO", p == null ? "" : p.get("THUMBNAILToBase64String")));
			}
			return new X().put("itemsList", items);
		});

		// Link previews of the addresses in a post being written: the pages the stand-in can reach are read for
		// their og: (or plain) title, description and image, kept under an id that the post then names.
		s.on("getOpenGraph", r -> {
			X ids = new X();
			StringBuilder html = new StringBuilder();
			for (String url : r.array("pUrls")) {
				Map<String, String> card = card(url.trim());
				if (card == null) continue;
				card.put("ID", String.valueOf(s.openGraphs.size() + 1));
				s.openGraphs.add(card);
				ids.add(card.get("ID"));
				html.append(cardHtml(card));
			}
			return new X().put("TimeStamp", StubServer.ts()).put("OGIds", ids).put("OGHtmlList", html.toString());
		});
	}

	/**
	 * A list page of one category's active posts: where (location type 1 or 2: within pFilterDistance km of pLat/pLng;
	 * 3: in pFilterCountryCode; 4: anywhere), in the language id given ("" = any), holding pFilterText in the subject
	 * or body, and passing the category's own filter; sorted by pSortBy (1 distance, 2 date) and paged by pBatchNum.
	 * Rows carry ROW plus the category's fields.
	 */
	static X list(StubServer s, Req r, String category, Predicate<Map<String, String>> filter, String langId, String... fields) {
		double lat = number(r.get("pLat"), 0), lng = number(r.get("pLng"), 0);
		double km = number(r.get("pFilterDistance"), DEFAULT_KM);
		String type = r.get("pFilterLocationType").trim(), text = r.get("pFilterText").trim().toLowerCase(Locale.ROOT);
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> p : s.posts) {
			if (!category.equals(p.get("ItemCategoryId")) || !"1".equals(p.get("STATUS"))) continue;
			boolean where = type.equals("4") || (type.equals("3") ? p.get("CountryCode").equalsIgnoreCase(r.get("pFilterCountryCode").trim())
					: distance(p, lat, lng) <= km * 1000);
			boolean lang = langId.trim().isEmpty() || langId.trim().equals(p.get("LANG_ID"));
			boolean holds = text.isEmpty() || (p.get("Subject") + " " + p.get("Body")).toLowerCase(Locale.ROOT).contains(text);
			if (where && lang && holds && filter.test(p)) found.add(p);
		}
		Comparator<Map<String, String>> newest = Comparator.comparingInt((Map<String, String> p) -> Integer.parseInt(p.get("ID"))).reversed();
		found.sort(r.num("pSortBy", 1) == 2 ? newest : Comparator.comparingDouble((Map<String, String> p) -> distance(p, lat, lng)).thenComparing(newest));
		int from = Math.max(0, r.num("pBatchNum", 0)) * PAGE;
		X items = new X();
		for (Map<String, String> p : found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size())))
			items.add(rowWith(p, fields));
		String viewer = StubServer.owner(r);
		return new X().put("TimeStamp", StubServer.ts())
				.put("HasPopup", s.popupFor(viewer, category, "") == null ? "0" : "1")
				.put("PendingInboxCount", s.pendingInbox(viewer))
				.put("itemsList", items);
	}

	/** A list row: ROW, an empty thumbnail (the client asks for it with getPostDefaultImages), then the category's fields. */
	private static X rowWith(Map<String, String> p, String... fields) {
		X row = StubServer.row(p, ROW).put("THUMBNAILToBase64String", new X());
		for (String f : fields) row.put(f, p.getOrDefault(f, ""));
		return row;
	}

	/**
	 * One active post of the category by pID, with DETAIL, the category's fields and its comments; the view is recorded
	 * (viewer, post, category, the screen it came from, the viewer's place, time). An unknown id is a server error.
	 */
	static X detail(StubServer s, Req r, String category, String... fields) {
		Map<String, String> p = byId(s, category, r.get("pID"));
		if (p == null || !"1".equals(p.get("STATUS"))) throw new Fault("ZALREREN_E07_SERVER_ERROR: no such post");
		s.views.add(InfoMethods.view(r, category, "REF_ID", p.get("ID"), "SUBJECT", p.get("Subject"), "BODY", p.get("WHBody"),
				"IMAGE", p.get("THUMBNAILToBase64String"), "LATITUDE", p.get("Latitude"), "LONGITUDE", p.get("Longitude"),
				"FLAG_DISPLAY_ADDRESS", p.getOrDefault("FlagDisplayAddress", "1"), "LANG", p.get("LanguageCode"),
				"OWNER_ID", p.get("OwnerID"), "SHARED_PARAM", p.get("SharedParam")));
		X x = StubServer.row(p, DETAIL);
		for (String f : fields) x.put(f, p.getOrDefault(f, ""));
		return x.put("comments", comments(s, category, p.get("ID"))).put("TimeStamp", StubServer.ts());
	}

	/** The comments of a post, oldest first. */
	static X comments(StubServer s, String category, String id) {
		X comments = new X();
		for (Map<String, String> c : s.comments)
			if (id.equals(c.get("REF_ID")) && category.equals(c.get("ItemCategoryId"))) comments.add(StubServer.row(c, COMMENT));
		return comments;
	}

	/**
	 * Stores a new post of the category from an add-post call: the owner (a logged-in user, else
	 * ZALREREN_E01_USER_INVALID), its place (POSTLOC), subject, HTML body, images as sent, link previews, language,
	 * and the category's fields given as pairs of request name and stored name. A post counter this device has sent
	 * before is ZALREREN_ERROR_DUPLICATE_POST. Returns the stored post for the category to add what it derives.
	 */
	static Map<String, String> add(StubServer s, Req r, String category, String... paramAndField) {
		Map<String, String> user = s.user(r);
		if (user == null || !"1".equals(user.get("STATUS"))) throw new Fault("ZALREREN_E01_USER_INVALID");
		Map<String, String> machine = s.machine(r);
		String counter = r.get("pPostCounter").trim();
		for (Map<String, String> p : s.posts)
			if (machine.get("KEY").equals(p.get("MACHINE_KEY")) && counter.equals(p.get("POST_COUNTER")))
				throw new Fault("ZALREREN_ERROR_DUPLICATE_POST");
		// What getMachineKey gives a reinstalled device to start its counter from: the one after its last post.
		if (number(counter, 0) + 1 > number(machine.get("LastPostCounter"), 0))
			machine.put("LastPostCounter", String.valueOf((long) number(counter, 0) + 1));
		Map<String, String> p = new LinkedHashMap<>();
		p.put("ID", String.valueOf(s.posts.size() + 1));
		p.put("ItemCategoryId", category);
		p.put("STATUS", "1");
		p.put("OwnerID", user.get("ID"));
		p.put("OWNER", user.get("GUID"));
		p.put("OwnerNickname", user.get("NICKNAME"));
		p.put("MACHINE_KEY", machine.get("KEY"));
		p.put("POST_COUNTER", counter);
		p.put("DATE", now(DATE_TIME));
		p.put("Subject", r.get("pSubject").trim());
		p.put("WHBody", r.get("pWHBody"));
		p.put("WebBody", r.get("pWebBody"));
		p.put("Tag", r.get("pTag"));
		for (int i = 0; i + 1 < paramAndField.length; i += 2) p.put(paramAndField[i + 1], r.get(paramAndField[i]).trim());
		p.put("Latitude", String.valueOf(number(r.get("pLatitude"), 0)));
		p.put("Longitude", String.valueOf(number(r.get("pLongitude"), 0)));
		p.put("CountryCode", r.get("pCountryCode").trim());
		p.put("Country", country(s, r.get("pCountryCode").trim()));
		p.put("Province", r.get("pAdministrativeAreaLevel1").trim());
		p.put("City", r.get("pCity").trim());
		p.put("PostalCode", r.get("pPostalCode").trim());
		p.put("CompleteAddress", r.get("pDisplayAdd").trim());
		p.put("LANG_ID", r.get("pLangID").trim());
		p.put("LanguageCode", languageCode(s, r.get("pLangID")));
		p.put("SharedParam", p.get("Subject"));
		p.put("Video", "");
		p.put("PaidType", "0");
		p.put("PaidBannerImageExist", "0");
		List<String> images = r.array("pImages"), descs = r.array("pImagesDesc");
		p.put("ImagesCount", String.valueOf(images.size()));
		for (int i = 0; i < images.size(); i++) {
			p.put("IMAGE" + i, images.get(i));
			p.put("IMAGE_DESC" + i, i < descs.size() ? descs.get(i) : "");
		}
		int main = r.num("pMainImageIndex", 0);
		main = main >= 0 && main < images.size() ? main : 0;
		p.put("DefaultImageIndex", String.valueOf(main));
		p.put("THUMBNAILToBase64String", images.isEmpty() ? "" : images.get(main));
		p.put("OG_IDS", param(r, "pOpenGraphIds"));
		StringBuilder og = new StringBuilder();
		for (String id : p.get("OG_IDS").split(","))
			for (Map<String, String> card : s.openGraphs) if (card.get("ID").equals(id.trim())) og.append(cardHtml(card));
		p.put("OGHtmlList", og.toString());
		s.posts.add(p);
		return p;
	}

	/** The stored post of the category with this id, or null. */
	static Map<String, String> byId(StubServer s, String category, String id) {
		for (Map<String, String> p : s.posts) if (p.get("ID").equals(id.trim()) && category.trim().equals(p.get("ItemCategoryId"))) return p;
		return null;
	}

	/** Whether a comma list of ids ("" or one holding the list's "all" row, 0, = all) holds the value. */
	static boolean anyOf(String ids, String value) {
		List<String> list = Arrays.asList(ids.replace(" ", "").split(","));
		return ids.trim().isEmpty() || list.contains("0") || list.contains(value);
	}

	/** Whether the post's StartDate..EndDate (dd-MMM-yyyy) meets the range asked ("" = open on that side). */
	static boolean within(Map<String, String> p, String from, String to) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(DATE, Locale.US);
			Date start = f.parse(p.get("StartDate")), end = p.getOrDefault("EndDate", "").isEmpty() ? start : f.parse(p.get("EndDate"));
			return (from.trim().isEmpty() || !end.before(f.parse(from.trim()))) && (to.trim().isEmpty() || !start.after(f.parse(to.trim())));
		} catch (ParseException e) {
			return from.trim().isEmpty() && to.trim().isEmpty();
		}
	}

	/** A value of the PARAMS arrays (pParamName i goes with pParamValue i), or "". */
	static String param(Req r, String name) {
		List<String> names = r.array("pParamName"), values = r.array("pParamValue");
		int i = names.indexOf(name);
		return i >= 0 && i < values.size() ? values.get(i) : "";
	}

	static String now(String format) { return new SimpleDateFormat(format, Locale.US).format(new Date()); }

	private static double distance(Map<String, String> p, double lat, double lng) {
		return StubServer.haversineMetres(number(p.get("Latitude"), 0), number(p.get("Longitude"), 0), lat, lng);
	}

	private static double number(String s, double dflt) {
		try { return Double.parseDouble(s.trim()); } catch (RuntimeException e) { return dflt; }
	}

	/** The country's name from the gazetteer of data.xml, else its code. */
	private static String country(StubServer s, String code) {
		for (org.w3c.dom.Element a : s.data("address")) if (a.getAttribute("countryCode").equalsIgnoreCase(code)) return a.getAttribute("country");
		return code;
	}

	/** The ISO code of the service's language id (the position in setting Languages, from 1). */
	private static String languageCode(StubServer s, String id) {
		String[] codes = s.setting("Languages").split("\\s+");
		int i = (int) number(id, 0);
		return i >= 1 && i <= codes.length ? codes[i - 1] : "";
	}

	/** Reads a page's title, description and image (og: meta, else the title element); null when it can't be read. */
	private static Map<String, String> card(String url) {
		if (!url.matches("(?i)https?://.+")) url = "http://" + url;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			if (c.getResponseCode() != 200) return null;
			String page;
			try (InputStream in = c.getInputStream()) {
				page = new String(in.readNBytes(200000), StandardCharsets.UTF_8);
			}
			Map<String, String> card = new LinkedHashMap<>();
			card.put("URL", url);
			card.put("TITLE", meta(page, "og:title", "<title[^>]*>([^<]*)</title>"));
			card.put("DESCRIPTION", meta(page, "og:description", "<meta[^>]+name=\"description\"[^>]+content=\"([^\"]*)\""));
			card.put("IMAGE", meta(page, "og:image", null));
			return card;
		} catch (Exception e) {
			return null;
		}
	}

	private static String meta(String page, String property, String fallback) {
		Matcher m = Pattern.compile("<meta[^>]+property=\"" + property + "\"[^>]+content=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(page);
		if (m.find()) return m.group(1).trim();
		if (fallback == null) return "";
		m = Pattern.compile(fallback, Pattern.CASE_INSENSITIVE).matcher(page);
		return m.find() ? m.group(1).trim() : "";
	}

	private static String cardHtml(Map<String, String> card) {
		return "<div><a href=\"" + StubServer.esc(card.get("URL")) + "\">"
				+ (card.get("IMAGE").isEmpty() ? "" : "<img src=\"" + StubServer.esc(card.get("IMAGE")) + "\" width=\"100%\"/>")
				+ "<b>" + StubServer.esc(card.get("TITLE")) + "</b></a><p>" + StubServer.esc(card.get("DESCRIPTION")) + "</p></div>";
	}
}

/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): RSS news. No call adds channels or items,
 * so they come from data.xml (rssChannel: id, language, country, name, logo; rssItem: id, channel, news category,
 * date, link, image, title, and the description as text). The news list filters them by language, country,
 * category, channel and text, newest first, in pages; the lookups answer the languages, countries and channels
 * that the channels have. RSSItemView records the view for the people-history list.
 */
package localevents.stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import org.w3c.dom.Element;

import localevents.stub.StubServer.Fault;
import localevents.stub.StubServer.Req;
import localevents.stub.StubServer.X;

final class RssMethods {

	static final int PAGE = 20;
	static final String DATE = "dd-MMM-yyyy HH:mm:ss";

	private RssMethods() {}

	static void register(StubServer s) {
		s.on("getRSSNews", r -> {
			List<Element> items = items(s, r.get("pSearchLangCode"), r.get("pSearchCountryCode"),
					r.get("pSearchCategoryIds"), r.get("pSearchChannelSources"), r.get("pSearchFreeText"));
			int from = Math.min(Math.max(r.num("pBatchNum", 0), 0) * PAGE, items.size());
			X list = new X();
			for (Element e : items.subList(from, Math.min(from + PAGE, items.size()))) {
				Element c = channel(s, e.getAttribute("channel"));
				boolean rtl = Arrays.asList("fa", "ar").contains(c.getAttribute("lang"));
				list.add(new X().put("ID", e.getAttribute("id")).put("Subject", e.getAttribute("title"))
						.put("Description", e.getTextContent().trim()).put("CategoryId", e.getAttribute("category"))
						.put("Link", e.getAttribute("link")).put("PublishDate", e.getAttribute("date"))
						.put("ImageLink", e.getAttribute("image")).put("SourceImage", c.getAttribute("logo"))
						.put("Direction", rtl ? "rtl" : "ltr").put("SharedParam", e.getAttribute("title") + " " + e.getAttribute("link"))
						.put("PaidId", "").put("PaidType", "0").put("PaidRefId", "").put("PaidItemCategoryId", "")
						.put("PaidBannerUrl", "").put("PaidBannerImage", "").put("PaidBannerImageExist", "0"));
			}
			String viewer = StubServer.owner(r);
			return new X().put("TimeStamp", StubServer.ts())
					.put("HasPopup", s.popupFor(viewer, "21", "") == null ? "0" : "1")
					.put("PendingInboxCount", s.pendingInbox(viewer))
					.put("itemsList", list);
		});

		s.on("getLanguages", r -> lookup(s, r, "lang", c -> new Locale(c.getAttribute("lang")).getDisplayLanguage(Locale.ENGLISH)));
		s.on("getCountriesByLang", r -> lookup(s, r, "country",
				c -> new Locale("", c.getAttribute("country")).getDisplayCountry(Locale.ENGLISH)));
		s.on("getChannelSourcesByLang", r -> lookup(s, r, "id", c -> c.getAttribute("name")));
		s.on("getChannelSourcesByCountryAndLang", r -> lookup(s, r, "id", c -> c.getAttribute("name")));

		s.on("RSSItemView", r -> {
			String id = r.get("pRefID").trim();
			Element e = s.data("rssItem").stream().filter(i -> i.getAttribute("id").equals(id)).findFirst()
					.orElseThrow(() -> new Fault("ZALREREN_E07_SERVER_ERROR: unknown RSS item " + id));
			s.views.add(InfoMethods.view(r, "21", "REF_ID", id, "SUBJECT", e.getAttribute("title"), "BODY", r.get("pBody"),
					"PARAMETER", e.getAttribute("link") + ";" + e.getAttribute("image"), "FLAG_DISPLAY_ADDRESS", "0",
					"LANG", channel(s, e.getAttribute("channel")).getAttribute("lang"), "OWNER_ID", "0",
					"SHARED_PARAM", e.getAttribute("title") + " " + e.getAttribute("link")));
			return new X().put("TimeStamp", StubServer.ts());
		});
	}

	/**
	 * The items of the channels in the language and country ("" = any), of the categories and channels (comma
	 * lists; "", "0" or a list holding "0" = any) and holding the text in their title or description, newest first.
	 * getHomeRssNews reads them too.
	 */
	static List<Element> items(StubServer s, String lang, String country, String categoryIds, String channelIds, String text) {
		List<String> categories = ids(categoryIds), channels = ids(channelIds);
		String find = text.trim().toLowerCase(Locale.ROOT);
		List<Element> found = new ArrayList<>();
		for (Element e : s.data("rssItem")) {
			Element c = channel(s, e.getAttribute("channel"));
			if ((lang.trim().isEmpty() || c.getAttribute("lang").equalsIgnoreCase(lang.trim()))
					&& (country.trim().isEmpty() || c.getAttribute("country").equalsIgnoreCase(country.trim()))
					&& (categories.isEmpty() || categories.contains(e.getAttribute("category")))
					&& (channels.isEmpty() || channels.contains(c.getAttribute("id")))
					&& (e.getAttribute("title") + " " + e.getTextContent()).toLowerCase(Locale.ROOT).contains(find))
				found.add(e);
		}
		found.sort((a, b) -> Long.compare(time(b), time(a)));
		return found;
	}

	/** The channel of an item (data.xml names only channels it has). */
	static Element channel(StubServer s, String id) {
		for (Element c : s.data("rssChannel")) if (c.getAttribute("id").equals(id)) return c;
		throw new IllegalStateException("data.xml: no rssChannel " + id);
	}

	/** A lookup list {id, name} of the channels in pLanguageCode and pCountryCode (each "" = any), one row an id. */
	private static X lookup(StubServer s, Req r, String idAttribute, Function<Element, String> name) {
		String lang = r.get("pLanguageCode").trim(), country = r.get("pCountryCode").trim();
		Map<String, String> rows = new LinkedHashMap<>();
		for (Element c : s.data("rssChannel"))
			if ((lang.isEmpty() || c.getAttribute("lang").equalsIgnoreCase(lang))
					&& (country.isEmpty() || c.getAttribute("country").equalsIgnoreCase(country)))
				rows.putIfAbsent(c.getAttribute(idAttribute), name.apply(c));
		X list = new X();
		for (Map.Entry<String, String> e : rows.entrySet()) list.add(new X().put("id", e.getKey()).put("name", e.getValue()));
		return new X().put("TimeStamp", StubServer.ts()).put("parameters", list);
	}

	private static List<String> ids(String commaList) {
		List<String> l = new ArrayList<>();
		for (String id : commaList.split(",")) if (!id.trim().isEmpty()) l.add(id.trim());
		return l.contains("0") ? new ArrayList<>() : l;
	}

	private static long time(Element item) {
		try {
			return new SimpleDateFormat(DATE, Locale.US).parse(item.getAttribute("date")).getTime();
		} catch (ParseException e) {
			throw new IllegalStateException("data.xml: " + e.getMessage());
		}
	}
}

/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): the Home screen strips. The six post
 * strips read the posts stored by the add-post methods (StubServer.posts); the Info strip reads the local
 * info pages of data.xml. Each strip holds the items nearest the device's position (pLogLat, pLogLng).
 * The RSS strip holds the newest RSS items (RssMethods.items) in the device language and country; the Today
 * strip the "on this day" entries of pTodayDate (InfoMethods.todayEntries) in the device language, else English.
 * A list screen's saved search (addUserFavoriteSearch) is kept in StubServer.favorites under the user's guid, and
 * getStartedAppParam (StartMethods) gives the user's favourites back at each launch.
 */
package localevents.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import localevents.stub.StubServer.Req;
import localevents.stub.StubServer.X;

final class HomeMethods {

	static final double HOME_METRES = 10000;
	static final int STRIP = 10;
	static final String[] ROW = {"ID", "ImageLink", "ItemCategoryId", "PageUrl", "Subject", "Body", "PostCategoryId",
			"THUMBNAILToBase64String", "Latitude", "Longitude", "City", "StartDate"};

	private HomeMethods() {}

	static void register(StubServer s) {
		posts(s, "getHomeAdvertises", "Ads", "4", "CategoryID");
		posts(s, "getHomeEvents", "Events", "26", "CategoryID");
		posts(s, "getHomeHousing", "Housing", "5", "TypeID"); // the housing type, a housing_type_index
		posts(s, "getHomeJobs", "Jobs", "11", "CategoryID");
		posts(s, "getHomeNews", "News", "2", "CategoryID");
		posts(s, "getHomePromotions", "Promotions", "14", "CategoryID");

		// Local info pages near the device, in the device language where the page has one (else English).
		s.on("getHomeInfo", r -> {
			double[] at = at(r);
			String lang = r.get("pDeviceLangCode").trim();
			List<Element> pages = new ArrayList<>();
			for (Element e : s.data("info")) {
				boolean inLang = e.getAttribute("lang").equals(lang)
						|| (e.getAttribute("lang").equals("en") && !hasLang(s, e.getAttribute("pageId"), lang));
				if (inLang && at != null && dist(e.getAttribute("lat"), e.getAttribute("lng"), at) <= HOME_METRES) pages.add(e);
			}
			pages.sort(Comparator.comparingDouble(e -> dist(e.getAttribute("lat"), e.getAttribute("lng"), at)));
			X strip = new X();
			for (Element e : pages.subList(0, Math.min(STRIP, pages.size())))
				strip.add(new X().put("ID", e.getAttribute("pageId")).put("ImageLink", e.getAttribute("image"))
						.put("ItemCategoryId", "3").put("PageUrl", e.getAttribute("url")).put("Subject", e.getAttribute("title"))
						.put("Body", e.getTextContent().trim()).put("PostCategoryId", "0").put("THUMBNAILToBase64String", "")
						.put("Latitude", e.getAttribute("lat")).put("Longitude", e.getAttribute("lng"))
						.put("City", e.getAttribute("city")).put("StartDate", ""));
			return new X().put("TimeStamp", StubServer.ts()).put("Info", strip);
		});

		s.on("getHomeRssNews", r -> {
			List<Element> items = RssMethods.items(s, r.get("pDeviceLangCode"), r.get("pLogCountryCode"), "", "", "");
			X strip = new X();
			for (Element e : items.subList(0, Math.min(STRIP, items.size())))
				strip.add(new X().put("ID", e.getAttribute("id")).put("ImageLink", e.getAttribute("image"))
						.put("ItemCategoryId", "21").put("PageUrl", e.getAttribute("link")).put("Subject", e.getAttribute("title"))
						.put("Body", e.getTextContent().trim()).put("PostCategoryId", e.getAttribute("category"))
						.put("THUMBNAILToBase64String", "").put("City", "").put("StartDate", e.getAttribute("date"))
						.put("ImageLogoLink", RssMethods.channel(s, e.getAttribute("channel")).getAttribute("logo")));
			return new X().put("TimeStamp", StubServer.ts()).put("RssNews", strip);
		});

		s.on("getHomeToday", r -> {
			String date = r.get("pTodayDate");
			List<Element> entries = InfoMethods.todayEntries(s, date, r.get("pDeviceLangCode").trim());
			if (entries.isEmpty()) entries = InfoMethods.todayEntries(s, date, "en");
			X strip = new X();
			for (Element e : entries.subList(0, Math.min(STRIP, entries.size())))
				strip.add(new X().put("ID", e.getAttribute("pageId")).put("ImageLink", e.getAttribute("image"))
						.put("ItemCategoryId", "12").put("PageUrl", e.getAttribute("url"))
						.put("Subject", "<div style=\"font-size:~WIKI_LARGE_FONT_SIZE~px\"><b>" + e.getAttribute("year") + "</b> "
								+ StubServer.esc(e.getAttribute("title")) + "</div>")
						.put("Body", e.getTextContent().trim()).put("PostCategoryId", "0").put("THUMBNAILToBase64String", "")
						.put("City", "").put("StartDate", e.getAttribute("year")));
			return new X().put("TimeStamp", StubServer.ts()).put("TodayInfo", strip);
		});

		// The request's names of the favourite's fields, in StartMethods.FAVORITE order after ID.
		String[] params = {"pItemCatogoryId", "pCategory", "pSubCategory", "pType", "pLangCode", "pLocationType", "pFromPrice",
				"pToPrice", "pBedrooms", "pWshrooms", "pPostedBy", "pEmployeeType", "pRssChannelSource", "pCountryCode",
				"pNationalityCode", "pText", "pParameters", "pFavoriteName"};
		s.on("addUserFavoriteSearch", r -> {
			s.user(r);
			if (r.get("pFavoriteName").trim().isEmpty()) throw new StubServer.Fault("ZALREREN_E02_ERROR_ADD_RECORD");
			Map<String, String> f = new java.util.HashMap<>();
			f.put("ID", String.valueOf(s.favorites.size() + 1));
			for (int i = 0; i < params.length; i++) f.put(StartMethods.FAVORITE[i + 1], r.get(params[i]).trim());
			f.put("GUID", r.get("pGuid").trim());
			s.favorites.add(f);
			return StubServer.msg(f.get("ID"));
		});

		s.on("logRefreshNearby", r -> {
			Map<String, String> v = new java.util.HashMap<>(r.p);
			v.put("KIND", "nearby");
			s.views.add(v);
			return StubServer.msg("1");
		});
	}

	/** A post strip: the category's active posts near the device, newest first; PostCategoryId from the named field. */
	private static void posts(StubServer s, String method, String container, String category, String postCategoryField) {
		s.on(method, r -> {
			double[] at = at(r);
			List<Map<String, String>> near = new ArrayList<>();
			for (Map<String, String> p : s.posts)
				if (category.equals(p.get("ItemCategoryId")) && "1".equals(p.get("STATUS")) && at != null
						&& dist(p.get("Latitude"), p.get("Longitude"), at) <= HOME_METRES) near.add(p);
			near.sort(Comparator.comparingInt((Map<String, String> p) -> Integer.parseInt(p.get("ID"))).reversed());
			X strip = new X();
			for (Map<String, String> p : near.subList(0, Math.min(STRIP, near.size()))) {
				X row = new X();
				for (String f : ROW) row.put(f, p.getOrDefault(f.equals("PostCategoryId") ? postCategoryField : f, ""));
				strip.add(row);
			}
			return new X().put("TimeStamp", StubServer.ts()).put(container, strip);
		});
	}

	private static boolean hasLang(StubServer s, String pageId, String lang) {
		for (Element e : s.data("info")) if (e.getAttribute("pageId").equals(pageId) && e.getAttribute("lang").equals(lang)) return true;
		return false;
	}

	private static double[] at(Req r) {
		try {
			return new double[] {Double.parseDouble(r.get("pLogLat").trim()), Double.parseDouble(r.get("pLogLng").trim())};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static double dist(String lat, String lng, double[] at) {
		try {
			return StubServer.haversineMetres(Double.parseDouble(lat), Double.parseDouble(lng), at[0], at[1]);
		} catch (RuntimeException e) {
			return Double.MAX_VALUE;
		}
	}
}

/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): Nearby places. The places themselves come
 * from the Google paths (Google); this service only adds the paid rows that the list mixes in (the active
 * stored posts that carry a paid type) and records the list and place views for the people-history list.
 */
package localevents.stub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import localevents.stub.StubServer.Req;
import localevents.stub.StubServer.X;

final class NearbyMethods {

	static final String[] PAID = {"PaidId", "PaidType", "PaidRefId", "PaidItemCategoryId", "PaidBannerUrl", "PaidBannerImage",
			"PaidBannerImageExist"};

	private NearbyMethods() {}

	static void register(StubServer s) {
		s.on("getPaidItems", r -> {
			X items = new X();
			for (Map<String, String> p : s.posts)
				if ("1".equals(p.get("STATUS")) && !"0".equals(p.getOrDefault("PaidType", "0"))) items.add(StubServer.row(p, PAID));
			return new X().put("TimeStamp", StubServer.ts()).put("itemsList", items);
		});

		s.on("LogViewMainPage", r -> {
			log(s, r, "nearbyPage");
			return new X().put("TimeStamp", StubServer.ts());
		});

		// The place view; pParentItemCategory is sent three times, the first is the parent screen.
		s.on("LogViewItem", r -> {
			s.views.add(InfoMethods.view(r, "20", "PLACE_ID", r.get("pPlaceId"), "PLACE_TYPE", r.get("pGooglePlaceType"),
					"SUBJECT", r.get("pName"), "BODY", r.get("pHistoryBody"), "LATITUDE", r.get("pLat"), "LONGITUDE", r.get("pLng"),
					"FLAG_DISPLAY_ADDRESS", "1", "OWNER_ID", "0", "SHARED_PARAM", r.get("pName") + " " + r.get("pAddress")));
			return new X().put("TimeStamp", StubServer.ts())
					.put("HasPopup", s.popupFor(StubServer.owner(r), "20", r.get("pGooglePlaceType")) == null ? "0" : "1");
		});
	}

	private static void log(StubServer s, Req r, String kind) {
		Map<String, String> v = new HashMap<>(r.p);
		v.put("KIND", kind);
		v.put("DATE", new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US).format(new Date()));
		s.views.add(v);
	}
}

/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): the user's own posts and their copies.
 */
package localevents.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import localevents.stub.StubServer.Fault;
import localevents.stub.StubServer.Req;
import localevents.stub.StubServer.X;

final class MyPostsMethods {

	private MyPostsMethods() {}

	static void register(StubServer s) {
		// The logged-in user's posts of every category, newest first, in pages: of the category and status asked
		// ("0" = any) and holding the text in the subject or body.
		s.on("getMyPosts", r -> {
			Map<String, String> user = s.user(r);
			if (user == null) throw new Fault("ZALREREN_E01_USER_INVALID");
			String category = r.get("pFilterItemCategoryId").trim(), status = r.get("pFilterStatus").trim();
			String text = r.get("pFilterSearchText").trim().toLowerCase(Locale.ROOT);
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> p : s.posts)
				if (user.get("GUID").equals(p.get("OWNER")) && (category.equals("0") || category.equals(p.get("ItemCategoryId")))
						&& (status.equals("0") || status.equals(p.get("STATUS")))
						&& (p.get("Subject") + " " + p.getOrDefault("Body", "")).toLowerCase(Locale.ROOT).contains(text))
					found.add(0, p);
			int from = Math.max(0, r.num("pBatchNum", 0)) * PostMethods.PAGE;
			X items = new X();
			for (Map<String, String> p : found.subList(Math.min(from, found.size()), Math.min(from + PostMethods.PAGE, found.size())))
				items.add(new X().put("ID", p.get("ID")).put("FK_ITEM_CATEGORY_ID", p.get("ItemCategoryId")).put("IS_ACTIVE", p.get("STATUS"))
						.put("WHBODY", p.get("WHBody")).put("DATE", p.get("DATE")).put("END_DATE", p.getOrDefault("EndDate", ""))
						.put("IMAGE", p.get("THUMBNAILToBase64String")));
			return new X().put("TimeStamp", StubServer.ts()).put("itemsList", items);
		});

		s.on("getEventByIDSimple", r -> copy(s, r, PostMethods.EVENTS, "Body", "Tel", "Email", "Website", "Price", "CategoryID",
				"StartDate", "EndDateTime=EndDate", "StartTime", "EndTime"));
		s.on("getAdvertiseByIDSimple", r -> copy(s, r, PostMethods.ADS, "Body", "Tel", "Email", "Website", "Price", "CategoryID",
				"SubCategoryID", "ProductTypeID", "FlagDisplayAddress"));
		s.on("getHousingByIDSimple", r -> copy(s, r, PostMethods.HOUSING, "Body", "Tel", "Email", "Bedrooms", "Washrooms", "Price",
				"Currency", "PostedBy", "TypeID", "CategoryID", "Size", "SizeStandard", "IsFurnished", "IsPetFriendly",
				"FlagDisplayAddress", "FlagDisplayDetails"));
		s.on("getJobsByIDSimple", r -> copy(s, r, PostMethods.JOB, "Body", "Tel", "Email", "Website", "Compensation", "CategoryID",
				"EmployeeTypeID", "FlagDisplayAddress"));
		s.on("getPromotionByIDSimple", r -> copy(s, r, PostMethods.PROMOTION, "Body", "Tel", "Email", "Website", "Price", "CategoryID",
				"DiscountFrom", "DiscountTo", "FlagDisplayAddress"));
	}

	/**
	 * The fields of the user's own post (pID) that its Add screen fills a copy from: ID, Subject, LanguageCode, the
	 * category's fields (a stored field, or "AnswerName=StoredName") and TimeStamp. Each load counts as a copy; past the CopyNumber of getStartedAppParam the answer
	 * is ZALREREN_MAX_COPY_REACHED with a fresh time stamp. Another's or an unknown post is a server error.
	 */
	static X copy(StubServer s, Req r, String category, String... fields) {
		Map<String, String> user = s.user(r);
		if (user == null) throw new Fault("ZALREREN_E01_USER_INVALID");
		Map<String, String> p = PostMethods.byId(s, category, r.get("pID"));
		if (p == null || !user.get("GUID").equals(p.get("OWNER"))) throw new Fault("ZALREREN_E07_SERVER_ERROR: no such post");
		int copies = Integer.parseInt(p.getOrDefault("COPIES", "0"));
		if (copies >= Integer.parseInt(s.setting("CopyNumber"))) throw new Fault("ZALREREN_MAX_COPY_REACHED|" + StubServer.ts());
		p.put("COPIES", String.valueOf(copies + 1));
		X x = new X().put("ID", p.get("ID")).put("Subject", p.get("Subject")).put("LanguageCode", p.get("LanguageCode"));
		for (String f : fields) x.put(f.split("=")[0], p.getOrDefault(f.substring(f.indexOf('=') + 1), ""));
		return x.put("TimeStamp", StubServer.ts());
	}
}

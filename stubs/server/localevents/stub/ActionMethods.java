/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): the actions on an item (wishlist, comments, reports).
 */
package localevents.stub;

import java.util.LinkedHashMap;
import java.util.Map;

import localevents.stub.StubServer.Fault;
import localevents.stub.StubServer.Req;
import localevents.stub.StubServer.X;

final class ActionMethods {

	/** The wishlist request's fields and the stored names that getOfflineWishlist and getWishlist answer them under. */
	private static final String[] WISH = {"pRefID", "REF_ID", "pItemCategoryID", "FK_ITEM_CATEGORY_ID", "pWikiPageid", "WIKI_PAGEID",
			"pWikiPageUrl", "WIKI_PAGE_URL", "pWikiLangCode", "WIKI_LANG", "pWikiImageUrl", "WIKI_IMAGE_URL", "pSubject", "SUBJECT",
			"pParam", "PARAMETER", "pGooglePlaceId", "GOOGLE_PLACE_ID", "pFlagDisplayAddress", "FLAG_DISPLAY_ADDRESS",
			"pLat", "LATITUDE", "pLng", "LONGITUDE"};
	/** The post categories, whose wishlist body and picture are the post's own. */
	private static final String POSTS = "," + PostMethods.NEWS + "," + PostMethods.ADS + "," + PostMethods.HOUSING + ","
			+ PostMethods.JOB + "," + PostMethods.PROMOTION + "," + PostMethods.EVENTS + ",";
	private static final String[] REASONS = {"is_offensive", "is_porno", "is_violent", "has_wrong_content"};

	private ActionMethods() {}

	static void register(StubServer s) {
		// Keeps the item for its owner (the user, or the device of a guest) and answers its new id with the body
		// and picture kept. An item already kept answers 0 (nothing stored); a post that is not there, -1, which
		// the client shows as ZALREREN_ERROR_ADD_WISHLIST.
		s.on("addWishlist", r -> {
			s.user(r);
			String owner = StubServer.owner(r), category = r.get("pItemCategoryID").trim();
			Map<String, String> w = new LinkedHashMap<>();
			w.put("OWNER", owner);
			for (int i = 0; i + 1 < WISH.length; i += 2) w.put(WISH[i + 1], r.get(WISH[i]).trim());
			w.put("BODY", r.get("pBody"));
			w.put("THUMBNAIL", "");
			w.put("SHARED_PARAM", w.get("SUBJECT"));
			if (POSTS.contains("," + category + ",")) {
				Map<String, String> p = PostMethods.byId(s, category, w.get("REF_ID"));
				if (p == null || !"1".equals(p.get("STATUS"))) return answer("-1", w);
				w.put("BODY", p.get("WHBody"));
				w.put("THUMBNAIL", p.get("THUMBNAILToBase64String"));
				w.put("SHARED_PARAM", p.get("SharedParam"));
				w.put("ITEM_DATE", p.get("DATE"));
			}
			for (Map<String, String> kept : s.wishlist)
				if (owner.equals(kept.get("OWNER")) && category.equals(kept.get("FK_ITEM_CATEGORY_ID"))
						&& w.get("REF_ID").equals(kept.get("REF_ID")) && w.get("GOOGLE_PLACE_ID").equals(kept.get("GOOGLE_PLACE_ID")))
					return answer("0", w);
			int id = 0;
			for (Map<String, String> kept : s.wishlist) id = Math.max(id, Integer.parseInt(kept.get("ID")));
			w.put("ID", String.valueOf(id + 1));
			w.put("IMAGE", w.get("THUMBNAIL"));
			w.put("DATE", PostMethods.now(PostMethods.DATE_TIME));
			w.put("POST_STATUS", "1");
			s.wishlist.add(w);
			return answer(w.get("ID"), w);
		});

		// A logged-in user's comment on an active post; answers all the post's comments, the new one last.
		s.on("addComment", r -> {
			Map<String, String> user = s.user(r);
			if (user == null || !"1".equals(user.get("STATUS"))) throw new Fault("ZALREREN_E01_USER_INVALID");
			String category = r.get("pItemCategoryID").trim();
			Map<String, String> p = PostMethods.byId(s, category, r.get("pRefID"));
			if (p == null || !"1".equals(p.get("STATUS")) || r.get("pComment").trim().isEmpty())
				throw new Fault("ZALREREN_ERROR_COMMENT_ADD");
			Map<String, String> c = new LinkedHashMap<>();
			c.put("REF_ID", p.get("ID"));
			c.put("ItemCategoryId", category);
			c.put("ID", String.valueOf(s.comments.size() + 1));
			c.put("Nickname", user.get("NICKNAME"));
			c.put("Comment", r.get("pComment"));
			c.put("CommentDateTime", PostMethods.now(PostMethods.DATE_TIME));
			c.put("Thumbnail", user.get("PHOTO"));
			c.put("OWNER", user.get("GUID"));
			s.comments.add(c);
			return new X().put("TimeStamp", StubServer.ts()).put("comments", PostMethods.comments(s, category, p.get("ID")));
		});

		// A logged-in user's report of an active post, with at least one reason; "1" once kept.
		s.on("addReport", r -> {
			Map<String, String> user = s.user(r);
			if (user == null || !"1".equals(user.get("STATUS"))) throw new Fault("ZALREREN_E01_USER_INVALID");
			Map<String, String> p = PostMethods.byId(s, r.get("pItemCategoryID"), r.get("pRef_ID"));
			Map<String, String> report = new LinkedHashMap<>();
			boolean reason = false;
			for (String f : REASONS) {
				report.put(f, String.valueOf("true".equalsIgnoreCase(r.get(f).trim())));
				reason |= "true".equalsIgnoreCase(r.get(f).trim());
			}
			if (p == null || !"1".equals(p.get("STATUS")) || !reason) return StubServer.msg("0");
			report.put("REF_ID", p.get("ID"));
			report.put("ItemCategoryId", p.get("ItemCategoryId"));
			report.put("DESCRIPTION", r.get("pDescription"));
			report.put("REPORTER", user.get("GUID"));
			report.put("LANG", r.get("pLangCode").trim());
			report.put("PARENT", r.get("pParentItemCategory").trim());
			report.put("DATE", PostMethods.now(PostMethods.DATE_TIME));
			s.reports.add(report);
			return StubServer.msg("1");
		});
	}

	private static X answer(String message, Map<String, String> w) {
		return new X().put("TimeStamp", StubServer.ts()).put("WHBody", w.get("BODY")).put("Thumbnail", w.get("THUMBNAIL"))
				.put("Message", message);
	}
}

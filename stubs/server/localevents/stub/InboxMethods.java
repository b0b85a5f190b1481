/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): wishlist, browsing history and the inbox.
 * The browsing history is the caller's own item views in StubServer.views (the records InfoMethods describes);
 * clearing it marks them cleared for the history list, while people history still counts them.
 */
package localevents.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localevents.stub.StubServer.X;

final class InboxMethods {

	static final int PAGE = 20;

	private InboxMethods() {}

	static void register(StubServer s) {
		// The caller's views of one type ("0" = all), newest first, in pages.
		s.on("getHistories", r -> {
			s.user(r);
			String owner = StubServer.owner(r), type = r.get("pFilterItemType").trim();
			List<Integer> found = new ArrayList<>();
			for (int i = s.views.size() - 1; i >= 0; i--) {
				Map<String, String> v = s.views.get(i);
				if (ownHistory(v, owner) && (type.isEmpty() || type.equals("0") || type.equals(v.get("FK_ITEM_CATEGORY_ID")))) found.add(i);
			}
			int from = Math.min(Math.max(0, r.num("pBatchNum", 0)) * PAGE, found.size());
			X items = new X();
			for (int i : found.subList(from, Math.min(from + PAGE, found.size())))
				items.add(StubServer.row(s.views.get(i), InfoMethods.HISTORY_ROW).put("ID", i + 1)
						.put("SHARED_PARAM", s.views.get(i).getOrDefault("SHARED_PARAM", "")));
			return new X().put("TimeStamp", StubServer.ts())
					.put("HasPopup", s.popupFor(owner, "17", "") == null ? "0" : "1").put("itemsList", items);
		});

		s.on("deleteAllHistories", r -> {
			s.user(r);
			String owner = StubServer.owner(r);
			for (Map<String, String> v : s.views) if (ownHistory(v, owner)) v.put("HISTORY_CLEARED", "1");
			return StubServer.msg("1");
		});
	}

	/** Whether a view is an item view of this viewer that is still in the viewer's history. */
	private static boolean ownHistory(Map<String, String> v, String owner) {
		return v.containsKey("FK_ITEM_CATEGORY_ID") && owner.equals(v.get("VIEWER")) && !v.containsKey("HISTORY_CLEARED");
	}
}

/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): wishlist, browsing history and the inbox.
 * The browsing history is the caller's own item views in StubServer.views (the records InfoMethods describes);
 * clearing it marks them cleared for the history list, while people history still counts them.
 * An inbox message (StubServer.inbox) is about one post, between its owner and another user: ID, TO and FROM (the
 * users' guids), REF_ID, FK_ITEM_CATEGORY_ID, USER_MESSAGE, DATE, VIEWED ("0" until the receiver reads the
 * conversation) and DELETED ("1" once the receiver deleted the conversation from the inbox).
 */
package localevents.stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import localevents.stub.StubServer.Fault;
import localevents.stub.StubServer.Req;
import localevents.stub.StubServer.X;

final class InboxMethods {

	static final int PAGE = 20;
	static final String SENT = "2", DELETED = "3"; // MyEnums.InboxMessageType (1 is Received)
	/** The getWishlist fields that addWishlist stores as they are answered. */
	static final String[] WISH_ROW = {"ID", "REF_ID", "FK_ITEM_CATEGORY_ID", "WIKI_PAGEID", "WIKI_PAGE_URL", "WIKI_LANG", "WIKI_IMAGE_URL",
			"SUBJECT", "BODY", "PARAMETER", "GOOGLE_PLACE_ID", "IMAGE", "SHARED_PARAM", "FLAG_DISPLAY_ADDRESS", "DATE", "ITEM_DATE"};

	private InboxMethods() {}

	static void register(StubServer s) {
		// The caller's saved items (addWishlist) of one type ("0" = all), newest first, in pages; a post's row tells its
		// status now, and an item without a place has 0, 0.
		s.on("getWishlist", r -> {
			s.user(r);
			String owner = StubServer.owner(r), type = r.get("pFilterItemType").trim();
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> w : s.wishlist)
				if (owner.equals(w.get("OWNER")) && (type.isEmpty() || type.equals("0") || type.equals(w.get("FK_ITEM_CATEGORY_ID")))) found.add(0, w);
			int from = Math.min(Math.max(0, r.num("pBatchNum", 0)) * PAGE, found.size());
			X items = new X();
			for (Map<String, String> w : found.subList(from, Math.min(from + PAGE, found.size()))) {
				Map<String, String> post = PostMethods.byId(s, w.get("FK_ITEM_CATEGORY_ID"), w.get("REF_ID"));
				String lang = w.get("WIKI_LANG");
				items.add(StubServer.row(w, WISH_ROW).put("LATITUDE", w.get("LATITUDE").isEmpty() ? "0" : w.get("LATITUDE"))
						.put("LONGITUDE", w.get("LONGITUDE").isEmpty() ? "0" : w.get("LONGITUDE"))
						.put("WIKI_DIRECTION", lang.equals("fa") || lang.equals("ar") ? "rtl" : "ltr")
						.put("POST_STATUS", post == null ? w.get("POST_STATUS") : post.get("STATUS")));
			}
			return new X().put("TimeStamp", StubServer.ts())
					.put("HasPopup", s.popupFor(owner, "16", "") == null ? "0" : "1").put("itemsList", items);
		});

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

		s.on("GetInboxByUser", r -> inbox(s, r));
		s.on("GetInboxByMachineKey", r -> inbox(s, r));

		// Deletes the received conversations of the rows named; a row that is not the caller's answers the delete error.
		s.on("DeleteAllItems", r -> {
			s.user(r);
			String owner = StubServer.owner(r);
			List<Map<String, String>> rows = new ArrayList<>();
			for (String id : r.get("pIDs").split(",")) {
				Map<String, String> m = byId(s, id);
				if (m == null || !owner.equals(m.get("TO"))) return StubServer.msg("ZALREREN_ERROR_DELETE_INBOX");
				rows.add(m);
			}
			for (Map<String, String> row : rows)
				for (Map<String, String> m : s.inbox)
					if (owner.equals(m.get("TO")) && conversation(row, row.get("FROM")).equals(conversation(m, m.get("FROM")))) {
						m.put("DELETED", "1");
						m.put("VIEWED", "1");
					}
			return StubServer.msg("1");
		});

		// The conversation about the post with pReceiver, oldest first, each day under its date; the caller has read it.
		s.on("getAllInboxMessages", r -> {
			Map<String, String> me = loggedIn(s, r), other = userById(s, r.get("pReceiver")), post = post(s, r);
			X messages = new X();
			String day = "";
			for (Map<String, String> m : s.inbox) {
				boolean between = m.get("FROM").equals(me.get("GUID")) ? m.get("TO").equals(other.get("GUID"))
						: m.get("FROM").equals(other.get("GUID")) && m.get("TO").equals(me.get("GUID"));
				if (!between || !m.get("REF_ID").equals(post.get("ID")) || !m.get("FK_ITEM_CATEGORY_ID").equals(post.get("ItemCategoryId")))
					continue;
				if (m.get("TO").equals(me.get("GUID"))) m.put("VIEWED", "1");
				Map<String, String> sender = m.get("FROM").equals(me.get("GUID")) ? me : other;
				String[] dayAndTime = m.get("DATE").split(" ");
				if (!dayAndTime[0].equals(day)) {
					day = dayAndTime[0];
					messages.add(new X().put("Date", day).put("Time", "").put("Message", "").put("SenderNickname", "")
							.put("IsSender", "").put("Thumbnail", ""));
				}
				messages.add(new X().put("Date", "").put("Time", dayAndTime[1].substring(0, 5)).put("Message", m.get("USER_MESSAGE"))
						.put("SenderNickname", sender.get("NICKNAME")).put("IsSender", sender == me ? "1" : "0")
						.put("Thumbnail", sender.get("PHOTO")));
			}
			return new X().put("TimeStamp", StubServer.ts()).put("Subject", post.get("Subject")).put("Messages", messages);
		});

		// A message about a post, from the logged-in user to pReceiver; one of the two owns the post.
		s.on("sendInboxMessage", r -> {
			Map<String, String> me = loggedIn(s, r), other = userById(s, r.get("pReceiver")), post = post(s, r);
			if (me == other || !Arrays.asList(me.get("GUID"), other.get("GUID")).contains(post.get("OWNER")))
				throw new Fault("ZALREREN_E07_SERVER_ERROR: no conversation about this post between these users");
			Map<String, String> m = new LinkedHashMap<>();
			m.put("ID", String.valueOf(s.inbox.size() + 1));
			m.put("TO", other.get("GUID"));
			m.put("FROM", me.get("GUID"));
			m.put("REF_ID", post.get("ID"));
			m.put("FK_ITEM_CATEGORY_ID", post.get("ItemCategoryId"));
			m.put("USER_MESSAGE", r.get("pMessage"));
			m.put("DATE", PostMethods.now(PostMethods.DATE_TIME));
			m.put("VIEWED", "0");
			m.put("DELETED", "0");
			s.inbox.add(m);
			return StubServer.msg("1");
		});
	}

	/**
	 * The inbox rows of the caller: the last message of each conversation of the message type (received, sent, or
	 * received and deleted), of the category ("0" = all) and between the dates ("" = open), newest first, in pages.
	 */
	private static X inbox(StubServer s, Req r) {
		s.user(r);
		String owner = StubServer.owner(r), type = r.get("pFilterMessageType").trim(), category = r.get("pFilterItemCategoryType").trim();
		Date from = day(r.get("pFilterStartDate")), to = day(r.get("pFilterEndDate"));
		Map<String, Map<String, String>> last = new LinkedHashMap<>();
		Map<String, Boolean> unread = new LinkedHashMap<>();
		for (Map<String, String> m : s.inbox) {
			boolean received = owner.equals(m.get("TO")) && m.get("DELETED").equals(type.equals(DELETED) ? "1" : "0");
			boolean shown = type.equals(SENT) ? owner.equals(m.get("FROM")) : received;
			Date at = day(m.get("DATE"));
			if (!shown || !(category.isEmpty() || category.equals("0") || category.equals(m.get("FK_ITEM_CATEGORY_ID")))
					|| (from != null && at.before(from)) || (to != null && at.after(to))) continue;
			String key = conversation(m, type.equals(SENT) ? m.get("TO") : m.get("FROM"));
			last.remove(key);
			last.put(key, m);
			unread.merge(key, received && m.get("VIEWED").equals("0"), Boolean::logicalOr);
		}
		List<String> keys = new ArrayList<>(last.keySet());
		Collections.reverse(keys);
		int start = Math.min(Math.max(0, r.num("pBatchNum", 0)) * PAGE, keys.size());
		X items = new X();
		for (String key : keys.subList(start, Math.min(start + PAGE, keys.size()))) {
			Map<String, String> m = last.get(key), post = PostMethods.byId(s, m.get("FK_ITEM_CATEGORY_ID"), m.get("REF_ID"));
			Map<String, String> other = userByGuid(s, type.equals(SENT) ? m.get("TO") : m.get("FROM"));
			items.add(new X().put("ID", m.get("ID")).put("POST_IMAGE", post.get("THUMBNAILToBase64String"))
					.put("FK_ITEM_CATEGORY_ID", m.get("FK_ITEM_CATEGORY_ID")).put("REF_ID", m.get("REF_ID")).put("DATE", m.get("DATE"))
					.put("VIEWED", unread.get(key) ? "0" : "1").put("TEMPLATE_SUBJECT", "").put("TEMPLATE_BODY", "")
					.put("POST_WHBODY", post.get("WHBody")).put("POST_SUBJECT", post.get("Subject"))
					.put("POST_BODY", post.getOrDefault("Body", "")).put("USER_MESSAGE", m.get("USER_MESSAGE"))
					.put("FK_USER_FROM_ID", other.get("ID")).put("NICKNAME", other.get("NICKNAME"))
					.put("POPUP_ITEM_CATEGORY_ID", "").put("POPUP_REF_ID", "").put("POPUP_INFO_URL", ""));
		}
		return new X().put("TimeStamp", StubServer.ts())
				.put("HasPopup", s.popupFor(owner, "8", "") == null ? "0" : "1").put("itemsList", items);
	}

	/** A conversation: the post and the other user. */
	private static String conversation(Map<String, String> m, String otherUser) {
		return m.get("FK_ITEM_CATEGORY_ID") + "|" + m.get("REF_ID") + "|" + otherUser;
	}

	private static Map<String, String> byId(StubServer s, String id) {
		for (Map<String, String> m : s.inbox) if (m.get("ID").equals(id.trim())) return m;
		return null;
	}

	private static Map<String, String> loggedIn(StubServer s, Req r) {
		Map<String, String> me = s.user(r);
		if (me == null || !"1".equals(me.get("STATUS"))) throw new Fault("ZALREREN_E01_USER_INVALID");
		return me;
	}

	private static Map<String, String> userById(StubServer s, String id) {
		for (Map<String, String> u : s.users) if (u.get("ID").equals(id.trim())) return u;
		throw new Fault("ZALREREN_E07_SERVER_ERROR: no such user");
	}

	private static Map<String, String> userByGuid(StubServer s, String guid) {
		for (Map<String, String> u : s.users) if (u.get("GUID").equals(guid)) return u;
		throw new Fault("ZALREREN_E07_SERVER_ERROR: no such user");
	}

	/** The active post of pItemCategoryID and pRefID. */
	private static Map<String, String> post(StubServer s, Req r) {
		Map<String, String> p = PostMethods.byId(s, r.get("pItemCategoryID"), r.get("pRefID"));
		if (p == null || !"1".equals(p.get("STATUS"))) throw new Fault("ZALREREN_E07_SERVER_ERROR: no such post");
		return p;
	}

	/** A "dd-MMM-yyyy" day (a longer text is cut to it), or null. */
	private static Date day(String text) {
		try {
			return new SimpleDateFormat(PostMethods.DATE, Locale.US).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** Whether a view is an item view of this viewer that is still in the viewer's history. */
	private static boolean ownHistory(Map<String, String> v, String owner) {
		return v.containsKey("FK_ITEM_CATEGORY_ID") && owner.equals(v.get("VIEWER")) && !v.containsKey("HISTORY_CLEARED");
	}
}

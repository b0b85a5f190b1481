/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): Jobs and Promotions, on the post store's
 * list, detail and add rules (PostMethods) with these categories' own filters and fields.
 */
package localevents.stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

final class JobsPromotionMethods {

	/** Days a job stays listed when the client sends no dates (the client's Jobs._POST_DURATION). */
	static final int JOB_DAYS = 21;

	private JobsPromotionMethods() {}

	static void register(StubServer s) {
		s.on("getLocalJobsByParam", r -> PostMethods.list(s, r, PostMethods.JOB,
				p -> ("0".equals(r.get("pFilterEmployeeType").trim()) || r.get("pFilterEmployeeType").trim().equals(p.get("EmployeeTypeID")))
						&& PostMethods.anyOf(r.get("pFilterCategoryIds"), p.get("CategoryID"))
						&& PostMethods.within(p, r.get("pFilterStartDate"), r.get("pFilterEndDate")),
				r.get("pFilterLang"), "StartDate", "FlagDisplayAddress"));
		s.on("getJobsByIDAndParam", r -> PostMethods.detail(s, r, PostMethods.JOB, "Body", "Tel", "Email", "Website", "Compensation",
				"CategoryID", "EmployeeTypeID", "StartDate", "FlagDisplayAddress"));
		// A job is listed from the day it is posted for JOB_DAYS days, unless the call names its dates.
		s.on("addPostJobs", r -> {
			Map<String, String> p = PostMethods.add(s, r, PostMethods.JOB, "pBody", "Body", "pJobsCategoryID", "CategoryID",
					"pCompensation", "Compensation", "pTel", "Tel", "pEmail", "Email", "pWebsite", "Website",
					"pStartDate", "StartDate", "pEndDate", "EndDate", "pEmployeeType", "EmployeeTypeID",
					"pFlagDisplayAddress", "FlagDisplayAddress");
			if (p.get("StartDate").isEmpty()) p.put("StartDate", PostMethods.now(PostMethods.DATE));
			if (p.get("EndDate").isEmpty()) p.put("EndDate", plusDays(p.get("StartDate"), JOB_DAYS));
			return StubServer.msg("1");
		});

		s.on("getLocalPromotionsByParam", r -> PostMethods.list(s, r, PostMethods.PROMOTION,
				p -> PostMethods.anyOf(r.get("pFilterCategoryIds"), p.get("CategoryID"))
						&& PostMethods.within(p, r.get("pFilterStartDate"), r.get("pFilterEndDate")),
				r.get("pFilterLang"), "DiscountFrom", "DiscountTo", "StartDisplayDate", "FlagDisplayAddress"));
		s.on("getPromotionByIDAndParam", r -> PostMethods.detail(s, r, PostMethods.PROMOTION, "Body", "Tel", "Email", "Website", "Price",
				"CategoryID", "DiscountFrom", "DiscountTo", "StartDate", "EndDate", "StartDisplayDate", "FlagDisplayAddress"));
		s.on("addPostPromotion", r -> {
			PostMethods.add(s, r, PostMethods.PROMOTION, "pBody", "Body", "pPromoCategoryID", "CategoryID",
					"pDiscountFrom", "DiscountFrom", "pDiscountTo", "DiscountTo", "pPrice", "Price", "pTel", "Tel",
					"pEmail", "Email", "pWebsite", "Website", "pStartDate", "StartDate", "pEndDate", "EndDate",
					"pStartDisplayDate", "StartDisplayDate", "pFlagDisplayAddress", "FlagDisplayAddress");
			return StubServer.msg("1");
		});
	}

	/** The dd-MMM-yyyy date that many days after the given one ("" when it does not parse). */
	private static String plusDays(String date, int days) {
		SimpleDateFormat f = new SimpleDateFormat(PostMethods.DATE, Locale.US);
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(f.parse(date));
			c.add(Calendar.DAY_OF_MONTH, days);
			return f.format(c.getTime());
		} catch (ParseException e) {
			return "";
		}
	}
}

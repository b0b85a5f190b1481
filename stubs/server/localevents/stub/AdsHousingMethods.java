/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): Ads and Housing. Lists, detail reads and
 * add-post calls go through the post store's rules (PostMethods.list, detail, add); here are only these
 * categories' own filters and fields.
 */
package localevents.stub;

import java.util.Map;

final class AdsHousingMethods {

	/** The fields of an ad's detail read, besides PostMethods.DETAIL. */
	static final String[] AD = {"Body", "Tel", "Email", "Website", "Price", "CategoryID", "SubCategoryID", "ProductTypeID",
			"StartDate", "EndDate", "StartDisplayDate", "FlagDisplayAddress"};
	/** The fields of a housing post's detail read, besides PostMethods.DETAIL. */
	static final String[] HOUSING = {"Body", "DefaultImageIndex", "Tel", "Email", "Bedrooms", "Washrooms", "Price", "Currency",
			"PostedBy", "TypeID", "CategoryID", "Size", "SizeStandard", "IsFurnished", "IsPetFriendly", "HousingStartDate",
			"FlagDisplayAddress", "FlagDisplayDetails"};

	private AdsHousingMethods() {}

	static void register(StubServer s) {
		// Ads: category and product type ("0" = any), sub-categories (comma list, "" = any) and the display period.
		s.on("getLocalAdvertisesByParam", r -> PostMethods.list(s, r, PostMethods.ADS, p -> any(r.get("pFilterCategory"), p.get("CategoryID"))
				&& PostMethods.anyOf(r.get("pFilterSubCategoryIds"), p.get("SubCategoryID"))
				&& any(r.get("pFilterProductType"), p.get("ProductTypeID"))
				&& PostMethods.within(p, r.get("pFilterStartDate"), r.get("pFilterEndDate")),
				r.get("pFilterLang"), "StartDisplayDate", "FlagDisplayAddress"));
		s.on("getAdvertiseByIDAndParam", r -> PostMethods.detail(s, r, PostMethods.ADS, AD));
		s.on("addPostAdvertise", r -> {
			PostMethods.add(s, r, PostMethods.ADS, "pBody", "Body", "pFlagDisplayAddress", "FlagDisplayAddress",
					"pAdsCategoryID", "CategoryID", "pAdsSubCategoryID", "SubCategoryID", "pAdsProductTypeID", "ProductTypeID",
					"pPrice", "Price", "pTel", "Tel", "pEmail", "Email", "pWebsite", "Website", "pStartDate", "StartDate",
					"pEndDate", "EndDate", "pStartDisplayDate", "StartDisplayDate");
			return StubServer.msg("1");
		});

		// Housing: posted-by and type ("0" = any), categories (comma list), at least the bedrooms and washrooms
		// asked, the price range ("" = open) and the posting period.
		s.on("getLocalHousingByParam", r -> PostMethods.list(s, r, PostMethods.HOUSING, p -> any(r.get("pFilterPostedBy"), p.get("PostedBy"))
				&& any(r.get("pFilterType"), p.get("TypeID"))
				&& PostMethods.anyOf(r.get("pFilterCategoryIds"), p.get("CategoryID"))
				&& atLeast(p.get("Bedrooms"), r.get("pFilterBedrooms")) && atLeast(p.get("Washrooms"), r.get("pFilterWashrooms"))
				&& atLeast(p.get("Price"), r.get("pFilterPriceMin")) && atLeast(r.get("pFilterPriceMax"), p.get("Price"))
				&& PostMethods.within(p, r.get("pFilterStartDate"), r.get("pFilterEndDate")),
				r.get("pLang"), "HousingStartDate", "FlagDisplayAddress"));
		s.on("getHousingByIDAndParam", r -> PostMethods.detail(s, r, PostMethods.HOUSING, HOUSING));
		s.on("addPostHousing", r -> {
			Map<String, String> p = PostMethods.add(s, r, PostMethods.HOUSING, "pBody", "Body", "pFlagDisplayAddress", "FlagDisplayAddress",
					"pHousingTypeID", "TypeID", "pHousingCategoryID", "CategoryID", "pBedrooms", "Bedrooms",
					"pWashingrooms", "Washrooms", "pIsFurnished", "IsFurnished", "pIsPetFriendly", "IsPetFriendly",
					"pPostedBy", "PostedBy", "pSize", "Size", "pSizeStandard", "SizeStandard", "pPrice", "Price",
					"pCurrency", "Currency", "pTel", "Tel", "pEmail", "Email", "pWebsite", "Website",
					"pStartDate", "StartDate", "pEndDate", "EndDate");
			p.put("HousingStartDate", p.get("StartDate"));
			p.put("FlagDisplayDetails", "1".equals(PostMethods.param(r, "PARAM_FLAG_DISPLAY_DETAILS").trim()) ? "1" : "0");
			return StubServer.msg("1");
		});
	}

	/** Whether a single-id filter ("0" or "" = any) takes the value. */
	private static boolean any(String filter, String value) {
		return filter.trim().isEmpty() || filter.trim().equals("0") || filter.trim().equals(value);
	}

	/** Whether a number (',' allowed) is at least the bound; true where either is blank or not a number. */
	private static boolean atLeast(String number, String bound) {
		try {
			return bound.trim().isEmpty() || Double.parseDouble(number.replace(",", "").trim()) >= Double.parseDouble(bound.replace(",", "").trim());
		} catch (NumberFormatException e) {
			return true;
		}
	}
}

/*
 * Builds a lookup table of font sizes for one writing standard and one size type, keyed by the
 * names enum. The constructor picks the english or farsi branch, stores a page header size for
 * that standard, then fills the text sizes as Integer values and the HTML sizes as "px" strings
 * for small, medium, large, or the fallback type. If the standard matches neither value, the table
 * stays empty. getSizes hands the table to callers, who look up a name and cast the value.
 */
package com.zalreren.localevents.classes;

import com.zalreren.localevents.util.MyEnums;

import java.util.Hashtable;

public class FontSizes {

	Hashtable sizes = new Hashtable();

	public FontSizes (int iStandard, int iType){
		sizes = new Hashtable();	
		// English standard:
		if(iStandard == MyEnums.fontStandard.english_standard.getValue()){

			// The page header size depends only on the standard (18 here, 20 for farsi), not on
			// the size type.
			sizes.put(names.page_header, 18);
			if(iType == MyEnums.fontType.small.getValue()){
				sizes.put(names.text_xxlarger, 22);
				sizes.put(names.text_xlarger, 17);
				sizes.put(names.text_larger, 14);
				sizes.put(names.text, 12);
				sizes.put(names.text_smaller, 10);
				sizes.put(names.text_smallest, 9);

				// HTML Sizes
				sizes.put(names.htmlSize, "12px");
				sizes.put(names.htmlWikiSmallerSize, "11px");
				sizes.put(names.htmlWikiSmallSize, "12px");
				sizes.put(names.htmlWikiLargeSize, "14px");
				sizes.put(names.htmlWikiLargerSize, "18px");
			}
			else if(iType == MyEnums.fontType.medium.getValue()){
				sizes.put(names.text_xxlarger, 24);
				sizes.put(names.text_xlarger, 19);
				sizes.put(names.text_larger, 16);
				sizes.put(names.text, 13);
				sizes.put(names.text_smaller, 11);
				sizes.put(names.text_smallest, 10);

				// HTML Sizes
				sizes.put(names.htmlSize, "13px");
				sizes.put(names.htmlWikiSmallerSize, "12px");
				sizes.put(names.htmlWikiSmallSize, "13px");
				sizes.put(names.htmlWikiLargeSize, "15px");
				sizes.put(names.htmlWikiLargerSize, "19px");
			}
			else if(iType == MyEnums.fontType.large.getValue()){
				sizes.put(names.text_xxlarger, 26);
				sizes.put(names.text_xlarger, 21);
				sizes.put(names.text_larger, 18);
				sizes.put(names.text, 14);
				sizes.put(names.text_smaller, 12);
				sizes.put(names.text_smallest, 11);

				// HTML Sizes
				sizes.put(names.htmlSize, "14px");
				sizes.put(names.htmlWikiSmallerSize, "13px");
				sizes.put(names.htmlWikiSmallSize, "14px");
				sizes.put(names.htmlWikiLargeSize, "16px");
				sizes.put(names.htmlWikiLargerSize, "20px");
			}
			else{
				sizes.put(names.text_xxlarger, 28);
				sizes.put(names.text_xlarger, 23);
				sizes.put(names.text_larger, 20);
				sizes.put(names.text, 15);
				sizes.put(names.text_smaller, 13);
				sizes.put(names.text_smallest, 12);

				// HTML Sizes
				sizes.put(names.htmlSize, "15px");
				sizes.put(names.htmlWikiSmallerSize, "14px");
				sizes.put(names.htmlWikiSmallSize, "15px");
				sizes.put(names.htmlWikiLargeSize, "17px");
				sizes.put(names.htmlWikiLargerSize, "21px");
			}
		}
		else if(iStandard == MyEnums.fontStandard.farsi_standard.getValue()){
			sizes.put(names.page_header, 20);
			if(iType == MyEnums.fontType.small.getValue()){
				sizes.put(names.text_xxlarger, 22);
				sizes.put(names.text_xlarger, 19);
				sizes.put(names.text_larger, 16);
				sizes.put(names.text, 14);
				sizes.put(names.text_smaller, 12);
				sizes.put(names.text_smallest, 11);

				// HTML Sizes
				sizes.put(names.htmlSize, "12px");
				sizes.put(names.htmlWikiSmallerSize, "12px");
				sizes.put(names.htmlWikiSmallSize, "13px");
				sizes.put(names.htmlWikiLargeSize, "15px");
				sizes.put(names.htmlWikiLargerSize, "19px");
			}
			else if(iType == MyEnums.fontType.medium.getValue()){
				sizes.put(names.text_xxlarger, 24);
				sizes.put(names.text_xlarger, 21);
				sizes.put(names.text_larger, 18);
				sizes.put(names.text, 16);
				sizes.put(names.text_smaller, 14);
				sizes.put(names.text_smallest, 12);

				// HTML Sizes
				sizes.put(names.htmlSize, "13px");
				sizes.put(names.htmlWikiSmallerSize, "13px");
				sizes.put(names.htmlWikiSmallSize, "14px");
				sizes.put(names.htmlWikiLargeSize, "16px");
				sizes.put(names.htmlWikiLargerSize, "20px");
			}
			else if(iType == MyEnums.fontType.large.getValue()){
				sizes.put(names.text_xxlarger, 26);
				sizes.put(names.text_xlarger, 23);
				sizes.put(names.text_larger, 20);
				sizes.put(names.text, 18);
				sizes.put(names.text_smaller, 16);
				sizes.put(names.text_smallest, 13);

				// HTML Sizes
				sizes.put(names.htmlSize, "14px");
				sizes.put(names.htmlWikiSmallerSize, "15px");
				sizes.put(names.htmlWikiSmallSize, "16px");
				sizes.put(names.htmlWikiLargeSize, "18px");
				sizes.put(names.htmlWikiLargerSize, "22px");
			}
			else{
				sizes.put(names.text_xxlarger, 28);
				sizes.put(names.text_xlarger, 25);
				sizes.put(names.text_larger, 22);
				sizes.put(names.text, 20);
				sizes.put(names.text_smaller, 18);
				sizes.put(names.text_smallest, 14);

				// HTML Sizes
				sizes.put(names.htmlSize, "15px");
				sizes.put(names.htmlWikiSmallerSize, "17px");
				sizes.put(names.htmlWikiSmallSize, "18px");
				sizes.put(names.htmlWikiLargeSize, "20px");
				sizes.put(names.htmlWikiLargerSize, "24px");
			}
		}
	}

	/**
	 * The first seven keys map to Integer values and the last five to String values ending in
	 * "px", so a caller must cast according to the key it reads.
	 */
	public enum names {
		page_header,
		text_xxlarger,
		text_xlarger,
		text_larger,
		text,
		text_smaller,
		text_smallest,

		// HTML Sizes
		htmlSize,
		htmlWikiSmallerSize,
		htmlWikiSmallSize,
		htmlWikiLargeSize,
		htmlWikiLargerSize
	}

	/**
	 * Returns the table the constructor filled, not a copy, so changes a caller makes are seen by
	 * every other holder of this FontSizes.
	 */
	public Hashtable getSizes (){

		return sizes;
	}

}

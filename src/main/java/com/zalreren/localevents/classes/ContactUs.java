package com.zalreren.localevents.classes;

/**
 * Holds only the contact body limit, 1000, a third of Advertise's 3000.
 */
public class ContactUs {
	
    public static int _MAXLENTGH_BODY 		= 1000;	//the maximum lentgh of the body
}

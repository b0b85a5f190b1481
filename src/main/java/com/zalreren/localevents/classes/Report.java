/*
 * Holds only a shared, changeable report body length limit of 1000.
 */
package com.zalreren.localevents.classes;

public class Report {
	

	public static int _MAXLENTGH_BODY=1000;
}

/*
 * Holds the first days of a run of months as dd-MMM-yyyy strings, alongside their lengths, and
 * turns those strings into Date objects or finds the month containing a given date.
 */
package com.zalreren.localevents.classes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarItem {
	//first dates of the months as Gregorian date strings (dd-MMM-yyyy)
	public String[] FirstDatesInGreg;
	
	public Integer[] MonthLength;
	
	/**
	 * Parses each string with a US-locale dd-MMM-yyyy format. An entry that fails to parse is left
	 * null in the returned array instead of stopping the loop.
	 */
	public Date[] getDates()
	{
		Date[] dates = new Date[this.FirstDatesInGreg.length];
		Date aDate = new Date();
	    SimpleDateFormat curFormater = new SimpleDateFormat("dd-MMM-yyyy",Locale.US);  
	    
	    for (int i = 0; i < dates.length; i++)
	    {
    		try {
				aDate = curFormater.parse((String)this.FirstDatesInGreg[i]);
				dates[i] = aDate;
			} catch (ParseException pe) {
			}
	    }
	    return dates;
	}
	
	/**
	 * Assumes FirstDatesInGreg is in ascending order. It returns the exact match, or the entry
	 * just before the first later date. For example, with 01-Jan and 01-Feb, 15-Jan returns 0. A
	 * date before the first entry returns -1, and a date after all entries returns the last index.
	 */
	public int getFirstDateIndex(Date date)
	{
		Date firstDayDate = new Date();
	    SimpleDateFormat curFormater = new SimpleDateFormat("dd-MMM-yyyy",Locale.US);  
	    
	    for (int i = 0; i < this.FirstDatesInGreg.length; i++)
	    {
    		try {
				firstDayDate = curFormater.parse((String)this.FirstDatesInGreg[i]);
				if (firstDayDate.compareTo(date) == 0)
					return i;
				else if (firstDayDate.compareTo(date) > 0)
					return i - 1;
				
			} catch (ParseException pe) {
			}	    	
	    }
	    return this.FirstDatesInGreg.length - 1;
	}
	
	
	public String[] getFirstDatesInGreg() {
		return FirstDatesInGreg;
	}
	public void setFirstDatesInGreg(String[] firstDatesInGreg) {
		FirstDatesInGreg = firstDatesInGreg;
	}
	public Integer[] getMonthLength() {
		return MonthLength;
	}
	public void setMonthLength(Integer[] monthLength) {
		MonthLength = monthLength;
	}	
}

/*
 * Checks UmmalquraCalendar's conversion from Gregorian days to Hijri dates: year, day of month,
 * month names in two locales, the week day name, the 30-day end of Ramadan 1445 and the first day
 * of 1445. The at helper parses a yyyy-MM-dd day in the default time zone and sets it on a new
 * calendar.
 */
package com.zalreren.localevents.classes.Date.HijraCalendarTool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UmmalquraCalendarTest {

    private static UmmalquraCalendar at(String yyyyMMdd) throws Exception {
        UmmalquraCalendar uCal = new UmmalquraCalendar();
        uCal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(yyyyMMdd));
        return uCal;
    }

    @Test
    public void gregorianToHijriAtKnownDates() throws Exception {
        UmmalquraCalendar ramadan = at("2024-03-11");
        assertEquals(1445, ramadan.get(Calendar.YEAR));
        assertEquals(1, ramadan.get(Calendar.DAY_OF_MONTH));
        assertEquals("رمضان", ramadan.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("ar")));
        assertEquals("Ramadan", ramadan.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US));
        assertEquals("Monday", ramadan.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US));

        // Ramadan has 30 days in 1445: the next day after the 30th is 1 Shawwal.
        assertEquals(30, at("2024-04-09").get(Calendar.DAY_OF_MONTH));
        assertEquals("Shawwal", at("2024-04-10").getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US));

        UmmalquraCalendar newYear = at("2023-07-19");
        assertEquals(1445, newYear.get(Calendar.YEAR));
        // Calendar.JANUARY is month 0, which here is the first Hijri month.
        assertEquals(Calendar.JANUARY, newYear.get(Calendar.MONTH));
        assertEquals(1, newYear.get(Calendar.DAY_OF_MONTH));
        assertEquals(1444, at("2023-07-18").get(Calendar.YEAR));
    }
}

package com.zalreren.localevents.classes.Date;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarToolTest {

    private static Date day(String yyyyMMdd) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(yyyyMMdd);
    }

    private static String shamsi(String yyyyMMdd) throws Exception {
        CalendarTool pCal = new CalendarTool(day(yyyyMMdd));
        return pCal.getIranianYear() + "/" + pCal.getIranianMonth() + "/" + pCal.getIranianDayFormat() + " " + pCal.getIranianMonthName();
    }

    @Test
    public void gregorianToShamsiAtKnownDates() throws Exception {
        assertEquals("1403/1/۱ فروردین", shamsi("2024-03-20"));
        assertEquals("چهارشنبه", new CalendarTool(day("2024-03-20")).getWeekDayStr());
        assertEquals("1357/11/۲۲ بهمن", shamsi("1979-02-11"));
        // The second half of the year has 30-day months: 31 Shahrivar is followed by 1 Mehr.
        assertEquals("1403/6/۳۱ شهریور", shamsi("2024-09-21"));
        assertEquals("1403/7/۱ مهر", shamsi("2024-09-22"));
        // 1403 is a leap year: 30 Esfand exists and 1404 starts a day later.
        assertEquals("1403/12/۳۰ اسفند", shamsi("2025-03-20"));
        assertEquals("1404/1/۱ فروردین", shamsi("2025-03-21"));
        assertEquals("۱۴۰۳", new CalendarTool(day("2024-03-20")).getIranianYearFormat());
    }

    @Test
    public void shamsiDateGivesBackItsGregorianDay() throws Exception {
        CalendarTool pCal = new CalendarTool(day("2024-01-01"));
        pCal.setIranianDate(1403, 7, 1);
        assertEquals(day("2024-09-22"), pCal.getGregorianDate());
        // A day past a non-leap Esfand carries into the next year, as the picker's day numbers may.
        pCal.setIranianDate(1402, 12, 30);
        assertEquals(day("2024-03-20"), pCal.getGregorianDate());
        assertEquals(1403, pCal.getIranianYear());
    }
}

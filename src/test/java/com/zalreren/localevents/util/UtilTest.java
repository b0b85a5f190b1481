/*
 * Checks Util's date, calendar, distance and lookup helpers. Dates travel as strings in the day,
 * month-abbreviation, year form used below, so the tests parse and format through that form and
 * step by whole days. One test changes the default time zone, and restore puts both zone and
 * locale back after each test.
 */
package com.zalreren.localevents.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.classes.CalendarItem;
import com.zalreren.localevents.classes.Helper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Captured when each test's instance is made, before any test changes them.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void wireDatesRoundTripAndMoveByDays() {
        Date date = Util.getGregorinDateFromString("05-Mar-2024");
        assertEquals("05-Mar-2024", Util.getCurrentGregorinDate(date));
        // 5 + 30 = 35, and March's 31 days carry that to the 4th of April; the string and Date
        // overloads agree.
        assertEquals("04-Apr-2024", Util.getGregorinFormattedDateFromToday("05-Mar-2024", 30));
        assertEquals("04-Apr-2024", Util.getGregorinFormattedDateFromToday(date, 30));
        // An offset of 0 gives today in the same format.
        assertEquals(Util.getCurrentGregorinDate(new Date()), Util.getGregorinFormattedDateFromToday(0));
        // A string in another format gives null instead of throwing.
        assertNull(Util.getGregorinDateFromString("2024-03-05"));
    }

    @Test
    public void dayStepsKeepLocalMidnightAcrossDaylightSaving() {
        // Clocks in New York moved forward on 10 March 2024.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Both dates are local midnights; the spring-forward day between them is 23 hours long, so
        // stepping by fixed 24-hour blocks would land an hour away from the origin.
        Date first = Util.getGregorinDateFromString("01-Mar-2024");
        Date origin = Util.getGregorinDateFromString("31-Mar-2024");
        // The picker finds the origin cell by exact equality of first + (day - 1).
        assertEquals(0, Util.getGregorinDateFromToday(first, 30).compareTo(origin));
        // ...and shows the origin's day number from the month's first day.
        assertEquals(31, Util.getDateDifference(first, origin));
        // The difference counts both ends, so the same day gives 1.
        assertEquals(1, Util.getDateDifference(first, first));
    }

    @Test
    public void localDateFollowsLanguageAndCalendarSetting() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Date nowruz = Util.getGregorinDateFromString("20-Mar-2024");

        app.setAppCalendarSetting(MyEnums.appCalendar.Shamsi.getValue());
        // With Shamsi set, a Farsi locale gets the Persian calendar date written with Persian
        // digits.
        assertEquals("۱ فروردین ۱۴۰۳", Util.getLocalDate(app, nowruz, new Locale("fa")));
        // Shamsi applies to Farsi only.
        assertEquals("Mar 20, 2024", Util.getLocalDate(app, nowruz, Locale.US));

        // Hijri day numbers follow the server's month table where it covers the date: here
        // Muharram 1446 starts on 7 July 2024, a day before the arithmetical calendar.
        app.setAppCalendarSetting(MyEnums.appCalendar.Hijra.getValue());
        CalendarItem table = new CalendarItem();
        // Three months with their first Gregorian days and lengths; the date asked for is the
        // second month's first day, so the day shown is 1.
        table.FirstDatesInGreg = new String[] {"07-Jun-2024", "07-Jul-2024", "06-Aug-2024"};
        table.MonthLength = new Integer[] {30, 30, 29};
        app.setCalendarItem(table);
        Locale ar = new Locale("ar");
        // The expected digits come from Helper.toLocalNumberFormat so they match how the Arabic
        // locale writes numbers.
        assertEquals(Helper.toLocalNumberFormat(ar, "1") + " محرم " + Helper.toLocalNumberFormat(ar, "1446"),
                Util.getLocalDate(app, Util.getGregorinDateFromString("07-Jul-2024"), ar));
    }

    @Test
    public void haversineGivesKilometres() {
        // Paris to London.
        assertEquals(343.6, Util.haversine(48.8566, 2.3522, 51.5074, -0.1278), 0.5);
        // Identical points give zero.
        assertEquals(0.0, Util.haversine(35.7, 51.4, 35.7, 51.4), 1e-9);
    }

    @Test
    public void indexFromArrayOrMinusOne() {
        String[] codes = {"en", "fa", "ar"};
        assertEquals(1, Util.getIndexFromArray(codes, "fa"));
        // A code not in the array gives -1.
        assertEquals(-1, Util.getIndexFromArray(codes, "de"));
    }
}

/*
 * Converts between the millisecond instant and Hijri calendar fields. computeFields turns the
 * instant plus the zone offset into a local day number, then a Julian day number, and finds the
 * year, month and day by comparing against toJdn. computeTime does the reverse. add and roll
 * change the fields, pin the day to the month length through setYearMonthPinned, and call complete
 * before and after so that fields and time agree.
 */
package com.zalreren.localevents.classes.Date.HijraCalendarTool;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * A Calendar whose YEAR, MONTH (0 = Muharram) and DAY_OF_MONTH are Hijri. The days come from the
 * arithmetical (tabular) Islamic calendar with the civil epoch (1 Muharram 1 = 16 July 622
 * Julian) and the leap years 2, 5, 7, 10, 13, 16, 18, 21, 24, 26 and 29 of each 30-year cycle. It
 * may differ by a day from the sighted Umm al-Qura months; the app takes exact month starts from
 * the server's calendar table and this class for names and the year.
 */
public class UmmalquraCalendar extends Calendar {

    private static final long DAY_MS = 86400000L;
    /** Julian day number of 1970-01-01. */
    private static final long JDN_1970 = 2440588L;
    /**
     * toJdn(1, 1, 1) gives JDN_EPOCH + 1, the Julian day number of 1 Muharram 1.
     */
    private static final long JDN_EPOCH = 1948439L;

    private static final String[] MONTHS_AR = {
            "محرم", "صفر", "ربيع الأول", "ربيع الآخر", "جمادى الأولى", "جمادى الآخرة",
            "رجب", "شعبان", "رمضان", "شوال", "ذو القعدة", "ذو الحجة"
    };
    private static final String[] MONTHS_LATIN = {
            "Muharram", "Safar", "Rabi' al-awwal", "Rabi' al-thani", "Jumada al-awwal", "Jumada al-thani",
            "Rajab", "Sha'ban", "Ramadan", "Shawwal", "Dhu al-Qi'dah", "Dhu al-Hijjah"
    };

    /**
     * These are per-field limits indexed by the Calendar field constants, from ERA through
     * DST_OFFSET, and the limit methods below return them.
     */
    private static final int[] MIN = {1, 1, 0, 1, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, -13 * 3600000, 0};
    private static final int[] LEAST_MAX = {1, 9999, 11, 50, 5, 29, 354, 7, 4, 1, 11, 23, 59, 59, 999, 14 * 3600000, 3600000};
    private static final int[] MAX = {1, 9999, 11, 51, 6, 30, 355, 7, 5, 1, 11, 23, 59, 59, 999, 14 * 3600000, 7200000};

    public UmmalquraCalendar() {
        super();
        setTimeInMillis(System.currentTimeMillis());
    }

    @Override
    protected void computeFields() {
        // The offset at this instant includes daylight saving, so local is wall-clock milliseconds
        // since 1970-01-01.
        long offset = getTimeZone().getOffset(time);
        long local = time + offset;
        long epochDay = Math.floorDiv(local, DAY_MS);
        // floorDiv and floorMod keep instants before 1970 on the right day: -1 ms gives day -1 at
        // 86399999 ms of the day.
        int msOfDay = (int) Math.floorMod(local, DAY_MS);
        long jdn = epochDay + JDN_1970;

        // The first guess divides by 10631 days per 30-year cycle (30 × 354 plus 11 leap days).
        // The two loops then correct it by a year either way.
        int year = (int) Math.floorDiv(30 * (jdn - JDN_EPOCH - 1) + 10646, 10631L);
        while (toJdn(year, 1, 1) > jdn) year--;
        while (toJdn(year + 1, 1, 1) <= jdn) year++;
        // Steps back from Dhu al-Hijjah to the last month that starts on or before the day.
        int month = 12;
        while (toJdn(year, month, 1) > jdn) month--;
        int day = (int) (jdn - toJdn(year, month, 1)) + 1;
        int dayOfYear = (int) (jdn - toJdn(year, 1, 1)) + 1;
        int hour = msOfDay / 3600000;

        put(ERA, 1);
        put(YEAR, year);
        // Calendar months count from 0, so Hijri month 1 is stored as 0.
        put(MONTH, month - 1);
        put(DAY_OF_MONTH, day);
        put(DAY_OF_YEAR, dayOfYear);
        // 1970-01-01 was a Thursday (5).
        put(DAY_OF_WEEK, (int) Math.floorMod(epochDay + 4, 7L) + 1);
        put(DAY_OF_WEEK_IN_MONTH, (day - 1) / 7 + 1);
        put(WEEK_OF_MONTH, (day - 1) / 7 + 1);
        put(WEEK_OF_YEAR, (dayOfYear - 1) / 7 + 1);
        put(HOUR_OF_DAY, hour);
        put(AM_PM, hour / 12);
        put(HOUR, hour % 12);
        put(MINUTE, msOfDay / 60000 % 60);
        put(SECOND, msOfDay / 1000 % 60);
        put(MILLISECOND, msOfDay % 1000);
        put(ZONE_OFFSET, getTimeZone().getRawOffset());
        // The part of the offset beyond the raw zone offset is the daylight-saving shift, and zero
        // outside it.
        put(DST_OFFSET, (int) offset - getTimeZone().getRawOffset());
    }

    @Override
    protected void computeTime() {
        // After set or add, MONTH may lie outside 0 to 11. floorDiv and floorMod carry it into the
        // year, so month 12 of 1445 becomes month 0 of 1446. A DAY_OF_MONTH past the month's end
        // also carries, because it is added as days.
        int month = fields[MONTH];
        int year = fields[YEAR] + Math.floorDiv(month, 12);
        long epochDay = toJdn(year, Math.floorMod(month, 12) + 1, 1) + fields[DAY_OF_MONTH] - 1 - JDN_1970;
        long local = epochDay * DAY_MS + fields[HOUR_OF_DAY] * 3600000L + fields[MINUTE] * 60000L
                + fields[SECOND] * 1000L + fields[MILLISECOND];
        // The offset is looked up at local minus the raw offset, an estimate of the UTC instant,
        // because the true instant is what is being computed.
        time = local - getTimeZone().getOffset(local - getTimeZone().getRawOffset());
    }

    @Override
    public void add(int field, int amount) {
        // A zero amount returns before complete, leaving the fields untouched.
        if (amount == 0) return;
        complete();
        switch (field) {
            case YEAR:
            case MONTH:
                // Counting every month since year 0 lets a change cross years: year 1445, month
                // 11, plus one month gives 17352, which is year 1446, month 0.
                int months = fields[YEAR] * 12 + fields[MONTH] + (field == YEAR ? amount * 12 : amount);
                setYearMonthPinned(Math.floorDiv(months, 12), Math.floorMod(months, 12));
                break;
            // All day-like fields move the day of the month, and computeTime carries an
            // out-of-range day into the neighbouring months.
            case DAY_OF_MONTH:
            case DAY_OF_YEAR:
            case DAY_OF_WEEK:
                set(DAY_OF_MONTH, fields[DAY_OF_MONTH] + amount);
                break;
            // Week fields move the day of the month by seven days per unit.
            case WEEK_OF_YEAR:
            case WEEK_OF_MONTH:
            case DAY_OF_WEEK_IN_MONTH:
                set(DAY_OF_MONTH, fields[DAY_OF_MONTH] + 7 * amount);
                break;
            // Time fields go through the instant, so hours that pass midnight change the date as
            // well.
            case HOUR:
            case HOUR_OF_DAY:
                setTimeInMillis(getTimeInMillis() + amount * 3600000L);
                break;
            case MINUTE:
                setTimeInMillis(getTimeInMillis() + amount * 60000L);
                break;
            case SECOND:
                setTimeInMillis(getTimeInMillis() + amount * 1000L);
                break;
            case MILLISECOND:
                setTimeInMillis(getTimeInMillis() + amount);
                break;
            default:
                throw new IllegalArgumentException("field " + field);
        }
        // Recomputes the time and then the fields, so later reads see normalized values.
        complete();
    }

    @Override
    public void roll(int field, boolean up) {
        complete();
        int delta = up ? 1 : -1;
        if (field == YEAR) {
            setYearMonthPinned(fields[YEAR] + delta, fields[MONTH]);
        } else if (field == MONTH) {
            // Rolling the month wraps within the year without changing YEAR.
            setYearMonthPinned(fields[YEAR], Math.floorMod(fields[MONTH] + delta, 12));
        } else if (field == DAY_OF_MONTH) {
            // Day rolls wrap within the month: day 30 of a 30-day month rolled up gives 1, and day
            // 1 rolled down gives 30.
            int length = monthLength(fields[YEAR], fields[MONTH] + 1);
            set(DAY_OF_MONTH, Math.floorMod(fields[DAY_OF_MONTH] - 1 + delta, length) + 1);
        } else {
            throw new IllegalArgumentException("field " + field);
        }
        complete();
    }

    /**
     * MONTH gives the Hijri month name (Arabic for an Arabic locale, transliterated otherwise);
     * DAY_OF_WEEK gives the locale's weekday name. Other fields as Calendar.
     */
    @Override
    public String getDisplayName(int field, int style, Locale locale) {
        if (field == MONTH) {
            String[] names = "ar".equalsIgnoreCase(locale.getLanguage()) ? MONTHS_AR : MONTHS_LATIN;
            return names[get(MONTH)];
        }
        if (field == DAY_OF_WEEK) {
            DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
            // The weekday arrays are indexed by Calendar.SUNDAY through SATURDAY (1 to 7), which
            // matches DAY_OF_WEEK directly.
            return (style == SHORT ? symbols.getShortWeekdays() : symbols.getWeekdays())[get(DAY_OF_WEEK)];
        }
        return super.getDisplayName(field, style, locale);
    }

    @Override
    public int getMinimum(int field) {
        return MIN[field];
    }

    @Override
    public int getMaximum(int field) {
        return MAX[field];
    }

    @Override
    public int getGreatestMinimum(int field) {
        return MIN[field];
    }

    @Override
    public int getLeastMaximum(int field) {
        return LEAST_MAX[field];
    }

    /**
     * Writes a field without set(), which would mark the time as stale, so filling the fields in
     * computeFields does not invalidate the instant they came from.
     */
    private void put(int field, int value) {
        fields[field] = value;
        isSet[field] = true;
    }

    private void setYearMonthPinned(int year, int month) {
        // The day is cut to the new month's length, so 30 Muharram moved one month forward lands
        // on 29 Safar, as Safar has 29 days.
        int day = Math.min(fields[DAY_OF_MONTH], monthLength(year, month + 1));
        set(YEAR, year);
        set(MONTH, month);
        set(DAY_OF_MONTH, day);
    }

    private static int monthLength(int year, int month) {
        // Dhu al-Hijjah ends at the next year's start, which takes in the leap day: 29 days in a
        // common year and 30 in a leap year.
        return (int) ((month == 12 ? toJdn(year + 1, 1, 1) : toJdn(year, month + 1, 1)) - toJdn(year, month, 1));
    }

    /** Julian day number of a Hijri date; month is 1 to 12. */
    private static long toJdn(int year, int month, int day) {
        // (59 × (month − 1) + 1) / 2 gives months of 30 and 29 days in turn (0, 30, 59, 89 and so
        // on), and floorDiv(3 + 11 × year, 30) counts the leap days of the earlier years.
        return day + (59L * (month - 1) + 1) / 2 + (year - 1) * 354L + Math.floorDiv(3 + 11L * year, 30L) + JDN_EPOCH;
    }
}

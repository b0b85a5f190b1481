package com.zalreren.localevents.classes.Date;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Gregorian to Iranian (Shamsi, Jalali) converter for one day. The Iranian date is kept as a day
 * count from 1970-01-01 in the device time zone; the Gregorian date is that day at local midnight.
 * Leap years follow the 33-year arithmetic cycle (years whose remainder by 33 is 1, 5, 9, 13, 17,
 * 22, 26 or 30), which matches the official calendar for the years in use (1403 is leap).
 * Names and numbers are given in Persian, as the tool is only used when the app runs in Farsi.
 */
public class CalendarTool {

    private static final long DAY_MS = 86400000L;
    /** 1 Farvardin 1403 fell on 2024-03-20, day 19802 from 1970-01-01. */
    private static final long FARVARDIN_1403 = 19802L;
    private static final int[] LEAP_REMAINDERS = {1, 5, 9, 13, 17, 22, 26, 30};
    private static final int CYCLE_DAYS = 33 * 365 + 8;

    private static final String[] MONTH_NAMES = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };
    /** Index 0 is Sunday, as Calendar.DAY_OF_WEEK - 1. */
    private static final String[] WEEKDAY_NAMES = {
            "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"
    };

    private long epochDay;
    private int iranianYear;
    private int iranianMonth;
    private int iranianDay;

    public CalendarTool(Date date) {
        long t = date.getTime();
        setEpochDay(Math.floorDiv(t + TimeZone.getDefault().getOffset(t), DAY_MS));
    }

    /**
     * The Gregorian day of the current Iranian date, at local midnight.
     */
    public Date getGregorianDate() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(epochDay * DAY_MS);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return local.getTime();
    }

    /**
     * Month is 1 to 12. A day past the month's end (or below 1) carries into the next (or
     * previous) month.
     */
    public void setIranianDate(int year, int month, int day) {
        int monthStart = month <= 6 ? (month - 1) * 31 : 186 + (month - 7) * 30;
        setEpochDay(startOfYear(year) + monthStart + day - 1);
    }

    public int getIranianYear() {
        return iranianYear;
    }

    /** 1 for Farvardin through 12 for Esfand. */
    public int getIranianMonth() {
        return iranianMonth;
    }

    public String getIranianDayFormat() {
        return toPersianDigits(String.valueOf(iranianDay));
    }

    public String getIranianMonthName() {
        return MONTH_NAMES[iranianMonth - 1];
    }

    public String getIranianYearFormat() {
        return toPersianDigits(String.valueOf(iranianYear));
    }

    public String getWeekDayStr() {
        // 1970-01-01 was a Thursday (index 4).
        return WEEKDAY_NAMES[(int) Math.floorMod(epochDay + 4, 7L)];
    }

    private void setEpochDay(long day) {
        epochDay = day;
        int year = 1403 + (int) Math.floor((day - FARVARDIN_1403) / 365.2424);
        while (startOfYear(year) > day) year--;
        while (startOfYear(year + 1) <= day) year++;
        int dayOfYear = (int) (day - startOfYear(year));
        iranianYear = year;
        if (dayOfYear < 186) {
            iranianMonth = dayOfYear / 31 + 1;
            iranianDay = dayOfYear % 31 + 1;
        } else {
            iranianMonth = 7 + (dayOfYear - 186) / 30;
            iranianDay = (dayOfYear - 186) % 30 + 1;
        }
    }

    /** Days from 1970-01-01 to 1 Farvardin of the given year. */
    private static long startOfYear(int year) {
        int remainder = Math.floorMod(year, 33);
        int leapsBefore = 0;
        for (int r : LEAP_REMAINDERS) {
            if (r < remainder) leapsBefore++;
        }
        long days = (long) CYCLE_DAYS * Math.floorDiv(year, 33) + 365L * remainder + leapsBefore;
        return days - ((long) CYCLE_DAYS * Math.floorDiv(1403, 33) + 365L * Math.floorMod(1403, 33) + 4) + FARVARDIN_1403;
    }

    private static String toPersianDigits(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            sb.append(c >= '0' && c <= '9' ? (char) ('\u06F0' + (c - '0')) : c);
        }
        return sb.toString();
    }
}

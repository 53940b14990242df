/*
 * Formats and parses dates with fixed Chinese-locale patterns, building a fresh SimpleDateFormat
 * per call because that class keeps mutable state and cannot be shared between threads. The
 * picked-time pair, bluePickedDate2String and bluePickedDate2Long, round-trips at minute
 * precision.
 */
package com.quarero.newRetail.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the track screens show them: 2024年05月01日 for a day, 08:30 for a time; a shared
 * digital key's times as shown and as picked.
 */
public class TimeUtil {
    public static String date2String(Date date) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date);
    }

    /**
     * Only hour and minute of the calendar are written, e.g. 08:30.
     */
    public static String getDateString(Calendar calendar) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(calendar.getTime());
    }

    public static Date getDateWithTimeString(String pattern, String text) throws ParseException {
        // A text whose start does not match the pattern throws ParseException to the caller.
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
    }

    /** Today plus dayOffset days, at hour:minute. */
    public static Calendar getCalendarCurrentByDate(int dayOffset, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // add rolls month and year over, so offset 1 on 31 January gives 1 February; with seconds
        // and milliseconds zeroed, (1, 8, 30) yields tomorrow at 08:30:00.000.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static final String BLUE_SHOWN = "yyyy年MM月dd日 HH:mm";
    private static final String BLUE_PICKED = "yyyy-MM-dd HH:mm";

    /** A shared key's time as shown. */
    public static String blueDate2String(Date date) {
        return new SimpleDateFormat(BLUE_SHOWN, Locale.CHINA).format(date);
    }

    /** A picked time, read back by bluePickedDate2Long. */
    public static String bluePickedDate2String(Date date) {
        return new SimpleDateFormat(BLUE_PICKED, Locale.CHINA).format(date);
    }

    /** The milliseconds of a bluePickedDate2String text; 0 when it is not one. */
    public static long bluePickedDate2Long(String text) {
        try {
            // Seconds are not in the pattern, so a date at 08:30:45 written by
            // bluePickedDate2String comes back as 08:30:00.
            return new SimpleDateFormat(BLUE_PICKED, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}

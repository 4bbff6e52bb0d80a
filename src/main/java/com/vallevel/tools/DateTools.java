package com.vallevel.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the servers read them: ISO 8601 in UTC, "yyyy-MM-dd'T'HH:mm:ss'Z'".
 */
public class DateTools {

    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat(ISO_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String formatDate(long time) {
        return isoFormat().format(new Date(time));
    }

    public static String formatDate(Date date) {
        return date == null ? null : isoFormat().format(date);
    }

    /** The UTC day of the date as "yyyyMMdd'T'" followed by the given time part, e.g. "000000Z". */
    public static String formatDate(Date date, String timeSuffix) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date) + "T" + timeSuffix;
    }

    /** Reads a date written by formatDate(long). */
    public static long parseDate(String date) throws ParseException {
        return isoFormat().parse(date).getTime();
    }

    public static int getCurrentDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public static int getCurrentDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getCurrentDayOfYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }
}

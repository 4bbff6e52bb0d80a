package com.minonia.p2p.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time texts of the p2p documents: dates are UTC "yyyyMMdd'T'HHmmss'Z'".
 */
public final class Utils {
    private static final String DATE_FORMAT = "yyyyMMdd'T'HHmmss'Z'";

    private Utils() {
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    public static String formatDate(long millis) {
        return formatDate(new Date(millis));
    }

    public static String formatDate(Date date) {
        return date == null ? "" : dateFormat().format(date);
    }

    /** @return the date, or null when the text is empty or not a date. */
    public static Date parseDate(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return dateFormat().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date stringToDate(String text) {
        return parseDate(text);
    }

    /** Formats a duration in milliseconds as H:MM:SS. */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}

package com.bridato.kobjects.isodate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 dates as the XML models carry them, e.g. 2024-05-01T10:20:30.123Z or
 * 2024-05-01T12:20:30+02:00.
 */
public class IsoDate {
    public static final int DATE = 1;
    public static final int TIME = 2;
    public static final int DATE_TIME = 3;

    private static final String[] PATTERNS = {"yyyy-MM-dd", "HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"};

    public static String dateToString(Date date, int type) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERNS[type - 1], Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Reads a date with or without fraction of seconds, with Z or an offset (UTC when absent). */
    public static Date stringToDate(String text, int type) {
        String s = text.trim();
        if (type == DATE) {
            s = s + "T00:00:00Z";
        } else if (type == TIME) {
            s = "1970-01-01T" + s;
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};
        for (int i = 0; i < patterns.length; i++) {
            SimpleDateFormat format = new SimpleDateFormat(patterns[i], Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                return format.parse(s.replaceAll("\\.(\\d{3})\\d+", ".$1"));
            } catch (ParseException e) {
                // next pattern
            }
        }
        throw new IllegalArgumentException("Not an ISO 8601 date: " + text);
    }
}

package com.bridato.lcc.platform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates for query parameters with a SimpleDateFormat pattern.
 */
public class DateFormatter {
    public String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}

/*
 * Injected singleton that sets up a list of date patterns, all read in UTC, and a list of
 * special-character strings. It also offers a lenient conversion from a string to an int.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.Context;

import com.minonia.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class Converter {
    private final Context context;
    private final List<SimpleDateFormat> dateFormats;
    private final ArrayList<String> specialChars;
    private final Log log;
    
    @Inject
    public Converter(Context context, Log log) {
        super();
        this.dateFormats = new ArrayList<SimpleDateFormat>();
        this.specialChars = new ArrayList<String>();
        this.context = context;
        this.log = log;
        this.initDateFormats();
        // Some entries are two characters long, such as "&&" and "||", which is why the list holds
        // strings rather than chars.
        this.specialChars.add("\\");
        this.specialChars.add("+");
        this.specialChars.add("-");
        this.specialChars.add("&&");
        this.specialChars.add("||");
        this.specialChars.add("!");
        this.specialChars.add("(");
        this.specialChars.add(")");
        this.specialChars.add("{");
        this.specialChars.add("}");
        this.specialChars.add("[");
        this.specialChars.add("]");
        this.specialChars.add("^");
        this.specialChars.add("\"");
        this.specialChars.add("~");
        this.specialChars.add("*");
        this.specialChars.add("?");
        this.specialChars.add(":");
        this.specialChars.add(" ");
    }
    
    private void initDateFormats() {
        this.dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'", Locale.US));
        this.dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS", Locale.US));
        this.dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SS'Z'", Locale.US));
        this.dateFormats.add(new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US));
        this.dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US));
        this.dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US));
        // Uses a 12-hour clock with an AM/PM marker and puts the day before the month.
        this.dateFormats.add(new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.US));
        // A quoted 'Z' is a literal letter, not a zone offset, so parsing it sets no zone. Setting
        // UTC on every format makes such times read as UTC.
        for (final SimpleDateFormat simpleDateFormat : this.dateFormats) {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }
    /**
     * Returns 0 instead of throwing for any text Integer.valueOf rejects, such as null, "", "4x"
     * or "3000000000", which overflows int; "42" gives 42. Callers cannot tell a real 0 from a
     * failed parse.
     */
    public static int toInt(final String s) {
        try {
            return Integer.valueOf(s);
        }
        catch (NumberFormatException ex) {
            return 0;
        }
    }
}

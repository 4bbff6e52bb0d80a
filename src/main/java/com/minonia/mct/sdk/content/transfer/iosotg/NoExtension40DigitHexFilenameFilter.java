package com.minonia.mct.sdk.content.transfer.iosotg;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/** Accepts the file names of an iTunes backup's data files: 40 hex digits, no extension. */
public class NoExtension40DigitHexFilenameFilter implements FilenameFilter {

    private static final Pattern NAME = Pattern.compile("[0-9a-fA-F]{40}");

    @Override
    public final boolean accept(File dir, String name) {
        return NAME.matcher(name).matches();
    }
}

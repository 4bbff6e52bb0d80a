package com.minonia.mct.android.ui.launcher.iosotg;

import java.util.List;

/**
 * Runs commands in a plain (non-root) sh.
 */
public class Shell$SH {

    /** @return true when sh can be started */
    public static boolean available() {
        return Shell$Builder.run("sh", new String[] { "echo -OK-" }) != null;
    }

    /** @return the output lines, or null when sh could not be run */
    public static List<String> run(String[] commands) {
        return Shell$Builder.run("sh", commands);
    }
}

package com.minonia.mct.sdk.otg;

import java.util.List;

/**
 * Runs commands in a plain sh (file moves of the iPhone backup).
 */
public class Shell$SH {

    /** @return the output lines, or null when sh could not be run */
    public static List<String> run(String[] commands) {
        return com.minonia.mct.android.ui.launcher.iosotg.Shell$SH.run(commands);
    }
}

package com.minonia.mct.android.ui.launcher.iosotg;

import java.util.List;

/**
 * Runs commands in a root shell (su), when the phone has one.
 */
public class Shell$SU {

    /** @return true when su runs commands as root */
    public static boolean available() {
        List<String> out = Shell$Builder.run("su", new String[] { "id" });
        if (out == null) {
            return false;
        }
        for (String line : out) {
            if (line.contains("uid=0")) {
                return true;
            }
        }
        return false;
    }

    /** @return the su version (internal or display form), or null */
    public static String version(boolean internal) {
        List<String> out = Shell$Builder.run(internal ? "su -V" : "su -v", new String[] { "exit" });
        return out == null || out.isEmpty() ? null : out.get(0).trim();
    }

    /** @return the output lines, or null when su could not be run */
    public static List<String> run(String[] commands) {
        return Shell$Builder.run("su", commands);
    }
}

/*
 * Lists the known operating systems with their lowercase names; fromString maps an exact name to
 * its constant and anything else to unknown.
 */
package com.minonia.p2p.containers;

/** Known operating systems */
public enum Os {
    android("android"), ios("ios"), blackberry("blackberry"), windows("windows"), unknown(
        "unknown");

    private final String name;

    private Os(String str) {
        this.name = str;
    }

    @Override
    public final String toString() {
        return name;
    }

    public static Os fromString(String raw) {
        // Case-sensitive, so "Android" maps to unknown; a null argument throws
        // NullPointerException.
        if (raw.equals(android.toString()))
            return Os.android;
        if (raw.equals(ios.toString()))
            return Os.ios;
        if (raw.equals(blackberry.toString()))
            return Os.blackberry;
        if (raw.equals(windows.toString()))
            return Os.windows;
        return Os.unknown;
    }

}

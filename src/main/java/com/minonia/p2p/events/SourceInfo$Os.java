/*
 * Converts between one-letter OS codes and these constants: toString gives the code, fromString
 * turns a code back into a constant, and fullOSname turns a code into the toString of the matching
 * member of the imported Os type. Both lookups compare case-insensitively against the codes and
 * fall back to unknown for any other input.
 */
package com.minonia.p2p.events;

import com.minonia.p2p.containers.Os;

public enum SourceInfo$Os {
        ios("i"),
        android("a"),
        blackberry("b"),
        windows("w"),
        unknown("u");

        private final String name;

        // Constructor
        SourceInfo$Os(String name) {
            this.name = name;
        }

        // Methods
        public final String toString() {
            return this.name;
        }

        /**
         * Matches codes, not names: "A" or "a" gives android, but "android" gives unknown; a null
         * argument throws NullPointerException.
         */
        public static SourceInfo$Os fromString(String string) {
            if (string.equalsIgnoreCase(android.toString())) {
                return android;
            }
            if (string.equalsIgnoreCase(ios.toString())) {
                return ios;
            }
            if (string.equalsIgnoreCase(blackberry.toString())) {
                return blackberry;
            }
            if (string.equalsIgnoreCase(windows.toString())) {
                return windows;
            }
            return unknown;
        }

        /**
         * Uses the same matching as fromString, so an unmatched code yields the unknown entry's
         * text.
         */
        public static String fullOSname(String string) {
            if (string.equalsIgnoreCase(android.toString())) {
                return Os.android.toString();
            }
            if (string.equalsIgnoreCase(ios.toString())) {
                return Os.ios.toString();
            }
            if (string.equalsIgnoreCase(blackberry.toString())) {
                return Os.blackberry.toString();
            }
            if (string.equalsIgnoreCase(windows.toString())) {
                return Os.windows.toString();
            }
            return Os.unknown.toString();
        }
    }

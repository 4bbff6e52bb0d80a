/*
 * Holds blacklist patterns and a whitelist that maps patterns to password values. The lists are
 * filled from constructor arrays and also by the XML parser, which writes directly into the
 * protected collections. Lookups use * wildcard matching, not exact equality.
 */
package com.minonia.mct.sdk.net.wifi;

import java.util.ArrayList;
import java.util.HashMap;

public class RoutersList {

    protected final ArrayList<String> blacklist = new ArrayList<>();
    protected final HashMap<String, String> whitelistMap = new HashMap<>();

    public RoutersList(
            final CharSequence[] blacklistEntries,
            final CharSequence[] whitelistKeys,
            final CharSequence[] whitelistValues) {
        if (blacklistEntries != null) {
            for (final CharSequence blacklistEntry: blacklistEntries) {
                this.blacklist.add(blacklistEntry.toString());
            }
        }
        if (whitelistKeys != null) {
            for (int i = 0; i < whitelistKeys.length; i++) {
                // Missing values become empty strings; with 3 keys and 2 values, the third key
                // maps to "".
                final String value =
                        whitelistValues != null && whitelistValues.length > i ?
                        whitelistValues[i].toString(): "";
                this.whitelistMap.put(whitelistKeys[i].toString(), value);
            }
        }
    }

    public final boolean isBlacklisted(final String value) {
        for (final String blacklisted: this.blacklist) {
            if (matchesPattern(value, blacklisted)) return true;
        }
        return false;
    }

    public final boolean isWhitelisted(final String value) {
        for (final String whitelisted: this.whitelistMap.keySet()) {
            if (matchesPattern(value, whitelisted)) return true;
        }
        return false;
    }

    /**
     * Returns the value of the first matching pattern in HashMap iteration order, which is
     * unspecified when several patterns match.
     */
    public final String getWhitelistValue(final String key) {
        for (final String whitelisted: this.whitelistMap.keySet()) {
            if (matchesPattern(key, whitelisted)) {
                return this.whitelistMap.get(whitelisted);
            }
        }
        return null;
    }

    /**
     * Each literal piece between asterisks must occur in order, with no anchoring at either end.
     * "Ho*me" against "Home" finds "Ho" at 0, leaving "me", which is found at 0, so the result is
     * true, and "Home" also matches "MyHome5".
     */
    private static boolean matchesPattern(final String value, final String patternMask){
        if (value == null || patternMask == null) return false;
        final String[] parts = patternMask.split("\\*");
        String rest = value;
        for (String part : parts) {
            final int index = rest.indexOf(part);
            if (index == -1) return false;
            rest = rest.substring(index + part.length());
        }
        return true;
    }

    public final boolean isWhitelistEmpty() {
        return this.whitelistMap.isEmpty();
    }
}

/*
 * Holds two static helpers for UI code: a feature lock that checks a label against a
 * semicolon-separated config string, and a font loader that caches Typeface objects by the
 * requested name. setConfig must run before isKeyAllowed can refuse anything; until then config is
 * null and every label is allowed. The font helper first tries the built-in sans-serif family for
 * a few known names, then falls back to a font file in the app assets.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UiUtils {

    private static String TAG = UiUtils.class.getSimpleName();

    /**************************************************************************/
    /** Feature lock **/
    private static String config;

    /**
     * Filled by isKeyAllowed as it parses the config, mapping each key to its third field;
     * setConfig replaces it with an empty map, so entries from an earlier config do not carry
     * over.
     */
    public static HashMap keyValues;

    /**
     * Only stores the string; parsing happens lazily on each isKeyAllowed call.
     */
    public static void setConfig(String featureConfig) {
        keyValues = new HashMap<String, Integer>();
        config = featureConfig;
    }

    /**
     * Splits the config into pairs on ';' and each pair into fields on ':', both ignoring
     * surrounding spaces. It returns false as soon as the label's stored third field is 3,
     * otherwise true; for example "a:1:3; b:2:5" refuses "a" on the first pair but allows "b",
     * whose value is 5.
     */
    public static boolean isKeyAllowed(String label) {
        if (config == null || config.isEmpty())
            return true;
        String delims = "\\s*;\\s*";
        List<String> keyValuePairs = Arrays.asList(config.split(delims));
        delims = "\\s*:\\s*";
        for (int i = 0, len = keyValuePairs.size(); i < len; i++) {
            List<String> keyValuePair = Arrays.asList(keyValuePairs.get(i).split(delims));
            // Pairs without exactly three fields, such as "a:1" or an empty trailing piece, are
            // skipped rather than rejected.
            if (keyValuePair.size() != 3) {
                continue;
            }
            String key = keyValuePair.get(0);
            // A non-numeric second or third field makes parseInt throw NumberFormatException,
            // which propagates to the caller.
            Integer minVer = Integer.parseInt(keyValuePair.get(1));
            Integer maxVer = Integer.parseInt(keyValuePair.get(2));
            keyValues.put(key, maxVer);
            // The lookup runs after every put, so the label is found as soon as its own pair has
            // been stored.
            if (keyValues.containsKey(label)) {
                int intVer = (Integer) keyValues.get(label);
                if (intVer == 3) {
                    return false;
                }
            }
        }
        return true;
    }
    /** Feature lock END **/

    /** An SSID as shown to the user: without the quotes Android puts around it. */
    public static String formatSsid(String ssid) {
        // The length check keeps a lone quote character unchanged; the two-character input "\"\""
        // becomes an empty string.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
    /**************************************************************************/

    /**************************************************************************/
    /** Fonts **/
    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();
    private static final String[] fontNames = {
        "Roboto_Rg", "Roboto_Md", "Roboto_It"
    };

    /**
     * Returns null for a null name, an unknown font or any load failure, since exceptions are
     * swallowed below.
     */
    public static Typeface loadFont(final Context a_Context, final String a_sFont) {
        Typeface tf = null;
        int fontPosition = 0;
        if (a_sFont != null) {
            try {
                // check if it's in the cache
                if (fontCache.containsKey(a_sFont)) {
                    tf = fontCache.get(a_sFont);
                } else {
                    // check if font is defined in fontNames
                    for (int i = 0; i < fontNames.length; i++) {
                        // The match ignores case, but the cache key is the caller's exact
                        // spelling, so "roboto_md" and "Roboto_Md" are cached separately.
                        if (a_sFont.equalsIgnoreCase(fontNames[i])) {
                            fontPosition = i;
                            // The array index doubles as the Typeface style: 0 is NORMAL, 1 BOLD
                            // and 2 ITALIC, so "Roboto_Md" yields bold sans-serif.
                            tf = Typeface.create(Typeface.SANS_SERIF, fontPosition);
                            if (tf != null) {
                                fontCache.put(a_sFont, tf);
                            }
                            return tf;
                        }
                    }
                    // not found, so try from assets
                    tf = Typeface.createFromAsset(a_Context.getAssets(), "fonts/" + a_sFont);
                    if (tf != null) {
                        fontCache.put(a_sFont, tf);
                    }
                }
            } catch (Exception e) {
                // could not find/load font
            }
        }
        return tf;
    }
    /** Fonts END **/
    /**************************************************************************/

}

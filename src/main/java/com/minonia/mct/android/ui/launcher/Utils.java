/*
 * Resolves a font name to a Typeface, caching each result by the exact name it was asked for. The
 * three fixed names map to styles of the system sans-serif family, and any other name is loaded
 * from the app's assets.
 */
package com.minonia.mct.android.ui.launcher;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class Utils {
    private static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
    private static final String[] fontNames
            = {"Roboto_Rg","Roboto_Md","Roboto_It"};

    public static Typeface loadFont(Context context, String fontface) {
        Typeface typeface = null;
        try {
            if (fontface != null && typefaceCache.containsKey(fontface))
                return typefaceCache.get(fontface);
            else {
                for(int i = 0; i < Utils.fontNames.length; i++) {
                    String fontName = Utils.fontNames[i];
                    if(fontface.equalsIgnoreCase(fontName)) {
                        // The array index doubles as the style constant: Roboto_Md at index 1
                        // gives Typeface.BOLD, and Roboto_It at index 2 gives Typeface.ITALIC.
                        typeface = Typeface.create(Typeface.SANS_SERIF, i);
                        if(typeface != null)
                            typefaceCache.put(fontface, typeface);
                        return typeface;
                    }
                }
                // Any exception thrown while matching or loading is swallowed, and the method then
                // returns null.
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/ATTAleckSans/"+ fontface);
                if(typeface != null) {
                    typefaceCache.put(fontface, typeface);
                    return typeface;
                }
            }
        } catch (Exception e) {
        }
        // the font could not be found or loaded
        return typeface;
    }
}

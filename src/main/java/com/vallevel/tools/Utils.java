package com.vallevel.tools;

import android.content.Context;
import android.util.TypedValue;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small device and URL helpers.
 */
public class Utils {

    /** An http or https URL with a host. */
    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            URL u = new URL(url);
            return ("http".equals(u.getProtocol()) || "https".equals(u.getProtocol())) && u.getHost().length() > 0;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /** Push needs the play-services GCM classes. */
    public static boolean isGcmSupported(Context context) {
        try {
            Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static String getTimeZone(Context context) {
        return TimeZone.getDefault().getID();
    }

    /** The locale of the device, e.g. "fr_FR"; the SIM's MCC+MNC, when known, is not needed for it. */
    public static String getLocaleFromMcc(Context context, String mccMnc) {
        return Locale.getDefault().toString();
    }

    public static float dipToPx(Context context, int dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}

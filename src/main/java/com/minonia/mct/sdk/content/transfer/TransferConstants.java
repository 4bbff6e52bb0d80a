package com.minonia.mct.sdk.content.transfer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Constants shared by the transfer classes.
 */
public interface TransferConstants {

    /**
     * The categories that are shown as settings in a transfer summary, each with the name of the
     * settings file part it comes from.
     */
    Map<String, String> SETTINGS_CATEGORIES = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("settings.sync", "settings");
            put("sound_settings", "sound");
            put("ringtone_settings", "ringtone");
            put("wallpaper_settings", "wallpaper");
            put("screen_settings", "screen");
            put("settings_restore_failed", "settings");
            put("custom_restore_settings", "settings");
        }
    });

    /** The MIME types a contacts vCard file is stored under (the second from Android 6 on). */
    String CONTACT_VCF_MIME = "text/x-vcard";
    String CONTACT_VCF_MIME_OTHER = "text/vcard";
}

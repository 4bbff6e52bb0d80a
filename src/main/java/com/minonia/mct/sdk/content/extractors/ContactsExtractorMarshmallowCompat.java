package com.minonia.mct.sdk.content.extractors;

import android.content.Context;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;

import java.io.File;

/**
 * Used when the vCard helper cannot be set up (contacts permission refused to it on Android 6+):
 * exports each contact's vCard through the contacts provider into the contacts cache file.
 */
public class ContactsExtractorMarshmallowCompat extends ContactsLegacyExtractor {

    public ContactsExtractorMarshmallowCompat(Context context) {
        super(context, context.getCacheDir().getAbsolutePath() + File.separator + RemoteStorageManager.CONTACTS_FILE_NAME,
                "contacts.sync");
    }
}

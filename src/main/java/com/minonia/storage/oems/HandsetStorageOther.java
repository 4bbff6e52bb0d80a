package com.minonia.storage.oems;

import android.content.Context;

import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetails.HANDSET_TYPE;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

/**
 * Plain detection: the platform's external storage root is the phone storage, no SD card.
 */
public class HandsetStorageOther extends HandsetStorage {

    private final Context context;

    public HandsetStorageOther(Log log, Context context) {
        super(log);
        this.context = context;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void detectStorage(HandsetStorageDetails details) {
        details.setHandsetType(HANDSET_TYPE.OTHER);
        details.setPhoneStorageDirectory(Environment.getExternalStorageDirectory());
        details.setPhoneStorageState(Environment.getExternalStorageState());
        details.setHasPhoneStorage(details.getPhoneStorageDirectory() != null);
        details.setHasExternalStorage(false);
        details.setExternalStorageDirectory(null);
        details.setExternalStorageState(Environment.MEDIA_REMOVED);
        details.setApplicationStorageDirectory(context.getExternalFilesDir(null));
        log.d("HandsetStorageOther", "phone storage %s (%s)", details.getPhoneStorageDirectory(), details.getPhoneStorageState());
    }
}

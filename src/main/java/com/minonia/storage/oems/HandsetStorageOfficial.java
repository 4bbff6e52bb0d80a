package com.minonia.storage.oems;

import android.content.Context;

import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetails.HANDSET_TYPE;
import com.minonia.util.Log;

import java.io.File;

/**
 * Detection through the platform API: a second app folder from Context.getExternalFilesDirs lies on
 * a removable SD card, whose root is the part of that path before "/Android/".
 */
public class HandsetStorageOfficial extends HandsetStorage {

    private final Context context;
    private final HandsetStorageOther otherStorage;

    public HandsetStorageOfficial(Log log, Context context, HandsetStorageOther otherStorage) {
        super(log);
        this.context = context;
        this.otherStorage = otherStorage;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void detectStorage(HandsetStorageDetails details) {
        otherStorage.detectStorage(details);
        details.setHandsetType(HANDSET_TYPE.OFFICIAL);
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null && dirs.length > 1 && dirs[1] != null) {
            String path = dirs[1].getAbsolutePath();
            int pos = path.indexOf("/Android/");
            File root = pos > 0 ? new File(path.substring(0, pos)) : dirs[1];
            details.setExternalStorageDirectory(root);
            details.setExternalStorageState(android.os.Environment.getExternalStorageState(dirs[1]));
            details.setHasExternalStorage(true);
            log.d("HandsetStorageOfficial", "SD card %s (%s)", root, details.getExternalStorageState());
        }
    }
}

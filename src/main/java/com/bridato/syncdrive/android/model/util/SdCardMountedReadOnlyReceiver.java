/*
 * Broadcast receiver that acts when the intent's "read-only" extra is true; a missing extra counts
 * as false. It then backs up public files to external storage under the configured download folder
 * path. It does this only when public files are not already set to live on the external SD card
 * and the storage state reads "mounted_ro", Android's read-only mount state.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;

import javax.inject.Inject;

public class SdCardMountedReadOnlyReceiver extends InjectedBroadcastReceiver {
    @Inject
    ApiConfigManager mApiConfigManager;
    @Inject
    DataStorage mDataStorage;
    @Inject
    Storage mStorage;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        super.onReceive(ctx, intent);
        if (intent.getBooleanExtra("read-only", false)) {
            if (!this.mDataStorage.getPublicFilesOnExternalSdCard() && "mounted_ro".equals(this.mStorage.getExternalStorageState("SdCardMountedReadOnlyReceiver", HandsetStorageDetectionReason.READ_WRITE_ACCESS))) {
                this.mDataStorage.backupPublicFilesToExternalStorage("SdCardMountedReadOnlyReceiver", this.mApiConfigManager.getDownloadFolderPath());
            }
        }
    }
}

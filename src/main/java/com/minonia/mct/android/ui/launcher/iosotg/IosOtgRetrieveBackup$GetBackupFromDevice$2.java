/*
 * Logs each stderr line of the backup shell and ends the backup wait when the success or failure
 * marker appears; unlike the stdout listener, it parses no progress.
 */
package com.minonia.mct.android.ui.launcher.iosotg;

import android.util.Log;

class IosOtgRetrieveBackup$GetBackupFromDevice$2 implements StreamGobbler$OnLineListener {
    final IosOtgRetrieveBackup$GetBackupFromDevice outer;

    IosOtgRetrieveBackup$GetBackupFromDevice$2(IosOtgRetrieveBackup$GetBackupFromDevice paramGetBackupFromDevice) {
        outer = paramGetBackupFromDevice;
    }

    public void onLine(String paramString) {
        Log.e("IosOtgRetrieveBackup", "BACKUP2 (stderr): " + paramString);
        if (paramString.contains(outer.successMarker)) {
            outer.outer.backupInProgress = false;
            outer.outer.backupSucceeded = true;
        } else if (paramString.contains(outer.failedMarker)) {
            outer.outer.backupInProgress = false;
        }
    }
}

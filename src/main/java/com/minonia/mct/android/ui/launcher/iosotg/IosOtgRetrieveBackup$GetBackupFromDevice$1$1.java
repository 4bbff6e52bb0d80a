/*
 * Watches the standard output of the backup command that runs in the shared interactive shell.
 * Each line is logged, then checked for the success or failure marker, which ends the wait in
 * retrieveBackup, and finally scanned for a progress percentage. When the whole command block
 * ends, the shared shell is cleared and the wait ends as well.
 */
package com.minonia.mct.android.ui.launcher.iosotg;

import android.util.Log;

class IosOtgRetrieveBackup$GetBackupFromDevice$1$1 implements Shell$OnCommandLineListener {
    final IosOtgRetrieveBackup$GetBackupFromDevice$1 outer;

    IosOtgRetrieveBackup$GetBackupFromDevice$1$1(IosOtgRetrieveBackup$GetBackupFromDevice$1 paramIosOtgRetrieveBackup$GetBackupFromDevice$1) {
        outer = paramIosOtgRetrieveBackup$GetBackupFromDevice$1;
    }

    /**
     * Runs once the queued command block has finished; clearing backupInProgress here releases the
     * polling loop even when no marker line was ever printed.
     */
    public void onCommandResult(int paramInt) {
        outer.outer.outer.logMessage("SU session has exited: exitCode " + paramInt);
        IosOtgRetrieveBackup.interactiveShell = null;
        outer.outer.outer.backupInProgress = false;
    }

    public void onLine(String paramString) {
        Log.e("IosOtgRetrieveBackup", "BACKUP2 (stdout): " + paramString);
        // Success is tested before failure, so a line holding both markers counts as a success.
        if (paramString.contains(outer.outer.successMarker)) {
            outer.outer.outer.backupInProgress = false;
            outer.outer.outer.backupSucceeded = true;
        } else if (paramString.contains(outer.outer.failedMarker)) {
            outer.outer.outer.backupInProgress = false;
        } else if ((paramString.contains("[=")) && (paramString.contains(" ]")) && (paramString.contains("% Finished"))) {
            // The percentage is in the three characters before the last '%'
            String str2 = paramString.substring(-3 + paramString.lastIndexOf('%'), paramString.lastIndexOf('%')).trim();
            // For a line such as "[=====     ]  45% Finished", the three characters before the
            // last '%' are " 45", which trim turns into "45" and parseInt stores as 45.
            if (str2 != null)
                outer.outer.outer.progress = Integer.parseInt(str2);
        }
    }
}

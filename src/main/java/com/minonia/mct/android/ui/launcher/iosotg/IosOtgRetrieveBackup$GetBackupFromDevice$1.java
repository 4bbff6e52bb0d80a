/*
 * Handles the result of opening the backup shell. A nonzero code records the failure and drops the
 * shared shell. A zero code queues the setup commands and the backup command built by the outer
 * task, and the $1$1 listener watches their output.
 */
package com.minonia.mct.android.ui.launcher.iosotg;

import java.util.List;

class IosOtgRetrieveBackup$GetBackupFromDevice$1 implements Shell$OnCommandResultListener {
    final IosOtgRetrieveBackup$GetBackupFromDevice outer;
    final String command;

    IosOtgRetrieveBackup$GetBackupFromDevice$1(IosOtgRetrieveBackup$GetBackupFromDevice paramIosOtgRetrieveBackup$GetBackupFromDevice, String paramString) {
        outer = paramIosOtgRetrieveBackup$GetBackupFromDevice;
        command = paramString;
    }

    public void onCommandResult(int paramInt, List<String> paramList) {
        // A nonzero code means the shell never opened; clearing backupInProgress ends the wait in
        // retrieveBackup while backupSucceeded is still false.
        if (paramInt != 0) {
            outer.outer.backupInProgress = false;
            outer.outer.logMessage("Error opening root shell: exitCode " + paramInt);
            IosOtgRetrieveBackup.interactiveShell = null;
            return;
        }
        // The library path is exported first so the backup binary can load its libraries; the
        // directory is then removed, recreated and entered before the backup writes there, and pwd
        // echoes the working directory into the log.
        String[] arrayOfString = new String[6];
        arrayOfString[0] = outer.exportLibPathCommand;
        arrayOfString[1] = outer.rmCommand;
        arrayOfString[2] = outer.mkdirCommand;
        arrayOfString[3] = outer.cdCommand;
        arrayOfString[4] = "pwd";
        arrayOfString[5] = command;
        IosOtgRetrieveBackup.interactiveShell.addCommand(arrayOfString, 1, new IosOtgRetrieveBackup$GetBackupFromDevice$1$1(this));
    }
}

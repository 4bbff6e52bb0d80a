/*
 * Handles the result of opening the muxd shell. A nonzero code marks an error and clears the
 * starting flag, so retrieveBackup stops waiting and sees muxdRunning false; it also drops the
 * shared shell. A zero code queues the export, stop and start commands, and $1$1 watches their
 * output.
 */
package com.minonia.mct.android.ui.launcher.iosotg;

import java.util.List;

class IosOtgRetrieveBackup$StartLibMuxd$1 implements Shell$OnCommandResultListener {
    final IosOtgRetrieveBackup$StartLibMuxd outer;
    final String startCommand;
    final String stopCommand;

    IosOtgRetrieveBackup$StartLibMuxd$1(IosOtgRetrieveBackup$StartLibMuxd paramStartLibMuxd, String paramString1, String paramString2) {
        outer = paramStartLibMuxd;
        startCommand = paramString1;
        stopCommand = paramString2;
    }

    public void onCommandResult(int paramInt, List<String> paramList) {
        if (paramInt != 0) {
            outer.outer.muxdStarting = false;
            outer.outer.muxdRunning = false;
            outer.outer.muxdFailed = false;
            outer.outer.muxdHadError = true;
            outer.outer.logMessage("Error opening root shell: exitCode " + paramInt);
            IosOtgRetrieveBackup.interactiveShell = null;
            return;
        }
        outer.outer.logMessage("ROOT SHELL session has started: execute: " + startCommand);
        // The export comes first so both binaries that follow find their shared libraries through
        // LD_LIBRARY_PATH; the command held as stopCommand runs before startCommand.
        String[] arrayOfString = new String[3];
        arrayOfString[0] = outer.exportLibPathCommand;
        arrayOfString[1] = stopCommand;
        arrayOfString[2] = startCommand;
        IosOtgRetrieveBackup.interactiveShell.addCommand(arrayOfString, 1, new IosOtgRetrieveBackup$StartLibMuxd$1$1(this));
    }
}

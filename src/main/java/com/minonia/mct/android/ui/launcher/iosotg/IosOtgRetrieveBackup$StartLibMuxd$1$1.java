/*
 * Maps stdout lines of the muxd command block onto the outer object's four muxd flags. A segfault
 * line marks an error, while a connected or already-running line marks the daemon as running. In
 * each of these cases, and when the block ends with a positive code, muxdStarting is cleared,
 * which releases the start wait in retrieveBackup.
 */
package com.minonia.mct.android.ui.launcher.iosotg;

import android.util.Log;

class IosOtgRetrieveBackup$StartLibMuxd$1$1 implements Shell$OnCommandLineListener {
    final IosOtgRetrieveBackup$StartLibMuxd$1 outer;

    IosOtgRetrieveBackup$StartLibMuxd$1$1(IosOtgRetrieveBackup$StartLibMuxd$1 param1) {
        outer = param1;
    }

    /**
     * Clears the shared shell; only a positive exit code marks the daemon as running, and a code
     * of zero or below leaves the flags as the line listeners set them.
     */
    public void onCommandResult(int paramInt) {
        outer.outer.outer.logMessage("SU session has exited: exitCode " + paramInt);
        IosOtgRetrieveBackup.interactiveShell = null;
        if (paramInt > 0) {
            outer.outer.outer.muxdStarting = false;
            outer.outer.outer.muxdRunning = true;
            outer.outer.outer.muxdFailed = false;
            outer.outer.outer.muxdHadError = false;
        }
    }

    public void onLine(String paramString) {
        Log.e("IosOtgRetrieveBackup", "MUXD (stdout): " + paramString);
        // Segfault is tested first, so a line holding both it and a running marker counts as an
        // error.
        if (paramString.contains(outer.outer.segfaultMarker)) {
            outer.outer.outer.muxdStarting = false;
            outer.outer.outer.muxdRunning = false;
            outer.outer.outer.muxdFailed = false;
            outer.outer.outer.muxdHadError = true;
        } else if (paramString.contains(outer.outer.connectedMarker)) {
            outer.outer.outer.muxdStarting = false;
            outer.outer.outer.muxdRunning = true;
            outer.outer.outer.muxdFailed = false;
            outer.outer.outer.muxdHadError = false;
        } else if (paramString.contains(outer.outer.alreadyRunningMarker)) {
            outer.outer.outer.muxdStarting = false;
            outer.outer.outer.muxdRunning = true;
            outer.outer.outer.muxdFailed = false;
            outer.outer.outer.muxdHadError = false;
        }
    }
}

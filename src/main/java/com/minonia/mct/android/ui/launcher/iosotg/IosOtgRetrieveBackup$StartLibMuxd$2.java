/*
 * Stderr counterpart of the muxd stdout listener: it logs each line and updates the same four
 * flags on the outer object. Besides the segfault, connected and already-running markers, it also
 * treats the configuration-error and zero-devices markers as a running daemon. Those lines
 * therefore end the start wait with muxdRunning true, and the id lookup goes ahead.
 */
package com.minonia.mct.android.ui.launcher.iosotg;

import android.util.Log;

class IosOtgRetrieveBackup$StartLibMuxd$2 implements StreamGobbler$OnLineListener {
    final IosOtgRetrieveBackup$StartLibMuxd outer;

    IosOtgRetrieveBackup$StartLibMuxd$2(IosOtgRetrieveBackup$StartLibMuxd paramStartLibMuxd) {
        outer = paramStartLibMuxd;
    }

    public void onLine(String paramString) {
        Log.e("IosOtgRetrieveBackup", "MUXD (stderr): " + paramString);
        if (paramString.contains(outer.segfaultMarker)) {
            outer.outer.muxdStarting = false;
            outer.outer.muxdRunning = false;
            outer.outer.muxdFailed = false;
            outer.outer.muxdHadError = true;
        } else if (paramString.contains(outer.connectedMarker)) {
            outer.outer.muxdStarting = false;
            outer.outer.muxdRunning = true;
            outer.outer.muxdFailed = false;
            outer.outer.muxdHadError = false;
        } else if ((paramString.contains(outer.alreadyRunningMarker)) || (paramString.contains(outer.configErrorMarker)) || (paramString.contains(outer.noDevicesMarker))) {
            outer.outer.muxdStarting = false;
            outer.outer.muxdRunning = true;
            outer.outer.muxdFailed = false;
            outer.outer.muxdHadError = false;
        }
    }
}

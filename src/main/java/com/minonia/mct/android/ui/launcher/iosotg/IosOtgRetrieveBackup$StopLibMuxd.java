/*
 * Runs the muxd binary's stop command in a one-shot su or sh session, after the library path
 * export and followed by an echo and an exit. onPreExecute sets muxdStopping and resolves the
 * library path, so setContext must be called first. doInBackground clears muxdStopping once the
 * run returns, which is the flag retrieveBackup polls for; what the command prints does not change
 * that.
 */
package com.minonia.mct.android.ui.launcher.iosotg;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Iterator;
import java.util.List;

class IosOtgRetrieveBackup$StopLibMuxd extends AsyncTask<Void, Void, Void> {
    final IosOtgRetrieveBackup outer;
    private Context context = null;
    private String exportLibPathCommand = null;
    private String libPath = null;
    private List<String> output = null;
    private boolean shAvailable = false;
    private boolean suAvailable = false;

    IosOtgRetrieveBackup$StopLibMuxd(IosOtgRetrieveBackup paramIosOtgRetrieveBackup) {
        outer = paramIosOtgRetrieveBackup;
    }

    protected Void doInBackground(Void[] params) {
        shAvailable = Shell$SH.available();
        suAvailable = Shell$SU.available();
        String stopCommand = libPath + "/libusbmuxdd.so -X";
        // Both branches send the same four commands; only the runner differs, with su used when it
        // is available.
        if (suAvailable) {
            String[] arrayOfString2 = new String[4];
            arrayOfString2[0] = exportLibPathCommand;
            arrayOfString2[1] = stopCommand;
            arrayOfString2[2] = "echo DONE!";
            arrayOfString2[3] = "exit";
            output = Shell$SU.run(arrayOfString2);
        } else {
            String[] arrayOfString2 = new String[4];
            arrayOfString2[0] = exportLibPathCommand;
            arrayOfString2[1] = stopCommand;
            arrayOfString2[2] = "echo DONE!";
            arrayOfString2[3] = "exit";
            output = Shell$SH.run(arrayOfString2);
        }
        if (output != null) {
            Iterator ii = output.iterator();
            while (ii.hasNext()) {
                String tempLine = (String) ii.next();
            }
        }
        // Cleared even when output is null, so the caller's wait ends once the run returns.
        outer.muxdStopping = false;
        return null;
    }

    protected void onPostExecute(Void paramVoid) {
    }

    /**
     * The library path is chosen by API level as in the other tasks: nativeLibraryDir from
     * Gingerbread on, dataDir plus /lib from Donut on, and a package-name path below that.
     */
    protected void onPreExecute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            libPath = context.getApplicationInfo().nativeLibraryDir;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            libPath = context.getApplicationInfo().dataDir + "/lib";
        } else {
            libPath = "/data/data/" + context.getPackageName() + "/lib";
        }
        exportLibPathCommand = ("export LD_LIBRARY_PATH=" + libPath);
        outer.muxdStopping = true;
    }

    public final IosOtgRetrieveBackup$StopLibMuxd setContext(Context paramContext) {
        context = paramContext;
        return this;
    }
}

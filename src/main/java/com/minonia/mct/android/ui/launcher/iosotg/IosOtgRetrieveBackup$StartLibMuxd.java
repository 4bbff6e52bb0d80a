/*
 * Launches the muxd library binary in a long-lived su or sh interactive shell. onPreExecute
 * resolves the library path and resets the muxd flags, so setContext must come before execute.
 * doInBackground builds the stop and start command lines and opens the shell with $1, which queues
 * them. The $2 (stderr) and $1$1 (stdout) listeners then set the flags that retrieveBackup polls.
 */
package com.minonia.mct.android.ui.launcher.iosotg;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.minonia.mct.sdk.otg.Debug;

import java.util.List;

class IosOtgRetrieveBackup$StartLibMuxd extends AsyncTask<Void, Void, Void> {
    final IosOtgRetrieveBackup outer;
    private Context context = null;
    String exportLibPathCommand = null;
    /**
     * Marker substrings read by the $2 and $1$1 listeners to decide which flags to set.
     */
    public String segfaultMarker = "Segmentation fault";
    public String connectedMarker = "client_process in CONNECTED state";
    public String alreadyRunningMarker = "Another instance is already running";
    public String configErrorMarker = "Could not set configuration";
    public String noDevicesMarker = "0 devices detected";

    IosOtgRetrieveBackup$StartLibMuxd(IosOtgRetrieveBackup paramIosOtgRetrieveBackup) {
        outer = paramIosOtgRetrieveBackup;
    }
    private boolean shAvailable = false;
    private boolean suAvailable = false;
    private String suVersion = null;
    private String suVersionInternal = null;
    private List<String> output = null;
    private String libPath = null;

    public final IosOtgRetrieveBackup$StartLibMuxd setContext(Context paramContext) {
        context = paramContext;
        return this;
    }

    protected Void doInBackground(Void[] params) {
        shAvailable = Shell$SH.available();
        Log.e("IosOtgRetrieveBackup", "MUXD rootAvailable: "+shAvailable);
        suAvailable = Shell$SU.available();
        Log.e("IosOtgRetrieveBackup", "MUXD suAvailable: "+suAvailable);
        // The version strings are only logged.
        if( suAvailable == true ) {
            suVersion = Shell$SU.version(false);
            suVersionInternal = Shell$SU.version(true);
            Log.e("IosOtgRetrieveBackup", "MUXD suVersion: "+suVersion);
            Log.e("IosOtgRetrieveBackup", "MUXD suVersionInternal: "+suVersionInternal);
        }
        String stopCommand = libPath + "/libusbmuxdd.so -X";
        String startCommand = libPath + "/libusbmuxdd.so -vv -f -U root";

        // Stderr goes to the $2 listener instead of the collected output, and the watchdog timeout
        // is 0, as in the backup task.
        Shell$Builder localBuilder = new Shell$Builder().setShell(suAvailable?"su":"sh").setWantStderr(false).setOnStderrLineListener(new IosOtgRetrieveBackup$StartLibMuxd$2(this)).setWatchdogTimeout(0);
        Debug.setLogTypeEnabled(Log.ERROR, false);
        // The static field lets the $1 callback queue the commands and lets the callbacks clear
        // the shell when the session ends.
        IosOtgRetrieveBackup.interactiveShell = localBuilder.open(new IosOtgRetrieveBackup$StartLibMuxd$1(this, startCommand, stopCommand));
        return null;
    }

    protected void onPostExecute(Void paramVoid) {
    }

    protected void onPreExecute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            libPath = context.getApplicationInfo().nativeLibraryDir;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            libPath = context.getApplicationInfo().dataDir + "/lib";
        } else {
            libPath = "/data/data/" + context.getPackageName() + "/lib";
        }
        exportLibPathCommand = "export LD_LIBRARY_PATH=" + libPath;
        // The flags start as starting and not running, with muxdHadError set; a listener
        // overwrites all four once a marker line arrives or the shell fails to open.
        outer.muxdStarting = true;
        outer.muxdRunning = false;
        outer.muxdFailed = false;
        outer.muxdHadError = true;
        Log.e("IosOtgRetrieveBackup", "MUXD nativeLibraryDir: "+libPath);
    }
}

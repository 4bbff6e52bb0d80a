/*
 * Runs the device backup through a root shell when su is available, and through a plain sh
 * otherwise. onPreExecute resolves the native library directory and builds the setup commands from
 * backupDir, so setContext and setBackupDir must both be called before execute. doInBackground
 * opens the shared interactive shell with the $1 callback, which queues the commands once the
 * shell is up. The $2 and $1$1 listeners then set backupInProgress and backupSucceeded on the
 * outer object, which retrieveBackup polls.
 */
package com.minonia.mct.android.ui.launcher.iosotg;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.minonia.mct.sdk.otg.Debug;

import java.util.List;

class IosOtgRetrieveBackup$GetBackupFromDevice extends AsyncTask<Void, Void, Void> {
    final IosOtgRetrieveBackup outer;
    private Context context = null;
    private String backupDir = null;
    String exportLibPathCommand = null;
    /**
     * Substring matched in each stdout and stderr line; seeing it ends the wait without setting
     * backupSucceeded.
     */
    public String failedMarker = "Backup Failed";
    private String libPath = null;
    String mkdirCommand = null;
    String cdCommand = null;
    private List<String> output = null;
    private boolean shAvailable = false;
    String rmCommand = null;
    /**
     * Substring that both ends the wait and sets backupSucceeded.
     */
    public String successMarker = "Backup Successful";
    private boolean suAvailable = false;
    private String suVersion = null;
    private String suVersionInternal = null;

    IosOtgRetrieveBackup$GetBackupFromDevice(IosOtgRetrieveBackup paramIosOtgRetrieveBackup) {
        outer = paramIosOtgRetrieveBackup;
    }

    protected Void doInBackground(Void[] params) {
        shAvailable = Shell$SH.available();
        Log.e("IosOtgRetrieveBackup", "BACKUP2 rootAvailable: " + shAvailable);
        suAvailable = Shell$SU.available();
        Log.e("IosOtgRetrieveBackup", "BACKUP2 suAvailable: " + suAvailable);
        // The su version strings are only logged.
        if (true == suAvailable) {
            suVersion = Shell$SU.version(false);
            suVersionInternal = Shell$SU.version(true);
            Log.e("IosOtgRetrieveBackup", "BACKUP2 suVersion: " + suVersion);
            Log.e("IosOtgRetrieveBackup", "BACKUP2 suVersionInternal: " + suVersionInternal);
        }
        // A cancelled run opens no shell; both flags are set here so the polling loop in
        // retrieveBackup stops.
        if (true == outer.backupCancelled) {
            outer.backupInProgress = false;
            outer.backupSucceeded = true;
        } else {
            String backupCommand = libPath + "/libidevicebackup2.so -u " + shellQuote(outer.deviceId) + " backup --full " + backupDir;
            // Stderr goes to the $2 listener instead of the collected output, and the watchdog
            // timeout is set to 0 for the long-running backup.
            Shell$Builder interactiveBuilder =
                    new Shell$Builder().setShell(suAvailable ? "su" : "sh").setWantStderr(false)
                            .setOnStderrLineListener(new IosOtgRetrieveBackup$GetBackupFromDevice$2(this)).setWatchdogTimeout(0);
            Debug.setLogTypeEnabled(Log.ERROR, false);
            // Stored in the static field so the $1 callback can queue commands on it once the
            // shell reports it has started.
            IosOtgRetrieveBackup.interactiveShell = interactiveBuilder.open(new IosOtgRetrieveBackup$GetBackupFromDevice$1(this, backupCommand));
        }
        return null;
    }

    protected void onPostExecute(Void paramVoid) {
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen); for example ab'c becomes 'ab'\''c', and String.valueOf turns a null id into
     * 'null'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Runs before doInBackground and needs context set. The library directory is chosen by API
     * level: nativeLibraryDir from Gingerbread on, dataDir plus /lib from Donut on, and a path
     * built from the package name below that.
     */
    protected void onPreExecute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            libPath = context.getApplicationInfo().nativeLibraryDir;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT){
            libPath = context.getApplicationInfo().dataDir + "/lib";
        } else {
            libPath = ("/data/data/" + context.getPackageName() + "/lib");
        }
        exportLibPathCommand = ("export LD_LIBRARY_PATH=" + libPath);
        outer.backupInProgress = true;
        // With backupDir /sdcard/bk the queued steps are rm -R /sdcard/bk, mkdir /sdcard/bk and cd
        // /sdcard/bk, so the backup starts in an empty directory.
        rmCommand = ("rm -R " + backupDir);
        mkdirCommand = ("mkdir " + backupDir);
        cdCommand = ("cd " + backupDir);
    }

    public final IosOtgRetrieveBackup$GetBackupFromDevice setBackupDir(String paramString) {
        backupDir = paramString;
        return this;
    }

    public final IosOtgRetrieveBackup$GetBackupFromDevice setContext(Context paramContext) {
        context = paramContext;
        return this;
    }
}

/*
 * Runs the native backup on a background thread and hands its outcome to the owner only through
 * owner fields, which the owner polls. onPreExecute raises owner.backupShellIsRunning, and
 * doInBackground clears it on both paths, which is what ends the owner's wait loop. setBackupName
 * must be called before execution, because doInBackground passes backupName to owner.Backup along
 * with owner.iosDeviceFd.
 */
package com.minonia.mct.android.ui.launcher.iosotg;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Retrieves the backup from the device in the background.
 */
class iosOTGRetrieveBackupInternal$GetBackupFromDevice extends AsyncTask<Void, Void, Void>
{

    final iosOTGRetrieveBackupInternal owner;

    iosOTGRetrieveBackupInternal$GetBackupFromDevice(iosOTGRetrieveBackupInternal owner)
    {
        super();
        this.owner = owner;
    }

    private Context context = null;
    public String failedMessage = "Backup Failed";
    public String successMessage = "Backup Successful";
    private String backupName = null;
    public iosOTGRetrieveBackupInternal$GetBackupFromDevice setContext(Context context)
    {
        this.context = context;
        return  this;
    }
    public iosOTGRetrieveBackupInternal$GetBackupFromDevice setBackupName(String path) {
        backupName = path;
        return this;
    }
    @Override
    protected void onPreExecute() {
        owner.backupShellIsRunning = true;
    }

    @Override
    protected Void doInBackground(Void... args) {

        if(true == owner.usePreviousDownload){
            owner.backupResults = true;
            owner.backupShellIsRunning = false;
        } else {
            // A negative return is kept in owner.backupError, which the owner reports as the exit
            // code when no other failure applies; zero or more marks success.
            int ret = owner.Backup(backupName,owner.iosDeviceFd);
            Log.d("IOS-OTG-Retrieve", "Backup ret: " + ret);
            if (ret < 0) {
                owner.backupError = ret;
                Log.d("IOS-OTG-Retrieve", "Failed to retrieve backup: " + owner.backupError);
            } else {
                owner.backupResults = true;
            }
            owner.backupShellIsRunning = false;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }
}

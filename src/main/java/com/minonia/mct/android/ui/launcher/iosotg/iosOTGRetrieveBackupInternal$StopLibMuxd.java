/*
 * Calls the owner's native Stop on a background thread and clears owner.stopmuxdShellIsRunning
 * when it returns; the owner's sleep loops wait on that flag, and the return code is only logged.
 * onPreExecute sets the same flag, and callers also set it before execution, so their wait loop
 * cannot see it false before the task begins.
 */
package com.minonia.mct.android.ui.launcher.iosotg;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/** Stops the native usbmuxd library in the background. */

class iosOTGRetrieveBackupInternal$StopLibMuxd extends AsyncTask<Void, Void, Void>
{

    final iosOTGRetrieveBackupInternal owner;

    iosOTGRetrieveBackupInternal$StopLibMuxd(iosOTGRetrieveBackupInternal owner)
    {
        super();
        this.owner = owner;
    }

    private Context context = null;

    public iosOTGRetrieveBackupInternal$StopLibMuxd setContext(Context context)
    {
        this.context = context;
        return  this;
    }
    @Override
    protected void onPreExecute() {
        owner.stopmuxdShellIsRunning = true;
    }

    @Override
    protected Void doInBackground(Void... args) {
        int ret = owner.Stop();
        Log.d("IOS-OTG-Retrieve", "Stop usbmuxd ret: " + ret);
        owner.stopmuxdShellIsRunning = false;
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }
}

/*
 * Starts the native layer for the owner's device and reports back only through owner flags.
 * onPreExecute marks the owner as starting and not running. doInBackground launches a plain Thread
 * and returns at once, so the AsyncTask finishes before Initialize does. The thread logs
 * owner.Version(), prepares a working directory under the app cache and calls owner.Initialize
 * with it and owner.iosDeviceFd. The thread never clears usbmuxdIsStarting, so the owner's wait
 * ends through statusMessageCallback's pairing message, the owner's timeout or deviceRemoved.
 * setContext must precede execution because the thread reads context.
 */
package com.minonia.mct.android.ui.launcher.iosotg;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

/** Starts the native usbmuxd library on a separate thread. */

class iosOTGRetrieveBackupInternal$StartLibMuxd extends AsyncTask<Void, Void, Void>
{

    iosOTGRetrieveBackupInternal$StartLibMuxd(iosOTGRetrieveBackupInternal owner)
    {
        super();
        this.owner = owner;
        context = null;
    }

    public iosOTGRetrieveBackupInternal$StartLibMuxd setContext(Context context)
    {
        this.context = context;
        return this;
    }

    @Override
    protected void onPreExecute()
    {
        owner.usbmuxdIsRunning = false;
        owner.usbmuxdIsStarting = true;
        owner.usbmuxdFailed = true;
    }

    @Override
    protected Void doInBackground(Void... args)
    {
        (new Thread(new Runnable() {
            @Override
            public void run()
            {
                owner.usbmuxdIsRunning = false;
                owner.usbmuxdIsStarting = true;
                String ret = owner.Version();
                if(null != ret)
                {
                    Log.v("IOS-OTG-Retrieve", (new StringBuilder("sncr-usbmuxd : version : ")).append(ret).toString());
                }
                // With a cache path /c the directory becomes /c/sncrusb/sncrusb, because the child
                // name repeats the parent's last folder.
                String workingDir = context.getCacheDir().getPath() + "/sncrusb";
                File directory = new File(workingDir, "/sncrusb");
                if(!directory.exists())
                {
                    directory.mkdirs();
                } else
                {
                    directory.delete();
                    directory.mkdirs();
                }
                String dirname = directory.getPath();
                Log.v("IOS-OTG-Retrieve", (new StringBuilder("Initializing SNCR-Usb : ")).append(dirname).toString());
                int ini = owner.Initialize(dirname, owner.iosDeviceFd);
                Log.d("IOS-OTG-Retrieve", (new StringBuilder("** ")).append("ret: ").append(ini).append(" ***").toString());
                owner.usbmuxdIsRunning = false;
            }
        })).start();
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
    }

    Context context;
    final iosOTGRetrieveBackupInternal owner;

}

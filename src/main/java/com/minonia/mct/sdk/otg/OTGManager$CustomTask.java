/*
 * Sends the start request again on a background thread: message 1 with the backup path, to a
 * backup service that is already bound. startBackup uses it when serviceBound and serviceMessenger
 * are both set.
 */
package com.minonia.mct.sdk.otg;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

class OTGManager$CustomTask extends AsyncTask<Void,Void,Void>
{
    private final OTGManager manager;

    OTGManager$CustomTask(OTGManager manager)
    {
        this.manager = manager;
    }
    
    protected Void doInBackground(Void... params)
    {
        Message msg1 = Message.obtain(null, 1, 0, 0);
        Bundle bundle = new Bundle();
        if (manager.backupPath != null) {
            bundle.putString("path", manager.backupPath);
        }
        // Unlike the first request sent from onServiceConnected, this one sets neither device_fd
        // nor replyTo.
        msg1.setData(bundle);
        try {
            manager.serviceMessenger.send(msg1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    protected void onPostExecute(Void param)
    { 
     
    }
 
}

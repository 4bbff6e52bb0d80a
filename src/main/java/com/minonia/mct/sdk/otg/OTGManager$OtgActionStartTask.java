/*
 * Deletes, on the thread pool, the responder files whose names contain the given action name.
 * manager.actionRunning is set when the task is constructed and cleared in onPostExecute, so
 * isRunning reports the deletion while it lasts.
 */
package com.minonia.mct.sdk.otg;

import static com.minonia.mct.sdk.otg.MtpClient.logger;
import static com.minonia.mct.sdk.otg.OTGManager.LOG_TAG;

import android.os.AsyncTask;

/**
 * AsyncTask subclass that deletes the status files matching the given action name.
 */
class OTGManager$OtgActionStartTask extends AsyncTask<String, Void, Object>
{
    private final OTGManager manager;
    public OTGManager$OtgActionStartTask(OTGManager manager)
    {
        this.manager = manager;
        this.manager.actionRunning = true;
    }

    @Override
    protected void onPreExecute() {
        this.manager.actionRunning = true;
    }

    protected Object doInBackground(String... actionName)
    {
        if (logger != null) {
            logger.verbose(LOG_TAG, "OTG-TARGET: ACTION STARTED ");
        }
        // Only the first argument is used; startAction passes exactly one. deleteStatusFiles
        // searches the folder at responderHandle.
        manager.deleteStatusFiles(actionName[0]);
        return Integer.valueOf(1);
    }

    protected void onPostExecute(Object text) {
        if (logger != null) {
            logger.verbose(LOG_TAG, "OTG-TARGET: ACTION DONE ");
        }
        this.manager.actionRunning = false;
    }
}

/*
 * Background task that fetches the remote configuration again and then checks whether an app
 * update is required. onPreExecute and onPostExecute run on the UI thread around the network
 * refetch in doInBackground. Only a client-side configuration change, either CLIENT or
 * CARRIER_AND_CLIENT, leads to checkUpdate. That call may start the mandatory upgrade screen and
 * finish the activity.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;

class RootActivity$4 extends AsyncTask<Void, Void, Void> {
    /**
     * Change type seen before the refetch; it is recorded so it can be logged next to the new
     * value.
     */
    private ApiConfigUpdater.ConfigChangedType previousChangeType;
    final RootActivity activity;

    RootActivity$4(RootActivity rootActivity, Log log) {
        super(log);
        this.activity = rootActivity;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.previousChangeType = this.activity.mApiConfigManager.getConfigChangedType();
        this.log.d("RootActivity.task refreshConfig", "onPreExecute() client config change type : %s", this.previousChangeType);
    }

    @Override
    protected final Void doInBackground(Void... params) {
        this.log.d("RootActivity.task refreshConfig", "> re-fetchConfig()");
        // Runs off the UI thread, so the blocking refetch does not freeze the screen.
        this.activity.mApiConfigManager.refetchConfig();
        this.log.d("RootActivity.task refreshConfig", "< re-fetchConfig()");
        return null;
    }

    @Override
    protected final void onPostExecute(Void v) {
        super.onPostExecute(v);
        ApiConfigUpdater.ConfigChangedType newChangeType = this.activity.mApiConfigManager.getConfigChangedType();
        this.log.d("RootActivity.task refreshConfig", "onPostExecute() current client config change type :%s", newChangeType);
        // A carrier-only change or no change leaves the current screen alone.
        if (newChangeType == ApiConfigUpdater.ConfigChangedType.CLIENT || newChangeType == ApiConfigUpdater.ConfigChangedType.CARRIER_AND_CLIENT) {
            this.log.d("RootActivity.task refreshConfig", "onPostExecute() client config changed calling check update");
            this.activity.checkUpdate();
        }
    }
}

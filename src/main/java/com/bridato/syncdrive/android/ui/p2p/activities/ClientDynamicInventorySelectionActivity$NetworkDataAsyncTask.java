/*
 * Runs fetchRemoteDataCollection on a background thread and returns null;
 * handleFullContentRetrieved starts it without waiting for a result. The byte constructor ignores
 * its argument and only forwards to the private one.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.AsyncTask;

class ClientDynamicInventorySelectionActivity$NetworkDataAsyncTask extends AsyncTask {

    final ClientDynamicInventorySelectionActivity activity;

    private ClientDynamicInventorySelectionActivity$NetworkDataAsyncTask(ClientDynamicInventorySelectionActivity activity) {
        super();
        this.activity = activity;
    }

    ClientDynamicInventorySelectionActivity$NetworkDataAsyncTask(ClientDynamicInventorySelectionActivity activity, byte b) {
        this(activity);
    }

    @Override
    protected Object doInBackground(Object[] paramVarArgs) {
        activity.fetchRemoteDataCollection();
        return null;
    }
}

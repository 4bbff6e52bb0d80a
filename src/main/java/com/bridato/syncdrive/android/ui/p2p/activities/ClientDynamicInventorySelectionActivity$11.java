/*
 * Last UI step before the transfer: hides progress, runs prepareLaunch, and only then opens
 * ClientInProgressActivity, so the writes of prepareLaunch are done before the next screen starts.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.p2p.activities.util.ActivityHelper;

class ClientDynamicInventorySelectionActivity$11 implements Runnable {

    final ClientDynamicInventorySelectionActivity activity;

    ClientDynamicInventorySelectionActivity$11(ClientDynamicInventorySelectionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideProgress();
        activity.prepareLaunch();
        ActivityHelper.launchActivity(activity, ClientInProgressActivity.class);
    }
}

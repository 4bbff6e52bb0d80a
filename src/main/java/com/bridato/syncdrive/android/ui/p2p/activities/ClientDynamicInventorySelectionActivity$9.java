/*
 * Ends the connection-lost path of handleFullContentRetrieved on the UI thread: hides progress,
 * passes status text cx to showStatusMessage, then shows the OTG or Wi-Fi title and message chosen
 * there through showConnectionLostAlert.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;

class ClientDynamicInventorySelectionActivity$9 implements Runnable {

    final ClientDynamicInventorySelectionActivity activity;

    final String title;

    final String message;

    ClientDynamicInventorySelectionActivity$9(ClientDynamicInventorySelectionActivity activity, String title, String message) {
        super();
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        activity.hideProgress();
        activity.showStatusMessage(activity.getString(R.string.cx));
        ClientDynamicInventorySelectionActivity.showConnectionLostAlert(activity, title, message, true);
    }
}

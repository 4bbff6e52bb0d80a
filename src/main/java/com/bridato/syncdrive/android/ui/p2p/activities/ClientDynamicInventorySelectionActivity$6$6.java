/*
 * Ends a failed iOS OTG retrieval: hides progress and shows, through showBackupFailedAlert, the
 * title and message that the retrieval thread picked from the OTG exit code after recording status
 * 301.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

class ClientDynamicInventorySelectionActivity$6$6 implements Runnable {

    final String title;

    final String message;

    final ClientDynamicInventorySelectionActivity$6 owner;

    ClientDynamicInventorySelectionActivity$6$6(ClientDynamicInventorySelectionActivity$6 clientDynamicInventorySelectionActivity$6, String title, String message) {
        super();
        owner = clientDynamicInventorySelectionActivity$6;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        owner.activity.hideProgress();
        ClientDynamicInventorySelectionActivity.showBackupFailedAlert(owner.activity, title, message, true);
    }
}

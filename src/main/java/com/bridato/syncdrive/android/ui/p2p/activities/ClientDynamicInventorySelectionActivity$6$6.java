package com.bridato.syncdrive.android.ui.p2p.activities;

/**
 * iOS backup failure: progress is dismissed before the alert.
 */
class ClientDynamicInventorySelectionActivity$6$6 implements Runnable {

    final String title;

    final String message;

    final ClientDynamicInventorySelectionActivity$6 owner;

    ClientDynamicInventorySelectionActivity$6$6(ClientDynamicInventorySelectionActivity$6 clientDynamicInventorySelectionActivity$6, String param2, String param3) {
        super();
        owner = clientDynamicInventorySelectionActivity$6;
        title = param2;
        message = param3;
    }

    @Override
    public void run() {
        owner.activity.hideProgress();
        ClientDynamicInventorySelectionActivity.showBackupFailedAlert(owner.activity, title, message, true);
    }
}

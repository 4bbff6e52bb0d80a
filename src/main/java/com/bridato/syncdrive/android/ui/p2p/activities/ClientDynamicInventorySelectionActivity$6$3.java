/*
 * Ends a failed wait for the responder folder: hides progress and shows the given title and
 * message through showPairingFailedAlert; by then the retrieval thread has recorded OTG status 301
 * and returned without retrieving.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

class ClientDynamicInventorySelectionActivity$6$3 implements Runnable {

    final String title;

    final String message;

    final ClientDynamicInventorySelectionActivity$6 owner;

    ClientDynamicInventorySelectionActivity$6$3(ClientDynamicInventorySelectionActivity$6 clientDynamicInventorySelectionActivity$6, String title, String message) {
        super();
        owner = clientDynamicInventorySelectionActivity$6;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        owner.activity.hideProgress();
        ClientDynamicInventorySelectionActivity.showPairingFailedAlert(owner.activity, title, message, true);
    }
}

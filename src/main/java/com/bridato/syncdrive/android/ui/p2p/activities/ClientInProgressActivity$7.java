/*
 * Thread started at the end of onStatusChanged, so its work runs off the UI thread. Outside OTG
 * mode it first waits about one second, then stops ETA updates and unsubscribes from OTG events.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

class ClientInProgressActivity$7 extends Thread {
    final ClientInProgressActivity activity;

    ClientInProgressActivity$7(ClientInProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!this.activity.isOtgModeActive()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        this.activity.stopMonitoring();
        this.activity.unregisterReceivers();
    }
}

/*
 * Works off the UI thread and posts every screen change through runOnUiThread. At several points
 * before the retrieval it checks androidDeviceRemoved, which deviceRemoved sets from another
 * thread, and finishes the activity instead of going on. inventoryRunning is set before
 * startRetrievalSession and inventoryLoaded after it, from isContentRetrieved; deviceRemoved and
 * handleFullContentRetrieved read these. In iOS OTG mode the OTG exit code picks between the media
 * warning, continuing, and one of several failure alerts.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.sdk.otg.OTGManager;

/**
 * Retrieval thread started by checkEnableTransferButton. Android OTG first waits for the
 * responder folder, then retrieves the inventory. iOS OTG then handles the result here, while
 * Wi-Fi and Android OTG hand it to handleFullContentRetrieved.
 */
class ClientDynamicInventorySelectionActivity$6 implements Runnable {

    final ClientDynamicInventorySelectionActivity activity;

    ClientDynamicInventorySelectionActivity$6(ClientDynamicInventorySelectionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // fileSharing was set to the iOS OTG state by checkEnableTransferButton just before this
        // thread started, so iOS OTG skips the responder folder wait.
        if (activity.fileSharing) {
            activity.inventoryRunning.set(true);
        } else if (activity.isOtgModeActive()) {
            OTGManager otgManager = OTGManager.getInstance(activity.getApplicationContext(), activity.mLog, null);
            activity.runOnUiThread(new ClientDynamicInventorySelectionActivity$6$1(this));
            // Only a missing responder folder leads to a wait; if one is found the thread goes
            // straight to retrieval and the bt message is not hidden here.
            if (otgManager.findActiveResponderFolder() == null) {
                if (activity.androidDeviceRemoved) {
                    activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "LATE DEVICE REMOVED finish1");
                    activity.finish();
                    // Returning stops the thread, so neither retrieval nor an alert follows the
                    // finish.
                    return;
                }
                activity.runOnUiThread(new ClientDynamicInventorySelectionActivity$6$2(this));
                // waitForResponderFolder blocks this thread; on false the removal flag is checked
                // again because the cable can be pulled during the wait.
                if (!otgManager.waitForResponderFolder()) {
                    if (activity.androidDeviceRemoved) {
                        activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "LATE DEVICE REMOVED finish2");
                        activity.finish();
                        return;
                    }
                    activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "OTG_PAIRING FAILED attempt - launching alert:");
                    String title = activity.getString(R.string.be);
                    String message = activity.getString(R.string.bd, activity.deviceName);
                    // Status 301 is also written for every iOS failure below;
                    // handleFullContentRetrieved writes 302 or 303.
                    activity.mDataCollectionWrapper.getCollection().getOtg().putString("status", "301");
                    activity.runOnUiThread(new ClientDynamicInventorySelectionActivity$6$3(this, title, message));
                    return;
                }
                activity.runOnUiThread(new ClientDynamicInventorySelectionActivity$6$4(this));
            }
        }
        if (activity.androidDeviceRemoved) {
            activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "LATE DEVICE REMOVED finish3");
            activity.finish();
            return;
        }
        activity.runOnUiThread(new ClientDynamicInventorySelectionActivity$6$5(this));
        activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "STARTING INVENTORY RETRIEVAL");
        // Set before retrieval so that a removal during it, outside iOS OTG, makes deviceRemoved
        // cancel the active OTG instance and show its dialog rather than finish at once.
        activity.inventoryRunning.set(true);
        activity.retrievalSession = activity.startRetrievalSession();
        // isContentRetrieved gives the result; the branches below and handleFullContentRetrieved
        // both rely on it.
        activity.inventoryLoaded.set(activity.isContentRetrieved());
        activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", "INVENTORY RETRIEVAL HAS FINISHED=%s", activity.inventoryLoaded);
        if (activity.fileSharing) {
            MctUpdateBroadcast.sendEvent(activity.getApplicationContext(), 31);
            MctUpdateBroadcast.sendEvent(activity.getApplicationContext(), 6);
            OTGManager otgManager = OTGManager.getInstance(activity.getApplicationContext(), activity.mLog, null);
            int lastError = otgManager.getExitCode();
            String title;
            String message;
            if (activity.inventoryLoaded.get()) {
                activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", (new StringBuilder("ActivityTracer : IOS_OTG_BACKUP SUCCESS lastError : ")).append(lastError).toString());
                // -188 after a successful retrieval is a warning, not a failure:
                // handleFullContentRetrieved then runs only after the user confirms the dialog.
                if (lastError == -188) {
                    activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", (new StringBuilder("ActivityTracer : IOS_OTG_BACKUP MEDIA FAILED lastError : ")).append(lastError).toString());
                    title = activity.getString(R.string.cq);
                    message = activity.getString(R.string.cp);
                    ClientDynamicInventorySelectionActivity.showMediaEncryptedIosOtg(activity, title, message);
                } else {
                    ClientDynamicInventorySelectionActivity.handleFullContentRetrieved(activity);
                }
            } else {
                activity.mLog.d("MCT-UI-ClientDynamicInventorySelection", (new StringBuilder("ActivityTracer : IOS_OTG_BACKUP FAILED lastError : ")).append(lastError).toString());
                // Tested in order, so -105, -9 and -188 each get their own text; -199, or a
                // removal during retrieval flagged by iosRetrievingContent, gets bg and eg; any
                // other code gets bb with ba or bc from isTrustNeeded. Example: code -9 with
                // iosRetrievingContent set still gives co and cn.
                if (lastError == -105) {
                    title = activity.getString(R.string.di);
                    message = activity.getString(R.string.dh);
                } else if (lastError == -9) {
                    title = activity.getString(R.string.co);
                    message = activity.getString(R.string.cn);
                } else if (lastError == -188) {
                    title = activity.getString(R.string.cq);
                    message = activity.getString(R.string.cp);
                } else if (activity.iosRetrievingContent || lastError == -199) {
                    title = activity.getString(R.string.bg);
                    message = activity.getString(R.string.eg);
                } else {
                    title = activity.getString(R.string.bb);
                    if (otgManager.isTrustNeeded()) {
                        message = activity.getString(R.string.ba);
                    } else {
                        message = activity.getString(R.string.bc);
                    }
                }
                activity.mDataCollectionWrapper.getCollection().getOtg().putString("status", "301");
                activity.runOnUiThread(new ClientDynamicInventorySelectionActivity$6$6(this, title, message));
            }
        } else {
            // handleFullContentRetrieved checks inventoryLoaded itself and shows the
            // connection-lost alert when it is false.
            ClientDynamicInventorySelectionActivity.handleFullContentRetrieved(activity);
        }
    }
}

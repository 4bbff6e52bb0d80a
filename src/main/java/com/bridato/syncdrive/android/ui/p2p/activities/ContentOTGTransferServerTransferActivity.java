/*
 * Drives the source side of an OTG transfer screen. onCreate switches OTGManager to server mode,
 * publishes the source info, starts a fresh data collection session and subscribes to OTG events,
 * and onDestroy unsubscribes. Three broadcast receivers (server inactivity, server cancelled,
 * server start transfer) are registered in onResume. The first two are released in onPause and the
 * third only in onStop. The inactivity and start-transfer handlers lead to the nested runnables
 * that end the screen as complete or lost, or that start the video or animations. Cancelling, or
 * OTG source mode stopping, ends the transfer.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.mtp.MtpDevice;
import android.os.Bundle;
import android.os.RemoteException;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractOTGSourceTransferInProgressActivity;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.p2p.containers.datacollector.DataCollection;

import java.util.UUID;

import org.json.JSONException;

public class ContentOTGTransferServerTransferActivity extends AbstractOTGSourceTransferInProgressActivity
        implements Constants {

    /**
     * Each receiver field is null exactly while its receiver is unregistered. The null checks in
     * onResume, onPause and onStop rely on this so that no receiver is registered or unregistered
     * twice.
     */
    BroadcastReceiver serverCancelledReceiver = null;
    BroadcastReceiver serverInactivityReceiver;
    BroadcastReceiver serverStartTransferReceiver = null;

    // Lets the inactivity runnable reach the completed state; always passes true
    static void showTransferComplete(ContentOTGTransferServerTransferActivity activity, boolean complete) {
        activity.showTransferComplete(true);
    }

    @Override
    protected final void setupViews() {
        setContentView(R.layout.otg_source_transferring);
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_TransferProgressSource";
    }

    @Override
    protected final boolean isRestoreAllowed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.transfer_title);
        hideBackIcons();
        setActionBarElevation(false);
        // Order matters: the server flag and otgPresent are set first, then OTGManager is
        // initialized with the application context and this screen's logger, and only then is the
        // source info published.
        OTGManager.getInstance().setServer(true);
        DataCollection.otgPresent = true;
        OTGManager.initialize(getApplicationContext(), mLog, null);
        try {
            // Publishing is skipped when transferService is null. A RemoteException is printed and
            // onCreate carries on.
            if (transferService != null) {
                OTGManager.publishSourceInfoStatus(transferService.getMySourceInfo().getBytes());
            }
        } catch (RemoteException re) {
            re.printStackTrace();
        }

        // The collection is cleared first so nothing from an earlier session carries over. It then
        // gets the opco name, origin "source" and a new random UUID session id, and its JSON text
        // goes to the service. Remote and JSON failures are printed and ignored.
        mDataCollectionWrapper.getCollection().clear();
        String opco = getString(R.string.opco_name);
        mDataCollectionWrapper.getCollection().setOpco(opco);
        mDataCollectionWrapper.getCollection().setOrigin("source");
        mDataCollectionWrapper.getCollection().setSessionId(UUID.randomUUID().toString());
        try {
            transferService.setDataCollection(mDataCollectionWrapper.getCollection().toJson().toString());
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // Wi-Fi Direct is dropped before the OTG subscription. That subscription is matched by
        // unsubscribeOtg in onDestroy.
        WifiDirectUtils.disconnect(this);
        subscribeOtg();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each receiver is created only when its field is null. A resume after onStop therefore
        // registers all three, while a resume after just onPause registers only the inactivity and
        // cancelled receivers again.
        if (serverInactivityReceiver == null) {
            serverInactivityReceiver = new ContentOTGTransferServerTransferActivity$1(this);
            MCTBroadcastManager.getInstance(getApplicationContext());
            MCTBroadcastManager.registerReceiver(serverInactivityReceiver, new IntentFilter(
                    "com.minonia.p2p.ACTION_SERVER_INACTIVITY"));
        }
        if (serverCancelledReceiver == null) {
            serverCancelledReceiver = new ContentOTGTransferServerTransferActivity$2(this);
            MCTBroadcastManager.getInstance(getApplicationContext());
            MCTBroadcastManager.registerReceiver(serverCancelledReceiver, new IntentFilter(
                    "com.bridato.syncdrive.android.ui.otg.SERVER_CANCELLED_TRANSFER"));
        }
        if (serverStartTransferReceiver == null) {
            serverStartTransferReceiver = new ContentOTGTransferServerTransferActivity$3(this);
            MCTBroadcastManager.getInstance(getApplicationContext());
            MCTBroadcastManager.registerReceiver(serverStartTransferReceiver, new IntentFilter(
                    "com.bridato.syncdrive.android.ui.otg.SERVER_START_TRANSFER"));
        }
        beginInstrumentation("SourceTransferringContentView");
        // Resumes the video that onPause paused.
        resumeVideo();
    }

    @Override
    protected final IntentFilter createProgressIntentFilter() {
        return new IntentFilter("com.minonia.p2p.ACTION_GLOBAL_PROGRESS");
    }

    @Override
    protected final void onCorruptedError() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Inactivity and cancel broadcasts are not handled while the screen is paused. Clearing
        // the fields makes the next onResume register fresh instances.
        if (serverInactivityReceiver != null) {
            MCTBroadcastManager.getInstance(getApplicationContext());
            MCTBroadcastManager.unregisterReceiver(serverInactivityReceiver);
            serverInactivityReceiver = null;
        }
        if (serverCancelledReceiver != null) {
            MCTBroadcastManager.getInstance(getApplicationContext());
            MCTBroadcastManager.unregisterReceiver(serverCancelledReceiver);
            serverCancelledReceiver = null;
        }
        pauseVideo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The start-transfer receiver stays registered across onPause. A start broadcast arriving
        // while the screen is paused but not stopped still reaches it.
        if (serverStartTransferReceiver != null) {
            MCTBroadcastManager.getInstance(getApplicationContext());
            MCTBroadcastManager.unregisterReceiver(serverStartTransferReceiver);
            serverStartTransferReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unsubscribeOtg();
    }

    /**
     * The cable transfer does not need a network, so a new connection changes nothing here.
     */
    @Override
    public final void onConnected(int activeNetworkType) {
        mLog.d("ContentOTGTransferServerTransferActivity", "network connected: %d", activeNetworkType);
    }

    @Override
    protected final void showTransferCancelled() {
        stopTransferAsync();
        hideProgress();
        // This uses the same transfer_video_enabled flag as the start-transfer runnable:
        // animations are stopped when video is off, and the video when it is on.
        if (!getResources().getBoolean(R.bool.transfer_video_enabled)) {
            stopAnimations();
        } else {
            stopVideo();
        }
    }

    @Override
    public void deviceAdded(UsbDevice usbDevice, MtpDevice mtpDevice) {
        // Nothing to do
    }

    @Override
    public void deviceRemoved(UsbDevice usbDevice, MtpDevice mtpDevice) {
        // Nothing to do
    }

    @Override
    public void sourceModeStopped() {
        // Source mode stopping counts as a lost transfer. This is the same call the inactivity
        // runnable makes when transferStopped is false.
        onTransferLost();
    }

    @Override
    public void sourceModeStarted() {
        // Nothing to do
    }

    @Override
    public final void resumeTransfer() throws RemoteException {
        // Nothing to do
    }

    @Override
    protected final boolean isAutoResumeAllowed() {
        return true;
    }

    @Override
    protected final String getStatusText() {
        return getString(R.string.transfer_status_text);
    }

}

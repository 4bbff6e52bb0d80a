/*
 * Drives one pairing session entirely from its constructor. It waits for the inherited busy flag
 * to clear and opens a session. It then either resumes an interrupted restore, or announces
 * readiness and pairs over the cloud, a code or a USB device. Fields such as busy, mode,
 * appContext, restoreService and targetMode come from HeadlessMCTHelperRoot. Exceptions reaching
 * the constructor's catch blocks are reported as event 8 through MctUpdateBroadcast and logged,
 * not rethrown.
 */
package com.minonia.mct.android.ui.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.minonia.mct.sdk.MCTBroadcastManager;

public class PairingHelper extends HeadlessMCTHelperRoot {

    protected static String TAG = "PairingHelper";

    public PairingHelper(final LauncherIntentService service,
            final Context context, final Application app,
            final String irc, final String irs,
            final String connectionType, final String action,
            final String transferMode, final String dataCategories,
            final String customDir,
            final String espIP,
            final UsbDevice usbDevice) {

        super(service, context, app, irc, irs, connectionType, transferMode);

        try {
            // Polls every 100 ms with no timeout, so the session opens only after the service
            // leaves the busy state.
            while (busy) { // Service is busy, wait for it to finish
                Thread.sleep(100);
            }
            initSession(espIP);

            // A resume_restore transfer skips pairing. The resuming flag is raised around
            // resumeRestore and the done broadcast, then a launcher DC event with id 1 is sent and
            // the constructor returns.
            if (transferMode.contentEquals("resume_restore")) {
                resuming = true;
                logger.d(TAG, "Calling resumeRestore");
                restoreService.resumeRestore();
                logger.d(TAG, "Calling sendBARTDoneBroadcast");
                sendBartDoneBroadcast();
                logger.d(TAG, "sending DC_EVENT_UPLOAD_DC_RECORDS");

                resuming = false;
                Intent launcherIntent = new Intent(
                        "com.minonia.mct.android.ui.launcher_dc_event");
                launcherIntent.putExtra("LAUNCHER_DC_EVENT_ID", 1);
                MCTBroadcastManager.getInstance(appContext);
                MCTBroadcastManager.sendBroadcast(launcherIntent);

                return;
            }
            final Intent readyIntent = new Intent("com.minonia.mct.android.ui.mct_ready_to_pair");
            // The event depends on the inherited mode field, not the transferMode argument: 4 for
            // source, 3 for target, and none for any other mode.
            if (mode.contentEquals("source")) {
                MctUpdateBroadcast.sendEvent(appContext, 4);
            } else if (mode.contentEquals("target")) {
                MctUpdateBroadcast.sendEvent(appContext, 3);
            }

            // The first match wins: a cloud connection type, then a non-empty action used as the
            // pairing code, then a USB device; if none applies, nothing is paired.
            if (connectionType.contentEquals("cloud")) {
                pairCloud(transferMode, dataCategories, customDir);

            } else if (action != null && action.length() > 0) {
                pairWithCode(transferMode, action, dataCategories, customDir);

            } else if (usbDevice != null) {
                pairWithDevice(transferMode, usbDevice, dataCategories, customDir);
            }

        } catch (InterruptedException e) {
            MctUpdateBroadcast.sendEventWithMessage(appContext, 8, null);
            logger.e(TAG, "InterruptedException in PairingHelper");

        } catch (Exception e) {
            MctUpdateBroadcast.sendEventWithMessage(appContext, 8, null);
            logger.e(TAG, "Exception in PairingHelper");
        }

    }

    /**
     * Waits on the busy flag again, then starts a cloud transfer, sets targetMode for "target",
     * starts the categories and finishes pairing, in that order; a failed wait is only logged and
     * the steps still run.
     */
    private void pairCloud(final String transferMode,
            final String dataCategories, final String customDir) {
        try {
            while (busy) { // Service is busy, wait for it to finish
                Thread.sleep(100);
            }
        } catch (Exception e) {
            logger.d(TAG, "ERROR in QRCode recognition: %s", e, new Object[0]);
        }

        logger.d(TAG, "pairCloud: Transfer Mode: " + transferMode
                + " Category Mode: " + dataCategories);

        startTransfer("cloud", null, 0, null, null);

        if (transferMode.contentEquals("source")) {
        } else if (transferMode.contentEquals("target")) {
            targetMode = true;
        }

        startCategories(dataCategories, customDir);

        finishPairing("cloud");
    }

}

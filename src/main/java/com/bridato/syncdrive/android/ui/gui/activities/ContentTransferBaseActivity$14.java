/*
 * Handles the dialog choice to abandon a transfer. It records the abandonment in the data
 * collection and preferences, then tells the OTG manager the app is exiting. It stops the current
 * Mct transfer, closes the session and stops services. Finally it releases resources, finishes the
 * OTG session and exits the application. Any exception anywhere in these steps is caught and
 * ignored, so steps after a failing one are skipped.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;

import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.utils.MctUtils;

class ContentTransferBaseActivity$14 implements DialogInterface.OnClickListener {
    final ContentTransferBaseActivity activity;

    ContentTransferBaseActivity$14(ContentTransferBaseActivity contentTransferBaseActivity) {
        this.activity = contentTransferBaseActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            this.activity.mDataCollectionWrapper.getCollection().getAdditional().putValue("remind_me", "true");
            this.activity.mDataCollectionWrapper.getCollection().getAdditional().putValue("back_button", "false");
            this.activity.mDataCollectionWrapper.getCollection().getErrors().recordError(213);
            this.activity.mDataCollectionWrapper.getCollection().getFunctionalDuration().putString("transfer_status", "abandoned");
            // Persisted in preferences as well as on the field, so the stopped state survives
            // beyond this activity instance.
            this.activity.mPreferencesEndPoint.putBoolean("download_app_stop", true);
            this.activity.downloadAppStopped = true;
            UsbDevice usbDevice = null;
            // In OTG mode the manager is told the app is exiting before the transfer is stopped. A
            // null manager is skipped.
            if (this.activity.isOtgModeActive()) {
                OTGManager manager = OTGManager.initialize(this.activity.getApplicationContext(), this.activity.mLog, null);
                if (manager != null) {
                    manager.notifyAppExit();
                }
            }
            Mct.getInstance().stopTransfer();
            if (this.activity.transferSession != null) {
                this.activity.transferSession.close();
            }
            // On a target SDK of 26 or higher in OTG mode, the manager is fetched again to capture
            // its USB device before notifying it a second time. Otherwise usbDevice stays null
            // when passed to finishOtgSession.
            if (MctUtils.isTargetSdkAtLeast(26, this.activity.getApplicationContext()) && this.activity.isOtgModeActive()) {
                OTGManager manager = OTGManager.initialize(this.activity.getApplicationContext(), this.activity.mLog, null);
                usbDevice = manager.getDevice();
                manager.notifyAppExit();
            }
            this.activity.transferAbandoned = true;
            this.activity.stopServices();
            this.activity.releaseResources();
            this.activity.finishOtgSession(usbDevice);
            SyncDrive.exitApplication(this.activity);
        } catch (Exception e) {
        }
    }
}

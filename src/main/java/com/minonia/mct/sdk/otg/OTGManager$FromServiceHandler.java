/*
 * Receives replies from the backup service through the replyTo Messenger set in OTGManager$5.
 * Status replies with code 0 mark the backup as running and turn trust and start messages into
 * progress broadcasts. Exit replies store the exit code. They then clear the running flags, or on
 * success broadcast an analyzing step and start OTGManager$FromServiceHandler$1 to check the
 * backup. Device-id replies reformat and store the id, and percentage replies are passed on as a
 * progress broadcast.
 */
package com.minonia.mct.sdk.otg;

import static com.minonia.mct.sdk.otg.OTGManager.LOG_TAG;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.minonia.mct.sdk.MCTBroadcastManager;

/**
 * Handles the replies of the iOS backup service.
 */
class OTGManager$FromServiceHandler extends Handler {
    /**
     * The manager whose exitCode, trustNeeded, deviceId and context2 the replies update.
     */
    final OTGManager manager;
    OTGManager$FromServiceHandler(OTGManager otgm) {
        super();
        this.manager = otgm;
    }
    /**
     * Each case returns early when the message carries no data bundle. Any other what value goes
     * to Handler's default handleMessage, which does nothing.
     */
    @Override
    public void handleMessage(Message msg)
    {
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case OTGManager.MSG_BACKUP_STATUS_REPLY:
            {
                if (MtpClient.logger != null) {
                    MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_STATUS_REPLY");
                }
                if (bundle == null) {
                    return;
                }
                // A missing statusCode reads as MSG_UNDEFINED (-2), which falls into the UNKNOWN
                // branch below.
                int retCode = bundle.getInt("statusCode", OTGManager.MSG_UNDEFINED);
                if (MtpClient.logger != null) {
                    MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_STATUS_REPLY (statusCode=%d)", retCode);
                }
                String retMessage = bundle.getString("statusMsg");
                if (retMessage != null) {
                    if (MtpClient.logger != null) {
                        MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_STATUS_REPLY (statusMsg=%s)", retMessage);
                    }
                }
                // Only code 0 is acted on. Its message text is matched by substring in a fixed
                // order: TRUST NEEDED, then TRUST OBTAINED, then Backup Service Started. The first
                // match wins.
                if (retCode == 0) {
                    if (MtpClient.logger != null) {
                        MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_STATUS_REPLY: RUNNING");
                    }
                    OTGManager.backupRunning = true;
                    // trustNeeded is set here and nothing in this handler clears it. isTrustNeeded
                    // reports it.
                    if (true == retMessage.contains("TRUST NEEDED")) {
                        manager.trustNeeded = true;
                        Intent intent = new Intent("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS");
                        Bundle extras = new Bundle();
                        extras.putInt("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_TRUST_NEEDED", 1);
                        intent.putExtras(extras);

                        // init is called with the manager's context before each send. Every
                        // broadcast in this class uses the same pair of calls.
                        MCTBroadcastManager.init(manager.context2);
                        MCTBroadcastManager.sendBroadcast(intent);

                    }
                    else if (true == retMessage.contains("TRUST OBTAINED")) {
                        Intent intent = new Intent("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS");
                        Bundle extras = new Bundle();
                        extras.putInt("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_TRUST_OBTAINED", 1);
                        intent.putExtras(extras);

                        MCTBroadcastManager.init(manager.context2);
                        MCTBroadcastManager.sendBroadcast(intent);
                    }
                    else if (true == retMessage.contains("Backup Service Started")) {
                        Intent intent = new Intent("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS");
                        Bundle extras = new Bundle();
                        extras.putInt("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_TRUST_OBTAINED", 1);
                        intent.putExtras(extras);

                        MCTBroadcastManager.init(manager.context2);
                        MCTBroadcastManager.sendBroadcast(intent);
                    }
                }
                else {
                    if (MtpClient.logger != null) {
                        MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_STATUS_REPLY: UNKNOWN");
                    }
                }
                return;
            }
            case OTGManager.MSG_BACKUP_EXIT_REPLY:
            {
                if (MtpClient.logger != null) {
                    MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_EXIT_REPLY");
                }
                if (bundle == null) {
                    return;
                }
                // A missing exitCode reads as MSG_UNDEFINED (-2). The value is stored on the
                // manager before any branch runs, so getExitCode reports it even for codes that no
                // branch handles.
                int retCode = bundle.getInt("exitCode", OTGManager.MSG_UNDEFINED);
                if (MtpClient.logger != null) {
                    MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_EXIT_REPLY (exitCode=%d)", retCode);
                }
                manager.exitCode = retCode;
                String retMessage = bundle.getString("exitMsg");
                if (retMessage != null) {
                    if (MtpClient.logger != null) {
                        MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_EXIT_REPLY (exitMsg=%s)", retMessage);
                    }
                }
                // -9 clears backupRunning, dataReady and scanComplete. Once standardScanRunning is
                // also false, waitForScanComplete returns false.
                if (retCode == -9) {
                    if (MtpClient.logger != null) {
                        MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_EXIT_REPLY: ENCRYPTED");
                    }
                    OTGManager.backupRunning = false;
                    OTGManager.dataReady = false;
                    OTGManager.scanComplete = false;
                }
                else if (retCode == 1) {
                    if (MtpClient.logger != null) {
                        MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_EXIT_REPLY: SUCCESS");
                    }

                    Intent intent = new Intent("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS");
                    Bundle extras = new Bundle();
                    extras.putInt("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_ANALYZING", 1);
                    intent.putExtras(extras);


                    MCTBroadcastManager.init(manager.context2);
                    MCTBroadcastManager.sendBroadcast(intent);

                    // The database check runs on its own thread, so this handler's thread is not
                    // held up while the backup files are opened.
                    Thread feed = new Thread(new OTGManager$FromServiceHandler$1(this));
                    feed.start();
                }
                else if (retCode == -105) {
                    if (MtpClient.logger != null) {
                        MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_EXIT_REPLY: INSUFFICIENT FREESPACE");
                    }
                    OTGManager.backupRunning = false;
                }
                else if (retCode == -1) {
                    OTGManager.backupRunning = false;
                    if (MtpClient.logger != null) {
                        MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_EXIT_REPLY: FAILED");
                    }
                }
                else {
                    if (MtpClient.logger != null) {
                        MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_EXIT_REPLY: UNKNOWN");
                    }
                }
                return;
            }
            case OTGManager.MSG_BACKUP_DEVICEID_REPLY:
            {
                if (MtpClient.logger != null) {
                    MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_DEVICEID_REPLY");
                }
                if (bundle == null) {
                    return;
                }
                String deviceId = bundle.getString("deviceId");
                if (deviceId != null) {
                    if (MtpClient.logger != null) {
                        MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_DEVICEID_REPLY (deviceId=%s)", deviceId);
                    }
                    // Replaces the id taken from the USB serial. formatDeviceId turns ids shorter
                    // than 8 characters into null.
                    manager.deviceId = OTGManager.formatDeviceId(deviceId);
                }
                return;
            }
            case OTGManager.MSG_BACKUP_PERCENTAGE_REPLY:
            {
                if (MtpClient.logger != null) {
                    MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_PERCENTAGE_REPLY");
                }
                if (bundle == null) {
                    return;
                }
                // Missing keys read as 0, because Bundle.getInt defaults to 0.
                int currentPercent = bundle.getInt("current_progress_percent");
                int overallPercent = bundle.getInt("overall_progress_percent");


                Bundle extras = new Bundle();
                // The current percent goes under the same PERCENTAGE.EXTRA key that
                // sendProgressBroadcast uses for its percent. The overall percent goes under
                // EXTRA2.
                extras.putInt("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA", currentPercent);
                extras.putInt("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA2", overallPercent);
                Intent intent = new Intent("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS");
                intent.putExtras(extras);

                MCTBroadcastManager.init(manager.context2);
                MCTBroadcastManager.sendBroadcast(intent);

                return;
            }
            default:
                super.handleMessage(msg);
        }
    }
}

/*
 * Checks a finished iOS backup on the worker thread that the exit-reply handler starts for exit
 * code 1. It opens the backup's manifest database with a target-side DB. It asks whether the
 * backup is encrypted and then whether its photo data is encrypted. The outcome goes into
 * OTGManager's static flags and exitCode. Its final writes to backupRunning and dataReady are what
 * waitForScanComplete and hasDevice observe.
 */
package com.minonia.mct.sdk.otg;

import static com.minonia.mct.sdk.otg.OTGManager.LOG_TAG;

import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.mct.sdk.content.transfer.db.DB_TARGET_SIDE;
import com.minonia.mct.sdk.content.transfer.iosotg.OTGiosDB;

class OTGManager$FromServiceHandler$1 implements Runnable {
    final OTGManager$FromServiceHandler handler;
    OTGManager$FromServiceHandler$1(OTGManager$FromServiceHandler fromServiceHandler) {
        this.handler = fromServiceHandler;
    }

    public void run() {
        DB db = new DB_TARGET_SIDE(this.handler.manager.context2);
        // The backup folder is backupPath followed by deviceId. deviceId comes from the USB serial
        // in startBackup, or from a device-id reply.
        OTGiosDB otgIosDb = new OTGiosDB(this.handler.manager.context2, this.handler.manager.backupPath + this.handler.manager.deviceId, "Manifest", this.handler.manager.backupPath, db);
        boolean samplesFound;
        if (true == otgIosDb.isOpen()) {
            samplesFound = otgIosDb.checkIfBackupIsEncrypted();
            // The result of checkIfBackupIsEncrypted is used as the success flag. False leads to
            // exit code -9 just below, which the log calls encrypted or corrupted.
            OTGManager.scanComplete = samplesFound;
            if (false == OTGManager.scanComplete) {
                if (MtpClient.logger != null) {
                    MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_EXIT(1): main db is encrypted or corrupted!");
                }
                this.handler.manager.exitCode = -9;
            }
            else {
                if (MtpClient.logger != null) {
                    MtpClient.logger.trace(LOG_TAG, "otg data is ready : check if photos db is encrypted");
                }
                if (true == otgIosDb.checkForEncryptedMedia()) {
                    if (MtpClient.logger != null) {
                        MtpClient.logger.trace(LOG_TAG, "otg data is ready : photos db is encrypted!");
                    }
                    // -188 marks an encrypted photo database. scanComplete stays true in this
                    // case, so dataReady still becomes true at the end.
                    this.handler.manager.exitCode = -188;
                    OTGManager.photosDbEncrypted = true;
                }
            }
            otgIosDb.close();
        }
        else {
            if (MtpClient.logger != null) {
                MtpClient.logger.trace(LOG_TAG, "MSG_BACKUP_EXIT(2): main db is encrypted or corrupted!");
            }
            OTGManager.scanComplete = false;
            this.handler.manager.exitCode = -9;
        }
        // Clearing backupRunning only here keeps waitForScanComplete blocked until the database
        // check has finished.
        OTGManager.backupRunning = false;
        OTGManager.dataReady = OTGManager.scanComplete;
        db.close();
    }
}

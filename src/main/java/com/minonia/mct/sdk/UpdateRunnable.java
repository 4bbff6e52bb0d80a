/*
 * Runs as the second polling thread of the cable source side, started together with
 * ResponderRunnable by Mct.configure. Each pass checks a fixed series of time stamp files in the
 * responder folder, and a missing file is a command from the other side. Device-linked,
 * stop-partial-scan and start-transfer are handled and their file rewritten under a new path, so
 * the loop goes on. Stop, app-exit and cancel open an end activity and leave the loop without
 * rewriting. Between passes it asks the media scanner to index new files in the folder and sleeps
 * two seconds.
 */
package com.minonia.mct.sdk;

import android.content.Intent;

import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.utils.MctUtils;

import java.io.File;

class UpdateRunnable implements Runnable {

    final Mct mct;

    UpdateRunnable(Mct mct) {
        this.mct = mct;
    }

    @Override
    public void run() {

        while (mct.running) {

            // Taken once per pass, so every file rewritten in this pass holds the same time stamp.
            String dateInMs = System.currentTimeMillis()+"";

            if(!(new File(mct.deviceLinkedFiles[0])).exists()) {
                // Each handler first calls isResponderFolderGone, so a wiped folder ends the
                // thread instead of being taken for a command.
                if (Mct.isResponderFolderGone(mct)) {
                    mct.log.debug("MCTSDK", "OTG-SOURCE: RESPONDER FOLDER WAS DELETED (2)");
                    break;
                }

                mct.log.debug("MCTSDK", "OTG-SOURCE: DEVICE LINKED RECEIVED");

                if (MctUtils.isNotR2g(mct.context)) {
                    Intent linkedActivityIntent = new Intent(mct.linkedAction);
                    linkedActivityIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mct.context.startActivity(linkedActivityIntent);
                }

                // A fresh path and time stamp re-arm this command; without them the missing file
                // would fire again on every pass.
                mct.deviceLinkedFiles[0] = OTGManager.newResponderPath("device-linked-action");
                Mct.writeStringToFile(mct.deviceLinkedFiles[0], dateInMs);
                // This thread never reads pollIntervalMs; the 5000 ms slows ResponderRunnable's
                // sleep.
                mct.pollIntervalMs = 5000;
            }

            // files ok to delete as they are only created here
            if(!(new File(mct.stopPartialScanFiles[0])).exists()) {

                if (Mct.isResponderFolderGone(mct)) {
                    mct.log.debug("MCTSDK", "OTG-SOURCE: RESPONDER FOLDER WAS DELETED (2.1)");
                    break;
                }

                mct.log.debug("MCTSDK", "OTG-SOURCE: STOP PARTIAL SCANNING RECEIVED");

                // Interrupts the extraction without clearing the DB, then blocks until the scan
                // state reads 100; an interrupt ends only this wait, and the file is still
                // rewritten below.
                mct.stopInventoryExtraction();
                while (mct.getScanState() != 100) {
                    try {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e) {
                        break;
                    }
                }

                mct.stopPartialScanFiles[0] = OTGManager.newResponderPath("stop-partialscan-action");
                Mct.writeStringToFile(mct.stopPartialScanFiles[0], dateInMs);
                mct.pollIntervalMs = 5000;
            }

            // files ok to delete as they are only created here
            if(!(new File(mct.startTransferFiles[0])).exists()) {

                if (Mct.isResponderFolderGone(mct)) {
                    mct.log.debug("MCTSDK", "OTG-SOURCE: RESPONDER FOLDER WAS DELETED (3)");
                    break;
                }

                mct.log.debug("MCTSDK", "OTG-SOURCE: START TRANSFER RECEIVED");

                // intent handler for top level activity start
                Intent transferringActivityIntent = new Intent(mct.transferringAction);
                // NEW_TASK lets a non-activity context start the activity; SINGLE_TOP with
                // CLEAR_TOP brings back an existing instance instead of stacking another.
                transferringActivityIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mct.context.startActivity(transferringActivityIntent);

                mct.startTransferFiles[0] = OTGManager.newResponderPath("start-transfer-action");
                Mct.writeStringToFile(mct.startTransferFiles[0], dateInMs);
                mct.pollIntervalMs = 5000;
            }

            // files ok to delete as they are only created here
            if(!(new File(mct.stopTransferFiles[0])).exists()) {

                if (Mct.isResponderFolderGone(mct)) {
                    mct.log.debug("MCTSDK", "OTG-SOURCE: RESPONDER FOLDER WAS DELETED (4)");
                    break;
                }

                mct.log.debug("MCTSDK", "OTG-SOURCE: STOP TRANSFER RECEIVED");

                // If several end files are missing in one pass, only the first of stop, app exit
                // and cancel, in that order, is acted on.
                Intent stopActivityIntent = new Intent("com.minonia.p2p.ACTION_SERVER_END_ACTIVITY");
                stopActivityIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mct.context.startActivity(stopActivityIntent);
                // Leaving here skips the later checks and the media scan; the code after the loop
                // then clears mct.running.
                break;
                // do not refresh timestamp here
            }

            // files ok to delete as they are only created here
            if(!(new File(mct.appExitFiles[0])).exists()) {

                if (Mct.isResponderFolderGone(mct)) {
                    mct.log.debug("MCTSDK", "OTG-SOURCE: RESPONDER FOLDER WAS DELETED (5)");
                    break;
                }

                mct.log.debug("MCTSDK", "OTG-SOURCE: APP EXIT RECEIVED");
                Intent stopActivityIntent = new Intent("com.minonia.p2p.ACTION_SERVER_END_ACTIVITY");
                stopActivityIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Same end action as stop, told apart only by this extra.
                stopActivityIntent.putExtra("is_app_exit", true);
                mct.context.startActivity(stopActivityIntent);
                break;
                // do not refresh timestamp here
            }

            // files ok to delete as they are only created here
            if(!(new File(mct.cancelTransferFiles[0])).exists()) {

                if (Mct.isResponderFolderGone(mct)) {
                    mct.log.debug("MCTSDK", "OTG-SOURCE: RESPONDER FOLDER WAS DELETED (6)");
                    break;
                }

                mct.log.debug("MCTSDK", "OTG-SOURCE: CANCEL TRANSFER RECEIVED");
                Intent stopActivityIntent = new Intent("com.minonia.p2p.ACTION_SERVER_CANCELLED_ACTIVITY");
                stopActivityIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mct.context.startActivity(stopActivityIntent);
                break;
                // do not refresh timestamp here
            }

            // Indexes files added to the folder since the last pass, skipping those in
            // mct.scannedFiles; on KitKat and later this blocks until each is scanned or running
            // turns false.
            Mct.scanMediaFolder(mct, mct.responderDir);

            try {
                Thread.sleep(2000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }

        mct.log.debug("MCTSDK", "OTG-SOURCE: OTGUpdateThread : ENDING");
        // Clearing running here also ends ResponderRunnable at its next check and any
        // scanMediaFolder wait, whichever way this loop ended.
        mct.running = false;

        // Only logs; nothing else is done about the folder once the thread ends.
        if (Mct.isResponderFolderGone(mct)) {
            mct.log.debug("MCTSDK", "OTG-SOURCE: RESPONDER FOLDER WAS DELETED");
        }
    }
}

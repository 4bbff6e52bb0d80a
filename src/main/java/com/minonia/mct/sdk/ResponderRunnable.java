/*
 * Polls the responder folder on its own thread while mct.running holds. A deleted responder-action
 * time stamp file is read as a request, answered by announcing source mode and writing a fresh
 * time stamp file. The loop ends once the folder looks cleared or any cancel, stop or app-exit
 * file disappears.
 */
package com.minonia.mct.sdk;

import com.minonia.mct.sdk.otg.OTGManager;

import java.io.File;

class ResponderRunnable implements Runnable {

    final Mct mct;

    ResponderRunnable(Mct mct) {
        this.mct = mct;
    }

    @Override
    public void run() {

        while (mct.running) {

            String dateInMs = System.currentTimeMillis()+"";

            // The other side signals by deleting this file, so isResponderFolderGone first rules
            // out the whole folder having been wiped.
            if(!(new File(mct.responderActionFiles[0])).exists()) {

                if (Mct.isResponderFolderGone(mct)) {
                    mct.log.debug("MCTSDK", "OTG-SOURCE: RESPONDER FOLDER WAS DELETED (1)");
                    break;
                }

                mct.log.debug("MCTSDK", "OTG-SOURCE: RESPONDER ACTION RECEIVED");

                OTGManager.notifySourceModeStarted();

                mct.responderActionFiles[0] = OTGManager.newResponderPath("responder-action");
                mct.log.debug("MCTSDK", "OTG-SOURCE: RESPONDER ACTION FILE NAME NEW= " + mct.responderActionFiles[0]);
                Mct.writeStringToFile(mct.responderActionFiles[0], dateInMs);
                Mct.scanFileForMedia(mct, mct.responderActionFiles[0]);
                // After the first request, polling slows from the initial 1000 ms to 5000 ms;
                // UpdateRunnable writes the same shared field.
                mct.pollIntervalMs = 5000;
            }

            // stop polling once a cancel, stop or exit time stamp file is gone
            if ((new File(mct.cancelTransferFiles[0])).exists() &&
                (new File(mct.stopTransferFiles[0])).exists() &&
                (new File(mct.appExitFiles[0])).exists()) {
                try {
                Thread.sleep(mct.pollIntervalMs);

                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            } else {
                break;
            }

        }

        mct.log.debug("MCTSDK", "OTG-SOURCE: OTGResponderThread : ENDING");
    }
}

/*
 * Sets the account file path on the NAB service through a proxy and reports either success, with
 * null data, or the NabException to the handler, then disconnects the proxy. The fields are
 * assigned by whoever creates the task, before it runs.
 */
package com.minonia.syncdrive.android.nab;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.util.Log;

class NabManager$6 implements NabManager$WsgRunnable {
    NabProxy proxy;
    String accountFilePath;
    NabResultHandler resultHandler;
    NabManager manager;

    @Override
    public void run() {
        try {
            this.proxy.getNabServiceApi().setAccountFilePath(this.accountFilePath);
            this.resultHandler.onNabCallSuccess(NabActions.SET_ACCOUNT_FILE_PATH, null);
        } catch (NabException e) {
            Log log = this.manager.log;
            StringBuilder sb = new StringBuilder("NabAccount setAccountFilePath NabException ");
            sb.append(e.getMessage());
            log.debug(NabManager.TAG, sb.toString());
            if (this.resultHandler != null) {
                this.resultHandler.onNabCallFail(e);
            }
        }
        this.manager.log.debug(NabManager.TAG, "onPostExecute");
        // This runs after both a success and a NabException, so the proxy is released in either
        // case.
        this.proxy.disconnect();
    }

    @Override
    public final NabActions getAction() {
        return NabActions.SET_ACCOUNT_FILE_PATH;
    }
}

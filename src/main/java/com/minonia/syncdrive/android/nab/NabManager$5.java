/*
 * Re-authenticates the manager on a pool thread. On success it marks the sync manager
 * authenticated and, if asked, starts a sync with the given settings and handler. Listeners are
 * notified with code 0 when a token is present afterwards and with code 3 otherwise, while a
 * NabException goes to the handler instead.
 */
package com.minonia.syncdrive.android.nab;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import java.util.Map;

class NabManager$5 implements NabManager$WsgRunnable {
    final NabManager manager;
    final boolean startSync;
    final Map settings;
    final NabResultHandler resultHandler;

    NabManager$5(NabManager nabManager, boolean startSync, Map map, NabResultHandler nabResultHandler) {
        this.manager = nabManager;
        this.startSync = startSync;
        this.settings = map;
        this.resultHandler = nabResultHandler;
    }

    @Override
    public void run() {
        try {
            // With no sync manager the task does nothing, and neither the listeners nor the
            // handler are called.
            if (this.manager.syncManager != null) {
                this.manager.log.debug(NabManager.TAG, "getNewAuthenticationToken");
                // resetAuth has to come first: it clears authenticated, and without that doAuth
                // would return at once without logging in.
                this.manager.resetAuth();
                this.manager.doAuth();
                OperationResult operationResult = new OperationResult();
                // This tests the token left behind by doAuth, not the authenticated flag.
                if (!TextUtils.isEmpty(this.manager.authToken)) {
                    this.manager.syncManager.setAuthenticated(true);
                    if (this.startSync) {
                        this.manager.syncManager.startSync(this.settings, this.resultHandler);
                    }
                    operationResult.setResultCode(0);
                } else {
                    operationResult.setResultCode(3);
                }
                this.manager.notifyAuthListener(operationResult);
            }
        } catch (NabException e) {
            this.manager.log.debug(NabManager.TAG, "Operation Result Code " + e.getErrorCode(), e, new Object[0]);
            if (this.resultHandler != null) {
                this.resultHandler.onNabCallFail(e);
            }
        }
    }

    @Override
    public final NabActions getAction() {
        // Identifies this task in execute's log of queued actions when a submit is rejected.
        return NabActions.GET_APP_TOKENS;
    }
}

package com.minonia.syncdrive.android.nab;

import android.content.Context;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.NabExternalBattery;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the contacts syncs (backup, restore, two-way) of the NabManager once it is authenticated,
 * and hands their results to the caller's handler.
 */
public class NabSyncManager {

    static final String TAG = NabSyncManager.class.getSimpleName();
    /** Below this battery level (percent), a sync starts only while charging. */
    static final int LOW_BATTERY_LEVEL = 5;
    /** The code of a refused login. */
    static final int ERROR_AUTHENTICATION = 7;
    /** The code of a sync refused for a low battery. */
    static final int ERROR_LOW_BATTERY = 11;

    private final Context context;
    private final Log log;
    private final NabManager manager;
    private final NabExternalBattery battery;
    private final INabParameter nabParameter;
    private boolean authenticated;

    public NabSyncManager(Context context, Log log, NabManager manager, NabExternalBattery battery,
            INabParameter nabParameter) {
        this.context = context;
        this.log = log;
        this.manager = manager;
        this.battery = battery;
        this.nabParameter = nabParameter;
    }

    /** Told by the manager after a login attempt; a refused login ends the call with code 7. */
    public void onAuthDone(NabProxy proxy) throws NabException {
        log.debug(TAG, "onAuthDone " + manager.isAuthenticated());
        if (!manager.isAuthenticated()) {
            throw new NabException("authentication refused", ERROR_AUTHENTICATION);
        }
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * Starts a sync with the given options (see SynchronizationApi.initiateSyncNow, e.g.
     * "sync-force-restore"); the handler gets SYNC_CONTACTS with "nab_sync_result" on success.
     */
    public void startSync(Map<String, Object> options, final NabResultHandler resultHandler) {
        if (battery != null && battery.getBatteryLevel() < LOW_BATTERY_LEVEL && !battery.isCharging()) {
            manager.getResultLauncher().postFailure(resultHandler, new NabException("battery low", ERROR_LOW_BATTERY));
            return;
        }
        final NabProxy proxy = manager.createProxy();
        if (proxy == null) {
            manager.getResultLauncher().postFailure(resultHandler, new NabException(101));
            return;
        }
        Map<String, Object> syncOptions = options != null ? new HashMap<String, Object>(options) : new HashMap<String, Object>();
        if (nabParameter != null && !syncOptions.containsKey("sync-headers")) {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put(nabParameter.getPrimaryHeaderName(), nabParameter.getPrimaryHeaderValue());
            headers.put(nabParameter.getSecondaryHeaderName(), nabParameter.getSecondaryHeaderValue());
            syncOptions.put("sync-headers", headers);
        }
        try {
            OperationResult started = proxy.getSynchronization().initiateSyncNow(syncOptions, null, new IOperationObserver() {
                @Override
                public void onEnd(OperationResult result) {
                    endSync(proxy, result, resultHandler);
                }
            });
            if (started != null) {
                endSync(proxy, started, resultHandler);
            }
        } catch (NabException e) {
            log.debug(TAG, "startSync", e);
            proxy.disconnect();
            manager.getResultLauncher().postFailure(resultHandler, e);
        }
    }

    void endSync(NabProxy proxy, OperationResult result, NabResultHandler resultHandler) {
        log.debug(TAG, "sync result " + result.getResultCode());
        proxy.disconnect();
        if (result.getResultCode() == 0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("nab_sync_result", result);
            manager.getResultLauncher().postResult(resultHandler, NabActions.SYNC_CONTACTS, map);
        } else {
            manager.getResultLauncher().postError(resultHandler, new NabException("sync failed", result.getResultCode()));
        }
    }
}

package com.minonia.syncdrive.android.nab.api;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;

import java.util.List;
import java.util.Map;

/** The contacts sync with the NAB server. */
public interface SynchronizationApi {

    OperationResult initiateSyncNow(Map<String, Object> options, ISyncProgressListener listener,
            IOperationObserver observer) throws NabException;

    void cancelOngoingSyncOp() throws NabException;

    List<NabAccount> getSyncAccounts() throws NabException;

    OperationResult setSyncAccounts(List<NabAccount> accounts, IOperationObserver observer) throws NabException;

    void retrieveSyncInformations(IOperationObserver observer, boolean makeNetworkCallToGetPendingCount)
            throws NabException;

    boolean tryToConnect();

    void setNetWork(boolean onlyWifi) throws NabException;

    void setAutoSync(boolean enabled, IOperationObserver observer) throws NabException;

    boolean isAutoSyncEnabled() throws NabException;

    boolean isSyncing() throws NabException;

    void setAllowRoaming(boolean allowRoaming) throws NabException;
}

/*
 * Runs one remote request at a time against the SDK and reports how it ended to the caller's
 * observer. Each request stores the observer in the shared field, creates a listener for the SDK's
 * answer and then makes the SDK call. The listener later passes an OperationResult back through
 * finishOperation. finishOperation hands that result to the stored observer once and then clears
 * it. onSdkStopped ends any pending request with result code 3, and release() detaches this object
 * from SdkAccess and from its listeners.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.vallevel.api.userdirectory.UserDirectoryException;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.syncdrive.android.nab.api.RemoteAccessApi;
import com.minonia.util.Log;

public class RemoteAccessImpl
        implements RemoteAccessApi, SdkAccess.SdkListener {
    Log log;

    SdkAccess sdkAccess;

    static final String logTag = "RemoteAccessImpl";

    private RemoteAccessListener remoteAccessListener;
    private CoreServiceListener listener;

    /**
     * Holds the pending caller. Each request sets it and the listeners read it, so a new request
     * replaces an observer that has not yet been answered.
     */
    IOperationObserver observer;

    public RemoteAccessImpl(Log log, SdkAccess sdkAccess) {
        this.log = log;
        this.sdkAccess = sdkAccess;
        this.sdkAccess.addListener(this);
    }

    public final void release() {
        sdkAccess.removeListener(this);
        if (listener != null) {
            listener.unregister((UserDirectoryObserver) listener);
            listener = null;
        }
        if (remoteAccessListener != null) {
            remoteAccessListener.unregister();
            remoteAccessListener = null;
        }
    }

    @Override
    public final void onSdkStopped() {
        OperationResult operationResult = new OperationResult();
        operationResult.setResultCode(3);
        finishOperation(operationResult);
    }

    /**
     * Synchronized, and clears the field after onEnd, so each stored observer gets at most one
     * result even if an SDK stop and a listener answer arrive together. With no pending observer
     * the result is dropped.
     */
    final synchronized void finishOperation(OperationResult operationResult) {
        if (observer != null) {
            observer.onEnd(operationResult);
            observer = null;
        }
    }

    @Override
    public void setPushToken(String pushToken, IOperationObserver observer) throws NabException {
        try {
            this.observer = observer;
            listener = new PushTokenListener(this);
            // Before initApp has bound the service, getUserDirectory() returns null. The resulting
            // exception lands in the generic catch below and surfaces as a NabException.
            sdkAccess.getUserDirectory().setPushToken(pushToken);
        } catch (UserDirectoryException e) {
            log.error(logTag, "setPushToken", e, new Object[0]);
            // Cleared so that a later finishOperation cannot report to a caller that has already
            // received the exception.
            this.observer = null;
            throw new NabException(e);
        } catch (Exception e) {
            log.error(logTag, "setPushToken Exception", e, new Object[0]);
            this.observer = null;
            throw new NabException(e);
        }
    }

    @Override
    public void getRemoteAccounts(IOperationObserver observer) throws NabException {
        try {
            this.observer = observer;
            this.listener = new RemoteAccountsListener(this);
            sdkAccess.getUserDirectory().retrieveRemoteAccounts();
        } catch (UserDirectoryException e) {
            log.error(logTag, "getRemoteAccounts", e, new Object[0]);
            this.observer = null;
            throw new NabException(e);
        } catch (Exception e) {
            log.error(logTag, "getRemoteAccounts Exception", e, new Object[0]);
            this.observer = null;
            throw new NabException(e);
        }
    }

    @Override
    public void refreshActivity(IOperationObserver observer) throws NabException {
        try {
            this.observer = observer;
            remoteAccessListener = new RemoteAccessListener(this);
            sdkAccess.getRemoteAccess().refreshContactActivities();
        } catch (Exception e) {
            log.error(logTag, "refreshActivity", e, new Object[0]);
            this.observer = null;
            throw new NabException(e);
        }
    }
}

package com.minonia.syncdrive.android.nab;

import android.content.Context;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

/**
 * The NabManager's calls to the user's account on the server: push token, remote accounts and the
 * address book activity; the last activity is kept.
 */
public class NabRemoteAccess {

    static final String TAG = NabRemoteAccess.class.getSimpleName();

    private final Context context;
    private final Log log;
    private final NabManager manager;
    private volatile OperationResult lastActivity;

    public NabRemoteAccess(Context context, Log log, NabManager manager) {
        this.context = context;
        this.log = log;
        this.manager = manager;
    }

    private NabProxy proxy() throws NabException {
        NabProxy proxy = manager.createProxy();
        if (proxy == null) {
            throw new NabException(101);
        }
        return proxy;
    }

    public void setPushToken(String pushToken, final IOperationObserver observer) throws NabException {
        final NabProxy proxy = proxy();
        proxy.getRemoteAccess().setPushToken(pushToken, new IOperationObserver() {
            @Override
            public void onEnd(OperationResult result) {
                proxy.disconnect();
                if (observer != null) {
                    observer.onEnd(result);
                }
            }
        });
    }

    /** The remote accounts; the observer gets them as the result's data. */
    public void getRemoteAccounts(final IOperationObserver observer) {
        manager.execute(new NabManager$WsgRunnable() {
            @Override
            public NabActions getAction() {
                return NabActions.GET_REMOTE_ACCOUNTS;
            }

            @Override
            public void run() {
                try {
                    final NabProxy proxy = proxy();
                    proxy.getRemoteAccess().getRemoteAccounts(new IOperationObserver() {
                        @Override
                        public void onEnd(OperationResult result) {
                            proxy.disconnect();
                            if (observer != null) {
                                observer.onEnd(result);
                            }
                        }
                    });
                } catch (NabException e) {
                    log.error(TAG, "getRemoteAccounts " + e);
                    if (observer != null) {
                        observer.onEnd(new OperationResult(3));
                    }
                }
            }
        }, null);
    }

    /** Refreshes the address book activity; the result is kept for getLastActivity(). */
    public void refreshActivity() {
        refreshActivity(null);
    }

    /**
     * The same, telling the observer: data is a Map of ENabActivityPeriod to NabActivityPeriodImpl.
     * The work runs on the manager's threads.
     */
    public void refreshActivity(final IOperationObserver observer) {
        manager.execute(new NabManager$WsgRunnable() {
            @Override
            public NabActions getAction() {
                return NabActions.GET_ACTIVITY;
            }

            @Override
            public void run() {
                try {
                    final NabProxy proxy = proxy();
                    proxy.getRemoteAccess().refreshActivity(new IOperationObserver() {
                        @Override
                        public void onEnd(OperationResult result) {
                            proxy.disconnect();
                            lastActivity = result;
                            if (observer != null) {
                                observer.onEnd(result);
                            }
                        }
                    });
                } catch (NabException e) {
                    log.error(TAG, "refreshActivity " + e);
                    if (observer != null) {
                        observer.onEnd(new OperationResult(3));
                    }
                }
            }
        }, null);
    }

    public OperationResult getLastActivity() {
        return lastActivity;
    }
}

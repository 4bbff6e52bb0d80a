package com.minonia.syncdrive.android.nab.vox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.vallevel.api.userdirectory.AccountParameterKey;
import com.vallevel.api.userdirectory.UserDirectory;
import com.vallevel.api.userdirectory.UserState;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.NabServiceApi;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.syncdrive.android.nab.api.RemoteAccessApi;
import com.minonia.syncdrive.android.nab.api.SynchronizationApi;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The NAB service over the device-service SDK (SdkAccess): connection, login with the app's token
 * on the user directory, and the sync and remote-access parts. Observers are told on the main
 * thread.
 */
public class NabServiceApiImpl implements NabServiceApi {

    static final String TAG = "NabServiceApiImpl";
    /** How long the SDK may take to come up (ms). */
    static final long CONNECT_TIMEOUT = 60000L;

    private final Context context;
    private final Log log;
    private final SdkAccess sdkAccess;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SynchronizationImpl synchronization;
    private RemoteAccessImpl remoteAccess;

    public NabServiceApiImpl(Context context, Log log, SdkAccess sdkAccess) {
        this.context = context;
        this.log = log;
        this.sdkAccess = sdkAccess;
    }

    void post(final IOperationObserver observer, final int code) {
        if (observer == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onEnd(new OperationResult(code));
            }
        });
    }

    /** Brings the SDK up; true when its user directory is there. */
    boolean awaitSdk() {
        if (sdkAccess.getUserDirectory() != null) {
            return true;
        }
        final Object lock = new Object();
        final int[] code = {-1};
        try {
            sdkAccess.initApp(new IOperationObserver() {
                @Override
                public void onEnd(OperationResult result) {
                    synchronized (lock) {
                        code[0] = result.getResultCode();
                        lock.notifyAll();
                    }
                }
            });
        } catch (NabException e) {
            log.error(TAG, "initApp", e, new Object[0]);
            return false;
        }
        long until = System.currentTimeMillis() + CONNECT_TIMEOUT;
        synchronized (lock) {
            while (sdkAccess.getUserDirectory() == null && code[0] != 3) {
                long left = until - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    lock.wait(Math.min(left, 200L));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return sdkAccess.getUserDirectory() != null;
    }

    @Override
    public void connect(final IOperationObserver observer) throws NabException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(observer, awaitSdk() ? 0 : 3);
            }
        }, TAG + "-connect").start();
    }

    @Override
    public void disconnect() throws NabException {
        if (synchronization != null) {
            synchronization.disconnect();
            synchronization = null;
        }
        if (remoteAccess != null) {
            remoteAccess.release();
            remoteAccess = null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void login(final Map<String, Object> parameters, final IOperationObserver observer) throws NabException {
        if (parameters == null || parameters.get("nab_auth_token") == null) {
            throw new NabException(3);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!awaitSdk()) {
                    post(observer, 3);
                    return;
                }
                UserDirectory userDirectory = sdkAccess.getUserDirectory();
                Map<AccountParameterKey, Object> authentication = new HashMap<AccountParameterKey, Object>();
                authentication.put(AccountParameterKey.AUTH_TOKEN, parameters.get("nab_auth_token"));
                if (parameters.get("nab_url") != null) {
                    authentication.put(AccountParameterKey.URL, parameters.get("nab_url"));
                }
                if (parameters.get("nab_push_token") != null) {
                    authentication.put(AccountParameterKey.PUSH_TOKEN, parameters.get("nab_push_token"));
                }
                if (parameters.get("nab_http_headers") instanceof HashMap) {
                    authentication.put(AccountParameterKey.HTTP_HEADERS, parameters.get("nab_http_headers"));
                }
                new UserStateListener(log, sdkAccess, UserState.LOGIN, null) {
                    @Override
                    void onResult(OperationResult result) {
                        if (observer != null) {
                            observer.onEnd(result);
                        }
                    }
                };
                try {
                    userDirectory.setAuthentication(authentication);
                    userDirectory.login();
                } catch (Exception e) {
                    log.error(TAG, "login", e, new Object[0]);
                    post(observer, 3);
                }
            }
        }, TAG + "-login").start();
    }

    @Override
    public synchronized SynchronizationApi getSynchronization() throws NabException {
        if (synchronization == null) {
            synchronization = new SynchronizationImpl(context, log, sdkAccess);
        }
        return synchronization;
    }

    @Override
    public synchronized RemoteAccessApi getRemoteAccess() throws NabException {
        if (remoteAccess == null) {
            remoteAccess = new RemoteAccessImpl(log, sdkAccess);
        }
        return remoteAccess;
    }

    @Override
    public void setAccountFilePath(String path) throws NabException {
        sdkAccess.setAccountFilePath(path);
    }
}

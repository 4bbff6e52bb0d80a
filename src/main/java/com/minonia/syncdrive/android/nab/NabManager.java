/*
 * Coordinates a client's use of the NAB service. Tasks implementing NabManager$WsgRunnable run on
 * a small thread pool, and authentication runs inside such tasks. Authentication renews a token
 * through AuthenticationManager, connects a fresh NabProxy, calls login and waits for its
 * observer, sends any pending push token, hands the proxy to the sync manager and then disconnects
 * it. authToken, nabUrl, pushToken and the auth flags are shared with the task classes in this
 * package. Call setNabUrl before authenticating, and call resetAuth before doAuth to force a new
 * login, since doAuth returns early while already authenticated.
 */
package com.minonia.syncdrive.android.nab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.syncdrive.android.nab.api.NabExternalBattery;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@SuppressLint({"UseSparseArrays"})
public class NabManager {
    static final String TAG;
    boolean authenticated;
    final Log log;
    INabParameter nabParameter;
    AuthenticationManager authenticationManager;
    // syncManager and remoteAccess are created only when a service factory is injected, so they
    // are null exactly when createProxy returns null.
    NabSyncManager syncManager = null;
    NabRemoteAccess remoteAccess = null;
    private ThreadPoolExecutor executor;
    private NabResultLauncher resultLauncher;
    private List<NabManager$AuthListener> authListeners;
    private final NabServiceFactory nabServiceFactory;
    private final Context context;
    // Set after a login attempt finishes or times out, even when it did not authenticate;
    // resetAuth clears it.
    private boolean authDone;
    String pushToken = null;
    String authToken = null;
    String nabUrl = null;
    // True while pushToken still has to be sent; doAuth sends it after a login that leaves the
    // manager authenticated.
    private boolean pushTokenPending;

    static {
        TAG = NabManager.class.getSimpleName();
    }

    @Inject
    public NabManager(Context context, Log log, NabServiceFactory nabServiceFactory, AuthenticationManager authenticationManager, NabExternalBattery nabExternalBattery, INabParameter iNabParameter) {
        this.context = context;
        this.log = log;
        this.nabServiceFactory = nabServiceFactory;
        this.authListeners = new ArrayList();
        this.authenticationManager = authenticationManager;
        this.nabParameter = iNabParameter;
        // The pool has one core thread, at most three threads, a five-second idle timeout and a
        // 20-slot queue. While one task runs, the next 20 are queued, and further tasks start
        // threads up to three, so the 24th task submitted before any finish is rejected.
        this.executor = new ThreadPoolExecutor(1, 3, 5, TimeUnit.SECONDS, new ArrayBlockingQueue(20));
        this.resultLauncher = new NabResultLauncher();
        if (this.nabServiceFactory != null) {
            this.syncManager = new NabSyncManager(this.context, this.log, this, nabExternalBattery, this.nabParameter);
            this.remoteAccess = new NabRemoteAccess(this.context, this.log, this);
        }
    }

    // Hands the task to the pool. If submitting fails, it logs the auth flags and, when a handler
    // is given, posts a NabException to it through resultLauncher, so that handler learns of a
    // task that never ran.
    public final void execute(NabManager$WsgRunnable wsgRunnable, NabResultHandler nabResultHandler) {
        this.log.debug(TAG, "execute Runnable");
        try {
            this.executor.execute(wsgRunnable);
        } catch (RejectedExecutionException rejected) {
            // List the actions still waiting in the queue for the log
            BlockingQueue<Runnable> queue = this.executor.getQueue();
            // Joins the ordinals of the queued WsgRunnable actions with '-' and skips other
            // Runnables. For example, queued ordinals 2, 2 and 7 give the log line 'execute,
            // false, true, 2-2-7'.
            boolean first = true;
            StringBuilder sb = new StringBuilder();
            for (Runnable runnable : queue) {
                if (runnable instanceof NabManager$WsgRunnable) {
                    if (!first) {
                        sb.append('-');
                    } else {
                        first = false;
                    }
                    sb.append(((NabManager$WsgRunnable) runnable).getAction().ordinal());
                }
            }
            StringBuilder message = new StringBuilder("execute, ");
            message.append(this.authenticated);
            message.append(", ");
            message.append(this.authDone);
            message.append(", ");
            message.append(sb.toString());
            this.log.debug(TAG, message.toString(), rejected, new Object[0]);
            if (nabResultHandler != null) {
                this.resultLauncher.postFailure(nabResultHandler, new NabException(rejected));
            }
        } catch (Exception e) {
            StringBuilder message = new StringBuilder("execute, ");
            message.append(this.authenticated);
            message.append(", ");
            message.append(this.authDone);
            this.log.debug(TAG, message.toString(), e, new Object[0]);
            if (nabResultHandler != null) {
                this.resultLauncher.postFailure(nabResultHandler, new NabException(e));
            }
        }
    }

    public final NabResultLauncher getResultLauncher() {
        return this.resultLauncher;
    }

    // Each call wraps a new service API from the factory in a new proxy, and the callers here
    // disconnect it when they are done. Returns null when there is no factory.
    public final NabProxy createProxy() {
        NabServiceFactory factory = this.nabServiceFactory;
        if (factory != null) {
            return new NabProxy(this.context, this.log, factory.create());
        }
        return null;
    }

    // A listener that is already in the list, by equals, is skipped, so one registration gets one
    // callback per auth result.
    public final void addAuthListener(NabManager$AuthListener authListener) {
        if (!this.authListeners.contains(authListener)) {
            this.authListeners.add(authListener);
        }
    }

    public final void removeAuthListener(NabManager$AuthListener authListener) {
        this.authListeners.remove(authListener);
    }

    public final NabRemoteAccess getRemoteAccess() {
        return this.remoteAccess;
    }

    public final boolean isAuthDone() {
        return this.authDone;
    }

    public final boolean isAuthenticated() {
        return this.authenticated;
    }

    // Logs in with the prepared map and waits for the login observer. It returns at once when
    // already authenticated or when no proxy can be built. A NabException from tryToConnect
    // propagates before login is called.
    private void doAuth(Map<String, Object> map, boolean refreshActivity) throws NabException {
        this.log.debug(TAG, "doAuth : bRefreshActivity " + refreshActivity);
        if (this.authenticated) {
            this.log.debug(TAG, "doAuth already authenticated");
            return;
        }
        NabProxy proxy = createProxy();
        if (proxy == null) {
            this.log.debug(TAG, "doAuth, no service nab");
            return;
        }
        tryToConnect(proxy);
        NabManager$3 loginObserver = new NabManager$3(this);
        proxy.getNabServiceApi().login(map, loginObserver);
        // Wait for the login callback, at most 30 seconds
        synchronized (loginObserver) {
            long end = System.currentTimeMillis() + 30000;
            // The wait also ends after 30 s without a callback, and the code below then runs in
            // the same way, so authDone becomes true whether or not login answered.
            while (!loginObserver.done && System.currentTimeMillis() < end) {
                try {
                    // A wakeup before the callback waits again until the same end. An interrupt is
                    // logged and the wait restarts with a full 30 s, so an interrupt never shortens
                    // the wait.
                    loginObserver.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    end = System.currentTimeMillis() + 30000;
                    this.log.debug(TAG, "doAuth", e, new Object[0]);
                }
            }
        }
        this.authDone = true;
        // The token and URL are read back from the map passed to login, so whatever login left
        // under these keys becomes the current value.
        this.authToken = (String) map.get("nab_auth_token");
        this.nabUrl = (String) map.get("nab_url");
        this.log.debug(TAG, "doAuth result " + this.authenticated + " mNabUrl " + this.nabUrl + " mAuthToken " + (TextUtils.isEmpty(this.authToken) ? "none" : "***"));
        // Example: with pushToken 'abc' pending, a login that leaves authenticated false keeps it
        // pending for the next doAuth. A login that leaves it true sends the token now through
        // remoteAccess, on a separate proxy.
        if (this.pushTokenPending) {
            this.log.debug(TAG, "onNewGcmRegistrationId with " + this.pushToken);
            this.pushTokenPending = false;
            if (!this.authenticated) {
                this.log.debug(TAG, "onNewGcmRegistrationId : will be done during doAuth");
                if (!TextUtils.isEmpty(this.pushToken)) {
                    this.pushTokenPending = true;
                }
            } else {
                // A NabException during push registration is logged rather than thrown, so the
                // login still completes.
                try {
                    NabProxy pushProxy = createProxy();
                    if (pushProxy == null) {
                        this.log.debug(TAG, "onNewGcmRegistrationId, no service nab");
                    } else {
                        tryToConnect(pushProxy);
                        NabManager$1 pushTokenObserver = new NabManager$1(this, pushProxy);
                        this.log.debug(TAG, "onNewGcmRegistrationId : calling setPushToken");
                        this.remoteAccess.setPushToken(this.pushToken, pushTokenObserver);
                    }
                } catch (NabException e) {
                    this.log.error(TAG, "onNewGcmRegistrationId : exception " + e);
                }
            }
        }
        // This point is reached only with a proxy, so syncManager exists here; the sync manager
        // gets the proxy before it is disconnected.
        this.syncManager.onAuthDone(proxy);
        proxy.disconnect();
        if (refreshActivity) {
            this.remoteAccess.refreshActivity();
        }
        this.log.debug(TAG, "end doAuth");
    }

    // Runs the re-authentication of NabManager$5 on the pool. The handler is passed twice, so it
    // hears of both a rejected submit and a failed run.
    public final void getNewAuthenticationToken(Map<String, Object> map, NabResultHandler nabResultHandler, boolean startSync) throws NabException {
        execute(new NabManager$5(this, startSync, map, nabResultHandler), nabResultHandler);
    }

    // Starts a connection. When connect reports that the proxy is not already connected, it waits
    // up to 10 s on the observer's monitor for its done flag, then checks the proxy's connected
    // mark, which only a successful result sets.
    private void tryToConnect(NabProxy nabProxy) throws NabException {
        if (nabProxy != null) {
            NabManager$7 connectObserver = new NabManager$7(this);
            if (!nabProxy.connect(connectObserver)) {
                synchronized (connectObserver) {
                    long end = System.currentTimeMillis() + 10000;
                    while (!connectObserver.done && System.currentTimeMillis() < end) {
                        try {
                            // Math.max(1, ...) keeps the timeout above zero, because wait(0) would
                            // wait without limit; an interrupt restarts the full 10 s.
                            connectObserver.wait(Math.max(1, end - System.currentTimeMillis()));
                        } catch (InterruptedException e) {
                            end = System.currentTimeMillis() + 10000;
                            this.log.debug(TAG, "tryToConnect first use", e, new Object[0]);
                        }
                    }
                }
                if (!nabProxy.isConnected()) {
                    this.log.error(TAG, "tryToConnect cannot connect to the nab service");
                    OperationResult operationResult = new OperationResult();
                    // Listeners receive result code 3 and are cleared before the exception reaches
                    // the caller.
                    operationResult.setResultCode(3);
                    notifyAuthListener(operationResult);
                    throw new NabException(101);
                }
            }
        } else {
            // A null proxy is only logged and nothing is thrown, so the caller carries on.
            this.log.error(TAG, "tryToConnect invalid parameter");
        }
    }

    // Listeners are one-shot: each is called once per result and then removed, so it must register
    // again for the next result.
    void notifyAuthListener(OperationResult operationResult) {
        this.log.debug(TAG, "notifyAuthListener code " + operationResult.getResultCode());
        for (NabManager$AuthListener listener : this.authListeners) {
            listener.onAuthFinished();
        }
        this.authListeners.clear();
    }

    final synchronized void resetAuth() {
        this.log.debug(TAG, "resetAuth");
        this.authDone = false;
        this.authenticated = false;
    }

    // Renews the auth token, checks that a token and a URL exist, builds the login map and runs
    // doAuth(map, false). A missing token or URL is only logged, and no login happens.
    void doAuth() throws NabException {
        TextUtils.isEmpty(this.authenticationManager.getLoginToken());
        try {
            // If renewal throws AuthModelException, the assignment is skipped and authToken keeps
            // its previous value, which the checks below then use.
            this.authToken = this.authenticationManager.renewAuthenticationToken();
        } catch (AuthModelException e) {
            this.log.error(TAG, "renewAuthenticationToken exception" + e);
        }
        String url = this.nabUrl;
        String token = this.authToken;
        this.log.debug(TAG, "doAuth : nabUrl " + url + " authToken " + (TextUtils.isEmpty(token) ? "none" : "***") + " bRefreshActivity false");
        if (TextUtils.isEmpty(token)) {
            this.log.error(TAG, "doAuth no authentication token");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            this.log.error(TAG, "doAuth no NabUrl");
            return;
        }
        // The login call reads the token, the URL, the push token (possibly null) and, when
        // nabParameter is set, a header map.
        Map<String, Object> map = new HashMap<>();
        map.put("nab_auth_token", token);
        map.put("nab_url", url);
        map.put("nab_push_token", this.pushToken);
        if (this.nabParameter != null) {
            HashMap headers = new HashMap();
            // The headers go into a HashMap, so if both header names are equal the secondary value
            // replaces the primary one.
            headers.put(this.nabParameter.getPrimaryHeaderName(), this.nabParameter.getPrimaryHeaderValue());
            headers.put(this.nabParameter.getSecondaryHeaderName(), this.nabParameter.getSecondaryHeaderValue());
            map.put("nab_http_headers", headers);
        }
        doAuth(map, false);
    }

    /** The NAB server URL the next authentication logs in to. */
    public final void setNabUrl(String nabUrl) {
        this.nabUrl = nabUrl;
    }

    /** The push token to register with the NAB server at the next authentication. */
    public final void setPushToken(String pushToken) {
        this.pushToken = pushToken;
        // A null or empty token clears the pending flag, so no registration is attempted for it.
        this.pushTokenPending = !TextUtils.isEmpty(pushToken);
    }
}

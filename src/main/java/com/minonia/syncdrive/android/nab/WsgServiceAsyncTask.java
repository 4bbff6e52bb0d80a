package com.minonia.syncdrive.android.nab;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Task that waits for the authentication attempt, connects a NabProxy, runs performOperation() and
 * posts results or errors to its result handler through the manager.
 */
public class WsgServiceAsyncTask
        implements NabManager$AuthListener, NabManager$WsgRunnable, IOperationObserver {
    /** Class Tag ; used for log. */
    private static final String TAG = WsgServiceAsyncTask.class.getSimpleName();

    /** Nab Action available for this task. */
    protected NabActions actions = null;

    /** Generic set of parameters. */
    protected Map<String, Object> parameters = null;

    protected NabProxy proxy = null;

    private Object lock = new Object();

    /** Set by onAuthFinished() under lock, so a report that comes before the wait is not lost. */
    private boolean authFinished = false;

    private final Log log;

    private NabManager manager;

    private NabResultHandler resultHandler;

    public WsgServiceAsyncTask(final Log logger, final NabActions anAction, final Map<String, Object> someParameters,
                               final NabResultHandler aResultHandler, final NabManager nabManager) {
        super();
        log = logger;
        actions = anAction;
        parameters = someParameters;
        resultHandler = aResultHandler;
        manager = nabManager;

        // A null map becomes an empty one, so parameters is never null for subclasses.
        if (parameters == null) {
            parameters = new HashMap<String, Object>();
        }
    }

    @Override
    public final NabActions getAction() {
        return actions;
    }


    /**
     * Wakes connect() while it waits for the authentication attempt; it must lock the same monitor
     * that connect() waits on.
     */
    @Override
    public final void onAuthFinished() {
        synchronized (lock) {
            authFinished = true;
            lock.notifyAll();
        }
    }

    /**
     * Connect the proxy to the NAB service, waiting first for the authentication attempt.
     * @param requireAuth true when the connect requires an authentication. 
     * @return null when connected, otherwise an error result
     */
    protected final OperationResult connect(final boolean requireAuth){
        OperationResult res = null;
        
        //Wait until the authentication attempt is reported
        if (!manager.isAuthDone()) { 
            // Waits at most 5 seconds, and only when no attempt has been reported yet;
            // onAuthFinished() ends the wait early. An interrupt also ends it, and the checks below
            // run either way.
            manager.addAuthListener(this);
            try {
                synchronized (lock) {
                    try {
                        if (!authFinished && !manager.isAuthDone()) {
                            lock.wait(5000L);
                        }
                    } catch (InterruptedException e) {
                        log.debug(TAG, "waitAuthentication", e);
                    }
                }
            } finally {
                // Removed in finally so the listener never stays registered after this wait.
                manager.removeAuthListener(this);
            }
        }
        
        // Every failure below returns result code 3; only a full connect returns null.
        if (requireAuth && !manager.isAuthenticated()) {
            res = new OperationResult();
            res.setResultCode(3);
            return res;
        }
        
        // The proxy stays assigned even when a later step fails; disconnect() releases it.
        proxy = manager.createProxy();
        boolean connected = connectProxy();
        if(!connected) {
            log.error(TAG, "cannot connect to the nab service");
            res = new OperationResult();
            res.setResultCode(3);
            return res;
        }
        try {
            connected = proxy.getSynchronization().tryToConnect();
            if(!connected) {
                log.error(TAG, "cannot connect to the nab Sync");
                res = new OperationResult();
                res.setResultCode(3);
                return res;                
            }
        } catch (NabException e) {
            log.debug(TAG, "Operation Result Code " + e.getErrorCode(), e);
            res = (res == null)?new OperationResult():res;
            res.setResultCode(3);
            return res;
        }
        return res;
    }
    
    /**
     * When connect() does not succeed at once, waits for the connection callback. The result is
     * the proxy's own connection state, not the return value of connect().
     */
    private boolean connectProxy() {
        boolean connected = false;
        if(proxy != null){
            final boolean[] notified = {false};
            final IOperationObserver connectionObserver = new IOperationObserver() {
                @Override              
                public void onEnd(OperationResult operationResult) {
                    log.error(TAG, "tryToConnect - Service connected ");
                    // Inside the anonymous class this is connectionObserver, the monitor waited on
                    // below.
                    synchronized (this) {
                        notified[0] = true;
                        notifyAll();
                    }
                }
            };
            connected = proxy.connect(connectionObserver);
            if(!connected) {
                synchronized (connectionObserver) {
                    // Wait again when interrupted
                    boolean waited = false;
                    // Each interrupt restarts a full 10-second wait; a timeout ends the loop like
                    // a notification does.
                    while (!waited && !notified[0]) {
                        try {
                            connectionObserver.wait(10000L);
                            waited = true;
                        } catch (InterruptedException e) {
                            log.debug(TAG, "tryToConnect ", e);
                        }
                    }
                }
            }
            connected = proxy.isConnected();
        } else {
            log.error(TAG, "tryToConnect invalid parameter");            
        }
        return connected;
    }
    
    protected final void disconnect() {
        if(proxy != null) {
            proxy.disconnect();
            proxy = null;
        }
    }

    @Override
    public void run() {
        // A null result means the operation reports later through onEnd(); the default
        // performOperation() always returns null.
        OperationResult opResult = performOperation();
        //if some results available immediately, notify them
        if (opResult != null) {
            onEnd(opResult);
        }
    }

    public final void register() {
        manager.execute(this, resultHandler);
    }
    
    /** True when a result handler has been set for this task. */
    public final boolean hasResultHandler() {
        return resultHandler != null;
    }
    
    public final NabResultHandler getResultHandler() {
        return resultHandler;
    }

    public final void sendResult(final NabActions theAction, final Map<String, Object> theParams) {
        // Results and errors are dropped when no handler was given.
        if (resultHandler != null) {
            manager.getResultLauncher().postResult(resultHandler, theAction, theParams);
        }
    }
    
    public final void reportError(final NabException e) {
        deliverError(resultHandler, e);
    }
    
    protected final void deliverError(final NabResultHandler nabResult, final NabException e) {
        if (nabResult != null) {
            manager.getResultLauncher().postError(nabResult, e);
        }
    }

    @Override
    public void onEnd(OperationResult result) {}

    /**
     * Start the operation.
     * @return Result of the operation. Can be null.
     */
    protected OperationResult performOperation() {
        return null;
    }
    
}

package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.util.Log;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * executeOperation performs the request and processResult turns its non-null output into the final
 * Result. Subclasses must not return null from executeOperation for a valid answer, since execute
 * treats null as failure.
 */
public abstract class CloudOperation<Params, OperationResult, Result> {
    protected final Log log;
    protected final CloudAuthHelper authHelper;
    protected final DvConfiguration configuration;

    /**
     * Set only by cancel. Checked before the first token fetch, before each attempt and before a
     * token renewal.
     */
    private boolean cancelled = false;
    protected final DvApi api;

    public CloudOperation(Log log, DvConfiguration config,
                          CloudAuthHelper authHelper,DvApi api) {
        this.log = log;
        this.configuration = config;
        this.authHelper = authHelper;
        this.api = api;
    }

    /**
     * Executes the abstract method {@link #executeOperation(Object[])} implemented by the derived class
     * within a retry loop of at most two attempts. On a 401 or 403 the token is renewed before the
     * next attempt.
     *
     * @param params the parameters passed to {@link #executeOperation(Object[])}.
     */
    public final Result execute(Params... params) throws RemoteStorageManagerException {
        // The token is fetched once without renewal, then the operation gets up to two attempts. A
        // 401 or 403 renews the token between them. Any other error, or one without a response,
        // just retries after the wait. If both attempts fail, operationResult stays null and the
        // call ends in the exception below.
        log.debug("CloudOperation", "%s()", getClass().getSimpleName());

        OperationResult operationResult = null;
        if (!cancelled) {
            authHelper.fetchToken(false);


            if (!cancelled) {
                // loop at most 2 times; in between, the token may be renewed.
                for (int i = 0; i < 2; i++) {

                    if (cancelled) {
                        break;
                    }

                    try {
                        // A null return still leaves the loop through the break below and is not
                        // retried.
                        operationResult = executeOperation(params);
                        log.info("CloudOperation", "execute(), operationResult: %s",
                                operationResult);
                        break;
                    } catch (RetrofitError e) {
                        log.debugException("CloudOperation", "Error: executeOperation() %s", e, e);
                        final Response response = e.getResponse();
                        if (response != null) {
                            final int statusCode = response.getStatus();
                            log.error("CloudOperation", "Error: executeOperation(), status: %d, reason: %s",
                                    statusCode, response.getReason());
                            if (statusCode == 403 || statusCode == 401) {
                                // re-issue token. If cancelled, don't even try to renew the token.
                                if (!cancelled) {
                                    authHelper.fetchToken(true);
                                    // Try our luck again with a new token
                                }
                            }
                        }
                        // Only the first failure waits. A failure on the second attempt leaves the
                        // loop at once.
                        if (i <= 0) {
                            // this was the first try: wait 5 seconds before the second attempt
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e1) {
                                // ignore
                            }
                        }
                    }
                }
            }
        }
        // A cancel at any point discards even a successful result, so processResult never runs for
        // a cancelled operation.
        if (cancelled) {
            operationResult = null;
        }
        if (operationResult == null) {
            throw new RemoteStorageManagerException("Got null result");
        }
        Result result = processResult(operationResult, params);
        log.debug("CloudOperation", "%s: %s", getClass().getSimpleName(),
                String.valueOf(result));
        return  result;
    }

    /**
     * Sets the cancelled flag so that no more executions on the Dv server will happen.
     */
    public final void cancel() {
        log.debug("CloudOperation", "cancel()");
        this.cancelled = true;
    }

    protected abstract  OperationResult executeOperation(Params... params);

    /**
     * Converts the result of {@link #executeOperation(Object[])} into the final result.
     *
     * @param operationResult non-null
     */
    protected abstract Result processResult(OperationResult operationResult, Params... params);
}

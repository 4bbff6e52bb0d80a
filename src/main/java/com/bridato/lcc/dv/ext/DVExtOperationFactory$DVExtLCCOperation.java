package com.bridato.lcc.dv.ext;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.rest.RESTOperation;

/**
 * Base class for DV LCC operations: builds a REST operation, runs it and reports any failure to
 * the callback.
 */
abstract class DVExtOperationFactory$DVExtLCCOperation implements LCCOperation {
    RESTOperation operation;
    LCCCallback callback;

    /**
     * Any Throwable, including one from createOperation, goes to callback.onError instead of
     * propagating to the caller of run.
     */
    @Override
    public void run() {
        try {
            operation = createOperation();
            operation.run();
        } catch (Throwable t) {
            callback.onError(t);
        }
    }

    protected abstract RESTOperation createOperation() throws
            Throwable;

}

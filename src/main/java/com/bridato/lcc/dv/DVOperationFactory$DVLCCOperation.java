/*
 * Serves as the base for deferred DV calls. run builds the RESTOperation through createOperation,
 * keeps it in operation and runs it, and any Throwable from either step goes to callback.onError.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.rest.RESTOperation;

abstract class DVOperationFactory$DVLCCOperation implements LCCOperation {
    /**
     * A subclass field named callback hides this one rather than setting it, so this field must be
     * assigned through a reference of this type, as start does.
     */
    LCCCallback callback;
    RESTOperation operation;
    
    protected abstract RESTOperation createOperation() throws Throwable;

    @Override
    public void run() {
        try {
            operation = createOperation();
            operation.run();
        } catch (Throwable e) {
            // Any failure is reported to the callback
            callback.onError(e);
        }
    }
}

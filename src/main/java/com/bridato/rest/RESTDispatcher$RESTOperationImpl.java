/*
 * Base of the dispatcher's operations: run() builds the HttpOperation through the subclass's
 * createOperation, keeps it and runs it, reporting any throwable to callback. cancel() reaches
 * only the operation kept by the latest run(); before any run() it does nothing.
 */
package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;

abstract class RESTDispatcher$RESTOperationImpl implements RESTOperation {
    final RESTDispatcher this$0;
    private RESTCallback callback;
    private HttpOperation operation;

    protected RESTDispatcher$RESTOperationImpl(RESTDispatcher this$0, RESTCallback callback) {
        this.this$0 = this$0;
        this.callback = callback;
    }

    protected abstract HttpOperation createOperation() throws Throwable;

    @Override
    public void run() {
        try {
            this.operation = createOperation();
            this.operation.run();
        } catch (Throwable t) {
            this.callback.onError(t);
        }
    }

    @Override
    public final void cancel() {
        HttpOperation operation = this.operation;
        if (operation != null) {
            operation.cancel();
        }
    }
}

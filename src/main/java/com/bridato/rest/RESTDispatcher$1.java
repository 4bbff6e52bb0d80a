package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

/**
 * A POST with no body. The fields keep the factory arguments until run() calls createOperation, so
 * the request is built at run time, not at construction.
 */
class RESTDispatcher$1 extends RESTDispatcher$RESTOperationImpl {
    final Object val$httpCallback;
    final boolean val$mayHaveSideEffects;
    final RESTCallback val$notifier;
    final String val$outgoingType;
    final KeyValuePair[] val$parameters;
    final String val$path;
    final KeyValuePair[] val$queries;
    final String val$requestType;
    final RESTDispatcher this$0;

    RESTDispatcher$1(RESTDispatcher this$0, RESTCallback callback, boolean mayHaveSideEffects, KeyValuePair[] parameters, String path, KeyValuePair[] queries, String outgoingType, String requestType, Object httpCallback, RESTCallback notifier) {
        super(this$0, callback);
        this.this$0 = this$0;
        this.val$notifier = notifier;
        this.val$mayHaveSideEffects = mayHaveSideEffects;
        this.val$parameters = parameters;
        this.val$path = path;
        this.val$queries = queries;
        this.val$outgoingType = outgoingType;
        this.val$requestType = requestType;
        this.val$httpCallback = httpCallback;
    }

    @Override
    public final HttpOperation createOperation() throws Throwable {
        // Each call creates a new response callback. It is given outgoingType (the factory's
        // accept) as the expected response type and "POST" as the verb.
        return this.this$0.httpManager.post(this.val$mayHaveSideEffects, this.val$parameters, this.val$path, this.val$queries, this.val$outgoingType, this.val$requestType, this.val$httpCallback, new RESTDispatcher$RESTHttpCallback(this.this$0, this.val$notifier, this.val$outgoingType, "POST"));
    }
}

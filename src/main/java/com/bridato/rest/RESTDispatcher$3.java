package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

/**
 * A POST with a byte array body. The array is kept by reference, so its contents at the time run()
 * is called are what gets passed on.
 */
class RESTDispatcher$3 extends RESTDispatcher$RESTOperationImpl {
    final String val$acceptType;
    final String val$bodyContentType;
    final byte[] val$data;
    final Object val$httpCallback;
    final boolean val$mayHaveSideEffects;
    final RESTCallback val$notifier;
    final String val$outgoingType;
    final KeyValuePair[] val$parameters;
    final String val$path;
    final KeyValuePair[] val$queries;
    final RESTDispatcher this$0;

    RESTDispatcher$3(RESTDispatcher this$0, RESTCallback callback, boolean mayHaveSideEffects, byte[] data, String path, String outgoingType, KeyValuePair[] parameters, String bodyContentType, KeyValuePair[] queries, String acceptType, Object httpCallback, RESTCallback notifier) {
        super(this$0, callback);
        this.this$0 = this$0;
        this.val$notifier = notifier;
        this.val$mayHaveSideEffects = mayHaveSideEffects;
        this.val$data = data;
        this.val$path = path;
        this.val$outgoingType = outgoingType;
        this.val$parameters = parameters;
        this.val$bodyContentType = bodyContentType;
        this.val$queries = queries;
        this.val$acceptType = acceptType;
        this.val$httpCallback = httpCallback;
    }

    @Override
    public final HttpOperation createOperation() throws Throwable {
        // When path is null, outgoingType is used in its place. outgoingType is also the type the
        // response must match.
        String resolvedPath = this.val$path;
        if (resolvedPath == null) {
            resolvedPath = this.val$outgoingType;
        }
        return this.this$0.httpManager.postBytes(this.val$mayHaveSideEffects, this.val$data, resolvedPath, this.val$parameters, this.val$bodyContentType, this.val$queries, this.val$outgoingType, this.val$acceptType, this.val$httpCallback, new RESTDispatcher$RESTHttpCallback(this.this$0, this.val$notifier, this.val$outgoingType, "POST"));
    }
}

package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

import java.io.InputStream;

/**
 * A POST whose body is read from a stream. The stream is only handed over in createOperation, so
 * it has to stay readable until run() is called.
 */
class RESTDispatcher$2 extends RESTDispatcher$RESTOperationImpl {
    final String val$acceptType;
    final String val$bodyContentType;
    final Object val$httpCallback;
    final InputStream val$is;
    final int val$length;
    final boolean val$mayHaveSideEffects;
    final RESTCallback val$notifier;
    final String val$outgoingType;
    final KeyValuePair[] val$parameters;
    final String val$path;
    final KeyValuePair[] val$queries;
    final RESTDispatcher this$0;

    RESTDispatcher$2(RESTDispatcher this$0, RESTCallback callback, boolean mayHaveSideEffects, InputStream is, int length, String path, String outgoingType, KeyValuePair[] parameters, String bodyContentType, KeyValuePair[] queries, String acceptType, Object httpCallback, RESTCallback notifier) {
        super(this$0, callback);
        this.this$0 = this$0;
        this.val$notifier = notifier;
        this.val$mayHaveSideEffects = mayHaveSideEffects;
        this.val$is = is;
        this.val$length = length;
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
        // When path (the factory's bodyContentType) is null, outgoingType is used in its place. The
        // same value also serves as the expected response type.
        String resolvedPath = this.val$path;
        if (resolvedPath == null) {
            resolvedPath = this.val$outgoingType;
        }
        return this.this$0.httpManager.postStream(this.val$mayHaveSideEffects, this.val$is, this.val$length, resolvedPath, this.val$parameters, this.val$bodyContentType, this.val$queries, this.val$outgoingType, this.val$acceptType, this.val$httpCallback, new RESTDispatcher$RESTHttpCallback(this.this$0, this.val$notifier, this.val$outgoingType, "POST"));
    }
}

package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

/**
 * A PUT with no body. outgoingType holds the factory's accept, and acceptType holds the
 * factory's contentType.
 */
class RESTDispatcher$6 extends RESTDispatcher$RESTOperationImpl {
    final String val$acceptType;
    final Object val$httpCallback;
    final boolean val$mayHaveSideEffects;
    final RESTCallback val$notifier;
    final String val$outgoingType;
    final KeyValuePair[] val$parameters;
    final String val$path;
    final KeyValuePair[] val$queries;
    final RESTDispatcher this$0;

    RESTDispatcher$6(RESTDispatcher this$0, RESTCallback callback, boolean mayHaveSideEffects, KeyValuePair[] parameters, String path, KeyValuePair[] queries, String outgoingType, String acceptType, Object httpCallback, RESTCallback notifier) {
        super(this$0, callback);
        this.this$0 = this$0;
        this.val$notifier = notifier;
        this.val$mayHaveSideEffects = mayHaveSideEffects;
        this.val$parameters = parameters;
        this.val$path = path;
        this.val$queries = queries;
        this.val$outgoingType = outgoingType;
        this.val$acceptType = acceptType;
        this.val$httpCallback = httpCallback;
    }

    @Override
    public final HttpOperation createOperation() throws Throwable {
        // The callback checks the response against outgoingType. The "PUT" verb has no special
        // handling in handleResponse.
        return this.this$0.httpManager.put(this.val$mayHaveSideEffects, this.val$parameters, this.val$path, this.val$queries, this.val$outgoingType, this.val$acceptType, this.val$httpCallback, new RESTDispatcher$RESTHttpCallback(this.this$0, this.val$notifier, this.val$outgoingType, "PUT"));
    }
}

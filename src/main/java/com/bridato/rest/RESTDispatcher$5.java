/*
 * Holds the arguments of RESTDispatcher.newGetOperation and, when the base class run() calls
 * createOperation, sends them through the dispatcher's httpManager.get. The reply goes through a
 * RESTHttpCallback to handleResponse. That method decodes the body as an object when accept starts
 * with one of the dispatcher's XML prefixes and otherwise exposes the raw stream, then hands the
 * RESTResponse to the notifier.
 */
package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

/**
 * A GET operation. accept is the type the response must match.
 */
class RESTDispatcher$5 extends RESTDispatcher$RESTOperationImpl {
    final String val$contentType;
    final Object val$additionalHttpParams;
    final boolean val$mayHaveSideEffects;
    final RESTCallback val$notifier;
    final String val$accept;
    final KeyValuePair[] val$parameters;
    final String val$url;
    final KeyValuePair[] val$headers;
    final RESTDispatcher this$0;

    RESTDispatcher$5(RESTDispatcher this$0, RESTCallback callback, boolean mayHaveSideEffects, KeyValuePair[] parameters, String url, KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, RESTCallback notifier) {
        super(this$0, callback);
        this.this$0 = this$0;
        this.val$notifier = notifier;
        this.val$mayHaveSideEffects = mayHaveSideEffects;
        this.val$parameters = parameters;
        this.val$url = url;
        this.val$headers = headers;
        this.val$accept = accept;
        this.val$contentType = contentType;
        this.val$additionalHttpParams = additionalHttpParams;
    }

    @Override
    public final HttpOperation createOperation() throws Throwable {
        // Calling run() again creates and runs a fresh HttpOperation, which replaces the one that
        // cancel() reaches.
        return this.this$0.httpManager.get(this.val$mayHaveSideEffects, this.val$parameters, this.val$url, this.val$headers, this.val$accept, this.val$contentType, this.val$additionalHttpParams, new RESTDispatcher$RESTHttpCallback(this.this$0, this.val$notifier, this.val$accept, "GET"));
    }
}

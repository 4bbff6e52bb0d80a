/*
 * Holds the arguments of RESTDispatcher.newHeadOperation and, when the base class run() calls
 * createOperation, sends them through the dispatcher's httpManager.head. The reply goes through a
 * RESTHttpCallback to handleResponse with "HEAD" as the verb, which gets no special handling
 * there, so any body the HttpResponse returns is read and checked against accept as for a GET.
 */
package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

/**
 * A HEAD operation. The values in its fields are the arguments newHeadOperation passes.
 */
class RESTDispatcher$11 extends RESTDispatcher$RESTOperationImpl {
    final String val$contentType;
    final Object val$additionalHttpParams;
    final boolean val$mayHaveSideEffects;
    final RESTCallback val$notifier;
    final String val$accept;
    final KeyValuePair[] val$parameters;
    final String val$url;
    final KeyValuePair[] val$headers;
    final RESTDispatcher this$0;

    RESTDispatcher$11(RESTDispatcher this$0, RESTCallback callback, boolean mayHaveSideEffects, KeyValuePair[] parameters, String url, KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, RESTCallback notifier) {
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
        // accept must not be null: handleResponse throws IllegalArgumentException for a null
        // expected type, and RESTHttpCallback does not catch it.
        return this.this$0.httpManager.head(this.val$mayHaveSideEffects, this.val$parameters, this.val$url, this.val$headers, this.val$accept, this.val$contentType, this.val$additionalHttpParams, new RESTDispatcher$RESTHttpCallback(this.this$0, this.val$notifier, this.val$accept, "HEAD"));
    }
}

/*
 * Holds the arguments of RESTDispatcher.newDeleteOperation and, when the base class run() calls
 * createOperation, sends them through the dispatcher's httpManager.delete. Passing "DELETE" to the
 * response callback matters: handleResponse leaves the body unread for a DELETE whose status is
 * 200 to 299, so such a result carries only status and headers.
 */
package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

/**
 * A DELETE operation. Each field holds the factory argument of the same name.
 */
class RESTDispatcher$10 extends RESTDispatcher$RESTOperationImpl {
    final RESTDispatcher this$0;
    final String val$contentType;
    final Object val$additionalHttpParams;
    final boolean val$mayHaveSideEffects;
    final RESTCallback val$notifier;
    final String val$accept;
    final KeyValuePair[] val$parameters;
    final String val$url;
    final KeyValuePair[] val$headers;

    RESTDispatcher$10(RESTDispatcher this$0, RESTCallback callback, boolean mayHaveSideEffects, KeyValuePair[] parameters, String url, KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, RESTCallback notifier) {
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
        // A new callback is built on each call, and a DELETE answered outside 200 to 299 still has
        // its body read and checked against accept.
        return this.this$0.httpManager.delete(this.val$mayHaveSideEffects, this.val$parameters, this.val$url, this.val$headers, this.val$accept, this.val$contentType, this.val$additionalHttpParams, new RESTDispatcher$RESTHttpCallback(this.this$0, this.val$notifier, this.val$accept, "DELETE"));
    }
}

/*
 * Holds the arguments of RESTDispatcher.newPostOperation and turns them into a body-less POST when
 * the base class run() calls createOperation, which passes them to the dispatcher's
 * httpManager.post. The reply goes through a RESTHttpCallback to handleResponse and then to the
 * notifier. Throwables from building or running the operation go to the base class callback, and
 * the factory passes the same notifier for both.
 */
package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

class RESTDispatcher$1 extends RESTDispatcher$RESTOperationImpl {
    final Object val$additionalHttpParams;
    final boolean val$mayHaveSideEffects;
    final RESTCallback val$notifier;
    final String val$accept;
    final KeyValuePair[] val$parameters;
    final String val$url;
    final KeyValuePair[] val$headers;
    final String val$contentType;
    /**
     * Supplies createOperation with the shared httpManager and with the dispatcher whose
     * handleResponse checks the reply.
     */
    final RESTDispatcher this$0;

    RESTDispatcher$1(RESTDispatcher this$0, RESTCallback callback, boolean mayHaveSideEffects, KeyValuePair[] parameters, String url, KeyValuePair[] headers, String accept, String contentType, Object additionalHttpParams, RESTCallback notifier) {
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
        // Each call creates a new response callback. It is given accept as the expected
        // response type and "POST" as the verb.
        return this.this$0.httpManager.post(this.val$mayHaveSideEffects, this.val$parameters, this.val$url, this.val$headers, this.val$accept, this.val$contentType, this.val$additionalHttpParams, new RESTDispatcher$RESTHttpCallback(this.this$0, this.val$notifier, this.val$accept, "POST"));
    }
}

/*
 * Holds the arguments of RESTDispatcher.newPostBytesOperation and, when the base class run() calls
 * createOperation, sends the byte array through the dispatcher's httpManager.postBytes. The body
 * type is resolved on each call, and the reply goes through a RESTHttpCallback to handleResponse
 * and then to the notifier. Throwables from building or running the operation reach the base class
 * callback, which the factory sets to the same notifier.
 */
package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

class RESTDispatcher$3 extends RESTDispatcher$RESTOperationImpl {
    final String val$contentType;
    final String val$url;
    /**
     * Kept by reference and handed on only at run time, so changes the caller makes to the array
     * before run() show up in the request body; a null array is passed on unchecked.
     */
    final byte[] val$data;
    final Object val$additionalHttpParams;
    final boolean val$mayHaveSideEffects;
    final RESTCallback val$notifier;
    final String val$accept;
    final KeyValuePair[] val$parameters;
    final String val$bodyContentType;
    final KeyValuePair[] val$headers;
    final RESTDispatcher this$0;

    RESTDispatcher$3(RESTDispatcher this$0, RESTCallback callback, boolean mayHaveSideEffects, byte[] data, String bodyContentType, String accept, KeyValuePair[] parameters, String url, KeyValuePair[] headers, String contentType, Object additionalHttpParams, RESTCallback notifier) {
        super(this$0, callback);
        this.this$0 = this$0;
        this.val$notifier = notifier;
        this.val$mayHaveSideEffects = mayHaveSideEffects;
        this.val$data = data;
        this.val$bodyContentType = bodyContentType;
        this.val$accept = accept;
        this.val$parameters = parameters;
        this.val$url = url;
        this.val$headers = headers;
        this.val$contentType = contentType;
        this.val$additionalHttpParams = additionalHttpParams;
    }

    @Override
    public final HttpOperation createOperation() throws Throwable {
        // When bodyContentType is null, accept is used in its place. accept is also the type the
        // response must match.
        String resolvedBodyContentType = this.val$bodyContentType;
        if (resolvedBodyContentType == null) {
            resolvedBodyContentType = this.val$accept;
        }
        return this.this$0.httpManager.postBytes(this.val$mayHaveSideEffects, this.val$data, resolvedBodyContentType, this.val$parameters, this.val$url, this.val$headers, this.val$accept, this.val$contentType, this.val$additionalHttpParams, new RESTDispatcher$RESTHttpCallback(this.this$0, this.val$notifier, this.val$accept, "POST"));
    }
}

/*
 * Holds the arguments of RESTDispatcher.newPutStreamOperation and, when the base class run() calls
 * createOperation, sends the stream through the dispatcher's httpManager.putStream. The body type
 * is resolved on each call, and the reply goes through a RESTHttpCallback to handleResponse and
 * then to the notifier. Throwables raised while building or running the operation reach the base
 * class callback, which the factory sets to the same notifier.
 */
package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

import java.io.InputStream;

class RESTDispatcher$7 extends RESTDispatcher$RESTOperationImpl {
    final String val$contentType;
    final String val$url;
    final Object val$additionalHttpParams;
    /**
     * The same stream object goes to putStream on every createOperation call.
     */
    final InputStream val$is;
    /**
     * Travels with the stream unchanged; no check ties it to the number of bytes the stream
     * actually holds.
     */
    final long val$length;
    final boolean val$mayHaveSideEffects;
    final RESTCallback val$notifier;
    final String val$accept;
    final KeyValuePair[] val$parameters;
    final String val$bodyContentType;
    final KeyValuePair[] val$headers;
    final RESTDispatcher this$0;

    RESTDispatcher$7(RESTDispatcher this$0, RESTCallback callback, boolean mayHaveSideEffects, InputStream is, long length, String bodyContentType, String accept, KeyValuePair[] parameters, String url, KeyValuePair[] headers, String contentType, Object additionalHttpParams, RESTCallback notifier) {
        super(this$0, callback);
        this.this$0 = this$0;
        this.val$notifier = notifier;
        this.val$mayHaveSideEffects = mayHaveSideEffects;
        this.val$is = is;
        this.val$length = length;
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
        // When bodyContentType is null, accept is used in its place. The same value is also the
        // expected response type.
        String resolvedBodyContentType = this.val$bodyContentType;
        if (resolvedBodyContentType == null) {
            resolvedBodyContentType = this.val$accept;
        }
        return this.this$0.httpManager.putStream(this.val$mayHaveSideEffects, this.val$is, this.val$length, resolvedBodyContentType, this.val$parameters, this.val$url, this.val$headers, this.val$accept, this.val$contentType, this.val$additionalHttpParams, new RESTDispatcher$RESTHttpCallback(this.this$0, this.val$notifier, this.val$accept, "PUT"));
    }
}

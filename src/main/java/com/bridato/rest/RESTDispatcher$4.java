/*
 * Holds the arguments of RESTDispatcher.newPostObjectOperation and, when the base class run()
 * calls createOperation, serializes the LCCObject into bytes and posts them through the
 * dispatcher's httpManager.postBytes. Serialization uses the dispatcher's parserFactory,
 * serializer and serializationNamespace, the same ones handleResponse uses to read replies. The
 * reply goes through a RESTHttpCallback to handleResponse and the notifier, and a serialization or
 * send failure reaches the base class callback.
 */
package com.bridato.rest;

import com.bridato.lcc.LCCObject;
import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.serialization.LCCObjectInputStream;

class RESTDispatcher$4 extends RESTDispatcher$RESTOperationImpl {
    final String val$url;
    /**
     * Serialized only when run() calls createOperation, so edits made to the object before run()
     * are sent.
     */
    final LCCObject val$dataModelObject;
    final Object val$additionalHttpParams;
    final boolean val$mayHaveSideEffects;
    final RESTCallback val$notifier;
    /**
     * Fills the argument slot that the other operations fill with contentType.
     */
    final String val$requestType;
    final KeyValuePair[] val$parameters;
    final String val$acceptType;
    final KeyValuePair[] val$headers;
    final RESTDispatcher this$0;

    RESTDispatcher$4(RESTDispatcher this$0, RESTCallback callback, LCCObject dataModelObject, boolean mayHaveSideEffects, String acceptType, KeyValuePair[] parameters, String url, KeyValuePair[] headers, String requestType, Object additionalHttpParams, RESTCallback notifier) {
        super(this$0, callback);
        this.this$0 = this$0;
        this.val$notifier = notifier;
        this.val$dataModelObject = dataModelObject;
        this.val$mayHaveSideEffects = mayHaveSideEffects;
        this.val$acceptType = acceptType;
        this.val$parameters = parameters;
        this.val$url = url;
        this.val$headers = headers;
        this.val$requestType = requestType;
        this.val$additionalHttpParams = additionalHttpParams;
    }

    @Override
    public final HttpOperation createOperation() throws Throwable {
        // acceptType fills two argument slots and is also the expected
        // response type. Unlike the other body operations, there is no fallback when it is null.
        return this.this$0.httpManager.postBytes(this.val$mayHaveSideEffects, new LCCObjectInputStream(this.this$0.parserFactory, this.this$0.serializer, this.this$0.serializationNamespace, this.val$dataModelObject).getData(), this.val$acceptType, this.val$parameters, this.val$url, this.val$headers, this.val$acceptType, this.val$requestType, this.val$additionalHttpParams, new RESTDispatcher$RESTHttpCallback(this.this$0, this.val$notifier, this.val$acceptType, "POST"));
    }
}

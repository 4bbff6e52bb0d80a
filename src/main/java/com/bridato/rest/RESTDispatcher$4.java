package com.bridato.rest;

import com.bridato.lcc.LCCObject;
import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.serialization.LCCObjectInputStream;

/**
 * A POST of a data-model object, serialized to bytes in createOperation. The object's state at the
 * time run() is called is what gets sent.
 */
class RESTDispatcher$4 extends RESTDispatcher$RESTOperationImpl {
    final String val$bodyContentType;
    final LCCObject val$dataModelObject;
    final Object val$httpCallback;
    final boolean val$mayHaveSideEffects;
    final RESTCallback val$notifier;
    final String val$outgoingType;
    final KeyValuePair[] val$parameters;
    final String val$path;
    final KeyValuePair[] val$queries;
    final RESTDispatcher this$0;

    RESTDispatcher$4(RESTDispatcher this$0, RESTCallback callback, LCCObject dataModelObject, boolean mayHaveSideEffects, String path, KeyValuePair[] parameters, String bodyContentType, KeyValuePair[] queries, String outgoingType, Object httpCallback, RESTCallback notifier) {
        super(this$0, callback);
        this.this$0 = this$0;
        this.val$notifier = notifier;
        this.val$dataModelObject = dataModelObject;
        this.val$mayHaveSideEffects = mayHaveSideEffects;
        this.val$path = path;
        this.val$parameters = parameters;
        this.val$bodyContentType = bodyContentType;
        this.val$queries = queries;
        this.val$outgoingType = outgoingType;
        this.val$httpCallback = httpCallback;
    }

    @Override
    public final HttpOperation createOperation() throws Throwable {
        // path (the factory's acceptType) fills two argument slots and is also the expected
        // response type. Unlike the other body operations, there is no fallback when it is null.
        return this.this$0.httpManager.postBytes(this.val$mayHaveSideEffects, new LCCObjectInputStream(this.this$0.parserFactory, this.this$0.serializer, this.this$0.serializationNamespace, this.val$dataModelObject).getData(), this.val$path, this.val$parameters, this.val$bodyContentType, this.val$queries, this.val$path, this.val$outgoingType, this.val$httpCallback, new RESTDispatcher$RESTHttpCallback(this.this$0, this.val$notifier, this.val$path, "POST"));
    }
}

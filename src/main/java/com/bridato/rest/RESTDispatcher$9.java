/*
 * Sends an LCCObject as a PUT. createOperation serializes the object with the dispatcher's
 * parserFactory, serializer and serializationNamespace and passes the bytes to
 * httpManager.putBytes, and the reply goes through a RESTHttpCallback to handleResponse and the
 * notifier. Only the dispatcher and notifier come through the constructor. Every other field is
 * non-final and must be assigned before run(), or createOperation sees null and false.
 */
package com.bridato.rest;

import com.bridato.lcc.LCCObject;
import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.serialization.LCCObjectInputStream;

class RESTDispatcher$9 extends RESTDispatcher$RESTOperationImpl {
    LCCObject val$dataModelObject;
    boolean val$mayHaveSideEffects;
    String val$path;
    String val$outgoingType;
    KeyValuePair[] val$parameters;
    String val$bodyContentType;
    KeyValuePair[] val$queries;
    String val$acceptType;
    Object val$httpCallback;
    RESTCallback val$notifier;
    RESTDispatcher this$0;

    @Override
    public final HttpOperation createOperation() throws Throwable {
        byte[] data = new LCCObjectInputStream(this.this$0.parserFactory, this.this$0.serializer, this.this$0.serializationNamespace, this.val$dataModelObject).getData();
        String resolvedPath = this.val$path;
        // A null path falls back to outgoingType, which is also the type the reply is checked
        // against.
        if (resolvedPath == null) {
            resolvedPath = this.val$outgoingType;
        }
        return this.this$0.httpManager.putBytes(this.val$mayHaveSideEffects, data, resolvedPath, this.val$parameters, this.val$bodyContentType, this.val$queries, this.val$outgoingType, this.val$acceptType, this.val$httpCallback, new RESTDispatcher$RESTHttpCallback(this.this$0, this.val$notifier, this.val$outgoingType, "PUT"));
    }

    /**
     * Hands the dispatcher and notifier to the base class too, which reports every failure of run()
     * to notifier. The other fields stay at their defaults until they are assigned directly.
     */
    protected RESTDispatcher$9(RESTDispatcher this$0, RESTCallback notifier) {
        super(this$0, notifier);
        this.this$0 = this$0;
        this.val$notifier = notifier;
    }
}

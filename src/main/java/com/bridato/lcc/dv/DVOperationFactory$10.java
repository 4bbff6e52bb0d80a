package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.rest.RESTOperation;

class DVOperationFactory$10 extends DVOperationFactory$DVLCCOperation {
    Object tag;
    LCCCallback callback;
    String path;
    String name;
    Boolean recursive;
    DVOperationFactory factory;

    @Override
    public final RESTOperation createOperation() throws Throwable {
        // The operation is built on each run, so it uses the factory's server, token and accept type
        // at that moment. A null recursive is passed on as null.
        return new Folder(factory.dispatcher, factory.httpUtils, factory.getDefaultServer(), null, null, factory.userUid)
                .getContent(false, tag, new DVOperationFactory$DVRESTCallback(factory, callback), path, name,
                DVOperationFactory.booleanToString(factory, recursive), null, factory.getAcceptType());
    }
}

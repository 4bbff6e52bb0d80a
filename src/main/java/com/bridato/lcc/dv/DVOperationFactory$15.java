/*
 * Defers a file content read by path and name. Its callback wraps a single File answer into a
 * Files before the caller sees it.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.rest.RESTOperation;

class DVOperationFactory$15 extends DVOperationFactory$DVLCCOperation {
    Object tag;
    LCCCallback callback;
    String path;
    String name;
    Boolean recursive;
    DVOperationFactory factory;

    @Override
    public final RESTOperation createOperation() throws Throwable {
        return new File(factory.dispatcher, factory.httpUtils, factory.getDefaultServer(), null, null, factory.userUid)
                .getContent(false, tag, new DVOperationFactory$15$1(this, callback), path, name,
                DVOperationFactory.booleanToString(factory, recursive), null, factory.getAcceptType());
    }
}

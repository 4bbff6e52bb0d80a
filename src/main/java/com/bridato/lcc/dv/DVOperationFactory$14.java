/*
 * Defers a read of file metadata by path in one repository. createOperation builds the
 * repository-scoped File resource and attaches a response wrapper that turns a single File answer
 * into a Files, then returns the getFile operation.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.rest.RESTOperation;

class DVOperationFactory$14 extends DVOperationFactory$DVLCCOperation {
    String repository;
    Object tag;
    LCCCallback callback;
    String[] paths;
    Boolean recursive;
    String filter;
    DVOperationFactory factory;

    @Override
    public final RESTOperation createOperation() throws Throwable {
        return new com.bridato.lcc.dv.user.useruid.repository.repository.File(factory.dispatcher, factory.httpUtils,
                factory.getDefaultServer(), null, null, repository, factory.userUid)
                .getFile(true, tag, new DVOperationFactory$14$1(this, callback), factory.userUid, paths,
                DVOperationFactory.booleanToString(factory, recursive), filter, null, factory.getAcceptType());
    }
}

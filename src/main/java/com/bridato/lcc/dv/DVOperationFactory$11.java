/*
 * Defers a folder delete in one repository. When it runs, createOperation builds a
 * repository-scoped Folder resource from the factory's current server and user id and returns that
 * resource's delete operation. The result is routed through the delete-specific callback wrapper.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.rest.RESTOperation;

class DVOperationFactory$11 extends DVOperationFactory$DVLCCOperation {
    String repository;
    Object tag;
    LCCCallback callback;
    String[] paths;
    Boolean recursive;
    DVOperationFactory factory;

    @Override
    public final RESTOperation createOperation() throws Throwable {
        return new com.bridato.lcc.dv.user.useruid.repository.repository.Folder(factory.dispatcher, factory.httpUtils,
                factory.getDefaultServer(), null, null, repository, factory.userUid)
                .deleteFolder(false, tag, new DVOperationFactory$DVRESTDeleteCallback(factory, callback),
                factory.userUid, paths, DVOperationFactory.booleanToString(factory, recursive), factory.getAcceptType());
    }
}

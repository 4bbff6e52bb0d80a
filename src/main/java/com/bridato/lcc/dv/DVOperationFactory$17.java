/*
 * Defers a file delete in one repository. createOperation builds a repository-scoped File resource
 * and returns its delete operation, sending purge as a text flag, or as null when it is unset. The
 * result passes through the delete callback wrapper.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.rest.RESTOperation;

class DVOperationFactory$17 extends DVOperationFactory$DVLCCOperation {
    String repository;
    Object tag;
    LCCCallback callback;
    String[] paths;
    Boolean purge;
    DVOperationFactory factory;

    @Override
    public final RESTOperation createOperation() throws Throwable {
        return new com.bridato.lcc.dv.user.useruid.repository.repository.File(factory.dispatcher, factory.httpUtils,
                factory.getDefaultServer(), null, null, repository, factory.userUid)
                .deleteFile(false, tag, new DVOperationFactory$DVRESTDeleteCallback(factory, callback),
                factory.userUid, paths, DVOperationFactory.booleanToString(factory, purge), factory.getAcceptType());
    }
}

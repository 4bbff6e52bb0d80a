/*
 * Defers a folder listing inside one repository. createOperation builds a repository-scoped Folder
 * resource from the factory's current server and user id, and passes path, name, sort, filter and
 * paging values. A null recursive, start or count is converted to null rather than text.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.rest.RESTOperation;

class DVOperationFactory$9 extends DVOperationFactory$DVLCCOperation {
    String repository;
    Object tag;
    LCCCallback callback;
    String path;
    String name;
    Boolean recursive;
    String sortBy;
    Integer start;
    Integer count;
    String filter;
    DVOperationFactory factory;

    @Override
    public final RESTOperation createOperation() throws Throwable {
        return new com.bridato.lcc.dv.user.useruid.repository.repository.Folder(factory.dispatcher, factory.httpUtils,
                factory.getDefaultServer(), null, null, repository, factory.userUid)
                .getFolder(false, tag, new DVOperationFactory$DVRESTCallback(factory, callback), factory.userUid,
                path, name, DVOperationFactory.booleanToString(factory, recursive), sortBy,
                DVOperationFactory.integerToString(factory, start), DVOperationFactory.integerToString(factory, count),
                filter, null, factory.getAcceptType());
    }
}

/*
 * Defers a user-level folder listing. At run time the factory supplies the dispatcher, the
 * HttpUtils, the server, the user id and the accept type, while this object carries the paths and
 * the sort, paging and filter values. A null recursive, start or count reaches the request as a
 * null string.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.rest.RESTOperation;

class DVOperationFactory$12 extends DVOperationFactory$DVLCCOperation {
    Object tag;
    LCCCallback callback;
    String[] paths;
    Boolean recursive;
    String sortBy;
    Integer start;
    Integer count;
    String filter;
    DVOperationFactory factory;

    @Override
    public final RESTOperation createOperation() throws Throwable {
        return new com.bridato.lcc.dv.user.useruid.Folder(factory.dispatcher, factory.httpUtils, factory.getDefaultServer(),
                null, null, factory.userUid)
                .getFolder(false, tag, new DVOperationFactory$DVRESTCallback(factory, callback), factory.userUid,
                paths, DVOperationFactory.booleanToString(factory, recursive), sortBy,
                DVOperationFactory.integerToString(factory, start), DVOperationFactory.integerToString(factory, count),
                filter, null, factory.getAcceptType());
    }
}

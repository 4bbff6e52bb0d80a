/*
 * Defers a folder list request through the List resource by path and name. The factory supplies
 * the dispatcher, the HttpUtils, the server, the user id and the accept type when the operation
 * runs. A null recursive, start or count is converted to null instead of a text value.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.dv.folder.List;
import com.bridato.rest.RESTOperation;

class DVOperationFactory$13 extends DVOperationFactory$DVLCCOperation {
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
        return new List(factory.dispatcher, factory.httpUtils, factory.getDefaultServer(), null, null, factory.userUid)
                .requestList(false, tag, new DVOperationFactory$DVRESTCallback(factory, callback), path, name,
                DVOperationFactory.booleanToString(factory, recursive), sortBy,
                DVOperationFactory.integerToString(factory, start), DVOperationFactory.integerToString(factory, count),
                filter, null, factory.getAcceptType());
    }
}

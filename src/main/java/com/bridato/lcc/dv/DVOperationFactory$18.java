package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.dv.user.useruid.Search;
import com.bridato.rest.RESTOperation;

class DVOperationFactory$18 extends DVOperationFactory$DVLCCOperation {
    Object tag;
    LCCCallback callback;
    String query;
    String sortBy;
    Integer start;
    Integer count;
    String[] repositories;
    DVOperationFactory factory;

    @Override
    public final RESTOperation createOperation() throws Throwable {
        // The query and the repositories array are passed unchanged. A null start or count stays null
        // and can be left out.
        return new Search(factory.dispatcher, factory.httpUtils, factory.getDefaultServer(), null, null, factory.userUid)
                .searchContent(false, tag, new DVOperationFactory$DVRESTCallback(factory, callback), factory.userUid,
                query, sortBy, DVOperationFactory.integerToString(factory, start),
                DVOperationFactory.integerToString(factory, count), repositories, null, factory.getAcceptType());
    }
}

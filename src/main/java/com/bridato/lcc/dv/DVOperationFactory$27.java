/*
 * Defers a trash listing across the given repositories. createOperation builds a Trash resource
 * from the factory's current server and user id. The paging values become strings, with null kept
 * as null, and filter is passed before recursive in the request arguments.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.dv.user.useruid.Trash;
import com.bridato.rest.RESTOperation;

class DVOperationFactory$27 extends DVOperationFactory$DVLCCOperation {
    Object tag;
    LCCCallback callback;
    String[] repositories;
    String sortBy;
    Integer start;
    Integer count;
    String filter;
    Boolean recursive;
    DVOperationFactory factory;

    @Override
    protected final RESTOperation createOperation() throws Throwable {
        return new Trash(factory.dispatcher, factory.httpUtils, factory.getDefaultServer(), null, null, factory.userUid)
                .getTrash(false, tag, new DVOperationFactory$DVRESTCallback(factory, callback), factory.userUid,
                repositories, sortBy, DVOperationFactory.integerToString(factory, start),
                DVOperationFactory.integerToString(factory, count), filter,
                DVOperationFactory.booleanToString(factory, recursive), null, factory.getAcceptType());
    }
}

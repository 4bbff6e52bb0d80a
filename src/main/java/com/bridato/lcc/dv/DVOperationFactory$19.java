/*
 * Defers a summary request that goes either to the user-wide resource or to a repository-scoped
 * one, chosen by whether repository is set when the operation runs. Both branches share the path,
 * name, recursive, query, sort, order, filter and paging values. The factory supplies the
 * dispatcher, the server, the user id and the accept type at run time.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.dv.user.useruid.Summary;
import com.bridato.rest.RESTOperation;

class DVOperationFactory$19 extends DVOperationFactory$DVLCCOperation {
    LCCCallback callback;
    String repository;
    Object tag;
    String path;
    String name;
    Boolean recursive;
    String query;
    String sortBy;
    String order;
    String filter;
    Integer start;
    Integer count;
    String[] fields;
    DVOperationFactory factory;

    @Override
    public final RESTOperation createOperation() throws Throwable {
        // One wrapper is created before the branch, so whichever request is built reports to the
        // same callback.
        DVOperationFactory$DVRESTCallback restCallback = new DVOperationFactory$DVRESTCallback(factory, callback);
        // Without a repository the user-wide summary is requested
        if (repository == null) {
            return new Summary(factory.dispatcher, factory.httpUtils, factory.getDefaultServer(), null, null,
                    factory.userUid)
                    .getSummary(false, tag, restCallback, factory.userUid, path, name,
                    DVOperationFactory.booleanToString(factory, recursive), query, sortBy, order, filter,
                    DVOperationFactory.integerToString(factory, start), DVOperationFactory.integerToString(factory, count),
                    fields, null, factory.getAcceptType());
        }
        // The repository-scoped getSummary takes no fields argument, so fields reaches only the
        // user-wide request.
        return new com.bridato.lcc.dv.user.useruid.repository.repository.Summary(factory.dispatcher, factory.httpUtils,
                factory.getDefaultServer(), null, null, repository, factory.userUid)
                .getSummary(false, tag, restCallback, factory.userUid, path, name,
                DVOperationFactory.booleanToString(factory, recursive), query, sortBy, order, filter,
                DVOperationFactory.integerToString(factory, start), DVOperationFactory.integerToString(factory, count),
                null, factory.getAcceptType());
    }
}

package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTResponse;

/**
 * Reports a DV delete: its status and headers (a successful delete has no body); a RESTException becomes an LCCException.
 */
class DVOperationFactory$DVRESTDeleteCallback implements RESTCallback {
    final DVOperationFactory factory;
    protected LCCCallback callback;

    DVOperationFactory$DVRESTDeleteCallback(DVOperationFactory factory, LCCCallback callback) {
        this.factory = factory;
        this.callback = callback;
    }

    @Override
    public void onResponse(RESTResponse response) {
        callback.onResponse(new LCCResponse(response));
    }

    @Override
    public void onError(Throwable throwable) {
        callback.onError(ThrowableMapper.mapThrowable(throwable));
    }
}

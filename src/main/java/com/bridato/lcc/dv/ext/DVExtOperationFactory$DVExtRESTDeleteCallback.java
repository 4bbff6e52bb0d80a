package com.bridato.lcc.dv.ext;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTResponse;

/**
 * Reports a playlist delete: its status and headers; a RESTException becomes an LCCException.
 */
class DVExtOperationFactory$DVExtRESTDeleteCallback implements RESTCallback {
    final DVExtOperationFactory factory;
    protected LCCCallback callback;

    DVExtOperationFactory$DVExtRESTDeleteCallback(DVExtOperationFactory factory, LCCCallback callback) {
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

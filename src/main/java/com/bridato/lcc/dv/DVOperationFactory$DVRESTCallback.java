package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTResponse;

/**
 * Hands a decoded DV response to the LCC callback; a RESTException becomes an LCCException.
 */
class DVOperationFactory$DVRESTCallback implements RESTCallback {
    final DVOperationFactory factory;
    protected LCCCallback callback;

    DVOperationFactory$DVRESTCallback(DVOperationFactory factory, LCCCallback callback) {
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

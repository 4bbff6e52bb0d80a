package com.bridato.lcc.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTResponse;

/**
 * Hands a decoded share response to the LCC callback; a RESTException becomes an LCCException.
 */
class CSOperationFactory$CSRESTCallback implements RESTCallback {
    final CSOperationFactory factory;
    protected LCCCallback callback;

    CSOperationFactory$CSRESTCallback(CSOperationFactory factory, LCCCallback callback) {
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

package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTResponse;

/**
 * Hands a decoded response to the LCC callback; a RESTException becomes an LCCException. The DV
 * delete, playlist and share callbacks do the same and extend this one.
 */
public class DVOperationFactory$DVRESTCallback implements RESTCallback {
    final DVOperationFactory factory;
    protected LCCCallback callback;

    DVOperationFactory$DVRESTCallback(DVOperationFactory factory, LCCCallback callback) {
        this.factory = factory;
        this.callback = callback;
    }

    protected DVOperationFactory$DVRESTCallback(LCCCallback callback) {
        this(null, callback);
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

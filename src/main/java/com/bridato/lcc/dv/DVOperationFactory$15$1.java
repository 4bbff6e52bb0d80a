/*
 * Handles content reads by normalizing a single-file answer. A lone File object is placed into a
 * new Files under the key "file" and forwarded with the original status code and headers; any
 * other response object is forwarded as is.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.dv.model.Files;
import com.bridato.rest.RESTResponse;

class DVOperationFactory$15$1 extends DVOperationFactory$DVRESTCallback {

    /**
     * Reads operation.factory, so that field must already be set when the callback is constructed.
     */
    DVOperationFactory$15$1(DVOperationFactory$15 operation, LCCCallback callback) {
        super(operation.factory, callback);
    }

    // A single file in the response is wrapped into a Files list
    @Override
    public final void onResponse(RESTResponse response) {
        if (response.getObject() instanceof com.bridato.lcc.dv.model.File) {
            Files filesTmp = new Files();
            filesTmp.addValue("file", response.getObject());
            callback.onResponse(new LCCResponse(response.getStatusCode(),
                response.getHeaders(),
                filesTmp,
                null));
        } else {
            callback.onResponse(new LCCResponse(response));
        }
    }
}

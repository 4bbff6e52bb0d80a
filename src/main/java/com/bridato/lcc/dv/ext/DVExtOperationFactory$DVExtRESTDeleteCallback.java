package com.bridato.lcc.dv.ext;

import com.bridato.lcc.LCCCallback;

/**
 * Reports a playlist delete as any other playlist response: its status and headers.
 */
class DVExtOperationFactory$DVExtRESTDeleteCallback extends DVExtOperationFactory$DVExtRESTCallback {

    DVExtOperationFactory$DVExtRESTDeleteCallback(DVExtOperationFactory factory, LCCCallback callback) {
        super(factory, callback);
    }
}

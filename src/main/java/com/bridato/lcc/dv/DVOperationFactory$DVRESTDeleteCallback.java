package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;

/**
 * Reports a DV delete as any other DV response: its status and headers (a successful delete has
 * no body to decode).
 */
class DVOperationFactory$DVRESTDeleteCallback extends DVOperationFactory$DVRESTCallback {

    DVOperationFactory$DVRESTDeleteCallback(DVOperationFactory factory, LCCCallback callback) {
        super(factory, callback);
    }
}

package com.bridato.lcc.dv.ext;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.dv.DVOperationFactory$DVRESTCallback;

/**
 * Hands a decoded playlist response to the LCC callback, as the DV callback does.
 */
class DVExtOperationFactory$DVExtRESTCallback extends DVOperationFactory$DVRESTCallback {
    final DVExtOperationFactory factory;

    DVExtOperationFactory$DVExtRESTCallback(DVExtOperationFactory factory, LCCCallback callback) {
        super(callback);
        this.factory = factory;
    }
}

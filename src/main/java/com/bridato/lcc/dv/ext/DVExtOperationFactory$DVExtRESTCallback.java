package com.bridato.lcc.dv.ext;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.dv.DVOperationFactory$DVRESTCallback;

/**
 * Hands a decoded playlist response to the LCC callback, as the DV callback does.
 */
class DVExtOperationFactory$DVExtRESTCallback extends DVOperationFactory$DVRESTCallback {

    DVExtOperationFactory$DVExtRESTCallback(DVExtOperationFactory factory, LCCCallback callback) {
        super(callback);
    }
}

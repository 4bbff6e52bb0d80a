package com.bridato.lcc.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.dv.DVOperationFactory$DVRESTCallback;

/**
 * Hands a decoded share response to the LCC callback, as the DV callback does.
 */
class CSOperationFactory$CSRESTCallback extends DVOperationFactory$DVRESTCallback {

    CSOperationFactory$CSRESTCallback(CSOperationFactory factory, LCCCallback callback) {
        super(callback);
    }
}

package com.bridato.lcc;

/**
 * Receives the outcome of an LCCOperation: a response, or an error (an LCCException for a server error).
 */
public interface LCCCallback {
    void onResponse(LCCResponse response);

    void onError(Throwable throwable);
}

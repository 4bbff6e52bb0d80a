package com.bridato.rest;

/**
 * Receives a RESTOperation's decoded response, or its failure (a RESTException for a server error).
 */
public interface RESTCallback {
    void onResponse(RESTResponse response);

    void onError(Throwable throwable);
}

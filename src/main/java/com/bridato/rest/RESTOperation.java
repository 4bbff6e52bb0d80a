package com.bridato.rest;

/**
 * A REST request built by RESTDispatcher; run() sends it and reports to its RESTCallback.
 */
public interface RESTOperation {
    void run();

    void cancel();
}

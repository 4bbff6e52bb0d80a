package com.bridato.lcc.platform;

/**
 * One HTTP exchange built by an HttpManager. run() returns once its HttpCallback has been called.
 */
public interface HttpOperation {
    void run();

    void cancel();
}

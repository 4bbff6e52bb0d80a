package com.bridato.lcc;

/**
 * One client operation: run() sends it and reports to its LCCCallback.
 */
public interface LCCOperation {
    void run();
}

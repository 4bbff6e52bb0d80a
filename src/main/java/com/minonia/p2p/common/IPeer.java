package com.minonia.p2p.common;

/**
 * The remote end a client request goes to.
 */
public interface IPeer {
    String getAddress();

    int getPort();
}

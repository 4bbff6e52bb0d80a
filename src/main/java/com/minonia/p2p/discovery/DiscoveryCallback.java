package com.minonia.p2p.discovery;

/** Told of each identity with our key that discovery receives. */
public interface DiscoveryCallback {
    void onDiscovered(Identity identity);
}

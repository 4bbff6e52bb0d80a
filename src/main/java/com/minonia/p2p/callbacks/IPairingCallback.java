package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.discovery.DiscoveryCallback;
import com.minonia.p2p.discovery.Identity;

import java.net.InetSocketAddress;

public interface IPairingCallback extends DiscoveryCallback {
    @Override
    default void onDiscovered(Identity identity) {
        onFound(identity, new InetSocketAddress(identity.getAddress(), identity.getPort()));
    }

    void onFound(Identity identified, InetSocketAddress address);

    void onTimeout();

    void onError(P2PException e);

    void onUnauthorized();
}

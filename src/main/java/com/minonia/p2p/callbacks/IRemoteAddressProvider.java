package com.minonia.p2p.callbacks;

import java.net.InetSocketAddress;

public interface IRemoteAddressProvider {
    InetSocketAddress getRemoteAddress();
}

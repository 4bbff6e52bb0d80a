package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

import java.io.InputStream;

public interface IGetItemChunkedCallback {
    void onChunkReceived(InputStream stream, long start, long end);

    void onError(P2PException e);

    void onAuthFailure();
}

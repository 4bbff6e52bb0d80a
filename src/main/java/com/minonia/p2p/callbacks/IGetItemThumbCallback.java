package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

import java.io.InputStream;

public interface IGetItemThumbCallback {
    /** The thumbnail and its content type; the stream is read inside this call. */
    void onSuccess(InputStream stream, String contentType);

    void onError(P2PException e);

    void onAuthFailure();
}

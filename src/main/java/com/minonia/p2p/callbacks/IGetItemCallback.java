package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface IGetItemCallback {
    /** headers: the response headers when the server sent updated-size, else null. */
    void onSuccess(InputStream stream, Map<String, List<String>> headers);

    void onError(P2PException e);

    void onAuthFailure();
}

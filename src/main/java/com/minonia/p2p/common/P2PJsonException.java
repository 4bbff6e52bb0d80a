package com.minonia.p2p.common;

/** A JSON document from the peer could not be read. */
public class P2PJsonException extends P2PException {
    private static final long serialVersionUID = 1L;

    public P2PJsonException(String message) {
        super(message);
    }

    public P2PJsonException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    public P2PJsonException(Throwable cause) {
        super(cause);
    }
}

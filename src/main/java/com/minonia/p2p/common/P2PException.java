package com.minonia.p2p.common;

public class P2PException extends Exception {
    private static final long serialVersionUID = 1L;

    public P2PException() {
        super();
    }

    public P2PException(String message) {
        super(message);
    }

    public P2PException(Throwable cause) {
        super(cause);
    }
}

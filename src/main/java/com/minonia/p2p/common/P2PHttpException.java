package com.minonia.p2p.common;

/** The peer answered with an unexpected HTTP status. */
public class P2PHttpException extends P2PException {
    private static final long serialVersionUID = 1L;
    private final int code;

    public P2PHttpException(int code, String message) {
        super(code + " " + message);
        this.code = code;
    }

    public P2PHttpException(String message) {
        super(message);
        this.code = -1;
    }

    public final int getResponseCode() {
        return code;
    }
}

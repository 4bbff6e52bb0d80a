package com.minonia.storage.exceptions;

/**
 * Writing to the current storage failed: the caller may fall back to the other storage.
 */
public class FallbackException extends Exception {

    private static final long serialVersionUID = 1L;

    public FallbackException() {
        super();
    }

    public FallbackException(String message) {
        super(message);
    }
}

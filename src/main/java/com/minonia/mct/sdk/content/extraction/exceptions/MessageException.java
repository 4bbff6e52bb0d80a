package com.minonia.mct.sdk.content.extraction.exceptions;

/**
 * Raised by the message stores when a provider read or write fails.
 */
public class MessageException extends Exception {

    public MessageException() {
        super();
    }

    public MessageException(String message) {
        super(message);
    }

    public MessageException(Throwable cause) {
        super(cause);
    }
}

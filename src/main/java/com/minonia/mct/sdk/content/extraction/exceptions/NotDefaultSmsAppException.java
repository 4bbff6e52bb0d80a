package com.minonia.mct.sdk.content.extraction.exceptions;

/**
 * The SMS provider ignored an insert because this app is not the default SMS app.
 */
public class NotDefaultSmsAppException extends MessageException {

    public NotDefaultSmsAppException() {
        super("Not the default SMS app");
    }
}

package com.minonia.android.transport;

/**
 * A request failed; the code names the failure (such as "err_conn") for the model layer.
 */
public class TransportException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String code;
    private final Exception exception;

    public TransportException(String code) {
        this(code, code, null);
    }

    public TransportException(String code, String message) {
        this(code, message, null);
    }

    public TransportException(String code, String message, Exception exception) {
        super(message, exception);
        this.code = code;
        this.exception = exception;
    }

    public String getCode() {
        return code;
    }

    public Exception getException() {
        return exception;
    }
}

package com.bridato.syncdrive.android.model.nab.exceptions;

/**
 * A failed call to the network address book, with its error code (e.g. 101 no service, 104 missing
 * permission, 105 missing file, 106 SDK failure, 7 authentication refused).
 */
public class NabException extends Exception {

    /** The code when none is given. */
    public static final int ERROR_UNKNOWN = -1;

    private final int errorCode;

    public NabException(Throwable cause) {
        super(cause);
        this.errorCode = ERROR_UNKNOWN;
    }

    public NabException(int errorCode) {
        super("NAB error " + errorCode);
        this.errorCode = errorCode;
    }

    public NabException(String message) {
        this(message, ERROR_UNKNOWN);
    }

    public NabException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

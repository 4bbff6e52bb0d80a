package com.minonia.auth;

/**
 * Signing in or renewing the sign-in token failed.
 */
public class AuthModelException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthModelException(String message) {
        super(message);
    }

    public AuthModelException(String message, Throwable cause) {
        super(message, cause);
    }
}

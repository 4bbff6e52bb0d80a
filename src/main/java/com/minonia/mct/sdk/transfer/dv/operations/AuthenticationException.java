package com.minonia.mct.sdk.transfer.dv.operations;

/**
 * The cloud store refused the request's token (HTTP 401/403).
 */
public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }
}

package com.minonia.mct.sdk.transfer.dv;

/**
 * The token a cloud request is signed with.
 */
public class AuthenticationInfo {
    private final String token;

    public AuthenticationInfo(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

package com.minonia.auth;

import javax.inject.Inject;

/**
 * Hands out the stored sign-in tokens.
 */
public class AuthenticationManager {

    private final AuthenticationStorage storage;

    @Inject
    public AuthenticationManager(AuthenticationStorage storage) {
        this.storage = storage;
    }

    public String getLoginToken() {
        return storage.getLoginToken();
    }

    /**
     * @return the current token
     * @throws AuthModelException when the user has not signed in
     */
    public String renewAuthenticationToken() throws AuthModelException {
        String token = storage.getToken();
        if (token == null || token.length() == 0) {
            throw new AuthModelException("not signed in");
        }
        return token;
    }
}

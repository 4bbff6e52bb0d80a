package com.minonia.mct.sdk.transfer.dv;

/**
 * Hands the cloud store's access token to the SDK; renew asks for a fresh one (after a 401/403).
 */
public interface AuthenticationCallback {
    AuthenticationInfo getToken(boolean renew);
}

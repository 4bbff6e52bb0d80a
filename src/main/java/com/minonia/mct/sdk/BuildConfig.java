package com.minonia.mct.sdk;

/**
 * Build settings of the SDK. The HTTPS server credentials name the key in the PKCS12 key store
 * that the build ships (none is shipped here, so the server runs over HTTP).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String HTTPS_CREDS_ALIAS = "mct";
    public static final String HTTPS_CREDS_PASSWORD = "";

    private BuildConfig() {
    }
}

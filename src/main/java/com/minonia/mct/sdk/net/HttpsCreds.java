/*
 * Holds an HTTPS credential alias and password, and offers static access to default values from
 * the build configuration and the key store type, which is fixed to PKCS12.
 */
package com.minonia.mct.sdk.net;

import com.minonia.mct.sdk.BuildConfig;

public class HttpsCreds {

    private String alias;
    private String password;

    public HttpsCreds(final String alias, final String password) {
        this.alias = alias;
        this.password = password;
    }

    public static String getDefaultAlias() {
        return BuildConfig.HTTPS_CREDS_ALIAS;
    }

    public static String getDefaultPassword() {
        return BuildConfig.HTTPS_CREDS_PASSWORD;
    }

    public static String getKeyStoreType() {
        return "PKCS12";
    }
}

package com.minonia.cloudshare.api;

/**
 * Hands the cloud share client its server.
 */
public interface CsConfigurationProvider {

    /**
     * @return the default server url, ending in '/'
     */
    String getDefaultServer();
}

package com.minonia.auth;

/**
 * Tells about the phone's Wi-Fi connection.
 */
public interface WifiConnectionProvider {

    String getConnectedSsid();

    boolean hasActiveNetwork();
}

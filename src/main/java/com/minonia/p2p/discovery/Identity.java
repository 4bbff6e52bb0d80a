package com.minonia.p2p.discovery;

/**
 * What a device announces when pairing: a key shared by both devices, its identifier, a
 * display name and the address and port of its server.
 */
public class Identity {
    private final String key;
    private final String identifier;
    private final String displayName;
    private final String address;
    private final int port;

    public Identity(String key, String identifier, String displayName, String address, int port) {
        this.key = key;
        this.identifier = identifier;
        this.displayName = displayName;
        this.address = address;
        this.port = port;
    }

    /** A local identity used to look for peers: no server port. */
    public Identity(String key, String identifier, String address) {
        this(key, identifier, "", address, 0);
    }

    public final String getKey() {
        return key;
    }

    public final String getIdentifier() {
        return identifier;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getAddress() {
        return address;
    }

    public final int getPort() {
        return port;
    }
}

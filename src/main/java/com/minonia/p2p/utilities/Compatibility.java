package com.minonia.p2p.utilities;

import org.json.JSONObject;

/**
 * The versions of this side and of the peer, as exchanged in the X-Application-Version header.
 */
public class Compatibility {
    private final Version localVersion;
    private Version remoteVersion = new Version("");

    public Compatibility(Version localVersion) {
        this.localVersion = localVersion;
    }

    public final Version getLocalVersion() {
        return localVersion;
    }

    /** The version this side announces. */
    public final Version getVersion() {
        return localVersion;
    }

    public final synchronized Version getRemoteVersion() {
        return remoteVersion;
    }

    public final synchronized void setRemoteVersion(Version remoteVersion) {
        this.remoteVersion = remoteVersion;
    }

    /**
     * Adapts a collection document to the peer. Both sides of this engine read the same
     * document, so it passes unchanged.
     */
    public JSONObject transform(JSONObject json) {
        return json;
    }
}

package com.minonia.p2p;

import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.handlers.BaseHandler;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.utilities.Compatibility;
import com.minonia.p2p.utilities.Version;

/**
 * What the p2p server and client share: configuration, logging under a tag, the versions of
 * both sides and the stream encryption.
 */
public abstract class Engine implements BaseHandler.ICompatibilityCallback {

    /** Key of the AES stream encryption both peers use (16 bytes) until a pairing key is set. */
    static final String STREAM_KEY = "MctP2pStreamKey1";

    /** The process-wide stream key is set once here; a pairing key set later stays in force. */
    private static Encryption streamEncryption;

    protected final IConfiguration configuration;
    protected final ILogging logging;
    protected final Encryption encryption;
    private final ILogging target;
    private volatile String logTag = "P2P";
    private volatile Compatibility compatibility = new Compatibility(new Version(""));
    private Version secondaryVersion = new Version("");
    private Version remotePlatformVersion = new Version("");
    private String remoteOs = "";

    protected Engine(IConfiguration configuration, ILogging logging) {
        this.configuration = configuration;
        this.target = logging != null ? logging : new ILogging() { };
        // Forwards to the application's logger, each message led by the current tag.
        this.logging = new ILogging() {
            @Override
            public void debug(String message) {
                target.debug(logTag + ": " + message);
            }

            @Override
            public void info(String message) {
                target.info(logTag + ": " + message);
            }

            @Override
            public void warn(String message) {
                target.warn(logTag + ": " + message);
            }

            @Override
            public void error(String message) {
                target.error(logTag + ": " + message);
            }

            @Override
            public void errorWithException(String message, Exception e) {
                target.errorWithException(logTag + ": " + message, e);
            }

            @Override
            public void logException(Exception e) {
                target.logException(e);
            }
        };
        synchronized (Engine.class) {
            if (streamEncryption == null) {
                streamEncryption = new Encryption(STREAM_KEY);
            }
            this.encryption = streamEncryption;
        }
    }

    public final void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    /** Sets this side's protocol version, sent to the peer as X-Application-Version. */
    public final void setProtocolVersion(Version version) {
        Compatibility c = new Compatibility(version);
        c.setRemoteVersion(compatibility.getRemoteVersion());
        compatibility = c;
    }

    @Override
    public final Compatibility getCompatibility() {
        return compatibility;
    }

    public final Version getLocalVersion() {
        return compatibility.getLocalVersion();
    }

    /** The peer's version as it announced it; zero until the peer has been heard. */
    public final Version getRemoteVersion() {
        return compatibility.getRemoteVersion();
    }

    public final synchronized void setSecondaryVersion(Version version) {
        this.secondaryVersion = version;
    }

    public final synchronized Version getSecondaryVersion() {
        return secondaryVersion;
    }

    public final synchronized void setRemotePlatform(Version version, String os) {
        this.remotePlatformVersion = version;
        this.remoteOs = os;
        BaseHandler.targetOs = os;
    }

    public final synchronized Version getRemotePlatformVersion() {
        return remotePlatformVersion;
    }

    public final synchronized String getRemoteOs() {
        return remoteOs;
    }
}

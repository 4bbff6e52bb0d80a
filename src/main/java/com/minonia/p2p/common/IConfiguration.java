package com.minonia.p2p.common;

import com.minonia.p2p.containers.IInstanceIdentity;

/**
 * Settings of one p2p engine (server or client).
 */
public interface IConfiguration {
    IInstanceIdentity getInstanceIdentity();

    String getVersion();

    boolean useHttpServer();

    boolean isOtgEnabled();

    /** Identity sent in the os, client-identifier and user-agent headers. */
    default IInstanceIdentity getClientInfo() { return getInstanceIdentity(); }

    /** Value of the ApiVersion header. */
    default String getApiVersion() { return getVersion(); }

    /** True when the client sends the md5 of the PIN instead of the PIN. */
    default boolean isPinHashed() { return false; }

    /** True when bodies are encrypted (x-encrypt). */
    default boolean isEncrypted() { return true; }
}

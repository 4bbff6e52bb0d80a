package com.minonia.p2p.containers;

/** Who this engine is: its platform, name and a unique identifier. */
public interface IInstanceIdentity {
    Os getOs();

    String getName();

    String getIdentifier();

    String getClientIdentifier();

    String getUserAgent();
}

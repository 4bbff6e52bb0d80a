package com.minonia.p2p.containers;

public class InstanceIdentity implements IInstanceIdentity {
    private final Os os;
    private final String name;
    private final String identifier;

    public InstanceIdentity(Os os, String name, String identifier) {
        this.os = os;
        this.name = name;
        this.identifier = identifier;
    }

    @Override
    public final Os getOs() {
        return os;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getIdentifier() {
        return identifier;
    }

    @Override
    public final String getClientIdentifier() {
        return identifier;
    }

    @Override
    public final String getUserAgent() {
        return name;
    }
}

package com.minonia.mct.sdk.transfer;

/**
 * The named store a cloud transfer writes into.
 */
public class Repository {
    private final String name;

    public Repository(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Repository[" + name + "]";
    }
}

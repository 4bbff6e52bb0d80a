package com.minonia.containers.builders;

/**
 * Builds an item's URL on demand.
 */
public interface IdUrlBuilder {

    String build();
}

package com.minonia.p2p;

/** Marks the classes that read the p2p HTTP headers. */
public interface HttpConstants {
}

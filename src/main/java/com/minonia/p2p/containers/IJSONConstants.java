package com.minonia.p2p.containers;

/** Marks the classes that read and write the p2p JSON documents. */
public interface IJSONConstants {
}

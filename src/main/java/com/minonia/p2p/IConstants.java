package com.minonia.p2p;

/** Marks the engine classes that share the p2p constants. */
public interface IConstants {
}

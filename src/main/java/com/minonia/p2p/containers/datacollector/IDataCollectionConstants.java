package com.minonia.p2p.containers.datacollector;

/** Marks the data collection containers and engines. */
public interface IDataCollectionConstants {
}

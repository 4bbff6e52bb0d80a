package com.minonia.p2p.containers.datacollector;

/** Column types of the data collector tables. */
public enum DcColumnTypes { STRING, INTEGER, TIMESTAMP }

package com.minonia.p2p.helpers;

/** Called after each dripped read; returns whether dripping goes on. */
public interface DripByteArrayInputStream$Callback { boolean onRead(); }

package com.minonia.p2p.containers;

public enum Call$Type { incoming, outgoing, missed }

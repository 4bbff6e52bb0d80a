package com.minonia.p2p.containers;

public enum Message$Type { sms, mms }

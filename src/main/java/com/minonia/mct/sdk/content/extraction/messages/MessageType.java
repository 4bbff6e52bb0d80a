package com.minonia.mct.sdk.content.extraction.messages;

/** The kinds of message a store holds. */
public enum MessageType {
    SMS, MMS, CALL, SETTINGS
}

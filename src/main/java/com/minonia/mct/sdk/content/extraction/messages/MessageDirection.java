package com.minonia.mct.sdk.content.extraction.messages;

/** Whether a message or call came in or went out. */
public enum MessageDirection {
    IN, OUT
}

/*
 * Stand-in for play-services-nearby's Message (served by no registry): a content of bytes.
 */
package com.google.android.gms.nearby.messages;

import java.util.Arrays;

public class Message {

    private final byte[] content;

    public Message(byte[] content) {
        this.content = content.clone();
    }

    public byte[] getContent() {
        return content.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Message && Arrays.equals(content, ((Message) o).content);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(content);
    }

    @Override
    public String toString() {
        return "Message{" + content.length + " bytes}";
    }
}

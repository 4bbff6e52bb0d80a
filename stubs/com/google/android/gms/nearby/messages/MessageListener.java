/*
 * Stand-in for play-services-nearby's MessageListener (served by no registry).
 */
package com.google.android.gms.nearby.messages;

public abstract class MessageListener {

    /** onFound: a message of another app came in range. */
    public void a(Message message) {
    }

    /** onLost: a message went out of range. */
    public void a() {
    }
}

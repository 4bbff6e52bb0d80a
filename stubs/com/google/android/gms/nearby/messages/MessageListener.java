/*
 * Stand-in for play-services-nearby's MessageListener (served by no registry).
 */
package com.google.android.gms.nearby.messages;

public abstract class MessageListener {

    /** A message of another app came in range. */
    public void onFound(Message message) {
    }

    /** A message went out of range. */
    public void onLost(Message message) {
    }
}

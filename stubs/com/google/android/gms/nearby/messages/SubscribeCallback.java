/*
 * Stand-in for play-services-nearby's SubscribeCallback (served by no registry).
 */
package com.google.android.gms.nearby.messages;

public abstract class SubscribeCallback {

    public void onExpired() {
    }
}

/*
 * Stand-in for play-services-nearby's PublishCallback (served by no registry).
 */
package com.google.android.gms.nearby.messages;

public abstract class PublishCallback {

    public void onExpired() {
    }
}

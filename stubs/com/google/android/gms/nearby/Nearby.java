/*
 * Stand-in for play-services-nearby's entry point (served by no registry). Each activity gets a
 * messages client on a folder that every process of this machine shares, so a message published by
 * one phone reaches the subscribers of another.
 */
package com.google.android.gms.nearby;

import android.app.Activity;

import com.google.android.gms.nearby.messages.MessagesClient;

public final class Nearby {

    private Nearby() {
    }

    public static MessagesClient getMessagesClient(Activity activity) {
        return MessagesClient.forOwner(activity);
    }
}

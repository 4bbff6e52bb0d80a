package com.vallevel.api.pushnotification;

/** The pushes the device service receives, as the SDK exposes them. */
public interface PushNotification {

    /** Takes the observer off the list. */
    void registerObserver(PushNotificationObserver observer) throws PushNotificationException;
}

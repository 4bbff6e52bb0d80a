package com.vallevel.api.pushnotification;

/** The push commands the API reports. */
public enum PushNotificationCmd {
    INIT_GCM, SYNC
}

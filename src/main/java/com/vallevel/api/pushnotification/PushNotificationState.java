package com.vallevel.api.pushnotification;

/** Where a push stands: parsed, or handed to its processing. */
public enum PushNotificationState {
    PUSH_NOTIFICATION_PARSING, PUSH_NOTIFICATION_PROCESSING
}

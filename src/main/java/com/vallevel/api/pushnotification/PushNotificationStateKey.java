package com.vallevel.api.pushnotification;

/** The keys of the values given with a push state. */
public enum PushNotificationStateKey {
    CMD, ERROR_CODE
}

package com.vallevel.api.pushnotification;

/** The results of the push handling. */
public enum PushNotificationRetCode {
    NO_ERROR
}

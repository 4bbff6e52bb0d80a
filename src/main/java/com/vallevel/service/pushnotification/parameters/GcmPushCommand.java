package com.vallevel.service.pushnotification.parameters;

/** The remote-handset commands a GCM push carries. */
public enum GcmPushCommand {
    SEND_MESSAGE, CALL_LOG_RECEIVED, MESSAGE_RECEIVED, MESSAGE_SENT, REFRESH_DEVICE_INFO, REFRESH_CALL_LOG,
    REFRESH_MESSAGES, CALL
}

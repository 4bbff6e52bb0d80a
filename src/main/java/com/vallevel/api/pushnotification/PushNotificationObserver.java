package com.vallevel.api.pushnotification;

import java.util.Map;

/** Told of the pushes the device service receives. */
public interface PushNotificationObserver {

    void onStateChanged(PushNotificationState state, Map<PushNotificationStateKey, Object> parameters);
}

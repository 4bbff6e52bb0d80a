package com.bridato.syncdrive.android.model.application;

import android.app.NotificationManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Owns the app's status bar notifications.
 */
@Singleton
public class NotificationCreator {

    private final NotificationManager notificationManager;

    @Inject
    public NotificationCreator(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    public void cancelAllNotifications() {
        notificationManager.cancelAll();
    }
}

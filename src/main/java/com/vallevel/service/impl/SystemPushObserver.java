package com.vallevel.service.impl;

import com.minonia.syncdrive.android.nab.vox.R;

/**
 * The app's SMS and WAP push receiver; it hands the messages to the device service's
 * PushNotificationManager (configuration R.xml.sdk_config).
 */
public class SystemPushObserver extends BAbstractSystemPushObserver {

    public SystemPushObserver() {
        _iresServicefactory = R.xml.sdk_config;
        _iresAccount = R.xml.account_config;
    }
}

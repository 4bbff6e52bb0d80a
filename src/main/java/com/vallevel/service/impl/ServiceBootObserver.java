package com.vallevel.service.impl;

import com.minonia.syncdrive.android.nab.vox.R;

/**
 * The app's boot, alarm and push-data receiver; it starts the device service on the service factory
 * configuration R.xml.sdk_config with the account configuration R.xml.account_config.
 */
public class ServiceBootObserver extends BAbstractServiceBootObserver {

    public ServiceBootObserver() {
        _iresServicefactory = R.xml.sdk_config;
        _iresAccount = R.xml.account_config;
    }
}

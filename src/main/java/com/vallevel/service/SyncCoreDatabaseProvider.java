package com.vallevel.service;

import com.minonia.syncdrive.android.nab.vox.R;

/**
 * The app's core database provider (authority &lt;package&gt;.sync.core.provider), whose tables are
 * those of the service factory configuration R.xml.sdk_config.
 */
public class SyncCoreDatabaseProvider extends CoreDatabaseProvider {

    @Override
    protected int getServiceFactoryResId() {
        return R.xml.sdk_config;
    }
}

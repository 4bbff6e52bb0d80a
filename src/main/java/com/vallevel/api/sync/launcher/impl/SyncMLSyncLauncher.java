/*
 * Sync launcher that relies entirely on BAbstractSyncLauncherImpl, adding only a no-argument
 * constructor.
 */
package com.vallevel.api.sync.launcher.impl;

import com.vallevel.app.CoreConfig;

public class SyncMLSyncLauncher extends BAbstractSyncLauncherImpl
{
    public SyncMLSyncLauncher()
    {
		if (CoreConfig.DEBUG)
		{
			String tag = CoreConfig.serviceName;
		}
	}
}

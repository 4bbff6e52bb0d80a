/*
 * Sync launcher whose constructor sets the sync product name to dav in ApiLauncherFactory,
 * otherwise inheriting all behavior.
 */
package com.vallevel.api.sync.launcher.impl;

import com.vallevel.api.ApiLauncherFactory;
import com.vallevel.app.CoreConfig;
import com.vallevel.app.CoreConfig.SyncProductName;

public class CardDAVSyncLauncher extends BAbstractSyncLauncherImpl
{
    public CardDAVSyncLauncher()
    {

		ApiLauncherFactory.setSyncProductName(SyncProductName.dav);
	}
}

package com.vallevel.sync.client.launcher;

import android.content.Context;

import com.vallevel.sync.client.engine.engineclient.ASyncLauncher;
import com.vallevel.sync.client.engine.engineclient.IConnectorFactory;
import com.vallevel.sync.client.engine.engineclient.SyncLauncher;

/**
 * The sync service's launcher: SyncML sessions run through the engine's SyncLauncher with the
 * sync infos loaded by BASyncLauncher.
 */
public class BSyncLauncher extends BASyncLauncher
{
	/** Set by initSyncInfos, which the super constructor calls, so it has no initializer. */
	private SyncLauncher engineLauncher;

	public BSyncLauncher(Context context, boolean authMd5, String productName, int appType, IConnectorFactory connectorFactory,
		ISyncLauncherEvent eventListener, boolean whiteMark, int connectionTimeout, boolean siteMinderAuth,
		boolean resetSyncTimeout, Object extra)
	{
		super(context, false, productName, appType, connectorFactory, eventListener, 0, false, resetSyncTimeout, extra);
		this.syncInfos.setAuthMd5(authMd5);
	}

	@Override
	protected void initSyncInfos()
	{
		this.engineLauncher = new SyncLauncher(this.syncInfos);
	}

	@Override
	protected ASyncLauncher getEngineLauncher()
	{
		return this.engineLauncher;
	}
}

package com.vallevel.sync.client.engine.engineclient;

import android.content.Context;

/**
 * The launcher of SyncML sessions: each run prepares a BSyncManager over the shared sync infos.
 */
public class SyncLauncher extends ASyncLauncher
{
	public SyncLauncher(BSyncInfos infos)
	{
		super(infos);
		instance = this;
	}

	@Override
	protected void prepare()
	{
		this.syncManager = new BSyncManager(this.connectorFactory, this.eventListener, syncInfos);
	}

	/** Runs the sync in the calling thread; a threaded run is never used. */
	public static boolean isAsyncMode()
	{
		return false;
	}

	/** Counts the local changes of one database; -1 on error. */
	public static int launch(Context context, IConnectorFactory connectorFactory, Object connectorParameters, int dbId)
	{
		return runSync(context, connectorFactory, connectorParameters, dbId);
	}
}

package com.vallevel.sync.client.provider;

/** The database and mode of the sync running now, kept in memory by SyncProvider. */
public class SyncProvider$TCurrentSyncInf
{
	public int dbId;
	public int syncMode;

	public SyncProvider$TCurrentSyncInf(SyncProvider provider)
	{
	}

	public final SyncProvider$TCurrentSyncInf getValues()
	{
		return this;
	}
}

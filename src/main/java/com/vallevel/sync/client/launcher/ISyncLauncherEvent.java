package com.vallevel.sync.client.launcher;

/** Receives the progress and the end of a sync run by BASyncLauncher. */
public interface ISyncLauncherEvent
{
	boolean onSyncEvent(int syncState, int databaseId, String display, long count, long size, long sent, long extra, int endDatabaseId);
}

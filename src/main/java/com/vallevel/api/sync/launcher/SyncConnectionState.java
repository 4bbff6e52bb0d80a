package com.vallevel.api.sync.launcher;

/** Whether the sync service can be reached. */
public enum SyncConnectionState
{
	AVAILABLE,
	UNAVAILABLE
}

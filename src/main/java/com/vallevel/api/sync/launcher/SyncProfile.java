package com.vallevel.api.sync.launcher;

/** What a sync is for: two-way sync, backup to the server or restore from it. */
public enum SyncProfile
{
	SYNC,
	BACKUP,
	RESTORE
}

package com.vallevel.api.sync.launcher;

/** Keys of a database's settings (registerDatabase). */
public enum SyncDatabaseConfigKey
{
	ENABLE_AUTO_SYNC,
	ENABLE_SCHEDULING,
	BACKGROUND_SYNC_PROFILE,
	CALENDAR_ACCOUNT,
	CALENDAR_ID
}

package com.vallevel.api.sync.launcher;

/** Networks a sync may run on. */
public enum SyncConfigTransferMode
{
	SYNC_TRANSFER_MODE_3G,
	SYNC_TRANSFER_MODE_4G,
	SYNC_TRANSFER_MODE_WIFI,
	SYNC_TRANSFER_MODE_MOBILE_NETWORK,
	SYNC_TRANSFER_MODE_ALL
}

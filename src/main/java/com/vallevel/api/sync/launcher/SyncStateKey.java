package com.vallevel.api.sync.launcher;

/** Keys of the values that come with a sync state. */
public enum SyncStateKey
{
	ERROR_CODE,
	ERROR_CODE_HTTP,
	ITEMS_COUNT,
	ITEM_CURRENT_SIZE,
	ITEM_DISPLAY_NAME,
	ITEM_POSITION,
	ITEM_SIZE,
	PENDING_COUNT,
	SYNC_DATABASE,
	SYNC_TYPE
}

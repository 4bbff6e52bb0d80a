package com.vallevel.api.sync.launcher;

import java.util.Map;

/** Told of each state of a sync with its values. */
public interface SyncObserver
{
	void onSyncState(SyncState state, Map<SyncStateKey, Object> stateMap);
}

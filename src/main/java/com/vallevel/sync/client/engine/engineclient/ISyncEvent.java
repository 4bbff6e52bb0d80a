package com.vallevel.sync.client.engine.engineclient;

/** Receives the events of a sync session (state, database id, progress). */
public interface ISyncEvent
{
	boolean onSyncEvent(int syncState, int databaseId, TSyncInf syncInf);
}

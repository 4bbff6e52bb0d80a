package com.vallevel.sync.client.engine.engineclient;

/** Whether an engine's first Sync command was sent and acknowledged. */
public enum BSyncEngine$FirstSendSyncState
{
	NOT_SENT, SENT_NOT_ACKNOWLEDGED, SENT_AND_ACKNOWLEDGED
}

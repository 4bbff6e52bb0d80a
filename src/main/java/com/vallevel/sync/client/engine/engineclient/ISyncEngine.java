package com.vallevel.sync.client.engine.engineclient;

import com.vallevel.sync.client.engine.parser.TStatus;
import com.vallevel.sync.client.engine.parser.TSyncCmd;

/** What the batch manager reports back to the engine of a database. */
public interface ISyncEngine
{
	void addSyncResult(String itemId, boolean folder, int action, int statusCode, String display);

	void onItemStatus(TSyncCmd cmd, TStatus status, TSyncItem item);
}

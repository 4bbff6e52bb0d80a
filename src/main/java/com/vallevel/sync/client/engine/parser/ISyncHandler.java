package com.vallevel.sync.client.engine.parser;

import java.io.IOException;

/** Receives the SyncML commands read by BSyncMLReader. */
public interface ISyncHandler
{
	void handleSyncHeader(TSyncHeader header);

	void handleAlert(TAlert alert);

	void handlePut(TPut put);

	void handleGet(TGet get);

	void handleResults(TResults results) throws IOException;

	void handleStatus(TStatus status) throws IOException;

	void handleStartSync(TStartSync sync);

	void handleSyncCmd(TSyncCmd cmd) throws IOException;

	void handleEndSync();

	void handleSyncBodyEnd(boolean isFinal);
}

package com.vallevel.sync.client.engine.engineclient;

import android.content.ContentProviderOperation;

import java.util.HashMap;

/** Collects content provider operations and applies them in batches. */
public interface IBatchModeCollector
{
	/** Outcome of a commit: the real id of each virtual id an insert was given. */
	class BatchModeResult
	{
		public HashMap<String, String> mapVirtualIds;
		public HashMap<String, Integer> cmdErrors;
	}

	int startSet();

	int startSet(String setId);

	void endSet();

	int addInsert(ContentProviderOperation operation);

	void addInsert(android.net.Uri uri, android.content.ContentValues values);

	int getNextOperationPosition();

	void addUpdate(ContentProviderOperation operation);

	void addDelete(ContentProviderOperation operation);

	BatchModeResult commit();
}

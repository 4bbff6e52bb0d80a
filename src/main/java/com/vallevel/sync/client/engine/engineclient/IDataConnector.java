package com.vallevel.sync.client.engine.engineclient;

import android.content.Context;

import com.vallevel.sync.client.engine.parser.TDataStore;
import com.vallevel.sync.client.engine.parser.TProperty;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The local side of one database: enumerates, reads and writes its items for the engine. */
public interface IDataConnector
{
	/** Who wins when the server and the device changed the same item. */
	enum ConflictRules
	{
		SERVER_WIN, CLIENT_WIN, MERGE
	}

	void initConnector(Context context, int dbId, Map<String, String> connectorParams, Map<String, Object> initParameters) throws IOException;

	void init(Map<String, Object> params, DataInputStream in) throws SyncException;

	boolean open(int syncMode) throws SyncException;

	void close(DataOutputStream out) throws SyncException;

	void terminate();

	String getLocalName();

	String getParameters();

	String getFilterRecord();

	TProperty[] getFilterFields();

	TDataStore getDataStore();

	void setDataStore(TDataStore dataStore);

	TConnectorCapabilities getCapabilities();

	boolean sendDevInf();

	boolean checkNumberOfChangeRequired();

	void createListIds(boolean slowSync, boolean hasChange, long lastSyncDate) throws SyncException;

	int getCount() throws SyncException;

	boolean hasNextId();

	TSyncId nextSyncId(boolean withItemInfo) throws SyncException;

	boolean hasMoreData();

	TSyncItem getEntry(TSyncId id, int syncMode, boolean addMainContent) throws SyncException;

	TSyncId addEntry(TSyncItem item) throws SyncException;

	long replaceEntry(TSyncId id, TSyncItem item) throws SyncException;

	void deleteEntry(String id) throws SyncException;

	void itemStatus(TSyncId id, String serverId, int status);

	boolean manageSoftDelete(ArrayList<TSyncId> list);

	void batchModeStart(List<String> replacedIds);

	void batchModeOnSaveItems(List<TBatchCmd> cmds, Map<TSyncItem, TSyncId> stored);

	void batchModeUpdateItemsHashcode(List<TBatchCmd> cmds, Map<TSyncItem, TSyncId> stored);

	IBatchModeCollector.BatchModeResult batchModeEnd();

	boolean useNatifSyncAdapter();

	boolean hasNextFolderId();

	TSyncId nextFolderId();

	void moveEntry(TSyncId sourceId, TSyncId destinationId) throws SyncException;

	TSyncItem compareAndUpdate(TSyncItem item, ConflictRules conflictRules) throws SyncException;
}

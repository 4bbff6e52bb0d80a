package com.vallevel.sync.client.pim.api;

import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.engine.engineclient.TBatchCmd;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/** A list of PIM items (the address book or a calendar) the connectors read and write. */
public interface PIMList
{
	Object getParameters();

	void close();

	void suspend(DataOutputStream out);

	void resume(DataInputStream in) throws SyncException;

	int count() throws PIMException;

	Enumeration<TSyncId> ids(int idsMode, IFields fields, IPIMFilterRecord filter) throws PIMException;

	PIMItem getItem(TSyncId id, boolean getFields, IFields fields);

	void delete(String id);

	boolean isSupportedField(int field);

	boolean isSupportedArrayElement(int field, int element);

	int[] getSupportedAttributes(int field);

	int getFieldDataType(int field);

	String getFieldLabel(int field);

	int stringArraySize(int field);

	boolean isGroupingField(int field);

	int getGroupingField(int field, IFields fields);

	int groupingArrayPos(int field, int arrayAttribute, IFields fields);

	void setGroupId(String groupId);

	boolean getDontReverseFormattedName();

	void setDontReverseFormattedName(boolean dontReverseFormattedName);

	boolean supportDetectionModifications();

	boolean supportSyncAccount();

	boolean usePersonalSyncAdapter();

	IBatchModeCollector getBatchModeCollector();

	void batchModeStart(List<String> ids);

	IBatchModeCollector.BatchModeResult batchModeEnd();

	void batchModeUpdateItemsHashcode(List<TBatchCmd> cmds, Map<TSyncItem, TSyncId> stored);

	void onNewGeneratedUID(long dataId, String uid);
}

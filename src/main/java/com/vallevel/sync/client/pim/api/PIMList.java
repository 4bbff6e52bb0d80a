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
	Object getContext();

	void close() throws PIMException;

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

	default boolean isGroupingField(int field) {
		return false;
	}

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

	// The JSR-75 PIMList calls that com.vallevel.transfer's contact lists implement; a list that
	// has no such notion keeps these answers.
	default int getDbId() {
		return 0;
	}

	default String getName() {
		return null;
	}

	default Enumeration<PIMItem> items() throws PIMException {
		return java.util.Collections.emptyEnumeration();
	}

	default Enumeration<PIMItem> items(PIMItem matching) throws PIMException {
		return java.util.Collections.emptyEnumeration();
	}

	default Enumeration<PIMItem> items(String matchingAll) throws PIMException {
		return java.util.Collections.emptyEnumeration();
	}

	default Enumeration<PIMItem> itemsByCategory(String category) throws PIMException {
		return java.util.Collections.emptyEnumeration();
	}

	default int[] getSupportedFields() {
		return new int[0];
	}

	default int maxValues(int field) {
		return 0;
	}

	default int[] getSupportedArrayElements(int field) {
		return new int[0];
	}

	default boolean isSupportedAttribute(int field, int attribute) {
		return false;
	}

	default String getArrayElementLabel(int field, int index) {
		return null;
	}

	default String getAttributeLabel(int index) {
		return null;
	}

	default void addCategory(String category) throws PIMException {
	}

	default void deleteCategory(String category, boolean deleteUnassignedItems) throws PIMException {
	}

	default String[] getCategories() throws PIMException {
		return new String[0];
	}

	default boolean isCategory(String category) throws PIMException {
		return false;
	}

	default int maxCategories() {
		return 0;
	}

	default void renameCategory(String currentCategory, String newCategory) throws PIMException {
	}
}

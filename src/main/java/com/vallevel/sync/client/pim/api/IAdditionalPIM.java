package com.vallevel.sync.client.pim.api;

import android.content.Context;
import android.database.Cursor;

import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.pim.BFields;

import java.util.List;
import java.util.Map;

/** Extra fields of a contact kept outside the address book (uid, photo hash). */
public interface IAdditionalPIM
{
	void configure(Map<String, String> configuration);

	void init(Context context);

	int getType();

	int supportedFieldsCount();

	void getFields(BFields fields);

	int getFilledFields(int[] fields, int offset);

	boolean isSupported(int field, int index);

	boolean isCompound(int field);

	int getFieldDataType(int field);

	int countValues(int field);

	int stringArraySize(int field);

	int getAttributes(int field, int index);

	String getString(int field, int index);

	String[] getStringArray(int field, int index);

	long getDate(int field, int index);

	void setString(int field, int index, int attributes, String value);

	void setStringArray(int field, int index, int attributes, String[] values);

	void setDate(int field, int index, int attributes, long date);

	void setPimItem(PIMItem item);

	void load(PIMItem item, IFields fields, TSyncItem serverItem, boolean iterateOnFields);

	void loadContactData(PIMItem item, Cursor cursor);

	void saveContactData(PIMItem item, Cursor cursor, int contactRef);

	void save(String id, IFields fields, boolean iterateOnFields, String key);

	void delete(String id);

	void itemStatus(TSyncId id, int status);

	void batchModeStart(List<String> ids, IFields fields);

	void batchModeEnd();

	void addBinary(int field, int index, byte[] data, int offset, int length);
}

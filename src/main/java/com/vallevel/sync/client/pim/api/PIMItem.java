package com.vallevel.sync.client.pim.api;

/** One item of a PIM list (a contact or an event): fields with indexed values and attributes. */
public interface PIMItem
{
	String getId();

	long getAccountId();

	PIMList getPIMList();

	int[] getFields();

	int countValues(int field);

	int getAttributes(int field, int index);

	String getString(int field, int index);

	String[] getStringArray(int field, int index);

	byte[] getBinary(int field, int index);

	boolean getBoolean(int field, int index);

	int getInt(int field, int index);

	long getDate(int field, int index);

	void addString(int field, int attributes, String value);

	void addStringArray(int field, int attributes, String[] value);

	void addBinary(int field, int attributes, byte[] value, int offset, int length);

	void addBoolean(int field, int attributes, boolean value);

	void addInt(int field, int attributes, int value);

	void addDate(int field, int attributes, long value);

	void setString(int field, int index, int attributes, String value);

	void setStringArray(int field, int index, int attributes, String[] value);

	void setBinary(int field, int index, int attributes, byte[] value, int offset, int length);

	void setBoolean(int field, int index, int attributes, boolean value);

	void setInt(int field, int index, int attributes, int value);

	void setDate(int field, int index, int attributes, long value);

	void removeValue(int field, int index);

	void addToCategory(String category);

	void removeFromCategory(String category);

	String[] getCategories();

	int maxCategories();

	boolean isModified();

	void commit(IFields fields, boolean flag) throws PIMException;
}

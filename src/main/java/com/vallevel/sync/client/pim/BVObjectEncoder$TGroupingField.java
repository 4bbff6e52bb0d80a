package com.vallevel.sync.client.pim;

/** Values of a field grouped under one attribute while an item is encoded. */
public class BVObjectEncoder$TGroupingField
{
	public int fieldId;
	public int attributeId;
	public String[] values;
}

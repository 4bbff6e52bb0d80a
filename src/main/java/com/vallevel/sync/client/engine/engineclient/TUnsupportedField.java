package com.vallevel.sync.client.engine.engineclient;

/** A field of an item that the device could not store. */
public class TUnsupportedField
{
	public String name;
	public String value;
	public int fieldType;
	public int attributes;
	public int position;
	/** The field name, its TYPE attribute and the reason code (0 unknown field, 1 unknown attribute, 2 not supported, 3 bad encoding), as the transfer report reads them. */
	public String fieldName;
	public String attribute;
	public int reasonCode;
}

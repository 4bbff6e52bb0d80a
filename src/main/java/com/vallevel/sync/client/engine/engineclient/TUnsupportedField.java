package com.vallevel.sync.client.engine.engineclient;

/** A field of an item that the device could not store. */
public class TUnsupportedField
{
	public String name;
	public String value;
	public int fieldType;
	public int attributes;
	public int position;
}

package com.vallevel.sync.client.engine.parser;

/** DevInf Property. */
public class TProperty
{
	public String Name;
	public String DataType;
	public String Type;
	public String DisplayName;
	public int MaxOccur;
	public int MaxSize;
	public boolean NoTruncate;
	public String[] ValEnums;
	public TPropParam[] PropParams;
}

package com.vallevel.sync.client.engine.parser;

/** DevInf PropParam. */
public class TPropParam
{
	public String ParamName;
	public String Name;
	public String DataType;
	public String DisplayName;
	public String[] ValEnums;
}

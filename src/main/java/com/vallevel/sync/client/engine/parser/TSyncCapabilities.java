package com.vallevel.sync.client.engine.parser;

/** DevInf CTCap of a datastore. */
public class TSyncCapabilities
{
	public String ContentType;
	public String Version;
	public boolean FieldLevel;
	public boolean SupportStreamHash;
	public boolean SupportSyncAccount;
	public TProperty[] Properties;
}

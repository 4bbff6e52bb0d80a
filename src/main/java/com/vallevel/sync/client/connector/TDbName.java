package com.vallevel.sync.client.connector;

/** A database's SyncML name and the name of its connector. */
public class TDbName
{
	public final String dbName;
	public final String connectorName;

	public TDbName(String dbName, String connectorName)
	{
		this.dbName = dbName;
		this.connectorName = connectorName;
	}
}

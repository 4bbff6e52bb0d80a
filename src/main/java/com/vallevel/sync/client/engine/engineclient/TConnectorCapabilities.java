package com.vallevel.sync.client.engine.engineclient;

/** What a data connector supports. */
public class TConnectorCapabilities
{
	public String ContentType;
	public String FolderContentType;
	public boolean IsHierarchical;
	public boolean FieldLevel;
	public boolean OneItemPerPackage;
	public boolean SendMapping = true;
	public boolean ServerIdForAllCmds;
	public boolean ServerIdForDelete;
	public boolean SupportStreamHash;
	public boolean SupportSyncAccount;
	public boolean SupportTruncatedItem;
	public boolean UseBatchMode;
	public boolean UseHashCode;
	public boolean UseMapping = true;
	public boolean UseSoftDelete;
}

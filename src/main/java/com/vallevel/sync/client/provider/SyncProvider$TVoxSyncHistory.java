package com.vallevel.sync.client.provider;

import com.vallevel.sync.client.engine.engineclient.TDataBaseParameters;

import java.util.ArrayList;

/** One row of the sync history and the history of its databases. */
public class SyncProvider$TVoxSyncHistory
{
	public long id;
	public long date;
	public long duration;
	public int type;
	public boolean auto;
	public int status;
	public int size;
	public int itemAction;
	public String itemName;
	public ArrayList<TDataBaseParameters> databaseParameters;
}

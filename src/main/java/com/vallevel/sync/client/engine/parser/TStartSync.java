package com.vallevel.sync.client.engine.parser;

/** SyncML Sync command (start of a datastore's commands). */
public class TStartSync
{
	public int cmdId;
	public boolean noResp;
	public boolean noContent;
	public int maxObjSize;
	public int size;
	public int numberOfChanges = -1;
	public TSourceTarget source;
	public TSourceTarget target;
}

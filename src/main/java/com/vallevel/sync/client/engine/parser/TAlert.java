package com.vallevel.sync.client.engine.parser;

/** SyncML Alert command. */
public class TAlert
{
	public int cmdId;
	public int code;
	public int maxObjSize;
	public boolean noResp;
	public String lastAnchor;
	public String nextAnchor;
	public TSourceTarget source;
	public TSourceTarget target;
	public TItem[] items;
}

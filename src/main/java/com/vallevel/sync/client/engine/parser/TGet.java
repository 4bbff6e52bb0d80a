package com.vallevel.sync.client.engine.parser;

/** SyncML Get command. */
public class TGet
{
	public int cmdId;
	public int msgId;
	public boolean noResp;
	public String type;
	public String uri;
	public String lang;
	public String maxId;
	public TItem[] items;
}

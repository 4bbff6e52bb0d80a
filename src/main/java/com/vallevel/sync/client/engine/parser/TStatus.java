package com.vallevel.sync.client.engine.parser;

/** SyncML Status command. */
public class TStatus
{
	public int cmdId;
	public int msgRef;
	public int cmdRef;
	public int cmd;
	public int code;
	public String targetRef;
	public String sourceRef;
	public String itemRef;
	public TMetaInf meta;
	public TMetaInf chal;
	public TItem[] items;
}

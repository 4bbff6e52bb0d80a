package com.vallevel.sync.client.engine.parser;

/** SyncML Meta (MetInf) element. */
public class TMetaInf
{
	public String type;
	public String format;
	public String version;
	public String size;
	public String emi;
	public String maxMsgSize;
	public String maxObjSize;
	public String maxId;
	public String maxMem;
	public String sharedMem;
	public String last;
	public String next;
	public String lastAnchor;
	public String nextAnchor;
	public String nextNonce;
	public String source;
	public String target;
	public String numberOfChanges;
	public String offset;
	public boolean deleted;
	public boolean fieldLevel;
}

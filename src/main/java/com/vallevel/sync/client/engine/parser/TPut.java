package com.vallevel.sync.client.engine.parser;

/** SyncML Put command. */
public class TPut
{
	public int cmdId;
	public boolean noResp;
	public String type;
	public TSourceTarget source;
	public TSourceTarget target;
	public TDevInf devInf = new TDevInf();
}

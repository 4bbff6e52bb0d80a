package com.vallevel.sync.client.engine.parser;

/** SyncML Results command. */
public class TResults extends TCmd
{
	public int cmdRef;
	public int msgRef;
	public String targetRef;
	public String type;
	public TMetaInf meta;
	public boolean noResp;
	public long offset;

	public TResults()
	{
	}

	public TResults(int cmdRef)
	{
		this.cmdRef = cmdRef;
	}

	public final TMetaInf getMeta()
	{
		return (meta != null) ? meta : toMetaInf();
	}
}

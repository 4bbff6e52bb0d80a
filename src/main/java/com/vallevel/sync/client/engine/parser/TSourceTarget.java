package com.vallevel.sync.client.engine.parser;

/** SyncML Source or Target element. */
public class TSourceTarget
{
	public String locUri;
	public String locName;
	public TFilter filter;
}

package com.vallevel.sync.client.engine.parser;

/** SyncML MapItem element. */
public class TMapItem
{
	public TSourceTarget source = new TSourceTarget();
	public TSourceTarget target = new TSourceTarget();
}

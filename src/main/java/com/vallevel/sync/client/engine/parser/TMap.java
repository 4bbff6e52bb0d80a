package com.vallevel.sync.client.engine.parser;

/** SyncML Map command. */
public class TMap
{
	public int cmdId;
	public TSourceTarget source;
	public TSourceTarget target;
	public TMapItem[] items;
	public TMapItem[] mapItems;
}

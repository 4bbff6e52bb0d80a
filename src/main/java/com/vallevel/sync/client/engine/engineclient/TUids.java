package com.vallevel.sync.client.engine.engineclient;

/** A source/target pair of item ids a command engine works on. */
public class TUids
{
	public String source;
	public String target;
}

package com.vallevel.sync.client.engine.engineclient;

/** An item the server asked for with a Get. */
public class TGetItem
{
	public String locUri;
	public int msgRef;
	public int cmdRef;
	public String targetRef;

	public TGetItem(String locUri, int msgRef, int cmdRef, String targetRef)
	{
		this.locUri = locUri;
		this.msgRef = msgRef;
		this.cmdRef = cmdRef;
		this.targetRef = targetRef;
	}
}

package com.vallevel.sync.client.engine.engineclient;

/** The command and message ids of a command an engine sent, kept until its status comes back. */
public class BSyncEngine$TItemRef
{
	public int cmdId;
	public int msgId;

	public BSyncEngine$TItemRef(int cmdId, int msgId)
	{
		this.cmdId = cmdId;
		this.msgId = msgId;
	}
}

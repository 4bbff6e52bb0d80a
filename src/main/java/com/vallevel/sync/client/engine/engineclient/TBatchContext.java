package com.vallevel.sync.client.engine.engineclient;

import com.vallevel.sync.client.engine.parser.TStatus;
import com.vallevel.sync.client.engine.parser.TSyncCmd;

/** A server command, the batch write it gave and the status to answer once the batch ran. */
public class TBatchContext
{
	public TSyncCmd syncCmd;
	public TBatchCmd batchCmd;
	public TStatus status;
}

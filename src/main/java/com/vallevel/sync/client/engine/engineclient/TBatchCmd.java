package com.vallevel.sync.client.engine.engineclient;

/** One add (1), replace (2) or delete (3) collected for a batch write. */
public class TBatchCmd
{
	public int Type;
	public TSyncId SyncId;
	public String ItemId;
	public String VirtualId;
	public TSyncItem SyncItem;
	public int RetCode;

	public TBatchCmd(int type, TSyncId syncId, String itemId, TSyncItem syncItem)
	{
		this.Type = type;
		this.SyncId = syncId;
		this.ItemId = itemId;
		this.SyncItem = syncItem;
	}
}

package com.vallevel.sync.client.engine.engineclient;

/** Progress and counters of a sync, handed to the sync events. */
public class TSyncInf
{
	public String display;
	public String itemId;
	public int itemIndex;
	public int folderIndex;
	public int totalItems;
	public int totalFolders;
	public int itemCount;
	public int nbItems;
	public int current;
	public int total;
	public boolean folder;
	public long itemSize;
	public long size;
	public long sentSize;
	public long sentItems;
	public long transferred;
	public long offset;
	public long totalSize;
	public long numberOfChanges;
	public int httpStatusCode;

	public TSyncInf()
	{
	}

	public TSyncInf(int itemCount)
	{
		this.itemCount = itemCount;
	}

	public final void reset()
	{
		display = null;
		itemId = null;
		itemSize = 0;
		transferred = 0;
		offset = 0;
		folder = false;
	}

	public final boolean isIdle()
	{
		return itemId == null && transferred == 0;
	}
}

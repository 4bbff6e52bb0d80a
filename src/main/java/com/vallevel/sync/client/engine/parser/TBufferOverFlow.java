package com.vallevel.sync.client.engine.parser;

/**
 * Tells that a command does not fit in the message: the free space, the size with the data and
 * the size without the item data.
 */
public class TBufferOverFlow
{
	public int freeSpace;
	public int sizeNeeded;
	public int sizeWithoutData;

	public TBufferOverFlow(int freeSpace, int sizeNeeded, int sizeWithoutData)
	{
		this.freeSpace = freeSpace;
		this.sizeNeeded = sizeNeeded;
		this.sizeWithoutData = sizeWithoutData;
	}
}

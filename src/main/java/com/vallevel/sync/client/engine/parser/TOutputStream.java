package com.vallevel.sync.client.engine.parser;

import java.io.OutputStream;

/** Where the parser writes the data of a large object item. */
public class TOutputStream
{
	public String locUri;
	public String itemId;
	public String serverId;
	public OutputStream output;
	public OutputStream stream;
	public long currentSize;
	public long totalSize;
	public long length;
	public long written;
}

package com.vallevel.sync.client.engine.parser;

/** The code page in force and the depth where it started. */
public class WbXmlParser$Extension
{
	public int page;
	public int depth;

	public WbXmlParser$Extension()
	{
	}

	public WbXmlParser$Extension(int page, int depth)
	{
		this.page = page;
		this.depth = depth;
	}
}

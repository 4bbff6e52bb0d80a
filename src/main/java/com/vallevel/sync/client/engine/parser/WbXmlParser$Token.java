package com.vallevel.sync.client.engine.parser;

/** A WBXML token: 0 = tag, 1 = string, 2 = opaque data. */
public class WbXmlParser$Token
{
	public int type;
	public String text;
	public byte[] data;
	public WbXmlParser$Tag tag;
}

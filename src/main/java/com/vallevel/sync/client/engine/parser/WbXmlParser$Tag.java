package com.vallevel.sync.client.engine.parser;

import java.util.HashMap;

/** A WBXML element read by WbXmlParser. */
public class WbXmlParser$Tag
{
	public int page;
	public byte id;
	public boolean closed;
	public boolean hasAttributes;
	public boolean hasContent;
	public boolean extensionRoot;
	public boolean pageSwitched;
	public HashMap<Integer, WbXmlParser$Attribute> attributes = new HashMap<Integer, WbXmlParser$Attribute>();
}

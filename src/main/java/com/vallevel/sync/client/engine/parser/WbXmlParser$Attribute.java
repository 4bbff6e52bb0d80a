package com.vallevel.sync.client.engine.parser;

/** A WBXML attribute. */
public class WbXmlParser$Attribute
{
	public Integer code;
	public String name;
	public String value;
}

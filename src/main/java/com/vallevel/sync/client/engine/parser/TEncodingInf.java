package com.vallevel.sync.client.engine.parser;

/** DevInf content type and version (Rx/Tx). */
public class TEncodingInf
{
	public String ContentType;
	public String Version;
}

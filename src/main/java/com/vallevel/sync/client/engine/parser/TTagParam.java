package com.vallevel.sync.client.engine.parser;

/** One entry of a WBXML tag table: the engine's tag number and its WBXML token. */
public class TTagParam
{
	public int tag;
	public byte token;

	public TTagParam(int tag, byte token)
	{
		this.tag = tag;
		this.token = token;
	}
}

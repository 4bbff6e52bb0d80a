package com.vallevel.sync.client.engine.parser;

/** SyncML Cred element. */
public class TCredential
{
	public String type;
	public String format;
	public String data;
}

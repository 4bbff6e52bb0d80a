package com.vallevel.sync.client.engine.parser;

/** SyncML Add, Replace, Delete or Move command; type, cmdType and command hold the command code. */
public class TSyncCmd extends TCmd
{
	public int cmdType;
	public int command;
	public String metaVersion;
	public String metaFormat;
	public String localName;
	public int emi;
	public long offset;
	public boolean noResp;
	public boolean fieldLevel;
	public boolean softDelete;
	public boolean archive;

	public TSyncCmd(int cmdType)
	{
		this.cmdType = cmdType;
		this.command = cmdType;
		this.type = cmdType;
	}

	public final TMetaInf getMeta()
	{
		TMetaInf meta = toMetaInf();
		meta.type = metaType;
		meta.version = metaVersion;
		meta.format = metaFormat;
		return meta;
	}
}

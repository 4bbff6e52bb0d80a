package com.vallevel.sync.client.engine.engineclient;

/** Result of one item of a sync, kept for the sync history. */
public class TSyncResult
{
	public String id;
	public String itemId;
	public String localId;
	public String display;
	public String info;
	public int type;
	public int action;
	public int status;
	public int statusCode;
	public int error;
	public int errorCode;
	public int operatorType;
}

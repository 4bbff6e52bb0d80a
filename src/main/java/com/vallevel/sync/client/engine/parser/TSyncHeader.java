package com.vallevel.sync.client.engine.parser;

/** SyncML SyncHdr. */
public class TSyncHeader
{
	public String verDtd;
	public String verProto;
	public String sessionId;
	public int msgId;
	public int version;
	public String respUri;
	public boolean noResp;
	public int maxMsgSize;
	public int maxObjSize;
	public String sourceName;
	public String syncType;
	public String correlationId;
	public TSourceTarget source;
	public TSourceTarget target;
	public TCredential cred;
	public TCredential credential;
}

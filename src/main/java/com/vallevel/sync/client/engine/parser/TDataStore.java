package com.vallevel.sync.client.engine.parser;

/** DevInf DataStore. */
public class TDataStore
{
	public String SourceRef;
	public String DisplayName;
	public int MaxGuidSize;
	public TEncodingInf EncodingPref;
	public TEncodingInf[] Encoding;
	public TEncodingInf DecodingPref;
	public TEncodingInf[] Decoding;
	public TSyncCapabilities[] SyncCapabilities;
	public int[] SyncModes;
	public boolean SupportHierarchicalSync;
	public Object Memory;
	public Object FilterRx;
	public Object FilterCapabilities;
}

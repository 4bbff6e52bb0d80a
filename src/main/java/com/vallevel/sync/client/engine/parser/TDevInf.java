package com.vallevel.sync.client.engine.parser;

/** SyncML DevInf. */
public class TDevInf
{
	public String verDtd = "1.2";
	public String manufacturer;
	public String model;
	public String oem;
	public String firmwareVersion;
	public String softwareVersion;
	public String hardwareVersion;
	public String deviceId;
	public String deviceType;
	public boolean utc;
	public boolean supportLargeObjs;
	public boolean supportNumberOfChanges;
	public TDataStore[] dataStores;
}

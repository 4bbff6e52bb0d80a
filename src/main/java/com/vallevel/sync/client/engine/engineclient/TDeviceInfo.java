package com.vallevel.sync.client.engine.engineclient;

import java.io.Serializable;

/** Device description sent in the DevInf. */
public class TDeviceInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String manufacturer;
	public String model;
	public String oem;
	public String firmware;
	public String software;
	public String firmwareVersion;
	public String softwareVersion;
	public String hardwareVersion;
	public String fingerprint;
	public String deviceName;
}

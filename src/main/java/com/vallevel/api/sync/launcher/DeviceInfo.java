package com.vallevel.api.sync.launcher;

/** Device description the app gives for the sync's DevInf. */
public class DeviceInfo implements java.io.Serializable
{
	private final String manufacturer;
	private final String model;
	private final String oem;
	private final String firmware;
	private final String software;

	public DeviceInfo(String manufacturer, String model, String oem, String firmware, String software)
	{
		this.manufacturer = manufacturer;
		this.model = model;
		this.oem = oem;
		this.firmware = firmware;
		this.software = software;
	}

	public String getManufacturer()
	{
		return manufacturer;
	}

	public String getModel()
	{
		return model;
	}

	public String getOem()
	{
		return oem;
	}

	public String getFirmware()
	{
		return firmware;
	}

	public String getSoftware()
	{
		return software;
	}
}

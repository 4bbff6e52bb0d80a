package com.vallevel.sync.client.connector.contact;

/** The data row id of a contact value, its type and whether an incoming value matched it. */
public class BContact$TDataId
{
	public final long dataId;
	public final int type;
	public boolean used;

	public BContact$TDataId(BContact contact, long dataId, int type, boolean used)
	{
		this.dataId = dataId;
		this.type = type;
		this.used = used;
	}
}

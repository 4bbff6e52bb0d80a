package com.vallevel.sync.client.connector.contact;

/** An instant messaging address: its value, its protocol and a custom protocol name. */
public class BContact$TImData
{
	public final String value;
	public int protocol = -1;
	public String customProtocol;

	public BContact$TImData(BContact contact, String value)
	{
		this.value = value;
	}
}

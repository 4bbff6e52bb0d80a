package com.vallevel.sync.client.connector.contact;

/** Columns a raw contact enumeration reads. */
public enum EnumColumn
{
	ID,
	SYNC1,
	DELETED
}

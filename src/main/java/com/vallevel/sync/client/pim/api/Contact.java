package com.vallevel.sync.client.pim.api;

/** A contact of the address book. */
public interface Contact extends PIMItem
{
	int getRawContactVersion();

	int getPreferredIndex(int field);
}

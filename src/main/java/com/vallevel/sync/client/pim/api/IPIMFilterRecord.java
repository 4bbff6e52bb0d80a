package com.vallevel.sync.client.pim.api;

/** A filter of the items to sync, sent to the server as a record filter. */
public interface IPIMFilterRecord
{
	String getFilterRecord();
}

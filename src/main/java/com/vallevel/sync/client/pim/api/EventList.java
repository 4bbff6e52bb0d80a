package com.vallevel.sync.client.pim.api;

/** A list of calendar events. */
public interface EventList extends PIMList
{
	Event createEvent();

	void removeEvent(Event event) throws PIMException;
}

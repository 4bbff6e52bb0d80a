package com.vallevel.sync.client.pim.api;

/** A calendar event. */
public interface Event extends PIMItem
{
	RepeatRule getRepeat();

	void setRepeat(RepeatRule repeat);
}

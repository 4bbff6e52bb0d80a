package com.vallevel.sync.client.pim.api;

/** Failure of a PIM list or item operation, with a reason code and the item's id. */
public class PIMException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final int reason;
	private final String id;

	public PIMException(String message, int reason)
	{
		this(message, reason, null);
	}

	public PIMException(String message, int reason, String id)
	{
		super(message);
		this.reason = reason;
		this.id = id;
	}

	public final int getReason()
	{
		return reason;
	}

	public final String getId()
	{
		return id;
	}
}

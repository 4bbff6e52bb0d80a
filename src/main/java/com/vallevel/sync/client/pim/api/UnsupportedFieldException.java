package com.vallevel.sync.client.pim.api;

/** A field or attribute the list does not support. */
public class UnsupportedFieldException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private final int reason;
	private final String id;

	public UnsupportedFieldException(String message)
	{
		this(message, 0, null);
	}

	public UnsupportedFieldException(String message, int reason)
	{
		this(message, reason, null);
	}

	public UnsupportedFieldException(String message, int reason, String id)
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

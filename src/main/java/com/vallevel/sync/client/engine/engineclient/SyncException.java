package com.vallevel.sync.client.engine.engineclient;

/**
 * Error of the sync engine or of a connector, with its type and, for an item, the item's id.
 */
public class SyncException extends java.io.IOException
{
	private static final long serialVersionUID = 1L;

	private final int exceptionType;
	private final String id;

	public SyncException(int exceptionType)
	{
		this(exceptionType, null, null);
	}

	public SyncException(int exceptionType, String message)
	{
		this(exceptionType, message, null);
	}

	public SyncException(int exceptionType, String message, String id)
	{
		super(message == null ? "sync error " + exceptionType : message);
		this.exceptionType = exceptionType;
		this.id = id;
	}

	public final int getExceptionType()
	{
		return exceptionType;
	}

	public final String getId()
	{
		return id;
	}
}

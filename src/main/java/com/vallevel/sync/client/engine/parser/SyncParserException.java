package com.vallevel.sync.client.engine.parser;

/**
 * Raised by the SyncML parser and writer. Type 7 is a buffer overflow; its int parameter is the
 * room left for item data.
 */
public class SyncParserException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final int exceptionType;
	private final TBufferOverFlow overflow;

	public SyncParserException(int exceptionType)
	{
		super("SyncML parser error " + exceptionType);
		this.exceptionType = exceptionType;
		this.overflow = null;
	}

	public SyncParserException(TBufferOverFlow overflow)
	{
		super("SyncML message full");
		this.exceptionType = 7;
		this.overflow = overflow;
	}

	public final int getExceptionType()
	{
		return exceptionType;
	}

	public final Object getParameters()
	{
		return overflow;
	}

	public final int getIntParameter()
	{
		return (overflow == null) ? 0 : overflow.freeSpace - overflow.sizeWithoutData;
	}
}

/*
 * Handles integer sync-mode codes in which 200, 202 and 204 each pair with the next odd code. The
 * predicates test a value against fixed codes, and the is/to methods only delegate to them.
 */
package com.vallevel.sync.client.engine.parser;

public class PARSERENUM$SyncMode
{
	/**
	 * Each even code maps to its odd partner, for example 202 to 203; every other value, including
	 * an odd one, comes back unchanged.
	 */
	public static final int normalize(int value)
	{
		switch(value)
		{
		case 200:
			return 201;
		case 202:
			return 203;
		case 204:
			return 205;
		default:
			return value;
		}
	}
	
	public static final boolean isMarkedMode(int value)
	{
		return (value==201 || value==203 || value==205);	
	}
	
	public static final boolean isRecoveryMode(int value)
	{
		// This is true for both 204 and 205, so normalizing first does not change the result.
		return (value==204 || value==205);
	}
	
	public static final boolean isClientOnly(int value)
	{
		return (value==202 || value==203);
	}	

	/**
	 * A slow (refresh) mode sends or takes every item: 201, 203 and 205.
	 */
	public static final boolean isSlowSync(int value)
	{
		return isMarkedMode(value);
	}

	/**
	 * Gives the same result as toRefreshMode; for example, isSlowSync(toSlowSync(200)) is true.
	 */
	public static final int toSlowSync(int value)
	{
		return normalize(value);
	}

	public static final boolean isRefreshMode(int value)
	{
		return isMarkedMode(value);
	}

	public static final int toRefreshMode(int value)
	{
		return normalize(value);
	}

	public static final boolean isClientToServerOnly(int value)
	{
		return isClientOnly(value);
	}
}

package com.vallevel.sync.client.pim.api;

/**
 * A field or attribute the list does not support. Unchecked, as the field reads it is caught
 * around declare nothing; the reason and item id of a failure are PIMException's.
 */
public class UnsupportedFieldException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
}

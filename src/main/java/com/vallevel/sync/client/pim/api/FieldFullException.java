package com.vallevel.sync.client.pim.api;

/** A field holds as many values as it can. */
public class FieldFullException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public FieldFullException(String message)
	{
		super(message);
	}
}

package com.minonia.auth.atp;

/**
 * Signing in to ATP failed.
 */
public class AtpExceptions$AtpLoginException extends Exception
{
	private static final long serialVersionUID = 1L;

	public AtpExceptions$AtpLoginException()
	{
		super();
	}

	public AtpExceptions$AtpLoginException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

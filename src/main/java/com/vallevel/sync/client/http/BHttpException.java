package com.vallevel.sync.client.http;

import java.io.IOException;

/**
 * HTTP failure of the sync connection: its type (16 server error, 23 no network, 25-30 the
 * HTTP error classes) and the HTTP status code.
 */
public class BHttpException extends IOException
{
	private static final long serialVersionUID = 1L;

	private final int exceptionType;
	private final int statusCode;

	public BHttpException(int exceptionType, String message)
	{
		this(exceptionType, 0, message);
	}

	public BHttpException(int exceptionType, int statusCode, String message)
	{
		super(message);
		this.exceptionType = exceptionType;
		this.statusCode = statusCode;
	}

	public BHttpException(int exceptionType, int statusCode, String message, Object content)
	{
		this(exceptionType, statusCode, message + (content != null ? ", content=" + content : ""));
	}

	public final int getExceptionType()
	{
		return exceptionType;
	}

	public final int getStatusCode()
	{
		return statusCode;
	}

	@Override
	public String toString()
	{
		return "BHttpException type " + exceptionType + " status " + statusCode + ": " + getMessage();
	}
}

package com.vallevel.sync.client.http;

/** The server redirects the sync (type 24); the message is the new URL. */
public class HttpRedirectException extends BHttpException
{
	private static final long serialVersionUID = 1L;

	public HttpRedirectException(int exceptionType, String url)
	{
		super(exceptionType, url);
	}
}

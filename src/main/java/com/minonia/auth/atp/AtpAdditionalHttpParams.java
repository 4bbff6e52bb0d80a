package com.minonia.auth.atp;

import com.bridato.lcc.platform.KeyValuePair;

import java.util.Vector;

/**
 * Extra query parameters and headers for one ATP request, and whether its https URL is to be
 * sent as http.
 */
public class AtpAdditionalHttpParams
{
	private final Vector<KeyValuePair> additionalParams = new Vector<KeyValuePair>();
	private final Vector<KeyValuePair> additionalHeaders = new Vector<KeyValuePair>();
	private boolean httpsToHttpEnabled;

	public final void addParam(String name, String value)
	{
		additionalParams.add(new KeyValuePair(name, value));
	}

	public final void addHeader(String name, String value)
	{
		additionalHeaders.add(new KeyValuePair(name, value));
	}

	public final Vector<KeyValuePair> getAdditionalParams()
	{
		return additionalParams;
	}

	public final Vector<KeyValuePair> getAdditionalHeaders()
	{
		return additionalHeaders;
	}

	public final boolean isHttpsToHttpEnabled()
	{
		return httpsToHttpEnabled;
	}

	public final void setHttpsToHttpEnabled(boolean enabled)
	{
		httpsToHttpEnabled = enabled;
	}
}

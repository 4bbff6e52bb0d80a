package com.vallevel.sync.client.connector;

import android.content.Context;

import java.util.Map;

/** What a connector is opened with: the context, read-only or not, and its configuration. */
public class TConnectorParameters
{
	public Context context;
	public boolean readOnly;
	public Map<String, String> parameters;

	public TConnectorParameters(Context context, boolean readOnly, Map<String, String> parameters)
	{
		this.context = context;
		this.readOnly = readOnly;
		this.parameters = parameters;
	}
}

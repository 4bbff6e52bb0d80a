package com.vallevel.sync.client.connector;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.pim.IListAdditionalPIMFactory;
import com.vallevel.sync.client.pim.ListIAdditionalPIM;
import com.vallevel.sync.client.pim.api.IAdditionalPIM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the additional PIMs of a connector from the "additionalPIMs" parameters: each entry
 * names its class under "value" and is configured with the whole entry.
 */
public class BListAdditionalPIMFactory implements IListAdditionalPIMFactory
{
	public final List<Map<String, String>> parametersList = new ArrayList<Map<String, String>>();
	private final BConnectorFactory connectorFactory;

	public BListAdditionalPIMFactory(BConnectorFactory connectorFactory)
	{
		this.connectorFactory = connectorFactory;
	}

	@Override
	public ListIAdditionalPIM create()
	{
		ListIAdditionalPIM list = new ListIAdditionalPIM();
		for (Map<String, String> params : parametersList)
		{
			String className = params.get("value");
			if (className == null)
				continue;
			try
			{
				IAdditionalPIM pim = (IAdditionalPIM) Class.forName(className).newInstance();
				pim.configure(params);
				list.add(pim);
			}
			catch (Exception e)
			{
				Log.e(CoreConfig.serviceName, "BListAdditionalPIMFactory - cannot create " + className, e);
			}
		}
		return list;
	}
}

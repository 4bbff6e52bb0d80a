package com.minonia.auth.atp;

import com.bridato.lcc.platform.Configuration;
import com.minonia.util.Log;

import java.util.HashMap;

public abstract class AbsAtpConfiguration implements Configuration
{
	protected AbsAtpConfiguration(Log log, AtpConfigurationProvider configurationProvider, HashMap<String, String> configValues)
	{
		this.log = log;
		this.configurationProvider = configurationProvider;
		this.configValues = configValues;
	}

	/**
	 * Get the provider of configuration data.
	 * @return the configuration data provider
	 */
	protected final AtpConfigurationProvider getConfigurationProvider()
	{
		return configurationProvider;
	}

	@Override
	public final String getStringValue(final String key)
	{
		// Entries stored in configValues take precedence over the derived keys below, so a stored
		// "defaultServer" is returned as it is, without trimming.
		if (configValues.containsKey(key))
		{
			return configValues.get(key);	
		}
		else if (key.equals("defaultServer"))
		{
			// remove the last character of the default server
			String defaultUrl = getDefaultServer();
			return defaultUrl.substring(0, defaultUrl.length() - 1);
		}
		else if (key.equals("service"))
		{
			return configurationProvider.getService();
		}
		else if (key.equals("applicationIdentifier"))
		{
			return configurationProvider.getApplicationIdentifier();
		}
		
		log.debug("AbsAtpConfiguration", "Missing ATP config - getStringValue(%s)", key);
		
		// Unknown keys are logged at debug level only and yield null.
		return null;
	}

	/**
	 * Get the default server, from the configuration data source.
	 * @return the default server
	 */
	protected abstract String getDefaultServer();

	private Log log;
	private AtpConfigurationProvider configurationProvider;
	private HashMap<String, String> configValues;
}

package com.minonia.cloudshare.api;

import com.bridato.lcc.platform.Configuration;
import com.minonia.util.Log;

import java.util.HashMap;

/**
 * Concrete implementation of Configuration.
 */
public class CsConfiguration implements Configuration
{
	public CsConfiguration(Log log, CsConfigurationProvider configurationProvider, HashMap<String, String> configValues)
	{
		this.log = log;
		this.configurationProvider = configurationProvider;
		this.configValues = configValues;
	}

	@Override
	public final String getStringValue(final String key)
	{
		// Stored entries take precedence over the derived "defaultServer" value.
		if (configValues.containsKey(key))
		{
			return configValues.get(key);	
		}
		else if (key.equals("defaultServer"))
		{
			// remove the last character of the default server
			String defaultUrl = configurationProvider.getDefaultServer();
			return defaultUrl.substring(0, defaultUrl.length() - 1);
		}

		// Missing keys are logged at error level here, and null is returned.
		log.error("CsConfiguration", "Missing CS config - getStringValue(%s)", key);
		
		return null;
	}

    /**
     * Provider of configuration data.
     */
	private CsConfigurationProvider configurationProvider;
    /**
     * Map with key->value pairs for common configuration info.
     */
	private HashMap<String, String> configValues;
	private Log log;
}

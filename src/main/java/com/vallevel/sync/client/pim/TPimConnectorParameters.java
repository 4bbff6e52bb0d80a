package com.vallevel.sync.client.pim;

import android.content.Context;

import com.vallevel.sync.client.connector.TConnectorParameters;

import java.util.Map;

/**
 * Parameters of a contact or calendar connector; the flags come from the connector's
 * configuration (disableMapping, serverIdForAllCmds, skipEmptyDatabase, deleteOnExport).
 */
public class TPimConnectorParameters extends TConnectorParameters
{
	public String groupId;
	public boolean dontReverseFormattedName;
	public boolean disableMapping;
	public boolean serverIdForAllCmds;
	public boolean skipEmptyDatabase;
	public boolean deleteOnExport;

	public TPimConnectorParameters(Context context, Map<String, String> parameters, String groupId, boolean dontReverseFormattedName, boolean readOnly)
	{
		super(context, readOnly, parameters);
		this.groupId = groupId;
		this.dontReverseFormattedName = dontReverseFormattedName;
		if (parameters != null)
		{
			this.disableMapping = Boolean.parseBoolean(parameters.get("disableMapping"));
			this.serverIdForAllCmds = Boolean.parseBoolean(parameters.get("serverIdForAllCmds"));
			this.skipEmptyDatabase = Boolean.parseBoolean(parameters.get("skipEmptyDatabase"));
			this.deleteOnExport = Boolean.parseBoolean(parameters.get("deleteOnExport"));
		}
	}
}

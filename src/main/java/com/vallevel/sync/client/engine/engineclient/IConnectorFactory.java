package com.vallevel.sync.client.engine.engineclient;

import android.content.Context;

import com.vallevel.service.sync.AccountController;
import com.vallevel.sync.client.connector.TConnectorParameters;

import java.io.IOException;
import java.util.Map;

/** Builds the data connector of each database id. */
public interface IConnectorFactory
{
	void setAccountController(AccountController accountController);

	IDataConnector createConnector(int databaseId, Context context) throws IOException;

	int[] getDatabaseIds();

	Map<String, String> getConnectorConfig(int databaseId);

	int getDatabaseId(String dbName);

	boolean isDatabaseSupported(int databaseId);

	TConnectorParameters createConnectorParameters(int db, Context context, String accountName, boolean readOnly, Map<String, String> connectorParams);
}

/*
 * A broadcast receiver that applies parameter updates pushed to the launcher after setup, for
 * three actions matched against DeviceServiceApi.getAction names. Sync parameters from the bundle
 * are merged key by key into the launcher's map, while the contact account list and the database
 * configuration map are replaced whole. Null bundles or payloads leave the launcher unchanged, and
 * any failure while reading the intent is logged instead of thrown.
 */
package com.vallevel.api.sync.launcher.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncDatabaseConfigKey;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class BAbstractSyncLauncherImpl$UpdateSyncParametersReceiver 
		extends BroadcastReceiver {

	/**
	 * The launcher whose package-private fields this receiver writes; it is given by
	 * MyResultReceiver when it registers this receiver.
	 */
	final BAbstractSyncLauncherImpl	owner;

	BAbstractSyncLauncherImpl$UpdateSyncParametersReceiver(
			BAbstractSyncLauncherImpl owner) {

		super();
		this.owner = owner;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {

		if (BAbstractSyncLauncherImpl.debugLogging)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - UpdateSyncParametersReceiver - onReceive intent " + intent.getAction());

		// Catching Throwable means a malformed intent, such as an extra of the wrong type causing
		// a ClassCastException, is only logged and never propagates out of onReceive.
		try {
			// Actions are compared ignoring case against names built from the receiving context,
			// matching the actions MyResultReceiver registered.
			if (intent.getAction()
					.equalsIgnoreCase(
							DeviceServiceApi.getAction(context,
									"api.sync.launcher.impl.DefaultSyncLauncher.updateSyncParameters"))) {

				Bundle syncParameters = (Bundle) intent
						.getBundleExtra("sync_params");

				if (syncParameters != null) {
					if (this.owner.syncParameters == null) {
						this.owner.syncParameters = new HashMap<SyncConfigKey, Object>();

						if (BAbstractSyncLauncherImpl.debugLogging)
							Log.d(CoreConfig.serviceName,
									"SYNC SDK - UpdateSyncParametersReceiver - sync_parameters created");
					}

					HashMap<SyncConfigKey, Object> messageParameters = (HashMap<SyncConfigKey, Object>) syncParameters.getSerializable("sync_parameters_map");

					if (messageParameters != null) {
						Iterator<Map.Entry<SyncConfigKey, Object>> iterator = messageParameters.entrySet()
								.iterator();
						if (iterator != null) {
							// Incoming entries overwrite keys already present while keys not in
							// the message stay untouched; syncParametersSet is not changed, so a
							// later code-1 result behaves as before.
							while (iterator.hasNext()) {
								@SuppressWarnings("rawtypes")
								Map.Entry pairs = (Map.Entry) iterator.next();
								this.owner.syncParameters.put(((Map.Entry<SyncConfigKey, Object>) pairs).getKey(),
										((Map.Entry<SyncConfigKey, Object>) pairs).getValue());
							}
						}
					}
				}
			} else if (intent.getAction().equalsIgnoreCase(
					DeviceServiceApi.getAction(context,
							"api.sync.launcher.impl.DefaultSyncLauncher.updateSyncAccountParameters"))) {

				Bundle syncParameters = (Bundle) intent
						.getBundleExtra("sync_params");

				if (syncParameters != null) {

					ArrayList<SyncAccount> accountsParametersMap = (ArrayList<SyncAccount>) syncParameters
							.getSerializable("sync_account_parameters_map");

					// A null list leaves the previous accounts in place; a non-null one replaces
					// the launcher's list with the broadcast's list object.
					if (accountsParametersMap != null) {
						this.owner.contactSyncAccounts = accountsParametersMap;
					}
				}
			}

			else if (intent.getAction().equalsIgnoreCase(
					DeviceServiceApi.getAction(context,
							"api.sync.launcher.impl.DefaultSyncLauncher.updateSyncDatabaseConfigurationParameters"))) {

				Bundle syncParameters = (Bundle) intent
						.getBundleExtra("sync_params");

				if (syncParameters != null) {

					HashMap<SyncDatabase, Map<SyncDatabaseConfigKey, Object>> sync_dbconfigurations = (HashMap<SyncDatabase, Map<SyncDatabaseConfigKey, Object>>) syncParameters
							.getSerializable("sync_database_configuration_parameters_map");

					if (sync_dbconfigurations != null) {
						// The launcher's whole configuration map is replaced, so databases
						// registered locally but missing from the broadcast are no longer
						// configured and startSync will skip them.
						this.owner.databaseConfigurations = sync_dbconfigurations;
					}
				}
			}

		}

		catch (Throwable e) {
			Log.e(CoreConfig.serviceName,
					"SYNC SDK - UpdateSyncParametersReceiver - onReceive Throwable ", e);
		}

	}
}

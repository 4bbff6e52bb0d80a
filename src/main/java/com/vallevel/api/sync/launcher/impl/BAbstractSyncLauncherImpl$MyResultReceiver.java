/*
 * A ResultReceiver that the sync service answers through after the launcher requests or stores
 * parameters, and it writes the outcome straight into the owning launcher's fields. Result code 1
 * fills every local setting the app has not already set from the service's copy, records the
 * declared database ids and marks setup as pending. Codes 2 and 3 replace the parameter map or the
 * account list with what the service stored and clear the matching "set by app" flag. After any
 * result, once setup is pending, service observers are told the service has started and the update
 * broadcast receiver is registered once.
 */
package com.vallevel.api.sync.launcher.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncDatabaseConfigKey;
import com.vallevel.api.sync.launcher.SyncSchedulingKey;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * ResultReceiver is Parcelable; this subclass declares no CREATOR of its own, and the lint check
 * for that is silenced.
 */
@SuppressLint("ParcelCreator")
@SuppressWarnings("unchecked")
public class BAbstractSyncLauncherImpl$MyResultReceiver
		extends ResultReceiver {

	/**
	 * The launcher whose package-private fields every branch below reads and overwrites directly,
	 * so each result changes shared launcher state rather than a private copy.
	 */
	final BAbstractSyncLauncherImpl	owner;

	public BAbstractSyncLauncherImpl$MyResultReceiver(				
			BAbstractSyncLauncherImpl owner,
			Handler handler) {
		// Because a Handler is supplied, ResultReceiver posts onReceiveResult to that handler's
		// thread; the launcher passes its own Handler, so these updates run on the thread that
		// created the launcher.
		super(handler);
		this.owner = owner;
	}

	@Override
	protected void onReceiveResult(int a_ResultCode, Bundle a_ResultData) {

		if (BAbstractSyncLauncherImpl.debugLogging)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - onReceiveResult - a_ResultCode = " + a_ResultCode);

		// 1: sync parameters read from the service
		if (a_ResultCode == 1) {

			// With a null bundle nothing is merged and receiverSetupPending keeps its previous
			// value, so observers are only notified below if an earlier result already completed
			// setup.
			if (a_ResultData != null) {

				HashMap<SyncConfigKey, Object> sync_parameters = (HashMap<SyncConfigKey, Object>) a_ResultData
						.getSerializable("sync_params");

				// First result before the app set anything: an empty map is created and
				// syncParametersSet cleared, so the merge below copies the service's values in.
				if (this.owner.syncParameters == null) {
					this.owner.syncParameters = new HashMap<SyncConfigKey, Object>();

					if (BAbstractSyncLauncherImpl.debugLogging)
						Log.d(CoreConfig.serviceName,
								"SYNC SDK - onReceiveResult - sync_parameters created and syncParametersSet = false");
					this.owner.syncParametersSet = false;
				}

				// Merging happens only while the app has not called setSyncParameters, and each
				// key is copied only when absent locally, so a local value always wins. Example:
				// local SYNC_HISTORY_SIZE 5 and service value 10 leaves 5; a key missing locally
				// receives the service value, even when that value is null.
				if (this.owner.syncParametersSet == false) {
					if (!this.owner.syncParameters
							.containsKey(SyncConfigKey.SYNC_WHILE_ROAMING))
						this.owner.syncParameters
								.put(SyncConfigKey.SYNC_WHILE_ROAMING,
										sync_parameters
												.get(SyncConfigKey.SYNC_WHILE_ROAMING));

					if (!this.owner.syncParameters
							.containsKey(SyncConfigKey.SYNC_TRANSFER_MODE))
						this.owner.syncParameters
								.put(SyncConfigKey.SYNC_TRANSFER_MODE,
										sync_parameters
												.get(SyncConfigKey.SYNC_TRANSFER_MODE));

					// Unlike the plain keys above, SYNC_TRANSFER_MODE_AUTO is copied only when the
					// service map contains the key, so no entry is created for it when the service
					// has none.
					if (!this.owner.syncParameters
							.containsKey(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO)
							&& sync_parameters
									.containsKey(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO)) {
						this.owner.syncParameters
								.put(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO,
										sync_parameters
												.get(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO));
					}
					if (!this.owner.syncParameters
							.containsKey(SyncConfigKey.SYNC_STOP_LOW_BATTERY)) {
						this.owner.syncParameters
								.put(SyncConfigKey.SYNC_STOP_LOW_BATTERY,
										sync_parameters
												.get(SyncConfigKey.SYNC_STOP_LOW_BATTERY));
					}

					if (!this.owner.syncParameters
							.containsKey(SyncConfigKey.SYNC_RESET_DATA_AFTER_SIM_SWAP)) {
						this.owner.syncParameters
								.put(SyncConfigKey.SYNC_RESET_DATA_AFTER_SIM_SWAP,
										sync_parameters
												.get(SyncConfigKey.SYNC_RESET_DATA_AFTER_SIM_SWAP));
					}

					if (!this.owner.syncParameters
							.containsKey(SyncConfigKey.SYNC_HISTORY_SIZE))
						this.owner.syncParameters
								.put(SyncConfigKey.SYNC_HISTORY_SIZE,
										sync_parameters
												.get(SyncConfigKey.SYNC_HISTORY_SIZE));

					if (!this.owner.syncParameters
							.containsKey(SyncConfigKey.ENABLE_AUTHENTICATION_MD5))
						this.owner.syncParameters
								.put(SyncConfigKey.ENABLE_AUTHENTICATION_MD5,
										sync_parameters
												.get(SyncConfigKey.ENABLE_AUTHENTICATION_MD5));

					// Both server URLs are copied only when the service value is non-null, so a
					// missing URL leaves the key absent and a later setSyncParameters can still
					// supply it.
					if (!this.owner.syncParameters
							.containsKey(SyncConfigKey.SERVER_URL)
							&& sync_parameters
									.get(SyncConfigKey.SERVER_URL) != null)
						this.owner.syncParameters
								.put(SyncConfigKey.SERVER_URL,
										sync_parameters
												.get(SyncConfigKey.SERVER_URL));

					if (!this.owner.syncParameters
							.containsKey(SyncConfigKey.SERVER_WIFI_URL)
							&& sync_parameters
									.get(SyncConfigKey.SERVER_WIFI_URL) != null)
						this.owner.syncParameters
								.put(SyncConfigKey.SERVER_WIFI_URL,
										sync_parameters
												.get(SyncConfigKey.SERVER_WIFI_URL));

				} else {
					if (CoreConfig.DEBUG)
						Log.d(CoreConfig.serviceName,
								"SYNC SDK - onReceiveResult - syncParameters already set.");
				}

				// The declared ids replace the launcher's list; registerDatabase rejects any
				// database not in it. When the bundle has no array, the previous list is kept, and
				// if none was ever received registerDatabase skips that check.
				int[] declared_dbids = a_ResultData
						.getIntArray("declared_dbids");

				if (declared_dbids != null) {
					this.owner.declaredDbIds = new ArrayList<Integer>(
							declared_dbids.length);

					for (int dbId : declared_dbids)
						this.owner.declaredDbIds.add(dbId);
				} else {
					Log.e(CoreConfig.serviceName,
							"SYNC SDK - onReceiveResult - declared databases not initialized");
				}

				HashMap<SyncDatabase, Map<SyncDatabaseConfigKey, Object>> sync_dbconfigurations = (HashMap<SyncDatabase, Map<SyncDatabaseConfigKey, Object>>) a_ResultData
						.getSerializable("sync_database_configuration_parameters_map");

				// The map is created here when missing, so it exists before entries from the
				// service are added.
				if (this.owner.databaseConfigurations == null)
					this.owner.databaseConfigurations = new HashMap<SyncDatabase, Map<SyncDatabaseConfigKey, Object>>();

				Iterator<Map.Entry<SyncDatabase, Map<SyncDatabaseConfigKey, Object>>> iterator = sync_dbconfigurations
						.entrySet().iterator();

				if (iterator != null) {
					while (iterator.hasNext()) {
						@SuppressWarnings("rawtypes")
						Map.Entry pairs = (Map.Entry) iterator.next();
						// Only databases with no local configuration take the service's settings,
						// and only the three keys below are copied from them; other keys in the
						// service map are dropped. A database whose service parameters are null or
						// empty is not added at all.
						if (pairs.getKey() != null
								&& !this.owner.databaseConfigurations
										.containsKey(pairs.getKey())) {
							Map<SyncDatabaseConfigKey, Object> map = (HashMap<SyncDatabaseConfigKey, Object>) this.owner.databaseConfigurations
									.get(pairs.getKey());
							if (map == null)
								map = new HashMap<SyncDatabaseConfigKey, Object>();
							HashMap<SyncDatabaseConfigKey, Object> parameters = (HashMap<SyncDatabaseConfigKey, Object>) sync_dbconfigurations
									.get(pairs.getKey());
							if (parameters != null && !parameters.isEmpty()) {
								if (!map
										.containsKey(SyncDatabaseConfigKey.ENABLE_AUTO_SYNC)) {
									map.put(SyncDatabaseConfigKey.ENABLE_AUTO_SYNC,
											parameters
													.get(SyncDatabaseConfigKey.ENABLE_AUTO_SYNC));
									// The map is put back into the launcher right after the first
									// key is added, so a database that gets any of the three keys
									// ends up registered locally.
									this.owner.databaseConfigurations.put(
											(SyncDatabase) pairs.getKey(), map);
								}
								if (!map
										.containsKey(SyncDatabaseConfigKey.ENABLE_SCHEDULING)) {
									map.put(SyncDatabaseConfigKey.ENABLE_SCHEDULING,
											parameters
													.get(SyncDatabaseConfigKey.ENABLE_SCHEDULING));
									this.owner.databaseConfigurations.put(
											(SyncDatabase) pairs.getKey(), map);
								}
								if (!map
										.containsKey(SyncDatabaseConfigKey.BACKGROUND_SYNC_PROFILE)) {
									map.put(SyncDatabaseConfigKey.BACKGROUND_SYNC_PROFILE,
											parameters
													.get(SyncDatabaseConfigKey.BACKGROUND_SYNC_PROFILE));
									this.owner.databaseConfigurations.put(
											(SyncDatabase) pairs.getKey(), map);
								}
							}
						}
					}
				}

				// Scheduling keys follow the same fill-if-absent rule but without a "set by app"
				// flag, so values from setScheduling win key by key while missing keys come from
				// the service.
				HashMap<SyncSchedulingKey, Object> param_scheduling = (HashMap<SyncSchedulingKey, Object>) a_ResultData
						.getSerializable("param_scheduling");

				if (this.owner.schedulingParameters == null)
					this.owner.schedulingParameters = new HashMap<SyncSchedulingKey, Object>();

				if (!this.owner.schedulingParameters
						.containsKey(SyncSchedulingKey.SYNC_SCHEDULING_DAY_OF_MONTH))
					this.owner.schedulingParameters.put(
							SyncSchedulingKey.SYNC_SCHEDULING_DAY_OF_MONTH,
							param_scheduling
									.get(SyncSchedulingKey.SYNC_SCHEDULING_DAY_OF_MONTH));
				if (!this.owner.schedulingParameters
						.containsKey(SyncSchedulingKey.SYNC_SCHEDULING_DAY_OF_WEEK))
					this.owner.schedulingParameters.put(
							SyncSchedulingKey.SYNC_SCHEDULING_DAY_OF_WEEK,
							param_scheduling
									.get(SyncSchedulingKey.SYNC_SCHEDULING_DAY_OF_WEEK));
				if (!this.owner.schedulingParameters
						.containsKey(SyncSchedulingKey.SYNC_SCHEDULING_MODE_DAILY))
					this.owner.schedulingParameters
							.put(SyncSchedulingKey.SYNC_SCHEDULING_MODE_DAILY,
									param_scheduling
											.get(SyncSchedulingKey.SYNC_SCHEDULING_MODE_DAILY));
				if (!this.owner.schedulingParameters
						.containsKey(SyncSchedulingKey.SYNC_SCHEDULING_MODE_MONTHLY))
					this.owner.schedulingParameters
							.put(SyncSchedulingKey.SYNC_SCHEDULING_MODE_MONTHLY,
									param_scheduling
											.get(SyncSchedulingKey.SYNC_SCHEDULING_MODE_MONTHLY));
				if (!this.owner.schedulingParameters
						.containsKey(SyncSchedulingKey.SYNC_SCHEDULING_MODE_WEEKLY))
					this.owner.schedulingParameters
							.put(SyncSchedulingKey.SYNC_SCHEDULING_MODE_WEEKLY,
									param_scheduling
											.get(SyncSchedulingKey.SYNC_SCHEDULING_MODE_WEEKLY));
				if (!this.owner.schedulingParameters
						.containsKey(SyncSchedulingKey.SYNC_SCHEDULING_REMINDER))
					this.owner.schedulingParameters
							.put(SyncSchedulingKey.SYNC_SCHEDULING_REMINDER,
									param_scheduling
											.get(SyncSchedulingKey.SYNC_SCHEDULING_REMINDER));

				// The service's account list replaces the local one only while the app has not
				// called setContactSyncAccounts; whatever the bundle holds, including null, is
				// stored.
				if (!this.owner.contactAccountsSet) {
					ArrayList<SyncAccount> syncAccountParametersMap = (ArrayList<SyncAccount>) a_ResultData
							.getSerializable("sync_account_parameters_map");

					this.owner.contactSyncAccounts = syncAccountParametersMap;
				} else {
					if (CoreConfig.DEBUG)
						Log.d(CoreConfig.serviceName,
								"SYNC SDK - onReceiveResult - contactAccounts already set.");
				}

				// Setting this flag means the block at the end of this method now runs for this
				// result and for every later result this launcher receives.
				this.owner.receiverSetupPending = true;
			} else {
				Log.e(CoreConfig.serviceName,
						"SYNC SDK - onReceiveResult - sync parameters not initialized");
			}

		// 3: contact sync accounts stored by the service
		} else if (a_ResultCode == 3) {
			// The flag is cleared before the null check, so even a result without data lets the
			// next code-1 result overwrite the accounts from the service.
			this.owner.contactAccountsSet = false;
			if (a_ResultData != null) {
				if (CoreConfig.DEBUG)
					Log.d(CoreConfig.serviceName,
							"SYNC SDK - onReceiveResult - receive SYNC_CONTACT_SYNC_ACCOUNT_SUCCESS");
				
				this.owner.contactSyncAccounts = (ArrayList<SyncAccount>) a_ResultData
						.getSerializable("sync_account_parameters_map");	
			}
		// 2: sync parameters stored by the service
		} else if (a_ResultCode == 2) {
			// As with code 3, the "set by app" flag is cleared first; when data is present the
			// whole local map is replaced by the service's stored map rather than merged.
			this.owner.syncParametersSet = false;
			if (a_ResultData != null) {
				if (CoreConfig.DEBUG)
					Log.d(CoreConfig.serviceName,
							"SYNC SDK - onReceiveResult - receive SYNC_SET_SYNC_PARAMETERS_SUCCESS");
				
				this.owner.syncParameters = (HashMap<SyncConfigKey, Object>) a_ResultData
						.getSerializable("sync_parameters_map");
			}
		}

		if (this.owner.receiverSetupPending) {

			if (BAbstractSyncLauncherImpl.debugLogging)
				Log.d(CoreConfig.serviceName,
						"SYNC SDK - onReceiveResult - notify started for sync parameters and sync account parameters");

			// Observers are told the service is started each time this point is reached, so a
			// launcher that receives several results notifies them several times.
			this.owner.serviceObservers.notifyStarted();

			// The receiverRegistered guard keeps the broadcast receiver from being registered
			// twice; onServiceStopped unregisters it and clears the flag so the next setup
			// registers a fresh one.
			if (!this.owner.receiverRegistered) {
				this.owner.parametersReceiver = new BAbstractSyncLauncherImpl$UpdateSyncParametersReceiver(
						this.owner);
				// The three actions are built with DeviceServiceApi.getAction from the same base
				// strings that UpdateSyncParametersReceiver compares against, so both sides must
				// change together.
				IntentFilter intentFilterUpdateParameters = new IntentFilter(
						DeviceServiceApi
								.getAction(
										this.owner.context,
										"api.sync.launcher.impl.DefaultSyncLauncher.updateSyncParameters"));

				intentFilterUpdateParameters.addAction(DeviceServiceApi
						.getAction(
								this.owner.context,
								"api.sync.launcher.impl.DefaultSyncLauncher.updateSyncAccountParameters"));
				intentFilterUpdateParameters
						.addAction(DeviceServiceApi
								.getAction(
										this.owner.context,
										"api.sync.launcher.impl.DefaultSyncLauncher.updateSyncDatabaseConfigurationParameters"));
				// From Android 13 a context-registered receiver can be marked not exported, which
				// limits delivery to broadcasts from this app; older releases have no such flag
				// and use the two-argument call.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					this.owner.context.registerReceiver(
							this.owner.parametersReceiver,
							intentFilterUpdateParameters,
							Context.RECEIVER_NOT_EXPORTED);
				} else {
					this.owner.context.registerReceiver(
							this.owner.parametersReceiver,
							intentFilterUpdateParameters);
				}
				this.owner.receiverRegistered = true;
			}
		}
	}
}

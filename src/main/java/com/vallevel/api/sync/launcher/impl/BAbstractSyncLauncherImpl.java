/*
 * A base implementation of the SyncLauncher API that keeps local copies of the sync configuration
 * and forwards each request to SyncCoreServices. After initialize, onServiceStarted asks the
 * service for its parameters; MyResultReceiver merges the answer, notifies service observers and
 * registers the update receiver, and most service-bound calls throw SERVICE_UNAVAILABLE until
 * serviceObservers.started is true. startSync keeps only registered databases, resolves
 * per-database sync modes and sends one start command. Service broadcasts come back through
 * onApiEvent, which tracks the syncing flag and turns events into SyncState notifications for
 * registered observers; onServiceStopped undoes the receiver registration and drops sync
 * observers.
 */
package com.vallevel.api.sync.launcher.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.api.ApiException;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.impl.DefaultApiLauncher;
import com.vallevel.api.impl.IApiInstance;
import com.vallevel.api.impl.IReceiverEvent;
import com.vallevel.api.impl.ServiceObserverList;
import com.vallevel.api.sync.launcher.DeviceInfo;
import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncDatabaseConfigKey;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncHistoryList;
import com.vallevel.api.sync.launcher.SyncLauncher;
import com.vallevel.api.sync.launcher.SyncMode;
import com.vallevel.api.sync.launcher.SyncObserver;
import com.vallevel.api.sync.launcher.SyncProfile;
import com.vallevel.api.sync.launcher.SyncRetCode;
import com.vallevel.api.sync.launcher.SyncSchedulingKey;
import com.vallevel.api.sync.launcher.SyncState;
import com.vallevel.api.sync.launcher.SyncStateKey;
import com.vallevel.api.sync.launcher.SyncType;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.sync.SyncCommand;
import com.vallevel.service.sync.SyncCoreServices;
import com.vallevel.service.sync.TSyncEvent;
import com.vallevel.service.sync.TSyncParam;
import com.vallevel.sync.client.provider.Sync;
import com.vallevel.sync.client.provider.Sync.DatabaseHistory;
import com.vallevel.sync.client.provider.Sync.History;
import com.vallevel.sync.client.provider.Sync.SyncLastOperation;
import com.vallevel.tools.SharedPreferencesManager;
import com.vallevel.tools.Utils;
import com.vallevel.tools.account.ContactAccountParserConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BAbstractSyncLauncherImpl
		implements
			IApiInstance,
			IReceiverEvent,
			ServiceObserver,
			SyncLauncher {

	public static final boolean isDebuggable = CoreConfig.DEBUG;

	/**
	 * The application context set by initialize; every service call, the broadcast registration
	 * and the content resolver use it.
	 */
	Context													context;

	/**
	 * Keys are the registered databases; startSync only includes databases present as keys here,
	 * even when their value is null.
	 */
	HashMap<SyncDatabase, Map<SyncDatabaseConfigKey, Object>>	databaseConfigurations	= null;
	/**
	 * Per-database sync mode for each profile, filled by setSyncProfile and read in
	 * synchronizeDatabases; it is kept only locally.
	 */
	private HashMap<SyncDatabase, Map<SyncProfile, SyncMode>>	databaseProfiles		= null;
	HashMap<SyncConfigKey, Object>								syncParameters			= null;
	/**
	 * True once the app has called setSyncParameters with a non-empty map; while true, code-1
	 * results do not merge service values into syncParameters.
	 */
	boolean														syncParametersSet		= false;
	/**
	 * True once the app has supplied its own contact accounts; while true, code-1 results do not
	 * replace contactSyncAccounts.
	 */
	boolean														contactAccountsSet		= false;
	HashMap<SyncSchedulingKey, Object>							schedulingParameters	= null;
	private SyncLauncherObserverList							observerList;
	/**
	 * Its started field gates most calls that need the service; onServiceStopped sets it to false.
	 */
	ServiceObserverList											serviceObservers		= new ServiceObserverList();
	private HashMap<String, String>								httpCookies				= null;
	private HashMap<String, String>								httpHeaders				= null;
	BAbstractSyncLauncherImpl$UpdateSyncParametersReceiver		parametersReceiver;
	/**
	 * Set by MyResultReceiver after the first code-1 result with data; it triggers observer
	 * notification and receiver registration.
	 */
	boolean														receiverSetupPending	= false;
	boolean														receiverRegistered;
	/**
	 * Only used to log a warning in synchronizeDatabases; a sync still starts without credentials.
	 */
	private boolean												authenticationSet		= false;
	/**
	 * Updated solely from service events in onApiEvent, so it reflects the last event seen rather
	 * than a live query.
	 */
	private boolean												syncing					= false;
	private int													instanceId				= -1;
	List<SyncAccount>											contactSyncAccounts		= null;
	/**
	 * Null until a code-1 result carries the declared ids; while null, registerDatabase accepts
	 * any database.
	 */
	ArrayList<Integer>											declaredDbIds;
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the launcher;
	 * result callbacks are delivered there.
	 */
	private Handler												handler					= new Handler();
	private ContactAccountParserConfig							contactAccountParserConfig;
	private SharedPreferencesManager							preferences = null;

	protected static final boolean								debugLogging			= CoreConfig.DEBUG && false;

	@Override
	public final void initialize(Context context, int a_InstanceId)
			throws ApiException {

		if (debugLogging)
			Log.d(CoreConfig.serviceName, "SYNC SDK - initialize");
		if (debugLogging)
			Log.d(CoreConfig.serviceName, "SYNC SDK - initialize");

		// Keeping the application context means the launcher does not hold on to the caller's
		// component context.
		this.context = context.getApplicationContext();
		this.databaseConfigurations = new HashMap<SyncDatabase, Map<SyncDatabaseConfigKey, Object>>();
		this.databaseProfiles = new HashMap<SyncDatabase, Map<SyncProfile, SyncMode>>();
		this.observerList = new SyncLauncherObserverList();
		this.instanceId   = a_InstanceId;
		
		// The same preferences file stores the account file path written by setAccountFilePath, so
		// the path survives restarts.
		this.preferences = new SharedPreferencesManager(this.context,"synclauncherprefsfile");
		
		this.contactAccountParserConfig = new ContactAccountParserConfig();
		// The account parser is loaded with the path saved by an earlier setAccountFilePath;
		// getHistory uses this parser when loading history.
		this.contactAccountParserConfig.loadAndParse(this.context,this.instanceId,this.preferences.getString("prefaccountfilepath", ""));
	}

	@Override
	public final ApiInstanceKey getApiInstanceKey() {
		return ApiInstanceKey.SYNC;
	}

	@Override
	public void onServiceStopped() {

		if (debugLogging)
			Log.d(CoreConfig.serviceName, "SYNC SDK - onServiceStopped ");

		// Observers are told before started is cleared; afterwards every call that checks started
		// throws SERVICE_UNAVAILABLE until the next setup.
		this.serviceObservers.notifyStopped();

		if (debugLogging)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - onServiceStopped  - serviceObservers.started = false");

		this.serviceObservers.started = false;

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the call is guarded and the flag reset lets MyResultReceiver register
		// again later.
		if (this.parametersReceiver != null && this.receiverRegistered) {
			this.context.unregisterReceiver(this.parametersReceiver);
			this.receiverRegistered = false;
		}
		// Sync observers are dropped on stop, so apps have to register them again after the
		// service restarts.
		if (this.observerList != null)
			this.observerList.clear();
	}

	@Override
	public void setSyncParameters(Map<SyncConfigKey, Object> a_Parameters)
			throws SyncException {

		if (debugLogging)
			Log.d(CoreConfig.serviceName, "SYNC SDK - setSyncParameters");

		// A null or empty map clears the local parameters but leaves syncParametersSet unchanged,
		// and the cleared or still-null map is still sent to the service below.
		if (a_Parameters == null || (a_Parameters.isEmpty())) {
			if (this.syncParameters != null)
				this.syncParameters.clear();
		} else {
			
			// A non-null SERVER_URL must be a non-empty valid URL; SERVER_WIFI_URL may be empty
			// but, when not, must also be valid. Either failure throws INVALID_URL before any
			// state changes.
			if(a_Parameters.get(SyncConfigKey.SERVER_URL) != null)
			{
				String serverUrl = (String) a_Parameters.get(SyncConfigKey.SERVER_URL);
				
				if(TextUtils.isEmpty(serverUrl))
				{
					throw new SyncException(SyncException.INVALID_URL);
				}
				
				boolean urlOk = Utils.isValidUrl(serverUrl);
				if(!urlOk)
				{
					throw new SyncException(SyncException.INVALID_URL);
				}
			}
			
			if(a_Parameters.get(SyncConfigKey.SERVER_WIFI_URL) != null)
			{
				String serverWifiUrl = (String) a_Parameters.get(SyncConfigKey.SERVER_WIFI_URL);
				
				if(!TextUtils.isEmpty(serverWifiUrl))
				{
					boolean urlOk = Utils.isValidUrl(serverWifiUrl);
					if(!urlOk)
					{
						throw new SyncException(SyncException.INVALID_URL);
					}
				}
			}
			
			if (a_Parameters.get(SyncConfigKey.SYNC_HISTORY_SIZE) != null) {

				// Both a non-positive size and a non-Integer value, which fails the cast, end up
				// in the catch and are rethrown as INVALID_PARAMETER. Example: 0 is rejected, 3
				// passes.
				try {

					int historySize = (Integer) a_Parameters
							.get(SyncConfigKey.SYNC_HISTORY_SIZE);

					if (historySize <= 0)
						throw new SyncException(SyncException.INVALID_PARAMETER);
				} catch (Exception e) {
					Log.e(CoreConfig.serviceName,
							"SYNC SDK - setSyncParameters - ", e);
					throw new SyncException(SyncException.INVALID_PARAMETER);
				}
			}
			// The caller's map is copied, so later changes to it do not reach the launcher;
			// setting the flag stops code-1 results from overwriting these values.
			this.syncParameters = new HashMap<SyncConfigKey, Object>(a_Parameters);
			this.syncParametersSet = true;

			// HTTP packet logging is switched at once from the value given, which must be a
			// Boolean.
			if (a_Parameters.get(SyncConfigKey.ENABLE_LOGS_HTTP_PACKETS) != null) {
				DefaultApiLauncher.enableHttpPacketsLogs(this.context,
						(Boolean) a_Parameters
								.get(SyncConfigKey.ENABLE_LOGS_HTTP_PACKETS));
			}
		}

		// A fresh receiver handles whatever result the service sends for this request; a code-2
		// result replaces syncParameters with the service's stored map.
		BAbstractSyncLauncherImpl$MyResultReceiver receiver = new BAbstractSyncLauncherImpl$MyResultReceiver(this, this.handler);

		SyncCoreServices.setSyncParameters(this.context, this.syncParameters,
				receiver);
	}

	@Override
	public Map<SyncConfigKey, Object> getSyncParameters() throws SyncException {

		// Null means neither the app nor a code-1 result has provided parameters yet.
		if (this.syncParameters == null)
			throw new SyncException(SyncException.INVALID_PARAMETER);

		if (CoreConfig.DEBUG) {
			String str = "";
			Set<Map.Entry<SyncConfigKey, Object>> entrySet = this.syncParameters
					.entrySet();
			for (Map.Entry<SyncConfigKey, Object> entry : entrySet) {
				str += " key:" + entry.getKey().toString() + " value:"
						+ entry.getValue();
			}
			Log.d(CoreConfig.serviceName, "SYNC SDK - getSyncParameters" + str);
		}
		// The live map is returned, not a copy, so callers that change it change what
		// synchronizeDatabases reads.
		return this.syncParameters;
	}

	@Override
	public void setAccountFilePath(String a_FilePath) throws SyncException {

		if (debugLogging)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - setAccountFilePath accountFilePath " + a_FilePath);
		
		// The path is committed to preferences before the service is told, so initialize reloads
		// it on the next start.
		this.preferences.putString("prefaccountfilepath", a_FilePath);
		this.preferences.commit();

		SyncCoreServices.setAccountFilePath(this.context, a_FilePath);
	}

	@Override
	public void registerDatabase(SyncDatabase a_Database,
			Map<SyncDatabaseConfigKey, Object> a_Parameters)
			throws SyncException {

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - registerDatabase a_Database " + a_Database);

		// A null database throws INVALID_DATABASE; once declared ids are known, a database absent
		// from them throws NOT_DECLARED_DATABASE.
		if (a_Database == null) {
			Log.e(CoreConfig.serviceName,
					"SYNC SDK - registerDatabase invalid parameter");
			throw new SyncException(SyncException.INVALID_DATABASE);
		}

		if (this.declaredDbIds != null
				&& !this.declaredDbIds.contains(SyncTools.getDbId(a_Database))) {
			throw new SyncException(SyncException.NOT_DECLARED_DATABASE);
		}

		// The old configuration is removed first; if a check below throws, the database stays
		// unregistered locally, while service calls already made for earlier keys have still been
		// sent.
		if (this.databaseConfigurations.containsKey(a_Database)) {
			this.databaseConfigurations.remove(a_Database);
		}

		if (a_Parameters != null) {
			// Values must be non-null Booleans. The first mode flag that is true picks the
			// schedule, in the order daily, weekly, monthly, then reminder. Example: DAILY false,
			// WEEKLY true, DAY_OF_WEEK 3 sends mode 3 with 3. If nothing matches, no schedule is
			// sent, but the configuration is still stored.
			if (a_Parameters.containsKey(SyncDatabaseConfigKey.ENABLE_SCHEDULING)) {

				boolean syncSchedule = (Boolean) a_Parameters
						.get(SyncDatabaseConfigKey.ENABLE_SCHEDULING);

				if (debugLogging)
					Log.d(CoreConfig.serviceName,
							"SYNC SDK - enableScheduleSync a_Database "
									+ a_Database);

				if (!this.serviceObservers.started) {
					throw new SyncException(SyncException.SERVICE_UNAVAILABLE);
				}

				// Scheduling needs parameters from setScheduling or from a code-1 result; a null
				// or empty map throws INVALID_SCHEDULE_PARAMETER.
				if (this.schedulingParameters == null) {
					Log.e(CoreConfig.serviceName,
							"SYNC SDK - enableScheduleSync: no configuration.");
					throw new SyncException(SyncException.INVALID_SCHEDULE_PARAMETER);
				}
				if (this.schedulingParameters.isEmpty()) {
					Log.e(CoreConfig.serviceName,
							"SYNC SDK - enableScheduleSync: configuration is empty.");
					throw new SyncException(SyncException.INVALID_SCHEDULE_PARAMETER);
				}
				if (this.schedulingParameters
						.containsKey(SyncSchedulingKey.SYNC_SCHEDULING_MODE_DAILY)
						&& (Boolean) this.schedulingParameters
								.get(SyncSchedulingKey.SYNC_SCHEDULING_MODE_DAILY)) {

					if (debugLogging)
						Log.d(CoreConfig.serviceName,
								"SYNC SDK - enableScheduleSync: DAILY");

					// scheduling mode 2: daily
					SyncCoreServices.setSyncSchedule(this.context,
							syncSchedule,
							SyncTools.getDbId(a_Database),
							2, -1);

				} else if (this.schedulingParameters
						.containsKey(SyncSchedulingKey.SYNC_SCHEDULING_MODE_WEEKLY)
						&& (Boolean) this.schedulingParameters
								.get(SyncSchedulingKey.SYNC_SCHEDULING_MODE_WEEKLY)) {

					if (debugLogging)
						Log.d(CoreConfig.serviceName,
								"SYNC SDK - enableScheduleSync: WEEKLY");

					// scheduling mode 3: weekly
					SyncCoreServices
							.setSyncSchedule(
									this.context,
									syncSchedule,
									SyncTools.getDbId(a_Database),
									3,
									(Integer) this.schedulingParameters
											.get(SyncSchedulingKey.SYNC_SCHEDULING_DAY_OF_WEEK));

				} else if (this.schedulingParameters
						.containsKey(SyncSchedulingKey.SYNC_SCHEDULING_MODE_MONTHLY)
						&& (Boolean) this.schedulingParameters
								.get(SyncSchedulingKey.SYNC_SCHEDULING_MODE_MONTHLY)) {

					if (debugLogging)
						Log.d(CoreConfig.serviceName,
								"SYNC SDK - enableScheduleSync: MONTHLY");

					// scheduling mode 4: monthly
					SyncCoreServices
							.setSyncSchedule(
									this.context,
									syncSchedule,
									SyncTools.getDbId(a_Database),
									4,
									(Integer) this.schedulingParameters
											.get(SyncSchedulingKey.SYNC_SCHEDULING_DAY_OF_MONTH));

				} else if (this.schedulingParameters
						.containsKey(SyncSchedulingKey.SYNC_SCHEDULING_REMINDER)) {

					// The reminder branch only needs the key to be present; a true value sends
					// type 1, false sends 0.
					int type = ((Boolean) this.schedulingParameters
							.get(SyncSchedulingKey.SYNC_SCHEDULING_REMINDER))
							.booleanValue() ? 1 : 0;

					if (debugLogging)
						Log.d(CoreConfig.serviceName,
								"SYNC SDK - enableScheduleSync: REMINDER, type="
										+ type);

					// scheduling mode 1: reminder
					SyncCoreServices
							.setSyncSchedule(
									this.context,
									syncSchedule,
									SyncTools.getDbId(a_Database),
									1,
									type);
				}
			}
			// Each remaining key is applied separately, and each one requires the service to be
			// started; CALENDAR_ID must be a Long and CALENDAR_ACCOUNT an Integer.
			if (a_Parameters.containsKey(SyncDatabaseConfigKey.ENABLE_AUTO_SYNC)) {

				boolean autoSync = (Boolean) a_Parameters
						.get(SyncDatabaseConfigKey.ENABLE_AUTO_SYNC);

				if (debugLogging)
					Log.d(CoreConfig.serviceName,
							"SYNC SDK - enableAutoSync a_Database" + a_Database);

				if (!this.serviceObservers.started) {
					throw new SyncException(SyncException.SERVICE_UNAVAILABLE);
				}

				SyncCoreServices.enableAutoSync(this.context,
						autoSync, SyncTools.getDbId(a_Database));
			}
			if (a_Parameters.containsKey(SyncDatabaseConfigKey.CALENDAR_ID)) {

				long calendarId = (Long) a_Parameters
						.get(SyncDatabaseConfigKey.CALENDAR_ID);

				if (debugLogging)
					Log.d(CoreConfig.serviceName,
							"SYNC SDK - setCalendarId a_CalendarId" + calendarId);

				if (!this.serviceObservers.started) {
					throw new SyncException(SyncException.SERVICE_UNAVAILABLE);
				}

				SyncCoreServices
						.setCalendarId(this.context, calendarId);
			}
			if (a_Parameters.containsKey(SyncDatabaseConfigKey.CALENDAR_ACCOUNT)) {

				int accountColumnId = ((Integer) a_Parameters
						.get(SyncDatabaseConfigKey.CALENDAR_ACCOUNT))
						.intValue();

				if (debugLogging)
					Log.d(CoreConfig.serviceName,
							"SYNC SDK - setCalendarAccount = " + accountColumnId);

				if (!this.serviceObservers.started) {
					throw new SyncException(SyncException.SERVICE_UNAVAILABLE);
				}

				SyncCoreServices.setCalendarAccount(this.context,
						accountColumnId);
			}
		}

		// A null parameter map is stored too, and the key alone is enough for startSync to include
		// the database; the caller's map object is stored, not a copy.
		this.databaseConfigurations.put(a_Database, a_Parameters);

		// The whole configuration map is pushed on each change, so the service always receives the
		// full set of registered databases.
		SyncCoreServices.setSyncDatabaseConfigurationParameters(this.context,
				this.databaseConfigurations);
	}

	@Override
	public void unregisterDatabase(SyncDatabase a_Database)
			throws SyncException {
		
		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - unregisterDatabase a_Database" + a_Database);
		if (a_Database == null) {
			Log.e(CoreConfig.serviceName,
					"SYNC SDK - unregisterDatabase invalid parameter");
			throw new SyncException(SyncException.INVALID_DATABASE);
		} else {
			// The database's stored profiles are removed along with its configuration; unlike
			// registration, this needs no started service.
			this.databaseConfigurations.remove(a_Database);
			this.databaseProfiles.remove(a_Database);

			SyncCoreServices.setSyncDatabaseConfigurationParameters(
					this.context, this.databaseConfigurations);
		}
	}

	@Override
	public Map<SyncDatabaseConfigKey, Object> getDataBaseConfiguration(
			SyncDatabase a_Database) throws SyncException {

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - getDataBaseConfiguration a_Database " + a_Database);

		if (a_Database == null) {
			Log.e(CoreConfig.serviceName,
					"SYNC SDK - getDataBaseConfiguration invalid parameter: user did not specify any database");
			throw new SyncException(SyncException.INVALID_DATABASE);
		}

		// An unknown database gets a new empty map that is not stored, so changing it has no
		// effect on registration.
		Map<SyncDatabaseConfigKey, Object> parameters = this.databaseConfigurations
				.get(a_Database);
		if (parameters == null)
			parameters = new HashMap<SyncDatabaseConfigKey, Object>();
		return parameters;

	}

	@Override
	public void setSyncProfile(SyncProfile a_SyncProfile,
			SyncDatabase a_Database, SyncMode a_SyncMode)
			throws SyncException {

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - setSyncProfile " + " a_Database:" + a_Database
							+ " a_SyncProfile:" + a_SyncProfile + " a_SyncMode:"
							+ a_SyncMode);

		// Profiles are kept only locally and take effect at the next startSync; a database never
		// registered can still hold profiles here.
		Map<SyncProfile, SyncMode> map = this.databaseProfiles
				.get(a_Database);
		if (map == null)
			map = new HashMap<SyncProfile, SyncMode>();

		if (map != null) {
			map.put(a_SyncProfile, a_SyncMode);
			this.databaseProfiles.put(a_Database, map);
		}
	}

	@Override
	public void setAuthentication(String a_UserName, String a_Password)
			throws SyncException {

		// The password is never written to the log; only whether it was empty decides which
		// message is logged.
		if (TextUtils.isEmpty(a_Password)) {

			if (CoreConfig.DEBUG)
				Log.d(CoreConfig.serviceName,
						"SYNC SDK - setAuthentication a_UserName " + a_UserName);

		} else {
			if (CoreConfig.DEBUG)
				Log.d(CoreConfig.serviceName,
						"SYNC SDK - setAuthentication a_UserName "
								+ a_UserName + " a_Password " + "XXXXX");
		}

		// The user name is required, but an empty password is passed on as given;
		// authenticationSet only suppresses the warning in synchronizeDatabases.
		if (TextUtils.isEmpty(a_UserName))
			throw new SyncException(SyncException.INVALID_PARAMETER);

		if (!this.serviceObservers.started) {
			throw new SyncException(SyncException.SERVICE_UNAVAILABLE);
		}

		SyncCoreServices.syncLogin(this.context, a_UserName, a_Password);

		this.authenticationSet = true;
	}

	@Override
	public void resetSyncData() throws SyncException {

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, "SYNC SDK - resetSyncData ");

		// Cookies and headers are cleared only when both maps exist, and before the service check,
		// so a call that then throws SERVICE_UNAVAILABLE has already emptied them.
		if (this.httpCookies != null && this.httpHeaders != null) {
			this.httpCookies.clear();
			this.httpHeaders.clear();
		}

		if (!this.serviceObservers.started) {
			throw new SyncException(SyncException.SERVICE_UNAVAILABLE);
		}

		// Sync info is reset before logout, and both go to the service only when it is started.
		SyncCoreServices.resetSyncInfo(this.context);

		SyncCoreServices.syncLogout(this.context);
	}

	@Override
	public void resetSyncAuthentication() throws SyncException {

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - resetSyncAuthentication ");

		if (!this.serviceObservers.started) {
			throw new SyncException(SyncException.SERVICE_UNAVAILABLE);
		}

		SyncCoreServices.syncLogout(this.context);
	}

	@Override
	public void forceSlowSync(SyncDatabase[] a_Databases) throws SyncException {

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, "SYNC SDK - forceSlowSync, dbs="
					+ Arrays.toString(a_Databases));

		// A null array throws INVALID_PARAMETER and an empty one NOT_DECLARED_DATABASE; the
		// databases need not be registered, each is mapped to its id through SyncTools.
		if (a_Databases == null)
			throw new SyncException(SyncException.INVALID_PARAMETER);
		if (a_Databases.length == 0)
			throw new SyncException(SyncException.NOT_DECLARED_DATABASE);

		if (a_Databases != null && a_Databases.length > 0) {

			int[] databaseIds = new int[a_Databases.length];

			for (int index = 0; index < a_Databases.length; index++)
				databaseIds[index] = SyncTools.getDbId(a_Databases[index]);

			if (debugLogging)
				Log.d(CoreConfig.serviceName,
						"SYNC SDK - forceSlowSync - SyncDatabase = "
								+ Arrays.toString(a_Databases)
								+ "- Databases = "
								+ Arrays.toString(databaseIds));

			SyncCoreServices.forceSlowSync(this.context, databaseIds);
		}
	}

	@Override
	public void forceSlowSync() throws SyncException {

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, "SYNC SDK - forceSlowSync");

		// This form passes null instead of an id array and needs no started service.
		SyncCoreServices.forceSlowSync(this.context, null);
	}

	@Override
	public void setHttpHeaders(Map<String, String> a_HttpHeaders) {

		if (debugLogging)
			Log.d(CoreConfig.serviceName, "SYNC SDK - setHttpHeaders ");

		// Three cases: a null or empty argument clears the headers; with no or empty existing
		// headers the argument is copied; otherwise entries are merged. Example: existing {A:1}
		// with {A:2,B:3} gives {A:2,B:3}; then {C:4} gives {A:2,B:3,C:4}.
		if (a_HttpHeaders == null || a_HttpHeaders.isEmpty()) {
			if (this.httpHeaders != null)
				this.httpHeaders.clear();
		}
		else if (this.httpHeaders == null || this.httpHeaders.isEmpty()) {
			this.httpHeaders = new HashMap<String, String>(a_HttpHeaders);
		}

		else {
			String[] keys = new String[a_HttpHeaders.size()];
			a_HttpHeaders.keySet().toArray(keys);
			for (int i = 0; i < a_HttpHeaders.size(); i++)
				this.httpHeaders.put(keys[i], a_HttpHeaders.get(keys[i]));
		}
		// The resulting map, which may still be null when never set, is sent to the service on
		// every call.
		SyncCoreServices.setHttpHeaders(this.context, this.httpHeaders);
	}

	@Override
	public void resetHttpHeaders() {

		if (debugLogging)
			Log.d(CoreConfig.serviceName, "SYNC SDK - resetHttpHeaders ");

		if (this.httpHeaders != null)
			this.httpHeaders.clear();

		SyncCoreServices.setHttpHeaders(this.context, this.httpHeaders);
	}

	@Override
	public void setHttpCookies(Map<String, String> a_HttpCookies) {

		if (debugLogging)
			Log.d(CoreConfig.serviceName, "SYNC SDK - setHttpCookies ");

		// Cookies follow the same clear, copy or merge rules as headers.
		if (a_HttpCookies == null || a_HttpCookies.isEmpty()) {
			if (this.httpCookies != null)
				this.httpCookies.clear();
		}
		else if (this.httpCookies == null || this.httpCookies.isEmpty()) {
			this.httpCookies = new HashMap<String, String>(a_HttpCookies);
		}

		else {
			String[] keys = new String[a_HttpCookies.size()];
			a_HttpCookies.keySet().toArray(keys);
			for (int i = 0; i < a_HttpCookies.size(); i++)
				this.httpCookies.put(keys[i], a_HttpCookies.get(keys[i]));
		}
		SyncCoreServices.setHttpCookies(this.context, this.httpCookies);
	}

	@Override
	public void resetHttpCookies() {

		if (debugLogging)
			Log.d(CoreConfig.serviceName, "SYNC SDK - resetHttpCookies ");

		if (this.httpCookies != null)
			this.httpCookies.clear();

		// Reset clears the local map but keeps the object, and the empty map is pushed to the
		// service.
		SyncCoreServices.setHttpCookies(this.context, this.httpCookies);
	}

	@Override
	public String getSDKVersion() {
		
		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, "SYNC SDK - getSDKVersion ");

		return SDKVersionTools.getSDKVersionNumber();
	}

	/**
	 * This older form always starts a manual sync.
	 */
	@Override
	@Deprecated
	public void startSync(SyncProfile a_SyncProfile,
			SyncDatabase[] a_Databases) throws SyncException {

		this.startSync(a_SyncProfile, a_Databases, SyncType.SYNC_TYPE_MODE_MANUAL);
	}
	
	@Override
	public void startSync(SyncProfile a_SyncProfile,
			SyncDatabase[] a_Databases,
			SyncType a_SyncType) throws SyncException {
		if (debugLogging)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - startSync SyncProfile:" + a_SyncProfile);
		// A null database array means every registered database for the chosen profile.
		switch (a_SyncProfile) {
			case BACKUP :
				if (a_Databases != null)
					synchronizeDatabases(a_Databases, SyncProfile.BACKUP, a_SyncType);
				else
					syncAllDatabases(SyncProfile.BACKUP, a_SyncType);
				break;
			case RESTORE :
				if (a_Databases != null)
					synchronizeDatabases(a_Databases, SyncProfile.RESTORE, a_SyncType);
				else
					syncAllDatabases(SyncProfile.RESTORE, a_SyncType);
				break;
			case SYNC :
				if (a_Databases != null)
					synchronizeDatabases(a_Databases, SyncProfile.SYNC, a_SyncType);
				else
					syncAllDatabases(SyncProfile.SYNC, a_SyncType);
				break;
		}
	}

	/**
	 * Copies the registered database keys into an array in the map's iteration order and hands it
	 * to synchronizeDatabases; with no registered database it throws SYNC_CANNOT_START.
	 */
	private void syncAllDatabases(SyncProfile a_SyncProfile,SyncType a_SyncType) throws SyncException {
		if (debugLogging)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - syncAllDatabases");
		if (this.databaseConfigurations == null
				|| this.databaseConfigurations.isEmpty()) {
			Log.e(CoreConfig.serviceName,
					"SYNC SDK -  syncAllDatabases - The sync cannot start. No database can be synchronized.");
			throw new SyncException(SyncException.SYNC_CANNOT_START);
		}
		Set<SyncDatabase> set = this.databaseConfigurations.keySet();
		Iterator<SyncDatabase> itr = set.iterator();
		SyncDatabase[] databases = new SyncDatabase[set.size()];
		int i = 0;
		while (itr.hasNext()) {
			databases[i] = itr.next();
			i++;
		}
		synchronizeDatabases(databases, a_SyncProfile,a_SyncType);
	}

	/**
	 * Builds one start command for the registered subset of the given databases, with per-database
	 * modes from databaseProfiles and flags from syncParameters, and sends it to the service.
	 */
	private void synchronizeDatabases(SyncDatabase[] a_Databases,SyncProfile a_SyncProfile,SyncType a_SyncType)
			throws SyncException {

		if (!this.authenticationSet)
			Log.w(CoreConfig.serviceName,
					"SYNC SDK - synchronize The user login/password has not been set");

		boolean syncWhileRoaming = false;
		boolean stopIfNoChange = false;
		boolean enqueue = false;
		
		// Roaming, stop-if-no-change and enqueue default to false and are overridden only by
		// non-null values, which must be Booleans.
		if (this.syncParameters != null && !this.syncParameters.isEmpty()) {
			if ((Boolean) this.syncParameters
					.get(SyncConfigKey.SYNC_WHILE_ROAMING) != null)
				syncWhileRoaming = (Boolean) this.syncParameters
						.get(SyncConfigKey.SYNC_WHILE_ROAMING);
			if ((Boolean) this.syncParameters
					.get(SyncConfigKey.STOP_IF_NO_CHANGE) != null)
				stopIfNoChange = (Boolean) this.syncParameters
						.get(SyncConfigKey.STOP_IF_NO_CHANGE);
			if ((Boolean) this.syncParameters.get(SyncConfigKey.ENQUEUE_SYNC) != null)
				enqueue = (Boolean) this.syncParameters
						.get(SyncConfigKey.ENQUEUE_SYNC);
		}

		if (debugLogging) {
			Log.d(CoreConfig.serviceName, "SYNC SDK - synchronize" +
					" - SyncProfile =" + a_SyncProfile +
					" Confirm Roaming=" + syncWhileRoaming +
					" Confirm Enqueue=" + enqueue);
		}
		int count = 0;
		ArrayList<SyncDatabase> filteredDatabases = null;
		// Unregistered databases are logged and skipped. Example: given A and B with only A
		// registered, one id is sent; if none remain, SYNC_CANNOT_START is thrown before anything
		// is sent.
		for (SyncDatabase databaseId : a_Databases) {
			if (this.databaseConfigurations.containsKey(databaseId)) {
				count++;
				if (filteredDatabases == null)
					filteredDatabases = new ArrayList<SyncDatabase>(
							this.databaseConfigurations.size());

				filteredDatabases.add(databaseId);
			} else {
				Log.e(CoreConfig.serviceName,
						"SYNC SDK - The following database cannot be synchronized. It was not previously registered : " + databaseId);
			}

		}

		int[] databases = null;
		if (count > 0) {
			databases = new int[count];
		}

		if (databases == null) {
			Log.e(CoreConfig.serviceName,
					"SYNC SDK - synchronize - The sync cannot start. No database can be synchronized.");
			throw new SyncException(SyncException.SYNC_CANNOT_START);
		}

		int[] syncModes = new int[databases.length];

		for (int index = 0; index < databases.length; index++) {
			int dbId = SyncTools.getDbId(filteredDatabases.get(index));

			if (debugLogging)
				Log.d(CoreConfig.serviceName,
						"SYNC SDK - synchronize - database ID =" + dbId);

			Map<SyncProfile, SyncMode> map = this.databaseProfiles
					.get(filteredDatabases.get(index));

			// A database without a mode for the requested profile keeps 0 in syncModes;
			// hasSyncModes then requires all entries to be 0 or all non-zero.
			if (map != null && !map.isEmpty()) {
				if (a_SyncProfile == SyncProfile.BACKUP
						&& map.get(SyncProfile.BACKUP) != null) {
					syncModes[index] = SyncTools.getSyncMode(map
							.get(SyncProfile.BACKUP));
				} else if (a_SyncProfile == SyncProfile.RESTORE
						&& map.get(SyncProfile.RESTORE) != null) {
					syncModes[index] = SyncTools.getSyncMode(map
							.get(SyncProfile.RESTORE));
				} else if (a_SyncProfile == SyncProfile.SYNC
						&& map.get(SyncProfile.SYNC) != null) {
					syncModes[index] = SyncTools.getSyncMode(map
							.get(SyncProfile.SYNC));
				}

			} else {
				if (debugLogging) {
					//a database ID has to be associated to its sync mode, but this is not a mandatory field,
					// the synchronization is configured by default in this case
					Log.d(CoreConfig.serviceName, "SYNC SDK - synchronize Map Null " );
				}
			}

			databases[index] = dbId;
		}

		SyncCommand command = SyncCoreServices.createStartSyncCommand();
		TSyncParam param = new TSyncParam(this.context);

		param.setSyncCmd(1);
		param.setDbIds(databases);

		// Modes are attached only when every database has one; when none has, the command carries
		// no modes and the service default applies.
		boolean hasSyncMode = hasSyncModes(syncModes);
		if (hasSyncMode)
			param.setSyncModes(syncModes);

		switch (a_SyncProfile) {
			case BACKUP :
				param.setSyncMainType("backup");
				break;
			case RESTORE :
				param.setSyncMainType("restore");
				break;
			case SYNC :
				param.setSyncMainType("sync");
				break;
		}

		param.setSyncType(SyncTools.getSyncType(a_SyncType));
		param.setRoaming(syncWhileRoaming);
		param.setStopIfNoChange(stopIfNoChange);
		param.setEnqueue(enqueue);
		// Every type except manual is marked external, and a client-alert sync also asks the
		// service to restart the sync when it ends.
		param.setExternal(true);
		
		if(a_SyncType == SyncType.SYNC_TYPE_MODE_MANUAL)
			param.setExternal(false);
		
		if(a_SyncType == SyncType.SYNC_TYPE_MODE_CLIENT_ALERT)
			param.setRestartSyncAtEnd(true);

		// The whole parameter object travels as the "SYNC_PARAM" extra of the command's intent.
		command.getIntent().putExtra("SYNC_PARAM", param);

		if (CoreConfig.DEBUG) {
			String msg = "synchronize Databases=";
			for (int index = 0; index < syncModes.length; index++) {
				msg += ", "
						+ filteredDatabases.get(index) + " syncModes="
						+ syncModes[index];
			}
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - " + msg + " synchronize"
							+ " - Roaming= " + syncWhileRoaming
							+ " Stop if not Change= " + stopIfNoChange
							+ " Enqueue= " + enqueue);
		}
		SyncCoreServices.sendCommand(this.context, command);
	}

	@Override
	public boolean isSyncing() {

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, "SYNC SDK - isSyncing " + this.syncing);

		return this.syncing;
	}

	@Override
	public void stopSync(boolean a_ForceCloseConnection) throws SyncException {

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - stopSync a_ForceCloseConnection "
							+ a_ForceCloseConnection);

		// Forwarded without a started check; the syncing flag changes only when the service's end
		// event arrives.
		SyncCoreServices.stopSync(this.context, a_ForceCloseConnection);
	}

	@Override
	public boolean resumeLastSync() throws SyncException {

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, "SYNC SDK - resumeLastSync  ");

		// History is read from the provider; only a suspended last sync is resumed, and the return
		// value tells whether a resume was requested.
		boolean isSuspended = false;
		SyncHistoryList history = getHistory();
		if (history != null)
			isSuspended = history.isLastSyncSuspended();
		if (isSuspended) {
			SyncCoreServices.resumeLastSync(this.context);
		} else {
			if (CoreConfig.DEBUG)
				Log.d(CoreConfig.serviceName,
						"SYNC SDK - resumeLastSync last sync was not suspended");
		}

		return isSuspended;
	}

	@Override
	public SyncHistoryList getHistory() {
		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, "SYNC SDK - getHistory  ");

		// A new SyncHistoryTools is loaded on each call, using the account parser from initialize,
		// so results reflect the provider's current rows.
		SyncHistoryTools syncHistoryTools = new SyncHistoryTools();
		syncHistoryTools.load(this.context,this.contactAccountParserConfig);

		return syncHistoryTools.getHistoryList();
	}

	@Override
	public void resetHistory() {

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, "SYNC SDK - resetHistory  ");

		ContentResolver contentResolver = this.context.getContentResolver();
		// A null selection deletes every row, so all three history tables are emptied; the service
		// is not involved.
		contentResolver.delete(Sync.History.CONTENT_URI, null, null);
		contentResolver.delete(Sync.DatabaseHistory.CONTENT_URI, null, null);
		contentResolver.delete(Sync.SyncLastOperation.CONTENT_URI, null, null);
	}

	@Override
	public void enableLogs(boolean a_bEnable) {

		DefaultApiLauncher.enableLogs(this.context, a_bEnable);

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, "SYNC SDK - enableLogs  ");
	}

	@Override
	public void registerSyncObserver(SyncObserver a_SyncObserver)
			throws SyncException {

		// Null observers are rejected; unregistering throws NO_REGISTERED_OBSERVER when the list
		// is empty.
		if (a_SyncObserver == null)
			throw new SyncException(SyncException.INVALID_PARAMETER);

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - registerSyncObserver: "
							+ a_SyncObserver.getClass().getName());

		this.observerList.addObserver(a_SyncObserver);
	}

	@Override
	public void registerServiceObserver(ServiceObserver a_ServiceObserver)
			throws SyncException {

		if (a_ServiceObserver == null)
			throw new SyncException(SyncException.INVALID_PARAMETER);

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - registerServiceObserver: "
							+ a_ServiceObserver.getClass().getName());

		this.serviceObservers.addServiceObserver(a_ServiceObserver);
	}

	@Override
	public void unregisterSyncObserver(SyncObserver a_SyncObserver)
			throws SyncException {

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - unregisterSyncObserver");

		if (a_SyncObserver == null)
			throw new SyncException(SyncException.INVALID_PARAMETER);

		if (this.observerList.isEmpty())
			throw new SyncException(SyncException.NO_REGISTERED_OBSERVER);

		this.observerList.removeObserver(a_SyncObserver);
	}

	@Override
	public void unregisterServiceObserver(ServiceObserver a_ServiceObserver)
			throws SyncException {
		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - unregisterServiceObserver");

		if (a_ServiceObserver == null)
			throw new SyncException(SyncException.INVALID_PARAMETER);

		this.serviceObservers.removeServiceObserver(a_ServiceObserver);
	}

	@Override
	public void onServiceStarted() {

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, "SYNC SDK - onServiceStarted");

		// The service's code-1 answer fills local state and completes setup, so calls gated on
		// started fail until that result arrives.
		BAbstractSyncLauncherImpl$MyResultReceiver receiver = new BAbstractSyncLauncherImpl$MyResultReceiver(this, this.handler);

		SyncCoreServices.getSyncParameters(this.context, receiver);
	}

	private void notifySyncState(SyncState a_SyncState,
			Map<SyncStateKey, Object> a_Parameters) {

		if (debugLogging)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - notifySyncState");

		this.observerList.notifyObservers(a_SyncState, a_Parameters);
	}

	/**
	 * Logging helper; unknown ids yield an empty string so log lines stay readable.
	 */
	private static String describeDbId(int a_DbId) {

		SyncDatabase sd = SyncTools.getDatabase(a_DbId);

		return sd != null ? " dbId: " + sd : "";
	}

	@Override
	public final void onApiEvent(Intent intent) {
		if (debugLogging)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - SyncReceiver - onReceiveEvent intent "
							+ intent.getAction());

		// Events come in two forms: a verb string for service-level notices, or a parcelled
		// TSyncEvent for sync progress; the verb is checked first.
		String verb = intent.getStringExtra("sync_verb");

		if (!TextUtils.isEmpty(verb)) {
			if (verb.equalsIgnoreCase("service.sync.SyncManager.synccannotstart")) {

				this.syncing = false;

				Map<SyncStateKey, Object> parameters = new HashMap<SyncStateKey, Object>();

				// A missing return code reads as -1 before it is mapped; observers get START_SYNC
				// carrying the error.
				int syncRetCode = intent.getIntExtra("syncretcode",
						-1);
				SyncRetCode operationState = SyncTools
						.getSyncRetCode(syncRetCode);

				parameters.put(SyncStateKey.ERROR_CODE, operationState);

				if (CoreConfig.DEBUG)
					Log.d(CoreConfig.serviceName,
							"SYNC SDK - Sync onReceiveEvent SYNC_CANNOT_START syncRetCode: "
									+ operationState);

				notifySyncState(SyncState.START_SYNC, parameters);

			} else if (verb.equalsIgnoreCase("service.sync.SyncManager.syncstarted")) {

				// A started notice only sets the flag; observers hear of the start through the
				// event path.
				this.syncing = true;

			} else if (verb.equalsIgnoreCase("service.sync.SyncManager.syncenqueued")) {
				if (CoreConfig.DEBUG)
					Log.d(CoreConfig.serviceName,
							"SYNC SDK - Sync onReceiveEvent SYNC_ENQUEUED ");

				Map<SyncStateKey, Object> parameters = new HashMap<SyncStateKey, Object>();

				parameters.put(SyncStateKey.ERROR_CODE, SyncRetCode.ENQUEUED);

				notifySyncState(SyncState.START_SYNC, parameters);

			} else if (verb.equalsIgnoreCase("service.sync.SyncManager.synccleanservice")) {
				if (CoreConfig.DEBUG)
					Log.d(CoreConfig.serviceName,
							"SYNC SDK - Sync onReceiveEvent SYNC_CLEAN_SERVICE ");
				// The clean notice empties accounts, parameters, configurations, profiles, cookies
				// and headers, while scheduling parameters, declared ids and the "set by app"
				// flags are left as they are.
				if (this.contactSyncAccounts != null)
					this.contactSyncAccounts.clear();
				if (this.syncParameters != null)
					this.syncParameters.clear();
				if (this.databaseConfigurations != null)
					this.databaseConfigurations.clear();
				if (this.databaseProfiles != null)
					this.databaseProfiles.clear();

				if (this.httpCookies != null)
					this.httpCookies.clear();
				if (this.httpHeaders != null)
					this.httpHeaders.clear();
			}

		} else {
			TSyncEvent event = (TSyncEvent) intent
					.getParcelableExtra("sync_event");

			if (event != null) {
				if (debugLogging)
					Log.d(CoreConfig.serviceName,
							"SYNC SDK - onSyncEventReceived syncState:"
									+ event._syncState);

				Map<SyncStateKey, Object> parameters = new HashMap<SyncStateKey, Object>();

				int syncState = event._syncState;

				// Each case sets syncing and fills the parameters for that state; a state code
				// without a case is still reported with an empty map when SyncTools maps it.
				switch (syncState) {
					case 16 : // START_SYNC

						this.syncing = true;

						// An error code of -1 means no error, so ERROR_CODE is only added for
						// other values.
						if (event._errorCode != -1) {
							SyncRetCode operationError = SyncTools
									.getSyncRetCode(event._errorCode);
							parameters.put(SyncStateKey.ERROR_CODE,
									operationError);
							if (CoreConfig.DEBUG)
								Log.d(CoreConfig.serviceName,
										"SYNC SDK - Sync Event START_SYNC _errorCode: "
												+ operationError);
						} else {
							if (CoreConfig.DEBUG)
								Log.d(CoreConfig.serviceName,
										"SYNC SDK - Sync Event START_SYNC");
						}

						parameters.put(SyncStateKey.SYNC_TYPE,
								SyncTools.getSyncType(event._syncType));

						break;
					case 4 : // sending items

						this.syncing = true;

						if (debugLogging)
							Log.d(CoreConfig.serviceName,
									"SYNC SDK - Sync Event SENDING_ITEMS ITEM_DISPLAY_NAME: "
											+ event._itemName
											+ " ,ITEM_POSITION: "
											+ event._param3
											+ " ,ITEM_CURRENT_SIZE: "
											+ event._param1
											+ " ,ITEM_SIZE: "
											+ event._param2
											+ describeDbId(event._dbId));

						parameters.put(SyncStateKey.SYNC_DATABASE,
								SyncTools.getDatabase(event._dbId));
						parameters.put(SyncStateKey.ITEM_DISPLAY_NAME,
								event._itemName);
						parameters.put(SyncStateKey.ITEM_POSITION,
								event._param3);
						parameters.put(SyncStateKey.ITEM_CURRENT_SIZE,
								event._param1);
						parameters.put(SyncStateKey.ITEM_SIZE,
								event._param2);
						// For item events the count comes from _param4, while the change-count
						// events below take it from _param1.
						parameters.put(SyncStateKey.ITEMS_COUNT,
								event._param4);
						parameters.put(SyncStateKey.SYNC_TYPE,
								SyncTools.getSyncType(event._syncType));
						break;
					case 5 : // receiving items

						this.syncing = true;

						if (debugLogging)
							Log.d(CoreConfig.serviceName,
									"SYNC SDK - Sync Event SENDING_ITEMS RECEIVING_ITEMS: "
											+ event._itemName
											+ " ,ITEM_POSITION: "
											+ event._param3
											+ " ,ITEM_CURRENT_SIZE: "
											+ event._param1
											+ " ,ITEM_SIZE: "
											+ event._param2
											+ describeDbId(event._dbId));

						parameters.put(SyncStateKey.SYNC_DATABASE,
								SyncTools.getDatabase(event._dbId));
						parameters.put(SyncStateKey.ITEM_DISPLAY_NAME,
								event._itemName);
						parameters.put(SyncStateKey.ITEM_POSITION,
								event._param3);
						parameters.put(SyncStateKey.ITEM_CURRENT_SIZE,
								event._param1);
						parameters.put(SyncStateKey.ITEM_SIZE,
								event._param2);
						parameters.put(SyncStateKey.ITEMS_COUNT,
								event._param4);
						parameters.put(SyncStateKey.SYNC_TYPE,
								SyncTools.getSyncType(event._syncType));

						break;
					case 0 :
					case 1 :
					case 2 :

						// These states only set syncing and report the sync type.
						this.syncing = true;

						parameters.put(SyncStateKey.SYNC_TYPE,
								SyncTools.getSyncType(event._syncType));

						break;
					case 12 : // sending number of changes

						this.syncing = true;

						if (CoreConfig.DEBUG)
							Log.d(CoreConfig.serviceName,
									"SYNC SDK - Sync Event SENDING_NUMBER_OF_CHANGES ITEMS_COUNT: "
											+ event._param1
											+ describeDbId(event._dbId));

						parameters.put(SyncStateKey.ITEMS_COUNT,
								event._param1);
						parameters.put(SyncStateKey.ITEM_SIZE,
								event._param2);

						parameters.put(SyncStateKey.SYNC_DATABASE,
								SyncTools.getDatabase(event._dbId));
						parameters.put(SyncStateKey.SYNC_TYPE,
								SyncTools.getSyncType(event._syncType));

						break;
					case 13 : // receiving number of changes

						this.syncing = true;

						if (CoreConfig.DEBUG)
							Log.d(CoreConfig.serviceName,
									"SYNC SDK - Sync Event RECEIVING_NUMBER_OF_CHANGES ITEMS_COUNT: "
											+ event._param1
											+ describeDbId(event._dbId));

						parameters.put(SyncStateKey.ITEMS_COUNT,
								event._param1);
						parameters.put(SyncStateKey.ITEM_SIZE,
								event._param2);

						parameters.put(SyncStateKey.SYNC_DATABASE,
								SyncTools.getDatabase(event._dbId));
						parameters.put(SyncStateKey.SYNC_TYPE,
								SyncTools.getSyncType(event._syncType));

						break;
					case 7 :
					case 8 :
					case 17 : // end of sync

						// These three states end the sync, so syncing turns false; ERROR_CODE_HTTP
						// is added only with an error, and a _param4 of -1 just changes the log
						// text.
						this.syncing = false;

						if (event._errorCode != -1) {
							SyncRetCode operationError = SyncTools
									.getSyncRetCode(event._errorCode);
							parameters.put(SyncStateKey.ERROR_CODE,
									operationError);
							parameters
									.put(SyncStateKey.ERROR_CODE_HTTP,
											event._param4);
							if (event._param4 != -1L) {
								if (CoreConfig.DEBUG)
									Log.d(CoreConfig.serviceName,
											"SYNC SDK - Sync Event END_SYNC ERROR_CODE: "
													+ operationError
													+ " ,ERROR_CODE_HTTP:"
													+ event._param4
													+ describeDbId(event
															._dbId));
							} else {
								if (CoreConfig.DEBUG)
									Log.d(CoreConfig.serviceName,
											"SYNC SDK - Sync Event END_SYNC ERROR_CODE: "
													+ operationError
													+ describeDbId(event
															._dbId));
							}

						} else {
							if (CoreConfig.DEBUG)
								Log.d(CoreConfig.serviceName, "SYNC SDK - Sync Event END_SYNC "
										+ describeDbId(event._dbId));
						}

						parameters.put(SyncStateKey.ITEM_DISPLAY_NAME,
								event._itemName);
						parameters.put(SyncStateKey.ITEM_POSITION,
								event._param3);
						parameters.put(SyncStateKey.ITEM_CURRENT_SIZE,
								event._param1);
						parameters.put(SyncStateKey.ITEM_SIZE,
								event._param2);

						parameters.put(SyncStateKey.SYNC_TYPE,
								SyncTools.getSyncType(event._syncType));

						break;
					case 6 : // suspending

						// Suspending keeps syncing true and reports the state with no parameters.
						this.syncing = true;

						if (CoreConfig.DEBUG)
							Log.d(CoreConfig.serviceName,
									"SYNC SDK - Sync Event SUSPENDING "
											+ describeDbId(event
													._dbId));

						break;
					case 24 : // total number of items

						this.syncing = true;

						if (CoreConfig.DEBUG)
							Log.d(CoreConfig.serviceName,
									"SYNC SDK - Sync Event< TOTAL_NUMBER_OF_ITEMS RECEIVING_ITEMS: ITEM_SIZE:" +
											event._param2 +
											describeDbId(event._dbId));

						parameters.put(SyncStateKey.SYNC_DATABASE,
								SyncTools.getDatabase(event._dbId));
						parameters.put(SyncStateKey.ITEM_SIZE,
								event._param2);
						parameters.put(SyncStateKey.SYNC_TYPE,
								SyncTools.getSyncType(event._syncType));
						break;
					case 26 : // pending count

						// The pending-count case leaves syncing untouched, so asking for counts
						// does not mark a sync as running.
						if (CoreConfig.DEBUG)
							Log.d(CoreConfig.serviceName,
									"SYNC SDK - Sync Event< GET_PENDING_COUNT RECEIVING_ITEMS: ITEM_SIZE:" +
											event._param1 +
											describeDbId(event._dbId));

						parameters.put(SyncStateKey.SYNC_DATABASE,
								SyncTools.getDatabase(event._dbId));
						parameters.put(SyncStateKey.PENDING_COUNT,
								event._param1);
						break;
				}
				// States that SyncTools cannot map come back null and are not passed to observers.
				SyncState state = SyncTools.getSyncState(syncState);
				if (state != null)
					notifySyncState(state, parameters);
			}
		}
	}

	/**
	 * Returns true when every mode is non-zero, false when all are zero or the array is empty, and
	 * throws INVALID_PARAMETER on a mix. Example: {2,0} throws, {0,0} returns false, {2,3} returns
	 * true.
	 */
	private static boolean hasSyncModes(int[] syncModes) throws SyncException {

		if (debugLogging)
			Log.d(CoreConfig.serviceName, "SYNC SDK - hasSyncModes ");

		boolean hasSyncModes = false;
		boolean hasUnsetModes = false;

		for (int syncMode : syncModes) {

			if (syncMode != 0)
				hasSyncModes = true;
			else
				hasUnsetModes = true;
		}
		if (hasSyncModes && hasUnsetModes)
			throw new SyncException(SyncException.INVALID_PARAMETER);
		return hasSyncModes;
	}

	@Override
	public void setScheduling(Map<SyncSchedulingKey, Object> a_Parameters)
			throws SyncException {

		if (debugLogging)
			Log.d(CoreConfig.serviceName,
					"SYNC SDK - setScheduling");

		// Null or empty clears the local map only; scheduling values are never sent from here and
		// are used when registerDatabase enables scheduling.
		if (a_Parameters == null || (a_Parameters.isEmpty())) {
			if (this.schedulingParameters != null)
				this.schedulingParameters.clear();
		} else {
			if (a_Parameters.get(SyncSchedulingKey.SYNC_SCHEDULING_DAY_OF_MONTH) != null) {
				int value;
				try {
					value = ((Integer) a_Parameters
							.get(SyncSchedulingKey.SYNC_SCHEDULING_DAY_OF_MONTH))
							.intValue();
				} catch (ClassCastException e) {
					throw new SyncException(SyncException.INVALID_PARAMETER);
				}
				// DAY_OF_MONTH must be an Integer from 0 to 31 and DAY_OF_WEEK from 0 to 7, both
				// inclusive. Example: 32 or a String is rejected with INVALID_PARAMETER.
				if (value < 0 || value > 31)
					throw new SyncException(SyncException.INVALID_PARAMETER);
			}
			if (a_Parameters.get(SyncSchedulingKey.SYNC_SCHEDULING_DAY_OF_WEEK) != null) {
				int value;
				try {
					value = ((Integer) a_Parameters
							.get(SyncSchedulingKey.SYNC_SCHEDULING_DAY_OF_WEEK))
							.intValue();
				} catch (ClassCastException e) {
					throw new SyncException(SyncException.INVALID_PARAMETER);
				}
				if (value < 0 || value > 7)
					throw new SyncException(SyncException.INVALID_PARAMETER);
			}
			// A copy is stored, so later changes to the caller's map are not seen.
			this.schedulingParameters = new HashMap<SyncSchedulingKey, Object>(a_Parameters);
		}
	}

	@Override
	public Map<SyncSchedulingKey, Object> getScheduling() throws SyncException {

		if (debugLogging)
			Log.d(CoreConfig.serviceName, "SYNC SDK - getScheduling ");
		// Null until setScheduling or a code-1 result provides values; the live map is returned.
		if (this.schedulingParameters == null) {

			throw new SyncException(SyncException.INVALID_SCHEDULE_PARAMETER);
		}
		return this.schedulingParameters;
	}

	@Override
	public void resetScheduling() throws SyncException {

		if (debugLogging)
			Log.d(CoreConfig.serviceName, "SYNC SDK - resetScheduling ");
		// Calls the same service method registerDatabase uses, with false and -1 for database and
		// last argument under mode 1; local scheduling parameters stay unchanged.
		SyncCoreServices.setSyncSchedule(this.context, false, -1,
				1, -1);
	}

	@Override
	public List<SyncAccount> getContactSyncAccounts() {

		if (debugLogging)
			Log.d(CoreConfig.serviceName, "SYNC SDK - getContactSyncAccounts ");

		// May be null before the first service result or after a result without accounts.
		return this.contactSyncAccounts;
	}

	@Override
	public void setContactSyncAccounts(
			ArrayList<SyncAccount> a_SyncAccountsParametersMap)
			throws SyncException {

		if (debugLogging)
			Log.d(CoreConfig.serviceName, "SYNC SDK - setContactSyncAccounts ");

		// Null and empty lists are both rejected with INVALID_PARAMETER.
		if (a_SyncAccountsParametersMap == null)
			throw new SyncException(SyncException.INVALID_PARAMETER);

		if (a_SyncAccountsParametersMap.isEmpty())
			throw new SyncException(SyncException.INVALID_PARAMETER);

		// The caller's list object is kept and the flag stops code-1 results from replacing it; a
		// code-3 answer replaces it with the service's list and clears the flag.
		this.contactSyncAccounts = a_SyncAccountsParametersMap;
		this.contactAccountsSet = true;

		BAbstractSyncLauncherImpl$MyResultReceiver receiver = new BAbstractSyncLauncherImpl$MyResultReceiver(this, this.handler);

		SyncCoreServices.setContactSyncAccountParameters(this.context,
				a_SyncAccountsParametersMap, receiver);
	}

	@Override
	public void setDeviceInformation(DeviceInfo a_DeviceInfo)
			throws SyncException {

		if (debugLogging)
			Log.d(CoreConfig.serviceName, "SYNC SDK - setDeviceInformation ");
		// Every field must be non-empty; any missing one throws INVALID_PARAMETER, and no started
		// service is required.
		if (a_DeviceInfo == null)
			throw new SyncException(SyncException.INVALID_PARAMETER);
		if (TextUtils.isEmpty(a_DeviceInfo.getFirmware()))
			throw new SyncException(SyncException.INVALID_PARAMETER);
		if (TextUtils.isEmpty(a_DeviceInfo.getSoftware()))
			throw new SyncException(SyncException.INVALID_PARAMETER);
		if (TextUtils.isEmpty(a_DeviceInfo.getManufacturer()))
			throw new SyncException(SyncException.INVALID_PARAMETER);
		if (TextUtils.isEmpty(a_DeviceInfo.getModel()))
			throw new SyncException(SyncException.INVALID_PARAMETER);
		if (TextUtils.isEmpty(a_DeviceInfo.getOem()))
			throw new SyncException(SyncException.INVALID_PARAMETER);

		SyncCoreServices.setSyncDeviceInfoParameters(this.context, a_DeviceInfo);

	}

	/**
	 * Requests the pending item count for the databases.
	 * 
	 * @param a_Databases
	 *            the list of all database Ids
	 * @exception SyncException
	 *                is thrown when an error occurs
	 */

	@Override
	public void getPendingCount(SyncDatabase[] a_Databases)
			throws SyncException {

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, "SYNC SDK - getPendingCount, dbs="
					+ Arrays.toString(a_Databases));

		// Same checks as forceSlowSync; counts are not returned here, and onApiEvent's
		// pending-count case is where PENDING_COUNT values reach observers.
		if (a_Databases == null)
			throw new SyncException(SyncException.INVALID_PARAMETER);
		if (a_Databases.length == 0)
			throw new SyncException(SyncException.NOT_DECLARED_DATABASE);

		if (a_Databases != null && a_Databases.length > 0) {

			int[] databaseIds = new int[a_Databases.length];

			for (int index = 0; index < a_Databases.length; index++)
				databaseIds[index] = SyncTools.getDbId(a_Databases[index]);

			if (debugLogging)
				Log.d(CoreConfig.serviceName,
						"SYNC SDK - getPendingCount - SyncDatabase = "
								+ Arrays.toString(a_Databases)
								+ "- Databases = "
								+ Arrays.toString(databaseIds));

			SyncCoreServices.getPendingCount(this.context, databaseIds);
		}
	}
}

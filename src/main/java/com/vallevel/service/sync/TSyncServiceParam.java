/*
 * Holds the sync service's configuration: each field starts with a default, and loadParameters
 * overrides it from a TServiceParameters key/value source. Most keys change their field only when
 * the value is non-empty, with booleans parsed by Boolean.parseBoolean and numbers by Integer or
 * Long parsing. The DeleteOnExport setting also reads a stored preference and the sync history,
 * using the Context and SharedPreferencesManager given to the constructor. It then writes its
 * outcome back to the preferences. Until loadParameters runs, every field holds only its
 * initializer.
 */
package com.vallevel.service.sync;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.sync.client.engine.engineclient.TDataBaseParameters;
import com.vallevel.sync.client.provider.Sync.History;
import com.vallevel.sync.client.provider.SyncProvider;
import com.vallevel.sync.client.provider.SyncProvider$TVoxSyncHistory;
import com.vallevel.tools.SharedPreferencesManager;

public class TSyncServiceParam {

	/**
	 * In milliseconds, so 60000 is one minute; it seeds both syncConnectionTimeout and
	 * socketTimeout.
	 */
	protected static int defaultConnectionTimeout = 60000;

	/**
	 * Three minutes in milliseconds (180000); it seeds syncConnectionTimeoutWifi.
	 */
	protected static int defaultConnectionTimeoutWifi = 3 * 60000;

	protected static long defaultMaxNbDailySync = 50;

	protected static int defaultJournalSize = 5;

	/**
	 * Turns the SyncRetryMinInterval value, which is given in minutes, into milliseconds.
	 */
	protected static long millisPerMinute = 60 * 1000;

	protected String syncServerUrl = "";

	protected boolean authMsisdn = false;

	protected boolean syncWhileRoaming = true;

	protected boolean syncOverWifi = false;

	public boolean enableAuthMD5 = false;

	protected long photoMaxSize = 0;

	protected long videoMaxSize = 0;

	protected long audioMaxSize = 0;

	protected long fileMaxSize = 0;

	protected boolean proxyManagementEnabled = true;

	protected int maxMsgSize = 10000;

	protected int maxMsgSizeWifi = 10000;
	
	protected int maxMsgSizeMultiMediaWifi = 100000;
	
	protected int retryDelay = 500;

	protected int syncConnectionRetries = 1;

	protected boolean httpCompress = false;

	public String productLanguage = "en";

	public boolean siteMinderAuthEnabled = false;

	protected int maxAuthAttempts = 6;

	/**
	 * Copied from the static default when the instance is built, so it stays 60000 unless a
	 * SyncConnectionTimeout value is supplied.
	 */
	public int syncConnectionTimeout = defaultConnectionTimeout;

	protected int syncConnectionTimeoutWifi = defaultConnectionTimeoutWifi;

	protected String transportParamsClassName = null;

	protected boolean refreshSyncDateEnable = false;

	protected int lastOperationsListSize = 0;

	// deleteOnExport is active ?
	protected boolean deleteOnExport = false;

	protected boolean forceSlowSyncRequired = false;

	protected long syncRetryMinInterval = 0;

	/**
	 * Starts at 50 through defaultMaxNbDailySync until a MaxNbDailySync value replaces it.
	 */
	protected long maxNbDailySync = TSyncServiceParam.defaultMaxNbDailySync;

	protected int journalSize = defaultJournalSize;

	public boolean whiteMark = false;

	public boolean jSessionIdValidityNull = false;

	protected boolean syncAccountTypeNative = false;

	protected long syncMinDelayInterval = 0;

	/**
	 * -1 is also the code SyncSharedPreferencesController stores for SYNC_TRANSFER_MODE_ALL. The
	 * TransferMode and TransferModeAuto keys replace these two values.
	 */
	protected int transferMode = -1;

	protected int transferModeAuto = -1;
	/**
	 * Directorio para escritura al disco de las imagenes
	 */
	protected String mediaStoreDirectory;

	protected boolean light;

	protected boolean stopSyncLowBattery;

	protected boolean simSwap;

	protected String authenticationHeaderKey;

	/**
	 * Read and rewritten only when DeleteOnExport is true, so it must be non-null in that case.
	 */
	private SharedPreferencesManager preferences = null;

	/**
	 * Used only for the history query when DeleteOnExport is true.
	 */
	private Context context = null;

	protected boolean cleanServiceAfterSimSwap;

	protected boolean wifiAuthByToken;

	protected boolean cookiesEnabled;
	// HTTP transport settings handed to the sync engine's transport parameters
	protected String transportType = null;
	/**
	 * loadParameters leaves these transport fields at their initializers.
	 */
	protected boolean keepAlive = true;
	protected int maxRetries = 1;
	protected int readBufferSize = 8192;
	protected String proxyHost = null;
	protected int proxyPort = -1;
	protected boolean useProxy = false;
	protected int socketTimeout = defaultConnectionTimeout;
	protected int httpClientType = 0;
	/** true lets the AccountController work on the native sync-adapter account. */
	protected boolean accountConfig = false;

	/**
	 * Only keeps the two references; nothing is read from the configuration here.
	 */
	public TSyncServiceParam(Context context, SharedPreferencesManager preferences) {
		super();
		this.context = context;
		this.preferences = preferences;
	}

	/**
	 * Keys are read one after another into fields. A non-numeric value for an integer or long key
	 * throws NumberFormatException out of this method, and every key read after it keeps its
	 * earlier value.
	 */
	protected final void loadParameters(TServiceParameters serviceParameters) {

		String syncAccountNativeValue = serviceParameters.get("SyncAccountTypeNative");
		if (!TextUtils.isEmpty(syncAccountNativeValue)) {
			syncAccountTypeNative = Boolean.parseBoolean(syncAccountNativeValue);
		}

		String whiteMarkValue = serviceParameters.get("WhiteMark");
		if (!TextUtils.isEmpty(whiteMarkValue)) {
			whiteMark = Boolean.parseBoolean(whiteMarkValue);
		}

		String jSessionIdValidityNullValue = serviceParameters.get("JSessionIdValidityNull");
		if (!TextUtils.isEmpty(jSessionIdValidityNullValue)) {
			jSessionIdValidityNull = Boolean.parseBoolean(jSessionIdValidityNullValue);
		}

		mediaStoreDirectory = serviceParameters.get("MediaStoreDirectory");
		// Empty and absent values both end up as null.
		if (mediaStoreDirectory != null && mediaStoreDirectory.length() == 0) mediaStoreDirectory = null;

		String productLanguage = serviceParameters.get("ProductLanguage");
		// Unlike most keys, an empty ProductLanguage is accepted and replaces "en"; only a null
		// value keeps the default.
		if (productLanguage != null)
			this.productLanguage = productLanguage;

		// Reset to true on every call and before the Light key is read further down. light
		// therefore ends up true unless a non-empty Light value says otherwise.
		this.light = true; // light version by default
		String siteMinderEnabled = serviceParameters.get("SiteMinderAuthEnabled");
		// Boolean.parseBoolean returns false for null or for any text other than "true" in any
		// case, so a missing key switches this off.
		this.siteMinderAuthEnabled = Boolean.parseBoolean(siteMinderEnabled);
		this.maxAuthAttempts = serviceParameters.getInt("MaxAuthAttempts", 6);

		// Assigned without the emptiness check used elsewhere, so whatever get returns replaces
		// the "" default.
		syncServerUrl = serviceParameters.get("SyncServerUrl");

		transportParamsClassName = serviceParameters.get("TransportParamsClassName");

		String stopSyncLowBatteryValue = serviceParameters.get("StopSyncLowBattery");
		if (!TextUtils.isEmpty(stopSyncLowBatteryValue)) {
			this.stopSyncLowBattery = Boolean.parseBoolean(stopSyncLowBatteryValue);
		}

		String simSwapValue = serviceParameters.get("SimSwap");
		if (!TextUtils.isEmpty(simSwapValue)) {
			this.simSwap = Boolean.parseBoolean(simSwapValue);
		}

		String refreshSyncDateEnableValue = serviceParameters.get("RefreshSyncDateEnable");
		if (!TextUtils.isEmpty(refreshSyncDateEnableValue)) {
			this.refreshSyncDateEnable = Boolean.parseBoolean(refreshSyncDateEnableValue);
		}

		String proxyManagementEnabledValue = serviceParameters.get("ProxyManagementEnabled");
		if (!TextUtils.isEmpty(proxyManagementEnabledValue)) {
			this.proxyManagementEnabled = Boolean.parseBoolean(proxyManagementEnabledValue);
		}

		String lightVersionValue = serviceParameters.get("Light");
		if (!TextUtils.isEmpty(lightVersionValue)) {
			this.light = Boolean.parseBoolean(lightVersionValue);
		}

		String syncRetryMinIntervalValue = serviceParameters.get("SyncRetryMinInterval");
		if (!TextUtils.isEmpty(syncRetryMinIntervalValue)) {
			// A value of "5" minutes becomes 5 × 60000 = 300000 ms.
			this.syncRetryMinInterval = Long.parseLong(syncRetryMinIntervalValue) * millisPerMinute;
		}

		String syncMinDelayIntervalValue = serviceParameters.get("SyncMinDelayInterval");
		if (!TextUtils.isEmpty(syncMinDelayIntervalValue)) {
			// Given in seconds, so "30" becomes 30000 ms.
			this.syncMinDelayInterval = Long.parseLong(syncMinDelayIntervalValue) * 1000;
		}

		String maxNbDailySyncValue = serviceParameters.get("MaxNbDailySync");
		if (!TextUtils.isEmpty(maxNbDailySyncValue)) {
			this.maxNbDailySync = Long.parseLong(maxNbDailySyncValue);
		}

		String syncConnectionTimeoutValue = serviceParameters.get("SyncConnectionTimeout");
		if (!TextUtils.isEmpty(syncConnectionTimeoutValue)) {
			this.syncConnectionTimeout = Integer.parseInt(syncConnectionTimeoutValue);
		}

		String syncConnectionTimeoutWifiValue = serviceParameters.get("SyncConnectionTimeoutWifi");
		if (!TextUtils.isEmpty(syncConnectionTimeoutWifiValue)) {
			this.syncConnectionTimeoutWifi = Integer.parseInt(syncConnectionTimeoutWifiValue);
		}

		String enableAuthMD5Value = serviceParameters.get("EnableAuthMD5");
		if (!TextUtils.isEmpty(enableAuthMD5Value)) {
			this.enableAuthMD5 = Boolean.parseBoolean(enableAuthMD5Value);
		}

		String maxMsgSizeValue = serviceParameters.get("MaxMsgSize");
		if (!TextUtils.isEmpty(maxMsgSizeValue)) {
			this.maxMsgSize = Integer.parseInt(maxMsgSizeValue);
		}
		String maxMsgSizeWifiValue = serviceParameters.get("MaxMsgSizeWifi");
		if (!TextUtils.isEmpty(maxMsgSizeWifiValue)) {
			this.maxMsgSizeWifi = Integer.parseInt(maxMsgSizeWifiValue);
		}

		String maxMsgMultiMediaSizeValue = serviceParameters.get("MaxMsgSizeMultiMediaWifi");
		if (!TextUtils.isEmpty(maxMsgMultiMediaSizeValue)) {
			this.maxMsgSizeMultiMediaWifi = Integer.parseInt(maxMsgMultiMediaSizeValue);
		}

		String syncConnectionRetriesValue = serviceParameters.get("SyncConnectionRetries");
		if (!TextUtils.isEmpty(syncConnectionRetriesValue)) {
			this.syncConnectionRetries = Integer.parseInt(syncConnectionRetriesValue);
		}

		String retryDelayValue = serviceParameters.get("RetryDelay");
		if (!TextUtils.isEmpty(retryDelayValue)) {
			this.retryDelay = Integer.parseInt(retryDelayValue);
		}

		String transferModeValue = serviceParameters.get("TransferMode");
		if (!TextUtils.isEmpty(transferModeValue)) {
			this.transferMode = Integer.parseInt(transferModeValue);
		}

		String transferModeAutoValue = serviceParameters.get("TransferModeAuto");
		if (!TextUtils.isEmpty(transferModeAutoValue)) {
			this.transferModeAuto = Integer.parseInt(transferModeAutoValue);
		}

		String cleanServiceAfterSimSwapValue = serviceParameters.get("CleanServiceAfterSimSwap");
		if (!TextUtils.isEmpty(cleanServiceAfterSimSwapValue)) {
			this.cleanServiceAfterSimSwap = Boolean.parseBoolean(cleanServiceAfterSimSwapValue);
		}

		String wifiAuthByTokenValue = serviceParameters.get("WifiAuthByToken");
		if (!TextUtils.isEmpty(wifiAuthByTokenValue)) {
			this.wifiAuthByToken = Boolean.parseBoolean(wifiAuthByTokenValue);
		}

		String cookiesEnabledValue = serviceParameters.get("CookiesEnabled");
		if (!TextUtils.isEmpty(cookiesEnabledValue)) {
			this.cookiesEnabled = Boolean.parseBoolean(cookiesEnabledValue);
		}

		String httpCompressValue = serviceParameters.get("HttpCompress");
		if (!TextUtils.isEmpty(httpCompressValue)) {
			this.httpCompress = Boolean.parseBoolean(httpCompressValue);
		}

		String syncWhileRoamingValue = serviceParameters.get("SyncWhileRoaming");
		if (!TextUtils.isEmpty(syncWhileRoamingValue)) {
			this.syncWhileRoaming = Boolean.parseBoolean(syncWhileRoamingValue);
		}

		String syncOverWifiValue = serviceParameters.get("SyncOverWifi");
		if (!TextUtils.isEmpty(syncOverWifiValue)) {
			this.syncOverWifi = Boolean.parseBoolean(syncOverWifiValue);
		}

		String authMsisdnValue = serviceParameters.get("AuthMsisdn");
		if (!TextUtils.isEmpty(authMsisdnValue)) {
			this.authMsisdn = Boolean.parseBoolean(authMsisdnValue);
		}

		String photoMaxSizeValue = serviceParameters.get("PhotoMaxSize");
		if (!TextUtils.isEmpty(photoMaxSizeValue)) {
			this.photoMaxSize = Long.parseLong(photoMaxSizeValue);
		}

		String videoMaxSizeValue = serviceParameters.get("VideoMaxSize");
		if (!TextUtils.isEmpty(videoMaxSizeValue)) {
			this.videoMaxSize = Long.parseLong(videoMaxSizeValue);
		}

		String audioMaxSizeValue = serviceParameters.get("AudioMaxSize");
		if (!TextUtils.isEmpty(audioMaxSizeValue)) {
			this.audioMaxSize = Long.parseLong(audioMaxSizeValue);
		}

		String fileMaxSizeValue = serviceParameters.get("FileMaxSize");
		if (!TextUtils.isEmpty(fileMaxSizeValue)) {
			this.fileMaxSize = Long.parseLong(fileMaxSizeValue);
		}

		String forceSlowSyncRequiredValue = serviceParameters.get("ForceSlowSyncRequired");
		if (!TextUtils.isEmpty(forceSlowSyncRequiredValue)) {
			this.forceSlowSyncRequired = Boolean.parseBoolean(forceSlowSyncRequiredValue);
		}

		// The block runs only when DeleteOnExport parses to true. Otherwise deleteOnExport keeps
		// its current value and the stored preference is left alone.
		String deleteOnExportValue = serviceParameters.get("DeleteOnExport");
		if (!TextUtils.isEmpty(deleteOnExportValue)) {
			if (Boolean.parseBoolean(deleteOnExportValue)) {
				// The stored preference defaults to true, so the history check runs on the first
				// load and again on each later load while the result stays true. Once false is
				// stored, later loads skip the check and keep false.
				this.deleteOnExport = preferences.getBoolean("prefdeleteOnExport", true);
				if (this.deleteOnExport) {
					// History rows come newest first. The first entry that includes database 2
					// decides, and deleteOnExport stays on only if that entry's result is 0x0 (no
					// error) or 0x2021 (partial sync).
					Cursor cursor = context.getContentResolver().query(History.CONTENT_URI, new String[] { "_id" }, null, null, "date DESC");
					// Stays false, and so switches deleteOnExport off, when the cursor is null,
					// the history is empty, or no entry includes database 2.
					boolean isDeleteOnExportValid = false;
					if (cursor != null) {
						// The labeled block lets one break leave both the for and the while loop
						// at the first history entry that includes database 2, whatever that
						// entry's status.
						searchJournalSync: {
							while (cursor.moveToNext()) {
								SyncProvider$TVoxSyncHistory syncHistoryInfo = SyncProvider.getSyncHistory(context, cursor.getLong(0));
								// only the most recent sync that includes database 2 decides
								for (TDataBaseParameters tdp : syncHistoryInfo.databaseParameters) {
									if (tdp.databaseId == 2) {
										if (syncHistoryInfo.status == 0x0 || syncHistoryInfo.status == 0x2021) {
											isDeleteOnExportValid = true;
										}
										break searchJournalSync;
									}
								}
							}
						}
						// Reached both after the labeled break and after a full scan, so the
						// cursor is closed on either path.
						cursor.close();
					}
					if (!isDeleteOnExportValid) {
						this.deleteOnExport = Boolean.FALSE;
					}
				}
				// store for next time in order not to do the above code
				preferences.putBoolean("prefdeleteOnExport", this.deleteOnExport);
				// Committed at once, so the next load sees the stored result.
				preferences.commit();
			}
		}

		String lastOperationsListSizeValue = serviceParameters.get("LastOperationsListSize");
		if (!TextUtils.isEmpty(lastOperationsListSizeValue)) {
			this.lastOperationsListSize = Integer.parseInt(lastOperationsListSizeValue);
		}

		// Without a value, journalSize keeps 5 from defaultJournalSize.
		if (!TextUtils.isEmpty(serviceParameters.get("JournalSize"))) {
			this.journalSize = Integer.parseInt(serviceParameters.get("JournalSize"));
		}

		// Assigned unconditionally, like SyncServerUrl, so the field always takes whatever get
		// returns.
		this.authenticationHeaderKey = serviceParameters.get("AuthenticationHeaderKey");

	}
}

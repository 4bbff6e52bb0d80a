/*
 * Runs the sync side of a background service: it turns intent commands, push messages,
 * content-change and battery events into TSyncParam requests and drives the BASyncLauncher engine
 * with them. Requests are filled in by completeSyncDatabases, setSyncModesForParam,
 * setSyncNotifsUI and setTransferModePerConnector, then handed to SyncQueueController or to
 * startSync. startSyncIfPossible checks the _syncStarted, _syncStopping and _waiting flags, the
 * retry and delay intervals, the daily quota and canLaunchSync. Only then does launchSync run the
 * engine under wake and Wi-Fi locks and react to its return code. Settings persist through
 * SyncSharedPreferencesController; onCreate must run before onStart, and onDestroy drops the
 * references it holds.
 */
package com.vallevel.service.sync;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.api.sync.launcher.DeviceInfo;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncConfigTransferMode;
import com.vallevel.api.sync.launcher.SyncDatabaseConfigKey;
import com.vallevel.api.sync.launcher.SyncProfile;
import com.vallevel.api.sync.launcher.SyncSchedulingKey;
import com.vallevel.api.sync.launcher.impl.SyncTools;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.BAbstractServiceComponent;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.IDatabaseComponent;
import com.vallevel.service.IServiceManager;
import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.service.ShareObject;
import com.vallevel.service.credentials.CredentialsShareObject;
import com.vallevel.service.credentials.ICredentialsListener;
import com.vallevel.service.impl.BatteryExManager;
import com.vallevel.service.impl.BatteryExManager.BatteryEventListener;
import com.vallevel.service.impl.NetworkManager;
import com.vallevel.service.impl.PhoneStateManager.IPhoneStateListener;
import com.vallevel.service.impl.PhoneStateManager$PhoneStateShareObject;
import com.vallevel.service.impl.ScheduleManager;
import com.vallevel.service.observer.DataObserversManager$DataObserversManagerShareObject;
import com.vallevel.service.observer.DataObserversManager.IContentChangedNotificationListener;
import com.vallevel.service.observer.DataObserversManager.NotificationContentChanged;
import com.vallevel.service.pushnotification.PushNotificationManager.IPushNotificationListener;
import com.vallevel.service.pushnotification.PushNotificationManager.PushNotificationCommand;
import com.vallevel.service.pushnotification.PushNotificationManager$PushNotificationManagerShareObject;
import com.vallevel.service.pushnotification.parameters.SettingsParameters;
import com.vallevel.service.pushnotification.parameters.SyncParameters;
import com.vallevel.service.userdirectory.IUserDirectoryListener;
import com.vallevel.service.userdirectory.IUserShareObject;
import com.vallevel.service.userdirectory.IUserShareObject.TypeService;
import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.sync.client.connector.TConnectorParameters;
import com.vallevel.sync.client.engine.engineclient.BLastSyncInfos;
import com.vallevel.sync.client.engine.engineclient.BSuspendInfos;
import com.vallevel.sync.client.engine.engineclient.CLIENTENUM$RetCode;
import com.vallevel.sync.client.engine.engineclient.IConnectorFactory;
import com.vallevel.sync.client.engine.engineclient.SyncLauncher;
import com.vallevel.sync.client.engine.engineclient.TDataBaseParameters;
import com.vallevel.sync.client.engine.parser.PARSERENUM$SyncMode;
import com.vallevel.sync.client.http.BBasicTransportParams;
import com.vallevel.sync.client.http.BCookiesManager;
import com.vallevel.sync.client.http.BHttpConnection;
import com.vallevel.sync.client.http.BTransportParamsFactory;
import com.vallevel.sync.client.launcher.BASyncLauncher;
import com.vallevel.sync.client.launcher.BSyncLauncher;
import com.vallevel.sync.client.provider.Sync.CurrentSyncInf;
import com.vallevel.sync.client.provider.SyncProvider;
import com.vallevel.tools.ApnParserConfig;
import com.vallevel.tools.DateTools;
import com.vallevel.tools.Utils;
import com.vallevel.tools.VersionTools;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.calendar.CalendarTools;
import com.vallevel.tools.calendar.CalendarTools$Calendars;
import com.vallevel.tools.network.Network3GTools;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Abstract service component that ties the sync engine to the service's other managers: it
 * registers itself as listener with the credentials, phone-state, push, battery and user-directory
 * share objects, with the content observers when auto-sync is on, and with AccountController, and
 * it is handed to the BSyncLauncher it creates as that launcher's event listener.
 */
public abstract class SyncManager extends BAbstractServiceComponent implements ICredentialsListener, IPhoneStateListener, IContentChangedNotificationListener,
        IPushNotificationListener, com.vallevel.sync.client.launcher.ISyncLauncherEvent, IUserDirectoryListener, BatteryEventListener, AccountController.IAccountsListener {

    /**
     * Values for the x-vox-syncmode header; launchSync picks scheduled for sync type 1, client
     * alert for 2, server alert for 3 and manual for any other type.
     */
    protected static final String SYNC_MODE_MANUAL = "manual";
    protected static final String SYNC_MODE_SCHEDULED = "scheduled";
    protected static final String SYNC_MODE_CLIENT_ALERT = "client alert";
    protected static final String SYNC_MODE_SERVER_ALERT = "server alert";

    private static final String TAG = "SyncManager - ";
    /**
     * Marker written into the comment of each cookie added by the sethttpcookies command, so that
     * removeSpecificCookies can later drop only those cookies and leave the others stored by the
     * cookie manager.
     */
    private static final String EXTERNAL_SDK_COOKIE = "sdk_interface_specific_cookie";
    public static final String NAME = "SyncManager";
    public static final String PARAM_SYNC_EVENT = "sync_event";
    public static final String PARAM_VERB_EVENT = "sync_verb";
    public static final String SYNC_SHARE_OBJECT = "SyncShareObject";
    /**
     * Mode values stored under the SyncAtAnyChange and SyncSchedule preferences: MANUAL means the
     * feature is off, AT_CHANGES turns on content-change auto-sync, and DAILY, WEEKLY and MONTHLY
     * are the schedule modes reported by getsyncparameters.
     */
    public static final int PREFS_BACKUP_MODE_MANUAL = 1;
    public static final int PREFS_BACKUP_MODE_DAILY = 2;
    public static final int PREFS_BACKUP_MODE_WEEKLY = 3;
    public static final int PREFS_BACKUP_MODE_MONTHLY = 4;
    public static final int PREFS_BACKUP_MODE_AT_CHANGES = 5;
    /**
     * Result codes passed to ResultReceiver.send by the getsyncparameters, setsyncparameters and
     * setcontactsyncaccountparameters commands respectively.
     */
    public static final int RECEIVER_RESULT_CODE_GET_SYNC_PARAMS = 1;
    public static final int RECEIVER_RESULT_CODE_SET_SYNC_PARAMS = 2;
    public static final int RECEIVER_RESULT_CODE_SET_SYNC_ACCOUNT_PARAMS = 3;

    /**
     * Tags for the wake lock and Wi-Fi lock that launchSync holds for the whole engine run.
     */
    private static final String SYNC_MANAGER_WAKE_LOCK = "SyncManagerWakeLock";
    private static final String SYNC_MANAGER_WIFI_LOCK = "SyncManagerWifiLock";
    /**
     * Name of the private app file holding the serialized client header map; the sethttpheaders
     * command rewrites it and loadSpecificHttpHeaders reads it back during onCreate.
     */
    private static final String FILENAME_SPECIFIC_HEADERS = "specificsyncheaders";

    /**
     * Suffixes appended to a sync main type to form connector config keys: for main type sync the
     * keys are syncSyncNotifUI and syncProfileSyncMode, read by setSyncNotifsUI,
     * setSyncModesForParam and addSyncAccountDb.
     */
    protected static final String SYNC_NOTIF_PARAM_SUFFIX = "SyncNotifUI";
    protected static final String SYNC_MODE_PARAM_SUFFIX = "ProfileSyncMode";

    /**
     * The trailing && false keeps this constant false, so blocks guarded only by LOCAL_DEBUG never
     * run; logging guarded by CoreConfig.DEBUG still runs in debug builds.
     */
    protected static final boolean LOCAL_DEBUG = CoreConfig.DEBUG && false;

    /**
     * Set by onStart and cleared by onDestroy; only isStarted reads it.
     */
    private boolean _started = false;
    protected Context _context;
    protected TSyncServiceParam _syncServiceParam;
    protected IConnectorFactory _connectorFactory;
    protected BASyncLauncher _remoteSyncManager;
    private String _serverUrl = null;
    /**
     * Transfer modes for automatic and manual syncs; these 3G values last only until
     * reloadTransferModes runs near the end of onCreate and replaces them from preferences.
     */
    private SyncConfigTransferMode _syncTransferModeAuto = SyncConfigTransferMode.SYNC_TRANSFER_MODE_3G;
    private SyncConfigTransferMode _syncTransferModeManual = SyncConfigTransferMode.SYNC_TRANSFER_MODE_3G;
    private boolean _syncWhileRoaming = false;
    /**
     * Number of history entries kept; passed to SyncProvider.saveHistory and to the engine, and
     * applied at once to stored history by cleanHistory when setsyncparameters changes it.
     */
    private int _journalSize = TSyncServiceParam.defaultJournalSize;
    private boolean _stopSyncLowBattery = false;
    private boolean _cleanServiceAfterSimSwap = false;
    private boolean _enableAuthMd5 = false;
    private SyncQueueController _syncQueueController;
    private PowerManager.WakeLock _wakeLock;
    private WifiManager.WifiLock _wifiLock;
    protected NetworkManager.INetworkEventRegister _networkEventRegister;
    private SyncShareObject _syncShareObject;
    /**
     * Request most recently accepted or refused by startSyncIfPossible or reportSyncCannotStart;
     * onSyncEvent, sendSyncBroadcast and canLaunchSync read its silent flags and transfer mode,
     * and it stays set after the sync ends.
     */
    private TSyncParam _syncParam;
    /**
     * Request the engine is running; after launchSync it is kept only when the return code is
     * 8196, 8233 or 8243 or a stop was requested, and enqueueResumeSync reuses it when present.
     */
    private TSyncParam _ongoingSyncParam;
    private boolean _refreshMediaReceived;
    /**
     * True only while waitForSyncStop is polling; a second startSyncIfPossible call that sees it
     * is refused instead of waiting too.
     */
    private boolean _waiting;
    /**
     * True from the moment startSyncIfPossible claims the engine until launchSync's finally block
     * or a refusal path clears it.
     */
    private boolean _syncStarted;
    /**
     * Set by stopSync and cleared by the next startSyncIfPossible; isSyncRunning reports false as
     * soon as it is set, even though the engine may still be winding down.
     */
    private boolean _syncStopping;
    private ApnParserConfig _apnParserConfig;
    /**
     * Headers rebuilt at each launchSync; the same map instance is handed to the transport
     * parameters in applyHttpParams.
     */
    private Map<String, String> _httpHeaders;
    /**
     * Client-supplied headers, persisted in the specific headers file; they are added after the
     * built-in headers, so a client key with the same name replaces the built-in value.
     */
    private Map<String, String> _specificHttpHeaders;
    private SyncRetryController _syncRetryController = null;
    private SyncScheduleController _syncScheduleController = null;
    /**
     * Start time of the last accepted retry sync; a retry arriving within syncRetryMinInterval of
     * it is refused, and the initial zero lets the first retry through.
     */
    private long _lastRetrySyncTime = 0;
    /**
     * Start time of the last delayable client-alert sync on contacts or events that was allowed to
     * proceed; used to space such syncs by syncMinDelayInterval.
     */
    private long _lastSyncTime = 0;
    private PushNotificationManager$PushNotificationManagerShareObject _pushNotificationShareObject = null;
    private DataObserversManager$DataObserversManagerShareObject _contentChangedShareObject = null;
    private ScheduleManager.IScheduleListenerRegister _iScheduleListenerRegister = null;
    private BCookiesManager _cookiesManager;
    /**
     * True while cookies from the sethttpcookies command are stored; persisted under
     * prefsynchassdkexternalcookies and passed to the transport parameters.
     */
    private boolean _hasExternalCookies = false;
    protected SyncSharedPreferencesController _sharedPreferencesManager = null;
    /**
     * In-memory ids of databases with auto-sync on; whether it is empty decides the
     * SyncAtAnyChange value written by the actionenableautosync command.
     */
    private ArrayList<Integer> _autoSyncDatabaseList;
    private BatteryExManager.BatteryExShareObject _batteryShareObject;
    /**
     * Set when onBatteryLevelBad stops a running sync; onBatteryLevelGood resumes that sync and
     * clears it, and each accepted start clears it as well.
     */
    private boolean _syncSuspendedBattery;
    private CredentialsShareObject _credentialsShareObject;
    private IUserShareObject _userDirectoryShareObject = null;
    /**
     * Credentials cached from CredentialsShareObject at creation and replaced by
     * onCredentialsChanged; launchSync passes login and password to the engine and sends the token
     * as a header.
     */
    private String _login = null;
    private String _psw = null;
    private String _authToken = null;
    /**
     * Pending request to make the next sync a slow sync, persisted under prefforceslowsync so it
     * survives restarts; launchSync consumes and clears it.
     */
    private boolean _forceNextSyncToSlowSync = false;
    protected PhoneStateManager$PhoneStateShareObject _phoneStateShareObject;
    private Network3GTools _network3GTools;
    /**
     * True only while ensureApnSelected runs inside startSyncIfPossible; isSwitchingApn exposes it
     * to subclasses.
     */
    private boolean _switchingApn = false;
    private AccountController _accountController = null;

    /**
     * Worker started by the get_pending_count command; onDestroy interrupts it and nulls the
     * reference.
     */
    private Thread _threadPendingCount = null;
    /**
     * Stop request for the pending-count worker, checked before each database is queried; reset to
     * false when a new worker starts.
     */
    boolean _bThreadPendingCountStop = false;
    /**
     * Resource id from the optional resid share object, -1 when absent; passed to each
     * AccountController created.
     */
    private int _accountResId = -1;

    /**
     * Builds the collaborators in dependency order: preferences and service parameters first
     * because nearly all later steps read them, then the connector factory, which the engine and
     * AccountController both need, then HTTP headers before applyHttpParams. Share objects are
     * looked up by name and may be absent, so each listener registration is guarded by a null
     * check. Stored preferences override config defaults for history size, server URL, transfer
     * modes, roaming, MD5 authentication, low-battery stop and forced slow sync.
     */
    @Override
    public void onCreate(IServiceManager serviceManager, TServiceParameters threadParams, Map<String, ShareObject> shareObjects) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "onCreate");
        }
        super.onCreate(serviceManager, threadParams, shareObjects);
        _context = serviceManager.getContext();
        _autoSyncDatabaseList = new ArrayList<Integer>();

        // Background thread to know pending value;
        _threadPendingCount = null;
        // Pending-count worker state starts empty; a worker exists only after a get_pending_count
        // command.
        _bThreadPendingCountStop = false;

        // Preferences live in the syncmanagerprefsfile file; this controller must exist before
        // TSyncServiceParam, which receives it.
        _sharedPreferencesManager = new SyncSharedPreferencesController(_context, "syncmanagerprefsfile");
        _cookiesManager = new BCookiesManager();
        _syncServiceParam = new TSyncServiceParam(_context, _sharedPreferencesManager);

        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "onCreate - initialize shareobject");
        }
        // Registered for both SYNC and SYNC_SETTINGS push commands; onPushNotification routes them
        // to onNewPushCommand and onSyncSettings.
        _pushNotificationShareObject = (PushNotificationManager$PushNotificationManagerShareObject) shareObjects.get("PushNotificationManagerShareObject");
        if (_pushNotificationShareObject != null) {
            _pushNotificationShareObject.addListener(PushNotificationCommand.SYNC, this);
            _pushNotificationShareObject.addListener(PushNotificationCommand.SYNC_SETTINGS, this);
        }

        _iScheduleListenerRegister = (ScheduleManager.IScheduleListenerRegister) shareObjects.get("ScheduleShareObject");
        _userDirectoryShareObject = (IUserShareObject) shareObjects.get("IUserShareObject");
        _contentChangedShareObject = (DataObserversManager$DataObserversManagerShareObject) shareObjects.get("DataObserversManagerShareObject");

        PowerManager powerManager = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
        // The locks are not reference counted, so the single release in launchSync's finally
        // undoes the acquire no matter how often it ran.
        _wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, SYNC_MANAGER_WAKE_LOCK);
        _wakeLock.setReferenceCounted(false);

        WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
        // High-performance Wi-Fi lock, also not reference counted, held together with the wake
        // lock during the engine run.
        _wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, SYNC_MANAGER_WIFI_LOCK);
        _wifiLock.setReferenceCounted(false);

        _connectorFactory = new BConnectorFactory(threadParams);

        // Parameters from the service configuration fill _syncServiceParam; every later read of
        // its defaults depends on this call having run.
        _syncServiceParam.loadParameters(threadParams);

        // A stored history size overrides the configured default; setsyncparameters writes this
        // key.
        _journalSize = _sharedPreferencesManager.getInt("prefssynchistorysize", _syncServiceParam.journalSize);
        _syncShareObject = new SyncShareObject(this, SYNC_SHARE_OBJECT, this);
        int syncMode = 2;
        // The engine takes its authentication, language, timeout and session settings from the
        // service parameters and receives this object as its event listener.
        _remoteSyncManager = new BSyncLauncher(_context, _syncServiceParam.enableAuthMD5, _syncServiceParam.productLanguage, syncMode,
                _connectorFactory, this, _syncServiceParam.whiteMark, _syncServiceParam.syncConnectionTimeout, _syncServiceParam.siteMinderAuthEnabled,
                _syncServiceParam.jSessionIdValidityNull, null);

        if (CoreConfig.DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "onCreate - sync launcher created");
        }
        // Optional resid share object; a missing object or null value leaves _accountResId at -1.
        ShareObject accountResIdSharedObject = shareObjects.get("resid");
        if (accountResIdSharedObject != null) {
            Integer accountResIdInteger = (Integer) accountResIdSharedObject.getShareObject();
            if (accountResIdInteger != null) {
                _accountResId = accountResIdInteger;
            }
        }
        // createAccountController reads _connectorFactory and the preferences, so it has to follow
        // their creation; the factory then gets the controller, and checkAccountSyncState may
        // switch auto-sync off at once in native mode.
        _accountController = createAccountController();
        _connectorFactory.setAccountController(_accountController);
        checkAccountSyncState();
        try {
            // A read failure is only logged; onCreate continues and _specificHttpHeaders keeps
            // whatever value it had, null at first start.
            loadSpecificHttpHeaders();
        } catch (IOException e) {
            Log.e(CoreConfig.serviceName, TAG + "onCreate initializeSpecificHeaders - ", e);
        }

        // The header map is created before applyHttpParams so the transport parameters receive a
        // non-null map that launchSync later refills.
        _httpHeaders = new HashMap<String, String>();
        applyHttpParams();
        // The queue controller receives syncMinDelayInterval and is the target of the
        // startSyncAsap and startSyncDelayed calls throughout this class.
        _syncQueueController = new SyncQueueController(_context, this, _syncServiceParam.syncMinDelayInterval);

        _phoneStateShareObject = (PhoneStateManager$PhoneStateShareObject) shareObjects.get("PhoneStateShareObject");
        _networkEventRegister = (NetworkManager.INetworkEventRegister) shareObjects.get("NetworkShareObject");
        _batteryShareObject = (BatteryExManager.BatteryExShareObject) shareObjects.get("BatteryExShareObject");
        _credentialsShareObject = (CredentialsShareObject) shareObjects.get("CredentialsShareObject");

        // Network events go straight to the queue controller, not to this class.
        if (_networkEventRegister != null) {
            _networkEventRegister.registerNetworkEventListener(_syncQueueController);
        }

        if (_batteryShareObject != null) {
            _batteryShareObject.registerBatteryEventListener(this);
        }

        // The three user-directory commands arrive in onUserCommand.
        if (_userDirectoryShareObject != null) {
            _userDirectoryShareObject.registerListener("service.user.command.finalizeaccount", this);
            _userDirectoryShareObject.registerListener("service.user.command.login", this);
            _userDirectoryShareObject.registerListener("service.user.command.logout", this);
        }

        if (_phoneStateShareObject != null) {
            _phoneStateShareObject.registerPhoneState(this);
        }

        if (_credentialsShareObject != null) {
            _credentialsShareObject.registerListener(this);
        }

        // An APN config with no entries is dropped, which makes startSyncIfPossible skip the APN
        // switch.
        _apnParserConfig = new ApnParserConfig();
        _apnParserConfig.loadAndParse(_context);
        // no point in keeping the parser config if it doesn't hold any info.
        if (_apnParserConfig.hasNoApns()) {
            _apnParserConfig = null;
        }

        // Load preference stored value for cleaning service after sim swap.
        _cleanServiceAfterSimSwap = _sharedPreferencesManager.getBoolean("prefresetdataaftersimswap", _syncServiceParam.cleanServiceAfterSimSwap);
        // At creation the swap is acted on only when the reset-after-swap preference is on;
        // onSimSwap checks the same flag again and calls cleanService.
        if (_phoneStateShareObject != null && _phoneStateShareObject.getSimSwapped() && _cleanServiceAfterSimSwap) {
            // The device was restarted on a different SIM than the one in use during the last stop
            // of the service.
            onSimSwap(true);
        }
        // Started with the schedule listener register; reportSyncCannotStart and launchSync later
        // feed it return codes.
        _syncRetryController = new SyncRetryController();
        _syncRetryController.start(serviceManager, threadParams, this, _iScheduleListenerRegister);

        if (LOCAL_DEBUG) {
            Log.i(CoreConfig.serviceName, TAG + "enableDefaultAutoSync - ");
        }
        // we have to enable autosync for the content changed listener of each Db.
        int atAnyChange = _sharedPreferencesManager.getInt("SyncAtAnyChange", PREFS_BACKUP_MODE_MANUAL);
        // When content-change auto-sync was left on, listeners are re-registered for the saved
        // databases and the in-memory list is rebuilt from the same saved ids.
        if (atAnyChange != PREFS_BACKUP_MODE_MANUAL) {
            enableAutoSync(true, true);
            // getAutoSyncDbs is given the declared ids; a null result means no database is saved.
            int[] savedAutoSyncDbs = _sharedPreferencesManager.getAutoSyncDbs(getDeclaredDbIds());
            if (savedAutoSyncDbs != null) {
                for (int savedAutoSyncDb : savedAutoSyncDbs) {
                    _autoSyncDatabaseList.add(savedAutoSyncDb);
                }
            }
        }

        // Schedule controller; onStart calls its scheduleNext and launchSync its resetSchedule.
        _syncScheduleController = new SyncScheduleController();
        _syncScheduleController.initialize(serviceManager, threadParams, this, _iScheduleListenerRegister, _sharedPreferencesManager);

        _hasExternalCookies = _sharedPreferencesManager.getBoolean("prefsynchassdkexternalcookies", false);

        // A stored server URL wins over the configured one; canLaunchSync refuses to start while
        // it is empty or invalid.
        _serverUrl = _sharedPreferencesManager.getString("prefsyncserverurl", _syncServiceParam.syncServerUrl);

        // Reads the stored transfer modes into the two enum fields and writes them straight back.
        reloadTransferModes();

        _syncWhileRoaming = _sharedPreferencesManager.getBoolean("prefsyncwhileroaming", _syncServiceParam.syncWhileRoaming);
        _enableAuthMd5 = _sharedPreferencesManager.getBoolean("prefauhenticatioonmd5", _syncServiceParam.enableAuthMD5);
        _stopSyncLowBattery = _sharedPreferencesManager.getBoolean("prefstoplowbattery", _syncServiceParam.stopSyncLowBattery);
        // A forced slow sync requested before a restart is still honoured by the next launchSync.
        _forceNextSyncToSlowSync = _sharedPreferencesManager.getBoolean("prefforceslowsync", false);

        // Credentials are cached here once; later changes arrive through onCredentialsChanged.
        if (_credentialsShareObject != null) {
            _login = _credentialsShareObject.getLogin();
            _psw = _credentialsShareObject.getPassword();
            _authToken = _credentialsShareObject.getAuthToken();
        }

        // Helper for forcing the mobile route to the server while Wi-Fi is up; canLaunchSync,
        // updateNetworkType and launchSync use it.
        _network3GTools = new Network3GTools(_context);
    }

    /**
     * Stops any running sync first, while the engine is still referenced, then unregisters from
     * the share objects it joined and drops its references; the pending-count worker is told to
     * stop through its flag and an interrupt.
     */
    @Override
    public void onDestroy() {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "onDestroy ");
        }
        // restart is true and the code is 8197, the value the debug result map labels a stopped
        // sync; when no sync runs this only emits a synthetic event.
        stopSync(true, 8197);
        _started = false;
        _syncRetryController.onReceive();
        SyncScheduleController.logDebugInfo();
        if (_networkEventRegister != null) {
            _networkEventRegister.unregisterNetworkEventListener(_syncQueueController);
            _networkEventRegister = null;
        }
        if (_batteryShareObject != null) {
            _batteryShareObject.unregisterBatteryEventListener(this);
            _batteryShareObject = null;
        }

        if (_userDirectoryShareObject != null) {
            _userDirectoryShareObject.unregisterListener("service.user.command.finalizeaccount", this);
            _userDirectoryShareObject.unregisterListener("service.user.command.login", this);
            _userDirectoryShareObject.unregisterListener("service.user.command.logout", this);
            _userDirectoryShareObject = null;
        }

        if (_phoneStateShareObject != null) {
            _phoneStateShareObject.unregisterPhoneState(this);
            _phoneStateShareObject = null;
        }

        if (_credentialsShareObject != null) {
            _credentialsShareObject.unregisterListener(this);
            _credentialsShareObject = null;
        }

        _accountController.clearListener();
        _accountController = null;

        // The flag is raised before the interrupt, so the worker exits at its next database check
        // even if it is not blocked.
        _bThreadPendingCountStop = true;

        if (_threadPendingCount != null) {
            _threadPendingCount.interrupt();
            _threadPendingCount = null;
        }

        _connectorFactory = null;
        _remoteSyncManager = null;
        _syncQueueController = null;
        _wakeLock = null;
        _wifiLock = null;
        _networkEventRegister = null;
        _syncShareObject = null;
        _ongoingSyncParam = null;
        _apnParserConfig = null;
        _httpHeaders = null;
        _specificHttpHeaders = null;
        _syncServiceParam = null;
        _syncParam = null;
        _syncRetryController = null;
        _syncScheduleController = null;
        _pushNotificationShareObject = null;
        _contentChangedShareObject = null;
        _iScheduleListenerRegister = null;
        _cookiesManager = null;
        _sharedPreferencesManager = null;
        _autoSyncDatabaseList = null;
        _network3GTools = null;
        _context = null;
    }

    /**
     * A single SyncProvider is the only database component this manager contributes.
     */
    @Override
    public List<IDatabaseComponent> getDatabaseComponents() {
        List<IDatabaseComponent> providerList = new ArrayList<IDatabaseComponent>(1);
        providerList.add(new SyncProvider());
        return providerList;
    }

    @Override
    public ShareObject getShareObject() {
        return _syncShareObject;
    }

    /**
     * Marks the component started, calls resumeSync on the queue controller and plans the next
     * scheduled sync; it relies on onCreate having built both controllers.
     */
    @Override
    public void onStart(Bundle bundle) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "onStart ");
        }
        _started = true;
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "onStart syncQueueController.resumeSync() ");
        }
        if (_syncQueueController != null) {
            _syncQueueController.resumeSync();
        }
        _syncScheduleController.scheduleNext();
    }

    @Override
    public boolean isStarted() {
        return _started;
    }

    /**
     * Returns true as soon as one check holds, in this order: a sync is running, account auto-sync
     * is on, the retry controller is enabled, or the queue controller still needs background time.
     * Example: no sync running but account auto-sync on gives true without consulting the retry or
     * queue state.
     */
    @Override
    public boolean backGroundRequired() {
        boolean isRequired = isSyncRunning(); // Check if Sync is running
        if (!isRequired && _accountController != null) {
            isRequired = _accountController.isAutoSyncEnabled(); // Check whether AutoSync is on for the account service
        }
        if (!isRequired && _syncRetryController != null) {
            isRequired = SyncRetryController.isEnabled();
        }
        if (!isRequired && _syncQueueController != null) {
            isRequired = _syncQueueController.isBackgroundRequired();
        }
        if (isRequired && LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "backGroundRequired " + isRequired);
        }

        return isRequired;
    }

    /**
     * Dispatches on the command string extra; most branches compare case-insensitively, while the
     * header, cookie, device-info, account and parameter commands use exact equals. Any unmatched
     * command goes to the schedule controller.
     */
    @Override
    public void onNewCommand(Intent intent) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "onNewCommand ");
        }
        String command = intent.getStringExtra("com.vallevel.service.command");
        if (command.equalsIgnoreCase("service.sync.SyncManager.startsync")) {
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "onNewCommand " + "SYNC_START_SYNC_COMMAND");
            }

            // The request travels as a serialized TSyncParam under SYNC_PARAM.
            TSyncParam syncParam = (TSyncParam) intent.getSerializableExtra("SYNC_PARAM");
            // A resume request without databases takes its ids and modes from the suspend file;
            // setResumeDbAndSyncMode writes them onto the SYNC_PARAM extra it reads from the
            // intent.
            if (syncParam.isResume() && syncParam.getDbIds() == null) {
                if (LOCAL_DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "onNewCommand resuming last sync");
                }
                setResumeDbAndSyncMode(intent);
            }
            // Databases are completed before modes are derived, so when modes are absent the
            // sync-account database added in raw-contacts mode gets its mode from its own
            // connector config like the others.
            completeSyncDatabases(syncParam);
            setSyncModesForParam(syncParam);
            setTransferModePerConnector(syncParam);
            setSyncNotifsUI(syncParam);
            // Transfer mode and notification flags are set before the request is handed to the
            // queue controller.
            _syncQueueController.startSyncAsap(syncParam);
        } else if (command.equalsIgnoreCase("service.sync.SyncManager.stopsync")) {
            // Stops only when a sync was started; closeconnection, true by default, becomes
            // stopSync's restart argument.
            if (_syncStarted) {
                boolean restartSync = intent.getBooleanExtra("closeconnection", true);
                stopSync(restartSync, 8197);
            }
        } else if (command.equalsIgnoreCase("service.sync.SyncManager.setaccountfilepath")) {
            // A new account file path rebuilds AccountController the same way onCreate does and
            // rechecks the account sync state.
            _sharedPreferencesManager.saveAccountFilePath(intent.getStringExtra("accountfilepath"));
            _accountController = createAccountController();
            _connectorFactory.setAccountController(_accountController);
            checkAccountSyncState();

            if (CoreConfig.DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "onNewCommand - " + "COMMAND_SET_ACCOUNT_FILE_PATH "
                        + intent.getStringExtra("accountfilepath"));
            }
        } else if (command.equalsIgnoreCase("service.sync.SyncManager.resumelastsync")) {
            resumeLastSync();
        } else if (command.equalsIgnoreCase("service.sync.SyncManager.actionenableautosync")) {
            // Extras default to false and -1 when absent.
            boolean autoSync = intent.getBooleanExtra("autosync", false);
            boolean syncable = intent.getBooleanExtra("syncable", false);
            int dbId = intent.getIntExtra("dbid", -1);
            if (CoreConfig.DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "onNewCommand - " + "COMMAND_ENABLE_AUTO_SYNC" + " - Database Id = " + dbId + " AutoSync = "
                        + autoSync + " Syncable = " + syncable);
            }
            // isOnlyMediaDb stays true unless a MEDIA database is being switched off while another
            // saved auto-sync database is also MEDIA; listeners are registered per notification
            // type, so unregistering MEDIA then would silence the other database too. Example:
            // databases A and B both MEDIA, switching A off finds B and leaves the listener in
            // place.
            boolean isOnlyMediaDb = true;
            if (!autoSync) {
                // We check that the dbId is not media and that the current dbId is media only
                NotificationContentChanged notif = BConnectorFactory.getNotificationType(dbId);
                if (notif != null && notif == NotificationContentChanged.MEDIA) {
                    int[] allAutoSyncDb = _sharedPreferencesManager.getAutoSyncDbs(getDeclaredDbIds());
                    if (allAutoSyncDb != null) {
                        for (int autoSyncDb : allAutoSyncDb) {
                            notif = BConnectorFactory.getNotificationType(autoSyncDb);
                            if (notif == NotificationContentChanged.MEDIA && autoSyncDb != dbId) {
                                isOnlyMediaDb = false;
                            }
                        }
                    }
                }
            }

            // The per-database choice is saved whether or not the listener is changed below.
            _sharedPreferencesManager.saveDbAutoSync(dbId, autoSync);

            Integer idDbIntegerValue = dbId;

            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "setAutoSyncPref - ArrayList = " + _autoSyncDatabaseList.toString());
            }

            // Update the AutoSyncDatabaseList
            // Remove if exist and flag at off
            // Add if not exist and flag at ON
            if (_autoSyncDatabaseList.contains(idDbIntegerValue)) {
                // The list gains an id only when it is switched on and loses it only when switched
                // off, so repeated commands with the same value leave it unchanged.
                if (!autoSync) { // Remove if not auto sync
                    _autoSyncDatabaseList.remove(idDbIntegerValue);
                }
            } else { // Add it if Auto sync is with true
                if (autoSync) {
                    _autoSyncDatabaseList.add(idDbIntegerValue);
                }
            }

            // Calculating the value of the preference : ON if at least one database is autoSynced
            boolean prefValue = !_autoSyncDatabaseList.isEmpty();

            // AT_CHANGES (5) while any database remains in the list, MANUAL (1) once it is empty;
            // onCreate and launchSync read this value to decide whether content listeners are
            // used.
            int iSyncUI = prefValue ? PREFS_BACKUP_MODE_AT_CHANGES : PREFS_BACKUP_MODE_MANUAL;

            _sharedPreferencesManager.putInt("SyncAtAnyChange", iSyncUI);
            _sharedPreferencesManager.commit();

            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "setAutoSyncPref - Activated = " + prefValue);
            }

            // only it is valid to enable auto sync if database is not media and sync is not
            // running
            if (isOnlyMediaDb) {
                // While a sync runs the listener change is skipped; launchSync unregisters its
                // databases' listeners at start and re-registers those still saved as auto-sync at
                // its end.
                if (!isSyncRunning()) {
                    if (LOCAL_DEBUG) {
                        Log.v(CoreConfig.serviceName, TAG + "receive AutoSync for DB_id ");
                    }
                    enableAutoSyncForDb(autoSync, syncable, dbId);
                } else {
                    if (CoreConfig.DEBUG) {
                        Log.v(CoreConfig.serviceName, TAG + "sync running, do not enable autosync for db_id ");
                    }
                }
            }
        } else if (command.equalsIgnoreCase("service.sync.SyncManager.setcalendarid")) {
            // -1 when the extra is missing.
            long id = intent.getLongExtra("calendarid", -1);

            CalendarTools.saveCalendarId(_context, _sharedPreferencesManager, id);
        } else if (command.equalsIgnoreCase("service.sync.SyncManager.setcalendaraccount")) {
            // The calendar account is identified by its ContactAccount hash code; 0 when the extra
            // is missing.
            saveCalendarAccount(intent.getIntExtra("calendaraccountid", 0));
        } else if (command.equalsIgnoreCase("service.sync.SyncManager.forceslowsync")) {
            // A null or empty id list forces a slow sync of every database.
            forceSlowSyncForDatabases(intent.getIntArrayExtra("dbids"));
        } else if (command.equalsIgnoreCase("service.sync.SyncManager.get_pending_count")) {
            // Pending counts are summed on a separate worker thread and broadcast as
            // pending_count; an absent or empty id list starts nothing.
            int[] databases = intent.getIntArrayExtra("dbids");
            if (databases != null && databases.length > 0) {
                if (LOCAL_DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "getPendingCount - " + "COMMAND_GET_PENDING_COUNT" + " - receive databases = "
                            + Arrays.toString(databases));
                }
                _bThreadPendingCountStop = false;
                final int[] local_databases = databases;
                _threadPendingCount = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int iTotalPendingCount = 0;
                        boolean bEndForLoop = false;
                        // Example: databases {2, 2048} reporting 3 and 5 give a broadcast of 8; if
                        // any database reports 0 the loop ends and nothing is broadcast.
                        for (int database : local_databases) {
                            // The stop flag is checked before each engine query, so onDestroy can
                            // end the loop between databases.
                            if (!_bThreadPendingCountStop) {
                                int iPendingCount = _remoteSyncManager.getPendingCount(database, false);
                                iTotalPendingCount += iPendingCount;
                                if (iPendingCount == 0) {
                                    if (CoreConfig.DEBUG) {
                                        Log.w(CoreConfig.serviceName, TAG + "test for loop " + database);
                                    }
                                    bEndForLoop = true;
                                    break;
                                }
                            } else {
                                if (CoreConfig.DEBUG) {
                                    Log.w(CoreConfig.serviceName, TAG + "COMMAND_GET_PENDING_COUNT thread stopped");
                                }
                                _threadPendingCount = null;
                                bEndForLoop = true;
                                break;
                            }
                        }
                        // To avoid NULL Pointer exception
                        if (!_bThreadPendingCountStop && !bEndForLoop) {
                            // The broadcast goes out only when every database was queried without
                            // a stop request and without a zero count.
                            Intent intent = new Intent("send_api_event").putExtra("ApiLauncherClass", _apiLauncherClass)
                                    .putExtra(PARAM_VERB_EVENT, "service.sync.SyncManager.pending_count")
                                    .putExtra("pending_count", iTotalPendingCount);
                            DeviceServiceApi.sendBroadcast(_context, intent.getAction(), intent);

                        } else {
                            if (CoreConfig.DEBUG) {
                                Log.w(CoreConfig.serviceName, TAG + "Stop the thread immediatly with for loop");
                            }
                        }
                    }
                });
                _threadPendingCount.start();
            }
        } else if (command.equalsIgnoreCase("service.sync.SyncManager.resetsyncinfo")) {
            // resetsyncinfo wipes sync state and settings through cleanService.
            cleanService();
        } else if (command.equalsIgnoreCase("service.sync.SyncManager.synclogin")) {
            String login = intent.getStringExtra("username");
            String password = intent.getStringExtra("password");

            if (CoreConfig.DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "syncLogin for user " + login);
            }

            if (_credentialsShareObject == null) {
                Log.e(CoreConfig.serviceName, TAG + "syncLogin no Credentails Share Object !!!");
                return;
            }

            // Credentials go to the shared credentials object and are marked validated; after
            // creation this class's cached copy changes only through onCredentialsChanged.
            _credentialsShareObject.setLoginAndPassword(login, password);
            _credentialsShareObject.setValidated(true);
        } else if (command.equalsIgnoreCase("service.sync.SyncManager.synclogout")) {
            // Logout clears stored credentials and cookies; it does not stop a running sync or
            // reset mappings.
            syncLogout(true);
            // reset the cookies
            BHttpConnection.initCookies(_context);
            return;
        } else if (command.equalsIgnoreCase("service.sync.SyncManager.accountupdated")) {
            // After an account update the mappings of every declared database are cleared and the
            // engine's sync state reset, so the next sync starts without previous mappings.
            resetRemoteDatabases();
            _remoteSyncManager.resetSync();
            return;
        } else if (command.equals("service.sync.SyncManager.sethttpheaders")) {
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "onNewCommand COMMAND_SET_HTTP_HEADERS");
            }
            // An absent or empty bundle, or an empty map, clears the client headers; otherwise
            // entries are merged into the existing map, so keys from earlier commands survive
            // until a clearing command.
            Bundle b = intent.getBundleExtra("headers");
            if (b == null || b.isEmpty()) {
                _specificHttpHeaders = null;
                if (CoreConfig.DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "onNewCommand COMMAND_SET_HTTP_HEADERS : _specificHttpHeaders set to null");
                }
            } else {
                @SuppressWarnings("unchecked")
                Map<String, String> headers = (Map<String, String>) b.getSerializable("headers_map");
                if (headers.isEmpty() || headers.entrySet() == null) {
                    _specificHttpHeaders = null;
                    if (CoreConfig.DEBUG) {
                        Log.v(CoreConfig.serviceName, TAG + "onNewCommand COMMAND_SET_HTTP_HEADERS : _specificHttpHeaders set to null");
                    }
                } else {
                    Set<Map.Entry<String, String>> set = headers.entrySet();
                    if (set != null) {
                        if (_specificHttpHeaders == null) {
                            _specificHttpHeaders = new HashMap<String, String>();
                        }
                        for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();) {
                            Map.Entry<String, String> me = it.next();
                            _specificHttpHeaders.put(me.getKey(), me.getValue());
                            if (CoreConfig.DEBUG) {
                                Log.v(CoreConfig.serviceName, TAG + "onNewCommand COMMAND_SET_HTTP_HEADERS" + " : add (" + me.getKey() + ", "
                                        + me.getValue() + ")");
                            }
                        }
                    }
                }
            }
            // The current map, or an empty one when cleared, is serialized to the private headers
            // file so the next onCreate restores the same set.
            ObjectOutputStream os = null;
            try {
                File file_specificsyncheaders = _context.getFileStreamPath(FILENAME_SPECIFIC_HEADERS);
                if (file_specificsyncheaders != null) {
                    if (!file_specificsyncheaders.exists()) {
                        file_specificsyncheaders.createNewFile();
                    }
                    os = new ObjectOutputStream(_context.openFileOutput(FILENAME_SPECIFIC_HEADERS, Context.MODE_PRIVATE));
                    if (_specificHttpHeaders != null) {
                        os.writeObject(_specificHttpHeaders);
                    } else {
                        os.writeObject(new HashMap<String, String>());
                    }
                    os.close();
                    if (LOCAL_DEBUG) {
                        Log.v(CoreConfig.serviceName, TAG + "onNewCommand" + " specific Headers saved");
                    }
                }
            } catch (FileNotFoundException e) {
                Log.e(CoreConfig.serviceName, TAG + "saveSpecificHeaders - COMMAND_SET_HTTP_HEADERS" + " file " + FILENAME_SPECIFIC_HEADERS
                        + " not found: ", e);
            } catch (IOException e) {
                Log.e(CoreConfig.serviceName, TAG + "saveSpecificHeaders - COMMAND_SET_HTTP_HEADERS"
                        + " An IOException occured when saving map: ", e);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        Log.e(CoreConfig.serviceName, TAG + "onNewCommand", e);
                    }
                }
            }
        } else if (command.equals("service.sync.SyncManager.sethttpcookies")) {
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "onNewCommand COMMAND_SET_HTTP_COOKIES");
            }
            // Stored cookies are loaded first so new client cookies are added to them rather than
            // replacing them.
            _cookiesManager.load(_context);
            Map<String, Cookie> map = _cookiesManager.getCookies();
            Bundle b = intent.getBundleExtra("cookies");
            if (b != null) {
                @SuppressWarnings("unchecked")
                Map<String, String> cookies = (Map<String, String>) b.getSerializable("cookies_map");
                String serverUrl = _serverUrl;
                // An empty map, or no server URL to take the cookie domain from, removes only the
                // client-marked cookies.
                if (cookies.isEmpty() || cookies.entrySet() == null || TextUtils.isEmpty(serverUrl)) {
                    removeSpecificCookies();
                } else {
                    Set<Map.Entry<String, String>> set = cookies.entrySet();
                    if (set != null) {
                        if (map == null) {
                            map = new HashMap<String, Cookie>(b.size());
                        }
                        for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();) {
                            Map.Entry<String, String> me = it.next();
                            // Each client cookie is marked in its comment and scoped to the host
                            // of _serverUrl with path /, so a later change of server URL leaves it
                            // bound to the old host.
                            BasicClientCookie newCookie = new BasicClientCookie(me.getKey(), me.getValue());
                            newCookie.setComment(EXTERNAL_SDK_COOKIE); // mark this cookie as a
                                                                       // specific for SDK
                            // client
                            newCookie.setDomain(Uri.parse(serverUrl).getHost());
                            newCookie.setPath("/");
                            map.put(me.getKey(), newCookie);
                            if (LOCAL_DEBUG) {
                                Log.v(CoreConfig.serviceName, TAG + "onNewCommand COMMAND_SET_HTTP_COOKIES" + " : add cookie {" + me.getKey()
                                        + ", " + newCookie.toString() + "}");
                            }

                        }
                        // mark that there are external cookies to manage
                        _hasExternalCookies = true;
                    }
                }
            } else {
                // A command without a bundle also removes only the client-marked cookies.
                removeSpecificCookies(); // remove the previous cookies set as sdk_interface
                                         // specific
            }
            // The merged map is saved before the flag is persisted, so after a restart both agree.
            _cookiesManager.setCookies(map);
            _cookiesManager.save(_context);

            // update the shared pref
            _sharedPreferencesManager.putBoolean("prefsynchassdkexternalcookies", _hasExternalCookies);
            _sharedPreferencesManager.commit();
        } else if (command.equals("service.sync.SyncManager.setsyncdeviceinfoparameters")) {
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "onNewCommand COMMAND_SET_SYNC_DEVICE_INFO_PARAMETERS");
            }
            // Device info is accepted only when firmware, software, manufacturer, OEM and model
            // are all non-empty; it is then converted by SyncTools into the engine's device info.
            Bundle b = intent.getBundleExtra("sync_params");
            if (b != null) {
                DeviceInfo deviceInfo = (DeviceInfo) b.getSerializable("sync_device_info_parameters_map");
                if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getFirmware()) || TextUtils.isEmpty(deviceInfo.getSoftware())
                        || TextUtils.isEmpty(deviceInfo.getManufacturer()) || TextUtils.isEmpty(deviceInfo.getOem())
                        || TextUtils.isEmpty(deviceInfo.getModel())) {
                    Log.e(CoreConfig.serviceName, TAG + "onNewCommand COMMAND_SET_SYNC_DEVICE_INFO_PARAMETERS invalid parameter");
                    return;
                }
                if (CoreConfig.DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "onNewCommand COMMAND_SET_SYNC_DEVICE_INFO_PARAMETERS deviceInfo.getFirmware() "
                            + deviceInfo.getFirmware() + " " + deviceInfo.getSoftware() + " " + deviceInfo.getManufacturer() + " "
                            + deviceInfo.getOem() + " " + deviceInfo.getModel());
                }

                if (_remoteSyncManager == null || _remoteSyncManager.getSyncInfos() == null) {
                    Log.e(CoreConfig.serviceName, TAG + "onNewCommand COMMAND_SET_SYNC_DEVICE_INFO_PARAMETERS invalid object ");
                    return;
                }
                _remoteSyncManager.getSyncInfos().setDeviceInfo(SyncTools.getTDeviceInfo(deviceInfo));
            }
        } else if (command.equals("service.sync.SyncManager.setcontactsyncaccountparameters")) {
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "onNewCommand COMMAND_SET_CONTACT_SYNC_ACCOUNT_PARAMETERS");
            }
            // Account parameters arrive as a list of single-type accounts that SyncTools turns
            // into contact accounts for AccountController.
            Bundle b = intent.getBundleExtra("sync_params");
            if (b != null) {
                ResultReceiver resultReceiver = intent.getParcelableExtra("result_receiver_param");
                @SuppressWarnings("rawtypes")
                ArrayList syncAccounts = (ArrayList) b.getSerializable("sync_account_parameters_map");
                // An empty or absent list ends the command without replying to the ResultReceiver.
                if (syncAccounts == null || syncAccounts.isEmpty()) {
                    Log.e(CoreConfig.serviceName, TAG + "onNewCommand COMMAND_SET_CONTACT_SYNC_ACCOUNT_PARAMETERS invalid paramaters");
                    return;
                }
                if (_accountController != null) {
                    // Transform the syncAccounts (single type account) to account infos
                    if (_accountController.setContactAccounts(SyncTools.getContactSyncAccounts(_context, _accountController, syncAccounts))) {
                        // Accepted accounts can change whether the native sync adapter account
                        // exists, so the account sync state is checked again.
                        checkAccountSyncState();
                    } else {
                        Log.e(CoreConfig.serviceName,
                                TAG + "onNewCommand COMMAND_SET_CONTACT_SYNC_ACCOUNT_PARAMETERS: account refused.");
                    }
                } else {
                    Log.e(CoreConfig.serviceName,
                            TAG + "onNewCommand COMMAND_SET_CONTACT_SYNC_ACCOUNT_PARAMETERS: no account controller.");
                }
                // The original bundle is echoed back whether the accounts were accepted or not.
                if (resultReceiver != null) {
                    resultReceiver.send(RECEIVER_RESULT_CODE_SET_SYNC_ACCOUNT_PARAMS, b);
                }
            }
        } else if (command.equals("service.sync.SyncManager.setsyncparameters")) {
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "onNewCommand COMMAND_SET_SYNC_PARAMETERS");
            }
            // Updates settings from a key map; an absent or empty map restores every value from
            // the service configuration instead.
            Bundle b = intent.getBundleExtra("sync_params");
            String param = "";
            if (b != null) {
                ResultReceiver resultReceiver = intent.getParcelableExtra("result_receiver_param");
                HashMap<?, ?> map = (HashMap<?, ?>) b.getSerializable("sync_parameters_map");
                if (map == null || map.isEmpty()) {
                    // Load values from service params.
                    _serverUrl = _syncServiceParam.syncServerUrl;

                    // With syncOverWifi the stored modes are reread, so stored ones survive the
                    // reset; without it both modes become 3G.
                    if (_syncServiceParam.syncOverWifi) {
                        reloadTransferModes();
                    } else {
                        _syncTransferModeAuto = SyncConfigTransferMode.SYNC_TRANSFER_MODE_3G;
                        _syncTransferModeManual = SyncConfigTransferMode.SYNC_TRANSFER_MODE_3G;
                    }
                    // Restored values are all written and committed together; this branch sends no
                    // ResultReceiver reply.
                    _syncWhileRoaming = _syncServiceParam.syncWhileRoaming;
                    _journalSize = _syncServiceParam.journalSize;
                    _enableAuthMd5 = _syncServiceParam.enableAuthMD5;
                    _stopSyncLowBattery = _syncServiceParam.stopSyncLowBattery;
                    _cleanServiceAfterSimSwap = _syncServiceParam.cleanServiceAfterSimSwap;

                    // Save all settings in sync manager preferences.
                    _sharedPreferencesManager.putInt("prefssynchistorysize", _journalSize);
                    _sharedPreferencesManager.putBoolean("prefauhenticatioonmd5", _enableAuthMd5);
                    _sharedPreferencesManager.putBoolean("prefstoplowbattery", _stopSyncLowBattery);
                    _sharedPreferencesManager.putBoolean("prefresetdataaftersimswap", _cleanServiceAfterSimSwap);
                    saveTransferModes();
                    _sharedPreferencesManager.putBoolean("prefsyncwhileroaming", _syncWhileRoaming);
                    _sharedPreferencesManager.putString("prefsyncserverurl", _serverUrl);
                    _sharedPreferencesManager.commit();
                } else {

                    // nbChange counts preference writes that need a commit; transfer-mode changes
                    // are saved through their own calls and do not increment it.
                    int nbChange = 0;
                    // SYNC_TRANSFER_MODE sets manual and auto together; the
                    // SYNC_TRANSFER_MODE_AUTO key, checked next, can then override auto. Example:
                    // WIFI plus auto ALL leaves manual WIFI and auto ALL.
                    if (map.get(SyncConfigKey.SYNC_TRANSFER_MODE) != null) {
                        SyncConfigTransferMode transferMode = (SyncConfigTransferMode) map.get(SyncConfigKey.SYNC_TRANSFER_MODE);
                        if (CoreConfig.DEBUG) {
                            param = "onNewCommand: transferMode =  " + transferMode;
                        }
                        if (_syncTransferModeManual != transferMode) {
                            // set both manual and auto mode to this value.
                            _syncTransferModeManual = transferMode;
                            _syncTransferModeAuto = transferMode;
                            saveTransferModes();
                        }
                    }
                    if (map.get(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO) != null) {
                        SyncConfigTransferMode transferModeAuto = (SyncConfigTransferMode) map.get(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO);
                        if (CoreConfig.DEBUG) {
                            param = "onNewCommand: transferModeAuto =  " + transferModeAuto;
                        }
                        if (_syncTransferModeAuto != transferModeAuto) {
                            _syncTransferModeAuto = transferModeAuto;
                            _sharedPreferencesManager.saveTransferModeAuto(_syncTransferModeAuto, _syncServiceParam.transferModeAuto);
                        }
                    }
                    // The boolean keys follow one pattern: apply and persist only when the value
                    // differs, counting one change.
                    if (map.get(SyncConfigKey.SYNC_WHILE_ROAMING) != null) {
                        boolean b_syncWhileRoaming = (boolean) ((Boolean) map.get(SyncConfigKey.SYNC_WHILE_ROAMING));
                        if (CoreConfig.DEBUG) {
                            param = param + " sync while roaming =  " + b_syncWhileRoaming;
                        }
                        if (_syncWhileRoaming != b_syncWhileRoaming) {
                            _syncWhileRoaming = b_syncWhileRoaming;
                            _sharedPreferencesManager.putBoolean("prefsyncwhileroaming", _syncWhileRoaming);
                            nbChange++;
                        }
                    }
                    if (map.get(SyncConfigKey.ENABLE_AUTHENTICATION_MD5) != null) {
                        boolean b_enableAuthMd5 = (boolean) ((Boolean) map.get(SyncConfigKey.ENABLE_AUTHENTICATION_MD5));
                        if (CoreConfig.DEBUG) {
                            param = param + " enable authentication MD5 =  " + b_enableAuthMd5;
                        }
                        if (_enableAuthMd5 != b_enableAuthMd5) {
                            _enableAuthMd5 = b_enableAuthMd5;
                            _sharedPreferencesManager.putBoolean("prefauhenticatioonmd5", _enableAuthMd5);
                            // The engine's own MD5 flag is updated at once so its next session
                            // uses it.
                            if (_remoteSyncManager != null) {
                                _remoteSyncManager.getSyncInfos().setAuthMd5(_enableAuthMd5);
                            }
                            nbChange++;
                        }
                    }
                    if (map.get(SyncConfigKey.SYNC_RESET_DATA_AFTER_SIM_SWAP) != null) {
                        boolean b_cleanServiceAfterSimSwap = (boolean) ((Boolean) map
                                .get(SyncConfigKey.SYNC_RESET_DATA_AFTER_SIM_SWAP));
                        if (CoreConfig.DEBUG) {
                            param = param + " clean service after simswap =  " + b_cleanServiceAfterSimSwap;
                        }
                        if (_cleanServiceAfterSimSwap != b_cleanServiceAfterSimSwap) {
                            _cleanServiceAfterSimSwap = b_cleanServiceAfterSimSwap;
                            _sharedPreferencesManager.putBoolean("prefresetdataaftersimswap", _cleanServiceAfterSimSwap);
                            nbChange++;
                        }
                    }
                    if (map.get(SyncConfigKey.SYNC_STOP_LOW_BATTERY) != null) {
                        boolean b_stopSyncLowBattery = (boolean) ((Boolean) map.get(SyncConfigKey.SYNC_STOP_LOW_BATTERY));
                        if (CoreConfig.DEBUG) {
                            param = param + " stop sync if low battery =  " + b_stopSyncLowBattery;
                        }
                        if (_stopSyncLowBattery != b_stopSyncLowBattery) {
                            _stopSyncLowBattery = b_stopSyncLowBattery;
                            _sharedPreferencesManager.putBoolean("prefstoplowbattery", _stopSyncLowBattery);
                            nbChange++;
                        }
                    }
                    // A history size of -1 means leave it; any other value is stored and stored
                    // history is trimmed to it straight away.
                    if (map.containsKey(SyncConfigKey.SYNC_HISTORY_SIZE)) {
                        int newJournalSize = (int) ((Integer) map.get(SyncConfigKey.SYNC_HISTORY_SIZE));
                        if (newJournalSize != -1) {
                            _journalSize = newJournalSize;
                            if (CoreConfig.DEBUG) {
                                param = param + " change history size to " + _journalSize;
                            }
                            _sharedPreferencesManager.putInt("prefssynchistorysize", _journalSize);
                            SyncProvider.cleanHistory(_context, newJournalSize);
                            nbChange++;
                        }
                    }
                    // An empty or invalid server URL ends the whole command: earlier changes are
                    // not committed here and the ResultReceiver gets no reply.
                    if (map.containsKey(SyncConfigKey.SERVER_URL)) {
                        String syncServerUrl = (String) map.get(SyncConfigKey.SERVER_URL);
                        if (TextUtils.isEmpty(syncServerUrl)) {
                            Log.i(CoreConfig.serviceName, TAG
                                    + "The server url has not been configured. It must not be empty.");
                            return;
                        } else if (!Utils.isValidUrl(syncServerUrl)) {
                            Log.e(CoreConfig.serviceName, TAG + "The following url is invalid: " + syncServerUrl);
                            return;
                        }

                        // The URL is written only when it differs from the current one or none is
                        // set.
                        if (!TextUtils.isEmpty(_serverUrl)) {
                            if (syncServerUrl.compareTo(_serverUrl) != 0) {
                                setServerUrl(syncServerUrl, false);
                                nbChange++;
                            }
                        } else {
                            setServerUrl(syncServerUrl, false);
                            nbChange++;
                        }
                    }
                    // The Wi-Fi URL goes into the same _serverUrl, so when both keys are present
                    // and differ the Wi-Fi value is the one kept.
                    if (map.containsKey(SyncConfigKey.SERVER_WIFI_URL)) {
                        String syncServerWifiUrl = (String) map.get(SyncConfigKey.SERVER_WIFI_URL);
                        if (!TextUtils.isEmpty(syncServerWifiUrl)) {
                            if (!Utils.isValidUrl(syncServerWifiUrl)) {
                                Log.e(CoreConfig.serviceName, TAG + "The following url is invalid: " + syncServerWifiUrl);
                            }
                            if (!TextUtils.isEmpty(_serverUrl)) {
                                if (syncServerWifiUrl.compareTo(_serverUrl) != 0) {
                                    setServerUrl(syncServerWifiUrl, false);
                                    nbChange++;
                                }
                            } else {
                                setServerUrl(syncServerWifiUrl, false);
                                nbChange++;
                            }
                        }
                    }
                    if (CoreConfig.DEBUG) {
                        Log.v(CoreConfig.serviceName, TAG + param);
                    }
                    // One commit covers every change counted above.
                    if (nbChange != 0) {
                        _sharedPreferencesManager.commit();
                        if (LOCAL_DEBUG) {
                            Log.v(CoreConfig.serviceName, TAG + "onNewCommand COMMAND_SET_SYNC_PARAMETERS committed");
                        }
                    }
                    if (resultReceiver != null) {
                        resultReceiver.send(RECEIVER_RESULT_CODE_SET_SYNC_PARAMS, b);
                    }
                }
            }
        } else if (command.equals("service.sync.SyncManager.getsyncparameters")) {
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "onNewCommand COMMAND_GET_SYNC_PARAMETERS");
            }
            // Collects current settings, per-database flags and schedule settings and returns them
            // in one bundle through the ResultReceiver.
            ResultReceiver resultReceiver = intent.getParcelableExtra("result_receiver_param");
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put(SyncConfigKey.SYNC_WHILE_ROAMING, (Boolean) _syncWhileRoaming);
            // Transfer modes are reread first so the reply matches what is stored.
            reloadTransferModes();
            map.put(SyncConfigKey.SYNC_TRANSFER_MODE, _syncTransferModeManual);

            // The auto mode is reported only when it differs from manual, matching how
            // setsyncparameters treats a lone SYNC_TRANSFER_MODE key as both.
            if (_syncTransferModeManual != _syncTransferModeAuto) {
                map.put(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO, _syncTransferModeAuto);
            }

            map.put(SyncConfigKey.SYNC_STOP_LOW_BATTERY, (Boolean) _stopSyncLowBattery);
            map.put(SyncConfigKey.SYNC_RESET_DATA_AFTER_SIM_SWAP, (Boolean) _cleanServiceAfterSimSwap);
            map.put(SyncConfigKey.ENABLE_AUTHENTICATION_MD5, (Boolean) _enableAuthMd5);
            map.put(SyncConfigKey.SYNC_HISTORY_SIZE, _journalSize);
            map.put(SyncConfigKey.SERVER_URL, _serverUrl);
            // Both URL keys report the single _serverUrl.
            map.put(SyncConfigKey.SERVER_WIFI_URL, _serverUrl);

            Bundle b = new Bundle();
            b.putSerializable("sync_params", map);
            if (_accountController != null) {
                b.putSerializable("sync_account_parameters_map",
                        (ArrayList) SyncTools.getSyncAccountsSynchronized(_accountController.loadContactAccounts()));
            } else {
                Log.e(CoreConfig.serviceName,
                        TAG + "onNewCommand COMMAND_GET_SYNC_PARAMETERS _accountController Not defined");
            }
            b.putIntArray("declared_dbids", getDeclaredDbIds());

            // String of declared databases ids are added if the autoSyncDbs is not null and not
            // empty.
            int[] declaredDatabases = getDeclaredDbIds();
            // Every declared database starts with auto-sync and scheduling off and the SYNC
            // profile; only saved databases are switched on below.
            if (declaredDatabases != null && declaredDatabases.length > 0) {
                HashMap<Object, HashMap<Object, Object>> syncDatabaseParameterMap = new HashMap<Object, HashMap<Object, Object>>(
                        declaredDatabases.length);
                for (int declaredDb : declaredDatabases) {
                    HashMap<Object, Object> dbParamMap = new HashMap<Object, Object>();
                    dbParamMap.put(SyncDatabaseConfigKey.ENABLE_AUTO_SYNC, Boolean.FALSE);
                    dbParamMap.put(SyncDatabaseConfigKey.ENABLE_SCHEDULING, Boolean.FALSE);
                    dbParamMap.put(SyncDatabaseConfigKey.BACKGROUND_SYNC_PROFILE, SyncProfile.SYNC);
                    syncDatabaseParameterMap.put(SyncTools.getDatabase(declaredDb), dbParamMap);
                }

                int atAnyChange = _sharedPreferencesManager.getInt("SyncAtAnyChange", PREFS_BACKUP_MODE_MANUAL);
                int scheduleMode = _sharedPreferencesManager.getInt("SyncSchedule", PREFS_BACKUP_MODE_MANUAL);
                if (LOCAL_DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "onNewCommand COMMAND_GET_SYNC_PARAMETERS - At any change mode = " + atAnyChange
                            + " - Schedule mode = " + scheduleMode);
                }
                // Example: SyncAtAnyChange 5 and SyncSchedule 1 marks only the saved auto-sync
                // databases ENABLE_AUTO_SYNC; the scheduling loop runs but sets nothing, since the
                // mode is not daily, weekly or monthly.
                if (atAnyChange != PREFS_BACKUP_MODE_MANUAL || scheduleMode != PREFS_BACKUP_MODE_MANUAL) {
                    // add the current Db for autosync
                    int[] autoSyncDbs = _sharedPreferencesManager.getAutoSyncDbs(getDeclaredDbIds());
                    if (autoSyncDbs != null && autoSyncDbs.length > 0) {
                        for (int autoSyncDb : autoSyncDbs) {
                            HashMap<Object, Object> dbParam = syncDatabaseParameterMap.get(SyncTools.getDatabase(autoSyncDb));
                            if (atAnyChange == PREFS_BACKUP_MODE_AT_CHANGES) {
                                if (LOCAL_DEBUG) {
                                    Log.v(CoreConfig.serviceName, TAG
                                            + "onNewCommand COMMAND_GET_SYNC_PARAMETERS - Enable AtAnyChange for DB Id = " + autoSyncDb);
                                }
                                if (dbParam != null) {
                                    dbParam.put(SyncDatabaseConfigKey.ENABLE_AUTO_SYNC, Boolean.TRUE);
                                }
                            }
                        }
                    } else {
                        if (CoreConfig.DEBUG) {
                            Log.i(CoreConfig.serviceName,
                                    TAG + "onNewCommand COMMAND_GET_SYNC_PARAMETERS no database declared for autosync");
                        }
                    }

                    // add the current Db for scheduling
                    int[] scheduledSyncDbs = _sharedPreferencesManager.getScheduledSyncDbs(getDeclaredDbIds());
                    if (scheduledSyncDbs != null && scheduledSyncDbs.length > 0) {
                        for (int scheduledSyncDb : scheduledSyncDbs) {
                            HashMap<Object, Object> dbParam = syncDatabaseParameterMap.get(SyncTools.getDatabase(scheduledSyncDb));
                            if (scheduleMode == PREFS_BACKUP_MODE_DAILY
                                    || scheduleMode == PREFS_BACKUP_MODE_WEEKLY
                                    || scheduleMode == PREFS_BACKUP_MODE_MONTHLY) {
                                if (LOCAL_DEBUG) {
                                    Log.v(CoreConfig.serviceName, TAG
                                            + "onNewCommand COMMAND_GET_SYNC_PARAMETERS - Enable Scheduling for DB Id = " + scheduledSyncDb);
                                }
                                if (dbParam != null) {
                                    dbParam.put(SyncDatabaseConfigKey.ENABLE_SCHEDULING, Boolean.TRUE);
                                }
                            }
                        }
                    } else {
                        if (CoreConfig.DEBUG) {
                            Log.i(CoreConfig.serviceName,
                                    TAG + "onNewCommand COMMAND_GET_SYNC_PARAMETERS no database declared for scheduling");
                        }
                    }
                }
                b.putSerializable("sync_database_configuration_parameters_map", syncDatabaseParameterMap);
            } else {
                Log.e(CoreConfig.serviceName, TAG + "onNewCommand COMMAND_GET_SYNC_PARAMETERS no database declared");
            }

            // Scheduling parameters
            HashMap<Object, Object> scheduleMap = new HashMap<Object, Object>();
            // Day of week and day of month fall back to the schedule controller defaults when
            // never stored.
            scheduleMap.put(SyncSchedulingKey.SYNC_SCHEDULING_DAY_OF_WEEK,
                    _sharedPreferencesManager.getInt("autonewsyncdayofweek", SyncScheduleController.defaultDayOfWeek));
            scheduleMap.put(SyncSchedulingKey.SYNC_SCHEDULING_DAY_OF_MONTH,
                    _sharedPreferencesManager.getInt("autonewsyncdayofmonth", SyncScheduleController.defaultDayOfMonth));

            // Each mode flag is true only for the matching stored mode; the reminder flag needs
            // the manual mode and an enabled reminder.
            int internalMode = _sharedPreferencesManager.getInt("SyncSchedule", PREFS_BACKUP_MODE_MANUAL);
            scheduleMap.put(SyncSchedulingKey.SYNC_SCHEDULING_MODE_DAILY, (Boolean) (internalMode == PREFS_BACKUP_MODE_DAILY));
            scheduleMap.put(SyncSchedulingKey.SYNC_SCHEDULING_MODE_WEEKLY, (Boolean) (internalMode == PREFS_BACKUP_MODE_WEEKLY));
            scheduleMap.put(SyncSchedulingKey.SYNC_SCHEDULING_MODE_MONTHLY, (Boolean) (internalMode == PREFS_BACKUP_MODE_MONTHLY));
            scheduleMap.put(SyncSchedulingKey.SYNC_SCHEDULING_REMINDER,
                    (Boolean) (internalMode == PREFS_BACKUP_MODE_MANUAL && _syncScheduleController.isReminderEnabled()));
            b.putSerializable("param_scheduling", scheduleMap);
            if (resultReceiver != null) {
                resultReceiver.send(RECEIVER_RESULT_CODE_GET_SYNC_PARAMS, b);
            }
        } else {
            _syncScheduleController.handleCommand(intent);
        }
    }

    /**
     * Runs the launch checks with the current roaming allowance and, when they fail, writes a
     * failed history entry carrying the check's code; returns 0 when a sync could start.
     */
    public final int checkAndRecordLaunch(boolean roaming) {
        int canLaunch = canLaunchSync(isRoamingSyncAllowed());
        if (canLaunch != 0) {
            SyncProvider.saveHistory(_context, 0, System.currentTimeMillis(), 0, 0, true, canLaunch, 0, null, true, -1, null, _journalSize);
        }
        return canLaunch;
    }

    /**
     * Hands a request to the queue controller unchanged.
     */
    public final void enqueueSync(TSyncParam syncParam) {
        _syncQueueController.startSyncAsap(syncParam);
    }

    /**
     * Runs startSyncIfPossible on the caller's thread, which blocks until the engine returns and
     * logs any Throwable, or on a new thread when async is true.
     */
    public final void startSync(final TSyncParam syncParam, boolean async) {
        if (!async) {
            try {
                startSyncIfPossible(syncParam);
            } catch (Throwable throwable) {
                Log.e(CoreConfig.serviceName, TAG + "startSyncIfPossible - Throwable " + throwable.getMessage(), throwable);
            }
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    startSyncIfPossible(syncParam);
                }
            });
            thread.start();
        }
    }

    /**
     * Engine progress callback. Unless the current request is silent, it asks the platform to sync
     * the contacts or calendar authority in native mode, then broadcasts a TSyncEvent with the
     * request's sync type. Nothing is sent while no request is recorded. It returns true on every
     * path, and stopSync also calls it with fixed values when no sync runs.
     */
    @Override
    public final boolean onSyncEvent(int currentState, int databaseId, String headerMessage, long serverItemsAdded, long serverItemsDeleted,
            long serverItemsUpdated, long progressPercent, int totalPercent) {
        if (_syncParam != null && !_syncParam.isSilentMode()) {
            if (_accountController.getMode() == AccountController.AccountControllerMode.MODE_NATIVE) {
                String authority = null;
                // Only database 2 (contacts) and 2048 (calendar) map to an authority; others
                // request nothing.
                if (databaseId == 2048) {
                    authority = CalendarTools$Calendars.authority;
                } else if (databaseId == 2) {
                    authority = ContactsContract.AUTHORITY;
                }
                if (!TextUtils.isEmpty(authority)) {
                    // false means the platform sync is requested without forcing it, unlike the
                    // forced request in startSyncIfPossible.
                    _accountController.requestSync(authority, false /* don't force the sync */);
                }
            }

            TSyncEvent syncEvent = new TSyncEvent(currentState, databaseId, headerMessage, serverItemsAdded, serverItemsDeleted, serverItemsUpdated,
                    progressPercent, totalPercent, _syncParam.getSyncType());

            Intent intent = new Intent()
                    .putExtra("ApiLauncherClass", _apiLauncherClass)
                    .putExtra(PARAM_SYNC_EVENT, syncEvent);
            DeviceServiceApi.sendBroadcast(_context, "send_api_event", intent);

        } else {
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "onSyncEvent - SilentMode");
            }
        }
        return true;
    }

    /**
     * Resumes a sync only when one was suspended for low battery, none is running, and the
     * stop-on-low-battery setting is still on; the suspend flag is cleared afterwards.
     */
    @Override
    public final void onBatteryLevelGood() {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "onBatteryLevelGood");
        }
        if (_syncSuspendedBattery && !isSyncRunning() && _stopSyncLowBattery) {
            if (CoreConfig.DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "onBatteryLevelGood resume the suspended sync");
            }
            // enqueueResumeSync reuses the ongoing request if launchSync kept it, else rebuilds
            // one from the engine's last-sync infos.
            enqueueResumeSync(false);
            _syncSuspendedBattery = false; // reset the flag to indicate no sync is suspended due
                                           // to bad battery
        } else {
            if (LOCAL_DEBUG) {
                Log.w(CoreConfig.serviceName, TAG + "batteryLevelGood no current sync or not previously suspended");
            }
        }
    }

    /**
     * Pushes the current network type into the engine's sync infos, taking it from the forced
     * mobile link when one is active and from phone state otherwise; does nothing without an
     * engine.
     */
    public final void updateNetworkType() {
        if (LOCAL_DEBUG) {

            Log.v(CoreConfig.serviceName, TAG + "updateNetworkType");
        }
        if (_remoteSyncManager != null) {
            if (_network3GTools.isForceMobileConnection()) {
                if (CoreConfig.DEBUG) {

                    Log.v(CoreConfig.serviceName, TAG + "updateNetworkType isForceMobileConnection");
                }
                _remoteSyncManager.getSyncInfos().setNetworkType(_network3GTools.getNetWorkType());
            } else {
                if (LOCAL_DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "updateNetworkType is not isForceMobileConnection");
                }
                _remoteSyncManager.getSyncInfos().setNetworkType(_phoneStateShareObject.getNetWorkType());
            }
        }
    }

    /**
     * Turns a content-change notification into a client-alert (type 2) request that stops when
     * nothing changed, is not retried, restarts at its end and is enqueued only if not already
     * present. Contacts map to database 2, events to 2048, and a sync-account change to {1, 2}
     * only in raw-contacts mode, without stop-if-no-change. Other notification types produce no
     * request.
     */
    @Override
    public final void onContentChangedNotification(NotificationContentChanged notificationContentChanged) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "onContentChangedNotification - Receive notification on type=" + notificationContentChanged);
        }
        if (notificationContentChanged != null) {
            TSyncParam syncParam = new TSyncParam(_context);
            syncParam.setSyncMainType("sync");
            syncParam.setSyncCmd(1);
            syncParam.setSyncType(2);
            syncParam.setStopIfNoChange(true);
            syncParam.setRetrySync(false);
            syncParam.setRestartSyncAtEnd(true);
            syncParam.setEnqueueIfNotExist(true);
            // Roaming permission is taken at notification time, not at launch.
            syncParam.setRoaming(isRoamingSyncAllowed());
            switch (notificationContentChanged) {
            case CONTACT:
                if (CoreConfig.DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "onContentChangedNotification - Contact changed");
                }
                syncParam.setDbIds(new int[] { 2 });
                break;
            case EVENT:
                if (CoreConfig.DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "onContentChangedNotification - Event changed");
                }
                syncParam.setDbIds(new int[] { 2048 });
                break;
            case SYNC_ACCOUNT:
                if (CoreConfig.DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "onContentChangedNotification - SyncAccount changed");
                }
                if (_accountController != null && _accountController.getMode() == AccountController.AccountControllerMode.MODE_RAWCONTACTS) {
                    syncParam.setDbIds(new int[] { 1, 2 });
                    syncParam.setStopIfNoChange(false);
                }
                break;
            default:
                break;
            }
            // A SYNC_ACCOUNT change outside raw-contacts mode, or any other type, leaves the ids
            // null and is dropped here.
            if (syncParam.getDbIds() == null) {
                if (CoreConfig.DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "onContentChangedNotification - no db linked to the event");
                }
                return;
            }
            // Unlike the startsync command there is no completeSyncDatabases call here;
            // startSyncIfPossible adds the sync-account database later when needed.
            setSyncModesForParam(syncParam);
            setSyncNotifsUI(syncParam);
            setTransferModePerConnector(syncParam);
            _syncQueueController.startSyncAsap(syncParam);
        } else {
            Log.e(CoreConfig.serviceName, TAG + "onContentChangedNotification - invalid parameter");
        }
    }

    /**
     * Routes SYNC push commands with a result to onNewPushCommand and SYNC_SETTINGS ones to
     * onSyncSettings, which checks the result type itself.
     */
    @Override
    public final void onPushNotification(PushNotificationCommand command, Object result) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "onPushNotification - Receive notification on type=" + command);
        }
        if (command == PushNotificationCommand.SYNC) {
            if (result != null) {
                if (CoreConfig.DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "onPushNotification - onNewPushCommand");
                }
                onNewPushCommand(result);
            } else {
                Log.e(CoreConfig.serviceName, TAG + "onPushNotification - Error: result object is null.");
            }
        } else if (command == PushNotificationCommand.SYNC_SETTINGS) {
            onSyncSettings(result);
        }
    }

    /**
     * Reacts to user-directory commands: a login or account finalization with code 0 or 409 adopts
     * the directory's sync URL, and a logout wipes the service. Commands are compared
     * case-insensitively; a null command is logged and ignored.
     */
    @Override
    public final void onUserCommand(String command, int returnCode, String returnValue) {
        if (command == null) {
            Log.e(CoreConfig.serviceName, TAG + "onCommand - invalid command");
            return;
        }

        if (CoreConfig.DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "onCommand - Command = " + command + " RetCode = " + returnCode + " ResponseValue = "
                    + returnValue);
        }

        if (command.compareToIgnoreCase("service.user.command.login") == 0
                || command.compareToIgnoreCase("service.user.command.finalizeaccount") == 0) {
            if (returnCode == 0 || returnCode == 409) {
                // Without a directory object or a sync URL from it, the current server URL is
                // kept.
                if (_userDirectoryShareObject == null || TextUtils.isEmpty(_userDirectoryShareObject.getUrlForService(TypeService.SYNC))) {
                    return;
                }
                // The URL is committed at once, then broadcast to the launcher API in the same map
                // shape setsyncparameters accepts.
                setServerUrl(_userDirectoryShareObject.getUrlForService(TypeService.SYNC), true);
                // The sync launcher keeps a copy of the parameters: give it the new URL.
                HashMap<SyncConfigKey, Object> serverUrl = new HashMap<SyncConfigKey, Object>();
                serverUrl.put(SyncConfigKey.SERVER_URL, _serverUrl);
                serverUrl.put(SyncConfigKey.SERVER_WIFI_URL, _serverUrl);
                Bundle params = new Bundle();
                params.putSerializable("sync_parameters_map", serverUrl);
                DeviceServiceApi.sendBroadcast(_context, "api.sync.launcher.impl.DefaultSyncLauncher.updateSyncParameters",
                        new Intent().putExtra("sync_params", params));
            }
        } else if (command.compareToIgnoreCase("service.user.command.logout") == 0) {
            cleanService();
        }
    }

    /**
     * Wipes sync state only when the SIM changed and the reset-after-swap preference is on;
     * onCreate also calls it at start-up.
     */
    @Override
    public void onSimSwap(boolean simSwap) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "onSimSwap a_bSimSwap " + simSwap);
        }
        if (simSwap && _cleanServiceAfterSimSwap) {
            if (CoreConfig.DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "onSimSwap cleaning service");
            }

            cleanService();
        }
    }

    /**
     * A mobile connection coming up is passed to the retry controller.
     */
    @Override
    public void onNetworkMobileConnected() {
        _syncRetryController.onNetworkActivated();
    }

    @Override
    public void onSimStateChanged(String simId) {
        if (CoreConfig.DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "onSimStateChanged a_SimId " + simId);
        }
    }

    /**
     * Replaces the cached login, password and token used by the next launchSync; syncLogout(false)
     * runs first when a previous login or token existed, and with false it leaves the shared
     * credentials untouched.
     */
    @Override
    public final void onCredentialsChanged(String login, String password, String authToken) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "onCredentialsChange a_Login " + login);
        }

        // In case the user changes or logout, clean the currently used service.
        if (!TextUtils.isEmpty(_login) || !TextUtils.isEmpty(_authToken)) {
            syncLogout(false);
        }

        _login = login;
        _psw = password;
        _authToken = authToken;
    }

    @Override
    public final void onAccountsUpdated(boolean updated) {
        // Ignore
    }

    /**
     * When the single account is removed only the contacts mappings (database 2) are cleared, so
     * the next contacts sync runs without previous mappings.
     */
    @Override
    public final void onSingleAccountChanged() {
        Log.w(CoreConfig.serviceName,
                TAG + "onSingleAccountChanged: previous single account has been removed, then set next contacts sync as slow sync");
        clearSyncMappings(new int[] { 2 });
    }

    /**
     * Builds a controller from accountstoolsprefsfile, the resource id, the stored account file
     * path and whether database 1 is supported, with this object as its listener;
     * _connectorFactory and _syncServiceParam must already exist.
     */
    private AccountController createAccountController() {
        if (CoreConfig.DEBUG) {
            Log.v(CoreConfig.serviceName,
                    TAG + "createAccountController _accountResId " + _accountResId + " accountFilePath() "
                            + _sharedPreferencesManager.getAccountFilePath());
        }
        return new AccountController(_context, "accountstoolsprefsfile", _accountResId,
                _sharedPreferencesManager.getAccountFilePath(), _connectorFactory.isDatabaseSupported(1),
                _syncServiceParam.accountConfig, this);
    }

    /**
     * No binding: the component returns null.
     */
    @Override
    public Object onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onMediaStorageStateChanged(boolean stop) {
        // Ignore.
    }

    @Override
    public void onPhoneStateChanged(int state) {
        // Ignore.
    }

    /**
     * Declared database ids from the connector factory, or null once onDestroy has dropped it;
     * callers such as getAutoSyncDbs receive that null.
     */
    protected final int[] getDeclaredDbIds() {
        return (_connectorFactory != null) ? _connectorFactory.getDatabaseIds() : null;
    }

    /**
     * Wipes the sync service: stops any sync, turns auto-sync and schedules off, clears account
     * preferences, mappings, engine state, cookies and the server URL, clears all sync preferences
     * and broadcasts synccleanservice. enableAutoSync has to run before the preferences are
     * cleared because it reads the saved auto-sync ids.
     */
    private void cleanService() {
        if (CoreConfig.DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "cleanService");
        }
        stopSync(true, 8197);
        // Passes syncable false to AccountController for each saved database and unregisters their
        // content listeners.
        enableAutoSync(false, false);

        // Contacts (database 2) auto-sync is switched off but kept syncable, then the account
        // preferences are cleared.
        if (_accountController != null) {
            // disable the AutoSync
            _accountController.enableAutoSync(false, true /* syncable */, 2);
            // clean preferences
            _accountController.clearPrefs();
        }

        if (_syncScheduleController != null) {
            // disable any scheduled sync.
            _syncScheduleController.unregisterListener();
        }

        // Mappings of all declared databases are cleared before the engine state is reset.
        resetRemoteDatabases();
        _remoteSyncManager.resetSync();
        // reset the cookies
        BHttpConnection.initCookies(_context);

        // Reset all settings from sharedpreference
        setServerUrl(null, true);

        // clear wipes every sync preference, including the URL just written and all auto-sync and
        // schedule settings.
        _sharedPreferencesManager.clear();
        _sharedPreferencesManager.commit();

        // send an api intent to the app to report that the cleaning is done
        Intent intent = new Intent("send_api_event").putExtra("ApiLauncherClass", _apiLauncherClass)
                .putExtra(PARAM_VERB_EVENT, "service.sync.SyncManager.synccleanservice");
        DeviceServiceApi.sendBroadcast(_context, intent.getAction(), intent);
    }

    /**
     * Roaming sync needs both the app setting and the system data-roaming setting equal to 1. The
     * system value is read from Settings.Secure before API 17 and from Settings.Global from then
     * on; a failed read is logged and leaves 0, giving false. Example: app setting on and system
     * value 0 gives false.
     */
    protected final boolean isRoamingSyncAllowed() {
        if (_syncWhileRoaming) {
            long syncDefaultWhileRoaming = 0;
            try {
                if (CoreConfig.sqlTraceEnabled) {
                    SqlTools.trace("SyncManager - ", "syncWhileRoaming", StackTools.callerLocation());
                }
                if (VersionTools.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    syncDefaultWhileRoaming = Settings.Secure.getLong(_context.getContentResolver(), Settings.Secure.DATA_ROAMING);
                } else {
                    syncDefaultWhileRoaming = Settings.Global.getLong(_context.getContentResolver(), Settings.Global.DATA_ROAMING);
                }
            } catch (Exception e) {
                Log.e(CoreConfig.serviceName, TAG + "syncDefaultWhileRoaming", e);
            }
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "syncDefaultWhileRoaming = " + (syncDefaultWhileRoaming == 1));
            }
            if (syncDefaultWhileRoaming == 1) {
                return true;
            }

        }
        return false;
    }

    private void saveCalendarAccount(int accountHashCode) {
        ContactAccount calendarAccount = CalendarTools.loadCalendarAccount(_context);
        // Nothing is saved when the current calendar account already has the requested hash code.
        if (calendarAccount.hashCode() == accountHashCode) {
            // Already up-to-date, nothing to do.
            return;
        }

        // Find the corresponding account.
        List<ContactAccount> accounts = CalendarTools.listCalendarAccounts(_context);
        boolean found = false;
        // The first device calendar account whose hash code matches has its name and type saved;
        // no match, or no accounts at all, is only logged.
        if (accounts != null) {
            for (ContactAccount account : accounts) {
                if (account.hashCode() == accountHashCode) {
                    Log.v(CoreConfig.serviceName, TAG + "saveCalendarAccount: saving account id " + accountHashCode + " as " + account);
                    CalendarTools.saveCalendarAccount(_sharedPreferencesManager, account.getName(), account.getType());
                    found = true;
                    break;
                }
            }

            if (!found) {
                Log.e(CoreConfig.serviceName, TAG + "saveCalendarAccount: no account id " + accountHashCode + " found.");
            }
        } else {
            Log.e(CoreConfig.serviceName, TAG + "saveCalendarAccount: no calendar accounts found on device!");
        }
    }

    /**
     * Drops every stored cookie whose comment contains the client marker and clears the
     * external-cookie flag; it changes the map in memory only, so callers save it.
     */
    private void removeSpecificCookies() {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "removeSpecificCookies");
        }
        Map<String, Cookie> map = _cookiesManager.getCookies();
        Cookie cookie = null;
        Iterator<String> it = map.keySet().iterator();

        // Keys are gathered first and removed after the scan, since removing during keySet
        // iteration would throw ConcurrentModificationException.
        List<String> keysToRemove = new ArrayList<String>();
        String key;
        while (it.hasNext()) {
            key = it.next();
            cookie = map.get(key);
            if (!TextUtils.isEmpty(cookie.getComment()) && cookie.getComment().contains(EXTERNAL_SDK_COOKIE)) {
                keysToRemove.add(key);
            }
        }

        for (int i = 0; i < keysToRemove.size(); i++) {
            map.remove(keysToRemove.get(i));
        }
        _hasExternalCookies = false;
    }

    protected final TSyncParam getOngoingSyncParam() {
        return _ongoingSyncParam;
    }

    /**
     * Queues a resume of the last sync, using the kept ongoing request when there is one.
     */
    protected final void resumeLastSync() {
        enqueueResumeSync(false);
    }

    /**
     * Queues a resume request that cannot be delayed. With no kept ongoing request, databases and
     * modes are rebuilt from the engine's last-sync infos in their stored order.
     */
    private void enqueueResumeSync(boolean onlineResume) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "resumeLastSync");
        }
        TSyncParam syncParam = _ongoingSyncParam;
        if (syncParam == null) {
            BLastSyncInfos lastInfos = _remoteSyncManager.getSyncInfos().getLastSyncInfos();
            int nbDatabases = lastInfos.getLastNbDatabases();
            // Arrays are sized by the stored count; a missing list or a null entry leaves 0 at
            // that position. Example: count 2 with entries for 2 and 2048 gives ids {2, 2048} and
            // their stored modes.
            int[] dbIds = new int[nbDatabases];
            int[] syncModes = new int[nbDatabases];
            List<TDataBaseParameters> lastDatabases = lastInfos.getLastDatabases();
            if (lastDatabases != null) {
                Iterator<TDataBaseParameters> iterator = lastDatabases.iterator();
                for (int i = 0; i < nbDatabases && iterator.hasNext(); i++) {
                    TDataBaseParameters dataBaseParameters = iterator.next();
                    if (dataBaseParameters != null) {
                        dbIds[i] = dataBaseParameters.dbId;
                        syncModes[i] = dataBaseParameters.syncMode;
                    }
                }
            }

            // last sync infos.
            syncParam = new TSyncParam(_context);

            syncParam.setDbIds(dbIds);
            syncParam.setSyncModes(syncModes);
            syncParam.setRoaming(isRoamingSyncAllowed());
        }
        // Both the reused and the rebuilt request get resume set and delay disabled.
        syncParam.setResume(true);
        syncParam.setCanBeDelayed(false);
        _syncQueueController.startSyncAsap(syncParam);
    }

    /**
     * Asks the engine to stop a started sync and marks it stopping, so isSyncRunning turns false
     * at once and startSyncIfPossible waits for the end.
     */
    protected final void stopSync(boolean restart, int errorCode) {

        if (LOCAL_DEBUG) {
            if (CoreConfig.DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "stopSync errorcode : " + errorCode);
            }
        }

        // With nothing started, a synthetic onSyncEvent with fixed values and -1 counters is
        // emitted instead, so API clients still receive an event.
        if (_syncStarted) {
            _syncStopping = true; // Keep the flag internally
            _remoteSyncManager.stopSync(restart, errorCode);
        } else {
            // send an API event to make sure the API client gets the API event and is able to
            // quit or update its interface.
            onSyncEvent(8, 8244, null, -1L, -1L, -1L, -1L, 8244);
        }
    }

    /**
     * Blocks the caller, polling every 100 ms, until launchSync's finally clears _syncStarted;
     * _waiting marks the wait so concurrent starts are refused. There is no timeout.
     */
    private void waitForSyncStop() {
        if (!_syncStarted) {
            return;
        }
        _waiting = true;
        if (CoreConfig.DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + " Waiting for Sync stop");
        }
        while (_syncStarted) {
            try {
                Thread.sleep(100);
            } catch (Exception exception) {
            }
        }
        _waiting = false;
    }

    /**
     * Runs one request to the end on the calling thread; a null request is ignored. It completes
     * the request, then checks in order that no other sync holds the engine, credentials exist,
     * and retry spacing, delay spacing and the daily quota allow it, switches APN and runs
     * canLaunchSync. On success launchSync runs and the queue controller gets the result. Refusals
     * go through reportSyncCannotStart, except delay spacing, which re-queues the request.
     */
    private void startSyncIfPossible(TSyncParam syncParam) {
        if (syncParam == null) {
            return;
        }

        // External requests skip this step. In native mode the first contacts (2) or calendar
        // (2048) id found picks the authority for a forced platform sync request.
        if (!syncParam.isExternal()) {
            // Request sync only if the sync has no been launched by the AddressBook app.
            if (_accountController.getMode() == AccountController.AccountControllerMode.MODE_NATIVE) {
                if (LOCAL_DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "requestSync starting sync adapter");
                }
                String authority = null;
                int[] dbIds = syncParam.getDbIds();
                for (int dbId : dbIds) {
                    if (dbId == 2) {
                        authority = ContactsContract.AUTHORITY;
                        break;
                    } else if (dbId == 2048) {
                        authority = CalendarTools$Calendars.authority;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(authority)) {
                    if (!_accountController.requestSync(authority, true)) {
                        if (CoreConfig.DEBUG) {
                            Log.v(CoreConfig.serviceName, TAG + "requestSync can not request sync,  silent mode activated");
                        }

                        // If the platform refuses, the request turns silent for errors, so
                        // reportSyncCannotStart sends no synccannotstart broadcast for it.
                        syncParam.setSilentErrorMode(true);
                    }
                }
            }
        }

        // Same completion sequence as the startsync command, so requests from every path reach the
        // checks below filled in.
        completeSyncDatabases(syncParam);
        setSyncModesForParam(syncParam);
        setSyncNotifsUI(syncParam);
        setTransferModePerConnector(syncParam);

        int[] dbIds = syncParam.getDbIds();
        int[] syncModes = syncParam.getSyncModes();

        if (LOCAL_DEBUG) {
            Log.i(CoreConfig.serviceName, TAG + "startSyncIfPossible - " + Arrays.toString(dbIds) + " - " + Arrays.toString(syncModes));
        }
        // 8194 is the same code launchSync returns when ids or modes are missing.
        if (dbIds == null || dbIds.length == 0) {
            Log.e(CoreConfig.serviceName, TAG + "startSync - invalid databases list.");
            reportSyncCannotStart(syncParam, 8194);
            return;
        }

        // A running sync that is not stopping refuses the request with 8219; one being stopped
        // lets it continue and wait.
        if (!_syncStopping && _syncStarted) {
            Log.i(CoreConfig.serviceName, TAG + "startSync - sync already started");
            reportSyncCannotStart(syncParam, 8219);
            return;
        }

        // The stopping flag is cleared and the request recorded before waiting, so a stopSync
        // arriving during the wait sets the flag again and the check after the wait refuses with
        // 8197.
        _syncStopping = false;
        _syncParam = syncParam;

        // Only one caller may wait; a second is refused with 8219.
        if (_waiting) {
            Log.i(CoreConfig.serviceName, TAG + "startSync - sync already waiting");
            reportSyncCannotStart(_syncParam, 8219);
            return;
        }

        // Wait of stop
        waitForSyncStop();

        // Set only if stopSync ran while this call waited.
        if (_syncStopping) {
            Log.i(CoreConfig.serviceName, TAG + "startSync - sync stopped");
            reportSyncCannotStart(syncParam, 8197);
            return;
        }
        // From here the engine is claimed; each refusal below resets the flag, and launchSync's
        // finally resets it after a run. checkAccountSyncState runs again before credentials are
        // checked.
        _syncStarted = true;
        _syncSuspendedBattery = false; // we should set to false in case the battery level has
                                       // changed
                                       // between the last stop and a new start.

        checkAccountSyncState();

        // failed to find a user for authentication.
        if (_credentialsShareObject == null) {
            // No credentials object means no account to authenticate with; refused with 8205, the
            // code canLaunchSync also returns for an unusable server URL.
            Log.i(CoreConfig.serviceName, TAG + "startSync - no account we do nothing");

            // Put the sync in non launching mode
            _syncStarted = false;
            reportSyncCannotStart(syncParam, 8205);
            return;
        }

        if (syncParam.isRetrySync()) {
            // Retries are throttled: with syncRetryMinInterval 60000 ms and the last retry 20000
            // ms ago the request is refused with 8219; the first retry passes because the stored
            // time is 0.
            if (_lastRetrySyncTime > 0 && System.currentTimeMillis() - _lastRetrySyncTime < _syncServiceParam.syncRetryMinInterval) {
                // Put the sync in non launching mode
                _syncStarted = false;
                reportSyncCannotStart(syncParam, 8219);
                return;
            }
            _lastRetrySyncTime = System.currentTimeMillis();
        }

        // Spacing applies only to delayable client-alert (type 2) requests when
        // syncMinDelayInterval is positive and the request includes contacts or events.
        if (syncParam.getSyncType() == 2 && syncParam.isCanBeDelayed()
                && _syncServiceParam.syncMinDelayInterval > 0) {
            // delay a possible synchro
            // it will be relaunched afterwards.

            boolean synchroEnableDelay = false;
            int[] databaseIds = syncParam.getDbIds();
            for (int databaseId : databaseIds) {
                if (databaseId == 2048) {
                    synchroEnableDelay = true;
                    break;
                } else if (databaseId == 2) {
                    synchroEnableDelay = true;
                    break;
                }
            }

            if (synchroEnableDelay) {
                long currentTime = System.currentTimeMillis();
                if (LOCAL_DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "startSyncIfPossible currentTime " + currentTime + " _lastSyncTime " + _lastSyncTime
                            + " diff " + (currentTime - _lastSyncTime) + " compare to delay " + _syncServiceParam.syncMinDelayInterval);
                }
                // Example: interval 30000 ms and last spaced sync 10000 ms ago, so the request is
                // re-queued to run after 20000 ms without any error report; otherwise the start
                // time is recorded.
                if (currentTime - _lastSyncTime < _syncServiceParam.syncMinDelayInterval) {
                    // Put the sync in non launching mode
                    _syncStarted = false;
                    if (LOCAL_DEBUG) {
                        Log.v(CoreConfig.serviceName, TAG + "startSyncIfPossible - after the delay "
                                + (_syncServiceParam.syncMinDelayInterval - (currentTime - _lastSyncTime)));
                    }
                    _syncQueueController.startSyncDelayed(syncParam, _syncServiceParam.syncMinDelayInterval - (currentTime - _lastSyncTime));
                    return;
                } else {
                    _lastSyncTime = currentTime;
                }
            }
        }

        // daily sync limit management:
        if (_syncServiceParam.maxNbDailySync > 0 && syncParam.getSyncType() != 0) {
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "startSync - check for daily sync over quota: " + _syncServiceParam.maxNbDailySync);
            }
            // Daily quota, checked only for requests whose sync type is not 0 and only when
            // maxNbDailySync is positive: launches are counted under a preference keyed by today's
            // formatted date.
            SyncSharedPreferencesController tamSharedPreferencesController = _sharedPreferencesManager;

            // Get current date
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            String currentDateString = DateTools.formatDate(cal.getTime());

            // Read stored date
            String storedDateString = tamSharedPreferencesController.getString("LastSyncLaunchedDate", currentDateString);

            // When the stored date is another day, that day's counter key is removed so only
            // today's counter remains.
            if (!TextUtils.isEmpty(storedDateString) && !storedDateString.equalsIgnoreCase(currentDateString)) {
                // Do not keep previous day info anymore.
                tamSharedPreferencesController.remove(storedDateString);
                tamSharedPreferencesController.commit();
            }

            // count how many sync have already been launched during the day.
            int counter = tamSharedPreferencesController.getInt(currentDateString, 0);

            // A counter above maxNbDailySync refuses with 8238; otherwise the date and the counter
            // plus one are stored and committed. Example: maximum 5 with a stored counter 3 stores
            // 4 and goes on.
            if (counter > _syncServiceParam.maxNbDailySync) {
                Log.e(CoreConfig.serviceName, TAG + "startSync - sync over quota is reached, can not start sync");
                _syncStarted = false;
                reportSyncCannotStart(_syncParam, 8238);
                return;
            } else {
                // We will continue the sync anyway.
                tamSharedPreferencesController = _sharedPreferencesManager;

                // get current date.
                cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                currentDateString = DateTools.formatDate(cal.getTime());

                tamSharedPreferencesController.putString("LastSyncLaunchedDate", currentDateString);
                tamSharedPreferencesController.putInt(currentDateString, counter + 1);
                tamSharedPreferencesController.commit();
            }
        }

        // Switch to the best available APN as we are pretty sure sync is going to be launched.
        if (_apnParserConfig != null) {
            // _switchingApn is true only while the best APN is selected, just before the final
            // launch checks.
            _switchingApn = true;
            _apnParserConfig.ensureApnSelected(_context, _phoneStateShareObject);
            _switchingApn = false;
        }

        // canLaunchSync uses the request's own roaming flag and reads _syncParam, set above, for
        // the transfer mode.
        int canLaunch = canLaunchSync(syncParam.isRoaming());

        if (canLaunch == 0) {

            // The first database and mode are recorded in CurrentSyncInf for the duration of the
            // run; launchSync's finally deletes the row.
            if (dbIds != null && dbIds.length > 0 && syncModes != null && syncModes.length > 0) {
                ContentValues values = new ContentValues(2);
                values.put("dbId", dbIds[0]);
                values.put("syncMode", syncModes[0]);
                _context.getContentResolver().insert(CurrentSyncInf.CONTENT_URI, values);
                if (LOCAL_DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "insertCurrentSyncInf - dbId = " + dbIds[0] + " syncMode = " + syncModes[0]);
                }
            }

            // syncstarted carries the request cookie and item luid; sendSyncBroadcast drops it for
            // silent requests.
            Intent intent = new Intent("send_api_event")
                    .putExtra("ApiLauncherClass", _apiLauncherClass)
                    .putExtra(PARAM_VERB_EVENT, "service.sync.SyncManager.syncstarted")
                    .putExtra("cookie", syncParam.getCookie())
                    .putExtra("itemluid", syncParam.getItemLuid());

            sendSyncBroadcast(intent);

            // The retry controller's own wake lock is released here; launchSync holds this class's
            // wake lock for the run.
            if (_syncRetryController != null) {
                _syncRetryController.releaseWakeLock();
            }

            // Clearing external means a later reuse of this object, such as a kept ongoing request
            // being resumed, goes through the native platform sync request above.
            syncParam.setExternal(false);

            // Set all http params to use.
            applyHttpParams();

            // Blocks until the engine returns; the queue controller then receives the request and
            // its final code.
            int result = launchSync(_syncParam);

            if (_syncQueueController != null) {
                _syncQueueController.onSyncEnd(syncParam, result);
            }
        } else {
            if (CoreConfig.DEBUG) {
                Log.i(CoreConfig.serviceName, TAG + "startSync - cannot launch the sync");
            }
            // Refused by canLaunchSync: reported, engine released, and a failed history entry
            // written after the last sync type is set from this request's modes.
            reportSyncCannotStart(syncParam, canLaunch);

            _syncStarted = false;
            // Set the sync type so that it is recorded in the history.
            setSyncTypeForMain(_remoteSyncManager, syncModes, dbIds, _syncParam.getSyncMainType());

            SyncProvider.saveHistory(_context, 0, System.currentTimeMillis(), 0, _remoteSyncManager.getSyncInfos().getLastSyncInfos().getLastSyncType(),
                    _syncParam.getSyncType() != 0, canLaunch, 0, null, true, -1,
                    null, _journalSize);
        }

        // Only apply this for the account mode (no native mode)
        if (syncParam != null && syncParam.getSyncType() != 0 && _accountController != null
                && _accountController.getMode() != AccountController.AccountControllerMode.MODE_NATIVE) {
            // Runs after both launch and refusal by canLaunchSync, for requests whose type is not
            // 0 outside native mode.
            onActionEnd();
        }

    }

    /**
     * Records the request as current, broadcasts synccannotstart with code, databases, modes,
     * cookie and type unless it is silent for errors, and passes the code to the retry controller
     * when there is one.
     */
    protected final void reportSyncCannotStart(TSyncParam syncParam, int errorCode) {
        _syncParam = syncParam;
        // sendSyncBroadcast also checks the general silent mode, so both flags must be off for the
        // broadcast to go out.
        if (!_syncParam.isSilentErrorMode()) {
            Intent intent = new Intent("send_api_event")
                    .putExtra("ApiLauncherClass", _apiLauncherClass)
                    .putExtra(PARAM_VERB_EVENT, "service.sync.SyncManager.synccannotstart")
                    .putExtra("syncretcode", errorCode)
                    .putExtra("syncdbs", syncParam.getDbIds())
                    .putExtra("syncmodes", syncParam.getSyncModes())
                    .putExtra("cookie", syncParam.getCookie())
                    .putExtra("synctype", syncParam.getSyncType());
            sendSyncBroadcast(intent);
        }
        if (_syncRetryController != null) {
            _syncRetryController.manageRetry(errorCode, syncParam.getDbIds(), syncParam.getSyncModes());
        }
    }

    /**
     * Broadcasts only when a request is recorded and it is not silent; otherwise it only logs.
     */
    private void sendSyncBroadcast(Intent intent) {
        if (_syncParam != null && !_syncParam.isSilentMode()) {
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "sendSyncBroadcast - SilentMode = " + _syncParam.isSilentMode());
            }
            DeviceServiceApi.sendBroadcast(_context, intent.getAction(), intent);
        } else {
            Log.i(CoreConfig.serviceName, TAG + "sendSyncBroadcast - SilentMode not valid");
        }
    }

    /**
     * Removes the content listeners for the given databases: contacts drop CONTACT, plus
     * SYNC_ACCOUNT in raw-contacts mode, and events drop EVENT; other ids are ignored.
     */
    private void unregisterContentListeners(int[] dbIds) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "unregisterAllContentListeners, for DBs " + Arrays.toString(dbIds));
        }
        for (int dbId : dbIds) {
            switch (dbId) {
            case 2:
                if (_contentChangedShareObject != null) {
                    if (_accountController.getMode() == AccountController.AccountControllerMode.MODE_RAWCONTACTS) {
                        _contentChangedShareObject.unregisterListener(NotificationContentChanged.SYNC_ACCOUNT, SyncManager.this);
                    }
                    _contentChangedShareObject.unregisterListener(NotificationContentChanged.CONTACT, SyncManager.this);
                }
                break;
            case 2048:
                if (_contentChangedShareObject != null) {
                    _contentChangedShareObject.unregisterListener(NotificationContentChanged.EVENT, SyncManager.this);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Registers the same listeners unregisterContentListeners removes, but only for ids also saved
     * as auto-sync. Example: sync {1, 2, 2048} with only 2 saved registers CONTACT, plus
     * SYNC_ACCOUNT in raw-contacts mode.
     */
    private void registerContentListeners(int[] dbIds) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "registerAllContentListeners, for DBs " + Arrays.toString(dbIds));
        }
        int[] autoSyncDbs = _sharedPreferencesManager.getAutoSyncDbs(getDeclaredDbIds());
        // With no saved auto-sync databases nothing is registered.
        if (autoSyncDbs == null) {
            if (CoreConfig.DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "no autosync db defined");
            }
            return;
        }
        for (int dbId : dbIds) {
            boolean dbIsAutoSync = false;
            for (int autoSyncDb : autoSyncDbs) {
                if (autoSyncDb == dbId) {
                    dbIsAutoSync = true;
                    break;
                }
            }
            if (dbIsAutoSync) {
                switch (dbId) {
                case 2:

                    if (_contentChangedShareObject != null) {
                        if (_accountController.getMode() == AccountController.AccountControllerMode.MODE_RAWCONTACTS) {
                            // register listener on contact sync account change
                            _contentChangedShareObject.registerListener(NotificationContentChanged.SYNC_ACCOUNT, SyncManager.this);
                        }
                        _contentChangedShareObject.registerListener(NotificationContentChanged.CONTACT, SyncManager.this);
                    }

                    break;
                case 2048:

                    if (_contentChangedShareObject != null) {
                        _contentChangedShareObject.registerListener(NotificationContentChanged.EVENT, SyncManager.this);
                    }

                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Runs one engine session: builds headers, takes wake and Wi-Fi locks, mutes content
     * listeners, starts the engine and reacts to its code; its finally block releases the locks,
     * deletes CurrentSyncInf and clears _syncStarted. Returns the engine code, the engine's last
     * sync error when that code is 0, or -1 if an exception struck before the engine answered.
     */
    @SuppressLint("Wakelock")
    int launchSync(TSyncParam syncParam) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "launchSync");
        }
        // engineDone keeps a real engine code when a later step throws; before the engine answers,
        // an exception yields -1.
        int retCode = -1;
        // Once the engine has answered, an error keeps its return code.
        boolean engineDone = false;
        try {

            // The existing map instance is cleared rather than replaced.
            if (_httpHeaders != null) {
                _httpHeaders.clear();
            } else {
                _httpHeaders = new HashMap<String, String>();
            }
            String syncmode = null;
            // Example: sync type 2 sends client alert; type 0 or any other unlisted type sends
            // manual.
            switch (syncParam.getSyncType()) {
            case 1:
                syncmode = SYNC_MODE_SCHEDULED;
                break;
            case 2:
                syncmode = SYNC_MODE_CLIENT_ALERT;
                break;
            case 3:
                syncmode = SYNC_MODE_SERVER_ALERT;
                break;
            default:
                syncmode = SYNC_MODE_MANUAL;
                break;
            }

            _httpHeaders.put("x-vox-syncmode", syncmode);
            // Comma-separated database names; the first-sync header lists only databases the
            // engine marks as first sync and is omitted when there are none.
            _httpHeaders.put("x-vox-db-names", buildDbNamesString(syncParam.getDbIds()));
            String firstdbs = buildFirstSyncDbNames(syncParam.getDbIds());
            if (firstdbs != null) {
                _httpHeaders.put("x-vox-first-sync", firstdbs);
            }

            // The token header key is x-nwb-token unless the configuration names another.
            if (!TextUtils.isEmpty(_authToken)) {
                String tokenKey = "x-nwb-token";
                if (!TextUtils.isEmpty(_syncServiceParam.authenticationHeaderKey)) {
                    tokenKey = _syncServiceParam.authenticationHeaderKey;
                }
                if (CoreConfig.DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "setHttpHeader key:" + tokenKey);
                }
                _httpHeaders.put(tokenKey, _authToken);
            }

            // Client headers go in last and overwrite built-in headers with the same name.
            addSpecificHttpHeaders();
            if (CoreConfig.DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "launchSync Acquire WakeLock " + _wakeLock.toString());
            }
            // Both locks are non-counted and released once in the finally block.
            _wakeLock.acquire();
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "launchSync Acquire WifiLock " + _wifiLock.toString());
            }
            _wifiLock.acquire();

            // Temp disabling the listeners.
            int atAnyChange = _sharedPreferencesManager.getInt("SyncAtAnyChange", PREFS_BACKUP_MODE_MANUAL);

            // With content-change auto-sync on, listeners for this sync's databases are removed
            // for the run, so changes to those databases during it queue no client-alert syncs;
            // they come back below if auto-sync is still on.
            if (atAnyChange != PREFS_BACKUP_MODE_MANUAL) {
                unregisterContentListeners(syncParam.getDbIds());
            }

            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "_remoteSyncManager.startSync");
            }

            // Recorded before the engine starts so that enqueueResumeSync and a stop during the
            // run see this request.
            _ongoingSyncParam = syncParam;

            int[] dbIds = syncParam.getDbIds();
            int[] syncModes = syncParam.getSyncModes();

            // Missing ids or modes skip the engine and return 8194.
            if (dbIds == null || dbIds.length == 0 || syncModes == null || syncModes.length == 0) {
                retCode = 8194;
            } else {

                setSyncTypeForMain(_remoteSyncManager, syncModes, dbIds, syncParam.getSyncMainType());

                Object[] connectors = null;
                // buildConnectors may rewrite the contacts mode to 203 and set the
                // delete-on-export flag used after the run.
                connectors = buildConnectors(syncParam);

                // check if we must do a force slow sync
                boolean forceSlowSync = false;

                // Done once per service instance, since the flag is cleared after the check.
                // Example: stored VersionCode 41 and current 42 force a slow sync and store 42; an
                // empty stored value at first run also forces one.
                if (_syncServiceParam.forceSlowSyncRequired) {
                    String storedVersionCode = _sharedPreferencesManager.getString("VersionCode", "");
                    String currentVersionCode = VersionTools.getVersionCode(_context);
                    if (LOCAL_DEBUG) {
                        Log.v(CoreConfig.serviceName, TAG + "checkForForceSlowSync - storedVersionCode " + storedVersionCode
                                + " currentVersionCode " + currentVersionCode);
                    }
                    if (!currentVersionCode.equalsIgnoreCase(storedVersionCode)) {
                        Log.i(CoreConfig.serviceName, TAG + "startSync - the software client has been changed" + " => " + "force slow sync ");
                        forceSlowSync = true;

                        _sharedPreferencesManager.putString("VersionCode", currentVersionCode);
                        _sharedPreferencesManager.commit();
                    }
                    _syncServiceParam.forceSlowSyncRequired = false; // force slow sync has been
                                                                     // checked, all.
                }

                // A pending forced slow sync is consumed before the engine starts:
                // setForceSlowSync(false) clears and persists the flag, so a failed run does not
                // repeat it.
                if (forceSlowSync || _forceNextSyncToSlowSync) {
                    setForceSlowSync(false);
                    forceSlowSync = true;
                }

                if (forceSlowSync) {
                    Log.i(CoreConfig.serviceName, TAG + "startSync - force slow sync");
                }
                // When mobile data is forced over Wi-Fi, the network type comes from the forced
                // mobile link.
                String networkType = _phoneStateShareObject.getNetWorkType();
                // With the mobile route forced over Wi-Fi, the reported network type comes from
                // the forced link.
                if (_network3GTools.isForceMobileConnection()) {
                    networkType = _network3GTools.getNetWorkType();
                }

                boolean isStopIfNoChange = syncParam.isStopIfNoChange();
                boolean isLight = _syncServiceParam.light;
                // A resumed sync is not merged; any other is.
                boolean isMerge = !syncParam.isResume();
                boolean isContactCentric = false;
                boolean isWifiAuthByToken = _syncServiceParam.wifiAuthByToken;
                int lastOperationsListSize = _syncServiceParam.lastOperationsListSize;
                boolean authMsisdn = _syncServiceParam.authMsisdn;
                String packageName = _context.getPackageName();
                // Blocking engine call with the databases, connectors, current server URL,
                // credentials and history size.
                retCode = _remoteSyncManager.startSync(syncParam.getDbIds(), syncParam.getSyncModes(), connectors, null, forceSlowSync,
                        isStopIfNoChange, isLight, isMerge, isContactCentric, networkType, isWifiAuthByToken, lastOperationsListSize, authMsisdn,
                        packageName, _serverUrl, _login, _psw, _journalSize);

                // After a sync forced onto the mobile route (transfer mode 1), the default route
                // is restored unless the request restarts at its end.
                if (_network3GTools != null && _network3GTools.isForceMobileConnection()
                        && syncParam.getTransferMode() == 1) {
                    if (!syncParam.isRestartSyncAtEnd()) {
                        if (!_network3GTools.restoreDefaultConnection()) {
                            Log.e(CoreConfig.serviceName, TAG + "startSync restoreDefaultConnection failed");
                        }
                    }
                }

                if (LOCAL_DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "startSync - return " + retCode);
                }

                // 8210 and 8209 are logged by name here and handled again further down.
                if (retCode == 8210) {
                    Log.e(CoreConfig.serviceName, TAG + "startSync failed - UNKNOWN_DEVICE");
                } else if (retCode == 8209) {
                    Log.e(CoreConfig.serviceName, TAG + "startSync failed - BAD_AUTHENTICATION");
                }
            }
            engineDone = true;

            // Keep the ongoing param only when the sync must be resumed.

            boolean BResetPrefs = ((retCode == 8196)
                    || (retCode == 8233)
                    || (retCode == 8243) || _syncStopping);

            // The ongoing request survives only for codes 8196, 8233, 8243 or a requested stop;
            // otherwise it is dropped and a later resume rebuilds from the engine's last-sync
            // infos.
            if (!BResetPrefs) {
                _ongoingSyncParam = null;
            }

            // Code 8209, logged as bad authentication, switches the content-change and schedule
            // modes back to manual and turns auto-sync off while keeping databases syncable,
            // unless MSISDN authentication is used.
            if (retCode == 8209 && !_syncServiceParam.authMsisdn) {
                // set autosync off for all databases
                boolean mustCommit = false;

                atAnyChange = _sharedPreferencesManager.getInt("SyncAtAnyChange", PREFS_BACKUP_MODE_MANUAL);
                if (atAnyChange != PREFS_BACKUP_MODE_MANUAL) {
                    mustCommit = true;
                    _sharedPreferencesManager.putInt("SyncAtAnyChange", PREFS_BACKUP_MODE_MANUAL);
                }

                // scheduled sync
                int syncScheduledMode = _sharedPreferencesManager.getInt("SyncSchedule", PREFS_BACKUP_MODE_MANUAL);

                if (syncScheduledMode != PREFS_BACKUP_MODE_MANUAL) {
                    mustCommit = true;
                    _sharedPreferencesManager.putInt("SyncSchedule", PREFS_BACKUP_MODE_MANUAL);
                }

                if (mustCommit) {
                    _sharedPreferencesManager.commit();
                }

                enableAutoSync(false, true /* syncable */);
            } else if (retCode == 8223) {
                // Code 8223 turns contacts auto-sync off and non-syncable and resets both modes to
                // manual.
                if (_accountController != null) {
                    _accountController.enableAutoSync(false, false /* syncable */, 2);
                }
                _sharedPreferencesManager.putInt("SyncAtAnyChange", PREFS_BACKUP_MODE_MANUAL);
                _sharedPreferencesManager.putInt("SyncSchedule", PREFS_BACKUP_MODE_MANUAL);
                _sharedPreferencesManager.commit();
            }

            atAnyChange = _sharedPreferencesManager.getInt("SyncAtAnyChange", PREFS_BACKUP_MODE_MANUAL);
            // Re-Activate if needed the autosync.
            if (atAnyChange != PREFS_BACKUP_MODE_MANUAL) {
                // Listeners come back only if the mode is still on, which the branches above may
                // have changed.
                registerContentListeners(syncParam.getDbIds());
            }

            // The schedule is reset after every run, whatever the code.
            _syncScheduleController.resetSchedule();
            // Get the error value from engine only if nothing has gone
            // wrong with it.

            if (retCode == 0) {

                // A session code of 0 is replaced by the engine's last sync error, so a
                // database-level error still shows up.
                retCode = _remoteSyncManager.getSyncInfos().getLastSyncInfos().getLastSyncError();

            }

            // Delete-on-export is one-shot: after 0 or 8225 (partial sync) with it set, the
            // service parameter is cleared and persisted.
            if (retCode == 0 || retCode == 8225) {
                // reset the delete-on-export flag after a successful or partial export
                if (syncParam.isDeleteOnExport()) {
                    // set the sync service parameter to false, record it in preferences.
                    _syncServiceParam.deleteOnExport = false;
                    _sharedPreferencesManager.putBoolean("prefdeleteOnExport", false);
                    _sharedPreferencesManager.commit();
                }
            }

            // Auto-sync reactions by code: 8206 and 8221 switch it off and mark databases
            // non-syncable; 8210, 8215 and 8208 switch it off but keep them syncable; 8220 does
            // nothing; any code other than these and 0, 8212, 8214, 8224, 8236 or 8237 is logged
            // by name.
            if (retCode == 8206) {
                enableAutoSync(false /* autosync */, false /* syncable */);
            } else if (retCode == 8221) {
                // 8221 is the code canLaunchSync returns for a swapped SIM.
                enableAutoSync(false, false);
            } else if (retCode == 8210) {
                if (LOCAL_DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "launchSync - UNKNOWN_DEVICE");
                }
                enableAutoSync(false /* autosync */, true /* syncable */);
            } else if (retCode == 8215) {
                enableAutoSync(false /* autosync */, true /* syncable */);
            } else if (retCode == 8220) {
                // nothing to do
            } else if (retCode == 8208) {
                enableAutoSync(false /* autosync */, true /* syncable */);
            } else if (retCode != 8212 && retCode != 8224 && retCode != 8237 && retCode != 8236 && retCode != 0 && retCode != 8214) {
                Log.e(CoreConfig.serviceName, TAG + "launchSync - retcode is " + CLIENTENUM$RetCode.getRetCodeName(retCode));
            }

            if (LOCAL_DEBUG) {
                String result = null;
                switch (retCode) {
                case 0:
                    result = "success";
                    break;
                case 8225:
                    result = "failure (partial sync)";
                    break;
                case 8197:
                    result = "failure (sync stopped)";
                    break;
                case 8214:
                    result = "success (no change)";
                    break;
                default:
                    result = "failure";
                }

                Log.i(CoreConfig.serviceName, TAG + "SYNC - sync finished with " + result + " - retCode : " + retCode);
            }

            // send misc auth parameters to the API Client when needed
            if (retCode == 8230
                    && (_phoneStateShareObject.getWifi() || _syncServiceParam.siteMinderAuthEnabled)) {
                // Code 8230 on Wi-Fi or with SiteMinder enabled asks the API client for
                // authentication and skips the retry controller for this run.
                DeviceServiceApi.sendBroadcast(
                        _context,
                        "service.sync.SyncManager.wifiauthrequested",
                        new Intent().putExtra("source", 0).putExtra("cookie",
                                syncParam.getCookie()));
            } else {
                if (CoreConfig.DEBUG && (retCode != 8214)) {
                    BLastSyncInfos lastSyncInfos = _remoteSyncManager.getSyncInfos().getLastSyncInfos();
                    // Debug-only dump: counter rows 0 and 1 are labelled server, rows 2 and 3
                    // client, and columns 0, 2 and 1 added, updated and deleted.
                    int[] lastDbIds = new int[lastSyncInfos.getLastNbDatabases()];
                    for (int i = 0; i < lastDbIds.length; i++) {
                        if (lastSyncInfos.getLastDatabases().get(i) != null) {
                            lastDbIds[i] = lastSyncInfos.getLastDatabases().get(i).dbId;
                            String sSyncInfosLog = " DBid : " + lastSyncInfos.getLastDatabases().get(i).dbId + " last error : "
                                    + lastSyncInfos.getLastDatabases().get(i).lastError;
                            Log.v(CoreConfig.serviceName, TAG + "SYNC - sync infos" + sSyncInfosLog);

                            if (lastSyncInfos.getLastDatabases().get(i).counters != null) {
                                String sSyncStatInfosLog = null;
                                String sDirection = " server[Added:" + lastSyncInfos.getLastDatabases().get(i).counters[0][0] + "/"
                                        + lastSyncInfos.getLastDatabases().get(i).counters[1][0] + " Updated:"
                                        + lastSyncInfos.getLastDatabases().get(i).counters[0][2] + "/"
                                        + lastSyncInfos.getLastDatabases().get(i).counters[1][2] + " Deleted:"
                                        + lastSyncInfos.getLastDatabases().get(i).counters[0][1] + "/"
                                        + lastSyncInfos.getLastDatabases().get(i).counters[1][1];
                                sSyncStatInfosLog = " DBid : " + lastSyncInfos.getLastDatabases().get(i).dbId + sDirection;
                                Log.v(CoreConfig.serviceName, TAG + "SYNC - sync infos" + sSyncStatInfosLog);
                                sDirection = " client[Added:" + lastSyncInfos.getLastDatabases().get(i).counters[2][0] + "/"
                                        + lastSyncInfos.getLastDatabases().get(i).counters[3][0] + " Updated:"
                                        + lastSyncInfos.getLastDatabases().get(i).counters[2][2] + "/"
                                        + lastSyncInfos.getLastDatabases().get(i).counters[3][2] + " Deleted:"
                                        + lastSyncInfos.getLastDatabases().get(i).counters[2][1] + "/"
                                        + lastSyncInfos.getLastDatabases().get(i).counters[3][1];
                                sSyncStatInfosLog = " DBid : " + lastSyncInfos.getLastDatabases().get(i).dbId + sDirection;
                                Log.v(CoreConfig.serviceName, TAG + "SYNC - sync infos" + sSyncStatInfosLog);
                            }
                        }
                    }
                }

                // Every other outcome goes to the retry controller with the request's databases
                // and modes.
                if (_syncRetryController != null) {
                    _syncRetryController.handleSyncResult(retCode, syncParam.getDbIds(), syncParam.getSyncModes(), true);
                }
            }
        } catch (Exception except) {
            Log.e(CoreConfig.serviceName, TAG + "launchSync failed exception", except);
            // An exception after the engine answered keeps that code.
            if (!engineDone) {
                retCode = -1;
            }
        } finally {
            // Release failures are logged and do not stop the remaining cleanup.
            if (_wakeLock != null) {
                if (CoreConfig.DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "launchSync Release WakeLock " + _wakeLock.toString());
                }
                try {
                    _wakeLock.release();
                } catch (Exception except) {
                    Log.e(CoreConfig.serviceName, TAG + "launchSync Exception during release of wakeLock: ", except);
                }
            }
            if (_wifiLock != null) {
                if (LOCAL_DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "launchSync Release WifiLock " + _wifiLock.toString());
                }
                try {
                    _wifiLock.release();
                } catch (Exception except) {
                    Log.e(CoreConfig.serviceName, TAG + "launchSync Exception during release of wifilock: ", except);
                }
            }

            if (_context != null) {
                try {
                    // Removes the row startSyncIfPossible inserted for the run.
                    _context.getContentResolver().delete(CurrentSyncInf.CONTENT_URI, null, null);
                } catch (Exception except) {
                    Log.e(CoreConfig.serviceName, TAG + "launchSync Exception during delete of CurrentSyncInf: ", except);
                }

                if (LOCAL_DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "deleteCurrentSyncInf");
                }
            }

            // Clearing the flag last ends any waitForSyncStop loop and lets the next request claim
            // the engine.
            _syncStarted = false;
        }
        return retCode;
    }

    /**
     * Runs one database directly through SyncLauncher, bypassing the queue, the launch checks and
     * the locks; the first-sync state comes from the engine.
     */
    protected final int launchSingleDatabaseSync(int dbId) {
        boolean isFirstSync = _remoteSyncManager.getSyncInfos().isDatabaseFirstSync(dbId);

        TConnectorParameters connectorParameters = _connectorFactory.createConnectorParameters(dbId, _context, null, isFirstSync,
                _connectorFactory.getConnectorConfig(dbId));
        return SyncLauncher.launch(_context, _connectorFactory, connectorParameters, dbId);
    }

    /**
     * Persists the forced slow sync flag; setting it clears the mappings of every declared
     * database at once, and launchSync clears it when consumed.
     */
    private void setForceSlowSync(boolean forceSlowSync) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "myForceSlowSync, force = " + forceSlowSync);
        }

        _forceNextSyncToSlowSync = forceSlowSync;
        _sharedPreferencesManager.putBoolean("prefforceslowsync", _forceNextSyncToSlowSync);
        _sharedPreferencesManager.commit();

        if (_forceNextSyncToSlowSync) { // will force a slow sync: clear all previous synced
                                        // mappings.
            resetRemoteDatabases();
        }
    }

    /**
     * Null or empty ids force a slow sync of everything through setForceSlowSync(true); otherwise
     * only requested ids that are declared have their mappings cleared. Example: declared {1, 2,
     * 2048} and requested {2, 99} clears {2}; 99 is ignored.
     */
    private void forceSlowSyncForDatabases(int[] dbids) {
        if (dbids == null || dbids.length <= 0) {
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "forceSlowSync");
            }
            setForceSlowSync(true);
            return;
        }

        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "myForceSlowSync - COMMAND_FORCE_SLOW_SYNC - receive databases = " + Arrays.toString(dbids));
        }

        ArrayList<Integer> listDbToClean = new ArrayList<Integer>();
        int[] declaredDbIds = getDeclaredDbIds();
        // With no declared databases nothing is cleared.
        if (declaredDbIds == null || declaredDbIds.length <= 0) {
            return;
        }

        for (int dbId : declaredDbIds) {
            for (int dbtosync : dbids) {
                if (dbId == dbtosync) {
                    listDbToClean.add(dbId);
                }
            }
        }

        if (LOCAL_DEBUG) {
            String log = "";
            for (int iIndex = 0; iIndex < (listDbToClean.size()); iIndex++) {
                log = log + "myForceSlowSync - add database = " + listDbToClean.get(iIndex);
            }
            Log.v(CoreConfig.serviceName, TAG + log);
        }

        if (listDbToClean.size() > 0) {
            int[] dbsToClean = new int[listDbToClean.size()];

            for (int iCompt = 0; iCompt < listDbToClean.size(); iCompt++) {
                dbsToClean[iCompt] = listDbToClean.get(iCompt);
            }

            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "myForceSlowSync - Clean mapping for database = " + Arrays.toString(dbsToClean));
            }

            clearSyncMappings(dbsToClean);
        }
    }

    /**
     * In native mode only, a missing sync adapter account switches auto-sync off and marks the
     * saved databases non-syncable.
     */
    private void checkAccountSyncState() {
        // check account sync state :
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "checkAccountSyncState");
        }
        if (_accountController != null && _accountController.getMode() == AccountController.AccountControllerMode.MODE_NATIVE) {
            if (!_accountController.checkSyncAdapterAccount()) {
                enableAutoSync(false, false);
            }
        }
    }

    /**
     * Returns 0 when a sync may start, or the first failing check's code in this order: unusable
     * server URL 8205, swapped SIM with swap checking on 8221, low battery with the stop setting
     * on 8227, no connectivity 8218, Wi-Fi not allowed 8217, forced mobile route failing 8218 or a
     * stop arriving 8197, and roaming not allowed 8216. Example: on Wi-Fi with both modes WIFI and
     * no forced route, 0.
     */
    private int canLaunchSync(boolean roaming) {
        int retCode = 0;

        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "canLaunchSync");
        }

        // Refuses when the server URL is empty or fails Utils.isValidUrl.
        if (!TextUtils.isEmpty(_serverUrl) == false || !Utils.isValidUrl(_serverUrl)) {
            if (LOCAL_DEBUG) {
                Log.w(CoreConfig.serviceName, TAG + "canLaunchSync - _serverUrl " + _serverUrl);
            }
            return 8205;
        }

        if (_syncServiceParam.simSwap && _phoneStateShareObject.getSimSwapped()) {
            if (LOCAL_DEBUG) {
                Log.w(CoreConfig.serviceName, TAG + "canLaunchSync - SIM has been swapped");
            }

            return 8221;
        } else if (_stopSyncLowBattery && _batteryShareObject != null && _batteryShareObject.isBatteryLevelBad()) {
            if (CoreConfig.DEBUG) {
                Log.w(CoreConfig.serviceName, TAG + "canLaunchSync - Battery level is too low");
            }
            return 8227;
        }

        // Check the network
        if (!_phoneStateShareObject.isConnected()) {
            if (CoreConfig.DEBUG) {
                Log.w(CoreConfig.serviceName, TAG + "canLaunchSync - No Connectivity");
            }
            return 8218;
        }

        // On Wi-Fi roaming is not checked; the transfer modes decide.
        if (_phoneStateShareObject.getWifi()) {
            if (!isNonMobileTransferAllowed()) {
                if (CoreConfig.DEBUG) {
                    Log.w(CoreConfig.serviceName, TAG + "canLaunchSync - Wifi is activated");
                }
                return 8217;
            }
            // Transfer mode 1 on Wi-Fi forces the mobile route to the server host before going on.
            if (_syncParam != null && _syncParam.getTransferMode() == 1) {
                // force the connection even if wifi is enabled
                if (!_network3GTools.isForceMobileConnection()) {
                    // The route is forced only once; an existing forced route is reused.
                    _network3GTools.forceMobileConnectionForAddress(_serverUrl);
                }

                if (_syncStopping) {
                    if (CoreConfig.DEBUG) {
                        Log.v(CoreConfig.serviceName, TAG + "canLaunchSync 3G");
                    }
                    return 8197;
                } else if (!_network3GTools.isForceMobileConnection()) {
                    if (CoreConfig.DEBUG) {
                        Log.w(CoreConfig.serviceName, TAG + "canLaunchSync - isForceMobileConnection failed ");
                    }
                    return 8218;
                } else {
                    if (CoreConfig.DEBUG) {
                        Log.v(CoreConfig.serviceName, TAG + "canLaunchSync 3G 2");
                    }
                }
            }
        } else if (!roaming && _phoneStateShareObject.getRoaming()) {
            if (CoreConfig.DEBUG) {
                Log.w(CoreConfig.serviceName, TAG + "canLaunchSync - NetWork is roaming");
            }
            // Off Wi-Fi, roaming blocks the sync unless the caller's roaming flag allows it.
            return 8216;
        }

        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "canLaunchSync - sync can be launched");
        }
        return retCode;
    }

    /**
     * Clears the engine's persistent mappings for the given databases.
     */
    private void clearSyncMappings(int[] dbIds) {
        // Clear persistent information on remote sync manager.
        _remoteSyncManager.cleanDatabases(dbIds);
    }

    /**
     * Clears mappings for every declared database.
     */
    private void resetRemoteDatabases() {
        _remoteSyncManager.cleanDatabases(_connectorFactory.getDatabaseIds());
    }

    /**
     * Clears the shared credentials only when asked; without a credentials object it just logs.
     */
    private void syncLogout(boolean clearCredentials) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "syncLogout, ClearCredentials=" + clearCredentials);
        }

        if (_credentialsShareObject == null) {
            Log.e(CoreConfig.serviceName, TAG + "syncLogout: no Credentials Share Object.");
            return;
        }
        if (clearCredentials) {
            if (CoreConfig.DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "syncLogout: clear user credentials");
            }
            _credentialsShareObject.clearCredentials();
        }
    }

    /**
     * A sync counts as running only between its start and a stop request.
     */
    protected final boolean isSyncRunning() {
        return _syncStarted && !_syncStopping;
    }

    protected final boolean isSwitchingApn() {
        return _switchingApn;
    }

    /**
     * Stops a running sync with code 8227 and no restart when the low-battery setting is on,
     * flagging it suspended first so onBatteryLevelGood can resume it; failures are logged.
     */
    @Override
    public final void onBatteryLevelBad() {
        try {
            if (CoreConfig.DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "onBatteryLevelBad");
            }

            // if a sync is running and the flag for stop SYNC if low battery is on
            // -> stop the sync
            if (isSyncRunning()) {
                if (_stopSyncLowBattery) {
                    if (LOCAL_DEBUG) {
                        Log.v(CoreConfig.serviceName, TAG + "onBatteryLevelBad stop sync if battery is bad");
                    }
                    _syncSuspendedBattery = true; // we set the flag to true as the current sync is
                                                  // going to be suspended due to bad battery.
                    stopSync(false /* relaunch */, 8227);
                } else {
                    if (CoreConfig.DEBUG) {
                        Log.w(CoreConfig.serviceName, TAG + "batteryLevelBad no setting stop sync when battery is low");
                    }
                }
            } else {
                if (CoreConfig.DEBUG) {
                    Log.w(CoreConfig.serviceName, TAG + "batteryLevelBad no current sync");
                }
            }
        } catch (Exception e) {
            Log.e(CoreConfig.serviceName, TAG + "batteryLevelBad: Exception: ", e);
        }
    }

    /**
     * Joins getDbName for each id with commas in the given order; null for null or empty input.
     * Example: {2, 2048} gives getDbName(2), a comma, then getDbName(2048).
     */
    private String buildDbNamesString(int[] dbIds) {
        if (dbIds == null || dbIds.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dbIds.length; i++) {
            builder.append(BConnectorFactory.getDbName(dbIds[i]));
            if (i < dbIds.length - 1) {
                builder.append(",");
            }
        }
        if (builder.length() > 0) {
            return builder.toString();
        }
        return null;
    }

    /**
     * Same format, keeping only databases the engine marks as first sync; null when none qualify.
     */
    private String buildFirstSyncDbNames(int[] dbIds) {
        if (dbIds == null || dbIds.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int dbId : dbIds) {
            if (_remoteSyncManager.getSyncInfos().isDatabaseFirstSync(dbId)) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(BConnectorFactory.getDbName(dbId));
            }
        }
        if (builder.length() > 0) {
            return builder.toString();
        }
        return null;
    }

    /**
     * Sets the sync type of the launcher from the main type, or from the sync modes when no main
     * type is given.
     */
    private void setSyncTypeForMain(BASyncLauncher remoteSyncManager, int[] syncModes, int[] dbIds, String sMainType) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "setSyncType");
        }

        // Main type backup gives last sync type 0, sync gives 2, anything else 1; a restore mode
        // among the modes overrides it to 1. Example: main type sync with modes {202, 204} records
        // 1. The main type string itself is stored as the sync type.
        if (!TextUtils.isEmpty(sMainType)) {
            int iLastSyncType;

            if (sMainType.equals("backup")) {
                iLastSyncType = 0;
            } else if (sMainType.equals("sync")) {
                iLastSyncType = 2;
            } else {
                iLastSyncType = 1;
            }
            // A restore sync mode always gives a manual sync type.
            for (int i = 0; i < syncModes.length; i++) {
                if (syncModes[i] == 204 || syncModes[i] == 205 || syncModes[i] == 209 || syncModes[i] == 210) {
                    iLastSyncType = 1;
                    break;
                }

            }

            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "setSyncType: SyncMainType = " + sMainType);
            }
            remoteSyncManager.getSyncInfos().setSyncType(sMainType);
            remoteSyncManager.getSyncInfos().getLastSyncInfos().setLastSyncType(iLastSyncType);

        } else {
            setSyncTypeFromModes(remoteSyncManager, syncModes);
        }

    }

    /**
     * Without a main type the default is sync and 2; a restore mode switches to restore and 1 but
     * scanning goes on, while the first backup mode sets backup and 0 and stops. Example: {204,
     * 202} ends as backup, {204, 206} as restore.
     */
    private static void setSyncTypeFromModes(BASyncLauncher remoteSyncManager, int[] syncModes) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "setSyncTypeFromSyncModes");
        }

        String syncType = "sync";
        int iLastSyncType = 2;
        for (int i = 0; i < syncModes.length; i++) {
            if (syncModes[i] == 204 || syncModes[i] == 205 || syncModes[i] == 209 || syncModes[i] == 210) {
                syncType = "restore";
                iLastSyncType = 1;
            } else if (syncModes[i] == 202 || syncModes[i] == 203 || syncModes[i] == 207 || syncModes[i] == 208) {
                syncType = "backup";
                iLastSyncType = 0;
                break;
            }
        }
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "setSyncTypeFromSyncModes: resulting SyncType = " + syncType);
        }
        remoteSyncManager.getSyncInfos().setSyncType(syncType);
        remoteSyncManager.getSyncInfos().getLastSyncInfos().setLastSyncType(iLastSyncType);
    }

    /**
     * Builds one connector parameter object per database, in the request's order; an empty array
     * when ids are null.
     */
    private Object[] buildConnectors(TSyncParam param) {
        Object[] connectors;
        int[] dbIds = param.getDbIds();
        int[] syncModes = param.getSyncModes();
        int length = (dbIds != null ? dbIds.length : 0);
        connectors = new Object[length];

        for (int i = 0; i < length; i++) {
            boolean isFirstSync = _remoteSyncManager.getSyncInfos().isDatabaseFirstSync(dbIds[i]);

            switch (dbIds[i]) {
            case 2:
                // Contacts with deleteOnExport configured and a non-recovery mode get 203 written
                // into the array returned by getSyncModes and the delete-on-export flag set, which
                // launchSync clears after a successful run.
                if (_syncServiceParam.deleteOnExport && !PARSERENUM$SyncMode.isRecoveryMode(syncModes[i])) {
                    // Force one_way sync from client with deleteAfterExport
                    syncModes[i] = 203;
                    param.setDeleteOnExport(true);
                } // no break here: contacts and events use the same call.
            // Contacts fall through to here: both contacts and events pass the delete-on-export
            // flag where other databases pass the first-sync flag.
            case 2048:
                connectors[i] = _connectorFactory.createConnectorParameters(dbIds[i], _context, null, param.isDeleteOnExport(),
                        _connectorFactory.getConnectorConfig(dbIds[i]));
                break;
            default:
                connectors[i] = _connectorFactory.createConnectorParameters(dbIds[i], _context, null, isFirstSync,
                        _connectorFactory.getConnectorConfig(dbIds[i]));
                break;
            }
        }
        return connectors;
    }

    /**
     * True only when neither the auto nor the manual mode is 3G or 4G. Example: auto WIFI and
     * manual ALL gives true; manual 3G gives false.
     */
    protected final boolean isNonMobileTransferAllowed() {

        return (_syncTransferModeAuto != SyncConfigTransferMode.SYNC_TRANSFER_MODE_3G
                && _syncTransferModeAuto != SyncConfigTransferMode.SYNC_TRANSFER_MODE_4G
                && _syncTransferModeManual != SyncConfigTransferMode.SYNC_TRANSFER_MODE_3G && _syncTransferModeManual != SyncConfigTransferMode.SYNC_TRANSFER_MODE_4G);
    }

    /**
     * Copies each client header into the per-run map, overwriting same-named entries; nothing
     * happens when there are none.
     */
    private void addSpecificHttpHeaders() {
        if (LOCAL_DEBUG) {
            Log.i(CoreConfig.serviceName, TAG + "addSpecificHttpHeaders");
        }
        if (_specificHttpHeaders == null || _specificHttpHeaders.isEmpty()) {
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "addSpecificHttpHeaders no headers to add");
            }
            return;
        }
        String[] headersKey = new String[_specificHttpHeaders.size()];
        _specificHttpHeaders.keySet().toArray(headersKey);
        for (int i = 0; i < _specificHttpHeaders.size(); i++) {
            _httpHeaders.put(headersKey[i], _specificHttpHeaders.get(headersKey[i]));
        }
    }

    /**
     * Reads the serialized header map when the file exists; an unknown class or non-map content
     * leaves the field unchanged, while an IOException reaches onCreate, which logs it.
     */
    @SuppressWarnings("unchecked")
    private void loadSpecificHttpHeaders() throws IOException {
        File file_specificsyncheaders = _context.getFileStreamPath(FILENAME_SPECIFIC_HEADERS);
        if (file_specificsyncheaders != null && file_specificsyncheaders.exists()) {
            ObjectInputStream is = null;
            FileInputStream fis = null;
            try {
                fis = _context.openFileInput(FILENAME_SPECIFIC_HEADERS);
                is = new ObjectInputStream(fis);
                _specificHttpHeaders = (Map<String, String>) is.readObject();
            } catch (ClassNotFoundException e) {
                // should not occur. Just leave _specificHttpHeaders variable to null.
            } catch (ClassCastException e) {
                // Incorrect content of the file. Let's leave _specificHttpHeaders variable to null.
            } finally {
                if (is != null) {
                    is.close();
                }
                if (fis != null) {
                    fis.close();
                }
            }
        }
    }

    /**
     * Applies the setting to every saved auto-sync database; in native mode with none saved,
     * contacts (2) alone are used.
     */
    private void enableAutoSync(boolean autoSync, boolean syncable) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "enableAutoSync - AutoSync = " + autoSync + " - Syncable = " + syncable);
        }
        int[] autoSyncDbs = _sharedPreferencesManager.getAutoSyncDbs(getDeclaredDbIds());
        // in native mode, the contacts are handled by default
        if (autoSyncDbs == null && _accountController.getMode() == AccountController.AccountControllerMode.MODE_NATIVE) {
            autoSyncDbs = new int[] { 2 };
        }
        if (autoSyncDbs != null) {
            for (int dbId : autoSyncDbs) {
                enableAutoSyncForDb(autoSync, syncable, dbId);
            }
        }
    }

    /**
     * Tells AccountController first, then registers or unregisters this object for the database's
     * notification type; contacts in raw-contacts mode also cover SYNC_ACCOUNT. Without a
     * notification type or observer object only the controller call takes effect.
     */
    private void enableAutoSyncForDb(boolean autoSync, boolean syncable, int dbId) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "enableAutoSync - AutoSync = " + autoSync + " - Syncable = " + syncable);
        }
        _accountController.enableAutoSync(autoSync, syncable, dbId);
        NotificationContentChanged notificationContentChanged = BConnectorFactory.getNotificationType(dbId);
        if (notificationContentChanged == null) {
            Log.e(CoreConfig.serviceName, TAG + "enableAutoSync -  notificationContentChanged NULL");
            return;
        }
        if (_contentChangedShareObject == null) {
            Log.e(CoreConfig.serviceName, TAG + "enableAutoSync -  _contentChangedShareObject NULL");
            return;
        }
        boolean syncAccountToo = _accountController.getMode() == AccountController.AccountControllerMode.MODE_RAWCONTACTS
                && notificationContentChanged == NotificationContentChanged.CONTACT;
        if (autoSync) {
            if (syncAccountToo) {
                _contentChangedShareObject.registerListener(NotificationContentChanged.SYNC_ACCOUNT, this);
            }
            _contentChangedShareObject.registerListener(notificationContentChanged, this);
        } else {
            if (syncAccountToo) {
                _contentChangedShareObject.unregisterListener(NotificationContentChanged.SYNC_ACCOUNT, this);
            }
            _contentChangedShareObject.unregisterListener(notificationContentChanged, this);
        }
    }

    /**
     * Builds transport parameters from the service configuration plus the per-run header map, the
     * external cookie flag and the shared credentials, and stores them in the engine's sync infos;
     * without an engine nothing happens.
     */
    private void applyHttpParams() {
        if (_remoteSyncManager == null) {
            Log.e(CoreConfig.serviceName, TAG + "setSyncParameters(): no remote sync manager.");
            return;
        }
        BBasicTransportParams params = BTransportParamsFactory.createParams(_syncServiceParam.transportType);
        params.setUserAgent(BBasicTransportParams.buildUserAgent("SyncClient"));
        params.setHeaders(_httpHeaders);
        params.setKeepAlive(_syncServiceParam.keepAlive);
        params.setMaxRetries(_syncServiceParam.maxRetries);
        params.setRetryDelay(_syncServiceParam.retryDelay);
        params.setReadBufferSize(_syncServiceParam.readBufferSize);
        params.setProxyHost(_syncServiceParam.proxyHost);
        params.setConnectionTimeout(_syncServiceParam.syncConnectionTimeout);
        params.setSocketTimeout(_syncServiceParam.socketTimeout);
        params.setProxyPort(_syncServiceParam.proxyPort);
        params.setUseProxy(_syncServiceParam.useProxy);
        params.setHasExternalCookies(_hasExternalCookies);
        params.setCookiesEnabled(_syncServiceParam.cookiesEnabled);
        // Login and password come from the credentials object, not from the fields
        // onCredentialsChanged keeps.
        if (_credentialsShareObject != null) {
            params.setLogin(_credentialsShareObject.getLogin());
            params.setPassword(_credentialsShareObject.getPassword());
        }
        params.setHttpClientType(_syncServiceParam.httpClientType);
        _remoteSyncManager.getSyncInfos().setHttpParams(params);
    }

    /**
     * Updates the field and the preference editor; with commit false the caller must commit later,
     * as setsyncparameters does once at its end.
     */
    private void setServerUrl(String url, boolean commit) {
        _serverUrl = url;
        _sharedPreferencesManager.putString("prefsyncserverurl", _serverUrl);
        if (commit) {
            _sharedPreferencesManager.commit();
        }
    }

    /**
     * Reads the suspend file; each record starts with a database id and a sync mode as two
     * big-endian ints, and these replace the ids and modes of the request in the SYNC_PARAM extra.
     */
    private void setResumeDbAndSyncMode(Intent intent) {
        ArrayList<Integer> databaseList = new ArrayList<Integer>();
        ArrayList<Integer> syncModeList = new ArrayList<Integer>();
        BSuspendInfos suspendInfos = BSuspendInfos.load(_context);
        if (suspendInfos.alreadyExist()) {
            final ArrayList<byte[]> resume = suspendInfos.getByteArrays();
            if (resume == null) {
                Log.w(CoreConfig.serviceName, TAG + "setResumeDbAndSyncMode: no resume data");
                return;
            }
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "setResumeDbAndSyncMode: reading resume info, number of db=" + resume.size());
            }

            for (byte[] aResume : resume) {

                final DataInputStream is = new DataInputStream(new ByteArrayInputStream(aResume));
                try {
                    // A record that fails after its first int leaves the two lists of different
                    // sizes, and then nothing is applied.
                    databaseList.add(is.readInt());
                    syncModeList.add(is.readInt());
                } catch (IOException ex) {
                    Log.e(CoreConfig.serviceName, TAG + "setResumeDbAndSyncMode: IOException while reading suspended info", ex);
                } finally {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        Log.e(CoreConfig.serviceName, TAG + "setResumeDbAndSyncMode: IOException while closing suspended info", ex);
                    }
                }
            }

            // Example: records (2, m1) and (2048, m2) give ids {2, 2048} and modes {m1, m2}.
            if ((databaseList.size() > 0) && (databaseList.size() == syncModeList.size())) {
                int[] resumeDbId = new int[databaseList.size()];
                int[] resumeSyncMode = new int[resumeDbId.length];
                for (int i = 0; i < resumeDbId.length; i++) {
                    resumeDbId[i] = databaseList.get(i);
                    resumeSyncMode[i] = syncModeList.get(i);
                }
                if (LOCAL_DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "setResumeDbAndSyncMode: # of db to resume = " + resumeDbId.length);
                }
                if (resumeDbId.length > 0) {
                    final TSyncParam resumeSyncParameters = (TSyncParam) intent.getSerializableExtra("SYNC_PARAM");
                    if (resumeSyncParameters == null) {
                        Log.w(CoreConfig.serviceName, TAG + "setResumeDbAndSyncMode: TSyncParam is null.");
                        return;
                    }

                    resumeSyncParameters.setDbIds(resumeDbId);
                    resumeSyncParameters.setSyncModes(resumeSyncMode);
                }
            }
        } else {
            if (CoreConfig.DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "setResumeDbAndSyncMode: suspend infos file does not exist.");
            }
        }
    }

    /**
     * Handles a sync push only when auto-sync is on: the controller decides in native mode,
     * SyncAtAnyChange equal to AT_CHANGES otherwise. The push's databases, or databases looked up
     * by connector name, are filtered to supported ones, the event database is dropped when the
     * calendar state is undecided, and the resulting request is completed and queued silent for
     * errors.
     */
    private void onNewPushCommand(Object result) {

        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "onNewPushCommand");
        }

        // Checking if sync data exist on the device.
        boolean isAutoSyncActivated = false;

        if (_accountController != null && _accountController.getMode() == AccountController.AccountControllerMode.MODE_NATIVE) {
            isAutoSyncActivated = _accountController.isAutoSyncEnabled();
        } else { // No-Native mode
            isAutoSyncActivated = (_sharedPreferencesManager.getInt("SyncAtAnyChange", PREFS_BACKUP_MODE_MANUAL) == PREFS_BACKUP_MODE_AT_CHANGES);
        }

        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "onNewPushCommand - autoSync = " + isAutoSyncActivated);
        }

        if (isAutoSyncActivated) {

            // A result that is not SyncParameters, or no connector factory, stops here.
            if (!(result instanceof SyncParameters) || _connectorFactory == null) {
                Log.e(CoreConfig.serviceName, TAG + "onNewPushCommand - Error: parameter illegal.");
                return;
            }

            SyncParameters parameters = (SyncParameters) result;
            if (parameters == null) {
                return;
            }

            int dbIdsSyncCommand = parameters.syncCommand;
            int[] dbIds = parameters.dbIds;
            ArrayList<String> connectors = parameters.connectors;
            int[] syncModes = parameters.syncModes;
            boolean isResumeSync, isRetry;
            isResumeSync = parameters.resume;
            boolean isRoaming = isRoamingSyncAllowed();
            int syncType = parameters.syncType;
            isRetry = parameters.retry;
            boolean isStopIfNoChange = parameters.stopIfNoChange;
            String sMainTyp = parameters.mainType;
            if (CoreConfig.DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "onNewPushCommand : mainType=" + sMainTyp);
            }
            int iCompt = -1;
            // If dbIds is null or is empty and nudge has such kind of database we do it
            if ((dbIds == null || dbIds.length == 0) && connectors != null && connectors.size() > 0) {
                // Connector names map to ids in order; a blank or unknown name leaves 0 in its
                // slot.
                Iterator<String> iConnectorsIterator = connectors.iterator();
                iCompt = -1;
                dbIds = new int[connectors.size()];
                while (iConnectorsIterator.hasNext()) {
                    String sConnectorName = iConnectorsIterator.next();
                    iCompt++;
                    if (!TextUtils.isEmpty(sConnectorName)) {
                        int iDbId = _connectorFactory.getDatabaseId(sConnectorName);
                        if (iDbId != -1) {
                            dbIds[iCompt] = iDbId;
                        } else {
                            if (CoreConfig.DEBUG) {
                                Log.v(CoreConfig.serviceName, TAG + "onNewCommand invalid uri and id " + sConnectorName);
                            }
                        }
                    }
                }
            }

            // Checking EVENT database
            // Intern or Extern Calendar
            boolean isEventExcluded = false;
            if (dbIds != null && dbIds.length > 0) {
                for (int dbid : dbIds) {
                    if (dbid == 2048) {
                        // For events, backupAccountCalendarsAsOne from the connector config feeds
                        // the calendar state check; any state other than 3 excludes events.
                        Map<String, String> additionnalParameter = _connectorFactory.getConnectorConfig(2048);
                        boolean backupAsOne = false;

                        if (additionnalParameter != null && additionnalParameter.containsKey("backupAccountCalendarsAsOne")) {
                            backupAsOne = Boolean.parseBoolean(additionnalParameter.get("backupAccountCalendarsAsOne"));
                        }

                        int iCalType = CalendarTools.checkCalendarState(_context, backupAsOne, null);
                        if (iCalType != 3) {
                            Log.w(CoreConfig.serviceName, TAG + "onNewCommand checkCalendarState , state " + iCalType);
                            Log.w(CoreConfig.serviceName,
                                    TAG
                                            + "onNewCommand state not decided, so exclude the event database for syncing because we can't sync it if calendar has not choosen");
                            isEventExcluded = true;
                        }

                    }
                }

            }
            if (dbIds != null && dbIds.length > 0) {
                // Supported ids are packed to the front together with their modes; unsupported
                // ones are logged and skipped.
                int[] dbIdsSupported = new int[dbIds.length];
                int[] syncModesSupported = (syncModes != null ? new int[syncModes.length] : null);
                int pos = 0;

                for (int iIndex = 0; iIndex < dbIds.length; iIndex++) {
                    if (_connectorFactory.isDatabaseSupported(dbIds[iIndex])) {
                        // to exclude the Event Database
                        if (2048 == dbIds[iIndex] && (dbIds[iIndex] != 2048 || isEventExcluded)) {
                            // Only the event database is skipped here, and only when it was
                            // excluded above.
                            if (2048 == dbIds[iIndex]) {
                                Log.w(CoreConfig.serviceName, TAG + "onNewCommand EVENT excluded");
                            }
                            continue;
                        }
                        dbIdsSupported[pos] = dbIds[iIndex];
                        if (syncModes != null) {
                            syncModesSupported[pos] = syncModes[iIndex];
                        }
                        if (LOCAL_DEBUG) {
                            Log.v(CoreConfig.serviceName,
                                    TAG + "onNewCommand db supported : " + dbIdsSupported[pos] + " mode : "
                                            + (syncModesSupported != null ? syncModesSupported[pos] : ""));
                        }
                        pos++;
                    } else {
                        Log.w(CoreConfig.serviceName, TAG + "onNewCommand: database not supported so ignored, " + dbIds[iIndex]);
                    }
                }

                // Arrays are trimmed only when something was skipped. Example: {2, 2048, X} with X
                // unsupported and events excluded becomes {2}, its mode kept at the same position.
                if ((dbIdsSupported.length > 0) && (dbIdsSupported.length != pos)) {
                    int[] dbIdsFiltered = new int[pos];
                    int[] syncModesFiltered = (syncModesSupported != null ? new int[pos] : null);
                    System.arraycopy(dbIdsSupported, 0, dbIdsFiltered, 0, pos);
                    if (syncModesSupported != null) {
                        System.arraycopy(syncModesSupported, 0, syncModesFiltered, 0, pos);
                    }
                    dbIdsSupported = dbIdsFiltered;
                    syncModesSupported = syncModesFiltered;
                }

                TSyncParam syncParam = new TSyncParam(_context);
                syncParam.setDbIds(dbIdsSupported);
                syncParam.setSyncModes(syncModesSupported);
                syncParam.setSyncCmd(dbIdsSyncCommand);
                syncParam.setResume(isResumeSync);
                syncParam.setRoaming(isRoaming);
                syncParam.setStopIfNoChange(isStopIfNoChange);
                syncParam.setSyncType(syncType);
                syncParam.setRetrySync(isRetry);
                syncParam.setSyncMainType(sMainTyp);
                // Push-triggered syncs never broadcast synccannotstart.
                syncParam.setSilentErrorMode(true);
                // Here modes are derived before completeSyncDatabases runs, so an added
                // sync-account database takes its mode from addSyncAccountDb's own lookup.
                if (syncParam.getDbIds() != null) {
                    setSyncModesForParam(syncParam);
                    setSyncNotifsUI(syncParam);
                    setTransferModePerConnector(syncParam);
                }

                if (LOCAL_DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "onNewPushCommand : TSyncParam.SyncModes = " + Arrays.toString(syncParam.getSyncModes()));
                }

                completeSyncDatabases(syncParam);
                // Queued like any other request.
                _syncQueueController.startSyncAsap(syncParam);
            }
        } else {
            Log.w(CoreConfig.serviceName, TAG + "onNewPushCommand - ignored becasue auto-sync is not enabled");
        }
    }

    /**
     * In raw-contacts mode, a request with contacts (2) but without the sync-account database (1)
     * gets 1 added in front; other account modes and null ids are left alone. Example: {2, 2048}
     * becomes {1, 2, 2048}.
     */
    private void completeSyncDatabases(TSyncParam syncParam) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "completeSyncDatabases");
        }
        if (syncParam == null || syncParam.getDbIds() == null) {
            if (CoreConfig.DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "completeSyncDatabases no db defined");
            }
            return;
        }
        if (_accountController.getMode() == AccountController.AccountControllerMode.MODE_RAWCONTACTS) {
            boolean hasContact = false;
            boolean hasAccountSync = false;
            for (int dbId : syncParam.getDbIds()) {
                if (dbId == 1) {
                    hasAccountSync = true;
                } else if (dbId == 2) {
                    hasContact = true;
                    if (hasAccountSync) {
                        break;
                    }
                }
            }
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "completeSyncDatabases: found contacts=" + hasContact + ", syncaccount=" + hasAccountSync);
            }

            if (hasContact && !hasAccountSync) {
                addSyncAccountDb(syncParam);
            }
        }
    }

    /**
     * Prepends database 1 and, when modes exist, a mode read from its connector config under main
     * type plus ProfileSyncMode, 202 when the key is absent. Example: modes {a, b} become {202, a,
     * b}. A non-numeric config value throws NumberFormatException.
     */
    private void addSyncAccountDb(TSyncParam param) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "addSyncAccountDb");
        }
        int[] dbIds = param.getDbIds();
        int[] enhancedDbIds = new int[dbIds.length + 1];
        enhancedDbIds[0] = 1;
        for (int i = 0; i < dbIds.length; i++) {
            enhancedDbIds[i + 1] = dbIds[i];
        }
        param.setDbIds(enhancedDbIds);
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "addSyncAccountDb: new DB ids=" + Arrays.toString(param.getDbIds()));
        }

        int[] syncModes = param.getSyncModes();
        if (syncModes != null) {
            String sKeyMode = param.getSyncMainType() + SYNC_MODE_PARAM_SUFFIX;
            Map<String, String> parameters = _connectorFactory.getConnectorConfig(1);
            int syncMode = 0;
            if (parameters != null && parameters.containsKey(sKeyMode)) {
                syncMode = Integer.parseInt(parameters.get(sKeyMode));
            } else {
                syncMode = 202;
            }
            int[] enhancedSyncModes = new int[syncModes.length + 1];
            enhancedSyncModes[0] = syncMode;
            for (int i = 0; i < syncModes.length; i++) {
                enhancedSyncModes[i + 1] = syncModes[i];
            }
            param.setSyncModes(enhancedSyncModes);
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "addSyncAccountDb: new sync modes=" + Arrays.toString(param.getSyncModes()));
            }
        }
    }

    /**
     * Fills modes only when the request has none, reading each database's main-type
     * ProfileSyncMode key; a database without the key keeps 0 in its slot, and without a main type
     * the modes stay empty.
     */
    protected final void setSyncModesForParam(TSyncParam syncParam) {
        String sSyncModesLog = "SyncMainType " + syncParam.getSyncMainType();
        if (LOCAL_DEBUG) {
            if (CoreConfig.DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "TSyncParam setSyncModes " + sSyncModesLog);
            }
        }

        if (syncParam.getDbIds() == null) {
            Log.e(CoreConfig.serviceName, TAG + "TSyncParam setSyncModes: Database IDs null.");
            return;
        }

        int[] syncModes = syncParam.getSyncModes();
        if (syncModes == null || (syncModes != null && syncModes.length == 0)) {
            if (!TextUtils.isEmpty(syncParam.getSyncMainType())) {
                String sKeyMode = syncParam.getSyncMainType() + SYNC_MODE_PARAM_SUFFIX;
                int[] dbIds = syncParam.getDbIds();
                syncModes = new int[dbIds.length];
                for (int iItem = 0; iItem < dbIds.length; iItem++) {
                    Map<String, String> parameters = _connectorFactory.getConnectorConfig(dbIds[iItem]);
                    if (parameters != null && parameters.containsKey(sKeyMode)) {
                        syncModes[iItem] = Integer.parseInt(parameters.get(sKeyMode));
                        sSyncModesLog += ", " + dbIds[iItem] + " SyncModes " + syncModes[iItem];
                    } else {
                        Log.e(CoreConfig.serviceName, TAG + "TSyncParam setSyncModes FAILED no key for dbId" + dbIds[iItem] + " sKey "
                                + sKeyMode);
                    }
                    if (LOCAL_DEBUG) {
                        if (CoreConfig.DEBUG) {
                            Log.v(CoreConfig.serviceName, TAG + "TSyncParam setSyncModes for " + sSyncModesLog);
                        }
                    }
                }

                syncParam.setSyncModes(syncModes);
            } else if (CoreConfig.DEBUG) {
                Log.e(CoreConfig.serviceName, TAG + "TSyncParam setSyncModes connector empty");
            }
        } else if (LOCAL_DEBUG) {
            if (CoreConfig.DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "TSyncParam setSyncModes sync mode not empty");
            }
        }

    }

    /**
     * Fills per-database notification flags only when absent: true by default, replaced by the
     * main-type SyncNotifUI config value parsed as boolean; without a main type they stay unset.
     */
    protected final void setSyncNotifsUI(TSyncParam syncParam) {
        String sSyncModesLog = "SyncMainType " + syncParam.getSyncMainType();

        if (LOCAL_DEBUG) {
            if (CoreConfig.DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "TSyncParam setSyncNotifsUI " + sSyncModesLog);
            }
        }

        int[] dbIds = syncParam.getDbIds();
        if (dbIds == null) {
            Log.e(CoreConfig.serviceName, TAG + "TSyncParam setSyncNotifsUI: Database IDs null.");
            return;
        }

        boolean[] syncNotifsUI = syncParam.getSyncNotifsUI();
        if ((syncNotifsUI == null) || ((syncNotifsUI != null) && (syncNotifsUI.length == 0))) {
            if (!TextUtils.isEmpty(syncParam.getSyncMainType())) {
                String sKeyNotif = syncParam.getSyncMainType() + SYNC_NOTIF_PARAM_SUFFIX;
                syncNotifsUI = new boolean[dbIds.length];

                for (int iItem = 0; iItem < dbIds.length; iItem++) {
                    syncNotifsUI[iItem] = true; // default for notifications
                    Map<String, String> parameters = _connectorFactory.getConnectorConfig(dbIds[iItem]);

                    if ((parameters != null) && (parameters.containsKey(sKeyNotif))) {
                        syncNotifsUI[iItem] = Boolean.parseBoolean((parameters.get(sKeyNotif)));
                        sSyncModesLog += ", " + dbIds[iItem] + " SyncNotifs " + syncNotifsUI[iItem];
                    } else {
                        if (LOCAL_DEBUG) {
                            if (CoreConfig.DEBUG) {
                                Log.v(CoreConfig.serviceName, TAG + "TSyncParam setSyncNotifsUI no key for dbId, so default value " + dbIds[iItem]
                                        + " sKey " + sKeyNotif);
                            }
                        }
                    }
                }
                syncParam.setSyncNotifsUI(syncNotifsUI);
            } else {
                if (CoreConfig.DEBUG) {
                    Log.v(CoreConfig.serviceName, TAG + "TSyncParam setSyncNotifsUI connector empty");
                }
            }
        } else if (LOCAL_DEBUG) {
            if (CoreConfig.DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "TSyncParam setSyncNotifsUI sync mode not empty");
            }
        }
    }

    /**
     * Starts from the stored auto mode for client-alert (type 2) requests or the manual mode
     * otherwise, then ANDs in each database's transferMode config. With the bit values
     * loadTransferModes maps (1, 2, 4, 8), stored 10 and a connector value 2 give 2.
     */
    private void setTransferModePerConnector(TSyncParam syncParam) {
        if (LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, TAG + "TSyncParam setTransferModePerConnector ");
        }

        int[] dbIds = syncParam.getDbIds();
        if (dbIds == null) {
            Log.e(CoreConfig.serviceName, TAG + "TSyncParam setTransferModePerConnector: Database IDs null.");
            return;
        }

        int transferMode;
        if (syncParam.getSyncType() == 2) {
            transferMode = _sharedPreferencesManager.getInt("preftransfermodeauto", _syncServiceParam.transferModeAuto);
        } else {
            transferMode = _sharedPreferencesManager.getInt("preftransfermodemanual", _syncServiceParam.transferMode);
        }

        for (int dbId : dbIds) {
            Map<String, String> parameters = _connectorFactory.getConnectorConfig(dbId);
            if (parameters != null && parameters.containsKey("transferMode")) {
                transferMode = transferMode & Integer.parseInt(parameters.get("transferMode"));
            }
        }
        syncParam.setTransferMode(transferMode);

    }

    /**
     * Writes both modes to the preferences together with their configured defaults.
     */
    private void saveTransferModes() {
        _sharedPreferencesManager.saveTransferModeAuto(_syncTransferModeAuto, _syncServiceParam.transferModeAuto);
        _sharedPreferencesManager.saveTransferModeManual(_syncTransferModeManual, _syncServiceParam.transferMode);
    }

    private void loadTransferModes() {
        // Load transfer params
        int savedTransferModeAuto = (_syncServiceParam.syncOverWifi ? _sharedPreferencesManager.getInt("preftransfermodeauto",
                _syncServiceParam.transferModeAuto) : _sharedPreferencesManager.getInt("preftransfermodeauto", 1));

        // Both modes default to the configured values when sync over Wi-Fi is allowed and to 1
        // (3G) otherwise; 1, 2, 8 and 4 map to 3G, WIFI, MOBILE_NETWORK and 4G, and any other
        // value to ALL. Example: stored 6 gives ALL.
        int savedTransferModeManual = (_syncServiceParam.syncOverWifi ? _sharedPreferencesManager.getInt("preftransfermodemanual",
                _syncServiceParam.transferMode) : _sharedPreferencesManager.getInt("preftransfermodemanual", 1));

        switch (savedTransferModeAuto) {
        case 1:
            _syncTransferModeAuto = SyncConfigTransferMode.SYNC_TRANSFER_MODE_3G;
            break;
        case 2:
            _syncTransferModeAuto = SyncConfigTransferMode.SYNC_TRANSFER_MODE_WIFI;
            break;
        case 8:
            _syncTransferModeAuto = SyncConfigTransferMode.SYNC_TRANSFER_MODE_MOBILE_NETWORK;
            break;
        case 4:
            _syncTransferModeAuto = SyncConfigTransferMode.SYNC_TRANSFER_MODE_4G;
            break;
        default:
            _syncTransferModeAuto = SyncConfigTransferMode.SYNC_TRANSFER_MODE_ALL;
            break;
        }

        switch (savedTransferModeManual) {
        case 1:
            _syncTransferModeManual = SyncConfigTransferMode.SYNC_TRANSFER_MODE_3G;
            break;
        case 2:
            _syncTransferModeManual = SyncConfigTransferMode.SYNC_TRANSFER_MODE_WIFI;
            break;
        case 8:
            _syncTransferModeManual = SyncConfigTransferMode.SYNC_TRANSFER_MODE_MOBILE_NETWORK;
            break;
        case 4:
            _syncTransferModeManual = SyncConfigTransferMode.SYNC_TRANSFER_MODE_4G;
            break;
        default:
            _syncTransferModeManual = SyncConfigTransferMode.SYNC_TRANSFER_MODE_ALL;
            break;
        }
    }

    /**
     * Load then save, so the loaded values are written straight back.
     */
    private void reloadTransferModes() {
        loadTransferModes();
        saveTransferModes();
    }

    /**
     * Applies settings pushed by the server: credentials, server URL and roaming when any of them
     * is given, then the schedule when any schedule field is not -1; a result that is not
     * SettingsParameters is logged and ignored.
     */
    private void onSyncSettings(Object result) {

        if (!(result instanceof SettingsParameters)) {
            Log.e(CoreConfig.serviceName, TAG + "onSyncSettings - Error: parameter illegal.");
            return;
        }

        SettingsParameters syncSettingsParameters = (SettingsParameters) result;

        if (syncSettingsParameters.login != null || syncSettingsParameters.password != null || syncSettingsParameters.serverUrl != null
                || syncSettingsParameters.roamingMode != -1) {
            String login = syncSettingsParameters.login;
            String pwd = syncSettingsParameters.password;
            String server = syncSettingsParameters.serverUrl;
            int syncTransferMode = syncSettingsParameters.roamingMode;
            if (LOCAL_DEBUG) {
                Log.v(CoreConfig.serviceName, TAG + "onSyncSettings ");
            }
            // Nudge parameters: account name, password and server url.
            if (_credentialsShareObject != null) {
                // With a credentials object, login and password are set and validated if either is
                // given, the URL is committed if given, and the roaming mode is not applied.
                if (login != null || pwd != null) {
                    _credentialsShareObject.setLoginAndPassword(login, pwd);
                    _credentialsShareObject.setValidated(true);
                }
                if (server != null) {
                    setServerUrl(server, true);
                }
            } else {
                // Without one, the URL is set even when absent, as an empty string, and roaming
                // becomes allowed only for roaming mode 3; -1 keeps the current value of
                // isRoamingSyncAllowed.
                setServerUrl((server == null ? "" : server), false);

                boolean newValue = false;
                if (syncTransferMode != -1) {
                    newValue = syncTransferMode == 3;
                } else {
                    newValue = isRoamingSyncAllowed();
                }
                _syncWhileRoaming = newValue;

                _sharedPreferencesManager.putBoolean("prefsyncwhileroaming", _syncWhileRoaming);
                _sharedPreferencesManager.commit();
            }
        }

        int syncScheduleMode = syncSettingsParameters.scheduleMode;
        int syncScheduleDayOfWeek = syncSettingsParameters.scheduleDayOfWeek;
        int syncScheduleDayOfMonth = syncSettingsParameters.scheduleDayOfMonth;
        if (syncScheduleMode != -1 || syncScheduleDayOfWeek != -1 || syncScheduleDayOfMonth != -1) {
            // The schedule controller receives all three values, -1 included for those not sent.
            _syncScheduleController.applyScheduleMode(syncScheduleMode, syncScheduleDayOfWeek, syncScheduleDayOfMonth);
        }
    }
}

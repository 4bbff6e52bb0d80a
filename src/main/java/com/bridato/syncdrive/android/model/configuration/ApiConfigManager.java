/*
 * Holds app-wide configuration state as a singleton: it listens to the config updater for changes,
 * tracks the application lifecycle state and a logged-out flag, and exposes values from the
 * current service configuration. The constructor runs its setup in a fixed order: it checks the
 * crash flag, classifies the SDK level, and chooses the storage location, cleaning the cache on a
 * first run. It then calls initConstants, which fills the fixed protocol strings, resets cache
 * paths and loads the service config. Each setup step sits in its own try block, so a failure in
 * one does not stop the later ones. The time of the last client config download lives in its own
 * shared preferences file; onConfigChanged writes it and getLastConfigDownloadTime reads it.
 */
package com.bridato.syncdrive.android.model.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.configs.Config;
import com.minonia.configs.snc.SncConfiguration;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Registered with the config updater as its change listener during construction, so one instance
 * receives every configuration change callback.
 */
@Singleton
public class ApiConfigManager implements ApiConfigUpdater.SncConfigurationChangeListener {

    private static final String LOG_TAG = "configuration.ApiConfigManager";

    /**
     * Stays OTHER until the first onConfigChanged call records the type of change the updater
     * reported.
     */
    private ApiConfigUpdater.ConfigChangedType configChangedType = ApiConfigUpdater.ConfigChangedType.OTHER;

    private AndroidVersion androidVersion;

    private List<ApiConfigManagerChangeListener> listeners =
            new ArrayList<ApiConfigManagerChangeListener>();

    private String jsonContentType;

    private String contentTypeJson;

    private String documentPath;

    private String fileRootPath;

    private String repositoryPath;

    private String searchPath;

    private String userPathPrefix;

    private String contentParam;

    private String pathParam;

    private String queryParam;

    private String authHeader;

    private String acceptHeader;

    private String sortParam;

    private String startParam;

    private String countParam;

    private String nwbHeader;

    private String dvContentType;

    private String dvContentType110;
    
    private String uriParam;
    
    private String versionUidParam;
    
    private String filenameParam;

    private String contentTypeHeader;
    
    private String contentLengthHeader;
    
    private String transferEncodingHeader;
    
    private String thumbWidthParam;
    
    private String thumbHeightParam;
    
    private String folderPath;
    
    private String showDeletedParam;

    private String nameParam;
    
    private String purgeParam;
    
    private String usagePath;

    private String filePath;
    private String filesPath;
    
    private String fixedHash;
    
    private String playlistPath;
    
    private String playlistRoot;
    
    private String playlistSubPath;
    
    private String snsParam;
    
    private String activeParam;
    
    private String typeParam;
    
    private String hideExpiredParam;

    private String snssParam;
    
    private String passwordParam;
    
    private String sessionsPath;
    
    private String descriptionParam; 
    
    private String titleParam;
    
    private String tagParam;
    
    private String messageSubjectParam;
    
    private String messageParam;
    
    private String summaryPath;
    
    private String fieldParam;

    private String emailParam;

    private String formContentType;

    private String filesParam;

    private String xmlnsAttr;

    private String fileParam;

    private String nameKey;

    private String parentPathParam;

    private String repositoryPathParam;

    private String sizeParam;

    private String checksumParam;

    private String systemAttributeParam;

    private String mimeTypeHeader;

    private String dvNamespace;

    private String contentTokenParam;

    private String ifNoneMatchHeader;
    
    private String ifModifiedSinceHeader;

    private String etagHeader;
    
    private String mediaPath;

    private String andOperator;

    private String orOperator;

    private String sharingOptionsParam;

    private String fileUidParam;

    private String ptagsParam;

    private String ftagsParam;

    private String locationLatParam;

    private String locationLonParam;

    private String emptyString;

    private static final String MARSHMALLOW_SUPPORT_FLAG_PROPERTY = "marshmallow.support.enabled";

    private int configTtl;

    protected String maxValue;

    /**
     * Volatile and also guarded by the synchronized accessors, so a write from one thread is seen
     * by readers on others.
     */
    private volatile boolean loggedOut = false;

    private int bufferSize = 1536;

    private final Context context;

    private ApplicationState applicationState;

    private final Resources resources;

    private final SncConfiguration sncConfiguration;

    private final DataStorage dataStorage;

    private final PreferencesEndPoint preferences;

    private final Log logger;

    private final ApiConfigUpdater configUpdater;

    private final Converter converter;

    private final DebugProperties debugProperties;

    private final AuthenticationStorage authStorage;

    private final Provider<Config> configProvider;

    /**
     * Injected target SDK level; isMarshmallowSupported uses it to pick the default for its debug
     * flag.
     */
    private final int targetSdkVersion;

    private volatile boolean configPending = false;

    /**
     * Remains 0 if the SDK string conversion in the constructor throws.
     */
    private int sdkVersion = 0;

    private boolean refreshing = false;

    public boolean forceRefresh = false;

    private volatile boolean appInForeground = false;

    public boolean configLoaded = false;

    private final TelephonyManager telephonyManager;

    @Inject
    public ApiConfigManager(final Context context,
                            final Resources resources,
                            final DataStorage dataStorage,
                            final Storage storage,
                            final PreferencesEndPoint preferences,
                            final Log logger,
                            final ApiConfigUpdater configUpdater,
                            final Converter converter,
                            final DebugProperties debugProperties,
                            final AuthenticationStorage authStorage,
                            TelephonyManager telephonyManager,
                            Provider<Config> configProvider,
                            ErrorListener errorListener,
                            @Named("targetSdkVersion") final int targetSdkVersion) {

        this.context = context;
        this.resources = resources;
        this.dataStorage = dataStorage;
        this.preferences = preferences;
        this.logger = logger;
        this.configUpdater = configUpdater;
        this.converter = converter;
        this.debugProperties = debugProperties;
        this.authStorage = authStorage;
        this.telephonyManager = telephonyManager;
        this.configProvider = configProvider;
        this.targetSdkVersion = targetSdkVersion;

        // The configuration object comes from the updater, which later reports changes to it
        // through onConfigChanged.
        this.sncConfiguration = this.configUpdater.getSncConfiguration();

        this.configUpdater.addListener(this);

        try {
            // A crash flag left by the previous run makes this run start as CRASHED, and the flag
            // is cleared so the run after starts as RUNNING. If the preference read throws,
            // applicationState stays null.
            if (this.preferences.getBoolean("applicationCrashed")) {
                this.applicationState = ApplicationState.CRASHED;
                this.preferences.putBoolean("applicationCrashed",
                        false);
            } else {
                this.applicationState = ApplicationState.RUNNING;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        try {
            // Build.VERSION.SDK is the API level as a string: "4" gives AFTER_1_5_VERSION, "23"
            // gives AFTER_2_0_VERSION and "2" gives NOT_SUPPORTED. If the conversion throws,
            // sdkVersion stays 0 and androidVersion stays null.
            this.sdkVersion = Converter.toInt(Build.VERSION.SDK);
            
            if (5 <= this.sdkVersion) {
                this.androidVersion = AndroidVersion.AFTER_2_0_VERSION;
            } else if (3 <= this.sdkVersion) {
                this.androidVersion = AndroidVersion.AFTER_1_5_VERSION;
            } else {
                this.androidVersion = AndroidVersion.NOT_SUPPORTED;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    
        try {
            // Public files move to the SD card only when external storage is not mounted but the
            // SD card is; in every other case the storage default is left alone.
            if (!Environment.MEDIA_MOUNTED.equals(storage.getExternalStorageState(LOG_TAG, HandsetStorageDetectionReason.READ_WRITE_ACCESS))
                    && Environment.MEDIA_MOUNTED.equals(storage.getSdCardState(LOG_TAG, HandsetStorageDetectionReason.READ_WRITE_ACCESS))) {
                this.dataStorage.setPublicFilesOnExternalSdCard(true);
            }

            // The cache cleanup runs only on a first run and only while a storage fallback is
            // pending. For a files root of "/sdcard/App/", the directory cleaned is
            // "/sdcard/App/Cache/".
            if (!this.preferences.getBoolean("not_first_run") && this.dataStorage.storageFallbackPending) {
                String path = this.dataStorage.getPublicFilesRoot(LOG_TAG, this.sncConfiguration.getDownloadFolderPath());

                if (path == null) {
                    path = null;
                } else {
                    path = path + "Cache/";
                }

                this.dataStorage.cleanCacheDirectory(path);
            }

            // Set on every construction, so any later start skips the first-run cleanup above.
            this.preferences.putBoolean("not_first_run", true);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // The constants and the service config must be loaded before initConfigPaths runs, and
            // both depend on the storage choice made above.
            this.initConstants();

            this.dataStorage.initConfigPaths(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public final ApiConfigUpdater.ConfigChangedType getConfigChangedType() {
        return this.configChangedType;
    }

    public final ApplicationState getApplicationState() {
        return this.applicationState;
    }

    /**
     * Refuses the change and returns false once the state is CRASHED. setApplicationState is the
     * call that overrides it unconditionally.
     */
    public final boolean updateApplicationState(ApplicationState newState) {
        if (this.applicationState != ApplicationState.CRASHED) {
            this.applicationState = newState;

            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onConfigChanged(ApiConfigUpdater.ConfigChangedType action) {
        logger.d(LOG_TAG, "onConfigChanged");
        this.configChangedType = action;

        synchronized (this.listeners) {
            for (ApiConfigManagerChangeListener listener : this.listeners) {
            }
        }

        // Only CLIENT and CARRIER_AND_CLIENT changes stamp the download time; carrier-only or
        // OTHER changes leave the stored time untouched. commit writes synchronously before
        // returning.
        if (action == ApiConfigUpdater.ConfigChangedType.CARRIER_AND_CLIENT || action == ApiConfigUpdater.ConfigChangedType.CLIENT) {
            long clientConfigDownloadTime = System.currentTimeMillis();
            logger.verbose(LOG_TAG, "saveLastConfigDownloadTime() %d", clientConfigDownloadTime);
            SharedPreferences preferences = this.context.getSharedPreferences("client_config_download_time", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("client_config_download_time", clientConfigDownloadTime);
            editor.commit();
        }
    }

    /**
     * Unlike updateApplicationState, this also replaces a CRASHED state.
     */
    public final void setApplicationState(ApplicationState newState) {
        this.applicationState = newState;
    }

    /**
     * True for every state other than RUNNING, including CRASHED, EXITING and a null state left by
     * a failed crash-flag read.
     */
    public final boolean isNotRunning() {
        return this.applicationState != ApplicationState.RUNNING;
    }

    public final boolean isApplicationExiting() {
        return this.applicationState == ApplicationState.EXITING;
    }

    public final void setAppInForeground(boolean inForeground) {
        this.appInForeground = inForeground;
    }

    /**
     * The app's dialogs only close through their buttons.
     */
    public final boolean isCancelOnTouchOutsideDisabled() {
        return true;
    }

    public final int getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Public, and the constructor also calls it. A second call fetches a fresh Config from the
     * provider, reloads the service configuration and resets the cache paths again.
     */
    public final void initConstants() {
        this.contentTypeJson = "application/vnd.bridato.sng.pri+xml";
        this.acceptHeader = "Accept";
        this.authHeader = "auth";
        this.userPathPrefix = "user/";
        this.searchPath = "/search";
        this.documentPath = "/document";
        this.repositoryPath = "/repository/";
        this.queryParam = "query";
        this.sortParam = "sort";
        this.startParam = "start";
        this.countParam = "count";
        this.nwbHeader = "x-bridato-nwb";
        
        this.dvContentType = "application/vnd.bridato.dv-1.0+xml";
        this.dvContentType110 = "application/vnd.bridato.dv-1.10+xml";
        this.jsonContentType = "application/json";
        this.fileRootPath = "/file/";
        this.contentParam = "content";
        this.pathParam = "path";
        this.uriParam = "uri";
        this.repositoryPathParam = "repositoryPath";
        this.versionUidParam = "versionUid";
        this.filenameParam = "filename";
        this.contentTypeHeader = "content-type";
        this.contentLengthHeader = "content-length";
        this.transferEncodingHeader = "Transfer-Encoding";
        this.thumbHeightParam = "th";
        this.thumbWidthParam = "tw";
        this.folderPath = "/folder";
        this.showDeletedParam = "showDeleted";
        this.nameParam = "name";
        this.purgeParam = "purge";
        this.usagePath = "/usage";
        this.filePath = "/file";
        this.filesPath = "files";
        this.fixedHash = "4b4020b71a4512cd56a9b9bad2073525402017b91ea62d31d37d894da75f5ecf";
        this.playlistPath = "/playlist/";
        this.playlistRoot = "/playlist";
        this.playlistSubPath = "/playlist/";
        this.snsParam = "sns";
        this.activeParam = "active";
        this.typeParam = "type";
        this.hideExpiredParam = "hideexpired";
        this.snssParam = "snss";
        this.passwordParam = "password";
        this.sessionsPath = "sessions";
        this.descriptionParam = "description";
        this.titleParam = "title";
        this.tagParam = "tag";
        this.messageSubjectParam = "messageSubject";
        this.messageParam = "message";
        this.summaryPath = "/summary";
        this.fieldParam = "field";
        this.emailParam = "email";
        this.formContentType = "application/x-www-form-urlencoded";
        this.filesParam = "files";
        this.xmlnsAttr = "xmlns";
        this.fileParam = "file";
        this.nameKey = "name";
        this.parentPathParam = "parentPath";
        this.sizeParam = "size";
        this.checksumParam = "checksum";
        this.systemAttributeParam = "systemAttribute";
        this.mimeTypeHeader = "Mime-Type";
        this.dvNamespace = "http://dv.bridato.com/ns/1.0";
        this.contentTokenParam = "contentToken";
        this.ifNoneMatchHeader = "If-None-Match";
        this.ifModifiedSinceHeader = "If-Modified-Since";
        this.etagHeader = "ETag";
        this.mediaPath = "/media";
        
        // Cache paths are reset with the download folder path held before loadConfig below runs, so
        // this uses the previously loaded path.
        this.dataStorage.resetCachePaths(LOG_TAG, false, this.sncConfiguration.getDownloadFolderPath());
        this.andOperator = " AND ";
        this.orOperator = " OR ";
        
        this.sharingOptionsParam = "sharingOptions";
        this.fileUidParam = "fileUid";
        this.ptagsParam = "ptags";
        this.ftagsParam = "ftags";
        this.locationLatParam = "locationLat";
        this.locationLonParam = "locationLon";
        this.emptyString = "";
        // The provider is asked for a new Config on each call rather than holding one.
        Config serviceConfig = this.configProvider.get();
        this.sncConfiguration.loadConfig(serviceConfig);
        this.maxValue = "99999999999999999";
        this.configTtl = 600;
    }

    public final void resetConfigPending(boolean value) {
        this.configPending = false;
    }

    /**
     * Returns null when there is no telephony manager, when the SIM is not ready, or when reading
     * the subscriber id throws SecurityException because the runtime permission is missing; that
     * case is logged.
     */
    private String readImsi() {
        if (telephonyManager != null) {
            boolean simIsReady = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
            if (simIsReady) {
                try {
                    return telephonyManager.getSubscriberId();
                } catch (SecurityException e) {
                    logger.warn(LOG_TAG, "Security exception in Android M");
                }
            }
        }

        return null;
    }

    /**
     * Writes a hash only while no "lastIMSI" value is stored, so the first hash saved is kept
     * through later calls. Nothing is stored when no subscriber id can be read.
     */
    public final void storeImsiHash() {
        if (TextUtils.isEmpty(this.preferences.getString("lastIMSI"))) {
            String imsi = readImsi();
            if (!TextUtils.isEmpty(imsi)) {
                String hashedIMSI = md5Hex(imsi);
                if (!TextUtils.isEmpty(hashedIMSI)) {
                    logger.verbose(LOG_TAG, "Storing imsi hash");
                    this.preferences.putString("lastIMSI", hashedIMSI);
                }
            }
        }
    }

    /**
     * Hashes the bytes of the string in the platform default charset, reads the digest as a
     * BigInteger and formats it in base 16.
     */
    private static String md5Hex(String clear) {
        String res;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            if (md != null) {
                byte clearBytes[] = clear.getBytes();
                byte digest[] = md.digest(clearBytes);
                BigInteger number = new BigInteger(digest);
                String hash = number.toString(16);
                res = hash;
            } else {
                res = null;
            }
        } catch (NoSuchAlgorithmException e) {
            res = clear;
        }
        return res;
    }

    /**
     * Every call logs the new value at verbose level.
     */
    public final synchronized void setLoggedOut(boolean loggedOut) {
        logger.verbose(LOG_TAG, "setLoggedOut(%b)", loggedOut);
        this.loggedOut = loggedOut;
    }

    /**
     * Logs the value on every read, so frequent polling fills the verbose log.
     */
    public final synchronized boolean isLoggedOut() {
        logger.verbose(LOG_TAG, "isLoggedOut: %b", this.loggedOut);
        return this.loggedOut;
    }

    /**
     * The updater keeps the URL; this class does not store it.
     */
    public final void updateConfigUrl(String configUrl) {
        this.configUpdater.setConfigUrl(configUrl);
    }

    /**
     * Returns the stored key unchanged, unlike getOpCo, which substitutes the app's operator for
     * an empty key or "default".
     */
    public final String getConfigName() {
        return this.sncConfiguration.getStoredKey();
    }

    /**
     * The operator whose local config is fetched: the key stored when a carrier was chosen, else
     * the app's own operator.
     */
    public final String getOpCo() {
        // For example, a stored key of "default" or "" yields the feedback_opco resource string,
        // while a stored key of "abc" yields "abc".
        String storedKey = this.sncConfiguration.getStoredKey();
        return TextUtils.isEmpty(storedKey) || "default".equals(storedKey) ? this.resources.getString(R.string.feedback_opco) : storedKey;
    }

    /**
     * Applies the built-in config when the downloaded one names no handset config file.
     */
    public final void loadDefaultConfig() {
        this.sncConfiguration.loadConfig(this.configProvider.get());
    }

    /**
     * Requires an exact, case-sensitive match with Build.MODEL; an empty supported list always
     * gives false.
     */
    public final boolean isDeviceModelListed() {
        for (String deviceModel : this.sncConfiguration.getSupportedDevices()) {
            if (deviceModel.equals(Build.MODEL)) {
                return true;
            }
        }

        return false;
    }

    public final boolean isResourceFlagSet() {
        return this.context.getResources().getBoolean(R.bool.d);
    }

    public final String getDownloadFolderPath() {
        return this.sncConfiguration.getDownloadFolderPath();
    }

    public final String getOptionalVersion() {
        return this.sncConfiguration.getOptionalVersion();
    }

    public final String getMandatoryVersion() {
        return this.sncConfiguration.getMandatoryVersion();
    }

    public final String getAppUpgradeUrl() {
        return this.sncConfiguration.getAppUpgradeUrl();
    }

    /**
     * Only NameNotFoundException counts as "not installed"; any other exception from the package
     * manager propagates to the caller.
     */
    public final boolean isPackageInstalled(final String packageName) {
        final PackageManager packageManager = this.context.getPackageManager();

        try {
            packageManager.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public final void refetchConfig() {
        try {
            logger.verbose(LOG_TAG, "refetchConfig()");
            // Passes this manager to the updater. A ModelException is logged and swallowed, so
            // callers get no signal that it failed, while other exceptions propagate.
            this.configUpdater.refreshConfig(this);
        } catch (ModelException e) {
            logger.verbose(LOG_TAG, "exception while refetchConfig() %s", e.getMessage());
        }
    }

    public final long getLastConfigDownloadTime() {
        SharedPreferences preferences = this.context.getSharedPreferences("client_config_download_time", Context.MODE_PRIVATE);
        // Returns -1 when no client config download has been recorded yet.
        long clientConfigDownloadTime = preferences.getLong("client_config_download_time", -1);
        logger.verbose(LOG_TAG, "readLastConfigDownloadTime(): %d", clientConfigDownloadTime);
        return clientConfigDownloadTime;
    }

    public final boolean isMarshmallowSupported() {
        // A debug properties entry overrides the default, which is true only when targetSdkVersion
        // is at least M. Example: target 22 on an API 23 device without the property gives false,
        // while the property set to "true" gives true there but still false on an API 22 device.
        boolean marshmallowRuntime = this.debugProperties.getBooleanProperty(MARSHMALLOW_SUPPORT_FLAG_PROPERTY,
                targetSdkVersion >= Build.VERSION_CODES.M);
        boolean marshmallowAndroid = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        return marshmallowRuntime && marshmallowAndroid;
    }

    public interface ApiConfigManagerChangeListener {
    }
}

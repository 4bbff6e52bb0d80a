/*
 * Keeps the client's runtime settings (sizes, limits, quality values, cache and device details,
 * the carrier list and upgrade versions), copied from a Config. The constructor sets defaults and
 * reads the stored operator key from SharedPreferences. loadConfig resets session fields and sets
 * defaultLimit to 50, which the clamping at the end of loadConfigForCarrier relies on, so it
 * should run first. selectCarrier then turns the stored key into an index into the carrier list.
 * setActive and isReady carry a ready flag guarded by the instance lock.
 */
package com.minonia.configs.snc;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.minonia.configs.Config;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.util.Log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SncConfiguration {
    /**
     * Set to 168 by the constructor, then replaced by the Config's lifetime in hours in both load
     * methods.
     */
    private long cacheExpiry;
    private long readBufferSize;
    private String suffix;                        // digits taken from the recipe name of a mime type
    private Config config;                        // The carrier configs if any
    private final String defaultKey;              // The default key value
    protected final Log log;
    protected final SharedPreferences preferences;// the preferences file

    private String version = "0";                 // initialized to default version number
    private SncConfig sncConfig;
    private int carrierIndex = -1;                // initialized to no carrier selected
    private String storedKey;                     // the stored opco key

    private List<CarrierDetails> carrierDetails = null;

    private String optionalVersion, mandatoryVersion, appUpgradeUrl;
    private String cacheDirectory, carrierName, configCarrierId, deviceModel, deviceVendor,
            osVersion, clientName, configLocale, configRegion;
    private String serverName, protocol, upgradeUrl, region, locale, timezone,
            appName, sessionToken, refreshToken, userId, clientId, clientKey, accountId, carrierId,
            deviceId;
    private int previewWidth, thumbHeight, previewHeight, thumbWidth, listPageSize, defaultLimit,
            gridColumns, thumbnailQuality, compressionQuality,
            maxConnections, pageSize, threadCount, bufferSize, maxRetries;
    private float scaleFactor;
    private long largeFileThreshold;
    /**
     * Byte defaults kept until loadConfigForCarrier runs: 20971520 is 20 * 1024 * 1024, 1048576 is
     * 1024 * 1024, 524288 is 512 * 1024 and 358400 is 350 * 1024. loadConfig leaves them
     * untouched.
     */
    private int uploadBufferSize = 20971520;
    private int downloadBufferSize = 20971520;
    private int maxUploadBytes = 1048576;
    private int maxDownloadBytes = 524288;
    private int maxRetryAttempts = 3;
    private int maxPreviewBytes = 358400;
    /**
     * Defaults used only until a load method runs; both loadConfig and loadConfigForCarrier
     * overwrite them from the Config.
     */
    private int gridRows = 40;
    private int thumbnailCacheCount = 100;
    private int imageQuality = 100;
    private int videoQuality = 100;
    private int historyLimit = 20;
    private int searchLimit = 20;
    private int retryDelay = 20;
    private int thumbnailLimit = 100;
    private int syncIntervalSeconds = 90;
    private int idleTimeoutSeconds = 90;
    private boolean active = false;

/*------------------------------------------------------------
 * Constructor
------------------------------------------------------------*/

    /**
     * SncConfiguration is initialized to default values.
     * The two long arguments are not used.
    */
    public SncConfiguration(Log log, SharedPreferences preferences, long cacheEntryLifeTime,
            long cacheExpiry, String suffix, String defaultKey) {
        this.log = log;
        this.preferences = preferences;
        // Defaults before any Config is loaded: 168 for the cache lifetime and 20480 bytes (20 *
        // 1024) for the read buffer.
        this.cacheExpiry = 168L;
        this.readBufferSize = 20 * 1024;
        this.suffix = suffix; 
        this.defaultKey = defaultKey;
        // A fresh SncConfig carries version "0" until setSncConfig replaces it.
        sncConfig = new SncConfig(log);
        sncConfig.setVersion(version);
        // Read once here. getStoredKey keeps returning this value even if the preference changes
        // later, while selectCarrier(null) reads the preference again.
        storedKey = fetchStoredKey();

    }


/*------------------------------------------------------------------
 * Accessors and Mutators
 *------------------------------------------------------------------*/

    /**
     * @return the supported device models from the config
     */
    public final List<String> getSupportedDevices() {
        // Delegates to the loaded Config, so a load method must have run first; with no Config
        // this throws NullPointerException.
        return config.getSupportedDevices();
    }

    /**
     * @return sncConfig
     */
    public final  SncConfig getSncConfig() {
        return sncConfig;
    }

    /**
     * @return carrierIndex
     */
    public final  int getCarrierIndex() {
        return carrierIndex;
    }

    /**
     * Synchronized together with setActive, so a flag set on one thread is seen by readers on
     * other threads.
     */
    public final synchronized boolean isReady() {
        return active;
    }

    /**
     * Clears the session fields, sets appName to "SyncDrive" and defaultLimit to 50, then copies
     * sizes, limits, device and version details from inConfig, which must be non-null. Unlike
     * loadConfigForCarrier, it leaves the buffer sizes, carrier list, suffix and connection and
     * thread counts untouched. It also applies no clamping, so a zero from the Config stays zero.
     */
    public final void loadConfig(Config inConfig) { 

        // initialize endpoints
        carrierId = null;
        deviceId = null;
        protocol = null;
        sessionToken = null;
        refreshToken = null;
        userId = null;
        accountId = null;
        region = null;
        locale = null;
        timezone = null;
        serverName = null;
        appName = "SyncDrive";
        clientId = null;
        clientKey = null;
        defaultLimit = 50;

        config = inConfig;

        this.upgradeUrl = config.getUpgradeUrl();
        this.previewWidth = config.getPreviewWidth();
        this.thumbHeight = config.getThumbHeight();
        this.previewHeight = config.getPreviewHeight();
        this.thumbWidth = config.getThumbWidth();
        this.listPageSize = config.getListPageSize();
        this.gridColumns = config.getGridColumns();
        this.gridRows = config.getGridRows();
        this.thumbnailCacheCount = config.getThumbnailCacheCount();
        this.imageQuality = config.getImageQuality();
        this.videoQuality = config.getVideoQuality();
        this.historyLimit = config.getHistoryLimit();
        this.searchLimit = config.getSearchLimit();
        this.retryDelay = config.getRetryDelay();
        this.syncIntervalSeconds = config.getSyncIntervalSeconds();
        this.idleTimeoutSeconds = config.getIdleTimeoutSeconds();
        this.largeFileThreshold = config.getLargeFileThreshold();
        this.thumbnailQuality = config.getThumbnailQuality();
        this.scaleFactor = config.getScaleFactor(); // Screen density scale factor

        this.cacheDirectory = config.getCacheDirectory();
        this.carrierName = config.getCarrierName();
        this.configCarrierId = config.getCarrierId();
        this.deviceModel = config.getDeviceModel();
        this.deviceVendor = config.getDeviceVendor();
        this.osVersion = config.getOsVersion();
        this.clientName = config.getClientName();
        this.configLocale = config.getLocale();
        this.configRegion = config.getRegion();
        this.cacheExpiry = config.getCacheLifetimeHours();
        this.optionalVersion = config.getOptional();
        this.mandatoryVersion = config.getMandatory();
        this.appUpgradeUrl = config.getAppUpgradeUrl();
    }

    private String getRecipeName(String mimeType) {
        return config.findRecipeName(mimeType);
    }

    public final String getOptionalVersion() {
        return optionalVersion;
    }

    public final  String getMandatoryVersion() {
        return mandatoryVersion;
    }

    public final  String getAppUpgradeUrl() {
        return appUpgradeUrl;
    }

    /**
     * The only accessor here that tolerates a missing Config: it returns an empty string before
     * any load.
     */
    public final  String getDownloadFolderPath() {
        return config != null ? config.getDownloadFolderPath() : "";
    }

    /**
     * @return the carrierDetails
     */
    public final  List<CarrierDetails> getCarrierDetails() {
        return carrierDetails;
    }

    /**
     * @param carrierDetails the carrierDetails to set
     */
    public final void setCarrierDetails(List<CarrierDetails> carrierDetails) {
        this.carrierDetails = carrierDetails;
    }

    /**
     * @return the stored key
     */
    public final  String getStoredKey() {
        return storedKey;
    }

    public final  void setSncConfig(SncConfig sncConfig) {
        this.sncConfig = sncConfig;
        // A null argument is stored as is, and the previous version string is kept.
        if (sncConfig != null) {
            version = this.sncConfig.getVersion();
        }
    }


    /**
     * Get corresponding carrier index from storedkey
    */
    public final void selectCarrier(String storedKey) {
        // The parameter shadows the field: null means re-read the preference, not use the cached
        // key.
        if (storedKey == null) {
            storedKey = fetchStoredKey();
        }
        // defaultKey must be non-null because equals is called on it. Matching the default key
        // means no carrier is selected (index -1).
        if (defaultKey.equals(storedKey) || storedKey == null) {
            carrierIndex = -1;
            return;
        }
        int index = 0;
        carrierIndex = -1;
        if (null != carrierDetails) {
            
        // Linear scan by operator code where the first match wins. For example, codes [A, B, B]
        // with key B give index 1; no match or a null list leaves -1.
        for (CarrierDetails carrierDetails : this.carrierDetails) {
            if (carrierDetails.getOpCo().equals(storedKey)) {
                 carrierIndex = index;
                 break;
             }
             index++;
         }
        }
    }

    public final synchronized void setActive(boolean active) {
        this.active = active;
    }
    
  
    
    public final void loadConfigForCarrier(Config inConfig, String mimeType) {

        // Unlike loadConfig, this resets neither appName, clientId, clientKey nor defaultLimit.
        // They keep earlier values unless the Config supplies non-empty replacements below.
        this.config = inConfig;

        // initialize endpoints
        carrierId = null;
        deviceId = null;
        protocol = null;
        sessionToken = null;
        refreshToken = null;
        userId = null;
        accountId = null;
        region = null;
        locale = null;
        timezone = null;
        serverName = null;
        
        this.upgradeUrl = config.getUpgradeUrl();
        this.previewWidth = config.getPreviewWidth();
        this.thumbHeight = config.getThumbHeight();
        this.previewHeight = config.getPreviewHeight();
        this.listPageSize = config.getListPageSize();
        this.thumbWidth = config.getThumbWidth();

        uploadBufferSize = config.getMaxUploadBytes(); // default 20 * 1024 * 1024
        downloadBufferSize = config.getMaxDownloadBytes(); // default 20 * 1024 * 1024
        // The multiplication is done in int: a chunk size of 1024 kb gives 1048576 bytes, and
        // values above 2097151 kb wrap around.
        maxUploadBytes = config.getBufferChunkSize() * 1024; // configured in kb, default 1024 * 1024
        maxDownloadBytes = config.getSmallChunkSize() * 1024; // configured in kb, default 512 * 1024
        maxRetryAttempts = config.getMaxRetryAttempts(); // default 3
        maxPreviewBytes = config.getMaxPreviewBytes(); // default 350 * 1024
        readBufferSize = config.getReadBufferSize(); // default 20 * 1024
        
        this.gridColumns = config.getGridColumns();
        this.gridRows = config.getGridRows();
        this.thumbnailCacheCount = config.getThumbnailCacheCount();
        this.imageQuality = config.getImageQuality();
        this.videoQuality = config.getVideoQuality();
        this.historyLimit = config.getHistoryLimit();
        this.searchLimit = config.getSearchLimit();
        this.retryDelay = config.getRetryDelay();
        this.syncIntervalSeconds = config.getSyncIntervalSeconds();
        this.idleTimeoutSeconds = config.getIdleTimeoutSeconds();
        
        // Take the digits following a 'w' in the recipe name for the mime type as suffix
        Pattern pattern = Pattern.compile("^.+w([0-9]+).*");
        // The greedy prefix makes the group the digits after the last 'w' that has a digit after
        // it and at least one character before it. For example, "img_w320h240" gives "320",
        // "a_w10_w20" gives "20", and "w320" alone does not match. With no recipe or no match,
        // suffix keeps its earlier value.
        if (null != getRecipeName(mimeType)) {
        Matcher matcher = pattern.matcher(getRecipeName(mimeType));
        if (matcher.find()) {
             suffix = matcher.group(1);
         }
        }
        
        // Replaces the carrier list without recomputing carrierIndex, so selectCarrier must be
        // called again for the index to refer to the new list.
        this.carrierDetails = this.config.getCarriers();
        
        this.largeFileThreshold = config.getLargeFileThreshold();
        this.thumbnailQuality = config.getThumbnailQuality();
        this.compressionQuality = config.getCompressionQuality();
        this.maxConnections = config.getMaxConnections();
        this.pageSize = config.getMaxThreads();
        this.threadCount = config.getMaxThreads();
        this.maxRetries = config.getMaxRetries();
        this.bufferSize = config.getBufferSize();
        
        // appName, clientId and clientKey are only overwritten by non-empty values; otherwise they
        // keep what loadConfig or an earlier call set.
        if (!TextUtils.isEmpty(config.getRootFolder())) {
            appName = config.getRootFolder();
        }
        if (!TextUtils.isEmpty(config.getPrimaryAccount())) {
            clientId = config.getPrimaryAccount();
        }
        if (!TextUtils.isEmpty(config.getSecondaryAccount())) {
            clientKey = config.getSecondaryAccount();
        }
        
        this.scaleFactor = config.getScaleFactor(); // Screen density scale factor
        
        this.carrierDetails = this.config.getCarriers();
        
        this.cacheDirectory = config.getCacheDirectory();
        this.carrierName = config.getCarrierName();
        this.configCarrierId = config.getCarrierId();
        this.deviceModel = config.getDeviceModel();
        this.deviceVendor = config.getDeviceVendor();
        this.osVersion = config.getOsVersion();
        this.clientName = config.getClientName();
        this.configLocale = config.getLocale();
        this.configRegion = config.getRegion();
        this.cacheExpiry = config.getCacheLifetimeHours(); 
        this.optionalVersion = config.getOptional();
        this.mandatoryVersion = config.getMandatory();
        this.appUpgradeUrl = config.getAppUpgradeUrl();

        // Must run after all assignments above. Any limit of zero or below is replaced by
        // defaultLimit, which is 50 after loadConfig. largeFileThreshold, thumbnailQuality and the
        // buffer sizes are not covered.
        if (previewWidth <= 0) previewWidth = defaultLimit;
        if (thumbHeight <= 0) thumbHeight = defaultLimit;
        if (previewHeight <= 0) previewHeight = defaultLimit;
        if (listPageSize <= 0) listPageSize = defaultLimit;
        if (thumbWidth <= 0) thumbWidth = defaultLimit;
        if (gridColumns <= 0) gridColumns = defaultLimit;
        if (gridRows <= 0) gridRows = defaultLimit;
        if (thumbnailCacheCount <= 0) thumbnailCacheCount = defaultLimit;
        if (imageQuality <= 0) imageQuality = defaultLimit;
        if (videoQuality <= 0) videoQuality = defaultLimit;
        if (historyLimit <= 0) historyLimit = defaultLimit;
        if (searchLimit <= 0) searchLimit = defaultLimit;
        // After loadConfig, a retryDelay of 0 or -1 becomes 50 while 30 stays 30. If loadConfig
        // never ran, defaultLimit is still 0, so these values end up as 0.
        if (retryDelay <= 0) retryDelay = defaultLimit;
    }

    /**
     * Reads the "opcokey" preference and falls back to defaultKey when it is absent.
     */
    private String fetchStoredKey() {
        return preferences.getString("opcokey", defaultKey);
    }
}

package com.minonia.configs;

import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.configs.parsers.XmlCarrierParser;
import com.minonia.configs.parsers.XmlConfigParser;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Mutable settings holder, filled from XML by the parse methods. Fields start with the defaults
 * below.
 */
public class Config {

    private final Log logger;

    //
    // String member variables
    //
    private String cacheDirectory = "";
    private String rootFolder = "MyDrive";
    private String primaryAccount = null;
    private String secondaryAccount = null;
    private String photoUrl;
    private String previewUrl;
    private String musicUrl;
    private String videoUrl;
    private String uploadUrl;
    private String documentUrl;
    private String downloadUrl;
    private String metadataUrl;
    private String releaseNotes = "";
    private String shareEndpoint;
    private String statusUrl;
    private String upgradeUrl = "http://vendor.example/web/upgrade/upgrade.html";

    private String carrierName = "";
    private String carrierId = "";
    private String deviceModel = "";
    private String deviceVendor = "";
    private String osVersion = "";
    private String clientName = "";
    private String locale = "";
    private String region = "";
    private String apiKey;
    private String authToken;
    private String refreshToken;

    /**
     * 30 seconds.
     */
    private int timeoutMillis = 30000;
    private int maxRetries;
    private int retryBackoff;
    private int maxConnections;
    private int maxThreads;
    private int bufferSize;
    private int bufferChunkSize = 1024;
    private int smallChunkSize = 512;
    private int maxRetryAttempts = 3;
    /**
     * 20 * 1024 * 1024 = 20971520 bytes (20 MiB); maxUploadBytes has the same default.
     */
    private int maxDownloadBytes = 20971520;
    private int maxUploadBytes = 20971520;
    /**
     * 350 * 1024 = 358400 bytes.
     */
    private int maxPreviewBytes = 358400;

    private boolean autoUpload = true;
    private boolean debugEnabled = false;
    private boolean verboseLogging = false;

    private int thumbWidth = 50;
    private int thumbHeight = 50;
    private int previewWidth = 50;
    private int previewHeight = 50;
    private int imageQuality = 100;
    private int videoQuality = 100;

    private int listPageSize = 50;
    private int gridColumns = 50;
    private int gridRows = 40;
    private int thumbnailCacheCount = 100;
    private int historyLimit = 20;
    private int searchLimit = 20;
    private int retryDelay = 5;
    private int sessionTimeoutMinutes = 120;
    private int tokenLifetimeSeconds = 28799;
    /**
     * 1800 seconds is 30 minutes.
     */
    private int refreshIntervalSeconds = 1800;
    private int bufferBytes = 9728;
    private int maxAttempts = 6;
    private int idleTimeoutSeconds = 90;
    private int syncIntervalSeconds = 90;
    private int compressionQuality = 98;
    private int thumbnailQuality = 80;

    private List<CarrierDetails> carriers;
    /**
     * Starts empty so findRecipeName works before setRecipes. Passing null to setRecipes makes
     * that lookup throw NullPointerException.
     */
    private List<Recipe> recipes = new ArrayList<>();
    private List<String> supportedDevices;
    private String audioExtensions;
    private String documentExtensions;
    private String downloadFolder = "CloudDownloads";
    private String defaultAudioFormat = "MP3";
    private String defaultRecipeName;
    private String serverMessage = "";

    /**
     * 500 * 1024 * 1024 = 524288000 bytes; the 1024L operand makes the last multiplication long.
     */
    private long largeFileThreshold = 500 * 1024 * 1024L;
    /**
     * 604800 seconds in a week / 3600 = 168 hours. The constructor assigns 168 again.
     */
    private long cacheLifetimeHours = 7 * 24 * 60 * 60 / 3600;
    private long lastSyncTime;
    private long minFreeSpace = 15203;
    private long maxMemoryBytes = 383372;
    /**
     * 256 * 1000 = 256000 bytes, a decimal product rather than a 1024-based one.
     */
    private long maxCacheBytes = 256 * 1000L;
    private long minChunkBytes = 2560L;
    private long maxChunkBytes = 2560L;
    /**
     * 60000 ms, one minute.
     */
    private long pollIntervalMillis = 60 * 1000L;
    private long readBufferSize = 20480L;

    private float scaleFactor = 0.2f;

    /**
     * The carrier list is created here, so addCarrier never meets a null list. Extension lists are
     * comma-separated, lower-case and unspaced. supportedDevices comes from Arrays.asList and is
     * fixed-size, so add or remove on it throws UnsupportedOperationException; replace it with
     * setSupportedDevices instead.
     */
    public Config(final Log logger, final String cacheDirName, final long largeFileThreshold, final long cacheLifetimeHours) {
        this.logger = logger;
        this.cacheDirectory = cacheDirName;
        carriers = new ArrayList<>();
        documentExtensions = "csv,doc,docx,dot,htm,html,pdf,pps,ppt,pptx,ps,rtf,txt,wpd,wps,wpt,xls,xlsx,xml";
        audioExtensions = "aiff,aif,aifc,m4a,flac,mp3,mp2,ogv,oga,ogx,ogg,spx,wav,wma";
        this.cacheLifetimeHours = 168L;
        readBufferSize = 20480L;
        supportedDevices = Arrays.asList("EK-GC120");
    }

    public final void setCacheDirectory(final String cacheDir) {
        cacheDirectory = cacheDir;
    }
    public final String getCacheDirectory() {
        return cacheDirectory;
    }
    public final void setDownloadFolder(final String folder) {
        downloadFolder = folder;
    }
    /**
     * Always appends "/": "CloudDownloads" gives "CloudDownloads/", and a null folder gives
     * "null/".
     */
    public final String getDownloadFolderPath() {
        return downloadFolder + "/";
    }
    public final void setRootFolder(final String rootFolder) {
        this.rootFolder = rootFolder;
    }
    public final String getRootFolder() {
        return rootFolder;
    }
    public final void setPrimaryAccount(final String account) {
        primaryAccount = account;
    }
    public final String getPrimaryAccount() {
        return primaryAccount;
    }
    public final void setSecondaryAccount(final String account) {
        secondaryAccount = account;
    }
    public final String getSecondaryAccount() {
        return secondaryAccount;
    }
    public final String getPhotoUrl() {
        return photoUrl;
    }
    public final void setPhotoUrl(final String url) {
        photoUrl = url;
    }
    public final String getMusicUrl() {
        return musicUrl;
    }
    public final String getPreviewUrl() {
        return previewUrl;
    }
    public final void setMusicUrl(final String url) {
        musicUrl = url;
    }
    public final void setPreviewUrl(final String url) {
        previewUrl = url;
    }
    public final String getVideoUrl() {
        return videoUrl;
    }
    public final void setVideoUrl(final String url) {
        videoUrl = url;
    }
    public final String getUploadUrl() {
        return uploadUrl;
    }
    public final void setUploadUrl(final String url) {
        uploadUrl = url;
    }
    public final String getDownloadUrl() {
        return downloadUrl;
    }
    public final void setDownloadUrl(final String url) {
        downloadUrl = url;
    }
    public final String getMetadataUrl() {
        return metadataUrl;
    }
    public final void setMetadataUrl(final String url) {
        metadataUrl = url;
    }
    public final int getThumbWidth() {
        return thumbWidth;
    }
    /**
     * Text is parsed as a decimal int; null or non-numeric input throws NumberFormatException and
     * keeps the old value. The other String-taking size setters behave the same.
     */
    public final void setThumbWidth(final String width) {
        this.thumbWidth = Integer.parseInt(width);
    }
    public final int getThumbHeight() {
        return thumbHeight;
    }
    public final void setThumbHeight(final String height) {
        this.thumbHeight = Integer.parseInt(height);
    }
    public final int getPreviewWidth() {
        return previewWidth;
    }
    public final void setPreviewWidth(final String width) {
        this.previewWidth = Integer.parseInt(width);
    }
    public final int getPreviewHeight() {
        return previewHeight;
    }
    public final void setPreviewHeight(final String height) {
        this.previewHeight = Integer.parseInt(height);
    }
    public final int getListPageSize() {
        return listPageSize;
    }
    public final void setListPageSize(final String size) {
        this.listPageSize = Integer.parseInt(size);
    }
    public final int getMaxUploadBytes() {
        return maxUploadBytes;
    }
    public final void setReleaseNotes(final String notes) {
        this.releaseNotes = notes;
    }
    public final void setDefaultRecipeName(final String recipeName) {
        this.defaultRecipeName = recipeName;
    }
    /**
     * Find a recipe by its mimetype. If none is found, the default recipe name will be returned
     * @param mimeType of the recipe to search for
     * @return Recipe name if found, default recipe name otherwise
     */
    public final String findRecipeName(final String mimeType) {
        // The first recipe whose mime type equals the argument wins. A null mimeType throws
        // NullPointerException if any recipe exists.
        for (Recipe recipe : recipes) {
            if (mimeType.equals(recipe.getMimeType())) {
                return recipe.getName();
            }
        }
        // Reached on no match or an empty list. Null until setDefaultRecipeName is called.
        return defaultRecipeName;
    }

    public final void setMaxUploadBytes(final int size) {
        this.maxUploadBytes = size;
    }
    public final int getMaxPreviewBytes() {
        return maxPreviewBytes;
    }
    public final void setMaxPreviewBytes(final int bytes) {
        maxPreviewBytes = bytes;
    }
    public final void setBufferChunkSize(final int size) {
        bufferChunkSize = size;
    }
    public final int getBufferChunkSize() {
        return bufferChunkSize;
    }
    public final void setSmallChunkSize(final int size) {
        smallChunkSize = size;
    }
    public final int getSmallChunkSize() {
        return smallChunkSize;
    }
    public final void setMaxRetryAttempts(final int attempts) {
        maxRetryAttempts = attempts;
    }
    public final int getMaxRetryAttempts() {
        return maxRetryAttempts;
    }
    public final int getMaxDownloadBytes() {
        return maxDownloadBytes;
    }
    public final void setMaxDownloadBytes(final int maxDownloadBytes) {
        this.maxDownloadBytes = maxDownloadBytes;
    }
    public final int getGridColumns() {
        return gridColumns;
    }
    public final void setGridColumns(final int columns) {
        gridColumns = columns;
    }
    public final int getGridRows() {
        return gridRows;
    }
    public final void setGridRows(final int rows) {
        gridRows = rows;
    }
    public final int getThumbnailCacheCount() {
        return thumbnailCacheCount;
    }
    public final void setThumbnailCacheCount(final int count) {
        thumbnailCacheCount = count;
    }
    public final int getImageQuality() {
        return imageQuality;
    }
    public final void setImageQuality(final int quality) {
        imageQuality = quality;
    }
    public final int getVideoQuality() {
        return videoQuality;
    }
    public final void setVideoQuality(final int quality) {
        videoQuality = quality;
    }
    public final int getHistoryLimit() {
        return historyLimit;
    }
    public final void setHistoryLimit(final int limit) {
        historyLimit = limit;
    }
    public final int getSearchLimit() {
        return searchLimit;
    }
    public final void setSearchLimit(final int limit) {
        searchLimit = limit;
    }
    public final int getRetryDelay() {
        return retryDelay;
    }
    public final void setRetryDelay(final int delay) {
        retryDelay = delay;
    }
    public final int getSyncIntervalSeconds() {
        return syncIntervalSeconds;
    }
    public final void setSyncIntervalSeconds(final int interval) {
        syncIntervalSeconds = interval;
    }
    public final void setIdleTimeoutSeconds(final int timeout) {
        this.idleTimeoutSeconds = timeout;
    }
    public final int getIdleTimeoutSeconds() {
        return this.idleTimeoutSeconds;
    }
    public final String getReleaseNotes() {
        return releaseNotes;
    }
    /**
     * Appends to the live list; getCarriers returns that same list, not a copy.
     */
    public final void addCarrier(final CarrierDetails carrier) {
        carriers.add(carrier);
    }
    public final List<CarrierDetails> getCarriers() {
        return carriers;
    }
    public final void setLargeFileThreshold(final long threshold) {
        largeFileThreshold = threshold;
    }
    public final long getLargeFileThreshold() {
        return largeFileThreshold;
    }
    public final void setCompressionQuality(final int quality) {
        compressionQuality = quality;
    }
    public final int getCompressionQuality() {
        return compressionQuality;
    }
    public final void setThumbnailQuality(final int quality) {
        thumbnailQuality = quality;
    }
    public final int getThumbnailQuality() {
        return thumbnailQuality;
    }
    public final String getStatusUrl() {
        return statusUrl;
    }
    public final void setStatusUrl(final String url) {
        statusUrl = url;
    }
    public final String getShareUrl() {
        return shareEndpoint;
    }

    public final void setShareUrl(final String endpoint) {
        shareEndpoint = endpoint;
    }

    public final String getDocumentUrl() {
        return documentUrl;
    }
    public final void setDocumentUrl(final String url) {
        documentUrl = url;
    }
    public final void setUpgradeUrl(final String url) {
        if (!url.startsWith("http")) {
            upgradeUrl = ("http://" + url);
        } else {
            upgradeUrl = (url);
        }
    }
    public final String getUpgradeUrl() {
        return upgradeUrl;
    }
    public final void setScaleFactor(final String scalefactor) {
        // Null throws NullPointerException; unparsable text throws NumberFormatException. In both
        // cases the old factor stays.
        scaleFactor = Float.parseFloat(scalefactor);
    }
    public final float getScaleFactor() {
        return scaleFactor;
    }
    public final boolean isAutoUpload() {
        return autoUpload;
    }
    public final void setAutoUpload(final boolean auto) {
        autoUpload = auto;
    }
    public final void setBufferBytes(final int bytes) {
        bufferBytes = bytes;
    }
    public final int getBufferBytes() {
        return bufferBytes;
    }
    public final String getAudioExtensions() {
        return audioExtensions;
    }
    public final void setAudioExtensions(final String extensions) {
        audioExtensions = extensions;
    }
    public final String getDocumentExtensions() {
        return documentExtensions;
    }
    public final void setDocumentExtensions(final String extensions) {
        documentExtensions = extensions;
    }
    public final long getReadBufferSize() {
        return readBufferSize;
    }
    public final void setReadBufferSize(final long size) {
        this.readBufferSize = size;
    }
    public final int getMaxRetries() {
        return this.maxRetries;
    }
    public final void setMaxRetries(final int value) {
        this.maxRetries = value;
    }
    public final int getMaxConnections() {
        return this.maxConnections;
    }
    public final void setMaxConnections(final int value) {
        this.maxConnections = value;
    }
    public final int getMaxThreads() {
        return this.maxThreads;
    }
    public final void setMaxThreads(final int value) {
        this.maxThreads = value;
    }
    public final int getBufferSize() {
        return this.bufferSize;
    }
    public final void setBufferSize(final int value) {
        this.bufferSize = value;
    }

    public final void setCarrierName(final String value) {
        this.carrierName = value;
    }
    public final void setCarrierId(final String value) {
        this.carrierId = value;
    }
    public final void setDeviceModel(final String value) {
        this.deviceModel = value;
    }
    public final void setDeviceVendor(final String value) {
        this.deviceVendor = value;
    }
    public final void setOsVersion(final String value) {
        this.osVersion = value;
    }
    public final void setClientName(final String value) {
        this.clientName = value;
    }
    public final void setLocale(final String value) {
        this.locale = value;
    }
    public final void setRegion(final String value) {
        this.region = value;
    }
    public final String getCarrierName() {
        return this.carrierName;
    }
    public final String getCarrierId() {
        return this.carrierId;
    }
    public final String getDeviceModel() {
        return this.deviceModel;
    }
    public final String getDeviceVendor() {
        return this.deviceVendor;
    }
    public final String getOsVersion() {
        return this.osVersion;
    }
    public final String getClientName() {
        return this.clientName;
    }
    public final String getLocale() {
        return this.locale;
    }
    public final String getRegion() {
        return this.region;
    }
    public final int getMaxAttempts() {
        return this.maxAttempts;
    }
    public final void setMaxAttempts(final int value) {
        this.maxAttempts = value;
    }
    public final int getTimeoutMillis() {
        return timeoutMillis;
    }
    public final void setTimeoutMillis(final int timeout) {
        this.timeoutMillis = timeout;
    }
    public final int getRefreshIntervalSeconds() {
        return refreshIntervalSeconds;
    }
    public final void setRefreshIntervalSeconds(final int interval) {
        this.refreshIntervalSeconds = interval;
    }
    public final int getRetryBackoff() {
        return retryBackoff;
    }
    public final void setRetryBackoff(final int backoff) {
        this.retryBackoff = backoff;
    }
    public final int getTokenLifetimeSeconds() {
        return tokenLifetimeSeconds;
    }
    public final void setTokenLifetimeSeconds(final int lifetime) {
        this.tokenLifetimeSeconds = lifetime;
    }
    public final void setRecipes(final List<Recipe> recipes) {
        this.recipes = recipes;
    }
    public final long getCacheLifetimeHours() {
        return cacheLifetimeHours;
    }
    public final void setCacheLifetimeHours(final long hours) {
        cacheLifetimeHours = hours;
    }
    public final void setSupportedDevices(final List<String> devices) {
        supportedDevices = devices;
    }
    public final List<String> getSupportedDevices() {
        return supportedDevices;
    }
    public final int getSessionTimeoutMinutes() {
        return sessionTimeoutMinutes;
    }
    public final void setSessionTimeoutMinutes(final int timeout) {
        sessionTimeoutMinutes = timeout;
    }
    public final long getLastSyncTime() {
        return lastSyncTime;
    }
    public final void setLastSyncTime(final long time) {
        lastSyncTime = time;
    }
    public final String getServerMessage() {
        return serverMessage;
    }
    public final void setServerMessage(final String message) {
        serverMessage = message;
    }
    public final long getMinFreeSpace() {
        return minFreeSpace;
    }

    public final long getMaxMemoryBytes() {
        return maxMemoryBytes;
    }

    public final long getMaxChunkBytes() {
        return maxChunkBytes;
    }

    public final long getMinChunkBytes() {
        return minChunkBytes;
    }

    public final long getMaxCacheBytes() {
        return maxCacheBytes;
    }

    public final void setMinFreeSpace(final long freeSpace) {
        minFreeSpace = freeSpace;
    }
    public final void setMaxMemoryBytes(final long maxBytes) {
        maxMemoryBytes = maxBytes;
    }
    public final void setMaxChunkBytes(final long maxBytes) {
        maxChunkBytes = maxBytes;
    }
    public final void setMinChunkBytes(final long minBytes) {
        minChunkBytes = minBytes;
    }
    public final void setMaxCacheBytes(final long maxBytes) {
        maxCacheBytes = maxBytes;
    }
    public final long getPollIntervalMillis() {
        return pollIntervalMillis;
    }
    public final void setPollIntervalMillis(final long timeout) {
        pollIntervalMillis = timeout;
    }
    public final boolean isDebugEnabled() {
        return debugEnabled;
    }
    public final void setDebugEnabled(final boolean enabled) {
        debugEnabled = enabled;
    }
    public final boolean isVerboseLogging() {
        return verboseLogging;
    }
    public final void setVerboseLogging(final boolean enabled) {
        verboseLogging = enabled;
    }
    public final String getAuthToken() {
        return authToken;
    }
    public final void setAuthToken(final String token) {
        authToken = token;
    }
    public final String getRefreshToken() {
        return refreshToken;
    }
    public final void setRefreshToken(final String token) {
        refreshToken = token;
    }
    public final String getApiKey() {
        return apiKey;
    }
    public final void setApiKey(final String key) {
        apiKey = key;
    }

    /**
     * A new parser per call writes carrier settings into this config. Its result is returned, and
     * parse and I/O errors propagate unchanged.
     */
    public final boolean parseCarrierConfig(final InputStream xmlinput) throws IOException, XmlPullParserException {
        boolean result = false;
        XmlCarrierParser xmlCarrParser = new XmlCarrierParser(logger, xmlinput);
        result = xmlCarrParser.parseConfig(this);
        return result;
    }

    /**
     * Same flow as parseCarrierConfig, with the general config parser. Values it sets overwrite
     * the defaults above.
     */
    public final boolean parseConfig(final InputStream xmlinput) throws IOException, XmlPullParserException {
        boolean result = false;
        XmlConfigParser xmlParser = new XmlConfigParser(logger, xmlinput);
        result = xmlParser.parseConfig(this);
        return result;
    }
}

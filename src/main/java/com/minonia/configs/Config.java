/*
 * Holds the app's runtime settings in one mutable object. Field initializers and the constructor
 * supply defaults, and callers or the two XML parse methods then overwrite them. Each parse method
 * builds a parser around the given stream, hands it this object and returns the parser's boolean
 * result. Almost every member is a plain get/set pair with no validation. Exceptions include the
 * setters that parse sizes from text, the scale-factor setter, the upgrade URL setter that adds a
 * missing scheme, the slash-appending download path and the recipe lookup by MIME type. No method
 * is synchronized and no field is volatile.
 */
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

public class Config {

    /**
     * Used only to build the two XML parsers; it is final and set by the constructor, so a Config
     * keeps the same logger for its whole life.
     */
    private final Log logger;

    //
    // String member variables
    //
    private String cacheDirectory = "";
    /**
     * Default root folder name; setRootFolder replaces it as given, with no trimming or null
     * check.
     */
    private String rootFolder = "MyDrive";
    /**
     * Both account names stay null until their setters run, so callers must handle null before
     * configuration.
     */
    private String primaryAccount = null;
    private String secondaryAccount = null;
    /**
     * The service URL fields below have no initializer and read as null until set. Unlike
     * upgradeUrl, their setters store the value unchanged and add no scheme.
     */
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
    /**
     * This default is stored as written; the scheme check in setUpgradeUrl applies only to values
     * passed through that setter.
     */
    private String upgradeUrl = "http://vendor.example/web/upgrade/upgrade.html";

    /**
     * Carrier and device descriptors start as empty strings rather than null, so their getters
     * return "" until set. Passing null to one of their setters replaces the "" with null.
     */
    private String carrierName = "";
    private String carrierId = "";
    private String deviceModel = "";
    private String deviceVendor = "";
    private String osVersion = "";
    private String clientName = "";
    private String locale = "";
    private String region = "";
    /**
     * Credentials have no default and read as null until set. They are held only in this object's
     * fields, and nothing in this class stores or clears them elsewhere.
     */
    private String apiKey;
    private String authToken;
    private String refreshToken;

    /**
     * Default of 30000 milliseconds, which is 30 seconds; setTimeoutMillis overwrites it without a
     * range check.
     */
    private int timeoutMillis = 30000;
    /**
     * These five fields have no initializer and read 0 until set. They are distinct from
     * maxRetryAttempts, maxAttempts and httpMaxAttempts, and from bufferBytes, bufferChunkSize and
     * readBufferSize; setting one never updates another.
     */
    private int maxRetries;
    private int retryBackoff;
    private int maxConnections;
    private int maxThreads;
    private int bufferSize;
    /**
     * Chunk sizes default to 1024 and 512. Their setters take any int, so nothing keeps the small
     * size below the other.
     */
    private int bufferChunkSize = 1024;
    private int smallChunkSize = 512;
    private int maxRetryAttempts = 3;
    /**
     * The download and upload caps share one default and are set independently. Because they are
     * ints, a byte cap here cannot exceed 2147483647. The Kb-named limits further down are
     * separate fields, and no code here keeps them in step with these.
     */
    private int maxDownloadBytes = 20971520;
    private int maxUploadBytes = 20971520;
    private int maxPreviewBytes = 358400;

    /**
     * Upload starts enabled, while debug and verbose logging start disabled.
     */
    private boolean autoUpload = true;
    private boolean debugEnabled = false;
    private boolean verboseLogging = false;

    /**
     * Thumbnail and preview sizes default to 50. Their setters take text and parse it, so a bad
     * string throws before the field changes.
     */
    private int thumbWidth = 50;
    private int thumbHeight = 50;
    private int previewWidth = 50;
    private int previewHeight = 50;
    /**
     * Quality defaults are 100, and the setters accept any int with no clamping.
     */
    private int imageQuality = 100;
    private int videoQuality = 100;

    /**
     * Only listPageSize is set from text; gridColumns and gridRows take ints directly.
     */
    private int listPageSize = 50;
    private int gridColumns = 50;
    private int gridRows = 40;
    private int thumbnailCacheCount = 100;
    /**
     * historyLimit and searchLimit share a default of 20 but are independent fields.
     */
    private int historyLimit = 20;
    private int searchLimit = 20;
    private int retryDelay = 5;
    private int sessionTimeoutMinutes = 120;
    private int tokenLifetimeSeconds = 28799;
    /**
     * 1800 seconds, which is 30 minutes, by default; setRefreshIntervalSeconds accepts any int.
     */
    private int refreshIntervalSeconds = 1800;
    /**
     * bufferBytes is a setting of its own, read only through getBufferBytes.
     */
    private int bufferBytes = 9728;
    private int maxAttempts = 6;
    private int idleTimeoutSeconds = 90;
    private int syncIntervalSeconds = 90;
    private int compressionQuality = 98;
    private int thumbnailQuality = 80;

    /**
     * The constructor creates this list empty, and no setter replaces it, so it is never null
     * after construction. addCarrier appends to it, and getCarriers exposes the same list object.
     */
    private List<CarrierDetails> carriers;
    /**
     * Starts as an empty list, so findRecipeName returns defaultRecipeName until setRecipes
     * supplies entries. setRecipes swaps in the caller's list by reference.
     */
    private List<Recipe> recipes = new ArrayList<>();
    private List<String> supportedDevices;
    /**
     * Each extension list is a single comma-separated string; the constructor fills both, and
     * nothing here splits or checks them.
     */
    private String audioExtensions;
    private String documentExtensions;
    /**
     * getDownloadFolderPath appends a slash to this value, while getDownloadFolder returns it
     * bare. With the default, that gives "CloudDownloads/" versus "CloudDownloads".
     */
    private String downloadFolder = "CloudDownloads";
    private String defaultAudioFormat = "MP3";
    /**
     * Has no default, so findRecipeName returns null when no recipe matches and this was never
     * set.
     */
    private String defaultRecipeName;
    private String serverMessage = "";

    /**
     * Evaluated left to right, 500 * 1024 is int math giving 512000, and * 1024L then widens to
     * long, giving 524288000. The constructor then overwrites the field with its argument, so this
     * initializer never survives construction.
     */
    private long largeFileThreshold = 500 * 1024 * 1024L;
    /**
     * 604800 seconds in a week / 3600 = 168 hours. The constructor replaces it with its argument.
     */
    private long cacheLifetimeHours = 7 * 24 * 60 * 60 / 3600;
    /**
     * Reads 0 until setLastSyncTime runs; the code fixes no unit for it.
     */
    private long lastSyncTime;
    private long minFreeSpace = 15203;
    private long maxMemoryBytes = 383372;
    /**
     * 256 * 1000L yields 256000, counting in decimal thousands rather than 1024s.
     */
    private long maxCacheBytes = 256 * 1000L;
    /**
     * Both chunk limits default to 2560, and their setters do not check that the minimum stays at
     * or below the maximum.
     */
    private long minChunkBytes = 2560L;
    private long maxChunkBytes = 2560L;
    /**
     * 60 * 1000L gives 60000 milliseconds, which is one minute.
     */
    private long pollIntervalMillis = 60 * 1000L;
    /**
     * The constructor assigns the same 20480 again, so changing only this initializer leaves the
     * value at construction unchanged.
     */
    private long readBufferSize = 20480L;

    /**
     * Stays 0.2 until setScaleFactor parses a replacement string.
     */
    private float scaleFactor = 0.2f;

    /**
     * Field initializers run before this body, so every assignment here wins over them.
     * largeFileThreshold and cacheLifetimeHours take the arguments, readBufferSize is reassigned,
     * and the carriers list is created so addCarrier works right after construction. cacheDirName
     * and both thresholds are stored without checks.
     */
    public Config(final Log logger, final String cacheDirName, final long largeFileThreshold, final long cacheLifetimeHours) {
        this.logger = logger;
        this.cacheDirectory = cacheDirName;
        carriers = new ArrayList<>();
        // These comma-separated defaults come only from the constructor, because the two fields
        // have no initializer.
        documentExtensions = "csv,doc,docx,dot,htm,html,pdf,pps,ppt,pptx,ps,rtf,txt,wpd,wps,wpt,xls,xlsx,xml";
        audioExtensions = "aiff,aif,aifc,m4a,flac,mp3,mp2,ogv,oga,ogx,ogg,spx,wav,wma";
        this.largeFileThreshold = largeFileThreshold;
        this.cacheLifetimeHours = cacheLifetimeHours;
        readBufferSize = 20480L;
        // Arrays.asList returns a fixed-size list, so add or remove on it throws
        // UnsupportedOperationException. Growing the list means passing a new one to
        // setSupportedDevices.
        supportedDevices = Arrays.asList("EK-GC120");
    }

    /**
     * Overwrites the directory passed to the constructor.
     */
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
     * Builds the path by plain concatenation, so a folder set with a trailing slash gets a second
     * one: "a/" gives "a//".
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
    /**
     * From here on, the URL getters and setters store and return values unchanged.
     */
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
     * Integer.parseInt rejects surrounding spaces, units and null with NumberFormatException,
     * thrown before assignment, so the old width stays. "120" sets 120, while " 120" or "120px"
     * throws.
     */
    public final void setThumbWidth(final String width) {
        this.thumbWidth = Integer.parseInt(width);
    }
    public final int getThumbHeight() {
        return thumbHeight;
    }
    /**
     * Follows the same parsing rule as setThumbWidth.
     */
    public final void setThumbHeight(final String height) {
        this.thumbHeight = Integer.parseInt(height);
    }
    public final int getPreviewWidth() {
        return previewWidth;
    }
    /**
     * Preview sizes parse text the same way, and a failed parse leaves the old value.
     */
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
    /**
     * Parsed like the size setters, so "25" sets 25 and non-numeric text throws
     * NumberFormatException.
     */
    public final void setListPageSize(final String size) {
        this.listPageSize = Integer.parseInt(size);
    }
    public final int getMaxUploadBytes() {
        return maxUploadBytes;
    }
    public final void setReleaseNotes(final String notes) {
        this.releaseNotes = notes;
    }
    /**
     * Stored as given; it becomes findRecipeName's result whenever no recipe matches.
     */
    public final void setDefaultRecipeName(final String recipeName) {
        this.defaultRecipeName = recipeName;
    }
    /**
     * Find a recipe by its mimetype. If none is found, the default recipe name will be returned
     * @param mimeType of the recipe to search for
     * @return Recipe name if found, default recipe name otherwise
     */
    public final String findRecipeName(final String mimeType) {
        // Scans in list order and returns the first recipe whose MIME type equals the argument
        // exactly, so with duplicates the earlier entry wins. The match is case-sensitive, so
        // "image/JPEG" does not match "image/jpeg". Because equals is called on the argument, a
        // null mimeType throws NullPointerException, while a recipe with a null MIME type is
        // simply skipped.
        for (Recipe recipe : recipes) {
            if (mimeType.equals(recipe.getMimeType())) {
                return recipe.getName();
            }
        }
        return defaultRecipeName;
    }

    /**
     * No bounds check: zero or negative values are stored as given.
     */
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
    /**
     * maxRetryAttempts defaults to 3 and is independent of maxRetries and maxAttempts.
     */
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
    /**
     * The sync and idle intervals both default to 90 and are set separately.
     */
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
    /**
     * Returns "" until setReleaseNotes runs, not null.
     */
    public final String getReleaseNotes() {
        return releaseNotes;
    }
    /**
     * Appends without checking for duplicates or null, so the same carrier can appear twice.
     */
    public final void addCarrier(final CarrierDetails carrier) {
        carriers.add(carrier);
    }
    /**
     * Returns the internal list itself, not a copy, so changes made through it are seen by this
     * Config.
     */
    public final List<CarrierDetails> getCarriers() {
        return carriers;
    }
    /**
     * Replaces the value the constructor set.
     */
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
    /**
     * Backed by the shareEndpoint field, which both this getter and setShareUrl use.
     */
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
    /**
     * Float.parseFloat trims surrounding whitespace, unlike the Integer.parseInt setters, so " 0.5
     * " sets 0.5f. A null argument throws NullPointerException, and other bad text throws
     * NumberFormatException.
     */
    public final void setScaleFactor(final String scalefactor) {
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
    /**
     * Returns the whole comma-separated string; nothing here splits it into single extensions.
     */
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
    /**
     * readBufferSize is a long, while the other buffer sizes are ints.
     */
    public final long getReadBufferSize() {
        return readBufferSize;
    }
    public final void setReadBufferSize(final long size) {
        this.readBufferSize = size;
    }
    /**
     * Reads 0 until setMaxRetries runs.
     */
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
    /**
     * maxAttempts defaults to 6 and is separate from maxRetryAttempts and httpMaxAttempts.
     */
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
    /**
     * Stores the caller's list by reference, so later changes to that list affect findRecipeName.
     * A null list makes findRecipeName throw NullPointerException when it iterates.
     */
    public final void setRecipes(final List<Recipe> recipes) {
        this.recipes = recipes;
    }
    public final long getCacheLifetimeHours() {
        return cacheLifetimeHours;
    }
    public final void setCacheLifetimeHours(final long hours) {
        cacheLifetimeHours = hours;
    }
    /**
     * Stores the given list by reference, replacing the fixed-size list set by the constructor.
     */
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
    /**
     * Reads 0 until set.
     */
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
    /**
     * minFreeSpace, maxMemoryBytes and the chunk and cache limits below are longs with fixed
     * defaults, which the constructor leaves alone.
     */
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
    /**
     * The tokens and the API key return null until set.
     */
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
     * Builds a carrier parser over the stream with this object's logger and hands it this Config,
     * then returns the parser's boolean result. Any IOException or XmlPullParserException passes
     * to the caller.
     */
    public final boolean parseCarrierConfig(final InputStream xmlinput) throws IOException, XmlPullParserException {
        XmlCarrierParser xmlCarrParser = new XmlCarrierParser(logger, xmlinput);
        return xmlCarrParser.parseConfig(this);
    }

    /**
     * Follows the same flow as parseCarrierConfig with the general config parser. Each call
     * creates a fresh parser, so no parser state carries over between calls.
     */
    public final boolean parseConfig(final InputStream xmlinput) throws IOException, XmlPullParserException {
        XmlConfigParser xmlParser = new XmlConfigParser(logger, xmlinput);
        return xmlParser.parseConfig(this);
    }

    //
    // Values of the client config XML, read by XmlConfigParser
    //
    private String absAtpUrl;
    /**
     * None of these client config fields has an initializer: numbers read 0, booleans false, and
     * strings and lists null until a setter runs.
     */
    private String absCsUrl;
    private String absDvExtUrl;
    private String absDvUrl;
    private String absMediaUrl;
    private String absMmUrl;
    private String absMsgUrl;
    private String absNabUrl;
    private String absOsgUrl;
    private String absPvaUrl;
    private String absTvUrl;
    private String acraServerUrl;
    private String appUpgradeUrl;
    private long averageCallSize;
    private long averageMmsSize;
    private long averageSmsSize;
    private int backupDontStartSecs;
    private String batteryLevel;
    private int browseAllFiles;
    private int callDelete;
    private int callImport;
    /**
     * cameraModels has no default list, unlike supportedDevices, which the constructor fills, so
     * getCameraModels returns null until set.
     */
    private List<String> cameraModels;
    private boolean cloudShare;
    private int concurrentChunks;
    private long confirmAfterMobileUploadSizeKb;
    private String defaultCameraRepositoryName;
    private String defaultRepositoryName;
    private String defaultTabletRepositoryName;
    private long estimatedDvDownloadRate;
    private long estimatedMmDownloadRate;
    private int fileCreateSocketTimeoutSecs;
    private boolean forceMediaStreamOverHttp;
    private String grantType;
    private int httpInitialRetryIntervalMilliSecs;
    private int httpMaxAttempts;
    private long initialStorageSize;
    private String localExcludePathsDocuments;
    private String localExcludePathsMusic;
    private String localExcludePathsPictures;
    private String localExcludePathsVideos;
    private String localIncludePathsDocuments;
    private String localIncludePathsMusic;
    private String localIncludePathsPictures;
    private String localIncludePathsVideos;
    private String mandatory;
    private int maxChunkSizeKb;
    private int maxDownloadSizeKb;
    private int maxEmailSizeKb;
    private int maxTranscodeSizeKb;
    private int maxUploadSizeFBImage;
    private int maxUploadSizeFBVideo;
    private int maxUploadSizeKb;
    private int maxUploadSizeMSImage;
    private int maxUploadSizeMSVideo;
    private long messageDateDelta;
    private int messageList;
    private int minChunkSizeKb;
    private int mmsBackupDaysSince;
    private int mmsDelete;
    private int mmsImport;
    private boolean musicShare;
    private String myDocuments;
    private String myMusic;
    private String myPictures;
    private String myVideos;
    /**
     * The two window ends are stored separately and never compared, so an end below the start is
     * kept as given.
     */
    private int nightlyBackupWindowEndSecOfDay;
    private int nightlyBackupWindowStartSecOfDay;
    private String optional;
    private String recentlyUploaded;
    private long remindMeLaterIntervalHours;
    private int smsBackupDaysSince;
    private int smsDelete;
    private int smsImport;
    private long timelineDateUnknown;
    private String upgrade;
    private int upgradeStoragePercentage;
    private int upgradeStoragePercentagePersistent;
    private String videoTranscodeRecipe;

    /**
     * Each setter in this block stores its argument unchanged.
     */
    public final void setAbsAtpUrl(final String value) {
        absAtpUrl = value;
    }

    public final String getAbsAtpUrl() {
        return absAtpUrl;
    }

    public final void setAbsCsUrl(final String value) {
        absCsUrl = value;
    }

    public final String getAbsCsUrl() {
        return absCsUrl;
    }

    public final void setAbsDvExtUrl(final String value) {
        absDvExtUrl = value;
    }

    public final String getAbsDvExtUrl() {
        return absDvExtUrl;
    }

    public final void setAbsDvUrl(final String value) {
        absDvUrl = value;
    }

    public final String getAbsDvUrl() {
        return absDvUrl;
    }

    public final void setAbsMediaUrl(final String value) {
        absMediaUrl = value;
    }

    public final String getAbsMediaUrl() {
        return absMediaUrl;
    }

    public final void setAbsMmUrl(final String value) {
        absMmUrl = value;
    }

    public final String getAbsMmUrl() {
        return absMmUrl;
    }

    public final void setAbsMsgUrl(final String value) {
        absMsgUrl = value;
    }

    public final String getAbsMsgUrl() {
        return absMsgUrl;
    }

    public final void setAbsNabUrl(final String value) {
        absNabUrl = value;
    }

    public final String getAbsNabUrl() {
        return absNabUrl;
    }

    public final void setAbsOsgUrl(final String value) {
        absOsgUrl = value;
    }

    public final String getAbsOsgUrl() {
        return absOsgUrl;
    }

    public final void setAbsPvaUrl(final String value) {
        absPvaUrl = value;
    }

    public final String getAbsPvaUrl() {
        return absPvaUrl;
    }

    public final void setAbsTvUrl(final String value) {
        absTvUrl = value;
    }

    public final String getAbsTvUrl() {
        return absTvUrl;
    }

    public final void setAcraServerUrl(final String value) {
        acraServerUrl = value;
    }

    public final String getAcraServerUrl() {
        return acraServerUrl;
    }

    /**
     * Stored as given, without the scheme check that setUpgradeUrl applies to upgradeUrl; the two
     * fields are independent.
     */
    public final void setAppUpgradeUrl(final String value) {
        appUpgradeUrl = value;
    }

    public final String getAppUpgradeUrl() {
        return appUpgradeUrl;
    }

    public final void setAverageCallSize(final long value) {
        averageCallSize = value;
    }

    public final long getAverageCallSize() {
        return averageCallSize;
    }

    public final void setAverageMmsSize(final long value) {
        averageMmsSize = value;
    }

    public final long getAverageMmsSize() {
        return averageMmsSize;
    }

    public final void setAverageSmsSize(final long value) {
        averageSmsSize = value;
    }

    public final long getAverageSmsSize() {
        return averageSmsSize;
    }

    public final void setBackupDontStartSecs(final int value) {
        backupDontStartSecs = value;
    }

    public final int getBackupDontStartSecs() {
        return backupDontStartSecs;
    }

    public final void setBatteryLevel(final String value) {
        batteryLevel = value;
    }

    public final String getBatteryLevel() {
        return batteryLevel;
    }

    public final void setBrowseAllFiles(final int value) {
        browseAllFiles = value;
    }

    public final int getBrowseAllFiles() {
        return browseAllFiles;
    }

    public final void setCallDelete(final int value) {
        callDelete = value;
    }

    public final int getCallDelete() {
        return callDelete;
    }

    public final void setCallImport(final int value) {
        callImport = value;
    }

    public final int getCallImport() {
        return callImport;
    }

    /**
     * Stores the list by reference, so the caller's later changes show through getCameraModels.
     */
    public final void setCameraModels(final List<String> value) {
        cameraModels = value;
    }

    public final List<String> getCameraModels() {
        return cameraModels;
    }

    /**
     * Stays false until this setter runs.
     */
    public final void setCloudShare(final boolean value) {
        cloudShare = value;
    }

    public final boolean isCloudShare() {
        return cloudShare;
    }

    public final void setConcurrentChunks(final int value) {
        concurrentChunks = value;
    }

    public final int getConcurrentChunks() {
        return concurrentChunks;
    }

    public final void setConfirmAfterMobileUploadSizeKb(final long value) {
        confirmAfterMobileUploadSizeKb = value;
    }

    public final long getConfirmAfterMobileUploadSizeKb() {
        return confirmAfterMobileUploadSizeKb;
    }

    public final void setDefaultCameraRepositoryName(final String value) {
        defaultCameraRepositoryName = value;
    }

    public final String getDefaultCameraRepositoryName() {
        return defaultCameraRepositoryName;
    }

    public final void setDefaultRepositoryName(final String value) {
        defaultRepositoryName = value;
    }

    public final String getDefaultRepositoryName() {
        return defaultRepositoryName;
    }

    public final void setDefaultTabletRepositoryName(final String value) {
        defaultTabletRepositoryName = value;
    }

    public final String getDefaultTabletRepositoryName() {
        return defaultTabletRepositoryName;
    }

    public final void setEstimatedDvDownloadRate(final long value) {
        estimatedDvDownloadRate = value;
    }

    public final long getEstimatedDvDownloadRate() {
        return estimatedDvDownloadRate;
    }

    public final void setEstimatedMmDownloadRate(final long value) {
        estimatedMmDownloadRate = value;
    }

    public final long getEstimatedMmDownloadRate() {
        return estimatedMmDownloadRate;
    }

    public final void setFileCreateSocketTimeoutSecs(final int value) {
        fileCreateSocketTimeoutSecs = value;
    }

    public final int getFileCreateSocketTimeoutSecs() {
        return fileCreateSocketTimeoutSecs;
    }

    public final void setForceMediaStreamOverHttp(final boolean value) {
        forceMediaStreamOverHttp = value;
    }

    public final boolean isForceMediaStreamOverHttp() {
        return forceMediaStreamOverHttp;
    }

    public final void setGrantType(final String value) {
        grantType = value;
    }

    public final String getGrantType() {
        return grantType;
    }

    public final void setHttpInitialRetryIntervalMilliSecs(final int value) {
        httpInitialRetryIntervalMilliSecs = value;
    }

    public final int getHttpInitialRetryIntervalMilliSecs() {
        return httpInitialRetryIntervalMilliSecs;
    }

    public final void setHttpMaxAttempts(final int value) {
        httpMaxAttempts = value;
    }

    public final int getHttpMaxAttempts() {
        return httpMaxAttempts;
    }

    public final void setInitialStorageSize(final long value) {
        initialStorageSize = value;
    }

    public final void setLocalExcludePathsDocuments(final String value) {
        localExcludePathsDocuments = value;
    }

    public final String getLocalExcludePathsDocuments() {
        return localExcludePathsDocuments;
    }

    public final void setLocalExcludePathsMusic(final String value) {
        localExcludePathsMusic = value;
    }

    public final String getLocalExcludePathsMusic() {
        return localExcludePathsMusic;
    }

    public final void setLocalExcludePathsPictures(final String value) {
        localExcludePathsPictures = value;
    }

    public final String getLocalExcludePathsPictures() {
        return localExcludePathsPictures;
    }

    public final void setLocalExcludePathsVideos(final String value) {
        localExcludePathsVideos = value;
    }

    public final String getLocalExcludePathsVideos() {
        return localExcludePathsVideos;
    }

    public final void setLocalIncludePathsDocuments(final String value) {
        localIncludePathsDocuments = value;
    }

    public final String getLocalIncludePathsDocuments() {
        return localIncludePathsDocuments;
    }

    public final void setLocalIncludePathsMusic(final String value) {
        localIncludePathsMusic = value;
    }

    public final String getLocalIncludePathsMusic() {
        return localIncludePathsMusic;
    }

    public final void setLocalIncludePathsPictures(final String value) {
        localIncludePathsPictures = value;
    }

    public final String getLocalIncludePathsPictures() {
        return localIncludePathsPictures;
    }

    public final void setLocalIncludePathsVideos(final String value) {
        localIncludePathsVideos = value;
    }

    public final String getLocalIncludePathsVideos() {
        return localIncludePathsVideos;
    }

    public final void setMandatory(final String value) {
        mandatory = value;
    }

    public final String getMandatory() {
        return mandatory;
    }

    /**
     * maxChunkSizeKb and maxChunkBytes are separate fields: setting one never changes the other,
     * and no code here converts between Kb and bytes.
     */
    public final void setMaxChunkSizeKb(final int value) {
        maxChunkSizeKb = value;
    }

    public final int getMaxChunkSizeKb() {
        return maxChunkSizeKb;
    }

    /**
     * Independent of maxDownloadBytes; no conversion links the two.
     */
    public final void setMaxDownloadSizeKb(final int value) {
        maxDownloadSizeKb = value;
    }

    public final int getMaxDownloadSizeKb() {
        return maxDownloadSizeKb;
    }

    public final void setMaxEmailSizeKb(final int value) {
        maxEmailSizeKb = value;
    }

    public final int getMaxEmailSizeKb() {
        return maxEmailSizeKb;
    }

    public final void setMaxTranscodeSizeKb(final int value) {
        maxTranscodeSizeKb = value;
    }

    public final int getMaxTranscodeSizeKb() {
        return maxTranscodeSizeKb;
    }

    public final void setMaxUploadSizeFBImage(final int value) {
        maxUploadSizeFBImage = value;
    }

    public final void setMaxUploadSizeFBVideo(final int value) {
        maxUploadSizeFBVideo = value;
    }

    /**
     * Independent of maxUploadBytes; no conversion links the two.
     */
    public final void setMaxUploadSizeKb(final int value) {
        maxUploadSizeKb = value;
    }

    public final int getMaxUploadSizeKb() {
        return maxUploadSizeKb;
    }

    public final void setMaxUploadSizeMSImage(final int value) {
        maxUploadSizeMSImage = value;
    }

    public final void setMaxUploadSizeMSVideo(final int value) {
        maxUploadSizeMSVideo = value;
    }

    public final void setMessageDateDelta(final long value) {
        messageDateDelta = value;
    }

    public final long getMessageDateDelta() {
        return messageDateDelta;
    }

    public final void setMessageList(final int value) {
        messageList = value;
    }

    public final int getMessageList() {
        return messageList;
    }

    /**
     * Independent of minChunkBytes, and nothing checks it against maxChunkSizeKb.
     */
    public final void setMinChunkSizeKb(final int value) {
        minChunkSizeKb = value;
    }

    public final int getMinChunkSizeKb() {
        return minChunkSizeKb;
    }

    public final void setMmsBackupDaysSince(final int value) {
        mmsBackupDaysSince = value;
    }

    public final int getMmsBackupDaysSince() {
        return mmsBackupDaysSince;
    }

    public final void setMmsDelete(final int value) {
        mmsDelete = value;
    }

    public final int getMmsDelete() {
        return mmsDelete;
    }

    public final void setMmsImport(final int value) {
        mmsImport = value;
    }

    public final int getMmsImport() {
        return mmsImport;
    }

    public final void setMusicShare(final boolean value) {
        musicShare = value;
    }

    public final boolean isMusicShare() {
        return musicShare;
    }

    public final void setMyDocuments(final String value) {
        myDocuments = value;
    }

    public final String getMyDocuments() {
        return myDocuments;
    }

    public final void setMyMusic(final String value) {
        myMusic = value;
    }

    public final String getMyMusic() {
        return myMusic;
    }

    public final void setMyPictures(final String value) {
        myPictures = value;
    }

    public final String getMyPictures() {
        return myPictures;
    }

    public final void setMyVideos(final String value) {
        myVideos = value;
    }

    public final String getMyVideos() {
        return myVideos;
    }

    public final void setNightlyBackupWindowEndSecOfDay(final int value) {
        nightlyBackupWindowEndSecOfDay = value;
    }

    public final int getNightlyBackupWindowEndSecOfDay() {
        return nightlyBackupWindowEndSecOfDay;
    }

    public final void setNightlyBackupWindowStartSecOfDay(final int value) {
        nightlyBackupWindowStartSecOfDay = value;
    }

    public final int getNightlyBackupWindowStartSecOfDay() {
        return nightlyBackupWindowStartSecOfDay;
    }

    public final void setOptional(final String value) {
        optional = value;
    }

    public final String getOptional() {
        return optional;
    }

    public final void setRecentlyUploaded(final String value) {
        recentlyUploaded = value;
    }

    public final String getRecentlyUploaded() {
        return recentlyUploaded;
    }

    public final void setRemindMeLaterIntervalHours(final long value) {
        remindMeLaterIntervalHours = value;
    }

    public final long getRemindMeLaterIntervalHours() {
        return remindMeLaterIntervalHours;
    }

    public final void setSmsBackupDaysSince(final int value) {
        smsBackupDaysSince = value;
    }

    public final int getSmsBackupDaysSince() {
        return smsBackupDaysSince;
    }

    public final void setSmsDelete(final int value) {
        smsDelete = value;
    }

    public final int getSmsDelete() {
        return smsDelete;
    }

    public final void setSmsImport(final int value) {
        smsImport = value;
    }

    public final int getSmsImport() {
        return smsImport;
    }

    public final void setTimelineDateUnknown(final long value) {
        timelineDateUnknown = value;
    }

    public final long getTimelineDateUnknown() {
        return timelineDateUnknown;
    }

    /**
     * upgrade, upgradeUrl and appUpgradeUrl are three separate fields, and setting one leaves the
     * others unchanged.
     */
    public final void setUpgrade(final String value) {
        upgrade = value;
    }

    public final String getUpgrade() {
        return upgrade;
    }

    public final void setUpgradeStoragePercentage(final int value) {
        upgradeStoragePercentage = value;
    }

    public final void setUpgradeStoragePercentagePersistent(final int value) {
        upgradeStoragePercentagePersistent = value;
    }

    public final void setVideoTranscodeRecipe(final String value) {
        videoTranscodeRecipe = value;
    }

    /**
     * Returns the folder without the trailing slash that getDownloadFolderPath adds.
     */
    public final String getDownloadFolder() {
        return downloadFolder;
    }
}

/*
 * Downloads, caches and loads the app's remote configuration, which comes in three files: an SNC
 * config holding a version and further URLs, a carrier list, and a client (handset) config. Each
 * file is written to a path that DataStorage supplies, then parsed into Config or SncConfig
 * objects that feed one shared SncConfiguration. refreshConfig is the public entry point. It first
 * makes sure a carrier file exists, using the "default" global download if needed. It then fetches
 * the OpCo's SNC config, and only when that version is newer than the stored local version does it
 * download and apply the client config, broadcast an intent and store the version; afterwards it
 * reloads everything from the cached files. Each download either reads a local file named after
 * the URL (a debug option) or performs an HTTP GET, saves the lines with one storage-fallback
 * retry, then parses the saved file, and registered listeners are told which kind of config
 * changed.
 */
package com.bridato.syncdrive.android.model.configuration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.minonia.android.transport.TransportException;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestData;
import com.minonia.android.transport.http.HttpResponseData;
import com.minonia.configs.Config;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.configs.snc.SncConfig;
import com.minonia.configs.snc.SncConfiguration;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.exceptions.FallbackException;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileInputStreamFactory;
import com.minonia.storage.io.CustomFileInputStream;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Singleton, so the listener list and the single SncConfiguration are shared app-wide; the
 * synchronized methods serialise refreshes and global downloads on this instance's monitor.
 */
@Singleton
public class ApiConfigUpdater {

    private final Log log;

    private final Context context;

    private final Provider<Config> configProvider;

    private final Converter converter;

    private final HttpRequest httpRequest;

    private final DataStorage dataStorage;

    private final DebugProperties debugProperties;

    private final FileFactory fileFactory;

    private final FileInputStreamFactory fileInputStreamFactory;

    private final PreferenceManager preferenceManager;

    /**
     * Guarded by its own monitor rather than by this, so addListener does not wait for a running
     * refresh; listeners are called while this lock is held.
     */
    private final List<SncConfigurationChangeListener> listeners =
            new ArrayList<SncConfigurationChangeListener>();

    private boolean loaded = false;

    private boolean refreshing = false;

    /**
     * Name of the query parameter that non-default SNC requests carry, always with the value 0.
     */
    private String versionKey = "version";

    /**
     * Built once in the constructor; every download and cache load writes into it (SNC config,
     * carrier list, selected carrier, active flag), and getSncConfiguration hands out this same
     * instance.
     */
    private final SncConfiguration sncConfiguration;

    /**
     * Null until setConfigUrl is called; the "default" SNC URL is built from it unless the
     * sncconfig.url debug property supplies one.
     */
    private String configUrl;

    /**
     * All collaborators are injected; preferencesEndPoint is not kept and only supplies the
     * preferences that SncConfiguration is built with.
     */
    @Inject
    public ApiConfigUpdater(Log log, Context context,
            Provider<Config> configProvider, Converter converter,
            HttpRequest httpRequest, DataStorage dataStorage,
            FileFactory fileFactory, FileInputStreamFactory fileInputStreamFactory, PreferenceManager preferenceManager,
            PreferencesEndPoint preferencesEndPoint, DebugProperties debugProperties) {
        this.log = log;
        this.context = context;
        this.configProvider = configProvider;
        this.converter = converter;
        this.httpRequest = httpRequest;
        this.dataStorage = dataStorage;
        this.fileFactory = fileFactory;
        this.fileInputStreamFactory = fileInputStreamFactory;
        this.preferenceManager = preferenceManager;
        this.debugProperties = debugProperties;
        // The numeric and string arguments are fixed values whose meaning belongs to
        // SncConfiguration; changing them changes every later load.
        sncConfiguration = new SncConfiguration(this.log, preferencesEndPoint.getPreferences(),
                20480L, 168L,
                "480", "default");
    }

    /**
     * Passes checkVersion=false; in downloadGlobalConfig that flag only appears in debug log
     * output.
     */
    private synchronized CarrierDetails downloadGlobalConfigUnchecked()
            throws ModelException {
        return downloadGlobalConfig(false);
    }

    // Downloads the global SNC config and the carrier file and returns the active carrier's details
    private synchronized CarrierDetails downloadGlobalConfig(
            boolean checkVersion) throws ModelException {
        log.debug("ApiConfigUpdater", "downloadGlobalConfig(checkVersion=%b)", checkVersion);
        // A null result means the saved SNC file failed to parse or validate, so one more attempt
        // is made; a ModelException from the first attempt is not retried and propagates.
        SncConfig sncConfig = downloadSncConfigFile("default");
        if (sncConfig == null) {
            log.debug("ApiConfigUpdater", "[downloadGlobalConfig] try one more time after reset of UA");
            sncConfig = downloadSncConfigFile("default");
        }
        if (sncConfig == null) {
            log.debug("ApiConfigUpdater", "downloadGlobalConfig(checkVersion=%b): SNC config is null",
                    checkVersion);
            throw new ModelException("err_illegalargument",
                    "[downloadGlobalConfig] SNC config is null");
        }
        // currentVersion is only logged; the incoming version is stored further down whether it is
        // higher or lower, e.g. stored 5 with incoming "3" ends with 3 stored.
        final int currentVersion = preferenceManager.getGlobalConfigVersion();
        final String incomingVersion = sncConfig.getVersion();
        final int newVersion = Converter.toInt(incomingVersion);
        log.debug("ApiConfigUpdater",
                "downloadGlobalConfig(checkVersion=%b): currentVersion=%d, newVersion=%d : download attempt",
                checkVersion, currentVersion, newVersion);
        // The carrier file is saved to the secondary config path, which is also the path
        // downloadCarrierFile parses afterwards, so the two must stay the same.
        final Config globalConfig = downloadCarrierFile(sncConfig.getCarriersUrl(), dataStorage.getSecondaryConfigPath());
        // A missing Config or an empty carrier list counts as a failed download and throws before
        // any state or version is changed.
        if (globalConfig == null || globalConfig.getCarriers() == null
                || globalConfig.getCarriers().size() <= 0) {
            log.debug(
                    "ApiConfigUpdater",
                    "downloadGlobalConfig(checkVersion=%b): currentVersion=%d, newVersion=%d : download failed",
                    checkVersion, currentVersion, newVersion);
            throw new ModelException("err_illegalargument",
                    "[downloadGlobalConfig] No carrier found in response");
        }
        // loadCachedConfigs(true) re-parses the carrier file just written, notifies CARRIER
        // listeners and reselects the stored carrier key, so the carrier index checked next
        // reflects that reselection.
        sncConfiguration.setCarrierDetails(globalConfig.getCarriers());
        loadCachedConfigs(true);
        // use the first carrier unless a carrier index has already been set
        CarrierDetails carrierDetails = sncConfiguration.getCarrierIndex() == -1 ?
                globalConfig.getCarriers().get(0) : getCurrentCarrierDetails();
        // Saved only after the carrier list was accepted; any earlier exception leaves the stored
        // global version untouched.
        preferenceManager.setGlobalConfigVersion(newVersion);
        log.debug(
                "ApiConfigUpdater",
                "downloadGlobalConfig(checkVersion=%b): currentVersion=%d, newVersion=%d : downloaded successfully",
                checkVersion, currentVersion, newVersion);
        return carrierDetails;
    }

    /**
     * Uses the manager's current OpCo; a blank or "default" OpCo makes this throw before anything
     * is downloaded.
     */
    public synchronized final void refreshConfig(ApiConfigManager apiConfigManager) throws ModelException {
        refreshConfigForOpCo(apiConfigManager, apiConfigManager.getOpCo(), false);
    }

    private synchronized void refreshConfigForOpCo(ApiConfigManager apiConfigManager, String opCo, boolean alwaysUpdate)
            throws ModelException {
        log.debug("ApiConfigUpdater", "> refreshConfig()");
        // "default" names the global SNC config, so a local refresh needs a real OpCo; an empty or
        // null value is rejected the same way.
        if (TextUtils.isEmpty(opCo) || "default".equals(opCo)) {
            throw new ModelException("err_illegalargument", String.format("Invalid OpCo (%s) - Can not download local config", opCo));
        }
        refreshing = true;
        // Failures in this first block are only logged, so a failed global or carrier download
        // does not stop the local refresh that follows.
        try {
            // With the local version reset to 0, any incoming version above 0 passes the check
            // further down and the client file is downloaded again.
            if (!fileFactory.create(
                    dataStorage.getFileConfigPath()).exists()) {
                // reset the version since the local client config file doesn't exist
                preferenceManager.setLocalConfigVersion(0);
            }

            if (!carrierFileExists()) {
                // first try to download at least the carrier file.
                downloadGlobalConfigUnchecked();
            }
        } catch (ModelException e) {
            log.debug("ApiConfigUpdater", "[refreshConfig] %s", e.getMessage());
        }

        try {
            // get debug setting to force update to higher version number
            int localVersion = debugProperties.getIntProperty("force.config.update.with.version",
                    preferenceManager.getLocalConfigVersion(), 1);

            // Unlike the global path, a null result after the retry is not an error here: the
            // update is skipped and the method still marks the refresh and reloads the cache.
            SncConfig sncConfig = downloadSncConfigFile(opCo);
            log.debug("ApiConfigUpdater", "[refreshConfig] WTF");
            if (sncConfig == null) {
                log.debug("ApiConfigUpdater", "[refreshConfig] try one more time after reset of UA");
                sncConfig = downloadSncConfigFile(opCo);
            }
            if (sncConfig != null) {
                final String incomingVersion = sncConfig.getVersion();
                final int newVersion = Converter.toInt(incomingVersion);
                log.debug("ApiConfigUpdater",
                        "[refreshConfig] retrieved sncconfig latest version: %d, current version: %d", newVersion,
                            localVersion);

                // Strictly greater: local 7 with incoming "7" logs no change, while incoming "8"
                // runs the whole update.
                if (newVersion > localVersion) {
                    log.debug("ApiConfigUpdater", "[refreshConfig] updating files dconf=%b",
                            true);

                    sncConfiguration.setSncConfig(sncConfig);
                    // Without a handset config URL the manager falls back to its default config;
                    // otherwise the client file is downloaded, applied and listeners get
                    // CARRIER_AND_CLIENT.
                    if (TextUtils.isEmpty(sncConfiguration.getSncConfig().getHandsetConfigUrl())) {
                        apiConfigManager.loadDefaultConfig();
                    } else {
                        final Config clientConfig = downloadClientConfigurationFile(sncConfig.getHandsetConfigUrl(), dataStorage.getFileConfigPath());
                        if (clientConfig != null) {
                            applyConfigAndNotify(clientConfig, ConfigChangedType.CARRIER_AND_CLIENT);
                        }
                    }

                    // Sent after every accepted version change, whichever branch above ran; init
                    // is called with the context right before each send.
                    Intent intent = new Intent("com.bridato.syncdrive.intent.action.MIN_BATTERY_CONFIG_LEVEL_CHANGED");
                    MCTBroadcastManager.init(context);
                    MCTBroadcastManager.sendBroadcast(intent);

                    // Stored last, so if the client download throws, the old version remains and
                    // the next refresh tries again.
                    preferenceManager.setLocalConfigVersion(newVersion);
                } else {
                    log.debug("ApiConfigUpdater", "[refreshConfig] no change");
                }
            }
        } catch (ModelException e) {
            log.debug("ApiConfigUpdater", "[refreshConfig] %s", e.getMessage());
            throw e;
        }
        // Reached also when no SNC config could be fetched or the version was unchanged.
        preferenceManager.markConfigRefreshed();

        // A full reload from disk (client, carrier and SNC files) that marks the SncConfiguration
        // active, so memory matches the cached files even when nothing new was downloaded.
        loadCachedConfigs(false);

        log.debug("ApiConfigUpdater", "< refreshConfig() mConfigInitalized= %b",
                sncConfiguration.isReady());
    }

    public final SncConfiguration getSncConfiguration() {
        return sncConfiguration;
    }

    /**
     * Returns the parsed config, or null when the saved file fails to parse or validate (the file
     * is then deleted); throws ModelException when the OpCo URL is missing, on I/O or transport
     * errors, on a non-200 status, or when the write fails after the storage fallback.
     */
    private SncConfig downloadSncConfigFile(String opCo) throws ModelException {
        // Runs before anything is written to the SNC config path, so a malformed path is reset
        // first.
        ensurePathsAreSetup(false);
        log.debug("ApiConfigUpdater", "> downloadSNCConfigFile (meaning SncConfig)");
        CustomFileInputStream customFileInputStream = null;
        String url;
        // The global config uses configUrl or its debug override; any other OpCo needs a base URL
        // stored under "location.uri" in the private "ch_prefs" preferences.
        if ("default".equals(opCo)) {
            url = debugProperties.getStringProperty("sncconfig.url", configUrl);
        } else {
            SharedPreferences chPrefs = context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
            url = chPrefs.getString("location.uri", null);
            if (TextUtils.isEmpty(url)) {
                throw new ModelException("err_url", "Can not download local SNC config: NabUtil.SNC_LOCATION_URI is empty");
            }
        }
        // Ensures exactly one slash before the OpCo: base "base" with OpCo "de" gives "base/de",
        // and "base/" also gives "base/de".
        url = url != null && !url.endsWith("/") ? url + "/" : url;
        url += opCo;

        log.debug("downloadSNCConfigFile: url: ", url);

        final SncConfig sncConfig = new SncConfig(log);
        // With the local.snc.config debug flag set, the file is read from a local path derived
        // from the URL instead of the network.
        if (debugProperties.getBooleanProperty("local.snc.config", false)) {
            try {
                ArrayList<String> lines = new ArrayList<String>();
                int lineCount = dataStorage.readLines(fileInputStreamFactory.create(toCacheFileName(url)), lines);
                // Write pattern shared by every download: on FallbackException storage falls back
                // using the download folder path and the write is retried once, and a second
                // failure becomes err_no_space_on_device.
                try {
                    dataStorage.writeLines(lines, dataStorage.getSncConfigPath(), lineCount);
                } catch (FallbackException fe) {
                    fe.printStackTrace();
                    log.warn("ApiConfigUpdater", "FallbackException caught 1");
                    dataStorage.storageFallBack("ApiConfigUpdater",
                            HandsetStorageDetectionReason.READ_WRITE_ACCESS, sncConfiguration.getDownloadFolderPath());
                    try {
                        dataStorage.writeLines(lines, dataStorage.getSncConfigPath(), lineCount);
                    } catch (FallbackException fe2) {
                        log.debug("ApiConfigUpdater",
                                "------- FallbackException 2 pre - we will show a warning screen now");
                        fe2.printStackTrace();
                        log.debug("ApiConfigUpdater",
                                "------- FallbackException 2 after print");
                        log.error("ApiConfigUpdater",
                                "FallbackException caught 2, throwing ModelException");
                        throw new ModelException("err_no_space_on_device");
                    }
                }
                customFileInputStream = dataStorage.getFileInputStream(dataStorage.getSncConfigPath());
                // An unparsable or invalid config is deleted so that later cache loads do not pick
                // it up, and null lets the caller retry once.
                if (!sncConfig.parseConfig(customFileInputStream) || !sncConfig.isValid()) {
                    File f = fileFactory.create(dataStorage.getSncConfigPath());
                    f.delete();
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new ModelException("err_io", e.getMessage(), e);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        } else {
            // Non-default OpCos get the version parameter; the request is then sent with the
            // Authorization and Accept-encoding headers removed and the auth-refresh flag set.
            final HttpRequestData httpRequestData = new HttpRequestData(url);
            // custom OpCo requests carry a version of 0
            if (!"default".equals(opCo)) {
                httpRequestData.addParameter(versionKey, Integer.valueOf(0)
                        .toString());
            }
            httpRequest.setAuthRefreshPending(true);
            httpRequestData.removeHeader("Authorization");
            httpRequestData.removeHeader("Accept-encoding");

            log.debug("ApiConfigUpdater",
                    "------- requesting sncconfig using GET -------");
            HttpResponseData responseData = null;
            // Transport errors keep their own code and cause in the ModelException; plain I/O
            // errors become err_io.
            try {
                responseData = httpRequest.get(httpRequestData);
            } catch (IOException e2) {
                e2.printStackTrace();
                log.error("ApiConfigUpdater",
                        "IOException caught when performing 'get', throwing ModelException");
                throw new ModelException("err_io", e2.getMessage(), e2);
            } catch (TransportException e2) {
                e2.printStackTrace();
                log.error("ApiConfigUpdater",
                        "TransportException caught when performing 'get', throwing ModelException");
                throw new ModelException(e2.getCode(), e2.getMessage(), e2.getException());
            }
            log.debug("ApiConfigUpdater",
                    "------- response with sncconfig returned -------");


            try {
                // A non-200 status closes the response and becomes the ModelException's code and
                // message; the finally block closes the stream again.
                if (responseData.getStatusCode() != HttpURLConnection.HTTP_OK) {
                    httpRequest.closeInputStream(responseData);
                    throw new ModelException(responseData.getStatusCode(), responseData.getStatusMessage());
                } else {
                    log.debug("ApiConfigUpdater",
                            "------- response with sncconfig returned - HTTP_CODE_OK -------");

                    InputStream httpResponseInputStream = responseData.getInputStream();
                    ArrayList<String> lines = new ArrayList<String>();
                    int lineCount = dataStorage.readLines(httpResponseInputStream, lines);
                    try {
                        dataStorage.writeLines(lines, dataStorage.getSncConfigPath(), lineCount);
                    } catch (FallbackException fe) {
                        fe.printStackTrace();
                        log.warn("ApiConfigUpdater", "FallbackException caught 1");
                        dataStorage.storageFallBack("ApiConfigUpdater",
                                HandsetStorageDetectionReason.READ_WRITE_ACCESS, sncConfiguration.getDownloadFolderPath());
                        try {
                            dataStorage.writeLines(lines, dataStorage.getSncConfigPath(), lineCount);
                        } catch (FallbackException fe2) {
                            log.debug("ApiConfigUpdater",
                                    "------- FallbackException 2 pre - we will show a warning screen now");
                            fe2.printStackTrace();
                            log.debug("ApiConfigUpdater",
                                    "------- FallbackException 2 after print");
                            log.error("ApiConfigUpdater",
                                    "FallbackException caught 2, throwing ModelException");
                            throw new ModelException("err_no_space_on_device");
                        }
                    }
                    // The response is first saved in full and then parsed from the saved file, so
                    // a successful result always matches what is on disk.
                    customFileInputStream = dataStorage.getFileInputStream(dataStorage.getSncConfigPath());
                    try {
                        if (!sncConfig.parseConfig(customFileInputStream) || !sncConfig.isValid()) {
                            File f = new File(dataStorage.getSncConfigPath());
                            f.delete();
                            return null;
                        }
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        File f = new File(dataStorage.getSncConfigPath());
                        f.delete();
                        return null;
                    }
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw new ModelException("err_io", e2.getMessage(), e2);
            } finally {
                httpRequest.closeInputStream(responseData);
                IOUtils.closeQuietly(customFileInputStream);
            }

        }
        log.debug("ApiConfigUpdater", "< downloadSNCConfigFile (meaning SncConfig)");
        return sncConfig;
    }

    /**
     * Turns a URL into a flat file name by replacing each '/', ':' and '.' with '_', e.g.
     * "base/snc/de.v2" becomes "base_snc_de_v2", then lets the debug properties resolve it to a
     * full path.
     */
    private String toCacheFileName(String s) {
        String r = s.replaceAll("[/:\\.]", "_");
        return debugProperties.resolveFilePath(r);
    }

    /**
     * Saves the raw lines of a remote or local file to saveTo without parsing; callers parse the
     * saved file themselves.
     */
    private void downloadFile(String url, String saveTo) throws ModelException {
        log.debug("ApiConfigUpdater", "> downloadFile");
        // Same local-file switch as in downloadSncConfigFile, using the same file-name mapping.
        if (debugProperties.getBooleanProperty("local.snc.config", false)) {
            try {
                ArrayList<String> lines = new ArrayList<String>();
                int lineCount = dataStorage.readLines(fileInputStreamFactory.create(toCacheFileName(url)), lines);
                try {
                    dataStorage.writeLines(lines, saveTo, lineCount);
                } catch (FallbackException fe) {
                    fe.printStackTrace();
                    log.warn("ApiConfigUpdater", "FallbackException caught 1");
                    dataStorage.storageFallBack("ApiConfigUpdater",
                            HandsetStorageDetectionReason.READ_WRITE_ACCESS, sncConfiguration.getDownloadFolderPath());
                    try {
                        dataStorage.writeLines(lines, dataStorage.getFileConfigPath(), lineCount);
                    } catch (FallbackException fe2) {
                        log.debug("ApiConfigUpdater",
                                "------- downloadFile FallbackException 2");
                        fe2.printStackTrace();
                        throw new ModelException("err_no_space_on_device");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                log.error("ApiConfigUpdater",
                        "IOException caught, throwing ModelException");
                throw new ModelException("err_io", e.getMessage(), e);
            }
        } else {
            final HttpRequestData httpRequestData = new HttpRequestData(url);
            HttpResponseData responseData;

            httpRequest.setAuthRefreshPending(true);
            httpRequestData.removeHeader("Authorization");
            httpRequestData.removeHeader("Accept-encoding");

            responseData = null;
            log.debug("ApiConfigUpdater", "------ requesting: %s", url);
            try {
                responseData = httpRequest.get(httpRequestData);

                // A non-200 status carries only its code into the ModelException, without a
                // message.
                if (responseData.getStatusCode() != 200) {
                    httpRequest.closeInputStream(responseData);
                    throw new ModelException(responseData.getStatusCode());
                }

                // read response and save to file
                log.debug("ApiConfigUpdater",
                        "------ response returned - HTTP_CODE_OK ------");
                InputStream httpResponseInputStream = responseData.getInputStream();
                ArrayList<String> lines = new ArrayList<String>();
                // The line count from readLines is handed to writeLines together with the lines.
                int lineCount = dataStorage.readLines(httpResponseInputStream, lines);
                try {
                    dataStorage.writeLines(lines, saveTo, lineCount);
                } catch (FallbackException fe) {
                    fe.printStackTrace();
                    log.warn("ApiConfigUpdater", "FallbackException caught 1");
                    dataStorage.storageFallBack("ApiConfigUpdater",
                            HandsetStorageDetectionReason.READ_WRITE_ACCESS, sncConfiguration.getDownloadFolderPath());
                    try {
                        dataStorage.writeLines(lines, saveTo, lineCount);
                    } catch (FallbackException fe2) {
                        log.debug("ApiConfigUpdater",
                                "------- downloadFile FallbackException 2");
                        fe2.printStackTrace();
                        throw new ModelException("err_no_space_on_device");
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                log.error("ApiConfigUpdater",
                        "IOException caught, throwing ModelException");
                throw new ModelException("err_io", e1.getMessage(), e1);
            } catch (TransportException e2) {
                e2.printStackTrace();
                log.error("ApiConfigUpdater",
                        "TransportException caught, throwing ModelException");
                throw new ModelException(e2.getCode(), e2.getMessage(), e2.getException());
            } finally {
                httpRequest.closeInputStream(responseData);
            }
        }
        log.debug("ApiConfigUpdater", "< downloadFile");
        return;
    }

    /**
     * Takes a fresh Config from the provider on each call, downloads into saveTo and parses the
     * carrier section; I/O, XML and any other exceptions are mapped to err_io, err_xml and
     * err_generic.
     */
    private Config downloadCarrierFile(String url, String saveTo) throws ModelException {
        log.debug("ApiConfigUpdater", "downloadCarrierFile");

        CustomFileInputStream customFileInputStream = null;
        final Config config = configProvider.get();
        try {
            downloadFile(url, saveTo);
            // Parses from the secondary config path rather than from saveTo; the only caller
            // passes that same path.
            customFileInputStream = dataStorage.getFileInputStream(dataStorage.getSecondaryConfigPath());
            config.parseCarrierConfig(customFileInputStream);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("ApiConfigUpdater",
                    "IOException caught, throwing ModelException");
            throw new ModelException("err_io", e.getMessage(), e);
        } catch (XmlPullParserException e) {
            log.debug("ApiConfigUpdater",
                    "------- XmlPullParserException before");
            e.printStackTrace();
            log.debug("ApiConfigUpdater",
                    "------- XmlPullParserException after");
            throw new ModelException("err_xml", e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("ApiConfigUpdater",
                    "Exception caught, throwing ModelException");
            throw new ModelException("err_generic", e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(customFileInputStream);
        }
        log.debug("ApiConfigUpdater", "< downloadCarrierFile");
        return config;
    }

    /**
     * Same flow as the carrier download, but it parses the full client config from the file config
     * path, which is what the only caller passes as saveTo.
     */
    private Config downloadClientConfigurationFile(String url, String saveTo) throws ModelException {
        CustomFileInputStream customFileInputStream = null;
        final Config config = configProvider.get();
        try {
            downloadFile(url, saveTo);
            customFileInputStream = dataStorage.getFileInputStream(dataStorage.getFileConfigPath());
            config.parseConfig(customFileInputStream);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("ApiConfigUpdater",
                    "IOException caught, throwing ModelException");
            throw new ModelException("err_io", e.getMessage(), e);
        } catch (XmlPullParserException e) {
            log.debug("ApiConfigUpdater",
                    "------- XmlPullParserException before");
            e.printStackTrace();
            log.debug("ApiConfigUpdater",
                    "------- XmlPullParserException after");
            throw new ModelException("err_xml", e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("ApiConfigUpdater",
                    "Exception caught, throwing ModelException");
            throw new ModelException("err_generic", e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(customFileInputStream);
        }
        log.debug("ApiConfigUpdater", "< downloadClientConfigurationFile");
        return config;
    }

    /**
     * A path counts as wrong when it is empty, contains the text "null" (as produced by
     * concatenating a null folder), or is exactly "/sncconfig" with no folder; then config and
     * cache paths are reset using the download folder, passing clearPreview through.
     */
    private void ensurePathsAreSetup(boolean clearPreview) {
        String s = dataStorage.getSncConfigPath();
        if (TextUtils.isEmpty(s) || s.contains("null") || String.format("/%s", "sncconfig").equals(s)) {
            log.debug("ApiConfigUpdater", "ensurePathsAreSetup: Wrong snc config path detected: %s", s);
            dataStorage.resetConfigAndCachePaths("ApiConfigUpdater", clearPreview, sncConfiguration.getDownloadFolderPath());
        }
    }

    public final void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    /**
     * Returns whether listeners were notified. With carriersRequiredOnly set, only the carrier
     * file is read and the configuration ends inactive; otherwise client, carrier and SNC files
     * are read and it ends active.
     */
    private boolean loadCachedConfigs(boolean carriersRequiredOnly) {
        log.debug("ApiConfigUpdater", "> loadCachedConfigs(carriersRequiredOnly=%b)",
                carriersRequiredOnly);
        Config cachedConfig = null;
        CustomFileInputStream fileInputStream = null;
        CustomFileInputStream fileInputStreamCarrier = null;
        boolean alreadyNotifyChanges = false;
        try {
            cachedConfig = configProvider.get();
            // Only a missing carrier file combined with a null SNC path aborts here; with the
            // carrier file missing but a path set, loading goes on to the SNC file and carrier
            // selection.
            if (!carrierFileExists()) {
                if (dataStorage.getSncConfigPath() == null) {
                    log.debug("ApiConfigUpdater",
                            "loadCachedConfigs(): Carriers data not found, throwing exception");
                    throw new FileNotFoundException();
                }
            } else {
                if (!carriersRequiredOnly) { // don't load if we don't really want it
                    // The client and carrier files are parsed into the same Config, client first.
                    fileInputStream = dataStorage.getFileInputStream(dataStorage.getFileConfigPath());
                    cachedConfig.parseConfig(fileInputStream);
                    fileInputStream.close();
                }
                fileInputStreamCarrier = dataStorage.getFileInputStream(dataStorage.getSecondaryConfigPath());
                cachedConfig.parseCarrierConfig(fileInputStreamCarrier);
                fileInputStreamCarrier.close();
                // A full load applies the config for the current carrier and sends
                // CARRIER_AND_CLIENT; a carriers-only load just replaces the carrier list and
                // sends CARRIER.
                if (!carriersRequiredOnly) {
                    applyConfigAndNotify(cachedConfig, ConfigChangedType.CARRIER_AND_CLIENT);
                    alreadyNotifyChanges = true;
                } else {
                    sncConfiguration.setCarrierDetails(cachedConfig.getCarriers());
                    notifyListeners(ConfigChangedType.CARRIER);
                    alreadyNotifyChanges = true;
                }

            }

            if (!carriersRequiredOnly) {
                // Parsed into a fresh SncConfig whose parse result is not checked before it
                // replaces the current one.
                fileInputStream = dataStorage.getFileInputStream(dataStorage.getSncConfigPath());
                SncConfig sncConfig = new SncConfig(log);
                sncConfig.parseConfig(fileInputStream);
                fileInputStream.close();
                sncConfiguration.setSncConfig(sncConfig);
            }

            // Reselects the carrier by its stored key, so the selection follows that carrier even
            // after the list was replaced.
            sncConfiguration.selectCarrier(sncConfiguration.getStoredKey());

            // Skipped when any step above throws, so a failed load leaves the previous active flag
            // in place.
            sncConfiguration.setActive(!carriersRequiredOnly);

        } catch (FileNotFoundException e) {
            log.debugThrowable("ApiConfigUpdater", "loadCachedConfigs()", e, new Object[0]);
        } catch (StreamCorruptedException e) {
            log.debugThrowable("ApiConfigUpdater", "loadCachedConfigs()", e, new Object[0]);
        } catch (IOException e) {
            log.debugThrowable("ApiConfigUpdater", "loadCachedConfigs()", e, new Object[0]);
        } catch (SecurityException e) {
            log.debugThrowable("ApiConfigUpdater", "loadCachedConfigs()", e, new Object[0]);
        } catch (XmlPullParserException e) {
            log.debugThrowable("ApiConfigUpdater", "loadCachedConfigs()", e, new Object[0]);
        } finally {
            // fileInputStream is reused for the SNC file, so this closes only the last stream
            // assigned to it; the others were closed explicitly after parsing.
            IOUtils.closeQuietly(fileInputStream);
            IOUtils.closeQuietly(fileInputStreamCarrier);
        }
        log.debug("ApiConfigUpdater",
                "< loadCachedConfigs() ,alreadyNotifyChanges: %b",
                alreadyNotifyChanges);
        return alreadyNotifyChanges;
    }

    /**
     * The carrier file at the secondary config path is what decides whether a cache load or
     * refresh treats carrier data as present.
     */
    private boolean carrierFileExists() {
        final File carrierFile = fileFactory.create(
                dataStorage.getSecondaryConfigPath());
        return carrierFile.exists();
    }

    private void applyConfigAndNotify(Config config, ConfigChangedType configChangedType) {

        // Loads the settings of the currently selected carrier from the parsed config, with a
        // fixed "video/mp4" argument.
        sncConfiguration.loadConfigForCarrier(config, "video/mp4");

        notifyListeners(configChangedType);
    }

    /**
     * Listeners run synchronously on the caller's thread, usually while the caller also holds this
     * instance's monitor.
     */
    private void notifyListeners(ConfigChangedType configChangedType) {
        synchronized (listeners) {
            for (SncConfigurationChangeListener listener : listeners) {
                listener.onConfigChanged(configChangedType);
            }
        }
    }

    public final void addListener(SncConfigurationChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Returns the carrier at the current index, or null when the list is null or empty or the
     * index is outside it: with 3 carriers and index 5, the IndexOutOfBoundsException is caught
     * and null is returned.
     */
    private CarrierDetails getCurrentCarrierDetails() {
        List<CarrierDetails> carrierList = sncConfiguration.getCarrierDetails();
        log.debug("ApiConfigUpdater",
                "getGlobalConfig: carrierList is not null=%b,  carrierList.size=%d, carrierIndex=%d", carrierList != null,
                carrierList != null ? carrierList.size() : 0, sncConfiguration.getCarrierIndex());
        if (carrierList != null && carrierList.size() > 0) {
            try {
                return carrierList.get(sncConfiguration.getCarrierIndex());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * CARRIER is sent after a carriers-only cache load, and CARRIER_AND_CLIENT after a client
     * config has been applied.
     */
    public enum ConfigChangedType {
        CLIENT, CARRIER, CARRIER_AND_CLIENT, OTHER
    }

    /**
     * Implementations are called synchronously, one after another in registration order, under the
     * listener list's lock.
     */
    public interface SncConfigurationChangeListener {
        void onConfigChanged(ConfigChangedType action);
    }
}

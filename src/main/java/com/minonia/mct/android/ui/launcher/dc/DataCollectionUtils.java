/*
 * Gathers device, network, application, content, feedback, account and other session data into one
 * DataCollection and uploads it. Callers get the lazily created instance and call recordEvent with
 * an event type and a JSON payload. Each event case copies fields from the payload, or from
 * Android system services, into the matching section of the collection. The collection lives in a
 * static field, so the static recordCount and recordPage write into the same data. recordEvent
 * stores the Context on every call, and the private helpers read it. DC_UPLOAD chooses a server
 * and passes the collection, plus any pending source-device collection, to DataCollectorHandler.
 */
package com.minonia.mct.android.ui.launcher.dc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bridato.syncdrive.android.launcher.R;
import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.minonia.dc.DataCollectionWrapperImpl;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.DataCollectorHandler;
import com.bridato.syncdrive.android.model.util.SsidGetter;
import com.minonia.android.instrumentation.DataCollectorImplementation;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.android.instrumentation.countly.CountlyConfiguration;
import com.minonia.android.instrumentation.countly.CountlyImplementation;
import com.minonia.mct.sdk.location.GeoInformation;
import com.minonia.p2p.containers.datacollector.Content;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.datacollector.NPValues;
import com.minonia.p2p.helpers.Utils;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ly.count.android.api.Countly;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data collection utility class.
 * <p>
 * This is a singleton implemented lazily - not enforced strongly
 */

// TODO: Fix me. A case in which several threads can enter the constructor when instance = null
public class DataCollectionUtils implements DataCollectionEvents {
    public static DataCollectionUtils instance;
    private static final String TAG = DataCollectionUtils.class.getSimpleName();
    private DataCollectionWrapperImpl wrapper;
    private Context context;
    /**
     * Static and shared by every instance, and each constructor call replaces it with the new
     * wrapper's collection. The static helpers return early while it is null, because no instance
     * exists yet.
     */
    private static DataCollection dataCollection;
    private Log log = new LogImpl();
    protected InstrumentationManager instrumentationManager = null;
    private UncaughtExceptionHelper exceptionHelper;

    /**
     * Initializes the wrapper, the dataCollection and sets the Log to enable
     */
    public DataCollectionUtils() {
        // Logging stays on only until the first recordEvent, which resets it from the app's
        // debuggable flag.
        log.setEnabled(true);
        wrapper = new DataCollectionWrapperImpl();
        dataCollection = wrapper.getCollection();
        instrumentationManager = new InstrumentationManager();
    }

    /**
     * The singleton public API function. Returns a singleton instance of DataCollectionUtils
     * @return
     */
    public static DataCollectionUtils getInstance() {
        // The constructor is public, so an instance created elsewhere also replaces the shared
        // collection without updating this field.
        if (instance == null) {
            instance = new DataCollectionUtils();
        }
        return instance;
    }

    /**
     * Set the app session id
     */
    public static void recordMessage(String appId) {
        // A null or empty id is ignored, so it never clears a session id that is already set.
        if ((appId != null) && (appId.length() > 0)) {
            DataCollectorHandler.setAppSessionId(appId);
        }
    }


    /**
     * According to the DC event recorded in the arguments, builds the type of DC data needed:
     *
     * @param ctx       Context
     * @param event     Data collection event
     * @param eventData JSON object that contains event's data
     * @param eventDataArray JSON array that contains event's data
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void recordEvent(Context ctx, DCEvents event, JSONObject eventData, JSONArray eventDataArray) {
        // getDeviceId, getAppVersion and uploadData all read this field, and they run only from
        // inside this method after it has been assigned.
        context = ctx;
        // Debug builds log, release builds do not; this overrides the constructor's
        // setEnabled(true) on every call.
        final boolean isDebug = (((context.getApplicationInfo().flags) & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        log.setEnabled(isDebug);
        String key = "";
        String value = "";

        switch (event) {
            case DC_DEVICE_DETAILS:

                if ( dataCollection != null ) {
                    log.logDebug(TAG,"DC Recording Device Detials");
                    dataCollection.getDevice().putString("os", "android");
                    dataCollection.getDevice().putString("os_version", Build.VERSION.RELEASE);
                    dataCollection.getDevice().putString("manufacturer", Build.MANUFACTURER);
                    dataCollection.getDevice().putString("model", Build.MODEL);
                }

                if ( dataCollection != null ) {
                    // Predator mode takes priority over standalone mode, and unified is the
                    // fallback when neither flag is set.
                    if (ctx.getResources().getBoolean(R.bool.predator_mode)) {
                        dataCollection.getAdditional().setPredatorMode();
                    } else if (ctx.getResources().getBoolean(R.bool.standalone_mode)) {
                        dataCollection.getAdditional().setStandaloneMode();
                    } else {
                        dataCollection.getAdditional().setUnifiedMode();
                    }
                    NPValues nv = dataCollection.getAdditional();
                    GeoInformation geoInformation = new GeoInformation(context);
                    geoInformation.collect();
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // getNetworkOperator gives the MCC+MNC of the network the phone is registered
                    // on, while getSimOperator gives the one of the inserted SIM; they differ when
                    // roaming.
                    String mccMnc = telephonyManager.getNetworkOperator();
                    nv.setCarrierId(mccMnc);
                    String currentActivateCarrier = telephonyManager.getSimOperator();
                    nv.setActiveCarrierId(currentActivateCarrier);
                    nv.setInternalVersion("19.2.1.5");
                    // Stores the zone ID string, for example Europe/Paris, rather than an offset.
                    dataCollection.getAdditional().setTimezone(TimeZone.getDefault()
                        .getID());
                    // The resource boolean is stored as the text "true" or "false".
                    dataCollection.getAdditional().putValue("mct_unified", String.valueOf(context.getResources().getBoolean(R.bool.mct_unified)));
                }
                return;
            case DC_NETWORKING_DETAIIS:
                // This case guards on the wrapper, not on dataCollection; the constructor sets
                // both together.
                if (wrapper == null) {
                    return;
                }
                try {
                    WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInf = wifiMan.getConnectionInfo();
                    String ssid = SsidGetter.getInstance().getSsid(wifiMan, log);

                    String linkType = null;
                    // Without a link_type entry, null is stored for that key.
                    if (eventData != null && eventData.has("link_type"))
                        linkType = eventData.getString("link_type");

                    dataCollection.getNetworking().putString("link_type", linkType);
                    // Android usually reports the SSID wrapped in double quotes, so "\"Home\"" is
                    // stored as Home. A null SSID throws here and is logged by the catch below.
                    dataCollection.getNetworking().putString("ssid", ssid.replace("\"",""));
                    dataCollection.getNetworking().putInt("link_speed", wifiInf.getLinkSpeed());
                    // Falls back to -1 when no scan result matches the connected BSSID or the
                    // device runs below Android M.
                    dataCollection.getNetworking().putInt("channel_width", getChannelWidth(wifiMan, wifiInf));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    log.logErrorMessage(TAG, "Exception in recordNetworkingDetails " + ex.getMessage());
                }

                return;

            case DC_APPLICATION_DETAILS:

                Date dateStart = new Date();
                Date dateEnd = new Date();
                Date dateLuch = new Date();

                if (wrapper == null) {
                    return;
                }

                try {
                    String appVersion = getAppVersion();
                    log.logDebug(TAG, "Data Collection Application version is %s", appVersion);
                    // The version is read a second time instead of reusing appVersion; both reads
                    // return versionName, or null if the package lookup fails.
                    dataCollection.getApplication().putString("version",getAppVersion());

                   if(eventData != null) {
                       if (eventData.has("transfer_start")) {
                           // parseDate returns null for an empty string and the current time for
                           // an unparsable one, so "" sets the transfer start to null.
                           dateStart = parseDate(eventData.getString("transfer_start"));
                           dataCollection.getApplication().setTransferStart(dateStart);
                       }
                       if (eventData.has("transfer_end")) {
                           dateEnd = parseDate(eventData.getString("transfer_end"));
                           dataCollection.getApplication().setTransferEnd(dateEnd);
                       }

                       if (eventData.has("launch_date")) {
                           dateLuch = parseDate(eventData.getString("launch_date"));
                           dataCollection.getApplication().setLaunchDate(dateLuch);
                       }
                       if (eventData.has("time_line_days")) {
                           int timeLineDays = eventData.getInt("time_line_days");
                           dataCollection.getApplication().putInt("time_line_days",timeLineDays);
                       }
                   }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    log.logErrorMessage(TAG, "Exception in recordApplicationDetails " + ex.getMessage());
                }
                // Runs after the try block, so the last-update stamp is set even when parsing one
                // of the dates failed part way.
                dataCollection.getApplication().setLastUpdate(new Date());
                return;

            case DC_CONTENT_DETAILS:
                recordContentDetails(eventDataArray);
                return;
            case DC_FUNCTIONAL_DURATION_DETAILS:

                if ( dataCollection == null )   return;
                try {
                    // A null eventData throws here; the catch logs it, and nothing from this event
                    // is recorded.
                    if (eventData.has("device_id")) {
                        dataCollection.getFunctionalDuration().putString("device_id",
                            eventData.getString("device_id"));
                    } else {
                        // When the payload lacks a field, the local device's values are used:
                        // ANDROID_ID, Build.MODEL and the literal "android".
                        dataCollection.getFunctionalDuration().putString("device_id",getDeviceId());
                    }
                    if (eventData.has("device_model")) {
                        dataCollection.getFunctionalDuration()
                            .putString("device_model", eventData.getString("device_model"));
                    } else {
                        dataCollection.getFunctionalDuration()
                            .putString("device_model", Build.MODEL);
                    }

                    if (eventData.has("device_os")) {
                        dataCollection.getFunctionalDuration()
                            .putString("device_os", eventData.getString("device_os"));
                    } else {
                        dataCollection.getFunctionalDuration()
                            .putString("device_os", "android");
                    }
                    if (eventData.has("content_scanning_time")) {
                        dataCollection.getFunctionalDuration()
                            .putInt("content_scanning_time", eventData.getInt("content_scanning_time"));
                    }
                    if (eventData.has("device_pairing_time")) {
                        dataCollection.getFunctionalDuration()
                            .putInt("device_pairing_time", eventData.getInt("device_pairing_time"));
                    }
                    if (eventData.has("content_selection")) {
                        dataCollection.getFunctionalDuration()
                            .putInt("content_selection", eventData.getInt("content_selection"));
                    }
                    if (eventData.has("content_selection_time")) {
                        dataCollection.getFunctionalDuration()
                            .putInt("content_selection_time", eventData.getInt("content_selection_time"));
                    }
                    if (eventData.has("initial_transfer_estimate")) {
                        dataCollection.getFunctionalDuration()
                            .putInt("initial_transfer_estimate", eventData.getInt("initial_transfer_estimate"));
                    }
                    if (eventData.has("total_transfer_time")) {
                        dataCollection.getFunctionalDuration()
                            .putInt("total_transfer_time", eventData.getInt("total_transfer_time"));
                    }
                    if (eventData.has("post_processing_time")) {
                        dataCollection.getFunctionalDuration()
                            .putInt("post_processing_time", eventData.getInt("post_processing_time"));
                    }
                    // Payload sizes are read as longs, while the timing fields above are ints.
                    if (eventData.has("total_payload")) {
                        dataCollection.getFunctionalDuration()
                            .putLong("total_payload", eventData.getLong("total_payload"));
                    }
                    if (eventData.has("selected_payload")) {
                        dataCollection.getFunctionalDuration()
                            .putLong("selected_payload", eventData.getLong("selected_payload"));
                    }
                    if (eventData.has("transferred_payload")) {
                        dataCollection.getFunctionalDuration()
                            .putLong("transferred_payload", eventData.getLong("transferred_payload"));
                    }
                    if (eventData.has("transfer_status")) {
                        dataCollection.getFunctionalDuration()
                            .putString("transfer_status", eventData.getString("transfer_status"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    log.logErrorMessage(TAG, "Exception in recordFunctionalDurationDetails " + ex.getMessage());
                }

                return;

            case DC_ACCOUNT_DETAILS:
                // Unlike the other cases, this one checks neither dataCollection nor the wrapper
                // before writing.
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // These TelephonyManager reads need the phone-state permission. From Android
                    // M, when it is not granted at runtime, the SecurityException is caught below,
                    // and values put before the failing call stay recorded.
                    final String imei = telephonyManager.getDeviceId();
                    dataCollection.getAccount().putString("imei", imei);
                    String msisdn = telephonyManager.getLine1Number();
                    dataCollection.getAccount().putString("msisdn", msisdn);
                    String iccid = telephonyManager.getSimSerialNumber();
                    dataCollection.getAccount().putString("iccid", iccid);
                    String imsi = telephonyManager.getSubscriberId();
                    dataCollection.getAccount().putString("imsi", imsi);
                } catch (SecurityException e) {
                    new LogImpl().logError("DataCollectionHandler.populate", "Required permissions for Android M", e);
                }

                return;

            case DC_ADDITIONAL_DETAILS:

                // Key and value keep their empty-string defaults when the payload lacks them, so a
                // payload with only a value is stored under the empty key.
                if ( dataCollection == null )   return;

                if (eventData != null) {
                    try {
                        if (eventData.has("key")) {
                            key = eventData.getString("key");
                        }
                        if (eventData.has("value")) {
                            value = eventData.getString("value");
                        }
                        // An exception here is printed but not logged through log, unlike the
                        // other cases.
                        dataCollection.getAdditional().putValue(key, value);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                log.logDebug(TAG, "setAdditionalValues key=%s, value=%s", key, value);
                return;

            case DC_USER_FEEDBACK:
                if ( dataCollection == null )   return;

                if (eventData != null) {
                    try {
                        if (eventData.has("version")) {
                            dataCollection.getFeedback().setVersion(eventData.getString("version"));
                        }
                        if (eventData.has("xml_version")) {
                            dataCollection.getFeedback().setXmlVersion(eventData.getString("xml_version"));
                        }
                        if (eventData.has("answers")) {
                            dataCollection.getFeedback().setAnswers(eventData.getString("answers"));
                        }
                        if (eventData.has("comments")) {
                            dataCollection.getFeedback().setComments(eventData.getString("comments"));
                        }
                        if (eventData.has("category")) {
                            dataCollection.getFeedback().setCategory(eventData.getString("category"));
                        }
                        if (eventData.has("survey_app_exit_time")) {
                            dataCollection.getFeedback().putInt("survey_app_exit_time",
                                eventData.getInt("survey_app_exit_time"));
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        log.logErrorMessage(TAG, "Exception in recordApplicationDetails " + ex.getMessage());
                    }
                }
                return;

            case DC_SOURCE_DEVICE_DETAILS:
                try {
                    // The payload becomes the pending collection, which uploadData later hands to
                    // DataCollectorHandler next to the local collection.
                    wrapper.setPendingCollection(new DataCollection(eventData));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;

            case DC_UPLOAD:
                boolean uploadData = false;
                // A null payload always uploads to the production (external) server.
                if (eventData == null) {
                    uploadData(false);
                } else {
                    uploadData = isUploadToQa(eventData);
                    uploadData(uploadData);
                }
                return;

            case DC_OTG_DETAILS:

                try {

                    if (eventData.has("status")) {
                        dataCollection.getOtg().putString("status", eventData.getString("status"));
                        // The static flag is set as soon as any one of the three OTG fields is
                        // present.
                        DataCollection.otgPresent = true;
                    }
                    if (eventData.has("link_type")) {
                        dataCollection.getOtg().putString("link_type", eventData.getString("link_type"));
                        DataCollection.otgPresent = true;
                    }
                    if (eventData.has("link_speed")) {
                        dataCollection.getOtg().putString("link_speed", eventData.getString("link_speed"));
                        DataCollection.otgPresent = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    log.logErrorMessage(TAG, "Exception in recordNetworkingDetails " + ex.getMessage());
                }
                // The break has the same effect as the returns in the other cases, since nothing
                // follows the switch.
                break;

            default:
                break;
        }

    }

    /**
     * Updates DC data collector's errors. New error count is passed in the argument
     * @param errors
     */
    public static void recordCount(int errors) {
        // The count is passed straight to recordError; it is dropped while no instance has created
        // the collection.
        if (dataCollection != null) {
            dataCollection.getErrors().recordError(errors);
        }
    }

    /**
     * Retrieves the device id
     */
    private String getDeviceId() {

        String device;
        try {
            // Returns the Settings.Secure ANDROID_ID; any failure is logged and gives null, which
            // the caller then stores as device_id.
            device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            device = null;
            log.logError(TAG, "Cannot retrieve device Id", e);
            e.printStackTrace();
        }

        return device;
    }

    /**
     * DC recording content details according to the JSON data passed as argument
     * @param eventDataArray
     */
    private void recordContentDetails(JSONArray eventDataArray) {
        if (wrapper == null) {
            return;
        }

        try {

            // Parsed entries are appended to the list returned by getContents(), so each event
            // adds to it rather than replacing it.
            List<Content> contents = dataCollection.getContents().getContents();
            if (eventDataArray != null) {
                for (int i = 0; i < eventDataArray.length(); i++) {
                    // If one element fails, for example because it is not a JSON object, the loop
                    // stops there, and entries added before that index remain.
                    contents.add(parseContent(eventDataArray.getJSONObject(i)));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            log.logErrorMessage(TAG, "Exception in recordMCTContentDetails " + ex.getMessage());
        }
    }

    /**
     * Parses a JSON object to Content struct
     *
     * @param content
     * @return Content struct
     */
    private Content parseContent(JSONObject content) {
        // A null input returns an empty Content. Keys missing from the JSON are left unset rather
        // than zeroed.
        Content c = new Content();
        if (content != null) {
            try {
                if (content.has("name")) {
                    c.putString("name", content.getString("name"));
                }
                if (content.has("available_items")) {
                    c.putInt("available_items", content.getInt("available_items"));
                }
                if (content.has("available_bytes")) {
                    c.putLong("available_bytes", content.getLong("available_bytes"));
                }
                if (content.has("transferred_bytes")) {
                    c.putLong("transferred_bytes", content.getLong("transferred_bytes"));
                }
                if (content.has("transferred_items")) {
                    c.putInt("transferred_items", content.getInt("transferred_items"));
                }
                if (content.has("failed_items")) {
                    c.putInt("failed_items", content.getInt("failed_items"));
                }
                if (content.has("failed_bytes")) {
                    c.putLong("failed_bytes", content.getLong("failed_bytes"));
                }

                if (content.has("selected_bytes")) {
                    c.putLong("selected_bytes", content.getLong("selected_bytes"));
                }
                if (content.has("selected_items")) {
                    c.putInt("selected_items", content.getInt("selected_items"));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                log.logErrorMessage(TAG, "Exception in getContent " + ex.getMessage());
            }
        }
        return c;
    }


    public static void recordPage(DCEvents event, String pageName) {
        if (dataCollection == null || pageName == null)  return;
        
        // Entering a page adds an interaction, and leaving it records one. Any other event type is
        // ignored.
        if (event == DCEvents.DC_PAGE_ENTER) {
            dataCollection.getPages().addInteraction(pageName);
        } else if (event == DCEvents.DC_PAGE_LEFT) {
            dataCollection.getPages().recordInteraction(pageName);
        }
    }

    /**
     * Channel width (a ScanResult.CHANNEL_WIDTH_ value) of the access point the device is connected
     * to, from the last scan. WifiInfo does not carry it. -1 when no scan result matches, or before
     * Android M.
     */
    public static int getChannelWidth(WifiManager wifiMan, WifiInfo wifiInf) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returns the width of the first scan result whose BSSID equals the connected one;
            // scan results without a BSSID are skipped.
            for (ScanResult scan : wifiMan.getScanResults()) {
                if (scan.BSSID != null && scan.BSSID.equals(wifiInf.getBSSID())) {
                    return scan.channelWidth;
                }
            }
        }
        return -1;
    }

    /**
     * Parses a string date to a Date object
     * @param string string corresponding to a date
     * @return Date
     */
    private static Date parseDate(String string) {
        Date date = null;
        try {
            // An empty string yields null without parsing, and a string that fails to parse yields
            // the current time, not null.
            if (!string.isEmpty()) {
                date = Utils.stringToDate(string);
            }
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * Retrieves the package version. If null returned, there is an error.
     */
    private String getAppVersion() {
        String version = null;
        try {
            // Reads versionName from the package manager with flags 0; an unknown package name
            // gives null.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
            log.logError(TAG, "Cannot retrieve version", e);
        }
        return version;
    }

    /**
     * Uploads the data collection JSON to the server
     *
     * @param toQa true to upload to the QA server
     */
    private void uploadData(boolean toQa) {
        log.logDebug(TAG.toString(), "uploading data Collection");

        // Clears the app session id before building the upload; recordMessage can set a new one
        // afterwards.
        DataCollectorHandler.setAppSessionId(null);
        String appId = context.getString(R.string.dc_app_id);
        String serverExternal = context.getString(R.string.dc_server_external);
        String server = toQa ? context.getString(R.string.dc_server_internal) : serverExternal;
        String opco = context.getString(R.string.dc_opco);
        String origin = context.getString(R.string.dc_origin);
        dataCollection.getApplication().setLastUpdate(new Date());

        String instrumentationKey = context.getResources().getString(R.string.countly_app_key);
        // With toQa false, server already holds dc_server_external, so the upload goes there; with
        // toQa true, this picks dc_server_qa.
        String uploadServer = toQa ? context.getString(R.string.dc_server_qa) : server;

        // A non-empty Countly app key switches instrumentation to Countly and configures it;
        // otherwise DataCollectorImplementation is used without a configure call.
        if (!TextUtils.isEmpty(instrumentationKey)) {
            CountlyImplementation countly = new CountlyImplementation();
            instrumentationManager.setImplementation(countly);
            try {
                // A missing or invalid boolean resource only logs a debug message, and Countly
                // configuration continues.
                Countly.sharedInstance().setDisableUpdateSessionRequests(context.getResources().getBoolean(R.bool.countly_disable_update_session_requests));
            } catch (Exception e) {
                log.logDebug(TAG, "no boolean value for countly disable update session requests");
            }
            CountlyConfiguration countlyConfig = new CountlyConfiguration(context, instrumentationKey);
            instrumentationManager.configure(countlyConfig, log);
        } else {
            instrumentationManager.setImplementation(new DataCollectorImplementation());
        }

        // The collection, the pending source-device collection (null if none was recorded) and the
        // chosen server all go to the handler, and prepareAndUpload does the work.
        DataCollectorHandler dc = new DataCollectorHandler(log, "", appId, dataCollection, wrapper.getPendingCollection(), context, uploadServer, origin, opco, instrumentationManager, exceptionHelper);

        dc.prepareAndUpload();
    }


    /**
     * eventData is expected to be a JSON object that contains a flag whether to upload data into qa
     * environment or not
     *
     * @param eventData
     * @return true if a qa environment is going to be used, otherwise false
     */
    private boolean isUploadToQa(JSONObject eventData) {
        String key = "UPLOAD_SERVER";
        boolean uploadToQa = false;

        try {
            if (eventData.has(key)) {
                // 1 selects production and 2 selects QA. Any other number, or a value that is not
                // an int (JSONException), leaves uploadToQa false.
                int server = eventData.getInt(key);
                if (server == 1) {
                    uploadToQa = false;
                } else if (server == 2) {
                    uploadToQa = true;
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            log.logErrorMessage(TAG, "Exception in isuploadToQa " + ex.getMessage());
        }
        return uploadToQa;
    }
}

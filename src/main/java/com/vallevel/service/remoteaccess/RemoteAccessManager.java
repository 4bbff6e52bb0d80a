/*
 * Refreshes contact-activity data for three retrieval periods and reports it back by broadcast.
 * onCreate wires the shared user-directory, credentials, request-manager and push-notification
 * objects and restores the device id from this component's own preferences file; user-directory
 * commands either wipe that file or store a new device id. onNewCommand drops cached period data
 * dated on another day, then asks RemoteAccessRequestHelper for a refresh. The helper reports back
 * through onResponseReceived, which rebuilds the three periods from preferences, merges extra icon
 * URIs and broadcasts them through sendResult. The preferences file is the state shared by these
 * steps, so onCreate must run before any command or response.
 */
package com.vallevel.service.remoteaccess;

import com.vallevel.service.ServiceParserConfig;
import com.vallevel.service.request.BAbstractRequestHelper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.BAbstractServiceComponent;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.IServiceManager;
import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.service.ShareObject;
import com.vallevel.service.credentials.CredentialsShareObject;
import com.vallevel.service.credentials.ICredentialsListener;
import com.vallevel.service.pushnotification.PushNotificationManager$PushNotificationManagerShareObject;
import com.vallevel.service.remoteaccess.request.helper.RemoteAccessRequestHelper;
import com.vallevel.service.request.BAbstractRequestHelper.IResponseReceiver;
import com.vallevel.service.request.RequestManager$RequestManagerShareObject;
import com.vallevel.service.request.connector.IResponse;
import com.vallevel.service.userdirectory.IUserDirectoryListener;
import com.vallevel.service.userdirectory.IUserShareObject;
import com.vallevel.service.userdirectory.IUserShareObject.TypeService;
import com.vallevel.tools.DateTools;
import com.vallevel.tools.SharedPreferencesManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RemoteAccessManager extends BAbstractServiceComponent implements ICredentialsListener, BAbstractRequestHelper.IResponseReceiver, IUserDirectoryListener {
    public static final String INPUT_PARAM_DATE_PERIOD1 = " INPUT_PARAM_DATE_PERIOD1";
    public static final String INPUT_PARAM_DATE_PERIOD2 = " INPUT_PARAM_DATE_PERIOD2";
    public static final String INPUT_PARAM_DATE_PERIOD3 = " INPUT_PARAM_DATE_PERIOD3";
    public static final String INPUT_PARAM_REFRESH_FILTER = "service.RemoteAccess.param.refresh_filter";
    public static final String NAME = "RemoteAccessManager";
    public static final int NO_ERROR = 0;
    public static final String OUTPUT_PARAM_ERROR_CODE = "RemoteAccess_error_code";
    public static final String OUTPUT_PARAM_RESPONSE_VALUE = "RemoteAccess_reponsevalue";
    public static final String OUTPUT_PARAM_RESPONSE_VALUE_LIST = "RemoteAccess_reponsevalue_list";
    public static final String OUTPUT_PARAM_RESPONSE_VALUE_LIST_SIZE = "RemoteAccess_reponsevalue_list_size";
    public static final String OUTPUT_PARAM_STATE = "RemoteAccess_state";
    public static final String PARAM_ID = "RemoteAccess_id";
    public static final String PARAM_REFRESH_FILTER = "refresh_param_filter";
    public static final String PARAM_RESULT_RECEIVER = "remotecontact_resultreceiver";
    public static final String PARAM_RETCODE = "RemoteAccess_retcode";
    public static final String PARAM_VERB_EVENT = "RemoteAccess_verb";
    public static final String PREFS_COLLECTION_ETAG = "prefscollectionetag";
    private static final String PREFS_DEVICE_ID = "prefdeviceid";
    public static final String PREFS_FILE_NAME = "remoteaccessmanagerprefsfile";
    public static final String PREFS_SERVICE_URL = "prefsericerurl";
    /**
     * PREF_* values are key suffixes placed after a prefix: QRETRIEVE_PERIOD2 + PREF_DATE gives
     * "qRetrievePeriod2_PREF_DATE", and icon keys also take a trailing "1" or "2".
     */
    public static String PREF_CONTENTRANGE = "_PREF_CONTENTRANGE";
    public static String PREF_DATE = "_PREF_DATE";
    public static String PREF_ICONETAG = "_PREF_ICONETAG";
    public static String PREF_ICONURI = "_PREF_ICONURI";
    /**
     * QRETRIEVE_6 prefixes the two extra icon entries read in onResponseReceived;
     * QRETRIEVE_PERIOD1 to 3 prefix the three period records, which keep that order in the result
     * list.
     */
    public static String QRETRIEVE_6 = "qRetrieve6";
    public static String QRETRIEVE_PERIOD1 = "qRetrievePeriod1";
    public static String QRETRIEVE_PERIOD2 = "qRetrievePeriod2";
    public static String QRETRIEVE_PERIOD3 = "qRetrievePeriod3";
    public static final int RECEIVER_RESULT_CODE_AUTHENTICATION_STATE = 1;
    public static final String SERVICE_URL = "ServiceUrl";
    public static final int STATE_REFRESH_CONTACT_ACTIVITY_END = 1;
    private static final String TAG = "RemoteAccessManager - ";
    public static final String VERB_EVENT = "verb_event_remote_contacts";
    /**
     * When true, cleanService logs a warning if it is entered while a clean is already marked in
     * progress.
     */
    public static boolean LOCAL_DEBUG = false;
    protected Context _context = null;
    protected String _appId = null;
    /**
     * -1 means no device id: it is set here and by cleanService. onCreate replaces it with the
     * stored value, which defaults to 0 when none was saved.
     */
    private int _deviceId = -1;
    private boolean _cleanServiceInProgress = false;
    private SharedPreferencesManager _sharedPreferencesManager = null;
    private RemoteAccessRequestHelper _requestHelper = null;
    /**
     * Reused across responses: it is cleared and refilled on each successful refresh, and this
     * same list is what sendResult broadcasts.
     */
    private ArrayList<RemoteAccessContactActivity> _contactActivities = new ArrayList<>();
    private IUserShareObject _userDirectoryShareObject = null;
    protected CredentialsShareObject _credentialsShareObject = null;
    protected boolean _credentialsValidated = false;
    protected RequestManager$RequestManagerShareObject _requestManagerShareObject = null;
    protected PushNotificationManager$PushNotificationManagerShareObject _pushNotificationManagerShareObject = null;

    /**
     * Handles the user-directory commands registered in onCreate: account creation and logout both
     * wipe this component's preferences file through cleanService, and setdeviceid stores a new
     * device id.
     */
    @Override
    public final void onUserCommand(String str, int i, String str2) {
        if (str != null) {
            if (str.equalsIgnoreCase("service.user.command.createaccount")) {
                cleanService();
            } else if (str.equalsIgnoreCase("service.user.command.setdeviceid")) {
                // Only a zero status with a non-empty value is accepted. The value goes through
                // Integer.parseInt, so text such as "12a" throws NumberFormatException. The id is
                // committed so that onCreate can restore it on the next start.
                if (i == 0 && !TextUtils.isEmpty(str2)) {
                    setDeviceId(Integer.parseInt(str2));
                    this._sharedPreferencesManager.putInt(PREFS_DEVICE_ID, this._deviceId);
                    this._sharedPreferencesManager.commit();
                }
            } else if (str.equalsIgnoreCase("service.user.command.logout")) {
                cleanService();
            }
        }
    }

    @Override
    public final void onCredentialsStateChanged(boolean z) {
    }

    @Override
    public final void onEvent(String str, String str2, String str3) {
    }

    @Override
    public boolean backGroundRequired() {
        return false;
    }

    @Override
    public ShareObject getShareObject() {
        return null;
    }

    /**
     * Share objects are looked up by fixed keys and can be absent, so the credentials check and
     * each listener registration are guarded. The request helper gets this object as its response
     * receiver. _credentialsValidated is read only here. The preferences manager has to exist
     * before the final line reads the stored device id.
     */
    @Override
    public void onCreate(IServiceManager serviceManager, ServiceParserConfig.TServiceParameters serviceParameters, Map<String, ShareObject> shareObjects) {
        super.onCreate(serviceManager, serviceParameters, shareObjects);
        this._context = serviceManager.getContext();
        this._appId = this._context.getPackageName();
        this._cleanServiceInProgress = false;
        this._sharedPreferencesManager = new SharedPreferencesManager(this._context, PREFS_FILE_NAME);
        this._userDirectoryShareObject = (IUserShareObject) shareObjects.get("IUserShareObject");
        this._credentialsShareObject = (CredentialsShareObject) shareObjects.get("CredentialsShareObject");
        this._requestManagerShareObject = (RequestManager$RequestManagerShareObject) shareObjects.get("RequestShareObject");
        this._requestHelper = new RemoteAccessRequestHelper(this._context, this._requestManagerShareObject, this);
        if (this._credentialsShareObject != null) {
            this._credentialsValidated = this._credentialsShareObject.isValidated();
        }
        this._pushNotificationManagerShareObject = (PushNotificationManager$PushNotificationManagerShareObject) shareObjects.get("PushNotificationManagerShareObject");
        if (this._userDirectoryShareObject != null) {
            this._userDirectoryShareObject.registerListener("service.user.command.createaccount", this);
            this._userDirectoryShareObject.registerListener("service.user.command.statesetfirstuseend", this);
            this._userDirectoryShareObject.registerListener("service.user.command.setdeviceid", this);
            this._userDirectoryShareObject.registerListener("service.user.command.logout", this);
        }
        if (this._credentialsShareObject != null) {
            this._credentialsShareObject.registerListener(this);
        }
        setDeviceId(this._sharedPreferencesManager.getInt(PREFS_DEVICE_ID, 0));
    }

    @Override
    public List getDatabaseComponents() {
        return null;
    }

    /**
     * Unregisters the listeners, closes the request helper and drops every reference. The
     * preferences manager, context and helper end up null, so onCreate must run again before
     * further commands or responses.
     */
    @Override
    public void onDestroy() {
        if (this._userDirectoryShareObject != null) {
            this._userDirectoryShareObject.unregisterListener("service.user.command.createaccount", this);
            this._userDirectoryShareObject.unregisterListener("service.user.command.setdeviceid", this);
            this._userDirectoryShareObject.unregisterListener("service.user.command.logout", this);
            this._userDirectoryShareObject = null;
        }
        if (this._credentialsShareObject != null) {
            this._credentialsShareObject.unregisterListener(this);
            this._credentialsShareObject = null;
        }
        if (this._requestHelper != null) {
            this._requestHelper.close();
            this._requestHelper = null;
        }
        this._userDirectoryShareObject = null;
        this._credentialsShareObject = null;
        this._pushNotificationManagerShareObject = null;
        this._sharedPreferencesManager = null;
        this._context = null;
    }

    /**
     * Only the refreshcontactactivity command is handled; any other command string is logged and
     * ignored. A refresh needs the user directory's ADDRESSBOOK_CONTACTS URL and is abandoned with
     * an error log if that URL is empty.
     */
    @Override
    public void onNewCommand(Intent intent) {
        if (intent != null) {
            if (TextUtils.equals(intent.getStringExtra("com.vallevel.service.command"), "service.impl.RemoteAccessManager.command.refreshcontactactivity")) {
                if (this._userDirectoryShareObject == null || TextUtils.isEmpty(this._userDirectoryShareObject.getUrlForService(IUserShareObject.TypeService.ADDRESSBOOK_CONTACTS))) {
                    Log.e(CoreConfig.serviceName, "RemoteAccessManager - onNewCommand - COMMAND_REFRESH_CONTACT_ACTIVITY  no service url");
                    return;
                }
                if (this._sharedPreferencesManager != null) {
                    // The cache's age is judged by period 1's stored date alone. A missing date
                    // skips the check, and an unparsable one is logged; in both cases the cache
                    // stays in place.
                    String string = this._sharedPreferencesManager.getString(QRETRIEVE_PERIOD1 + PREF_DATE, "");
                    if (!TextUtils.isEmpty(string)) {
                        try {
                            // Only the day of the year is compared, so a date stored on day 45 is
                            // dropped on day 46 but kept on day 45 of another year.
                            Calendar instance = Calendar.getInstance();
                            instance.setTimeInMillis(DateTools.parseDate(string));
                            // Stored periods were retrieved on another day: drop them
                            if (DateTools.getCurrentDayOfYear() != instance.get(Calendar.DAY_OF_YEAR)) {
                                this._sharedPreferencesManager.remove(QRETRIEVE_PERIOD1);
                                this._sharedPreferencesManager.remove(QRETRIEVE_PERIOD2);
                                this._sharedPreferencesManager.remove(QRETRIEVE_PERIOD3);
                                // Each prefix's content-range and date keys are removed too, for
                                // example "qRetrievePeriod3_PREF_DATE". Until new values are
                                // stored, loading that period yields date 0 and contentRange 0.
                                for (String prefix : new String[]{QRETRIEVE_PERIOD1, QRETRIEVE_PERIOD2, QRETRIEVE_PERIOD3}) {
                                    this._sharedPreferencesManager.remove(prefix + PREF_CONTENTRANGE);
                                    this._sharedPreferencesManager.remove(prefix + PREF_DATE);
                                }
                                this._sharedPreferencesManager.commit();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The three period strings come straight from the intent extras and are null when
                // absent. The result arrives later, through onResponseReceived.
                this._requestHelper.requestRefreshContactActivity(this._userDirectoryShareObject.getUserId(), this._userDirectoryShareObject.getUrlForService(IUserShareObject.TypeService.ADDRESSBOOK_CONTACTS), intent.getStringExtra(INPUT_PARAM_DATE_PERIOD1), intent.getStringExtra(INPUT_PARAM_DATE_PERIOD2), intent.getStringExtra(INPUT_PARAM_DATE_PERIOD3));
                return;
            }
            Log.e(CoreConfig.serviceName, "RemoteAccessManager - onNewCommand - UNKNOWN COMMAND");
        }
    }

    /**
     * Wipes the whole preferences file, including the stored device id and cached periods, and
     * resets _deviceId to -1. The in-progress flag makes a nested call during the wipe log a
     * warning and return instead of clearing twice.
     */
    private void cleanService() {
        if (!this._cleanServiceInProgress) {
            this._cleanServiceInProgress = true;
            this._deviceId = -1;
            if (this._sharedPreferencesManager != null) {
                this._sharedPreferencesManager.clear();
                this._sharedPreferencesManager.commit();
            }
            this._cleanServiceInProgress = false;
            return;
        }
        if (LOCAL_DEBUG) {
            Log.w(CoreConfig.serviceName, "RemoteAccessManager - cleanService already in progress");
        }
    }

    /**
     * Builds the broadcast that callers receive. i is the state (1 after a refresh), i2 the error
     * code (0 on success), str an optional raw response, and arrayList the period records, each
     * written by RemoteAccessContactActivity.writeToParcel. An empty str or a null list is left
     * out of the intent entirely. The literal keys equal OUTPUT_PARAM_STATE,
     * OUTPUT_PARAM_RESPONSE_VALUE and PARAM_VERB_EVENT.
     */
    private void sendResult(int i, int i2, String str, ArrayList<RemoteAccessContactActivity> arrayList) {
        Intent intent = new Intent();
        intent.putExtra("RemoteAccess_state", i);
        intent.putExtra(OUTPUT_PARAM_ERROR_CODE, i2);
        if (!TextUtils.isEmpty(str)) {
            intent.putExtra("RemoteAccess_reponsevalue", str);
        }
        if (arrayList != null) {
            intent.putParcelableArrayListExtra(OUTPUT_PARAM_RESPONSE_VALUE_LIST, arrayList);
        }
        intent.putExtra("ApiLauncherClass", this._apiLauncherClass);
        intent.putExtra("RemoteAccess_verb", "verb_event_remote_contacts");
        DeviceServiceApi.sendBroadcast(this._context, "send_api_event", intent);
    }

    private void setDeviceId(int i) {
        this._deviceId = i;
    }

    /**
     * Only request type 11 is handled; other types are ignored. On status 0 the three period
     * records are rebuilt from preferences in period order, up to two extra icons are merged in,
     * and the list is broadcast with state 1. Any other status broadcasts state 1 with the
     * response's error type and no data.
     */
    @Override
    public void onResponseReceived(IResponse iResponse) {
        if (iResponse == null) {
            Log.e(CoreConfig.serviceName, "RemoteAccessManager - onResponseReceived error: response is null");
            return;
        }
        if (iResponse.getRequestType() == 11) {
            if (iResponse.getStatus() == 0) {
                this._contactActivities.clear();
                RemoteAccessContactActivity remoteAccessContactActivity = new RemoteAccessContactActivity(this._sharedPreferencesManager, QRETRIEVE_PERIOD1);
                this._contactActivities.add(remoteAccessContactActivity);
                RemoteAccessContactActivity remoteAccessContactActivity2 = new RemoteAccessContactActivity(this._sharedPreferencesManager, QRETRIEVE_PERIOD2);
                this._contactActivities.add(remoteAccessContactActivity2);
                RemoteAccessContactActivity remoteAccessContactActivity3 = new RemoteAccessContactActivity(this._sharedPreferencesManager, QRETRIEVE_PERIOD3);
                this._contactActivities.add(remoteAccessContactActivity3);
                // Extra icon i (1 or 2) is read from "qRetrieve6_PREF_DATE" + i and
                // "qRetrieve6_PREF_ICONURI" + i. An entry with no date is skipped even if it has a
                // URI.
                for (int i = 1; i <= 2; i++) {
                    String string = this._sharedPreferencesManager.getString(QRETRIEVE_6 + PREF_DATE + i, "");
                    if (!TextUtils.isEmpty(string)) {
                        setContactActivityIconUri(string, this._sharedPreferencesManager.getString(QRETRIEVE_6 + PREF_ICONURI + i, ""));
                    }
                }
                sendResult(1, iResponse.getStatus(), iResponse.getResponseValue(), this._contactActivities);
                return;
            }
            Log.e(CoreConfig.serviceName, "RemoteAccessManager - onResponseReceived error: response:" + iResponse.getErrorType());
            sendResult(1, iResponse.getErrorType(), null, null);
        }
    }

    /**
     * Adds the icon URI to every period whose date falls on the same or an earlier day of the year
     * than the icon's date. Example: an icon on day 120 against periods on days 118, 120 and 125
     * gives differences 2, 0 and -5, so only the first two periods get it. A period can end up
     * with more than two URIs this way. If the icon date cannot be parsed, the error is logged and
     * the current time is used for the comparison.
     */
    private void setContactActivityIconUri(String str, String str2) {
        Calendar instance = Calendar.getInstance();
        Calendar instance2 = Calendar.getInstance();
        try {
            instance.setTimeInMillis(DateTools.parseDate(str));
        } catch (ParseException e) {
            Log.e(CoreConfig.serviceName, "RemoteAccessManager - setContactActivityIconUri setTimeInMillis: " + e);
        }
        Iterator<RemoteAccessContactActivity> it = this._contactActivities.iterator();
        while (it.hasNext()) {
            RemoteAccessContactActivity next = it.next();
            instance2.setTimeInMillis(next.date);
            int i = instance.get(Calendar.DAY_OF_YEAR) - instance2.get(Calendar.DAY_OF_YEAR);
            if (i >= 0) {
                next.iconUris.add(str2);
            }
        }
    }
}

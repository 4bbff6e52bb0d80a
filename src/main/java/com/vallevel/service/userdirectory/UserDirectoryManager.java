/*
 * Runs the user account flows of a device service as one numbered state machine: login (branching
 * into first use or auto-login), account creation, SMS-code requests and finalization, forgotten
 * password, credential and push-token setting, logout and storage retrieval. onNewCommand picks a
 * start state and startFlow enters onFlow, where each state records itself in _currentFlowState
 * and then either issues one UserDirectoryRequestHelper request or moves straight on. Replies come
 * back through the ResponseReceiver handed to the helper. Every flow ends in sendResult or
 * finishFlow, which reset the state to 0 and broadcast the outcome. Server URLs and the device id
 * live in a preferences file.
 */
package com.vallevel.service.userdirectory;

import com.vallevel.service.impl.PhoneStateManager;
import com.vallevel.service.ServiceParserConfig;
import com.vallevel.service.impl.BatteryExManager;
import com.vallevel.service.pushnotification.PushNotificationManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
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
import com.vallevel.service.impl.BatteryExManager.BatteryExShareObject;
import com.vallevel.service.impl.PhoneStateManager.IPhoneStateListener;
import com.vallevel.service.impl.PhoneStateManager$PhoneStateShareObject;
import com.vallevel.service.pushnotification.PushNotificationManager.IPushNotificationListener;
import com.vallevel.service.pushnotification.PushNotificationManager.PushNotificationCommand;
import com.vallevel.service.pushnotification.PushNotificationManager$PushNotificationManagerShareObject;
import com.vallevel.service.pushnotification.parameters.SmsParameters;
import com.vallevel.service.request.RequestManager$RequestManagerShareObject;
import com.vallevel.service.userdirectory.request.helper.UserDirectoryRequestHelper;
import com.vallevel.tools.SharedPreferencesManager;
import com.vallevel.tools.TimeOutThread;
import com.vallevel.tools.TimeOutThread$TimeOutThreadCallback;
import com.vallevel.tools.device.DeviceTools;
import com.vallevel.tools.userdirectory.UserDirectoryTools;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the credentials, phone-state, push-notification and timeout callbacks, so four
 * outside sources can call into the same object. Each of them reads or changes _currentFlowState.
 * Only one flow is meant to run at a time, and each callback checks or ends whatever flow is
 * current rather than keeping state of its own.
 */
public class UserDirectoryManager
  extends BAbstractServiceComponent
  implements ICredentialsListener, PhoneStateManager.IPhoneStateListener, PushNotificationManager.IPushNotificationListener, TimeOutThread$TimeOutThreadCallback
{
  public static final String NAME = "UserDirectoryManager";
  /**
   * State numbers serve both as the commandId given to onFlow and as the a_State value put in
   * broadcasts. 0 means no flow is running. The start states 1, 30, 40, 54, 66, 77 and 81 refuse
   * to begin unless the state is 0. Logout (94, 95) and storage retrieval (96) go ahead whatever
   * the state is.
   */
  public static final int STATE_NONE = 0;
  public static final int STATE_LOGIN_START = 1;
  public static final int STATE_LOGIN_CHECK_CREDENTIALS = 2;
  public static final int STATE_LOGIN_CHECK_FIRSTUSE = 3;
  public static final int STATE_FIRSTUSE_START = 4;
  public static final int STATE_FIRSTUSE_GET_DEPLOYMENT = 5;
  public static final int STATE_FIRSTUSE_GET_USER_INFO = 6;
  public static final int STATE_FIRSTUSE_GET_DEVICE_KEY = 7;
  public static final int STATE_FIRSTUSE_GET_DEVICES_AGENTS = 8;
  public static final int STATE_FIRSTUSE_CHECK_DEVICE_AGENT = 9;
  public static final int STATE_FIRSTUSE_CREATE_DEVICE_AGENT = 10;
  public static final int STATE_FIRSTUSE_UPDATE_DEVICE_AGENT = 12;
  public static final int STATE_FIRSTUSE_GET_SUMMARY = 14;
  public static final int STATE_FIRSTUSE_GET_RHM_DATAS_URL = 15;
  public static final int STATE_FIRSTUSE_GET_PROFILE = 16;
  public static final int STATE_FIRSTUSE_END = 17;
  public static final int STATE_FIRSTUSE_GET_FULL_DATA_URIS = 18;
  /**
   * getCommandForState maps the auto-login states 20 and 22 to 26 to the same login command as
   * states 1 to 18. A result from those states therefore reaches the same listeners and goes
   * through the same authentication update as a first-use login.
   */
  public static final int STATE_AUTOLOGIN_START = 20;
  public static final int STATE_AUTOLOGIN_GET_DEPLOYMENT = 21;
  public static final int STATE_AUTOLOGIN_GET_USER = 22;
  public static final int STATE_AUTOLOGIN_GET_DEVICES_AGENTS = 23;
  public static final int STATE_AUTOLOGIN_CHECK_DEVICE_AGENT = 24;
  public static final int STATE_AUTOLOGIN_GET_SUMMARY = 25;
  public static final int STATE_AUTOLOGIN_END = 26;
  /**
   * Finalize-account states map to the finalizeaccount command, which updateAuthenticationState
   * treats like login. A successful end of this flow therefore marks the credentials as validated.
   */
  public static final int STATE_FINALIZE_ACCOUNT_START = 30;
  public static final int STATE_FINALIZE_ACCOUNT_LOGIN = 31;
  public static final int STATE_FINALIZE_ACCOUNT_GET_DEVICE_KEY = 32;
  public static final int STATE_FINALIZE_ACCOUNT_CREATE_DEVICE_AGENT = 33;
  public static final int STATE_FINALIZE_ACCOUNT_GET_RHM_DATAS_URL = 34;
  public static final int STATE_FINALIZE_ACCOUNT_END = 35;
  public static final int STATE_FINALIZE_ACCOUNT_GET_FULL_DATA_URIS = 36;
  public static final int STATE_FORGOT_PASSWORD_START = 40;
  public static final int STATE_FORGOT_PASSWORD_GET_DEPLOYMENT = 41;
  public static final int STATE_FORGOT_PASSWORD_REQUEST = 42;
  public static final int STATE_FORGOT_PASSWORD_END = 43;
  /**
   * Set authentication (66) and set push token (54) are single-step flows. They are numbered out
   * of order with their neighbours. Their start cases either send a result at once or issue one
   * helper request.
   */
  public static final int STATE_SET_AUTHENTICATION_START = 66;
  public static final int STATE_SET_PUSH_TOKEN = 54;
  public static final int STATE_CREATE_ACCOUNT_START = 77;
  public static final int STATE_CREATE_ACCOUNT_USERPROVISIONNING = 78;
  public static final int STATE_CREATE_ACCOUNT_END = 79;
  public static final int STATE_REQUEST_SMS_CODE_START = 81;
  public static final int STATE_REQUEST_SMS_CODE_USERPROVISIONNING = 82;
  public static final int STATE_REQUEST_SMS_CODE_END = 83;
  public static final int STATE_LOGOUT_START = 94;
  public static final int STATE_LOGOUT_END = 95;
  /**
   * STATE_RETRIEVE_STORAGE reuses the summary request. STATE_REMOTE_ACCOUNTS is never entered
   * through onFlow; sendRemoteAccounts writes it into the broadcast directly.
   */
  public static final int STATE_RETRIEVE_STORAGE = 96;
  public static final int STATE_REMOTE_ACCOUNTS = 97;
  /**
   * The name under which _userDirectoryShareObject is created in onCreate and handed out by
   * getShareObject.
   */
  public static final String USER_DIRECTORY_SHARE_OBJECT = "IUserShareObject";
  protected UserDirectoryManager$UserDirectoryShareObject _userDirectoryShareObject;
  /**
   * Looked up from the shared objects in onCreate. When _bPostDeviceInfo is set, it supplies the
   * network type, signal strength and roaming values for device-agent requests. validateSmsCode
   * always reads the locale MCC and the time zone from it.
   */
  protected PhoneStateManager$PhoneStateShareObject _phoneStateShareObject = null;
  /**
   * Supplies the battery level sent with device-agent create and update requests. It is read only
   * when _bPostDeviceInfo is true; otherwise -1 is sent.
   */
  protected BatteryExManager.BatteryExShareObject _batteryShareObject = null;
  /**
   * Loaded from storage in onCreate and replaced by a fresh load in resetState, createDeviceAgent
   * and auto-login state 22. It carries the authentication state, the etag sent with user
   * requests, the device key and the syncStatus read at first-use end.
   */
  protected UserDirectoryInfos _userDirectoryInfos = null;
  protected Context _context;
  protected CredentialsShareObject _credentialsShareObject = null;
  protected RequestManager$RequestManagerShareObject _requestManagerShareObject = null;
  protected PushNotificationManager$PushNotificationManagerShareObject _pushNotificationManagerShareObject = null;
  /**
   * The _input fields hold the values for the flow in progress. Login takes them from the
   * credentials store. Set authentication and create account take them from the command intent.
   * resetState clears them all.
   */
  protected String _inputEmail = null;
  protected String _inputFirstName = null;
  protected String _inputLastName = null;
  protected String _inputLogin = null;
  protected String _inputPsw = null;
  protected String _inputMsisdn = null;
  protected String _inputAuthToken = null;
  /**
   * Set from the devicetype extra when state 12 runs. It is sent as the device type in both the
   * plain and the SMS-validated device-agent update.
   */
  protected String _newDeviceType = null;
  protected String _pushToken = null;
  /**
   * Extra request headers taken from the set-authentication intent and passed to the request
   * manager. resetState sets them back to null on the request manager as well.
   */
  protected Map<String, String> _headers = null;
  /**
   * Sent with the SMS code in validateSmsCode. resetState clears it.
   */
  protected String _token;
  /**
   * Kept as a string and turned into a Boolean with Boolean.valueOf at first-use end. Only "true",
   * in any letter case, reports data on the server; null or any other text reports false.
   */
  protected String _dataOnServer;
  protected String _urlUser = null;
  protected String _urlSummary = null;
  protected String _urlAccount = null;
  protected String _urlDeviceAgent = null;
  protected String _urlDmService = null;
  protected String _urlRhmService;
  /**
   * Base URL for the deployment, first-use and full-data-URI requests. A stored preference wins
   * over the ServiceUrl parameter at start-up. A url extra in set-authentication or create-account
   * intents replaces it and is stored.
   */
  protected String _serviceUrl;
  protected String _urlProfileUri = null;
  /**
   * Set by refreshDeviceList from the first agent whose currentCode is 1 (current) and the first
   * whose currentCode is 0 (previous). Both are cleared on every refresh and by resetState.
   */
  protected String _currentIconUrl = null;
  protected String _previousIconUrl = null;
  protected String _urlCommand = null;
  protected String _urlLocation = null;
  protected String _urlSMS = null;
  protected String _urlMMS = null;
  protected String _urlCallLog = null;
  protected String _urlFiler = null;
  protected String _fullUrlSMS = null;
  protected String _fullUrlMMS = null;
  protected String _fullUrlCallLog = null;
  /**
   * Auto-login state 21 tests this. When it is empty, a deployment request is made first; when it
   * is known, the flow goes straight to fetching the user.
   */
  protected String _syncUrl = null;
  protected String _fullUrlAlbumRoot = null;
  protected String _urlAddressBook = null;
  protected String _fullUrlAddressBookContacts = null;
  protected String _fullUrlAddressBookAggContacts = null;
  protected String _fullUrlAddressBookCombinedList = null;
  protected String _fullUrlAddressBookGroups = null;
  /**
   * Server-side id taken from the device agent's physical device URI and stored under
   * prefdeviceid. It is different from _currentdeviceId, which is the local id cached from
   * DeviceTools by getDeviceId.
   */
  protected String _deviceId = null;
  protected String _currentdeviceId = null;
  /**
   * The package name. It is paired with getDeviceId() to find this device's own agent in the local
   * device-agent data.
   */
  protected String _appId = null;
  protected boolean _credentialsValidated = false;
  /**
   * Defaults to true. When true, the timeout thread is never started, text-message push
   * notifications are never listened to or accepted, and create account ends without waiting for
   * an SMS code. The UseStandardPort parameter can change it.
   */
  protected boolean _useStandardPort = true;
  /**
   * A template, not a regular expression: "{0}" marks where the code sits in the SMS text.
   * startSmsTimeout builds it as the validation timestamp, "::" and the base from the Text
   * parameter. With timestamp 1234 and base "Code {0}" it becomes "1234::Code {0}".
   */
  protected String _textSmsRegularExpression = null;
  protected String _textSmsRegularExpressionBase = null;
  /**
   * Holds what UserDirectoryTools.getDeviceAgents returned. sendError attaches it to every
   * broadcast when it is not empty. resetState clears it, and refreshDeviceList clears and
   * replaces it.
   */
  protected ArrayList<UserDirectoryDeviceAgent> _deviceList = null;
  protected UserStorage _storage;
  protected SharedPreferencesManager _sharedPreferencesManager = null;
  protected TimeOutThread _timeoutThread = null;
  /**
   * Handed to TimeOutThread as its timeout. The SmsTimeout parameter replaces it through
   * Integer.parseInt, which throws on a value that is not a number.
   */
  protected int _smsTimeout = 120000;
  /**
   * The timestamp built into the SMS template, or -1 when no SMS is awaited. It is stored under
   * smsdatavalidation, so an SMS that arrives after a restart is still matched against it.
   */
  protected long _smsDateValidation = -1L;
  public static final String SMS_CODE_TEMPLATE = "{0}";
  public static final String SEP_DATE = "::";
  /**
   * One listener list per command verb, created in onCreate. addListener ignores verbs without a
   * list, so only the ten verbs put there can have listeners. Results for setpsuhtoken,
   * requestsmscode, retievestorage and retieveremoteaccounts reach nobody.
   */
  protected Hashtable<String, ArrayList<IUserDirectoryListener>> _listeners;
  /**
   * The code extracted from an SMS push. It is kept between onPushNotification and
   * checkSilentSmsAndValidate, because the SMS can arrive before the flow reaches a state that can
   * use it.
   */
  private String _silentSmsCode;
  /**
   * The resultCode given to the ResultReceiver when it answers the updateuserparameters command.
   */
  public static final int RECEIVER_RESULT_CODE_AUTHENTICATION_STATE = 1;
  /**
   * Keys shared by the updateuserparameters reply bundle and the updateUserParameters broadcast.
   * Both carry the authentication state, the four credential values and the storage.
   */
  public static final String PARAM_RESULT_RECEIVER = "result_receiver_param";
  public static final String PARAM_AUTHENTICATION_STATE = "authentication_state_param";
  public static final String PARAM_AUTHENTICATION_LOGIN = "authentication_state_login";
  public static final String PARAM_AUTHENTICATION_PWD = "authentication_state_pwd";
  public static final String PARAM_AUTHENTICATION_MSISDN = "authentication_state_msisdn";
  public static final String PARAM_AUTHENTICATION_TOKEN = "authentication_state_token";
  public static final String PARAM_STORAGE = "storage_param";
  public static final String VERB_EVENT = "verb_event_user_directory";
  public static final String PARAM_VERB_EVENT = "user_directory_verb";
  /**
   * Extras read from command intents by the start states. The url extra is read only by set
   * authentication and create account; the label extra is written by checkDeviceAgentFields.
   */
  public static final String INPUT_PARAM_LOGIN = "service.userdirectory.param.login";
  public static final String INPUT_PARAM_PASSWORD = "service.userdirectory.param.password";
  public static final String INPUT_PARAM_MSISDN = "service.userdirectory.param.msisdn";
  public static final String INPUT_PARAM_AUTH_TOKEN = "service.userdirectory.param.authtoken";
  public static final String INPUT_PARAM_DEVICETYPE = "service.userdirectory.param.devicetype";
  public static final String INPUT_PARAM_FIRSTNAME = "service.userdirectory.param.firstname";
  public static final String INPUT_PARAM_LASTNAME = "service.userdirectory.param.lastname";
  public static final String INPUT_PARAM_EMAIL = "service.userdirectory.param.email";
  public static final String INPUT_PARAM_SMSCODE = "service.userdirectory.param.smscode";
  public static final String INPUT_PARAM_PUSH_TOKEN = "service.userdirectory.param.pushtoken";
  public static final String INPUT_PARAM_STORAGE_TYPE = "service.userdirectory.param.storagetype";
  public static final String INPUT_PARAM_LABEL = "service.userdirectory.param.label";
  public static final String INPUT_PARAM_URL = "service.userdirectory.param.url";
  public static final String INPUT_PARAM_HEADERS = "service.userdirectory.param.headers";
  /**
   * Extras of the send_api_event broadcast built in sendError and sendRemoteAccounts.
   * data_on_server and new_device are filled only by the first-use end.
   */
  public static final String OUTPUT_PARAM_STATE = "userdirectory_state";
  public static final String OUTPUT_PARAM_ERROR_CODE = "userdirectory_error_code";
  public static final String OUTPUT_PARAM_RESPONSE_VALUE = "userdirectory_reponsevalue";
  public static final String OUTPUT_PARAM_DATA_ON_SERVER = "userdirectory_data_on_server";
  public static final String OUTPUT_PARAM_NEW_DEVICE = "userdirectory_new_device";
  public static final String OUTPUT_PARAM_LIST_DEVICE = "userdirectory_list_device";
  public static final String OUTPUT_PARAM_LIST_REMOTE_ACCOUNTS = "userdirectory_list_remoteaccounts";
  public static final String OUTPUT_PARAM_STORAGE = "userdirectory_storage";
  public static boolean LOCAL_DEBUG = (CoreConfig.DEBUG) && (false);
  private static final String TAG = "UserDirectoryManager - ";
  /**
   * Names of entries read from the service parameters in onCreate. Each one is optional, and an
   * empty value keeps the field default.
   */
  public static final String GETSUMMARY = "GetSummary";
  public static final String RHM = "Rhm";
  public static final String URIFORSERVICE = "UriForService";
  public static final String SMS_TIMEOUT = "SmsTimeout";
  public static final String USE_STANDARD_PORT = "UseStandardPort";
  public static final String SERVICE_URL = "ServiceUrl";
  public static final String TEXT = "Text";
  public static final String PUSHNOTIFICATION = "PushNotification";
  public static final String POSTDEVICEINFO = "PostDeviceInfo";
  /**
   * syncStatus in UserDirectoryInfos uses the sync values. createDeviceAgent writes 1, the update
   * path in state 12 writes 0, and first-use end reports a new device only for 1.
   */
  public static final int USER_CLASS_STATUS_UNCHANGED = 0;
  public static final int USER_CLASS_STATUS_UPGRADED = 1;
  public static final int USER_CLASS_STATUS_DOWNGRADED = 2;
  public static final int SYNC_STATUS_TYPE_SAME_DEVICE = 0;
  public static final int SYNC_STATUS_TYPE_OTHER_DEVICE = 1;
  public static final int SYNC_STATUS_TYPE_NO_SYNC = 2;
  public static final int USER_STATUS_TYPE_ACTIVE = 1;
  public static final int USER_STATUS_TYPE_TERMINATED = 3;
  /**
   * The single current state of the state machine. onFlow sets it on entry to each state.
   * finishFlow, sendRemoteAccounts and a notifyState with code 10 set it back to 0.
   */
  protected int _currentFlowState;
  /**
   * These flags choose the optional steps. _bGetSummary adds the summary request and loads storage
   * at start-up. _bRhm adds the RHM data URL request when there is no summary. _bPostDeviceInfo
   * adds battery and network values to device-agent requests.
   */
  protected boolean _bRhm = true;
  protected boolean _bGetSummary = true;
  protected boolean _bUriForService = false;
  protected boolean _bPostDeviceInfo = true;
  /**
   * Created in onCreate with the response receiver. onDestroy closes it and sets it to null;
   * resetState closes it but keeps the reference.
   */
  private UserDirectoryRequestHelper _helper;
  /**
   * Name of the preferences file that holds the server URLs, the device id, the service URL and
   * the SMS validation timestamp.
   */
  public static final String PREFS_FILE_NAME = "userdirectorymanagerprefsfile";
  public static final String PREFS_URL_DEVICEAGENT = "prefurldeviceagent";
  public static final String PREFS_URL_DMSERVICE = "prefurldmservice";
  public static final String PREFS_URL_COMMAND = "prefurlcommand";
  public static final String PREFS_URL_LOCATION = "prefurllocation";
  public static final String PREFS_URL_USER = "prefurluser";
  public static final String PREFS_URL_SUMMARY = "prefurlsummary";
  public static final String PREFS_URL_ACCOUNT = "prefurlaccount";
  public static final String PREFS_DEVICE_ID = "prefdeviceid";
  public static final String PREFS_URL_PROFILE = "prefurlprofile";
  public static final String PREFS_URL_FILER = "prefurlfiler";
  public static final String PREFS_URL_SYNC = "prefurlsync";
  public static final String PREFS_URL_SMS = "prefurlsms";
  public static final String PREFS_URL_MMS = "prefurlmms";
  public static final String PREFS_URL_CALL_LOG = "prefurlcalllog";
  public static final String PREFS_URL_SYNC_HISTORY = "prefurlsynchistory";
  public static final String PREFS_URL_ADDRESSBOOK = "prefurladdressbook";
  public static final String PREFS_FULL_URL_ALBUM_ROOT = "preffullurlalbumroot";
  public static final String PREFS_SMS_DATE_VALIDATION = "smsdatavalidation";
  public static final String PREFS_FULL_URL_SMS = "preffullurlsms";
  public static final String PREFS_FULL_URL_MMS = "preffullurlmms";
  public static final String PREFS_FULL_URL_CALL_LOG = "preffullurlcalllog";
  public static final String PREFS_FULL_URL_ADDRESSBOOK_CONTACTS = "preffullurladdressbookcontacts";
  public static final String PREFS_FULL_URL_ADDRESSBOOK_AGG_CONTACTS = "preffullurladdressbookaggcontacts";
  public static final String PREFS_FULL_URL_ADDRESSBOOK_COMBINED_LIST = "preffullurladdressbookcombinedlist";
  public static final String PREFS_FULL_URL_ADDRESSBOOK_GROUPS = "preffullurladdressbookgroups";
  public static final String PREFS_URL_PROFILE_URI = "prefurlprofileuri";
  public static final String PREFS_URL_FORGOT_PASSWORD = "prefurlforgotpassword";
  public static final String PREFS_URL_CREATE_USER = "prefurlcreateuser";
  /**
   * Written when an intent supplies a url and read in onCreate. resetState does not clear it, so
   * the chosen server survives a logout.
   */
  public static final String PREFS_SERVICE_URL = "prefsericerurl";

  /**
   * Rebuilds the cached device-agent list and picks two icon URLs from it. The old list object is
   * emptied before the field is replaced. The icons start as null, so an empty or null list leaves
   * both unset.
   */
  protected final void refreshDeviceList()
  {
    if (LOCAL_DEBUG)
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - buildDeviceList");
    if (this._deviceList != null)
      this._deviceList.clear();
    this._deviceList = UserDirectoryTools.getDeviceAgents(this._context);
    this._currentIconUrl = null;
    this._previousIconUrl = null;
    if (this._deviceList == null)
      return;
    // An agent can fill at most one of the two slots, and later agents never overwrite a slot once
    // it is set. Codes 0, 1, 1 take previous from the first agent and current from the second, and
    // the loop stops there.
    for (Iterator<UserDirectoryDeviceAgent> i$ = this._deviceList.iterator(); i$.hasNext(); ) { UserDirectoryDeviceAgent deviceAgent = i$.next();
      if ((this._currentIconUrl == null) && (deviceAgent.currentCode == 1))
      {
        this._currentIconUrl = deviceAgent.iconUrl;
        if (LOCAL_DEBUG)
          Log.d(CoreConfig.serviceName, "UserDirectoryManager - buildDeviceList: current icon URL identified = " + this._currentIconUrl);
      }
      else if ((this._previousIconUrl == null) && (deviceAgent.currentCode == 0))
      {
        this._previousIconUrl = deviceAgent.iconUrl;
        if (LOCAL_DEBUG)
          Log.d(CoreConfig.serviceName, "UserDirectoryManager - buildDeviceList: previous icon URL identified = " + this._previousIconUrl);
      }
      if ((this._currentIconUrl != null) && (this._previousIconUrl != null))
        break; }
  }

  /**
   * Setup order matters. Parameters and preferences are read first. Then come the listener lists
   * and the share object. The credentials and request-manager objects are looked up next, because
   * the authentication state comes from them. The helper needs the request manager. The device
   * list and URL preferences are loaded last.
   */
  @Override
  public void onCreate(IServiceManager serviceManager, ServiceParserConfig.TServiceParameters serviceParameters, Map<String, ShareObject> shareObjects)
  {
    super.onCreate(serviceManager, serviceParameters, shareObjects);
    if (LOCAL_DEBUG)
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - onCreate " + this);
    this._context = serviceManager.getContext();
    this._appId = this._context.getPackageName();
    this._currentFlowState = 0;
    this._sharedPreferencesManager = new SharedPreferencesManager(this._context, "userdirectorymanagerprefsfile");
    this._userDirectoryInfos = UserDirectoryInfos.load(this._context);
    // The service URL from preferences wins. The ServiceUrl parameter is only the default used
    // when nothing has been stored yet.
    this._serviceUrl = this._sharedPreferencesManager.getString("prefsericerurl", serviceParameters.get("ServiceUrl"));
    this._smsDateValidation = this._sharedPreferencesManager.getLong("smsdatavalidation", -1L);
    // Boolean.parseBoolean gives true only for "true" in any letter case. Any other non-empty
    // value, such as "yes", turns the flag off, while a missing value keeps the default.
    String useStandardPortStr = serviceParameters.get("UseStandardPort");
    if (!TextUtils.isEmpty(useStandardPortStr))
      this._useStandardPort = Boolean.parseBoolean(useStandardPortStr);
    String bRhmStr = serviceParameters.get("Rhm");
    if (!TextUtils.isEmpty(bRhmStr))
      this._bRhm = Boolean.parseBoolean(bRhmStr);
    String getSummaryStr = serviceParameters.get("GetSummary");
    if (!TextUtils.isEmpty(getSummaryStr))
      this._bGetSummary = Boolean.parseBoolean(getSummaryStr);
    String uriForServiceStr = serviceParameters.get("UriForService");
    if (!TextUtils.isEmpty(uriForServiceStr))
      this._bUriForService = Boolean.parseBoolean(uriForServiceStr);
    String postDeviceInfoStr = serviceParameters.get("PostDeviceInfo");
    if (!TextUtils.isEmpty(postDeviceInfoStr))
      this._bPostDeviceInfo = Boolean.parseBoolean(postDeviceInfoStr);
    String smsTextRegularExpressionBase = serviceParameters.get("Text");
    if (!TextUtils.isEmpty(smsTextRegularExpressionBase))
      this._textSmsRegularExpressionBase = smsTextRegularExpressionBase;
    String smsTimeOutStr = serviceParameters.get("SmsTimeout");
    if (!TextUtils.isEmpty(smsTimeOutStr))
      this._smsTimeout = Integer.parseInt(smsTimeOutStr);
    if (LOCAL_DEBUG)
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - UserDirectoryParameters: _useStandardPort " + this._useStandardPort + " - GetSummary: " + this._bGetSummary + " - Rhm: " + this._bRhm + " - UriForService: " + this._bUriForService);
    this._listeners = new Hashtable<String, ArrayList<IUserDirectoryListener>>();

    if (this._listeners != null) {
      // Only these verbs get a list. Verbs missing here can never have listeners, because
      // addListener needs an existing list.
      this._listeners.put("service.user.command.login", new ArrayList<IUserDirectoryListener>());
      this._listeners.put("service.user.command.finalizeaccount", new ArrayList<IUserDirectoryListener>());
      this._listeners.put("service.user.command.forgotpassword", new ArrayList<IUserDirectoryListener>());
      this._listeners.put("service.user.command.setauthentication", new ArrayList<IUserDirectoryListener>());
      this._listeners.put("service.user.command.createaccount", new ArrayList<IUserDirectoryListener>());
      this._listeners.put("service.user.command.logout", new ArrayList<IUserDirectoryListener>());
      this._listeners.put("service.user.command.setdeviceid", new ArrayList<IUserDirectoryListener>());
      this._listeners.put("service.user.command.profileupdate", new ArrayList<IUserDirectoryListener>());
      this._listeners.put("service.user.command.profilecreate", new ArrayList<IUserDirectoryListener>());
      this._listeners.put("service.user.command.statesetfirstuseend", new ArrayList<IUserDirectoryListener>());
    } else {
      Log.e(CoreConfig.serviceName, "UserDirectoryManager - createListenersList: list of listener is null.");
    }

    // The share object is given this manager twice. getShareObject later returns it, and the flows
    // use it to resolve the current device-agent URL.
    this._userDirectoryShareObject = new UserDirectoryManager$UserDirectoryShareObject(this, "IUserShareObject", this);
    this._credentialsShareObject = ((CredentialsShareObject)shareObjects.get("CredentialsShareObject"));
    this._requestManagerShareObject = ((RequestManager$RequestManagerShareObject)shareObjects.get("RequestShareObject"));

    if (this._credentialsShareObject != null) {
      this._credentialsValidated = this._credentialsShareObject.isValidated();
    }
    // Sets the in-memory authentication state from the credentials store without saving it. Stored
    // credentials that are validated give SUCCESS, stored credentials that are not validated give
    // FAILED, and no credentials give NONE.
    if (this._userDirectoryInfos != null)
    {
      if (this._credentialsShareObject.hasCredentials())
      {
        if (LOCAL_DEBUG) {
          Log.i(CoreConfig.serviceName, "UserDirectoryManager - onCreate - Credentials in database");
        }
        if (this._credentialsValidated)
        {
          if (LOCAL_DEBUG) {
            Log.i(CoreConfig.serviceName, "UserDirectoryManager - onCreate - Existing User");
          }
          this._userDirectoryInfos.authenticationState = UserDirectoryManager.AuthenticationState.SUCCESS;
        }
        else
        {
          if (LOCAL_DEBUG) {
            Log.i(CoreConfig.serviceName, "UserDirectoryManager - onCreate - No Existing User");
          }
          this._userDirectoryInfos.authenticationState = UserDirectoryManager.AuthenticationState.FAILED;
        }
      }
      else
      {
        if (LOCAL_DEBUG) {
          Log.i(CoreConfig.serviceName, "UserDirectoryManager - onCreate - No Credentials");
        }
        this._userDirectoryInfos.authenticationState = UserDirectoryManager.AuthenticationState.NONE;
      }
    }
    if (this._credentialsShareObject != null) {
      this._credentialsShareObject.registerListener(this);
    }
    if (this._phoneStateShareObject != null) {
      this._phoneStateShareObject.registerPhoneState(this);
    }
    // Push notifications are on unless the PushNotification parameter is set to something other
    // than "true". When they are off, the push share object stays null, and every push listener
    // call in the flows is skipped.
    String pushNotification = serviceParameters.get("PushNotification");
    boolean pushNotificationMode = true;
    if (!TextUtils.isEmpty(pushNotification)) {
      pushNotificationMode = Boolean.parseBoolean(pushNotification);
    }
    if (pushNotificationMode) {
      this._pushNotificationManagerShareObject = ((PushNotificationManager$PushNotificationManagerShareObject)shareObjects.get("PushNotificationManagerShareObject"));
    }
    this._phoneStateShareObject = ((PhoneStateManager$PhoneStateShareObject)shareObjects.get("PhoneStateShareObject"));
    this._batteryShareObject = ((BatteryExManager.BatteryExShareObject)shareObjects.get("BatteryExShareObject"));

    // All helper replies go to this receiver, which is bound to the manager. The next flow state
    // after a request is therefore entered from there, not from onFlow.
    UserDirectoryManager$ResponseReceiver responseReceiver = new UserDirectoryManager$ResponseReceiver(this);
    this._helper = new UserDirectoryRequestHelper(this._context, this._requestManagerShareObject, responseReceiver);
    // The device list comes before loadPreferences, and storage is read only when summaries are
    // enabled. Otherwise _storage stays null and broadcasts carry no storage.
    refreshDeviceList();
    loadPreferences();
    if (this._bGetSummary)
      this._storage = UserDirectoryTools.getStorage(this._context);
  }

  /**
   * Unregisters from the credentials and phone-state sources, empties and drops the listener
   * lists, and interrupts any pending SMS timeout thread. It then closes the helper and sets every
   * reference to null. The manager cannot be used again after this.
   */
  @Override
  public void onDestroy()
  {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - onDestroy");
    }
    if (this._credentialsShareObject != null)
    {
      this._credentialsShareObject.unregisterListener(this);
      this._credentialsShareObject = null;
    }
    if (this._phoneStateShareObject != null)
    {
      this._phoneStateShareObject.unregisterPhoneState(this);
      this._phoneStateShareObject = null;
    }

    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - destroying listeners");
    }
    if (this._listeners != null)
    {
      for (ArrayList<IUserDirectoryListener> l : this._listeners.values()) {
        if (l != null)
        {
          for (Iterator<IUserDirectoryListener> it = l.iterator(); it.hasNext(); ) { IUserDirectoryListener listener = it.next();
            if (listener != null)
            {
              if (LOCAL_DEBUG)
                Log.d(CoreConfig.serviceName, "UserDirectoryManager - destroyListenersList: removing listener=" + listener);
              it.remove();
            } }
        }
      }
      this._listeners.clear();
      this._listeners = null;
    }

    // Interrupts a pending SMS timeout thread. Unlike stopSmsTimeout, this does not depend on
    // _useStandardPort.
    if (this._timeoutThread != null) {
      this._timeoutThread.interrupt();
    }
    if (this._helper != null) {
      this._helper.close();
      this._helper = null;
    }

    this._userDirectoryShareObject = null;
    this._userDirectoryInfos = null;
    this._credentialsShareObject = null;
    this._pushNotificationManagerShareObject = null;
    this._deviceList = null;
    this._storage = null;
    this._sharedPreferencesManager = null;
    this._context = null;
    this._batteryShareObject = null;
    this._phoneStateShareObject = null;
  }

  /**
   * Every command goes through here, so a timeout left over from an earlier SMS wait is stopped
   * before a new flow starts. Otherwise that timer could later end the new flow with code 35.
   */
  private void startFlow(int commandId, Intent args)
  {
    stopSmsTimeout();
    onFlow(commandId, args);
  }

  /**
   * Each case records its own number in _currentFlowState, then either calls onFlow again for the
   * next state or issues one helper request and returns. The chain goes on from the response
   * receiver. Unknown ids do nothing.
   */
  protected final void onFlow(int commandId, Intent args)
  {
    switch (commandId)
    {
    case 1:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_LOGIN_START");
      }
      // A running flow blocks a new login. notifyState is called with code 10, which also sets the
      // state back to 0.
      if (this._currentFlowState != 0)
      {
        Log.w(CoreConfig.serviceName, "UserDirectoryManager - onFlow - can not start login flow because a flow is already in progress.");
        notifyState(1, 10, null, null);
      } else {
        this._currentFlowState = 1;
        if (this._credentialsShareObject != null) {
          this._inputLogin = this._credentialsShareObject.getLogin();
          this._inputPsw = this._credentialsShareObject.getPassword();
          this._inputMsisdn = this._credentialsShareObject.getMsisdn();
          this._inputAuthToken = this._credentialsShareObject.getAuthToken();
        }
        // Login needs either an auth token, or both a login and a password. For example, an empty
        // token with login "a" and an empty password fails with code 12 before any request is
        // made.
        if ((TextUtils.isEmpty(this._inputAuthToken)) && ((TextUtils.isEmpty(this._inputLogin)) || (TextUtils.isEmpty(this._inputPsw))))
        {
          Log.e(CoreConfig.serviceName, "UserDirectoryManager - onFlow - missing credentials for login flow.");
          sendResult(this._currentFlowState, 12, null);
        } else {
          onFlow(2, null);
        } }
      break;
    // Reads the credentials store again. The run ends with 401 when it has neither a token nor a
    // login-and-password pair. Any non-empty stored value that differs from the current input
    // replaces it before the first-use check.
    case 2:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_LOGIN_CHECK_CREDENTIALS");
      }
      String loginFromCredentials = null;
      String passwordFromCredentials = null;
      String msisdnFromCredentials = null;
      String authTokenFromCredentials = null;
      this._currentFlowState = 2;
      if (this._credentialsShareObject != null) {
        loginFromCredentials = this._credentialsShareObject.getLogin();
        passwordFromCredentials = this._credentialsShareObject.getPassword();
        msisdnFromCredentials = this._credentialsShareObject.getMsisdn();
        authTokenFromCredentials = this._credentialsShareObject.getAuthToken();
      }
      if ((TextUtils.isEmpty(authTokenFromCredentials)) && ((TextUtils.isEmpty(loginFromCredentials)) || (TextUtils.isEmpty(passwordFromCredentials)))) {
        sendResult(this._currentFlowState, 401, null);
      } else {
        if ((!TextUtils.isEmpty(loginFromCredentials)) && (!loginFromCredentials.equalsIgnoreCase(this._inputLogin))) {
          this._inputLogin = loginFromCredentials;
        }
        if ((!TextUtils.isEmpty(passwordFromCredentials)) && (!passwordFromCredentials.equalsIgnoreCase(this._inputPsw))) {
          this._inputPsw = passwordFromCredentials;
        }
        if ((!TextUtils.isEmpty(msisdnFromCredentials)) && (!msisdnFromCredentials.equalsIgnoreCase(this._inputMsisdn))) {
          this._inputMsisdn = msisdnFromCredentials;
        }
        if ((!TextUtils.isEmpty(authTokenFromCredentials)) && (!authTokenFromCredentials.equalsIgnoreCase(this._inputAuthToken))) {
          this._inputAuthToken = authTokenFromCredentials;
        }
        onFlow(3, null);
      }
      break;
    // Credentials the store has not validated go to the first-use flow (4). Validated credentials
    // go to auto-login (20), which skips device-key and device-agent creation.
    case 3:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_LOGIN_CHECK_FIRSTUSE");
      }
      this._currentFlowState = 3;
      if ((this._credentialsShareObject == null) || (!this._credentialsShareObject.isValidated()))
      {
        onFlow(4, null);
      }
      else
      {
        onFlow(20, null);
      }
      break;
    // Forced validation and the msisdn check are both on only when an msisdn was given. In that
    // case createDeviceAgent also starts the SMS timeout before sending the request.
    case 10:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FIRSTUSE_CREATE_DEVICE_AGENT");
      }
      this._currentFlowState = 10;
      createDeviceAgent(!TextUtils.isEmpty(this._inputMsisdn), !TextUtils.isEmpty(this._inputMsisdn), this._urlDeviceAgent, null);
      break;
    // Updates the existing device agent. args are needed for the new device type, which
    // checkDeviceAgentFields supplies. syncStatus 0 marks this device as already known, so
    // first-use end reports it as not new.
    case 12:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FIRSTUSE_UPDATE_DEVICE_AGENT");
      }
      this._currentFlowState = 12;
      if (args != null)
      {
        this._newDeviceType = args.getStringExtra("service.userdirectory.param.devicetype");
        if (this._userDirectoryInfos != null)
          this._userDirectoryInfos.syncStatus = 0;
        else if (CoreConfig.DEBUG) {
          Log.w(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived - account is null");
        }
        // The timeout is started before the update request. startSmsTimeout rebuilds
        // _textSmsRegularExpression with a fresh timestamp, and that template is sent with the
        // request.
        if (!TextUtils.isEmpty(this._inputMsisdn)) {
          startSmsTimeout();
        }
        // When _bPostDeviceInfo is false, -1, null, -1 and false are sent in place of the battery,
        // network, signal and roaming values.
        this._helper.updateDeviceAgent(this._userDirectoryShareObject.getUrlForService(IUserShareObject.TypeService.DEVICE_CURRENT_DEVICE_AGENT_URL), this._newDeviceType, this._inputMsisdn, this._pushToken, !TextUtils.isEmpty(this._inputMsisdn), this._useStandardPort, this._textSmsRegularExpression, null, this._bPostDeviceInfo ? (int)this._batteryShareObject.requestBatteryLevel() : -1, this._bPostDeviceInfo ? this._phoneStateShareObject.getNetWorkType() : null, this._bPostDeviceInfo ? this._phoneStateShareObject.getGsmSignalStrength() : -1, this._bPostDeviceInfo ? this._phoneStateShareObject.getRoaming() : false, System.currentTimeMillis());
      }
      else {
        Log.e(CoreConfig.serviceName, "UserDirectoryManager - onFlow - missing token for forgot password flow.");
        sendResult(this._currentFlowState, 12, null);
      }
      break;
    // A text-message listener is registered only for the non-standard port, where the SMS code
    // arrives as a push message. First-use end or logout removes it again.
    case 4:
      if ((this._pushNotificationManagerShareObject != null) && (!this._useStandardPort)) {
        this._pushNotificationManagerShareObject.addListener(PushNotificationManager.PushNotificationCommand.MESSAGE_TEXT, this);
      }
      if (CoreConfig.DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FIRSTUSE_START: REQUEST for Firstuse");
      }
      this._currentFlowState = 4;
      this._helper.requestFirstUse(this._serviceUrl, this._inputLogin, this._inputPsw, this._inputMsisdn, this._inputAuthToken);
      break;
    case 7:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FIRSTUSE_GET_DEVICE_KEY");
      }
      this._currentFlowState = 7;
      requestDmService();
      break;
    case 8:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FIRSTUSE_GET_DEVICES_AGENTS");
      }
      this._currentFlowState = 8;
      requestDeviceAgent();
      break;
    case 9:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FIRSTUSE_CHECK_DEVICE_AGENT");
      }
      this._currentFlowState = 9;
      checkDeviceAgent();
      break;
    case 5:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FIRSTUSE_GET_DEPLOYMENT");
      }
      this._currentFlowState = 5;
      this._helper.requestDeployment(this._serviceUrl);
      break;
    // When a sync URL is already stored, the deployment request is skipped and the flow goes
    // straight to state 22.
    case 21:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_AUTOLOGIN_GET_DEPLOYMENT");
      }
      this._currentFlowState = 21;
      if (TextUtils.isEmpty(this._syncUrl))
        this._helper.requestDeployment(this._serviceUrl);
      else {
        onFlow(22, null);
      }
      break;
    case 15:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FIRSTUSE_GET_RHM_DATAS_URL");
      }
      this._currentFlowState = 15;
      this._helper.requestRhmDatasUrl(this._urlRhmService);
      break;
    case 14:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FIRSTUSE_GET_SUMMARY");
      }
      this._currentFlowState = 14;
      this._helper.requestSummary(this._urlSummary);
      break;
    case 16:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FIRSTUSE_GET_PROFILE");
      }
      this._currentFlowState = 16;
      this._helper.requestProfile(this._urlProfileUri);
      break;
    case 18:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FIRSTUSE_GET_FULL_DATA_URIS");
      }
      this._currentFlowState = 18;
      requestDataUris();
      break;
    // Ends first use and reports whether data is on the server, and whether this is a new device
    // (syncStatus 1). finishFlow resets the state first, then statesetfirstuseend listeners are
    // told. Push handling then switches from SMS text messages to the token, and requestInit
    // starts that.
    case 17:
      this._currentFlowState = 17;
      boolean newDevice = this._userDirectoryInfos.syncStatus == 1;
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FIRSTUSE_END - newDevice = " + newDevice);
      }
      finishFlow(this._currentFlowState, 0, null, Boolean.valueOf(this._dataOnServer), Boolean.valueOf(newDevice));

      onResult("service.user.command.statesetfirstuseend", 0, null);
      if (this._pushNotificationManagerShareObject != null)
      {
        this._pushNotificationManagerShareObject.addListener(PushNotificationManager.PushNotificationCommand.SET_GCM_TOKEN, this);
        this._pushNotificationManagerShareObject.removeListener(PushNotificationManager.PushNotificationCommand.MESSAGE_TEXT, this);
        this._pushNotificationManagerShareObject.requestInit();
      }
      break;
    case 6:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FIRSTUSE_GET_USER_INFO");
      }
      this._currentFlowState = 6;
      sendCredentialsRequest(this._urlUser, this._userDirectoryInfos.etag);
      break;
    // This case does not change _currentFlowState, so it stays 3 until case 21 sets it.
    case 20:
      if (CoreConfig.DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_AUTOLOGIN_START");
      }
      if ((this._pushNotificationManagerShareObject != null) && (!this._useStandardPort)) {
        this._pushNotificationManagerShareObject.addListener(PushNotificationManager.PushNotificationCommand.MESSAGE_TEXT, this);
      }
      onFlow(21, null);
      break;
    // When the user URL is empty, the stored account data and URL preferences are loaded again.
    // The user request then carries no credentials, only the URL and the stored etag.
    case 22:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_AUTOLOGIN_GET_USER");
      }
      this._currentFlowState = 22;
      if (TextUtils.isEmpty(this._urlUser)) {
        this._userDirectoryInfos = UserDirectoryInfos.load(this._context);
        loadPreferences();
      }
      this._helper.requestUser(null, null, null, null, this._urlUser, this._userDirectoryInfos.etag);
      break;
    case 23:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_AUTOLOGIN_GET_DEVICES_AGENTS");
      }
      this._currentFlowState = 23;
      requestDeviceAgent();
      break;
    case 24:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_AUTOLOGIN_CHECK_DEVICE_AGENT");
      }
      this._currentFlowState = 24;
      checkDeviceAgent();
      break;
    case 25:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_AUTOLOGIN_GET_SUMMARY");
      }
      this._currentFlowState = 25;
      this._helper.requestSummary(this._urlSummary);
      break;
    // Ends auto-login with code 0 and switches push handling to the token, in the same way as
    // first-use end.
    case 26:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_AUTOLOGIN_END");
      }
      this._currentFlowState = 26;
      sendResult(this._currentFlowState, 0, null);
      if (this._pushNotificationManagerShareObject != null)
      {
        this._pushNotificationManagerShareObject.addListener(PushNotificationManager.PushNotificationCommand.SET_GCM_TOKEN, this);
        this._pushNotificationManagerShareObject.removeListener(PushNotificationManager.PushNotificationCommand.MESSAGE_TEXT, this);
        this._pushNotificationManagerShareObject.requestInit();
      }
      break;
    // Finalize account takes the SMS code from the intent and sends it for validation with _token.
    // An empty code ends the flow with code 12 through validateSmsCode.
    case 30:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FINALIZE_ACCOUNT_START");
      }
      if (this._currentFlowState != 0)
      {
        Log.w(CoreConfig.serviceName, "UserDirectoryManager - onFlow - can not start finalize account flow because a flow is already in progress.");
        notifyState(30, 10, null, null);
      }
      else {
        this._currentFlowState = 30;
        String smsCode = args.getStringExtra("service.userdirectory.param.smscode");
        validateSmsCode(smsCode);
      }
      break;
    case 31:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FINALIZE_ACCOUNT_LOGIN");
      }
      this._currentFlowState = 31;
      this._helper.requestUser(null, null, null, null, this._urlUser, this._userDirectoryInfos.etag);
      break;
    case 32:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FINALIZE_ACCOUNT_GET_DEVICE_KEY");
      }
      this._currentFlowState = 32;
      requestDmService();
      break;
    // Creates the device agent without forced validation, so no timeout starts. The msisdn is
    // still checked: the input msisdn is used first, and the stored one when the input is empty.
    case 33:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FINALIZE_ACCOUNT_CREATE_DEVICE_AGENT");
      }
      this._currentFlowState = 33;
      createDeviceAgent(false, true, this._urlDeviceAgent, null);
      break;
    case 34:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FINALIZE_ACCOUNT_GET_RHM_DATAS_URL");
      }
      this._currentFlowState = 34;
      this._helper.requestRhmDatasUrl(this._urlRhmService);
      break;
    // The push switch happens before the result is sent. Then profilecreate listeners receive the
    // profile URI, and statesetfirstuseend listeners are told, so both hear only after the flow
    // has been reset.
    case 35:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FINALIZE_ACCOUNT_END");
      }
      this._currentFlowState = 35;
      if (this._pushNotificationManagerShareObject != null)
      {
        this._pushNotificationManagerShareObject.addListener(PushNotificationManager.PushNotificationCommand.SET_GCM_TOKEN, this);
        this._pushNotificationManagerShareObject.removeListener(PushNotificationManager.PushNotificationCommand.MESSAGE_TEXT, this);
        this._pushNotificationManagerShareObject.requestInit();
      }
      sendResult(this._currentFlowState, 0, null);

      onResult("service.user.command.profilecreate", 0, this._urlProfileUri);

      onResult("service.user.command.statesetfirstuseend", 0, null);
      break;
    case 36:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FINALIZE_ACCOUNT_GET_FULL_DATA_URIS");
      }
      this._currentFlowState = 36;
      requestDataUris();
      break;
    // Forgot password needs an intent for the email. A null intent ends the flow with code 12,
    // while a missing extra just leaves the email null.
    case 40:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FORGOT_PASSWORD_START");
      }
      if (this._currentFlowState != 0)
      {
        Log.w(CoreConfig.serviceName, "UserDirectoryManager - onFlow - can not start forgot password flow because a flow is already in progress.");
        notifyState(40, 10, null, null);
      }
      else {
        this._currentFlowState = 40;
        if (args != null) {
          this._inputEmail = args.getStringExtra("service.userdirectory.param.email");
          onFlow(41, null);
        }
        else {
          Log.e(CoreConfig.serviceName, "UserDirectoryManager - onFlow - missing email for forgot password flow.");
          sendResult(this._currentFlowState, 12, null);
        } } break;
    case 41:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FORGOT_PASSWORD_GET_DEPLOYMENT");
      }
      this._currentFlowState = 41;
      this._helper.requestDeployment(this._serviceUrl);
      break;
    case 42:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FORGOT_PASSWORD_REQUEST");
      }
      this._currentFlowState = 42;
      this._helper.requestForgotPassword(this._inputEmail);
      break;
    case 43:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_FORGOT_PASSWORD_END");
      }
      this._currentFlowState = 43;
      sendResult(this._currentFlowState, 0, null);
      break;
    // Stores the login, password, msisdn and token from the intent in the credentials store. With
    // no token, the store is marked unvalidated, so the next login runs first use. It always ends
    // with code 0 when an intent was given, even if the store is missing.
    case 66:
      if (CoreConfig.DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_SET_AUTHENTICATION_START");
      }
      if (this._currentFlowState != 0)
      {
        Log.w(CoreConfig.serviceName, "UserDirectoryManager - onFlow - can not start set authentication flow because a flow is already in progress.");
        notifyState(66, 10, null, null);
      }
      else {
        this._currentFlowState = 66;
        if (args != null) {
          if (this._credentialsShareObject != null)
          {
            this._inputLogin = args.getStringExtra("service.userdirectory.param.login");
            this._inputPsw = args.getStringExtra("service.userdirectory.param.password");
            this._inputMsisdn = args.getStringExtra("service.userdirectory.param.msisdn");
            this._inputAuthToken = args.getStringExtra("service.userdirectory.param.authtoken");
            this._pushToken = args.getStringExtra("service.userdirectory.param.pushtoken");
            // An unchecked cast of the serializable headers extra. A missing extra gives null,
            // which is then passed on to the request manager.
            this._headers = ((Map<String, String>)args.getSerializableExtra("service.userdirectory.param.headers"));

            if (!TextUtils.isEmpty(args.getStringExtra("service.userdirectory.param.url"))) {
              this._serviceUrl = args.getStringExtra("service.userdirectory.param.url");
              this._sharedPreferencesManager.putString("prefsericerurl", this._serviceUrl);
              this._sharedPreferencesManager.commit();
            }

            this._credentialsShareObject.setCredentials(this._inputLogin, this._inputPsw, this._inputMsisdn, this._inputAuthToken);
            if (CoreConfig.DEBUG) {
              Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_SET_AUTHENTICATION_START _inputLogin " + this._inputLogin);
            }

            if (TextUtils.isEmpty(this._credentialsShareObject.getAuthToken())) {
              if (CoreConfig.DEBUG) {
                Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_SET_AUTHENTICATION_START _inputAuthToken -> setValidate(false)");
              }
              this._credentialsShareObject.setValidated(false);
            }
            if (this._requestManagerShareObject != null) {
              this._requestManagerShareObject.setHeaders(this._headers);
            }
          }
          else {
            Log.e(CoreConfig.serviceName, "UserDirectoryManager - onFlow - missing _credentialsShareObject for set authentication flow.");
          }

          sendResult(this._currentFlowState, 0, null);
        }
        else {
          Log.e(CoreConfig.serviceName, "UserDirectoryManager - onFlow - missing credentials for set authentication flow.");
          sendResult(this._currentFlowState, 12, null);
        } } break;
    // Sends the push token from the intent to the current device-agent URL. The flow stays in
    // state 54 until the reply arrives.
    case 54:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_SET_PUSH_TOKEN");
      }
      if (this._currentFlowState != 0)
      {
        Log.w(CoreConfig.serviceName, "UserDirectoryManager - onFlow - can not start set gcm token flow because a flow is already in progress.");
        notifyState(54, 10, null, null);
      }
      else {
        this._currentFlowState = 54;
        if (args != null) {
          this._pushToken = args.getStringExtra("service.userdirectory.param.pushtoken");
          this._helper.setPushToken(this._userDirectoryShareObject.getUrlForService(IUserShareObject.TypeService.DEVICE_CURRENT_DEVICE_AGENT_URL), this._pushToken);
        }
        else {
          Log.e(CoreConfig.serviceName, "UserDirectoryManager - onFlow - missing token for forgot password flow.");
          sendResult(this._currentFlowState, 12, null);
        } } break;
    // The text-message listener is added before the running-flow check. The createaccount
    // listeners are told with code 0 as soon as the deployment request is issued, before
    // provisioning has run.
    case 77:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_CREATE_ACCOUNT_START");
      }
      if ((this._pushNotificationManagerShareObject != null) && (!this._useStandardPort)) {
        this._pushNotificationManagerShareObject.addListener(PushNotificationManager.PushNotificationCommand.MESSAGE_TEXT, this);
      }
      if (this._currentFlowState != 0)
      {
        Log.w(CoreConfig.serviceName, "UserDirectoryManager - onFlow - can not start create account flow because a flow is already in progress.");
        notifyState(77, 10, null, null);
      }
      else {
        this._currentFlowState = 77;
        if (args != null)
        {
          this._inputEmail = args.getStringExtra("service.userdirectory.param.email");
          this._inputFirstName = args.getStringExtra("service.userdirectory.param.firstname");
          this._inputLastName = args.getStringExtra("service.userdirectory.param.lastname");
          this._inputLogin = args.getStringExtra("service.userdirectory.param.login");
          this._inputPsw = args.getStringExtra("service.userdirectory.param.password");
          this._inputMsisdn = args.getStringExtra("service.userdirectory.param.msisdn");
          this._pushToken = args.getStringExtra("service.userdirectory.param.pushtoken");

          if (!TextUtils.isEmpty(args.getStringExtra("service.userdirectory.param.url"))) {
            this._serviceUrl = args.getStringExtra("service.userdirectory.param.url");
            this._sharedPreferencesManager.putString("prefsericerurl", this._serviceUrl);
            this._sharedPreferencesManager.commit();
          }

          this._helper.requestDeployment(this._serviceUrl);

          onResult("service.user.command.createaccount", 0, null);
        }
        else {
          Log.e(CoreConfig.serviceName, "UserDirectoryManager - onFlow - missing credentials for firstuse flow.");
          sendResult(this._currentFlowState, 12, null);
        } } break;
    // startSmsTimeout runs first because it builds the SMS template with the new timestamp. The
    // provisioning request then carries that template.
    case 78:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_CREATE_ACCOUNT_USERPROVISIONNING");
      }
      this._currentFlowState = 78;
      startSmsTimeout();
      this._helper.requestUserProvisioning(this._inputLogin, this._inputPsw, this._inputEmail, this._inputFirstName, this._inputLastName, this._inputMsisdn, this._useStandardPort, this._textSmsRegularExpression);
      break;
    // On the standard port, account creation ends here. Otherwise the flow waits for the SMS code:
    // checkSilentSmsAndValidate validates a code that has already arrived, or leaves the state at
    // 79 so the push handler can finish the flow.
    case 79:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_CREATE_ACCOUNT_END");
      }
      this._currentFlowState = 79;
      if (this._useStandardPort) {
        sendResult(this._currentFlowState, 0, null);
      }
      else
        checkSilentSmsAndValidate();
      break;
    // Requests a new SMS code. An intent must be present, but no extra is read from it, so
    // provisioning reuses the inputs left by the last create account.
    case 81:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_REQUEST_SMS_CODE_START");
      }
      if (this._currentFlowState != 0)
      {
        Log.w(CoreConfig.serviceName, "UserDirectoryManager - onFlow - can not start create account flow because a flow is already in progress.");
        notifyState(81, 10, null, null);
      }
      else {
        this._currentFlowState = 81;
        if (args != null) {
          this._helper.requestDeployment(this._serviceUrl);
        }
        else {
          Log.e(CoreConfig.serviceName, "UserDirectoryManager - onFlow - missing credentials for firstuse flow.");
          sendResult(this._currentFlowState, 12, null);
        } } break;
    // No timeout starts here, so the template sent is whatever startSmsTimeout built last.
    case 82:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_REQUEST_SMS_CODE_USERPROVISIONNING");
      }
      this._currentFlowState = 82;
      this._helper.requestUserProvisioning(this._inputLogin, this._inputPsw, this._inputEmail, this._inputFirstName, this._inputLastName, this._inputMsisdn, this._useStandardPort, this._textSmsRegularExpression);
      break;
    case 83:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_REQUEST_SMS_CODE_END");
      }
      this._currentFlowState = 83;
      sendResult(this._currentFlowState, 0, null);
      break;
    // Logout goes ahead even during another flow. When a current device-agent URL exists, the push
    // token is first cleared on the server with an empty string and logout waits for that reply.
    // Otherwise it goes straight to state 95.
    case 94:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_LOGOUT_START");
      }
      if (this._currentFlowState != 0) {
        Log.w(CoreConfig.serviceName, "UserDirectoryManager - onFlow - forcing logout flow because another flow was already in progress.");
      }
      String currentDeviceAgentUrl = this._userDirectoryShareObject.getUrlForService(IUserShareObject.TypeService.DEVICE_CURRENT_DEVICE_AGENT_URL);

      if (!TextUtils.isEmpty(currentDeviceAgentUrl)) {
        this._currentFlowState = 94;
        this._pushToken = null;
        this._helper.setPushToken(currentDeviceAgentUrl, "");
      }
      else
      {
        onFlow(95, args);
      }
      break;
    case 95:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_LOGOUT_END");
      }
      if (this._currentFlowState != 0) {
        Log.w(CoreConfig.serviceName, "UserDirectoryManager - onFlow - forcing logout flow because another flow was already in progress.");
      }
      this._currentFlowState = 95;
      logout();
      break;
    case 96:
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onFlow - state=STATE_RETRIEVE_STORAGE");
      }
      this._currentFlowState = 96;
      this._helper.requestSummary(this._urlSummary);
      break;
    default:
      break;
    }
  }

  /**
   * Does nothing on the standard port. Otherwise it replaces any running timer, stores the current
   * time as the expected SMS date, and builds the template from it. These steps must run before
   * the request that sends the template.
   */
  private void startSmsTimeout() {
    if (!this._useStandardPort)
    {
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - TimeOut thread started");
      }
      if (this._timeoutThread != null) {
        stopSmsTimeout();
      }
      this._timeoutThread = new TimeOutThread(this._smsTimeout, this);
      this._timeoutThread.start();
      this._smsDateValidation = System.currentTimeMillis();
      this._sharedPreferencesManager.putLong("smsdatavalidation", this._smsDateValidation);
      this._sharedPreferencesManager.commit();

      this._textSmsRegularExpression = this._smsDateValidation + "::" + this._textSmsRegularExpressionBase;
    }
  }

  /**
   * Stops the timer only. _smsDateValidation is kept, so an SMS with the matching date is still
   * accepted after the timer is stopped.
   */
  private void stopSmsTimeout() {
    if (!this._useStandardPort)
    {
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - TimeOut thread stopped");
      }
      if (this._timeoutThread != null) {
        this._timeoutThread.interrupt();
      }
      this._timeoutThread = null;
    }
  }

  private void validateSmsCode(String a_SmsCode)
  {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - validateSmsCode - a_SmsCode=" + a_SmsCode);
    }
    if (!TextUtils.isEmpty(a_SmsCode))
    {
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - validateSmsCode - state=STATE_FINALIZE_ACCOUNT_START: smscode=" + a_SmsCode + " token=" + this._token);
      }

      this._helper.validateSmsCode(a_SmsCode, this._token, this._phoneStateShareObject.getLocaleMcc(), this._phoneStateShareObject.getTimeZone());
    }
    else {
      Log.e(CoreConfig.serviceName, "UserDirectoryManager - validateSmsCode - missing sms code for finalize account flow.");
      sendResult(this._currentFlowState, 12, null);
    }
  }

  /**
   * Clears local state first, then the push text listener, the stored credentials, the
   * authenticator cookie and the storage. It sends the result while the state is still the logout
   * state, so logout listeners are told.
   */
  private void logout()
  {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - logout: resetting the UserManager");
    }
    resetState();
    if (this._timeoutThread != null) {
      this._timeoutThread.interrupt();
    }
    if (this._pushNotificationManagerShareObject != null) {
      this._pushNotificationManagerShareObject.removeListener(PushNotificationManager.PushNotificationCommand.MESSAGE_TEXT, this);
    }
    if (this._credentialsShareObject != null) {
      this._credentialsShareObject.clearCredentials();
    }
    if (this._requestManagerShareObject != null) {
      this._requestManagerShareObject.resetAuthenticatorCookie();
    }
    this._storage = UserDirectoryTools.cleanStorage(this._context);
    sendResult(this._currentFlowState, 0, null);
    this._currentFlowState = 0;
  }

  /**
   * Needs a login or an auth token. When both are empty, it ends the flow with 401 and sends no
   * request; an empty password alone does not stop it.
   */
  private void sendCredentialsRequest(String a_Acl, String a_Token) {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - sendCredentialsRequest");
    }

    if ((TextUtils.isEmpty(this._inputLogin)) && (TextUtils.isEmpty(this._inputAuthToken)))
    {
      sendResult(this._currentFlowState, 401, null);
    }
    else this._helper.requestUser(this._inputLogin, this._inputPsw, this._inputMsisdn, this._inputAuthToken, a_Acl, a_Token);
  }

  /**
   * Marks the account as a new device (syncStatus 1) in stored account data before asking the
   * server. The state-17 report of a new device comes from this mark.
   */
  private void createDeviceAgent(boolean a_bForceValidation, boolean a_bCheckMsisdn, String uri, String a_SmsCode)
  {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - createDeviceAgent a_bForceValidation:" + a_bForceValidation);
    }
    if (this._userDirectoryInfos != null)
    {
      this._userDirectoryInfos = UserDirectoryInfos.load(this._context);
      this._userDirectoryInfos.syncStatus = 1;
      this._userDirectoryInfos.save(this._context);
    }
    else if (CoreConfig.DEBUG)
      Log.w(CoreConfig.serviceName, "UserDirectoryManager - createDeviceAgent - account is null");
    String newDeviceKey;
    String msisdn;
    if (this._userDirectoryInfos != null) {
      newDeviceKey = this._userDirectoryInfos.deviceKey;
      // When a_bCheckMsisdn is set and the store exists, the input msisdn is used, or the stored
      // one when the input is empty. Otherwise no msisdn is sent.
      if ((a_bCheckMsisdn) && (this._credentialsShareObject != null)) {
        if (!TextUtils.isEmpty(this._inputMsisdn)) msisdn = this._inputMsisdn;
        else
          msisdn = this._credentialsShareObject.getMsisdn();
      }
      else msisdn = null;
    } else {
      newDeviceKey = null;
      msisdn = null;
    }
    // The timeout starts before the request so that _textSmsRegularExpression already holds the
    // new timestamp when it is passed to the helper.
    if (a_bForceValidation) startSmsTimeout();
    this._helper.createDeviceAgent(uri, newDeviceKey, msisdn, a_bForceValidation, this._useStandardPort, this._textSmsRegularExpression, a_SmsCode, this._bPostDeviceInfo ? (int)this._batteryShareObject.requestBatteryLevel() : -1, this._bPostDeviceInfo ? this._phoneStateShareObject.getNetWorkType() : null, this._bPostDeviceInfo ? this._phoneStateShareObject.getGsmSignalStrength() : -1, this._bPostDeviceInfo ? this._phoneStateShareObject.getRoaming() : false, System.currentTimeMillis());
  }

  private void requestDmService()
  {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - requestDmService");
    }

    this._helper.requestDeviceKey(this._urlDmService);
  }

  private void requestDeviceAgent() {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - requestDeviceAgent");
    }

    this._helper.requestDeviceAgents(this._urlDeviceAgent);
  }

  /**
   * Looks for this device's own agent, using the local device id and the package name. It adopts
   * that agent's server id and continues according to the current state.
   */
  private void checkDeviceAgent()
  {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - checkDeviceAgent");
    }

    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - checkDeviceAgent - deviceId=" + getDeviceId() + " AppId=" + this._appId);
    }

    UserDirectoryDeviceAgent deviceAgent = UserDirectoryTools.getDeviceAgent(this._context, getDeviceId(), this._appId);
    if (deviceAgent != null)
    {
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - checkDeviceAgent - found deviceAgent");
      }
      String newDeviceId = UserDirectoryTools.extractDeviceAgentId(deviceAgent.physicalDeviceUri);
      if (!TextUtils.equals(newDeviceId, this._deviceId)) {
        setDeviceId(newDeviceId);
      }
      // In first use (9), the agent's label and type are compared next. In auto-login (24), the
      // flow goes to the summary or to the end. Other states stop here without a result.
      switch (this._currentFlowState)
      {
      case 9:
        checkDeviceAgentFields(deviceAgent);
        break;
      case 24:
        if (this._bGetSummary)
          onFlow(25, null);
        else {
          onFlow(26, null);
        }
        break;
      }
    }
    else
    {
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - checkDeviceAgent - no deviceAgent found");
      }
      // With no local agent, first use creates one (state 10). Auto-login ends with code 40000013.
      switch (this._currentFlowState)
      {
      case 9:
        onFlow(10, null);
        break;
      case 24:
        sendResult(24, 40000013, null);
      }
    }
  }

  /** The id of the device agent the server gave: kept when it is another than the known one. */
  final void checkDeviceAgentFields(String a_DeviceId)
  {
    if (!TextUtils.equals(a_DeviceId, this._deviceId)) {
      setDeviceId(a_DeviceId);
    }
  }

  /**
   * Compares this device's key with the agent's label, and the stored device key with the agent's
   * device type, ignoring letter case. "Pixel" and "pixel" match. A null on the local side counts
   * as a mismatch. Any mismatch leads to the update state 12; otherwise the flow goes on to the
   * summary, RHM or end.
   */
  private void checkDeviceAgentFields(UserDirectoryDeviceAgent a_DeviceAgent)
  {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - checkDeviceAgentFields");
    }

    String currentLabel = DeviceTools.getDeviceKey();
    if (this._userDirectoryInfos != null) {
      String currentDeviceType = this._userDirectoryInfos.deviceKey;
      boolean compareLabel = (currentLabel != null) && (currentLabel.equalsIgnoreCase(a_DeviceAgent.label));
      boolean compareDeviceType = (currentDeviceType != null) && (currentDeviceType.equalsIgnoreCase(a_DeviceAgent.deviceType));

      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - checkDeviceAgentFields - Comparing Label: current=" + currentLabel + " / in deviceagent=" + a_DeviceAgent.label);
      }

      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - checkDeviceAgentFields - Comparing DeviceType: current=" + currentDeviceType + " / in deviceagent=" + a_DeviceAgent.deviceType);
      }

      if ((!compareLabel) || (!compareDeviceType))
      {
        if (LOCAL_DEBUG) {
          Log.d(CoreConfig.serviceName, "UserDirectoryManager - checkDeviceAgentFields - update deviceagent on server");
        }

        // Only the fields that differ are put in the intent. State 12 reads only the device type
        // from it.
        Intent noSaveBroadcast = new Intent();
        if (!compareLabel)
          noSaveBroadcast.putExtra("service.userdirectory.param.label", currentLabel);
        if (!compareDeviceType) {
          noSaveBroadcast.putExtra("service.userdirectory.param.devicetype", currentDeviceType);
        }
        onFlow(12, noSaveBroadcast);
      } else {
        if (LOCAL_DEBUG) {
          Log.d(CoreConfig.serviceName, "UserDirectoryManager - checkDeviceAgentFields - same DeviceAgent as local persistence.");
        }
        proceedAfterDeviceAgent();
      }
    }
    else {
      Log.e(CoreConfig.serviceName, "UserDirectoryManager - checkDeviceAgentFields - VoxAccount is null");
      sendResult(this._currentFlowState, 10, null);
    }
  }

  /**
   * Asks for the full data URIs built from the service URL and the stored base URLs. Nothing
   * happens once the helper has been released.
   */
  private void requestDataUris()
  {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - requestDataUris");
    }

    if (this._helper != null)
      this._helper.requestFullDataUris(this._serviceUrl, this._urlSMS, this._urlMMS, this._urlCallLog, this._urlFiler, this._urlAddressBook);
  }

  /**
   * Used to refuse a start while another flow runs. Code 10 also sets the current state back to 0.
   */
  protected final void notifyState(int a_State, int a_RetCode, String a_ResponseValue, UserStorage storage)
  {
    if (a_RetCode == 10) {
      this._currentFlowState = 0;
    }
    sendError(a_State, a_RetCode, a_ResponseValue, storage, null, null);
  }

  /**
   * Despite its name, it reports every outcome. The authentication state is updated first, so its
   * broadcast goes out before this one. The result is then broadcast as send_api_event, and the
   * listeners of the state's command are told.
   */
  private void sendError(int a_State, int a_RetCode, String a_ResponseValue, UserStorage a_Storage, Boolean a_DataOnServer, Boolean a_NewDevice)
  {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - sendError state=" + a_State + " retcode=" + a_RetCode);
    }

    updateAuthenticationState(a_State, a_RetCode);

    Intent intent = new Intent();
    intent.putExtra("userdirectory_state", a_State);
    intent.putExtra("userdirectory_error_code", a_RetCode);
    intent.putExtra("userdirectory_reponsevalue", a_ResponseValue);

    intent.putExtra("userdirectory_data_on_server", a_DataOnServer);

    intent.putExtra("userdirectory_new_device", a_NewDevice);

    if (a_Storage != null) {
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - sendError a_Storage != null");
      }
      intent.putExtra("userdirectory_storage", a_Storage);
    }

    // The device list is attached only when it holds at least one agent.
    if ((this._deviceList != null) && (this._deviceList.size() > 0)) {
      intent.putParcelableArrayListExtra("userdirectory_list_device", this._deviceList);
    }
    intent.putExtra("ApiLauncherClass", this._apiLauncherClass);
    intent.putExtra("user_directory_verb", "verb_event_user_directory");

    DeviceServiceApi.sendBroadcast(this._context, "send_api_event", intent);
    onResult(getCommandForState(a_State), a_RetCode, a_ResponseValue);
  }

  protected final void sendResult(int a_State, int a_RetCode, String a_ResponseValue)
  {
    finishFlow(a_State, a_RetCode, a_ResponseValue, null, null);
  }

  /**
   * The state is set back to 0 before broadcasting, so anything reacting to the broadcast or the
   * listener call sees no flow running. The stored _storage always goes with the result.
   */
  private void finishFlow(int a_State, int a_RetCode, String a_ResponseValue, Boolean a_DataOnServer, Boolean a_NewDevice)
  {
    this._currentFlowState = 0;
    sendError(a_State, a_RetCode, a_ResponseValue, this._storage, a_DataOnServer, a_NewDevice);
  }

  /**
   * Adds the launcher class, verb, state 97 and code 0 to an intent already filled by the caller,
   * broadcasts it, then tells retieveremoteaccounts listeners.
   */
  protected final void sendRemoteAccounts(int a_State, int a_RetCode, String a_ResponseValue, Intent intent)
  {
    this._currentFlowState = 0;
    intent.putExtra("ApiLauncherClass", this._apiLauncherClass);
    intent.putExtra("user_directory_verb", "verb_event_user_directory");
    intent.putExtra("userdirectory_state", 97);
    intent.putExtra("userdirectory_error_code", 0);

    DeviceServiceApi.sendBroadcast(this._context, "send_api_event", intent);
    onResult(getCommandForState(97), 0, a_ResponseValue);
  }

  /**
   * Acts only on login and finalize-account states. Code 0 gives SUCCESS and validates the
   * credentials; codes 34, 401 and 403 give FAILED and unvalidate them; any other code changes
   * nothing. For example, state 24 with code 40000013 saves nothing and broadcasts nothing.
   */
  private void updateAuthenticationState(int a_State, int a_RetCode)
  {
    String command = getCommandForState(a_State);
    if (TextUtils.isEmpty(command)) return;

    if (this._userDirectoryInfos == null) {
      return;
    }
    UserDirectoryManager.AuthenticationState before = this._userDirectoryInfos.authenticationState;
    // getCommandForState returns the literal constants, so reference comparison is enough here
    if ((command == "service.user.command.login") || (command == "service.user.command.finalizeaccount"))
    {
      if (a_RetCode == 0)
      {
        this._userDirectoryInfos.authenticationState = UserDirectoryManager.AuthenticationState.SUCCESS;
        if (this._credentialsShareObject != null) {
          this._credentialsShareObject.setValidated(true);
        }
      }
      else if ((a_RetCode == 34) || (a_RetCode == 401) || (a_RetCode == 403))
      {
        this._userDirectoryInfos.authenticationState = UserDirectoryManager.AuthenticationState.FAILED;
        if (this._credentialsShareObject != null) {
          this._credentialsShareObject.setValidated(false);
        }
      }
      // Saves and broadcasts only when the state really changed, so repeated successful logins do
      // not send updateUserParameters again.
      if (before != this._userDirectoryInfos.authenticationState) {
        this._userDirectoryInfos.save(this._context);
        sendUserParameters();
      }
    }
  }

  /**
   * Broadcasts the current authentication state, the four credential values and the storage. Each
   * part is left out when its source is null.
   */
  private void sendUserParameters() {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - sendUserParameters");
    }
    Intent intent = new Intent();
    if (this._userDirectoryInfos != null) {
      intent.putExtra("authentication_state_param", this._userDirectoryInfos.authenticationState);
    }
    if (this._credentialsShareObject != null) {
      intent.putExtra("authentication_state_login", this._credentialsShareObject.getLogin());
      intent.putExtra("authentication_state_pwd", this._credentialsShareObject.getPassword());
      intent.putExtra("authentication_state_msisdn", this._credentialsShareObject.getMsisdn());
      intent.putExtra("authentication_state_token", this._credentialsShareObject.getAuthToken());
    }
    if (this._storage != null) {
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - sendUserParameters a_Storage != null");
      }
      intent.putExtra("storage_param", this._storage);
    }

    DeviceServiceApi.sendBroadcast(this._context, "api.userdirectory.impl.DefaultUserDirectory.updateUserParameters", intent);
  }

  /**
   * Maps a state to the command verb used by listeners and authentication updates. A state with no
   * entry, such as 0 after a timeout with no flow, gives null, and both users of the result then
   * skip it.
   */
  private static String getCommandForState(int a_State)
  {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - getCommand state=" + a_State);
    }
    String cmd = null;
    switch (a_State)
    {
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 12:
    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
    case 20:
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
      cmd = "service.user.command.login";
      break;
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
    case 36:
      cmd = "service.user.command.finalizeaccount";
      break;
    case 40:
    case 41:
    case 42:
    case 43:
      cmd = "service.user.command.forgotpassword";
      break;
    case 66:
      cmd = "service.user.command.setauthentication";
      break;
    case 54:
      cmd = "service.user.command.setpsuhtoken";
      break;
    case 77:
    case 78:
    case 79:
      cmd = "service.user.command.createaccount";
      break;
    case 81:
    case 82:
    case 83:
      cmd = "service.user.command.requestsmscode";
      break;
    case 94:
    case 95:
      cmd = "service.user.command.logout";
      break;
    case 96:
      cmd = "service.user.command.retievestorage";
      break;
    case 97:
      cmd = "service.user.command.retieveremoteaccounts";
      break;
    default:
      break;
    }
    return cmd;
  }

  /**
   * Matches the command extra ignoring letter case and starts the matching flow. Login is started
   * without the intent, because its credentials come from the credentials store.
   */
  @Override
  public void onNewCommand(Intent a_Intent)
  {
    String command = a_Intent.getStringExtra("com.vallevel.service.command");
    if (command.equalsIgnoreCase("service.user.command.login")) {
      if (CoreConfig.DEBUG)
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onNewCommand - user command login received");
      startFlow(1, null);

    }
    else if (command.equalsIgnoreCase("service.user.command.finalizeaccount")) {
      if (CoreConfig.DEBUG)
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onNewCommand - user command finalizeaccount received");
      startFlow(30, a_Intent);

    }
    else if (command.equalsIgnoreCase("service.user.command.forgotpassword")) {
      if (CoreConfig.DEBUG)
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onNewCommand - user command forgotpassword received");
      startFlow(40, a_Intent);

    }
    else if (command.equalsIgnoreCase("service.user.command.setauthentication")) {
      if (CoreConfig.DEBUG)
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onNewCommand - user command setauthentication received");
      startFlow(66, a_Intent);

    }
    else if (command.equalsIgnoreCase("service.user.command.createaccount")) {
      if (CoreConfig.DEBUG)
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onNewCommand - user command createaccount received");
      startFlow(77, a_Intent);

    }
    else if (command.equalsIgnoreCase("service.user.command.requestsmscode")) {
      if (CoreConfig.DEBUG)
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onNewCommand - user command requestsmscode received");
      startFlow(81, a_Intent);

    }
    else if (command.equalsIgnoreCase("service.user.command.logout")) {
      if (CoreConfig.DEBUG)
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onNewCommand - user command logout received");
      startFlow(94, a_Intent);

    }
    else if (command.equalsIgnoreCase("service.user.command.updateuserparameters")) {
      // Answers at once through the caller's ResultReceiver with resultCode 1. It neither touches
      // the flow state nor sends a broadcast, and without a receiver nothing is sent.
      if (CoreConfig.DEBUG)
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onNewCommand - user command updateuserparameters received");
      ResultReceiver receiver = (ResultReceiver)a_Intent.getParcelableExtra("result_receiver_param");

      Bundle bundle = new Bundle();
      if (this._userDirectoryInfos != null) {
        bundle.putSerializable("authentication_state_param", this._userDirectoryInfos.authenticationState);
      }
      if (this._credentialsShareObject != null) {
        bundle.putString("authentication_state_login", this._credentialsShareObject.getLogin());
        bundle.putString("authentication_state_pwd", this._credentialsShareObject.getPassword());
        bundle.putString("authentication_state_msisdn", this._credentialsShareObject.getMsisdn());
        bundle.putString("authentication_state_token", this._credentialsShareObject.getAuthToken());
      }
      if (this._storage != null) {
        if (LOCAL_DEBUG) {
          Log.d(CoreConfig.serviceName, "UserDirectoryManager - updateUserParameters a_storage != null");
        }
        bundle.putParcelable("storage_param", this._storage);
      }
      if (receiver != null)
        receiver.send(1, bundle);
      return;
    }
    else if (command.equalsIgnoreCase("service.user.command.retievestorage")) {
      if (CoreConfig.DEBUG)
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onNewCommand - user command retievestorage received");
      startFlow(96, a_Intent);

    }
    else if (command.equalsIgnoreCase("service.user.command.retieveremoteaccounts")) {
      if (CoreConfig.DEBUG)
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onNewCommand - user command retieveremoteaccounts received");
      this._helper.requestRemoteAccounts(this._urlAccount);
    }
    else if (command.equalsIgnoreCase("service.user.command.setpsuhtoken")) {
      if (CoreConfig.DEBUG)
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onNewCommand - user command setpsuhtoken received");
      startFlow(54, a_Intent);

    }
    else
      Log.e(CoreConfig.serviceName, "UserDirectoryManager - onNewCommand - UNKNOWN COMMAND");
  }

  /**
   * Adds a listener for one verb. Verbs without a list are ignored, and a listener already on the
   * list is not added a second time.
   */
  protected final void addListener(IUserDirectoryListener a_UserDirectoryListener, String a_Verb)
  {
    if (this._listeners != null) {
      ArrayList<IUserDirectoryListener> l = this._listeners.get(a_Verb);
      if (l != null)
      {
        if (l.contains(a_UserDirectoryListener)) {
          if (LOCAL_DEBUG)
            Log.d(CoreConfig.serviceName, "UserDirectoryManager - addListener - listener '" + a_UserDirectoryListener.getClass().getName() + "' already registered on command=" + a_Verb);
        }
        else
        {
          if (LOCAL_DEBUG)
            Log.d(CoreConfig.serviceName, "UserDirectoryManager - addListener - register listener '" + a_UserDirectoryListener.getClass().getName() + "' on command=" + a_Verb);
          l.add(a_UserDirectoryListener);
        }
      }
    }
  }

  protected final void removeListener(IUserDirectoryListener a_UserDirectoryListener, String a_Verb) {
    if (this._listeners != null) {
      ArrayList<IUserDirectoryListener> l = this._listeners.get(a_Verb);
      if (l != null)
      {
        if (l.contains(a_UserDirectoryListener))
        {
          if (LOCAL_DEBUG)
            Log.d(CoreConfig.serviceName, "UserDirectoryManager - removeListener - remove listener '" + a_UserDirectoryListener.getClass().getName() + "' on command=" + a_Verb);
          l.remove(a_UserDirectoryListener);
        }
        else if (LOCAL_DEBUG)
          Log.d(CoreConfig.serviceName, "UserDirectoryManager - removeListener - can not remove listener '" + a_UserDirectoryListener.getClass().getName() + "' because it is not registered on command=" + a_Verb);
      }
    }
  }

  /**
   * Calls every listener registered for the command, in the order they were added and on the
   * calling thread. A null command or missing list does nothing.
   */
  public final void onResult(String command, int a_RetCode, String a_Response) {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResult - command=" + command + " retcode=" + a_RetCode + " response=" + a_Response);
    }

    if ((this._listeners == null) || (command == null)) return;
    ArrayList<IUserDirectoryListener> l = this._listeners.get(command);
    if (l != null)
    {
      for (IUserDirectoryListener listener : l)
      {
        if (LOCAL_DEBUG) {
          Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResult - Send notification to listener " + listener.getClass().getName());
        }

        listener.onUserCommand(command, a_RetCode, a_Response);
      }
    }
  }

  @Override
  public List getDatabaseComponents()
  {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - getDatabaseComponents");
    }

    ArrayList databaseComponents = new ArrayList(1);
    databaseComponents.add(new UserDirectoryProvider());
    return databaseComponents;
  }

  @Override
  public ShareObject getShareObject()
  {
    return this._userDirectoryShareObject;
  }

  @Override
  public boolean backGroundRequired()
  {
    return false;
  }

  /**
   * Overwrites the URL fields and the device id from the preferences file. A key that is absent
   * sets its field to null. The profile URI is not read here.
   */
  protected final void loadPreferences()
  {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - loadPreferences");
    }
    Map allPrefs = this._sharedPreferencesManager.getAll();
    if (allPrefs != null) {
      this._urlUser = ((String)allPrefs.get("prefurluser"));
      this._urlSummary = ((String)allPrefs.get("prefurlsummary"));
      this._urlAccount = ((String)allPrefs.get("prefurlaccount"));
      this._urlDeviceAgent = ((String)allPrefs.get("prefurldeviceagent"));
      this._urlDmService = ((String)allPrefs.get("prefurldmservice"));
      this._urlCommand = ((String)allPrefs.get("prefurlcommand"));
      this._urlLocation = ((String)allPrefs.get("prefurllocation"));
      this._deviceId = ((String)allPrefs.get("prefdeviceid"));
      this._urlSMS = ((String)allPrefs.get("prefurlsms"));
      this._urlMMS = ((String)allPrefs.get("prefurlmms"));
      this._urlCallLog = ((String)allPrefs.get("prefurlcalllog"));
      this._urlFiler = ((String)allPrefs.get("prefurlfiler"));
      this._fullUrlSMS = ((String)allPrefs.get("preffullurlsms"));
      this._fullUrlMMS = ((String)allPrefs.get("preffullurlmms"));
      this._fullUrlCallLog = ((String)allPrefs.get("preffullurlcalllog"));
      this._fullUrlAlbumRoot = ((String)allPrefs.get("preffullurlalbumroot"));
      this._syncUrl = ((String)allPrefs.get("prefurlsync"));
      this._urlAddressBook = ((String)allPrefs.get("prefurladdressbook"));
      this._fullUrlAddressBookContacts = ((String)allPrefs.get("preffullurladdressbookcontacts"));
      this._fullUrlAddressBookAggContacts = ((String)allPrefs.get("preffullurladdressbookaggcontacts"));
      this._fullUrlAddressBookCombinedList = ((String)allPrefs.get("preffullurladdressbookcombinedlist"));
      this._fullUrlAddressBookGroups = ((String)allPrefs.get("preffullurladdressbookgroups"));
    }
  }

  /**
   * Stores the new id at once and tells setdeviceid listeners, passing the id as the response.
   */
  protected final void setDeviceId(String a_DeviceId)
  {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - setDeviceId " + a_DeviceId);
    }

    this._deviceId = a_DeviceId;
    this._sharedPreferencesManager.putString("prefdeviceid", this._deviceId);
    this._sharedPreferencesManager.commit();
    onResult("service.user.command.setdeviceid", 0, this._deviceId);
  }

  /**
   * Ends the current flow with code 35. The timer is started only for SMS waits, so this reports
   * that no SMS code arrived in time.
   */
  @Override
  public final void onTimeOut()
  {
    if (CoreConfig.DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - onTimeOut");
    }
    sendResult(this._currentFlowState, 35, null);
  }

  @Override
  public final void onPushNotification(PushNotificationManager.PushNotificationCommand a_Type, Object a_PushNotificationInfo)
  {
    if (CoreConfig.DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification a_Type " + a_Type);
    }

    // Token branch: this runs once per registration, because the listener is removed at the end
    // even when no local agent was found.
    if ((a_Type == PushNotificationManager.PushNotificationCommand.SET_GCM_TOKEN) && (a_PushNotificationInfo != null))
    {
      UserDirectoryDeviceAgent deviceAgent = UserDirectoryTools.getDeviceAgent(this._context, getDeviceId(), this._appId);
      if (deviceAgent != null)
      {
        if (deviceAgent.addressMsisdnStatus != null)
        {
          // Only when the agent's msisdn status is UNACTIVE or INACTIVE is its msisdn replaced by
          // a non-empty input msisdn. An active agent keeps the msisdn it already has.
          if ((deviceAgent.addressMsisdnStatus.compareToIgnoreCase("UNACTIVE") == 0) || (deviceAgent.addressMsisdnStatus.compareToIgnoreCase("INACTIVE") == 0))
          {
            if (LOCAL_DEBUG) {
              Log.d(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification _addressMsisdnStatus unactive, so compare _addressMsisdn" + deviceAgent.addressMsisdn + " _inputMsisdn " + this._inputMsisdn);
            }

            if (TextUtils.isEmpty(deviceAgent.addressMsisdn))
            {
              if (!TextUtils.isEmpty(this._inputMsisdn)) deviceAgent.addressMsisdn = this._inputMsisdn;
            } else if ((!TextUtils.isEmpty(this._inputMsisdn)) && (deviceAgent.addressMsisdn.compareToIgnoreCase(this._inputMsisdn) != 0)) {
              deviceAgent.addressMsisdn = this._inputMsisdn;
            }

            if (LOCAL_DEBUG) {
              Log.d(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification update deviceAgent.addressMsisdn " + deviceAgent.addressMsisdn);
            }

          }

        }

        // The update sends the new token without forced validation and without an SMS code.
        this._pushToken = ((String)a_PushNotificationInfo);

        this._helper.updateDeviceAgent(this._userDirectoryShareObject.getUrlForService(IUserShareObject.TypeService.DEVICE_CURRENT_DEVICE_AGENT_URL), deviceAgent.deviceType, deviceAgent.addressMsisdn, this._pushToken, false, this._useStandardPort, this._textSmsRegularExpression, null, this._bPostDeviceInfo ? (int)this._batteryShareObject.requestBatteryLevel() : -1, this._bPostDeviceInfo ? this._phoneStateShareObject.getNetWorkType() : null, this._bPostDeviceInfo ? this._phoneStateShareObject.getGsmSignalStrength() : -1, this._bPostDeviceInfo ? this._phoneStateShareObject.getRoaming() : false, System.currentTimeMillis());
      }
      else
      {
        Log.e(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification - no deviceagent in local database.");
      }
      if (this._pushNotificationManagerShareObject != null) {
        this._pushNotificationManagerShareObject.removeListener(PushNotificationManager.PushNotificationCommand.SET_GCM_TOKEN, this);
      }

    }
    else if ((a_Type == PushNotificationManager.PushNotificationCommand.MESSAGE_TEXT) && (a_PushNotificationInfo != null) && (!this._useStandardPort))
    {
      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification MESSAGE a_NotificationParameters " + ((SmsParameters)a_PushNotificationInfo).messageBody + " _useStandardPort " + this._useStandardPort);
      }

      String strCode = null;
      if (!TextUtils.isEmpty(this._textSmsRegularExpression))
      {
        SmsParameters smsParameters = (SmsParameters)a_PushNotificationInfo;

        // The SMS starts with the timestamp and "::". An SMS without "::" skips the date check.
        // For template "1234::Code {0}", the text "1234::Code 98" passes only while
        // _smsDateValidation is 1234.
        String smsText = smsParameters.messageBody;
        int indexDate = smsText.indexOf("::");
        if (indexDate >= 0) {
          String strDate = smsText.substring(0, indexDate);
          if (!TextUtils.isEmpty(strDate)) {
            // some carriers prepend characters to the SMS: keep only the digits of the date
            String strDateDigits;
            if ((!TextUtils.isDigitsOnly(strDate)) && (strDate.length() > 1) && (TextUtils.isDigitsOnly(strDateDigits = strDate.replaceAll("[^0-9]+", ""))))
            {
              Log.w(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification MESSAGE: avoid SMS prefix bug.");
              strDate = strDateDigits;
            }
            long smsDate;
            try {
              smsDate = Long.parseLong(strDate);
            }
            catch (NumberFormatException e) {
              Log.e(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification MESSAGE a_NotificationParameters strDate: " + strDate, e);
              smsDate = -1L;
            }
            if (LOCAL_DEBUG) {
              Log.d(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification date from sms " + smsDate + " to be compare to " + this._smsDateValidation);
            }
            // A rejected SMS returns before the timer is stopped and the listener removed, so the
            // flow keeps waiting for the right message.
            if (smsDate != this._smsDateValidation)
            {
              if (CoreConfig.DEBUG) {
                Log.d(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification a_NotificationParameters - bad date - SMS rejected!");
              }
              return;
            }
          }
          // Sets the expected date back to -1 once it has matched, so a second SMS with the same
          // date no longer matches.
          this._smsDateValidation = -1L;
          this._sharedPreferencesManager.putLong("smsdatavalidation", this._smsDateValidation);
          this._sharedPreferencesManager.commit();
        }

        if (LOCAL_DEBUG) {
          Log.d(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification sms text " + smsText);
        }

        // The code is the text between the template's prefix and suffix around "{0}". With
        // template "1234::Code: {0}." and SMS "1234::Code: 987654.", the prefix gives "987654."
        // and the last "." is cut, leaving "987654".
        int posCode = this._textSmsRegularExpression.indexOf("{0}");

        if (posCode >= 0)
        {
          String strCodePrefix = this._textSmsRegularExpression.substring(0, posCode);
          int posCodePrefix = smsText.indexOf(strCodePrefix);
          String strCodeSuffix;
          if (posCodePrefix >= 0) {
            if (LOCAL_DEBUG) {
              Log.d(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification prefix found, trying to find the suffix");
            }

            int lenCodePrefix = strCodePrefix.length();
            posCodePrefix += lenCodePrefix;
            if (posCodePrefix <= smsText.length()) {
              strCode = smsText.substring(posCodePrefix);
              strCodeSuffix = this._textSmsRegularExpression.substring(posCode + "{0}".length());
              if (strCodeSuffix.length() > 0) {
                int posCodeSuffix = strCode.lastIndexOf(strCodeSuffix);
                if (posCodeSuffix >= 0) {
                  strCode = strCode.substring(0, posCodeSuffix);
                }
                else {
                  Log.w(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification: suffix mismatch, use all text instead.");
                  strCode = smsText;
                }
              }
            }
          } else {
            // When the prefix is not in the SMS, or the suffix is missing, the whole SMS text is
            // used as the code.
            strCode = smsText;
          }
          if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification _textSmsRegularExpression " + this._textSmsRegularExpression + "  strCode " + strCode);
          }
        }
        else
        {
          Log.i(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification _textSmsRegularExpression NOT found");
          strCode = smsText;
        }
      }
      else {
        strCode = ((SmsParameters)a_PushNotificationInfo).messageBody;
      }

      if (LOCAL_DEBUG) {
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification MESSAGE strCode " + strCode);
      }

      // A code was accepted, so the timer and the text listener are dropped before the code is
      // validated against the current state.
      stopSmsTimeout();

      if (this._pushNotificationManagerShareObject != null)
      {
        this._pushNotificationManagerShareObject.removeListener(PushNotificationManager.PushNotificationCommand.MESSAGE_TEXT, this);
      }

      this._silentSmsCode = strCode;
      checkSilentSmsAndValidate();
    }
    else {
      Log.e(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification - invalid parameter");
    }
  }

  /**
   * Decides what to do with a received SMS code from the current state. During provisioning (78),
   * it returns without clearing the code, so state 79 can use it later. Every other state clears
   * the code when it is done.
   */
  private void checkSilentSmsAndValidate()
  {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - checkSilentSmsAndValidate - smscode=" + this._silentSmsCode);
    }
    switch (this._currentFlowState)
    {
    case 78:
      if (CoreConfig.DEBUG)
        Log.d(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification - SMS code has been received during STATE_CREATE_ACCOUNT_USERPROVISIONNING, still waiting for it to perform inband validation...");
      return;
    // At create-account end, a missing code keeps the wait going. A code switches the state to
    // finalize account (30) and is validated in the same way as a manual code.
    case 79:
      if (this._silentSmsCode == null)
      {
        if (CoreConfig.DEBUG)
          Log.d(CoreConfig.serviceName, "UserDirectoryManager - onPushNotification - SMS code has not been received before STATE_CREATE_ACCOUNT_END, still waiting for it to perform inband validation...");
        return;
      }
      this._currentFlowState = 30;
      validateSmsCode(this._silentSmsCode);
      break;
    // In the first-use states, the code goes with a new device-agent create (10) or update (12).
    // The update uses the stored device-agent URL and no template.
    case 10:
      if (!TextUtils.isEmpty(this._silentSmsCode)) {
        if (LOCAL_DEBUG) {
          Log.d(CoreConfig.serviceName, "UserDirectoryManager - checkSilentSmsAndValidate - state=STATE_FINALIZE_ACCOUNT_START: smscode=" + this._silentSmsCode + " token=" + this._token);
        }

        createDeviceAgent(false, true, this._urlDeviceAgent, this._silentSmsCode);
      }
      break;
    case 12:
      if (!TextUtils.isEmpty(this._silentSmsCode)) {
        if (LOCAL_DEBUG) {
          Log.d(CoreConfig.serviceName, "UserDirectoryManager - checkSilentSmsAndValidate - state=STATE_FINALIZE_ACCOUNT_START: smscode=" + this._silentSmsCode + " token=" + this._token);
        }

        this._helper.updateDeviceAgent(this._urlDeviceAgent, this._newDeviceType, this._inputMsisdn, this._pushToken, false, true, null, this._silentSmsCode, this._bPostDeviceInfo ? (int)this._batteryShareObject.requestBatteryLevel() : -1, this._bPostDeviceInfo ? this._phoneStateShareObject.getNetWorkType() : null, this._bPostDeviceInfo ? this._phoneStateShareObject.getGsmSignalStrength() : -1, this._bPostDeviceInfo ? this._phoneStateShareObject.getRoaming() : false, System.currentTimeMillis());
      }
      break;
    default:
      Log.e(CoreConfig.serviceName, "UserDirectoryManager - checkSilentSmsAndValidate flow state incompatible: " + this._currentFlowState);
      break;
    }

    this._silentSmsCode = null;
  }

  /**
   * Fetches the local device id once and caches it. resetState clears the cache, so the next call
   * fetches it again.
   */
  protected final String getDeviceId()
  {
    if (TextUtils.isEmpty(this._currentdeviceId)) {
      this._currentdeviceId = DeviceTools.getDeviceId(this._context);
    }
    return this._currentdeviceId;
  }

  /**
   * Ignored while a flow runs. Otherwise the local state is wiped when a login or token that was
   * known is cleared elsewhere. For example, input login "a" and new login "" reset everything; a
   * changed non-empty login does not.
   */
  @Override
  public final void onCredentialsChanged(String a_Login, String a_Password, String a_Token)
  {
    if (LOCAL_DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - onCredentialsChange a_Login " + a_Login);
    }

    if (this._currentFlowState != 0)
    {
      return;
    }
    if (((!TextUtils.isEmpty(this._inputLogin)) && (TextUtils.isEmpty(a_Login))) || ((!TextUtils.isEmpty(this._inputAuthToken)) && (TextUtils.isEmpty(a_Token))))
    {
      resetState();
    }
  }

  /**
   * Clears stored account data, headers, the inputs and every stored URL and id, both in the
   * fields and in the preferences file, with one commit at the end. The service URL and the SMS
   * validation date are kept.
   */
  private void resetState() {
    if (CoreConfig.DEBUG) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - resetState");
    }
    if (this._userDirectoryInfos != null) {
      UserDirectoryInfos.clearAll(this._context);
    }
    this._userDirectoryInfos = UserDirectoryInfos.load(this._context);
    if (this._helper != null) {
      this._helper.close();
    }
    if (this._requestManagerShareObject != null) {
      this._headers = null;
      this._requestManagerShareObject.setHeaders(this._headers);
    }
    this._token = null;
    this._dataOnServer = null;
    this._newDeviceType = null;
    this._inputEmail = null;
    this._inputFirstName = null;
    this._inputLastName = null;
    this._inputLogin = null;
    this._inputMsisdn = null;
    this._inputPsw = null;
    this._inputAuthToken = null;
    this._currentIconUrl = null;
    this._previousIconUrl = null;
    this._urlProfileUri = null;
    this._sharedPreferencesManager.putString("prefurlprofileuri", null);
    this._urlCommand = null;
    this._sharedPreferencesManager.putString("prefurlcommand", null);
    this._urlLocation = null;
    this._sharedPreferencesManager.putString("prefurllocation", null);
    this._urlSMS = null;
    this._sharedPreferencesManager.putString("prefurlsms", null);
    this._urlMMS = null;
    this._sharedPreferencesManager.putString("prefurlmms", null);
    this._urlCallLog = null;
    this._sharedPreferencesManager.putString("prefurlcalllog", null);
    this._urlFiler = null;
    this._sharedPreferencesManager.putString("prefurlfiler", null);
    this._fullUrlSMS = null;
    this._sharedPreferencesManager.putString("preffullurlsms", null);
    this._fullUrlMMS = null;
    this._sharedPreferencesManager.putString("preffullurlmms", null);
    this._fullUrlCallLog = null;
    this._sharedPreferencesManager.putString("preffullurlcalllog", null);
    this._fullUrlAlbumRoot = null;
    this._sharedPreferencesManager.putString("preffullurlalbumroot", null);
    this._syncUrl = null;
    this._sharedPreferencesManager.putString("prefurlsync", null);
    this._urlUser = null;
    this._sharedPreferencesManager.putString("prefurluser", null);
    this._urlSummary = null;
    this._sharedPreferencesManager.putString("prefurlsummary", null);
    this._urlAccount = null;
    this._sharedPreferencesManager.putString("prefurlaccount", null);
    this._urlDeviceAgent = null;
    this._sharedPreferencesManager.putString("prefurldeviceagent", null);
    this._urlDmService = null;
    this._sharedPreferencesManager.putString("prefurldmservice", null);
    this._deviceId = null;
    this._sharedPreferencesManager.putString("prefdeviceid", null);
    this._currentdeviceId = null;
    this._urlAddressBook = null;
    this._sharedPreferencesManager.putString("prefurladdressbook", null);
    this._fullUrlAddressBookContacts = null;
    this._sharedPreferencesManager.putString("preffullurladdressbookcontacts", null);
    this._fullUrlAddressBookAggContacts = null;
    this._sharedPreferencesManager.putString("preffullurladdressbookaggcontacts", null);
    this._fullUrlAddressBookCombinedList = null;
    this._sharedPreferencesManager.putString("preffullurladdressbookcombinedlist", null);
    this._fullUrlAddressBookGroups = null;
    this._sharedPreferencesManager.putString("preffullurladdressbookgroups", null);
    if (this._deviceList != null) {
      this._deviceList.clear();
    }
    this._sharedPreferencesManager.commit();
  }

  /**
   * An unvalidated change saves FAILED. A validated change leaves the state as it was. Either way,
   * the current parameters are broadcast.
   */
  @Override
  public final void onValidationChanged(boolean a_Validate)
  {
    if ((CoreConfig.DEBUG) && (a_Validate)) {
      Log.d(CoreConfig.serviceName, "UserDirectoryManager - onValidationChanged a_Validate " + a_Validate);
    }

    this._credentialsValidated = a_Validate;
    if (!this._credentialsValidated) {
      if (this._userDirectoryInfos != null) {
        this._userDirectoryInfos.authenticationState = UserDirectoryManager.AuthenticationState.FAILED;
        this._userDirectoryInfos.save(this._context);
      }
    }
    sendUserParameters();
  }

  /**
   * Picks the step after the device-agent check: the summary if enabled, else the RHM data URL if
   * enabled, else the first-use end.
   */
  final void proceedAfterDeviceAgent()
  {
    if (this._bGetSummary)
      onFlow(14, null);
    else if (this._bRhm)
      onFlow(15, null);
    else
      onFlow(17, null);
  }

  /**
   * Media, network, call-state and SIM events need no action in these flows.
   */
  @Override
  public void onMediaStorageStateChanged(boolean a_Mounted) {}

  @Override
  public void onNetworkMobileConnected() {}

  @Override
  public void onPhoneStateChanged(int a_State) {}

  @Override
  public void onSimStateChanged(String a_State) {}

  @Override
  public void onSimSwap(boolean a_Swapped) {}

  /** Where the user's authentication stands; stored by its ordinal. */
  public enum AuthenticationState {
    /**
     * onCreate sets one of these from the credentials store. updateAuthenticationState and
     * onValidationChanged then move between SUCCESS and FAILED; nothing after start-up sets NONE
     * except a fresh load.
     */
    NONE, SUCCESS, FAILED
  }
}

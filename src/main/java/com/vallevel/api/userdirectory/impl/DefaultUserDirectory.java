/*
 * Client side of the user directory API. Each call becomes a command intent sent to the
 * UserDirectoryManager service through DeviceServiceApi.sendCommand, and nothing waits for a
 * reply. Data comes back on three paths: the result receiver that answers onServiceStarted, the
 * broadcast receiver registered after that answer, and onApiEvent, which rebuilds devices and
 * storage and passes a state map to observers. initialize must run before the other calls because
 * it creates the user, the device list and the observer list. release unregisters the broadcast
 * receiver and clears the observers.
 */
package com.vallevel.api.userdirectory.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.api.ApiException;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.impl.BAbstractApiInstance;
import com.vallevel.api.impl.IReceiverEvent;
import com.vallevel.api.userdirectory.AccountParameterKey;
import com.vallevel.api.userdirectory.AuthenticationState;
import com.vallevel.api.userdirectory.Device;
import com.vallevel.api.userdirectory.Storage;
import com.vallevel.api.userdirectory.User;
import com.vallevel.api.userdirectory.UserDirectory;
import com.vallevel.api.userdirectory.UserDirectoryException;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.api.userdirectory.UserStateKey;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.userdirectory.UserDirectoryDeviceAgent;
import com.vallevel.service.userdirectory.UserStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields without private are shared with the two receiver classes in this package, which write
 * authenticationState, user, storage and stateReceived directly.
 */
public class DefaultUserDirectory extends BAbstractApiInstance implements  IReceiverEvent, UserDirectory {
	private static final String TAG = "DefaultUserDirectory - ";
	// Verbose logging is disabled
	protected static final boolean debug = false;

	/**
	 * Created and registered by registerUpdateUserReceiver, then unregistered and set to null by
	 * release.
	 */
	DefaultUserDirectory$UpdateUserReceiver updateUserReceiver;
	// whether the authentication state has been received from the service
	boolean stateReceived = false;
	// whether the receiver is registered
	boolean receiverRegistered = false;
	// Authentication state when initializing
	AuthenticationState authenticationState = AuthenticationState.NONE;
	// Tells if a set authentication is waiting for the service response
	boolean authenticationPending = false;

	/**
	 * Null until a reply or event delivers storage. onApiEvent and both receivers replace it, and
	 * release clears it.
	 */
	Storage storage = null;
	
	//Storage values
	User user;
	/**
	 * The same list object is returned by getDevices. onApiEvent clears and refills it in place,
	 * so callers holding it see each change.
	 */
	private List<Device> devices;
	private UserDirectoryObserverList observers;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, and the
	 * start-up result receiver delivers its reply there.
	 */
	private Handler handler = new Handler();

	/**
	 * Called by the result receiver after a code-1 reply. From then on, every reply leads to
	 * registerUpdateUserReceiver.
	 */
	static boolean markStateReceived(DefaultUserDirectory directory, boolean received)
	{
		directory.stateReceived = true;
		return true;
	}
	
	@Override
	public final void initialize(Context p_context, int p_init) throws ApiException
	{
		if(debug)
		{
			Log.d(CoreConfig.serviceName, TAG + "init");
		}
		// The stored context is used by every later sendCommand and by receiver registration.
		context = p_context;
		
		// Calling initialize again replaces the user, devices and observers with new objects,
		// which drops any observers registered earlier.
		user = new User();
		devices = new ArrayList<Device>();

		observers = new UserDirectoryObserverList();

	}
	
	@Override
	public final ApiInstanceKey getApiInstanceKey() {
		return ApiInstanceKey.USER_DIRECTORY;
	}
	
	@Override
	public void login() throws UserDirectoryException{
		if(CoreConfig.DEBUG)
		{
			Log.d(CoreConfig.serviceName, TAG + "login");
		}
		if(user == null)
		{
			throw new UserDirectoryException(UserDirectoryException.INVALID_AUTHENTICATION);
		}
		// A login needs a user name or a token. With both null or empty, the command is never
		// sent.
		if(TextUtils.isEmpty(user._userName) && TextUtils.isEmpty(user._authToken) )
		{
			throw new UserDirectoryException(UserDirectoryException.INVALID_AUTHENTICATION);
		}
		// No credentials are added to this command. The method returns once the command is handed
		// off.
		Intent intent = new Intent().putExtra(
				"com.vallevel.service.command",
				"service.user.command.login");
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager", intent);
	}

	@Override
	public void createAccount(Map<AccountParameterKey, Object> p_parameters) throws UserDirectoryException {
		if(CoreConfig.DEBUG)
		{
			Log.d(CoreConfig.serviceName, TAG + "createAccount");
		}
		if(p_parameters == null)
		{
			Log.e(CoreConfig.serviceName, TAG + "createAccount invalid parameter");
			// A null map is rejected before any intent is built.
			throw new UserDirectoryException(UserDirectoryException.INVALID_PARAMETER);
		}
		Intent intent = new Intent().putExtra(
				"com.vallevel.service.command",
				"service.user.command.createaccount");

		// Every key is optional, and an absent key adds no extra. Values are cast to String, so a
		// value of another type throws ClassCastException here, before anything is sent.
		if (p_parameters.containsKey(AccountParameterKey.LOGIN))
		{
			intent.putExtra("service.userdirectory.param.login", (String)p_parameters.get(AccountParameterKey.LOGIN));
		}
		if(p_parameters.containsKey(AccountParameterKey.PASSWORD))
		{
			intent.putExtra("service.userdirectory.param.password", (String)p_parameters.get(AccountParameterKey.PASSWORD));
		}
		if(p_parameters.containsKey(AccountParameterKey.EMAIL))
		{
			intent.putExtra("service.userdirectory.param.email", (String)p_parameters.get(AccountParameterKey.EMAIL));
		}
		if(p_parameters.containsKey(AccountParameterKey.FIRSTNAME))
		{
			intent.putExtra("service.userdirectory.param.firstname", (String)p_parameters.get(AccountParameterKey.FIRSTNAME));
		}
		if(p_parameters.containsKey(AccountParameterKey.LASTNAME))
		{
			intent.putExtra("service.userdirectory.param.lastname", (String)p_parameters.get(AccountParameterKey.LASTNAME));
		}
		if(p_parameters.containsKey(AccountParameterKey.MSISDN))
		{
			intent.putExtra("service.userdirectory.param.msisdn", (String)p_parameters.get(AccountParameterKey.MSISDN));
		}
		if(p_parameters.containsKey(AccountParameterKey.AUTH_TOKEN))
		{
			intent.putExtra("service.userdirectory.param.authtoken", (String)p_parameters.get(AccountParameterKey.AUTH_TOKEN));
		}
		if(p_parameters.containsKey(AccountParameterKey.URL))
		{
			intent.putExtra("service.userdirectory.param.url", (String)p_parameters.get(AccountParameterKey.URL));
		}
		if(p_parameters.containsKey(AccountParameterKey.PUSH_TOKEN))
		{
			intent.putExtra("service.userdirectory.param.pushtoken", (String)p_parameters.get(AccountParameterKey.PUSH_TOKEN));
		}
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager", intent);
	}
	
	@Override
	public void finalizeAccount(String p_smsCode) throws UserDirectoryException {
		if(CoreConfig.DEBUG)
		{
			Log.d(CoreConfig.serviceName, TAG + "finalizeAccount");
		}
		// A null or empty code is rejected before any command goes out.
		if(TextUtils.isEmpty(p_smsCode)){
			Log.e(CoreConfig.serviceName, TAG + "finalizeAccount invalid parameter");
			throw new UserDirectoryException(UserDirectoryException.INVALID_PARAMETER);
		}
		Intent intent = new Intent().putExtra(
				"com.vallevel.service.command",
				"service.user.command.finalizeaccount");
		intent.putExtra("service.userdirectory.param.smscode", p_smsCode);
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager", intent);
	}
	
	/**
	 * Retrieve the current user
	 * 
	 * @throws UserDirectoryException 
	 */
	@Override
	public User getUser() throws UserDirectoryException {
		// Returns the live User object, which setAuthentication and both receivers overwrite one
		// field at a time.
		return user;
	}
	@Override
	public void requestSmsCode() throws UserDirectoryException {
		if(CoreConfig.DEBUG)
		{
			Log.d(CoreConfig.serviceName, TAG + "requestSmsCode");
		}
		Intent intent = new Intent().putExtra(
				"com.vallevel.service.command",
				"service.user.command.requestsmscode");
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager", intent);
	}

	@Override
	public void forgotPassword(String p_email) throws UserDirectoryException {
		if(CoreConfig.DEBUG)
		{
			Log.d(CoreConfig.serviceName, TAG + "forgotPassword");
		}
		if(TextUtils.isEmpty(p_email))
		{
			Log.e(CoreConfig.serviceName, TAG + "forgotPassword invalid parameter");
			throw new UserDirectoryException(UserDirectoryException.INVALID_PARAMETER);
		}
		

		Intent intent = new Intent().putExtra(
				"com.vallevel.service.command",
				"service.user.command.forgotpassword");
		intent.putExtra("service.userdirectory.param.email", p_email);
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager", intent);
	}
	
	@Override
	public List<Device> getDevices() {
		if(CoreConfig.DEBUG)
		{
			Log.d(CoreConfig.serviceName, TAG + "getDevices");
		}
		return devices;
	}

	@Override
	public Storage retrieveStorage(boolean p_refresh) throws UserDirectoryException {
		if(CoreConfig.DEBUG)
		{
			Log.d(CoreConfig.serviceName, TAG + "retrieveStorage");
		}
		if(p_refresh)
		{
			Intent intent = new Intent().putExtra(
					"com.vallevel.service.command",
					"service.user.command.retievestorage");
			DeviceServiceApi.sendCommand(context, "UserDirectoryManager", intent);
		}
		// With p_refresh true, the command is only sent. The value returned is still the cached
		// storage, which changes only when onApiEvent or a receiver delivers a new one.
		return storage;
	}

	@Override
	public void registerObserver(UserDirectoryObserver ao_observer)
	throws UserDirectoryException {
		if(debug)
		{
			Log.d(CoreConfig.serviceName, TAG + "registerObserver");
		}
		
		if(ao_observer == null)
		{
			throw new UserDirectoryException(UserDirectoryException.INVALID_PARAMETER);
		}
		this.observers.addObserver(ao_observer);
	}

	@Override
	public void unregisterObserver(UserDirectoryObserver ao_observer)
	throws UserDirectoryException {
		if(debug)
		{
			Log.d(CoreConfig.serviceName, TAG + "unregisterObserver");
		}
		if(ao_observer == null)
		{
			throw new UserDirectoryException(UserDirectoryException.INVALID_PARAMETER);
		}
		// Removing from an empty list is an error. With a non-empty list, an observer that was
		// never added is still passed to removeObserver.
		if (observers.isEmpty()) 
		{
			throw new UserDirectoryException(UserDirectoryException.NO_REGISTERED_OBSERVER);
		} else 
		{
			observers.removeObserver(ao_observer);
		}
	}

	/**
	 * @throws UserDirectoryException 
	 * 
	 */
	@Override
	public void setAuthentication(Map<AccountParameterKey, Object> p_parameters) throws UserDirectoryException {
		if(debug)
		{
			Log.d(CoreConfig.serviceName, TAG + "setAuthentication");
		}
		if(p_parameters == null)
		{
			Log.e(CoreConfig.serviceName, TAG + "setAuthentication invalid parameter");
			throw new UserDirectoryException(UserDirectoryException.INVALID_PARAMETER);
		}
		// Launch our service
		final Intent intent = new Intent().putExtra("com.vallevel.service.command",
				"service.user.command.setauthentication");

		// Store parameters
		if(p_parameters.containsKey(AccountParameterKey.LOGIN))
		{
			// LOGIN takes precedence. When both LOGIN and AUTH_TOKEN are given, only the login
			// goes into the intent, although both are copied into user below. With neither key,
			// the call fails before authenticationPending is set.
			intent.putExtra("service.userdirectory.param.login", (String)p_parameters.get(AccountParameterKey.LOGIN));
		}
		else if(p_parameters.containsKey(AccountParameterKey.AUTH_TOKEN))
		{
			intent.putExtra("service.userdirectory.param.authtoken", (String)p_parameters.get(AccountParameterKey.AUTH_TOKEN));
		}
		else
		{
			Log.e(CoreConfig.serviceName, TAG + "setAuthentication INPUT_PARAM_LOGIN invalid parameter");
			throw new UserDirectoryException(UserDirectoryException.INVALID_PARAMETER);
		}
		// Set flag to tells to fill user object and tells we will have to receive the user parameters
		authenticationPending = true;
		// From here authenticationPending stays true until notifyState receives
		// SET_AUTHENTICATION. Until then, the start-up result receiver leaves the user fields
		// alone.
		if(p_parameters.containsKey(AccountParameterKey.URL))
		{
			intent.putExtra("service.userdirectory.param.url", (String)p_parameters.get(AccountParameterKey.URL));
		}
		if(p_parameters.containsKey(AccountParameterKey.PASSWORD))
		{
			intent.putExtra("service.userdirectory.param.password", (String)p_parameters.get(AccountParameterKey.PASSWORD));
		}
		if(p_parameters.containsKey(AccountParameterKey.MSISDN))
		{
			intent.putExtra("service.userdirectory.param.msisdn", (String)p_parameters.get(AccountParameterKey.MSISDN));
		}
		if(p_parameters.containsKey(AccountParameterKey.PUSH_TOKEN))
		{
			intent.putExtra("service.userdirectory.param.pushtoken", (String)p_parameters.get(AccountParameterKey.PUSH_TOKEN));
		}
		if(p_parameters.containsKey(AccountParameterKey.HTTP_HEADERS))
		{
			// The HTTP_HEADERS value must be a HashMap, or this cast throws before the command is
			// sent.
			intent.putExtra("service.userdirectory.param.headers", (HashMap)p_parameters.get(AccountParameterKey.HTTP_HEADERS));
		}
		// Missing keys become null, so user fields not given here are cleared rather than kept.
		// For example, a call with only AUTH_TOKEN sets _userName, _passWord and _msisdn to null.
		user._userName = (String)p_parameters.get(AccountParameterKey.LOGIN);
		user._passWord = (String)p_parameters.get(AccountParameterKey.PASSWORD);
		user._msisdn = (String)p_parameters.get(AccountParameterKey.MSISDN);
		user._authToken = (String)p_parameters.get(AccountParameterKey.AUTH_TOKEN);
		
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager", intent);
	}
	/**
	 * Rejects a null state. For SET_AUTHENTICATION it ends a pending setAuthentication before the
	 * observers run, so observers already see authenticationPending as false.
	 */
	public final void notifyState(UserState state, Map<UserStateKey, Object> p_parameters) throws UserDirectoryException
	{
		if(debug)
		{
			Log.d(CoreConfig.serviceName, "DefaultUserDirectory - notifyState - State=" + state);
		}
		if(state == null)
		{
			Log.e(CoreConfig.serviceName, TAG + "notifyState invalid parameter");
			throw new UserDirectoryException(UserDirectoryException.INVALID_PARAMETER);
		}
		if(state == UserState.SET_AUTHENTICATION)
		{
			if(authenticationPending)
			{
				// Reset to false
				authenticationPending = false;
				if(debug)
				{
					Log.d(CoreConfig.serviceName, TAG + "notifyState - reset = _bSetAuthentication" + authenticationPending);
				}
			}
		}
		// Notify the registered observers
		observers.notifyObservers(state, p_parameters);
	}

	@Override
	protected final void release() 
	{
		if(debug)
		{
			Log.d(CoreConfig.serviceName, "DefaultUserDirectory - release");
		}
		this.serviceObservers.started = false;
		this.storage = null;
		// Unregisters only when registered, because unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered. stateReceived is not
		// reset, so any later start-up reply registers a new receiver.
		if(this.receiverRegistered && this.updateUserReceiver != null)
		{
			context.unregisterReceiver(this.updateUserReceiver);
			this.receiverRegistered = false;
			this.updateUserReceiver = null;
		}
		if(this.observers != null){
			// Clear the observers
			this.observers.clear();
		}
	}

	/**
	 * Handles the user directory events sent by the service
	 */
	@Override
	public final void onApiEvent(final Intent p_intent) 
	{
		if(debug)
		{
			Log.d(CoreConfig.serviceName, "DefaultUserDirectory - onReceiveEvent");
		}
		int errorCode;
		String responseValue;
		int state;
		UserStorage ustorage;
		
		// Intents without this verb are ignored entirely. The match ignores case.
		String command = p_intent.getStringExtra("user_directory_verb");
		if(TextUtils.isEmpty(command) == false && command.equalsIgnoreCase("verb_event_user_directory"))
		{
			// When these extras are missing, the state defaults to 0 and the error code to -1, and
			// both go through the UserDirectoryApiTools mappings.
			state =  p_intent.getIntExtra("userdirectory_state", 0);
			errorCode = p_intent.getIntExtra("userdirectory_error_code", -1);
			responseValue = p_intent.getStringExtra("userdirectory_reponsevalue");
			try {
				// A storage extra that fails to read or is not a UserStorage is logged and treated
				// as absent, so the rest of the event is still handled.
				ustorage = (UserStorage) p_intent.getParcelableExtra("userdirectory_storage");
			} catch (Exception e) 
			{
				Log.e(CoreConfig.serviceName, TAG + "UserDirectoryReceiver - onReceiveEvent", e);
				ustorage = null;
			}
			Boolean bDataOnServer = p_intent.getBooleanExtra("userdirectory_data_on_server", false);
			Boolean bNewDevice = p_intent.getBooleanExtra("userdirectory_new_device", false);

			Map<UserStateKey, Object> map = new HashMap<UserStateKey, Object>();
			// Build the state parameters
			map.put(UserStateKey.ERROR_CODE, UserDirectoryApiTools.toUserRetCode(errorCode));
			map.put(UserStateKey.RESPONSE_VALUE, responseValue);
			map.put(UserStateKey.DATA_ON_SERVER, bDataOnServer);
			map.put(UserStateKey.NEW_DEVICE, bNewDevice);
			// Stored even when the extra is missing, in which case the value is null.
			map.put(UserStateKey.REMOTE_ACCOUNTS, p_intent.getParcelableArrayListExtra("userdirectory_list_remoteaccounts"));
			
			ArrayList<UserDirectoryDeviceAgent> devices_agent = p_intent.getParcelableArrayListExtra("userdirectory_list_device");
			
			// Storage changes only when the event carries one, so an event without it keeps the
			// previous value. STORAGE is added to the map only in that case.
			if(ustorage != null)
			{
				storage = UserDirectoryApiTools.toStorage(ustorage);
				if(storage != null)
				{
					map.put(UserStateKey.STORAGE, storage);
				}
			}
			
			// The device list is always emptied first, so an event with no device list leaves
			// getDevices empty. Agents that toDevice cannot convert are skipped. For example,
			// three agents with one failed conversion leave two devices.
			devices.clear();
			Device device;
			
			if(devices_agent != null)
			{
				for(int i = 0;i<devices_agent.size();i++){
					device = UserDirectoryApiTools.toDevice(devices_agent.get(i));
					if(device != null)
					{
						devices.add(device);
					}
					else
					{
						Log.e(CoreConfig.serviceName, TAG + "UserDirectoryReceiver - onReceiveEvent - cannot get device information");
					}
				}
			}
			else if(debug)
			{
				Log.d(CoreConfig.serviceName, TAG + "UserDirectoryReceiver - onReceiveEvent - no device");
			}
			// If the mapped state is null, notifyState throws. The error is logged here and no
			// observer is called.
			try {
				// Notify the observers of the new state
				notifyState(UserDirectoryApiTools.toUserState(state), map);
			} catch (UserDirectoryException e) 
			{
				Log.e(CoreConfig.serviceName, TAG + "UserDirectoryReceiver - onReceive", e);
			}
		}
	}

	@Override
	public void logout() throws UserDirectoryException { 
		if(CoreConfig.DEBUG)
		{
			Log.d(CoreConfig.serviceName, TAG + "logout");
		}
		Intent intent = new Intent().putExtra(
				"com.vallevel.service.command",
				"service.user.command.logout");
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager", intent);
	}

	@Override
	public AuthenticationState getAuthenticationState()
	{
		if(CoreConfig.DEBUG)
		{
			Log.d(CoreConfig.serviceName, "DefaultUserDirectory - getAuthenticationState - State = " + authenticationState);
		}
		// Returns the last state written by a receiver. Before the service's first reply it is
		// still NONE.
		return authenticationState;
	}

	/**
	 * Method called when the remote service is launched
	 */
	@Override
	public void onServiceStarted()
	{
		if(debug)
		{
			Log.d(CoreConfig.serviceName, TAG + "onServiceStarted");
		}
		// Ask the service for the user parameters, the answer comes through the result receiver
		Intent intent;
		// A new result receiver is made on each start, so every start gets its own reply.
		DefaultUserDirectory$MyResultReceiver receiver = new DefaultUserDirectory$MyResultReceiver(DefaultUserDirectory.this, handler);
		intent = new Intent().putExtra("com.vallevel.service.command",
		"service.user.command.updateuserparameters")
		.putExtra("result_receiver_param", receiver);
	
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager", intent);
	}

	@Override
	public void retrieveRemoteAccounts() throws UserDirectoryException {
		if(CoreConfig.DEBUG)
		{
			Log.d(CoreConfig.serviceName, TAG + "retrieveRemoteAccounts");
		}
		Intent intent = new Intent().putExtra(
				"com.vallevel.service.command",
				"service.user.command.retieveremoteaccounts");
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager", intent);
		
	}

	@Override
	public void setPushToken(String a_Token) throws UserDirectoryException {
		if(CoreConfig.DEBUG)
		{
			Log.d(CoreConfig.serviceName, TAG + "setPushToken");
		}
		Intent intent = new Intent().putExtra(
				"com.vallevel.service.command",
				"service.user.command.setpsuhtoken");
		intent.putExtra("service.userdirectory.param.pushtoken", a_Token);
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager", intent);
		
	}

	/**
	 * Notifies the service observers and registers the receiver for user parameter updates
	 */
	static void registerUpdateUserReceiver(DefaultUserDirectory directory)
	{
		if(debug)
		{
			Log.d(CoreConfig.serviceName, TAG + "onReceiveResult stateReceived");
		}
		// Runs on every reply once stateReceived is set, so the service observers may be told more
		// than once. The broadcast receiver is registered only until release resets
		// receiverRegistered.
		directory.serviceObservers.notifyStarted();
		if(!directory.receiverRegistered)
		{
			directory.updateUserReceiver = new DefaultUserDirectory$UpdateUserReceiver(directory, (byte) 0);
			directory.context.registerReceiver(directory.updateUserReceiver,
					new IntentFilter(DeviceServiceApi.getAction(directory.context,
					"api.userdirectory.impl.DefaultUserDirectory.updateUserParameters")));
			directory.receiverRegistered = true;
		}
	}
}

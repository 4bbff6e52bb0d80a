/*
 * Turns server responses for user-directory requests into steps of a numeric flow held by the
 * owning UserDirectoryManager. Each response is dispatched on its request type, checked against
 * the manager's current flow state, and then either advances the flow through onFlow, or reports
 * through sendResult, notifyState, onResult or sendRemoteAccounts. Along the way it writes results
 * such as URLs, tokens and sync status straight into the manager's fields, so later flow steps can
 * read them. When a request succeeds but the manager is not in a state that expects it, most cases
 * report result code 10 with the response value. Failed requests are mostly forwarded with the
 * response's own error type.
 */
package com.vallevel.service.userdirectory;

import com.vallevel.service.request.BAbstractRequestHelper;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.BAbstractRequestHelper.IResponseReceiver;
import com.vallevel.service.request.connector.IResponse;
import com.vallevel.tools.userdirectory.UserDirectoryTools;

import java.util.ArrayList;

/**
 * Keeps no state of its own: every read and write goes through the manager reference, so the flow
 * position and any collected values live only in the manager.
 */
public class UserDirectoryManager$ResponseReceiver implements BAbstractRequestHelper.IResponseReceiver
{
	/**
	 * Manager whose package-visible fields are read and written directly by every case below; set
	 * once in the constructor.
	 */
	final UserDirectoryManager userDirectoryManager;
	
	/**
	 * Protected, so it can be built from the manager's package or a subclass; the manager passes
	 * itself in so responses can drive its flow.
	 */
	protected UserDirectoryManager$ResponseReceiver(UserDirectoryManager userDirectoryManager)
	{
		this.userDirectoryManager = userDirectoryManager;
	}
	
	@Override
	public void onResponseReceived(IResponse response)
	{
		switch(response.getRequestType())
		{
		case 12: // REQUEST_TYPE_GET_USER_ROOT
			if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_USER_ROOT status="+ (response.getStatus() == 0 ? "RESULT_OK" : "ERROR " + response.getStatus()));
			if(response.getStatus() == 0)
			{
				// Only flow state 4 expects the user root; it then moves to 5.
				if(userDirectoryManager._currentFlowState == 4)
				{
					// Stored before onFlow is called, so the value is already set when step 5
					// runs.
					userDirectoryManager._urlUser = response.getResponseValue();
					userDirectoryManager.onFlow(5, null);
				}
				else
				{
					Log.e(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived - REQUEST_TYPE_GET_USER_ROOT Error in flow: current flow state=" + userDirectoryManager._currentFlowState);
					// A successful response in an unexpected flow state is reported as code 10,
					// with the server's value passed along, instead of advancing the flow.
					userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, 10, response.getResponseValue());
				}
			}
			else
			{
				// A failed request is forwarded with the error type the response carries, tagged
				// with the state the flow was in.
				userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, response.getErrorType(), response.getResponseValue());
			}
			break;
		case 14: // REQUEST_TYPE_GET_DEPLOYMENT
			if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_DEPLOYMENT status="+ (response.getStatus() == 0 ? "RESULT_OK" : "ERROR " + response.getStatus()));
			if(response.getStatus() == 0)
			{
				// Assigned before the emptiness check, so an empty or null value still replaces
				// any sync URL kept from earlier.
				userDirectoryManager._syncUrl = response.getResponseValue();
                if (UserDirectoryManager.LOCAL_DEBUG) Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: Sync Url = " + userDirectoryManager._syncUrl);
				// TextUtils.isEmpty treats null and "" alike, so both end the flow with code 10
				// and no state change.
				if(TextUtils.isEmpty(userDirectoryManager._syncUrl))
				{
					userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, 10, response.getResponseValue());
				}
				else
				{
					// The deployment lookup is shared by five flows, and each moves to the next
					// number: 5 to 6, 77 to 78, 81 to 82, 41 to 42, 21 to 22.
					if(userDirectoryManager._currentFlowState == 5)
					{
						userDirectoryManager.onFlow(6, null);
					}
					else if(userDirectoryManager._currentFlowState == 77)
					{
						userDirectoryManager.onFlow(78, null);
					}
					else if(userDirectoryManager._currentFlowState == 81)
					{
						userDirectoryManager.onFlow(82, null);
					}
					else if(userDirectoryManager._currentFlowState == 41)
					{
						userDirectoryManager.onFlow(42, null);
					}
					else if(userDirectoryManager._currentFlowState == 21)
					{
						userDirectoryManager.onFlow(22, null);
					}
					else
					{
						// In any other state the freshly stored URL is cleared again, so no step
						// later in the flow sees it.
						userDirectoryManager._syncUrl = null;
						Log.e(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived - REQUEST_TYPE_GET_DEPLOYMENT Error in flow: current flow state=" + userDirectoryManager._currentFlowState);
						userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, 10, response.getResponseValue());
					}
				}
			}
			else
			{
				userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, response.getErrorType(), response.getResponseValue());
			}
			break;
		case 11: // REQUEST_TYPE_GET_USER_DIRECTORY
			if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_USER_DIRECTORY status=" + (response.getStatus() == 0 ? "RESULT_OK" :  "ERROR " + response.getStatus() ));
			// The result is read three ways: state 22 accepts status 0 or 5, state 31 moves to 36,
			// and any other state only goes on when it is 6.
			if(userDirectoryManager._currentFlowState == 22)
			{
				// Here status 5 also counts as usable. Any other non-zero status falls to the
				// default branch and is reported.
				switch (response.getStatus()) {
					case 0:
						// Account data is reloaded from storage before the service URL is stored
						// and preferences are reloaded; the branches for states 31 and 6 keep the
						// same order.
						userDirectoryManager._userDirectoryInfos = UserDirectoryInfos.load(userDirectoryManager._context);
						userDirectoryManager._urlRhmService = response.getResponseValue();
						userDirectoryManager.loadPreferences();
						userDirectoryManager.onFlow(23, null);
						break;
					case 5:
							// With status 5, account data and preferences are reloaded only when a
							// credentials share object exists and isShared returns false.
							// Otherwise the account data already held is kept, but the URL is
							// still stored and the flow still goes to 23.
							if (userDirectoryManager._credentialsShareObject != null && !userDirectoryManager._credentialsShareObject.isShared())
							{
								userDirectoryManager._userDirectoryInfos = UserDirectoryInfos.load(userDirectoryManager._context);
								userDirectoryManager.loadPreferences();
							}
							userDirectoryManager._urlRhmService = response.getResponseValue();
							userDirectoryManager.onFlow(23, null);
							break;
					default:
						userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, response.getErrorType(), response.getResponseValue());
						break;
				}
			}
			else if(userDirectoryManager._currentFlowState == 31)
			{
				// State 31, the path after account finalisation, moves to 36 on success. Any
				// failure is forwarded.
				if (response.getStatus() == 0)
				{
					userDirectoryManager._userDirectoryInfos = UserDirectoryInfos.load(userDirectoryManager._context);
					if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_USER_DIRECTORY response value=" + response.getResponseValue());
					userDirectoryManager._urlRhmService = response.getResponseValue();
					userDirectoryManager.loadPreferences();
					userDirectoryManager.onFlow(36, null);
				}
				else
				{
					userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, response.getErrorType(), response.getResponseValue());
				}
			}
			else
			{
				if (response.getStatus() == 0)
				{
					// In the remaining states only 6 expects this response and moves to 18.
					// Success anywhere else yields code 10.
					if(userDirectoryManager._currentFlowState == 6)
					{
						userDirectoryManager._userDirectoryInfos = UserDirectoryInfos.load(userDirectoryManager._context);
						userDirectoryManager._urlRhmService = response.getResponseValue();
						userDirectoryManager.loadPreferences();
						userDirectoryManager.onFlow(18, null);
					}
					else
					{
						Log.e(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived - REQUEST_TYPE_GET_USER_DIRECTORY Error in flow: current flow state=" + userDirectoryManager._currentFlowState);
						userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, 10, response.getResponseValue());
					}
				}
				else
				{
					userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, response.getErrorType(), response.getResponseValue());
				}
			}
			break;
		case 22: // REQUEST_TYPE_GET_RHM_DATAS_URL
			if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_RHM_DATAS_URL status="+ (response.getStatus() == 0 ? "RESULT_OK"  : "ERROR " + response.getStatus() ) + " ResponseValue=" + response.getResponseValue());
			// The returned URL goes into _urlProfileUri, then preferences are reloaded. State 15
			// moves to 16 and state 34 moves to 35.
			if(response.getStatus() == 0)
			{
				if(userDirectoryManager._currentFlowState == 15)
				{
					userDirectoryManager._urlProfileUri = response.getResponseValue();
					userDirectoryManager.loadPreferences();
					userDirectoryManager.onFlow(16, null);
				}
				else if(userDirectoryManager._currentFlowState == 34)
				{
					userDirectoryManager._urlProfileUri = response.getResponseValue();
					userDirectoryManager.loadPreferences();
					userDirectoryManager.onFlow(35, null);
				}
				else
				{
					Log.e(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived - REQUEST_TYPE_GET_RHM_DATAS_URL Error in flow: current flow state=" + userDirectoryManager._currentFlowState);
					userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, 10, response.getResponseValue());
				}
			}
			else
			{
				userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, response.getErrorType(), response.getResponseValue());
			}
			break;
		case 23: // REQUEST_TYPE_GET_PROFILE
			if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_PROFILE status="+ (response.getStatus() == 0 ? "RESULT_OK"  : "ERROR " + response.getStatus() ) + " ResponseValue=" + response.getResponseValue());
			if(response.getStatus() == 0)
			{
				// Only state 16 takes a profile. A non-empty value replaces _urlProfileUri and is
				// reported as profileupdate. An empty value reports profilecreate with the URL
				// left by the earlier data-URL step. Either way the flow then moves to 17.
				if(userDirectoryManager._currentFlowState == 16)
				{
					if(!TextUtils.isEmpty(response.getResponseValue()))
					{
						userDirectoryManager._urlProfileUri = response.getResponseValue();
						userDirectoryManager.onResult("service.user.command.profileupdate", 0, userDirectoryManager._urlProfileUri);
					}
					else
					{
						userDirectoryManager.onResult("service.user.command.profilecreate", 0, userDirectoryManager._urlProfileUri);
					}
					// Called after onResult in both branches, so listeners get the profile outcome
					// before step 17 starts.
					userDirectoryManager.onFlow(17, null);
				}
				else
				{
					Log.e(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived - REQUEST_TYPE_GET_PROFILE Error in flow: current flow state=" + userDirectoryManager._currentFlowState);
					userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, 10, response.getResponseValue());
				}
			}
			else
			{
				userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, response.getErrorType(), response.getResponseValue());
			}
			break;
		case 17: // REQUEST_TYPE_GET_SUMMARY
			if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_SUMMARY status="+ (response.getStatus() == 0 ? "RESULT_OK"  : "ERROR " + response.getStatus() ) + " ResponseValue=" + response.getResponseValue());
			if(response.getStatus() == 0)
			{
				if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_SUMMARY status=OK. currentFlowState=" +userDirectoryManager._currentFlowState + " (=9?)");
				if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_SUMMARY - ResponseValue = " + response.getResponseValue());
				// Storage info is refreshed on every successful summary, before the branch, so
				// both paths below see current values.
				userDirectoryManager._storage = UserDirectoryTools.getStorage(userDirectoryManager._context);

				// In states other than 14 and 25 the summary is only passed on through notifyState
				// with the storage info, and this method does not advance the flow.
				if (userDirectoryManager._currentFlowState != 14 && userDirectoryManager._currentFlowState != 25) {
					userDirectoryManager.notifyState(userDirectoryManager._currentFlowState, 0, response.getResponseValue(), userDirectoryManager._storage);
				} else {
                    if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_SUMMARY received");
					// Kept as the raw string. Boolean.valueOf gives true only for "true" in any
					// letter case, and false for null or any other text.
					userDirectoryManager._dataOnServer = response.getResponseValue();
                    if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_SUMMARY - data on server = " + userDirectoryManager._dataOnServer);
					// When no account data is loaded, the sync status update is skipped, but the
					// flow below still advances.
					if(userDirectoryManager._userDirectoryInfos != null)
					{
                        if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_SUMMARY - data on server = " + userDirectoryManager._dataOnServer);
						// A syncStatus of 1 is left untouched. Otherwise "true" from the server
						// sets 0 and anything else sets 2: for example "TRUE" gives 0 and "yes"
						// gives 2. The account data is then saved.
						if(userDirectoryManager._userDirectoryInfos.syncStatus != 1)
						{
							if (Boolean.valueOf(userDirectoryManager._dataOnServer)) {
								if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_SUMMARY - syncStatus put to RequestConstants.SYNC_STATUS_OK");
								userDirectoryManager._userDirectoryInfos.syncStatus = 0;
							} else {
								if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_SUMMARY - syncStatus put to SYNC_STATUS_DATA_NEEDED");
								userDirectoryManager._userDirectoryInfos.syncStatus = 2;
							}
							userDirectoryManager._userDirectoryInfos.save(userDirectoryManager._context);
						}
	                    else
	                    {
	    					if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_SUMMARY - syncStatus == RequestConstants.SYNC_STATUS_MIGRATE, do nothing");
	                    }
					}
					else
					{
						if (UserDirectoryManager.LOCAL_DEBUG)Log.w(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_SUMMARY - account is null");
					}

					// State 14 branches on _bRhm: 15 when it is set, which fetches the data URL
					// and profile, and 17 when it is not. State 25 always moves to 26.
					if(userDirectoryManager._currentFlowState == 14)
					{
						if(userDirectoryManager._bRhm)
						{
							userDirectoryManager.onFlow(15, null);
						}
						else
						{
							userDirectoryManager.onFlow(17, null);
						}
					}
					else if(userDirectoryManager._currentFlowState == 25)
					{
						userDirectoryManager.onFlow(26, null);
					}
				}
			}
			else
				userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, response.getErrorType(), response.getResponseValue());
			break;
		case 45: // REQUEST_TYPE_GET_DATA_URI_FOR_SERVICE
			if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_DATA_URI_FOR_SERVICE status="+ (response.getStatus() == 0 ? "RESULT_OK"  : "ERROR " + response.getStatus() ));
			// When _bUriForService is set, a failure ends the flow through sendResult. When it is
			// not set, a failure only skips the preferences reload and the flow still advances. In
			// both modes a success in a state other than 18 or 36 does nothing more.
			if (userDirectoryManager._bUriForService)
			{
				if(response.getStatus() == 0)
				{
					userDirectoryManager.loadPreferences();
					if(userDirectoryManager._currentFlowState == 18)
					{
						userDirectoryManager.onFlow(7, null);
					}
					else if(userDirectoryManager._currentFlowState == 36)
					{
						userDirectoryManager.onFlow(32, null);
					}
				}
				else
				{
					userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, response.getErrorType(), response.getResponseValue());
				}
			}
			else
			{
				if(response.getStatus() == 0)
				{
					userDirectoryManager.loadPreferences();
				}
				// State 18 moves to 7 and state 36 moves to 32; both of these then request the
				// device key.
				if(userDirectoryManager._currentFlowState == 18)
				{
					userDirectoryManager.onFlow(7, null);
				}
				else if(userDirectoryManager._currentFlowState == 36)
				{
					userDirectoryManager.onFlow(32, null);
				}
			}
			break;
		case 15: // REQUEST_TYPE_GET_DEVICEAGENTS
			if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_DEVICEAGENTS status=" + (response.getStatus() == 0 ? "RESULT_OK" : "ERROR " + response.getStatus()));
			if(response.getStatus() == 0)
			{
				// The device list is refreshed on any success, before the state check, so an
				// out-of-flow success refreshes it too and still reports code 10.
				userDirectoryManager.refreshDeviceList();
				// State 8 moves to 9 and state 23 moves to 24.
				if(userDirectoryManager._currentFlowState == 8)
				{
					userDirectoryManager.onFlow(9, null);
				}
				else if(userDirectoryManager._currentFlowState == 23)
				{
					userDirectoryManager.onFlow(24, null);
				}
				else
				{
					Log.e(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived - REQUEST_TYPE_GET_DEVICEAGENTS Error in flow: current flow state=" + userDirectoryManager._currentFlowState);
					userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, 10, response.getResponseValue());
				}
			}
			else
			{
				userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, response.getErrorType(), response.getResponseValue());
			}
			break;
		case 19: // REQUEST_TYPE_CREATE_DEVICEAGENT
			if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_CREATE_DEVICEAGENT status=" + (response.getStatus() == 0 ? "RESULT_OK" : "ERROR " + response.getStatus()));
			if(response.getStatus() == 0)
			{
				// The device-agent id is extracted from the response and checked before the state
				// is examined, so this runs even when the state is then rejected with code 10.
				userDirectoryManager.checkDeviceAgentFields(UserDirectoryTools.extractDeviceAgentId(response.getResponseValue()));
				// State 10 hands over to proceedAfterDeviceAgent. State 33 moves to 34 when _bRhm
				// is set; otherwise it reloads preferences and skips straight to 35.
				if(userDirectoryManager._currentFlowState == 10)
				{
					userDirectoryManager.proceedAfterDeviceAgent();
				}
				else if(userDirectoryManager._currentFlowState == 33)
				{
					if(userDirectoryManager._bRhm)
					{
						userDirectoryManager.onFlow(34, null);
					}
					else
						{
						userDirectoryManager.loadPreferences();
						userDirectoryManager.onFlow(35, null);
					}
				}
				else
				{
					Log.e(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived - REQUEST_TYPE_CREATE_DEVICEAGENT Error in flow: current flow state=" + userDirectoryManager._currentFlowState);
					userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, 10, response.getResponseValue());
				}
			}
			else if (response.getErrorType() == 23)
			{
				if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: RESCAN needed to get suotilities");
				if (!TextUtils.isEmpty(response.getResponseValue()))
				{
					userDirectoryManager._urlDeviceAgent = response.getResponseValue();
				}
			}
			else
			{
				userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, response.getErrorType(), response.getResponseValue());
			}
			break;					
		case 20: // REQUEST_TYPE_UPDATE_DEVICEAGENT
			if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_UPDATE_DEVICEAGENT status=" + (response.getStatus() == 0 ? "RESULT_OK" : "ERROR " + response.getStatus()));
			if(response.getStatus() == 0)
			{
				// State 12 continues through proceedAfterDeviceAgent. State 54 ends with success,
				// returning _pushToken as the value. State 94 moves to 95. In any other state a
				// success has no effect.
				if(userDirectoryManager._currentFlowState == 12)
				{
					userDirectoryManager.proceedAfterDeviceAgent();
				}
				else if(userDirectoryManager._currentFlowState == 54) 
				{
					userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, 0, userDirectoryManager._pushToken);
				}
                else if(userDirectoryManager._currentFlowState == 94)
                {
                userDirectoryManager.onFlow(95, null);
                }
			}
			else if (response.getErrorType() == 23)
			{
				if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: RESCAN needed to get suotilities");
				if (!TextUtils.isEmpty(response.getResponseValue()))
				{
					userDirectoryManager._urlDeviceAgent = response.getResponseValue();
				}
			}
			else
			{
				userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, response.getErrorType(), response.getResponseValue());
			}
			break;
		case 13: // REQUEST_TYPE_GET_DEVICE_KEY
			if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_DEVICE_KEY status=" + (response.getStatus() == 0 ? "RESULT_OK" : "ERROR " + response.getStatus()));
			if(response.getStatus() == 0)
			{
				// States 7 and 32 store the key in the account data, then move to 8 and 33. When
				// no account data is loaded the key is only logged as missing and not kept, but
				// the flow still advances.
				if(userDirectoryManager._currentFlowState == 7)
				{
					if(userDirectoryManager._userDirectoryInfos != null)
						userDirectoryManager._userDirectoryInfos.deviceKey = response.getResponseValue();
					else 
					{
						Log.e(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived - account is null");
					}
					userDirectoryManager.onFlow(8, null);
				}
				else if(userDirectoryManager._currentFlowState == 32)
				{
					if(userDirectoryManager._userDirectoryInfos != null)
						userDirectoryManager._userDirectoryInfos.deviceKey = response.getResponseValue();
					else 
					{
						Log.e(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived - account is null");
					}
					userDirectoryManager.onFlow(33, null);
				}
				else
				{
					Log.e(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived - REQUEST_TYPE_GET_DEVICE_KEY Error in flow: current flow state=" + userDirectoryManager._currentFlowState);
					userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, 10, response.getResponseValue());
				}
			}
			else
			{
				userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, response.getErrorType(), response.getResponseValue());
			}
			break;
		case 21: // REQUEST_TYPE_FINALIZE_ACCOUNT
			if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_FINALIZE_ACCOUNT status="+ (response.getStatus() == 0 ? "RESULT_OK" : "ERROR " + response.getStatus()));
			// Account data is reloaded before the status is checked, so both success and failure
			// leave the manager with the stored copy.
			userDirectoryManager._userDirectoryInfos = UserDirectoryInfos.load(userDirectoryManager._context);
			// Success moves to 31 whatever the current state, since no flow-state check is made
			// for this request.
			if(response.getStatus() == 0)
			{
				userDirectoryManager.loadPreferences();
				userDirectoryManager.onFlow(31, null);				
			}
			else
			{
				userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, response.getErrorType(), response.getResponseValue());				
			}
			break;
		case 16: // REQUEST_TYPE_FORGOT_PASSWORD
			if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_FORGOT_PASSWORD status="+ (response.getStatus() == 0 ? "RESULT_OK" : "ERROR " + response.getStatus()));
			if(response.getStatus() == 0)
			{
				// Only state 42 expects this reply and moves to 43.
				if(userDirectoryManager._currentFlowState == 42)
				{
					userDirectoryManager.onFlow(43, null);
				}
				else
				{
					Log.e(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived - REQUEST_TYPE_FORGOT_PASSWORD Error in flow: current flow state=" + userDirectoryManager._currentFlowState);
					userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, 10, response.getResponseValue());
				}
			}
			else
			{
				userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, response.getErrorType(), response.getResponseValue());				
			}
			break;
		case 18: // REQUEST_TYPE_USER_PROVISIONNING
			if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_USER_PROVISIONNING status="+ (response.getStatus() == 0 ? "RESULT_OK" : "ERROR " + response.getStatus()));
			if(response.getStatus() == 0)
			{
				// States 78 and 82 store the returned token and pass it on as the
				// "userdirectory_reponsevalue" extra of an Intent, moving to 79 and 83. Success
				// elsewhere is logged at info level and reported as code 10.
				if(userDirectoryManager._currentFlowState == 78)
				{
					userDirectoryManager._token = response.getResponseValue();
					userDirectoryManager.onFlow(79, new Intent().putExtra("userdirectory_reponsevalue", userDirectoryManager._token));
				}
				else if(userDirectoryManager._currentFlowState == 82)
				{
					userDirectoryManager._token = response.getResponseValue();
					userDirectoryManager.onFlow(83, new Intent().putExtra("userdirectory_reponsevalue", userDirectoryManager._token));
				}
				else
				{
					Log.i(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived - REQUEST_TYPE_USER_PROVISIONNING Error in flow: current flow state=" + userDirectoryManager._currentFlowState);
					userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, 10, response.getResponseValue());
				}
			}
			else
			{
				userDirectoryManager.sendResult(userDirectoryManager._currentFlowState, response.getErrorType(), response.getResponseValue());
			}
			break;
		case 46: // REQUEST_TYPE_GET_REMOTE_ACCOUNTS
			if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_REMOTE_ACCOUNTS status="+ (response.getStatus() == 0 ? "RESULT_OK" : "ERROR " + response.getStatus()) + " ResponseValue=" + response.getResponseValue());
			// Not tied to the current flow state: results are always tagged with 97. Success goes
			// through sendRemoteAccounts with the response value and an Intent; failure goes
			// through notifyState with null storage info.
			if(response.getStatus() == 0)
			{
				if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_SUMMARY status=OK. currentFlowState=" +userDirectoryManager._currentFlowState + " (=9?)");
				if (UserDirectoryManager.LOCAL_DEBUG)Log.d(CoreConfig.serviceName, "UserDirectoryManager - onResponseReceived: received REQUEST_TYPE_GET_SUMMARY - ResponseValue = " + response.getResponseValue());
				ArrayList<Parcelable> remoteAccounts = new ArrayList<Parcelable>();
				Intent i = new Intent();
				if(remoteAccounts.size() > 0)
				{
					i.putParcelableArrayListExtra("userdirectory_list_remoteaccounts", remoteAccounts);
				}
				userDirectoryManager.sendRemoteAccounts(97, 0, response.getResponseValue(), i);
			}
			else
			{
				userDirectoryManager.notifyState(97, response.getErrorType(), response.getResponseValue(), null);		
			}
			break;
		// Responses for any other request type are dropped without logging or a state change.
		default:
			break;
		}
	}
}

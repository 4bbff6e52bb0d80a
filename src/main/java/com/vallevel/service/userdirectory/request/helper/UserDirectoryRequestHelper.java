/*
 * Queues user-directory requests through the inherited request machinery. Each public method
 * passes a request type and chosen string arguments to getOperationId to get an operation id. It
 * then hands that id, the type, its parameters and the shared UserDirectoryRequestFactory to
 * insertRequest. Simple calls pass their values positionally and fill the unused slots with null
 * or -1. Device-agent, provisioning, account-finalization and data-URI calls also pack named
 * values into a Bundle, and several of them leave out empty strings and negative numbers so that
 * absent values produce no key.
 */
package com.vallevel.service.userdirectory.request.helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.BAbstractRequestHelper;
import com.vallevel.service.request.RequestManager$RequestManagerShareObject;
import com.vallevel.service.userdirectory.UserDirectoryManager;
import com.vallevel.tools.DateTools;

public class UserDirectoryRequestHelper extends BAbstractRequestHelper {
	/**
	 * One factory per helper, passed to every insertRequest call. UserDirectoryRequestFactory has
	 * no instance fields, so each use relies only on its type switch.
	 */
	private UserDirectoryRequestFactory requestFactory = new UserDirectoryRequestFactory();
	/**
	 * Copied once from UserDirectoryManager.LOCAL_DEBUG when the class loads. In this class it
	 * gates only the log line in requestFirstUse.
	 */
	private static boolean localDebug = UserDirectoryManager.LOCAL_DEBUG;

	public UserDirectoryRequestHelper(Context context, RequestManager$RequestManagerShareObject requestManagerShareObject, IResponseReceiver responseReceiver) {
		super(context, requestManagerShareObject, responseReceiver);
	}

	final public void requestFirstUse(String contactUrl, String baseUrl, String macAdress,
			String userMsisdn, String accountId) {

		if (localDebug) {
			Log.i(CoreConfig.serviceName, "UserDirectoryRequestHelper - getUserDirectoryRoot");
		}

		// The operation id uses only baseUrl and macAdress. Calls that differ just in accountId,
		// contactUrl or userMsisdn therefore give getOperationId the same strings.
		int operationId =  getOperationId(UserDirectoryRequestFactory.REQUEST_TYPE_GET_USER_ROOT, new String[]{baseUrl, macAdress});
		// The user id defaults to baseUrl and is replaced by accountId when that is non-empty. For
		// example, an accountId of null or "" keeps baseUrl, while "42" sends "42".
		String userId = baseUrl;
		if (!TextUtils.isEmpty(accountId)) {
			userId = accountId;
		}
		
		insertRequest(requestFactory, operationId, UserDirectoryRequestFactory.REQUEST_TYPE_GET_USER_ROOT, 6, contactUrl, userId, macAdress, userMsisdn, null, -1, -1, -1, -1,-1, null);
	}
	
	final public void requestUser(String baseUrl, String macAdress, String userMsisdn,
			String userDirCollectionUrl, String userKey, String online) {
		// When userDirCollectionUrl is non-empty it replaces baseUrl as the first request value,
		// but both URLs still feed the operation id.
		int operationId =  getOperationId(UserDirectoryRequestFactory.REQUEST_TYPE_GET_USER_DIRECTORY, new String[]{baseUrl, macAdress, userDirCollectionUrl});
		String baseUrlToUse = baseUrl;
		if (!TextUtils.isEmpty(userDirCollectionUrl)) {
			baseUrlToUse = userDirCollectionUrl;
		}
		
		insertRequest(requestFactory, operationId, UserDirectoryRequestFactory.REQUEST_TYPE_GET_USER_DIRECTORY, 6, baseUrlToUse, macAdress, userMsisdn, userKey, online, -1, -1, -1, -1,-1, null);
	}

	final public void requestDeviceKey(String userDirUrl) {
		// An empty array is passed, so every device-key request gives getOperationId the same
		// inputs whatever userDirUrl is. The same holds for the deployment, device-agent, summary
		// and remote-account requests below.
		int operationId = getOperationId(UserDirectoryRequestFactory.REQUEST_TYPE_GET_DEVICE_KEY, new String[] {});
		insertRequest(requestFactory, operationId, UserDirectoryRequestFactory.REQUEST_TYPE_GET_DEVICE_KEY, 6, userDirUrl, null, null, null, null, -1, -1, -1, -1,-1, null);
	}

	final public void requestDeployment(String deviceKey) {
		int operationId = getOperationId(UserDirectoryRequestFactory.REQUEST_TYPE_GET_DEPLOYMENT,new String[] {});
		insertRequest(requestFactory, operationId, UserDirectoryRequestFactory.REQUEST_TYPE_GET_DEPLOYMENT, 6, deviceKey, null, null, null, null, -1, -1, -1, -1, -1,null);
	}

	final public void requestDeviceAgents(String deviceKey) {
		int operationId = getOperationId(UserDirectoryRequestFactory.REQUEST_TYPE_GET_DEVICEAGENTS,new String[] {});
		insertRequest(requestFactory, operationId, UserDirectoryRequestFactory.REQUEST_TYPE_GET_DEVICEAGENTS, 6, deviceKey, null, null, null, null, -1, -1, -1, -1, -1,null);
	}

	final public void requestForgotPassword(String email) {
		int operationId = getOperationId(UserDirectoryRequestFactory.REQUEST_TYPE_FORGOT_PASSWORD, new String[]{email});
		insertRequest(requestFactory, operationId, UserDirectoryRequestFactory.REQUEST_TYPE_FORGOT_PASSWORD, 6, email, null, null, null, null, -1, -1, -1, -1, -1,null);
	}

	final public void requestSummary(String gadgetPackageUrl) {
		int operationId = getOperationId(UserDirectoryRequestFactory.REQUEST_TYPE_GET_SUMMARY,new String[] {});
		insertRequest(requestFactory, operationId, UserDirectoryRequestFactory.REQUEST_TYPE_GET_SUMMARY, 4, gadgetPackageUrl, null, null, null, null, -1, -1, -1, -1, -1,null);
	}

	final public void requestRemoteAccounts(String gadgetPackageUrl) {
		int operationId = getOperationId(UserDirectoryRequestFactory.REQUEST_TYPE_GET_REMOTE_ACCOUNTS,new String[] {});
		insertRequest(requestFactory, operationId, UserDirectoryRequestFactory.REQUEST_TYPE_GET_REMOTE_ACCOUNTS, 4, gadgetPackageUrl, null, null, null, null, -1, -1, -1, -1, -1,null);
	}

	final public void createDeviceAgent(String url, String deviceName, String userMsisdn, boolean verifyValidity,
			boolean usePref, String pushProvider, String pushId,
			int batteryLevel, String networkProvider, int connectivityState, boolean upgradeRequestServedByServer,
			long upgradeRequestCallDate) {
		// The literal "true" is one of the id inputs. The url and the numeric and date arguments
		// are not part of them.
		int operationId =  getOperationId(UserDirectoryRequestFactory.REQUEST_TYPE_CREATE_DEVICEAGENT, new String[]{"true", deviceName, userMsisdn});
		// Everything for this request travels in the Bundle, and every positional slot of
		// insertRequest is null or -1.
		Bundle args = new Bundle();
		args.putBoolean("create", true);
		args.putString("deviceType", deviceName);
		args.putString("addressMsisdn", userMsisdn);
		args.putString("urlDeviceAgent", url);
		args.putBoolean("forceValidation", verifyValidity);
		args.putBoolean("useStandardPort", usePref);
		// Optional strings are added only when non-empty. A null or "" push provider, push id or
		// network provider leaves its key out entirely instead of storing an empty value.
		if(!TextUtils.isEmpty(pushProvider)){
		args.putString("text", pushProvider);}
		if(!TextUtils.isEmpty(pushId)){
		args.putString("smscode", pushId);}
		// A negative battery or connectivity value adds no key. For example, -1 is skipped, while
		// 0 is still stored.
		if(batteryLevel >= 0) {
			args.putInt("batteryLevel", batteryLevel);
		}
		if(!TextUtils.isEmpty(networkProvider)){
		args.putString("networkType", networkProvider);}
		if(connectivityState >= 0) {
			args.putInt("signalStrength", connectivityState);
		}
		// When true, the flag is stored as the integer 1 under "roaming". When false the key is
		// absent rather than 0.
		if(upgradeRequestServedByServer) {
			args.putInt("roaming", 1);
		}
		
		// The call date goes through DateTools.formatDate and is stored only when that returns
		// non-null.
		String serializedDate = DateTools.formatDate(upgradeRequestCallDate);
		if (serializedDate != null) {
			args.putString("statusRespDate", serializedDate);
		}
		
		insertRequest(requestFactory, operationId, UserDirectoryRequestFactory.REQUEST_TYPE_CREATE_DEVICEAGENT, 4, null, null, null, null, null, -1, -1, -1, -1,-1, args);
	}

	final public void setPushToken(String url, String newPushId) {

		// Uses the update type, so the factory builds the same BRequestDeviceAgent as
		// updateDeviceAgent. Only the token and url keys are set, each only when non-empty.
		int operationId = getOperationId(UserDirectoryRequestFactory.REQUEST_TYPE_UPDATE_DEVICEAGENT,new String[]{newPushId});
		Bundle args = new Bundle();
		if(!TextUtils.isEmpty(newPushId)){
		args.putString("addressToken", newPushId);}
		if(!TextUtils.isEmpty(url)){
		args.putString("urlDeviceAgent", url);}
		insertRequest(requestFactory, operationId, UserDirectoryRequestFactory.REQUEST_TYPE_UPDATE_DEVICEAGENT, 4, null, null, null, null, null, -1, -1, -1, -1, -1,args);
	}

	final public void updateDeviceAgent(String url, String deviceName, String userMsisdn, String pushId,
			boolean verifyValidity, boolean usePref, String pushProvider, String operator,
			int batteryLevel, String networkProvider, int connectivityState, boolean upgradeRequestServedByServer,
			long upgradeRequestCallDate) {

		// Unlike createDeviceAgent, this method treats url, push id and device name as optional.
		// It still writes addressMsisdn even when userMsisdn is null or empty.
		int operationId = getOperationId(UserDirectoryRequestFactory.REQUEST_TYPE_UPDATE_DEVICEAGENT,new String[]{deviceName, userMsisdn, pushId});
		Bundle args = new Bundle();
		if(!TextUtils.isEmpty(url)){
			args.putString("urlDeviceAgent", url);}
		if(!TextUtils.isEmpty(pushId)){
			args.putString("addressToken", pushId);}
		if(!TextUtils.isEmpty(deviceName)){
			args.putString("deviceType", deviceName);}
		args.putString("addressMsisdn", userMsisdn);
		args.putBoolean("forceValidation", verifyValidity);
		args.putBoolean("useStandardPort", usePref);
		if(!TextUtils.isEmpty(pushProvider)){
			args.putString("text", pushProvider);}
		if(!TextUtils.isEmpty(operator)){
			args.putString("smscode", operator);}
		if(batteryLevel >= 0) {
			args.putInt("batteryLevel", batteryLevel);
		}
		if(!TextUtils.isEmpty(networkProvider)){
			args.putString("networkType", networkProvider);}
		if(connectivityState >= 0) {
			args.putInt("signalStrength", connectivityState);
		}
		// The roaming flag and the formatted call date follow the same rules as in
		// createDeviceAgent.
		if(upgradeRequestServedByServer) {
			args.putInt("roaming", 1);
		}
		
		String serializedDate = DateTools.formatDate(upgradeRequestCallDate);
		if (serializedDate != null) {
			args.putString("statusRespDate", serializedDate);
		}
		insertRequest(requestFactory, operationId, UserDirectoryRequestFactory.REQUEST_TYPE_UPDATE_DEVICEAGENT, 4, null, null, null, null, null, -1, -1, -1, -1, -1,args);
	}

	final public void requestUserProvisioning(String providAccountUrl, String accountId,
			String lastName, String accountType, String creationMode, String origin, boolean sendWelcomeSms,
			String language) {
		// Every argument is put into the Bundle unconditionally, so a null argument is stored as a
		// key with a null value. The boolean goes under "useStandardPort".
		int operationId = getOperationId(UserDirectoryRequestFactory.REQUEST_TYPE_USER_PROVISIONNING, new String[]{accountId, lastName, accountType, creationMode, origin});
		Bundle args = new Bundle();
		args.putString("login", providAccountUrl);
		args.putString("password", accountId);
		args.putString("email", lastName);
		args.putString("firstName", accountType);
		args.putString("lastName", creationMode);
		args.putString("msisdn", origin);
		args.putBoolean("useStandardPort", sendWelcomeSms);
		args.putString("text", language);

		insertRequest(requestFactory, operationId, UserDirectoryRequestFactory.REQUEST_TYPE_USER_PROVISIONNING, 3, null, null, null, null, null, -1, -1, -1, -1, -1,args);
	}

	final public void validateSmsCode(String login, String firstName, String lastName, String password) {
		// Only the first two arguments feed the operation id, but all four go into the Bundle. The
		// finalize-account type used here maps to the provisioning connector in the factory.
		int operationId = getOperationId(UserDirectoryRequestFactory.REQUEST_TYPE_FINALIZE_ACCOUNT, new String[]{login, firstName});
		Bundle args = new Bundle();
		args.putString("smscode", login);
		args.putString("token", firstName);
		args.putString("locale", lastName);
		args.putString("timeZone", password);

		insertRequest(requestFactory, operationId, UserDirectoryRequestFactory.REQUEST_TYPE_FINALIZE_ACCOUNT, 3, null, null, null, null, null, -1, -1, -1, -1, -1,args);
	}

	final public void requestRhmDatasUrl(String serivicedUrl) {
		// The same URL is both the only id input and the first request value.
		int operationId = getOperationId(UserDirectoryRequestFactory.REQUEST_TYPE_GET_RHM_DATAS_URL, new String[]{serivicedUrl});
		insertRequest(requestFactory, operationId, UserDirectoryRequestFactory.REQUEST_TYPE_GET_RHM_DATAS_URL, 3, serivicedUrl, null, null, null, null, -1, -1, -1, -1, -1,null);
	}

	final public void requestProfile(String url) {

		// Passes null as the id inputs, so the URL takes no part in the operation id.
		int operationId = getOperationId(UserDirectoryRequestFactory.REQUEST_TYPE_GET_PROFILE, null);
		insertRequest(requestFactory, operationId, UserDirectoryRequestFactory.REQUEST_TYPE_GET_PROFILE, 3, url, null, null, null, null, -1, -1, -1, -1, -1,null);
	}

	final public void requestFullDataUris(String urlServiceUserProfile, String buzzUrl, String ssoDomain, String userProfileAsProperties,
			String loginUserServiceEntity, String addressBookUrl) {

		// All six strings feed the operation id. The first five fill the positional slots of
		// insertRequest. The address book URL goes only into the Bundle, under "urladdressbook",
		// and only when non-empty.
		int operationId = getOperationId(UserDirectoryRequestFactory.REQUEST_TYPE_GET_DATA_URI_FOR_SERVICE,
				new String[]{urlServiceUserProfile, buzzUrl, ssoDomain, userProfileAsProperties, loginUserServiceEntity, addressBookUrl});
		Bundle args = new Bundle();
		if(!TextUtils.isEmpty(addressBookUrl)){
			args.putString("urladdressbook", addressBookUrl);}
		insertRequest(requestFactory, operationId, UserDirectoryRequestFactory.REQUEST_TYPE_GET_DATA_URI_FOR_SERVICE, 3, urlServiceUserProfile, buzzUrl, ssoDomain, userProfileAsProperties, loginUserServiceEntity, -1, -1, -1, -1, -1,args);
	}

}

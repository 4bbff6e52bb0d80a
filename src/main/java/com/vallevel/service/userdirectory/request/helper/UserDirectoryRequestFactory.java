/*
 * Turns an integer request type into a new user-directory request connector. A caller passes one
 * of the REQUEST_TYPE_ constants and an Android Context to newRequest. It gets back a fresh
 * connector that already holds that context, or null when the type matches no case.
 */
package com.vallevel.service.userdirectory.request.helper;

import android.content.Context;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.BAbstractRequestConnector;
import com.vallevel.service.request.IRequestFactory;
import com.vallevel.service.userdirectory.UserDirectoryManager;
import com.vallevel.service.userdirectory.request.connector.BRequestDeviceAgent;
import com.vallevel.service.userdirectory.request.connector.BRequestForgotPassword;
import com.vallevel.service.userdirectory.request.connector.BRequestGetDataUriConnector;
import com.vallevel.service.userdirectory.request.connector.BRequestGetDeployment;
import com.vallevel.service.userdirectory.request.connector.BRequestGetDeviceAgent;
import com.vallevel.service.userdirectory.request.connector.BRequestGetDeviceKey;
import com.vallevel.service.userdirectory.request.connector.BRequestGetProfile;
import com.vallevel.service.userdirectory.request.connector.BRequestGetRemoteAccounts;
import com.vallevel.service.userdirectory.request.connector.BRequestGetSummary;
import com.vallevel.service.userdirectory.request.connector.BRequestGetUrlDatasRhm;
import com.vallevel.service.userdirectory.request.connector.BRequestGetUserInfo;
import com.vallevel.service.userdirectory.request.connector.BRequestGetUserRoot;
import com.vallevel.service.userdirectory.request.connector.BRequestUserProvisionning;

public class UserDirectoryRequestFactory implements IRequestFactory {
	protected static final String TAG = "UserDirectoryRequestFactory - ";

	private static boolean LOCAL_DEBUG = UserDirectoryManager.LOCAL_DEBUG;

	/**
	 * The request type codes run from 11 to 23 and then jump to 45 and 46. Each value has its own
	 * case in newRequest, so adding a code needs both a constant here and a case there.
	 */
	public final static int REQUEST_TYPE_GET_USER_DIRECTORY = 11;

	public final static int REQUEST_TYPE_GET_USER_ROOT = 12;

	public final static int REQUEST_TYPE_GET_DEVICE_KEY = 13;

	public final static int REQUEST_TYPE_GET_DEPLOYMENT = 14;

	public final static int REQUEST_TYPE_GET_DEVICEAGENTS = 15;

	public final static int REQUEST_TYPE_FORGOT_PASSWORD = 16;

	public final static int REQUEST_TYPE_GET_SUMMARY = 17;

	public final static int REQUEST_TYPE_USER_PROVISIONNING = 18;

	public final static int REQUEST_TYPE_CREATE_DEVICEAGENT = 19;

	public final static int REQUEST_TYPE_UPDATE_DEVICEAGENT = 20;

	public final static int REQUEST_TYPE_FINALIZE_ACCOUNT = 21;

	public final static int REQUEST_TYPE_GET_RHM_DATAS_URL = 22;

	public final static int REQUEST_TYPE_GET_PROFILE = 23;

	public final static int REQUEST_TYPE_GET_DATA_URI_FOR_SERVICE = 45;

	public final static int REQUEST_TYPE_GET_REMOTE_ACCOUNTS = 46;

	public UserDirectoryRequestFactory() {
	}

	/**
	 * A new connector is built on every call, so no instance is shared between requests. For
	 * example, type 17 yields a BRequestGetSummary with its context set. An unlisted value such as
	 * 30 leaves request null, logs an error and returns null, so callers must check the result.
	 */
	@Override
	public BAbstractRequestConnector newRequest(Context a_Context,
			int a_RequestType) {

		BAbstractRequestConnector request = null;

		switch (a_RequestType) {

		case REQUEST_TYPE_GET_USER_DIRECTORY:

			request = new BRequestGetUserInfo();
			break;

		case REQUEST_TYPE_GET_USER_ROOT:
			request = new BRequestGetUserRoot();
			break;

		case REQUEST_TYPE_GET_DEVICE_KEY:
			request = new BRequestGetDeviceKey();
			break;

		case REQUEST_TYPE_GET_DEPLOYMENT:
			request = new BRequestGetDeployment();
			break;

		case REQUEST_TYPE_GET_REMOTE_ACCOUNTS:
			request = new BRequestGetRemoteAccounts();
			break;

		case REQUEST_TYPE_GET_DEVICEAGENTS:
			request = new BRequestGetDeviceAgent();
			break;

		// Types 19 and 20 both yield a BRequestDeviceAgent, so this factory returns the same class
		// for create and update.
		case REQUEST_TYPE_CREATE_DEVICEAGENT:
			request = new BRequestDeviceAgent();
			break;

		case REQUEST_TYPE_UPDATE_DEVICEAGENT:
			request = new BRequestDeviceAgent();
			break;

		case REQUEST_TYPE_FORGOT_PASSWORD:
			request = new BRequestForgotPassword();
			break;

		case REQUEST_TYPE_GET_SUMMARY:
			request = new BRequestGetSummary();
			break;

		case REQUEST_TYPE_GET_DATA_URI_FOR_SERVICE:
			request = new BRequestGetDataUriConnector();
			break;

		case REQUEST_TYPE_USER_PROVISIONNING:
			request = new BRequestUserProvisionning();
			break;

		// Finalizing an account (type 21) builds the same BRequestUserProvisionning class as type
		// 18.
		case REQUEST_TYPE_FINALIZE_ACCOUNT:
			request = new BRequestUserProvisionning();
			break;

		case REQUEST_TYPE_GET_RHM_DATAS_URL:
			request = new BRequestGetUrlDatasRhm();
			break;

		case REQUEST_TYPE_GET_PROFILE:
			request = new BRequestGetProfile();
			break;
		}

		// The context is set only on a connector that was actually created. The null check turns
		// an unknown type into a logged failure here instead of a thrown exception.
		if (request != null) {
			request.setContext(a_Context);
		} else {
			Log.e(CoreConfig.serviceName, "UserDirectoryRequestFactory - newRequest FAILED invalid request type");
		}

		return request;
	}

}

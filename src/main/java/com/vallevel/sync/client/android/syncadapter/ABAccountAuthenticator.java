/*
 * Acts as the account authenticator for the sync account type. Adding an account hands the
 * framework an intent that opens a login screen, whose action string DeviceServiceApi builds from
 * ACTION_LOGIN. The credential, token, label and feature callbacks do no work and return null,
 * logging first when debug is on. Removal is allowed or refused by the flag given to the
 * constructor, and an allowed removal also resets the stored sync info through SyncCoreServices.
 */
package com.vallevel.sync.client.android.syncadapter;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.sync.SyncCoreServices;

public class ABAccountAuthenticator extends AbstractAccountAuthenticator {

	// Authentication Service context
	private Context mContext;
	private static final String TAG = "ABAccountAuthenticator - ";

	/**
	 * Passed to DeviceServiceApi.getAction in addAccount to form the login intent action; it is
	 * public and not final, so any code can reassign it before an account is added.
	 */
	public static String ACTION_LOGIN = "action.LOGIN";

	/**
	 * Set once in the constructor; getAccountRemovalAllowed uses it both as its answer and to
	 * decide whether to reset sync info.
	 */
	private boolean mAllowSyncAdapterRemoval;


	public ABAccountAuthenticator(Context context, boolean bAllowSyncAdapterRemoval) {
		super(context);
		mContext = context;
		mAllowSyncAdapterRemoval = bAllowSyncAdapterRemoval; 
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) throws NetworkErrorException {
		final Bundle bundle = new Bundle();

		// Returning an intent under KEY_INTENT, rather than an account, makes AccountManager
		// launch that activity; the response object travels with it so the login screen can report
		// back.
		final Intent intent = new Intent(DeviceServiceApi.getAction(mContext , ACTION_LOGIN));
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		// NEW_TASK is needed because the intent is started from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);

		return bundle;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.serviceName, TAG + "confirmCredentials");
		}
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.serviceName, TAG + "editProperties");
		}
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
	throws NetworkErrorException {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.serviceName, TAG + "getAuthToken");
		}
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.serviceName, TAG + "getAuthTokenLabel");
		}
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.serviceName, TAG + "updateCredentials");
		}
		return null;
	}

	@Override
	public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account)
	throws NetworkErrorException {
		final Bundle result = new Bundle();
		// AccountManager reads KEY_BOOLEAN_RESULT to decide whether the account may be removed.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, mAllowSyncAdapterRemoval);

		// if user is allowed to remove the account from settings,
		// reset the sync info for this account
		if (mAllowSyncAdapterRemoval) {
			SyncCoreServices.resetSyncInfo(mContext);
		}
		return result;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
			String[] features) throws NetworkErrorException {
		return null;
	}

}

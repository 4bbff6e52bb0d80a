package com.vallevel.service.observer;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.BAbstractObserversManager;
import com.vallevel.service.BAbstractObserversManager.INotificationObserver;

import java.util.Map;

/**
 * Watches account changes through AccountManager. It uses the same delayed notification as
 * BAbstractContentObserver, with this object as the thread's Runnable.
 */
public class SyncAccountObserver implements OnAccountsUpdateListener, BAbstractObserversManager.INotificationObserver, Runnable
{
	private static final boolean LOCAL_DEBUG = DataObserversManager.LOCAL_DEBUG;

	public SyncAccountObserver() { super(); }

    // Context
    protected Context 								context				= null;

	// Activity variables
	protected boolean								registered			= false;
	protected DataObserversManager 					manager				= null;
	protected DataObserversManager.NotificationContentChanged	changedType;

	// Internal variables
	private boolean									pending			= false;
	private Thread									thread			= null;
	/**
	 * No parameter sets this here, so the delay is always 5000 ms.
	 */
	private int										checkInterval	= 5000;
	private int										changeCount	= 0;


	/**************************************************************************
	 ******* 			  INotificationObserver Implementation         ********
	 *************************************************************************/

	public void onCreate(Context a_context, Map<String, String> a_parameters) {
		if(LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, "SyncAccountObserver - onCreate");

		this.context	= a_context;
		// Ignores the parameters; only the context and the type are kept.
		changedType = DataObserversManager.NotificationContentChanged.SYNC_ACCOUNT;
	}

	public void setManager(BAbstractObserversManager a_manager) {
		this.manager = (DataObserversManager) a_manager;
	}

	public void enable(boolean a_bEnable) {
		if (LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, "SyncAccountObserver - enable a_bEnable "+a_bEnable);

		if (a_bEnable) {
			if(LOCAL_DEBUG)
				Log.i(CoreConfig.serviceName, "SyncAccountObserver - enable");

			// Already registered: nothing is added, so the listener is never added twice.
			if (registered)
			{
				if (LOCAL_DEBUG)
					Log.i(CoreConfig.serviceName, "SyncAccountObserver - registerContentObserver: observer already registered.");
			}
			else try
			{
				AccountManager syncAccountManager = AccountManager.get(context);
				// Registers only when GET_ACCOUNTS is granted. Otherwise registered stays false,
				// so isEnabled returns false and backGroundRequired ignores this observer.
				int permissionCheck = ActivityCompat.checkSelfPermission(context,
						Manifest.permission.GET_ACCOUNTS);

				if (permissionCheck == PackageManager.PERMISSION_GRANTED)
				{
					// A null handler delivers callbacks on the main thread. false skips the
					// immediate callback with the current accounts.
					syncAccountManager.addOnAccountsUpdatedListener(this, null, false);

					if (LOCAL_DEBUG)
						dumpAccounts(syncAccountManager.getAccounts());

					registered	= true;
				}
				else{
					Log.e(CoreConfig.serviceName, "SyncAccountObserver - registerContentObserver: GET_ACCOUNTS not PERMISSION_GRANTED ");
				}

			}catch (Exception e){
				// Any failure leaves registered false.
				Log.e(CoreConfig.serviceName, "SyncAccountObserver - registerContentObserver: Exception ", e);
			}

		} else {
			unregisterAccountListener();
		}
	}

	public boolean isEnabled() {
		if (LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, "SyncAccountObserver - isEnabled "+registered);

		return registered;
	}

	public void onDestroy() {
		if (LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, "SyncAccountObserver - onDestroy");

		if (LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, "SyncAccountObserver - onDestroy");

		unregisterAccountListener();
	}

	private void unregisterAccountListener()
	{
		if (LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, "SyncAccountObserver - unregisterAccountListener");

		// registered is cleared only when removal succeeds; after an exception it stays true.
		if (registered)
		{
			try
			{
				AccountManager.get(context).removeOnAccountsUpdatedListener(this);

				registered	= false;
			}
			catch (Exception e)
			{
				Log.e(CoreConfig.serviceName, "SyncAccountObserver - unregisterContentObserver: Exception ", e);
			}
		}
	}

	/**
	 * Handle account updates when this is detected by AccountManager
	 *
	 * @param accounts Updated accounts
	 */
	public void onAccountsUpdated(Account[] accounts) {
		if (CoreConfig.DEBUG)
			Log.i(CoreConfig.serviceName, "SyncAccountObserver - Configuration accounts changed");

		if (LOCAL_DEBUG)
			dumpAccounts(accounts);

		if (LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, "SyncAccountObserver - launchWithDelay: check="+pending+", cpt="+changeCount);

		// Same debounce as launchWithDelay. While a thread is pending, changeCount rises to at
		// most 2, and each rise adds one 5000 ms wait.
		if (pending)
		{
			if (changeCount < 2)
			{
				changeCount++;

				if (LOCAL_DEBUG)
					Log.i(CoreConfig.serviceName, "SyncAccountObserver - launchWithDelay: wait thread...");
			}

			return;
		}

		if (LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, "SyncAccountObserver - launchWithDelay: start thread!!!");

		// Starting at one gives at least one full interval before notifying.
		changeCount	= 1;
		// Set before the thread starts, so later updates are counted instead of starting another
		// thread.
		pending = true;
		thread	= new Thread(this);
		thread.start();
	}

	private static void dumpAccounts(Account[] accounts)
	{
		Log.i(CoreConfig.serviceName, "SyncAccountObserver - dumpAccounts");
		for (int i = 0; i < accounts.length; ++i) {
			Log.i(CoreConfig.serviceName, "SyncAccountObserver - dumpAccounts: name=" + accounts[i].name + ", type=" + accounts[i].type);
		}
		Log.i(CoreConfig.serviceName, "--------------------------");
	}

	@Override
	public void run()
	{
		if(LOCAL_DEBUG) Log.i(CoreConfig.serviceName, "SyncAccountObserver - launchWithDelay.run, we wait for check, cptSyncAuto = "+changeCount);

		while(changeCount>0)
		{
			try
			{
				if(LOCAL_DEBUG) Log.i(CoreConfig.serviceName, "SyncAccountObserver - launchWithDelay.run, we wait for ms: "+checkInterval);

				Thread.sleep(checkInterval);

			} catch (Exception e) {
				Log.e(CoreConfig.serviceName, "SyncAccountObserver - launchWithDelay.run: exception"+e);
			}

			changeCount--;

			if(LOCAL_DEBUG) Log.i(CoreConfig.serviceName, "SyncAccountObserver - launchWithDelay.run, cptSyncAuto = "+changeCount);
		}

		// No URI is passed; listeners receive only SYNC_ACCOUNT.
		if(manager!=null)
			manager.notifyContentChanged(changedType, null,null);

		// Cleared last, so updates during the wait only raise the count.
		pending = false;
		thread = null;
	}

@Override
public void onNewCommand(Intent serviceIntent) {

	}
}

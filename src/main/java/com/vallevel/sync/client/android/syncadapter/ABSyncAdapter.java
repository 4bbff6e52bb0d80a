/*
 * Runs a sync for the Android sync framework by driving a SyncLauncher from the device service
 * API. onPerformSync creates the API through initApp, polls until onServiceStarted sets the
 * started flag and fetches the launcher, then either starts a sync for the databases matched to
 * the authority or, for an empty sync, only listens. Either way the sync thread blocks on the
 * static _syncLock until _bSyncDone is set by onSyncState, onSyncCanceled, onServiceStopped or
 * onClose, each of which sets the flag and notifies under the lock. The error code last kept in
 * _retCode then decides SyncResult.databaseError.
 */
package com.vallevel.sync.client.android.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.vallevel.api.ApiException;
import com.vallevel.api.ApiInstance;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.ApiLauncherFactory;
import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncLauncher;
import com.vallevel.api.sync.launcher.SyncObserver;
import com.vallevel.api.sync.launcher.SyncProfile;
import com.vallevel.api.sync.launcher.SyncRetCode;
import com.vallevel.api.sync.launcher.SyncState;
import com.vallevel.api.sync.launcher.SyncStateKey;
import com.vallevel.api.sync.launcher.SyncType;
import com.vallevel.app.CoreConfig;
import com.vallevel.tools.calendar.CalendarTools;
import com.vallevel.tools.calendar.CalendarTools$Calendars;

import java.util.Map;

public class ABSyncAdapter extends AbstractThreadedSyncAdapter implements ServiceObserver , SyncObserver {

	private static final String TAG = "ABSyncAdapter - ";
	/**
	 * Since this constant is always false, every if (LOCAL_DEBUG) block is dead code.
	 */
	protected final static boolean LOCAL_DEBUG = false && CoreConfig.DEBUG;	// Replace && with || to have local debug

	/**
	 * Extras key read in onPerformSync; when true no sync is started there and the thread only
	 * waits for state notifications.
	 */
	public static final String PARAM_EMPTY_SYNC = "exmpty_sync";

	/** The internal API instance. */
	protected ApiInstance _api = null;
	/** The internal SyncLauncher object. */
	protected SyncLauncher _syncLauncher = null;

	/** The internal boolean consider that the service is not started. */
	private boolean _bServiceStarted = false;

	/** The internal retCode object. */
	protected SyncRetCode _retCode = null;

	// to be locked on synchronized.
	private static final Object _syncLock = new Object();

	/** Set under _syncLock before each notify, so a sync thread that comes to wait later does not wait. */
	private static boolean _bSyncDone = false;

	/** The internal boolean set to true if syncObserver registered. */
	private boolean _bSyncObserverRegistered = false;

	/** The internal integer resource of application settings factory. */
	protected int _iresServicefactory = -1;

	/** The internal integer resource of account settings. */
	protected int _iresAccount = -1;

	/** The internal context. */
	protected Context _context;


	public ABSyncAdapter(Context context, String packageName) {
		// Passing true sets autoInitialize, so the framework marks the account syncable on its
		// first sync.
		super(context, true);
		_context = context;
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "ABSyncAdapter created with context : " + context);

	}


	/**
	 * Releases any thread waiting in onPerformSync before tearing down, then drops the observer
	 * registration and closes the API instance; failures in either step are only logged.
	 */
	public void onClose() {
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "onClose");
		synchronized (_syncLock) {
			_bSyncDone = true;
			_syncLock.notify ();
		}
		if (_syncLauncher != null && _bSyncObserverRegistered)
			try {
				_syncLauncher.unregisterServiceObserver(this);
				_bSyncObserverRegistered = false;
			} catch (SyncException e) {
				Log.e(CoreConfig.serviceName, TAG + "onClose: SyncException", e);
			}
	    try {
	        ApiLauncherFactory.closeInstance(_context, true);
	    } catch (ApiException e) {
            Log.e(CoreConfig.serviceName, TAG + "onClose: exception", e);
        }
	}

	/**
	 * Gives the databases to synchronize for a content authority.
	 * 
	 * @return the databases, or null if the authority is not supported
	 */
	protected SyncDatabase[] createDatabases(String strAuthority) {
		if (LOCAL_DEBUG) {
			Log.d(CoreConfig.serviceName, TAG + "createDatabases, authority = " + strAuthority);
		}
		SyncDatabase[] oResult = null;

		// Example: "com.android.contacts" yields {CONTACT}, the calendar provider authority yields
		// {EVENT}, and any other string leaves null, which onPerformSync treats as unsupported and
		// returns without syncing.
		if (strAuthority.equals("com.android.contacts")) {
			if (CoreConfig.DEBUG)
				Log.d(CoreConfig.serviceName, TAG + "createDatabases, sync type CONTACT");
			oResult = new SyncDatabase[] { SyncDatabase.CONTACT };
		}
		else if (strAuthority.equals(CalendarTools$Calendars.authority)) {
			if (CoreConfig.DEBUG)
				Log.d(CoreConfig.serviceName, TAG + "createDatabases, sync type EVENT");
			oResult = new SyncDatabase[] { SyncDatabase.EVENT };
		}
		if (oResult == null)
			Log.e(CoreConfig.serviceName, TAG + "createDatabases: this authority is not supported " + strAuthority);
		return oResult;
	}


	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.serviceName, TAG + "onPerformSync, authority = " + authority);
		}

		// Cleared before initApp so that a started or done flag left over from an earlier run cannot
		// skip the wait; onServiceStarted and the releases set them again.
		_bServiceStarted = false;
		_bSyncDone = false;
		initApp();

		// onServiceStarted, called through the observer registered in initApp, is what ends this
		// wait and also fills _syncLauncher.
		waitForServiceStarted();

		if (!_bServiceStarted)
		{
			Log.w(CoreConfig.serviceName, TAG + "onPerformSync: device service not started. exit.");
			return;
		}

		if (_syncLauncher == null)
		{
			Log.w(CoreConfig.serviceName, TAG + "onPerformSync: _synclauncher invalid. exit.");
			return;
		}

		// A missing extras bundle means a normal sync.
		boolean bEmptySync = false;
		if (extras != null) 
		{
			bEmptySync = extras.getBoolean(PARAM_EMPTY_SYNC);
		}
		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "onPerformSync, bEmptySync = " + bEmptySync);

		if (bEmptySync) 
		{
			// no sync started here, only wait for the sync state notifications
			try {
				registerSyncObserver();
				synchronized (_syncLock) {
					// The flag stays set after a notify, so a release that came before the wait is
					// not lost, and the loop also absorbs spurious wakeups.
					while (!_bSyncDone)
						_syncLock.wait();
				}
			} catch (InterruptedException e) {
				Log.e(CoreConfig.serviceName, TAG + "onPerformSync: InterruptedException during sync", e);
			} finally {
				unregisterSyncObserver();
			}
			if (LOCAL_DEBUG)
				Log.d(CoreConfig.serviceName, TAG + "onPerformSync: end");
		}
		else {
			SyncDatabase[] oDatabases = createDatabases(authority);
			if (oDatabases == null) {
				Log.e(CoreConfig.serviceName, TAG + "onPerformSync: this authority is not supported " + authority);
				return ;
			}

			try {
				if (LOCAL_DEBUG)
					Log.d(CoreConfig.serviceName, TAG + "onPerformSync before sync");

				// start a synchronization
				SyncType eTypeMode = SyncType.SYNC_TYPE_MODE_MANUAL;

				Map<SyncConfigKey, Object> parameters = _syncLauncher.getSyncParameters();

				// Extras map to (mode, STOP_IF_NO_CHANGE) as follows: MANUAL=true gives (MANUAL,
				// false); MANUAL=false gives (MANUAL, true); no MANUAL key and no UPLOAD key gives
				// (CLIENT_ALERT, true); no MANUAL key with UPLOAD=false gives (CLIENT_ALERT,
				// false); null extras keeps (MANUAL, false).
				boolean bStopIfNotChange = false;
				if (extras != null) { 
					if (extras.containsKey(ContentResolver.SYNC_EXTRAS_MANUAL))
					{
						bStopIfNotChange = !extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL);
					}
					else {
						// automatic sync
						eTypeMode = SyncType.SYNC_TYPE_MODE_CLIENT_ALERT;
						if (!extras.containsKey(ContentResolver.SYNC_EXTRAS_UPLOAD)) {
							bStopIfNotChange = true;
						}
						else {
							bStopIfNotChange = extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD);
						}
					}
					if (LOCAL_DEBUG) {
						Log.d(CoreConfig.serviceName, TAG + "onPerformSync: starting sync bStopIfNotChange " + bStopIfNotChange);
					}
				}

				// The map from getSyncParameters is changed in one key and written back, so the
				// other settings it holds are passed on unchanged.
				parameters.put(SyncConfigKey.STOP_IF_NO_CHANGE, bStopIfNotChange);
				_syncLauncher.setSyncParameters(parameters);

				for (SyncDatabase oSyncType : oDatabases) {
					_syncLauncher.registerDatabase(oSyncType, null);
				}

				// The observer is registered before startSync so a START_SYNC or END_SYNC sent
				// right away reaches onSyncState.
				registerSyncObserver();
				_syncLauncher.startSync(SyncProfile.SYNC, oDatabases, eTypeMode);

				synchronized (_syncLock) {
					while (!_bSyncDone)
						_syncLock.wait();
				}

			} catch (SyncException oException) {
				Log.e(CoreConfig.serviceName, TAG + "onPerformSync: SyncException during sync", oException);
			} catch (InterruptedException e) {
				Log.e(CoreConfig.serviceName, TAG + "onPerformSync: InterruptedException during sync", e);
			}
			finally {
				// Runs on every exit from the try, including after a SyncException from startSync,
				// so this adapter stops receiving state callbacks.
				unregisterSyncObserver();
			}

		}

		if (_retCode != null) {
			if (LOCAL_DEBUG)
				Log.d(CoreConfig.serviceName, TAG + "onPerformSync: retcode=" + _retCode);

			// Any code not listed below, such as a start error passed on through START_SYNC, sets
			// databaseError so the framework sees the sync as failed.
			switch (_retCode) {
			// all following codes are associated to a successfull synchro
			case OK: case PARTIAL_OK: case NO_MODIFICATION: case CANCELLED: case LOW_BATTERY: case ENQUEUED: case DELAYED: case SYNC_ALREADY_STARTED:
				syncResult.databaseError = false;
				break;

			default :
				syncResult.databaseError = true;
			break;
			}

			

		}
		else {
			// syncResult is then left as the framework passed it.
			Log.w(CoreConfig.serviceName, TAG + "onPerformSync: no retCode available at end of sync.");
		}

		if (LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "// ------------------- end onPerformSync      --------------------" );
	}


	/**
	 * Called when synchronization is cancelled.
	 * This method allow the developper to process the synchro that have just
	 * been broken
	 */
	@Override
	public void onSyncCanceled() 
	{
		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "onSyncCanceled");

		// Asks the launcher to stop, then releases the sync thread waiting in onPerformSync and
		// drops the sync observer here directly.
		try {
			// stop sync if not already done
			if (_syncLauncher != null) {
				_syncLauncher.stopSync(false);
			}
			synchronized (_syncLock) {
				_bSyncDone = true;
				_syncLock.notify ();
			}

			if (_bSyncObserverRegistered)
			{
				_syncLauncher.unregisterSyncObserver(this);
				_bSyncObserverRegistered = false;
			}
		} catch (SyncException e) {
			Log.e(CoreConfig.serviceName, TAG + "onSyncCanceled: SyncException during unregisterSyncObserve", e);
		}
	}


	@Override
	public void onSyncState(SyncState state, Map<SyncStateKey,Object> stateMap) {
		// Only START_SYNC with a code other than OK, SUSPENDED and END_SYNC release the waiting
		// thread; other states are ignored.
		switch (state) {
		case START_SYNC:
		{
			// state of the synchro
			if (LOCAL_DEBUG)
				Log.d(CoreConfig.serviceName, TAG + "onSyncState: received " + state);

			if (stateMap != null) {
				_retCode = (SyncRetCode) stateMap.get(SyncStateKey.ERROR_CODE);
				// A START_SYNC with OK or no code leaves the thread waiting for END_SYNC or
				// SUSPENDED; any other code means the sync did not start, so the wait ends and
				// that code decides syncResult.
				if (_retCode != null && (_retCode != SyncRetCode.OK)) {
					// error on start
					synchronized (_syncLock) {
						_bSyncDone = true;
						_syncLock.notify ();
					}
				}
			}
		}
		break;

		case SUSPENDED:
		case END_SYNC:
		{
			// state of the synchro
			if (LOCAL_DEBUG)
				Log.d(CoreConfig.serviceName, TAG + "onSyncState: received " + state);
			// SUSPENDED is handled like END_SYNC: its code becomes the final result.
			_retCode = (SyncRetCode) stateMap.get(SyncStateKey.ERROR_CODE);

			// finish the sync
			synchronized (_syncLock) {
				_bSyncDone = true;
				_syncLock.notify ();
			}

		}
		break;

		default:
			break;
		}
	}

	/**
	 * wait maximum 60 seconds for the service to start
	 */
	private void waitForServiceStarted()
	{
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "waitForServiceStarted");

		// iNbTry counts from 1 and the loop gives up when it reaches 60, so at most 59 one-second
		// sleeps run before returning with _bServiceStarted still false.
		int iNbTry = 1;

		// limit to one minute
		while (!_bServiceStarted) {
			if (iNbTry == 60) {
				Log.e(CoreConfig.serviceName, TAG + "waitForServiceStarted: device service still not started. Give up.");
				break;
			}
			try {
				Thread.sleep(1000);
				iNbTry++;
			} catch (InterruptedException e) {
				// An interrupt also ends the wait early; onPerformSync then sees the flag false
				// and exits.
				Log.e(CoreConfig.serviceName, TAG + "waitForServiceStarted: device service still not started. Give up.");
				break;
			}
		}
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "waitServiceStarted: " + (_bServiceStarted ? "started" : "not started"));

	}

	/**
	 * from Service Observer
	 */
	@Override
	public void onServiceStarted()
	{
		// Set first so the polling loop in waitForServiceStarted stops on its next check even if
		// fetching the launcher below fails.
		_bServiceStarted = true;

		if (_api != null) {
			if (LOCAL_DEBUG)
				Log.d(CoreConfig.serviceName, TAG + "onServiceStarted (received " + _api + ")");
			try {
				// clean observer
				_api.unregisterServiceObserver(this);
				// The launcher is fetched only once the service runs; if this throws,
				// _syncLauncher keeps its earlier value, and onPerformSync exits if that is null.
				_syncLauncher = (SyncLauncher)ApiLauncherFactory.getInstance(ApiInstanceKey.SYNC);
			} catch (ApiException e) {
				Log.e(CoreConfig.serviceName, TAG + "onServiceStarted - failed ", e);
			}
		}
	}

	/**
	 * from ServiceObserver
	 */
	@Override
	public void onServiceStopped()
	{
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "onServiceStopped");

		// Clearing the flag and notifying below ends any wait in onPerformSync, which then reads
		// whatever _retCode holds.
		_bServiceStarted = false;

		if (_syncLauncher != null) {
			try {
				_syncLauncher.unregisterServiceObserver(this);
				_bSyncObserverRegistered = false;
			} catch (SyncException e) {
				Log.e(CoreConfig.serviceName, TAG + "onServiceStarted: SyncException", e);
			}
		}
		synchronized (_syncLock) {
			_bSyncDone = true;
			_syncLock.notify ();
		}
	}


	private void registerSyncObserver()
	{
		try {
			_syncLauncher.registerSyncObserver(this);
		} catch (SyncException e) {
			Log.e(CoreConfig.serviceName, TAG + "registerSyncObserver: SyncException", e);
		}
		// The flag is set even when registration threw, so unregisterSyncObserver still tries to
		// unregister.
		_bSyncObserverRegistered = true;
	}

	private void unregisterSyncObserver()
	{
		// Only acts when the flag is set; if unregistering throws, the flag stays true.
		if (_bSyncObserverRegistered)
		{
			try {
				_syncLauncher.unregisterSyncObserver(this);
				_bSyncObserverRegistered = false;
			} catch (SyncException e) {
				Log.e(CoreConfig.serviceName, TAG + "unregisterSyncObserver: SyncException during unregisterSyncObserver", e);
			}
		}
	}


	/**
	 * Create the API instance and register as service observer
	 */
	private void initApp() {
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.serviceName, TAG + "initApp");

		try {
			// The two resource ids stay -1 unless a subclass sets them before onPerformSync runs.
			ApiLauncherFactory.createInstance(_context, _iresServicefactory , _iresAccount );
			ApiLauncherFactory.enableLogs(_context, CoreConfig.DEBUG);
			_api = ApiLauncherFactory.getSDKInstance();
			// Registering here is how the adapter asks for onServiceStarted; with a null instance
			// nothing is registered at this point.
			if (_api != null) {
				_api.registerServiceObserver(this);
			}
		}	catch (Exception e) 
		{
			// Any failure is only logged; onPerformSync then relies on the service-start wait to
			// give up.
			Log.e(CoreConfig.serviceName, TAG + "initApp - Exception: " , e);
		}
	}
}

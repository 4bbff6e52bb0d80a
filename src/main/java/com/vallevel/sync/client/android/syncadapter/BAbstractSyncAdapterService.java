/*
 * Runs as one Android service that serves both an account authenticator and a sync adapter, with
 * the account name and type read from its own manifest meta-data. onCreate reads that meta-data
 * and, unless subclasses turn it off, creates or reuses the account and writes its Contacts
 * settings row. It then builds the sync adapter. onBind hands out the authenticator binder for the
 * authenticator action and the sync adapter binder otherwise. saveSyncAdapterAccount also starts
 * the SDK through initApp and registers this service as an observer. Its onServiceStarted callback
 * then hands over to an inner observer on the sync launcher, which seeds the contact sync accounts
 * with this account when the launcher has none.
 */
package com.vallevel.sync.client.android.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.api.ApiException;
import com.vallevel.api.ApiInstance;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.ApiLauncherFactory;
import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncLauncher;
import com.vallevel.app.CoreConfig;
import com.vallevel.tools.calendar.CalendarTools;
import com.vallevel.tools.calendar.CalendarTools$Calendars;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.util.ArrayList;
import java.util.List;

/**
 * @hide
 * Service handling both account authentication and the sync adapter.
 * It instantiates the authenticator or the sync adapter and returns the matching IBinder.
 * <p>
 * To add your own sync adapter, create a class extending {@link BAbstractSyncAdapterService}
 * then define the associated service in your AndroidManifest.xml file with the following meta-data:
 *
 * <br/>"syncaccountname": the account name to use for that sync adapter (mandatory).
 *
 * <br/>"syncaccounttype": the account type to use for that sync adapter (mandatory).
 *
 * <br/>"addaccountauto": optional, true when not defined.
 * <br/>true = the account is automatically added to the account manager
 * <br/>false = the account is not created, only the sync adapter account is saved
 */

public abstract class BAbstractSyncAdapterService extends Service implements ServiceObserver
{
	private static final String TAG = "BAbstractSyncAdapterService - ";
	private static final boolean LOCAL_DEBUG = CoreConfig.DEBUG && false;

    /**
     * Manifest meta-data keys read from this service's own component info in onCreate.
     */
    public static final String ADD_ACCOUNT_AUTO	= "addaccountauto";
    public static final String SYNC_ACCOUNT_NAME= "syncaccountname";
    public static final String SYNC_ACCOUNT_TYPE= "syncaccounttype";

    /**
     * Read from the ADD_ACCOUNT_AUTO meta-data only when that key is present; false makes onCreate
     * save the sync adapter settings without adding an account.
     */
    protected boolean	_bAddAccountAuto		= true;// add account automatically to manager or let the user choose ?
    /**
     * Passed to the authenticator created in onBind.
     */
    protected boolean	_syncAccountAllowRemoval= true;// Allow removal of the sync account
    /**
     * Used only when createAccount adds a new account; it then makes that account's ungrouped
     * contacts visible.
     */
    protected boolean   _displayOptionsEnable = true;
    /**
     * This and _iSynccable are applied to the contacts authority only for an account newly added
     * by createAccount.
     */
    protected boolean	_bSyncAutomatically		= true;// set syncable for contacts
    protected int		_iSynccable				= 1;// 0 false, 1 true, -1 unknown
    /**
     * Set to the result of addAccountExplicitly, or false when an account of the type already
     * exists.
     */
    protected boolean	_bHasBeenCreated		= false;
    /**
     * This and _iresAccount are passed to ApiLauncherFactory.createInstance in initApp and stay -1
     * unless a subclass sets them first.
     */
    protected int		_iresServicefactory		= -1;// raw array resource id
    protected int		_iresAccount			= -1;// our custom account

    // the contact manager account name
    protected String	_accountName;
    // the contact manager account type
    protected String 	_accountType;
    protected Context	_context;

    /**
     * Replaced by a new instance on every authenticator bind.
     */
    private ABAccountAuthenticator _ABAccountAuthenticator;
    private ABSyncAdapter		  _syncAdapter;
    /**
     * Set by initApp; onServiceStarted does nothing while it is null.
     */
    private ApiInstance _api = null;
    /**
     * Set in onServiceStarted and read by the inner MySyncServiceObserver.
     */
    SyncLauncher _syncLauncher = null;

    /**
     * A subclass can clear this before super.onCreate to skip account creation and settings, while
     * the sync adapter is still built.
     */
    protected boolean	_bManageAccountDuringOnCreate = true;


    public BAbstractSyncAdapterService()
    {
        super();
    }

    @Override
    public void onCreate()
    {
        if (LOCAL_DEBUG) { Log.d(CoreConfig.serviceName, TAG+"onCreate "+getClass().getSimpleName());  }
        super.onCreate();

        // The base context is kept and used for every later account, resolver and SDK call.
        _context = this.getBaseContext();

        _bHasBeenCreated = false;

        try {
            PackageManager packageManager = _context.getPackageManager();

            ComponentName cn = new ComponentName(this, this.getClass() );
            // GET_META_DATA is required, otherwise info.metaData is null.
            ServiceInfo info = packageManager.getServiceInfo(cn, PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            _accountName 	= bundle.getString(SYNC_ACCOUNT_NAME);
            _accountType 	= bundle.getString(SYNC_ACCOUNT_TYPE);
            // Checking for the key keeps the default of true when the meta-data leaves it out,
            // instead of getBoolean's false.
            if(bundle.containsKey(ADD_ACCOUNT_AUTO))
                _bAddAccountAuto = bundle.getBoolean(ADD_ACCOUNT_AUTO);

        } catch (PackageManager.NameNotFoundException e)  {
            Log.e(CoreConfig.serviceName, TAG+"Failed to load meta-data, NameNotFound: ", e);
            return;
        } catch (NullPointerException e) {
            Log.e(CoreConfig.serviceName, TAG+"Failed to load meta-data, NullPointer: ", e);
            return;
        }
        // Each early return leaves _syncAdapter null, so onBind later returns null for sync binds.
        if(TextUtils.isEmpty(_accountName))
        {
            Log.e(CoreConfig.serviceName, TAG+"Failed to load meta-data, NameNotFound: ");
            return;
        }
        if(TextUtils.isEmpty(_accountType))
        {
            Log.e(CoreConfig.serviceName, TAG+"Failed to load meta-data, TypeNotFound: ");
            return;
        }
        if(!TextUtils.isEmpty(_accountType) )
        {
            if(_bManageAccountDuringOnCreate)
            {
                if(_bAddAccountAuto)
                {
                    if (LOCAL_DEBUG) { Log.d(CoreConfig.serviceName, TAG+"onCreate: create account"); }
                    createAccount();
                }
                else
                {
                    if (LOCAL_DEBUG) { Log.d(CoreConfig.serviceName, TAG+"onCreate: create account of type "+_accountType); }
                    saveSyncAdapterAccount(_context, _accountName, _accountType, false);
                }
            }

            // create sync adapter in all cases
            _syncAdapter = createSyncAdapter(_context, _accountType);
        }
    }

    /**
     * Default builds the adapter from the _context and _accountType fields; subclasses can
     * override it to supply their own adapter.
     */
    protected ABSyncAdapter createSyncAdapter(Context context, String account)
    {
        return new ABSyncAdapter(_context, _accountType);
    }

	@Override
	public IBinder onBind(Intent intent)
	{
        if (LOCAL_DEBUG) { Log.d(CoreConfig.serviceName, TAG+"onBind"+intent.toString()+" "+getClass().getSimpleName());  }

        final String action = intent.getAction();

        // Only the exact authenticator action gets the authenticator; any other action, including
        // none, falls through to the sync adapter.
        if(action != null && action.equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT))
        {
            if (LOCAL_DEBUG) { Log.d(CoreConfig.serviceName, TAG+"onBind android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT"+getClass().getSimpleName());  }
            _ABAccountAuthenticator = new ABAccountAuthenticator(_context, _syncAccountAllowRemoval);
            return _ABAccountAuthenticator.getIBinder();
        }

        // Null when onCreate stopped early on missing or unreadable meta-data.
        if(_syncAdapter != null)
        {
            // return the sync adapter binder to the system
            return _syncAdapter.getSyncAdapterBinder();
        }
        else
        {
            Log.e(CoreConfig.serviceName, TAG+"onBind invalid _syncAdapter");
        }

        return null;
	}
	
	@Override
	public void onDestroy()
	{
        if (LOCAL_DEBUG) { Log.d(CoreConfig.serviceName, TAG+"onDestroy"+getClass().getSimpleName());  }

        // Lets the adapter release its resources before the service is torn down.
        if(_syncAdapter != null)
        {
            _syncAdapter.onClose();
        }

		super.onDestroy();
	}

    /**
     * Subclasses supply the content authority for their adapter.
     */
    protected abstract String getAuthority();

    @Override
    public void onServiceStarted()
    {
        // Reached as the observer registered on _api by initApp.
        if(_api != null)
        {
            if (LOCAL_DEBUG) { Log.d(CoreConfig.serviceName, TAG+"onServiceStarted"); }

            try {
                // Unregisters first so this hand-over runs only once per registration; observation
                // then moves to the sync launcher.
                _api.unregisterServiceObserver(this);
                // The factory result is cast to SyncLauncher, so the SYNC key must map to that
                // type.
                _syncLauncher = (SyncLauncher) ApiLauncherFactory.getInstance(ApiInstanceKey.SYNC);

                if(_syncLauncher != null)
                {
                    _syncLauncher.registerServiceObserver(new MySyncServiceObserver());
                }
                else
                {
                    Log.e(CoreConfig.serviceName, TAG+"onServiceStarted - _syncLauncher invalid instance ");

                }
            } catch (ApiException e)
            {
                // SDK failures here are logged at debug level and otherwise ignored.
                Log.d(CoreConfig.serviceName, TAG+"MySyncServiceObserver" + e.getMessage());
            }
        }
    }

    @Override
    public void onServiceStopped() {

    }

    /**
     * Creates an account needed for the sync adapter.
     *
     */
    protected void createAccount()
    {
        if (CoreConfig.DEBUG) { Log.d(CoreConfig.serviceName, TAG+"createAccount"); }

        if(!TextUtils.isEmpty(_accountType))
        {
            try
            {
                final AccountManager accountManager = AccountManager.get(_context);
                final Account account = new Account(_accountName, _accountType);
                // Looks up accounts by type only, so any existing account of the type, even under
                // another name, stops a new one being added.
                Account [] accounts = accountManager.getAccountsByType(_accountType);

                if(LOCAL_DEBUG) { Log.d(CoreConfig.serviceName, TAG+"createAccount, addAccountExplicitly _iSynccable : "+_iSynccable+"_bSyncAutomatically : "+_bSyncAutomatically); }
                // only create the account when no account of that type exists yet
                if (accounts==null || accounts.length==0 )
                {
                    // The account name is also stored as the password, with no user data.
                    _bHasBeenCreated = accountManager.addAccountExplicitly(account, _accountName, null);
                    if(!_bHasBeenCreated )
                        Log.e(CoreConfig.serviceName, TAG+"createAccount, addAccountExplicitly failed for "+_accountName);

                    // Runs even when addAccountExplicitly failed, applying the configured sync
                    // flags to the contacts authority.
                    ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, _bSyncAutomatically);
                    ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, _iSynccable);

                    // A new account gets its Contacts settings row written only when
                    // _displayOptionsEnable is true.
                    saveSyncAdapterAccount(_context, _accountName, _accountType, _displayOptionsEnable);
                }
                else
                {
                    // the account already exists
                    _bHasBeenCreated = false;

                    if(LOCAL_DEBUG) { Log.d(CoreConfig.serviceName, TAG+"createAccount"); }

                    // Passing false skips the settings write, but the call still runs initApp.
                    saveSyncAdapterAccount(_context, _accountName, _accountType, false);
                }
            }
            catch (SecurityException e)
            {
                Log.e(CoreConfig.serviceName, TAG+"createAccount: SecurityException ",e);
            }
        }
        else
        {
            Log.e(CoreConfig.serviceName, TAG+"createAccount, addAccountExplicitly failed BAppConfig.SYNC_ACCOUNT_TYPE not defined");
        }
    }

    /**
     * Enable the sync adapter contacts and contacts to be displayed in android contacts app
     * @param context - Context
     * @param accountName - accountName
     * @param accountType - accountType
     * @param displayOptionsEnable - make the ungrouped contacts of the account visible
     */
    public boolean saveSyncAdapterAccount(Context context, String accountName, String accountType, boolean displayOptionsEnable)
    {
        // Any null argument returns false before initApp, so the SDK is not started.
        if(context==null || accountName==null || accountType==null)
        {
            Log.e(CoreConfig.serviceName, TAG+"saveSyncAdapterAccount, invalid parameter");
            return false;
        }

        // Runs on every valid call, even when no settings are written, so the SDK is created and
        // this service registered as its observer.
        initApp();

        if ( displayOptionsEnable)
        {
            if (LOCAL_DEBUG) { Log.d(CoreConfig.serviceName, TAG+"displayOptionsEnable"); }

            final ContentValues settingsValues = new ContentValues(3);
            settingsValues.put(ContactsContract.Settings.ACCOUNT_NAME, accountName);
            settingsValues.put(ContactsContract.Settings.ACCOUNT_TYPE, accountType);
            // Always true here because this block only runs when the flag is true.
            settingsValues.put(ContactsContract.Settings.UNGROUPED_VISIBLE, displayOptionsEnable);

            if(CoreConfig.enabled) {SqlTools.logQuery("BAbstractSyncAdapterService - ", "saveSyncAdapterAccount update uri="+ContactsContract.Settings.CONTENT_URI, StackTools.callerLocation());}
            // Update-then-insert: for example, a first call for an account finds no settings row,
            // updates 0 rows and falls through to the insert; later calls update the existing row.
            int rawUpdatedRows = context.getContentResolver().update(ContactsContract.Settings.CONTENT_URI, settingsValues,
                    ContactsContract.Settings.ACCOUNT_NAME + "=?  AND " + ContactsContract.Settings.ACCOUNT_TYPE+"=?",
                    new String[] { accountName, accountType});
            if (rawUpdatedRows == 0) {
                if(CoreConfig.enabled) {SqlTools.logQuery("BAbstractSyncAdapterService - ", "saveSyncAdapterAccount insert uri="+ContactsContract.Settings.CONTENT_URI, StackTools.callerLocation());}
                context.getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, settingsValues);
            }
        }

        return true;
    }

    /**
     * Sets the syncable state of the first account of the given type.
     *
     * @param context
     * @param authority the authority to change, or null for both contacts and calendar
     * @param accountType
     * @param bSynccable false not syncable, true syncable
     */
    public static void setSyncAdaptersSyncable(Context context, String authority, String accountType, boolean bSynccable)
    {
        if (LOCAL_DEBUG) { Log.d(CoreConfig.serviceName, TAG+"setSyncAdaptersSyncable: "+ bSynccable); }

        if(!TextUtils.isEmpty(accountType))
        {
            try
            {
                Account [] accounts = AccountManager.get(context).getAccountsByType(accountType);
                if(accounts!=null && accounts.length>0)
                {
                    // Only the first account returned for the type is changed, even when several
                    // exist.
                    final Account account = accounts[0];
                    if (LOCAL_DEBUG) { Log.d(CoreConfig.serviceName, TAG+"setSyncAdaptersSyncable: change account "+ account.name); }

                    // A null authority changes both the contacts and the calendar authorities
                    // together.
                    if(authority==null)
                    {
                        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, bSynccable ? 1: 0);
                        ContentResolver.setIsSyncable(account, CalendarTools$Calendars.authority, bSynccable ? 1: 0);
                    }
                    else
                        ContentResolver.setIsSyncable(account, authority, bSynccable ? 1: 0);
                }
            }
            catch (SecurityException e)
            {
                Log.e(CoreConfig.serviceName, TAG+"setSyncAdaptersSyncable: SecurityException ",e);
            }
        }
        else
        {
            Log.e(CoreConfig.serviceName, TAG+"setSyncAdaptersSyncable: failed SYNC_ACCOUNT_TYPE not defined");
        }
    }

    private void initApp()
    {
        if (LOCAL_DEBUG) { Log.d(CoreConfig.serviceName, TAG+"initApp"); }
        try
        {
            // Any exception from SDK setup is caught and logged, leaving _api as it was.
            ApiLauncherFactory.createInstance(_context, _iresServicefactory, _iresAccount);
            // enable or disable SDK logs
            ApiLauncherFactory.enableLogs(_context, CoreConfig.DEBUG);
            _api =  ApiLauncherFactory.getSDKInstance();
            if(_api != null)
            {
                // Registration makes this service's onServiceStarted the next step once the SDK
                // reports its service started.
                _api.registerServiceObserver(this);
            }
        }
        catch (Exception e)
        {
            Log.e(CoreConfig.serviceName, TAG+"initApp - Exception: ", e);
        }
    }

    /**
     * Second-stage observer registered on the sync launcher; it reads and writes the launcher's
     * contact sync accounts.
     */
    class MySyncServiceObserver implements ServiceObserver
    {

        @Override
        public void onServiceStarted()
        {
            try
            {
                if(_syncLauncher != null)
                {

                    // Unregisters itself so the accounts are checked once per registration.
                    _syncLauncher.unregisterServiceObserver(this);

                    List<SyncAccount> syncAccountList = _syncLauncher.getContactSyncAccounts();
                    // set our account as sync account
                    if( syncAccountList == null || (syncAccountList != null && syncAccountList.size()<=0))
                    {
                        syncAccountList = new ArrayList<SyncAccount>();
                        // The account name is passed for both of the first two arguments, with
                        // both boolean flags true.
                        SyncAccount syncAccount = new SyncAccount(_accountName, _accountName,_accountType, true, true);

                        syncAccountList.add(syncAccount);

                        if(CoreConfig.DEBUG)
                        {
                            Log.d(CoreConfig.serviceName, TAG+"setContactSyncAccounts" + syncAccountList);
                        }

                        // A new ArrayList copy of the one-entry list is what gets sent to the
                        // launcher.
                        _syncLauncher.setContactSyncAccounts(new ArrayList<SyncAccount>(syncAccountList));
                    }

                }
                else
                {
                    Log.e(CoreConfig.serviceName, TAG+"MySyncServiceObserver onServiceStarted - _syncLauncher invalid instance ");
                }
            } catch (ApiException e)
            {
                Log.d(CoreConfig.serviceName, TAG+"setContactSyncAccounts" + e.getMessage());
            }
        }

        @Override
        public void onServiceStopped() {

        }

    }

}

/*
 * Manages the contact accounts used for sync, in one of three modes picked at construction: raw
 * contacts, a native sync-adapter account, or a default mode driven by a parsed account
 * configuration. The constructor sets the mode, parses the configuration for the two non-native
 * modes, and then calls loadContactAccounts, which rebuilds the cached account list that most
 * other methods read. In native mode, several public methods reload accounts first, so they
 * reflect the current device accounts and the stored preferences. A server-id cache is built
 * lazily from BMapping by getServerId or getWritableAccount and is dropped by clearServerIdCache.
 * The listener hears about single-account changes found during a reload.
 */
package com.vallevel.service.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.sync.client.engine.engineclient.BMapping;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.tools.account.AccountTools;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.account.ContactAccount.AccountInPrefs;
import com.vallevel.tools.account.ContactAccountParserConfig;
import com.vallevel.tools.account.ContactAccountParserConfig.AccountMode;
import com.vallevel.tools.device.DeviceTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountController
{
    private static final boolean debugEnabled = CoreConfig.DEBUG;

    // application context
    private Context _appContext;

    // listeners
    private IAccountsListener _listener;

    /**
     * Account definitions parsed from the configuration. Only the raw contacts and default modes
     * assign this, so it stays null in native mode. getSlaveContactAccounts and
     * getExcludedAccounts read it.
     */
    private List<ContactAccount>         _components;
    /**
     * Set by getSyncAdapterAccounts on each native reload; null when no stored account exists or
     * the stored one is gone from the device.
     */
    private ContactAccount               _nativeAccount = null; // SyncAdapter account in MODE_NATIVE
    /**
     * Cache for getDefaultAccount. Only a default-mode reload resets it to null, which forces a
     * recompute from the new list.
     */
    private ContactAccount               _defaultAccount; // Default account in MODE_DEFAULT
    /**
     * Result of the latest loadContactAccounts. Each reload replaces it, and in single-account
     * mode it is trimmed to at most one entry.
     */
    private List<ContactAccount>         _accounts;
    private String                       _prefsName;
    /**
     * Stays RW_ACCOUNT in native mode, because only the configuration parse overwrites it.
     */
    private AccountMode                  _accountMode = AccountMode.RW_ACCOUNT;
    private AccountControllerMode        _mode;
    /**
     * Slave accounts that have no server id, keyed by type, so that a later account of the same
     * type replaces an earlier one. Rebuilt together with _accountsByServerId.
     */
    private Map<String, ContactAccount>  _slaveAccountsByType;
    /**
     * Server id to account. null means not loaded, and lookups call preloadAccountServerIds to
     * fill it.
     */
    private Map<String, ContactAccount>  _accountsByServerId;

    /**
     * accountResId and filepath are used only for the configuration parse in the raw contacts and
     * default modes. The last step loads accounts, so construction can already call the listener
     * in default single-account mode.
     */
    public AccountController(
            Context appContext,
            String prefsName,
            int accountResId,
            String filepath,
            boolean isRawContactsEnabled,
            boolean useSyncAdapter,
            IAccountsListener listener)
    {
        _appContext = appContext;
        _listener = listener;
        _prefsName = prefsName;

        // Select mode
        if(isRawContactsEnabled)
        {
            _mode = AccountControllerMode.MODE_RAWCONTACTS;
        }
        else if(useSyncAdapter)
        {
            _mode = AccountControllerMode.MODE_NATIVE;
        }
        else
        {
            _mode = AccountControllerMode.MODE_DEFAULT;
        }

        switch(_mode)
        {
            case MODE_RAWCONTACTS:
            case MODE_DEFAULT:
                ContactAccountParserConfig jsonConfig = new ContactAccountParserConfig();
                jsonConfig.loadAndParse(_appContext, accountResId, filepath);
                // The mode read here decides in loadContactAccounts whether the list is cut down
                // to a single account.
                _accountMode = jsonConfig.getMode();
                _components  = jsonConfig.getContactAccountComponents();

                if(debugEnabled)
                {
                    if(_mode == AccountControllerMode.MODE_DEFAULT)
                    {
                        Log.d(CoreConfig.serviceName, "AccountController - AccountControllerImpl, mode=" + _mode + " version " + jsonConfig.getVersion() + ", single account = " + jsonConfig.isSingleAccount());
                    }
                    else
                    {
                        Log.d(CoreConfig.serviceName, "AccountController - AccountControllerImpl, mode=" + _mode + " version " + jsonConfig.getVersion());
                    }
                }
                break;

            case MODE_NATIVE:
                if(debugEnabled)
                {
                    Log.d(CoreConfig.serviceName, "AccountController - AccountControllerImpl, mode=" + _mode);
                }
                break;
        }
        // The listener is assigned before this call because the load may call
        // onSingleAccountChanged.
        loadContactAccounts();
    }

    public final void clearListener()
    {
        _listener = null;
    }

    public final AccountControllerMode getMode()
    {
        return _mode;
    }

    /**
     * Return status of check. true = contact sync account exists (always true outside MODE_NATIVE)
     */
    public final boolean checkSyncAdapterAccount()
    {
        boolean bRet = true;

        if(_mode == AccountControllerMode.MODE_NATIVE)
        {
            loadContactAccounts();
            if(_nativeAccount == null)
            {
                bRet = false;
            }
        }

        if(!bRet)
        {
            Log.w(CoreConfig.serviceName, "AccountController - checkSyncAdapterAccount: contact sync account check failed.");
        }
        return bRet;
    }

    /**
     * In native mode the raw contacts URI carries the account name and type as query parameters,
     * which limits provider queries to that account's raw contacts. Without an account it throws
     * PIMException with code 12. Other modes get the unscoped URI.
     */
    public final Uri getRawContactUri() throws PIMException
    {
        Uri rawContactUri = null;

        if(_mode == AccountControllerMode.MODE_NATIVE)
        {
            loadContactAccounts();
            if(_nativeAccount != null)
            {
                rawContactUri = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(RawContacts.ACCOUNT_NAME, _nativeAccount.name).appendQueryParameter(RawContacts.ACCOUNT_TYPE, _nativeAccount.type).build();
            }
            else
            {
                Log.e(CoreConfig.serviceName, "AccountController - getRawContactUri: invalid contact sync adapter.");
                throw new PIMException("Invalid contact sync adapter", 12);
            }
        }
        else
        {
            rawContactUri = RawContacts.CONTENT_URI;
        }
        return rawContactUri;
    }

    /***
     * Load accounts from system
     */
    public final List<ContactAccount> loadContactAccounts()
    {
        if(CoreConfig.DEBUG)
        {
            Log.d(CoreConfig.serviceName, "AccountController - getContactAccounts, mode=" + _mode);
        }

        switch(_mode)
        {
            case MODE_NATIVE:
                _accounts = getSyncAdapterAccounts();
                break;

            case MODE_RAWCONTACTS:
                // RAWCONTACTS mode
                _accounts = AccountTools.getSyncContactsAccounts(_appContext, _prefsName, false, _components, _accountMode);
                // Raw contacts mode picks the writable account by server id rather than by default
                // flag, so every flag is cleared and no account reads as default.
                clearDefaultFlags();
                break;

            case MODE_DEFAULT:
                // DEFAULT Mode
                _accounts = AccountTools.getSyncContactsAccounts(_appContext, _prefsName, false, _components, _accountMode);
                _defaultAccount = null;
                // A default must exist before setSingleAccount runs, because when the stored
                // single account is invalid it picks the first account whose isDefault is set.
                ensureDefaultAccount();
                // Short-circuit evaluation means setSingleAccount runs only in SINGLE_ACCOUNT
                // mode. The listener is notified only when it reports a change and a listener is
                // still attached.
                if(_accountMode == AccountMode.SINGLE_ACCOUNT && setSingleAccount())
                {
                    if(_listener != null)
                    {
                        if(debugEnabled)
                        {
                            Log.d(CoreConfig.serviceName, "AccountController - getContactAccounts");
                        }
                        _listener.onSingleAccountChanged();
                    }
                }
                break;
        }

        if(debugEnabled)
        {
            // A count of -1 in this log means the list is null, not empty.
            Log.d(CoreConfig.serviceName, "AccountController - getContactAccounts: found accounts #" + ((_accounts == null) ? -1 : _accounts.size()));
        }
        if(CoreConfig.DEBUG)
        {
            // Dump accounts
            if(_accounts != null)
            {
                for(ContactAccount account : _accounts)
                {
                    Log.d(CoreConfig.serviceName, "AccountController - getContactAccounts: account = " + account.toStringEx());
                }
            }
        }
        return _accounts;
    }

    /***
     * Get list of slave ContactAccounts
     */
    public final List<ContactAccount> getSlaveContactAccounts()
    {
        // Both values are normalized the same way before being handed to the AccountTools
        // matchers.
        String deviceFamily = DeviceTools.normalize(DeviceTools.getDeviceFamily(_appContext));
        String deviceModel = DeviceTools.normalize(DeviceTools.getModel());

        ArrayList<ContactAccount> slaveAccounts = new ArrayList<ContactAccount>();
        for(ContactAccount account : _components)
        {
            if(AccountTools.isAccountForThisDevice(account, deviceFamily, deviceModel) && account.isSlave())
            {
                if(TextUtils.isEmpty(account._manufacturer) && AccountTools.isManufacturerModelExistForType(_components, account.type, deviceFamily, deviceModel))
                {
                    if(debugEnabled)
                    {
                        Log.d(CoreConfig.serviceName, "AccountController - getSlaveContactAccounts: skip account because there is another account where the manufacturer is the same " + account);
                    }
                }
                else
                {
                    slaveAccounts.add(account);
                }
            }
        }
        return slaveAccounts;
    }

    /***
     * Get the sync adapter account stored in prefs, if it still exists on the device
     */
    private List<ContactAccount> getSyncAdapterAccounts()
    {
        List<ContactAccount> accounts = new ArrayList<ContactAccount>(1);
        try
        {
            ContactAccount syncAdapterInPrefs = AccountTools.loadContactAccountFromPrefs(_appContext, _prefsName, AccountInPrefs.NATIVE_ACCOUNT);

            String accountType = null;
            // Cleared first so that a stale account from an earlier load does not survive when
            // preferences hold nothing.
            _nativeAccount = null;
            if(syncAdapterInPrefs != null)
            {
                accountType = syncAdapterInPrefs.type;
                _nativeAccount = syncAdapterInPrefs;
            }

            if(accountType != null)
            {
                // Without GET_ACCOUNTS the method returns an empty list, while _nativeAccount
                // keeps the value read from preferences, so checkSyncAdapterAccount still returns
                // true.
                if(ActivityCompat.checkSelfPermission(_appContext, android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
                {
                    Log.e(CoreConfig.serviceName, "AccountController - getSyncAdapterAccount: GET_ACCOUNTS not PERMISSION_GRANTED ");
                    return accounts;
                }
                // we search for a valid account whatever its name is
                AccountManager accountManager = AccountManager.get(_appContext);
                Account syncAccounts[] = accountManager.getAccountsByType(accountType);
                // The first match wins by type alone. For example, if preferences hold name "a" of
                // type T and the device has only "b" of type T, "b" is used.
                String accountName = (syncAccounts.length > 0) ? syncAccounts[0].name : null;

                // fall back to scanning all accounts for one of the same type
                if(accountName == null)
                {
                    // Second pass over every device account, comparing types by exact string
                    // equality.
                    Account allAccounts[] = accountManager.getAccounts();
                    for(Account account : allAccounts)
                    {
                        if(account.type.equals(accountType))
                        {
                            accountName = account.name;
                            break;
                        }
                    }
                }

                if(_nativeAccount == null)
                {
                    // no account were previously set
                    if(accountName != null)
                    {
                        _nativeAccount = new ContactAccount(_appContext, accountName, accountType);
                        if(debugEnabled)
                        {
                            Log.d(CoreConfig.serviceName, "AccountController - getSyncAdapterAccount: account newly created: " + _nativeAccount);
                        }
                    }
                    else
                    {
                        if(debugEnabled)
                        {
                            Log.d(CoreConfig.serviceName, "AccountController - getSyncAdapterAccount: account not defined.");
                        }
                    }
                }
                else if(accountName == null)
                {
                    // the native account was previously set but it has been deleted/replaced
                    if(debugEnabled)
                    {
                        Log.d(CoreConfig.serviceName, "AccountController - getSyncAdapterAccount: account has been deleted.");
                    }
                    // cleanup
                    _nativeAccount = null;

                    // notify the sync manager that the account was updated
                    Log.w(CoreConfig.serviceName, "AccountController - onAccountsUpdated: account deleted, clear sync infos.");
                    // Tells the SyncManager service through DeviceServiceApi that the account
                    // changed, so it can clear its sync data. The returned list stays empty.
                    DeviceServiceApi.sendCommand(_appContext, "SyncManager", "service.sync.SyncManager.accountupdated");
                }
                else
                {
                    // account unchanged
                    _nativeAccount = new ContactAccount(_appContext, accountName, accountType);
                    if(debugEnabled)
                    {
                        Log.d(CoreConfig.serviceName, "AccountController - getSyncAdapterAccount: no change, account still exist: " + _nativeAccount);
                    }
                }

                // In the unchanged case, _nativeAccount was rebuilt from the device's account
                // name, which may differ from the name stored in preferences.
                if(_nativeAccount != null)
                {
                    accounts.add(_nativeAccount);
                }
            }
            else
            {
                if(CoreConfig.DEBUG)
                {
                    Log.w(CoreConfig.serviceName, "AccountController - getSyncAdapterAccount: account NOT yet defined.");
                }
            }
        }
        catch(Exception e)
        {
            Log.e(CoreConfig.serviceName, "AccountController - getSyncAdapterAccount: Exception ", e);
        }
        return accounts;
    }

    /***
     * Define single account, if it has been chanced build a special warning
     * @return false only if the single account stored in prefs is still valid
     */
    private boolean setSingleAccount()
    {
        boolean hasChanged = true;

        if(debugEnabled)
        {
            Log.d(CoreConfig.serviceName, "AccountController - setSingleAccount");
        }

        // Load single account
        ContactAccount singleAccount = AccountTools.loadContactAccountFromPrefs(_appContext, _prefsName, AccountInPrefs.SINGLE_ACCOUNT);
        if(singleAccount != null)
        {
            // Verify validity
            for(ContactAccount account : _accounts)
            {
                if(account.equals(singleAccount))
                {
                    Log.i(CoreConfig.serviceName, "AccountController - setSingleAccount: account still exist = " + singleAccount);
                    hasChanged = false;
                    account.isDefault = true;
                    // Using the list's own instance keeps the isDefault flag set on the object
                    // that ends up in _accounts.
                    singleAccount = account;
                    break;
                }
            }
            if(hasChanged)
            {
                Log.w(CoreConfig.serviceName, "AccountController - setSingleAccount: single account in prefs isn't valid anymore = " + singleAccount);
                AccountTools.saveContactAccountToPrefs(_appContext, _prefsName, null, AccountInPrefs.SINGLE_ACCOUNT);
                singleAccount = null;
            }
        }
        // Pick a new single account if needed, exclude all the others
        for(ContactAccount account : _accounts)
        {
            if(!account.equals(singleAccount))
            {
                if(singleAccount == null && account.isDefault)
                {
                    Log.i(CoreConfig.serviceName, "AccountController - setSingleAccount: found new single contact account - " + account);
                    singleAccount = account;
                    AccountTools.saveContactAccountToPrefs(_appContext, _prefsName, singleAccount, AccountInPrefs.SINGLE_ACCOUNT);
                }
                else if(singleAccount == null && _accounts.size() == 1)
                {
                    Log.i(CoreConfig.serviceName, "AccountController - setSingleAccount: only 1 account - set as new single contact account - " + account);
                    singleAccount = account;
                    AccountTools.saveContactAccountToPrefs(_appContext, _prefsName, singleAccount, AccountInPrefs.SINGLE_ACCOUNT);
                }
                else
                {
                    // exclude every other account
                    account.excluded = true;
                }
            }
        }

        // This mutates the shared list in place, so the list returned by loadContactAccounts holds
        // at most one element afterwards.
        _accounts.clear();
        if(singleAccount != null)
        {
            _accounts.add(singleAccount);
        }
        else
        {
           // If no account qualified, _accounts is left empty.
           Log.e(CoreConfig.serviceName, "AccountController - setSingleAccount: no default account found whereas SingleAccount is set");
        }
        return hasChanged;
    }

    // Clear all existing "default" setting values
    private void clearDefaultFlags()
    {
        if(_accounts != null)
        {
            if(_accounts.size() > 0)
            {
                for(ContactAccount account : _accounts)
                {
                    account.isDefault = false;
                }
            }
        }
    }

    // Verify if in existing list, there is at least one default account, and not excluded
    // If not so, define one by default
    // The way to define the default profile, is to swtich default on the first active profile in the list
    private void ensureDefaultAccount()
    {
        if(_accounts != null)
        {
            if(_accounts.size() > 0)
            {
                boolean hasDefaultProfile = false;
                // Search for a default active account
                for(ContactAccount account : _accounts)
                {
                    if(account.isDefault && !account.excluded)
                    {
                        hasDefaultProfile = true;
                        break;
                    }
                }
                // If default profile not found, Set first active account as default
                if(!hasDefaultProfile)
                {
                    for(ContactAccount account : _accounts)
                    {
                        if(!account.excluded)
                        {
                            account.isDefault = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the accounts, then maps each account's local id (as a string key) to a server id
     * through BMapping. Accounts with a server id go into _accountsByServerId. Slave accounts
     * without one go into _slaveAccountsByType. Every other account is left out of both maps, and
     * both maps are replaced rather than merged.
     */
    private final void preloadAccountServerIds()
    {
        if(debugEnabled)
        {
            Log.d(CoreConfig.serviceName, "AccountController - preloadAccountServerIds");
        }

        List<ContactAccount> accounts = loadContactAccounts();

        _accountsByServerId = new HashMap<>(accounts.size());
        _slaveAccountsByType = new HashMap<>(accounts.size());

        Map<String, String> serverIdMap = BMapping.getServerIds(_appContext, 1);
        for(ContactAccount account : accounts)
        {
            int id = AccountTools.getAccountLocalId(account);
            String serverId = serverIdMap.get(String.valueOf(id));

            if(debugEnabled)
            {
                Log.d(CoreConfig.serviceName, "AccountController - preloadAccountServerIds: name=" + account.name + ", type=" + account.type + ", serverId=" + serverId);
            }

            if(serverId != null)
            {
                _accountsByServerId.put(serverId, account);
            }
            else if(account.isSlave())
            {
                _slaveAccountsByType.put(account.getType(), account);
            }
        }
    }

    /**
     * Only the server-id map is nulled. The next getServerId or getWritableAccount sees null and
     * rebuilds both maps, so _slaveAccountsByType stays stale until then.
     */
    public final void clearServerIdCache()
    {
        if(debugEnabled)
        {
            Log.d(CoreConfig.serviceName, "AccountController - clearServerIdCache");
        }

        _accountsByServerId = null;
    }

    /**
     * Scans the cached entries for an exact, case-sensitive name and type match and returns its
     * server id. Failing that, it returns "0" when a slave account of that type without a server
     * id exists, and null otherwise. Example: no mapped match, but a slave of type T was cached,
     * so (x, T) gives "0".
     */
    public final String getServerId(String name, String type)
    {
        if(_accountsByServerId == null)
        {
            if(debugEnabled)
            {
                Log.d(CoreConfig.serviceName, "AccountController - getServerId - call preloadAccountServerIds");
            }

            preloadAccountServerIds();
        }

        if(_accountsByServerId != null)
        {
            for(Map.Entry<String, ContactAccount> entry : _accountsByServerId.entrySet())
            {
                if(entry != null)
                {
                    String serverId = entry.getKey();
                    ContactAccount acc = entry.getValue();

                    if((acc.name != null) && (acc.type != null) && acc.name.equals(name) && acc.type.equals(type))
                    {
                        return serverId;
                    }
                }
            }
        }

        if(_slaveAccountsByType != null)
        {
            if(_slaveAccountsByType.get(type) != null)
            {
                return "0";
            }
        }

        return null;
    }

    /**
     * Native mode returns _nativeAccount without reloading, which can be null. Raw contacts mode
     * resolves the account through the server-id cache and throws PIMException code 12 for a null
     * id, an unknown id or a read-only account. Default mode delegates to getDefaultAccount.
     */
    public final ContactAccount getWritableAccount(String serverId) throws PIMException
    {
        if(debugEnabled)
        {
            Log.d(CoreConfig.serviceName, "AccountController - getWritableAccount, mode=" + _mode);
        }

        ContactAccount wAccount = null;
        switch(_mode)
        {
            case MODE_NATIVE:
                wAccount = _nativeAccount;
                break;

            case MODE_RAWCONTACTS:
                // RAWCONTACTS mode: account is looked up by its server id
                if(serverId == null)
                {
                    throw new PIMException("Contact has no sync account server ID", 12);
                }
                if(debugEnabled)
                {
                    Log.d(CoreConfig.serviceName, "AccountController - getServerIdAccount - Server Id = " + serverId);
                }
                // verify if cache is loaded
                if(_accountsByServerId == null)
                {
                    if(debugEnabled)
                    {
                        Log.d(CoreConfig.serviceName, "AccountController - getServerIdAccount - call preloadAccountServerIds");
                    }
                    preloadAccountServerIds();
                }
                // get it from cache
                if(_accountsByServerId != null)
                {
                    if(debugEnabled)
                    {
                        Log.d(CoreConfig.serviceName, "AccountController - getServerIdAccount - get from cache");
                    }
                    // Served from the cache as built at the last preload; accounts added since
                    // then are seen only after clearServerIdCache.
                    wAccount = _accountsByServerId.get(serverId);
                }
                else
                {
                    if(debugEnabled)
                    {
                        Log.d(CoreConfig.serviceName, "AccountController - getServerIdAccount - cache is null!!!");
                    }                        
                }
                
                if(wAccount== null)
                {
                    throw new PIMException("Contact has unknown sync account server ID", 12);
                }
                else if(wAccount.readOnly)
                {
                    throw new PIMException("Contact Account is read only, so Contact has incorrect sync account server ID", 12);
                }
                break;

            case MODE_DEFAULT:
                // DEFAULT Mode
                wAccount = getDefaultAccount();
                break;
        }
        return wAccount;
    }

    /***
     * Return the sync adapter account, only available in MODE_NATIVE
     * @return native account
     */
    public final ContactAccount getNativeAccount()
    {
        if(debugEnabled)
        {
            Log.d(CoreConfig.serviceName, "AccountController - getNativeAccount");
        }
        ContactAccount account = null;
        switch(_mode)
        {
            case MODE_NATIVE:
                // only one account is used
                account = _nativeAccount;
                break;
        }
        return account;
    }

    /***
     * Return account whre there is either default setting or the fix flag forcetotarget
     */
    public final ContactAccount getDefaultAccount()
    {
        if(_defaultAccount == null)
        {
            if(_accounts != null)
            {
                _defaultAccount = null;
                for(ContactAccount account : _accounts)
                {
                    if((account.isDefault && !account.excluded) || (account.isForceToTarget() && !account.excluded))
                    {
                        _defaultAccount = account;
                        break;
                    }
                }
            }
        }
        return _defaultAccount;
    }

    /**
     * Reads the excluded flags on the configured components, not on _accounts.
     */
    public final List<ContactAccount> getExcludedAccounts()
    {
        List<ContactAccount> accounts = new ArrayList<ContactAccount>();
        for(ContactAccount account : _components)
        {
            if(account.excluded)
            {
                accounts.add(account);
            }
        }
        return accounts;
    }

    /***
     * Set the auto sync for application
     * @param syncMode : data type to sync, only handled in MODE_NATIVE
     * @param bAutoSync : flag for autosync
     * @param bSyncable : flag for syncable
     */
    public final void enableAutoSync(boolean bAutoSync, boolean bSyncable, int syncMode)
    {
        if(debugEnabled)
        {
            Log.d(CoreConfig.serviceName, "AccountController - enableAutoSync, mode=" + _mode);
        }

        if(syncMode == 2 &&  _mode == AccountControllerMode.MODE_NATIVE)
        {
            loadContactAccounts();
            if(_nativeAccount != null)
            {
                _nativeAccount.enableAutoSync(bAutoSync);
                _nativeAccount.enableSyncable(bSyncable);
            }
            else
            {
                Log.w(CoreConfig.serviceName, "AccountController - enableAutoSync: no sync adapter account.");
            }
        }
    }

    /**
     * Uses the cached native account without reloading, and is false when there is none.
     */
    public final boolean isAutoSyncEnabled()
    {
        boolean isSyncable = (_nativeAccount != null) ? _nativeAccount.autoSyncEnabled() : false;

        if(debugEnabled)
        {
            Log.d(CoreConfig.serviceName, "AccountController - autoSyncEnabled bRet " + isSyncable);
        }

        return isSyncable;
    }

    /**
     * Returns false for a null or empty list. Native mode stores only a list of exactly one
     * non-null account, under the native-account key that getSyncAdapterAccounts reads back on the
     * next reload. The other modes store the whole list under the multi-account key. No reload
     * happens here.
     */
    public final boolean setContactAccounts(List<ContactAccount> listeAccount)
    {
        boolean bRet = true;
        if(listeAccount != null && listeAccount.size() > 0)
        {
            switch(_mode)
            {
                case MODE_NATIVE:
                    // Do not store if there is more than one account
                    // Save to prefs
                    if(listeAccount.size() == 1 && listeAccount.get(0) != null)
                    {
                        AccountTools.saveContactAccountToPrefs(_appContext, _prefsName, listeAccount.get(0), AccountInPrefs.NATIVE_ACCOUNT);
                        if(debugEnabled)
                        {
                            Log.d(CoreConfig.serviceName, "AccountController - setContactAccounts: " + listeAccount.get(0));
                        }
                    }
                    else
                    {
                        Log.e(CoreConfig.serviceName, "AccountController - setContactAccounts MODE_NATIVE invalid parameters ");
                        bRet = false;
                    }
                    break;
                case MODE_RAWCONTACTS:
                    AccountTools.saveListContactAccountToPrefs(_appContext, _prefsName, listeAccount, AccountInPrefs.MULTI_ACCOUNT);
                    if(debugEnabled)
                    {
                        Log.w(CoreConfig.serviceName, "AccountController - setContactAccounts MODE_RAWCONTACTS");
                    }
                    break;
                case MODE_DEFAULT:
                    AccountTools.saveListContactAccountToPrefs(_appContext, _prefsName, listeAccount, AccountInPrefs.MULTI_ACCOUNT);
                    if(debugEnabled)
                    {
                        Log.w(CoreConfig.serviceName, "AccountController - setContactAccounts MODE_DEFAULT");
                    }
                    break;
                default:
                    bRet = false;
                    break;
            }
        }
        else
        {
            bRet = false;
        }

        if(debugEnabled)
        {
            Log.d(CoreConfig.serviceName, "AccountController - setContactAccounts bRet " + bRet);
        }

        return bRet;
    }

    public final void clearPrefs()
    {
        AccountTools.cleanPrefs(_appContext, _prefsName);
    }

    /**
     * Needs a native account: getNativeAccount is null in the other modes, so they always get
     * false. It requests a manual, expedited sync only when none is already active for the
     * authority. It returns true once requested, whether or not waiting was asked for.
     */
    public final boolean requestSync(String sAuthority, boolean a_CheckStarted)
    {
        boolean bRet = false;

        Bundle bundle = new Bundle();
        bundle.putBoolean("exmpty_sync", true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContactAccount syncContactAccount = getNativeAccount();
        if(syncContactAccount != null)
        {
            if(debugEnabled)
            {
                Log.d(CoreConfig.serviceName, "AccountController - requestSync - sAuthority " + sAuthority + "start requestSync PARAM_EMPTY_SYNC");
            }
            Account account = new Account(syncContactAccount.name, syncContactAccount.type);
            if(!ContentResolver.isSyncActive(account, sAuthority))
            {
                if(CoreConfig.DEBUG)
                {
                    Log.d(CoreConfig.serviceName, "AccountController - requestSync - requestSync for " + sAuthority);
                }
                ContentResolver.requestSync(account, sAuthority, bundle);
                // Yields so the sync framework gets a chance to run before any polling starts.
                Thread.yield();
                if(a_CheckStarted)
                {
                    waitForSyncStart(account, sAuthority, a_CheckStarted);
                }
                bRet = true;
            }
        }
        else
        {
            Log.e(CoreConfig.serviceName, "AccountController - requestSync - invalid syncContactAccount.");
        }
        return bRet;
    }

    /***
     * Block sync thread until the test syncing succeeds
     * @param account
     * @param sAuthority
     */
    private static boolean waitForSyncStart(Account account, String sAuthority, boolean a_CheckStarted)
    {
        if(debugEnabled)
        {
            Log.d(CoreConfig.serviceName, "AccountController - waitRequestSync - a_CheckStarted " + a_CheckStarted);
        }

        if(a_CheckStarted)
        {
            while(!ContentResolver.isSyncActive(account, sAuthority))
            {
                try
                {
                    Thread.sleep(250);
                }
                catch(InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    return false;
                }
                catch(Exception e)
                {
                    Log.e(CoreConfig.serviceName, "AccountController - waitRequestSync ", e);
                }
            }
        }
        return true;
    }

    /***
     * This function will extract the account with the given name and type in the account list.
     * If the given name/type pair does not exists in the account list,
     * it will return the first account that matche the type
     */
    public final ContactAccount getContactAccount(String accountName, String accountType)
    {
        if(_accounts == null)
        {
            Log.w(CoreConfig.serviceName, "AccountController - getContactAccount: account list is empty, we reload it");
            // loadContactAccounts already stores its result in _accounts, so this assignment
            // stores the same list again.
            _accounts = loadContactAccounts();
        }

        if(_accounts != null)
        {
            ContactAccount returnedAcc = null;
            String type = (accountType == null) ? "" : accountType.toLowerCase();
            String name = (accountName == null) ? "" : accountName.toLowerCase();
            for(ContactAccount account : _accounts)
            {
                String accType = (account.type == null) ? "" : account.type.toLowerCase();
                String accName = (account.name == null) ? "" : account.name.toLowerCase();

                if(TextUtils.equals(type, accType))
                {
                    if(TextUtils.equals(name, accName))
                    {
                        return account;
                    }
                    if(returnedAcc == null)
                    {
                        returnedAcc = account;
                    }
                }
            }

            if(returnedAcc != null)
            {
                return returnedAcc;
            }

            Log.e(CoreConfig.serviceName, "AccountController - getContactAccount: account with name = " + accountName + " and type = " + accountType + " not found !!!");
        }
        else
        {
            Log.e(CoreConfig.serviceName, "AccountController - getContactAccount: account list is still empty !!!");
        }

        return new ContactAccount(_appContext, accountName, accountType);
    }

    /** Which contacts the controller works on: the app's accounts, the native accounts, or raw contacts. */
    public enum AccountControllerMode {
        MODE_DEFAULT, MODE_NATIVE, MODE_RAWCONTACTS
    }

    /** Told when the device's accounts change. */
    public interface IAccountsListener {
        void onAccountsUpdated(boolean updated);

        /**
         * Called from loadContactAccounts in default single-account mode when setSingleAccount
         * reports a changed account.
         */
        void onSingleAccountChanged();
    }
}

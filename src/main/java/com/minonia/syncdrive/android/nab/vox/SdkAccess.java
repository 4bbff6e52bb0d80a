/*
 * Holds the connection to the sync SDK and the API handles the rest of the package reads. initApp
 * creates the SDK instance, registers this object as its service observer and starts a thread that
 * waits up to 60 seconds for onServiceStarted. That thread then fetches the sync, user-directory,
 * remote-access and push handles and reports 0 or 3. onServiceStopped tells every SdkListener,
 * drops them and nulls those handles. setAccountFilePath checks permissions and the file, may
 * create a default contacts account and passes the path on; a path refused for missing permissions
 * stays pending in defAccountServiceState and is applied again during initApp.
 */
package com.minonia.syncdrive.android.nab.vox;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.vallevel.api.ApiException;
import com.vallevel.api.ApiInstance;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.ApiLauncherFactory;
import com.vallevel.api.contactsimport.impl.ContactsImportTool;
import com.vallevel.api.pushnotification.PushNotification;
import com.vallevel.api.remoteaccess.RemoteAccess;
import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncConfigTransferMode;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncDatabaseConfigKey;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncHistoryList;
import com.vallevel.api.sync.launcher.SyncLauncher;
import com.vallevel.api.sync.launcher.SyncProfile;
import com.vallevel.api.sync.launcher.SyncType;
import com.vallevel.api.userdirectory.UserDirectory;
import com.vallevel.app.CoreConfig;
import com.vallevel.tools.account.AccountTools;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.account.ContactAccountParserConfig;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SdkAccess implements ServiceObserver {

    final Context context;

    final Log log;

    /**
     * A plain list that addListener keeps free of duplicates. onServiceStopped empties it, so
     * listeners must be added again after a service stop.
     */
    private List<SdkListener> listeners;

    /**
     * Set and cleared by the service callbacks and read by initApp. The waiting thread in initApp
     * also uses it as its monitor.
     */
    AtomicBoolean serviceStarted;

    /**
     * This and the handles below stay null until the waiting thread in initApp sees the service
     * start, and onServiceStopped nulls them again.
     */
    SyncLauncher syncLauncher;

    UserDirectory userDirectory;

    RemoteAccess remoteAccess;

    PushNotification pushNotification;

    /**
     * Created once by the waiting thread and, unlike the handles above, kept through a service
     * stop.
     */
    ContactsImportTool contactsImportTool;

    private ApiInstance apiInstance = null;

    static final String logTag = "Nab" + SdkAccess.class.getSimpleName();

    /**
     * Static, so a pending account path survives across SdkAccess instances until it has been
     * applied.
     */
    static NabDefAccountServiceState defAccountServiceState = new NabDefAccountServiceState();

    // Whether a writable contacts account exists; decides if NabDefAccountService gets enabled
    private static DefaultAccountState defaultAccountState = DefaultAccountState.STATE_NOT_INITIALIZED;

    public SdkAccess(Context context, Log log) {
        this.context = context;
        this.log = log;
        serviceStarted = new AtomicBoolean(false);
        listeners = new ArrayList<>();
    }

    public final void addListener(SdkListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(SdkListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks the factory for the user-directory API. Any failure, including a wrong type on the
     * cast, is logged and yields null. The three methods below follow the same pattern for their
     * keys.
     */
    final UserDirectory getUserDirectoryInstance() {
        UserDirectory userDirectory = null;

        try {
            userDirectory = (UserDirectory) ApiLauncherFactory
                    .getInstance(ApiInstanceKey.USER_DIRECTORY);
        } catch (Exception e) {
            log.error(logTag, "getUserDirectoryInstance exception", e, new Object[0]);
        }
        return userDirectory;
    }

    final RemoteAccess getRemoteAccessInstance() {
        RemoteAccess remoteAccess = null;

        try {
            remoteAccess = (RemoteAccess) ApiLauncherFactory
                    .getInstance(ApiInstanceKey.REMOTE_ACCESS);
        } catch (Exception e) {
            log.error(logTag, "getRemoteAccessInstance exception", e, new Object[0]);
        }
        return remoteAccess;
    }

    final PushNotification getPushNotificationInstance() {
        PushNotification pushNotification = null;

        try {
            pushNotification = (PushNotification) ApiLauncherFactory
                    .getInstance(ApiInstanceKey.PUSH_NOTIFICATION);
        } catch (Exception e) {
            log.error(logTag, "getPushNotificationInstance exception", e, new Object[0]);
        }
        return pushNotification;
    }

    final SyncLauncher getSyncLauncherInstance() {
        SyncLauncher syncLauncher = null;

        try {
            syncLauncher = (SyncLauncher) ApiLauncherFactory.getInstance(ApiInstanceKey.SYNC);
        } catch (Exception e) {
            log.error(logTag, "getSynclauncherInstance exception", e, new Object[0]);
        }
        return syncLauncher;
    }

    /**
     * Returns null before initApp has bound and after a service stop; the same holds for the
     * getters below.
     */
    public final SyncLauncher getSyncLauncher() {
        return syncLauncher;
    }

    public final UserDirectory getUserDirectory() {
        return userDirectory;
    }

    public final RemoteAccess getRemoteAccess() {
        return remoteAccess;
    }

    public final PushNotification getPushNotification() {
        return pushNotification;
    }

    public final ContactsImportTool getContactsImportTool() {
        return contactsImportTool;
    }

    /**
     * Steps run in this order: permission check, existence check, default-account creation, then
     * handing the path to the sync launcher and the import tool. With permissions missing, the
     * path is stored as pending and code 104 is thrown. A null or empty path skips the file check
     * but still goes through the remaining steps.
     */
    public final void setAccountFilePath(String filepath) throws NabException {
        log.debug(logTag, "NabAccount setAccountFilePath, filepath " + filepath);
        if (!UtilsPermission.hasPermissions(context, UtilsPermission.PERMISSIONS)) {
            log.info(logTag, "NabAccount setAccountFilePath PERMISSIONS_CONTACT not Granted!!");
            defAccountServiceState.setAccountFilePath(filepath, true);
            throw new NabException("PERMISSIONS_CONTACT not Granted!!", 104);
        }
        try {
            if (!TextUtils.isEmpty(filepath)) {
                File file = new File(filepath);
                if (!file.exists()) {
                    log.warn(logTag, "NabAccount setAccountFilePath, !file.exists " + filepath);
                    // This NabException is not an ApiException, so it leaves the method unchanged
                    // rather than becoming code 106.
                    throw new NabException(105);
                }
            }
            createDefaultAccount(filepath);
            // Each target is skipped while it is still null, that is, before the waiting thread in
            // initApp has created it.
            if (syncLauncher != null) {
                syncLauncher.setAccountFilePath(filepath);
            }
            if (contactsImportTool != null) {
                contactsImportTool.setAccountFilePath(filepath);
            }

        } catch (ApiException e) {
            log.error(logTag, "NabAccount setAccountFilePath", e, new Object[0]);
            throw new NabException("the operation has failed", 106);
        }
    }

    /**
     * Parses account_config together with filepath and returns the contacts accounts found. The
     * result may be null or empty.
     */
    private List<ContactAccount> getAccounts(String filepath) {
        ContactAccountParserConfig parserConfig = new ContactAccountParserConfig();
        if (CoreConfig.DEBUG) {
            log.debug(logTag, "getAccounts: accountFilePath " + filepath);
        }
        parserConfig.loadAndParse(this.context, R.xml.account_config, filepath);
        List<ContactAccount> accountsList = AccountTools.getContactsAccounts(
                context, "accountstoolsprefsfile", false,
                parserConfig.getContactAccountComponents(), parserConfig.getMode());
        if (!(accountsList == null || accountsList.isEmpty()) && CoreConfig.DEBUG) {
            for (int i = 0; i < accountsList.size(); i++) {
                log.debug(logTag, "getAccounts getAccountName " + accountsList.get(i).name +
                        " getAccountType() " + accountsList.get(i).type + " getIsReadWrite() "
                        +
                        accountsList.get(i).readOnly +
                        " isSim() " +
                        accountsList.get(i).isSim() + " isSlave() " +
                        accountsList.get(i).isSlave() + " isDefault() " +
                        accountsList.get(i).isDefault());
            }
        }
        return accountsList;
    }

    /**
     * Decides only while defaultAccountState is uninitialized, and since that field is static,
     * later calls reuse the answer even if the accounts change. Returns true unless a writable
     * account was found. When none was found, it also enables NabDefAccountService if that
     * component is not enabled yet.
     */
    private boolean enableNabDefAccountService(String filePath) {
        log.debug(logTag, "enableNabDefAccountService, accountFilePath = " + filePath + ", accountState = " + defaultAccountState);

        if (defaultAccountState == DefaultAccountState.STATE_NOT_INITIALIZED) {
            List<ContactAccount> accountsList = getAccounts(filePath);
            boolean accountReadWrite = false;
            if (accountsList != null) {
                // One account with readOnly false is enough. A null list, an empty list or a list
                // of only read-only accounts leads to STATE_NO_DEFAULT_ACCOUNT_DETECTED.
                for (int i = 0; i < accountsList.size(); i++) {
                    if (!accountsList.get(i).readOnly) {
                        accountReadWrite = true;
                        break;
                    }
                }
            }
            if (!accountReadWrite) {
                defaultAccountState = DefaultAccountState.STATE_NO_DEFAULT_ACCOUNT_DETECTED;
            } else {
                defaultAccountState = DefaultAccountState.STATE_DEFAULT_ACCOUNT_DETECTED;
            }
        }

        if (defaultAccountState == DefaultAccountState.STATE_NO_DEFAULT_ACCOUNT_DETECTED) {

            ComponentName componentName = new ComponentName(
                    context.getPackageName(), NabDefAccountService.class.getName());

            int serviceState = context.getPackageManager().getComponentEnabledSetting(
                    componentName);

            log.debug(logTag, "enableNabDefAccountService, serviceState = " + serviceState);

            // Skipped when the component is already enabled, so the relaunch below is scheduled
            // only on the call that enables it.
            if (serviceState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                log.debug(logTag, "enableNabDefAccountService, activate minonia account");

                // first use when the credentials preferences are missing or empty
                boolean firstUse;
                SharedPreferences preferences = context.getSharedPreferences(
                        "credentialsmanagerprefsfile", Context.MODE_PRIVATE);
                if (preferences == null) {
                    log.debug(logTag, "isFirstUse sharedPreferences == null return true");
                    firstUse = true;
                } else if (preferences.getAll() != null && !preferences.getAll().isEmpty()) {
                    firstUse = false;
                } else {
                    log.debug(logTag, "isFirstUse sharedPreferences isEmpty return true");
                    firstUse = true;
                }

                boolean mustBeRelaunched;
                if (!firstUse) {
                    log.debug(logTag, "istheAppMustbeRelaunched, kill and relaunch app , return TRUE");
                    // enabling the component kills the app, so schedule its relaunch
                    Intent launchIntent = context.getPackageManager()
                            .getLaunchIntentForPackage(context.getPackageName());
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FLAG_CANCEL_CURRENT replaces any earlier pending relaunch with the same
                    // request code. The alarm fires 100 ms from now.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 123456,
                            launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(
                            AlarmManager.RTC, System.currentTimeMillis() + 100L, pendingIntent);
                    mustBeRelaunched = true;
                } else {
                    log.debug(logTag, "istheAppMustbeRelaunched, DONT kill the app in case of first use, return FALSE");
                    mustBeRelaunched = false;
                }
                // Flags 0 lets the package manager stop the app while enabling, and the scheduled
                // relaunch covers that case. On first use, DONT_KILL_APP keeps the process alive
                // and no relaunch is scheduled.
                int flags = mustBeRelaunched ? 0 : PackageManager.DONT_KILL_APP;
                log.debug(logTag, "enableNabDefAccountService, setComponentEnabledSetting with flags " + flags);
                context.getPackageManager().setComponentEnabledSetting(
                        componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, flags);
            }
        }
        // After the block above, the state is one of the two detected values, so this is true
        // exactly when no writable account was found.
        return defaultAccountState != DefaultAccountState.STATE_DEFAULT_ACCOUNT_DETECTED;
    }

    @Override
    public void onServiceStarted() {
        serviceStarted.set(true);
    }

    @Override
    public void onServiceStopped() {
        // Each listener is told before the list is cleared. RemoteAccessImpl uses this to end a
        // pending request with code 3.
        for (SdkListener listener : listeners) {
            listener.onSdkStopped();
        }
        listeners.clear();

        serviceStarted.set(false);
        syncLauncher = null;
        userDirectory = null;
        remoteAccess = null;
        pushNotification = null;
        try {
            // After unregistering, a later initApp runs its full setup and registers again,
            // because syncLauncher is now null and the flag is false.
            if (apiInstance != null) {
                apiInstance.unregisterServiceObserver(this);
                apiInstance = null;
            }
        } catch (ApiException e) {
            log.error(logTag, "onServiceStopped", e, new Object[0]);
        }
    }

    /**
     * Returns at once, without calling the observer, when the handles already exist or the service
     * is already started. Otherwise it sets up the SDK synchronously and finishes in a background
     * thread, so observer.onEnd runs on that thread with 0 once bound or 3 after 60 seconds.
     */
    public final void initApp(final IOperationObserver observer) throws NabException {
        if (syncLauncher != null) {
            return;
        }
        if (serviceStarted.get()) {
            return;
        }

        log.debug(logTag, "initApp");

        log.debug(logTag, "createSDKInstance START_NABDEFACCOUNT_SERVICE " + defAccountServiceState.hasPendingFilePath());

        try {

            // enable NabDefAccountService only if not already enable
            enableNabDefAccountService(defAccountServiceState.getAccountFilePath());

            ApiLauncherFactory.createInstance(context.getApplicationContext(),
                    R.xml.sdk_config, R.xml.account_config);
            ApiLauncherFactory.enableLogs(context.getApplicationContext(), log.isLogEnabled()
                    );
            if (defAccountServiceState.hasPendingFilePath()) {
                log.debug(logTag, "createSDKInstance call again setAccountFilePath with  "
                        + defAccountServiceState.getAccountFilePath());
                try {
                    setAccountFilePath(defAccountServiceState.getAccountFilePath());
                    // reset NABDEFACCOUNTSERVICE_STATE now it has been used
                    log.debug(logTag, "createSDKInstance reset setAccountFilePath");
                    // The pending path is cleared only once the sync launcher has received it. It
                    // is otherwise applied again when initialization completes.
                    if (syncLauncher != null) {
                        defAccountServiceState.setAccountFilePath(null, false);
                    }
                } catch (NabException nabEx) {
                    // do nothing in that case, this call is the best effort
                    log.infoWithCause(logTag, "createSDKInstance setAccountFilePath exception, so keep NABDEFACCOUNTSERVICE_STATE for future use ", nabEx);
                }
            }
        } catch (Exception e) {
            // Any failure in the setup above is only logged. Registration and the waiting thread
            // still run.
            log.error(logTag, "createSDKInstance", e, new Object[0]);
        }

        try {
            // If the instance is null or registration fails, nothing here sets serviceStarted, so
            // the thread below reports 3 after 60 seconds.
            apiInstance = ApiLauncherFactory.getSDKInstance();
            if (apiInstance != null) {
                apiInstance.registerServiceObserver(this);
            }
        } catch (Exception ex) {
            log.error(logTag, "initApp - Exception: ", ex, new Object[0]);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The deadline is 60,000 ms ahead. For example, if the service starts 3 s in, the
                // loop goes through about 15 timed waits of 200 ms before it sees the flag.
                long until = System.currentTimeMillis() + 60000l;
                boolean bound;
                synchronized (serviceStarted) {
                    do {
                        if (until - System.currentTimeMillis() <= 0l) {
                            bound = false;
                            break;
                        }
                        if (serviceStarted.get()) {
                            bound = true;
                            break;
                        }
                        try {
                            serviceStarted.wait(200l);
                        } catch (InterruptedException e) {
                            log.error(logTag, "init", e, new Object[0]);
                        }
                    } while (true);
                }
                if (bound) {
                    // Each handle may still come back null, since the getters log and swallow
                    // failures; the result below is 0 regardless.
                    syncLauncher = getSyncLauncherInstance();
                    userDirectory = getUserDirectoryInstance();
                    remoteAccess = getRemoteAccessInstance();
                    pushNotification = getPushNotificationInstance();

                    if (contactsImportTool == null) {
                        contactsImportTool = new ContactsImportTool(context, R.xml.account_config);
                    }
                    // Applies a path left pending by an earlier permission refusal, now that the
                    // launcher exists. On NabException the path stays pending for a later attempt.
                    if (syncLauncher != null && defAccountServiceState.hasPendingFilePath()) {
                        try {
                            setAccountFilePath(defAccountServiceState.getAccountFilePath());
                            defAccountServiceState.setAccountFilePath(null, false);
                        } catch (NabException nabEx) {
                            log.infoWithCause(logTag, "init setAccountFilePath exception, so keep NABDEFACCOUNTSERVICE_STATE for future use ", nabEx);
                        }
                    }
                    log.debug(logTag, "init - connected");
                }

                observer.onEnd(new OperationResult(bound ? 0 : 3));
            }
        }).start();
    }

    /**
     * Registers the contact database with its current configuration on every call, then resumes a
     * suspended sync or starts a new one. SyncException reaches the caller. Any other failure,
     * including a null syncLauncher before initApp has bound, is only logged.
     */
    public final void startSync(final SyncProfile syncprofile, final boolean isscheduledSync,
            final boolean isfullSync, boolean forceResumeLastSync, final boolean forceNewSync)
            throws SyncException {
        log.debug(logTag, "startSync : " + isscheduledSync + ", " + isfullSync);
        try {

            Map<SyncDatabaseConfigKey, Object> localMap = syncLauncher
                    .getDataBaseConfiguration(SyncDatabase.CONTACT);
            syncLauncher.registerDatabase(SyncDatabase.CONTACT, localMap);

            SyncHistoryList localSyncHistoryList = syncLauncher.getHistory();
            // A suspended last sync is resumed instead of starting a new one, unless a new
            // sync is forced.
            if (localSyncHistoryList != null && localSyncHistoryList.isLastSyncSuspended()
                    && !forceNewSync) {
                syncLauncher.resumeLastSync();
                return;
            } else if (!forceResumeLastSync || forceNewSync) {
                SyncType syncType = isscheduledSync ? SyncType.SYNC_TYPE_MODE_SCHEDULED
                        : SyncType.SYNC_TYPE_MODE_MANUAL;
                Map<SyncConfigKey, Object> syncParameters = syncLauncher.getSyncParameters();
                if (isfullSync) {
                    // The configured transfer mode is saved under SYNC_TRANSFER_MODE_AUTO only
                    // once, before it is forced to ALL. For example, mode M becomes AUTO=M and
                    // MODE=ALL, and a later non-full sync copies M back. The saved key is never
                    // removed, so later full syncs keep M rather than saving ALL.
                    if (!syncParameters.containsKey(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO)) {
                        syncParameters.put(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO,
                                syncParameters.get(SyncConfigKey.SYNC_TRANSFER_MODE));
                    }
                    syncParameters.put(SyncConfigKey.SYNC_TRANSFER_MODE,
                            SyncConfigTransferMode.SYNC_TRANSFER_MODE_ALL);
                } else if (syncParameters.containsKey(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO)) {
                    syncParameters.put(SyncConfigKey.SYNC_TRANSFER_MODE,
                            syncParameters.get(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO));
                }
                syncLauncher.setSyncParameters(syncParameters);
                syncLauncher.startSync(syncprofile, new SyncDatabase[]{SyncDatabase.CONTACT},
                        syncType);
                return;
            }
        } catch (SyncException e) {
            throw e;
        } catch (Exception e) {
            log.error(logTag, "startSync", e, new Object[0]);
        }
    }

    public final void getPendingCount() {
        log.debug(logTag, "getPendingCount");
        // Read once into a local, so a concurrent onServiceStopped that nulls the field cannot
        // make the call below run on null after the check.
        SyncLauncher launcher = syncLauncher;
        if (launcher == null) {
            log.warn(logTag, "getPendingCount, syncLauncher not available");
            return;
        }
        try {
            launcher.getPendingCount(new SyncDatabase[]{SyncDatabase.CONTACT});

        } catch (SyncException e) {
            log.error(logTag, "getPendingCount", e, new Object[0]);
        }
    }

    /**
     * Adds an account of the app's own type only when enableNabDefAccountService reports no
     * writable account and no account of that type exists yet, so repeated calls do not add
     * duplicates.
     */
    private void createDefaultAccount(String filePath) {
        log.debug(logTag, "createDefaultAccount, accountFilePath = " + filePath);

        boolean enableNabDefAccount = enableNabDefAccountService(filePath);
        if (enableNabDefAccount) {
            log.debug(logTag, "createDefaultAccount, start minonia account");
            final String name = context.getString(R.string.account_name);
            final String type = context.getString(R.string.account_type);
            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccountsByType(type);
            log.debug(logTag,
                    "createDefaultAccount, accounts = " + (accounts != null ? accounts.length : 0));
            if (accounts == null || accounts.length == 0) {
                try {
                    Account minoniaAccount = new Account(name, type);

                    final android.os.Bundle bundle = null;
                    // A false return is only logged. The method never throws, because exceptions
                    // are caught below as well.
                    if (!am.addAccountExplicitly(minoniaAccount, name, bundle)) {
                        log.warn(CoreConfig.TAG, logTag + "createDefaultAccount, addAccountExplicitly failed for " + name + "/" + type);
                    }
                } catch (Exception ex) {
                    log.error(CoreConfig.TAG, logTag + "createDefaultAccount: Exception ", ex, new Object[0]);
                }
            }
        }
    }

    /**
     * Acts only after initApp has obtained the SDK instance. apiInstance itself is left set, so
     * later calls reach closeInstance again.
     */
    public final void closeSDKInstance() {
        log.debug(logTag, "closeSDKInstance but keep running coreservice");
        try {
            if (apiInstance != null) {
                ApiLauncherFactory.closeInstance(context.getApplicationContext(), true);
            }
        } catch (ApiException e) {
            log.error(logTag, "closeSDKInstance", e, new Object[0]);
        }
    }

    /** Told when the SDK stops or cannot connect. */
    public interface SdkListener {
        /**
         * Both callbacks default to doing nothing, so an implementer overrides only the ones it
         * needs.
         */
        default void onSdkStopped() {
        }

        default void onConnectionFailed() {
        }
    }
}

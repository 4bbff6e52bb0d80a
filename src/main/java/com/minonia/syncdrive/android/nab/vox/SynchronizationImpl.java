/*
 * Implements the contact-synchronization API on top of the sync launcher and user directory
 * reached through sdkAccess. The calls that start asynchronous work, initiateSyncNow and
 * retrieveSyncInformations, first store the caller's observer and create a listener that registers
 * itself with the SDK. Their results then come through that listener instead of the return value.
 * The syncInformations field is shared with those listeners: readContactInformations and
 * fillStorageInformations rebuild it from sync history and server storage, and it is handed to the
 * observer in result extras. The other methods read or rewrite launcher settings such as accounts,
 * network mode, auto-sync and roaming, and tryToConnect blocks until the launcher reports its
 * connection state.
 */
package com.minonia.syncdrive.android.nab.vox;

import android.content.Context;

import com.bridato.syncdrive.android.model.nab.NabErrors;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.vallevel.api.contactsimport.Account;
import com.vallevel.api.contactsimport.impl.ContactsImportTool;
import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncConfigTransferMode;
import com.vallevel.api.sync.launcher.SyncConnectionState;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncDatabaseConfigKey;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncHistory;
import com.vallevel.api.sync.launcher.SyncHistoryList;
import com.vallevel.api.sync.launcher.SyncProfile;
import com.vallevel.api.sync.launcher.SyncRetCode;
import com.vallevel.api.sync.launcher.SyncServiceObserver;
import com.vallevel.api.userdirectory.Storage;
import com.vallevel.api.userdirectory.Storage.Data;
import com.vallevel.api.userdirectory.Storage.Type;
import com.vallevel.api.userdirectory.UserDirectoryException;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.ISyncProgressListener;
import com.minonia.syncdrive.android.nab.api.NabAccount;
import com.minonia.syncdrive.android.nab.api.NabSyncInformations;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.syncdrive.android.nab.api.SynchronizationApi;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SynchronizationImpl extends BSDKAccessImpl implements SynchronizationApi, SdkAccess.SdkListener {
    /**
     * Evaluates to "NabSynchronizationImpl" and serves as the log tag for the listeners as well.
     */
    static final String TAG = "Nab"  +SynchronizationImpl.class.getSimpleName();

    /**
     * Shared with the listeners, which read it and replace it after a successful sync; it stays
     * null until retrieveSyncInformations runs or a sync ends successfully.
     */
    NabSyncInformations syncInformations;

    public SynchronizationImpl(Context context, Log logger, SdkAccess sdkAccess) {
        super(context, logger, sdkAccess);
    }

    @Override
    public OperationResult initiateSyncNow(Map<String, Object> optionsMap, ISyncProgressListener listener,
            IOperationObserver observer) throws NabException {
        log.debug(TAG, "initiateSyncNow");
        // Defaults to the SYNC profile; only a sync-force-restore option set to true switches it
        // to RESTORE.
        SyncProfile profile = SyncProfile.SYNC;
        try {
            boolean fromAlarm = false, confirmed = false, forceResumeLastSync = false, forceNewSync = false;
            if (optionsMap != null) {
                if (optionsMap.containsKey("sync-from-alarm")) {
                    Boolean extra = (Boolean) optionsMap.get("sync-from-alarm");
                    // A key present with a null value leaves the default false. A value of another
                    // type throws ClassCastException and ends in result code 3.
                    if (extra != null) {
                        fromAlarm = extra;
                    }
                }
                if (optionsMap.containsKey("sync-manual-start-confirmed")) {
                    Boolean extra = (Boolean) optionsMap.get("sync-manual-start-confirmed");
                    if (extra != null) {
                        confirmed = extra;
                    }
                }
                if (optionsMap.containsKey("sync-force-resume-last-sync")) {
                    Boolean extra = (Boolean) optionsMap.get("sync-force-resume-last-sync");
                    if (extra != null) {
                        forceResumeLastSync = extra;
                    }
                }
                if (optionsMap.containsKey("sync-force-new-sync")) {
                    Boolean extra = (Boolean) optionsMap.get("sync-force-new-sync");
                    if (extra != null) {
                        forceNewSync = extra;
                    }
                }
                if (optionsMap.containsKey("sync-force-restore")) {
                    Boolean extra = (Boolean) optionsMap.get("sync-force-restore");
                    if (extra != null && extra) {
                        profile = SyncProfile.RESTORE;
                    }
                }
                if (optionsMap.containsKey("sync-headers")) {
                    // An empty map is never passed to the launcher.
                    Map<String, String> headers = (Map<String, String>) optionsMap.get("sync-headers");
                    if (headers != null && !headers.isEmpty()) {
                        // Calls the launcher without a null check; any failure here is turned into
                        // code 3 by the catch below.
                        sdkAccess.getSyncLauncher().setHttpHeaders(headers);
                    }
                }
            }
            // The observer and listener are set before startSync so callbacks raised during the
            // start already find them; the listener registers itself with the launcher and user
            // directory in its constructor.
            this.observer = observer;
            this.coreServiceListener = new SynchronizationImpl$SyncListener(this);
            sdkAccess.startSync(profile, fromAlarm, confirmed, forceResumeLastSync, forceNewSync);
        } catch (Exception e) {
            // On any failure the stored observer is cleared and code 3 is returned directly
            // instead of through a callback.
            this.observer = null;
            log.error(TAG, "initiateSyncNow", e);
            OperationResult result = new OperationResult();
            result.setResultCode(3);
            return result;
        }
        // Returns null after a successful start; the outcome then arrives through the listener's
        // calls to notifyObserver.
        return null;
    }

    @Override
    public void cancelOngoingSyncOp() throws NabException {
        log.debug(TAG, "cancelOngoingSyncOp");
        try {
            if (sdkAccess.getSyncLauncher() == null) {
                log.warn(TAG, "cancelOngoingSyncOp invalid getSynclauncher");
                return;
            }
            // Asks the launcher to stop with false; a missing launcher is only logged.
            sdkAccess.getSyncLauncher().stopSync(false);
        } catch(SyncException e) {
            log.error(TAG, "cancelOngoingSyncOp", e);
        }
    }

    @Override
    public List<NabAccount> getSyncAccounts() throws NabException {
        // Stays null when the device account list is null or any exception occurs, so callers must
        // handle null as well as a list.
        List<NabAccount> listNabAccount = null;
        try {
            List<com.vallevel.api.sync.launcher.SyncAccount> syncAccounts = sdkAccess.getSyncLauncher().getContactSyncAccounts();
            ContactsImportTool contactImportTool = new ContactsImportTool(context, R.xml.contacts_import);
            List<com.vallevel.api.contactsimport.Account> listAccount = contactImportTool.getAccounts(2, false);
            if (listAccount != null) {
                listNabAccount = new ArrayList<NabAccount>(listAccount.size());
                NabAccount nabAccount;
                for (com.vallevel.api.contactsimport.Account account : listAccount) {
                    // The last flag marks an account as synced when the launcher's list holds one
                    // with the same name and type.
                    nabAccount = new NabAccount(account.getAccountDisplayName(), account.getAccountName(),
                            account.getAccountType(), account.isDefault(), account.getIsReadWrite(),
                            isAccountInList(account, syncAccounts));
                    log.info(TAG, "getSyncAccounts - account = " + nabAccount.toString());
                    listNabAccount.add(nabAccount);
                }
            }
        } catch (Exception e) {
            log.error(TAG, "getSyncAccounts An exception occurred", e);
        }
        return listNabAccount;
    }

    @Override
    public OperationResult setSyncAccounts(List<NabAccount> listSyncedAccount, IOperationObserver observer)
            throws NabException {
        // A null or empty list does nothing. Otherwise only accounts flagged as synced are
        // converted, and the resulting list is passed on even when it is empty.
        if (listSyncedAccount != null && !listSyncedAccount.isEmpty()) {
            List<SyncAccount> listAccountToSync = new ArrayList<SyncAccount>(listSyncedAccount.size());
            for (NabAccount nabAccount : listSyncedAccount) {
                if (nabAccount.isSynced()) {
                    listAccountToSync.add(new SyncAccount(nabAccount.getDisplayName(), nabAccount.getAccountName(),
                            nabAccount.getAccountType(), nabAccount.isDefault(), nabAccount.isReadWrite()));
                }
            }
            try {
                if (sdkAccess.getSyncLauncher() != null) {
                    // The cast holds because listAccountToSync is built as an ArrayList above.
                    sdkAccess.getSyncLauncher().setContactSyncAccounts((ArrayList<SyncAccount>) listAccountToSync);
                } else {
                    log.warn(TAG, "setSyncAccounts invalid getSynclauncher");
                }
            } catch (SyncException e) {
                log.error(TAG, "setSyncAccount failed " , e);
            }
        }
        // Returns null in every path.
        return null;
    }

    @Override
    public void retrieveSyncInformations(IOperationObserver observer, boolean makeNetworkCallToGetPendingCount) throws NabException {
        log.debug(TAG, "retrieveSyncInformations");
        // Order matters: the fresh NabSyncInformations and the listener exist before reading
        // starts, so the storage reply and the pending-count reply fill the same object that the
        // observer receives.
        this.observer = observer;
        syncInformations = new NabSyncInformations();
        coreServiceListener = new SynchronizationImpl$SyncInformationsListener(this);
        readContactInformations(syncInformations, true);
        if (makeNetworkCallToGetPendingCount) {
            // Number of waiting order
            sdkAccess.getPendingCount();
        }
    }

    /**
     * Fills informations from the launcher's sync history and the user directory's storage,
     * passing refreshRequire to retrieveStorage. Every exception is wrapped in NabException, and a
     * UserDirectoryException is logged with its own message.
     */
    void readContactInformations(NabSyncInformations informations, boolean refreshRequire) throws NabException {
        log.debug(TAG, "readContactInformations");
        try {
            SyncHistoryList historyList = sdkAccess.getSyncLauncher().getHistory();
            SyncHistory history = null;
            if (historyList != null) {
                boolean hasHistory = false;
                // stays true only when the first history entry is a successful one
                boolean isLastHistorySuccess = true;
                // Scans entries in getAll order until the first OK or PARTIAL_OK one, and each
                // earlier entry clears isLastHistorySuccess. Example: entries FAILED then OK give
                // hasHistory true and the OK entry's date, but the per-database counts are skipped
                // because the first entry failed.
                Iterator<SyncHistory> it = historyList.getAll();
                while (historyList != null && it.hasNext()) {
                    history = it.next();
                    if (history.Status == SyncRetCode.OK || history.Status == SyncRetCode.PARTIAL_OK) {
                        hasHistory = true;
                        break;
                    }
                    isLastHistorySuccess = false;
                }

                if (hasHistory) {
                    informations.setLastSyncSuccessTime(history.Date);
                    // Counts come only from the CONTACT database of that entry, and only when it
                    // was the first entry.
                    if (isLastHistorySuccess && history.Databases != null && history.Databases.length > 0) {
                        for (int i = 0; i < history.Databases.length; i++) {
                            if (history.Databases[i].DatabaseName.equals(SyncDatabase.CONTACT)) {
                                // New contacts count both added and replaced items; for example, 3
                                // added and 2 replaced give 5.
                                informations.setLastSyncNewContacts(history.Databases[i].ClientHistory.NumberAdded
                                        + history.Databases[i].ClientHistory.NumberReplaced);
                                informations.setTotalSyncedCount(history.Databases[i].NumberItemsInSyncTotal);
                                if (history.Databases[i].NumberItemsInSyncBySource != null && !history.Databases[i].NumberItemsInSyncBySource.isEmpty()) {
                                    List<NabAccount> listNabAccount = new ArrayList<NabAccount>(history.Databases[i].NumberItemsInSyncBySource.size());
                                    for (Map.Entry<SyncAccount,Integer> entry : history.Databases[i].NumberItemsInSyncBySource.entrySet()) {
                                        if (entry != null) {
                                            SyncAccount account = entry.getKey();
                                            // Entries with a null account are skipped; each kept
                                            // account is marked as synced and carries its item
                                            // count.
                                            if (account != null) {
                                                listNabAccount.add(new NabAccount(account.getDisplayName(),
                                                        account.getAccountName(),account.getAccountType(),
                                                        account.isDefault(),account.isReadWrite(),true, entry.getValue()));
                                            }
                                        }
                                    }
                                    informations.setListNabAccount(listNabAccount);
                                }
                            }
                        }
                    }
                }
                // The last status comes from getLast even when no successful entry was found,
                // mapped through toSyncStatus.
                if (historyList.getLast() != null) {
                    informations.setLastSyncStatus(toSyncStatus(historyList.getLast().Status));
                }
            }

            // Storage is read even when there is no history at all.
            fillStorageInformations(informations, sdkAccess.getUserDirectory().retrieveStorage(refreshRequire));
        } catch (UserDirectoryException uere) {
            log.error(TAG, "readContactInformations UserDirectoryException failed " , uere);
            throw new NabException(uere);
        } catch (Exception e) {
            log.error(TAG, "readContactInformations failed " , e);
            throw new NabException(e);
        }
        log.debug(TAG, "readContactInformations = " + informations);
    }

    /**
     * Looks for the CONTACT and CONTACT_NO_ACCOUNT entries and stops scanning once both have been
     * seen. A null storage or a missing entry leaves the matching fields unchanged.
     */
    void fillStorageInformations(NabSyncInformations informations, Storage storage) {
        if (storage != null) {
            Storage.Data contactStorage = null, contactStorageNoAccount = null;
            if (storage._datas != null) {
                for (Storage.Data data : storage._datas) {
                    if (data._type == Storage.Type.CONTACT) {
                        contactStorage = data;
                    }
                    if (data._type == Storage.Type.CONTACT_NO_ACCOUNT) {
                        contactStorageNoAccount = data;
                    }
                    if (contactStorage != null && contactStorageNoAccount != null) {
                        break;
                    }
                }
            }
            if (contactStorage != null) {
                log.debug(TAG, "setStorageInformations : " + (int) contactStorage._number);
                // The server count and, below, the count to restore are both narrowed to int
                // before being stored.
                informations.setTotalServerCount((int) contactStorage._number);
            }

            if (contactStorageNoAccount != null) {
                log.debug(TAG, "contactStorageNoAccount : " + (int) contactStorageNoAccount._number);
                informations.setTotalContactCountToRestore((int) contactStorageNoAccount._number);
            }
        }
    }

    /**
     * Accounts match on name and type only, ignoring the display name and flags; a null account or
     * a null or empty list gives false.
     */
    private static boolean isAccountInList(Account account, List<SyncAccount> listSyncAccount) {
        if (listSyncAccount != null && account != null && !listSyncAccount.isEmpty()) {
                for (SyncAccount syncAccount : listSyncAccount) {
                    if (account.getAccountName().equals(syncAccount.getAccountName())
                            && account.getAccountType().equals(syncAccount.getAccountType())) {
                        return true;
                    }
                }
            }
        return false;
    }

    /**
     * OK and PARTIAL_OK both count as succeeded, CANCELLED as cancelled, and every other code as
     * failed.
     */
    private static NabErrors toSyncStatus(SyncRetCode ret) {
        NabErrors returnedValue;

        switch (ret) {
        case OK :
        case PARTIAL_OK :
            returnedValue = NabErrors.CONTACT_SYNC_STATUS_SUCCEEDED;
            break;
        case CANCELLED :
            returnedValue = NabErrors.CONTACT_SYNC_STATUS_CANCELLED;
            break;
        default:
            returnedValue = NabErrors.CONTACT_SYNC_STATUS_FAILED;
            break;
        }

        return returnedValue;
    }

    @Override
    public boolean tryToConnect() {
        // Reset first so that a timeout without any state report returns false.
        connected = false;
        // A one-element array lets the anonymous observer set the flag, since a captured local
        // cannot be reassigned. It also lets the waiter skip waiting when the state arrived before
        // it took the lock.
        final boolean[] stateReceived = {false};
        try {
            sdkAccess.getSyncLauncher().registerServiceObserver(new SyncServiceObserver() {
                @Override
                public void setConnectionState(SyncConnectionState connectionState) {
                    // Only AVAILABLE and UNAVAILABLE end the wait; any other state is ignored, and
                    // the caller keeps waiting until the timeout.
                    if (connectionState == SyncConnectionState.AVAILABLE) {
                        connected = true;
                        // The flag is set and notifyAll is called under the lock, so the waiter
                        // cannot miss a notification between checking the flag and starting to
                        // wait.
                        synchronized (lock) {
                            stateReceived[0] = true;
                            lock.notifyAll();
                        }
                    } else if (connectionState == SyncConnectionState.UNAVAILABLE) {
                        connected = false;
                        synchronized (lock) {
                            stateReceived[0] = true;
                            lock.notifyAll();
                        }
                    }
                }
            });
            synchronized (lock) {
                // lock.wait until receive setConnectionState with an AVAILABLE or until timeout after 60 seconds.
                boolean isReady = false;
                // An interrupt sets connected to false and loops, which starts a fresh 60-second
                // wait. The wait is skipped when a state has already arrived, otherwise it ends by
                // timeout or notification, and connected is read afterwards. A state that arrived
                // before the wait began is therefore still reflected.
                while (!isReady) {
                    try {
                        if (!stateReceived[0]) {
                            lock.wait(60000);
                        }
                        isReady = true;
                    } catch (InterruptedException e) {
                        log.error(TAG, "tryToConnect An InterruptedException occurred", e);
                        connected = false;
                    }
                }
            }
        } catch (Exception e) {
            log.error(TAG, "tryToConnect A SyncException occurred", e);
            // Any failure, including a missing launcher, makes the method return false.
            connected = false;
        }

        return connected;
    }

    @Override
    public void setNetWork(boolean onlyWifi) throws NabException {
        try {
            if (sdkAccess.getSyncLauncher() != null) {
                // The parameters are read, changed and written back, so entries already in the map
                // return with the change. The manual and automatic transfer modes always get the
                // same value.
                Map<SyncConfigKey, Object> syncConfiguration = sdkAccess.getSyncLauncher().getSyncParameters();
                if (onlyWifi) {
                    syncConfiguration.put(SyncConfigKey.SYNC_TRANSFER_MODE,
                            SyncConfigTransferMode.SYNC_TRANSFER_MODE_WIFI);
                    syncConfiguration.put(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO,
                            SyncConfigTransferMode.SYNC_TRANSFER_MODE_WIFI);
                } else {
                    syncConfiguration.put(SyncConfigKey.SYNC_TRANSFER_MODE,
                            SyncConfigTransferMode.SYNC_TRANSFER_MODE_ALL);
                    syncConfiguration.put(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO,
                            SyncConfigTransferMode.SYNC_TRANSFER_MODE_ALL);
                }
                sdkAccess.getSyncLauncher().setSyncParameters(syncConfiguration);
            } else {
                // Without a launcher the setting is dropped with only a warning, and no exception
                // is thrown.
                log.warn(TAG, "setNetWork invalid getSynclauncher");
            }
        } catch (SyncException syne) {
            log.error(TAG, "setNetWork failed ", syne);
            throw new NabException(syne);
        }
    }

    @Override
    public void setAutoSync(boolean enabled, IOperationObserver observer) throws NabException {
        try {
            if (sdkAccess.getSyncLauncher() != null) {
                Map<SyncDatabaseConfigKey, Object> configuration = sdkAccess.getSyncLauncher().getDataBaseConfiguration(SyncDatabase.CONTACT);
                // A missing CONTACT configuration is replaced by a new map that holds only the
                // auto-sync flag.
                if (configuration == null) {
                    configuration = new HashMap<SyncDatabaseConfigKey, Object>();
                }
                configuration.put(SyncDatabaseConfigKey.ENABLE_AUTO_SYNC, enabled);
                // The change takes effect only through registerDatabase; editing the map alone
                // does not store it.
                sdkAccess.getSyncLauncher().registerDatabase(SyncDatabase.CONTACT, configuration);
            } else {
                log.warn(TAG, "setAutoSync invalid getSynclauncher");
            }
        } catch (SyncException e) {
            log.error(TAG, "setAutoSync", e);
            throw new NabException(e);
        }
    }

    @Override
    public boolean isAutoSyncEnabled() throws NabException {
        boolean enabled = false;
        try {
            if (sdkAccess.getSyncLauncher() == null) {
                log.debug(TAG, "isAutoSyncEnabled mSdkAccess.getSynclauncher() invalid");
                // The codes 101 and 106 are thrown inside the try and caught by the catch below,
                // so the caller receives them wrapped in a second NabException.
                throw new NabException(101);
            }
            Map<SyncDatabaseConfigKey, Object> dbConfiguration = sdkAccess.getSyncLauncher().getDataBaseConfiguration(SyncDatabase.CONTACT);
            if (dbConfiguration == null) {
                 log.debug(TAG, "isAutoSyncEnabled dbConfiguration null");
                 throw new NabException(106);
            }
            Boolean tmpEnabled = (Boolean) dbConfiguration.get(SyncDatabaseConfigKey.ENABLE_AUTO_SYNC);
            // A missing flag reads as disabled.
            if (tmpEnabled != null) {
                enabled = tmpEnabled.booleanValue();
            }
        } catch (Exception e) {
            log.error(TAG, "isAutoSyncEnabled", e);
            throw new NabException(e);
        }
        return enabled;
    }

    @Override
    public boolean isSyncing() throws NabException {
        boolean isSyncing = false;
        // Without a launcher the answer is false.
        if (sdkAccess.getSyncLauncher() != null) {
            isSyncing = sdkAccess.getSyncLauncher().isSyncing();
        } else {
            log.warn(TAG, "isAutoSyncEnabled invalid getSynclauncher");
        }
        return isSyncing;
    }

    /**
     * Allows the configuration of sync over roaming
     *
     * @param allowRoaming
     *            to allow roaming (true) or not (false)
     */
    @Override
    public void setAllowRoaming(boolean allowRoaming) throws NabException {
        try {
            if (sdkAccess.getSyncLauncher() != null) {
                Map<SyncConfigKey, Object> syncConfiguration = sdkAccess.getSyncLauncher().getSyncParameters();
                // Uses the same read-modify-write of launcher parameters as setNetWork, changing
                // only the roaming flag.
                syncConfiguration.put(SyncConfigKey.SYNC_WHILE_ROAMING, allowRoaming);
                sdkAccess.getSyncLauncher().setSyncParameters(syncConfiguration);
            } else {
                log.warn(TAG, "setAutoSync invalid getSynclauncher");
            }
        } catch (SyncException e) {
            log.error(TAG, "setAllowRoaming failed ", e);
            throw new NabException(e);
        }
    }
}

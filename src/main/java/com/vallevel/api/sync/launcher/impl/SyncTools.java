/*
 * Translates between the sync launcher's enums and the sync engine's integer codes and records,
 * and converts account lists between the launcher and contact account types. Each translation is a
 * stateless static switch. An unknown code comes back as null for databases, states and return
 * codes, but as a default value for sync types and engine mode numbers. Several mappings are not
 * inverses of each other, so a value passed out and back may not return unchanged. The only shared
 * state is a debug flag taken from the launcher.
 */
package com.vallevel.api.sync.launcher.impl;

import android.content.Context;

import com.vallevel.api.sync.launcher.DeviceInfo;
import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncMode;
import com.vallevel.api.sync.launcher.SyncRetCode;
import com.vallevel.api.sync.launcher.SyncState;
import com.vallevel.api.sync.launcher.SyncType;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.sync.AccountController;
import com.vallevel.sync.client.engine.engineclient.TDeviceInfo;
import com.vallevel.tools.account.ContactAccount;

import java.util.ArrayList;
import java.util.List;

public class SyncTools {

    private static final String TAG = "SYNC- SyncTools - ";
    // When set, the methods build their debug messages; the messages are not emitted.
    private static boolean LOCAL_DEBUG = BAbstractSyncLauncherImpl.debugLogging;

    /**
     * Any constant other than the four listed falls back to 2, the CONTACT id, so getDatabase
     * undoes this only for those four. A null argument makes the enum switch throw
     * NullPointerException.
     */
    public static int getDbId(SyncDatabase db) {
        switch (db) {
            case CONTACT:
                return 2;
            case SYNC_ACCOUNT:
                return 1;
            case EVENT:
                return 2048;
            case SETTINGS:
                return 262144;
            default:
                return 2;
        }
    }

    /**
     * Inverse of getDbId: any other id, for example 4, yields null, so callers must check the
     * result before using it.
     */
    public static SyncDatabase getDatabase(int id) {
        switch (id) {
        case 2:
            return SyncDatabase.CONTACT;
        case 1:
            return SyncDatabase.SYNC_ACCOUNT;
        case 2048:
            return SyncDatabase.EVENT;
        case 262144:
            return SyncDatabase.SETTINGS;
        }
        return null;
    }

    /**
     * The engine numbers are not contiguous, so gaps such as 3, 9 or 15 fall through and return
     * null rather than a default state.
     */
    public static SyncState getSyncState(int nativeSyncState) {
        switch (nativeSyncState) {
            case 0:
                return SyncState.INITIALIZING;
            case 1:
                return SyncState.CONNECTING;
            case 2:
                return SyncState.AUTHENTICATING;
            case 21:
                return SyncState.AUTHENTICATED;
            case 16:
                return SyncState.START_SYNC;
            case 12:
                return SyncState.SENDING_NUMBER_OF_CHANGES;
            case 13:
                return SyncState.RECEIVING_NUMBER_OF_CHANGES;
            case 4:
                return SyncState.SENDING_ITEMS;
            case 5:
                return SyncState.RECEIVING_ITEMS;
            case 6:
                return SyncState.SUSPENDING;
            case 7:
                return SyncState.SUSPENDED;
            case 14:
                return SyncState.FINALIZING;
            case 8:
                return SyncState.END_SYNC;
            case 26:
                return SyncState.GET_PENDING_COUNT;
            case 24:
                return SyncState.TOTAL_NUMBER_OF_ITEMS;
        }
        return null;
    }

    /**
     * Many-to-one mapping: 8194, 8198, 8202–8204 and 8207 all give INTERNAL, 8216 and 8220 give
     * ROAMING_NOT_ALLOWED, and 8201 and 8223 give NOT_ALLOWED, so the engine code cannot be
     * recovered from the enum. Only 0 means OK, and any value outside 0 and 8194–8244 returns
     * null.
     */
    public static SyncRetCode getSyncRetCode(int nativeSyncRetCode) {
        switch (nativeSyncRetCode) {
        case 8194:
            return SyncRetCode.INTERNAL;
        case 8195:
            return SyncRetCode.NOT_ENOUGH_MEMORY;
        case 8196:
            return SyncRetCode.COMMUNICATION;
        case 8197:
            return SyncRetCode.CANCELLED;
        case 8198:
            return SyncRetCode.INTERNAL;
        case 8199:
            return SyncRetCode.BAD_REQUEST;
        case 8200:
            return SyncRetCode.COMMAND_FAILED;
        case 8201:
            return SyncRetCode.NOT_ALLOWED;
        case 8202:
            return SyncRetCode.INTERNAL;
        case 8203:
            return SyncRetCode.INTERNAL;
        case 8204:
            return SyncRetCode.INTERNAL;
        case 8205:
            return SyncRetCode.INVALID_URL;
        case 8206:
            return SyncRetCode.FORBIDDEN;
        case 8207:
            return SyncRetCode.INTERNAL;
        case 8208:
            return SyncRetCode.USER_DEACTIVATED;
        case 8209:
            return SyncRetCode.BAD_AUTHENTICATION;
        case 8210:
            return SyncRetCode.DEVICE_NOT_SUPPORTED;
        case 8211:
            return SyncRetCode.NO_RESPONSE;
        case 8212:
            return SyncRetCode.CLIENT_OVER_QUOTA;
        case 8213:
            return SyncRetCode.SERVER_FAILURE;
        case 8214:
            return SyncRetCode.NO_MODIFICATION;
        case 8215:
            return SyncRetCode.NEW_VERSION_REQUIRED;
        case 8216:
            return SyncRetCode.ROAMING_NOT_ALLOWED;
        case 8217:
            return SyncRetCode.WIFI_NOT_ALLOWED;
        case 8218:
            return SyncRetCode.NETWORK_UNAVAILABLE;
        case 8219:
            return SyncRetCode.SYNC_ALREADY_STARTED;
        case 8220:
            return SyncRetCode.ROAMING_NOT_ALLOWED;
        case 8221:
            return SyncRetCode.SIM_SWAP_FORBIDDEN;
        case 8222:
            return SyncRetCode.SKIPPED_FILES;
        case 8223:
            return SyncRetCode.NOT_ALLOWED;
        case 8224:
            return SyncRetCode.SERVER_OVER_QUOTA;
        case 8225:
            return SyncRetCode.PARTIAL_OK;
        case 8226:
            return SyncRetCode.SERVICE_UNAVAILABLE;
        case 8227:
            return SyncRetCode.LOW_BATTERY;
        case 8228:
            return SyncRetCode.NOT_INITIALIZED;
        case 8229:
            return SyncRetCode.TOKEN_EXPIRED;
        case 8230:
            return SyncRetCode.WIFI_AUTH_REQUESTED;
        case 8231:
            return SyncRetCode.GATEWAY_TIMEOUT;
        case 8232:
            return SyncRetCode.COOKIE_EXPIRED;
        case 8233:
            return SyncRetCode.HTTP_COMMUNICATION;
        case 8234:
            return SyncRetCode.CERTIFICATE_NOT_VALID;
        case 8235:
            return SyncRetCode.PRECONDITION_FAILED;
        case 8236:
            return SyncRetCode.CALENDAR_NOT_SELECTED;
        case 8237:
            return SyncRetCode.CALENDAR_NOT_AVAILABLE;
        case 8238:
            return SyncRetCode.SYNC_DAILY_COUNT_REACHED;
        case 8239:
            return SyncRetCode.MEDIA_STORAGE_ACCESS;
        case 8240:
            return SyncRetCode.READY_START_SYNC;
        case 8241:
            return SyncRetCode.TRANSFER_MODE_MISMATCH;
        case 8242:
            return SyncRetCode.DELAYED;
        case 8243:
            return SyncRetCode.COMMUNICATION_UNREACHABLE;
        case 8244:
            return SyncRetCode.NOT_STARTED;
        case 0:
            return SyncRetCode.OK;
        }
        return null;
    }
    
    /**
     * Pairs each of the three one-way or two-way modes with its slow or refresh counterpart:
     * client one-way becomes client refresh, client two-way becomes slow sync, and server one-way
     * becomes server refresh. Every other mode is returned unchanged, which isFastSyncMode relies
     * on.
     */
    public static final SyncMode toSlowSync(SyncMode mode) {
        switch (mode) {
            case CLIENT_1WAY_SYNC:
                return SyncMode.CLIENT_REFRESH_SYNC;
                
            case CLIENT_2WAY_SYNC:
                return SyncMode.SLOW_SYNC;
                
            case SERVER_1WAY_SYNC:
                return SyncMode.SERVER_REFRESH_SYNC;
            default:
                return mode;
        }
    }
    
    /**
     * The six listed modes map to 200–205. Any other constant returns 0, and a null mode throws
     * NullPointerException from the switch.
     */
    public static int getSyncMode(SyncMode mode) {
        switch (mode) {
        case CLIENT_1WAY_SYNC:
            return 202;
        case CLIENT_2WAY_SYNC:
            return 200;
        case CLIENT_REFRESH_SYNC:
            return 203;
        case SERVER_1WAY_SYNC:
            return 204;
        case SERVER_REFRESH_SYNC:
            return 205;
        case SLOW_SYNC:
            return 201;
        }
        return 0;
    }
    
    /**
     * True exactly when toSlowSync changes the mode, so only CLIENT_1WAY_SYNC, CLIENT_2WAY_SYNC
     * and SERVER_1WAY_SYNC count as fast. For example, SLOW_SYNC maps to itself and gives false.
     */
    public static boolean isFastSyncMode(SyncMode mode) {
        return mode != toSlowSync(mode);
    }
    
    /**
     * Unlike the other integer lookups, an unknown number such as 7 or -1 falls back to MANUAL
     * instead of null. Passing that result to the overload below therefore gives 0, not the
     * original number.
     */
    public static SyncType getSyncType(int syncType) {
        switch (syncType) {
        case 0:
            return SyncType.SYNC_TYPE_MODE_MANUAL;
        case 1:
            return SyncType.SYNC_TYPE_MODE_SCHEDULED;
        case 2:
            return SyncType.SYNC_TYPE_MODE_CLIENT_ALERT;
        case 3:
            return SyncType.SYNC_TYPE_MODE_SERVER_ALERT;
        }
        
        return SyncType.SYNC_TYPE_MODE_MANUAL;
    }
    
    /**
     * Exact inverse of the lookup above for the four listed types; anything else returns 0, which
     * the lookup reads back as MANUAL.
     */
    public static int getSyncType(SyncType type) {
        switch (type) {
        case SYNC_TYPE_MODE_MANUAL:
            return 0;
        case SYNC_TYPE_MODE_SCHEDULED:
            return 1;
        case SYNC_TYPE_MODE_CLIENT_ALERT:
            return 2;
        case SYNC_TYPE_MODE_SERVER_ALERT:
            return 3;
        }
        
        return 0; 
    }
    
    /**
     * Keeps the input order and drops accounts marked excluded. Each account's readOnly flag is
     * inverted to fill the read-write argument. A null or empty input returns null rather than an
     * empty list, while a non-empty input whose accounts are all excluded returns an empty list.
     */
    public static List<SyncAccount> getSyncAccountsSynchronized(List<ContactAccount> srcAccounts) {
        
        if (srcAccounts != null && srcAccounts.size() > 0) {
            
            List<SyncAccount> syncAccounts = new ArrayList<SyncAccount>(srcAccounts.size());
            for (int i = 0; i < srcAccounts.size(); i++) {
                if (!srcAccounts.get(i).excluded) {
                    syncAccounts.add(new SyncAccount((String) srcAccounts.get(i).displayLabel,
                                                 srcAccounts.get(i).name, 
                                                 srcAccounts.get(i).type,
                                                 srcAccounts.get(i).isDefault,
                                                 !srcAccounts.get(i).readOnly));
                }
            }
            if (LOCAL_DEBUG) {
                for (int i = 0; i < syncAccounts.size(); i++) {
                    String serviceName = CoreConfig.serviceName;
                }
            }
            
            return syncAccounts;
        } else {
            
            return null;
        }
    }
    
    /**
     * Builds a new ContactAccount from each launcher account's name and type, copying isDefault
     * and inverting the read-write flag into readOnly. An account that the result list already
     * contains is not added again. A null or empty input returns null.
     */
    public static List<ContactAccount> getContactSyncAccounts(Context context, AccountController controller, List<SyncAccount> syncAccounts) {
        if (syncAccounts != null && syncAccounts.size() > 0) {
            List<ContactAccount> accountList = new ArrayList<ContactAccount>(syncAccounts.size());
            
            ContactAccount contactAccount = null;
            for (int i = 0; i < syncAccounts.size(); i++) {
                contactAccount = new ContactAccount(context, syncAccounts.get(i).getAccountName(), syncAccounts.get(i).getAccountType());
                contactAccount.isDefault = syncAccounts.get(i).isDefault();
                contactAccount.readOnly = !syncAccounts.get(i).isReadWrite();
                
                if (!accountList.contains(contactAccount)) {
                    accountList.add(contactAccount);
                }
                
                // This check still runs when the account was a duplicate and was not added. Each
                // default account appends the controller's slave accounts right after itself,
                // skipping any already present. For input [A default, B], the result is A, then
                // A's slave accounts, then B, unless B already appeared among the slaves.
                if (contactAccount.isDefault) {
                    List<ContactAccount> tmpAccList = controller.getSlaveContactAccounts();
                    
                    if (tmpAccList.size() > 0) {
                        // add the slave accounts not yet in the list
                        for (ContactAccount account : tmpAccList) {
                            if (!accountList.contains(account)) {
                                accountList.add(account);
                            }
                        }
                    }
                }
            }
            
            if (LOCAL_DEBUG) {
                for (int i = 0; i < accountList.size(); i++) {
                    String serviceName = CoreConfig.serviceName;
                }
            }
                        
            return accountList;
        }
        else {
            return null;
        }
        
    }

    /**
     * Copies firmware, manufacturer, model, OEM and software into the engine's device record; a
     * null input gives null, not an empty record.
     */
    public static TDeviceInfo getTDeviceInfo(DeviceInfo di) {
        if (di != null) {
            TDeviceInfo devInfo = new TDeviceInfo();
            devInfo.firmware = di.getFirmware();
            devInfo.manufacturer = di.getManufacturer();
            devInfo.model = di.getModel();
            devInfo.oem = di.getOem();
            devInfo.software = di.getSoftware();
            return devInfo;
        } else {
            return null;
        }
    }
}

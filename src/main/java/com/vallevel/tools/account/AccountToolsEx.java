/*
 * Lists system accounts as ContactAccount objects and checks stored preferences for a default
 * account. Both listing methods need the GET_ACCOUNTS permission and return an empty list without
 * it. Any error while listing is logged, and the accounts gathered so far are returned. The
 * contacts listing filters by a list of allowed types. The calendar listing keeps only accounts
 * whose type has a sync adapter for CalendarTools.authority, and marks them read-only when that
 * adapter cannot upload.
 */
package com.vallevel.tools.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.SharedPreferencesManager;
import com.vallevel.tools.calendar.CalendarTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AccountToolsEx {
    private static final boolean LOCAL_DEBUG = false;
    private static final String TAG = "AccountToolsEx - ";

    public static List<ContactAccount> getContactAccountsFromSystem(Context context, List<String> listAccountTypeAllowed) {
        List<ContactAccount> listAccount = new ArrayList<>();
        try {
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) only when the permission is
            // granted; any other result stops here with the empty list.
            if (ActivityCompat.checkSelfPermission(context, "android.permission.GET_ACCOUNTS") != 0) {
                Log.e(CoreConfig.serviceName, "AccountToolsEx - getContactAccountsFromSystem: GET_ACCOUNTS not PERMISSION_GRANTED ");
                return listAccount;
            }
            for (Account acc : AccountManager.get(context).getAccounts()) {
                // A null or empty allowed list accepts every account. Types are lowercased with
                // the default locale before the lookup, so entries in the allowed list must be
                // lowercase to match.
                if (listAccountTypeAllowed != null && listAccountTypeAllowed.size() > 0) {
                    if (listAccountTypeAllowed.contains(acc.type.toLowerCase(Locale.getDefault()))) {
                        // The read-only flag is passed as false, so these accounts get no sync
                        // adapter check.
                        listAccount.add(new ContactAccount(context, acc.name, acc.type, false));
                    } else {
                        String str = CoreConfig.serviceName;
                    }
                } else {
                    listAccount.add(new ContactAccount(context, acc.name, acc.type, false));
                }
            }
        } catch (Throwable e) {
            Log.i(CoreConfig.serviceName, "AccountToolsEx - getContactAccountsFromSystem: Exception ", e);
        }
        for (ContactAccount account : listAccount) {
            String str2 = CoreConfig.serviceName;
        }
        return listAccount;
    }

    public static List<ContactAccount> getCalendarAccountsFromSystem(Context context) {
        List<ContactAccount> contactAccountList = new ArrayList<>();
        try {
            if (ActivityCompat.checkSelfPermission(context, "android.permission.GET_ACCOUNTS") != 0) {
                Log.e(CoreConfig.serviceName, "AccountToolsEx - getCalendarAccountsFromSystem: GET_ACCOUNTS not PERMISSION_GRANTED ");
                return contactAccountList;
            }
            Account[] accounts = AccountManager.get(context).getAccounts();
            SyncAdapterType[] syncAdapters = ContentResolver.getSyncAdapterTypes();
            ArrayList arrayList = new ArrayList();
            for (SyncAdapterType sync : syncAdapters) {
                // Only adapters for the calendar authority are kept, compared ignoring case.
                if (CalendarTools.authority.equalsIgnoreCase(sync.authority)) {
                    arrayList.add(sync);
                }
            }
            // Each account yields at most one entry, taken from the first calendar adapter with
            // exactly the same account type. Accounts with no such adapter are left out. An
            // adapter that does not support uploading makes the account read-only.
            for (Account acc : accounts) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    SyncAdapterType type = (SyncAdapterType) it.next();
                    if (type.accountType.equals(acc.type)) {
                        contactAccountList.add(new ContactAccount(context, acc.name, acc.type, !type.supportsUploading()));
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            Log.i(CoreConfig.serviceName, "AccountToolsEx - getCalendarAccountsFromSystem: Exception ", e);
        }
        for (ContactAccount account : contactAccountList) {
            String str = CoreConfig.serviceName;
        }
        return contactAccountList;
    }

    /**
     * Scans entries stored under keys of the form <enum name>_<i>_name, _type and _isDefault,
     * starting at i = 0, for example LOCAL_ACCOUNT_0_name. The loop stops at the first entry
     * flagged as default, or at the first index that lacks a name or a type. If entries 0 and 1
     * exist and entry 1 is the default, it returns true after two passes. If entry 0 has a name
     * but no type, it returns false without reading further.
     */
    public static boolean hasDefaultAccountInPrefs(Context context, String sharedPrefsName, ContactAccount.AccountInPrefs accountInPrefs) {
        String accountName = null;
        String accountType = null;
        boolean isDefault = false;
        SharedPreferencesManager prefMgr = new SharedPreferencesManager(context, sharedPrefsName);
        int i = 0;
        do {
            accountName = prefMgr.getString(accountInPrefs + "_" + i + "_name", null);
            if (!TextUtils.isEmpty(accountName)) {
                accountType = prefMgr.getString(accountInPrefs + "_" + i + "_type", null);
                if (!TextUtils.isEmpty(accountType)) {
                    isDefault = prefMgr.getBoolean(accountInPrefs + "_" + i + "_isDefault", false);
                }
            }
            i++;
        } while (!isDefault && !TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountType));
        return isDefault;
    }
}

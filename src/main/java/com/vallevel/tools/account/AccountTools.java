/*
 * Builds and stores the list of contact accounts used for sync. getContactsAccounts merges the
 * device accounts, a stored local default account, an optional placeholder, and XML templates
 * filtered by this device's manufacturer and model. getSyncContactsAccounts then reconciles that
 * list with an indexed copy in a SharedPreferences file and, after the first run, returns only
 * entries still on the device and not excluded. List entries live under keys made of an account
 * kind, an underscore, a zero-based index and a field suffix. Loaders stop at the first index
 * without a type, so writers keep those indexes a gapless run from 0.
 */
package com.vallevel.tools.account;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.SharedPreferencesManager;
import com.vallevel.tools.device.DeviceTools;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;
import com.minonia.syncdrive.android.nab.vox.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Every method is static and works on the preferences file whose name the caller passes, so calls
 * with different file names keep separate account lists.
 */
public class AccountTools {
    /**
     * Compile-time true, so every debug log guarded only by it is emitted; logs also guarded by
     * CoreConfig.DEBUG additionally depend on that flag.
     */
    private static final boolean LOCAL_DEBUG = true;


    /**
     * Keys for the one-account-per-kind storage used by loadContactAccountFromPrefs and
     * saveContactAccountToPrefs: a processed flag plus the name and type keys below, for each of
     * the local, native and single kinds.
     */
    protected final static String PREFS_NATIVE_ACCOUNT_PROCESSED = "nativeaccountprocessed";
    protected final static String PREFS_LOCAL_ACCOUNT_PROCESSED = "defaccountprocessed";
    protected final static String PREFS_SINGLE_ACCOUNT_PROCESSED = "singleaccountprocessed";

    protected final static String PREFS_NATIVE_ACCOUNT_TYPE = "nativeaccounttype";
    protected final static String PREFS_LOCAL_ACCOUNT_TYPE = "defaccounttype";
    protected final static String PREFS_SINGLE_ACCOUNT_TYPE = "singleaccounttype";

    protected final static String PREFS_NATIVE_ACCOUNT_NAME = "nativeaccountname";
    protected final static String PREFS_LOCAL_ACCOUNT_NAME = "defaccountname";
    protected final static String PREFS_SINGLE_ACCOUNT_NAME = "singleaccountname";

    /**
     * Field suffixes for list entries. A full key is the kind's string form, "_", the index and
     * one of these, as in <kind>_0_type. An entry counts as present only while its type key is
     * non-empty.
     */
    protected final static String PREFS_SUFIX_NAME = "_name";
    protected final static String PREFS_SUFIX_TYPE = "_type";
    protected final static String PREFS_SUFIX_SELECTED = "_selected";
    protected final static String PREFS_SUFIX_ISDEFAULT = "_isDefault";
    protected final static String PREFS_SUFIX_READONLY = "_readOnly";
    protected final static String PREFS_SUFIX_SLAVE = "_slave";
    protected final static String PREFS_SUFIX_FORCE_TO_TARGET = "_forceToTarget";

    /**
     * Public preference file names for callers; the methods here never pick a file themselves and
     * always use the name passed in.
     */
    public final static String SYNC_PREFS_FILE_NAME = "accountstoolsprefsfile";
    public final static String MCT_PREFS_FILE_NAME = "accountstoolsmctprefsfile";

    private static final String TAG = "AccountTools - ";

    /**
     * Returns list of all accounts supported by device.
     */
    public static List<ContactAccount> getSyncContactsAccounts(
            Context context, String sharedPrefsfileName, boolean addEmpty,
            List<ContactAccount> accountsFromXml,
            ContactAccountParserConfig.AccountMode accountMode) {

        // SINGLE_ACCOUNT and RW_ACCOUNT share the single-account list; MULTI_ACCOUNT and any other
        // mode use the multi-account list.
        ContactAccount.AccountInPrefs accountModeInPrefs = getAccountInPrefs(
                accountMode);
        List<ContactAccount> result = new ArrayList<ContactAccount>();
        List<ContactAccount> accountsFromPrefs = null;
        List<ContactAccount> accountsFromSystem = null;
        // Loaded entries come back with excluded set when they are unselected and not slave, so
        // Step 3 below also drops accounts stored as deselected, not only ones gone from the
        // device.
        accountsFromPrefs = loadListContactAccountFromPrefs(context,
                sharedPrefsfileName,
                accountModeInPrefs);
        // The device view is rebuilt on every call; this overload passes removeExcludedAcc true.
        accountsFromSystem = getContactsAccounts(context,
                sharedPrefsfileName, addEmpty,
                accountsFromXml,
                accountMode);

        // When we have multiAccount running the first time, we don't have
        // anything from the
        // Sharedprefs!
        if (accountsFromPrefs == null
                || (accountsFromPrefs != null && accountsFromPrefs.size() == 0)) {
            // First run or empty prefs: store every device account. With the boolean resource
            // false, orClr is true and only default accounts are saved as selected; with it true,
            // all are saved selected.
            saveListContactAccountToPrefsEx(context, sharedPrefsfileName,
                    accountsFromSystem,
                    accountModeInPrefs,
                    !context.getResources().getBoolean(
                            R.bool.boolResource
                            ));

            // The device list object itself is returned, so excluded flags set by the save above
            // travel with its entries without removing them from the result.
            result = accountsFromSystem;
        } else {
            // index is the original prefs slot of each loaded entry; removed counts entries
            // deleted so far, which is how far each later kept entry must shift down.
            int index = 0;
            int removed = 0;
            // We already have contacts in the SharedPrefs, we have to compare
            // with accountsFromSystem!
            SharedPreferencesManager sharedPrefMgr = new SharedPreferencesManager(
                    context, sharedPrefsfileName);

            // Compare each element from Prefs with accountsFromSystem to see
            // if we are still present

            // Step 1
            for (ContactAccount contactAccount : accountsFromPrefs) {

                // contains relies on ContactAccount.equals. An account stored in prefs but no
                // longer on the device is deleted from prefs and flagged so that Step 3 skips it.
                if (!accountsFromSystem.contains(contactAccount)) {
                    // not get contactAccount from shared prefs, should remove it
                    contactAccount.excluded = true;
                    // Deleting leaves a hole at index, which the move branch fills for later kept
                    // entries. Example: stored A,B,C with B gone: B at 1 is removed, C moves from
                    // 2 to 1, leaving A,C at 0 and 1.
                    removeListEntryInPrefs(sharedPrefMgr, accountModeInPrefs, index);
                    removed++;
                    if (LOCAL_DEBUG) {
                        Log.d(CoreConfig.serviceName, TAG + "getSyncContactsAccounts, "
                                + "remove from pref contactAccount.name "
                                + contactAccount.toStringEx());
                    }
                } else if (removed > 0) {
                    // Kept entries move down so the stored indexes stay a run starting at 0.
                    moveListEntryInPrefs(sharedPrefMgr, accountModeInPrefs, index, index - removed);
                }
                // Advanced for every entry, kept or removed, because it names the slot the entry
                // was loaded from, not where the entry ends up.
                index++;
            }

            // Last occupied slot after compaction; in the A,B,C example it is 3 - 1 - 1 = 1, so
            // the first new account is written at slot 2.
            index = accountsFromPrefs.size() - removed - 1; // if zero, then index will be -1
            // STEP 2
            for (ContactAccount contactAccount : accountsFromSystem) {
                // accountsFromPrefs still holds the removed entries, but they are absent from the
                // device list, so only accounts new to prefs pass this test.
                if (!accountsFromPrefs.contains(contactAccount)) {
                    // Appending makes the new account part of Step 3's result, and a later
                    // duplicate in the device list then fails the contains test instead of being
                    // written twice.
                    if (accountsFromPrefs.add(contactAccount)) {
                        // Pre-increment keeps the run gapless: each new account takes the slot
                        // right after the last one written.
                        index++;
                        // now accountMode contactAccount should not be excluded received from previous step,
                        // so save to pref only
                        sharedPrefMgr.putString(accountModeInPrefs + "_" + index + PREFS_SUFIX_NAME,
                                contactAccount.name);
                        sharedPrefMgr.putString(accountModeInPrefs + "_" + index + PREFS_SUFIX_TYPE,
                                contactAccount.type);
                        sharedPrefMgr.putBoolean(accountModeInPrefs
                                + "_" + index + PREFS_SUFIX_ISDEFAULT,
                                contactAccount.isDefault);
                        sharedPrefMgr.putBoolean(accountModeInPrefs
                                + "_" + index + PREFS_SUFIX_READONLY,
                                contactAccount.readOnly);
                        sharedPrefMgr.putBoolean(accountModeInPrefs + "_" + index
                                + PREFS_SUFIX_SLAVE, contactAccount.isSlave());
                        sharedPrefMgr.putInt(accountModeInPrefs + "_" + index
                                + PREFS_SUFIX_FORCE_TO_TARGET, contactAccount.forcetotarget);
                        // the new one is selected by default.
                        sharedPrefMgr.putBoolean(accountModeInPrefs
                                + "_" + index + PREFS_SUFIX_SELECTED,
                                context.getResources().getBoolean(R.bool.boolResource));
                        if (LOCAL_DEBUG) {
                            Log.d(CoreConfig.serviceName,
                                    TAG + "getSyncContactsAccounts, "
                                            + "save contactAccount.name "
                                            + contactAccount.name
                                            + " contactAccount.type "
                                            + contactAccount.type);
                        }
                        // Committed once per account, so entries written before a later failure
                        // stay stored. Step 3 filters on the in-memory excluded flag, not on the
                        // selected value written here.
                        sharedPrefMgr.commit();
                    } else {
                        Log.e(CoreConfig.serviceName,
                                TAG + "getSyncContactsAccounts, failed to add contactAccount.name "
                                        + contactAccount.name
                                        + " contactAccount.type "
                                        + contactAccount.type);
                    }

                }

            }
            // result was allocated empty at the top, so this only ensures Step 3 starts from an
            // empty list.
            result.clear();
            // Step 3: put only remaining contactAccount
            for (ContactAccount contactAccount : accountsFromPrefs) {
                // Skips both accounts gone from the device (flagged in Step 1) and stored accounts
                // that are unselected and not slave (flagged on load).
                if (!contactAccount.excluded) {
                    result.add(new ContactAccount(contactAccount));
                } else {
                    if (LOCAL_DEBUG) {
                        Log.d(CoreConfig.serviceName,
                                TAG + "getSyncContactsAccounts, "
                                        + "add to remove contactAccount.name "
                                        + contactAccount
                                        .toStringEx());
                    }
                }
            }
        }

        // Runs on both branches: entries with an empty type are dropped, and the rest get
        // setFullDataDescriptor before returning.
        retrieveAccountsDataDescriptor(result);
        return result;
    }

    /**
     * @param context
     * @return Accounts supported by this device
     */
    public static ContactAccount[] getOrderedAccounts(Context context, String sharedPrefsFileName) {
        // This initial list is replaced by the call's result, so its capacity has no effect.
        List<ContactAccount> accounts = new ArrayList<ContactAccount>(5);
        // Null XML templates make the type list null and skip addAccountFromXml; addEmpty true
        // includes the placeholder account.
        accounts = getContactsAccounts(context,
                sharedPrefsFileName, true, null,
                ContactAccountParserConfig.AccountMode.RW_ACCOUNT);
        ContactAccount[] contactAccounts = new ContactAccount[accounts
                .size()];
        // toArray fills the presized array, so the array keeps the list's sorted order.
        accounts.toArray(contactAccounts);

        return contactAccounts;
    }

    public static List<ContactAccount> getContactsAccounts(Context context,
            String sharedPrefsfileName,
            boolean addEmpty,
            List<ContactAccount> accountsFromXml,
            ContactAccountParserConfig.AccountMode accountMode) {
        // Passes removeExcludedAcc true, so XML templates flagged excluded remove matching device
        // accounts.
        return getContactsAccounts(context, sharedPrefsfileName, addEmpty, true, accountsFromXml,
                accountMode);
    }

    /**
     * @param context
     * @param addEmpty            boolean
     * @param accountsFromXml     The list from XML
     * @param removeExcludedAcc   set removeExcluded true to remove excludedAcc from account list
     * @param accountMode
     * @return Account list found on the device
     */
    public static List<ContactAccount> getContactsAccounts(Context context,
            String sharedPrefsfileName,
            boolean addEmpty,
            boolean removeExcludedAcc,
            List<ContactAccount> accountsFromXml,
            ContactAccountParserConfig.AccountMode accountMode) {

        // Null when there are no XML templates; otherwise the lowercase, de-duplicated types that
        // pass isAccountValid, which may be an empty list.
        List<String> accountTypeListFromXml = getAccountTypeListFromXml(context, accountsFromXml);
        // The device accounts come from AccountToolsEx using that type list. The returned list is
        // changed in place below, so it must be mutable.
        List<ContactAccount> accounts = AccountToolsEx.getContactAccountsFromSystem(context,
                accountTypeListFromXml);

        // The stored local account goes to the front and is marked default, replacing any equal
        // device entry.
        addLocalAccount(context, sharedPrefsfileName, accounts);
        if (addEmpty) {
            if (LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName, TAG + "getContactAccounts: add empty account");
            }
            // The placeholder is inserted before sorting, so its final position is whatever
            // sAccountComparator gives it.
            accounts.add(0, new ContactAccount(context, "emptyaccountname", "emptyaccounttype",
                    false));
        }

        // Sorting runs after the local and placeholder inserts, so their front positions hold only
        // if the comparator keeps them there; addAccountFromXml may then reorder again.
        Collections.sort(accounts, ContactAccount.sAccountComparator);

        if (accountsFromXml != null) {
            if (accountsFromXml.size() > 0) {
                if (LOCAL_DEBUG) {
                    Log.d(CoreConfig.serviceName, TAG + "getContactAccounts: add account from XML");
                }
                // Only reached with a non-empty template list; it can remove, replace and reorder
                // entries of accounts in place.
                addAccountFromXml(context, accounts, accountsFromXml, removeExcludedAcc,
                        accountMode, sharedPrefsfileName);
            }
        }

        if (CoreConfig.DEBUG) {
            if (LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName,
                        TAG + "getContactAccounts: result = " + Arrays.toString(accounts
                        .toArray()));
            }
        }
        return accounts;
    }

    private static void addLocalAccount(Context context, String sharedPrefsfileName,
            List<ContactAccount> accounts) {
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "addLocalAccount");
        }
        // Null unless saveContactAccountToPrefs stored a LOCAL_ACCOUNT with its processed flag
        // true.
        ContactAccount defaultAccount = loadContactAccountFromPrefs(context, sharedPrefsfileName,
                ContactAccount.AccountInPrefs.LOCAL_ACCOUNT);

        // Only a loaded account that ContactAccount.isEmpty does not reject is inserted; otherwise
        // the list is left unchanged.
        if ((defaultAccount != null) && (!defaultAccount.isEmpty())) {

            if (LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName,
                        TAG + "addLocalAccount: add default account " + defaultAccount);
            }
            Iterator<ContactAccount> iterator = accounts.iterator();
            while (iterator.hasNext()) {
                ContactAccount contactAccount = iterator.next();
                if (contactAccount.equals(defaultAccount)) {
                    if (LOCAL_DEBUG) {
                        Log.d(CoreConfig.serviceName,
                                TAG + "addLocalAccount:  account already exist, just append it");
                    }
                    // Removes only the first equal entry, through the iterator so the loop stays
                    // valid, and then stops; the loaded object takes its place below.
                    iterator.remove();
                    break;
                }
            }
            // The loaded object, not the device entry, ends up at index 0, and this method marks
            // only it with isDefault true.
            accounts.add(0, defaultAccount);
            defaultAccount.isDefault = true;
        } else {
            Log.i(CoreConfig.serviceName,
                    TAG + "addLocalAccount: no local account.");
        }

    }

    /**
     * Indicate if the manufacturer and the model is already exists for this type,
     * if it is for example AIC with model Galaxy & I9000, AIC with model I9000,  if now we have the
     * following AIC, I9003, then it is already exists return true, but if we have
     * AIC, htc, Wildfire it is OK we do not have an AIC account yet of this model so we return
     * false.
     *
     * @param accountList  The accounts list
     * @param type         the account type
     * @param manufacturer the manufacturer
     * @param model        the model
     * @return manufacturer and model exist
     */
    public static boolean isManufacturerModelExistForType(List<ContactAccount> accountList,
            String type, String manufacturer, String model) {
        // Returns on the first account of the given type (ignoring case) whose manufacturer
        // matches and whose model is empty or matches. Example: entries (t, M, empty) and (t, M,
        // x1); looking up (t, M, y2) returns true through the first entry's empty model.
        for (ContactAccount contactAccount : accountList) {
            if (contactAccount.getType() != null &&
                    contactAccount.getType().equalsIgnoreCase(type)) {
                if (contactAccount._manufacturer != null &&
                        contactAccount._manufacturer.equalsIgnoreCase(manufacturer)) {
                    if (TextUtils.isEmpty(contactAccount._model) ||
                            contactAccount._model.equalsIgnoreCase(model)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param target                The accounts source
     * @param accountList           The accounts list
     * @param contactAccount        The source to search
     * @param manufacturer          The manufacturer
     * @param model                 The model
     * @param accountRemovedFlag    A flag to indicate if the account was removed
     * @return The first account of the same type, or null if not found
     */
    private static final ContactAccount getAndRemoveAccount(List<ContactAccount> target,
            List<ContactAccount> accountList, ContactAccount contactAccount, String manufacturer,
            String model,
            boolean[] accountRemovedFlag) {
        // The first device account of the template's type is returned whether or not it is
        // removed; the flag tells the caller which case happened.
        ContactAccount result = null;
        // Reset first, so a null target or no type match reports nothing removed.
        accountRemovedFlag[0] = false;

        if (target != null) {
            for (int i = 0; i < target.size(); i++) {
                ContactAccount tmp = target.get(i);
                // Only the first account of that type is examined. Because of the break below, a
                // skipped account is returned again on every later call and blocks any later
                // account of the same type.
                if (tmp.type.equalsIgnoreCase(contactAccount.getType())) {
                    result = tmp;
                    // A template with no manufacturer yields to a template of the same type made
                    // for this device. If the XML list holds such a device-specific entry, the
                    // generic template removes nothing.
                    if (TextUtils.isEmpty(contactAccount._manufacturer) &&
                            isManufacturerModelExistForType(accountList, contactAccount.type,
                                    manufacturer, model)) {
                        if (LOCAL_DEBUG) {
                            Log.d(CoreConfig.serviceName, TAG + "addAccountFromXml: skip account because there "
                                    +
                                    "is another account where the manufacturer is the same " +
                                    contactAccount);
                        }
                    } else if (!TextUtils.isEmpty(contactAccount._manufacturer) &&
                            !contactAccount._manufacturer.equalsIgnoreCase(manufacturer)) {
                        if (LOCAL_DEBUG) {
                            Log.d(CoreConfig.serviceName,
                                    TAG + "addAccountFromXml: skip account because manufacturer is not the "
                                            +
                                            "same " + contactAccount);
                        }
                    } else if (!TextUtils.isEmpty(contactAccount._manufacturer) &&
                            contactAccount._manufacturer.equalsIgnoreCase(manufacturer) &&
                            !TextUtils.isEmpty(contactAccount._model) &&
                            !contactAccount._model.equalsIgnoreCase(model)) {
                        if (LOCAL_DEBUG) {
                            Log.d(CoreConfig.serviceName,
                                    TAG + "addAccountFromXml: skip account because model is not the same "
                                            + contactAccount);
                        }
                    } else {
                        // Removing by index is safe here because the loop breaks right after.
                        target.remove(i);
                        accountRemovedFlag[0] = true;
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Indicate if this account is for this device.
     *
     * @param contactAccount       The account to check
     * @param manufacturer         the manufacturer
     * @param model                the model
     * @return account is or not for this device
     */
    public static boolean isAccountForThisDevice(ContactAccount contactAccount, String manufacturer,
            String model) {
        // A manufacturer on the template restricts it: the manufacturer must match ignoring case,
        // and so must the model unless the template leaves it empty. Example: template (M, empty)
        // accepts M with any model; (M, x1) rejects M with x2.
        if (!TextUtils.isEmpty(contactAccount._manufacturer)) {
            if (contactAccount._manufacturer.equalsIgnoreCase(manufacturer) &&
                    (TextUtils.isEmpty(contactAccount._model)
                            || contactAccount._model.equalsIgnoreCase(model))) {
                if (LOCAL_DEBUG) {
                    Log.d(CoreConfig.serviceName,
                            TAG + "isAccountForThisDevice: matches man/mod, " + contactAccount);
                }
            } else {
                return false;
            }
        } else if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName,
                    TAG + "isAccountForThisDevice: matches no man/mod, " + contactAccount);
        }
        // Templates without a manufacturer apply to every device.
        return true;
    }

    /**
     * Adds the accounts found in the Contacts settings to the list.
     *
     * @param context  The context
     * @param accounts The accounts
     */
    private static void addSettingsAccount(Context context, List<ContactAccount> accounts) {
        /**
         * Query Contacts Settings to get accounts.
         */
        if (CoreConfig.enabled) {
            // Tracing only; the query below runs whether or not tracing is enabled.
            final String callerLocation = StackTools.callerLocation();
            SqlTools.trace(TAG, "exist query uri=" + ContactsContract.Settings.CONTENT_URI, callerLocation);
        }
        Cursor cursor = null;
        try {
            // With null selection and sort order, every Contacts settings row is returned, with
            // column 0 the account name and column 1 the type.
            cursor = context.getContentResolver().query(
                    ContactsContract.Settings.CONTENT_URI,
                    new String[] {
                            ContactsContract.Settings.ACCOUNT_NAME, ContactsContract.Settings.ACCOUNT_TYPE
                    },
                    null, null, null);

            if (cursor != null) {
                Log.d(CoreConfig.serviceName, TAG + "addSettingsAccount: Contacts settings --> entries = #"
                        + cursor.getCount());
                // moveToFirst also fails on an empty cursor; the count check only avoids calling
                // it.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String name = cursor.getString(0);
                        String type = cursor.getString(1);
                        if (name == null || type == null) {
                            // continue inside a do-while jumps to the moveToNext condition, so a
                            // row with a null name or type is skipped without ending the loop.
                            continue;
                        }
                        ContactAccount contactAccount = new ContactAccount(context, name, type);
                        // An account already present by name and type, ignoring case, is not added
                        // again.
                        if (addAccountWithNameAndType(accounts, contactAccount)) {
                            if (LOCAL_DEBUG) {
                                Log.d(CoreConfig.serviceName,
                                        TAG + "addSettingsAccount: add new account, "
                                                + contactAccount);
                            }
                        }
                    }
                    while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            // Any query failure is logged and swallowed, leaving the accounts added before it in
            // the list; the cursor is closed in finally on both paths.
            Log.i(CoreConfig.serviceName,
                    TAG + "checkAccountIsValid: Exception while querying Contacts settings", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * @param context                    The context
     * @param accountList                The account list
     * @param accountsFromXml            The account list from the xml file
     * @param removeExcludedAccountTypes remove excludedAcc account
     * @param accountMode                The account mode
     * @param sharedPrefsfileName        The shared preferences file name
     */
    public static void addAccountFromXml(Context context, List<ContactAccount> accountList,
            final List<ContactAccount> accountsFromXml, boolean removeExcludedAccountTypes,
            ContactAccountParserConfig.AccountMode accountMode,
            String sharedPrefsfileName) {
        // Collects the accounts chosen by the templates; it becomes the front of accountList at
        // the end.
        List<ContactAccount> target = new ArrayList<ContactAccount>();

        if ((accountList != null) && (accountsFromXml != null)) {

            // One-element array used as an out parameter for getAndRemoveAccount's removed flag.
            boolean nativeAccountRemoved[] = new boolean[1];
            // Get manufacturer and model
            String manufacturer = DeviceTools.normalize(DeviceTools
                    .getDeviceFamily(context));
            // Both device values are normalized before being compared, ignoring case, with the
            // template fields.
            String model = DeviceTools.getModel();
            model = DeviceTools.normalize(model);

            // Slave templates are accepted only when this reports a default account in the
            // multi-account prefs.
            boolean isDefaultAccount = AccountToolsEx.hasDefaultAccountInPrefs(context,
                    sharedPrefsfileName, ContactAccount.AccountInPrefs.MULTI_ACCOUNT);

            if (LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName,
                        TAG + "addAccountFromXml: search for manufacturer=" + manufacturer +
                                ", model="
                                + model);
            }

            if (accountsFromXml.size() > 0) {

                // Accounts that appear only in Contacts settings join the device list before
                // templates are matched, so templates can select them too.
                addSettingsAccount(context, accountList);

                for (ContactAccount contactAccount : accountsFromXml) {

                    if (null != contactAccount) {

                        // With removal enabled, an excluded template drops its device account and
                        // is matched no further.
                        if (removeExcludedAccountTypes && contactAccount.excluded) {
                            removeAccountWithNameAndType(accountList, contactAccount);
                            continue;
                        }

                        boolean isCorrectAccount = false;

                        // Check for the case when only the account type is specified in
                        // XML.
                        if (TextUtils.isEmpty(contactAccount.name)) {
                            // A template with only a type expands to one entry per device account
                            // of that type. Each removed device account yields a clone of the
                            // template that carries that account's name.
                            ContactAccount accountToSave = getAndRemoveAccount(accountList,
                                    accountsFromXml, contactAccount, manufacturer, model,
                                    nativeAccountRemoved);

                            if (accountToSave != null) {
                                do {
                                    // The loop continues only while the last call actually removed
                                    // its account; an account that was returned but skipped ends
                                    // the expansion.
                                    if (nativeAccountRemoved[0]) {
                                        // Construct the correct different account
                                        ContactAccount cloned = new ContactAccount(
                                                contactAccount);
                                        cloned.name = accountToSave.name;
                                        if (LOCAL_DEBUG) {
                                            Log.d(CoreConfig.serviceName,
                                                    TAG + "addAccountFromXml: add account (type "
                                                            +
                                                            "matches) " + cloned);
                                        }
                                        addAccountWithNameAndType(target, cloned);

                                        // Repeats the search on the shrunk device list; it returns
                                        // null once no account of the type is left.
                                        accountToSave = getAndRemoveAccount(accountList,
                                                accountsFromXml,
                                                contactAccount, manufacturer, model,
                                                nativeAccountRemoved);
                                    } else {
                                        if (LOCAL_DEBUG) {
                                            Log.d(CoreConfig.serviceName,
                                                    TAG + "addAccountFromXml: skip account " +
                                                            accountToSave);
                                        }
                                        // The skipped account stays in accountList and, being
                                        // first of its type, would be returned again, so looping
                                        // further could not make progress.
                                        break;
                                    }
                                } while (accountToSave != null);
                                // Once any device account of the type was found, the bare template
                                // itself is not added, even if the match was skipped.
                                continue;
                            }
                            // No device account of this type: the bare template is kept only if it
                            // is for this device and is either forced to target or a slave while a
                            // default account exists.
                            if (isAccountForThisDevice(contactAccount, manufacturer, model)
                                    && (contactAccount.isForceToTarget() ||
                                        (contactAccount.isSlave() && isDefaultAccount))) {
                                isCorrectAccount = true;
                            }
                        } else {
                            // So we have an entry in XML containing an entry for
                            // account type/name.
                            // We check for that particular XML account template in the
                            // native account list.
                            if (isAccountForThisDevice(contactAccount, manufacturer, model)) {

                                // A named template is accepted when forced, when it is a slave and
                                // a default account exists, or when an equal account already
                                // exists on the device.
                                if ((contactAccount.isForceToTarget()) ||
                                        (contactAccount.isSlave() && isDefaultAccount)) {
                                    isCorrectAccount = true;
                                } else {
                                    // Equality here uses ContactAccount.equals, while the removal
                                    // and add below compare name and type ignoring case.
                                    for (ContactAccount tmp : accountList) {
                                        if (contactAccount.equals(tmp)) {
                                            isCorrectAccount = true;
                                            if (LOCAL_DEBUG) {
                                                Log.d(CoreConfig.serviceName,
                                                        TAG + "checkAccountIsValid: account " + tmp
                                                                + " already exists.");
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // The template replaces the device entry: the matching device account is
                        // removed, and a copy of the template goes to target unless target already
                        // has that name and type.
                        if (isCorrectAccount) {
                            removeAccountWithNameAndType(accountList, contactAccount);
                            addAccountWithNameAndType(target, contactAccount);
                        }
                    }

                }
            } else {
                Log.i(CoreConfig.serviceName,
                        TAG + "addAccountFromXml: no accounts found in XML.");
            }

            if (LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName,
                        TAG + "addAccountFromXml: # matches from XML = " + target.size());
            }

            // In multi-account mode only template-selected accounts survive: all remaining device
            // accounts are dropped, and non-default targets become read-only.
            if (accountMode == ContactAccountParserConfig.AccountMode.MULTI_ACCOUNT) {
                // Slave saving.
                // Accounts are not removed, need to clear xml account from accountList
                accountList.clear();
                setMultiAccountReadOnly(target);
            }
            // With no matches, the list keeps its current content and order.
            if (target.size() > 0) {
                List<ContactAccount> accountNotFromXml = new ArrayList<ContactAccount>();
                for (ContactAccount contactAccount : accountList) {
                    // Remaining accounts that equal a target entry are left out so they are not
                    // listed twice.
                    if (contactAccount != null && !isAccountExist(target, contactAccount)) {
                        accountNotFromXml.add(contactAccount);
                    }
                }
                // When every remaining entry equals a target entry, this list is empty and
                // accountList is not cleared before the prepend.
                if (!accountNotFromXml.isEmpty()) {
                    accountList.clear();
                    accountList.addAll(0, accountNotFromXml);
                }
                // Final order: target entries in template order, then the remaining device
                // accounts in their earlier order.
                accountList.addAll(0, target);
            }
        }
    }

    private static boolean isAccountExist(List<ContactAccount> accounts,
            ContactAccount account) {
        // A null account is never reported as present; matching uses equals.
        if (account != null) {
            for (ContactAccount contactAccount : accounts) {
                if (account.equals(contactAccount)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param accounts The target.
     * @param account  The source
     * @return true if the account has been added.
     */
    private static boolean addAccountWithNameAndType(List<ContactAccount> accounts,
            ContactAccount account) {
        // The duplicate test compares name and type ignoring case, so an existing (a, t) blocks
        // adding (A, T).
        for (ContactAccount contactAccount : accounts) {

            // compare the expected configuration with the existing configurations
            if (contactAccount.name.equalsIgnoreCase(account.name) && contactAccount.type
                    .equalsIgnoreCase(account.type)) {
                return false;
            }

        }
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName,
                    TAG + "addAccountWithNameAndType - adding " + account);
        }

        // The list receives a new ContactAccount built from the argument, not the argument object
        // itself.
        accounts.add(new ContactAccount(account));

        return true;
    }

    private static void removeAccountWithNameAndType(List<ContactAccount> accounts,
            ContactAccount account) {
        for (ContactAccount contactAccount : accounts) {

            if (contactAccount.name.equalsIgnoreCase(account.name) && contactAccount.type
                    .equalsIgnoreCase(account.type)) {

                if (LOCAL_DEBUG) {
                    Log.d(CoreConfig.serviceName,
                            TAG + "removeAccountWithNameAndType - remove " + account);
                }

                // The break is required: for an ArrayList, continuing a for-each loop after
                // removing from the list would throw ConcurrentModificationException.
                accounts.remove(contactAccount);
                break;
            }
        }
    }

    /**
     * Return the local internal client ID of an account. If 2 accounts have the same hashcode,
     * the same id will be returned having as a side effect a possible merge of these 2 accounts
     * in the phonebook.
     *
     * @param account An account.
     * @return The client ID associate with this contactAccount in the phonebook.
     */
    public static int getAccountLocalId(ContactAccount account) {
        // The id is whatever ContactAccount.hashCode returns, so it depends on the fields that
        // method uses; the int widens to long when compared.
        return account.hashCode();
    }

    /**
     * Return an account from a list that matches the client phonebook ID.
     *
     * @param accounts The account list
     * @param clientId The client ID
     * @return An account or null if not found.
     */
    public static ContactAccount getClientIdAccount(List<ContactAccount> accounts, Long clientId) {
        if (accounts != null && accounts.size() > 0) {
            for (ContactAccount contactAccount : accounts) {
                long localClientId = getAccountLocalId(contactAccount);
                if (LOCAL_DEBUG) {
                    Log.d(CoreConfig.serviceName,
                            TAG + "getClientIdAccount: name=" + contactAccount.name + ", type=" +
                                    contactAccount.type + ", clientId=" +
                                    localClientId
                                    + " to be compared with " + clientId);
                }
                // clientId is unboxed here, so callers must pass a non-null value; the first
                // account whose hash equals it is returned.
                if (localClientId == clientId) {
                    return contactAccount;
                }
            }
        } else if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "getClientIdAccount - null or empty list");
        }
        // Reached both for an empty or null list and for no match.
        Log.d(CoreConfig.serviceName, TAG + "getClientIdAccount - client Id not found, " +
                clientId);
        return null;

    }

    /**
     * Fill all accounts in the list with a correct account data descriptor.
     *
     * @param accounts The accounts
     */
    public static void retrieveAccountsDataDescriptor(List<ContactAccount> accounts) {

        int accountIndex = 0;
        while (accountIndex < accounts.size()) {
            // After a removal the next element shifts into the same index, so the index advances
            // only when an entry is kept. Example: types [t, empty, empty, u] keep t at 0, remove
            // twice at 1, then keep u at 1.
            if (TextUtils.isEmpty(accounts.get(accountIndex).type)) {
                accounts.remove(accountIndex);
            } else {
                accounts.get(accountIndex).setFullDataDescriptor();
                accountIndex++;
            }
        }
    }

    public static ContactAccount loadContactAccountFromPrefs(Context context, String sharedPrefsfileName,
            ContactAccount.AccountInPrefs kind) {
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName,
                    TAG + "loadContactAccountFromPrefs, for kind " + kind);
        }
        String processKey;
        String nameKey;
        String typeKey;

        ContactAccount contactAccount = null;
        SharedPreferencesManager prefMgr = new SharedPreferencesManager(context,
                sharedPrefsfileName);
        // Only the local, native and single kinds have fixed keys; MULTI_ACCOUNT or any other kind
        // reaches default and returns null.
        switch (kind) {
            case LOCAL_ACCOUNT:
                processKey = PREFS_LOCAL_ACCOUNT_PROCESSED;
                nameKey = PREFS_LOCAL_ACCOUNT_NAME;
                typeKey = PREFS_LOCAL_ACCOUNT_TYPE;
                break;
            case NATIVE_ACCOUNT:
                processKey = PREFS_NATIVE_ACCOUNT_PROCESSED;
                nameKey = PREFS_NATIVE_ACCOUNT_NAME;
                typeKey = PREFS_NATIVE_ACCOUNT_TYPE;
                break;
            case SINGLE_ACCOUNT:
                processKey = PREFS_SINGLE_ACCOUNT_PROCESSED;
                nameKey = PREFS_SINGLE_ACCOUNT_NAME;
                typeKey = PREFS_SINGLE_ACCOUNT_TYPE;
                break;
            default:
                Log.e(CoreConfig.serviceName, TAG + "loadContactAccountFromPrefs: unknown kind " + kind);
                return contactAccount;
        }

        // The processed flag, not the name or type, decides presence: a saved null account writes
        // the flag false and loads as null.
        boolean isProcess = prefMgr.getBoolean(processKey, false);
        if (isProcess) {
            String name = prefMgr.getString(nameKey, null);
            String type = prefMgr.getString(typeKey, null);
            // Name and type can still be null if their keys are missing while the flag is true.
            contactAccount = new ContactAccount(context, name, type, false);
        }

        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "loadFromPrefs"
                    + ", for kind " + kind + " = "
                    + (contactAccount == null ? "null" : contactAccount
                            .toStringEx()));
        }

        return contactAccount;
    }

    public static void saveContactAccountToPrefs(Context context, String sharedPrefsfileName,
            ContactAccount contactAccount,
            ContactAccount.AccountInPrefs kind) {
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName,
                    TAG + "saveContactAccountToPrefs, for kind " + kind + " = "
                            + (contactAccount == null ? "null" : contactAccount.toString()));
        }
        String processKey;
        String nameKey;
        String typeKey;
        // save Data to prefs:
        SharedPreferencesManager prefMgr = new SharedPreferencesManager(context,
                sharedPrefsfileName);
        // A null account is allowed; it stores null name and type with processed false.
        String name = contactAccount != null ? contactAccount.name : null;
        String type = contactAccount != null ? contactAccount.type : null;

        switch (kind) {
            case LOCAL_ACCOUNT:
                processKey = PREFS_LOCAL_ACCOUNT_PROCESSED;
                nameKey = PREFS_LOCAL_ACCOUNT_NAME;
                typeKey = PREFS_LOCAL_ACCOUNT_TYPE;
                break;
            case NATIVE_ACCOUNT:
                processKey = PREFS_NATIVE_ACCOUNT_PROCESSED;
                nameKey = PREFS_NATIVE_ACCOUNT_NAME;
                typeKey = PREFS_NATIVE_ACCOUNT_TYPE;
                break;
            case SINGLE_ACCOUNT:
                processKey = PREFS_SINGLE_ACCOUNT_PROCESSED;
                nameKey = PREFS_SINGLE_ACCOUNT_NAME;
                typeKey = PREFS_SINGLE_ACCOUNT_TYPE;
                break;
            default:
                Log.e(CoreConfig.serviceName, TAG + "saveContactAccountToPrefs: unknown kind " + kind);
                return;
        }
        // All three keys are written and committed together; an unknown kind returns before any
        // write.
        prefMgr.putBoolean(processKey, contactAccount != null);
        prefMgr.putString(nameKey, name);
        prefMgr.putString(typeKey, type);
        prefMgr.commit();
    }

    private static List<ContactAccount> loadListContactAccountFromPrefs(Context context, String sharedPrefsfileName,
            ContactAccount.AccountInPrefs kind) {
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "loadListContactAccountFromPrefs, for kind "
                    + kind);
        }
        String name;
        String type;

        SharedPreferencesManager prefMgr = new SharedPreferencesManager(context,
                sharedPrefsfileName);

        int i = 0;
        List<ContactAccount> accounts = new ArrayList<ContactAccount>();
        // Reads slots 0, 1, 2 and so on, stopping at the first empty type, so a gap hides every
        // entry after it.
        while (!TextUtils.isEmpty(type = prefMgr.getString(kind + "_" + i
                + PREFS_SUFIX_TYPE, null))) {
            name = prefMgr.getString(kind + "_" + i + PREFS_SUFIX_NAME, null);
            ContactAccount contactAccount = new ContactAccount(context, name, type, false);

            contactAccount.isDefault = prefMgr.getBoolean(kind + "_" + i
                    + PREFS_SUFIX_ISDEFAULT, false);
            // Missing values default to -1 for forcetotarget and to false for the booleans.
            contactAccount.forcetotarget = prefMgr.getInt(kind + "_" + i
                    + PREFS_SUFIX_FORCE_TO_TARGET, -1);
            contactAccount.readOnly = prefMgr.getBoolean(kind + "_" + i
                    + PREFS_SUFIX_READONLY, false);
            contactAccount.mSlave = prefMgr.getBoolean(kind + "_" + i
                    + PREFS_SUFIX_SLAVE, false);

            // The two assignments together give excluded = !selected && !slave. Example: selected
            // false and slave true gives excluded false; selected false and slave false gives
            // excluded true.
            contactAccount.excluded = !prefMgr.getBoolean(kind + "_" + i
                    + PREFS_SUFIX_SELECTED, false);
            contactAccount.excluded = !(contactAccount.excluded == false || contactAccount.mSlave);

            accounts.add(contactAccount);
            if (LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName, TAG + "loadListContactAccountFromPrefs"
                        + ", for kind " + kind + " = "
                        + sharedPrefsfileName + ", "
                        + contactAccount.toStringEx());
            }
            i++;
        }

        return accounts;
    }

    /**
     * A non-null list updates stored entries that match by exact name and type and appends the
     * rest; a null list clears the whole preferences file, including every other kind's keys.
     */
    protected static void saveListContactAccountToPrefsEx(Context context, String sharedPrefsfileName,
            List<ContactAccount> accounts,
            ContactAccount.AccountInPrefs kind,
            boolean orClr) {
        int nbAccount = 0;

        String type;
        SharedPreferencesManager prefMgr = new SharedPreferencesManager(context,
                sharedPrefsfileName);
        if (accounts != null) {
            // count existing account
            while (!TextUtils.isEmpty(type = prefMgr.getString(kind + "_" + nbAccount
                    + PREFS_SUFIX_TYPE, null))) {
                // Existing entries keep their name and type but lose their flags, so stored
                // accounts absent from the new list remain stored, unselected.
                prefMgr.putBoolean(kind + "_" + nbAccount + PREFS_SUFIX_SELECTED, false);
                prefMgr.putBoolean(kind + "_" + nbAccount + PREFS_SUFIX_ISDEFAULT, false);
                prefMgr.putInt(kind + "_" + nbAccount + PREFS_SUFIX_FORCE_TO_TARGET, -1);
                prefMgr.putBoolean(kind + "_" + nbAccount + PREFS_SUFIX_READONLY, false);
                prefMgr.putBoolean(kind + "_" + nbAccount
                        + PREFS_SUFIX_SLAVE, false);
                nbAccount++;
            }
            // The reset is committed before findIndex reads the slots that were just counted.
            prefMgr.commit();

            for (ContactAccount contactAccount : accounts) {
                if (contactAccount != null) {
                    // Searches the existing slots by exact name and type; -1 means the account is
                    // appended at the end.
                    int index = findIndex(kind, nbAccount, contactAccount.name,
                            contactAccount.type, prefMgr);
                    if (index == -1) {
                        // Post-increment: the new entry takes slot nbAccount and the count grows
                        // by one, keeping the run gapless.
                        index = nbAccount++;
                    }
                    prefMgr.putString(kind + "_" + index + PREFS_SUFIX_NAME, contactAccount.name);
                    prefMgr.putString(kind + "_" + index + PREFS_SUFIX_TYPE, contactAccount.type);
                    prefMgr.putBoolean(kind + "_" + index + PREFS_SUFIX_ISDEFAULT,
                            contactAccount.isDefault);
                    prefMgr.putInt(kind + "_" + index + PREFS_SUFIX_FORCE_TO_TARGET, contactAccount
                            .forcetotarget);
                    prefMgr.putBoolean(kind + "_" + index + PREFS_SUFIX_READONLY,
                            contactAccount.readOnly);
                    prefMgr.putBoolean(kind + "_" + index + PREFS_SUFIX_SLAVE,
                            contactAccount.isSlave());
                    // orClr false selects every saved account. orClr true selects only defaults
                    // and flags the other non-slave accounts excluded on the caller's objects.
                    if (!orClr) {
                        prefMgr.putBoolean(kind + "_" + index + PREFS_SUFIX_SELECTED, true);
                    } else {
                        if (contactAccount.isDefault) {
                            prefMgr.putBoolean(kind + "_" + index + PREFS_SUFIX_SELECTED, true);
                        } else {
                            prefMgr.putBoolean(kind + "_" + index + PREFS_SUFIX_SELECTED, false);
                            if (!contactAccount.isSlave()) {
                                contactAccount.excluded = true;
                            }
                        }
                    }

                    if (LOCAL_DEBUG) {
                        Log.d(CoreConfig.serviceName, TAG + "saveListContactAccountToPrefsEx, kind = "
                                + kind
                                + " save contactAccount.name "
                                + contactAccount.name
                                + " contactAccount.type "
                                + contactAccount.type + " in index "
                                + index
                                + ", slave = "
                                + contactAccount.isSlave() + ", excluded = "
                                + contactAccount.excluded);
                    }

                }
            }
            prefMgr.commit();

        } else {
            // clear removes every key in the file, not just this kind's list.
            prefMgr.clear();
            prefMgr.commit();
        }

    }

    public static void saveListContactAccountToPrefs(Context context, String sharedPrefsfileName,
            List<ContactAccount> accounts,
            ContactAccount.AccountInPrefs kind) {

        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "saveListContactAccountToPrefs, for kind " + kind
                    + " = "
            );
        }
        // Always selects every saved account (orClr false).
        saveListContactAccountToPrefsEx(context, sharedPrefsfileName, accounts, kind, false);
    }

    private static int findIndex(ContactAccount.AccountInPrefs kind, int nbAccount, String nameAcc, String typeAcc,
            SharedPreferencesManager prefMgr) {
        if (prefMgr != null) {
            int i = 0;
            String name;
            String type;
            // The do-while checks slot 0 even when nbAccount is 0, then continues while i is below
            // nbAccount. Example: nbAccount 3 with stored A,B,C finds C at 2.
            do {
                name = prefMgr.getString(kind + "_" + i + PREFS_SUFIX_NAME, "");
                type = prefMgr.getString(kind + "_" + i + PREFS_SUFIX_TYPE, "");
                if (LOCAL_DEBUG) {
                    Log.d(CoreConfig.serviceName, TAG + "findIndex, nameAcc " + name + " in index "
                            + i);
                }
                // TextUtils.equals is case-sensitive and null-safe, unlike the ignore-case
                // matching used on in-memory lists.
                if (!TextUtils.equals(nameAcc, name) || !TextUtils.equals(typeAcc, type)) {
                    i++;
                } else {
                    if (LOCAL_DEBUG) {
                        Log.d(CoreConfig.serviceName, TAG + "findIndex, found return index " + i);
                    }
                    return i;
                }
            } while (i < nbAccount);
        }
        // we don't have name ==> meaning we'll create a new entry
        return -1;
    }

    private static void moveListEntryInPrefs(SharedPreferencesManager prefMgr,
            ContactAccount.AccountInPrefs kind, int from, int to) {
        String src = kind + "_" + from;
        String dst = kind + "_" + to;
        // Copies all seven fields, defaulting any missing one, and overwrites the destination. In
        // getSyncContactsAccounts the destination is always a slot already emptied by a removal or
        // an earlier move.
        prefMgr.putString(dst + PREFS_SUFIX_NAME, prefMgr.getString(src + PREFS_SUFIX_NAME, null));
        prefMgr.putString(dst + PREFS_SUFIX_TYPE, prefMgr.getString(src + PREFS_SUFIX_TYPE, null));
        prefMgr.putBoolean(dst + PREFS_SUFIX_SELECTED,
                prefMgr.getBoolean(src + PREFS_SUFIX_SELECTED, false));
        prefMgr.putBoolean(dst + PREFS_SUFIX_ISDEFAULT,
                prefMgr.getBoolean(src + PREFS_SUFIX_ISDEFAULT, false));
        prefMgr.putBoolean(dst + PREFS_SUFIX_READONLY,
                prefMgr.getBoolean(src + PREFS_SUFIX_READONLY, false));
        prefMgr.putBoolean(dst + PREFS_SUFIX_SLAVE, prefMgr.getBoolean(src + PREFS_SUFIX_SLAVE, false));
        prefMgr.putInt(dst + PREFS_SUFIX_FORCE_TO_TARGET,
                prefMgr.getInt(src + PREFS_SUFIX_FORCE_TO_TARGET, -1));
        prefMgr.commit();
        // The order matters: removing the source before copying would leave nothing to copy.
        removeListEntryInPrefs(prefMgr, kind, from);
    }

    private static void removeListEntryInPrefs(SharedPreferencesManager prefMgr,
            ContactAccount.AccountInPrefs kind, int index) {
        // Removes every field of one slot and commits. Entries above it are not shifted, so
        // callers must move them to keep the run gapless.
        String entry = kind + "_" + index;
        prefMgr.remove(entry + PREFS_SUFIX_NAME);
        prefMgr.remove(entry + PREFS_SUFIX_TYPE);
        prefMgr.remove(entry + PREFS_SUFIX_SELECTED);
        prefMgr.remove(entry + PREFS_SUFIX_ISDEFAULT);
        prefMgr.remove(entry + PREFS_SUFIX_READONLY);
        prefMgr.remove(entry + PREFS_SUFIX_SLAVE);
        prefMgr.remove(entry + PREFS_SUFIX_FORCE_TO_TARGET);
        prefMgr.commit();
    }

    public static void cleanPrefs(Context context, String sharedPrefsfileName) {
    	Log.d(CoreConfig.serviceName, TAG + "cleanPrefs");
    	SharedPreferencesManager prefs = new SharedPreferencesManager(context,
                sharedPrefsfileName);
    	// Clears every key in the named file, covering all list kinds and the single-account keys.
    	prefs.clear();
    	prefs.commit();
    }

    private static ContactAccount.AccountInPrefs getAccountInPrefs(
            ContactAccountParserConfig.AccountMode accountMode) {
        // The initial value equals the default branch, so any mode not listed maps to
        // MULTI_ACCOUNT.
        ContactAccount.AccountInPrefs result = ContactAccount.AccountInPrefs.MULTI_ACCOUNT;
        switch (accountMode) {
            case SINGLE_ACCOUNT:
                result = ContactAccount.AccountInPrefs.SINGLE_ACCOUNT;
                break;
            case MULTI_ACCOUNT:
            default:
                result = ContactAccount.AccountInPrefs.MULTI_ACCOUNT;
                break;
            // RW_ACCOUNT shares the single-account list with SINGLE_ACCOUNT.
            case RW_ACCOUNT:
                result = ContactAccount.AccountInPrefs.SINGLE_ACCOUNT;
                break;
        }

        return result;
    }

    private static void setMultiAccountReadOnly(List<ContactAccount> accounts) {
        Log.d(CoreConfig.serviceName, TAG + "setMultiAccountReadOnly");
        if (accounts != null) {
            if (accounts.size() > 0) {
                for (ContactAccount contactAccount : accounts) {
                    if (contactAccount != null) {
                        // Every non-null entry is rewritten whatever it held before: default
                        // accounts become writable, all others read-only.
                        if (contactAccount.isDefault == false) {
                            contactAccount.readOnly = true;
                        } else {
                            contactAccount.readOnly = false;
                        }
                        if (LOCAL_DEBUG) {
                            Log.d(CoreConfig.serviceName, TAG + "setMultiAccountReadOnly "
                                    + " type "
                                    + contactAccount.type
                                    + " name "
                                    + contactAccount.name
                                    + " readonly "
                                    + contactAccount.readOnly
                                    + " default "
                                    + contactAccount.isDefault()
                                    + " slave "
                                    + contactAccount.isSlave()
                                    + " excluded "
                                    + contactAccount.excluded);
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private static List<String> getAccountTypeListFromXml(
            Context context,
            List<ContactAccount> accountsFromXml) {

        // Stays null for a null or empty template list, and that null is returned as is to the
        // caller.
        List<String> accountTypeListFromXml = null;

        if (accountsFromXml != null && accountsFromXml.size() > 0) {
            accountTypeListFromXml = new ArrayList<String>(accountsFromXml.size());
            for (ContactAccount xmlAccount : accountsFromXml) {
                final String accountType = xmlAccount.type;
                if (!TextUtils.isEmpty(accountType)) {
                    // Lowercased with the default locale, so types that differ only in case
                    // collapse into one entry.
                    String accountTypeLowerCase = accountType.toLowerCase(Locale.getDefault());
                    // A type is kept only if it is non-empty and, for the default sync type,
                    // backed by a contacts sync adapter.
                    if (isAccountValid(context, accountTypeLowerCase)) {
                        // Each type appears once, in first-seen template order.
                        if (!accountTypeListFromXml.contains(accountTypeLowerCase)) {
                            accountTypeListFromXml.add(accountTypeLowerCase);
                            if (LOCAL_DEBUG) {
                                Log.d(CoreConfig.serviceName,
                                        TAG + "getAccountTypeListFromXml: add account type."
                                                + accountTypeLowerCase);
                            }
                        } else {
                            Log.i(CoreConfig.serviceName,
                                    TAG + "getAccountTypeListFromXml: skip type "
                                            + accountTypeLowerCase);
                        }
                    } else {
                        Log.i(CoreConfig.serviceName,
                                TAG + "getAccountTypeListFromXml: skikAccount type "
                                        + accountTypeLowerCase);
                    }
                }
            }
        } else {
            Log.i(CoreConfig.serviceName, TAG + "getAccountTypeListFromXml: empty accountsFromXml.");
        }

        if (CoreConfig.DEBUG) {
            if (accountTypeListFromXml != null) {
                Log.d(CoreConfig.serviceName, TAG + "getAccountTypeListFromXml: account type list = " +
                        accountTypeListFromXml.toString());
                for (String accountType : accountTypeListFromXml) {
                    if (LOCAL_DEBUG) {
                        Log.d(CoreConfig.serviceName,
                                TAG + "getAccountTypeListFromXml: account type list = " + accountType);
                    }
                }
            } else {
                Log.d(CoreConfig.serviceName,
                        TAG + "getAccountTypeListFromXml: accountTypeListFromXml = null.");
            }
        }

        return accountTypeListFromXml;
    }

    @SuppressLint("DefaultLocale")
    private static boolean isAccountValid(Context context, String accountType) {
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "isAccountValid: accountType " + accountType);
        }
        if (!TextUtils.isEmpty(accountType)) {
            // The resource type is the only type that needs extra proof; it is compared ignoring
            // case.
            final String PIM = context.getResources().getString(R.string.nab_sync_def_account_type);
            if (accountType.compareToIgnoreCase(PIM) == 0) {
                if (CoreConfig.DEBUG) {
                    if (LOCAL_DEBUG) {
                        Log.d(CoreConfig.serviceName,
                                TAG + "isAccountValid: accountType " + accountType
                                        + " equals to nab_sync_def_account_type, so check authority");
                    }
                }
                // For that type, the result is whether a sync adapter for
                // ContactsContract.AUTHORITY declares it.
                return matchAuthorityAccount(accountType,
                        ContactsContract.AUTHORITY);
            }
            // Any other non-empty type is accepted without further checks.
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @SuppressLint("DefaultLocale")
    private static boolean matchAuthorityAccount(String accountType, String authority) {
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName,
                    TAG + "matchAuthorityAccount: accountType " + accountType + " authority "
                            + authority);
        }

        try {
            // Lists every sync adapter registered on the device; they are filtered by authority
            // and then by account type, both ignoring case.
            SyncAdapterType[] syncAdapterTypes = ContentResolver.getSyncAdapterTypes();
            List<SyncAdapterType> typeWithSameAuthorities = new ArrayList<SyncAdapterType>();

            for (SyncAdapterType syncAdapterType : syncAdapterTypes) {

                if (authority.equalsIgnoreCase(syncAdapterType.authority)) {
                    typeWithSameAuthorities.add(syncAdapterType);
                }
            }

            for (SyncAdapterType syncAdapterType : typeWithSameAuthorities) {

                // Returns on the first adapter whose account type matches.
                if (syncAdapterType.accountType.compareToIgnoreCase(accountType) == 0) {
                    if (CoreConfig.DEBUG) {
                        Log.i(CoreConfig.serviceName,
                                TAG + "matchAuthorityAccount: return true accountType with "
                                        + authority);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception during the lookup counts as no match and falls through to false.
            Log.i(CoreConfig.serviceName, TAG + "matchAuthorityAccount: Exception ", e);
        }
        if (CoreConfig.DEBUG) {
            Log.i(CoreConfig.serviceName, TAG + "matchAuthorityAccount: return false ");
        }
        return false;
    }

}

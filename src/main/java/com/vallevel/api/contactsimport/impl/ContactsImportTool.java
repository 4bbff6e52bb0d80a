/*
 * Gathers the device's contact accounts for the import API, filtered by a type code, and adds a
 * placeholder SIM account when the device has telephony but no SIM account was listed. The account
 * config comes from a raw resource id given at construction plus an optional file path kept in a
 * private preferences file. setAccountFilePath updates that path, which the next getAccounts call
 * reads.
 */
package com.vallevel.api.contactsimport.impl;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vallevel.api.contactsimport.Account;
import com.vallevel.app.CoreConfig;
import com.vallevel.tools.SharedPreferencesManager;
import com.vallevel.tools.account.AccountTools;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.account.ContactAccountParserConfig;
import com.minonia.syncdrive.android.nab.vox.imports.ContactsImportController;

import java.util.ArrayList;
import java.util.List;

public class ContactsImportTool {
    private Context context;
    /**
     * -1 means no account config resource; getAccounts then logs a warning and returns null.
     */
    private int accountResId = -1;
    private boolean simAvailable = false;
    private SharedPreferencesManager preferences = null;
    protected static final boolean LOCAL_DEBUG = CoreConfig.DEBUG & false;

    public ContactsImportTool(Context context, int resId) {
        this.context = context;
        this.accountResId = resId;

        // Assumed true and cleared only when there is no telephony service or the phone type is 0
        // (no phone radio); if getPhoneType throws, it stays true.
        this.simAvailable = true;

        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (telephonyManager == null || telephonyManager.getPhoneType() == 0) {
                simAvailable = false;
            }
        } catch (Exception e) {
            Log.e(CoreConfig.serviceName, "ContactsImportTool - init: exception ", e);

        }

        preferences = new SharedPreferencesManager(context, "contactsimportprefsfile");
    }

    /**
     * Returns null when no resource is set or no accounts are found, even if a SIM is available.
     * Type 0 returns every account; any other value is read as a bit mask. The contacts count is
     * filled in only when bIncludedContactsCount is true.
     */
    public final List<Account> getAccounts(int type, boolean bIncludedContactsCount) {
        if (accountResId != -1) {
            ContactAccountParserConfig parser = new ContactAccountParserConfig();
            parser.loadAndParse(context, accountResId, preferences.getString(
                    "prefaccountfilepath", ""));

            // The fourth argument is true for every type except 1.
            List<ContactAccount> listAccounts = AccountTools.getContactsAccounts(context, 
                    "accountstoolsprefsfile", false, (type != 1),
                    parser.getContactAccountComponents(), parser.getMode());
            if (listAccounts != null && listAccounts.size() > 0) {

                if (bIncludedContactsCount) {
                    ContactsImportController contactsImportController = new ContactsImportController(context);
                    contactsImportController.updateAccountCounts(listAccounts);
                }

                List<Account> apiAccounts = new ArrayList<Account>();
                if (type == 0) {
                    // The list here is non-empty, so the conversion never returns null and the add
                    // below is valid.
                    apiAccounts = ContactsImportApiTools.toApiAccounts(listAccounts);
                    boolean bSimFound = false;
                    for (int i = 0; i < listAccounts.size(); i++) {
                        ContactAccount contactAccount = listAccounts.get(i);
                        if (contactAccount != null && contactAccount.isSim()) {
                            bSimFound = true;
                        }
                    }

                    // The placeholder is added only when no listed account is a SIM and the device
                    // has telephony.
                    if (!bSimFound && simAvailable) {
                        Account simAccount = new DefaultAccount("SIM", "SIM", "SIM", 1, false, true, true, false, true);
                        apiAccounts.add(simAccount);
                    }
                } else {
                    // type is a bit mask: 1 = SIM, 4 = read/write, 2 = non-slave accounts
                    boolean bSimFound = false;
                    for (int i = 0; i < listAccounts.size(); i++) {
                        ContactAccount contactAccount = listAccounts.get(i);
                        if (contactAccount != null) {
                            // The branches are exclusive, so an account is added at most once; for
                            // type 5 a SIM account enters through bit 1, a writable non-SIM
                            // through bit 4, and a read-only non-SIM is skipped. With bit 1 clear,
                            // a SIM account can still pass through bit 4 or 2.
                            if ((type & 1) > 0 && contactAccount.isSim()) {
                                apiAccounts.add(new DefaultAccount(listAccounts.get(i)));
                                bSimFound = true;
                            } else if ((type & 4) > 0 && !contactAccount.readOnly) {
                                apiAccounts.add(new DefaultAccount(listAccounts.get(i)));
                            } else if ((type & 2) > 0
                                    && !listAccounts.get(i).isSlave()) {
                                apiAccounts.add(new DefaultAccount(listAccounts.get(i)));
                            }
                        }
                    }

                    //if sim don't added yet, AND we want sim content AND sim is available
                    //Artificially add an empty Sim 
                    if (!bSimFound && ((type & 1) > 0) && simAvailable) {
                        Account simAccount = new DefaultAccount("SIM", "SIM", "SIM", 1, false, true, true, false, true);
                        apiAccounts.add(simAccount);
                    }
                }

                return apiAccounts;

            }

        } else {
            Log.w(CoreConfig.serviceName, "ContactsImportTool - getAccounts _accountResId not defined");
        }
        return null;
    }

    /**
     * commit writes the path to the preferences file; the new path takes effect on the next
     * getAccounts call.
     */
    public final void setAccountFilePath(String accountFilePath) {
        preferences.putString("prefaccountfilepath", accountFilePath);
        preferences.commit();
    }
}

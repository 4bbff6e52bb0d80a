/*
 * Converts between the internal contact-account type and the public import API types, and maps
 * integer return codes and import states onto their API enums. Every method returns null for input
 * it cannot map, including null or empty lists.
 */
package com.vallevel.api.contactsimport.impl;

import com.vallevel.api.contactsimport.Account;
import com.vallevel.api.contactsimport.ContactsImportRetCode;
import com.vallevel.api.contactsimport.ContactsImportState;
import com.vallevel.tools.account.ContactAccount;

import java.util.ArrayList;
import java.util.List;

/** Conversions between the contacts import API types and the internal account types */
public class ContactsImportApiTools {
    private static final boolean LOCAL_DEBUG = ContactsImportTool.LOCAL_DEBUG;

    /**
     * -5, -4 and -1 all count as success and -3 and -2 as failure; any other code, including 0 or
     * positive values, gives null, so callers must handle a null result.
     */
    public static ContactsImportRetCode toRetCode(int returnCode) {
        switch (returnCode) {
            case -5:
            case -4:
            case -1:
                return ContactsImportRetCode.OK;
            case -3:
                return ContactsImportRetCode.KO;
            case -2:
                return ContactsImportRetCode.KO;
            default:
                return null;
        }
    }

    /**
     * Only 0, 1 and 2 are mapped, in the order start, sending, end; anything else yields null.
     */
    public static ContactsImportState toImportState(int importState) {
        switch (importState) {
            case 0:
                return ContactsImportState.START_IMPORT;
            case 1:
                return ContactsImportState.SENDING_ITEMS;
            case 2:
                return ContactsImportState.END_IMPORT;
            default:
                return null;
        }
    }

    /**
     * An empty list returns null rather than an empty list; each element is wrapped in a new
     * DefaultAccount, so the result has the same size and order.
     */
    public static List<Account> toApiAccounts(List<ContactAccount> parserAccounts) {
        if (parserAccounts != null && parserAccounts.size() > 0) {
            int countList = parserAccounts.size();
            List<Account> accounts = new ArrayList<Account>(countList);
            for (int i = 0; i < parserAccounts.size(); i++) {
                accounts.add(new DefaultAccount(parserAccounts.get(i)));
            }

            return accounts;
        }
        return null;
    }

    /**
     * Builds fresh ContactAccount objects by copying name, type, SIM flag and virtual-provider
     * flag; the read-only field is the inverse of the API's read/write flag.
     */
    public static List<ContactAccount> toContactAccounts(List<Account> accounts) {
        if (accounts != null && accounts.size() > 0) {
            int countList = accounts.size();
            List<ContactAccount> parserAccounts = new ArrayList<ContactAccount>(countList);
            for (int i = 0; i < accounts.size(); i++) {
                ContactAccount parserAccount = new ContactAccount();
                parserAccount.setName(accounts.get(i).getAccountName());
                parserAccount.setType(accounts.get(i).getAccountType());
                parserAccount.setSim(accounts.get(i).isSim());
                parserAccount.mSimVirtualProvider = accounts.get(i).isSimVirtualProvider();
                parserAccount.readOnly = !accounts.get(i).getIsReadWrite();
                parserAccounts.add(parserAccount);
            }

            return parserAccounts;
        }
        return null;
    }

    /**
     * Same field copy as toContactAccounts for a single account; null in gives null out.
     */
    public static ContactAccount toContactAccount(Account account) {
        if (account != null) {
            ContactAccount contactAccount = new ContactAccount();
            contactAccount.setName(account.getAccountName());
            contactAccount.setType(account.getAccountType());
            contactAccount.setSim(account.isSim());
            contactAccount.mSimVirtualProvider = account.isSimVirtualProvider();
            contactAccount.readOnly = !account.getIsReadWrite();
            return contactAccount;
        }
        return null;
    }
}

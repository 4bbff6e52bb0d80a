/*
 * Limits the raw contact enumeration to the loaded contact accounts by replacing the parent's
 * selection. The excluded flag and the empty-account option are not checked here.
 */
package com.vallevel.sync.client.connector.contact;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.vallevel.sync.client.pim.BPimConnector;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.database.TQuerySelection;

public class RawContactsIdEnumeration extends DefaultRawIdEnumeration {
    private static final boolean debug = BPimConnector.LOCAL_DEBUG;

    /**
     * Constructor for specific enumeration on contact lists
     * @param list the contact list to specify
     */
    public RawContactsIdEnumeration(Context context, BContactList list) {
        super(context, list);
    }

    @Override
    protected final TQuerySelection buildSelection() {
        TQuerySelection result = new TQuerySelection();

        result.selection.append(RawContacts.DELETED).append("<>1 ");

        int startLength = result.selection.length();

        for (ContactAccount account : list.accountController.loadContactAccounts()) {
            if (result.selection.length() == startLength) {
                result.selection.append(" AND ( ( ");
            } else {
                result.selection.append(" OR ( ");
            }
            if (TextUtils.isEmpty(account.name) == false) {
                result.selection.append(RawContacts.ACCOUNT_NAME).append("=? AND ");
                result.args.add(account.name);
            }
            result.selection.append(RawContacts.ACCOUNT_TYPE);
            if (TextUtils.equals(account.type, "(null)")) {
                result.selection.append(" IS NULL )");
            } else {
                result.selection.append("=? )");
                result.args.add(account.type);
            }
        }
        if (result.selection.length() > startLength) {
            result.selection.append(" ) ");
        }
        return result;
    }
}

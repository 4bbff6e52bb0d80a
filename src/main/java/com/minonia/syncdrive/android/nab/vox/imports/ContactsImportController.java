/*
 * Imports from the device contacts provider's phone data rows, one row per phone number,
 * optionally limited to given accounts. startQuery opens the cursor that the base runImport walks,
 * and this class serves as its query, reading name and number by column position.
 */
package com.minonia.syncdrive.android.nab.vox.imports;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.util.ArrayList;
import java.util.List;

public class ContactsImportController extends BContactsImportController
        implements BContactsImportController$IContactsImportController, BContactsImportController$IQuery {


    /**
     * Order matters: getName reads index 1 and getNumber index 2. With only three columns,
     * runImport never asks for emails.
     */
    private static String[] projection = {
            ContactsContract.Data._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    public ContactsImportController(Context ctx, BContactsImportController$IImportEventListener listener,
                                    ArrayList<Integer> contactIds, Object[] accountsAsObject, ContactAccount accountASingle, int importMode) {
        super(ctx, listener, contactIds, accountsAsObject, accountASingle, importMode);
        query = this;
    }

    public ContactsImportController(Context ctx) {
        super(ctx);
        query = this;

    }

    @Override
    public final boolean startQuery() {
        Uri contactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        StringBuilder where = new StringBuilder();
        List selectionArgs = new ArrayList();
        // Each account adds one OR-ed name/type pair: two accounts give "( account_name=? AND
        // account_type=? ) OR ( account_name=? AND account_type=? )" with the arguments name1,
        // type1, name2, type2.
        if(accounts != null && accounts.length > 0){
            for (int i = 0; i < accounts.length; i++) {
                if (i != 0)
                    where.append(" OR ");
                where.append("( ");
                where.append("account_name");
                where.append("=? AND ");
                where.append("account_type");
                where.append("=? )");
                selectionArgs.add(accounts[i].name);
                selectionArgs.add(accounts[i].type);
            }
        }

        try
        {
            String[] selectionArgsArray = new String[selectionArgs.size()];
            selectionArgs.toArray(selectionArgsArray);
            if (CoreConfig.TRACE_SQL) {
                SqlTools.trace("ContactsImportController - ", "startQuery uri=" + contactsUri + ", CALLER=", StackTools.getCaller());
            }
            cursor = context.getContentResolver().query(contactsUri, projection, where.toString(), selectionArgsArray, null);
        }
        catch (Exception e)
        {

            Log.e(CoreConfig.serviceName, "ContactsImportController - open ", e);
            // Only a thrown exception returns false; a null cursor still returns true, and
            // runImport then just reports finished.
            return false;
        }
        return true;
    }

    @Override
    public final String getName() {
        return cursor.getString(1);
    }

    @Override
    public final String getNumber() {
        return cursor.getString(2);
    }

    @Override
    public final String getEmails() {
        return "";
    }


}

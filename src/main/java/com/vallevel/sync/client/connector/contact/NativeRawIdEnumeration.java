/*
 * Gives BAbstractNativeEnumeration what it needs to list the raw contacts of the native account.
 * That is the URI, the projection, the positions of the id, deleted and sync1 columns, and the
 * WHERE clauses for suspended, fast and slow sync. It also loads a single row as a full contact.
 * The URI is scoped to the account's name and type and sets CALLER_IS_SYNCADAPTER to true.
 */
package com.vallevel.sync.client.connector.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.tools.account.ContactAccount;

public class NativeRawIdEnumeration extends BAbstractNativeEnumeration {

    protected BContactList list;

    public NativeRawIdEnumeration(Context context, BContactList contactList)
            throws PIMException {
        super(context);

        list = contactList;
    }


    @Override
    protected final int getColumnIndex(EnumColumn column) {
        switch (column) {
            case ID:
                return 0;
            case DELETED:
                return 7;
            case SYNC1:
                return 5;
            default:
                Log.e(CoreConfig.serviceName,
                        "SYNC - NativeRawIdEnumeration - getColumnIndex: unknown column "
                                + column);
                break;
        }
        return -1;
    }


    @Override
    protected final Object getItemData(Cursor cursor) throws PIMException {
        return BContact.load(context, list, cursor, fields);
    }


    @Override
    protected final Uri getEnumUri() throws PIMException {
        ContactAccount account = list.getAccountController().getNativeAccount();

        // Without a native account there is nothing to list, so the call fails with PIMException
        // code 15.
        if (account == null) {
            Log.e(CoreConfig.serviceName,
                    "SYNC - NativeRawIdEnumeration - "
                            + "NativeRawIdEnumeration: no accounts.");
            throw new PIMException("No accounts to seach items in.",
                    15);
        }

        return ContactsContract.RawContacts.CONTENT_URI
                .buildUpon()
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type)
                .appendQueryParameter(
                        ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }

    @Override
    protected final String getSuspendedSelection() {
        StringBuilder builder = new StringBuilder();
        builder.append(" ( ").append("sync4 IS NULL ").append(" OR ").append("sync4 <>1 ")
                .append(" ) ").append(" AND ").append("deleted <1 ").append(" AND ").append("_id IN ");
        return builder.toString();
    }

    @Override
    protected final String getFastSyncSelection() {
        StringBuilder builder = new StringBuilder();
        builder.append(" ( ").append("sync4 IS NULL ").append(" OR ").append("sync4 <>1 ")
                .append(" ) ").append(" AND ( ( ")
                .append("dirty >0 ").append(" AND ").append("deleted <1 ")
                .append(" ) OR ( ").append("sync1 =1 ").append(" AND ").append("deleted >0 ")
                .append(" ) ) ");
        return builder.toString();
    }

    @Override
    protected final String getSlowSyncSelection() {
        StringBuilder builder = new StringBuilder();
        builder.append(" ( ").append("sync4 IS NULL ").append(" OR ").append("sync4 <>1 ")
                .append(" ) ").append(" AND ").append("deleted <1 ");
        return builder.toString();
    }


    @Override
    protected final String[] getProjection() {
        return BContact.contactColumns;
    }
}

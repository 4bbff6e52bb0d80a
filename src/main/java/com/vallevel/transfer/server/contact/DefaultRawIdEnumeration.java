/*
 * Lists raw contacts from the Android contacts provider one row at a time, either as
 * version-and-id sync ids or as fully loaded contacts. init records the id mode and field set,
 * then initEnumeration runs a single RawContacts query whose filter comes from buildSelection and
 * the contact list's account controller, leaving the cursor on the first row. hasMoreElements
 * reports whether a row is waiting to be read. Each nextElement reads that row, then advances the
 * cursor and closes it once the rows run out. size also opens the query if no cursor is held.
 */
package com.vallevel.transfer.server.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.pim.ISyncIdEnumeration;
import com.vallevel.sync.client.pim.ListIAdditionalPIM;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.tools.InvalidNextElementException;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.database.TQuerySelection;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.util.List;
import java.util.NoSuchElementException;

public class DefaultRawIdEnumeration implements ISyncIdEnumeration {

    protected Cursor
        cursor;
    protected Context
        context;
    protected BContactList
        contactList;
    protected IFields
        fields;
    protected ListIAdditionalPIM
        additionalPims;
    /**
     * True while the cursor stands on a row not yet read; set by initEnumeration and again after
     * every read.
     */
    protected boolean
        hasMore;
    /**
     * 0 reads only the version and id of each row; any other value loads the whole contact with
     * the requested fields.
     */
    protected int
        idType;
    /**
     * Returns null rather than throwing once the rows are exhausted.
     */
    @Override
    public Object nextElement() {
        return readNextId();
    }

    public DefaultRawIdEnumeration(Context pContext, BContactList pContactList) {
        context = pContext;
        contactList = pContactList;
    }

    /**
     * Does nothing while a cursor is held, so init and size share one query; once the cursor has
     * been closed after the last row, a later call queries again from the first row.
     */
    private void initEnumeration() throws PIMException {

        if (cursor == null) {
            TQuerySelection query = buildSelection();
            if (CoreConfig.enabled) {
                SqlTools.traceQuery("DefaultRawIdEnumeration - ", "initEnumeration query uri=" + RawContacts.CONTENT_URI, StackTools.getCallStack());
            }
            cursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
                                                    BContact.PROJECTION,
                                                    query.selection.toString(),
                                                    query.getArgs(),
                                                    null);

            // A null cursor becomes a PIMException with code 7; otherwise readNextId would just
            // return null as if the list were empty.
            if (cursor == null) {
                Log.e(CoreConfig.serviceName, "DefaultRawIdEnumeration - " + "initEnumeration: cursor is null.");
                throw new PIMException("RawContacts query returns a null cursor", 7);
            }


            // Positioning on the first row here lets readNextId read before it moves. An empty
            // result closes the cursor at once, so size then returns -1 rather than 0.
            if (cursor.moveToFirst()) {
                hasMore = true;
                return;
            }
            hasMore = false;
            closeCursor();
             return;
        }
    }

    /**
     * Builds the WHERE clause and its arguments. Excluded accounts are skipped, and each remaining
     * account adds a name-and-type pair. For accounts A (excluded) and B this gives DELETED<>1 AND
     * ( ( name=? AND type=? ) ) with args B.name, B.type. If nothing is selected, it falls back to
     * rows whose type is null or matches none of the loaded types, and finally to DELETED<>1
     * alone.
     */
    private TQuerySelection buildSelection() {
        List<ContactAccount> lAccountList;
        TQuerySelection accountFilter;

        lAccountList = contactList.accountController.loadContactAccounts();
        boolean ok = true;
        accountFilter = new TQuerySelection();
        if (lAccountList != null && lAccountList.size() > 0) {
            for (ContactAccount account : lAccountList) {
                if (account.excluded)
                    continue;
                // The first included account opens the outer parenthesis and later ones join with
                // OR, so the closing parenthesis below is added only when something was written.
                if (accountFilter.selection.length() > 0)
                    accountFilter.selection.append(" OR ");
                else
                    accountFilter.selection.append(" ( ");

                accountFilter.selection.append("( ");
                accountFilter.selection.append(RawContacts.ACCOUNT_NAME).append("=? AND ").append(RawContacts.ACCOUNT_TYPE).append("=? )");
                accountFilter.args.add(account.name);
                accountFilter.args.add(account.type);
            }

            if (contactList.includeEmptyAccount) {
                if (accountFilter.selection.length() > 0) {
                    accountFilter.selection.append(" OR ");
                } else {
                    accountFilter.selection.append(" ( ");
                }
                // Rows with no account are matched with IS NULL, because a placeholder bound to
                // null never compares equal in SQL; no args are added, so the placeholder count
                // still equals the argument count.
                accountFilter.selection.append("(").append(RawContacts.ACCOUNT_NAME).append(" IS NULL AND ").append(RawContacts.ACCOUNT_TYPE).append(" IS NULL )");
                // do not add args here since there is two null to add
            }

            if (accountFilter.selection.length() > 0)
                accountFilter.selection.append(" ) ");
        }

        if (accountFilter.selection.length() > 0) {
            // Deleted rows are always excluded; prepending after the loop keeps the OR group whole
            // inside its parentheses.
            accountFilter.selection.insert(0, RawContacts.DELETED + "<>" + 1 + "  AND ");
            return accountFilter;
        }

        // Reached when the list is empty, or when every account is excluded and rows without an
        // account were not requested.
        List<ContactAccount> lAllAccountList = contactList.accountController.loadContactAccounts();
        if (lAllAccountList.size() > 0) {
            accountFilter = new TQuerySelection();
            accountFilter.selection.append(RawContacts.DELETED + "<>" + 1 + " AND (")
                    .append(RawContacts.ACCOUNT_TYPE).append(" IS NULL OR (");
            for (ContactAccount account : lAllAccountList) {
                // ok is true only before the first account, so AND goes between terms and never in
                // front of the first one.
                if (!ok)
                    accountFilter.selection.append(" AND ");
                accountFilter.selection.append(RawContacts.ACCOUNT_TYPE).append(" <>? ");
                accountFilter.args.add(account.type);
                ok = false;
            }
            accountFilter.selection.append("))");

            if (!ok)
                return accountFilter;
        }

        accountFilter = new TQuerySelection();
        accountFilter.selection.append(RawContacts.DELETED + " <>" + 1);
        accountFilter.args = null;
        return accountFilter;
    }

    @Override
    public final void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public final void init(int pIdType, IFields pFields, ListIAdditionalPIM pAdditionalPIM, List<Long> pListFilterIds) throws PIMException {
        idType = pIdType;
        fields = pFields;
        additionalPims = pAdditionalPIM;
        initEnumeration();
    }

    @Override
    public final int size() throws PIMException {
        // -1 is returned whenever no cursor is held, including when the query matched no rows.
        int result = -1;
        initEnumeration();
        if (cursor != null)
            result = cursor.getCount();
        return result;
    }


    @Override
    public boolean hasMoreElements() {
        return hasMore;
    }

    /**
     * In mode 0, an id of zero or below is rejected with NoSuchElementException. In the other
     * mode, a PIMException from loading the contact becomes an InvalidNextElementException with
     * the same message and id.
     */
    private TSyncId readNextId() {
        TSyncId result = null;

        if (hasMore && cursor != null) {
            try {
                if (idType == 0) {
                    result = contactList.readVersionAndId(contactList, cursor);
                    if (Long.valueOf(result._id) <= 0)
                        throw new NoSuchElementException("No editable RawContact associated to the contact");
                } else {
                    try {
                        BContact contact = BContact.loadFromCursor(context, contactList, cursor, fields);
                        result = new TSyncId(Long.toString(contact.rawContactId), contact);
                    } catch (PIMException pe) {
                        throw new InvalidNextElementException(pe.getMessage(), pe.getId());
                    }
                }
            } finally {
                // Advancing in finally moves past a row even when reading it threw, so a caller
                // can skip a bad row and go on to the next one; the cursor is closed as soon as
                // the last row is consumed.
                hasMore = cursor.moveToNext();
                if (!hasMore)
                    closeCursor();
            }
        }
        return result;
    }

}

/*
 * Steps through the raw contacts of the Android contacts provider and returns one sync id per
 * cursor row. initialize stores the mode, fields and additional descriptions, then opens the
 * cursor through initEnumeration, which queries RawContacts with the clause from buildSelection.
 * hasMoreElements and nextElement then walk the rows, and the cursor is closed once the last row
 * has been read. The stored mode decides whether each row gives a versioned id or an id built from
 * the contact data.
 */
package com.vallevel.sync.client.connector.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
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

import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

public class DefaultRawIdEnumeration implements ISyncIdEnumeration {


    /**
     * Null before the first query and again after close; initEnumeration takes null as the sign
     * that it must query again.
     */
    protected Cursor cursor;

    protected Context context;

    protected BContactList list;

    protected boolean hasMore;

    /**
     * With 0, nextId returns versioned ids; with any other value it builds ids from the contact
     * data for the stored fields.
     */
    protected int mode;

    protected IFields fields;

    protected ListIAdditionalPIM additional;


    @Override
    public Object nextElement() {
        return nextId();
    }

    public DefaultRawIdEnumeration(Context context, BContactList list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Must run before iteration, because nextId reads the mode and fields stored here for every
     * row.
     */
    @Override
    public final void initialize(int mode, IFields fields,
            ListIAdditionalPIM additional, List<Long> modificationsList)
            throws PIMException {
        this.mode = mode;
        this.fields = fields;
        this.additional = additional;

        initEnumeration();
    }

    @Override
    public final int getCount() throws PIMException {
        // A closed cursor is null, so calling this after the rows are used up runs the query again
        // and sets hasMore back to true if rows exist. An empty result is closed at once, so 0 is
        // returned.
        initEnumeration();
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public boolean hasMoreElements() {
        return hasMore;
    }

    /**
     * Opens the raw contacts cursor if it is not opened yet.
     */
    private void initEnumeration() throws PIMException {

        if (cursor == null) {
            TQuerySelection selection = buildSelection();
            if (CoreConfig.enabled) {
                SqlTools.logQuery("SYNC - DefaultRawIdEnumeration - ",
                        "initEnumeration query uri="
                                + ContactsContract.RawContacts.CONTENT_URI,
                        StackTools.callerLocation());
            }

            String selectStr = selection.selection.toString();
            String[] args = selection.getArgs();



            // A failing query is swallowed here so that it ends in the same PIMException, code 7,
            // as a query that returns null.
            try {
                cursor = context.getContentResolver().query(
                        ContactsContract.RawContacts.CONTENT_URI,
                        BContact.contactColumns, selectStr, args, null);
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }

            if (cursor == null) {
                Log.e(CoreConfig.serviceName,
                        "SYNC - DefaultRawIdEnumeration - initEnumeration: cursor is null.");
                throw new PIMException("RawContacts query returns a null cursor",
                        7);
            }


            // Puts the cursor on the first row so nextId can read it directly; an empty result is
            // closed straight away.
            if (cursor.moveToFirst()) {
                hasMore = true;
            } else {
                hasMore = false;
                close();
            }
        }
    }


    @Override
    public final void close() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Each non-excluded loaded account adds ( account_name=? AND account_type=? ), joined by OR
     * and wrapped in parentheses. For example, accounts a/t and b/u give deleted<>1 AND ( (…) OR
     * (…) ) with args a, t, b, u. Without such accounts it falls back to the excluded account
     * types.
     */
    protected TQuerySelection buildSelection() {
        List<ContactAccount> paramAccounts = list.accountController.loadContactAccounts();
        TQuerySelection selection = new TQuerySelection();

        if (paramAccounts != null && paramAccounts.size() > 0) {
            for (ContactAccount account : paramAccounts) {
                // only sync non-excluded account
                if (!account.excluded) {
                    if (selection.selection.length() > 0) {
                        selection.selection.append(" OR ");
                    } else {
                        selection.selection.append(" ( ");
                    }

                    selection.selection.append("( ");
                    selection.selection.append(RawContacts.ACCOUNT_NAME);
                    selection.selection.append("=? AND ");
                    selection.selection.append(RawContacts.ACCOUNT_TYPE);
                    selection.selection.append("=? )");
                    selection.args.add(account.name);
                    selection.args.add(account.type);
                }
            }

            // Rows with no account are only considered when at least one account was loaded; if
            // every loaded account is excluded, this clause is the whole group.
            if (list.includeEmptyAccount) {
                if (selection.selection.length() > 0) {
                    selection.selection.append(" OR ");
                } else {
                    selection.selection.append(" ( ");
                }
                selection.selection.append("(");
                selection.selection.append(RawContacts.ACCOUNT_NAME);
                selection.selection.append(" IS NULL AND ");
                selection.selection.append(RawContacts.ACCOUNT_TYPE);
                selection.selection.append(" IS NULL )");
            }

            if (selection.selection.length() > 0) {
                selection.selection.append(" ) ");
            }
        }

        if (selection.selection.length() > 0) {
            selection.selection.insert(0, RawContacts.DELETED + "<>1 "
                    + " AND ");
            return selection;
        }

        // no account selected, so select all except the excluded account types
        List<ContactAccount> accounts = list.accountController.getExcludedAccounts();
        boolean isExcluded = false;
        // Each excluded type adds account_type <>?, joined by AND, while rows with a null type are
        // kept. Types x and y give deleted<>1 AND (account_type IS NULL OR (account_type <>? AND
        // account_type <>? )) with args x, y.
        if (accounts.size() > 0) {
            selection = new TQuerySelection();
            selection.selection.append(RawContacts.DELETED);
            selection.selection.append("<>1 AND (");
            selection.selection.append(RawContacts.ACCOUNT_TYPE);
            selection.selection.append(" IS NULL OR (");
            for (ContactAccount account : accounts) {
                if (isExcluded) {
                    selection.selection.append(" AND ");
                }
                selection.selection.append(RawContacts.ACCOUNT_TYPE);
                selection.selection.append(" <>? ");
                selection.args.add(account.type);

                isExcluded = true;
            }
            selection.selection.append("))");
        }

        // Reached when there are no usable accounts and no excluded types: only deleted rows are
        // left out, and args is null because the clause has no placeholders.
        if (!isExcluded) {
            // nothing has been added to the selection
            selection = new TQuerySelection();
            selection.selection.append(RawContacts.DELETED);
            selection.selection.append(" <>1");
            selection.args = null;
        }

        return selection;
    }


    private TSyncId nextId() {
        if (hasMore && cursor != null) {
            TSyncId id;

            try {
                if (mode == 0) {
                    id = list.newSyncIdWithVersion(cursor);
                    // A row whose id is not positive throws NoSuchElementException instead of
                    // returning an id.
                    if (Long.valueOf(id._id) > 0) {
                        return id;
                    } else {
                        throw new NoSuchElementException(
                                "No editable RawContact associated to the contact");
                    }
                } else {
                    // The PIMException is rethrown as InvalidNextElementException, carrying its
                    // message and id.
                    try {
                        return list.newSyncIdFromContact(context, cursor,
                                fields);
                    } catch (PIMException e) {
                        // wrap the PIMException in a RuntimeException
                        throw new InvalidNextElementException(e.getMessage(), e
                                .getId());
                    }
                }
            } finally {
                // This runs in finally, so the cursor moves on even when the current row threw. A
                // caller can skip a bad row and call again, and the cursor is closed after the
                // last row.
                hasMore = cursor.moveToNext();
                if (!hasMore) {
                    close();
                }
            }
        } // else: no more element
        return null;
    }
}

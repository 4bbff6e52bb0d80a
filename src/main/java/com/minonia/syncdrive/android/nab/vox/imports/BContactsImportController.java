/*
 * Imports contacts row by row from a cursor into a contacts account, writing them through a batch
 * collector and reporting progress to an optional listener. A subclass opens the cursor in
 * startQuery and sets query to an object that reads name, number and emails from the cursor's
 * current row. runImport must be called after that; when the cursor has rows it walks them, then
 * closes and nulls the cursor. A row's name may end in a phone-type marker, which is stripped and
 * turned into phone and email types. In import mode 2, a row whose name matches an existing
 * contact only adds missing data to that contact; other rows are added as new contacts.
 */
package com.minonia.syncdrive.android.nab.vox.imports;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.contact.ContactTools;
import com.vallevel.tools.database.BatchModeCollector;

import java.util.ArrayList;
import java.util.List;

public abstract class BContactsImportController {
    protected Context context = null;
    /**
     * Source rows, set by the subclass's startQuery and consumed by runImport.
     */
    protected Cursor cursor = null;
    /**
     * Checked after each row; when true the loop commits and ends. runImport resets it on entry.
     */
    protected boolean stopped = false;
    /**
     * True from the start event until the run has finished and the cursor is closed.
     */
    protected boolean importing = false;
    /**
     * Rows processed in this run, including rows that wrote nothing; sent with every event.
     */
    protected int importedCount = 0;
    protected BContactsImportController$IImportEventListener listener = null;
    /**
     * Accounts a subclass may use to filter its source query; null when none were given.
     */
    protected ContactAccount[] accounts = null;
    /**
     * Target account; when null, runImport builds one before the first row.
     */
    protected ContactAccount account = null;
    /**
     * Optional source row ids, used by the SIM subclass to limit its query.
     */
    protected ArrayList<Integer> contactIds = null;
    /**
     * Mode 2 merges into same-named contacts of the target account; any other value adds every row
     * as a new contact.
     */
    protected int importMode = 0;
    protected int progress = 0;

    /**
     * Reads the fields of the cursor's current row; each subclass sets it to itself.
     */
    protected BContactsImportController$IQuery query = null;

    /**
     * Leaves listener, accounts, ids and target account unset, so runImport uses a fallback
     * account and plain add mode.
     */
    public BContactsImportController(Context ctx) {
        this.context = ctx;
        this.listener = null;
        this.accounts = null;
        this.contactIds = null;
        this.importMode = 0;
        this.account = null;
        this.progress = 0;
    }

    /**
     * Copies the accounts by casting each element to ContactAccount; a null or empty array leaves
     * accounts null, and an element of another type throws ClassCastException.
     */
    public BContactsImportController(Context ctx, BContactsImportController$IImportEventListener listener,
                                     ArrayList<Integer> contactIds, Object[] accountsAsObject, ContactAccount accountASingle, int importMode) {
        this.context = ctx;
        this.listener = listener;
        if(accountsAsObject!=null && accountsAsObject.length>0) {
            accounts = new ContactAccount[accountsAsObject.length];
            for(int i=0;i<accountsAsObject.length;i++) {
                this.accounts[i] = (ContactAccount) accountsAsObject[i];
            }
        }
        this.contactIds = contactIds;
        this.importMode = importMode;
        this.account = accountASingle;
    }

    /**
     * Asks each non-null account to refresh its contact count; a null list does nothing.
     */
    public final void updateAccountCounts(List<ContactAccount> dstAccounts) {
        if (dstAccounts != null) {
            for (int i = 0; i < dstAccounts.size(); i++) {
                ContactAccount currentAccount = dstAccounts.get(i);
                if (currentAccount != null) {
                    currentAccount.setContactsCount();
                }
            }
        }
    }


    /**
     * Row total, or 0 when there is no cursor, as before startQuery or after a previous run closed
     * it.
     */
    private int getCursorCount(){
        if(this.cursor==null) return 0;
        else return this.cursor.getCount();
    }


    private void notifyFinished(){
        // event 2: import finished
        if(listener!=null) listener.onContactsImportEvent(2,null,importedCount,getCursorCount(),-1);
    }

    public final void runImport() throws InterruptedException {
        // [0] = name without its type marker, [1] = phone type taken from the marker
        Object[] namePeel = new Object[2];
        stopped = false;
        importedCount = 0;
        // With no cursor, or an empty one, the listener gets the finished event but never the
        // start event.
        if (cursor == null) {
            notifyFinished();
            return;
        }

        if(cursor.getCount() <= 0 ){
            if(CoreConfig.DEBUG) Log.i(CoreConfig.serviceName, "BContactsImport - invokeImport no contacts in SIM");
            notifyFinished();
            return;
        }

        importing = true;

        // event 0: import started
        if(listener!=null) listener.onContactsImportEvent(0,null,0L,getCursorCount(),-1);

        if (cursor.moveToFirst()){
            // Without a given target, an emptied account bound to the context is used, falling
            // back to loadDefaultAccount with the shown prefs file name when it is still empty.
            if(account==null){
                account = new ContactAccount();
                account.empty();
                account.setContext(context);
                if( account.isEmpty())
                    account.loadDefaultAccount("accountstoolsprefsfile");
            }
            // Only merge mode loads the target account's existing raw contacts, so out is null in
            // every other mode and is read only in the mode 2 branch.
            ContactsImportCheckContacts out = ((importMode==2)?new ContactsImportCheckContacts(context):null);
            if(out != null ) {
                out.loadContacts(account);
            }
            // All writes of the run go into this one collector, which is committed once, at the
            // last row or on stop.
            BatchModeCollector batchColl = new BatchModeCollector(context, "com.android.contacts");

            while (true) {
                String name = query.getName();
                if (null != name)
                    name = name.trim();
                String homeNumber = query.getNumber();
                String[] emailTab = null;
                String emails = null;
                // The SIM projection has four columns and the contacts-provider one has three, so
                // only SIM rows have their emails read.
                if (cursor.getColumnCount() > 3)
                    emails = query.getEmails();

                if(!TextUtils.isEmpty(emails)) {
                    emailTab = emails.split(",");
                }

                // A name ending in "/X" carries the phone type: H(ome), M(obile), W(ork) or O(ther)
                int nameLength = (name != null) ? name.length() : 0;
                // For "Anna/w", length 6 gives markerIndex 4, which holds '/', so the type is
                // TYPE_WORK and the stored name is "Anna"; a name shorter than two characters
                // skips the check, and an unknown letter after '/' is still stripped but falls
                // back to mobile.
                int markerIndex = nameLength - 2;
                int phoneType;
                String namePeeled;
                if (markerIndex >= 0 && name.charAt(markerIndex) == '/') {
                    char markChar = Character.toUpperCase(name.charAt(nameLength - 1));
                    switch (markChar) {
                        case 'W':
                            phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
                            break;
                        case 'H':
                            phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
                            break;
                        case 'O':
                            phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
                            break;
                        case 'M':
                        default:
                            phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                            break;
                    }
                    namePeeled = name.substring(0, markerIndex);
                } else {
                    phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                    namePeeled = name;
                }
                namePeel[0] = namePeeled;
                namePeel[1] = phoneType;

                int type;
                int typeEmail;
                // Maps the phone type to the pair used for writing: TYPE_HOME (1) gives home phone
                // and home email, TYPE_MOBILE (2) mobile phone and other email, TYPE_WORK (3) work
                // phone and work email, and TYPE_OTHER (7) falls to the default, other for both.
                switch ((Integer) namePeel[1]) {
                    case 1:
                        type = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
                        typeEmail = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
                        break;
                    case 2:
                        type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                        typeEmail = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
                        break;
                    case 3:
                        type = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
                        typeEmail = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
                        break;
                    default:
                        type = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
                        typeEmail = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
                        break;
                }

                List<String> emailsList = null;
                if(emailTab != null && emailTab.length > 0) {
                    emailsList = new ArrayList<String>(emailTab.length);
                    for(String email : emailTab) {
                        emailsList.add(email);
                    }
                }

                // -5 means nothing was written, -1 that a new contact was added, -4 that an
                // existing contact got new fields; it goes out with the per-row event.
                int importResult = -5;

                if(importMode != 2){
                    int index = batchColl.startSet();

                    ContactTools.addContact(account, batchColl, index,
                            (String) namePeel[0], homeNumber, type, emailsList,
                            typeEmail);
                    batchColl.endSet();
                    importResult = -1;

                } else {
                    boolean isContactInDefaultSrc = false;
                    // The match is by exact display name against the map loaded for the target
                    // account.
                    isContactInDefaultSrc = (out.getDisplayNames()!=null&&out.getDisplayNames().containsValue((String) namePeel[0]));
                    if (isContactInDefaultSrc) {
                        String rawContactId = out.findRawIdByDisplayName(
                                (String) namePeel[0]);

                        if (rawContactId != null) {
                            // Returns only the number and emails the raw contact lacks under these
                            // types; emailsList itself loses the addresses already present.
                            ContactsImportCheckContacts$ContactData items = out.prepareContactData(
                                    rawContactId, type, homeNumber,
                                    typeEmail, emailsList);
                            batchColl.startSet(rawContactId);

                            // The id came from the raw contacts _id column and is parsed back to
                            // an int; phones.get(0) is the empty string when the number already
                            // exists.
                            ContactTools.addContactField(batchColl,
                                    Integer.parseInt(rawContactId),
                                    items.phones.get(0), type, items.emails,
                                    typeEmail);
                            batchColl.endSet();
                            // A row whose number and emails are all present keeps -5.
                            boolean isSomethingAdded = ContactsImportCheckContacts.hasContactData(items);
                            if (isSomethingAdded)
                                importResult = -4;
                        } else {
                            Log.e(CoreConfig.serviceName,
                                    "BContactsImport - invokeImport - rawContactID is null "
                                           );
                        }
                    } else {
                        int index = batchColl.startSet();
                        ContactTools.addContact(account, batchColl, index,
                                (String) namePeel[0], homeNumber, type, emailsList,
                                typeEmail);
                        batchColl.endSet();
                        importResult = -1;
                    }
                }



                importedCount++;
                // event 1: one contact processed
                if(listener!=null) listener.onContactsImportEvent(1,name,importedCount,getCursorCount(),importResult);

                // Moving on before checking the flag means a stop takes effect only after the
                // current row is written; reaching the last row commits whatever the flag holds.
                if (cursor.moveToNext()) {
                    if(stopped) {
                        batchColl.commit();
                        break;
                    }
                } else {
                    batchColl.commit();
                    break;
                }
            }
        }

        // Sent before the cursor is closed, so the event's total is still the row count.
        notifyFinished();
        cursor.close();
        cursor = null;

        importing = false;
        return;

    }

}

/*
 * Connects an import controller's event callbacks to a list of import observers. startImport picks
 * either a SIM-specific or a general controller from the given accounts, passes itself as that
 * controller's listener, and calls startQuery and then runImport directly. Each event the
 * controller reports arrives in onContactsImportEvent, which builds an attribute map for the
 * event's state and notifies the observers when that state maps to a known import state. The three
 * counters are reset when an import starts, increased by per-item events and reported by the
 * state-2 event, so they describe one import at a time.
 */
package com.minonia.syncdrive.android.nab.vox.imports;

import android.content.Context;
import android.util.Log;

import com.vallevel.api.contactsimport.ContactsImportObserver;
import com.vallevel.api.contactsimport.ContactsImportRetCode;
import com.vallevel.api.contactsimport.ContactsImportState;
import com.vallevel.api.contactsimport.ContactsImportStateKey;
import com.vallevel.api.contactsimport.impl.ContactsImportApiTools;
import com.vallevel.api.contactsimport.impl.ContactsImportObserverList;
import com.vallevel.app.CoreConfig;
import com.vallevel.tools.account.ContactAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsImportManager implements BContactsImportController$IImportEventListener {
    protected static final boolean debug = CoreConfig.DEBUG;

    private boolean ready = false;
    private boolean aborted = false;

    private BContactsImportController$IContactsImportController controller = null;

    private ContactsImportObserverList observers;

    private Context context;

    /**
     * Per-import tallies of item events, grouped by error code. They are zeroed both in
     * startImport and on a state-0 event, and read only when building the state-2 attributes.
     */
    private long importedCount = 0, partiallyImportedCount = 0, notImportedCount = 0;

    public ContactsImportManager(Context context) {
        this.context = context;
        observers = new ContactsImportObserverList();
    }

    @Override
    public final boolean onContactsImportEvent(int contactsImportState, String itemDisplayName, long itemPosition, long itemsCount, int errorCode) {
        TContactsImportEvent contactsImportEvent = new TContactsImportEvent(contactsImportState, itemDisplayName, itemPosition, itemsCount, errorCode);
        if (debug) Log.v(CoreConfig.serviceName, "ContactsImportManager - onContactsImportEventReceived contactsImportState:"
                    + contactsImportEvent.state);

        // A fresh map is built for every event. For a state not handled below it stays empty, but
        // observers are still notified if toImportState maps that state.
        Map<ContactsImportStateKey, Object> attributes = new HashMap<ContactsImportStateKey, Object>();
        switch (contactsImportEvent.state) {
        case 1: // SENDING_ITEMS

            if (debug) Log.d(CoreConfig.serviceName, "ContactsImportManager - onContactsImportEventReceived Event SENDING_ITEMS ITEM_DISPLAY_NAME: "
                + contactsImportEvent.displayName + " ,ITEM_POSITION: " + contactsImportEvent.position );

            attributes.put(ContactsImportStateKey.ITEM_DISPLAY_NAME, contactsImportEvent.displayName);
            attributes.put(ContactsImportStateKey.ITEM_POSITION, contactsImportEvent.position);

            // Only these three codes count toward a tally, and any other code leaves all three
            // unchanged. The totals reported later can therefore add up to less than the number of
            // items sent.
            switch(contactsImportEvent.errorCode)
            {
                case -1: importedCount++; break;
                case -4: partiallyImportedCount++; break;
                case -5: notImportedCount++; break;
            }

            break;

        case 0: // START_IMPORT

            // The tallies are zeroed here as well as in startImport, so a controller that starts a
            // further import without a new startImport call still reports fresh totals.
            importedCount = 0; partiallyImportedCount = 0; notImportedCount = 0;

            // toRetCode may return null. In that case the map has no ERROR_CODE entry and
            // observers see only ITEMS_COUNT.
            ContactsImportRetCode errorCode2 = ContactsImportApiTools
                    .toRetCode(contactsImportEvent.errorCode);
            if (errorCode2 != null) {
                attributes.put(ContactsImportStateKey.ERROR_CODE, errorCode2);

                if(debug) Log.d(CoreConfig.serviceName, "ContactsImportManager - onContactsImportEventReceived Event START_IMPORT _errorCode: " + errorCode2);
            }
            attributes.put(ContactsImportStateKey.ITEMS_COUNT, contactsImportEvent.count);

            break;

        // State 2 reports position and count together with the tallies gathered by state-1 events.
        // For example, after items with codes -1, -1 and -5 the map holds ITEMS_IMPORTED 2,
        // ITEMS_PARTIALLY_IMPORTED 0 and ITEMS_NOT_IMPORTED 1.
        case 2:
            ContactsImportRetCode errorCode3 = ContactsImportApiTools
                    .toRetCode(contactsImportEvent.errorCode);

            if (errorCode3 != null) {
                attributes.put(ContactsImportStateKey.ERROR_CODE, errorCode3);

                if(debug) Log.d(CoreConfig.serviceName, "ContactsImportManager - onContactsImportEventReceived Event START_IMPORT _errorCode: " + errorCode3);
            }
            attributes.put(ContactsImportStateKey.ITEM_POSITION, contactsImportEvent.position);
            attributes.put(ContactsImportStateKey.ITEMS_COUNT, contactsImportEvent.count);

            attributes.put(ContactsImportStateKey.ITEMS_IMPORTED, importedCount);
            attributes.put(ContactsImportStateKey.ITEMS_PARTIALLY_IMPORTED, partiallyImportedCount);
            attributes.put(ContactsImportStateKey.ITEMS_NOT_IMPORTED, notImportedCount);

            break;
        }

        ContactsImportState currentState = ContactsImportApiTools
                .toImportState(contactsImportEvent.state);

        // States that toImportState cannot map reach no observer, yet the method still returns
        // true.
        if (currentState != null) {
            observers.notifyObservers(currentState, attributes);
        }

        return true;
    }

    public final void addObserver(ContactsImportObserver observer) {
        observers.addObserver(observer);
    }

    public final void registerObserver(ContactsImportObserver observer) {
        if (!observers.isEmpty()) {
            observers.removeObserver(observer);
        }
    }

    /**
     * Clears the abort flag and the tallies, then builds a new controller for this call. The
     * account list is turned into an Object[] because both controller constructors take that
     * array, and a null list is passed on as a null array.
     */
    public final void startImport(ArrayList<Integer> selectedAccountIndices, List<ContactAccount> arraylist, ContactAccount contactAccount, int contactsDisplayOptions) {
        aborted = false;

        importedCount = 0; partiallyImportedCount = 0; notImportedCount = 0;

        Object []arrayAccount = null;
        if (arraylist != null) {
            arrayAccount = arraylist.toArray();
        }

        boolean importSimOnly = isSimOnly(arrayAccount);

        if (importSimOnly) {
            controller = new ContactsImportControllerSim(context,this,null, arrayAccount,contactAccount,contactsDisplayOptions);
        } else {
            controller = new ContactsImportController(context, this, null, arrayAccount, contactAccount, contactsDisplayOptions);
        }

        runImport(controller);
    }


    /**
     * Returns true only when exactly one account is given and it is both a SIM account and a SIM
     * virtual provider. A null array, an empty one, or two or more accounts give false even if
     * every account is a SIM, so the loop runs at most once.
     */
    private static boolean isSimOnly(Object[] arrayAccount)
    {
        boolean forceImportToSim = false;


        if(arrayAccount != null)
        {
            if(arrayAccount.length == 1)
            {
                for (int i=0; i < arrayAccount.length; i++)
                {
                    if(((ContactAccount)arrayAccount[i]).isSim() && ((ContactAccount)arrayAccount[i]).isSimVirtualProvider())
                    {
                        forceImportToSim = true;
                        break;
                    }
                }
            }
        }

        return forceImportToSim;
    }

    /**
     * startQuery runs before runImport. An InterruptedException from either is logged and not
     * rethrown, so startImport returns normally without signalling the caller.
     */
    private void runImport(BContactsImportController$IContactsImportController controller) {
        if (!aborted) {
            try {
                controller.startQuery();
                controller.runImport();
            } catch (InterruptedException e) {
                Log.e(CoreConfig.serviceName, "ContactsImportManager - startImport", e);
            }
        }
    }
}

/*
 * Delivers contacts import state changes to registered observers for the shared observer list base
 * class. Each observer must be a ContactsImportObserver; others are logged as errors and skipped.
 */
package com.vallevel.api.contactsimport.impl;

import android.util.Log;

import com.vallevel.api.contactsimport.ContactsImportObserver;
import com.vallevel.api.contactsimport.ContactsImportState;
import com.vallevel.api.impl.AbstractObserverList;
import com.vallevel.app.CoreConfig;

import java.util.Map;

public class ContactsImportObserverList extends AbstractObserverList {
    private static final boolean LOCAL_DEBUG = ContactsImportTool.LOCAL_DEBUG;

    /**
     * The data object is cast to ContactsImportState without a check, so passing another type
     * throws ClassCastException from here.
     */
    @Override
    public final void notifyObserver(Object observer, Object dataObserver,
            Map<? extends Object, Object> informations) {
        if (observer != null) {
            if (observer instanceof ContactsImportObserver) {
                ((ContactsImportObserver) observer).onImportState((ContactsImportState) dataObserver,
                        (Map<Object, Object>) informations);
            } else {
                Log.e(CoreConfig.serviceName, "ContactsImportObserverList - notify - The observer is not from"
                        + " the right class.");
            }
        } else {
            // A null observer is only reported in debug builds; otherwise it is ignored silently.
            if (CoreConfig.DEBUG) {
                Log.w(CoreConfig.serviceName, "ContactsImportObserverList - notify - The observer is null.");
            }
        }
    }

}

package com.vallevel.api.contactsimport;

import java.util.Map;

/** Told of the progress of a contacts import. */
public interface ContactsImportObserver {

    void onImportState(ContactsImportState state, Map<Object, Object> informations);
}

package com.vallevel.api.contactsimport;

/** The steps of a contacts import. */
public enum ContactsImportState {
    START_IMPORT, SENDING_ITEMS, END_IMPORT
}

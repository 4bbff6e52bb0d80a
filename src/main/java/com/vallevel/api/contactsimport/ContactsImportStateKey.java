package com.vallevel.api.contactsimport;

/** The keys of the values given with an import step. */
public enum ContactsImportStateKey {
    ERROR_CODE, ITEMS_COUNT, ITEMS_IMPORTED, ITEMS_NOT_IMPORTED, ITEMS_PARTIALLY_IMPORTED, ITEM_DISPLAY_NAME, ITEM_POSITION
}

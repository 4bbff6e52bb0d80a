package com.vallevel.api.contactsimport;

/** The result of a contacts import. */
public enum ContactsImportRetCode {
    OK, KO
}

package com.minonia.syncdrive.android.nab.vox.imports;

import java.util.ArrayList;
import java.util.List;

/** The phone numbers and e-mail addresses of a contact. */
public class ContactsImportCheckContacts$ContactData {

    final ContactsImportCheckContacts owner;
    public final List<String> phones = new ArrayList<String>();
    public final List<String> emails = new ArrayList<String>();

    ContactsImportCheckContacts$ContactData(ContactsImportCheckContacts owner, byte unused) {
        this.owner = owner;
    }
}

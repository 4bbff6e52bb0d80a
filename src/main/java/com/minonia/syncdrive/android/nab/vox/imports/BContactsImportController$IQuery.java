package com.minonia.syncdrive.android.nab.vox.imports;

/** The columns of the current source row of an import. */
public interface BContactsImportController$IQuery {

    String getName();

    String getNumber();

    /** The e-mail addresses, comma separated. */
    String getEmails();
}

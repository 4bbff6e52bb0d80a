package com.minonia.syncdrive.android.nab.vox.imports;

/**
 * Told of a contacts import: state 0 start, 1 one item (with its name), 2 end; position and count
 * of the items; the error code, -1 when none.
 */
public interface BContactsImportController$IImportEventListener {

    boolean onContactsImportEvent(int state, String displayName, long position, long count, int errorCode);
}

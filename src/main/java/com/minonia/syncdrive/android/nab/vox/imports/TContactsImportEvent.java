package com.minonia.syncdrive.android.nab.vox.imports;

/** One event of a contacts import, as the controller reports it. */
public class TContactsImportEvent {
    public final int state;
    public final String displayName;
    public final long position;
    public final long count;
    public final int errorCode;

    public TContactsImportEvent(int state, String displayName, long position, long count, int errorCode) {
        this.state = state;
        this.displayName = displayName;
        this.position = position;
        this.count = count;
        this.errorCode = errorCode;
    }
}

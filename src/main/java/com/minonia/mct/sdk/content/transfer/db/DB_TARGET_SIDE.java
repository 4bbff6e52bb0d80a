package com.minonia.mct.sdk.content.transfer.db;

import android.content.Context;

/**
 * The collection DB as the new phone's download and restore queue. A phone is one side at a time, so both sides open the same
 * collection file.
 */
public class DB_TARGET_SIDE extends DB {

    public DB_TARGET_SIDE(final Context context) {
        super(context);
    }

    /** @param init only distinguishes this form, as in DB */
    public DB_TARGET_SIDE(final Context context, boolean init) {
        super(context);
    }
}

package com.minonia.mct.sdk.content.transfer.db;

import android.content.Context;

/**
 * The collection DB as the old phone's inventory, served to the other phone. A phone is one side at a time, so both sides open the same
 * collection file.
 */
public class DB_SOURCE_SIDE extends DB {

    public DB_SOURCE_SIDE(final Context context) {
        super(context);
    }

    /** @param init only distinguishes this form, as in DB */
    public DB_SOURCE_SIDE(final Context context, boolean init) {
        super(context);
    }
}

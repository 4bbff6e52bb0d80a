package com.minonia.mct.sdk.transfer.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of GenericCache: one table, generic_cache, of typed, named data blobs.
 */
public class GenericCacheDb extends SQLiteOpenHelper {

    /** The columns of generic_cache, in the order GenericCache reads them. */
    public static final class CacheTableColumns {
        public static final String[] columns = { "data_type", "data_id", "data" };

        private CacheTableColumns() {
        }
    }

    public GenericCacheDb(Context context) {
        super(context, "generic_cache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS generic_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "data_type INTEGER, data_id TEXT, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS generic_cache");
        onCreate(db);
    }
}

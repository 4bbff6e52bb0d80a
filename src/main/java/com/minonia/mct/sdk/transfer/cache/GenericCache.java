package com.minonia.mct.sdk.transfer.cache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.minonia.mct.sdk.Mct;
import com.minonia.util.Log;

/**
 * Implementation of a simple persistent cache as SQLite FS-based database.
 * 
 */
@SuppressWarnings("deprecation")
public class GenericCache {

    private static GenericCache instance;
    final Log log = Mct.getInstance().getLog();
    private final GenericCacheDb db;

    /**
     * Lazily creates the single shared cache. There is no locking here, so calls are expected to
     * come from one thread.
     */
    public static GenericCache getInstance() {
        if (instance == null) {
            instance = new GenericCache();
        }
        return instance;
    }

    // SINGLETON
    private GenericCache() {
        // The helper is built from the SDK's context, so Mct must already be initialised before
        // the first getInstance call.
        this.db = new GenericCacheDb(Mct.getInstance().getContext());
    }

    /**
     * Inserts multiple elements into the cache.
     */
    public final synchronized void storeMulti(final int[] dataType, final String[] dataId, final byte[][] data) {
        this.log.debug("GenericCache", "store(multi) starts");
        long start = System.currentTimeMillis();
        SQLiteDatabase db = null;
        try {
            db = this.openDatabase(true);
            // All inserts share one transaction, so the batch is stored completely or not at all.
            db.beginTransaction();
            try {
                final int count = data.length;
                for (int i = 0; i < count; i++) {
                    this.log.debug("GenericCache", "Executing insert %d of %d", i + 1, count);
                    this.log.debug("GenericCache", "Compiling insert (dataType=%d, dataId=%s, data)", dataType[i],
                            dataId[i]);
                    SQLiteStatement stm = db.compileStatement("insert into generic_cache (data_type, data_id, data) values (?,?,?)");
                    this.log.debug("GenericCache", "Binding params to insert (dataType=%d, dataId=%s, data)", dataType[i],
                            dataId[i]);
                    stm.bindLong(1, dataType[i]);
                    stm.bindString(2, dataId[i]);
                    stm.bindBlob(3, data[i]);
                    // SQLite returns -1 when the row could not be inserted. That case is only
                    // logged and the loop carries on with the next entry.
                    long pks = stm.executeInsert();
                    if (pks < 0) {
                        this.log
                                .debug("GenericCache", "Invalid insert return value for (dataType=%d, dataId=%s, data)",
                                        dataType[i], dataId[i]);
                    }
                    stm.clearBindings();
                    // Each statement is closed inside the loop, so only one is open at a time.
                    stm.close();
                }
                // This must be the last step in the try. Any SQLException thrown before it leaves
                // the transaction unmarked, and the rollback is silent to the caller.
                db.setTransactionSuccessful();
            } catch (final SQLException ex) {
                // The transaction is not marked successful and gets rolled back
            } finally {
                db.endTransaction();
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
        this.log.debug("GenericCache", "store(multi) took %d ms", System.currentTimeMillis() - start);
    }

    /**
     * Deletes the records matching the given data type and data id from the DB.
     * 
     * @return Number of DB records affected
     */
    public final synchronized int delete(int dataType, String dataId) {
        this.log.debug("GenericCache", "delete starts");
        long start = System.currentTimeMillis();
        int deleteCount = 0;
        SQLiteDatabase db = null;

        try {
            db = this.openDatabase(true);
            // Matches the entries of the given data type and data id
            final WhereData whereData = new WhereData(this, dataType, dataId);
            // SQLite is given the clause "1" when no filter is built, so it deletes every row and
            // still reports how many rows were removed.
            deleteCount = db.delete("generic_cache", TextUtils.isEmpty(whereData.whereClause) ? "1" : whereData.whereClause, whereData.whereArgs);
        } catch (final SQLException ex) {
            // Just return 0
        } finally {
            if (db != null) {
                db.close();
            }
        }

        this.log.debug("GenericCache", "delete took %d ms", System.currentTimeMillis() - start);
        return deleteCount;
    }

    /**
     * General method for reading the cache.
     * 
     * Processing of the result set is done on a callback basis via the passed {@link DataProcessor}.<br/>
     * <br/>
     * The full result set are all records matching the given data type and data id.
     * 
     * {@link DataProcessor#onProcess(int, String, byte[])} is called for each retrieved record until the first call that
     * returns {@code false}.
     * 
     * @return Number of records for which processing was continued
     */
    public final synchronized int read(int dataType, String dataId, final DataProcessor<?> processor) {
        this.log.debug("GenericCache", "read starts");
        long start = System.currentTimeMillis();
        int count = 0;
        boolean processNext = true;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = this.openDatabase(false);
            // Entries are looked up with the given data type
            final WhereData whereData = new WhereData(this, dataType, dataId);
            cursor = db.query("generic_cache", GenericCacheDb.CacheTableColumns.columns,
                    whereData.whereClause, whereData.whereArgs, null, null,
                    "data_type, data_id");

            // Rows come back ordered by data_type and then data_id, and reading stops as soon as
            // processNext turns false.
            while (processNext && cursor.moveToNext()) {

                final int returnedDataType;
                final String returnedDataId;
                final byte[] returnedData;
                try {
                    returnedDataType = (int) cursor.getLong(0);
                    returnedDataId = cursor.getString(1);
                    returnedData = cursor.getBlob(2);
                } catch (final Exception ex) {
                    // Any failure while reading a column is turned into an SQLException, so the
                    // catch below ends the loop and the count gathered so far is returned.
                    throw new SQLException("Column value could not be read");
                }

                /*
                 * Process the cache entry and proceed reading as long as the processor asks for more
                 */
                processNext = processor.onProcess(returnedDataType, returnedDataId, returnedData);
                if (processNext) {
                    count++;
                }
            }

        } catch (final SQLException ex) {
            // Return the number of records processed so far
        } finally {
            // The cursor is closed before its database. This runs on every path, including early
            // stops by the processor.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        this.log.debug("GenericCache", "read took %d ms (incl. DataProcessor time)",
                System.currentTimeMillis() - start);
        return count;
    }

    /*
     * Opens a connection to the cache DB
     */
    private SQLiteDatabase openDatabase(final boolean write) throws SQLException {

        long start = System.currentTimeMillis();
        SQLiteDatabase db;
        if (write) {
            db = this.db.getWritableDatabase();
        }
        else {
            db = this.db.getReadableDatabase();
        }
        this.log.debug("GenericCache", "- opening db took %d ms", System.currentTimeMillis() - start);
        return db;
    }
}

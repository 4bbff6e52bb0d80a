package com.vallevel.sync.client.provider;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;


/**
 * Per-item version, hash code and last-modified time kept in the additional-field table. Every
 * query and write here uses dbId 2, whatever db_id is passed.
 */
public class TAdditionalField {
    private static final boolean debugLog = SyncProvider.verbose;
    private static final String[] projection;
    public String itemId;
    public int version;
    public String hashCode;
    public long lastModified;

    static {
        projection = new String[]{"itemid", "version", "hashcode", "lastmodified"};
    }

    /**
     * Column indices follow the order of projection, so keep both in step.
     */
    private void loadFromCursor(Cursor cursor) {
        this.itemId = cursor.getString(0);
        this.version = cursor.getInt(1);
        this.hashCode = cursor.getString(2);
        this.lastModified = cursor.getLong(3);
    }

    /**
     * Returns the first matching row, or null when there is none.
     */
    public static TAdditionalField getFirstFieldById(Context context, int db_id, String id) {

        TAdditionalField field = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Sync.AdditionalField.CONTENT_URI, 
            		TAdditionalField.projection, "itemid=? AND dbId=?", 
            		new String[]{id, String.valueOf(2)}, null);
            if(cursor != null && cursor.moveToFirst()) {
                field = new TAdditionalField();
                field.loadFromCursor(cursor);
            }
        }
        finally {
            // Closed in finally so that an exception while querying or loading still releases the
            // cursor.
            if(cursor != null) {
                cursor.close();
            }
        }

        // Runs after the cursor is closed. In verbose mode it scans the whole table on every
        // lookup.
        if(TAdditionalField.debugLog) {
            TAdditionalField.dump(context);
        }

        return field;
    }

    public static final String getAuthority()
    {
        return Sync.AUTHORITY;
    }

    /**
     * Callers append the "(?,?...)" list. dbId is the first argument, so item ids follow the one
     * from getDbIdArgs.
     */
    public static final String getDbIdInSelection() {
        return "dbId=? AND itemid IN ";
    }

    public static final String[] getDbIdArgs(int dbId) {
        return new String[]{String.valueOf(2)};
    }

    public static final Uri getContentUri() {
        return Sync.AdditionalField.CONTENT_URI;
    }

    public static final String[] getProjection() {
        return TAdditionalField.projection;
    }

    public static final TAdditionalField fromCursor(Cursor cursor) {
        TAdditionalField field = new TAdditionalField();
        field.loadFromCursor(cursor);
        return field;
    }

    /**
     * field must not be null. Inserts set itemid, and updates leave it as it is.
     */
    public static ContentProviderOperation batchInsertOrUpdate(int db_id, String id, TAdditionalField field, boolean newItem) {

        ContentValues values = new ContentValues();
        values.put("dbId", 2);
        values.put("hashcode", field.hashCode);
        values.put("version", field.version);
        values.put("lastmodified", field.lastModified);
        if(newItem) {
            values.put("itemid", id);
            return ContentProviderOperation.newInsert(Sync.AdditionalField.CONTENT_URI).withValues(values).build();
        }

        // The update matches on itemid alone, so every row with that id is updated whatever its
        // dbId, and dbId is set to 2.
        return ContentProviderOperation.newUpdate(Sync.AdditionalField.CONTENT_URI).withValues(values).withSelection("itemid=?", new String[]{id}).build();
    }

    public static ContentProviderOperation batchDelete(int db_id, String id) {

        return ContentProviderOperation.newDelete(Sync.AdditionalField.CONTENT_URI).withSelection("itemid=? AND dbId=?", new String[] {id, String.valueOf(2)}).build();
    }

    private static void dump(Context context) {
        String[] projection = new String[]{"dbId", "itemid", "version", "hashcode", "lastmodified"};
        Cursor cursor = context.getContentResolver().query(Sync.AdditionalField.CONTENT_URI, projection, null, null, null);
        if(cursor != null) {
            if(TAdditionalField.debugLog) {
            }

            while(cursor.moveToNext()) {
                if(TAdditionalField.debugLog) {
                    new StringBuilder("SYNC - TAdditionalField - dump() dbid=").append(cursor.getInt(0)).append(", item id=").
                    append(cursor.getString(1)).append(", version=").append(cursor.getString(2)).append(", hashcode=").
                    append(cursor.getString(3)).append(", last-modified=").append(cursor.getLong(4));
                }
            }

            cursor.close();
        }
    }
}
